package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import General.Global;
import General.VJClient;

import Message.WorkbookMessage;

import Project.AssignEntity;
import Tables.Worksheet;
import Worksheets.Item;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;
import java.util.Vector;
import javax.swing.JTable;
import lwst.TableData;

public class ProjectReports{

    public static long[] colors={0x6400,0x7D,0x8B0048,0x895C00,0x6F8B,0x5F5F5F};

    public static void AddWUSVectors(PrintDocument pd,double factor,Item item,Vector theBody,
        Vector theHeader,Vector wrapFlags,int level,boolean markedUp)
    {
        try{
            TableData ws=item.td;
            boolean action=false;
            int col=0,qtyColumn=-1,costColumn=-1;
            // Deeper nesting levels pick later colours; anything at level 5 or deeper shares the
            // last colour, so the index stays inside the six-entry array.
            long textColour=colors[Math.min(level,5)];
            int rateColumn,descColumn;
            // Each report column is found by the worksheet's own heading where one is set,
            // otherwise by the fixed name; -1 means the report has no such column.
            if(ws.cp.DescriptionColumn<0)
                descColumn=Utilities.FindColumn("DESCRIPTION",theHeader);
            else descColumn=Utilities.FindColumn(ws.cp.lcolumn[ws.cp.DescriptionColumn].heading,theHeader);
            if(ws.cp.QtyColumn<0)
                qtyColumn=Utilities.FindColumn("QTY",theHeader);
            else qtyColumn=Utilities.FindColumn(ws.cp.lcolumn[ws.cp.QtyColumn].heading,theHeader);
            if(ws.cp.RateColumn<0)
                rateColumn=Utilities.FindColumn("RATE",theHeader);
            else rateColumn=Utilities.FindColumn(ws.cp.lcolumn[ws.cp.RateColumn].heading,theHeader);
            if(ws.cp.CostColumn<0)
                costColumn=Utilities.FindColumn("COST",theHeader);
            else costColumn=Utilities.FindColumn(ws.cp.lcolumn[ws.cp.CostColumn].heading,theHeader);
            Vector newLine=Utilities.CreateBlankVector(theHeader.size());
            if(ws.IsWUS(item.unitRow,ws.cp.RateColumn)){
                // For a rate workup the lines are per unit of the item, so the item quantity is
                // folded into the factor that scales each workup line's quantity and cost.
                factor*=item.qtyValue;
                action=true;
                col=ws.cp.RateColumn;
            }
            // A cost workup overrides a rate workup: col then points at the cost cell, and the
            // factor keeps any quantity already folded in above.
            if(ws.IsWUS(item.unitRow,ws.cp.CostColumn)){
                action=true;
                col=ws.cp.CostColumn;
            }
            if(action){
                TableData rwus=(TableData)ws.Cell(item.unitRow,col);
                Worksheet wt=new Worksheet(PrintDocument.thisProject,rwus,null,-1,-1);
                // Dividing by wsFactor turns the workup's totals into per-unit values; a zero
                // wsFactor would give infinite or NaN quantities.
                if(!PrintDocument.thisProject.printOptions.ignoreWSFactor)
                    factor/=rwus.btd.wsFactor;
                AddWorksheetVariables(pd,wt.td,theBody,theHeader,wt.td.tableVariables,level);
                while(wt.item.FindNextItem(wt.item.unitRow,true,true)){
                  try{
                    // Lines with no cost that carry a resource code add nothing to the report and
                    // are skipped.
                    if(wt.item.costValue==0 && wt.item.td.GetString(wt.item.unitRow,wt.item.td.cp.RCColumn).length()!=0)
                        continue;
                    // Each line starts as a clone of the blank row so that earlier lines' cells
                    // never carry over.
                    Vector lineVector=(Vector)newLine.clone();
                    int ct;
                    //map rwus table to report format
                    for(ct=0;ct<rwus.btd.colnum;ct++){
                        int reportColumn=Utilities.FindColumn(rwus.cp.lcolumn[ct].heading,theHeader);
                        if(reportColumn>-1){
                            if(reportColumn==qtyColumn)
                                lineVector.set(qtyColumn,Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+Convert.DoubleToString(factor*wt.item.qtyValue),Constants.left_justify,
                                    PrintDocument.thisProject.precisions.quant,textColour));
                            else if(reportColumn==rateColumn)
                                lineVector.set(rateColumn,Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+Convert.DoubleToString(wt.item.Rate(markedUp)),Constants.left_justify,
                                    PrintDocument.thisProject.precisions.rate,textColour));
                            else if(reportColumn==costColumn){
                                // A cost that comes from a further workup is shown in red
                                // (0xff0000) rather than the level colour.
                                if(wt.item.RWUSExists() || wt.item.CWUSExists()){
                                        lineVector.set(costColumn,Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                            Convert.DoubleToString(factor*wt.item.Cost(markedUp)),Constants.left_justify,PrintDocument.thisProject.precisions.cost,0xff0000));
                                }else if(item.costValue!=0 || PrintDocument.thisProject.printOptions.whichSpecialReport==2)
                                   lineVector.set(costColumn,Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                        Convert.DoubleToString(factor*wt.item.Cost(markedUp)),Constants.left_justify,PrintDocument.thisProject.precisions.cost,textColour));
                             }else if(reportColumn==descColumn)
                                lineVector.set(reportColumn,Convert.AttributedText(LevelPadding(level)+Convert.HtmlString(wt.item.ReadField(ct)),false,false,true,textColour));
                             else lineVector.set(reportColumn,Convert.AttributedText(Convert.HtmlString(wt.item.ReadField(ct)),false,false,true,textColour));
                        }
                    }
                    //address table descriptors in CWUS and RWUS
                    if(rwus.cp.RCColumn!=0){
                        String rcode=wt.item.ReadField(rwus.cp.RCColumn);
                        if(rcode.length()>0){
                            for(ct=0;ct<Utilities.Find(theHeader,"RC",0);ct++){
                                if(rwus.FindColumn((String)theHeader.get(ct))<0){
                                    if(PrintDocument.thisProject.localResources.Find(rcode,0)>-1){
                                        int srcColumn=PrintDocument.thisProject.localResources.td.FindColumn((String)theHeader.get(ct));
                                        lineVector.set(ct,Convert.SetTextColour(Convert.Attribute(Constants.italicAttribute)+PrintDocument.thisProject.localResources.currentResource.get(srcColumn),(int)textColour));
                                    }
                                }
                            }
                        }
                    }
                    //Collect CC breakdowns
                    if(PrintDocument.thisProject.printOptions.includeCCBreakdowns &&
                        PrintDocument.thisProject.printOptions.whichSpecialReport!=2){
                        boolean otherFlag=true;
                        int printColumn=Utilities.FindColumn("Mhrs",theHeader);
                        String ccName=rwus.GetString(wt.item.unitRow, rwus.cp.CCColumn);
                        // "+" marks a composite resource: its breakdown comes from exploding the
                        // resource's own rate workup, scaled by this line's quantity times the
                        // factor.
                        if(ccName.equals("+")){
                            String rcode=rwus.GetString(wt.item.unitRow, rwus.cp.RCColumn);
                            int position=PrintDocument.thisProject.localResources.Find(rcode,0);
                            // Returning here ends the whole method, not just this line: every
                            // later workup line of this item is dropped, this line is never added
                            // to the body and the worksheet is not disposed.
                            if(wt.item.costValue==0 || rcode.equals(""))
                                return;
                            if(position>-1){
                                try{
                                    ItemCosts ic=new ItemCosts(PrintDocument.thisProject);
                                    // The composite's own wsFactor is read first so its man-hours
                                    // can be brought back to per-unit values.
                                    double compositeWSFactor=((TableData)((Vector)PrintDocument.thisProject.localResources.td.tableData.get(position)).get(
                                        PrintDocument.thisProject.localResources.td.cp.RateColumn)).btd.wsFactor;
                                    RCQTY qty=new RCQTY(PrintDocument.thisProject);
                                    PrintDocument.thisProject.ExplodeRWUS(PrintDocument.thisProject.localResources.td,position,PrintDocument.thisProject.localResources.td.cp.RateColumn,wt.item.qtyValue*factor,qty);
                                    qty.CollectCCBreakdowns(ic);
                                    lineVector.set(printColumn,
                                        Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                        ic.Manhours()/compositeWSFactor,Constants.left_justify,
                                        PrintDocument.thisProject.GetManHoursPrecision(item.td),textColour));
                                    // The cost-centre columns follow the man-hours column, which
                                    // takes the first position.
                                    printColumn++;
                                    // The loop runs to ccNumber-1 because the last cost bucket is
                                    // printed under "Other"; list fields are counted from 1, so
                                    // ct+1 is used.
                                    for(ct=0;ct<(PrintDocument.thisProject.ccNumber-1);ct++){
                                        if(markedUp){
                                            lineVector.set(Utilities.FindColumn(Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ct+1),theHeader),
                                                Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                                ic.BidValue(ct),Constants.left_justify,0,textColour));
                                        }else lineVector.set(Utilities.FindColumn(Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ct+1),theHeader),
                                            Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                            ic.cost[ct],Constants.left_justify,0,textColour));
                                    }
                                    // The last cost entry is the unallocated share, printed only
                                    // when non-zero.
                                    if(ic.cost[ic.cost.length-1]!=0)
                                        lineVector.set(Utilities.FindColumn("Other",theHeader),Convert.AttributedText(Convert.DoubleToString(ic.cost[ic.cost.length-1]),
                                            Constants.left_justify,0,textColour));
                                }catch(Exception e){
                                    // The status display is hidden while the error is shown and
                                    // brought back afterwards, so the error is not covered.
                                    Constants.status.Hide();
                                    VJClient.ExceptionError("Invalid Composite "+rcode,null,true);
                                    Constants.status.Show();
                                }
                            }

                        }else{
                            try{
                                // "Other" is filled only when this line has no workup of its own
                                // and no cost centre below matches its name.
                                otherFlag=!wt.item.CWUSExists()&&!wt.item.RWUSExists();
                                // Only labour lines measured in hours ("MHR" or "HR") put their
                                // quantity in the man-hours column.
                                if(ccName.startsWith("LA") && (wt.item.unit.toUpperCase().startsWith("MHR") ||
                                    wt.item.unit.toUpperCase().startsWith("HR")))
                                        lineVector.set(printColumn,Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                            wt.item.qtyValue*factor,Constants.left_justify,
                                            PrintDocument.thisProject.GetManHoursPrecision(wt.item.td),textColour));
                                printColumn++;
                                for(ct=0;ct<(PrintDocument.thisProject.ccNumber-1);ct++){
                                    if(ccName.startsWith(Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ct+1))){
                                        lineVector.set(Utilities.FindColumn(Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ct+1),theHeader),
                                            Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                            wt.item.itemCosts.CCCost(ct,markedUp)*factor,Constants.left_justify,0,textColour));
                                        otherFlag=false;
                                    }
                                }
                                if(otherFlag)
                                    lineVector.set(Utilities.FindColumn("Other",theHeader),Convert.AttributedText(Convert.DoubleToString(wt.item.costValue*factor),
                                        Constants.left_justify,0,textColour));
                            }catch(Exception e){
                                VJClient.ExceptionError("AddWUSVectors",e);
                            }
                        }
                    }
                    //Collect this line into the body vector
                    AddPrintlineVector(theBody,lineVector,pd,wrapFlags);
                    //Collect Dimension Sublines
                   if(PrintDocument.thisProject.printOptions.includeWorkupDimensions){
                        // Dimension sublines go in the report column that matches the workup's
                        // description heading.
                        int descriptionColumn=Utilities.FindColumn(rwus.cp.lcolumn[rwus.cp.DescriptionColumn].heading,theHeader);
                        if(rwus.IsTableData(wt.item.unitRow,rwus.cp.QtyColumn) && descriptionColumn>=0)
                            AddDimensionLineVectors(pd,(TableData)rwus.Cell(wt.item.unitRow,rwus.cp.QtyColumn),theBody,newLine,descriptionColumn);
                    }
                    //Collect bill and direct assignments
                    if(PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeWUS){
                        AssignEntity aa=PrintDocument.thisProject.ba.FindEntity(wt.item.bqRef);
                        if(aa!=null)AddItemAssignments(pd,1,"Bill Assignments",wt.item,aa,theBody,theHeader,wrapFlags);
                        // A direct assignment is written as "<name" with an optional
                        // ";multiplier"; with no multiplier, fact stays 1 and the outer factor is
                        // not applied.
                        if(wt.item.assign.startsWith("<")){
                            aa=PrintDocument.thisProject.da.FindEntity(wt.item.assign.substring(1));
                            if(aa!=null){
                                int pos=wt.item.assign.indexOf(";");
                                double fact=1;
                                if(pos>=0)
                                    fact=factor*Convert.StringToDouble(wt.item.assign.substring(pos+1));
                                // The amount is the line cost over the assignment target; a zero
                                // target gives an infinite or NaN share.
                                AddItemAssignments(pd,(wt.item.costValue*fact)/(double)aa.target,
                                    "Direct Assignments",wt.item,aa,theBody,theHeader,wrapFlags);
                            }
                        }
                    }
                    //recursive call
                    AddWUSVectors(pd,factor,wt.item,theBody,theHeader,wrapFlags,level+1);
                }catch (Exception e){
                    // A failure on one workup line is reported and the loop goes on with the next
                    // line.
                    VJClient.ExceptionError("Listing WUSVectors for BQREF '"+item.bqRef+"'",e,true);
                  } 
                }
                // The temporary worksheet is disposed only when the loop ends normally.
                wt.dispose();
            }
       }catch (Exception e){
            String message="AddWUSVectors at '"+item.bqRef+"::"+item.description+"'";
            VJClient.ExceptionError(message,e,true);
        } 
    }

