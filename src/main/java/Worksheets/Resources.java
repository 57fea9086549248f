/*
 * Keeps one resource library file in memory as a TableData and serves lookups, rates,
 * recalculation and additions for a project. Load and Update reread the file only when its
 * modification time is newer than lastLoadedTime, holding access-control slot 5 around the read.
 * Find, ParseRecord and Exists leave the row they select in currentResource and copy its fields
 * into rc, cc, unit, description, flag, rate and isComposite, which Recall, ValidateResource and
 * the import code then read. A row must therefore be selected before those fields are used, and
 * any later lookup overwrites them. Save writes only to the project's own Resources file.
 */
package Worksheets;

import Common.CS;
import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;
import GUI.LTextField;

import General.ErrorRecord;
import General.Estimator;
import General.Global;
import General.VJClient;

import Panels.WSBottomPanel;

import Project.Project_2;

import Tables.EWSTable;
import Tables.RCFTable;
import Tables.WSSchedule;
import Tables.WUSTable;
import Tables.Worksheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lwst.BasicTableData;
import lwst.LTable;
import lwst.MyTableModel;
import lwst.TableColumnParameters;
import lwst.TableData;

/**
 * One instance per library file; the project compares instances with its localResources and
 * externalResources by identity to decide which checks and imports apply.
 */
public class Resources
{
    /**
     * Owning project: supplies the access control for slot 5, error records, currencies, cost
     * categories and the file name that Save insists on.
     */
    public  Project_2 thisProject;
    public  String filename;
    /**
     * Library rows, one Vector per resource; the rate cell holds a formula string, a WSSchedule or
     * a nested TableData work-up. Null until the first Load, Find or Update.
     */
    public  TableData td;
    /**
     * Work-up of the composite most recently parsed by GetCurrentRate; replaced each time a
     * composite row is parsed.
     */
    public  TableData compositeData;
    /**
     * Table window showing this library. While it is non-null, Load never rereads the file, and a
     * local Recalculate writes its progress into this window's bottom panel.
     */
    public  RCFTable rcfTable = null;
    public  RCQTY rcQty = null;
    public  Worksheet ltable = null;
    /**
     * Row selected by the last Find or ParseRecord; Find sets it to null when nothing matches, and
     * Recall returns false in that case.
     */
    public  Vector currentResource;

    /**
     * File modification time at the last read or save. Load(false) and Update reread only when the
     * file is newer, and 0 makes them reread any file that exists.
     */
    public  long lastLoadedTime = 0;
    /**
     * Copies of the selected row's cells, overwritten by every exact Find, including the ones made
     * inside Exists and ValidateResource.
     */
    public  String rc,cc,unit,description,flag;
    public  double rate;
    /**
     * Set by GetCurrentRate and GetRate, and read right after a lookup by ValidateResource and
     * DoAddNewResources.
     */
    public  boolean isComposite = false;
    /**
     * Outcome of the modal confirm dialogs. It is written only by their button listeners and read
     * once setVisible returns.
     */
    public  boolean result;
    
    /**
     * True only when Load found the currency-name, purchase-price and exchange-rate columns;
     * RecalculateWUS then fills exchange rates row by row.
     */
    public  boolean currenciesExist = false;
    /**
     * Polled before each pass and each row of a recalculation; Recalculate clears it again once it
     * finishes.
     */
    public  boolean abortRecalc = false;
    /**
     * Recalculation pass counter, starting at 1; the composite-CC check in RecalculateWUS runs
     * only on pass 1.
     */
    public int pass;
    public int currencyNameColumn;

    /**
     * Both stay -1 until Load finds the columns, and Load sets them back to -1 when the
     * currency-name column is absent.
     */
    public int purchasePriceColumn = -1;
    public int exchangeRateColumn = -1;

    
    /**
     * Only prints a debug line and releases nothing; dispose is what drops the references.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            if(Constants.debugMode) System.out.println("Resources finalized");
        }
        catch(Exception e) {;}
        finally
        {
            super.finalize();
        }
    }
    /**
     * Clears every reference, including thisProject. Later loads and lookups on this object then
     * fail inside their catch blocks, so a new Resources is needed.
     */
    public void dispose()
    {
        try
        {
            currentResource = null;
            rcQty = null;
            rcfTable = null;
            ltable = null;
            compositeData = null;
            td = null;
            thisProject = null;
        }
        catch(Exception e) { VJClient.ExceptionError("dispose()",e); }
    }

    /**
     * Only records the project and path, and reads no file. With lastLoadedTime at 0, the first
     * Load(false) reads any existing file. A missing file has a modification time of 0, so only
     * Load(true), which Find uses when td is null, attempts it.
     */
    public Resources(Project_2 proj,String fname)
    //==============================================
    {
        thisProject = proj;
        currentResource = null;
        filename = fname;
    }

    /**
     * Reads the row already in currentResource, so Find or ParseRecord must have selected it
     * first. Any failure sends an error report and returns false, leaving the fields assigned
     * before the failure.
     */
    public boolean ParseCurrent()
    //===========================
    {
        try
        {
            rc          = (String)currentResource.get(td.cp.RCColumn);
            cc          = (String)currentResource.get(td.cp.CCColumn);
            description = (String)currentResource.get(td.cp.DescriptionColumn);
            unit        = (String)currentResource.get(td.cp.UnitColumn);

            // GetCurrentRate also sets isComposite and, for composites, compositeData.
            rate = GetCurrentRate();

            // A library without a flag column yields an empty flag rather than an index error.
            if(td.cp.FlagColumn > -1)
            {
                    flag = (String)currentResource.get(td.cp.FlagColumn);
            }
            else flag = "";
            return true;
        } 
        catch(Exception e) 
        { VJClient.SendError("Parse current resource '"+rc+"'::"+Estimator.CurrentProjectTitle()+"::-::Local Resources::-1::-1"); return false; }
    }

    
    /**
     * Record numbers are 1-based: for a 3-row table, 1 to 3 are accepted, and 0 or 4 return false
     * without touching any field. A failure while reading a cell is reported, but the method still
     * returns true.
     */
    public boolean ParseRecord(int record)
    //================================
    {
        try
        {
         if(record < 1 || record > td.tableData.size()) return false;
         currentResource = (Vector)td.tableData.get(record-1);
         rc = (String)currentResource.get(td.cp.RCColumn);
         cc = (String)currentResource.get(td.cp.CCColumn);
         description = (String)currentResource.get(td.cp.DescriptionColumn);
         unit = (String)currentResource.get(td.cp.UnitColumn);
         // Uses TableData.GetValue instead of GetCurrentRate, so compositeData is left as it was.
         rate = GetRate(record);
         if(td.cp.FlagColumn > -1) flag = (String)currentResource.get(td.cp.FlagColumn);
         else flag = "";
        } 
        catch(Exception e) { VJClient.ExceptionError("Error parsing RC '"+rc+"'",e); }
        return true;
    }
    
    /**
     * Picks the rate source by the exact class of the rate cell. A work-up yields its value-column
     * total divided by wsFactor; for example, a total of 500 with wsFactor 4 gives 125. A
     * WSSchedule yields its own value, and anything else is evaluated as a formula string against
     * this library. Errors give 0.0.
     */
    public double GetCurrentRate()
    //=============================
    {
        try
        {
            double rate = 0.0;
            Object o = currentResource.get(td.cp.RateColumn);
            // Reset before the type test, so a schedule or formula rate always leaves isComposite
            // false.
            isComposite = false;
            if(o.getClass() == TableData.class)
            {
                compositeData = (TableData)currentResource.get(td.cp.RateColumn);

                // A work-up without a value column keeps a rate of 0.0 but is still flagged as
                // composite.
                if(compositeData.ValueColumn() > -1) rate = compositeData.btd.columnTotals[compositeData.ValueColumn()]/compositeData.btd.wsFactor;
                isComposite = true;
            }
            else if(o.getClass() == WSSchedule.class)
            {
                rate = ((WSSchedule)o).GetValue();
            }
            else
            {
                Formula f = new Formula(thisProject,td);
                rate = f.Evaluate((String)currentResource.get(td.cp.RateColumn));
            }

            return rate;
        } 
        catch(Exception e) { VJClient.ExceptionError(e); return  0.0; }
    }

    /**
     * Takes a 1-based record, like ParseRecord, and converts it to the 0-based row that TableData
     * expects.
     */
    public double GetRate(int record)
    //===============================
    {
        try
        {
            isComposite = td.IsWUS(record-1, td.cp.RateColumn);
            return td.GetValue(record-1, td.cp.RateColumn);
        } 
        catch(Exception e) { VJClient.ExceptionError(e); return 0.0; }
    }

    /**
     * Find returns a 0-based row, hence the +1. As a side effect the lookup replaces
     * currentResource and the parsed fields.
     */
    public double GetRate(String rcode)
    //=========================
    {
        try
        {
        	int rec = Find(rcode,Constants.matchExactly);
            return(GetRate(rec+1));
        }
        catch(Exception e) {VJClient.ExceptionError(e);}
        return(0.0);
    }

