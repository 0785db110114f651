/*
 * Builds the main window around one SaveData: a toolbar, file choosers, favourite directories read
 * from a settings file, and eight EditorPage dialogs whose rows are bound to byte offsets in the
 * save. The toolbar buttons, apart from Load and About, stay disabled until openFile succeeds.
 * openFile loads the bytes and then every page, and records a hash of the bytes. commitChanges
 * does the reverse: it saves every page into memory and then exports the file. quit compares
 * against that hash to decide whether to prompt. The sphere grid helpers near the end change node
 * type and activation bytes directly in the save.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultEditorKit;

/**
 * The main window: the toolbar, the open save's name and slot, the eight pages with their rows,
 * the favourite directories and the sphere grid work that the rows call.
 */
final class FFXED
{
	/** Type byte of node n at NODES + 2n, its activation bits at NODES + 2n + 1. */
	static final int NODES = 8748;
	/**
	 * With 2 bytes a node, the node table runs from 8748 up to 8748 + 1720 = 10468, exclusive.
	 */
	static final int NODE_COUNT = 860;
	static final String[] CHARACTERS = {"Tidus", "Yuna", "Auron", "Kimahri", "Wakka", "Lulu", "Rikku", "Seymour", "Valefor", "Ifrit", "Ixion", "Shiva", "Bahamut", "Anima", "Yojimbo", "Cindy", "Sandy", "Mindy"};
	/**
	 * Covers every byte value, so applyRangeFlag skips no node when given this range.
	 */
	private static final int[] ALL_TYPES = {0, 255};
	/**
	 * The hex bounds in these labels equal typeRanges in decimal: 02-26 is 2-38 and 2A-7E is
	 * 42-126.
	 */
	private static final String[] RANGES = {"All nodes", "Types 02-26", "Types 2A-7E"};
	
	JFrame frame;
	private JToolBar toolBar;
	private MainListener listener;
	JButton loadButton;
	JButton saveButton;
	JButton saveAsButton;
	JButton characterButton;
	JButton equipmentButton;
	JButton itemsButton;
	JButton blitzballButton;
	JButton sphereGridButton;
	JButton sphereLevelsButton;
	JButton miscButton;
	JButton flagsButton;
	JButton aboutButton;
	JTextField nameField;
	SaveSlotField slotField;
	JPopupMenu editPopupMenu;
	
	JFileChooser openChooser;
	JFileChooser saveChooser;
	JFileChooser directoryChooser;
	JFileChooser mymcChooser;
	FileFilter ps2Filter;
	FileFilter psuFilter;
	FileFilter pcFilter;
	FileFilter switchFilter;
	FileFilter binFilter;
	File currentFile;
	File mymcFile;
	/**
	 * Arrays.hashCode of the save bytes, taken after a file and its pages load; it stays 0 until
	 * then, and quit uses that 0 to skip its prompt.
	 */
	int savedHash;
	/**
	 * Cleared by openFile and commitChanges; quit prompts while it is set.
	 */
	boolean dirty;
	SaveData saveData;
	
	JPopupMenu favoritesPopupMenu;
	JMenuItem addFavoriteItem;
	List<File> favoriteFiles;
	List<JMenu> favoriteMenus;
	int popupX;
	int popupY;
	int selectedFavorite;
	
	EditorPage characterPage;
	EditorPage equipmentPage;
	EditorPage itemPage;
	EditorPage blitzballPage;
	EditorPage sphereGridPage;
	EditorPage sphereLevelsPage;
	EditorPage miscPage;
	EditorPage flagsPage;
	private EditorPage[] pages;
	
	ListItem[] characterSlots;
	LinkedComboRow characterSelector;
	ModeComboRow statusRow;
	LinkedComboRow equipmentSelector;
	JComboBox[] nameCombos;
	ItemComboRow equipmentNameRow;
	ModeComboRow equipmentTypeRow;
	LinkedComboRow gridCharacterSelector;
	LinkedComboRow nodeSelector;
	ModeComboRow nodeTypeRow;
	JPanel activationPanel;
	BitCheckBox[] characterFlags;
	/**
	 * Maps a type byte to its index in the node type list: 255 maps to 127, and codes 0 to 126 map
	 * to themselves.
	 */
	int[] typeIndexByCode;
	int[][] typeRanges = {{2, 38}, {42, 126}};
	
