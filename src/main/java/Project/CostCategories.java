/*
 * Tracks quantities, costs and markup percentages per cost category and per subcategory for a
 * project, keyed by a two-character category code that may carry a subcode after it. Load has to
 * run before the other methods, because it creates each Category entry and reads subcategory
 * codes, names and markups from the project's Subcategories file; Save writes them back in the
 * same three-lines-per-entry layout. CalculateCosts rebuilds the totals from the project's
 * resource table, and Add adds amounts directly. The query methods sum raw or marked-up costs per
 * category or per code.
 */
package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import General.VJClient;

public class CostCategories
{	
	protected void finalize() throws Throwable
	{
		try
		{
			if (Constants.debugMode)
				System.out.println("CostCategories finalized");
		}
		catch (Exception e)
		{
			super.finalize();
		}
	}
		
	public void dispose()
	{	
		try
		{
			cat = null;			
			thisProject = null;
		}
		catch (Exception e)
		{
			;
		}
	}
	
	/**
	 * Indexed by category number, which is the position in ccList minus one; Load fills entries 0
	 * to ccNumber-1.
	 */
	public Category cat[];
	public  Project_2 thisProject;
	public CostCategories (Project_2 proj)
	{
		thisProject = proj;
		cat = new Category[thisProject.subcategoryNumber+1];
		filename = thisProject.JOBDR+thisProject.jobCode+".Subcategories";
	}

	public void Add (String cc, double qty, double cost, double adjust)
	{
		int subcatCt = -1;
		int catCt = thisProject.FindCC(cc);
		
		// An unknown category falls back to the last category Load fills, ccNumber-1, the "Other"
		// slot that Item and RCQTY use.
		if (catCt == -1)
			catCt = thisProject.ccNumber - 1;
		
		if (cc.length() > 1)
			subcatCt = cat[catCt].Find(cc.substring(2));

		// A subcode that is missing or not matched is added at index ccNumber of the subcategory
		// arrays.
		if (subcatCt == -1)	
			subcatCt = thisProject.ccNumber;
			
		cat[catCt].qty[subcatCt] += qty;
		cat[catCt].cost[subcatCt] += cost;			
		cat[catCt].adjustment[subcatCt] += adjust;
	}
	
	/**
	 * The adjustment arrays are not reset here, so the markups read by Load survive a
	 * recalculation.
	 */
	public void Clear()
	{
		for (int catct = 0; catct < thisProject.ccNumber; catct++)
		{
			for (int subcatct =0; subcatct < thisProject.subcategoryNumber; subcatct++)
				cat[catct].cost[subcatct] = cat[catct].qty[subcatct] = cat[catct].totalCost = 0;

			cat[catct].uncategorised = 0.0;
		}
	}

	public double Cost ()
	{
		double total = 0;
		
		for (int ct = 0; ct < thisProject.subcategoryNumber; ct++)
		{
			if (cat[ct]!= null)
				total +=  cat[ct].totalCost;
		}	
		return total;
	}
	
	/**
	 * Only the subcategory costs get a markup; uncategorised cost is added as it stands. For
	 * example, a subcategory cost of 100 with a 10 percent markup gives 110.
	 */
	public double AdjustedCategoryCost (int catnumber)
	{
		double cost = 0;
		if (catnumber > thisProject.ccNumber-1)
			return cost;
			
		for (int subcat = 0; subcat < thisProject.subcategoryNumber; subcat++)
			cost += AdjustedSubCategoryCost (catnumber, subcat);
			
		cost += cat[catnumber].uncategorised ;
		return cost;
	}
	
	/**
	 * A two-character code gives subcat -1, so it returns the category's totalCost. A longer code
	 * whose subcode does not match returns 0 rather than falling back to the category.
	 */
	public double CategoryCost (String code)
	{
		int cat = thisProject.FindCC(code);
		int subcat = FindSubCode (code);
		
		if (subcat < 0 && code.length() > 2)
			return 0;
			
		return CostCategoryCost (cat, subcat);
	}
	
	/**
	 * Sums only the per-subcategory costs, so amounts booked as uncategorised are left out.
	 */
	public double SubCategoryCostTotal (String code)
	{
		int catNo = thisProject.FindCC(code);
		double total = 0;
		
		if (catNo > -1)
			for (int subcat = 0; subcat < thisProject.subcategoryNumber; subcat++)
				total += cat[catNo].cost[subcat];
			
		return total;
	}		

	/**
	 * With cost 200 and a markup of 15, the result is 200 * 1.15 = 230. The percentage comes from
	 * the subcategory's adjustment when useSubcategoryMarkups is set, and from the category's
	 * ccMarkup otherwise.
	 */
	public double AdjustedSubCategoryCost (int catnumber, int subcat)
	{
		if (catnumber > thisProject.ccNumber-1 || thisProject.useCCDistributions)
			return 0.0;
		
		if (thisProject.useSubcategoryMarkups)
			return cat[catnumber].cost[subcat] * (1 + cat[catnumber].adjustment[subcat]/100);
	
		return cat[catnumber].cost[subcat] * (1 + thisProject.ccMarkup[catnumber]/100);
	}
		
