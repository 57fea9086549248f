package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import FileUtilities.FileUtilities_2;
import FileUtilities.ObjectFile;

import GUI.BoxPanel;
import GUI.LButton;
import GUI.LCheckBox;
import GUI.LPanel;
import General.ErrorRecord;
import General.Global;
import General.VJClient;
import Panels.ProjectPanel;

import Printing.CashFlow;
import Printing.PrintDocument;
import Printing.PrintWorksheet;
import Printing.ProjectPrintSelection;
import Printing.ProjectReports;

import Tables.EWSTable;
import Tables.Worksheet;

import Vetting.Vetting_2;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;
import Worksheets.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import lwst.LTable;
import lwst.LWindow;
import lwst.TableData;

public class Project_2
{
	/**
	 * pointer to this instance
	 */
	public Project_2 thisProject = null;

	/**
	 * Pointer to the panel included in window
	 */
	public ProjectPanel projectPanel;
	/**
	 * Pointer to Bill Assignments
	 */
	public BillAssignments ba;
	/**
	 * The Vetting Instance
	 */
	public Vetting_2 vetting = null;
	/**
	 * The Cashflow Configuration
	 */
	public CashFlow cf;
	/**
	 * Pointer to surrounding frame
	 */
	public LWindow frame;
	/**
	 * The Format Of The Worksheet
	 */
	public TableData fmt;
	/**
	 * The Printing Options
	 */
	public PrintOptions printOptions;
	/**
	 * Access Custodian
	 */
	public ProjectAccessControl accessControl;
	/**
	 * The Local Resources Worksheet
	 */
	public Resources localResources;
	/**
	 * The Error records
	 */
	public Vector errorRecords = new Vector();
	/**
	 * Item Cost Information
	 */
	public ItemCosts itemCosts;
	/**
	 * RCQTY
	 */
	public RCQTY rcQty;
	/**
	 * Monitor for the Recalcualtion activity
	 */
	public RecalcMonitor recalcMonitor;
	/**
	 * Printing Selection Dialog
	 */
	public ProjectPrintSelection pps;
	/**
	 * True when errors have been recorded in the error report
	 */
	public boolean errorsExist = false;
	/**
	 * Bill Quantities counter
	 */
	public int bqPageNumber;
	/**
	 * Offset of system page numbers
	 */
	public int consecutivePageNoStart = 0;
	/**
	 * Summary Pass number
	 */
	public int pass;
	/**
	 * Number of fatal errors held at the top of the error records
	 */
	public int fatalErrorNumber = 0;
	/**
	 * Flag for confirm dialog
	 */
	public boolean result = false;

	/**
	 * Generates an error record for a worksheet identified by its filename
	 * @param fname Filename of the worksheet
	 * @param desc Description of the error
	 * @param wsType Worksheet type (e.g. Constants.ews_fl)
	 * @param isFatalError Indicates fatal error
	 */
	public void GenerateErrorRecord(String fname, String desc, int wsType, boolean isFatalError){
		try{
			ErrorRecord er = new ErrorRecord();
			String fatalFlag = "";

			if (isFatalError)
				fatalFlag = "*";
			// The sheet number is looked up from the file extension of the worksheet filename.
			er.sheetNumber = vetting.FindSCStatus(FileUtilities_2.GetFileExtension(fname));
			er.message = fatalFlag + desc;
			er.wsType = wsType;
			errorsExist = true;
			// The timestamp is taken before the duplicate check, so a rejected duplicate leaves
			// the stored record's time unchanged.
			er.t = (new Date()).getTime();
			//---------------------------------------check to see if error is a duplicate--------
			for (int ct=0; ct < errorRecords.size(); ct++){
				ErrorRecord checker = (ErrorRecord) errorRecords.get(ct);
				if (er.message.equals(checker.message)){
					if (er.wsType == checker.wsType){
						if (er.sheetNumber == checker.sheetNumber)
							return;
					}
				} 
			}
			// The error panel is shown only when a new, non-duplicate record is added.
			projectPanel.errorPanel.setVisible(true);
			if (isFatalError){
				fatalErrorNumber++;
				// Fatal records always go to index 0, so the newest fatal error is first, and
				// fatalErrorNumber counts how many fatal records sit at the top of the list.
				errorRecords.insertElementAt(er,0); //add to top of list
			} else  //error exists so add non fatal at bottom of fatals
				errorRecords.insertElementAt(er, fatalErrorNumber);
		} catch (Exception e){
			VJClient.ExceptionError(e);
		}
	}

