package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import FileUtilities.FileUtilities_2;
import General.Global;
import General.VJClient;
import General.VarList;

import Tables.EWSTable;
import Tables.SectionListTable;
import Tables.Worksheet;
import Worksheets.Item;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;
import Worksheets.Resources;
import java.util.Arrays;
import java.util.Vector;
import lwst.LWindow;
import lwst.TableData;

public class Project_2
{
  public Project_2 thisProject = null;

  public SectionListTable editSectionList;

  // The element vector stores references to the Element objects of those element worksheets currently open (created)
  public Element[] element;

  public BillAssignments ba;
  public DirectAssignments da;
  public OHAssignments ohAssignments;

  public LWindow frame;
  public TableData fmt;
  public PrintOptions printOptions;
  public ProjectAccessControl accessControl;
  public Resources localResources;
  public Vector assignmentsLog = new Vector<>();
  public ItemCosts itemCosts;
  public VarList varList;
  public RCQTY rcQty;
  public CostCategories costCat;

  public RecalcMonitor recalcMonitor;
  public StartStopButton startStopButton = new StartStopButton();
  public boolean collectDistributions = true;
  public boolean collectRCUsage = true;
  public boolean errorsExist = false;
  public boolean useSubcategoryMarkups;
  public boolean useCCDistributions;
  public boolean ccOHProrataToCC = false;
  public boolean excludeOHDistributions = false;
  public boolean irregularOGAssignments = false;
  public boolean[] includeCCDistributions;
  public boolean hashOHExists = false;
  public String JOBDR;
  public String assignColumnName = "ASSIGN";
  public String ohColumnName = "OH";
  public double ohCost, getdistribCost, ohFactor;

  public double ohMhrs;
  public double ohMhrsFactor = 1.0;
  public double toDistribute, toReceiveDistribution;
  public double ccDistributionFactor;
  public String ccList;
  public int pass;

  public boolean includeVettingFlag = false;
  public int ccNumber;
  public double[] ccOHPerc = new double[20];
  
/*******************************************************************************
 *******************************************************************************/

