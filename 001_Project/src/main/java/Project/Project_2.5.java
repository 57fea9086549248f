package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import FileUtilities.FileUtilities_2;

import General.DBaseAccess;
import General.ErrorRecord;
import General.Estimator;
import General.Global;
import General.VJClient;

import TeldaTor.TableSettings;
import TeldaTor.WSParms;
import TeldaTor.WSSettings;
import Panels.EWSTopPanel;
import Panels.ProjectPanel;
import Panels.RCListPanel;
import Panels.TemplatesPanel;
import Panels.VariablesListPanel;
import Panels.WSBottomPanel;
import Panels.WSTopPanel;

import Tables.EWSTable;
import Tables.SectionListTable;
import Tables.TableHeaderMouseListener;
import Tables.WUSTable;
import Tables.Worksheet;
import Worksheets.Resources;

import cryptic.Cryptic;
import java.util.Date;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import lwst.LTable;
import lwst.LWindow;
import lwst.LookUpSettings;
import lwst.TableData;
import lwst.TableList;

public class Project_2 {
    public Project_2 thisProject = null;
    public SectionListTable editSectionList;
    public ProjectPanel projectPanel;
    public Element[] element;
    public TableList tableList = new TableList();
    public LWindow frame;
    public TableData fmt;
    public ProjectAccessControl accessControl;
    public Resources localResources;
    public RecalcMonitor recalcMonitor;
    public boolean isLocked;
    public boolean errorsExist = false;
    public boolean doBackupFlag;
    public double gfa;
    public String jobCode;
    public String JOBDR;
    public String title;
    public String ccList;
    public int fatalErrorNumber = 0;

    public TableData ConvertOldDataVector( Vector vf ){

        TableData td = null;

        Vector settings          = (Vector)((Vector)vf.elementAt(0)).clone();
        WSSettings wss           = (WSSettings)settings.elementAt(0);
        WSParms wsp              = (WSParms)settings.elementAt(1);
        TableSettings ts         = (TableSettings)settings.elementAt(2);
        LookUpSettings lus       = null;

        try{
            // Older files may have only three settings entries; a missing or mismatched fourth
            // entry falls back to default lookup settings instead of failing the load.
            lus = (LookUpSettings)(settings.elementAt(3));
        }
        catch ( Exception e ){
            lus = new LookUpSettings();
        }

        // The old column count is one larger than the column count TableData is built with.
        td = new TableData(wsp.colnum -1);
        td.tableData = vf;
        // Element 0 of the old vector holds the settings record, not a data row, so it is removed
        // before the rows are converted; td.tableData shares the caller's vector, so the caller's
        // vector loses it too.
        td.tableData.remove(0);

        ConvertOldTableData( td.tableData );

        td.btd.columnTotals = wss.colTotal;
        if ( wss.valueColumn > -1 )
            td.cp.valueColumnName = wsp.column[wss.valueColumn].heading;
        td.btd.wsFactor      = wss.wsFactor;

        for ( int ct=0; ct<td.btd.colnum; ct++){
            // Old widths appear to be in character units and are scaled by 8, so a stored width of
            // 12 becomes 96.
            td.cp.lcolumn[ct].cwidth          = wsp.column[ct].cwidth*8;
            td.cp.lcolumn[ct].disableWrap     = wsp.column[ct].wrap;
            td.cp.lcolumn[ct].coltotal        = wsp.column[ct].coltotal;
            td.cp.lcolumn[ct].ucase           = wsp.column[ct].ucase;
            td.cp.lcolumn[ct].decplaces       = wsp.column[ct].decplaces;

            // map old workup sheet type codes to the current flags
            int type = wsp.column[ct].workup_sheet_type;
            switch (type)
            {
                // Old codes 1 and 5 both map to the quantity flag and 2 to the rate flag; any
                // other code is kept as it was stored.
                case 1 : type = Constants.qwus_fl;  break;
                case 2 : type = Constants.rwus_fl;  break;
                case 5 : type = Constants.qwus_fl;  break;
                default: break;
            }
            td.cp.lcolumn[ct].workup_sheet_type  = type;

            td.cp.lcolumn[ct].column_format_type = wsp.column[ct].column_format_type;
            td.cp.lcolumn[ct].edit_type          = wsp.column[ct].edit_type;
            td.cp.lcolumn[ct].allign             = wsp.column[ct].allign;
            td.cp.lcolumn[ct].allowSpace         = wsp.column[ct].allowSpace;
            td.cp.lcolumn[ct].showComma          = wsp.column[ct].showComma;
            td.cp.lcolumn[ct].hidden             = wsp.column[ct].hidden;
            td.cp.lcolumn[ct].protect            = wsp.column[ct].protect;
            td.cp.lcolumn[ct].printable          = wsp.column[ct].printable;
            td.cp.lcolumn[ct].recalcFlag         = wsp.column[ct].recalcFlag;
            td.cp.lcolumn[ct].receiveOHFlag      = wsp.column[ct].receiveOHFlag;
            td.cp.lcolumn[ct].colourFlag         = wsp.column[ct].colourFlag;
            td.cp.lcolumn[ct].fontFlag           = wsp.column[ct].fontFlag;
            td.cp.lcolumn[ct].forms              = wsp.column[ct].forms;
            td.cp.lcolumn[ct].heading            = wsp.column[ct].heading;
            // Columns keep their stored order, so position[ct] is ct.
            td.cp.position[ct]                   = ct;
        }
        // Major columns are derived from the column settings copied above, so this must come after
        // the loop, and formula conversion follows it.
        td.GetMajorColumns();

        td.ConvertOldStyleFormulas();

        td.ds.viewPosition  = ts.viewPortPosition;               // save view position
        td.ds.xpos          = ts.wdwRect.x;
        td.ds.ypos          = ts.wdwRect.y;
        td.ds.width          = ts.wdwRect.width;
        td.ds.depth         = ts.wdwRect.height;
        td.ds.font          = ts.thisFont;
        td.ds.bgd          = ts.thisColour.bg;
        td.ds.fgd          = ts.thisColour.fg;

        return td;
    }

