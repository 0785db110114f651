import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A row with one button. A pressed button shows in plainFont until the save that does its work.
 * loadSlot stores the value it is handed in argument, so a linked selector hands it the selected
 * character.
 */
abstract class ActionButton extends OptionPanel implements ActionListener
{
	protected JButton button;
	protected boolean pressed;
	protected boolean swapsFont;
	protected Font plainFont;
	protected Font normalFont;
	protected int actionId;
	protected int argument;
	
	public ActionButton(FFXED o, String text, int id)
	{
		super(o);
		button = new JButton(text);
		// Clicks come to this row's own actionPerformed.
		button.addActionListener(this);
		add(button);
		pressed = false;
		// Font swapping is on unless a subclass turns it off.
		swapsFont = true;
		normalFont = button.getFont();
		// Only the style changes, so a pressed button keeps its face and size.
		plainFont = normalFont.deriveFont(Font.PLAIN);
		actionId = id;
		argument = 0;
	}
	
	@Override
	public void loadSlot(int v)
	{
		argument = v;
	}
	
	@Override
	public void load()
	{
	}
}
