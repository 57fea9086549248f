package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import General.Global;
import General.VJClient;
import java.awt.Font;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JTable;

import lwst.Table;
import lwst.TableColumnParameters;
import lwst.TableData;

/**
 * Builds the printable line vectors for resource usage, cost category and totals reports,
 * and provides section totals, the enhanced header table and page-filling helpers.
 */
public class ProjectReports {
    public static boolean CreateRCUsageVectors(PrintDocument pd,TableData ws,Vector theHeader,Vector theBody,int rowsPerPage,boolean allColumns){
        try{
        
        int rowCt=0,colCt=0,ct=0;
        double undefinedCost,cost;
        
        String prelimColumnNames="";
        String headerList="";
        
        Vector v=new Vector(),lineVector=new Vector(),wrapFlags=new Vector();
        int wsColumn;
        int prelimColumnCount=0;
        double totalCost=0.0;
        int totalWidth=0;
        
        //Calculate total Cost for all Elements to be printed
        undefinedCost=0;
        for (rowCt=PrintDocument.thisProject.printOptions.firstElement; rowCt<= PrintDocument.thisProject.printOptions.lastElement; rowCt++){
            undefinedCost+=PrintDocument.thisProject.elementCostTable.GetElementCost(rowCt);
            
        }
        
        // Create header vectors
        int costColumn=-1;
        int rateColumn=-1;
        int qtyColumn=-1;
        int unitColumn=-1;
        int descriptionColumn=-1;
        TableColumnParameters wsp=ws.cp;
         
        for (ct=0; ct <ws.btd.colnum; ct++){
          wsColumn=ws.WSColumn(ct);
          // Only printable worksheet columns to the left of "RC" become leading columns; the
          // column scan stops at the first "RC" heading.
          if (ws.cp.lcolumn[wsColumn].heading.equalsIgnoreCase("RC")) break; //only show prelim rc summary columns
          if (ws.cp.lcolumn[wsColumn].printable){
            prelimColumnNames+=ws.cp.lcolumn[wsColumn].heading+",";
            prelimColumnCount++;
            // Each heading is followed by its width in characters, taken as pixel width / 8. For
            // example, a cwidth of 120 gives 15.
            headerList+=ws.cp.lcolumn[wsColumn].heading+","+ws.cp.lcolumn[wsColumn].cwidth/8+ ",";
            wrapFlags.add(new Boolean(ws.cp.lcolumn[wsColumn].disableWrap==1));
          }
        }
        // The count of 7 covers RC, CC, DESCRIPTION, UNIT, QUANT, RATE and COST. CURR/N adds 1,
        // and %TOT and F add 2.
        colCt=7+prelimColumnCount;
        headerList+="RC,15,CC,5,DESCRIPTION,45,UNIT,5,QUANT,10,RATE,10,COST,12";
        if (PrintDocument.thisProject.printOptions.currenciesFlag&&!PrintDocument.thisProject.printOptions.ignoreCurrencies){  //add a currencies column to the listing
          colCt+=1;
          headerList+=",CURR/N,10";
        }
        headerList+=",%TOT,7,F,3";
        colCt+=2;
     
    
        totalWidth=PopulateHeaderVector(pd,ws,theHeader,wrapFlags,colCt,headerList);
        // This first pass totals the cost of all used resources so that %TOT can be computed.
        // Resources with cc "+" are excluded here and in the listing below.
        for (ct=0; ct<PrintDocument.thisProject.localResources.GetSize(); ct++){
          try{
              // qty is indexed from 0, while ParseRecord takes a 1-based record number.
              if (PrintDocument.thisProject.rcQty.qty[ct]!=0){
                  PrintDocument.thisProject.localResources.ParseRecord(ct+1);
                  if (!PrintDocument.thisProject.localResources.cc.equals("+")) totalCost+=PrintDocument.thisProject.rcQty.qty[ct]*PrintDocument.thisProject.localResources.rate; //rcQty.qty is a double...
              }
          }
          catch(Exception e){VJClient.ExceptionError(String.format("rcQTY[%d] failed",ct),e);}
            
        }
        
       
        //process all the resource usage cells
        for (ct=0; ct<PrintDocument.thisProject.localResources.GetSize(); ct++){
            if (PrintDocument.thisProject.rcQty.qty[ct]!=0 || !PrintDocument.thisProject.printOptions.excludeUnusedResources ){

                
                PrintDocument.thisProject.localResources.ParseRecord(ct+1);
                if (!PrintDocument.thisProject.localResources.cc.equals("+")){
                    cost=PrintDocument.thisProject.rcQty.qty[ct]*PrintDocument.thisProject.localResources.rate; //again, .qty is a double
                    int whichTotal=-1;
                    //whip through the custom columns
                    lineVector.setSize(0);
                    for (int ct1=0; ct1<prelimColumnCount; ct1++){
                        // headerList alternates name and width, so field (ct1*2)+1 is the heading
                        // of leading column ct1.
                        wsColumn=PrintDocument.thisProject.localResources.td.FindColumn(Utilities.GetFieldFromList(headerList,(ct1*2)+1));
                        lineVector.add(PrintDocument.thisProject.localResources.currentResource.get(wsColumn));
                    }
                    
                    lineVector.add(PrintDocument.thisProject.localResources.rc );
                    lineVector.add( PrintDocument.thisProject.localResources.cc);
                    lineVector.add(PrintDocument.thisProject.localResources.description );
                    lineVector.add(PrintDocument.thisProject.localResources.unit);
                    lineVector.add(Convert.AttributedText( Convert.DoubleToString(PrintDocument.thisProject.rcQty.qty[ct]),Constants.right_justify,4));
                    lineVector.add( Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.localResources.rate), Constants.right_justify,PrintDocument.thisProject.precisions.rate) );
                    lineVector.add(ProjectReports.AttributedText(pd,7+prelimColumnCount,Convert.DoubleToString(cost),Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    undefinedCost-=cost;
                    if (PrintDocument.thisProject.printOptions.currenciesFlag&&!PrintDocument.thisProject.printOptions.ignoreCurrencies){
                        lineVector.add(PrintDocument.thisProject.localResources.td.GetString(ct,"CURR/N"));
                    }
                    // If no resource has a cost, totalCost is 0 and this percentage becomes NaN or
                    // infinity.
                    lineVector.add(ProjectReports.AttributedText(pd, 8+prelimColumnCount,Convert.DoubleToString( cost /totalCost*100.0),Constants.right_justify, 2));
                    lineVector.add( PrintDocument.thisProject.localResources.flag);
                    // Units beginning with '*', '#' or '!' select running total level 0, 1 or 2.
                    // In those rows the COST and %TOT cells show that level's running total in
                    // place of the row's own values.
                    if (!PrintDocument.thisProject.printOptions.rcUsageInCostOrder){ //total marker units show the running totals
                         switch( Convert.GetChar(Utilities.ta.GetText( PrintDocument.thisProject.localResources.unit),0)){
                                    case'*':whichTotal=0;
                                        break;
                                    case'#':whichTotal=1;
                                        break;
                                    case'!':whichTotal=2;
                                        break;
                                    default: break;
                          }
                          if (whichTotal>=0){
                            // Index 6 and 7 of columnTotal are read without adding
                            // prelimColumnCount, while the cells written are 7+prelimColumnCount
                            // and 8+prelimColumnCount.
                            lineVector.set(7+prelimColumnCount,Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichTotal][6]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
                            lineVector.set(8+prelimColumnCount,Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichTotal][7]),Constants.right_justify,2));
                            // A second character of '*' (code 42) after the marker resets this
                            // total level and every lower-numbered level, so later running totals
                            // start again from zero.
                            if (Convert.GetChar(Utilities.ta.GetText(PrintDocument.thisProject.localResources.unit),1)==42){
                                while(whichTotal>=0){
                                    Arrays.fill(PrintDocument.columnTotal[whichTotal],0.0);
                                    whichTotal--;
                                }
                            }
                          }
                     
                    }
                    if (PrintDocument.thisProject.printOptions.rcUsageInCostOrder){
                        // A clone is required because lineVector is reused and cleared for every
                        // row; adding it directly would leave every body row pointing at the same
                        // vector.
                        theBody.add(((Vector)lineVector.clone())); //don't wrap or calc totals
                    } else{ //wrap and calc totals
                        AddPrintlineVector(theBody, lineVector,pd,wrapFlags);
                    }
                }
            }
        }
        // In cost order, rows are first collected unwrapped, then sorted by the COST column in
        // descending order, and only then wrapped. Wrapping before the sort would split the
        // continuation lines away from their rows.
        if (PrintDocument.thisProject.printOptions.rcUsageInCostOrder){
            //implement sort by cost
            Utilities.SortVectoredArray(theBody, Utilities.FindColumn("COST",theHeader), false, 0, theBody.size()-1, Constants.number_format);
            // This reassigns only the local reference. The caller's theBody vector keeps the
            // sorted rows but does not receive the wrapped result.
            theBody=WrapPrintLineVectors(theBody,pd);
            
            
        }
        
        //add a footer for undefined column items
        lineVector.setSize(0);
        for (ct=0; ct<prelimColumnCount; ct++) lineVector.add("");
        lineVector.add("");
        lineVector.add("");
        lineVector.add(Convert.SetTextColour("Unresourced and Categorised Items/Rounding",255,0,0));
        lineVector.add("");
        lineVector.add("");
        lineVector.add("");
        lineVector.add(Convert.SetTextColour(ProjectReports.AttributedText(pd,7+prelimColumnCount,Convert.DoubleToString(undefinedCost),Constants.right_justify, PrintDocument.thisProject.precisions.cost),255,0,0));
        AddPrintlineVector(theBody, lineVector,pd,wrapFlags);
        //add a footer for a dollar/ccAdjustment line for unrecovered cost category costs
        for (int ccct=0; ccct < PrintDocument.thisProject.ccNumber; ccct++){
            // Only cost categories with a nonzero unresourced cost get their own footer line.
            if (PrintDocument.thisProject.rcQty.unresourcedCCCost[ccct]!=0){
                lineVector.setSize(0);
                for (ct=0; ct<prelimColumnCount; ct++) lineVector.add("");
                lineVector.add("");
                lineVector.add("");
                lineVector.add("Unresourced Items with Cost Category '"+ Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ccct+1)+"'");
                lineVector.add("");
                lineVector.add("");
                lineVector.add("");
                lineVector.add(ProjectReports.AttributedText(pd,7+prelimColumnCount,Convert.DoubleToString(PrintDocument.thisProject.rcQty.unresourcedCCCost[ccct]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
                AddPrintlineVector(theBody,lineVector,pd,wrapFlags);
            }
        }
        // The page is padded before the grand total is added, so the totals line falls at the end
        // of a page.
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
        //add totals to bottom of listing
        lineVector.setSize(0);
        for (ct=0; ct<prelimColumnCount; ct++) lineVector.add("");
        lineVector.add("");
        lineVector.add("");
        lineVector.add("Totals for Resource Usage and Costs Listing");
        lineVector.add("");
        lineVector.add("");
        lineVector.add("");
        // colCt is reused here as the index of the %TOT column, since its earlier meaning as a
        // column count is no longer needed.
        colCt=Utilities.FindColumn("%TOT",theHeader);
        // The grand totals come from running total level 2.
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][7+prelimColumnCount]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        lineVector.add("");
        lineVector.add("");
        Utilities.SetCell(lineVector,colCt,Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][colCt]),Constants.right_justify,2));
        AddPrintlineVector(theBody, lineVector,pd,wrapFlags); //now wrap the stuff
        return true;
        }
        catch(Exception e){VJClient.ExceptionError(e); return false;}
    }
    
    
    public  static Vector CreateSectionTotalsVector(PrintDocument pd,String title,TableData ws, Vector header, int whichElement){
        Vector v=new Vector();
        // When no detail or breakdown option is set, every column is handled as a summary column.
        int startDetails=header.size();
        int colCt=0,offset=0;
        String s;
        double subTotalQty=0;
        
        if (PrintDocument.thisProject.printOptions.detailFlag||PrintDocument.thisProject.printOptions.includeCCBreakdowns){
            // indexOf returns -1 if there is no "Mhrs" heading, and the loop below then adds no
            // summary cells.
            if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) startDetails=header.indexOf("Mhrs");
            else if (PrintDocument.thisProject.printOptions.includeMarkups) startDetails=Utilities.FindColumn("CC ADJ", header);
            if (PrintDocument.thisProject.printOptions.includeWUS){
                v.add("");
                v.add("");
                colCt=2;
            }
        }
        if (PrintDocument.thisProject.printOptions.includeCurrencies) startDetails=Math.min(startDetails,Utilities.FindColumn(PrintDocument.thisProject.currencies.code[0],header));
        while(colCt<startDetails){
            s="";
            if (colCt==Utilities.FindColumn("CALC", header)) v.add(s);
            else {
                int wsCol=ws.FindColumn(Utilities.ta.GetText((String)header.get(colCt)));
                if (wsCol>=0){
                    // offset is always 0, so the total index matches the header column.
                    if (ws.cp.lcolumn[wsCol].coltotal!=0&&PrintDocument.columnTotal[whichElement][colCt+offset]!=0){
                        s=Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichElement][colCt+offset]),false,true,false,Constants.right_justify,0);
                    }
                    if (ws.cp.DescriptionColumn==wsCol) s=Convert.AttributedText(title+" ("+PrintDocument.thisProject.currencySymbol+") ",false,true,false,Constants.right_justify);
                }
                v.add(s);
            }
            colCt++;
        }
        // Columns from startDetails onward are printed only when markups, CC breakdowns or
        // currencies are shown. Otherwise the row stays shorter than the header.
        if (((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) || PrintDocument.thisProject.printOptions.includeCCBreakdowns) || PrintDocument.thisProject.printOptions.includeCurrencies){
            while(colCt<header.size()){
                double value=PrintDocument.columnTotal[whichElement][colCt];
                if (value!=0) s=Convert.AttributedText(Convert.DoubleToString(value),Constants.right_justify,PrintDocument.thisProject.GetPrecision(ws, ws.FindColumn((String)header.get(colCt))));
                else s="";
                v.add(s);
                colCt++;
            }
        }
        // The title overwrites the description cell, replacing the "(symbol)" text set in the
        // loop.
        Utilities.SetCell(v,Utilities.Find(header,ws.cp.lcolumn[ws.cp.DescriptionColumn].heading,false), Convert.AttributedText(title,Constants.centre_justify));
        return v;
    
    }
    
    public static JTable EnhancedHeader(PrintDocument pd){
        JTable head;
        Object[] headings={"","",""};
        
        Object[][] data={
              {"",  "Job No.: ",PrintDocument.thisProject.jobNumber},
              { PrintDocument.thisProject.title, "Cost Base Date: ", PrintDocument.thisProject.costBaseDate},
              {  PrintDocument.thisProject.subTitle, PrintDocument.thisProject.projectMeasureUnit+" (m2): ", Convert.DoubleToString(PrintDocument.thisProject.gfa)},
              {"","Date Printed: ",Utilities.CurrentDate()}
            };
        head=new JTable(data,headings);
        head.setFont(PrintDocument.thisFont.deriveFont(Font.BOLD,10));
        head.setShowHorizontalLines(false);
        head.setShowVerticalLines(false);
        head.getTableHeader().setVisible(false);
        head.setBorder(General.Global.lineBorder);
        head.setRowHeight(16);
        head.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        Table.SetColumnWidths(head,"330,60,60");
        return head;
    }
    
    public static void FillBodyVectorsToEndOfPage(Vector theBody,int rowsPerPage,Vector lineVector){
        // Rounds the body length up to the next page boundary, minus one row. Example: 45 rows, 20
        // per page gives (46/20+1)*20-1 = 59, so blanks fill to 59 rows.
        int lastLine=theBody.size()+1;
        Vector v=(Vector)lineVector.clone();
        
         // Integer division is intended here; it yields the number of full pages already used,
         // counting the pending footer row.
         lastLine/=rowsPerPage;
         lastLine+=1; lastLine*=rowsPerPage;lastLine--; //keep footer lines together on a page
       
        // The same cleared vector is added for every filler row, so all filler rows share one
        // instance.
        Utilities.ClearVectorElements(v); // clear all entries
        while(theBody.size()<lastLine) theBody.add(v);
    }
    
    public static int IsHeading(String text){
        // The first character carries the text attribute. Only codes 2, 3, 4, 6, 7 and 8 can mark
        // a heading.
        int attribute=Convert.GetChar(text,0);
        int pos=1;
        int type=1;
        int uppercaseNumber=0;
        
        switch(attribute){
            case 2: ;
            case 3: ;
            case 4: ;
            case 6: ;
            case 7: ;
            case 8: for (pos=1; pos<text.length(); pos++) //must have at least one uppercase char
                    if (Character.isUpperCase(text.charAt(pos))) uppercaseNumber++;
                    // This returns 2 when at least half of the characters are uppercase. For
                    // example, "xABCD" has a length of 5 and 4 uppercase letters, and 5/4 = 1 is
                    // less than 2.
                    if (uppercaseNumber>0 && text.length()/uppercaseNumber<2) type=2; // must be 50% uppercase
                    return type;
            
            default: return 0;
        }
        
    }
    
    public static void CreatePrintCCUsageVectors(PrintDocument pd, TableData wsl, Vector theHeader, Vector theBody, int rowsPerPage,boolean mode){
        int ct,rowCt,colCt;
        Vector lineVector=new Vector(),rowVector=new Vector();
        int totalWidth=0;
        double undefinedCost;
        
        undefinedCost=0;
        for (rowCt=PrintDocument.thisProject.printOptions.firstElement; rowCt<= PrintDocument.thisProject.printOptions.lastElement; rowCt++){
            undefinedCost+=PrintDocument.thisProject.elementCostTable.GetElementCost(rowCt);
            
        }
        // This replaces the element-cost sum computed above with the item cost plus CC adjustment.
        undefinedCost=PrintDocument.thisProject.itemCosts.Cost()+PrintDocument.thisProject.itemCosts.CCAdjustment(); //totals + rnd_error
        
        // The trailing space and "Other" add one extra field to each list, for the category beyond
        // those named.
        String codes=PrintDocument.thisProject.ccList+" ";
        String names= PrintDocument.thisProject.ccNames+"Other";
        
        colCt=6;
        totalWidth=PopulateHeaderVector(pd, wsl, theHeader, null, colCt, "CC,5,NAME,45,DJCOST,12,%ADJ,10,CC ADJ,10,COST,12");
        
        for (ct=0; ct < PrintDocument.thisProject.ccNumber; ct++){
            lineVector.setSize(0);
            lineVector.add(Utilities.GetFieldFromList(codes,ct+1));
            lineVector.add(Utilities.GetFieldFromList(names,ct+1));
            lineVector.add(AttributedText(pd,2,Convert.DoubleToString(PrintDocument.thisProject.itemCosts.cost[ct]),Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            // The %ADJ cell is left blank on every category row.
            lineVector.add("");
            lineVector.add(AttributedText(pd,4,Convert.DoubleToString(PrintDocument.thisProject.itemCosts.ccAdjustment[ct]),Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            lineVector.add(AttributedText(pd,5,Convert.DoubleToString(PrintDocument.thisProject.itemCosts.cost[ct]+PrintDocument.thisProject.itemCosts.ccAdjustment[ct]),Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            undefinedCost-=(PrintDocument.thisProject.itemCosts.cost[ct]+PrintDocument.thisProject.itemCosts.ccAdjustment[ct]);
            AddPrintlineVector(theBody,lineVector,pd);
        }
        //add the rounding terms
        lineVector.setSize(0);
        lineVector.add("");
        lineVector.add(Convert.SetTextColour("Undefined/Rounding",255,0,0));
        lineVector.add(Convert.SetTextColour(AttributedText(pd,2,Convert.DoubleToString(undefinedCost),Constants.right_justify, PrintDocument.thisProject.precisions.cost),255,0,0));
        lineVector.add("");
        lineVector.add("");
        lineVector.add(Convert.SetTextColour(AttributedText(pd,5,Convert.DoubleToString(undefinedCost),Constants.right_justify, PrintDocument.thisProject.precisions.cost),255,0,0));
        AddPrintlineVector(theBody,lineVector,pd);
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
        
        lineVector.setSize(0);
        lineVector.add("");
        lineVector.add("Total of STANDARD Cost Categories");
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][2]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][3]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][4]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][5]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        AddPrintlineVector(theBody,lineVector,pd);
    }
    
}
