/*
 * Builds the project-level toolbar: new, open, duplicate, delete, back up, restore, recalculate,
 * print, custom reports, email, unlock, global variables and Excel import. The panel can be built
 * with or without an open project. When proj is null, only the project-independent buttons are
 * added, and the backup, restore and unlock handlers fall back to working on a project chosen by
 * the user. Other buttons depend on Global.CanCreateCopyProjects() and on the user not being a
 * vetting user. dispose() drops the panel and its references so the instance can be released, and
 * DoPrinting is a thread form of the print sequence that can stop after recalculation if an abort
 * is raised.
 */
package TabPanels;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import CustomReports.CustomReports_2;

import Dialogs.EmailInterface;

import FileUtilities.CreateZipFile;

import GUI.GUI_2;
import GUI.TitledButton;

import General.DBaseAccess;
import General.Estimator;
import General.Global;
import General.VJClient;

import Project.Project_2;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import lwst.LWindow;

public class ProjectTabPanel {
	public MenuPanel dataPanel;
	public TitledButton tb;
	public TitledButton newProject;
	public Project_2 proj;

	/**
	 * Only prints a trace when debug mode is on, and always chains to the superclass finalizer.
	 */
	protected void finalize() throws Throwable {
		try {

			if (Constants.debugMode)
				System.out.println("Finalizing ProjectTabPanel");
		}
		catch (Exception e) {
		}
		finally {
			super.finalize();
		}
	}

	/**
	 * References are cleared and the panel disposed so that nothing here keeps the project or its
	 * Swing components reachable. Exceptions are reported, not thrown.
	 */
	public void dispose() {
		try {
			proj = null;
			newProject = null;
			tb = null;

			if (dataPanel != null)
				dataPanel.dispose();
			dataPanel = null;

			Utilities.DisposeClass(getClass());
		}
		catch (Exception e) {
			VJClient.ExceptionError("dispose()", e);
		}
	}