    // Convert List of ccCodes into a vector
    public Vector CreateCCList(){
        Vector list = new Vector();
        int ct=1;
        String entry=null;
        while(( entry = Utilities.GetFieldFromList(ccList,ct)) != null){
            ct++;
            list.add(entry);
        }
        return list;
    }

    /**
     * Walks from the sheet that holds the error up through its parent sheets, recording each
     * parent cell, so the location list runs innermost first. wsType and the element number are
     * taken from the last, topmost sheet reached.
     */
    public ErrorRecord CreateErrorRecord( LTable     lt,
                                          int        row,
                                          int        wscol   ){
        try
        {
            ErrorRecord    er      = new ErrorRecord();
            int element = -1;
            Worksheet ws = (Worksheet)lt;

            if ( ws != null ){
                er.AddLocation( row, wscol );
                while( ws.ptd != null ){
                    er.AddLocation( ws.parentRow, ws.parentCol );
                    ws = (Worksheet)ws.ptd.ltable;
                    er.wsType = ws.td.btd.moduleType;
                    element = ws.ElementNumber();
                }
            }
            // When lt has no parent, wsType stays at ErrorRecord's default, and the sheet number
            // is set only for the estimate sheet type.
            if ( er.wsType == Constants.ews_fl ){
                er.sheetNumber          = element;
            }
            return er;
        }
        catch( Exception e ){
            VJClient.ExceptionError(e);
            // A failure here switches the project into collection mode, and null is returned to
            // the caller.
            SetCollectionMode(true);
            return null;
        }
    }

    /**
     * Every call marks errorsExist and shows the error panel; fatal errors also increase
     * fatalErrorNumber and get a leading "*" in the message.
     */
    public ErrorRecord CreateErrorRecord( TableData td,
                                          String desc,
                                          int row,
                                          int wscol,
                                          boolean isFatalError ){
        try
        {
            ErrorRecord    er      = new ErrorRecord();
            String fatalFlag = "";

            errorsExist                 = true;
            er.t                    = (new Date()).getTime();
            er.AddLocation(row, wscol);
            er.isFatal              = isFatalError;
            if ( isFatalError ){
                fatalFlag = "*";
                fatalErrorNumber++;
            }
            // Climbs masterWS links to the top sheet, adding each parent cell to the location, so
            // the message prefix and sheet type come from the topmost sheet.
            while( td.masterWS != null ){
                er.AddLocation( td.parentRow, td.parentColumn );
                td = td.masterWS;
            }
            er.wsType          = td.btd.moduleType;
            if ( er.wsType == Constants.ews_fl ){

                if ( td.ltable == null ){
                    // With no open table, the section number is read from the digits after the
                    // last ".b" in the data file name plus one, so a name ending ".b4" gives
                    // section 5. This matches the ".b"+(elementNumber-1) suffix used for backups.
                    er.sheetNumber          = Convert.StringToInt(td.dataFilename.substring(((td.dataFilename.lastIndexOf(".b")+2)))) + 1;
                }
                else{
                    er.sheetNumber          = ((EWSTable)td.ltable).ElementNumber();
                }
                er.message = fatalFlag + ElementCode(er.sheetNumber)+"::"+desc;
            }
            else if ( er.wsType == Constants.rcf_fl ){
                er.message              = fatalFlag + " Library::" + desc;
            }
            else{
                er.message = fatalFlag + desc;
            }
            projectPanel.errorPanel.setVisible( true );

            return er;

        }
        catch( Exception e ){
            VJClient.ExceptionError(e);
            return null;
        }
    }

