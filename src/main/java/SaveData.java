import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The save in memory, in its PS2 layout, and the format of the file it came from. Format codes:
 * 1 PS2 save, 2 PSU, 4 PS2 memory card (through mymc.exe), 8 PC, 16 Switch, 32 PS Vita. Values
 * are little-endian and readByte is signed.
 */
final class SaveData
{
	/**
	 * 0x64F8 is 25848 bytes. The checksum sits at 0x1A and at 0x64F4, four bytes before the end.
	 */
	static final int SIZE = 0x64F8;
	/**
	 * A Switch file is these 8 bytes followed by the save.
	 */
	private static final byte[] SWITCH_HEADER = {8, 0, 0, 0, 1, 0, 1, 2};
	/**
	 * This is the size of a PSU entry header.
	 */
	private static final int ENTRY = 512;
	
	private byte[] save;
	// A PSU source: the whole file, and where the save's data lies in it.
	private byte[] psu;
	private int saveAt;
	private int format;
	private String saveName;
	// A memory card source: the PSU that mymc.exe exported for it.
	private File cardPsu;
	
	private FFXED owner;
	
	public SaveData(FFXED o)
	{
		owner = o;
		save = new byte[SIZE];
		format = 0;
		saveName = "";
	}
	
	/**
	 * Loads a save by the filters' size and name rules. An unknown or unreadable file shows an
	 * error and changes nothing.
	 */
	public final boolean load(File f)
	{
		byte[] d;
		try {
			d = Files.readAllBytes(f.toPath());
		} catch(IOException e) {
			return fail("ERROR: Could not read " + f.getName());
		}
		// The first filter that accepts decides the format. A Switch file passes the PC filter and
		// is told apart by its header.
		if(new Ps2SaveFilter().accept(f)) {
			save = d;
			setSource(f, 1, f.getName());
		} else if(new PsuSaveFilter().accept(f)) {
			return readPsu(d, 2);
		} else if(new Ps2CardFilter().accept(f)) {
			RecentFileEntry[] saves = listCard(f);
			if(saves == null) return false;
			if(saves.length == 0) return fail("ERROR: No saves found on " + f.getName());
			// The pick is null when the dialog is cancelled, and then nothing loads.
			Object pick = JOptionPane.showInputDialog(owner.frame, "Choose a save:", "PS2 Memory Card", JOptionPane.QUESTION_MESSAGE, null, saves, saves[0]);
			return (pick != null) && loadCard((RecentFileEntry)pick);
		} else if(new PcSaveFilter().accept(f)) {
			int code = Arrays.equals(Arrays.copyOf(d, 8), SWITCH_HEADER) ? 16 : 8;
			// copyOfRange pads with zeros up to SIZE. A Switch save starts after its 8 header
			// bytes.
			save = Arrays.copyOfRange(d, (code == 16) ? 8 : 0, ((code == 16) ? 8 : 0) + SIZE);
			setSource(f, code, f.getName());
		} else if(new PsVitaSaveFilter().accept(f)) {
			// The data is cut or zero-padded to SIZE.
			save = Arrays.copyOf(d, SIZE);
			setSource(f, 32, f.getName());
		} else return fail("ERROR: " + f.getName() + " is not a supported save");
		return true;
	}
	
	/**
	 * A PSU is a row of 512-byte entry headers: the save's directory, ".", "..", then each file,
	 * whose data follows padded to a multiple of 1024. The game save is the file of SIZE bytes.
	 */
	private static List<Integer> psuEntries(byte[] d)
	{
		List<Integer> entries = new ArrayList<Integer>();
		// Entry 0 is the directory, and "." and ".." follow, so files start at 1536.
		entries.add(0);
		// at is a long, and the loop stops once a whole header no longer fits. A file of SIZE
		// bytes takes (25848 + 1023) / 1024 * 1024 = 26624 bytes, so the next header is 27136
		// bytes further on.
		for(long at = 3 * ENTRY; at + ENTRY <= d.length; at += ENTRY + (readInt(d, (int)at + 4) + 1023) / 1024 * 1024) entries.add((int)at);
		return entries;
	}
	