  // Collects the costs, markups, assignments and overheads of one row into ic
  public void CollectDisbursement(TableData td, int row, ItemCosts ic, double factor, boolean ignoreAssignments)
  {
    int muColumn = td.FindColumn("MU");
    int assignColumn = td.FindColumn(assignColumnName);
    int ohColumn = td.FindColumn(ohColumnName);
    ItemCosts itemCosts = new ItemCosts(this);
    
    boolean taggedOH = false;
    
    double getOHCost = 0.0;
    double ccAdjustment = 0.0;
    double ohAmt = 0.0;
    double assignAmt = 0.0;
    double muAmt;
    // Quantity is scaled by the caller's factor; a sub-table reached through a Rate cell is given
    // this quantity as its factor, so nested rates multiply down each level.
    double qty = td.GetValue(row, td.cp.QtyColumn) * factor;

      // A row whose Rate or Cost cell holds a nested table is not costed itself: its sub-rows are
      // collected instead and the row's own MU, assign and OH columns are skipped. A ">>"
      // assignment on the parent row makes the sub-rows ignore their own assignments.
      if (td.IsTableData(row, td.cp.RateColumn))
      {
        CollectDisbursements((TableData)td.Cell(row, td.cp.RateColumn), itemCosts, 0, qty, (td.GetString(row, assignColumn).startsWith(">>")));
        if (ic != null) ic.AddItemCosts(itemCosts);
        return;
      }
      else if (td.IsTableData(row, td.cp.CostColumn))
      {
        // A nested Cost table is collected with factor 1.0, so the parent quantity does not scale
        // it.
        CollectDisbursements((TableData)td.Cell(row, td.cp.CostColumn), itemCosts, 0, 1.0, (td.GetString(row, assignColumn).startsWith(">>")));
        if (ic != null) ic.AddItemCosts(itemCosts);
        return;
      }

    String bqRef = td.GetString(row, td.cp.BQRefColumn);
    String cc = td.GetString(row, td.cp.CCColumn);
    double rate = td.GetValue(row, td.cp.RateColumn);

    double cost = td.GetValue(row, td.cp.CostColumn) * factor;
    double adjustedCost = cost;
    
    // FindInList is treated as 1-based with 0 for "not found", so after the minus one an unlisted
    // cost category lands in the extra slot at index ccNumber. The cost arrays in ItemCosts must
    // therefore hold at least ccNumber + 1 entries.
    int ccPosition = Utilities.FindInList(cc, ccList) - 1;
    if (ccPosition == -1) ccPosition = ccNumber;  // Non-Distributable
    
    itemCosts.cost[ccPosition] += cost;
    // Manhours are counted only for the first listed cost category, and only when the unit starts
    // with MHR or HR (in any case).
    if (ccPosition == 0)
    {
  		String unit = td.GetString(row, td.cp.UnitColumn).toUpperCase();
  		if (unit.startsWith("MHR") || unit.startsWith("HR"))
        itemCosts.mhrsQty += qty;
    }

    if (useSubcategoryMarkups)
    {
      double mup = costCat.GetSubcategoryMarkup(cc);
      // The subcategory markup works on qty * rate, not on the cost column, so a row whose cost
      // was typed in directly gets a markup based on its rate. For example, qty 10, rate 5 and a
      // markup of 20 give an adjustment of 10.
      double adjust = qty * rate * mup / 100.0;
      itemCosts.ccAdjustment[ccPosition] += adjust;
      adjustedCost += adjust;
    }
    
    String field = td.GetString(row, muColumn);
    muAmt = 0.0;
    try
    {
      // An empty MU cell yields char 0. On element worksheets it falls back to that element's elmu
      // percentage. "%12" and "12" both mean 12 percent, and any text that will not parse leaves
      // muAmt at 0.
      switch (Convert.GetChar(field, 0))
      {
        case 0:
          if (td.btd.moduleType == Global.ews_fl)
            muAmt = adjustedCost * element[td.ElementNumber() - 1].elmu / 100.0;
        break;

  	  	case '%':
  	  		muAmt = adjustedCost * Convert.StringToDouble(field.substring(1)) / 100.0;
  	  	break;

    		default:
  	      muAmt = adjustedCost * Convert.StringToDouble(field) / 100.0;
      }
    }
    catch (Exception e) {}
    adjustedCost += muAmt;
    itemCosts.muAmt[ccPosition] += muAmt;
    
    // receiveOH keeps the marked-up cost from before any assignment, so an item still receives
    // overhead on value it passes on with ">".
    double receiveOH = adjustedCost;
    
    field = td.GetString(row, assignColumn);
    // A single character, such as a bare "<" or ">", has no variable name and is ignored.
    if ((field.length() > 1) && !(ignoreAssignments))
    {
      double adjustment = 0.0;
      String varName = field.substring(1);
      switch (Convert.GetChar(field, 0))
      {
        // A "<name" row records its own cost as the receiving weight (slot 1) and gets back the
        // share held in slot 3. Slot 3 is only filled in after pass 1, so on pass 1 it is still 0.
        case '<':
          varList.AddToItem(varName, 1, cost);
          adjustment = varList.GetValue(varName, 3) * cost;
        break;

        // Both ">>" and ">name" take the item's whole adjusted cost out of this row. ">>" hands
        // the costs to a bill entity, and ">name" adds them to the variable's slot 0.
        case '>':
          if (Convert.GetChar(field, 1) == '>')
          {
            ba.AddToEntity(td.ParentTable(), row, assignColumn, field.substring(2), itemCosts);
          }
          else if (field.length() > 0)
          {
            varList.AddToItem(varName, 0, adjustedCost);
          }
          adjustment = -adjustedCost;
        break;
      }
      assignAmt = adjustment;
      adjustedCost += adjustment;
    }

    // Inbound bill assignments apply only when the row has no assign entry. The print options
    // decide whether the amount is counted as a lump (assignAmt) or spread over the cost
    // categories; adjustedCost takes it in either case.
    if (field.equals("") && !(ignoreAssignments) && (ba.entities.size() > 0) && (bqRef.length() > 0))
    {
      // Pull in the amount assigned to this bill reference
      AssignEntity e = ba.FindEntity(bqRef);
      if (e != null)
      {
        if (
            (printOptions.includeMarkups && !(printOptions.detailFlag)) ||
            (printOptions.includeMarkups && printOptions.detailFlag && !(printOptions.includeCCBreakdowns))
           )
        {
          assignAmt += e.GetAssignedAmount();
          AddAssignmentLog(e.id, bqRef, "<<", 0, assignAmt);
        }
                
        if (
            (printOptions.includeMarkups && !(printOptions.detailFlag)) ||
            (printOptions.includeMarkups && printOptions.detailFlag && printOptions.includeCCBreakdowns)
           )
        {
          // This loop covers only the listed categories 0..ccNumber-1, so nothing is added to the
          // non-distributable slot.
          for (int ct = 0; ct < ccNumber; ct++)
            itemCosts.cost[ct] += e.GetValue(ct); 
          itemCosts.mhrsQty += e.GetManhours();
          cost += assignAmt;
        }
        adjustedCost += assignAmt;
        e.Confirm();
      }
    }
    itemCosts.assignAmt += assignAmt;

    if (!(excludeOHDistributions))
    {
      field = td.GetString(row, ohColumn);
      // OH column codes: empty gets the normal ohFactor share; "*w" scales both the share and the
      // received weight by w; "+n" or "-n" fix the overhead at n and receive none; "=" sends the
      // item's own cost to overhead. Any other value only stops the row from receiving overhead.
      switch (Convert.GetChar(Utilities.ta.GetText(field), 0))
      {
        case 0:
          ohAmt = adjustedCost * ohFactor;
        break;

        case '*':
        {
          double weight = 0.0;
          // A bare "*" leaves weight at 0, so the row neither gets nor receives overhead.
          if (field.length() > 1)
          {
            weight = Convert.StringToDouble(field.substring(1));
          }
          
          getOHCost += receiveOH * weight;
          ohAmt = adjustedCost * ohFactor * weight;
          receiveOH = 0.0;
        }
        break;

        case '-':
        case '+':
          // Both "+n" and "-n" pass through StringToDouble with their sign, so "+5" lowers ohCost
          // by 5 and "-5" raises it by 5.
          ohCost -= Convert.StringToDouble(field);

          receiveOH = 0.0;
        break;

        // Falls through into default on purpose, so "=" rows also receive no overhead.
        case '=':
          // ccAdjustment is still 0.0 at this point; the subcategory markup is held in
          // itemCosts.ccAdjustment instead.
          ohAmt = -(cost + muAmt + ccAdjustment);
          ohCost += cost + muAmt + ccAdjustment;
        default:
          receiveOH = 0.0;
        break;
      }
      itemCosts.ohAmt += ohAmt;
      itemCosts.receiveOH += receiveOH;
    }  	

    if (ic != null) ic.AddItemCosts(itemCosts);
  }

/*******************************************************************************
 *******************************************************************************/

