package Project;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import General.Global;
import General.VJClient;
import Tables.Worksheet;
import Worksheets.Item;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;
import Worksheets.Resources;
import java.util.Arrays;
import lwst.LTable;
import lwst.TableData;

public class Project_2 {
  public Project_2 thisProject=null;
  public DirectAssignments da;                // The list of direct assignments for this project
  public TableData fmt;                       // Element format table; its size gives the number of elements.
  public PrintOptions printOptions;           // Pricing Worksheet print options.
  public ProjectAccessControl accessControl;  // Access control for this project
  public Resources localResources;
  public ItemCosts itemCosts;                 // Collected item costs.
  public RCQTY rcQty;
  public boolean collectRCUsage=true;
  public boolean useCCDistributions;
  public boolean applyBillItemOHFlag=true;
  public String assignColumnName="ASSIGN";
  public double ohMhrs;
  public String ccList;
  public int maximumCollectionLevel=3;
  public int pass;
  public int ccNumber;

  //===========================================================================
  /**
   * Collect overhead information according to the overhead type defined in
   * the ohFlag variable.
   * <p>ohFlag =
   * PER CENT (%) - apply an overhead proportional to the item's cost for each CC.
   * OVERHEAD (+) - apply a specified amount of overheads.
   * FACTOR   (*) - apply a factor of the item's cost for each cost centre.
   * CURRENCY (#) - apply an overhead amount instead of the items cost.
   * MARKUP   (=) - move the item's cost to overhead when markups are included.
   * (blank)      - apply amount to rawoverhead for allocation to CC's
   * @param item the item to collect rates for.
   * @param ic ItemCosts collection object (will receive item costs)
   * @param factor value to multiply cost by (e.g. cost/value)
   * @param ohFlag defines how overhead should be applied.
   * @see Project_2.CollectCCOverheads
   */
  //===========================================================================
public void CollectCCOverheads(Item item,ItemCosts ic,double factor,String ohFlag) {
TableData wus=null;
double adj,ifactor;

  // Distributions must be collected before the switch, because every case reads the item's per-CC
  // AdjustedCost.
  item.CollectItemDistributions(factor);
  switch(Convert.GetChar(ohFlag,0)) {
  case '=':

    // Markup items add no overhead unless markups are printed.
    if(!printOptions.includeMarkups) return;

    ohMhrs+=item.itemCosts.mhrsQty;     // Collect MHrs for the mark-up work.
    // The mark-up man-hours are moved into ohMhrs and zeroed on the item, so they are not counted
    // again.
    item.itemCosts.mhrsQty=0;
    for(int ct=0;ct<ccNumber;ct++) {
      ic.directOH[ct][0]+=item.itemCosts.AdjustedCost(ct);
      ic.directOH[ct][2]-=item.itemCosts.AdjustedCost(ct);
    }
    break;
  case '%':

      // The percentage is taken from the text after the '%' sign and multiplied straight onto the
      // cost. Unlike CollectItemDisbursement, it is not divided by 100 here.
      adj=(Convert.StringToDouble(ohFlag.substring(1))*
      item.itemCosts.AdjustedCost());

    // A zero total cost skips the '%' spread, since the per-CC share would divide by zero.
    if(item.itemCosts.AdjustedCost()!=0)
      for(int ct=0;ct<ccNumber;ct++) {
        // Overhead is spread in proportion to each CC's share of the item cost. For example, with
        // adj 10 and CC costs 30 and 70, the shares are 3 and 7.
        ic.directOH[ct][2]+=adj*item.itemCosts.AdjustedCost(ct)/
          item.itemCosts.AdjustedCost();

              ic.directOH[ct][1]=0;
              ic.directOH[ct][0]-=adj*item.itemCosts.AdjustedCost(ct)/
              item.itemCosts.AdjustedCost();
      }
    break;
  case '+':
  case '-':
    for(int ct=0;ct<ccNumber;ct++)
    {
        if(item.itemCosts.AdjustedCost()!=0)
        {
            // The whole flag, sign included, is parsed as the amount, so "-5" gives a negative
            // overhead.
            ic.directOH[ct][2]+=Convert.StringToDouble(ohFlag)*item.itemCosts.AdjustedCost(ct)/
                                item.itemCosts.AdjustedCost();

            ic.directOH[ct][1]=0;
            ic.directOH[ct][0]-=Convert.StringToDouble(ohFlag)*item.itemCosts.AdjustedCost(ct)/
                                    item.itemCosts.AdjustedCost();
        }
        else
        {
            // With a zero item cost there are no shares, so the amount is split evenly. For
            // example, 12 across 4 CCs gives 3 each.
            ic.directOH[ct][2]+=Convert.StringToDouble(ohFlag)/ccNumber;

            ic.directOH[ct][1]=0;
            ic.directOH[ct][0]-=Convert.StringToDouble(ohFlag)/ccNumber;

        }
    }

    break;
  case '#':

    // The '#' overhead is the difference that brings the item cost up to the stated amount. For
    // example, #100 on a cost of 80 gives 20.
    adj=Convert.StringToDouble(ohFlag.substring(1))-item.itemCosts.AdjustedCost();
    if(item.itemCosts.AdjustedCost()!=0)
      for(int ct=0;ct<ccNumber;ct++) {
        ic.directOH[ct][2]+=adj*item.itemCosts.AdjustedCost(ct)/
          item.itemCosts.AdjustedCost();
              ic.directOH[ct][1]=0;
              ic.directOH[ct][0]-=adj*item.itemCosts.AdjustedCost(ct)/
              item.itemCosts.AdjustedCost();
      }
    break;
  case '*':
    ifactor=Convert.StringToDouble(ohFlag.substring(1));
    for(int ct=0;ct<ccNumber;ct++)
      ic.directOH[ct][1]+=item.itemCosts.AdjustedCost(ct)*ifactor*factor;

    break;
  default:

    switch(Convert.GetChar(ohFlag,0)) {

    default:
      for(int ct=0;ct<ccNumber;ct++) {
        ic.directOH[ct][1]+=item.itemCosts.AdjustedCost(ct);
      }
    }
    break;
    }
}

/*----------------------------------------------------------------------------+
  Perform overhead collection operations.
  @param td to perform collect overhead operations on.
+----------------------------------------------------------------------------*/
public void CollectCCOverheads(TableData td,ItemCosts ic,double factor,String ohFlag)
{
  LTable lt=new LTable(td);
  Item item=new Item(this,lt,td);
  while(item.FindNextItem()) {
    // Items that carry their own overhead flag override the default flag passed in.
    if(item.oh.length()==0)
      CollectCCOverheads(item,ic,factor,ohFlag);
    else
      CollectCCOverheads(item,ic,factor,item.oh);
  }
}

