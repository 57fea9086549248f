package Project;

import static General.TestSupport.Find;
import static General.TestSupport.Start;
import static General.TestSupport.Tip;
import static General.TestSupport.Type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Common.LMessageDialog;

import General.Estimator;
import General.Global;
import General.TestSupport;
import General.ProjectList;
import General.UserDefaults;

import Tables.EWSTable;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lwst.TableData;

import org.junit.Test;

/**
 * The Project, Project Edit and Section tab jobs on projects made in the projects folder, run as
 * their buttons run them; the dialogs they open are answered by pressing their buttons.
 */
public class ProjectJobsTest {
    static {
        // Set first, as it only counts if set before preferences are first read.
        System.setProperty("java.util.prefs.userRoot", new File("prefs").getAbsolutePath());
        TestSupport.Basics();
        // Estimator state is shared by every test class in the JVM, so it is made only if no class
        // has made it yet.
        if (Estimator.projectList == null) {
            Estimator.projectList = new ProjectList();
            Estimator.userDefaults = new UserDefaults();
        }
        Estimator.Init();
        Estimator.updateTask.cancel();   // no update check in the middle of a job
        new File(Global.projectsFolder + "/Deleted Projects").mkdirs();   // as StartUp makes it
        if (!Estimator.GetProgramID())   // as StartUp does
            Estimator.SetProgramID();
        // Made once. Jobs run with no project open, such as Backup Project, are found in it.
        if (Global.mainWindow == null)
            Global.mainWindow = new General.MainWindow(Global.programName, 500, 400);
        // Backups and restores share one local folder, so a restore finds the zip a backup wrote.
        Global.preferences.backupFolder = Global.preferences.restoreFolder = new File("PJBackups").getAbsolutePath();
        new File(Global.preferences.backupFolder).mkdirs();
    }

    static final String DIR = Global.projectsFolder + "/";

    /** A template whose section list has CO, DESCRIPTION, COST and whose sections cost [QTY]*[RATE]. */
    static void Template() throws Exception {
        String dir = DIR + "Templates/PJStd.Dir/";
        if (new File(dir + "PJStd.SectionParms").exists())
            return;
        new File(dir).mkdirs();
        Files.writeString(new File(dir + "PJStd.Control").toPath(), Global.programVersion + "\n");
        Sheet(dir + "PJStd.CodelistParms", "CO", "DESCRIPTION", "COST");
        Sheet(dir + "PJStd.SectionParms", "DESCRIPTION", "UNIT", "QTY", "RATE", "COST");
    }

    static void Sheet(String file, String... headings) {
        TableData t = TestSupport.Sheet(headings);
        // Only sheets with a RATE column get COST = QTY x RATE; the section list keeps a plain
        // COST.
        if (t.cp.RateColumn >= 0)
            t.cp.lcolumn[t.cp.CostColumn].forms = "[QTY]*[RATE]";
        t.Save(file);
    }

    /** A new project from the template, opened, with sections A Foundations (10 x 150) and B Walls (4 x 25). */
    static Project_2 Project(String job) throws Exception {
        Template();
        assertTrue(Estimator.CreateProject(job, "PJStd"));
        Open(job);
        Project_2 proj = Estimator.projectList.Find(job);
        SwingUtilities.invokeAndWait(() -> {
            proj.EditSectionList();
            proj.editSectionList.SetValueAt("A", 0, 0);
            proj.editSectionList.SetValueAt("Foundations", 0, 1);
            proj.editSectionList.AddLine();
            proj.editSectionList.SetValueAt("B", 1, 0);
            proj.editSectionList.SetValueAt("Walls", 1, 1);
        });
        // The second call saves the list.
        SwingUtilities.invokeAndWait(proj::EditSectionList);   // Names: saves the list
        // Section columns are DESCRIPTION, UNIT, QTY, RATE and COST. So 10 x 150 = 1500 and 4 x 25
        // = 100, 1600 in all.
        Items(proj, 1, "Concrete", "10", "150");
        Items(proj, 2, "Blockwork", "4", "25");
        return proj;
    }

