package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import Dialogs.ShuffleProjectOptions;
import FileUtilities.FileUtilities_2;
import GUI.GUI_2;
import General.Estimator;
import General.Global;
import General.VJClient;
import Panels.ProjectPanel;

import Tables.EWSTable;
import Tables.SectionListTable;
import Worksheets.ItemCosts;
import Worksheets.Resources;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import lwst.LTable;
import lwst.LWindow;
import lwst.TableData;

public class Project_2 {
    
    public Project_2 thisProject = null;
    public TimerTask syncTask = null;
    public JLabel projectCostPanel;
    
    public PRECISIONS precisions;
    
    public SectionListTable editSectionList;
    public ElementCostTable elementCostTable;
    
    public ProjectPanel projectPanel;
    
    public Element[] element;
    
    public BillAssignments ba;
    
    public LWindow frame;
    public TableData fmt;
    
    public ProjectAccessControl accessControl;
    
    public Resources localResources;
    public Resources externalResources;
    public String externalProjectName;
    
    public ItemCosts itemCosts;
    public CostCategories costCat;
    
    public JCheckBox syncCheckBox;
    
    public RecalcMonitor recalcMonitor;
    
    public boolean collectDistributions = true;
    public boolean collectRCUsage = true;
    public boolean isLocked;
    public boolean displaySectionTotalsFlag = true;
    public boolean useCCDistributions;
    public boolean ccOHProrataToCC = false;
    public boolean alteredFlag = false;
    public boolean doRerate;
    public boolean syncProject = false;
    
    public String jobCode;
    public String JOBDR;
    public String title;
    public String syncBackupFolder = Global.preferences.backupFolder;
    public String wusPassword = "";
    public String resultMessage;
    Timer timer;
    public String destFolder;
    public int ccNumber;
    
    public boolean ScheduleExists(String scheduleTtitle){
        return FileUtilities_2.FileExists(JOBDR + "Schedules/" + scheduleTtitle);
    }
    
    public void SectionBusy(int element){
        String m = ElementCode(element) + " - " + ElementName(element) + "<br><br>This Section is currently in Use";
        LMessage.Inform(frame, m);
    }

    public void SelectExternalLibrary(){
        SetExternalLibrary(Estimator.SelectProject(frame));
    }

    public void SetExternalLibrary(String projectName){
        if (projectName.isEmpty()) return;
        // The length test is always true after the empty check; only projects that IsValidProject
        // accepts are used.
        if (projectName.length() > 0 && !Estimator.IsValidProject(projectName)){
            LMessage.Inform(frame, "You have selected an earlier EstimatorVJ release project<br>You must convert it first");
            externalProjectName = "";
            return;
        }
        
        // When the current project is chosen, its own resources object is shared rather than
        // loaded again from disk.
        if (projectName.equals(jobCode)){
            externalResources = localResources;
        } else {
            externalResources = new Resources(thisProject, Global.projectsFolder + "/" + projectName + ".Dir" + "/" + projectName + ".Resources");
        }
        externalProjectName = projectName;
    }
    
    public String SetProjectFileName(String suffix) {
        String buff = JOBDR + jobCode + "." + suffix;
        return buff;
    }
    
    /**
     * Marking the project altered also turns on resource usage collection, rerating and
     * distribution collection, so the next recalculation gathers them again.
     */
    public void SetAsAltered() {
        alteredFlag = true;
        collectRCUsage = true;
        doRerate = true;
        accessControl.SetRCCollectMode(true);
        SetCollectionMode(true);
    }
    
    public void SetCollectionMode(boolean mode){
        collectDistributions = mode;
        System.err.println("Collection mode = " + mode);
    }
    
    /**
     * The prefix is joined directly to the job code with no dot; the suffix is added with a dot
     * only when it is not empty.
     */
    public String SetProjectFileName(String prefix,
            String suffix) {
        String buff = JOBDR + jobCode + prefix;
        if (suffix.length() > 0) {
            buff += ("." + suffix);
        }
        return buff;
    }
    
