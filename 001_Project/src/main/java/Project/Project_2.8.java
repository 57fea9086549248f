package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import Default.ImportXLSOptions;
import FileUtilities.FileUtilities_2;
import FileUtilities.ObjectFile;
import GUI.GUI_2;

import General.DBaseAccess;
import General.Estimator;
import General.Global;
import General.VJClient;
import General.VarList;

import Message.WorkbookMessage;
import Panels.ProjectBasePanel;
import Panels.ProjectPanel;

import Printing.CashFlow;

import Tables.EWSTable;
import Tables.SectionListTable;

import Vetting.Vetting_2;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;
import Worksheets.Resources;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.FileSystems;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import lwst.LWindow;
import lwst.TableData;

/**
	Project: Constants, Methods, and Definitions
*/
public class Project_2
{
	public Project_2		thisProject		=	null;
	public byte[]			completedStatus;
	public boolean			checkCompletedStatus=	true;

	public Resources		resourceLocation;						// Pointer to resources used                        
	public TimerTask		resourcesTask;
	public Timer			syncTimer		=		null;			// SyncProject
																						   
	// Components:																		   
	public int				frameWidth		=		750;
	public JLabel			statusPanel;
	public JLabel			status1Panel;
	public SectionListTable editSectionList;					// Sections List                             
	public ElementCostTable elementCostTable;					// Element Cost Table
	public ProjectPanel	projectPanel;
	public ProjectBasePanel projectBasePanel;
	public Element			element[];

	// Access Definitions                                          
	public BillAssignments	ba;								// Access to Bill Assignments
	public DirectAssignments da;								// Access to Direct Assignments
	public OHAssignments	ohAssignments;					// Access to Cost Assignments
	public Vetting_2 vetting = null;							// Vetting purposes

	// Local Definitions:
	public CashFlow		cf;								// Cash Flow Analysis
	public LWindow			frame;							// Project Window
	public TableData		fmt;							// Worksheet Format
	public PrintOptions	printOptions;					// Printing Options
	public ProjectAccessControl accessControl;				// Access Control Class
/**
	Option to use a different project
*/
	public Resources		localResources;
	public Resources		externalResources;
	public Vector			errorRecords	=		new Vector();
	public String			externalProjectName;

	public ItemCosts		itemCosts;
	public VarList			varList;
	public RCQTY			rcQty;
	public Variables		variables;
	public DynamicVariables dv;
	public Currencies		currencies;
	public CostCategories	costCat;
	public RecalcMonitor recalcMonitor;

	public boolean		collectDistributions =	true;		// If collection is OFF
	public boolean		isLocked;							// Project is in the Locked State
	public boolean		errorsExist		=		false;
	public boolean		includeMarkups	=		false;
	public boolean		includeCCBreakdowns =	false;
	public boolean	syncProject		=		false;
/**
	Project Version
 */
	public double		version;
	public String		jobCode;
	public String		JOBDR;
	public String		title;							// Project Title
	public String		wusPassword		=		"";				// Work up sheet password
	public int		fatalErrorNumber =			0;
	public boolean		abortFlag		=		false;
	Timer			timer;

