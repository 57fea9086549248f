/*
 * Builds a project's cash flow month by month and either writes it to a spreadsheet workbook or
 * turns it into chart series. GenerateCashFlow first has GenerateCashFlowEntries walk the selected
 * sections. Along the way ProcessItem and ProcessWUS descend through nested worksheets, and
 * AddItem or AddElement split each costed entry across the calendar months it spans.
 * AddTermToDataSet merges those monthly slices into dataSets, kept in year and month order, or
 * groups them per activity in Gantt mode. GenerateVectorizedCashFlow lays dataSets out as a
 * company or client grid, and GenerateDataSet turns one row of it into cfData points for
 * ShowChart. ParseStartDate must succeed first, because contractYear and contractMonth anchor the
 * chart's month offsets.
 */
package Printing;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import DataSetEntry.DataSetEntry_2;

import General.Global;
import General.TermData;
import General.VJClient;

import Message.WorkbookMessage;

import Miscellaneous.PrintUtilities;

import Project.Project_2;

import Worksheets.Item;
import Worksheets.ItemCosts;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import lwst.ErrorList;
import lwst.TableData;

import org.jfree.ui.RefineryUtilities;

public class CashFlow
{
	public Project_2 thisProject;

	public String bqRef;
	/**
	 * Element number being processed by GenerateCashFlowEntries; AddElement and AddItem also read
	 * it to build their error messages.
	 */
	public int currentElement;
	public int baseYear=2000;
	public int contractYear;
	public int contractMonth;
	public Item currentItem;
	public ErrorList errorLog=new ErrorList();
	/**
	 * Holds one TermData per calendar month in ascending order in normal mode, but one Vector per
	 * activity code in Gantt mode, so its casts depend on ganttChart.
	 */
	public Vector dataSets=new Vector();

	/**
	 * Chart series for CashFlowChart; each series is a Vector whose first element is its title
	 * string, followed by DataSetEntry_2 points.
	 */
	public Vector cfData=new Vector();
	/**
	 * Per-run detail file; AddTermToDataSet appends one line per term to it.
	 */
	ioFile detailFile;
	public CashFlowPreferences prefs;
	public CashFlowChart cfc=null;
	public CashFlowOptionsPanel cfp=null;

	/**
	 * Set by GenerateCashFlowEntries and read by AddElement, AddItem and AddTermToDataSet to
	 * choose between whole-activity bars and monthly slices.
	 */
	public boolean ganttChart=false;
	/**
	 * Reset by GenerateCashFlow so the first term of a run recreates the detail file instead of
	 * appending to the previous run's file.
	 */
	public boolean opened=false;
	/**
	 * Starts at the advance amount and is reduced by each repayment term, so after the full
	 * repayment window it reaches zero; the final grid column shows it.
	 */
	public double advancedPaymentBalance;
	/**
	 * Sum of the cost, or manhours, of every term passed to AddTermToDataSet since
	 * GenerateCashFlow reset it; shown in the workbook confirmation.
	 */
	public double totalCashFlow;

	/**
	 * finalize
	 * Called when this instance is destroyed
	 */
	protected void finalize() throws Throwable
	{
		try
			{
			// Only prints a trace in debug mode; resources are released by dispose, not here.
			if(Constants.debugMode)
				System.out.println("Finalizing CashFlow");
			}
		catch(Exception ex)
			{}
		finally
			{
			super.finalize();
			}
	}

	/**
	 * dispose()
	 * Clean up when this class is destroyed
	 */
	public void dispose()
	{
		// Preferences and the options panel are disposed before their references are dropped, and
		// any exception is reported rather than thrown to the caller.
		try
			{
			// garbage clean up memory
			if(cfp!=null)
				cfp.dispose();
			cfp=null;

			if(prefs!=null)
				prefs.dispose();
			prefs=null;

			// setSize(0) empties the vectors in place, so any other holder of the same Vector
			// objects also sees them empty.
			dataSets.setSize(0);
			cfData.setSize(0);

			errorLog=null;

			if(currentItem!=null)
				currentItem.dispose();
			currentItem=null;

			thisProject=null;
			}
		catch(Exception ee)
			{ 
			VJClient.ExceptionError("dispose()",ee); 
			}
	}

	/**
	 * CashFlow()
	 * Class constructor
	 * @param proj Project
	 */
	public CashFlow(Project_2 proj)
	{
		// prefs is built from the project at once because ParseStartDate and every generation step
		// read it.
		thisProject=proj;
		prefs=new CashFlowPreferences(thisProject);
		ganttChart=false;
	}

	/**
	 * ParseStartDate()
	 * @return boolean
	 */
	public boolean ParseStartDate()
	{
		// Expects the start date as day/month/year; only the month and year are kept, and a month
		// outside 1..12 counts as invalid.
		String[] dates=prefs.contractStartDate.split("/");
		if(dates.length==3)
			{
			Calendar.getInstance();

			// Year is taken as written, so "15/3/2021" gives contractYear 2021 and contractMonth
			// 3.
			contractYear=Convert.StringToInt(dates[2]);
			contractMonth=Convert.StringToInt(dates[1]);
			if(contractMonth>=1 && contractMonth<=12)
				return(true);
			}

		// The status window is hidden first so the message box is not left behind it.
		Constants.status.Hide();
		LMessage.Inform(thisProject.frame,"You must enter a VALID Contract Start date in" +
					" Preferences first");

		return(false);
	}

	/**
	 * DateToLong()
	 * @param theDate String
	 * @return long
	 */
	public long DateToLong(String theDate)
	{
		// Passes the first, second and third parts to Calendar.set as year, zero-based month and
		// day, keeping the current time of day from getInstance.
		String[] dateParts=theDate.split("/");
		Calendar cal=Calendar.getInstance();

		cal.set(Convert.StringToInt(dateParts[0]),Convert.StringToInt(dateParts[1]),
			Convert.StringToInt(dateParts[2]));

		return(cal.getTimeInMillis());
	}

