/*
 * Edits the resource library as an EWSTable, backed either by the project's shared resource
 * TableData or by a TableData loaded from a named file. Each constructor sets the table data, a
 * Formula evaluator, the title and the id, then calls Initialize, forces the module type to
 * rcf_fl, attaches the column-header popup listener and makes the table editable only when the
 * project is unlocked. The edit overrides refuse line inserts and deletes while
 * tableList.tableNumber is above zero, reject duplicate resource codes and flag composites. Close
 * unregisters the table, saves, unlocks the project, deletes undo files and backs up. Validate
 * explodes each composite row to detect recursion.
 */
package Tables;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import General.Global;
import General.VJClient;

import Project.Project_2;

import Worksheets.Formula;
import Worksheets.RCQTY;

import java.util.Vector;

import javax.swing.JFrame;

import lwst.TableData;

public class RCFTable extends EWSTable
{

public JFrame frame;
/**
 * When false, Close skips saving td but still unlocks the project, deletes the undo files and runs
 * the backup.
 */
public boolean saveOnClose = true;

/**
 * Releases the base table and then its class-level resources; an exception from either is reported
 * through ExceptionError and is not rethrown.
 */
public void dispose ()
	{

	try
		{
		super.dispose ();
		Utilities.DisposeClass (this.getClass ());
		}

	catch (Exception e)
		{
		VJClient.ExceptionError ("dispose()", e);
		}
	}

//----------------------------------------------------------------------------------------------
protected void finalize () throws Throwable
	{

	try
		{
		// Drops references to the project, table data, editors and panels; the finally block makes
		// super.finalize run even after the catch returns.
		thisProject = null;

		thisTable = null;

		td = null;
		tableModel = null;
		transferHandler = null;
		mtce = null;
		mtcr = null;
		theKeyListener = null;
		editor = null;
		undo = null;
		rcListPanel = null;
		item = null;
		loadLookUpList = null;
		templatesPanel = null;
		formula = null;
		}

	catch (Exception e)
		{
		return;
		}

	finally
		{
		super.finalize ();
		}

	}

//--------------------------------------------------------------------------------------------
public RCFTable (Project_2 theProject)
	{
	// Setup runs outside the try, so an exception from it reaches the caller instead of being
	// reported by ExceptionError.
	Setup ();

	try
		{
		thisProject = theProject;
		thisTable = this;

		// Shares the project's resource TableData and registers this table in localResources;
		// Close clears that registration first.
		td = thisProject.localResources.td;
		formula = new Formula (thisProject, td);
		thisProject.localResources.rcfTable = this;

		title = "Resource Library";
		fileName = thisProject.SetProjectFileName ("Resources");
		id = "RCF";

		// Runs only after td, formula, title, fileName and id have been assigned.
		Initialize ();

		td.btd.moduleType = Global.rcf_fl;		// overrides the project type
		editable = true;

		table.getTableHeader ().addMouseListener (new TableHeaderMouseListener (thisProject, this));
		// The final editable state is the inverse of the project lock.
		editable = !theProject.isLocked;
		}

	catch (Exception e)
		{
		VJClient.ExceptionError ("At RCFTable", e);
		}

	}

//--------------------------------------------------------------------------------------------
public RCFTable (Project_2 theProject, String fname)
	{
	Setup ();

	try
		{
		thisProject = theProject;
		thisTable = this;

		fileName = fname;
		// Loads a separate TableData from the given file instead of using the project's shared
		// resources, and this table is not registered in localResources.
		td = new TableData (this, fileName, true);

		if (Constants.debugMode)
			Global.SendHit (String.format ("RES Load At 'RCFTable':%s:%s", fname, Utilities.TimeOfDay ()));

		formula = new Formula (thisProject, td);

		// For "Library.Steel" the title and id become "Steel"; with no '.', lastIndexOf gives -1,
		// so the whole file name is used.
		title = fileName.substring (fileName.lastIndexOf (".") + 1);	// table title from the text after the last '.' of the file name
		id = title;

		Initialize ();
		td.btd.moduleType = Global.rcf_fl;		// overrides the project type
		editable = true;

		table.getTableHeader ().addMouseListener (new TableHeaderMouseListener (thisProject, this));
		editable = !theProject.isLocked;
		}

	catch (Exception e)
		{
		VJClient.ExceptionError ("At RCFTable", e);
		}

	}

//---------------------------------------------------------------------------------------------------
public void Activate ()
	{
	// Hides the measure window if one is open and revalidates the pinned menu when present.
	if (Constants.measureFromFile != null)
		Constants.measureFromFile.Hide ();

	if (menuPin != null)
		menuPin.Validate ();
	}

//-----------------------------------------------------------------------------------------------------
public void CheckForNewResources ()
	{
	}

//--------------------------------------------------------------------------------------------
public void Close ()
	{
	try
		{
		// Unregisters before anything else, so the project no longer refers to this table even if
		// a later step throws.
		thisProject.localResources.rcfTable = null;

		CloseAllWSTables ();
		SaveTableSettings ();

		if (saveOnClose)
			{
			// busyFlag and the notice bracket the save; the finally block clears the notice again
			// if Save throws.
			thisProject.busyFlag = true;
			thisProject.Notify ("Saving Resource Library");

			// The debug hit is sent only when Save returns true and the module type equals
			// Constants.rcf_fl.
			if (td.Save ())
				if (Constants.debugMode && td.btd.moduleType == Constants.rcf_fl)
					Global.SendHit (String.format ("RES Save At 'RCFTable':%s:%s",
							td.dataFilename, Utilities.TimeOfDay ()));

			thisProject.EndNotify ();
			thisProject.localResources.ResetTimeLoaded ();
			thisProject.busyFlag = false;
			}

		thisProject.accessControl.UnLockProject ();

		// Removes undo snapshot files from the front of undoList, deleting each file before
		// dropping its entry, until the list is empty.
		while (undoList.size () > 0)
			{
			FileUtilities_2.DeleteFile ((String)undoList.get (0));
			undoList.remove (0);
			}

		// The number of backups to keep comes from the user preferences.
		Backup (Global.preferences.timedBackUpNumber);
		}

	finally
		{
		thisProject.EndNotify ();	// just in case
		}

	}

//------------------------------------------------------------------------------------------------------
public void DeleteLines ()
	{

	// A tableNumber above zero blocks deletion; InsertLine applies the same guard before
	// delegating.
	if (tableList.tableNumber > 0)
		{
		LMessage.Inform (lwindow, "Not while a Composite is being edited");
		return;
		}

	super.DeleteLines ();
	}

//--------------------------------------------------------------------------------------------------
public void DoubleClicked (int row, int col)
	{

	// Double-clicking an empty Rate cell writes "+" into the CC column of that row before the base
	// handling, marking it as a composite; a Rate cell that already has text is left as it is.
	if (col == td.cp.RateColumn)
		{
		String s = td.GetString (row, col);
		if (s.length () == 0)
			td.SetCell ("+", row, td.cp.CCColumn);		// automatic setting of composite flag
		}

	super.DoubleClicked (row, col);
	}

//--------------------------------------------------------------------------------------------------
public void InsertLine ()
	{

	if (tableList.tableNumber > 0)
		{
		LMessage.Inform (lwindow, "Not while a Composite is being edited");
		return;
		}

	super.InsertLine ();
	}

//--------------------------------------------------------------------------------------------------
public double SetCell (Object value, int row, int wsCol)
	{

	// This only warns: the "%" is still passed on to super.SetCell.
	if (wsCol == td.cp.UnitColumn && value.equals ("%"))
		LMessage.Inform (lwindow, "You are using a reserved 'flag' character<br>which may not yield the result you expect");

	// Searches the RC column above the row (0 to row-1) and below it (row+1 to the end), skipping
	// the edited row itself, so re-entering a row's own code is allowed; for row 0 the upper range
	// is empty.
	if ((value.getClass () == String.class) && !value.equals ("") && wsCol == td.cp.RCColumn)
		{
		if (td.FindText ((String)value, 0, row - 1, td.cp.RCColumn, td.cp.RCColumn, true) >= 0
			|| td.FindText ((String)value, row + 1, td.tableData.size () - 1, td.cp.RCColumn, td.cp.RCColumn, true) >= 0)
			{
			LMessage.Inform (lwindow, "This Resource '" + value + "' already exists");
			// A duplicate is not stored, and 0 is returned in place of the base result.
			return 0;
			}
		}

	return super.SetCell (value, row, wsCol);
	}

//------------------------------------------------------------------------------------------------------
public void UpdateParent (double adjustment)
	{	// doesn't apply to Library Tables !
	}

//-----------------------------------------------------------------------------------------------
public void AdjustParentTotal (double adjustment)
	{
	// doesn't apply to Library Tables
	}

//-------------------------------------------------------------------------------------------------
public void Validate ()
	{
	// A single RCQTY is reused for every composite and cleared before each explosion.
	RCQTY rcQty = new RCQTY (thisProject);
	int level = 0;
	boolean checkFormat = true;

	thisProject.Message (1, "Checking the following Composites");

	for (int row = 0; row < td.tableData.size (); row++)
		{
		// Composite rows are those with "+" in the CC column, the same flag DoubleClicked sets.
		if (((Vector)td.tableData.get (row)).get (td.cp.CCColumn).equals ("+"))
			{
			thisProject.Message (2, td.GetString (row, td.cp.RCColumn));

			// Choosing "Ignore ALL" (option 0) turns off the RWUS format check for the remaining
			// rows; "Continue" keeps checking.
			if (checkFormat && !td.IsWUS (row, td.cp.RateColumn))
				{
				Object[] prompts =
				{"Ignore ALL",
				"Continue"
				};

				switch (LMessage.Option (lwindow, "Composite '" + td.GetString (row, td.cp.RCColumn)
						+ "' on row " + (row + 1) + " does not have a RWUS for it's Rate",
						prompts))
					{
					case 0:
						checkFormat = false;
						break;
					}

				}

			rcQty.Clear ();
			// Puts a quantity of 1 on this row only and explodes it; a false result from
			// ExplodeComposites is reported as recursion.
			rcQty.qty[row] = 1;
			if (!rcQty.ExplodeComposites (rcQty, 1, true))
				{
				LMessage.Inform (lwindow, "Composite '" + td.GetString (row, td.cp.RCColumn)
						+ "' on row " + (row + 1) + " is RECURSIVE");
				}

			}

		}

	}

//-----------------------------------------------------------------------------------------------------
public String ValidateCellEntry (String exp, int row, int wsCol)
	{
	exp = super.ValidateCellEntry (exp, row, wsCol);

	// The warning appears only the first time a flag entry starting with "0" is seen while
	// Global.omitFlagWarning is true, because the flag is then cleared; the entry is returned
	// unchanged either way.
	if (wsCol == td.cp.FlagColumn)
		if (exp.startsWith ("0"))
			if (Global.omitFlagWarning)
				{
				LMessage.Inform (lwindow, "Warning:<br>The value of ALL resources with this RC in the Estimate<br>"
						+ "will be omitted");
				Global.omitFlagWarning = false;
				}

	return exp;
	}

//----------------------------------------------------------------------------------------------------------
}