	/**
	 * To be used to generate an error record in a worksheet. The worksheet must the associated ltable otherwise
	 * a different GenerateErrorRecord function should be used.
	 * @param lt The Worksheet
	 * @param desc The description of the error
	 * @param row The specific row to associate with the error
	 * @param wscol The specific column to associate with the error
	 * @param isFatalError  Is this a Fatal Error or just an informative one
	 */
	public void GenerateErrorRecord(LTable lt, String desc, int row, int wscol, boolean isFatalError){
		try{
			ErrorRecord er = new ErrorRecord();
			String fatalFlag = "";
			Worksheet ws = (Worksheet) lt;

			if (isFatalError)
				fatalFlag = "*";
			errorsExist = true;
			er.t = (new Date()).getTime();
			// The location list starts with the given cell. It then gains the parent row and
			// column of each enclosing table, innermost first.
			if (ws != null) {
				er.AddLocation(row, wscol);
				while (lt.parentTable != null)
				{
					er.AddLocation(lt.td.parentRow, lt.td.parentColumn);
					lt = (Worksheet) lt.parentTable;
				}
				// The worksheet type is read from the outermost table reached by the walk, not
				// from the table passed in.
				er.wsType = lt.td.btd.moduleType;
			}
			if (er.wsType == Constants.ews_fl){
				// lt now refers to the outermost table, so the element number is taken from that
				// top-level worksheet.
				er.sheetNumber = ((EWSTable) lt).ElementNumber();
				er.message = fatalFlag + ElementCode(er.sheetNumber)+"::"+desc;
			} else{
				if (er.wsType == Constants.rcf_fl)
					er.message = " Library::"+desc; //give heading for RCF 
				else
					er.message = fatalFlag + desc;
			}
			//---------------------------------------check to see if error is a duplicate--------
			for (int ct=0; ct < errorRecords.size(); ct++){
				ErrorRecord checker = (ErrorRecord) errorRecords.get(ct);
				if (er.message.equals(checker.message)){
					if (er.wsType == checker.wsType){
						if (er.sheetNumber == checker.sheetNumber){
							// Locations must match pairwise in the same order. The method returns
							// only when the last pair has matched; any differing x or y keeps the
							// record.
							if (er.locations.size() == checker.locations.size()){
								int lct = 0;
								while (lct < er.locations.size()){
									if (((Point) er.locations.get(lct)).x != ((Point) checker.locations.get(lct)).x) break;
									if (((Point) er.locations.get(lct)).y != ((Point) checker.locations.get(lct)).y) break;
									if (lct == er.locations.size()-1) return;
									lct++;
								}
							}
						}
					}
				}
			}
			projectPanel.errorPanel.setVisible(true);
			if (isFatalError){
				fatalErrorNumber++;
				errorRecords.insertElementAt(er,0); //add to top of list
			} else  //error exists so add non fatal at bottom of fatals
				errorRecords.insertElementAt(er, fatalErrorNumber);
		} catch (Exception e){
			VJClient.ExceptionError(e);
		}
	}

