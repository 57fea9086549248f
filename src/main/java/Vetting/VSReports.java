/*
 * Builds the vetting print reports: per-subcontract bill listings, estimated-versus-accepted
 * summaries and details, quotation comparisons and sheet details. Each report is rendered through
 * a PrintDocument and, when the exportToExcel option is set, also added to a workbook. Each Print
 * method sets the page geometry on pd and the shared static rowsPerPage, builds a three-row header
 * JTable and a heading vector, then calls a Create method. That method fills bodyVector line by
 * line and adds numbers into pd.columnTotal[2], indexed by heading position. Most reports then
 * append a totals line with AddTotalsVector before pd.PrintPages paginates the body under a
 * report-specific page-number prefix.
 */
package Vetting;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import General.Global;

import Printing.PrintDocument;
import Printing.PrintWorksheet;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;

import lwst.TableData;

/**
 * All report methods are static and share the two static fields below, so reports are meant to be
 * produced one at a time.
 */
public class VSReports {
  /**
   * Set only by the constructor; PrintError dereferences vsps.d, so an instance must have been
   * constructed before any report can raise an error.
   */
  public static VSPrintSelection vsps;
  /**
   * Overwritten by every Print method before its Create method runs. It is then read both through
   * the parameter and, in the summary Create methods, directly from this field.
   */
  public static int rowsPerPage;

  public VSReports(VSPrintSelection ps) {
    vsps = ps; // pointer to selections
  }

  /**
   * Walks the subcontract codes from index firstSection up to lastSection, capped at the last list
   * index. For example, firstSection 2, lastSection 10 and five codes print indexes 2, 3 and 4.
   * Codes with no subcontract are skipped, and out-of-date ones raise an error dialog instead of
   * printing.
   */
  public static void PrintSCBQ(PrintDocument pd) {
    Vector sclist = pd.thisProject.vetting.GetVectorOfSubcontractCodes();
    for (int ct = pd.thisProject.vetting.vsPrintOptions.firstSection; ct <= Math.min(pd.thisProject.vetting.vsPrintOptions.lastSection, sclist.size() - 1); ct++)
      if (pd.thisProject.vetting.SubcontractExists((String) sclist.get(ct)))
        if (pd.thisProject.vetting.IsSubcontractUpToDate((String) sclist.get(ct)) == false)
          PrintError((String) sclist.get(ct) + " is <b>NOT UPDATED");
        else
          DoPrintSCBQ(pd, (String) sclist.get(ct));
  }

