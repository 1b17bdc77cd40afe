/*
 * Static file utilities: recursive file search with a trailing path-name filter, recursive
 * deletion, stream copying with optional progress reporting, and upward removal of emptied
 * folders. The copy overloads all end in the six-argument copyInputStream, and the delete
 * overloads in the three-argument delete. deleteEmptyFolder checks that the start folder lies
 * under the limit folder, then walks upward deleting each empty folder until it reaches the limit.
 */
package ru.normevel.core.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.normevel.core.hash.ProgressListener;

public class FileHelperBase
{

	public static List<File> findFiles(File dir, String[] filter)
	{
		List<File> result = new ArrayList<File>();
		findFilesInternal(dir, filter, result);
		return result;
	}

	private static void findFilesInternal(File dir, String[] filter, List<File> result)
	{
		// Anything that is not a directory, even a path that does not exist, goes to the file
		// branch and may be added.
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			if (files != null)
			{
				for (File f : files)
					findFilesInternal(f, filter, result);
			}
		}
		else
		{
			if (filter != null)
			{
				File d = dir;
				// Compares the filter from its last element backwards, first with the file's name,
				// then with each parent's name; e.g. filter {"lib", "x.jar"} keeps only files
				// named x.jar directly inside a folder named lib.
				for (int i = filter.length - 1; i >= 0; i--)
				{
					if (d.getName().equals(filter[i]))
						d = d.getParentFile();
					else
						return;
				}
			}
			result.add(dir);
		}
	}

	public static void delete(final File f)
	{
		delete(f, null);
	}
	
	public static void delete(final File f, final FileFilter filter)
	{
		delete(f, filter, true);
	}

	public static void delete(File f, FileFilter filter, boolean delete)
	{
		if (!f.exists())
			return;
		if (f.isDirectory())
		{
			// Only children the filter accepts are removed; if others remain, deleting the folder
			// itself fails and falls back to deleteOnExit.
			File[] listChildren = f.listFiles(filter);
			if (listChildren != null)
			{
				for (File child : listChildren)
				{
					// Children go through the two-argument overload, so nested folders are deleted
					// even when delete is false; that flag keeps only the top folder.
					delete(child, filter);
				}
			}
			if (delete && !f.delete())
			{
				System.err.println("cannot delete folder " + f.getAbsolutePath());
				f.deleteOnExit();
			}
		}
		else if (f.isFile())
		{
			if (!f.delete())
			{
				System.err.println("cannot delete file " + f.getAbsolutePath());
				f.deleteOnExit();
			}
		}
	}

	public static final void copyInputStream(InputStream in, OutputStream out, int bufferSize)
			throws IOException
	{
		copyInputStream(in, out, bufferSize, true);
	}
	
	public static final void copyInputStream(InputStream in, OutputStream out, int bufferSize, boolean closeStreams)
			throws IOException
	{
		copyInputStream(in, out, bufferSize, closeStreams, -1, null);
	}
	
	/**
	 * Both streams, including in, are closed after the copy, which uses a 4 KB buffer.
	 */
	public static void copyInputStream(InputStream in, File f) throws IOException
	{
		copyInputStream(in, new BufferedOutputStream(new FileOutputStream(f)), 1024 * 4);
	}

	public static final void copyInputStream(InputStream in, OutputStream out, int bufferSize,
			boolean closeStreams, long maxProgressValue, ProgressListener listener) throws IOException
	{
		try
		{
			// Reassigning in makes the close in finally act on the wrapper, which closes the
			// caller's stream too.
			if (!(in instanceof BufferedInputStream))
				in = new BufferedInputStream(in);
			byte[] buffer = new byte[bufferSize];
			int len;
			long cur = 0;
			while ((len = in.read(buffer)) >= 0)
			{
				// cur is the running byte count, reported before each chunk is written; e.g.
				// 10,000 bytes with a 4,096 buffer report 4096, 8192, then 10000.
				cur += len;
				if (listener != null)
					listener.update(cur, maxProgressValue, 1);
				out.write(buffer, 0, len);
			}
			out.flush();
		}
		finally
		{
			// Close failures are swallowed so they cannot replace an exception from the copy; with
			// closeStreams false the caller still owns both streams.
			if (closeStreams)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Buffer size ZipHelper uses when extracting entries.
	 */
	public static final int LENGTH_1024 = 1024;

	/**
	 * @param folderToClean
	 *            folder to check and delete if empty, together with its emptied parents
	 * @param mainFolder
	 *            main folder, max path to clean
	 */
	public static void deleteEmptyFolder(File folderToClean, File mainFolder)
	{
		if (folderToClean == null)
			return;
		// Compares whole path names, so a sibling such as "/data2" does not pass for "/data".
		if (mainFolder != null && !folderToClean.getAbsoluteFile().toPath().startsWith(mainFolder.getAbsoluteFile().toPath()))
			return;
		deleteEmptyFolderInner(folderToClean, mainFolder);
	}

	/**
	 * deletes the current folder if empty, then goes up to its parent
	 */
	private static void deleteEmptyFolderInner(File curFolder, File mainFolder)
	{
		// The limit folder is never removed; the walk stops on reaching it.
		if (curFolder.equals(mainFolder))
			return;
		// list returns null when the path is not a readable directory, which ends the walk, as
		// does any entry still inside.
		String[] list = curFolder.list();
		if (list == null || list.length != 0)
			return;
		if (curFolder.delete())
		{
			// Only a successful delete moves on to the parent; e.g. with limit /d and empty
			// /d/a/b, b and then a are removed and the walk stops at /d.
			deleteEmptyFolderInner(curFolder.getParentFile(), mainFolder);
		}
	}
}