    /**
     * Unlike GetRate, this passes Find's 0-based row straight to Cell. A rate cell that is not a
     * TableData fails the cast, which is reported, and null is returned.
     */
    public TableData GetRateCell(String rcode)
    //========================================
    {
        try
        {
        	int rec = Find(rcode,Constants.matchExactly);
            return (TableData)td.Cell(rec,td.cp.RateColumn);
        }
        catch(Exception e) {VJClient.ExceptionError(e);}
        return(null);
    }

    /**
     * Returns 0 instead of throwing when td is not loaded yet.
     */
    public int GetSize()
    //==================
    {
        try
        {
            return td.tableData.size();
        } 
        catch(Exception e) { VJClient.ExceptionError("At Resources/GetSize",e); return 0; }
    }

    public boolean ImportNewRC(TableData rcf,Vector line)
    //===================================================
    {
        return true;
    }

    /**
     * Reloads the file only when no table window (rcfTable) is open, and only if enforce is set or
     * the file is newer than lastLoadedTime. Returns true without reading when neither holds.
     * Lock() is retried up to about 11 times, 500 ms apart. UnLock is called in the outer finally
     * only when Load took slot 5 itself, not when the caller already held it.
     */
    public boolean Load(boolean enforce)
    //========================
    {
        boolean locked = false;
        try
        {
            File f = new File(filename);
            int retries = 10;
            // Records whether a wait cursor was already showing, so the finally block only
            // restores a cursor this call turned on.
            boolean waitCursorFlag = Utilities.waitCursorOn;
            // Identity comparison with the project's local library; the project-mismatch checks
            // below apply only to that instance.
            boolean areLocalResources = this == thisProject.localResources;
            
            // With a table window open the file is never reread, and true is still returned; the
            // same happens for an unchanged file unless enforce is set.
            if(rcfTable == null && (enforce || f.lastModified() > lastLoadedTime))
            {
                boolean held = thisProject.accessControl.IsInUse(5) && !thisProject.accessControl.IsLocked(5);
                while(!Lock())
                {
                    // Starting at 10 and testing before the decrement allows twelve Lock() calls.
                    // Each of those itself tries up to 25 times and tells the user when it gives
                    // up.
                    if(retries-- < 0) return false;
                    Thread.currentThread().sleep(500);
                }
                locked = !held;
                if(!waitCursorFlag)Utilities.WaitCursor();
                try
                {
                    // The timestamp is taken before reading. The catch below resets it to 0, so a
                    // failed read is retried by the next Load(false).
                    lastLoadedTime = f.lastModified();

                    try                                                            
                    {
                        // An existing td is reloaded rather than replaced, so other holders of
                        // this reference still point at the current table.
                        if(td != null) 
                        {
                            td.Load(filename);
                            
                            if(Constants.debugMode && areLocalResources)
                            {
                            	Global.SendHit(String.format("RES Load At 1:%s:%s:%s",thisProject.jobCode,td.dataFilename,Utilities.TimeOfDay()));
                                // A local library whose data file name does not contain the
                                // project's job code is reported to the user and logged; this
                                // check runs only in debug mode here.
                                if(td.dataFilename.indexOf(thisProject.jobCode) < 0)
                                {
                                    LMessage.Inform(thisProject.frame,String.format("Resources from file<br>'%s'<br>are being loaded into Project<br>'%s'<br>Please inform ExampleSoft of events leading up to this",td.dataFilename,thisProject.jobCode));
                                	Global.SendHit(String.format("***Loading of resources ERROR at 1.1***::From '%s' ::Into '%s'",td.dataFilename,thisProject.jobCode));
                                }
                            }
                        }
                        else
                        {
                        	CS.SendHit(String.format("RES Load at Project.Open\t'%s'\t%s",thisProject.jobCode,Utilities.TimeOfDay()));                          	
                            // First read for this instance. If the file exists but this load did
                            // not succeed, the table is rebuilt with the project's ResourceParms
                            // file and the user is told. A missing file skips that fallback and
                            // keeps the empty table.
                            td = new TableData(ltable,filename,true);
                            if(f.exists() && (td == null || !td.success))
                            {
                                td = new TableData(null,filename,thisProject.SetProjectFileName("ResourceParms"));

                                Global.SendHit(String.format("RES Load at Project.Open after Load Failed\t'%s'\t%s\t%s",thisProject.jobCode,thisProject.SetProjectFileName("ResourceParms"),Utilities.TimeOfDay()));
                                
                                if(areLocalResources)
                                {
                                    Global.SendHit(String.format("RES Load At 2:%s:%s:%s",thisProject.jobCode,td.dataFilename,Utilities.TimeOfDay()));                                     
                                    LMessage.Inform(thisProject.frame,"Project Resources could not be loaded<br>Loading 'Default' Resource Library<br>Please inform 'ExampleSoft' of this message<br>together with events leading up to this");
                                
                                    if(td.dataFilename.indexOf(thisProject.jobCode) < 0)
                                    {
                                        LMessage.Inform(thisProject.frame,String.format("Resources from file<br>'%s'<br>are being loaded into Project<br>'%s'<br>Please inform ExampleSoft of events leading up to this",td.dataFilename,thisProject.jobCode));
                                    	Global.SendHit(String.format("***Loading of resources ERROR at 2.1***::From '%s' ::Into '%s'",td.dataFilename,thisProject.jobCode));
                                    }
                                }
                            }
                            else if(areLocalResources && td.dataFilename.indexOf(thisProject.jobCode) < 0)
                                {
                                    LMessage.Inform(thisProject.frame,String.format("Resources from file<br>'%s'<br>are being loaded into Project<br>'%s'<br>Please inform ExampleSoft of events leading up to this",td.dataFilename,thisProject.jobCode));
                                	Global.SendHit(String.format("***Loading of resources ERROR at 3.1***::From '%s' ::Into '%s'",td.dataFilename,thisProject.jobCode));
                                }                               
                        }

                        // Each read marks the table as a resource library, whatever type the file
                        // carried.
                        td.btd.moduleType = Constants.rcf_fl;

                        // Example: headings CURR/N at 7, PURCH/P at 8 and EX RATE at 9 give
                        // currenciesExist true. With CURR/N at 7 but no EX RATE,
                        // exchangeRateColumn is -1 and currenciesExist stays as it was.
                        currencyNameColumn = td.FindColumn("CURR/N");
                        if(currencyNameColumn > -1)
                        {
                            purchasePriceColumn = td.FindColumn("PURCH/P");
                            exchangeRateColumn = td.FindColumn("EX RATE");
                            if(purchasePriceColumn > -1 && exchangeRateColumn > -1) currenciesExist = true;
                        }
                        else
                        {
                            // Without a currency-name column all three indices become -1.
                            purchasePriceColumn = exchangeRateColumn = currencyNameColumn;
                            currenciesExist = false;
                        }
                    }
                    catch(Exception e) 
                    { 
                        VJClient.ExceptionError("Load Resources Error",e); 
                        // Reports the unreadable file, then forgets the load time so a later Load
                        // tries again.
                        FileUtilities_2.LoadFileError(filename,true);
                        lastLoadedTime = 0;
                        return false;
                    }
                }
                finally
                {
                	if(!waitCursorFlag) Utilities.DefaultCursor();
                }
            }
            // Also reached when nothing needed reading; false comes only from a lock timeout or a
            // failed read.
            return true;
        } 
        catch(Exception ee) { VJClient.ExceptionError("Load Resources Error",ee); return false; }

        finally { if(locked) UnLock(); }
    }

    /**
     * Tries slot 5 up to 25 times, 200 ms apart (about 4.8 s), then tells the user and returns
     * false. An interrupted sleep also returns false. After true, the caller owns the slot and
     * must call UnLock.
     */
    public boolean Lock()
    //======================
    {
        int retries = 25;
        while(!thisProject.accessControl.LockFile(5))
        {
            if(--retries == 0)
            {
                LMessage.Inform(thisProject.frame,"Unable to modify Library as it is in Use");
                return false;
            }
            try{ Thread.sleep(200);} catch(Exception e) { return false; }
        }
        return true;
    }

    /**
     * True as soon as one non-empty RC in wsData has no exact match in this library; blank RCs are
     * ignored. A sheet without an RC column returns false. Each Find may load the library and
     * moves currentResource.
     */
    public boolean NewResourcesExist(TableData wsData)
    //=================================
    {
        try
        {
            int rcode;
            int rcColumn = wsData.cp.RCColumn;
            if(rcColumn > -1)
            {
                for(int row=0;row<wsData.tableData.size();++row)
                {
                    String rcode_s = wsData.GetString(row,rcColumn);
                    if(rcode_s.length() != 0)
                    {
                        rcode = Find(rcode_s,0);
                        if(rcode <= -1) return true;
                    }
                }
                return false;
            }
            else return false;
        } catch(Exception e) {VJClient.ExceptionError(e); return false;}
    }
    
    /**
     * Accepts the file as it is now, so Load(false) and Update skip rereading until it changes
     * again.
     */
    public void ResetTimeLoaded()
    //===========================
    {
        try
        {
            File f = new File(filename);
            lastLoadedTime = f.lastModified();
        } catch(Exception e) { VJClient.ExceptionError(e); }
    }
    
