/*
 * Chooser filter that shows directories so the user can navigate, and accepts only a file whose
 * name is exactly mymc.exe, matched case-sensitively.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ExecutableFilter extends FileFilter
{
	public ExecutableFilter()
	{
		
	}
	
	@Override
	public final boolean accept(File file)
	{
		if(file.isDirectory()) return true;
		else return "mymc.exe".equals(file.getName());
	}
	
	@Override
	public final String getDescription()
	{
		return "Executable File (*.exe)";
	}
}
