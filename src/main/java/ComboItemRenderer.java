import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Draws each ListItem of a combo box in its own font and colour.
 */
final class ComboItemRenderer extends DefaultListCellRenderer
{
	public ComboItemRenderer(FFXED o, JComboBox combo)
	{
	}
	
	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Every entry of the combo box must be a ListItem.
		ListItem item = (ListItem)value;
		setFont(item.font);
		// A selected entry keeps the list's selection colour, so its text stays readable.
		if(isSelected == false) setForeground(item.color);
		return this;
	}
}
