/**
 * A ListItem whose linked rows with index n > 0 load at ids[n - 1].
 */
final class IdListItem extends ListItem
{
	public int[] ids;
	
	public IdListItem(FFXED o, String base, int offset, int[] idsIn)
	{
		// Address 0 and no list, so refreshLabel leaves the base name.
		super(o, base, offset, 0, null);
		ids = idsIn;
	}
}
