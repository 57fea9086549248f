package Printing;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import General.VJClient;
import Tables.Worksheet;
import Worksheets.ItemCosts;
import java.util.Arrays;
import java.util.Vector;
import lwst.TableColumnParameters;
import lwst.TableData;

/**
 * Public arrays indexed by element number minus one; they must be sized for every element before
 * this method runs, or the summary writes at the end throw ArrayIndexOutOfBoundsException, which
 * is caught and returns false.
 */
public class ProjectReports {
    public static int summaryPageNumber[];
    public static double summaryCost[];

    // Builds the bill of quantities section vectors for printing.
    public static boolean CreateBQSectionVectors(
        PrintDocument pd,
        TableData   ws,         // worksheet or quantities table
        int         elementNumber,
        Vector      theHeader,  // heading vector
        Vector      theBody,    // text vector
        int         rowsPerPage,
        int         element,
        double[]    totals)     // running totals per page
    {
        TableColumnParameters wsp = ws.cp;

        Worksheet wt = new Worksheet(PrintDocument.thisProject, ws, null, -1, -1);    // worksheet tabulator

        try
        {
            int ct = 0;

            int lineCt = 0;
            int pageCt = 0;

            String blankText = "";

            Vector lineVector = new Vector();
            Vector newLine = new Vector();
            Vector collection = new Vector();

            int chosenPrecision = -1;
            int justification = Constants.leftAttribute;

            double val, q, r;

            int totalWidth = 0;

            String measures;
            String subTotalCode;

            String itemRef = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            String itemReference = "";
            int itemNumber = 0;

            Vector mainHeading = new Vector();
            Vector subHeading = new Vector();
            Vector continuedHeading = new Vector();
            Vector itemVector;

            boolean previousBlankLine = true;
            boolean firstItem = true;
            boolean nextSubTotal = false;
            boolean printMainHeading = false;
            boolean printSubHeading = false;
            boolean moreThanOneCollection = false;
            boolean blankLine = true;

            double carriedForward = 0.0;
            double sectionTotal = 0.0;

            if (PrintDocument.thisProject.consecutivePageNoStart == 0)
            {
              PrintDocument.thisProject.bqPageNumber = 0;
            }

            int colCt = 0;

            String s;

            String description;
            
            int rowCt;
            int costColumn = -1;
            int rateColumn = -1;
            int qtyColumn = -1;
            int unitColumn = -1;
            int descriptionColumn = -1;

            int headType;
            int toPrint;

        // record and print headings and body of printable lines

        colCt = 0;

        theHeader.clear();

        // Eight print columns are laid out in a fixed order: ref, description, spacer, unit, qty,
        // rate, spacer, cost. The ref column is a fixed 48, the spacers are zero width, and the
        // others take the worksheet column widths. Every line vector below uses these same eight
        // positions.
        PrintDocument.printColumnWidths.column[colCt] = 48;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];

        // newLine is the shared blank line of eight empty cells. It is added to theBody directly
        // many times, so it must never be modified in place. Callers clone it before setting
        // cells.
        newLine.add("");

        PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[wsp.DescriptionColumn].cwidth;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        newLine.add("");

        PrintDocument.printColumnWidths.column[colCt] = 0;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        newLine.add("");

        PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[wsp.UnitColumn].cwidth;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        newLine.add("");

        PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[wsp.QtyColumn].cwidth;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        newLine.add("");

        PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[wsp.RateColumn].cwidth;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        newLine.add("");

        PrintDocument.printColumnWidths.column[colCt] = 0;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        newLine.add("");

        PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[wsp.CostColumn].cwidth;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        newLine.add("");

        theHeader.add(Convert.AttributedText("BQRef", false, false, false, Constants.centreAttribute, -1));
        theHeader.add(Convert.AttributedText("Description", false, false, false, Constants.centreAttribute, -1));
        theHeader.add("");
        theHeader.add("Unit");
        theHeader.add(Convert.AttributedText("Qty", false, false, false, Constants.rightAttribute, -1));
        theHeader.add(Convert.AttributedText("Rate", false, false, false, Constants.rightAttribute, -1));
        theHeader.add("");
        theHeader.add(Convert.AttributedText("Cost", false, false, false, Constants.rightAttribute, -1));

        theBody.setSize(0);

        // print element heading

        lineVector = (Vector) newLine.clone();

        lineVector.set(1, Convert.AttributedText(PrintDocument.thisProject.sectionsTitle + " " + PrintDocument.thisProject.ElementCode(element), false, true, false, Constants.centreAttribute, -1));
        theBody.add(lineVector);

        lineVector = (Vector) newLine.clone();

        lineVector.set(1, Convert.AttributedText(PrintDocument.thisProject.ElementName(element), false, true, false, Constants.centreAttribute, -1));
        // Unlike the heading above it, the element name goes through AddPrintlineVector and can
        // span more than one line.
        AddPrintlineVector(theBody, lineVector, pd);

        theBody.add(newLine);

        // lineCt counts the rows used on the current page, starting after the heading block.
        lineCt = theBody.size();

        // Set to -1 so the first blank-line check looks at row 0.
        wt.item.unitRow = -1;

        // enumerate through rows of the data table

        for (; ; )
        {
          int whichTotal = -1;  // indicate not a total line

          blankLine = true; // indicate item is initially blank

          // check if blank before line

          ItemCosts theIC = new ItemCosts(PrintDocument.thisProject);
          itemReference = "";

          // A blank worksheet row just before the next item gives a blank print line.
          if (wt.IsBlankLine(wt.item.unitRow + 1))
          {
              theBody.add(newLine);
              lineCt++;
          }

          if (!wt.item.FindNextItem())
          {
              // no more items: print the trade collection and pad out the last page

              lineVector = (Vector) newLine.clone();

              if (moreThanOneCollection)
              {
                  if (PrintDocument.thisProject.excludeCollectionTotals) {
                    // With collection totals excluded, the last page's total is zeroed so it is
                    // neither printed nor collected.
                    totals[pageCt] = 0.0;
                  }

                  // The trade collection is printed on the current page only when the collection
                  // lines plus five spare rows fit, and when the remaining rows, plus one, are at
                  // least the page count plus five. Otherwise the page is padded out and the
                  // collection starts a new page.
                  if (lineCt <= rowsPerPage - collection.size() - 5 && rowsPerPage - lineCt + 1 >= pageCt + 5)
                  {
                      if (!PrintDocument.thisProject.includeSubTotals)
                      {
                          theBody.add(newLine);

                          lineVector.set(4, Convert.AttributedText("To Trade ", true, false, false, Constants.rightAttribute, -1));
                          lineVector.set(5, Convert.AttributedText("Collection " + PrintDocument.thisProject.currencySymbol, true, false, false, Constants.leftAttribute, -1));
                          lineVector.set(7, Convert.AttributedText(Convert.DoubleToString(totals[pageCt]), Constants.rightAttribute, PrintDocument.thisProject.precisions.cost));

                          theBody.add(lineVector.clone());

                          theBody.add(newLine);

                          lineVector = (Vector) newLine.clone();

                          if (totals[pageCt] != 0.0) {
                            // A page is entered in the collection only when it has a nonzero
                            // total. The entry is a title and a page number joined by a tab; the
                            // subtotal branch below splits on that tab.
                            AddCollectionElement(collection, "Unlabelled\t" + Integer.toString(PrintDocument.thisProject.bqPageNumber + 1), totals[pageCt]);
                          }
                      }
                      else if (nextSubTotal)
                      {
                          // includeSubTotals is on but the last item was not followed by a
                          // subtotal row, so the costs since the previous subtotal were never
                          // collected.
                          String message = "The Section <b>'" + PrintDocument.thisProject.ElementName(elementNumber) + "'</b><br>"
                                  + "has not got a FINAL SubTotal. This Section's printout<br>"
                                  + "may therefore be incorrect";
                          LMessage.Inform(null, message);
                      }
                  }
                  else
                  {
                      for (; lineCt <= rowsPerPage; lineCt++)
                        theBody.add(newLine);

                      if (totals[pageCt] != 0.0) {
                        AddCollectionElement(collection, "Unlabelled\t" + Integer.toString(PrintDocument.thisProject.bqPageNumber + 1), totals[pageCt]);
                      }

                      // The collection goes on a fresh page, so the page counters move on.
                      PrintDocument.thisProject.bqPageNumber++;
                      pageCt++;
                  }

                  // trade collection heading

                  lineVector.set(4, Convert.AttributedText("Trade ", false, true, false, Constants.rightAttribute, -1));
                  lineVector.set(5, Convert.AttributedText("Collection", false, true, false, Constants.leftAttribute, -1));
                  theBody.add(lineVector.clone());

                  lineVector.set(4, blankText);
                  lineVector.set(5, Convert.AttributedText("Page No.", false, true, false, Constants.centreAttribute, -1));
                  theBody.add(lineVector.clone());

                  lineVector = (Vector) newLine.clone();

                  for (ct = 0; ct < collection.size(); ct++)
                  {
                      String prefix = "";

                      if (!PrintDocument.thisProject.includeSubTotals)
                      {
                          if (PrintDocument.thisProject.consecutivePageNoStart == 0) {
                            prefix = PrintDocument.thisProject.ElementCode(element) + "/";
                          }

                          prefix = prefix + Utilities.GetCell(collection, ct, 0);
                          lineVector.set(5, Convert.AttributedText(prefix, false, true, false, Constants.centreAttribute, -1));
                      }
                      else
                      {
                          // split the entry into its title and page number at the tab
                          String[] subject = Utilities.ParseString((String) Utilities.GetCell(collection, ct, 0), 9);

                          lineVector.set(1, Convert.AttributedText(subject[0], false, true, false, Constants.rightAttribute, -1));
                          lineVector.set(5, Convert.AttributedText(subject[1], false, true, false, Constants.centreAttribute, -1));

                          if (!PrintDocument.thisProject.excludeCollectionTotals) {
                            // The totals slot is the current page number minus the consecutive
                            // start, plus one, so totals must be long enough to hold that index as
                            // well as the per-page slots. With bqPageNumber 12 and a start of 10,
                            // the write goes to totals[3].
                            totals[PrintDocument.thisProject.bqPageNumber - PrintDocument.thisProject.consecutivePageNoStart + 1] += Convert.StringToDouble((String) Utilities.GetCell(collection, ct, 1));
                          }
                      }

                      lineVector.set(7, Convert.AttributedText((String) Utilities.GetCell(collection, ct, 1), Constants.rightAttribute, PrintDocument.thisProject.precisions.cost));
                      theBody.add(lineVector.clone());
                  }
              }

              // This counts the page that holds the end of the section.
              PrintDocument.thisProject.bqPageNumber++;

              if (!PrintDocument.thisProject.excludeCollectionTotals) {
                // Writing at pageCt + 1 needs totals to hold at least two more slots than the
                // pages filled so far.
                totals[pageCt + 1] = sectionTotal;
              }

              // This pads the body to a whole number of pages. With 60 rows per page and 130
              // lines, 50 blank lines are added. An empty body, or one that is already a whole
              // number of pages, gets none.
              while (theBody.size() % rowsPerPage > 0)
                theBody.add(newLine);

              // element must be at least 1, because 1 is subtracted from it to index both the
              // summary arrays and the project's element array.
              summaryPageNumber[element - 1] = PrintDocument.thisProject.bqPageNumber;
              summaryCost[element - 1] = sectionTotal;

              return true;
          }

          if (PrintDocument.thisProject.excludeQuantities) {
              wt.item.qty = "";
              wt.item.qtyValue = 0.0;
          }

          theIC.vetFactor = wt.item.itemCosts.vetFactor;

          // Rows whose flag column reads "0" are left out of the printout.
          if (wt.item.ReadField(wt.td.cp.FlagColumn).equals("0"))
              continue;

          // An element-level unit of measure takes precedence. The row's MU cell, with control
          // characters stripped, is used only when the element gives none.
          measures = Convert.DoubleToString(PrintDocument.thisProject.element[element - 1].elmu);

          if (measures.length() == 0) {
            measures = wt.item.td.GetString(wt.item.unitRow, "MU").replaceAll("\\p{Cntrl}", "");
          }

          // collect the item's costs

          PrintDocument.thisProject.CollectItemDisbursement(wt.item, theIC, 1.0, measures,
                  wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.assignColumnName),
                  wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.ohColumnName), true, 0);