    public String SetProjectVettingFileName(String suffix) {
        String buff = JOBDR + "Vetting/" + jobCode + "." + suffix;
        return buff;
    }
    
    public void SetProjectFlag(int type, boolean flag, int startSection, int endSection) {
        String filename = "";
        switch (type) {
            case 1:
                filename = JOBDR + Global.getRCUsage;
                break;
            case 2: 
                filename = JOBDR + Global.collectDistributions;
                break;
            case 3: 
                filename = JOBDR + Global.lockProject;
                break;
            case 4:
                filename = JOBDR + Global.transferQuotes;
                break;
            // An unknown type leaves filename empty, so the create or delete acts on that empty
            // name.
            default: break;
        }
        ioFile data = new ioFile(filename);
        // Note the inversion: a false flag creates the marker file and writes the section range
        // into it, while a true flag deletes the file.
        switch (Convert.BooleanToInt(flag)){
            case 0:
                data.Create();
                if (data.OpenReadWrite()) {
                    data.put_line(startSection);
                    data.put_line(endSection);
                    data.close();
                }
                break;
            default:
                data.Delete();
                break;
        }
    }
    
    public void SetProjectLock(boolean locked){
        String fname = SetProjectFileName("IsLocked");
        projectPanel.commonIconsPanel.UpdateLock(locked);
        isLocked = locked;
        if (locked){
            FileUtilities_2.CreateFile(fname);
        } else {
            FileUtilities_2.DeleteFile(fname);
        }
    }
    
    public void ShowProjectCost() {
        if (editSectionList != null) {
            // The subtotal is taken at the last row of the section list, in the value column.
            double cost = editSectionList.CalculateSubTotal(editSectionList.td.tableData.size() - 1, editSectionList.td.cp.ValueColumn(), 2, false);
            elementCostTable.projectCost = cost;
            ShowProjectCost(cost);
        }
    }
    
    public void ShowProjectCost(double cost){
        if (projectCostPanel != null){
            projectCostPanel.setFont(fmt.ds.font);
            if (displaySectionTotalsFlag) {
                projectCostPanel.setText(Convert.RoundedString(cost, precisions.cost, false));
            } else {
                projectCostPanel.setText("");
            }
        }
    }
    
    public void ShowUsage(String rcode, LTable lt) {
        Utilities.SetWaitCursor(lt.lwindow);
        localResources.FindRC(rcode);
        double usage = localResources.RCUsage(rcode);
        Utilities.SetDefaultCursor(lt.lwindow);
        LMessage.Inform(lt, String.format("Usage of resource '%s' is '%,.2f %s'", rcode, usage, localResources.unit));
    }
    
