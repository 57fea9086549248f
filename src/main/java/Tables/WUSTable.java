/*
 * A workup sheet table that holds the detail behind one cell of a parent table, or stands alone
 * when there is no parent. Its constructors fill in the parent link, the table data and the model
 * in different ways. Some call Initialize to build the full view, while others build the headings
 * and MyTableModel directly. Edits flow upward through UpdateParent and AdjustParentTotal, which
 * rewrite the parent cell's column total and dependent cells and then recurse to the parent's own
 * parent. Close undoes the links in order, and it saves the data itself only when there is no
 * parent table.
 */
package Tables;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import General.Global;
import General.VJClient;

import Panels.WSTopPanel;

import Project.Project_2;

import Worksheets.Formula;
import Worksheets.Item;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Vector;

import lwst.LTable;
import lwst.LWindow;
import lwst.MyTableModel;
import lwst.TableData;
import lwst.TableDisplayState;

public class WUSTable extends EWSTable
{

	/**
	 * Only prints a debug message; super.finalize sits in the finally block, so it runs even if
	 * the print throws.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			if (Constants.debugMode)
				System.out.println("Finalizing WUSTable");
		}
		catch (Exception e)
		{
			;
		}
		finally
		{
			super.finalize();
		}

	}

	//// WUS with supplied parent table
	public WUSTable(LTable p, TableData d, int prow, int pcol)
	{
		// Every constructor calls Setup before it assigns any field.
		Setup();
		parentTable = p;
		td = d;
		parentRow = prow;
		parentCol = pcol;
		formula = new Formula(thisProject, this, td);
		// The title is the parent description passed through Utilities.SubString with bounds 0 and
		// 45.
		title = Utilities.SubString(td.GetParentDescription(), 0, 45);
		// With a parent, editability and element number follow the parent table; without one, the
		// element number comes from the table data.
		if (parentTable != null)
		{
			editable = parentTable.editable;
			elementNumber = p.ElementNumber();
		}
		else
		{
			elementNumber = d.ElementNumber();
		}

		try
		{
			// The column count from the column properties wins over the stored btd.colnum. For
			// example, if cp reports 6 columns and colnum says 5, the error is reported, colnum
			// becomes 6 and six headings are built.
			int actualColumns = td.cp.ColumnNumber();
			Constants.lTableCounter++;
			if (Constants.debugMode)
				System.err.println("Initializing " + id + " at " + new Date().getTime() + " :: " + Constants.lTableCounter);
			if (actualColumns != td.btd.colnum)
			{
				VJClient.ExceptionError("Invalid column number in LTable");
				td.btd.colnum = actualColumns;
			}
			// A missing display state is created, and the data is marked altered so the new state
			// counts as a change.
			if (td.ds == null)
			{
				td.ds = new TableDisplayState();
				td.SetAsAltered();
			}

			// data refers to the same td.tableData object that is handed to MyTableModel below.
			data = td.tableData;

			headings = new Vector();
			for (int ct = 0; ct < td.btd.colnum; ct++)
				headings.add(td.cp.lcolumn[ct].heading);

			tableModel = new MyTableModel(this, td.tableData, headings);
		}
		catch (Exception e)
		{
			VJClient.ExceptionError(e);
		}
	}

	//// WUS with NO supplied parent table
	public WUSTable(Project_2 p, TableData d, int prow, int pcol)
	{
		// Same steps as the LTable constructor, but the parent table is null and an Item is also
		// built at the end.
		Setup();
		thisProject = p;
		parentTable = null;
		td = d;
		parentRow = prow;
		parentCol = pcol;
		formula = new Formula(thisProject, this, td);
		title = Utilities.SubString(td.GetParentDescription(), 0, 45);
		elementNumber = d.ElementNumber();
		try
		{
			int actualColumns = td.cp.ColumnNumber();
			Constants.lTableCounter++;
			if (Constants.debugMode)
				System.err.println("Initializing " + id + " at " + new Date().getTime() + " :: " + Constants.lTableCounter);
			if (actualColumns != td.btd.colnum)
			{
				VJClient.ExceptionError("Invalid column number in LTable");
				td.btd.colnum = actualColumns;
			}
			if (td.ds == null)
			{
				td.ds = new TableDisplayState();
				td.SetAsAltered();
			}
			data = td.tableData;
			headings = new Vector();
			for (int ct = 0; ct < td.btd.colnum; ct++)
			{
				headings.add(td.cp.lcolumn[ct].heading);
			}
			tableModel = new MyTableModel(this, td.tableData, headings);
			item = new Item(thisProject, this, td);
		}
		catch (Exception e)
		{
			VJClient.ExceptionError(e);
		}
	}

	///// WUS from cell in a LwassTable - NO table data in a file
	public WUSTable(Project_2 p, LTable pt, int row, int col)
	{
			
		Setup();
		// The view column is converted to a model column because view columns may be reordered;
		// every lookup below uses wsCol.
		int wsCol = pt.table.convertColumnIndexToModel(col);
		String parmfile = "rateparms";

		thisProject = p;
		thisTable = this;
		parentTable = pt;
		// The title is taken from the text of the parent cell.
		title = pt.GetValueAt(row, wsCol);
		if (parentTable != null)
			elementNumber = parentTable.ElementNumber();
		int btd_moduleType = 0;

		thisProject = p;
		
		// The sheet type of the parent column picks the id prefix, parameter file and module type.
		// Type 0 returns at once, so no td is created and Initialize never runs. Only type 3 reads
		// "quantityparms"; every other type reads "rateparms".
		switch (pt.td.cp.lcolumn[wsCol].workup_sheet_type)
		{
		case 0:
			return;

		case 3:
		{
			id = "QWUS r=" + row + "c=" + wsCol;
			parmfile = "quantityparms";
			btd_moduleType = Global.qwus_fl;
			break;
		}

		case 4:
		{
			id = "RWUS r=" + row + "c=" + wsCol;
			btd_moduleType = Global.rwus_fl;
			break;
		}

		default:
		{
			id = "CWUS r=" + row + "c=" + wsCol;
			btd_moduleType = Global.cwus_fl;
			break;
		}
		}

		// The new data is derived from the parent's data, using the project path of the chosen
		// parameter file.
		td = new TableData(pt.td, "", thisProject.SetProjectFileName(parmfile));
		td.btd.moduleType = btd_moduleType;
		// The chained assignments keep the data's parent row and column equal to this table's
		// fields.
		td.parentRow = parentRow = row;
		td.parentColumn = parentCol = wsCol;
		success = Initialize();
		
		// Listener on the table header
		table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject,this));
		
		item = new Item(thisProject, this, td);

		// Editability follows the project lock, not the parent table.
		editable = !p.isLocked;
	}

	//// Called when actual WUS exists, from cell in an LwassTable
	public WUSTable(Project_2 p, LTable pt, int prow, int pcol, TableData d)

	{
		// Opens a sheet whose data already exists in the parent cell, and links it back through
		// masterWS.
		Setup();
		try
		{

			thisProject = p;
			thisTable = this;
			parentTable = pt;
			if (parentTable != null)
				elementNumber = parentTable.ElementNumber();
			else
				elementNumber = d.ElementNumber();

			title = pt.GetValueAt(prow, pcol);
			td = d;
			td.parentRow = parentRow = prow;
			td.parentColumn = parentCol = pcol;
			td.masterWS = pt.td;

			// A stored module type of 3 or 4 is replaced by Global.qwus_fl or Global.rwus_fl; any
			// other value becomes Global.cwus_fl.
			switch (td.btd.moduleType)
			{
			case 3:
				id = "QWUS r=" + prow + "c=" + pcol;
				td.btd.moduleType = Global.qwus_fl;
				break;

			case 4:
				id = "RWUS r=" + prow + "c=" + pcol;
				td.btd.moduleType = Global.rwus_fl;
				break;

			default:
				id = "CWUS r=" + prow + "c=" + pcol;
				td.btd.moduleType = Global.cwus_fl;
				break;
			}
			success = Initialize();
			
			// Listener on the table header
			table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject,this));
			
			item = new Item(thisProject, this, td);
			showWUSButton.setEnabled(true);
		}
		catch (Exception e)
		{
			// Any failure here is reported, and the object is left partly set up.
			VJClient.ExceptionError("At WUSTable", e);
		}
	}

	/**
	 * A parent row and column of -1 mean that no parent cell holds this sheet.
	 */
	public WUSTable(Project_2 p, TableData d)
	{
		Setup();
		thisProject = p;
		thisTable = this;
		parentTable = null;
		parentRow = -1;
		parentCol = -1;
		title = "";
		td = d;
		success = Initialize();
		item = new Item(thisProject, this, td);
	}

