/**
 * Holds a named byte array and shows its name through toString. firstByte returns the first byte
 * as 0 to 255, so (byte)-1 gives 255, and it needs data to be non-empty.
 */
class SaveBlock
{
	protected String name;
	private byte[] data;
	
	@SuppressWarnings("unused")
	private FFXED owner;
	
	public SaveBlock(FFXED o)
	{
		owner = o;
	}
	
	public SaveBlock(FFXED o, String s, byte[] d)
	{
		owner = o;
		name = s;
		data = d;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	public final byte[] getData()
	{
		return data;
	}
	
	public final void setName(String s)
	{
		name = s;
	}
	
	public final int firstByte()
	{
		return data[0] & 0b11111111;
	}
}
