/*
 * Builds the edit toolbar panel for a worksheet or resource-library table, adding one titled icon
 * button per editing action to dataPanel through GUI_2.AddTitledIcon. The module type of the given
 * LTable decides which buttons appear: the sub-library, line-numbering and unused-resource buttons
 * are added for one module type, and the resource-library, autonumber and measure buttons for the
 * others. Each button's listener captures the project and table passed to the constructor and acts
 * on the table's current selection, saving an undo snapshot before most changes. Several actions
 * refuse to run while the project is locked.
 */
package TabPanels;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.TextAttributes;
import Common.Utilities;

import Dialogs.LinkToExistingSchedule;
import Dialogs.NewSchedule;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Estimator;
import General.Global;
import General.VJClient;

import Menus.PopupMenu;

import Project.Project_2;

import Tables.AutoNumber;
import Tables.EWSTable;
import Tables.EditRCL;
import Tables.WSSchedule;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

import lwst.LTable;
import lwst.Undo;

public class WSEditTabPanel {

	/**
	 * Loop counter for building the sub-library popup listeners; each listener copies its value
	 * into its own final field when created, because this field keeps changing afterwards.
	 */
	int promptIndex;
	public MenuPanel dataPanel = new MenuPanel();
	/**
	 * Assigned from the AddTitledIcon return value so that the button's own listeners can read its
	 * position and size later.
	 */
	JButton resourceLibraryButton;

	@Override
	protected void finalize() throws Throwable {
		try {
			if (Constants.debugMode) {
				System.out.println("Finalizing " + "WSEditTabPanel ");
			}
		} catch (Exception e) {
			return;
		} finally {
			super.finalize();
		}
	}//finalize

	public void dispose() {
		// Disposes the panel and then drops the reference, so a second call skips the panel and
		// only repeats DisposeClass.
		try {
			if (dataPanel != null) {
				dataPanel.dispose();
			}
			dataPanel = null;
			Utilities.DisposeClass(getClass());
		} catch (Exception e) {
			VJClient.ExceptionError("dispose()", e);
		}
	}//dispose

