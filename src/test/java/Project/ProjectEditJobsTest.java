package Project;

import static General.TestSupport.Start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Common.Constants;

import General.Estimator;
import General.Global;
import General.TestSupport;

import Tables.EWSTable;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lwst.LTable;
import lwst.TableData;

import org.junit.Test;

/**
 * The Project Edit tab's jobs (GCF LookUp, Expand CC+), Help > Edit Query Sheet, the project details, precisions and MORE
 * settings kept over a close and reopen, and the worksheet tab's Expand CC+, run from their buttons
 * on projects made from templates as ProjectJobsTest makes them.
 */
public class ProjectEditJobsTest {
    static final String DIR = ProjectJobsTest.DIR;

    /** A sheet with these headings and one blank line, no cost column needed. */
    static TableData Plain(String... headings) {
        TableData t = new TableData(headings.length);
        for (int c = 0; c < headings.length; c++)
            t.cp.lcolumn[c].heading = headings[c];
        t.tableData.add(t.NewLine());
        t.GetMajorColumns();
        return t;
    }

    /** A template whose sections, rate work-ups and resource library carry RC and CC columns, as composites need. */
    static void CCTemplate() throws Exception {
        ProjectJobsTest.Template();   // the shared set-up
        String dir = DIR + "Templates/PECC.Dir/PECC.";
        if (new File(dir + "SectionParms").exists())
            return;
        new File(dir).getParentFile().mkdirs();
        Files.writeString(new File(dir + "Control").toPath(), Global.programVersion + "\n");
        ProjectJobsTest.Sheet(dir + "CodelistParms", "CO", "DESCRIPTION", "COST");
        for (String parms : new String[] {"SectionParms", "rateparms"}) {
            TableData t = TestSupport.Sheet("RC", "CC", "DESCRIPTION", "UNIT", "CALC", "QTY", "RATE", "COST");
            t.cp.lcolumn[5].forms = "[CALC]";
            t.cp.lcolumn[6].workup_sheet_type = 4;
            t.cp.lcolumn[7].forms = "[QTY]*[RATE]";
            t.Save(dir + parms);
        }
        TableData t = Plain("RC", "CC", "DESCRIPTION", "UNIT", "RATE");
        t.cp.lcolumn[4].workup_sheet_type = 4;
        t.cp.lcolumn[4].column_format_type = Constants.rate_format;
        t.Save(dir + "Resources");
    }

    /**
     * A project whose library holds brick BRK at 0.5 and the composite WALL built up from 60 BRK
     * (30 a m2), and whose section A Walls holds 10 m2 of WALL taken from the section's RC list;
     * the section is left open.
     */
    static EWSTable Composites(String job) throws Exception {
        CCTemplate();
        assertTrue(Estimator.CreateProject(job, "PECC"));
        ProjectJobsTest.Open(job);
        Project_2 proj = Estimator.projectList.Find(job);
        EWSTable[] ews = {null};
        SwingUtilities.invokeAndWait(() -> {
            proj.editSectionList.SetValueAt("A", 0, 0);
            proj.editSectionList.SetValueAt("Walls", 0, 1);
            LTable rcl = proj.EditResourceLibrary(null);
            Line(rcl, 0, "BRK", "", "Brick", "No", "0.5");
            rcl.AddLine();
            Line(rcl, 1, "WALL", "", "Brick wall", "m2");
            rcl.DoubleClicked(1, 4);                       // a blank RATE: the composite's build-up
            LTable wus = ((TableData) rcl.td.Cell(1, 4)).ParentWindow().ltable;
            Line(wus, 0, "BRK", "", "", "", "60", "", "0.5");
            wus.lwindow.Close();
            rcl.lwindow.Close();
            ews[0] = proj.EditEstimateSection(1);
            JTable list = ews[0].rcListPanel.rcListTable.table;
            for (int row = 0; row < list.getRowCount(); row++)
                if ("WALL".equals(list.getValueAt(row, ews[0].rcListPanel.rcListTable.rcColumn)))
                    ews[0].rcListPanel.rcListTable.AddRC(row);
            TestSupport.Type(ews[0], 0, 4, "10");
        });
        assertEquals("+", ews[0].td.GetString(0, 1));
        assertEquals(300, ews[0].td.ValueColumnTotal(), 1e-9);
        return ews[0];
    }

