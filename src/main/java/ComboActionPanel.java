import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * A button with a choice box. Pressing only records the request and locks an editor. The real work
 * runs in save(), using the index selected at that moment.
 */
final class ComboActionPanel extends ActionButton
{
	private JComboBox choiceBox;
	private FFXED owner;
	
	public ComboActionPanel(FFXED mainEditor, String text, int id, String[] items) 
	{
		super(mainEditor, text, id);
		this.owner = mainEditor;
		
		choiceBox = new JComboBox(items);
		add(choiceBox);
	}
	
	public final void actionPerformed(ActionEvent e)
    {
        pressed = true;
        if (swapsFont)
            button.setFont(plainFont);
        // Action 5 locks the character selector, and save() unlocks it. Actions 1 to 4 and 7 lock
        // the node type row, and 7 also marks the editor dirty. Any other id only records the
        // press.
        if (actionId == 5)
        {
        	owner.characterSelector.setEnabled(false);
        	owner.statusRow.selectIndex(choiceBox.getSelectedIndex());
        }
        else
        {	
	        if (actionId == 7)
	            owner.dirty = true;
	        else if (actionId != 1 && actionId != 2 && actionId != 3 && actionId != 4)
	            return;
	        owner.nodeTypeRow.setEnabled(false);
        }
    }
	
	public final void save()
    {
        if (pressed)
        {
            if (swapsFont)
            {
                if (actionId == 1)
                {
                    // Index 0 means the whole set. Index N picks typeRanges[N - 1], so index 3
                    // uses typeRanges[2].
                    if (choiceBox.getSelectedIndex() == 0)
                        owner.activateAll();
                    else owner.applyRangeFlag(-1, owner.typeRanges[choiceBox.getSelectedIndex() - 1], true);
                }
                else if (actionId == 2)
                {
                    if (choiceBox.getSelectedIndex() == 0)
                        owner.deactivateAll();
                    else owner.applyRangeFlag(-1, owner.typeRanges[choiceBox.getSelectedIndex() - 1], false);
                }
                else if (actionId == 3)
                {
                    if (choiceBox.getSelectedIndex() == 0)
                        owner.activateAllFor(argument);
                    else owner.applyRangeFlag(argument, owner.typeRanges[choiceBox.getSelectedIndex() - 1], true);
                }
                else if (actionId == 4)
                {
                    if (choiceBox.getSelectedIndex() == 0)
                        owner.deactivateAllFor(argument);
                    else owner.applyRangeFlag(argument, owner.typeRanges[choiceBox.getSelectedIndex() - 1], false);
                }
                else if (actionId == 5)
                {
                    if (choiceBox.getSelectedIndex() == 0)
                        owner.setAllStatuses((byte)17);
                    else if (choiceBox.getSelectedIndex() == 1)
                        owner.setAllStatuses((byte)16);
                    else owner.setAllStatuses((byte)0);
                    // Saved before the character selector is re-enabled, which undoes the lock taken
                    // in actionPerformed.
                    owner.statusRow.save();
                    owner.characterSelector.setEnabled(true);
                }
                else if (actionId == 7)
                	shuffleNodes(owner, choiceBox.getSelectedIndex());
            }
            // Cleared so a later save does nothing until the button is pressed again.
            pressed = false;
            if (swapsFont)
                button.setFont(normalFont);
        }
    }
	
	// Randomly redistributes the node values that lie in the selected range
	public void shuffleNodes(FFXED mainEditor, int range)
	{
		int nodeType;
		int offset;
		Random rng = new Random();
		LinkedList<Byte> nodeTypes = new LinkedList<Byte>();
		
		// Every second byte from 8748 to 10466 inclusive, which is 860 offsets. Both bounds of the
		// range are inclusive.
		for (offset = FFXED.NODES; offset <= 10466; offset += 2)
			if ((nodeType = mainEditor.saveData.readByte(offset)) >= mainEditor.typeRanges[range][0] && nodeType <= mainEditor.typeRanges[range][1])
				nodeTypes.add((byte)nodeType);
		
		// Same offsets in the same order. Each matching slot draws a random collected value
		// without replacement, so the set of values stays the same and only their positions
		// change.
		for (offset = FFXED.NODES; offset <= 10466; offset += 2)
			if ((nodeType = mainEditor.saveData.readByte(offset)) >= mainEditor.typeRanges[range][0] && nodeType <= mainEditor.typeRanges[range][1])
				mainEditor.saveData.writeByte(offset, nodeTypes.remove(rng.nextInt(nodeTypes.size())));
		
		// Anything left over means the two passes matched a different number of slots.
		if (nodeTypes.size() != 0)
            JOptionPane.showMessageDialog(mainEditor.sphereGridPage, "ERROR: Some nodes were not unloaded!", "ERROR", JOptionPane.ERROR_MESSAGE);
	}
}
