/*
 * Shows a dialog that copies column settings from one worksheet table to other worksheets in the
 * project, then walks the chosen worksheets and applies them. The constructor builds and shows the
 * dialog, and the Go button disposes it and calls Go, which turns the chosen scope into a starting
 * TableData and calls ModifyWorksheetSettings. That method changes one table, recurses into each
 * workup-sheet cell and passes each column to ModifyWorksheetColumnSettings, which clones the
 * source LColumn over the match or appends it. The dialog's listeners store the choices in
 * columnType, worksheetType and specificColumnName, which these methods read while they run.
 */
package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import GUI.BoxPanel;
import GUI.LButton;
import GUI.LCheckBox;
import GUI.LComboBox;
import GUI.LDialog;
import GUI.LLabel;
import GUI.LRadioButton;
import GUI.LTextField;

import General.Global;
import General.VJClient;

import Tables.EWSTable;
import Tables.RCFTable;
import Tables.WUSTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import lwst.FileLookUpSettings;
import lwst.LColumn;
import lwst.LTable;
import lwst.TableData;
import lwst.TableDisplayState;

public class ApplyColumnSettings 
{
	public Project_2 thisProject;
	public LTable thisLTable;
	public TableData thisTD;
	
	public LDialog dlg;
	public BoxPanel mainBP, columnBP, worksheetsBP, actionBP, columnNameBP, specificColumnBP, renameColumnBP;
	public LRadioButton rbSpecificColumn, rbAllMatchingColumns, rbChildWorksheets, rbAllSametypeWorksheets, rbAllWorksheets, rbParentChildWorksheets, rbResetColumns;
	public LCheckBox cbAddColumn, cbDeleteColumn, cbAllignColumns, cbRenameColumn;
	public JButton buttonCancel, buttonGo;
	public JComboBox cbColumnName;
	public LTextField newColumnName;

	public String specificColumnName;
	/**
	 * columnType is 0 for a specific column and 1 for all matching columns; worksheetType is 0 for
	 * children of this worksheet, 3 for children of its parent, 1 for all of this type, 2 for all
	 * worksheets and 9 for resetting columns.
	 */
	public int columnType, worksheetType;
	/**
	 * Set to true only by the Cancel listener.
	 */
	public boolean cancel = false;
	/**
	 * Snapshot of the source table's column order, taken at the start of Go and used by
	 * AllignWorksheetColumns.
	 */
	public Vector thisColumnPositions;
	
	/**
	 * The constructor ends by showing the dialog, so all work is started from the dialog's button
	 * listeners.
	 */
	public ApplyColumnSettings(Project_2 proj, LTable lt) {
		thisProject = proj;
		thisLTable = lt;
		// Settings are read from the table data of the source table. destTD is compared with thisTD by
		// reference, so the live td of the source table is treated as "this" worksheet and does not
		// receive a copy of its own settings.
		thisTD = lt.td;
		GUI();
	}
		