	/**
	 * With toEdit, the full Initialize path builds the view. Otherwise only the formula, headings
	 * and model are built, as in the LTable constructor, with no Initialize call.
	 */
	public WUSTable(Project_2 p, TableData d, boolean toEdit, boolean showEditorPanel)
	{
		Setup();
		if (toEdit)
		{
			thisProject = p;
			thisTable = this;
			parentTable = null;
			parentRow = -1;
			parentCol = -1;
			title = "";
			td = d;
			success = Initialize(toEdit, showEditorPanel);
			item = new Item(thisProject, this, td);
		}
		else
		{
			thisProject = p;
			thisTable = this;
			parentTable = null;
			td = d;
			parentRow = -1;
			parentCol = -1;
			formula = new Formula(thisProject, this, td);
			title = "";
			try
			{
				int actualColumns = td.cp.ColumnNumber();
				Constants.lTableCounter++;
				if (Constants.debugMode)
					System.err.println("Initializing " + id + " at " + new Date().getTime() + " :: " + Constants.lTableCounter);
				if (actualColumns != td.btd.colnum)
				{
					VJClient.ExceptionError("Invalid column number in LTable");
					td.btd.colnum = actualColumns;
				}
				if (td.ds == null)
				{
					td.ds = new TableDisplayState();
					td.SetAsAltered();
				}
				data = td.tableData;
				headings = new Vector();
				for (int ct = 0; ct < td.btd.colnum; ct++)
				{
					headings.add(td.cp.lcolumn[ct].heading);
				}
				tableModel = new MyTableModel(this, td.tableData, headings);
				item = new Item(thisProject, this, td);
			}
			catch (Exception e)
			{
				VJClient.ExceptionError(e);
			}
		}

	}
	
