package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;
import FileUtilities.FileUtilities_2;
import GUI.GUI_2;
import General.Global;
import General.VJClient;
import Printing.ProjectReports;

import Tables.EWSTable;
import Tables.EditRCL;
import Tables.SectionListTable;
import Tables.WUSTable;
import Tables.Worksheet;

import Worksheets.Formula;
import Worksheets.RCQTY;
import Worksheets.Resources;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import lwst.ErrorList;
import lwst.LTable;
import lwst.LWindow;
import lwst.MyTableModel;
import lwst.TableData;

public class Project_2
{

    public Project_2 thisProject = null;
    public SectionListTable editSectionList; // list of sections

    // ELEMENTS
    //
    public Element[] element;  // Element information

    // RESOURCES
    //
    public EditRCL editRCL = null;
    public TableData fmt;
    public ProjectAccessControl accessControl;
    public Resources localResources;
    public RecalcMonitor  recalcMonitor;
    public boolean          isLocked;

    public String           JOBDR;

    public String assignColumnName = "ASSIGN";
    public String ohColumnName = "OH";
    
    // Cost Report
    //
    public String ccList; // Standard Cost Centres

    public int    ccNumber; // Number of cost centres

    //***************************************
    // 
    //   RESOURCES
    //
    //***************************************

    ////////////////////////////////EDIT RC////////////////////////////////////////////
    //
    public void EditRC(EWSTable lt,String rcode) {
        JTable          table;
        Vector          pl;
        int				rcRow;
        Vector          rc;

        table = lt.table;
        pl = new Vector();
        pl.add("RC");
        pl.add("EX RATE");
        pl.add("EstRate");
        pl.add("Subby");
        pl.add("VetRate");
        // The list of protected columns is built but never passed to ConfirmNewResource.
        if(thisProject.localResources.td.FindColumn("PURCH/P") >= 0)
            pl.add("RATE");
        for(int ct=0; ct<thisProject.localResources.td.btd.colnum;ct++){
            if(ct!=thisProject.localResources.td.cp.RCColumn){
                if(thisProject.localResources.td.cp.lcolumn[ct].forms.length()>0)
                    pl.add(thisProject.localResources.td.cp.lcolumn[ct].heading);  // Formula Columns
            }
        }
        int[] protectedList =  new int[pl.size()];
        for(int ct=0;ct<pl.size();ct++)
            protectedList[ct] = thisProject.localResources.td.FindColumn((String) pl.get(ct));

        // rcode is expected to exist; an index of -1 would throw in the get call below.
        rcRow = thisProject.localResources.Find(rcode, Constants.matchExactly);
        rc = thisProject.localResources.ConfirmNewResource((Vector)thisProject.localResources.td.tableData.get(rcRow), lt.lwindow, false, false);
        // A null result means the edit was cancelled, so nothing is saved or recalculated.
        if(rc!=null){
            thisProject.localResources.td.tableData.setElementAt(rc,rcRow);
            thisProject.localResources.td.Save();
            // Resource rates changed, so dependent sheets are marked for recalculation.
            thisProject.recalcMonitor.TagRCF(true);
            thisProject.SetAsAltered();
            ((DefaultTableModel)table.getModel()).fireTableDataChanged();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //   EDIT RESOURCES
    //
    //////////////////////////////////////////////////////////////////////////
    public LTable EditResourceLibrary(MouseEvent me) {

        // A running recalculation is stopped before the resource library is opened for editing.
        recalcMonitor.AbortRecalc();
        editRCL = new EditRCL(this,me);
        return editRCL.lt;
    }


    ////////////////////////////////////EDIT SECTION LIST////////////////////////////////
    //
    public void EditSectionList() {
        // The section list can only be edited while the project is unlocked.
        if(isLocked){
            LMessage.Inform("Unlock the Project First");
            return;
        }
        editSectionList.ToggleEdit();
    }

    ////////////////////////////EWS FILE NAME////////////////////////////////////////
    //
    public String ElementFileName(int element){
        // EWS files are 0-based ("b0" for element 1), while element numbers are 1-based.
        return SetProjectFileName("b"+(element-1));
    }
    public String ElementParmFile(int element){
        // Every element shares the single SectionParms file; the element number is not used.
        return SetProjectFileName("SectionParms");
    }

    ///////////////////////ELEMENT NAME//////////////////////////////////////////
    //
    public String ElementName(int element){
        try {
            // Element numbers are 1-based; an element out of range gives an empty name.
            return fmt.GetString(element-1, fmt.cp.DescriptionColumn);
        } catch (Exception e){
            return "";
        }
    }
    
    ////////////////////////ELEMENT CODE////////////////////////////////////////////
    //
    public String ElementCode(int element){
        try {
            // When the CO column is missing, the error is reported and the text "Null" is
            // returned.
            return fmt.GetString(element-1, fmt.cp.FindColumn("CO"));
        } catch (Exception e){
            VJClient.ExceptionError("No 'CO' Column",e);
            return "Null";
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // CHECK FOR EWS FILE
    //
    public boolean EWSExists(int element){
        return FileUtilities_2.FileExists(ElementFileName(element));
    }




    //////////////////////////////////////////////////////////////////////////////
    //
    //    EXPAND COMPOSITES
    //
    //////////////////////////////////////////////////////////////////////////////

    public void ExpandComposite(TableData td,ErrorList errorList,int onRow, boolean reset) {
        try {
            TableData rcf = localResources.td;
            int row = onRow;
            td.ValueColumn();
            int compoLine;		  // position of composite
            int rwusRow;
            int rwusCalcColumn;
            String qtyText;	 // Composite QTY text
            String assignID;
            String ohID;
            String muID;
            boolean isOmitted;
            String s;
            int cpos;

            // Only rows whose cost-centre text starts with "+" are composites; all other rows are
            // left as they are.
            if(td.GetString(row,td.cp.CCColumn).startsWith("+")) {
                final String calcName = "CALC";

                int assignColumn    = td.FindColumn(assignColumnName);
                int ohColumn        = td.FindColumn(ohColumnName);
                int muColumn        = td.FindColumn("MU");
                String rcode;
                rcode = td.GetString(row, td.cp.RCColumn);
                if((compoLine = localResources.FindRC(rcode)) > -1) {
                    // The composite must have a rate build-up sheet in its Rate cell; if not, its
                    // code is listed or the user is told.
                    if(rcf.IsTableData(compoLine, rcf.cp.RateColumn)) {
                        qtyText = Convert.DoubleToString(td.GetValue(row, td.cp.QtyColumn));
                        assignID = td.GetString(row, assignColumn);
                        ohID = td.GetString(row, ohColumn);
                        muID = td.GetString(row, muColumn);
                        // A flag starting with "0" marks the composite as omitted; every expanded
                        // sub-row then gets flag "0" too.
                        isOmitted = td.GetString(row, td.cp.FlagColumn).startsWith("0");
                        // The composite row is cleared but kept, and its sub-items are inserted
                        // below it.
                        td.Set(row, td.cp.RCColumn, "");	// delete composite reference
                        td.Set(row, td.cp.CCColumn, "");
                        td.Set(row, td.cp.RateColumn, "");
                        td.SetCell("", row, td.cp.CostColumn);

                        // Make sure one row after exists
                        if(row==td.tableData.size()-1){
                            if(td.ParentTable()!=null)
                                ((MyTableModel)td.ParentTable().table.getModel()).addRow(td.NewLine());
                            else td.tableData.add(td.NewLine());
                        }
                        row++;

                    // sub-items of composite
                        TableData rwus = (TableData) rcf.Cell(compoLine,rcf.cp.RateColumn);
                        Formula f = new Formula(this,rwus);
                        rwusRow = 0;
                        rwusCalcColumn = rwus.FindColumn(calcName);
                        int calcColumn  = td.FindColumn(calcName);
                        // When the CALC column is found at index 0, the Qty column is used
                        // instead.
                        if(calcColumn==0)
                            calcColumn = td.cp.QtyColumn;

                        do {
                            rcode = rwus.GetString(rwusRow, rwus.cp.RCColumn);
                            if(rcode.length()>0 ||rwus.GetString(rwusRow,rwus.cp.CostColumn).length()>0) {

                                if(td.InsertLine(row)){

                                    StringBuffer sb = new StringBuffer();
                                    // Copy substitution formula
                                    sb.append(qtyText);
                                    sb.append(" x (");
                                    if(rwus.btd.wsFactor!=1.0){
                                        sb.append("1/");
                                        sb.append(rwus.btd.wsFactor);
                                        sb.append(" x (");
                                    }
                                    s = rwus.GetString(rwusRow,rwusCalcColumn);
                                    // Text after the first ";" in the calc cell is dropped before
                                    // substitution.
                                    if((cpos = s.indexOf(";")) >-1)
                                        s = s.substring(0, cpos);
                                    s = f.DoGlobalVariableSubstitutions(rwus, s);
                                    s = f.EvaluateAtCommands(rwus, rwusRow, rwusCalcColumn, s);
                                    sb.append(s);

                                    sb.append(")");
                                    if(rwus.btd.wsFactor!=1.0)
                                        sb.append(")");
                                    td.Set(row, td.cp.RCColumn, rcode);
                                    td.Set(row, td.cp.RateColumn, rwus.GetString(rwusRow,rwus.cp.RateColumn));
                                    td.Set(row, calcColumn, sb.toString());
                                    td.Set(row, td.cp.FlagColumn, rwus.GetString(rwusRow,rwus.cp.FlagColumn));
                                    td.Set(row, assignColumn, assignID);
                                    td.Set(row, ohColumn, ohID);
                                    td.Set(row, muColumn, muID);
                                    if(isOmitted)
                                        td.Set(row,td.cp.FlagColumn,"0");
                                    // Each inserted row is recalculated at once so its cost is
                                    // right before the next row is inserted.
                                    new WUSTable(this,td).tableModel.RecalculateRow(row,-1,false);
                                    row++;
                                }
                            }
                            rwusRow++;
                        } while(rwusRow < rwus.tableData.size());

                    }
                    else {
                        if(errorList !=null)
                            errorList.Add(rcode);
                        else
                            LMessage.Inform(td.ParentWindow(), "Composite '" +  rcode + "' "
                                + "does not have a BUILT UP RATE");
                    }
                }
            }
            if(reset) {
                LWindow lwindow = td.ParentWindow();
                // reset selection if a single line
                if(lwindow!=null) {
                    // onRow is reselected because the inserted rows may have moved the selection.
                    lwindow.ltable.table.setRowSelectionInterval(onRow,onRow);
                    lwindow.ltable.table.repaint();
                }
            }

        } catch(Exception e) {
            VJClient.ExceptionError(e);
        }
    }




    //////////////////////////////////////////////////////////////////////////////////////////////

    public boolean ExpandComposites(TableData td,int level) {

        TableData   rcf;
        LWindow     lwindow;
        int         row,rwusColumn;
        String      ref,s;     

        rcf         = localResources.td;
        lwindow     = td.ParentWindow();

        row = 0;
        try {
            do {
                rwusColumn = -1;
                // Progress messages are only shown for the top-level table when it has a window.
                if(level==1 && lwindow!=null) {
                    ref = td.GetString(row,td.cp.BQRefColumn);
                    Notify("");
                    if(ref.length() > 0){
                        SubNotify(ref);
                        s = ref;
                    }
                }
                if(td.IsTableData(row,td.cp.RateColumn))
                    rwusColumn = td.cp.RateColumn;
                // When both the Rate and Cost cells hold sheets, the Cost sheet is the one
                // recursed into.
                if(td.IsTableData(row,td.cp.CostColumn))
                    rwusColumn = td.cp.CostColumn;
                if(rwusColumn!=-1) {
                    ExpandComposites((TableData)td.Cell(row,rwusColumn), level + 1);
                    // A user abort stops the scan but still returns true; an abort after a
                    // composite row returns false.
                    if(Constants.status.abortFlag)
                        break;
                }
                else {
                    if(td.cp.CCColumn > -1)
                        if(td.GetString(row,td.cp.CCColumn).startsWith("+")) {
                            SubNotify("Level " + level + " Row " + row);
                            ExpandComposite(td,Global.errorList,row,false);
                        }
                    if(Constants.status.abortFlag)
                        return false;
                }
                row++;
            } while(row < td.tableData.size());
        }
        catch(Exception e) {
            VJClient.ExceptionError("ExpandComposites",e);
        }
        if(lwindow!=null)
            lwindow.ltable.table.repaint();
        return true;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //    EXPAND COMPOSITES
    //
    //  entry/exit:         lt      ltable containing rate build up
    //  level:              1       top level - display
    //                      >1      internal reference to sub composite   
    //
    //////////////////////////////////////////////////////////////////////////////////////////////


    public boolean ExpandComposites(LTable lt,ErrorList errorList, int level) {

        TableData   td;
        TableData   rcf;
        LWindow     lwindow;
        int         row,rwusColumn;
        String      ref,s;     
        
        td = lt.td;
        rcf = localResources.td;
        lwindow        = td.ParentWindow();

        row     = 0;
        // Parent updates are turned off while rows are inserted and turned back on afterwards,
        // even if an exception was caught.
        lt.updateParent = false;
        try {
            do {
                rwusColumn = -1;
                if(level==1 && lwindow!=null){
                    ref = td.GetString(row,td.cp.BQRefColumn);
                    Notify("");
                    if(ref.length() > 0){
                        SubNotify(ref);
                        s = ref;
                    }
                }
                if(td.IsTableData(row,td.cp.RateColumn))
                    rwusColumn = td.cp.RateColumn;
                if(td.IsTableData(row,td.cp.CostColumn))
                    rwusColumn = td.cp.CostColumn;
                if(rwusColumn!=-1){
                    ExpandComposites((TableData)td.Cell(row,rwusColumn), level + 1);
                    if(Constants.status.abortFlag)
                        break;
                }
                else
                {
                    if(td.cp.CCColumn > -1){
                        if(td.GetString(row,td.cp.CCColumn).startsWith("+")){
                            SubNotify("Level " + level + " Row " + row);
                            // Missing build-ups go to the caller's errorList rather than the
                            // global list.
                            ExpandComposite(lt.td,errorList,row,false);
                        }
                    }
                    if(Constants.status.abortFlag)
                        return false;
                }
                row++;
            } while(row < td.tableData.size());
        }
	catch(Exception e) {
            VJClient.ExceptionError("ExpandComposites",e);
        }
        lt.updateParent = true;
        if(lwindow!=null)
            lwindow.ltable.table.repaint();
        return true;
    }


      

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      PRINT ERROR LIST
    //

    public void               PrintErrorList(Component frame,final String title,final String heading,int w,int h,boolean modal) {

        final  String[]           errors;         // List of errors
        final JButton printButton;

        // The error list text is split on "<br>" into one printable line per error.
        errors = Global.errorList.GetList().split("<br>");

        printButton = GUI_2.AddButton(null, 0, 0, 80, 25, "Print", 12);

        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent me) {
                // The print action uses the errors split when the dialog was built, so errors
                // added later are not printed.
                ProjectReports.DoPrintList(thisProject,title,"<c><b>" + heading,errors, new int[] { 80 });
            }
        });

        Global.errorList.Report(frame, title, heading, w, h, modal, printButton);
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    //    EXPAND ALL COMPOSITES
    //
    //  returns false if the project could not be locked or an error occurred
    //
    /////////////////////////////////////////////////////////////////////////////
    
    public boolean ExpandAllComposites(boolean save)  {

        int             element;
        TableData       wsColection;
        WUSTable        ws;

        // Open worksheet tables are closed before the project lock is taken, so each sheet is read
        // and saved from its file.
        CloseAllWSTables();
        // When the lock cannot be taken, the user sees the busy message and nothing is changed.
        if(!accessControl.LockProject()) {
            BusyMessage();
            return false;
        }

        try {
            Global.errorList.Clear();
            Notify("Exploding ALL Composites");
            // Elements are numbered from 1, one per format row; those without an EWS file are
            // skipped.
            for(element=1;element<=fmt.tableData.size();element++) {
                if(EWSExists(element)) {
                    wsColection = GetEWS(element);
                    if(wsColection!=null) {
                        ws = new WUSTable(this,wsColection,false,false);
                        SubNotify(ElementCode(element) + " : " + ElementName(element));
                        ExpandComposites(ws, Global.errorList, 1);
                        // Each sheet is recalculated after expansion and saved only when save is
                        // true.
                        ws.tableModel.Recalculate();
                        if(save)
                            wsColection.Save();
                        ws.Close();
                    }
                }
                if(Constants.status.abortFlag)
                    break;
            }
            Constants.status.Hide();
            // One combined report lists every composite that has no built-up rate.
            Global.errorList.Report("Expanding Composites",
                        "<b>The following is a list of Composites<br>" +
                            "that do not have a BUILT UP RATE</b><br>");
            return true;
        } catch(Exception e) {
            VJClient.ExceptionError(e);
            return false;
        }
        finally {
            // unlock the project
            accessControl.UnLockProject();
        }
     }

    /////////////////////////////////////////////////////////////////////////////
    //
    //     EXPAND RATE WORKUP SHEET
    //
    //   Explode a composite item or rate worksheet cost
    //
    /////////////////////////////////////////////////////////////////////////////

    public void ExplodeRWUS(TableData ws,int row,int column,double factor,RCQTY destqty) {
        ExplodeRWUS(ws,row,column,factor,destqty,false);
    }

    public void ExplodeRWUS(TableData ws,int row,int column,double factor,RCQTY destqty,boolean ignoreCost) {
        ExplodeRWUS(ws,row,column,factor,destqty,ignoreCost,true);
    }
    public void ExplodeRWUS(TableData ws,int row,int column,double factor,RCQTY destqty,boolean ignoreCost,boolean explodeComposites) {

        int position,		// array column
        rec = 1;	// row counter
        String rcode;		// resource code
        double qty;		// require qty
        double cost;	// UNRESOURCED cost
        double itemcost;		// Unresourced items
        String acost;
      
        String cccode;		// Cost Centre
        double acost2;
        ioFile  unknown;
        RCQTY   rcqty = new RCQTY(this);
        TableData rwus;
        try {
            rwus = (TableData) ws.Cell(row,column);
            // The factor passed in is per whole quantity; dividing by the sheet's wsFactor turns
            // it into a per-unit factor, e.g. factor 10 on a sheet built for 5 units gives 2 per
            // sub-row.
            factor /= rwus.btd.wsFactor;
            Worksheet theWS = new Worksheet(this,rwus,ws,row,column);
            rcqty.Clear();
            // rec is 1-based so it can be written to the UnknownRC file as a row number; every
            // table access uses rec-1.
            for(; rec <= rwus.tableData.size(); rec++) {
                // Subtotal rows repeat costs already counted in the rows above them, so they are
                // skipped to avoid double counting.
                if (rwus.IsSubTotalRow(rec-1))
                    continue;
                rcode = theWS.GetString(rec-1, rwus.cp.RCColumn);
                qty = theWS.GetCellDouble(rec-1, rwus.cp.QtyColumn) * factor;
                cost = theWS.GetCost(rec-1);
                // Omitted rows and rows with zero cost add nothing to resource quantities or
                // unresourced totals.
                if( ! rwus.IsOmitted(rec-1) && cost != 0.0) {
                    if(rcode.length() > 0) {
                        // Find leaves the matched resource's rate and unit in localResources,
                        // which the lines below read.
                        if((position = localResources.Find(rcode, 0)) >= 0) {
                            // A zero rate would divide by zero, so such resources add no quantity
                            // at all.
                            if( localResources.rate!= 0.0) {
                                if( localResources.unit.equals("%") )
                                    GenerateErrorRecord(rwus,"Resource with illegal UNIT = '%'",  rec-1, rwus.cp.UnitColumn, true);
                                // Quantity is taken from cost divided by rate, e.g. factor 2, cost
                                // 300 and rate 50 give 12 units; the else branch cannot be reached
                                // here because cost is already known to be non-zero.
                                if(cost != 0.0)
                                    rcqty.qty[position] += (factor *  cost) / localResources.rate;
                                else rcqty.qty[position] += (factor * qty);
                            }
                        }
                        else {		// UNKNOWN RESOURCE
                            // Each unknown resource code appends its code, file type, row number
                            // and scaled cost to UnknownRC in the job folder, and its cost goes to
                            // nullValue so the total still balances.
                            unknown = new ioFile(JOBDR + "UnknownRC");
                            acost2 = theWS.GetCost(rec-1);
                            acost2 *= factor;
                            rcqty.nullValue += acost2;
                            if(unknown.OpenReadWrite()) {
                                unknown.put_line(rcode);
                                unknown.put_line(FileType(ws));
                                unknown.put_line(rec);
                                unknown.put_line(acost2);
                                unknown.close();
                            }
                        }
                    } // End rcode.length()>0
                    else {  // No resource code so check for PC Sums
                        acost = theWS.GetCellString(rec-1, rwus.cp.RateColumn);
                        acost = theWS.GetCellString(rec-1, rwus.cp.CostColumn);
                        // A nested rate sheet is exploded with this row's scaled quantity as its
                        // factor, so its resources multiply through every level.
                        if(rwus.IsTableData(rec-1,rwus.cp.RateColumn)) {
                        // recursive explode
                            ExplodeRWUS(rwus,rec-1,rwus.cp.RateColumn,qty, destqty,false,explodeComposites);
                        }
                        else
                        if(rwus.IsTableData(rec-1, rwus.cp.CostColumn)) {
                            // A nested cost sheet keeps the current factor, because its cost is
                            // not per unit of this row's quantity.
                            ExplodeRWUS(rwus,rec-1,rwus.cp.CostColumn,factor, destqty,false,explodeComposites);
                        }
                        else {
                            cccode = theWS.GetString(rec-1, rwus.cp.CCColumn);
                            // The first two characters of the cost centre are looked up in ccList;
                            // codes not in the list fall into the last slot, ccNumber, so
                            // unresourcedCCCost needs at least ccNumber+1 entries.
                            if(cccode.length() > 1) {
                                try {
                                    position = Utilities.FindInList(cccode.substring(0,2), ccList);
                                    if(position < 0)
                                        position = ccNumber;
                                    // Slot 0 is the only cost centre whose quantity is also added
                                    // to unresourcedMhrs.
                                    if(position == 0)
                                        destqty.unresourcedMhrs += qty;
                                    // acost holds the Cost column text, because the Rate read just
                                    // above is overwritten.
                                    destqty.unresourcedCCCost[position] += factor * Convert.StringToDouble(acost);
                                } catch(Exception e) {VJClient.ExceptionError(e);}
                            }
                            else {
                                // A lone "+" marks a composite with no code, so it is reported as
                                // a format error and its cost still goes to nullValue.
                                if(cccode.equals("+"))
                                    GenerateErrorRecord(rwus,"Illegal item format", rec-1, rwus.cp.CCColumn, true);
                                itemcost = factor * theWS.GetCellDouble(rec-1, rwus.cp.CostColumn);
                                destqty.nullValue += itemcost;
                            }
                            try {
                                // A failure while reporting is swallowed so that the explode can
                                // carry on.
                                if(!Global.preferences.ignoreUnresourcedItems)
                                    GenerateErrorRecord(rwus.ltable,"Unresourced Cost Item", rec-1,rwus.cp.RCColumn,false);
                            } catch(Exception e){
                            }
                        }
                    }
                }
            }

            // Composite resources are broken into their components before the quantities are
            // merged into destqty.
            if(explodeComposites)
                rcqty.ExplodeComposites(rcqty);

            // Quantities build up in a local RCQTY and are added to destqty only after every row
            // is processed, so an exception leaves destqty without a partial set of quantities.
            rcqty.AddRCQty(destqty);
            theWS.dispose();

        } catch(Exception e) {
            try {
                ws.ParentTable().ExceptionError(Global.errorList,ws,row,column,"Fatal data error:ExplodeRWUS",e);
            }
            catch (Exception ee) {
                VJClient.ExceptionError("Fatal data error:ExplodeRWUS",e);
            }
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    //     EXPAND RATE WORKUP SHEET
    //
    /////////////////////////////////////////////////////////////////////////////

    public void ExplodeRWUS(TableData rwus,double factor,RCQTY destqty) {

        int position,rec = 1;		// row counter
        String rcode;		// resource code
        double qty;		// require qty
        double cost;	// UNRESOURCED cost
        double itemcost;		// Unresourced items
        String acost;
        String cccode;		// Cost Centre
        double acost2;
        ioFile unknown;
        RCQTY  rcqty = new RCQTY(this);

        Worksheet theWS = new Worksheet(this,rwus,null,-1,-1);

        try {
            // Same per-unit scaling as the other overload; this version has no parent sheet, does
            // not skip subtotal rows, and always passes rcqty (not destqty) into nested explodes.
            factor /= rwus.btd.wsFactor;
            rcqty.Clear();
            for(; rec <= rwus.tableData.size(); rec++) {
		rcode = theWS.GetString(rec-1, rwus.cp.RCColumn);
                qty = theWS.GetCellDouble(rec-1, rwus.cp.QtyColumn) * factor;
                cost = theWS.GetCost(rec-1);
                if( ! rwus.IsOmitted(rec-1) && cost != 0.0) {
                    if(rcode.length() > 0) {
			if((position = localResources.Find(rcode, 0)) >= 0) {
                            if( localResources.rate != 0.0) {
				if( localResources.unit.equals("%") ) {}
				if(cost!=0.0)
                                    rcqty.qty[position] += (factor *  cost) / localResources.rate;
				else 
                                    rcqty.qty[position] += (factor * qty);
                            }
			}
			else { // UNKNOWN RESOURCE
                            unknown = new ioFile(JOBDR + "UnknownRC");
                            // Here the unknown resource cost is read from the Cost cell, not from
                            // GetCost.
                            acost2 = theWS.GetCellDouble(rec-1, rwus.cp.CostColumn);
                            acost2 *= factor;
                            rcqty.nullValue += acost2;
                            if(unknown.OpenReadWrite()) {
				unknown.put_line(rcode);
				unknown.put_line(FileType(rwus));
				unknown.put_line(rec);
				unknown.put_line(acost2);
				unknown.close();
                            }
			}
                    } // End rcode.length()>0
                    else {  // No resource code so check for PC Sums
			acost = theWS.GetCellString(rec-1, rwus.cp.RateColumn);
                        acost = theWS.GetCellString(rec-1, rwus.cp.CostColumn);
			if(rwus.IsTableData(rec-1,rwus.cp.RateColumn)) {
                        // recursive explode
                            ExplodeRWUS((TableData)rwus.Cell(rec-1,rwus.cp.RateColumn),qty,rcqty);
                        }
			else
			if(rwus.IsTableData(rec-1, rwus.cp.CostColumn)) {
                            ExplodeRWUS((TableData)rwus.Cell(rec-1,rwus.cp.CostColumn),factor,rcqty);
			}
			else {
                            cccode = theWS.GetString(rec-1, rwus.cp.CCColumn);
                            if(cccode.length() > 1) {
				position = Utilities.FindInList(cccode.substring(0,2), ccList);
				if(position < 0)
                                    position = ccNumber;
				if(position == 0)
                                    destqty.unresourcedMhrs += qty;
				destqty.unresourcedCCCost[position] += factor * Convert.StringToDouble(acost);
                            }
			    else {
				itemcost = factor * theWS.GetCellDouble(rec-1, rwus.cp.CostColumn);
                                destqty.nullValue += itemcost;
			    }
			}
                    }
                }
            }
            rcqty.AddRCQty(destqty);
            theWS.dispose();
        } catch(Exception e) {VJClient.ExceptionError(e);}
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    //      EXPORT SECTION
    //

    public boolean             ExportSectionToClipFile(String destFolder,int section,boolean includeWUS) {
        EWSTable ews;
        int element = section+1;
        String          clipfileName;
        clipfileName = destFolder + "/" + ElementName(section+1) + ".csv";

        if(EWSExists(element)) {
            try {
                // Section locks use element+100 so they do not clash with other file lock numbers.
                if(!accessControl.LockFile(element+100,true))
                    return false;
                FileUtilities_2.CreateFolder(destFolder);
                ews = new EWSTable(this,element,"EWS");
                ews.td.ExportClipFile(0, ews.td.btd.colnum-1, 0, ews.td.tableData.size()-1,clipfileName,includeWUS);
                ews.dispose();
                accessControl.UnLockFile(element+100);
                return true;
            }
            catch (Exception e) {
                VJClient.ExceptionError("ExportSectionToClipFile",e,true);
                return false;
            }
        }
        // A section with no EWS file counts as a success, and no file is written.
        return true;
    }

}
