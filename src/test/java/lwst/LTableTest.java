package lwst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Common.ioFile;

import Dialogs.SystemPreferences;

import General.Global;

import Project.ElementCostTable;
import Project.Project_2;

import Tables.EWSTable;
import Tables.SectionListTable;
import Tables.WUSTable;

import Worksheets.Resources;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** A section's worksheet open in its window: typing into a cell, a work-up sheet opened from a cell, Find. */
public class LTableTest {
    /** A project folder with the control file Project_2 reads, and its code list as Project_2.Open loads it. */
    static Project_2 NewProject(String code) {
        if (Global.preferences == null)
            Global.preferences = new SystemPreferences();               // as Global.Init makes them
        new File(Global.projectsFolder + "/" + code + ".Dir").mkdirs();
        ioFile control = new ioFile(Global.projectsFolder + "/" + code + ".Dir/" + code + ".Control");
        control.Create();
        control.OpenReadWrite();
        control.put_line(Global.programVersion);
        control.close();
        Project_2 proj = new Project_2(code);
        proj.elementCostTable = new ElementCostTable(proj);            // the parts Project_2.Open makes that a section uses
        proj.fmt = new TableData(null, proj.CodeListFileName(), proj.CodeListParmFileName());
        proj.editSectionList = new SectionListTable(proj);
        proj.localResources = proj.externalResources = proj.resourceLocation = new Resources(proj, proj.SetProjectFileName("Resources"));
        proj.localResources.Load(true);
        return proj;
    }

    /** Section 1 of a new project open for editing, as Project_2.EditEstimateSection opens it. */
    static EWSTable OpenSection(Project_2 proj) throws Exception {
        EWSTable[] lt = new EWSTable[1];
        SwingUtilities.invokeAndWait(() -> {
            lt[0] = new EWSTable(proj, 1, proj.jobCode + "EWS1");
            lt[0].parentRow = 0;
            new LWindow(proj, proj.jobCode + " - Editing Section", null, lt[0], null).setVisible(true);
        });
        for (int i = 0; i < 50 && !lt[0].lwindow.isFocused(); i++)
            Thread.sleep(100);
        return lt[0];
    }

    static void Type(String keys) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        for (char c : keys.toCharArray()) {
            int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
            robot.keyPress(code);
            robot.keyRelease(code);
        }
        robot.waitForIdle();
        SwingUtilities.invokeAndWait(() -> {});
    }

    @Test
    public void ValueTypedIntoACellIsInTheSectionData() throws Exception {
        EWSTable lt = OpenSection(NewProject("LTTYPE"));
        try {
            int qty = lt.td.cp.QtyColumn;
            SwingUtilities.invokeAndWait(() -> lt.SelectCell(0, lt.table.convertColumnIndexToView(qty)));
            Type("12\n");
            assertEquals("12", lt.td.GetString(0, qty));
        } finally {
            SwingUtilities.invokeAndWait(() -> lt.lwindow.Close());
        }
    }

    @Test
    public void WorkUpSheetOpenedFromACellKnowsItsCell() throws Exception {
        Project_2 proj = NewProject("LTWUS");
        EWSTable lt = OpenSection(proj);
        try {
            int rate = lt.td.cp.RateColumn;
            SwingUtilities.invokeAndWait(() -> {
                lt.td.SetCell("Concrete", 0, lt.td.cp.DescriptionColumn);
                lt.CreateWUS(0, rate);
                WUSTable wust = new WUSTable(proj, lt, 0, rate, (TableData) lt.td.Cell(0, rate));   // as WUSWindow opens it
                assertEquals(0, wust.parentRow);
                assertEquals(rate, wust.parentCol);
                assertEquals(0, wust.td.TopMostParentRow());
                assertEquals("Concrete", wust.GetParentDescription());
                wust.SetValueAt("85", 0, wust.td.cp.CostColumn);
                assertEquals(85, lt.td.GetValue(0, rate), 0);
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> lt.lwindow.Close());
        }
    }

    @Test
    public void FindSelectsTheCellHoldingTheText() throws Exception {
        EWSTable lt = OpenSection(NewProject("LTFIND"));
        try {
            SwingUtilities.invokeAndWait(() -> {
                lt.td.SetCell("Brickwork", 0, lt.td.cp.DescriptionColumn);
                lt.AddLine();
                lt.AddLine();
                lt.td.SetCell("Roof tiles", 2, lt.td.cp.DescriptionColumn);
                Find find = new Find(lt, "TILES");
                assertTrue(find.FindNext());
                find.dispose();
                assertEquals(2, lt.table.getSelectedRow());
                assertEquals(lt.td.cp.DescriptionColumn, lt.table.convertColumnIndexToModel(lt.table.getSelectedColumn()));
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> lt.lwindow.Close());
        }
    }
}
