/**
 * Runnable that constructs FFXED when run. Creating the object alone builds nothing.
 */
final class Launcher implements Runnable
{
	@Override
	public final void run()
	{
		new FFXED();
	}
}
