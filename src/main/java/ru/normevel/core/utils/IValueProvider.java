package ru.normevel.core.utils;

/**
 * Generic object value provider
 */
public interface IValueProvider<T>
{
	/**
	 * Implementations may compute the value on every call.
	 */
	public T getValue();
}
