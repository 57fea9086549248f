package lwst;

import Common.Constants;

import java.io.Serializable;

/**
 * The table-wide values saved with a worksheet: its module type, column count and column totals,
 * work-up factor, protection flags, altered flags and, for a project's code list, the secure job
 * code and account (encrypted) that tie the project to one company account.
 */
public class BasicTableData implements Serializable, Cloneable
{
	/**
	 * Kept at 3001 so worksheets saved earlier still deserialize; changing it makes them
	 * unreadable.
	 */
	static final long serialVersionUID = 3001L;
	public int moduleType = Constants.worksheet_fl;
	public int colnum = 0;
	public double columnTotals[] = new double[Constants.maxcols];
	public double wsFactor = 1.0;				// the sheet's total is divided by this in its parent cell
	public boolean modifiable = true;			// column structure may be changed
	public boolean passwordProtected = false;
	public boolean alteredFlag = false;			// needs saving
	public boolean dataAlteredFlag = false;		// cell data changed
	public boolean notesAreOpen = false;
	public String secureJobCode = null;			// null when the project is not secured
	public String secureAccountName = null;
	public String localProjectName = "";		// projects whose resource libraries supply new resources
	public String externalProjectName = "";

	@Override
	public Object clone()
	{
		try
		{
			BasicTableData copy = (BasicTableData) super.clone();
			// super.clone shares arrays, so without this the copy's column totals would change the
			// original's.
			copy.columnTotals = columnTotals.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen, since the class implements Cloneable.
			return null;
		}
	}
}
