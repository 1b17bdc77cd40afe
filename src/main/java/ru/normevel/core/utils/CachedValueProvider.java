package ru.normevel.core.utils;

public abstract class CachedValueProvider<T> implements IValueProvider<T> 
{
	private volatile T value;
	
	public CachedValueProvider() 
	{
		
	}

	@Override
	public T getValue() 
	{
		if (value == null)
		{
			// Double-checked locking; the volatile field keeps another thread from seeing a partly
			// built value.
			synchronized (this)	
			{
				// A null from initCache is not cached, so initCache runs again on the next call.
				if (value == null)
				{
					value = initCache();
				}
			}
		}
		return value;
	}

	public abstract T initCache();

}
