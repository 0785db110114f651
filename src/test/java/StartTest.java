/*
 * Tests the launcher window. It passes a new Launcher to the inherited edt helper, then finds a
 * showing frame titled "FFXED" that is not ed.frame. It gathers every nested component of that
 * frame's content pane and checks four things: the toolbar's size, the first button, which buttons
 * are disabled, and the save-slot field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;

import org.junit.Test;

public class StartTest extends EditorTest
{
	@Test
	public void launcherShowsTheToolbarAndTheSlotField() throws Exception
	{
		edt(new Launcher());
		JFrame frame = null;
		// Skipping ed.frame keeps the editor's own frame out of the search; if several frames
		// match, the last one scanned wins.
		for(Frame f : Frame.getFrames()) if(f.isShowing() && f != ed.frame && "FFXED".equals(f.getTitle())) frame = (JFrame)f;
		assertNotNull(frame);
		List<Component> all = new ArrayList<Component>();
		collect(frame.getContentPane(), all);
		JToolBar bar = null;
		SaveSlotField slot = null;
		// Only the last toolbar and the last slot field in walk order are kept.
		for(Component c : all) {
			if(c instanceof JToolBar) bar = (JToolBar)c;
			if(c instanceof SaveSlotField) slot = (SaveSlotField)c;
		}
		assertEquals(12, bar.getComponentCount());
		assertEquals("Load", ((JButton)bar.getComponent(0)).getText());
		assertTrue(bar.getComponent(0).isEnabled());
		// Saving and the pages wait for a save.
		assertFalse(bar.getComponent(1).isEnabled());
		assertFalse(bar.getComponent(3).isEnabled());
		assertNotNull(slot);
		assertFalse(slot.field.isEnabled());
	}
	
	/**
	 * Adds components depth-first, each parent before its children, so controls nested in panels
	 * are found too.
	 */
	private static void collect(Container parent, List<Component> all)
	{
		for(Component c : parent.getComponents()) {
			all.add(c);
			if(c instanceof Container) collect((Container)c, all);
		}
	}
}