	/**
	 * Runs with the recalc monitor off and the status window shown; the finally block always
	 * unlocks the project, restores both and reports "Complete" or "FAILED".
	 */
	public void Go() 
		{
		String mess = "Complete";
		try {
			int currentSection = thisTD.ElementNumber() - 1;	// 0 based numbers
			Constants.status.Show (thisProject.frame, "Applying Worksheet Settings");
			thisProject.recalcMonitor.Activate(false);
			
			// A copy, so the order used for aligning stays fixed while other tables' position
			// vectors are swapped.
			thisColumnPositions = (Vector)thisLTable.tableModel.columnPositions.clone();
				
			if (worksheetType == 0) {	// this worksheet
				worksheetType = 2; // trick the rest of the method to modify the children of this worksheet only
				ModifyWorksheetSettings(thisLTable, thisLTable.td, 0);
			}
			else if (worksheetType == 3) {
				worksheetType = 2; // trick the rest of the method to modify the children of this worksheet only
				// With no parent, nothing is modified, and the message still reports "Complete".
				if (thisLTable.td.masterWS != null)
					ModifyWorksheetSettings(thisLTable, thisLTable.td.masterWS, 0);
			}
			else {
				// Types 1, 2 and 9 start at the top-most master of the source, so the source's
				// whole tree is visited before the sections and the RCF.
				ModifyWorksheetSettings(thisLTable, thisTD.TopMostMasterWS(), 0);
 
				if (worksheetType <= 0) 
					return;
				
				// Worksheet tables are closed and the project locked before sections are opened;
				// on a failed lock the return still passes through finally, which reports
				// "Complete".
				thisProject.CloseAllWSTables();
				if (thisProject.accessControl.LockProject() ==false) {
					thisProject.accessControl.BusyMessage(1);
					return;
				}
					
				// process all EWSs and then the RCF
				for (int section = 0; section < thisProject.editSectionList.td.tableData.size(); section++) 	{
					if (thisProject.EWSExists(section+1)) {
						EWSTable ews = new EWSTable(thisProject, section+1, "EWS");
						thisProject.Message(1,ews.ElementName());
						if (ews != null) {
							ModifyWorksheetSettings(ews, ews.td, 0);
							// Each EWS is closed right after it is processed, so only one section
							// table is open at a time.
							ews.Close();
						}
					}
				}

				RCFTable rcf = new RCFTable(thisProject);
				ModifyWorksheetSettings(rcf, rcf.td, 0);
				// The RCF table data is saved explicitly once its tree has been processed.
				rcf.td.Save();
				rcf = null;
				
			}
			}
		catch (Exception e) {
			// Any exception from any step replaces the message.
			mess = "FAILED";
		}
		finally {
			thisProject.accessControl.UnLockProject();
			Constants.status.Hide();
			thisProject.recalcMonitor.Activate(true);
			LMessage.Inform(thisProject.frame, "Application of Settings " + mess);
			Utilities.DoGarbageCollection();
		}

	}
	/**
	 * Moves each column name to the index it holds in the snapshot. For example, snapshot [A,B,C]
	 * and dest [C,A,B]: col 0 swaps A from 1 to give [A,C,B], col 1 swaps B from 2 to give
	 * [A,B,C]. Names missing from dest are skipped, and the source table itself is never changed.
	 */
	public void AllignWorksheetColumns(LTable lt) {
		if (thisLTable == lt) return;
		try {
			int destpos;
			for (int col = 0; col < thisColumnPositions.size(); col++) {
				destpos = Utilities.Find(lt.tableModel.columnPositions, (String)thisColumnPositions.get(col), false);
				if (destpos > -1)	Utilities.SwapVectorElements(lt.tableModel.columnPositions,col,destpos);
			}
			lt.SaveTablePositions();
			
		}
		catch (Exception e) {
			VJClient.ExceptionError(e);
		}
	}
	
