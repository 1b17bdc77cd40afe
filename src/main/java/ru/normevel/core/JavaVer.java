/*
 * Prints the java.version digit after the first dot and exits with it: "1.8.0_292" gives 8, while
 * "11.0.2" fails the pattern and gives -1.
 */
package ru.normevel.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaVer
{
	private static final Pattern VER_PATTERN = Pattern.compile("\\d\\.(\\d)\\..*");

	public static void main(String[] args)
	{
		String s = System.getProperty("java.version");
		int ver = -1;
		Matcher m = VER_PATTERN.matcher(s);
		if (m.matches()) {
			ver = Integer.valueOf(m.group(1));
		}
		System.out.println(ver);
		System.exit(ver);
	}
}