	/**
	 * DateToLong()
	 * @param year int
	 * @param month int
	 * @param day int
	 * @param plusDays int
	 * @return long
	 */
	public long DateToLong(int year,int month,int day,int plusDays)
	{
		Calendar cal=Calendar.getInstance();
		cal.clear();	// midnight, so that two dates differ by whole days
		cal.set(year,month-1,day);	// month is 1-based, as in dd/mm/yyyy
		// The 24L keeps the day-to-millisecond product in long arithmetic; for example 10 extra
		// days adds 864,000,000 ms.
		return(cal.getTimeInMillis()+plusDays*24L*60*60*1000);
	}

	/**
	 * GenerateCashFlow()
	 * @return boolean
	 */
	public boolean GenerateCashFlow()
	{
	    // Stays false for the workbook path, so only a successfully built chart data set returns
	    // true.
	    boolean result=false;

	    totalCashFlow=0.0;
	    opened=false;
	    // Running totals and the detail-file flag are cleared before any term is added, since
	    // AddTermToDataSet adds to both.
	    if (!ParseStartDate()) {
            return result;
        }

	    try
		{
			int ct;

		    Vector vHead=new Vector();
			Vector vData=new Vector();

		    // Fills dataSets in normal (non-Gantt) mode; coding errors shown by that call end
		    // generation here.
		    if (!GenerateCashFlowEntries(false)) {
                return result;
            }

            // add an empty term at the contract start date
		    TermData entry=new TermData();

		    // A zero-cost term at the contract start date guarantees the grid starts in that
		    // month; if items already fall in it, AddTermToDataSet just merges the empty costs.
		    String[] startParms=prefs.contractStartDate.split("/");
		    entry.itemCosts=new ItemCosts(thisProject);
		    entry.activityCode="";
		    entry.day=Convert.StringToInt(startParms[0]);
		    entry.month=Convert.StringToInt(startParms[1]);
		    entry.year=Convert.StringToInt(startParms[2]);

		    AddTermToDataSet(entry);

		    // calculate and show cash flow
		    if((vData=GenerateVectorizedCashFlow(vHead))==null) {
	            return result;
	        }
		    // The workbook path ignores the chart options, and the chart path writes no file.
		    if(thisProject.cf.prefs.createXLSReport)
		    	{
		        PrintDocument pd=new PrintDocument(thisProject);

		        String wbName;

		    	if(prefs.clientReport)
		    		wbName="Client ";
		    	else
		    		wbName="Company ";
		        wbName=wbName+"Cash Flow.xls";

		        // set heading and group headings
		        vHead.clear();
		        vHead.add("");
		        for(ct=0; ct<dataSets.size(); ct++)
		        	{
		            TermData td=(TermData)dataSets.get(ct);
		            vHead.add(td.month+"/"+td.year);
		        }
		        vHead.add("Final");

		        // The heading becomes row 0 of the sheet, shifting the grid rows down by one in
		        // the workbook.
		        vData.insertElementAt(vHead,0);

		        pd.StartWorkbook();

				// The workbook is driven by a fixed sequence of numbered messages naming the file
				// under the job's Documents folder, with the grid and a sheet title in the second.
				PrintDocument.InterfaceWithWorkbook(
					new WorkbookMessage(0,
											thisProject.JOBDR+"Documents/"+wbName));
	            PrintDocument.InterfaceWithWorkbook(
	            	new WorkbookMessage(2,
	            							thisProject.JOBDR+"Documents/"+wbName,
	            							vData,
	            							(Vector)null,
	            							"Cash Flow Calculations"));
	            PrintDocument.InterfaceWithWorkbook(new WorkbookMessage(9));
	            PrintDocument.InterfaceWithWorkbook(new WorkbookMessage(-1));

		        // Closed before the confirmation so the file is complete when the user chooses to
		        // open it.
		        pd.Close();

		    	if(LMessage.Confirm(thisProject.frame,"'"+wbName+"' created Successfully<br>Total CF = "+
		    										Convert.Format(totalCashFlow,0)+"<br>Open it NOW"))
		    		Utilities.ExecuteProgram(thisProject.JOBDR+"Documents/"+wbName);
		    	}
		    else	// It's a chart
		    	{
		        // Row 8 is the company or client cash flow row of the grid, and column 1 holds the
		        // first term.
		        if(GenerateDataSet(vData,8,1))	// Data to plot, cash flow row 8
		        	result=true;
		    	}
		}
		 catch (Exception e) {
		    VJClient.ExceptionError("Generating Cash Flow Data", e, true);
		}

		return(result);
	}

