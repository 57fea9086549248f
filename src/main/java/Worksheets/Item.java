/*
 * Reads one bill item at a time from a TableData grid and works out its cost, markup, overhead and
 * assignment amounts. FindNextItem or FindPreviousItem moves the row pointer unitRow, and
 * ReadBQItem then reads that row's cells through ReadField, which also fills qtyValue, rateValue
 * and costValue. ExplodeRWUS spreads the committed cost over resource quantities in an RCQTY.
 * CollectItemDistributions or CalculateItemCosts turns those quantities into per-cost-code figures
 * in itemCosts, and CollectItemAdjustments, CalculateItemMarkups and CalculateOverhead add
 * item-level amounts. CollectDisbursement runs this for one row, handles assignment and overhead
 * tags, and adds the result into a caller's ItemCosts, so the parsed fields must be current before
 * any cost method is called.
 */
package Worksheets;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import General.Global;
import General.VJClient;

import Project.AssignEntity;
import Project.Project_2;

import Tables.EWSTable;
import Tables.WUSTable;

import java.awt.Point;
import java.util.Arrays;
import java.util.Vector;

import lwst.LTable;
import lwst.TableData;

/**
 * Each instance is a cursor over one TableData. It keeps the parsed text of the current row, the
 * numbers derived from it, and scratch cost objects that later calls reuse.
 */
public class Item
{
 
	/**
	 * Drops the references to the project, table and cost objects. Any later cost or read call
	 * then hits a null reference and goes through its own exception handler.
	 */
	public void dispose()
	{
		try
		{
			newVarValues = null;
			res = null;
			itemCosts = null;
			rcQty = null;
			td = null;
			ltable = null;
			thisProject = null;
		}
		catch (Exception e)
		{ VJClient.ExceptionError("dispose()", e); }
	}
    // Variables
    public Project_2 thisProject = null;
    /**
     * May be null, in which case Init reads the element number from td instead.
     */
    public LTable ltable = null;
    public TableData td = null;

    /**
     * Per-resource quantities filled by ExplodeRWUS, indexed by the position that res.Find
     * returns; cleared at the start of each distribution pass.
     */
    public RCQTY rcQty;
    /**
     * Cost breakdown for the current item; cleared by ClearData and refilled by
     * CollectItemDistributions, CalculateItemCosts and CollectDisbursement.
     */
    public ItemCosts itemCosts;
    public Resources res;
    public Vector newVarValues;
    public String headlist;
    public String widthlist;

    /**
     * Scratch text reused by CollectItemAdjustments and CalculateItemMarkups for the MU, assign
     * and OH cells; its content depends on which of them ran last.
     */
    public String field;
    /**
     * Raw cell texts of the current row; ReadBQItem sets them after ClearData resets them to empty
     * strings.
     */
    public String bqRef;
    public String cc;
    public String description;
    public String unit;
    public String qty;
    public String rate;
    public String cost;
    public String scde;
    public String flag;
    public String elementalCode;
    public String assign;
    public String oh;
    public String mu;

    public int dNumber;
    /**
     * Row of the current item in td, -1 until a FindNextItem or FindPreviousItem call positions
     * it; every ReadField call reads from this row.
     */
    public int unitRow;
    /**
     * Column indices from td.FindColumn; a negative index makes ReadField return an empty string
     * for that column.
     */
    public int assignColumn;
    public int ohColumn;
    public int ccAdjColumn;
    public int muColumn;
    public int elementalColumn;
    public int elementNumber;
    public int descColumn;
    public int unitColumn;
    public int qtyColumn;
    public int rateColumn;
    public int costColumn;
    public int descWidth;
    public int vetAmountColumn;

    /**
     * qtyValue, rateValue and costValue are set as a side effect of ReadField evaluating the Qty,
     * Rate and Cost columns.
     */
    public double qtyValue;
    public double rateValue;
    public double costValue;
    public double bidValue;

    /**
     * Item-level amounts computed by CollectItemAdjustments or CalculateItemMarkups and then
     * copied or added into itemCosts.
     */
    public double ohAmt;
    public double vetAdjustment;
    public double vetFactor;
    public double assignAmt;
    public double ccAdjustment;
    public double adjustedCost;
    public double muValue;
    public double muAmt;
    public double ohCost;

    /**
     * Overhead base this item takes in; it is added to on each pass and reset only by ClearData.
     */
    public double getOHCost;

    public boolean formatDescriptionFlag;
    public boolean misformedFlag;
    /**
     * Set by ReadBQItem when the row has rate text but a zero cost; Rate then marks up the typed
     * rate instead of dividing cost by quantity.
     */
    public boolean rateOnlyFlag;

    // Constructor
    public Item(Project_2 proj, LTable lt, TableData td)
    {
		Init(proj, lt, td);
    }

    public Item(Project_2 proj, LTable lt, TableData td, int prow, int pcol)
    {
		// Records the parent cell holding this worksheet; MasterBQRef climbs the masterWS chain
		// using parentRow.
		Init(proj, lt, td);
		td.parentRow = prow;
		td.parentColumn = pcol;
    }

    public Item(Project_2 proj, LTable lt, TableData td, TableData masterws, int prow, int pcol)
    {
    	// masterWS links the worksheet to the sheet containing it; Markup, MasterBQRef and
    	// CollectDisbursement walk or read it.
    	Init(proj, lt, td);
    	td.parentRow = prow;
    	td.parentColumn = pcol;
    	td.masterWS = masterws;
    }

	public void Init(Project_2 proj, LTable lt, TableData td)
	{
		try
		{
			thisProject = proj;
			ltable = lt;
			// The displayed table supplies the element number when present; otherwise the data
			// model does.
			if (ltable != null)
				elementNumber = ltable.ElementNumber();
			else
				elementNumber = td.ElementNumber();

			this.td = td;
			// The resource list is shared with the project, while each Item gets its own RCQTY and
			// ItemCosts.
			res = thisProject.localResources;
			rcQty = new RCQTY(proj);
			itemCosts = new ItemCosts(thisProject);

			// ClearData calls itemCosts.Clear(), so itemCosts has to be created on the line above
			// before this call.
			unitRow = -1;
			ClearData();
	  
			assignColumn = td.FindColumn(thisProject.assignColumnName);
			ohColumn = td.FindColumn(thisProject.ohColumnName);
			muColumn = td.FindColumn("MU");    
			vetAmountColumn = td.FindColumn("VETADJ");    
			elementalColumn = td.FindColumn("EL");
    		// With vetting on in an ews_fl module, the cost column becomes the higher of the
    		// EstCost index and the current one; if EstCost is absent its negative index loses to
    		// the existing column.
    		if (thisProject.includeVettingFlag)
				if (td.btd.moduleType == Constants.ews_fl)
    	  			td.cp.CostColumn = Math.max(td.FindColumn("EstCost"), td.cp.CostColumn);

    		// A negative DescriptionColumn means there is no description column, and the width
    		// falls back to 0.
    		if (td.cp.DescriptionColumn >= 0)
					descWidth = td.cp.lcolumn[td.cp.DescriptionColumn].cwidth;
    		else
				descWidth = 0;

    		// The same boxed zero is added twice, giving the vector two initial entries.
    		Double d = new Double(0);
    		newVarValues = new Vector();
    		newVarValues.add(d);
    		newVarValues.add(d);
		}
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
	}
    // Methods
    public boolean IsComposite()
	{ return ((String)ReadField(td.cp.CCColumn)).equals("+"); }

    /**
     * With markup the bid value is returned. Otherwise the cost-code cost is returned, plus the
     * rounding difference that CollectDisbursement stored for ews_fl modules. Returns -1 after a
     * handled exception.
     */
    public double ItemCost(boolean includeMarkup, boolean rounded, boolean includeVetting)
	{
		try
		{
			double val;
			if (includeMarkup)
					val = itemCosts.BidValue();
			else
			{
				val = itemCosts.CCCost(false);
				if (rounded)
					if (td.btd.moduleType == Global.ews_fl)
						val += itemCosts.rounding;
			}

			return val;
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }

		return -1;
    }

