package Vetting;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.ObjectFile;

import General.VJClient;

import Project.Project_2;

import java.util.Vector;

import lwst.BasicTableData;
import lwst.FileLookUpSettings;
import lwst.SCStatus;
import lwst.TableColumnParameters;
import lwst.TableData;
import lwst.TableDisplayState;
import lwst.TableVariables;

public class VSTableData extends TableData {

    Project_2 thisProject;
    Subcontractor sc[] = new Subcontractor[10];
    int             tagCol[] = new int[10];
    int             acceptedColumn;
    public String               scCode;                 // code for the S/C for whom this table stores data
    boolean         finalized=false,updated=false;      // does data for currusr match latest on this machine ??
    VSTable thisTable=null;

    @Override
    public void finalize() {
        System.out.println("Finalizing VSTableData");
    }


    public void dispose() {
        thisProject=null;
        sc=null;
        thisTable=null;
        super.dispose() ;
        Utilities.DisposeClass(this.getClass()) ;
    }

    /**
     * Constructor which takes a fully-qualified filepath to create a TableData object
     * @param fileName a fully qualified filepath.
     * @param loadData set this to <code>true</code> to automatically load your data from the given filename in the constructor. Otherwise set it to <code>false</code>
     */
    public VSTableData(String fileName, boolean loadData) {
        try {
            if (!loadData) {
                // The first Read skips the stored version; this path loads only the column
                // parameters, not the rows.
                ObjectFile of=new ObjectFile(fileName,false); of.Read(); // passby version
                btd=(BasicTableData) of.Read();
                cp=(TableColumnParameters) of.Read();
                of.Close();
                btd.dataAlteredFlag=false;
                btd.alteredFlag=false;
                success=of.success;
            } else {
                Load(fileName);
            }
        } catch (Exception e) {
            success=false;
        }
    }

    public VSTableData(Project_2 proj,VSTable table, String fileName, String parmFile, String defaultsFilename) {
        thisProject=proj;
        parentWindow = null;
        masterWS=null;
        thisTable=table;
        dataFilename = fileName;
        parmFilename = parmFile;
        SetID();
        // Falls back to the defaults file, then builds from the parameter file; without one the
        // object is left uninitialised.
        if (!this.Load(fileName))
            if (!this.Load(defaultsFilename)) {
                if (parmFile.length()==0) { // neither data nor defaults loaded, and no parameter file to build from
                    LMessage.Inform("The File '"+defaultsFilename+"' does not exist so cannot proceed");
                    return;
                }
                Init(null, fileName, parmFile);
            }

        Initialize();
    }

    public VSTableData(Project_2 proj, TableData m, String fileName, String parmFile, String defaultsFilename) {
        thisProject=proj;
        parentWindow = null;
        masterWS=m;
        dataFilename = fileName;
        parmFilename = parmFile;
        SetID();
        if (!this.Load(fileName))
            if (!this.Load(defaultsFilename)) {
                Init(null, fileName, parmFile);
            }
        Initialize();scCode=fileName.substring(fileName.lastIndexOf(".")+1);
    }

    public void EvaluateTags() {
        // Quoted tags are worked out for all rows before the per-row pass, because Q costs depend
        // on totals across the whole table.
        EvaluateQuotedTags();
        for (int row=0;row<tableData.size();row++) EvaluateTags(row);
    }

    public void EvaluateTags(int row) {
        // The accepted total is recomputed on each of the ten passes; only the result after the
        // last pass is kept, once every E and S tag for the row has been applied.
        for (int ct=0;ct<10;ct++) {
            EvaluateEstimatedTags(row,ct);
            EvaluateSCTags(row,ct);
            EvaluateAcceptedTags(row);
        }
    }

    public void EvaluateAcceptedTags(int row) {
        double  val=0;
        for (int ct=0;ct<10;ct++) {
            if (tagCol[ct]>-1) {
                // Any tag containing "A" counts that supplier's cost column towards the ACCEPTED
                // column.
                if (GetString(row, tagCol[ct]).indexOf("A")>=0) {
                    val+=GetValue(row, FindColumn("COST"+(ct+1)));
                }
            }
        }
        SetCell(Convert.DoubleToString(val), row, acceptedColumn);
    }

    public void EvaluateEstimatedTags(int row, int scNumber) {
        if (tagCol[scNumber]>-1) {
            // An E tag copies the row's base cost into this supplier's cost column.
            if (((String) Cell(row, tagCol[scNumber])).startsWith("E")) {
                int scCostColumn=FindSubcontractorCostColumn(scNumber+1);
                SetCell(GetValueAt(row, cp.CostColumn), row, scCostColumn);
            }
        }
    }

    public void EvaluateQuotedTags() {
        for (int col=0;col<10;col++) {
            EvaluateQuotedTags(col);
        }
    }

