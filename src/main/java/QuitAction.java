/*
 * Swing action that hands each invocation to owner.quit, the same exit path the window close
 * handler uses.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class QuitAction extends AbstractAction
{
	private FFXED owner;

	QuitAction(FFXED o) {
		owner = o;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.quit();
	}
}
