package lwst;

import static org.junit.Assert.assertEquals;

import Common.ioFile;

import Dialogs.SystemPreferences;

import General.Global;

import Project.ElementCostTable;
import Project.Project_2;

import Tables.EWSTable;
import Tables.SectionListTable;

import Worksheets.Resources;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** A section's worksheet open in its window: typing into a cell, a work-up sheet opened from a cell, Find. */
public class LTableTest {
    /** A project folder with the control file Project_2 reads, and the parts Project_2.Open makes that a section uses. */
    static Project_2 NewProject(String code) {
        if (Global.preferences == null)
            Global.preferences = new SystemPreferences();               // as Global.Init makes them
        if (Global.tableList == null)
            Global.tableList = new TableList();
        new File(Global.projectsFolder + "/" + code + ".Dir").mkdirs();
        ioFile control = new ioFile(Global.projectsFolder + "/" + code + ".Dir/" + code + ".Control");
        control.Create();
        control.OpenReadWrite();
        control.put_line(Global.programVersion);
        control.close();
        Project_2 proj = new Project_2(code);
        proj.elementCostTable = new ElementCostTable(proj);
        proj.fmt = new TableData(null, proj.CodeListFileName(), proj.CodeListParmFileName());
        proj.editSectionList = new SectionListTable(proj);
        proj.localResources = proj.externalResources = proj.resourceLocation = new Resources(proj, proj.SetProjectFileName("Resources"));
        proj.localResources.Load(true);
        return proj;
    }

    /** Section 1 open for editing in its window, as Project_2.EditEstimateSection opens it. */
    static EWSTable OpenSection(Project_2 proj) throws Exception {
        EWSTable[] lt = new EWSTable[1];
        SwingUtilities.invokeAndWait(() -> {
            lt[0] = new EWSTable(proj, 1, proj.jobCode + "EWS1");
            lt[0].parentRow = 0;
            new LWindow(proj, proj.jobCode + " - Editing Section", null, lt[0], null).setVisible(true);
        });
        WaitForFocus(lt[0].lwindow);
        return lt[0];
    }

    static void WaitForFocus(Window w) throws Exception {
        for (int i = 0; i < 50 && !w.isFocused(); i++)
            Thread.sleep(100);
    }

    /** Types keys as a user does ('\n' is Enter, '\t' Tab); ctrl holds CTRL down. */
    static void Type(String keys, boolean ctrl) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        if (ctrl)
            robot.keyPress(KeyEvent.VK_CONTROL);
        for (char c : keys.toCharArray()) {
            int code = c == '\n' ? KeyEvent.VK_ENTER : c == '\t' ? KeyEvent.VK_TAB : KeyEvent.getExtendedKeyCodeForChar(c);
            robot.keyPress(code);
            robot.keyRelease(code);
        }
        if (ctrl)
            robot.keyRelease(KeyEvent.VK_CONTROL);
        robot.waitForIdle();
        SwingUtilities.invokeAndWait(() -> {});
    }

    @Test
    public void ValueTypedIntoACellIsInTheSectionData() throws Exception {
        Project_2 proj = NewProject("LTTYPE");
        EWSTable lt = OpenSection(proj);
        int qty = lt.td.cp.QtyColumn;
        try {
            SwingUtilities.invokeAndWait(() -> lt.SelectCell(0, lt.table.convertColumnIndexToView(qty)));
            Type("12\t3\n", false);
            for (int i = 0; i < 50 && lt.td.GetValue(0, lt.td.cp.CostColumn) == 0; i++)
                Thread.sleep(100);   // the keys may reach the window after the robot's wait
            assertEquals("12", lt.td.GetString(0, qty));
            assertEquals(36, lt.td.GetValue(0, lt.td.cp.CostColumn), 1e-9);     // the row's COST formula [QTY]*[RATE]
        } finally {
            SwingUtilities.invokeAndWait(() -> lt.lwindow.Close());
        }
        assertEquals("12", proj.GetEWS(1).GetString(0, qty));                   // saved when the window closed
    }

    @Test
    public void WorkUpSheetOpenedFromACellKnowsItsCell() throws Exception {
        EWSTable lt = OpenSection(NewProject("LTWUS"));
        int rate = lt.td.cp.RateColumn;
        LWindow[] wus = new LWindow[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                lt.td.SetCell("Concrete", 0, lt.td.cp.DescriptionColumn);
                lt.td.SetCell("3", 0, lt.td.cp.QtyColumn);
                lt.DoubleClicked(0, rate);                                       // a new rate work-up sheet opens in its window
                wus[0] = ((TableData) lt.td.Cell(0, rate)).ParentWindow();
            });
            LTable sub = wus[0].ltable;
            assertEquals(0, sub.parentRow);
            assertEquals(rate, sub.parentCol);
            assertEquals(0, sub.td.TopMostParentRow());
            assertEquals("Concrete", sub.GetParentDescription());
            WaitForFocus(wus[0]);
            SwingUtilities.invokeAndWait(() -> sub.SelectCell(0, sub.table.convertColumnIndexToView(sub.td.cp.CostColumn)));
            Type("85\n", false);
            assertEquals(85, lt.td.GetValue(0, rate), 0);
            assertEquals(255, lt.td.btd.columnTotals[lt.td.cp.CostColumn], 1e-9);   // the section's COST total follows
        } finally {
            SwingUtilities.invokeAndWait(() -> lt.lwindow.Close());
        }
    }

    @Test
    public void FindSelectsTheCellHoldingTheText() throws Exception {
        EWSTable lt = OpenSection(NewProject("LTFIND"));
        int desc = lt.td.cp.DescriptionColumn;
        try {
            SwingUtilities.invokeAndWait(() -> lt.SelectCell(0, lt.table.convertColumnIndexToView(desc)));
            Type("brickwork\nwall ties\nroof tiles\n", false);
            SwingUtilities.invokeAndWait(() -> lt.SelectCell(0, lt.table.convertColumnIndexToView(desc)));
            Type("f", true);
            Type("TILES\n", false);
            assertEquals(2, lt.table.getSelectedRow());
            assertEquals(desc, lt.table.convertColumnIndexToModel(lt.table.getSelectedColumn()));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Find)
                        w.dispose();
                lt.lwindow.Close();
            });
        }
    }
}
