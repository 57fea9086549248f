package Printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Common.Constants;
import Common.ControlPanel;
import Common.StatusPanel;
import Common.Utilities;

import General.Estimator;
import General.EstimatorDefaults;
import General.Global;
import General.MainWindow;
import General.ProjectList;

import Miscellaneous.PrintObject;

import Project.GanttChart;
import Project.Project_2;

import Tables.EWSTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import lwst.DataCopy;
import lwst.LTable;
import lwst.TableData;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.jfree.chart.ChartPanel;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Project tab Print job on a small project: previewed pages, the .xls export and the cash flow workbook hold its figures. */
public class ReportsTest {
    static Project_2 proj;

    /** The program set up as VJ and StartUp do; a project made from the Standard template, with one section of two items. */
    @BeforeClass
    public static void MakeProject() throws Exception {
        // The same preferences root as the other test classes, in the working folder.
        System.setProperty("java.util.prefs.userRoot", new File("prefs").getAbsolutePath());
        // Each piece is made only when missing, so a JVM that has already set it up is reused.
        if (Constants.status == null) {
            new Constants();
            Constants.theControlPanel = new ControlPanel();
            Constants.status = new StatusPanel();
            Constants.copy = new DataCopy();
        }
        if (Global.pjob == null)
            Global.Init();
        if (Global.mainWindow == null)
            SwingUtilities.invokeAndWait(() -> Global.mainWindow = new MainWindow(Global.programName, 500, 400));
        if (Global.estimatorDefaults == null)
            Global.estimatorDefaults = new EstimatorDefaults();
        if (Estimator.projectList == null)
            Estimator.projectList = new ProjectList();
        // a project from the working folder's Standard template: its section list has code and programme columns
        Global.accountName = "Depot Builders";   // as log-in sets it
        Global.preferences.ignoreUnresourcedItems = true;   // Preferences: the items are priced directly, with no RC or CC
        assertTrue(Estimator.CreateProject("RPTJOB", "Standard"));
        proj = new Project_2("RPTJOB");
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(proj.Open(true));
            proj.title = "Depot Extension";
            LTable sections = proj.editSectionList;
            // Section A is row 0 of the section list and section 1 in EditEstimateSection.
            sections.SetValueAt("A", 0, proj.fmt.FindColumn("CO"));
            sections.SetValueAt("Groundworks", 0, proj.fmt.cp.DescriptionColumn);
            sections.SetValueAt("15/3/2027", 0, proj.fmt.FindColumn("START"));
            sections.SetValueAt("45", 0, proj.fmt.FindColumn("DURATION"));
            EWSTable ews = proj.EditEstimateSection(1);
            // 10 × 25.50 = 255.00 and 4 × 120 = 480.00, 735.00 in all: the total every report test
            // checks.
            String[][] items = {{"Excavate trench", "m3", "10", "25.50"}, {"Concrete footing", "m3", "4", "120"}};
            for (int row = 0; row < items.length; row++)
                for (int ct = 0; ct < 4; ct++)
                    ews.SetValueAt(items[row][ct], row, new int[] {ews.td.cp.DescriptionColumn, ews.td.cp.UnitColumn, ews.td.cp.QtyColumn, ews.td.cp.RateColumn}[ct]);
            ews.lwindow.Close();
        });
    }

    @AfterClass
    public static void CloseProject() throws Exception {
        SwingUtilities.invokeAndWait(() -> proj.Close(false));
    }

    /**
     * A second Standard project: section A's items on the activities of the project's GCF LookUp sheet
     * (EXC 16/4/2027 for 30 days, CON 1/5/2027 to 31/5/2027, EXC's WBS 1.3 1/5/2027 to 21/5/2027), typed after the sheet holds them.
     */
    static Project_2 GcfProject() throws Exception {
        assertTrue(Estimator.CreateProject("RPTGCF", "Standard"));
        Project_2 p = new Project_2("RPTGCF");
        TableData lookUp = new TableData(p.SetProjectFileName("GCFLookUp"));   // ACTIVITY, WBS, START, END, DURATION
        assertTrue(lookUp.success);
        // The first row is replaced and the others appended. EXC 1.1 has a duration and no END;
        // the other two have an END.
        lookUp.tableData.set(0, new Vector(List.of("EXC", "1.1", "16/4/2027", "", "30")));
        lookUp.tableData.add(new Vector(List.of("CON", "1.2", "1/5/2027", "31/5/2027", "")));
        lookUp.tableData.add(new Vector(List.of("EXC", "1.3", "1/5/2027", "21/5/2027", "")));
        assertTrue(lookUp.Save());
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(p.Open(true));
            LTable sections = p.editSectionList;
            sections.SetValueAt("A", 0, p.fmt.FindColumn("CO"));
            sections.SetValueAt("Groundworks", 0, p.fmt.cp.DescriptionColumn);
            EWSTable ews = p.EditEstimateSection(1);
            // 10 × 24 = 240, 4 × 120 = 480 and 5 × 20 = 100, 820 in all.
            String[][] items = {{"Excavate trench", "m3", "10", "24", "EXC", "1.1"}, {"Concrete footing", "m3", "4", "120", "CON", "1.2"}, {"Backfill", "m3", "5", "20", "EXC", "1.3"}};
            for (int row = 0; row < items.length; row++)
                for (int ct = 0; ct < 6; ct++)
                    ews.SetValueAt(items[row][ct], row, ews.td.FindColumn(new String[] {"DESCRIPTION", "UNIT", "QTY", "RATE", "ACTIVITY", "WBS"}[ct]));
            ews.lwindow.Close();
        });
        return p;
    }

    static AbstractButton Button(Container c, String text) {
        for (Component comp : c.getComponents()) {
            // Tags are stripped and the text trimmed, so an HTML label matches its plain text; ""
            // + guards a null text.
            if (comp instanceof AbstractButton && ("" + ((AbstractButton) comp).getText()).replaceAll("<[^>]*>", "").trim().equals(text))
                return (AbstractButton) comp;
            // Depth first: the first match in component order wins.
            AbstractButton b = comp instanceof Container ? Button((Container) comp, text) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    /** Waits for a showing window with the button. */
    static AbstractButton Find(String text) throws Exception {
        // 200 tries at 100 ms, about 20 seconds.
        for (int i = 0; i < 200; i++, Thread.sleep(100))
            for (Window w : Window.getWindows()) {
                AbstractButton b = w.isShowing() ? Button(w, text) : null;
                if (b != null)
                    return b;
            }
        throw new AssertionError("no '" + text + "' button showing");
    }

    /** Presses the button and waits for what it does (or for the dialog it opens). */
    static void Press(String text) throws Exception {
        AbstractButton b = Find(text);
        SwingUtilities.invokeLater(b::doClick);
        // Returns once the queued click has run; a modal dialog runs its own event loop, so this
        // also returns once such a dialog is up.
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** The Project tab Print job: the report selection, a report picked on the General or Special tab, then Preview or Print. */
    static void PrintJob(boolean special, String report, String press) throws Exception {
        PrintJob(proj, special, report, press);
    }

    static void PrintJob(Project_2 proj, boolean special, String report, String press) throws Exception {
        SwingUtilities.invokeLater(proj::Print);
        Find("Setup Page Layout");   // the selection dialog is up
        // The tab is picked on the event thread, before the report button is pressed.
        SwingUtilities.invokeAndWait(() -> proj.pps.jtp.setSelectedComponent(special ? proj.pps.jpSpecial : proj.pps.jpGeneral));
        Press(report);
        Press(press);
    }

    /** The rows of the tables on one page of the print file, cells joined by '|', then the tables' headings. */
    static List<String> Page(File printFile, int page) throws Exception {
        List<String> lines = new ArrayList<>(), heads = new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(printFile))) {
            Vector objects = null;
            // Each page is one serialized Vector, in order; page n needs n + 1 reads.
            for (int ct = 0; ct <= page; ct++)
                objects = (Vector) in.readObject();
            for (Object o : objects)
                if (((PrintObject) o).obj instanceof JTable) {
                    JTable t = (JTable) ((PrintObject) o).obj;
                    for (int row = 0; row < t.getRowCount(); row++) {
                        StringBuilder sb = new StringBuilder();
                        for (int col = 0; col < t.getColumnCount(); col++)
                            sb.append(col > 0 ? "|" : "").append(Utilities.RemoveFontEffects("" + t.getValueAt(row, col)).trim());
                        lines.add(sb.toString());
                    }
                    StringBuilder sb = new StringBuilder();
                    for (int col = 0; col < t.getColumnCount(); col++)
                        sb.append(col > 0 ? "|" : "").append(Utilities.RemoveFontEffects("" + t.getColumnModel().getColumn(col).getHeaderValue()).trim());
                    heads.add(sb.toString());
                }
        }
        // Headings come after all rows, so row positions do not depend on how many tables there
        // are.
        lines.addAll(heads);
        return lines;
    }

    static List<String> Sheet(Sheet sheet) {
        List<String> lines = new ArrayList<>();
        for (Row r : sheet) {
            StringBuilder sb = new StringBuilder();
            // getLastCellNum is one past the last cell, or -1 for an empty row, which skips the
            // loop.
            for (int col = 0; col < r.getLastCellNum(); col++) {
                Cell c = r.getCell(col);
                // Numeric cells are marked "#" and shown as doubles: 735 gives "#735.0".
                sb.append(col > 0 ? "|" : "").append(c == null ? "" : c.getCellType() == CellType.NUMERIC ? "#" + c.getNumericCellValue() : c.getStringCellValue().trim());
            }
            lines.add(sb.toString());
        }
        return lines;
    }

    @Test
    public void PreviewedEstimateShowsTheSectionsFigures() throws Exception {
        PrintJob(false, "Entire Estimate", "Preview");
        Find("Zoom In");   // the preview window is up
        try {
            // One summary page and one page for section A.
            assertEquals(2, PrintDocument.numberOfPages);
            List<String> summary = Page(proj.pps.pd.printFile, 0), section = Page(proj.pps.pd.printFile, 1);
            assertEquals("GENERAL SUMMARY|Depot Builders", summary.get(0));
            assertTrue(summary.toString(), summary.get(1).startsWith("PROJECT:Depot Extension|DATE:"));
            assertTrue(summary.toString(), summary.contains("A|Groundworks|735.00|||15/3/2027||45|"));
            assertTrue(summary.toString(), summary.contains("|TOTAL OF SELECTED SECTIONS|735.00||||||"));
            assertTrue(section.toString(), section.contains("Excavate|m3|10.0000|25.50|255.00|||||||||"));
            assertTrue(section.toString(), section.contains("Concrete|m3|4.0000|120.00|480.00|||||||||"));
            assertTrue(section.toString(), section.contains("Total of This Section||||735|||||||||"));

            // Nothing is sent to a printer: the stream service writes PostScript to this file,
            // which the try closes before it is read.
            File ps = new File("RPTJOB report.ps").getAbsoluteFile();   // no printer here: Java's own print-to-file service
            try (FileOutputStream out = new FileOutputStream(ps)) {
                Global.pjob.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
                Press("Print All");
                Press("Print");   // the printer dialog
            }
            String postscript = Files.readString(ps.toPath());
            // Exactly two pages printed: a page 2 marker and no page 3.
            assertTrue(postscript.contains("%%Page: 2") && !postscript.contains("%%Page: 3"));
        } finally {
            for (Window w : Window.getWindows())
                if (w instanceof PrintPreview && w.isShowing())
                    SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    @Test
    public void EnhancedFormatSectionShowsItsOwnUnitQuantityAndRate() throws Exception {
        SectionCells("UNIT", "m", "QTY", "20");   // Names, the entries, Names again
        PrintJob(false, "Entire Estimate", "Enhanced Format");
        Press("Preview");
        Find("Zoom In");
        try {
            List<String> lines = new ArrayList<>();
            for (int page = 0; page < PrintDocument.numberOfPages; page++)
                lines.addAll(Page(proj.pps.pd.printFile, page));
            // The section rate is the cost over its quantity: 735.00 / 20 = 36.75.
            assertTrue(lines.toString(), lines.toString().contains("GFA|m|20.0000|36.7500|735.00|"));   // the section heading: its unit, quantity, rate and cost
        } finally {
            // Restored so the other tests print the plain format and see no unit or quantity.
            proj.printOptions.enhancedFormat = false;
            for (Window w : Window.getWindows())
                if (w instanceof PrintPreview && w.isShowing())
                    SwingUtilities.invokeAndWait(w::dispose);
            SectionCells("UNIT", "", "QTY", "");
        }
    }

    /** Types section A's cells (heading, entry, ...) in the section list. */
    static void SectionCells(String... cells) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            proj.EditSectionList();
            // Cells go in pairs, column name then value; an odd count throws.
            for (int ct = 0; ct < cells.length; ct += 2)
                proj.editSectionList.SetValueAt(cells[ct + 1], 0, proj.fmt.FindColumn(cells[ct]));
            proj.EditSectionList();
        });
    }

    @Test
    public void EstimateExportedToXlsHoldsTheFigures() throws Exception {
        File xls = new File("RPTJOB report.xls").getAbsoluteFile();
        // Reset in finally, so no later Print job writes the .xls.
        proj.printOptions.exportToExcel = true;   // as the 'Print to XLS' button and the File Name chooser set them
        proj.printOptions.csvFileName = xls.getPath();
        try {
            PrintJob(false, "Entire Estimate", "Print");
        } finally {
            proj.printOptions.exportToExcel = false;
        }
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls))) {
            assertEquals("Project Summary", wb.getSheetName(0));
            List<String> summary = Sheet(wb.getSheetAt(0)), section = Sheet(wb.getSheetAt(1));
            assertEquals("CO|DESCRIPTION|COST|UNIT|QTY|START|END|DURATION|ACTIVITY", summary.get(0));
            assertTrue(summary.toString(), summary.contains("A|Groundworks|#735.0|||15/3/2027||45|"));
            assertTrue(summary.toString(), summary.contains("|TOTAL OF SELECTED SECTIONS|#735.0||||||"));
            assertTrue(section.toString(), section.contains("Excavate|m3|#10.0|#25.5|#255.0|||||||||"));
            assertTrue(section.toString(), section.contains("Concrete|m3|#4.0|#120.0|#480.0|||||||||"));
            assertTrue(section.toString(), section.contains("Total of This Section||||#735.0|||||||||"));
        }
    }

    @Test
    public void CashFlowWorkbookSpreadsTheCostOverTheMonths() throws Exception {
        List<String> cf = CashFlow(proj, "1/3/2027", true);
        // 45 days from 15 March: 17 in March, 28 in April; each month's claim is paid the month after
        assertEquals("|3/2027|4/2027|Final", cf.get(0));
        // 735 over 45 days: 735 × 17 / 45 = 277.67, rounded to 278, and 735 × 28 / 45 = 457.33,
        // rounded to 457, which sum to 735.
        assertTrue(cf.toString(), cf.contains("All Costs|#-278.0|#-457.0|"));
        assertTrue(cf.toString(), cf.contains("Progress Payment|#0.0|#278.0|#457.0"));
        assertTrue(cf.toString(), cf.contains("CUMULATIVE CASH FLOW|#-278.0|#-457.0|#0.0"));
        assertTrue(cf.toString(), cf.contains("Total of Progress Claims|#278.0|#735.0|"));
    }

    @Test
    public void CashFlowRunsAgainOnceItsIncorrectCodingIsMendedAndEndsInTheMonthItFills() throws Exception {
        try {
            // An END before its START must raise the Error List.
            SectionCells("START", "1/4/2027", "END", "31/3/2027");   // its END before its START
            proj.cf.prefs.contractStartDate = "1/4/2027";
            proj.cf.prefs.sectionReport = true;
            PrintJob(true, "Cash Flow", "Preview");
            Window errors = null;
            for (int i = 0; i < 200 && errors == null; i++, Thread.sleep(100))
                errors = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof Dialog && "Error List".equals(((Dialog) w).getTitle())).findFirst().orElse(null);
            SwingUtilities.invokeAndWait(errors::dispose);

            // END cleared, 30 days from 1 April: April only.
            SectionCells("END", "", "DURATION", "30");   // all of April
            assertEquals("|4/2027|Final", CashFlow(proj, "1/4/2027", true).get(0));
        } finally {
            // The set-up values come back whatever the outcome, for the other tests.
            SectionCells("START", "15/3/2027", "END", "", "DURATION", "45");
        }
    }

    /** The Cash Flow report with its .xls, as the cash flow preferences set it (At Summary Level or by item): the Company Cash Flow sheet. */
    static List<String> CashFlow(Project_2 p, String contractStart, boolean summaryLevel) throws Exception {
        p.cf.prefs.contractStartDate = contractStart;
        p.cf.prefs.sectionReport = summaryLevel;
        p.cf.prefs.createXLSReport = true;
        PrintJob(p, true, "Cash Flow", "Preview");
        Press("Cancel");   // 'Open it NOW'
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(p.JOBDR + "Documents/Company Cash Flow.xls"))) {
            return Sheet(wb.getSheetAt(0));
        }
    }

    @Test
    public void ItemLevelCashFlowAndGanttTakeTheItemsDatesFromTheGcfLookUpSheet() throws Exception {
        Project_2 p = GcfProject();
        List<String> cf = CashFlow(p, "1/4/2027", false);   // the options' default: item level
        // EXC's 240.00 half in April (16-30), half in May; CON's 480.00 and Backfill's 100.00 in May
        assertEquals("|4/2027|5/2027|Final", cf.get(0));
        // April: 240 × 15 / 30 = 120. May: 120 + 480 + 100 = 700.
        assertTrue(cf.toString(), cf.contains("All Costs|#-120.0|#-700.0|"));

        PrintJob(p, true, "Gantt Chart", "Preview");
        Window gantt = Arrays.stream(Window.getWindows()).filter(w -> w instanceof GanttChart && w.isShowing()).findFirst().get();
        try {
            TaskSeries bars = ((TaskSeriesCollection) ((ChartPanel) ((GanttChart) gantt).getContentPane()).getChart().getCategoryPlot().getDataset()).getSeries(0);
            // Two top bars, EXC and CON; EXC's items are its subtasks.
            assertEquals(2, bars.getItemCount());
            SimpleDateFormat day = new SimpleDateFormat("d/M/yyyy");
            // EXC's bar spans its two items, which are its parts: 35 days, over a 30-day and a 31-day month
            String[] expected = {"EXC 16/4/2027-21/5/2027", "CON 1/5/2027-31/5/2027", "EXC 16/4/2027-16/5/2027", "EXC 1/5/2027-21/5/2027"};
            for (int ct = 0; ct < 4; ct++) {
                Task bar = ct < 2 ? bars.get(ct) : bars.get(0).getSubtask(ct - 2);
                assertEquals(expected[ct], bar.getDescription() + " " + day.format(bar.getDuration().getStart()) + "-" + day.format(bar.getDuration().getEnd()));
            }
        } finally {
            SwingUtilities.invokeAndWait(gantt::dispose);
        }

        // CON's END moved on in the GCF LookUp sheet, then the Project tab's Recalculate with "Enforce a Complete Recalc"
        TableData lookUp = new TableData(p.SetProjectFileName("GCFLookUp"));
        ((Vector) lookUp.tableData.get(1)).set(3, "1/7/2027");
        assertTrue(lookUp.Save());
        // invokeLater, as the confirm dialog blocks; both buttons are pressed in one event-thread
        // task.
        SwingUtilities.invokeLater(() -> { if (p.ConfirmRecalculate()) p.Recalculate(false); });
        Window confirm = SwingUtilities.getWindowAncestor(Find("Enforce a Complete Recalc"));
        SwingUtilities.invokeAndWait(() -> { Button(confirm, "Enforce a Complete Recalc").doClick(); Button(confirm, "Recalculate").doClick(); });
        SwingUtilities.invokeAndWait(() -> {});   // the recalculation
        TableData section = new TableData(p.ElementFileName(1), true);
        // Row 1 is Concrete footing: the recalculation carried CON's new END into the item.
        assertEquals("1/7/2027", section.GetString(1, section.FindColumn("END")));
        // CON's 480.00 now over May (31 days) and all of June (30 days, to its END on 1 July)
        cf = CashFlow(p, "1/4/2027", false);
        assertEquals("|4/2027|5/2027|6/2027|Final", cf.get(0));
        // CON spans 61 days: 480 × 31 / 61 = 243.9, rounded to 244, in May, and 480 × 30 / 61 =
        // 236.1, rounded to 236, in June. May is 120 + 244 + 100 = 464.
        assertTrue(cf.toString(), cf.contains("All Costs|#-120.0|#-464.0|#-236.0|"));
        SwingUtilities.invokeAndWait(() -> p.Close(false));
    }

    @Test
    public void ManhoursChartLabelsTheMonthsAsTheCostChartDoes() throws Exception {
        proj.cf.prefs.contractStartDate = "1/4/2027";
        proj.cf.prefs.sectionReport = false;   // the items, with no manhours: only the contract start's month
        PrintJob(true, "Cash Flow", "Manhours Usage");   // which picks Show Chart
        Press("Preview");
        // The series is read before the chart's window is closed.
        TimeSeries manhours = ((TimeSeriesCollection) proj.cf.cfc.chart.getXYPlot().getDataset()).getSeries(0);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(proj.cf.cfc.chartPanel).dispose());
        // The first period is the contract start's month.
        assertEquals(new Month(4, 2027), manhours.getTimePeriod(0));
    }

    @Test
    public void ShowChartComesBackAfterManhoursUsage() throws Exception {
        PrintJob(true, "Cash Flow", "Manhours Usage");
        Press("Company Cash Flow");
        // After Manhours Usage and then Company Cash Flow, Show Chart must be back on the options
        // panel.
        assertTrue(Button(proj.pps.cfOptionsPanel, "Show Chart").isShowing());
        Press("Cancel");
    }
}