    static void Items(Project_2 proj, int section, String desc, String qty, String rate) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            EWSTable ews = proj.EditEstimateSection(section);
            Type(ews, 0, 0, desc);
            Type(ews, 0, 2, qty);
            Type(ews, 0, 3, rate);
            ews.lwindow.Close();
        });
    }

    /** A new project from the working folder's Standard template, opened. */
    static Project_2 Standard(String job) throws Exception {
        assertTrue(Estimator.CreateProject(job, "Standard"));
        Open(job);
        return Estimator.projectList.Find(job);
    }

    /** Opens the project as the Open button does once it is chosen. */
    static void Open(String job) throws Exception {
        boolean[] opened = {false};
        SwingUtilities.invokeAndWait(() -> opened[0] = Estimator.OpenProject(job));
        assertTrue(opened[0]);
    }

    /** Closes the project as its window's Exit (Alt) does. */
    static void Close(Project_2 proj) throws Exception {
        // Disposing the frame closes the project before invokeAndWait returns.
        SwingUtilities.invokeAndWait(proj.frame::dispose);
        assertFalse(Estimator.IsProjectOpen(proj.jobCode));
    }

    /** What the project's files hold: section names, section totals and the project cost. */
    static String Held(String job) {
        // Read from the files, not from the open project, so it also works on projects that are
        // closed or restored.
        String files = DIR + job + ".Dir/" + job;
        TableData fmt = new TableData(files + ".Codelist");
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < fmt.Size(); row++)
            sb.append(fmt.GetString(row, 0) + " " + fmt.GetString(row, 1) + " " + new TableData(files + ".b" + row).ValueColumnTotal() + "; ");
        return sb.toString();
    }

    /**
     * Totals are formatted as doubles, 1500.0 and 100.0.
     */
    static final String HELD = "A Foundations 1500.0; B Walls 100.0; ";

    @Test
    public void NewAsksForACodeRefusesAnEmptyOneAndOpensTheProject() throws Exception {
        Template();
        // With a default template set, the new project dialog takes only the job code.
        Global.preferences.defaultTemplate = "PJStd";
        CountDownLatch done = Start(() -> Estimator.CreateProject((lwst.LWindow) null));
        // The empty code is refused first; PJNEW is then accepted.
        String said = Answer(done, "", "PJNEW");
        assertTrue(said.contains("Job Code cannot be empty"));
        assertTrue(new File(DIR + "PJNEW.Dir/PJNEW.Control").exists());
        assertEquals("PJNEW", Global.currentProject.jobCode);
        Close(Global.currentProject);
    }

    @Test
    public void SavedClosedAndOpenedAgainHoldsTheSameSectionsItemsAndTotals() throws Exception {
        Project_2 proj = Project("PJSAVE");
        assertEquals(1600, proj.elementCostTable.projectCost, 1e-9);
        Close(proj);
        assertEquals(HELD, Held("PJSAVE"));
        Open("PJSAVE");
        proj = Estimator.projectList.Find("PJSAVE");
        assertEquals("Walls", proj.ElementName(2));
        assertEquals(1600, proj.elementCostTable.projectCost, 1e-9);
        Close(proj);
    }

    @Test
    public void CopyHoldsWhatTheOriginalHeld() throws Exception {
        Project_2 proj = Project("PJORIG");
        Answer(Start(proj::Duplicate), "PJDUP");
        assertTrue(Estimator.IsProjectOpen("PJDUP"));
        Close(Estimator.projectList.Find("PJDUP"));
        Close(proj);
        assertEquals(HELD, Held("PJDUP"));
    }

    @Test
    public void DeleteAsksFirstAndRemovesTheFiles() throws Exception {
        Project_2 proj = Project("PJDEL");
        // The first Delete is cancelled and must leave the folder. The second, answered OK,
        // removes it.
        assertTrue(Answer(Start(proj::Delete), "!Cancel").contains("DELETE Project 'PJDEL'"));
        assertTrue(new File(DIR + "PJDEL.Dir").exists());
        Answer(Start(proj::Delete));
        assertFalse(new File(DIR + "PJDEL.Dir").exists());
        assertFalse(Estimator.IsProjectOpen("PJDEL"));
    }

    @Test
    public void RestoredBackupHoldsWhatTheProjectHeld() throws Exception {
        Project_2 proj = Project("PJBAK");
        String[] zip = {null};
        Answer(Start(() -> zip[0] = proj.BackUp(true, true, 0)), "BACKUP");   // the dialog's BackUp button, Zipped
        assertTrue(new File(zip[0]).exists());
        Close(proj);
        // Deleted so the restore has to make the project again from the zip.
        assertTrue(Estimator.DeleteProject("PJBAK"));
        // The restore's file chooser is given the zip's path.
        Answer(Start(() -> Estimator.RestoreProject(null)), zip[0]);
        assertEquals(HELD, Held("PJBAK"));
    }

    @Test
    public void BackUpToAMissingFolderWithTheChooserCancelledFails() throws Exception {
        Project_2 proj = Project("PJBAKGONE");
        String folder = Global.preferences.backupFolder;
        Global.preferences.backupFolder = new File("PJGone").getAbsolutePath();   // not there
        try {
            // "BACKUP" presses the dialog's button; "" cancels the chooser for another folder.
            assertTrue(Answer(Start(() -> proj.BackUp(true, true, 0)), "BACKUP", "").contains("Backup Folder is Unavailable"));
        } finally {
            // Put back so the other tests still back up into the shared folder.
            Global.preferences.backupFolder = folder;
        }
        assertEquals("Backup Failed", proj.statusPanel.getText());
        Close(proj);
    }

    @Test
    public void BackUpWithNoProjectOpenZipsTheChosenProject() throws Exception {
        Close(Project("PJBAKALL"));
        File zip = new File(Global.preferences.backupFolder + "/PJBAKALL.estzip");
        // With no project open, the Select Project list asks which one to zip.
        assertTrue(Answer(Start(Tip(Global.mainWindow, "Backup Project")::doClick), "PJBAKALL").contains("Backup Successful"));
        assertTrue(zip.length() > 0);
    }

    /** A press, release and click on the box, as the mouse gives them. */
    static void Click(AbstractButton box) {
        // All three are sent so the button's own mouse listener sees a full press, release and
        // click.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
            box.dispatchEvent(new MouseEvent(box, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    static JCheckBox Box(Project_2 proj, String text) {
        return (JCheckBox) Find(proj.projectPanel.projectDetailsPanel.dataPanel, c -> c instanceof JCheckBox && text.equals(((JCheckBox) c).getText()));
    }

    @Test
    public void UseVettedCostsBeforeATransferIsRefusedAndLeftUnticked() throws Exception {
        Project_2 proj = Standard("PJVET");
        JCheckBox box = Box(proj, "Use Vetted Costs");
        assertTrue(Answer(Start(() -> Click(box))).contains("Vetting Sheets MUST be TRANSFERRED first"));
        assertFalse(box.isSelected() || proj.includeVettingFlag);
        Close(proj);
    }

    @Test
    public void SyncedBackupCancelledOrUntickedLeavesNoSyncTimer() throws Exception {
        Project_2 proj = Project("PJSYNC");
        JCheckBox box = Box(proj, "Synced Backup");
        Answer(Start(() -> Click(box)), "");   // ticked, the folder chooser cancelled
        assertTrue(!box.isSelected() && proj.syncTimer == null);
        File folder = new File("PJSyncFolder").getAbsoluteFile();
        folder.mkdirs();
        Answer(Start(() -> Click(box)), folder.getPath());   // ticked: the sync folder chosen
        assertTrue(box.isSelected() && proj.syncTimer != null);
        // Unticking asks nothing.
        SwingUtilities.invokeAndWait(() -> Click(box));
        assertTrue(!box.isSelected() && proj.syncTimer == null);
        Close(proj);
    }

    @Test
    public void NamesEditsTheSectionListAndSavesIt() throws Exception {
        Project_2 proj = Project("PJNAMES");
        SwingUtilities.invokeAndWait(() -> {
            proj.EditSectionList();
            proj.editSectionList.SetValueAt("Brick Walls", 1, 1);
            proj.EditSectionList();
        });
        assertEquals("Brick Walls", new TableData(proj.CodeListFileName()).GetString(1, 1));
        Close(proj);
    }

    @Test
    public void UnlockRemovesAnotherUsersLock() throws Exception {
        Project_2 proj = Project("PJLOCK");
        Close(proj);
        new File(DIR + "PJLOCK.Dir/_access/1").mkdirs();
        // A lock held in another user's name.
        new File(DIR + "PJLOCK.Dir/_access/1/someone-else").createNewFile();
        assertTrue(Estimator.IsProjectInUse("PJLOCK"));   // the project list's Delete leaves it
        assertTrue(Answer(Start(() -> Estimator.OpenProject("PJLOCK"))).contains("IN USE"));
        assertFalse(Estimator.IsProjectOpen("PJLOCK"));
        Answer(Start(() -> Estimator.UnlockProject("PJLOCK")));
        assertFalse(new File(DIR + "PJLOCK.Dir/_access").exists());
        Open("PJLOCK");
        Close(Estimator.projectList.Find("PJLOCK"));
    }

    @Test
    public void TemplateMadeFromAProjectMakesNewProjectsLikeIt() throws Exception {
        Project_2 proj = Project("PJTPLSRC");
        assertTrue(Answer(Start(proj::MakeTemplate), "PJTPL").isEmpty());   // not secured: only the name is asked
        Close(proj);
        assertTrue(new File(DIR + "Templates/PJTPL.Dir/PJTPL.Codelist").exists());
        assertFalse(new File(DIR + "Templates/PJTPL.Dir/_access").exists());
        assertTrue(Estimator.CreateProject("PJFROMTPL", "PJTPL"));
        assertEquals(HELD, Held("PJFROMTPL"));
    }

    @Test
    public void FindListsTheItemsHoldingTheTextExactlyOrInAnyCase() throws Exception {
        Project_2 proj = Project("PJFIND");
        // Each case is text, exact case, and how many items are expected. Only a search that
        // ignores case finds "concrete".
        for (String[] search : new String[][] {{"Concrete", "true", "1"}, {"concrete", "true", "0"}, {"concrete", "false", "1"}}) {
            Locator loc = new Locator(proj, new Printing.TextDataFilter(search[0], false, "", Boolean.parseBoolean(search[1])));
            loc.CreateList(0, proj.printOptions.lastElement - 1, false, false);   // as SearchForText does
            assertEquals(search[0] + " " + search[1], Integer.parseInt(search[2]), loc.root.getChildCount());
        }
        Close(proj);
    }

    @Test
    public void SectionCopyPasteDeleteAndRestoreBackup() throws Exception {
        Project_2 proj = Project("PJSEC");
        TabPanels.ProjectSectionTabPanel tab = new TabPanels.ProjectSectionTabPanel(proj);
        // The button panel is private, so it is reached by reflection.
        java.lang.reflect.Field panel = tab.getClass().getDeclaredField("dataPanel");
        panel.setAccessible(true);
        Container buttons = (Container) panel.get(tab);
        SwingUtilities.invokeAndWait(() -> {
            proj.EditSectionList();
            // A third section, C, is added and saved to paste into.
            proj.editSectionList.AddLine();
            proj.editSectionList.SetValueAt("C", 2, 0);
            proj.editSectionList.SetValueAt("Copy of A", 2, 1);
            proj.EditSectionList();
            proj.editSectionList.table.changeSelection(0, 0, false, false);
            Tip(buttons, "Copy Selected Section").doClick();
            proj.editSectionList.table.changeSelection(2, 0, false, false);
            Tip(buttons, "Paste into Selected Section").doClick();
        });
        assertEquals(1500, new TableData(proj.ElementFileName(3)).ValueColumnTotal(), 1e-9);
        // 1500 + 100 + the pasted 1500 = 3100.
        assertEquals(3100, proj.elementCostTable.projectCost, 1e-9);
        assertTrue(Answer(Start(Tip(buttons, "Delete Selected Section")::doClick)).contains("Delete DATA for section 'Copy of A'"));
        assertFalse(proj.EWSExists(3));
        assertTrue(Answer(Start(Tip(buttons, "Restore Section Backup")::doClick)).contains("Restore successful"));
        assertEquals(1500, new TableData(proj.ElementFileName(3)).ValueColumnTotal(), 1e-9);
        // The restore brings back both the section and the project total.
        assertEquals(3100, proj.elementCostTable.projectCost, 1e-9);
        String backups = proj.JOBDR + "Backup/" + proj.jobCode + ".b";
        SwingUtilities.invokeAndWait(() -> {   // a section inserted first: the backups move down with their sections
            proj.EditSectionList();
            proj.editSectionList.InsertLine(0);
        });
        assertTrue(new File(backups + 3).exists() && !new File(backups + 0).exists());
        Close(proj);
    }

    // ---- helpers: run a job on the event thread, answer the dialogs it opens ----

    /**
     * Answers the dialogs the job shows until it ends and gives the messages' texts. Messages get
     * OK (or Cancel for a "!Cancel" reply); a request, the new project dialog, the backup dialog, the
     * project list and a file chooser (an empty reply: Cancel) take the next reply.
     */
    static String Answer(CountDownLatch done, String... replies) throws Exception {
        LinkedList<String> next = new LinkedList<>(Arrays.asList(replies));
        StringBuilder texts = new StringBuilder();
        // No job may take more than 90 s; the dialogs are looked for every 300 ms.
        long end = System.currentTimeMillis() + 90000;
        while (!done.await(300, TimeUnit.MILLISECONDS)) {
            assertTrue("the job ends", System.currentTimeMillis() < end);
            JDialog d = null;   // one dialog a pass, a message before the dialog it sits on
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && (d == null || w instanceof LMessageDialog))
                    d = (JDialog) w;
            if (d != null) {
                AbstractButton b = null;
                if (d instanceof LMessageDialog) {
                    texts.append(((LMessageDialog) d).textLabel.getText());
                    // "!Cancel" is used only when it is the next reply; the remove inside the
                    // condition consumes it. Otherwise OK is pressed and no reply is used.
                    b = "!Cancel".equals(next.peek()) && next.remove() != null ? ((LMessageDialog) d).cancelButton : ((LMessageDialog) d).okButton2;
                }
                else if (Find(d, JFileChooser.class) != null) {
                    JFileChooser fc = (JFileChooser) Find(d, JFileChooser.class);
                    // A chooser with no reply left throws here, which ends the test.
                    File f = new File(next.remove());
                    // invokeLater, as approving or cancelling closes a modal dialog whose show
                    // blocks the job.
                    SwingUtilities.invokeLater(() -> {
                        fc.setSelectedFile(f);
                        // An empty reply cancels the chooser.
                        if (f.getPath().isEmpty())
                            fc.cancelSelection();
                        else
                            fc.approveSelection();
                    });
                }
                else if (d.getTitle().startsWith("Backing Up"))
                    b = Button(d, next.remove());
                else if (d.getTitle().equals("Select Project")) {
                    JTable t = (JTable) Find(d, JTable.class);
                    String job = next.remove();
                    SwingUtilities.invokeAndWait(() -> {
                        for (int row = 0; row < t.getRowCount(); row++)
                            if (job.equals(t.getValueAt(row, 0)))
                                t.setRowSelectionInterval(row, row);
                    });
                    b = Button(d, "Select");
                }
                else {
                    JTextField field = (JTextField) Find(d, JTextField.class);
                    b = Button(d, d.getTitle().equals("Request") ? "Done" : "Create");
                    // A reply is used only when the dialog has both a field and the button;
                    // otherwise the button is clicked with the field as it stands.
                    if (b != null && field != null && !next.isEmpty()) {
                        String reply = next.remove();
                        SwingUtilities.invokeAndWait(() -> field.setText(reply));
                    }
                }
                // invokeLater, so this thread is not held while the modal dialog closes and the
                // job goes on.
                if (b != null)
                    SwingUtilities.invokeLater(b::doClick);
                Thread.sleep(1000);   // a message the click brings up is showing by then
            }
        }
        return texts.toString();
    }

    static AbstractButton Button(Container c, String text) {
        // The first button whose text matches, ignoring case.
        return (AbstractButton) TestSupport.Find(c, b -> b instanceof AbstractButton && text.equalsIgnoreCase(((AbstractButton) b).getText()));
    }
}
