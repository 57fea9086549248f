package Tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import General.TestSupport;
import General.Estimator;
import General.Global;

import Project.Project_2;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import lwst.Find;
import lwst.ImportWizard;
import lwst.LTable;
import lwst.TableData;
import lwst.Undo;

import org.junit.Test;

/** The estimate worksheet's jobs on a section opened as Project_2.EditEstimateSection opens it, typed into as the table editor takes entries. */
public class WorksheetJobsTest {
    static {
        TestSupport.Init();
    }

    /** A template whose section list has CO, DESCRIPTION, COST and whose sections cost [QTY]*[RATE], as Project tab New copies it. */
    static void Template() {
        String dir = Global.projectsFolder + "/Templates/Standard.Dir/";
        if (new File(dir + "Standard.SectionParms").exists())
            return;
        new File(dir).mkdirs();
        try {
            Files.writeString(new File(dir + "Standard.Control").toPath(), "Version 8 Release 5.767\n");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Sheet(dir + "Standard.CodelistParms", "CO", "DESCRIPTION", "COST");
        TableData s = Sheet(dir + "Standard.SectionParms", "DESCRIPTION", "UNIT", "QTY", "RATE", "COST");
        s.cp.lcolumn[4].forms = "[QTY]*[RATE]";
        s.cp.lcolumn[2].workup_sheet_type = 3;
        s.cp.lcolumn[3].workup_sheet_type = 4;
        s.Save();
    }

    static TableData Sheet(String file, String... headings) {
        TableData t = TestSupport.Sheet(headings);
        t.dataFilename = file;
        t.Save();
        return t;
    }

    /** A new project from the template with section 1 'A - Sitework' open for editing. */
    static EWSTable Section(String job) throws Exception {
        Template();
        assertTrue(Estimator.CreateProject(job, "Standard"));
        EWSTable[] ews = new EWSTable[1];
        SwingUtilities.invokeAndWait(() -> {
            Project_2 proj = new Project_2(job);
            assertTrue(proj.Open(false));
            proj.editSectionList.SetValueAt("A", 0, 0);
            proj.editSectionList.SetValueAt("Sitework", 0, 1);
            ews[0] = proj.EditEstimateSection(1);
        });
        return ews[0];
    }

    /** Types an entry into a cell as the table's editor takes it (start editing, text, Enter). */
    static void Type(LTable t, int row, int col, String entry) {
        t.table.changeSelection(row, t.table.convertColumnIndexToView(col), false, false);
        t.editCellAt(row, t.table.convertColumnIndexToView(col), true);
        t.jta.setText(entry);
        t.table.getCellEditor().stopCellEditing();
    }

    static void Key(LTable t, String key) {
        t.table.getActionMap().get(key).actionPerformed(null);
    }

    static void Close(EWSTable ews) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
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
        assertEquals(250, ews.td.GetValue(0, 4), 1e-9);
        assertEquals(260, ews.td.ValueColumnTotal(), 1e-9);
        assertEquals(260, proj.elementCostTable.GetElementCost(1), 1e-9);
        assertEquals("260.0", proj.editSectionList.GetValueAt(0, 2));
        Close(ews);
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
        assertEquals("20.0", ews.GetValueAt(1, 2));
        assertEquals(70, ews.td.GetValue(1, 4), 1e-9);
        assertEquals(30, ews.td.GetValue(2, 4), 1e-9);
        assertEquals(100, ews.td.ValueColumnTotal(), 1e-9);
        assertTrue(ews.ValidateFormula("[QTY]*[RATE]*1.1", 4));
        assertFalse(ews.ValidateFormula("QTY]*[RATE", 4));          // EditColumnFormula then leaves the formula unchanged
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
        assertEquals(30, ews.td.GetValue(0, 3), 1e-9);
        assertEquals(120, ews.td.GetValue(0, 4), 1e-9);
        assertEquals(120, ews.td.ValueColumnTotal(), 1e-9);
        assertEquals(120, ews.thisProject.elementCostTable.GetElementCost(1), 1e-9);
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
            ews.table.changeSelection(0, 4, false, true);            // the whole line
            Key(ews, "ctrl C");
            ews.table.changeSelection(0, 0, false, false);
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
        assertEquals("15.0", ews.GetValueAt(0, 2));
        assertEquals(30, ews.td.ValueColumnTotal(), 1e-9);
        Close(ews);
    }

    @Test
    public void ScheduleLinkedToACellGivesItsColumnTotal() throws Exception {
        EWSTable ews = Section("WJSCHED");
        new File("Templates").mkdirs();
        Files.copy(new File(Global.projectsFolder + "/Templates/Standard.Dir/Standard.SectionParms").toPath(),
                new File("Templates/DefaultSchedule.wsTemplate").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SwingUtilities.invokeAndWait(() -> {
            WSSchedule schedule = new WSSchedule(ews.thisProject, "S1");   // Schedule > New
            ews.SetCell(schedule, 0, 2);
            ews.DoubleClicked(0, 2);                                       // opens the schedule's window
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof lwst.LWindow && w.isShowing() && ((lwst.LWindow) w).ltable != null && ((lwst.LWindow) w).ltable.td.wsSchedule == schedule) {
                    LTable st = ((lwst.LWindow) w).ltable;
                    Type(st, 0, 2, "3");
                    Type(st, 0, 3, "4");
                    ((lwst.LWindow) w).Close();
                }
            WSSchedule linked = new WSSchedule(ews.thisProject, "S1");     // Schedule > Link to Existing, value column COST
            linked.valueColumn = 4;
            ews.SetCell(linked, 0, 2);
            Type(ews, 0, 3, "5");
        });
        assertEquals(12, ews.td.GetValue(0, 2), 1e-9);
        assertEquals(60, ews.td.ValueColumnTotal(), 1e-9);
        Close(ews);
    }
}
