/*
 * Chooser filter that lists directories and files whose name ends in .ps2, ignoring case, and
 * whose length is exactly 0x840000 bytes. Both checks must pass.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class Ps2CardFilter extends FileFilter
{
	public Ps2CardFilter()
	{
		
	}
	
	@Override
	public final boolean accept(File file)
	{
		if(file.isDirectory()) return true;
		else return   (file.length() == 0x840000) &&
					  (file.getName().toLowerCase().endsWith(".ps2"));
	}
	
	@Override
	public final String getDescription()
	{
		return "PS2 Virtual Memory Card (*.ps2)";
	}
}