	/**
	 * Builds the model from td and then calls Init with its allColumnNames. The later title
	 * assignment replaces the empty one.
	 */
	public WUSTable(Project_2 p, TableData d,TableData master)
	{
		Setup();
		thisProject = p;
		thisTable = this;
		parentTable = null;
		parentRow = -1;
		parentCol = -1;
		td = d;
		td.masterWS = master;
		title = "";
		elementNumber=d.ElementNumber();
		tableModel = new MyTableModel(td);
		id = "wusTable";
		tableModel.Init(this, data, tableModel.allColumnNames);	
		formula = new Formula(thisProject, this, td);
		title = Utilities.SubString(td.GetParentDescription(), 0, 45);
		item = new Item(thisProject, this, td);

	}
	
	// ====== END CONSTRUCTORS =========================================================
	

	/**********************************************************************************************
	 * When a change has been made to the WUS, we have to adjust any parent rate/cost
	 **********************************************************************************************/
	@Override
	public void AdjustParentTotal(double adjustment)
	{
		try
		{
			if (parentTable != null)
			{
				Point parentCell = parentTable.td.Find(td); // cell x,y of adjusted cell in parent
				// A null result means this sheet is no longer in any parent cell, so the
				// adjustment is dropped, as it is for an omitted parent row.
				if (parentCell != null && !parentTable.td.IsOmitted(parentCell.y))
				{
					// The adjustment is added to the parent column that holds this sheet. Unlike
					// UpdateParent, it is not divided by wsFactor and does not recurse upward.
					parentTable.AdjustColumnTotal(adjustment, parentCell.x);
					parentTable.RepaintCell(parentCell.y, parentCell.x);
				}
			}
		}
		catch (Exception e)
		{
			VJClient.ExceptionError(e, this);
		}
	}

