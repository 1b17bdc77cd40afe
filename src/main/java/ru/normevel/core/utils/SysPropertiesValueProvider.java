/*
 * Returns the named system property, read again on every call, or the fallback provider's value
 * when the property is unset.
 */
package ru.normevel.core.utils;

public class SysPropertiesValueProvider implements IValueProvider<String>
{
	private IValueProvider<String> defaultVal;
	private String propName;
	
	public SysPropertiesValueProvider(String propName)
	{
		this(propName, null);
	}
	
	public SysPropertiesValueProvider(String propName, IValueProvider<String> defaultVal)
	{
		this.propName = propName;
		this.defaultVal = defaultVal;
	}

	@Override
	public String getValue() 
	{
		String res = System.getProperty(propName, null);
		if (res == null && defaultVal != null)
		{
			res = defaultVal.getValue();
		}
		return res;
	}
	
	@Override
	public String toString()
	{
		// Can return null when both the property and the fallback are absent.
		return getValue();
	}
}
