/*
 * Edits the item, Blitzball, misc and flags pages. openPage writes and opens a save, then shows
 * one page, keeping the file in f so each Save can be checked against its bytes. Rows are changed
 * on the event thread.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.Test;

public class OtherPagesTest extends EditorTest
{
	private File f;
	
	private void openPage(byte[] s, JButton button) throws Exception
	{
		f = file("ps2save", s);
		open(f);
		press(button);
	}
	
	private void setText(JDialog page, String row, String text) throws Exception
	{
		TextValueRow r = row(page, row);
		edt(() -> r.field.setText(text));
	}
	
	@Test
	public void slot2TakesItem2005AndQuantity9() throws Exception
	{
		openPage(save(), ed.itemsButton);
		LinkedComboRow slot = row(ed.itemPage, "Slot:");
		ItemComboRow item = row(ed.itemPage, "Item:");
		edt(() -> {
			slot.selectIndex(2);
			item.selectIndex(5);
		});
		setText(ed.itemPage, "Quantity:", "9");
		press(ed.saveButton);
		byte[] d = bytes(f);
		// Item 2005 is stored little-endian across 3304 and 3305: 0x05, then 0x20.
		assertEquals(0x05, d[3304]);
		assertEquals(0x20, d[3305]);
		assertEquals(9, d[3526]);
		
		setText(ed.itemPage, "Quantity:", "x");
		press(ed.saveButton);
		// A quantity that is not a number shows ERROR and leaves the stored 9 alone.
		assertEquals("ERROR", ((TextValueRow)row(ed.itemPage, "Quantity:")).field.getText());
		assertEquals(9, bytes(f)[3526]);
	}
	
	@Test
	public void player3TakesLevelAndTeam() throws Exception
	{
		openPage(save(), ed.blitzballButton);
		LinkedComboRow player = row(ed.blitzballPage, "Player:");
		ItemComboRow team = row(ed.blitzballPage, "Team:");
		edt(() -> {
			player.selectIndex(3);
			team.selectIndex(2);
		});
		setText(ed.blitzballPage, "Level:", "50");
		press(ed.saveButton);
		byte[] d = bytes(f);
		assertEquals(50, d[12003]);
		// Team index 2 is stored as the byte 2.
		assertEquals(2, d[12063]);
	}
	
	@Test
	public void gilAndPlayTimeAreStoredLittleEndian() throws Exception
	{
		openPage(save(), ed.miscButton);
		setText(ed.miscPage, "Gil:", "1234567");
		setText(ed.miscPage, "Play time:", "1.5");
		press(ed.saveButton);
		byte[] d = bytes(f);
		// Gil is a four-byte little-endian int: 1234567 = 0x0012D687.
		assertEquals(1234567, (d[3640] & 0xFF) | (d[3641] & 0xFF) << 8 | (d[3642] & 0xFF) << 16 | (d[3643] & 0xFF) << 24);
		int time = (d[3644] & 0xFF) | (d[3645] & 0xFF) << 8 | (d[3646] & 0xFF) << 16 | (d[3647] & 0xFF) << 24;
		// Play time is stored as the bit pattern of a float, here 1.5f.
		assertEquals(Float.floatToIntBits(1.5f), time);
	}
	
	@Test
	public void flagsWriteTheirLinkedBits() throws Exception
	{
		byte[] s = save();
		s[694] = 0x08;
		s[3193] = 0x08;
		s[17612] = 0x0C;
		s[3271] = 0x02;
		openPage(s, ed.flagsButton);
		BitGroupCheckBox flag1 = row(ed.flagsPage, "Flag 1");
		edt(() -> flag1.setChecked(true));
		press(ed.saveButton);
		byte[] d = bytes(f);
		// Checking Flag 1 moves bit 0x08 from 694 to 698; unchecking moves it back.
		assertEquals(0x08, d[698]);
		assertEquals(0, d[694]);
		edt(() -> flag1.setChecked(false));
		press(ed.saveButton);
		d = bytes(f);
		assertEquals(0x08, d[694]);
		assertEquals(0, d[698]);
		
		BitGroupCheckBox flag4 = row(ed.flagsPage, "Flag 4");
		BitGroupCheckBox flag5 = row(ed.flagsPage, "Flag 5");
		edt(() -> flag4.setChecked(false));
		press(ed.saveButton);
		d = bytes(f);
		// Clearing Flag 4 drops 0x04 from 17612 (0x0C to 0x08) and leaves 3271; clearing Flag 5
		// then clears the remaining 0x08 and the 0x02 at 3271.
		assertEquals(0x08, d[17612]);
		assertEquals(0x02, d[3271]);
		edt(() -> flag5.setChecked(false));
		press(ed.saveButton);
		d = bytes(f);
		assertEquals(0, d[17612]);
		assertEquals(0, d[3271]);
	}
}