  public void CollectDisbursements(TableData data, ItemCosts ic, int level, double factor, boolean ignoreAssignments)
  {
    TableData td = data;
    int muColumn = td.FindColumn("MU");
    int assignColumn = td.FindColumn(assignColumnName);
    int ohColumn = td.FindColumn(thisProject.ohColumnName);
    ItemCosts itemCosts = new ItemCosts(this);
    
    // The shared error list is cleared each time this is called, and that includes recursive calls
    // for nested tables.
    Global.errorList.Clear();

    // Composite rows are expanded only at the top level and only when markups are included.
    if ((level == 0) && (printOptions.includeMarkups))
      ExpandComposites(td, level);

    for (int row = 0; row < td.tableData.size(); row++)
    {
      CollectDisbursement(td, row, ic, factor, ignoreAssignments);
    }
  }

/*******************************************************************************
 *******************************************************************************/

  public void CollectDistributions(boolean mode)
  {
    SetCollectionMode(mode);    
    CollectDistributions();
  }
  
  public void CollectDistributions()
  {
    double val;
    double newFactor;
    // The start time feeds the duration message printed in the outer finally.
    long tt = System.currentTimeMillis();
    
    Global.pauseDialog.ShowDummy(true);

    // This returns before the recalc monitor is switched off, so the finally that turns it back on
    // does not run here.
    if (!collectDistributions)
    {
      return;
    }

    ClearErrorWarnings();
      
    try
    {
      boolean df = printOptions.detailFlag;

      recalcMonitor.Activate(false);

    try
    {
      Constants.status.StartLog();
      assignmentsLog.clear();
      ba.Invalidate();

      FileUtilities_2.DeleteFile("Debug Errors");
      // Detail mode is forced on while collecting and restored from df afterwards. If an exception
      // happens first, it stays on.
      printOptions.detailFlag = true;
      collectRCUsage = true;
      accessControl.SetRCCollectMode(true);

      Global.errorList.Clear();

      localResources.Load(false);
      costCat.Clear();
      varList.Clear();

      getdistribCost = 0.0;
      ohCost = 0.0;
      ohMhrs = 0.0;
      ohFactor = 0.0;

      // Clear the hash ohcolumn setting
      hashOHExists = false;

      {
        // Pass 1 exists only to fill the assignment variables and work out a first ohFactor; pass
        // 2 below does the collection again using those values.
        pass = 1;
        irregularOGAssignments = false;
        Notify("Collecting Element Distributions - Pass 1");
        itemCosts.Clear();
        ba.Clear();
        da.Clear();
        ohAssignments.Clear();
        CollectElementDistributions(1, fmt.tableData.size());
        // Variable slots as used here: 0 is the amount sent, 1 is the receiving weight, 2 replaces
        // 1 when it is non-zero, and 3 is the share per unit, sent divided by weight. For example,
        // 1000 sent over a weight of 4000 gives 0.25. A weight of 0 gives a share of 0, so the
        // money sent is lost, and the message above reports it.
        for (int ct = 0; ct < varList.names.size(); ct++)
        {
          if ((varList.GetValue(ct, 0) != 0) && (varList.GetValue(ct, 1) == 0))
          {
            String message = "'>" + (String)varList.names.get(ct) + "' has no destination for $" + Convert.DoubleToString(varList.GetValue(ct, 0));
            LMessage.Inform(frame, message);
          }
          if (varList.GetValue(ct, 2) != 0.0)
          {
            varList.SetValue(ct, 1, varList.GetValue(ct, 2));
          }
          if (varList.GetValue(ct, 1) != 0)
            varList.SetValue(ct, 3, varList.GetValue(ct, 0) / varList.GetValue(ct, 1));
          else
            varList.SetValue(ct, 3, 0);
        }

        if (includeVettingFlag) itemCosts.receiveOH += itemCosts.vetAdjustment;
        
        // The second pass of OH adjustment runs only when a row marked an irregular assignment
        // during pass 1.
        if (irregularOGAssignments)
        {
          pass++;
          AdjustOHForIrregularAssignments(1, fmt.tableData.size());
          for (int ct = 0; ct < da.entities.size(); ct++)
          {
            itemCosts.receiveOH += ((AssignEntity)da.entities.get(ct)).ohAdjustment;
          }
          
        }

        val = itemCosts.toReceiveDistribution;
        // If nothing can receive distribution, ohFactor stays at the 0.0 it was reset to.
        if (val != 0.0)
          ohFactor = itemCosts.toDistribute / val;

        da.Validate();
      }

      pass = 2;
      Notify("Collecting Element Distributions - Pass 2");
      itemCosts.Clear();
      ohMhrs = 0.0;
      CollectElementDistributions(1, fmt.tableData.size());

      double mhrsQty = itemCosts.mhrsQty;
      if (itemCosts.assignedIn != null) mhrsQty += itemCosts.assignedIn.mhrsQty;
      if ((mhrsQty != 0.0) && (printOptions.includeMarkups))
      {
        // Scales manhours up by the overhead manhours. For example, 50 OH hours over 200 hours
        // gives 1.25. With no hours, or when markups are excluded, the last value is kept.
        ohMhrsFactor = 1.0 + (ohMhrs / mhrsQty);
      }

      val = itemCosts.toReceiveDistribution;
      if (val != 0.0)
        newFactor = itemCosts.toDistribute / val;
      else
      	newFactor = 0.0;
      ohFactor = newFactor;
      itemCosts.CalculateOverheads();
      
      int ct;
      // This loops over every section row in fmt, so element must have an entry for each row.
      for (ct = 0; ct < fmt.tableData.size(); ct++)
      {
        element[ct].itemCosts.ConvertRawOverhead(ohFactor);
        element[ct].itemCosts.CalculateOverheads(ccDistributionFactor);
      }
      
      Arrays.fill(ccOHPerc, 1.0);
      if (useCCDistributions && ccOHProrataToCC)
      {
        // Calculate CCOHPerc's
        double toPut = 0, toGet = 0;
        // The overhead each category gives is summed over all of them; the overhead it receives is
        // summed only over the included ones. Each included category then gets toPut / toGet, and
        // the others get 0.
        for (ct = 0; ct < ccNumber; ct++)
        {
          toPut += itemCosts.directOH[ct][0];
          if (includeCCDistributions[ct]) toGet += itemCosts.directOH[ct][1];
        }
        for (ct = 0; ct < ccNumber; ct++)
        {
          if (!(includeCCDistributions[ct]) || (toGet == 0.0))
            ccOHPerc[ct] = 0.0;
          else
            ccOHPerc[ct] = toPut / toGet;
        } 
      }

      printOptions.detailFlag = df;

      EndNotify();
      
      ValidateDirectAssignments();
      ValidateOHCCDistributions();

      Global.errorList.Report(frame, "Errors Encountered", "Errors were ecountered during Collection of Distributions", 600, 400, true);      
      // Collection mode stays on while errors exist, so the next change starts a new collection.
      SetCollectionMode(Global.errorList.ErrorNumber() > 0 || errorsExist);

      Constants.status.StopLog();
    }
    catch(Exception e)
    {
      VJClient.ExceptionError("Collecting Distributions", e, true);
    }
    finally
    {
      EndNotify();
    }

    }
    catch(Exception e)
    {
      VJClient.ExceptionError(e);
    }
    finally
    {
      recalcMonitor.Activate(true);
      
      System.err.println(String.format("Collection took '%.2f' minutes", ((System.currentTimeMillis() - tt) / 60000D)));
    }
  }

/*******************************************************************************
 *******************************************************************************/

