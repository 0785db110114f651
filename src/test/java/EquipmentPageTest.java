/*
 * Tests the equipment page, whose entries are 22-byte records. The byte at 17634 + 22 * i holds
 * the wearer (-1 for nobody, 0 for Tidus in these tests), and 22073 holds the entry Tidus wears.
 * Each test opens the fixture from openEquipment, changes rows on the event thread, saves, and
 * checks bytes and the selector labels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class EquipmentPageTest extends EditorTest
{
	/** Entry 1 is the weapon Tidus wears; entry 3, named 0005, is a weapon that nobody wears. */
	private File openEquipment() throws Exception
	{
		byte[] s = save();
		s[17634 + 22] = 0;
		s[22073] = 1;
		// Entry 3's name byte is 5, which the name row shows as index 5.
		s[17629 + 66] = 5;
		File f = file("ps2save", s);
		open(f);
		press(ed.equipmentButton);
		return f;
	}
	
	@Test
	public void equippingEntry3OnTidusReleasesHisOldWeapon() throws Exception
	{
		File f = openEquipment();
		assertEquals("1: Tidus", ed.equipmentSelector.getItems()[1].toString());
		edt(() -> ed.equipmentSelector.selectIndex(3));
		ModeComboRow wearer = row(ed.equipmentPage, "Equipped by:");
		edt(() -> wearer.selectIndex(1));
		press(ed.saveButton);
		byte[] d = bytes(f);
		// Wearing entry 3 sets its wearer byte to 0, points 22073 at 3 and frees entry 1 back to
		// -1.
		assertEquals(0, d[17634 + 66]);
		assertEquals(3, d[22073]);
		assertEquals(-1, d[17634 + 22]);
		assertEquals("1: None", ed.equipmentSelector.getItems()[1].toString());
		assertEquals("3: Tidus", ed.equipmentSelector.getItems()[3].toString());
	}
	
	@Test
	public void aNewOwnerSwapsTheNameListAndKeepsTheName() throws Exception
	{
		File f = openEquipment();
		edt(() -> ed.equipmentSelector.selectIndex(3));
		assertEquals(5, ed.equipmentNameRow.getSelectedIndex());
		ModeComboRow owner = row(ed.equipmentPage, "Owner:");
		edt(() -> owner.selectIndex(1));
		// A new owner swaps in that owner's name combo while the selected name index 5 carries
		// over; the owner is stored at 17632 + 22 * i.
		assertSame(ed.nameCombos[1], ed.equipmentNameRow.getCombo());
		assertEquals(5, ed.equipmentNameRow.getSelectedIndex());
		press(ed.saveButton);
		byte[] d = bytes(f);
		assertEquals(1, d[17632 + 66]);
		assertEquals(5, d[17629 + 66]);
	}
	
	@Test
	public void aWornEntryLocksItsTypeAndFlag() throws Exception
	{
		File f = openEquipment();
		BitGroupCheckBox flag = row(ed.equipmentPage, "Flag");
		edt(() -> ed.equipmentSelector.selectIndex(1));
		assertFalse(ed.equipmentTypeRow.getCombo().isEnabled());
		assertFalse(flag.checkBox.isEnabled());
		press(ed.saveButton);
		// Saving with entry 1 worn writes 1 at its byte 17630 + 22, while entry 3, worn by nobody,
		// keeps 0 there.
		assertEquals(1, bytes(f)[17630 + 22]);
		assertFalse(ed.equipmentNameRow.getCombo().isEnabled());
		
		edt(() -> ed.equipmentSelector.selectIndex(3));
		assertTrue(ed.equipmentTypeRow.getCombo().isEnabled());
		assertTrue(flag.checkBox.isEnabled());
		assertEquals(0, bytes(f)[17630 + 66]);
	}
}