	public long			lastModified;

/***********************************************************************/

public boolean  ImportXLSWorkbook() 
{	if (JOptionPane.showConfirmDialog(frame, "<html>This will import an Excel Workbook into this Project"
											+"<br>by Inserting Sections starting at the currently selected Section"
											+"<br>Do you want to continue?</html>")==JOptionPane.YES_OPTION) 
	{	ImportXLSOptions opts = new ImportXLSOptions(JOBDR+"/Documents");
		if (opts.accept) 
		try
		{	int startLine	=	editSectionList.table.getSelectedRow();
			int ct			=	0;
			int coCol		=	editSectionList.td.FindColumn("CO");
			int descCol		=	editSectionList.td.FindColumn(fmt.cp.lcolumn[fmt.cp.DescriptionColumn].heading);
			EWSTable ews	=	null;
			Utilities.StartWorkbook();
			// The import only proceeds when the workbook reports it opened. The workbook is closed
			// in both cases.
			if ((Boolean) Utilities.InterfaceWithWorkbook(new WorkbookMessage(1, opts.fileName))) 
			{	Notify("Importing XLS Workbook");
				int sheetNumber	=	Utilities.GetWorkbookNumberOfSheets();
				int firstRow;
				if (opts.headedOnFirstRow.isSelected()) firstRow =1; else firstRow =0;
				editSectionList.editable	=	true;
				for (; ct<sheetNumber; ct++) 
				{	String sheetName	=	Utilities.GetWorkbookSheetName(ct);
					SubNotify(sheetName);
					editSectionList.InsertLine(startLine+ct);
					// Each sheet becomes a new section inserted below the selected row. The CO
					// value is the section's row index, and the worksheet index is one higher than
					// that row.
					editSectionList.SetValueAt(Convert.IntToString(startLine+ct),	startLine+ct, coCol);
					editSectionList.SetValueAt(sheetName, startLine+ct, descCol);
					ews		=	new EWSTable(this, startLine+ct+1, "EWS"+ct);
					// The last row number is inclusive. When the first row holds headings, row 0
					// is skipped.
					for (int row=firstRow; row<=Utilities.GetWorkbookLastRowNumber(ct); row++) 
					{	ews.AddLine();
						ews.td.Set(row, ews.td.cp.BQRefColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.bqCol));
						ews.td.Set(row, ews.td.cp.DescriptionColumn,	Utilities.GetWorkbookValueAt(ct, row, opts.descCol));
						ews.td.Set(row, ews.td.cp.UnitColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.unitCol));
						ews.td.Set(row, ews.td.cp.QtyColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.qtyCol ));
						ews.td.Set(row, ews.td.cp.RateColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.rateCol));
						ews.td.Set(row, ews.td.cp.CostColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.costCol));
						if (opts.specialUnits.isSelected()) 
						{	String unit	=	ews.GetString(row, ews.td.cp.UnitColumn).toUpperCase();
							// Units are compared in upper case, so "noid" and "Head1" also match.
							if (unit.startsWith("NOID")) 
								ews.td.Set(row, ews.td.cp.UnitColumn, "");
							if (unit.startsWith("HEAD")) 
							{	StringBuffer desc  =	new StringBuffer(ews.GetString(row, ews.td.cp.DescriptionColumn));	
								if (opts.underlineHeadings.isSelected()) 
									desc.insert(0, "<u>");
								// The bold tag is inserted at position 0 after the underline tag,
								// so a heading ending in "1" becomes "<b><u>...". Bold applies
								// only to units ending in "1".
								if (opts.boldHeadings.isSelected() && unit.endsWith("1")) 
									desc.insert(0, "<b>");
								ews.td.Set(row, ews.td.cp.UnitColumn,			"");
								// As a regular expression, "^" matches the start of the string, so
								// this adds one leading space rather than replacing a character.
								ews.td.Set(row, ews.td.cp.DescriptionColumn,	desc.toString().replaceAll("^", " "));
							}
							ews.td.Set(row, ews.td.cp.DescriptionColumn,	ews.GetString(row, ews.td.cp.DescriptionColumn).replaceAll("^", " "));
						}
					}
					ews.tableModel.Recalculate();
					ews.Close();
				}
				editSectionList.editable	=	false;
			}
			Utilities.CloseWorkbook();
			Constants.status.Hide();
			LMessage.Inform(frame, "Import Complete");
		}
		catch (Exception e)
		{	LMessage.Inform(frame, "Open Workbook failed");
			return false;
		}
	}
	return true;
}

/***********************************************************************/

/**
	Protected means having a password. It can be a 'modifiable' exception though.

 * @param td NOT NULL TableData
 * @param comp NOT NULL Component
	@param pt The event position
*/
public boolean IsProtected(TableData td, Component comp, Point pt)
{	if (td.btd.passwordProtected)
        return !ValidateProjectPassword(comp, pt);
    else
        return false;
}

