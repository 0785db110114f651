/**
 * Name and path pair that sorts by name alone. compareTo casts its argument and needs name set on
 * both entries. toString joins name and path with a space.
 */
final class RecentFileEntry implements Comparable
{
	public String name;
	public String path;
	
	private SaveData owner;
	
	RecentFileEntry(SaveData o)
	{
		owner = o;
		name = null;
		path = null;
	}
	
	@Override
	public final String toString()
	{
		return name + " " + path;
	}
	
	@Override
	public final int compareTo(Object rfe)
	{
		return name.compareTo(((RecentFileEntry)rfe).name);
	}
}