	/**
	 * Generates an error record for a location in a worksheet identified by its filename
	 * @param filename Filename of the worksheet
	 * @param desc Description of the error
	 * @param wsType Worksheet type (e.g. Constants.ews_fl)
	 * @param row The specific row to associate with the error
	 * @param wscol The specific column to associate with the error
	 * @param isFatalError Indicates fatal error
	 */
	public void GenerateErrorRecord(String filename, String desc, int wsType, int row, int wscol, boolean isFatalError){
		try{
			ErrorRecord er = new ErrorRecord();
			String fatalFlag = "";

			errorsExist = true;
			er.sheetNumber = vetting.FindSCStatus(FileUtilities_2.GetFileExtension(filename));
			er.t = (new Date()).getTime();
			er.AddLocation(row, wscol);
			er.isFatal = isFatalError;
			if (isFatalError)
				fatalFlag = "*";
			er.wsType = wsType;
			if (er.wsType == Constants.rcf_fl)
				er.message = fatalFlag + " Library::"+desc; //give heading for RCF
			else
				er.message = fatalFlag + desc;
			//---------------------------------------check to see if error is a duplicate--------
			for (int ct=0; ct < errorRecords.size(); ct++){
				ErrorRecord checker = (ErrorRecord) errorRecords.get(ct);
				if (er.message.equals(checker.message)){
					if (er.wsType == checker.wsType){
						if (er.sheetNumber == checker.sheetNumber){
							if (er.locations.size() == checker.locations.size()){
								int lct = 0;
								while (lct < er.locations.size()){
									if (((Point) er.locations.get(lct)).x != ((Point) checker.locations.get(lct)).x) break;
									if (((Point) er.locations.get(lct)).y != ((Point) checker.locations.get(lct)).y) break;
									if (lct == er.locations.size()-1) return;
									lct++;
								}
							}
						}
					}
				}
			}
			projectPanel.errorPanel.setVisible(true);
			if (isFatalError){
				fatalErrorNumber++;
				errorRecords.insertElementAt(er,0); //add to top of list
			} else  //error exists so add non fatal at bottom of fatals
				errorRecords.insertElementAt(er, fatalErrorNumber);
		} catch (Exception e){
			VJClient.ExceptionError(e);
		}
	}

	/**
	 * Generates an error record for a location in a worksheet's table data, walking up
	 * through its master worksheets to record the full location.
	 * @param td The worksheet's table data
	 * @param desc The description of the error
	 * @param row The specific row to associate with the error
	 * @param wscol The specific column to associate with the error
	 * @param isFatalError Is this a Fatal Error or just an informative one
	 */
	public void GenerateErrorRecord(TableData td, String desc, int row, int wscol, boolean isFatalError){
		try{
			ErrorRecord er = new ErrorRecord();
			String fatalFlag = "";

			errorsExist = true;
			er.t = (new Date()).getTime();
			er.AddLocation(row, wscol);
			er.isFatal = isFatalError;
			if (isFatalError)
				fatalFlag = "*";
			// This walks from the given table data up through each master worksheet, recording the
			// position of each sub-table within its master.
			for (; td.masterWS != null; td = td.masterWS)
				er.AddLocation(td.parentRow, td.parentColumn);
			er.wsType = td.btd.moduleType;
			if (er.wsType == Constants.ews_fl){
				// The element number is one more than the number after the last ".b" in the data
				// filename. For example, "name.b4" gives 4 + 1 = 5.
				if (td.ltable == null) //not displayed, so take the element number from the file extension
					er.sheetNumber = Convert.StringToInt(td.dataFilename.substring(td.dataFilename.lastIndexOf(".b") + 2)) + 1;
				else
					er.sheetNumber = ((EWSTable) td.ltable).ElementNumber();
				er.message = fatalFlag + ElementCode(er.sheetNumber)+"::"+desc;
			} else{
				if (er.wsType == Constants.rcf_fl)
					er.message = fatalFlag + " Library::"+desc; //give heading for RCF
				else
					er.message = fatalFlag + desc;
			}
			//---------------------------------------check to see if error is a duplicate--------
			for (int ct=0; ct < errorRecords.size(); ct++){
				ErrorRecord checker = (ErrorRecord) errorRecords.get(ct);
				if (er.message.equals(checker.message)){
					if (er.wsType == checker.wsType){
						if (er.sheetNumber == checker.sheetNumber){
							if (er.locations.size() == checker.locations.size()){
								int lct = 0;
								while (lct < er.locations.size()){
									if (((Point) er.locations.get(lct)).x != ((Point) checker.locations.get(lct)).x) break;
									if (((Point) er.locations.get(lct)).y != ((Point) checker.locations.get(lct)).y) break;
									if (lct == er.locations.size()-1) return;
									lct++;
								}
							}
						}
					}
				}
			}
			projectPanel.errorPanel.setVisible(true);
			if (isFatalError){
				fatalErrorNumber++;
				errorRecords.insertElementAt(er,0); //add to top of list
			} else  //error exists so add non fatal at bottom of fatals
				errorRecords.insertElementAt(er, fatalErrorNumber);
		} catch (Exception e){
			VJClient.ExceptionError(e);
		}
	}

