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
		assertEquals("1: Tidus", ed.equipmentEditor.getItems()[1].toString());
		edt(() -> ed.equipmentEditor.selectIndex(3));
		ModeComboRow wearer = row(ed.equipmentPage, "Equipped by:");
		edt(() -> wearer.selectIndex(1));
		press(ed.revertButton);
		byte[] d = bytes(f);
		assertEquals(0, d[17634 + 66]);
		assertEquals(3, d[22073]);
		assertEquals(-1, d[17634 + 22]);
		assertEquals("1: None", ed.equipmentEditor.getItems()[1].toString());
		assertEquals("3: Tidus", ed.equipmentEditor.getItems()[3].toString());
	}
	
	@Test
	public void aNewOwnerSwapsTheNameListAndKeepsTheName() throws Exception
	{
		File f = openEquipment();
		edt(() -> ed.equipmentEditor.selectIndex(3));
		assertEquals(5, ed.comboRow.getSelectedIndex());
		ModeComboRow owner = row(ed.equipmentPage, "Owner:");
		edt(() -> owner.selectIndex(1));
		assertSame(ed.comboBoxes[1], ed.comboRow.getCombo());
		assertEquals(5, ed.comboRow.getSelectedIndex());
		press(ed.revertButton);
		byte[] d = bytes(f);
		assertEquals(1, d[17632 + 66]);
		assertEquals(5, d[17629 + 66]);
	}
	
	@Test
	public void aWornEntryLocksItsTypeAndFlag() throws Exception
	{
		File f = openEquipment();
		BitGroupCheckBox flag = row(ed.equipmentPage, "Flag");
		edt(() -> ed.equipmentEditor.selectIndex(1));
		assertFalse(ed.miscEditorPanelU.getCombo().isEnabled());
		assertFalse(flag.checkBox.isEnabled());
		press(ed.revertButton);
		assertEquals(1, bytes(f)[17630 + 22]);
		assertFalse(ed.gridEditor.getCombo().isEnabled());
		
		edt(() -> ed.equipmentEditor.selectIndex(3));
		assertTrue(ed.miscEditorPanelU.getCombo().isEnabled());
		assertTrue(flag.checkBox.isEnabled());
		assertEquals(0, bytes(f)[17630 + 66]);
	}
}
