/*
 * Window listener that sends a close request to owner.quit, the same exit path QuitAction uses.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter
{
	private FFXED owner;

	WindowCloseHandler(FFXED o) {
		owner = o;
	}
	
	@Override
	public final void windowClosing(WindowEvent e) {
		owner.quit();
	}
}