/**
 * @param td
 * @param comp
 * @param r
*/
public boolean IsProtected(TableData td, Component comp, Rectangle r)
{	return IsProtected(td, comp, new Point(r.x, r.y));
}
/**
	Check if the password for this table has been validated

 * @param td table data object
	@param comp Component from event
	@param pt Point from event
	@return returns 'true' if it is OK to modify or it can resolve for view.
*/
	public boolean IsModifiable(TableData td, Component comp, Point pt)
{	if (td.btd.modifiable) 
		return true;
	else
		return ValidateProjectPassword(comp, pt);
}

/*==========================================
*/
/**
 * Returns true if Section has a COMPLETED flag AND has a true(non-zero) value.
 * @param section
*/
public boolean IsSectionCompleted(int section) 
{	try
	{	return (Boolean)editSectionList.tableModel.getValueAt(section, editSectionList.tableModel.ViewColumn(editSectionList.td.CompletedColumn()));
	}
	catch (Exception e)
	{	VJClient.ExceptionError(e);
		return false;
	}												  
}
/**
	Section checking
*/
	public boolean IsSectionLocked(int element)
{	return accessControl.IsLocked(100+element);
}

/*==========================================
*/
public boolean  LoadItemCosts() throws IOException
{	ObjectFile of = null;
	try
	{	for (int el =0; el<editSectionList.Size(); el++) 
		{	of = new ObjectFile(String.format("%sItemCosts/%d", JOBDR, el));
			if (of.Exists()) 
			{	of.Open(false);
				element[el].itemCosts	=	ReadItemCosts(of);
			}
		}
		return true;
	}
	catch (Exception e)
	{	SetCollectionMode(true);
		return false;
	}
	finally
	{	if (of!=null)
			of.Close();
	}
	
}
/**
	Updates the Project with current Completed status.
*/
	public void LoadCompletedStatus()
{	int crow	=	editSectionList.table.getSelectedRow();
	try
	{	File f		=	new File(String.format("%sItemCosts/CompletedStatus", JOBDR));
		int it		=	5;
		if (!f.exists()) 
		{	Arrays.fill(completedStatus, (byte)'0');
			SaveCompletedStatus();
		}
		// Tries to take the file lock, sleeping one second between failed attempts, up to five
		// retries. The counter is only decremented after a failed attempt, so it stays at 5 when
		// the first attempt succeeds.
		while (!accessControl.LockFile(Constants.completedStatus_fl) &&it-->0) 
		{	Thread.currentThread().sleep(1000);
		}
		// The status bytes are only read while the counter is still above zero. Otherwise the
		// in-memory array keeps its current contents.
		if (it>0) 
		{	RandomAccessFile raf = new RandomAccessFile(f, "rw"); 
			int ct		=	0;
			// Reads one byte per section, up to completedStatus.length bytes. The array must be
			// allocated before this method runs.
			raf.read(completedStatus, 0, completedStatus.length);
			raf.close();
		}
		// The unlock is issued whether or not the lock was obtained.
		accessControl.UnLockFile(Constants.completedStatus_fl);
		editSectionList.tableModel.fireTableDataChanged();
	}
	catch (Exception e)
	{}
	finally
	{	editSectionList.table.setRowSelectionInterval(crow, crow);
	}
}
/**
	Error Records
*/
public boolean   LoadErrorRecords() 
{	try
	{	if (FileUtilities_2.FileExists(JOBDR+"ErrorRecords")) 
		{	ObjectFile of	=	new ObjectFile(JOBDR+"ErrorRecords", false);
			// Fields are read in the order they were written: error number, flag, then the record
			// vector.
			fatalErrorNumber	=	of.ReadInt();
			errorsExist			=	of.ReadBoolean();
			errorRecords		=	(Vector)of.Read();
			of.Close();
			if (errorsExist) 
				projectPanel.errorPanel.setVisible(true);
		}
		return true;
	}
	catch (Exception e)
	{	VJClient.ExceptionError(e);
		return false;
	}
}
/**
	Lock Project
*/
public boolean   LockProject() 
{	return accessControl.LockProject();
}

