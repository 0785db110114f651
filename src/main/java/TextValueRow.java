import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

class TextValueRow extends AbstractValueRow implements MouseListener, FocusListener
{
    protected JTextField field;
    public String text;
    private boolean floatMode = false;
    private boolean pressed = false;
    private Component pressedComponent = null;
    private FFXED owner;
    
    public int rawValue;
    private float floatValue;
    
    public TextValueRow(FFXED mainEditor, String s, int address, int len)
    {
        super(mainEditor, s, address, len);
        owner = mainEditor;
        
        field = new JTextField(9);
        field.addMouseListener(this);
        field.addFocusListener(this);
        add(field);
    }
    
    public TextValueRow(FFXED mainEditor, String s, int address, int value, int b, int hgap, int vgap)
    {
        super(mainEditor, s, address, 1);
        this.owner = mainEditor;
        
        field = new JTextField(3);
        ((FlowLayout)getLayout()).setHgap(hgap);
        ((FlowLayout)getLayout()).setVgap(vgap);
        field.addMouseListener(this);
        field.addFocusListener(this);
        add(field);
    }
    
    public TextValueRow(FFXED mainEditor, String s, int address, int len, int dummy)
    {
        // A fixed 4-byte field at 108. Index -2 makes a LinkedComboRow move it in 4-byte steps.
        super(mainEditor, s, 108, 4);
        owner = mainEditor;
        setIndex(-2);
        field = new JTextField(9);
        field.addMouseListener(this);
        field.addFocusListener(this);
        add(field);
    }
    
    public void load()
    {
        if (field.isEnabled())
        {
            if (floatMode)
                field.setText(Float.toString(floatValue = 
                    Float.intBitsToFloat(owner.saveData.readValue(current, length))));
            else field.setText(Integer.toString(rawValue = owner.saveData.readValue(current, length)));
        }
        else field.setText("N/A");
        // text keeps what was last shown, so save() writes only after the user edits the field.
        text = field.getText();
    }
    
    public final void refreshText()
    {
        if (field.isEnabled())
        {
            if (floatMode)
                text = Float.toString(floatValue = 
                    Float.intBitsToFloat(owner.saveData.readValue(current, length)));
            else text = Integer.toString(rawValue = owner.saveData.readValue(current, length));
        }
        else text = "N/A";
    }
    
    public void save()
    {
        // Writes only when the field differs from the last loaded or saved text and is enabled.
        if (!text.equals(field.getText()) && field.isEnabled())
        {
        	for (int i = 0; i < length; i++)
			   bytes[i] = 0;
            
            // The maximum is indexed by byte length: 1 byte gives 255, 2 gives 65535, 3 gives
            // 16777215, 4 gives 999999999. Integer rows therefore need a length from 0 to 4.
            int[] cap = new int[]{0, 255, 65535, 16777215, 999999999};
            if (floatMode)
                try
                {
                    floatValue = Float.parseFloat(field.getText());
                }
                catch (NumberFormatException e)
                {
                    // On a parse failure memory is left untouched.
                    field.setText("ERROR");
                    return;
                }
            else
                try
                {
                    rawValue = Integer.parseInt(field.getText());
                }
                catch (NumberFormatException e)
                {
                    field.setText("ERROR");
                    return;
                }
            if (floatMode)
            {
                // Negative floats become 0. The raw IEEE bits are stored, and the field shows the
                // value read back from those bits.
                if (floatValue < 0f)
                    floatValue = 0f;
                rawValue = Float.floatToIntBits(floatValue);
                field.setText(Float.toString(Float.intBitsToFloat(rawValue)));
            }
            else if (rawValue < 0)
            {
                rawValue = 0;
                field.setText("0");
            }
            else if (rawValue > cap[bytes.length])
            {
                rawValue = cap[bytes.length];
                field.setText(Integer.toString(rawValue));
            }
            owner.saveData.writeValue(current, rawValue, length);
            text = field.getText();
        }
    }
    
    public final void setText(String txt, boolean updateText)
    {
        field.setText(txt);
        if (updateText)
            text = txt;
    }
    
    public void setEnabled(boolean enable)
    {
        // Field and snapshot both become "N/A", so save() sees no edit on a disabled row.
        if (!enable)
        {
            field.setText("N/A");
            text = "N/A";
        }
        field.setEnabled(enable);
    }
    
    public final JLabel getLabel()
    {
        return label;
    }
    
    public final int getPreferredWidth()
    {
        return field.getPreferredSize().width;
    }
    
    public final void setFloatMode(boolean form)
    {
        floatMode = true;
    }
    
    public void mousePressed(MouseEvent e)
    {
        pressedComponent = e.getComponent();
        pressed = true;
        showPopup(e);
    }
    
    public void mouseReleased(MouseEvent e)
    {
        showPopup(e);
    }
    
    private void showPopup(MouseEvent e)
    {
        // The popup needs the press and the trigger on the same component. Leaving the field
        // clears the press.
        if (e.isPopupTrigger() && pressed && e.getComponent() == pressedComponent)
            if (field.isEnabled())
            {
                e.getComponent().requestFocus();
                owner.editPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
    }
    
    public void mouseEntered(MouseEvent e) {}
    
    public void mouseExited(MouseEvent e)
    {
        pressedComponent = null;
        pressed = false;
    }
    
    public void focusGained(FocusEvent e)
    {
        // Selects everything on focus, except when focus arrives from the root pane.
        if (getRootPane() != e.getOppositeComponent())
            ((JTextField)e.getSource()).selectAll();
    }
    
    public void mouseClicked(MouseEvent e) {}
    
    public void focusLost(FocusEvent e) {}
}