  public void AdjustOHForIrregularAssignments(int stelement, int endelement)
  {
  	try
  	{
      int row;
      // Element numbers are 1-based, and the loop stops early when the status abort flag is set.
      for (int el = stelement; (el <= endelement) && !(Constants.status.abortFlag); el++)
      {
        if (EWSExists(el))
        {
        	try
          {
            TableData td;
            int ohColumn;
            
            row = 0;
            Constants.status.Clear();
            SubNotify("Calculating OH Adjustments");
            Notify("Section " + ElementCode(el) + " - " + ElementName(el));
            Constants.status.ToFront();

            td = new TableData(ElementFileName(el), true);
            ohColumn = td.FindColumn(thisProject.ohColumnName);
            // FindColumn has already been called on td, so the null test cannot stop a failure
            // there.
            if ((td != null) && (ohColumn > -1))
            {
              for (; (row < td.tableData.size()) && !(Constants.status.abortFlag); row++)
              {
                String ohFlag = td.GetString(row, ohColumn);
                switch (Convert.GetChar(ohFlag, 0))
                {
                  case '*':	// multiplication factor for OH
  		        	  case '-':				// fixed cost of OH
                  case '+':
                    if (td.IsTableData(row, td.cp.RateColumn))
                    {
                      // Only rows that carry an OH override and a nested table can hold irregular
                      // assignments that change overhead.
                      DoAdjustOHForIrregularAssignments((TableData)td.Cell(row, td.cp.RateColumn), ohFlag, td.GetValue(row, td.cp.QtyColumn), td.GetValue(row, td.cp.ValueColumn()));
                    }
                    if (td.IsTableData(row, td.cp.CostColumn))
                    {
                      DoAdjustOHForIrregularAssignments((TableData)td.Cell(row, td.cp.CostColumn), ohFlag, 1.0, td.GetValue(row, td.cp.ValueColumn()));
                    }
                  break;  
                }
              } // for each row
            } // if td != null, ohColumn > -1
          }
          catch(Exception e)
          {
            VJClient.ExceptionError("Collecting Dists. for '" + ElementName(el) + "'", e, true);
          }
        } // if EWSExists
      } // for each element
  	}
    catch(Exception e)
    {
    }
  }

/*******************************************************************************
 *******************************************************************************/