/**
	Create a template from the current project folder.

 * @return true if the project folder was copied
*/
public boolean   MakeTemplate()
{	String templateFolder,templateName;
	// A secure project's template is always named after its job code, and the user is not asked
	// for a name.
	if(Estimator.IsProjectSecure(jobCode)) 
	{	LMessage.Inform(frame, String.format("Saving 'Secure Project' Template as '%s'", jobCode));
		templateName	=	jobCode;
	}
	else
		templateName			=	LMessage.Request(frame, "Enter the Template Name", "");
		templateFolder			=	Global.projectsFolder+"/Templates/"+templateName+".Dir";
	// An empty template name cancels without copying anything.
	if (templateName.length()==0) 
		return false;
	if (FileUtilities_2.FileExists(templateFolder)) 			 // Replace or error
	{	if (!LMessage.Confirm(frame, "Template Already Exists !!<br><b>Replace it ?</b>")) 
			return false;
		else
			FileUtilities_2.DeleteFile(templateFolder);
	}
	// Copy the project folder, then drop its access and backup data
	if (FileUtilities_2.CopyFolder(JOBDR, Global.projectsFolder+"/Templates/", jobCode, templateName, "")) 
	{	FileUtilities_2.DeleteFile(templateFolder+"/_access");
		FileUtilities_2.DeleteFile(templateFolder+"/Backup");
	}
	else
		return false;
	return true;
}

/***********************************************************************/

/**											
	Show message on the Status Panel
*/
public void Message(String m)
{	statusPanel.setText(m);
}
/**
	Turn off messages from the 'Notify' function
*/
public void EndNotify()
{	Notify("");
}
/**
	Pass a message to 'Notify' (type 1) or 'SubNotify' (type 2)
*/
public void Message(int type, String m)
{	switch (type) 
	{	case 1:
			Notify(m);
			break;
		case 2:
			SubNotify(m);
			break;
	}
}
/**
	Show message on Status Bar
*/
public void Notify(String message)
{	if (statusPanel!=null) 
	{	GUI_2.SetText(statusPanel, message);
		GUI_2.SetText(status1Panel, "");
	}
	else
		Constants.status.Notify(message);
}
/**
	Show message on Status Bar
*/
public void SubNotify(String message)
{	if (status1Panel!=null) 
		GUI_2.SetText(status1Panel, message);
	else
		Constants.status.SubNotify(message);
}

/***********************************************************************/

