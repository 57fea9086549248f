/*
 * Builds a row of icon buttons for a worksheet table and wires each one to an operation on that
 * table and its project: saving and inserting templates, exporting and importing clipfiles,
 * reverting to a backup, recalculating, sorting, printing, shuffling items, expanding composites,
 * and updating rows from an external data file. Every handler works on the `LTable` and
 * `Project_2` passed to the constructor, which the anonymous listeners capture. Handlers that
 * change data check the table's `editable` flag first, and most record an undo step before acting.
 * The data-file update loads rows with `LoadDataFile`, lets `ImportFileWizard` pick key and import
 * columns, then matches each row with `FindMatch` and logs unmatched keys through `NotFound`.
 */
package TabPanels;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Estimator;
import General.Global;
import General.VJClient;

import Menus.PopupMenu;

import Panels.WSBottomPanel;

import Printing.PrintWorksheet;

import Project.Project_2;

import Tables.EWSTable;
import Tables.SectionListTable;

import ifw.ImportFileWizard;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.JButton;

import lwst.ImportWizard;
import lwst.LTable;
import lwst.TableData;
import lwst.Undo;

/**
 * Holds the panel and the per-button listeners; the casts to `EWSTable` in the handlers assume the
 * table passed in is one.
 */
public class WSWorksheetTabPanel {
    /**
     * Panel that receives every button added in the constructor; `dispose` releases it and sets it
     * to null.
     */
    public MenuPanel dataPanel = new MenuPanel();
    /**
     * `preview` is set by each print option before the print job is built.
     */
    boolean preview, quit;
    /**
     * Kept as fields so their listeners can show popup menus anchored to the same buttons.
     */
    JButton sort, print;

    /**
     * Prints a trace in debug mode; `super.finalize()` sits in `finally` so it runs even when the
     * trace throws and the `catch` returns.
     */
    @Override
    protected void finalize() throws Throwable {
    	try {
		if (Constants.debugMode)
		    System.out.println("Finalizing WSWorksheetTabPanel ");
	}
	catch(Exception ex) {
	    return;
	}
	finally {
	    super.finalize();
        }
    }


    /**
     * Releases the button panel and any class-level resources through `Utilities.DisposeClass`;
     * failures are reported rather than thrown.
     */
    public void dispose() {
	try	{
	    if (dataPanel != null)
	    	dataPanel.dispose();
	    // Nulling the field makes a second `dispose` call skip the panel dispose.
	    dataPanel = null;
	    Utilities.DisposeClass(getClass());
	}
	catch (Exception e) {
	    VJClient.ExceptionError("dispose()", e);
	}
    }

