/*
 * Central handler for the main window. actionPerformed dispatches on the event source to open,
 * save, save-as, about, the editor pages and the favorites popup, and the mouse methods open that
 * popup over the load button. Unsaved work is detected by comparing owner.savedHash with the save
 * data's current hash, which successful saves refresh. Favorite directories live in two parallel
 * lists, favoriteFiles and favoriteMenus, that mirror the popup entries shifted by one slot, so
 * each reorder must update all three in step.
 */
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

final class MainListener implements ActionListener, MouseListener
{
	/**
	 * Holds the component under the last press. A popup opens only if the trigger event comes from
	 * that same component, and leaving the component clears it.
	 */
	private Component pressedComponent;
	private FFXED owner;
	
	MainListener(FFXED f)
	{
		owner = f;
		pressedComponent = null;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		int n;
		if(e.getSource() == owner.loadButton) {
			// savedHash holds saveData.hashCode() from the last commit or save, and
			// zero skips the prompt. A different hash or a modified slot counts as unsaved work.
			if(owner.savedHash != 0) if((owner.savedHash != owner.saveData.hashCode()) || owner.slotField.isModified()) {
				// Cancel or closing the dialog aborts the load. No opens a file and drops the
				// edits. Yes continues only if the commit succeeds.
				n = JOptionPane.showConfirmDialog(owner.frame, "Changes were made. Do you want to save?", "FFXED", JOptionPane.YES_NO_CANCEL_OPTION);
				if(n == JOptionPane.CANCEL_OPTION || n == JOptionPane.CLOSED_OPTION) return;
				else if(n == JOptionPane.YES_OPTION) {
					if(owner.commitChanges() == false) return;
					owner.savedHash = owner.saveData.hashCode();
				}
			}
			owner.openFile();
			return;
		} else if(e.getSource() == owner.characterButton) {
			// Each page is reloaded from the save data before it is shown, so it reflects edits
			// made on other pages.
			owner.characterPage.load();
			owner.characterPage.setVisible(true);
			return;
		} else if(e.getSource() == owner.equipmentButton) {
			owner.equipmentPage.load();
			owner.equipmentPage.setVisible(true);
			return;
		} else if(e.getSource() == owner.itemsButton) {
			owner.itemPage.load();
			owner.itemPage.setVisible(true);
			return;
		} else if(e.getSource() == owner.blitzballButton) {
			owner.blitzballPage.load();
			owner.blitzballPage.setVisible(true);
			return;
		} else if(e.getSource() == owner.sphereGridButton) {
			owner.sphereGridPage.load();
			owner.sphereGridPage.setVisible(true);
			return;
		} else if(e.getSource() == owner.sphereLevelsButton) {
			owner.sphereLevelsPage.load();
			owner.sphereLevelsPage.setVisible(true);
			return;
		} else if(e.getSource() == owner.miscButton) {
			owner.miscPage.load();
			owner.miscPage.setVisible(true);
			return;
		} else if(e.getSource() == owner.flagsButton) {
			owner.flagsPage.load();
			owner.flagsPage.setVisible(true);
			return;
		} else if(e.getSource() == owner.saveButton) {
			// savedHash is refreshed only on a successful commit, so a failed save still counts as
			// unsaved.
			if(owner.commitChanges()) {
				owner.savedHash = owner.saveData.hashCode();
			}
			return;
		} else if(e.getSource() == owner.saveAsButton) {
			n = owner.saveChooser.showSaveDialog(owner.frame);
			if(n == JFileChooser.APPROVE_OPTION) {
				File file = owner.saveChooser.getSelectedFile();
				// With the bin or psu filter chosen, the matching extension is appended when
				// missing, so save1 becomes save1.bin. Other filters keep the name as typed.
				if(owner.saveChooser.getFileFilter() == owner.binFilter) {
					if(file.getName().toLowerCase().endsWith(".bin") == false) {
						file = new File(file.getPath() + ".bin");
						owner.saveChooser.setSelectedFile(file);
					}
				} else if(owner.saveChooser.getFileFilter() == owner.psuFilter) {
					if(file.getName().toLowerCase().endsWith(".psu") == false) {
						file = new File(file.getPath() + ".psu");
						owner.saveChooser.setSelectedFile(file);
					}
				}
				// Format 2 is the PSU source. Choosing another filter asks first, and declining
				// resets the filter to PSU and aborts.
				if(owner.saveData.getFormat() == 2) if(owner.saveChooser.getFileFilter() != owner.psuFilter) {
					n = JOptionPane.showConfirmDialog(owner.frame, "Are you sure you want to save PSU as a different format?\nMetadata will be lost.", "Confirm Save As", JOptionPane.YES_NO_OPTION);
					if(n != JOptionPane.YES_OPTION) {
						owner.saveChooser.setFileFilter(owner.psuFilter);
						return;
					}
					// Strips a trailing .psu carried over from the source name, so foo.psu saved
					// as another format becomes foo. The length check leaves a bare .psu name
					// intact.
					if(file.getName().toLowerCase().endsWith(".psu") && file.getName().length() > 4) {
						String tmp = file.getPath();
						file = new File(tmp.substring(0, tmp.length() - 4));
						owner.saveChooser.setSelectedFile(file);
					}
				}
				// Any answer but Yes returns before anything is exported or recorded.
				if(file.exists()) {
					n = JOptionPane.showConfirmDialog(owner.frame, file.getName() + " already exists.\nDo you want to replace it?", "Confirm Save As", JOptionPane.YES_NO_OPTION);
					if(n != JOptionPane.YES_OPTION) return;
				}
				// Each filter maps to an export code (2, 1, 8, 16, 32). A failed export returns
				// before currentFile and savedHash change.
				if(owner.saveChooser.getFileFilter() == owner.psuFilter) {
					if(owner.saveData.exportTo(file, 2) == false) return;
					owner.saveData.setSource(file, 2, owner.saveData.getSaveName());
					// Only the PSU path keeps the slot field, writing the slot number into the new
					// file when it was changed.
					if(owner.slotField.isModified()) {
						owner.slotField.saveSlot(file);
						owner.nameField.setText(owner.saveData.getSaveName());
						owner.nameField.setCaretPosition(0);
					}
				} else if(owner.saveChooser.getFileFilter() == owner.ps2Filter) {
					if(owner.saveData.exportTo(file, 1) == false) return;
					// After a non-PSU export, the PSU filter is removed, the chosen filter stays
					// selected, the name field shows the new file name, and the slot field is
					// disabled.
					owner.saveChooser.removeChoosableFileFilter(owner.psuFilter);
					owner.saveChooser.setFileFilter(owner.ps2Filter);
					owner.saveData.setSource(file, 1, file.getName());
					owner.nameField.setText(owner.saveData.getSaveName());
					owner.nameField.setCaretPosition(0);
					owner.slotField.setEnabled(false);
				} else if(owner.saveChooser.getFileFilter() == owner.pcFilter) {
					if(owner.saveData.exportTo(file, 8) == false) return;
					owner.saveChooser.removeChoosableFileFilter(owner.psuFilter);
					owner.saveChooser.setFileFilter(owner.pcFilter);
					owner.saveData.setSource(file, 8, file.getName());
					owner.nameField.setText(owner.saveData.getSaveName());
					owner.nameField.setCaretPosition(0);
					owner.slotField.setEnabled(false);
				} else if(owner.saveChooser.getFileFilter() == owner.switchFilter) {
					if(owner.saveData.exportTo(file, 16) == false) return;
					owner.saveChooser.removeChoosableFileFilter(owner.psuFilter);
					owner.saveChooser.setFileFilter(owner.switchFilter);
					owner.saveData.setSource(file, 16, file.getName());
					owner.nameField.setText(owner.saveData.getSaveName());
					owner.nameField.setCaretPosition(0);
					owner.slotField.setEnabled(false);
				} else if(owner.saveChooser.getFileFilter() == owner.binFilter) {
					if(owner.saveData.exportTo(file, 32) == false) return;
					owner.saveChooser.removeChoosableFileFilter(owner.psuFilter);
					owner.saveChooser.setFileFilter(owner.binFilter);
					owner.saveData.setSource(file, 32, file.getName());
					owner.nameField.setText(owner.saveData.getSaveName());
					owner.nameField.setCaretPosition(0);
					owner.slotField.setEnabled(false);
				}
				// The saved file becomes currentFile, and its hash becomes the baseline for later
				// unsaved-change checks.
				owner.currentFile = file;
				owner.savedHash = owner.saveData.hashCode();
			}
		} else if(e.getSource() == owner.aboutButton) {
			final Object[] options = {"OK", "View License Information"};
			n = JOptionPane.showOptionDialog(owner.frame, "FFXED v0.749 by ExampleAuthor\n\nThanks to HelperOne and HelperTwo for mapping out the sphere grids\n\nThanks to HelperThree for figuring out the checksum calculation\n\nThanks to Contributor1, Contributor2, Contributor3, Contributor4, Contributor5, Contributor6, Contributor7, Contributor8, and Contributor9\nfor general support and assistance during development of this application\n\nFFXED is licensed under a Creative Commons Attribution-NonCommercial-NoDerivs 3.0 Unported License\n    http://creativecommons.org/licenses/by-nc-nd/3.0/", "About", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
			// Index 1 is the second option, View License Information. Any failure to open the
			// browser, such as missing Desktop support, shows an error dialog.
			if(n == 1) try {
				Desktop desktop = Desktop.getDesktop();
				desktop.browse(new URI("http://creativecommons.org/licenses/by-nc-nd/3.0/"));
			} catch(Exception ex) {
				JOptionPane.showMessageDialog(owner.frame, "ERROR: Failed to open browser window", "ERROR", JOptionPane.ERROR_MESSAGE);
			}
		} else if(e.getSource() == owner.addFavoriteItem) {
			n = owner.directoryChooser.showOpenDialog(owner.frame);
			if(n == JFileChooser.APPROVE_OPTION) {
				// Rejects a chosen path that is missing or is not a directory before anything is
				// added.
				if(owner.directoryChooser.getSelectedFile().exists() == false || owner.directoryChooser.getSelectedFile().isDirectory() == false) {
					JOptionPane.showMessageDialog(owner.frame, "ERROR: Directory does not exist", "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String tmp = owner.directoryChooser.getSelectedFile().getName();
				// A root such as C:\ has an empty name, so the full path is used instead. The menu
				// label always ends in a backslash.
				if(tmp.length() == 0) tmp = owner.directoryChooser.getSelectedFile().getPath();
				{
					JMenu menu = new JMenu((tmp.charAt(tmp.length() - 1) == '\\') ? tmp : (tmp + '\\'));
					// The new menu is appended to both lists and to the popup, and the popup is
					// shown again at the last trigger position.
					owner.populateMenu(menu);
					owner.favoriteFiles.add(owner.directoryChooser.getSelectedFile());
					owner.favoriteMenus.add(menu);
					owner.favoritesPopupMenu.add(menu);
					owner.favoritesPopupMenu.show(owner.loadButton, owner.popupX, owner.popupY);
					return;
				}
			}
		} else {
			// Any other source is taken as an item in a favorite's submenu. Its parent popup's
			// invoker is the favorite JMenu, and that menu's index in favoriteMenus selects the
			// entry. An index of -1 means the menu is not a favorite, so nothing happens.
			owner.selectedFavorite = owner.favoriteMenus.indexOf(((JPopupMenu)((JMenuItem)e.getSource()).getParent()).getInvoker());
			if(owner.selectedFavorite < 0) return;
			Component current = ((JPopupMenu)((JMenuItem)e.getSource()).getParent()).getInvoker();
			// Favorite directory menu items are told apart by their mnemonic
			switch(((JMenuItem)e.getSource()).getMnemonic()) {
				// Up swaps the entry with the previous one. Popup slots are list index plus one,
				// so the menu is removed at selectedFavorite+1 and reinserted at selectedFavorite:
				// entry 2 moves from slot 3 to slot 2.
				case('U'): if(owner.selectedFavorite > 0) {
						owner.favoriteFiles.add(owner.selectedFavorite-1, owner.favoriteFiles.remove(owner.selectedFavorite));
						owner.favoriteMenus.add(owner.selectedFavorite-1, owner.favoriteMenus.remove(owner.selectedFavorite));
						owner.favoritesPopupMenu.remove(owner.selectedFavorite+1);
						owner.favoritesPopupMenu.insert(current, owner.selectedFavorite);
					}
					owner.favoritesPopupMenu.show(owner.loadButton, owner.popupX, owner.popupY);
					break;
				// Down removes popup slot selectedFavorite+1 and reinserts at selectedFavorite+2,
				// which after the removal is one row lower: entry 1 moves from slot 2 to slot 3.
				// The last entry is left in place.
				case('D'): if(owner.selectedFavorite < owner.favoriteMenus.size()-1) {
						owner.favoriteFiles.add(owner.selectedFavorite+1, owner.favoriteFiles.remove(owner.selectedFavorite));
						owner.favoriteMenus.add(owner.selectedFavorite+1, owner.favoriteMenus.remove(owner.selectedFavorite));
						owner.favoritesPopupMenu.remove(owner.selectedFavorite+1);
						owner.favoritesPopupMenu.insert(current, owner.selectedFavorite+2);
					}
					owner.favoritesPopupMenu.show(owner.loadButton, owner.popupX, owner.popupY);
					break;
				// Remove drops the entry from both lists and its menu from the popup, leaving the
				// directory on disk untouched.
				case('R'): owner.favoriteFiles.remove(owner.selectedFavorite);
					owner.favoriteMenus.remove(owner.selectedFavorite);
					owner.favoritesPopupMenu.remove(owner.selectedFavorite+1);
					owner.favoritesPopupMenu.show(owner.loadButton, owner.popupX, owner.popupY);
					break;
				// Opens the directory with Desktop, and reports a missing directory or a failure
				// in a dialog.
				case('O'): File tmp = owner.favoriteFiles.get(owner.selectedFavorite);
					if(tmp.exists()) {
						try {
							Desktop.getDesktop().open(tmp);
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(owner.frame, "ERROR: Probem opening directory", "ERROR", JOptionPane.ERROR_MESSAGE);
						}
					} else JOptionPane.showMessageDialog(owner.frame, "ERROR: Cannot find " + tmp.getPath(), "ERROR", JOptionPane.ERROR_MESSAGE);
					break;
				// Points the open chooser at the favorite and runs openFile directly, without the
				// unsaved-changes check the load button performs in this method.
				case('L'): tmp = owner.favoriteFiles.get(owner.selectedFavorite);
					if(tmp.exists()) {
						owner.openChooser.setCurrentDirectory(tmp);
						owner.openFile();
					} else JOptionPane.showMessageDialog(owner.frame, "ERROR: Cannot find " + tmp.getPath(), "ERROR", JOptionPane.ERROR_MESSAGE);
					break;
				// Bottom moves the entry to the end of both lists and appends its menu to the
				// popup. The last entry is left alone.
				case('B'): if(owner.selectedFavorite < owner.favoriteMenus.size()-1) {
						owner.favoriteFiles.add(owner.favoriteFiles.remove(owner.selectedFavorite));
						owner.favoriteMenus.add(owner.favoriteMenus.remove(owner.selectedFavorite));
						owner.favoritesPopupMenu.remove(owner.selectedFavorite+1);
						owner.favoritesPopupMenu.add(current);
					}
					owner.favoritesPopupMenu.show(owner.loadButton, owner.popupX, owner.popupY);
					break;
				// Top moves the entry to index 0 and to popup slot 1, just below the popup's first
				// item.
				case('T'): if(owner.selectedFavorite > 0) {
						owner.favoriteFiles.add(0, owner.favoriteFiles.remove(owner.selectedFavorite));
						owner.favoriteMenus.add(0, owner.favoriteMenus.remove(owner.selectedFavorite));
						owner.favoritesPopupMenu.remove(owner.selectedFavorite+1);
						owner.favoritesPopupMenu.insert(current, 1);
					}
					owner.favoritesPopupMenu.show(owner.loadButton, owner.popupX, owner.popupY);
					break;
			}
		}
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// Remembers the pressed component so that a release only opens the popup over the same
		// button. Platforms differ on whether the press or the release is the popup trigger.
		pressedComponent = e.getComponent();
		showPopupIfTriggered(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		showPopupIfTriggered(e);
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		// Clearing on exit means a press dragged off the button and released elsewhere cannot open
		// the popup.
		pressedComponent = null;
	}
	
	private void showPopupIfTriggered(MouseEvent e)
	{
		// The position is stored so the favorite actions can show the popup again where it was
		// first opened.
		if(e.isPopupTrigger() && pressedComponent == e.getComponent() && e.getComponent() == owner.loadButton) {
			owner.popupX = e.getX();
			owner.popupY = e.getY();
			owner.favoritesPopupMenu.show(e.getComponent(), owner.popupX, owner.popupY);
		}
	}
}