	public double CategoryCost (int catnumber)
	{
		double cost = 0;
		if (catnumber > thisProject.ccNumber -1)
			return cost;

		for (int subcat =0; subcat < thisProject.subcategoryNumber; subcat++)
			cost += CostCategoryCost (catnumber, subcat);

		cost += cat[catnumber].uncategorised;
		return cost;
	}
	
	/**
	 * The match ignores case. A code shorter than two characters, or an entry not yet loaded,
	 * throws inside the try and returns -1.
	 */
	public int Find (String costCategoryCode) // find the cost category number code for costCategoryCode
	{
		try
		{
			for (int ct = 0; ct < thisProject.ccNumber; ct++)
			{
				if (costCategoryCode.substring(0,2).equalsIgnoreCase(cat[ct].code))
					return ct;
			}
		}
		catch (Exception e)
			{ ; }
		
		return -1;
	}
	
	/**
	 * When Find returns -1, indexing cat[-1] throws, and the catch turns that into -1.
	 */
	public int FindSubCode (String costCategoryCode)
	{
		if (costCategoryCode.length() < 3)
			return -1;
			
		try
		{
			int costCategory = Find(costCategoryCode);
			
			for (int ct = 0; ct < thisProject.subcategoryNumber; ct++)
			{
				if (costCategoryCode.substring(2).equalsIgnoreCase(cat[costCategory].subcode[ct]))
					return ct;
			}
		}
		catch (Exception e)
			{ ; }
		
		return -1;
	}
	
	public boolean ValidateCCCode (String ccCode)
	{
		// A trailing "?" is dropped before checking, so "AB?" is validated as "AB".
		if (ccCode.endsWith("?")) // verify cost code
			ccCode = ccCode.substring(0,ccCode.length()-1);
			
		if (Find(ccCode) > -1)
		{
			if (ccCode.length() > 2) // must validate sub code
			{
				if (FindSubCode(ccCode) < 0)
					return false;
			}
			
			return true;
		}
			
		return false;				
	}

	public double CostCategoryCost (int catnumber, int subcat)
	{
		try
		{
			if (catnumber > thisProject.ccNumber)
				return 0;
			
			// A negative subcat means no subcode was given, so the category's whole totalCost is
			// returned. An out-of-range index, such as catnumber -1, is caught and gives 0.
			if (subcat < 0)
				return cat[catnumber].totalCost;
			else
				return cat[catnumber].cost[subcat];
		}
		catch (Exception e)
		{
			return 0;
		}
			

	}
	public double CostCategoryCost (String code)
	{
		int cat = thisProject.FindCC(code);
		int subcat = FindSubCode (code);
		
		if (subcat < 0 && code.length() > 2)
			return 0;
			
		return CostCategoryCost (cat, subcat);
	}
	
	public String filename;

	/**
	 * Each resource row with a nonzero quantity adds qty * rate to its category's totalCost. For
	 * example, qty 4 at rate 12.5 adds 50.
	 */
	public void CalculateCosts ()
	{
		double qty, cost;
		Clear();
		int row = 0, ccct=0, catct = 0;
		String  cc;
			
		do
		{
			try
			{
				qty = thisProject.rcQty.qty[row];
			
				if (qty != 0.00)
				{
					cc = thisProject.localResources.td.GetString(row, thisProject.localResources.td.cp.CCColumn);
		
					if (cc.length() > 1)
					{
						// FindInList is offset by one to match the ct + 1 positions Load uses with
						// GetFieldFromList.
						catct = Utilities.FindInList(cc.substring(0, 2), thisProject.ccList) - 1;
			
						if (catct >= 0) // give the correct subcat
						{
							cost = qty * (thisProject.localResources.td.GetValue(row, thisProject.localResources.td.cp.RateColumn));
			
							cat[catct].totalCost += cost;
							
							if (cost != 0.00 && cc.length() > 2)
							{
								// Unlike FindSubCode, this subcode match is case-sensitive. When
								// nothing matches, ccct ends at subcategoryNumber and is stepped
								// back, so unmatched subcodes go into the last subcategory slot.
								for (ccct = 0; ccct < thisProject.subcategoryNumber && !cc.substring(2).equals(cat[catct].subcode[ccct]); ccct++);
			
								if (ccct==thisProject.subcategoryNumber)
									ccct--;
								
								cat[catct].cost[ccct] += cost;
								cat[catct].qty[ccct] += qty;
							}
							else
							{
								cat[catct].uncategorised += cost;
							}
						} // catct >= 0
						else
							InvalidResource(row);
					} // cc.length() > 1
					else
						InvalidResource(row);
				} // qty != 0.00
			}
			catch (Exception e)
			{
				// A failing row is reported and the loop goes on to the next row.
				VJClient.ExceptionError("Calculate 'CC' Costs at RCQTY["+row+"]", e);
			}
			
			++row;
		} while (row < thisProject.localResources.td.tableData.size());
	}
	
