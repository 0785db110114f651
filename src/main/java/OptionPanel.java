import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Base of every row. load() shows the save's bytes, save() writes the row back, and loadSlot()
 * moves the row to the entry that a LinkedComboRow selects. The index tells that selector which
 * offset the row takes, 0 by default.
 */
abstract class OptionPanel extends JPanel
{
	private int index;
	
	public OptionPanel(FFXED o)
	{
		// o is not kept here.
		index = 0;
	}
	
	public OptionPanel(FFXED o, LayoutManager layout)
	{
		super(layout);
		index = 0;
	}
	
	public abstract void load();
	
	public abstract void save();
	
	/**
	 * offset is whatever value the linked selector hands over for its selected entry.
	 */
	public abstract void loadSlot(int offset);
	
	public final int getIndex()
	{
		return index;
	}
	
	public final void setIndex(int i)
	{
		index = i;
	}
}