   /**
    * Collects resource usage data and stores it in the rcQty collection object
    * between stelement to endelement. If stelement is -1 collection starts at
    * the first element, if endelement is -1 collection ends at the last
    * element.
    * @param stelement starting element
    * @param endelement ending element.
    * @see Resources.Resources, RCQTY.RCQTY
    */
public void CollectRCUsage(int stelement,int endelement) {
  // Usage is collected only when the access control asks for it. This method clears that request
  // on completion.
  if(!accessControl.GetRCCollectMode()) return;

  Notify("Collecting Resource Usage");
  rcQty.Clear();
  itemCosts.Clear();

  if(stelement<0) stelement=0;
  // A negative end element means the last element, which is taken from the size of the format
  // table.
  if(endelement<0) endelement=fmt.tableData.size()-1;

  for(int el=stelement;el<=endelement;el++) {
    if(EWSExists(el)) {
      SubNotify(ElementName(el));
      Worksheet ws=new Worksheet(this,Constants.ews_fl,el,
        new TableData(ElementFileName(el),true),null,-1,-1);

      if(ws!=null) {
        ws.ExplodeWUS(rcQty); // Explode all RC's in each element.
        ws.dispose();
      }
    }
  }
  Constants.status.Hide();
  // The list of badly resourced items is reported only when there is no fatal error and at least
  // one error was recorded.
  if(!Global.errorList.FatalError(false) && Global.errorList.errorNumber>0) {
    String s="Listing of Incorrectly Resourced Cost Items";
    Global.errorList.Report(s,"",true);
  }
  collectRCUsage=false;
  accessControl.SetRCCollectMode(false);
}

/*----------------------------------------------------------------------------+
  Start general disbursement of costs
  @param     lt LTable object of scope of collection.
  @param     td to collect costs from.
  @param costValues ItemCosts collection object.
  @param factor double to multiply costs.
  @param muFlag default unit of measure for items.
  @param assignFlag the default assignFlag for items.
  @param ohFlag the default ohFlag for items.
  @param level integer representing the level of the collection (0=base).
+----------------------------------------------------------------------------*/
public void CollectWSDisbursement(LTable lt,TableData td,ItemCosts costValues,double factor,String muFlag,
  String assignFlag,String ohFlag,int level) {

  Item item=new Item(this,lt,td);

  try {
    while(item.FindNextItem(false) && !Constants.status.abortFlag) {
      // Zero-cost items are skipped. Past the maximum level, costs are added flat without further
      // disbursement.
      if(item.costValue!=0)
        if(level<maximumCollectionLevel)
          CollectItemDisbursement(item,costValues,factor,muFlag,assignFlag,ohFlag,false,level);
        else {
          item.CollectItemDistributions(factor);
          costValues.AddItemCosts(item.itemCosts);
        }
    }
  } catch(Exception e) {
    VJClient.ExceptionError(e);
  } finally {
    item=null;
  }
}

