import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the editor as Launcher does, with a home folder of its own, and drives it as a user
 * would: the toolbar, the pages' rows, the choosers and the answers to its dialogs.
 */
public abstract class EditorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected FFXED ed;
	
	@Before
	public void start() throws Exception
	{
		// Gives each test its own home folder. Settings written by one test (see FavoritesTest)
		// then never reach another.
		System.setProperty("user.home", tmp.getRoot().getPath());
		// The editor is built on the event thread, as every Swing component here must be.
		ed = call(FFXED::new);
	}
	
	@After
	public void stop() throws Exception
	{
		edt(() -> {
			// Disposes every window, so find() never sees a dialog left over from an earlier test.
			for(Window w : Window.getWindows()) w.dispose();
		});
	}
	
	/**
	 * Runs r on the event thread and waits for it. invokeAndWait throws if called from the event
	 * thread itself.
	 */
	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}
	
	/**
	 * Same as edt, but returns c's result. A checked exception from c is rethrown wrapped, because
	 * a Runnable cannot throw one.
	 */
	static <T> T call(Callable<T> c) throws Exception
	{
		AtomicReference<T> out = new AtomicReference<T>();
		edt(() -> {
			try {
				out.set(c.call());
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		});
		return out.get();
	}
	
	/** A PS2 save in which every row finds its value: the party's names, no equipment worn. */
	static byte[] save()
	{
		byte[] s = new byte[SaveData.SIZE];
		byte[] yuna = {0x68, (byte)0x84, 0x7D, 0x70};
		System.arraycopy(yuna, 0, s, 25484 + 20, yuna.length);
		// Byte 17634 + 22 * i is equipment entry i's wearer. -1 (0xFF) means nobody, for all 200
		// entries.
		for(int i = 0; i < 200; i++) s[17634 + 22 * i] = -1;
		return s;
	}
	
	/** A PSU of 0xFC00 bytes: the directory, ".", "..", the save under the same name, two files. */
	static byte[] psu(String name, byte[] save)
	{
		byte[] d = new byte[0xFC00];
		String[] names = {name, ".", "..", name, "icon.sys", "view.ico"};
		int[] sizes = {5, 0, 0, SaveData.SIZE, 964, 33792};
		for(int i = 0, at = 0; i < names.length; i++) {
			// Only the low two bytes of each size are written. All sizes here fit, the largest
			// being 33792.
			d[at + 4] = (byte)sizes[i];
			d[at + 5] = (byte)(sizes[i] >> 8);
			// Copies name.length() bytes, so the names must be single-byte characters.
			System.arraycopy(names[i].getBytes(), 0, d, at + 0x40, names[i].length());
			if(i == 3) System.arraycopy(save, 0, d, at + 512, save.length);
			// ".", ".." and the directory take one 512-byte header each. A file takes its header
			// plus its data rounded up to 1024 bytes, e.g. icon.sys 964 becomes 1024. The save's
			// data therefore starts at 4 * 512.
			at += 512 + ((i < 3) ? 0 : (sizes[i] + 1023) / 1024 * 1024);
		}
		return d;
	}
	
	File file(String name, byte[] d) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), d);
		return f;
	}
	
	static byte[] bytes(File f) throws Exception
	{
		return Files.readAllBytes(f.toPath());
	}
	
	/** Presses Load and picks f in the chooser. */
	void open(File f) throws Exception
	{
		// Load shows a modal chooser, which would block invokeAndWait. So the click is queued, and
		// choose() answers the chooser from this thread.
		SwingUtilities.invokeLater(ed.loadButton::doClick);
		choose(ed.openChooser, f);
		// The empty task waits until the work queued after the chooser closed has run.
		edt(() -> {});
	}
	
	/** Presses a toolbar button, as for a page, and returns when its work is done. */
	static void press(AbstractButton b) throws Exception
	{
		edt(b::doClick);
	}
	
	/** Closes a page as its window's close box does. */
	static void close(JDialog page) throws Exception
	{
		edt(() -> page.dispatchEvent(new WindowEvent(page, WindowEvent.WINDOW_CLOSING)));
	}
	
	static void choose(JFileChooser c, File f) throws Exception
	{
		waitFor(c::isShowing);
		edt(() -> {
			c.setSelectedFile(f);
			c.approveSelection();
		});
	}
	
	/** Waits for a dialog with a button of that text, presses it and returns the dialog's message. */
	static String answer(String text) throws Exception
	{
		waitFor(() -> find(text) != null);
		AbstractButton b = (AbstractButton)find(text);
		// The pane is looked up before the click, while the button is still inside it. It is null
		// when the button is not in a JOptionPane.
		JOptionPane pane = (JOptionPane)SwingUtilities.getAncestorOfClass(JOptionPane.class, b);
		edt(b::doClick);
		return (pane == null) ? null : pane.getMessage().toString();
	}
	
	private static Component find(String text)
	{
		for(Window w : Window.getWindows()) {
			// Only dialogs on screen are searched. A closed dialog whose buttons still exist is
			// not matched.
			if(w instanceof JDialog && w.isShowing()) {
				Component c = find(w, text);
				if(c != null) return c;
			}
		}
		return null;
	}
	
	private static Component find(Container parent, String text)
	{
		for(Component c : parent.getComponents()) {
			if(c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) return c;
			if(c instanceof Container && (c = find((Container)c, text)) != null) return c;
		}
		return null;
	}
	
	/** The row of a page with that label, check box or button text. */
	@SuppressWarnings("unchecked")
	static <T> T row(JDialog page, String name)
	{
		// Returns null when no row matches. A wrong T fails with ClassCastException at the
		// caller's assignment.
		return (T)row(page.getContentPane(), name);
	}
	
	private static OptionPanel row(Container parent, String name)
	{
		for(Component c : parent.getComponents()) {
			if(c instanceof OptionPanel) {
				OptionPanel p = (OptionPanel)c;
				Component first = p.getComponent(0);
				// A row matches by its name or, for check boxes and buttons, by the text of its
				// first component.
				if(name.equals(p.getName()) || (first instanceof AbstractButton && name.equals(((AbstractButton)first).getText()))) return p;
			}
			if(c instanceof Container) {
				OptionPanel p = row((Container)c, name);
				if(p != null) return p;
			}
		}
		return null;
	}
	
	static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls every 20 ms, 500 times, so about 10 seconds pass before the test fails.
		for(int i = 0; i < 500; i++) {
			if(condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
