/*
 * Callback that receives one data item of type T per call.
 */
package ru.normevel.core.utils;

public interface IDataReceiver<T> 
{
	public void onReceive(T data);
}
