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

/**
 * Handles the toolbar buttons and the favourites popup. The popup opens from a right-click on the
 * load button and holds one submenu per favourite directory.
 */
final class MainListener implements ActionListener, MouseListener
{
	private Component pressedComponent;
	private FFXED frame;
	
	MainListener(FFXED f)
	{
		frame = f;
		pressedComponent = null;
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		int n;
		if(arg0.getSource() == frame.loadButton) {
			// savedHash holds saveData.hashCode() from the last commit or save, and
			// zero skips the prompt. A different hash or a modified slot counts as unsaved work.
			if(frame.savedHash != 0) if((frame.savedHash != frame.saveData.hashCode()) || frame.slotField.isModified()) {
				n = JOptionPane.showConfirmDialog(frame.frame, "Changes were made. Do you want to save?", "FFXED", JOptionPane.YES_NO_CANCEL_OPTION);
				// Cancel or closing the dialog aborts the load, and No discards the changes.
				if(n == JOptionPane.CANCEL_OPTION || n == JOptionPane.CLOSED_OPTION) return;
				else if(n == JOptionPane.YES_OPTION) {
					// A failed commit abandons the load so the edits are not lost.
					if(frame.commitChanges() == false) return;
					frame.savedHash = frame.saveData.hashCode();
				}
			}
			frame.openFile();
			return;
		} else if(arg0.getSource() == frame.characterButton) {
			frame.characterPage.load();
			frame.characterPage.setVisible(true);
			return;
		} else if(arg0.getSource() == frame.equipmentButton) {
			frame.equipmentPage.load();
			frame.equipmentPage.setVisible(true);
			return;
		} else if(arg0.getSource() == frame.itemsButton) {
			frame.itemPage.load();
			frame.itemPage.setVisible(true);
			return;
		} else if(arg0.getSource() == frame.blitzballButton) {
			frame.blitzballPage.load();
			frame.blitzballPage.setVisible(true);
			return;
		} else if(arg0.getSource() == frame.sphereGridButton) {
			frame.sphereGridPage.load();
			frame.sphereGridPage.setVisible(true);
			return;
		} else if(arg0.getSource() == frame.sphereLevelsButton) {
			frame.sphereLevelsPage.load();
			frame.sphereLevelsPage.setVisible(true);
			return;
		} else if(arg0.getSource() == frame.miscButton) {
			frame.miscPage.load();
			frame.miscPage.setVisible(true);
			return;
		} else if(arg0.getSource() == frame.flagsButton) {
			frame.flagsPage.load();
			frame.flagsPage.setVisible(true);
			return;
		} else if(arg0.getSource() == frame.saveButton) {
			// The baseline moves only when the commit succeeds. Otherwise the next load still
			// prompts.
			if(frame.commitChanges()) {
				frame.savedHash = frame.saveData.hashCode();
			}
			return;
		} else if(arg0.getSource() == frame.saveAsButton) {
			n = frame.saveChooser.showSaveDialog(frame.frame);
			if(n == JFileChooser.APPROVE_OPTION) {
				File filey = frame.saveChooser.getSelectedFile();
				// The extension is appended only for the .bin and .psu filters, because their
				// accept() also checks the name ending.
				if(frame.saveChooser.getFileFilter() == frame.binFilter) {
					if(filey.getName().toLowerCase().endsWith(".bin") == false) {
						filey = new File(filey.getPath() + ".bin");
						frame.saveChooser.setSelectedFile(filey);
					}
				} else if(frame.saveChooser.getFileFilter() == frame.psuFilter) {
					if(filey.getName().toLowerCase().endsWith(".psu") == false) {
						filey = new File(filey.getPath() + ".psu");
						frame.saveChooser.setSelectedFile(filey);
					}
				}
				// If the source is format 2 and a non-PSU filter is chosen, the user must confirm.
				// Declining restores the PSU filter and saves nothing.
				if(frame.saveData.getFormat() == 2) if(frame.saveChooser.getFileFilter() != frame.psuFilter) {
					n = JOptionPane.showConfirmDialog(frame.frame, "Are you sure you want to save PSU as a different format?\nMetadata will be lost.", "Confirm Save As", JOptionPane.YES_NO_OPTION);
					if(n != JOptionPane.YES_OPTION) {
						frame.saveChooser.setFileFilter(frame.psuFilter);
						return;
					}
					// Strips a typed ".psu" from the name. The length test keeps a bare ".psu"
					// name from becoming empty.
					if(filey.getName().toLowerCase().endsWith(".psu") && filey.getName().length() > 4) {
						String tmp = filey.getPath();
						filey = new File(tmp.substring(0, tmp.length() - 4));
						frame.saveChooser.setSelectedFile(filey);
					}
				}
				if(filey.exists()) {
					n = JOptionPane.showConfirmDialog(frame.frame, filey.getName() + " already exists.\nDo you want to replace it?", "Confirm Save As", JOptionPane.YES_NO_OPTION);
					if(n != JOptionPane.YES_OPTION) return;
				}
				// Each filter maps to an export code (2, 1, 8, 16, 32). A failed export returns
				// before currentFile and savedHash change.
				if(frame.saveChooser.getFileFilter() == frame.psuFilter) {
					if(frame.saveData.exportTo(filey, 2) == false) return;
					frame.saveData.setSource(filey, 2, frame.saveData.getSaveName());
					// The slot number is written only into PSU output, after the export has
					// created the file.
					if(frame.slotField.isModified()) {
						frame.slotField.saveSlot(filey);
						frame.nameField.setText(frame.saveData.getSaveName());
						frame.nameField.setCaretPosition(0);
					}
				} else if(frame.saveChooser.getFileFilter() == frame.ps2Filter) {
					if(frame.saveData.exportTo(filey, 1) == false) return;
					// The exported file becomes the source, so the PSU filter is withdrawn and the
					// slot field disabled.
					frame.saveChooser.removeChoosableFileFilter(frame.psuFilter);
					frame.saveChooser.setFileFilter(frame.ps2Filter);
					frame.saveData.setSource(filey, 1, filey.getName());
					frame.nameField.setText(frame.saveData.getSaveName());
					frame.nameField.setCaretPosition(0);
					frame.slotField.setEnabled(false);
				} else if(frame.saveChooser.getFileFilter() == frame.pcFilter) {
					if(frame.saveData.exportTo(filey, 8) == false) return;
					frame.saveChooser.removeChoosableFileFilter(frame.psuFilter);
					frame.saveChooser.setFileFilter(frame.pcFilter);
					frame.saveData.setSource(filey, 8, filey.getName());
					frame.nameField.setText(frame.saveData.getSaveName());
					frame.nameField.setCaretPosition(0);
					frame.slotField.setEnabled(false);
				} else if(frame.saveChooser.getFileFilter() == frame.switchFilter) {
					if(frame.saveData.exportTo(filey, 16) == false) return;
					frame.saveChooser.removeChoosableFileFilter(frame.psuFilter);
					frame.saveChooser.setFileFilter(frame.switchFilter);
					frame.saveData.setSource(filey, 16, filey.getName());
					frame.nameField.setText(frame.saveData.getSaveName());
					frame.nameField.setCaretPosition(0);
					frame.slotField.setEnabled(false);
				} else if(frame.saveChooser.getFileFilter() == frame.binFilter) {
					if(frame.saveData.exportTo(filey, 32) == false) return;
					frame.saveChooser.removeChoosableFileFilter(frame.psuFilter);
					frame.saveChooser.setFileFilter(frame.binFilter);
					frame.saveData.setSource(filey, 32, filey.getName());
					frame.nameField.setText(frame.saveData.getSaveName());
					frame.nameField.setCaretPosition(0);
					frame.slotField.setEnabled(false);
				}
				// A successful save sets the new baseline for the unsaved-changes check.
				frame.currentFile = filey;
				frame.savedHash = frame.saveData.hashCode();
			}
		} else if(arg0.getSource() == frame.aboutButton) {
			final Object[] options = {"OK", "View License Information"};
			n = JOptionPane.showOptionDialog(frame.frame, "FFXED v0.749 by ExampleAuthor\n\nThanks to HelperOne and HelperTwo for mapping out the sphere grids\n\nThanks to HelperThree for figuring out the checksum calculation\n\nThanks to Contributor1, Contributor2, Contributor3, Contributor4, Contributor5, Contributor6, Contributor7, Contributor8, and Contributor9\nfor general support and assistance during development of this application\n\nFFXED is licensed under a Creative Commons Attribution-NonCommercial-NoDerivs 3.0 Unported License\n    http://creativecommons.org/licenses/by-nc-nd/3.0/", "About", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
			// Option index 1 is the second button. If the browser cannot open, an error dialog is
			// shown.
			if(n == 1) try {
				Desktop desktop = Desktop.getDesktop();
				desktop.browse(new URI("http://creativecommons.org/licenses/by-nc-nd/3.0/"));
			} catch(Exception except) {
				JOptionPane.showMessageDialog(frame.frame, "ERROR: Failed to open browser window", "ERROR", JOptionPane.ERROR_MESSAGE);
			}
		} else if(arg0.getSource() == frame.addFavoriteItem) {
			n = frame.directoryChooser.showOpenDialog(frame.frame);
			if(n == JFileChooser.APPROVE_OPTION) {
				// Rejects anything that is not an existing directory.
				if(frame.directoryChooser.getSelectedFile().exists() == false || frame.directoryChooser.getSelectedFile().isDirectory() == false) {
					JOptionPane.showMessageDialog(frame.frame, "ERROR: Directory does not exist", "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String tmp = frame.directoryChooser.getSelectedFile().getName();
				// getName() is empty for a filesystem root, so the full path is used instead.
				if(tmp.length() == 0) tmp = frame.directoryChooser.getSelectedFile().getPath();
				{
					// The label always ends in a backslash, which is added only when missing.
					JMenu jmenuNEW = new JMenu((tmp.charAt(tmp.length() - 1) == '\\') ? tmp : (tmp + '\\'));
					frame.populateMenu(jmenuNEW);
					frame.favoriteFiles.add(frame.directoryChooser.getSelectedFile());
					frame.favoriteMenus.add(jmenuNEW);
					frame.favoritesPopupMenu.add(jmenuNEW);
					// Reopens the popup at the last right-click position so the new entry is
					// visible.
					frame.favoritesPopupMenu.show(frame.loadButton, frame.popupX, frame.popupY);
					return;
				}
			}
		} else {
			// Any other source is an item in a favourite's submenu. That submenu's invoker is the
			// favourite JMenu, and its list index is the slot. A slot of -1 means it was not
			// found.
			frame.selectedFavorite = frame.favoriteMenus.indexOf(((JPopupMenu)((JMenuItem)arg0.getSource()).getParent()).getInvoker());
			if(frame.selectedFavorite < 0) return;
			Component current = ((JPopupMenu)((JMenuItem)arg0.getSource()).getParent()).getInvoker();
			// Favorite directory menu items are told apart by their mnemonic
			switch(((JMenuItem)arg0.getSource()).getMnemonic()) {
				// Popup index is list index plus one, so favourite s sits at popup index s+1.
				// Every move below keeps favoriteFiles, favoriteMenus and the popup in step.
				case('U'): if(frame.selectedFavorite > 0) {
						frame.favoriteFiles.add(frame.selectedFavorite-1, frame.favoriteFiles.remove(frame.selectedFavorite));
						frame.favoriteMenus.add(frame.selectedFavorite-1, frame.favoriteMenus.remove(frame.selectedFavorite));
						frame.favoritesPopupMenu.remove(frame.selectedFavorite+1);
						// After removing s+1, popup index s is where slot s-1 sits, so the menu
						// lands just above it.
						frame.favoritesPopupMenu.insert(current, frame.selectedFavorite);
					}
					// The popup is reshown so several moves can be made in a row.
					frame.favoritesPopupMenu.show(frame.loadButton, frame.popupX, frame.popupY);
					break;
				case('D'): if(frame.selectedFavorite < frame.favoriteMenus.size()-1) {
						frame.favoriteFiles.add(frame.selectedFavorite+1, frame.favoriteFiles.remove(frame.selectedFavorite));
						frame.favoriteMenus.add(frame.selectedFavorite+1, frame.favoriteMenus.remove(frame.selectedFavorite));
						frame.favoritesPopupMenu.remove(frame.selectedFavorite+1);
						// After the removal the next entry has shifted to s+1, so inserting at s+2
						// puts the menu after it.
						frame.favoritesPopupMenu.insert(current, frame.selectedFavorite+2);
					}
					frame.favoritesPopupMenu.show(frame.loadButton, frame.popupX, frame.popupY);
					break;
				// Removes the favourite from both lists and from the popup.
				case('R'): frame.favoriteFiles.remove(frame.selectedFavorite);
					frame.favoriteMenus.remove(frame.selectedFavorite);
					frame.favoritesPopupMenu.remove(frame.selectedFavorite+1);
					frame.favoritesPopupMenu.show(frame.loadButton, frame.popupX, frame.popupY);
					break;
				// Opens the directory in the system file manager.
				case('O'): File tmp = frame.favoriteFiles.get(frame.selectedFavorite);
					if(tmp.exists()) {
						try {
							Desktop.getDesktop().open(tmp);
						} catch (Exception i) {
							JOptionPane.showMessageDialog(frame.frame, "ERROR: Probem opening directory", "ERROR", JOptionPane.ERROR_MESSAGE);
						}
					} else JOptionPane.showMessageDialog(frame.frame, "ERROR: Cannot find " + tmp.getPath(), "ERROR", JOptionPane.ERROR_MESSAGE);
					break;
				// Starts the open dialog in that directory.
				case('L'): tmp = frame.favoriteFiles.get(frame.selectedFavorite);
					if(tmp.exists()) {
						frame.openChooser.setCurrentDirectory(tmp);
						frame.openFile();
					} else JOptionPane.showMessageDialog(frame.frame, "ERROR: Cannot find " + tmp.getPath(), "ERROR", JOptionPane.ERROR_MESSAGE);
					break;
				// Moves the favourite to the end of the list. The last entry is left alone.
				case('B'): if(frame.selectedFavorite < frame.favoriteMenus.size()-1) {
						frame.favoriteFiles.add(frame.favoriteFiles.remove(frame.selectedFavorite));
						frame.favoriteMenus.add(frame.favoriteMenus.remove(frame.selectedFavorite));
						frame.favoritesPopupMenu.remove(frame.selectedFavorite+1);
						frame.favoritesPopupMenu.add(current);
					}
					frame.favoritesPopupMenu.show(frame.loadButton, frame.popupX, frame.popupY);
					break;
				case('T'): if(frame.selectedFavorite > 0) {
						frame.favoriteFiles.add(0, frame.favoriteFiles.remove(frame.selectedFavorite));
						frame.favoriteMenus.add(0, frame.favoriteMenus.remove(frame.selectedFavorite));
						frame.favoritesPopupMenu.remove(frame.selectedFavorite+1);
						// Popup index 1 is the first favourite slot.
						frame.favoritesPopupMenu.insert(current, 1);
					}
					frame.favoritesPopupMenu.show(frame.loadButton, frame.popupX, frame.popupY);
					break;
			}
		}
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// Remembers where the press began so the popup needs press and trigger on the same
		// component.
		pressedComponent = e.getComponent();
		showPopupIfTriggered(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		// isPopupTrigger is true on press on some platforms and on release on others, so both
		// handlers check it.
		showPopupIfTriggered(e);
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		// Leaving the component cancels the pending press.
		pressedComponent = null;
	}
	
	private void showPopupIfTriggered(MouseEvent e)
	{
		if(e.isPopupTrigger() && pressedComponent == e.getComponent() && e.getComponent() == frame.loadButton) {
			// The position is saved so later actions can reshow the popup in the same place.
			frame.popupX = e.getX();
			frame.popupY = e.getY();
			frame.favoritesPopupMenu.show(e.getComponent(), frame.popupX, frame.popupY);
		}
	}
}
