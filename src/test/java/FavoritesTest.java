/*
 * Checks the favourite folders. Each folder added through the directory chooser gets a submenu in
 * the popup, kept in step with favoriteFiles, and that submenu's items load from the folder,
 * reorder it or remove it. The list is written by writeSettings and read back by a new editor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FavoritesTest extends EditorTest
{
	private File add(String name) throws Exception
	{
		File dir = tmp.newFolder(name);
		// Posted with invokeLater because the chooser is modal and would block invokeAndWait;
		// choose waits for it to show.
		SwingUtilities.invokeLater(ed.addFavoriteItem::doClick);
		choose(ed.directoryChooser, dir);
		// An empty task flushes the event queue so the add has finished.
		edt(() -> {});
		return dir;
	}
	
	/** Presses an item of favourite n's submenu, as the popup does. */
	private void pick(int n, String item) throws Exception
	{
		JMenu menu = ed.favoriteMenus.get(n);
		for(int i = 0; i < menu.getItemCount(); i++) {
			if(menu.getItem(i).getText().equals(item)) {
				int k = i;
				// Posted rather than run, as an item may open a modal chooser or dialog; an item
				// text that matches nothing presses nothing.
				SwingUtilities.invokeLater(() -> menu.getItem(k).doClick());
			}
		}
		edt(() -> {});
	}
	
	private List<String> popup()
	{
		List<String> names = new ArrayList<String>();
		// Component 0 of the popup is not a favourite, so favourite i - 1 sits at component i and
		// is labelled with its folder name and a trailing backslash.
		for(int i = 1; i < ed.favoritesPopupMenu.getComponentCount(); i++) {
			assertTrue(ed.favoriteMenus.get(i - 1) == ed.favoritesPopupMenu.getComponent(i));
			assertEquals(ed.favoriteFiles.get(i - 1).getName() + "\\", ed.favoriteMenus.get(i - 1).getText());
			names.add(ed.favoriteFiles.get(i - 1).getName());
		}
		return names;
	}
	
	@Test
	public void favouritesOpenTheChooserThereAndComeBackAfterAStart() throws Exception
	{
		File a = add("a");
		File b = add("b");
		assertEquals(Arrays.asList("a", "b"), popup());
		
		pick(1, "Load From Here");
		waitFor(ed.openChooser::isShowing);
		assertEquals(b, ed.openChooser.getCurrentDirectory());
		edt(ed.openChooser::cancelSelection);
		
		b.delete();
		pick(1, "Load From Here");
		// Once b is deleted, its Load From Here reports an error instead of opening the chooser.
		assertTrue(answer("OK").startsWith("ERROR: Cannot find"));
		
		edt(ed::writeSettings);
		FFXED again = call(FFXED::new);
		// The deleted folder is still listed after a restart, and the popup holds its first
		// component plus the two menus.
		assertEquals(Arrays.asList(a, b), again.favoriteFiles);
		assertEquals(3, again.favoritesPopupMenu.getComponentCount());
	}
	
	@Test
	public void movesKeepThePopupAndTheListInStep() throws Exception
	{
		add("a");
		add("b");
		add("c");
		// Trace: from a,b,c, Move Up on c gives a,c,b; Move to Top on b gives b,a,c; Move Down on
		// b gives a,b,c; Move to Bottom on a gives b,c,a; Remove on c gives b,a.
		pick(2, "Move Up");
		assertEquals(Arrays.asList("a", "c", "b"), popup());
		pick(2, "Move to Top");
		assertEquals(Arrays.asList("b", "a", "c"), popup());
		pick(0, "Move Down");
		assertEquals(Arrays.asList("a", "b", "c"), popup());
		pick(0, "Move to Bottom");
		assertEquals(Arrays.asList("b", "c", "a"), popup());
		pick(1, "Remove");
		assertEquals(Arrays.asList("b", "a"), popup());
	}
}
