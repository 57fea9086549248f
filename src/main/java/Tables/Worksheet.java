/*
 * Holds a table bound to one cell of a parent table. The data constructors link the TableData to
 * this table and to the parent's data, set the module type and element number, and then build a
 * Formula and call Setup. Recalculate clears the column totals, recomputes every row through
 * RecalculateRow and RecalculateCell, and checks resources on rows with a nonzero value. It then
 * passes the change in the value-column total up to the parent's column total. ValidateResource
 * records errors in the project for unresourced, unknown or zero-rate items, and can add new codes
 * to the project's local resources.
 */
package Tables;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import General.Global;
import General.VJClient;

import Project.Project_2;

import Worksheets.Formula;
import Worksheets.Item;

import java.util.Vector;

import lwst.TableData;
import lwst.TableList;

/**
 * Worksheet table attached to a cell of a parent table.
 */
public class Worksheet extends EWSTable
{
	/**
	 * Data of the parent table. While it is null, AdjustParentTotal and RecalculateParentRow do
	 * nothing.
	 */
	public TableData ptd;
	
	@Override
	protected void finalize() throws Throwable
	{
		if (Constants.debugMode)
			System.err.println("Finalizing Worksheet " + id);
	}

	@Override
	public void dispose()
	{
		// ptd is cleared before the base dispose; an exception is reported rather than thrown.
		try
		{
			ptd = null;
			super.dispose();
		}
		catch (Exception ex)
		{
			VJClient.ExceptionError("WUSTable.dispose()", ex, this);
		}
	}

	@Override
	public void Setup()
	{
		// Builds the Item over the current td, so td must already be assigned; both data
		// constructors call this after setting it.
		tableList = new TableList();
		item = new Item(thisProject, this, td);
	}

	/**
	 * @param _thisProject
	 */
	public Worksheet(Project_2 _thisProject)
	{
		// Sets only the project; no data, parent link or formula is assigned.
		thisProject = _thisProject;
	}

	/**
	 * @param _thisProject
	 * @param d Data of this worksheet
	 * @param ptd Data of the parent table
	 * @param prow Row in the parent table
	 * @param pcol Column in the parent table
	 */
	public Worksheet(Project_2 _thisProject, TableData d, TableData ptd, int prow, int pcol)
	{
		thisProject = _thisProject;
		thisTable = this;
		parentTable = null;
		td = d;
		td.ltable = this;
		td.ltable.td = td;
		td.masterWS = this.ptd = ptd;
		
		if (ptd != null)
			parentTable = ptd.ltable;
		// The parent coordinates are stored both on this table and on its data.
		td.parentRow = this.parentRow = prow;
		td.parentColumn = this.parentCol = pcol;
		// This constructor always marks the data as a plain worksheet with element number -1; the
		// seven-argument constructor takes both from its caller.
		td.btd.moduleType = Constants.worksheet_fl;
		elementNumber = -1;
		
		formula = new Formula(thisProject, this, td);
		Setup();
		title = "";

		try
		{
			Constants.lTableCounter++;
			// data refers to the same row collection as td.tableData.
			data = td.tableData;
		}
		catch (Exception ex)
		{
			VJClient.ExceptionError(ex);
		}

	}
	
	/**
	 * @param _thisProject
	 * @param wsType Module type of this worksheet
	 * @param elno Element number
	 * @param d Data of this worksheet
	 * @param ptd Data of the parent table
	 * @param prow Row in the parent table
	 * @param pcol Column in the parent table
	 */
	public Worksheet(Project_2 _thisProject, int wsType, int elno, TableData d, TableData ptd, int prow, int pcol)
	{
		thisProject = _thisProject;
		thisTable = this;
		parentTable = null;
		td = d;
		td.ltable = this;
		td.ltable.td = td;
		td.masterWS = this.ptd = ptd;
		// As in the five-argument constructor, parentTable stays null when no parent data is
		// given.
		if (ptd != null)
			parentTable = ptd.ltable;
		td.parentRow = this.parentRow = prow;
		td.parentColumn = this.parentCol = pcol;
		td.btd.moduleType = wsType;
		elementNumber = elno;
		
		formula = new Formula(thisProject, this, td);
		Setup();
		title = "";

		try
		{
			Constants.lTableCounter++;
			data = td.tableData;
		}
		catch (Exception ex)
		{
			VJClient.ExceptionError(ex);
		}

	}

