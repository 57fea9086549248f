/*
 * Builds the system-defaults toolbar panel, whose buttons edit printer and preference defaults,
 * move or create the projects location, manage logging in, check for updates, and fetch templates
 * or tutorial projects over HTTP. The constructor creates every button up front. Reset, run each
 * time the panel is shown, then hides the login and update buttons when the current contract or
 * database state does not allow them. The template and tutorial downloads share one pattern: fetch
 * a two-field list file into ./Updates, show it in a SelectionTable, then download the chosen
 * .estzip and unzip it under the projects folder.
 */
package TabPanels;

import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import FileUtilities.UnzipFile;

import GUI.GUI_2;
import GUI.TitledButton;

import General.Estimator;
import General.Global;
import General.LogInOptions;
import General.RemoteLogIn;
import General.VJClient;
import General.VJComms;

import Menus.PopupMenu;

import Project.Project_2;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Vector;

import lwst.LTable;
import lwst.SelectionTable;

import static Common.Constants.debugMode;
import static Common.Constants.status;
import static Common.Constants.updateFolder;
import static Common.LMessage.Inform;
import static FileUtilities.FileUtilities_2.ChooseFile;
import static FileUtilities.FileUtilities_2.CreateFolder;
import static FileUtilities.FileUtilities_2.DeleteFile;
import static FileUtilities.FileUtilities_2.Download;
import static FileUtilities.FileUtilities_2.FileExists;
import static FileUtilities.FileUtilities_2.GetDate;
import static General.Estimator.ProjectExists;
import static General.Estimator.projectList;
import static General.Global.buttonDeselectedColour;
import static General.Global.timeOutPeriod;
import static General.Global.waitForLogin;

public class SystemDefaultsTabPanel {

	public MenuPanel dataPanel;
	public LTable ltable;
	public final TitledButton li;
	public final TitledButton ub;
	public final TitledButton dt;
	public final TitledButton dp;
	public Project_2 thisProject;
	int updateType = -1;

	@Override
	protected void finalize() throws Throwable {
		try {
			if (debugMode) {
				System.out.println("Finalizing SystemDefaultsTabPanel");
			}
		}
		catch (Exception e) {
		}
		finally {
			super.finalize();
		}
	}

	/**
	 * Drops the project, table and panel references and disposes the panel before calling
	 * Utilities.DisposeClass; the panel is null-checked because dispose may run after an earlier
	 * dispose.
	 */
	public void dispose() {
		try {
			thisProject = null;
			ltable = null;
			if (dataPanel != null) {
				dataPanel.dispose();
			}
			dataPanel = null;
			Utilities.DisposeClass(getClass());
		}
		catch (Exception e) {
			VJClient.ExceptionError("dispose()", e);
		}
	}

