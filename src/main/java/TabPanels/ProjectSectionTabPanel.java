/*
 * Builds the toolbar of section actions for an open project: copy, paste, delete, restore from
 * backup, export to clip files, autonumber, insert a worksheet template and, where the user has
 * that permission, shuffle. Each button acts on the rows selected in the project's section list.
 * Table row r maps to section number r+1, and its data file is named from the suffix "b"+r. For
 * example, row 2 is section 3 and is stored under "b2". Copy and Paste share state through
 * Constants.sectionCopyFilename: Copy records a section file and Paste later copies that file into
 * the selected section. Most actions refuse to run while the project is locked.
 */
package TabPanels;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.TextAttributes;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Estimator;
import General.Global;
import General.VJClient;

import Project.Project_2;

import Tables.AutoNumber;
import Tables.EWSTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ProjectSectionTabPanel {
	MenuPanel dataPanel;
	String result;

	public ProjectSectionTabPanel(final Project_2 proj) {
		int startPosition = 0;

		dataPanel = new MenuPanel();

		dataPanel.setBackground(Global.buttonDeselectedColour);
		// The panel is placed at a fixed position 5 pixels from each side of the screen width and
		// 100 pixels high, so it relies on Global.screenWidth being set before construction.
		dataPanel.setBounds(5, 40, Global.screenWidth - 10, 100);

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "Copy.gif", "\\Copy", "Copy Selected Section", 'C',
				Global.buttonDeselectedColour, new ActionListener() {

					// Copy copies no data. It only records the full data-file path of the selected
					// section, which Paste needs later; the recorded path stays in place until the
					// next Copy.
					public void actionPerformed(ActionEvent ae) {
						Utilities.WaitCursor();
						Constants.sectionCopyFilename = proj.SetProjectFileName("b" +
								proj.editSectionList.table.getSelectedRow());
						Utilities.DefaultCursor();
					}
				});

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "Paste.gif", "\\Paste", "Paste into Selected Section", 'P',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						if (proj.isLocked) {
							LMessage.Inform("Unlock the Project First");
						}
						else {
							Utilities.WaitCursor();
							try {
								// The destination must be an empty section. Pasting never
								// overwrites existing data, so the user has to delete the section
								// first.
								int dest = proj.editSectionList.table.getSelectedRow();

								if (proj.EWSExists(dest + 1)) {
									LMessage.Inform("Delete this Section First");
								}
								else {
									// An empty path means Copy was never used, so there is nothing
									// to paste.
									if (Constants.sectionCopyFilename.length() > 0) {
										if (!FileUtilities_2.CopyFile(Constants.sectionCopyFilename,
												proj.SetProjectFileName("b" + proj.editSectionList.table.getSelectedRow()))) {
											LMessage.Inform("Copy Unsuccessful");
										}
										else {
											try {
												// The external library is switched to the source
												// section's file name only for the recalculation, so
												// the copied worksheet is recalculated against that
												// name. The project's own setting is saved here and
												// put back after Close.
												String currentExternalLibrary = proj.externalProjectName;
												String sourceSectionName = FileUtilities_2
														.GetFilename(Constants.sectionCopyFilename);
												EWSTable ltable = new EWSTable(proj, proj.editSectionList.table.getSelectedRow() + 1, "EWS");

												proj.SetExternalLibrary(sourceSectionName);
												// The error list is cleared first so the report
												// below counts only errors raised by this
												// recalculation.
												Global.errorList.Clear();
												ltable.tableModel.Recalculate();

												// The table is marked as altered before Close, so
												// the recalculated values are written to the pasted
												// file rather than discarded.
												ltable.td.SetAsAltered();
												ltable.Close();
												proj.SetExternalLibrary(currentExternalLibrary);

												// report on RECALC errors
												if (Global.errorList.ErrorNumber() > 0) {
													Constants.status.Hide();
													Global.errorList.Report(proj.frame, "Error Report",
															"The following errors during the Recalc were found", 350, 250, true);
												}
											}
											catch (Exception e) {
												VJClient.ExceptionError("Recalculating Estimate Section '" +
														proj.ElementName(proj.editSectionList.table.getSelectedRow() + 1) + "' failed", e, true);
											}

											// The cost table and the list are refreshed whether or
											// not the recalculation failed, because the copied
											// file is already in place.
											proj.elementCostTable.Reset();
											proj.editSectionList.table.repaint();
										}
									}
									else {
										LMessage.Inform("Must Copy a Section First");
									}
								}
							}
							finally {
								Utilities.DefaultCursor();
							}
						}
					}
				});

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "DeleteSection.gif", "\\Delete", "Delete Selected Section", 'D',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						if (proj.isLocked) {
							LMessage.Inform("Unlock the Project First");
						}
						else {
							int[] sel = proj.editSectionList.table.getSelectedRows();

							// Each selected section that has data is confirmed separately, so
							// declining one still lets the others be deleted. Sections without
							// data are skipped silently.
							for (int ct = 0; ct < sel.length; ct++) {
								int section = sel[ct];

								if (proj.EWSExists(section + 1)) {
									String message = "Delete DATA for section '" + proj.ElementName(section + 1) + "'";
									if (LMessage.Confirm(proj.frame, message)) {
										FileUtilities_2.DeleteFile(proj.SetProjectFileName("b" + section));

										// The section's cost is set to zero to match its deleted
										// data, without recalculating it.
										proj.elementCostTable.UpdateElementCost(section + 1, 0.0);
									}
								}
							}
							// The list totals are recalculated once after the loop, even when
							// nothing was deleted.
							proj.editSectionList.Recalculate(true);
							proj.editSectionList.table.repaint();
							proj.editSectionList.ShowColumnTotals();
							proj.editSectionList.table.requestFocusInWindow();
						}
					}
				});

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "RestoreBackupWS.gif", "\\Restore", "Restore Section Backup", 'R',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						if (proj.isLocked) {
							LMessage.Inform("Unlock the Project First");
						}
						else {
							int element = proj.editSectionList.table.getSelectedRow();

							proj.ElementFileName(element + 1);
							String message = "Revert DATA to previous Backup for section '" +
								proj.ElementName(element + 1) + "'";

							if (LMessage.Confirm(proj.frame, message)) {
								// The backup path is built from the project folder, the job code
								// and the same "b" suffix. For example, job code J1 and row 0 give
								// JOBDR + "Backup/J1.b0".
								String source = proj.JOBDR + "Backup/" + proj.jobCode + "." + "b" + element;
								String dest = proj.SetProjectFileName("b" + element);

								if (FileUtilities_2.CopyFile(source, dest))
									LMessage.Inform(dataPanel, "Restore successful");
								else {
									LMessage.Inform(dataPanel, "Restore NOT Successful<br>Contact 'Northwind Software' for further assistance");
								}
								// The cost is re-read from the section data whether or not the
								// copy succeeded, so the list reflects whatever file is now
								// present.
								proj.elementCostTable.UpdateElementCost(element + 1, proj.elementCostTable.GetElementCost(element + 1, true));
								proj.editSectionList.table.repaint();
							}
							proj.editSectionList.table.requestFocusInWindow();
						}
					}
				});

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "ExportToClipfile.gif", "E\\xport", "Export Section(s) to Clipfile", 'X',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						String clipFileFolder = "ClipFiles";
						int[] selectedSections;
						String destFolder;

						// The default ClipFiles folder is created first so the folder chooser can
						// start in it.
						FileUtilities_2.CreateFolder(clipFileFolder);

						destFolder = FileUtilities_2.ChooseFolder(dataPanel, "./", clipFileFolder);

						// An empty result from the chooser means the user cancelled.
						if (destFolder.equals(""))
							return;
						else {
							selectedSections = proj.editSectionList.table.getSelectedRows();

							Constants.status.Show(dataPanel, "Exporting Sections to Clipfiles", true);

							for (int ct = 0; ct < selectedSections.length; ct++) {
								proj.Message(1, proj.ElementName(selectedSections[ct] + 1));
								// Holding Alt during the click is passed on to the export as a
								// flag.
								proj.ExportSectionToClipFile(destFolder, selectedSections[ct], GUI_2.IsAltDown(ae));
							}

							Constants.status.Hide();
						}
					}
				});

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "AutoNumber.gif", "\\AutoNumber", "Autonumber Items in Selected Sections", 'A',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						if (proj.isLocked) {
							LMessage.Inform("Unlock the Project First");
						}
						else {
							// The project is locked for the whole run and unlocked in the finally
							// block, so no other edit can touch the sections while they are
							// renumbered.
							if (!proj.LockProject())
								return;

							try {
								if (proj.editSectionList.Ranged()) {
									int itemNumber = 1;
									int row;
									int element;
									int sct;
									TextAttributes ta = new TextAttributes();

									AutoNumber an = new AutoNumber(proj, 1, proj.editSectionList.lwindow);

									// Numbering only happens if the AutoNumber dialog was
									// accepted.
									if (an.cDlg.result) {
										String prefix;

										int src[] = proj.editSectionList.table.getSelectedRows();

										// A backup is taken before any reference is changed, which
										// gives the Restore button something to go back to.
										proj.BackUp(false, false, 1);

										// itemNumber is not reset between sections, so numbering
										// runs on across the selection. For example, if section 1
										// has three numbered rows they get 1 to 3, and section 2
										// with prefix "2" and separator "." starts at "2.4".
										for (sct = 0; sct < src.length; sct++) {
											prefix = "";
											element = src[sct] + 1;

											if (proj.EWSExists(element)) {
												EWSTable ews = new EWSTable(proj, element, "EWS" + element);
												proj.Message("Autonumbering " + proj.ElementName(element));

												int bqRefColumn = ews.td.cp.BQRefColumn;

												// Worksheets with no BQ reference column, where the
												// index is negative, are skipped, and their data is
												// not marked as altered.
												if (bqRefColumn >= 0) {
													if (an.includeSectionNumber.isSelected()) {
														if (an.useSectionCode.isSelected())
															prefix = proj.ElementCode(element) + an.sectionSeparator.getText();
														else
															prefix = Integer.toString(element) + an.sectionSeparator.getText();
													}

													for (row = 0; row < ews.td.tableData.size(); row++) {
														// Every reference is cleared first, so rows that end
														// up unnumbered have an empty reference rather than
														// a stale one.
														ews.SetCell("", row, bqRefColumn);

														String unit = ta.GetText(ews.td.GetString(row, ews.td.cp.UnitColumn));

														switch (Convert.GetChar(unit, 0)) {
														case 0: // in FL worksheets, rows with no unit or a marker unit get no BQ ref
														case 33:
														case 35:
														case 37:
														case 42:

															// The listed unit characters stop numbering only for
															// FL worksheets. For any other module type the case
															// falls through into default, and the row is
															// numbered like any other.
															if (ews.td.btd.moduleType == Global.ews_fl)
																break;

														default:
															ews.SetCell(prefix + Integer.toString(itemNumber), row,
																	bqRefColumn);
															itemNumber++;
															break;
														}
													}
													// Marking the data as altered before Close makes the
													// new references get saved.
													ews.td.SetDataAsAltered();
												}
												ews.Close();
											}
										}
									}
									proj.editSectionList.table.requestFocusInWindow();
								}
								else {
									LMessage.Inform(proj.frame, "Must Range desired Sections First");
								}
							}
							catch (Exception e) {
								VJClient.ExceptionError(e);
							}
							finally {
								proj.UnLockProject();
								proj.Message("Autonumbering Completed");
							}
						}
					}
				});

		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "ImportTemplate.gif", "\\Insert Template", "Insert WS Template", 'I',
				Global.buttonDeselectedColour, new ActionListener() {

					public void actionPerformed(ActionEvent ae) {
						if (proj.isLocked) {
							LMessage.Inform("Unlock the Project First");
						}
						else {
							// The template chooser starts in the WSTemplates folder under the
							// projects folder.
							String initFolder = Global.projectsFolder + "/WSTemplates";
							String filename = FileUtilities_2.ChooseOpenFile(proj.frame, initFolder, Estimator.wsTemplateFilter);
							int row = proj.editSectionList.table.getSelectedRow();

							if (filename != null && filename.length() > 0) {
								try {

									// check if data exists in the destination first
									String dest = proj.SetProjectFileName("b" + row);

									// Existing data is only replaced after confirmation. Declining
									// returns before any file is copied.
									if (FileUtilities_2.FileExists(dest)) {
										String message = "Section '" + proj.ElementName(row + 1) + "' contains DATA<br><br>REPLACE it";

										if (!LMessage.Confirm(proj.frame, message))
											return;
									}

									if (FileUtilities_2.CopyFile(filename, dest)) {
										LMessage.Inform(dataPanel, "Import Successful");
									}
									else {
										LMessage.Inform(dataPanel, "Import UNSuccessful");
									}

									// The cost is refreshed from the section data even when the
									// import fails.
									proj.elementCostTable.UpdateElementCost(row + 1, proj.elementCostTable.GetElementCost(row + 1, true));
									proj.editSectionList.table.repaint();
								}
								catch (Exception e) {
									LMessage.Inform(dataPanel, e.toString());
								}
							}
							proj.editSectionList.table.requestFocusInWindow();
						}
					}
				});

		// Shuffle is offered only to users allowed to create and copy projects.
		if (Global.CanCreateCopyProjects()) {
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "Shuffle.png", "\\Shuffle", "Shuffle all Items", 'S',
					Global.buttonDeselectedColour, new ActionListener() {

						public void actionPerformed(ActionEvent m) {
							if (proj.isLocked) {
								LMessage.Inform("Unlock the Project First");
							}
							else {
								// Ctrl-click registers the "FA" code before shuffling
								if (GUI_2.IsControlDown(m)) {
									// A Ctrl-click registers the code before shuffling, so the
									// shuffle runs with it in the collection register.
									proj.collectionRegister.Add("FA");
								}

								proj.ShuffleSections();
							}
						}
					});
		}

		dataPanel.setVisible(true);
	}
}
