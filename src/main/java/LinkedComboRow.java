import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Master selector: each selection reloads the linked rows at a new offset. Its own load and save
 * do nothing.
 */
final class LinkedComboRow extends ItemComboRow implements ItemListener
{
    private OptionPanel[] rows;
    private ComboItemRenderer renderer;
    private FFXED owner;
    
    public LinkedComboRow(FFXED mainEditor, String label, ListItem[] items, OptionPanel[] rows)
    {
        super(mainEditor, label, items);
        this.owner = mainEditor;
        this.rows = rows;
        combo.addItemListener(this);
        renderer = null;
        // Fixes the preferred size at its current value so later item changes do not resize the
        // box.
        combo.setPreferredSize(combo.getPreferredSize());
    }
    
    public final void installRenderer()
    {
        combo.setRenderer(renderer = new ComboItemRenderer(owner, combo));
    }
    
    /**
     * With the custom renderer in place, the closed box takes the selected item's font and colour.
     */
    public final void paint(Graphics g)
    {
        if (renderer != null)
        {
            ListItem item = (ListItem)combo.getSelectedItem();
            combo.setFont(item.font);
            combo.setForeground(item.color);
        }
        super.paint(g);
    }
    
    public final void save() {}
    
    public final void load() {}
    
    public final void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            applyRows();
            // Only a change in the save-status selector refreshes the extra panel's labels.
            if (e.getSource() == owner.gridCharacterSelector.getCombo())
            {
                owner.nodeSelector.refreshItems();
                owner.nodeSelector.repaint();
            }
        }
    }
    
    public final ListItem[] getItems()
    {
        // The cast holds only when items were supplied as ListItem objects.
        return (ListItem[])items;
    }
    
    /**
     * The row index chooses the offset. 0 uses the item's offset, and n > 0 uses ids[n - 1]. -1
     * uses index × 20 (3 gives 60). -2 uses index × 4 (5 gives 20) and applies only to the first 7
     * entries. Other values pass the index through.
     */
    public final void applyRows()
    {
        for (OptionPanel row : rows)
        {
            if (row.getIndex() == 0)
                row.loadSlot(((ListItem)combo.getSelectedItem()).getOffset());
            else if (row.getIndex() > 0)
                row.loadSlot(((IdListItem)combo.getSelectedItem()).ids[row.getIndex() - 1]);
            else if (row.getIndex() == -1)
                row.loadSlot(combo.getSelectedIndex() * 20);
            else if (row.getIndex() == -2)
            {
                boolean enable = combo.getSelectedIndex() < 7;
                row.setEnabled(enable);
                if (enable)
                    row.loadSlot(combo.getSelectedIndex() << 2);
            }
            else
                row.loadSlot(combo.getSelectedIndex());
        }
    }
    
    public final void refreshItems()
    {
        for (SaveBlock item : items)
            ((ListItem)item).refreshLabel();
    }
    
    public final void setItems(ListItem[] nItems)
    {
        items = nItems;
    }
}
