import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A name at the fixed address 25484, up to 19 bytes. An optional prefix, byte 10 then a font
 * number, moves the text to current+2.
 */
final class FontNameRow extends TextValueRow
{
    private JTextField fontField;
    private String fontText;
    private FFXED owner;
    
    public FontNameRow(FFXED mainEditor, String s, int i, int dummy)
    {
        super(mainEditor, s, 25484, 0);
        owner = mainEditor;
        length = 19;
        fontField = new JTextField(3);
        field.setToolTipText("Max length without font = 19, with font = 17");
        add(new JLabel("Font:"));
        fontField.addMouseListener(this);
        fontField.addFocusListener(this);
        add(fontField);
    }
    
    public final void load()
    {
        if (owner.saveData.readByte(current) == 10)
        {
            fontField.setText(Integer.toString(owner.saveData.readUnsignedByte(current + 1)));
            field.setText(owner.saveData.readString(current + 2));
        }
        else
        {
            fontField.setText("");
            field.setText(owner.saveData.readString(current));
        }
        text = field.getText();
        fontText = fontField.getText();
    }
    
    public final void save()
    {
        String oldText;
        String fontValue;
        
        if (owner.saveData.readByte(current) == 10)
        {
            fontValue = Integer.toString(owner.saveData.readUnsignedByte(current + 1));
            oldText = owner.saveData.readString(current + 2);
        }
        else
        {
            fontValue = "";
            oldText = owner.saveData.readString(current);
        }
        // Compared with memory, so an unchanged name is not rewritten.
        if (field.getText().equals(oldText) && fontField.getText().equals(fontValue))
            return;
        
        int textLength = field.getText().length();
        // The prefix costs 2 bytes: 18 characters with a font need 20, which exceeds 19. An empty
        // name is rejected.
        int totalLength = textLength + ((fontField.getText().length() > 0) ? 2 : 0);
        
        if (totalLength > length)
        {
            field.setText("ERROR");
            return;
        }
        else if (textLength == 0)
        {
            field.setText("ERROR");
            return;
        }
        else if (text.equals(field.getText()) && fontText.equals(fontField.getText()))
            return;
        
        // Returns 2 after writing the prefix. It returns 0 for an empty font field or a number
        // outside 0–255; then the text starts at current and covers the marker byte already
        // written.
        int offset = writeFontEntry();
        	
        owner.saveData.writeString(current + offset, field.getText());
        textLength += offset;
        
        // Zeros from the end of the text through current+length inclusive, clearing the tail of a
        // longer old name. The load that follows resyncs both fields.
        for (int i = current + textLength; i <= current + length; i++)
            owner.saveData.writeByte(i, (byte)0);
        load();
    }
    
    private int writeFontEntry()
    {
    	if (fontField.getText().equals(""))
        	return 0;
    	try
        {
            owner.saveData.writeByte(current, (byte)10);
            int fontEntry = Integer.parseInt(fontField.getText());
            if (fontEntry < 0 || fontEntry > 255)
                throw new NumberFormatException();
            owner.saveData.writeByte(current + 1, (byte)fontEntry);
            return 2;
        }
        catch (NumberFormatException e)
        {
        	return 0;
        }
    }
}