	private static long readInt(byte[] d, int at)
	{
		// Reads an unsigned 32-bit value, low byte first, as a long so that large values stay
		// positive.
		return (d[at] & 0xFFL) | (d[at + 1] & 0xFFL) << 8 | (d[at + 2] & 0xFFL) << 16 | (d[at + 3] & 0xFFL) << 24;
	}
	
	private static String entryName(byte[] d, int entry)
	{
		// The name starts at 0x40 of the header and ends at a 0 byte or at the header's end.
		int end = entry + 0x40;
		while(end < entry + ENTRY && d[end] != 0) end++;
		return new String(d, entry + 0x40, end - entry - 0x40, StandardCharsets.US_ASCII);
	}
	
	private boolean readPsu(byte[] d, int code)
	{
		for(int entry : psuEntries(d)) {
			// Skips the directory and takes the first file of exactly SIZE bytes that fits wholly
			// in d.
			if(entry > 0 && readInt(d, entry + 4) == SIZE && entry + ENTRY + SIZE <= d.length) {
				psu = d;
				saveAt = entry + ENTRY;
				save = Arrays.copyOfRange(d, saveAt, saveAt + SIZE);
				format = code;
				// The directory's name is the save name, whose last two characters are the slot.
				saveName = entryName(d, 0);
				return true;
			}
		}
		return fail("ERROR: No save found in the PSU");
	}
	
	/**
	 * Writes the save in the format of code, with its checksum. A PSU keeps its other entries, and
	 * a memory card takes the PSU back in place of the old save.
	 */
	public final boolean exportTo(File f, int code)
	{
		int crc = checksum(save);
		// The checksum is stored low byte first in both places, so 0x1234 puts 0x34 at 0x1A and at
		// 0x64F4. Neither copy feeds the checksum: 0x1A lies before 0x40, and 0x64F4-0x64F5 count
		// as 0.
		save[0x1A] = save[0x64F4] = (byte)crc;
		save[0x1B] = save[0x64F5] = (byte)(crc >> 8);
		byte[] out;
		if(code == 2 || code == 4) {
			// This needs psu from a PSU or memory card load; the other entries stay untouched.
			System.arraycopy(save, 0, psu, saveAt, SIZE);
			out = psu;
		} else {
			// Any room past the save stays zero: 0x408 bytes in a PC file, and 0x400 in a Vita
			// file or in a Switch file after its header.
			out = new byte[(code == 1) ? SIZE : (code == 32) ? 0x68F8 : 0x6900];
			if(code == 16) System.arraycopy(SWITCH_HEADER, 0, out, 0, SWITCH_HEADER.length);
			System.arraycopy(save, 0, out, (code == 16) ? SWITCH_HEADER.length : 0, SIZE);
		}
		try {
			// For a card, the PSU goes to the temporary export file, not to the card.
			Files.write(((code == 4) ? cardPsu : f).toPath(), out);
		} catch(IOException e) {
			return fail("ERROR: Could not write " + f.getName());
		}
		// The old save is deleted under its name, then the PSU is imported. The import is skipped
		// when the delete fails.
		if(code == 4) return (mymc(f, "delete", saveName) != null) && (mymc(f, "import", cardPsu.getPath()) != null);
		return true;
	}
	
	/**
	 * CRC-16 with polynomial 0x1021 over bytes 0x40 to the end, table entry 255 set to 0, start
	 * 0xFFFF, the checksum's own two bytes at 0x64F4 taken as 0, the result inverted.
	 */
	static int checksum(byte[] s)
	{
		int[] table = new int[256];
		for(int i = 0; i < 256; i++) {
			int c = i << 8;
			for(int k = 0; k < 8; k++) c = ((c & 0x8000) != 0) ? (c << 1) ^ 0x1021 : c << 1;
			table[i] = c & 0xFFFF;
		}
		table[255] = 0;
		int crc = 0xFFFF;
		for(int i = 0x40; i < SIZE; i++) {
			int b = (i == 0x64F4 || i == 0x64F5) ? 0 : s[i] & 0xFF;
			// Table update, most significant bit first: the top byte of crc combined with the data
			// byte picks the entry.
			crc = ((crc << 8) ^ table[((crc >> 8) ^ b) & 0xFF]) & 0xFFFF;
		}
		return crc ^ 0xFFFF;
	}
	