  public void DoAdjustOHForIrregularAssignments(TableData td, String ohFlag, double qty, double masterCost)
  {
    int assignColumn = td.FindColumn(assignColumnName);
    double iQty;

    if (assignColumn < 0) return;

    for (int row = 0; row < td.tableData.size(); row++)
    {
      iQty = td.GetValue(row, td.cp.QtyColumn);
      // The row quantity read just above is overwritten with 1.0, so it has no effect.
      iQty = 1.0;
      String assignFlag = td.GetString(row, assignColumn);

      // Is this a line which contributes to the 'addition' to the OH of the target cost of the assignment?
      if (assignFlag.startsWith(">"))
      {
        AssignEntity e = da.FindEntity(td.GetString(row, assignColumn).substring(1));
        if (e != null)
        {
          double adjustment = 0.0;
          // A "*w" code changes the receiving overhead by (w - 1), so "*1" gives no adjustment.
          // "+" and "-" remove it in full. Any other code skips the row.
          switch (ohFlag.charAt(0))
          {
            case '*': // multiplication factor
              double factor = Convert.StringToDouble(ohFlag.substring(1)) - 1.0;
              if (factor != 0.0)
                adjustment = (e.itemCosts.receiveOH * factor * qty * iQty);
            break;
            case '+':
            case '-': // fixed cost adjustment
              adjustment = -(e.itemCosts.receiveOH * qty * iQty);
            break;
            default: 
            	continue;
          }
          
          // The sending side is scaled by the row value over the entity's cost, and the receiving
          // side below by the row value over its target. A cost or target of 0 gives an infinite
          // or NaN adjustment.
          e.ohAdjustment -= adjustment * td.GetValue(row, td.cp.ValueColumn()) / e.itemCosts.CCCost(false);
        }
      }
      else
      if (assignFlag.startsWith("<"))
      {
        AssignEntity e = da.FindEntity(td.GetString(row, assignColumn).substring(1));
        if (e != null)
        {
          double adjustment = 0.0;
          switch (ohFlag.charAt(0))
          {
            case '*': // multiplication factor
              double factor = Convert.StringToDouble(ohFlag.substring(1)) - 1.0;
              if (factor != 0.0)
                adjustment = (e.itemCosts.receiveOH * factor * qty * iQty);
            break;
            case '+':
            case '-': // fixed cost adjustment
              adjustment = -(e.itemCosts.receiveOH * qty * iQty);
            break;
            default: 
            	continue;
          }
          
          e.ohAdjustment += adjustment * td.GetValue(row, td.cp.ValueColumn()) / e.target;
        }
      }
      else
      {
        // Rows that are not assigned are followed into nested tables. A Rate table multiplies the
        // quantity passed down, while a Cost table keeps it.
        if (td.IsTableData(row, td.cp.CostColumn))
          DoAdjustOHForIrregularAssignments((TableData)td.Cell(row, td.cp.CostColumn), ohFlag, qty, masterCost);
        if (td.IsTableData(row, td.cp.RateColumn))
          DoAdjustOHForIrregularAssignments((TableData)td.Cell(row, td.cp.RateColumn), ohFlag, qty * td.GetValue(row, td.cp.QtyColumn), masterCost);
      }
      
    } // for every row
  }

/*******************************************************************************
 *******************************************************************************/

