/*
 * Adds an exception slot to ValueHolder; errorOccured reports whether a non-null exception has
 * been set.
 */
package ru.normevel.core.utils;

public class ValueHolderWithException<T, E> extends ValueHolder<T>
{
	private E exception;
	
	public ValueHolderWithException()
	{
		super();
	}
	
	public ValueHolderWithException(T value)
	{
		super(value);
	}
	
	public void setException(E exception)
	{
		this.exception = exception;
	}
	
	public E getException()
	{
		return this.exception;
	}
	
	public boolean errorOccured()
	{
		return exception != null;
	}
}
