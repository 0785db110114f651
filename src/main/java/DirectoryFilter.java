/*
 * Chooser filter that lists only directories, so a folder can be picked.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class DirectoryFilter extends FileFilter
{
	public DirectoryFilter()
	{
		
	}
	
	@Override
	public final boolean accept(File file)
	{
		return file.isDirectory();
	}
	
	@Override
	public final String getDescription()
	{
		return "Directory";
	}
}
