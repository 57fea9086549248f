package Printing;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import General.Global;
import General.VJClient;
import Project.Project_2;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;
import javax.swing.JTable;

import lwst.Table;
import lwst.TableData;

public class ProjectReports {

    /**
     * Prints each existing section in the selected range as an enhanced worksheet. Sections flow
     * onto shared pages rather than each starting a new page. A page is queued only when the next
     * one starts, and the last page is queued after the loop.
     */
    public static void DoPrintEnhancedSections(PrintDocument printDocument) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        int currentPrintPosition = 0;
        // Starting at -1 makes the first section start page one before any rows are placed.
        int rowsLeftOnPage = -1;
        int headerBackground = 0xE0;

        Page currentPage = new Page(printDocument);
        String pageTitle = "ENHANCED DETAILS";
        if (printDocument.thisProject.printOptions.includeMarkups)
            pageTitle = pageTitle.concat(" (With Markups)");

        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        printDocument.bodyHeight = printDocument.pageDepth - 120 - 20;
        // Row budget handed to the vector builder. For example, pageDepth 800 and rowHeight 12
        // give (660 / 12) - 2 = 53.
        int rowsPerPage = ((printDocument.pageDepth - 140) / printDocument.rowHeight) - 2;
        String[] headings = {"", ""};
        Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false, Constants.left_justify), Convert.AttributedText(PrintedCompanyName(printDocument), false, true, false, Constants.right_justify)}};
        JTable titleTable = new JTable(data, headings);
        titleTable.setFont(printDocument.thisFont);
        titleTable.setShowHorizontalLines(false);
        titleTable.setShowVerticalLines(false);
        titleTable.getTableHeader().setVisible(false);
        titleTable.setRowHeight(25);
        JTable head = EnhancedHeader(printDocument);
        headings = new String[]{"", "", "", "", "", "", ""};
        // build column headings
        data = new Object[][]{{"", "SECTION", Convert.AttributedText(printDocument.thisProject.currencySymbol + "/m2", Constants.centre_justify), Convert.AttributedText("Unit", Constants.centre_justify), Convert.AttributedText("Qty", Constants.centre_justify), Convert.AttributedText("Rate", Constants.centre_justify), Convert.AttributedText("Cost", Constants.centre_justify)}, {"", "", Convert.AttributedText(printDocument.thisProject.projectMeasureUnit, Constants.centre_justify), "", "", Convert.AttributedText(printDocument.thisProject.currencySymbol, Constants.centre_justify), Convert.AttributedText(printDocument.thisProject.currencySymbol, Constants.centre_justify)}};
        JTable sectionHead = new JTable(data, headings);
        sectionHead.setFont(printDocument.thisFont.deriveFont(Font.BOLD, 9));
        sectionHead.setShowHorizontalLines(false);
        sectionHead.setShowVerticalLines(false);
        sectionHead.getTableHeader().setVisible(false);
        sectionHead.setBorder(Global.lineBorder);
        sectionHead.getTableHeader().setBackground(new Color(headerBackground, headerBackground, headerBackground));
        sectionHead.setRowHeight(15);

        // Markups, cost-centre breakdowns and currencies all need distributions collected before
        // any section costs are read.
        if (printDocument.thisProject.printOptions.includeMarkups || printDocument.thisProject.printOptions.includeCCBreakdowns || printDocument.thisProject.printOptions.currenciesFlag) {
            // establish distributions
            printDocument.thisProject.CollectDistributions();
            Constants.status.Show("Printing Report");
        }
        String pageNumberPrefix = "ED/";
        // firstElement and lastElement are both inclusive. Sections without an enhanced worksheet
        // are skipped silently.
        for (int section = printDocument.thisProject.printOptions.firstElement; section <= printDocument.thisProject.printOptions.lastElement; section++) {
            if (!printDocument.thisProject.EWSExists(section)) {
                continue;
            }

            boolean alignSectionHead = false;  // used to ensure that body table columns and head table columns aligned
            // attempt to lock the section file
            if (!printDocument.thisProject.accessControl.LockFile(100 + section)) {
                printDocument.thisProject.SectionBusy(section);
            } else {
                try {
                    int rowCt = 0;
                    int lineCt = 0;
                    Vector body = new Vector();
                    double cost = 0;
                    boolean continuedFlag = false; // used to indicate a body continued from previous page

                    TableData ews = new TableData(null, printDocument.thisProject.ElementFileName(section)); // create enhanced worksheet table data
                    int gfaColumn = -1;
                    int costColumn = -1;
                    int rateColumn = -1;
                    int qtyColumn = -1;
                    int unitColumn = -1;
                    int descriptionColumn = -1;
                    JTable bodyTable = null;
                    // Fills headingVector and bodyVector for this section. Both are reused across
                    // sections, so lastLine and the column lookups must be taken after this call.
                    CreateEnhancedSectionVectors(printDocument, ews, section, headingVector, bodyVector, rowsPerPage - 1);

                    // add ews to workbook
                    if (printDocument.thisProject.printOptions.exportToExcel)
                    {
                        printDocument.AddSheetToWorkbook(printDocument.thisProject.printOptions.csvFileName, ews, bodyVector, headingVector, section + " " + printDocument.thisProject.ElementCode(section) + "-" + printDocument.thisProject.ElementName(section) + "(Enhanced)", printDocument.thisProject.printOptions.combinedExcel);
                    }
                    int lastLine = bodyVector.size();

                    int codeColumn = Utilities.FindColumn("CO", headingVector);
                    if (ews.cp.DescriptionColumn > -1)
                        descriptionColumn = Utilities.FindColumn(ews.cp.lcolumn[ews.cp.DescriptionColumn].heading, headingVector);
                    if (ews.cp.UnitColumn > -1)
                        unitColumn = Utilities.FindColumn(ews.cp.lcolumn[ews.cp.UnitColumn].heading, headingVector);
                    if (ews.cp.QtyColumn > -1)
                        qtyColumn = Utilities.FindColumn(ews.cp.lcolumn[ews.cp.QtyColumn].heading, headingVector);
                    if (ews.cp.RateColumn > -1)
                        rateColumn = Utilities.FindColumn(ews.cp.lcolumn[ews.cp.RateColumn].heading, headingVector);
                    if (ews.cp.CostColumn > -1)
                        costColumn = Utilities.FindColumn(ews.cp.lcolumn[ews.cp.CostColumn].heading, headingVector);
                    // The area-rate header sits one column right of the description. If no
                    // description column was found, this is 0.
                    gfaColumn = descriptionColumn + 1; // next to description column and use for cost per area

                    // A copy of the headings with every element cleared, used as the blank spacer
                    // row after each block.
                    Vector newlineVector = (Vector) headingVector.clone();
                    Utilities.ClearVectorElements(newlineVector);
                    while (rowCt < lastLine) {
                        // check if new page needed/requested
                        if (rowsLeftOnPage < 4) {
                            // Marks the last block on the outgoing page as continuing. The last
                            // row of that block is the blank spacer, so the marker goes into it.
                            if (bodyTable != null)
                                bodyTable.setValueAt(Convert.AttributedText("(Continued)", Constants.centre_justify), bodyTable.getRowCount() - 1, 1);  // adding continued to body

                            // place the page array on output collection and start new ones
                            if (printDocument.pageNumber > 0) {
                                // put previous page on output collection
                                printDocument.PutObjectToOutputFile(currentPage.objects.clone());
                            }
                            printDocument.pageNumber++;
                            // Subtotals are per page, so they restart with each new page.
                            printDocument.ClearTotals(); // clear subtotal collections

                            // start a new page
                            // place headings and blank body on this page
                            currentPage.objects.clear();
                            body.clear();
                            currentPage.AddTable(titleTable, 0, 0, printDocument.pageWidth, 25, 1);
                            currentPage.AddTable(head, 0, 25, printDocument.pageWidth, 63, 1);
                            // add the job code (bottom-left),
                            currentPage.AddLabel(0, printDocument.pageDepth - 15, 200, 15, printDocument.thisProject.jobCode, 6, 2);
                            // add the page number (bottom-right)
                            currentPage.AddLabel(printDocument.pageWidth - 100, printDocument.pageDepth - 15, 100, 15, pageNumberPrefix + printDocument.pageNumber, 10, 4);
                            // Body output starts at 120, below the title (0-25), the project
                            // header (25-88) and the section column headings (92-118).
                            currentPrintPosition = 120;
                            // Rows that fit between 120 and a 20-unit footer margin, less one. For
                            // example, pageDepth 800 and rowHeight 12 give (660 / 12) - 1 = 54.
                            rowsLeftOnPage = ((printDocument.pageDepth - currentPrintPosition - 20) / printDocument.rowHeight) - 1;
                            alignSectionHead = false;
                        }
                        // add rows of this section (first part or continuation) while rows are left on this page
                        lineCt = 0;
                        // Reserves three rows per block: two for the table header and one for the
                        // trailing blank row.
                        rowsLeftOnPage -= 3;
                        // Copies rows until the page budget or the section runs out. Whatever
                        // remains goes onto the next page through the outer loop.
                        while (rowsLeftOnPage > 0 && rowCt < lastLine) {
                            body.add(bodyVector.get(rowCt));
                            rowCt++;
                            lineCt++;
                            rowsLeftOnPage--;
                        }
                        // place blank line after each section (or part of )
                        body.add(newlineVector.clone());
                        // body is cleared on every new page, so the table gets its own copy.
                        bodyTable = PrintTable.CreateTable(printDocument, (Vector) body.clone(), headingVector, printDocument.thisFont, printDocument.rowHeight);
                        // The shared column-heading table is resized to the first body table on
                        // each page and placed once per page.
                        if (!alignSectionHead) {
                            Table.AlignColumnWidths(bodyTable, sectionHead);  // ensure that the body and head align on width and height
                            currentPage.AddTable(sectionHead, 0, 92, printDocument.pageWidth, 26, 1);
                            alignSectionHead = true;
                        }
                        // set table headers for the section
                        Table.SetTableHeader(bodyTable, codeColumn, printDocument.thisProject.ElementCode(section));
                        // Only the first block of a section shows its totals. Continuation blocks
                        // show the name with "(Continued)" and blank totals.
                        if (!continuedFlag) {
                            /* 1st part of section */
                            double totalCost = printDocument.thisProject.element[section - 1].Cost(printDocument.thisProject.printOptions.includeMarkups);
                            Table.SetTableHeader(bodyTable, descriptionColumn, printDocument.thisProject.ElementName(section));
                            // Area rate is skipped when gfa is zero, to avoid dividing by zero.
                            if (printDocument.thisProject.gfa != 0) {
                                Table.SetTableHeader(bodyTable, gfaColumn, Convert.AttributedText(Convert.DoubleToString(totalCost / printDocument.thisProject.gfa), Constants.right_justify, 2));  // 2 decimal places for area
                            }

                            Table.SetTableHeader(bodyTable, unitColumn, printDocument.thisProject.element[section].elunit);
                            Table.SetTableHeader(bodyTable, qtyColumn, Convert.AttributedText(Convert.DoubleToString(printDocument.thisProject.element[section].elquant), Constants.right_justify, printDocument.thisProject.precisions.quant));
                            // Rate is total cost divided by quantity. A zero quantity leaves the
                            // rate blank instead of dividing.
                            if (printDocument.thisProject.element[section].elquant != 0.0) {
                                Table.SetTableHeader(bodyTable, rateColumn, Convert.AttributedText(Convert.DoubleToString(totalCost / printDocument.thisProject.element[section].elquant), Constants.right_justify, printDocument.thisProject.precisions.quant));
                            } else {
                                Table.SetTableHeader(bodyTable, rateColumn, "");
                            }
                            Table.SetTableHeader(bodyTable, costColumn, Convert.AttributedText(Convert.DoubleToString(totalCost), Constants.right_justify, printDocument.thisProject.precisions.cost));
                        } else {
                            /* subsequent parts of section */
                            Table.SetTableHeader(bodyTable, descriptionColumn, printDocument.thisProject.ElementName(section) + " (Continued)");
                            Table.ClearTableHeader(bodyTable, gfaColumn);
                            Table.ClearTableHeader(bodyTable, unitColumn);
                            Table.ClearTableHeader(bodyTable, qtyColumn);
                            Table.ClearTableHeader(bodyTable, rateColumn);
                            Table.ClearTableHeader(bodyTable, costColumn);
                        }
                        // Placed height covers only the body rows. The header rows are drawn above
                        // them in the space reserved by the -3 above.
                        currentPage.AddTable(bodyTable, 0, currentPrintPosition, printDocument.pageWidth, body.size() * printDocument.rowHeight, 2, headerBackground, Global.lineBorder);
                        // Advances past body rows plus the two header rows, plus a 2-unit gap. For
                        // example, 10 body rows at height 12 move the position by 146.
                        currentPrintPosition += ((body.size() + 2) * printDocument.rowHeight) + 2;
                        // Any further pass of this loop for the same section is a continuation
                        // onto a new page.
                        continuedFlag = true;
                    }
                } catch (Exception e) {
                    VJClient.ExceptionError("PRINT", e);
                } finally {
                    printDocument.thisProject.accessControl.UnLockFile(100 + section);
                }
            }
        }
        // Queues the page still being built. This runs even when no section printed, in which case
        // that page is empty.
        printDocument.PutObjectToOutputFile(currentPage.objects.clone());
    }

    /**
     * Builds the enhanced summary for the selected section range. It optionally writes or updates
     * Excel, then hands the vectors to the page printer.
     */
    public static void DoPrintEnhancedSummary(PrintDocument printDocument) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;

        String pageTitle = "ENHANCED SUMMARY";
        if (printDocument.thisProject.printOptions.includeMarkups)
            pageTitle = pageTitle.concat(" (With Markups)");

        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        // Leaves room for nine rows of header plus 62 units of titles and footer. For example,
        // pageDepth 800 and rowHeight 12 give 800 - 108 - 62 = 630.
        printDocument.bodyHeight = printDocument.pageDepth - (9 * printDocument.rowHeight) - 26 - 36;
        // Continuing the example, (630 / 12) - 1 = 51 rows per page. The builder is given one row
        // fewer.
        int rowsPerPage = (printDocument.bodyHeight / printDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false, Constants.left_justify), Convert.AttributedText(PrintedCompanyName(printDocument), false, true, false, Constants.right_justify)}};
        JTable titleTable = new JTable(data, headings);
        titleTable.setFont(printDocument.thisFont.deriveFont(14.0F));
        titleTable.setShowHorizontalLines(false);
        titleTable.setShowVerticalLines(false);
        titleTable.getTableHeader().setVisible(false);
        titleTable.setRowHeight(25);
        JTable head = EnhancedHeader(printDocument);

        // Distributions must be collected before the summary vectors read section costs.
        if (printDocument.thisProject.printOptions.includeMarkups || printDocument.thisProject.printOptions.includeCCBreakdowns || printDocument.thisProject.printOptions.currenciesFlag) {
            // establish distributions
            printDocument.thisProject.CollectDistributions();
        }
        String pageNumberPrefix = "ES/";
        CreateEnhancedSummaryVectors(printDocument, headingVector, bodyVector, printDocument.thisProject.printOptions.firstElement, printDocument.thisProject.printOptions.lastElement, rowsPerPage - 1);

        // add ws to worksheet
        if (printDocument.thisProject.printOptions.exportToExcel)
        {
            printDocument.AddSheetToWorkbook(printDocument.thisProject.printOptions.csvFileName, printDocument.thisProject.fmt, bodyVector, headingVector, "Enhanced Summary", printDocument.thisProject.printOptions.combinedExcel);
        }
        // modify for entries into an Excel workbook
        if (printDocument.thisProject.printOptions.updateExel)
        {
            // Passes true for both the summary flag and the first-sheet flag.
            UpdateExcelWorkBook(printDocument, bodyVector, headingVector, true, true);
        }

        PrintEnhancedSummaryPages(printDocument, printDocument.thisProject.fmt, titleTable, head, headingVector, bodyVector, pageNumberPrefix);


    }

    /**
     * ***********************************************
     * @param printDocument void PrintRCUsage() routine to do the actual print
     * of Resource Usage
     */
    public static void DoPrintRCUsage(PrintDocument printDocument) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;

        TableData ws = printDocument.thisProject.localResources.td;

        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        // Standard body area: the page less a 52-unit top and a 22-unit footer.
        printDocument.bodyHeight = printDocument.pageDepth - printDocument.bodyStart - 22;
        // For example, pageDepth 800 and rowHeight 12 give (726 / 12) - 1 = 59.
        int rowsPerPage = (printDocument.bodyHeight / printDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {{"Resource Usage and Costs Listing", ""}, {"PROJECT:" + printDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()}, {"SubTitle:" + printDocument.thisProject.subTitle, ""}};
        JTable head = new JTable(data, headings);
        head.setFont(Global.estimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);

        CreateRCUsageVectors(printDocument, ws, headingVector, bodyVector, rowsPerPage, true);

        // add ws to csvFile
        if (printDocument.thisProject.printOptions.exportToExcel)
        {
            printDocument.AddSheetToWorkbook(printDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "RC Usage", printDocument.thisProject.printOptions.combinedExcel);
        }

        String pageNumberPrefix = "RCUsage/";
        PrintPages(printDocument, ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    /**
     * *******************************************
     *
     * @param printDocument void PrintSection() routine to do the actual print
     * of a section
     *
     */
    public static void DoPrintSection(PrintDocument printDocument, int element, boolean firstSection) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;

        TableData ws = new TableData(null, printDocument.thisProject.ElementFileName(element));

        String pageTitle = "Section:" + printDocument.thisProject.ElementCode(element) + " - " + printDocument.thisProject.ElementName(element);
        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        printDocument.bodyHeight = printDocument.pageDepth - printDocument.bodyStart - 22;
        int rowsPerPage = (printDocument.bodyHeight / printDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false), Convert.AttributedText("COMPANY: " + PrintedCompanyName(printDocument), Constants.right_justify)}, {"PROJECT:" + printDocument.thisProject.title, Convert.AttributedText("DATE:" + Utilities.CurrentTime(), Constants.right_justify)}, {"SubTitle:" + printDocument.thisProject.subTitle, Convert.AttributedText("Bid Currency:" + printDocument.thisProject.bidCurrency, Constants.right_justify)}};
        JTable head = new JTable(data, headings);
        head.setFont(printDocument.thisFont);
        head.setShowHorizontalLines(false);
        head.setShowVerticalLines(false);
        head.getTableHeader().setVisible(false);

        // Composites are expanded into ws before the vectors are built, so both the print and the
        // Excel sheet show component rows.
        if (printDocument.thisProject.printOptions.expandComposites)  // optionally expand component costs
        {
            printDocument.thisProject.ExpandComposites(ws, 0);
        }
        CreateSectionVectors(printDocument, ws, element, headingVector, bodyVector, rowsPerPage);

        // add ws to excel
        if (printDocument.thisProject.printOptions.exportToExcel)
        {
            printDocument.AddSheetToWorkbook(printDocument.thisProject.printOptions.csvFileName, ws, bodyVector, headingVector, element + " " + printDocument.thisProject.ElementCode(element) + "-" + printDocument.thisProject.ElementName(element), printDocument.thisProject.printOptions.combinedExcel);
        }
        // modify for entries into an Excel workbook
        if (printDocument.thisProject.printOptions.updateExel)
        {
            UpdateExcelWorkBook(printDocument, bodyVector, headingVector, false, firstSection);
        }

        // Page numbers are prefixed with the section code, so each section's pages are numbered on
        // their own.
        String pageNumberPrefix = printDocument.thisProject.ElementCode(element) + "/";

        printDocument.PrintPages(ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);

        // Each section loads its own worksheet, so it is released and the vectors are emptied
        // before the next section. This keeps memory from growing over a multi-section print.
        ws.dispose();
        ws = null;
        headingVector.setSize(0);
        bodyVector.setSize(0);
        Utilities.DoGarbageCollection();
        printDocument.thisProject.Pause(100);

    }

    public static void DoPrintUncompletedItems(PrintDocument printDocument) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;

        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        printDocument.bodyHeight = printDocument.pageDepth - printDocument.bodyStart - 22;
        int rowsPerPage = (printDocument.bodyHeight / printDocument.rowHeight) - 1;

        String[] headings = {"", ""};
        Object[][] data = {{"List of Uncompleted Items", ""}, {"PROJECT:" + printDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()}, {"SubTitle:" + printDocument.thisProject.subTitle, ""}};
        JTable head = new JTable(data, headings);
        head.setFont(Global.estimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);

        // The builder returns false when nothing is uncompleted. In that case no pages are printed
        // and the user is told instead.
        if (CreateUncompletedItemsVector(printDocument, headingVector, bodyVector, rowsPerPage)) {
            String pageNumberPrefix = "Uncompleted/";
            PrintPages(printDocument, null, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
        } else {
            LMessage.Inform(printDocument.thisProject.frame, "Ther are NO Uncompleted items to List");
        }
    }
    /* *****************************************************************
     * FUNCTION   :  void DoPrintList (Project_2, String, String, String[], int[])
     * DESCRIPTION:   Lists the given strings as a "body page" under the given
     * heading, using the given column widths, and closes the print document
     * **********************************************************************
     */

    public static void DoPrintList(Project_2 proj, String title, String heading, String[] body, int[] colWidths) {
        // Creates and closes its own document, unlike the other routines, which print into a
        // document the caller supplies.
        PrintDocument printDocument = new PrintDocument(proj, "", 'P', Global.estimatorDefaults.printerDefaults.generalFont, false);

        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;

        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        printDocument.bodyHeight = printDocument.pageDepth - printDocument.bodyStart - 22;
        int rowsPerPage = (printDocument.bodyHeight / printDocument.rowHeight) - 1;

        String[] headings = {title};
        Object[][] data = {{"", ""}};
        JTable head = new JTable(data, headings);
        head.setFont(Global.estimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        headingVector.add(heading);

        // Each string becomes a one-column row under the single heading.
        for (ct = 0; ct < body.length; ct++) {
            Vector v = new Vector();
            v.add(body[ct]);
            bodyVector.add(v);
        }
        // reset maximum column withs
        for (ct = 0; ct < colWidths.length; ct++) {
            printDocument.printColumnWidths.column[ct] = colWidths[ct];
        }
        String pageNumberPrefix = "Page ";
        PrintPages(printDocument, null, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
        // Must come after PrintPages, because closing the document triggers the print.
        printDocument.Close(); // do the print and close the file
    }

    /**
     * **********************************************
     *
     * @param printDocument routine to do the actual print of the list of
     * used composites
     */
    public static void DoPrintUsedComposites(PrintDocument printDocument) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;

        // Reads the project's shared local resources table, which this routine does not dispose
        // of.
        TableData ws = printDocument.thisProject.localResources.td;

        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        printDocument.bodyHeight = printDocument.pageDepth - printDocument.bodyStart - 22;
        int rowsPerPage = (printDocument.bodyHeight / printDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {{"List of Used Composites", ""}, {"PROJECT:" + printDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()}, {"SubTitle:" + printDocument.thisProject.subTitle, ""}};
        JTable head = new JTable(data, headings);
        head.setFont(Global.estimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);

        CreatePrintUsedCompositeVectors(printDocument, ws, headingVector, bodyVector, rowsPerPage, true);

        // add ws to csvFile
        if (printDocument.thisProject.printOptions.exportToExcel)
        {
          printDocument.AddSheetToWorkbook(printDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "Used Composite Resources", printDocument.thisProject.printOptions.combinedExcel);
        }
        String pageNumberPrefix = "Composites/";
        PrintPages(printDocument, ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }




} // End of ProjectReports print/report routines