    public void ShuffleSections() {
        
        // Two spare slots beyond the section count; the array is only cleared in this method.
        boolean[] clearedList = new boolean[fmt.tableData.size() + 2];
        ShuffleProjectOptions ss = new ShuffleProjectOptions(this);
        if (!ss.result) return;
        
        if (ss.rbNewMode.isSelected()) {
            String[] codeList = {ss.cgname1, ss.cgname2, ss.cgname3};
            // Two passes shift the chosen names to the right when the last slot is empty, so
            // filled names sit at the end. The last slot is then overwritten with the selected
            // shuffle code column.
            for (int ct = 0; ct < 2; ct++) {
                if (codeList[2].length() == 0) {
                    codeList[2] = codeList[1]; codeList[1] = codeList[0]; codeList[0] = "";
                }
            }
            codeList[2] = (String)ss.cbShuffleCodeColumn.getSelectedItem();
            new CreateShuffledProject(thisProject, codeList, ss);
            return;
        }

        Global.errorList.Clear();
        Arrays.fill(clearedList, false);
        // Mode 0 is copy mode and 1 is the other mode. Copy mode needs a section coded XX to take
        // items whose codes are wrong.
        int mode = Convert.BooleanToInt(!ss.rbCopyMode.isSelected());
        resultMessage = null;
        if (mode == 0 && FindElement("XX") < 0) {
            LMessage.Inform(frame, "When SHUFFLING in COPY mode, there must be a Section<br>with Code 'XX' to receive incorrectly coded items");
            return;
        }
        // Shuffling holds the project lock for the whole pass; the finally block releases it and
        // restores the cursor and frame even after a failure.
        if (!LockProject()) {
            LMessage.Inform(frame, "This facility is not available<br>as the Project is LOCKED");
            return;
        }
        try {
            Notify("Shuffling Items");
            editSectionList.WaitCursor(); frame.setEnabled(false);
            for (int ct = 0; ct < fmt.tableData.size(); ct++) {
                if (editSectionList.table.isRowSelected(ct)) {
                    // Table rows start at 0 and section numbers start at 1, so row ct is section
                    // ct + 1.
                    int element = ct + 1;
                    if (EWSExists(element)) {
                        EWSTable ews = new EWSTable(thisProject, element, "EWS" + element);
                        ews.SelectAll();
                        ews.ShuffleItems(
                                mode, (String)ss.cbShuffleCodeColumn.getSelectedItem(), true);
                        ews.Recalculate(true);
                        ews.td.Save();
                        ews.Close();
                    }
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError("Sections Shuffle FAILED", e, true);
            return;
        } finally {
            Constants.status.Hide();
            if (Global.errorList.ErrorNumber() != 0) {
                LMessage.Inform(frame, "There were " + Global.errorList.ErrorNumber() + " items incorrectly coded<br>These have been left intact");
            } else {
                LMessage.Inform(frame, "Shuffling is Complete with no Errors");
            }
            Recalculate(false);
            UnLockProject();
            editSectionList.DefaultCursor(); frame.setEnabled(true);
            elementCostTable.Reset();
            editSectionList.repaint();
        }
    }
    
    /**
     * Returns a new Timer only when doit is true; on false it returns null and neither cancels nor
     * touches any earlier timer or syncTask, so the caller must keep and cancel the returned
     * Timer.
     */
    public Timer SyncProject(boolean doit){
        Timer timer;
        syncProject = doit;
        if (syncProject) {
            timer = new Timer();
            syncTask = new TimerTask() {@Override public void run() {
                    // Each run checks that the backup folder is writable, so a folder that goes
                    // offline is reported on every tick instead of stopping the timer.
                    if (new File(syncBackupFolder).canWrite()) {
                        String backupDestination = syncBackupFolder + "/" + jobCode + ".DIR" + "/";
                        FileUtilities_2.CreateFolder(backupDestination);
                        new DoSync(JOBDR, backupDestination);
                        Global.SendHit(String.format("Sync Project:%s:%s", jobCode, Utilities.TimeOfDay()));
                    } else Notify("Project Sync folder not available");
                }
            };
            timer.schedule(syncTask, 0, Global.preferences.syncProjectInterval * 60 * 1000);
            syncCheckBox.setToolTipText(syncBackupFolder);
            return timer;
        }
        return null;
    }
    
    // Copies source files that are not older than their backup copies into the backup folder;
    // the source is either a folder or a file listing the folders to copy.
    class DoSync {
        
        public DoSync() {
            String backupDestination = syncBackupFolder + "/" + jobCode + ".DIR" + "/";
            FileUtilities_2.CreateFolder(backupDestination);
            new DoSync(JOBDR, backupDestination);
        }

        public DoSync(String f1, String f2) {
            Vector sourceFolderList = new Vector();
            String source = f1;
            String destination = f2;
            if (FileUtilities_2.IsFolder(source)) {
                sourceFolderList.add(source);
            } else {
                ioFile iof = new ioFile(source);
                if (iof.OpenReadOnly() == true) {
                    while (!iof.eof()) {
                        sourceFolderList.add(iof.get_line());
                    }
                    iof.close();
                    // Clearing source means paths read from a list file are appended to the
                    // destination whole, not made relative.
                    source = "";
                } else {
                    JOptionPane.showMessageDialog(null, "Sync Project Folder '" + f2 + "' not available");
                    return;
                }
            }
            
            SyncSourceFolders(sourceFolderList, source, destination);
        }

        public void SyncSourceFolders(Vector sourceList, String sourceFolder, String destFolder) {
            // An empty folder list does nothing; a folder that cannot be listed gives null and is
            // skipped.
            if (sourceList.size() <= 0) {
                return;
            }
            for (int ct = 0; ct < sourceList.size(); ct++) {
                File dest;
                File[] srcFiles = new File((String) sourceList.get(ct)).listFiles();
                if (srcFiles != null) {
                    for (int fct = 0; fct < srcFiles.length; fct++) {
                        try {
                            if (srcFiles[fct].isDirectory()) {
                                Vector sublist = new Vector();
                                sublist.add(srcFiles[fct].getPath());
                                SyncSourceFolders(sublist, sourceFolder, destFolder);
                            } else {
                                // The backup path is the destination folder plus the source path
                                // with the leading sourceFolder removed. When the source was a
                                // list file, sourceFolder is "" and the whole source path is
                                // appended.
                                dest = new File(destFolder + srcFiles[fct].getPath().substring(sourceFolder.length()));
                                long s = GetFileDate(srcFiles[fct]);
                                long d = GetFileDate(dest);
                                // A file is copied when its source is as new or newer than the
                                // backup. A missing backup has lastModified 0, so it is always
                                // copied; equal times are copied again on every pass.
                                if (s >= d) {
                                    // A missing parent folder also reports lastModified 0, which
                                    // is how a missing folder is detected before the copy.
                                    if (GetFileDate(dest.getParentFile()) <= 0) {
                                        FileUtilities_2.CreateFolder(dest.getParent());
                                    }
                                    FileUtilities_2.CopyFile(srcFiles[fct].getAbsolutePath(), dest.getAbsolutePath());
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }
        }
    }
    
    public long GetFileDate(File f){
        return f.lastModified();
    }
    @Override
    public String toString() {
        return title;
    }
    
    public boolean UnLockProject(){
        CloseAllWSTables();
        return accessControl.UnLockProject();
    }
    
    public void UpdateElements() {
        int codeColumn = fmt.cp.FindColumn("CO");
        int muColumn = fmt.cp.FindColumn("%MU");
        for (int ct = 0; ct < fmt.tableData.size(); ct++) {
            
            // Element objects are created lazily and then reused; the element array must be at
            // least as long as the table, and a section keeps its number ct + 1.
            if (element[ct] == null){
                element[ct] = new Element(this, ct + 1);
            }
            
            // A missing code, description or unit column gives empty strings instead of failing.
            if (codeColumn > -1) {
                element[ct].elcode = fmt.GetString(ct, codeColumn);
            } else {
                element[ct].elcode = "";
            }
            
            if (fmt.cp.DescriptionColumn > -1) {
                element[ct].elname = fmt.GetString(ct, fmt.cp.DescriptionColumn);
            } else {
                element[ct].elname = "";
            }
            
            if (fmt.cp.UnitColumn > -1) {
                element[ct].elunit = fmt.GetString(ct, fmt.cp.UnitColumn);
            } else {
                element[ct].elunit = "";
            }
            
            // The quantity is read through the view model, so the model column is first mapped to
            // its view position.
            element[ct].elquant = Convert.StringToDouble( 
                    (String)editSectionList.tableModel.getValueAt(ct, editSectionList.tableModel.ViewColumn(fmt.cp.QtyColumn)));
            element[ct].elmu = fmt.GetValue(ct, muColumn);
            element[ct].elcost = elementCostTable.GetElementCost(ct + 1);
            element[ct].vetAdjustment = GetVettingAdjustment(ct + 1);
        }
    }

    public void ValidateDirectAssignments(){
        boolean errors = false;
        for (int ct = 0; ct < ba.entities.size(); ct++){
            AssignEntity e = (AssignEntity) ba.entities.get(ct);
            if (!e.destExists){
                e.GenerateErrorRecord(">>");
                errors = true;
            }
        }
    }
    
    public void ValidateOHCCDistributions() {
        
        if (useCCDistributions && !ccOHProrataToCC) {
            StringBuffer errorBuffer = new StringBuffer();
            boolean error = false;
            for (int ct = 0; ct < ccNumber; ct++) {
                // Only overhead that has an amount but no distributed amount is reported, and only
                // when cost category distributions are used without pro-rata.
                if (itemCosts.directOH[ct][0] != 0.0 && itemCosts.directOH[ct][1] == 0.0) {
                    GenerateErrorRecord((LTable)null, "OH amount '" + itemCosts.directOH[ct][0] + "' has not been distributed to CC '" + costCat.cat[ct].code + "' as there is no destination", -1, -1, true);
                }
            }
        }
    }
    
    public boolean ValidateProjectPassword(Component comp, Point pt){
        try {
            // An empty stored password lets everyone through. A cancelled prompt, or any exception
            // while checking, fails the check.
            if (wusPassword.length() <= 0) return true;
            String pwd = GUI_2.RequestPassword(comp, "Enter the Password", "", pt);
            if (pwd != null && pwd.equals(DecryptedPassword(wusPassword))) return true;
            LMessage.Inform(comp, "Invalid Password");
            return false;
        } catch (Exception e) {
            LMessage.Inform(comp, "Validate Password Failed");
            return false;
        }
    }

    public boolean ValidateProjectPassword(Component comp, Rectangle r) {
        return ValidateProjectPassword(comp, new Point(r.x, r.y));
    }
    
    public boolean VettingExists() {
        return FileUtilities_2.FileExists(VettingFilename("SCList"));
    }
    
    public String VettingFolder() {
        return JOBDR + "Vetting";
    }
    
    public String VettingFilename(String scde) {
        return VettingFolder() + "/" + jobCode + "." + scde;
    }
    
    public void ActivateRecalc(boolean flag) {
        recalcMonitor.Activate(flag);
        // Turning recalculation off blocks until the current section finishes, polling every 100
        // ms with no time limit.
        if (!flag) {
            while (recalcMonitor.currentSection != -1) {
                try {Thread.sleep(100);
                } catch (Exception e) {}
            }
        }
    }
    
    public void WaitForRecalc(int element){
        int loopCt = 0;
        // Only waits when the recalculation in progress is for this same section.
        if (recalcMonitor.currentSection != element) return;
        Notify("A RECALC is in progress....");
        SubNotify("Please wait...");
        while (recalcMonitor.currentSection == element) {
            try {Thread.sleep(100);
                // After about 100 polls of 100 ms, roughly 10 seconds, it asks the running
                // recalculation to abort. It waits 5 seconds, then clears the monitor state
                // whether or not the abort took effect.
                if (loopCt++ > 100) {
                    Notify("Attempting to Abort RECALC....");
                    if (recalcMonitor.wus != null) {
                        try {
                            recalcMonitor.wus.tableModel.abortRecalc = true;
                            Thread.sleep(5000);
                        } catch (Exception e) {
                        } finally {
                            recalcMonitor.wus = null;
                            recalcMonitor.RemoveTag(recalcMonitor.currentSection);
                            recalcMonitor.currentSection = -1;
                        }
                    }
                    break;
                }
            } catch (Exception e) {}
        }
        EndNotify();
    }

    public void WaitForRecalcCompletion(){
        if (recalcMonitor.currentSection == -1) return;
        Notify("Completing a Recalc in progress");
        // Loops with no sleep and no time limit until the recalculation monitor reports no
        // section.
        while (recalcMonitor.currentSection != -1) {
            try {SubNotify(ElementCode(recalcMonitor.currentSection) + ":" + ElementName(recalcMonitor.currentSection));
            }catch(Exception e){}
        }
        Constants.status.Hide();
    }
    
    public static String WindowTitle(String windowName, int style){
        try {
            return Global.windowName(windowName, style);
        } catch (Exception e) {
            VJClient.ExceptionError(e); return "";
        }
    }
}
