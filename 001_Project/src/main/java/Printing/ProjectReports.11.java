package Printing;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import General.Global;
import General.VJClient;
import Tables.Worksheet;
import Worksheets.RCQTY;
import java.awt.Dimension;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import lwst.TableColumnParameters;
import lwst.TableData;

public class ProjectReports
{
	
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
	
	// The starting value is the total of the selected elements. Each category cost is then
	// subtracted, so what remains is cost not assigned to any category, plus rounding.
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
    	PrintDocument.thisProject.costCat.CalculateCosts();
    	
	 	// Body
		for(ct=0;ct<PrintDocument.thisProject.ccNumber;ct++)
		{
			undefinedCost -= PrintDocument.thisProject.costCat.CategoryCost(ct);
    		lineVector.setSize(0);
    		lineVector.add("");
    		lineVector.add(Convert.AttributedText(Utilities.GetFieldFromList(codes,ct+1)+" - "+Utilities.GetFieldFromList(names,ct+1),false,true,true));
			lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.costCat.CategoryCost(ct)),false,true,true,Constants.right_justify,PrintDocument.thisProject.precisions.cost));
			// Column 2 (base cost) and column 5 (adjusted cost) are accumulated in pd. The grand
			// total row reads them from columnTotal[2][...].
			pd.AdjustTotals(2,PrintDocument.thisProject.costCat.CategoryCost(ct));
    		// A zero base cost would divide by zero, so the percentage cell is left blank.
    		if(PrintDocument.thisProject.costCat.CategoryCost(ct)!=0.0)
    			lineVector.add(Convert.AttributedText(Convert.DoubleToString(((PrintDocument.thisProject.costCat.AdjustedCategoryCost(ct)-PrintDocument.thisProject.costCat.CategoryCost(ct))/PrintDocument.thisProject.costCat.CategoryCost(ct))*100.0),false,true,true,Constants.right_justify,6));
    		else
    			lineVector.add("");
    		lineVector.add(Convert.AttributedText(Convert.DoubleToString((PrintDocument.thisProject.costCat.AdjustedCategoryCost(ct)-PrintDocument.thisProject.costCat.CategoryCost(ct))),false,true,true,Constants.right_justify,PrintDocument.thisProject.precisions.cost));
    		lineVector.add(Convert.AttributedText(Convert.DoubleToString(PrintDocument.thisProject.costCat.AdjustedCategoryCost(ct)),false,true,true,Constants.right_justify,PrintDocument.thisProject.precisions.cost));
    		pd.AdjustTotals(5,PrintDocument.thisProject.costCat.AdjustedCategoryCost(ct));
    		AddPrintlineVector(theBody,lineVector,pd);
    		
    		// This is always true inside the loop, so subcategory lines are printed for every
    		// category.
    		if(ct<PrintDocument.thisProject.ccNumber)
    		{
        		double undefinedSubCategoryCost=PrintDocument.thisProject.costCat.CategoryCost(ct);
        		
    			for(int sct=0;sct<PrintDocument.thisProject.subcategoryNumber;sct++)
    			{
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
			    		// The remainder is reduced by the raw subcategory cost array, while the
			    		// printed figure comes from CostCategoryCost. A mismatch between these two
			    		// shows up in the Undefined line.
			    		undefinedSubCategoryCost -= PrintDocument.thisProject.costCat.cat[ct].cost[sct];
    				}
    			}
				// A remainder of 2.0 or less in either direction is treated as rounding and not
				// printed. For example, 1000 minus subcategories totalling 999.5 leaves 0.5, and
				// no line appears.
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
    		// A blank separator row is added after each category block.
    		theBody.add(Utilities.ClearVectorElements(lineVector));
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
		// These figures come from the totals pd accumulated while the rows were added. The row
		// therefore has to be built after the body lines and after the OTHER line, which adds to
		// columns 2 and 5 through AttributedText.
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

