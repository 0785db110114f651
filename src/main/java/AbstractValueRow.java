import javax.swing.JLabel;

/**
 * base is the base address and current is the base plus the slot offset, e.g. base 100 with
 * offset 22 gives 122. The two-argument constructor leaves length at 0 and bytes null.
 */
abstract class AbstractValueRow extends OptionPanel
{
    protected int base;
    protected int current;
    protected JLabel label;
    protected int length;
    protected byte[] bytes;
    private FFXED owner;
    
    public AbstractValueRow(FFXED mainEditor, String text, int val, int len)
    {
        super(mainEditor);
        this.owner = mainEditor;
        
        base = val;
        current = val;
        label = new JLabel(text);
        add(label);
        length = len;
        bytes = new byte[length];
    }
    
    public AbstractValueRow(FFXED mainEditor, String text)
    {
        super(mainEditor);
        this.owner = mainEditor;
        
        label = new JLabel(text);
        add(label);
    }
    
    /**
     * Unlike setOffsetValue, this also reloads from the new address.
     */
    public void loadSlot(int offset)
    {
        current = base + offset;
        load();
    }
    
    public final void setOffsetValue(int val)
    {
        current = base + val;
    }
    
    public String getName()
    {
        return label.getText();
    }
}
