/*
 * Exit code gives the JVM bit width: 64 if os.arch contains "64", 32 otherwise, 1 if missing or
 * blank.
 */
package ru.normevel.core;

public class JavaArch
{
	public static void main(String[] args)
	{
		int exitCode = 1;
		String arc = System.getProperty("os.arch");
		if (arc != null)
		{
			arc = arc.trim();
			if (arc.length() > 0)
				exitCode = arc.contains("64") ? 64 : 32;
		}
		System.exit(exitCode);
	}
}