	/**
	 * GenerateVectorizedCashFlow()
	 * @param heading Vector
	 * @return Vector
	 */
	public Vector GenerateVectorizedCashFlow(Vector heading)
	{
	    int whichCC=-1;
	    Vector data=null;
	    // For profit types 0 and 2 the allowance is a number; for type 1 it is a cost code and
	    // this value is replaced below.
	    double profitPercentage=Convert.StringToDouble(prefs.profitAllowance);
	    double cumulative=0.0;
	    double profit=0.0;
	    advancedPaymentBalance=prefs.advancedPaymentAmount;

	    // For example, a cost code worth 100 in a project costing 1100 gives 100/(1100-100) = 0.1,
	    // a fraction rather than a percentage; an unknown code gives zero profit.
	    if(prefs.profitType==1)	// profit as percentage of a cost code
	    	{
	        whichCC=thisProject.FindCC(prefs.profitAllowance);
	        if(whichCC>-1)
        		profitPercentage=thisProject.itemCosts.cost[whichCC]/
        							(thisProject.elementCostTable.projectCost-
        									thisProject.itemCosts.cost[whichCC]);
	        else
	        	profitPercentage=0.0;
	    	}
	    	

		// Columns run from 0 (labels) through dataSets.size()+1 (final totals), with one column
		// per term between them; the row numbers below are fixed positions in that 20-row grid.
		if (prefs.companyReport)
			{
			// set to 20 rows
			data=Utilities.CreateBlankVector(20,dataSets.size()+2);

			// set heading and group headings
			heading.add("<b>TERM");
			int ct=0;
			while(ct<dataSets.size()+2)
				heading.add("<b>"+ct++);

			Utilities.SetCell(data,0,0,"<b><u>Income");
			Utilities.SetCell(data,1,0,"Progress Payment");
			Utilities.SetCell(data,2,0,"Less: Retention (%)");
			Utilities.SetCell(data,3,0,"Advance Payment");
			Utilities.SetCell(data,4,0,"<b><u>Expenditure");
			Utilities.SetCell(data,5,0,"All Costs");
			Utilities.SetCell(data,6,0,"Less: Profit/Markup");

			Utilities.SetCell(data,8,0,"<b>COMPANY CASH FLOW");
			Utilities.SetCell(data,9,0,"<b>CUMULATIVE CASH FLOW");

			Utilities.SetCell(data,11,0,"<b><u>Progress Claim");
			Utilities.SetCell(data,12,0,"Direct/Indirect Costs");
			Utilities.SetCell(data,13,0,"Profit & Overhead");
			Utilities.SetCell(data,14,0,"Retention");

			Utilities.SetCell(data,16,0,"<b>PROGRESS CLAIM");
			Utilities.SetCell(data,18,0,"<b>Total of Progress Claims");

			 // do the progress payments
			for(ct=1; ct<dataSets.size()+1; ct++)
				{
				double retentionAmount=0.0;
				double advancedPaymentAmount=0.0;
				double progressClaimAmount=0.0;

				double directCost, allCosts;

				// Both start as the term's full cost; directCost loses the profit share below,
				// while allCosts stays whole.
				directCost=allCosts=((TermData)dataSets.get(ct-1)).itemCosts.Cost(true);

	 			switch(prefs.profitType)
	 				{
	 				// With 10% and percentInCost, a term of 1100 gives profit 1100-1100/1.1 = 100
	 				// and directCost 1000; otherwise profit is 110 on top of 1100.
	 				case 0: // profit as percentage
			            double v=allCosts;

				        if(thisProject.cf.prefs.percentInCost)
				            {
				            profit=v-v/(1+profitPercentage/100);
				            directCost-=profit;
				            }
				        else
				         	profit=v*profitPercentage/100;
						break;

					// Profit is the term's cost excluding that cost code times the fraction; with
					// 0.1 and a term of 550 holding 50 in the code, profit is 50.
					case 1: // profit as percentage of a cost code
					 		// profit is amount of cost assigned to specified cost-code
							profit=((allCosts-((TermData)dataSets.get(ct-1)).itemCosts.
									 CCCost(whichCC,true))*profitPercentage);
							break;

	 				// The lump sum is spread in proportion to cost: allowance 5000, project 100000
	 				// and a term of 20000 give profit 1000.
	 				case 2: // profit mark up as lump sum
							profit=allCosts*Convert.StringToDouble(prefs.profitAllowance)/
													thisProject.elementCostTable.projectCost;
							break;
					}

	 			// The cost code's own amount is taken out of direct cost, so it appears only
	 			// through the profit row.
	 			if(whichCC>-1) 		// remove profit from costCode specified in preferences
		            directCost-=((TermData)dataSets.get(ct-1)).itemCosts.CCCost(whichCC,true);
	 			
	 			// Show advance payment
			    if(ct==1)
					advancedPaymentAmount=prefs.advancedPaymentAmount;
				// Term 1 receives the full advance; each term in the repayment window returns an
				// equal share. An advance of 1200, return term 3 and 4 terms gives -300 in terms 3
				// to 6. A window that starts at term 1 overrides the payment in that term.
				if(ct>=prefs.advancedPaymentReturnTerm &&
					   ct<(prefs.advancedPaymentReturnTerm+prefs.advancedPaymentReturnTermNumber))
					{
					advancedPaymentAmount=-prefs.advancedPaymentAmount/
										 prefs.advancedPaymentReturnTermNumber;
					advancedPaymentBalance+=advancedPaymentAmount;
					}

				// A claim is paid one term after it is made, so term ct is paid the claim computed
				// in column ct-1, and term 1 receives nothing.
				if(ct>1)
					progressClaimAmount=Utilities.GetCellValue(data,16,ct-1);
				Utilities.SetCell(data,1,ct,
					Utilities.XLSCellValue(Convert.DoubleToString(progressClaimAmount),0));

				// Retention is withheld from each payment as a negative amount; for example 5% of
				// a 2000 payment gives -100.
				if(ct>1)
					retentionAmount=-Utilities.GetCellValue(data,1,ct)*
											prefs.progressPaymentRetention/100;

				Utilities.SetCell(data,2,ct,
					Utilities.XLSCellValue(Convert.DoubleToString(retentionAmount),0));

				Utilities.SetCell(data,3,ct,
					Utilities.XLSCellValue(Convert.DoubleToString(advancedPaymentAmount),0));

				// Expenditure is entered as a negative amount: the cost plus profit, which equals
				// allCosts when percentInCost is set.
				Utilities.SetCell(data,5,ct,
						Utilities.XLSCellValue(Convert.DoubleToString(-(directCost+profit)),0));
				Utilities.SetCell(data,6,ct,
							Utilities.XLSCellValue(Convert.DoubleToString(profit),0));

				// The term's company cash flow is the column's sum between rows 1 and 7, so income
				// rows add and the negative cost row subtracts.
				Utilities.SetCell(data,8,ct,
					Utilities.XLSCellValue(Convert.DoubleToString(
								Utilities.SumOfColumnCells(data,1,7,ct)),0));

				// Each term's cash flow is added to the running total, which row 9 shows.
				cumulative+=Utilities.GetCellValue(data,8,ct);

				Utilities.SetCell(data,9,ct,
						Utilities.XLSCellValue(Convert.DoubleToString(cumulative),0));

				Utilities.SetCell(data,12,ct,
						Utilities.XLSCellValue(Convert.DoubleToString(directCost),0));
				Utilities.SetCell(data,13,ct,
							Utilities.XLSCellValue(Convert.DoubleToString(profit),0));

				// The retention withheld from this term's payment is added back to the claim,
				// turning its sign positive.
				Utilities.SetCell(data,14,ct,
							Utilities.XLSCellValue(Convert.DoubleToString(
								-Utilities.GetCellValue(data,2,ct)),0));

				// The claim for this term is direct cost plus profit plus retention, and it is
				// paid in the next column.
				Utilities.SetCell(data,16,ct,
							Utilities.XLSCellValue(Convert.DoubleToString(
									Utilities.SumOfColumnCells(data,12,14,ct)),0));

				// calculate total progress claims
				if(ct>1)
					{
					// Row 18 adds this term's claim to the total in the previous column. Term 1
					// starts the total with its own claim.
					Utilities.SetCell(data,18,ct,
						Utilities.XLSCellValue(Convert.DoubleToString(
								Utilities.GetCellValue(data,18,ct-1)+
								Utilities.GetCellValue(data,16,ct)),0));
					}
				else
					Utilities.SetCell(data,18,ct,Utilities.XLSCellValue(Convert.DoubleToString(
								Utilities.GetCellValue(data,16,ct)),0));
				}
	 		// print total progress claims
			Utilities.SetCell(data,1,ct,Utilities.XLSCellValue(Convert.DoubleToString(
							Utilities.GetCellValue(data,16,ct-1)),0));

			// print total advance payment
			Utilities.SetCell(data,3,ct,Utilities.XLSCellValue(
						Convert.DoubleToString(advancedPaymentBalance),0));

			// After the loop ct is dataSets.size()+1, the final column: it pays the last term's
			// claim and shows the remaining advance balance, and its cash flow is summed between
			// rows 1 and 6.
			Utilities.SetCell(data,8,ct,Utilities.XLSCellValue
				(Convert.DoubleToString(Utilities.SumOfColumnCells(data,1,6,ct)),0));

			// The final column also adds to the running cumulative total.
			cumulative+=Utilities.GetCellValue(data,8,ct);
			Utilities.SetCell(data,9,ct,Utilities.XLSCellValue
					(Convert.DoubleToString(cumulative),0));
	 		}

	 	// client report
	 	if(prefs.clientReport)
	 		{
	 		// When both report flags are set, this grid replaces the company grid and its heading
	 		// labels are appended after the company ones, so only the client data is returned.
	 		cumulative=0.0;
	 		// A cost-code profit is already a fraction, other profits are percentages.
	 		double profitRate=prefs.profitType==1 ? profitPercentage : profitPercentage/100;
	 		// set to 20 rows
		    data=Utilities.CreateBlankVector(20,dataSets.size()+2);

		    // set heading and group headings
		    heading.add("<b>TERM");
		    int ct=0;
		    while(ct<dataSets.size()+2)
		     heading.add("<b>"+ct++);

		    Utilities.SetCell(data,0,0,"<b><u>Cash Flow Calculations");
		    Utilities.SetCell(data,1,0,"Contractor's Progress Claim");
		    Utilities.SetCell(data,2,0,"Less: Retention ("+
								    	prefs.progressPaymentRetention+"%)");
		    Utilities.SetCell(data,8,0,"<b>CLIENT'S CASH FLOW");

		    Utilities.SetCell(data,9,0,"<b>CUMULATIVE CASH FLOW");

		    Utilities.SetCell(data,11,0,"<b><u>Constractor's progress Claim Calculations");
		    Utilities.SetCell(data,12,0,"Direct/Indirect Costs");
		    Utilities.SetCell(data,13,0,"Profit & Overhead");
		    Utilities.SetCell(data,14,0,"Previous Retention");

		    Utilities.SetCell(data,16,0,"<b>CONTRACTOR'S PROGRESS CLAIM");
		    Utilities.SetCell(data,18,0,"<b>Total of Progress Claims");

		    // The client's view has no advance payment or expenditure rows; its cash flow is what
		    // it pays against the contractor's claims.
		    for(ct=1; ct<dataSets.size()+1; ct++)
		      	{
		      	double amt=0.0;

		      	// As in the company grid, term ct pays the claim from column ct-1 less retention,
		      	// and term 1 pays nothing.
		      	if(ct>1)
		      		{
					Utilities.SetCell(data,1,ct,
						Utilities.XLSCellValue(Convert.DoubleToString(
							Utilities.GetCellValue(data,16,ct-1)),0));
					Utilities.SetCell(data,2,ct,
							Utilities.XLSCellValue(Convert.DoubleToString(
									-Utilities.GetCellValue(data,1,ct)*
									prefs.progressPaymentRetention/100),0));
		      		}

				// Computed from rows 1 and 2, which are already set for this column, before the
				// claim rows below are filled.
				Utilities.SetCell(data,8,ct,Utilities.XLSCellValue(
						Convert.DoubleToString(Utilities.SumOfColumnCells(data,1,6,ct)),0));

				cumulative+=Utilities.GetCellValue(data,8,ct);
				Utilities.SetCell(data,9,ct,Utilities.XLSCellValue(
								Convert.DoubleToString(cumulative),0));
					// product is total cost
			    amt=((TermData)dataSets.get(ct-1)).itemCosts.Cost(true);
			    // With percentInCost a rate of 0.1 and a term of 1100 give profit 100 and direct
			    // cost 1000; otherwise profit is 110 and direct cost stays 1100.
			    if(thisProject.cf.prefs.percentInCost)
			        {
					profit=amt-amt/(1+profitRate);
			        Utilities.SetCell(data,12,ct,
			        				Utilities.XLSCellValue(Convert.DoubleToString(amt-profit),0));
			        }
			    else
			        {  //product is profit + overhead
					profit=amt*profitRate;
				    Utilities.SetCell(data,12,ct,
				    				Utilities.XLSCellValue(Convert.DoubleToString(amt),0));
			        }

			    Utilities.SetCell(data,13,ct,
			        				Utilities.XLSCellValue(Convert.DoubleToString(profit),0));

				// Retention withheld from this term's payment is added back into the contractor's
				// claim.
				Utilities.SetCell(data,14,ct,
									Utilities.XLSCellValue(Convert.DoubleToString(
											-Utilities.GetCellValue(data,2,ct)),0));

				// This claim is paid to the contractor in the next column.
				Utilities.SetCell(data,16,ct,
									Utilities.XLSCellValue(Convert.DoubleToString(
											Utilities.SumOfColumnCells(data,12,14,ct)),0));

		     	// calculate total progress claims
				if(ct>1)
			        {
					Utilities.SetCell(data,18,ct,
							Utilities.XLSCellValue(Convert.DoubleToString(
									Utilities.GetCellValue(data,18,ct-1)+
									Utilities.GetCellValue(data,16,ct)),0));
			        }
				else
					Utilities.SetCell(data,18,ct,Utilities.XLSCellValue(Convert.DoubleToString(
									Utilities.GetCellValue(data,16,ct)),0));
			    }
		  		// print total progress claims
			    Utilities.SetCell(data,1,ct,Utilities.XLSCellValue(Convert.DoubleToString(
			    				Utilities.GetCellValue(data,16,ct-1)),0));

				// The final column pays the last term's claim, with no retention taken, and closes
				// the cumulative total.
				Utilities.SetCell(data,8,ct,Utilities.XLSCellValue(Convert.DoubleToString(
						Utilities.SumOfColumnCells(data,1,6,ct)),0));

				cumulative+=Utilities.GetCellValue(data,8,ct);
				Utilities.SetCell(data,9,ct,Utilities.XLSCellValue(Convert.DoubleToString(
						cumulative),0));
		  	}

	 	// Null is returned when neither report flag is set, which makes GenerateCashFlow stop.
	 	return(data);
	}