    static void Line(LTable t, int row, String... entries) {
        for (int col = 0; col < entries.length; col++)
            if (!entries[col].isEmpty())
                TestSupport.Type(t, row, col, entries[col]);
    }

    /** The composite line left blank and its brick in its place: 10 x 60 bricks at 0.5. */
    static void Expanded(TableData td) {
        assertEquals("", td.GetString(0, 0));
        assertEquals("BRK", td.GetString(1, 0));
        assertEquals(600, td.GetValue(1, 5), 1e-9);
        assertEquals(300, td.GetValue(1, 7), 1e-9);
        assertEquals(300, td.ValueColumnTotal(), 1e-9);
    }

    @Test
    public void ExpandCCPlusPutsEachCompositesResourcesInTheSavedSections() throws Exception {
        EWSTable ews = Composites("PECC1");
        Project_2 proj = ews.thisProject;
        SwingUtilities.invokeAndWait(ews.lwindow::Close);
        AbstractButton b = TestSupport.Tip(proj.projectPanel.projectTabbedPane.petp.dataPanel, "Expand All Composites");
        assertTrue(ProjectJobsTest.Answer(Start(b::doClick)).contains("Expand Composites in Project?"));
        for (int i = 0; i < 300 && (proj.accessControl.IsProjectLocked() || !"BRK".equals(new TableData(proj.ElementFileName(1)).GetString(1, 0))); i++)
            Thread.sleep(100);   // expansion runs on its own thread
        Expanded(new TableData(proj.ElementFileName(1)));
        ProjectJobsTest.Close(proj);
    }

    @Test
    public void WorksheetExpandCCPlusExpandsTheOpenSection() throws Exception {
        EWSTable ews = Composites("PECC2");
        SwingUtilities.invokeAndWait(TestSupport.Tip(ews.lwindow.getContentPane(), "Expand All Composites")::doClick);
        Expanded(ews.td);
        assertEquals(300, ews.thisProject.elementCostTable.GetElementCost(1), 1e-9);
        ProjectJobsTest.Close(ews.thisProject);
    }

    @Test
    public void LibraryRateWorkUpKeepsItsTypeThroughAProjectRecalculate() throws Exception {
        EWSTable ews = Composites("PECC3");
        Project_2 proj = ews.thisProject;
        SwingUtilities.invokeAndWait(ews.lwindow::Close);
        proj.recalcMonitor.TagRCF(true);   // as the Recalculate dialog's "Enforce a Complete Recalc" does
        ProjectJobsTest.Answer(Start(() -> proj.Recalculate(false)));   // the library is recalculated and saved first
        assertEquals(Constants.rwus_fl, ((TableData) new TableData(proj.localResources.td.dataFilename).Cell(1, 4)).btd.moduleType);
        ProjectJobsTest.Close(proj);
    }

    @Test
    public void LibraryCompositesRateWorkUpLineChangeGivesItsRateWithNoError() throws Exception {
        EWSTable ews = Composites("PECC4");
        Project_2 proj = ews.thisProject;
        File log = new File(Constants.logFile);
        log.delete();
        SwingUtilities.invokeAndWait(() -> {
            LTable rcl = proj.EditResourceLibrary(null);
            rcl.DoubleClicked(1, 4);
            LTable wus = ((TableData) rcl.td.Cell(1, 4)).ParentWindow().ltable;
            Line(wus, 0, "", "", "", "", "", "", "0.6");   // the brick's RATE: 60 at 0.6
            wus.lwindow.Close();
            rcl.lwindow.Close();
        });
        assertFalse("the library has no COST column for the work-up to set", log.exists());
        assertEquals(36, new TableData(proj.SetProjectFileName("Resources")).GetValue(1, 4), 1e-9);
        ProjectJobsTest.Close(proj);
    }

