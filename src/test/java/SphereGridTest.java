/*
 * Tests the sphere grid and sphere level pages. Each grid node is two bytes from 8748: a type byte
 * at 8748 + 2n and a byte of character bits after it, and the Activate test covers 860 nodes. The
 * tests work through the node and character selectors, the flags and the action rows, then save
 * and read the node bytes back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.Test;

public class SphereGridTest extends EditorTest
{
	/**
	 * Node 5's type byte; its character bits follow at NODE_5 + 1.
	 */
	private static final int NODE_5 = 8748 + 10;
	
	/** Nodes 1 to 9 have the types 2 to 10, node 10 type 0x30, node 11 is empty. */
	private File openGrid() throws Exception
	{
		byte[] s = save();
		for(int n = 1; n < 10; n++) s[8748 + 2 * n] = (byte)(n + 1);
		s[8748 + 20] = 0x30;
		s[8748 + 22] = -1;
		File f = file("ps2save", s);
		open(f);
		press(ed.sphereGridButton);
		return f;
	}
	
	private static void act(ComboActionPanel action, int choice) throws Exception
	{
		// Component 1 of an action row is its choice combo; the button then runs that choice.
		edt(() -> {
			((JComboBox)action.getComponent(1)).setSelectedIndex(choice);
			action.button.doClick();
		});
	}
	
	@Test
	public void tickingAuronOnNode5SetsHisBitAndBoldsTheNode() throws Exception
	{
		File f = openGrid();
		assertFalse(ed.characterFlags[2].checkBox.isEnabled());
		edt(() -> ed.nodeSelector.selectIndex(5));
		assertTrue(ed.characterFlags[2].checkBox.isEnabled());
		edt(() -> ed.characterFlags[2].setChecked(true));
		press(ed.saveButton);
		// Character 2's bit is 1 << 2 = 4.
		assertEquals(4, bytes(f)[NODE_5 + 1]);
		
		edt(() -> ed.gridCharacterSelector.selectIndex(2));
		// With character 2 selected, node 5 is bold because it carries that bit, and it is
		// labelled with its type 6 in two digits.
		assertEquals(Font.BOLD, ed.nodeSelector.getItems()[5].font.getStyle());
		assertEquals(Font.PLAIN, ed.nodeSelector.getItems()[4].font.getStyle());
		assertEquals("5: 06", ed.nodeSelector.getItems()[5].toString());
	}
	
	@Test
	public void activateWorksOnTheChosenRangeAndCharacter() throws Exception
	{
		File f = openGrid();
		act(row(ed.sphereGridPage, "Activate:"), 1);
		assertFalse(ed.nodeTypeRow.getCombo().isEnabled());
		press(ed.saveButton);
		byte[] d = bytes(f);
		// Activate choice 1 sets seven bits on node 5 but leaves nodes 0 and 10 at 0, so its range
		// excludes them.
		assertEquals(0x7F, d[NODE_5 + 1]);
		assertEquals(0, d[8748 + 21]);
		assertEquals(0, d[8749]);
		
		act(row(ed.sphereGridPage, "Activate:"), 0);
		press(ed.saveButton);
		d = bytes(f);
		for(int n = 0; n < 860; n++) assertEquals(0x7F, d[8749 + 2 * n]);
		
		edt(() -> ed.gridCharacterSelector.selectIndex(2));
		act(row(ed.sphereGridPage, "Deactivate for character:"), 2);
		press(ed.saveButton);
		d = bytes(f);
		// Deactivate choice 2 for character 2 clears bit 4 on node 10 (0x7F to 0x7B) but not on
		// node 5.
		assertEquals(0x7B, d[8748 + 21]);
		assertEquals(0x7F, d[NODE_5 + 1]);
	}
	
	@Test
	public void shuffleKeepsTheTypesOfItsRange() throws Exception
	{
		File f = openGrid();
		byte[] before = bytes(f);
		act(row(ed.sphereGridPage, "Shuffle:"), 0);
		assertTrue(ed.dirty);
		press(ed.saveButton);
		byte[] after = bytes(f);
		byte[] typesBefore = new byte[9];
		byte[] typesAfter = new byte[9];
		for(int n = 1; n < 10; n++) {
			typesBefore[n - 1] = before[8748 + 2 * n];
			typesAfter[n - 1] = after[8748 + 2 * n];
		}
		// Types before are 2 to 10 in order, so the sorted shuffled types must give the same
		// array.
		Arrays.sort(typesAfter);
		assertArrayEquals(typesBefore, typesAfter);
		// Nodes 10 and 0 fall outside the shuffled range and keep their types.
		assertEquals(0x30, after[8748 + 20]);
		assertEquals(0, after[8748]);
	}
	
	@Test
	public void expertGridEmptiesTheLastNodes() throws Exception
	{
		byte[] s = save();
		s[15693] = (byte)0x80;
		s[10404] = 5;
		File expert = file("expert", s);
		open(expert);
		press(ed.saveButton);
		// A save opened with 0x80 at 15693 keeps the byte at 10404 at 5 when saved.
		assertEquals(5, bytes(expert)[10404]);
		
		File f = openGrid();
		ModeComboRow grid = row(ed.sphereGridPage, "Grid:");
		assertEquals(2, grid.getSelectedIndex());
		edt(() -> grid.selectIndex(1));
		press(ed.saveButton);
		byte[] d = bytes(f);
		// Grid choice 1 writes -1 to the 32 type bytes from 10404 to 10466, which are nodes 828 to
		// 859, and sets the top two bits of 15693 to 0x80.
		for(int i = 10404; i <= 10466; i += 2) assertEquals(-1, d[i]);
		assertEquals(0x80, d[15693] & 0xC0);
	}
	
	@Test
	public void anEmptyTypeIsNotSaved() throws Exception
	{
		File f = openGrid();
		edt(() -> ed.nodeSelector.selectIndex(5));
		// typeIndexByCode maps type code 255 to its row index; choosing it disables the character
		// flags.
		edt(() -> ed.nodeTypeRow.selectIndex(ed.typeIndexByCode[255]));
		assertFalse(ed.characterFlags[0].checkBox.isEnabled());
		press(ed.saveButton);
		// Saving keeps node 5's type 6, and the row returns to index 6.
		assertEquals(6, bytes(f)[NODE_5]);
		assertEquals(6, ed.nodeTypeRow.getSelectedIndex());
		
		edt(() -> ed.nodeSelector.selectIndex(11));
		// Node 11 was stored as -1, and its type row is disabled.
		assertFalse(ed.nodeTypeRow.getCombo().isEnabled());
	}
	
	@Test
	public void aSphereLevelOver255IsStoredAs255() throws Exception
	{
		File f = file("ps2save", save());
		open(f);
		press(ed.sphereLevelsButton);
		TextValueRow auron = row(ed.sphereLevelsPage, "Auron:");
		edt(() -> auron.field.setText("300"));
		close(ed.sphereLevelsPage);
		// Closing the page clamps 300 to 255, stored as the byte 0xFF at 22076 + 2 * 148 for
		// Auron.
		assertEquals("255", auron.field.getText());
		press(ed.saveButton);
		assertEquals(-1, bytes(f)[22076 + 2 * 148]);
	}
}
