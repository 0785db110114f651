import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * One entry of a LinkedComboRow. refreshLabel() names it after the entry of list whose byte
 * matches the byte at address + offset, and greys it when that byte is 0xFF. A node of the sphere
 * grid is bold when the character selected in gridCharacterSelector has activated it.
 */
class ListItem extends SaveBlock
{
	public String baseName;
	public String displayName;
	public Font font;
	public Color color;
	private int offset;
	private int address;
	private SaveBlock[] list;
	
	private FFXED owner;
	
	public ListItem(FFXED o, String base, int offsetIn, int addressIn, SaveBlock[] listIn)
	{
		super(o);
		owner = o;
		baseName = base;
		displayName = base;
		offset = offsetIn;
		address = addressIn;
		list = listIn;
		// Starts with the widest label, so that the box it sizes fits every label.
		if(list != null) for(SaveBlock s : list) if((base + s).length() > displayName.length()) displayName = base + s;
		font = UIManager.getFont("ComboBox.font");
		color = UIManager.getColor("ComboBox.foreground");
	}
	
	@Override
	public final String toString()
	{
		return displayName;
	}
	
	public final int getOffset()
	{
		return offset;
	}
	
	public final void refreshLabel()
	{
		if(list == null) return;
		// address + offset is, for example, a status at 22075 + 148c or a node type at NODES + 2n.
		int b = owner.saveData.readUnsignedByte(address + offset);
		displayName = baseName;
		for(SaveBlock s : list) {
			// When no entry matches the byte, the label is the base name alone.
			if(s.firstByte() == b) {
				displayName = baseName + s;
				break;
			}
		}
		// 0xFF marks an empty entry, which is greyed whether or not list names it.
		color = (b == 255) ? Color.GRAY : UIManager.getColor("ComboBox.foreground");
		// Only nodes turn bold. The bit is the selected grid character's, at NODES + 1 + 2n, so
		// node 3 tests 8755. gridCharacterSelector must exist by the time a node label refreshes.
		boolean bold = (address == FFXED.NODES) && owner.saveData.testBit(FFXED.NODES + 1 + offset, owner.gridCharacterSelector.getSelectedIndex());
		font = UIManager.getFont("ComboBox.font").deriveFont(bold ? Font.BOLD : Font.PLAIN);
	}
}
