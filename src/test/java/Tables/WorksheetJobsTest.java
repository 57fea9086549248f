package Tables;

import static General.TestSupport.Tip;
import static General.TestSupport.Type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import General.TestSupport;
import General.Estimator;
import General.Global;

import Project.Project_2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import lwst.Find;
import lwst.ImportWizard;
import lwst.LTable;
import lwst.TableData;
import lwst.Undo;

import org.junit.Test;

/** The estimate worksheet's jobs on a section opened as Project_2.EditEstimateSection opens it, typed into as the table editor takes entries. */
public class WorksheetJobsTest {
    static {
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");   // a file dialog the test can answer
        TestSupport.Init();
    }

    static TableData Sheet(String file, String... headings) {
        TableData t = TestSupport.Sheet(headings);
        t.dataFilename = file;
        // Saved so the program reads the sheet from its file.
        t.Save();
        return t;
    }

    /** A new project from the template with section 1 'A - Sitework' open for editing. */
    static EWSTable Section(String job) throws Exception {
        return Section(job, "Standard");
    }

    static EWSTable Section(String job, String template) throws Exception {
        assertTrue(Estimator.CreateProject(job, template));
        EWSTable[] ews = new EWSTable[1];
        SwingUtilities.invokeAndWait(() -> {
            Project_2 proj = new Project_2(job);
            assertTrue(proj.Open(false));
            // Section list row 0 is section 1, so it is named A Sitework before
            // EditEstimateSection(1).
            proj.editSectionList.SetValueAt("A", 0, 0);
            proj.editSectionList.SetValueAt("Sitework", 0, 1);
            ews[0] = proj.EditEstimateSection(1);
        });
        return ews[0];
    }

    static void Key(LTable t, String key) {
        // Runs the action bound under that name, e.g. "ctrl C", with a null event; a name not in
        // the ActionMap gives null here.
        t.table.getActionMap().get(key).actionPerformed(null);
    }

    /** The window's ribbon with its tab (1 Edit, 2 Worksheet, 3 Defaults) selected, as a click on the tab selects it. */
    static Container Tab(LTable ews, int tab) throws Exception {
        java.awt.Component top = ews.lwindow.top;
        // An estimate worksheet window has an EWSTopPanel; any other top is cast to WSTopPanel.
        TabPanels.MyTabbedPane tp = (top instanceof Panels.EWSTopPanel ? ((Panels.EWSTopPanel) top).projectWSTabbedPane : ((Panels.WSTopPanel) top).projectWSTabbedPane).tp;
        SwingUtilities.invokeAndWait(() -> tp.SelectTab(tab));
        return tp;
    }