  public String DocumentsFolderName()
  {
    return JOBDR + "Documents";
  }

/*******************************************************************************
 *******************************************************************************/

  public String DrawingsFolderName()
  {
    return JOBDR + "Drawings";
  }

/*******************************************************************************
 *******************************************************************************/

  public void Pause(int delay)
  {
  }

/*******************************************************************************
 *******************************************************************************/

public void CollectElementDistributions(EWSTable ews)
{
  if (ews != null)
  {
    try
    {
      Item item = new Item(thisProject, ews, ews.td);
      double ohAdjustment = 0.0;
      ItemCosts adjusts = new ItemCosts(thisProject);
      ItemCosts elementItemCosts = thisProject.element[ews.elementNumber - 1].itemCosts;

      // The element's previous totals are taken out of the project totals before being gathered
      // again, so a single section can be collected without counting it twice.
      itemCosts.SubtractItemCosts(elementItemCosts);
      elementItemCosts.Clear();  
      while (item.FindNextItem(false) && !(Constants.status.abortFlag))
      {
        adjusts.vetFactor = item.itemCosts.vetFactor;
        CollectItemDisbursement(item, adjusts, 1.0, Double.toString(element[ews.ElementNumber()-1].elmu), item.assign, item.oh, true, 0);

        elementItemCosts.AddItemCosts(adjusts);

        startStopButton.requestFocusInWindow();
      }
      adjusts.dispose();
      item.dispose();  
    }
    catch(Exception e)
    {
      VJClient.ExceptionError(e);
    }
    /***************************************************************************
    ***************************************************************************/

    try
    {
      int wsCol;
      itemCosts.AddItemCosts(element[ews.ElementNumber()-1].itemCosts);

      for (wsCol = 0; wsCol < editSectionList.td.btd.colnum; wsCol++)
      {
        if (editSectionList.IsCCColumn(wsCol))
        {
          // The old section costs are taken out of the section list's column totals before saving,
          // and the new ones are added after, so the totals always show the latest collection.
          editSectionList.td.btd.columnTotals[wsCol] -=
            element[ews.ElementNumber()-1].itemCosts.CCCost(
                                                     FindCC(editSectionList.td.cp.lcolumn[wsCol].heading),
                                                     false
                                                    );
        }
      }

      element[ews.ElementNumber() - 1].itemCosts.SaveElementItemCosts(ews.ElementNumber() - 1);
        
      for (wsCol = 0; wsCol < editSectionList.td.btd.colnum; wsCol++)
      {
        if (editSectionList.IsCCColumn(wsCol))
        {
          editSectionList.td.btd.columnTotals[wsCol] +=
            element[ews.ElementNumber()-1].itemCosts.CCCost(
                                                     FindCC(editSectionList.td.cp.lcolumn[wsCol].heading),
                                                     false
                                                    );
        }
      }

    }
    catch(Exception e)
    {
      VJClient.ExceptionError(e);
    }
  }
}

/*******************************************************************************
 *******************************************************************************/

