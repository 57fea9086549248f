/*
 * Static entry points for the desktop estimating program's project lifecycle: creating projects
 * from template folders, opening them with a secured-account check, restoring archives and
 * backups, deleting into a 'Deleted Projects' folder, and choosing projects from a selection
 * dialog. Shared static state links the steps: projectList holds open projects, newjobcode and
 * templatecode carry the new-project dialog's answers back to CreateProject, and the OpenJobList
 * file written by CloseAllProjects is read by Init on the next start. Init must run first, since
 * it builds userDefaults, projectList and the file filters that later calls use. Background timers
 * drive periodic update checks, worksheet backups and the credit display. PrepareToExit closes
 * projects and windows, logs the user off the licence database and removes the instance marker
 * file.
 */
package General;

import Common.Constants;
import Common.Convert;
import Common.HelpViewer;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import Dialogs.UpdateAvailableNotification;

import FileUtilities.FileUtilities_2;
import FileUtilities.Get;
import FileUtilities.UnzipFile;

import GUI.BoxPanel;
import GUI.GUI_2;
import GUI.LButton;
import GUI.LDialog;
import GUI.LLabelledButton;
import GUI.LTextField;

import Menus.PopupMenu;
import Menus.TutorialsMenu;

import Panels.RCListPanel;
import Panels.TemplatesPanel;
import Panels.WSBottomPanel;
import Panels.WSTopPanel;

import Project.Project_2;

import Tables.EWSTable;
import Tables.TableHeaderMouseListener;
import Tables.WUSTable;
import Tables.WUSWindow;

import Worksheets.Resources;

import cryptic.Cryptic;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import lwst.ImportWizard;
import lwst.LTable;
import lwst.LWindow;
import lwst.SelectionTable;
import lwst.TableColumnParameters;
import lwst.TableData;

import mysqlresult.mysqlResult;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Every member is static, so the class acts as one shared controller whose fields are set by Init
 * and by the dialogs and read across later calls.
 */
public class Estimator
{
	/**
	 * Open projects, built in Init; OpenProject checks it so a project is not opened twice, and
	 * CloseAllProjects saves the codes in its first ten slots.
	 */
	public static ProjectList projectList;
	public static FilenameFilter backupFilter;
	public static FilenameFilter wsTemplateFilter;
	/**
	 * Swing chooser filter handed to ChooseFile by RestoreProject.
	 */
	public static FileFilter restoreFilter;
	/**
	 * Holds the saved window size and column widths of the project selection dialog; SelectProject
	 * recreates it from scratch when applying them throws.
	 */
	public static UserDefaults userDefaults;
    /**
     * Answers from SelectNewProjectDetails: newjobcode is null after Cancel, and templatecode
     * starts as the preferred default template.
     */
    public static String newjobcode, templatecode;
	public static String selectedProject = "Nothing";
	public static String projectCode;
	public static int zipFileStatus;
	public static int  numberOfElements = 1000;
	public static JButton createButton;
	/**
	 * Outcome of the latest project open, set and returned by OpenProject.
	 */
	public static boolean result;
	/**
	 * Re-entry guard for CheckForUpdates, set just before a download starts, so a second call
	 * returns early while a download is under way.
	 */
	public static boolean checkingForUpdates = false;
	/**
	 * The new-project dialog, kept in a field so the Cancel and Create listeners can dispose it;
	 * cleared once it has closed.
	 */
	public static LDialog ldlg;
	/**
	 * Selection table shown by SelectProject, held in a field so its Delete button listener can
	 * read the selected rows and reload the data.
	 */
	public static SelectionTable st;
	/**
	 * Periodic update-check task scheduled by Init.
	 */
	public static TimerTask updateTask;

/*===================================================================================*\
\*===================================================================================*/