    /**
     * Lists resource codes used in td that are not in localResources; each code appears once, in
     * first-use order, and blank codes are skipped.
     */
    public Vector CreateListOfNewResources( TableData td ){
        Vector v = new Vector();
        for ( int row=0; row<td.tableData.size(); row++ ){
            String rcode = td.GetResourceCode( row );
            if ( rcode.length() > 0 ){
                if ( localResources.Find( rcode, 0 ) < 0 )
                    if ( v.indexOf( rcode ) < 0 )
                        v.add( rcode );
            }
        }
        return v;
    }


    public Vector CreateSectionList()
    {
        Vector pList = new Vector();

        try
        {
            for ( int ct=0; ct < fmt.tableData.size(); ct++ ){
                // Element numbers start at 1, so row ct of fmt is element ct+1.
                String entry = ElementCode(ct+1)+"  -  "+ElementName(ct+1);
                pList.add( Utilities.RemoveFontEffects( entry ));
            }
        }
        catch( Exception e )
        {
            VJClient.ExceptionError(e);
        }

        return pList;
    }

    /**
     * Despite the name, every non-blank code in the local resources is returned, not just unused
     * ones.
     */
    public Vector CreateUnusedResourceList(){

        Vector list     = new Vector();
        int rcColumn    = localResources.td.cp.RCColumn;
        String rc       = null;

        for ( int row=0; row<localResources.td.tableData.size(); row++ ){
            rc = localResources.td.GetString( row, rcColumn );
            if ( rc.length() > 0 )
                list.add( rc );
        }
        return list;
    }

    /**
     * The checks run in order: permission, project lock, user confirmation, then whether the
     * project is in use. EndNotify in the finally clause runs on every return path after Notify.
     */
    public boolean Delete()
    {
        try
        {
            if ( !Global.CanCreateCopyProjects() ){
                LMessage.Inform(null,"You do not have premission to do this<br>Check with your Account Administrator");
                return false;
            }

            if ( isLocked ){
                LMessage.Inform( "Unlock the Project First" );
                return false;
            }

            if ( !LMessage.Confirm( frame, "DELETE Project '"+jobCode+"'<br><br>Are you Sure?") )
                return false;

            Notify("Deleting - "+jobCode);

            // Recalculation is stopped before the in-use check, and the busy path returns without
            // turning it back on.
            recalcMonitor.Activate(false);

            if ( accessControl.IsProjectInUse()){
                BusyMessage();
                return false;
            }
            else{
                // Backup is turned off before the window is disposed, so closing does not write a
                // backup of a project that is about to be removed.
                doBackupFlag    = false;
                frame.dispose();
                return Estimator.DeleteProject( jobCode );
            }
        }
        finally{
            EndNotify();
        }
    }

    /**
     * Opens each existing estimate section in turn and removes matching columns; the project lock
     * is released in the finally clause even if a section fails.
     */
    public void DeleteColumns(String colName, int wsType )
    {
        EWSTable ews = null;

        if ( LockProject() ){
            try
            {
                Notify("Removing columns '"+colName+"'");
                for ( int element=1; element<=fmt.Size(); element++ ){
                    if ( EWSExists( element )){
                        ews = new EWSTable(this, element , "EWS"+element );
                        Notify(ElementName( element ));
                        DeleteColumns( ews, colName, wsType );
                        ews.Close();
                    }
                }
                Constants.status.Hide();
            }
            catch( Exception e )
            {
                VJClient.ExceptionError( e );
            }
            finally
            {
                thisProject.UnLockProject();
                ews = null;
            }
        }
    }