	public void InvalidResource (int rcRow)
	{
		thisProject.GenerateErrorRecord(thisProject.localResources.td, "Resource with Invalid CC Code", rcRow, 
						thisProject.localResources.td.cp.CCColumn, true);
	}
	
	public void Load ()
	{
		int count;
		int maxRead;
		ioFile data = new ioFile (filename);

		for (int ct=0; ct < thisProject.ccNumber; ct++)
		{
			cat[ct] = new Category(thisProject);
			cat[ct].code = Utilities.GetFieldFromList (thisProject.ccList, ct + 1);
		}
		
		// A missing file is created with one blank entry per category and subcategory: an empty
		// code, an empty name and a 0 markup. It is not read back in, so the entries keep the
		// values Category's constructor gave them.
		if (!data.Exists())
		{
			data.Create();
			if (data.OpenReadWrite())
			{
				
				for (int ct=0; ct < thisProject.ccNumber; ct++)
				{
					for (int ct1 = 0; ct1 < thisProject.subcategoryNumber; ct1++)
					{
						data.put_quoted_line("");
						data.put_quoted_line("");
						data.put_line (0);
					}
				}
				data.close ();
			}
		}
		else if (data.OpenReadOnly())
		{
			try
			{
				maxRead = thisProject.subcategoryNumber;
	
				// Older files have fewer subcategories per category. The line count divided by 3 *
				// (ccNumber - 1) gives that number; for example, 180 lines with ccNumber 11 gives
				// 180 / 30 = 6.
				if (thisProject.version < 4.03) // old style Subcategory project file
				{
					maxRead = 0;
	
					while (!data.eof())
					{
						data.get_line ();
						++maxRead;
					}
	
					data.SetPos(0);
	
					maxRead /= 3 * (thisProject.ccNumber-1);
				}

				for (int ct=0; ct < thisProject.ccNumber; ct++)
				{
					for (count =0; count < thisProject.subcategoryNumber; count++)
					{
						try
						{
							if (count < maxRead)
							{
								cat[ct].subcode[count] = data.get_quoted_line();
								cat[ct].subname[count] = data.get_quoted_line();
								cat[ct].adjustment[count] = Convert.StringToDouble(data.get_line());
							}
							else
							{
								cat[ct].subcode[count] = cat[ct].subname[count] = "";
								cat[ct].adjustment[count] = 0;
							}
						}
						catch (Exception e)
						{
							// Setting ct to -1 restarts the outer loop at category 0 after its
							// increment. SetPos(0) rewinds the file, and setting count ends the
							// inner loop, so the whole file is reread with six entries per
							// category. A failure after that only blanks the entry.
							if (maxRead == thisProject.subcategoryNumber) // retry reading with six subcategories per cost category
							{
								maxRead = 6;
								ct = -1;
	
								data.SetPos(0);
								count = thisProject.subcategoryNumber; // force the count loop to terminate
							}
							else
							{
								cat[ct].subcode[count] = cat[ct].subname[count] = "";
								cat[ct].adjustment[count] = 0;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				LMessage.Inform(thisProject.frame, "Error Loading the SUBCATEGORY Definitions<br>Possibly this is an OLD Project");
			}

			data.close ();
		}
	}
	
	/**
	 * The category match here is case-sensitive. If the category matches but the subcode does not,
	 * the category's ccMarkup is returned; a short code, no matching category or
	 * useCCDistributions gives 0.0.
	 */
	public double GetSubcategoryMarkup (String subcode)
	{
		try
		{
			if (subcode.length() >= 3 && !thisProject.useCCDistributions)
				for (int catct = 0; catct < thisProject.ccNumber; catct++)
					if (cat[catct].code != null && cat[catct].code.substring(0, 2).equals(subcode.substring(0, 2)))
					{
						for (int subct=0; subct < thisProject.subcategoryNumber; subct++)
						{
							if (cat[catct].subcode[subct].length() >= 1 && cat[catct].subcode[subct].equals(subcode.substring(2)))
							{
								return cat[catct].adjustment[subct];
							}
						}
		
						return thisProject.ccMarkup[catct]; // not found so use the cc's markup
					}
		}
		catch (Exception e)
		{
			VJClient.ExceptionError(e);
		}
		
		return 0.0;
	}
	
	/**
	 * The file is created again and written in the same order Load reads it: code, name, then
	 * markup for each subcategory of each category.
	 */
	public void Save ()
	{
		ioFile data = new ioFile(filename);

		data.Create();
		
		if (data.OpenReadWrite())
		{
			for (int ct=0; ct < thisProject.ccNumber; ct++)
			{
				for (int count =0; count < thisProject.subcategoryNumber; count++)
				{
					data.put_quoted_line(cat[ct].subcode[count]);
					data.put_quoted_line(cat[ct].subname[count]);
					data.put_line(cat[ct].adjustment[count]);
				}
			}

			data.close();
		}
	}
}

//eof
