package ru.normevel.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.normevel.core.hash.ProgressListener;
import ru.normevel.core.path.IPathConverter;

public class ZipHelperTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void zipFolderThenEachUnzipFormGivesTheFilesBack() throws Exception
	{
		File folder = tmp.newFolder("folder");
		new File(folder, "sub").mkdir();
		Files.write(new File(folder, "sub/a.txt").toPath(), "alpha".getBytes("UTF-8"));
		File zip = new File(tmp.getRoot(), "zips/a.zip");
		final int[] handled = new int[1];
		ZipHelper.zipFolder(zip, folder, new IZipCreator()
		{
			@Override
			public int getDeflaterLevel()
			{
				return Deflater.BEST_COMPRESSION;
			}

			@Override
			public void handleEntry(ZipEntry zipEntry, File file, int e, int total)
			{
				handled[0]++;
			}

			@Override
			public Map<String, InputStream> getAdditionalEntries()
			{
				return Collections.<String, InputStream> singletonMap("extra.txt", new ByteArrayInputStream("beta".getBytes()));
			}
		});
		assertEquals(1, handled[0]);

		File out1 = tmp.newFolder("out1");
		assertTrue(ZipHelper.unzipFile(zip, out1, null));
		assertEquals("alpha", read(new File(out1, "sub/a.txt")));
		assertEquals("beta", read(new File(out1, "extra.txt")));

		File out2 = tmp.newFolder("out2");
		ZipHelper.unzipFile(new FileInputStream(zip), out2, null, false);
		assertEquals("alpha", read(new File(out2, "sub/a.txt")));

		// The converter renames one entry and drops the other.
		File out3 = tmp.newFolder("out3");
		final int[] progress = new int[1];
		ZipHelper.unzipFile(zip, out3, new IPathConverter()
		{
			@Override
			public String convert(String inputPath)
			{
				return inputPath.equals("extra.txt") ? null : "renamed.txt";
			}
		}, new ProgressListener()
		{
			@Override
			public void update(long value, long max, int action)
			{
				progress[0] = (int) value;
			}
		}, false);
		assertEquals("alpha", read(new File(out3, "renamed.txt")));
		assertEquals(1, out3.list().length);
		assertEquals(2, progress[0]);
	}

	@Test
	public void zipToABareFileName() throws Exception
	{
		// A bare name has no parent: the archive goes to the working folder.
		File zip = new File("bare-name.zip");
		try
		{
			ZipHelper.zipFolder(zip, tmp.newFolder("folder"), ZipHelper.NO_COMPRESSION);
			assertTrue(zip.isFile());
		} finally
		{
			zip.delete();
		}
	}

	@Test
	public void entryLeavingTheFolderIsSkipped() throws Exception
	{
		File zip = tmp.newFile("evil.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("../x.txt"));
		zos.write(1);
		zos.close();
		File out = tmp.newFolder("out");
		ZipHelper.unzipFile(zip, out, null);
		assertFalse(new File(tmp.getRoot(), "x.txt").exists());
	}
}