	public static void main(String[] args)
	{
		// Construction is scheduled on the Swing event thread rather than run on the main thread.
		SwingUtilities.invokeLater(new Launcher());
	}
	
	public FFXED()
	{
		saveData = new SaveData(this);
		listener = new MainListener(this);
		frame = new JFrame("FFXED");
		// Closing the window does nothing by itself, so the handler added next can route it
		// through a path that may ask to save.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowCloseHandler(this));
		// Ctrl+Q triggers the "quit" action whenever the window has focus.
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK), "quit");
		frame.getRootPane().getActionMap().put("quit", new QuitAction(this));
		
		// Everything but Load and About waits for a save to be open.
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		loadButton = addButton("Load");
		loadButton.addMouseListener(listener);
		saveButton = addButton("Save");
		saveAsButton = addButton("Save As");
		characterButton = addButton("Characters");
		equipmentButton = addButton("Equipment");
		itemsButton = addButton("Items");
		blitzballButton = addButton("Blitzball");
		sphereGridButton = addButton("Sphere Grid");
		sphereLevelsButton = addButton("Sphere Levels");
		miscButton = addButton("Misc");
		flagsButton = addButton("Flags");
		aboutButton = addButton("About");
		// addButton disables every button, so only these two are turned back on here.
		loadButton.setEnabled(true);
		aboutButton.setEnabled(true);
		
		nameField = new JTextField(20);
		nameField.setEditable(false);
		slotField = new SaveSlotField(this);
		// The slot can only be changed once a PSU is open; openFile enables the field for that
		// format.
		slotField.setEnabled(false);
		// The slot field is committed both when Enter is pressed and when it loses focus.
		slotField.field.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				slotField.save();
			}
		});
		slotField.field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				slotField.save();
			}
		});
		
		// The actions work on whichever text field has the focus.
		editPopupMenu = new JPopupMenu();
		String[] edits = {"Cut", "Copy", "Paste", "Select All"};
		String[] actions = {DefaultEditorKit.cutAction, DefaultEditorKit.copyAction, DefaultEditorKit.pasteAction, DefaultEditorKit.selectAllAction};
		for(int i = 0; i < edits.length; i++) {
			JMenuItem item = new JMenuItem(nameField.getActionMap().get(actions[i]));
			item.setText(edits[i]);
			editPopupMenu.add(item);
		}
		
		// The first filter, covering all formats, is the one selected when the dialog opens.
		openChooser = chooser(new AllSaveFormatsFilter(), new Ps2SaveFilter(), new PsuSaveFilter(), new PcSaveFilter(), new SwitchSaveFilter(), new PsVitaSaveFilter(), new Ps2CardFilter());
		ps2Filter = new Ps2SaveFilter();
		psuFilter = new PsuSaveFilter();
		pcFilter = new PcSaveFilter();
		switchFilter = new SwitchSaveFilter();
		binFilter = new PsVitaSaveFilter();
		// The PSU filter is left out here; openFile adds it only for sources that can be written
		// back as a PSU.
		saveChooser = chooser(ps2Filter, pcFilter, switchFilter, binFilter);
		directoryChooser = chooser(new DirectoryFilter());
		directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		mymcChooser = chooser(new ExecutableFilter());
		
		favoritesPopupMenu = new JPopupMenu();
		addFavoriteItem = new JMenuItem("Add Favorite Directory...");
		addFavoriteItem.addActionListener(listener);
		favoritesPopupMenu.add(addFavoriteItem);
		favoriteFiles = new ArrayList<File>();
		favoriteMenus = new ArrayList<JMenu>();
		// Runs before the pages are built, so the external tool's path and the favourite menus are
		// already in place.
		readSettings();
		
		buildCharacterPage();
		buildEquipmentPage();
		buildSphereGridPages();
		buildOtherPages();
		// openFile and commitChanges load and save the pages in this order.
		pages = new EditorPage[]{characterPage, equipmentPage, itemPage, blitzballPage, sphereGridPage, sphereLevelsPage, miscPage, flagsPage};
		
		JPanel savePanel = new JPanel();
		savePanel.add(new JLabel("Save Name:"));
		savePanel.add(nameField);
		savePanel.add(slotField);
		frame.add(toolBar, BorderLayout.NORTH);
		frame.add(savePanel, BorderLayout.CENTER);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
	
	/**
	 * Every button shares the one MainListener and starts disabled.
	 */
	private JButton addButton(String text)
	{
		JButton b = new JButton(text);
		b.addActionListener(listener);
		b.setEnabled(false);
		toolBar.add(b);
		return b;
	}
	
	private static JFileChooser chooser(FileFilter... filters)
	{
		// Without the accept-all filter the first one given is selected.
		JFileChooser c = new JFileChooser();
		c.setAcceptAllFileFilterUsed(false);
		for(FileFilter f : filters) c.addChoosableFileFilter(f);
		return c;
	}
	
	/**
	 * Builds one single-byte SaveBlock per name; a code of 0xFF is stored as the byte -1.
	 */
	private SaveBlock[] blocks(String[] names, int[] codes)
	{
		SaveBlock[] b = new SaveBlock[names.length];
		for(int i = 0; i < b.length; i++) b[i] = new SaveBlock(this, names[i], new byte[]{(byte)codes[i]});
		return b;
	}
	
	private BitGroupCheckBox flag(String name, int offset, int bit, int mode)
	{
		return new BitGroupCheckBox(this, name, new BitField[]{new BitField(this, offset, bit, true)}, mode);
	}
	
	/**
	 * The same rows serve both as the laid-out components and as the rows that are loaded and
	 * saved.
	 */
	private EditorPage page(String title, int columns, OptionPanel... rows)
	{
		return new EditorPage(this, title, columns, rows, rows);
	}
	
	private void buildCharacterPage()
	{
		// Character c's record is 148 bytes at 22073 + 148c: weapon slot, armour slot, status.
		SaveBlock[] statuses = blocks(new String[]{" (In Party)", " (Reserve)", " (Not Joined)"}, new int[]{0x11, 0x10, 0});
		characterSlots = new ListItem[CHARACTERS.length];
		// Each label reads the status byte at 22075 + 148c; for example, Yuna, c = 1, reads byte
		// 22223.
		for(int c = 0; c < characterSlots.length; c++) characterSlots[c] = new ListItem(this, CHARACTERS[c], 148 * c, 22075, statuses);
		FontNameRow nameRow = new FontNameRow(this, "Name:", 25484, 0);
		nameRow.setIndex(-1);
		statusRow = new ModeComboRow(this, "Status:", 22075, statuses, 1);
		TextValueRow countRow = new TextValueRow(this, "Count:", 108, 4, 0);
		ComboActionPanel setAll = new ComboActionPanel(this, "Set all:", 5, new String[]{"In Party", "Reserve", "Not Joined"});
		characterSelector = new LinkedComboRow(this, "Character:", characterSlots, new OptionPanel[]{nameRow, statusRow, countRow});
		characterSelector.installRenderer();
		characterPage = page("Characters", 1, characterSelector, nameRow, statusRow, countRow, setAll);
	}
	
	private void buildEquipmentPage()
	{
		// Entry i is 22 bytes at 17629 + 22i: name code, owner, type, wearer, flags.
		int[] ids = new int[CHARACTERS.length];
		for(int c = 0; c < ids.length; c++) ids[c] = c;
		SaveBlock[] owners = blocks(CHARACTERS, ids);
		SaveBlock[] names = new SaveBlock[512];
		// Each code is stored as two little-endian bytes; for example, 0x1FF becomes {0xFF, 0x01}.
		for(int code = 0; code < names.length; code++) names[code] = new SaveBlock(this, String.format("%04X", code), new byte[]{(byte)code, (byte)(code >> 8)});
		nameCombos = new JComboBox[CHARACTERS.length];
		for(int c = 0; c < nameCombos.length; c++) nameCombos[c] = new JComboBox(names);
		equipmentNameRow = new ItemComboRow(this, "Name:", 17629, 0);
		ModeComboRow ownerRow = new ModeComboRow(this, "Owner:", 17632, owners, 2);
		equipmentTypeRow = new ModeComboRow(this, "Type:", 17633, blocks(new String[]{"Weapon", "Armour"}, new int[]{0, 1}), 3);
		// The list holds 20 entries: "-" (0xFE), the 18 characters by id, then "None" (0xFF).
		SaveBlock[] wearers = new SaveBlock[owners.length + 2];
		wearers[0] = new SaveBlock(this, "-", new byte[]{(byte)0xFE});
		System.arraycopy(owners, 0, wearers, 1, owners.length);
		wearers[wearers.length - 1] = new SaveBlock(this, "None", new byte[]{(byte)0xFF});
		ModeComboRow wearerRow = new ModeComboRow(this, "Equipped by:", 17634, wearers, 0);
		BitGroupCheckBox flagBox = flag("Flag", 17635, 0, 8);
		ListItem[] equipment = new ListItem[200];
		// Each label reads the wearer byte at 17634 + 22i; entry 3 reads 17700. The label turns
		// grey when that byte is 0xFF, which is "None".
		for(int i = 0; i < equipment.length; i++) equipment[i] = new ListItem(this, i + ": ", 22 * i, 17634, wearers);
		equipmentSelector = new LinkedComboRow(this, "Equipment:", equipment, new OptionPanel[]{equipmentNameRow, ownerRow, equipmentTypeRow, wearerRow, flagBox});
		equipmentSelector.installRenderer();
		// The wearer is saved before the type row, which then locks an entry that is worn.
		equipmentPage = new EditorPage(this, "Equipment", 1, new Component[]{equipmentSelector, equipmentNameRow, ownerRow, equipmentTypeRow, wearerRow, flagBox}, new OptionPanel[]{equipmentSelector, equipmentNameRow, ownerRow, wearerRow, equipmentTypeRow, flagBox});
	}
	
	private void buildSphereGridPages()
	{
		SaveBlock[] types = new SaveBlock[128];
		typeIndexByCode = new int[256];
		for(int code = 0; code < types.length; code++) {
			// Code 127 is replaced by 255, so the list offers types 00 to 7E plus "Empty".
			int c = (code == 127) ? 255 : code;
			types[code] = new SaveBlock(this, (c == 255) ? "Empty" : String.format("%02X", c), new byte[]{(byte)c});
			typeIndexByCode[c] = code;
		}
		// Only the first seven characters have sphere grid entries, and each one's id is its
		// index.
		IdListItem[] party = new IdListItem[7];
		for(int c = 0; c < party.length; c++) party[c] = new IdListItem(this, CHARACTERS[c], 148 * c, new int[]{c});
		ComboActionPanel activateFor = new ComboActionPanel(this, "Activate for character:", 3, RANGES);
		activateFor.setIndex(1);
		ComboActionPanel deactivateFor = new ComboActionPanel(this, "Deactivate for character:", 4, RANGES);
		deactivateFor.setIndex(1);
		gridCharacterSelector = new LinkedComboRow(this, "Character:", party, new OptionPanel[]{activateFor, deactivateFor});
		
		nodeTypeRow = new ModeComboRow(this, "Type:", NODES, types, 5);
		// Enabling or disabling the panel passes the same state on to every check box inside it.
		activationPanel = new JPanel() {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(b);
				for(Component c : getComponents()) c.setEnabled(b);
			}
		};
		OptionPanel[] nodeRows = new OptionPanel[party.length + 2];
		nodeRows[0] = nodeTypeRow;
		characterFlags = new BitCheckBox[party.length];
		BitField[] allFields = new BitField[party.length];
		for(int c = 0; c < party.length; c++) {
			// All seven boxes point at the first node's activation byte, bit c; the node selector
			// moves them to the selected node's offset.
			nodeRows[c + 1] = characterFlags[c] = new BitCheckBox(this, CHARACTERS[c], NODES + 1, c, true);
			allFields[c] = new BitField(this, NODES + 1, c, true);
			activationPanel.add(characterFlags[c]);
		}
		// A single box that covers all seven character bits of the node together.
		nodeRows[party.length + 1] = new BitGroupCheckBox(this, "All", allFields, 1);
		activationPanel.add(nodeRows[party.length + 1]);
		ListItem[] nodes = new ListItem[NODE_COUNT];
		// Label n reads the type byte at NODES + 2n; ListItem.refreshLabel also bolds it when the
		// grid character's bit is set.
		for(int n = 0; n < nodes.length; n++) nodes[n] = new ListItem(this, n + ": ", 2 * n, NODES, types);
		nodeSelector = new LinkedComboRow(this, "Node:", nodes, nodeRows);
		nodeSelector.installRenderer();
		
		ModeComboRow gridRow = new ModeComboRow(this, "Grid:", blocks(new String[]{"Standard", "Expert", "None"}, new int[]{0, 1, 2}), 6);
		ComboActionPanel activate = new ComboActionPanel(this, "Activate:", 1, RANGES);
		ComboActionPanel deactivate = new ComboActionPanel(this, "Deactivate:", 2, RANGES);
		// Shuffle offers only the two type ranges, not "All nodes".
		ComboActionPanel shuffle = new ComboActionPanel(this, "Shuffle:", 7, new String[]{RANGES[1], RANGES[2]});
		List<OptionPanel> rows = new ArrayList<OptionPanel>();
		rows.add(gridCharacterSelector);
		rows.add(activateFor);
		rows.add(deactivateFor);
		rows.add(nodeSelector);
		for(OptionPanel row : nodeRows) rows.add(row);
		rows.add(gridRow);
		rows.add(activate);
		rows.add(deactivate);
		rows.add(shuffle);
		// The page shows activationPanel as one component, while the rows list holds each check
		// box inside it separately, so each one still loads and saves.
		Component[] parts = {gridCharacterSelector, activateFor, deactivateFor, nodeSelector, nodeTypeRow, activationPanel, gridRow, activate, deactivate, shuffle};
		sphereGridPage = new EditorPage(this, "Sphere Grid", 1, parts, rows.toArray(new OptionPanel[0]));
		
		TextValueRow[] levels = new TextValueRow[party.length];
		for(int c = 0; c < levels.length; c++) levels[c] = new TextValueRow(this, CHARACTERS[c] + ":", 22076 + 148 * c, 0, 0, 5, 0);
		sphereLevelsPage = page("Sphere Levels", 2, levels);
	}
	
	private void buildOtherPages()
	{
		IdListItem[] slots = new IdListItem[112];
		for(int i = 0; i < slots.length; i++) slots[i] = new IdListItem(this, "Slot " + i, 2 * i, new int[]{i});
		SaveBlock[] items = new SaveBlock[257];
		// Item 0x2000 + i is stored little-endian as {i, 0x20}; for example, 0x2005 becomes {0x05,
		// 0x20}. "Empty" is {0, 0}.
		for(int i = 0; i < 256; i++) items[i] = new SaveBlock(this, String.format("%04X", 0x2000 + i), new byte[]{(byte)i, 0x20});
		items[256] = new SaveBlock(this, "Empty", new byte[]{0, 0});
		ItemComboRow itemRow = new ItemComboRow(this, "Item:", 3300, items);
		TextValueRow quantity = new TextValueRow(this, "Quantity:", 3524, 1);
		quantity.setIndex(1);
		itemPage = page("Items", 1, new LinkedComboRow(this, "Slot:", slots, new OptionPanel[]{itemRow, quantity}), itemRow, quantity);
		
		ListItem[] players = new ListItem[60];
		// These items are given no list, so refreshLabel leaves their labels unchanged.
		for(int i = 0; i < players.length; i++) players[i] = new ListItem(this, "Player " + i, i, 0, null);
		TextValueRow level = new TextValueRow(this, "Level:", 12000, 1);
		ItemComboRow team = new ItemComboRow(this, "Team:", 12060, blocks(new String[]{"Besaid Aurochs", "Kilika Beasts", "Luca Goers", "Al Bhed Psyches", "Ronso Fangs", "Guado Glories", "None"}, new int[]{0, 1, 2, 3, 4, 5, 0xFF}));
		blitzballPage = page("Blitzball", 1, new LinkedComboRow(this, "Player:", players, new OptionPanel[]{level, team}), level, team);
		
		TextValueRow playTime = new TextValueRow(this, "Play time:", 3644, 4);
		playTime.setFloatMode(true);
		miscPage = page("Misc", 1, new TextValueRow(this, "Gil:", 3640, 4), playTime);
		
		flagsPage = page("Flags", 1, flag("Flag 1", 698, 3, 3), flag("Flag 2", 961, 0, 4), flag("Flag 3", 741, 0, 5), flag("Flag 4", 17612, 2, 6), flag("Flag 5", 17612, 3, 7));
	}
	
	/**
	 * Asks for a save, loads it and every page. An unreadable file leaves what was open.
	 */
	final void openFile()
	{
		// Returns before touching any state when the dialog is cancelled or the load fails.
		if(openChooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) return;
		File f = openChooser.getSelectedFile();
		if(saveData.load(f) == false) return;
		currentFile = f;
		dirty = false;
		nameField.setText(saveData.getSaveName());
		nameField.setCaretPosition(0);
		// Only format 2, a PSU file, lets the slot be edited; a memory card source, format 4, does
		// not.
		slotField.setEnabled(saveData.getFormat() == 2);
		slotField.loadSlot();
		// Only a PSU or a memory card source can be saved as a PSU.
		saveChooser.removeChoosableFileFilter(psuFilter);
		if(saveData.getFormat() == 2 || saveData.getFormat() == 4) {
			saveChooser.addChoosableFileFilter(psuFilter);
			saveChooser.setFileFilter(psuFilter);
		}
		for(Component c : toolBar.getComponents()) c.setEnabled(true);
		// The hash is taken after the pages load, so it matches the bytes as shown.
		for(EditorPage p : pages) p.load();
		savedHash = saveData.hashCode();
	}
	
	/**
	 * Saves every page's rows and writes the save back to its file in its own format.
	 */
	final boolean commitChanges()
	{
		// Rows are written into memory first, so the export includes every edit.
		for(EditorPage p : pages) p.save();
		if(saveData.exportTo(currentFile, saveData.getFormat()) == false) return false;
		if(saveData.getFormat() == 2 && slotField.isModified()) {
			// Runs after the export; writeSlotNumber renames the entries in the PSU and writes the
			// file again, and the name field then shows the new directory name.
			slotField.saveSlot(currentFile);
			nameField.setText(saveData.getSaveName());
			nameField.setCaretPosition(0);
		}
		dirty = false;
		return true;
	}
	
	final void quit()
	{
		// Prompts only once a file has been opened and something changed: the dirty flag is set,
		// the bytes differ from the load-time hash, or the slot was edited.
		if(savedHash != 0) if(dirty || (savedHash != saveData.hashCode()) || slotField.isModified()) {
			int n = JOptionPane.showConfirmDialog(frame, "Changes were made. Do you want to save?", "FFXED", JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel or closing the dialog aborts the quit, as does a Yes whose save fails; No
			// falls through to exit without saving.
			if(n == JOptionPane.CANCEL_OPTION || n == JOptionPane.CLOSED_OPTION) return;
			else if(n == JOptionPane.YES_OPTION && commitChanges() == false) return;
		}
		// The settings are written on every quit that goes ahead, whether or not the save was
		// written.
		writeSettings();
		System.exit(0);
	}
	
	final void populateMenu(JMenu menu)
	{
		// MainListener tells the items apart by these mnemonics.
		String[] texts = {"Move Up", "Move Down", "Move to Top", "Move to Bottom", "Remove", "Open Directory", "Load From Here"};
		char[] keys = {'U', 'D', 'T', 'B', 'R', 'O', 'L'};
		for(int i = 0; i < texts.length; i++) {
			JMenuItem item = new JMenuItem(texts[i], keys[i]);
			item.addActionListener(listener);
			menu.add(item);
		}
	}
	
	/**
	 * The settings file holds the mymc.exe path on its first line, then one favourite directory a
	 * line.
	 */
	private static File settingsFile()
	{
		// Kept in the user's home directory, so the settings persist across runs.
		return new File(System.getProperty("user.home"), ".ffxed");
	}
	
	private void readSettings()
	{
		List<String> lines;
		try {
			lines = Files.readAllLines(settingsFile().toPath());
		} catch(IOException e) {
			// A missing or unreadable file leaves no tool path and no favourites.
			return;
		}
		// An empty first line means no tool path has been chosen.
		if(lines.size() > 0 && lines.get(0).length() > 0) mymcFile = new File(lines.get(0));
		// Using min(1, size) keeps subList valid when the file is empty.
		for(String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
			File f = new File(line);
			// A root such as C:\ has an empty getName, so its whole path is used as the label;
			// labels always end in a backslash.
			String name = (f.getName().length() == 0) ? f.getPath() : f.getName();
			JMenu menu = new JMenu(name.endsWith("\\") ? name : (name + '\\'));
			populateMenu(menu);
			favoriteFiles.add(f);
			favoriteMenus.add(menu);
			favoritesPopupMenu.add(menu);
		}
	}
	
	final void writeSettings()
	{
		// An empty first line is written when no tool path is known, so the favourites always
		// start on the second line.
		StringBuilder sb = new StringBuilder((mymcFile == null) ? "" : mymcFile.getPath()).append('\n');
		for(File f : favoriteFiles) sb.append(f.getPath()).append('\n');
		try {
			// Written as UTF-8, the charset Files.readAllLines uses by default when readSettings
			// reads it back.
			Files.write(settingsFile().toPath(), sb.toString().getBytes("UTF-8"));
		} catch(IOException e) {
			JOptionPane.showMessageDialog(frame, "ERROR: Could not write " + settingsFile().getPath(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Sets (on) or clears bit c, or all seven bits when c is -1, of every node whose type lies in
	 * range, both ends included.
	 */
	final void applyRangeFlag(int c, int[] range, boolean on)
	{
		// Visits each node's type byte, from 8748 up to 10466.
		for(int n = NODES; n < NODES + 2 * NODE_COUNT; n += 2) {
			int type = saveData.readUnsignedByte(n);
			if(type < range[0] || type > range[1]) continue;
			// With c = -1 the loop covers bits 0 to 6; with c = 2 it changes bit 2 only.
			for(int bit = (c == -1) ? 0 : c; bit <= ((c == -1) ? 6 : c); bit++) saveData.writeBit(n + 1, bit, on);
		}
	}
	
	final void activateAll()
	{
		applyRangeFlag(-1, ALL_TYPES, true);
	}
	
	final void deactivateAll()
	{
		applyRangeFlag(-1, ALL_TYPES, false);
	}
	
	final void activateAllFor(int c)
	{
		applyRangeFlag(c, ALL_TYPES, true);
	}
	
	final void deactivateAllFor(int c)
	{
		applyRangeFlag(c, ALL_TYPES, false);
	}
	
	final void setLastNodeTypes(byte b)
	{
		// Writes the type bytes from 10404 to 10466 in steps of 2: these are nodes 828 to 859, the
		// last 32 of the 860 nodes.
		for(int i = 10404; i <= 10466; i += 2) saveData.writeByte(i, b);
	}
	
	final void refreshSphereGrid()
	{
		// The labels are refreshed before the rows, so the combo and the rows both reflect the
		// current bytes before the repaint.
		nodeSelector.refreshItems();
		nodeSelector.applyRows();
		nodeSelector.repaint();
	}
	
	/**
	 * Writes b as the party status of all 18 characters.
	 */
	final void setAllStatuses(byte b)
	{
		for(ListItem item : characterSlots) {
			// The status byte is written at 22075 + 148c, the same byte that each label and
			// statusRow read.
			saveData.writeByte(22075 + item.getOffset(), b);
			item.refreshLabel();
		}
		characterSelector.repaint();
	}
}
