package ru.normevel.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.normevel.core.hash.ProgressListener;

public class FileHelperBaseTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findFilesAndDeleteWithFilters() throws Exception
	{
		File root = tmp.newFolder("root");
		new File(root, "a/b").mkdirs();
		new File(root, "a/b/keep.txt").createNewFile();
		new File(root, "a/keep.txt").createNewFile();
		new File(root, "a/b/drop.log").createNewFile();

		List<File> found = FileHelperBase.findFiles(root, new String[] { "b", "keep.txt" });
		assertEquals(1, found.size());
		assertEquals(new File(root, "a/b/keep.txt"), found.get(0));

		FileHelperBase.delete(root, new FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return !f.getName().endsWith(".txt");
			}
		});
		assertTrue(new File(root, "a/keep.txt").exists());
		FileHelperBase.delete(root);
		assertFalse(root.exists());
	}

	@Test
	public void copyInputStreamReportsTheRunningTotal() throws Exception
	{
		final long[] last = new long[2];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileHelperBase.copyInputStream(new ByteArrayInputStream(new byte[2500]), out, 1000, true, 2500, new ProgressListener()
		{
			@Override
			public void update(long value, long max, int action)
			{
				last[0] = value;
				last[1] = max;
			}
		});
		assertEquals(2500, out.size());
		assertEquals(2500, last[0]);
		assertEquals(2500, last[1]);
	}

	@Test
	public void deleteEmptyFolderStopsAtTheMainFolder() throws Exception
	{
		File main = tmp.newFolder("main");
		File deep = new File(main, "x/y");
		deep.mkdirs();
		FileHelperBase.deleteEmptyFolder(deep, main);
		assertFalse(new File(main, "x").exists());
		assertTrue(main.exists());
	}
}