    @Test
    public void LibraryControlClickRevertsToATimedBackup() throws Exception {
        CCTemplate();
        assertTrue(Estimator.CreateProject("PEREV", "PECC"));
        ProjectJobsTest.Open("PEREV");
        Project_2 proj = Estimator.projectList.Find("PEREV");
        SwingUtilities.invokeAndWait(() -> {
            LTable rcl = proj.EditResourceLibrary(null);
            Line(rcl, 0, "SAND", "", "Sand", "t", "20");
            rcl.Backup(Global.preferences.timedBackUpNumber);   // as the timed backup task keeps it
            Line(rcl, 0, "", "", "", "", "25");
            rcl.lwindow.Close();
        });
        AbstractButton b = TestSupport.Tip(proj.projectPanel.projectTabbedPane.petp.dataPanel, "Edit Resource Library");
        CountDownLatch done = Start(() -> b.dispatchEvent(new java.awt.event.MouseEvent(b, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, java.awt.event.InputEvent.CTRL_DOWN_MASK, 1, 1, 1, false)));
        Common.LMessageDialog confirm = (Common.LMessageDialog) Showing(w -> w instanceof Common.LMessageDialog);
        assertTrue(confirm.textLabel.getText().contains("REVERT to a previous BACKUP"));
        SwingUtilities.invokeLater(confirm.okButton2::doClick);
        javax.swing.JFileChooser fc = (javax.swing.JFileChooser) TestSupport.Find(Showing(w -> w instanceof JDialog && TestSupport.Find(w, javax.swing.JFileChooser.class) != null), javax.swing.JFileChooser.class);
        File backup = new File(fc.getCurrentDirectory(), "PEREV.Resources.1");   // the newest, where the chooser opens
        SwingUtilities.invokeLater(() -> {
            fc.setSelectedFile(backup);
            fc.approveSelection();
        });
        assertTrue(ProjectJobsTest.Answer(done).contains("REVERT was Successful"));
        assertEquals(20, new TableData(proj.SetProjectFileName("Resources")).GetValue(0, 4), 1e-9);
        ProjectJobsTest.Close(proj);
    }