  /**
   * Prints one subcontract's bill listing with rate and cost blanked. This report adds no totals
   * line.
   */
  public static void DoPrintSCBQ(PrintDocument pd, String sccode) {
    Vector bodyVector = new Vector();

    VSTableData ws;

    int[] widths = {100, 450, 60, 100, 100, 120};

    int ct = 0;

    // The worksheet is loaded from the project's vetting file for this code, so each call reads a
    // fresh copy.
    ws = new VSTableData(pd.thisProject.SetProjectVettingFileName(sccode), true);

    // Clears the block from RateColumn through CostColumn across every row before the data vectors
    // are built, which is what leaves rate and cost empty in this report.
    ws.DeleteBlock(0, ws.Size(), ws.cp.RateColumn, ws.cp.CostColumn);

    String pageTitle = "Subcontract: " + pd.thisProject.vetting.GetSubcontractName(sccode);

    // Row height comes from the current font metrics, so a change of font changes how many rows
    // fit on a page.
    pd.rowHeight = PrintRowHeight(pd);

    // Main vector print heading
    pd.bodyStart = 52; // leave space for main header and worksheet heading
    // The 22 units below the body and the 52 above it are removed from the page depth to get the
    // printable body height.
    pd.bodyHeight = pd.pageDepth - pd.bodyStart - 22;
    // Integer division rounds down, then one row is kept back. For example, pageDepth 800 and
    // rowHeight 14 give 726 / 14 = 51, minus 1 = 50 rows.
    rowsPerPage = pd.bodyHeight / pd.rowHeight - 1; // leave room for the
    // worksheet heading

    String[] headings = {"", ""};

    // Three header rows of two cells: the left cell holds title, project or subtitle, and the
    // right cell, right-justified, holds company, date or bid currency.
    Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false), Convert.AttributedText("COMPANY: " + Global.accountName, Constants.right_justify)},
        {"PROJECT:" + pd.thisProject.title, Convert.AttributedText("DATE:" + Utilities.CurrentTime(), Constants.right_justify)},
        {"SubTitle:" + pd.thisProject.subTitle, Convert.AttributedText("Bid Currency:" + pd.thisProject.bidCurrency, Constants.right_justify)
        }};

    // The table header is hidden below, so the empty column names never print.
    JTable head = new JTable(data, headings);

    head.setFont(pd.thisFont);
    head.setShowHorizontalLines(false);
    head.setShowVerticalLines(false);
    head.getTableHeader().setVisible(false);

    // Each heading, once RemoveFontEffects is applied, must match a worksheet column name for
    // CreateDataVectors to fill that column; unmatched headings print blank.
    Vector headingVector = Utilities.VectorList("BQREF,DESCRIPTION,UNIT,<r>QTY,<r>RATE,<r>COST");

    // Fills bodyVector and adds each printed cell into pd.columnTotal[2] by heading position.
    CreateDataVectors(pd, ws, headingVector, bodyVector, widths, rowsPerPage);

    // export to excel
    if (pd.thisProject.printOptions.exportToExcel) {
      // The workbook sheet is named after the subcontract and uses the same widths as the printed
      // page.
      pd.AddSheetToWorkbook(pd.thisProject.printOptions.csvFileName, ws, bodyVector, headingVector, pd.thisProject.vetting.GetSubcontractName(sccode), widths,
          pd.thisProject.printOptions.combinedExcel);
    }

    // Page numbers carry the subcontract code, so each subcontract's pages are numbered under its
    // own prefix.
    String pageNumberPrefix = sccode + "/";
    pd.PrintPages(ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);


  }

  /**
   * Builds one totals line with a cell for every heading. The heading whose plain text equals
   * titleColumnName (ignoring case) gets the title. Every other cell gets pd.columnTotal[2] at the
   * same heading index, so totals must have been accumulated by heading position. With a worksheet
   * given, only headings that map to a column whose coltotal is 1 show a total; the rest, and
   * headings with no matching column, stay blank.
   */
  public static void AddTotalsVector(String title, String titleColumnName, PrintDocument pd, VSTableData ws, Vector bodyVector,
      Vector headingVector) {
    Vector line = new Vector();

    // put the title in the titleColumnName column and the totals in the other columns
    int ct;
    // Matching uses equalsIgnoreCase, so "Description" and "DESCRIPTION" both take the title; if
    // no heading matches, every cell becomes a total or a blank.
    for (ct = 0; ct < headingVector.size(); ct++)
      if (titleColumnName.equalsIgnoreCase(Utilities.RemoveFontEffects((String) headingVector.get(ct)))) {
        line.add(title);
      } else {
        // With no worksheet, no column filter applies and every non-title heading shows its
        // running total.
        if (ws == null) {
          line.add(Convert.AttributedText(Convert.DoubleToString(pd.columnTotal[2][ct]), Constants.right_justify, 0));
        } else {
          int wsCol = ws.FindColumn(Utilities.RemoveFontEffects((String) headingVector.get(ct)));
          if (wsCol > -1 && ws.cp.lcolumn[wsCol].coltotal == 1) {
            line.add(Convert.AttributedText(Convert.DoubleToString(pd.columnTotal[2][ct]), Constants.right_justify, 0));
          } else {
            line.add("");
          }
        }
      }

    // Added directly rather than through AddPrintlineVector, after any Excel export has already
    // been called.
    bodyVector.add(line);
  }

  /**
   * Add the spreadsheet data to bodyVector to create the data portion to be written to screen and Excel
   */
  public static void CreateDataVectors(PrintDocument pd, VSTableData ws, Vector headingVector, Vector bodyVector, int[] widths, int rowsPerPage) {
    // For every worksheet row, builds one line with a cell per heading. A cell is the formatted
    // worksheet value, or blank when the heading has no matching column. Every cell's numeric
    // value, after font effects are removed, is added into pd.columnTotal[2][col]; this covers
    // text columns too, and AddTotalsVector later decides which totals to show. Nothing in this
    // class resets columnTotal.
    int row;

    // set the column widths
    pd.printColumnWidths.column = widths;

    for (row = 0; row < ws.tableData.size(); row++) {
      Vector line = new Vector();

      for (int col = 0; col < headingVector.size(); col++) {
        // The column is looked up by the heading's plain text, so a heading that carries
        // formatting still finds its column.
        int wsCol = ws.cp.FindColumn(Utilities.RemoveFontEffects((String) headingVector.get(col)));

        if (wsCol > -1) {
          // Rate and cost print as the worksheet holds them; a report that wants them blank clears them first.
          {
            String field = "";
            // set red attribute if this is an added item (TAG(x) ends in A)
            if (wsCol != ws.cp.CostColumn) {
              // try to parse the heading to get col num
              if (ws.cp.lcolumn[wsCol].heading.contains("COST")) {
                try {
                  // Takes the text after the first "COST"; a heading like "COSTX" makes parseInt
                  // throw and the cell keeps no colour.
                  int tagColNum = Integer.parseInt(ws.cp.lcolumn[wsCol].heading.substring(ws.cp.lcolumn[wsCol].heading.indexOf("COST") + 4));
                  // have column number,so create TAG plus number
                  tagColNum = ws.cp.FindColumn("TAG" + tagColNum);
                  // A tag ending in "A" turns the cell red. Any exception from the parse or the
                  // lookup is caught below and leaves field empty.
                  if (ws.GetString(row, tagColNum).endsWith("A")) {
                    field = pd.ta.GetColourAttributes(255, 0, 0);
                  }
                } catch (Exception ex) {
                  // not a number, so do nothing
                }
              }
            }
            // The colour prefix, when set, is prepended to the formatted value.
            line.add(field + pd.thisProject.GetFormattedString(ws, row, wsCol));
          }
        } else {
          line.add("");
        }

        // Reads the cell back out of line, so the total counts exactly what is printed, minus its
        // font effects.
        pd.columnTotal[2][col] += Convert.StringToDouble(Utilities.RemoveFontEffects((String) line.get(col)));
      } /* for i */

      pd.AddPrintlineVector(bodyVector, line, null);
    } /* for each line */

    // Called once after all rows, with the static rowsPerPage and the heading count.
    pd.FillBodyVectorsToEndOfPage(bodyVector, rowsPerPage, headingVector.size());
  }


  /**
   * Prints one line per existing subcontract with its estimated cost, accepted amount and
   * difference, followed by a totals line.
   */
  public static void PrintSummaryEstimatedAccepted(PrintDocument pd) {
    Vector bodyVector = new Vector();

    int ct = 0;

    int[] widths = {60, 450, 120, 120, 100};

    String pageTitle = "<b>SUMMARY OF ESTIMATED/ACCEPTED SUBCONTRACTS";

    pd.rowHeight = PrintRowHeight(pd);

    // Main vector print heading
    pd.bodyStart = 52; // leave space for main header and worksheet heading
    pd.bodyHeight = pd.pageDepth - pd.bodyStart - 22;
    rowsPerPage = pd.bodyHeight / pd.rowHeight - 1; // leave room for the
    // worksheet heading

    String[] headings = {"", ""};

    Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false), Convert.AttributedText("COMPANY: " + Global.accountName, Constants.right_justify)},
        {"PROJECT:" + pd.thisProject.title, Convert.AttributedText("DATE:" + Utilities.CurrentTime(), Constants.right_justify)},
        {"SubTitle:" + pd.thisProject.subTitle, Convert.AttributedText("Bid Currency:" + pd.thisProject.bidCurrency, Constants.right_justify)
        }};

    JTable head = new JTable(data, headings);

    head.setFont(pd.thisFont);
    head.setShowHorizontalLines(false);
    head.setShowVerticalLines(false);
    head.getTableHeader().setVisible(false);

    // Totals are accumulated at indexes 2, 3 and 4, matching the three amount headings here.
    Vector headingVector = Utilities.VectorList("SCDE,SUBCONTRACT NAME,<r>ESTIMATED AMT,<r>ACCEPTED AMT,<r>DIFFERENCE");

    CreateSummaryEstimatedAcceptedVectors(pd, headingVector, bodyVector, widths, rowsPerPage);

    // export to excel
    if (pd.thisProject.printOptions.exportToExcel) {
      // Exported before AddTotalsVector runs below.
      pd.AddSheetToWorkbook(pd.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "<b>SUMMARY OF ESTIMATED/ACCEPTED SUBCONTRACTS", widths,
          pd.thisProject.printOptions.combinedExcel);
    }

    // With no worksheet passed, every heading except SUBCONTRACT NAME takes its value from
    // pd.columnTotal[2].
    AddTotalsVector("TOTAL OF SELECTED CONTRACTS", "SUBCONTRACT NAME", pd, null, bodyVector, headingVector);

    String pageNumberPrefix = "SEAQ/";

    // A null worksheet is passed, since the body spans several subcontract worksheets.
    pd.PrintPages(null, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
  }

  /**
   * Reads the subcontract list table: column 0 is the code and column 1 the name. Each code that
   * exists loads its vetting worksheet and takes the column totals of the cost and ACCEPTED
   * columns. Difference is accepted minus cost; for example, cost 1000 and accepted 1200 give 200.
   * Lines are added straight to bodyVector, and the padding call at the end uses the static
   * rowsPerPage field.
   */
  public static void CreateSummaryEstimatedAcceptedVectors(PrintDocument pd, Vector headingVector, Vector bodyVector, int[] widths, int rwosPerPage) {
    int sc;

    String scode;
    double cost, accepted, difference;
    TableData scltd;

    scltd = new TableData(pd.thisProject.vetting.scListFilename, true);

    // set the column widths
    pd.printColumnWidths.column = widths;

    for (sc = 0; sc < scltd.tableData.size(); sc++) {
      scode = scltd.GetString(sc, 0);
      if (pd.thisProject.vetting.SubcontractExists(scode)) {
        // A new worksheet is loaded for every listed subcontract, so the cost of this report grows
        // with the list.
        VSTableData ws = new VSTableData(pd.thisProject.SetProjectVettingFileName(scltd.GetString(sc, 0)), true);
        Vector line = new Vector();
        cost = ws.btd.columnTotals[ws.cp.CostColumn];
        accepted = ws.btd.columnTotals[ws.FindColumn("ACCEPTED")];
        difference = accepted - cost;

        line.add(scode);
        line.add(scltd.GetString(sc, 1));

        line.add(Convert.AttributedText(Convert.DoubleToString(cost), Constants.right_justify, 0));
        line.add(Convert.AttributedText(Convert.DoubleToString(accepted), Constants.right_justify, 0));
        line.add(Convert.AttributedText(Convert.DoubleToString(difference), Constants.right_justify, 0));

        // The three sums land at heading positions 2, 3 and 4 for AddTotalsVector.
        pd.columnTotal[2][2] += cost;
        pd.columnTotal[2][3] += accepted;
        pd.columnTotal[2][4] += difference;

        bodyVector.add(line);

      }
    } /* for each line */

    pd.FillBodyVectorsToEndOfPage(bodyVector, rowsPerPage, headingVector.size());
  }

  /**
   * Uses the same section range as PrintSCBQ but has no up-to-date check, so any existing
   * subcontract is printed.
   */
  public static void PrintDetailsEstimatedAccepted(PrintDocument pd) {
    Vector sclist = pd.thisProject.vetting.GetVectorOfSubcontractCodes();
    for (int ct = pd.thisProject.vetting.vsPrintOptions.firstSection; ct <= Math.min(pd.thisProject.vetting.vsPrintOptions.lastSection, sclist.size() - 1); ct++) {
      if (pd.thisProject.vetting.SubcontractExists((String) sclist.get(ct)))
        DoPrintDetailsEstimatedAccepted(pd, (String) sclist.get(ct));
    } // for

  }

  /**
   * Prints every row of one subcontract with its estimated and accepted amounts, then a totals
   * line for that subcontract.
   */
  public static void DoPrintDetailsEstimatedAccepted(PrintDocument pd, String scode) {
    Vector bodyVector = new Vector();

    int ct = 0;

    int[] widths = {80, 450, 120, 120, 100};

    String pageTitle = "<b>DETAILS OF ESTIMATED/ACCEPTED SUBCONTRACTS";

    pd.rowHeight = PrintRowHeight(pd);

    // Main vector print heading
    pd.bodyStart = 52; // leave space for main header and worksheet heading
    pd.bodyHeight = pd.pageDepth - pd.bodyStart - 22;
    rowsPerPage = pd.bodyHeight / pd.rowHeight - 1; // leave room for the
    // worksheet heading

    String[] headings = {"", ""};

    Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false), Convert.AttributedText("COMPANY: " + Global.accountName, Constants.right_justify)},
        {"PROJECT:" + pd.thisProject.title, Convert.AttributedText("DATE:" + Utilities.CurrentTime(), Constants.right_justify)},
        {"SubTitle:" + pd.thisProject.subTitle, Convert.AttributedText("Bid Currency:" + pd.thisProject.bidCurrency, Constants.right_justify)
        }};

    JTable head = new JTable(data, headings);

    head.setFont(pd.thisFont);
    head.setShowHorizontalLines(false);
    head.setShowVerticalLines(false);
    head.getTableHeader().setVisible(false);

    Vector headingVector = Utilities.VectorList("BQREF,DESCRIPTION,<r>ESTIMATED AMT,<r>ACCEPTED AMT,<r>DIFFERENCE");

    CreateDetailsEstimatedAcceptedVectors(pd, scode, headingVector, bodyVector, widths, rowsPerPage);

    // export to excel
    if (pd.thisProject.printOptions.exportToExcel) {
      pd.AddSheetToWorkbook(pd.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "<b>DETAILS OF ESTIMATED/ACCEPTED SUBCONTRACTS", widths,
          pd.thisProject.printOptions.combinedExcel);
    }

    AddTotalsVector("TOTALS OF THIS CONTRACT", "DESCRIPTION", pd, null, bodyVector, headingVector);

    String pageNumberPrefix = "DEAQ/";
    pd.PrintPages(null, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
  }

  /**
   * For each worksheet row, difference is the row's ACCEPTED value minus its cost value; the three
   * amounts are added into columnTotal at indexes 2 to 4. BQ reference and description come
   * straight from their worksheet columns.
   */
  public static void CreateDetailsEstimatedAcceptedVectors(PrintDocument pd, String scode, Vector headingVector, Vector bodyVector, int[] widths, int rwosPerPage) {
    int row;

    double cost, accepted, difference;

    VSTableData ws = new VSTableData(pd.thisProject.SetProjectVettingFileName(scode), true);

    // set the column widths
    pd.printColumnWidths.column = widths;

    for (row = 0; row < ws.tableData.size(); row++) {
      Vector line = new Vector();

      cost = ws.GetValue(row, ws.cp.CostColumn);
      accepted = ws.GetValue(row, ws.FindColumn("ACCEPTED"));
      difference = accepted - cost;

      // Five cells in heading order: the reference, the description and the three right-aligned
      // amounts.
      line.add(ws.GetString(row, ws.cp.BQRefColumn));
      line.add(ws.GetString(row, ws.cp.DescriptionColumn));
      line.add(Convert.AttributedText(Convert.DoubleToString(cost), Constants.right_justify, 0));
      line.add(Convert.AttributedText(Convert.DoubleToString(accepted), Constants.right_justify, 0));
      line.add(Convert.AttributedText(Convert.DoubleToString(difference), Constants.right_justify, 0));

      pd.columnTotal[2][2] += cost;
      pd.columnTotal[2][3] += accepted;
      pd.columnTotal[2][4] += difference;

      pd.AddPrintlineVector(bodyVector, line, null);
    } /* for each line */

    pd.FillBodyVectorsToEndOfPage(bodyVector, rowsPerPage, headingVector.size());
  }

  /**
   * Prints the subcontract list table as it stands through PrintWorksheet, honouring pd.preview;
   * no header, totals or Excel export is built here.
   */
  public static void PrintSCList(PrintDocument pd) {
    TableData scltd;

    scltd = new TableData(pd.thisProject.vetting.scListFilename, true);
    new PrintWorksheet(pd.thisProject, scltd, pd.preview);

  }

  /**
   * Prints a three-line block per subcontract: the names of its ten subcontractors, then its
   * amounts and quotes, then a blank line. The report ends with a totals line.
   */
  public static void PrintSummarySCQuotes(PrintDocument pd) {
    Vector bodyVector = new Vector();

    int ct;

    TableData ws = null;

    int[] widths = {100, 100, 100, 450, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 70};

    String pageTitle = "<b>QUOTATIONS SUMMARY";

    pd.rowHeight = PrintRowHeight(pd);

    // Main vector print heading
    pd.bodyStart = 52; // leave space for main header and worksheet heading
    pd.bodyHeight = pd.pageDepth - pd.bodyStart - 22;
    // Three rows are kept back here instead of one; the headings below contain <br> breaks. With
    // the earlier figures, 51 - 3 = 48 rows.
    rowsPerPage = pd.bodyHeight / pd.rowHeight - 3; // leave room for the
    // worksheet heading

    String[] headings = {"", ""};

    Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false), Convert.AttributedText("COMPANY: " + Global.accountName, Constants.right_justify)},
        {"PROJECT:" + pd.thisProject.title, Convert.AttributedText("DATE:" + Utilities.CurrentTime(), Constants.right_justify)},
        {"SubTitle:" + pd.thisProject.subTitle, Convert.AttributedText("Bid Currency:" + pd.thisProject.bidCurrency, Constants.right_justify)
        }};

    JTable head = new JTable(data, headings);

    head.setFont(pd.thisFont);
    head.setShowHorizontalLines(false);
    head.setShowVerticalLines(false);
    head.getTableHeader().setVisible(false);

    Vector headingVector = Utilities.VectorList(
        "<c>Accepted<br>Value,<c>Value in<br>Estimate,<r>Adjustment<br>Value,<c>SUBCONTRACT NAME,<c>SC#1,<c>SC#2,<c>SC#3,<c>SC#4,<c>SC#5,<c>SC#6,<c>SC#7,<c>SC#8,<c>SC#9,<c>SC#10,DIFF in 2<br>Lowest,ADJ'T<br>by %");

    // set the column widths
    pd.printColumnWidths.column = widths;

    // Sets columnTotal at indexes 0 to 2, 4 to 13 and 15.
    CreateSummarySCQuotesVectors(pd, headingVector, bodyVector, widths, rowsPerPage);

    // export to excel
    if (pd.thisProject.printOptions.exportToExcel) {
      pd.AddSheetToWorkbook(pd.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "<b>QUOTATIONS SUMMARY", widths, pd.thisProject.printOptions.combinedExcel);
    }

    AddTotalsVector("Totals of Quotations", "SUBCONTRACT NAME", pd, null, bodyVector, headingVector);

    String pageNumberPrefix = "SCQ/";
    // ws was never assigned, so PrintPages receives null.
    pd.PrintPages(ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
  }

  /**
   * Each existing subcontract yields three 16-cell lines. The first has three blanks, the bold
   * name, ten subcontractor names and two blanks. The second has accepted, cost and their
   * difference, a blank, ten quotes, the gap between the two lowest non-zero quotes, and the
   * adjustment percentage. The third is all blank. The lowest array is reused across subcontracts,
   * but all ten entries are overwritten each time.
   */
  public static void CreateSummarySCQuotesVectors(PrintDocument pd, Vector headingVector, Vector bodyVector, int[] widths, int rowsPerPage) {
    int sc, col;
    String scode;
    double cost, accepted;
    double[] lowest = new double[10];
    TableData scltd = new TableData(pd.thisProject.vetting.scListFilename, true);

    // for each subcontract in list
    for (sc = 0; sc < scltd.tableData.size(); sc++) {
      scode = scltd.GetString(sc, 0);
      if (pd.thisProject.vetting.SubcontractExists(scode)) {
        VSTableData ws = new VSTableData(pd.thisProject.SetProjectVettingFileName(scltd.GetString(sc, 0)), true);
        Vector line = new Vector();
        cost = ws.btd.columnTotals[ws.cp.CostColumn];
        accepted = ws.btd.columnTotals[ws.FindColumn("ACCEPTED")];

        for (col = 0; col < 3; col++)
          line.add("");
        // add name
        line.add(Convert.AttributedText(scltd.GetString(sc, 1), false, true, false));
        for (col = 0; col < 10; col++)
          line.add(ws.sc[col].name);

        line.add("");
        line.add("");

        pd.AddPrintlineVector(bodyVector, line, null);

        // The same Vector object is cleared and refilled for the next line after being handed to
        // AddPrintlineVector.
        line.clear();

        // now print values
        // accepted, cost
        line.add(pd.thisProject.FormattedString(accepted, ws, ws.cp.CostColumn));
        // Accepted, cost and difference totals go to indexes 0, 1 and 2, matching the first three
        // headings.
        pd.columnTotal[2][0] += accepted;
        line.add(pd.thisProject.FormattedString(cost, ws, ws.cp.CostColumn));
        pd.columnTotal[2][1] += cost;
        line.add(pd.thisProject.FormattedString(accepted - cost, ws, ws.cp.CostColumn));
        pd.columnTotal[2][2] += accepted - cost;
        line.add("");

        // for each sc
        for (int scsct = 0; scsct < 10; scsct++) {
          Subcontractor subcontractor = ws.sc[scsct];
          if (subcontractor != null) {
            line.add(Convert.AttributedText(Convert.DoubleToString(subcontractor.quote), Constants.right_justify, 0));
            // Quote totals go to indexes 4 to 13, one per SC# heading.
            pd.columnTotal[2][4 + scsct] += subcontractor.quote;
          } else {
            line.add("");
          }
        } /* for each sc */

        // find the difference of the two lowest values

        // get the values from the quotes
        for (col = 0; col < 10; col++)
          lowest[col] = ws.sc[col].quote;
        // sort ascending
        Arrays.sort(lowest);
        // skip the zero values
        for (col = 0; col < 10 && lowest[col] == 0.0; col++)
          ;
        // make sure have two values
        if (col < 9)
          // add the difference in the two lowest values
          line.add(Convert.AttributedText(Convert.DoubleToString(lowest[col + 1] - lowest[col]), Constants.right_justify, 0));
        else
          line.add("");
        // adjustment
        line.add(Convert.AttributedText(Convert.DoubleToString(((accepted - cost) * 100) / cost), Constants.right_justify, 2));
        // Recomputed from the running totals after every subcontract, so the final value is the
        // overall percentage rather than a sum. For example, totals 2200 accepted and 2000 cost
        // give 10.
        pd.columnTotal[2][15] = ((pd.columnTotal[2][0] - pd.columnTotal[2][1]) * 100) / pd.columnTotal[2][1];

        pd.AddPrintlineVector(bodyVector, line, null);

        line.clear();

        for (col = 0; col < 16; col++)
          line.add("");
        pd.AddPrintlineVector(bodyVector, line, null);
      } // if exists
    } /* for each subcontract */

    // Padding uses the static rowsPerPage and the 16-column width.
    pd.FillBodyVectorsToEndOfPage(bodyVector, rowsPerPage, headingVector.size());
  }

  /**
   * Same layout as PrintSummarySCQuotes, but CreateSummaryAdjustedSCQuotesVectors takes each
   * subcontractor's figure from the worksheet's COST1 to COST10 column totals instead of the
   * stored quotes.
   */
  public static void PrintSummaryAdjustedSCQuotes(PrintDocument pd) {
    Vector bodyVector = new Vector();

    int ct = 0;

    TableData ws = null;

    int[] widths = {100, 100, 100, 450, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 70};

    String pageTitle = "<b>QUOTATIONS SUMMARY";

    pd.rowHeight = PrintRowHeight(pd);

    // Main vector print heading
    pd.bodyStart = 52; // leave space for main header and worksheet heading
    pd.bodyHeight = pd.pageDepth - pd.bodyStart - 22;
    // As in the other quotations summary, three rows are held back.
    rowsPerPage = pd.bodyHeight / pd.rowHeight - 3; // leave room for the
    // worksheet heading

    String[] headings = {"", ""};

    Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false), Convert.AttributedText("COMPANY: " + Global.accountName, Constants.right_justify)},
        {"PROJECT:" + pd.thisProject.title, Convert.AttributedText("DATE:" + Utilities.CurrentTime(), Constants.right_justify)},
        {"SubTitle:" + pd.thisProject.subTitle, Convert.AttributedText("Bid Currency:" + pd.thisProject.bidCurrency, Constants.right_justify)
        }};

    JTable head = new JTable(data, headings);

    head.setFont(pd.thisFont);
    head.setShowHorizontalLines(false);
    head.setShowVerticalLines(false);
    head.getTableHeader().setVisible(false);

    Vector headingVector = Utilities.VectorList(
        "<c>Accepted<br>Value,<c>Value in<br>Estimate,<r>Adjustment<br>Value,<c>SUBCONTRACT NAME,<c>SC#1,<c>SC#2,<c>SC#3,<c>SC#4,<c>SC#5,<c>SC#6,<c>SC#7,<c>SC#8,<c>SC#9,<c>SC#10,DIFF in 2<br>Lowest,ADJ'T<br>by %");

    // set the column widths
    pd.printColumnWidths.column = widths;

    CreateSummaryAdjustedSCQuotesVectors(pd, headingVector, bodyVector, widths, rowsPerPage);

    if (pd.thisProject.printOptions.exportToExcel) {
      pd.AddSheetToWorkbook(pd.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "<b>QUOTATIONS SUMMARY", widths, pd.thisProject.printOptions.combinedExcel);
    }

    AddTotalsVector("Totals of Quotations", "SUBCONTRACT NAME", pd, null, bodyVector, headingVector);

    String pageNumberPrefix = "SCQ/";

    pd.PrintPages(ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
  }

  /**
   * Matches CreateSummarySCQuotesVectors except in the subcontractor figures. Each comes from the
   * column total of COSTn, where n is 1 to 10. A missing column prints blank and leaves its lowest
   * entry at 0, so it is skipped when finding the two lowest. These figures are not added into
   * columnTotal.
   */
  public static void CreateSummaryAdjustedSCQuotesVectors(PrintDocument pd, Vector headingVector, Vector bodyVector, int[] widths, int rowsPerPage) {
    int sc, col;
    String scode;
    double cost, accepted;
    double[] lowest;
    TableData scltd = new TableData(pd.thisProject.vetting.scListFilename, true);

    // for each subcontract in list

    for (sc = 0; sc < scltd.tableData.size(); sc++) {
      scode = scltd.GetString(sc, 0);
      if (pd.thisProject.vetting.SubcontractExists(scode)) {
        // A fresh array per subcontract, so missing columns start at 0 rather than keeping a
        // previous subcontract's value.
        lowest = new double[10];
        // get the subcontract ws
        VSTableData ws = new VSTableData(pd.thisProject.SetProjectVettingFileName(scltd.GetString(sc, 0)), true);
        Vector line = new Vector();
        cost = ws.btd.columnTotals[ws.cp.CostColumn];
        accepted = ws.btd.columnTotals[ws.FindColumn("ACCEPTED")];

        for (col = 0; col < 3; col++)
          line.add("");
        // add name
        line.add(Convert.AttributedText(scltd.GetString(sc, 1), false, true, false));
        for (col = 0; col < 10; col++)
          line.add(ws.sc[col].name);

        line.add("");
        line.add("");

        pd.AddPrintlineVector(bodyVector, line, null);

        line.clear();

        // now print values
        // accepted, cost
        line.add(pd.thisProject.FormattedString(accepted, ws, ws.cp.CostColumn));
        pd.columnTotal[2][0] += accepted;
        line.add(pd.thisProject.FormattedString(cost, ws, ws.cp.CostColumn));
        pd.columnTotal[2][1] += cost;
        line.add(pd.thisProject.FormattedString(accepted - cost, ws, ws.cp.CostColumn));
        pd.columnTotal[2][2] += accepted - cost;
        line.add("");

        // for each sc use the total of its COST column
        for (int scsct = 0; scsct < 10; scsct++) {
          // scsct 0 looks up COST1, scsct 9 looks up COST10.
          int colNumber = ws.cp.FindColumn("COST" + (scsct + 1));
          if (colNumber >= 0) {
            lowest[scsct] = ws.btd.columnTotals[colNumber];
            line.add(Convert.AttributedText(Convert.DoubleToString(lowest[scsct]), Constants.right_justify, 0));
          } else
            line.add("");

        } /* for each sc */

        // find the difference of the two lowest values
        // sort ascending
        Arrays.sort(lowest);
        // skip the zero values
        for (col = 0; col < 10 && lowest[col] == 0.0; col++)
          ;
        // make sure have two values
        if (col < 9)
          // add the difference in the two lowest values
          line.add(Convert.AttributedText(Convert.DoubleToString(lowest[col + 1] - lowest[col]), Constants.right_justify, 0));
        else
          line.add("");
        // adjustment
        line.add(Convert.AttributedText(Convert.DoubleToString(((accepted - cost) * 100) / cost), Constants.right_justify, 2));
        // As in the quotes summary, this holds the percentage of the running totals, not a sum of
        // per-line percentages.
        pd.columnTotal[2][15] = ((pd.columnTotal[2][0] - pd.columnTotal[2][1]) * 100) / pd.columnTotal[2][1];

        pd.AddPrintlineVector(bodyVector, line, null);

        line.clear();

        for (col = 0; col < 16; col++)
          line.add("");
        pd.AddPrintlineVector(bodyVector, line, null);
      } // if exists
    } /* for each subcontract */

    pd.FillBodyVectorsToEndOfPage(bodyVector, rowsPerPage, headingVector.size());
  }

  /**
   * Same section-range walk as PrintSCBQ, without the up-to-date check.
   */
  public static void PrintSheetDetails(PrintDocument pd) {
    Vector sclist = pd.thisProject.vetting.GetVectorOfSubcontractCodes();
    for (int ct = pd.thisProject.vetting.vsPrintOptions.firstSection; ct <= Math.min(pd.thisProject.vetting.vsPrintOptions.lastSection, sclist.size() - 1); ct++)
      if (pd.thisProject.vetting.SubcontractExists((String) sclist.get(ct)))
        DoPrintSheetDetails(pd, (String) sclist.get(ct));
  }

  /**
   * Prints every worksheet column named in the headings for one subcontract. Rate and cost are
   * included, and the COST1 to COST4 cells are coloured from their TAG columns by
   * CreateDataVectors.
   */
  public static void DoPrintSheetDetails(PrintDocument pd, String sccode) {
    Vector bodyVector = new Vector();

    int ct = 0;

    VSTableData ws = new VSTableData(pd.thisProject.SetProjectVettingFileName(sccode), true);

    // Twenty widths, one for each of the twenty headings below.
    int[] widths = {60, 100, 450, 60, 100, 100, 120, 120, 100, 120, 50, 100, 120, 50, 100, 120, 50, 100, 120, 50};

    String pageTitle = "Subcontract Details: " + pd.thisProject.vetting.GetSubcontractName(sccode);

    pd.rowHeight = PrintRowHeight(pd);

    // Main vector print heading
    pd.bodyStart = 52; // leave space for main header and worksheet heading
    pd.bodyHeight = pd.pageDepth - pd.bodyStart - 22;
    rowsPerPage = pd.bodyHeight / pd.rowHeight - 1; // leave room for the
    // worksheet heading

    String[] headings = {"", ""};

    Object[][] data = {{Convert.AttributedText(pageTitle, false, true, false), Convert.AttributedText("COMPANY: " + Global.accountName, Constants.right_justify)},
        {"PROJECT:" + pd.thisProject.title, Convert.AttributedText("DATE:" + Utilities.CurrentTime(), Constants.right_justify)},
        {"SubTitle:" + pd.thisProject.subTitle, Convert.AttributedText("Bid Currency:" + pd.thisProject.bidCurrency, Constants.right_justify)
        }};

    JTable head = new JTable(data, headings);

    head.setFont(pd.thisFont);
    head.setShowHorizontalLines(false);
    head.setShowVerticalLines(false);
    head.getTableHeader().setVisible(false);

    Vector headingVector = Utilities.VectorList(
        "Status,BQRef,DESCRIPTION,UNIT,<r>QTY,<r>RATE,<r>COST,<r>ACCEPTED,<r>RATE1,<r>COST1,<c>TAG1,<r>RATE2,<r>COST2,<c>TAG2,<r>RATE3,<r>COST3,<c>TAG3,<r>RATE4,<r>COST4,<c>TAG4");

    // Unlike DoPrintSCBQ, no block is deleted first, so rate and cost print as stored.
    CreateDataVectors(pd, ws, headingVector, bodyVector, widths, rowsPerPage);

    // export to excel
    if (pd.thisProject.printOptions.exportToExcel) {
      // This call passes no widths array.
      pd.AddSheetToWorkbook(pd.thisProject.printOptions.csvFileName, ws, bodyVector, headingVector, pd.thisProject.vetting.GetSubcontractName(sccode),
          pd.thisProject.printOptions.combinedExcel);
    }

    // Passing ws limits the totals to columns whose coltotal flag is 1.
    AddTotalsVector("Totals of this Subcontract", "DESCRIPTION", pd, ws, bodyVector, headingVector);

    // The prefix nests the subcontract code under SCD, keeping these pages apart from the
    // DoPrintSCBQ pages for the same code.
    String pageNumberPrefix = "SCD/" + sccode + "/";

    pd.PrintPages(ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
  }

  /**
   * The message follows a <br>, so callers can pass markup such as <b> inside it.
   */
  public static void PrintError(String message) {
    LMessage.Inform(vsps.d, "Cannot Print this<br>" + message);
  }

  /**
   * Ascent plus descent, without leading; for example, ascent 11 and descent 3 give a row height
   * of 14.
   */
  public static int PrintRowHeight(PrintDocument pd) {
    return pd.fm.getAscent() + pd.fm.getDescent();
  }

}