    /**
     * When the sheet is not the target type, this recurses into every embedded sub-table. Each
     * sub-table is closed after its own pass, so nesting of any depth is handled.
     */
    public void DeleteColumns(EWSTable wus, String colName, int wsType )
    {
        if ( wus.td.btd.moduleType == wsType )
        {
            wus.tableModel.DeleteColumn( colName, false );
        }
        else
        {
            // Stops one row short of Size(), so the last row is never searched for sub-tables.
            for ( int row=0; row<wus.td.Size()-1; row++ )
                for ( int col=0; col<wus.td.btd.colnum; col++ )
                    if ( wus.td.IsTableData( row, col ))
                    {
                        WUSTable wusTable = new WUSTable(this,(TableData)wus.td.Cell( row, col ));
                        DeleteColumns( wusTable, colName, wsType );
                        wusTable.Close();
                    }

        }
    }

    public boolean Duplicate()
    {
        return Duplicate( LMessage.Request(frame,"Enter the JobCode for the Duplicated Job", jobCode+" Duplicate") );
    }

    public boolean Duplicate( String newCode )
    {
        boolean result = false;

        // An empty code does nothing and returns false.
        if ( newCode.length()>0)
        {
            if ( newCode.length() >=  60 )
            {
                if ( !LMessage.Confirm( null,"Jobcodes exceeding 40 characters in length may cause<br>"+
                                             "<b>file system errors</b> if you are running under <b>WINDOWS OS</b><br>"+
                                             "Continue ?"))
                    return false;
            }

            if ( Estimator.ProjectExists( newCode ) )
            {
                LMessage.Inform( frame, "Project '"+newCode+"'Already Exists" );
            }
            else
            {
                if ( accessControl.IsProjectInUse() ){
                    BusyMessage();
                    return false;
                }

                try {
                    Notify("Copying Project....");
                    if( !FileUtilities_2.CopyFolder( JOBDR, Global.projectsFolder, jobCode, newCode, "" ) )
                        LMessage.Inform( frame, "Unable to Duplicate" );
                    else
                    {
                        try {
                            String datafile = Global.projectsFolder + "/" + newCode + ".Dir/" + newCode + ".Codelist";
                            TableData td    = new TableData( null, datafile, "" );
                            // Only copies that carry a secure job code are re-encrypted with the
                            // new code. Any failure here is ignored, and the duplicate is still
                            // opened.
                            if (td.btd.secureJobCode != null) {
                                td.btd.secureJobCode = Cryptic.Encrypt(newCode);
                                td.SetAsAltered();
                                td.Save(datafile);
                            }
                        } catch (Exception e) {
                        }
                        Estimator.OpenProject( newCode );
                        result = true;
                    }
                }
                finally{
                    EndNotify();
                }
            }
        }
        return result;
    }

    /**
     * Polls every 200 ms and shows a dialog each time the DESCRIPTION column width changes. The
     * overridden interrupt() only clears cont, so the loop ends on its next pass and a sleeping
     * thread is not woken early.
     */
    class MonitorWidth extends Thread{

        public boolean         cont = true;
        public int             descWidth;
        public LWindow         lwi;

        @Override
        public void interrupt(){
            cont = false;
        }

        public void start( LWindow w ){
            lwi           = w;
            descWidth     = lwi.ltable.td.cp.lcolumn[lwi.ltable.td.cp.DescriptionColumn].cwidth;
            start();
        }


        @Override
        public void run(){
            while ( cont ){
                if ( descWidth != lwi.ltable.tableModel.GetColumnWidth("DESCRIPTION") ){
                    JOptionPane.showMessageDialog(null, "<html>Description width for Estimate Section <br>'"+lwi.title+"'<br>has changed" );
                    descWidth = lwi.ltable.tableModel.GetColumnWidth("DESCRIPTION");
                }
                try
                {
                    currentThread();
                    Thread.sleep(200);
                }
                catch( Exception e ){}
            }
        }
    }

    public void EditComposite( EWSTable lt, String ccode ){

        String  title = String.format("Editing %s", ccode);

        try{
            // A missing window makes Find or the lwindow access throw, and that exception is the
            // path that opens a new composite editor.
            thisProject.tableList.Find(title).lwindow.toFront();
        }
        catch( Exception e ){
            Estimator.EditComposite( thisProject, thisProject.localResources.GetRateCell(ccode),  title, lt.rcListPanel);
        }
    }