	/**
	 * GenerateDataSet()
	 * @param data Vector
	 * @param cfRow int
	 * @param term1Column int
	 * @return boolean
	 */
	public boolean GenerateDataSet(Vector data, int cfRow, int term1Column)
	{
	    // lastRange carries the month offset of the latest term so the CloseOut point can be
	    // placed one month after it.
	    int ct, lastRange=0;
		double iCost, profit=0.0;
	    double cumulativeCost=0.0;
	    Vector dset=new Vector();
		Vector pfSet=new Vector();
	    DataSetEntry_2 cfEntry;

		// Viewing Manhours ?
		if(((CashFlowOptionsPanel)thisProject.pps.cfOptionsPanel).IsManhoursSelected())
			{
			// Manhours are taken from each term's costs directly, not from the grid.
			String title="ManHours Usage";

			if(((CashFlowOptionsPanel)thisProject.pps.cfOptionsPanel).IsCumulative())
				title+=" (Cumulative)";
			dset.add(title);

	        ct=0;
	        while(ct<dataSets.size())
            	{
            	try
	                {
	            	TermData tData=(TermData)dataSets.get(ct);

		            // Month offset from the contract start: with a start of 3/2020, a term in
		            // 5/2021 gives (2021-2020)*12+5-3 = 14.
		            lastRange=(tData.year-contractYear)*12+tData.month-contractMonth;

		            iCost=tData.itemCosts.Manhours();

		            // Cumulative mode builds a running total; otherwise each point is the term's
		            // own value.
		            if(thisProject.cf.prefs.cumulativeCF)
		            	cumulativeCost+=iCost;
		            else
		            	cumulativeCost=iCost;
	                cfEntry=new DataSetEntry_2(cumulativeCost,lastRange,""+
	                                  tData.month+"/"+tData.year);
	                dset.add(cfEntry);
	                ct++;
	            	}
	             catch(Exception ee)
	             	{
	                // Any failure drops the whole data set without adding it to cfData.
	                return(false);
	             	}
	        	}
	        // Series are appended, so cfData gathers one entry per call until dispose empties it.
	        cfData.add(dset);
			}
		else
			{
			// The profit series gets its title only when it will be added to cfData.
			if(thisProject.cf.prefs.showProfitSeparately)
			 	pfSet.add("Cash Flow + Profit & Markup");

		    String title="Cash Flow";

		    // The title follows the options panel, while accumulation below follows
		    // prefs.cumulativeCF.
		    if (((CashFlowOptionsPanel)thisProject.pps.cfOptionsPanel).IsCumulative()) {
                title+=" (Cumulative)";
            }

		    dset.add(title);

	        ct=0;
	        // Runs one step past the last term to pick up the grid's final column as a CloseOut
	        // point.
	        while(ct<= dataSets.size())
		    	{
		    	try
			        {
			    	if(ct==dataSets.size())
			        	{                   // CloseOut
			     		// Reads column dataSets.size()+term1Column, the final totals column of the
			     		// grid.
			     		iCost=Utilities.GetCellValue(data,cfRow,ct+term1Column);
			     		profit=Utilities.GetCellValue(data,13,ct+term1Column);

			        	if(thisProject.cf.prefs.cumulativeCF)
			            	cumulativeCost+=iCost;
			            else
			            	cumulativeCost=iCost;

			            if(thisProject.cf.prefs.showProfitSeparately)
			            	{
			                // In cumulative mode the profit is stacked on top of the cash flow
			                // total, so the profit line sits above the cash flow line.
			                if(thisProject.cf.prefs.cumulativeCF)
			                	profit+=cumulativeCost;

			     			// CloseOut is plotted one month after the last term.
			     			DataSetEntry_2 cfEntry1=new DataSetEntry_2(profit,lastRange+1,"CloseOut");
			                pfSet.add(cfEntry1);
			            	}

			     		cfEntry=new DataSetEntry_2(cumulativeCost,lastRange+1,"CloseOut");
			        	}
			        else
			        	{                   // Not CloseOut
		            	TermData tData=(TermData)dataSets.get(ct);

		    			// Same month offset as in the manhours branch: years times 12 plus the
		    			// month difference.
		    			lastRange=(tData.year-contractYear)*12+tData.month-contractMonth;

		     			iCost=Utilities.GetCellValue(data,cfRow,ct+term1Column);
			     		profit=Utilities.GetCellValue(data,13,ct+term1Column);

			        	if(thisProject.cf.prefs.cumulativeCF)
			            	cumulativeCost+=iCost;
			            else
			            	cumulativeCost=iCost;

			        	if(thisProject.cf.prefs.showProfitSeparately)
			            	{
			                if(thisProject.cf.prefs.cumulativeCF)
			                	profit+=cumulativeCost;

			     			DataSetEntry_2 cfEntry1=new DataSetEntry_2(profit,lastRange,
                                					  ""+tData.month+"/"+tData.year);
			                pfSet.add(cfEntry1);
			            	}

			     		cfEntry=new DataSetEntry_2(cumulativeCost,lastRange,
                                				""+tData.month+"/"+tData.year);
			        	}
			    	dset.add(cfEntry);
				    ct++;
			        }
				 catch(Exception ee)
				 	{
				    return(false);
				 	}
		    	}

	   		cfData.add(dset);
	   		// The profit series follows its cash flow series in cfData.
	   		if(thisProject.cf.prefs.showProfitSeparately)
		    	cfData.add(pfSet);
		}
	    return(true);
	}

