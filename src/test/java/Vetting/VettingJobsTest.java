package Vetting;

import static General.TestSupport.Find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Common.Constants;
import Common.ControlPanel;
import Common.StatusPanel;

import General.Estimator;
import General.EstimatorDefaults;
import General.Global;
import General.MainWindow;
import General.TestSupport;

import Project.Project_2;

import Tables.EWSTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lwst.DataCopy;
import lwst.FKeys;
import lwst.LTable;
import lwst.TableData;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The vetting jobs on one project (a section whose items carry SCDE "PL"), each started from its
 * button, the dialogs it opens answered as a user would. The templates a new project, S/C list and
 * vetting sheet start from are the working-folder skeleton's (the Standard template).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VettingJobsTest {
    /**
     * Shared by every test. The tests run in name order (a_, aa_, b_ … e_, ea_, … h_, hi_, i_),
     * and each one starts from what the earlier ones left, so renaming a test can break the chain.
     */
    static Project_2 p;

    @BeforeClass
    public static void MakeProject() throws Exception {
        // This must be set before preferences are first used, so the preferences these tests write
        // go under ./prefs.
        System.setProperty("java.util.prefs.userRoot", new File("prefs").getAbsolutePath());
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");      // file dialogs the test can answer
        new File("Extras/Images").mkdirs();
        SwingUtilities.invokeAndWait(() -> {
            new Constants(); Constants.theControlPanel = new ControlPanel(); Constants.fkeys = new FKeys("Functionkeys");
            Constants.status = new StatusPanel(); Constants.copy = new DataCopy();
            Global.Init(); Global.mainWindow = new MainWindow(Global.programName, 500, 400);
            Global.estimatorDefaults = new EstimatorDefaults(); Estimator.Init();
            Global.accountName = Global.userName = Global.userPassword = "trial"; Global.preferences.Init();
        });
        assertTrue(Estimator.CreateProject("VJT", "Standard"));
        SwingUtilities.invokeAndWait(() -> { p = new Project_2("VJT"); assertTrue(p.Open(true)); });
        SwingUtilities.invokeAndWait(() -> {
            // This is the section's estimate, on which later sums rest: A1 is 10 * 5 = 50 and A2
            // is 4 * 20 = 80.
            EWSTable ews = new EWSTable(p, 1, "EWS");
            String[] heads = {"BQRef", "SCDE", "DESCRIPTION", "UNIT", "QTY", "RATE"};
            String[][] rows = {{"A1", "PL", "Pipes", "m", "10", "5"}, {"A2", "PL", "Taps", "nr", "4", "20"}};
            for (int r = 0; r < rows.length; r++) {
                // A new section may hold fewer rows than are filled here, so the missing rows are
                // appended first.
                if (r >= ews.td.Size()) ews.td.tableData.add(ews.td.NewLine());
                // Columns are looked up by heading, since the template decides their order.
                for (int c = 0; c < 6; c++) ews.tableModel.setValueAt(rows[r][c], r, ews.td.FindColumn(heads[c]));
            }
            ews.Recalculate(false);
            // The section is saved to its file, which the vetting jobs read.
            ews.td.Save(p.ElementFileName(1));
        });
    }

    /**
     * This is a Vector because helper threads also call Answer while the test thread adds to and
     * clears the list.
     */
    static java.util.List<Thread> answers = new java.util.Vector<>();

    @After
    public void StopAnswering() {          // a dialog that did not come must not be answered in a later test
        // An interrupt ends a waiting thread at its next sleep.
        answers.forEach(Thread::interrupt);
        answers.clear();
    }

    @AfterClass
    public static void CloseWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    // ---------------------------------------------------------------- helpers

    static AbstractButton Button(Container c, Predicate<AbstractButton> which) {
        // The search is depth first; the first matching button wins, and null means none was
        // found.
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && which.test((AbstractButton) k)) return (AbstractButton) k;
            if (k instanceof Container) { AbstractButton b = Button((Container) k, which); if (b != null) return b; }
        }
        return null;
    }

    static AbstractButton Tip(Container c, String tip) {
        AbstractButton b = TestSupport.Tip(c, tip);
        // The tooltip is the failure message, so a missing button is named.
        assertNotNull(tip, b);
        return b;
    }

    /** Presses a button: the job runs on the event thread; returns when it has finished. */
    static void Press(AbstractButton b) throws Exception {
        // Any dialog the job shows must be answered by an Answer thread started before this call,
        // since this thread waits here until the job returns.
        CountDownLatch done = new CountDownLatch(1);
        // The latch is released in finally, so a job that throws still ends the wait; its
        // exception goes to the event thread, not to this test. Waiting past 60 s fails the test.
        SwingUtilities.invokeLater(() -> { try { b.doClick(); } finally { done.countDown(); } });
        assertTrue("job finished", done.await(60, TimeUnit.SECONDS));
    }

    /** Waits for a showing window holding a button with this text, lets fill work on it, then presses it. */
    static Thread Answer(String text, java.util.function.Consumer<Window> fill) {
        Thread t = new Thread(() -> {
            // This polls every 100 ms for up to 30 s (300 tries), then gives up without pressing
            // anything.
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows()) {
                    // Only showing windows and showing buttons count, so the button of a hidden or
                    // closed dialog is never pressed.
                    AbstractButton b = w.isShowing() ? Button(w, k -> text.equals(k.getText()) && k.isShowing()) : null;
                    if (b != null) {
                        // fill and the click run together on the event thread. Anything they throw
                        // is dropped, so a failed fill shows only in the test's own asserts.
                        try { SwingUtilities.invokeAndWait(() -> { if (fill != null) fill.accept(w); b.doClick(); }); } catch (Exception e) {}
                        return;
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        t.start();
        answers.add(t);
        // The thread is returned so a caller can join it before waiting for the next dialog in a
        // chain.
        return t;
    }

    static Container ProjectFrame() { return p.frame; }

    static VSTable OpenSheet(String code) throws Exception {
        // This is started before Press, because the job waits on this selection dialog. The
        // sheet's row is the one whose second column holds the code.
        Answer("Select", w -> {
            javax.swing.JTable t = (javax.swing.JTable) Find(w, javax.swing.JTable.class);
            for (int r = 0; r < t.getRowCount(); r++) if (code.equals(t.getValueAt(r, 1))) t.setRowSelectionInterval(r, r);
        });
        Press(Tip(ProjectFrame(), "Edit Vetting Sheet"));
        // The opened sheet is registered in the project's table list as "VS" plus the code.
        VSTable vs = (VSTable) p.tableList.Find("VS" + code);
        assertNotNull(vs);
        return vs;
    }

    static void CloseSheet(LTable t) throws Exception {
        SwingUtilities.invokeAndWait(() -> t.lwindow.Close());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void a_SCListIsEditedAndSaved() throws Exception {
        Press(Tip(ProjectFrame(), "Edit the SubContractor List"));
        LTable scl = p.tableList.Find("SCL");
        SwingUtilities.invokeAndWait(() -> {
            // The code is typed in lower case; the assert below expects it back as "PL".
            scl.tableModel.setValueAt("pl", 0, 0);
            scl.tableModel.setValueAt("Plumbing", 0, 1);
            // A second row must exist before row 1 can be set.
            scl.AddLine();
            scl.tableModel.setValueAt("EL", 1, 0);
            scl.tableModel.setValueAt("Electrical", 1, 1);
        });
        CloseSheet(scl);
        assertFalse("the list's lock is released", new File(p.JOBDR + "_access/8").exists());
        assertEquals(java.util.Arrays.asList("PL", "EL"), p.vetting.GetVectorOfSubcontractCodes());
        assertEquals("Plumbing", p.vetting.GetSubcontractName("PL"));
        assertNotNull("status kept for each code", p.vetting.GetSCStatus("EL"));
    }

    @Test
    public void aa_ANewSheetReadsTheTemplatesTenSubcontractorSlots() throws Exception {
        File log = new File(Constants.logFile);
        // The log is deleted first so only messages from this opening are checked; a log that
        // never appears counts as no error.
        log.delete();
        CloseSheet(OpenSheet("PL"));                          // the first PL sheet, made from VS.WSTemplate
        assertFalse("no Error Reading File", log.exists() && java.nio.file.Files.readString(log.toPath()).contains("Error Reading File"));
    }

    @Test
    public void b_EditVettingSheetAndUpdateCollectsTheSectionItems() throws Exception {
        VSTable vs = OpenSheet("PL");
        Press(Tip(vs.lwindow, "Update this Vetting Sheet"));
        int a2 = vs.td.Find("A2", vs.td.cp.BQRefColumn);
        assertEquals("Taps", vs.td.GetString(a2, vs.td.cp.DescriptionColumn));
        // This is 4 * 20 from the section's A2 line.
        assertEquals(80.0, vs.td.GetValue(a2, vs.td.cp.CostColumn), 0.001);
        assertEquals("A", vs.td.GetString(a2, vs.td.FindColumn("status")));
        assertTrue(p.vetting.IsSubcontractUpToDate("PL"));
        CloseSheet(vs);
    }

    @Test
    public void c_AddSCAndEditSCNameTheSubcontractors() throws Exception {
        VSTable vs = OpenSheet("PL");
        Press(Tip(vs.lwindow, "Add Another SubContract"));
        assertTrue(vs.td.FindColumn("RATE2") > -1 && vs.td.FindColumn("COST2") > -1 && vs.td.FindColumn("TAG2") > -1);
        Answer("Done", w -> {
            // Only text fields are kept, in the dialog's layout order. Field 0 is taken as the
            // name and field 7 as the quotation, so a field added ahead of them shifts these
            // indexes.
            java.util.List<Component> f = AllOf(w);
            f.removeIf(k -> !(k instanceof JTextField));
            ((JTextField) f.get(0)).setText("Acme Pipes");
            ((JTextField) f.get(7)).setText("140");           // Quotation, stored as it is typed
            // setText sends no key event, so a key release is sent as typing would send one.
            f.get(7).dispatchEvent(new KeyEvent(f.get(7), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
        });
        Press(Tip(vs.lwindow, "Edit the Subcontract Details"));
        assertEquals("Acme Pipes", ((VSTableData) vs.td).sc[0].name);
        assertEquals(140.0, ((VSTableData) vs.td).sc[0].quote, 0.001);
        CloseSheet(vs);
        // The sheet is read again from its file, showing the name was saved when the sheet closed.
        assertEquals("Acme Pipes", new VSTableData(p.VettingFilename("PL"), true).sc[0].name);
    }

    @Test
    public void d_ImportQuoteFillsTheSubcontractorsRates() throws Exception {
        File quote = new File("quote.xls").getAbsoluteFile();
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            HSSFSheet s = wb.createSheet("Quote");
            // Rates are matched by BQRef. A1 and A2 are in the sheet; Z9 is not.
            Object[][] rows = {{"BQRef", "Item", "RATE"}, {"A1", "Pipes", 6.0}, {"A2", "Taps", 19.5}, {"Z9", "Extra", 1.0}};
            for (int r = 0; r < rows.length; r++) {
                HSSFRow row = s.createRow(r);
                for (int c = 0; c < 3; c++)
                    if (rows[r][c] instanceof Double) row.createCell(c).setCellValue((Double) rows[r][c]);
                    else row.createCell(c).setCellValue((String) rows[r][c]);
            }
            try (FileOutputStream out = new FileOutputStream(quote)) { wb.write(out); }
        }
        VSTable vs = OpenSheet("PL");
        // One thread answers the dialogs in the order the job shows them, and each join waits
        // until the previous dialog is answered.
        Thread user = new Thread(() -> {
            try {
                Answer("OK", null).join();                    // which subcontractor: the first, Acme Pipes
                Window fd = null;                             // the file dialog: the quote's path, then OK
                // This waits up to 30 s for the file dialog to show.
                for (int i = 0; i < 300 && fd == null; i++, Thread.sleep(100))
                    fd = java.util.Arrays.stream(Window.getWindows()).filter(w -> w instanceof java.awt.FileDialog && w.isShowing()).findFirst().orElse(null);
                // A further second lets the dialog's fields exist before they are searched.
                Thread.sleep(1000);
                java.awt.TextField path = null; java.awt.Button ok = null;
                for (Component k : AllOf(fd)) {
                    if (k instanceof java.awt.TextField) path = (java.awt.TextField) k;
                    if (k instanceof java.awt.Button && "OK".equals(((java.awt.Button) k).getLabel())) ok = (java.awt.Button) k;
                }
                // With GTK file dialogs turned off, the AWT dialog has a TextField and an OK
                // Button. Otherwise the path is typed into whichever dialog has the focus: the
                // folder first, then the full path.
                if (ok != null) {
                    path.setText(quote.getPath());
                    // java.awt.Button has no doClick, so its action event is sent directly.
                    ok.dispatchEvent(new java.awt.event.ActionEvent(ok, java.awt.event.ActionEvent.ACTION_PERFORMED, "OK"));
                } else {                                      // the desktop's own dialog: typed
                    Type(quote.getParent() + "/\n");
                    Thread.sleep(1000);
                    Type(quote.getPath() + "\n");
                }
                Answer("OK", null).join();                    // "2 Rates imported"
                Answer("Close", null).join();                 // Z9 is not in the sheet
            } catch (Exception e) {}
        });
        user.start();
        answers.add(user);
        Press(Tip(vs.lwindow, "Import Subcontractor's Quote from XLS file"));
        // The job has ended by this point; this waits for the last answer.
        user.join(30000);
        int rate1 = vs.td.FindColumn("RATE1"), a1 = vs.td.Find("A1", vs.td.cp.BQRefColumn);
        // This is quote rate 6 times quantity 10; A2 below is 19.5 * 4 = 78.
        assertEquals(6.0, vs.td.GetValue(a1, rate1), 0.001);
        assertEquals(60.0, vs.td.GetValue(a1, vs.td.FindColumn("COST1")), 0.001);
        assertEquals(78.0, vs.td.GetValue(vs.td.Find("A2", vs.td.cp.BQRefColumn), vs.td.FindColumn("COST1")), 0.001);
        CloseSheet(vs);
    }

    /**
     * Typed as a US keyboard layout gives characters: upper case and '_' need Shift, '_' and '-'
     * share the minus key, '/', '.' and newline are mapped directly, and any other character uses
     * its lower-case key code.
     */
    static void Type(String s) throws Exception {
        java.awt.Robot r = new java.awt.Robot();
        r.setAutoDelay(20);
        for (char c : s.toCharArray()) {
            boolean shift = c == '_' || Character.isUpperCase(c);
            int k = c == '/' ? KeyEvent.VK_SLASH : c == '.' ? KeyEvent.VK_PERIOD : c == '\n' ? KeyEvent.VK_ENTER : c == '_' || c == '-' ? KeyEvent.VK_MINUS
                : KeyEvent.getExtendedKeyCodeForChar(Character.toLowerCase(c));
            if (shift) r.keyPress(KeyEvent.VK_SHIFT);
            r.keyPress(k); r.keyRelease(k);
            if (shift) r.keyRelease(KeyEvent.VK_SHIFT);
        }
    }

    /**
     * Returns every component below c, each parent listed before its children.
     */
    static java.util.List<Component> AllOf(Container c) {
        java.util.List<Component> l = new java.util.ArrayList<>();
        for (Component k : c.getComponents()) { l.add(k); if (k instanceof Container) l.addAll(AllOf((Container) k)); }
        return l;
    }

    @Test
    public void e_AcceptedFinalisedQuoteIsTransferredToTheEWS() throws Exception {
        VSTable vs = OpenSheet("PL");
        VSTopPanel top = (VSTopPanel) vs.lwindow.top;
        SwingUtilities.invokeAndWait(() -> {
            // COST1 is selected from the first row to the last in view columns; AcceptQuotedCosts
            // works on the selected cells.
            int cost1 = vs.table.convertColumnIndexToView(vs.td.FindColumn("COST1"));
            vs.table.changeSelection(0, cost1, false, false);
            // The last argument extends the selection from the first cell.
            vs.table.changeSelection(vs.td.Size() - 1, cost1, false, true);
            top.AcceptQuotedCosts();
        });
        int a1 = vs.td.Find("A1", vs.td.cp.BQRefColumn);
        assertEquals(60.0, vs.td.GetValue(a1, vs.td.FindColumn("ACCEPTED")), 0.001);
        JLabel fin = (JLabel) AllOf(top).stream().filter(k -> k instanceof JLabel && "<html>Finalized</html>".equals(((JLabel) k).getText())).findFirst().get();
        // The Finalized label acts on a mouse click, which is sent as a user's click would be.
        SwingUtilities.invokeAndWait(() -> fin.dispatchEvent(new MouseEvent(fin, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertTrue(p.vetting.IsSubcontractFinalized("PL"));
        CloseSheet(vs);
        // This is started before Press, which waits until the job has ended.
        Thread ok = Answer("OK", null);                       // "NO ERRORS WERE DETECTED"
        Press(Tip(ProjectFrame(), "<html>Update EWS/Library Tables with<br>Accepted S/C Quotations</html>"));
        ok.join(10000);
        // A fresh table is read from the section's file, where the transfer wrote.
        EWSTable ews = new EWSTable(p, 1, "EWS");
        int vetadj = ews.td.FindColumn("VETADJ");
        assertTrue(vetadj > -1);
        assertEquals(10.0, ews.td.GetValue(ews.td.Find("A1", ews.td.cp.BQRefColumn), vetadj), 0.001);   // accepted 6*10 less estimate 50
        assertEquals(-2.0, ews.td.GetValue(ews.td.Find("A2", ews.td.cp.BQRefColumn), vetadj), 0.001);  // 19.5*4 less 80
        assertTrue(p.vetting.GetTransferStatus());
    }

    @Test
    public void ea_UseVettedCostsGivesTheAcceptedQuotesAndOffTheEstimate() throws Exception {
        javax.swing.JCheckBox box = (javax.swing.JCheckBox) Find(ProjectFrame(), k -> k instanceof javax.swing.JCheckBox && "Use Vetted Costs".equals(((javax.swing.JCheckBox) k).getText()));
        for (double cost : new double[] {138, 130}) {   // accepted 60 + 78; the estimate 50 + 80
            Thread user = new Thread(() -> { try { Answer("OK", null).join(); Answer("OK", null).join(); } catch (Exception e) {} });
            user.start();
            answers.add(user);
            // A mouse release starts the job. It is posted rather than waited on, because its two
            // dialogs are answered from the user thread.
            SwingUtilities.invokeLater(() -> box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
            user.join(10000);
            SwingUtilities.invokeAndWait(() -> {});   // the job has ended
            // The box is selected after the first click and cleared after the second.
            assertEquals(cost == 138, box.isSelected());
            assertEquals(cost, p.elementCostTable.projectCost, 0.001);
        }
    }

    @Test
    public void f_SummaryOfQuotesReportGivesEachSubcontractorsTotal() throws Exception {
        File xls = new File(p.JOBDR + "Documents/quotes.xls").getAbsoluteFile();
        // The report is exported to this xls file.
        p.printOptions.exportToExcel = true;
        p.printOptions.csvFileName = xls.getPath();
        // The fill picks the report, then Print is pressed.
        Answer("Print", w -> Button(w, k -> "Summary of SC Quotes".equals(k.getText())).doClick());
        Press(Tip(ProjectFrame(), "Print Vetting Reports"));
        // This waits up to 30 s for the file, then one more second so it is complete before it is
        // read.
        for (int i = 0; i < 300 && !xls.exists(); i++) Thread.sleep(100);
        Thread.sleep(1000);
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls))) {
            String all = "";
            // All cells are joined with '|' so neighbouring values can be matched as one string;
            // 8.0 is 138 less 130.
            for (Row r : wb.getSheetAt(0)) for (Cell c : r) all += c.toString() + "|";
            assertTrue(all, all.contains("Plumbing|Acme") && all.contains("138.0|130.0|8.0||140.0|"));   // accepted 60 + 78, estimate, SC#1's quote
        }
    }

    @Test
    public void g_UpdateAllBringsEverySheetUpToTheEstimate() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            EWSTable ews = new EWSTable(p, 1, "EWS");
            // A1's quantity goes from 10 to 12 and is saved, so Update ALL reads the new value.
            ews.tableModel.setValueAt("12", ews.td.Find("A1", ews.td.cp.BQRefColumn), ews.td.cp.QtyColumn);
            ews.td.Save(p.ElementFileName(1));
        });
        Press(Tip(ProjectFrame(), "Update ALL Vetting Sheets"));
        // The sheet is read from its file, so the update must have saved it.
        VSTableData pl = new VSTableData(p.VettingFilename("PL"), true);
        int a1 = pl.Find("A1", pl.cp.BQRefColumn);
        assertEquals(12.0, pl.GetValue(a1, pl.cp.QtyColumn), 0.001);
        assertEquals("U", pl.GetString(a1, pl.FindColumn("status")));
        // EL, listed in the first test, gets a sheet of its own.
        assertTrue("a sheet made for EL too", p.vetting.SubcontractExists("EL"));
        assertTrue(p.vetting.IsSubcontractUpToDate("EL"));
    }

    @Test
    public void h_DeleteVSRemovesTheSelectedSheet() throws Exception {
        Press(Tip(ProjectFrame(), "Edit the SubContractor List"));
        LTable scl = p.tableList.Find("SCL");
        // This selects the EL row, found by its code in column 0.
        SwingUtilities.invokeAndWait(() -> scl.table.changeSelection(scl.td.Find("EL", 0), 0, false, false));
        Thread user = new Thread(() -> { try { Answer("OK", null).join(); Answer("OK", null).join(); } catch (Exception e) {} });
        user.start();
        answers.add(user);
        Press(Tip(scl.lwindow, "Delete the selected Vetting Sheet"));
        user.join(10000);
        CloseSheet(scl);
        assertTrue(!p.vetting.SubcontractExists("EL") && p.vetting.SubcontractExists("PL"));
    }

    @Test
    public void hi_ImportVettingSystemCancelledLeavesTheVetting() throws Exception {
        Thread user = new Thread(() -> {
            try {
                Answer("OK", null).join();                    // overwrite this project's vetting?
                Answer("OK", null).join();                    // "Select the Source Project"
                Answer("Cancel", null).join();
            } catch (Exception e) {}
        });
        user.start();
        answers.add(user);
        Press(Tip(ProjectFrame(), "Import Vetting System"));
        user.join(10000);
        // The cancelled import keeps the sheet and the name left by the earlier tests.
        assertTrue(new File(p.VettingFilename("PL")).exists());
        assertEquals("Plumbing", p.vetting.GetSubcontractName("PL"));
    }

    @Test
    public void i_ImportVettingSystemCopiesAnotherProjectsVetting() throws Exception {
        assertTrue(Estimator.CreateProject("VJS", "Standard"));
        assertTrue(FileUtilities.FileUtilities_2.CopyFolder(p.VettingFolder(), Global.projectsFolder + "/VJS.Dir", "VJT", "VJS", ""));
        TableData list = new TableData(Global.projectsFolder + "/VJS.Dir/Vetting/VJS.SCList", true);
        // The copy's name is changed so an import from it can be told apart from this project's
        // own list.
        list.Set(0, 1, "Plumbing (B)");
        assertTrue(list.Save(list.dataFilename));
        Thread user = new Thread(() -> {
            try {
                Answer("OK", null).join();                    // overwrite this project's vetting?
                Answer("OK", null).join();                    // "Select the Source Project"
                Answer("Select", w -> {
                    javax.swing.JTable t = (javax.swing.JTable) Find(w, javax.swing.JTable.class);
                    // The source project is the row whose first column is VJS.
                    for (int r = 0; r < t.getRowCount(); r++) if ("VJS".equals(t.getValueAt(r, 0))) t.setRowSelectionInterval(r, r);
                }).join();
            } catch (Exception e) {}
        });
        user.start();
        answers.add(user);
        Press(Tip(ProjectFrame(), "Import Vetting System"));
        user.join(10000);
        assertEquals("Plumbing (B)", p.vetting.GetSubcontractName("PL"));
        assertTrue(new File(p.VettingFilename("PL")).exists());
        assertTrue("statuses start again", !p.vetting.IsSubcontractFinalized("PL"));
    }
}
