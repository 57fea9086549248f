/*
 * Holds a project's cash-flow report settings and stores them in a per-job text file, one value
 * per line. The constructor loads the file at once. When the file cannot be opened for reading,
 * the current defaults are written out instead. Load and Save use the same fixed field order, so a
 * field added to one must go in the other at the same position. Edit opens
 * CashFlowPreferencesDialog on this object, while CashFlowOptionsPanel changes the public fields
 * directly.
 */
package Printing;

import Common.Constants;
import Common.Convert;
import Common.ioFile;

import General.VJClient;

import Project.Project_2;

public class CashFlowPreferences
{
    public String contractStartDate = "";
    public String constructionPeriod = "";
    public String incomeCC = "";
    public String reportTitle = "Cash Flow Chart";
    public String labelXAxis = "Months";
    public String labelYAxis = "Cash Flow";
    public String profitAllowance = "";
    public double advancedPaymentAmount = 0.0;
    public double progressPaymentRetention = 0.0;
    /**
     * Neither Load nor Save handles this field, so each new instance starts with this default.
     */
    public double profitprorata = 0.0;
    public int startYear = 2009;
    public int startMonth = 1;
    public int startLag = 0;
    public int progressPaymentLag = 0;
    /**
     * Profit method code: 0 as a percentage, 1 calculated from a 'CC' code, 2 as a lump sum,
     * matching the options panel's radio buttons.
     */
    public int profitType = 0;
    public boolean companyReport = true;
    public boolean clientReport = false;
    public boolean sectionReport = false;
    public boolean standardXLSReport = true;
    public boolean ccXLSReport = false;
    /**
     * Not stored by Save or read by Load.
     */
    public boolean clickedCancel = false;
    public boolean showChart = true;
    public boolean createXLSReport = false;
    public boolean cumulativeCF = false;
    public boolean showProfitSeparately = false;
    public boolean percentInCost = false;
    public int advancedPaymentReturnTerm = 0;
    public int advancedPaymentReturnTermNumber = 0;

    /**
     * FileName and the no-argument Edit read this, so call neither after dispose has cleared it.
     */
    Project_2 thisProject;

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            if (Constants.debugMode)
                System.out.println( "Finalizing CashFlowPreferences" );
        }
        catch( Exception e )
        {
        }        
        finally
        {
            super.finalize();
        }
    }

    public void dispose()
    {
        try
        {
            thisProject = null;
        }
        catch (Exception e)
        {
            VJClient.ExceptionError("dispose()", e );
        }
    }    

    /**
     * thisProject is assigned before Load because FileName takes the job directory and code from
     * it.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public CashFlowPreferences( Project_2 proj )
    {
        thisProject = proj;
        Load();
    }

    public boolean Edit()
    {
        return Edit(thisProject.frame);
    }

    /**
     * Always returns true, whatever the user does in the dialog.
     */
    public boolean Edit(java.awt.Component c)
    {
        new CashFlowPreferencesDialog(c, this);
        return true;
    }

    /**
     * Plain concatenation with no separator added: JOBDR "jobs/" and jobCode "A1" give
     * "jobs/A1.CashFlowPreferences".
     */
    public String FileName()
    {
        return thisProject.JOBDR + thisProject.jobCode + ".CashFlowPreferences";
    }

    public boolean Load()
    {
        ioFile f = new ioFile(FileName());

        try
        {
            // If the file cannot be opened for reading, Save writes the current values, and Load
            // returns true even if that write fails.
            if (f.OpenReadOnly() )
            {
                // Positional read: each line fills the field at the same position as in Save. If a
                // read throws partway, earlier fields hold file values, later ones keep their old
                // values, and Load returns false.
                contractStartDate = f.get_line();
                constructionPeriod = f.get_line();
                reportTitle = f.get_line();
                labelXAxis = f.get_line();
                labelYAxis = f.get_line();
                startLag = f.get_int_line();
                progressPaymentLag = f.get_int_line();
                companyReport = f.get_boolean_line();
                clientReport = f.get_boolean_line();
                standardXLSReport = f.get_boolean_line();
                ccXLSReport = f.get_boolean_line();
                showChart = f.get_boolean_line();
                createXLSReport = f.get_boolean_line();
                startYear = f.get_int_line();
                startMonth = f.get_int_line();
                // The amounts are stored as text and converted with Convert, matching
                // DoubleToString in Save.
                advancedPaymentAmount = Convert.StringToDouble( f.get_line() );
                advancedPaymentReturnTerm = f.get_int_line();
                progressPaymentRetention = Convert.StringToDouble( f.get_line() );
                profitAllowance = f.get_line();
                sectionReport = f.get_boolean_line();
                incomeCC = f.get_line();
                showProfitSeparately = f.get_boolean_line();
                profitType = f.get_int_line();
                percentInCost = f.get_boolean_line();
                advancedPaymentReturnTermNumber = f.get_int_line();
                f.close();
            }
            else{ Save(); }
            return true;
        }
        catch( Exception e )
        {
            f.close();
            return false;
        }
    }

    public boolean Save()
    {
        ioFile f = new ioFile(FileName());

        try
        {
            // If the file cannot be opened for writing, the method returns false and nothing is
            // written.
            if (!f.OpenReadWrite() ) return false;

            f.put_line(contractStartDate);
            f.put_line(constructionPeriod);
            f.put_line(reportTitle);
            f.put_line(labelXAxis);
            f.put_line(labelYAxis);
            f.put_line(startLag);
            f.put_line(progressPaymentLag);
            f.put_line(companyReport);
            f.put_line(clientReport);
            f.put_line(standardXLSReport);
            f.put_line(ccXLSReport);
            f.put_line(showChart);
            f.put_line(createXLSReport);
            f.put_line(startYear);
            f.put_line(startMonth);
            f.put_line(Convert.DoubleToString(advancedPaymentAmount));
            f.put_line(advancedPaymentReturnTerm);
            f.put_line(Convert.DoubleToString(progressPaymentRetention));
            f.put_line(profitAllowance);
            f.put_line(sectionReport);
            f.put_line(incomeCC);
            f.put_line(showProfitSeparately);
            f.put_line(profitType);
            f.put_line(percentInCost);
            f.put_line(advancedPaymentReturnTermNumber);
            f.close();
            
            return true;
        }
        catch( Exception e )
        {
            f.close();
            return false;
        }
    }
}
