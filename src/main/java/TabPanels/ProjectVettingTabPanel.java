/*
 * Builds the vetting toolbar for a project and runs the actions behind its buttons. The
 * constructor fills a MenuPanel with six titled icon buttons, each wired to an anonymous listener
 * that calls into proj.vetting, a vetting sheet table or the project itself. The S/C List, Edit,
 * Transfer and Update All actions refuse to run while proj.isLocked is set. ImportVS takes the
 * project lock and, for as long as it holds it, replaces the project's vetting folder with a copy
 * from another project the user picks.
 */
package TabPanels;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Estimator;
import General.Global;

import Project.Project_2;

import Vetting.VSPrintSelection;
import Vetting.VSTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import lwst.TableData;

public class ProjectVettingTabPanel
   {
   public MenuPanel dataPanel;

   public String result;

   @Override
   protected void finalize() throws Throwable
      {
      try
         {
         if(Constants.debugMode) System.out.println("Finalizing ProjectVettingTabPanel ");
         }
      catch(Exception e){}
      finally
         {
         super.finalize();
         }
      }

   public void dispose()
      {
   // Remove Panels
      dataPanel.dispose();
      dataPanel = null;
      Utilities.DisposeClass(this.getClass());
      }

   public ProjectVettingTabPanel(final Project_2 proj)
      {
      // All six buttons are added with the same start position of 0.
      int startPosition = 0;

   // Define Vetting Panel
      dataPanel = new MenuPanel();
      dataPanel.setBackground(Global.buttonDeselectedColour);
      // The panel sits 40 pixels down and is 100 pixels tall, spanning the screen width less a
      // 5-pixel margin on each side.
      dataPanel.setBounds(5, 40, Global.screenWidth - 10, 100);

   // Define Vetting Functionality
      GUI_2.AddTitledIcon(dataPanel, startPosition, 0, 40,
                        Global.images + "EditSectionList.gif", "\\S/C List", "Edit the SubContractor List", KeyEvent.VK_S, Global.buttonDeselectedColour, new ActionListener() {
               @Override
         public void actionPerformed(ActionEvent ae) { if (proj.isLocked) { LMessage.Inform("Unlock the Project First"); return; }
         Global.SendHit("Vetting SC List");
         proj.vetting.EditSubcontractList();
         }});
      GUI_2.AddTitledIcon(dataPanel, startPosition, 0, 40,
                        Global.images + "File.gif", "\\Edit", "Edit Vetting Sheet", KeyEvent.VK_E, Global.buttonDeselectedColour, new ActionListener() {
               @Override
         public void actionPerformed(ActionEvent ae) { if (proj.isLocked) { LMessage.Inform("Unlock the Project First"); return; }
         Global.SendHit("Edit VS");
         proj.vetting.EditVettingSheet(proj.frame);
         // After the vetting sheet editor returns, focus goes back to the section list table.
         proj.editSectionList.table.requestFocusInWindow();
         }});
      GUI_2.AddTitledIcon(dataPanel, startPosition, 0, 40,
                        Global.images + "UpdateVetSheet.gif", "\\Transfer", "<html>Update EWS/Library Tables with<br>Accepted S/C Quotations</html>", KeyEvent.VK_T, Global.buttonDeselectedColour, new ActionListener() {
               @Override
              public void actionPerformed(ActionEvent ae)
         {
         // The finally block restores the cursor even if acceptance or the element update throws.
         try
            {
            if (proj.isLocked)
               {
               LMessage.Inform("Unlock the Project First");
               return;
               }
            Utilities.WaitCursor();
            // The subcontract status is reset and the project elements refreshed only when
            // AcceptSCQuotations reports success.
            if (proj.vetting.AcceptSCQuotations(proj.frame))
               {
               Global.SendHit("Update VS Accepted");
               proj.vetting.ResetSubcontractStatus(true, false, true);
               proj.UpdateElements();
               }
            // The success message and transfer flag depend only on proj.fatalErrorNumber being
            // below 1, not on the result of AcceptSCQuotations, so they also appear when no
            // quotations were accepted.
            if (proj.fatalErrorNumber < 1)
               {
               LMessage.Inform(proj.frame, "<b>NO ERRORS WERE DETECTED<br>Collection was Successful</b>");
               proj.vetting.SetTransferFlag(true);
               }
            }
         finally
            {
            Utilities.DefaultCursor();
            }
         }});
      GUI_2.AddTitledIcon(dataPanel, startPosition, 0, 40,
                        Global.images + "printer.gif", "\\Print", "Print Vetting Reports", KeyEvent.VK_P, Global.buttonDeselectedColour, new ActionListener() {
               @Override
         public void actionPerformed(ActionEvent ae)
         {
         Global.SendHit("Print VS");
         new VSPrintSelection(proj);
         }});
      GUI_2.AddTitledIcon(dataPanel, startPosition, 0, 40,
                        Global.images + "UpdateVetSheet.gif", "\\Update All", "Update ALL Vetting Sheets", KeyEvent.VK_U, Global.buttonDeselectedColour, new ActionListener() {
               @Override
         public void actionPerformed(ActionEvent ae)
         {
         if (proj.isLocked)
            {
            LMessage.Inform("Unlock the Project First");
            return;
            }
         try
            {
            // The subcontractor list is read from the vetting's scListFilename, and the column
            // holding each row's code comes from scltd.cp.ScdeColumn.
            TableData scltd = new TableData(proj.vetting.scListFilename, true);
            int scdeColumn = scltd.cp.ScdeColumn;
            Utilities.WaitCursor();
            Global.SendHit("Update ALL VS");
            proj.Notify("Updating ALL Vetting Sheets");
            // Each row with a non-empty code gets its own vetting sheet table, which is updated
            // and closed in turn; rows with an empty code are skipped. For example, a row coded A1
            // opens table VSA1.
            for (int row = 0; row < scltd.tableData.size(); row++)
               {
               String scdeCode = scltd.GetString(row, scdeColumn);
               if (scdeCode.length() > 0)
                  {
                  // The global error list is cleared for each sheet, so the check below sees only
                  // the errors raised by this sheet's update.
                  Global.errorList.Clear();
                  proj.SubNotify("Vet Sheet '" + scdeCode + "'");
                  VSTable vsTable = new VSTable(proj, scdeCode, "VS" + scdeCode);
                  vsTable.DoUpdate();
                  vsTable.Close();
                  // The first sheet that produces errors stops the loop after its report, and the
                  // sheets after it are not updated.
                  if (Global.errorList.ErrorNumber() > 0)
                     {
                     Global.errorList.Report(proj.frame, "Invalid Subcontract/BQReference Codes", "The following items contain invalid coding<br><b>AND MUST BE CORRECTED</b>");
                     break;
                     }
                  }
               }
            proj.EndNotify();
            }
         catch (Exception e)
            {
            // Any exception, including one thrown while reading the list file, is reported through
            // LMessage.
            LMessage.ExceptionError(e, Constants.debugMode);
            }
         finally
            {
            Utilities.DefaultCursor();
            }
         }});
      GUI_2.AddTitledIcon(dataPanel, startPosition, 0, 40,
                        Global.images + "ImportVS.png", "\\Import", "Import Vetting System", KeyEvent.VK_P, Global.buttonDeselectedColour, new ActionListener() {
                         @Override
         public void actionPerformed(ActionEvent ae)
         {
         Global.SendHit("Import VS");
            ImportVS(proj);

         }});

      dataPanel.setVisible(true);
      }

    /**
     * Declining the confirmation or closing the project picker without a choice leaves the vetting
     * untouched. Otherwise the folder is copied from the projects folder into proj.JOBDR, and the
     * source and current job codes are also passed to CopyFolder. For example, source J100 gives
     * projectsFolder/J100.Dir/Vetting. If the lock cannot be taken, BusyMessage is shown instead.
     */
    public boolean ImportVS(Project_2 proj)
    {
        boolean status = false;

        if (proj.LockProject())
        {
            try
            {
                if (!LMessage.Confirm(dataPanel, "Are you sure you want to overwrite the current Project's Vetting?"))
                {
                    status = true;
                }
                else
                {
                    LMessage.Inform(dataPanel, "Select the Source Project");
                    String source = Estimator.SelectProject(proj.frame);
                    // With no source chosen the vetting is left as it is. Otherwise the existing
                    // folder is deleted before copying, so a failed copy leaves the project with no vetting.
                    if (source.length() == 0)
                    {
                        status = true;
                    }
                    else if (!FileUtilities_2.DeleteFile(proj.VettingFolder()))
                    {
                        LMessage.Inform(dataPanel, "Unable to DELETE existing Vetting<br>Probably 1 or more files are READ ONLY or not owned by you<br>Copy Vetting Unsuccessful");
                        return false;
                    }
                    else if (!FileUtilities_2.CopyFolder(String.format("%s/%s.Dir/Vetting", Global.projectsFolder, source), proj.JOBDR, source, proj.jobCode, ""))
                    {
                        LMessage.Inform(dataPanel, "Unable to IMPORT Vetting<br>Probably 1 or more files are READ ONLY or not owned by you<br>Copy Vetting Unsuccessful");
                        return false;
                    }
                    else
                    {
                       // The status reset runs only after both the delete and the copy have
                       // succeeded.
                       proj.vetting.ResetSubcontractStatus();
                       status = true;
                    }
                }
            }
            finally
            {
                // Unlocking in finally releases the lock on every path, including the early
                // returns after a failed delete or copy.
                proj.UnLockProject();
            }
        }
        else
        {
            proj.BusyMessage();
        }
        return true;
    }
}