	/**
	 * GenerateCashFlowEntries()
	 * @param isGanttChart boolean
	 * @return boolean
	 */
	public boolean GenerateCashFlowEntries(boolean isGanttChart)
	{
	    // Stored in a field because AddElement, AddItem and AddTermToDataSet read ganttChart
	    // rather than taking it as an argument.
	    ganttChart=isGanttChart;

	    try
		    {
		    // Errors from earlier runs are cleared so only this run's coding problems are shown.
		    errorLog.Clear();
		    // collect RF distributions
		    thisProject.CollectDistributions(true);

		    Constants.status.Show(thisProject.frame,"Generating Cash Flow","",false);
			thisProject.pass=2;
			// Element numbers run from firstElement to lastElement inclusive.
			currentElement=thisProject.printOptions.firstElement;
			while(currentElement<=thisProject.printOptions.lastElement)
				{
			    // Section reports add each element's whole bid value; the element array index is
			    // one less than the element number.
			    if (prefs.sectionReport) {
                    AddElement(currentElement - 1);
                } else if(thisProject.EWSExists(currentElement)) {
                	 TableData td=thisProject.GetEWS(currentElement);

			        Constants.status.Message(1,"Section : "+
			        							thisProject.ElementName(currentElement));

	                // Each item of the section's worksheet is processed with a factor of 1.0, so
	                // its full cost is counted.
	                currentItem=new Item(thisProject,null,td);
		 	        while(currentItem.FindNextItem())
		            	ProcessItem(currentItem,1.0);
				    }

			 	currentElement++;
				}

		    Constants.status.Hide();
			// Any logged coding error makes the whole generation fail after the list is shown.
			if((errorLog.errorNumber>0))
				{
				errorLog.Show(thisProject.frame,"The following is a list of Incorrect Coding",
										400,600,false);
				return(false);
				}
		    }
		catch(Exception ee)
			{ return(false); }

	    return(true);
	}

