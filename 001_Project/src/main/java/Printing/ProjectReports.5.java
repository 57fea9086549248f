package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import General.Global;
import Worksheets.Item;
import java.util.Vector;
import javax.swing.JTable;
import lwst.TableData;

public class ProjectReports {

    public static Vector CreateSummaryTotalsVector(PrintDocument pd, int element, TableData td, Vector header, int whichTotal) {

        int colCt, lastColumn, costColumn, descriptionColumn;
        String data, title;
        Vector totalVector;
        colCt = 2;
        lastColumn = 0;
        title = "";
        costColumn = Utilities.FindColumn(td.cp.lcolumn[td.cp.CostColumn].heading, header);
        descriptionColumn = Utilities.FindColumn(td.cp.lcolumn[td.cp.DescriptionColumn].heading, header);

        // whichTotal 3 takes its figures from the formatted element cost rather than the accumulated column totals
        double subTotalNoMUP = 0, subTotalWithMUP = 0, percentMarkup = 0;
        // Only total 3 reads the element's cost straight from the formatted sheet. With
        // excludeRates set, the three values stay 0 and the rate, markup and total cells are left
        // blank for total 3.
        if (whichTotal == 3 && !PrintDocument.thisProject.excludeRates) {
            subTotalNoMUP = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(element, PrintDocument.thisProject.fmt.cp.CostColumn, false));
            subTotalWithMUP = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(element, PrintDocument.thisProject.fmt.cp.CostColumn, PrintDocument.thisProject.printOptions.includeMarkups));
            if (PrintDocument.thisProject.printOptions.detailFlag) {
                // In detail mode the per-column total uses the cost without markups, because the
                // markup columns are filled in separately below. Otherwise it uses the marked-up
                // cost.
                percentMarkup = subTotalNoMUP;
            } else {
                percentMarkup = subTotalWithMUP;
            }
        }

        totalVector = new Vector();
        if (element > -1) {
            title = PrintDocument.thisProject.ElementName(element + 1);
        }

        // In detail-with-markups or cost-code layouts, columns 0 and 1 are written here and the
        // loop starts at column 2. It stops at COST or BID, so the later set() calls have cells to
        // overwrite. BID wins when both options are on, since it is assigned last.
        if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) || PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
            totalVector.add("");
            // The element title goes in column 1 only when that column is the description.
            // Otherwise column 1 stays blank.
            if (descriptionColumn != 1) {
                totalVector.add("");
            } else {
                totalVector.add(Convert.AttributedText(title, Constants.right_justify));
            }
            if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                lastColumn = Utilities.FindColumn("COST", header);
            }
            if (PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) {
                lastColumn = Utilities.FindColumn("BID", header);
            }
        } else {
            // In the plain layout, every header column is produced by the loop, starting from
            // column 0.
            colCt = 0;
            lastColumn = header.size() - 1;
        }

        // If FindColumn returns -1 for COST or BID, the loop adds no cells beyond the first two.
        for (; colCt <= lastColumn; colCt++) {
            int wsCol = PrintDocument.thisProject.fmt.FindColumn((String) header.get(colCt));
            data = "";
            int prec = 0;
            // Column 0 is always blank, so each row starts with an empty cell.
            if (colCt > 0) {
                if (wsCol > -1) {
                    prec = PrintDocument.thisProject.GetPrecision(td, wsCol);
                    // A subtotal rate is derived as cost divided by element quantity. For example,
                    // a cost of 1200 over a quantity of 40 gives 30. A zero quantity leaves the
                    // rate blank instead of dividing by zero.
                    if (wsCol == td.cp.RateColumn && element > -1) {
                        double qty = PrintDocument.thisProject.element[element].elquant;
                        if (qty != 0) {
                            if (whichTotal != 3) {
                                data = Convert.DoubleToString(pd.columnTotal[whichTotal][costColumn] / qty);
                            } else {
                                data = Convert.DoubleToString(percentMarkup / qty);
                            }
                        }
                    } else if (td.cp.lcolumn[wsCol].coltotal == 0 || td.cp.UnitColumn == wsCol) {
                        if (element > -1) {
                            data = td.GetString(element, wsCol);
                        }
                    } else if (whichTotal != 3) {
                        data = Convert.DoubleToString(pd.columnTotal[whichTotal][colCt]);
                    } else {
                        // Man-hour columns get no cost figure in total 3.
                        if (!((String) header.get(colCt)).toUpperCase().endsWith("MHRS")) {
                            if (!PrintDocument.thisProject.excludeRates) {
                                data = Convert.DoubleToString(percentMarkup);
                                // Total 3 cells are pushed into the running totals through
                                // AdjustTotals, so higher-level totals include them.
                                pd.AdjustTotals(colCt, percentMarkup);
                            }
                        }
                    }
                    // Precision -1 is passed for the description and unit columns, so their text
                    // is not formatted as a number.
                    if (colCt == descriptionColumn || td.cp.UnitColumn == wsCol) {
                        prec = -1;
                    }
                    data = Convert.AttributedText(data, false, true, false, td.cp.lcolumn[wsCol].allign, prec);
                } else if (PrintDocument.thisProject.printOptions.includeCurrencies) {
                    int currencyColumn = PrintDocument.thisProject.currencies.FindCurrency(PrintDocument.ta.GetText((String) header.get(colCt)));
                    if (currencyColumn >= 0) {
                        data = Convert.AttributedText(Convert.DoubleToString(pd.columnTotal[2][colCt]), Constants.right_justify, 0);
                    }
                }
            }
            totalVector.add(data);
        }

        if (PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) {
            String[] heads = {"COST", "CC ADJ", "MARKUP", "ASSIGNED", "ADJCOST", "O/HEADS", "BID"};
            if (whichTotal == 3) {
                if (!PrintDocument.thisProject.excludeRates) {
                    // The markup is the difference between the with-markup and without-markup
                    // subtotals. For example, 1150 - 1000 gives 150. ADJCOST and BID both show the
                    // full 1150.
                    totalVector.set(Utilities.FindColumn(heads[2], header), Convert.AttributedText(Convert.DoubleToString(subTotalWithMUP - subTotalNoMUP), false, true, false, Constants.right_justify, 0));
                    totalVector.set(Utilities.FindColumn(heads[4], header), Convert.AttributedText(Convert.DoubleToString(subTotalWithMUP), false, true, false, Constants.right_justify, 0));
                    totalVector.set(Utilities.FindColumn(heads[6], header), Convert.AttributedText(Convert.DoubleToString(subTotalWithMUP), false, true, false, Constants.right_justify, 0));
                    pd.AdjustTotals(Utilities.FindColumn(heads[2], header), subTotalWithMUP - subTotalNoMUP);
                    pd.AdjustTotals(Utilities.FindColumn(heads[4], header), subTotalWithMUP);
                    pd.AdjustTotals(Utilities.FindColumn(heads[6], header), subTotalWithMUP);
                    if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                        totalVector.set(Utilities.FindColumn("Other", header), Convert.AttributedText(Convert.DoubleToString(percentMarkup), false, true, false, Constants.right_justify, 0));
                        pd.AdjustTotals(Utilities.FindColumn("Other", header), percentMarkup);
                    }
                }
            } else {
                for (int ct = 0; ct < heads.length; ct++) {
                    // For the other total levels, each markup column is filled from the
                    // accumulated totals by SetReportTotal.
                    SetReportTotal(totalVector, heads[ct], header, pd, whichTotal);
                }
            }
        }

        if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
            if (whichTotal == 3) {
                if (!PrintDocument.thisProject.excludeRates) {
                    totalVector.set(Utilities.FindColumn("COST", header), Convert.AttributedText(Convert.DoubleToString(percentMarkup), false, true, false, Constants.right_justify, 0));
                }
            } else {
                SetReportTotal(totalVector, "Mhrs", header, pd, whichTotal);
                SetReportTotal(totalVector, "Other", header, pd, whichTotal);
                // Cost-code names are taken from ccList, whose fields are numbered from 1.
                for (colCt = 0; colCt < PrintDocument.thisProject.ccNumber; colCt++) {
                    SetReportTotal(totalVector, Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, colCt + 1), header, pd, whichTotal);
                }
                SetReportTotal(totalVector, "COST", header, pd, whichTotal);
            }
        }

        if (PrintDocument.thisProject.printOptions.includeCurrencies) {
            // Only the first 10 currency slots are checked, and empty or null codes are skipped.
            for (int ct = 0; ct < 10; ct++) {
                if (PrintDocument.thisProject.currencies.code[ct] != null && PrintDocument.thisProject.currencies.code[ct].length() > 0) {
                    SetReportTotal(totalVector, PrintDocument.thisProject.currencies.code[ct], header, pd, whichTotal);
                }
            }
        }
        return totalVector;
    }

    public static void DoPrintBQSection(PrintDocument pd, int element) {
        int ct;
        String pageNumberPrefix;
        Vector headingVector, bodyVector;

        headingVector = new Vector();
        bodyVector = new Vector();
        ct = 0;

        TableData ws = new TableData(null, PrintDocument.thisProject.ElementFileName(element));
        // The page totals array holds 100 entries, one per report column. CreateBQSectionVectors
        // fills it and PrintBQPages reads it.
        double[] pageTotal = new double[100];

        pd.rowHeight = PrintRowHeight(pd);
        pd.bodyStart = 52;
        // The body area leaves 52 units at the top for the heading table and 50 at the bottom of
        // the page.
        pd.bodyHeight = pd.pageDepth - pd.bodyStart - 50;
        // One row is held back from each page's capacity, which keeps space for the
        // carried-forward total line.
        int rowsPerPage = pd.bodyHeight / pd.rowHeight - 1;

        String[] headings = {"", ""};
        Object[][] data = {{"", Convert.AttributedText(PrintDocument.thisProject.title, Constants.right_justify)},
        {"", Convert.AttributedText(PrintDocument.thisProject.subTitle, Constants.right_justify)},
        {"", Convert.AttributedText(PrintDocument.thisProject.ElementName(element), Constants.right_justify)}
        };
        JTable head = new JTable(data, headings);
        head.setFont(Global.estimatorDefaults.printerDefaults.generalFont);
        head.setShowHorizontalLines(false);
        head.setShowVerticalLines(false);
        head.setAlignmentX(1f);
        head.getTableHeader().setVisible(false);

        CreateBQSectionVectors(pd, ws, element, headingVector, bodyVector, rowsPerPage, element, pageTotal);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, ws, bodyVector, headingVector,
                    element + " " + PrintDocument.thisProject.ElementCode(element) + "-" + PrintDocument.thisProject.ElementName(element), PrintDocument.thisProject.printOptions.combinedExcel);
        }
        if (PrintDocument.thisProject.printOptions.updateExel) {
            UpdateExcelWorkBook(pd, bodyVector, headingVector, false, true);
        }

        // A start value of 0 selects per-element page numbering, with the element code in the
        // prefix, such as "P" + "A1" + "/". Any other value gives one numbering sequence across
        // the whole document.
        if (PrintDocument.thisProject.consecutivePageNoStart == 0) {
            pageNumberPrefix = PrintDocument.thisProject.pageNoPrefix + PrintDocument.thisProject.ElementCode(element) + "/";
        } else {
            pageNumberPrefix = PrintDocument.thisProject.pageNoPrefix;
        }

        PrintBQPages(pd, ws, element, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage, pageTotal);
        // The worksheet is saved only if building the section marked it as altered.
        if (ws.btd.alteredFlag) {
            ws.Save();
        }
    }

    public static void CompleteSubtotalDetails(Vector theBody, Vector theHeader, Item theItem) {
        // fills the UNIT, QTY and RATE fields of the last body row
        int ucol, qcol, rcol, ccol;
        String unit;
        double qty, cost, rate;

        ucol = Utilities.FindColumn("UNIT", theHeader);
        qcol = Utilities.FindColumn("QTY", theHeader);
        rcol = Utilities.FindColumn("RATE", theHeader);
        ccol = Utilities.FindColumn("COST", theHeader);

        unit = theItem.unit;
        // The cost is taken from the last row, which is the subtotal row being completed.
        cost = Utilities.GetCellValue(theBody, theBody.size() - 1, ccol);
        qty = theItem.qtyValue;
        // The quantity is read from the item's unit row in the table, replacing qtyValue.
        qty = Convert.StringToDouble(theItem.ltable.GetCellValue(theItem.unitRow, theItem.td.cp.QtyColumn));
        if (qty != 0) {
            rate = cost / qty;
        } else {
            rate = 0.0;
        }

        // drop the leading marker character(s) from the unit
        if (unit.length() > 1) {
            // If the second character is '*', two marker characters are removed, so "#*m2" becomes
            // "m2". Otherwise one is removed, so "#m2" becomes "m2". A unit one character long or
            // less becomes empty.
            if (Convert.GetChar(unit, 1) == '*') {
                unit = unit.substring(2);
            } else {
                unit = unit.substring(1);
            }
        } else {
            unit = "";
        }

        // The "<b>" and "<r>" prefixes mark the cells as bold and right-aligned for the printer.
        Utilities.SetCell(theBody, theBody.size() - 1, ucol, "<b>" + unit);
        Utilities.SetCell(theBody, theBody.size() - 1, qcol, "<b><r>" + Convert.RoundedString(qty, theItem.thisProject.precisions.quant, false));
        Utilities.SetCell(theBody, theBody.size() - 1, rcol, "<b><r>" + Convert.RoundedString(rate, theItem.thisProject.precisions.rate, false));
    }
}