    @Test
    public void AccountCodesWriteABridgingLineForEachCostedItem() throws Exception {
        Project_2 proj = ProjectJobsTest.Project("PEACC");
        List<String> lines = AccountCodes(proj);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("A\tConcrete\t") && lines.get(0).endsWith("\t10.0\t150.0\t1500.0"));
        assertTrue(lines.get(1), lines.get(1).startsWith("B\tBlockwork\t") && lines.get(1).endsWith("\t4.0\t25.0\t100.0"));
        ProjectJobsTest.Close(proj);
    }

    @Test
    public void AccountCodesWithSubcategoryMarkupsMarkEachResourceUpByItsOwnCC() throws Exception {
        Project_2 proj = ProjectJobsTest.Standard("PESUB");
        SwingUtilities.invokeAndWait(() -> {
            proj.costCat.cat[0].subcode[0] = "01";          // MORE...: LA01 at 50 %, MA01 at 10 %, Use Subcategory Markups
            proj.costCat.cat[0].adjustment[0] = 50;
            proj.costCat.cat[1].subcode[0] = "01";
            proj.costCat.cat[1].adjustment[0] = 10;
            proj.useSubcategoryMarkups = true;
            proj.printOptions.includeMarkups = true;        // Print: Include Markups/Distributions
            proj.editSectionList.SetValueAt("A", 0, 0);
            proj.editSectionList.SetValueAt("Walls", 0, 1);
            LTable rcl = proj.EditResourceLibrary(null);
            Line(rcl, 0, "R1", "LA01", "Labour", "hr", "10");
            rcl.AddLine();
            Line(rcl, 1, "R2", "MA01", "Brick", "nr", "100");
            rcl.lwindow.dispatchEvent(new WindowEvent(rcl.lwindow, WindowEvent.WINDOW_CLOSING));   // its close box
            EWSTable ews = proj.EditEstimateSection(1);
            ews.rcListPanel.rcListTable.AddRC(1);           // R2
            TestSupport.Type(ews, 0, ews.td.cp.QtyColumn, "1");
            ews.lwindow.Close();
        });
        String line = AccountCodes(proj).get(0);
        assertTrue(line, line.startsWith("A\tBrick\t") && line.endsWith("\t1.0\t110.0\t110.0"));   // 100 and MA01's 10 %
        ProjectJobsTest.Close(proj);
    }

    /** The Account Codes job with DESCRIPTION as the code column: the lines of the file it writes. */
    static List<String> AccountCodes(Project_2 proj) throws Exception {
        AbstractButton b = TestSupport.Tip(proj.projectPanel.projectTabbedPane.petp.dataPanel, "Create Account Bridging files");
        CountDownLatch done = Start(b::doClick);
        Container dlg = (Container) Showing(w -> w instanceof JDialog && "Choose from List".equals(((JDialog) w).getTitle()));
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JComboBox) TestSupport.Find(dlg, javax.swing.JComboBox.class)).setSelectedItem("DESCRIPTION"));
        SwingUtilities.invokeLater(ProjectJobsTest.Button(dlg, "Use Selected")::doClick);
        assertTrue(ProjectJobsTest.Answer(done).contains("Creation Complete with 0 errors"));
        return Files.readAllLines(new File(proj.JOBDR + "Documents/Accountcodes.txt").toPath());
    }

    /** The showing window that is wanted, waited for up to 10 s. */
    static Window Showing(java.util.function.Predicate<Window> wanted) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && wanted.test(w))
                    return w;
        throw new AssertionError("No such window showing");
    }

    @Test
    public void GcfLookUpOpensTheProjectsLookUpSheet() throws Exception {
        Project_2 proj = ProjectJobsTest.Standard("PEGCF");
        AbstractButton b = TestSupport.Tip(proj.projectPanel.projectTabbedPane.petp.dataPanel, "Gantt/Cash Flow Look Up Data");
        assertTrue("no 'Template is missing' message", Start(b::doClick).await(10, TimeUnit.SECONDS));
        LTable lt = proj.tableList.Find("GCF");
        assertEquals("Gantt/Cash Flow Lookup Data", lt.lwindow.getTitle());
        assertTrue(lt.lwindow.isShowing());
        assertTrue(lt.td.FindColumn("Activity") >= 0 && lt.td.FindColumn("WBS") >= 0);   // as the GCFLookUp formula reads them
        ProjectJobsTest.Close(proj);
    }

    @Test
    public void LibraryAndGcfLookUpWindowsCloseWithOneClickAndKeepWhatWasTyped() throws Exception {
        Project_2 proj = ProjectJobsTest.Standard("PECLOSE");
        File log = new File(Constants.logFile);
        log.delete();
        for (boolean esc : new boolean[] {false, true}) {
            int rate = esc ? 25 : 20;
            LTable[] t = new LTable[2];
            SwingUtilities.invokeAndWait(() -> {
                t[0] = proj.EditResourceLibrary(null);
                Line(t[0], 0, "SAND", "", "Sand", "t", "" + rate);
            });
            CloseBox(t[0], esc);
            SwingUtilities.invokeAndWait(() -> {
                proj.EditGCFLookUp();
                t[1] = proj.tableList.Find("GCF");
                TestSupport.Type(t[1], 0, t[1].td.FindColumn("Activity"), "Dig" + rate);
            });
            CloseBox(t[1], esc);
            assertFalse(t[0].lwindow.isDisplayable() || t[1].lwindow.isDisplayable());
            assertEquals(rate, new TableData(proj.SetProjectFileName("Resources")).GetValue(0, 4), 1e-9);
            TableData gcf = new TableData(proj.SetProjectFileName("GCFLookUp"));
            assertEquals("Dig" + rate, gcf.GetString(0, gcf.FindColumn("Activity")));
        }
        assertFalse("closing logs no error", log.exists());
        ProjectJobsTest.Close(proj);
    }

    /** One click on the table's window's close box, or Esc in the table as its key binding takes it. */
    static void CloseBox(LTable t, boolean esc) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (esc)
                t.table.getActionMap().get("ESCAPE").actionPerformed(null);
            else
                t.lwindow.dispatchEvent(new WindowEvent(t.lwindow, WindowEvent.WINDOW_CLOSING));
        });
    }

    @Test
    public void LibraryResourceUsedOnAnItemGivesItsRate() throws Exception {
        Project_2 proj = ProjectJobsTest.Standard("PERC");
        EWSTable[] ews = {null};
        SwingUtilities.invokeAndWait(() -> {
            proj.editSectionList.SetValueAt("A", 0, 0);
            proj.editSectionList.SetValueAt("Paths", 0, 1);
            LTable rcl = proj.EditResourceLibrary(null);
            Line(rcl, 0, "SAND", "", "Sand", "t", "20");
            rcl.lwindow.Close();
            ews[0] = proj.EditEstimateSection(1);
            ews[0].rcListPanel.rcListTable.AddRC(0);       // the section's RC list: the library's first resource
            TestSupport.Type(ews[0], 0, ews[0].td.cp.QtyColumn, "3");
        });
        assertEquals("Sand", ews[0].td.GetString(0, ews[0].td.cp.DescriptionColumn));
        assertEquals(20, ews[0].td.GetValue(0, ews[0].td.cp.RateColumn), 1e-9);
        assertEquals(60, ews[0].td.ValueColumnTotal(), 1e-9);
        ProjectJobsTest.Close(proj);
    }

    @Test
    public void LibraryListShowsTheResourcesAfterOneWithAnEmptyCell() throws Exception {
        EWSTable ews = Composites("PENUL");
        SwingUtilities.invokeAndWait(() -> {
            ((java.util.Vector) ews.rcListPanel.rcListTable.data.get(0)).set(0, null);   // BRK's RC cell holds nothing
            ews.rcListPanel.rcListTable.ResetSearch(true);
        });
        assertEquals("WALL", ews.rcListPanel.rcListTable.table.getValueAt(1, ews.rcListPanel.rcListTable.rcColumn));
        ProjectJobsTest.Close(ews.thisProject);
    }

    @Test
    public void HelpEditQuerySheetOpensTheUsersSheetFromTheMaster() throws Exception {
        Project_2 proj = ProjectJobsTest.Standard("PEQS");
        assertTrue("no 'Query Sheet Template is missing' message", Start(proj::EditQuerySheet).await(10, TimeUnit.SECONDS));
        LTable qs = proj.tableList.Find(Global.userName + ".QS");
        assertTrue(qs.lwindow.isShowing());
        assertTrue(new File(proj.JOBDR + Global.userName + ".QuerySheet").exists());
        ProjectJobsTest.Close(proj);
    }

    /** The text fields in the panel, in the order they were added. */
    static List<JTextField> Fields(Container c) {
        List<JTextField> fields = new ArrayList<>();
        TestSupport.Find(c, f -> f instanceof JTextField && fields.add((JTextField) f) && false);
        return fields;
    }

    /** Types the entry into the field as its key listeners see it. */
    static void Key(JTextField field, String entry) {
        field.setText(entry);
        for (KeyListener kl : field.getKeyListeners())
            kl.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, entry.charAt(entry.length() - 1)));
    }

    static String Shown(LTable t, int row, int col) {
        return ((JLabel) t.table.prepareRenderer(t.table.getCellRenderer(row, t.table.convertColumnIndexToView(col)), row, t.table.convertColumnIndexToView(col))).getText();
    }

    @Test
    public void DetailsAndPrecisionsAreKeptOverACloseAndShowInTheSheets() throws Exception {
        Project_2 proj = ProjectJobsTest.Project("PEDET");
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> details = Fields(proj.projectPanel.projectDetailsPanel.dataPanel);
            Key(details.get(0), "Office Block");
            Key(details.get(4), "J-42");
            Key(Fields(proj.projectPanel.projectPrecisionsPanel.dataPanel).get(2), "3");   // Costs
        });
        ProjectJobsTest.Close(proj);
        ProjectJobsTest.Open("PEDET");
        Project_2 again = Estimator.projectList.Find("PEDET");
        List<JTextField> details = Fields(again.projectPanel.projectDetailsPanel.dataPanel);
        assertEquals("Office Block", details.get(0).getText());
        assertEquals("J-42", details.get(4).getText());
        assertEquals("3", Fields(again.projectPanel.projectPrecisionsPanel.dataPanel).get(2).getText());
        assertEquals("1,600.000", again.projectCostPanel.getText());   // costs to 3 places
        EWSTable[] ews = {null};
        SwingUtilities.invokeAndWait(() -> ews[0] = again.EditEstimateSection(1));
        assertEquals("1,500.000", Shown(ews[0], 0, 4));
        ProjectJobsTest.Close(again);
    }

    @Test
    public void MoreDetailsAndCurrenciesAreKeptOverACloseAndOpen() throws Exception {
        Project_2 proj = ProjectJobsTest.Project("PEMORE");
        AbstractButton more = ProjectJobsTest.Button(proj.projectPanel.detailsPanel, "<html><u>M</u>ORE...</html>");
        CountDownLatch done = Start(more::doClick);
        JDialog dlg = Dialog("Editing More Project Defaults");
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = Fields(dlg.getContentPane());
            fields.get(1).setText("EUR");           // Bid Currency Symbol
            fields.get(2).setText("01/03/2026");    // Base Cost Date
        });
        TestSupport.Click("Define Currencies");
        JDialog rates = Dialog("Editing Exchange Rates");
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = Fields(rates.getContentPane());   // code, name, rate of the first currency
            fields.get(0).setText("USD");
            fields.get(1).setText("US Dollar");
            fields.get(2).setText("0.9");
        });
        TestSupport.Click("Accept");
        TestSupport.Click("Accept Changes");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ProjectJobsTest.Close(proj);
        ProjectJobsTest.Open("PEMORE");
        Project_2 again = Estimator.projectList.Find("PEMORE");
        assertEquals("EUR", again.currencySymbol);
        assertEquals("01/03/2026", again.costBaseDate);
        assertEquals("US Dollar", again.currencies.name[again.currencies.FindCurrency("USD")]);
        assertEquals(0.9, again.currencies.GetExchangeRate("USD"), 1e-9);
        ProjectJobsTest.Close(again);
    }

    @Test
    public void GreyedIncludeAccountNameIsNotChangedByAClick() throws Exception {
        Project_2 proj = ProjectJobsTest.Project("PEACCNAME");
        CountDownLatch done = Start(ProjectJobsTest.Button(proj.projectPanel.detailsPanel, "<html><u>M</u>ORE...</html>")::doClick);
        JCheckBox box = (JCheckBox) TestSupport.Find(Dialog("Editing More Project Defaults"), c -> c instanceof JCheckBox && "Include Account name".equals(((JCheckBox) c).getText()));
        assertTrue(box.isSelected() && !box.isEnabled());   // only an account manager may change it
        SwingUtilities.invokeAndWait(() -> ProjectJobsTest.Click(box));
        TestSupport.Click("Accept Changes");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(box.isSelected() && proj.printAccountName);
        ProjectJobsTest.Close(proj);
    }

    static JDialog Dialog(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog " + title);
    }
}