	/***********************************************************************************
	 * Close a WUS table. Without a parent table, altered data is saved
	 * (note - do a toString() on WUSTable to get title string of WUS).
	 **********************************************************************************/
	@Override
	public void Close()
	{
		try
		{
			// The preview window is closed and dropped before anything else is torn down.
			if (previewWindow != null)
			{
				previewWindow.ClosePreview();
				previewWindow = null;
			}

			// If the parent is not a quantity sheet, the measure-from-file helper is detached and
			// hidden. If it is one, the parent window is brought to the front and its table gets
			// focus.
			if (parentTable != null)
			{
				if (parentTable.td.btd.moduleType != Constants.qwus_fl)
				{
					if (Constants.measureFromFile != null)
					{
						Constants.measureFromFile.ltable = null;
						Constants.measureFromFile.Hide();
					}
				}
				else
				{
					parentTable.lwindow.toFront();
					parentTable.lwindow.ltable.table.requestFocusInWindow();
				}
			}

			// Detaches the table data from this view.
			td.ltable = null;

			CloseAllWSTables();

			// A table shown in its own window saves its settings; otherwise only its positions are
			// saved.
			if (lwindow != null)
				SaveTableSettings();
			else
				SaveTablePositions();

			// Each undo file is deleted from the front of the list until the list is empty.
			while (undoList.size() > 0)
			{
				FileUtilities_2.DeleteFile((String) undoList.get(0));
				undoList.remove(0);
			}

			// A child sheet is removed from the window list and from the parent's table list, and
			// it is not saved here. A sheet without a parent saves its data if it was altered.
			if (parentTable != null)
			{
				Constants.windowList.remove(id);
				parentTable.tableList.Remove(thisTable);
				if (parentTable.td.btd.moduleType == Global.rcf_fl)
					parentTable.table.repaint();
				parentTable.ExitCellEditing();
			}
			else
			{
				if (td.btd.alteredFlag)
					td.Save();
			}
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Closing WUSTable", e, this);
		}
		finally
		{
			// In the finally block the parent is reactivated and dispose is called, even when an
			// earlier step throws.
			if (parentTable != null)
				parentTable.Activate();
			dispose();
		}

	}

	/************************************************************************************************
	 * Create a workup sheet in the given cell
	 * 
	 * @param r is the row number
	 * @param wsCol is the column number
	 * @return true if the workup sheet was created
	 ***********************************************************************************************/
	@Override
	public boolean CreateWUS(int r, int wsCol)
	{
		// This local id hides the field id, so creating a sheet leaves this table's own id
		// unchanged.
		String id;
		String parmfile = "rateparms";

		if (!editable)
			return false;

		// Can only create a WUS if no RC Line exists in (row,column)

		id = td.GetString(r, td.cp.RCColumn);
		if (id.length() > 0)
		{
			if ((wsCol == td.cp.RateColumn && thisProject.localResources.Exists(id)) || (wsCol == td.cp.CostColumn))
			{
				LMessage.Inform("Cannot build up on an existing Resourced Line");
				return false;
			}
		}
		int btd_moduleType;

		// Type 0 columns refuse a sheet. Cost sheets read "costparms", which is first copied from
		// "rateparms" when it does not exist yet.
		switch (td.cp.lcolumn[wsCol].workup_sheet_type)
		{
		case 0:
			return false;

		case 3:
			id = "QWUS r=" + r + "c=" + wsCol;
			parmfile = "quantityparms";
			btd_moduleType = Global.qwus_fl;
			break;

		case 4:
			id = "RWUS r=" + r + "c=" + wsCol;
			btd_moduleType = Global.rwus_fl;
			break;

		default:
			id = "CWUS r=" + r + "c=" + wsCol;
			btd_moduleType = Global.cwus_fl;
			parmfile = "costparms";
			if (!FileUtilities_2.FileExists(thisProject.SetProjectFileName(parmfile)))
				FileUtilities_2.CopyFile(thisProject.SetProjectFileName("rateparms"), thisProject.SetProjectFileName(parmfile));
			break;
		}

		// The new data replaces the cell value in the model row and is returned as true; no window
		// is opened here.
		TableData d = new TableData(td, "", thisProject.SetProjectFileName(parmfile));
		d.btd.moduleType = btd_moduleType;
		((Vector) tableModel.data.get(r)).set(wsCol, d); // binds data to parent table

		return true;
	}

