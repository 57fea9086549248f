package Printing;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import General.Global;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import lwst.TableData;

public class ProjectReports {

 public static void PrintEnhancedSummaryPages (PrintDocument pd, TableData ws,
  JTable titleTable, JTable head, Vector headingVector,
  Vector bodyVector, String pageNumberPrefix)
// Print Enhanced Summary pages. A Cost column is needed in the summary.
 {
 // CSV output writes the raw heading and body vectors and skips all page layout.
 if (PrintDocument.thisProject.printOptions.printToCSVFile)
  {pd.PutObjectToOutputFile (headingVector);
   pd.PutObjectToOutputFile (bodyVector);
   return;
  }

 try
  {int rowCt=0;
   int lineCt=0;
   int costColumn, rateColumn, unitColumn, qtyColumn, descriptionColumn;
   JTable bodyTable,footTable;
   String title, matchString;
   double rate, cost=0.0;

   int lastLine=bodyVector.size();
   // Leaves room for the 92-unit header and 61-unit footer bands (153 in all), then drops 2 more
   // rows as a margin.
   int rowsPerPage=(PrintDocument.pageDepth-153)/PrintDocument.rowHeight-2;
   costColumn=Utilities.FindColumn(ws.cp.lcolumn[ws.cp.CostColumn].heading,headingVector,Constants.matchStartsWith);
   Page currentPage=new Page(pd);
   Vector bVector;
   Vector body=new Vector();

   // The page loop needs the cost column for the running total, so without it nothing is printed.
   if (costColumn<0)
    {JOptionPane.showMessageDialog(PrintDocument.thisProject.frame,"Project must have a 'COST' column in the Summary to Print");
     return;
    }
   while (rowCt<lastLine)
    {PrintDocument.pageNumber++;
     pd.ClearTotals();                    // No report totals
     // The same Page object is reused for every page, so its objects are emptied here and cloned
     // when written out.
     currentPage.objects.setSize(0);      // Get rid of old objects

     body.clear();
     currentPage.AddTable(titleTable,0,0,PrintDocument.pageWidth,25,1);
     currentPage.AddTable(head,0,25,PrintDocument.pageWidth,63,1);
     lineCt=0;

     while (lineCt<rowsPerPage && rowCt<lastLine) {body.add(bodyVector.get(rowCt));rowCt++;lineCt++;}

     // The page buffer is cloned because it is cleared and refilled for the next page while the
     // table may still refer to it.
     bodyTable = PrintTable.CreateTable(pd,(Vector)body.clone(),headingVector,PrintDocument.thisFont,PrintDocument.rowHeight);
     currentPage.AddTable(bodyTable,0,92,PrintDocument.pageWidth,PrintDocument.pageDepth-153,2,224,Global.lineBorder);

     // The cost is summed across pages, so each footer shows the running total for all pages so
     // far, not just this page.
     cost+=Utilities.GetCostTotal(body,0,costColumn,true);

     title="ENHANCED SUMMARY TOTAL";

     // The footer is three rows: row 1 holds the totals line, and row 2 holds "Carried Forward" on
     // pages that are not the last.
     bVector=Utilities.CreateBlankVector(3,headingVector.size());
     Vector lineV=(Vector)bVector.get(1);
     rateColumn=qtyColumn=unitColumn=-1;

     matchString=ws.cp.lcolumn[ws.cp.DescriptionColumn].heading;
     descriptionColumn=Utilities.FindColumn(matchString,headingVector);

     if (ws.cp.UnitColumn>-1)
      {matchString=ws.cp.lcolumn[ws.cp.UnitColumn].heading;
       unitColumn=Utilities.FindColumn(matchString,headingVector);
      }

     if (ws.cp.QtyColumn>-1)
      {matchString=ws.cp.lcolumn[ws.cp.QtyColumn].heading;
       qtyColumn=Utilities.FindColumn(matchString,headingVector);
      }

     if (ws.cp.RateColumn>-1)
      {matchString=ws.cp.lcolumn[ws.cp.RateColumn].heading;
       rateColumn=Utilities.FindColumn(matchString,headingVector);
      }

     // Rows remain, so this footer carries the running total forward to the next page instead of
     // closing the summary.
     if (rowCt<lastLine)
      {Utilities.SetCell(bVector,2,descriptionColumn,Convert.AttributedText("Carried Forward",false,true,false,Constants.right_justify));
       if (qtyColumn>-1)
        lineV.set(qtyColumn,Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.gfa),
         false,true,false,Constants.right_justify,PrintDocument.thisProject.precisions.quant));
       // A zero area gives a rate of 0 rather than dividing by zero. The rate is always written to
       // the last column, whatever its heading.
       if (PrintDocument.thisProject.gfa!=0.0) rate=cost/PrintDocument.thisProject.gfa; else rate=0;
       lineV.set(headingVector.size()-1,Convert.AttributedText(Convert.DoubleToString(rate),
         false,true,false,Constants.right_justify,PrintDocument.thisProject.precisions.rate));
      }

     else
      {title=title+" - "+PrintDocument.thisProject.projectMeasureUnit;

       if (qtyColumn>-1)
        lineV.set(qtyColumn,Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.gfa),
         false,true,false,Constants.right_justify,
         PrintDocument.thisProject.precisions.quant));

