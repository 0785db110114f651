/**
 * Ticked only when every BitField matches. On save, mode-specific writes come first at fixed
 * absolute offsets, which the slot offset does not shift. The group bits are written after them.
 */
final class BitGroupCheckBox extends BitCheckBox
{
	/**
	 * Selects extra behavior. Mode 8 gates enabling in load, modes 1 to 7 pick an extra write in
	 * save, and 0 or any other value adds nothing.
	 */
	private int mode;
	
	private FFXED owner;
	
	public BitGroupCheckBox(FFXED o, String nameIn, BitField[] bitFieldsIn)
	{
		super(o, nameIn);
		owner = o;
		bitFields = bitFieldsIn;
		mode = 0;
	}
	
	public BitGroupCheckBox(FFXED o, String nameIn, BitField[] bitFieldsIn, int modeIn)
	{
		super(o, nameIn);
		owner = o;
		bitFields = bitFieldsIn;
		mode = modeIn;
	}
	
	@Override
	public final void loadSlot(int slotOffset)
	{
		offset = slotOffset;
		for(BitField b : bitFields) b.setOffset(slotOffset);
		load();
	}
	
	@Override
	public final void load()
	{
		// In mode 8 the box is enabled only while the byte 17631 past the slot offset is zero and
		// the byte 17634 past it is -1.
		if(mode == 8) setEnabled((owner.saveData.readByte(17631+offset) == 0) && (owner.saveData.readByte(17634+offset) == -1));
		// Starts true, so an empty bitFields array leaves the box ticked.
		checked = true;
		for(int n = 0; n < bitFields.length; n++) {
			if(bitFields[n].matches() == false) {
				checked = false;
				break;
			}
		}
		checkBox.setSelected(checked);
	}
	
	/**
	 * Refreshes the cache without touching the box, so a later save writes only if the box now
	 * differs from the data.
	 */
	public final void recomputeChecked()
	{
		checked = true;
		for(int n = 0; n < bitFields.length; n++) {
			if(bitFields[n].matches() == false) {
				checked = false;
				break;
			}
		}
	}
	
	@Override
	public final void save()
	{
		if(checked != checkBox.isSelected()) {
			checked = checkBox.isSelected();
			// Modes 1 and 2 zero the whole byte holding the first field, on untick and on tick
			// respectively, before the loop sets the group bits.
			if((mode == 1) && (checked == false)) {
				owner.saveData.writeByte(bitFields[0].getOffset(), (byte)0);
			} else if((mode == 2) && (checked == true)) {
				owner.saveData.writeByte(bitFields[0].getOffset(), (byte)0);
			} else if(mode == 3) {
				if(checked) {
					owner.saveData.writeBit(698, 3, true);
					owner.saveData.writeBit(694, 3, false);
				} else {
					// On untick, mode 3 copies bit 3 of byte 3193 into both flag bits instead of
					// clearing them.
					owner.saveData.writeBit(694, 3, owner.saveData.testBit(3193, 3));
					owner.saveData.writeBit(698, 3, owner.saveData.testBit(3193, 3));
				}
			} else if(mode == 4) {
				owner.saveData.writeBit(961, 0, checked);
			} else if(mode == 5) {
				owner.saveData.writeBit(741, 0, checked);
			} else if(mode == 6) {
				if(checked) {
					owner.saveData.writeBit(3271, 1, true);
				} else if(owner.saveData.testBit(17612, 3) == false) {
					owner.saveData.writeBit(3271, 1, false);
				}
			} else if(mode == 7) {
				if(checked) {
					owner.saveData.writeBit(3271, 1, true);
					owner.saveData.writeBit(710, 2, true);
					owner.saveData.writeBit(710, 3, true);
					owner.saveData.writeBit(710, 4, true);
				} else if(owner.saveData.testBit(17612, 2) == false) {
					owner.saveData.writeBit(3271, 1, false);
				}
			}
			// The group bits are written last, so where a mode wrote the same byte, these bits
			// override it.
			for(BitField b : bitFields) b.write(checked);
		}
	}
}
