/*
 * Chooser filter that lists directories and any file exactly 0x6900 bytes long, the same length
 * test the PC filter uses.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class SwitchSaveFilter extends FileFilter
{
	public SwitchSaveFilter()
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
		return "FFX Switch Save (*.*)";
	}
}