	@Override
	public String GetParentQty()
	{
		// Returns the parent row's quantity as text, or an empty string when there is no parent
		// table.
		if (parentTable != null)
			return Convert.DoubleToString(parentTable.GetQty(parentRow));
		else
			return "";
	}

	@Override
	public void Recalculate()
	{
		try
		{
			// delta starts as minus the old value-column total, and the new total is added after
			// the loop, so it holds the net change. For example, an old total of 100 and a new one
			// of 130 give 30, which marks the data altered and is added to the parent's column
			// total.
			double delta = -td.ValueColumnTotal();
			
			// autoRecalc is held true through the loop so that a variable assignment met in
			// RecalculateCell does not start a nested full Recalculate.
			td.autoRecalc = true;
			td.GetMajorColumns();
			// Totals are cleared because RecalculateRow, called with recalctype true, adds each
			// row's contribution straight into columnTotals.
			td.ClearColumnTotals();

			for (int row = 0; row < td.tableData.size(); row++)
			{
				RecalculateRow(td, row, -1, true);
				// Resources are checked only for rows with a nonzero value, and never in qwus_fl
				// or vet_fl sheets.
				if (td.btd.moduleType != Constants.qwus_fl && td.btd.moduleType != Constants.vet_fl && td.GetValue(row, td.cp.ValueColumn()) != 0)
					ValidateResource(row);
			}

			delta += td.ValueColumnTotal();

			if (delta != 0)
				td.SetDataAsAltered();
			
			AdjustParentTotal(delta);
	
			td.autoRecalc = false;
		}
		catch (Exception ex)
		{
			LMessage.ExceptionError(ex, Constants.debugMode);
		}
	}

	/**
	 * Walks display positions 0 to colnum-1, maps each one to a column, and skips isetcol and
	 * positions that have no column. A row that fails ValidatePercentage is left untouched, and
	 * UpdateDynamicVariable runs once after all columns.
	 */
	public void RecalculateRow(TableData stable, int row, int isetcol, boolean recalctype)
	{
		double delta = 0;
		
		if (!ValidatePercentage(row))
			return;
		
		for (int col = 0; col < stable.btd.colnum; col++)
		{
			if (col != isetcol)
			{
				int fcol = FindColumnAtPosition(col);
				if (fcol >= 0)
				{
					if (stable.cp.lcolumn[fcol].coltotal != 0)
					{
						if (!recalctype)
							delta = -stable.GetValue(row, fcol);
						else
							delta = 0;
					}
	
					RecalculateCell(row, fcol);
	
					if (stable.cp.lcolumn[fcol].coltotal != 0)
					{
						// only subtotal type 3 and unlisted types add the cell value
						switch (SubTotalType(row))
						{
							case 0:
							case 1:
							case 2:
							case 4:
							case 5:
								break;
		
							case 3:
								delta += stable.GetValue(row, fcol);
								break;
		
							default:
								delta += stable.GetValue(row, fcol);
								break;
						}
	
						// With recalctype false, a cell that goes from 40 to 55 passes 15 to
						// AdjustColumnTotal when its subtotal type adds the value; for types 0, 1,
						// 2, 4 and 5 it passes -40.
						if (!recalctype)
							AdjustColumnTotal(delta, fcol);
						else
							stable.btd.columnTotals[fcol] += delta;
					}
				}
			}
		}
		UpdateDynamicVariable(row);
	}
	
