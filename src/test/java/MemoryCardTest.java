/*
 * Round-trips a save through a PS2 memory card image using the mymc executable. The card is
 * formatted, a PSU is imported, and the editor opens the card and saves back to it. The PSU
 * exported afterwards is then checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class MemoryCardTest extends EditorTest
{
	private static final File MYMC = new File("stubs/mymc.exe").getAbsoluteFile();
	
	private static void mymc(String... args) throws Exception
	{
		String[] command = new String[args.length + 1];
		command[0] = MYMC.getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		// Runs mymc with the given arguments on this process's console and fails unless it exits
		// with 0.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}
	
	@Test
	public void aSaveOnACardOpensAndGoesBackOntoIt() throws Exception
	{
		File card = new File(tmp.getRoot(), "card.ps2");
		mymc(card.getPath(), "format");
		mymc(card.getPath(), "import", file("GAME.psu", psu("BESAVE-00000GAME03", save())).getPath());
		ed.mymcFile = MYMC;
		open(card);
		answer("OK");
		edt(() -> {});
		assertEquals("BESAVE-00000GAME03", ed.nameField.getText());
		// A save taken off a card is handled as format 4 and can be saved as PSU.
		assertEquals(4, ed.saveData.getFormat());
		assertTrue(Arrays.asList(ed.saveChooser.getChoosableFileFilters()).contains(ed.psuFilter));
		
		edt(() -> ed.saveData.writeByte(3640, (byte)77));
		press(ed.saveButton);
		File out = tmp.newFolder("out");
		mymc(card.getPath(), "export", "-d", out.getPath(), "BESAVE-00000GAME03");
		byte[] d = bytes(new File(out, "BESAVE-00000GAME03.psu"));
		assertEquals(0xFC00, d.length);
		// The save data starts after four 512-byte headers, so the edited byte sits at 2048 +
		// 3640.
		assertEquals(77, d[4 * 512 + 3640]);
		
		File empty = new File(tmp.getRoot(), "empty.ps2");
		mymc(empty.getPath(), "format");
		open(empty);
		// A card with no saves gives an error, and the save already open stays.
		assertTrue(answer("OK").startsWith("ERROR: No saves found"));
		assertEquals("BESAVE-00000GAME03", ed.nameField.getText());
	}
}