	/**
	 * Informs the user that errors exist (and whether fatal ones prevent printing)
	 * and shows the error panel.
	 * @see ShowFatalErrorWarning
	 */
	public void ShowErrorWarning(){
		ShowFatalErrorWarning((Component) null);
	}

	/**
	 * Informs the user that errors exist (and whether fatal ones prevent printing)
	 * and shows the error panel.
	 * @param c parent component of the message
	 * @see ShowFatalErrorWarning
	 */
	public void ShowErrorWarning(Component c){
		ShowFatalErrorWarning(c);
	}

	/**
	 * Informs the user that errors exist (and whether fatal ones prevent printing)
	 * and shows the error panel.
	 * @param c parent component of the message
	 * @see ShowErrorWarning
	 */
	public void ShowFatalErrorWarning(Component c){
		String message;

		if (errorsExist){
			// Any record added with the fatal flag blocks printing. The '*' in the message is what
			// the user sees in the report.
			if (fatalErrorNumber > 0) //fatal errors exist
				message = "No printing can be done until <b>ALL FATAL ERRORS</b> have been fixed<br>These are represented by an '*' in the error report";
			else
				message = "Errors do exist and are shown in the error report";
			LMessage.ImageInform(c, Constants.images+"ErrorFlag.png", message);
			projectPanel.errorPanel.setVisible(true);
		}
	}

	/**
	 * Warns that no printing can be done until fatal errors are fixed and shows the error panel,
	 * if errors exist.
	 */
	public void ShowFatalErrorWarning(){

		if (errorsExist){
			LMessage.ImageInform(Constants.images+"ErrorFlag.png",
					"No printing can be done until ALL fatal errors have been fixed<br>These are represented by an '*' in the error report");
			projectPanel.errorPanel.setVisible(true);
		}
	}

	/**
	 * Access the specified element's worksheet
	 * @param element - The ref number of the element
	 * @return the <code>TableData</code> if file exists on disk otherwise null
	 */
	public TableData GetEWS(int element){

		// A missing element file yields null rather than an empty worksheet. Callers must test for
		// it.
		if (!FileUtilities_2.FileExists(ElementFileName(element)))
			return null; //not on file yet
		return new TableData(null, ElementFileName(element), "");
	}

	/**
	 * Access the specified element's worksheet
	 * @param elementName -  The name of the element as in the Project Worksheet
	 * @return the <code>TableData</code> if file exists on disk otherwise null
	 */
	public TableData GetEWS(String elementName){
		// The name is matched against the description column of the project worksheet.
		// GetElementNumber matches against the "CO" column instead.
		int element = Utilities.Find(elementName,fmt.tableData,0,fmt.cp.DescriptionColumn, true);

		if (!FileUtilities_2.FileExists(ElementFileName(element)))
			return null; //not on file yet
		return new TableData(null, ElementFileName(element), "");
	}

	/**
	 * Looks up the element name in the "CO" column of the project format to find
	 * the reference number of the element.
	 * @param elname The element name
	 * @return the element number derived from the element name
	 */
	public int GetElementNumber(String elname){
		return Utilities.Find(elname, thisProject.fmt.tableData,
                               0, thisProject.fmt.FindColumn("CO"), true);
	}

	/**
	 * Print the whole document
	 * @return False if printing could not be started
	 */
	public boolean Print(){

		try {
			// Open worksheet tables are closed before the print selection is made.
			CloseAllWSTables();
			pps = new ProjectPrintSelection(this);
			pps.MakeSelection();
			return true;

		} catch (Exception e){
	    	JOptionPane.showMessageDialog(null,
	    			"<html>Could not start printing<br>" + e.toString());
	    	return false;
	    }
	}

	/**
	 * Print the summary according to the options
	 * @param pd PrintDocument instance
	 */
	public void PrintSummary(PrintDocument pd){

		try
		{
			if (printOptions.enhancedFormat)
				ProjectReports.DoPrintEnhancedSummary(pd);
			else
				ProjectReports.DoPrintNormalSummary(pd);
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Printing Summary", e, true);
			Constants.status.Hide();
		}
	}