/**
 * Every cell made here is also added into the page totals for its report column.
 */
public static String AttributedText(PrintDocument pd,int column, String s, int justification,int precision)
{ pd.AdjustTotals(column, s);
  return Convert.AttributedText(s,false,false,false,justification,precision);
}

/**
 * Maps a worksheet column to the report by heading; an unmatched column yields an empty string and
 * adds nothing to the totals.
 */
public static String AttributedText(PrintDocument pd,int wsCol,String s,TableData td,Vector reportHeader)
{ int reportColumn=Utilities.FindColumn(td.cp.lcolumn[wsCol].heading,reportHeader);
  if(reportColumn>-1)
      return (AttributedText(pd,reportColumn, s, td.cp.lcolumn[wsCol].allign,PrintDocument.thisProject.GetPrecision(td.cp.lcolumn[wsCol].decplaces)));
 else return("");
}
    
  /////////////////////////////////////////////////////////////////////////////////////////////////
 //                               Print report types                                            //
/////////////////////////////////////////////////////////////////////////////////////////////////
public static void DoPrintNormalSummary(PrintDocument pd){
    String pageTitle,pageNumberPrefix;
    Vector headingVector=new Vector(),bodyVector=new Vector();
    int ct=0,rowsPerPage;
    if(PrintDocument.thisProject.printOptions.detailFlag){
        pageTitle="DETAILED SUMMARY";
        if(PrintDocument.thisProject.printOptions.includeMarkups)
            pageTitle=pageTitle.concat(" (With Markups)");
    }else pageTitle="GENERAL SUMMARY";
    PrintDocument.rowHeight=PrintRowHeight(pd);
    // The fixed header block takes 52 units at the top, and 22 are kept at the bottom of the page.
    PrintDocument.bodyStart=52;
    PrintDocument.bodyHeight=PrintDocument.pageDepth-PrintDocument.bodyStart-22;
    // One row is kept back from the rows that fit, leaving room for a totals or carried-forward
    // line.
    rowsPerPage=(PrintDocument.bodyHeight/PrintDocument.rowHeight)-1;
    // Cost-centre breakdowns switch to the detail font, which the header table then uses too.
    if(PrintDocument.thisProject.printOptions.includeCCBreakdowns)
        PrintDocument.thisFont=Global.estimatorDefaults.printerDefaults.detailFont;
    String headings[]={"",""};
    Object data[][]={{Convert.AttributedText(pageTitle,false,true,false),PrintedCompanyName(pd)},
        {"PROJECT:"+PrintDocument.thisProject.title,Convert.AttributedText("DATE:"+Utilities.CurrentTime(),Constants.right_justify)},
        {"SubTitle:"+PrintDocument.thisProject.subTitle,Convert.AttributedText("Bid Currency:"+PrintDocument.thisProject.bidCurrency,Constants.right_justify)}};
    JTable head=new JTable(data,headings);
    head.setFont(PrintDocument.thisFont);
    head.setShowHorizontalLines(false);
    head.setShowVerticalLines(false);
    head.getTableHeader().setVisible(false);
    // Distributions are gathered only when markups, breakdowns or currencies need them, and before
    // the body vectors are built from them.
    if(PrintDocument.thisProject.printOptions.detailFlag || PrintDocument.thisProject.printOptions.includeCCBreakdowns || PrintDocument.thisProject.printOptions.includeCurrencies){
        if(PrintDocument.thisProject.printOptions.includeMarkups || PrintDocument.thisProject.printOptions.includeCCBreakdowns || PrintDocument.thisProject.printOptions.currenciesFlag)
            PrintDocument.thisProject.CollectDistributions();
        // The page number prefix marks detailed (DS/) or general (GS/) summaries.
        pageNumberPrefix="DS/";
    }else pageNumberPrefix="GS/";
    CreateNormalSummaryVectors(pd,headingVector,bodyVector,
       PrintDocument.thisProject.printOptions.firstElement,PrintDocument.thisProject.printOptions.lastElement,rowsPerPage);
    if(PrintDocument.thisProject.printOptions.exportToExcel)
        PrintDocument.InterfaceWithWorkbook(new WorkbookMessage(2,
            PrintDocument.thisProject.printOptions.csvFileName,bodyVector,headingVector,"Project Summary",
            PrintDocument.thisProject.fmt.GetColumnWidths(headingVector),PrintDocument.thisProject.printOptions.combinedExcel));
    if(PrintDocument.thisProject.printOptions.updateExel)
        UpdateExcelWorkBook(pd,bodyVector,headingVector,true,true);
    PrintPages(pd,PrintDocument.thisProject.fmt,head,headingVector,bodyVector,pageNumberPrefix,rowsPerPage);
    // The vectors are cleared and a collection is requested so the report data can be freed after
    // printing.
    headingVector=null;
    bodyVector=null;
    Utilities.DoGarbageCollection();
}


}
