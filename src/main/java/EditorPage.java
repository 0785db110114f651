import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * One page of rows. load() reloads every row, a LinkedComboRow through its linked rows, and save()
 * writes every row into memory, as closing the window does.
 */
final class EditorPage extends JDialog
{
	private OptionPanel[] rows;
	
	public EditorPage(FFXED o, String title, int columns, Component[] parts, OptionPanel[] rowsIn)
	{
		super(o.frame, title);
		// Rows load and save in this order, which may differ from the order the parts are shown
		// in.
		rows = rowsIn;
		// Zero rows lets the grid add as many rows as the parts need.
		getContentPane().setLayout(new GridLayout(0, columns));
		for(Component c : parts) getContentPane().add(c);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// This saves into memory only; the file is written elsewhere.
				save();
			}
		});
		pack();
		setLocationRelativeTo(o.frame);
	}
	
	public final void load()
	{
		for(OptionPanel row : rows) {
			if(row instanceof LinkedComboRow) {
				((LinkedComboRow)row).refreshItems();
				((LinkedComboRow)row).applyRows();
			} else row.load();
		}
	}
	
	public final void save()
	{
		for(OptionPanel row : rows) row.save();
	}
}
