package ru.normevel.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;

public interface IZipCreator
{
	/**
	 * @return integer 0-9 deflater level<br>
	 *         -1 is default compression level<br>
	 *         0 is not compressed
	 */
	public int getDeflaterLevel();

	/**
	 * called on every stream entry
	 * @param zipEntry - current zip entry
	 * @param file - file for entry
	 * @param e - current entry index
	 * @param total - total entries of files number
	 * @throws IOException
	 */
	public void handleEntry(ZipEntry zipEntry, File file, int e, int total) throws IOException;

	/**
	 * @return entries to be added - file name mapped to input stream with data
	 */
	public Map<String, InputStream> getAdditionalEntries();
}