	@Override
	public LWindow EditVettingSheet()
	{
		// Always returns null, so this table offers no vetting sheet.
		return null;
	}

	@Override
	public void EscapeKeyPressed()
	{
		// Handles focus and the measure-from-file helper the same way Close does, before the
		// inherited escape handling runs.
		if (parentTable != null)
		{
			if (parentTable.td.btd.moduleType != Constants.qwus_fl)
			{
				if (Constants.measureFromFile != null)
				{
					Constants.measureFromFile.ltable = null;
					Constants.measureFromFile.Hide();
				}
			}
			else
			{
				parentTable.lwindow.toFront();
				parentTable.lwindow.ltable.table.requestFocusInWindow();
			}
		}

		super.EscapeKeyPressed();
	}

	@Override
	public boolean Initialize(boolean toEdit, boolean showEditorPanel)
	{
		// The formula, title and editability are set before super.Initialize; the arithmetic
		// buttons are added to the west of extraPanel after it returns.
		formula = new Formula(thisProject, this, td);
		title = Utilities.SubString(td.GetParentDescription(), 0, 45);
		if (parentTable != null)
			editable = parentTable.editable;

		boolean b = super.Initialize(toEdit, showEditorPanel);

		arithmeticButtons = new ArithmeticButtons(jta, this);
		extraPanel.add(arithmeticButtons, BorderLayout.WEST);

		return b;
	}

	/**************************************************************************************
	 * Method processLocalKeystroke
	 * 
	 * @param e the key event
	 **************************************************************************************/
	@Override
	public void ProcessLocalKeystroke(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		// Only Ctrl+Alt combinations without Shift are handled here.
		if (e.isAltDown() && e.isControlDown() && !e.isShiftDown())
		{
			// CTRL-ALT->
			if ((keyCode == KeyEvent.VK_RIGHT))
			{
				ExpandLeftPanel();
			}

			// CTRL-ALT<-
			if ((keyCode == KeyEvent.VK_LEFT))
			{
				CollapseLeftPanel();
			}

			// ctrl-alt n (for create new -resource)
			if ((keyCode == KeyEvent.VK_N) && (rcListPanel.rcListTable != null))
			{
				// Adds new resources for this table, then resets the RC list so it shows them.
				thisProject.localResources.AddNewResources(this, td, -1, false);
				rcListPanel.rcListTable.ResetTable();
			}

			if ((keyCode == KeyEvent.VK_E) && (rcListPanel != null))
			{
				thisTable.table.requestFocusInWindow();
			}

			if ((keyCode == KeyEvent.VK_L) && (rcListPanel != null))
			{
				rcListPanel.local.doClick();
				thisTable.table.requestFocusInWindow();
			}

			// controlAltDown
			if (keyCode == KeyEvent.VK_DOWN
					&& table.convertColumnIndexToModel(table.getSelectedColumn()) == td.cp.RCColumn)
			{
				EditExistingRC(td.GetString(table.getSelectedRow(),
						table.convertColumnIndexToModel(table.getSelectedColumn())));
				tableModel.RecalculateRow(table.getSelectedRow(), -1,false);

			}
		} // end if alt ctrl
	}

	@Override
	public String toString()
	{
		return title;
	}

	public void SetElementNumber(int element)
	{
		// Keeps the element number of the Item and of this table the same.
		item.elementNumber = elementNumber = element;
	}

