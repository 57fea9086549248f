/*
 * Opens editing windows for the project's resource library. The two-argument constructor allows
 * one library window per project: it brings an open one to front, can stop on a protection check
 * at the click point, closes worksheet tables, locks the project and hides the main frame. Its
 * window's Close saves, unlocks, tags recalculation if data changed and calls Dispose. The
 * three-argument constructor opens a sub-library window, first creating the file from an emptied
 * clone of the local resources when missing.
 */
package Tables;

import Common.Constants;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import General.Estimator;
import General.VJClient;

import Panels.RCListPanel;
import Panels.TemplatesPanel;
import Panels.WSBottomPanel;
import Panels.WSTopPanel;

import Project.Project_2;

import java.awt.Component;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import lwst.LTable;
import lwst.LWindow;
import lwst.TableData;

public class EditRCL
{       Project_2 thisProject;
	/**
	 * Key under which the library table is looked up in the project's table list to detect an
	 * already open window.
	 */
	String id = "RCF";
	WSTopPanel tp;
	public LTable lt;
	LWindow lw;
	WSBottomPanel bpanel;
	TableData theData;
	DragSource ds;

        @Override
protected void finalize() throws Throwable
	{	try
		{	if(Constants.debugMode)
			{	System.out.println("Finalizing EditRCL");
			}
		}
		catch (Exception e)
		{       return;
		}
		finally
		{       super.finalize();
		}
	}


/**
 * Clears every reference, including the project's editRCL pointer, so this editor can be
 * collected; the window's Close calls it after saving.
 */
public void Dispose()
	{	try
		{	ds = null;
			theData = null;
			bpanel = null;
			lw = null;
			lt = null;
			tp = null;
			thisProject.editRCL = null;
			thisProject = null;
		}
		catch(Exception e)
		{	VJClient.ExceptionError("dispose()",e);
		}
	}


public EditRCL(Project_2 proj, MouseEvent me)
{	thisProject = proj;

	lt = (RCFTable)thisProject.tableList.Find(id);							// already open
	try
	{	if (lt != null)
		{	((JFrame)lt.parent).toFront();
			return; // limit to one
		}
		// The protection check runs only when opened from a mouse event; a null event skips it.
		if(me != null)
		{	if(thisProject.IsProtected
				(new TableData(thisProject.SetProjectFileName("Resources")),
				(Component)me.getSource(),
				me.getPoint()))
			{	return;
			}
		}

		// Worksheet tables are closed before the lock is attempted, whether or not the lock then
		// succeeds.
		thisProject.CloseAllWSTables();
		if (thisProject.LockProject())
		{	thisProject.frame.setVisible(false);

			lt = new RCFTable(thisProject);
			((RCFTable)lt).saveOnClose = false;

			tp = new WSTopPanel(thisProject, 70, lt);
			bpanel = new WSBottomPanel(lt, 25);
			theData = lt.td;
			lw = new LWindow(this, thisProject.jobCode + " - Editing Resource Codes", tp, lt, bpanel)
			{	@Override
                                public void Close()
				{	try
					{	boolean altered = lt.td.btd.dataAlteredFlag;
						thisProject.tableList.Remove(ltable);
						thisProject.frame.setVisible(true);
						thisProject.editSectionList.table.requestFocusInWindow();

						try
						{	thisProject.busyFlag = true;
							thisProject.Notify("Saving Resource Library");
							theData.Save();
							thisProject.localResources.ResetTimeLoaded();
							thisProject.EndNotify();
							thisProject.busyFlag = false;
						}
						catch(Exception e)
						{	VJClient.ExceptionError(e);
						}
						finally
						{	thisProject.accessControl.UnLockProject();
							thisProject.editRCL = null;

							if(altered)
							{	thisProject.recalcMonitor.RemoveAllTags(false);
								thisProject.recalcMonitor.TagRCF(true);
							}
							thisProject.recalcMonitor.Activate(true);
							Constants.status.EndNotify();
                                                        EditRCL.this.Dispose();
							Utilities.CollectGarbage();
						}
					}
					catch(Exception e)
					{	VJClient.ExceptionError(e);
						thisProject.accessControl.UnLockProject();
					}
				}
			};
			lw.ltable = lt;
			lt.parent = lw;
			lw.title = "Resource Library";
			Estimator.InitTimerTasks(lw,lt,bpanel.creditPanel);
			lw.setVisible(true);

			thisProject.tableList.Add(lt);
			lt.GetFocus();
		}
		else
		{	thisProject.BusyMessage();
		}
	}
	catch(Exception e)
	{	VJClient.ExceptionError("Resource Library Failed to Open",e,true);
	}
}

/**
will open up a WUSTable representing a sub-resources table,
creating the sub-resources file first if it does not exist
*/

public EditRCL (Project_2 proj, LTable master, String fn)
{	thisProject = proj;
        String fname = proj.SetProjectFileName("Resources_"+fn);
        TableData newTD;

        // A missing sub-library file is built from a clone of the local resource data with all
        // rows removed and one blank row of colnum cells. It is saved, and its suffix is appended
        // with a comma to the job's sub-library list.
        if(!FileUtilities_2.FileExists(fname))
        {       newTD = proj.localResources.td.Clone();
                new WUSTable(proj, newTD);
                WUSTable.title = "Sub-Resource Library ("+fn+")";

                while(newTD.tableData.size() > 0)
                {       newTD.tableData.removeElementAt(0);
                }
                newTD.tableData.add(Utilities.CreateBlankVector(newTD.btd.colnum));
                newTD.btd.moduleType = Constants.worksheet_fl;

                newTD.Save(fname);

                Estimator.SaveSubLibList
                        (
                        thisProject.jobCode,
                        Estimator.GetSubLibList(thisProject.jobCode) + "," + fn
                        );

        }

        // The lookup uses the file name, which is also the id given to the table at 811, so a
        // second request brings the existing window to front.
        if(master.tableList.Find(fname) != null)
	{	master.tableList.Find(fname).lwindow.toFront();
	}
	else
	{	String title = "Editing SubLibrary '" +
                        FileUtilities_2.GetFilename(fname) + ":" + fn + "'";

		TableData td = new TableData(null, fname);
		WUSTable wt = new WUSTable(thisProject, td, true, true)
		{ 	@Override
                        public void ExitCellEditing(int row)
			{	if(tableModel.WSColumn(table.getSelectedColumn()) == td.cp.RCColumn)
				{	rcListPanel.rcListTable.ResetSearch(true);
				}
			}
		};

		WSTopPanel tp = new WSTopPanel(thisProject, 90, wt);
		WSBottomPanel bp = new WSBottomPanel(wt, 25);
		td.btd.moduleType = Constants.schedule_fl;
		wt.parentTable = null;
		wt.fileName = fname;

		wt.table.getTableHeader().addMouseListener
			(new TableHeaderMouseListener(thisProject,wt));

		LWindow lw = new WUSWindow(null, title, tp, wt, bp)
		{	@Override
                        public void Close()
			{	master.tableList.Remove(wt);
				super.dispose();
			}
		};

                wt.id = fname;
		master.tableList.Add(wt);
                Estimator.InitTimerTasks(lw,wt,bp.creditPanel);
		wt.rcListPanel = new RCListPanel(thisProject, lw.splitPane, wt);
		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab
				("RCList", wt.rcListPanel);

		wt.templatesPanel = new TemplatesPanel(thisProject, lw.splitPane, wt);
		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab
				("Templates", wt.templatesPanel);

		((JTabbedPane)lw.splitPane.getLeftComponent()).addTab
				("LookUp", lw.ltable.luListPanel);

		// A saved slider position is preferred; otherwise a non-zero stored divider location is
		// used, and if both are missing the split pane keeps its default.
		if(wt.td.lus != null)
		{	lw.splitPane.setDividerLocation(wt.td.lus.sliderPosition);
		}
		else if(td.ds.dividerLocation != 0)
		{	lw.splitPane.setDividerLocation(td.ds.dividerLocation);
		}
		lw.setVisible(true);

		wt.editable = true;
		wt.table.requestFocusInWindow();
	}

}

}
