package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import General.VJClient;

import Project.AssignEntity;
import Tables.Worksheet;
import Worksheets.Item;
import Worksheets.ItemCosts;
import java.util.Arrays;
import java.util.Vector;
import lwst.TableColumnParameters;
import lwst.TableData;

public class ProjectReports
{

   // Builds the header and body vectors that print one element's worksheet section,
   // followed by the section total.
   public static boolean CreateSectionVectors(PrintDocument pd, TableData ws, int elementNumber, Vector theHeader,
         Vector theBody, int rowsPerPage) {
      int ct = 0;
      int prelimColumnCount = 0;
      TableColumnParameters wsp = ws.cp;
      Worksheet wt = new Worksheet(PrintDocument.thisProject, ws, null, -1, -1);
      Vector lineVector = new Vector<>();
      Vector newLine = new Vector<>();
      Vector wrapFlags = new Vector<>();
      boolean firstItem = true;
      // Markups are folded into the cost centre figures only in summary prints. Detailed prints
      // show them in their own CC ADJ/MARKUP/ASSIGNED columns instead.
      boolean adjustCosts = !PrintDocument.thisProject.printOptions.detailFlag
            && PrintDocument.thisProject.printOptions.includeMarkups;
      int boldFlag = -1;
      try {
         int totalWidth = 0;
         int ccColumn = -1;
         boolean previousBlankLine = true;
         if (PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeWUS) {
            boldFlag = Constants.boldAttribute;
         }
         int costColumn = -1;
         int rateColumn = -1;
         int qtyColumn = -1;
         int unitColumn = -1;
         int descriptionColumn = -1;
         ws.FindColumn(PrintDocument.thisProject.assignColumnName);
         int colCt = 0;
         theHeader.clear();

         // resource columns up to "RC", followed by the RC and CC columns
         if (PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeWUS) {
            for (ct = 0; ct < PrintDocument.thisProject.localResources.td.btd.colnum; ct++) {
               try {
                  int pcol = PrintDocument.thisProject.localResources.td.WSColumn(ct);
                  if (PrintDocument.thisProject.localResources.td.cp.lcolumn[pcol].heading.equalsIgnoreCase("RC")) {
                     break;
                  }
                  if (PrintDocument.thisProject.localResources.td.cp.lcolumn[pcol].printable) {
                     theHeader.add(PrintDocument.thisProject.localResources.td.cp.lcolumn[pcol].heading);
                     newLine.add("");
                     wrapFlags.add(new Boolean(PrintDocument.thisProject.localResources.td.cp.lcolumn[pcol].disableWrap
                           == 1));
                     // printColumnWidths is indexed by colCt in step with theHeader, newLine and
                     // wrapFlags. Every header column must add one entry to all four, or cells
                     // print under the wrong heading.
                     PrintDocument.printColumnWidths.column[colCt] = PrintDocument.thisProject.localResources.td.cp.lcolumn[pcol].cwidth;
                     totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                     prelimColumnCount++;
                  }
               } catch (Exception e) {
                  VJClient.ExceptionError(e);
               }
            }
            int rcColumn = colCt;
            theHeader.add("RC");
            newLine.add("");
            prelimColumnCount++;
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 112;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            ccColumn = colCt;
            theHeader.add("CC");
            newLine.add("");
            prelimColumnCount++;
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 40;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
         }

         // worksheet columns
         for (ct = 0; ct < ws.btd.colnum; ct++) {
            int pcol = ws.WSColumn(ct);
            // A worksheet column whose heading is already in the report, for example from the
            // resource columns, reuses that report column. It is not added a second time.
            int reportColumn = Utilities.FindColumn(wsp.lcolumn[pcol].heading, theHeader);
            boolean alreadyExists = reportColumn != -1;
            if (!alreadyExists) {
               reportColumn = colCt;
            }
            if (wsp.lcolumn[pcol].printable) {
               if (pcol == wsp.DescriptionColumn) {
                  descriptionColumn = reportColumn;
               }
               if (pcol == wsp.UnitColumn) {
                  unitColumn = reportColumn;
               }
               if (pcol == wsp.QtyColumn) {
                  qtyColumn = reportColumn;
               }
               if (pcol == wsp.RateColumn) {
                  rateColumn = reportColumn;
               }
               if (pcol == ws.ValueColumn()) {
                  costColumn = reportColumn;
               }
               // When work-up sheets are printed and the worksheet has no CALC column of its own,
               // a CALC column is inserted just before Qty. Qty then lands one column further
               // right, so qtyColumn is moved on by one.
               if (pcol == wsp.QtyColumn && PrintDocument.thisProject.printOptions.includeWUS
                     && wsp.FindColumn("CALC") < 0) {
                  theHeader.add("CALC");
                  newLine.add("");
                  wrapFlags.add(new Boolean(true));
                  PrintDocument.printColumnWidths.column[colCt] = 240;
                  totalWidth += PrintDocument.printColumnWidths.column[colCt];
                  colCt++;
                  qtyColumn++;
               }
               if (!alreadyExists) {
                  theHeader.add(Convert.AttributedText(wsp.lcolumn[pcol].heading, wsp.lcolumn[pcol].allign));
                  newLine.add("");
                  wrapFlags.add(new Boolean(wsp.lcolumn[pcol].disableWrap == 0));
                  PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[pcol].cwidth;
                  totalWidth += PrintDocument.printColumnWidths.column[colCt];
                  colCt++;
               }
            }
         }

         // cost centre breakdown columns
         if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
            // Mhrs is added only if no such heading exists yet. When excluded, it keeps its place
            // with width 0, so the column indexes after it stay the same.
            if (Utilities.FindColumn("Mhrs", theHeader) < 0) {
               theHeader.add("Mhrs");
               newLine.add("");
               wrapFlags.add(new Boolean(false));
               if (!PrintDocument.thisProject.excludeMhrsColumn) {
                  PrintDocument.printColumnWidths.column[colCt] = 64;
               } else {
                  PrintDocument.printColumnWidths.column[colCt] = 0;
               }
               totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            }
            // Cost centre names are fields 1..ccNumber of ccList. Empty names get no header
            // column.
            for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
               String ccName = Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ct + 1);
               if (ccName != null && ccName.length() > 0) {
                  theHeader.add(Convert.AttributedText(ccName, Constants.right_justify));
                  newLine.add("");
                  wrapFlags.add(new Boolean(false));
                  PrintDocument.printColumnWidths.column[colCt] = 80;
                  totalWidth += PrintDocument.printColumnWidths.column[colCt++];
               }
            }
            // "Other" receives whatever part of the item cost is not shared out to the named cost
            // centres.
            theHeader.add(Convert.AttributedText("Other", Constants.right_justify));
            newLine.add("");
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 80;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
         }

         // markup columns
         if (PrintDocument.thisProject.printOptions.detailFlag
               && PrintDocument.thisProject.printOptions.includeMarkups) {
            theHeader.add(Convert.AttributedText("CC ADJ", Constants.right_justify));
            newLine.add("");
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 80;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            theHeader.add(Convert.AttributedText("MARKUP", Constants.right_justify));
            newLine.add("");
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 80;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            theHeader.add(Convert.AttributedText("ASSIGNED", Constants.right_justify));
            newLine.add("");
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 80;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            theHeader.add(Convert.AttributedText("ADJCOST", Constants.right_justify));
            newLine.add("");
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 96;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            theHeader.add(Convert.AttributedText("O/HEADS", Constants.right_justify));
            newLine.add("");
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 80;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
            theHeader.add(Convert.AttributedText("BID", Constants.right_justify));
            newLine.add("");
            wrapFlags.add(new Boolean(false));
            PrintDocument.printColumnWidths.column[colCt] = 96;
            totalWidth += PrintDocument.printColumnWidths.column[colCt++];
         }

         // currency columns
         if (PrintDocument.thisProject.printOptions.includeCurrencies) {
            // There are ten currency slots. Only those with a non-empty code get a column.
            for (ct = 0; ct < 10; ct++) {
               if (PrintDocument.thisProject.currencies.code[ct] != null
                     && PrintDocument.thisProject.currencies.code[ct].length() > 0) {
                  theHeader.add(Convert.AttributedText(PrintDocument.thisProject.currencies.code[ct],
                        Constants.right_justify));
                  newLine.add("");
                  wrapFlags.add(new Boolean(false));
                  PrintDocument.printColumnWidths.column[colCt] = 100;
                  totalWidth += PrintDocument.printColumnWidths.column[colCt++];
               }
            }
         }
         // The body is rebuilt from empty. unitRow -1 makes FindNextItem start at the first row of
         // the worksheet.
         theBody.setSize(0);
         wt.item.unitRow = -1;
         if (PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeWUS) {
            AddWorksheetVariables(pd, ws, theBody, theHeader, ws.tableVariables, 0);
         }
         while (wt.item.FindNextItem(false)) {
            int whichTotal = -1;
            int printColumn = 0;
            // Control characters are stripped from the MU flag before use. A blank flag falls back
            // to the element's markup; elementNumber is 1-based.
            String muFlag = wt.item.td.GetString(wt.item.unitRow, "MU").replaceAll("\\p{Cntrl}", "");
            double subTotalQty = 0.0;
            double subTotalRate = 0.0;
            boolean blankLine = true;
            ItemCosts theIC = new ItemCosts(PrintDocument.thisProject);
            Item theItem = wt.item;
            theIC.vetFactor = theItem.itemCosts.vetFactor;
            // Disbursement, overhead and cost centre figures are collected only when some column
            // needs them. Otherwise theIC keeps only the vetting factor.
            if (PrintDocument.thisProject.printOptions.includeMarkups
                  || PrintDocument.thisProject.printOptions.includeCCBreakdowns
                  || PrintDocument.thisProject.printOptions.includeCurrencies) {
               try {
                  if (muFlag.equals("")) {
                     muFlag = Convert.DoubleToString(PrintDocument.thisProject.element[elementNumber - 1].elmu);
                  }
                  PrintDocument.thisProject.CollectItemDisbursement(theItem, theIC, 1.0, muFlag,
                        wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.assignColumnName),
                        wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.ohColumnName), true, 0);
                  theIC.ConvertRawOverhead(PrintDocument.thisProject.ohFactor);
                  theIC.CalculateOverheads(PrintDocument.thisProject.ccDistributionFactor);
               } catch (Exception e) {
                  int x = 0;
               }
            }
            // In summary prints, items with flag "0" and no adjusted cost are left out entirely.
            if (wt.item.ReadField(wt.td.cp.FlagColumn).equals("0") && theIC.AdjustedCost() == 0.0
                  && !PrintDocument.thisProject.printOptions.detailFlag) {
               continue;
            }
            // A blank separator line goes before every printed item except the first, unless the
            // project suppresses printed blank lines.
            if (!firstItem && !PrintDocument.thisProject.excludePrintedBlankLines) {
               theBody.add(newLine);
            }
            firstItem = false;
            int rowCt = wt.item.unitRow;
            String subTotalCode = Utilities.ta.GetText(ws.GetString(rowCt, wsp.UnitColumn));
            lineVector.setSize(0);
            // subtotal codes in the unit column
            switch (Convert.GetChar(subTotalCode, 0)) {
               case '!':
                  if (ws.GetString(rowCt, wsp.DescriptionColumn).equalsIgnoreCase("newpage")) {
                     continue;
                  }
                  whichTotal = 2;
                  break;
               case '#':
                  whichTotal = 1;
                  break;
               case '*':
                  if (ws.GetString(rowCt, wsp.DescriptionColumn).equalsIgnoreCase("newpage")) {
                     FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
                     continue;
                  }
                  whichTotal = 0;
                  break;
               default:
                  break;
            }
            if (whichTotal >= 0) {
               theBody.add(CreateSectionTotalsVector(pd, ws.GetString(rowCt, wsp.DescriptionColumn), ws, theHeader,
                     whichTotal));
               CompleteSubtotalDetails(theBody, theHeader, theItem);
               // a second '*' resets this total and all lower ones
               if (Convert.GetChar(subTotalCode, 1) == '*') {
                  for (; whichTotal >= 0; whichTotal--) {
                     Arrays.fill(PrintDocument.columnTotal[whichTotal], 0.0);
                  }
               }
               continue;
            }
            // Item lines leave the resource, RC and CC columns blank. Only the work-up lines fill
            // them.
            for (ct = 0; ct < prelimColumnCount; ct++) {
               lineVector.add("");
            }
            printColumn = prelimColumnCount;
            for (colCt = prelimColumnCount; colCt < theHeader.size(); colCt++) {
               // Headings may carry attribute markup, so they are matched by their plain text.
               int pcol = wsp.FindColumn(PrintDocument.ta.GetText((String) theHeader.get(colCt)));
               if (pcol != -1) {
                  // Adds a blank cell under the inserted CALC column so the Qty value stays under
                  // its heading.
                  if (pcol == wsp.QtyColumn && PrintDocument.thisProject.printOptions.includeWUS
                        && wsp.FindColumn("CALC") < 0) {
                     lineVector.add("");
                     printColumn++;
                  }
                  if (wsp.lcolumn[pcol].printable) {
                     String s = ws.GetString(rowCt, pcol);
                     char c = (char) Convert.GetChar(s, 0);
                     // Non-text columns whose value starts with a digit, sign, point or '`' are
                     // printed as numbers. Cost, rate, quantity and manhours columns are printed
                     // as numbers whatever they start with. A value starting with '!' or a letter
                     // is always printed as text.
                     if (wsp.lcolumn[pcol].column_format_type != Constants.text_format && c != '!'
                           && !Character.isLetter(c) && (c == '`' || c == '+' || c == '-' || c == '.'
                           || Character.isDigit(c) || pcol == wsp.CostColumn || pcol == wsp.RateColumn
                           || pcol == wsp.QtyColumn || pcol == ws.ManhoursColumn())) {
                        if (pcol == ws.ManhoursColumn()) {
                           // With cost centre breakdowns on, manhours are printed in the breakdown
                           // Mhrs column, so the cell keeps its raw text here.
                           if (!PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                              s = AttributedText(pd, printColumn,
                                    Convert.Attribute(boldFlag) + Convert.DoubleToString(theIC.Manhours()),
                                    Constants.right_justify,
                                    PrintDocument.thisProject.GetManHoursPrecision(ws));
                           }
                        } else if (pcol == (PrintDocument.thisProject.includeVettingFlag ? ws.FindColumn("Cost")
                              : wsp.CostColumn)) {
                           Item i = wt.item;
                           double cost;
                           // Detailed prints show the plain cost, or theIC.Cost() when markups are
                           // on. Summary prints with markups show the adjusted cost plus currency
                           // overhead, or the bid value. Otherwise the item's own cost value is
                           // shown.
                           if (PrintDocument.thisProject.printOptions.detailFlag) {
                              if (!PrintDocument.thisProject.printOptions.includeMarkups) {
                                 cost = wt.item.costValue;
                              } else {
                                 cost = theIC.Cost();
                              }
                           } else if (PrintDocument.thisProject.printOptions.includeMarkups) {
                              if (PrintDocument.thisProject.printOptions.includeCurrencies) {
                                 theIC.CalculateCurrencyOverheads();
                                 cost = theIC.AdjustedCost() + theIC.CurrencyOverhead();
                              } else {
                                 cost = theIC.BidValue();
                              }
                           } else {
                              cost = wt.item.costValue;
                           }
                           s = AttributedText(pd, printColumn,
                                 Convert.Attribute(boldFlag) + Convert.DoubleToString(cost),
                                 Constants.right_justify,
                                 PrintDocument.thisProject.GetPrecision(ws,
                                 PrintDocument.thisProject.includeVettingFlag ? ws.FindColumn("Cost")
                                 : wsp.CostColumn));
                        } else if (pcol == wsp.RateColumn) {
                           s = Convert.AttributedText(Convert.Attribute(boldFlag)
                                 + Convert.DoubleToString(wt.item.Rate(theIC,
                                 PrintDocument.thisProject.printOptions.includeMarkups,
                                 PrintDocument.thisProject.printOptions.detailFlag)),
                                 Constants.right_justify, PrintDocument.thisProject.GetPrecision(ws, pcol));
                        } else if (pcol == wsp.QtyColumn) {
                           s = Convert.AttributedText(Convert.Attribute(boldFlag)
                                 + Convert.DoubleToString(wt.item.Qty()), Constants.right_justify,
                                 wt.item.QtyPrecision());
                        } else if (!PrintDocument.ta.GetText((String) theHeader.get(colCt))
                              .equalsIgnoreCase("MHRS")) {
                           // Other numeric columns are scaled by the worksheet's overhead
                           // adjustment for that column.
                           double colval = ws.GetValue(rowCt, pcol)
                                 * ws.OverheadAdjustment(PrintDocument.thisProject.ohFactor, pcol,
                                 PrintDocument.thisProject.printOptions.includeMarkups);
                           s = AttributedText(pd, printColumn, Convert.DoubleToString(colval),
                                 wsp.lcolumn[pcol].allign, PrintDocument.thisProject.GetPrecision(ws, pcol));
                        } else {
                           s = Convert.AttributedText(s, Constants.right_justify, 0);
                        }
                     } else {
                        s = Convert.AttributedText(s, wsp.lcolumn[pcol].allign);
                     }
                     lineVector.add(s);
                     printColumn++;
                     if (s.length() > 0) {
                        blankLine = false;
                     }
                  }
               }
            }
            // The && binds first: this block runs for detailed prints with markups, or whenever
            // cost centre breakdowns are on.
            if (PrintDocument.thisProject.printOptions.detailFlag
                  && PrintDocument.thisProject.printOptions.includeMarkups
                  || PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
               double[] ccDistributions = new double[PrintDocument.thisProject.ccNumber];
               double toReceiveDistributions = 0.0;
               for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                  if (PrintDocument.thisProject.printOptions.includeMarkups) {
                     ccDistributions[ct] = theIC.CCCost(ct, adjustCosts);
                     toReceiveDistributions += theIC.CCCost(ct, adjustCosts);
                  } else {
                     toReceiveDistributions = 1.0;
                  }
               }
               if (toReceiveDistributions == 0.0) {
                  toReceiveDistributions = 1.0;
               }
               if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                  double bidValue = theIC.BidValue();
                  double proRataCostAdjustment = 1.0;
                  double costAdjustment = bidValue - theIC.CCCost(false);
                  double cost = 0.0;
                  cost = theIC.Cost(PrintDocument.thisProject.printOptions.includeMarkups
                        && !PrintDocument.thisProject.printOptions.detailFlag);
                  if (theIC.BidValue() != 0.0) {
                     int mhrsColumn = Utilities.FindColumn("MHRS", theHeader);
                     // If the header already placed MHRS inside the cells built so far, that cell
                     // is overwritten. Otherwise the value is appended at the next print column.
                     if (mhrsColumn < lineVector.size()) {
                        Utilities.SetCell(lineVector, mhrsColumn,
                              AttributedText(pd, mhrsColumn, Convert.DoubleToString(theIC.Manhours()),
                              Constants.right_justify, PrintDocument.thisProject.GetManHoursPrecision(ws)));
                     } else {
                        lineVector.add(AttributedText(pd, printColumn++,
                              Convert.DoubleToString(theIC.Manhours()), Constants.right_justify,
                              PrintDocument.thisProject.GetManHoursPrecision(ws)));
                     }
                  } else if (Utilities.FindColumn("MHRS", theHeader) >= lineVector.size()) {
                     lineVector.add("");
                     printColumn++;
                  }
                  // one column per cost centre; the remainder goes to "Other"
                  for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                     String ccName = Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ct + 1);
                     if (ccName != null) {
                        double ccCost = 0.0;
                        if (ccName.length() > 0) {
                           ccCost = theIC.CCCost(ct,
                                 PrintDocument.thisProject.printOptions.includeMarkups
                                 && !PrintDocument.thisProject.printOptions.detailFlag);
                        }
                        lineVector.add(AttributedText(pd, printColumn++, Convert.DoubleToString(ccCost),
                              Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                        // Each cost centre share is taken off the item cost, and the rest is
                        // printed as Other. For example, a cost of 1000 with shares of 600 and 300
                        // leaves 100.
                        cost -= ccCost;
                     }
                  }
                  lineVector.add(AttributedText(pd, printColumn++, Convert.DoubleToString(cost),
                        Constants.right_justify, PrintDocument.thisProject.precisions.cost));
               }
               if (PrintDocument.thisProject.printOptions.includeMarkups
                     && PrintDocument.thisProject.printOptions.detailFlag) {
                  ItemCosts ic = theIC;
                  // ADJCOST is cost + CC ADJ + MARKUP + ASSIGNED, and BID is ADJCOST + O/HEADS.
                  // For example, 100 + 5 + 10 + 0 = 115, and with overheads of 15 the bid is 130.
                  double adjCost = ic.Cost() + ic.CCAdjustment(false, true) + ic.Markup(false, true)
                        + ic.Assigned(true, true);
                  double oh;
                  // With currencies on, the overhead is the currency-based overhead.
                  if (PrintDocument.thisProject.printOptions.includeCurrencies) {
                     oh = ic.CurrencyOverhead();
                  } else {
                     oh = ic.Overhead();
                  }
                  lineVector.add(AttributedText(pd, printColumn++,
                        Convert.DoubleToString(ic.CCAdjustment(false, true)), Constants.right_justify,
                        PrintDocument.thisProject.precisions.cost));
                  lineVector.add(AttributedText(pd, printColumn++, Convert.DoubleToString(ic.Markup(false, true)),
                        Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                  lineVector.add(AttributedText(pd, printColumn++,
                        Convert.DoubleToString(ic.Assigned(true, true)), Constants.right_justify,
                        PrintDocument.thisProject.precisions.cost));
                  lineVector.add(AttributedText(pd, printColumn++, Convert.DoubleToString(adjCost),
                        Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                  lineVector.add(AttributedText(pd, printColumn++, Convert.DoubleToString(oh),
                        Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                  lineVector.add(AttributedText(pd, printColumn++, Convert.DoubleToString(adjCost + oh),
                        Constants.right_justify, PrintDocument.thisProject.precisions.cost));
               }
            }
            if (PrintDocument.thisProject.printOptions.includeCurrencies) {
               for (ct = 0; ct < PrintDocument.thisProject.currencies.code.length; ct++) {
                  if (PrintDocument.thisProject.currencies.code[ct] != null
                        && PrintDocument.thisProject.currencies.code[ct].length() > 0) {
                     // Each currency cell is formatted for the column whose header holds that
                     // code. Costs assigned in from another item are added to the item's own
                     // currency cost.
                     int currencyColumn = Utilities.Find(theHeader,
                           PrintDocument.thisProject.currencies.code[ct], Constants.matchIn);
                     double currencyCost = theIC.currencyCost[ct] + theIC.CurrencyOverhead(ct);
                     if (theIC.assignedIn != null) {
                        currencyCost += theIC.assignedIn.currencyCost[ct]
                              + theIC.assignedIn.CurrencyOverhead(ct);
                     }
                     lineVector.add(AttributedText(pd, currencyColumn, Convert.DoubleToString(currencyCost),
                           Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                  }
               }
            }
            AddPrintlineVector(theBody, lineVector, pd, wrapFlags);
            if (PrintDocument.thisProject.printOptions.includeWorkupDimensions
                  && ws.IsTableData(rowCt, wsp.QtyColumn) && descriptionColumn >= 0) {
               AddDimensionLineVectors(pd, (TableData) ws.Cell(rowCt, wsp.QtyColumn), theBody, newLine,
                     descriptionColumn);
            }
            if (PrintDocument.thisProject.printOptions.includeWUS) {
               // Remembers where this item's work-up lines begin, so the sorting and grouping
               // below touch only those lines.
               int detailsRow = theBody.size();
               double wusItemsAdjustment = 1.0 + (theIC.BidValue() - wt.item.costValue) / wt.item.costValue;
               AddWUSVectors(pd, 1.0, wt.item, theBody, theHeader, wrapFlags, 1,
                     !PrintDocument.thisProject.printOptions.detailFlag);
               theIC.BidValue();
               // sort the expanded composite lines by cost centre and add a total after each group
               if (PrintDocument.thisProject.printOptions.expandComposites
                     && PrintDocument.thisProject.printOptions.sortExpandedComposites && ccColumn >= 0
                     && costColumn > -1 && descriptionColumn > -1) {
                  String groupCC = "";
                  double groupTotal = 0.0;
                  double mhrsTotal = 0.0;
                  // Work-up lines are sorted by CC text. Lines with no CC are then dropped, and
                  // red "Total of" rows are inserted between the cost centre groups.
                  Utilities.SortVectoredArray(theBody, ccColumn, true, detailsRow, theBody.size() - 1,
                        Constants.text_format);
                  int row;
                  for (row = detailsRow; row < theBody.size(); row++) {
                     if (PrintDocument.ta.GetText((String) Utilities.GetCell(theBody, row, ccColumn)).length()
                           == 0) {
                        theBody.removeElementAt(row);
                        row--;
                     }
                  }
                  for (row = detailsRow; row < theBody.size(); row++) {
                     double itemCost = Utilities.ValueOfVectoredArrayElement(theBody, row, costColumn);
                     String currentCC = PrintDocument.ta.GetText((String) Utilities.GetCell(theBody, row,
                           ccColumn));
                     if (currentCC.length() > 0) {
                        if (groupCC.length() == 0) {
                           // The first group gets a blank line before it. The loop steps past the
                           // inserted line so it is not read as a detail line.
                           theBody.insertElementAt(newLine.clone(), row);
                           row++;
                           groupTotal = itemCost;
                           groupCC = currentCC;
                        } else {
                           if (!groupCC.equalsIgnoreCase(currentCC)) {
                              theBody.insertElementAt(newLine.clone(), row);
                              Utilities.SetCell(theBody, row, costColumn,
                                    Convert.SetTextColour("<r>"
                                    + Convert.Format(groupTotal, PrintDocument.thisProject.precisions.cost),
                                    255, 0, 0));
                              Utilities.SetCell(theBody, row, descriptionColumn,
                                    Convert.SetTextColour("<r>Total of '" + groupCC + "'", 255, 0, 0));
                              // A labour (LA) group total also shows manhours and a rate of group
                              // cost per manhour. For example, 500 over 20 hours gives 25.00.
                              if (groupCC.equalsIgnoreCase("LA") && qtyColumn > -1 && rateColumn > -1
                                    && theIC.mhrsQty > 0.0) {
                                 Utilities.SetCell(theBody, row, unitColumn,
                                       Convert.SetTextColour("mhrs", 255, 0, 0));
                                 Utilities.SetCell(theBody, row, qtyColumn,
                                       Convert.SetTextColour("<r>" + Convert.Format(theIC.Manhours(),
                                       PrintDocument.thisProject.GetManHoursPrecision(ws)), 255, 0, 0));
                                 Utilities.SetCell(theBody, row, rateColumn,
                                       Convert.SetTextColour("<r>"
                                       + Convert.Format(groupTotal / theIC.Manhours(), 2), 255, 0, 0));
                              }
                              row++;
                              groupTotal = 0.0;
                              groupCC = currentCC;
                           }
                           groupTotal += itemCost;
                        }
                     }
                  }
                  // The loop ends with row equal to the body size, so the appended line is at
                  // index row and takes the total of the last group.
                  if (groupCC.length() > 0) {
                     theBody.add(newLine.clone());
                     Utilities.SetCell(theBody, row, costColumn,
                           Convert.SetTextColour("<r>"
                           + Convert.Format(groupTotal, PrintDocument.thisProject.precisions.cost), 255, 0, 0));
                     Utilities.SetCell(theBody, row, descriptionColumn,
                           Convert.SetTextColour("<r>Total of '" + groupCC + "'", 255, 0, 0));
                     if (groupCC.equalsIgnoreCase("LA") && qtyColumn > -1 && rateColumn > -1
                           && theIC.mhrsQty > 0.0) {
                        Utilities.SetCell(theBody, row, unitColumn, Convert.SetTextColour("mhrs", 255, 0, 0));
                        Utilities.SetCell(theBody, row, qtyColumn,
                              Convert.SetTextColour("<r>" + Convert.Format(theIC.Manhours(),
                              PrintDocument.thisProject.GetManHoursPrecision(ws)), 255, 0, 0));
                        Utilities.SetCell(theBody, row, rateColumn,
                              Convert.SetTextColour("<r>" + Convert.Format(groupTotal / theIC.Manhours(), 2),
                              255, 0, 0));
                     }
                  }
               }
               if (PrintDocument.thisProject.printOptions.detailFlag) {
                  AssignEntity aa = PrintDocument.thisProject.ba.FindEntity(wt.item.bqRef);
                  if (aa != null) {
                     AddItemAssignments(pd, 1.0, "Bill Assignments", wt.item, aa, theBody, theHeader, wrapFlags);
                  }
                  // direct assignment: "<name" optionally followed by ";factor"
                  if (wt.item.assign.startsWith("<")) {
                     aa = PrintDocument.thisProject.da.FindEntity(wt.item.assign.substring(1));
                     if (aa != null) {
                        int pos = wt.item.assign.indexOf(";");
                        double factor = 1.0;
                        if (pos >= 0) {
                           factor = Convert.StringToDouble(wt.item.assign.substring(pos + 1));
                        }
                        AddItemAssignments(pd, wt.item.costValue * factor / aa.target, "Direct Assignments",
                              wt.item, aa, theBody, theHeader, wrapFlags);
                     }
                  }
               }
            }
         }
         // The last page is padded before the section total, so the total ends the section at the
         // page foot.
         FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
         theBody.add(CreateSectionTotalsVector(pd, "Total of This Section", ws, theHeader, 2));
      } catch (Exception e) {
         VJClient.ExceptionError(e);
         return true;
      } finally {
         // The worksheet helper is disposed even when building the section fails.
         wsp = null;
         wt.dispose();
         wt = null;
      }
      return true;
   }

}