    // Evaluates Q tags  ie quoted costs.
    public void EvaluateQuotedTags(int scNumber) {
        // Cost and tag columns are looked up with the 1-based supplier number ("COST1".."COST10",
        // "TAG1".."TAG10"), while sc[] and tagCol[] are indexed from 0.
        int costColumn=FindSubcontractorCostColumn(scNumber+1);
        int tagColumn=FindSubcontractorTagColumn(scNumber+1);
        double exRate=Convert.StringToDouble(sc[scNumber].exchangeRate);
        // Discount is a percentage, e.g. quote 1000 with discount 10 gives 1000*(1-0.1) = 900 to
        // share out over the Q-tagged rows.
        double toReceive=0, discountedQuote=sc[scNumber].quote*(1-(sc[scNumber].discount/100)); // quote is converted into main currency & discounted
        exRate=(exRate==0) ? 1 : exRate; // cannot allow exchange rate of zero!!
        if(costColumn>-1 && tagColumn>-1) { // ensure both columns exist...
            int row;
            for (row=0;row<tableData.size();row++) {
                String tagString=(String) Cell(row, tagCol[scNumber]);
                if (tagString.startsWith("Q")) { // then find the cost that is being base quote on....
                    // "Q" alone or "Q0" gives a source below 1 and means the base cost column;
                    // "Q3" means the COST3 column.
                    int srcColumn=Convert.StringToInt(tagString.substring(1));
                    // First pass totals the costs the quote is based on, so the second pass can
                    // split the quote in proportion to each row's share of that total.
                    if (srcColumn<1) toReceive+=GetValue(row, cp.CostColumn); // then add the base cost
                    else toReceive+=GetValue(row, cp.FindColumn("COST"+srcColumn)); // add this src column
                }
            }
            for (row=0;row<tableData.size();row++) {
                String tagString=(String) Cell(row, tagCol[scNumber]);
                if (tagString.startsWith("Q") && toReceive!=0) {
                    int srcColumn=Convert.StringToInt(tagString.substring(1));
                    double val;
                    // Each Q row gets its share of the discounted quote, e.g. row cost 200 of a
                    // total 800 with discountedQuote 900 and rate 1 gives 200*900/1/800 = 225. A zero
                    // total (no Q row, or Q rows costing nothing) sets nothing.
                    if (srcColumn<1) val=(GetValue(row, cp.CostColumn)*discountedQuote)/exRate/toReceive;
                    else val=(GetValue(row, cp.FindColumn("COST"+srcColumn))*discountedQuote)/exRate/toReceive;
                    SetCell(Convert.DoubleToString(val),row,costColumn);
                }
            }
        }
    }

    /**
     * Evaluates S tags which means same cost as src supplier (the cost is copied across from another supplier's cost column)
     * Note - unlike E tags its OK to reference another cost column that is itself an S tag (typically up to 2 ' deep)
     * @param row current row
     * @param scNumber current scNumber. Ignored!.
     */
    public void EvaluateSCTags(int row, int scNumber) {
        for (int ct=0;ct<10;ct++) {
            if (tagCol[ct]>-1) {
                if (((String) Cell(row, tagCol[ct])).indexOf("S")>=0) {
                    // The digits after the first character name the source supplier, so "S2"
                    // copies COST2 into this supplier's column. Suppliers are handled in order 1
                    // to 10, so a chain of S tags only resolves if each source was evaluated
                    // earlier or is not itself an S tag.
                    int scCostColumn=FindSubcontractorCostColumn(Convert.StringToInt(((String) Cell(row, tagCol[ct])).substring(1)));
                    int destColumn=FindSubcontractorCostColumn(ct+1);
                    SetCell(GetValueAt(row,scCostColumn),row,destColumn);
                }
            }
        }
    }

    public int FindSubcontractorCostColumn(int scNumber) {
        return FindColumn("COST"+scNumber);
    }

    public int FindSubcontractorCostColumn(String scName) {
        int ct,scNumber=-1;
        for (ct=0;ct<sc.length;ct++) {
            // The last supplier whose name matches wins; -1 is returned when none match, as
            // FindColumn does for a missing column.
            if (sc[ct].name.equalsIgnoreCase(scName)) scNumber=ct;
        }
        if (scNumber!=-1) return (FindColumn("COST"+(scNumber+1)));
        else return scNumber;
    }

    public int FindSubcontractorTagColumn(int scNumber) { return FindColumn("TAG"+scNumber);
    }

