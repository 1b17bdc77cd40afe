package ru.normevel.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValueProvidersTest
{
	@Test
	public void cachedValueIsBuiltOnce()
	{
		final int[] calls = new int[1];
		CachedValueProvider<String> provider = new CachedValueProvider<String>()
		{
			@Override
			public String initCache()
			{
				calls[0]++;
				return "v";
			}
		};
		assertEquals("v", provider.getValue());
		assertEquals("v", provider.getValue());
		assertEquals(1, calls[0]);
	}

	@Test
	public void systemPropertyFallsBackToItsDefault()
	{
		String name = "value.providers.test";
		SysPropertiesValueProvider provider = new SysPropertiesValueProvider(name, ConstValueProvider.str("default"));
		assertEquals("default", provider.getValue());
		System.setProperty(name, "set");
		try
		{
			assertEquals("set", provider.getValue());
		}
		finally
		{
			System.clearProperty(name);
		}
	}

	@Test
	public void holderReportsAnErrorOnlyWhenAnExceptionIsSet()
	{
		ValueHolderWithException<String, Exception> holder = new ValueHolderWithException<String, Exception>("v");
		assertFalse(holder.errorOccured());
		holder.setValue("w");
		assertEquals("w", holder.getValue());
		holder.setException(new Exception());
		assertTrue(holder.errorOccured());
	}
}
