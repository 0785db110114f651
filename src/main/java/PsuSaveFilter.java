/*
 * Chooser filter that lists directories and files ending in .psu, ignoring case, that are exactly
 * 0xFC00 bytes. A .psu file of any other size is hidden.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class PsuSaveFilter extends FileFilter
{
	public PsuSaveFilter()
	{
		
	}
	
	@Override
	public final boolean accept(File file)
	{
		if(file.isDirectory()) return true;
		else return   (file.length() == 0xFC00) &&
					  (file.getName().toLowerCase().endsWith(".psu"));
	}
	
	@Override
	public final String getDescription()
	{
		return "FFX PSU Save (*.psu)";
	}
}