          wt.item.itemCosts = theIC;

          // The overhead factor is applied after the item costs are collected, because theIC is
          // filled by the call above.
          wt.item.itemCosts.ConvertRawOverhead(PrintDocument.thisProject.ohFactor);

          rowCt = wt.item.unitRow;

          subTotalCode = Utilities.ta.GetText(wt.item.unit);

          lineVector.setSize(0);

          // The first character of the unit code marks a special row. '#', '!' and '*' are levels
          // 1, 2 and 0 of sub or section totals, and '%' is a percentage item. Any other character
          // leaves whichTotal at -1, which means an ordinary item.
          switch (Convert.GetChar(subTotalCode, 0))
          {
              case '#':
                  whichTotal = 1;
                  break;

              case '!':
                  // A '!' or '*' row whose description is "newpage" forces a page break by padding
                  // the current page. lineCt ends one past rowsPerPage, and pageCt and the
                  // collection are not changed.
                  if (ws.GetString(rowCt, wsp.DescriptionColumn).equalsIgnoreCase("newpage"))
                  {
                      for (; lineCt <= rowsPerPage; lineCt++)
                            theBody.add(newLine);
                      continue;
                  }

                  whichTotal = 2;
                  break;

              case '%':
                  whichTotal = 3;
                  break;

              case '*':
                  if (wt.item.description.equalsIgnoreCase("newpage"))
                  {
                      for (; lineCt <= rowsPerPage; lineCt++)
                            theBody.add(newLine);
                      continue;
                  }

                  whichTotal = 0;
                  break;
          }