	public void RecalculateParentRow()
	{
		try
		{
			// The parent row is recalculated, in the parent's table, only when parent data and both
			// coordinates are present. Errors here are ignored.
			if (ptd != null && parentRow > -1 && parentCol > -1) {
				parentTable.RecalculateRow(parentRow, parentCol, false);
				UpdateParentDetails();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public void RecalculateCell(int row, int fcol)
	{
		try
		{
			// A negative column comes from FindColumnAtPosition finding no column at that
			// position.
			if (fcol < 0)
			{
				return;
			}

			TableData table = td;

			if (table.IsSubTotalRow(row))
			{
				return;
			}

			// "<=>" found after the first character marks a variable assignment. Outside a full
			// Recalculate, autoRecalc is false, so the assignment triggers one.
			if (table.GetString(row, fcol).indexOf("<=>") > 0) {
				ParseVariableAssignment(table.GetString(row, fcol), row, fcol);
				if (!table.autoRecalc)
					Recalculate();
			}

			// Cells that hold their own workup sheet take the schedule or WUS recalculation
			// instead of the column formula.
			if (table.IsWUS(row, fcol))
			{
				if (table.IsSchedule(row, fcol))
				{
					RecalculateWSSchedule(row, fcol);
				}
				else
					RecalculateWUS(row, fcol);
			}
			else
			{
				// value column of a percentage unit row is not evaluated
				if ( fcol != table.ValueColumn() || !table.GetString(row, table.cp.UnitColumn).startsWith("%") )
				{
					// The column formula is applied only when the column has one and the cell is
					// not overridden. A failed evaluation is reported and leaves the cell
					// unchanged.
					if (table.cp.lcolumn[fcol].forms.length() > 0 && !Utilities.IsOverRiddenCell(table.GetString(row, fcol)))
					{
						try
						{
							table.Set(row, fcol, EvaluateFormula(row, fcol));
						}
						catch (Exception ex)
						{
							LMessage.ExceptionError(ex, Constants.debugMode);
						}
					}
					else if (table.GetString(row, fcol).indexOf("<=>") > 0)
						ParseVariableAssignment(table.GetString(row, fcol), row, fcol);
				}

				Thread.yield();
			}
			
		}
		catch (Exception ex)
		{
			LMessage.ExceptionError("Recalculator.EvaluateCell", ex);
		}
	}
	
	@Override
	public int ElementNumber()
	{
		return elementNumber;
	}
	
	/**
	 * @param vpos
	 * @return column whose position is vpos, or -1 if none
	 */
	public int FindColumnAtPosition(int vpos)
	{
		// A linear scan in which the first column with the given position wins.
		for (int fcol = 0; fcol < td.btd.colnum; fcol++)
			if (td.cp.lcolumn[fcol].position == vpos)
				return fcol;
		return -1;
	}
	
	@Override
	public boolean ValidateResource(int srow)
	{
		// Returns true when the row needs no resource or passes every check, and false after
		// recording an error. Checks run in this order: subtotal rows, tables with neither an RC
		// nor a Cost column, rows without a code, and then the code's existence and rate.
		TableData qtable = td;

		try
		{
			if (SubTotalType(srow) >= 0) // subtotal rows need no resource
				return true;

			if (qtable.cp.RCColumn == -1 && qtable.cp.CostColumn == -1) // No RC or Cost Column
				return true;

			// Without an RC column, a row whose value and rate are not worked up in sub-sheets
			// counts as unresourced unless the preference ignores this.
			if (qtable.cp.RCColumn == -1 && !qtable.IsWUS(srow, qtable.cp.ValueColumn()) && !qtable.IsWUS(srow, qtable.cp.RateColumn) && !Global.preferences.ignoreUnresourcedItems)
			{
				thisProject.GenerateErrorRecord(td, "Unresourced Cost Item", srow, qtable.cp.ValueColumn(), false);
				return false;
			}

			// With an empty code, a nonzero plain value is unresourced. If that is ignored, a
			// nonzero value with zero quantity is still reported as cost without quantity.
			if (qtable.GetString(srow, qtable.cp.RCColumn).length() == 0) // no resource code
			{
				if (!qtable.IsWUS(srow, qtable.cp.RateColumn) && qtable.GetValue(srow, qtable.cp.ValueColumn()) != 0 && !qtable.IsWUS(srow, qtable.cp.ValueColumn()) && !Global.preferences.ignoreUnresourcedItems)
				{
					thisProject.GenerateErrorRecord(td, "Unresourced Cost Item", srow, qtable.cp.RCColumn, false);
					return false;
				}

				if (qtable.GetValue(srow, qtable.cp.ValueColumn()) != 0 && qtable.GetValue(srow, qtable.cp.QtyColumn) == 0 && !qtable.IsWUS(srow, qtable.cp.ValueColumn()))
				{
					thisProject.GenerateErrorRecord(td, "Item '" + Convert.SubString(qtable.GetString(srow, qtable.cp.DescriptionColumn), 0, 30) + "' has COST but no QTY", srow,
							qtable.cp.QtyColumn, true);
					return false;
				}
				return true;
			}

			// An unknown code is offered as a new resource unless its CC cell holds "+" or the
			// global check is off.
			if (!thisProject.localResources.Exists(qtable.GetString(srow, qtable.cp.RCColumn)) && !qtable.GetString(srow, qtable.cp.CCColumn).equals("+") && Global.checkForNewResources)
			{
				// The candidate row follows the resource table's column order, matching columns by
				// heading and leaving unmatched ones empty.
				Vector data = new Vector();
				for (int fcol = 0; fcol < ((TableData) (thisProject.localResources.td)).btd.colnum; fcol++)
				{
					int mycol = qtable.FindColumn(((TableData) (thisProject.localResources.td)).cp.lcolumn[fcol].heading);
					if (mycol > -1)
						data.add(qtable.CleanCell(srow, mycol));
					else
						data.add("");
				}

				// A plain rate is also copied into the purchase price column, and the bid currency
				// code is filled in, wherever those columns exist.
				if (!qtable.IsWUS(data.get(((TableData) (thisProject.localResources.td)).cp.RateColumn))) // not wus table
				{
					try
					{
						if (thisProject.currencies.PurchasePriceColumn() > -1)
							data.set(thisProject.currencies.PurchasePriceColumn(), data.get(((TableData) (thisProject.localResources.td)).cp.RateColumn)); // assign Purchase Price from input Rate
						if (thisProject.currencies.CurrencyNameColumn() > -1)
							data.set(thisProject.currencies.CurrencyNameColumn(), thisProject.currencies.code[thisProject.currencies.bidRate]);
					}
					catch (Exception ee)
					{
						VJClient.ExceptionError(ee, this);
					}
				}

				// ConfirmNewResource may return null, in which case nothing is added; otherwise a
				// clone of the row is stored and the resource list is refreshed.
				if (!Global.preferences.doNotConfirmAddingNewRC)
					data = thisProject.localResources.ConfirmNewResource(data);

				if (data != null) {
					(thisProject.localResources).AddResource((Vector) data.clone());

					if (rcListPanel != null && rcListPanel.rcListTable != null) {
						rcListPanel.rcListTable.Update();
					}
				}
			}

			if (!thisProject.localResources.Exists(qtable.GetString(srow, qtable.cp.RCColumn))) // does not exist (above didnt create it)
			{
				thisProject.GenerateErrorRecord(td, "Resource '" + qtable.GetString(srow, qtable.cp.RCColumn) + "' does not exist", srow, qtable.cp.RCColumn, false);
				return false;
			}
			else if (qtable.GetValue(srow, qtable.cp.QtyColumn) == 0 || qtable.GetString(srow, qtable.cp.RateColumn).length() != 0 || qtable.IsOmitted(srow))
			{
				// Even when the row is accepted, a nonzero value with zero quantity is still
				// recorded as cost without quantity.
				if (qtable.GetValue(srow, qtable.cp.ValueColumn()) != 0 && qtable.GetValue(srow, qtable.cp.QtyColumn) == 0)
				{
					qtable.GetValue(srow, qtable.cp.QtyColumn);
					thisProject.GenerateErrorRecord(td, "Item '" + Convert.SubString(qtable.GetString(srow, qtable.cp.DescriptionColumn), 0, 30) + "' has COST but no QTY", srow,
							qtable.cp.QtyColumn, true);
				}
				return true;
			}
			// Reached only for a known code with nonzero quantity, an empty rate cell and a row
			// that is not omitted.
			thisProject.GenerateErrorRecord(td, "Resource '" + qtable.GetString(srow, qtable.cp.RCColumn) + "' has zero rate", srow, qtable.cp.RCColumn, true);
			return false;
		}
		catch (Exception ex)
		{
			VJClient.ExceptionError(ex, this);
			return false;
		}
	}

	@Override
	public void AdjustParentTotal(double delta)
	{
		try
		{
			// Adds delta straight into the parent's total for parentCol; nothing happens without
			// parent data or when the column is negative.
			if (ptd != null && parentCol >= 0)
				ptd.btd.columnTotals[parentCol] += delta;
		}
		catch (Exception ex)
		{
			VJClient.ExceptionError(ex, this);
		}
	}
	
	@Override
	public void Close()
	{
		try
		{
			// The data's back link is cleared first, then sub-sheets are closed, and altered data
			// is saved before dispose; an exception is reported rather than thrown.
			td.ltable = null;
			CloseAllWSTables();
			if (td.btd.alteredFlag)
				td.Save();
			dispose();
		}
		catch (Exception ex)
		{
			VJClient.ExceptionError("Closing WUSTable", ex, this);
		}
	}
}
