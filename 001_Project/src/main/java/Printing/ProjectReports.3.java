package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import General.VJClient;
import Project.Element;

import Tables.EWSTable;
import Tables.Worksheet;
import Worksheets.ItemCosts;
import java.util.Arrays;
import java.util.Vector;
import lwst.TableColumnParameters;
import lwst.TableData;

/**
 * Builds the printable row and header vectors for project reports: one element's section, the
 * element summary, and the list of uncompleted items. Column widths are written into the shared
 * PrintDocument.printColumnWidths, and subtotals accumulate in PrintDocument.columnTotal.
 */
public class ProjectReports
{
    public static boolean CreateEnhancedSectionVectors (PrintDocument pd, TableData ws, int elementNumber, Vector theHeader, Vector theBody, int rowsPerPage) {
        int ct = 0, printColumn;
        int gfaColumn, rowCt, colCt, costColumn, rateColumn, qtyColumn, unitColumn, descriptionColumn;
        String subTotalCode, s;
        Vector lineVector = new Vector();
        Vector newLine = new Vector();
        boolean firstItem = true, blankLineFlag;
        int whichTotal;
        Worksheet wt = new Worksheet(PrintDocument.thisProject, ws, null, -1, -1);
        char c;
        int totalWidth;
        TableColumnParameters wsp;
        try {
            totalWidth = 0;
            boolean blJustPrintedBlank = true;
            //build the vector of the sections column widths
            pd.ClearTotals();
            gfaColumn = -1;
            costColumn = rateColumn = qtyColumn = unitColumn = descriptionColumn = -1;
            wsp = ws.cp;
            colCt = 0;
            theHeader.clear();
            for (ct=0; ct<ws.btd.colnum; ct++) {
                if (!wsp.lcolumn[ct].printable)
                    continue;
                if (ct == wsp.UnitColumn)
                    unitColumn = colCt;
                if (ct == wsp.QtyColumn)
                    qtyColumn = colCt;
                if (ct == wsp.RateColumn)
                    rateColumn = colCt;
                if (ct == ws.ValueColumn())
                    costColumn = colCt;
                theHeader.add (wsp.lcolumn[ct].heading);
                newLine.add ("");
                PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[ct].cwidth;
                totalWidth += PrintDocument.printColumnWidths.column[colCt];
                colCt++;
                // The description column is always followed by an extra 64-wide area-rate column.
                // Both the header and the blank separator line get an entry for it, so their
                // lengths stay equal to the number of print columns.
                if (ct == wsp.DescriptionColumn) {
                    descriptionColumn = colCt-1;
                    theHeader.add(Convert.AttributedText(PrintDocument.thisProject.currencySymbol + "/m2" + Constants.EOL + PrintDocument.thisProject.projectMeasureUnit, Constants.centre_justify));
                    newLine.add ("");
                    PrintDocument.printColumnWidths.column[colCt] = 64;
                    gfaColumn = colCt;
                    totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                }
            }

            theBody.setSize(0);
            // don't assume BlankRow and FindNextItem go hand in hand. Blank Rows don't define entry boundaries
            wt.item.unitRow = -1;
            while (wt.item.FindNextItem()) {
                whichTotal = -1;
                printColumn = 0;
                s = "" + PrintDocument.thisProject.element[elementNumber-1].elmu;
                blankLineFlag = true;
                ItemCosts theIC = new ItemCosts(PrintDocument.thisProject);
                // The disbursement is collected once per item. Its cost drives the cost and rate
                // cells below, while the area-rate cell uses wt.item.Cost instead.
                PrintDocument.thisProject.CollectItemDisbursement(wt.item, theIC, 1.0, s, wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.assignColumnName), wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.ohColumnName), true, 0);
                theIC.ConvertRawOverhead(PrintDocument.thisProject.ohFactor);

                // Each item after the first is preceded by one blank separator line. The same
                // newLine vector, one empty cell per print column, is reused every time.
                if (!firstItem)
                    theBody.add(newLine);
                firstItem = false;
                rowCt = wt.item.unitRow;
                subTotalCode = Utilities.ta.GetText(ws.GetString(rowCt, wsp.UnitColumn));
                lineVector.setSize(0);
                // The first character of the unit cell marks a subtotal row: '*' is level 0, '#'
                // is level 1 and '!' is level 2. Any other character leaves whichTotal at -1, and
                // the row prints as an ordinary item.
                switch (Convert.GetChar (subTotalCode, 0)) {
                    case '*' :
                        //is this a new page command
                        if (ws.GetString(rowCt, wsp.DescriptionColumn).equalsIgnoreCase("newpage"))
                            continue;       // skip newpage commands
                        whichTotal = 0;
                        break;
                    case '#' :
                        whichTotal = 1;
                        break;
                    case '!' :
                        if (ws.GetString(rowCt, wsp.DescriptionColumn).equalsIgnoreCase("newpage"))
                            continue;       // skip newpage commands
                        whichTotal = 2;
                        break;
                }
                // Subtotal rows print only the totals line and skip the ordinary column loop. The
                // totals are computed against the header built above, so the header has to be
                // complete before this point.
                if (whichTotal >= 0) {
                    // Enhanced, display each cost number & disbursement
                    theBody.add(CreateSectionTotalsVector(pd, ws.GetString(rowCt, wsp.DescriptionColumn), ws, theHeader, whichTotal));
                    // A second '*' in the code also clears this level and every lower level of
                    // running totals. For example, "#*" clears columnTotal[1] and columnTotal[0],
                    // so the next group starts its subtotal from zero.
                    if (Convert.GetChar(subTotalCode,1) == '*')
                        for (; whichTotal >= 0; whichTotal--)
                            Arrays.fill(PrintDocument.columnTotal[whichTotal], 0.0);
                    continue;
                }
                for (colCt = 0; colCt < ws.btd.colnum; colCt++) {
                    // The area-rate column sits straight after the description column, so it is
                    // filled once printColumn reaches its slot, before the worksheet column at
                    // colCt is read.
                    if (printColumn == gfaColumn) {
                        // cost per unit of gross floor area, blank when no area is set
                        if (PrintDocument.thisProject.gfa != 0)
                            lineVector.add (Convert.AttributedText(Convert.DoubleToString(wt.item.Cost(PrintDocument.thisProject.printOptions.includeMarkups) / PrintDocument.thisProject.gfa), Constants.right_justify, 2));
                        else
                            lineVector.add ("");
                        printColumn++;
                        // The extra area-rate column consumes a print slot but no worksheet
                        // column, so the worksheet index is stepped back and the same column is
                        // looked at again on the next pass.
                        colCt--;
                        continue;
                    }
                    if (!wsp.lcolumn[colCt].printable)
                        continue;

                    double qty = wt.item.Qty();
                    double cost = theIC.Cost(!PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups);
                    double rate = 0;
                    s = ws.GetString(rowCt, colCt);
                    c = (char)Convert.GetChar(s, 0);
                    // Numeric-looking cells, including empty ones, have the cost, rate and
                    // quantity columns replaced with computed values. Any other text is printed as
                    // entered, with the column's alignment.
                    if (c == '`' || c == '+' || c == '-' || c == '.' || Character.isDigit(c) || c == '\0') {
                        if (colCt == wsp.CostColumn)
                            s = AttributedText(pd, printColumn, Convert.DoubleToString(cost), Constants.right_justify, PrintDocument.thisProject.precisions.cost);
                        if (colCt == wsp.RateColumn) {
                            // A zero quantity leaves the rate at 0 and avoids a division by zero.
                            if (qty != 0)
                                rate = cost / qty;
                            s = Convert.AttributedText(Convert.DoubleToString(rate), Constants.right_justify, PrintDocument.thisProject.precisions.rate);
                        }
                        if (colCt == wsp.QtyColumn)
                            s = Convert.AttributedText(Convert.DoubleToString(qty), Constants.right_justify, wt.item.QtyPrecision());
                    } else {
                        s = Convert.AttributedText(s, wsp.lcolumn[colCt].allign);
                    }
                    lineVector.add (s);
                    printColumn++;
                    if (s.length() > 0)
                        blankLineFlag = false;
                }
                AddPrintlineVector(theBody, lineVector, pd);
            }
            // Returns false only when an exception was reported. The worksheet wrapper is disposed
            // on both paths.
            return true;
        } catch (Exception e) {
            VJClient.ExceptionError(e);
        } finally {
            wsp = null;
            wt.dispose();  wt = null;
        }
        return false;
    }



    /**
     * Prepares the Element Summary section to be printed. It assigns a vector to another vector of element based values
     * that in turn will be exported by the PrintDocument object as a content of the table.
     *
     * @param pd PrintDocument object to work with. It provides access to the shared pageformat data.
     * @param theHeader Vector array passed by reference that is in fact the table header. The routine erases the vector and fills in the table's header.
     * @param theBody Vector array passed by reference that is in fact the table's main body. The routine erases the vector and fills it up page by page.
     * @param firstElement Integer. The first Element to be printed.
     * @param lastElement Integer. The last Element to be printed.
     * @param rowsPerPage Integer. The right boundry of the number of rows on a page.
     *
     * @return Boolean. The result of the operation is right or wrong.
     */
    public static boolean CreateEnhancedSummaryVectors(PrintDocument pd, Vector theHeader, Vector theBody, int firstElement, int lastElement, int rowsPerPage) {

        int ct = 0;
        int rowCt, colCt, costColumn = -1, qtyColumn = -1, gfaColumn = -1, coColumn, descriptionColumn;
        double gfaRate, cost;
        String s, ccName;
        int whichTotal, col;
        Vector lineVector = new Vector();
        int totalWidth = 0;
        TableColumnParameters wsp;

        wsp = PrintDocument.thisProject.fmt.cp;
        coColumn = wsp.FindColumn("CO");
        descriptionColumn = wsp.DescriptionColumn;
        colCt = 0;
        theHeader.clear();

        // The breakdown layout is used when details are printed with markups or when cost-code
        // breakdowns are requested. It has fixed columns: CO, description, the optional Mhrs,
        // cost-code and Other columns, COST, and, with markups, the markup columns ending in BID.
        // Otherwise the format's printable columns are used, followed by an 80-wide area-rate
        // column.
        if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) || PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
            int colWidth;
            if (coColumn > -1) colWidth = wsp.lcolumn[coColumn].cwidth;
            else colWidth = 40;
            theHeader.add ("CO");
            PrintDocument.printColumnWidths.column[colCt] = colWidth;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            if (descriptionColumn > -1) colWidth = wsp.lcolumn[descriptionColumn].cwidth;
            else colWidth = 360;
            theHeader.add(PrintDocument.thisProject.fmt.cp.lcolumn[PrintDocument.thisProject.fmt.cp.DescriptionColumn].heading);
            PrintDocument.printColumnWidths.column[colCt] = colWidth;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];

            if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                theHeader.add("Mhrs");
                // With man-hours excluded, the header text is kept but the column is given a width
                // of 0, so the column positions used by the rows stay the same.
                if (!PrintDocument.thisProject.excludeMhrsColumn) PrintDocument.printColumnWidths.column[colCt] = 64;
                else PrintDocument.printColumnWidths.column[colCt] = 0;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];

                // Only cost codes with a non-empty name get a column. The row loop below applies
                // the same test, so the cells line up with the headers.
                for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                    ccName = Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ct+1);
                    if (ccName != null && ccName.length()>0) {
                        theHeader.add(ccName);
                        PrintDocument.printColumnWidths.column[colCt] = 80;
                        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                    }
                }
                theHeader.add("Other");
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            }
            theHeader.add("COST");
            costColumn = colCt;
            PrintDocument.printColumnWidths.column[colCt] = 96;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];


            if (PrintDocument.thisProject.printOptions.includeMarkups) {
                theHeader.add("CC ADJ");
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];

                theHeader.add("MARKUP");
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];

                theHeader.add("ASSIGNED");
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];

                theHeader.add("ADJCOST");
                PrintDocument.printColumnWidths.column[colCt] = 96;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];

                theHeader.add("O/HEADS");
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];

                theHeader.add("BID");
                // When markups are included, BID replaces COST as the column that subtotal rows
                // write into.
                costColumn = colCt;
                PrintDocument.printColumnWidths.column[colCt] = 96;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            }
        } else {
            for (ct=0; ct<PrintDocument.thisProject.fmt.btd.colnum; ct++) {
                if (!wsp.lcolumn[ct].printable) continue;
                if (ct == wsp.CostColumn) theHeader.add (Convert.AttributedText(wsp.lcolumn[ct].heading + Constants.EOL + PrintDocument.thisProject.currencySymbol, wsp.lcolumn[ct].allign));
                else theHeader.add (Convert.AttributedText(wsp.lcolumn[ct].heading, wsp.lcolumn[ct].allign));
                PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[ct].cwidth;
                totalWidth += PrintDocument.printColumnWidths.column[colCt];
                if (wsp.QtyColumn == ct) qtyColumn = colCt;
                if (wsp.CostColumn == ct) costColumn = colCt;
                colCt++;
            }
            theHeader.add (Convert.AttributedText(PrintDocument.thisProject.currencySymbol + "/m2" + Constants.EOL + PrintDocument.thisProject.projectMeasureUnit, Constants.centre_justify));
            PrintDocument.printColumnWidths.column[colCt] = 80;
            gfaColumn = colCt;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        }

        theBody.setSize(0);
        for (rowCt = firstElement-1; rowCt < lastElement; rowCt++) {
            whichTotal = -1;
            String subtotalFlag = Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt+1));
            lineVector.setSize(0);
            // Summary codes add a fourth marker, '%', which is a percentage row rather than a
            // subtotal of earlier rows.
            switch (Convert.GetChar(subtotalFlag,0)) {
                case '*' :
                    whichTotal = 0;
                    break;
                case '#' :
                    whichTotal = 1;
                    break;
                case '!' :
                    whichTotal = 2;
                    break;
                case '%' :
                    whichTotal = 3;
                    break;
            }
            if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) || PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                Element el = PrintDocument.thisProject.element[rowCt];
                cost = PrintDocument.thisProject.element[rowCt].Cost(PrintDocument.thisProject.printOptions.includeMarkups);
                double mu = el.itemCosts.Markup();
                double assigned = el.itemCosts.assignAmt;
                double oh = el.itemCosts.ohAmt;
                // For a '%' element the cost is taken from the format's cost cell rather than
                // computed, unless rates are excluded.
                if (Convert.GetChar(Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt+1)),0) == '%' && !PrintDocument.thisProject.excludeRates)
                    cost = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(rowCt, PrintDocument.thisProject.fmt.cp.CostColumn));
                lineVector.add(Convert.AttributedText(PrintDocument.thisProject.ElementCode(rowCt+1),Constants.centre_justify));
                lineVector.add(PrintDocument.thisProject.ElementName(rowCt+1));
                col = 2;
                if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.Manhours()), Constants.right_justify, PrintDocument.thisProject.GetManHoursPrecision(PrintDocument.thisProject.fmt)));
                    for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                        ccName = Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ct+1);
                        if (ccName != null && ccName.length()>0) lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.cost[ct]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    }
                    // The Other cell shows the last cost-code slot, index ccNumber-1. A ccNumber
                    // of 0 would index -1.
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.cost[PrintDocument.thisProject.ccNumber-1]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                }
                lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.CCCost(false)), Constants.right_justify, PrintDocument.thisProject.precisions.cost));

                if (PrintDocument.thisProject.printOptions.includeMarkups) {
                    // The CC ADJ cell is always left blank, but col still advances so later cells
                    // keep their totals positions.
                    lineVector.add("");col++; // CC Adjustment
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(mu), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(assigned), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.CCCost(false)+mu+assigned), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(oh), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.Cost(PrintDocument.thisProject.printOptions.includeMarkups)), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                }
            } else {
                for (colCt = 0; colCt < PrintDocument.thisProject.fmt.btd.colnum; colCt++) {
                    if (!wsp.lcolumn[colCt].printable) continue;
                    if (rowCt < lastElement) {
                        if (PrintDocument.thisProject.fmt.ValueColumn() == colCt){
                            if (whichTotal != 3) {
                                if (Convert.GetChar(Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt+1)),0) == '%' && !PrintDocument.thisProject.excludeRates) {
                                    cost = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(rowCt, PrintDocument.thisProject.fmt.cp.CostColumn));
                                } else {
                                    cost = PrintDocument.thisProject.element[rowCt].Cost(PrintDocument.thisProject.printOptions.includeMarkups);
                                }
                                s = Convert.DoubleToString(cost);
                            } else
                                s = "";
                        } else if (colCt == wsp.RateColumn)
                            s = Convert.DoubleToString(PrintDocument.thisProject.element[rowCt].Rate(PrintDocument.thisProject.printOptions.includeMarkups));
                        else
                            s = PrintDocument.thisProject.fmt.GetString(rowCt, colCt);
                    } else
                        s = "";
                    // Columns marked for totalling add the cell's numeric value to the running
                    // totals at its print position, lineVector.size(), before the cell is
                    // appended.
                    if (wsp.lcolumn[colCt].coltotal != 0)
                        pd.AdjustTotals(lineVector.size(), Convert.StringToDouble(s));
                    if (wsp.lcolumn[colCt].column_format_type != Constants.text_format)
                        s = Convert.AttributedText(s, Constants.right_justify, PrintDocument.thisProject.GetPrecision(wsp.lcolumn[colCt].decplaces));
                    lineVector.add(s);
                }
                if (PrintDocument.thisProject.gfa != 0) {
                    // The area rate is worked out from the cost text already formatted for this
                    // row, after its font effects are stripped.
                    cost = Convert.StringToDouble(Utilities.RemoveFontEffects((String)lineVector.get(costColumn)));
                    gfaRate = cost / PrintDocument.thisProject.gfa;
                    lineVector.add(Convert.AttributedText(Convert.DoubleToString(gfaRate), Constants.right_justify, 2));
                }
            }
            switch (whichTotal) {
                case -1 : break;
                default :
                    if (descriptionColumn >= 0) {
                        if (whichTotal == 3) {
                            if (!PrintDocument.thisProject.excludeRates) {
                                // A '%' row costs a percentage of the subtotal, using the
                                // element's quantity as the percentage. For example, a subtotal of
                                // 20000 with elquant 5 gives 20000 × 5 / 100 = 1000, which is
                                // added to the totals.
                                cost = PrintDocument.thisProject.editSectionList.CalculateSubTotal(rowCt, PrintDocument.thisProject.editSectionList.td.cp.ValueColumn(), 3, PrintDocument.thisProject.printOptions.includeMarkups);
                                double perc = PrintDocument.thisProject.element[rowCt].elquant;
                                cost = cost * perc / 100;
                                pd.AdjustTotals(costColumn, cost);
                                lineVector.set(costColumn, Convert.AttributedText(Convert.DoubleToString(cost), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                            }
                        } else {
                            // A subtotal row shows the running total for its level in the cost
                            // column, overwriting the value computed for the element.
                            cost = PrintDocument.columnTotal[whichTotal][costColumn];
                            lineVector.set(costColumn, Convert.AttributedText(Convert.DoubleToString(cost), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                            if (PrintDocument.thisProject.gfa != 0 && gfaColumn > -1) lineVector.set(gfaColumn, Convert.AttributedText(Convert.DoubleToString(cost / PrintDocument.thisProject.gfa), Constants.right_justify, 2));
                            if (Convert.GetChar(Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt+1)),1) == '*')
                                for (; whichTotal >= 0; whichTotal--)
                                    Arrays.fill(PrintDocument.columnTotal[whichTotal], 0.0);
                        }
                    }
            }
            AddPrintlineVector(theBody, lineVector, pd);
        }
        // After the loop, lineVector is emptied and reused as a blank line. It pads the last page
        // and is then appended once more as the row that holds the totals.
        Utilities.ClearVectorElements(lineVector);
        // fill the final page
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);


        theBody.add(lineVector);	// For totals
        return true;
    }

    /**
     * Prepares the list of uncompleted items of the elements in the print range, grouped under each element's name.
     *
     * @param pd PrintDocument object to work with.
     * @param theHeader Vector that receives the table header.
     * @param theBody Vector that receives the table's body lines.
     * @param rowsPerPage Integer. The number of rows on a page.
     *
     * @return Boolean. False when there are no uncompleted items.
     */

    public static boolean CreateUncompletedItemsVector (PrintDocument pd, Vector theHeader, Vector theBody, int rowsPerPage) {
        // Lists, under each element's name, the items that are neither completed nor flagged "C"
        // and that have a unit, for elements whose section is not complete and whose EWS exists.
        int ct = 0;
        int uncompletedCount = 0, element;
        Vector lineVector = new Vector();
        boolean firstItem;
        Vector newLine = new Vector();
        Vector blankLine = null;
        int costColumn, rateColumn, qtyColumn, unitColumn, descriptionColumn, completedColumn;
        int totalWidth, colNum = 7;

        descriptionColumn = completedColumn = costColumn = rateColumn = qtyColumn = unitColumn = -1;
        totalWidth = 0;
        // The header spec lists eight name,width pairs, while colNum is 7 and only sizes the blank
        // line. Each item line holds eight cells, Line through F.
        totalWidth = PopulateHeaderVector(pd, null, theHeader, null, colNum, "Line,5,BQREF,10,DESCRIPTION,45,UNIT,5,QTY,10,RATE,10,COST,12,F,2");
        blankLine = Utilities.CreateBlankVector(colNum);
        for (element=PrintDocument.thisProject.printOptions.firstElement; element<=PrintDocument.thisProject.printOptions.lastElement; element++) {
            if (!PrintDocument.thisProject.IsSectionCompleted(element-1) && PrintDocument.thisProject.EWSExists(element)) {
                firstItem = true;
                EWSTable wt = new EWSTable(PrintDocument.thisProject, element, "EWS");
                while (wt.item.FindNextItem()) {
                    // Rows without a unit are passed over, as well as completed items and items
                    // flagged "C".
                    if (!wt.item.Completed() && !wt.item.flag.equalsIgnoreCase("C") && wt.item.unit.length()>0) {
                        uncompletedCount++;
                        // print element name
                        if (firstItem) {
                            theBody.add(blankLine);
                            lineVector.setSize(0);
                            lineVector.add("");
                            lineVector.add("");
                            lineVector.add("** " + PrintDocument.thisProject.ElementName(element) + " **");
                            lineVector.add("");
                            lineVector.add("");
                            lineVector.add("");
                            lineVector.add("");
                            lineVector.add("");
                            AddPrintlineVector(theBody, lineVector, pd);
                            theBody.add(blankLine);
                            firstItem = false;
                        }
                        lineVector.setSize(0);
                        // Line numbers are printed counting from 1.
                        lineVector.add("" + (wt.item.unitRow+1));
                        lineVector.add(wt.item.bqRef);
                        lineVector.add(wt.item.description);
                        lineVector.add(wt.item.unit);
                        lineVector.add(wt.item.qty);
                        lineVector.add(wt.item.rate);
                        lineVector.add(wt.item.cost);
                        lineVector.add(wt.item.flag);
                        AddPrintlineVector(theBody, lineVector, pd);
                    }
                }
                wt.dispose();
            }
        }
        // When nothing is uncompleted, false is returned and the last page is not padded.
        if (uncompletedCount == 0)
            return false;
        // fill the final page
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
        return true;
    }

}
