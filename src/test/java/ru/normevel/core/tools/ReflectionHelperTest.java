package ru.normevel.core.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReflectionHelperTest
{
	static class Base
	{
		private String secret = "a";

		private String twice(String s)
		{
			return s + s;
		}
	}

	static class Derived extends Base
	{
	}

	@Test
	public void reachesPrivateMembersThroughSuperclasses() throws Exception
	{
		Derived d = new Derived();
		ReflectionHelper.setFieldValue(d, "secret", "b");
		assertEquals("b", ReflectionHelper.getFieldValue(d, "secret"));
		assertEquals("b", ReflectionHelper.getFieldValue(Base.class, d, "secret"));
		assertEquals("cc", ReflectionHelper.invokeMethod(Base.class, d, "twice", new Class<?>[] { String.class }, new Object[] { "c" }));
	}
}
