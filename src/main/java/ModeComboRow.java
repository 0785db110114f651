import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * mode selects behaviour: 0, 1, 2, 3, 5 and 6 have their own paths, and any other value just
 * writes the selected item. The shorter constructor always uses mode 6.
 */
final class ModeComboRow extends ItemComboRow implements ItemListener
{
    private int mode;
    private int offset;
    boolean changed;
    private FFXED owner;
    
    public ModeComboRow(FFXED mainEditor, String text, int address, SaveBlock[] items, int modeIn)
    {
        super(mainEditor, text, address, items);
        this.owner = mainEditor;
        mode = modeIn;
        combo.addItemListener(this);
        changed = false;
    }
    
    public ModeComboRow(FFXED mainEditor, String text, SaveBlock[] items, int value)
    {
        super(mainEditor, text, items);
        this.owner = mainEditor;
        mode = 6;
        combo.addItemListener(this);
        changed = false;
    }
    
    public final void itemStateChanged(ItemEvent e)
    {
        int type;
        // Deselection events are ignored. changed decides whether save() writes anything.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            changed = true;
            if (mode == 2)
                owner.equipmentNameRow.setCombo(owner.nameCombos[((SaveBlock)combo.getSelectedItem()).getData()[0]]);
            else if (mode == 5)
                if ((type = items[getSelectedIndex()].firstByte()) > 1 && type < 39 || type > 41 && type < 127)
                    owner.activationPanel.setEnabled(true);
                else
                {
                	owner.activationPanel.setEnabled(false);
                	if (type != 255)
	                    for (BitCheckBox box : owner.characterFlags)
	                        box.setChecked(false);
                }
        }
    }
    
    public final void loadSlot(int off)
    {
        this.offset = off;
        current = base + offset;
        load();
    }
    
    public final void save()
    {
        // Runs on every save, whether or not anything changed. The row stays editable only while
        // byte 17634+offset is -1 and byte 17631+offset is 0. Otherwise 1 is written at
        // 17630+offset and the grid reloads.
        if (mode == 3)
            if (owner.saveData.readByte(17634 + offset) == -1 && owner.saveData.readByte(17631 + offset) == 0)
            {
                this.setEnabled(true);
                owner.equipmentNameRow.setEnabled(true);
            }
            else
            {
                this.setEnabled(false);
                owner.equipmentNameRow.setEnabled(false);
                owner.saveData.writeByte(17630 + offset, (byte)1);
                owner.equipmentNameRow.load();
            }
        if (changed)
        {
            changed = false;
            if (mode == 0)
            {
                if (getSelectedIndex() != 0)
                {
                    // Entry number from the offset, in 22-byte steps: offset 44 gives entry 2. Index
                    // 0 is not written; it reverts through load().
                    byte entry = (byte)((current - base) / 22);
                    byte character = (byte)(getSelectedIndex() - 1);
                    byte type = (byte)owner.equipmentTypeRow.getSelectedIndex();
                    // Before the new link is recorded, the first equipment entry already holding
                    // this type/character pair is released by writing -1.
                    if (character != 18)
                    {
                        for (ListItem li : owner.equipmentSelector.getItems())
                            if (owner.saveData.readByte(17633 + li.getOffset()) == type && owner.saveData.readByte(17634 + li.getOffset()) == character)
                            {
                                owner.saveData.writeByte(17634 + li.getOffset(), (byte)-1);
                                li.refreshLabel();
                                break;
                            }
                        owner.saveData.writeByte(type + 22073 + owner.characterSlots[character].getOffset(), entry);
                    }
                    super.save();
                } 
                else
                	load();
            }
            else if (mode != 1)
            {
                if (mode == 2 || mode == 3)
                    super.save();
                else if (mode == 5)
                {
                    // Picking the entry that maps to code 255 reverts instead of saving.
                    if (getSelectedIndex() == owner.typeIndexByCode[255])
                        load();
                    else
                    {
                    	super.save();
                        ((ListItem)owner.nodeSelector.getSelectedItem()).refreshLabel();
                        owner.nodeSelector.getCombo().repaint();
                    }
                }
                else if (mode == 6)
                {
                	// Bits 6 and 7 of byte 15693 hold the choice: index 0 sets bit 6, index 1 sets
                	// bit 7, index 2 clears both. load() reads them back with bit 6 checked first.
                	if (combo.getSelectedIndex() == 0)
                	{
                		if (owner.saveData.testBit(15693, 7))
                			owner.setLastNodeTypes((byte)1);
                		// The loop sets 10406 to 1, so this block cannot run again on a later
                		// save.
                		if (!owner.saveData.testBit(15693, 6) && owner.saveData.readByte(10406) == 0)
                		{
                			for (int i = 10404; i <= 10466; i += 2)
                				owner.saveData.writeByte(i, (byte)1);
	                    	if (!owner.saveData.testBit(15693, 7))
	                    	{
	                    		// Each pair is copied out before it is overwritten. 8769 takes
	                    		// 9843 before 9843 is zeroed.
	                    		owner.saveData.writeByte(10416, owner.saveData.readByte(8768));
	                    		owner.saveData.writeByte(10417, owner.saveData.readByte(8769));
	                    		owner.saveData.writeByte(8768, (byte)0x45);
	                    		owner.saveData.writeByte(8769, owner.saveData.readByte(9843));
	                    		owner.saveData.writeByte(9842, (byte)0x79);
	                    		owner.saveData.writeByte(9843, (byte)0);
	                    		owner.saveData.writeByte(10428, owner.saveData.readByte(10052));
	                    		owner.saveData.writeByte(10429, owner.saveData.readByte(10053));
	                    		owner.saveData.writeByte(10052, (byte)0x7a);
	                    		owner.saveData.writeByte(10053, (byte)0);
	                    		owner.saveData.writeByte(10406, (byte)0x7b);
	                    		owner.saveData.writeByte(10412, (byte)0x7c);
	                    		owner.saveData.writeByte(10418, (byte)0x78);
	                    		owner.saveData.writeByte(10436, (byte)0x77);
	                    		owner.saveData.writeByte(10448, (byte)0x7e);
	                    		owner.saveData.writeByte(10450, (byte)0x7d);
	                    	}
                		}
	                    // Set only after the tests above, because they read these same bits.
	                    owner.saveData.writeBit(15693, 6, true);
	                    owner.saveData.writeBit(15693, 7, false);
                	}
                    else if (combo.getSelectedIndex() == 1)
                    {
                    	owner.setLastNodeTypes((byte)-1);
                    	owner.saveData.writeBit(15693, 6, false);
	                    owner.saveData.writeBit(15693, 7, true);
                    }
                    else
                    {
                    	if (owner.saveData.testBit(15693, 7))
                    		owner.setLastNodeTypes((byte)1);
                    	owner.saveData.writeBit(15693, 6, false);
                    	owner.saveData.writeBit(15693, 7, false);
                    }
                    owner.refreshSphereGrid();
                    owner.nodeTypeRow.repaint();
                }
                else
                    super.save();
            }
            else
            {
                // Mode 1 rebuilds the selected entry's display name from its base name plus the
                // selected type.
                super.save();
                ListItem charItem = (ListItem)owner.characterSelector.getSelectedItem();
                charItem.displayName = charItem.baseName + owner.statusRow.getSelectedItem();
                owner.characterSelector.getCombo().repaint();
            }
        }
        if (mode == 3)
        {
            ((ListItem)owner.equipmentSelector.getSelectedItem()).refreshLabel();
            owner.equipmentSelector.repaint();
        }
    }
    
    /**
     * Modes 2 and 3 only decide whether the row is editable, then load through the parent. Mode 6
     * reads flag bits alone and returns early.
     */
    public final void load()
    {
    	if (mode == 2)
    		this.setEnabled(owner.saveData.readByte(17631 + offset) == 0);
    	else if (mode == 3)
    		this.setEnabled(owner.saveData.readByte(17631 + offset) == 0 && owner.saveData.readByte(17634 + offset) == -1);
    	else if (mode == 5)
        {
        	int type;
        	if ((type = owner.saveData.readUnsignedByte(FFXED.NODES + offset)) != 255)
            	this.setEnabled(true);
            else
            	this.setEnabled(false);
            if (type > 1 && type < 39 || type > 41 && type < 127)
                owner.activationPanel.setEnabled(true);
            else
            {
                owner.activationPanel.setEnabled(false);
                // A slot with no activation type gets its following byte forced to 0.
                if (owner.saveData.readByte(8749 + offset) != 0)
                    owner.saveData.writeByte(8749 + offset, (byte)0);
            }
        }
    	else if (mode == 6)
    	{
	    	if (owner.saveData.testBit(15693, 6))
	            combo.setSelectedIndex(0);
	        else if (owner.saveData.testBit(15693, 7))
	            combo.setSelectedIndex(1);
	        else
	            combo.setSelectedIndex(2);
	        changed = false;
	        return;
    	}
        super.load();
        // Selecting an item while loading fires itemStateChanged, which sets changed. It is reset
        // so a plain load is not saved as an edit.
        changed = false;
    }
}
