/*
 * Reads and writes fields and invokes methods through reflection, including private ones, by
 * turning off access checks for the one call and restoring them afterwards. The two-argument field
 * methods search the object's class and then each superclass for a declared field of that name,
 * while the class-taking overloads look only in the given class. Reflection failures reach the
 * caller as exceptions.
 */
package ru.normevel.core.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper
{
	public static void setFieldValue(Object o, String fieldName, Object value) throws Exception
	{
		Field field = null;

		Class<?> c = o.getClass();
		Exception ex = null;

		// Stops at the first class declaring the name, so a subclass field hides a superclass
		// field of the same name; if none matches, the last NoSuchFieldException, from the topmost
		// class, is rethrown.
		while(field == null && c != null)
		{
			try
			{
				field = c.getDeclaredField(fieldName);
			} catch (SecurityException e)
			{
				throw e;
			} catch (NoSuchFieldException e)
			{
				ex = e;
			}
			c = c.getSuperclass();
		}
		if (field == null)
		{
			if (ex != null )
				throw ex;
			throw new Exception("Internal error");
		}
		
		boolean accessible = field.isAccessible();
		if (!accessible)
			field.setAccessible(true);

		field.set(o, value);

		if (!accessible)
			field.setAccessible(accessible);
	}
	
	public static <O> Object getFieldValue(O o, String fieldName) throws Exception
	{
		Field field = null;

		Class<?> c = o.getClass();
		Exception ex = null;

		while(field == null && c != null)
		{
			try
			{
				field = c.getDeclaredField(fieldName);
			} catch (SecurityException e)
			{
				throw e;
			} catch (NoSuchFieldException e)
			{
				ex = e;
			}
			c = c.getSuperclass();
		}
		if (field == null)
		{
			if (ex != null )
				throw ex;
			throw new Exception("Internal error");
		}
		
		boolean accessible = field.isAccessible();
		if (!accessible)
			field.setAccessible(true);

		Object res = field.get(o);

		if (!accessible)
			field.setAccessible(accessible);
		return res;
		
	}
	
	/**
	 * Looks only in claz itself, not its superclasses, so claz must be the declaring class.
	 */
	public static <O> Object getFieldValue(Class<? extends O> claz, O o, String fieldName) throws Exception
	{
		Field f = claz.getDeclaredField(fieldName);
		
		boolean accessible = f.isAccessible();
		if (!accessible)
			f.setAccessible(true);

		Object res = f.get(o);

		if (!accessible)
			f.setAccessible(accessible);
		return res;
	}
	
	/**
	 * The method must be declared by claz with exactly these parameter types; o may be null for a
	 * static method, and exceptions from the target arrive wrapped by Method.invoke.
	 */
	public static <O> Object invokeMethod(Class<? extends O> claz, O o, String methodName, Class<?>[] argsClasses, Object[] argsValues) throws Exception
	{
		Method m = claz.getDeclaredMethod(methodName, argsClasses);
		
		boolean accessible = m.isAccessible();
		if (!accessible)
			m.setAccessible(true);
		
		Object res = m.invoke(o, argsValues);

		if (!accessible)
			m.setAccessible(accessible);
		return res;
	}
}