    /** A right-click (control-click) on the column's heading, as the header's mouse listener takes it. */
    static Runnable Header(LTable t, int col) {
        return () -> {
            JTableHeader h = t.table.getTableHeader();
            // The model column is turned into a view index, so a moved column is still hit, 5 px
            // inside its heading.
            Rectangle r = h.getHeaderRect(t.table.convertColumnIndexToView(col));
            h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, r.x + 5, 5, 1, false));
        };
    }

    /** The components under c, a menu's items included. */
    static List<Component> All(Container c, List<Component> list) {
        // A JMenu keeps its items in its popup, not among its components, hence getMenuComponents.
        for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            list.add(k);
            if (k instanceof Container)
                All((Container) k, list);
        }
        return list;
    }

    /**
     * Runs the job on the event thread and acts as the user until it and the replies are done: a message
     * gets OK ("!Cancel": Cancel) and its text is kept; a file dialog takes the next reply as the file's
     * path ("!Cancel": a Swing chooser's Cancel); otherwise the next reply is a showing button's or menu
     * item's text ("Menu>Item" for an item of a submenu), "=text" for the first text field of the dialog
     * showing, "#n" for its n-th check box or "?tip" for its button with that tool tip.
     */
    static String User(Runnable job, String... replies) throws Exception {
        LinkedList<String> next = new LinkedList<>(Arrays.asList(replies));
        StringBuilder texts = new StringBuilder();
        List<CountDownLatch> running = new ArrayList<>(List.of(TestSupport.Start(job)));
        // The loop goes on until every reply is used and every latch in running has reached zero,
        // looking again every 700 ms. The 30 s limit at 558 fails the test and lists the replies
        // left.
        for (long end = System.currentTimeMillis() + 30000; !next.isEmpty() || running.stream().anyMatch(l -> l.getCount() > 0); Thread.sleep(700)) {
            assertTrue("the job ends, replies left: " + next, System.currentTimeMillis() < end);
            // With all replies used, only messages are still answered, each with OK.
            String reply = next.isEmpty() ? "" : next.peek();
            Runnable act = null;
            List<Window> windows = Arrays.asList(Window.getWindows());
            // Newest first, so a message or dialog is answered before the window behind it. Only
            // one action is taken per pass, as act != null skips the rest.
            java.util.Collections.reverse(windows);   // the newest (a message, a dialog on its window) first
            for (Window w : windows) {
                if (!w.isShowing() || act != null)
                    continue;
                List<Component> all = All(w, new ArrayList<>());
                if (w instanceof Common.LMessageDialog) {
                    Common.LMessageDialog m = (Common.LMessageDialog) w;
                    texts.append(m.textLabel.getText()).append('|');
                    // A message takes a reply only when it is "!Cancel"; the remove sits in the
                    // condition so that any other reply is left for a later window.
                    act = (reply.equals("!Cancel") && next.remove() != null ? m.cancelButton : m.okButton2)::doClick;
                } else if (w instanceof java.awt.FileDialog && !reply.isEmpty()) {
                    // The last AWT text field of the file dialog takes the path; reduce keeps the
                    // last one.
                    java.awt.TextField f = (java.awt.TextField) all.stream().filter(k -> k instanceof java.awt.TextField).reduce((a, b) -> b).get();
                    Component ok = all.stream().filter(k -> k instanceof java.awt.Button && "OK".equals(((java.awt.Button) k).getLabel())).findFirst().get();
                    // Made absolute so the dialog does not read the name against its own folder.
                    f.setText(new File(next.remove()).getAbsolutePath());
                    act = () -> ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
                } else if (!reply.isEmpty() && TestSupport.Find(w, k -> k instanceof javax.swing.JFileChooser) != null) {
                    javax.swing.JFileChooser fc = (javax.swing.JFileChooser) TestSupport.Find(w, k -> k instanceof javax.swing.JFileChooser);
                    // The reply is used up here even for "!Cancel", where f goes unused.
                    File f = new File(next.remove()).getAbsoluteFile();
                    act = reply.equals("!Cancel") ? fc::cancelSelection : () -> {
                        fc.setSelectedFile(f);
                        fc.approveSelection();
                    };
                } else if (reply.startsWith("#") && w instanceof javax.swing.JDialog) {
                    // "#n" counts from 0: "#0" is the first check box and "#7" the eighth.
                    Component box = all.stream().filter(k -> k instanceof javax.swing.JCheckBox).skip(Integer.parseInt(reply.substring(1))).findFirst().get();
                    next.remove();
                    act = ((AbstractButton) box)::doClick;
                } else if (reply.startsWith("=") && w instanceof javax.swing.JDialog) {
                    javax.swing.JTextField f = (javax.swing.JTextField) TestSupport.Find(w, k -> k instanceof javax.swing.JTextField);
                    next.remove();
                    act = () -> {
                        f.setText(reply.substring(1));
                        try {
                            if (f instanceof javax.swing.JFormattedTextField)
                                ((javax.swing.JFormattedTextField) f).commitEdit();   // a spinner's number
                        } catch (java.text.ParseException e) {
                            throw new RuntimeException(e);
                        }
                    };
                } else if (reply.startsWith("?") && w instanceof javax.swing.JDialog) {
                    AbstractButton b = Tip(w, reply.substring(1));
                    next.remove();
                    act = b::doClick;
                } else if (!reply.isEmpty()) {
                    String[] path = reply.split(">");
                    // For "Menu>Item", the JMenu named Menu is looked up among the window's
                    // components, and its items are searched even when not showing. A plain reply
                    // needs a showing button. When nothing matches, the reply waits for a later
                    // pass.
                    Container in = path.length > 1 ? (Container) all.stream().filter(k -> k instanceof JMenu && path[0].equals(((JMenu) k).getText())).findFirst().orElse(null) : w;
                    Component b = in == null ? null : All(in, new ArrayList<>()).stream().filter(k -> k instanceof AbstractButton && (k.isShowing() || path.length > 1) && path[path.length - 1].equals(((AbstractButton) k).getText())).findFirst().orElse(null);
                    if (b != null) {
                        next.remove();
                        act = () -> {
                            // Open popup menus of the window are hidden before the click.
                            all.stream().filter(k -> k instanceof JPopupMenu).forEach(k -> k.setVisible(false));
                            ((AbstractButton) b).doClick();
                        };
                    }
                }
            }
            if (act != null) {
                Thread.sleep(300);
                // The action runs through Start too, so a modal dialog it opens does not block
                // this loop; its latch joins running.
                running.add(TestSupport.Start(act));
            }
        }
        return texts.toString();
    }

    /** The cell as the table shows it (its renderer, on the event thread that paints with it). */
    static javax.swing.JLabel Cell(LTable t, int row, int col) throws Exception {
        javax.swing.JLabel[] shown = new javax.swing.JLabel[1];
        Runnable render = () -> {
            int view = t.table.convertColumnIndexToView(col);
            javax.swing.JLabel r = (javax.swing.JLabel) t.table.prepareRenderer(t.table.getCellRenderer(row, view), row, view);
            // A copy is kept, as the renderer is reused for other cells and its text changes with
            // them.
            shown[0] = new javax.swing.JLabel(r.getText());
            shown[0].setHorizontalAlignment(r.getHorizontalAlignment());
        };
        SwingUtilities.invokeAndWait(render);
        return shown[0];
    }

    static String Shown(LTable t, int row, int col) throws Exception {
        return Cell(t, row, col).getText();
    }

    static void Close(EWSTable ews) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The project is taken before the window closes; then the frame is hidden and the
            // project closed.
            Project_2 proj = ews.thisProject;
            ews.lwindow.Close();
            proj.frame.setVisible(false);
            proj.Close(false);
        });
    }

    @Test
    public void QuantityTimesRateCostsTheItemTheSectionAndTheProject() throws Exception {
        EWSTable ews = Section("WJQR");
        Project_2 proj = ews.thisProject;
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Concrete");
            Type(ews, 0, 2, "10");
            Type(ews, 0, 3, "25");
            ews.AddLine();
            Type(ews, 1, 2, "4");
            Type(ews, 1, 3, "2.5");
        });
        // Item 0 is 10 × 25 = 250; item 1 adds 4 × 2.5 = 10, so the section is 260, carried to the
        // element cost table and the section list.
        assertEquals(250, ews.td.GetValue(0, 4), 1e-9);
        assertEquals(260, ews.td.ValueColumnTotal(), 1e-9);
        assertEquals(260, proj.elementCostTable.GetElementCost(1), 1e-9);
        assertEquals("260.0", proj.editSectionList.GetValueAt(0, 2));
        Close(ews);
        // Read again after the close, so this checks the saved section.
        assertEquals(260, proj.GetEWS(1).ValueColumnTotal(), 1e-9);
    }

    @Test
    public void FormulasReferToOtherRowsAndABadColumnFormulaIsRefused() throws Exception {
        EWSTable ews = Section("WJFORM");
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 2, "10");
            ews.AddLine();
            Type(ews, 1, 2, "[.-1,QTY]*2");     // the row above
            Type(ews, 1, 3, "3.5");
            ews.AddLine();
            Type(ews, 2, 2, "[0,QTY]+[1,QTY]"); // two rows by number
            Type(ews, 2, 3, "1");
        });
        // Row 1's [.-1,QTY] is row 0's 10, times 2 = 20, and 20 × 3.5 = 70. Row 2 is 10 + 20 = 30
        // at rate 1. Row 0 has no rate, so the total is 70 + 30 = 100.
        assertEquals("20.0", ews.GetValueAt(1, 2));
        assertEquals(70, ews.td.GetValue(1, 4), 1e-9);
        assertEquals(30, ews.td.GetValue(2, 4), 1e-9);
        assertEquals(100, ews.td.ValueColumnTotal(), 1e-9);
        assertTrue(ews.ValidateFormula("[QTY]*[RATE]*1.1", 4));
        assertFalse(ews.ValidateFormula("QTY]*[RATE", 4));          // EditColumnFormula then leaves the formula unchanged
        Close(ews);
    }

    @Test
    public void SumOfThisFromTheFirstRow() throws Exception {
        EWSTable ews = Section("WJSUM");
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 2, "10");
            ews.AddLine();
            Type(ews, 1, 2, "20");
            ews.AddLine();
            Type(ews, 2, 2, "@SUM(THIS,1,2,QTY,QTY)");              // rows 1 to 2 of QTY
        });
        // @SUM counts rows from 1 while [0,QTY] counts from 0; rows 1 and 2 here are 10 + 20 = 30,
        // shown to four places.
        assertEquals("30.0000", Shown(ews, 2, 2));
        Close(ews);
    }

    @Test
    public void WorkUpSheetTotalIsCarriedUpToItsCellAndTheSection() throws Exception {
        EWSTable ews = Section("WJWUS");
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Blockwork");
            Type(ews, 0, 2, "4");
            ews.DoubleClicked(0, 3);                                 // a blank RATE cell opens a new rate work-up sheet
            TableData wus = (TableData) ews.td.Cell(0, 3);
            LTable wt = wus.ParentWindow().ltable;
            Type(wt, 0, 2, "12.5");
            Type(wt, 0, 3, "2");
            wt.AddLine();
            Type(wt, 1, 2, "1");
            Type(wt, 1, 3, "5");
            wt.lwindow.Close();
        });
        // The rate is 12.5 × 2 + 1 × 5 = 30, and the cost 4 × 30 = 120.
        assertEquals(30, ews.td.GetValue(0, 3), 1e-9);
        assertEquals(120, ews.td.GetValue(0, 4), 1e-9);
        assertEquals(120, ews.td.ValueColumnTotal(), 1e-9);
        assertEquals(120, ews.thisProject.elementCostTable.GetElementCost(1), 1e-9);
        Close(ews);
    }

    @Test
    public void WorkUpSheetsKeepTheirTypesThroughAProjectRecalculate() throws Exception {
        EWSTable ews = Section("WJRECALC");
        Project_2 proj = ews.thisProject;
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Fill");
            Type(ews, 0, 3, "5");
            ews.DoubleClicked(0, 2);                                 // a blank QTY opens a new quantity work-up sheet
            LTable q = ((TableData) ews.td.Cell(0, 2)).ParentWindow().ltable;
            Type(q, 0, 2, "3");
            Type(q, 0, 3, "2");
            q.lwindow.Close();
            ews.AddLine();
            Type(ews, 1, 0, "Wall");
            Type(ews, 1, 2, "4");
            ews.DoubleClicked(1, 3);                                 // and the other item's RATE a rate work-up sheet
            LTable r = ((TableData) ews.td.Cell(1, 3)).ParentWindow().ltable;
            Type(r, 0, 2, "12.5");
            Type(r, 0, 3, "2");
            r.lwindow.Close();
            ews.lwindow.Close();
        });
        User(Tip(proj.projectPanel.projectTabbedPane.ptp.dataPanel, "Recalculate ALL Worksheets")::doClick, "#1", "Recalculate");   // #1: Enforce a Complete Recalc
        // Read from the section's file, so this checks what the recalculate saved.
        TableData b = new TableData(proj.ElementFileName(1));
        assertEquals(Common.Constants.qwus_fl, ((TableData) b.Cell(0, 2)).btd.moduleType);
        assertEquals(Common.Constants.rwus_fl, ((TableData) b.Cell(1, 3)).btd.moduleType);
        assertEquals(3 * 2 * 5 + 4 * 12.5 * 2, b.ValueColumnTotal(), 1e-9);
        EWSTable[] a = {null};
        SwingUtilities.invokeAndWait(() -> (a[0] = proj.EditEstimateSection(1)).DoubleClicked(0, 2));   // reopened
        assertTrue(((TableData) a[0].td.Cell(0, 2)).ParentWindow().getTitle().endsWith("- Quantity Workup Sheet"));
        Close(a[0]);
    }

    @Test
    public void RateWorkUpOfAnItemWithAnRCKeepsItsOwnLinesCC() throws Exception {
        EWSTable ews = Section("WJRWUS");
        Sheet(ews.thisProject.SetProjectFileName("rateparms"), "DESCRIPTION", "UNIT", "QTY", "RATE", "COST", "BQRef", "RC", "CC");   // rate work-ups with RC and CC
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Wall");
            Type(ews, 0, 6, "WALL");
            ews.DoubleClicked(0, 3);                                 // a new rate work-up: the item is marked "+"
            LTable wt = ((TableData) ews.td.Cell(0, 3)).ParentWindow().ltable;
            Type(wt, 0, 6, "BRK");
            Type(wt, 0, 7, "MA");
            wt.lwindow.Close();
            ews.DoubleClicked(0, 3);                                 // opened again
        });
        TableData wus = (TableData) ews.td.Cell(0, 3);
        // The parent item's CC shows "+", while the work-up line keeps its own MA.
        assertEquals("+", ews.td.GetString(0, 7));
        assertEquals("MA", wus.GetString(0, 7));
        SwingUtilities.invokeAndWait(() -> wus.ParentWindow().Close());
        Close(ews);
    }

    @Test
    public void CancelInASaveChooserSavesNothing() throws Exception {
        EWSTable ews = Section("WJCANCEL");
        Container tabs = Tab(ews, 2);
        assertEquals("", User(Tip(tabs, "Save WS as Template")::doClick, "!Cancel"));   // no "Save as Template Successful"
        SwingUtilities.invokeAndWait(() -> ews.table.changeSelection(0, 0, false, false));
        User(Tip(tabs, "Export to Clipfile")::doClick, "!Cancel");
        // The cancelled export writes no file under the name My File.
        assertFalse(new File("My File").exists());
        Close(ews);
    }

    @Test
    public void CopyPasteUndoAndFind() throws Exception {
        EWSTable ews = Section("WJCOPY");
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Concrete");
            Type(ews, 0, 2, "10");
            Type(ews, 0, 3, "25");
            ews.table.changeSelection(0, 0, false, false);
            ews.table.changeSelection(0, ews.table.getColumnCount() - 1, false, true);   // the whole line
            Key(ews, "ctrl C");
            ews.table.changeSelection(0, 0, false, false);
            // Pasting at row 0 gives two lines, 2 × 250 = 500; the undo at 808 takes the pasted
            // line away again.
            Key(ews, "ctrl V");
        });
        assertEquals(2, ews.td.Size());
        assertEquals(500, ews.td.ValueColumnTotal(), 1e-9);
        SwingUtilities.invokeAndWait(() -> Key(ews, "ctrl Z"));
        assertEquals(1, ews.td.Size());
        assertEquals(250, ews.td.ValueColumnTotal(), 1e-9);
        SwingUtilities.invokeAndWait(() -> {
            ews.AddLine();
            Type(ews, 1, 0, "Formwork");
            ews.table.changeSelection(0, 0, false, false);
            // The search is lower case while the text is "Formwork"; row 1 being selected shows
            // that case is ignored.
            Find f = new Find(ews, "formwork");
            f.FindNext();
            f.dispose();
        });
        assertEquals(1, ews.table.getSelectedRow());
        Close(ews);
    }

    @Test
    public void ClipfileExportedFromOneSectionImportsIntoAnother() throws Exception {
        EWSTable ews = Section("WJCLIP");
        String clip = new File("WJCLIP.clip").getAbsolutePath();
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Concrete");
            Type(ews, 0, 2, "10");
            Type(ews, 0, 3, "25");
            ews.td.ExportClipFile(0, 4, 0, 0, clip, true);           // as Export does for the selected block
            ews.AddLine();
            ews.table.changeSelection(1, 0, false, false);
            ImportWizard iw = new ImportWizard(clip, "", ews.td, false);   // as Import does
            // SaveForUndo comes before the import so the Undo at 841 returns to 250. The import
            // stores values without working them out, hence the Recalculate at 837.
            ews.SaveForUndo(Undo.WORKSHEET);
            ews.td.ImportClipFile(1, -1, 0, ews.td.btd.colnum, iw);
            ews.Recalculate(true);
        });
        assertEquals("Concrete", ews.td.GetString(1, 0));
        assertEquals(500, ews.td.ValueColumnTotal(), 1e-9);
        SwingUtilities.invokeAndWait(() -> ews.Undo());
        assertEquals(250, ews.td.ValueColumnTotal(), 1e-9);
        Close(ews);
    }

    @Test
    public void ProjectVariableInAQuantity() throws Exception {
        EWSTable ews = Section("WJVAR");
        SwingUtilities.invokeAndWait(() -> {
            ews.thisProject.variables.Add("{WASTE}", "1.5");       // as the Variables window adds a code
            Type(ews, 0, 2, "10*{WASTE}");
            Type(ews, 0, 3, "2");
        });
        // 10 × 1.5 = 15, and 15 × 2 = 30.
        assertEquals("15.0", ews.GetValueAt(0, 2));
        assertEquals(30, ews.td.ValueColumnTotal(), 1e-9);
        Close(ews);
    }

    @Test
    public void ScheduleLinkedToACellGivesItsColumnTotal() throws Exception {
        EWSTable ews = Section("WJSCHED");
        double[] fromNew = new double[1];
        SwingUtilities.invokeAndWait(() -> {
            WSSchedule schedule = new WSSchedule(ews.thisProject, "S1");   // Schedule > New
            ews.SetCell(schedule, 0, 2);
            ews.DoubleClicked(0, 2);                                       // opens the schedule's window
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof lwst.LWindow && w.isShowing() && ((lwst.LWindow) w).ltable != null && ((lwst.LWindow) w).ltable.td.wsSchedule == schedule) {
                    LTable st = ((lwst.LWindow) w).ltable;
                    // The schedule's line is 3 × 4 = 12, its total, which the cell takes.
                    Type(st, 0, st.td.cp.QtyColumn, "3");
                    Type(st, 0, st.td.cp.RateColumn, "4");
                    ((lwst.LWindow) w).Close();
                }
            fromNew[0] = ews.td.GetValue(0, 2);
            WSSchedule linked = new WSSchedule(ews.thisProject, "S1");     // Schedule > Link to Existing, value column COST
            linked.valueColumn = 0;
            ews.SetCell(linked, 0, 2);
            Type(ews, 0, 3, "5");
        });
        assertEquals(12, fromNew[0], 1e-9);   // the shipped template's column 0, its total
        assertEquals(12, ews.td.GetValue(0, 2), 1e-9);
        // 12 × 5 = 60.
        assertEquals(60, ews.td.ValueColumnTotal(), 1e-9);
        Close(ews);
    }

    @Test
    public void HeaderMenuDataTypeNumberConvertsTheColumnAndWorksItsEntries() throws Exception {
        EWSTable ews = Section("WJTYPE");
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 1, "2.456");
            ews.AddLine();
            Type(ews, 1, 1, "m2");
        });
        assertTrue(User(Header(ews, 1), "Data Type>Number").contains("Changing the data type of column 'UNIT'"));
        SwingUtilities.invokeAndWait(() -> Type(ews, 1, 1, "2*3"));
        // Converted to Number, 2.456 shows as 2.46, and the typed 2*3 is worked out to 6.00.
        assertEquals("2.46", Shown(ews, 0, 1));
        assertEquals("6.00", Shown(ews, 1, 1));
        Close(ews);
    }

    @Test
    public void HeaderMenuDataEntryUpperCaseNoSpacesReplaceAndOvertype() throws Exception {
        EWSTable ews = Section("WJENTRY");
        User(Header(ews, 1), "Data Entry>Upper Case");
        // Allow Spaces is toggled off here, so "sq m" is kept as SQM: upper case with no space.
        User(Header(ews, 1), "Data Entry>Allow Spaces");
        User(Header(ews, 1), "Data Entry>Replace");
        SwingUtilities.invokeAndWait(() -> Type(ews, 0, 1, "sq m"));
        assertEquals("SQM", Shown(ews, 0, 1));
        SwingUtilities.invokeAndWait(() -> {
            ews.table.editCellAt(0, 1, new java.awt.event.KeyEvent(ews.table, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, 0, 'x'));   // a key typed on the cell
        });
        // With Replace, a key typed on the cell starts the editor with empty text.
        assertEquals("", ews.jta.getText());
        User(Header(ews, 0), "Data Entry>Overtype");
        SwingUtilities.invokeAndWait(() -> {
            ews.table.getCellEditor().cancelCellEditing();
            Type(ews, 0, 0, "Concrete");
            ews.DoubleClicked(0, 0);                                 // edits the text as it stands
            ews.jta.setCaretPosition(0);
            java.awt.event.KeyEvent k = new java.awt.event.KeyEvent(ews.jta, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, 0, 'K');
            for (java.awt.event.KeyListener l : ews.jta.getKeyListeners())
                l.keyTyped(k);
            ews.jta.replaceSelection("K");                           // as the text area takes a typed key
            ews.table.getCellEditor().stopCellEditing();
        });
        // With Overtype, K typed at the caret's start replaces C, giving Koncrete.
        assertEquals("Koncrete", ews.td.GetString(0, 0));
        Close(ews);
    }

    /** The headings the table shows (columns of some width), left to right. */
    static String Headings(LTable t) {
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < t.table.getColumnCount(); c++)
            if (t.table.getColumnModel().getColumn(c).getWidth() > 0)
                sb.append(t.table.getColumnName(c)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void HeaderMenuHideUnhidePrecisionAndAlignment() throws Exception {
        EWSTable ews = Section("WJHIDE");
        SwingUtilities.invokeAndWait(() -> Type(ews, 0, 2, "10.5"));
        User(Header(ews, 1), "Options>Hidden");
        assertEquals("DESCRIPTION QTY RATE COST BQRef RC CC SCDE ACTIVITY WBS START END DURATION", Headings(ews));
        User(Header(ews, 0), "Unhide Column>UNIT");
        assertEquals("DESCRIPTION UNIT QTY RATE COST BQRef RC CC SCDE ACTIVITY WBS START END DURATION", Headings(ews));
        // "=3" goes into the precision dialog's field, and 10.5 then shows as 10.500.
        User(Header(ews, 2), "Precisions>Other", "=3", "Done");
        User(Header(ews, 2), "Alignment>Centre");
        assertEquals("10.500", Shown(ews, 0, 2));
        assertEquals(javax.swing.SwingConstants.CENTER, Cell(ews, 0, 2).getHorizontalAlignment());
        Close(ews);
    }

    @Test
    public void ToTemplateThenFromTemplateIntoARateCell() throws Exception {
        EWSTable ews = Section("WJTEMPL");
        Container tabs = Tab(ews, 2);
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Concrete");
            Type(ews, 0, 2, "10");
            Type(ews, 0, 3, "25");
        });
        String template = Global.projectsFolder + "/WSTemplates/WJT";
        assertTrue(User(Tip(tabs, "Save WS as Template")::doClick, template).contains("Save as Template Successful"));
        javax.swing.JTree list = (javax.swing.JTree) TestSupport.Find(ews.templatesPanel, k -> k instanceof javax.swing.JTree);
        StringBuilder listed = new StringBuilder();
        for (int r = 0; r < list.getRowCount(); r++) {
            list.expandRow(r);
            listed.append(list.getPathForRow(r).getLastPathComponent()).append('|');
        }
        assertTrue(listed.toString().contains("|WJT" + Global.wsTemplatesSuffix + "|"));   // the window's template list
        SwingUtilities.invokeAndWait(() -> {
            ews.AddLine();
            Type(ews, 1, 2, "2");
            ews.table.changeSelection(1, 3, false, false);
        });
        // The save at 963 adds wsTemplatesSuffix to the name, so the insert names the file with
        // it.
        User(Tip(tabs, "Insert WS Template")::doClick, template + Global.wsTemplatesSuffix);
        // The template's total, 250, becomes row 1's rate: 2 × 250 = 500, plus row 0's 250 gives
        // 750.
        assertEquals(250, ews.td.GetValue(1, 3), 1e-9);
        assertEquals(750, ews.td.ValueColumnTotal(), 1e-9);
        Close(ews);
    }

    @Test
    public void RecalculateWorksOutRowsSetWithoutItThenSortOrdersTheRangedRows() throws Exception {
        EWSTable ews = Section("WJSORT");
        Container tabs = Tab(ews, 2);
        String[] items = {"Formwork", "Concrete", "Rebar"};
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < items.length; row++) {
                if (row > 0)
                    ews.AddLine();
                ews.Set(row, 0, items[row]);   // stored without working out, as imports store
                ews.Set(row, 2, "" + (row + 1));
                ews.Set(row, 3, "10");
            }
        });
        // Set stores without working out, so there is no cost yet.
        assertEquals(0, ews.td.ValueColumnTotal(), 1e-9);
        User(Tip(tabs, "Recalculate Worksheet")::doClick);
        // 1 × 10 + 2 × 10 + 3 × 10 = 60.
        assertEquals(60, ews.td.ValueColumnTotal(), 1e-9);
        assertEquals(60, ews.thisProject.elementCostTable.GetElementCost(1), 1e-9);
        SwingUtilities.invokeAndWait(() -> ews.table.changeSelection(0, 0, false, false));
        // The selection from row 0 to row 2 is the range of rows the sort orders.
        SwingUtilities.invokeAndWait(() -> ews.table.changeSelection(2, 0, false, true));
        User(Tip(tabs, "Sort to Column")::doClick, "Into Ascending Order");
        assertEquals("Concrete Formwork Rebar", ews.td.GetString(0, 0) + " " + ews.td.GetString(1, 0) + " " + ews.td.GetString(2, 0));
        // Rows move whole: Concrete was row 1 with quantity 2, so its cost is 2 × 10 = 20.
        assertEquals(20, ews.td.GetValue(0, 4), 1e-9);
        Close(ews);
    }

    @Test
    public void PrintPreviewShowsTheSectionsItems() throws Exception {
        EWSTable ews = Section("WJPRINT");
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Concrete");
            Type(ews, 0, 2, "10");
            Type(ews, 0, 3, "25");
        });
        User(Tip(Tab(ews, 2), "Print this Sheet")::doClick, "Print Preview");
        Printing.PrintPreview preview = (Printing.PrintPreview) Arrays.stream(Window.getWindows()).filter(w -> w instanceof Printing.PrintPreview && w.isShowing()).findFirst().get();
        StringBuilder page = new StringBuilder();
        // The preview's print file holds a serialized Vector of PrintObjects; only those holding a
        // JTable are read, cell by cell.
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(preview.thisPD.printFile))) {
            for (Object o : (java.util.Vector) in.readObject())
                if (((Miscellaneous.PrintObject) o).obj instanceof javax.swing.JTable) {
                    javax.swing.JTable t = (javax.swing.JTable) ((Miscellaneous.PrintObject) o).obj;
                    for (int row = 0; row < t.getRowCount(); row++, page.append('\n'))
                        for (int col = 0; col < t.getColumnCount(); col++)
                            page.append(Common.Utilities.RemoveFontEffects("" + t.getValueAt(row, col)).trim()).append('|');
                }
        }
        assertTrue(page.toString().startsWith("Sitework|"));
        // Description, empty unit, quantity to four places, rate and cost to two, then the empty
        // columns.
        assertTrue(page.toString(), page.toString().contains("\nConcrete||10.0000|25.00|250.00||||||||||\n"));
        SwingUtilities.invokeAndWait(preview::dispose);
        Close(ews);
    }

    @Test
    public void ShuffleMovesItemsToTheSectionTheirCodeNames() throws Exception {
        EWSTable ews = Section("WJSHUF");
        Project_2 proj = ews.thisProject;
        SwingUtilities.invokeAndWait(() -> {
            proj.editSectionList.AddLine();
            proj.editSectionList.SetValueAt("B", 1, 0);
            proj.editSectionList.SetValueAt("Walls", 1, 1);
            // The second value is the code naming the section: Concrete stays in A and Blockwork
            // moves to B, so A is 250 and B is 4 × 25 = 100.
            String[][] items = {{"Concrete", "A", "10", "25"}, {"Blockwork", "B", "4", "25"}};
            for (int row = 0; row < items.length; row++) {
                if (row > 0)
                    ews.AddLine();
                for (int col = 0; col < 4; col++)
                    Type(ews, row, col, items[row][col]);
            }
            ews.table.changeSelection(0, 1, false, false);
            ews.table.changeSelection(1, 1, false, true);
        });
        assertTrue(User(Tip(Tab(ews, 2), "Shuffle Selected Items")::doClick, "Move items").contains("Shuffling is Complete with no Errors"));
        assertEquals("Concrete", ews.td.GetString(0, 0) + ews.td.GetString(1, 0));
        assertEquals("250.0 100.0", proj.editSectionList.GetValueAt(0, 2) + " " + proj.editSectionList.GetValueAt(1, 2));
        Close(ews);
        // Section 2's saved file holds the moved line.
        assertEquals(100, new TableData(proj.ElementFileName(2)).ValueColumnTotal(), 1e-9);
    }

    /** A second section, B Walls, with a Blockwork line, saved (on the event thread). */
    static void SectionB(Project_2 proj) {
        proj.editSectionList.AddLine();
        proj.editSectionList.SetValueAt("B", 1, 0);
        proj.editSectionList.SetValueAt("Walls", 1, 1);
        EWSTable b = proj.EditEstimateSection(2);
        Type(b, 0, 0, "Blockwork");
        b.lwindow.Close();
    }

    @Test
    public void NextEWSArrowOpensTheLastSection() throws Exception {
        EWSTable ews = Section("WJNEXT");
        Project_2 proj = ews.thisProject;
        SwingUtilities.invokeAndWait(() -> {
            SectionB(proj);
            Tip(ews.lwindow, "Next EWS").doClick();
        });
        // Section windows are kept under jobCode + "EWS" + section number.
        lwst.LWindow next = (lwst.LWindow) Common.Constants.windowList.get(proj.jobCode + "EWS2");
        assertTrue(next != null && next.isShowing() && !ews.lwindow.isShowing());
        Close((EWSTable) next.ltable);
    }

    @Test
    public void RevertTakesTheSectionBackToATimedBackup() throws Exception {
        EWSTable first = Section("WJREV");
        Project_2 proj = first.thisProject;
        EWSTable[] ews = {first};
        SwingUtilities.invokeAndWait(() -> {
            Type(first, 0, 2, "10");
            Type(first, 0, 3, "25");
            first.lwindow.Close();                        // closing keeps a timed backup
            ews[0] = proj.EditEstimateSection(1);
            Type(ews[0], 0, 2, "20");
        });
        // Reopened and set to 20 × 25 = 500 before the revert.
        assertEquals("500.0", proj.editSectionList.GetValueAt(0, 2));
        // The first timed backup, at folder/TimedBackup/name/name.1.
        String name = new File(ews[0].fileName).getName(), backup = new File(ews[0].fileName).getParent() + "/TimedBackup/" + name + "/" + name + ".1";
        assertTrue(User(Tip(Tab(ews[0], 2), "Revert to a Previous Backup")::doClick, backup).contains("Revert Data?"));
        EWSTable reverted = (EWSTable) ((lwst.LWindow) Common.Constants.windowList.get(proj.jobCode + "EWS1")).ltable;
        // Back to 10 × 25 = 250.
        assertEquals(250, reverted.td.ValueColumnTotal(), 1e-9);
        assertEquals("250.0", proj.editSectionList.GetValueAt(0, 2));
        Close(reverted);
    }

    @Test
    public void WSUpdateTakesRatesFromAFileMatchingOnDescription() throws Exception {
        EWSTable ews = Section("WJUPD");
        File csv = new File("WJUPD.csv").getAbsoluteFile();
        Files.writeString(csv.toPath(), "DESCRIPTION,RATE\nConcrete,30\nSteel,99\n");
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 0, "Concrete");
            Type(ews, 0, 2, "10");
            Type(ews, 0, 3, "25");
        });
        // match on DESCRIPTION (the first check box), import RATE (the eighth)
        User(Tip(Tab(ews, 2), "Update this worksheet using external data file")::doClick, csv.getPath(), "#0", "#7", "Import", "Close");
        // The rate is replaced with the file's 30, so the cost is 10 × 30 = 300.
        assertEquals("30", ews.td.GetString(0, 3));
        assertEquals("300.0", ews.thisProject.editSectionList.GetValueAt(0, 2));
        // Steel matches no line, so it is listed as not found.
        assertEquals("Steel", Global.errorList.GetList());   // the list of rows not found, closed above
        Close(ews);
    }

    @Test
    public void LibraryOpensInPlaceOfTheSectionAndUnusedMovesUnusedResourcesDown() throws Exception {
        EWSTable ews = Section("WJLIB");
        Project_2 proj = ews.thisProject;
        User(Tip(Tab(ews, 1), "Edit Resource Library")::doClick);
        LTable lib = proj.editRCL.lt;
        assertFalse(ews.lwindow.isShowing());
        assertEquals(proj.jobCode + " - Editing Resource Codes", lib.lwindow.getTitle());
        SwingUtilities.invokeAndWait(() -> {
            Type(lib, 0, 0, "R1");
            Type(lib, 0, 2, "Cement");
            lib.AddLine();
            Type(lib, 1, 0, "R2");
            Type(lib, 1, 2, "Sand");
        });
        User(Tip(Tab(lib, 1), "Move Unused Resources to the Bottom")::doClick);   // the section uses none
        StringBuilder rows = new StringBuilder();
        for (int r = 0; r < lib.td.Size(); r++)
            rows.append(lib.td.GetString(r, 0)).append(Common.Utilities.RemoveFontEffects(lib.td.GetString(r, 2))).append('|');
        // R1 and R2 end up after the two marker lines, as no line of the section uses them.
        assertTrue(rows.toString().endsWith("|Unused Resources Follow:|***************************|R1Cement|R2Sand|"));
        SwingUtilities.invokeAndWait(() -> {
            lib.lwindow.Close();
            proj.frame.setVisible(false);
            proj.Close(false);
        });
    }

    @Test
    public void NamesClosesTheSectionAndOpensTheSectionListForEditing() throws Exception {
        EWSTable ews = Section("WJNAMES");
        Project_2 proj = ews.thisProject;
        Global.preferences.backupFolder = new File("WJBackups").getAbsolutePath();   // where the project is backed up first
        new File(Global.preferences.backupFolder).mkdirs();
        User(Tip(Tab(ews, 1), "Edit Section List")::doClick);
        assertFalse(ews.lwindow.isShowing());
        assertTrue(proj.editSectionList.editable);
        SwingUtilities.invokeAndWait(() -> {
            proj.frame.setVisible(false);
            proj.Close(false);
        });
    }

    @Test
    public void AutoNumberNumbersTheRangedItemsThatHaveAUnit() throws Exception {
        String dir = Global.projectsFolder + "/Templates/WJItem.Dir/WJItem";   // sections with an ITEM column
        new File(dir).getParentFile().mkdirs();
        // The control file holds the program's version.
        Files.writeString(new File(dir + ".Control").toPath(), Global.programVersion + "\n");
        Sheet(dir + ".CodelistParms", "CO", "DESCRIPTION", "COST");
        Sheet(dir + ".SectionParms", "DESCRIPTION", "UNIT", "QTY", "RATE", "COST", "ITEM");
        EWSTable ews = Section("WJAUTO", "WJItem");
        SwingUtilities.invokeAndWait(() -> {
            String[][] rows = {{"Concrete", "m3"}, {"Substructure", ""}, {"Formwork", "m2"}};
            for (int row = 0; row < rows.length; row++) {
                if (row > 0)
                    ews.AddLine();
                Type(ews, row, 0, rows[row][0]);
                Type(ews, row, 1, rows[row][1]);
            }
            ews.table.changeSelection(0, 5, false, false);
            ews.table.changeSelection(2, 5, false, true);
        });
        User(Tip(Tab(ews, 1), "Autonumber items")::doClick, "AutoNumber");   // section number, '/' between
        // Substructure has no unit, so it gets no number, and the count goes on at 1/2 for
        // Formwork.
        assertEquals("1/1||1/2", ews.td.GetString(0, 5) + "|" + ews.td.GetString(1, 5) + "|" + ews.td.GetString(2, 5));
        Close(ews);
    }

    static void Click(Component c, int x, int y) {
        // A single button-1 click at x, y; no press or release event is sent.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void MeasureCalibratesADrawingAndPutsALengthInTheQuantitysWorkUpSheet() throws Exception {
        EWSTable ews = Section("WJMEAS");
        File png = new File("WJMEAS.png").getAbsoluteFile();
        // A blank 200 × 100 image is enough to measure on.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        SwingUtilities.invokeAndWait(() -> ews.table.changeSelection(0, 0, false, false));
        User(Tip(Tab(ews, 1), "Measure quantities from a drawing On-Screen ")::doClick, png.getPath(), "Calibrate");
        Drawings.MeasureFromFile m = Common.Constants.measureFromFile;
        SwingUtilities.invokeAndWait(() -> {
            Click(m.drawing, 10, 10);
            Click(m.drawing, 110, 10);
        });
        User(() -> {}, "Finish", "=10", "Done", "Length");     // 100 pixels are 10 long
        SwingUtilities.invokeAndWait(() -> {
            Click(m.drawing, 10, 10);
            Click(m.drawing, 60, 10);
        });
        User(() -> {}, "Finish");
        assertTrue(ews.td.IsWUS(0, 2));                          // the measurement went into the quantity's work-up sheet
        // Calibrated at 100 px to 10, the 50 px line measures 5.
        assertEquals(5, m.ltable.td.GetValue(0, m.ltable.td.cp.QtyColumn), 1e-9);
        SwingUtilities.invokeAndWait(() -> {
            m.Done();
            m.ltable.lwindow.Close();
        });
        Close(ews);
    }

    @Test
    public void PaperClipListsTheProjectsDocuments() throws Exception {
        EWSTable ews = Section("WJDOCS");
        File doc = new File(ews.thisProject.JOBDR + "Documents/Spec.txt");
        doc.getParentFile().mkdirs();
        Files.writeString(doc.toPath(), "spec");
        Component clip = TestSupport.Find(ews.lwindow, Panels.PaperClip.class);
        User(() -> Click(clip, 5, 5), "Cancel");                   // the list of documents shows; closed
        Close(ews);
    }

    @Test
    public void ColoursFontsAutoResizeAndCellHeight() throws Exception {
        EWSTable ews = Section("WJLOOK");
        SwingUtilities.invokeAndWait(() -> Type(ews, 0, 0, "Reinforced concrete C30 mix in foundations poured against the faces of the excavation"));
        Container tabs = Tab(ews, 3);
        User(Tip(tabs, Global.chooseWSAttributesMessage)::doClick, "=14", "OK");   // the font size
        assertEquals(14, ews.table.getFont().getSize());
        int mode = ews.table.getAutoResizeMode();
        User(Tip(tabs, "Toggle Mode to Resize Columns to Fit")::doClick);
        // The toggle swaps AUTO_RESIZE_OFF and AUTO_RESIZE_ALL_COLUMNS.
        assertEquals(mode == javax.swing.JTable.AUTO_RESIZE_OFF ? javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS : javax.swing.JTable.AUTO_RESIZE_OFF, ews.table.getAutoResizeMode());
        int height = ews.table.getRowHeight(0);
        User(Tip(tabs, "Increase/Decrease Cell Height")::doClick);
        assertTrue(ews.table.getRowHeight(0) > height);   // the long description shows on several lines
        Close(ews);
    }

    @Test
    public void ProgramFKeyThenTheKeyTypesItsText() throws Exception {
        EWSTable ews = Section("WJFKEY");
        User(Tip(Tab(ews, 3), "Program the Function Keys")::doClick, "=Reinforced concrete", "OK");   // F1
        SwingUtilities.invokeAndWait(() -> {
            ews.table.changeSelection(0, 0, false, false);
            // F1 is handed straight to fkeys, with the cell selected at 1250.
            Common.Constants.fkeys.dispatchKeyEvent(new java.awt.event.KeyEvent(ews.table, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_F1, java.awt.event.KeyEvent.CHAR_UNDEFINED));
            ews.table.getCellEditor().stopCellEditing();
        });
        assertEquals("Reinforced concrete", ews.td.GetString(0, 0));
        assertEquals("Reinforced concrete", FileUtilities.FileUtilities_2.LoadVector(Common.Constants.fkeys.filename).get(0));   // kept for the next start
        Close(ews);
    }

    @Test
    public void ModifyStructureAddsAColumn() throws Exception {
        EWSTable ews = Section("WJSTRUCT");
        SwingUtilities.invokeAndWait(() -> ews.table.changeSelection(0, 4, false, false));
        User(Tip(Tab(ews, 3), "Edit Column Parameters")::doClick, "?Add New Column", "=MARKUP", "Done", "Finished");
        // With column 4, COST, selected, MARKUP is added after it.
        assertEquals("DESCRIPTION UNIT QTY RATE COST MARKUP BQRef RC CC SCDE ACTIVITY WBS START END DURATION", Headings(ews));
        Close(ews);
    }

    @Test
    public void AltDeleteColumnTakesItFromTheWorkUpSheetsOfTheType() throws Exception {
        EWSTable ews = Section("WJDELCOL");
        Project_2 proj = ews.thisProject;
        LTable[] wus = {null};
        SwingUtilities.invokeAndWait(() -> {
            Type(ews, 0, 2, "4");
            ews.DoubleClicked(0, 3);                                 // the item's rate work-up sheet
            wus[0] = ((TableData) ews.td.Cell(0, 3)).ParentWindow().ltable;
            wus[0].table.changeSelection(0, wus[0].td.cp.UnitColumn, false, false);
        });
        String unit = wus[0].td.cp.lcolumn[wus[0].td.cp.UnitColumn].heading;
        CountDownLatch dialog = TestSupport.Start(Tip(Tab(wus[0], 3), "Edit Column Parameters")::doClick);
        AbstractButton delete = Tip(TestSupport.Button("Finished").getTopLevelAncestor(), "Delete Column");
        // The listener is called directly so the event carries ALT_MASK, which makes the delete
        // apply to all work-up sheets of this type.
        assertTrue(User(() -> delete.getActionListeners()[0].actionPerformed(new ActionEvent(delete, ActionEvent.ACTION_PERFORMED, "", ActionEvent.ALT_MASK))).contains("in ALL WORKSHEETS of this type"));
        assertTrue(dialog.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // Read from the saved section file: the UNIT heading is gone from its work-up sheet.
        assertEquals(-1, ((TableData) new TableData(proj.ElementFileName(1)).Cell(0, 3)).FindColumn(unit));
        SwingUtilities.invokeAndWait(() -> {
            proj.frame.setVisible(false);
            proj.Close(false);
        });
    }

    @Test
    public void SetAsDefaultThenApplySettingsToTheOtherSections() throws Exception {
        EWSTable ews = Section("WJAPPLY");
        Project_2 proj = ews.thisProject;
        SwingUtilities.invokeAndWait(() -> {
            SectionB(proj);
            // Changed in memory only; the click at 1300 stores it as the project's section
            // defaults.
            ews.td.cp.lcolumn[0].allign = Common.Constants.centre_justify;   // section A's descriptions centred
        });
        Container tabs = Tab(ews, 3);
        assertTrue(User(Tip(tabs, "Make this WS Settings the Defaults")::doClick).contains("Settings Saved"));
        assertEquals(Common.Constants.centre_justify, proj.DefaultSectionTableData().cp.lcolumn[0].allign);
        String said = User(Tip(tabs, "Apply these Settings to Other Worksheets")::doClick, "All Worksheets of this Type", "Go");   // the DESCRIPTION column
        assertTrue(said.contains("Application of Settings Complete"));
        // Section B's saved file has the centred DESCRIPTION.
        assertEquals(Common.Constants.centre_justify, new TableData(proj.ElementFileName(2)).cp.lcolumn[0].allign);
        SwingUtilities.invokeAndWait(() -> {
            proj.frame.setVisible(false);
            proj.Close(false);
        });
    }
}