	/**
	 * Lists the saves on a memory card, sorted by name, or null after an error.
	 */
	final RecentFileEntry[] listCard(File card)
	{
		String out = mymc(card, "ls");
		if(out == null) return null;
		List<RecentFileEntry> saves = new ArrayList<RecentFileEntry>();
		for(String line : out.split("\n")) {
			String[] fields = line.trim().split("\\s+");
			// A blank line splits into one empty field and is skipped.
			if(fields[0].length() == 0) continue;
			RecentFileEntry e = new RecentFileEntry(this);
			// The save's name is the last field of the line.
			e.name = fields[fields.length - 1];
			e.path = card.getPath();
			saves.add(e);
		}
		// Saves are sorted by RecentFileEntry's natural order.
		Collections.sort(saves);
		return saves.toArray(new RecentFileEntry[0]);
	}
	
	/**
	 * Exports the save that e names from its card and loads it as a PSU.
	 */
	final boolean loadCard(RecentFileEntry e)
	{
		File dir;
		byte[] d;
		try {
			// A new temporary directory is made for each load; mymc.exe export writes the name
			// with .psu added into it.
			dir = Files.createTempDirectory("ffxed").toFile();
			if(mymc(new File(e.path), "export", "-d", dir.getPath(), e.name) == null) return false;
			d = Files.readAllBytes(new File(dir, e.name + ".psu").toPath());
		} catch(IOException x) {
			return fail("ERROR: Could not export " + e.name);
		}
		if(readPsu(d, 4) == false) return false;
		// cardPsu is set only once the PSU has been read, so a failed load keeps the previous one.
		cardPsu = new File(dir, e.name + ".psu");
		return true;
	}
	