public static boolean CreatePrintCompositeVectors(PrintDocument pd, TableData ws, Vector theHeader, Vector theBody, int rowsPerPage, boolean allColumns)
{
	Vector lineVector = new Vector();
	Vector columnIDs = new Vector();
	Vector wrapFlags = new Vector();
	Worksheet wt = new Worksheet(PrintDocument.thisProject,ws,null,-1,-1);
	// Worksheet factors are ignored while composites are listed. The finally block always restores
	// the flag, even on failure.
	PrintDocument.thisProject.printOptions.ignoreWSFactor=true;
	TableColumnParameters wsp;

	try
	{
		int ct=0;
		int totalWidth=0;

		int costColumn=-1,rateColumn=-1,qtyColumn=-1,unitColumn=-1,descriptionColumn=-1;
		wsp=ws.cp;
		
	 	int colCt=9;
	 	totalWidth=PopulateHeaderVector(pd,ws,theHeader,wrapFlags,colCt,"COMPOSITE,15,RC,15,CC,5,DESCRIPTION,45,UNIT,5,CALC,30,QTY,10,RATE,10,COST,12");
	
		while(wt.item.FindNextItem())
		{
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
		
				// Each composite is broken down for a quantity of one, so its component lines show
				// the make-up per unit.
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
		
	// Each pass lists the composites among the current resources, then explodes them into their
	// components for the next pass. The loop ends when a pass finds no composites or the explosion
	// fails.
	while(true)
	{
		compFound=false;
		dest=new RCQTY(PrintDocument.thisProject);
	
		for(ct=0;ct<src.qty.length;ct++)
		{
			try
			{
				// Resources with zero quantity are skipped, so only resources actually used are
				// parsed and printed.
				if(src.qty[ct]==0.0)
					continue;
	
				// Resource records are numbered from 1, while qty is indexed from 0.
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
			
		// A false result from ExplodeComposites is treated as a composite that contains itself.
		// Stopping here avoids exploding it forever.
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
 * list alternates heading and width in characters, e.g. "RC,15,CC,5". Each width is multiplied by
 * 8 to get print units, so RC becomes 120. The return value is the sum of these widths.
 */
public static int PopulateHeaderVector(PrintDocument pd,TableData td,Vector header,Vector wrapFlags,int numElements,String list)
{
	int totalWidth=0;
	
	header.clear();

	for(int ct=0;ct<numElements;ct++)
	{
		String heading=Utilities.GetFieldFromList(list,(ct*2)+1);
		int wsCol;
		
		header.add(Convert.AttributedText(heading,2));

		// Calculate width
		int width=(Integer.parseInt(Utilities.GetFieldFromList(list,(ct*2)+2)))*8;
		totalWidth+=width;
		// pd.printColumnWidths must have room for numElements entries.
		pd.printColumnWidths.column[ct]=width;
		
		if(wrapFlags!=null)
		{
			// A heading that matches no worksheet column defaults to wrapping. Wrapping is
			// disabled only when the matched column has disableWrap set to 1.
			wsCol=td.FindColumn(heading);
			
			boolean b=true;
			
			if(wsCol>-1)
				b=(td.cp.lcolumn[wsCol].disableWrap!=1);
			
			wrapFlags.add(new Boolean(b));
		}
	}
	
	return totalWidth;
}

public static void PrintBQPages(PrintDocument pd, TableData ws, int elementNumber, JTable head, Vector headingVector, Vector bodyVector, String pageNumberPrefix, int rowsPerPage, double[] totals)
{
	int rowCt=0,lineCt=0,lastLine=bodyVector.size();
	
	int descriptionColumn=Utilities.FindColumn("Description",headingVector);
	
	double totalAllPages=0.0;
	int element=elementNumber;
	int pageNumber=-1;
	
	// CSV output writes the raw heading and body vectors and skips paging, footers and totals
	// entirely.
	if(PrintDocument.thisProject.printOptions.printToCSVFile==true)
	{
		pd.PutObjectToOutputFile(headingVector);
		pd.PutObjectToOutputFile(bodyVector);

		return;
	}
	
	Page print=new Page(pd);

	if(PrintDocument.thisProject.consecutivePageNoStart==0)
		PrintDocument.pageNumber=0;
	
	while(rowCt<lastLine)
	{
		// pageNumber starts at -1, so the first page gets index 0 into totals. pd.pageNumber is
		// the printed number and carries on across sections unless consecutivePageNoStart is 0.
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

		if(PrintDocument.thisProject.includePrintedLines==false)
			bodyTable.setShowVerticalLines(false);

		print.AddTable(bodyTable,0,PrintDocument.bodyStart,PrintDocument.pageWidth,PrintDocument.bodyHeight,1);

		String[] headings={"",""};

		// totals holds one running figure per page, indexed from zero. When includeSubTotals is
		// set, the last page also reads totals[pageNumber+1], so the array needs one entry more
		// than the number of pages.
		double pageTotal=totals[pageNumber];
		totalAllPages += pageTotal;

	    Object[][] data;

	    // Rows still remain, so this is not the last page: the footer carries the page total
	    // forward instead of printing the section total.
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
	    	// With subtotals on, totalAllPages is replaced by the stored grand total rather than
	    	// the sum of page totals, so the two must agree or the carried total and the page
	    	// figures will differ.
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
		
		// Column 7 of the body table is taken as the cost column, so the body must have at least
		// eight columns, as the nine-column BQ layouts do; a narrower body throws here.
		int costWidth=bodyTable.getColumnModel().getColumn(7).getWidth();
		
		TableColumn tc=footer.getColumnModel().getColumn(0);
		tc.setPreferredWidth(bodyTable.getWidth()-costWidth);
		tc=footer.getColumnModel().getColumn(1);
		tc.setPreferredWidth(costWidth);

		print.AddTable(footer,0,PrintDocument.bodyStart+PrintDocument.bodyHeight+2,PrintDocument.pageWidth,33,1);
		print.AddLabel(0, PrintDocument.pageDepth-25, 200, 15,PrintedCompanyName(pd) , 6,2);
		print.AddLabel(PrintDocument.pageWidth-100, PrintDocument.pageDepth - 15, 100, 15, pageNumberPrefix+pd.pageNumber, 10,4);
		if(PrintDocument.thisProject.includeJobCode==true)
			print.AddLabel(0, PrintDocument.pageDepth - 15, 200, 15,PrintDocument.thisProject.jobCode,6,2);

		// The page's object list is cloned because print.objects is emptied and refilled for the
		// next page.
		pd.PutObjectToOutputFile(print.objects.clone());
	}

}

public static String PrintedCompanyName(PrintDocument pd)
{
	if(PrintDocument.thisProject.printAccountName==true)
		return PrintDocument.thisProject.printedAccountName;
	else
		return "";
}

}