	/**
	 * Applies the settings to one table and then recurses into its workup sheets, with level
	 * counting the depth. Only level 0 posts the section and row progress messages.
	 */
	public void ModifyWorksheetSettings(LTable lt, TableData destTD, int level) 
	{
		try {

			// Reset mode only makes the columns visible; no other block below runs for type 9, so
			// only the recursion follows.
			if (worksheetType == 9) 
				lt.tableModel.SetAllColumnsVisible();
			
			// only worksheets of the same type are modified here
			if ((worksheetType ==1 || worksheetType ==0) && destTD.btd.moduleType == thisTD.btd.moduleType) 
			{
				thisProject.Message(1, thisProject.ElementName(destTD.ElementNumber()));
				// A rename needs a non-empty new name that is not already a heading, and an
				// existing column named specificColumnName; otherwise nothing changes.
				if (cbRenameColumn.isSelected()) {
					String newname = newColumnName.jtf.getText();
					int colToRename = lt.td.FindColumn(specificColumnName);
					if (newname.length() >0 && lt.td.FindColumn(newname) <0 && colToRename >-1) {
						lt.SetColumnHeading(lt.tableModel.ViewColumn(colToRename), newname);
						lt.td.SetAsAltered();
					}
				}
				else if (thisTD != destTD) {
					// The display state and lookup settings are replaced by clones, so the
					// destination does not share objects with the source.
					if (thisTD.btd.moduleType == destTD.btd.moduleType) {
						destTD.ds = (TableDisplayState)thisTD.ds.clone();
						if (thisTD.lus != null) destTD.lus = (FileLookUpSettings)thisTD.lus.clone();
						destTD.SetAsAltered();
					}
					// Runs to the larger column count; indexes past the source's count return at
					// once in ModifyWorksheetColumnSettings.
					for (int col = 0; col < Math.max(thisTD.btd.colnum, destTD.btd.colnum); col++) {
						ModifyWorksheetColumnSettings(lt, col);
					}
					lt.tableModel.InitPositions();	// reinitialize column positions - returns them to ascending order
				}

				// Runs after InitPositions, so alignment starts from ascending order.
				if (cbAllignColumns.isSelected()) AllignWorksheetColumns(lt);

			}
			
			// In type 2, each table other than the source gets the column copy, or the rename
			// alone, with no display-state copy.
			if (worksheetType == 2) {
				if (thisTD != destTD) {	 
					if (cbRenameColumn.isSelected()) {
						String newname = newColumnName.jtf.getText();
						int colToRename = lt.td.FindColumn(specificColumnName);
						if (newname.length() >0 && lt.td.FindColumn(newname) <0 && colToRename >-1) {
							lt.SetColumnHeading(lt.tableModel.ViewColumn(colToRename), newname);
							lt.td.SetAsAltered();
						}
					}
					else {
						for (int col = 0; col < thisTD.btd.colnum; col++) {
							ModifyWorksheetColumnSettings(lt, col);
						}
						if (cbAllignColumns.isSelected()) AllignWorksheetColumns(lt);
					}
				}
				else {	// revalidate the RC column data
					// For the source table itself, only an RCF has its RC column re-validated in
					// place.
					if (destTD.btd.moduleType == Global.rcf_fl) {
						for (int row = 0; row < destTD.Size(); row++)
							destTD.SetCell(destTD.cp.lcolumn[destTD.cp.RCColumn].ValidateData(destTD.GetString(row,destTD.cp.RCColumn)),row,destTD.cp.RCColumn);
					}
				}
			}

			if (level == 0) thisProject.Message(2, "Processing Workup Sheets");
			
			// Each cell that is a workup sheet but not a schedule holds its own TableData, which
			// is wrapped in a WUSTable and processed one level deeper.
			for (int row = 0; row < destTD.tableData.size(); row++) {
				if (level == 0) thisProject.Message(3, "Row " + row);
			
				for (int col = 0; col < destTD.btd.colnum; col++) {
					if (destTD.IsWUS(row,col) ==true && destTD.IsSchedule(row,col) ==false) {
						WUSTable wst = new WUSTable(lt, (TableData)destTD.Cell(row,col), row, col);
						wst.thisProject = thisProject;
						ModifyWorksheetSettings(wst, wst.td,level+1);
						// The child's data lives in the parent's cell, so the parent is marked
						// altered.
						destTD.SetAsAltered();
						wst = null;
						if (Constants.status.abortFlag ==true) break;
					}
				}
				// The abort flag stops both the column loop and the row loop.
				if (Constants.status.abortFlag) break;
			}
		}
		catch (Exception e) {
			VJClient.ExceptionError(e);
		}
		
	}
	/**
	 * Copies the settings of source column col onto the destination column with the same heading,
	 * or appends it when it is missing and adding is enabled.
	 */
	public void ModifyWorksheetColumnSettings (LTable lt, int col) 
	{	
		TableData destTD = lt.td;
		try {
			if (col >= thisTD.btd.colnum) return;
			int destCol = destTD.FindColumn(thisTD.cp.lcolumn[col].heading);
			// Delete mode removes specificColumnName once it is found and then returns, so no
			// settings are copied in this mode; after the first removal FindColumn no longer finds
			// it.
			if (cbDeleteColumn.isSelected()) {
				if (destCol == -1) {
					return;
				}
				try {
					if (destTD.FindColumn(specificColumnName) >-1) {
						lt.tableModel.DeleteColumn(specificColumnName, false);
					}
				}
				catch (Exception e) {;}
				return;
			}
		
			// use thisTD below because when applying settings to RCF, destTD may not have all of its lcolumns built
			if (destCol >= 0) {
				// In specific-column mode, every column but the one named is left alone.
				if (columnType == 0 && destTD.cp.lcolumn[destCol].heading.equals(specificColumnName) ==false) return;
				thisProject.Message(2,destTD.cp.lcolumn[destCol].heading);
				// maintain actual artifacts of data stored in column
				int pos = destTD.cp.lcolumn[destCol].position;
				int previousType = destTD.cp.lcolumn[destCol].column_format_type;	// we need the type prior to applying settings
				destTD.cp.lcolumn[destCol] =(LColumn)thisTD.cp.lcolumn[col].clone();
				destTD.cp.lcolumn[destCol].position = pos;
				destTD.AdjustFormatType(destTD.cp.lcolumn[destCol], previousType, false);
				
				// potential to corrupt Resource File Requirements column as column "header" name may have changed as a result of the above application
				if (destTD.cp.RCColumn == destCol) {
					for (int row = 0; row < destTD.Size(); row++) {
						destTD.SetCell(destTD.cp.lcolumn[destCol].ValidateData(destTD.GetString(row,destCol)),row,destCol);
					}
				}
				destTD.SetAsAltered();
			}
			else if (cbAddColumn.isSelected() && thisTD.cp.lcolumn[col].heading.equals(specificColumnName)) {
				// Each row vector gets a default cell first, Boolean.FALSE for a boolean column
				// and "" for the rest, so rows match the new column count.
				for (int row = 0; row < destTD.tableData.size(); row++) {
					if (thisTD.cp.lcolumn[col].column_format_type == Constants.boolean_format)
						((Vector)destTD.tableData.get(row)).add(Boolean.FALSE);
					else
						((Vector)destTD.tableData.get(row)).add("");
				}
				// The new column takes index colnum. For example, with 5 columns it goes to index
				// 5, with position 5, and colnum becomes 6.
				int colCount = destTD.btd.colnum;
				destTD.cp.lcolumn[colCount] =(LColumn)thisTD.cp.lcolumn[col].clone();
				destTD.cp.lcolumn[colCount].position = colCount;
				destTD.cp.position[colCount] = colCount;
				destTD.btd.colnum++;
				lt.tableModel.allColumnNames.add(specificColumnName);
				lt.tableModel.columnNames.add(specificColumnName);
				lt.tableModel.columnPositions.add(specificColumnName);
				// The new column is moved to the view position it has in the source table.
				lt.tableModel.MoveColumn(specificColumnName,thisTD.FindViewColumn(specificColumnName));
				lt.td.GetMajorColumns();
				destTD.SetAsAltered();
			}
				
		}
		catch (Exception e) {
			VJClient.ExceptionError("Modify Column Settings Failed", e, true);
		}

	}
	/**
	 * Creates the controls, wires their listeners to the fields that Go reads and lays them out in
	 * nested BoxPanels.
	 */
	public void InitComponents() {
		
		buttonCancel = new LButton("Cancel", new ActionListener() {public void actionPerformed(ActionEvent ae) {cancel = true; dlg.dispose();}} );
		// The dialog is disposed before Go runs, so the processing happens after it is closed.
		buttonGo = new LButton("Go", new ActionListener() {public void actionPerformed(ActionEvent ae) {dlg.dispose(); Go();}} );
		
		// Specific-column mode enables add, rename and the name list, and hides alignment.
		rbSpecificColumn = new LRadioButton("A Specific Column", true, new ActionListener() {public void actionPerformed(ActionEvent ae) 
			{
			JRadioButton rb = (JRadioButton)ae.getSource();
			ResetColumnRadioButtons();
			rb.setSelected(true);
			cbAddColumn.setEnabled(true);	// add column if it does not exist
			cbRenameColumn.setEnabled(true); 
			cbColumnName.setEnabled(true); 
			columnType = 0;	// specific column
			cbAllignColumns.setVisible(false);
		}});
		cbAddColumn = new LCheckBox("Add Column if it doesn't exist", false, new ActionListener() {public void actionPerformed(ActionEvent ae) 
			{cbRenameColumn.setSelected(false);cbDeleteColumn.setSelected(false);}});
		cbDeleteColumn = new LCheckBox("Delete Column", false, new ActionListener() {public void actionPerformed(ActionEvent ae) 
			{cbRenameColumn.setSelected(false);cbAddColumn.setSelected(false); }});
		cbRenameColumn = new LCheckBox("Rename to", false, new ActionListener() {public void actionPerformed(ActionEvent ae) 
			{cbAddColumn.setSelected(false); cbDeleteColumn.setSelected(false); }});
			newColumnName = new LTextField("", "", null);
		cbAllignColumns = new LCheckBox("Allign Columns", false, null);
		cbAllignColumns.setVisible(false);
		
		// All-matching mode disables add, rename and the name list, clears delete and forces "All
		// Worksheets of this Type" by clicking it.
		rbAllMatchingColumns = new LRadioButton("All Columns Matching in Name", false, new ActionListener() {public void actionPerformed(ActionEvent ae) 
			{
			JRadioButton rb = (JRadioButton)ae.getSource();
			ResetColumnRadioButtons();
			rb.setSelected(true);
			cbAddColumn.setEnabled(false);	// add column if it does not exist
			cbDeleteColumn.setSelected(false);
			cbRenameColumn.setEnabled(false); 
			cbColumnName.setEnabled(false); 
			columnType = 1;	// all matching columns
			rbAllSametypeWorksheets.doClick();
			cbAllignColumns.setVisible(true);
		}});
		
		// The list holds the source table's columns; specificColumnName is set only from this
		// listener.
		cbColumnName = new LComboBox(0,0,Convert.StringListToVector(thisTD.cp.ColumnList()), 0,
			new ActionListener() {public void actionPerformed(ActionEvent ae) {
			JComboBox jcb = (JComboBox)ae.getSource();
			specificColumnName = (String)jcb.getSelectedItem();
		}});
		cbColumnName.setSelectedIndex(0);
		cbColumnName.setEditable(true);

		// Worksheet type radiobutton listeners
		rbChildWorksheets = new LRadioButton("Children of this Estimate Worksheet",true, new ActionListener() {public void actionPerformed(ActionEvent ae) {
			JRadioButton rb = (JRadioButton)ae.getSource();
			ResetWorksheetRadioButtons();
			rb.setSelected(true);
			worksheetType = 0;	// this worksheet
		}});
		rbParentChildWorksheets = new LRadioButton("Children of this Worksheet's Parent", false, new ActionListener() {public void actionPerformed(ActionEvent ae) {
			JRadioButton rb = (JRadioButton)ae.getSource();
			ResetWorksheetRadioButtons();
			rb.setSelected(true);
			worksheetType = 3;	// this worksheet's parent
		}});
		rbAllSametypeWorksheets = new LRadioButton("All Worksheets of this Type", false, new ActionListener() {public void actionPerformed(ActionEvent ae) {
			JRadioButton rb = (JRadioButton)ae.getSource();
			ResetWorksheetRadioButtons();
			rb.setSelected(true);
			worksheetType = 1;	// all worksheets of the type
		}});
		rbAllWorksheets = new LRadioButton("All Project Worksheets", false, new ActionListener() {public void actionPerformed(ActionEvent ae) {
			JRadioButton rb = (JRadioButton)ae.getSource();
			// When the confirmation is declined, the button is deselected and worksheetType keeps
			// its old value.
			if (LMessage.Confirm(rb, "The selected column in <b>ALL of the following worksheets</b><pre><br>" +
				"\tResource Library<br>\tEstimate Sections<br>\tQTY, RATE, and COST Workup Sheets</center></pre><br><b>will be modified</b><br>Continue ?")) {
				ResetWorksheetRadioButtons();
				rb.setSelected(true);
				worksheetType = 2;
				rbSpecificColumn.doClick();
			}
			else rb.setSelected(false);
		}});
		// Created disabled, so type 2 cannot be chosen from this dialog while it stays that way.
		rbAllWorksheets.setEnabled(false);
		// reset column positions to default initialization order
		// set all columns visible in the process
		rbResetColumns = new LRadioButton("Reset All Worksheet Columns", false, new ActionListener() {public void actionPerformed(ActionEvent ae) {
			JRadioButton rb = (JRadioButton)ae.getSource();
			if (LMessage.Confirm(rb, "ALL Worksheets in this Project<br>will have their Columns made Visible<br>and appear in their DEFAULT Order<br>Continue ?")) {
				ResetWorksheetRadioButtons();
				rb.setSelected(true);
				worksheetType = 9;
			}
			else rb.setSelected(false);
		}});

		// Lay out the different BoxPanels
		columnNameBP = new BoxPanel(false, 35, 2, "", null, 	40,	new LLabel("Name", 0, 4, null),
																								40,	cbColumnName,200);

		renameColumnBP = new BoxPanel(false, 0, 5, "", null,	20,			cbRenameColumn, 120,
																								newColumnName, 130);
			
		specificColumnBP = new BoxPanel(true, 0, 5, "", rbSpecificColumn, 20, columnNameBP, 35,
					new BoxPanel(true, 0, 0, "", 
										new BoxPanel(false, 0, 0, "", null, 20, cbAddColumn, 100, cbDeleteColumn, 100), 250, renameColumnBP, 250
										, null, 0), 50);
																
		columnBP = new BoxPanel(true, 0, 2, "Columns", 
							specificColumnBP,
							110,
							rbAllMatchingColumns, 20, null, -1);
		Vector v = new Vector();
		v.add(rbChildWorksheets);	
		v.add(rbParentChildWorksheets);	
		v.add(rbAllSametypeWorksheets);	
		v.add(rbAllWorksheets);	
		v.add(rbResetColumns);
		v.add(cbAllignColumns);
		worksheetsBP = new BoxPanel(true, 0, 130, 5, "Worksheets",
				v);
		actionBP = new BoxPanel(false, 30, 5, "", null, -1, buttonCancel, 100, buttonGo, 100);
		mainBP = new BoxPanel(true, 0, 0, 10, "", columnBP, worksheetsBP, actionBP);
	}

	/**
	 * Builds the controls, then creates the dialog around mainBP, centred on the source table, and
	 * shows it.
	 */
	public void GUI() {
		InitComponents();
		dlg = new LDialog(400, 430, "Apply Worksheet Settings TO:", mainBP, true);
		dlg.setLocationRelativeTo(thisLTable);
		dlg.setVisible(true);
	}
	/**
	 * Both options are cleared first, so add and delete are always unchecked here; the listener
	 * that calls this reselects its own button afterwards.
	 */
	public void ResetColumnRadioButtons() {
		rbSpecificColumn.setSelected(false);
		rbAllMatchingColumns.setSelected(false);
		cbAddColumn.setSelected(rbSpecificColumn.isSelected());	// add column if it does not exist
		cbDeleteColumn.setSelected(rbSpecificColumn.isSelected());

	}
	/**
	 * Clears three of the five worksheet options; the parent and reset options are not touched
	 * here.
	 */
	public void ResetWorksheetRadioButtons() {
		rbChildWorksheets.setSelected(false);
		rbAllSametypeWorksheets.setSelected(false);
		rbAllWorksheets.setSelected(false);
	}
	
}