	/**
	 * Runs mymc.exe on a card and returns what it printed, or null after an error. Its path is
	 * asked for once and kept in the settings.
	 */
	private String mymc(File card, String... args)
	{
		// The path is asked for when it is unset or the file is no longer there. Cancelling
		// returns null.
		if(owner.mymcFile == null || owner.mymcFile.exists() == false) {
			if(owner.mymcChooser.showOpenDialog(owner.frame) != JFileChooser.APPROVE_OPTION) return null;
			// The path is kept in the owner, and writeSettings stores it on quitting.
			owner.mymcFile = owner.mymcChooser.getSelectedFile();
		}
		List<String> command = new ArrayList<String>();
		command.add(owner.mymcFile.getPath());
		command.add(card.getPath());
		command.addAll(Arrays.asList(args));
		try {
			// Errors merge into the output, so a failure's message can be shown.
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			byte[] buf = new byte[4096];
			// The output is read to its end before waitFor, so the process cannot block on a full
			// pipe.
			for(int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			String text = out.toString("UTF-8");
			// Only exit code 0 counts as success.
			if(p.waitFor() == 0) return text;
			fail("ERROR: mymc.exe " + args[0] + " failed\n" + text);
		} catch(IOException | InterruptedException e) {
			fail("ERROR: Could not run " + owner.mymcFile.getPath());
		}
		return null;
	}
	
	private boolean fail(String message)
	{
		// Always returns false, so callers can return its result directly.
		JOptionPane.showMessageDialog(owner.frame, message, "ERROR", JOptionPane.ERROR_MESSAGE);
		return false;
	}
	
	public final void setSource(File f, int code, String name)
	{
		format = code;
		saveName = name;
	}
	
	public final int getFormat()
	{
		return format;
	}
	
	public final String getSaveName()
	{
		return saveName;
	}
	
	/**
	 * The slot number is the last two characters of the save's directory name.
	 */
	public final String getSlotNumber()
	{
		// The name needs at least two characters, or substring throws.
		return saveName.substring(saveName.length() - 2);
	}
	
	/**
	 * Puts slot into the directory name and into each file entry of the same name, in memory and
	 * in f.
	 */
	public final void writeSlotNumber(File f, String slot)
	{
		String old = saveName;
		// The old name finds the entries before it is replaced; the directory entry and each file
		// of that name get the new one.
		saveName = old.substring(0, old.length() - 2) + slot;
		byte[] name = saveName.getBytes(StandardCharsets.US_ASCII);
		for(int entry : psuEntries(psu)) {
			if(entryName(psu, entry).equals(old)) System.arraycopy(name, 0, psu, entry + 0x40, name.length);
		}
		try {
			// On a failed write, the new name stays in memory.
			Files.write(f.toPath(), psu);
		} catch(IOException e) {
			fail("ERROR: Could not write " + f.getName());
		}
	}
	
	@Override
	public final int hashCode()
	{
		// Covers the save bytes only, so format and name do not count.
		return Arrays.hashCode(save);
	}
	
	public final byte readByte(int at)
	{
		// Signed: 0xFF reads as -1.
		return save[at];
	}
	
	public final int readUnsignedByte(int at)
	{
		return save[at] & 0xFF;
	}
	
	public final void writeByte(int at, byte b)
	{
		save[at] = b;
	}
	
	public final byte[] readBytes(int at, int length)
	{
		return Arrays.copyOfRange(save, at, at + length);
	}
	
	public final void writeBytes(int at, byte[] b)
	{
		System.arraycopy(b, 0, save, at, b.length);
	}
	
	public final boolean testBit(int at, int bit)
	{
		return (save[at] & (1 << bit)) != 0;
	}
	
	public final void writeBit(int at, int bit, boolean on)
	{
		save[at] = (byte)(on ? save[at] | (1 << bit) : save[at] & ~(1 << bit));
	}
	
	public final int readValue(int at, int length)
	{
		int v = 0;
		// Low byte first: 10 27 00 00 reads as 0x2710 = 10000. With length 4, a set top bit gives
		// a negative int.
		for(int i = length - 1; i >= 0; i--) v = (v << 8) | (save[at + i] & 0xFF);
		return v;
	}
	
	public final void writeValue(int at, int v, int length)
	{
		// Low byte first; bits beyond length bytes are dropped.
		for(int i = 0; i < length; i++) save[at + i] = (byte)(v >> (8 * i));
	}
	
	/**
	 * The game's text: 0x30-0x39 '0'-'9', 0x3A-0x49 ' '-'/', 0x4A-0x4F ':'-'?', 0x50-0x8D 'A'-'~',
	 * 0 ends. Other bytes read as '?'.
	 */
	public final String readString(int at)
	{
		StringBuilder sb = new StringBuilder();
		// Stops at a 0 byte or at the end of the save.
		for(int i = at; i < SIZE && save[i] != 0; i++) {
			int b = save[i] & 0xFF;
			if(b >= 0x30 && b <= 0x39) sb.append((char)('0' + b - 0x30));
			else if(b >= 0x3A && b <= 0x49) sb.append((char)(' ' + b - 0x3A));
			else if(b >= 0x4A && b <= 0x4F) sb.append((char)(':' + b - 0x4A));
			else if(b >= 0x50 && b <= 0x8D) sb.append((char)('A' + b - 0x50));
			else sb.append('?');
		}
		return sb.toString();
	}
	
	/**
	 * Writes s in the game's text, without an end byte. Characters outside it are written as '?'.
	 */
	public final void writeString(int at, String s)
	{
		// No end byte is written, so the caller must end or pad the text.
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each range maps in order. Anything else becomes 0x4F, the game's '?', since ':' + 5
			// is '?'.
			if(c >= '0' && c <= '9') save[at + i] = (byte)(0x30 + c - '0');
			else if(c >= ' ' && c <= '/') save[at + i] = (byte)(0x3A + c - ' ');
			else if(c >= ':' && c <= '?') save[at + i] = (byte)(0x4A + c - ':');
			else if(c >= 'A' && c <= '~') save[at + i] = (byte)(0x50 + c - 'A');
			else save[at + i] = 0x4F;
		}
	}
}
