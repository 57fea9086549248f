package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import General.Global;
import General.VJClient;

import Project.AssignEntity;

import Worksheets.Formula;
import Worksheets.Item;
import java.util.Vector;
import lwst.TableColumnParameters;
import lwst.TableData;
import lwst.TableVariables;
import Common.LMessage;
import General.EstimatorDefaults;
import Message.WorkbookMessage;
import Project.Element;
import Project.Project_2;
import Tables.EWSTable;
import Tables.Worksheet;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import lwst.Table;

/**
 * Holds only static members: every report reads the project through PrintDocument.thisProject and
 * writes running totals into the shared PrintDocument.columnTotal rows, so whatever one builder
 * adds stays there until ClearTotals or an explicit Arrays.fill resets it.
 */
public class ProjectReports
{
// variables about pages of the print document
public static int summaryPageNumber[];	// page numbers on which the summary appeared

// option variables
public static long[] colors= {25600L, 125L, 9109576L, 9001984L, 28555L, 6250335L};

/**
 * Thirty-four spaces used by LevelPadding, which takes two spaces per level from the end of this
 * string. That limits the usable levels to 0 through 17; a deeper level gives substring a negative
 * start and throws.
 */
public static String padding= "                                  ";

/**
 * Section total per element, at index element-1. It is written alongside summaryPageNumber by
 * CreateBQSectionVectors, then printed and totalled into column 3 by CreateBQSummaryVectors.
 */
public static double[] summaryCost;

public static double parseFactor= 0.95;

// add an element to a string vector collection
public static void AddCollectionElement(Vector collection, String title, double amount)
{
Vector v= new Vector();
v.add(title);
v.add(Convert.DoubleToString(amount));
collection.add(v);
}

// add all the vectors from one vector to another
public static void AddPrintLines(Vector to, Vector from)
{
// Each row is cloned, so a later change to a copied row leaves the source rows in mainHeading or
// subHeading unchanged. CreateBQSectionVectors relies on this when it appends " (Cont'd)" to the
// copied heading; Vector.clone copies the row's element list, and its strings are immutable.
for (int ct=0; ct<from.size(); ct++)
	to.add(((Vector)from.get(ct)).clone());
}

// update the excel spreadsheet with the current body and heading
public static void UpdateExcelWorkBook(PrintDocument pd, Vector bodyVector, Vector headingVector, boolean summary, boolean checkMapping)
{
// The mapping from report columns to workbook columns is stored on the project, so later sections
// of the same run can reuse it instead of asking the user again.
int mapping[];
if (summary)
	{
	// A summary always asks for a fresh mapping and stores it as the summary mapping.
	PrintDocument.thisProject.summaryColumnMapping= pd.RequestExcelColumnMapping(PrintDocument.thisProject.frame, headingVector, summary);
	mapping= PrintDocument.thisProject.summaryColumnMapping;
	}
else    
     	{
        // A section reuses the stored mapping unless the caller forces a check, or the stored
        // mapping's length no longer equals the heading count plus two. For example, an 8-column
        // heading expects a mapping of length 10, so a section with a 9-column heading triggers a
        // new request.
        if (checkMapping || PrintDocument.thisProject.sectionColumnMapping.length!=headingVector.size()+2)
		PrintDocument.thisProject.sectionColumnMapping= pd.RequestExcelColumnMapping(PrintDocument.thisProject.frame, headingVector, summary);
	mapping= PrintDocument.thisProject.sectionColumnMapping;
     	}

// The workbook update itself is done by PrintDocument, with whichever mapping was chosen above.
pd.UpdateExcelWorkBook(bodyVector, headingVector, mapping, summary);
}

// wrap the print lines in the vector
public static Vector WrapPrintLineVectors(Vector masterVector, PrintDocument pd)
{
// A shallow snapshot of the rows is taken before the master is emptied. The loop can then re-add
// each original row through AddPrintlineVector, which applies line wrapping, into the same master
// object that is returned. CreateRCUsageVectors uses this after sorting unwrapped rows by cost.
Vector wrappedVector= (Vector)masterVector.clone();
masterVector.setSize(0);

for (int row=0; row<wrappedVector.size(); row++)
	AddPrintlineVector(masterVector, (Vector)wrappedVector.get(row), pd, null);
return masterVector;
}

// add a print line to the vector
public static void AddPrintlineVector(Vector masterVector, Vector newline, PrintDocument pd)
{
// Adds a line without per-column wrap flags.
AddPrintlineVector(masterVector, newline, pd, null);
}

public static void AddPrintlineVector(Vector masterVector, Vector newline, PrintDocument pd, Vector wrapFlag)
{
// All line adding, including any splitting of long cells into extra rows, is done by
// PrintDocument.AddPrintlineVector. A null wrapFlag passes no per-column wrap choices.
PrintDocument.AddPrintlineVector(masterVector, newline, wrapFlag);
}

/**
 * Adds one red line per non-blank row of a dimension sub-table. Each line is a copy of newLine
 * with only the report's description column replaced, so any other cells already set in newLine
 * are repeated on every dimension line.
 */
public static void AddDimensionLineVectors(PrintDocument pd, TableData qwus, Vector theBody, Vector newLine, int descriptionColumn)
{
TableColumnParameters qwsp= qwus.cp;

// Nothing is added when the dimension table has no value column, because both text layouts below
// refer to it.
if (qwus.ValueColumn()>=0)
     	{
	for (int row=0;row<qwus.tableData.size();row++)
		{
		Formula form;
		String field, dimText= ">> "; boolean blank= true;
		// A row counts as blank only when all of its btd.colnum cells are empty strings; blank
		// rows add no line at all.
		for (int ct=0; ct<qwus.btd.colnum; ct++)
			if (qwus.GetString(row,ct).length()!=0) blank= false;

		if (!blank)
			{
	        	try
	                	{
				form= new Formula(PrintDocument.thisProject, qwus);

				// numberOfTerms counts the factors joined after DIM1 and decides whether " =
				// value" is appended.
				int term= 1, numberOfTerms= 0;
				int commentColumn= qwsp.FindColumn("Comments"); // look for comments column

	       			// Expanded form joins the non-empty DIM2, DIM3 and FACTOR cells to DIM1 with '
	       			// * '. For example, DIM1 2, DIM2 3, DIM3 empty, FACTOR 0.5 and a value cell of
	       			// 3 give '>> 2 * 3 * 0.5 = 3'.
	       			if (!Global.preferences.showDimensionsCompressed)
					{
					numberOfTerms= 0;
					dimText+= qwus.GetString(row,"DIM1");
					field= qwus.GetString(row,"DIM2");
					if (field.length()>0) {numberOfTerms++; dimText+=" * "+field;}
					field= qwus.GetString(row,"DIM3");
					if (field.length()>0) {numberOfTerms++; dimText+=" * "+field;}
					field= qwus.GetString(row, "FACTOR");
					if (field.length()>0) {numberOfTerms++; dimText+=" * "+field;}
					}
				else
					{
					// Compressed form replaces the whole text, including the '>> ' prefix, with
					// the value column's formula after variable substitution for this row.
					// numberOfTerms stays 0, so no result is appended.
					dimText= form.DoSubstitutions(qwus, qwsp.lcolumn[qwus.ValueColumn()].forms, row, qwus.ValueColumn());
					}

				// A lone DIM1 would only repeat itself after '=', so the result is added only when
				// at least one extra term was joined.
				if (numberOfTerms>0)
					dimText+= " = " + qwus.GetString(row, qwus.ValueColumn());

				// A 'Comments' column, when present and filled for this row, is appended after ' ;
				// '.
				if (commentColumn>=0)
					{
					String text= qwus.GetString(row, commentColumn);
					if (text.length()>0)
						dimText+= " ; " + text;
					}
	                	}
	        	catch (Exception e)
                		{VJClient.ExceptionError("AddDimensionLineVectors",e);}


		// Reached even when the try block failed, so a line with whatever text was built before
		// the error is still added. The clone gives each dimension line a row object of its own in
		// theBody.
		Vector dimLine= (Vector)newLine.clone();
		dimLine.set(descriptionColumn, Convert.SetTextColour(dimText, 255,0,0));
		AddPrintlineVector(theBody, dimLine, pd);
		}
	}
}
}

/**
 * Lists the resources of one assignment entity under a red title: a blank row, the title row, one
 * row per non-zero quantity whose resource is not a composite ('+'), and a closing blank row.
 * Quantities and amounts are scaled by factor, and if any step throws, an error text is put in
 * cell 3 of the row in progress, which is then added.
 */
public static void AddItemAssignments(PrintDocument pd, double factor, String title, Item item, AssignEntity ba, Vector theBody, Vector theHeader, Vector wrapFlags)
{
long textColour= colors[0];
Vector newLine= Utilities.CreateBlankVector(theHeader.size());
try
	{
	// A copy of the blank row is added first, because newLine itself becomes the title row on the
	// next lines and stays in theBody.
	theBody.add(newLine.clone());
	Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.DescriptionColumn].heading, theHeader, Convert.SetTextColour("<b><u>" + title, 255, 0, 0));
	theBody.add(newLine);

	// ba.qty is indexed by resource position. ParseRecord takes the 1-based record number ct+1 and
	// loads that resource's rc, cc, description, unit and rate into localResources for the cells
	// below.
	for (int ct=0; ct<ba.qty.length; ct++)
		{
		if (ba.qty[ct]!=0)
			{
			PrintDocument.thisProject.localResources.ParseRecord(ct+1);
			// Composite resources, whose cost category is '+', are left out of the assignment
			// listing.
			if (!PrintDocument.thisProject.localResources.cc.equals("+"))
		        	{
	      		        newLine= Utilities.CreateBlankVector(theHeader.size());
        		       	
		               	Utilities.SetCell(newLine, "RC", theHeader, Convert.SetTextColour(PrintDocument.thisProject.localResources.rc, 0,0,150));
                               	Utilities.SetCell(newLine, "CC", theHeader, Convert.SetTextColour(PrintDocument.thisProject.localResources.cc, 0,0,150));
                               	Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.DescriptionColumn].heading, theHeader, Convert.AttributedText(PrintDocument.thisProject.localResources.description, 0,0,150));
                               	Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.UnitColumn].heading, theHeader, Convert.AttributedText(PrintDocument.thisProject.localResources.unit, Constants.left_justify, -1, 0,0,150));
				// Worked example: qty 4 with factor 0.5 prints a quantity of 2. With a current
				// rate of 10, the ASSIGNED cell then shows 4*0.5*10 = 20.
				Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.QtyColumn].heading, theHeader, Convert.AttributedText(""+ba.qty[ct]*factor, Constants.right_justify, 0,0,0,150));
				Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.RateColumn].heading, theHeader, Convert.AttributedText(""+PrintDocument.thisProject.localResources.rate, Constants.right_justify, 0,0,0,150));
                               	Utilities.SetCell(newLine, "ASSIGNED", theHeader, Convert.AttributedText(""+ba.qty[ct]*factor*PrintDocument.thisProject.localResources.GetCurrentRate(), Constants.left_justify, 0,0,0,150));


				// With breakdowns on, the same amount is also placed in the resource's cost-centre
				// column. FindCC gives a 0-based position in ccList, whose fields are read
				// 1-based, so ccno+1 is used; an unknown cost centre (-1) goes to the 'Other'
				// column.
				if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) // see if we need to include cost summaries for this CC
					{
                       			int ccno= PrintDocument.thisProject.FindCC(PrintDocument.thisProject.localResources.cc);
                       			if (ccno==-1)
                               			Utilities.SetCell(newLine, "Other", theHeader, Convert.AttributedText(""+ba.qty[ct]*factor*PrintDocument.thisProject.localResources.GetCurrentRate(), Constants.left_justify, 0,0,0,150));
                       			else
                               			Utilities.SetCell(newLine, Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ccno+1), theHeader, Convert.AttributedText(""+ba.qty[ct]*factor*PrintDocument.thisProject.localResources.GetCurrentRate(), Constants.left_justify, 0,0,0,150));
				       	}

				theBody.add(newLine);
			        }
			}

		}
                // Closing blank row, added after the loop even when no resource row qualified.
                theBody.add(Utilities.CreateBlankVector(theHeader.size()));
	}

catch (Exception e)
 {newLine.setElementAt("Error in displaying Bill Assignments",3); theBody.add(newLine);}

}

/**
 * Returns two spaces per nesting level, taken from the end of padding; for example, level 3 gives
 * six spaces and level 0 an empty string.
 */
public static String LevelPadding(int level)
{return(padding.substring(padding.length()-level*2));}

/**
 * Prints a worksheet's variables as 'name=value' lines in the description column, under a
 * 'Worksheet Variables' heading indented by the nesting level. Nothing is added when tv is null or
 * holds no filled row.
 */
public static void AddWorksheetVariables(PrintDocument pd, TableData td,Vector theBody, Vector theHeader, TableVariables tv, int level)
{
long textColour= colors[0];
Vector newLine;
int vct=0;
if (tv==null) return;

// A row is counted when any of its first four cells is non-empty; the break moves on to the next
// row after the first filled cell.
for (int row=0; row<tv.data.size(); row++)
	{
	for (int ct=0; ct<4; ct++)
		{if (((String)Utilities.GetCell(tv.data,row,ct)).length()!=0) {vct++; break;}}
	}

// With no filled rows the heading is not printed either.
if (vct==0) return;

newLine= Utilities.CreateBlankVector(theHeader.size());
try
	{
	// Heading row, indented with LevelPadding so nested work-up variables line up with their
	// sub-items.
	Utilities.SetCell(newLine, td.cp.lcolumn[td.cp.DescriptionColumn].heading, theHeader, "<c>"+Convert.SetTextColour(LevelPadding(level)+"<b>Worksheet Variables", 255, 0, 0));
	theBody.add(newLine);

	newLine= Utilities.CreateBlankVector(theHeader.size());
	for (int ct=0; ct<tv.data.size(); ct++)
	{
	// Only rows with a name in cell 0 are printed, each paired with the value held in cell 3.
	String field= (String)Utilities.GetCell(tv.data, ct, 0);
	
	if (field.length()>0)
		{
		field+= "="+(String)Utilities.GetCell(tv.data, ct, 3);
		Utilities.SetCell(newLine, td.cp.lcolumn[td.cp.DescriptionColumn].heading, theHeader, "<c>"+Convert.SetTextColour(field, 150, 0, 0));
                theBody.add(newLine);
                // A fresh blank row is created after each add, because the row object just added
                // stays referenced by theBody.
                newLine= Utilities.CreateBlankVector(theHeader.size());
		}
	}
        }
 catch (Exception e)
 {newLine.setElementAt("Error in displaying Bill Assignments",3); theBody.add(newLine);}
}

/**
 * Overload for callers that want rates and costs without markups.
 */