	@Override
	public void UpdateParent(double adjustment)
	{
		// Propagate a change of this table's total to the cell holding it in the parent table,
		// then on up to the parent's own parent

		if (thisProject.updateParent)
		{
			// Both the project flag and this table's flag must be set for anything to propagate.
			if (updateParent)
			{
				if (parentTable != null)
				{
					// Schedule sheets are found in the parent by their wsSchedule, and that row is
					// recalculated instead of a column total being changed.
					if (td.btd.moduleType == Constants.schedule_fl)
					{
						Point parentCell = parentTable.td.Find(td.wsSchedule);
						if (parentCell != null)
						{
							parentTable.RecalculateRow(parentCell.y, parentCell.x,false);
						}
						parentTable.table.repaint();
					}
					else
					{
						Point parentCell = parentTable.td.Find(td); // cell x,y of adjusted cell in parent
						if (parentCell != null)
						{
							String s = "";
							// An omitted parent row returns early, which skips the repaint and the
							// upward propagation.
							if (parentTable.td.IsOmitted(parentCell.y))
								return;

							// The adjustment is scaled by wsFactor. For example, an adjustment of
							// 100 with wsFactor 4 adds 25 to the parent column total, and 25 is
							// passed up at the end.
							parentTable.td.btd.columnTotals[parentCell.x] += (adjustment / td.btd.wsFactor);
							parentTable.ShowColumnTotal(parentCell.x, parentTable.td.btd.columnTotals[parentCell.x]);
							if (parentCell.x == parentTable.td.cp.QtyColumn
									|| parentCell.x == parentTable.td.cp.RateColumn)
							{
								// A change in quantity or rate recomputes the cost cell, unless
								// the cost cell holds its own sheet. A zero result leaves s empty,
								// so the cell is cleared rather than set to 0.
								if (!parentTable.td.IsWUS(parentCell.y, parentTable.td.cp.CostColumn))
								{
									double val = parentTable.td.CalculateCost(parentCell.y, thisProject.precisions.quant,
											thisProject.precisions.rate, thisProject.precisions.cost);
									if (val != 0)
										s += val;
									parentTable.td.SetCell(s, parentCell.y, parentTable.td.cp.CostColumn);
								}
							}
							else if (parentCell.x == parentTable.td.cp.CostColumn)
							{
								// A change in the cost column recomputes the rate cell in the same
								// way, with zero again clearing it.
								double val = parentTable.td.CalculateRate(parentCell.y,  thisProject.precisions.quant,
										thisProject.precisions.rate, thisProject.precisions.cost);
								if (val != 0)
									s += val;
								parentTable.td.SetCell(s, parentCell.y, parentTable.td.cp.RateColumn);
							}
							else
							{
								// Any other column only recalculates the cell itself.
								parentTable.tableModel.RecalculateCell(parentCell.y, parentCell.x);
							}
							parentTable.RepaintCell(parentCell.y, parentCell.x);
						}
					}
					parentTable.table.repaint();

					// Recurses with the scaled value, so each level divides by its own wsFactor.
					parentTable.UpdateParent(adjustment / td.btd.wsFactor);
				}
			}
		}
	}

	/*******************************************************************
	 * updateParentDetails to display details in WSTopPanel (WUS Panel)
	 ********************************************************************/
	@Override
	public void UpdateParentDetails()
	{
		try
		{
			// The top panel of the window is cast to WSTopPanel; the parent fields are updated
			// only when the parent quantity field exists.
			WSTopPanel wstp = (WSTopPanel) lwindow.top;
			if (wstp != null && wstp.parentQty != null)
			{

				if (td.btd.moduleType == Constants.qwus_fl)
				{
					// On a quantity sheet, the value total becomes the parent quantity and the
					// cost is quantity times the parent rate. Both are rounded with the quantity
					// precision.
					double qty = td.ValueColumnTotal();
					double rate = Convert.StringToDouble(wstp.parentRate.getText());

					((WSTopPanel) lwindow.top).parentQty.setText(Convert.RoundedString(qty, thisProject.precisions.quant, false));
					((WSTopPanel) lwindow.top).parentCost.setText(Convert.RoundedString(qty * rate, thisProject.precisions.quant, false));
				}
				else
				{
					double qty = Convert.StringToDouble(td.GetParentQty());
					// Other sheets set the parent cost to the total and the rate to the total
					// divided by the parent quantity. A quantity of zero skips both updates, which
					// avoids dividing by zero.
					if (qty != 0.0)
					{
						((WSTopPanel) lwindow.top).parentCost.setText(Convert.RoundedString(td.ValueColumnTotal(), thisProject.precisions.cost, false));
						((WSTopPanel) lwindow.top).parentRate.setText(Convert.RoundedString(td.ValueColumnTotal() / qty, thisProject.precisions.rate, false));
					}
				}
			}

		}
		catch (Exception e)
		{
			VJClient.ExceptionError(e, this);
		}

	}

}
