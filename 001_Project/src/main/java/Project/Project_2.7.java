package Project;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import Common.ioFile;
import General.EstimatorDefaults;
import General.Global;
import General.SystemColours;
import General.SystemFonts;
import Printing.PrintDocument;

import Worksheets.Formula;

import cryptic.Cryptic;
import java.awt.Color;
import java.util.Vector;
import lwst.LColumn;
import lwst.LTable;
import lwst.TableData;
import lwst.TableList;

public class Project_2 {

    public PRECISIONS precisions;

    public TableList tableList = new TableList();
    public TableData fmt;

    public SystemFonts font = new SystemFonts();
    public SystemColours colour = new SystemColours();

    public boolean masterUpdateFlag;
    public boolean doBackupFlag;
    public boolean displaySectionTotalsFlag = true;
    public boolean useSubcategoryMarkups;
    public boolean useCCDistributions;
    public boolean ccOHProrataToCC = false;
    public boolean includeSubTotals = true;
    public boolean initiallyShowRCListPanel;
    public boolean displayDetailsFlag = true;
    public boolean alteredFlag = false;
    public boolean excludeEnhancedLines;
    public boolean excludeEnhancedSummaryDetails;
    public boolean includeJobCode = true;
    public boolean includePrintedLines = true;
    public boolean includeCompanyName = true;
    public boolean includeIOItemReferences = true;
    public boolean useManualReferences = false;
    public boolean insertBQReferences = false;
    public boolean includeColumnHeadings = true;
    public boolean excludeSummaryNotes;
    public boolean excludeDocumentsFromBackup = false;
    public boolean excludeBackupsFromBackup = false;
    public boolean excludeDrawingsFromBackup = false;
    public boolean excludeRates = false;
    public boolean excludeQuantities = false;
    public boolean excludeCollectionTotals = false;
    public boolean doRerate;
    public boolean includeCCDistributions[];
    public boolean applyBillItemOHFlag = true;
    public boolean excludeMhrsColumn;
    public boolean includeMarkups = false;
    public boolean includeCCBreakdowns = false;
    public boolean excludePrintedBlankLines = false;
    public boolean syncProject = false;



    public double ccMarkup[];
    public double gfa;

    public String jobCode;
    public String assignColumnName = "ASSIGN";
    public String ohColumnName = "OH";
    public String syncBackupFolder = Global.preferences.backupFolder;
    public String lockUser = "";
    public String title;
    public String subTitle;
    public String location;
    public String bidCurrency;
    public String estimators;
    public String sectionsTitle;
    public String jobNumber;
    public String costBaseDate;
    public String password;
    public String projectMeasureUnit = "GFA";
    public String pageNoPrefix;

    public String ccList;
    public String ccNames;
    public String currencySymbol = "$";
    public String wusPassword = "";

    public int maximumCollectionLevel = 3;
    public int passesDuringRerate;
    public int consecutivePageNoStart = 0;

    public boolean includeVettingFlag = false;
    public boolean printAccountName = true;

    public int ccNumber;

    public String printedAccountName;
    
    public double ccOHPerc[] = new double[20];

    /**
     * Exports only the cells the user has selected, as a rectangle of the selected rows by the
     * selected columns. Any exception returns false, so a partly written workbook is not reported.
     */
    public boolean ExportToXLS(LTable ltable, String filename, boolean includeWUSFlag) {
        //export the selected rows and columns only
        try {
            Vector data = new Vector();
            int[] sr = ltable.table.getSelectedRows();
            int[] sc = ltable.table.getSelectedColumns();
            // Returning before the workbook is created means an empty selection leaves no file on
            // disk.
            if (sr.length == 0 || sc.length == 0) return (false);
            if (!filename.endsWith(".xls")) filename += ".xls";
            PrintDocument pd = new PrintDocument(this);
            PrintDocument.CreateWorkbook(filename);
            String obj;
            int wsCol, rowCt, colCt;
            for (rowCt = 0; rowCt < sr.length; rowCt++) {
                Vector line = new Vector();
                for (colCt = 0; colCt < sc.length; colCt++) {
                    // Selected indices are view positions, and the user may have reordered
                    // columns, so each is mapped to the model column before reading data or its
                    // format.
                    wsCol = ltable.table.convertColumnIndexToModel(sc[colCt]);
                    obj = ltable.td.GetValueAt(sr[rowCt], wsCol);
                    // Non-text columns are written as numbers so the sheet can calculate with
                    // them. Text columns keep the raw string.
                    if (ltable.td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
                        line.add(new Double(Convert.StringToDouble(obj)));
                    } else
                        line.add(obj);
                }
                //add this line to the data
                data.add(line);
            }

            pd.AddSheetToWorkbook(filename, ltable.td, data, null, LTable.title, false);
            PrintDocument.CloseWorkbook();
            return (true);
        }
        catch (Exception e) {
            return (false);
        }

    }