    public double AdjustedCost()
	{ return (itemCosts.AdjustedCost()); }

    public double BidValue()
	{
		return (itemCosts.BidValue());
	}

    /**
     * Opens the nested worksheet as a WUSTable whose parent is this item's table. Each of its
     * items is found without dissection and passed back to the project at level+1 with the same
     * scale factor and inherited MU, assign and OH tags, then the table is closed.
     */
    public void CollectWUSDisbursement(TableData td,
  				ItemCosts ic, double factor, String muFlag, String assignFlag, String ohFlag, int level)
    {
		try
		{
		  	WUSTable ws = new WUSTable(thisProject, td, this.td);
	    	while (ws.item.FindNextItem(false))
	      		thisProject.CollectItemDisbursement(ws.item, ic, factor, muFlag, assignFlag, ohFlag, false, level+1);

			ws.Close();
			ws = null;
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    }

    /**
     * Drives costing for the current row, which a prior ReadBQItem must have set. It scales by
     * factor, takes costs either from nested worksheets or from the row's own resources, applies
     * assignment tags, merges any assignment entity, computes overhead and rounding, and finally
     * adds the result to ic when ic is not null.
     */
    public void CollectDisbursement(ItemCosts ic, double factor, boolean ignoreAssignments, boolean clearItemCosts)
    {
		try
		{
    		boolean taggedOH = false;
    		double getOHCost = 0;
    		int wusColumn = -1;
    		TableData wustd = null;
    		double qty;

    		// Callers accumulating several rows into the same itemCosts pass false to keep earlier
    		// totals.
    		if (clearItemCosts)
				itemCosts.Clear();

    		String field;
    		ccAdjustment = 0;
    		ohAmt = 0;
    		assignAmt = 0;
    		double putOH = 0;
    		double cost = 0;
    		qty = td.GetValue(unitRow, td.cp.QtyColumn)*factor;
    		// The rounded quantity replaces the raw cell value read on the line before.
    		qty = Qty() * factor;

    		// A worksheet in the rate cell is priced per unit of its own wsFactor, so the scaled
    		// quantity is divided by it; for example quantity 10, factor 1 and wsFactor 2 give 5.
    		if (td.IsTableData(unitRow, td.cp.RateColumn))
    		{
    	  		wusColumn = td.cp.RateColumn;
    	  		wustd = (TableData)td.Cell(unitRow, wusColumn);
    	  		qty /= wustd.btd.wsFactor;
    		}

    		// A worksheet in the cost cell is checked second and so wins over a rate worksheet. It
    		// prices the whole item, so only factor/wsFactor is used, e.g. factor 1 and wsFactor 4
    		// give 0.25.
    		if (td.IsTableData(unitRow, td.cp.CostColumn))
    		{
    	  		wusColumn = td.cp.CostColumn;
    	  		wustd = (TableData) td.Cell(unitRow, wusColumn);
    	  		qty = factor/wustd.btd.wsFactor;
    		}

    		// A nested worksheet passes this row's MU text, with control characters stripped, and
    		// its assign and OH texts down to each sub-item.
    		if (wusColumn != -1)
    		{
				CollectWUSDisbursement(wustd, itemCosts, qty, td.GetString(unitRow, "MU").replaceAll("\\p{Cntrl}", ""), td.GetString(unitRow, thisProject.assignColumnName), td.GetString(unitRow, thisProject.ohColumnName), 0);
    		}
    		else
    		{
				bqRef = td.GetString(unitRow, td.cp.BQRefColumn);
				cc = td.GetString(unitRow, td.cp.CCColumn);
				Convert.StringToDouble(td.GetValueAt(unitRow, td.cp.RateColumn));

				// A row priced directly takes its cost cell as the total and builds the breakdown
				// from its own resources.
				itemCosts.totalCost = costValue;
				CollectItemDistributions(factor);

				itemCosts.receiveOH = ReceiveOHCost();
			}

				// Markup is only added here for directly priced rows, e.g. factor 1, cost 200 and
				// markup 10 give 20; nested rows get markup through the sub-item path.
				if (wusColumn == -1)
					itemCosts.muAmount = factor*costValue*Markup()/100.0;

			// Outside ews_fl modules the row's own assignment is ignored when the master row
			// already has one, so the assignment applies once at the master level.
			if (td.btd.moduleType == Constants.ews_fl)
				field = td.GetString(unitRow, assignColumn);
			else
			{
				Point pt = td.masterWS.Find(td);
				String masterAssign = td.masterWS.GetString(pt.y, thisProject.assignColumnName);
				if (masterAssign != null && masterAssign.length() > 0)
					field = "";
				else
					field = td.GetString(unitRow, assignColumn);
			}

    		// A tag needs a prefix character plus a name, so single-character entries and runs
    		// without markups are skipped.
    		if (field.length() > 1 && thisProject.printOptions.includeMarkups)
			{
				double adjustment=0;
				String varName = field.substring(1);
				switch (Convert.GetChar(field, 0))
				{
					// On the first pass this item registers as a target under the name; later
					// passes fetch what was collected for that name, keyed by the master BQ
					// reference.
					case '<':
					{
						if (thisProject.pass == 1)
							thisProject.da.AddTarget(this, varName, itemCosts);
						else
							thisProject.da.RetrieveTarget(varName, MasterBQRef(), itemCosts);
						break;
					}

					// In summary mode a copy with its assignment zeroed carries the cost away. The
					// item's own breakdown is cleared and marked assigned, while its adjusted cost
					// stays as the overhead it receives.
					case '>':
					{
						if (!thisProject.printOptions.detailFlag)
						{
							double thisOh = itemCosts.AdjustedCost();
							ItemCosts tic = new ItemCosts(thisProject);
							tic.AddItemCosts(itemCosts);
							tic.assignAmt = 0;
							tic.totalCost = tic.Cost();

              				if (thisProject.pass == 1)
							{
								// A second '>' sends the copy to a named entity whose name starts
								// after both prefix characters; a single '>' adds a source under
								// the name after one character.
								if (Convert.GetChar(field, 1) == '>')
								{
									thisProject.ba.AddToEntity(ltable, unitRow, assignColumn, field.substring(2), tic);
									thisProject.AddAssignmentLog(field.substring(2), MasterBQRef(), ">>", tic.totalCost, 0);
								}
								else
								{
									thisProject.da.AddSource(this, thisProject.da.ID(varName), itemCosts);
									thisProject.AddAssignmentLog(thisProject.da.ID(varName), MasterBQRef(), ">", tic.totalCost, 0);
								}
							}

							itemCosts.Clear();
							itemCosts.assigned = true;
							itemCosts.receiveOH = thisOh;
						}
						else
						{
                			// In detail mode the cost-code adjustments stay with the item. The
                			// clone carries the cost as a positive ccAssigned and the item carries
                			// the same amount negated, and the clone's adjustments are zeroed so
                			// they are not counted twice.
                			double thisOh = itemCosts.AdjustedCost();
	    	      			itemCosts.toDistribute = AddToDistribution();
    	    	  			itemCosts.toReceiveDistribution = ToReceiveDistribution();

							ItemCosts tic = itemCosts.Clone();
							itemCosts.Clear();

							System.arraycopy(tic.ccAdjustment, 0, itemCosts.ccAdjustment, 0, itemCosts.ccAdjustment.length);
							tic.ccAssigned = tic.Cost();
							itemCosts.ccAssigned = -tic.ccAssigned;
							itemCosts.assigned = true;
							Arrays.fill(tic.ccAdjustment, 0);

							itemCosts.receiveOH = thisOh;
							itemCosts.toDistribute = tic.toDistribute;
							itemCosts.toReceiveDistribution = tic.toReceiveDistribution;

              				if (thisProject.pass == 1)
							{
								if (Convert.GetChar(field, 1) == '>')
								{
									thisProject.ba.AddToEntity(ltable, unitRow, assignColumn, thisProject.da.ID(field.substring(2)), tic);
									thisProject.AddAssignmentLog(thisProject.da.ID(field.substring(2)), MasterBQRef(), ">>", tic.Cost(), 0);
								}
								else
								{
									thisProject.da.AddSource(this, thisProject.da.ID(varName), tic);
									thisProject.AddAssignmentLog(thisProject.da.ID(field.substring(2)), MasterBQRef(), ">", tic.Cost(), 0);
								}
							}
						}

						itemCosts.assigned = true;
						// The item's adjusted cost is cancelled by the assignment; a '<' tag
						// leaves adjustment at 0, so adjustedCost is unchanged.
						adjustment = -adjustedCost;
						break;
					}
				}
				assignAmt = adjustment;
				adjustedCost += adjustment;
			}

    		// An entity registered under this row's BQ reference has its costs merged in. Its
    		// totalCost is subtracted again so the merge changes the breakdown but not this item's
    		// total, and the entity is then confirmed.
    		if (thisProject.printOptions.includeMarkups)
    		{
    	  		AssignEntity e = thisProject.ba.FindEntity(bqRef);
    	  		if (e != null)
    	  		{
    	    		itemCosts.AddItemCosts(e.itemCosts);
    	    		itemCosts.totalCost -= e.itemCosts.totalCost;
    	    		e.Confirm();
    	  		}
    		}

    		// In ews_fl modules the difference between the rounded rate times the quantity and the
    		// rounded cost is kept. For example, if RoundedCost leaves a bid of 100 and
    		// RoundedRate turns 100/3 into 33.33, rounding is 99.99 - 100 = -0.01.
    		if (td.btd.moduleType == Global.ews_fl)
			{
	  			CalculateOverhead();

            	double q = Qty();
            	if (q != 0)
            	{
              		double c = thisProject.RoundedCost(BidValue());
              		double r = thisProject.RoundedRate(c/q);
              		itemCosts.rounding = (r*q - c);
            	}
			}
			if (ic != null)
			{
					ic.AddItemCosts(itemCosts);
			}
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    }

    /**
     * Sets itemCosts' overhead fields from the first character of the text that
     * Utilities.ta.GetText returns for the row's OH cell. Each tag fixes or moves overhead
     * differently, and tags that fix an amount register the item with the project's ohAssignments
     * under bqRef.
     */
    public void CalculateOverhead()
    {
		TableData ctd = td;
    	
		try
		{
			int ohColumn;
			
    		// The column is looked up again by name, and this local index shadows the ohColumn
    		// field; without the column nothing is changed.
    		if ((ohColumn = ctd.FindColumn(thisProject.ohColumnName)) >= 0)
			{
	    		String ohEntry = ctd.GetString(unitRow, ohColumn);
				switch (Convert.GetChar(Utilities.ta.GetText(ohEntry), 0))
				{
					case 0: 
					{
						// The untagged case applies the project-wide overhead factor to the
						// adjusted cost and, in ews_fl modules, adds the markup to the overhead
						// base.
						itemCosts.ohAmt = itemCosts.AdjustedCost()*thisProject.ohFactor;
						if (td.btd.moduleType == Global.ews_fl)
							itemCosts.receiveOH += itemCosts.Markup();
						itemCosts.toReceiveDistribution += ToReceiveDistribution();
						itemCosts.toDistribute += AddToDistribution();
						break;
					}
					// '#' fixes the total: "#150" on an adjusted cost of 120 gives ohAmt 30 and
					// putOH -30, and the item receives no further overhead.
					case '#':
					{
						ohEntry = Convert.SubString(ohEntry, 1, 300);
		  				itemCosts.ohAmt = (Convert.StringToDouble(ohEntry)-(itemCosts.AdjustedCost()));
            			itemCosts.putOH = -(Convert.StringToDouble(ohEntry)-itemCosts.AdjustedCost());
  
            			itemCosts.receiveOH = 0;
              			thisProject.ohAssignments.AddTarget(bqRef, itemCosts);
						break;
					}
					// '%' takes a percentage of the adjusted cost: "%10" on 200 gives ohAmt 20 and
					// putOH -20.
					case '%':
					{
            			double adj = itemCosts.AdjustedCost()*Convert.StringToDouble(Convert.SubString(ohEntry, 1, 300))/100.0;
            			itemCosts.ohAmt = adj;
            			itemCosts.putOH = -adj;

            			itemCosts.receiveOH = 0;
              			thisProject.ohAssignments.AddTarget(bqRef, itemCosts);
						break;
					}
					// '*' weights both the received base and the overhead; "*" alone leaves the
					// weight at 0, so the item receives nothing.
					case '*':
					{
            			double weight = 0;
            			if (ohEntry.length() > 1)
              		    	weight = Convert.StringToDouble(ohEntry.substring(1));
            			itemCosts.receiveOH = itemCosts.AdjustedCost()*weight;
            			itemCosts.ohAmt = itemCosts.AdjustedCost()*thisProject.ohFactor * weight;
            			itemCosts.toReceiveDistribution += ToReceiveDistribution() * weight;
            			thisProject.irregularOGAssignments = true;

            			break;
					}
					// A signed number is an absolute overhead amount that is put out, received as
					// nothing, and taken off the distribution total.
					case '-':
					case '+':
					{
		    			itemCosts.ohAmt = Convert.StringToDouble(ohEntry);
            			itemCosts.putOH = -Convert.StringToDouble(ohEntry);

            			itemCosts.receiveOH = 0;
              			thisProject.ohAssignments.AddTarget(bqRef, itemCosts);
              			thisProject.irregularOGAssignments = true;
						itemCosts.toDistribute -= Convert.StringToDouble(ohEntry);

            			break;
					}
					// Unless distributions are excluded, '=' cancels the item's cost, markup and
					// cost-code adjustment as overhead and adds them to putOH; either way putOH
					// joins toDistribute.
					case '=':
					{
              			if (!thisProject.excludeOHDistributions)
						{
                			itemCosts.ohAmt = -(itemCosts.Cost()+itemCosts.Markup()+itemCosts.CCAdjustment());
							itemCosts.putOH += itemCosts.Cost()+itemCosts.Markup()+itemCosts.CCAdjustment();
							itemCosts.receiveOH = 0;
						}
						itemCosts.toDistribute += itemCosts.putOH;

						break;
					}
					// Any other leading character is parsed as a plain number and treated as a
					// fixed amount, but is not registered with ohAssignments.
					default:
					{
		    			itemCosts.ohAmt = Convert.StringToDouble(ohEntry);
            			itemCosts.putOH = -Convert.StringToDouble(ohEntry);
            			itemCosts.receiveOH = 0;
						break;
					}
				}
			}
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    }

    public void CalculateVetAdjustment(ItemCosts itemCosts)
    {}

    public double CalculateVetAdjustment()
    {
		return 0;
	}

    /**
     * Maps the model's completed column to its view index and casts the cell to Boolean; needs
     * ltable, and any failure gives false.
     */
    public boolean Completed()
    {
		try
		{
			return (Boolean)ltable.tableModel.getValueAt(unitRow, ltable.tableModel.ViewColumn(ltable.td.CompletedColumn()));
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e); return false; }
    }
    
    /**
     * Text that Utilities.IsOverRiddenCell accepts is returned as typed; otherwise the computed
     * cost is formatted, with markups following the print options.
     */
    public String Cost()
    {
		try
		{
			String s = cost;
			if (!Utilities.IsOverRiddenCell(s))
			s = Convert.DoubleToString(Cost(thisProject.printOptions.includeMarkups));
			return s;
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
		
		return "-1";
    }

    /**
     * Unless cost takes priority or the quantity is zero, the cost is rebuilt from the rounded
     * rate so it matches the shown rate: a bid of 100 on a quantity of 3 gives 33.333, rounded to
     * 33.33, so 99.99.
     */
    public double Cost(boolean includeMarkup)
    {
		try
		{
			if (thisProject.excludeRates)
				return 0;
			
			double q = Qty();
			double c;
			if (includeMarkup)
				c = itemCosts.BidValue();
			else
				c = costValue;
			
			if (Global.preferences.prioritiseCost || q == 0)
				return c;
			
			if (q == 0.0)
				return c;
			
			double r;
			if (includeMarkup)
				r = itemCosts.BidValue()/q;
			else
				r = rateValue;
			
			r = thisProject.Round(r, td, td.cp.RateColumn);
			
			return (q * r);
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
		
		return -1.0;
    }

    /**
     * Builds a breadcrumb by inserting at the front while climbing parentTable. Each parent adds
     * "ref:description(row,heading)<br>->" for the cell holding the child, and the first ews_fl
     * parent adds "Editing Section code-name<br>->" and ends the climb.
     */
    public String Locale()
    {
		StringBuffer loc = new StringBuffer();
		LTable currentTable = ltable;
		LTable previousTable = currentTable.parentTable;

		try
		{
			loc.append(bqRef);
			loc.append("::");
			loc.append(description);
			loc.append("("+unitRow+")");
			
			while(previousTable != null)
			{
				if (previousTable.td.btd.moduleType == Constants.ews_fl)
				{
		  			loc.insert(0, "<br>->");
		  			loc.insert(0, ")");
		  			loc.insert(0, previousTable.td.cp.lcolumn[currentTable.parentCol].heading);
		  			loc.insert(0, ",");
		  			loc.insert(0, currentTable.parentRow);
		  			loc.insert(0, "(");
		  			loc.insert(0, previousTable.GetString(currentTable.parentRow, previousTable.td.cp.DescriptionColumn));
		  			loc.insert(0, ":");
		  			loc.insert(0, previousTable.GetString(currentTable.parentRow, previousTable.td.cp.BQRefColumn));
		  			loc.insert(0, "<br>->");
		  			// The element index is taken as ElementNumber()+1 for the section name and
		  			// code.
		  			loc.insert(0, thisProject.ElementName(previousTable.ElementNumber()+1));
		  			loc.insert(0, "-");
		  			loc.insert(0, thisProject.ElementCode(previousTable.ElementNumber()+1));
		  			loc.insert(0, "Editing Section ");
		  			previousTable = null;
				}
				else
				{
		  			loc.insert(0, "<br>->");
		  			loc.insert(0, ")");
		  			loc.insert(0, previousTable.td.cp.lcolumn[currentTable.parentCol].heading);
		  			loc.insert(0, ",");
		  			loc.insert(0, currentTable.parentRow);
		  			loc.insert(0, "(");
		  			loc.insert(0, previousTable.GetString(currentTable.parentRow, previousTable.td.cp.DescriptionColumn));
		  			loc.insert(0, ":");
		  			loc.insert(0, previousTable.GetString(currentTable.parentRow, previousTable.td.cp.BQRefColumn));
		  			currentTable = previousTable;
		  			previousTable = previousTable.parentTable;
				}
			}

			return loc.toString();
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e); return ""; }
	}
    
    /**
     * Returns a markup percentage. The MU cell is checked first on this row and then on the master
     * row holding each worksheet, until a non-empty entry is found; "%12" and "12" both give 12.
     * With none found up to the top, the element's markup is used, and element numbers are 1-based
     * in that array.
     */
    public double Markup()
    {
		try
		{
			double mup = thisProject.element[td.ElementNumber()-1].elmu;
			TableData ctd = td;
			int muRow = unitRow;
			
			int muCol;
			
			while (true)
			{
				if ((muCol = ctd.FindColumn("MU")) >= 0)
				{
					String muEntry = ctd.GetString(muRow, muCol);
					if (muEntry.startsWith("%"))
						return Convert.StringToDouble(muEntry.substring(1));
		    
					if (muEntry.length() > 0)
						return Convert.StringToDouble(muEntry);
				}
				
				if (ctd.masterWS == null)
					return mup;
				
				// Finds the row in the master that holds this worksheet, then moves up one level.
				muRow = ctd.masterWS.Find(ctd).y;
				ctd = ctd.masterWS;
			}
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e); return 0.0; }
    }

    /**
     * Returns the first non-empty BQ reference found by climbing masterWS from the current row,
     * using each level's parentRow, and "" when no level has one.
     */
    public String MasterBQRef()
    {
		TableData mastertd = td;
		
		try
		{
			String ref = "";
			int row = unitRow;
			
			try
			{
				while(mastertd != null)
				{
					if (mastertd.cp.BQRefColumn > -1)
					{
						ref = mastertd.GetString(row, mastertd.cp.BQRefColumn);
						if (ref.length() > 0)
							return ref;
					}
					
					row = mastertd.parentRow;
					mastertd = mastertd.masterWS;
				}
			}
			
			catch (Exception e)
			{ VJClient.ExceptionError(e); }
			
			return ref;
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)mastertd.ParentTable()); }
		
		return "";
    }

