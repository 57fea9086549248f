/*
 * Builds and shows a modal dialog where the user picks one of seven vetting reports, a range of
 * subcontract sections, page orientation, file output options and a company logo, then runs the
 * chosen report on a background thread. The report number, orientation and section range live in
 * static fields of VSPrintOptions, so they carry over between dialogs; the file and orientation
 * flags are kept in the project's printOptions. SetOptions re-syncs the radio buttons from that
 * static state before the dialog appears. Print closes the dialog, creates a PrintDocument for the
 * chosen orientation, and hands it to VSReports according to whichReport.
 */
package Vetting;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Global;
import General.VJClient;

import Printing.PrintDocument;

import Project.Project_2;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lwst.LTable;

public class VSPrintSelection {
	public Project_2 thisProject;
	public JRadioButton currentGeneral=null, currentSpecial=null;
	/**
	 * Dialog size in pixels; most button positions are measured back from these, and the dialog
	 * itself is made depth+10 high.
	 */
	public int width=500, depth=590;
	public JRadioButton rbBQ, rbSEA, rbLSC, rbDEA, rbSSQ, rbSASQ, rbVSD, portraitButton, landscapeButton;
	public JComboBox cbFROM, cbTO;
	public JPanel general, isGeneral, logoPanel;
	public JTextField csvFile;
	public JButton button;
	public JDialog d;
	/**
	 * Values of the "SUBCONTRACT NAME" column, shared by both range combo boxes, so a combo index
	 * is also a section index.
	 */
	public Vector scList;
	public VSPrintSelection(Project_2 thisProject){
		this.thisProject=thisProject;
		MakeSelection();
	}