	/**
	 * Print the summary followed by the sections, in enhanced or normal format
	 * @param pd PrintDocument instance
	 */
	public void PrintGeneralEstimate(PrintDocument pd)
	{
		// pass is set to 2 and bill assignments are invalidated before printing, so the bill
		// assignments are rebuilt for this pass.
		pass = 2;
		ba.Invalidate();
		try
		{
			if (printOptions.enhancedFormat)
			{
				// PrintDocument.pageNumber holds the page count of the last report printed.
				// Starting at -1 and adding 1 after the summary gives summary pages plus section
				// pages. For example, a summary of 3 and sections of 5 give -1 + 3 + 1 + 5 = 8.
				int totalpages = -1;

				ProjectReports.DoPrintEnhancedSummary(pd);
				totalpages = totalpages + PrintDocument.pageNumber;
				totalpages++;
				ProjectReports.DoPrintEnhancedSections(pd);
				totalpages = totalpages + PrintDocument.pageNumber;
				PrintDocument.numberOfPages = totalpages;
				PrintDocument.pageNumber = totalpages;
			}
			else
			{
				boolean firstTime = true;

				ProjectReports.DoPrintNormalSummary(pd);
				// Only this loop checks the status abort flag between elements. Elements without a
				// worksheet file are skipped.
				for (int ct = printOptions.firstElement; ct <= printOptions.lastElement && !Constants.status.abortFlag; ct++)
				{
					if (EWSExists(ct))
					{
						SubNotify(ElementCode(ct)+" - "+ElementName(ct));
						ProjectReports.DoPrintSection(pd, ct, firstTime);
						// firstTime is cleared only after a section is actually printed, so the
						// first existing element gets the first-section treatment.
						firstTime = false;
					}
				}
			}
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Printing Estimate", e, true);
		}
	}

	/**
	 * Print the document sections to the level of detail set in the print options
	 * @param pd PrintDocument instance
	 */
	public void PrintSections(PrintDocument pd){
		try{
			pass = 2;
			ba.Invalidate();
			if (printOptions.enhancedFormat)
				ProjectReports.DoPrintEnhancedSections(pd);
			else{
				boolean firstTime = true;

				for (int ct = printOptions.firstElement; ct <= printOptions.lastElement; ct++){
					if (EWSExists(ct)) {
						SubNotify(ElementCode(ct)+" - "+ElementName(ct));
						ProjectReports.DoPrintSection(pd, ct, firstTime);
						firstTime = false;
					}
				}
			}
		} catch (Exception e){
			VJClient.ExceptionError("Printing Estimate", e, true);
		}
	}

	/**
	 * Print the bills of each element in the print range, followed by the bills summary
	 * @param pd PrintDocument instance
	 */
	public void PrintBQSections(PrintDocument pd){
		int totalPages = PrintDocument.pageNumber;

		// The arrays have one slot more than the project rows so that element numbers can index
		// them directly.
		ProjectReports.summaryPageNumber = new int[fmt.tableData.size()+1];
		ProjectReports.summaryCost = new double[fmt.tableData.size()+1];
		ba.Invalidate();
		// When consecutive numbering is set, the page counter starts one before the requested
		// first page, so the next page printed carries that number.
		bqPageNumber = consecutivePageNoStart - 1;
		if (consecutivePageNoStart != 0)
			PrintDocument.pageNumber = consecutivePageNoStart - 1;
		for (int ct = printOptions.firstElement; ct <= printOptions.lastElement; ct++){
			if (EWSExists(ct)){
				// Each element's worksheet is locked with the id 100 plus its element number while
				// its bills print. A busy element is reported and skipped.
				if (!accessControl.LockFile(100+ct))
					SectionBusy(ct);
				else {
					try {
						SubNotify(ElementCode(ct)+" - "+ElementName(ct));
						ProjectReports.DoPrintBQSection(pd, ct);
						totalPages = totalPages + PrintDocument.pageNumber;
					} catch (Exception e){
						VJClient.ExceptionError("Printing BQ", e);
					}
					// The unlock sits outside the try, so the lock is released even when printing
					// the section throws.
					accessControl.UnLockFile(100+ct);
				}
			}
		}
		// The bills summary always prints, after all sections, and its pages are added to the
		// running total.
		ProjectReports.DoPrintBQSummary(pd);
		totalPages=totalPages+PrintDocument.pageNumber;
		PrintDocument.pageNumber = totalPages;
	}

