package Common;

/**
 * Reads cell text in the pre-3.0 format, where the attributes were leading control characters:
 * an optional alignment character (Constants.leftAttribute .. justifyAttribute, 0 to 3) followed
 * by an optional style character (Constants.underlineAttribute .. underlineBoldItalicAttribute,
 * 2 to 8, whose value less one is a mask: 1 underline, 2 bold, 4 italic). Project_2 turns them
 * into the current <r>/<c>/<b>/<i>/<u> markers.
 */
public class OldTextAttributes
{
	public boolean bold, underline, italic, allignmentSet;
	public int allignment;
	String text = "";

	/**
	 * Every field is reset first, so one instance can be reused across cells.
	 */
	public void SetUp(String s)
	{
		bold = underline = italic = allignmentSet = false;
		allignment = Constants.left_justify;
		text = s == null ? "" : s;
		int pos = 0;
		// The first character is read as alignment only when a second one follows and is below 9.
		// A lone character stays as text.
		if (text.length() > 1 && text.charAt(0) <= Constants.justifyAttribute && text.charAt(1) < 9)
		{
			allignmentSet = true;
			allignment = text.charAt(0);
			pos = 1;
		}
		if (pos < text.length() && text.charAt(pos) >= Constants.underlineAttribute && text.charAt(pos) <= Constants.underlineBoldItalicAttribute)
		{
			// For example, style character 6 gives mask 5: underline and italic.
			int mask = text.charAt(pos) - 1;
			underline = (mask & 1) != 0;
			bold = (mask & 2) != 0;
			italic = (mask & 4) != 0;
			pos++;
		}
		// Any other control characters left in the text are dropped.
		text = text.substring(pos).replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
	}

	public String GetText()
	{
		return text;
	}
}
