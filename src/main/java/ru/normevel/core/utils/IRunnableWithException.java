/*
 * Task whose run may throw a checked exception of type T.
 */
package ru.normevel.core.utils;

public interface IRunnableWithException<T extends Exception>
{
	public void run() throws T;
}
