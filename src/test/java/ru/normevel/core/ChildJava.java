package ru.normevel.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.normevel.core.tools.FileHelperBase;

/**
 * Test helper: runs a main class in a child JVM on the test classpath, since the mains call
 * System.exit.
 */
public class ChildJava
{
	public final int exitCode;
	public final String output;

	private ChildJava(int exitCode, String output)
	{
		this.exitCode = exitCode;
		this.output = output;
	}

	public static ChildJava run(String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator
				+ "bin" + File.separator + "java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileHelperBase.copyInputStream(process.getInputStream(), out, FileHelperBase.LENGTH_1024);
		return new ChildJava(process.waitFor(), out.toString("UTF-8"));
	}
}
