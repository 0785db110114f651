/*
 * Covers opening and writing whole save files: a raw PS2 save, a PSU whose save entry follows four
 * 512-byte headers, and the PC, Switch and Vita layouts. It also checks the checksum, the slot in
 * a PSU name, and the questions asked before overwriting a file or dropping edits. getFormat is
 * expected to report 1, 8, 16 and 32 for PS2, PC, Switch and Vita.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

public class SaveFileTest extends EditorTest
{
	/**
	 * The directory, ".", ".." and save entry headers take 512 bytes each before the save data, as
	 * psu() lays them out.
	 */
	private static final int PSU_SAVE = 4 * 512;
	
	private void saveAs(FileFilter filter, File f) throws Exception
	{
		// Posted because the chooser is modal; the filter chosen decides the format written.
		SwingUtilities.invokeLater(ed.saveAsButton::doClick);
		waitFor(ed.saveChooser::isShowing);
		edt(() -> {
			ed.saveChooser.setFileFilter(filter);
			ed.saveChooser.setSelectedFile(f);
			ed.saveChooser.approveSelection();
		});
	}
	
	@Test
	public void opensAPsuWithItsNameAndSlotThenAPs2Save() throws Exception
	{
		open(file("GAME.psu", psu("BESAVE-00000GAME03", save())));
		assertEquals("BESAVE-00000GAME03", ed.nameField.getText());
		assertTrue(ed.slotField.field.isEnabled());
		// The slot field shows the last two characters of the PSU name.
		assertEquals("03", ed.slotField.field.getText());
		assertTrue(Arrays.asList(ed.saveChooser.getChoosableFileFilters()).contains(ed.psuFilter));
		assertTrue(ed.characterButton.isEnabled() && ed.saveButton.isEnabled());
		
		open(file("ps2save", save()));
		assertEquals("ps2save", ed.nameField.getText());
		assertFalse(ed.slotField.field.isEnabled());
		assertFalse(Arrays.asList(ed.saveChooser.getChoosableFileFilters()).contains(ed.psuFilter));
		// A freshly opened save counts as unchanged: its hash matches savedHash.
		assertEquals(ed.saveData.hashCode(), ed.savedHash);
	}
	
	@Test
	public void saveWritesTheEditAndTheChecksum() throws Exception
	{
		File f = file("ps2save", save());
		open(f);
		edt(() -> ed.saveData.writeValue(3640, 1234567, 4));
		press(ed.saveButton);
		byte[] d = bytes(f);
		assertEquals(SaveData.SIZE, d.length);
		// 1234567 is 0x0012D687, written low byte first.
		assertArrayEquals(new byte[]{(byte)0x87, (byte)0xD6, 0x12, 0}, Arrays.copyOfRange(d, 3640, 3644));
		int crc = SaveData.checksum(d);
		// The checksum is stored little-endian twice, at 0x1A and at 0x64F4.
		assertEquals(crc, (d[0x1A] & 0xFF) | (d[0x1B] & 0xFF) << 8);
		assertEquals(crc, (d[0x64F4] & 0xFF) | (d[0x64F5] & 0xFF) << 8);
		assertEquals(ed.saveData.hashCode(), ed.savedHash);
	}
	
	@Test
	public void checksumSkipsItsOwnBytesAndTableEntry255() throws Exception
	{
		byte[] s = save();
		// Bytes 0x40 to 0x13F hold 0 to 255, and the checksum's own bytes hold non-zero values
		// that the expected result leaves out.
		for(int i = 0; i < 256; i++) s[0x40 + i] = (byte)i;
		s[0x64F4] = 0x12;
		s[0x64F5] = 0x34;
		// Worked out apart from this program, with table entry 255 reached 87 times.
		assertEquals(0x0D4A, SaveData.checksum(s));
	}
	
	@Test
	public void saveAsWritesEachFormatAndAsksFirst() throws Exception
	{
		byte[] s = save();
		open(file("GAME.psu", psu("BESAVE-00000GAME03", s)));
		File copy = new File(tmp.getRoot(), "copy");
		saveAs(ed.psuFilter, copy);
		edt(() -> {});
		// Save As adds the .psu extension to the chosen name.
		byte[] d = bytes(new File(tmp.getRoot(), "copy.psu"));
		assertEquals(0xFC00, d.length);
		// view.ico is the last entry: its 512-byte header starts 33792 + 512 bytes before the end
		// of the 0xFC00 image, with the name at +0x40.
		assertEquals("view.ico", new String(d, 0xFC00 - 33792 - 512 + 0x40, 8));
		s = Arrays.copyOfRange(d, PSU_SAVE, PSU_SAVE + SaveData.SIZE);
		
		File ps2 = new File(tmp.getRoot(), "ps2");
		saveAs(ed.ps2Filter, ps2);
		// Leaving PSU asks first; Yes writes the bare save, equal to the PSU's save entry, and
		// switches to format 1.
		assertTrue(answer("Yes").contains("Metadata will be lost"));
		edt(() -> {});
		assertArrayEquals(s, bytes(ps2));
		assertEquals(1, ed.saveData.getFormat());
		
		saveAs(ed.pcFilter, new File(tmp.getRoot(), "pc"));
		saveAs(ed.switchFilter, new File(tmp.getRoot(), "switch"));
		saveAs(ed.binFilter, new File(tmp.getRoot(), "vita"));
		edt(() -> {});
		d = bytes(new File(tmp.getRoot(), "pc"));
		assertEquals(0x6900, d.length);
		assertArrayEquals(s, Arrays.copyOf(d, SaveData.SIZE));
		d = bytes(new File(tmp.getRoot(), "switch"));
		assertEquals(0x6900, d.length);
		// A Switch file starts with these eight bytes, with the save right after them. PC and
		// Switch files are 0x6900 bytes, and the Vita file is 0x68F8 bytes with .bin added.
		assertArrayEquals(new byte[]{8, 0, 0, 0, 1, 0, 1, 2}, Arrays.copyOf(d, 8));
		assertArrayEquals(s, Arrays.copyOfRange(d, 8, 8 + SaveData.SIZE));
		d = bytes(new File(tmp.getRoot(), "vita.bin"));
		assertEquals(0x68F8, d.length);
		assertArrayEquals(s, Arrays.copyOf(d, SaveData.SIZE));
		
		edt(() -> ed.saveData.writeByte(3640, (byte)9));
		saveAs(ed.ps2Filter, ps2);
		// An existing target is confirmed first; No leaves the file as it was despite the edit at
		// 3640.
		assertTrue(answer("No").contains("already exists"));
		edt(() -> {});
		assertArrayEquals(s, bytes(ps2));
	}
	
	@Test
	public void aPsuSavedWithSlot7EndsIn07() throws Exception
	{
		File f = file("GAME.psu", psu("BESAVE-00000GAME03", save()));
		open(f);
		edt(() -> {
			ed.slotField.field.setText("7");
			// postActionEvent commits the slot as pressing Enter would.
			ed.slotField.field.postActionEvent();
		});
		press(ed.saveButton);
		byte[] d = bytes(f);
		// Both the directory header and the save entry header take the new name, at 0x40 and 3 *
		// 512 + 0x40.
		assertEquals("BESAVE-00000GAME07", new String(d, 0x40, 18));
		assertEquals("BESAVE-00000GAME07", new String(d, 3 * 512 + 0x40, 18));
		assertEquals("BESAVE-00000GAME07", ed.nameField.getText());
		assertFalse(ed.slotField.isModified());
	}
	
	@Test
	public void formatsFollowSizeNameAndSwitchPrefix() throws Exception
	{
		byte[] s = save();
		byte[] pc = Arrays.copyOf(s, 0x6900);
		assertTrue(call(() -> ed.saveData.load(file("pc", pc))));
		assertEquals(8, ed.saveData.getFormat());
		byte[] sw = new byte[0x6900];
		System.arraycopy(new byte[]{8, 0, 0, 0, 1, 0, 1, 2}, 0, sw, 0, 8);
		sw[8 + 3640] = 5;
		assertTrue(call(() -> ed.saveData.load(file("sw", sw))));
		assertEquals(16, ed.saveData.getFormat());
		// Switch loading skips the eight-byte prefix, so the byte at 8 + 3640 reads back as offset
		// 3640.
		assertEquals(5, ed.saveData.readByte(3640));
		// The .BIN extension is matched regardless of case.
		assertTrue(call(() -> ed.saveData.load(file("v.BIN", Arrays.copyOf(s, 0x68F8)))));
		assertEquals(32, ed.saveData.getFormat());
		
		// A Vita size without .bin, or a short file, is refused and the open save stays.
		open(file("ps2save", s));
		File notBin = file("v.dat", Arrays.copyOf(s, 0x68F8));
		SwingUtilities.invokeLater(ed.loadButton::doClick);
		choose(ed.openChooser, notBin);
		// The Vita size is refused without .bin, and a 100-byte file is refused too; the open
		// ps2save stays loaded in format 1.
		assertTrue(answer("OK").contains("not a supported save"));
		SwingUtilities.invokeLater(ed.loadButton::doClick);
		choose(ed.openChooser, file("bad", new byte[100]));
		answer("OK");
		edt(() -> {});
		assertEquals("ps2save", ed.nameField.getText());
		assertEquals(1, ed.saveData.getFormat());
	}
	
	@Test
	public void loadAsksFirstWhenTheSaveChanged() throws Exception
	{
		File f = file("ps2save", save());
		open(f);
		edt(() -> ed.saveData.writeByte(3640, (byte)9));
		SwingUtilities.invokeLater(ed.loadButton::doClick);
		answer("Cancel");
		edt(() -> {});
		// Cancel on the unsaved-changes question stops the load before the chooser and writes
		// nothing.
		assertFalse(ed.openChooser.isShowing());
		assertEquals(0, bytes(f)[3640]);
		
		SwingUtilities.invokeLater(ed.loadButton::doClick);
		answer("Yes");
		waitFor(ed.openChooser::isShowing);
		// Yes saves the edit first, then shows the chooser.
		assertEquals(9, bytes(f)[3640]);
		edt(ed.openChooser::cancelSelection);
	}
}
