package Printing;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Project.Element;
import Worksheets.ItemCosts;
import java.util.Arrays;
import java.util.Vector;
import lwst.TableColumnParameters;
import lwst.TableData;

public class ProjectReports {

    /**
     * Builds the header cells, column widths and body rows of the summary report, ending with a
     * grand total line; returns false only when the user declines to continue after an
     * undistributed overhead or assignment warning.
     */
    public static boolean CreateNormalSummaryVectors(PrintDocument pd, Vector theHeader, Vector theBody,
            int firstElement, int lastElement, int rowsPerPage) {
        String ccName;
        double cost;
        TableData fmt = PrintDocument.thisProject.fmt;
        int ct = 0;
        int numberOfColumns = 0;
        int COColumnOffset = 0;

        TableColumnParameters wsp = fmt.cp;

        Vector lineVector = new Vector();
        int totalWidth = 0;

        int coColumn = wsp.FindColumn("CO");
        int descriptionColumn = wsp.DescriptionColumn;
        int colCt = 0;
        int col;
        theHeader.clear();

        // The breakdown layout is used when markups are shown in detail or cost centre breakdowns
        // are requested; otherwise the worksheet's own printable columns are copied as they stand.
        if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) ||
                PrintDocument.thisProject.printOptions.includeCCBreakdowns) {

            // Only printable columns before the CO view column are copied, and COColumnOffset
            // counts them so the row loop can later place the CO, description and cost cells right
            // after them.
            for (col = 0; col < fmt.FindViewColumn("CO"); col++) {
                int wsCol = fmt.WSColumn(col);
                if (fmt.cp.lcolumn[wsCol].printable) {
                    theHeader.add(Convert.AttributedText(
                            fmt.cp.lcolumn[wsCol].heading,
                            fmt.cp.lcolumn[wsCol].allign));
                    // Widths are written at the same index as the header cell just added, so
                    // header and printColumnWidths stay aligned; totalWidth is their running sum.
                    PrintDocument.printColumnWidths.column[colCt] = fmt.cp.lcolumn[wsCol].cwidth;
                    totalWidth += PrintDocument.printColumnWidths.column[colCt];
                    numberOfColumns++;
                    colCt++;
                    COColumnOffset++;
                }
            }

            // do "CO" column and description column
            int colWidth;
            // Without a CO or description column in the worksheet, fixed widths of 40 and 360 are
            // used.
            if (coColumn > -1)
                colWidth = wsp.lcolumn[coColumn].cwidth;
            else
                colWidth = 40;
            theHeader.add("CO");
            PrintDocument.printColumnWidths.column[colCt] = colWidth;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            numberOfColumns++;
            if (descriptionColumn > -1)
                colWidth = wsp.lcolumn[descriptionColumn].cwidth;
            else
                colWidth = 360;
            theHeader.add(Convert.AttributedText(PrintDocument.thisProject.fmt.cp.lcolumn[PrintDocument.thisProject.fmt.cp.DescriptionColumn].heading,
                    Constants.centre_justify));
            PrintDocument.printColumnWidths.column[colCt] = colWidth;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            numberOfColumns++;

            theHeader.add(Convert.AttributedText("COST", Constants.right_justify));
            PrintDocument.printColumnWidths.column[colCt] = 96;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            numberOfColumns++;

            if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                theHeader.add(Convert.AttributedText("Mhrs", Constants.right_justify));
                // The Mhrs header is always added but gets zero width when excluded, so later
                // column positions are unchanged.
                if (!PrintDocument.thisProject.excludeMhrsColumn)
                    PrintDocument.printColumnWidths.column[colCt] = 64;
                else
                    PrintDocument.printColumnWidths.column[colCt] = 0;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                numberOfColumns++;

                // Cost centre names are read from ccList one field at a time, counting from 1;
                // blank names get no column, and the row loop skips the same blank names so cells
                // stay under their headers.
                for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                    ccName = Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ct + 1);
                    if (ccName != null &&
                            ccName.length() > 0) {
                        theHeader.add(Convert.AttributedText(ccName, Constants.right_justify));
                        PrintDocument.printColumnWidths.column[colCt] = 80;
                        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                        numberOfColumns++;
                    }
                }
                // The Other column always follows the named cost centres and receives whatever
                // cost they do not account for.
                theHeader.add(Convert.AttributedText("Other", Constants.right_justify));
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                numberOfColumns++;
            }

            if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups)) {
                theHeader.add(Convert.AttributedText("CC ADJ", Constants.right_justify));
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                theHeader.add(Convert.AttributedText("MARKUP", Constants.right_justify));
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                theHeader.add(Convert.AttributedText("ASSIGNED", Constants.right_justify));
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                theHeader.add(Convert.AttributedText("ADJCOST", Constants.right_justify));
                PrintDocument.printColumnWidths.column[colCt] = 96;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                theHeader.add(Convert.AttributedText("O/HEADS", Constants.right_justify));
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                theHeader.add(Convert.AttributedText("BID", Constants.right_justify));
                PrintDocument.printColumnWidths.column[colCt] = 96;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                // Six columns are added here, matching the six header cells above.
                numberOfColumns += 6;
            }
        } else {
            for (col = 0; col < fmt.btd.colnum; col++) {
                ct = fmt.WSColumn(col);
                if (wsp.lcolumn[ct].printable) {
                    theHeader.add(Convert.AttributedText(wsp.lcolumn[ct].heading,
                            wsp.lcolumn[ct].allign));
                    PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[ct].cwidth;
                    totalWidth += PrintDocument.printColumnWidths.column[colCt];
                    numberOfColumns++;
                    colCt++;
                }
            }
        }

        if (PrintDocument.thisProject.printOptions.includeCurrencies) {
            // Up to ten currency columns; empty or null codes get none.
            for (ct = 0; ct < 10; ct++) {
                if (PrintDocument.thisProject.currencies.code[ct] != null &&
                        PrintDocument.thisProject.currencies.code[ct].length() > 0) {
                    theHeader.add(Convert.AttributedText(PrintDocument.thisProject.currencies.code[ct],
                            Constants.right_justify));
                    PrintDocument.printColumnWidths.column[colCt] = 100;
                    totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                    numberOfColumns++;
                }
            }
        }

        theBody.setSize(0);
        // printOptions.firstElement is 1-based, so rowCt starts one lower; ElementCode and
        // ElementName take the 1-based row number, hence rowCt + 1.
        for (int rowCt = PrintDocument.thisProject.printOptions.firstElement - 1;
             rowCt < PrintDocument.thisProject.printOptions.lastElement;
             rowCt++) {
            int whichTotal = -1;
            boolean adjustCosts = !PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups;

            col = 0;
            lineVector.setSize(0);
            // The first character of the element code marks a total line: '*' level 0, '#' level
            // 1, '!' level 2, and '%' a line filled from the level 3 totals; any other character
            // is an ordinary row.
            switch (Convert.GetChar(PrintDocument.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt + 1)), 0)) {
                case '!':
                    whichTotal = 2;
                    break;
                case '#':
                    whichTotal = 1;
                    break;
                case '%':
                    whichTotal = 3;
                    break;
                case '*':
                    whichTotal = 0;
                    break;
                default:
                    break;
            }

            if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) ||
                    PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                double adjCost;
                Element el = PrintDocument.thisProject.element[rowCt];
                ItemCosts ic = el.itemCosts;

                double balance;
                // These calls are made for their side effects on the item costs before cost,
                // markup, assignment, overhead and bid values are read below.
                ic.CCAdjustment();
                cost = ic.Cost();
                ic.Markup();
                ic.Assigned(true, true);
                double ccCost = 0;
                ic.Overhead();
                ic.BidValue();
                double proRataCostAdjustment = 1.0;
                double costAdjustment = ic.BidValue() - ic.CCCost(false);
                double[] ccDistributions = new double[PrintDocument.thisProject.ccNumber + 1];
                double toReceiveDistributions = 0;

                for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                    if (PrintDocument.thisProject.printOptions.includeMarkups) {
                        (ccDistributions[ct]) = ic.CCCost(ct, adjustCosts);
                        toReceiveDistributions += ic.CCCost(ct, adjustCosts);
                    } else
                        toReceiveDistributions = 1;
                }
                // A zero sum is replaced by 1 so the distribution total is never zero when used as
                // a divisor.
                if (toReceiveDistributions == 0) toReceiveDistributions = 1;

                if (PrintDocument.thisProject.printOptions.includeMarkups &&
                        !PrintDocument.thisProject.printOptions.detailFlag) {
                    // The pro rata factor is bid over cost plus assigned cost; e.g. a bid of 1200
                    // on cost 900 plus 100 assigned gives 1.2, and a zero base gives 0 instead of
                    // dividing.
                    double ccTotal = ic.Cost() + ic.ccAssigned;
                    double bid = ic.BidValue();
                    if (ccTotal != 0) {
                        if (!PrintDocument.thisProject.printOptions.detailFlag)
                            // ratio of bid value to cost plus assigned cost
                            proRataCostAdjustment = bid / ccTotal;
                    } else
                        proRataCostAdjustment = 0;
                }

                for (col = 0; col < COColumnOffset; col++) {
                    // The leading cells are found by matching each header text back to its
                    // worksheet column, so those headers must be plain heading strings.
                    int wsCol = fmt.FindColumn((String) theHeader.get(col));

                    lineVector.add(Convert.AttributedText(fmt.GetString(rowCt, wsCol),
                            fmt.cp.lcolumn[wsCol].allign));
                }
                lineVector.add(Convert.AttributedText(
                        PrintDocument.thisProject.ElementCode(rowCt + 1), Constants.centre_justify)); // CO
                col++;
                lineVector.add(PrintDocument.thisProject.ElementName(rowCt + 1)); // description
                col++;
                if (!PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups)
                    cost = ic.BidValue();
                else
                    cost = ic.Cost();
                lineVector.add(AttributedText(pd, col, Convert.DoubleToString(cost), // cost
                        Constants.right_justify, PrintDocument.thisProject.precisions.cost));

                // After the leading columns come CO, description and COST, so the next print
                // column is 3 past the offset.
                col = 3 + COColumnOffset;
                if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                    lineVector.add(AttributedText(pd, col,
                            Convert.DoubleToString(ic.Manhours()),
                            Constants.right_justify,
                            PrintDocument.thisProject.GetManHoursPrecision(PrintDocument.thisProject.fmt)));
                    col++;

                    // what remains after the named cost centres goes to the "Other" column
                    balance = ic.Cost(PrintDocument.thisProject.printOptions.includeMarkups && !PrintDocument.thisProject.printOptions.detailFlag);
                    for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                        ccName = Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ct + 1);
                        if (ccName != null &&
                                ccName.length() > 0) {
                            ccCost = ic.CCCost(ct, PrintDocument.thisProject.printOptions.includeMarkups && !PrintDocument.thisProject.printOptions.detailFlag);
                            lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(ccCost), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                            balance -= ccCost;
                        }
                    }
                    // For an Other column: 1000 of cost with 600 and 300 in named centres leaves
                    // 100 here.
                    ccCost = balance;
                    // On a '%' line shown without detail and with rates included, Other takes the
                    // cost column value instead of the remainder.
                    if (PrintDocument.thisProject.ElementCode(rowCt + 1).startsWith("%") && !PrintDocument.thisProject.printOptions.detailFlag &&
                            !PrintDocument.thisProject.excludeRates)
                        ccCost =
                                Convert.StringToDouble(
                                        PrintDocument.thisProject.fmt.GetValueAt(rowCt,
                                                PrintDocument.thisProject.fmt.cp.CostColumn,
                                                PrintDocument.thisProject.printOptions.includeMarkups));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(ccCost), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    cost += ccCost;
                }
                if (PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) {
                    // adjustment, markup, assigned, overhead and bid columns
                    adjCost = ic.Cost() + ic.CCAdjustment(false, true) + ic.Markup(false, true) + ic.Assigned(true, true);
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(ic.CCAdjustment(false, true)),
                            Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(ic.Markup(false, true)),
                            Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(ic.Assigned(true, true)),
                            Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(adjCost),
                            Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(ic.Overhead()),
                            Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(adjCost + ic.Overhead()),
                            Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                }
            } else {
                for (int ctcol = 0; ctcol < fmt.btd.colnum; ctcol++) {
                    colCt = fmt.WSColumn(ctcol);
                    if (wsp.lcolumn[colCt].printable) {
                        String s = fmt.GetString(rowCt, colCt);
                        if (!Utilities.IsOverRiddenCell(s)) {
                            // Rows at or past lastElement print computed cells as empty strings.
                            if (rowCt < lastElement) {
                                if (colCt == fmt.ManhoursColumn()) {
                                    s = Convert.DoubleToString(PrintDocument.thisProject.element[rowCt].itemCosts.Manhours());
                                } else if (fmt.ValueColumn() == colCt) {
                                    if (PrintDocument.thisProject.printOptions.includeMarkups) {
                                        if (PrintDocument.thisProject.printOptions.includeCurrencies) {
                                            PrintDocument.thisProject.element[rowCt].itemCosts.CalculateCurrencyOverheads();
                                            s = Convert.DoubleToString(PrintDocument.thisProject.element[rowCt].itemCosts.AdjustedCost() +
                                                    PrintDocument.thisProject.element[rowCt].itemCosts.CurrencyOverhead());
                                        } else
                                            s = Convert.DoubleToString(PrintDocument.thisProject.element[rowCt].itemCosts.BidValue());
                                    } else
                                        s = Convert.DoubleToString(PrintDocument.thisProject.elementCostTable.GetElementCost(rowCt + 1) * Convert.BooleanToInt(!PrintDocument.thisProject.excludeRates));
                                } else if (colCt == wsp.RateColumn) {
                                    s = Convert.DoubleToString(PrintDocument.thisProject.element[rowCt].Rate(PrintDocument.thisProject.printOptions.includeMarkups));
                                } else
                                if (fmt.cp.lcolumn[colCt].column_format_type != Constants.text_format &&
                                        fmt.cp.lcolumn[colCt].column_format_type != Constants.boolean_format) {
                                    // Other numeric columns are read from the edit table by view
                                    // column and scaled by the overhead adjustment for the
                                    // worksheet column.
                                    double value = Convert.StringToDouble((String) PrintDocument.thisProject.editSectionList.tableModel.getValueAt(rowCt, ctcol));
                                    double overheadAdjustment = fmt.OverheadAdjustment(PrintDocument.thisProject.ohFactor, colCt, PrintDocument.thisProject.printOptions.includeMarkups);
                                    s = Convert.DoubleToString(value * overheadAdjustment);
                                }
                            } else
                                s = "";
                        }
                        // Overridden cells and text columns only get the column's alignment; other
                        // cells go through numeric formatting.
                        if (!Utilities.IsOverRiddenCell(s) &&
                                fmt.cp.lcolumn[colCt].column_format_type != Constants.text_format) {
                            s = AttributedText(pd, colCt, s, fmt, theHeader);
                        } else
                            s = Convert.AttributedText(s, wsp.lcolumn[colCt].allign);
                        lineVector.add(s);
                    }
                }
            }
            // add col totals
            if (whichTotal >= 0) {    // ie a total line
                // Total lines on levels 0 to 2 are replaced by their totals row; they skip
                // currency cells and the normal print line.
                if (whichTotal != 3) {
                    theBody.add(CreateSummaryTotalsVector(pd, rowCt, fmt, theHeader, whichTotal));
                    // A '*' as the second code character clears this level's totals and all lower
                    // levels, e.g. "#*" resets levels 1 and 0.
                    if (Convert.GetChar(PrintDocument.thisProject.ElementCode(rowCt + 1), 1) == '*') {
                        while (whichTotal >= 0) {
                            Arrays.fill(PrintDocument.columnTotal[whichTotal], 0);
                            whichTotal--;
                        }
                    }
                    continue;
                } else {
                    // on a "%" line, empty cells are filled from the totals row
                    Vector t = CreateSummaryTotalsVector(pd, rowCt, fmt, theHeader, whichTotal);
                    for (int ctcol = 0; ctcol < lineVector.size(); ctcol++) {
                        // The totals row is padded so every cell of the line has a matching totals
                        // entry.
                        while (lineVector.size() > t.size())
                            t.add("");
                        // Only empty cells are taken from the totals row; cells that already hold
                        // text keep it.
                        if (((String) lineVector.get(ctcol)).equals(""))
                            lineVector.set(ctcol, t.get(ctcol));
                    }
                }
            }
            if (PrintDocument.thisProject.printOptions.includeCurrencies) {
                for (ct = 0; ct < PrintDocument.thisProject.currencies.code.length; ct++)
                    if (PrintDocument.thisProject.currencies.code[ct] != null &&
                            PrintDocument.thisProject.currencies.code[ct].length() > 0) {
                        int currencyColumn =
                                Utilities.Find(theHeader, PrintDocument.thisProject.currencies.code[ct],
                                        Constants.matchIn);
                        double currencyCost = PrintDocument.thisProject.element[rowCt].itemCosts.currencyCost[ct] +
                                PrintDocument.thisProject.element[rowCt].itemCosts.CurrencyOverhead(ct);
                        // Currency cost received through an assignment, when there is one, is
                        // added to the element's own currency cost and overhead.
                        if (PrintDocument.thisProject.element[rowCt].itemCosts.assignedIn != null)
                            currencyCost += PrintDocument.thisProject.element[rowCt].itemCosts.assignedIn.currencyCost[ct] +
                                    PrintDocument.thisProject.element[rowCt].itemCosts.assignedIn.currencyOHAmt[ct];
                        lineVector.add(AttributedText(pd, currencyColumn,
                                Convert.DoubleToString(currencyCost), Constants.right_justify, 0));
                    }
            }
            AddPrintlineVector(theBody, lineVector, pd);
        }

        // check over head columns have totals very very small - if not raise dialog
        try {
            // The overhead and assignment checks run only when the whole project is printed, since
            // a partial range cannot be expected to balance to zero.
            if (firstElement == 0 && lastElement >= PrintDocument.thisProject.fmt.Size() - 1) {
                // Totals level 2 is the grand total; a remaining O/HEADS total above 5 in either
                // direction means overheads were not fully spread across elements.
                double diff = PrintDocument.columnTotal[2][Utilities.Find(theHeader, "O/HEADS", false)];

                if (Math.abs(diff) > 5) {
                    Constants.status.Hide();
                    // Declining the prompt returns false so the caller abandons the report; the
                    // status display is hidden first so the dialog is not covered and is restored
                    // only when printing goes on.
                    if (!LMessage.Confirm(PrintDocument.thisProject.frame,
                            "All Overheads have not been distributed.<br>Continue with Report?"))
                        return false;
                    Constants.status.Show();
                }
                diff = PrintDocument.columnTotal[2][Utilities.Find(theHeader, "ASSIGNED", false)];
                if (Math.abs(diff) > 5) {
                    Constants.status.Hide();
                    if (!LMessage.Confirm(PrintDocument.thisProject.frame,
                            "All ASSIGNMENTS have not been distributed.<br>Continue with Report?"))
                        return false;
                    Constants.status.Show();
                }
            }
        } catch (Exception e) {
        }
        // The page is padded to rowsPerPage so the grand total line prints at the foot of the
        // page.
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
        // Index -1 builds a level 2 totals row not tied to any element.
        lineVector = CreateSummaryTotalsVector(pd, -1, fmt, theHeader, 2);

        lineVector.set(
                Utilities.FindColumn(fmt.cp.lcolumn[fmt.cp.DescriptionColumn].heading,
                        theHeader),
                Convert.AttributedText("TOTAL OF SELECTED SECTIONS  ", false, true, false, Constants.right_justify));
        // Unit, quantity and rate cells are set only when the worksheet has all three columns.
        if (wsp.UnitColumn > -1 && wsp.QtyColumn > -1 && wsp.RateColumn > -1) {
            Utilities.SetCell(lineVector, wsp.lcolumn[wsp.UnitColumn].heading,
                    theHeader, Convert.AttributedText(PrintDocument.thisProject.projectMeasureUnit, false, true, false, wsp.lcolumn[wsp.UnitColumn].allign));
            // With a nonzero gfa the rate is total cost over it, e.g. 500000 over 2000 gives 250;
            // a zero gfa leaves quantity and rate blank rather than dividing.
            if (PrintDocument.thisProject.gfa != 0) {
                int costColumn = Utilities.FindColumn(wsp.lcolumn[wsp.CostColumn].heading, theHeader);
                if (costColumn > -1) {
                    cost = PrintDocument.columnTotal[2][costColumn];
                    double rate = cost / PrintDocument.thisProject.gfa;
                    Utilities.SetCell(lineVector, wsp.lcolumn[wsp.QtyColumn].heading,
                            theHeader, Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.gfa), false, true, false, wsp.lcolumn[wsp.QtyColumn].allign, PrintDocument.thisProject.precisions.quant));
                    Utilities.SetCell(lineVector, wsp.lcolumn[wsp.RateColumn].heading,
                            theHeader, Convert.AttributedText(Convert.DoubleToString(rate), false, true, false, wsp.lcolumn[wsp.RateColumn].allign, PrintDocument.thisProject.precisions.rate));
                }
            }
        }
        // A clone is added because lineVector is cleared right after.
        theBody.add(lineVector.clone());
        lineVector.setSize(0);
        return true;
    }

}
