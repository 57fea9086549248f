package Worksheets;

import Common.Constants;
import Common.Utilities;

import General.VJClient;

import Project.Project_2;

import java.util.Arrays;

import lwst.TableData;

public class RCQTY
{
    public double [] qty;
    public double nullValue;
    public double [] unresourcedCCCost;
    public double unresourcedMhrs;
    public int elementNumber = 0; 
    public Project_2 thisProject;
    public void dispose()
    {
	thisProject = null;
	qty = null;
	unresourcedCCCost = null;
    } // end of dispose
    public RCQTY(Project_2 project)
    {
        try
        {
            thisProject = project;
            // elementNumber is the resource row count; if this throws the resources are loaded
            // and the count is read again.
            elementNumber = thisProject.localResources.td.tableData.size();
        } // end of TRY
        catch (Exception e)
        {
            /*Load the resources if they are not available yet*/
            thisProject.localResources.Load(false);
            if (thisProject.localResources.td != null) elementNumber = thisProject.localResources.td.tableData.size();
        }
        // qty holds elementNumber+2 slots, so qty[elementNumber] is a valid index and the
        // inclusive loops in AddRCQty and Duplicate stay in bounds.
        qty = new double[elementNumber+2];
        // unresourcedCCCost holds ccNumber+1 slots, one per cost category plus one extra, indexed
        // 0 to ccNumber inclusive.
        unresourcedCCCost = new double[thisProject.ccNumber + 1];
    } // end of Constructor RCQTY
    public void AddRCQty(RCQTY  rcQty)
    {
        // Any bounds error stops the copy partway, so the target may hold only some of the sums
        // when the error is logged.
        try // log error
        {
            int ct;
            // The length check only guards the target array; each ct up to elementNumber also
            // needs the source qty to have that slot.
            for (ct=0;ct<=elementNumber;ct++)
                if (ct<=rcQty.qty.length)
                    rcQty.qty[ct]+= qty[ct];
            for (ct = 0;ct <= thisProject.ccNumber;ct++) /*Cost Catergories*/
                rcQty.unresourcedCCCost[ct]+= unresourcedCCCost[ct];
            rcQty.nullValue += nullValue;
            rcQty.unresourcedMhrs +=unresourcedMhrs;
        } // end of TRY
        catch (Exception e)
        {
            VJClient.ExceptionError("AddRCQty(Collecting Distributions)", e,Constants.debugMode);
        } // end of CATCH
    }
    public void Clear()
    {
        Arrays.fill(qty, 0);
        Arrays.fill(unresourcedCCCost, 0);
        unresourcedMhrs = 0D;
        nullValue = 0D;
    }
    public void CollectCCBreakdowns(ItemCosts itemCosts)
    {
        CollectCCBreakdowns(itemCosts, true);
    } // end of CollectCCBreakdowns
    public void CollectCCBreakdowns(ItemCosts itemCosts, boolean clear)
    {
        Resources res = thisProject.localResources;
        if (clear) itemCosts.Clear();
        int ct;
        for (ct=0;ct<qty.length;ct++)
        	if (qty[ct] != 0)
		{
        	    try 
        	    {
        		res.ParseRecord(ct + 1);
        		// Rows whose cost code begins with "+" are composites and are counted only after
        		// ExplodeComposites, not here.
        		if (res.cc.startsWith("+")) continue; // ignore composites
        		/*Collect the Cost Category Summaries*/
        		String code = res.cc;
        		if (code.length()>1) code = res.cc.substring(0,2); // use the first 2 characters to find category
        		double mup = 0D;
        		int position = Utilities.FindInList(code,thisProject.ccList);
        		// A code that FindInList does not match (position 0) falls into the last category,
        		// ccNumber, so position is 1-based from here on.
        		if (position == 0) position = thisProject.ccNumber; /*default to misc*/
        		// Only category 1 rows whose unit starts with MHR or HR add hours, and a subcode
        		// of ES is excluded; this needs a cc of at least two characters.
        		if (position == 1 && !res.cc.substring(2).equals("ES"))
        	            if (res.unit.toUpperCase().startsWith("MHR") || res.unit.toUpperCase().startsWith("HR")) itemCosts.mhrsQty += qty[ct];
        		double itemCost = qty[ct]*res.rate;
        		// Cost is qty times rate, e.g. 4 units at rate 25 add 100 to cost[position-1].
        		itemCosts.cost[position-1] += itemCost;
        		if (!thisProject.useCCDistributions)
        		{
			if (thisProject.useSubcategoryMarkups) mup = thisProject.costCat.GetSubcategoryMarkup(res.cc); 
			else if (thisProject.ccNumber+1 > position) mup  = thisProject.ccMarkup[position-1];
			// Markup is a percentage, e.g. cost 100 with mup 15 adds 15 to the adjustment.
			itemCosts.ccAdjustment[position-1] += itemCost*mup/100;
        		}
        		if (res.cc.length()>3 && position<=thisProject.ccNumber)
                    {
                        try
                        {
            			int catNo = thisProject.costCat.cat[position-1].Find(res.cc.substring(2,4));
            			// An unmatched subcode is booked to slot 5 of the category.
            			if (catNo == -1) catNo=5; // not found ... must accumulate under miscellaneous
            			thisProject.costCat.cat[position-1].cost[catNo] += itemCost;
            			thisProject.costCat.cat[position-1].qty[catNo] += qty[ct];
                        }
                        catch (Exception e)
                        {
                            VJClient.ExceptionError("CollectCCBreakdowns",e);
                            int i = 5;
                        }
                    }
                } // end of TRY
        	catch (Exception e) 
                {VJClient.ExceptionError("CollectCCBreakdowns",e);}
		} // end of THEN
        /*After collecting qtys by ct then accumulate the 0 ct as the 0 cc*/
        itemCosts.cost[thisProject.ccNumber] += nullValue;
        for (ct=0; ct <=thisProject.ccNumber; ct++)
        itemCosts.cost[ct] += unresourcedCCCost[ct];
        itemCosts.mhrsQty +=unresourcedMhrs;
    } // end of CollectCCBreakdowns
    /**
     * dup must already have arrays at least as large as this one's; they are filled in place, not
     * replaced.
     */
    public void Duplicate(RCQTY dup)
    {
        dup.elementNumber = elementNumber;
        dup.thisProject = thisProject;
        dup.nullValue = nullValue;
        dup.unresourcedMhrs = unresourcedMhrs;
        int ct;
        for (ct=0;ct<=elementNumber;ct++)
        dup.qty[ct] = qty[ct];
        for (ct = 0;ct <= thisProject.ccNumber;ct++) /*Cost Catergories*/
        dup.unresourcedCCCost[ct] = unresourcedCCCost[ct];
    } // end of Duplicate
    public boolean ExplodeComposites(RCQTY destqty)
    {
        return ExplodeComposites(destqty,1D);
    }
    public boolean ExplodeComposites(RCQTY destqty, double factor)
    {
        return ExplodeComposites(destqty, factor, true);
    }
    public boolean ExplodeComposites(RCQTY destqty, double factor, boolean repeat)
    {
	boolean found = false;
        int loopCt=0;
        try
        {
            double q;
            int ct = 0;
            boolean expanded=true;
            while (expanded)
            {
                // At most about 11 passes are made; a composite that keeps producing composites
                // returns false without adding into destqty.
                if (loopCt++ > 10) return false;/*guard against an endless loop*/
                expanded=false;
                // This scan stops before index elementNumber, unlike the inclusive loops in
                // AddRCQty and Duplicate.
                for (ct=0; ct < elementNumber;ct++)
                if (qty[ct] !=0)
                {
                    thisProject.localResources.ParseRecord(ct+1);
                    // Any cost code that starts with "+" counts here, matching the rows that
                    // CollectCCBreakdowns skips.
                    if (thisProject.localResources.cc.startsWith("+"))
                    {
			found = true;
			expanded = true;
                        if (thisProject.localResources.isComposite)
                        try
                        {
                            q= qty[ct];
                            thisProject.ExplodeRWUS( (TableData)thisProject.localResources.td.Cell(ct, thisProject.localResources.td.cp.RateColumn),
                                qty[ct]*factor,destqty);
                            // The quantity is saved first and subtracted afterwards, so the row
                            // ends at zero once ExplodeRWUS has pushed it into destqty.
                            qty[ct] -= q;
                        } // end of TRY
        		catch (Exception e) {VJClient.ExceptionError("Explode RWUS",e);}
                        else /*accumulate the value into the null value*/
                        {
                           // A "+" row that is not composite is priced as rate times qty times
                           // factor into nullValue and then cleared so the next pass skips it.
                           nullValue += thisProject.localResources.rate*qty[ct]*factor;
                           qty[ct]=0;
                        } // end of ELSE
                    } // end of THEN
                } // end of FOR
                if (!repeat) break;
            } // end of WHILE expanded
            // When exploding in place the quantities are already in this object, and adding them
            // again would double them.
            if (!(this == destqty)) /*Add it's qty to he dest*/
                AddRCQty(destqty);
            return found;
        } // end of TRY
        catch (Exception e) {VJClient.ExceptionError(e);}
        return found;
    } // end of ExplodeComposites
} // end of class RCQTY
