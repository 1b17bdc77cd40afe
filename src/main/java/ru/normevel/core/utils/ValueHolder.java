package ru.normevel.core.utils;

public class ValueHolder<T> implements IValueHolder<T>
{
	private T value;

	public ValueHolder()
	{
	}

	public ValueHolder(T value)
	{
		this.value = value;
	}

	@Override
	public T getValue()
	{
		return value;
	}

	@Override
	public void setValue(T value)
	{
		this.value = value;
	}
}
