/*
 * Chooser filter that lists directories and any file whose length equals SaveData.SIZE, whatever
 * its name or extension.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class Ps2SaveFilter extends FileFilter
{
	public Ps2SaveFilter()
	{
		
	}
	
	@Override
	public final boolean accept(File file)
	{
		if(file.isDirectory()) return true;
		else return file.length() == SaveData.SIZE;
	}
	
	@Override
	public final String getDescription()
	{
		return "FFX PS2 Save (*.*)";
	}
}
