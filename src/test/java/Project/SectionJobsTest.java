package Project;

import static General.TestSupport.Click;
import static General.TestSupport.Start;
import static Project.ProjectJobsTest.Answer;
import static Project.ProjectJobsTest.DIR;
import static Project.ProjectJobsTest.Held;
import static General.TestSupport.Type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Dialogs.ShuffleProjectOptions;

import General.Estimator;
import General.TestSupport;

import Tables.EWSTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lwst.LTable;
import lwst.TableData;

import org.junit.Test;

/**
 * The Section tab's AutoNumber, Insert Template and Shuffle jobs and the Project tab's Custom
 * Report, each started from its button on a project from the Standard template; its items' SCDE
 * column holds their trade.
 */
public class SectionJobsTest {
    static {
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");   // a file dialog the test can answer
        new ProjectJobsTest();   // the program set up as ProjectJobsTest sets it up
    }

    /**
     * A project from the Standard template: A Foundations (Concrete CON 10 x 150, Formwork CAR 5 x
     * 20), B Walls (Blockwork MAS 4 x 25, Lintels CON 2 x 30) and C Trades naming the trade codes.
     */
    static Project_2 Project(String job) throws Exception {
        Project_2 proj = ProjectJobsTest.Standard(job);
        String[][] sections = {{"A", "Foundations"}, {"B", "Walls"}, {"C", "Trades"}};
        SwingUtilities.invokeAndWait(() -> {
            proj.EditSectionList();
            for (int row = 0; row < sections.length; row++) {
                if (row > 0)
                    proj.editSectionList.AddLine();
                proj.editSectionList.SetValueAt(sections[row][0], row, 0);
                proj.editSectionList.SetValueAt(sections[row][1], row, 1);
            }
            proj.EditSectionList();   // Names: saves the list
            Items(proj, 1, "Concrete,m3,10,150,,,,,CON", "Formwork,m2,5,20,,,,,CAR");   // SCDE the ninth column
            Items(proj, 2, "Blockwork,m2,4,25,,,,,MAS", "Lintels,no,2,30,,,,,CON");
            Items(proj, 3, "Carpentry,,,,,,,,CAR", "Concrete works,,,,,,,,CON", "Masonry,,,,,,,,MAS");
        });
        return proj;
    }

    static void Items(Project_2 proj, int section, String... rows) {
        EWSTable ews = proj.EditEstimateSection(section);
        for (int row = 0; row < rows.length; row++) {
            if (row >= ews.td.Size())
                ews.AddLine();
            String[] cells = rows[row].split(",", -1);
            for (int col = 0; col < cells.length; col++)
                if (!cells[col].isEmpty())
                    Type(ews, row, col, cells[col]);
        }
        ews.lwindow.Close();
    }

    static Container Tab(Project_2 proj) throws Exception {
        TabPanels.ProjectSectionTabPanel tab = new TabPanels.ProjectSectionTabPanel(proj);
        java.lang.reflect.Field panel = tab.getClass().getDeclaredField("dataPanel");
        panel.setAccessible(true);
        return (Container) panel.get(tab);
    }

    static void Select(Project_2 proj, int first, int last) throws Exception {
        SwingUtilities.invokeAndWait(() -> proj.editSectionList.table.setRowSelectionInterval(first, last));
    }

