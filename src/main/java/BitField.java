/**
 * Names one bit of the shared save data. The constructor splits a flat bit index into byte and
 * bit, so index 13 at offset 100 gives byte 101, bit 5. matches compares that bit with
 * expectedValue, and write(true) stores expectedValue. setOffset adds to the base rather than the
 * current offset, so repeated calls never accumulate.
 */
final class BitField
{
	private FFXED owner;
	private int byteOffset;
	private int baseOffset;
	private int bitIndex;
	private boolean expectedValue;

	public BitField(FFXED o, int offsetIn, int indexIn, boolean truth)
	{
		owner = o;
		baseOffset = offsetIn + (indexIn/8);
		byteOffset = baseOffset;
		bitIndex = indexIn % 8;
		expectedValue = truth;
	}
	
	public final boolean matches()
	{
		if(owner.saveData.testBit(byteOffset, bitIndex) == expectedValue) return true;
		else return false;
	}
	
	public final void setOffset(int offset)
	{
		byteOffset = baseOffset + offset;
	}
	
	public final void write(boolean value)
	{
		owner.saveData.writeBit(byteOffset, bitIndex, (value) ? expectedValue : !expectedValue);
	}
	
	public final int getOffset()
	{
		return byteOffset;
	}
}
