/*
 * Collects costs, quantities and manhours under one assignment id, then spreads a share of them
 * onto target cost items. The constructor splits an "id;weighting" string. The Add calls fill
 * itemCosts and qty. AddToTarget then moves a pro rata share into the target's assignedIn costs.
 * srcLocations and destLocations hold ErrorRecords that GenerateErrorRecord reports to the project
 * when a destination is missing.
 */
package Project;

import Common.Convert;

import General.ErrorRecord;
import General.VJClient;

import Worksheets.ItemCosts;
import Worksheets.RCQTY;

import java.io.Serializable;
import java.util.Vector;

public class AssignEntity implements Serializable
{
	public Project_2 thisProject;
	public String id;
	public double target;
	public double totalWeighting = 0;
	public double thisWeighting = 0;
	public double ohAdjustment = 0;
	public ItemCosts itemCosts;
	public double[] qty = null;
	public boolean destExists;
	public boolean ohSourceExists;
	public boolean ohDestinationExists;
	public Vector srcLocations;
	public Vector destLocations;
	
	public AssignEntity(Project_2 proj, String id)
	{
		String[] idiv = id.split(";");
		thisProject = proj;
		this.id = idiv[0];
		// Text after the first ';' becomes the weighting, e.g. "A12;2.5" gives id "A12" and
		// thisWeighting 2.5. Anything after a second ';' is ignored, and with no ';' the weighting
		// stays 0.
		if (idiv.length > 1) thisWeighting = Convert.StringToDouble(idiv[1]);
		itemCosts = new ItemCosts(thisProject);
		destExists = false;
		ohSourceExists = false;
		ohDestinationExists = false;
		srcLocations = new Vector();
		destLocations = new Vector();
	}
	
	public void Add(ItemCosts costs)
	{
		itemCosts.AddItemCosts(costs);
	}
	
	public void Add(ItemCosts costs, RCQTY rcqty)
	{
		itemCosts.AddItemCosts(costs);
		// qty is sized from the first RCQTY added, and each later RCQTY is read for that many
		// entries.
		if (qty == null) qty = new double[rcqty.qty.length];
		for (int ct = 0; ct < qty.length; ct++) qty[ct] += rcqty.qty[ct];
	}

	public void AddOverhead(ItemCosts ic){
		// The loop runs up to and including ccNumber, so the overhead arrays need ccNumber + 1
		// entries. That top slot is also where BillAssignments.CCPosition sends an unknown cost
		// code.
		for (int ct = 0; ct <= thisProject.ccNumber; ct++){
			itemCosts.overhead[ct] += ic.overhead[ct];
			itemCosts.rawOverhead[ct] += ic.rawOverhead[ct];
		}
	}

	public double AddToTarget(ItemCosts targetItemCosts, double weight)
	{
		// proRata is the target item's share of the whole target, scaled by weight. For example,
		// adjusted cost 200, target 1000 and weight 0.5 give 0.1. target must be set before this
		// call, because a zero target makes the double division infinite or NaN.
		double proRata = (targetItemCosts.AdjustedCost() / target) * weight;
		if (targetItemCosts.assignedIn == null) targetItemCosts.assignedIn = new ItemCosts(thisProject);
		itemCosts.AddItemCostsProRata(proRata, targetItemCosts.assignedIn);
		return itemCosts.Cost() * proRata;
	}

	public double AddToTarget(ItemCosts targetItemCosts, RCQTY rcQty, double weight)
	{
		double proRata = (targetItemCosts.AdjustedCost() / target) * weight;
		if (targetItemCosts.assignedIn == null) targetItemCosts.assignedIn = new ItemCosts(thisProject);
		itemCosts.AddItemCostsProRata(proRata, targetItemCosts.assignedIn);
		if (qty == null) qty = new double[rcQty.qty.length];
		// The target's quantities, scaled by the same proRata, are added to this entity's own qty
		// and not to the target.
		for (int ct = 0; ct < qty.length; ct++) qty[ct] +=  rcQty.qty[ct] * proRata;
		return itemCosts.Cost() * proRata;
	}

	public void AddManhours(double mhrs){
		itemCosts.mhrsQty += mhrs;
	}

	public void Confirm(){destExists = true;}

	/**
	 * Source records get the "doesn't exist or has no value" message and destination records get
	 * "has no value". Each record adds one fatal error and is inserted at the front of the
	 * project's error list, so later records end up ahead of earlier ones.
	 */
	public void GenerateErrorRecord(String type)
	{
		try{
			thisProject.errorsExist = true;
			for (int ct = 0; ct < srcLocations.size(); ct++){
				ErrorRecord er = (ErrorRecord)srcLocations.get(ct);
				er.message = "* Dest'n for " + type + id + " doesn't exist or has no value";
				thisProject.fatalErrorNumber++;
				thisProject.errorRecords.insertElementAt(er, 0);
				thisProject.projectPanel.errorPanel.setVisible(true);
			}
			for (int ct = 0; ct < destLocations.size(); ct++){
				ErrorRecord er = (ErrorRecord)destLocations.get(ct);
				er.message = "* Dest'n for " + type + id + " has no value";
				thisProject.fatalErrorNumber++;
				thisProject.errorRecords.insertElementAt(er, 0);
				thisProject.projectPanel.errorPanel.setVisible(true);
			}
		}
		catch (Exception e){VJClient.ExceptionError(e);}
	}

	public double GetAdjustedCost(){return itemCosts.AdjustedCost();}

	public double GetAssignedAmount(){return itemCosts.assignAmt;}

	public double GetManhours(){return itemCosts.mhrsQty;}

	public double GetValue(int cc){return itemCosts.cost[cc];}
}
