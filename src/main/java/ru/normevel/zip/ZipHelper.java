/*
 * Extracts ZIP archives into a folder and builds archives from a folder tree. Both unzip routes
 * pass each entry to handleEntry, which maps its name through an optional converter, drops entries
 * whose resolved path lies outside the target folder, and copies the data with FileHelperBase.
 * zipFolder collects files with FileHelperBase.findFiles, lets the IZipCreator adjust each entry,
 * writes them, then appends the creator's extra entries.
 */
package ru.normevel.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ru.normevel.core.hash.ProgressListener;
import ru.normevel.core.path.IPathConverter;
import ru.normevel.core.tools.FileHelperBase;

public class ZipHelper
{
	/**
	 * Creator with deflater level 0, no per-entry hook and no extra entries.
	 */
	public final static IZipCreator NO_COMPRESSION = new IZipCreator()
	{
		
		@Override
		public int getDeflaterLevel()
		{
			return Deflater.NO_COMPRESSION;
		}
		
		@Override
		public void handleEntry(ZipEntry zipEntry, File file, int e, int total)
		{
		}
		
		@Override
		public Map<String, InputStream> getAdditionalEntries()
		{
			return null;
		}
	};
	
	/**
	 * Replaces the protected def field of DeflaterOutputStream so the creator's level applies;
	 * zipFolder builds that Deflater with nowrap true, since ZIP entries hold raw deflate data.
	 */
	private static class ZipDeflatedStream extends ZipOutputStream
	{
		public ZipDeflatedStream(OutputStream out, Deflater def)
		{
			super(out);
			this.def = def;
		}
	}

	

	/**
	 * forceCloseStreams true lets the copy close the entry stream; the ZipInputStream route passes
	 * false because closing zis would end the whole archive, so the file stream is closed in
	 * finally instead.
	 */
	private static void handleEntry(File destFolder, IPathConverter converter, InputStream zis, ZipEntry ze, boolean forceCloseStreams, boolean ignoreExceptions) throws IOException
	{
		String fName = ze.getName();
		if (converter != null)
		{
			fName = converter.convert(fName);
		}
		if (fName != null)
		{
			File f = new File(destFolder, fName);
			// Skips entries whose canonical path leaves destFolder, such as "../x".
			if (!isInsideFolder(destFolder, f))
				return;
			if (ze.isDirectory())
				f.mkdir();
			else
			{
				// Creates parent folders that the archive has no directory entries for.
				f.getParentFile().mkdirs();
				BufferedOutputStream bos = null;
				try
				{
					bos = new BufferedOutputStream(new FileOutputStream(f));
					FileHelperBase.copyInputStream(zis, bos, FileHelperBase.LENGTH_1024, forceCloseStreams);
				} catch (IOException e)
				{
					// With ignoreExceptions the failure is printed and extraction moves on to the
					// next entry.
					if (!ignoreExceptions)
					{
						throw e;
					}
					else
					{
						e.printStackTrace();
					}
				} finally
				{
					// When forceCloseStreams is true the copy has already closed bos.
					if (!forceCloseStreams && bos != null)
					{
						try
						{
							bos.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Compares canonical paths and appends the separator, so /out2/x does not count as inside
	 * /out; the folder itself counts as inside.
	 */
	private static boolean isInsideFolder(File folder, File f) throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (path.equals(base))
			return true;
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Returns whether the archive held at least one entry; extraction errors are rethrown.
	 */
	public static boolean unzipFile(File zipFile, File destFolder, IPathConverter converter) throws IOException
	{
		FileInputStream is = new FileInputStream(zipFile);
		return unzipFile(new BufferedInputStream(is), destFolder, converter, false);
	}

	public static boolean unzipFile(InputStream is, File destFolder, IPathConverter converter, boolean ignoreExceptions)
			throws IOException
	{
		destFolder.mkdirs();
		ZipInputStream zis = new ZipInputStream(is);
		int c = 0;
		ZipEntry ze;
		try
		{
			while ((ze = zis.getNextEntry()) != null)
			{
				c++;
				handleEntry(destFolder, converter, zis, ze, false, ignoreExceptions);
			}
		} finally
		{
			// Closing zis also closes the caller's stream.
			zis.close();
		}
		// false means no entry was read, e.g. from an empty stream.
		return c > 0;
	}

	public static void unzipFile(File zipFile, File destFolder, IPathConverter converter, ProgressListener listener, boolean ignoreExceptions)
			throws IOException
	{
		destFolder.mkdirs();

		ZipFile file = new ZipFile(zipFile);
		try
		{
			Enumeration<? extends ZipEntry> en = file.entries();
			final int total = file.size();
			int index = 0;
			while (en.hasMoreElements())
			{
				ZipEntry ze = en.nextElement();
				InputStream zis = file.getInputStream(ze);
				handleEntry(destFolder, converter, zis, ze, true, ignoreExceptions);
				// Progress is reported after each entry as index of total with action -1; e.g. 3
				// entries report 1/3, 2/3, 3/3.
				if (listener != null)
					listener.update(++index, total, -1);
			}
		} finally
		{
			file.close();
		}
	}

	/**
	 * Reads at most 1024 bytes per call, so buffer must hold at least 1024; the source stream is
	 * closed before the entry.
	 */
	private static void writeEntry(byte[] buffer, ZipDeflatedStream zos, ZipEntry ne, InputStream is)
			throws IOException
	{
		zos.putNextEntry(ne);
		int len;
		while ((len = is.read(buffer, 0, 1024)) != -1)
		{
			zos.write(buffer, 0, len);
		}
		is.close();
		zos.closeEntry();
	}

	public static void zipFolder(File zipFile, File folder, IZipCreator creator) throws IOException
	{
		byte[] buffer = new byte[1024];
		// Absolute path length plus one for the separator, so substring leaves the relative path;
		// e.g. folder /d and file /d/a/b.txt give a/b.txt.
		int folderLng = folder.getAbsolutePath().length() + 1;
		zipFile.getAbsoluteFile().getParentFile().mkdirs();
		List<File> filesList = FileHelperBase.findFiles(folder, null);
		ZipDeflatedStream zos = new ZipDeflatedStream(new BufferedOutputStream(new FileOutputStream(
				zipFile)), new Deflater(creator.getDeflaterLevel(), true));
		final int total = filesList.size();
		int index = 0;
		for (File ft : filesList)
		{
			// index counts every listed path, so skipped non-files still advance it.
			index++;
			if (ft.isFile())
			{
				String n;
				// findFiles returns the folder itself when it is a plain file, so the entry takes
				// its file name.
				if (ft.equals(folder))
					n = ft.getName();
				else
					n = ft.getAbsolutePath().substring(folderLng).replace('\\', '/');
				ZipEntry ne = new ZipEntry(n);
				// The hook runs before setTime, so any time it sets is overwritten by the file's
				// modification time.
				creator.handleEntry(ne, ft, index, total);
				ne.setTime(ft.lastModified());
				
				writeEntry(buffer, zos, ne, new BufferedInputStream(new FileInputStream(ft), 1024));
			}
		}
		
		Map<String, InputStream> additional = creator.getAdditionalEntries();
		if (additional != null)
		{
			for (Map.Entry<String, InputStream> entry : additional.entrySet())
			{
				ZipEntry ne = new ZipEntry(entry.getKey());
				// Extra entries carry the current time and follow all files, in the map's
				// iteration order.
				ne.setTime(System.currentTimeMillis());
				writeEntry(buffer, zos, ne, entry.getValue());
			}
		}
		
		zos.flush();
		// close finishes the archive by writing the central directory.
		zos.close();
	}
}