public static void AddWUSVectors(PrintDocument pd, double factor, Item item, Vector theBody, Vector theHeader, Vector wrapFlags, int level)
{AddWUSVectors(pd, factor, item, theBody, theHeader, wrapFlags, level, false);}

    /**
     * Expands the work-up sheet nested in an item's rate or cost cell. It prints the sheet's
     * variables, then one italic line per sub-item mapped into the report columns by heading, with
     * optional cost-centre breakdown cells, dimension lines and assignments. It then recurses into
     * each sub-item with level+1, so a deeper work-up follows directly below its parent line.
     */
    public static void AddWUSVectors(PrintDocument pd,double factor,Item item,Vector theBody,
        Vector theHeader,Vector wrapFlags,int level,boolean markedUp)
    {
        try{
            TableData ws=item.td;
            boolean action=false;
            int col=0,qtyColumn=-1,costColumn=-1;
            long textColour=colors[Math.min(level,5)];
            int rateColumn,descColumn;
            // Report column indexes are found through the worksheet's own headings, or through
            // fixed names ('DESCRIPTION', 'QTY', 'RATE', 'COST') when the worksheet lacks that
            // column. Any of them can end as -1 when the report has no such column, in which case
            // no cell matches it below.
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
            // Template row of blanks as wide as the report header; each sub-item line starts as a
            // clone of it.
            Vector newLine=Utilities.CreateBlankVector(theHeader.size());
            // A rate work-up describes one unit, so its quantities are multiplied by the item's
            // quantity: factor 1 with an item qty of 20 prints sub-quantities twenty times larger.
            // A cost work-up keeps factor as it is. When both cells hold work-ups, the cost cell
            // is the one expanded, but factor has already been multiplied by the quantity.
            if(ws.IsWUS(item.unitRow,ws.cp.RateColumn)){
                factor*=item.qtyValue;
                action=true;
                col=ws.cp.RateColumn;
            }
            if(ws.IsWUS(item.unitRow,ws.cp.CostColumn)){
                action=true;
                col=ws.cp.CostColumn;
            }
            if(action){
                TableData rwus=(TableData)ws.Cell(item.unitRow,col);
                Worksheet wt=new Worksheet(PrintDocument.thisProject,rwus,null,-1,-1);
                // Unless ignoreWSFactor is set, the nested sheet's own factor divides the scale;
                // for example, factor 20 with a wsFactor of 10 gives 2.
                if(!PrintDocument.thisProject.printOptions.ignoreWSFactor)
                    factor/=rwus.btd.wsFactor;
                AddWorksheetVariables(pd,wt.td,theBody,theHeader,wt.td.tableVariables,level);
                // Visits each item of the nested sheet in turn. Each pass has its own try, so a
                // failing row is reported and the remaining rows still print.
                while(wt.item.FindNextItem(wt.item.unitRow,true,true)){
                  try{
                    // Rows that have a resource code but zero cost are skipped.
                    if(wt.item.costValue==0 && wt.item.td.GetString(wt.item.unitRow,wt.item.td.cp.RCColumn).length()!=0)
                        continue;
                    // Each line begins as a copy of the blank template, so unmatched report
                    // columns stay empty.
                    Vector lineVector=(Vector)newLine.clone();
                    int ct;
                    //map rwus table to report format
                    for(ct=0;ct<rwus.btd.colnum;ct++){
                        // Each nested column whose heading also appears in the report is copied
                        // across. Quantity, rate and cost are recomputed and the description gets
                        // the level indent; any other cell is copied as HTML-escaped text in the
                        // level colour.
                        int reportColumn=Utilities.FindColumn(rwus.cp.lcolumn[ct].heading,theHeader);
                        if(reportColumn>-1){
                            // Quantity is scaled by factor. Rate is the sub-item's own rate, not
                            // scaled, and includes markups when markedUp is set.
                            if(reportColumn==qtyColumn)
                                lineVector.set(qtyColumn,Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+Convert.DoubleToString(factor*wt.item.qtyValue),Constants.left_justify,
                                    PrintDocument.thisProject.precisions.quant,textColour));
                            else if(reportColumn==rateColumn)
                                lineVector.set(rateColumn,Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+Convert.DoubleToString(wt.item.Rate(markedUp)),Constants.left_justify,
                                    PrintDocument.thisProject.precisions.rate,textColour));
                            else if(reportColumn==costColumn){
                                // Cost is scaled by factor. A sub-item with its own work-up shows
                                // its cost in a fixed colour instead of the level colour. Any
                                // other sub-item shows a cost only when the parent item's cost is
                                // non-zero or special report 2 is running; otherwise the cell
                                // stays blank.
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
                        // For report columns left of 'RC' that the nested sheet lacks, the value
                        // comes from the same-named column of the resource library record for this
                        // row's code. These cells are filled only when the code is found in the
                        // library.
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
                        // Cost-centre breakdown cells are filled only when breakdowns are on and
                        // special report 2 is not running. printColumn starts at the 'Mhrs'
                        // column; the cost-centre columns are then located by name.
                        boolean otherFlag=true;
                        int printColumn=Utilities.FindColumn("Mhrs",theHeader);
                        String ccName=rwus.GetString(wt.item.unitRow, rwus.cp.CCColumn);
                        // A composite resource ('+') is exploded into its component quantities, so
                        // its cost can be split across cost centres.
                        if(ccName.equals("+")){
                            String rcode=rwus.GetString(wt.item.unitRow, rwus.cp.RCColumn);
                            int position=PrintDocument.thisProject.localResources.Find(rcode,0);
                            // This return leaves the whole AddWUSVectors call, not just this row,
                            // when the row's cost is zero or its resource code is empty.
                            if(wt.item.costValue==0 || rcode.equals(""))
                                return;
                            if(position>-1){
                                try{
                                    ItemCosts ic=new ItemCosts(PrintDocument.thisProject);
                                    // The composite's own work-up factor is read from the rate
                                    // cell of its library row; it later divides the manhours.
                                    double compositeWSFactor=((TableData)((Vector)PrintDocument.thisProject.localResources.td.tableData.get(position)).get(
                                        PrintDocument.thisProject.localResources.td.cp.RateColumn)).btd.wsFactor;
                                    RCQTY qty=new RCQTY(PrintDocument.thisProject);
                                    // The composite at library row position is exploded with
                                    // quantity qty*factor into qty, and CollectCCBreakdowns then
                                    // sums the component costs per cost centre into ic.
                                    PrintDocument.thisProject.ExplodeRWUS(PrintDocument.thisProject.localResources.td,position,PrintDocument.thisProject.localResources.td.cp.RateColumn,wt.item.qtyValue*factor,qty);
                                    qty.CollectCCBreakdowns(ic);
                                    // Manhours go in the 'Mhrs' column; for example, 40 collected
                                    // manhours with a composite factor of 2 print 20.
                                    lineVector.set(printColumn,
                                        Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                        ic.Manhours()/compositeWSFactor,Constants.left_justify,
                                        PrintDocument.thisProject.GetManHoursPrecision(item.td),textColour));
                                    printColumn++;
                                    // The first ccNumber-1 cost centres each get a column found by
                                    // name, showing bid values when markedUp is set and raw costs
                                    // otherwise. The last entry of ic.cost is printed in 'Other',
                                    // and only when it is non-zero.
                                    for(ct=0;ct<(PrintDocument.thisProject.ccNumber-1);ct++){
                                        if(markedUp){
                                            lineVector.set(Utilities.FindColumn(Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ct+1),theHeader),
                                                Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                                ic.BidValue(ct),Constants.left_justify,0,textColour));
                                        }else lineVector.set(Utilities.FindColumn(Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ct+1),theHeader),
                                            Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                            ic.cost[ct],Constants.left_justify,0,textColour));
                                    }
                                    if(ic.cost[ic.cost.length-1]!=0)
                                        lineVector.set(Utilities.FindColumn("Other",theHeader),Convert.AttributedText(Convert.DoubleToString(ic.cost[ic.cost.length-1]),
                                            Constants.left_justify,0,textColour));
                                }catch(Exception e){
                                    // The status window is hidden so the error dialog can be seen,
                                    // then shown again afterwards.
                                    Constants.status.Hide();
                                    VJClient.ExceptionError("Invalid Composite "+rcode,null,true);
                                    Constants.status.Show();
                                }
                            }

                        }else{
                            try{
                                // otherFlag starts true only for a sub-item without its own
                                // work-up. A matching cost centre below clears it; a plain
                                // sub-item with no match puts its whole scaled cost into 'Other'.
                                otherFlag=!wt.item.CWUSExists()&&!wt.item.RWUSExists();
                                // Manhours are the sub-item's scaled quantity when its cost centre
                                // starts with 'LA' and its unit starts with 'MHR' or 'HR' in any
                                // case. For example, qty 8 hr with factor 3 prints 24.
                                if(ccName.startsWith("LA") && (wt.item.unit.toUpperCase().startsWith("MHR") ||
                                    wt.item.unit.toUpperCase().startsWith("HR")))
                                        lineVector.set(printColumn,Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                            wt.item.qtyValue*factor,Constants.left_justify,
                                            PrintDocument.thisProject.GetManHoursPrecision(wt.item.td),textColour));
                                printColumn++;
                                for(ct=0;ct<(PrintDocument.thisProject.ccNumber-1);ct++){
                                    // A cost centre matches when the row's ccName starts with that
                                    // list entry, so one row can fill more than one column when
                                    // list entries prefix each other.
                                    if(ccName.startsWith(Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ct+1))){
                                        lineVector.set(Utilities.FindColumn(Utilities.GetFieldFromList(PrintDocument.thisProject.ccList,ct+1),theHeader),
                                            Convert.AttributedText(Convert.Attribute(Constants.italicAttribute)+
                                            wt.item.itemCosts.CCCost(ct,markedUp)*factor,Constants.left_justify,0,textColour));
                                        otherFlag=false;
                                    }
                                }
                                // Example: a plain sub-item costing 150, with factor 2 and no
                                // matching cost centre, puts 300 in 'Other'.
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
                        // Dimension lines need the nested sheet's quantity cell to hold a table
                        // and its description heading to exist in the report.
                        int descriptionColumn=Utilities.FindColumn(rwus.cp.lcolumn[rwus.cp.DescriptionColumn].heading,theHeader);
                        if(rwus.IsTableData(wt.item.unitRow,rwus.cp.QtyColumn) && descriptionColumn>=0)
                            AddDimensionLineVectors(pd,(TableData)rwus.Cell(wt.item.unitRow,rwus.cp.QtyColumn),theBody,newLine,descriptionColumn);
                    }
                    //Collect bill and direct assignments
                    if(PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeWUS){
                        // With detail and work-ups both on, bill assignments are looked up by the
                        // sub-item's BQ reference and listed at full scale.
                        AssignEntity aa=PrintDocument.thisProject.ba.FindEntity(wt.item.bqRef);
                        if(aa!=null)AddItemAssignments(pd,1,"Bill Assignments",wt.item,aa,theBody,theHeader,wrapFlags);
                        // An assign value starting with '<' names a direct assignment. A number
                        // after ';' is a factor, multiplied by the current scale; without ';' the
                        // factor is 1.
                        if(wt.item.assign.startsWith("<")){
                            aa=PrintDocument.thisProject.da.FindEntity(wt.item.assign.substring(1));
                            if(aa!=null){
                                int pos=wt.item.assign.indexOf(";");
                                double fact=1;
                                if(pos>=0)
                                    fact=factor*Convert.StringToDouble(wt.item.assign.substring(pos+1));
                                // The per-unit factor is the sub-item's cost times fact, divided
                                // by the entity's target; for example, cost 500, fact 2 and target
                                // 1000 give 1.0.
                                AddItemAssignments(pd,(wt.item.costValue*fact)/(double)aa.target,
                                    "Direct Assignments",wt.item,aa,theBody,theHeader,wrapFlags);
                            }
                        }
                    }
                    //recursive call
                    AddWUSVectors(pd,factor,wt.item,theBody,theHeader,wrapFlags,level+1);
                }catch (Exception e){
                    // A failing sub-item is reported with the parent item's BQ reference, and the
                    // loop moves on to the next sub-item.
                    VJClient.ExceptionError("Listing WUSVectors for BQREF '"+item.bqRef+"'",e,true);
                  } 
                }
                // Releases the nested worksheet once all its items have been listed.
                wt.dispose();
            }
       }catch (Exception e){
            // Errors outside the item loop, such as opening the nested sheet, are reported with
            // the parent item's reference and description.
            String message="AddWUSVectors at '"+item.bqRef+"::"+item.description+"'";
            VJClient.ExceptionError(message,e,true);
        } 
    }

/**
 * Every value passed here is added to the running column totals under column before it is
 * formatted; this is how report columns build up their sub and grand totals. Cells formatted with
 * Convert.AttributedText directly are not totalled.
 */
public static String AttributedText(PrintDocument pd,int column, String s, int justification,int precision)
{ pd.AdjustTotals(column, s);
  return Convert.AttributedText(s,false,false,false,justification,precision);
}