	/**
	 * Build up the data required for a cashflow and construct and display
	 * the bar chart.
	 * @param editPreferences True to edit the preferences, false, just compute
	 */
	public void PrintCashFlow(boolean editPreferences){

		if (editPreferences)
			cf.prefs.Edit();
		// The chart is shown only when generation succeeds and the preferences ask for it.
		if (cf.GenerateCashFlow()) {
			if (cf.prefs.showChart)
				cf.ShowChart();
		}
		// The generated data sets are cleared after each run, so every call builds the cash flow
		// afresh.
		cf.dataSets.clear();
		cf.cfData.clear();
	}

	/**
	 * Build Gantt chart entries and, if they are valid, show the chart
	 */
	public void PrintGanttChart() {

		// Gantt entries come from the cash flow generator. Its data is cleared afterwards, as in
		// PrintCashFlow.
		if (cf.GenerateCashFlowEntries(true)) {
			GanttChart gc = new GanttChart("Project Gantt Chart",
					"Activity", "Month", cf.dataSets);
			gc.ShowChart();
		}
		cf.dataSets.clear();
		cf.cfData.clear();
	}

	/**
	 * Throw the resource worksheet straight to the printer
	 * @param pd PrintDocument instance
	 */
	public void PrintResourceLibrary(PrintDocument pd){

		PrintWorksheet.DoPrint(pd, thisProject.localResources.td);
	}

	/**
	 * Print the Composites in the library
	 * @param pd PrintDocument instance
	 */
	public void PrintComposites(PrintDocument pd){
		try{
			ProjectReports.DoPrintComposites(pd);
		} catch (Exception e){
			VJClient.ExceptionError("Printing Composites", e, true);
		}
	}

	/**
	 * Show the resources (excl. composites) used in the elements
	 * @param pd PrintDocument instance
	 */
	public void PrintRCUsage(PrintDocument pd){
		// This fresh RCQTY replaces rcQty at the end, so exploded usage quantities do not stay in
		// the project after printing.
		RCQTY temp = new RCQTY(PrintDocument.thisProject);

		// Resources are reloaded and usage collected over the print range before anything prints.
		localResources.Load(false);
		CollectRCUsage(printOptions.firstElement, printOptions.lastElement);
		// Fatal errors found while collecting usage stop all usage reports. rcQty is then left as
		// it was.
		if (Global.errorList.FatalError(true)) {
			PrintErrorList(frame, "Fatal Error Listing",
					"The following errors must be corrected before continueing", 350,250, true);
			return;
		}
		if (printOptions.includeCompositeList) {
			SubNotify("Printing Used Composites");
			ProjectReports.DoPrintUsedComposites(pd);
		}
		rcQty.AddRCQty(temp);
		// Composites are exploded before the CC and resource listings, so those listings count the
		// component resources.
		rcQty.ExplodeComposites(rcQty);
		if (printOptions.includeCCList) {
			SubNotify("Printing CC Usage");
			rcQty.CollectCCBreakdowns(itemCosts);
			ProjectReports.DoPrintCCUsage(pd);
		}
		if (printOptions.includeSubCCList) {
			SubNotify("Printing SubCategory CC Usage");
			ProjectReports.DoPrintCCSubCategoryUsage(pd);
		}
		if (printOptions.includeRCList) {
			SubNotify("Printing Resource Listing");
			ProjectReports.DoPrintRCUsage(pd);
		}
		if (printOptions.includeCurrencies) {
			if (!printOptions.ignoreCurrencies) {
				// The currencies listing prints only when the resource library has a "CURR/N"
				// column.
				if (localResources.td.FindColumn("CURR/N") > -1) {
					SubNotify("Printing Currencies Listing");
					ProjectReports.DoPrintCurrenciesUsage(pd);
				}
			}
		}
		rcQty = temp;
	}

