/*
 * Serializable link from a parent table cell to a worksheet schedule file under the project's
 * Schedules folder. The constructor copies the default template when the file is missing. Edit
 * opens the schedule in its own window. On close it saves changed data with a timestamped backup,
 * recalculates the parent row and shifts the parent column total by the change in the chosen
 * column total. GetValue and Recalculate reopen the file each time instead of keeping the data in
 * memory. IsAccessible asks for the project's worksheet password before an edit proceeds.
 */
package Tables;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Estimator;
import General.VJClient;

import Panels.VariablesListPanel;
import Panels.WSBottomPanel;
import Panels.WSTopPanel;

import Project.Project_2;

import Worksheets.Formula;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import lwst.LTable;
import lwst.LWindow;
import lwst.TableData;

public class WSSchedule implements Serializable
{
/**
 * A fixed serialVersionUID keeps serialized instances readable while this class's serial form
 * stays compatible.
 */
public static final long serialVersionUID = 3001L;
public String wsName;		// we know this is a filename, not the whole path
public String fileName;
/**
 * Index into btd.columnTotals that Edit and GetValue read as this schedule's result.
 */
public int valueColumn;	// a given worksheet schedule may have multiple places it wants to obtain a value from

public WSSchedule (Project_2 thisProject, String scheduleName)
	{

	wsName = FileUtilities_2.GetFilename (scheduleName);
	// The schedule is always resolved inside the given project's JOBDR Schedules folder, whatever
	// folder scheduleName carried.
	fileName = thisProject.JOBDR + "Schedules/" + wsName;

	if (!ScheduleExists ())
		{
		// A failed copy only informs the user; the object is still built, with fileName pointing
		// to a missing file.
		if (!FileUtilities_2.CopyFile ("Templates/DefaultSchedule.wsTemplate", fileName))
			LMessage.Inform ("The Default Schedule Template does not exist - cannot proceed");
		}

	}

//------------------------------------------------------------------------------------------------------
public WSSchedule Clone (Project_2 proj)
	{

	try
		{
		// Going through the constructor resolves the file in the target project's folder and
		// copies the template there if it is missing; any exception yields null.
		WSSchedule wss = new WSSchedule (proj, wsName);
		wss.valueColumn = valueColumn;

		return wss;
		}

	catch (Exception e)
		{
		return null;
		}

	}

//---------------------------------------------------------------------------------------------------
public boolean ScheduleExists ()
	{
	return FileUtilities_2.FileExists (fileName);
	}

//---------------------------------------------------------------------------------------------------
public void Edit (Project_2 thisProject, LTable theParent, int row, int wsCol)
	{
	// The point just below the edited cell places the password dialog under it.
	Rectangle r = theParent.table.getCellRect (row, theParent.table.convertColumnIndexToView (wsCol), true);
	Point pt = new Point (r.x, r.y + r.height);
	TableData td = new TableData (theParent.td, fileName);
	// The total captured before editing is the baseline for the adjustment applied on close.
	double openingValue = td.btd.columnTotals[valueColumn];

	if (IsAccessible (td, thisProject, theParent.table, pt))
		{
		String title = fileName;
		WUSTable wt = new WUSTable (thisProject, td);
		WSTopPanel tp = new WSTopPanel (thisProject, 90, wt);
		WSBottomPanel bp = new WSBottomPanel (wt, 25);

		td.btd.moduleType = Constants.schedule_fl;
		td.wsSchedule = this;
		wt.parentTable = theParent;
		wt.fileName = fileName;

		wt.table.getTableHeader ().addMouseListener (new TableHeaderMouseListener (thisProject, wt));

		LWindow lw = new LWindow (null, title, tp, wt, bp)
		{

			public void Close ()
				{

				// When altered, the schedule is saved in place and also to a timestamped copy
				// under TimedBackup. The parent row is then recalculated and its column total
				// shifted by the difference.
				if (td.btd.alteredFlag)
					{
					// Find locates this schedule's cell in the parent; p.y is passed as the row
					// and p.x as the column to RecalculateRow.
					Point p = theParent.td.Find (td.wsSchedule);

					td.Save (WSSchedule.this.fileName)	;	// Save directly

//					timestamped backup copy of the schedule
					String backupName = thisProject.JOBDR + "TimedBackup/Schedules/";
					FileUtilities_2.CreateFolder (backupName);
					td.Save (backupName + WSSchedule.this.wsName + Utilities.FormattedDate (" yy-MM-dd-HH-mm"));

					theParent.RecalculateRow (p.y, p.x, false);
					// If the total opened at 100 and closes at 130, the parent column total is
					// adjusted by +30.
					theParent.AdjustColumnTotal (td.btd.columnTotals[WSSchedule.this.valueColumn] - openingValue, wsCol);
					}

				// Disposal and removal from the parent's tableList happen whether or not the
				// schedule changed.
				super.dispose ();
				theParent.tableList.Remove (wt);
				}

		};

		theParent.tableList.Add (wt);
		Estimator.InitTimerTasks (lw, wt, bp.creditPanel);

		((JTabbedPane)lw.splitPane.getLeftComponent ()).addTab ("LookUp", lw.ltable.luListPanel);
		((JTabbedPane)lw.splitPane.getLeftComponent ()).addTab ("Variables",
				new VariablesListPanel (thisProject, lw.splitPane, wt));

		// The saved divider position is restored only when lookup settings exist.
		if (wt.td.lus != null)
			lw.splitPane.setDividerLocation (wt.td.lus.sliderPosition);

		lw.setVisible (true);

		wt.editable = true;
		wt.table.requestFocusInWindow ();

		}

	}

//--------------------------------------------------------------------------------------------------
public String EvaluateFormula (Project_2 proj, TableData td, int row, int wsCol)
	{

	try
		{
		Formula formula = new Formula (proj, td);
		double calculatedValue = formula.EvaluateWSFormula (td, td.cp.lcolumn[wsCol].forms, row, wsCol);
		String cell = "";

		// For numeric formats a zero result, or any result in the RC column, becomes an empty
		// cell, and a conversion that yields "0" is blanked as well; text columns take the
		// formula's resultString.
		if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format)
			{
			cell = "";

			if (calculatedValue != 0d && wsCol != td.cp.RCColumn)
				{
				cell = Convert.DoubleToString (calculatedValue);
				}

			if (cell.equals ("0"))
				cell = "";
			}

		else
			{
			cell = formula.resultString;
			}

		return cell;
		}