    public String FileType(TableData td) {
        String type = "";
        // Module types 6 and 15 share the same label. Any type not listed falls through to
        // "Unknown File Type" rather than failing.
        switch (td.btd.moduleType) {
            case (2):
                type = "Section '" + ElementName(td.ElementNumber()) + "'";
                break;
            case (3):
                type = "Quantity Workup Sheet";
                break;
            case (4):
                type = "Rate Workup Sheet";
                break;
            case (5):
                type = "Resource Code Library";
                break;
            case (6):
            case (15):
                type = "Section Code List";
                break;
            case (8):
                type = "Subcontract Code List";
                break;
            default:
                type = "Unknown File Type";
        }
        return (type);
    }

    /**
     * Only the first two characters of the code are matched against the comma-separated ccList.
     * The one-based list position becomes a zero-based array index, so with the default list
     * "MA01" gives 1. A null code, or one shorter than two characters, leaves -1.
     */
    public int FindCC(String ccCode) {
        int position = -1;
        try {
            if (ccCode != null) {
                position = Utilities.FindInList(ccCode.substring(0, 2), this.ccList) - 1;
            }
        }
        catch (Exception e) {
        }
        return (position);
    }

    /**
     * Element numbers are one-based, running from 1 to the size of fmt.tableData inclusive. An
     * empty code, or no case-insensitive match, gives -1.
     */
    public int FindElement(String code) {
        if (code.length() > 0) {
            for (int ct = 1; ct <= (fmt.tableData.size()); ct++) if (ElementCode(ct).equalsIgnoreCase(code))
                return (ct);
        }
        return (-1);
    }

    public TableData FindEWS(int elementNumber) {
        //search the existing table list for an existing value. this is the worksheet name
        String id = jobCode + "EWS" + elementNumber;
        LTable wst = tableList.Find(id);
        if (wst != null) return (wst.td);
        else return (null);
    }