	/**
	 * Generate and print the list of uncompleted items
	 * @param pd PrintDocument instance
	 */
	public void PrintUncompletedItems(PrintDocument pd){
		try{
			ProjectReports.DoPrintUncompletedItems(pd);
		} catch (Exception e){
			VJClient.ExceptionError("Printing Uncompleted Items", e, true);
		}
	}

	/**
	 * Show confirmation messages to recalculate
	 * @return True if the recalculate was confirmed, false if cancelled
	 */
	public boolean ConfirmRecalculate(){
		// The dialog is modal, so setVisible below blocks until a button or Escape disposes it.
		// The choice is passed back through the result field.
		JDialog confirmDlg = new JDialog((JFrame) null, "Confirm Recalculate", true);
		String message = "<html>A Project Recalculate will perform the following:<br>"+
						"\tUpdate the worksheet resource details with that in the Library<br>"+
						"\tRe-evaluate each cell's value acording to it's column's formula<br>"+
						"\tRecalculate the column total for those specified to show it<br><br>"+
						"If resources exist in the worksheet but not in the Library, a report<br>"+
						"will list these at the end of the process<br><br>"+
						"If you tick the option below, any non-existent resource will be automatically<br>"+
						"added using the worksheet details, however it does slow the recalculate process<br><br>"+
						"It is recommended you don't tick the option unless 'non-existent' resources<br>"+
						"are reported<br><br></html>";
		LCheckBox check = new LCheckBox("Automatically add non-existent resources",
						400, 20, Global.checkForNewResources, new ActionListener(){
							public void actionPerformed(ActionEvent ae){
								// The checkbox writes straight to the global setting, so the
								// choice persists beyond this dialog.
								Global.checkForNewResources = ((JCheckBox) ae.getSource()).isSelected();
							}
						});
		LCheckBox enforce = new LCheckBox("Enforce a Complete Recalc", 400, 20, Global.checkForNewResources, null);
		LButton yes = new LButton("Recalculate", 150, 30, new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				result = true;
				// Forcing a complete recalculation tags the library and marks the resource data as
				// altered.
				if (enforce.isSelected()){
					recalcMonitor.TagRCF(true);
					localResources.td.btd.dataAlteredFlag = true;
				}
				confirmDlg.dispose();
			}
		});
		LButton abort = new LButton("Cancel", 150, 30, new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				result = false;
				confirmDlg.dispose();
			}
		});
		BoxPanel bp = new BoxPanel(true, 400, 320, 10, "Confirm Project Recalculate",
			new LPanel(280, 150, message, false, 10),
			new BoxPanel(true, 400, 40, 5, "", check, null, enforce),
			new BoxPanel(false, 300, 25, 10, "", null, abort, yes));

		// Escape closes the dialog without assigning result.
		Utilities.SetAcceleratorKey(confirmDlg.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape",
	              new ActionListener(){
	                  public void actionPerformed(ActionEvent ae){
	                	  confirmDlg.dispose();
	                  }
	              });

		confirmDlg.setLayout(new BorderLayout());
		confirmDlg.add(bp, BorderLayout.CENTER);
		confirmDlg.pack();
		// The window close button does nothing; the dialog can only be left through the buttons or
		// Escape.
		confirmDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Utilities.PositionInFrame(frame, confirmDlg);
		confirmDlg.setVisible(true);

		return result;
	}
	/**
	 * Read the item cost information from the supplied file
	 * @param of ObjectFile
	 * @return item cost/value entries as specified in the file
	 */
	public ItemCosts ReadItemCosts(ObjectFile of){

		try{
			ItemCosts ic = (ItemCosts) of.Read();
			// Back-references to the project are set again on the object just read, including both
			// assignment lists when present.
			ic.thisProject = this;
			if (ic.assignedIn != null) ic.assignedIn.thisProject = this;
			if (ic.assignedOut != null) ic.assignedOut.thisProject = this;
			return ic;
		} catch (Exception e){
			// Any read or cast failure yields empty item costs for this project instead of an
			// error.
			return new ItemCosts(this);
		}
	}

}
