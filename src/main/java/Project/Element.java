/*
 * Holds one estimate section's summary (code, name, unit, quantity, cost, vet adjustment)
 * alongside its ItemCosts breakdown and a link back to the owning project. Cost, bid and
 * cost-centre queries go either to ItemCosts or to the project's element cost table. UpdateCosts
 * refreshes elcost and vetAdjustment from the column totals of the section's table file. ItemCosts
 * are stored as an object file under the job directory's ItemCosts folder, named by the zero-based
 * element index. ItemCostsUpToDate compares that file's date with the resource and section files.
 */
package Project;

import Common.Constants;
import Common.LMessage;

import FileUtilities.FileUtilities_2;
import FileUtilities.ObjectFile;

import General.VJClient;

import Worksheets.ItemCosts;

import lwst.TableData;

public class Element
	{
	public boolean				   	inUseFlag;
	public int						elementNumber;
	public String					elcode;						/* unique str code */
	public String					elname;
	public String					elunit;
	public double					elquant;
	public double					elmu;
	public double					elcost;						/* c/u */

	public double					vetAdjustment;	// vet adjustment 'amount'
	public short					openFlag;
	public ItemCosts				itemCosts;
	/**
	 * Owning project; it supplies file names, the cost table, the rate-exclusion flag and the
	 * element array that GetElementNumber searches.
	 */
	public Project_2					thisProject;


    @Override
    protected void finalize() throws Throwable
      {
       try {
        	if (Constants.debugMode)
        		System.out.println("Finalizing Element");
 		    } catch (Exception e1) {
  		    return;
			} finally {
            super.finalize();
			}
      }

  /**
   * Only drops references; Finalize below also disposes the ItemCosts first.
   */
  public void dispose()
  {
  	try {
  		itemCosts = null;
      	thisProject = null;
      } catch (Exception e) { VJClient.ExceptionError("dispose()", e); }
  }

  /**
   * Calls dispose on itemCosts before clearing it, so itemCosts must be set when this runs.
   */
  public void Finalize()
    {
        itemCosts.dispose();
        itemCosts = null;
        thisProject = null;
    }


	/**
	 * Starts with an empty ItemCosts for the project; LoadItemCosts replaces it with the saved
	 * object.
	 */
	public Element(Project_2 p,int elno)
        {
        thisProject = p;
        elementNumber = elno;
		itemCosts = new ItemCosts(thisProject);
        }


	public double AdjustedCost()
        {
        return itemCosts.AdjustedCost();
        }

    public double BidValue(boolean includemarkup)
        {
        if (includemarkup)
        	return(itemCosts.BidValue());
        else
        	return(itemCosts.Cost());
        }

	/**
	 * Returns zero whenever the project excludes rates. Without markup, or with no ItemCosts, it
	 * reads the cost table keyed by the element's current array position, not by elementNumber.
	 */
	public double Cost(boolean includemarkup)
        {
        double tot = elcost;

        if (thisProject.excludeRates)
            	return(0.00);

        if (includemarkup && itemCosts != null)
        	return(itemCosts.Cost(includemarkup));
        else
       		return(thisProject.elementCostTable.GetElementCost(GetElementNumber()));
        }

    /**
     * With includeProfit, itemCosts.rounding is added on top of whichever cost was chosen.
     */
    public double Cost(boolean includemarkup,boolean includeProfit)
        {
        double val;

        if (includemarkup)
        	val = itemCosts.Cost(includemarkup);
        else
            val = itemCosts.CCCost(false);

        if (includeProfit)
        	val += itemCosts.rounding;

        return(val);
        }

    /**
     * Sums the first ccNumber entries of ccAdjustment, so that array needs at least the project's
     * ccNumber entries.
     */
    public double CCAdjustment()
        {
        double value = 0.0;
        for (int ct=0; ct < thisProject.ccNumber; ct++)
        	value+=itemCosts.ccAdjustment[ct];

        return(value);
    	}

    public double CCTotal()
        {
        return(itemCosts.CCCost(true));
        }

   public long ElementFileDate()
		{
		return(FileUtilities_2.LastModified(thisProject.ElementFileName(elementNumber)));
        }

	public double	BidValue()
		{
		return(itemCosts.BidValue());
		}

	/**
	 * One-based position found by reference equality; an element at array index 2 gives 3, and one
	 * not in the array gives -1.
	 */
	public int GetElementNumber()
    	{
    	for (int row=0; row < thisProject.element.length; row++)
    		if (thisProject.element[row] == this)
    			return(row+1);

    	return(-1);
    	}

	/**
	 * True only if neither the resource file nor the section file is newer than the saved
	 * ItemCosts file.
	 */
	public boolean ItemCostsUpToDate()
		{
		return( (FileUtilities_2.LastModified(thisProject.localResources.filename) <= SavedFileDate()) &&
	    	    (ElementFileDate() <= SavedFileDate()));
		}

	/**
	 * Cost per unit of quantity: a cost of 500 over a quantity of 20 gives 25, and a zero quantity
	 * gives 0.
	 */
	public double Rate(boolean includemarkup)
		{
		double rate = 0.0;

		if (elquant != 0)
			rate = Cost(includemarkup) / elquant;
		return(rate);
		}

	/**
	 * For elementNumber 3 this dates the file JOBDR + "ItemCosts/2", the same path LoadItemCosts
	 * reads.
	 */
	public long SavedFileDate()
		{
		return(FileUtilities_2.LastModified(thisProject.JOBDR + "ItemCosts/" + (elementNumber-1)));
		}

	public void LoadItemCosts()
		{
		try {
			 ObjectFile of = new ObjectFile(thisProject.JOBDR + "ItemCosts/" + (elementNumber-1));
			 // Reads one object and casts it to ItemCosts; any failure is reported and the current
			 // itemCosts is kept.
			 of.Open(true);
			 itemCosts = (ItemCosts)of.Read();
			 of.Close();
			} catch (Exception e) { LMessage.ExceptionError(e, Constants.debugMode); }
		}

	public void SaveItemCosts()
		{
		try {
			 // Passes the same zero-based index that forms the file name in LoadItemCosts and
			 // SavedFileDate.
			 itemCosts.Save(String.valueOf(elementNumber-1));
			} catch (Exception e) { LMessage.ExceptionError(e, Constants.debugMode); }
		}

    public void UpdateCosts()
        {
        TableData td = new TableData(thisProject.ElementFileName(GetElementNumber()), true);

		// elcost takes the cost column's total; vetAdjustment takes the VETADJ column's total when
		// that column exists, else 0.
		int vetColumn = td.cp.FindColumn("VETADJ");
        elcost = td.btd.columnTotals[td.cp.CostColumn];
        if (vetColumn > -1)
        	vetAdjustment = td.btd.columnTotals[vetColumn];
        else
        	vetAdjustment = 0.0;
        }
	
	public double VetAdjustment()
		{return 0.0;
		}
}