	/**
	 * The table argument may be null; the login action then sets the wait cursor on the main
	 * window instead of the table.
	 */
	public SystemDefaultsTabPanel(final Project_2 proj, LTable lt) {

		thisProject = proj;
		ltable = lt; // only used for login opx

		int xpos = (Global.screenWidth - 4 - 4 * Global.iconSize) / 2;

		dataPanel = new MenuPanel();
		dataPanel.setBackground(buttonDeselectedColour);
		dataPanel.setBounds(5, 40, Global.screenWidth - 10, 100);
		// Refreshes button visibility each time the panel becomes visible, so changes to contract
		// or connection state since the last showing are applied.
		dataPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				Reset();
			}
		});

		// production and maintenance command functions
		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "PrinterDefaults.gif", "\\Printer", "Edit Printer Defaults", 80, buttonDeselectedColour, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				General.Global.estimatorDefaults.EditPrinterDefaults();
			}
		});

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "ChangeProjectsLocation.gif", "\\Chg Loc", "Change Projects Location", 67, buttonDeselectedColour, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Moving the projects location is refused while any project is open, i.e. while
				// the open-project count is non-zero.
				if (projectList.count != 0) {
					LMessage.Inform("You must close ALL Projects first");
				}
				else {
					Estimator.ChangeProjectsLocation();
				}
			}
		});

		if (Global.CanCreateCopyProjects()) {
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "NewProjectsLocation.gif", "New Loc", "\\New Projects Location", 78, buttonDeselectedColour, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Estimator.CreateProjectsLocation();
				}
			});
		}

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "EditPreferences.gif", "P\\ref's", "System Defaults", 82, buttonDeselectedColour, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				General.Global.preferences.EditPreferences(proj);
			}
		});

		li = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "LogIn.gif", "\\Logging", "Log In/Out Options", 76, buttonDeselectedColour, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Holding Control runs a server access diagnosis instead of logging in: it deletes
				// the previous report, re-initialises comms with the timeout converted from
				// seconds to milliseconds, writes the address and availability, and opens the
				// report file.
				if (GUI_2.IsControlDown(ae)) { // if control key down start a diagnosis
					DeleteFile("./VJCommsTest.txt");
					LMessage.Inform(dataPanel, "Performing Server Access diagnosis");
					VJComms.Init((long) timeOutPeriod * 1000, true);
					VJComms.Inform(new String[] {
								"Server ipAddress=" + VJComms.currentIPAddress,
								"ServerAvailalbe=" + VJClient.ServerIsAvailable()});
					Utilities.ExecuteProgram("./VJCommsTest.txt");

					LMessage.Inform(dataPanel, "Diagnosis Complete - Thank You");
					return;
				}
				// Quota contracts ('q' or 'Q') and a login still in progress are turned away
				// before any login dialog is opened.
				if (Global.contractType == 'q' || Global.contractType == 'Q') {
					LMessage.Inform(dataPanel, "This option is not available to 'Quoata' users");
					return;
				}
				if (waitForLogin) {
					LMessage.Inform(dataPanel, "Try once the 'Attempting to Log In' message has disappeared");
					return;
				}
				if (GUI_2.IsControlDown(ae)) {
					new RemoteLogIn();
					return;
				}
				// The options dialog is used only for a non-trial account while the server
				// answers; otherwise the remote login dialog is shown.
				if (!General.Global.accountName.equalsIgnoreCase("trial") && !GUI_2.IsControlDown(ae) && VJClient.ServerIsAvailable()) { // remote server

					if (ltable == null) { // allow for no tables e.g. SystemDefaultsTabPanel
						Global.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
					else {
						ltable.WaitCursor();
					}

					new LogInOptions();

					if (ltable == null) {
						Global.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					else {
						ltable.DefaultCursor();
					}
				}
				else {
					new RemoteLogIn();
				}
			}
		});

		ub = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "SoftwareUpdate.gif", "\\Update", "Download Latest Update", 85, buttonDeselectedColour, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The update check runs on its own thread so the button's event handler returns at
				// once.
				new Thread() {
					@Override
					public void run() {
						Estimator.CheckForUpdates(false, true);
					}
				}.start();
			}
		});

		dt = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "MakeProjectTemplate.gif", "\\Templates", "Choose from a List of Project Templates provided by Acme Software or Your Company", 84, buttonDeselectedColour, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The popup offers two template sources: the first uses a fixed folder name, the
				// second the current account name in upper case, and each entry lists and
				// downloads from its own folder.
				String[] dataEntryList = {"Acme Software", Global.accountName.toUpperCase()};
				ActionListener[] dataEntryActions = {new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent ae) {
							String template = ChooseDownloadTemplate("CCSi");
							if (template != null) {
								DownloadTemplate("CCSi", template);
							}
						}
					},
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent ae) {
							String template = ChooseDownloadTemplate(Global.accountName.toUpperCase());
							if (template != null) {
								DownloadTemplate(Global.accountName.toUpperCase(), template);
							}
						}
					}};
				PopupMenu menu = new PopupMenu(dataEntryList, dataEntryActions);
				menu.show(dt.button, 0, 0);
			}

		});
		dp = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "DownloadProject.png", "T/Pro\\jects", "Choose from a List of Tutorial Projects provided by Acme Software", 74, buttonDeselectedColour, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				String projectName = ChooseDownloadTutorialProject();
				if (projectName != null) {
					// A tutorial is not downloaded when a project of that name already exists, so
					// the unzip never restores over an existing project.
					if (ProjectExists(projectName)) {
						LMessage.Inform(dataPanel, "This Tutorial Project Already Exists");
						return;
					}
					DownloadTutorialProject(projectName);
				}
			}
		});

		// Excel reference generation
		TitledButton tb = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "XLS.png", "\\XLS Ref", "Generate and populate a reference column in an existing Excel spreadsheet", 88, buttonDeselectedColour, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				LMessage.Inform(dataPanel, "This option has been temporarily de-activated");
			}
		});
		// The spreadsheet button is created for every user but shown only to those allowed to
		// create or copy projects.
		tb.setVisible(Global.CanCreateCopyProjects());

		// The two test buttons below exist only for one account name, compared in upper case.
		if (Global.accountName.toUpperCase().equals("CCSI")) {

			TitledButton tt = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "BackupPreferences.gif", "Test Inter\\face", "Testing Interface with server", 70, buttonDeselectedColour, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					String query = "";
					// Keeps prompting until an empty query is entered.
					do {
						query = LMessage.Request(dataPanel,"Enter DB Query",query);
					} while (query.length() > 0);
				}
			});

			
			tt = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "BackupPreferences.gif", "Edit Worksheet", "Edit any VJ created worksheet", 0, buttonDeselectedColour, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {

					String wsname = ChooseFile(proj.frame,proj.JOBDR, null);

					if (!wsname.isEmpty()) {
						Estimator.EditWorksheet(proj, wsname);
					}				
				}
			});
		}

		dataPanel.setVisible(true);

	}

	/**
	 * Reports an update when there is no local LastUpdate marker, or when the update folder's
	 * LastUpdate date is later than the local file's modification time; equal times, e.g. both
	 * 1000, give false, and any exception is treated as no update.
	 */
	public boolean AreUpdatesAvailable() {
		try {
			if (!FileExists("LastUpdate")) {
				return true;
			}
			long localModified = new File("LastUpdate").lastModified();
			long updateModified = GetDate(updateFolder + "/LastUpdate");
			if (updateModified <= localModified) {
				return false;
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fetches the template list for the given folder, with spaces encoded as %20, and lets the
	 * user pick one; the chosen template is downloaded here directly through DownloadTemplate.
	 */
	public String ChooseDownloadTemplate(String luName) {
		// use a temp download folder
		CreateFolder("./Updates");

		if (Download(
					"http://www.acme-software.example/EstimatorVJ/Templates/" + luName.replace(" ", "%20") + "/TemplateList",
					"./Updates/TemplateList", null)) {
			Vector data = new Vector();
			Vector heading = new Vector();
			ioFile iof = new ioFile("./Updates/TemplateList");
			iof.OpenReadOnly();
			// Each record of the list file holds two fields, a name and a description, read in
			// pairs until end of file.
			while (!iof.eof()) {
				Vector line = new Vector();
				line.add(iof.get_field());
				line.add(iof.get_field());
				data.add(line);
			}
			iof.close();

			heading.add("Template Name");
			heading.add("Description of Template");
			SelectionTable st = new SelectionTable(data, heading, true, true, null);

			st.SetColumnWidths(Utilities.VectorList("150,650"));
			st.dlg.setLocationRelativeTo(dataPanel);
			st.Show();
			if (st.result == true) {
				// The selected row's first column is the template name passed to the download.
				DownloadTemplate(luName, (String) ((Vector) data.get(st.selectedRow)).get(0));
			}
		}
		else {
			LMessage.Inform(dataPanel, "Appears no Templates Exist");
		}
		return null;
	}

	/**
	 * Downloads the named template archive into ./Updates and unzips it into the projects folder's
	 * Templates subfolder, showing progress on the shared status display.
	 */
	public void DownloadTemplate(String luName, String templateName) {
		boolean result;
		String fname = templateName + ".estzip";

		status.Reset();
		status.Show("Downloading Template");
		result = Download("http://www.acme-software.example/EstimatorVJ/Templates/" + luName.replace(" ", "%20") + "/" + fname.replace(" ", "%20"), "./Updates/" + fname, null);
		if (result) {
			status.Show("Restoring Template");
			new UnzipFile("./Updates/" + fname, Global.projectsFolder + "/Templates/", status);
			// fname is reused as the outcome word, so the closing message reads either
			// "Downloading Template Successful" or "Downloading Template FAILED".
			fname = "Successful";
		}
		else {
			fname = "FAILED";
		}
		// The status display is hidden before the modal message so it does not stay on screen
		// behind it.
		status.Hide();
		Inform("Downloading Template " + fname);

	}

	/**
	 * Same list-and-select flow as the template chooser, but for tutorial projects; it returns the
	 * chosen name, or null when the list cannot be fetched or the table is closed without a
	 * choice.
	 */
	public String ChooseDownloadTutorialProject() {

		if (Download(
					"http://www.acme-software.example/EstimatorVJ/Tutorials/Projects/ProjectList",
					"./Updates/ProjectList", null)) {
			Vector data = new Vector();
			Vector heading = new Vector();
			ioFile iof = new ioFile("./Updates/ProjectList");
			iof.OpenReadOnly();
			while (!iof.eof()) {
				Vector line = new Vector();
				line.add(iof.get_field());
				line.add(iof.get_field());
				data.add(line);
			}
			iof.close();

			heading.add("Project Name");
			heading.add("Description of Project");
			SelectionTable st = new SelectionTable(data, heading, true, true, null);

			st.SetColumnWidths(Utilities.VectorList("300,650"));
			st.dlg.setLocationRelativeTo(dataPanel);
			st.Show();
			if (st.result == true) {
				return (String) ((Vector) data.get(st.selectedRow)).get(0);
			}
		}
		else {
			LMessage.Inform(dataPanel, "Cannot Access Projects List");
		}
		return null;
	}

	/**
	 * Unzips the downloaded project straight into the projects folder root; unlike the template
	 * download, no outcome message is shown.
	 */
	public void DownloadTutorialProject(String projectName) {
		boolean result;
		String fname = projectName + ".estzip";

		status.Reset();
		status.Show("Downloading Project");
		result = Download(
				"http://www.acme-software.example/EstimatorVJ/Tutorials/Projects/" + fname.replace(" ", "%20"), "./Updates/" + fname, null);
		if (result) {
			status.Show("Restoring Project");
			new UnzipFile("./Updates/" + fname, Global.projectsFolder + "/", status);
		}
		status.Hide();
	}

	public void Reset() {
		// The login button needs a non-quota contract, a connectable database and permission to
		// work offline; the update button needs only the connectable database.
		li.setVisible((Global.contractType != 'q' && Global.contractType != 'Q') && Global.db.connectable && Global.CanWorkOffline());
		ub.setVisible(Global.db.connectable);
	}

	/**
	 * Process.exitValue throws while the process has not yet terminated, so an exception here
	 * means the process is still running.
	 */
	public boolean StillRunning(Process p) {
		try {
			p.exitValue();
			return false;
		}
		catch (Exception e) {
		}
		return true;
	}
}
