/*
 * Maps an archive entry path to another; ZipHelper skips an entry that maps to null.
 */
package ru.normevel.core.path;

public interface IPathConverter 
{
	String PATH_SEPARATOR = "/";
	
	String convert(String inputPath);
}
