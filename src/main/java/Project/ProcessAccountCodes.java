/*
 * Builds a tab-separated account bridging file from every section worksheet of a project, and all
 * the work happens in the constructor. It walks the elements, asks once for the account-code
 * column, then visits each item and hands it to ProcessItem. ProcessItem recurses into rate or
 * cost workups, scaling a quantity factor as it goes, until AddItem writes leaf rows or logs a
 * missing code. The constructor loop sets aCode, bqRef and currentElement, and AddItem reads them
 * as shared state. At the end it shows either the logged errors or a success message.
 */
package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import GUI.BoxPanel;
import GUI.LButton;
import GUI.LCheckBox;
import GUI.LComboBox;
import GUI.LDialog;
import GUI.LTextField;

import Worksheets.Item;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import lwst.ErrorList;
import lwst.TableData;

public class ProcessAccountCodes {

	public Project_2 thisProject;
	public String aCode;
	public String aCodeColumnName;
	public String bqRef;
	public int currentElement;
	public Item currentItem;
	public ErrorList errorLog = new ErrorList();
	public ioFile dataFile;
	public char terminator = '\t';
	public JDialog dlg;
	public JTextField jtfCode;
	public boolean outputToWorkbook=false;
	
	public ProcessAccountCodes(Project_2 proj) {
		thisProject = proj;
		aCode = "";
		boolean aCodeFlag = false;

		// Elements are numbered from 1, so the loop runs up to and including the table size.
		currentElement = 1;
		while (currentElement <= proj.fmt.tableData.size()) {
			if (proj.EWSExists(currentElement)) {
				TableData td = proj.GetEWS(currentElement);
				// The column is chosen only at the first element that has a worksheet, and the
				// same name is then looked up in each later section's own columns.
				if (!aCodeFlag) {
					aCodeColumnName = SelectACodeColumn(td);
					// An empty name means Cancel was pressed, and "SELECT" is the field's starting
					// text. Returning here comes before any file is created or any status is
					// shown.
					if (aCodeColumnName.length() == 0
							|| aCodeColumnName.equalsIgnoreCase("SELECT")) {
						return;
					}
					// The dialog's checkbox sets outputToWorkbook; when it is set, no text file is
					// opened and AddItem writes nothing.
					if (!outputToWorkbook) {
						dataFile = new ioFile(proj.JOBDR
								+ "Documents/Accountcodes.txt");
						dataFile.Create();
						dataFile.OpenReadWrite();
					}
					aCodeFlag = true;
					Constants.status.Show(proj.frame,
							"Creating Account Bridging Files", "", false);
				}
				thisProject.Message(3, "Section : "
						+ proj.ElementName(currentElement));
				aCode = "";
				currentItem = new Item(proj, null, td);
				while (currentItem.FindNextItem()) {
					bqRef = currentItem.bqRef;
					// The top-level item's code is kept in aCode, so workup rows beneath it that
					// leave the column empty still get a code. bqRef likewise labels every line
					// written for this item.
					aCode = currentItem.ReadField(currentItem.td.cp
							.FindColumn(aCodeColumnName));
					// Top-level items start with a factor of 1.
					ProcessItem(currentItem, 1);
				}
			}
			currentElement++;
		}
		if (!outputToWorkbook) {
			dataFile.close();
		}
		Constants.status.Hide();
		if (errorLog.errorNumber > 0) {
			errorLog.Show(proj.frame,
					"The following is a list of Incorrect Coding", 400, 600,
					false);
		} else {
			LMessage.Inform(proj.frame, "Creation Complete with 0 errors");
		}
	}

	/**
	 * A rate workup takes precedence over a cost workup. A rate workup is scaled by the item's
	 * quantity: a factor of 2 with qtyValue 5 passes 10 down. A cost workup passes the factor
	 * unchanged. Items with neither workup are leaves and go to AddItem. The recursion goes as
	 * deep as the workups are nested.
	 */
	public void ProcessItem(Item item, double factor) {
		if (item.RWUSExists()) {
			ProcessWUS(item, item.td.cp.RateColumn, factor * item.qtyValue);
			return;
		}
		if (item.CWUSExists()) {
			ProcessWUS(item, item.td.cp.CostColumn, factor);
			return;
		}
		AddItem(item, factor);
	}

