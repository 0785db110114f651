import javax.swing.JComboBox;
import javax.swing.JOptionPane;

class ItemComboRow extends AbstractValueRow
{
    protected JComboBox combo;
    protected SaveBlock[] items;
    private FFXED owner;
    
    public ItemComboRow(FFXED mainEditor, String label, int current, SaveBlock[] items)
    {
        // The length comes from the first item, so items must not be empty and every item needs at
        // least that many bytes.
        super(mainEditor, label, current, items[0].getData().length);
        this.owner = mainEditor;
        this.items = items;
        combo = new JComboBox(items);
        add(combo);
    }
    
    public ItemComboRow(FFXED mainEditor, String label, SaveBlock[] items)
    {
        super(mainEditor, label);
        this.owner = mainEditor;
        this.items = items;
        combo = new JComboBox(items);
        add(combo);
    }
    
    public ItemComboRow(FFXED mainEditor, String label, int current, int param)
    {
        super(mainEditor, label, 17629, 2);
        this.owner = mainEditor;
        // A fixed 2-byte field at 17629. Its choice list is picked by the byte at 17632.
        combo = mainEditor.nameCombos[mainEditor.saveData.readByte(17632)];
        add(combo);
    }
    
    public void load()
    {
        bytes = owner.saveData.readBytes(current, length);
        byte[] itemBytes;
        boolean mismatch = true;
        // Any byte mismatch jumps to the next item. mismatch ends false only when every byte
        // matched. With an empty list or zero length it stays true and the error shows.
        nextItem:
        for (int i = 0; i < combo.getItemCount(); i++)
        {
            itemBytes = ((SaveBlock)combo.getItemAt(i)).getData();
            for (int j = 0; j < bytes.length; j++)
            {
                if ((mismatch = (bytes[j] != itemBytes[j])))
                    continue nextItem;
            }
            if (!mismatch)
            {
                combo.setSelectedIndex(i);
                break;
            }
        }
        
        // On no match the selection is left as it was. The bytes are listed in hex, so 0x0A 0xFF
        // shows as "A FF ".
        if (mismatch)
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes)
                sb.append(Integer.toHexString(b & 255).toUpperCase() + " ");
            JOptionPane.showMessageDialog(null, "ERROR: Unidentified value in " + getName() + " " + sb.toString() + "\nAddress: 0x" + Integer.toHexString(current).toUpperCase(), "ERROR", JOptionPane.ERROR_MESSAGE);
        } 
    }
    
    public void save()
    {
        bytes = ((SaveBlock)combo.getSelectedItem()).getData();
        owner.saveData.writeBytes(current, bytes);
    }
    
    public final JComboBox getCombo()
    {
        return combo;
    }
    
    /**
     * Keeps the old index, clamped to the new list's last item. remove(1) expects the combo to be
     * the child right after the label.
     */
    public final void setCombo(JComboBox newCombo)
    {
        if (combo != newCombo)
        {
            int index = combo.getSelectedIndex();
            if (index >= newCombo.getItemCount())
                index = newCombo.getItemCount() - 1;
            combo = newCombo;
            combo.setSelectedIndex(index);
            remove(1);
            add(combo);
            revalidate();
            repaint();
        }
    }
    
    public final void selectIndex(int index)
    {
        combo.setSelectedIndex(index);
    }
    
    public void setEnabled(boolean enable)
    {
        combo.setEnabled(enable);
    }
    
    public final int getSelectedIndex()
    {
        return combo.getSelectedIndex();
    }
    
    public final SaveBlock getSelectedItem()
    {
        return (SaveBlock)combo.getSelectedItem();
    }
}
