/*
 * Works out the shown values and subtotals for the rows of a worksheet TableData, and recalculates
 * the whole sheet. Recalculate builds a new Formula and clears the column totals. It then visits
 * each cell: nested TableData cells are recalculated recursively through a new WSTableData bound
 * to the child, schedules recalculate themselves, and formula cells are evaluated and written back
 * as strings by way of GetCellValue. Subtotal rows get their figures from CalculateSubTotal, which
 * scans the rows above using the flag string in the unit column.
 */
package Tables;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import Project.Project_2;

import Worksheets.Formula;

import java.awt.Point;
import java.util.Vector;

import lwst.TableData;

public class WSTableData
{
	TableData td;
	Project_2 thisProject;
	Formula formula;

	public WSTableData()
	{
	}

	/**
	 * Binds to a child table and records its position in the parent, but leaves formula unset
	 * until Recalculate builds it.
	 */
	public WSTableData(TableData td, int prow, int pcol)
	{
		this.td = td;
		td.parentRow = prow;
		td.parentColumn = pcol;
	}

	public WSTableData(TableData td)
	{
		this.td = td;
		Init();
	}

	public WSTableData(Project_2 proj, TableData td)
	{
		this.thisProject = proj;
		this.td = td;
		Init();
	}

	/**
	 * Uses thisProject, which is still null when the object was built from a TableData alone.
	 */
	public void Init()
	{
		formula = new Formula(thisProject, td);
	}

	/**
	 * Sums column wsCol over rows 0 to startRecord-1. A row whose flag has '*' at index 1 and
	 * whose subtotal type is at least subTotalType resets the sums, unless the type is 3. A flag
	 * starting with '%' and an empty RC cell gives qty * grandTotal / 100, so rows of 100 and 50
	 * followed by qty 10 give 15. Any exception returns 0.
	 */
	public double CalculateSubTotal(int startRecord, int wsCol, int subTotalType, boolean includeMarkups)
	{

		try
		{
			double			total = 0.00;
			double			subTotal = 0.00;
			double			grandTotal = 0.00;
			double			val;
			int					flagColumn = td.cp.UnitColumn;
			int					row;
			String			flag;

			row = -1;
			if (flagColumn >= 0)
			{
				while (++row < startRecord)
				{
					flag = td.GetString(row, flagColumn);
					if ( subTotalType != 3
						&&	Convert.GetChar(flag, 1) == '*' 
						&&	subTotalType <= td.SubTotalType(row) )
					{
						// A type-2 subtotal row resets a later request of type 1 or 2, but not one
						// of type 3.
						total = subTotal = 0.00;
					}
					else
					{
						// percentage rows take their value from the running grand total
						if (Convert.GetChar(flag, 0) == '%' && td.GetString(row, td.cp.RCColumn).length() == 0)
							val = td.CellValue(row, td.cp.QtyColumn) * grandTotal / 100.00;
						else
							val = td.CellValue(row, wsCol);

						// Rows with '%' at index 1 count in total only, so later percentage rows
						// do not compound on them.
						if (Convert.GetChar(flag, 1) != '%')
						{
							subTotal += val;
							grandTotal += val;
						}
						total += val;
					}
				}
			}

			if (subTotalType != 3)
				return total;

			if (td.IsWUS(startRecord, wsCol))
				return td.CellValue(startRecord, wsCol);

			// Type 3 is a percentage of everything above: a grandTotal of 200 and a qty of 5 give
			// 10, which is stored in the cell.
			double pval = grandTotal * td.GetValue(startRecord, td.cp.QtyColumn) / 100.00;
			td.SetCell(Convert.DoubleToString(pval), startRecord, wsCol);
			return pval;
		}

		catch (Exception e)
		{
			return 0.00;
		}
	}

	/**
	 * Same scan, except that when summing the quantity column, rows whose unit differs from match
	 * are skipped entirely.
	 */
	public double CalculateSubTotal(int startRecord, int wsCol, int subTotalType, boolean includeMarkups, String match)
	{
		try
		{
			double			total = 0.00;
			double			subTotal = 0.00;
			double			grandTotal = 0.00;
			double			val;
			int					flagColumn = td.cp.UnitColumn;
			int					row;
			String			flag;

			row = -1;
			// Drops the first character and then one leading '*', so "**m" becomes "m". An empty
			// result returns 0.
			match = match.substring(1);
			if (Convert.GetChar(match, 0) == '*')
				match = match.substring(1);
			if (match.length() == 0)
				return 0.00;

			if (flagColumn >= 0)
			{
				while (++row < startRecord)
				{
					flag = td.GetString(row, flagColumn);
					if ( subTotalType != 3
						&&	Convert.GetChar(flag, 1) == '*' 
						&&	subTotalType <= td.SubTotalType(row) )
					{
						total = subTotal = 0.00;
					}
					else
					{
						// percentage rows take their value from the running grand total
						if (Convert.GetChar(flag, 0) == '%' && td.GetString(row, td.cp.RCColumn).length() == 0)
							val = td.CellValue(row, td.cp.QtyColumn) * grandTotal / 100.00;
						else
							val = td.CellValue(row, wsCol);

						// quantities are only summed over rows with the matching unit
						if (		wsCol == td.cp.QtyColumn 
							&&	match.length() > 0
							&&	!match.equals(td.GetString(row, td.cp.UnitColumn)) )
							continue;

						if (Convert.GetChar(flag, 1) != '%')
						{
							subTotal += val;
							grandTotal += val;
						}
						total += val;
					}
				}
			}

			if (subTotalType != 3)
				return total;

			if (td.IsWUS(startRecord, wsCol))
				return td.CellValue(startRecord, wsCol);

			double pval = grandTotal * td.GetValue(startRecord, td.cp.QtyColumn) / 100.00;
			td.SetCell(Convert.DoubleToString(pval), startRecord, wsCol);
			return pval;
		}

		catch (Exception e)
		{
			return 0.00;
		}
	}

