/*
 * Provides the editable vetting sheet for a project, extending EWSTable with subcontractor quote
 * handling. A sheet is opened either for one subcontract code, stored under the vetting folder and
 * seeded from the job's VS.WSTemplate, or as a child of another worksheet, whose td.vettingSheet
 * records the sheet file. DoUpdate refreshes the sheet, either from resource usage on a resource
 * sheet or by merging lines collected from every element worksheet and tagging them with status
 * codes. CollectAcceptedQuotes pushes accepted figures back out, into the local resources on a
 * resource sheet or into a caller's per-BQ-ref adjustment list otherwise. Columns TAG1 to TAG10
 * whose value ends in "A" mark accepted quotes; Cut, Paste and ClearBlock leave them untouched.
 * The resourceSheet flag, set in Initialize, chooses between RC-code and BQ-ref handling
 * throughout.
 */
package Vetting;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import General.Global;
import General.VJClient;

import Project.Project_2;

import Tables.EWSTable;
import Tables.TableHeaderMouseListener;
import Tables.WUSTable;

import Worksheets.Formula;
import Worksheets.Item;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import lwst.BasicTableData;
import lwst.LWindow;
import lwst.MyTableModel;
import lwst.SCStatus;
import lwst.TableData;

public class VSTable extends EWSTable
{
    /**
     * Set only by the subcontract constructor; used to build the sheet file name, tag collected
     * adjustments and find neighbouring sheets in the subcontract list. It stays null for sheets
     * opened from a parent table.
     */
    public String			subcontractCode;
    /**
     * True when the sheet has a visible RC column; it switches acceptance checks, quote collection
     * and updates to work on resource codes instead of BQ refs.
     */
    public boolean			resourceSheet	= false;

/**
 * Prints a trace only in debug mode; any exception from the trace is swallowed, but the finally
 * block still runs super.finalize.
 */
protected void finalize() throws Throwable {
    try {
        if ( Constants.debugMode ) {
    System.out.println ("Finalizing VSTable ");
        }
    } catch (Exception e) {
        return;
    } finally {
        super.finalize();
    }
}
 public void dispose()  {
         super.dispose();
        Utilities.DisposeClass (this.getClass());
           }

    /**
     * Opens the vetting sheet for subcontract scCode; fileName and the template must be in place
     * before td is built and Initialize loads it.
     */
    public VSTable(Project_2 p, String scCode, String id)
    {
        String masterVS = "VS.WSTemplate";

        Setup();
        thisProject = p;
        thisTable = this;
        parentTable = null;
        this.id = id;
        subcontractCode = scCode;

        try
        {
            // Creates the vetting folder if needed; the file is named jobCode.scCode, e.g. job
            // "J1" and code "S2" give ".../J1.S2". Any exception is swallowed, leaving fileName
            // and parmFile unset.
            File vetdir = new File(thisProject.VettingFolder());
            vetdir.mkdirs();
            fileName = vetdir.getCanonicalPath() + "/" + thisProject.jobCode + "." + scCode;
            parmFile = thisProject.JOBDR + thisProject.jobCode + ".VetsheetParms";
        } catch (Exception e)
        {}
        // The master template is copied into the job directory only when absent, so a job copy
        // written by SaveAsDefaults is kept and used for every new sheet.
        if (!FileUtilities_2.FileExists(p.JOBDR + masterVS))
        {
            FileUtilities_2.CopyFile(masterVS, p.JOBDR + masterVS);
        }
        td = new VSTableData(p, this, fileName, "", p.JOBDR + masterVS);
        success = Initialize();
    }

    /**
     * Opens a sheet attached to parent table pt; when the parent has no sheet yet, a new file
     * named from the current time in milliseconds with a ".vs" suffix is recorded on pt.td so
     * later opens reuse it.
     */
    public VSTable(EWSTable pt, String id)
    {
        Setup();
        thisProject = pt.thisProject;
        thisTable = this;
        parentTable = pt;
        this.id = id;

        if (pt.td.vettingSheet == null)
        {
            try
            {
                File vetdir = new File(thisProject.VettingFolder());
                vetdir.mkdirs();
                pt.td.vettingSheet = vetdir.getCanonicalPath() + "/" + new Date().getTime() + ".vs";
                parmFile = thisProject.JOBDR + thisProject.jobCode + ".VetsheetParms";
            } catch (Exception e)
            {}
        }
        
        // Assigned again outside the branch so parmFile is set even when the parent already had a
        // sheet path.
        parmFile = thisProject.JOBDR + thisProject.jobCode + ".VetsheetParms";
        td = new VSTableData(thisProject, pt.td, pt.td.vettingSheet, parmFile, "");
        success = Initialize();
    }