    /** The column cells of a section file's rows that have a description. */
    static String Column(String file, String heading) {
        TableData td = new TableData(file);
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < td.Size(); row++)
            if (!td.GetString(row, td.cp.DescriptionColumn).isEmpty())
                sb.append(td.GetString(row, td.FindColumn(heading)) + " ");
        return sb.toString();
    }

    /** The made project, opened: a section for each trade named from section C, with its items and totals. */
    static void Shuffled(String job) {
        assertTrue(Held(job).startsWith("CAR Carpentry 100.0; CON Concrete works 1560.0; MAS Masonry 100.0; "));
        Project_2 made = Estimator.projectList.Find(job);
        assertEquals("Concrete Lintels ", Column(made.ElementFileName(2), "DESCRIPTION"));
        assertEquals(1760, made.elementCostTable.projectCost, 1e-9);
    }

    static void CloseAll() throws Exception {
        for (Project_2 p; (p = Estimator.projectList.GetFirstProject()) != null; )
            ProjectJobsTest.Close(p);
    }

    /** Picks the file in the program's AWT file dialog: its path typed in the selection field, then OK. */
    static void ChooseFile(String path) throws Exception {
        Window fd = null;
        for (int i = 0; i < 100 && fd == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof java.awt.FileDialog && w.isShowing())
                    fd = w;
        Thread.sleep(500);
        java.awt.TextField field = (java.awt.TextField) Last(fd, java.awt.TextField.class);
        java.awt.Button ok = (java.awt.Button) TestSupport.Find(fd, b -> b instanceof java.awt.Button && "OK".equals(((java.awt.Button) b).getLabel()));
        field.setText(new File(path).getAbsolutePath());
        ok.dispatchEvent(new java.awt.event.ActionEvent(ok, java.awt.event.ActionEvent.ACTION_PERFORMED, "OK"));
    }

    static Component Last(Container c, Class<?> type) {
        Component last = null;
        for (Component child : c.getComponents()) {
            Component found = type.isInstance(child) ? child : child instanceof Container ? Last((Container) child, type) : null;
            last = found != null ? found : last;
        }
        return last;
    }

    @Test
    public void InsertTemplateReplacesTheSelectedSectionWithTheTemplate() throws Exception {
        Project_2 proj = Project("SJTPL");
        String template = DIR + "WSTemplates/Walls" + General.Global.wsTemplatesSuffix;
        new File(template).getParentFile().mkdirs();
        SwingUtilities.invokeAndWait(() -> {   // as the worksheet's Save WS as Template button saves it
            EWSTable ews = proj.EditEstimateSection(2);
            ews.td.Save(template);
            ews.lwindow.Close();
        });
        Container buttons = Tab(proj);
        Select(proj, 2, 2);
        CountDownLatch done = Start(TestSupport.Tip(buttons, "Insert WS Template")::doClick);
        ChooseFile(template);
        String said = Answer(done);
        assertTrue(said, said.contains("Section 'Trades' contains DATA") && said.contains("Import Successful"));
        assertEquals("Blockwork Lintels ", Column(proj.ElementFileName(3), "DESCRIPTION"));
        assertEquals(160, new TableData(proj.ElementFileName(3)).ValueColumnTotal(), 1e-9);
        assertEquals(1600 + 160 + 160, proj.elementCostTable.projectCost, 1e-9);
        CloseAll();
    }

    static java.util.List<Component> All(Container c, Class<?> type) {
        java.util.List<Component> all = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                all.add(child);
            else if (child instanceof Container)
                all.addAll(All((Container) child, type));
        }
        return all;
    }

    @Test
    public void ShuffleMakesANewProjectWithASectionForEachTrade() throws Exception {
        Shuffle(Project("SJSHUF"));
        Shuffled("SJSHUF - Shuffled");
        CloseAll();
    }

    /** After Wall (MAS) and Beam (CON) with rate work-ups, Beam's priced by Steel (STL), Shutters has no code of its own: it takes Beam's. */
    @Test
    public void ShuffleGivesAnItemWithNoCodeTheCodeAboveItAfterRateWorkUps() throws Exception {
        Project_2 proj = Project("SJSHWU");
        TableData rateSheet = TestSupport.Sheet("DESCRIPTION", "UNIT", "QTY", "RATE", "COST", "SCDE");   // rate work-ups with a code
        rateSheet.cp.lcolumn[4].forms = "[QTY]*[RATE]";
        rateSheet.dataFilename = proj.SetProjectFileName("rateparms");
        rateSheet.Save();
        SwingUtilities.invokeAndWait(() -> {
            EWSTable ews = proj.EditEstimateSection(1);
            String[][] items = {{"Wall", "MAS", "Block"}, {"Beam", "CON", "Steel"}, {"Shutters", ""}};
            for (int row = 2; row < 5; row++) {
                ews.AddLine();
                Type(ews, row, 0, items[row - 2][0]);
                Type(ews, row, 2, "1");
                if (row < 4) {
                    Type(ews, row, 8, items[row - 2][1]);
                    ews.DoubleClicked(row, 3);
                    LTable r = ((TableData) ews.td.Cell(row, 3)).ParentWindow().ltable;
                    Type(r, 0, 0, items[row - 2][2]);
                    Type(r, 0, 2, "1");
                    Type(r, 0, 3, "10");
                    if (row == 3)
                        Type(r, 0, 5, "STL");
                    r.lwindow.Close();
                }
            }
            Type(ews, 4, 3, "20");
            ews.lwindow.Close();
        });
        Shuffle(proj);
        assertEquals("CAR Carpentry 100.0; CON Concrete works 1580.0; MAS Masonry 110.0; STL STL 10.0;   0.0; ", Held("SJSHWU - Shuffled"));
        assertEquals("Concrete Shutters Lintels ", Column(Estimator.projectList.Find("SJSHWU - Shuffled").ElementFileName(2), "DESCRIPTION"));
        CloseAll();
    }

    /** Shuffle all Items of sections A and B: sort codes SCDE, named from section C's SCDE and DESCRIPTION. */
    static void Shuffle(Project_2 proj) throws Exception {
        Container buttons = Tab(proj);
        Select(proj, 0, 1);
        CountDownLatch done = Start(TestSupport.Tip(buttons, "Shuffle all Items")::doClick);
        TestSupport.Button("Shuffle");
        SwingUtilities.invokeAndWait(() -> {   // sort codes SCDE, named from section C's SCDE and DESCRIPTION
            Window ss = java.util.Arrays.stream(Window.getWindows()).filter(w -> w instanceof ShuffleProjectOptions && w.isShowing()).findFirst().get();
            java.util.List<Component> lists = All((Container) ss, JComboBox.class);
            ((JComboBox) lists.get(0)).setSelectedItem("SCDE");
            ((JComboBox) lists.get(1)).setSelectedIndex(2);
            ((JComboBox) lists.get(2)).setSelectedItem("SCDE");
            ((JComboBox) lists.get(3)).setSelectedItem("DESCRIPTION");
        });
        Click("Shuffle");
        assertTrue(Answer(done).contains("Creation of Shuffled Estimate Complete"));   // the new project's code as offered
    }

    /** The field after the label in the Custom Reports dialog. */
    static Component Field(Window d, String label) {
        return Next(TestSupport.Find(d, c -> c instanceof JLabel && label.equals(((JLabel) c).getText())));
    }

    static Component Next(Component c) {
        Container row = c.getParent();
        return row.getComponent(java.util.Arrays.asList(row.getComponents()).indexOf(c) + 1);
    }

    @Test
    public void CustomReportMakesAProjectWithASectionForEachCode() throws Exception {
        Project_2 proj = Project("SJCUST");
        Select(proj, 0, 1);
        TabPanels.ProjectTabPanel tab = new TabPanels.ProjectTabPanel(proj);
        CountDownLatch done = Start(TestSupport.Tip(tab.dataPanel, "Create/Print a Custom Report")::doClick);
        TestSupport.Button("Create Report");
        SwingUtilities.invokeAndWait(() -> {   // by SCDE, named from section C's SCDE and DESCRIPTION
            Window d = java.util.Arrays.stream(Window.getWindows()).filter(w -> w instanceof CustomReports.CustomReports_2 && w.isShowing()).findFirst().get();
            ((JComboBox) Field(d, "Report Name")).setSelectedItem("Trades");
            ((JTextField) Field(d, "Code Column")).setText("SCDE");
            javax.swing.JCheckBox lookUp = (javax.swing.JCheckBox) ProjectJobsTest.Button(d, "Look up Code Descriptions in Section");
            lookUp.setSelected(true);
            ((JComboBox) Next(lookUp)).setSelectedIndex(2);   // 3 Trades
            ((JTextField) Field(d, "Look-up Code Column")).setText("SCDE");
            ((JTextField) Field(d, "Look-up Description Column")).setText("DESCRIPTION");
        });
        Click("Create Report");
        assertTrue(Answer(done).contains("Creation of Shuffled Estimate Complete"));
        Shuffled("SJCUST - Shuffled");
        CloseAll();
    }

    @Test
    public void AutoNumberNumbersTheItemsOfTheSelectedSectionsOnwards() throws Exception {
        Project_2 proj = Project("SJAUTO");
        Container buttons = Tab(proj);
        Select(proj, 0, 1);
        CountDownLatch done = Start(TestSupport.Tip(buttons, "Autonumber Items in Selected Sections")::doClick);
        Click("AutoNumber");
        Answer(done);
        assertEquals("1/1 1/2 ", Column(proj.ElementFileName(1), "BQREF"));
        assertEquals("2/3 2/4 ", Column(proj.ElementFileName(2), "BQREF"));
        CloseAll();
    }

    @Test
    public void ImportXLSInsertsASectionForEachSheetWithItsItems() throws Exception {
        Project_2 proj = Project("SJXLS");
        File xls = new File("SJBill.xls");
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
            String[][] sheets = {{"Roof", "Ref,Item,Unit,Qty,Rate,Cost", "R1,Tiles,m2,20,30,600", "R2,Battens,m,10,5,50"}, {"Drains", "Ref,Item,Unit,Qty,Rate,Cost", "D1,Pipes,m,8,12,96"}};
            for (String[] rows : sheets) {
                org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet(rows[0]);
                for (int r = 1; r < rows.length; r++) {
                    String[] cells = rows[r].split(",");
                    for (int c = 0; c < cells.length; c++)
                        if (c >= 3 && r > 1)
                            sheet.getRow(r - 1).createCell(c).setCellValue(Double.parseDouble(cells[c]));   // numbers as numbers
                        else
                            (c == 0 ? sheet.createRow(r - 1) : sheet.getRow(r - 1)).createCell(c).setCellValue(cells[c]);
                }
            }
            wb.write(xls);
        }
        Select(proj, 2, 2);
        TabPanels.ProjectTabPanel tab = new TabPanels.ProjectTabPanel(proj);
        CountDownLatch done = Start(TestSupport.Tip(tab.dataPanel, "Import Bill from Excel Workbook")::doClick);
        Click("Yes");
        TestSupport.Button("Browse");
        SwingUtilities.invokeAndWait(() -> {
            Window d = java.util.Arrays.stream(Window.getWindows()).filter(w -> w instanceof Default.ImportXLSOptions && w.isShowing()).findFirst().get();
            ((JTextField) TestSupport.Find(d, JTextField.class)).setText(xls.getAbsolutePath());
        });
        Click("OK");
        assertTrue(Answer(done).contains("Import Complete"));
        assertEquals(1600 + 160 + 650 + 96, proj.elementCostTable.projectCost, 1e-9);
        assertEquals(650, proj.elementCostTable.GetElementCost(3), 1e-9);
        CloseAll();
        assertEquals("A Foundations 1600.0; B Walls 160.0; 2 Roof 650.0; 3 Drains 96.0; C Trades 0.0; ", Held("SJXLS"));
        assertEquals("R1 R2 ", Column(proj.ElementFileName(3), "BQREF"));
    }

    @Test
    public void RecalculateWorksOutEverySectionAndTheProjectTotal() throws Exception {
        Project_2 proj = ProjectJobsTest.Project("SJRECALC");
        TableData td = new TableData(proj.ElementFileName(1));   // the quantity changed in the file, not worked out
        td.Set(0, 2, "20");
        td.Save();
        TabPanels.ProjectTabPanel tab = new TabPanels.ProjectTabPanel(proj);
        CountDownLatch done = Start(TestSupport.Tip(tab.dataPanel, "Recalculate ALL Worksheets")::doClick);
        javax.swing.AbstractButton enforce = TestSupport.Button("Enforce a Complete Recalc");
        SwingUtilities.invokeAndWait(() -> enforce.setSelected(true));
        Click("Recalculate");
        Answer(done);
        assertEquals("A Foundations 3000.0; B Walls 100.0; ", Held("SJRECALC"));
        assertEquals(3100, proj.elementCostTable.projectCost, 1e-9);
        CloseAll();
    }
}
