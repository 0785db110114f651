/*
 * Checkbox row that mirrors one bit of the shared save data through a BitField. loadSlot rebases
 * the field by a slot offset and reloads. load copies the bit into both the box and the checked
 * cache. save writes only when the box differs from that cache, so boxes the user never touched
 * leave the data alone.
 */
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

class BitCheckBox extends OptionPanel
{
	protected BitField[] bitFields;
	protected JCheckBox checkBox;
	protected int offset;
	/**
	 * Holds the last value loaded or written. save compares the box against it to decide whether a
	 * write is needed.
	 */
	public boolean checked;
	
	private FFXED owner;
	
	public BitCheckBox(FFXED o, String nameIn, int offset, int index, boolean truth)
	{
		super(o, new FlowLayout(FlowLayout.LEADING, 0, 0));
		owner = o;
		bitFields = new BitField[1];
		bitFields[0] = new BitField(o, offset, index, truth);
		checkBox = new JCheckBox(nameIn);
		checkBox.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(checkBox);
	}

	/**
	 * Leaves bitFields null, so a subclass must assign it before loadSlot, load or save run.
	 */
	public BitCheckBox(FFXED o, String nameIn)
	{
		super(o, new FlowLayout(FlowLayout.LEADING, 0, 0));
		owner = o;
		checkBox = new JCheckBox(nameIn);
		checkBox.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(checkBox);
	}
	
	@Override
	public void loadSlot(int slotOffset)
	{
		// The slot offset shifts the field and is kept in offset for subclasses.
		offset = slotOffset;
		bitFields[0].setOffset(slotOffset);
		load();
	}
	
	@Override
	public String getName()
	{
		return checkBox.getText();
	}
	
	@Override
	public void load()
	{
		checkBox.setSelected(checked = bitFields[0].matches());
	}
	
	@Override
	public void save()
	{
		if(checked != checkBox.isSelected()) {
			checked = checkBox.isSelected();
			bitFields[0].write(checkBox.isSelected());
		}
	}
	
	/**
	 * Changes only the box, so the next save still sees a difference and writes the bit.
	 */
	public final void setChecked(boolean b)
	{
		checkBox.setSelected(b);
	}
	
	/**
	 * Also updates the cache, so the next save sees no change and writes nothing.
	 */
	public final void forceChecked(boolean b)
	{
		checked = b;
		checkBox.setSelected(b);
	}
	
	@Override
	public void setEnabled(boolean b)
	{
		checkBox.setEnabled(b);
	}
	
	public final boolean isChecked()
	{
		return checkBox.isSelected();
	}
}