    /**
     * A null or empty code counts as existing. Otherwise the file may be reread through
     * Load(false), and a match is selected by Find, replacing currentResource and the parsed
     * fields.
     */
    public boolean Exists(String code)  // code = rc
    //======================
    {
        try
        {
            if(code == null || code.length() == 0) return true;
            if(!Load(false)) return false;
            if(Find(code,0) > -1) return true;
            else return false;
        } catch(Exception e) { VJClient.ExceptionError(e); return false; }
    }

    /**
     * Returns the 0-based row of the first match, or -1. A null td triggers a forced load first.
     * Search type 0 needs the whole RC to be equal and parses the match. Any other value accepts
     * an RC that contains the code and leaves the parsed fields from earlier.
     */
    public int Find(String code, int searchType)
    //==========================================
    {
        int findRow = 0;
        try
        {
            if(td == null)
            {
                if(!Load(true)) 
                {
                    VJClient.ExceptionError("At Find in Resources:Load failure",null); 
                    return -1;
                }
            }
            try { int i = td.tableData.size(); } catch(Exception e) {LMessage.ExceptionError(e,Constants.debugMode);}
            while(findRow < td.tableData.size()) try
            {
                currentResource = (Vector)td.tableData.get(findRow);
                switch(searchType)
                {
                    // Exact match: the row is parsed so rc, rate and the other fields describe it
                    // on return.
                    case 0:
                        if(((String)currentResource.get(td.cp.RCColumn)).equals(code)) 
                        {
                            ParseCurrent();
                            return findRow;
                        }
                        break;
                    // Substring match, for example "CON" matches "CONC20". No ParseCurrent is
                    // done, so only currentResource reflects the hit.
                    default:
                        if(((String)currentResource.get(td.cp.RCColumn)).indexOf(code) >= 0)
                        {
                            return findRow;
                        }
                }
                ++findRow;
            }
            catch(Exception e) { VJClient.ExceptionError("Read past EOV",e); break;}

        } catch(Exception e) { VJClient.ExceptionError("Find RC",e); }
        // Clearing currentResource on a miss makes a following Recall return false rather than
        // copy a stale row.
        currentResource = null;
        return -1;
    }

    /**
     * Exact, read-only lookup: no loading and no change to currentResource or the parsed fields.
     * An empty code or an error gives -1.
     */
    public int FindRC(String rcode)
    //=============================
    {
        if(rcode.length() > 0)
        {
            try
            {
                for(int rcrow = 0;rcrow<td.tableData.size();++rcrow)
                {
                    if(((String)((Vector)td.tableData.get(rcrow)).get(td.cp.RCColumn)).equals(rcode)) return rcrow;
                }
                return -1;
            }
            catch(Exception e) { VJClient.ExceptionError(e); return -1; }
        }
        else return -1;
    }

    /**
     * Only when no EstRate column exists does it add VetRate, EstRate and Subby. It then protects
     * them, clears their formulas, copies each row's rate text into EstRate and saves. Once
     * EstRate exists, later calls just return true.
     */
    public boolean PrepareForVetting()
    //================================
    {
        try
        {
            WUSTable tableThing = new WUSTable(thisProject,td);
            MyTableModel resourcesTableModel = tableThing.tableModel;
            
            int estRateColumn = td.cp.FindColumn("EstRate");
            if(estRateColumn < 0)
            {
                resourcesTableModel.AddColumn("VetRate", td.cp.RateColumn);
                resourcesTableModel.AddColumn("EstRate", td.cp.RateColumn);
                resourcesTableModel.AddColumn("Subby",   td.cp.DescriptionColumn);
                estRateColumn = td.cp.FindColumn("EstRate");
                
                // The major column positions are refreshed after the insertions and before the new
                // columns are looked up by index.
                td.GetMajorColumns();
                td.cp.lcolumn[estRateColumn].forms = "";
                td.cp.lcolumn[td.FindColumn("VetRate")].forms = "";
                td.cp.lcolumn[estRateColumn].protect = true;
                td.cp.lcolumn[td.FindColumn("VetRate")].protect = true;
                td.cp.lcolumn[td.FindColumn("Subby")].protect = true;
                for(int row=0;row<td.Size();++row)
                {
                    ((Vector)td.tableData.get(row)).set(estRateColumn,td.GetString(row,td.cp.RateColumn));
                }
                Save();
            }
            return true;
        }
        catch(Exception e)
        {
            LMessage.ExceptionError(e,Constants.debugMode);
            return false;
        }
    }
    
    /**
     * Recollects the project's usage on every call, then reads the quantity at this RC's library
     * row.
     */
    public double RCUsage(String rc)
    //==============================
    {
        thisProject.CollectRCUsage(-1,-1);
        return thisProject.rcQty.qty[FindRC(rc)];
    }
    
    /**
     * Checks the library for duplicate RCs first. If the project has errors, they are sorted and
     * shown instead of recalculating. Otherwise RecalculateWUS is repeated until a pass leaves the
     * table unaltered, seven passes run, or the run is aborted. The local flag chooses between the
     * library window's progress fields and the project's recalculation monitor.
     */
    public void Recalculate(boolean doUpdateParent, boolean local)
    //============================================================
    {
        int from,to,ct,ect,duprcline;  
        
        try
        {
            pass = 0;
            abortRecalc = false;
            td.btd.dataAlteredFlag = true;

            boolean done;
            // Each row from the end is compared with every row above it; row 0 is reached only as
            // an earlier row. Example: "A" on rows 0, 3 and 5 records errors at rows 3 and 0 from
            // row 5, and row 3 then finds row 0 already recorded.
            for(ct=td.tableData.size()-1;ct>0;--ct) //search backwards
            {
                rc = td.GetString(ct,td.cp.RCColumn);
                if(rc.length() > 0)
                {
                    for(duprcline=ct-1;duprcline>=0;--duprcline)
                    {
                        if(td.GetString(duprcline,td.cp.RCColumn).equals(rc))
                        {
                            done = false;
                            // A row already named by any error record gets no second record, so a
                            // resource repeated three times is not reported twice at the same row.
                            for(ect=0;ect<thisProject.errorRecords.size();++ect)
                            {
                        		if(((Point)((ErrorRecord)thisProject.errorRecords.get(ect)).locations.get(0)).x == duprcline)
                        		{
                        			done = true;
                        			break;
                        		}
                            }
                        	if(!done)
                        	{
                            	thisProject.Message(2,rc);
                                thisProject.errorRecords.add(thisProject.CreateErrorRecord(td,"Duplicate resource '"+rc+"'",duprcline,td.cp.RCColumn,true));
                        	}
                        }
                    }
                }
            }
            // Existing errors, whether found just now or left from before, stop the recalculation;
            // only the warning is shown.
            if(thisProject.errorsExist)
            {
                ErrorRecord frec;
                ErrorRecord trec;
                int frow,trow;
                from = 1;
                //sort error list by Row
                while(from < thisProject.errorRecords.size() - 1)
                {
                    to = from - 1;
                    while(true)
                    {
                        frec = (ErrorRecord)thisProject.errorRecords.get(from);
                        frow = ((Point)frec.locations.get(0)).x;
                        trec = (ErrorRecord)thisProject.errorRecords.get(to);
                        trow = ((Point)trec.locations.get(0)).x;
                        if(frow > trow)
                        {
                            if(to > 0)
                            {
                                --to;
                                continue;
                            }
                            thisProject.errorRecords.removeElementAt(from);
                            thisProject.errorRecords.insertElementAt(frec,to);
                        }
                        else if(from != to+1)
                        {
                            thisProject.errorRecords.removeElementAt(from);
                            thisProject.errorRecords.insertElementAt(frec,to + 1);
                        }
                        break;
                    }
                    ++from;
                }
                // Shown in the library window, so rcfTable must be open on this path.
                thisProject.ShowErrorWarning(rcfTable.lwindow);
            }
            else
            {
                // RecalculateWUS clears dataAlteredFlag at its start, so another pass runs only if
                // something during the pass sets it again. Seven passes is the limit for values
                // that keep changing.
                while(td.btd.dataAlteredFlag && pass < 7 && !abortRecalc)
                {
                    thisProject.ClearErrorWarnings();
                    thisProject.doRerate = true;
                    thisProject.SetCollectionMode(true);
                    ++pass;
                    if(local) GUI_2.SetText(((WSBottomPanel)rcfTable.lwindow.bottom).progressMessage, "Recalcing Library - Pass "+pass);
                    else thisProject.recalcMonitor.ShowStatus("Recalcing Library - Pass "+pass);
                    RecalculateWUS(td,0,local);
                }   
                // The altered mark is cleared only after an unaborted run; an aborted one keeps
                // the library marked as altered.
                if(!abortRecalc) td.SetAsAltered(false);
                abortRecalc = false;
            }    
        }
        catch(Exception e){ VJClient.ExceptionError(e);  }
        finally
        {
            // Progress text is cleared on every path, including after an exception.
            if(local)
            {
                GUI_2.SetText(((WSBottomPanel)rcfTable.lwindow.bottom).progressMessage, "");
                GUI_2.SetText(((WSBottomPanel)rcfTable.lwindow.bottom).progressLine, "");
            }
            else thisProject.recalcMonitor.ShowStatus("");
        }    
    }
    