	public void MakeSelection(){
		scList = LTable.CreateColumnList(thisProject.SetProjectVettingFileName("SCList"), "SUBCONTRACT NAME");
		// Set before the empty check, so three subcontracts give 2, and an empty list gives -1.
		VSPrintOptions.lastSection = scList.size()-1;
		// With no subcontracts no dialog is built, d stays null, and the constructor returns after
		// the message.
		if(scList.size()==0){
			String mess = "There is nothing to be printed<br>Maybe the column name 'SUBCONTRACT NAME' is missing from the<br>Subcontract List";
			LMessage.Inform(mess);
			return;
		}
		// Modal, so the setVisible call at the end of this method blocks until the dialog is
		// disposed.
		d = new JDialog(thisProject.frame, "VS Print Options", true);
		Container dc = d.getContentPane();
		// Null layout: every component is placed by absolute bounds.
		dc.setLayout(null);
		d.setBounds(0, 0, width, depth+10);
		d.setResizable(false);
		portraitButton = GUI_2.AddRadioButton(dc, width-220, depth-115, 100, 20, "Portrait", 10, ! thisProject.printOptions.landscape);
		portraitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The two orientation buttons are kept exclusive by hand, and each change is
				// mirrored into both printOptions.landscape and VSPrintOptions.portrait, which
				// Print reads.
				thisProject.printOptions.landscape=!portraitButton.isSelected();
				landscapeButton.setSelected(thisProject.printOptions.landscape);
				VSPrintOptions.portrait=!thisProject.printOptions.landscape;
			}});
		landscapeButton = GUI_2.AddRadioButton(dc, width-110, depth-115, 100, 20, "Landscape", 10, thisProject.printOptions.landscape);
		landscapeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				thisProject.printOptions.landscape=landscapeButton.isSelected();
				portraitButton.setSelected(!thisProject.printOptions.landscape);
				VSPrintOptions.portrait=!thisProject.printOptions.landscape;
			}});

		general = new JPanel(null);
		JPanel reports = new JPanel(null);
		reports.setBounds(5, 5, 400, 115);
		reports.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),"Reports"));
		reports.setVisible(true);
		// The initial true here is overridden by SetOptions at the end of MakeSelection, which
		// selects the button matching whichReport.
		this.rbBQ = GUI_2.AddRadioButton(reports, 5, 15, 150, 20, "Subcontract BQ's", 10, true);
		this.rbBQ.addActionListener(new java.awt.event.ActionListener(){public void actionPerformed(ActionEvent ae){
			// Each report button stores its number and a default orientation (reports 1 and 3
			// portrait, the rest landscape), then SetOptions selects only that button and pushes
			// the orientation onto the orientation buttons.
			VSPrintOptions.whichReport=1;	VSPrintOptions.portrait=true;
			SetOptions();
		}});
		this.rbSEA = GUI_2.AddRadioButton(reports, 5, 40, 200, 20, "Summary of Estimate/Accepted", 10, false);
		this.rbSEA.addActionListener(new java.awt.event.ActionListener(){public void actionPerformed(ActionEvent ae){
			VSPrintOptions.whichReport=2;	VSPrintOptions.portrait=false;
			SetOptions();
		}});
		this.rbLSC = GUI_2.AddRadioButton(reports, 5, 65, 150, 20, "List of Subcontracts", 10, false);
		this.rbLSC.addActionListener(new java.awt.event.ActionListener(){public void actionPerformed(ActionEvent ae){
			VSPrintOptions.whichReport=3;	VSPrintOptions.portrait=true;
			SetOptions();
		}});
		this.rbDEA = GUI_2.AddRadioButton(reports, 205, 15, 180, 20, "Details of Estimated/Accepted", 10, false);
		this.rbDEA.addActionListener(new java.awt.event.ActionListener(){public void actionPerformed(ActionEvent ae){
			VSPrintOptions.whichReport=4;	VSPrintOptions.portrait=false;
			SetOptions();
		}});
		this.rbSSQ = GUI_2.AddRadioButton(reports, 205, 40, 180, 20, "Summary of SC Quotes", 10, false);
		this.rbSSQ.addActionListener(new java.awt.event.ActionListener(){public void actionPerformed(ActionEvent ae){
			VSPrintOptions.whichReport=5;	VSPrintOptions.portrait=false;
			SetOptions();
		}});
		this.rbSASQ = GUI_2.AddRadioButton(reports, 205, 65, 180, 20, "Summary of Adjusted SC Quotes", 10, false);
		this.rbSASQ.addActionListener(new java.awt.event.ActionListener(){public void actionPerformed(ActionEvent ae){
			VSPrintOptions.whichReport=6;	VSPrintOptions.portrait=false;
			SetOptions();
		}});
		this.rbVSD = GUI_2.AddRadioButton(reports, 205, 90, 180, 20, "Vetting Sheet Details", 10, false);
		this.rbVSD.addActionListener(new java.awt.event.ActionListener(){public void actionPerformed(ActionEvent ae){
			VSPrintOptions.whichReport=7;	VSPrintOptions.portrait=false;
			SetOptions();
		}});
		general.add(reports);
		
		isGeneral = new JPanel(null);
		isGeneral.setBounds(5, 125, 400, 100);
		isGeneral.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),"Included Sections"));
		GUI_2.AddLabel(isGeneral, 15, 15, 60, 20, "FROM", 14);
		GUI_2.AddLabel(isGeneral, 15, 65, 60, 20, "TO", 14);
		cbFROM = GUI_2.AddComboBox(isGeneral, 80, 15, 300, 30, scList, VSPrintOptions.firstSection);
		cbFROM.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			// Picking a FROM section collapses the range to that one section, e.g. choosing index
			// 4 gives firstSection = lastSection = 4 and moves TO to 4, until TO is changed.
			cbTO.setSelectedIndex(VSPrintOptions.lastSection=VSPrintOptions.firstSection=cbFROM.getSelectedIndex());
		}});
		cbTO = GUI_2.AddComboBox(isGeneral, 80, 55, 300, 30, scList, thisProject.vetting.LastSection());
		cbTO.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){
			// TO only moves the end of the range; the start stays where FROM left it.
			VSPrintOptions.lastSection=cbTO.getSelectedIndex();
		}});
		GUI_2.AddButton(isGeneral, 2, 32, 60, 30, "ALL", 10).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// FROM is reset before TO because FROM's listener moves TO to FROM's index;
				// setting TO afterwards leaves it on the last section.
				VSPrintOptions.firstSection=0;
				cbFROM.setSelectedIndex(0);
				VSPrintOptions.lastSection=-1;
				cbTO.setSelectedIndex(thisProject.vetting.LastSection());
			}});
		general.add(isGeneral);

		general.setBounds((width-420)/2, 10, 420, 250);
		dc.add(general);

		GUI_2.AddButton(dc, width-110, depth-80, 100, 25, "Page Setup", 11).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The page format returned by the dialog is kept in Global.pf for later printing.
				Global.pf = Global.pjob.pageDialog(Global.pf);
			}});
		GUI_2.AddButton(dc, width-300, depth-80, 180, 25, "Setup Page Layout", 11).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				SetupPageLayout();
			}});

		GUI_2.AddButton(dc, width-220, depth-50, 100, 25, "Preview", 12).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				thisProject.printOptions.preview = true;
				// The report runs off the event thread, and only while the project lock is held;
				// the finally block releases the lock even if Print throws, and a refused lock
				// shows the busy message instead.
				Thread t = new Thread(new Runnable(){
					public void run() {
						if(thisProject.accessControl.LockProject()){
							try {
								Print();
							}catch(Exception ee){VJClient.ExceptionError(ee);}
							finally {
								thisProject.accessControl.UnLockProject();
							}
						}else{
							thisProject.accessControl.BusyMessage(1);
						}
					}});
				t.start();
			}});
		GUI_2.AddButton(dc, width-110, depth-50, 100, 25, "Print", 12).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				thisProject.printOptions.preview = false;
				// Print runs the report on its own thread and calls Print directly.
				Thread t = new Thread(new Runnable(){
					public void run() {
						Print();
					}});
				t.start();
			}});
		GUI_2.AddButton(dc, 5, depth-50, 100, 25, "Cancel", 12).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Disposing ends the modal wait in MakeSelection without printing.
				d.dispose();
			}});
				
		JPanel printToFilePanel = new JPanel(null);
		printToFilePanel.setBounds(15, 375, width-30, 90);
		printToFilePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),"Print to File Options"));
		// These three choices exclude each other by hand: turning one on clears the other two
		// flags and buttons, while turning one off leaves the others as they are, so all three can
		// be off.
		JRadioButton printToFile = GUI_2.AddRadioButton(printToFilePanel, 15, 15, 90, 20, "Print to File", 10, thisProject.printOptions.printToCSVFile);
		JRadioButton printToXLS = GUI_2.AddRadioButton(printToFilePanel, 15, 40, 90, 20, "Print to XLS", 10, thisProject.printOptions.exportToExcel);
		JRadioButton updateXLS = GUI_2.AddRadioButton(printToFilePanel, 15, 65, 90, 20, "Update XLS", 10, thisProject.printOptions.updateExel);
		printToFile.addMouseListener(new java.awt.event.MouseAdapter() {public void mouseReleased(MouseEvent ae) {
			thisProject.printOptions.printToCSVFile = ((JRadioButton)ae.getSource()).isSelected();
			if(thisProject.printOptions.printToCSVFile){thisProject.printOptions.exportToExcel=false;printToXLS.setSelected(thisProject.printOptions.exportToExcel);
			thisProject.printOptions.updateExel=false;updateXLS.setSelected(thisProject.printOptions.updateExel);}
		}});
		printToXLS.addMouseListener(new java.awt.event.MouseAdapter() {public void mouseReleased(MouseEvent ae) {
			thisProject.printOptions.exportToExcel = ((JRadioButton)ae.getSource()).isSelected();
			if(thisProject.printOptions.exportToExcel){thisProject.printOptions.printToCSVFile=false;printToFile.setSelected(thisProject.printOptions.printToCSVFile);
			thisProject.printOptions.updateExel=false;updateXLS.setSelected(thisProject.printOptions.updateExel);}
		}});
		updateXLS.addMouseListener(new java.awt.event.MouseAdapter() {public void mouseReleased(MouseEvent ae) {
			thisProject.printOptions.updateExel = ((JRadioButton)ae.getSource()).isSelected();
			if(thisProject.printOptions.updateExel){thisProject.printOptions.printToCSVFile=false;thisProject.printOptions.exportToExcel=false;
			printToFile.setSelected(thisProject.printOptions.printToCSVFile);printToXLS.setSelected(thisProject.printOptions.exportToExcel);}
		}});
		// Not focusable, so the name only changes through the File Name button.
		csvFile = GUI_2.AddTextField(printToFilePanel, 100, 40, width-150, 20, thisProject.printOptions.csvFileName, 10);
		csvFile.setFocusable(false);
		GUI_2.AddButton(printToFilePanel, 100+(width-150)/2-60, 15, 120, 25, "File Name", 10).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The Documents folder is created first so the file chooser can open in it.
				FileUtilities_2.CreateFolder(thisProject.JOBDR + "Documents");
				// When updating a workbook, the project's cached section and summary column
				// mappings are discarded.
				if(thisProject.printOptions.updateExel)
					thisProject.sectionColumnMapping= thisProject.summaryColumnMapping=null;
				// Update XLS needs an existing file, so it uses an open dialog; the other modes
				// use a save dialog for a new name.
				thisProject.printOptions.csvFileName = thisProject.printOptions.updateExel?
						FileUtilities_2.ChooseOpenFile(thisProject.frame, thisProject.JOBDR + "Documents", (FilenameFilter) null):
						FileUtilities_2.ChooseSaveFile(thisProject.frame, thisProject.JOBDR + "Documents", "File Name", (String) null);
				csvFile.setText(thisProject.printOptions.csvFileName);
			}});
		dc.add(printToFilePanel);

		// The logo image is shown only when the logo file already exists.
		if(new File(Global.myLogoFile).exists())
			logoPanel = GUI_2.AddImage(dc, 10, depth-115, 32, 32, Global.myLogoFile);
		button = GUI_2.AddButton(dc, 50, depth-110, 120, 35, "<html>Select My Company Logo</html>", 9);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// accept image files and directories so the user can navigate
				java.io.FilenameFilter ff = new java.io.FilenameFilter(){
					// Accepts names ending in .png, .gif, .jpg or .jpeg (case-sensitive), plus
					// directories so the user can browse; a failure while resolving the path
					// counts as not accepted.
					public boolean accept(File f, String fname) {
						if(fname.endsWith(".png") || fname.endsWith(".gif") || fname.endsWith(".jpg") || fname.endsWith(".jpeg")){
							return true;
						}
						try{
							if( new File(f.getCanonicalPath() + "/" + fname).isDirectory())
								return true;
						}catch(Exception e){;}
						return false;
					}
				};
				String newlogo =FileUtilities_2.ChooseOpenFile(null, "", ff);
				// An empty result means no file was chosen, so nothing is copied.
				if(newlogo.length()>0)
					if(FileUtilities_2.CopyFile(newlogo, Global.myLogoFile)){
						// The old image is replaced only after the copy succeeds, and validate
						// lays out the container again so the new panel appears.
						if(logoPanel!=null)
							dc.remove(logoPanel);
						logoPanel = GUI_2.AddImage(dc, 10, depth-115, 32, 32, Global.myLogoFile);
						dc.validate();
					}
			}});
		button.setHorizontalAlignment(SwingConstants.CENTER);
		// Syncs the report and orientation buttons with the static options before the dialog is
		// shown.
		SetOptions();
		Utilities.PositionInFrame(thisProject.frame, d);
		d.setVisible(true);
	}
	
	/**
	 * Runs on a worker thread started by the Preview or Print button.
	 */
	void Print() {
		try {
			// The dialog is closed before the report is built, so it is gone while the status
			// window shows.
			d.dispose();
			// Excel export forces an .xls extension, e.g. "costs" becomes "costs.xls"; a name
			// already ending in .xls is left alone.
			if(thisProject.printOptions.exportToExcel && !thisProject.printOptions.csvFileName.endsWith(".xls"))
				thisProject.printOptions.csvFileName += ".xls";
			Constants.status.Show(thisProject.frame, thisProject.jobCode, "Preparing report", false);
			// Portrait reports use the general font and landscape reports the detail font.
			Font f = VSPrintOptions.portrait ? 
					Global.estimatorDefaults.printerDefaults.generalFont:
					Global.estimatorDefaults.printerDefaults.detailFont;
			// The document orientation is passed as 'P' or 'L' from the same static flag.
			PrintDocument pd = new PrintDocument(thisProject, "", VSPrintOptions.portrait ? 'P' : 'L', f, thisProject.printOptions.preview);
			switch(VSPrintOptions.whichReport){
				case 1:
					// Reports 1 and 7 need a VSReports instance built from this dialog object,
					// while the other reports are static calls.
					VSReports vsReports = new VSReports(this);
					vsReports.PrintSCBQ(pd);
					break;
				case 2: VSReports.PrintSummaryEstimatedAccepted(pd); break;
				case 3: VSReports.PrintSCList(pd); break;
				case 4: VSReports.PrintDetailsEstimatedAccepted(pd); break;
				case 5: VSReports.PrintSummarySCQuotes(pd); break;
				case 6: VSReports.PrintSummaryAdjustedSCQuotes(pd); break;
				case 7:
					vsReports = new VSReports(this);
					vsReports.PrintSheetDetails(pd); break;
			}
			pd.Close(); pd=null;
			Constants.status.Hide();
		}catch(Exception e){VJClient.ExceptionError("VSPrintSelection", e); return;}
		finally{Utilities.DoGarbageCollection();}
	}
	
	/**
	 * Selects only the report button whose number matches whichReport, then applies the stored
	 * orientation.
	 */
	public void SetOptions(){
		this.rbBQ.setSelected(VSPrintOptions.whichReport==1);
		this.rbSEA.setSelected(VSPrintOptions.whichReport==2);
		this.rbLSC.setSelected(VSPrintOptions.whichReport==3);
		this.rbDEA.setSelected(VSPrintOptions.whichReport==4);
		this.rbSSQ.setSelected(VSPrintOptions.whichReport==5);
		this.rbSASQ.setSelected(VSPrintOptions.whichReport==6);
		this.rbVSD.setSelected(VSPrintOptions.whichReport==7);
		if(!VSPrintOptions.portrait){
			SetLandscape();
		}else
			SetPortrait();
	}
	
	/**
	 * Updates the buttons and the static flag but not printOptions.landscape, which only the
	 * orientation buttons' listeners change.
	 */
	void SetPortrait(){
		portraitButton.setSelected(true);
		landscapeButton.setSelected(false);
		VSPrintOptions.portrait=true;		
	}
	
	void SetLandscape(){
		portraitButton.setSelected(false);
		landscapeButton.setSelected(true);
		VSPrintOptions.portrait=false;		
	}
	
	void SetupPageLayout(){
	}
	
}