/**
 * Finds the report column whose heading equals the worksheet column's heading, and formats with
 * that worksheet column's alignment and precision. When the heading is not in the report, an empty
 * string is returned and nothing is totalled.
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
    // Page geometry: the body starts at 52 and leaves 22 points below it. For example, pageDepth
    // 800 and rowHeight 12 give bodyHeight 726 and 726/12-1 = 59 rows per page.
    PrintDocument.rowHeight=PrintRowHeight(pd);
    PrintDocument.bodyStart=52;
    PrintDocument.bodyHeight=PrintDocument.pageDepth-PrintDocument.bodyStart-22;
    rowsPerPage=(PrintDocument.bodyHeight/PrintDocument.rowHeight)-1;
    // Cost-centre breakdowns add many columns, so the printer's detail font is used for them.
    if(PrintDocument.thisProject.printOptions.includeCCBreakdowns)
        PrintDocument.thisFont=Global.estimatorDefaults.printerDefaults.detailFont;
    String headings[]={"",""};
    // Three heading rows: title with company name, project with date, and subtitle with bid
    // currency.
    Object data[][]={{Convert.AttributedText(pageTitle,false,true,false),PrintedCompanyName(pd)},
        {"PROJECT:"+PrintDocument.thisProject.title,Convert.AttributedText("DATE:"+Utilities.CurrentTime(),Constants.right_justify)},
        {"SubTitle:"+PrintDocument.thisProject.subTitle,Convert.AttributedText("Bid Currency:"+PrintDocument.thisProject.bidCurrency,Constants.right_justify)}};
    JTable head=new JTable(data,headings);
    head.setFont(PrintDocument.thisFont);
    head.setShowHorizontalLines(false);
    head.setShowVerticalLines(false);
    head.getTableHeader().setVisible(false);
    // Detailed layouts use the 'DS/' prefix. Distributions are collected first only when markups,
    // breakdowns or currencies need them.
    if(PrintDocument.thisProject.printOptions.detailFlag || PrintDocument.thisProject.printOptions.includeCCBreakdowns || PrintDocument.thisProject.printOptions.includeCurrencies){
        if(PrintDocument.thisProject.printOptions.includeMarkups || PrintDocument.thisProject.printOptions.includeCCBreakdowns || PrintDocument.thisProject.printOptions.currenciesFlag)
            PrintDocument.thisProject.CollectDistributions();
        pageNumberPrefix="DS/";
    }else pageNumberPrefix="GS/";
    // A false result means the user declined to continue at the undistributed overheads or
    // assignments question, so nothing is exported or printed.
    if(!CreateNormalSummaryVectors(pd,headingVector,bodyVector,
       PrintDocument.thisProject.printOptions.firstElement,PrintDocument.thisProject.printOptions.lastElement,rowsPerPage)) return;
    // Exports the same header and body as a workbook sheet named 'Project Summary', with widths
    // taken from the summary table.
    if(PrintDocument.thisProject.printOptions.exportToExcel)
        PrintDocument.InterfaceWithWorkbook(new WorkbookMessage(2,
            PrintDocument.thisProject.printOptions.csvFileName,bodyVector,headingVector,"Project Summary",
            PrintDocument.thisProject.fmt.GetColumnWidths(headingVector),PrintDocument.thisProject.printOptions.combinedExcel));
    if(PrintDocument.thisProject.printOptions.updateExel)
        UpdateExcelWorkBook(pd,bodyVector,headingVector,true,true);
    PrintPages(pd,PrintDocument.thisProject.fmt,head,headingVector,bodyVector,pageNumberPrefix,rowsPerPage);
    // References are dropped before garbage collection is requested, so the large vectors can be
    // reclaimed.
    headingVector=null;
    bodyVector=null;
    Utilities.DoGarbageCollection();
}

    /**
     * Builds the enhanced body for one element: a header of the worksheet's printable columns,
     * with a cost-per-area column inserted right after the description, and one row per item whose
     * cost comes from a freshly collected ItemCosts. Subtotal rows come from
     * CreateSectionTotalsVector. Errors are reported and give false.
     */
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
            // colCt counts report columns while ct walks worksheet columns, so the unit, qty, rate
            // and cost indexes are stored as report positions.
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
                // Widths go into the shared PrintDocument.printColumnWidths at the report
                // position.
                PrintDocument.printColumnWidths.column[colCt] = wsp.lcolumn[ct].cwidth;
                totalWidth += PrintDocument.printColumnWidths.column[colCt];
                colCt++;
                // Right after the description, an area-rate column headed with the currency
                // symbol, '/m2' and the measure unit is inserted with width 64. Its report index
                // is kept in gfaColumn.
                if (ct == wsp.DescriptionColumn) {
                    descriptionColumn = colCt-1;
                    theHeader.add(Convert.AttributedText(PrintDocument.thisProject.currencySymbol + "/m2" + Constants.EOL + PrintDocument.thisProject.projectMeasureUnit, Constants.centre_justify));
                    newLine.add ("");
                    PrintDocument.printColumnWidths.column[colCt] = 64;
                    gfaColumn = colCt;
                    totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                }
            }

            // The body starts empty; unitRow -1 makes FindNextItem begin at the first row.
            theBody.setSize(0);
            // don't assume BlankRow and FindNextItem go hand in hand. Blank Rows don't define entry boundaries
            wt.item.unitRow = -1;
            while (wt.item.FindNextItem()) {
                whichTotal = -1;
                printColumn = 0;
                // The element's measure-up value, passed as text to CollectItemDisbursement.
                s = "" + PrintDocument.thisProject.element[elementNumber-1].elmu;
                blankLineFlag = true;
                ItemCosts theIC = new ItemCosts(PrintDocument.thisProject);
                // Costs of the current item are gathered into theIC with factor 1.0, using the
                // row's assign and overhead cells. The raw overhead is then converted with the
                // project overhead factor.
                PrintDocument.thisProject.CollectItemDisbursement(wt.item, theIC, 1.0, s, wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.assignColumnName), wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.ohColumnName), true, 0);
                theIC.ConvertRawOverhead(PrintDocument.thisProject.ohFactor);

                // A blank row goes before every item except the first. It is added before the
                // subtotal test, so subtotal rows and skipped 'newpage' rows are also preceded by
                // one.
                if (!firstItem)
                    theBody.add(newLine);
                firstItem = false;
                rowCt = wt.item.unitRow;
                subTotalCode = Utilities.ta.GetText(ws.GetString(rowCt, wsp.UnitColumn));
                lineVector.setSize(0);
                // The first character of the unit cell picks the total row: '*' gives 0, '#' 1,
                // '!' 2. A 'newpage' description under '*' or '!' is skipped.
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
                if (whichTotal >= 0) {
                    // Enhanced, display each cost number & disbursement
                    theBody.add(CreateSectionTotalsVector(pd, ws.GetString(rowCt, wsp.DescriptionColumn), ws, theHeader, whichTotal));
                    // A second '*' clears this total row and every lower one; for example, '#*'
                    // clears rows 1 and 0.
                    if (Convert.GetChar(subTotalCode,1) == '*')
                        for (; whichTotal >= 0; whichTotal--)
                            Arrays.fill(PrintDocument.columnTotal[whichTotal], 0.0);
                    continue;
                }
                // Walks the worksheet columns, with printColumn tracking the report position.
                for (colCt = 0; colCt < ws.btd.colnum; colCt++) {
                    // When the report position reaches the area column, that cell is added and
                    // colCt is stepped back, so the same worksheet column is handled on the next
                    // pass. Example: cost 50000 with gfa 2000 prints 25.00; with gfa 0 the cell is
                    // blank.
                    if (printColumn == gfaColumn) {
                        // cost per unit of gross floor area, blank when no area is set
                        if (PrintDocument.thisProject.gfa != 0)
                            lineVector.add (Convert.AttributedText(Convert.DoubleToString(wt.item.Cost(PrintDocument.thisProject.printOptions.includeMarkups) / PrintDocument.thisProject.gfa), Constants.right_justify, 2));
                        else
                            lineVector.add ("");
                        printColumn++;
                        colCt--;
                        continue;
                    }
                    if (!wsp.lcolumn[colCt].printable)
                        continue;

                    double qty = wt.item.Qty();
                    // Markups are applied to the cost only in the non-detail markup mode.
                    double cost = theIC.Cost(!PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups);
                    double rate = 0;
                    s = ws.GetString(rowCt, colCt);
                    c = (char)Convert.GetChar(s, 0);
                    // Cells that look numeric (starting with a backquote, sign, point or digit) or
                    // start with character 0 may be recomputed. Only the cost, rate and qty
                    // columns actually are; other numeric cells keep their raw text.
                    if (c == '`' || c == '+' || c == '-' || c == '.' || Character.isDigit(c) || c == '\0') {
                        // The cost goes through the totalling AttributedText, so section subtotals
                        // accumulate.
                        if (colCt == wsp.CostColumn)
                            s = AttributedText(pd, printColumn, Convert.DoubleToString(cost), Constants.right_justify, PrintDocument.thisProject.precisions.cost);
                        if (colCt == wsp.RateColumn) {
                            // Rate is cost over quantity, and 0 for a zero quantity; for example,
                            // 1200 over 40 gives 30.
                            if (qty != 0)
                                rate = cost / qty;
                            s = Convert.AttributedText(Convert.DoubleToString(rate), Constants.right_justify, PrintDocument.thisProject.precisions.rate);
                        }
                        if (colCt == wsp.QtyColumn)
                            s = Convert.AttributedText(Convert.DoubleToString(qty), Constants.right_justify, wt.item.QtyPrecision());
                    } else {
                        // Text cells use the column's own alignment.
                        s = Convert.AttributedText(s, wsp.lcolumn[colCt].allign);
                    }
                    lineVector.add (s);
                    printColumn++;
                    if (s.length() > 0)
                        blankLineFlag = false;
                }
                AddPrintlineVector(theBody, lineVector, pd);
            }
            return true;
        } catch (Exception e) {
            // The error is reported and false is returned below; finally still disposes the
            // worksheet.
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

        // Columns come from the project's summary table fmt.
        wsp = PrintDocument.thisProject.fmt.cp;
        coColumn = wsp.FindColumn("CO");
        descriptionColumn = wsp.DescriptionColumn;
        colCt = 0;
        theHeader.clear();

        // Two layouts. With detail plus markups, or with cost-centre breakdowns, a fixed set is
        // used: CO, description, optional Mhrs, cost centres and Other, COST, and optional markup
        // columns. Otherwise the printable fmt columns are used, followed by a cost-per-area
        // column.
        if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) || PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
            int colWidth;
            // Widths fall back to 40 without a CO column and 360 without a description column.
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
                // With excludeMhrsColumn set, the column keeps its place but gets width 0.
                if (!PrintDocument.thisProject.excludeMhrsColumn) PrintDocument.printColumnWidths.column[colCt] = 64;
                else PrintDocument.printColumnWidths.column[colCt] = 0;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];

                // Only cost centres with a non-empty name get a column, each 80 wide.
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
            // costColumn first points at COST and is moved to BID when markups are shown.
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
        // rowCt is the 0-based element index; ElementCode and ElementName take the 1-based number
        // rowCt+1.
        for (rowCt = firstElement-1; rowCt < lastElement; rowCt++) {
            whichTotal = -1;
            String subtotalFlag = Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt+1));
            lineVector.setSize(0);
            // '*', '#', '!' and '%' select total kinds 0 to 3. Any other code leaves whichTotal at
            // -1, an ordinary element line.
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
                // Cost includes markups as requested; markup, assigned and overhead amounts come
                // from the element's collected costs.
                cost = PrintDocument.thisProject.element[rowCt].Cost(PrintDocument.thisProject.printOptions.includeMarkups);
                double mu = el.itemCosts.Markup();
                double assigned = el.itemCosts.assignAmt;
                double oh = el.itemCosts.ohAmt;
                // A '%' element takes its cost from the fmt cost cell unless rates are excluded.
                if (Convert.GetChar(Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt+1)),0) == '%' && !PrintDocument.thisProject.excludeRates)
                    cost = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(rowCt, PrintDocument.thisProject.fmt.cp.CostColumn));
                lineVector.add(Convert.AttributedText(PrintDocument.thisProject.ElementCode(rowCt+1),Constants.centre_justify));
                lineVector.add(PrintDocument.thisProject.ElementName(rowCt+1));
                // col is the report position used as the totals key; it starts at 2, after CO and
                // description.
                col = 2;
                if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.Manhours()), Constants.right_justify, PrintDocument.thisProject.GetManHoursPrecision(PrintDocument.thisProject.fmt)));
                    for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                        ccName = Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ct+1);
                        if (ccName != null && ccName.length()>0) lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.cost[ct]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    }
                    // After the named cost centres, the 'Other' cell shows cost[ccNumber-1].
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.cost[PrintDocument.thisProject.ccNumber-1]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                }
                lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.CCCost(false)), Constants.right_justify, PrintDocument.thisProject.precisions.cost));

                if (PrintDocument.thisProject.printOptions.includeMarkups) {
                    // CC ADJ is left blank, but col still advances so later cells are totalled
                    // under the right position.
                    lineVector.add("");col++; // CC Adjustment
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(mu), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(assigned), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    // ADJCOST is cost-centre cost plus markup plus assigned; for example, 1000 +
                    // 100 + 50 = 1150. BID follows from el.Cost with markups.
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.itemCosts.CCCost(false)+mu+assigned), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(oh), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(el.Cost(PrintDocument.thisProject.printOptions.includeMarkups)), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                }
            } else {
                // Simple layout: the value column shows the element cost (or the fmt cell for '%'
                // elements), the rate column shows the element rate, and other columns show the
                // stored fmt text.
                for (colCt = 0; colCt < PrintDocument.thisProject.fmt.btd.colnum; colCt++) {
                    if (!wsp.lcolumn[colCt].printable) continue;
                    if (rowCt < lastElement) {
                        if (PrintDocument.thisProject.fmt.ValueColumn() == colCt){
                            // On a '%' row the value cell is left blank here and filled by the
                            // total handling below.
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
                    // A totalled column is added under lineVector.size(), the position the cell is
                    // about to take.
                    if (wsp.lcolumn[colCt].coltotal != 0)
                        pd.AdjustTotals(lineVector.size(), Convert.StringToDouble(s));
                    if (wsp.lcolumn[colCt].column_format_type != Constants.text_format)
                        s = Convert.AttributedText(s, Constants.right_justify, PrintDocument.thisProject.GetPrecision(wsp.lcolumn[colCt].decplaces));
                    lineVector.add(s);
                }
                // The area rate reads the cost cell back with font effects removed; for example,
                // 500000 over a gfa of 2000 gives 250.
                if (PrintDocument.thisProject.gfa != 0) {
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
                                // A '%' row costs a percentage of the subtotal reached in the edit
                                // list. A subtotal of 200000 with elquant 5 gives 10000, which is
                                // also totalled.
                                cost = PrintDocument.thisProject.editSectionList.CalculateSubTotal(rowCt, PrintDocument.thisProject.editSectionList.td.cp.ValueColumn(), 3, PrintDocument.thisProject.printOptions.includeMarkups);
                                double perc = PrintDocument.thisProject.element[rowCt].elquant;
                                cost = cost * perc / 100;
                                pd.AdjustTotals(costColumn, cost);
                                lineVector.set(costColumn, Convert.AttributedText(Convert.DoubleToString(cost), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                            }
                        } else {
                            // Other total rows print the accumulated cost of their total row, plus
                            // the area rate when gfa is set.
                            cost = PrintDocument.columnTotal[whichTotal][costColumn];
                            lineVector.set(costColumn, Convert.AttributedText(Convert.DoubleToString(cost), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                            if (PrintDocument.thisProject.gfa != 0 && gfaColumn > -1) lineVector.set(gfaColumn, Convert.AttributedText(Convert.DoubleToString(cost / PrintDocument.thisProject.gfa), Constants.right_justify, 2));
                            if (Convert.GetChar(Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt+1)),1) == '*')
                                for (; whichTotal >= 0; whichTotal--)
                                    Arrays.fill(PrintDocument.columnTotal[whichTotal], 0.0);
                        }
                    }
            }
            // Total rows are added as lines too; their other cells come from the element row built
            // above.
            AddPrintlineVector(theBody, lineVector, pd);
        }
        // The reused line is cleared and used to pad the last page; that same row object is then
        // added as the final row of the body.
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
        // Widths are given in units of 8 points; for example, DESCRIPTION 45 becomes 360. Only the
        // first seven name,width pairs become headings.
        totalWidth = PopulateHeaderVector(pd, null, theHeader, null, colNum, "Line,5,BQREF,10,DESCRIPTION,45,UNIT,5,QTY,10,RATE,10,COST,12,F,2");
        // A single blank row object is shared by every spacing row.
        blankLine = Utilities.CreateBlankVector(colNum);
        // Element numbers are 1-based here; IsSectionCompleted takes the 0-based index.
        for (element=PrintDocument.thisProject.printOptions.firstElement; element<=PrintDocument.thisProject.printOptions.lastElement; element++) {
            // Only elements not marked completed and having an EWS file are scanned.
            if (!PrintDocument.thisProject.IsSectionCompleted(element-1) && PrintDocument.thisProject.EWSExists(element)) {
                firstItem = true;
                EWSTable wt = new EWSTable(PrintDocument.thisProject, element, "EWS");
                while (wt.item.FindNextItem()) {
                    // An item is listed when it is not completed, its flag is not 'C' in any case,
                    // and it has a unit.
                    if (!wt.item.Completed() && !wt.item.flag.equalsIgnoreCase("C") && wt.item.unit.length()>0) {
                        uncompletedCount++;
                        // print element name
                        if (firstItem) {
                            // The element's name, framed by blank rows, is printed once, before
                            // that element's first listed item.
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
                        // The first cell is the 1-based worksheet row number.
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
        // With no item found false is returned, and the caller tells the user that nothing is
        // uncompleted.
        if (uncompletedCount == 0)
            return false;
        // fill the final page
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
        return true;
    }

    /**
     * Builds the general or detailed summary: header columns chosen by the print options, one line
     * per element in the print range, total rows for '*', '#' and '!' codes, merged percentage
     * rows for '%', an optional check that overheads and assignments were fully distributed, and a
     * final grand-total row. Returns false only when the user declines to continue after that
     * check.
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

        // The breakdown layout is used when detail and markups are both on, or when cost-centre
        // breakdowns are wanted.
        if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) ||
                PrintDocument.thisProject.printOptions.includeCCBreakdowns) {

            // Printable fmt columns that sit before the view position of 'CO' are kept in front.
            // COColumnOffset counts them, so later code knows where CO begins.
            for (col = 0; col < fmt.FindViewColumn("CO"); col++) {
                int wsCol = fmt.WSColumn(col);
                if (fmt.cp.lcolumn[wsCol].printable) {
                    theHeader.add(Convert.AttributedText(
                            fmt.cp.lcolumn[wsCol].heading,
                            fmt.cp.lcolumn[wsCol].allign));
                    PrintDocument.printColumnWidths.column[colCt] = fmt.cp.lcolumn[wsCol].cwidth;
                    totalWidth += PrintDocument.printColumnWidths.column[colCt];
                    numberOfColumns++;
                    colCt++;
                    COColumnOffset++;
                }
            }

            // do "CO" column and description column
            int colWidth;
            // CO and description widths fall back to 40 and 360 when those columns are absent.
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

            // Mhrs keeps its position with width 0 when excluded. Each named cost centre gets an
            // 80-wide column, and 'Other' closes the group.
            if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                theHeader.add(Convert.AttributedText("Mhrs", Constants.right_justify));
                if (!PrintDocument.thisProject.excludeMhrsColumn)
                    PrintDocument.printColumnWidths.column[colCt] = 64;
                else
                    PrintDocument.printColumnWidths.column[colCt] = 0;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                numberOfColumns++;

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
                theHeader.add(Convert.AttributedText("Other", Constants.right_justify));
                PrintDocument.printColumnWidths.column[colCt] = 80;
                totalWidth += PrintDocument.printColumnWidths.column[colCt++];
                numberOfColumns++;
            }

            // Six markup columns, CC ADJ through BID, appear only in detail mode with markups.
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
                numberOfColumns += 6;
            }
        } else {
            // Simple layout: every printable fmt column, in view order.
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

        // Up to ten currency columns follow, one per non-empty currency code, each 100 wide.
        if (PrintDocument.thisProject.printOptions.includeCurrencies) {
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
        // rowCt is the 0-based element index over the print range.
        for (int rowCt = PrintDocument.thisProject.printOptions.firstElement - 1;
             rowCt < PrintDocument.thisProject.printOptions.lastElement;
             rowCt++) {
            int whichTotal = -1;
            // adjustCosts is true in the non-detail markup mode.
            boolean adjustCosts = !PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups;

            col = 0;
            lineVector.setSize(0);
            // The element code's first character picks the total kind: '!' 2, '#' 1, '%' 3, '*' 0.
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
                // The element's collected costs supply every figure of the breakdown row.
                ItemCosts ic = el.itemCosts;

                double balance;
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
                if (toReceiveDistributions == 0) toReceiveDistributions = 1;

                if (PrintDocument.thisProject.printOptions.includeMarkups &&
                        !PrintDocument.thisProject.printOptions.detailFlag) {
                    double ccTotal = ic.Cost() + ic.ccAssigned;
                    double bid = ic.BidValue();
                    if (ccTotal != 0) {
                        if (!PrintDocument.thisProject.printOptions.detailFlag)
                            // ratio of bid value to cost plus assigned cost
                            proRataCostAdjustment = bid / ccTotal;
                    } else
                        proRataCostAdjustment = 0;
                }

                // Leading columns copy the element's fmt cell for the matching heading.
                for (col = 0; col < COColumnOffset; col++) {
                    int wsCol = fmt.FindColumn((String) theHeader.get(col));

                    lineVector.add(Convert.AttributedText(fmt.GetString(rowCt, wsCol),
                            fmt.cp.lcolumn[wsCol].allign));
                }
                lineVector.add(Convert.AttributedText(
                        PrintDocument.thisProject.ElementCode(rowCt + 1), Constants.centre_justify)); // CO
                col++;
                lineVector.add(PrintDocument.thisProject.ElementName(rowCt + 1)); // description
                col++;
                // The COST cell shows the bid in the non-detail markup mode and plain cost
                // otherwise, totalled under its position.
                if (!PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups)
                    cost = ic.BidValue();
                else
                    cost = ic.Cost();
                lineVector.add(AttributedText(pd, col, Convert.DoubleToString(cost), // cost
                        Constants.right_justify, PrintDocument.thisProject.precisions.cost));

                // col is set to the position right after COST: the leading columns plus CO,
                // description and COST.
                col = 3 + COColumnOffset;
                if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                    lineVector.add(AttributedText(pd, col,
                            Convert.DoubleToString(ic.Manhours()),
                            Constants.right_justify,
                            PrintDocument.thisProject.GetManHoursPrecision(PrintDocument.thisProject.fmt)));
                    col++;

                    // what remains after the named cost centres goes to the "Other" column
                    balance = ic.Cost(PrintDocument.thisProject.printOptions.includeMarkups && !PrintDocument.thisProject.printOptions.detailFlag);
                    // Each named cost centre's cost is printed and subtracted from the element
                    // total, and what is left goes in 'Other'. Example: a total of 1000 with LA
                    // 600 and MA 300 leaves 100.
                    for (ct = 0; ct < PrintDocument.thisProject.ccNumber; ct++) {
                        ccName = Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ct + 1);
                        if (ccName != null &&
                                ccName.length() > 0) {
                            ccCost = ic.CCCost(ct, PrintDocument.thisProject.printOptions.includeMarkups && !PrintDocument.thisProject.printOptions.detailFlag);
                            lineVector.add(AttributedText(pd, col++, Convert.DoubleToString(ccCost), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                            balance -= ccCost;
                        }
                    }
                    ccCost = balance;
                    // A '%' element outside detail mode takes its 'Other' figure from the fmt cost
                    // cell instead, when rates are not excluded.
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
                    // adjCost adds the CC adjustment, markup and assigned amounts to cost, and BID
                    // is adjCost plus overhead. For example, 1000+20+80+50 = 1150, and 1150+100 =
                    // 1250.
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
                // Simple layout, column by column in view order; colCt is the worksheet column for
                // view column ctcol.
                for (int ctcol = 0; ctcol < fmt.btd.colnum; ctcol++) {
                    colCt = fmt.WSColumn(ctcol);
                    if (wsp.lcolumn[colCt].printable) {
                        String s = fmt.GetString(rowCt, colCt);
                        // An overridden cell keeps its stored text; the others are recomputed
                        // below.
                        if (!Utilities.IsOverRiddenCell(s)) {
                            if (rowCt < lastElement) {
                                // Manhours, value and rate come from the element's costs. With
                                // markups and currencies the value is adjusted cost plus currency
                                // overhead, with markups alone it is the bid value, and without
                                // markups it is the element cost table figure.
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
                                    // Other numeric, non-boolean columns read the edit list's
                                    // displayed value and scale it by the column's overhead
                                    // adjustment.
                                    double value = Convert.StringToDouble((String) PrintDocument.thisProject.editSectionList.tableModel.getValueAt(rowCt, ctcol));
                                    double overheadAdjustment = fmt.OverheadAdjustment(PrintDocument.thisProject.ohFactor, colCt, PrintDocument.thisProject.printOptions.includeMarkups);
                                    s = Convert.DoubleToString(value * overheadAdjustment);
                                }
                            } else
                                s = "";
                        }
                        // Non-text, non-overridden cells are formatted through the heading lookup,
                        // which also adds them to the totals.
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
                // Sub and section totals replace the element line entirely with a totals row and
                // skip the rest, so no currency cells are appended to it.
                if (whichTotal != 3) {
                    theBody.add(CreateSummaryTotalsVector(pd, rowCt, fmt, theHeader, whichTotal));
                    // A second '*' clears this total row and all lower ones.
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
                    // A '%' line keeps its own cells and fills only the empty ones from the totals
                    // row, which is first padded with blanks to the line's length.
                    for (int ctcol = 0; ctcol < lineVector.size(); ctcol++) {
                        while (lineVector.size() > t.size())
                            t.add("");
                        if (((String) lineVector.get(ctcol)).equals(""))
                            lineVector.set(ctcol, t.get(ctcol));
                    }
                }
            }
            // Currency cells hold the element's currency cost plus currency overhead, plus any
            // assigned-in currency cost and overhead. Each is totalled under the header position
            // of that code.
            if (PrintDocument.thisProject.printOptions.includeCurrencies) {
                for (ct = 0; ct < PrintDocument.thisProject.currencies.code.length; ct++)
                    if (PrintDocument.thisProject.currencies.code[ct] != null &&
                            PrintDocument.thisProject.currencies.code[ct].length() > 0) {
                        int currencyColumn =
                                Utilities.Find(theHeader, PrintDocument.thisProject.currencies.code[ct],
                                        Constants.matchIn);
                        double currencyCost = PrintDocument.thisProject.element[rowCt].itemCosts.currencyCost[ct] +
                                PrintDocument.thisProject.element[rowCt].itemCosts.CurrencyOverhead(ct);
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
            // The distribution check runs only when the print range covers every element. Grand
            // totals of O/HEADS or ASSIGNED beyond ±5 ask the user whether to continue, and
            // declining returns false. Any exception during the check, such as from a missing
            // heading, is swallowed and the rest of the check is skipped.
            if (firstElement <= 1 && lastElement >= PrintDocument.thisProject.fmt.Size() - 1) {
                double diff = PrintDocument.columnTotal[2][Utilities.Find(theHeader, "O/HEADS", false)];

                if (Math.abs(diff) > 5) {
                    Constants.status.Hide();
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
        // The body is padded so the grand-total row ends the page.
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
        // Grand totals come from total row 2; element -1 means the row gets no element title.
        lineVector = CreateSummaryTotalsVector(pd, -1, fmt, theHeader, 2);

        lineVector.set(
                Utilities.FindColumn(fmt.cp.lcolumn[fmt.cp.DescriptionColumn].heading,
                        theHeader),
                Convert.AttributedText("TOTAL OF SELECTED SECTIONS  ", false, true, false, Constants.right_justify));
        // With unit, qty and rate columns present, the total row shows the project measure unit.
        // With a non-zero gfa it also shows the area as quantity and cost per area as rate; for
        // example, 2000000 over 4000 gives 500.
        if (wsp.UnitColumn > -1 && wsp.QtyColumn > -1 && wsp.RateColumn > -1) {
            Utilities.SetCell(lineVector, wsp.lcolumn[wsp.UnitColumn].heading,
                    theHeader, Convert.AttributedText(PrintDocument.thisProject.projectMeasureUnit, false, true, false, wsp.lcolumn[wsp.UnitColumn].allign));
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
        // A copy is added because lineVector is emptied next.
        theBody.add(lineVector.clone());
        lineVector.setSize(0);
        return true;
    }

    /**
     * Builds one summary totals row from PrintDocument.columnTotal[whichTotal], matching report
     * columns to fmt columns by heading. element is the 0-based element index that supplies the
     * title and quantity, or -1 for the grand total. whichTotal 3 builds a percentage row from the
     * element's fmt cost instead of accumulated totals.
     */
    public static Vector CreateSummaryTotalsVector(PrintDocument pd, int element, TableData td, Vector header, int whichTotal) {

        int colCt, lastColumn, costColumn, descriptionColumn;
        String data, title;
        Vector totalVector;
        // colCt starts at 2 in the breakdown layout, after CO and description.
        colCt = 2;
        lastColumn = 0;
        title = "";
        costColumn = Utilities.FindColumn(td.cp.lcolumn[td.cp.CostColumn].heading, header);
        descriptionColumn = Utilities.FindColumn(td.cp.lcolumn[td.cp.DescriptionColumn].heading, header);

        // whichTotal 3 takes its figures from the formatted element cost rather than the accumulated column totals
        double subTotalNoMUP = 0, subTotalWithMUP = 0, percentMarkup = 0;
        // For '%' rows the fmt cost cell is read without and with markups; detail mode prints the
        // figure without markups.
        if (whichTotal == 3 && !PrintDocument.thisProject.excludeRates) {
            subTotalNoMUP = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(element, PrintDocument.thisProject.fmt.cp.CostColumn, false));
            subTotalWithMUP = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(element, PrintDocument.thisProject.fmt.cp.CostColumn, PrintDocument.thisProject.printOptions.includeMarkups));
            if (PrintDocument.thisProject.printOptions.detailFlag) {
                percentMarkup = subTotalNoMUP;
            } else {
                percentMarkup = subTotalWithMUP;
            }
        }

        totalVector = new Vector();
        // Only a real element row gets a title.
        if (element > -1) {
            title = PrintDocument.thisProject.ElementName(element + 1);
        }

        // Breakdown layout: the first cell is blank, and the second holds the title only when the
        // description is report column 1. The loop then runs up to COST, or up to BID when markups
        // are shown in detail.
        if ((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) || PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
            totalVector.add("");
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
            // The simple layout covers every header column.
            colCt = 0;
            lastColumn = header.size() - 1;
        }

        for (; colCt <= lastColumn; colCt++) {
            int wsCol = PrintDocument.thisProject.fmt.FindColumn((String) header.get(colCt));
            data = "";
            int prec = 0;
            // Column 0 is always left blank.
            if (colCt > 0) {
                if (wsCol > -1) {
                    prec = PrintDocument.thisProject.GetPrecision(td, wsCol);
                    // Rate is total cost over the element quantity; for example, 30000 over 150
                    // gives 200. It is blank for a zero quantity or on the grand total.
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
                        // Columns without totals, and the unit column, copy the element's own fmt
                        // cell; they are blank on the grand total row.
                        if (element > -1) {
                            data = td.GetString(element, wsCol);
                        }
                    } else if (whichTotal != 3) {
                        // Totalled columns take the accumulated figure of this total row.
                        data = Convert.DoubleToString(pd.columnTotal[whichTotal][colCt]);
                    } else {
                        // On a '%' row every totalled column except Mhrs gets the percentage
                        // figure. That figure is also added to the running totals, so it reaches
                        // later subtotals.
                        if (!((String) header.get(colCt)).toUpperCase().endsWith("MHRS")) {
                            if (!PrintDocument.thisProject.excludeRates) {
                                data = Convert.DoubleToString(percentMarkup);
                                pd.AdjustTotals(colCt, percentMarkup);
                            }
                        }
                    }
                    // Description and unit print without numeric precision.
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

        // In detail mode with markups, a '%' row splits its figures: MARKUP is with minus without
        // markups, and ADJCOST and BID are the figure with markups, each also totalled. For
        // example, 10000 and 11500 give a markup of 1500. Other rows take all seven columns from
        // the accumulated totals.
        if (PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) {
            String[] heads = {"COST", "CC ADJ", "MARKUP", "ASSIGNED", "ADJCOST", "O/HEADS", "BID"};
            if (whichTotal == 3) {
                if (!PrintDocument.thisProject.excludeRates) {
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
                    SetReportTotal(totalVector, heads[ct], header, pd, whichTotal);
                }
            }
        }

        // With breakdowns, a '%' row puts its figure in COST; other rows set Mhrs, Other, each
        // cost centre and COST from the totals.
        if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
            if (whichTotal == 3) {
                if (!PrintDocument.thisProject.excludeRates) {
                    totalVector.set(Utilities.FindColumn("COST", header), Convert.AttributedText(Convert.DoubleToString(percentMarkup), false, true, false, Constants.right_justify, 0));
                }
            } else {
                SetReportTotal(totalVector, "Mhrs", header, pd, whichTotal);
                SetReportTotal(totalVector, "Other", header, pd, whichTotal);
                for (colCt = 0; colCt < PrintDocument.thisProject.ccNumber; colCt++) {
                    SetReportTotal(totalVector, Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, colCt + 1), header, pd, whichTotal);
                }
                SetReportTotal(totalVector, "COST", header, pd, whichTotal);
            }
        }

        // Each currency column gets its accumulated total.
        if (PrintDocument.thisProject.printOptions.includeCurrencies) {
            for (int ct = 0; ct < 10; ct++) {
                if (PrintDocument.thisProject.currencies.code[ct] != null && PrintDocument.thisProject.currencies.code[ct].length() > 0) {
                    SetReportTotal(totalVector, PrintDocument.thisProject.currencies.code[ct], header, pd, whichTotal);
                }
            }
        }
        return totalVector;
    }

    /**
     * Prints one bill-of-quantities section. It loads the element's table, builds the fixed
     * eight-column bill body with per-page totals, optionally exports it and updates the workbook,
     * prints pages with carried-forward footers, and saves the table when BQ references were
     * written into it.
     */
    public static void DoPrintBQSection(PrintDocument pd, int element) {
        int ct;
        String pageNumberPrefix;
        Vector headingVector, bodyVector;

        headingVector = new Vector();
        bodyVector = new Vector();
        ct = 0;

        // The element's table is loaded from its file.
        TableData ws = new TableData(null, PrintDocument.thisProject.ElementFileName(element));
        // Running totals per page of this section, indexed by page within the section, so one
        // section can use at most this many slots.
        double[] pageTotal = new double[100];

        pd.rowHeight = PrintRowHeight(pd);
        pd.bodyStart = 52;
        // 50 points below the body are kept for the page footer; rows per page follow as in the
        // other reports.
        pd.bodyHeight = pd.pageDepth - pd.bodyStart - 50;
        int rowsPerPage = pd.bodyHeight / pd.rowHeight - 1;

        String[] headings = {"", ""};
        Object[][] data = {{"", Convert.AttributedText(PrintDocument.thisProject.title, Constants.right_justify)},
        {"", Convert.AttributedText(PrintDocument.thisProject.subTitle, Constants.right_justify)},
        {"", Convert.AttributedText(PrintDocument.thisProject.ElementName(element), Constants.right_justify)}
        };
        // Right-aligned heading: project title, subtitle and element name.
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

        // Without consecutive numbering the page prefix carries the element code, so each section
        // restarts its page numbers.
        if (PrintDocument.thisProject.consecutivePageNoStart == 0) {
            pageNumberPrefix = PrintDocument.thisProject.pageNoPrefix + PrintDocument.thisProject.ElementCode(element) + "/";
        } else {
            pageNumberPrefix = PrintDocument.thisProject.pageNoPrefix;
        }

        PrintBQPages(pd, ws, element, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage, pageTotal);
        // The table is saved only when it was marked altered, as CreateBQSectionVectors does when
        // it inserts BQ references.
        if (ws.btd.alteredFlag) {
            ws.Save();
        }
    }

    /**
     * Fills the UNIT, QTY and RATE cells of the last body row (normally a subtotal row just added)
     * from the item that carried the subtotal code. The rate is that row's cost over the quantity.
     */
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
        // The cost is read back from the COST cell already in the row.
        cost = Utilities.GetCellValue(theBody, theBody.size() - 1, ccol);
        qty = theItem.qtyValue;
        // The quantity actually used is the value in the item's qty cell of the ltable, replacing
        // the qtyValue read just before.
        qty = Convert.StringToDouble(theItem.ltable.GetCellValue(theItem.unitRow, theItem.td.cp.QtyColumn));
        // Example: cost 5000 and qty 25 give a rate of 200; a zero quantity gives 0.
        if (qty != 0) {
            rate = cost / qty;
        } else {
            rate = 0.0;
        }

        // drop the leading marker character(s) from the unit
        if (unit.length() > 1) {
            // The unit cell starts with the subtotal marker: '#m2' becomes 'm2', '#*m2' also
            // becomes 'm2', and a one-character unit leaves nothing.
            if (Convert.GetChar(unit, 1) == '*') {
                unit = unit.substring(2);
            } else {
                unit = unit.substring(1);
            }
        } else {
            unit = "";
        }

        Utilities.SetCell(theBody, theBody.size() - 1, ucol, "<b>" + unit);
        Utilities.SetCell(theBody, theBody.size() - 1, qcol, "<b><r>" + Convert.RoundedString(qty, theItem.thisProject.precisions.quant, false));
        Utilities.SetCell(theBody, theBody.size() - 1, rcol, "<b><r>" + Convert.RoundedString(rate, theItem.thisProject.precisions.rate, false));
    }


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
        // The report layout is fixed at eight columns: 0 reference, 1 description, 2 spacer, 3
        // unit, 4 qty, 5 rate, 6 spacer, 7 cost. The two spacers get width 0.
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

            // Letters for automatic item references; itemNumber indexes into this string.
            String itemRef = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            String itemReference = "";
            int itemNumber = 0;

            Vector mainHeading = new Vector();
            Vector subHeading = new Vector();
            Vector continuedHeading = new Vector();
            Vector itemVector;

            boolean previousBlankLine = true;
            boolean firstItem = true;
            // nextSubTotal is true while an item has been printed since the last subtotal. It is
            // checked at the end to warn about a missing final subtotal.
            boolean nextSubTotal = false;
            boolean printMainHeading = false;
            boolean printSubHeading = false;
            // moreThanOneCollection turns on once a page break or subtotal has added a collection
            // entry; only then is the trade collection printed.
            boolean moreThanOneCollection = false;
            boolean blankLine = true;

            // carriedForward sums costs since the last subtotal; sectionTotal sums every item of
            // the section.
            double carriedForward = 0.0;
            double sectionTotal = 0.0;

            // Without consecutive numbering the BQ page counter restarts at each section.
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

        // Fixed widths: 48 for the reference, the worksheet's widths for description, unit, qty,
        // rate and cost, and 0 for the two spacers.
        PrintDocument.printColumnWidths.column[colCt] = 48;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];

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

        // Two centred bold heading rows (section title with element code, then element name),
        // followed by a blank row.
        lineVector.set(1, Convert.AttributedText(PrintDocument.thisProject.sectionsTitle + " " + PrintDocument.thisProject.ElementCode(element), false, true, false, Constants.centreAttribute, -1));
        theBody.add(lineVector);

        lineVector = (Vector) newLine.clone();

        lineVector.set(1, Convert.AttributedText(PrintDocument.thisProject.ElementName(element), false, true, false, Constants.centreAttribute, -1));
        AddPrintlineVector(theBody, lineVector, pd);

        theBody.add(newLine);

        // lineCt counts the rows used on the current page, starting after the heading rows.
        lineCt = theBody.size();

        wt.item.unitRow = -1;

        // enumerate through rows of the data table

        for (; ; )
        {
          int whichTotal = -1;  // indicate not a total line

          blankLine = true; // indicate item is initially blank

          // check if blank before line

          ItemCosts theIC = new ItemCosts(PrintDocument.thisProject);
          itemReference = "";

          // A blank worksheet row just before the next item prints as a blank row.
          if (wt.IsBlankLine(wt.item.unitRow + 1))
          {
              theBody.add(newLine);
              lineCt++;
          }

          // When no item is left, the trade collection is printed and the last page padded; the
          // method returns from inside this branch.
          if (!wt.item.FindNextItem())
          {
              // no more items: print the trade collection and pad out the last page

              lineVector = (Vector) newLine.clone();

              if (moreThanOneCollection)
              {
                  // With collection totals excluded, the current page's total is zeroed before it
                  // can enter the collection.
                  if (PrintDocument.thisProject.excludeCollectionTotals) {
                    totals[pageCt] = 0.0;
                  }

                  // Room test for the collection on the current page. Example: 60 rows per page, 3
                  // entries, lineCt 40 and pageCt 2 give 40 <= 52 and 21 >= 7, so the collection
                  // stays on this page.
                  if (lineCt <= rowsPerPage - collection.size() - 5 && rowsPerPage - lineCt + 1 >= pageCt + 5)
                  {
                      // Without subtotals the page ends with a 'To Trade Collection' line. When
                      // non-zero, that page's total joins the collection as 'Unlabelled', a tab,
                      // and the page number.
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
                            AddCollectionElement(collection, "Unlabelled\t" + Integer.toString(PrintDocument.thisProject.bqPageNumber + 1), totals[pageCt]);
                          }
                      }
                      else if (nextSubTotal)
                      {
                          // With subtotals, an item printed after the last subtotal means the
                          // section has no final subtotal, so the user is warned.
                          String message = "The Section <b>'" + PrintDocument.thisProject.ElementName(elementNumber) + "'</b><br>"
                                  + "has not got a FINAL SubTotal. This Section's printout<br>"
                                  + "may therefore be incorrect";
                          LMessage.Inform(null, message);
                      }
                  }
                  else
                  {
                      // No room: the page is padded, its total enters the collection, and the
                      // collection starts on a new page.
                      for (; lineCt <= rowsPerPage; lineCt++)
                        theBody.add(newLine);

                      if (totals[pageCt] != 0.0) {
                        AddCollectionElement(collection, "Unlabelled\t" + Integer.toString(PrintDocument.thisProject.bqPageNumber + 1), totals[pageCt]);
                      }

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

                  // Without subtotals each entry's first cell is a page number, prefixed by the
                  // element code when pages restart per section. With subtotals the entry is split
                  // at the tab (character 9) into title and page, and its amount is added to the
                  // totals slot of the collection page.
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
                            totals[PrintDocument.thisProject.bqPageNumber - PrintDocument.thisProject.consecutivePageNoStart + 1] += Convert.StringToDouble((String) Utilities.GetCell(collection, ct, 1));
                          }
                      }

                      lineVector.set(7, Convert.AttributedText((String) Utilities.GetCell(collection, ct, 1), Constants.rightAttribute, PrintDocument.thisProject.precisions.cost));
                      theBody.add(lineVector.clone());
                  }
              }

              // Counts the final page of the section.
              PrintDocument.thisProject.bqPageNumber++;

              if (!PrintDocument.thisProject.excludeCollectionTotals) {
                // The slot after the last page holds the section total; PrintBQPages uses it for
                // the final footer when subtotals are shown.
                totals[pageCt + 1] = sectionTotal;
              }

              // Pads to a whole number of pages, so PrintBQPages' page index matches pageCt; for
              // example, 130 rows at 60 per page grow to 180.
              while (theBody.size() % rowsPerPage > 0)
                theBody.add(newLine);

              // Records the page counter and section total for the bill summary; both arrays are
              // indexed by element minus one.
              summaryPageNumber[element - 1] = PrintDocument.thisProject.bqPageNumber;
              summaryCost[element - 1] = sectionTotal;

              return true;
          }

          // Excluding quantities clears the item's qty text and value before its row is built.
          if (PrintDocument.thisProject.excludeQuantities) {
              wt.item.qty = "";
              wt.item.qtyValue = 0.0;
          }

          // The fresh cost collector inherits the item's vetting factor.
          theIC.vetFactor = wt.item.itemCosts.vetFactor;

          // Items flagged '0' are not printed.
          if (wt.item.ReadField(wt.td.cp.FlagColumn).equals("0"))
              continue;

          // Measure-up value from the element or, when that formats as empty, from the row's MU
          // cell with control characters removed.
          measures = Convert.DoubleToString(PrintDocument.thisProject.element[element - 1].elmu);

          if (measures.length() == 0) {
            measures = wt.item.td.GetString(wt.item.unitRow, "MU").replaceAll("\\p{Cntrl}", "");
          }

          // collect the item's costs

          PrintDocument.thisProject.CollectItemDisbursement(wt.item, theIC, 1.0, measures,
                  wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.assignColumnName),
                  wt.item.td.GetString(wt.item.unitRow, PrintDocument.thisProject.ohColumnName), true, 0);

          // The item now carries the freshly collected costs, with raw overhead converted by the
          // project overhead factor.
          wt.item.itemCosts = theIC;

          wt.item.itemCosts.ConvertRawOverhead(PrintDocument.thisProject.ohFactor);

          rowCt = wt.item.unitRow;

          // The unit cell holds the subtotal code.
          subTotalCode = Utilities.ta.GetText(wt.item.unit);

          lineVector.setSize(0);

          // '#' gives 1, '!' 2, '%' 3, '*' 0. A 'newpage' description under '!' or '*' pads the
          // rest of the page and is skipped. lineCt is then past the page, so the next item's
          // overflow test starts a new page.
          switch (Convert.GetChar(subTotalCode, 0))
          {
              case '#':
                  whichTotal = 1;
                  break;

              case '!':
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

          // Sub and section totals print only when subtotals are included. They add a 'To Trade
          // Collection' line with the sum since the last subtotal and a collection entry
          // (description, a tab, then page) holding this page's total, then clear the totals for
          // this code and the lower ones.
          if (whichTotal >= 0 && whichTotal < 3) // is a sub or section total
          {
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

          // A '%' line costs a percentage of grand total row 2 of column 7, rounded to cost
          // precision. For example, qty 5 on 200000 gives 10000, which is also totalled in column
          // 7.
          if (whichTotal == 3)
          {
              double qty = wt.item.Qty();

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
              // Columns are built in index order, so case 7 can read the qty and rate cells
              // already added at positions 4 and 5.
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

                    // Cost is qty times rate; for example, 12.5 by 40 gives 500. With no quantity
                    // the item's own cost text is used.
                    if (q == 0)
                      s = wt.item.Cost();
                    else
                      s = Convert.DoubleToString(q * r);


                    justification = Constants.rightAttribute;
                    chosenPrecision = PrintDocument.thisProject.GetPrecision(ws, ws.cp.CostColumn);

                    // The cost is totalled after rounding to the cost column's precision.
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

                  // Left empty here; case 1 sets position 0 when a reference is due.
                  case 0:   // BQRef column

                      s = "";


                    break;

                  case 1:   // description column
                      try {

                      s = wt.item.description;
                      justification = Constants.justify;

                    // References go only to items with both a description and a unit: either the
                    // manual BQ reference or automatic letters.
                    if ((s.length() > 0) && (wt.item.unit.length() != 0)) {
                        if (PrintDocument.thisProject.useManualReferences)
                            lineVector.set(0, Convert.AttributedText(wt.item.bqRef, Constants.centreAttribute, -1));
                        else {
                            if (!PrintDocument.thisProject.includeIOItemReferences && (itemNumber == 8 || itemNumber == 14)) {
                                itemNumber++;
                            }

                            // Past position 23, doubled letters are used: itemNumber 24 gives
                            // 'BB', 46 gives 'XX', and anything above 46 gives '??'.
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
                    // Errors while forming the reference are ignored; the description already read
                    // is still added below.
                    int x=0;
                } break;

                }

                lineVector.add(Convert.AttributedText(s, justification, chosenPrecision));

                if (s.length() > 0)
                  blankLine = false;

              }
              catch (Exception ee)
              {
                  // A failing column is reported and the loop carries on with the next column.
                  VJClient.ExceptionError("CreateBQSectionVectors", ee);
              }

                }
          }

          previousBlankLine = blankLine;

          itemVector = new Vector();

          // IsHeading returns 1 for a sub-heading, 2 for a main heading and 0 otherwise. Any line
          // with a unit is treated as an item.
          headType = IsHeading((String) lineVector.get(1));

          if (Utilities.ta.GetText((String) lineVector.get(3)).length() > 0)
            headType = 0;   // an item with a unit is never a heading

          toPrint = 0;

          // Headings carry no reference, so the letter consumed for them is given back.
          if (headType > 0)
          {
              lineVector.set(0, blankText);

              if (itemNumber > 0)
                itemNumber--;
          }

          switch (headType)
          {
              // Headings are held back and printed together with the next item, so they never end
              // a page alone.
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

                // toPrint is the number of rows needed for the held headings and the item, each
                // with one spacing row.
                if (printMainHeading)
                  toPrint += mainHeading.size() + 1;

                if (printSubHeading)
                  toPrint += subHeading.size() + 1;

                toPrint += itemVector.size() + 1;

                // check for overflow

                if (lineCt + toPrint > rowsPerPage)
                {
                  // Overflow: the page is padded and its total recorded, either as a collection
                  // entry (without subtotals) or carried into the next page's slot (with
                  // subtotals). A new page then starts, with references restarting at 'A' and the
                  // continued heading reprinted.
                  for (; lineCt <= rowsPerPage; lineCt++)
                    theBody.add(newLine);

                  if (PrintDocument.thisProject.excludeCollectionTotals) {
                    totals[pageCt] = 0.0;
                    }

                  if (!PrintDocument.thisProject.includeSubTotals) {
                      moreThanOneCollection = true;
                      AddCollectionElement(collection, Integer.toString(PrintDocument.thisProject.bqPageNumber + 1), totals[pageCt]);
                  }
                  else {
                    totals[pageCt + 1] = carriedForward;
                  }

                  pageCt++;
                  PrintDocument.thisProject.bqPageNumber++;

                  if (!PrintDocument.thisProject.useManualReferences)
                  {
                    itemReference = "A";
                    ((Vector) itemVector.get(0)).set(0, Convert.AttributedText(itemReference, Constants.centreAttribute));
                  }

                  itemNumber = 1;
                  lineCt = 1;

                  // drop the item if its first row has no description

                  if (((String) ((Vector) itemVector.get(0)).get(1)).length() == 0) {
                    // An item whose first row has an empty description is dropped from the new
                    // page.
                    itemVector.clear();

                    if (itemNumber > 0)
                        itemNumber--;
                    }

                  firstItem = true;
                }

                // print main heading

                if (printMainHeading)
                {
                  // A main heading gets a blank row before it unless it is the first thing on the
                  // page. A ' (Cont'd)' copy is kept for reprinting after a page break.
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

                  description = (String) ((Vector) continuedHeading.get(continuedHeading.size() - 1)).get(1);

                  description += " (Cont'd)";

                  ((Vector) continuedHeading.get(continuedHeading.size() - 1)).set(1, description);

                  printMainHeading = false;
                  firstItem = false;
                }

                // print sub-heading

                if (printSubHeading)
                {
                  // A sub-heading rebuilds the continued heading as the main heading (Cont'd), a
                  // blank row, and the sub-heading (Cont'd).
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

                // On a fresh page the continued heading is reprinted above the first item.
                if (firstItem)
                {
                  AddPrintLines(theBody, continuedHeading);

                  lineCt += continuedHeading.size();
                }

                // include item's total in running totals

                if (!PrintDocument.thisProject.excludeCollectionTotals) {
                    // The cost cell is parsed back to a number and added to the page total, the
                    // carried-forward sum and the section total.
                    val = Convert.StringToDouble(Utilities.ta.GetText((String) lineVector.get(7)));

                    totals[pageCt] += val;
                    carriedForward += val;
                    sectionTotal += val;
                }

                for (int vct = 0; vct < itemVector.size(); vct++) {
                  theBody.add((Vector) itemVector.get(vct));
                }

                // With insertBQReferences, the reference (element code, '/', page, letter) is
                // written back into the table. For example, element 'A1', page 2 and letter 'C'
                // give 'A1/2C'. The table is then marked altered.
                if (PrintDocument.thisProject.insertBQReferences && itemReference.length() > 0)
                {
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
            // Errors end the build and return false; finally closes the worksheet in every case.
            VJClient.ExceptionError("Creating BQ Section Vectors", e, true);
            return false;
        }
        finally
        {
            wsp = null;
            wt.Close();
            wt = null;
        }
    }

    /**
     * Prints the bill summary: one line per element with its collection page and section total
     * from the arrays filled by the bill sections, a grand total and optional notes. Pages are
     * prefixed 'BS/'.
     */
    public static void DoPrintBQSummary(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        // Page numbering restarts for the summary.
        PrintDocument.pageNumber = 0;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 50;   //use the body height to calculate rows per page
        // For example, a bodyHeight of 698 with rowHeight 12 gives 57 rows.
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"", Convert.AttributedText(PrintDocument.thisProject.title, Constants.right_justify)},
            {"", Convert.AttributedText(PrintDocument.thisProject.subTitle, Constants.right_justify)},
            {"", Convert.AttributedText("BILL SUMMARY", Constants.right_justify)}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.setShowHorizontalLines(false);
        head.setShowVerticalLines(false);
        head.setAlignmentX(JTable.RIGHT_ALIGNMENT);
        head.getTableHeader().setVisible(false);
        CreateBQSummaryVectors(pd, headingVector, bodyVector, rowsPerPage);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, PrintDocument.thisProject.fmt, bodyVector, headingVector, "Bill Summary", PrintDocument.thisProject.printOptions.combinedExcel);
        }
        if (PrintDocument.thisProject.printOptions.updateExel) {
            UpdateExcelWorkBook(pd, bodyVector, headingVector, true, true);
        }
        String pageNumberPrefix = PrintDocument.thisProject.pageNoPrefix + "BS/";
        PrintPages(pd, (TableData) null, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    /**
     * Builds four columns (bill code, description, collection page, cost). Ordinary elements print
     * summaryPageNumber and summaryCost, total codes print the totals of column 3, and the body
     * ends with a grand total and optional notes.
     */
    public static void CreateBQSummaryVectors(PrintDocument pd, Vector theHeader, Vector theBody, int rowsPerPage) {
        int ct = 0;
        int numberOfColumns = 0;
        Vector lineVector = new Vector();
        int totalWidth = 0;
        // Element codes are read only when the edit list has a 'CO' column; otherwise every
        // element is an ordinary line.
        int coColumn = PrintDocument.thisProject.editSectionList.td.FindColumn("CO");
        int colCt = 0;
        theHeader.clear();
        theHeader.add(Convert.AttributedText("Bill", Constants.centre_justify));
        PrintDocument.printColumnWidths.column[colCt] = 64;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        numberOfColumns++;
        theHeader.add(Convert.AttributedText(PrintDocument.thisProject.fmt.cp.lcolumn[PrintDocument.thisProject.fmt.cp.DescriptionColumn].heading, Constants.centre_justify));
        PrintDocument.printColumnWidths.column[colCt] = 400;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        numberOfColumns++;
        theHeader.add(Convert.AttributedText("Collection Page", Constants.right_justify));
        PrintDocument.printColumnWidths.column[colCt] = 160;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        numberOfColumns++;
        theHeader.add(Convert.AttributedText("COST", Constants.right_justify));
        PrintDocument.printColumnWidths.column[colCt] = 120;
        totalWidth += PrintDocument.printColumnWidths.column[colCt++];
        numberOfColumns++;
        theBody.setSize(0);
        for (int rowCt = PrintDocument.thisProject.printOptions.firstElement - 1; rowCt < PrintDocument.thisProject.printOptions.lastElement; rowCt++) {
            String subTotalCode = "";
            if (coColumn > -1) {
                subTotalCode = Utilities.ta.GetText(PrintDocument.thisProject.ElementCode(rowCt + 1));
            }
            lineVector.setSize(0);
            int whichTotal;
            // Character codes 33, 35, 37 and 42 are '!', '#', '%' and '*', mapped to totals 2, 1,
            // 3 and 0 as in the other summaries.
            switch (Convert.GetChar(subTotalCode, 0)) {
                case 33:
                    whichTotal = 2;
                    break;
                case 35:
                    whichTotal = 1;
                    break;
                case 37:
                    whichTotal = 3;
                    break;
                case 42:
                    whichTotal = 0;
                    break;
                default:
                    whichTotal = -1;
                    break;
            }
            lineVector.setSize(0);
            if (whichTotal < 0) {
                lineVector.add(Convert.AttributedText(PrintDocument.thisProject.ElementCode(rowCt + 1), Constants.centre_justify));
            } else {
                lineVector.add("");
            }
            lineVector.add(PrintDocument.thisProject.ElementName(rowCt + 1));
            if (whichTotal >= 0) {
                lineVector.add("");   //column 3 COL always blank
                // '%' elements show the fmt value with or without markups (zero when rates are
                // excluded) and add it to the totals of column 3.
                if (whichTotal == 3) {
                    double tot = 0.0;
                    if (!PrintDocument.thisProject.excludeRates) {
                        tot = Convert.StringToDouble(PrintDocument.thisProject.fmt.GetValueAt(rowCt,
                                PrintDocument.thisProject.fmt.cp.ValueColumn(),
                                PrintDocument.thisProject.printOptions.includeMarkups));
                    }
                    pd.AdjustTotals(3, tot);
                    lineVector.add(Convert.AttributedText(Convert.DoubleToString(tot), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                } else {
                    // Other total lines print their accumulated cost; a second '*' then clears
                    // that total and the lower ones.
                    lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichTotal][3]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
                    if ((Convert.GetChar(subTotalCode, 1) == 42)) {
                        while (whichTotal >= 0) {
                            Arrays.fill(PrintDocument.columnTotal[whichTotal], 0.0);
                            whichTotal--;
                        }
                    }
                }
            } else {
                // Ordinary lines read the values recorded when that section was built, so bill
                // sections must be built first. The cost is totalled in column 3.
                lineVector.add(Convert.AttributedText(Convert.IntToString(summaryPageNumber[rowCt]), Constants.right_justify));
                lineVector.add(AttributedText(pd, 3, Convert.DoubleToString(summaryCost[rowCt]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            }
            AddPrintlineVector(theBody, lineVector, pd);
        }   //'End rowCt
        // Two blank rows, then the grand total from row 2 of column 3.
        lineVector = Utilities.CreateBlankVector(4);
        theBody.add(lineVector.clone());
        theBody.add(lineVector.clone());
        lineVector.setSize(0);
        lineVector.add("");
        lineVector.add(Convert.AttributedText("TOTAL OF SUMMARY " + PrintDocument.thisProject.currencySymbol, false, true, false, Constants.right_justify));
        lineVector.add("");
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][3]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        theBody.add(lineVector.clone());
        if (!PrintDocument.thisProject.excludeSummaryNotes) {
            lineVector = Utilities.CreateBlankVector(4);
            theBody.add(lineVector);
            theBody.add(lineVector);
            lineVector = Utilities.CreateBlankVector(4);
            lineVector.set(1, "THESE BILLS OF QUANTITIES HAVE BEEN MEASURED IN SECTIONS AND ARE CONSECUTIVE IN EACH SECTION");
            AddPrintlineVector(theBody, lineVector, pd);
            lineVector = Utilities.CreateBlankVector(4);
            theBody.add(lineVector.clone());
            lineVector.set(1, "IT IS THE CONTRACTOR'S RESPONSIBILITY TO ENSURE THAT NO PAGE IS MISSING OR ANY IN DUPLICATE");
            AddPrintlineVector(theBody, lineVector, pd);
        }
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
    }

    /**
     * Prints the standard cost-category usage list with the page prefix 'CCUsage/'; no workbook
     * update is done for it.
     */
    public static void DoPrintCCUsage(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 22;   //use the body height to calculate rows per page
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"List of STANDARD Cost Category Usage", ""},
            {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()},
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        CreatePrintCCUsageVectors(pd, null, headingVector, bodyVector, rowsPerPage, true);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "CC Usage", PrintDocument.thisProject.printOptions.combinedExcel);
        }
        String pageNumberPrefix = "CCUsage/";
        PrintPages(pd, PrintDocument.thisProject.localResources.td, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    /**
     * Same frame as DoPrintCCUsage, listing each cost category with its sub-categories; unlike it,
     * this report can also update the workbook.
     */
    public static void DoPrintCCSubCategoryUsage(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 22;   //use the body height to calculate rows per page
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"List of CC SUBCATEGORY Cost Usage", ""},
            {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()},
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        CreatePrintCCSubCategoryUsageVectors(pd, null, headingVector, bodyVector, rowsPerPage, true);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "CC Subcategory Usage", PrintDocument.thisProject.printOptions.combinedExcel);
        }
        if (PrintDocument.thisProject.printOptions.updateExel) {
            UpdateExcelWorkBook(pd, bodyVector, headingVector, false, true);
        }
        String pageNumberPrefix = "CCSubCategoryUsage/";
        PrintPages(pd, PrintDocument.thisProject.localResources.td, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    /**
     * Lists every composite resource of the library with its work-up expanded.
     */
    public static void DoPrintComposites(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        TableData ws = PrintDocument.thisProject.localResources.td;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 22;   //use the body height to calculate rows per page
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"List of Composites", ""},
            {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()},
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        // When unused resources are excluded, resource usage is first collected over all summary
        // rows.
        if (PrintDocument.thisProject.printOptions.excludeUnusedResources) {
            PrintDocument.thisProject.CollectRCUsage(0, PrintDocument.thisProject.fmt.tableData.size() - 1);
        }
        Constants.status.Show("Generating Composites Listing", true);
        CreatePrintCompositeVectors(pd, ws, headingVector, bodyVector, rowsPerPage, true);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            // Fixed workbook column widths, one per report column.
            int[] cwidths = {120, 120, 40, 360, 40, 240, 80, 80, 96};
            Constants.status.Show("Creating XLS Workbook", false);
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "Composite Resources", cwidths, PrintDocument.thisProject.printOptions.combinedExcel);
        }
        String pageNumberPrefix = "Composites/";
        Constants.status.Show("Creating Report", false);
        PrintPages(pd, ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    /**
     * Prints the resource cost of each currency, converted by its exchange rate.
     */
    public static void DoPrintCurrenciesUsage(PrintDocument pd) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        TableData ws = PrintDocument.thisProject.localResources.td;
        PrintDocument.rowHeight = PrintRowHeight(pd);
        PrintDocument.bodyStart = 52;
        PrintDocument.bodyHeight = PrintDocument.pageDepth - PrintDocument.bodyStart - 22;   //use the body height to calculate rows per page
        int rowsPerPage = (int) (PrintDocument.bodyHeight / PrintDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {
            {"Totals of All CURRENCIES", ""},
            {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()},
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}
        };
        JTable head = new JTable(data, headings);
        head.setFont(EstimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);
        CreateCurrenciesUsageVectors(pd, ws, headingVector, bodyVector, rowsPerPage, true);
        if (PrintDocument.thisProject.printOptions.exportToExcel) {
            pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "Currency Usage", PrintDocument.thisProject.printOptions.combinedExcel);
        }
        String pageNumberPrefix = "CurrenciesUsage/";
        PrintPages(pd, ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

    /**
     * Sums used, non-composite resource costs per currency. Slots 0 to 9 are the project
     * currencies, and slot 10 holds resources whose currency is not found. Each currency line
     * shows the cost divided by its exchange rate; lines for undefined and unresourced costs and a
     * totals row follow.
     */
    public static boolean CreateCurrenciesUsageVectors(PrintDocument pd, TableData ws, Vector theHeader, Vector theBody, int rowsPerPage, boolean allColumns) {
        int ct = 0;
        TableColumnParameters wsp = ws.cp;
        Vector lineVector = new Vector();
        Vector wrapFlags = new Vector();
        double[] cost;
        cost = new double[11];
        int currencyColumn = ws.FindColumn("CURR/N");
        int colCt = 5;
        PopulateHeaderVector(pd, ws, theHeader, null, colCt, "CODE,8,CURRENCY NAME,45,PURCHASE PRICE,20,EXCHANGE RATE,14,ESTIMATED COST,16");
        // Resources with zero quantity are skipped; ParseRecord takes the 1-based record number.
        for (ct = 0; ct < PrintDocument.thisProject.localResources.GetSize(); ct++) {
            if (PrintDocument.thisProject.rcQty.qty[ct] != 0.0) {
                PrintDocument.thisProject.localResources.ParseRecord(ct + 1);
                if (!PrintDocument.thisProject.localResources.cc.equals("+")) {
                    int codeCt = PrintDocument.thisProject.currencies.FindCurrency((String) PrintDocument.thisProject.localResources.currentResource.get(currencyColumn));
                    if (codeCt == -1) {
                        codeCt = 10;   //!!!! definition of code for no currency !!!!
                    }
                    // Example: quantity 10 at rate 150 adds 1500 to its currency slot.
                    cost[codeCt] += PrintDocument.thisProject.rcQty.qty[ct] * PrintDocument.thisProject.localResources.rate;
                }
            }
        }
        for (ct = 0; ct < 10; ct++) {
            double rate = 0.0;
            // Purchase price is cost over exchange rate; for example, 1500 at 1.5 gives 1000. It
            // is 0 when no rate is set.
            if (PrintDocument.thisProject.currencies.exchangeRate[ct] != 0.0) {
                rate = cost[ct] / PrintDocument.thisProject.currencies.exchangeRate[ct];
            }
            lineVector.setSize(0);
            lineVector.add(PrintDocument.thisProject.currencies.code[ct]);
            lineVector.add(PrintDocument.thisProject.currencies.name[ct]);
            // Purchase price and estimated cost are totalled in columns 2 and 4, which are read
            // back in the final row.
            lineVector.add(AttributedText(pd, 2, Convert.DoubleToString(rate), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.currencies.exchangeRate[ct]), Constants.right_justify, 8));
            lineVector.add(AttributedText(pd, 4, Convert.DoubleToString(cost[ct]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
            theBody.add(lineVector.clone());
        }
        Utilities.ClearVectorElements(lineVector);
        lineVector.set(1, "Undefined");
        lineVector.set(4, AttributedText(pd, 4, Convert.DoubleToString(cost[10]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        theBody.add(lineVector.clone());
        Utilities.ClearVectorElements(lineVector);
        lineVector.set(1, "Unresourced");
        // The unresourced figure comes from rcQty.nullValue.
        lineVector.set(4, AttributedText(pd, 4, Convert.DoubleToString(PrintDocument.thisProject.rcQty.nullValue), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        theBody.add(lineVector.clone());
        FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
        lineVector.setSize(0);
        lineVector.add("");
        lineVector.add(Convert.AttributedText("Totals for Currency Listing", Constants.right_justify));
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][2]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        lineVector.add("");
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][4]), Constants.right_justify, PrintDocument.thisProject.precisions.cost));
        theBody.add(lineVector.clone());
        return true;
    }

    /**
     * Lays out enhanced section pages directly rather than through PrintPages. Each section's rows
     * are cut into chunks that fill the space left on the current page. Each chunk becomes its own
     * table under a header row showing the section's totals, and sections follow one another on
     * the same page while room remains.
     */
    public static void DoPrintEnhancedSections(PrintDocument printDocument) {
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;
        int currentPrintPosition = 0;
        // -1 forces a new page on the first pass.
        int rowsLeftOnPage = -1;
        // Equal red, green and blue value for the header background.
        int headerBackground = 0xE0;

        Page currentPage = new Page(printDocument);
        String pageTitle = "ENHANCED DETAILS";
        if (printDocument.thisProject.printOptions.includeMarkups)
            pageTitle = pageTitle.concat(" (With Markups)");

        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        printDocument.bodyHeight = printDocument.pageDepth - 120 - 20;
        // For example, pageDepth 800 and rowHeight 12 give 660/12-2 = 53.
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

        if (printDocument.thisProject.printOptions.includeMarkups || printDocument.thisProject.printOptions.includeCCBreakdowns || printDocument.thisProject.printOptions.currenciesFlag) {
            // establish distributions
            printDocument.thisProject.CollectDistributions();
            Constants.status.Show("Printing Report");
        }
        String pageNumberPrefix = "ED/";
        for (int section = printDocument.thisProject.printOptions.firstElement; section <= printDocument.thisProject.printOptions.lastElement; section++) {
            if (!printDocument.thisProject.EWSExists(section)) {
                continue;
            }

            boolean alignSectionHead = false;  // used to ensure that body table columns and head table columns aligned
            // attempt to lock the section file
            if (!printDocument.thisProject.accessControl.LockFile(100 + section)) {
                // Each section is locked under id 100+section while it is read. A busy section is
                // reported and skipped, and the lock is released in finally.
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
                    // One row fewer than the page holds is passed for padding.
                    CreateEnhancedSectionVectors(printDocument, ews, section, headingVector, bodyVector, rowsPerPage - 1);

                    // add ews to workbook
                    if (printDocument.thisProject.printOptions.exportToExcel)
                    {
                        printDocument.AddSheetToWorkbook(printDocument.thisProject.printOptions.csvFileName, ews, bodyVector, headingVector, section + " " + printDocument.thisProject.ElementCode(section) + "-" + printDocument.thisProject.ElementName(section) + "(Enhanced)", printDocument.thisProject.printOptions.combinedExcel);
                    }
                    int lastLine = bodyVector.size();

                    // Report positions of the columns whose header cells receive the section's
                    // figures.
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
                    // The area-rate column sits right after the description, as
                    // CreateEnhancedSectionVectors builds it.
                    gfaColumn = descriptionColumn + 1; // next to description column and use for cost per area

                    // A row of blank cells as wide as the header, added after each chunk.
                    Vector newlineVector = (Vector) headingVector.clone();
                    Utilities.ClearVectorElements(newlineVector);
                    while (rowCt < lastLine) {
                        // check if new page needed/requested
                        if (rowsLeftOnPage < 4) {
                            // A new page starts when fewer than 4 rows are left. The previous
                            // chunk's last row gets '(Continued)', the previous page is output,
                            // totals are cleared, and the titles, header, job code and page number
                            // are placed.
                            if (bodyTable != null)
                                bodyTable.setValueAt(Convert.AttributedText("(Continued)", Constants.centre_justify), bodyTable.getRowCount() - 1, 1);  // adding continued to body

                            // place the page array on output collection and start new ones
                            if (printDocument.pageNumber > 0) {
                                // put previous page on output collection
                                printDocument.PutObjectToOutputFile(currentPage.objects.clone());
                            }
                            printDocument.pageNumber++;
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
                            currentPrintPosition = 120;
                            // Rows below the 120-point print start, less 20 at the bottom and one
                            // spare; for example, pageDepth 800 and rowHeight 12 give 54.
                            rowsLeftOnPage = ((printDocument.pageDepth - currentPrintPosition - 20) / printDocument.rowHeight) - 1;
                            alignSectionHead = false;
                        }
                        // add rows of this section (first part or continuation) while rows are left on this page
                        lineCt = 0;
                        // Three rows are reserved for each chunk's header and spacing.
                        rowsLeftOnPage -= 3;
                        while (rowsLeftOnPage > 0 && rowCt < lastLine) {
                            body.add(bodyVector.get(rowCt));
                            rowCt++;
                            lineCt++;
                            rowsLeftOnPage--;
                        }
                        // place blank line after each section (or part of )
                        body.add(newlineVector.clone());
                        bodyTable = PrintTable.CreateTable(printDocument, (Vector) body.clone(), headingVector, printDocument.thisFont, printDocument.rowHeight);
                        // The column header table is aligned to the first body table and placed
                        // once per page.
                        if (!alignSectionHead) {
                            Table.AlignColumnWidths(bodyTable, sectionHead);  // ensure that the body and head align on width and height
                            currentPage.AddTable(sectionHead, 0, 92, printDocument.pageWidth, 26, 1);
                            alignSectionHead = true;
                        }
                        // set table headers for the section
                        Table.SetTableHeader(bodyTable, codeColumn, printDocument.thisProject.ElementCode(section));
                        // The first chunk of a section shows its name, area rate, unit, quantity,
                        // rate and total cost in the header row. For example, cost 90000 over a
                        // quantity of 300 gives a rate of 300.
                        if (!continuedFlag) {
                            /* 1st part of section */
                            double totalCost = printDocument.thisProject.element[section - 1].Cost(printDocument.thisProject.printOptions.includeMarkups);
                            Table.SetTableHeader(bodyTable, descriptionColumn, printDocument.thisProject.ElementName(section));
                            if (printDocument.thisProject.gfa != 0) {
                                Table.SetTableHeader(bodyTable, gfaColumn, Convert.AttributedText(Convert.DoubleToString(totalCost / printDocument.thisProject.gfa), Constants.right_justify, 2));  // 2 decimal places for area
                            }

                            Table.SetTableHeader(bodyTable, unitColumn, printDocument.thisProject.element[section - 1].elunit);
                            Table.SetTableHeader(bodyTable, qtyColumn, Convert.AttributedText(Convert.DoubleToString(printDocument.thisProject.element[section - 1].elquant), Constants.right_justify, printDocument.thisProject.precisions.quant));
                            if (printDocument.thisProject.element[section - 1].elquant != 0.0) {
                                Table.SetTableHeader(bodyTable, rateColumn, Convert.AttributedText(Convert.DoubleToString(totalCost / printDocument.thisProject.element[section - 1].elquant), Constants.right_justify, printDocument.thisProject.precisions.quant));
                            } else {
                                Table.SetTableHeader(bodyTable, rateColumn, "");
                            }
                            Table.SetTableHeader(bodyTable, costColumn, Convert.AttributedText(Convert.DoubleToString(totalCost), Constants.right_justify, printDocument.thisProject.precisions.cost));
                        } else {
                            /* subsequent parts of section */
                            Table.SetTableHeader(bodyTable, descriptionColumn, printDocument.thisProject.ElementName(section) + " (Continued)");
                            // Later chunks show only the name with '(Continued)'.
                            Table.ClearTableHeader(bodyTable, gfaColumn);
                            Table.ClearTableHeader(bodyTable, unitColumn);
                            Table.ClearTableHeader(bodyTable, qtyColumn);
                            Table.ClearTableHeader(bodyTable, rateColumn);
                            Table.ClearTableHeader(bodyTable, costColumn);
                        }
                        currentPage.AddTable(bodyTable, 0, currentPrintPosition, printDocument.pageWidth, body.size() * printDocument.rowHeight, 2, headerBackground, Global.lineBorder);
                        // The next chunk starts below this one's rows, plus two rows for its
                        // header and 2 more points.
                        currentPrintPosition += ((body.size() + 2) * printDocument.rowHeight) + 2;
                        continuedFlag = true;
                    }
                } catch (Exception e) {
                    VJClient.ExceptionError("PRINT", e);
                } finally {
                    printDocument.thisProject.accessControl.UnLockFile(100 + section);
                }
            }
        }
        // The last page is output after all sections are done.
        printDocument.PutObjectToOutputFile(currentPage.objects.clone());
    }

    /**
     * Prints the enhanced summary with title and project header tables. Pages are laid out by
     * PrintEnhancedSummaryPages, which computes its own rows per page.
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
        // Nine rows and 62 points are reserved outside the body.
        printDocument.bodyHeight = printDocument.pageDepth - (9 * printDocument.rowHeight) - 26 - 36;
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

        if (printDocument.thisProject.printOptions.includeMarkups || printDocument.thisProject.printOptions.includeCCBreakdowns || printDocument.thisProject.printOptions.currenciesFlag) {
            // establish distributions
            printDocument.thisProject.CollectDistributions();
        }
        String pageNumberPrefix = "ES/";
        // One row fewer than the page holds is passed for padding.
        CreateEnhancedSummaryVectors(printDocument, headingVector, bodyVector, printDocument.thisProject.printOptions.firstElement, printDocument.thisProject.printOptions.lastElement, rowsPerPage - 1);

        // add ws to worksheet
        if (printDocument.thisProject.printOptions.exportToExcel)
        {
            printDocument.AddSheetToWorkbook(printDocument.thisProject.printOptions.csvFileName, printDocument.thisProject.fmt, bodyVector, headingVector, "Enhanced Summary", printDocument.thisProject.printOptions.combinedExcel);
        }
        // modify for entries into an Excel workbook
        if (printDocument.thisProject.printOptions.updateExel)
        {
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
        // Lists resource usage and costs from the resource library, with the page prefix
        // 'RCUsage/'.
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        int ct = 0;

        TableData ws = printDocument.thisProject.localResources.td;

        printDocument.rowHeight = PrintRowHeight(printDocument);
        printDocument.bodyStart = 52;
        printDocument.bodyHeight = printDocument.pageDepth - printDocument.bodyStart - 22;
        int rowsPerPage = (printDocument.bodyHeight / printDocument.rowHeight) - 1;
        String[] headings = {"", ""};
        Object[][] data = {{"Resource Usage and Costs Listing", ""}, {"PROJECT:" + printDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()}, {"SubTitle:" + printDocument.thisProject.subTitle, ""}};
        JTable head = new JTable(data, headings);
        head.setFont(Global.estimatorDefaults.printerDefaults.generalFont);
        head.getTableHeader().setVisible(false);

        // Builds all columns of the usage listing.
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

        // The element's table is loaded from its file and disposed at the end.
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

        // Expanding composites changes ws before the rows are built.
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
            // firstSection forces a new column mapping only for the first section of a run.
            UpdateExcelWorkBook(printDocument, bodyVector, headingVector, false, firstSection);
        }

        String pageNumberPrefix = printDocument.thisProject.ElementCode(element) + "/";

        // Uses the print document's own page printer.
        printDocument.PrintPages(ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);

        // Releases the section's data and pauses briefly before the next section.
        ws.dispose();
        ws = null;
        headingVector.setSize(0);
        bodyVector.setSize(0);
        Utilities.DoGarbageCollection();
        printDocument.thisProject.Pause(100);

    }

    /**
     * Prints the uncompleted items, or tells the user there are none.
     */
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
        // A separate print document is created and closed here, so the list prints on its own.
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
        // One heading column; each string becomes a one-cell row.
        headingVector.add(heading);

        for (ct = 0; ct < body.length; ct++) {
            Vector v = new Vector();
            v.add(body[ct]);
            bodyVector.add(v);
        }
        // reset maximum column withs
        for (ct = 0; ct < colWidths.length; ct++) {
            // The caller's widths replace the shared column widths for as many columns as are
            // given.
            printDocument.printColumnWidths.column[ct] = colWidths[ct];
        }
        String pageNumberPrefix = "Page ";
        PrintPages(printDocument, null, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
        // Closing the document does the print.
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

        // Lists the composites used in the estimate, level by level.
        CreatePrintUsedCompositeVectors(printDocument, ws, headingVector, bodyVector, rowsPerPage, true);

        // add ws to csvFile
        if (printDocument.thisProject.printOptions.exportToExcel)
        {
          printDocument.AddSheetToWorkbook(printDocument.thisProject.printOptions.csvFileName, null, bodyVector, headingVector, "Used Composite Resources", printDocument.thisProject.printOptions.combinedExcel);
        }
        String pageNumberPrefix = "Composites/";
        PrintPages(printDocument, ws, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
    }

   // Builds the header and body vectors that print one element's worksheet section,
   // followed by the section total.
   public static boolean CreateSectionVectors(PrintDocument pd, TableData ws, int elementNumber, Vector theHeader,
         Vector theBody, int rowsPerPage) {
      int ct = 0;
      int prelimColumnCount = 0;
      TableColumnParameters wsp = ws.cp;
      // Worksheet walker over the section's table; disposed in finally.
      Worksheet wt = new Worksheet(PrintDocument.thisProject, ws, null, -1, -1);
      Vector lineVector = new Vector<>();
      Vector newLine = new Vector<>();
      Vector wrapFlags = new Vector<>();
      boolean firstItem = true;
      // adjustCosts is true in the non-detail markup mode.
      boolean adjustCosts = !PrintDocument.thisProject.printOptions.detailFlag
            && PrintDocument.thisProject.printOptions.includeMarkups;
      // Item cells are bold only when detail and work-ups are both on; -1 gives no attribute.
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
            // In detail with work-ups, the report begins with the resource library's printable
            // columns up to 'RC', then RC (112 wide) and CC (40 wide). prelimColumnCount counts
            // them; item lines leave them blank and work-up lines fill them.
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
            // Worksheet columns follow in view order. One whose heading already exists in the
            // header reuses that position instead of adding a column.
            int pcol = ws.WSColumn(ct);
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
               // With work-ups on and no CALC column in the worksheet, a 240-wide CALC column is
               // inserted before QTY, and qtyColumn moves one place right to stay on QTY.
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
            // Mhrs is added only if the worksheet did not already provide it.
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
         theBody.setSize(0);
         wt.item.unitRow = -1;
         // Worksheet variables head the body in detail with work-ups.
         if (PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeWUS) {
            AddWorksheetVariables(pd, ws, theBody, theHeader, ws.tableVariables, 0);
         }
         while (wt.item.FindNextItem(false)) {
            int whichTotal = -1;
            int printColumn = 0;
            // The MU cell with control characters removed, falling back to the element's
            // measure-up value.
            String muFlag = wt.item.td.GetString(wt.item.unitRow, "MU").replaceAll("\\p{Cntrl}", "");
            double subTotalQty = 0.0;
            double subTotalRate = 0.0;
            boolean blankLine = true;
            ItemCosts theIC = new ItemCosts(PrintDocument.thisProject);
            Item theItem = wt.item;
            theIC.vetFactor = theItem.itemCosts.vetFactor;
            // Costs are collected only when markups, breakdowns or currencies are printed;
            // otherwise theIC stays as created. Collection errors are ignored.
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
            // Outside detail mode, items flagged '0' with no adjusted cost are left out.
            if (wt.item.ReadField(wt.td.cp.FlagColumn).equals("0") && theIC.AdjustedCost() == 0.0
                  && !PrintDocument.thisProject.printOptions.detailFlag) {
               continue;
            }
            if (!firstItem && !PrintDocument.thisProject.excludePrintedBlankLines) {
               theBody.add(newLine);
            }
            firstItem = false;
            int rowCt = wt.item.unitRow;
            String subTotalCode = Utilities.ta.GetText(ws.GetString(rowCt, wsp.UnitColumn));
            lineVector.setSize(0);
            // subtotal codes in the unit column
            switch (Convert.GetChar(subTotalCode, 0)) {
               // A 'newpage' under '!' is just skipped; under '*' the body is first padded to the
               // end of the page.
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
            // A total row is built from the column totals and then given the item's unit, quantity
            // and rate by CompleteSubtotalDetails.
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
            // The preliminary resource columns stay blank on item lines.
            for (ct = 0; ct < prelimColumnCount; ct++) {
               lineVector.add("");
            }
            printColumn = prelimColumnCount;
            // Each header column after the preliminary ones is matched back to a worksheet column
            // by its plain heading text. CALC is not found, and its blank is added just before the
            // QTY cell so positions stay aligned.
            for (colCt = prelimColumnCount; colCt < theHeader.size(); colCt++) {
               int pcol = wsp.FindColumn(PrintDocument.ta.GetText((String) theHeader.get(colCt)));
               if (pcol != -1) {
                  if (pcol == wsp.QtyColumn && PrintDocument.thisProject.printOptions.includeWUS
                        && wsp.FindColumn("CALC") < 0) {
                     lineVector.add("");
                     printColumn++;
                  }
                  if (wsp.lcolumn[pcol].printable) {
                     String s = ws.GetString(rowCt, pcol);
                     char c = (char) Convert.GetChar(s, 0);
                     // A cell is recomputed when its column is not text, the cell does not start
                     // with '!' or a letter, and it either looks numeric or is the cost, rate, qty
                     // or manhours column.
                     if (wsp.lcolumn[pcol].column_format_type != Constants.text_format && c != '!'
                           && !Character.isLetter(c) && (c == '`' || c == '+' || c == '-' || c == '.'
                           || Character.isDigit(c) || pcol == wsp.CostColumn || pcol == wsp.RateColumn
                           || pcol == wsp.QtyColumn || pcol == ws.ManhoursColumn())) {
                        // Manhours come from the collected costs unless breakdowns are on, in
                        // which case the Mhrs cell is set later.
                        if (pcol == ws.ManhoursColumn()) {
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
                           // With vetting, the 'Cost' column is the cost column. Cost is the
                           // item's value in plain modes and theIC.Cost in detail with markups. In
                           // the non-detail markup mode it is the bid, or with currencies the
                           // adjusted cost plus currency overhead.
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
                           // Rate is taken from the item using the collected costs and the markup
                           // and detail options.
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
                           // Other numeric columns, except MHRS, are scaled by their overhead
                           // adjustment and totalled.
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
            // Breakdown and markup cells follow the worksheet cells, in the order the header added
            // them.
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
               // The Mhrs cell is set in place when its column already lies within the line, or
               // appended otherwise; with a zero bid it is left blank.
               if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) {
                  double bidValue = theIC.BidValue();
                  double proRataCostAdjustment = 1.0;
                  double costAdjustment = bidValue - theIC.CCCost(false);
                  double cost = 0.0;
                  cost = theIC.Cost(PrintDocument.thisProject.printOptions.includeMarkups
                        && !PrintDocument.thisProject.printOptions.detailFlag);
                  if (theIC.BidValue() != 0.0) {
                     int mhrsColumn = Utilities.FindColumn("MHRS", theHeader);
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
                     // What is left after subtracting every cost-centre cell from the item cost
                     // goes in 'Other'; for example, 1000 less 700 and 250 leaves 50.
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
                        cost -= ccCost;
                     }
                  }
                  lineVector.add(AttributedText(pd, printColumn++, Convert.DoubleToString(cost),
                        Constants.right_justify, PrintDocument.thisProject.precisions.cost));
               }
               // Markup columns are CC ADJ, MARKUP, ASSIGNED, ADJCOST, O/HEADS and BID. ADJCOST is
               // cost plus the first three, and BID adds the overhead, which is the currency
               // overhead when currencies are printed.
               if (PrintDocument.thisProject.printOptions.includeMarkups
                     && PrintDocument.thisProject.printOptions.detailFlag) {
                  ItemCosts ic = theIC;
                  double adjCost = ic.Cost() + ic.CCAdjustment(false, true) + ic.Markup(false, true)
                        + ic.Assigned(true, true);
                  double oh;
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
            // Currency cells add any assigned-in share to the item's own currency cost and
            // overhead.
            if (PrintDocument.thisProject.printOptions.includeCurrencies) {
               for (ct = 0; ct < PrintDocument.thisProject.currencies.code.length; ct++) {
                  if (PrintDocument.thisProject.currencies.code[ct] != null
                        && PrintDocument.thisProject.currencies.code[ct].length() > 0) {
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
            // The finished item line is wrapped per column by wrapFlags.
            AddPrintlineVector(theBody, lineVector, pd, wrapFlags);
            // Dimension lines need a dimension table in the qty cell and a description column in
            // the report.
            if (PrintDocument.thisProject.printOptions.includeWorkupDimensions
                  && ws.IsTableData(rowCt, wsp.QtyColumn) && descriptionColumn >= 0) {
               AddDimensionLineVectors(pd, (TableData) ws.Cell(rowCt, wsp.QtyColumn), theBody, newLine,
                     descriptionColumn);
            }
            // With work-ups on, detailsRow marks where the expansion starts; work-up figures
            // include markups outside detail mode.
            if (PrintDocument.thisProject.printOptions.includeWUS) {
               int detailsRow = theBody.size();
               double wusItemsAdjustment = 1.0 + (theIC.BidValue() - wt.item.costValue) / wt.item.costValue;
               AddWUSVectors(pd, 1.0, wt.item, theBody, theHeader, wrapFlags, 1,
                     !PrintDocument.thisProject.printOptions.detailFlag);
               theIC.BidValue();
               // sort the expanded composite lines by cost centre and add a total after each group
               if (PrintDocument.thisProject.printOptions.expandComposites
                     && PrintDocument.thisProject.printOptions.sortExpandedComposites && ccColumn >= 0
                     && costColumn > -1 && descriptionColumn > -1) {
                  // Sorted expansion: the work-up rows are sorted by cost centre, rows with no
                  // cost centre are removed, and each group is followed by a red total row. 'LA'
                  // groups also show manhours and cost per manhour; for example, LA rows of 300
                  // and 200 with 25 manhours give a total of 500 at 20.
                  String groupCC = "";
                  double groupTotal = 0.0;
                  double mhrsTotal = 0.0;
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
                        // A blank separator is inserted before the first group.
                        if (groupCC.length() == 0) {
                           theBody.insertElementAt(newLine.clone(), row);
                           row++;
                           groupTotal = itemCost;
                           groupCC = currentCC;
                        } else {
                           // When the cost centre changes, a row inserted before the new group
                           // carries the previous group's total.
                           if (!groupCC.equalsIgnoreCase(currentCC)) {
                              theBody.insertElementAt(newLine.clone(), row);
                              Utilities.SetCell(theBody, row, costColumn,
                                    Convert.SetTextColour("<r>"
                                    + Convert.Format(groupTotal, PrintDocument.thisProject.precisions.cost),
                                    255, 0, 0));
                              Utilities.SetCell(theBody, row, descriptionColumn,
                                    Convert.SetTextColour("<r>Total of '" + groupCC + "'", 255, 0, 0));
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
                  // The last group's total goes in a row appended at the end; row equals that new
                  // row's index.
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
               // Detail mode adds bill assignments found by BQ reference, and direct assignments
               // named after '<' with an optional ';factor'. The per-unit factor is cost times
               // factor over the entity target.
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
         // The body is padded so the section total row ends the page.
         FillBodyVectorsToEndOfPage(theBody, rowsPerPage, lineVector);
         theBody.add(CreateSectionTotalsVector(pd, "Total of This Section", ws, theHeader, 2));
      } catch (Exception e) {
         // This method returns true on every path, including after an error is reported.
         VJClient.ExceptionError(e);
         return true;
      } finally {
         wsp = null;
         wt.dispose();
         wt = null;
      }
      return true;
   }

/**
 * Builds the printable line vectors for resource usage, cost category and totals reports,
 * and provides section totals, the enhanced header table and page-filling helpers.
 */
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
        // undefinedCost starts as the total of the printed elements' costs. Each listed resource
        // cost is subtracted, and the remainder is printed as the unresourced/rounding line; for
        // example, 100000 less 97500 leaves 2500.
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
         
        // Printable library columns before 'RC' become leading columns. Widths are stored divided
        // by 8 because PopulateHeaderVector multiplies by 8, so 100 becomes 12 and prints as 96.
        for (ct=0; ct <ws.btd.colnum; ct++){
          wsColumn=ws.WSColumn(ct);
          if (ws.cp.lcolumn[wsColumn].heading.equalsIgnoreCase("RC")) break; //only show prelim rc summary columns
          if (ws.cp.lcolumn[wsColumn].printable){
            prelimColumnNames+=ws.cp.lcolumn[wsColumn].heading+",";
            prelimColumnCount++;
            headerList+=ws.cp.lcolumn[wsColumn].heading+","+ws.cp.lcolumn[wsColumn].cwidth/8+ ",";
            wrapFlags.add(new Boolean(ws.cp.lcolumn[wsColumn].disableWrap==1));
          }
        }
        // Column count: the leading columns plus RC, CC, DESCRIPTION, UNIT, QUANT, RATE and COST,
        // one more for the currency column, and two for %TOT and F.
        colCt=7+prelimColumnCount;
        headerList+="RC,15,CC,5,DESCRIPTION,45,UNIT,5,QUANT,10,RATE,10,COST,12";
        if (PrintDocument.thisProject.printOptions.currenciesFlag&&!PrintDocument.thisProject.printOptions.ignoreCurrencies){  //add a currencies column to the listing
          colCt+=1;
          headerList+=",CURR/N,10";
        }
        headerList+=",%TOT,7,F,3";
        colCt+=2;
     
    
        totalWidth=PopulateHeaderVector(pd,ws,theHeader,wrapFlags,colCt,headerList);
        // totalCost, the base of the %TOT column, sums quantity times rate over used non-composite
        // resources.
        for (ct=0; ct<PrintDocument.thisProject.localResources.GetSize(); ct++){
          try{
              if (PrintDocument.thisProject.rcQty.qty[ct]!=0){
                  PrintDocument.thisProject.localResources.ParseRecord(ct+1);
                  if (!PrintDocument.thisProject.localResources.cc.equals("+")) totalCost+=PrintDocument.thisProject.rcQty.qty[ct]*PrintDocument.thisProject.localResources.rate; //rcQty.qty is a double...
              }
          }
          catch(Exception e){VJClient.ExceptionError(String.format("rcQTY[%d] failed",ct),e);}
            
        }
        
       
        //process all the resource usage cells
        for (ct=0; ct<PrintDocument.thisProject.localResources.GetSize(); ct++){
            // A resource is listed when used, or in any case when unused ones are not excluded;
            // composites are never listed.
            if (PrintDocument.thisProject.rcQty.qty[ct]!=0 || !PrintDocument.thisProject.printOptions.excludeUnusedResources ){

                
                PrintDocument.thisProject.localResources.ParseRecord(ct+1);
                if (!PrintDocument.thisProject.localResources.cc.equals("+")){
                    cost=PrintDocument.thisProject.rcQty.qty[ct]*PrintDocument.thisProject.localResources.rate; //again, .qty is a double
                    int whichTotal=-1;
                    //whip through the custom columns
                    lineVector.setSize(0);
                    for (int ct1=0; ct1<prelimColumnCount; ct1++){
                        // headerList field (ct1*2)+1 is the ct1-th heading; its value comes from
                        // the same column of the current library record.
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
                    // Share of the total resource cost; for example, 2500 of 100000 gives 2.50.
                    lineVector.add(ProjectReports.AttributedText(pd, 8+prelimColumnCount,Convert.DoubleToString( cost /totalCost*100.0),Constants.right_justify, 2));
                    lineVector.add( PrintDocument.thisProject.localResources.flag);
                    // In library order, resources whose unit starts with '*', '#' or '!' become
                    // total lines for rows 0, 1 and 2.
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
                            // The totals are read from the same indexes the cells are written
                            // to, 7+prelimColumnCount and 8+prelimColumnCount.
                            lineVector.set(7+prelimColumnCount,Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichTotal][7+prelimColumnCount]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
                            lineVector.set(8+prelimColumnCount,Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichTotal][8+prelimColumnCount]),Constants.right_justify,2));
                            // Second character 42 ('*') clears this total and the lower ones.
                            if (Convert.GetChar(Utilities.ta.GetText(PrintDocument.thisProject.localResources.unit),1)==42){
                                while(whichTotal>=0){
                                    Arrays.fill(PrintDocument.columnTotal[whichTotal],0.0);
                                    whichTotal--;
                                }
                            }
                          }
                     
                    }
                    // Cost order: rows go in unwrapped so the sort sees whole rows, then the
                    // sorted body is wrapped in one pass.
                    if (PrintDocument.thisProject.printOptions.rcUsageInCostOrder){
                        theBody.add(((Vector)lineVector.clone())); //don't wrap or calc totals
                    } else{ //wrap and calc totals
                        AddPrintlineVector(theBody, lineVector,pd,wrapFlags);
                    }
                }
            }
        }
        if (PrintDocument.thisProject.printOptions.rcUsageInCostOrder){
            //implement sort by cost
            Utilities.SortVectoredArray(theBody, Utilities.FindColumn("COST",theHeader), false, 0, theBody.size()-1, Constants.number_format);
            theBody=WrapPrintLineVectors(theBody,pd);
            
            
        }
        
        //add a footer for undefined column items
        lineVector.setSize(0);
        // Red footer line for the unresourced and rounding remainder.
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
            // One line per cost category whose unresourced cost is non-zero.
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
        // Padding keeps the totals row at the end of a page.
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
        // The %TOT total is placed by locating that heading.
        colCt=Utilities.FindColumn("%TOT",theHeader);
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][7+prelimColumnCount]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        lineVector.add("");
        lineVector.add("");
        Utilities.SetCell(lineVector,colCt,Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][colCt]),Constants.right_justify,2));
        AddPrintlineVector(theBody, lineVector,pd,wrapFlags); //now wrap the stuff
        return true;
        }
        catch(Exception e){VJClient.ExceptionError(e); return false;}
    }
    
    
    /**
     * Builds a section totals row from PrintDocument.columnTotal[whichElement]. Worksheet-matched
     * totalled columns are filled up to startDetails, then every later column in breakdown, markup
     * or currency layouts, with the title in the description column.
     */
    public  static Vector CreateSectionTotalsVector(PrintDocument pd,String title,TableData ws, Vector header, int whichElement){
        Vector v=new Vector();
        // startDetails is where the generic columns end: the header size, the Mhrs position with
        // breakdowns, or CC ADJ with detail markups, and never later than the first currency
        // column.
        int startDetails=header.size();
        int colCt=0,offset=0;
        String s;
        double subTotalQty=0;
        
        if (PrintDocument.thisProject.printOptions.detailFlag||PrintDocument.thisProject.printOptions.includeCCBreakdowns){
            if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) startDetails=header.indexOf("Mhrs");
            else if (PrintDocument.thisProject.printOptions.includeMarkups) startDetails=Utilities.FindColumn("CC ADJ", header);
            // With work-ups, the first two cells are left blank and the loop starts at 2.
            if (PrintDocument.thisProject.printOptions.includeWUS){
                v.add("");
                v.add("");
                colCt=2;
            }
        }
        if (PrintDocument.thisProject.printOptions.includeCurrencies) startDetails=Math.min(startDetails,Utilities.FindColumn(PrintDocument.thisProject.currencies.code[0],header));
        while(colCt<startDetails){
            s="";
            // CALC never has a total.
            if (colCt==Utilities.FindColumn("CALC", header)) v.add(s);
            else {
                int wsCol=ws.FindColumn(Utilities.ta.GetText((String)header.get(colCt)));
                if (wsCol>=0){
                    // A totalled column shows its total only when non-zero; the description cell
                    // shows the title with the currency symbol.
                    if (ws.cp.lcolumn[wsCol].coltotal!=0&&PrintDocument.columnTotal[whichElement][colCt+offset]!=0){
                        s=Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichElement][colCt+offset]),false,true,false,Constants.right_justify,0);
                    }
                    if (ws.cp.DescriptionColumn==wsCol) s=Convert.AttributedText(title+" ("+PrintDocument.thisProject.currencySymbol+") ",false,true,false,Constants.right_justify);
                }
                v.add(s);
            }
            colCt++;
        }
        if (((PrintDocument.thisProject.printOptions.detailFlag && PrintDocument.thisProject.printOptions.includeMarkups) || PrintDocument.thisProject.printOptions.includeCCBreakdowns) || PrintDocument.thisProject.printOptions.includeCurrencies){
            // Breakdown, markup and currency columns print every non-zero total, with precision
            // from the matching worksheet column.
            while(colCt<header.size()){
                double value=PrintDocument.columnTotal[whichElement][colCt];
                if (value!=0) s=Convert.AttributedText(Convert.DoubleToString(value),Constants.right_justify,PrintDocument.thisProject.GetPrecision(ws, ws.FindColumn((String)header.get(colCt))));
                else s="";
                v.add(s);
                colCt++;
            }
        }
        // The description cell is finally replaced by the centred plain title.
        Utilities.SetCell(v,Utilities.Find(header,ws.cp.lcolumn[ws.cp.DescriptionColumn].heading,false), Convert.AttributedText(title,Constants.centre_justify));
        return v;
    
    }
    
    /**
     * Builds the boxed project header for enhanced reports: job number, cost base date, area in
     * the project unit and print date, with title and subtitle at the left; columns are 330, 60
     * and 60 wide.
     */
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
    
    /**
     * Pads theBody with a blank copy of lineVector up to one row short of a page end. Example: 45
     * rows at 50 per page give (46/50+1)*50-1 = 49, while 49 rows give 99, moving the footer to
     * the next page.
     */
    public static void FillBodyVectorsToEndOfPage(Vector theBody,int rowsPerPage,Vector lineVector){
        int lastLine=theBody.size()+1;
        // The same cleared row object is added for every padding row.
        Vector v=(Vector)lineVector.clone();
        
         lastLine/=rowsPerPage;
         lastLine+=1; lastLine*=rowsPerPage;lastLine--; //keep footer lines together on a page
       
        Utilities.ClearVectorElements(v); // clear all entries
        while(theBody.size()<lastLine) theBody.add(v);
    }
    
    /**
     * Classifies a description by its leading character code: codes 2, 3, 4, 6, 7 or 8 return 1
     * (sub-heading) or 2 (main heading), any other gives 0.
     */
    public static int IsHeading(String text){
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
            // Uppercase letters after the code are counted. For example, the code plus 'MAIN
            // WORKS' has length 11 with 9 capitals, and 11/9 = 1 < 2 gives 2; the code plus 'Main
            // works' gives 11/2 = 5 and stays 1.
            case 8: for (pos=1; pos<text.length(); pos++) //must have at least one uppercase char
                    if (Character.isUpperCase(text.charAt(pos))) uppercaseNumber++;
                    if (uppercaseNumber>0 && text.length()/uppercaseNumber<2) type=2; // must be 50% uppercase
                    return type;
            
            default: return 0;
        }
        
    }
    
    /**
     * Lists each standard cost category's cost, adjustment and adjusted cost, then an
     * undefined/rounding line and totals.
     */
    public static void CreatePrintCCUsageVectors(PrintDocument pd, TableData wsl, Vector theHeader, Vector theBody, int rowsPerPage,boolean mode){
        int ct,rowCt,colCt;
        Vector lineVector=new Vector(),rowVector=new Vector();
        int totalWidth=0;
        double undefinedCost;
        
        undefinedCost=0;
        for (rowCt=PrintDocument.thisProject.printOptions.firstElement; rowCt<= PrintDocument.thisProject.printOptions.lastElement; rowCt++){
            undefinedCost+=PrintDocument.thisProject.elementCostTable.GetElementCost(rowCt);
            
        }
        // The remainder starts at the project cost plus its CC adjustment. Each category's
        // adjusted cost is subtracted, leaving the undefined/rounding figure.
        undefinedCost=PrintDocument.thisProject.itemCosts.Cost()+PrintDocument.thisProject.itemCosts.CCAdjustment(); //totals + rnd_error
        
        String codes=PrintDocument.thisProject.ccList+" ";
        String names= PrintDocument.thisProject.ccNames+"Other";
        
        colCt=6;
        totalWidth=PopulateHeaderVector(pd, wsl, theHeader, null, colCt, "CC,5,NAME,45,DJCOST,12,%ADJ,10,CC ADJ,10,COST,12");
        
        // Cost, adjustment and adjusted cost are totalled under columns 2, 4 and 5; %ADJ stays
        // blank.
        for (ct=0; ct < PrintDocument.thisProject.ccNumber; ct++){
            lineVector.setSize(0);
            lineVector.add(Utilities.GetFieldFromList(codes,ct+1));
            lineVector.add(Utilities.GetFieldFromList(names,ct+1));
            lineVector.add(AttributedText(pd,2,Convert.DoubleToString(PrintDocument.thisProject.itemCosts.cost[ct]),Constants.right_justify, PrintDocument.thisProject.precisions.cost));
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
        
        // Totals row read from total row 2 of columns 2 to 5.
        lineVector.setSize(0);
        lineVector.add("");
        lineVector.add("Total of STANDARD Cost Categories");
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][2]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][3]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][4]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[2][5]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
        AddPrintlineVector(theBody,lineVector,pd);
    }
	
