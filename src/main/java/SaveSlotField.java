/*
 * Save-slot number row that keeps the text field, the edited value and the last written value
 * apart. save clamps typed input to 1 through 99, and loadSlot reads the value from the save data.
 * saveSlot writes the value to a file only when it differs from the written copy, which is the
 * difference isModified reports.
 */
import java.io.File;

final class SaveSlotField extends TextValueRow
{
	private FFXED owner;
	private String currentValue;
	private String savedValue;
	
	public SaveSlotField(FFXED o)
	{
		super(o, "Save Slot Number:", -1, 0);
		owner = o;
		currentValue = "";
		savedValue = "";
	}
	
	public final void loadSlot()
	{
		if(field.isEnabled()) {
			currentValue = owner.saveData.getSlotNumber();
			savedValue = currentValue;
			field.setText(currentValue);
		}
	}
	
	public final void saveSlot(File f)
	{
		if(currentValue.equals(savedValue)) return;
		savedValue = currentValue;
		// A one-digit value is zero-padded before writing, so 7 is written as 07.
		if(currentValue.length() != 2) {
			owner.saveData.writeSlotNumber(f, "0"+currentValue);
		} else {
			owner.saveData.writeSlotNumber(f, currentValue);
		}
	}
	
	/**
	 * Empty on purpose: the slot number is read through the no-argument loadSlot instead.
	 */
	@Override
	public final void loadSlot(int offset)
	{
	}
	
	@Override
	public final void load()
	{
		if(field.isEnabled()) field.setText(currentValue);
	}
	
	@Override
	public final void save()
	{
		if(field.isEnabled() == false) return;
		try {
			int i = Integer.parseInt(field.getText());
			// Out-of-range input is clamped, so 0 or -5 becomes 1 and 150 becomes 99.
			if(i <= 0) i = 1;
			else if(i > 99) i = 99;
			currentValue = Integer.toString(i);
			field.setText(currentValue);
		} catch (NumberFormatException nfe) {
			field.setText("ERROR");
		}
	}
	
	public final boolean isModified()
	{
		return savedValue.equals(currentValue) == false;
	}
}
