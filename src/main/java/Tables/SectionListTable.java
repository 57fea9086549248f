package Tables;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import General.Estimator;
import General.Global;
import General.VJClient;

import Menus.FontMenu;
import Menus.FormatMenu;
import Menus.OtherEditMenu;
import Menus.PopupMenu;

import Project.Project_2;

import Worksheets.Formula;

import cryptic.Cryptic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import lwst.DataCopy;
import lwst.Find;
import lwst.LTable;
import lwst.MyTableModel;
import lwst.TableData;
import lwst.Undo;

/*
 * =====================================================
 * = Class to manage the section list worksheet        =
 * =====================================================
 */

public class SectionListTable extends LTable {
	public Project_2 thisProject;
	public Color bg, fg;
	public Color grid;
	public Formula formula;
	public boolean ccColumnsAreShown = false;
	LTable thisTable;
	
	@Override
	protected void finalize() throws Throwable{
		try {if(Constants.debugMode) System.out.println("Finalizing SectionListTable"); } catch(Exception e) {}
    	finally {super.finalize();}
	}

	@Override
	public void dispose() {
		try {
			thisTable = null;
			formula = null;
			thisProject = null;
		} catch (Exception e) {VJClient.ExceptionError("dispose()", e);}
	}

	/*
	 * ====================================================
	 * = Constructor                                      =
	 * = Argument: project that owns it                   =
	 * ====================================================
	 */
	public SectionListTable(Project_2 theProject) {
		Setup();
		try {
			this.thisProject = theProject;
			this.td = thisProject.fmt;
			this.formula = new Formula(thisProject, this, td);
			td.btd.moduleType = Global.codelist_fl;
			thisTable = this;
			this.id = "SCL";

			Initialize(true, true);

			// The first box panel control is removed for this worksheet, and the panel is laid out
			// again.
			boxPanel.remove(boxPanel.one);
			boxPanel.doLayout();

			this.editable = false;
			

			// = Handle mouse clicks on column header
			// ================================================
			table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject, this));

			// = No column reordering when the worksheet
			// = structure can't be modified
			// ================
			if (!Global.CanModifyWorksheetStructure())
				tableModel.table.getTableHeader().setReorderingAllowed(false);

			// = Set spreadsheet colours for this
			// = spreadsheet:
			// ===============
			this.bg = td.ds.bgd;
			this.fg = td.ds.fgd;
			this.grid = td.ds.gridColour;
			