	public ProjectTabPanel(final Project_2 proj) {
		JButton b;

		this.proj = proj;

		dataPanel = new MenuPanel();
		dataPanel.setLayout(new FlowLayout());
		dataPanel.setPreferredSize(new Dimension(660, 55));
		dataPanel.setBackground(Global.buttonDeselectedColour);

		if (Global.CanCreateCopyProjects()) {
			b = GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "newproject.gif", "\\New", "New Project", 'N',
					Global.buttonDeselectedColour, new ActionListener() {

						public void actionPerformed(ActionEvent ae) {
							// A true result from CreateProject returns at once, so focus is moved
							// back to the section table only when no new project was created and
							// the current project still has a table.
							if (Estimator.CreateProject(Global.mainWindow))
								return;

							if (proj != null && proj.editSectionList != null && proj.editSectionList.table != null)
								proj.editSectionList.table.requestFocusInWindow();
						}
					});

			// The New button's parent container is kept so that the button can be reached later
			// through this field.
			newProject = (TitledButton) b.getParent();
		}

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "openproject.gif", "\\Open", "Open Project", 'O',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						LWindow lw = (LWindow) Utilities.GetParentLWindow(dataPanel);
						String selectedProject = Estimator.SelectProject(lw, Global.projectsFolder);
						Estimator.OpenProject(selectedProject);
					}
				});

		// Duplicate and Delete need an open project, permission to create or copy, and a user who
		// is not a vetting user.
		if (proj != null && Global.CanCreateCopyProjects() && !DBaseAccess.IsVettingUser()) {
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "duplicateproject.gif", "\\Copy", "Duplicate Project", 'C',
					Global.buttonDeselectedColour, new ActionListener() {

						public void actionPerformed(ActionEvent ae) {
							proj.Duplicate();
							proj.editSectionList.table.requestFocusInWindow();
						}
					});

			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "DeleteProject.gif", "\\Delete", "Delete Project", 'D',
					Global.buttonDeselectedColour, new ActionListener() {

						public void actionPerformed(ActionEvent ae) {
							proj.Delete();
							// The status banner is ended after Delete.
							Constants.status.EndNotify();
						}
					});
		}

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "BackupProject.gif", "\\Back Up", "Backup Project", 'B',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						if (proj != null) {
							// Open worksheets are closed first so their saved state is included,
							// then the backup runs on its own thread so the interface stays
							// responsive.
							proj.CloseAllWSTables();
							proj.editSectionList.table.requestFocusInWindow();
							Thread backupThread = new Thread(new Runnable() {
								public void run() {
									// The compression preference is passed as an int, with true
									// becoming the value BooleanToInt returns for true.
									proj.BackUp(true, true, Convert.BooleanToInt(Global.preferences.compressProjectBackup));
								}
							});
							backupThread.start();
						}
						else {
							String jobcode = Estimator.SelectProject(Global.mainWindow);

							// An empty job code means no project was chosen.
							if (jobcode.length() > 0) {
								Constants.status.Show(Global.mainWindow, "Backing Up Project");

								// The archive is named from the job code. For example, job code
								// ABC is written to backupFolder/ABC.estzip, zipped from the
								// projects folder's ABC.Dir.
								String destfile = Global.preferences.backupFolder + "/" + jobcode + ".estzip";

								// No project is open in this branch, so there are no project status panels
								// and the banner shown above is ended.
								CreateZipFile zipFile = new CreateZipFile(Global.projectsFolder + "/" + jobcode + ".Dir", destfile,
										Global.projectsFolder + System.getProperty("file.separator"), null, null);

								Constants.status.EndNotify();

								if (zipFile.result)
									LMessage.Inform(Global.mainWindow, "Backup Successful<br>The backup can be found at<br>'" + destfile + "'");

								else
									LMessage.Inform(Global.mainWindow, "Backup NOT Successful");
							}
						}
					}
				});

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "RestoreProject.gif", "\\Restore", "Restore a Project", 'R',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						if (proj != null) {
							proj.editSectionList.table.requestFocusInWindow();
							Estimator.RestoreProject(proj.frame);
						}
						else
							Estimator.RestoreProject(null);
					}
				});

		if (proj != null && !DBaseAccess.IsVettingUser()) {
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "Recalculate.gif", "Rec\\alculate", "Recalculate ALL Worksheets", 'A',
					Global.buttonDeselectedColour, new ActionListener() {

						public void actionPerformed(ActionEvent ae) {
							try {
								if (proj.isLocked) {
									LMessage.Inform("Unlock the Project First");
								}
								else {
									// Any running recalculation is stopped and the shared abort
									// flag cleared before a new one starts, so a stale abort does
									// not cancel it at once.
									proj.recalcMonitor.AbortRecalc();
									Constants.status.abortFlag = false;

									if (proj.ConfirmRecalculate()) {
										proj.Recalculate(false);
									}

									// Errors are shown even when the user declined the
									// recalculation.
									proj.ShowErrorWarning(proj.frame);
									Global.checkForNewResources = false;
								}
							}
							catch (Exception e) {
								VJClient.ExceptionError("Recaculate Failed<br>Refer to 'errorLogFile' for details", e);
							}
							finally {
								// The finally block clears the banner and both status panels
								// whether the recalculation finished, was declined or threw.
								Constants.status.EndNotify();
								GUI_2.SetText(proj.statusPanel, "");
								GUI_2.SetText(proj.status1Panel, "");
								proj.editSectionList.table.requestFocusInWindow();
							}
						}
					});

			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "printer.gif", "\\Print", "Print Project", 'P',
					Global.buttonDeselectedColour, new ActionListener() {

						public void actionPerformed(ActionEvent ae) {
							// abort if any fatal errors
							if (proj.fatalErrorNumber > 0) {
								LMessage.ImageInform(proj.frame, Constants.errorFlagFileName,
										"No printing can be done until ALL fatal errors have been fixed" +
										"<br>These are represented by an '*' in the error report");
								return;
							}

							// Printing waits for any background recalculation so it does not print
							// half-updated figures.
							proj.WaitForRecalcCompletion();

							if (!Global.preferences.ignoreRerateBeforePrinting)
								proj.Recalculate(true);

							// abort if the recalculation produced fatal errors
							if (proj.fatalErrorNumber > 0) {
								LMessage.ImageInform(proj.frame, Constants.errorFlagFileName,
										"No printing can be done until ALL fatal errors have been fixed" +
										"<br>These are represented by an '*' in the error report");
								return;
							}

							proj.Print();
							Constants.status.Reset();
							proj.editSectionList.table.requestFocusInWindow();

						}
					});

			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "CustomReports.png", "Cus\\tom Rpts", "Create/Print a Custom Report", 'T',
					Global.buttonDeselectedColour, new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							new CustomReports_2(proj);
						}
					});

			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "Mail.gif", "E\\mail", "EMail Project to Another User", 'M',
					Global.buttonDeselectedColour, new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							new EmailInterface(proj, null);
							proj.editSectionList.table.requestFocusInWindow();
						}
					});
		}

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "UnLock.gif", "\\Unlock", "Unlock Project", 'U',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						LWindow lw = null;

						// With no project open, choosing and unlocking a project is left to the
						// estimator.
						if (proj == null) {
							Estimator.UnlockProject(null);
							return;
						}

						String projectName = proj.jobCode;
						String lockFolder = proj.JOBDR;
						lw = proj.frame;

						if (!"".equals(projectName)) {
							// Locks are kept in a folder named after the project folder with
							// "_access" appended.
							lockFolder += "_access";

							if (LMessage.Confirm(dataPanel,
									"If you UNLOCK this Project, any worksheets you" +
									"<br>are currently working on will be saved and closed." +
									"<br><br>Unlock this Project ?")) {
								// Worksheets are saved and closed before the locks are removed, as
								// the confirmation text tells the user.
								proj.CloseAllWSTables();
								proj.accessControl.RemoveLocks(lockFolder);
								LMessage.Inform(proj.frame, "Project UNLOCKED");
							}
						}
					}
				});

		if (proj != null && !DBaseAccess.IsVettingUser()) {
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "EditVariables.gif", "Var\\iables", "Edit Global Variables", 'I',
					Global.buttonDeselectedColour, new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							if (proj.isLocked) {
								LMessage.Inform("Unlock the Project First");
							}
							else {
								proj.variables.Edit(proj.frame);
							}
						}
					});

			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "ImportXLS.png", "Import \\XLS", "Import Bill from Excel Workbook", 'X',
					Global.buttonDeselectedColour, new ActionListener() {

						public void actionPerformed(ActionEvent ae) {
							proj.ImportXLSWorkbook();
						}
					});

		}

		// For a locked project, the icons matched by the characters 'D' and 'E' are disabled
		// before the panel is shown.
		if (proj != null)
			if (proj.isLocked) {
				GUI_2.DisableTitledIcon(dataPanel, 'D');
				GUI_2.DisableTitledIcon(dataPanel, 'E');

			}

		dataPanel.setVisible(true);
	}

	/**
	 * Runs the same fatal-error check, wait and optional re-rate as the Print button off the event
	 * thread. Unlike the button, it skips printing when the shared abort flag is set after the
	 * recalculation.
	 */
	public class DoPrinting extends Thread {

		Project_2 thisProject;
		Project_2.StartStopButton abort;

		public DoPrinting(Project_2 proj, Project_2.StartStopButton flag) {
			thisProject = proj;
			abort = flag;
		}

		public void run() {

			// abort if any fatal errors
			if (thisProject.fatalErrorNumber > 0) {
				LMessage.ImageInform(Constants.errorFlagFileName,
						"No printing can be done until ALL fatal errors have been fixed" +
						"<br>These are represented by an '*' in the error report");
				return;
			}

			thisProject.WaitForRecalcCompletion();

			if (!Global.preferences.ignoreRerateBeforePrinting)
				thisProject.Recalculate(true);

			// The abort flag is read after the recalculation, so an abort raised during the
			// re-rate stops the print.
			if (!Constants.status.abortFlag)
				thisProject.Print();

			// The status is reset whether or not printing happened.
			Constants.status.Reset();
			thisProject.editSectionList.table.requestFocusInWindow();
		}
	}
}
