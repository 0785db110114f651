/*
 * Chooser filter that lists directories and files ending in .bin, ignoring case, that are exactly
 * 0x68F8 bytes. A .bin file of any other size is hidden.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class PsVitaSaveFilter extends FileFilter
{
	public PsVitaSaveFilter()
	{
		
	}
	
	@Override
	public final boolean accept(File file)
	{
		if(file.isDirectory()) return true;
		else return   (file.length() == 0x68F8) &&
					  (file.getName().toLowerCase().endsWith(".bin"));
	}
	
	@Override
	public final String getDescription()
	{
		return "FFX PS Vita Save (*.bin)";
	}
}