    /**
     * Compares every pair of headings once, ignoring case. Example: "Rate" at column 2 and "RATE"
     * at column 5 give one error placed at row 0, column 5. It runs at the start of each
     * RecalculateWUS.
     */
    public void CheckForDuplicateColumns()
    //====================================
    {
        try
        {
            for(int col=0;col<td.btd.colnum-1;++col)
            {
                for(int ccol=col+1;ccol<td.btd.colnum;++ccol)
                {
                    if(td.cp.lcolumn[col].heading.equalsIgnoreCase(td.cp.lcolumn[ccol].heading))
                    {
                        thisProject.GenerateErrorRecord(td,"Duplicate column '"+td.cp.lcolumn[col].heading+"' exists",0,ccol,true);
                    }
                }
            }
        } catch(Exception e){ VJClient.ExceptionError(e);  }
        
    }
    /**
     * One pass over theTD. For each row it refreshes the exchange rate, then recalculates each
     * column. A nested work-up is recalculated as its own Worksheet, and a formula column is
     * evaluated and stored when its rounded text changes. Numeric formula results are summed into
     * column totals. Each row is then validated, and a failing row is reported while the pass goes
     * on.
     */
    public void RecalculateWUS(TableData theTD, int level, boolean local)
    {
        int row,col;

        String error;
        Formula f = new Formula(thisProject,theTD);
        double val;
        String s;
        try
        {
        	CheckForDuplicateColumns();

            BasicTableData btd = theTD.btd;
            int virtualRow;
            
            // The flags are cleared before work starts, so after the pass they show only changes
            // made during it.
            theTD.btd.dataAlteredFlag = false;
            btd.alteredFlag = false;
            theTD.GetMajorColumns();
             
            if(Constants.status.abortFlag) return;
            // Level 1 means the library itself; the composite-CC check is limited to that level.
            ++level;
            // Totals are rebuilt from zero by this pass.
            Arrays.fill(theTD.btd.columnTotals,0.0);
            
            for(row=0;row<theTD.Size();++row)
            {
                virtualRow = row;
                try
                {
                    if(abortRecalc) { td.SetDataAsAltered(); return;}
                    if(local) GUI_2.SetText(((WSBottomPanel)rcfTable.lwindow.bottom).progressLine, "Row "+row);
                    // The currency-name cell is converted to a rate and written to EX RATE. An
                    // unknown currency, which gives 0.0, goes to the error list and leaves the old
                    // rate in place.
                    if(currenciesExist)
                    {
                        String exchRate = theTD.GetString(row,theTD.FindColumn("CURR/N"));
                        if(exchRate.length() > 0)
                        {
                            double exchValue = thisProject.currencies.GetExchangeRate(exchRate);
                            if(exchValue == 0.0) Global.errorList.Add("Resource Library contains invalid Currency name '"+exchRate+"'");
                            else theTD.SetCell(Convert.DoubleToString(exchValue),row,theTD.FindColumn("EX RATE"));
                        }
                    }
                    for(col=0; col<theTD.btd.colnum; ++col)
                    {
                        Object o = theTD.Cell(virtualRow,col);
  
                        // Composite rows must carry "+" in the CC column. This is checked only on
                        // the first pass at the top level, so later passes do not report it again.
                        if(col == theTD.cp.RateColumn && pass == 1 && level == 1)
                        {
                            if(!theTD.GetString(row,theTD.cp.RCColumn).equals(""))
                            {
                                error = null;
                                if(theTD.IsWUS(o))
                                {
                                    if(!theTD.GetString(row,theTD.cp.CCColumn).equals("+"))
                                    {
                                        error = "is a COMPOSITE but does not have '+' for the CC";
                                    }
                                }
                                if(error != null)
                                {
                                    thisProject.GenerateErrorRecord(theTD,error,row,col,true);
                                }
                            }
                        }
                        // A nested work-up is recalculated in a temporary Worksheet that is
                        // disposed right after, and its value-column total is refreshed.
                        if(theTD.IsWUS(o))
                        {
                            try
                            {
                                int moduleType = ((TableData)o).btd.moduleType;
                                Worksheet wus = new Worksheet(thisProject,(TableData)o,theTD,virtualRow,col);
                                wus.td.btd.moduleType = moduleType; // the work-up keeps its own type, not the constructor's worksheet_fl
                                // The data file name is blanked so the temporary worksheet is not
                                // tied to a file.
                                wus.td.dataFilename = "";
                                wus.Recalculate();
                                wus.td.ValueColumnTotal();
                                wus.dispose();
                                wus = null;
                            }
                            catch(Exception e) 
                            {
                            	VJClient.ExceptionError(e);
                            }
                        }
                        else if(theTD.cp.lcolumn[col].forms.length() > 0)
                        {
                            // Formula columns only; plain input cells are never rewritten by a
                            // pass.
                            val = f.EvaluateWSFormula(theTD,theTD.cp.lcolumn[col].forms,virtualRow,col);
                            if(theTD.cp.lcolumn[col].column_format_type != Constants.text_format)
                            {
                                s = thisProject.RoundedString(val,td,virtualRow,col);
                                // Only columns with a nonzero coltotal add to the totals.
                                // Text-format columns store the formula's string result instead.
                                if(theTD.cp.lcolumn[col].coltotal != 0) theTD.btd.columnTotals[col] = theTD.btd.columnTotals[col] + val;
                            }
                            else s = f.resultString;
                            
                            // The cell is replaced and the table marked altered only when the new
                            // text differs from the stored rounded text; that comparison is what
                            // ends the pass loop in Recalculate.
                            if(!s.equals(thisProject.GetRoundedString(td,virtualRow,col)))
                            {
                                ((Vector)theTD.tableData.get(virtualRow)).set(col,s);
                                theTD.SetAsAltered();
                            }
                        }

                    }
                    // Validation replaces currentResource and the parsed fields with this row.
                    ValidateResource(theTD,virtualRow);
                }
                catch(Exception e){ VJClient.ExceptionError("Row "+row,e);  }

            }
        }
        catch(Exception e){ VJClient.ExceptionError("RecalculateWUS",e);  }
        finally { f.dispose(); f = null; }
    }
    
    /**
     * Copies the selected resource into the row selected in the given table.
     */
    public boolean Recall(LTable ltable)
    //===============================
    {
        return Recall(ltable,ltable.td,ltable.table.getSelectedRow());
    }

    /**
     * Copies currentResource into row of d, matching columns by heading. The copy covers only
     * column indices below both tables' column counts. Find or ParseRecord must have selected a
     * resource first, or false is returned.
     */
    public boolean Recall(LTable lt,TableData d,int row)
    //===================================================
    {
        try
        {
            int col;
            Object o;
            TableData wus;
            TableColumnParameters wsParms = td.cp;
            if(currentResource == null) return false;
            
            // A resource taken from a distinct external library is first added to the project
            // through AddRC.
            if(this == thisProject.externalResources && thisProject.externalResources != thisProject.localResources && lt != null)
            {
                thisProject.AddRC(lt,rc,this);
            }
            
            for(int wsCol=0; wsCol<td.btd.colnum && wsCol < d.btd.colnum; ++wsCol)
            {
                // The quantity and cost columns are never copied. For other columns, col is
                // assigned by the heading lookup in this same condition, and headings absent from
                // d are skipped.
                if(wsCol == wsParms.QtyColumn || wsCol == wsParms.CostColumn || (col = d.cp.FindColumn(wsParms.lcolumn[wsCol].heading)) < 0) continue;
                o = currentResource.get(wsCol);
                if(wsCol != wsParms.RateColumn && d.IsWUS(row,col)) continue; //keep workups held outside the rate column
                // A flag already set in the target row is kept.
                if(wsCol == wsParms.FlagColumn && d.GetString(row,d.cp.FlagColumn).length() > 0) continue;
                if(o.getClass() == String.class)
                {
                    // Empty source text leaves the target cell unchanged.
                    if(((String)o).length()> 0)
                    {
                        // Numeric columns other than the rate are normalised through a double: for
                        // example, "12.50" is stored as DoubleToString(12.5). Text columns and the
                        // rate column are copied as they stand.
                        if(d.cp.lcolumn[col].column_format_type != Constants.text_format && d.cp.RateColumn != col) d.SetCell(Convert.DoubleToString(Convert.StringToDouble((String)o)),row,col);
                        else d.SetCell(o,row,col);
                    }
                }
                else if(o.getClass() == WSSchedule.class) d.SetCell(Convert.DoubleToString(((WSSchedule)o).GetValue()),row,col);
                else
                {
                    wus = (TableData)o;
                    // A composite rate is copied as its value, the value-column total divided by
                    // wsFactor, not as the work-up.
                    d.SetCell(Convert.DoubleToString(wus.btd.columnTotals[wus.ValueColumn()]/wus.btd.wsFactor),row,col);
                } 
            }
            return true;
        } 
        catch(Exception e) { VJClient.ExceptionError(e); return false; }
    }
    
