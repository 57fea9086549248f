package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.OldTextAttributes;
import Common.Utilities;
import Common.ioFile;
import FileUtilities.FileUtilities_2;
import General.Estimator;
import General.Global;
import General.VJClient;
import TeldaTor.WSParms;
import TeldaTor.WSSettings;
import Panels.ProjectBasePanel;
import Panels.ProjectPanel;

import Tables.EWSTable;
import Tables.SectionListTable;

import Vetting.Vetting_2;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;
import Worksheets.Resources;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import lwst.LTable;
import lwst.LWindow;
import lwst.TableData;
import lwst.TableList;

public class Project_2
{
public Project_2                 thisProject                   = null;
public ProjectPanel              projectPanel;
public ProjectBasePanel          projectBasePanel;
public String                    jobCode, JOBDR, excludeHiddenList, includeHiddenList, externalProjectName;
public SectionListTable          editSectionList;                                               // This list can be edited
public int                       fatalErrorNumber              = 0;
public Element[]                 element;
public LWindow                   frame;
public TableList                 tableList                     = new TableList();
public TableData                 fmt;

public TimerTask                 resourcesTask;
public boolean                   busyFlag                      = false, defaultsChanged = false, syncProject = false;
public boolean                   errorsExist                   = false;
public Vector                    errorRecords                  = new Vector<>();
public ProjectAccessControl      accessControl;                                                 // Locks the project against multiple access
public Vetting_2                 vetting                       = null;                                                           // Vetting functions
public Resources                 localResources;
public RCQTY                     rcQty;
public CostCategories            costCat;
public boolean                   useSubcategoryMarkups, useCCDistributions, excludeHiddenColumns = false;
public boolean                   doBackupFlag, doRerate;
public double                    ccMarkup[];
public String                    ccList;
public int                       ccNumber;
public TimerTask                 syncTask                      = null;
public Timer                     syncTimer                     = null;
public DynamicVariables          dv;
public RecalcMonitor             recalcMonitor;

public void BusyMessage()
{
   LMessage.ErrorLog("Another User OR Editing session prevents this Operation", Thread.currentThread().getStackTrace());
   LMessage.Inform(frame, "Another User/Edit prevents this Operation");
}

public void BusyMessage(String suffix)
{
   LMessage.ErrorLog("Another User OR Editing session prevents " + suffix, Thread.currentThread().getStackTrace());
   LMessage.Inform(frame, "Another User/Edit prevents " + suffix);
}

public void CalculateItemCosts(TableData thews, int row, int col, double factor, ItemCosts ic, String whichRateColumn, boolean includeMarkup)
{
   try
   {
      RCQTY    rcQty = new RCQTY(thisProject);
      ExplodeRWUS(thews, row, col, factor, rcQty);

      for (int ct = 0; ct < thisProject.localResources.GetSize(); ct++)
      {
         if (rcQty.qty[ct] == 0.0)    continue;
         thisProject.localResources.ParseRecord(ct);
         if (thisProject.localResources.cc.startsWith("+"))   continue;
         int position = Utilities.FindInList(thisProject.localResources.cc.substring(0, 2), ccList);
         if (position == 0)   position = ccNumber;
         if (position == 1 && !thisProject.localResources.cc.substring(2).equals("ES"))  ic.mhrsQty += rcQty.qty[ct];
         double theRate = 0;
         if (whichRateColumn == null) theRate = thisProject.localResources.rate;
         else
         {
            int rcol = thisProject.localResources.td.FindColumn(whichRateColumn);
            theRate = thisProject.localResources.td.GetValue(ct, rcol);
         }
         double itemCost = rcQty.qty[ct] * theRate;
         ic.cost[position - 1] += itemCost;
         if (includeMarkup && !useCCDistributions)                                // check for ccAdjustment
         {
            double mup = 0;
            if (useSubcategoryMarkups) mup = costCat.GetSubcategoryMarkup(thisProject.localResources.cc);
            else mup = ccMarkup[position - 1];
            ic.ccAdjustment[position - 1] += (itemCost * mup / 100.0);
         }
      }
      ic.cost[ccNumber] += rcQty.nullValue;
      for (int ct = 0; ct <= ccNumber; ct++)  ic.cost[ct] += rcQty.unresourcedCCCost[ct];
      ic.mhrsQty += rcQty.unresourcedMhrs;
      rcQty = null;
   } catch (Exception e)
   {
      LMessage.ExceptionError(e, Constants.debugMode);
   }
}

public TableData DefaultSectionTableData()
{
   return new TableData(String.format("%s%s.SECTIONDEFAULTS", JOBDR, jobCode), true);
}

public TableData DefaultCostTableData()
{
   return new TableData(String.format("%s%s.COSTDEFAULTS", JOBDR, jobCode), true);
}

public TableData DefaultRateTableData()
{
   return new TableData(String.format("%s%s.RATEDEFAULTS", JOBDR, jobCode), true);
}

public TableData DefaultQuantityTableData()
{
   return new TableData(String.format("%s%s.QUANTITYDEFAULTS", JOBDR, jobCode), true);
}

public boolean ChangeVettingSetting(boolean showOn)
{
   // This method works with EWS table data vectors directly

   TableData defaultEWStd = DefaultSectionTableData();
   String ewsDefaultCostFormula = defaultEWStd.cp.lcolumn[defaultEWStd.cp.CostColumn].forms;

   if (LockProject())
   {
      if (localResources.td.FindColumn("VetRate") >= 0)                         // if vetting rates exist and need replacing
      {
         int vetRateColumn = localResources.td.FindColumn("VetRate");
         int purchPriceColumn = localResources.td.FindColumn("PURCH/P");
         int destRateColumn;
         if (purchPriceColumn >= 0) destRateColumn = purchPriceColumn;
         else destRateColumn = localResources.td.cp.RateColumn;
         int sourceRateColumn;
         if (showOn) sourceRateColumn = vetRateColumn;
         else sourceRateColumn = localResources.td.FindColumn("EstRate");

         for (int row = 0; row < localResources.td.Size(); row++)
         {
            if (localResources.IsComposite(row))                                    continue;
            if (localResources.td.GetString(row, sourceRateColumn).isEmpty()) continue;
            localResources.td.Set(row, destRateColumn, localResources.td.GetString(row, sourceRateColumn));
         }
         localResources.td.Save();
         doRerate = true;
      }

      for (int element = 1; element <= fmt.Size(); element++)
      {
         if (!EWSExists(element)) continue;
         EWSTable ews = new EWSTable(this, element);
         if (ews.td.FindColumn("VetAdj") >= 0)
         {
            int estCostColumn = ews.td.FindColumn("EstCost");
            int costColumn = ews.td.FindColumn("COST");
            if (estCostColumn < 0) // add a column to the model and to the data vector
            {
               ews.td.cp.lcolumn[costColumn].forms = "";
               ews.tableModel.data = ews.td.tableData;                     // reset the model data
               ews.tableModel.AddColumn("EstCost", "COST");                // update everything else in tableModel. and td
               ews.tableModel.MoveColumn("EstCost", ews.tableModel.ViewColumn(costColumn));
               estCostColumn = ews.td.FindColumn("EstCost");
               ews.td.cp.lcolumn[estCostColumn].protect = true;
               ews.td.cp.lcolumn[estCostColumn].printable = false;
               ews.tableModel.SetColumnVisibility("EstCost", false);
            }

            if (showOn) // move COST into EstCost and make COST = EstCost + VetAdj
            {
               for (int row = 0; row < ews.Size(); row++)
               {
                  Vector rowVector = (Vector) ews.td.tableData.get(row);
                  rowVector.setElementAt(rowVector.get(costColumn), estCostColumn);
                  rowVector.setElementAt("", costColumn);
               }
               ews.td.cp.lcolumn[costColumn].forms = "([EstCost]+[VetAdj])*@OMIT()";
            } else
            {
               for (int row = 0; row < ews.Size(); row++)
               {
                  Vector rowVector = (Vector) ews.td.tableData.get(row);
                  rowVector.setElementAt(rowVector.get(estCostColumn), costColumn);
                  rowVector.setElementAt("", estCostColumn);
               }
               ews.td.cp.lcolumn[costColumn].forms = ewsDefaultCostFormula;
            }
         }
         ews.Close();
      }
      UnLockProject();
      Recalculate(false);
      return true;
   } else BusyMessage();
   return false;
}

public void CheckBackup(String fileDescription, String suffix)
{
   String backupFile = JOBDR + "Backup/" + jobCode + suffix;
   String masterFile = JOBDR + jobCode + suffix;
   if (FileUtilities_2.FileExists(masterFile) && FileUtilities_2.FileExists(backupFile) && FileUtilities_2.LastModified(backupFile) > 
          FileUtilities_2.LastModified(masterFile)
                + 10000 && LMessage.Confirm(frame, "The Backup File for " + fileDescription + " is newer than the Current data file<br>Do you want to RESTORE the Backup"))
   {
      if (!FileUtilities_2.CopyFile(backupFile, masterFile))
         LMessage.Inform(frame, "Restoration of Backup failed<br>Use the Worksheet->Restore option");
   }
}

public void CheckCompletedStatus(long currentTimeStamp)
{
   if (new File(String.format("%sItemCosts/CompletedStatus", JOBDR)).lastModified() > currentTimeStamp) LoadCompletedStatus();
}

public void CheckItemCosts(long timeStamp)
{
   FileInputStream fis = null;
   ObjectInputStream ois = null;

   for (int section = 0; section < editSectionList.Size(); section++)
   {
      File f = new File(String.format("%sItemCosts/%d", JOBDR, section));
      if (!f.exists() || f.lastModified() <= timeStamp) continue;                 // no file or not changed since timeStamp

      int it = 5;                                                             // try 5 times then give up
      try
      {
         while (!accessControl.LockFile(1000 + section) && it-- > 0) Thread.currentThread().sleep(1000);
         if (it > 0)
         {

            fis = new FileInputStream(f);
            ois = new ObjectInputStream(fis);

            element[section].itemCosts = (ItemCosts) ois.readObject();
            element[section].itemCosts.thisProject = this;
            if (element[section].itemCosts.assignedIn != null) element[section].itemCosts.assignedIn.thisProject = this;
            if (element[section].itemCosts.assignedOut != null) element[section].itemCosts.assignedOut.thisProject = this;

            ois.close();
            fis.close();
         }
         accessControl.UnLockFile(1000 + section);
      } catch (Exception e)
      {
         accessControl.UnLockFile(1000 + section);
         SetCollectionMode(true);
      }
   }
}

public void ClearErrorWarnings()
{
   errorRecords.clear();
   errorsExist = false;
   fatalErrorNumber = 0;
   projectPanel.errorListPanel.setVisible(false);
   projectPanel.errorPanel.setVisible(false);
}

public void Close(boolean mode)
{
   try
   {
      Notify("Closing - " + jobCode);

      if (recalcMonitor != null && Global.preferences.enableBackgroundRecalculations)
      {
         recalcMonitor.AbortRecalc();
         recalcMonitor.Close();
      }

      if (mode)      // Close(true)=Full close Close(false)=Close without backup
      {
         // busy control only applies to full close, not backup.
         int ct = 0;
         while (busyFlag)
         {
            try
            {
               Thread.sleep(1000);         // ask again after 30 seconds
               if (++ct == 30)               if (!LMessage.Confirm(frame, "Cannot close Project because it is busy - RETRY?")) break;
               else ct = 0;
            } catch (Exception e)
            {
               break;
            }
         }
      }
      if (resourcesTask != null) resourcesTask.cancel();
      vetting.Close();
      SaveDefaults();
      dv.Save();
      ioFile versionControl = new ioFile(SetProjectFileName("Control"));
      versionControl.Create();
      versionControl.OpenReadWrite();
      versionControl.put_line(Global.programVersion);
      versionControl.close();

      if (projectBasePanel != null) projectBasePanel.timer.cancel();

      String message = "<b>Project : " + jobCode + "</b>Defaults have been altered! <br><br>Do you want to SAVE the changes?";
      if (defaultsChanged) SaveDefaults();
      CloseAllWSTables();

      // save altered resources and keep a timed backup copy
      if (localResources != null && localResources.td != null && localResources.td.btd.alteredFlag)
      {
         localResources.td.Save();
         FileUtilities_2.CopyFile(localResources.td.dataFilename, String.format("%sTimedBackup/%s/%s", JOBDR, FileUtilities_2.GetPathFilename(localResources.td.dataFilename), Utilities.FormattedDate("yy-MM-dd-HH-mm")));
      }

      SaveErrorRecords();
      if (mode)
      {
         if (externalProjectName != null)
         {
            ioFile iof = new ioFile(SetProjectFileName("MRC"));
            iof.Create();
            if (iof.OpenReadWrite())
            {
               iof.put_line(externalProjectName);
               iof.close();
            }
         }
         if (doBackupFlag) BackUp(Global.preferences.confirmProjectBackupFlag, false, Convert.BooleanToInt(Global.preferences.compressProjectBackup));
      }
      accessControl.dispose();
      Estimator.projectList.Remove(jobCode);
      Global.currentProject = null;
      Utilities.CollectGarbage();

      if (syncTimer != null) syncTimer.cancel();
      if (syncTask != null) syncTask.cancel();
      if (syncProject) new DoSync();

   } catch (Exception e)
   {
      VJClient.ExceptionError(e);
   } finally
   {
      if (!doBackupFlag) Constants.status.Hide();
      EndNotify();
      dispose();
   }
}

public void CloseAllWSTables()
{
   for (int ct = 0; ct < tableList.maximumTableNumber; ct++)
   {
      if (tableList.table[ct] == null) continue;
      if (tableList.table[ct].lwindow != null)
      {
         tableList.table[ct].lwindow.dispose();
      } else
      {
         tableList.table[ct].Close();
      }
      tableList.table[ct] = null;
   }
}

public String CodeListFileName()
{
   return SetProjectFileName("Codelist");
}

public String CodeListParmFileName()
{
   return SetProjectFileName("CodelistParms");
}

public boolean ConvertOldFormat(String filename)
{
   try
   {
      FileInputStream fis = new FileInputStream(filename);
      ObjectInputStream ois = new ObjectInputStream(fis);

      double versionNumber = (Double) ois.readObject();
      Object o = ois.readObject();
      WSSettings wss = (WSSettings) o;
      o = ois.readObject();
      WSParms wsp = (WSParms) o;
      Vector vf = (Vector) ois.readObject();

      ois.close();
      fis.close();

      Vector settings = (Vector) ((Vector) vf.get(0)).clone();
      TableData newTableDataFormat = ConvertOldDataVector(vf);
      LTable x = new LTable(newTableDataFormat, "");

      int col = -1;

      newTableDataFormat.dataFilename = filename;
      newTableDataFormat.Save(filename);

      return true;
   } catch (Exception e)
   {
      VJClient.ExceptionError("ConvertOldFormat", e);
      return false;
   }
}

public boolean ConvertProject()
{
   boolean result = true;                                                      // by default can convert
   Estimator.UnlockProject(jobCode, false);
   if (!LockProject())
   {
      LMessage.Inform(Global.mainWindow, "Project is in Use so cannot convert<br>Cannot Open this Project");
      return false;
   }

   try
   {
      excludeHiddenColumns = LMessage.Confirm(Global.mainWindow, "Exclude all HIDDEN Columns?");
      BackUp(false, false, 2);
      Notify("Converting Project '" + jobCode + "'");

      excludeHiddenList = "";
      includeHiddenList = "";

      Constants.status.Message(1, "Converting 'Section List'");
      if (!ConvertOldFormat(SetProjectFileName("CodeList"))) result = false;
      else
      {
         Constants.status.Message(1, "Converting 'Resources'");
         if (!ConvertOldFormat(SetProjectFileName("Resources")))          result = false;
         else
         {
            TableData fmt = new TableData(null, SetProjectFileName("CodeList"));
            for (int ct = 1; ct <= fmt.tableData.size(); ct++)
            {
               if (!EWSExists(ct))     continue;
               Constants.status.Message(1, "Converting 'Estimate Section #" + ct + "'");
               if (!ConvertOldFormat(ElementFileName(ct)))
               {
                  result = false;
                  break;
               }
            }
         }
      }
      Constants.status.Message(1, "Removing superceded Backup files");
      FileUtilities_2.DeleteFile(JOBDR + "Backup");                       // remove all Backup files and dirs

      Constants.status.Hide();
      if (!result) LMessage.Inform(Global.mainWindow, "Conversion was UNSUCCESSFUL<br>You must restore the Project backup<br>This Project can from now on only be accessed by Versions prior to 3.0<br>of EstimatorVJ");
      else
      {
         LMessage.Inform(Global.mainWindow, "Conversion was Successful<br>This Project can from now on only be accessed by Version 3.0 or later<br>of EstimatorVJ<br><br><b>YOU MUST NOW RECALCULATE THE PROJECT</b>");
      }
      return result;
   }
   catch (Exception e)    {   VJClient.ExceptionError(e);  }
   finally    {    UnLockProject();   }
   return false;
}

public boolean ConvertOldTableData(Vector oldData)
{
   OldTextAttributes ota = new OldTextAttributes();

   for (int row = 0; row < oldData.size(); row++)
   {
      Vector line = (Vector) oldData.get(row);
      for (int col = 0; col < line.size(); col++)
      {
         Object oldCell = line.get(col);
         if (oldCell.getClass() == Vector.class)
         {
            TableData newCell = ConvertOldDataVector((Vector) oldCell);
            line.set(col, newCell);
         }
         if (oldCell.getClass() == String.class)
         {
            StringBuilder newText = new StringBuilder();
            ota.SetUp((String) oldCell);
            if (ota.allignmentSet) switch(ota.allignment)
            {
               case 1:                               // right
                  newText.append("<r>");
                  break;
               case 2:                               // centre
                  newText.append("<c>");
                  break;
               default:
                  break;
            }
            if (ota.bold) newText.append("<b>");
            if (ota.italic) newText.append("<i>");
            if (ota.underline) newText.append("<u>");
            newText.append(ota.GetText());
            line.set(col, newText.toString());
         }
      }
   }
   return true;
}

}