    /**
     * Sums overhead over the cost codes: an included code under cost-code distributions uses its
     * own percentage, so cost 100 at 5 gives 5; otherwise ohFactor is used, so 100 at 0.1 gives
     * 10.
     */
    public double OHCost()
    {
		try
		{
			double oh = 0;
			for (int ct = 0; ct < thisProject.ccNumber; ++ct)
			{
				if (thisProject.useCCDistributions && thisProject.includeCCDistributions[ct])
					oh += itemCosts.cost[ct]*thisProject.ccMarkup[ct]/100;
				else
					oh += itemCosts.cost[ct]*thisProject.ohFactor;
			}
			return oh;
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); return -1; }
    }
    
    /**
     * Same override rule as Cost(): text that Utilities.IsOverRiddenCell accepts is returned
     * unchanged.
     */
    public String Rate()
    {
		try
		{
			String s = rate;
			if (!Utilities.IsOverRiddenCell(s))
				s = Convert.DoubleToString(Rate(thisProject.printOptions.includeMarkups));
    		
			return s;
    	}
    	
    	catch (Exception e)
    	{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    	
    	return "-1";
    }
    
    /**
     * A rate-only item gets its typed rate marked up by the fraction CalculateItemMarkups leaves
     * in muValue, so 50 with "%10" becomes 55 whatever includeMarkup says. Otherwise, with a
     * quantity, the bid is divided by it; the result is rounded to the rate column.
     */
    public double Rate(boolean includeMarkup)
    {
		try
		{
			double rate = Convert.StringToDouble(this.rate);
			double qty = Qty();  
			if (rateOnlyFlag)
			{
				CalculateItemMarkups();
				rate += rate*muValue;	
			}
    		else 
				if (qty != 0 && includeMarkup)
					rate = itemCosts.BidValue()/qty;
                    
			return thisProject.Round(rate, td, td.cp.RateColumn);
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
		
		return -1;
    }
    
    /**
     * Like Rate(boolean) but takes costs from ic: in detail mode the marked-up figure is
     * ic.Cost(), in summary mode ic.BidValue(); without markup both use costValue.
     */
    public double Rate(ItemCosts ic, boolean includeMarkup, boolean detailFlag)
    {
		try
		{
			double rate = Convert.StringToDouble(this.rate);
			double qty = Qty();
			double cost;
			
			if (rateOnlyFlag)
			{
				CalculateItemMarkups();
				rate += rate*muValue;	
			}
			else if (qty != 0)
			{
				if (detailFlag)
				{ 
					if (!includeMarkup)
						cost = costValue;
					else  
						cost = ic.Cost();
				}
				else
				{
					if (includeMarkup)
						cost = ic.BidValue();
					else
						cost = costValue;
				}
				rate = cost/qty;
			}
		
			return thisProject.Round(rate, td, td.cp.RateColumn);
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
		
		return -1;
    }
    
    public double Qty()
    {
		try
		{
			double q = thisProject.Round(qtyValue, td, td.cp.QtyColumn);
			// Rounds to QtyPrecision() decimals with the quantity column's RoundUp setting; this
			// value is what the method returns.
			q = Convert.Round(qtyValue, QtyPrecision(), td.RoundUp(td.cp.QtyColumn));
			return q;
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
		
		return -1.0;
    }
    
    /**
     * Starts from 2 decimals, or the quantity column's precision when there is one; a unit of "t"
     * in any case keeps at least 2, so precision 0 with unit "T" gives 2. Needs unit to be
     * non-null.
     */
    public int QtyPrecision()
    {
		int prec = 2;
		
		try
		{
			if (td.cp.QtyColumn > -1)
				prec = thisProject.GetPrecision(td.cp.lcolumn[td.cp.QtyColumn]);
			
			if (!unit.equalsIgnoreCase("t"))
				return prec;
			
			return Math.max(2, prec);
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); return prec; }
    }
    
    /**
     * Resets the parsed row before a new read. rateOnlyFlag, vetFactor, vetAdjustment and bidValue
     * are not reset here, because ReadBQItem sets them itself.
     */
    public void ClearData()
    {
		try
		{
			misformedFlag = false;
			ccAdjustment = 0;
			muAmt = 0;
			ohAmt = 0;
			assignAmt = 0;
			costValue = 0;
			rateValue = 0;
			qtyValue = 0;
			getOHCost = 0;
			ohCost = 0;
			description = "";
			elementalCode = "";
			mu = "";
			oh = "";
			assign = "";
			cost = "";
			rate = "";
			qty = "";
			unit = "";
			bqRef = "";
			flag = "";
			scde = "";
			itemCosts.Clear();
			if(rcQty != null)
				rcQty.Clear();
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    
	}

    public void CollectElementalCodes()
    { }

    /**
     * unitRow starts at -1, so the first call begins at row 0.
     */
    public boolean FindNextItem()
    { return FindNextItem(unitRow, true); }

    public boolean FindNextItem(boolean disect)
    { return FindNextItem(unitRow, disect); }

    public boolean FindNextItem(int row)
	{ return FindNextItem(row, true); }

    public boolean FindNextItem(int row, boolean disect)
    { return FindNextItem(row, disect, false); }

    /**
     * Moves to the first qualifying row after row and reads it. In blank-line mode, any row that
     * is not a blank vector qualifies. Otherwise a row qualifies if it has a description, a unit
     * or a non-zero cost. Returns false when the table runs out.
     */
    public boolean FindNextItem(int row, boolean disect, boolean ignoreBlankLinesOnly)
    {
		try
		{
    		boolean result = true;
    		row++;
			if (row >= td.tableData.size())
				return false;

			if (ignoreBlankLinesOnly)
			{
				do
				{
					if (!Utilities.IsBlankVector((Vector)td.tableData.get(row)))
					{
						unitRow = row;
						ReadBQItem(disect);
						return true;
					}
					row++;
				}

				while (row < td.tableData.size());
					return false;
			}
			else
			{
				while ((td.GetString(row, td.cp.DescriptionColumn)).length() == 0 &&
						(td.GetString(row, td.cp.UnitColumn)).length() == 0 && td.GetValue(row, td.cp.CostColumn) == 0.0)
				{
					row++;

					if (row >= td.tableData.size())
						return false;
				}
      			unitRow = row;
      			ReadBQItem(disect);
      			return true;
			}
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); return false; }
    }

    public void FormatDescriptions(int theWidth)
    {}
    
    public void FormatText(int theWidth)
    {}

    public int ElementNumber()
    { return elementNumber; }

    public void ExplodeRWUS(TableData thews, RCQTY rcqty)
    { ExplodeRWUS(thews, rcqty, 1.0); }

    public void ExplodeRWUS(TableData thews, RCQTY rcqty, double factor)
    { ExplodeRWUS(thews, rcqty, factor, false); }

    public void ExplodeRWUS(TableData thews, RCQTY rcqty, boolean ignoreCost)
    { ExplodeRWUS(thews, rcqty, 1.0, ignoreCost); }
      
    public void ExplodeRWUS(TableData thews, RCQTY rcqty, boolean ignoreCost, boolean explodeComposites)
    { ExplodeRWUS(thews, rcqty, 1.0, ignoreCost, explodeComposites); }

    public void ExplodeRWUS(TableData thews, RCQTY rcqty, double factor, boolean ignoreCost)
    { ExplodeRWUS(thews, rcqty, 1.0, ignoreCost, true); }

    /**
     * Spreads the committed cost of the current row over resource quantities in rcqty. Worksheets
     * in other columns are exploded first and their totals taken off. A rate worksheet needs a
     * quantity, a cost worksheet is exploded whole, and a plain row is priced through its resource
     * code or cost code. Anything left unpriced goes to rcqty.nullValue. Rows with zero cost add
     * nothing.
     */
    public void ExplodeRWUS( TableData thews, RCQTY rcqty, double factor, boolean ignoreCost, boolean explodeComposites)
    {
		try
		{
            double committedCost = costValue;
    		if (committedCost != 0)
			{
				for (int col = 0; col < thews.btd.colnum; ++col)
				{
					if (thews.IsWUS(unitRow, col))
					{
						// Rate, cost and quantity worksheets are left to the steps below. rwus_fl
						// worksheets scale by the item quantity, others by 1, and their column
						// total times that scale comes off the committed cost.
						if (col != thews.cp.RateColumn && col != thews.cp.CostColumn && col != thews.cp.QtyColumn)
						{
							TableData ws = (TableData)thews.Cell(unitRow, col);
	    					double q;
	    					if (ws.btd.moduleType == Global.rwus_fl)
	    						q = qtyValue;
	    					else
	    						q = 1.0;
							thisProject.ExplodeRWUS(thews, unitRow, col, q, rcqty, false);
	    					committedCost -= ws.GetValueColumnTotal()*q;
						}
					}
				}

	  			// A rate worksheet is exploded by the item quantity. Without a quantity, an error
	  			// line is logged with the description path up to the ews_fl sheet, and the row
	  			// continues to the checks below.
	  			if (RWUSExists())
				{
	    			if (qtyValue != 0)
					{
        				thisProject.ExplodeRWUS(thews, unitRow, td.cp.RateColumn, qtyValue, rcqty, false);
	    				return;
					}
	    			else
					{
	      				StringBuffer sb = new StringBuffer("<br>->NO QTY : "+description+"<br>->"+Convert.DoubleToString(committedCost)+"<br>");
	      				TableData ws;
	      				for (ws = td; ws.masterWS != null && ws.btd.moduleType != Global.ews_fl; ws = ws.masterWS)
						{
	    					Point p = ws.masterWS.Find(ws);
	    					sb.insert(0, "<br>->"+ws.masterWS.GetString(p.y, ws.masterWS.cp.DescriptionColumn));
						}
	      				sb.insert(0, "Section : '"+thisProject.ElementName(ws.ElementNumber())+"'");
	      				Global.errorList.Add(sb.toString());
					}
				}

	  			if (CWUSExists())
				{
	    			thisProject.ExplodeRWUS(thews, unitRow, td.cp.CostColumn, 1.0, rcqty, false, explodeComposites);
	    			
					return;
				}

           		if (td.cp.RCColumn >= 0) 
				{
	   				String rcode = thews.GetString(unitRow, td.cp.RCColumn);
	   				int position;
	   				if(rcode.length() > 0)
					{
		  				// A found resource code ends the method. A composite resource with no
		  				// quantity derives one as cost/rate, e.g. 500/25 = 20, and then expands
		  				// its components by factor. A '%' unit is logged as an error. A zero rate
		  				// sends the whole cost to nullValue.
		  				if ((position = res.Find(rcode, 0)) > -1)
		    			{
							try
							{
								if (((String)res.currentResource.get(res.td.cp.CCColumn)).equals("+"))
								{
									if (qtyValue == 0 && res.rate != 0)
											qtyValue = committedCost/res.rate;
									rcqty.qty[position] += qtyValue;
									rcqty.ExplodeComposites(rcqty, factor);
								}
								else
								{
									if (res.unit.equals("%"))
									{
										Global.errorList.Add("<br>->RC with illegal UNIt = '%';change and recalc Project"+
												"<br>->Code = '"+rcode+"'<br>");
										return;
									}
				
									if (res.rate != 0)
									{
										if (qtyValue == 0)
											rcqty.qty[position] += committedCost/res.rate;
										else
											rcqty.qty[position] += qtyValue;
									}
									else
									{
										rcqty.nullValue += committedCost;
										return;
									}
								}

								return;
							}
							
							catch (Exception e)
							{
								VJClient.ExceptionError("ExplodeRWUS", e);
								return;
							}
		    			}
		  				else
							position = -1;
					}
           			// Without a resource code, the first two characters of the CC cell pick a
           			// slot: position 0 also adds the quantity to unresourced manhours, and a code
           			// not in ccList goes to the extra slot at index ccNumber.
           			String cccode = thews.GetCell(unitRow, td.cp.CCColumn);

					if (cccode.length() > 1)
					{
	      				position = Utilities.FindInList(cccode.substring(0,2), thisProject.ccList) - 1;
	      				if (position < 0)
							position = thisProject.ccNumber;
	      				
						if (position == 0)
							rcQty.unresourcedMhrs += qtyValue;
	      				
						rcQty.unresourcedCCCost[position] += committedCost;
	      				
						return;
	    			}

           			try
					{
             			// An unresourced row with cost is logged as an error record unless
             			// preferences ignore such items; the cost then goes to nullValue.
             			if (committedCost != 0)
						{
          					if (!Global.preferences.ignoreUnresourcedItems)
							{
					  			if (elementNumber >=0)
						    	  	thisProject.GenerateErrorRecord(ltable, "Unresourced Item with Cost", unitRow, td.cp.RCColumn, true);
							}
						}
           			}
           			catch (Exception e)
					{ }
				}

				rcqty.nullValue += committedCost;
	    		return;
  			}
		}
		
		catch (Exception me)
		{ VJClient.ExceptionError(me, (EWSTable)ltable); }
    }

    /**
     * Scans back from row-1 for a row with a description and positions on the row after it; from
     * row 5 with a description at row 3, unitRow becomes 4.
     */
    public boolean FindPreviousItem(int row)
    {
       	try
		{
			boolean result = true;
			if (--row < 0)
				return false;

			do
			{
				if (td.GetString(row, td.cp.DescriptionColumn).length() != 0)
				{
					unitRow = row+1;
					ReadBQItem(true);
					return true;
				}
			} while (--row >= 0);

				return false;
		}
       	
       	catch (Exception e)
       	{ VJClient.ExceptionError(e, (EWSTable)ltable); return false; }
    }

    /**
     * Builds the per-cost-code breakdown for the current row scaled by qtyFactor. Resource
     * quantities from ExplodeRWUS are priced, marked up per the MU text, given cost-code
     * adjustments and booked into project cost categories. Unresourced and unpriced cost is added,
     * then item-level adjustments and currency totals.
     */
    public void CollectItemDistributions(double qtyFactor)
    {
		try
		{
			double itemCost;
    		rcQty.Clear();
    		itemCosts.Clear();
    		ExplodeRWUS(td, rcQty, qtyFactor);
    		

			for (int ct = 0; ct < thisProject.localResources.GetSize(); ++ct)
			{
	  			if (rcQty.qty[ct] != 0)
				{
	    			// ParseRecord is called with ct+1 here, as in CalculateItemCosts, so
	    			// the record index base is the same in these methods.
	    			res.ParseRecord(ct+1);
					if (!res.cc.startsWith("+"))
					{
      					String code = res.cc;
      					double mup = 0;

      					try
      					{
							if (code.length() > 1)
								code = res.cc.substring(0,2);

							int position = Utilities.FindInList(code, thisProject.ccList);  
		
		    				// A code not found in ccList maps to the slot after the last code, so
		    				// cost[ccNumber] collects unmatched costs.
		    				if (position == 0)
								position = thisProject.ccNumber+1;

	    					// Manhours count only for the first cost code, when the suffix after
	    					// two characters is not "ES" and the unit starts with MHR or HR.
	    					if (position == 1 && !res.cc.substring(2).equals("ES"))
		  							if (res.unit.toUpperCase().startsWith("MHR") || res.unit.toUpperCase().startsWith("HR"))
		    							itemCosts.mhrsQty += rcQty.qty[ct]*qtyFactor;

							itemCost = rcQty.qty[ct]*res.rate*qtyFactor;

	    					itemCosts.vetAdjustment += itemCost*(itemCosts.vetFactor-1);     
	    					itemCosts.cost[position-1] += itemCost;
	    					if (position <= thisProject.ccNumber)
							{
								// Markup is taken on the vetted cost: with mu "%15", cost 100 and
								// vetFactor 1.1, muAmt grows by 16.5; a leading '%' is stripped
								// before parsing.
								switch (Convert.GetChar(mu, 0))
								{
									case 0: itemCosts.muAmt[position-1] += itemCost*itemCosts.vetFactor*Convert.StringToDouble(mu)/100.0; break;
									case '%':
									{
		  								itemCosts.muAmt[position-1] +=
												itemCost*itemCosts.vetFactor*Convert.StringToDouble(mu.substring(1))/100.0;
			      						break;
									}
									default: itemCosts.muAmt[position-1] += itemCost*itemCosts.vetFactor*Convert.StringToDouble(mu)/100.0;
								}
							}

						// Cost-code adjustments apply only without cost-code distributions, from
						// the subcategory markup or from the code's own percentage when the code
						// is a listed one.
						if (!thisProject.useCCDistributions)
						{
			  				if (thisProject.useSubcategoryMarkups)
							{
								mup = thisProject.costCat.GetSubcategoryMarkup(res.cc);
							}
				  			else
								if (thisProject.ccNumber + 1 > position)
									mup = thisProject.ccMarkup[position-1];

			  				itemCosts.ccAdjustment[position-1] += itemCost*mup/100.0;
						}

	    				// Characters 2 to 4 of the code choose a cost category; an unknown
	    				// category is booked to slot 5.
	    				if (res.cc.length() > 3)
							if (position <= thisProject.ccNumber)
							{
			  					int catNo = thisProject.costCat.cat[position-1].Find(res.cc.substring(2, 4));
			  					if (catNo == -1) // Not a valid standard costing category
									catNo = 5;    
			  					thisProject.costCat.cat[position-1].cost[catNo] += itemCost;
			  					thisProject.costCat.cat[position-1].qty[catNo] += rcQty.qty[ct]*qtyFactor;
							}
					}

					catch (Exception e)
					{ VJClient.ExceptionError(e, (EWSTable)ltable); }
					}
				}
			}

    		// Unpriced cost is added to the last slot in both the item breakdown and the
    		// unresourced totals.
    		itemCosts.cost[thisProject.ccNumber] += rcQty.nullValue*qtyFactor;
    		rcQty.unresourcedCCCost[thisProject.ccNumber] += rcQty.nullValue*qtyFactor;

    		for (int ct = 0; ct < thisProject.ccNumber; ++ct)
			{
	  			itemCosts.cost[ct] += rcQty.unresourcedCCCost[ct]*qtyFactor;

	  			switch (Convert.GetChar(mu, 0))
				{
	    			case 0: itemCosts.muAmt[ct] += rcQty.unresourcedCCCost[ct]*qtyFactor*Convert.StringToDouble(mu)/100.0; break;
	    			case '%': itemCosts.muAmt[ct] += rcQty.unresourcedCCCost[ct]*qtyFactor*Convert.StringToDouble(mu.substring(1))/100.0; break;
	    			default: itemCosts.muAmt[ct] += rcQty.unresourcedCCCost[ct]*qtyFactor*Convert.StringToDouble(mu)/100.0;
				}
			}

    		itemCosts.mhrsQty += rcQty.unresourcedMhrs*qtyFactor;
    		// The item's own vet factor replaces whatever the distribution loop left in itemCosts.
    		itemCosts.vetFactor = vetFactor;

    		CollectItemAdjustments(qtyFactor);

    		itemCosts.muAmount += muAmt;
    		itemCosts.ohAmt += ohAmt;
    		itemCosts.assignAmt += assignAmt;

			switch (Convert.GetChar(mu, 0))
			{
	  			case 0: itemCosts.muAmt[thisProject.ccNumber] += itemCosts.cost[thisProject.ccNumber]*Convert.StringToDouble(mu)/100.0; break;
	  			case '%': itemCosts.muAmt[thisProject.ccNumber] +=
	      			  		itemCosts.cost[thisProject.ccNumber]*Convert.StringToDouble(mu.substring(1))/100.0; break;
	  			default: itemCosts.muAmt[thisProject.ccNumber] += itemCosts.cost[thisProject.ccNumber]*Convert.StringToDouble(mu)/100.0;
			}

    		thisProject.currencies.CalculateCurrencyTotals(rcQty, qtyFactor);
    		itemCosts.AddCurrencyBreakdowns(thisProject.currencies);
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    }

    /**
     * Computes the item-level adjusted cost as the scaled cost plus vetting, subcategory markups
     * and MU markup. It then sets muAmt and, unless the OH text starts with '#', works out ohAmt,
     * ohCost and the overhead base added to getOHCost from the OH tag.
     */
    public void CollectItemAdjustments(double qtyFactor)
    {
		try
		{
			ItemCosts itemCosts = new ItemCosts(thisProject);
			double mup, receiveOH;
			boolean taggedOH = false;
	
    		adjustedCost = costValue*qtyFactor + vetAdjustment;

    		ccAdjustment = 0;
    		if (thisProject.useSubcategoryMarkups)
			{
				for (int ct = 0; ct < thisProject.localResources.GetSize(); ++ct)
				{
	  				if (rcQty.qty[ct] != 0)
					{
	    				res.ParseRecord(ct+1);
	    				mup = thisProject.costCat.GetSubcategoryMarkup(res.cc);
	    				double adjust = rcQty.qty[ct]*res.rate*mup/100.0*qtyFactor;
	    				ccAdjustment += adjust;
					}
				}
			}

    		adjustedCost += ccAdjustment;
    		// With an MU of "%10" and an adjusted cost of 200, muAmt is 20 and adjustedCost
    		// becomes 220; without an MU entry only ews_fl modules use the element markup.
    		field = ReadField(muColumn);

    		muAmt = 0;
    		switch (Convert.GetChar(field, 0))
			{
 				case 0:
    			{
					if (td.btd.moduleType == Global.ews_fl)
		    			muAmt = adjustedCost * thisProject.element[td.ElementNumber()-1].elmu/100.0;
    					break;
    			}

    			case '%':
    			{
    				muAmt = adjustedCost*Convert.StringToDouble(field.substring(1))/100.0;
    				break;
    			}

	  			default: 
	  			{
					muAmt = adjustedCost*Convert.StringToDouble(field)/100.0;
	  			}
			}

    		adjustedCost += muAmt;
            
    		if (oh.startsWith("#"))
			{
				ohAmt = 0.0;
				receiveOH = 0;
			}
			else
			{
				// The received base is scaled by qtyFactor again on top of the scaled adjusted
				// cost; tags other than the untagged case zero it before it is added to getOHCost.
				receiveOH = adjustedCost*qtyFactor;

				if (!thisProject.excludeOHDistributions)
				{
					field = ReadField(ohColumn);
					switch (Convert.GetChar(Utilities.ta.GetText(field), 0))
					{
				  		case 0:
				  		{
				  		    ohAmt = adjustedCost * thisProject.ohFactor;
				  		    itemCosts.toReceiveDistribution += ToReceiveDistribution();
				  		    itemCosts.toDistribute += AddToDistribution();
				  		    break;
				  		}

				  		case '*':
				  		{
				  			double factor=0.0;
				  			if (field.length() > 1)
								factor = Convert.StringToDouble(field.substring(1));
				  			getOHCost += receiveOH*factor;
				  			ohAmt = adjustedCost * thisProject.ohFactor * factor;
				  			receiveOH = 0;
				  			itemCosts.toReceiveDistribution += ToReceiveDistribution()*factor;
				  			thisProject.irregularOGAssignments = true;
				  			break;
				  		}

				  		case '-':
				  		case '+':
				  		{
				  			ohCost -= Convert.StringToDouble(field);
				  			receiveOH = 0;
				  			thisProject.irregularOGAssignments = true;
				  			itemCosts.toDistribute -= Convert.StringToDouble(field);
				  			break;
				  		}

				  		case '=':
				  		{
				  			ohAmt = -(costValue+muAmt+ccAdjustment);
				  			ohCost += costValue+muAmt+ccAdjustment;
				  			itemCosts.toDistribute += itemCosts.putOH;
				  			receiveOH = 0;
				  			break;
				  		}

				  		default:
				  		{
				  	   		receiveOH = 0;
				  	   		break;
				  		}
					}
				}
				getOHCost += receiveOH;
			}
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    }


    /**
     * Prices the current row of thews unscaled. Resource quantities from ExplodeRWUS become
     * per-cost-code cost, manhours and cost-code adjustments, and unpriced and unresourced costs
     * are added. CalculateItemMarkups then fills the markup, overhead and assignment totals.
     */
    public void CalculateItemCosts(TableData thews, int pass)
    {
		try
		{
			double itemCost;
	
    		rcQty.Clear();
    		itemCosts.Clear();
    		ExplodeRWUS(thews, rcQty);
	
    		for (int ct = 0; ct < thisProject.localResources.GetSize(); ++ct)
			{
	  			if (rcQty.qty[ct] != 0)
				{
	    			res.ParseRecord(ct+1);
					if (!res.cc.startsWith("+"))
					{
	    				double mup = 0;

	    				int position = Utilities.FindInList(res.cc.substring(0,2), thisProject.ccList);
	    				// Unlike CollectItemDistributions, an unmatched code here goes to index
	    				// ccNumber-1.
	    				if (position == 0)
								position = thisProject.ccNumber;
							
	    				if (position == 1 && !res.cc.substring(2).equals("ES"))
	      					itemCosts.mhrsQty += rcQty.qty[ct];

	    				itemCost = rcQty.qty[ct]*res.rate;
						itemCosts.cost[position-1] += itemCost;
							
	    				if (!thisProject.useCCDistributions)
						{
							if (thisProject.useSubcategoryMarkups)
							{
				    			mup = thisProject.costCat.GetSubcategoryMarkup(res.cc);
							}
		    				else
								mup = thisProject.ccMarkup[position-1];

							itemCosts.ccAdjustment[position-1] += itemCost*mup/100.0;
						}
						}
					}
				}

    		itemCosts.cost[thisProject.ccNumber] += rcQty.nullValue;

    		for (int ct = 0; ct <= thisProject.ccNumber; ++ct)
	  			itemCosts.cost[ct] += rcQty.unresourcedCCCost[ct];

    		itemCosts.mhrsQty += rcQty.unresourcedMhrs;
    		
			CalculateItemMarkups();
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    }

    /**
     * Derives ccAdjustment, muValue as a fraction, muAmt on the base cost, assignAmt from the
     * assign tag, and ohAmt from the OH tag. The adjusted cost at each step feeds the next, and
     * the results are copied into itemCosts at the end.
     */
    public void CalculateItemMarkups()
    {
		try
		{
    		double mup, receiveOH;
    		double adjustedCost = costValue;
    	
    		ccAdjustment = 0;
    		if (thisProject.useSubcategoryMarkups)
			{
				for (int ct = 0; ct < thisProject.localResources.GetSize(); ++ct)
				{
	  				if (rcQty.qty[ct] != 0)
					{
	    				res.ParseRecord(ct+1);
	    				mup = thisProject.costCat.GetSubcategoryMarkup(res.cc);
	    				double adjust = rcQty.qty[ct]*res.rate*mup/100.0;
	    				ccAdjustment += adjust;
					}
				}
			}
    		else
			{
	  			// Without subcategory markups the adjustment is the sum of itemCosts' per-code
	  			// markups, which CalculateItemCosts must have filled.
	  			for (int ct = 0; ct < thisProject.ccNumber; ++ct)
					ccAdjustment += itemCosts.Markup(ct);
			}

    		adjustedCost += ccAdjustment;
    		field = ReadField(muColumn);
    		muAmt = 0;
    		muValue = 0.0;
			switch (Convert.GetChar(field, 0))
			{
				case 0:
				{
					try
					{
						if (td.btd.moduleType == Global.ews_fl)
				    			muValue = thisProject.element[td.ElementNumber()-1].elmu/100.0;
					}

					catch (Exception e)
					{ VJClient.ExceptionError("CalculateItemMarkups", e); }
					break;
				}

				case '%':
				{
					muValue = Convert.StringToDouble(field.substring(1))/100.0;
					break;
				}

				default: 
				{
					muValue = Convert.StringToDouble(field)/100.0;
				}
			}

			muAmt = costValue*muValue;
    		adjustedCost += muAmt;

    		field = ReadField(assignColumn);
    		if (field.length() > 1)
			{
				String varName = field.substring(1);
				switch (Convert.GetChar(field, 0))
				{
					case '<':
					{
						// '<' takes a factor from the project's variable list and applies it to
						// the base cost; '>' gives away everything but the markup and leaves an
						// adjusted cost of 0.
						assignAmt = thisProject.varList.GetValue(varName, 0)*costValue;
						adjustedCost += assignAmt;
						break;
					}
      
					case '>':
					{
						assignAmt = -(adjustedCost-muAmt);
						adjustedCost = 0.0;
						itemCosts.assigned = true;
						break;
					}
				}
			}

    		boolean taggedOH = false;
    		receiveOH = 0;

    		receiveOH = adjustedCost;
    		if (!thisProject.excludeOHDistributions)
			{
				// Overhead uses the project's ohCost rate; '*' weights it and '=' moves the whole
				// adjusted cost out as overhead.
				switch (Convert.GetChar(Utilities.ta.GetText(oh), 0))
				{
					case 0:
					{
						ohAmt = receiveOH*thisProject.ohCost;
						break;
					}
						
					case '*':
					{
						double factor=0.0;
  						if (oh.length() > 1)
      						factor = Convert.StringToDouble(oh.substring(1));
						ohAmt = receiveOH*factor*thisProject.ohCost;
						getOHCost += receiveOH*factor;
      						thisProject.irregularOGAssignments = true;
						break;
					}
						
					case '-':
					case '+':
					{
      					ohAmt = Convert.StringToDouble(oh);
						ohCost -= ohAmt;
      						thisProject.irregularOGAssignments = true;
						break;
					}
				
					case '=':
					{
						ohAmt = -adjustedCost;
						ohCost += adjustedCost;
						break;
					}
				
					default:
						break;
				}
			}

    		itemCosts.muAmount = muAmt;
    		itemCosts.ohAmt = ohAmt;
    		itemCosts.assignAmt = assignAmt;
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); }
    }

    /**
     * Loads the row at unitRow into the text fields. ReadField fills the numeric values as it
     * goes, so cost must be read before the vetting check. It derives the vet factor, optionally
     * dissects the costs into bidValue, and decides whether the item is rate-only. A failure marks
     * the error list as fatal.
     */
    public void ReadBQItem(boolean disect)
    {
       	try
		{
			String currElement = "";
			String currCost = "";
			String currQty = "";
			String currUnit = "";
			String currBQRef = "";
    
			ClearData();

			elementalCode = ReadField(elementalColumn);
			bqRef = ReadField(td.cp.BQRefColumn);
			scde = ReadField(td.cp.ScdeColumn);
			cc = ReadField(td.cp.CCColumn);
			flag = ReadField(td.cp.FlagColumn);
			description = ReadField(td.cp.DescriptionColumn);
			unit = ReadField(td.cp.UnitColumn);
			qty = ReadField(td.cp.QtyColumn);
			mu = ReadField(muColumn);
    		if (!thisProject.excludeRates)
			{
				rate = ReadField(td.cp.RateColumn);
				cost = ReadField(td.cp.CostColumn);
			}

			vetAdjustment = td.GetValue(unitRow, td.FindColumn("VetAdj"));

			// A zero cost takes the vetting amount as the cost with factor 1; otherwise cost 100
			// with an adjustment of 10 gives a factor of 1.1.
			if (costValue == 0.0)
			{
				costValue = vetAdjustment;
				itemCosts.vetFactor = 1.0;
				vetFactor = 1.0;
			}
			else
			{
				vetFactor = itemCosts.vetFactor = (costValue + vetAdjustment)/costValue;
			}
			
   			bidValue = costValue;
    		// Dissection adds cost-code, assignment, overhead and markup amounts to the bid and
    		// derives the rate from it.
    		if (disect)
				if (thisProject.printOptions.includeMarkups || thisProject.printOptions.includeCCBreakdowns)
				{
					CollectItemDistributions(1);
					bidValue += ccAdjustment + assignAmt + ohAmt + muAmt;
					if (qtyValue != 0)
							rateValue = bidValue/qtyValue;
      			}

			if (misformedFlag)
				thisProject.misformedBillItemsFlag = misformedFlag;

      		// Rates only

			if (rate.length() > 0 && costValue == 0)
			{
  				rateOnlyFlag = true;
  				rateValue = Convert.StringToDouble(rate);
  				rateValue = td.GetValue(unitRow, td.cp.RateColumn);
			}
    		else
			{
    			rateOnlyFlag = false;
    			if (qtyValue != 0)
						rateValue = bidValue/qtyValue;
    			else
						rateValue = 0;
			}

			oh = ReadField(td.FindColumn(thisProject.ohColumnName));
			assign = ReadField(td.FindColumn(thisProject.assignColumnName));
		}
		
		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); Global.errorList.fatalError = true; }
    }

    /**
     * Returns the row's text for column, or "" for a negative index. Columns that are not text
     * format get formula substitution and evaluation, and the returned text is the substituted
     * form. The evaluated number, 0 for text columns, is stored when the column is the Qty, Rate
     * or Cost column.
     */
    public String ReadField(int column)
    {
		double cellValue = 0;
		String buffer = "";

		try
		{
	  		if (column >= 0)
	  		{
       			buffer = td.GetString(unitRow, column);
	    		if (td.cp.lcolumn[column].column_format_type != Constants.text_format)
				{
      				Formula f = new Formula(thisProject, ltable, td);
					buffer = f.DoSubstitutions(td, buffer, unitRow, column);
					cellValue = f.Evaluate(buffer);
				}

	    		if (column == td.cp.QtyColumn)
				qtyValue = cellValue;
        
	    		if (column == td.cp.RateColumn)
				rateValue = cellValue;
        
	    		if (column == td.cp.CostColumn)
				costValue = cellValue;
	  		}
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e); }

		return buffer;
    }

    /**
     * Reads the stored number without formula evaluation; 0 for a negative column and -1 after a
     * handled exception.
     */
    public double ReadFieldValue(int column)
    {
		try
		{
			double cellValue = 0;
			if (column >= 0)
	  			cellValue = td.GetValue(unitRow, column);
			return cellValue;
		}

		catch (Exception e)
		{ VJClient.ExceptionError(e, (EWSTable)ltable); return -1; }
    }

    public double ReceiveOHCost()
    { return (itemCosts.CCCost(false)+itemCosts.CCAdjustment()); }

    public double ToReceiveDistribution()
    {
		return itemCosts.CCCost(false);
    }

    /**
     * Always 0, so the distribution totals it feeds gain nothing from it.
     */
    public double AddToDistribution()
    { return 0; }
  
    // Returns true if the quantity cell of the current row holds a worksheet
    public boolean QWUSExists()
    {
    	try
    	{ return td.IsTableData(unitRow, td.cp.QtyColumn); }

    	catch (Exception e)
    	{ VJClient.ExceptionError(e, (EWSTable)ltable); return false; }
    }

    /**
     * True when the rate cell of the current row holds a worksheet, which ExplodeRWUS explodes by
     * quantity.
     */
    public boolean RWUSExists()
    {
    	try
    	{ return td.IsTableData(unitRow, td.cp.RateColumn); }

    	catch (Exception e)
    	{ VJClient.ExceptionError(e, (EWSTable)ltable); return false; }
    }

    /**
     * True when the cost cell of the current row holds a worksheet, which ExplodeRWUS explodes as
     * a whole.
     */
    public boolean CWUSExists()
    {
    	try
    	{ return td.IsTableData(unitRow, td.cp.CostColumn); }

    	catch (Exception e)
    	{ VJClient.ExceptionError(e, (EWSTable)ltable); return false; }
    }
  
    public double VetAdjustment()
    {
		return 0;
	}
}
