/*
 * Chooser filter that lists directories and any file exactly 0x6900 bytes long, with no check of
 * the name.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class PcSaveFilter extends FileFilter
{
	public PcSaveFilter()
	{
		
	}
	
	@Override
	public final boolean accept(File file)
	{
		if(file.isDirectory()) return true;
		else return file.length() == 0x6900;
	}
	
	@Override
	public final String getDescription()
	{
		return "FFX PC Save (*.*)";
	}
}