	catch (Exception e)
		{
		// Errors are reported and an empty cell is returned instead of propagating.
		VJClient.ExceptionError (e);
		return "";
		}

	}

//------------------------------------------------------------------------------------------------------
public double GetValue ()
	{
	TableData td = new TableData (fileName);

	// Reads the file on every call and scales the chosen total down by wsFactor: a total of 500
	// with wsFactor 2 gives 250. Because this is double division, a wsFactor of 0 gives Infinity
	// or NaN and no exception.
	return (td.btd.columnTotals[valueColumn] / td.btd.wsFactor);
	}

//----------------------------------------------------------------------------------------------------------
public boolean IsAccessible (TableData td, Project_2 project, JComponent c, Point p)
	{
	if (td.btd.passwordProtected)
		{
		// A null result means the dialog was cancelled: access is refused without a message, while
		// a wrong password gets one.
		String pwd = GUI_2.RequestPassword (c, "Enter the WUS Password", "", p);
		if (pwd == null ||	!pwd.equals (project.DecryptedPassword (project.wusPassword)))
			{
			if (pwd != null)
				LMessage.Inform (c, "Invalid Password");
			return false;
			}

		}

	return true;
	}

//---------------------------------------------------------------------------------------------------
public boolean Recalculate (Project_2 proj)
	{

	try
		{
		// Recalculates in a WUSTable that is never shown in a window, saves back to the same file
		// and closes it; any failure is reported and false is returned.
		TableData td = new TableData (fileName, true);
		WUSTable wus = new WUSTable (proj, td, false, false);
		wus.tableModel.Recalculate ();
		wus.td.Save (fileName);
		wus.Close ();
		return true;
		}

	catch (Exception e)
		{
		VJClient.ExceptionError ("Recalc of Schedule failed", e, true);
		}

	return false;
	}


}
