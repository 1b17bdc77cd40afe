package ru.normevel.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProbesTest
{
	@Test
	public void javaArchExitsWithTheWordSize() throws Exception
	{
		assertEquals(64, ChildJava.run(JavaArch.class.getName()).exitCode);
		assertEquals(32, ChildJava.run("-Dos.arch=x86", JavaArch.class.getName()).exitCode);
	}

	@Test
	public void javaVerGivesMinusOneForAVersionNotShapedLikeOneDotX() throws Exception
	{
		ChildJava run = ChildJava.run(JavaVer.class.getName());
		assertEquals("-1", run.output.trim());
		assertEquals(255, run.exitCode);
	}
}