    public void Initialize() {
        // tagCol holds -1 where a TAG column is absent, and every evaluator skips those suppliers.
        // A supplier slot that Load has not filled gets a blank Subcontractor.
        for (int ct=0;ct<10;ct++) { tagCol[ct]=cp.FindColumn("TAG"+(ct+1)); if (sc[ct]==null) sc[ct]=new Subcontractor(); } // Always looking for Tag#
        acceptedColumn=cp.FindColumn("ACCEPTED");
        // The S/C code is whatever follows the last dot of the data filename; with no dot the
        // whole name is used.
        scCode=dataFilename.substring(dataFilename.lastIndexOf(".")+1); // extract S/C code
        SCStatus scs=thisProject.vetting.GetSCStatus(scCode); // and update other values as related to db
        updated=scs.IsUpdated();
        finalized=scs.IsFinalised();
    }

    public boolean IsTagColumn(int wsCol) {
        if (cp.lcolumn[wsCol].heading.startsWith("TAG")) return true; // ignore tag columns - altered when calculating
        else return false;
    }

    public boolean Load(String fileName) {
        success=false;
        if (fileName == null ||  fileName.length() == 0) return success;
        ObjectFile  of;
        try {
            of=null;
            of=new ObjectFile(fileName,false);
            if (of.success) {
                btd=null;
                cp=null;
                ds=null;
                tableData=null;
                // The file order is fixed: version, then btd, cp, ds, tableData, lus, an optional
                // vetting sheet, variables, paper clips and ten suppliers. Save must write in
                // exactly this order.
                version=(Double) of.Read();
                if (version < 3.0) {
                    LMessage.Inform(null,
                    "VJ has encountered a data file with an earlier format which should have been converted<br>" +
                                    "Aborting the program as a precaution"); System.exit(0);
                } else {
                    btd=(BasicTableData) of.Read();
                    cp=(TableColumnParameters) of.Read();
                    ds=(TableDisplayState) of.Read();
                    tableData=(Vector) of.Read();
                    lus=(FileLookUpSettings) of.Read();
                    success=of.success;
                    // The vetting sheet is present only for ews_fl modules, matching the condition
                    // in Save.
                    if (btd.moduleType==Constants.ews_fl) vettingSheet = (String) of.Read();
                    tableVariables =new TableVariables();
                    tableVariables.data=(Vector) of.Read();
                    if(tableVariables.data==null) tableVariables.data=Utilities.CreateBlankVector(40, 4);
                    paperClips = (Vector) of.Read();
                    if (paperClips == null) paperClips = new Vector();
                    for (int ct=0;ct<10;ct++) {
                        try {
                            // Each supplier slot is always filled, with a blank Subcontractor if
                            // the file holds fewer than ten or a read fails, so later code can
                            // dereference sc[ct] without null checks.
                            sc[ct]=(Subcontractor) of.Read();if (sc[ct]==null) sc[ct]=new Subcontractor();
                        } catch (Exception e) {
                            sc[ct]=new Subcontractor();
                        }
                    }
                }
                of.Close();
                btd.dataAlteredFlag=false;
                btd.alteredFlag=false; // set as not altered
            }
        } catch (Exception e) {
            VJClient.ExceptionError("Data Load Error",e,true);
        }
        return success;
    }

    public boolean  Save(String fileName) {
        ltable=null;
        success=false;
        try {
            ObjectFile  of=new ObjectFile(fileName,true);
            // The current program version is stored first so Load can refuse files older than
            // format 3.0.
            of.Write(new Double(Constants.programVersion));
            of.Write(btd);
            of.Write(cp);
            of.Write(ds);
            of.Write(tableData);
            of.Write(lus);
            if (btd.moduleType==Constants.ews_fl) of.Write(vettingSheet);
            of.Write(tableVariables!=null ? tableVariables.data : null);
            of.Write(paperClips);
            for (int ct=0;ct<sc.length;ct++) of.Write(sc[ct]);
            of.Close();
            success=of.success;
        } catch (Exception e) { VJClient.ExceptionError("Fatal File Error while Saving",e,true); }
        return success;
    }

    /**
     * replacement for setting alteredFlag on TableData
     */
    public void SetAsAltered() {
        btd.alteredFlag=true;
    }

    /**
     * after alteredFlag set then also need to check if frame button needs updating
     */
    public void SetDataAsAltered() {
        // Any data change clears the finalized state, and the window's button is refreshed to
        // match.
        finalized=false;
        this.btd.dataAlteredFlag=true;
        this.btd.alteredFlag=true;
        if (thisTable.lwindow!=null) ((VSTopPanel) thisTable.lwindow.top).SetFinalizedButton();
    }

    /**
     * extends SetCell to also handle repaintring JTable component
     */
    @Override
    public double SetCell(Object o, int row, int wsCol) {
        double adj=super.SetCell(o,row,wsCol);
        if (ltable!=null) ltable.RepaintCell(row, wsCol);

        return adj;
    }
}