    /**
     * Adds each button in turn; Revert appears only for worksheets without a master or of the
     * schedule module type, and Shuffle only for the `ews_fl` module type.
     */
    public WSWorksheetTabPanel(final Project_2 project, final LTable ltable) {
	dataPanel.setBackground(Global.buttonDeselectedColour);
	// The panel sits 40 pixels down, with 5 pixels of margin on each side of the screen width.
	dataPanel.setBounds(5, 40, Global.screenWidth - 10, 100);
	//Menu Buttons

	GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "SaveAsTemplate.gif", "\\ToTemplate", "Save WS as Template", 84, Global.buttonDeselectedColour, new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			// Templates live in a fixed subfolder of the projects folder, which is created first
			// so the save dialog can open in it.
			String initFolder = Global.projectsFolder + "/WSTemplates";
			FileUtilities_2.CreateFolder(initFolder);
			String filename = FileUtilities_2.ChooseSaveFile(ltable.lwindow, initFolder, "", (String) null);
			if (filename != null && filename.length() > 0) {
			    // The template suffix is appended when the name lacks it, so the file shows up in
			    // the template folder's listing.
			    if (!filename.endsWith(Global.wsTemplatesSuffix))
				filename = filename + Global.wsTemplatesSuffix;
			    // An existing file is overwritten only after the user confirms.
			    if (FileUtilities_2.FileExists(filename) && !LMessage.Confirm(ltable.lwindow, "This Template already Exists<br>Overwrite?"))
				return;
			    // The project's local and external names are stamped into the table data before
			    // saving, so the template carries them.
			    ltable.td.btd.localProjectName = project.jobCode;
			    ltable.td.btd.externalProjectName = project.externalProjectName;
			    String m;
			    if (ltable.td.Save(filename))
				m = "";
			    else
				m = "NOT ";
			    // The message reads "Save as Template Successful" or "Save as Template NOT
			    // Successful", depending on what `Save` returned.
			    LMessage.Inform(ltable.lwindow, "Save as Template " + m + "Successful");
			    ((EWSTable) ltable).templatesPanel.UpdateList(true);
			}
			ltable.table.requestFocusInWindow();
		    }
		});

	GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "ImportTemplate.gif", "\\FromTemplate", "Insert WS Template", 70, Global.buttonDeselectedColour, new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			// Editing actions refuse to run on a locked worksheet and return without changes.
			if (!((EWSTable) ltable).editable) {
	                    LMessage.Inform("Unlock the Worksheet First");
	                    return;
	                }
			String initFolder = Global.projectsFolder + "/WSTemplates";
			String filename = FileUtilities_2.ChooseOpenFile(ltable.lwindow, initFolder, Estimator.wsTemplateFilter);
			((EWSTable)ltable).ImportTemplate(filename, dataPanel);
			ltable.table.requestFocusInWindow();
		    }
		});
	GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "ExportToClipfile.gif", "\\Export", "Export to Clipfile", 69, Global.buttonDeselectedColour, new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			try {
			    // Export uses the span from the first to the last selected row and column, so rows
			    // 3, 4 and 7 export rows 3 through 7.
			    int[] sr = ltable.table.getSelectedRows();
			    int[] sc = ltable.table.getSelectedColumns();
			    if (sr.length==0 || sc.length==0)
				return;
			    // Holding Alt exports to an `.xls` file instead of a clipfile.
			    if (GUI_2.IsAltDown(ae)) {
				String exportFilename = FileUtilities_2.ChooseSaveFile(ltable.lwindow, project.JOBDR+"Documents", "My File", ".xls");
				if (exportFilename != null && exportFilename.length() > 0) {
				    ltable.WaitCursor();
				    project.ExportToXLS(ltable, exportFilename, true);
				}
			    }
			    else {
				String exportFilename = FileUtilities_2.ChooseSaveFile(ltable.lwindow, project.JOBDR+"Documents", "My File", (String) null);
				if (exportFilename != null && exportFilename.length() > 0) {
				    ltable.WaitCursor();
				    ltable.td.ExportClipFile(sc[0], sc[sc.length-1], sr[0], sr[sr.length-1], exportFilename, true);
				}
			    }
			}
			catch(Exception e) {
			}
			ltable.DefaultCursor();
		    }
		});
        GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "ImportFromClipfile.gif", "\\Import", "Import Clipfile", 73, Global.buttonDeselectedColour, new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			if (!((EWSTable) ltable).editable) {
	                    LMessage.Inform("Unlock the Worksheet First");
	                    return;
	                }
			String importFilename = FileUtilities_2.ChooseOpenFile(ltable.lwindow, "", (FilenameFilter)null);
			if (importFilename!=null && importFilename.length() > 0) {
			    try {
				// The value-column total is negated before the import and added after it, leaving
				// the change; a total of 1000 that becomes 1250 passes 250 to the parent row.
				double valueColumnAdjustment = -ltable.td.btd.columnTotals[ltable.td.cp.ValueColumn()];
				int rowStart = ltable.table.getSelectedRow();
				int columnStart = ltable.table.getSelectedColumn();
				ImportWizard iw = new ImportWizard(importFilename, "", ltable.td, true);
				// Result 2 from the wizard ends the import before any undo step or change is made.
				if (iw.result == 2)
				    return;
				ltable.table.requestFocusInWindow();
				ltable.WaitCursor();
				ltable.SaveForUndo(Undo.WORKSHEET);
				// With a selected range, the import is bounded by the selected rows and columns;
				// otherwise it starts at the selected cell, with -1 rows and the table's full
				// column count.
				if (ltable.Ranged()) {
				    ltable.td.ImportClipFile(rowStart, rowStart+ltable.table.getSelectedRowCount(), columnStart, columnStart+ltable.table.getSelectedColumnCount(), iw);
				}
				else {
				    ltable.td.ImportClipFile(rowStart, -1, columnStart, ltable.td.btd.colnum, iw);
				}
				valueColumnAdjustment += ltable.td.btd.columnTotals[ltable.td.cp.ValueColumn()];
				ltable.RecalculateParentRow(valueColumnAdjustment, true);
				ltable.ShowColumnTotals();
				ltable.table.repaint();
				ltable.DefaultCursor();
			    }
			    catch (Exception e) {
				VJClient.ExceptionError("Import Clpfile (1)", e);
			    }
			}
			ltable.table.requestFocusInWindow();
		    }
		});
        // Revert is offered only when the worksheet has no master worksheet or is of the schedule
        // module type.
        if ((ltable.td).masterWS == null || ltable.td.btd.moduleType == Constants.schedule_fl) {
	    GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "RestoreBackupWS.gif", "Re\\vert", "Revert to a Previous Backup", 86, Global.buttonDeselectedColour, new ActionListener() {
			public void actionPerformed(ActionEvent me) {
			    if (!((EWSTable) ltable).editable) {
	                        LMessage.Inform("Unlock the Worksheet First");
	                        return;
	                    }
			    if (!LMessage.Confirm(ltable.lwindow, "Reverting Section DATA<br>Revert Data?"))
				return;
			    try {
				// The default backup path is the file's name inside a `TimedBackup` folder beside
				// the worksheet.
				String fname = FileUtilities_2.GetPathFilename(ltable.fileName);
				String fpath = FileUtilities_2.GetParentPath(ltable.fileName) + "/TimedBackup/" + fname;
				// The backup counter is raised for the whole revert and lowered in `finally`,
				// including on cancel or failure.
				Global.preferences.timedBackUpNumber++;
				if (project.syncProject) { // get options
				    // Synced projects let the user choose between the synced copy's `TimedBackup`
				    // folder and the local one.
				    switch  (LMessage.Option(ltable.lwindow, "Which Backup do you want to Revert from?", new String[] { "Synced Backup", "Timed Backup", "Cancel" })) {
				    case 0 : // sync backup
					fpath = project.syncBackupFolder + "/" + project.jobCode + ".Dir" + "/TimedBackup/" + fname;
					break;
				    case 1 : // timed backup
					// When no local timed backup exists, the dialog opens in the `Backup` folder
					// instead.
					if (!FileUtilities_2.FileExists(fpath)) // look for backup from Menu Options - Backup
					    fpath = FileUtilities_2.GetParentPath(ltable.fileName) + "/Backup";
					break;
				    case 2 : // cancel
					return;
				    }
				}

			    	// Nothing is changed unless the chosen file exists.
			    	final String source = FileUtilities_2.ChooseOpenFile(ltable.lwindow, fpath, "");
				if (FileUtilities_2.FileExists(source)) {
				    switch (ltable.td.btd.moduleType) {
				    	// Module type 5 replaces the file under a closed project: background
				    	// recalculation is switched off, the project frame is disposed, the backup
				    	// is copied in, and the project is reopened by code.
				    	case 5:
		                        boolean doauto = Global.preferences.enableBackgroundRecalculations;
		                        String projectCode = project.jobCode;
					Global.preferences.enableBackgroundRecalculations = false;
			                fname = ltable.fileName;
			        	ltable.td.SetAsAltered();
			        	ltable.EscapeKeyPressed();
					project.frame.dispose();
					FileUtilities_2.CopyFile(source, fname);
			                // The old project object has been closed, so the reopened one is
			                // reached through `Global.currentProject`, and the saved recalculation
			                // setting is restored afterwards.
			                Estimator.OpenProject(projectCode);
					Global.currentProject.EditResourceLibrary(null);
					Global.preferences.enableBackgroundRecalculations = doauto;
				        break;
					case 7:
					LMessage.Inform("Not supported at this Stage");
					break;
				    case 2:
					// Module type 2 reverts one estimate section and carries the change in its
					// value total up to the element cost.
					int element = ltable.ElementNumber();
					double adjustment = -ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
					// Closing the section keeps a timed backup, which moves the chosen one up a number,
					// so the chosen backup is taken aside first.
					FileUtilities_2.CopyFile(source, ltable.fileName + ".revert");
					ltable.EscapeKeyPressed();
					FileUtilities_2.RenameFile(ltable.fileName + ".revert", ltable.fileName);
					EWSTable ews = project.EditEstimateSection(element);
					// Old total negated plus new total gives the change; a section totalling 500
					// that reverts to 420 adjusts its element by -80.
					adjustment += ews.td.btd.columnTotals[ews.td.ValueColumn()];
					project.elementCostTable.AdjustElementCost(element, adjustment);
					project.editSectionList.repaint();
					ews.table.requestFocusInWindow();
					break;
				    }
				}
			    }
			    catch(Exception e) {
				LMessage.Inform("Restore Failed");
			    }
			    finally {
			        // Undoes the increment made at the start of the revert.
			        Global.preferences.timedBackUpNumber--;
			    }
			}
		    });
        }
	GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "Recalculate.gif", "\\Recalculate", "Recalculate Worksheet", 82, Global.buttonDeselectedColour, new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
			if (!((EWSTable) ltable).editable) {
	                    LMessage.Inform("Unlock the Worksheet First");
	                    return;
	                }
			// Clears any earlier abort request and error list, and records an undo step before
			// recalculating.
			Constants.status.abortFlag = false;
			ltable.WaitCursor();
			ltable.SaveForUndo(Undo.WORKSHEET);
			Global.errorList.Clear();
			// The recalculation path depends on the table: a section list recalculates itself, the
			// vet module calls `Recalculate(false)`, the rcf module recalculates the project's
			// local resources, and every other module uses the default calculator.
			if (ltable.getClass() == SectionListTable.class)
			    ltable.Recalculate(true);
			else {
			    long tt = System.currentTimeMillis();
			    if (ltable.td.btd.moduleType == Constants.vet_fl)
				ltable.Recalculate(false);
			    else {
				if (ltable.td.btd.moduleType == Global.rcf_fl) {
				    project.localResources.Recalculate(false, true);
				}
				else { // default calculator
				    // The total is captured before the recalculation so only the difference is
				    // pushed to the parent total.
				    double currentWSTotal = ltable.tableModel.td.ValueColumnTotal();
				    GUI_2.SetText(((WSBottomPanel) ((LTable) ltable).lwindow.bottom).progressMessage, "Recalculating Worksheet");
				    ltable.tableModel.Recalculate();
				    ltable.AdjustParentTotal(ltable.tableModel.td.ValueColumnTotal() - currentWSTotal);
				    GUI_2.SetText(((WSBottomPanel) ((LTable) ltable).lwindow.bottom).progressMessage, "");
				    (project).ShowErrorWarning(((LTable) ltable).lwindow);
				}
			    }
			    // Integer division reports whole seconds, so 2500 ms prints as 2.
			    System.err.println(String.format("Recalculation took %d seconds", ((System.currentTimeMillis() - tt)/1000)));
			}
			if (Global.errorList.ErrorNumber() > 0)
			    Global.errorList.Report("Error Report", "The following errors were found");
			Utilities.CollectGarbage();
			ltable.DefaultCursor();
			ltable.table.requestFocusInWindow();
		    }
		});

	sort = GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "Sort.gif", "\\Sort", "Sort to Column", 83, Global.buttonDeselectedColour, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    if (!((EWSTable) ltable).editable) {
	                LMessage.Inform("Unlock the Worksheet First");
	                return;
	            }
		    sort.getLocationOnScreen();
		    if (ltable.Ranged()) {
		    	// The selected view column is converted to the model index, so the sort keys on
		    	// the right data after the user has reordered columns.
		    	final int wsCol = ltable.table.convertColumnIndexToModel(ltable.table.getSelectedColumn());
                    	final int firstRow = ltable.table.getSelectedRow();
                    	// Rows sorted run from the first selected row for `selectedCount` rows
                    	// inclusive; first row 4 with 3 selected sorts rows 4 to 6.
                    	final int selectedCount = ltable.table.getSelectedRowCount();
                    	String[] prompt = { "Into Ascending Order", "Into Descending Order", "Cancel"};
                    	ActionListener[] actions = new ActionListener[]{
                    			new ActionListener() {
							    public void actionPerformed(ActionEvent ae) {
								ltable.WaitCursor();
								ltable.SaveForUndo(Undo.CHANGE);
								// The column's format type is passed so values are compared
								// according to how that column is formatted.
								Utilities.SortVectoredArray(ltable.td.tableData, wsCol, true, firstRow, firstRow+selectedCount-1, ltable.td.cp.lcolumn[wsCol].column_format_type);
								ltable.DefaultCursor();
								ltable.table.repaint();
								ltable.DefaultCursor();
								ltable.table.requestFocusInWindow();
							    }
                    	},
					new ActionListener() {
					    public void actionPerformed(ActionEvent ae) {
						ltable.WaitCursor();
						ltable.SaveForUndo(Undo.CHANGE);
						Utilities.SortVectoredArray(ltable.td.tableData, wsCol, false, firstRow, firstRow+selectedCount-1, ltable.td.cp.lcolumn[wsCol].column_format_type);
						ltable.DefaultCursor();
						ltable.table.repaint();
						ltable.DefaultCursor();
						ltable.table.requestFocusInWindow();
					    }
					},
					null
					};
					PopupMenu pum = new PopupMenu(prompt, actions);
					pum.show(sort, 5, 5);
					pum.requestFocusInWindow();
                    }
                    else
                    	LMessage.Inform(dataPanel, "First select which column and rows are to be sorted");
		    }
		});

	print = GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "printer.gif", "\\Print", "Print this Sheet", 80, Global.buttonDeselectedColour, new ActionListener() {
		public void actionPerformed(ActionEvent m) {
		    print.getLocationOnScreen();
		    preview = true;
		    String[] mList = {"Print", "Print Preview", "Preview Worksheet Breakdowns"};
		    // Options map in order to printing directly, previewing, and the worksheet-breakdown
		    // preview, which uses the two-argument `PrintWorksheet` constructor.
		    ActionListener[] aList = new ActionListener[]{new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
				    // print without preview
				    preview = false;
				    new PrintWorksheet(project, ltable.td, preview);
				    ltable.table.requestFocusInWindow();
				}
			    },
					new ActionListener() {
					    public void actionPerformed(ActionEvent ae) {
						preview = true;
						new PrintWorksheet(project, ltable.td, preview);
						ltable.table.requestFocusInWindow();
					    }
					},
					new ActionListener() {
					    public void actionPerformed(ActionEvent ae) {
						preview = true;
						new PrintWorksheet(project, ltable.td);
						ltable.table.requestFocusInWindow();
					    }
					}
				    };
				    PopupMenu pum = new PopupMenu(mList, aList);
				    pum.show(print, 5, 5);
				}
		});
        // Shuffle passes the heading of the selected column to `ShuffleItems`; mode 0 copies items
        // and mode 1 moves them.
        if (ltable.td.btd.moduleType == Global.ews_fl) {
	    GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "Shuffle.png", "Sh\\uffle", "Shuffle Selected Items", 85, Global.buttonDeselectedColour, new ActionListener() {
			public void actionPerformed(ActionEvent m) {
			    if (!((EWSTable) ltable).editable) {
	                	LMessage.Inform("Unlock the Worksheet First");
	                	return;
	            	    }
	            	    JButton button = (JButton) m.getSource();
	            	    Rectangle buttonRect = button.getBounds();
			    Global.errorList.Clear();
			    String[] mList = {"Copy Items", "Move items"};
			    ActionListener[] aList = new ActionListener[]{
				new ActionListener() { // copy
				    public void actionPerformed(ActionEvent ae) {
					// The window is disabled while shuffling and re-enabled after the status
					// display is hidden.
					ltable.lwindow.setEnabled(false);
					Constants.status.Show(ltable.lwindow, "Shuffling Items");
					// After a copy, the result is reported only when `ShuffleItems` returns true.
					if (((EWSTable) ltable).ShuffleItems(0, ltable.td.cp.lcolumn[ltable.table.convertColumnIndexToModel(ltable.table.getSelectedColumn())].heading)) {
					    if (Global.errorList.ErrorNumber() != 0)
						LMessage.Inform(dataPanel, "There were " + Global.errorList.ErrorNumber() + " items incorrectly coded<br>These can be found in Section 'XX'");
					    else
						LMessage.Inform(dataPanel, "Shuffling is Complete with no Errors");
					}
					Constants.status.Hide();
					ltable.lwindow.setEnabled(true);
				    }
				},
				    new ActionListener() { // move
					public void actionPerformed(ActionEvent ae) {
					    ltable.lwindow.setEnabled(false);
					    Constants.status.Show(ltable.lwindow, "Shuffline Items");
					    ((EWSTable) ltable).ShuffleItems(1, ltable.td.cp.lcolumn[ltable.table.convertColumnIndexToModel(ltable.table.getSelectedColumn())].heading);
					    // After a move, the error count is reported whatever `ShuffleItems`
					    // returned.
					    if (Global.errorList.ErrorNumber() != 0)
						LMessage.Inform(dataPanel, "There were " + Global.errorList.ErrorNumber() + " items incorrectly coded<br>These have been left intact");
					    else
						LMessage.Inform(dataPanel, "Shuffling is Complete with no Errors");
					    Constants.status.Hide();
					    ltable.lwindow.setEnabled(true);
					}
				    }
				};
			    PopupMenu pum = new PopupMenu(mList, aList);
			    pum.show( button, buttonRect.x+buttonRect.width, buttonRect.y);
			    ltable.undo.Clear();
			    ltable.table.requestFocusInWindow();
			}
		    });
        }

	GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "ExpandComposites.png", "E\\xpand CC+", "Expand All Composites", 88, Global.buttonDeselectedColour, new ActionListener() {
		public void actionPerformed(ActionEvent m) {
		    if (!((EWSTable) ltable).editable) {
	                LMessage.Inform("Unlock the Worksheet First");
	                return;
	            }
		    // Expansion is recorded for undo, then the table model is recalculated and composites
		    // without a built-up rate are reported.
		    ltable.SaveForUndo(Undo.WORKSHEET);
		    ltable.lwindow.setCursor(Global.waitCursor);

		    Global.errorList.Clear();
		    project.ExpandComposites(ltable, Global.errorList, 1);
		    ltable.tableModel.Recalculate();
		    Constants.status.Hide();
		    Global.errorList.Report("Expanding Composites", "<b>The following is a list of Composites<br>that do not have a BUILT UP RATE</b><br>");
		    ltable.lwindow.setCursor(Global.defaultCursor);
		}
	    });
        GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "WSUpdate.png", "\\WS Update", "Update this worksheet using external data file", 87, Global.buttonDeselectedColour, new ActionListener() {
		public void actionPerformed(ActionEvent m) {
		    if (!((EWSTable) ltable).editable) {
	                LMessage.Inform("Unlock the Worksheet First");
	                return;
	            }
		    try {
			ltable.lwindow.setCursor(Global.waitCursor);
			ltable.SaveForUndo(Undo.WORKSHEET);
			// `UpdateResourceLibrary` clears the error list itself, so any count checked
			// afterwards comes from this update.
			UpdateResourceLibrary(project, ltable);
			ltable.Recalculate(true);   // the updated rows are worked out again
			ltable.lwindow.setCursor(Global.defaultCursor);
			project.ShowErrorWarning(ltable.lwindow);
			if (Global.errorList.ErrorNumber() > 0)
			    project.PrintErrorList(dataPanel, "Resource Update Errors", "The following matches were not found", 350, 250, true);
		    }
		    catch (Exception e) {
			VJClient.ExceptionError(e);
		    }
		}
	    });

	dataPanel.setVisible(true);
    }

    /**
     * Loads a data file, lets the wizard choose key and import columns, then handles each data
     * row: a row matching on every key has its import columns overwritten; with `addRecords` set,
     * an unmatched row is added as a new row; otherwise its key values are logged as not found.
     */
    public void UpdateResourceLibrary(Project_2 project, LTable ltable) {
	Vector data;
	try {
	    data = LoadDataFile();
	    ImportFileWizard ifw = new ImportFileWizard(ltable, data);
	    Vector matchColumns = new Vector();
	    int row, col;
	    int destCol, matchRow, srcCol;
	    Global.errorList.Clear();
	    if (ifw.result) {
		// Headers of the key columns become the match list that `FindMatch` and `NotFound` both
		// look up by name.
		for (col = 0; col < ifw.maxColumns; col++) {
		    if (ifw.isKey[col])
			matchColumns.add(ifw.GetHeaderName(col));
		}

		for (row = 0; row < data.size(); row++) {
		    matchRow = FindMatch(ifw, ltable, (Vector) data.get(row), matchColumns);
		    if (matchRow > -1) {
			try {
			    for (col = 0; col < ltable.td.btd.colnum; col++) {
				// Column `col` is mapped to its worksheet column through `WSColumn` and to its
				// source column through `columnOrder`, so the two files need not share column
				// order.
				destCol = ltable.tableModel.WSColumn(col);
				srcCol = ifw.columnOrder[col];
				if (ifw.doImport[col]) {
				    ltable.GetString(matchRow, destCol);
				    Object lt = ((Vector) data.get(row)).get(srcCol);
				    // Double quotes are stripped from text values before they are stored.
				    if (lt.getClass() == String.class)
					lt = ((String) lt).replaceAll("\"", "");
				    ltable.Set(matchRow, ltable.tableModel.WSColumn(col), lt);
				}
			    }
			}
			catch (Exception e) {
			    VJClient.ExceptionError(e);
			}
		    }
		    else if (ifw.addRecords) {
			// A new row starts blank, and only imported or key columns are filled from the source
			// row.
			Vector v = Utilities.CreateBlankVector(ltable.td.btd.colnum);
			try {
			    for (col = 0; col < ltable.td.btd.colnum; col++) {
				destCol = ltable.tableModel.WSColumn(col);
				srcCol = ifw.columnOrder[col];
				if (ifw.doImport[col] || ifw.isKey[col]) {
				    Object s = ((Vector) data.get(row)).get(srcCol);
				    if (s.getClass() == String.class)
					v.set(destCol, ((String) s).replaceAll("\"", ""));
				    else
					v.set(destCol, s);
				}
			    }
			    ltable.tableModel.addRow(v);
			}
			catch (Exception e) {
			    VJClient.ExceptionError(e);
			}
		    }
		    else {
			NotFound(ifw, ((Vector) data.get(row)), matchColumns);
		    }
		}
	    }

	}
	catch (Exception e) {
	    VJClient.ExceptionError(e);
	}
    }

    /**
     * Joins a data row's key values with "::" and adds the result to the error list; keys "AB1"
     * and "Concrete" give "AB1::Concrete".
     */
    void NotFound(ImportFileWizard ifw, Vector rowdata, Vector columnsToMatch) {
	try {
	    StringBuffer nf = new StringBuffer();
	    int srcCol;
	    for (int col = 0; col < columnsToMatch.size(); col++) {
		if (col != 0)
		    nf.append("::");
		// Each key is found by header name, so the order of the match list decides the order of
		// the joined values.
		srcCol = ifw.GetHeaderIndex((String) columnsToMatch.get(col));
		nf.append(((String) rowdata.get(srcCol)).replaceAll("\"", "")); // replacing the "
	    }
	    Global.errorList.Add(nf.toString());
	}
	catch (Exception e) {
	    VJClient.ExceptionError(e);
	}
    }

    /**
     * Returns the index of the first table row whose key columns all equal the source row's
     * values, or -1 when none does or an exception occurs.
     */
    int FindMatch(ImportFileWizard ifw, LTable lt, Vector source, Vector matchList) {
	int destCol;
	int row, col;
	int srcCol;
	Object sourceTest;

	try {
	    for (row = 0; row < lt.td.tableData.size(); row++) {
		for (col = 0; col < matchList.size(); col++) {
		    destCol = lt.td.FindColumn((String) matchList.get(col));
		    srcCol = ifw.GetHeaderIndex((String) matchList.get(col));
		    sourceTest = source.get(srcCol);
		    // A source value held as a `Vector` counts as matching that column.
		    if (sourceTest.getClass() == Vector.class)
			continue; // CC line always matches & is to be ignored
		    // Comparison ignores case, and quotes are removed from the source value only; table
		    // "ab1" matches source "\"AB1\"".
		    if (!lt.td.GetString(row, destCol).toUpperCase().equals(((String) sourceTest).toUpperCase().replaceAll("\"", "")))
			break;
		}
		// The inner loop reaches the end only when no column broke out; with an empty match list
		// that holds at once, so the first row is returned.
		if (col == matchList.size())
		    return (row);
	    }
	    return (-1);
	}
	catch (Exception e) {
	    VJClient.ExceptionError(e);
	    return (-1);
	}
    }


    /**
     * Asks for a `.txt`, `.csv` or `.Resources` file and returns its rows as a `Vector` of row
     * `Vector`s, or null when no file is chosen or reading fails.
     */
    Vector LoadDataFile() {
	try {
	    String seperator = "\t";
	    Vector data = null;
	    String dataFile = FileUtilities_2.ChooseOpenFile(dataPanel, "", ".txt,.csv,.Resources");
	    if (dataFile == null || dataFile.length() <= 0)
		return (null);
	    TableData td = null;
	    try {
		if (dataFile.toUpperCase().endsWith(".RESOURCES")) { // use it's internal format

		    // `.Resources` files are read through `TableData`, and its row data is used as it
		    // stands.
		    td = new TableData(dataFile, true);
		    data = td.tableData;
		}
		else {
		    String line;
		    ioFile iof = new ioFile(dataFile);
		    if (iof.OpenReadOnly()) {
			data = new Vector();
			line = iof.get_line();
			// The first line decides the separator: tab when it contains one, otherwise comma.
			if (line.indexOf(seperator) < 0) {
			    seperator = ",";
			}
			// Rewinding means the first line is read again as a data row, so a header line becomes
			// the first row.
			iof.SetPos(0);
			while (!iof.eof()) {
			    Vector v = new Vector();
			    // split takes a regular expression, and trailing empty fields are kept, so empty
			    // last fields still fill their columns.
			    String[] s = iof.get_line().split(seperator, -1);
			    for (int ct = 0; ct < s.length; ct++) {
				v.add(s[ct]);
			    }
			    data.add(v);
			}
		    }
		}
		// `Vector.clone` makes a shallow copy of the row list, and the copy is made before the
		// `finally` block clears the locals.
		return (Vector) data.clone();
	    }
	    catch (Exception e) {
		VJClient.ExceptionError(e);
		return (null);
	    }
	    finally {
		data = null;
		td = null;
	    }
	}
	catch (Exception e) {
	    VJClient.ExceptionError(e);
	    return (null);
	}
    }
}