    /**
     * Loads project settings from the DEFAULTS file, or writes a fresh one when it cannot be
     * opened. The values set before opening are the fallbacks for anything the file does not
     * supply.
     */
    public void GetDefaults() {
        String filename;
        String field;

        //cc names and list
        ccList = "LA,MA,TM,PO,PE,SC,OH,PF";
        ccNames = "Labour,Materials,Temp. Mats.,Plant Owned,Plant Hired,Subcontract,Overheads,Profit";
        currencySymbol = "$";

        this.precisions.quant = 4;
        this.precisions.rate = this.precisions.cost = 2;
        passesDuringRerate = 3;
        masterUpdateFlag = false;

        filename = SetProjectFileName("DEFAULTS");
        ioFile data = new ioFile(filename);

        // Fields are read strictly in sequence with no keys, so adding, removing or reordering a
        // read shifts every later field. The eof checks let shorter files stop early and keep the
        // current values for the remaining fields.
        if (data.OpenReadOnly()) {
            try {
                this.precisions.quant = Convert.StringToInt(data.get_line()); //index 0 =quantity (4)
                this.precisions.rate = Convert.StringToInt(data.get_line()); //index 1=Rate (2 )
                this.precisions.cost = Convert.StringToInt(data.get_line()); //index 2 =cost (2)
                title = data.get_line(); //index 3
                subTitle = data.get_line(); //4
                location = data.get_line(); //5
                bidCurrency = data.get_line(); //6
                estimators = data.get_line(); //7
                projectMeasureUnit = data.get_line(); //8
                password = data.get_line(); //9
                currencySymbol = data.get_line(); //10

                if ((field = data.get_line()) != null) ccList = field; //11
                if ((field = data.get_line()) != null) ccNames = field; //12     (LA,MA,TM,PO,PE,SC,OH,PF)

                masterUpdateFlag = Convert.StringToBoolean(data.get_line()); //13

                //cc names and list
                ccNumber = ccList.split(",").length + 1; //used for cc arrays

                //read each cc markup
                for (int ct = 0; ct < ccNumber; ct++) ccMarkup[ct] = Convert.StringToDouble(data.get_line());

                //re-rating passes
                passesDuringRerate = Convert.StringToInt(data.get_line());

                doBackupFlag = Convert.StringToBoolean(data.get_line());
                displaySectionTotalsFlag = Convert.StringToBoolean(data.get_line());
                jobNumber = data.get_line();
                costBaseDate = data.get_line();
                sectionsTitle = data.get_line();
                useSubcategoryMarkups = Convert.StringToBoolean(data.get_line());

                excludeEnhancedLines = Convert.StringToBoolean(data.get_line());
                excludeEnhancedSummaryDetails = Convert.StringToBoolean(data.get_line());
                initiallyShowRCListPanel = Convert.StringToBoolean(data.get_line());

                if (!data.eof()) {
                    displayDetailsFlag = Convert.StringToBoolean(data.get_line());
                }
                if (!data.eof()) {
                    projectMeasureUnit = data.get_line();
                    gfa = Convert.StringToDouble(data.get_line());
                }
                //fonts and colours
                if (!data.eof()) {
                    font.general = data.get_font();
                    font.ews = data.get_font();
                    font.rcf = data.get_font();
                    font.qwus = data.get_font();
                    font.rwus = data.get_font();
                    font.cwus = data.get_font();
                    font.alter = data.get_font();
                    font.heading = data.get_font();
                    font.other = data.get_font();
                    colour.general = data.get_color();
                    colour.ews = data.get_color();
                    colour.rcf = data.get_color();
                    colour.qwus = data.get_color();
                    colour.rwus = data.get_color();
                    colour.cwus = data.get_color();
                    colour.range = data.get_color();
                    colour.heading = data.get_color();
                    colour.wusCell = data.get_color();
                    // The work-up cell colours are forced after reading, so the stored values for
                    // these two are never used.
                    colour.wusCell.fg = Color.black;
                    colour.wusCell.bg = Color.cyan;
                }
                else {
                    // These are the shared default objects rather than copies, so later changes to
                    // font or colour also reach EstimatorDefaults.
                    font = EstimatorDefaults.estimatorFonts;
                    colour = EstimatorDefaults.estimatorColours;
                }
                if (!data.eof()) {
                    includeSubTotals = Convert.StringToBoolean(data.get_line());
                    includeJobCode = Convert.StringToBoolean(data.get_line());
                    includePrintedLines = Convert.StringToBoolean(data.get_line());
                    includeCompanyName = Convert.StringToBoolean(data.get_line());
                    pageNoPrefix = data.get_line();
                    consecutivePageNoStart = Convert.StringToInt(data.get_line());
                    excludeRates = Convert.StringToBoolean(data.get_line());
                    excludeQuantities = Convert.StringToBoolean(data.get_line());
                    excludeCollectionTotals = Convert.StringToBoolean(data.get_line());
                    includeIOItemReferences = Convert.StringToBoolean(data.get_line());
                    insertBQReferences = Convert.StringToBoolean(data.get_line());
                    includeColumnHeadings = Convert.StringToBoolean(data.get_line());
                }

                if (!data.eof()) {
                    font.vetting = data.get_font();
                    colour.vetting = data.get_color();
                    alteredFlag = Convert.StringToBoolean(data.get_line());
                }
                else {
                    font.vetting = font.general;
                    colour.vetting = colour.general;
                }
                if (!data.eof()) {
                    colour.generalValueText = data.get_int();
                    colour.ewsValueText = data.get_int();
                    colour.rcfValueText = data.get_int();
                    colour.qwusValueText = data.get_int();
                    colour.rwusValueText = data.get_int();
                    colour.cwusValueText = data.get_int();
                    colour.vettingValueText = data.get_int();
                }
                else {
                    // When the file has no per-sheet value text colours, every sheet takes the
                    // current vetting value.
                    int vettingValueText = colour.vettingValueText;
                    colour.cwusValueText = vettingValueText;
                    colour.rwusValueText = vettingValueText;
                    colour.qwusValueText = vettingValueText;
                    colour.rcfValueText = vettingValueText;
                    colour.ewsValueText = vettingValueText;
                    colour.generalValueText = vettingValueText;
                }
                useManualReferences = Convert.StringToBoolean(data.get_line());
                doRerate = Convert.StringToBoolean(data.get_line());
                excludeSummaryNotes = Convert.StringToBoolean(data.get_line());
                wusPassword = data.get_line();

                useCCDistributions = Convert.StringToBoolean(data.get_line());
                //read each cc distribution flag
                for (int ct = 0; ct < ccNumber; ct++) includeCCDistributions[ct] = Convert.StringToBoolean(data.get_line());
                if (!data.eof()) applyBillItemOHFlag = data.get_boolean_line();

                if (!data.eof()) excludeMhrsColumn = data.get_boolean_line();

                if (!data.eof()) {
                    excludeBackupsFromBackup = data.get_boolean_line();
                    excludeDocumentsFromBackup = data.get_boolean_line();
                    excludeDrawingsFromBackup = data.get_boolean_line();
                }

                if (!data.eof()) maximumCollectionLevel = data.get_int_line();
                if (!data.eof()) {
                    SetCollectionMode(data.get_boolean_line());
                }
                includeMarkups = data.get_boolean_line();
                includeCCBreakdowns = data.get_boolean_line();
                excludePrintedBlankLines = data.get_boolean_line();
                syncProject = data.get_boolean_line();
                if (!data.eof()) syncBackupFolder = data.get_line();
                if (!data.eof()) assignColumnName = data.get_line();
                if (!data.eof()) {
                    ccOHProrataToCC = Convert.StringToBoolean(data.get_line());
                    // Exactly 20 overhead percentages are read, matching the fixed size of
                    // ccOHPerc and independent of ccNumber.
                    for (int ct = 0; ct < 20; ct++)
                        ccOHPerc[ct] = data.get_double_line();
                }

                if (!data.eof()) includeVettingFlag = data.get_boolean_line();

                // The lock user is stored encrypted in the file.
                if (!data.eof()) lockUser = Cryptic.Decrypt(data.get_line());
                if (!data.eof()) {
                    printedAccountName = data.get_line();
                    printAccountName = data.get_boolean_line();
                }
                else {
                    printedAccountName = Global.accountName;
                    printAccountName = true;
                }

                if (!data.eof()) ohColumnName = data.get_line();
            }
            catch (Exception e) {
            }

            data.close();
            // A zero pass count, whether read from the file or the result of a failed read, falls
            // back to three passes.
            if (passesDuringRerate == 0) passesDuringRerate = 3;

            //default section title
            if (sectionsTitle == null || sectionsTitle.length() == 0) sectionsTitle = "SECTION";

            // This flag is always true after loading, whatever the file holds.
            displaySectionTotalsFlag = true;

            //default column name
            if (assignColumnName == null || assignColumnName.length() == 0) assignColumnName = "ASSIGN";

            if (ohColumnName == null || ohColumnName.length() == 0) ohColumnName = "OH";
        }
        else {
            //initialise and save to disk
            font = EstimatorDefaults.estimatorFonts;
            colour = EstimatorDefaults.estimatorColours;
            sectionsTitle = "";
            costBaseDate = "";
            jobNumber = "";
            password = "";
            estimators = "";
            bidCurrency = "";
            location = "";
            subTitle = "";
            title = "";
            doRerate = false;
            SaveDefaults();
        }

        // Notifies Global only when a sync backup folder is set.
        if (!syncBackupFolder.isEmpty()) {
            Global.SendHit(String.format("Sync:%s", syncBackupFolder));
        }

    }

