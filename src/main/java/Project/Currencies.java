/*
 * Holds a fixed table of currencies (code, name, exchange rate and whether each receives
 * overhead), loads and saves it as a line-based project file, and uses it to split resource and
 * item costs by currency. The constructor loads the file, then CalculateCurrencyTotals fills the
 * cost buckets that GetCurrencyCost reads. The overhead methods work on an ItemCosts whose
 * per-currency costs are turned into base value by multiplying by exchangeRate. Edit shows a modal
 * dialog whose Accept button copies its fields back into the arrays and saves. bidRate is the
 * index of the bid currency, and defaultCurrency is the index that unknown codes fall back to.
 */
package Project;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import Common.ioFile;

import GUI.CCSDialog;
import GUI.GUI_2;

import General.VJClient;

import Tables.EWSTable;

import Worksheets.ItemCosts;
import Worksheets.RCQTY;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class Currencies 
    {
    public Project_2 thisProject;
    public String fileName;
    /**
     * The arrays are indexed by currency slot and have one slot more than Constants.maxCurrencies;
     * that last slot is named "Undefined" when no file exists, and it is never read from or
     * written to the file.
     */
    public String[] code;
    public String[] name;    
    public double[] exchangeRate;
    /**
     * Per-currency totals in each currency's own units, filled by CalculateCurrencyTotals and
     * zeroed, together with undefined, by ClearTotals.
     */
    public double cost[];
    /**
     * Set by CalculateCurrencyOHFactors; zero for currencies that do not receive overhead.
     */
    public double ohFactor[];
    public double undefined;
    /**
     * Whether each currency receives a share of overhead; the dialog keeps at least one box
     * ticked.
     */
    public boolean[] includeOH;
    /**
     * Set by typing in a rate field or by changing the bid currency in Edit; on Accept it triggers
     * a rerate.
     */
    public boolean altered = false;
    /**
     * True when the resource table has a "PURCH/P" column, which is where CalculateCurrencyTotals
     * reads prices from.
     */
    public boolean exist = false;
    /**
     * Index of the bid currency; its rate field is locked in Edit, and its rate is forced to 1 if
     * it loads as zero.
     */
    public int bidRate;
    /**
     * Index that FindCurrency returns for unknown codes; Load sets it to the last slot whose rate
     * is exactly 1, and otherwise it keeps its earlier value, 0 at first.
     */
    public int defaultCurrency;

    @Override
    protected void finalize () throws Throwable 
        {
        try
            {
            if (Constants.debugMode)
                System.out.println ("Finalizing Currencies");
            }
        catch (Exception e) { }
        finally { super.finalize(); }
        }
        
    public void dispose ()
        {
        try
            {
            thisProject = null;
            }
        catch (Exception e)
            {
            VJClient.ExceptionError ("dispose()", e);
            }
        }
        
    /**
     * Load must run after the arrays are built because it fills them; a zero bid rate is then
     * replaced by 1 so the bid currency starts with a usable rate.
     */
    public Currencies (Project_2 proj)
        {
        thisProject = proj;
        fileName = thisProject.SetProjectFileName ("Currencies");

        code = new String[Constants.maxCurrencies+1];
        name = new String[Constants.maxCurrencies+1];
        exchangeRate = new double[Constants.maxCurrencies+1];
        cost = new double[Constants.maxCurrencies+1];
        ohFactor = new double[Constants.maxCurrencies+1];
        includeOH = new boolean[Constants.maxCurrencies+1];
        Load ();
        if (exchangeRate[bidRate] == 0)
            exchangeRate[bidRate] = 1;
        exist =  proj.localResources.td.FindColumn("PURCH/P") >= 0;
        }

    /**
     * For each resource with a nonzero quantity, adds quantity × purchase price × factor to the
     * bucket of the currency in its "CURR/N" column. Blank or unknown codes land in
     * defaultCurrency because FindCurrency falls back to it. rcqty.nullValue is then added to the
     * default bucket as it is, without the factor. Example: qty 3, price 10, factor 2 adds 60 to
     * that currency.
     */
    public void CalculateCurrencyTotals (RCQTY rcqty, double factor)
        {
        ClearTotals ();
        for (int ct = 0; ct < thisProject.localResources.GetSize(); ct++)
            if (rcqty.qty[ct] != 0) 
                {
                String currencyName = thisProject.localResources.td.GetString(ct, CurrencyNameColumn ());
                int whichCurrency = FindCurrency (currencyName);
                if (whichCurrency < 0) // Undefined Currency
                    undefined += rcqty.qty[ct] * thisProject.localResources.GetRate (ct) * factor;
                else cost[whichCurrency] += rcqty.qty[ct] 
                    * thisProject.localResources.td.GetValue (ct, thisProject.localResources.td.FindColumn ("PURCH/P")) * factor;
                }
        cost[defaultCurrency] += rcqty.nullValue;
        }
        
  
    /**
     * Fills costs[0..maxCurrencies-1] with the marked-up cost per currency, summed over every item
     * of the element's EWS table; costs stays all zero when the element has no EWS. Each item's
     * overhead plus rounding is spread across currencies by MarkedUpCost.
     */
    public void CalculateElementBreakdown (int element, double[] costs)
        {
        int ct;
        for (ct = 0; ct < Constants.maxCurrencies; ct++)
            costs[ct] = 0;

        if (thisProject.EWSExists (element)) 
            {
            EWSTable ews = new EWSTable (thisProject, element, "EWS"+element);
            // Sets the item position to -1 before FindNextItem steps through the table.
            ews.item.unitRow = -1;
            while (ews.item.FindNextItem (false))
                {
                // Fills ews.item.itemCosts, whose currency costs and overhead amounts are read
                // next.
                ews.item.CollectDisbursement (null, 1, true, true);
                double markup = ews.item.itemCosts.ohAmt + ews.item.itemCosts.rounding;
                for (ct = 0; ct < 10; ct++)
                    {
                    double itemcost = MarkedUpCost (ct, markup, ews.item.itemCosts);
                    costs[ct] += itemcost;
                    }
                }
            // Releases the table built for this call.
            ews.dispose ();
            }
        }

    /**
     * Lowers toReceiveDistribution by the share that belongs to currencies not receiving overhead,
     * each share being that currency's base value over ic.Cost(). Example: Cost 1000, an excluded
     * currency with cost 200 at rate 1 and toReceiveDistribution 50 give an adjustment of 10,
     * leaving 40. When Cost() is zero, nothing is subtracted.
     */
    public void AdjustToReceiveOH (ItemCosts ic)
        {
        double adjust = 0;
        for (int ct = 0; ct < Constants.maxCurrencies; ct++)
            if (!includeOH[ct])
                if (ic.Cost() != 0)
                    adjust += ic.currencyCost[ct] * exchangeRate[ct] * ic.toReceiveDistribution / ic.Cost();
        ic.toReceiveDistribution -= adjust;
        }
        

    /**
     * toreceive is the sum of the base value of each included currency's cost net of its overhead
     * amount. The per-currency numerator and denominator then cancel, so every included currency
     * with a nonzero base cost gets the same factor, toDistribute / toreceive, for example 100 /
     * 400 = 0.25; every other currency gets 0.
     */
    public void CalculateCurrencyOHFactors (ItemCosts ic)
        {
        double toreceive = 0;
        for (int ct = 0; ct < Constants.maxCurrencies; ct++)
            if (includeOH[ct])
                toreceive += (ic.currencyCost[ct] - ic.currencyOHAmt[ct]) * exchangeRate[ct];
        for (int ct = 0; ct < Constants.maxCurrencies; ct++)
            if (includeOH[ct] && toreceive != 0 && (ic.currencyCost[ct]*exchangeRate[ct]) != 0)
                ohFactor[ct] = ic.toDistribute / toreceive * (ic.currencyCost[ct] - ic.currencyOHAmt[ct]) * exchangeRate[ct] 
                    / ((ic.currencyCost[ct] - ic.currencyOHAmt[ct]) * exchangeRate[ct]);
            else ohFactor[ct] = 0;
        }
  
        /**
         * Zeroes every bucket, the extra slot included, and the undefined total, ready for a new
         * CalculateCurrencyTotals pass.
         */
        public void ClearTotals ()
        {
        java.util.Arrays.fill (cost, 0.0);
        undefined = 0.0;
        }
        
    /**
     * The column helpers look up a header in the resource table and return FindColumn's result,
     * which the constructor treats as absent when it is negative.
     */
    public int CurrencyNameColumn ()
        {
        return thisProject.localResources.td.FindColumn ("CURR/N");
        }    
    
    public String DefaultCurrencyName ()
        {
        return name[defaultCurrency];
        }
        
    public int EstimateRateColumn ()
        {
        return thisProject.localResources.td.FindColumn ("EstRate");
        }

    public int ExchangeRateColumn ()
        {
        return thisProject.localResources.td.FindColumn ("EX RATE");
        }
        
    /**
     * Returns the cost of currency whichOne plus its share of toMarkup, in that currency's own
     * units; only slots 0 to 9 are summed. Shares follow each currency's base value (cost × rate)
     * over the total of the currencies that receive overhead, and a currency outside that set gets
     * its cost back unchanged. Example: toMarkup 30, included A 100 at rate 1 and B 50 at rate 2
     * give a total of 200; B's share is 30 × 100 / 200 = 15 in base, which is 7.5 in its own
     * units, so the result is 57.5.
     */
    public double MarkedUpCost (int whichOne, double toMarkup,  ItemCosts itemCosts)
        {
        double totalCost = 0, markUp = 0;
        int ct;

        for (ct = 0; ct < 10; ct++)
            if (includeOH[ct])
                totalCost += itemCosts.currencyCost[ct] * exchangeRate[ct];
        if (totalCost != 0)
            {
            if (!includeOH[whichOne])
                return itemCosts.currencyCost[whichOne];
            else markUp = toMarkup * itemCosts.currencyCost[whichOne] * exchangeRate[whichOne] / totalCost;
            return itemCosts.currencyCost[whichOne] + markUp / exchangeRate[whichOne];
            }
        else for (ct = 0; ct < 10; ct++) //    NOTHING SELECTED, USE TOTAL_COST WITHOUT REFERENCE TO SELECTION 
            totalCost += itemCosts.currencyCost[ct] * exchangeRate[ct];
        if (totalCost != 0)
            markUp = toMarkup * itemCosts.currencyCost[whichOne] * exchangeRate[whichOne] / totalCost;
        return itemCosts.currencyCost[whichOne] + markUp / exchangeRate[whichOne];
        }
       
    public int PurchasePriceColumn ()
        {
        return thisProject.localResources.td.FindColumn ("PURCH/P");
        }
        
    /**
     * Builds a modal dialog with one row per currency slot; edits stay in the fields until Accept
     * copies them back, except bidRate, which the radio buttons change at once.
     */
    public void Edit (JFrame f)
        {
        int width = 550, depth = 330;
                
        CCSDialog d = new CCSDialog (f, "Editing Exchange Rates", true, 0, 0, width, depth);
        final JTextField[] jtfName = new JTextField[Constants.maxCurrencies];
        final JTextField[] jtfCode = new JTextField[Constants.maxCurrencies];
        final JTextField[] jtfRate = new JTextField[Constants.maxCurrencies];
        final JCheckBox[] cbOH = new JCheckBox[Constants.maxCurrencies];
        // Starts from the project's current ignoreCurrencies setting and is written back on
        // Accept.
        final JCheckBox ignorecurrencies = GUI_2.AddCheckBox (d.c, 20, 255, 150, 20, "Ignore Currencies", 10, thisProject.printOptions.ignoreCurrencies);
        final JRadioButton[] jrbDefault = new JRadioButton[Constants.maxCurrencies];

        //Create button listener
        ActionListener defaultBidListener = new ActionListener () 
            {
            // Each radio button's name is its row index. A row whose rate reads as zero cannot
            // become the bid currency, so its button is put back to its prior state. Otherwise
            // every rate is divided by newRatio = new bid rate / old bid rate, so the new bid
            // currency takes the old bid's rate: with the old bid at 1 and the new at 0.8, the new
            // one becomes 1 and the old one 1.25.
            public void actionPerformed (ActionEvent e) 
                {
                JRadioButton jrb = (JRadioButton) e.getSource();
                int whichButton = Convert.StringToInt (jrb.getName ());

                if (Convert.StringToDouble (jtfRate[whichButton].getText()) == 0)
                    {
                    jrb.setSelected (whichButton == bidRate);
                    return;
                    }
                // Rescaling is skipped when the old bid rate is zero, but bidRate still moves to
                // the new row below.
                if (whichButton != bidRate)
                if (Convert.StringToDouble (jtfRate[bidRate].getText()) != 0)
                    {
                    altered = true;
                    jtfRate[bidRate].setEnabled (true);
                    jrbDefault[bidRate].setSelected (false);
                    jtfRate[whichButton].setEnabled (false);
                    jrbDefault[whichButton].setSelected (true);
                    double newRatio = Convert.StringToDouble (jtfRate[whichButton].getText()) 
                        / Convert.StringToDouble (jtfRate[bidRate].getText());
                    for (int ct = 0; ct < Constants.maxCurrencies; ct++)
                        {
                        if (ct != whichButton)
                            {
                            jtfRate[ct].setEnabled (true);
                            jrbDefault[ct].setSelected (false);
                            }
                        jtfRate[ct].setText (Convert.DoubleToString
                            (Convert.StringToDouble (jtfRate[ct].getText()) / newRatio));
                        }
                    }
                // bidRate is written directly here, not on Accept.
                bidRate = whichButton;
                }
            };

        //Create an anonymous key listener to listen for key events
        KeyAdapter rateListener = new KeyAdapter () 
            {
            // One listener instance serves all rate fields, so entry and jtf hold the field and
            // text from the most recent key press.
            String entry;
            JTextField jtf;
            char c;

            // Takes a snapshot of the text before the key takes effect so that a rejected key can
            // be undone.
            public void keyPressed (KeyEvent ke)
                {
                jtf = (JTextField) ke.getSource ();
                entry = jtf.getText ();
                }

            public void keyReleased (KeyEvent kr)
                {
                // Any key release in a rate field counts as a change, even a rejected one.
                altered = true;
                c = kr.getKeyChar();
                if (c == '.') return;

                // digits and control keys are accepted, anything else restores the previous text
                switch (Character.getType (kr.getKeyChar())) 
                    {
                    case Character.UNASSIGNED:
                    case Character.CONTROL:
                        return;
                    case Character.DECIMAL_DIGIT_NUMBER:
                        return;
                    default:
                        jtf.setText (entry);
                    }
                }
            };

        d.noButton.setText ("Cancel");
        d.yesButton.setText ("Accept");
        d.yesButton.addActionListener (new ActionListener()
            {
            // Copies every row back and saves; a rerate is requested only if altered is set, and
            // edits to codes, names or OH boxes alone do not set it here.
            public void actionPerformed (ActionEvent ae)
                {
                for (int ct = 0; ct < Constants.maxCurrencies; ct++)
                    {
                    code[ct] = jtfCode[ct].getText();
                    name[ct] = jtfName[ct].getText();
                    exchangeRate[ct] = Convert.StringToDouble(jtfRate[ct].getText());
                    includeOH[ct] = cbOH[ct].isSelected();
                    }
                thisProject.printOptions.ignoreCurrencies = ignorecurrencies.isSelected ();
                Save ();
                if (altered)
                    {
                    thisProject.doRerate = true;
                    thisProject.recalcMonitor.TagRCF(true);
                    }
                d.dispose ();
                }
            });

        //Add field headers
        GUI_2.AddLabel (d.c, 5, 5, 80, 20, "Code", 9);
        GUI_2.AddLabel (d.c, 90, 5, 200, 20, "Currency Name", 9);
        GUI_2.AddLabel (d.c, 295, 5, 150, 20, "Exchange Rate", 9);
        GUI_2.AddLabel (d.c, 450, 2, 50, 20, "<html>Is Bid<br>Currency</html>", 9);
        GUI_2.AddLabel (d.c, 500, 2, 50, 20, "<html>Receive<br>OH</html>", 9);
        
        // Each slot gets a row 25 pixels below the one before, starting at y = 30.
        for (int ct = 0; ct < Constants.maxCurrencies; ct++)
            {
            jtfCode[ct] = GUI_2.AddUpperCaseTextField (d.c, 5, 30+25*ct, 80, 20, code[ct], 10);
            
            jtfName[ct] = GUI_2.AddTextField (d.c, 90, 30+25*ct, 200, 20, name[ct], 10);
            
            jtfRate[ct] = GUI_2.AddTextField (d.c, 295, 30+25*ct, 150, 20, Convert.DoubleToString(exchangeRate[ct]), 10);
            // The names of the rate field and the radio button carry the row index that
            // defaultBidListener reads back.
            jtfRate[ct].setName (Integer.toString (ct));
            jtfRate[ct].addKeyListener (rateListener);
                    
            jrbDefault[ct] =  GUI_2.AddRadioButton (d.c, 450, 30+ 25*ct, 50, 20, "", 10, (bidRate==ct));
            jrbDefault[ct].addActionListener (defaultBidListener);
            jrbDefault[ct].setName (Integer.toString (ct));

            cbOH[ct] = GUI_2.AddCheckBox (d.c, 500, 30+25*ct, 50, 20, "", 10, includeOH[ct]);
            // If a click leaves no OH box ticked, all of them are ticked again, so at least one
            // currency receives overhead.
            cbOH[ct].addMouseListener (new MouseAdapter ()
                {
                public void mouseClicked (MouseEvent me)
                    {
                    for (int bct = 0; bct < Constants.maxCurrencies; bct++)
                        if (cbOH[bct].isSelected ()) return;
                    for (int bct = 0; bct < Constants.maxCurrencies; bct++)
                        cbOH[bct].setSelected (true);
                    }
                });
            }
        // The bid currency's rate cannot be typed in; it changes only through rescaling.
        jtfRate[bidRate].setEnabled (false);
        Utilities.PositionInFrame (thisProject.frame, d);
        d.setVisible (true);
        }
        
    /**
     * Matches exactly against every slot, the extra one included, and returns the first match;
     * null, empty or unknown codes give defaultCurrency.
     */
    public int FindCurrency (String currencyCode)
        {
        if (currencyCode != null)
            if (currencyCode.length () > 0)
                for (int ct = 0; ct < code.length; ct++)
                    if (currencyCode.equals (code[ct]))
                        return ct;
        return defaultCurrency;
        }
        
    /**
     * Reads the bucket filled by the last CalculateCurrencyTotals; an unknown name gives the
     * default currency's bucket.
     */
    public double GetCurrencyCost (String currencyname)
        {
        int whichCurrency = FindCurrency (currencyname);
        if (whichCurrency < 0)
            {
            return undefined;
            }
		return cost[whichCurrency];
        }

    /**
     * An unknown code gives the default currency's rate.
     */
    public double GetExchangeRate (String currencyCode)
        {
        int ct = FindCurrency (currencyCode);
        if (ct > -1)
            return exchangeRate[ct];
        return 0;
        }
        
    /**
     * Resets ignoreCurrencies first, so a missing file, or one that ends before that line, leaves
     * it false. The file holds, for each slot, a code field, a name field and a rate line, then
     * the bid index, then optionally one OH flag per slot and the ignore flag; the eof checks let
     * shorter files load.
     */
    public void Load ()
        {
        ioFile iof = new ioFile (fileName);
        thisProject.printOptions.ignoreCurrencies = false;
        if (iof.Exists ()) 
            {
            if (iof.OpenReadOnly ()) 
                {
                for (int ct = 0; ct < Constants.maxCurrencies; ct++)
                    {
                    code[ct] = iof.get_field ();
                    name[ct] = iof.get_field ();
                    exchangeRate[ct] = Convert.StringToDouble (iof.get_line ()) ;
                    // The last slot with a rate of exactly 1 becomes the default currency.
                    if (exchangeRate[ct] == 1)
                        defaultCurrency = ct;
                    }
                bidRate = Convert.StringToInt (iof.get_line ());
                if (!iof.eof ())
                    {
                    for (int ct = 0; ct < Constants.maxCurrencies; ct++)
                        includeOH[ct] = iof.get_boolean_line ();
                    }
                thisProject.printOptions.currenciesFlag = true;
                if (!iof.eof ())
                    thisProject.printOptions.ignoreCurrencies = iof.get_boolean_line ();
                iof.close ();
                }
            else iof.UnAvailable ("Loading Currencies");
            }
        else 
            {
            for (int ct = 0; ct < Constants.maxCurrencies; ct++)
                {
                code[ct] = "";
                name[ct] = "";
                exchangeRate[ct] = 0;
                includeOH[ct] = false;
                }
            // The extra slot is named "Undefined", and bidRate starts at slot 8.
            code[Constants.maxCurrencies] = "";
            name[Constants.maxCurrencies] = "Undefined";
            exchangeRate[Constants.maxCurrencies] = 0;
            bidRate = 8;
            }
        }

    /**
     * Writes in the layout that Load reads; the extra slot is not saved.
     */
    public void Save ()
        {
        ioFile iof = new ioFile (fileName);
        if (iof.Create () && iof.OpenReadWrite ()) 
            {
            for (int ct = 0; ct < Constants.maxCurrencies; ct++)
                {
                iof.put_field (code[ct]);
                iof.put_field (name[ct]);
                iof.put_line (Convert.DoubleToString (exchangeRate[ct]));
                }
            iof.put_line (Integer.toString (bidRate));
            for (int ct = 0; ct < Constants.maxCurrencies; ct++)
                iof.put_line (includeOH[ct]);
            iof.put_line (thisProject.printOptions.ignoreCurrencies);
            iof.close ();
            }
        else iof.UnAvailable ("Saving Currencies");
        }

        
    /**
     * True only for a non-empty code that matches one of slots 0 to 9.
     */
    public boolean ValidateCurrencyCode (String cde)
        {
        if (cde.length () > 0)
            for (int ct = 0; ct < 10; ct++)
                if (cde.equals (code[ct]))
                    return true;
        return false;
        }
        
    }