    public EWSTable EditEstimateSection( int elementNumber ){

        String id = jobCode+"EWS"+elementNumber;

        if ( DBaseAccess.IsVettingUser() ){
            LMessage.Inform(frame,"You do not have permission to Edit the Estimate");
            return null;
        }

        if ( ElementCode(elementNumber).equals("") || ElementName(elementNumber).equals("") ){
            LMessage.Inform(frame,"The Code and Name must not be blank to enable editing this section");
            return null;
        }

        Utilities.MonitorMemoryUsage();

        // Sections whose code starts with one of these characters are sub-totals and cannot be
        // edited; the blank-code check above ensures charAt(0) exists.
        switch( ElementCode(elementNumber).charAt(0) ){
            case '!':
            case '#':
            case '*':
            case '%':
                LMessage.Inform(frame,"Editing sub-total Sections not allowed");
                return null;

            default:
                break;
        }

        // bring an already open section window to the front
        LWindow lw;
        try {
            lw = (LWindow) Constants.windowList.get(id);
        } catch (Exception e) {
            lw = null;
            VJClient.ExceptionError("EditEstimateSection", e, true);
        }
        if ( lw != null ){
            lw.toFront();
            return (EWSTable)lw.ltable;
        }

        try{

            Utilities.SetWaitCursor(frame);

            // Order matters: the project lock is checked first, pending recalculation of this row
            // is awaited, then the section file lock is taken. File lock ids are 100 plus the
            // element number.
            if ( accessControl.IsProjectLocked() ){
                BusyMessage();
                return null;
            }

            WaitForRecalc(elementNumber-1);

            if ( !accessControl.LockFile(100+elementNumber) ){
                SectionBusy(elementNumber);
                return null;
            }

            CheckBackup( "this worksheet", ".b"+(elementNumber-1) );
            EWSTable            lt      = new EWSTable( this, elementNumber, id );
            // Row in fmt that holds this section, since element numbers start at 1.
            lt.parentRow                = elementNumber-1;

            if ( IsProtected( lt.td, editSectionList.table, editSectionList.table.getCellRect( elementNumber, 0, true ))){
                return null;
            }

            EWSTopPanel         tp      = new EWSTopPanel(this, 90, lt );
            WSBottomPanel       bpanel  = new WSBottomPanel(lt, 25 );

            lw = new LWindow( this,
                    jobCode+" - Editing Section : "+
                    ElementCode(elementNumber)+"-"+ElementName(elementNumber),
                    tp,
                    lt,
                    bpanel  ){
                    // The panels are disposed before the window, and super.dispose() runs even
                    // when a panel fails to dispose.
                    @Override
                    public void dispose() {
                        try{
                            bpanel.dispose();
                            tp.dispose();
                        }
                        catch(Exception e){
                        }
                        finally{
                            super.dispose();
                        }
                    }
            };

            if ( lt.td.cp.RCColumn > -1 || lt.RCCostFunctionExists() ){
                lt.rcListPanel      = new RCListPanel( thisProject, lw.splitPane, lt );
                // The 150-pixel default divider applies only while it is still at 0; a stored
                // dividerLocation set below overrides it.
                if ( thisProject.initiallyShowRCListPanel && lw.splitPane.getDividerLocation() == 0 ){
                    lw.splitPane.setDividerLocation( 150 );
                }
            }

            if ( lt.td.ds.dividerLocation != 0 )
                lw.splitPane.setDividerLocation( lt.td.ds.dividerLocation );

            ( (JTabbedPane)lw.splitPane.getLeftComponent()).addTab("Templates", new TemplatesPanel( thisProject, lw.splitPane, lt ));
            ( (JTabbedPane)lw.splitPane.getLeftComponent()).addTab("Variables", new VariablesListPanel( thisProject, lw.splitPane, lt));
            ( (JTabbedPane)lw.splitPane.getLeftComponent()).setSelectedIndex( lw.GetTabIndex( (JTabbedPane)lw.splitPane.getLeftComponent(), lt.td.ds.currentTabName ));

            lw.setVisible( true );
            // Registered under id so a second request brings this window to the front instead of
            // opening a duplicate.
            Constants.windowList.put(id, lw);
            tableList.Add( lt );

            lt.table.requestFocusInWindow();

            Estimator.InitTimerTasks( lw, lt, bpanel.creditPanel );

            return lt;

        }
        catch( Exception e )
        {
            LMessage.Inform(frame,"Error opening Section");
            return null;
        }
        finally
        {
            Utilities.SetDefaultCursor(frame);
        }

    }