	public static void Init()
		{
		try
			{
			// Built before anything else because SelectProject reads its projectSelectionDefaults
			// to size the dialog.
			userDefaults = new UserDefaults();
	    	File f = new File(Global.projectsFolder+"/LookUp");
	    	// mkdirs also creates the projects folder itself when it is missing, and does nothing
	    	// when the LookUp folder already exists.
	    	f.mkdirs(); // just in case

			projectList = new ProjectList();
			backupFilter = new FilenameFilter()
				{
				public boolean accept( File f, String name )
				    {
				    if (f.isDirectory())
				        return (true);
				    if (!f.getName().endsWith(".estzip") && !f.getName().endsWith(".backup"))
						return (false);
					return (true);
					}

				public String getDescription()
					{
        			return ("");
        			}
        		};

			// For the restore chooser: accepts folders whose canonical path ends in .DIR in any
			// case and contains '.Dir', .estzip and .backup files, and any other folder so the
			// user can browse.
			restoreFilter = new FileFilter()
			{
    		String path;
			public boolean accept(File f)
				{
				try
					{
					// getCanonicalPath can throw; the empty catch then falls through to return
					// false, hiding that entry.
					path = f.getCanonicalPath();
					if (path.indexOf(".Dir")>-1 && f.isDirectory() && path.toUpperCase().endsWith(".DIR"))
						return (true);
					if (path.endsWith(".estzip") || path.endsWith(".backup"))
						return (true);
					if (f.isDirectory())
						return (true);
					}
				catch (Exception e) { }
				return (false);
        		}

			public String getDescription()
				{
        		return ("");
    			}
    		};

			// Accepts names ending in the worksheet template suffix, plus entries that test as
			// folders.
			wsTemplateFilter = new FilenameFilter()
				{
				public boolean accept( File f, String name )
				    {
				    File test = new File(f.getName()+"/"+name);
				    if (test.isDirectory())
						return (true);
				    if (name.endsWith(Global.wsTemplatesSuffix))
						return(true);
					return (false);
				    }
				};

			//==========================================================
			// Reopen the projects listed in OpenJobList
			// (written by CloseAllProjects)
			//==========================================================

			if (!Global.doUpdateFlag)
				{
				// Skipped on an update run. Each line of OpenJobList is one job code; reading
				// stops at end of file or at the first blank line, so codes after a blank line are
				// not reopened.
				ioFile jobfile = new ioFile("OpenJobList");
				if (jobfile.OpenReadOnly())
					{
			   		while (true)
						{
						String jobcode = jobfile.get_line();
						if (jobcode==null || jobcode.length()<1) break;
						// OpenProject reports its own failures and returns false, so one bad entry
						// does not stop the remaining ones from being opened.
						OpenProject(jobcode);
						}
					jobfile.close();
					}
				}

			// A java.util.Timer runs its tasks on its own background thread, so the update check
			// does not run on the Swing event thread.
			Timer t = new Timer();

			updateTask = new TimerTask()
			{
			public void run()
				{
				CheckForUpdates(true, false);
				}
			};

			// First check 20000 ms after start, then every 600000 ms, that is every ten minutes;
			// passing forced=true makes CheckForUpdates skip ordinary updates on these timed runs.
			t.schedule(updateTask,20000,600000);
			}
		catch (Exception e)
			{
		 	// Any failure during set-up is only shown as a message, leaving later fields unset;
		 	// for example, if UserDefaults throws, projectList stays null.
		 	LMessage.Inform(null,e.toString());
			}
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void InitTimerTasks(LWindow lw, LTable lt, JLabel creditPanel)
		{
		// Starts per-window timers for automatic backup and credit display. The interval is in
		// minutes, and a stored 0 means unset and falls back to the program default.
		int interval = Global.preferences.timedBackUpInterval;
		if (interval == 0 ) interval =  Global.defaultBackUpInterval;

		// Backups are scheduled only for a top-level table with no master worksheet, or for
		// schedule and vet modules; EditComposite forces the schedule type so its windows always
		// get one.
		if (lt.td.masterWS==null || lt.td.btd.moduleType == Constants.schedule_fl || lt.td.btd.moduleType == Constants.vet_fl)
			{
			lw.timer = new Timer();
			lw.backupTask = new TimerTask()
				{
				public void run()
					{
					lt.Backup(Global.preferences.timedBackUpNumber);
					}
				};
			// Minutes to milliseconds: an interval of 15 gives 15*60000 = 900000 ms, used both as
			// the first delay and as the period.
			lw.timer.schedule(lw.backupTask,interval*60000,interval*60000);
			}

		lw.creditTimer = new Timer();
		// Chooses the credit text on each run: period contracts show the expiry date while logged
		// in; quota contracts fetch the company's remaining minutes over a fresh remote connection
		// that is closed right after; other cases show the locally held quota.
		lw.creditTask = new TimerTask()
			{
			public void run()
				{
				if (DBaseAccess.IsPeriodContract() && Global.loginFlag)
					creditPanel.setText("Contract expires "+Global.expiryDate);
				else
				if (DBaseAccess.IsQuotaContract())
					{
					creditPanel.setText("Credit Left="+DBaseAccess.GetCompanyQuota(VJClient.rOpenConnection())+" mins");
					VJClient.rCloseConnection();
					}
				else
					creditPanel.setText("Credit Left="+Global.localQuota+" mins");
				}
			};
		// First credit refresh after one minute, then every 300000 ms, that is every five minutes.
		lw.creditTimer.schedule(lw.creditTask,60000,300000);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean CreateProject(LWindow parent)
		{
		// Blocks in the dialog and leaves its answers in newjobcode and templatecode; a null or
		// empty code means the user cancelled, and the method still returns true.
		SelectNewProjectDetails(parent);
		if (newjobcode == null || newjobcode.isEmpty())
			{ // Jobcode null means they cancelled the dialog
			}
		else
			{

			// A project counts as existing when its control file exists, and then nothing is
			// copied.
			if ( ProjectExists(newjobcode) )
				{
				LMessage.Inform(Global.mainWindow, "Project already exists");
				return false;
				}
			else
			if (!CreateProject(newjobcode, templatecode))
				{
				LMessage.Inform(Global.mainWindow, "Create Project Failed<br>Possibly Project Folder is READ ONLY<br>OR the Template selected does not exist");
				return false;
				}
			else
				{
				// On success the copied project becomes the current project and is opened at once.
				Global.currentProject = new Project_2 (newjobcode);
				Global.currentProject.Open(true);
				}
			}
		return true;
		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean CreateProject(String newjobcode, String templatecode)
		{
		// Refuses a template secured to another account before anything is copied.
		if (!IsProjectSecurityOK(templatecode))
			{
			return false;
			}
		// Copies the template's folder into the projects folder, passing both codes; the new
		// project's code list is then expected at '<projectsFolder>/<new>.Dir/<new>.Codelist', for
		// example 'J7.Dir/J7.Codelist' for code 'J7'.
		if (FileUtilities_2.CopyFolder(Global.projectsFolder+"/Templates/"+templatecode+".Dir",Global.projectsFolder,templatecode,newjobcode,""))
			{
			try
				{
				String datafile = Global.projectsFolder+"/"+newjobcode+".Dir/"+newjobcode+".Codelist";
				TableData td = new TableData(null, datafile, "");
				// A secured template carries an encrypted job code; the copy gets the new code
				// encrypted in its place so that the check in OpenProject compares against the new
				// job code, while the secured account name is kept.
				if (td.btd.secureJobCode != null)
					{
					td.btd.secureJobCode = Cryptic.Encrypt(newjobcode);
					td.SetAsAltered();
					td.Save(datafile);
					}
				}
			catch (Exception se)
				{
				// Any failure reading or saving the code list returns false, although the copied
				// folder remains on disk.
				return false;
				}
			return true;
			}
		else
			{
			return false;
			}
		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean IsProjectInUse(String projectCode)
		{
		// A project counts as in use while its _access folder holds a lock file named '0' or '1';
		// UnlockProject clears both by deleting the folder.
		String projectAccessFolder = Global.projectsFolder+"/"+projectCode+".Dir/_access/";
		if (FileUtilities_2.FileExists(projectAccessFolder+"0") || FileUtilities_2.FileExists(projectAccessFolder+"1"))
		    {
		    return true;
		    }
 		else
		    {
		    return false;
		    }
 		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean IsProjectOpen(String code)
		{
		// Only covers projects open in this program instance; locks held on disk are checked by
		// IsProjectInUse.
		return projectList.Exists(code);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean IsProjectSecure(String jobCode)
		{
		TableData fmt=null;
	    try
	        {
			// For job 'J7' this reads '<projectsFolder>/J7.Dir/J7.Codelist'; a project is secured
			// when that code list holds a non-empty encrypted job code.
			String formatFilename = String.format("%s/%s.Dir/%s.Codelist",Global.projectsFolder,jobCode,jobCode);
	        fmt = new TableData(formatFilename,true);
			return (fmt.btd.secureJobCode != null && !fmt.btd.secureJobCode.isEmpty());
	        }
	    finally
	    	{
	        fmt.dispose();fmt=null;
	    	}
		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean IsProjectSecurityOK(String jobCode)
		{
		// Reads the template's code list from the Templates folder. Returns false, after telling
		// the user, only when the template holds an encrypted job code, the account is not the
		// single exempt account, and either the decrypted code differs from the template code or
		// the decrypted account name differs from the logged-in account (case ignored); every
		// other case returns true.
		String formatFilename = String.format("%s/Templates/%s.Dir/%s.Codelist",Global.projectsFolder,jobCode,jobCode);
		TableData fmt = new TableData(formatFilename,true);
		if (!(fmt.btd.secureJobCode == null))
			if (!Global.accountName.equalsIgnoreCase("CCSi"))
				{
				String sjname = Cryptic.Decrypt(fmt.btd.secureJobCode);
				String saname = Cryptic.Decrypt(fmt.btd.secureAccountName);
				if (!sjname.equalsIgnoreCase(jobCode) || !saname.equalsIgnoreCase(Global.accountName))
					{
					LMessage.Inform(Global.mainWindow, "The TEMPLATE you have chosen is SECURED to another Company");
					return false;
					}
			}
		else
			{
			fmt = null;
			}
		return true;
		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean IsValidProject(String jobcode)
		{
		// Valid means the control file exists, opens, and its first field contains 'Release '
		// followed by a version of at least 3.0.
		ioFile controlFile = new ioFile(Global.projectsFolder+"/"+jobcode+".Dir/"+jobcode+".Control");
		if (controlFile.Exists())
			{
			if (controlFile.OpenReadOnly())
				{
				String ver = controlFile.get_field();
				controlFile.close();
				int pos;
				if ((pos = ver.indexOf("Release "))>=0)
					{
					// Skips the eight characters of 'Release ' to reach the number: 'X Release
					// 3.2' yields '3.2', which passes, while 'Release 2.9' fails. Text that is not
					// a plain number makes parseDouble throw NumberFormatException to the caller.
					ver = ver.substring(pos+8);
					if (Double.parseDouble(ver) >= 3.0)
						{
						return (true);
						}
					}
				}
			}
		return(false);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void LogOff(Connection conn, int timeOut)
	{
		// Starts the log-off thread and waits at most timeOut seconds, checking once a second; it
		// returns as soon as the thread ends or the time is up, leaving a slow log-off running in
		// the background. A timeOut of 5 gives about five one-second checks.
		Thread t = LogOff(conn);
		long expiry = Calendar.getInstance().getTimeInMillis() + (timeOut * 1000);
		while (expiry > Calendar.getInstance().getTimeInMillis() && t.isAlive())
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{}
		}
	}

/*===================================================================================*\
\*===================================================================================*/

	public static void LogOff(Connection conn, boolean wait)
		{
		// With wait false the caller continues at once; with wait true it checks every 100 ms
		// until the log-off thread finishes, with no time limit.
		Thread t = LogOff(conn);
		if (!wait) return;
		
		while (t.isAlive())
		{ 
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{} 
		}
		}

	
/*===================================================================================*\
\*===================================================================================*/
	
	public static Thread LogOff(final Connection conn)
	{
		// Runs DoLogOff on a new thread and returns that thread so callers can decide whether and
		// how long to wait for it.
		Thread t = new Thread()
		{
			public void run()
			{
				DoLogOff(conn);
			}
		};
		t.start();
		return t;
	}
	
/*===================================================================================*\
\*===================================================================================*/
	
	public static void DoLogOff(Connection conn)
		{
		long tle = Global.timeLoginExpires;
		long td = new Date().getTime();
		Date now = new Date();
		boolean wfli = Global.waitForLogin;
		
		// Quota contracts return straight away, so neither the status exit nor any database change
		// happens for them.
		if (DBaseAccess.IsQuotaContract())
			{
			return;
			}
		Constants.status.Exit();
		// The seat is released only when the login is not being kept, the user is not TRIAL, and
		// no login is being waited for.
		if (!RemainLoggedIn() && !Global.userName.equalsIgnoreCase("TRIAL") && !Global.waitForLogin)
			{
			// Checks that the user is still recorded as logged in before changing anything, so an
			// already released seat is not written again.
			if (DBaseAccess.IsUserLoggedIn(conn,Global.userName,Global.companyID,String.valueOf(Global.contractType)))
				{
				// Clears the seat assigned to this user and company in the period table for the
				// contract type, marking it 'Off Line'; user and company values go through
				// EscapeSql because they are placed inside the SQL text.
				String as = String.format("Update %s SET assigned='NULL',lockedenddate='Off Line',progid='NULL', localip='NULL', extip='NULL' WHERE assigned='%s' and compid='%s'",
						DBaseAccess.PeriodTableName(String.valueOf(Global.contractType)), EscapeSql(Global.userName), EscapeSql(Global.companyID));
				mysqlResult amend = VJClient.Amend(conn, as,"","");
				if (!amend.result)
					{
					LogOffFailed();
					}
				else
					{
					// Only after a successful release is a 'Log Off' row added to the login
					// history; on a duplicate key the existing row's date is updated instead.
					VJClient.Amend(conn,String.format("INSERT INTO login set date='%s',cname='%s',uname='%s',comment='Log Off' ON DUPLICATE KEY UPDATE date='%s'",
						Utilities.FormattedDate("yyyy-MM-dd HH:mm"), EscapeSql(Global.accountName), EscapeSql(Global.userName), Utilities.FormattedDate("yyyy-MM-dd HH:mm")),"","");
					}
				}
			}

		}

	// escape backslashes and quotes for use inside a MySQL string literal
	private static String EscapeSql(String value)
		{
		// Null stays null. Backslashes are doubled and each single quote becomes two, so "it's"
		// becomes "it''s" and "a\b" becomes "a\\b", keeping the value inside the quoted literal.
		if (value == null) return (null);
		return (value.replace("\\", "\\\\").replace("'", "''"));
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void LogOffFailed()
	{
		LMessage.Inform(Global.mainWindow, "<html>Logging Off was Unsuccessful<br>Log In and then try Logging Off again</html>");
	}
	
/*===================================================================================*\
\*===================================================================================*/


	public static boolean OpenProject(String selectedProject)
		{
		// Returns false for a blank or unknown code, true without reopening when the project is
		// already open, and otherwise the outcome stored in result after opening and the
		// secured-account check.
		Project_2 theProject=null;
		try
			{
	    	if (selectedProject.length() > 0)
				{
				if (ProjectExists(selectedProject))
		    		{
					if (!projectList.Exists(selectedProject))
			    		{
						try
							{
							// Shows a progress notice; the finally block below ends it on every
							// path.
							Constants.status.Notify("Opening Project '"+selectedProject+"'");
							theProject = new Project_2 (selectedProject);
							// A project locked by another user is not opened; the user sees the
							// busy message and no project is current.
							if (theProject.accessControl.IsProjectLocked())
								{
								theProject.accessControl.BusyMessage(1);
								Global.currentProject = null;
					    		}
				    		else
				    			{
				    			// Opens the project; when it is secured, the decrypted job code
				    			// and account name are then compared with this project and the
				    			// logged-in account, except under the one exempt account.
				    			result = theProject.Open(true);
				    			if (result && theProject.fmt.btd.secureJobCode != null)
				    				{
				    				Constants.status.Message(2, "Opened - Checking Access");
				    				String sjname = Cryptic.Decrypt(theProject.fmt.btd.secureJobCode);
				    				String saname = Cryptic.Decrypt(theProject.fmt.btd.secureAccountName);
				    				if (!Global.accountName.equalsIgnoreCase("CCSi"))
				    					if (!(theProject.fmt.btd.secureJobCode == null))
										    {
				    	    				try
											    {
											    // A mismatch on either value undoes the open: the
											    // frame is disposed, the resources task and panel
											    // timer are cancelled, the project leaves
											    // projectList, and the user is told the project is
											    // secured.
											    if (!(Cryptic.Decrypt(theProject.fmt.btd.secureJobCode).equalsIgnoreCase(theProject.jobCode)) ||
												    	!(Cryptic.Decrypt(theProject.fmt.btd.secureAccountName).equalsIgnoreCase(Global.accountName)))
							    	            	    {
									    	            try
									    	            	{
									    	            	theProject.frame.dispose();
									    	            	theProject.resourcesTask.cancel();
									    	            	// projectBasePanel can be null, so its timer is
									    	            	// cancelled only when the panel exists.
									    	            	if (theProject.projectBasePanel != null)
									    	            		theProject.projectBasePanel.timer.cancel();
									    	            	projectList.Remove(theProject.jobCode);
									    	            	Global.currentProject = null;
										    				Utilities.CollectGarbage();
									    	            	}
									    	            catch (Exception e)
									    	            	{
									    	            	VJClient.ExceptionError(e);
									    	            	}
									    	            Constants.status.Hide();
									    	            Global.currentProject = null;
									    	            theProject = null;
									    	            result = false;
									    	            ProjectSecure();
									    	            // failed secure
							    	            	    }
											    }
				    				    	catch (Exception ee)
											    {
				    	            	    	// When decryption itself throws, the frame is
				    	            	    	// disposed and the user gets the same
				    	            	    	// secured-project message.
				    	            	    	theProject.frame.dispose();
				    	            	    	Constants.status.Hide();
				    	            	    	// failed secure
									    	    result = false;
									    	    ProjectSecure();
									    	    }
									    }
				    				}

				    			// After a failed secure check theProject is null here, so this
				    			// also leaves no current project.
				    			Global.currentProject = theProject;
				    			}
				    		}
				    	catch (Exception e)
				    		{
							Global.currentProject = null;
							theProject = null;
				    		VJClient.ExceptionError("Opening Project Failed", e, true);
				    		// Removing OpenJobList stops the next Init from trying to reopen the
				    		// same projects.
				    		FileUtilities_2.DeleteFile("OpenJobList");
							Constants.status.Hide();
				    		Global.currentProject = null;
				    		theProject = null;
				    		}
				    	finally
				    		{
				    		// Runs whether opening succeeded, failed or threw, so the progress
				    		// notice always ends.
				    		Constants.status.EndNotify();
				    		}
					    
				    	if (theProject != null)
							{
							// Switching always-on-top on and straight back off raises the frame
							// above other windows without leaving it pinned there.
							theProject.frame.setAlwaysOnTop(true);
							theProject.frame.setAlwaysOnTop(false);
							theProject.frame.setEnabled(true);
							theProject.editSectionList.table.requestFocusInWindow();
							// Warns when the project defines its own DJC or IJC variables, which
							// take the place of the program-wide ones.
							if (theProject.variables.GetValue("DJC") != null || theProject.variables.GetValue("IJC") != null)
								{
								LMessage.Inform("WARNING:<br>The PROGRAM Variables DJC or IJC have been<br>Overridden by the PROJECT Variable(s)");
								}
							}
				    	theProject = null;
				    	return (result);
                		}
	                else
	                	{
	                	// Already open: brings the existing window forward and reports success
	                	// without opening a second copy.
	                	projectList.Find(selectedProject).frame.toFront();
		                return (true);
	                	}
		    		}
				}
			}
		catch (Exception e)
			{
			}
	    return (false);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void ProjectSecure()
	    {
	    LMessage.Inform(Global.mainWindow, "This Project is SECURE and can only be opened while logged in<br>under the Company Name that created it");
	    }

/*===================================================================================*\
\*===================================================================================*/

	public static boolean ProjectExists(String jobcode)
		{
		// A project exists when '<projectsFolder>/<code>.Dir/<code>.Control' exists; no other file
		// is checked.
		return (FileUtilities_2.FileExists(Global.projectsFolder+"/"+jobcode+".Dir/"+jobcode+".Control"));
		}

/*===================================================================================*\
\*===================================================================================*/

    public static boolean RestoreProject(Component parent)
        {
        try
            {
            // A null or empty path means the chooser was cancelled, which returns true without
            // restoring anything.
            String filePath = FileUtilities_2.ChooseFile(Global.mainWindow, Global.preferences.restoreFolder, restoreFilter);
            if (filePath != null && filePath.length()>0)
                {
                // Three formats are handled: .estzip archives are unzipped, .backup files are
                // rebuilt record by record, and .Dir folders are copied as they stand.
                if (filePath.endsWith(".estzip"))
                    {
                    UnzipFile uf = new UnzipFile(filePath);
                    // The project name is read from inside the archive, not from the archive's
                    // file name, and a project of that name must not exist yet.
                    String projectName = uf.GetProjectName();
                    if (!ProjectExists(projectName))
                        {
                        uf.Unzip(Global.projectsFolder+System.getProperty("file.separator"), Constants.status);
                        // The _access lock folder that came out of the archive is removed so the
                        // restored project does not appear locked or in use.
                        FileUtilities_2.DeleteFile(Global.projectsFolder+"/"+uf.projectCode+".Dir/_access");
                        }
                    else
                        {
                        LMessage.Inform(parent, "This Project Already exists<br>You must Delete it first");
                        return (false);
                        }
                    }
                else
                    {
                    Constants.status.Notify("Restoring - "+filePath);
                    if (filePath.endsWith(".backup"))
                        RestoreCompressedBackup(filePath);
                    else
                        {
                        if (filePath.toUpperCase().endsWith(".DIR"))
                            {
                            // The test uses the chosen folder's own name, so a folder of that name
                            // already in the projects folder is never overwritten.
                            if (!FileUtilities_2.FileExists(Global.projectsFolder+"/"+FileUtilities_2.GetPathFilename(filePath)))
                                {
                                if (FileUtilities_2.CopyFolder(filePath,Global.projectsFolder,"","",""))
                                    LMessage.Inform(parent, "Project Restored");
                                else
                                    LMessage.Inform(parent, "Project NOT Restored");
                                }
                            else
                                {
                                LMessage.Inform(parent, "This Project Already exists<br>You must Delete it first");
                                return (false);
                                }
                            }
                        else
                            LMessage.Inform(parent, "Unsupported Backup Type");
                        }
                    }
                }
            // Returns false only when the project already exists; cancelled, unsupported and
            // failed restores still return true.
            return (true);
            }
        catch (Exception e)
            {
            VJClient.ExceptionError("RestoreProject", e);
            return (true);
            }
        finally
            {
            // Ends the progress notice on every path, including the early returns.
            Constants.status.EndNotify();
            }
        }

	/*===================================================================================*\
	\*===================================================================================*/

	    public static boolean RemainLoggedIn()
	    	{
	    	// True while a login expiry time above zero is set; PrepareToExit and DoLogOff then
	    	// skip the database log-off.
	    	return (Global.timeLoginExpires > 0);
	    	}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean RestoreCompressedBackup(String backupFilePath)
		{
		// Set when the first line of a backed-up control file mentions 'VERSION 6'.
		boolean	v6Project = false;
		ioFile f = new ioFile(backupFilePath);
		if (f.OpenReadOnly())
			{
			// The backup's first line is the project name; a missing name or one holding a slash
			// or backslash is rejected, so restored files stay inside
			// '<projectsFolder>/<name>.Dir'.
			String projectName = f.get_line();
			if (projectName == null || projectName.indexOf("/")>=0 || projectName.indexOf("\\")>=0)
				{
				f.close();
				LMessage.Inform(Global.mainWindow, "Not a valid Project Backup");
				return false;
				}
			// An existing project is replaced only after confirmation: if it is open it is deleted
			// through Project_2.Delete, otherwise its folder is removed from disk.
			if (ProjectExists(projectName))
				{
				boolean open_flag = false;
				String message = "Project '"+projectName+"' exists<br>Do you want to REPLACE it";
				if (!LMessage.Confirm(null, message))
					{
					return false;
					}
				else
					{
					Project_2 proj = projectList.Find(projectName);
					if (proj != null)
						{
						if (!proj.Delete())
							{
							LMessage.Inform(null, "Unable to Delete Existing Project");
							return false;
							}
						}
					else
						{
						FileUtilities_2.DeleteFile(Global.projectsFolder+"/"+projectName+".Dir");
						}
					}
				}

			Project_2 project=null;

			// Reopens the backup for the record pass; its size is the denominator of the progress
			// percentage.
			ioFile backupFile = new ioFile(backupFilePath);
			long toGet = backupFile.GetFileSize(), progress = 0;

	        Constants.status.Reset();
			Constants.status.Show(Global.mainWindow, "Restoring Project");
			backupFile.OpenReadOnly();
			backupFile.get_line(); // project name, already read above
			Constants.status.Message(1, "Restoring Project '"+projectName+"'");
			String thisProjectPath = Global.projectsFolder+"/"+projectName+".Dir";

			FileUtilities_2.CreateFolder(thisProjectPath);

			while (true)
				{
				int recordNumber = 0;
				TableData ws = null;

		   		// Percentage of the file read so far, in long arithmetic: 5000 of 20000 gives
		   		// 100*5000/20000 = 25. Multiplying by 100L keeps large files from overflowing int
		   		// before the division.
		   		Constants.status.SetProgressValue((int) ((100L * backupFile.getCount) / toGet));
				// Each record starts with an integer type; end of file is detected only after that
				// read, and an abort from the progress dialog stops the restore, leaving what was
				// already written.
				int type = backupFile.get_int();
				if (Constants.status.abortFlag)
					{
					Constants.status.Hide();
					return(false);
					}
				if (backupFile.eof()) break;
				// The Project_2 object is built only when the first non-plain record arrives, so
				// type 0 records ahead of it are written before the project object exists.
				if (type!=0 && project==null) project = new Project_2(projectName);
				int element;
				switch (type)
					{
					case 0: // plain project file, copied record by record
						{
						// Type 0 layout: a line count, a file name, then that many lines. A name
						// holding a path separator is replaced by 'UnKnown' so the file stays
						// inside the project folder.
						recordNumber = backupFile.get_int();
						String fileName = backupFile.get_line();
						if (fileName.indexOf("/")>=0) fileName = "UnKnown";
						if (fileName.indexOf("\\")>=0) fileName = "UnKnown";
						Constants.status.Message(1, fileName);
						boolean controlFile = false;
						if (fileName.toUpperCase().endsWith("CONTROL")) controlFile = true;

						String filePath = thisProjectPath+"/"+fileName;
						ioFile dataFile = new ioFile(filePath);
						if (dataFile.OpenReadWrite())
							{
							for (int ct=0; ct<recordNumber; ct++)
								{
								// Control files are copied line by line; every other file is
								// copied one character at a time up to and including each newline,
								// so line endings pass through unchanged.
								if (controlFile)
									{
									String line = backupFile.get_line();
									if (ct == 0  && line.toUpperCase().indexOf("VERSION 6") > -1 )
										{
										v6Project = true;
										}
									dataFile.put_line(line);
									}
								else
									{
									char c;
									do
										{
										c = backupFile.get_char();
										dataFile.put_char(c);
										}
									while (c!='\n');
									Constants.status.Message(2, Integer.toString(ct));
									}
								}
							dataFile.close();
							}
						continue;
						}

					case 2: // estimate section, named by its number
						{
						// Type 2 layout: the section number on one line, then clip-file data
						// imported into a new estimate section table and saved; its entry is then
						// dropped from the window list.
						element = Convert.StringToInt(backupFile.get_line());
						EWSTable ews = new EWSTable(project, element, ""+element);
						Constants.status.Message(1, "Estimate Section "+ element);

						ImportWizard importWizard = new ImportWizard("","",ews.td,false);
						importWizard.recalcFlag = false;
						importWizard.LoadClipfile(backupFile);
						ews.td.ImportWSFromClipFile(1,ews.td.btd.colnum,1,0,importWizard,importWizard,false,null);
						Constants.status.Message(2, "Concatenating Descriptions");
						ews.td.ConcatenateDescriptions();
						ews.td.Save();
						Constants.windowList.remove(ews.id);
						continue;
						}

					// Type 5 loads the project's resources table as the import target; types 5, 6,
					// 15 and 16 each read an element-number line and then fall to the shared
					// clip-file import below.
					case 5:
						project.localResources = new Resources(project, project.SetProjectFileName("Resources"));
						project.localResources.Load(true);
						ws = project.localResources.td;
						element = Convert.StringToInt(backupFile.get_line());
						break;

					case 6:
					case 15:
	 					ws = project.fmt = new TableData(null,project.CodeListFileName(),project.CodeListParmFileName());
						// When the code list has no COST column, a DJC column is renamed COST and
						// made the value column, so the cost column used on the next line can be
						// found.
						if (ws.cp.FindColumn("COST") == -1) // no COST column - rename a DJC column to COST
							{
							int col = ws.FindColumn("DJC");
							if (col > -1)
								{
								TableColumnParameters cp = ws.cp;
								ws.cp.lcolumn[col].heading = "COST";
								cp.valueColumnName = "COST";
								}
							}
						ws.cp.lcolumn[ws.cp.CostColumn].coltotal = 0;
						element = Convert.StringToInt(backupFile.get_line());
						break;

					case 16:
						// Type 16 has no target table, but its clip-file data is still read below,
						// which moves the reader past it to the next record.
						ws = null;
						element = Convert.StringToInt(backupFile.get_line());
						break;

					default:
						break;
					}

				if (ws != null)
					Constants.status.Message(1, ws.dataFilename);

				// The clip file is loaded even when ws is null, consuming the record's data; only
				// a non-null target is imported and saved. Unknown types reach here too, without
				// reading an element line.
				ImportWizard importWizard = new ImportWizard("","",ws,false);
				importWizard.recalcFlag = false;
				importWizard.LoadClipfile(backupFile);
				if (ws != null)
					{
					ws.ImportWSFromClipFile(1,ws.btd.colnum,1,0,importWizard,importWizard,false,null);
					ws.Save();
					}
				}

			project.Close(false);

			// The restored _access folder is removed so the project does not open as locked.
			FileUtilities_2.DeleteFile(Global.projectsFolder+"/"+projectName+".Dir/_access");
			Constants.status.Hide();
			String templateName = project.SetProjectFileName("Codelist");
			// Falls back to the default code list and resources files when the backup held none,
			// renaming them into place before the project is opened.
			if (!FileUtilities_2.FileExists(templateName)) FileUtilities_2.RenameFile(project.SetProjectFileName("CodelistDefaults"),project.SetProjectFileName("Codelist"));
			String templateRateName = project.SetProjectFileName("Resources");
			if (!FileUtilities_2.FileExists(templateRateName)) FileUtilities_2.RenameFile(project.SetProjectFileName("ResourceDefaults"),project.SetProjectFileName("Resources"));
			// The restored project is opened for the user; true is returned whether or not that
			// open succeeds.
			if (OpenProject(projectName)) project = Global.currentProject;
			return (true);
			}
		else
			{
			LMessage.Inform(Global.mainWindow, "File is Unavailable");
			return (false);
			}
		}

/*===================================================================================*\
\*===================================================================================*/

	public static WUSTable EditWorksheet(Project_2 thisProject, String templateName)
		{
		// Form with no dialog to reshow when the window closes.
		return (EditWorksheet(thisProject, templateName, null));
		}

	public static WUSTable EditWorksheet(Project_2 thisProject, String templateName, JDialog dlg)
		{
		LTable et;
		// A worksheet already open under the same template name is brought forward and returned
		// instead of opening a second window; the entry is cast to WUSTable.
		if ((et = Global.tableList.Find(templateName)) != null)
			{
			et.lwindow.toFront();
			return ((WUSTable)et);
			}

		// New window

		String title = FileUtilities_2.GetFilename(templateName);
		TableData td = new TableData(null, templateName);
		WUSTable wt = new WUSTable(thisProject, td, true, true);
		WSTopPanel tp = new WSTopPanel(thisProject,90,wt);
		WSBottomPanel bp = new WSBottomPanel(wt,25);
		wt.parentTable = null;
		wt.fileName = templateName;
		wt.table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject, wt));
		// Closing the window takes the table out of the global list, so the template can be opened
		// again, and reshows the calling dialog when one was given.
		LWindow lw = new WUSWindow(null, title, tp, wt, bp)
			{
			public void Close()
				{
				super.Close();
				Global.tableList.Remove(wt);
				if (dlg!=null)
					dlg.setVisible(true);
				}
			};
		wt.id = templateName;
		// Registered under the template name, the key the lookup above searches for.
		Global.tableList.Add(wt);
		// Starts the backup and credit timers for this window; InitTimerTasks decides whether a
		// backup timer is added.
		InitTimerTasks(lw, wt, bp.creditPanel);
		wt.rcListPanel = new RCListPanel(thisProject,lw.splitPane,wt);
		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab("RCList",wt.rcListPanel);
		wt.templatesPanel = new TemplatesPanel(thisProject,lw.splitPane,wt);
		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab("Templates",wt.templatesPanel);
		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab("LookUp",lw.ltable.luListPanel);

		// The divider position comes from the table's saved lus settings when present, else from a
		// non-zero saved divider location; otherwise the split pane keeps its default.
		if (wt.td.lus != null) lw.splitPane.setDividerLocation(wt.td.lus.sliderPosition);
		else
		if (td.ds.dividerLocation != 0 ) lw.splitPane.setDividerLocation(td.ds.dividerLocation);

		lw.setVisible(true);

		wt.editable = true;
		wt.table.requestFocusInWindow();

		return (wt);
		}


/*===================================================================================*\
\*===================================================================================*/

	public static boolean InstallUpdates(String path)
		{
		try
			{
			// Recursively copies every file under path to the same relative place in the program
			// folder; a path that cannot be listed returns true, as there is nothing to install.
			File list[] = new File(path).listFiles();
			if (list==null) return true; // no updates to install

			for (int ct=0; ct<list.length; ct++)
				{
				if (list[ct].isDirectory())
					{
					// substring(8) strips the first eight characters of each path, the length of
					// an 'Updates/' prefix, so 'Updates/lib/a.jar' maps to 'lib/a.jar'; nested
					// folders are created before they are filled.
					FileUtilities_2.CreateFolder(list[ct].getPath().substring(8));
					InstallUpdates(list[ct].getPath());
					}
				else
					if (!list[ct].getName().startsWith("."))
						{
						Constants.status.SubNotify(list[ct].getPath());
						// Files whose names start with a dot are skipped. A failed copy asks the
						// user; declining stops the install with false, confirming moves on to the
						// next file.
						if (!FileUtilities_2.CopyFile(list[ct].getPath(),list[ct].getPath().substring(8)))
							{
							if (!LMessage.Confirm(null,"File '"+list[ct].getPath().substring(8)+"' did not install"))
								return (false);
							}
						}
				}

			// Remove obsolete files

			Constants.status.Notify("Removing obsolete files.....");

			// After all copies, removes a fixed list of superseded library and page files and the
			// UpdatesAvailable marker.
			FileUtilities_2.DeleteFile("lib/hssf.jar");
			FileUtilities_2.DeleteFile("lib/poi-3.7-20101029.jar");
			FileUtilities_2.DeleteFile("lib/poi-ooxml-3.7-20101029.jar");
			FileUtilities_2.DeleteFile("lib/poi-ooxml-schemas-3.7-20101029.jar");
			FileUtilities_2.DeleteFile("lib/xmlbeans-2.3.0.jar");
			FileUtilities_2.DeleteFile("lib/xssf-schemas.jar");
			FileUtilities_2.DeleteFile("lib/xssf.jar");
			FileUtilities_2.DeleteFile("First Time_files/First Time.html");
			FileUtilities_2.DeleteFile("UpdatesAvailable");

			return (true);
			}
		catch (Exception e)
			{
			// Any exception, including one from a recursive call, reports the failing path and
			// returns false.
			LMessage.ExceptionError("Installing the Update file<br>"+path+"<br>has Failed",e,true);
			return (false);
			}
		}


/*===================================================================================*\
\*===================================================================================*/

	public static LTable EditComposite(Project_2 thisProject, TableData td, String rcode, RCListPanel listPanel)
		{
		// Opens a resource's composite table in its own window, keyed by the resource code; it is
		// non-editable while the window is built and becomes editable once shown.
		WUSTable wt = new WUSTable(thisProject, td, true, true);
		WSTopPanel tp = new WSTopPanel(thisProject,90,wt);
		WSBottomPanel bp = new WSBottomPanel(wt,25);
	
		// Forcing the schedule module type makes InitTimerTasks add a backup timer for this
		// window.
		td.btd.moduleType = Constants.schedule_fl;
		wt.parentTable = null;
		wt.table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject, wt));
		wt.editable = false;
		LWindow lw = new LWindow(null, rcode, tp, wt, bp)
			{
			public void Close()
				{
				// Runs when the window closes; an unaltered table is not written back.
				if (wt.td.btd.dataAlteredFlag)
					{
					wt.CloseAllWSTables();
					wt.SaveTableSettings();
					try
						{
						// Selects the resource by exact code, waits for the resources lock by
						// yielding, then stores this table in the rate column of the selected
						// resource and saves the resources file.
						thisProject.localResources.Find(rcode, Constants.matchExactly);
						while (!thisProject.localResources.Lock())
							{
							Thread.currentThread().yield();
							}
						thisProject.localResources.currentResource.setElementAt(td, thisProject.localResources.td.cp.RateColumn);
						thisProject.localResources.td.Save();
						if (listPanel!=null)
							((DefaultTableModel)listPanel.rcListTable.table.getModel()).fireTableDataChanged();
						// Flags the project as altered and due for resource collection and
						// re-rating, and tells access control and vetting about the change.
						thisProject.alteredFlag =
						thisProject.collectRCUsage =
						thisProject.doRerate = true;
						thisProject.accessControl.SetRCCollectMode(true);
						thisProject.SetCollectionMode(true);
						thisProject.vetting.SetSubcontractStatus(Constants.falseBoolean, null, Constants.falseBoolean);
						thisProject.recalcMonitor.TagRCF(false);
						}
					catch (Exception e)
						{
						}
					finally
						{
						// The lock is released even when the update throws; the exception itself
						// is discarded.
						thisProject.localResources.UnLock();
						}
					}
				// The table leaves the project's table list whether or not anything was saved.
				thisProject.tableList.Remove(wt);
				}
			};
		wt.id = rcode;
		thisProject.tableList.Add(wt);
		InitTimerTasks(lw, wt, bp.creditPanel);
		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab("RCList",new RCListPanel(thisProject,lw.splitPane,wt));
		wt.templatesPanel = new TemplatesPanel(thisProject,lw.splitPane,wt);
		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab("Templates",wt.templatesPanel);
		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab("LookUp",lw.ltable.luListPanel);

		if (wt.td.lus != null) lw.splitPane.setDividerLocation(wt.td.lus.sliderPosition);

		lw.setAlwaysOnTop(true);
		lw.setVisible(true);
		wt.editable = true;
		wt.table.requestFocusInWindow();

		return (wt);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void ExecuteHelp(final AWTEvent evt, final Project_2 proj)
		{
		// The label and listener arrays are both six long and listed in the same order; the fifth
		// label is the submenu built by TutorialsMenu.
		Object[] mList = new Object[]
			{
			"Show Help File", "Show Release Notes", "Edit Query Sheet", "How Do I", new TutorialsMenu().MakeMenu(), "Show Latest Release"
			};
		ActionListener[] aList = new ActionListener[]
			{
		    new ActionListener()
		        {
		        public void actionPerformed(ActionEvent ae)
		            {
		            ShowHelp();
		            }
		        },
		    new ActionListener()
		        {
		        public void actionPerformed(ActionEvent ae)
		            {
		            ShowReleaseNotes();
		            }
		        },
	        new ActionListener()
		        {
		        public void actionPerformed(ActionEvent ae)
		            {
					// Editing the query sheet needs a project; without one this entry does
					// nothing.
					if (proj!=null)
						proj.EditQuerySheet();
					}
				},
			new ActionListener()
				{
				public void actionPerformed(ActionEvent ae)
					{
					HowDoI();
					}
				},

			new ActionListener()
				{
				public void actionPerformed(ActionEvent ae)
					{
					ShowTutorial();
					}
				},

			new ActionListener()
				{
				public void actionPerformed(ActionEvent ae)
					{
					ShowLatestRelease();
					}
				}

			};
		PopupMenu pum = new PopupMenu(mList,aList);
		Component c = (Component)evt.getSource();
		Rectangle r = c.getBounds();
		// The popup is placed using the source component's bounds, offset by half its width and
		// height.
		pum.show(c,r.x+r.width/2,r.y+r.height/2);
	    }


/*===================================================================================*\
\*===================================================================================*/
	public static void PrepareToExit()
    	{
    	Connection conn = null;
    	try
    	    {
			// A database connection is opened only when a log-off will be needed, that is, when
			// the login is not being kept.
			if (!RemainLoggedIn())
				{
	       		// Loads the MySQL JDBC driver class by name and limits the connection wait to
	       		// Constants.timeOut seconds.
	       		Class.forName("com.mysql.jdbc.Driver").newInstance();
	        	DriverManager.setLoginTimeout(Constants.timeOut);
	        	conn = DriverManager.getConnection(Global.dburl, Global.dbun,Global.dbsec);
				}
    		// Set before anything is closed, so code run during shutdown can tell the program is
    		// exiting.
    		Constants.isShuttingDown = true;
			if (Constants.measureFromFile!=null)
				Constants.measureFromFile.Done();
    	    // Writes OpenJobList and disposes project frames before the remaining windows are
    	    // closed.
    	    CloseAllProjects();
			// Disposes every registered window one per pass; if disposing throws, the key read at
			// the top of the pass is removed instead, so a failing window does not stall the loop.
			while (Constants.windowList.size() > 0)
				{
				Collection c = Constants.windowList.values();
				Object[] windows = c.toArray();
				Object key = Constants.windowList.keys().nextElement();
				try
					{
					Enumeration e = Constants.windowList.keys();
					((LWindow)windows[0]).dispose();
					Constants.windowList.remove(e.nextElement());
					}
				catch (Exception e)
					{
					Constants.windowList.remove(key);
					}
			    }

    		Global.estimatorDefaults.SaveDefaults();
    		Global.done = true;
    		// The log-off waits for its thread with no time limit, and runs only when the server
    		// answers on this connection.
    		if (!RemainLoggedIn() && VJClient.ServerIsAvailable(conn))
        		{
    			LogOff(conn, true);
    			}
    		Constants.status.Close();
			// Deletes the VJInstance file as the last step of a normal shutdown.
			FileUtilities_2.DeleteFile("VJInstance");
    	    }
    	catch (Exception e)
    	    {
	    	VJClient.ExceptionError(e);
	    	}
    	finally
    	    {
    	    // Closes the connection only in the case where it was opened above.
    	    try { if (!RemainLoggedIn()) {conn.close();conn=null;}	}  catch (Exception e) {LMessage.ExceptionError(e, Constants.debugMode);}
    	    }

		}

	public static void Exit()
		{
		// Shutdown work runs first; System.exit then ends the JVM, running any registered shutdown
		// hooks such as the restart hook added in CheckForUpdates.
		PrepareToExit();
		System.exit(0);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void ChangeProjectsLocation()
	    {
    	// The chooser starts at the current projects folder, or at the working folder when that
    	// folder does not exist or cannot be resolved.
    	String s = "";
    	File f = new File(Global.projectsFolder);
    	try
    		{
    		if (f.exists()) s = f.getCanonicalPath();
    		else s = FileUtilities_2.CurrentFolder();
    		}
    	catch (Exception e) {s ="";}
        s = FileUtilities_2.ChooseFolder("Choose another 'Project Folder (Estdata8)'",Global.mainWindow,s);
        if (s != null && s.length()>0)
            {
            // A folder counts as a projects folder only if it contains a Templates subfolder.
            if (!FileUtilities_2.FileExists(s+"/Templates"))
            	{
            	LMessage.Inform(Global.mainWindow, "Not a VALID Projects Folder");
  				}
            else
                {
            	try
                	{
        	        String currentProjectsFolder = Global.projectsFolder;
					String absolutePath = System.getProperty("user.dir");

					Constants.status.Notify("Changing Project's Location");
					// A folder under the working directory is stored relative to it: with user.dir
					// '/opt/app' and choice '/opt/app/Estdata8', the +1 also drops the separator,
					// leaving 'Estdata8'.
					if (s.startsWith(absolutePath)) s=s.substring(absolutePath.length()+1);
					Global.projectsFolder = s;
	    			Global.estimatorDefaults.SaveDefaults();
					VJPreferences.Put("pfolder", Global.projectsFolder);
	    			LMessage.Inform(Global.mainWindow, "Projects Folder changed");
                	}
    	        finally
    	        	{
    	            Constants.status.EndNotify();
    	        	}
                }
            }
        // The main window is reset on every path, including a cancelled or rejected choice.
        Global.mainWindow.Reset();
	    }

/*===================================================================================*\
\*===================================================================================*/

	public static void CreateProjectsLocation()
	    {
	    // The chooser opens at the parent of the projects folder, or at the parent of './Estdata8'
	    // when the projects folder is missing.
	    File f = new File(Global.projectsFolder);
    	if (!f.exists())
			f = new File("./Estdata8");
    	String s = f.getAbsolutePath();
    	f = new File(s);
    	f = new File(f.getParent());
    	if (f == null) f = new File("/");
    	s = FileUtilities_2.ChooseFolder(Global.mainWindow,f.getAbsolutePath());
        // Cancelling, or choosing the current projects folder, does nothing.
        if (s != null && s.length()>0 && !s.equals(Global.projectsFolder))
            {
            // Seeds the new location by copying the Templates folder to '<choice>/Estdata8'; the
            // projects folder setting itself is not changed here.
            if (!FileUtilities_2.CopyFolder(Global.projectsFolder+"/Templates",s+"/Estdata8","","",""))
            	{
            	String message = "Unable to create New Projects Location <br>'"+s+"'<br><br>Either the folder already exists OR<br>You do not have permission to Create it";
            	LMessage.Inform(Global.mainWindow, message);
            	}
            else
            	{
            	LMessage.Inform(Global.mainWindow, "New Projects Locations Created");
                }
            }
	    }

/*===================================================================================*\
\*===================================================================================*/

	public static void CheckForUpdates(boolean forced, boolean inform)
		{
		// Stays true unless a download is tried and fails, so case 3, with updates already
		// downloaded, goes straight on to the install prompt.
		boolean downLoadStatus = true;
		try
		    {
		    // Only one check runs at a time; a second request returns at once, telling the user
		    // only when inform is set.
		    if (checkingForUpdates)
		    	{
		    	if (inform)
		    		LMessage.Inform("Checking for Updates already running");
		    	return;
		    	}
		    GUI_2.SetText(Global.mainWindow.status,"Checking for Updates");
		    // Cases follow UpdatesAvailable: 0 nothing new, 1 ordinary update, 2 forced update, 3
		    // downloaded and waiting; only calls with forced false download ordinary updates.
		    switch (UpdatesAvailable())
		        {
		        case 1:
		        	if (forced)
		        		return;
		        	// falls through to download
                case 2:
                    Global.mainWindow.toFront();
                    checkingForUpdates = true;
                    GUI_2.SetText(Global.mainWindow.status,"Downloading Updates");
                    // With no break, case 2 runs on into case 3's break, so both download paths
                    // continue to the install step below.
                    downLoadStatus = DownloadUpdate();
		        case 3:
		        	break;
		        case 0:
		        default:
					if (inform)
						LMessage.Inform(Global.mainWindow,"No Updates are Available");
					return;
		        }
		  	// Installing needs a successful or pending download and the program-wide
		  	// checkForUpdates setting; the marker created next makes UpdatesAvailable return 3 if
		  	// the user declines now.
		  	if (downLoadStatus && Constants.checkForUpdates)
		  		{
				FileUtilities_2.CreateFile("Updates/UpdatesReadyToInstall");
		       	// Installs only when the user accepts the notification; otherwise the downloaded
		       	// files stay in Updates for a later check.
		       	if (new UpdateAvailableNotification().result)
		            {
		            GUI_2.SetText(Global.mainWindow.status,"Installing Updates");
		            InstallUpdate();

					FileUtilities_2.DeleteFile("First Time_files/First Time.html");
		            FileUtilities_2.DeleteFile("Updates/UpdatesReadyToInstall");
				    if (LMessage.Confirm(Global.mainWindow, "The Update has been installed successfully<br>You will now need to restart EstimatorVJ to activate<br>Do you want to restart EstimatorVJ NOW?"))
					    {
		            	Constants.status.Notify("Restarting EstimatorVJ");

						// The hook runs while the JVM shuts down: it closes the program's socket
						// and launches RestartVJ.jar, halting the JVM with status 1 if that
						// throws.
						Runtime.getRuntime().addShutdownHook(new Thread()
							{
						    public void run()
							    {
								try
									{
									VJ.sock.close();
									Utilities.ExecuteProgram("RestartVJ.jar");
									}
								catch (Exception e)
									{
			            			Runtime.getRuntime().halt(1);
			            			}
							    }
							}                                                                   );


					    // PrepareToExit closes projects and logs off before the exit, after which
					    // the hook starts the restart.
					    PrepareToExit();
		            	System.exit(0);
			            }
		            }
		  		}
		    checkingForUpdates = false;
		    }
		catch (Exception e)
			{
			// Failures stay silent unless inform is set, as on timer-driven checks.
			if (inform)
				LMessage.Inform(Global.mainWindow,"Checking for Updates Failed");
			}
		finally
		    {
    		// Runs on every path, including the early returns, so the status text is updated and
    		// the progress bar hidden each time.
    		GUI_2.SetText(Global.mainWindow.status,"Checking for Updates Complete");
            Global.mainWindow.progressBar.setVisible(false);
		    }
		}

/*===================================================================================*\
\*===================================================================================*/

	public static int UpdatesAvailable() throws Exception
		{
		// A waiting UpdatesReadyToInstall marker wins with 3. Otherwise the dates of the server's
		// ForceUpdate.txt and LastUpdate.txt are compared with the local copies: a newer server
		// ForceUpdate or a missing local one gives 2, a newer LastUpdate alone gives 1, and
		// neither gives 0.
		if (FileUtilities_2.FileExists("Updates/UpdatesReadyToInstall"))
			return 3;
		else
			if (FileUtilities_2.GetDate(Constants.updateFolder+"/Updates/ForceUpdate.txt") <= FileUtilities_2.GetDate("Updates/ForceUpdate.txt") &&
					FileUtilities_2.FileExists("Updates/ForceUpdate.txt"))
				if (FileUtilities_2.GetDate(Constants.updateFolder+"/Updates/LastUpdate.txt") <= FileUtilities_2.GetDate("Updates/LastUpdate.txt") &&
						FileUtilities_2.FileExists("Updates/ForceUpdate.txt"))
					return 0;
				else
					return 1;
			else
				return 2;
		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean DownloadUpdate() throws Exception
	    {
	    // True only when at least one file was newer on the server and copied; any error is
	    // reported and gives false.
	    boolean result = false;
	    try
	        {
	        Get get = new Get();
			String cwf = FileUtilities_2.CurrentFolder();

		    Global.mainWindow.progressBar.setVisible(true);
		    Global.mainWindow.progressBar.setStringPainted(true);
		    GUI_2.SetText(Global.mainWindow.status,"Downloading Updates");
	        try
	            {
	            Vector updateList = new Vector();
		    	Global.mainWindow.progressBar.setString("Getting Update List");
				// Collects the files under the update folder on the server through the Get
				// connection, which the finally block disconnects.
				FileUtilities_2.GetFTPFileList(get, updateList, Constants.updateFolder);
				for (int ct=0; ct<updateList.size(); ct++)
				    {
				    try
						{
						String sfname = ((FTPFile)updateList.get(ct)).getName();
						// The local path is the current folder plus the server name with the
						// update-folder prefix removed; prefix '/VJ' and server file
						// '/VJ/lib/a.jar' give '<cwf>/lib/a.jar'.
						String dfname = String.format("%s%s", cwf,sfname.substring(Constants.updateFolder.length()));
			    		Global.mainWindow.progressBar.setValue(0);
						Global.mainWindow.progressBar.setString(FileUtilities_2.GetFilename(dfname));
						// A file is fetched only when its server timestamp is later than the local
						// file's date, and it is stored under '<cwf>/Updates/...' rather than over
						// the live file; InstallUpdate later syncs it into place.
						if (((FTPFile)updateList.get(ct)).getTimestamp().getTimeInMillis() > FileUtilities_2.GetDate(dfname))
						    {
			                dfname = String.format("%s/Updates%s", cwf,sfname.substring(Constants.updateFolder.length()));
							FileUtilities_2.CreateFolder(FileUtilities_2.GetParentPath(dfname));
					        FileUtilities_2.CopyFile(sfname, dfname, Global.mainWindow.progressBar);
	        			    result = true;
						    }
                    	}
	                catch (Exception ee)
	                    {
	                    // The first failing file stops the whole download and returns false, even
	                    // if earlier files were copied.
	                    DownloadUpdatefailed(ee);
	                    return false;
	                    }
				   	}
	            }
	        catch (Exception e)
	            {
	            DownloadUpdatefailed(e);
	            return false;
	            }
	        finally
	            {
				get.disconnect();
				}
	    	}
	    catch (Exception e)
	        {
	        DownloadUpdatefailed(e);
	        return false;
	        }
	    return result;
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void DownloadUpdatefailed(Exception e)
		{
		LMessage.ExceptionError("Download Failed",e);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void UnzipUpdate() throws Exception
		{
		// Extracts Updates/VJUpdate.zip into the Updates folder.
		new UnzipFile("Updates/VJUpdate.zip","Updates",null);
		}


/*===================================================================================*\
\*===================================================================================*/

	public static void InstallUpdate() throws Exception
		{
		// Synchronises the program folder with the downloaded files in Updates, showing progress
		// on the main window's bar.
		FileUtilities_2.SyncFolders(FileUtilities_2.CurrentFolder(),"Updates",Global.mainWindow.progressBar);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void CloseAllProjects()
	    {
		int ct;
	    ioFile jobfile = new ioFile("./OpenJobList");
    	// When projects may be created or copied, each open project in the first ten slots has its
    	// job code written to OpenJobList and its frame disposed, so Init reopens them at the next
    	// start; otherwise OpenJobList is deleted and nothing is reopened.
    	if (Global.CanCreateCopyProjects())
			{
			jobfile.Create();
			jobfile.OpenReadWrite();
			for (ct=0; ct<10; ct++)
				if (projectList.project[ct] != null)
					{
					jobfile.put_line(projectList.project[ct].jobCode);
					projectList.project[ct].frame.dispose();
					}
			jobfile.close();
			}
		else
    	    jobfile.Delete();
	    }

/*===================================================================================*\
\*===================================================================================*/

	public static String CurrentProjectTitle()
		{
		// Empty string when no project is current.
		if (Global.currentProject==null) return ("");
		return (Global.currentProject.title);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static long CurrentTimeInMillis()
		{
		Date date = new Date();
		return (date.getTime());
		}

/*===================================================================================*\
\*===================================================================================*/

    public static Vector CreateProjectList(String pfolder)
       	{
       	// Each entry is a two-element Vector of job code and title, the shape SelectProject's
       	// two-column table shows. A missing folder returns an empty list after telling the user.
       	Vector pList = new Vector();
       	try
	    	{
	    	String name="";
	    	File file = new File(pfolder);
	    	if (!file.exists())
	    		{
				LMessage.Inform(Global.mainWindow,"File/Folder"+file.getName()+" Does not Exist");
	    		return pList;
		    	}

	        Utilities.WaitCursor();
	        File[] f = file.listFiles();
	        for (int ct=0; ct<f.length; ct++)
	 			{
	 			if (f[ct].isDirectory())
					{
					try
						{
						name = f[ct].getName().toUpperCase();
						int idx;
						// The folder name is matched upper-cased, so 'Job1.dir' and 'Job1.Dir'
						// both qualify; the code is the original-case text before the first
						// '.DIR', so 'Job1.Dir' gives 'Job1', and a name starting with '.DIR' is
						// skipped.
						if ( (idx=name.indexOf(".DIR"))>0)
							{
							String code = f[ct].getName().substring(0,idx);
							File g = new File(f[ct].getAbsoluteFile()+"/"+code+".Control");
							// Only folders holding '<code>.Control' are listed, the same test
							// ProjectExists uses.
							if (g.exists())
								{
								String jobTitle = "Unavailable";
								ioFile jf = new ioFile(f[ct].getAbsoluteFile()+"/"+code+".DEFAULTS");
								if (jf.OpenReadOnly())
									{
									// The title is the fourth line of '<code>.DEFAULTS'; a missing
									// fourth line warns about corruption and keeps 'Unavailable',
									// as does a DEFAULTS file that cannot be opened, without a
									// warning.
									for (int fct=0; fct<3; fct++) jf.get_line();

									String s = jf.get_line();
									if (s != null)
										jobTitle = s;
									else
										{
										LMessage.Inform("WARNING : Project '"+name+"' has a corrupt DEFAULTS file");
										}
									jf.close();
								 	}
								Vector v = new Vector();
								v.add(f[ct].getName().substring(0,idx));
								v.add(jobTitle);
								pList.add(v);
								}
							}
						}
					catch (Exception e)
						{
						// A folder that throws while being read is skipped with a warning, and the
						// scan goes on with the next one.
						LMessage.Inform("Project '"+name+"' appears to be corrupt - Passing Over");
						}
					}
	 			}
	        }
	    catch (Exception e)
	        {
	        VJClient.ExceptionError(e);
	        }
	    finally
	    	{
	        // The normal cursor is restored on every path.
	        Utilities.DefaultCursor();
	    	}
	    return (pList);
	    }

/*===================================================================================*\
\*===================================================================================*/

	public static boolean DeleteProject(String jobCode)
		{
		try
			{
			Constants.status.Notify("Saving for Delete - "+jobCode);

			// Deletes by moving the project folder into 'Deleted Projects', after removing any
			// earlier copy of it there, so the files are kept rather than erased.
			String destFolder = String.format("%s/Deleted Projects/%s.Dir",Global.projectsFolder,jobCode);
			String jobDR = String.format("%s/%s.Dir",Global.projectsFolder,jobCode);

			FileUtilities_2.DeleteFile(destFolder);
			// File.renameTo returns false instead of throwing, for example when the target is on
			// another file system or its parent does not exist; the project then stays where it
			// was.
			if (new File(jobDR).renameTo(new File(destFolder)))
				return true;
			else
				{
				LMessage.Inform(Global.mainWindow,"Unable to move Project to 'Deleted Projects' folder - aborting Delete");
				return false;
				}
			}
		finally
			{
			Constants.status.EndNotify();
			}
		}

/*===================================================================================*\
\*===================================================================================*/

	public static boolean DeleteProject(String pFolder, String jobCode)
		{
		try
			{
			Constants.status.Notify("Deleting - "+jobCode);

			String destFolder = Global.projectsFolder+"/"+"Deleted Projects";
			String jobDR = pFolder+"/"+jobCode+".Dir";

			// Unlike the one-argument form, this copies the folder into 'Deleted Projects',
			// created if needed, and then deletes the original, so it also serves folders outside
			// the projects folder such as Templates; the original is kept if the copy fails.
			FileUtilities_2.CreateFolder(destFolder);
			FileUtilities_2.DeleteFile(destFolder+"/"+jobCode+".Dir");
			if (!FileUtilities_2.CopyFolder(jobDR,destFolder,"","",""))
				{
				LMessage.Inform(Global.mainWindow,"Unable to copy Project to 'Deleted Projects' folder - aborting Delete");
				return false;
				}
			// The result reflects only the delete; the copy in 'Deleted Projects' stays even when
			// deleting the original fails.
			boolean result = FileUtilities_2.DeleteFile(jobDR);
			if (!result)
				LMessage.Inform(Global.mainWindow,"Project Deletion NOT SUCCESSFUL");
			return (result);
			}
		finally
			{
			Constants.status.EndNotify();
			}
		}

	public static void SelectNewProjectDetails(final LWindow parent)
	{
		// Same dialog with an empty jobcode field.
		SelectNewProjectDetails(parent,"");
	}

	public static void SelectNewProjectDetails(final LWindow parent, String initialJobcode)
	{ // warns once the jobcode reaches 60 characters
		final LTextField ltfNewProjectCode = new LTextField("NEW Project<br>Jobcode",100,initialJobcode,20, new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (((JTextField)ke.getSource()).getText().length()==60)
					LMessage.Inform(parent,"Jobcodes exceeding 40 characters in length may cause<br><b>file system errors</b> if you are running under </b>WINDOWS OS<b>");
			}
		});
		// The template starts as the preferred default and can be replaced through the TEMPLATE
		// button; the choice is left in templatecode for CreateProject.
		templatecode = Global.preferences.defaultTemplate;
		JButton createButton;

		ldlg = new LDialog(455,135,"Create NEW Project",
			new BoxPanel(	true,405,105,0,"",
								new LLabelledButton("TEMPLATE", templatecode, 150, 25,
									new ActionListener()
									{public void actionPerformed(ActionEvent e)
										{
										// Lists projects in the Templates folder; an empty answer
										// means the choice was cancelled and the current template
										// is kept.
										String s = SelectProject(parent, Global.projectsFolder+"/Templates");
										if (s.length()>0)
										{
											templatecode = s;
											((JButton)e.getSource()).setText(templatecode);
										}
									}
								}),

                    			ltfNewProjectCode,

                    			new BoxPanel(false, 405, 30, 100, "",
                        					new LButton("Cancel",
			                					new ActionListener()
												{public void actionPerformed(ActionEvent e)
													{
				                    				// Null is the cancel signal that CreateProject
				                    				// checks.
				                    				newjobcode = null;
				                    				ldlg.dispose();
		                    						}
				    							}),

                        					null,

                        					createButton = new LButton("Create",
			                        			new ActionListener()
				                        			{public void actionPerformed(ActionEvent e)
								                    {
								                    // The entered code is stored before it is checked;
								                    // an empty code keeps the dialog open with a
								                    // message.
								                    newjobcode = ltfNewProjectCode.jtf.getText();
								                	if (newjobcode.isEmpty() || newjobcode == null)
								                		{
								                		LMessage.Inform(ldlg, "Job Code cannot be empty");
								                		}
								                	else
								                        ldlg.dispose();
                         							}
		        									}

                    								)
                   						)

				),true);

		Utilities.PositionInFrame(parent,ldlg);
		// Focus starts in the jobcode field, the dialog's second component, and Enter triggers
		// Create as the default button.
		GUI_2.SetFirstFocusableComponent(ldlg, ((LTextField)ldlg.boxPanel.two).jtf);
		ldlg.SetDefaultButton(createButton);
		ldlg.setVisible(true);
		// CreateProject reads newjobcode as soon as this call returns, so the dialog has to block
		// until it closes; the field is then cleared.
		ldlg = null;
		}

/*===================================================================================*\
\*===================================================================================*/

	public static String SelectProject(LWindow parent)
		{
		// Lists the projects in the configured projects folder.
		return (SelectProject(parent, Global.projectsFolder));
		}

/*===================================================================================*\
\*===================================================================================*/

	public static String SelectProject(Component parent, final String pfolder)
		{
	    try
			{
			Utilities.WaitCursor();
			// CreateProjectList also sets and clears the wait cursor itself; this outer pair
			// covers the call as a whole.
			Vector dataList = CreateProjectList(pfolder);
			Utilities.DefaultCursor();

			// An empty folder returns '' after a message, the same value a cancelled selection
			// gives.
			if (dataList.size()==0)
				{
				 LMessage.Inform(Global.mainWindow, "No Projects Exist to Open");
				 return ("");
		    	}

			Vector headingList = new Vector();
			headingList.add("Project Code");
			headingList.add("Title");

			JButton delete = new JButton("<html><u>D</u>elete</html>");
			delete.setSize(80,25);
			delete.setForeground(Color.red);
			delete.setVisible(true);
			
			try
				{
				// Window size and column widths come from the saved projectSelectionDefaults; if
				// applying them throws, the saved defaults file is deleted and fresh defaults are
				// used.
				st = new SelectionTable(dataList, headingList, true, true, delete);
		    	st.dlg.setTitle("Select Project");
		    	st.dlg.setSize(userDefaults.projectSelectionDefaults.windowWidth, userDefaults.projectSelectionDefaults.windowHeight);
				}
			catch (Exception ue)
				{
				FileUtilities_2.DeleteFile("UserDefaults");
				userDefaults = new UserDefaults();
		    	st.dlg.setSize(userDefaults.projectSelectionDefaults.windowWidth, userDefaults.projectSelectionDefaults.windowHeight);
				}

			// The dialog is placed on the caller when it is showing, else on the main window, else
			// in the centre of the screen.
			if (parent!=null && parent.isVisible())
				Utilities.PositionInComponent(parent,st.dlg);
			else
			if (Global.mainWindow!=null)
				Utilities.PositionInFrame(Global.mainWindow,st.dlg);
			else
				st.dlg.setLocationRelativeTo(null);

			st.table.getColumnModel().getColumn(0).setPreferredWidth(userDefaults.projectSelectionDefaults.col0width);
			st.table.getColumnModel().getColumn(1).setPreferredWidth(userDefaults.projectSelectionDefaults.col1width);
			st.table.setFont(Constants.systemFont.deriveFont(Constants.systemFont.getSize2D() + 2));
			    
			delete.addActionListener(new ActionListener()
				{
				public void actionPerformed (ActionEvent ae)
				    {
				    // Each selected project is deleted only after confirmation and only if it is
				    // neither open here nor locked on disk; afterwards the list is rebuilt from
				    // disk and the table reset.
				    int[] selectedRows = st.table.getSelectedRows();
				    for (int row=0; row<selectedRows.length; row++)
					    {
					    String projectName = (String)st.table.getValueAt(selectedRows[row],0);
					    if (!IsProjectOpen(projectName) && !IsProjectInUse(projectName))
					        {
					        if (LMessage.Confirm(st.dlg, "DELETE '"+projectName+"'"))
					            DeleteProject(pfolder, projectName);
					        }
					    else
					        LMessage.Inform(st.dlg, "'"+projectName+"' is currently Open or in Use<br>Passing over");
					    }
				    st.data = st.dataList = CreateProjectList(pfolder);
					st.Reset();
				    }
				});

	    	// Blocks until the user closes the dialog; the window size and column widths are then
	    	// saved for next time.
	    	st.dlg.setVisible(true);

			userDefaults.Save(userDefaults.projectSelectionDefaults, st);
	        st.dlg.remove(st.scrollPane);

			// A confirmed choice takes the code from the first column of the chosen row in the
			// current list, which deletions may have rebuilt.
			if (st.result)
			    {
				int row = st.selectedRow;
				if (row>-1)
				    projectCode = (String)((Vector)st.dataList.get(row)).get(0);
			    }
			else
				projectCode = "";

			// References are dropped and a collection is requested so the table's memory can be
			// freed.
			dataList = null;

			st.scrollPane = null;
			st.table = null;
			st = null;
			System.gc();
			 return (projectCode);
			}
	    catch (Exception e)
	        {
			// Any failure is reported and returns '', like a cancel.
			VJClient.ExceptionError("Opening Project", e, true);
    	    return ("");
	        }
		}

/*===================================================================================*\
\*===================================================================================*/

	public static int GetUsedQuota()
	    {
	    // Used quota is kept in user preferences under key 'qu', reading 0 when never stored;
	    // PutUsedQuota writes the same key.
	    int x = 0;
	    x = VJPreferences.GetInt("qu",0);
		return (x);
	    }

/*===================================================================================*\
\*===================================================================================*/

	public static void PutUsedQuota(int quota)
		{
	    VJPreferences.PutInt("qu",quota);
		}

	
	public static int GetUsedPeriodQuota()
    {
    // Same pattern for the period quota, under key 'pqu'.
    int x = 0;
    x = VJPreferences.GetInt("pqu",0);
	return (x);
    }
	
	public static void PutUsedPeriodQuota(int quota)
    {
    VJPreferences.PutInt("pqu",quota);
    }	

	
/*===================================================================================*\
\*===================================================================================*/

	public static String SetProjectFileName(String jobCode, String suffix)
		{
		// Builds '<projectsFolder>/<code>.Dir/<code>' plus '.suffix' when a suffix is given: 'J7'
		// and 'sublist' give '<projectsFolder>/J7.Dir/J7.sublist', and an empty suffix adds no
		// dot.
		String buff=new String();
		buff=Global.projectsFolder+"/"+jobCode+".Dir/"+jobCode;
		if (suffix.length()>0)
			{
			buff+="."+suffix;
			}
		return (buff);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static String GetSubLibList(String jobCode)
        {
        // Returns the first line of the project's sublist file, or 'Add SubLibrary' when the file
        // cannot be opened.
        ioFile iof = new ioFile(SetProjectFileName(jobCode, "sublist"));
		String list = "Add SubLibrary";
		if (iof.OpenReadOnly())
            {
            list = iof.get_line();
            iof.close();
    		}
        return (list);
        }

/*===================================================================================*\
\*===================================================================================*/

	public static void SaveSubLibList(String jobCode, String list)
        {
        // Writes the list as a single line; when the file cannot be opened nothing is written and
        // no error is shown.
        ioFile iof = new ioFile(SetProjectFileName(jobCode, "sublist"));
        if (iof.OpenReadWrite())
            {
            iof.put_line(list);
            iof.close();
    		}
        }

/*===================================================================================*\
\*===================================================================================*/

	public static boolean GetProgramID()
		{
		// Loads the stored program id from preference 'pid' into Global.programID and reports
		// whether one was found; SetProgramID creates one from the current time in milliseconds.
		Global.programID = VJPreferences.Get("pid","");
		if (Global.programID=="")
			{
			return (false);
			}
		return (true);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static LTable FindLTable(Component comp)
		{
		// Walks up the component's parents to the first whose class is exactly LWindow and returns
		// its table; a subclass of LWindow does not match, and null is returned when none is
		// found.
		Component parent = comp;
		while ( (parent = parent.getParent()) != null)
			if (parent.getClass() == LWindow.class)
				return(((LWindow)parent).ltable);

		return (null);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void RefocusLTable(Component c)
		{
		// Does nothing when the component is not inside such a window.
		LTable wst = FindLTable(c);
		if (wst!=null)
	        wst.table.requestFocusInWindow();
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void SetProgramID()
		{
		Global.programID = Long.toString((new Date()).getTime());
		VJPreferences.Put("pid",Global.programID);
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void SetLoginID()
    	{
		// The trial account stores nothing; otherwise account name, user name, account number,
		// company id and contract type are saved in preferences under short keys.
		if (Global.accountName.equalsIgnoreCase("trial"))
			return;
    	VJPreferences.Put("nl", Global.accountName);
		VJPreferences.Put("nu", Global.userName);
		VJPreferences.Put("nn", Integer.toString(Global.accountNumber));
	   	VJPreferences.Put("cid", Global.companyID);
	   	VJPreferences.Put("tc", String.valueOf(Global.contractType));
    	}

/*===================================================================================*\
\*===================================================================================*/

    public static void ShowHelpFile(String title, String indexFileName, String helpFileName)
        {
        // Opens a 900 by 600 help viewer on the given index and content pages.
        new HelpViewer(title, indexFileName, helpFileName, false, 900, 600, false);
        }

	public static void ShowHelp()
		{
		ShowHelpFile("Help File","file:./Extras/Index.html", "file:./Extras/Content.html");
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void ShowReleaseNotes()
		{
		Estimator.ShowHelpFile("Release Notes","", "file:./Extras/Release Notes.html");
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void ShowResultStatus(LWindow w, int i)
		{
		// Sets the window title for result i and passes the same i to setState.
		w.setTitle(VJClient.GetWindowTitle("ResponseResult",i));
    	w.setState(i);
		}

/*===================================================================================*\
\*===================================================================================*/

    public static void ShowTutorial()
        {
		ShowHelpFile("EstimatorVJ Tutorial","null", "file:./Extras/Tutorial.htm");
        }

/*===================================================================================*\
\*===================================================================================*/

	public static Process HowDoI()
		{
		// Opens a web page through the program launcher and returns the started process.
		return(Utilities.ExecuteProgram("http://www.vendor.example/HowDoI/HowDoI.html"));
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void ShowLatestRelease()
		{
	    Utilities.ExecuteProgram("http://www.vendor.example/EstimatorVJ/VJUpdates/Extras/Release Notes.html");
		}

/*===================================================================================*\
\*===================================================================================*/

	public static void UnlockProject(String code)
		{
		// The one-argument form always asks for confirmation first.
		UnlockProject(code, true);
		}
	/**
	 * With a null code the user picks the project first. Deleting the whole _access folder removes
	 * both lock files that IsProjectInUse looks for; with confirm true the user must first accept
	 * the warning about others editing.
	 */
	public static void UnlockProject(String code, boolean confirm)
		{
		String projectName;
		if (code==null)
			projectName = Estimator.SelectProject(null);
		else
			projectName = code;
		String lockFolder = Global.projectsFolder+"/"+projectName+".Dir/_access";
		if (confirm)
			{
			if (!LMessage.Confirm(Global.mainWindow, "If you UNLOCK a Project while another user is editing it,<br>"
				+ "unexpected results can occur.<br>"
				+ "Make sure nobody else is editing this project first.<br><br>Continue to UNLOCK Project ?"))
				return;
			}
		if (FileUtilities_2.DeleteFile(lockFolder))
			LMessage.Inform(Global.mainWindow, "Project Unlocked");
		else
			LMessage.Inform(Global.mainWindow, "Project Unlock FAILED");

		}
}
