/*
 * Progress callback with current value, maximum and an action code; copying passes 1 and unzipping
 * passes -1.
 */
package ru.normevel.core.hash;

public interface ProgressListener
{
	public void update(long value, long max, int action);
}