			CheckForVisibleCCColumns();
			
		} catch (Exception e) {VJClient.ExceptionError(e);}
	}

	

	/**
	 * Make this project the current one and focus the table.
	 */
	public void Activate() {
		try {
			Global.currentProject = thisProject;
			if (Constants.measureFromFile != null) {
				Constants.measureFromFile.Hide();
				lwindow.toFront();
			}
			if (table != null)
				table.requestFocusInWindow();
		} catch (Exception e) {VJClient.ExceptionError(e);}
	}

	public void AdjustParentTotal(double adjustment) {
		// nothing to adjust
	}

	/**
	 * This method sets the ccColumnsAreShown flag. It is true
	 * if a cost category column is visible.
	 */
	public void CheckForVisibleCCColumns() {
		this.ccColumnsAreShown = false;
		// The flag ends true as soon as one cost category column is found visible. A later hidden
		// match cannot clear it, because the loop returns at the first visible one.
		for (int col = 0; col < td.btd.colnum; col++) {
			// This relies on FindInList returning a value above zero for a found heading, so a
			// match at index 0 is not counted.
			if (Utilities.FindInList(this.td.cp.lcolumn[col].heading, this.thisProject.ccList) > 0) {
				this.ccColumnsAreShown = ! td.cp.lcolumn[col].hidden;
				if (this.ccColumnsAreShown)
					return;
			}
		}

	}
	public void Close() {
		try {
			String sjname, saname;
			sjname = Cryptic.Decrypt(this.thisProject.fmt.btd.secureJobCode);
			saname = Cryptic.Decrypt(this.thisProject.fmt.btd.secureAccountName);
			// Leaving edit mode first runs the save and unlock done in ToggleEdit.
			if (this.editable)
				ToggleEdit();
			// The account name is stored encrypted on the project. It is updated only for
			// non-TRIAL accounts, only when a job code is set, and only when the stored name
			// differs; this marks the format as altered so it is saved below.
			if (sjname != null && !Global.accountName.toUpperCase().equals("TRIAL")) { // exclude TRIAL accounts
				// = Set account name from user:
				// ==============================
				if (saname == null || !saname.equals(Global.accountName)) {
					thisProject.fmt.btd.secureAccountName = Cryptic.Encrypt(Global.accountName);
					thisProject.fmt.SetAsAltered();
				}
			}

			try {// = Save costs to file:
					// =======================
				if (!this.thisProject.collectDistributions)
					this.thisProject.SaveItemCosts();

			} catch (Exception e) {VJClient.ExceptionError(e);}

			

			// = Save WSFormat if it was altered:
			// =====================================
			if (td.btd.alteredFlag) {
				SaveTableSettings();
				td.Save();
			}

			this.thisProject.Close(true);

		} catch (Exception e) {VJClient.ExceptionError(e);}
	}

	public PopupMenu CreateEditMenu() {
		try {
			Object[] prompts;

			prompts = new Object[] { "Undo;90", "-", "Cut;88", "Copy;67", "Paste;86", "Delete;127", new OtherEditMenu().MakeMenu(this), "-", new FontMenu().MakeMenu(this), new FormatMenu().MakeMenu(this), "-", "Find;70", "-" };

			ActionListener[] actions;
			actions = new ActionListener[] { 
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							Undo();
						}
					}, 
					null, 
					new ActionListener() {// Cut:
						public void actionPerformed(ActionEvent ae) {
							Cut();
						}
					}, 
					new ActionListener() {// Copy:
						public void actionPerformed(ActionEvent ae) {
							Copy();
						}
					}, 
					new ActionListener() {// Paste:
						public void actionPerformed(ActionEvent ae) {
							// Holding Ctrl while choosing Paste is passed on to Paste as a flag.
							int cd = ae.getModifiers() & ActionEvent.CTRL_MASK;
							SaveUndo();
							// A line-mode paste is recorded as an insert of that many rows;
							// otherwise it is recorded as a change over that many rows.
							if (((DataCopy) Constants.copy).lineMode) {
								SaveForUndo(table.getSelectedRow(), ((DataCopy) Constants.copy).data.size(), Undo.INSERT);
							} else {
								SaveForUndo(table.getSelectedRow(), ((DataCopy) Constants.copy).data.size(), Undo.CHANGE);
							}
							Paste(cd != 0);
						}
					}, 
					new ActionListener() {// Delete:
						public void actionPerformed(ActionEvent ae) {
							DeleteSelection();
						}
					}, 
					null, 
					null, 
					null, 
					null, null,

					new ActionListener() {// Find:
						public void actionPerformed(ActionEvent ae) {
							new Find(thisTable, "");
						}
					}, null };

			PopupMenu pum = new PopupMenu(prompts, actions);

			return pum;
		} catch (Exception e) {return null;}
	}


	// =============================================
	// = Method to show the edit popup at the
	// = selected cell
	// =============================================
	public void DoEditPopup(Component parent) {
		Rectangle r = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), false);
		PopupMenu pum = CreateEditMenu();
		pum.SetParent(parent);
		pum.show(table, r.x, r.y);
	}

	/*
	 * ======================================================
	 * = Show the line/column popup in edit mode
	 * ======================================================
	 */
	public void DoEditPopup(final MouseEvent evt) {
		try {
			if (editable) {
				String[] prompts = new String[] { "Insert Line;155", "Remove Line(s);127", "-", "Add Column", "Remove Column", "-", "Bold;66", "Italic;73", "Underline;85", "-", "Toggle Cell Display", };

				ActionListener[] actions = new ActionListener[] {
						new ActionListener() { 	public void actionPerformed(ActionEvent ae) {
									SaveUndo();
									SaveForUndo(table.getSelectedRow(), 1, Undo.INSERT);
									InsertLine();
								}
							}, 
							new ActionListener() { 	public void actionPerformed(ActionEvent ae) {
									SaveUndo();
									SaveForUndo(table.getSelectedRow(), table.getSelectedRowCount(), Undo.DELETE);
									DeleteLines();
								}
							}, 
							null, new ActionListener() { public void actionPerformed (ActionEvent ae) {
									SaveUndo();
									SaveForUndo(Undo.WORKSHEET);
									tableModel.DuplicateColumn();
								}
							}, new ActionListener() { public void actionPerformed (ActionEvent ae) {
									SaveUndo();
									SaveForUndo(Undo.WORKSHEET);
									tableModel.DeleteColumn(table.getColumnName(table.getSelectedColumn()));
								}
							}, 
							null, new ActionListener() { public void actionPerformed (ActionEvent ae) {
									SaveForUndo(Undo.CHANGE);
									ToggleBold();
								}
							}, new ActionListener() { public void actionPerformed (ActionEvent ae) {
									SaveForUndo(Undo.CHANGE);
									ToggleItalic();
								}
							}, new ActionListener() { public void actionPerformed (ActionEvent ae) {
									SaveForUndo(Undo.CHANGE);
									ToggleUnderline();
								}
							}, 
							null, 
							new ActionListener() { public void actionPerformed(ActionEvent ae) {
									ToggleCellHeight();
								}
							}, };
				PopupMenu pum = new PopupMenu(prompts, actions);
				pum.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		} catch (Exception e) {VJClient.ExceptionError(e);}
	}

	/**
	 * Fires on double-click.
	 * In edit mode edits the cell, otherwise opens the section.
	 * @param row
	 * @param col cell col
	 */ 
	public void DoubleClicked(int row, int col) {
		try {
			if (editable) {// Only fire in Edit Mode
				super.DoubleClicked(row, tableModel.ViewColumn(col));

			} else {

				// Edit Section:
				this.thisProject.EditEstimateSection(row + 1);
			}

		} catch (Exception e) {

			VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode),this, row, col);
		}
	}

	public double ElementCost(int el) {
		// The argument is zero-based, and the element cost table is one-based.
		return thisProject.elementCostTable.GetElementCost(el + 1);
	}

	
	/**
	 * @param element
	 *            one-based
	 * @return Whether element has recorded work
	 */
	public boolean EWSExists(int element) {
		return thisProject.EWSExists(element);
	}

	
	public void EditFormula() {
		EditColumnFormula ef = new EditColumnFormula(this.thisProject, this, table.convertColumnIndexToModel(table.getSelectedColumn()), null, null);
		ef = null;
	}

	/**
	 * Fires when enter key pressed
	 * Opens the selected section when not editable
	 */
	public void EnterKeyPressed() {
		if (!editable) {
			this.thisProject.EditEstimateSection(this.table.getSelectedRow()+ 1);
		} else
			super.EnterKeyPressed();
	}

	/**
	 * Fires when Escape pressed.
	 * Toggle edit mode
	 */
	public void EscapeKeyPressed() {
		if (this.editable)
			ToggleEdit();
	}

	public double Evaluate(String s) {
		try {
			return formula.Evaluate(s);
		} catch (Exception e) {return 0.0;}
	}

	/*
	 * ====================================================
	 * = Evaluate a formula for a cell
	 * = Argument s: a formula
	 * ====================================================
	 */
	public double Evaluate(String s, int row, int wsCol) {
		try {
			String exp = formula.DoSubstitutions(td, s, row, wsCol);
			return formula.Evaluate(exp);
		} catch (Exception e) {VJClient.ExceptionError(e);}
		return 0.0;
	}

	/*
	 * ====================================================
	 * = Method to evaluate the formula in a worksheet cell
	 * = If no value is available, return ""
	 * ====================================================
	 */
	public Object EvaluateFormula(int row, int wsCol) {
		try {
			String cell = "";
			// handle the COMPLETED column:
			if (td.cp.lcolumn[wsCol].heading.equalsIgnoreCase("COMPLETED")) {
				return GetCompletedStatus(row);

			}
			double calculatedValue = formula.EvaluateWSFormula(td, td.cp.lcolumn[wsCol].forms, row, wsCol);
			if(td.cp.lcolumn[wsCol].column_format_type != Constants.text_format){
				
				// no text needed, e.g. sum numbers or totals
				cell = "";
				
				// allow numeric values
				if(calculatedValue != 0.0 && wsCol != td.cp.RCColumn)
					cell =  Convert.DoubleToString (calculatedValue);
				if(cell.equals("0"))
					cell = "";
			} else{
				// text needed
					cell = formula.resultString;
			}
			return cell;
		} catch (Exception e) {
			VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, row, wsCol);
		}

		return "";
	}

	/**
	 * Get an object from a cell
	 * @param row 
	 * @param wsCol is ws column
	 * @return an object to display
	 */
	public Object GetCell(int row, int wsCol) {
		try {

			// The subtotal type is read before the cell, so subtotal lines are handled before
			// string evaluation.
			int subtotal = SubTotalType(row);

			Object cell = ((Vector) td.tableData.get(row)).get(wsCol);

			// If we have a real object:
			// =========================
			if (cell.getClass() == TableData.class) {
				return ((TableData) cell).GetValueColumnTotal();

			}

			// If we have a schedule:
			// ======================
			if (td.IsSchedule(row, wsCol))
				return "To Be Evaluated";

			if (cell.getClass() == Boolean.class) {
				if ((Boolean) cell)
					return "1";
				return "0";
			}

			// If we have a sub-total:
			// =======================
			switch (subtotal) {
			case -1:// no sub-total
				break;
			case 5:// formula sum
				if (td.cp.lcolumn[wsCol].column_format_type == Constants.text_format)
					return  td.GetString (row,wsCol);
				
				// Formula sum lines evaluate the CO-driven formula held in this cell. On text
				// columns the raw string is kept instead.
				return Evaluate(td.GetString (row,wsCol), row, wsCol);
			default:
				if (td.cp.lcolumn[wsCol].coltotal != 0)
					return CalculateSubTotal(row - 1, wsCol, subtotal, false);
				break;
			}

			// A string is an expression:
			// Let Evaluate() find if it
			// is text to be preserved
			// ==========================

			if (cell.getClass() == String.class) {
				double val = 0.0;
				// Return specials for Valu on Estimate
				if ((td.btd.moduleType == Constants.codelist_fl) && wsCol == td.ValueColumn())
					return Convert.DoubleToString(ElementCost(row));
				// Return overridden cell
				if (Utilities.IsOverRiddenCell((String) cell))
					return cell;
				// If not overridden
				// Try to get number from formula (always a
				// String)
				if (td.cp.lcolumn[wsCol].column_format_type == Constants.number_format) {
					val = Evaluate((String) cell, row, wsCol);
					if (val != 0.0)
						return val;
				}
				// If not number return string
				// ============================
				return(String) cell;
			}

			// Non-String cells:
			// Try to calculate
			// ====================================
			if (((String) cell).indexOf(vrPrefix) < 0) return "";
			// ====================================

			// USE WSCol NOT COL
			// ================
			double val = Evaluate((String) cell, row, wsCol);
			// Show zero values as blank in ws
			if (val == 0)
				return "";
			return val;

		} catch (Exception e) {
			LMessage.ExceptionError(e, Constants.debugMode);
			return "";
		}
	}

	/**
	 * Get content of cell as a double
	 * @param row
	 * @param wsCol is WS column
	 * @return the value, or -1.0 on error
	 */
	// ===================================================
	public double GetCellDouble(int row, int wsCol) {
		try {
			Object obj = GetCell(row, wsCol);
			if (obj.getClass() == Double.class)
				return ((Double) obj).doubleValue();
			else
				return Evaluate((String) obj);
		} catch (Exception e) {
			// -1.0 is returned on any failure, so callers cannot tell an error apart from a real
			// value of -1.
			return -1.0;
		}
	}

	/**
	 * Format a cell as a string.
	 * Return "**Undefined**" if not available
	 */
	public String GetCellString(int row, int wsCol) {
		try {
			Object obj = GetCell(row, wsCol);
			if (obj.getClass() == Double.class) {
				return String.valueOf(((Double) obj).doubleValue());
			} else {
				return(String) obj;
			}
		} catch (Exception e) {
			return "**Undefined**";
		}
	}

	public String GetCellValue(int row, int col) {
		return GetCellString(row, col);
	}

	public boolean GetCompletedStatus(int element) {
		// The index is zero-based and reads the project's completedStatus array, where a section
		// is completed when its entry is '1'.
		return (thisProject.completedStatus[element] == '1');
	}

	public String GetString(int row, int wsCol) {
		return (String) ((Vector) td.tableData.get(row)).get(wsCol);
	}

	/**
	 * Get a string to display in cell.
	 * String "" for nothing.
	 * @param row
	 * @param wsCol col id wo filtering
	 * @return   is string for display
	 */
	public String GetValueAt(int row, int wsCol) {
		return(String) tableModel.getValueAt(row, tableModel.ViewColumn(wsCol));
	}

	public String GetValueAt(int row, int wsCol, boolean includeMarkups) {
		double value = 0.0;
		
		int subType = SubTotalType(row);
		try {
			if (wsCol == td.cp.RateColumn) {
				// deal with rate
				double q = formula.Evaluate(GetValueAt(row, td.cp.QtyColumn));
				if (q != 0.0) {
					double r = thisProject.elementCostTable.GetElementCost(row + 1) / q;
					return thisProject.RoundedString(r, td, row, wsCol);
				}
				return "";
			}
			// A zone line whose CO starts with "#=" holds a formula in its value cell. That
			// formula is evaluated only outside edit mode, and the cell shows blank while editing.
			if (wsCol == td.ValueColumn() && subType == 5 && td.GetString(row, td.FindColumn("CO")).length() > 1
					&& td.GetString(row, td.FindColumn("CO")).charAt(1) == '=') {
				// Outside edit mode evaluate the value formula
				if (!editable){
				    return Convert.DoubleToString(formula.Evaluate(formula.DoSubstitutions(td,td.GetString(row, td.ValueColumn()), row, wsCol)));
				}
				return ""; 
			}
			// deal with % lines
			if (subType == 3 && wsCol == td.cp.ValueColumn()) {
				// deal with percent
				double val = CalculateSubTotal(row, td.cp.ValueColumn(), subType, includeMarkups);
				// The percent line value is the subtotal times Qty divided by 100. For example, a
				// subtotal of 2000 with Qty 5 gives 100.
				return thisProject.RoundedString((val * td.GetValue(row, td.cp.QtyColumn)) / 100, td, row, wsCol);
			}
			if (subType > -1 && td.cp.lcolumn[wsCol].coltotal != 0) return thisProject.RoundedString(
					CalculateSubTotal(row, wsCol, subType, includeMarkups), td, row, wsCol);
			// ========================================================
			// = Use Section Table to get value cost
			// ========================================================
			if (wsCol == td.ValueColumn()) {
				return thisProject.RoundedString(thisProject.elementCostTable.GetElementCost(row + 1), td, row, wsCol);
			}

		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, row, wsCol);}
		// ========================================================
		try {
			Object cell = null;

			try {
				// =============================
				// = HANDLE TEXT OR NO FORMULA
				// = EVALUATE & RETURN HERE
				// = ELSE RETURN VALUE
				// =============================
				if (td.cp.lcolumn[wsCol].column_format_type == Constants.text_format || "".equals(td.cp.lcolumn[wsCol].forms))
					return td.GetString(row, wsCol);
				cell = td.Cell(row, wsCol);
				if (td.IsWUS(cell)) {
					// ============
					// = WUS VALUE
					// ============
					value = td.ObjectValue(cell);
				} else {
					// ===========================
					// = COLUMN FORMULA TO EVALUATE
					// ===========================
					Formula f = new Formula(thisProject, this, td);
					value = f.Evaluate(f.DoSubstitutions(td, (String) cell, row, wsCol));
				}
			} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, row, wsCol);}

		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, row, wsCol);}

		// Return blank if value is zero, else - format and send back
		if (value == 0.0) return "";
		return thisProject.RoundedString(value, td, row, wsCol);

	}

	/*
	 * ====================================================
	 * = Decide what kind of line this is from the
	 * = flag in the CO column
	 * ====================================================
	 */
	public int SubTotalType(int rrow) {
		try {
			char flag;
			int CO = td.cp.FindColumn("CO");
			if (CO < 0)
				return -1;
			flag = (char) Convert.GetChar(td.GetString(rrow, CO), 0);
			// ============================
			// = Return subtotalling flag:
			// ============================
			switch (flag) {

			case '*':// Section:
				return 0;

			case '!':// Subsection:
				return 2;

			case '#':// Formula sum or zone:
				if (Convert.GetChar(td.GetString(rrow, CO), 1) == '=')
					return 5;
				return 1;

			case '%':// percentage
				// A percent flag counts only when the Qty cell holds something, because the
				// percentage is taken from Qty.
				if (td.GetString(rrow, td.cp.QtyColumn).length() == 0)
					// only on Qty lines
					return -1;
				return 3;

			}

		} catch (Exception e) {VJClient.ExceptionError(e,String.format("%s::Section List", this.thisProject.jobCode), this, rrow, -1);}

		// = Non-function line otherwise
		return -1;

	}

	/**
	 * Calculate subtotals from start of section to this line.
	 * Percent lines take only the Qty percentage of the running total.
	 * @param startRecord row total to
	 * @param wsCol WS column	
	 * @param subTotalType type of subtotal
	 * @param includeMarkups	

	 * @return the calculated subtotal
	 */
	public double CalculateSubTotal(int startRecord, int wsCol, int subTotalType, boolean includeMarkups) {
		try {
			double total = 0.0;
			double subTotal = 0.0;
			double grandTotal = 0.0;

			int row = -1;
			double val;

			int flagColumn = td.cp.FindColumn("CO");
			String flag;

			if (flagColumn < 0)
				return 0.0;

			// This scans every row from the top down to startRecord inclusive. For subtotal types
			// other than 3, the running totals are reset at a heading of matching or higher level.
			while (++row <= startRecord) {

				flag = td.GetString(row, flagColumn);
				
				val = 0.0;

				// Skip formula sum lines
				if (flag.equals("#=")) continue;

				// Reset totals on a matching or higher heading:
				// ===============
				if (subTotalType != 3
						&& Convert.GetChar(flag, 1) == '*'
						&& subTotalType <= SubTotalType(row)) {
					subTotal = 0.0;
					total = 0.0;
					continue;
				}
				// Don't count sub totals and sub headings:
				// ====================================
				if (flag.startsWith("*") 
						|| flag.startsWith("!"))
					continue;

				// percent lines
				// ======================

				if (Convert.GetChar(flag, 0) == '%') {
					val = td.GetValue(row, td.cp.QtyColumn)
							* grandTotal / 100;
					if (Convert.GetChar(flag, 1) != '%') {
						// Only accept %: Not %% lines
						subTotal += val;
						grandTotal += val;
					}

				} else {
					// set value for total calculation
					// Add value or extent
					// ===================================
					if (wsCol == td.ValueColumn() ) {
						// For the value column, the cost with markups comes from the element's
						// item costs. Otherwise the element cost table is used, which is keyed
						// one-based, hence row + 1.
						if (includeMarkups)
							val = thisProject.element[row].itemCosts
									.Cost(includeMarkups);
						else
							val = thisProject.elementCostTable
									.GetElementCost(row + 1);
					} else {
						val = td.GetValue(row, wsCol);
					}

					subTotal += val;
					grandTotal += val;
				}
				// Ordinary total of section:
				// ==========================
				total += val;
			}

			// Return part total only
			// ==========================
			if (subTotalType == 3)
				return subTotal;

			// ===========================
			// = Else return section total
			// ===========================
			return total;

		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, startRecord, wsCol);}

		return 0.0;
	}

	public int Precision(int wsCol) {
		return this.thisProject.GetPrecision(td.cp.lcolumn[wsCol].decplaces);
	}

	public void RecalculateCurrentCell() {
		thisProject.RecalculateSection(table.getSelectedRow());

	}

	public void Resized() {
		SaveTableSettings();
		td.btd.alteredFlag = true;
		ShowColumnTotals();
	}

	/**
	 * @param s String to format
	 * @param row
	 * @param wsCol column, wo filtering NOT view col
	 * @return rounded string formatted for display according to column settings
	 */
	public String RoundedDisplayString(String s, int row, int wsCol) {
		return thisProject.RoundedDisplayString(s, this, row, wsCol);

	}

	/**
	 * @param s string to round
	 * @param td table data
	 * @param row
	 * @param wsCol column no
	 * @return rounded string
	 */
	public String RoundedString(String s, TableData td, int row, int wsCol) {
		try {
			if (td.cp.lcolumn[wsCol].column_format_type == Constants.text_format) return s;
			return thisProject.RoundedString(s, td, row, wsCol);
		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, row, wsCol);}
		return s;
	}

	/**
	 * Set/Reset/ Worksheet and project alteration states
	 * @param mode is true to mark as altered
	 */
	public void SetAsAltered(boolean mode) {

		// The same flag drives rate-code usage collection, rerating and collection mode, so all of
		// them switch on and off together.
		td.btd.alteredFlag = mode;
		Project_2 thisProject = this.thisProject;
		this.thisProject.collectRCUsage = mode;
		thisProject.doRerate = mode;
		this.thisProject.accessControl.SetRCCollectMode(mode);
		this.thisProject.SetCollectionMode(mode);
		
	}

	/*
	 * ====================================================
	 * = Set a cell and recalculate it
	 * ====================================================
	 */
	public double SetValueAt(Object value, int row, int wsCol) {
		try {
			td.SetCell(value, row, wsCol);
			tableModel.RecalculateCell(row, wsCol);
		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, row, wsCol);}
		return 0.0;
	}

	/**
	 * Following selection show the column total
	 * @param viewCol is view column.
	 */
	public void ShowColumnTotal(int viewCol) {
		try {
			if (viewCol > -1) {
				int wsCol = table.convertColumnIndexToModel(viewCol);
				// the value column is the project total only
				if (wsCol == td.ValueColumn())
					ShowColumnTotal(wsCol, thisProject.elementCostTable.projectCost);
				else
					ShowColumnTotal(wsCol, td.btd.columnTotals[wsCol]);
			}
		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, -1, viewCol);}
	}
	
	

	/**
	 * Check if ws column is CC containing @CCTOTAL
	 * @param wsCol
	 * @return
	 */
	public boolean IsCCColumn(int wsCol) {
		
		// This compares the column formula to "@CCTOTAL(" + heading + ")". For example, a heading
		// of LAB matches the formula "@CCTOTAL(LAB)".
		return ("@CCTOTAL(" + td.cp.lcolumn[wsCol].heading + ")").equals(td.cp.lcolumn[wsCol].forms);
	}
	
	public double CalculateCCColumnTotal(int wsCol ){
		
		td.btd.columnTotals[wsCol] = 0.0;
		// calculate on all sections
		for (int section = 0; section < td.tableData.size(); section++) {
			td.btd.columnTotals[wsCol] += thisProject.element[section].itemCosts.CCCost(thisProject.FindCC(td.cp.lcolumn[wsCol].heading), false);	
		}
		return td.btd.columnTotals[wsCol];
	}
	/**
	 * Toggle edit/ test mode
	 */
	public void ToggleEdit() {
		try {
			if (editable) {

				WaitCursor();
				// = Set all formats again etc. before table
				// is freed
				// ==========================================
				SaveTableSettings();
				td.Save();
				// ==========================================
				thisProject.UnLockProject();
				editable = false;
				// = Do this last, and force repaint
				// = otherwise ro cells remain uneditable
				// ======================================
				table.setShowHorizontalLines(false);
				// reset element costs
				thisProject.elementCostTable.Reset();
				// update all
				thisProject.UpdateElements();
				CheckForVisibleCCColumns();
				table.repaint();
				DefaultCursor();

			} else {

				WaitCursor();
				thisProject.CloseAllWSTables();
				thisProject.BackUp(false, false, 1);
				// The project is closed from other worksheets and backed up before locking. If the
				// lock fails, edit mode is not entered and a busy message is shown instead.
				if (!thisProject.LockProject()) {
					DefaultCursor();
					thisProject.BusyMessage();
					return;
				}
				try {
					editable = true;
					table.setShowHorizontalLines(true);
					table.repaint();
					DefaultCursor();

				} catch (Exception e) {
					LMessage.Inform("Editing Failed");
				} finally {
					thisProject.LockProject();
				}
			}
			table.requestFocusInWindow();
		} catch (Exception e) {VJClient.ExceptionError(e);}
	}
	

	/**
	 * Insert a blank section at this row.
	 * @param atRow is displaying row AT
	 */
	public void InsertLine(int atRow) {

		// The table row is zero-based and sections are one-based, so the new section goes in at
		// atRow + 1.
		InsertElement(atRow + 1);
		// re-set selected row
		table.setRowSelectionInterval(atRow, atRow);

	}

	/**
	 * Delete the selected sections
	 */
	public void DeleteLines() {
		int firstRow = table.getSelectedRow();
		int firstColumn = table.getSelectedColumn();
		int rowCount = table.getSelectedRowCount();

		try {
			if (rowCount < 1)
				return;

			if (table.getRowCount() > 0) // double-check
			{
				// Every pass deletes at the same one-based position firstRow + 1, because each
				// delete moves the next section up into that position.
				for (int row = 0; row < rowCount; row++) {
					DeleteElement(firstRow + 1);
				}
			}
			// The selection is reset to the first deleted row, so a following action applies near
			// the same place.
			table.setRowSelectionInterval(firstRow, firstRow);
		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this,  firstRow, firstColumn);}

	}

	/**
	 * Delete a section from estimate.
	 * @param element
	 *            the one-based number of the section.
	 *            We need to offset files by 1
	 */
	public boolean DeleteElement(int element) {
		try {
			if (!editable)
				return false;

			// Confirm delete if it exists:
			// ============================
			if (this.thisProject.EWSExists(element)) {
				String message = "Section '" + this.thisProject.ElementName(element) + "' Exists"
						+ "<br><b>DELETE ALL ITS DATA ??</b>";
				if (!LMessage.Confirm(lwindow, message)) {
					return false;
				}
			}
			// Remove the file
			// =============================
			String filePrefix = this.thisProject.JOBDR + this.thisProject.jobCode + ".b";
			String toFile = filePrefix + (element - 1);

			// Section data lives in files named by job code plus ".b" and a zero-based index, so
			// one-based section n is stored as index n-1. Later files are only shifted down once
			// the deleted section's own file has been removed.
			if (FileUtilities_2.DeleteFile(toFile)) {
				// move back sections
				for (int ct = element; ct <= thisProject.fmt.Size(); ct++) {
					// Data files
					toFile = filePrefix + (ct - 1);
					// rename if found
					String fromFile = filePrefix + ct;
					// If a data file cannot be renamed, the method stops at once. The worksheet
					// row is then left in place, so the table still has its old number of rows.
					if (!FileUtilities_2.RenameFile(fromFile, toFile)) return false;
					// Backups
					toFile = thisProject.JOBDR + "Backup/"
							+ thisProject.jobCode + ".b"
							+ (ct - 1);
					// A backup copy is shifted only when its target slot could be deleted first,
					// so the rename never lands on an existing backup.
					if (FileUtilities_2.DeleteFile(toFile)) {
						// only if to file deleted
						fromFile = thisProject.JOBDR + "Backup/"
								+ thisProject.jobCode + ".b"
								+ ct;
						if (!FileUtilities_2.RenameFile(fromFile, toFile))
							return false;
					}

					toFile = thisProject.JOBDR + "TimedBackup/"
							+ thisProject.jobCode + ".b"
							+ (ct - 1);
					
					if (FileUtilities_2.DeleteFile(toFile)) {
						fromFile = thisProject.JOBDR + "TimedBackup/"
								+ thisProject.jobCode + ".b"
								+ ct;
						// A failed rename of a timed backup is ignored and does not stop the
						// delete.
						FileUtilities_2.RenameFile(fromFile, toFile);
					}
				}

				// Also delete from the worksheet table:
				// ====================================
				thisProject.fmt.DeleteRow(element - 1);

				// Avoid problems when last element deleted:
				// =========================================
				thisProject.printOptions.lastElement = Math.min(
						thisProject.fmt.Size(),
						thisProject.printOptions.lastElement);

			
				table.repaint();

				return true;
			}
		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, element, -1);}
		table.repaint();

		return false;
	}

	/**
	 * Task: Insert an empty section at one-based position
	 * Method:
	 * 		-Delete any Element being inserted
	 * 			it should be empty
	 * 		-Walk backward renaming each from element n to n+1
	 * 		e.g. copies Section 4 into Section 5 
	 * 		-Add blank line to table model
	 * 
	 * @param element sections start at 1
	 * @return
	 */
	public boolean InsertElement(int element) {
		try {
			if (!editable)
				return false;

			// Exceeded maximum number of viable sections
			// reserve one for new section
			// ======================================
			if (thisProject.fmt.Size() >= Estimator.numberOfElements - 1) {
				LMessage.Inform(lwindow, "Maximum Number of Sections Reached");
				return false;
			}
			// Delete any element being inserted
			// ================================================
			String filePrefix = thisProject.JOBDR + thisProject.jobCode + ".b";
			String toFile = "";
			String fromFile = "";
			// The slot one past the last section is cleared first, because the first rename in the
			// loop moves a file into it.
			toFile = filePrefix + thisProject.fmt.Size();
			FileUtilities_2.DeleteFile(toFile);

			// This walks backward from the highest index so that each rename targets a slot that
			// is already free. With 5 sections and element 3, .b4 becomes .b5, then .b3 becomes
			// .b4, and then .b2 becomes .b3.
			for (int el = thisProject.fmt.Size(); el >= element; el--) {
				// Data files
				toFile = filePrefix + el;
				fromFile = filePrefix + (el - 1);
				if (!FileUtilities_2.RenameFile(fromFile, toFile)) {return false;}
				// Backups
				toFile = thisProject.JOBDR + "Backup/" + thisProject.jobCode
						+ ".b" + el;
				FileUtilities_2.DeleteFile(toFile);
				fromFile = thisProject.JOBDR + "Backup/" + thisProject.jobCode
						+ ".b" + (el - 1);
				if (!FileUtilities_2.RenameFile(fromFile, toFile)) {
					return false;
				}
				// Time Backups
				toFile = thisProject.JOBDR + "TimedBackup/"
						+ thisProject.jobCode + ".b";
				fromFile = toFile.toString() + (el - 1);
				toFile = toFile + el;
				FileUtilities_2.RenameFile(fromFile, toFile); 

			}

			// Add a blank line in the table model (through table data)
			((MyTableModel) table.getModel()).insertRow(element - 1, td.NewLine());

			return true;
		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode), this, element, -1);}
		return false;
	}

	/**
	 * Fire when cost categories added or removed
	 * Recalculates cost category columns on rows with a value
	 */
	public void UpdateCCColumns() {
		int wsColumn;
		for (int ct = 0; ct < this.thisProject.ccNumber; ct++) {
			wsColumn = td.FindColumn(thisProject.costCat.cat[ct].code);
			if (wsColumn > -1)
				for (int row = 0; row < td.Size(); row++) {
					// Only rows with a non-empty value cell are recalculated.
					if (!((String) tableModel.getValueAt(row, td.ValueColumn())).isEmpty())
						tableModel.RecalculateCell(row, wsColumn);
				}
		}
	}

	/**
	 * Intercept calls to the table to validate
	 * changing costs.
	 * Sub-total flags are refused on lines with section data.
	 */
	public String ValidateCellEntry(String expr, int row, int wsCol) {
		String s;
		try {

			expr = super.ValidateCellEntry(expr, row, wsCol);

			// Return if no element record or empty expression
			// ==========================================
			if (!this.thisProject.EWSExists(row + 1) || expr.length() <= 0)
				return expr;

			// Return an ordinary expression
			// =============================
			switch (expr.charAt(0)) {

			case '!':
			case '#':
			case '%':
			case '*':
				LMessage.Inform(lwindow,"Cannot Sub-total on lines containing Section Data");
				// A refused entry is replaced by the cell's current display value, so the cell
				// stays unchanged.
				s = GetValueAt(row, wsCol);
				break;
			default:
				return expr;
			}
			return s;

		} catch (Exception e) {VJClient.ExceptionError(e, String.format("%s::Section List", this.thisProject.jobCode) , this, row, wsCol);}
		return expr;
	}

	

}
