/*
 * Drives the character page through EditorTest. Each test writes a save image, opens it and shows
 * the page with slot 1 (Yuna) selected. It then edits rows on the event thread, presses Save and
 * checks the bytes on disk and the slot labels. Character records repeat every 148 bytes, with a
 * status byte at 22075 + 148 * c.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class CharacterPageTest extends EditorTest
{
	/**
	 * Offset of slot 1's name, where save() places the four bytes that the page reads back as
	 * Yuna; the compared name area spans 20 bytes.
	 */
	private static final int YUNA_NAME = 25484 + 20;
	
	private File openCharacters(byte[] s) throws Exception
	{
		File f = file("ps2save", s);
		open(f);
		press(ed.characterButton);
		// Selection runs on the event thread so the page's rows hold Yuna's values before the test
		// reads them.
		edt(() -> ed.characterSelector.selectIndex(1));
		return f;
	}
	
	@Test
	public void renamesYunaWithAFontAndRelabelsHerStatus() throws Exception
	{
		byte[] s = save();
		// Yuna's status byte starts at 0x11, which the slot list shows as In Party.
		s[22075 + 148] = 0x11;
		File f = openCharacters(s);
		TextValueRow name = row(ed.characterPage, "Name:");
		ModeComboRow status = row(ed.characterPage, "Status:");
		assertEquals("Yuna", name.field.getText());
		assertEquals("Yuna (In Party)", ed.characterSlots[1].toString());
		edt(() -> {
			name.field.setText("Lenne");
			((JTextField)name.getComponent(3)).setText("3");
			status.selectIndex(1);
		});
		press(ed.saveButton);
		byte[] d = bytes(f);
		// Expected 20 bytes: two leading bytes, the second matching the font 3 typed into
		// component 3 of the name row, then one byte per letter of Lenne, zero padded.
		byte[] lenne = {10, 3, 0x5B, 0x74, 0x7D, 0x7D, 0x74, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		assertArrayEquals(lenne, Arrays.copyOfRange(d, YUNA_NAME, YUNA_NAME + 20));
		// Status choice 1 turns 0x11 into 0x10, and the slot label follows to Reserve.
		assertEquals(0x10, d[22075 + 148]);
		assertEquals("Yuna (Reserve)", ed.characterSlots[1].toString());
		assertEquals("Lenne", name.field.getText());
	}
	
	@Test
	public void aNameOf18LettersNeedsNoFont() throws Exception
	{
		openCharacters(save());
		TextValueRow name = row(ed.characterPage, "Name:");
		JTextField font = (JTextField)name.getComponent(3);
		edt(() -> {
			name.field.setText("ABCDEFGHIJKLMNOPQR");
			font.setText("3");
			name.save();
		});
		// With a font, 18 letters are refused: the field shows ERROR and the first stored byte
		// keeps save()'s 0x68.
		assertEquals("ERROR", name.field.getText());
		assertEquals(0x68, ed.saveData.readByte(YUNA_NAME));
		edt(() -> {
			name.field.setText("ABCDEFGHIJKLMNOPQR");
			font.setText("");
			name.save();
		});
		assertEquals("ABCDEFGHIJKLMNOPQR", ed.saveData.readString(YUNA_NAME));
		// Without a font the 18 letters are stored from the start and followed by a zero, and the
		// font field stays empty.
		assertEquals(0, ed.saveData.readByte(YUNA_NAME + 18));
		assertEquals("", font.getText());
	}
	
	@Test
	public void setAllWritesEveryStatusAndUnlocksTheSelector() throws Exception
	{
		byte[] s = save();
		// Every one of the 18 status bytes starts at 0x11.
		for(int c = 0; c < 18; c++) s[22075 + 148 * c] = 0x11;
		File f = openCharacters(s);
		ComboActionPanel setAll = row(ed.characterPage, "Set all:");
		edt(() -> {
			((JComboBox)setAll.getComponent(1)).setSelectedIndex(2);
			setAll.button.doClick();
		});
		// Set all locks the character selector until the change is saved.
		assertFalse(ed.characterSelector.getCombo().isEnabled());
		press(ed.saveButton);
		byte[] d = bytes(f);
		for(int c = 0; c < 18; c++) assertEquals(0, d[22075 + 148 * c]);
		assertTrue(ed.characterSelector.getCombo().isEnabled());
		assertEquals("Mindy (Not Joined)", ed.characterSlots[17].toString());
		
		TextValueRow count = row(ed.characterPage, "Count:");
		edt(() -> ed.characterSelector.selectIndex(7));
		// Character 7 has no count, so the field shows N/A and is disabled.
		assertEquals("N/A", count.field.getText());
		assertFalse(count.field.isEnabled());
	}
}