    public void EditPreviousEstimateSection( LTable ltable ){
        // Moves to the nearest earlier existing section; the current window closes only if one is
        // found.
        for ( int element=ltable.ElementNumber()-1; element>0; element-- ){
            if ( EWSExists(element) ){
                ltable.lwindow.dispose();
                EditEstimateSection( element );
                break;
            }
        }
    }

    public void EditNextEstimateSection( LTable ltable ){
        // Element numbers start at 1, so this bound never reaches the last element in fmt.
        for ( int element=ltable.ElementNumber()+1; element<fmt.tableData.size(); element++ ){
            if ( EWSExists( element ) ){
                ltable.lwindow.dispose();
                EditEstimateSection( element );
                break;
            }
        }
    }

    public void EditProjectMeasurement()
    {
        String id = "GFA";
        WUSTable pm = (WUSTable)tableList.Find(id);
        if ( pm != null )
            pm.lwindow.toFront();
        else
        {
            String fileName = SetProjectFileName("Area");
            TableData td = new TableData( null, fileName, SetProjectFileName("Areaparms"));
            pm = new WUSTable( this, td);
            pm.id = id;
            pm.td.btd.moduleType = Global.gfa_fl;
            pm.table.getTableHeader().addMouseListener( new TableHeaderMouseListener( thisProject, pm ) );

            LWindow lw = new LWindow(this,  "Project Measure", new WSTopPanel(this, 70, pm), pm, new WSBottomPanel(pm,  25 ))
            {
                @Override
                public void Close()
                {
                    // Closing stores the measurement's value-column total as the project gfa
                    // before unregistering the table.
                    Project_2.this.gfa  = ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
                    Project_2.this.tableList.Remove(ltable);
                }
            };
            pm.parent = lw;
            tableList.Add( pm );
            lw.title = "Project Measurement" ;
            lw.setVisible( true );

            pm.GetFocus();
        }
    }

    public void EditQuerySheet()
    {
        String id = Global.userName+".QS";
        LTable query = tableList.Find(id );
        LWindow lw = null;

        if ( query != null )
            query.lwindow.toFront();
        else
        {
            String fileName = JOBDR+Global.userName+".QuerySheet";
            if ( !FileUtilities_2.FileExists(fileName) ){
                // When the template copy fails, the user is told, but the sheet is still opened on
                // the missing file name.
                if ( !FileUtilities_2.CopyFile( "./Extras/QuerySheet.Master", fileName ) ){
                    String message = "The Query Sheet Template is missing<br>Reload the software and Try again";
                    LMessage.Inform( frame, message );
                }
            }
            query = new LTable( fileName, "", id );

            query.td.btd.moduleType = Global.querysheet_fl;

            lw = new LWindow(this, "Query Sheet for '"+Global.userName+"'", new WSTopPanel(this, 70, query), query, new WSBottomPanel( query, 25 ))
            {
                @Override
                public void Close()
                {
                    Project_2.this.tableList.Remove(ltable);
                }
            };
            query.parent = lw;
            lw.title = "Query Sheet";
            tableList.Add( query );
            lw.setVisible( true );

            query.GetFocus();
        }
    }

    public void EditGCFLookUp(){

        String   id = "GCF";
        LTable lt = tableList.Find(id);
        LWindow lw = null;

        if ( lt != null )
            lt.lwindow.toFront();
        else
        {
            String fileName = SetProjectFileName("GCFLookUp");

            // Unlike the query sheet, a missing lookup file ends the call without opening a
            // window.
            if ( !FileUtilities_2.FileExists( fileName ) ){
                String message = "The 'Gantt/Cash Flow LookUp' Template is missing";
                LMessage.Inform( frame, message );
                return;
            }
            lt = new LTable( fileName, "", id );

            lt.td.btd.moduleType = Global.gcflookup_fl;

            lw = new LWindow( this , "Gantt/Cash Flow Lookup Data", new WSTopPanel(this, 70, lt), lt, new WSBottomPanel( lt,25) ){
                @Override
                public void Close()
                {
                    Project_2.this.tableList.Remove(ltable);
                }
            };
            lt.parent = lw;
            lw.title = "Gantt/Cash Flow Lookup Data";
            tableList.Add( lt );
            lw.setVisible( true );

            lt.GetFocus();
        }
    }
}