/**											
	Opens the Project and its window.

 * @param mode The Open Mode - normally TRUE
 * @return True if OK
*/
public boolean Open(boolean mode)
{	
	boolean	controlPanelState		=		Constants.useControlPanel;
	// The control panel is suppressed while the project opens. The finally block restores the
	// saved state on every return path, including failures.
	Constants.useControlPanel =	false;							// Disable opening Control Panel
   try
	{
		elementCostTable =	new ElementCostTable(this);
		  // Access Control for the Projects
		  // Check that we can Open the 'ACCESS' Control File
		  
		if(mode)
		{	//-----------------------------------------/
				// The access control file is opened and closed only to check it is available;
				// opening stops if it is not.
				if (!accessControl.Open()) 
				{	LMessage.Inform(null, "Project 'ControlFile' is Unavailable - Cannot continue");

					return false;
				}//IF
				accessControl.Close();
		}//IF
                                //-----------------------------------------/
		try													 // Check if OK to Open Project
		{
                        ObjectFile of	=	new ObjectFile(JOBDR+jobCode+".CODELIST", false);
			int				freeSpace =		0;
			Notify("Opening - "+jobCode);
			if (of.success) 
			{	try
				{
					// Usable space is converted from bytes to whole megabytes. For example,
					// 52,428,800 bytes gives 50 MB, which does not trigger the warning; 49 MB or
					// less does.
					freeSpace			=	(int)(new File(of.filename).getUsableSpace()/1024/1024);
					if (freeSpace<50) 
						LMessage.Inform("You have "+freeSpace+"MB of disk free"
												+"<br>This is getting low and may cause Project data corruption"
												+"<br>It is suggested you exit and free up some more disk space"
												);
				}
				catch (Exception e) //does not matter
				{
				}
				double ver	=	(Double)of.Read();
				of.Close();
				// Projects with a stored version below 3.0 must be converted before opening.
				// Declining the conversion exits the whole application, not just this open.
				if (ver<3.000) 				 // Has it been accessed in Old Soft
				{	Constants.status.Hide();
					if (!LMessage.Confirm(Global.mainWindow, "This Project has been accessed by an earlier Version of the Software"
						+"<br>and will therefore need to be Upgraded"
						+"<br><br>Do you want to continue and CONVERT this Project?"
						)
					)
						System.exit(0);
					if (!ConvertProject())
						return false;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure reading the CODELIST version aborts the open.
			return false;
		}
		// DO NOT OPEN OTHER OBJECTS until this Access Rights has been sorted
		isLocked =	FileUtilities_2.FileExists ( SetProjectFileName("IsLocked") );
		GetDefaults();
		Constants.status.Message(2, "Defaults Loaded"); SubNotify("Defaults Loaded");
		Thread.yield();
		Estimator.projectList.Add(this);
		Global.currentProject	=	this;
		// Set Default Formats
		CheckBackup("Section Names", ".Codelist");
		fmt						=	new TableData(null, CodeListFileName(), CodeListParmFileName());
		// The section list may hold at most numberOfElements-1 rows, matching the size of the
		// element array allocated below.
		if (fmt.tableData.size()>=Estimator.numberOfElements) 
		{	LMessage.Inform("Number of Sections exceeds maximum allowed<br>Truncating");
			fmt.tableData.setSize(Estimator.numberOfElements-1);
		}
		elementCostTable.Reset();							// Base for the following	
		editSectionList							=	new SectionListTable(this);
		cf										=	new CashFlow(this); 
		variables								=	new Variables(this); 
		// Sized to the maximum section count, not the current list size, so sections can be added
		// without reallocating.
		element									=	new Element[Estimator.numberOfElements];
		UpdateElements();
		SubNotify("Sections Initialized");
		Thread.yield();
		// Open Project Panel Objects							
		projectPanel							=	new ProjectPanel(this, 750,580);
		projectBasePanel						=	new ProjectBasePanel(this, frameWidth); 
		frame									=	new LWindow(this, jobCode+" : Project Window",	projectPanel,
				editSectionList,	// Main canvas
				projectBasePanel
		);
		frame.setLocation(fmt.ds.xpos, fmt.ds.ypos);
		frame.setSize(fmt.ds.width, fmt.ds.depth);
		frame.addWindowListener(new WindowAdapter()
			{  public void windowClosing(WindowEvent e) 
					{	Constants.theControlPanel.setVisible(false); 
					}
					public void windowActivated(WindowEvent e) 
					{  ActivateWindowMessage(); 
					}	
				 }
		);
		projectPanel.SetAcceleratorKeys(this);
		// Project Objects							
		ShowProjectCost();
		Resources	resources						=	new Resources(this, SetProjectFileName("Resources"));
		localResources							=	resources;
		externalResources 						=	resources;
		resourceLocation						=	resources;							 // This is the pointer to the resources used
		CheckBackup("Resources", ".Resources");
		SubNotify("Loading Resources");	Thread.yield();
		localResources.Load(true);
		// A null table after loading means the resource file could not be read. Backups are tried
		// from the last listed file backwards until one loads.
		if (localResources.td.tableData	==	null) 			// This happens in case of corruption
		{	File [] files	=	new File(JOBDR+"TIMEDBACKUP/"+jobCode+".RESOURCES").listFiles();
			int ct	=	files.length-1;
			LMessage.Inform("This current Library is corrupt<br>Restoring the most recent backup");
			while (localResources.td.tableData==null) 
			{	if (ct<0) // if cannot restore a backup
				{	LMessage.Inform("Cannot restore a previous Resource Backup<br>You will have to Restore a Previous Project Backup");

					return false;
				}
				localResources.td.Load(files[ct].getAbsolutePath());
				if (Constants.debugMode) Global.SendHit(String.format("RES Load Previous Backup At 'Project.Open'\t%s\t%s", files[ct].getAbsolutePath(), Utilities.TimeOfDay()));
				ct--;												// Step back to the previous backup
			}
			localResources.td.SetDataAsAltered();
			// Points the restored data back at the live resource file and marks it altered, so the
			// next save overwrites the corrupt file.
			localResources.td.dataFilename	=	SetProjectFileName("Resources");					// Issue an update
		}//if
            // Determine external project
                externalProjectName				=	jobCode;										 // Set default
                // The MRC file may name another project whose resources are used instead. It is
                // accepted only if that project exists and is valid; otherwise the project's own
                // resources are used.
                ioFile ef = new ioFile(SetProjectFileName("MRC"));
                if (ef.OpenReadOnly()) 
                {	String erc					=	ef.get_line();
                ef.close();
                if (Estimator.ProjectExists(erc) && Estimator.IsValidProject(erc)) 
                        externalProjectName		=	erc;
                }
		// When no external project is named, localResources and externalResources are the same
		// object.
		if (!jobCode.equalsIgnoreCase(externalProjectName)) 
		{	externalResources 					=	new Resources(this, Global.projectsFolder+"/"+externalProjectName+".Dir/"+externalProjectName+".Resources");
		}
		// End External Resources determination
		printOptions							= 	new PrintOptions(this);
		printOptions.whichSpecialReport 		=	printOptions.whichReport	= 1;
		printOptions.firstElement 				=	1;
		printOptions.lastElement  				=	fmt.tableData.size();
		printOptions.includeMarkups				=	includeMarkups;
		printOptions.includeCCBreakdowns		=	includeCCBreakdowns;
		rcQty									=	new RCQTY(this);
		itemCosts								=	new ItemCosts(this); 
		currencies 								=	new Currencies(this);
		Thread.yield();
		costCat 								=	new CostCategories(this);
		costCat.Load();
		dv										=	new DynamicVariables(this);
		varList 								=	new VarList();
		ba				 						=	new BillAssignments(this);
		da										=	new DirectAssignments(this);
		ohAssignments 							=	new OHAssignments(this);
		// Create directories if they do not exist
		FileUtilities_2.CreateFolder(JOBDR+"Schedules");
		FileUtilities_2.CreateFolder(JOBDR+"Backup");
		FileUtilities_2.CreateFolder(JOBDR+"Drawings");
		FileUtilities_2.CreateFolder(JOBDR+"Documents");
		FileUtilities_2.CreateFolder(JOBDR+"ItemCosts");
		if (Global.userName==null || Global.userName.equals("")) 
			Constants.userFolderName="Trial";
		else
			Constants.userFolderName	=	Global.userName;
		FileUtilities_2.CreateFolder(JOBDR+"Measurements/"+Constants.userFolderName);
		FileUtilities_2.CreateFolder(JOBDR+"WSTemplates");
		editSectionList.GetFocus();
		accessControl.RemoveLocks();
		vetting									=	new Vetting_2(this);
		// Update existing Projects after certain versions
		if (version <4.037) wusPassword	=	"";		// Don't restore a password
		frame.setVisible(true);
		frame.toFront();
		// Projects saved before version 5.070 have the old PROJECTITEMCOSTS file removed.
		if (version<5.070)
			FileUtilities_2.DeleteFile(JOBDR+"PROJECTITEMCOSTS");
		// Item costs are loaded from file only when distribution collection is off.
		if (!collectDistributions) 
			LoadItemCosts();
		LoadErrorRecords();
		{	// Set for previous versions of XL
			if (fmt.cp.lcolumn[fmt.cp.ValueColumn()].forms==null || fmt.cp.lcolumn[fmt. cp.ValueColumn()].forms.length()==0) 
				fmt.cp.lcolumn[fmt.cp.ValueColumn()].forms	=	"[COST]";
		}
		// Must be allocated before LoadCompletedStatus, which reads into this array.
		completedStatus							=	new byte[Estimator.numberOfElements];
		LoadCompletedStatus();
		syncTimer								=	SyncProject(syncProject);
		recalcMonitor 	=	new RecalcMonitor(this);								// Recalc thread
																						   
		if (DBaseAccess.IsVettingUser()) 
		{}
		CheckItemCosts(0);
		try
		{	Thread changeCheck	=			new Thread()
			{	public void run() {
					try
					{	String.format("%sItemCosts/", JOBDR);
						File f					=		FileSystems.getDefault().getPath(JOBDR, "ItemCosts", "CompletedStatus").toFile();
						long fileTime			=		f.lastModified();
						while (true) 
						{	sleep(5000);						// 5 second check
							// Setting checkCompletedStatus to false pauses the reload without
							// stopping the thread.
							if (checkCompletedStatus) 
							{	long newFileTime	=		f.lastModified();
								if (newFileTime>fileTime) 		// Check later time
								{										   
									CheckItemCosts(fileTime);
									CheckCompletedStatus(fileTime);
									// The new timestamp is remembered and written back, so the
									// same change is processed only once.
									fileTime				=	newFileTime;
									f.setLastModified(fileTime);
								}
							}
						}
					}
					catch (Exception e) {}
				}	}
				;
			changeCheck.start();
		}
		catch (Exception e)
		{	LMessage.ExceptionError(e, Constants.debugMode); 
		}

		EndNotify();										 // Stops message
		return true;										 // Process Completed OK
	}
	catch (Exception e)
	{	VJClient.ExceptionError(e); 
		return false;
	}
	finally
	{	thisProject	=	this;
		Global.currentProject	=	this;
		Constants.useControlPanel = controlPanelState;
		// Menus are validated only when the control panel was enabled before the open started.
		if (controlPanelState && thisProject.editSectionList.menuPin!=null) 								// Menu's are added here !!
		{	thisProject.editSectionList.menuPin.Validate();
		}
		// Starts a timer that checks the resource library; the object itself is not kept.
		ResourceChecker rc = new ResourceChecker(thisProject);				// Initialise to check later
		Constants.status.Hide();
	}
  
}

/***********************************************************************/

public void AbortPrinting() 
{	abortFlag	=	true;
	LMessage.Inform("Abort clicked");
}

public void	AbortRecalc()
{System.err.println("To Do");
}
/**
	Called when the Project window is activated
 */
public void ActivateWindowMessage() 
{	if (Constants.debugMode)
		System.out.println("Window '"+title+"' activated");
}
/***********************************************************************/

/**
*	Checks periodically if the location of Resources has changed.
*	If so an alert is given.
*/

class ResourceChecker
{	Project_2	project;
	boolean	errorFlag	=	false;

public ResourceChecker(Project_2 proj)
{	project 	=	proj;
	Timer	timer		=	new Timer();
	resourcesTask	=	new TimerTask()
	{	public void run() 
		{	if (project.resourceLocation!=project.localResources && !errorFlag) 
			{	LMessage.Inform("It appears the Resource Library has changed"
					+"<br>Please check that it is still correct."
					+"<br>If not, Contact Example Software and report the circumstances"
				);
				errorFlag=	true;
			}
		}
	}
	;
	// First check after ten seconds, then every ten seconds. errorFlag ensures the alert is shown
	// at most once.
	timer.schedule(resourcesTask,10000,10000);
}
}
}