    public void AdjustParentTotal(double adjustment)
    {
        // Intentionally empty: totals are not propagated to a parent table
    }

    /**
     * Checks only rows with a key, RC code on a resource sheet or BQ ref otherwise; such a row
     * passes if any existing TAG1..TAG10 cell ends in "A". Returns false at the first failing row
     * and true for an empty sheet or one with no keyed rows.
     */
    public boolean AllItemsMarkedAsAccepted()
    {
        boolean result = true;

        td.FindColumn("ACCEPTED");

        for (int row=0; row<td.Size(); row++)
        {
            if (resourceSheet ? !td.GetString(row, td.cp.RCColumn).isEmpty() : !td.GetString(row, td.cp.BQRefColumn).isEmpty())
            {
                result = false;

                // Tags run from 1 to 10; FindColumn returns -1 for absent tag columns, which are
                // skipped.
                for (int tag=1; tag<11; tag++)
                {
                    int col = td.FindColumn("TAG" + tag);
                    if ((col > -1) && td.GetString(row, col).endsWith("A"))
                    {
                        result = true;
                    }
                }
                
                if (!result) 
                {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Stops any active cell edit first so the pending value is committed before the save below.
     */
    public void Close()
    {
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }

        CloseAllWSTables();
        if (lwindow != null)
            SaveTableSettings();
        
        // Any alteration triggers a save and a timed backup, but the subcontract status is
        // reported only when the data itself changed.
        if (td.btd.alteredFlag)
        {	
            if (td.btd.dataAlteredFlag) {
                thisProject.vetting.SetSubcontractStatus (((VSTableData)thisTable.td).scCode, ((VSTableData)thisTable.td).updated, ((VSTableData)thisTable.td).btd.dataAlteredFlag, ((VSTableData)thisTable.td).finalized);
            }                      
            td.Save();
            Backup (Global.preferences.timedBackUpNumber);
        }
        
        // Deletes each undo file from disk, always taking index 0 until the list is empty.
        while (undoList.size() > 0)
        {
            FileUtilities_2.DeleteFile((String) undoList.get(0));
            undoList.remove(0);
        }
        
        // Unregisters the table from the project and the window list by id before disposing.
        thisProject.tableList.Remove(thisTable);
        Constants.windowList.remove(id);
        dispose();

    }

    /**
     * Returns accepted figures. On a resource sheet it writes vetted rates and subcontractor names
     * into local resources and returns true. Otherwise, for each row, adjustment = ACCEPTED - COST
     * is summed per BQ ref into collection entries [ref, falseBoolean, total, subcontractCode];
     * e.g. rows of the same ref with +200 and -50 leave a total of 150. A row with a nonzero
     * adjustment and no BQ ref logs an error and makes the result false, but the loop continues.
     */
    public boolean CollectAcceptedQuotes(Vector collection)
    {
        int acceptedColumn = td.FindColumn("ACCEPTED");
        boolean result = true;
        
        // The resource branch needs an ACCEPTED column; without one the BQ-ref branch below is
        // tried.
        if (resourceSheet && (acceptedColumn >= 0))
        {
            TableData resourcesTD = thisProject.localResources.td;
            // The local resources data is wrapped in a WUSTable so its values can be set through
            // that table's model.
            MyTableModel resourcesTableModel = (new WUSTable(thisProject, resourcesTD)).tableModel;
            int estRateColumn = resourcesTD.cp.FindColumn("EstRate");


            // When local resources lack EstRate, VetRate, EstRate and Subby columns are added with
            // empty forms and protected, and EstRate is looked up again after the additions.
            if (estRateColumn < 0) {
                resourcesTableModel.AddColumn("VetRate", resourcesTD.cp.RateColumn);
                resourcesTableModel.AddColumn("EstRate", resourcesTD.cp.RateColumn);
                resourcesTableModel.AddColumn("Subby", resourcesTD.cp.DescriptionColumn);
                estRateColumn = resourcesTD.cp.FindColumn("EstRate");
                resourcesTD.GetMajorColumns();  
                resourcesTD.cp.lcolumn[estRateColumn].forms = "";
                resourcesTD.cp.lcolumn[resourcesTD.FindColumn("VetRate")].forms = "";
                resourcesTD.cp.lcolumn[estRateColumn].protect = true;
                resourcesTD.cp.lcolumn[resourcesTD.FindColumn("VetRate")].protect = true;
                resourcesTD.cp.lcolumn[resourcesTD.FindColumn("Subby")].protect = true;

                // Seeds EstRate with each resource's current rate, writing directly into the row
                // vectors.
                for(int row = 0; row < resourcesTD.Size(); row++) {
                    ((Vector)resourcesTD.tableData.get(row)).set(estRateColumn, resourcesTD.GetString (row, resourcesTD.cp.RateColumn));
                }             
               
            }
            
            resourcesTD.FindColumn("PURCH/P");
            resourcesTD.FindColumn("EX RATE");
            // CURR/N receives the FX value of accepted quotes below; -1 when the column is absent.
            int cqColumn =  resourcesTD.FindColumn("CURR/N");
            double vetRate;
            double vetQty;
            double vetAccepted;
            
            StringBuffer subbyName =  new StringBuffer();
            int resourceRow;
            
            for (int row=0; row<td.Size(); row++)
            {
                String vetRCCode = td.GetString(row, td.cp.RCColumn);
                if (!vetRCCode.isEmpty())
                {
                    // Rows are matched to resources by RC code; an unknown code logs an error
                    // instead.
                    resourceRow = thisProject.localResources.FindRC(vetRCCode);

                    if (resourceRow >= 0)
                    {
                        vetAccepted = td.GetValue(row, td.FindColumn("Accepted"));
                        vetQty = td.GetValue(row, td.cp.QtyColumn);

                        // A zero QTY cannot give a rate, so the row is skipped; it is an error
                        // only if a nonzero amount was accepted.
                        if (vetQty == 0.0) 
                        {
                            if (vetAccepted != 0)
                            {
                                thisProject.GenerateErrorRecord(td, "Vetting:'Accepted' Resource cannot have zero QTY", row, td.cp.RCColumn, true);
                            }
                        }
                        else 
                        {    
                            // The vetted unit rate is ACCEPTED / QTY, e.g. 500 / 20 = 25, stored
                            // as a string in VetRate.
                            vetRate = (vetAccepted/vetQty);
                            resourcesTableModel.setValueAt (Double.toString(vetRate), resourceRow, resourcesTD.FindColumn("VetRate"));    
                            // Cleared per row; names of accepted subcontractors are joined with
                            // "::", e.g. tags 2 and 5 accepted give "name2::name5". sc is
                            // zero-based, hence col-1.
                            subbyName.setLength(0);
                            for (int col=1; col<11; col++)
                            {
                                int tagCol =  td.FindColumn("TAG" + col);
                                if ((tagCol >= 0) && td.GetString(row, tagCol).endsWith("A"))
                                {
                                    if (subbyName.length() > 0)
                                    {
                                        subbyName.append ("::");
                                    }
                                    subbyName.append (((VSTableData)td).sc[col-1].name);

                                    int fxColumn =  td.cp.FindColumn("FX" + col);
                                    int fxqColumn =  td.cp.FindColumn("FXQ" + col);

                                    // The quote's FX value is copied to CURR/N only when that
                                    // tag's FXQ cell holds something.
                                    if ((fxColumn >= 0) && (cqColumn >= 0) && !td.GetString(row, fxqColumn).isEmpty())
                                    {
                                        resourcesTableModel.setValueAt (td.GetString(row, fxColumn), resourceRow, cqColumn);
                                    }
				}
                            }

                            resourcesTableModel.setValueAt (subbyName.toString(), resourceRow, resourcesTD.FindColumn("subby"));
                        }
                    }
                    else
                    {
                        thisProject.GenerateErrorRecord(td.dataFilename, String.format("Vetting: Resource '%s' does not exist", vetRCCode), Constants.vet_fl, row, td.cp.RCColumn, true);
                    }
                }
            }            
            
            // Renames this sheet's rate heading to EstRate.
            if (td.cp.RateColumn >= 0 ) {
                 SetColumnHeading (tableModel.ViewColumn(td.cp.RateColumn), "EstRate");
            }
            
            // Local resources are saved before the local references are dropped.
            thisProject.localResources.Save();
            resourcesTableModel = null;
            resourcesTD = null;
            return true;
        }
        // The BQ-ref branch needs both BQREF and ACCEPTED columns; otherwise one error is logged
        // and false returned.
        if ((td.cp.BQRefColumn >= 0) && (acceptedColumn >= 0))
        {
            for (int row=0; row<td.tableData.size(); row++)
            {
                double adjustment = td.GetValue(row, acceptedColumn) - td.GetValue(row, td.cp.CostColumn);
                String ref = td.GetString(row, td.cp.BQRefColumn);
                
                if (adjustment != 0.0)
                {
                    if (ref.length() == 0)
                    {
                        thisProject.GenerateErrorRecord(td, "Vetting:No BQREF", row, td.cp.BQRefColumn, true);
                        result = false;
                    }
                    else 
                    {
                        // Looks up an existing entry whose first element equals ref, so all rows
                        // sharing a BQ ref add into one total.
                        int pos = Utilities.Find (ref, collection, 0, 0, true);
                        if (pos > -1)
                        {
                            Vector entry = (Vector) collection.get(pos);
                            Double val = (Double) entry.get(2);
                            val = new Double(val.doubleValue() + adjustment);
                            entry.set (2, val);
                        }
                        else 
                        {
                            Vector entry = new Vector();
                            entry.add (ref);	
                            entry.add (Constants.falseBoolean);
                            entry.add (new Double(adjustment));
                            entry.add (subcontractCode);
                            collection.add (entry);
                        }
                    }
                }
            }
        }
            
        else
        {
            thisProject.GenerateErrorRecord(td, "Vetting::INVALID Vetting Sheet - Must have both a 'BQREF' and 'ACCEPTED' columns", 0, 0, true);
            result = false;
        }

        return result;
    }
    
    /**
     * Gathers source lines for the sheet into data and returns that same vector. vcode is id from
     * its third character, so id must have at least two characters. The global error list is
     * cleared first; each existing element worksheet (elements 1 to fmt size inclusive) is opened,
     * asked for its subcontract data with an element code prefix and a shared BQ-ref list, then
     * disposed.
     */
    public Vector CollectSrc(Vector data)
    {
        Vector proposalList = new Vector();
        Vector bqrefList = new Vector();

        String vcode = id.substring(2);

        Global.errorList.Clear();
        Vector scCodeList =  thisProject.vetting.GetVectorOfSubcontractCodes();

        for (int element=1; element<=thisProject.fmt.tableData.size(); element++)
        {
            if (thisProject.EWSExists(element))
            {
                EWSTable ews = new EWSTable(thisProject, element);
                String currentScde = "";

                ews.td.CollectSubcontractData(data, vcode, "", "", thisProject.ElementCode(element) + "->", bqrefList, scCodeList, Global.errorList, 1.0);
                ews.dispose();
                ews = null;
            }
        }

        return data;
    }

    /**
     * Cutting is refused whenever the selection touches a tag column.
     */
    public void Cut()
    {
        if (IsTagColumnSelected()) return;
        super.Cut();
    }

    /**
     * Clears column by column, converting view to model indexes and skipping tag columns so tag
     * values survive.
     */
    public void ClearBlock(int srow, int erow, int svcol, int evcol)
    {
        for (int col=svcol; col<=evcol; col++)
        {
            if (!(((VSTableData) td).IsTagColumn(table.convertColumnIndexToModel(col))))
                super.ClearBlock(srow, erow, col, col);
        }

    }

    /**
     * Lists the names of up to ten subcontractors in sc order, skipping null names.
     */
    public Vector CreateSubcontractList()
    {
        Vector v = new Vector();

        for (int ct=0; ct<10; ct++)
        {
            if (((VSTableData) td).sc[ct].name != null) v.add(((VSTableData) td).sc[ct].name);
        }

        return v;
    }

    /**
     * A vetting sheet never creates work-up sheets.
     */
    public boolean CreateWUS(int row, int wsCol)
    {
        return false;
    }

    /**
     * After either update the sheet is recalculated, flagged as updated and the status reported;
     * if the table is altered it is also marked not finalized.
     */
    public boolean DoUpdate() {
        boolean result;
        
        if (resourceSheet) {
            result = DoRCUpdate();
        } else {
            Vector src = CollectSrc(new Vector());
            result = Update(src);
        }

        Recalculate(false);

        ((VSTableData) thisTable.td).updated = true;
        thisProject.vetting.SetSubcontractStatus (((VSTableData)td).scCode, Global.vetting_updated_flag, true);

        if (td.btd.alteredFlag)
            SetFinalized (false);

        table.requestFocusInWindow();
        return result;
    }

    /**
     * CollectRCUsage over every element must run first so rcQty.qty holds totals indexed by
     * resource record. Each row's QTY is replaced with its resource's total and COST recalculated;
     * rows with unknown codes are left unchanged. Always returns true.
     */
    public boolean DoRCUpdate() {

        thisProject.CollectRCUsage(0, thisProject.fmt.Size());
        
        for (int row=0; row<thisTable.td.Size(); row++) 
        {
            int record = thisProject.localResources.FindRC(thisTable.GetString(row, thisTable.td.cp.RCColumn));
            if (record >= 0) {
                thisTable.tableModel.setValueAt (Double.toString(thisProject.rcQty.qty[record]), row, thisTable.td.cp.QtyColumn);
                thisTable.tableModel.RecalculateCell (row, thisTable.td.cp.CostColumn);                
            }
            
        }
        
        return true;
    }

    /**
     * Merges src rows, each [bqref, description, unit, qty, rate, cost], into the sheet. With a
     * status column, every row is first set to "O"; new lines get "A" and matched lines "C" or "U"
     * through UpdateRow, so rows still "O" afterwards had no source line. Returns false only when
     * there is no BQREF column.
     */
    public boolean Update(Vector src)
    {
        int destBQRefColumn = td.cp.BQRefColumn;
        int stCol = td.FindColumn("status");
        Vector v;
        boolean toggleFlag = td.ds.mlDisplay;
        table.setRowHeight (table.getRowHeight());

        if (destBQRefColumn < 0) return NoBQRefColumn("This VetSheet");

        if (toggleFlag) ToggleCellHeight();

        if (stCol > -1)
        {
            for (int row=0; row<td.tableData.size(); row++)
                td.Set(row, stCol, "O");
        }

        for (int row=0; row<src.size(); row++)
        {
            v = (Vector) src.get(row);
            int foundRow;
            String bqref = (String) v.get(0);
            String matchString;
            int matchColumn;

            // Lines match on BQ ref, or on description when the ref is empty; lines with neither
            // are ignored.
            if (bqref.length() > 0)
            {
                matchString = bqref;
                matchColumn = td.cp.BQRefColumn;
            }
            else
            {
                matchString = (String) v.get(1);
                matchColumn = td.cp.DescriptionColumn;
            }
            
            if (matchString.length() > 0)
            {
                foundRow = -1;
                // Searches on past rows whose description differs, stopping at the first row
                // matching both key and description, or at -1; a known BQ ref with a new
                // description is therefore added as a new line.
                while (((foundRow = Utilities.Find(matchString, td.tableData, foundRow+1, matchColumn, true)) > -1) && 
                        !((String) v.get(1)).equals(td.GetString(foundRow, td.cp.DescriptionColumn)));
            
                if (foundRow < 0)
                {
                    // AddLine appends at the end, so the new row is the model's last row.
                    thisTable.AddLine();
                    int newRow = tableModel.data.size()-1;
                    tableModel.setValueAt (v.get(0), newRow, (int) thisTable.td.cp.BQRefColumn);
                    tableModel.setValueAt (v.get(1), newRow, (int) thisTable.td.cp.DescriptionColumn);
                    tableModel.setValueAt (v.get(2), newRow, (int) thisTable.td.cp.UnitColumn);
                    tableModel.setValueAt (v.get(3), newRow, (int) thisTable.td.cp.QtyColumn);
                    tableModel.setValueAt (v.get(4), newRow, (int) thisTable.td.cp.RateColumn);
                    tableModel.setValueAt (v.get(5), newRow, (int) thisTable.td.cp.CostColumn);

                    if (stCol > -1)
                        td.Set(tableModel.data.size()-1, stCol, "A");
                }
                else UpdateRow((Vector) src.get(row), foundRow);
            }
        }

        return true;
    }

    /**
     * Maps src positions onto the BQRef, DESCRIPTION, UNIT, QTY, RATE and COST headings and
     * overwrites a cell only when the new value is non-empty and differs; any change marks the
     * table altered and sets status "U", otherwise "C". Source values must be Strings.
     */
    public void UpdateRow(Vector src, int destRow)
    {
        int stCol = td.FindColumn("status");
        String st = "C";
        String [] colList = {"BQRef", "DESCRIPTION", "UNIT", "QTY", "RATE", "COST"};

        for (int col=0; col<src.size(); col++)
        {
            if (col != stCol)
            {
                Object old = ((Vector) tableModel.data.get(destRow)).get(thisTable.td.FindColumn(colList[col]));
                Object newObject = src.get(col);

                if (((String) newObject).length() != 0 && !old.equals(newObject))
                {
                    st = "U";
                    td.Set(destRow, thisTable.td.FindColumn(colList[col]), newObject);

                    SetAsAltered();
                }
            }
        }

        td.Set(destRow, stCol, st);
    }

    /**
     * Tells the user the sheet lacks a BQREF column and returns false so callers can return the
     * result directly.
     */
    public boolean NoBQRefColumn(String prefix)
    {
        LMessage.Inform(null, "<html>" + prefix + " does not have a 'BQREF' column<br>Cannot continue</html>");
        return false;
    }

    /**
     * Walks forward through the subcontract list from the row after this code and opens the first
     * subcontract whose sheet file exists, disposing this window first; if none exists nothing
     * happens.
     */
    public void EditNextWorksheet()
    {
        TableData scltd = new TableData(thisProject.vetting.scListFilename, true);
        String sc;

        for (int row=scltd.Find(subcontractCode,scltd.FindColumn("SCDE"))+1; row<scltd.Size(); row++)
        {
            sc = scltd.GetString(row, scltd.FindColumn("SCDE"));

            if (FileUtilities_2.FileExists(thisProject.VettingFolder() + "/" + thisProject.jobCode + "." + sc))
            {
                lwindow.dispose();
                thisProject.vetting.EditVettingSheet(null, sc);
                return;
            }
        }
    }

    /**
     * Mirror of EditNextWorksheet, walking backwards from the row before this code.
     */
    public void EditPreviousWorksheet()
    {
        TableData scltd = new TableData(thisProject.vetting.scListFilename, true);
        String sc;

        for (int row=scltd.Find(subcontractCode,scltd.FindColumn("SCDE"))-1; row>=0; row--)
        {
            sc = scltd.GetString(row, scltd.FindColumn("SCDE"));

            if (FileUtilities_2.FileExists(thisProject.VettingFolder() + "/" + thisProject.jobCode + "." + sc))
            {
                lwindow.dispose();
                thisProject.vetting.EditVettingSheet(null, sc);
                return;
            }
        }
    }

    public LWindow EditVettingSheet() {
        /* a vetting sheet has no vetting sheet of its own */
        return null;
    }

    /**
     * Looks up the status by the sheet's own subcontract code.
     */
    public SCStatus GetSCStatus()
    {
        return thisProject.vetting.GetSCStatus(((VSTableData) td).scCode);
    }

    /**
     * Subtotal rows in totalled columns show the computed subtotal, and work-up cells show their
     * numeric value; any other cell must hold a String. Any exception is reported and an empty
     * string shown.
     */
    public String GetValueAt(int row, int acol)
    {
        double value = 0;
        Object cell = null;

        try {
        int subType = SubTotalType(row);

        if ((subType > -1) && (td.cp.lcolumn[acol].coltotal != 0))
        {
            return Convert.DoubleToString(CalculateSubTotal(row, acol, subType, false));
        }

        cell = td.Cell(row, acol);

        if (td.IsWUS(cell))
        {
            return Convert.DoubleToString(td.ObjectValue(cell));
        }

        return (String) cell;

        } catch ( Exception e ) {
           VJClient.ExceptionError ( "VSTable.GetValueAt", e );
           return "";
        }
    }


    /**
     * Both flags are reset after loading so that loading alone never counts as an edit to save.
     * Editing is disabled while the project is locked. Rows may be picked in several intervals but
     * columns in one interval only, which IsTagColumnSelected relies on.
     */
    public boolean Initialize()
    {
        boolean result;

        result = FileUtilities_2.FileExists(fileName);

        result = super.Initialize();
        
        td.btd.moduleType = Global.vet_fl;

        BasicTableData btd = td.btd;
        
        td.btd.dataAlteredFlag = false;
        btd.alteredFlag = false;

        table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject, this));

        item = new Item(thisProject, this, td);
        editable = !thisProject.isLocked;

        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ListSelectionModel lsm = table.getColumnModel().getSelectionModel();
        lsm.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        td.btd.modifiable = true;
        formula = new Formula (thisProject, this, td);
        // Height leaves room for the total and subcontractor name lines ShowColumnTotal draws at y
        // 10 and 20.
        totalsPanel.setPreferredSize(new Dimension(totalsPanel.getWidth(), 70));
        
        if (td.cp.RCColumn >= 0) {
            resourceSheet = ! td.cp.lcolumn[ td.cp.RCColumn].hidden;
        }
        
        return result;
    }

    /**
     * Checks the contiguous run of selected view columns starting at getSelectedColumn; with
     * nothing selected the count is 0, so it returns false.
     */
    public boolean IsTagColumnSelected()
    {
        int firstCol = table.getSelectedColumn();

        for (int col=firstCol; col<firstCol+table.getSelectedColumnCount(); col++)
        {
            if (((VSTableData) td).IsTagColumn(table.convertColumnIndexToModel(col)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps a heading to a zero-based subcontractor index: "COST3" gives 2, "FXQ12" gives 11. Bare
     * "COST" or "FXQ" and suffixes not parsing above 0 give -1.
     */
    public int IsWhichSubcontractorCostColumn(int wsCol)
    {
        int col;

        if (td.cp.lcolumn[wsCol].heading.length() > 4)
        {
            if (td.cp.lcolumn[wsCol].heading.startsWith("COST"))
            {
                col = Convert.StringToInt(td.cp.lcolumn[wsCol].heading.substring(4));

                if (col > 0) return col-1;
            }
        }

        if (td.cp.lcolumn[wsCol].heading.length() > 3)
        {
            if (td.cp.lcolumn[wsCol].heading.startsWith("FXQ"))
            {
                col = Convert.StringToInt(td.cp.lcolumn[wsCol].heading.substring(3));

                if (col > 0) return col-1;
            }
        }
        
        return -1;
    }

    public void Paste(boolean ctlDown)
    {
        if (IsTagColumnSelected()) return;
        super.Paste(ctlDown);
    }

    /**
     * Ctrl+Alt without Shift: right arrow (37 is left, 39 is right) moves to the next
     * subcontract's sheet, left arrow to the previous one.
     */
    public void ProcessLocalKeystroke(KeyEvent e)
    {
        try
        {
            if (e.isAltDown() && e.isControlDown() && !e.isShiftDown())
            {
                int keyCode = e.getKeyCode();

                if (keyCode == 39) EditNextWorksheet();
                if (keyCode == 37) EditPreviousWorksheet();
            }
        } catch (Exception ee)
        {
            VJClient.ExceptionError(ee, this);
        }
    }

    /**
     * doUpdateParent is ignored; tags are evaluated across the sheet before the model
     * recalculates.
     */
    public void Recalculate (boolean doUpdateParent)
    {
        WaitCursor();
        ((VSTableData) td).EvaluateTags();
        tableModel.Recalculate();
        DefaultCursor();
    }

    /**
     * Tags of the row are evaluated first; outside a full recalculation the quoted tags are also
     * refreshed before the base row recalculation.
     */
    public void RecalculateRow(int row, int ignoreCell, boolean recalculating)
    {
        ((VSTableData) td).EvaluateTags(row);

        if (!recalculating) ((VSTableData) td).EvaluateQuotedTags();
        
        super.RecalculateRow(row, ignoreCell, recalculating);
    }

    /**
     * Writes to the job template the subcontract constructor seeds new sheets from, so later
     * sheets for this job start with these settings. Any exception is swallowed and reported as
     * not saved.
     */
    public void SaveAsDefaults()
    {
        try
        {
            String filename = thisProject.JOBDR + "VS.WSTemplate";
            td.GetMajorColumns();
            SaveTableSettings();
            if (td.Save(filename))
            {
                LMessage.Inform(lwindow, "Settings Saved");
                return;
            }
        } catch (Exception e) {}

        LMessage.Inform(lwindow, "Settings NOT Saved");
    }

    /**
     * Stores the flag and refreshes the top panel's finalized button only when a window is open.
     */
    public void SetFinalized(boolean flag) {
        ((VSTableData) thisTable.td).finalized = flag;

        if ( thisTable.lwindow != null) {
            ((VSTopPanel) thisTable.lwindow.top).SetFinalizedButton();
        }
    }

    /**
     * Draws the total right-aligned 4 pixels inside the column at y 10, shifted by the horizontal
     * scroll position; for a COSTn column the name of subcontractor n is drawn beneath at y 20.
     * Any drawing error is swallowed.
     */
    public void ShowColumnTotal(int wsCol, double total)
    {
        if (totalsPanel != null)
        {
            try
            {
                totalsPanel.setFont(td.ds.font);
                Graphics2D g = (Graphics2D) totalsPanel.getGraphics();

                if ((g != null) && (td.cp.lcolumn[wsCol].coltotal != 0))
                {
                    String s = Convert.Format(total, Precision(wsCol));
                    FontMetrics fm = totalsPanel.getFontMetrics(totalsPanel.getFont());
                    Rectangle cell = table.getCellRect(0, table.convertColumnIndexToView(wsCol), true);
                    cell.x -= scrollPane.getViewport().getViewPosition().x;
                    g.clearRect(cell.x, 0, cell.width, cell.height);
                    g.drawString(s, cell.x+cell.width-fm.stringWidth(s)-4, 10);

                    if (td.cp.lcolumn[wsCol].heading.startsWith("COST") && (td.cp.lcolumn[wsCol].heading.length() > 4))
                    {   int scNumber = Convert.StringToInt(td.cp.lcolumn[wsCol].heading.substring(4)) - 1;
                        cell = table.getCellRect(0, table.convertColumnIndexToView(wsCol), true);
                        s = (((VSTableData) td).sc[scNumber].name);
                        cell.x -= scrollPane.getViewport().getViewPosition().x;
                        g.clearRect(cell.x, 10, cell.width*2, 10);
                        g.drawString(s, cell.x+cell.width-fm.stringWidth(s)-4, 20);
                    }
                }
            } catch (Exception e){}
        }
    }

    public void ShowColumnTotals()
    {
        super.ShowColumnTotals();
    }

    /**
     * For each row with a nonzero QTY, writes ACCEPTED / QTY into VetRate of the matching local
     * resource; errors on a row are ignored and local resources are not saved here.
     */
    public void TransferAccepted()
    {
        TableData rcTD = thisProject.localResources.td;
        double rate;
        for (int row=0; row<td.Size(); row++)
        {
            try
            {
                  if (td.CellValue(row, td.cp.QtyColumn) == 0.0) continue;
                  rate = td.CellValue(row, "Accepted") / td.CellValue(row, td.cp.QtyColumn);
                   rcTD.Set(rcTD.Find(GetString(row, td.cp.RCColumn), rcTD.cp.RCColumn), rcTD.FindColumn("VetRate"), Convert.DoubleToString(rate));
            } catch (Exception e){}
        }
    }

    public void UpdateParent(double adjustment)
    {
        // Intentionally empty: totals are not propagated to a parent table
    }
}