/**
 * Lists each cost category in bold, followed by its sub-categories, with cost, percent adjustment,
 * adjustment and adjusted cost. An undefined line is added when the sub-categories do not account
 * for their category, and an other/rounding line and totals close the list.
 */
public static void CreatePrintCCSubCategoryUsageVectors(	PrintDocument pd,
												TableData wsl,
												Vector theHeader,
												Vector theBody,
												int rowsPerPage,
												boolean mode)
{
	int ct=0;
	Vector lineVector = new Vector();
	Vector columnIDs = new Vector();
	int totalWidth=0;
	double undefinedCost=0.0;
	
	// undefinedCost starts as the printed elements' total and loses each category cost.
	for(int rowCt=PrintDocument.thisProject.printOptions.firstElement;rowCt<=PrintDocument.thisProject.printOptions.lastElement;rowCt++)
	{
		undefinedCost += PrintDocument.thisProject.elementCostTable.GetElementCost(rowCt);
	}

	try
	{
	    // Headings
    	String codes = PrintDocument.thisProject.ccList + " ";
    	String names = PrintDocument.thisProject.ccNames + "Other";
	 	int colCt=6;
	 	totalWidth=PopulateHeaderVector(pd,wsl,theHeader,null,colCt,"CC,6,NAME,45,DJCOST,12,%ADJ,10,CC ADJ,10,COST,12");
    	// Category costs are computed before any of them are read.
    	PrintDocument.thisProject.costCat.CalculateCosts();
    	
	 	// Body
		for(ct=0;ct<PrintDocument.thisProject.ccNumber;ct++)
		{
			undefinedCost -= PrintDocument.thisProject.costCat.CategoryCost(ct);
    		lineVector.setSize(0);
    		lineVector.add("");
    		lineVector.add(Convert.AttributedText(Utilities.GetFieldFromList(codes,ct+1)+" - "+Utilities.GetFieldFromList(names,ct+1),false,true,true));
			lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.costCat.CategoryCost(ct)),false,true,true,Constants.right_justify,PrintDocument.thisProject.precisions.cost));
			// Only category cost and adjusted cost are totalled, in columns 2 and 5.
			pd.AdjustTotals(2,PrintDocument.thisProject.costCat.CategoryCost(ct));
    		// Percent adjustment is (adjusted - cost) / cost * 100; for example, 2000 adjusted to
    		// 2100 gives 5. It is blank for zero cost.
    		if(PrintDocument.thisProject.costCat.CategoryCost(ct)!=0.0)
    			lineVector.add(Convert.AttributedText(Convert.DoubleToString(((PrintDocument.thisProject.costCat.AdjustedCategoryCost(ct)-PrintDocument.thisProject.costCat.CategoryCost(ct))/PrintDocument.thisProject.costCat.CategoryCost(ct))*100.0),false,true,true,Constants.right_justify,6));
    		else
    			lineVector.add("");
    		lineVector.add(Convert.AttributedText(Convert.DoubleToString((PrintDocument.thisProject.costCat.AdjustedCategoryCost(ct)-PrintDocument.thisProject.costCat.CategoryCost(ct))),false,true,true,Constants.right_justify,PrintDocument.thisProject.precisions.cost));
    		lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.costCat.AdjustedCategoryCost(ct)),false,true,true,Constants.right_justify,PrintDocument.thisProject.precisions.cost));
    		pd.AdjustTotals(5,PrintDocument.thisProject.costCat.AdjustedCategoryCost(ct));
    		AddPrintlineVector(theBody,lineVector,pd);
    		
    		if(ct<PrintDocument.thisProject.ccNumber)
    		{
        		double undefinedSubCategoryCost=PrintDocument.thisProject.costCat.CategoryCost(ct);
        		
    			for(int sct=0;sct<PrintDocument.thisProject.subcategoryNumber;sct++)
    			{
    				// Only sub-categories with a code are listed; the printed code is the category
    				// code plus the sub-code.
    				if(PrintDocument.thisProject.costCat.cat[ct].subcode[sct].length()!=0)
    				{
			    		lineVector.setSize(0);
			    		lineVector.add(Utilities.GetFieldFromList(codes,ct+1)+PrintDocument.thisProject.costCat.cat[ct].subcode[sct]);
			    		lineVector.add(PrintDocument.thisProject.costCat.cat[ct].subname[sct]);
			    		lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.costCat.CostCategoryCost(ct,sct)),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
			    		if(PrintDocument.thisProject.costCat.CostCategoryCost(ct,sct)!=0.0)
			    			lineVector.add(Convert.AttributedText(Convert.DoubleToString(((PrintDocument.thisProject.costCat.AdjustedSubCategoryCost(ct,sct)-PrintDocument.thisProject.costCat.CostCategoryCost(ct,sct))/PrintDocument.thisProject.costCat.CostCategoryCost(ct,sct))*100.0),Constants.right_justify,6));
			    		else
			    			lineVector.add("");
			    		lineVector.add(Convert.AttributedText(Convert.DoubleToString((PrintDocument.thisProject.costCat.AdjustedSubCategoryCost(ct,sct)-PrintDocument.thisProject.costCat.CostCategoryCost(ct,sct))),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
			    		lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.costCat.AdjustedSubCategoryCost(ct,sct)),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
			    		AddPrintlineVector(theBody,lineVector,pd);
			    		undefinedSubCategoryCost -= PrintDocument.thisProject.costCat.cat[ct].cost[sct];
    				}
    			}
				// A remainder beyond ±2 prints as an 'Undefined' sub-category line.
				if(Math.abs(undefinedSubCategoryCost) > 2.0)
				{
		    		lineVector.setSize(0);
		    		lineVector.add(Utilities.GetFieldFromList(codes,ct+1));
		    		lineVector.add("Undefined");
		    		lineVector.add(Convert.AttributedText(Convert.DoubleToString(undefinedSubCategoryCost),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
		    		lineVector.add("");
		    		lineVector.add("");
		    		lineVector.add(Convert.AttributedText(Convert.DoubleToString(undefinedSubCategoryCost),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
		    		AddPrintlineVector(theBody,lineVector,pd);
				}
    		}
    		// A blank row follows each category.
    		theBody.add(Utilities.ClearVectorElements((Vector)lineVector.clone()));
		}

		lineVector.setSize(0);
		lineVector.add("");
		lineVector.add(Convert.SetTextColour("OTHER/Rounding",255,0,0));
		lineVector.add(Convert.SetTextColour(AttributedText(pd,2,Convert.DoubleToString(undefinedCost),Constants.right_justify,PrintDocument.thisProject.precisions.cost),255,0,0));
		lineVector.add("");
		lineVector.add("");
		lineVector.add(Convert.SetTextColour(AttributedText(pd,5,Convert.DoubleToString(undefinedCost),Constants.right_justify,PrintDocument.thisProject.precisions.cost),255,0,0));
		AddPrintlineVector(theBody,lineVector,pd);

		// Fill remainder of page.
		FillBodyVectorsToEndOfPage(theBody,rowsPerPage,lineVector);

		lineVector.setSize(0);
		lineVector.add("");
		lineVector.add("Total of STANDARD Cost Categories");
		lineVector.add(Convert.AttributedText(Convert.DoubleToString(pd.columnTotal[2][2]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
		lineVector.add(Convert.AttributedText(Convert.DoubleToString(pd.columnTotal[2][3]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
		lineVector.add(Convert.AttributedText(Convert.DoubleToString(pd.columnTotal[2][4]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
		lineVector.add(Convert.AttributedText(Convert.DoubleToString(pd.columnTotal[2][5]),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
		AddPrintlineVector(theBody,lineVector,pd);
	}
	catch(Exception e)
	{
		VJClient.ExceptionError(e);
	}
}

/**
 * Lists every composite (cost category '+') in the resource table with its rate, followed by its
 * work-up expanded for one unit. ignoreWSFactor is forced on for the whole listing and restored in
 * finally.
 */
public static boolean CreatePrintCompositeVectors(PrintDocument pd, TableData ws, Vector theHeader, Vector theBody, int rowsPerPage, boolean allColumns)
{
	Vector lineVector = new Vector();
	Vector columnIDs = new Vector();
	Vector wrapFlags = new Vector();
	Worksheet wt = new Worksheet(PrintDocument.thisProject,ws,null,-1,-1);
	PrintDocument.thisProject.printOptions.ignoreWSFactor=true;
	TableColumnParameters wsp;

	try
	{
		int ct=0;
		int totalWidth=0;

		int costColumn=-1,rateColumn=-1,qtyColumn=-1,unitColumn=-1,descriptionColumn=-1;
		wsp=ws.cp;
		
	 	// Nine fixed columns; widths in units of 8 points.
	 	int colCt=9;
	 	totalWidth=PopulateHeaderVector(pd,ws,theHeader,wrapFlags,colCt,"COMPOSITE,15,RC,15,CC,5,DESCRIPTION,45,UNIT,5,CALC,30,QTY,10,RATE,10,COST,12");
	
		while(wt.item.FindNextItem())
		{
			// Only composite rows start a block.
			if(ws.GetString(wt.item.unitRow,wsp.CCColumn).equals("+"))
			{
		    	lineVector.setSize(0);
		    	lineVector.add(ws.GetString(wt.item.unitRow,wsp.RCColumn));
		    	lineVector.add("");
		    	lineVector.add("+");
		    	lineVector.add(ws.GetString(wt.item.unitRow,wsp.DescriptionColumn));
		    	lineVector.add(ws.GetString(wt.item.unitRow,wsp.UnitColumn));
		    	lineVector.add("");
		    	lineVector.add("");
		    	lineVector.add(Convert.AttributedText(Convert.DoubleToString(ws.GetValue(wt.item.unitRow,wsp.RateColumn)),Constants.right_justify,PrintDocument.thisProject.precisions.rate));
				lineVector.add("");
		    	AddPrintlineVector(theBody,lineVector,pd);
		
				// A quantity of 1 makes a rate work-up print per-unit quantities, since
				// AddWUSVectors multiplies by the item quantity.
				wt.item.qtyValue=1.0;
		    	AddWUSVectors(pd,1.0,wt.item,theBody,theHeader,null,0);
			}
		 	
		}
	
		// Fill remainder of page.
		FillBodyVectorsToEndOfPage(theBody,rowsPerPage,lineVector);

		return true;
	}
	catch(Exception e)
	{
		// Errors give false; finally still restores the option and disposes the worksheet.
		return false;
	}
	finally
	{
	    PrintDocument.thisProject.printOptions.ignoreWSFactor=false;
		wsp=null;
		wt.dispose();
		wt=null;
	}
}

/**
 * Lists the composites used directly in the estimate, then, level by level, those used inside
 * them. Each level's composites are exploded into component quantities until none is found.
 */
public static boolean CreatePrintUsedCompositeVectors(PrintDocument pd, TableData ws, Vector theHeader, Vector theBody, int rowsPerPage, boolean allColumns)
{
	int ct=0;
	TableColumnParameters wsp=ws.cp;
	Vector lineVector = new Vector();
	Vector columnIDs = new Vector();
	Vector wrapFlags = new Vector();
	boolean compFound=true;

	int totalWidth=0;
	int costColumn=-1,rateColumn=-1,qtyColumn=-1,unitColumn=-1,descriptionColumn=-1;
	
 	int colCt=7;
 	totalWidth=PopulateHeaderVector(pd,ws,theHeader,wrapFlags,colCt,"RC,15,CC,5,DESCRIPTION,45,UNIT,5,QUANT,10,RATE,10,COST,12");


	lineVector.setSize(0);
	lineVector.add("");
	lineVector.add("");
	lineVector.add("<b>The following Composites are used directly in the Estimate");
	lineVector.add("");
	lineVector.add("");
	lineVector.add("");
	lineVector.add("");
	AddPrintlineVector(theBody,lineVector,pd);

	RCQTY src=new RCQTY(PrintDocument.thisProject);
	RCQTY dest;
	
	
	// Fill the 'to be analysed' resource group.
	PrintDocument.thisProject.rcQty.AddRCQty(src);
		
	// Each pass lists the composites with non-zero quantity in src. When none is found the loop
	// ends; otherwise they are exploded into dest, which the next pass lists.
	while(true)
	{
		compFound=false;
		dest=new RCQTY(PrintDocument.thisProject);
	
		for(ct=0;ct<src.qty.length;ct++)
		{
			try
			{
				if(src.qty[ct]==0.0)
					continue;
	
				PrintDocument.thisProject.localResources.ParseRecord(ct+1);
	
				if(PrintDocument.thisProject.localResources.cc.equals("+"))
				{
			    	lineVector.setSize(0);
			    	lineVector.add(PrintDocument.thisProject.localResources.rc);
			    	lineVector.add(PrintDocument.thisProject.localResources.cc);
			    	lineVector.add(PrintDocument.thisProject.localResources.description);
			    	lineVector.add(PrintDocument.thisProject.localResources.unit);
			    	lineVector.add(Convert.AttributedText(Convert.DoubleToString(src.qty[ct]),Constants.right_justify,4));
			    	lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.localResources.rate),Constants.right_justify,PrintDocument.thisProject.precisions.rate));
			    	lineVector.add(Convert.AttributedText(Convert.DoubleToString(src.qty[ct]*PrintDocument.thisProject.localResources.rate),Constants.right_justify,PrintDocument.thisProject.precisions.cost));
			    	AddPrintlineVector(theBody,lineVector,pd);
					compFound=true;
				}
			}
			catch(Exception e)
			{
				VJClient.ExceptionError(e);
			}
		}
		
		if(!compFound)
			break;
			
		// A false result from the explosion is treated as a recursive composite and ends the
		// report.
		if(!src.ExplodeComposites(dest,1.0,false))
		{
			LMessage.Confirm(null,"There appears to be a RECURSIVE Composite<br>Aborting report");
			break;
		}
	
		// Continue processing with the 'last result made' resource group.
		src=dest;
		
		lineVector.setSize(0);
		lineVector.add("");
		lineVector.add("");
		lineVector.add("<b>The following are Composites used in the above");
		lineVector.add("");
		lineVector.add("");
		lineVector.add("");
		lineVector.add("");
		AddPrintlineVector(theBody,lineVector,pd);
	}

	// Remove last trailing line.
	theBody.remove(theBody.size()-1);

	// Fill remainder of page.
	FillBodyVectorsToEndOfPage(theBody,rowsPerPage,lineVector);	
	
	return true;
}

/**
 * Builds header cells from a list of name,width pairs and returns their total width. Widths are
 * multiplied by 8, so 'DESCRIPTION,45' gives 360. td is read only when wrapFlags is not null.
 */
public static int PopulateHeaderVector(PrintDocument pd,TableData td,Vector header,Vector wrapFlags,int numElements,String list)
{
	int totalWidth=0;
	
	header.clear();

	for(int ct=0;ct<numElements;ct++)
	{
		// Heading ct is list field 2*ct+1 and its width is field 2*ct+2, both 1-based.
		String heading=Utilities.GetFieldFromList(list,(ct*2)+1);
		int wsCol;
		
		header.add(Convert.AttributedText(heading,2));

		// Calculate width
		int width=(Integer.parseInt(Utilities.GetFieldFromList(list,(ct*2)+2)))*8;
		totalWidth+=width;
		// Widths go into the shared column-width array at the same index.
		pd.printColumnWidths.column[ct]=width;
		
		// Wrapping is allowed unless the table's column of that name has disableWrap 1; headings
		// not in the table wrap.
		if(wrapFlags!=null)
		{
			wsCol=td.FindColumn(heading);
			
			boolean b=true;
			
			if(wsCol>-1)
				b=(td.cp.lcolumn[wsCol].disableWrap!=1);
			
			wrapFlags.add(new Boolean(b));
		}
	}
	
	return totalWidth;
}

/**
 * Prints bill pages of rowsPerPage rows, each with the heading, the body table and a footer. The
 * footer gives that page's total as 'To Trade Collection' or 'Carried Forward', and on the last
 * page the section total.
 */
public static void PrintBQPages(PrintDocument pd, TableData ws, int elementNumber, JTable head, Vector headingVector, Vector bodyVector, String pageNumberPrefix, int rowsPerPage, double[] totals)
{
	int rowCt=0,lineCt=0,lastLine=bodyVector.size();
	
	int descriptionColumn=Utilities.FindColumn("Description",headingVector);
	
	double totalAllPages=0.0;
	int element=elementNumber;
	// pageNumber is the 0-based page within the section, matching the totals slots written by
	// CreateBQSectionVectors.
	int pageNumber=-1;
	
	// CSV output writes the header and body as they are, without pages.
	if(PrintDocument.thisProject.printOptions.printToCSVFile==true)
	{
		pd.PutObjectToOutputFile(headingVector);
		pd.PutObjectToOutputFile(bodyVector);

		return;
	}
	
	Page print=new Page(pd);

	// Page numbers restart for each section unless numbering is consecutive.
	if(PrintDocument.thisProject.consecutivePageNoStart==0)
		PrintDocument.pageNumber=0;
	
	while(rowCt<lastLine)
	{
		pageNumber++;		// We start with 0
		pd.pageNumber++;
		pd.numberOfPages++;
		
		pd.ClearTotals();
	
		print.objects.setSize(0);
	
		Vector body=new Vector();
		lineCt=0;
		while(lineCt<rowsPerPage && rowCt<lastLine)
		{
			body.add(bodyVector.get(rowCt));
			rowCt++;
			lineCt++;
		}
	
		print.AddTable(head,0,0,PrintDocument.pageWidth,50,1);
		
		JTable bodyTable=PrintTable.CreateTable(pd,body,headingVector,PrintDocument.thisFont,PrintDocument.rowHeight);

		// Vertical rules are hidden unless printed lines are asked for.
		if(PrintDocument.thisProject.includePrintedLines==false)
			bodyTable.setShowVerticalLines(false);

		print.AddTable(bodyTable,0,PrintDocument.bodyStart,PrintDocument.pageWidth,PrintDocument.bodyHeight,1);

		String[] headings={"",""};

		// This page's slot from the running totals.
		double pageTotal=totals[pageNumber];
		totalAllPages += pageTotal;

	    Object[][] data;

	    if(rowCt<lastLine)
	    {
	    	String subject;
	    	
	    	if(PrintDocument.thisProject.includeSubTotals==false)
	    		subject="To Trade Collection ";
	    	else
	    		subject="Carried Forward  ";

    		data = new Object[][] { 
        		{Convert.AttributedText(subject+PrintDocument.thisProject.currencySymbol,Constants.right_justify),
        		Convert.AttributedText(Convert.RoundedString(pageTotal,PrintDocument.thisProject.precisions.cost,true),Constants.right_justify,PrintDocument.thisProject.precisions.cost)
        		},
	        	{"",""}
	        	};
	    }
	    else
	    {
	    	// With subtotals, the last footer shows the section total from the slot after the last
	    	// page; otherwise it shows the sum of all page totals.
	    	if(PrintDocument.thisProject.includeSubTotals==true)
	    		totalAllPages=totals[pageNumber+1];

    		data = new Object[][] { 
        		{Convert.AttributedText("TOTAL OF "+PrintDocument.thisProject.sectionsTitle+" "+PrintDocument.thisProject.ElementCode(element)+" - "+PrintDocument.thisProject.ElementName(element)+"  "+PrintDocument.thisProject.currencySymbol,Constants.right_justify),
        		Convert.AttributedText(Convert.RoundedString(totalAllPages,PrintDocument.thisProject.precisions.cost,true),Constants.right_justify,PrintDocument.thisProject.precisions.cost)
        		},
        		{Convert.AttributedText("Carried to Summary",Constants.right_justify),
        		""}
	        	};
	    }
    	
		JTable footer=new JTable(data,headings);
		footer.setFont(Global.estimatorDefaults.printerDefaults.generalFont);
		footer.setShowHorizontalLines(false);
		footer.setShowVerticalLines(false);
		
		footer.getTableHeader().setSize(new Dimension(PrintDocument.pageWidth, 0));
		
		// Footer columns are sized so the amount sits under the cost column (index 7) and the
		// label fills the rest.
		int costWidth=bodyTable.getColumnModel().getColumn(7).getWidth();
		
		TableColumn tc=footer.getColumnModel().getColumn(0);
		tc.setPreferredWidth(bodyTable.getWidth()-costWidth);
		tc=footer.getColumnModel().getColumn(1);
		tc.setPreferredWidth(costWidth);

		print.AddTable(footer,0,PrintDocument.bodyStart+PrintDocument.bodyHeight+2,PrintDocument.pageWidth,33,1);
		// Company name, page number and an optional job code go at the page foot.
		print.AddLabel(0, PrintDocument.pageDepth-25, 200, 15,PrintedCompanyName(pd) , 6,2);
		print.AddLabel(PrintDocument.pageWidth-100, PrintDocument.pageDepth - 15, 100, 15, pageNumberPrefix+pd.pageNumber, 10,4);
		if(PrintDocument.thisProject.includeJobCode==true)
			print.AddLabel(0, PrintDocument.pageDepth - 15, 200, 15,PrintDocument.thisProject.jobCode,6,2);

		pd.PutObjectToOutputFile(print.objects.clone());
	}

}

/**
 * Returns the printed account name when the project asks for it, else an empty string.
 */
public static String PrintedCompanyName(PrintDocument pd)
{
	if(PrintDocument.thisProject.printAccountName==true)
		return PrintDocument.thisProject.printedAccountName;
	else
		return "";
}

 /**
  * Prints the enhanced summary page by page, with a footer carrying the running cost total and the
  * cost per project area. The summary must have a column whose heading starts with the cost
  * heading.
  */
 public static void PrintEnhancedSummaryPages (PrintDocument pd, TableData ws,
  JTable titleTable, JTable head, Vector headingVector,
  Vector bodyVector, String pageNumberPrefix)
// Print Enhanced Summary pages. A Cost column is needed in the summary.
 {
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
   // Rows per page leave 153 points for titles and footer, minus two rows; for example, pageDepth
   // 800 and rowHeight 12 give 51.
   int rowsPerPage=(PrintDocument.pageDepth-153)/PrintDocument.rowHeight-2;
   costColumn=Utilities.FindColumn(ws.cp.lcolumn[ws.cp.CostColumn].heading,headingVector,Constants.matchStartsWith);
   Page currentPage=new Page(pd);
   Vector bVector;
   Vector body=new Vector();

   if (costColumn<0)
    {JOptionPane.showMessageDialog(PrintDocument.thisProject.frame,"Project must have a 'COST' column in the Summary to Print");
     return;
    }
   while (rowCt<lastLine)
    {PrintDocument.pageNumber++;
     pd.ClearTotals();                    // No report totals
     currentPage.objects.setSize(0);      // Get rid of old objects

     body.clear();
     currentPage.AddTable(titleTable,0,0,PrintDocument.pageWidth,25,1);
     currentPage.AddTable(head,0,25,PrintDocument.pageWidth,63,1);
     lineCt=0;

     while (lineCt<rowsPerPage && rowCt<lastLine) {body.add(bodyVector.get(rowCt));rowCt++;lineCt++;}

     bodyTable = PrintTable.CreateTable(pd,(Vector)body.clone(),headingVector,PrintDocument.thisFont,PrintDocument.rowHeight);
     currentPage.AddTable(bodyTable,0,92,PrintDocument.pageWidth,PrintDocument.pageDepth-153,2,224,Global.lineBorder);

     // cost keeps adding each page's cost column, so every footer shows the total so far.
     cost+=Utilities.GetCostTotal(body,0,costColumn,true);

     title="ENHANCED SUMMARY TOTAL";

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

     // Pages before the last say 'Carried Forward', and the last adds the measure unit to the
     // title. Both show the area as quantity and the cost per area in the last column; for
     // example, 3000000 over 6000 gives 500.
     if (rowCt<lastLine)
      {Utilities.SetCell(bVector,2,descriptionColumn,Convert.AttributedText("Carried Forward",false,true,false,Constants.right_justify));
       if (qtyColumn>-1)
        lineV.set(qtyColumn,Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.gfa),
         false,true,false,Constants.right_justify,PrintDocument.thisProject.precisions.quant));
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
     pd.PutObjectToOutputFile (currentPage.objects.clone());
    }
   }
  catch (Exception e)
  {LMessage.Inform(PrintDocument.thisProject.frame,"Printing of Pages Failed");}
 }

 /**
  * Generic pager: slices the body into pages of rowsPerPage rows under the head table, adding
  * company, job code and page number labels.
  */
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
   PrintDocument.numberOfPages++;
   pd.ClearTotals();                    // No report totals
   currentPage.objects.setSize(0);      // Get rid of old objects
   body=new Vector();

   lineCt=0;
   while (lineCt<rowsPerPage && rowCt<lastLine)
    {body.add(bodyVector.get(rowCt));
     rowCt++;
     lineCt++;
    }
   // Head table at the top, then the body at bodyStart.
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
  * Row height is the font's ascent plus descent; for example, 10 + 3 = 13.
  */
 public static int PrintRowHeight (PrintDocument pd)
  {return (pd.fm.getAscent()+pd.fm.getDescent());}

 public static void SetReportTotal (Vector reportLine,String reportColumnHeading,
   Vector headingList,PrintDocument pd,int whichTotal)
// This procedure sets the correct total at the end of a report line. If the column is not in
// the list (whichColumn=-1) then it will not add it.
 {int whichColumn=Utilities.FindColumn(reportColumnHeading,headingList),prec;

  // Every total uses the summary's manhours precision.
  prec=PrintDocument.thisProject.GetManHoursPrecision(PrintDocument.thisProject.fmt);
  // The line is padded with blanks until the column exists, then the total is set.
  if (whichColumn>-1)
   {while (reportLine.size()<=whichColumn) reportLine.add ("");
    reportLine.set(whichColumn,Convert.AttributedText(Convert.DoubleToString(PrintDocument.columnTotal[whichTotal][whichColumn]),
     false,true,false,Constants.right_justify,prec));
   }
 }
}