    public Vector DefaultSectionColumnList() {
        return (Convert.StringListToVector(DefaultSectionTableData().cp.ColumnList()));
    }

    public Vector DefaultCostColumnList() {
        return (Convert.StringListToVector(DefaultCostTableData().cp.ColumnList()));
    }

    public Vector DefaultRateColumnList() {
        return (Convert.StringListToVector(DefaultRateTableData().cp.ColumnList()));
    }

    public Vector DefaultQuantityColumnList() {
        return (Convert.StringListToVector(DefaultQuantityTableData().cp.ColumnList()));
    }

    /**
     * Non-text columns are rounded to the column's precision. Text columns pass a precision of -1
     * to AttributedText, and only alignment is applied.
     */
    public String FormattedString(double val, TableData td, int wsCol) {
        int prec;
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            prec = GetPrecision(td.cp.lcolumn[wsCol].decplaces);
            s = Convert.DoubleToString(Convert.Round(val, prec, td.RoundUp(wsCol)));
        }
        else {
            prec = -1;
            s = Convert.DoubleToString(val);
        }
        s = Convert.AttributedText(s, td.cp.lcolumn[wsCol].allign, prec);
        return (s);
    }

    /**
     * When variable display is on, text columns are rebuilt from the stored cell string with
     * variables substituted, and the incoming s is ignored. Otherwise numeric columns are
     * evaluated and rounded, and text is returned unchanged.
     */
    public String RoundedDisplayString(String s, LTable lt, int row, int wsCol) {
        int prec = 0;
        if (Global.preferences.variableDisplayMode != Constants.variableDisplayMode_off && lt.td.cp.lcolumn[wsCol].column_format_type == Constants.text_format) {
            Formula formula = new Formula(this, lt, lt.td);
            s = formula.DoGlobalVariableSubstitutions(lt.td, lt.td.GetString(row, wsCol), true);
        }
        else {
            if (lt.td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
                prec = this.GetPrecision(lt.td, row, wsCol);
                s = Convert.RoundedString(lt.Evaluate(s), prec, lt.td.RoundUp(wsCol));
            }
        }
        return (s);
    }

    public String RoundedString(double val, TableData td, int row, int wsCol) {
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            int prec = GetPrecision(td, row, wsCol);
            s = Convert.RoundedString(val, prec, td.RoundUp(wsCol));
        }
        else {
            int prec = -1;
            s = Convert.DoubleToString(val);
        }
        return (s);
    }

    public String RoundedString(String val, TableData td, int row, int wsCol) {
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            int prec = GetPrecision(td, row, wsCol);
            s = Convert.RoundedString(Convert.StringToDouble(val), prec, td.RoundUp(wsCol));
        }
        else {
            int prec = -1;
            s = val;
        }
        return (s);
    }

    /**
     * In the quantity column, a row whose unit is "t" shows at least 2 decimals, so a precision of
     * 0 becomes 2. Other columns use the column precision as is.
     */
    public String GetFormattedString(TableData td, int row, int wsCol) {
        int prec;
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            double val = td.GetValue(row, wsCol);
            prec = GetPrecision(td.cp.lcolumn[wsCol].decplaces);
            if (td.cp.QtyColumn != -1 && wsCol == td.cp.QtyColumn && td.GetString(row, td.cp.UnitColumn).equalsIgnoreCase("t") && prec < 2) {
                prec = 2;
            }
            s = Convert.DoubleToString(Convert.Round(val, prec, td.RoundUp(wsCol)));
        }
        else {
            prec = -1;
            s = td.GetString(row, wsCol);
        }
        s = Convert.AttributedText(s, td.cp.lcolumn[wsCol].allign, prec);
        return (s);
    }

    public int GetManHoursPrecision(TableData td) {

        return GetPrecision(td, td.ManhoursColumn());
    }

    public int GetPrecision(int c) {

        int decnum;
        switch (c) {
            // The cases are the character codes for 'r', 'q' and 'c', so decplaces holds a
            // character.
            case (114):
                // 'r' for rates
                decnum = precisions.rate;
                break;
            case (113):
                // 'q' for quantities
                decnum = precisions.quant;
                break;
            case (99):
                // 'c' for costs
                decnum = precisions.cost;
                break;
            default:
                // a digit character gives the number of decimal places
                decnum = c - 48;
        }
        return (decnum);
    }

    public int GetDisplayedPrecision(LColumn lc) {
        return (GetPrecision(lc.decplaces));
    }

    /**
     * A failure here falls back to 2 decimals, whereas GetPrecision falls back to the cost
     * precision.
     */
    public int GetDisplayedPrecision(TableData td, int col) {
        try {
            return (GetPrecision(td.cp.lcolumn[col]));
        }
        catch (Exception e) {
            return (2);
        }
    }

    /**
     * Columns with rounding off keep six decimals, so the configured decplaces is ignored for
     * them.
     */
    public int GetPrecision(LColumn lc) {

        //if the round flag is set then return six decimal places
        if (lc.round == Constants.round_off) return (6);
        return GetPrecision(lc.decplaces);

    }

    /**
     * A bad column index falls back to the cost precision.
     */
    public int GetPrecision(TableData td, int col) {
        try {
            return (GetPrecision(td.cp.lcolumn[col]));
        }
        catch (Exception e) {
            return (precisions.cost);
        }
    }

    public int GetPrecision(TableData td, int row, int col) {
        //needed to accommodate units such at "T"
        try {
            int prec = GetPrecision(td, col);
            // Rows with unit "T", in any case and any numeric column, keep at least 2 decimals.
            // For example, precision 0 gives 2 and 4 stays 4.
            if (td.cp.UnitColumn > -1 && td.GetString(row, td.cp.UnitColumn).equalsIgnoreCase("T")) prec = Math.max(prec, 2);
            return (prec);
        }
        catch (Exception e) {
            // Any failure here, such as a missing unit cell, falls back to the cost precision.
            return (precisions.cost);
        }
    }

    /**
     * This follows the same "t" rule as GetFormattedString but returns the rounded string without
     * alignment.
     */
    public String GetRoundedString(TableData td, int row, int wsCol) {
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            double val = td.GetValue(row, wsCol);
            int prec = GetPrecision(td.cp.lcolumn[wsCol].decplaces);
            if (td.cp.QtyColumn != -1 && wsCol == td.cp.QtyColumn && td.GetString(row, td.cp.UnitColumn).equalsIgnoreCase("t") && prec < 2) {
                prec = 2;
            }
            s = Convert.RoundedString(val, prec, td.RoundUp(wsCol));
        }
        else {
            int prec = -1;
            s = td.GetString(row, wsCol);
        }
        return (s);
    }

    /**
     * Returns the column total of VETADJ in the element's worksheet file. If there is no
     * worksheet, no such column, or any read error, the result is 0.
     */
    public double GetVettingAdjustment(int element) {
        try {
            //search for the vetting column
            if (!EWSExists(element)) return (0);
            TableData ews = new TableData(ElementFileName(element));
            int vetCol = ews.cp.FindColumn("VETADJ");
            if (vetCol == -1) return (0);
            return (ews.btd.columnTotals[vetCol]);
        }
        catch (Exception e) {
            return (0);
        }
    }

    public String DecryptedPassword(String p) {
        return (Cryptic.Decrypt(p));
    }

    public String EncryptedPassword(String p) {
        return (Cryptic.Encrypt(p));
    }


}