	/**
	 * ShowChart()
	 */
	public void ShowChart()
	{
	    // Builds a window with a print button above the chart.
	    JFrame frame=new JFrame(thisProject.title);
	    JPanel controlPanel=new JPanel();
	    JButton printButton=new JButton("Print");

		// Viewing Manhours ?
  		if(((CashFlowOptionsPanel)thisProject.pps.cfOptionsPanel).IsManhoursSelected())
  			{
  			// The chart title follows the options panel; with both report flags set, the client
  			// chart replaces the company one.
  			cfc=new CashFlowChart("Manhours Usage",prefs.labelXAxis,"Manhours",cfData);
  			}
  		else
  			{
  			if (prefs.companyReport) {
                cfc=new CashFlowChart(prefs.reportTitle+"(Company)",prefs.labelXAxis,prefs.labelYAxis,cfData);
            }
  			if (prefs.clientReport) {
                cfc=new CashFlowChart(prefs.reportTitle+"(Client)",prefs.labelXAxis,prefs.labelYAxis,cfData);
            }
  			}

  		printButton.setSize(80,25);
  		printButton.addActionListener(new ActionListener()
  			{
            @Override
			public void actionPerformed(ActionEvent evt)
            	{
                // Prints whatever chart cfc holds when the button is clicked.
                PrintUtilities pu = new PrintUtilities(cfc.chartPanel);
				pu.print(false);
            	}
  			});

  		controlPanel.add(printButton);
  		frame.setLayout(new BorderLayout());
  		frame.add(controlPanel,BorderLayout.NORTH);
  		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  		// The extra 30 pixels leave room for the button row above the chart.
  		frame.setPreferredSize(new Dimension(
    					cfc.chartPanel.getPreferredSize().width,
    					cfc.chartPanel.getPreferredSize().height+30));
  		frame.add(cfc.chartPanel, BorderLayout.CENTER);
  		frame.pack();
  		RefineryUtilities.centerFrameOnScreen(frame);

      	Global.SendHit("CashFlow Generated");
  		frame.setVisible(true);
	}

	/**
	 * ProcessItem()
	 * @param item Item
	 * @param factor double
	 */
	public void ProcessItem(Item item, double factor)
	{
	    // An item without a START date is broken down through its rate or cost sub-worksheet. A
	    // rate sub-worksheet scales the factor by the item's quantity, and a cost sub-worksheet
	    // keeps it. An item with a START date, or with neither sub-worksheet, is added whole.
	    if (item.td.GetString(item.unitRow,"START").length()==0)	// ALWAYS process top level W/S Items which have a Start/endDate/duration
	    	{
	    	if (item.RWUSExists())
	            ProcessWUS(item,item.td.cp.RateColumn,factor*item.qtyValue);
	    	else if (item.CWUSExists())
	    			ProcessWUS(item,item.td.cp.CostColumn,factor);
	    		     else
	    		    	 AddItem(item,factor);
	    	}
	    	else
	    		AddItem(item,factor);
	}

    /**
     * ProcessWUS()
     * @param item Item
     * @param column int
     * @param factor double
     */
    public void ProcessWUS(Item item, int column, double factor)
    {
     // The sub-worksheet is the table stored in the given column of the item's unit row; each of
     // its items goes back through ProcessItem, so nesting is followed to any depth.
     Item wusItem=new Item(thisProject,null,(TableData)item.td.Cell(item.unitRow,column));
     while(wusItem.FindNextItem())
    	 ProcessItem(wusItem,factor);
    }

