package lwst;

import Common.Constants;

import java.awt.Color;
import java.io.Serializable;

/**
 * One column of a worksheet: heading, width, data type, precision and rounding, alignment, column
 * formula, work-up sheet type, entry rules and display/print options.
 */
public class LColumn implements Serializable, Cloneable
{
	/**
	 * Kept at 3001 so saved columns still deserialize.
	 */
	static final long serialVersionUID = 3001L;
	public String heading = "";
	public String forms = "";					// column formula, e.g. "[QTY]*[RATE]"
	public int cwidth = 80;						// width in pixels
	public int position = 0;					// display position
	public int column_format_type = Constants.text_format;
	/**
	 * Holds a character code: '2' means two places; Precision reads '0' to '9' and uses 2 for the
	 * letters.
	 */
	public int decplaces = 'c';					// 'q', 'r', 'c' (project precisions) or '0'+places
	public int round = Constants.round;			// round, round_up or round_off
	public int allign = Constants.left_justify;
	public int edit_type = Constants.insert_mode;
	public int workup_sheet_type = 0;			// 0 none, 3 quantity, 4 rate, 17 cost
	public int coltotal = 0;					// 1 when the column is totalled
	public int ucase = 0;						// 1 when entries are upper-cased
	public int disableWrap = 0;
	public boolean allowSpace = true;
	public boolean showComma = false;
	public boolean hidden = false;
	public boolean protect = false;
	public boolean printable = true;
	public boolean recalcFlag = false;
	public boolean receiveOHFlag = false;
	public boolean colourFlag = false;
	public boolean fontFlag = false;
	public boolean isLocked = false;			// only managers may edit
	public boolean isRC = false;				// holds resource codes
	public Color fg = null;						// null: the table's colours
	public Color bg = null;

	// Applies the column's entry rules to a value: upper case, and no spaces unless allowed.
	public String ValidateData(String data)
	{
		// null becomes "", so callers always get a String.
		if (data == null)
			return "";
		if (ucase != 0)
			data = data.toUpperCase();
		if (!allowSpace)
			data = data.replace(" ", "");
		return data;
	}

	@Override
	public Object clone()
	{
		try
		{
			// A shallow copy is enough: the fields are primitives, Strings and Colors, which
			// cannot change.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
}