    public Thread AddNewRC(TableData ws, Vector rcVectors)
    //===============
    {
        return null;
    }
    /**
     * Uses the defaults: no owner frame, RC field not focusable, confirmation not forced.
     */
    public Vector ConfirmNewResource(Vector details)
    //=============================================================
    {
        return ConfirmNewResource(details,null,false,false);    
    }
    /**
     * Shows a modal form for a new resource and returns details, edited in place, on acceptance or
     * null on cancel. No dialog opens when confirmation is switched off unless forced, or when CC
     * is "+". On those paths, and after an internal error, details comes back unchanged.
     */
    public Vector ConfirmNewResource(Vector details,JFrame fr,boolean focusableRCColumn,boolean forceConfirm)
    //=============================================================
    {
        try
        {
            if(Global.preferences.doNotConfirmAddingNewRC && !forceConfirm) return details;
            if(((String)details.get(thisProject.localResources.td.cp.CCColumn)).equals("+")) return details;
            final JDialog dlg = new JDialog((JFrame)null,"Confirm New Resource",true);
            // Text fields are built for every column; only those shown below are added to the
            // dialog.
            final LTextField ltf[] = new LTextField[details.size()+1];
            
            int dwidth = thisProject.localResources.td.cp.lcolumn[thisProject.localResources.td.cp.DescriptionColumn].cwidth+120;
            int col,vcol = 0;
            dlg.setLayout(null);
            dlg.setLocationRelativeTo(null);
            // Horizontally centred on the screen and placed at the top; a given frame repositions
            // it later.
            dlg.setLocation((Global.screenWidth - dwidth) / 2,0);
            
            for(col=0;col<details.size();++col)
            {
                ltf[col] = new LTextField(thisProject.localResources.td.cp.lcolumn[col].heading,details.get(col).toString(),Math.max(200,thisProject.localResources.td.cp.lcolumn[col].cwidth),25,null);
                // Only visible, unprotected columns without a formula are shown, each 30 px below
                // the previous.
                if(!thisProject.localResources.td.cp.lcolumn[col].hidden && !thisProject.localResources.td.cp.lcolumn[col].protect && thisProject.localResources.td.cp.lcolumn[col].forms.isEmpty())
                {
                    ltf[col].setLocation(10,5+(vcol)*30);
                    dlg.add(ltf[col]);
                    ltf[col].setVisible(true);
                    ++vcol;
                }
                // The RC field stays in the form but cannot take focus unless the caller allows
                // it.
                if(!focusableRCColumn && thisProject.localResources.td.cp.RCColumn == col) ltf[col].jtf.setFocusable(false);
                if(col == thisProject.localResources.td.cp.CCColumn || col == thisProject.localResources.td.cp.DescriptionColumn || col == thisProject.localResources.td.cp.UnitColumn)
                {
                    ltf[col].jl.setForeground(Color.red);
                }
                // When currencies are in use, the currency-name and purchase-price fields are
                // marked red as required.
                if(thisProject.currencies.exist && !thisProject.printOptions.ignoreCurrencies && (ltf[col].jl.getText().toUpperCase().contains("CURR/N") || ltf[col].jl.getText().toUpperCase().contains("PURCH/P")))
                {
                    ltf[col].jl.setForeground(Color.red);
                }
                // When currencies exist but are ignored, the rate field is always added and
                // marked, even if protected or computed.
                if(thisProject.currencies.exist && thisProject.printOptions.ignoreCurrencies && col == thisProject.localResources.td.cp.RateColumn)
                {
                    ltf[col].setLocation(10,5+(vcol)*30);
                    dlg.add(ltf[col]);
                    ltf[col].setVisible(true);
                    ltf[col].jl.setForeground(Color.red);
                    ++vcol;
                }

            }

            JPanel jp = new JPanel();

            JButton acceptAll,accept,cancel;
            cancel = new JButton("Cancel");
            acceptAll = new JButton("Cancel CONFIRM");
            accept = new JButton("Accept");
            Dimension bsize = new Dimension(150,25);
            
            cancel.setSize(bsize);
            cancel.addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent ae){result = false; dlg.dispose();}});
            jp.add(cancel);

            acceptAll.setSize(bsize);
            // Accepts without copying the edits and turns off all later confirmations.
            // ImportExternalResource restores the preference afterwards.
            acceptAll.addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent ae)
                                                             {Global.preferences.doNotConfirmAddingNewRC=true;result = true; dlg.dispose();}});
            jp.add(acceptAll);

            accept.setSize(bsize);
            // All fields are copied back into details, upper-cased where the column's ucase is 1,
            // before validation. A rejected entry therefore still changes details, and the dialog
            // stays open.
            accept.addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent ae)
                                                             {
                                                                 for(int ct=0;ct<details.size();++ct)
                                                                 {
                                                                     if(td.cp.lcolumn[ct].ucase == 1) details.set(ct,ltf[ct].jtf.getText().toUpperCase());
                                                                     else details.set(ct,ltf[ct].jtf.getText());
                                                                 }    
                                                                 if(IsValid(dlg,details)) 
                                                                 {
                                                                     result = true;
                                                                     dlg.dispose();
                                                                 }
                                                             }});
            jp.add(accept);

            jp.setBounds(10,vcol*30,520,30);

            dlg.add(jp);
            dlg.getRootPane().setDefaultButton(accept);
            // Height follows the shown fields. Example: 4 fields give a 200 px dialog, with
            // buttons at y 120 and the red warning at y 150.
            dlg.setSize(new Dimension(Math.max(dwidth,550),vcol*30 + 80));
            if(fr != null) Utilities.PositionInFrame(fr,dlg);
            JLabel warning = new JLabel("All fields LABELLED IN RED must have a valid entry");
            warning.setForeground(Color.red);
            warning.setBounds(10,jp.getY()+30,400,20);
            dlg.add(warning);
            // Cleared right before the modal show, so a result from an earlier dialog cannot leak
            // in.
            result = false;
            dlg.setVisible(true);

            // result is an instance field shared by every dialog. It is cleared before the dialog
            // opens and set only by the buttons, so closing the window counts as a cancel.
            if(!result) return null;
            return details;
        } catch(Exception e) { VJClient.ExceptionError(e); return details;}
    }
    
    /**
     * Waits for slot 5 without a time limit, yielding between tries. It then reloads if the file
     * changed, refuses an RC that already exists, and appends a copy of the row. The save is
     * started in the background and the slot released.
     */
    public boolean AddResource(Vector data)
    {
    	try
    	{
        	while(!thisProject.accessControl.LockFile(5)) Thread.yield();
    		
        	Load(false);
        	
    		if(Exists((String)data.get(td.cp.RCColumn)))
    		{
    			LMessage.Inform("This Resource has already been added");
                thisProject.accessControl.UnLockFile(5);
    			return false;
    		}
    		// A clone is stored, so later edits to the caller's vector do not reach the library.
    		td.tableData.add(data.clone());
    		td.SetAsAltered();
    		// Save(false) does not wait for an earlier background save to finish.
    		Save(false);
    		thisProject.accessControl.UnLockFile(5);
    		return true;
    	}
    	catch(Exception e)
    	{
    		VJClient.ExceptionError(e);
    		return false;
    	}
    }
    
    /**
     * Shows every column, with no validation. Indices in protectedList become non-focusable and
     * negative entries are skipped. The typed text is copied into details only after Accept or
     * Cancel CONFIRM; Cancel returns null.
     */
    public Vector ConfirmNewResource(Component parent,Vector details,int[] protectedList)
    //==============================================
    {
        try
        {
            JDialog dlg = new JDialog((JFrame)null,"Confirm New Resource",true);
            LTextField ltf[] = new LTextField[details.size()+1];
            int dwidth = thisProject.localResources.td.cp.lcolumn[thisProject.localResources.td.cp.DescriptionColumn].cwidth+120;
            int col;
            dlg.setLayout(null);
            
            for(col=0;col<details.size();++col)
            {
                ltf[col] = new LTextField(thisProject.localResources.td.cp.lcolumn[col].heading,details.get(col).toString(),Math.max(200,thisProject.localResources.td.cp.lcolumn[col].cwidth),25,null);
                ltf[col].setLocation(10,5+col*30);
                dlg.add(ltf[col]);
                ltf[col].setVisible(true);
            }
            for(col=0;col<protectedList.length;++col)
            {
                if(protectedList[col]>=0) ltf[protectedList[col]].jtf.setFocusable(false);
            }
            JPanel jp = new JPanel();

            JButton acceptAll,accept,cancel;
            cancel = new JButton("Cancel");
            acceptAll = new JButton("Cancel CONFIRM");
            accept = new JButton("Accept");
            Dimension bsize = new Dimension(150,25);
            
            cancel.setSize(bsize);
            cancel.addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent ae){result = false; dlg.dispose();}});
            jp.add(cancel);

            acceptAll.setSize(bsize);
            acceptAll.addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent ae){Global.preferences.doNotConfirmAddingNewRC=true;result = true; dlg.dispose();}});
            jp.add(acceptAll);

            accept.setSize(bsize);
            accept.addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent ae){result = true; dlg.dispose();}});
            jp.add(accept);

            jp.setBounds(10,details.size()*30,520,30);
            dlg.add(jp);
            dlg.getRootPane().setDefaultButton(accept);
            // Height grows 30 px per column; for example, 6 columns give 260 px.
            dlg.setSize(new Dimension(dwidth,details.size()*30+80));
            
            dlg.setLocationRelativeTo(parent);
            
            result = false;
            dlg.setVisible(true);
            if(!result) return null;
            // Edits are written back only once the dialog has closed with a positive result.
            for(int ct=0;ct<details.size();++ct) details.set(ct,ltf[ct].jtf.getText());
            return details;
        } catch(Exception e) { VJClient.ExceptionError(e); return details;}
    }
    
    /**
     * Copies one resource from the external library into this one. Columns are matched by heading,
     * and the user confirms the copy. A composite also pulls in the resources its work-up uses.
     * When the external library is a sub-library that lacks the RC, the project's own Resources
     * file of the external project is searched instead.
     */
    public boolean DoImportExternalResource(String rcode)
    //===================================================
    {
        try
        {
            Resources src = thisProject.externalResources;
        	int srccol;
        	boolean result = false;
        	int col;

        	// Exists selects the matching row in the external library, which the copy below reads.
        	if(src.Exists(rcode))
            {
        		Vector newline = td.NewLine();
        		// Source columns are found by heading and must lie within the selected source row,
        		// otherwise the new line's default stays.
        		for(col=0;col<newline.size();++col) if((srccol = src.td.FindColumn(td.cp.lcolumn[col].heading)) > -1  && srccol < src.currentResource.size())
        			newline.set(col,src.currentResource.get(srccol));
        	    newline = ConfirmNewResource(newline);
                if(newline != null)
                {
                    // With a table window open, the row goes through its model so the view shows
                    // it; otherwise it goes straight into the data.
                    if(td.ParentTable() != null) ((MyTableModel)td.ParentTable().table.getModel()).addRow(newline); 
                    else td.tableData.add(newline);
                    td.SetAsAltered();
                    Object cell = newline.get(td.cp.RateColumn);
                    // A composite brings its work-up; the resources that work-up uses are listed
                    // and added to the local library as well.
                    if(cell.getClass() == TableData.class)
                     {
                   	     Vector list = thisProject.CreateListOfNewResources((TableData)cell);
                   	     thisProject.localResources.AddNewResources(list,(TableData)cell);
                     }
                    result = true;
                }    
        	}
        	else if(IsSubLibrary(thisProject.externalResources.filename))
            {
    			// The external library is swapped for its project's main Resources file for one
    			// retry. A fresh Resources object for the previous file is then installed, so its
    			// data is reloaded on next use.
    			String currentFile = thisProject.externalResources.filename;
    			thisProject.externalResources = new Resources(thisProject,Estimator.SetProjectFileName(thisProject.externalProjectName,"Resources"));
    			result = DoImportExternalResource(rcode);
    			thisProject.externalResources = new Resources(thisProject,currentFile);
            }
            return result;
        } catch(Exception e) { VJClient.ExceptionError(e); return false;}
    }
    
    /**
     * Seeds a usage of 1.0 at this row and explodes composites. A failed explosion means true. An
     * exception also returns true.
     */
    public boolean IsRecursive(int row)
    //=================================
    {
        try
        {
            rcQty = new RCQTY(thisProject);
            rcQty.qty[row] = 1.0;
            boolean result = !rcQty.ExplodeComposites(rcQty,1.0,true);
            rcQty.dispose();
            rcQty = null;
            return result;
        } catch(Exception e) { VJClient.ExceptionError(e); return true; }
    }
    
    /**
     * Looks at the character ten places after the last '.': "lib.x", with the dot at index 3,
     * tests index 13 for '_'. A name without a dot is never a sub-library.
     */
    public boolean IsSubLibrary(String fname)
    //=======================================
    {
        int pos = fname.lastIndexOf('.');
        if(pos > -1)
        {
        	return Convert.GetChar(fname,pos+10) == '_';
        }
        return false;
    }
    
    /**
     * Imports one RC from the external library if the local library lacks it. The external data is
     * loaded first if needed, and the import runs while this instance holds slot 5. The
     * confirmation preference is saved and restored, so "Cancel CONFIRM" clicked during the import
     * lasts only for this call.
     */
    public boolean ImportExternalResource(String rcode)
    //==================================================
    {
    	Resources src = thisProject.externalResources;
		boolean result = false;
    	boolean confirm = Global.preferences.doNotConfirmAddingNewRC;
    	
    	try
        {
    		// The external library is read even if its file is unchanged, since it has no data
    		// yet.
    		if(src.td == null) src.Load(true);
        	
    		if(Lock())
        	{
        		// The local library is refreshed before the existence check, so an RC added from
        		// another session is not imported twice.
        		thisProject.localResources.Load(false);
        		if(!thisProject.localResources.Exists(rcode))
        		{
        			result = DoImportExternalResource(rcode);
               		Save(true);
        		}
        	}
        }
        catch(Exception e)
        {
        	VJClient.ExceptionError("RC="+rcode,e);
        }
        finally 
        { 
        	// Runs whether or not Lock succeeded, and restores the preference even after an error.
        	UnLock(); 
        	Global.preferences.doNotConfirmAddingNewRC = confirm;
        } 
        return result;

    }
    
    /**
     * Copies the row holding rcode from another table into this library, mapping columns by
     * heading; no confirmation is asked. A composite also brings in the resources its work-up
     * uses. The result is saved in the background.
     */
    public void ImportLocalResource(TableData src,String rcode)
    //==========================================================
    {
        try
        {
        	Vector newline;
        	int row,col,srccol;
    		// The code is searched for across every row and column of src, and the first hit
    		// decides the row.
    		row = src.FindText(rcode,0,src.tableData.size(),0,src.btd.colnum,true);
    		if(row >= 0) 
    		{
    			newline = td.NewLine();
    			Vector srcline = (Vector)src.tableData.get(row);
    			for(col=0;col<newline.size();++col) if((srccol = src.FindColumn(td.cp.lcolumn[col].heading)) > -1) newline.set(col,srcline.get(srccol));
    			td.tableData.add(newline);
                td.SetAsAltered();
                Object cell = newline.get(td.cp.RateColumn);
                if(cell.getClass() == TableData.class)
                {
              	     Vector list = thisProject.CreateListOfNewResources((TableData)cell);
              	     thisProject.localResources.AddNewResources(list,(TableData)cell);
                }
    			Save(true);
    		}
        } catch(Exception e) { VJClient.ExceptionError(e,rcfTable); }
    }

    /**
     * Empties rlist one code at a time, importing each from the external library or, failing that,
     * from srctd. This runs while this instance holds slot 5, and the library is saved once at the
     * end.
     */
    public void AddNewResources(Vector rlist, TableData srctd)
    //========================================================
    {
    	Resources src = thisProject.externalResources;
    	try
        {
    		if(src.td == null) src.Load(true);
        	if(Lock())
        	{
        		thisProject.localResources.Load(false);
        		// The list is consumed from the front, so the caller's vector is left empty.
        		while(rlist.size() > 0)
        		{
        			String rcode = (String)rlist.get(0);
        			if(!DoImportExternalResource(rcode))
        				ImportLocalResource(srctd,rcode);
        			rlist.removeElementAt(0);
        		}
        		Save(true);
        	}
        }
        catch(Exception e)
        {
        	VJClient.ExceptionError("Adding New Resource",e);
        }
        finally 
        { 
        	UnLock(); 
        } 
    	
    }
    
    /**
     * Works on a clone of ws, so the caller's table is never changed. Runs at once when the top
     * worksheet is the library itself or inThread is false. Otherwise a new thread, which is
     * returned, hands it to the event thread and waits for it.
     */
    public Thread AddNewResources(EWSTable lt, TableData ws, int excludeRow, boolean inThread)
    //=========================================
    {
        try
        {
            // Nothing is done, and null returned, when checking is switched off or ws has no
            // unknown RC.
            if(!Global.checkForNewResources) return null;
            if(!NewResourcesExist(ws))  return null;   
            // Library edits and non-threaded calls run at once, and the list is refreshed before
            // returning.
            if(ws.TopMostMasterWS().btd.moduleType == Global.rcf_fl || !inThread) 
            {
                DoAddNewResources(ws.Clone(),excludeRow);
                lt.rcListPanel.rcListTable.Update();
                return null;
            }
            // The clone is taken before the thread starts, so later edits to ws do not affect what
            // gets added.
            final TableData tdToAdd = ws.Clone();
            Thread t = new Thread()
            {    
                @Override
                public void run()
                {
                    // The library, its parsed fields and its list are changed on the event thread,
                    // where the user works with them, so the two never run at once.
                    try { SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                    DoAddNewResources(tdToAdd,excludeRow);
                    lt.rcListPanel.rcListTable.Update();
                    }}); } catch(Exception e) { VJClient.ExceptionError(e); }
                }

            };
            t.start();
            return t;
        } catch(Exception e) { VJClient.ExceptionError(e); return null;}
    }
    
    /**
     * Cleans tdToAdd so only new, complete resources remain. It then fills composites with workups
     * cloned from the external library, adds the resources those workups use, and adds every
     * remaining row whose RC is not yet present. The lock it takes is released on every path.
     */
    public void DoAddNewResources(TableData tdToAdd, int excludeRow)
    //==============================================================
    {
        int row = 0,rcode;
        TableData compositeWUS;
        Vector newRC,newRCLine;
        int rcColumn = tdToAdd.cp.RCColumn;
        int rwusColumn;
        int destCol;
        int retries = 5;
        
        try
        {
            // The slot must be held from here on, and every exit below releases it.
            if(!Lock()) return;
            // The file is reread if another session changed it, so the RC checks see its current
            // rows.
            if(!Update()) 
            {  
                UnLock();
                return;
            }
 
            // excludeRow indexes the clone and is removed before cleaning, so later row numbers
            // shift down by one.
            if(excludeRow > -1) tdToAdd.tableData.remove(excludeRow);

            if(rcColumn > -1)
            {
                // A row is dropped if its CC, description, unit or RC is empty, or if its RC is
                // already in the library. Otherwise row advances. Example: rows [new, known, new]
                // leave two rows.
                while(row < tdToAdd.tableData.size())
                {
                    if(tdToAdd.GetString(row,tdToAdd.cp.CCColumn).length() == 0 
                    || tdToAdd.GetString(row,tdToAdd.cp.DescriptionColumn).length() == 0
                    || tdToAdd.GetString(row,tdToAdd.cp.UnitColumn).length() == 0)
                    {
                        tdToAdd.tableData.remove(row);
                    }
                    else
                    {  
                        String rcode_s = tdToAdd.GetString(row,rcColumn);
                        if(rcode_s.length() != 0)
                        {
                            rcode = Find(rcode_s,0);
                            if(rcode <= -1) ++row;
                            else
                            tdToAdd.tableData.remove(row);
                        }
                        else 
                        {
                            tdToAdd.tableData.remove(row);
                        }
                    }
                }
                if(tdToAdd.tableData.size() > 0)
                {
                    if(thisProject.externalResources.td == null) thisProject.externalResources.Load(false);
                    for(row=0;row<tdToAdd.tableData.size();++row)
                    {
                        // Composite rows, CC starting with "+", get their work-up from the
                        // external library.
                        if(tdToAdd.GetString(row,tdToAdd.cp.CCColumn).startsWith("+"))
                        {
                            try 
                            {
                                // The prompt loop is the body of this if, so it runs only for
                                // composites that arrived without a work-up.
                                if(!tdToAdd.IsWUS(row,tdToAdd.cp.RateColumn)) 
                                while(thisProject.externalResources.Find(tdToAdd.GetString(row,tdToAdd.cp.RCColumn),0) < 0 && thisProject.checkForNonExistentComposites)
                                {
                                    // Yes picks another external library, reloads it and searches
                                    // again. Cancel stops these prompts for the project. No or
                                    // closing the dialog leaves this row without a work-up.
                                    switch(JOptionPane.showConfirmDialog(thisProject.frame,"Composite '"+tdToAdd.GetString(row,tdToAdd.cp.RCColumn)+"' doesn't exist<br>Do you want to use a different external Library?"))
                                    {
                                        case JOptionPane.YES_OPTION:
                                            thisProject.SelectExternalLibrary();
                                            thisProject.externalResources.Load(false);
                                            // continue restarts the while loop, so the new library
                                            // is searched before asking again.
                                            continue;

                                        case JOptionPane.CANCEL_OPTION:
                                            thisProject.checkForNonExistentComposites = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            }
                            catch(Exception e) { VJClient.ExceptionError("DoAddNewResources",e); } 

                            // Find selects the composite's row in the external library, so its
                            // rate cell can be cloned for this row.
                            if(thisProject.externalResources.Find(tdToAdd.GetString(row,tdToAdd.cp.RCColumn),0) > -1)
                            {
                                compositeWUS = ((TableData)thisProject.externalResources.currentResource.get(thisProject.externalResources.td.cp.RateColumn)).Clone();
                                ((Vector)tdToAdd.tableData.get(row)).set(tdToAdd.cp.RateColumn,compositeWUS);

                                for(int rwusRow=0;rwusRow<compositeWUS.tableData.size();++rwusRow)
                                {
                                    String newRCCode = compositeWUS.GetString(rwusRow,compositeWUS.cp.RCColumn);
                                    if(!"".equals(newRCCode))
                                    {
                                        // A resource used by the work-up is queued only if neither
                                        // the library nor the rows to add already hold it.
                                        if(Find(newRCCode,0) < 0 && tdToAdd.Find(newRCCode,tdToAdd.cp.RCColumn) < 0)
                                        {
                                            newRCLine = (Vector)compositeWUS.tableData.get(rwusRow);
                                            newRC = new Vector();
                                            for(rwusColumn=0;rwusColumn<tdToAdd.btd.colnum;++rwusColumn)
                                            {
                                                int pos;
                                                if((pos = compositeWUS.FindColumn(tdToAdd.cp.lcolumn[rwusColumn].heading)) < 0) newRC.add("");
                                                else newRC.add(newRCLine.get(pos));
                                            }
                                            // The queued row lies past the current one, and the
                                            // loop rereads the size on each step. Queued
                                            // composites are therefore visited in turn, with their
                                            // own work-ups and ingredients.
                                            tdToAdd.tableData.add(newRC);

                                        }
                                    }
                                }
                            }
                        }
                    }

                    for(row=0;row<tdToAdd.tableData.size();++row)
                    {
                        // A composite still lacking a work-up is not added.
                        if(tdToAdd.GetString(row,tdToAdd.cp.CCColumn).equals("+") && !tdToAdd.IsWUS(row,tdToAdd.cp.RateColumn)) continue;
                        // Exists also reselects rows; the output row is built with headings mapped
                        // into this library's layout.
                        if(!Exists(tdToAdd.GetString(row,tdToAdd.cp.RCColumn)))
                        {
                            newRC = td.NewLine();
                            for(int srcCol=0;srcCol<tdToAdd.btd.colnum;++srcCol)
                            {
                                if((destCol = td.FindColumn(tdToAdd.cp.lcolumn[srcCol].heading)) > -1) 
                                {
                                    newRC.set(destCol,((Vector)tdToAdd.tableData.get(row)).get(srcCol));
                                }
                            }
                            if(thisProject.externalResources.td != null)
                            {
                                int xpos = thisProject.externalResources.Find(tdToAdd.GetString(row,tdToAdd.cp.RCColumn),0);
                                // isComposite refers to the external row that Find just selected;
                                // its work-up is cloned into both the new row and tdToAdd.
                                if(xpos > -1)
                                if(thisProject.externalResources.isComposite)
                                {
                                    Object rwu = ((TableData)thisProject.externalResources.currentResource.get(thisProject.externalResources.td.cp.RateColumn)).Clone();
                                    newRC.set(td.cp.RateColumn, rwu);
                                    ((Vector)tdToAdd.tableData.get(row)).set(tdToAdd.cp.RateColumn, rwu);
                                }
                            }

                            try
                            {
                                td.tableData.add(newRC);
                            }
                            catch(Exception e) {LMessage.ExceptionError(e,Constants.debugMode);}
                        }
                    }
                    // Saved synchronously, then the source worksheet's RC list is refreshed.
                    Save();
                    EWSTable ews = (EWSTable)tdToAdd.ParentTable();
                    if(ews != null && ews.rcListPanel != null)  ews.rcListPanel.rcListTable.Update();
                }
                // Released before the library window's list refresh, which may fail silently when
                // no such window exists.
                UnLock();
                try
                {
                    ((EWSTable)td.ltable).rcListPanel.rcListTable.Update();
                }
                catch(Exception e) {;}
            }
            else UnLock();
        }
        catch(Exception e)
        {
            UnLock();
            VJClient.ExceptionError(e,rcfTable);
        }
              
    }    
    
    public void DeleteRC(Project_2 whichProject, String whichRC)
    //===========================
    {
    }                                                                                          
    
    /**
     * Shows the file that was about to be written and the only file Save accepts; nothing is
     * saved.
     */
    public void IllegalSave()
    //=======================
    {
        String mess = "Illegal update to Resources.<br>Attempting to write:<br>'"+
                       filename+"'<br>"+
                       "To the local resource Library file:"+
                       "<br>'"+thisProject.SetProjectFileName("Resources")+"'<br>"+
                       "Please inform ExampleSoft of this Message EXACTLY";
        JOptionPane.showMessageDialog(null,mess);
    }

    /**
     * A row is composite when its CC cell is exactly "+"; errors are reported and give false.
     */
    public boolean IsComposite(int row) 
    //==================================
    {
        try
        {
            return ((Vector)td.tableData.get(row)).get(td.cp.CCColumn).equals("+");
        }
        catch(Exception e) { VJClient.ExceptionError("Row "+row,e); return false; }
    }

    /**
     * Reads the usage from the project's last collection without collecting again, so the answer
     * is only as current as that collection. Errors give false.
     */
    public boolean IsUsed(String rc) //check if this resource is being used in the current project
    //===============================
    {
        try
        {
            int loc = Find(rc,Constants.matchExactly);
            if(loc <= -1) return false;
            else 
            return thisProject.rcQty.qty[loc] != 0.0;
        }
        catch(Exception e) {return false;}
    }
    
    /**
     * Validates without an owning dialog for messages.
     */
    public boolean IsValid(Vector res)
    //===================================
    {
        return IsValid(null,res);
    }
    /**
     * Checks that the required fields are present and the CC code is valid. With currencies in
     * use, the rate is first rebuilt from the purchase price and exchange rate, and the purchase
     * price replaces the rate as the required field. An unknown currency only warns, and its
     * exchange rate is stored as given by GetExchangeRate.
     */
    public boolean IsValid(JDialog dlg, Vector res)
    //======================================
    {
        int rateCheckColumn = td.cp.RateColumn;
        if(thisProject.currencies.exist && !thisProject.printOptions.ignoreCurrencies)
        {
            rateCheckColumn = thisProject.currencies.PurchasePriceColumn();
            if(!thisProject.currencies.ValidateCurrencyCode((String)res.get(thisProject.currencies.CurrencyNameColumn())))
            {
                LMessage.Inform(dlg,"WARNING - Invalid Currency NAME<br>OR<br>This currency has not been defined");
            
            }
            res.setElementAt(Convert.DoubleToString(thisProject.currencies.GetExchangeRate((String)res.get(thisProject.currencies.CurrencyNameColumn()))),thisProject.currencies.ExchangeRateColumn());
            double pp = Convert.StringToDouble((String)res.elementAt(thisProject.currencies.PurchasePriceColumn()));
            double exrate = Convert.StringToDouble((String)res.elementAt(thisProject.currencies.ExchangeRateColumn()));
            // Example: purchase price 20 at exchange rate 1.5 gives a rate of 30, written to the
            // rate column and, when present, the estimate rate column.
            double newrate = pp * exrate;
            res.setElementAt(Convert.DoubleToString(newrate),td.cp.RateColumn);
            if(thisProject.currencies.EstimateRateColumn() >= 0) res.setElementAt(Convert.DoubleToString(newrate),thisProject.currencies.EstimateRateColumn());
        }
        // RC, CC, description, unit and the rate-check field must all be non-empty; any blank one
        // gives "Details are not complete".
        if(!((String)res.get(td.cp.RCColumn)).equals("") 
            && !((String)res.get(td.cp.CCColumn)).equals("") 
            && !((String)res.get(td.cp.DescriptionColumn)).equals("")
            && !((String)res.get(td.cp.UnitColumn)).equals("")
            && !((String)res.get(rateCheckColumn)).equals(""))
        {
            if(!thisProject.costCat.ValidateCCCode((String)res.get(td.cp.CCColumn)))
            {
                LMessage.Inform(dlg,"Invalid 'CC' code");
                return false;
            }
            return true;
        }
        LMessage.Inform(dlg,"Details are not complete");
        return false;
    }
    
    /**
     * Writes the table now, on the calling thread, but only to the project's Resources file; any
     * other path just shows the illegal-save message.
     */
    public void Save()
    //=================
    {
        try
        {
            if(!filename.equalsIgnoreCase(thisProject.SetProjectFileName("Resources")))
            {
                IllegalSave();
                return;
            }
            thisProject.SubNotify("Saving Resources");

            SaveMessage(td.dataFilename);
            td.Save();
            // The new file time is recorded, so this instance does not reread its own save.
            lastLoadedTime = new File(filename).lastModified();
        } catch(Exception e) { VJClient.ExceptionError(e); }
    }
    /**
     * Saves a snapshot in a background thread, and only when the table is marked altered.
     * addingNewResources marks a save in progress. When wait is true, this call first yields until
     * an earlier save has finished.
     */
    public void Save(boolean wait)
    //============================
    {
        try
        {
            if(!filename.equalsIgnoreCase(thisProject.SetProjectFileName("Resources")))
            {
                IllegalSave();
                return;
            }
            if(td.btd.alteredFlag)
            {
                // The clone is written, so edits made while the thread runs are not part of this
                // save.
                final TableData ttd = td.Clone();
                if(wait)while(thisProject.addingNewResources) Thread.yield();
                thisProject.addingNewResources = true;

                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            SaveMessage(ttd.dataFilename);
                            ttd.Save();
                        }
                        finally { thisProject.addingNewResources = false; }
                        // Set only when the save did not throw; the busy flag is cleared in either
                        // case.
                        lastLoadedTime = new File(filename).lastModified();
                    }
                }.start();
            }
        } catch(Exception e) { VJClient.ExceptionError(e); }
    }
    
    /**
     * Sends a trace hit in debug mode only; nothing is logged otherwise.
     */
    public void LoadMessage(String filename)
    //======================================
    {
        if(Constants.debugMode)
        {
            Global.SendHit(String.format("RES Load:%s:%s:%s",thisProject.jobCode,filename,Utilities.TimeOfDay())); 
        }
    }
    
    public void SaveMessage(String filename)
    //======================================
    {
        if(Constants.debugMode) 
        {
            Global.SendHit(String.format("RES Save:%s:%s:%s",thisProject.jobCode,filename,Utilities.TimeOfDay())); 
        }
    }    
    
    /**
     * Releases slot 5 unconditionally, even if this instance never took it.
     */
    public void UnLock()
    //==================
    {
        thisProject.accessControl.UnLockFile(5);
    }
    
    /**
     * Rereads the file only when it is newer than lastLoadedTime, holding lock slot 5 for up to
     * about 10 seconds of retries; a slot 5 that the caller already held is left to the caller.
     * The timestamp is updated before the read, and a failed read resets it to 0.
     */
    public boolean Update()
    //=====================
    {
        boolean result = true;
        try
        {
            File f = new File(filename);
            int retries = 10;

            if(f.lastModified() > lastLoadedTime)
            {
                // The timestamp is taken before locking, and any failure below resets it to 0 so
                // the next Update tries again.
                lastLoadedTime = f.lastModified();
                boolean held = thisProject.accessControl.IsInUse(5) && !thisProject.accessControl.IsLocked(5);
                // Ten attempts one second apart; after about 10 s the user is told and false is
                // returned.
                while(!thisProject.accessControl.LockFile(5)) 
                {
                    try
                    {
                        retries--;
                        Thread.sleep(1000);
                        if(retries < 1) {LMessage.Inform(null,"Unable to Update for New Resources"); lastLoadedTime = 0; return false;}
                        
                    }
                    catch(Exception e){;}
                }
                try
                {
                    try
                    {
                        // Rereads into the existing table, or builds it from the file with the
                        // ResourceParms file when none exists yet.
                        if(td != null)
                        {
                            td.Load();
                            if(Constants.debugMode)
                            {
                                Global.SendHit(String.format("RES Load At 4:%s:%s:%s",thisProject.jobCode,td.dataFilename,Utilities.TimeOfDay())); 
                            }
                        }
                        else
                        {
                            td = new TableData(null,filename,thisProject.SetProjectFileName("ResourceParms"));
                            if(Constants.debugMode)
                            {
                                Global.SendHit(String.format("RES Load At 5:%s:%s:%s",thisProject.jobCode,td.dataFilename,Utilities.TimeOfDay())); 
                            }
                        }
                        result = true;
                    }
                    catch(Exception e)
                    {
                        FileUtilities_2.LoadFileError(filename,true);
                        lastLoadedTime = 0;
                        result = false;
                    }
                    
                }
                finally { if(!held) thisProject.accessControl.UnLockFile(5);}
                 
            }
        }
        catch(Exception e){ VJClient.ExceptionError(e);}
        return result;
    }    
    
    /**
     * Parses the row at this index of this library and records any missing details, CC mismatch,
     * missing work-up or zero rate. It then checks that the RC exists and that a top-level table
     * does not use a "%" unit. Returns true only when the RC exists and the unit is allowed.
     */
    public boolean ValidateResource(TableData td, int row)
    //==========================================================
    {
        try
        {
            // ParseRecord takes a 1-based record, hence row + 1.
            ParseRecord(row + 1);
            if(rc.length() > 0)
            {
                if(cc.length() == 0 || unit.length() == 0) thisProject.GenerateErrorRecord(td,"Resource '"+rc+"' details are not complete",row,td.cp.RCColumn,true);
                if(cc.equals("+") && !isComposite) thisProject.GenerateErrorRecord(td,"Resource '"+td.GetString(row,td.cp.RCColumn)+"' has no RATE workup",row,td.cp.RCColumn,true);
                // A non-composite CC must be valid and must not carry a work-up.
                if(!cc.equals("+") && (isComposite || !thisProject.costCat.ValidateCCCode(cc))) thisProject.GenerateErrorRecord(td,"Resource '"+td.GetString(row,td.cp.RCColumn)+"' has invalid CC",row,td.cp.RCColumn,true);
                // Zero is rejected only for plain rates; a composite whose total is 0 passes this
                // check.
                if(rate == 0.0 && !isComposite) thisProject.GenerateErrorRecord(td,"Resource '"+td.GetString(row,td.cp.RCColumn)+"' cannot have zero rate (use the OMIT flag instead)",row,td.cp.RCColumn,true);
            }

            // An empty RC counts as existing, so blank rows still get the unit check.
            if(Exists(rc))
            {
                // A percentage unit is allowed only in nested work-ups, where masterWS is set.
                if(unit.startsWith("%") && td.masterWS == null)
                {
                    thisProject.GenerateErrorRecord(td,"Resource '"+rc+"' has illegal UNIT of '%'",row,td.cp.UnitColumn,true);
                    return false;
                }
                return true;
            }
            else thisProject.GenerateErrorRecord(td,"Resource '"+rc+"' does not exist",row,td.cp.RCColumn,false);
        }
        catch(Exception e){ VJClient.ExceptionError("Row "+row,e);}
        return false;
    }
}
