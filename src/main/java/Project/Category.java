/*
 * Holds one category's subcategory codes, names, costs, quantities and adjustments in parallel
 * arrays. The arrays are sized from the project's subcategoryNumber, and uncategorised holds the
 * rest. Find returns a subcategory's index by case-insensitive code match, or -1 when there is
 * none.
 */
package Project;

import Common.Constants;

public class Category
{
	public String code;
	public String[] subcode;
	public String[] subname;
	public double totalCost = 0;
	public double[] cost;
	public double[] qty;
	public double[] adjustment;
	public double uncategorised;
	Project_2 thisProject;
	
	@Override protected void finalize() throws Throwable
	{
		try
		{
			if (Constants.debugMode) System.out.println("Recalcmonitor finalized"); 
		}
		catch (Exception e){}
	}

	public void dispose(){
		try{
			thisProject = null;
		}
		catch (Exception e){}
	}
	
	public Category(Project_2 proj)
	{
		thisProject = proj;
		subcode = new String[thisProject.subcategoryNumber];
		subname = new String[thisProject.subcategoryNumber];
		for (int ct = 0; ct < thisProject.subcategoryNumber; ct++)
		{
			// The empty strings let Find call equalsIgnoreCase on every slot without a null check.
			subname[ct] = subcode[ct] = "";
		}
		cost = new double[thisProject.subcategoryNumber];
		qty = new double[thisProject.subcategoryNumber];
		adjustment = new double[thisProject.subcategoryNumber];
		uncategorised = 0;
	}
	
	public int Find(String code)
	{
		for (int ct = 0; ct < thisProject.subcategoryNumber; ct++) if (subcode[ct].equalsIgnoreCase(code)) return ct;
		return -1;
	}
}