	/**
	 * Nested tables show their value-column total divided by wsFactor. Schedules show their own
	 * value. Plain and type-3 rows evaluate the column formula, or the cell text in the RC column,
	 * unless the column is text. If anything throws, the raw cell text is evaluated instead.
	 */
	public String GetCellValue(int row, int wsCol)
	{
		try
		{
			String			s;
			TableData		tdata;
			WSSchedule	sched;

			if (td.IsTableData(row, wsCol))
			{
				tdata = (TableData)((Vector)td.tableData.get(row)).get(wsCol);
				return Convert.DoubleToString(tdata.btd.columnTotals[tdata.ValueColumn()] / tdata.btd.wsFactor);
			}
			else if (td.IsSchedule(row, wsCol))
			{
				sched = (WSSchedule)((Vector)td.tableData.get(row)).get(wsCol);
				return Convert.DoubleToString(sched.GetValue());
			}
			else
			{
				String field;
				switch (td.SubTotalType(row))
				{
					case -1:
					case 3:

						if (td.cp.lcolumn[wsCol].forms.length() > 0 && wsCol != td.cp.RCColumn)
							field = td.cp.lcolumn[wsCol].forms;
						else
							field = td.GetString(row, wsCol);

						if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format)
						{
							field = formula.DoSubstitutions(td, field, row, wsCol);
							s = Convert.DoubleToString(formula.Evaluate(field));
							break;
						}
						else
							return field;
					// Other subtotal rows keep a quantity they already hold; otherwise they sum
					// quantities with the same unit. The rate column becomes cost divided by that
					// quantity, falling through to a plain subtotal when the quantity is zero.
					default:
						if (wsCol == td.cp.QtyColumn)
						{
							double qty = td.CellValue(row, td.cp.QtyColumn);
							if (qty != 0.00)
								return Convert.DoubleToString(qty);
							else
								return Convert.DoubleToString(CalculateSubTotal(row, wsCol, td.SubTotalType(row), false, td.GetString(row, td.cp.UnitColumn)));
						}
						else if (wsCol == td.cp.RateColumn)
						{
							double qty = CalculateSubTotal(row, td.cp.QtyColumn, td.SubTotalType(row), false, td.GetString(row, td.cp.UnitColumn));
							if (qty != 0.00)
							{
								double cost = CalculateSubTotal(row, td.cp.ValueColumn(), td.SubTotalType(row), false);
								return Convert.DoubleToString(cost / qty);
							}
						}
						// Other columns show the plain subtotal of the rows above this one.
						return Convert.DoubleToString(CalculateSubTotal(row, wsCol, td.SubTotalType(row), false));
				}
				return s;
			}
		}
		catch (Exception e)
		{
			String buffer = td.GetString(row, wsCol);
			if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format)
				buffer = Convert.DoubleToString(formula.Evaluate(buffer));
			return buffer;
		}
	}

	/**
	 * Returns "" when there is no master or the row can't be located.
	 */
	public String GetParentQty()
	{
		Point p;

		if (td.masterWS != null)
		{
			// The Point is built as (column, row), so p.y below is the row.
			if (td.masterWS.parentRow >= 1 && td.masterWS.parentColumn >= 1)
				p = new Point(td.masterWS.parentColumn, td.masterWS.parentRow);
			else
				p = td.masterWS.Find(td);
			if (p != null)
				return new WSTableData(thisProject, td.masterWS).GetCellValue(p.y, td.masterWS.cp.QtyColumn);
		}

		return "";
	}

	public void Recalculate()
	{
		String		field;
		int				row, wsCol;

		formula = new Formula(thisProject, td);
		td.ClearColumnTotals();

		for (row = 0; row < td.tableData.size(); row++)
		{
			for (wsCol = 0; wsCol < td.btd.colnum; wsCol++)
			{
				if (td.IsTableData(row, wsCol))
					(new WSTableData()).Recalculate(thisProject, td, row, wsCol);
				else if (td.IsSchedule(row, wsCol))
					((WSSchedule)td.Cell(row, wsCol)).Recalculate(thisProject);
				else if (td.cp.lcolumn[wsCol].forms.length() > 0 &&
					!Utilities.IsOverRiddenCell(td.GetString(row, wsCol)))
				{
					formula.EvaluateWSFormula(td, td.cp.lcolumn[wsCol].forms, row, wsCol);
					// Overwrites the cell with its computed string, so the totals added below see
					// the new value.
					field = GetCellValue(row, wsCol);
					((Vector)td.tableData.get(row)).set(wsCol, field);
				}

				// Runs after the cell is recalculated and relies on ClearColumnTotals having run
				// first, or the totals would double.
				if (td.cp.lcolumn[wsCol].coltotal == 1)
					td.btd.columnTotals[wsCol] += td.CellValue(row, wsCol);
			}
		}
	}

	public void Recalculate(Project_2 proj, TableData tabledata)
	{
		this.td = tabledata;
		this.thisProject = proj;
		Recalculate();
	}

	/**
	 * Links the child to its parent so that GetParentQty can reach the parent's quantity without a
	 * search.
	 */
	public void Recalculate(Project_2 proj, TableData parent, int row, int wsCol)
	{
		this.thisProject = proj;
		this.td = (TableData)parent.Cell(row, wsCol);
		td.masterWS = parent;
		td.parentRow = row;
		td.parentColumn = wsCol;
		Recalculate();
	}

}