	/**
	 * AddElement()
	 * @param element int
	 */
	public void AddElement(int element)
	{
		double cost;
		String message;

		try {
			// Sections with a zero bid value are skipped without an error.
			cost=thisProject.element[element].BidValue();
			if(cost==0.0)
        		return;

	    	String startDate=thisProject.fmt.GetString(element, "START");
	    	String endDate=thisProject.fmt.GetString(element, "END");
	    	int duration=Convert.StringToInt(thisProject.fmt.GetString(element, "DURATION"));
			String activityCode=thisProject.fmt.GetString(element,"ACTIVITY");

	    	// A start date without three parts throws here and is reported through the catch below
	    	// rather than logged as a coding error.
	    	String[] datePart=startDate.split("/");
	    	int day=Convert.StringToInt(datePart[0]);
	    	int month=Convert.StringToInt(datePart[1]);
	    	int year=Convert.StringToInt(datePart[2]);

			// An END date takes precedence over the DURATION column.
			if(endDate.length()>0)
	    		duration=Utilities.DaysBetweenDates(startDate,endDate);

            if(month>=1 && month<=12 && duration>=1)
                {
                // Kept unchanged so each monthly slice's share is its days divided by the full
                // duration.
                int totalDuration=duration;

                for( ; ; )
                	{
    				TermData entry=new TermData();
					entry.itemCosts=new ItemCosts(thisProject);
					entry.activityCode=activityCode;
					entry.day=day;
					entry.month=month;
					entry.year=year;
					// In Gantt mode the whole span becomes one entry with no costs, and no monthly
					// split is made.
					if(ganttChart)
                		{
		                entry.duration=duration;
				        AddTermToDataSet(entry);
                		return;
                		}

		            // If the rest of this month holds the remaining duration, the item ends this
		            // month. The last slice takes what remains and the loop exits.
		            if(DaysToEndOfMonth(startDate)>=duration)
		            	{
		                entry.duration=duration;

						// For example 20 days from 20/1, with 12 days counted to 1/2, take 12/20
						// of the cost in January; the remaining 8 days fit in February and take
						// the other 0.4.
						double proRata=entry.duration/(double)totalDuration;
			            thisProject.element[element].itemCosts.AddItemCostsProRata(proRata,entry.itemCosts);
				        AddTermToDataSet(entry);
				        return;
		            	}

		            // A slice runs from its start date to the start of the next month.
		            entry.duration=DaysToEndOfMonth(startDate);
			        double proRata=entry.duration/(double)totalDuration;

			        thisProject.element[element].itemCosts.AddItemCostsProRata(proRata, entry.itemCosts);
			        AddTermToDataSet(entry);

					startDate=StartOfNextMonth(startDate);
			    	datePart=startDate.split("/");
			    	day=Convert.StringToInt(datePart[0]);
			    	month=Convert.StringToInt(datePart[1]);
			    	year=Convert.StringToInt(datePart[2]);
					// The loop continues from the first of the next month with the days still
					// left.
					duration-=entry.duration;
                	}
            	}
            else
            	{
	            // Reached when the month is outside 1..12 or the duration is below 1.
	            message="No Start/End/Duration Terms given:Section '"+thisProject.ElementCode(currentElement)+":"+
							thisProject.ElementName(element)+" : Cost = "+ cost;
				errorLog.Add(message);
            	}
			}
		catch (Exception e) {
			VJClient.ExceptionError("Adding CashFlow Item", e);
		}
	}

	/**
	 * AddItem()
	 * @param item Item
	 * @param factor double
	 */
	public void AddItem(Item item, double factor)
	{
		double cost;
		String message;

		try {

			// Disbursements are collected first so item.itemCosts is filled before it is read and
			// split below.
			item.CollectDisbursement(null,factor, true, true);

		    // This cost decides only whether the item is skipped and what the error message shows;
		    // the slices are taken from item.itemCosts.
		    if(((CashFlowOptionsPanel)thisProject.pps.cfOptionsPanel).IsManhoursSelected())
		    	cost=item.itemCosts.Manhours();
			else
			    cost=item.Cost(true)*factor;

			if(cost==0.0)
	    		return;

	    	String startDate=item.td.GetString(item.unitRow, "START");
	    	String endDate=item.td.GetString(item.unitRow, "END");
	    	int duration=Convert.StringToInt(item.td.GetString(item.unitRow, "DURATION"));
			String activityCode=item.td.GetString(item.unitRow, "ACTIVITY");

	    	String[] datePart=startDate.split("/");
	    	int day=Convert.StringToInt(datePart[0]);
	    	int month=Convert.StringToInt(datePart[1]);
	    	int year=Convert.StringToInt(datePart[2]);

			// An END date takes precedence over the DURATION column, as in AddElement.
			if(endDate.length()>0)
	    		duration=Utilities.DaysBetweenDates(startDate,endDate);

            // Gantt mode, the monthly split and the error log work the same way as in AddElement,
            // here for one worksheet item.
            if(month>=1 && month<=12 && duration>=1)
                {
                int totalDuration=duration;

                for( ; ; )
                	{
    				TermData entry=new TermData();
					entry.itemCosts=new ItemCosts(thisProject);
					entry.activityCode=activityCode;
					entry.day=day;
					entry.month=month;
					entry.year=year;
					if(ganttChart)
                		{
		                entry.duration=duration;
				        AddTermToDataSet(entry);
                		return;
                		}

		            // When the rest of the month holds the remaining days, this slice takes them
		            // all and ends the item.
		            if(DaysToEndOfMonth(startDate)>=duration)
		            	{
		                entry.duration=duration;
						double proRata=entry.duration/(double)totalDuration;

			            item.itemCosts.AddItemCostsProRata(proRata,entry.itemCosts);
				        AddTermToDataSet(entry);
				        return;
		            	}

		            entry.duration=DaysToEndOfMonth(startDate);
					double proRata=entry.duration/(double)totalDuration;
			        item.itemCosts.AddItemCostsProRata(proRata, entry.itemCosts);
			        AddTermToDataSet(entry);

					// The next slice starts on the first of the following month, with the sliced
					// days removed from the remaining duration.
					startDate=StartOfNextMonth(startDate);
			    	datePart=startDate.split("/");
			    	day=Convert.StringToInt(datePart[0]);
			    	month=Convert.StringToInt(datePart[1]);
			    	year=Convert.StringToInt(datePart[2]);
					duration-=entry.duration;
                	}
            	}
            else
            	{
	            message="No Start/End/Duration Terms given:Section '"+thisProject.ElementCode(currentElement)+"':BQRef +"+
						    bqRef+" : Cost = "+cost;
				errorLog.Add(message);
            	}
            
		}
		catch (Exception e) {
			VJClient.ExceptionError("Adding CashFlow Item", e);
		}
	}

