/*
 * Swing file-chooser filter that shows directories plus any file whose byte length matches one of
 * the save lengths. Files of length 0x68F8, 0xFC00 or 0x840000 must also carry the matching
 * extension, ignoring case.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class AllSaveFormatsFilter extends FileFilter
{
	public AllSaveFormatsFilter()
	{
		
	}
	
	@Override
	public final boolean accept(File file)
	{
		// Directories always pass so the chooser can still be browsed. Files are judged by length
		// first, and by extension only for the last three lengths.
		if(file.isDirectory()) return true;
		else return   (file.length() == SaveData.SIZE) ||
					  (file.length() == 0x6900) ||
					 ((file.length() == 0x68F8) && file.getName().toLowerCase().endsWith(".bin")) ||
					 ((file.length() == 0xFC00) && file.getName().toLowerCase().endsWith(".psu")) ||
					 ((file.length() == 0x840000) && file.getName().toLowerCase().endsWith(".ps2"));
	}
	
	@Override
	public final String getDescription()
	{
		return "All Supported Save Formats (*.*; *.bin; *.psu; *.ps2)";
	}
}