          if (whichTotal >= 0 && whichTotal < 3) // is a sub or section total
          {
              // With subtotals switched off, total rows are skipped entirely and the page
              // collection is used instead.
              if (!PrintDocument.thisProject.includeSubTotals)
                continue;

              theBody.add(newLine);
              lineCt++;

              lineVector = (Vector) newLine.clone();

              lineVector.set(4, Convert.AttributedText("To Trade ", true, false, false, Constants.rightAttribute, -1));
              lineVector.set(5, Convert.AttributedText("Collection " + PrintDocument.thisProject.currencySymbol, true, false, false, Constants.leftAttribute, -1));
              lineVector.set(7, Convert.AttributedText(Convert.DoubleToString(carriedForward), Constants.rightAttribute, PrintDocument.thisProject.precisions.cost));

              theBody.add(lineVector.clone());

              lineCt++;

              theBody.add(newLine);
              lineCt++;

              lineVector = (Vector) newLine.clone();

              if (PrintDocument.thisProject.excludeCollectionTotals) {
                totals[pageCt] = 0;
                }

              // This records the subtotal's description, the next page number and the running
              // total, then resets the total for the next run.
              AddCollectionElement(collection, wt.item.description + "\t" + Integer.toString(PrintDocument.thisProject.bqPageNumber + 1), totals[pageCt]);
              totals[pageCt] = 0.0;

              carriedForward = 0.0;

              // clear column sub-totals

              for (; whichTotal >= 0; whichTotal--) {
                Arrays.fill(PrintDocument.columnTotal[whichTotal], 0);
                }

              moreThanOneCollection = true;

              nextSubTotal = false;

              continue;
          }