	public void ProcessWUS(Item item, int column, double factor) {
		// The workup is the TableData stored in the cell at the item's unitRow and the given
		// column, and a new Item walks its rows.
		Item wusItem = new Item(thisProject, null,
				(TableData) item.td.Cell(item.unitRow, column));
		while (wusItem.FindNextItem()) {
			ProcessItem(wusItem, factor);
		}
	}

	public void AddItem(Item item, double factor) {
		// Zero-cost rows are skipped before the code check, so they never produce an error.
		if(item.costValue==0) return;
		String acctCode = item.ReadField(item.td.cp.FindColumn(aCodeColumnName));
		if (acctCode.length() == 0)
			acctCode = aCode;
		String rc = item.ReadField(item.td.cp.RCColumn);
		String cc = item.ReadField(item.td.cp.CCColumn);
		// A row that has no code of its own and no inherited code is logged with its section code
		// and bqRef, and nothing is written for it.
		if (acctCode.length() == 0) {
			String message = "No Acct Code given:Section '"
					+ thisProject.ElementCode(currentElement) + "':" + "BQRef"
					+ " +" + bqRef;
			errorLog.Add(message);
			return;
		}
		// The quantity is rounded first and the cost is computed from the rounded quantity. For
		// example, a factor of 10, qtyValue 0.25 and rate 4 give qty 2.5 and cost 10. The rate
		// itself is written unrounded.
		double qty = Convert.Round(factor * item.qtyValue,
				thisProject.precisions.quant,true);
		double cost = Convert.Round(item.rateValue * qty,
				thisProject.precisions.cost,true);
		if (!outputToWorkbook) {
			// Writes ten tab-separated fields in this order: section code, account code, bqRef,
			// RC, CC, description, unit, quantity, rate and cost.
			dataFile.put_line(thisProject.ElementCode(currentElement)
					+ terminator + acctCode + terminator + bqRef + terminator + rc
					+ terminator + cc
					+ terminator + item.description + terminator + item.unit
					+ terminator + qty + terminator + item.rateValue
					+ terminator + cost);
		}
	}

	/**
	 * Choosing in the combo copies the column name into the text field, Cancel blanks the field,
	 * and Use Selected refuses while the field is empty or still reads "SELECT". The method
	 * returns whatever text the field holds once the dialog closes.
	 */
	public String SelectACodeColumn(TableData td) {
		String list = td.cp.ColumnList();
		Vector comps = new Vector();

		comps.add(new BoxPanel(false, 400, 40, 5, "", new JLabel(
				"<html>Click SELECT and choose the column<br> to use for the Account Code</html>"),
				null, null));
		comps.add(new BoxPanel(false, 400, 25, 5, "", jtfCode = new LTextField(
				"Selected Account<br>Code", 180, "SELECT", 25, null).jtf, null,
				new LComboBox(200, 25, Utilities.VectorList(list), 0,
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								jtfCode.setText((String) ((JComboBox) ae
										.getSource()).getSelectedItem());
							}
						})));
		comps.add(new BoxPanel(true, 380, 30, 5, "", null, new LCheckBox(
				"Create an Excel Workbook with a separate Sheet for each Account Code",
				outputToWorkbook, new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// The toggle starts from the same value given to the checkbox, so flipping
						// it on each click keeps the two in step.
						outputToWorkbook = !outputToWorkbook;
					}
				}), null));
		comps.add(new BoxPanel(false, 380, 50, 5, "", null, new LButton(
				"Cancel", new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						jtfCode.setText("");
						dlg.dispose();
					}
				}), new LButton("Use Selected", new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						if (jtfCode.getText().equals("SELECT")
								|| jtfCode.getText().length() == 0) {
							LMessage.Inform(dlg,
									"You must select a column first");
							return;
						}
						dlg.dispose();
					}
				})));
		BoxPanel bp = new BoxPanel(true, 400, 200, 10, "Choose Column", comps);
		dlg = new LDialog(500, 250, "Choose from List", bp, true);
		Utilities.SetLocationRelativeTo(thisProject.frame, dlg);
		// The dialog is modal, so this call blocks until one of the buttons disposes it.
		dlg.setVisible(true);
		return jtfCode.getText();
	}
}
