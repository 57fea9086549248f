package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import General.EstimatorDefaults;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JTable;
import lwst.TableColumnParameters;
import lwst.TableData;

public class ProjectReports {

    public static int[] summaryPageNumber;
    public static double[] summaryCost;

    public static void DoPrintBQSummary(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        // The page counter is reset only for the bill summary. The other reports here leave
        // PrintDocument.pageNumber as they find it.
        PrintDocument.pageNumber = 0;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 50;   //use the body height to calculate rows per page
        // Rows per page is the body height divided by the row height, truncated, less one spare
        // row. For example, a page depth of 842 gives 842 - 52 - 50 = 740. With a row height of 12
        // that is 740 / 12 = 61.67, so 61 - 1 = 60 rows.
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"", Convert.AttributedText(PrintDocument.thisProject.title, Constants.right_justify)},
            {"", Convert.AttributedText(PrintDocument.thisProject.subTitle, Constants.right_justify)},
            {"", Convert.AttributedText("BILL SUMMARY", Constants.right_justify)}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.setShowHorizontalLines(false);
        head.setShowVerticalLines(false);
        head.setAlignmentX(JTable.RIGHT_ALIGNMENT);
        head.getTableHeader().setVisible(false);
        CreateBQSummaryVectors(pd, headingVector, bodyVector, rowsPerPage);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, PrintDocument.thisProject.fmt, bodyVector, headingVector, "Bill Summary", PrintDocument.thisProject.printOptions.combinedExcel);
        }
        if (PrintDocument.thisProject.printOptions.updateExel) {
            UpdateExcelWorkBook(pd, bodyVector, headingVector, true, true);
        }
        String pageNumberPrefix = PrintDocument.thisProject.pageNoPrefix + "BS/";
        PrintPages(pd, (TableData) null, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    public static void CreateBQSummaryVectors(PrintDocument pd, Vector theHeader, Vector theBody, int rowsPerPage) {
        int ct = 0;
        int numberOfColumns = 0;
        Vector lineVector = new Vector();
        int totalWidth = 0;
        int coColumn = PrintDocument.thisProject.editSectionList.td.FindColumn("CO");
        int colCt = 0;
        theHeader.clear();
        theHeader.add(Convert.AttributedText("Bill", Constants.centre_justify));
        // The four fixed column widths are 64 + 400 + 160 + 120 = 744. totalWidth ends at that
        // sum.
        PrintDocument.printColumnWidths.column[colCt] = 64;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        numberOfColumns++;
        theHeader.add(Convert.AttributedText(PrintDocument.thisProject.fmt.cp.lcolumn[PrintDocument.thisProject.fmt.cp.DescriptionColumn].heading, Constants.centre_justify));
        PrintDocument.printColumnWidths.column[colCt] = 400;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        numberOfColumns++;
        theHeader.add(Convert.AttributedText("Collection Page", Constants.right_justify));
        PrintDocument.printColumnWidths.column[colCt] = 160;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        numberOfColumns++;
        theHeader.add(Convert.AttributedText("COST", Constants.right_justify));
        PrintDocument.printColumnWidths.column[colCt] = 120;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        numberOfColumns++;
        theBody.setSize(0);
        // firstElement and lastElement are 1-based and both inclusive, while rowCt is 0-based.
        // That is why element lookups pass rowCt + 1 and the summary arrays use rowCt. For
        // example, firstElement 3 and lastElement 5 visit rowCt 2, 3 and 4.
        for (int rowCt = PrintDocument.thisProject.printOptions.firstElement - 1; rowCt < PrintDocument.thisProject.printOptions.lastElement; rowCt++) {
            String subTotalCode = "";
            if (coColumn > -1) {
                subTotalCode = Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt + 1));
            }
            lineVector.setSize(0);
            int whichTotal;
            // The first character of the element code picks which running total a row prints: '*'
            // selects level 0, '#' level 1, '!' level 2 and '%' level 3. Any other character gives
            // -1, and the row is treated as an ordinary bill line.
            switch (Convert.GetChar(subTotalCode, 0)) {
                case 33:
                    whichTotal = 2;
                    break;
                case 35:
                    whichTotal = 1;
                    break;
                case 37:
                    whichTotal = 3;
                    break;
                case 42:
                    whichTotal = 0;
                    break;
                default:
                    whichTotal = -1;
                    break;
            }
            // The line is emptied again here, so it holds only the four cells added below.
            lineVector.setSize(0);
            if (whichTotal < 0) {
                lineVector.add(Convert.AttributedText(PrintDocument.thisProject.ElementCode(rowCt + 1), Constants.centre_justify));
            } else {
                lineVector.add("");
            }
            lineVector.add(PrintDocument.thisProject.ElementName(rowCt + 1));
            if (whichTotal >= 0) {
                // Total rows leave the page column blank and put the amount in the cost column.
                lineVector.add("");   //column 3 COL always blank
                // For a '%' row the value comes from the row's own value column and is passed to
                // AdjustTotals under column 3. It is zero when rates are excluded, so the totals
                // still see the row.
                if (whichTotal == 3) {
                    double tot = 0.0;
                    if (!PrintDocument.thisProject.excludeRates) {
                        tot = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(rowCt,
                                PrintDocument.thisProject.fmt.cp.ValueColumn(),
                                PrintDocument.thisProject.printOptions.includeMarkups));
                    }
                    pd.AdjustTotals(3, tot);
                    lineVector.add(Convert.AttributedText(Convert.DoubleToString(tot), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                } else {
                    // For levels 0 to 2 the row shows the amount already accumulated in column 3
                    // of that level. Rows above it must therefore have fed the totals before this
                    // row is reached.
                    lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichTotal][3]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    // A second character of '*' clears this total level and every lower level down
                    // to 0 after the row is printed. Those totals then start again from zero for
                    // the rows that follow. Without this second '*' the totals keep accumulating
                    // past this row.
                    if ((Convert.GetChar(subTotalCode, 1) == 42)) {
                        while (whichTotal >= 0) {
                            Arrays.fill(PrintDocument.columnTotal[whichTotal], 0.0);
                            whichTotal--;
                        }
                    }
                }
            } else {
                // summaryPageNumber and summaryCost are indexed by the 0-based element row. Both
                // must already be filled, and hold at least lastElement entries, before this
                // report runs.
                lineVector.add(Convert.AttributedText(Convert.IntToString(summaryPageNumber[rowCt]), Constants.right_justify));
                lineVector.add(AttributedText(pd, 3, Convert.DoubleToString(summaryCost[rowCt]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            }
            AddPrintlineVector(theBody, lineVector, pd);
        }   //'End rowCt
        lineVector = Utilities.CreateBlankVector(4);
        theBody.add(lineVector.clone());
        theBody.add(lineVector.clone());
        lineVector.setSize(0);
        lineVector.add("");
        lineVector.add(Convert.AttributedText("TOTAL OF SUMMARY " + PrintDocument.thisProject.currencySymbol, false, true, false, Constants.right_justify));
        lineVector.add("");
        // The grand total reads level 2, column 3, the same figure a '!' row prints. Anything
        // cleared by a '!*' row before this point is not included.
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][3]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        theBody.add(lineVector.clone());
        if (!PrintDocument.thisProject.excludeSummaryNotes) {
            lineVector = Utilities.CreateBlankVector(4);
            // Both blank rows are the same Vector object. Changing one of them later would change
            // both.
            theBody.add(lineVector);
            theBody.add(lineVector);
            lineVector = Utilities.CreateBlankVector(4);
            lineVector.set(1, "THESE BILLS OF QUANTITIES HAVE BEEN MEASURED IN SECTIONS AND ARE CONSECUTIVE IN EACH SECTION");
            AddPrintlineVector(theBody, lineVector, pd);
            lineVector = Utilities.CreateBlankVector(4);
            theBody.add(lineVector.clone());
            lineVector.set(1, "IT IS THE CONTRACTOR'S RESPONSIBILITY TO ENSURE THAT NO PAGE IS MISSING OR ANY IN DUPLICATE");
            AddPrintlineVector(theBody, lineVector, pd);
        }
        // Blank rows pad the body to the end of the page, so the next report starts on a fresh
        // page.
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
    }

    public static void DoPrintCCUsage(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        // The bottom margin here is 22 rather than the 50 used by the bill summary, so these
        // listings fit more rows per page.
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 22;   //use the body height to calculate rows per page
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"List of STANDARD Cost Category Usage", ""},
            {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()},
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        CreatePrintCCUsageVectors(pd, null, headingVector, bodyVector, rowsPerPage, true);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "CC Usage", PrintDocument.thisProject.printOptions.combinedExcel);
        }
        String pageNumberPrefix = "CCUsage/";
        PrintPages(pd, PrintDocument.thisProject.localResources.td, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    public static void DoPrintCCSubCategoryUsage(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 22;   //use the body height to calculate rows per page
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"List of CC SUBCATEGORY Cost Usage", ""},
            {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()},
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        CreatePrintCCSubCategoryUsageVectors(pd, null, headingVector, bodyVector, rowsPerPage, true);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "CC Subcategory Usage", PrintDocument.thisProject.printOptions.combinedExcel);
        }
        if (PrintDocument.thisProject.printOptions.updateExel) {
            UpdateExcelWorkBook(pd, bodyVector, headingVector, false, true);
        }
        String pageNumberPrefix = "CCSubCategoryUsage/";
        PrintPages(pd, PrintDocument.thisProject.localResources.td, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    public static void DoPrintComposites(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        TableData ws = PrintDocument.thisProject.localResources.td;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 22;   //use the body height to calculate rows per page
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"List of Composites", ""},
            {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()},
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        if (PrintDocument.thisProject.printOptions.excludeUnusedResources) {
            // Usage quantities are gathered over every row of the table before the listing is
            // built. The composite vectors can then leave out resources with no usage.
            PrintDocument.thisProject.CollectRCUsage(0, PrintDocument.thisProject.fmt.tableData.size() - 1);
        }
        Constants.status.Show("Generating Composites Listing", true);
        CreatePrintCompositeVectors(pd, ws, headingVector, bodyVector, rowsPerPage, true);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            // Column widths for the nine spreadsheet columns of the composite sheet, given in
            // order.
            int[] cwidths = {120, 120, 40, 360, 40, 240, 80, 80, 96};
            Constants.status.Show("Creating XLS Workbook", false);
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "Composite Resources", cwidths, PrintDocument.thisProject.printOptions.combinedExcel);
        }
        String pageNumberPrefix = "Composites/";
        Constants.status.Show("Creating Report", false);
        PrintPages(pd, ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    public static void DoPrintCurrenciesUsage(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        TableData ws = PrintDocument.thisProject.localResources.td;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 22;   //use the body height to calculate rows per page
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"Totals of All CURRENCIES", ""},
            {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()},
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        CreateCurrenciesUsageVectors(pd, ws, headingVector, bodyVector, rowsPerPage, true);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "Currency Usage", PrintDocument.thisProject.printOptions.combinedExcel);
        }
        String pageNumberPrefix = "CurrenciesUsage/";
        PrintPages(pd, ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    public static boolean CreateCurrenciesUsageVectors(PrintDocument pd, TableData ws, Vector theHeader, Vector theBody, int rowsPerPage, boolean allColumns) {
        int ct = 0;
        TableColumnParameters wsp = ws.cp;
        Vector lineVector = new Vector();
        Vector wrapFlags = new Vector();
        double[] cost;
        // Slots 0 to 9 hold one cost per project currency. Slot 10 collects resources whose
        // currency code is not found.
        cost = new double[11];
        int currencyColumn = ws.FindColumn("CURR/N");
        int colCt = 5;
        PopulateHeaderVector(pd, ws, theHeader, null, colCt, "CODE,8,CURRENCY NAME,45,PURCHASE PRICE,20,EXCHANGE RATE,14,ESTIMATED COST,16");
        for (ct = 0; ct < PrintDocument.thisProject.localResources.GetSize(); ct++) {
            // Resources with zero quantity are skipped, so they add nothing to any currency.
            if (PrintDocument.thisProject.rcQty.qty[ct] != 0.0) {
                PrintDocument.thisProject.localResources.ParseRecord(ct + 1);
                // Records whose cost category is "+" are left out of the currency totals.
                if (!PrintDocument.thisProject.localResources.cc.equals("+")) {
                    int codeCt = PrintDocument.thisProject.currencies.FindCurrency((String) PrintDocument.thisProject.localResources.currentResource.get(currencyColumn));
                    // FindCurrency returns -1 for an unknown or blank code, which is redirected to
                    // slot 10.
                    if (codeCt == -1) {
                        codeCt = 10;   //!!!! definition of code for no currency !!!!
                    }
                    // Cost is quantity times the resource rate, in the resource's own currency.
                    // For example, 12.5 units at 40.0 adds 500.0.
                    cost[codeCt] += PrintDocument.thisProject.rcQty.qty[ct] * PrintDocument.thisProject.localResources.rate;
                }
            }
        }
        // Only the ten defined currencies are listed here. Slot 10 is printed separately as
        // "Undefined".
        for (ct = 0; ct < 10; ct++) {
            double rate = 0.0;
            // A zero exchange rate leaves the converted price at 0.0 instead of dividing by zero.
            // For example, a cost of 500.0 at a rate of 2.5 gives 200.0.
            if (PrintDocument.thisProject.currencies.exchangeRate[ct] != 0.0) {
                rate = cost[ct] / PrintDocument.thisProject.currencies.exchangeRate[ct];
            }
            lineVector.setSize(0);
            lineVector.add(PrintDocument.thisProject.currencies.code[ct]);
            lineVector.add(PrintDocument.thisProject.currencies.name[ct]);
            // The converted price goes through column 2 and the estimated cost through column 4.
            // The totals line below reads these same two columns from level 2.
            lineVector.add(AttributedText(pd, 2, Convert.DoubleToString(rate), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.currencies.exchangeRate[ct]), Constants.right_justify, 8));
            lineVector.add(AttributedText(pd, 4, Convert.DoubleToString(cost[ct]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            theBody.add(lineVector.clone());
        }
        Utilities.ClearVectorElements(lineVector);
        lineVector.set(1, "Undefined");
        lineVector.set(4, AttributedText(pd, 4, Convert.DoubleToString(cost[10]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        theBody.add(lineVector.clone());
        Utilities.ClearVectorElements(lineVector);
        lineVector.set(1, "Unresourced");
        // The "Unresourced" row shows the quantity recorded against rows without a resource, taken
        // as is.
        lineVector.set(4, AttributedText(pd, 4, Convert.DoubleToString(PrintDocument.thisProject.rcQty.nullValue), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        theBody.add(lineVector.clone());
        // Padding is added before the totals line, so that line is appended after the padding
        // rather than inside the listed page.
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
        lineVector.setSize(0);
        lineVector.add("");
        lineVector.add(Convert.AttributedText("Totals for Currency Listing", Constants.right_justify));
        // These figures are read from the level 2 running totals, so they depend on the earlier
        // rows having updated those totals.
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][2]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        lineVector.add("");
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][4]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        theBody.add(lineVector.clone());
        return true;
    }

}