   /**
    * Collects disbursements with the given parameters in the costValues
    * collection object.
    * @param item the item to collect costs for.
    * @param costValues ItemCosts collection object.
    * @param factor double to multiply costs.
    * @param muFlag default unit of measure for items.
    * @param assignFlag the default assignFlag for items.
    * @param ohFlag the default ohFlag for items.
    * @param clearItemCosts boolean flag indicating whether collected costs should be cleared.
    * @param level integer representing the level of the collection (0=base).
    * @see Project_2.DoItemDisbursement
    */
public void CollectItemDisbursement(Item item,ItemCosts costValues,double factor,
  String muFlag,String assignFlag,String ohFlag,boolean clearItemCosts,int level) {
ItemCosts adjusts=null;
double adjustment;
double ifactor;

  try {
    adjusts=new ItemCosts(this);
    // The vet factor is copied so the adjustments are scaled the same way as the target
    // collection.
    adjusts.vetFactor=costValues.vetFactor;

    if(clearItemCosts) costValues.Clear();

    DoItemDisbursement(item,adjusts,factor,muFlag,assignFlag,ohFlag,false,0,false);
    // With CC distributions enabled, the item's costs are added without any overhead adjustment.
    if(!useCCDistributions) {
      adjustment=adjusts.AdjustedCost();
      switch(Convert.GetChar(ohFlag,0)) {
      case '=':

        adjusts.toReceiveDistribution=0;
        adjusts.toDistribute=adjustment;

        // For '=', the whole item cost becomes negative overhead and is pushed out for
        // distribution. Raw overhead is then cleared so the item is not distributed twice.
        adjusts.ohAmt=-adjustment;

        adjusts.DistributeOverhead(-adjustment);
        Arrays.fill(adjusts.rawOverhead,0);

        if(printOptions.includeMarkups) {

          ohMhrs+=adjusts.mhrsQty;    // Collect MHrs for the mark-up work.
          adjusts.mhrsQty=0;
        }
        break;
      case '%':

        adjusts.toReceiveDistribution=0;
        // Here the percentage is divided by 100. For example, %15 on a cost of 200 distributes 30.
        adjusts.toDistribute=-(Convert.StringToDouble(ohFlag.substring(1))/100d*adjustment);

        adjusts.DistributeOverhead(Convert.StringToDouble(ohFlag.substring(1))/100d*adjustment);
        adjusts.prescribedOH=adjusts.prescribedOH-adjusts.toDistribute;

        Arrays.fill(adjusts.rawOverhead,0);
        break;
      case '*':
        ifactor=Convert.StringToDouble(ohFlag.substring(1));
        // For '*', the factor scales the cost into raw overhead that the item will receive, rather
        // than overhead it distributes.
        adjusts.toReceiveDistribution=adjustment*ifactor;

        adjusts.DistributeRawOverhead(adjustment*ifactor);
        break;
      case '#':
        adjusts.toReceiveDistribution=0;

        adjusts.toDistribute=-(Convert.StringToDouble(ohFlag.substring(1))-adjustment);
        adjusts.DistributeOverhead((Convert.StringToDouble(ohFlag.substring(1))-adjustment));
        adjusts.prescribedOH=adjusts.prescribedOH-adjusts.toDistribute;

        Arrays.fill(adjusts.rawOverhead,0);
        break;

                                           // allow + prescriptive overhead to
      case '+':                            // all cost centres.
      case '-':                            //
        adjusts.toReceiveDistribution=0;

        adjusts.toDistribute=-Convert.StringToDouble(ohFlag);

        adjusts.DistributeOverhead(Convert.StringToDouble(ohFlag));
        adjusts.prescribedOH+=Convert.StringToDouble(ohFlag);

        Arrays.fill(adjusts.rawOverhead,0);

        break;
      default:

        adjusts.toReceiveDistribution =adjustment;
        adjusts.DistributeRawOverhead(adjustment);
      }
    }
    costValues.AddItemCosts(adjusts);
  } catch(Exception e) {
    VJClient.ExceptionError(e);
  } finally {
    adjusts=null;
  }
}
/**
 * DoItemDisbursement collects the disbursements to the item and stores them in
 * the costValues collection object.
 * @param item the item to collect costs for.
 * @param costValues ItemCosts collection object.
 * @param factor double to multiply costs.
 * @param muFlag default unit of measure for items.
 * @param assignFlag the default assignFlag for items.
 * @param ohFlag the default ohFlag for items.
 * @param clearItemCosts boolean flag indicating whether collected costs should be cleared.
 * @param level integer representing the level of the collection (0=base).
 * @param ignoreIfUsed take the bill assignment even if its destination already exists.
 */
public void DoItemDisbursement(Item item,ItemCosts costValues,double factor,String muFlag,
  String assignFlag,String ohFlag,boolean clearItemCosts,int level,boolean ignoreIfUsed) {
TableData wustd=null;
int pos,spos,epos;
int ccPosition;
ItemCosts icosts=new ItemCosts(this);
AssignEntity e=null;
double assignedOH=0d;
double ohFlagFactor=1;
boolean taggedOH=false;
double getOHCost=0;
String billItemOH=null;
double putOH=0;
double assOHAmount=0;
int wusColumn=-1;

  try {
    item.itemCosts.vetFactor=icosts.vetFactor=costValues.vetFactor;
    if(pass==2) billItemOH=null;

    if(clearItemCosts) costValues.Clear();

    if(pass==2 && printOptions.includeMarkups) {
      e=thisProject.ba.FindEntity(item.bqRef);
      if(e!=null && (!e.destExists || ignoreIfUsed)) {  // Detect re-use of bill item directly here.
        icosts.assignedIn=new ItemCosts(thisProject);
        icosts.assignedIn.AddItemCosts(e.itemCosts);
        // The entity's totalCost is removed from the copied costs. Only its breakdown is carried
        // in through assignedIn, and its total is not counted a second time.
        icosts.assignedIn.totalCost -= e.itemCosts.totalCost;
        e.Confirm();
        assignedOH=e.itemCosts.CCCost(false);
        AddAssignmentLog(e.id,item.bqRef,"<<",0,icosts.assignedIn.Cost());}
    }

    item.ccAdjustment=0;
    item.ohAmt=0;
    item.assignAmt=0;


    double qty=item.qtyValue*factor;
    if(ohFlag.length()!=0) item.oh=ohFlag;
    if(assignFlag.length()==0) {
      item.assign=item.td.GetString(item.unitRow,assignColumnName);
    } else
      item.assign=assignFlag;

    item.mu=(item.td.GetString(item.unitRow,"MU")).replaceAll("\\p{Cntrl}","");

    if(item.mu.length() == 0) item.mu=muFlag;

    if(item.td.IsTableData(item.unitRow,item.td.cp.RateColumn)
      && !item.td.IsOmitted(item.unitRow)) {
      wusColumn=item.td.cp.RateColumn;
      wustd = (TableData)item.td.Cell(item.unitRow,wusColumn);
      // A rate-column worksheet scales the item quantity down by the sheet's own factor. For
      // example, a qty of 20 with wsFactor 4 gives 5 per sheet unit.
      qty /= wustd.btd.wsFactor;
    }
    if(item.td.IsTableData(item.unitRow,item.td.cp.CostColumn)
      && !item.td.IsOmitted(item.unitRow)) {
      wusColumn=item.td.cp.CostColumn;
      wustd = (TableData)item.td.Cell(item.unitRow,wusColumn);
      // A cost-column worksheet replaces qty with factor/wsFactor, dropping the item quantity. If
      // both columns hold sheets, this one wins because it runs second.
      qty =factor / wustd.btd.wsFactor;
      }

    // A cost with a rate but zero QTY is logged as an error. Clearing cc keeps the item out of the
    // "+" resource-code branch below.
    if(item.costValue!=0 && item.qtyValue==0 && item.rate.length()>0) {
      GenerateErrorRecord(item.td,"This item contains a cost and rate but no QTY",
        item.unitRow,item.td.cp.QtyColumn,true);
      item.cc="";
      }

    // Resource explosion runs only when there is no worksheet, cc is "+", and the cost is
    // non-zero. Every other case is handled in this branch.
    if(wusColumn>=0 || (!item.cc.equals("+") || item.costValue==0)) {
      if(wusColumn==-1) {
        item.vetFactor=icosts.vetFactor;

        item.CollectItemDistributions(factor);
        if(printOptions.includeMarkups)
        {
            CollectCCOverheads(item,item.itemCosts,factor,ohFlag);
        }

        icosts.AddItemCosts(item.itemCosts);
        if(printOptions.includeMarkups) {
        if(item.cc.equals("+")) {
          spos=0;
          epos=ccNumber;
        } else {
          // FindInList is 1-based, so 1 is subtracted. A code not found in ccList maps to
          // ccNumber, the slot after the last cost centre.
          ccPosition=Utilities.FindInList(Utilities.SubString(item.cc,0,1),ccList)-1;
          if(ccPosition<0) ccPosition=ccNumber;
          spos=epos=ccPosition;
        }

        // The bound is inclusive, so with cc "+" the loop also visits position ccNumber, one past
        // the last cost centre.
        for(pos=spos;pos<=epos;pos++) {
          icosts.AdjustedCost(pos);
          // Any assign value other than '<' or '>' falls through to the plain add after the loop.
          switch(Convert.GetChar(item.assign,0)) {
          // A '<' target returns on the first pass of the loop, so at most one position is ever
          // handled.
          case '<':
              String varName=Convert.SubString(item.assign,1,200);
              // Pass 1 only registers the target. Pass 2 pulls in the costs that sources assigned
              // to it.
              if(thisProject.pass==1) {
                da.AddTarget(item,varName,icosts);   // Add target to direct assignment.
              } else {
                da.RetrieveTarget(varName,item.MasterBQRef(),
                  icosts,item.rcQty);

                if(applyBillItemOHFlag && icosts.assignedIn!=null) {
                                       // Adjust the overhead received from
                                       // the assignment source.
                  switch(Convert.GetChar(item.oh,0)) {
                  case '=':
                    // For '=', raw overhead from the source is moved to distributable overhead and
                    // taken off the per-CC overhead, then cleared so it is applied only once.
                    icosts.toReceiveDistribution-=icosts.assignedIn.RawOverhead();
                    icosts.toDistribute+=icosts.assignedIn.RawOverhead();
                    for(int ct=0;ct<ccNumber;ct++) {
                      icosts.overhead[ct]-=icosts.assignedIn.rawOverhead[ct];
                    }
                    Arrays.fill(icosts.assignedIn.rawOverhead,0);
                    break;
                  case '%':
                    icosts.toReceiveDistribution-=icosts.assignedIn.RawOverhead();
                    Arrays.fill(icosts.assignedIn.rawOverhead,0);
                    break;
                  case '*':
                    icosts.toReceiveDistribution-=icosts.assignedIn.RawOverhead();
                    for(int ct=0;ct<ccNumber;ct++) {

                      // For '*', the source's raw overhead is rescaled by the item's own factor,
                      // and the rescaled amount is added back to what is to be received.
                      icosts.assignedIn.rawOverhead[ct]*=Convert.StringToDouble(item.oh.substring(1));
                      icosts.toReceiveDistribution+=icosts.assignedIn.rawOverhead[ct];
                    }
                    break;
                  }
                }
              }

              costValues.AddItemCosts(icosts);

              wustd=null;
              icosts=null;
              return;
          case '>':
            if(thisProject.pass==1) {
              // Sources are registered only on pass 1. On pass 2 the costs are still moved to
              // assignedOut, so they are not counted as the item's own costs.
              for(int ct=0;ct<localResources.GetSize();ct++)
                if(localResources.IsComposite(ct))
                  item.rcQty.qty[ct]=0;           // Composite resources are cleared,
                else
                  item.rcQty.qty[ct]*=factor;     // the others are scaled by the factor.
              // ">>" sends the item to a bill-assignment entity. A single '>' sends it to a
              // direct-assignment source. The ID name follows the marker characters.
              if(Convert.GetChar(item.assign,1)=='>') {
                thisProject.ba.AddToEntity(item.ltable,item.unitRow,item.assignColumn,
                  thisProject.da.ID(item.assign.substring(2)),
                  icosts,item.rcQty);
                AddAssignmentLog(da.ID(item.assign.substring(2)),item.MasterBQRef(),
                  ">>",icosts.Cost(),0);
              } else {
                 thisProject.da.AddSource(item,
                   thisProject.da.ID(item.assign.substring(1)),icosts,item.rcQty);
                AddAssignmentLog(da.ID(item.assign.substring(1)),item.MasterBQRef(),
                  ">",icosts.Cost(),0);
              }
            }
            if(costValues.assignedOut==null){
              costValues.assignedOut=new ItemCosts(this);
            }
            costValues.assignedOut.AddItemCosts(icosts);

            wustd=null;
            icosts=null;
            return;
            }

        }
        }
        costValues.AddItemCosts(icosts);
        wustd=null;
        icosts=null;
        e=null;
        return;
      }

      ItemCosts wusCosts=new ItemCosts(this);
      Worksheet ws=new Worksheet(this,(TableData)item.td.Cell(item.unitRow,wusColumn),item.ltable.td,
        item.unitRow,wusColumn);

      wusCosts.AddItemCosts(icosts);
      wusCosts.vetFactor=icosts.vetFactor;

      // Nested worksheets are collected one level deeper. CollectWSDisbursement stops recursing
      // once level reaches maximumCollectionLevel.
      CollectWSDisbursement(ws,wustd,wusCosts,qty,item.mu,item.assign,ohFlag,level+1);
      costValues.AddItemCosts(wusCosts);
      wusCosts=null;
      ws.dispose();
      ws=null;
      wustd=null;
      icosts=null;
      e=null;
      return;
    } else {
      Worksheet wst=new Worksheet(this,localResources.GetRateCell(item.ReadField(item.td.cp.RCColumn)),
          null,item.unitRow,-1);

      while(wst.item.FindNextItem(false) && !Constants.status.abortFlag) {
        if(item.oh.length()!=0)
          wst.item.oh=item.oh;

        if(item.assign.length()==0)
          wst.item.assign=wst.item.td.GetString(wst.item.unitRow,assignColumnName);
        else
          wst.item.assign=item.assign;

        wst.item.mu=(wst.item.td.GetString(wst.item.unitRow,"MU")).replaceAll("\\p{Cntrl}","");
        if(wst.item.mu.length() == 0) wst.item.mu=item.mu;

        icosts.vetFactor=wst.item.itemCosts.vetFactor;
        // The ++level here is inside the loop, so each later resource line is collected one level
        // deeper than the one before it.
        CollectItemDisbursement(wst.item,icosts,qty/wst.td.btd.wsFactor,
          wst.item.mu,wst.item.assign,wst.item.oh,false,++level);
      }
      costValues.AddItemCosts(icosts);
      wst.dispose();
      wst=null;
    }
  } catch(Exception ee) {
    VJClient.ExceptionError("Item.CollectDisbursement",ee);
  } finally {
    wustd=null;
    icosts=null;
    e=null;
  }
}

}
