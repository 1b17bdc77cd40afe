/*
 * Provider that returns the value given at construction on every call; instances come from the str
 * and of factories because the constructor is private.
 */
package ru.normevel.core.utils;

public class ConstValueProvider<T> implements IValueProvider<T> 
{
	public static final IValueProvider<String> AGENTS = str("http://dl.vendor.example/rc/agents.txt.gz");
	
	public static IValueProvider<String> str(String value)
	{
		return new ConstValueProvider<>(value);
	}
	
	public static <T> IValueProvider<T> of(T value)
	{
		return new ConstValueProvider<T>(value);
	}

	private ConstValueProvider(T value)
	{
		this.value = value;
	}
	
	private T value;
	
	@Override
	public T getValue()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		// A null value is rendered as "null".
		return String.valueOf(getValue());
	}
}