  public void CollectElementDistributions(int el)
  {
    try
    {
      int counter = 0;

      // This runs before the null check below, so an element with null itemCosts throws here and
      // is caught by the outer handler.
      element[el - 1].itemCosts.Clear();

      if (EWSExists(el))
      {
        if (element[el - 1].itemCosts == null)
        element[el - 1].itemCosts = new ItemCosts(this);

        try
        {
          counter++;  
          SubNotify("Section " + ElementCode(el) + " - " + ElementName(el));

          Worksheet ews = new Worksheet(thisProject, Constants.ews_fl, el, GetEWS(el), null, -1, -1);
          ews.elementNumber = el;
          CollectElementDistributions(ews);
          ews.dispose();
          ews = null;
        }
        catch(Exception e)
        {
          VJClient.ExceptionError("Collecting Dists. for '" + ElementName(el) + "'", e, true);
          return;
        }
        finally
        {
          System.runFinalization();
          System.gc();

          Pause(100);
        }
      }
      else
      {
        // A section with no worksheet has its saved item-cost file removed; the file index is
        // 0-based.
        FileUtilities_2.DeleteFile(String.format("%sItemCosts/%d", JOBDR, el-1));
      }
    }
    catch(Exception e)
    {
    	LMessage.ExceptionError(e, Constants.debugMode);
    }
  }
  
  public void CollectElementDistributions(int stelement, int endelement)
  {
	try
	{
    Global.pauseDialog.ShowDummy(true);
    
    rcQty.Clear();
    itemCosts.Clear();
    costCat.Clear();
    
    // Both distribution totals are reset before each full run over the elements.
    toDistribute = toReceiveDistribution = 0.0;
    for (int el = stelement; (el <= endelement) && !(Constants.status.abortFlag); el++)
    {
      CollectElementDistributions(el);
    } // each element
	}
	catch(Exception e)
	{
		VJClient.ExceptionError("CollectElementDistributions", e);
	}
	finally
	{
		Utilities.CollectGarbage(1);
    Global.pauseDialog.ShowDummy(false);
    frame.toFront();
	}
  }

} // End of Project Class