       if (PrintDocument.thisProject.gfa!=0.0) rate=cost/PrintDocument.thisProject.gfa; else rate=0;
        lineV.set(headingVector.size()-1,Convert.AttributedText(Convert.DoubleToString(rate),
         false,true,false,Constants.right_justify,
          PrintDocument.thisProject.precisions.rate));
      }

     lineV.set(descriptionColumn,Convert.AttributedText(title,false,true,false,Constants.right_justify,-1));
     lineV.set(costColumn,Convert.AttributedText(Convert.DoubleToString(cost),false,true,false,Constants.right_justify,
      PrintDocument.thisProject.precisions.cost));
     footTable=PrintTable.CreateTable(pd,bVector,headingVector,PrintDocument.thisFont,13);
     footTable.setShowVerticalLines(false);
     footTable.setBorder(Global.lineBorder);
     currentPage.AddTable(footTable,0,PrintDocument.pageDepth-61,PrintDocument.pageWidth,39,0);
     currentPage.AddLabel(0,PrintDocument.pageDepth-15,200,15,PrintDocument.thisProject.jobCode,6,2);
     currentPage.AddLabel(PrintDocument.pageWidth-100,PrintDocument.pageDepth-15,100,15,pageNumberPrefix+PrintDocument.pageNumber,10,4);
     // A clone is written because the next pass empties currentPage.objects.
     pd.PutObjectToOutputFile (currentPage.objects.clone());
    }
   }
  catch (Exception e)
  {LMessage.Inform(PrintDocument.thisProject.frame,"Printing of Pages Failed");}
 }

 public static void PrintPages (PrintDocument pd, TableData td, JTable head,
   Vector headingVector, Vector bodyVector, String pageNumberPrefix, int rowsPerPage)
// Print report pages, each with a heading, a body table and footer labels
 {if (PrintDocument.thisProject.printOptions.printToCSVFile)
  {pd.PutObjectToOutputFile ((Vector)headingVector);
   pd.PutObjectToOutputFile ((Vector)bodyVector);
   pd.ClearTotals();                    // No report totals
   return;
  }
 try
 {int rowCt=0;
  int lineCt=0;
  int lastLine=bodyVector.size();
  JTable bodyTable;
  Page currentPage=new Page(pd);
  Vector body;

  while (rowCt<lastLine )
  {PrintDocument.pageNumber++;
   // numberOfPages is counted only here, not in the enhanced summary.
   PrintDocument.numberOfPages++;
   pd.ClearTotals();                    // No report totals
   currentPage.objects.setSize(0);      // Get rid of old objects
   // A fresh vector is made for each page, so the table built from it needs no clone.
   body=new Vector();

   lineCt=0;
   // The last page gets whatever rows remain, which may be fewer than rowsPerPage. An empty body
   // prints no pages.
   while (lineCt<rowsPerPage && rowCt<lastLine)
    {body.add(bodyVector.get(rowCt));
     rowCt++;
     lineCt++;
    }
   currentPage.AddTable(head,0,0,PrintDocument.pageWidth,50,1);
   bodyTable=PrintTable.CreateTable(pd,body,headingVector,PrintDocument.thisFont,PrintDocument.rowHeight);
   currentPage.AddTable(bodyTable,0,PrintDocument.bodyStart,PrintDocument.pageWidth,PrintDocument.bodyHeight,1);
   currentPage.AddLabel(0,PrintDocument.pageDepth-25,200,15,PrintedCompanyName(pd),6,2);
   currentPage.AddLabel(0,PrintDocument.pageDepth-15,200,15,PrintDocument.thisProject.jobCode,6,2);
   currentPage.AddLabel(PrintDocument.pageWidth-250,PrintDocument.pageDepth-15,250,15,pageNumberPrefix+PrintDocument.pageNumber,10,4);
   pd.PutObjectToOutputFile (currentPage.objects.clone());
  }
 currentPage=null;
 }
catch (Exception e)
  {LMessage.Inform(PrintDocument.thisProject.frame,"Printing of Pages Failed");}
 }

 /**
  * The row height is the font's ascent plus descent, with no leading added.
  */
 public static int PrintRowHeight (PrintDocument pd)
  {return (pd.fm.getAscent()+pd.fm.getDescent());}

 public static void SetReportTotal (Vector reportLine,String reportColumnHeading,
   Vector headingList,PrintDocument pd,int whichTotal)
// This procedure sets the correct total at the end of a report line. If the column is not in
// the list (whichColumn=-1) then it will not add it.
 {int whichColumn=Utilities.FindColumn(reportColumnHeading,headingList),prec;

  prec=PrintDocument.thisProject.GetManHoursPrecision(PrintDocument.thisProject.fmt);
  if (whichColumn>-1)
   {while (reportLine.size()<=whichColumn) reportLine.add ("");
    // columnTotal is indexed by the total set first, then by the column position found in
    // headingList.
    reportLine.set(whichColumn,Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichTotal][whichColumn]),
     false,true,false,Constants.right_justify,prec));
   }
 }
}