	/**
	 * AddTermToDataSet()
	 * @param theData TermData
	 */
	public void AddTermToDataSet(TermData theData)
	{
	    int ct;

	    // In Gantt mode the first element of each activity's Vector is a summary spanning every
	    // entry with that activity code, and the entries themselves follow it.
	    if(ganttChart)
	    	{
            for(ct=0; ct<dataSets.size(); ct++)
        		{
	        	Vector v=(Vector)dataSets.get(ct);
				TermData dataSet=(TermData)v.get(0);

				// Activity codes match exactly, so an empty code groups every entry that has no
				// activity.
				if(theData.activityCode.equals(dataSet.activityCode))
					{ // Extend the range of this activity data
		        	// Example: a summary from 1/3 for 10 days and an entry from 5/3 for 20 days
		        	// end on 11/3 and 25/3, so the widened summary runs from 1/3 for 24 days.
		        	long endDate=Math.max(DateToLong(dataSet.year,dataSet.month,dataSet.day,dataSet.duration),
		        				DateToLong(theData.year,theData.month,theData.day,theData.duration));

		        	long startDate=Math.min(DateToLong(dataSet.year,dataSet.month,dataSet.day,0),
		        				DateToLong(theData.year,theData.month,theData.day,0));

			        // Rounding absorbs the hour gained or lost when the span crosses a
			        // daylight-saving change.
			        long duration=Math.round((endDate-startDate)/(24.0*60*60*1000));	// whole days, across a clock change too

		        	Calendar cal=Calendar.getInstance();
		        	// On the first merge a copy of the original entry is kept in the series before
		        	// the summary is widened.
		        	if(v.size()==1)
		        		v.add(dataSet.Clone());

		        	cal.setTimeInMillis(startDate);
		        	dataSet.year=cal.get(Calendar.YEAR);
		        	// Calendar.MONTH is zero-based; the stored month is 1-based, as DateToLong takes it.
		        	dataSet.month=cal.get(Calendar.MONTH)+1;
			    	dataSet.day=cal.get(Calendar.DATE);
			    	dataSet.duration=(int)duration;

					// add this entry
					v.add(theData);
					return;
					}
        		}

            // we reach this point because it's a new activity
            // add a new series with this TermData object in it
			Vector v=new Vector();
			// A new activity starts a series whose first element acts as its summary.
			v.add(theData);
			dataSets.add(v);
			return;
	    	}

	    // The detail file is created once per run, then appended to.
	    if(!opened)
	    	{
	        detailFile=new ioFile(thisProject.JOBDR + "CashFlowDetails");
	        detailFile.Create();
	        opened=true;
	    	}

	    // Each call opens the file, seeks to its end to append one line of date, duration and
	    // value, and closes it again.
	    detailFile.OpenReadWrite();
	    detailFile.SetPos(detailFile.GetFileSize());
	    detailFile.put_field(theData.GetDate());
	    detailFile.put_field(theData.duration);

	    if(((CashFlowOptionsPanel)thisProject.pps.cfOptionsPanel).IsManhoursSelected())
	        detailFile.put_line(theData.itemCosts.Manhours());
	    else
	        detailFile.put_line(theData.itemCosts.Cost(true));

	    detailFile.close();

	    if(((CashFlowOptionsPanel)thisProject.pps.cfOptionsPanel).IsManhoursSelected())
	        totalCashFlow+=theData.itemCosts.Manhours();
	    else
	        totalCashFlow+=theData.itemCosts.Cost(true);

        // Keeps dataSets in ascending year and month order: a term goes before the first later
        // month, and a term in an existing month adds its costs to that entry.
        for(ct=0; ct<dataSets.size(); ct++)
    		{
	    	TermData dataSet=(TermData)dataSets.get(ct);

	        contractYear=dataSet.year;
	    	if(dataSet.year>theData.year)
	    		{
					 dataSets.insertElementAt(theData,ct);
					 return;
	    		}
	    	else if(dataSet.year>=theData.year &&
	    					dataSet.month>theData.month)
	    		     {
						 dataSets.insertElementAt(theData,ct);
						 return;
	    		     }
	    	else if(dataSet.month==theData.month &&
	            		dataSet.year==theData.year)
	    			 {
						 dataSet.itemCosts.AddItemCosts(theData.itemCosts);
						 return;
	            		}
    		}
	    // A month later than every existing entry is appended at the end.
	    dataSets.add(theData);
	}

	/**
	 * DaysToEndOfMonth()
	 * @param fromDate String
	 * @return int
	 */
	public int DaysToEndOfMonth(String fromDate)
	{
    // Counts the days from the date to the first of the following month, as
    // Utilities.DaysBetweenDates counts them.
    return(Utilities.DaysBetweenDates(fromDate,StartOfNextMonth(fromDate)));
	}

	/**
	 * StartOfNextMonth()
	 * @param fromDate String
	 * @return String
	 */
	public String StartOfNextMonth(String fromDate)
	{
    // Parses day/month/year and returns the first of the following month, with the month written
    // without leading zeros.
    String[] dates=fromDate.split("/");

    dates[0]="1";
    // December rolls over to January of the next year; "15/12/2021" gives "1/1/2022", while
    // "15/3/2021" gives "1/4/2021".
    if(dates[1].equals("12"))
    	{
        dates[1]="1";
        dates[2]=Convert.IntToString(Convert.StringToInt(dates[2])+1);
        }
    else
        dates[1]=Convert.IntToString(Convert.StringToInt(dates[1])+1);

    return(dates[0]+"/"+dates[1]+"/"+dates[2]);
}

}
