/*
 * ItemCosts holds one item's cost breakdown. It keeps per-index arrays sized from the owning
 * Project_2's ccNumber, per-currency amounts, scalar totals, and optional assignedIn and
 * assignedOut child breakdowns that many totals fold in. Callers build totals with AddItemCosts,
 * SubtractItemCosts or AddItemCostsProRata, spread overhead with DistributeOverhead or
 * DistributeRawOverhead (the latter later turned into overhead by ConvertRawOverhead), and read
 * results through the CCCost, AdjustedCost, Overhead and Markup families. Nearly every method
 * reads settings from the project, and CalculateOverheads() writes ccOHMarkup back into it, so
 * instances that share a project also share those settings. Saving serializes a clone whose
 * thisProject holds the project's jobCode instead of the project.
 */
package Worksheets;

import Common.Constants;
import Common.Convert;
import Common.LMessage;

import FileUtilities.ObjectFile;

import General.VJClient;

import Project.Currencies;
import Project.Project_2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public class ItemCosts implements Serializable{
        public static final long serialVersionUID = 3001L;
    /**
     * Declared as Object but cast to Project_2 by almost every method. In the copies written by
     * SaveElementItemCosts and Save it is replaced by the project's jobCode.
     */
    public Object 	 thisProject;
    public String[] cc;
    public double[] cost;
    public double[] overhead;
    public double[] rawOverhead;
    public double[] ccAdjustment;
    public double[] muAmt;
    public double[] ccMarkup;
    /**
     * Each row has three columns. Column 0 receives an allocated share of direct overhead and
     * column 1 the cost base it was allocated on (see AddDirectOH). Column 2 is only merged and
     * read here, by Overhead(int).
     */
    public double[][] directOH;
    /**
     * Sized maxCurrencies+1, but every loop in this class stops at maxCurrencies-1, so the last
     * slot is never summed.
     */
    public double[] currencyCost;
    /**
     * These three are sized to the larger of maxCurrencies+1 and ccNumber+1. Currency loops index
     * them by currency, while AddItemCostsProRata indexes currencyOHAmt and currencyOHDistribution
     * by index up to ccNumber.
     */
    public double[] currencyOHDistribution;
    public double[] currencyOHAmt;
    public double[] currencyReceiveOHAmt;
    public double mhrsQty, muAmount, ohAmt, assignAmt, totalCost, receiveOH, putOH, prescribedOH, rounding;
    public boolean assigned = false;
    /**
     * Child breakdowns that are null when absent. The merge methods create them on demand, Clone
     * copies them recursively, and dispose releases them recursively.
     */
    public ItemCosts assignedIn 		= null;
    public ItemCosts assignedOut 	= null;
    public double ccAssigned;
    public double vetAdjustment;
    public double vetFactor;
    public double toDistribute;
    public double toReceiveDistribution;

    /**
     * Static, so it is shared by all instances and overwritten by every constructor. It therefore
     * reflects the ccNumber of the most recently built instance.
     */
    public static int allocLength = 0;
    /**
     * Children are disposed depth-first before the links and the project reference are dropped.
     * Any exception is reported through VJClient rather than thrown.
     */
    public void dispose(){
        try{
            if (assignedIn!=null){
                assignedIn.dispose();
                assignedIn = null;
            }
            if (assignedOut!=null){
                assignedOut.dispose();
                assignedOut = null;
            }
            thisProject = null;
        }
        catch(Exception e){VJClient.ExceptionError("dispose()", e);}
    }

    /**
     * Every per-index array gets length ccNumber+1, so index ccNumber is valid. For example,
     * ccNumber 4 gives length-5 arrays, a 5x3 directOH and allocLength 40. Scalars start at 0 and
     * both children start null.
     */
    public ItemCosts(Project_2 p){
        thisProject 	= p;
        cc 			= new String[((Project_2)thisProject).ccNumber+1];

        cost 			= new double[((Project_2)thisProject).ccNumber+1];

        directOH 		= new double[((Project_2)thisProject).ccNumber+1][3];
        ccAdjustment 	= new double[((Project_2)thisProject).ccNumber+1];
        overhead 		= new double[((Project_2)thisProject).ccNumber+1];
        rawOverhead 	= new double[((Project_2)thisProject).ccNumber+1];
        muAmt 			= new double[((Project_2)thisProject).ccNumber+1];
        currencyOHAmt 	= new double[Math.max(Constants.maxCurrencies+1, ((Project_2)thisProject).ccNumber+1)];
        currencyOHDistribution 	= new double[Math.max(Constants.maxCurrencies+1, ((Project_2)thisProject).ccNumber+1)];
        currencyReceiveOHAmt 	= new double[Math.max(Constants.maxCurrencies+1, ((Project_2)thisProject).ccNumber+1)];
        currencyCost 	= new double[Constants.maxCurrencies+1];
        ccMarkup 		= new double[((Project_2)thisProject).ccNumber+1];
        allocLength = 8 * (((Project_2)thisProject).ccNumber+1);
    }

    /**
     * Returns 0 until an ItemCosts has been constructed; after that it returns the value set by
     * the latest constructor.
     */
    public static int GetAllocationLength(){
        return allocLength;
    }

    /**
     * Writes a snapshot to the JOBDR path plus "ItemCosts/" and the section number. Both exception
     * levels are reported through LMessage and swallowed, and a lock that never comes free just
     * skips the write. Callers therefore cannot tell whether the file was written.
     */
    @SuppressWarnings("empty-statement")
    public void SaveElementItemCosts(int section)
    {
        try{
            try {
                // The lock for a section has id 1000+section. Because of the post-decrement, the
                // loop tries the lock at most six times and sleeps one second between failed
                // tries. The file is written only when the lock was acquired.
                int it = 5;
                boolean locked = false;
                try {
                    // wait up to five seconds for the section's lock
                    while (!(locked = ((Project_2)thisProject).accessControl.LockFile(1000+section))&&it-->0)
                        Thread.currentThread().sleep(1000);
                    if (locked){
                        try {
                            // The swaps below are made on this clone, so the live object keeps its
                            // Project_2 reference.
                            ItemCosts toSave = Clone();


                            try (FileOutputStream fos = new FileOutputStream(String.format("%sItemCosts/%d", ((Project_2) thisProject).JOBDR, section));
                                 ObjectOutputStream oos 	= new ObjectOutputStream(fos)) {
                                // The clone and its direct children got Project_2 references from
                                // Clone, so each is swapped for the jobCode before writing.
                                toSave.thisProject = ((Project_2)thisProject).jobCode;
                                if (toSave.assignedIn!=null)
                                    toSave.assignedIn.thisProject = ((Project_2)thisProject).jobCode;
                                if (toSave.assignedOut!=null)
                                    toSave.assignedOut.thisProject = ((Project_2)thisProject).jobCode;
                                // The try-with-resources block closes both streams before the
                                // outer finally releases the lock.
                                oos.writeObject(toSave);
                            }
                        }
                        finally {
                            ((Project_2)thisProject).accessControl.UnLockFile(1000+section);
                        }
                    }
                }
                catch (Exception e){LMessage.ExceptionError(e, Constants.debugMode);}
            }
            catch (Exception e){LMessage.ExceptionError(e, Constants.debugMode);}
        }
        finally{
        }
    }

    /**
     * Reads the file that SaveElementItemCosts writes for the section, without taking the section
     * lock. Any failure, such as a missing file, a bad index or a class mismatch, returns 0. A
     * result of 0 can therefore mean either a zero cost or a failed read.
     */
    public double GetCurrentCCCost(int section, int ccNumber){
        try{
            FileInputStream fis = new FileInputStream(String.format("%sItemCosts/%d", ((Project_2) thisProject).JOBDR, section));
            ObjectInputStream ois = new ObjectInputStream(fis);
            ItemCosts ic = (ItemCosts) ois.readObject();
            ois.close();
            fis.close();
            return ic.cost[ccNumber];
        }catch (Exception e){}
        return 0;
    }

    /**
     * Always appends exactly len tab-terminated entries and pads with empty strings beyond
     * cc.length. For example, cc {"A","B"} with len 3 gives "A\tB\t\t", and a null entry prints as
     * "null".
     */
    public void AddCCtoSave(StringBuffer buff, int len)
    {for (int ct = 0; ct<len; ct++)
    {String s;
        if (ct>=cc.length)
            s = "";
        else
            s = cc[ct];
        buff.append(String.format("%s%c", s, '\t'));}}

    /**
     * %f prints six decimals in the default locale, and missing entries pad as zeros. For example,
     * {1.5} with len 2 gives "1.500000\t0.000000\t".
     */
    public void AddDoubleArraytoSave(double[] values, StringBuffer buff, int len)
    {double val;
        for (int ct = 0; ct<len; ct++)
        {if (ct>=values.length)
            val = 0;
        else
            val = values[ct];
            buff.append(String.format("%f%c", val, '\t'));}}

    /**
     * Adds only the per-index arrays and the two distribution totals. Unlike AddItemCosts, it
     * leaves mhrsQty, the other scalars, the currency arrays and the children untouched. The loop
     * assumes ccCost has at least ccNumber+1 entries.
     */
    public void AddCosts(ItemCosts ccCost){

        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
        {
            cost[ct] 			+= ccCost.cost[ct];
            ccAdjustment[ct] 	+= ccCost.ccAdjustment[ct];
            overhead[ct] 		+= ccCost.overhead[ct];
            rawOverhead[ct] 	+= ccCost.rawOverhead[ct];
            muAmt[ct] 			+= ccCost.muAmt[ct];
            for (int ct1 = 0; ct1<3; ct1++){
                directOH[ct][ct1] += ccCost.directOH[ct][ct1];
            }
        }
        toDistribute 			+= ccCost.toDistribute;
        toReceiveDistribution 	+= ccCost.toReceiveDistribution;

    }

    /**
     * Adds the first maxCurrencies entries of currencies.cost; the extra last slot of currencyCost
     * is left as it was.
     */
    public void AddCurrencyBreakdowns(Currencies currencies){

        for (int ct = 0; ct<Constants.maxCurrencies; ct++)
        {
            currencyCost[ct] += currencies.cost[ct];
        }
    }

    public void AddCurrencyOHAmount(Project_2 project, String currency, double amount){
        // The amount lands in whatever slot FindCurrency returns for the currency.
        currencyOHAmt[project.currencies.FindCurrency(currency)] += amount;
    }

    /**
     * Splits doh by each index's share of CCCost(false), which is plain cost plus vetting share.
     * For example, costs 20 and 80 with doh 50 add 10 and 40 to column 0, and 20 and 80 to column
     * 1. A zero total adds nothing.
     */
    public void AddDirectOH(double doh){
        double ccTotal = CCCost(false);
        if (ccTotal==0){
            return;
        }
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++){
            directOH[ct][0] += (cost[ct]/ccTotal)*doh;
            directOH[ct][1] += (cost[ct]);
        }
    }

    /**
     * Writes through ObjectFile without the section lock that SaveElementItemCosts takes. An
     * IOException from opening or writing reaches the caller.
     */
    public void Save(String fileName) throws IOException
    {ObjectFile of = new ObjectFile(((Project_2)thisProject).JOBDR + "ItemCosts/" + fileName);
        ItemCosts toSave = Clone();
        of.Open(true);
        toSave.thisProject = ((Project_2)thisProject).jobCode;
        of.Write(toSave);
        of.Close();
    }

    /**
     * Same split as AddDirectOH, but it overwrites columns 0 and 1 instead of adding to them.
     * Column 2 is kept. A zero cost total leaves all previous values in place.
     */
    public void SetDirectOH(double amt){
        double ccTotal = CCCost(false);
        if (ccTotal==0){
            return;
        }
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++){
            directOH[ct][0] = (cost[ct]/ccTotal)*amt;
            directOH[ct][1] = (cost[ct]);
        }
    }
    /**
     * Merges another breakdown into this one: per-index arrays, scalars, currency arrays and,
     * recursively, the children. A null argument is a no-op. Exceptions are reported through
     * VJClient, so a failure part-way leaves the sums partly applied. ccMarkup, vetFactor,
     * assigned and currencyReceiveOHAmt are not merged.
     */
    public void AddItemCosts(ItemCosts ccCost){
        try{
            if (ccCost==null) return;
            for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
            {
                cost[ct] 		+= ccCost.cost[ct];
                ccAdjustment[ct] += ccCost.ccAdjustment[ct];
                overhead[ct] 	+= ccCost.overhead[ct];
                rawOverhead[ct] += ccCost.rawOverhead[ct];
                directOH[ct][0] += ccCost.directOH[ct][0];
                directOH[ct][1] += ccCost.directOH[ct][1];
                directOH[ct][2] += ccCost.directOH[ct][2];
            }
            mhrsQty		+= ccCost.mhrsQty;
            // AddItemMarkups carries muAmt, ohAmt, prescribedOH and assignAmt, so these fields are
            // not added again here.
            AddItemMarkups(ccCost);
            totalCost	+= ccCost.totalCost;
            receiveOH 	+= ccCost.receiveOH;
            putOH 		+= ccCost.putOH;
            rounding 	+= ccCost.rounding;
            ccAssigned += ccCost.ccAssigned;
            vetAdjustment += ccCost.vetAdjustment;
            toDistribute += ccCost.toDistribute;
            toReceiveDistribution += ccCost.toReceiveDistribution;
            for (int ct = 0; ct<Constants.maxCurrencies; ct++)
            {
                currencyCost[ct] 				+= ccCost.currencyCost[ct];
                currencyOHAmt[ct] += ccCost.currencyOHAmt[ct];
                currencyOHDistribution[ct] += ccCost.currencyOHDistribution[ct];
            }
            if (ccCost.assignedIn!=null){
                // A missing child is created empty from this object's project, so the recursive
                // merge has a target.
                if (assignedIn==null){
                    assignedIn = new ItemCosts(((Project_2)thisProject));
                }
                assignedIn.AddItemCosts(ccCost.assignedIn);
            }
            if (ccCost.assignedOut!=null){
                if (assignedOut==null){
                    assignedOut = new ItemCosts(((Project_2)thisProject));
                }
                assignedOut.AddItemCosts(ccCost.assignedOut);
            }
        }catch(Exception e){VJClient.ExceptionError(e);}
    }
    /**
     * Scalar and per-cost-centre values are subtracted. The assigned children are subtracted
     * recursively.
     */
    public void SubtractItemCosts(ItemCosts ccCost){
        try{
            if (ccCost==null) return;
            for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
            {
                cost[ct] 		-= ccCost.cost[ct];
                ccAdjustment[ct] -= ccCost.ccAdjustment[ct];
                overhead[ct] 	-= ccCost.overhead[ct];
                rawOverhead[ct] -= ccCost.rawOverhead[ct];
                directOH[ct][0] -= ccCost.directOH[ct][0];
                directOH[ct][1] -= ccCost.directOH[ct][1];
                directOH[ct][2] -= ccCost.directOH[ct][2];
            }
            mhrsQty		-= ccCost.mhrsQty;
            // Mirrors AddItemMarkups, so the markup fields leave by the same path they came in.
            SubtractItemMarkups(ccCost);
            totalCost	-= ccCost.totalCost;
            receiveOH 	-= ccCost.receiveOH;
            putOH 		-= ccCost.putOH;
            rounding 	-= ccCost.rounding;
            ccAssigned -= ccCost.ccAssigned;
            vetAdjustment -= ccCost.vetAdjustment;
            toDistribute -= ccCost.toDistribute;
            toReceiveDistribution -= ccCost.toReceiveDistribution;
            for (int ct = 0; ct<Constants.maxCurrencies; ct++)
            {
                currencyCost[ct] 				-= ccCost.currencyCost[ct];
                currencyOHAmt[ct] -= ccCost.currencyOHAmt[ct];
                currencyOHDistribution[ct] -= ccCost.currencyOHDistribution[ct];
            }
            if (ccCost.assignedIn!=null){
                // A missing child is created empty, so after the recursive subtraction it holds
                // the negated values of the argument's child.
                if (assignedIn==null){
                    assignedIn = new ItemCosts(((Project_2)thisProject));
                }
                assignedIn.SubtractItemCosts(ccCost.assignedIn);
            }
            if (ccCost.assignedOut!=null){
                if (assignedOut==null){
                    assignedOut = new ItemCosts(((Project_2)thisProject));
                }
                assignedOut.SubtractItemCosts(ccCost.assignedOut);
            }
        }catch(Exception e){VJClient.ExceptionError(e);}
    }
    /**
     * The direction is the reverse of AddItemCosts: this object's values, scaled by proRata, are
     * added into the argument. For example, cost 200 with proRata 0.25 adds 50 to ccCost.cost.
     * Children are not carried over, and a null argument is a no-op.
     */
    public void AddItemCostsProRata(double proRata, ItemCosts ccCost){
        if (ccCost==null) return;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
        {
            ccCost.cost[ct] 		+= cost[ct]*proRata;
            ccCost.ccAdjustment[ct] += ccAdjustment[ct]*proRata;
            ccCost.currencyOHAmt[ct] += currencyOHAmt[ct]*proRata;
            ccCost.currencyOHDistribution[ct] += currencyOHDistribution[ct]*proRata;
            ccCost.overhead[ct] 	+= overhead[ct]*proRata;
            ccCost.rawOverhead[ct] 	+= rawOverhead[ct]*proRata;
            ccCost.muAmt[ct] 		+= muAmt[ct]*proRata;
            ccCost.directOH[ct][0] = ccCost.directOH[ct][0] + directOH[ct][0]*proRata;
            ccCost.directOH[ct][1] = ccCost.directOH[ct][1] + directOH[ct][1]*proRata;
            ccCost.directOH[ct][2] = ccCost.directOH[ct][2] + directOH[ct][2]*proRata;
        }
        ccCost.mhrsQty 	= ccCost.mhrsQty + mhrsQty*proRata;


        ccCost.ohAmt 		+= ohAmt*proRata;
        ccCost.prescribedOH += prescribedOH*proRata;
        ccCost.assignAmt 	+= assignAmt*proRata;
        ccCost.totalCost 	+= totalCost*proRata;
        ccCost.receiveOH 	+= receiveOH*proRata;
        ccCost.putOH 		+= putOH*proRata;
        ccCost.rounding 	+= rounding*proRata;
        ccCost.ccAssigned 	+= ccAssigned*proRata;
        ccCost.vetAdjustment += vetAdjustment*proRata;
        ccCost.toDistribute += toDistribute*proRata;
        ccCost.toReceiveDistribution += toReceiveDistribution*proRata;
        for (int ct = 0; ct<Constants.maxCurrencies; ct++)
        {
            ccCost.currencyCost[ct] 				+= currencyCost[ct]*proRata;
        }
    }
    /**
     * Kept in step with SubtractItemMarkups, since AddItemCosts and SubtractItemCosts depend on
     * the two matching field for field.
     */
    public void AddItemMarkups(ItemCosts ccCost){
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++){
            muAmt[ct] 			      		+= ccCost.muAmt[ct];
        }
        ohAmt +=  ccCost.ohAmt;
        prescribedOH += ccCost.prescribedOH;
        assignAmt += ccCost.assignAmt;
    }
    public void SubtractItemMarkups(ItemCosts ccCost){
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++){
            muAmt[ct] 			      		-= ccCost.muAmt[ct];
        }
        ohAmt -=  ccCost.ohAmt;
        prescribedOH -= ccCost.prescribedOH;
        assignAmt -= ccCost.assignAmt;
    }

    /**
     * Returns the net assigned value: assignedIn's total minus assignedOut's total, where each
     * total is Cost()+CCAdjustment()+Markup(). Those calls fold in each child's own assignedOut
     * recursively. For example, 100 in and 30 out give 70.
     */
    public double Assigned(){
        double val = 0;
        if(assignedOut!=null) {
            val -=  assignedOut.Cost() + assignedOut.CCAdjustment() + assignedOut.Markup();
        }
        if(assignedIn!=null)  	{
            val += assignedIn.Cost() + assignedIn.CCAdjustment() + assignedIn.Markup();
        }
        return val;
    }

    /**
     * Same net as Assigned(), but each side counts only when its flag is set.
     */
    public double Assigned(boolean includeIn, boolean includeOut){
        double val = 0;
        if(includeOut&&assignedOut!=null)  	{val -= assignedOut.Cost() + assignedOut.CCAdjustment() + assignedOut.Markup();}
        if(includeIn&&assignedIn!=null)  	{val += assignedIn.Cost() + assignedIn.CCAdjustment() + assignedIn.Markup();}
        return val;
    }
    public double AssignedInCost(){
        if(assignedIn!=null)  	{return assignedIn.Cost();}
        return 0;
    }
    public double AssignedOutCost(){
        if(assignedOut!=null)  	{return assignedOut.Cost();}
        return 0;
    }

    /**
     * Starts from the child's cost plus its vetting share at that index. With includeMarkups, it
     * recurses into the child's own assignedIn, so a chain of nested inputs accumulates. Overhead
     * comes from the child's Overhead(int), which depends on the print and distribution settings.
     */
    public double AssignedInCCCost(int ccNumber, boolean includeMarkups, boolean includeOverhead, boolean includeAdjustments){
        if(assignedIn != null) {
            double val = assignedIn.cost[ccNumber]+ assignedIn.VetAdjustment(ccNumber);
            if (includeMarkups) {
                val = val + assignedIn.AssignedInCCCost(ccNumber, includeMarkups, includeOverhead, includeAdjustments);
            }
            if (includeOverhead) {
                val = val + assignedIn.Overhead(ccNumber);
            }
            if (includeAdjustments) {
                val = val + assignedIn.CCAdjustment(ccNumber, includeMarkups) + assignedIn.CCMarkup(ccNumber, includeMarkups);
            }
            return val;
        }
        return 0;
    }

    /**
     * Mirrors AssignedInCCCost for assignedOut. The markup step adds the assignedIn chain of
     * assignedOut through AssignedInCCCost.
     */
    public double AssignedOutCCCost(int ccNumber, boolean includeMarkups, boolean includeOverhead, boolean includeAdjustments){
        if(assignedOut != null) {
            double val = assignedOut.cost[ccNumber]+ assignedOut.VetAdjustment(ccNumber);
            if (includeMarkups) {
                val = val + assignedOut.AssignedInCCCost(ccNumber, includeMarkups, includeOverhead, includeAdjustments);
            }
            if (includeOverhead) {
                val = val + assignedOut.Overhead(ccNumber);
            }
            if (includeAdjustments) {
                val = val + assignedOut.CCAdjustment(ccNumber, includeMarkups) + assignedOut.CCMarkup(ccNumber, includeMarkups);
            }
            return val;
        }
        return 0;
    }
    /**
     * Equals the sum over all indexes of CCCost(ct, true, false, true).
     */
    public double AdjustedCost()
    {return CCCost(true, false, true);}
    /**
     * Sums the two-argument form over every index, from 0 to ccNumber inclusive.
     */
    public double AdjustedCost(boolean includeMarkups)
    {double val = 0;
        for (int ccnumber = 0; ccnumber<=((Project_2)thisProject).ccNumber; ccnumber++)
            val = val + AdjustedCost(ccnumber, includeMarkups);
        return val;}
    public double AdjustedCost(int ccnumber)
    {return CCCost(ccnumber, true, false, true);}
    /**
     * assignedIn's cost, adjustment, muAmt and vetting share are added whatever the flag. For
     * example, cost 100, adjustment 5, muAmt 10 and assignedIn cost 20 give 135 with markups and
     * 120 without.
     */
    public double AdjustedCost(int ccnumber, boolean includeMarkups)
    {double val = cost[ccnumber];
        if (includeMarkups){val+=ccAdjustment[ccnumber] + muAmt[ccnumber]+VetAdjustment(ccnumber);}
        if (assignedIn!=null){
            val += assignedIn.cost[ccnumber] + assignedIn.ccAdjustment[ccnumber] + assignedIn.muAmt[ccnumber]+assignedIn.VetAdjustment(ccnumber);}
        return val;}
    /**
     * Overhead() switches to currency overhead when printOptions.includeCurrencies is set, so the
     * bid value follows that print option.
     */
    public double BidValue(){
        return AdjustedCost() + Overhead();}
    public double BidValue(int ccnumber){
        return AdjustedCost(ccnumber) + Overhead(ccnumber);}
    /**
     * Runs only when useCCDistributions is set, and writes its result into the project's
     * ccOHMarkup. perc sums ccOHMarkup over the included indexes. When perc is 0,
     * ccDistributionFactor becomes toDistribute divided by the included adjusted cost. That factor
     * is kept from earlier when the included cost is 0, and each included index then receives it.
     * Otherwise the included markups are rescaled to sum to 1: included 2 and 6 become 0.25 and
     * 0.75, and excluded entries become 0.
     */
    public void CalculateOverheads(){
        double perc = 0;
        if (((Project_2)thisProject).useCCDistributions){
            double totalToReceiveOH = 0;
            for (int ccnumber = 0; ccnumber<=((Project_2)thisProject).ccNumber; ccnumber++){
                totalToReceiveOH = totalToReceiveOH + (AdjustedCost(ccnumber)*Convert.BooleanToInt(((Project_2) thisProject).includeCCDistributions[ccnumber]));
                perc += Convert.BooleanToInt(((Project_2)thisProject).includeCCDistributions[ccnumber])*((Project_2)thisProject).ccOHMarkup[ccnumber];
            }
            if (perc==0){
                if(totalToReceiveOH!=0) ((Project_2)thisProject).ccDistributionFactor = toDistribute/totalToReceiveOH;
                for (int ccnumber = 0; ccnumber<=((Project_2)thisProject).ccNumber; ccnumber++)
                    ((Project_2)thisProject).ccOHMarkup[ccnumber] = (Convert.BooleanToInt(((Project_2)thisProject).includeCCDistributions[ccnumber])*((Project_2)thisProject).ccDistributionFactor);
            }
            else{
                for (int ccnumber = 0; ccnumber<=((Project_2)thisProject).ccNumber; ccnumber++)
                    ((Project_2)thisProject).ccOHMarkup[ccnumber] =  ((Convert.BooleanToInt(((Project_2)thisProject).includeCCDistributions[ccnumber]))*(((Project_2)thisProject).ccOHMarkup[ccnumber]/perc));
            }
        }
    }

    /**
     * Sets overhead[i] to adjusted cost times the include flag times the ccOHMarkup value that
     * CalculateOverheads() leaves in the project. For example, adjusted cost 200 with 0.25 gives
     * 50. factor is only handed on to the children, and exceptions are swallowed.
     */
    public void CalculateOverheads(double factor){
        try{
            if (((Project_2)thisProject).useCCDistributions){
                for (int ccnumber = 0; ccnumber<=((Project_2)thisProject).ccNumber; ccnumber++){
                    overhead[ccnumber] = AdjustedCost(ccnumber)*Convert.BooleanToInt(((Project_2)thisProject).includeCCDistributions[ccnumber])*(((Project_2)thisProject).ccOHMarkup[ccnumber]);
                }
                if (assignedIn!=null) assignedIn.CalculateOverheads(factor);
                if (assignedOut!=null) assignedOut.CalculateOverheads(factor);
            }
        }catch(Exception e){int x = 0;}
    }

    /**
     * Spreads the total of this object's overhead array over currencies. It first clears
     * currencyOHAmt, then sums each included currency's cost (plus assignedIn's) times its
     * exchange rate into toreceive.
     */
    public void CalculateCurrencyOverheads(){
        double toreceive = 0;
        double totalOverhead = 0;
        int ct;
        for (ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)  totalOverhead += overhead[ct];
        Arrays.fill(currencyOHAmt, 0);
        for (ct = 0; ct<Constants.maxCurrencies; ct++){
            if (((Project_2)thisProject).currencies.includeOH[ct]){
                toreceive += (currencyCost[ct]*((Project_2)thisProject).currencies.exchangeRate[ct]);
                if (assignedIn!=null){
                    toreceive += (assignedIn.currencyCost[ct]*((Project_2)thisProject).currencies.exchangeRate[ct]);
                }
            }
        }
        if (toreceive==0){
            // no currency costs: spread the overhead evenly over the included currencies
            toreceive = 0;
            for (ct = 0; ct<Constants.maxCurrencies; ct++){
                // toreceive now holds the count of included currencies. For example, overhead 90
                // over three included currencies gives 30 each, divided by that currency's rate.
                // With none included, nothing is assigned.
                if (((Project_2)thisProject).currencies.includeOH[ct]){toreceive++;}
            }
            for (ct = 0; ct<Constants.maxCurrencies; ct++){
                if (((Project_2)thisProject).currencies.includeOH[ct]){
                    currencyOHAmt[ct] = ((totalOverhead/toreceive)/((Project_2)thisProject).currencies.exchangeRate[ct]);
                }
            }
        }
        else{
            for (ct = 0; ct<Constants.maxCurrencies; ct++){
                // Each included currency gets its cost (plus assignedIn's) divided by toreceive
                // times the total overhead. When printOptions.includeMarkups is off, every entry
                // stays at the zero set above.
                if (((Project_2)thisProject).printOptions.includeMarkups&&((Project_2)thisProject).currencies.includeOH[ct]){
                    currencyOHAmt[ct] = currencyCost[ct];
                    if (assignedIn!=null){
                        currencyOHAmt[ct] = currencyOHAmt[ct]+assignedIn.currencyCost[ct];
                    }
                    currencyOHAmt[ct] = (currencyOHAmt[ct]/toreceive*totalOverhead);
                }
            }
        }
    }
    /**
     * Adds assignedOut's adjustment recursively but not assignedIn's.
     */
    public double CCAdjustment(){
        double val = 0;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++) val += ccAdjustment[ct];
        if (assignedOut!=null){val += assignedOut.CCAdjustment();}
        return val;
    }
    public double CCAdjustment(int ccnumber, boolean includeMarkups)
    {double val = ccAdjustment[ccnumber];
        return val;
    }
    /**
     * Each child's part comes from its no-argument CCAdjustment, so it also includes that child's
     * assignedOut.
     */
    public double CCAdjustment(boolean includeIn, boolean includeOut)
    {double val = 0;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++) val += ccAdjustment[ct];
        if (includeOut&&assignedOut!=null){val += assignedOut.CCAdjustment();}
        if (includeIn&&assignedIn!=null){val += assignedIn.CCAdjustment();}
        return val;}
    /**
     * Recurses with the same flags, so each nested child is included by the same rules at this
     * index.
     */
    public double CCAdjustment(int ccnumber, boolean includeIn, boolean includeOut)
    {double val = ccAdjustment[ccnumber];
        if (includeOut&&assignedOut!=null) val += assignedOut.CCAdjustment(ccnumber, includeIn, includeOut);
        if (includeIn&&assignedIn!=null) val += assignedIn.CCAdjustment(ccnumber, includeIn, includeOut);
        return val;
    }
    /**
     * Resets the amounts and drops both children. The cc entries, ccMarkup, vetFactor,
     * currencyReceiveOHAmt and thisProject keep their values.
     */
    public void Clear() {
        Arrays.fill(cost,0);

        for(int ct=0;ct<=((Project_2)thisProject).ccNumber;ct++) Arrays.fill(directOH[ct], 0);

        Arrays.fill(ccAdjustment, 0);
        Arrays.fill(overhead, 0);
        Arrays.fill(rawOverhead, 0);
        Arrays.fill(muAmt, 0);
        Arrays.fill(currencyCost, 0);
        Arrays.fill(currencyOHAmt, 0);
        Arrays.fill(currencyOHDistribution, 0);
        toReceiveDistribution = 0;
        toDistribute = 0;
        vetAdjustment = 0;
        rounding = 0;
        putOH = 0;
        receiveOH = 0;
        totalCost = 0;
        ccAssigned = 0;
        assignAmt = 0;
        prescribedOH = 0;
        ohAmt = 0;
        mhrsQty = 0;
        assigned = false;
        assignedIn = null;
        assignedOut = null;
    }
    /**
     * Clears only the plain per-index costs and mhrsQty; adjustments, overheads and markups stay.
     */
    public void ClearCCCosts(){
        Arrays.fill(cost,0);
        mhrsQty = 0;
    }

    /**
     * The copy is built from the same project, so its arrays follow the project's current
     * ccNumber, and its children are cloned recursively.
     */
    public ItemCosts Clone(){
        ItemCosts ic = new ItemCosts((Project_2)thisProject);
        if (assignedIn!=null){
            ic.assignedIn = assignedIn.Clone();
        }
        if (assignedOut!=null){
            ic.assignedOut = assignedOut.Clone();
        }

        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
        {
            ic.cc[ct] 				= cc[ct];
            ic.cost[ct] 			= cost[ct];
            ic.ccAdjustment[ct] 	= ccAdjustment[ct];
            ic.overhead[ct] 		= overhead[ct];
            ic.rawOverhead[ct]		= rawOverhead[ct];
            ic.muAmt[ct] 			= muAmt[ct];
            ic.directOH[ct] = directOH[ct];
        }
        ic.mhrsQty 		= mhrsQty;
        ic.ohAmt 		= ohAmt;
        ic.prescribedOH = prescribedOH;
        ic.assignAmt 	= assignAmt;
        ic.totalCost 	= totalCost;
        ic.receiveOH 	= receiveOH;
        ic.putOH 		= putOH;
        ic.rounding 	= rounding;
        ic.ccAssigned 	= ccAssigned;
        ic.vetAdjustment = vetAdjustment;
        ic.vetFactor = vetFactor;
        ic.assigned = assigned;
        ic.toDistribute = toDistribute;
        ic.toReceiveDistribution = toReceiveDistribution;
        for (int ct = 0; ct<Constants.maxCurrencies; ct++)
        {ic.currencyCost[ct] 				= currencyCost[ct];}
        return ic;
    }

    /**
     * Per index it adds plain cost, vetting share and assignedOut's plain cost, then adds rounding
     * once. For example, costs 40 and 60, assignedOut cost 10 and rounding 0.5 give 110.5.
     */
    public double CCCost()
    {double val = 0;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
        {val += cost[ct]+VetAdjustment(ct);
            if (assignedOut!=null) val += assignedOut.cost[ct];}
        return val+rounding;
    }

    /**
     * Uses no children and no rounding, only cost plus vetting share, with ccAdjustment added on
     * request.
     */
    public double CCCost(boolean includeAdjustment){
        double val = 0;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
        {
            val += cost[ct]+VetAdjustment(ct);
            if (includeAdjustment) val +=  ccAdjustment[ct];
        }
        return val;
    }
    /**
     * Sums the four-argument per-index form over every index.
     */
    public double CCCost(boolean includeMarkups, boolean includeOverhead, boolean includeAdjustments){
        double val = 0;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
        {val += CCCost(ct, includeMarkups, includeOverhead, includeAdjustments);}
        return val;}
    public double CCCost(int ccnumber, boolean includeMarkups){
        double val = 0;
        // With markups it returns the adjusted cost plus Overhead(ccnumber); otherwise it returns
        // cost, vetting share and assignedOut's cost and vetting share.
        if (includeMarkups) return AdjustedCost(ccnumber, includeMarkups) + Overhead(ccnumber);
        val = cost[ccnumber]+VetAdjustment(ccnumber);
        if (assignedOut!=null){val += assignedOut.cost[ccnumber]+assignedOut.VetAdjustment(ccnumber);}
        return val;
    }
    /**
     * Base is cost plus vetting share. Markups add the assignedIn chain without its overhead, and
     * adjustments add ccAdjustment plus Markup(ccNumber, includeMarkups). That markup includes
     * assignedIn's and subtracts assignedOut's when includeMarkups is set.
     */
    public double CCCost(int ccNumber, boolean includeMarkups, boolean includeOverhead, boolean includeAdjustments){
        double val = cost[ccNumber] + VetAdjustment(ccNumber);
        if (includeMarkups) val = val + AssignedInCCCost(ccNumber, includeMarkups, false, includeAdjustments);
        if (includeOverhead) val = val + Overhead(ccNumber);
        if (includeAdjustments) val = val + CCAdjustment(ccNumber, includeMarkups) + CCMarkup(ccNumber, includeMarkups);
        return val;
    }
    public double CCCost(boolean detailedFlag, int ccnumber)
    {double val = cost[ccnumber]+VetAdjustment(ccnumber);
        if (detailedFlag) return val;
        return val;
    }
    /**
     * Moves raw overhead into overhead, scaled by conversion, and zeroes the raw value. This
     * applies recursively to the children. For example, raw 40 with conversion 1.5 adds 60. A
     * second call adds nothing, because raw is already 0. Exceptions are swallowed.
     */
    public void ConvertRawOverhead(double conversion){
        try{
            for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++){
                overhead[ct] += rawOverhead[ct] * conversion;
                rawOverhead[ct] = 0;
            }
            if (assignedIn!=null) assignedIn.ConvertRawOverhead(conversion);
            if (assignedOut!=null) assignedOut.ConvertRawOverhead(conversion);
        }catch(Exception e){int x= 0;}
    }

    /**
     * Same as CCCost(): cost, vetting, assignedOut cost and rounding.
     */
    public double Cost(){
        return CCCost();
    }

    /**
     * With adjustments it returns BidValue(), which adds markups, adjustments and overhead.
     */
    public double Cost(boolean includeAdjustments){
        if(includeAdjustments){
            return BidValue();
        }
        return Cost();
    }

    /**
     * Recalculates currencyOHAmt first, so calling this changes object state. It then converts
     * each currency's overhead to a common value with its exchange rate.
     */
    public double CurrencyOverhead(){
        double val = 0;
        CalculateCurrencyOverheads();
        for (int ct = 0; ct<Constants.maxCurrencies; ct++){
            val += CurrencyOverhead(ct)*((Project_2)thisProject).currencies.exchangeRate[ct];
        }
        return val;
    }

    /**
     * The result is in the currency's own units, and assignedIn contributes only its
     * currencyOHAmt, not its distribution.
     */
    public double CurrencyOverhead(int ct){
        double val = currencyOHAmt[ct]+ currencyOHDistribution[ct];
        if (assignedIn!=null) val+=assignedIn.currencyOHAmt[ct];
        return val;
    }

    /**
     * Column-0 direct overhead of this object plus that of assignedIn; assignedOut is not counted.
     */
    public double DirectOH(){
        double val = DirectOHCost();
        if (assignedIn!=null){
            val += assignedIn.DirectOHCost();
        }
        return val;
    }
    public double DirectOHCost(){
        double val = 0;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)(val)+=directOH[ct][0];
        return val;
    }
    public void DistributeOverhead(double toDo)
    {
        if (((Project_2)thisProject).useCCDistributions) {
            totalCost = 0;
            for (int ct = 0; ct <= ((Project_2) thisProject).ccNumber; ct++) {
                if (((Project_2) thisProject).includeCCDistributions[ct]) totalCost += CCCost(ct, true, false, true);
            }
        }
        else{
            totalCost = CCCost(true,false,true);
        }

        // When there is no cost base, the whole amount goes to the last cost centre.
        if (totalCost==0)
        {
            overhead[((Project_2) thisProject).ccNumber] = toDo;
            return;
        }
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
        {
            if (((Project_2)thisProject).useCCDistributions)  overhead[ct]=(CCCost(ct, true,false,true)*toDo/totalCost)*Convert.BooleanToInt(((Project_2)thisProject).includeCCDistributions[ct]);
            else  overhead[ct]=(CCCost(ct, true,false,true)*toDo/totalCost);
        }
    }
    /**
     * Same base and shares as DistributeOverhead, but it fills rawOverhead, which
     * ConvertRawOverhead later moves into overhead.
     */
    public void DistributeRawOverhead(double toDo)
    {
        if (((Project_2)thisProject).useCCDistributions) {
            totalCost = 0;
            for (int ct = 0; ct <= ((Project_2) thisProject).ccNumber; ct++) {
                if (((Project_2) thisProject).includeCCDistributions[ct]) totalCost += CCCost(ct, true, false, true);
            }
        }
        else{
            totalCost = CCCost(true,false,true);
        }

        // With no cost base, all raw overhead goes to the last cost centre, as in
        // DistributeOverhead.
        if (totalCost==0)
        {
            rawOverhead[((Project_2) thisProject).ccNumber] = toDo;
            return;
        }
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++)
        {
            if (((Project_2)thisProject).useCCDistributions)  rawOverhead[ct]=(CCCost(ct, true,false,true)*toDo/totalCost)*Convert.BooleanToInt(((Project_2)thisProject).includeCCDistributions[ct]);
            else  rawOverhead[ct]=(CCCost(ct, true,false,true)*toDo/totalCost);
        }
    }
    /**
     * Returns ohAmt times the index's share of CCCost(true). For example, ohAmt 50 with index cost
     * 20 of 100 gives 10. A zero total yields an infinite or NaN double rather than an exception.
     */
    public double OHCost(int costcategory, boolean includeCCAdjust, boolean includeAssigned)
    {double val = CCCost(costcategory,false,false,includeCCAdjust);
        val = (ohAmt*val) / CCCost(true);
        return val;
    }
    /**
     * Delegates to Markup(int, boolean), which nets assignedIn and assignedOut when includeMarkups
     * is set.
     */
    public double CCMarkup(int ccnumber,boolean includeMarkups)
    {return Markup(ccnumber,includeMarkups);}
    /**
     * With markup it returns cost plus vetting plus ccAdjustment. Without, it returns cost plus
     * vetting, with rounding added only when rounded is set.
     */
    public double ItemCost(boolean includeMarkup, boolean rounded, boolean includeVetting)
    {if (includeMarkup)
        return CCCost(includeMarkup);
        double val = CCCost(false);
        if (rounded) val+= rounding;
        return val;
    }
    /**
     * Both this object's and assignedIn's mhrsQty are scaled by the project's ohMhrsFactor.
     */
    public double Manhours()
    {double val = mhrsQty*((Project_2)thisProject).ohMhrsFactor;
        if (assignedIn!=null) val+=assignedIn.mhrsQty*((Project_2)thisProject).ohMhrsFactor;
        return val;}
    /**
     * Starts from rounding, adds every muAmt, then adds assignedOut's Markup() recursively.
     */
    public double Markup(){
        double val = rounding;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++) val += muAmt[ct];
        if (assignedOut!=null)val += assignedOut.Markup();
        return val;
    }
    /**
     * Adds assignedOut's markup at the same index recursively; assignedIn is not counted.
     */
    public double Markup(int ccnumber){
        double val = muAmt[ccnumber];
        if (assignedOut!=null) val+=assignedOut.Markup(ccnumber);
        return val;
    }

    /**
     * Takes a percentage of plain cost, including assignedOut's. For example, cost 200 with 15
     * gives 30.
     */
    public double Markup(int ccnumber,double percentMarkup)
    {double val = cost[ccnumber];
        if (assignedOut!=null) val+=assignedOut.cost[ccnumber];
        return val*percentMarkup/100.0;}
    /**
     * Each child's part comes from its no-argument Markup(), so it carries that child's rounding
     * and its assignedOut chain.
     */
    public double Markup(boolean includeIn, boolean includeOut)
    {double val = rounding;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++) val += muAmt[ct];
        if (includeIn&&assignedIn!=null)val+= assignedIn.Markup();
        if (includeOut&&assignedOut!=null)val+= assignedOut.Markup();
        return val;}
    /**
     * With includeMarkups set, it adds assignedIn's markup and subtracts assignedOut's, recursing
     * with the same flag.
     */
    public double Markup(int ccnumber,boolean includeMarkups){
        double val = muAmt[ccnumber];
        if (includeMarkups){
            if (assignedIn!=null) val += assignedIn.Markup(ccnumber,includeMarkups);
            if (assignedOut!=null) val -= assignedOut.Markup(ccnumber,includeMarkups);
        }
        return val;
    }
    /**
     * In currency mode it returns CurrencyOverhead(), which also recalculates currencyOHAmt.
     */
    public double Overhead(){
        double val = 0;
        if(((Project_2)thisProject).printOptions.includeCurrencies) return CurrencyOverhead();
        for (int ct = 0; ct <= ((Project_2) thisProject).ccNumber; ct++) val = val + Overhead(ct);
        return val;
    }
    /**
     * Sums stored overhead only; no print option or distribution setting changes the result.
     */
    public double Overhead(boolean includein, boolean includeout){
        double val = 0;
        for (int ct = 0; ct <= ((Project_2) thisProject).ccNumber; ct++){
            val = val + overhead[ct];
            if (includein && assignedIn != null) val = val + assignedIn.overhead[ct];
            if (includeout && assignedOut != null) val = val + assignedOut.overhead[ct];
        }
        return val;
    }
    public double Overhead(int ccnumber, boolean includein, boolean includeout){
        double val = overhead[ccnumber];
        if (includein && assignedIn != null) val = val + assignedIn.overhead[ccnumber];
        if (includeout && assignedOut != null) val = val + assignedOut.overhead[ccnumber];
        return val;
    }

    /**
     * The tests run in a fixed order. Currency mode passes ccnumber on as a currency index.
     * Without distributions, the stored value is returned. Otherwise the project's own itemCosts
     * column 0 is scaled by this object's share of its column 1, then column 2 is added; for
     * example, 300 x 200 / 1000 gives 60. ccOHProrataToCC overrides this with column 1 times
     * ccOHPerc plus column 2 for included indexes, and column 2 alone for excluded ones.
     */
    public double Overhead(int ccnumber){
        double val = 0;
        val = overhead[ccnumber];

        if(((Project_2)thisProject).printOptions.includeCurrencies) return CurrencyOverhead(ccnumber);
        if (!((Project_2)thisProject).useCCDistributions) return val;
        if (((Project_2)thisProject).itemCosts.directOH[ccnumber][1]!=0) val = ((Project_2)thisProject).itemCosts.directOH[ccnumber][0] * directOH[ccnumber][1] / ((Project_2)thisProject).itemCosts.directOH[ccnumber][1];
        val += directOH[ccnumber][2];
        if(((Project_2)thisProject).ccOHProrataToCC){
            if(((Project_2)thisProject).includeCCDistributions[ccnumber]) return((directOH[ccnumber][1])* ((Project_2)thisProject).ccOHPerc[ccnumber]+directOH[ccnumber][2]);
            return directOH[ccnumber][2];
        }
        return val;
    }

    /**
     * Adds assignedIn's raw overhead but not assignedOut's.
     */
    public double RawOverhead(){
        double val = 0;
        for (int ct = 0; ct<=((Project_2)thisProject).ccNumber; ct++){
            val += rawOverhead[ct];
            if (assignedIn!=null)val += assignedIn.rawOverhead[ct];
        }
        return val;
    }

    /**
     * Rounding counts only when markup is included.
     */
    public double Rounding(boolean includeMarkup){
        if (includeMarkup) return rounding;
        return 0;
    }

    /**
     * Adds assignedOut's amount, whereas ToReceiveDistribution adds assignedIn's.
     */
    public double ToDistribute(){
        double val = toDistribute;
        if (assignedOut!=null) val += assignedOut.toDistribute;
        return val;
    }

    public double ToReceiveDistribution(){
        double val = toReceiveDistribution;
        if (assignedIn!=null) val += assignedIn.toReceiveDistribution;
        return val;
    }

    /**
     * Always returns 0; the per-index overload carries the vetting adjustment.
     */
    public double VetAdjustment(){
        return 0.0;
    }
    /**
     * The vetting adjustment is spread by each cost centre's share of the plain cost. For example,
     * an adjustment of 10 over costs 20 and 80 gives 2 and 8. It applies only when vetting is
     * included, the adjustment is non-zero and the costs do not sum to zero.
     */
    public double VetAdjustment(int ccnumber){
        if (((Project_2)thisProject).includeVettingFlag && vetAdjustment!=0){
            double cctotal = 0;
            // The share base is plain cost only, without adjustments, markups or children.
            for (int ct=0;ct<=((Project_2)thisProject).ccNumber;ct++) cctotal += cost[ct];
            if (cctotal==0) return 0.0;
            return vetAdjustment * cost[ccnumber]/cctotal;
        }
        return 0.0;
    }

}