	public WSEditTabPanel(final Project_2 project,final LTable ltable) {
		dataPanel.setBackground(Global.buttonDeselectedColour);
		// Starts the panel disabled when the project is locked; several listeners below also check
		// the lock again when they fire.
		dataPanel.setEnabled(!project.isLocked);
		dataPanel.setBounds(5,40,Global.screenWidth - 10, 100);
		dataPanel.setAlignmentY(JComponent.CENTER_ALIGNMENT);
		dataPanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		if (ltable.td.btd.moduleType == Constants.rcf_fl) {
			GUI_2.AddTitledIcon(dataPanel, 0, 0, //
					40, //
					Global.images + "EditRCL.gif", //
					"Su\\b_Library", "Edit Sub Library", //
					KeyEvent.VK_B, Global.buttonDeselectedColour, //
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							// The sub-library list arrives as one comma-separated string; its
							// first entry acts as the create-new choice and every later entry
							// names an existing sub-library.
							String prompts[] = Estimator.GetSubLibList(project.jobCode).split(",");
							ActionListener A[] = new ActionListener[prompts.length];
							A[0] = new ActionListener() {
								public void actionPerformed(ActionEvent ae) {
									// Keeps prompting until a valid new name is confirmed or the
									// user declines a retry; declining the final create
									// confirmation loops back to the name prompt rather than
									// leaving.
									for (;;) {
										String newSubLib = LMessage.Request(dataPanel, //
												"Enter name of SubLibrary (3 to 5 chars)", //
												"");
										// Only names of 3 to 5 characters are accepted, so "AB" or
										// "ABCDEF" leads to the retry question.
										if (newSubLib.length() < 3 || newSubLib.length() > 5) {
											if (LMessage.Confirm(dataPanel, "Name MUST BE 3 to 5 chars - Retry?"))
												continue;
											else
												return;
										}
										// The duplicate check upper-cases both the new name and
										// the list, so "abc" clashes with an existing "ABC".
										if (Utilities.FindInList(newSubLib.toUpperCase(), Estimator.GetSubLibList(project.jobCode).toUpperCase()) > 0) {
											LMessage.Inform(dataPanel, "This SubLibrary already exists");
											continue;
										}
										if (LMessage.Confirm(dataPanel, "Create NEW Sublibrary '" + newSubLib + "'")) {
											new EditRCL(project, ltable, newSubLib);
											return;
										}
									}//for
								}//actionPerformed
							};
							for (promptIndex = 1; promptIndex < prompts.length; promptIndex++) {
								A[promptIndex] = new ActionListener() {
									// Captures the current promptIndex so each menu entry opens
									// the sub-library at its own position in prompts.
									final int an = promptIndex;

									public void actionPerformed(ActionEvent ae) {
										new EditRCL(project, ltable, prompts[an]);
									}//actionPerformed
								};
							}//for
							PopupMenu pum = new PopupMenu(prompts, A);
							// Shows the popup at the centre of the button that was clicked.
							pum.show(((JButton) ae.getSource()), //
									((JButton) ae.getSource()).getWidth() / 2, //
									((JButton) ae.getSource()).getHeight() / 2);
						}//actionPerformed
					});
		}
		//Edit Section List
		GUI_2.AddTitledIcon(dataPanel, 0, 0, //
				40, //
				Global.images + "EditSectionList.gif", //
				"\\Names", "Edit Section List", //
				KeyEvent.VK_N, Global.buttonDeselectedColour, //
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						if (project.isLocked) {
							LMessage.Inform("Unlock the Project First");
							return;
						}
						project.EditSectionList();
					}//actionPerformed
				});
		//Edit Library
		if (ltable.td.btd.moduleType != Global.rcf_fl) {
			resourceLibraryButton = //
					GUI_2.AddTitledIcon(dataPanel, 0, 0, //
							40, //
							Global.images + "EditRCL.gif", //
							"\\Library", "Edit Resource Library", //
							KeyEvent.VK_L, Global.buttonDeselectedColour, //
							new ActionListener() {
								public void actionPerformed(ActionEvent ae) {
									// Wraps the keyboard or button action in a synthetic
									// single-click MouseEvent placed at the button's bottom-right
									// corner, so EditResourceLibrary always receives a mouse
									// event, whichever way the button was used.
									project.EditResourceLibrary(new MouseEvent(resourceLibraryButton, //
											MouseEvent.MOUSE_CLICKED, //
											ae.getWhen(), //
											ae.getModifiers(), //
											(resourceLibraryButton.getX() + resourceLibraryButton.getWidth()), //
											(resourceLibraryButton.getY() + resourceLibraryButton.getHeight()), //
											1, //number of clicks
											false)); //popup menu trigger
								}//actionPerformed
							});
			resourceLibraryButton.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					// Ctrl-click first offers to restore the local resource library from a file
					// chosen under the project's Backup folder; the library editor is still opened
					// afterwards, whether or not a restore was attempted.
					if (me.isControlDown()) {
						String fname = FileUtilities_2.ChooseFile(Utilities.GetParentLWindow(dataPanel), //
								project.JOBDR + "/Backup", //
								(FileFilter) null);
						// An empty file name means no file was chosen, so no restore is tried.
						if (fname.length() > 0) {
							project.editSectionList.WaitCursor();
							if (project.localResources.td.LoadFromBackup(fname))
								LMessage.Inform(dataPanel, "Restore was Successful");
							else
								LMessage.Inform(dataPanel, "Unable to Restore the Backup<br>Try again");
							project.editSectionList.DefaultCursor();
						}
					}//if
					project.EditResourceLibrary(me);
				}//mouseClicked
			});
		}
		GUI_2.AddTitledIcon(dataPanel, 0, 0, //
				40, //
				Global.images + "Schedule.gif", //
				"\\Schedule", "Edit Schedule", //
				KeyEvent.VK_S, Global.buttonDeselectedColour, //
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						String mList[] = { "New", "Link to Existing" };
						// The button's screen location is used as the popup offset for the New /
						// Link to Existing menu.
						final Point pt = ((JComponent) evt.getSource()).getLocationOnScreen();
						final ActionListener aList[] = { new ActionListener() {
									public void actionPerformed(ActionEvent ae) {
										Global.SendHit("New Schedule");
										NewSchedule ns = new NewSchedule(project, //
												ltable.lwindow);
										ns.setVisible(true);
										// A newly created schedule is stored in the selected cell,
										// with the view column mapped to the worksheet column by
										// WSColumn.
										if (ns.create) {
											WSSchedule schedule = new WSSchedule(project, ns.scheduleName);
											ltable.SetCell(schedule, ltable.table.getSelectedRow(), ltable.tableModel.WSColumn(ltable.table.getSelectedColumn()));
										}
										if (ns.duplicate) {
											// Duplicating copies the source schedule file into the
											// project's Schedules folder under the new name; if
											// the copy fails, no schedule is placed in the cell.
											if (!FileUtilities_2.CopyFile(ns.sourceSchedule, //
													project.JOBDR + "Schedules/" + ns.scheduleName)) {
												LMessage.Inform(ltable, "Unable to Duplicate Schedule");
												return;
											}
											WSSchedule schedule = new WSSchedule(project, ns.scheduleName);
											ltable.SetCell(schedule, ltable.table.getSelectedRow(), ltable.tableModel.WSColumn(ltable.table.getSelectedColumn()));
										}
									}//actionPerformed
								},
								new ActionListener() {
									public void actionPerformed(ActionEvent ae) {
										Global.SendHit("Link Schedule");
										AddScheduleLink(ltable, null);
									}//actionPerformed
								} };
						PopupMenu pum = new PopupMenu(mList, aList);
						pum.show((Component) evt.getSource(), pt.x, pt.y);
					}//actionPerformed
				});
		//concatenate
		GUI_2.AddTitledIcon(dataPanel, 0, 0, //
				40, //
				Global.images + "Concatenate.gif", //
				"\\Concat.", "Concatenate Lines", //
				KeyEvent.VK_C, Global.buttonDeselectedColour, //
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						if (project.isLocked) {
							LMessage.Inform("Unlock the Project First");
							return;
						}
						ltable.SaveForUndo(Undo.WORKSHEET);
						// With a ranged selection only the selected rows are joined, passing the
						// first row and the row just past the last; otherwise the table data
						// method runs with no row bounds.
						if (ltable.Ranged())
							ltable.td.ConcatenateDescriptions( //
									ltable.table.getSelectedRow(), //
									ltable.table.getSelectedRow() + ltable.table.getSelectedRowCount());
						else
							ltable.td.ConcatenateDescriptions();
						ltable.table.repaint();
						ltable.table.requestFocusInWindow();
					}//actionPerformed
				});
		//separate
		GUI_2.AddTitledIcon(dataPanel, 0, 0, //
				40, //
				Global.images + "InsertLine.gif", //
				"Se\\parate", "Separate Items", //
				KeyEvent.VK_P, Global.buttonDeselectedColour, //
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						if (project.isLocked) {
							LMessage.Inform("Unlock the Project First");
							return;
						}
						EWSTable ews = (EWSTable) ltable;
						// Starts one row above the selection so lastRow ends up as the last
						// selected row; for example, selecting rows 10 to 12 gives row 9 and
						// lastRow 12.
						int row = ews.table.getSelectedRow() - 1;
						int lastRow = row + ews.table.getSelectedRowCount();
						ews.WaitCursor();
						ews.SaveForUndo(Undo.WORKSHEET);
						if (ews.Ranged()) {
							ews.item.FindNextItem(ews.table.getSelectedRow());
							// For each item in the range whose unit row is not row 0 and does not
							// already follow a blank line, inserts a blank line above it. Each
							// insert pushes later rows down, so lastRow grows by one to keep
							// covering the original last row.
							do {
								if (ews.item.unitRow > 0)
									if (!ews.IsBlankLine(ews.item.unitRow - 1)) {
										ews.InsertLine(ews.item.unitRow);
										lastRow++;
									}
							} while (ews.item.FindNextItem() && ews.item.unitRow <= lastRow);
						} else {
							LMessage.Inform("Range the lines first");
						}
						ews.DefaultCursor();
						ltable.table.requestFocusInWindow();
					}//actionPerformed
				});
		//autonumber
		if (ltable.td.btd.moduleType != Global.rcf_fl) {
			GUI_2.AddTitledIcon(dataPanel, 0, 0, //
					40, //
					Global.images + "AutoNumber.gif", //
					"\\AutoNumber", "Autonumber items", //
					KeyEvent.VK_A, Global.buttonDeselectedColour, //
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							if (project.isLocked) {
								LMessage.Inform("Unlock the Project First");
								return;
							}
							// Numbering only runs on a ranged selection, writing into the selected
							// column converted to its model index.
							if (ltable.Ranged()) {
								int wsCol = ltable.table.convertColumnIndexToModel(ltable.table.getSelectedColumn());
								int itemNumber = 1;
								int firstRow = ltable.table.getSelectedRow();
								TextAttributes ta = new TextAttributes();
								AutoNumber an = new AutoNumber(project, //
										ltable.ElementNumber(), //
										ltable.lwindow);
								if (an.cDlg.result) {
									ltable.SaveForUndo(Undo.CHANGE);
									String prefix = "";
									if (an.includeSectionNumber.isSelected()) {
										if (an.useSectionCode.isSelected()) {
											// The optional prefix is either the section code or
											// the section number, followed by the separator typed
											// in the dialog; for section 3 and separator "." the
											// items become "3.1", "3.2" and so on.
											prefix = project.ElementCode(ltable.ElementNumber()) + an.sectionSeparator.getText();
										} else {
											prefix = Integer.toString(ltable.ElementNumber()) + an.sectionSeparator.getText();
										}
									}//sectionPrompt
									for (int ct = 0; ct < ltable.table.getSelectedRowCount(); ct++) {
										// Each row in the range is cleared first, so rows that are
										// skipped are left blank instead of keeping an old number.
										ltable.SetCell("", ct + firstRow, wsCol);
										String unit = ta.GetText(ltable.td.GetString(ct + firstRow, ltable.td.cp.UnitColumn));
										// Rows whose unit text starts with '*', '#', '%' or '!',
										// or is empty, are skipped only in the ews_fl module type;
										// for other module types these cases fall through to
										// default and are numbered as well. Only numbered rows
										// advance itemNumber.
										switch (Convert.GetChar(unit, 0)) {
										case '*':
										case '#':
										case '%':
										case '!':
										case 0:
											if (ltable.td.btd.moduleType == Global.ews_fl)
												break;
										default:
											ltable.SetCell(prefix + Integer.toString(itemNumber), ct + firstRow, wsCol);
											itemNumber++;
										}//switch
									}//for
								}//if
								ltable.table.requestFocusInWindow();
							} else {
								LMessage.Inform("You must RANGE the rows to autonumber first");
							}//if
						}//actionPerformed
					});
		}
		//Number Lines
		if (ltable.td.btd.moduleType == Global.rcf_fl)
			GUI_2.AddTitledIcon(dataPanel, 0, 0, //
					40, //
					Global.images + "NumberLines.png", //
					"#L\\ines", "Insert Line Numbers", //
					KeyEvent.VK_I, Global.buttonDeselectedColour, //
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							int wsCol = ltable.tableModel.WSColumn(ltable.table.getSelectedColumn());
							if (!ltable.IsRanged()) {
								LMessage.Inform("Must Range cells first");
								return;
							}
							// Columns whose definition holds a formula are refused, since the
							// written numbers would compete with computed values.
							if (ltable.td.cp.lcolumn[wsCol].forms.length() > 0) {
								LMessage.Inform("Cannot number columns which have a formula");
								return;
							}
							for (int row = ltable.table.getSelectedRow(); //
									row < ltable.table.getSelectedRow() + ltable.table.getSelectedRowCount(); row++) {
								// Writes the 1-based row number, so selected rows with indices 3
								// to 5 receive "4", "5" and "6".
								ltable.Set(row, wsCol, "" + (row + 1));
							}//for
							ltable.table.requestFocusInWindow();
						}//actionPerformed
					});
		//Unused Resources
		if (ltable.td.btd.moduleType == Global.rcf_fl)
			GUI_2.AddTitledIcon(dataPanel, 0, 0, //
					40, //
					Global.images + "UnusedResources.gif", //
					"\\Unused", "Move Unused Resources to the Bottom", //
					KeyEvent.VK_U, Global.buttonDeselectedColour, //
					new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							int rowNumber = ltable.td.tableData.size();
							int messageRow = rowNumber;
							messageRow--;
							ltable.WaitCursor();
							ltable.SaveForUndo(Undo.WORKSHEET);
							int pos;
							// Starts from the project's full unused-resource list, then removes
							// every resource used in the local library and in each element that
							// has a worksheet, leaving only resources used nowhere.
							Vector<String> list = project.CreateUnusedResourceList();
							project.localResources.td.RemoveUsedResourcesFromList(list, true);
							for (int element = 1; element <= project.fmt.tableData.size(); element++) {
								if (project.EWSExists(element)) {
									// Each element's worksheet is opened only long enough to
									// remove its used resources from the list, then closed.
									EWSTable ews = new EWSTable(project, element, "EWS" + element);
									ews.td.RemoveUsedResourcesFromList(list, false);
									ews.Close();
								}
							}//for - elements
							if (list.size() > 0) {
								//put up a page of unused resources
								Vector thisLine = ltable.td.NewLine();
								Utilities.SetCell(thisLine, //
										ltable.td.cp.DescriptionColumn, //
										"<b><c>***************************");
								// thisLine is reused for all three banner lines, so each one is
								// added as a clone to keep their cells separate.
								ltable.td.tableData.add((Vector<String>) thisLine.clone());
								Utilities.SetCell(thisLine, //
										ltable.td.cp.DescriptionColumn, //
										"<b><c>Unused Resources Follow:");
								ltable.td.tableData.add((Vector<String>) thisLine.clone());
								Utilities.SetCell(thisLine, //
										ltable.td.cp.DescriptionColumn, //
										"<b><c>***************************");
								ltable.td.tableData.add((Vector<String>) thisLine.clone());
								for (int row = 0; row < list.size(); row++) {
									String rc = list.get(row);
									// The row found by localResources.Find is cloned, removed and
									// re-appended at the end of the table model; codes that are
									// not found are left where they are.
									pos = project.localResources.Find(rc, 0);
									if (pos >= 0) {
										Vector<String> toMove = (Vector<String>) //
												   ((Vector) ltable.td.tableData.get(pos)).clone();
										ltable.tableModel.removeRow(pos);
										ltable.tableModel.data.add(toMove);
										messageRow--;
									}
								}//for
								ltable.tableModel.fireTableDataChanged();
								// Selects the banner row so the moved resources are in view;
								// Math.max keeps the row at 0 if the banner text cannot be found.
								int row = Math.max(0, //
										Utilities.Find("Unused Resources Follow:", //
												ltable.td.tableData, //
												0, //
												ltable.td.cp.DescriptionColumn, //
												false));
								ltable.SetSelectedCell(row, ltable.table.convertColumnIndexToView(ltable.td.cp.DescriptionColumn));
							} else
								LMessage.Inform(ltable.lwindow, "NO UNUSED Resources were found");
							ltable.DefaultCursor();
							ltable.table.requestFocusInWindow();
						}//actionPerformed
					});
		else
			GUI_2.AddTitledIcon(dataPanel, 0, 0, //
					40, //
					Global.images + "Measure.png", //
					"\\Measure", "Measure quantities from a drawing On-Screen ", //
					KeyEvent.VK_M, Global.buttonDeselectedColour, //
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							// Passes the user folder name to the table's Ctrl+Enter handler, which
							// performs the on-screen measuring.
							ltable.ControlEnterPressed(Constants.userFolderName);
						}//actionPerformed
					});
		dataPanel.setVisible(true);
	}//Constructor

	public void AddScheduleLink(LTable lt, String sn) {
		lt.tableModel.WSColumn(lt.table.getSelectedColumn());
		// The table must be an EWSTable, because its project is read through a cast; a null
		// schedule name is passed from the Link to Existing menu entry.
		LinkToExistingSchedule lts = new LinkToExistingSchedule( //
				((EWSTable) lt).thisProject, //
				lt, //
				sn, //
				false);
		lts.setVisible(true);
	}//AddScheduleLink

}//WSEditTabPanel
