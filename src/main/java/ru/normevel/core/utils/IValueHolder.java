/*
 * Value provider whose value can also be replaced through setValue.
 */
package ru.normevel.core.utils;

public interface IValueHolder<T> extends IValueProvider<T>
{
	public void setValue(T value);
}