          if (whichTotal == 3)
          {
              double qty = wt.item.Qty();

              // The rate of a percentage item is the running level-2 cost column total, and the
              // cost is the quantity taken as a percentage of it. A quantity of 10 on a total of
              // 5000 gives 500.
              double rate = PrintDocument.columnTotal[2][7];

              double cost = Convert.Round(qty * rate / 100, PrintDocument.thisProject.precisions.cost, false);

              lineVector = (Vector) newLine.clone();

              lineVector.set(1, wt.item.description);
              lineVector.set(3, wt.item.unit);

              lineVector.set(4, Convert.AttributedText(Convert.DoubleToString(qty), Constants.rightAttribute, PrintDocument.thisProject.precisions.quant));

              if (!PrintDocument.thisProject.excludeRates) {
                lineVector.set(5, Convert.AttributedText(Convert.DoubleToString(rate), Constants.rightAttribute, PrintDocument.thisProject.precisions.rate));

                lineVector.set(7, Convert.AttributedText(Convert.DoubleToString(cost), Constants.rightAttribute, PrintDocument.thisProject.precisions.cost));

                pd.AdjustTotals(7, cost);
                }

              blankLine = false;
            }

          else//  not a sub or section Total
          {
              for (colCt = 0; colCt < 8; colCt++)
              {
                try
                {

                s = "";

                justification = Constants.leftAttribute;
                chosenPrecision = -1;

                switch (colCt)
                {
                  default:
                    break;

                  case 7:       // cost column

                    q = Utilities.ValueOfVectoredElement(lineVector, 4);

                    r = Utilities.ValueOfVectoredElement(lineVector, 5);

                    // When the qty cell is zero or empty, the item's own cost is used. Otherwise
                    // cost is qty times rate, taken from cells 4 and 5 already added to
                    // lineVector, so column order matters.
                    if (q == 0)
                      s = wt.item.Cost();
                    else
                      s = Convert.DoubleToString(q * r);


                    justification = Constants.rightAttribute;
                    chosenPrecision = PrintDocument.thisProject.GetPrecision(ws, ws.cp.CostColumn);

                    pd.AdjustTotals(7, PrintDocument.thisProject.Round(Convert.StringToDouble(s), ws, ws.cp.CostColumn));
                    break;

                  case 5:       // rate column

                    s = wt.item.Rate();

                    justification = Constants.rightAttribute;
                    chosenPrecision = PrintDocument.thisProject.GetPrecision(ws, ws.cp.RateColumn);
                    break;

                  case 4:       // qty column

                    s = Convert.DoubleToString(wt.item.Qty());

                    if (!Utilities.IsOverRiddenCell(s))
                    {
                      char c = (char) Convert.GetChar(s, 0);

                      if (c == '`' || c == '+' || c == '-' || c == '.' || Character.isDigit(c))
                        s = Convert.DoubleToString(wt.item.Qty());
                    }

                    justification = Constants.rightAttribute;

                    chosenPrecision = wt.item.QtyPrecision();

                    break;

                  case 3:   // unit column
                    s = wt.item.unit;
                    break;

                  case 0:   // BQRef column

                      s = "";


                    break;

                  case 1:   // description column
                      try {

                      s = wt.item.description;
                      justification = Constants.justify;

                    if ((s.length() > 0) && (wt.item.unit.length() != 0)) {
                        if (PrintDocument.thisProject.useManualReferences)
                            lineVector.set(0, Convert.AttributedText(wt.item.bqRef, Constants.centreAttribute, -1));
                        else {
                            if (!PrintDocument.thisProject.includeIOItemReferences && (itemNumber == 8 || itemNumber == 14)) {
                                itemNumber++;
                            }

                            // Past 23 items, references become doubled letters taken from the
                            // alphabet offset by 23. Item 24 gives "BB". Items past 46 get "??".
                            if (itemNumber > 23) {
                                if (itemNumber > 46) {
                                    itemReference = "?";
                                } else {
                                    itemReference = Convert.CharToString(itemRef.charAt(itemNumber - 23));
                                }

                                itemReference += itemReference;
                                lineVector.set(0, Convert.AttributedText(itemReference, Constants.centreAttribute, -1));
                            } else {
                                itemReference = Convert.CharToString(itemRef.charAt(itemNumber));
                                lineVector.set(0, Convert.AttributedText(itemReference, Constants.centreAttribute, -1));
                            }

                            itemNumber++;
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure while building the description's reference leaves the description
                    // text in s, and the cell is still added.
                    int x=0;
                } break;

                }

                lineVector.add(Convert.AttributedText(s, justification, chosenPrecision));

                if (s.length() > 0)
                  blankLine = false;

              }
              catch (Exception ee)
              {
                  VJClient.ExceptionError("CreateBQSectionVectors", ee);
              }

                }
          }

          previousBlankLine = blankLine;

          itemVector = new Vector();

          // lineVector.get(1) and get(3) assume the eight cells were built above. A percentage row
          // uses a clone of newLine instead.
          headType = IsHeading((String) lineVector.get(1));

          if (Utilities.ta.GetText((String) lineVector.get(3)).length() > 0)
            headType = 0;   // an item with a unit is never a heading

          toPrint = 0;

          if (headType > 0)
          {
              lineVector.set(0, blankText);

              // A heading took an item letter while it was built, so the letter is handed back.
              if (itemNumber > 0)
                itemNumber--;
          }

          switch (headType)
          {
              case 1:       // sub-heading
                  subHeading.clear();
                  AddPrintlineVector(subHeading, lineVector, pd);
                  printSubHeading = true;
                  break;

              case 2:       // main heading
                  mainHeading.clear();
                  AddPrintlineVector(mainHeading, lineVector, pd);
                  printMainHeading = true;
                  subHeading.clear();
                  break;

              default:

              {
                // must fit headings + the item on the page

                AddPrintlineVector(itemVector, lineVector, pd);

                if (printMainHeading)
                  toPrint += mainHeading.size() + 1;

                if (printSubHeading)
                  toPrint += subHeading.size() + 1;

                // toPrint counts the heading lines still owed, the item lines, and one spacing
                // line for each group.
                toPrint += itemVector.size() + 1;

                // check for overflow

                if (lineCt + toPrint > rowsPerPage)
                {
                  for (; lineCt <= rowsPerPage; lineCt++)
                    theBody.add(newLine);

                  if (PrintDocument.thisProject.excludeCollectionTotals) {
                    totals[pageCt] = 0.0;
                    }

                  if (!PrintDocument.thisProject.includeSubTotals) {
                      moreThanOneCollection = true;
                      // Without subtotals, each page break adds a page entry to the collection,
                      // and this alone makes the collection print at the end.
                      AddCollectionElement(collection, Integer.toString(PrintDocument.thisProject.bqPageNumber + 1), totals[pageCt]);
                  }
                  else {
                    // With subtotals, the running subtotal is carried into the next page's slot.
                    totals[pageCt + 1] = carriedForward;
                  }

                  pageCt++;
                  PrintDocument.thisProject.bqPageNumber++;

                  // The item moved to the new page is relettered "A", and numbering carries on
                  // from 1.
                  if (!PrintDocument.thisProject.useManualReferences)
                  {
                    itemReference = "A";
                    ((Vector) itemVector.get(0)).set(0, Convert.AttributedText(itemReference, Constants.centreAttribute));
                  }

                  itemNumber = 1;
                  lineCt = 1;

                  // drop the item if its first row has no description

                  if (((String) ((Vector) itemVector.get(0)).get(1)).length() == 0) {
                    itemVector.clear();

                    if (itemNumber > 0)
                        itemNumber--;
                    }

                  firstItem = true;
                }

                // print main heading

                if (printMainHeading)
                {
                  if (!firstItem)
                  { // don't insert blank line if first item reported
                    theBody.add(newLine);
                    lineCt++;
                  }

                  AddPrintLines(theBody, mainHeading);

                  lineCt += mainHeading.size();

                  // form continued main heading for if needed

                  continuedHeading.clear();
                  AddPrintLines(continuedHeading, mainHeading);

                  // The continued heading repeats the heading with " (Cont'd)" added to its last
                  // line. It is printed at the top of a page that starts under an earlier heading.
                  description = (String) ((Vector) continuedHeading.get(continuedHeading.size() - 1)).get(1);

                  description += " (Cont'd)";

                  ((Vector) continuedHeading.get(continuedHeading.size() - 1)).set(1, description);

                  printMainHeading = false;
                  firstItem = false;
                }

                // print sub-heading

                if (printSubHeading)
                {
                  continuedHeading.clear();

                  if (mainHeading.size() > 0)
                  {
                    AddPrintLines(continuedHeading, mainHeading);

                    description = (String) ((Vector) continuedHeading.get(continuedHeading.size() - 1)).get(1);

                    description += " (Cont'd)";

                    ((Vector) continuedHeading.get(continuedHeading.size() - 1)).set(1, description);

                    if (firstItem)
                    {
                      AddPrintLines(theBody, continuedHeading);

                      lineCt += continuedHeading.size();
                    }

                    theBody.add(newLine);
                    lineCt++;
                  }

                  if (!firstItem)
                  {
                    theBody.add(newLine);
                    lineCt++;
                  }

                  AddPrintLines(theBody, subHeading);

                  lineCt += subHeading.size();
                  firstItem = false;

                  // form continued sub-heading

                  continuedHeading.add((Vector) newLine.clone());

                  AddPrintLines(continuedHeading, subHeading);

                  description = (String) ((Vector) continuedHeading.get(continuedHeading.size() - 1)).get(1);

                  description += " (Cont'd)";

                  ((Vector) continuedHeading.get(continuedHeading.size() - 1)).set(1, description);

                  printSubHeading = false;
                }

                if (firstItem)
                {
                  AddPrintLines(theBody, continuedHeading);

                  lineCt += continuedHeading.size();
                }

                // include item's total in running totals

                if (!PrintDocument.thisProject.excludeCollectionTotals) {
                    // This parses the cost text from cell 7 and adds it to the page,
                    // carried-forward and section totals at the same time.
                    val = Convert.StringToDouble(Utilities.ta.GetText((String) lineVector.get(7)));

                    totals[pageCt] += val;
                    carriedForward += val;
                    sectionTotal += val;
                }

                for (int vct = 0; vct < itemVector.size(); vct++) {
                  theBody.add((Vector) itemVector.get(vct));
                }

                if (PrintDocument.thisProject.insertBQReferences && itemReference.length() > 0)
                {
                  // This writes the computed reference, in the form element code/page/letter, back
                  // into the worksheet's BQRef cell and marks the data as altered.
                  String code = PrintDocument.thisProject.ElementCode(elementNumber) + "/" + Integer.toString(pageCt + 1) + itemReference;
                  ws.SetCell(code, wt.item.unitRow, ws.cp.BQRefColumn);
                  ws.SetDataAsAltered();
                }

                lineCt += itemVector.size();

                firstItem = false;
                nextSubTotal = true;
              }
          }
        }
      }
        catch (Exception e)
        {
            VJClient.ExceptionError("Creating BQ Section Vectors", e, true);
            return false;
        }
        finally
        {
            wsp = null;
            // This closes the tabulator on every exit path, including the normal return from
            // inside the loop.
            wt.Close();
            wt = null;
        }
    }

}
