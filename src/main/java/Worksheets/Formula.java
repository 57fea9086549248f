/*
 * Turns worksheet cell formulas into numbers. DoSubstitutions rewrites the text by replacing
 * {variables}, [column] references, variable-reference tokens and, last, @commands with their
 * values, and Evaluate reduces the resulting arithmetic string. Evaluate strips units after ';'
 * and collapses parentheses by recursive evaluation; Parse then splits the flat text into terms
 * and operator codes, and CalculateParsedFormula applies those operators by precedence. Parse and
 * CalculateParsedFormula share the terms, op, opStatus, theValue and count fields, so they must
 * run back to back on one instance. EvaluateAtCommand relies on CommandParse to fill the command
 * and parameter fields from source before it dispatches on the command name. Many methods catch
 * their own failures and return an empty string, "-1", null or 0 instead of throwing.
 */
package Worksheets;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import General.Global;
import General.VJClient;

import Project.Project_2;

import Tables.EWSTable;
import Tables.WSSchedule;

import java.awt.Point;
import java.util.Arrays;

import lwst.LTable;
import lwst.LWindow;
import lwst.TableData;
import lwst.TableVariables;

public class Formula {
    public String source;
    /**
     * Formula text after all substitutions, kept by EvaluateWSFormula; unlike formula, it is not
     * overwritten when Evaluate runs Parse.
     */
    public String resultString;
    /**
     * Upper-case command name without the leading '@', filled by CommandParse; null when the
     * source does not end with ')'.
     */
    String command;
    String[] parameter;
    int parameterNumber;		//Number of entries in parameter
    LTable ltable = null;
    TableData td;
    Project_2 thisProject;
    /**
     * EvaluateWSFormula sets this to the substituted text, and Parse then overwrites it with the
     * flat expression it parses, so messages built from it show the last expression parsed.
     */
    String formula;

    /**
     * Operand text for each position, built by Parse; terms[i] sits to the left of operator op[i].
     */
    String[] terms;
    /**
     * The position of a character in this string is its operator code. CalculateParsedFormula
     * applies codes from 2 upward, so the position also sets precedence: ^ first, then /, *, -, +,
     * |, &, <, >, !, =, @ and %. '(' and ')' (codes 0 and 1) are dealt with while parsing and are
     * never applied as binary operators.
     */
    String operators = "()^/*-+|&<>!=@%";
    /**
     * The one-character string Parse is currently looking at.
     */
    String character;
    /**
     * After Parse, the number of terms, which is one more than the number of operators read.
     */
    int count;
    int bracesCt;
    /**
     * Operator code following each term. Parse ends the list with 0 at index count-1, and
     * CalculateParsedFormula marks merged-away terms with -1.
     */
    int[] op;
    /**
     * Index of the character Parse is reading.
     */
    int cpos;
    /**
     * Scan position Parse uses while looking for the ')' that closes a bracket.
     */
    int npos;
    /**
     * Position of the last closing bracket Parse matched; reset to the text length at the start of
     * each parse.
     */
    int lastBrace;
    /**
     * Count of extra '(' met while scanning for a closing bracket, so nested pairs are skipped.
     */
    int bOpen;
    /**
     * Worksheet row and column of the cell being substituted. DoColumnNameSubstitutions sets them,
     * and they are used when variable or parse errors are recorded.
     */
    int currrow;
    int currcol;
    /**
     * Model index of the VarRef column, looked up once in each constructor; LocateVR searches it.
     */
    int varRefColumn;
    /**
     * opStatus[code] counts operators of that code still to be applied. Evaluate clears it before
     * each parse and CalculateParsedFormula counts it down.
     */
    int[] opStatus;
    /**
     * Numeric value of each term, overwritten in place with partial results; the final answer ends
     * up in theValue[0].
     */
    double[] theValue;

    /**
     * Drops the arrays and collaborators; methods that read td or the arrays would then fail on
     * null.
     */
    public void dispose() {
        this.parameter = null;
        this.theValue = null;
        this.opStatus = null;
        this.op = null;
        this.terms = null;

        this.td = null;
        this.thisProject = null;
        this.ltable = null;
    }

    /**
     * All working arrays have 20 slots, and Parse stops after 19 operators, so count never passes
     * 20. tableData must be non-null because its VarRef column is looked up here.
     */
    public Formula(Project_2 project, LTable lt, TableData tableData) {
        this.ltable = lt;
        this.thisProject = project;
        this.td = tableData;

        this.terms = new String[20];
        this.op = new int[20];
        this.opStatus = new int[20];
        this.theValue = new double[20];

        this.parameter = new String[20];
        this.varRefColumn = this.td.FindColumn("VarRef");
    }

    /**
     * Same setup without a display table. ltable stays null, so paths that test ltable, such as
     * MANHOURS, CCTOTAL and the parent-variable lookup, read through td instead.
     */
    public Formula(Project_2 project, TableData tableData) {
        this.thisProject = project;

        this.terms = new String[20];
        this.op = new int[20];
        this.opStatus = new int[20];
        this.theValue = new double[20];

        this.parameter = new String[20];
        this.td = tableData;
        this.varRefColumn = this.td.FindColumn("VarRef");
    }

    // Convert an alpha column letter to a zero based column index. 'A' is equal to zero
    public int DecodeWSColumn(int col) {
        // Subtracts the code of 'A' (65), so 'A' gives 0 and 'C' gives 2; lower-case letters are
        // not folded, so 'a' gives 32.
        return col - 65;
    }

    // Scan the expr parameter for substitutions of the form [A] [B] [C] etc and replace them with
    //  column values from the current worksheet row
    public String DoColumnNameSubstitutions(TableData td, String expr, int wsRow, int wsColumn) {
        // References are resolved one bracket pair at a time, always the pair closed by the first
        // ']' in the current text, until no ']' is left. For example, "[Qty]*[Rate]" first has
        // [Qty] replaced by Qty's value for this row, and then [Rate] by Rate's value.
        String newForm = expr;
        int pos = 0;
        int cnStart = -1, cnEnd = -1;
        boolean brace = false;

        try {
            // The for header only records the cell position in currrow and currcol for later error
            // records; each pass looks up the first ']' still in newForm.
            for (this.currrow = wsRow, this.currcol = wsColumn; (cnEnd = newForm.indexOf("]")) > -1; ) {
                cnStart = cnEnd;				//start at the ending bracket and work backwards
                String s;
                String sub = "";
                // Walk back from the ']' to the nearest '[', so the innermost pair that ends first
                // is taken.
                while (--cnStart > -1) {
                    switch(newForm.charAt(cnStart)) {
                        case '[':
                            s = newForm.substring(cnStart + 1, cnEnd);
                            // A cell whose entire entry is a reference to its own column heading,
                            // such as "[Cost]" in the Cost column, is replaced with nothing
                            // instead of being looked up.
                            if (expr.equals(String.format("[%s]", td.cp.lcolumn[wsColumn].heading)))
                            {
                                sub = "";
                            }
                            else {
                                sub = this.EvaluateColumnReference(td, s, wsRow);
                            }
                            break;
                        default:
                            continue;
                    }
                    break;
                }
                // A ']' with no '[' before it stops all substitution and yields null, which
                // DoSubstitutions passes straight back to its caller.
                if (cnStart < 0)
                    return null;
                // String.replace swaps every copy of the bracketed text, so a reference used twice
                // is evaluated once.
                newForm = newForm.replace(newForm.substring(cnStart, cnEnd + 1), sub);
            }
            return newForm;
        }
        catch(Exception e) {
            // Any failure reports the exception and returns an empty formula.
            VJClient.ExceptionError(e, (EWSTable)td.ltable);
            return "";
        }
    }

    /**
     * EvaluateColumnReference
     * @param td the table data from which to extract the value of the reference indicated by ref
     * @param ref Reference within the given table containing one of 2 indications:
     *        1) A column heading refers the current row.
     *        2) A row and column heading separated by ',', where a row starting with '.' is relative to the current row
     * @param row The current table row
     * @return evaluated value of the reference
     */
    public String EvaluateColumnReference(TableData td, String ref, int row) {
        // A single heading reads the current row, and an unknown heading gives "". The value comes
        // from one of four sources: a schedule's rounded value, the displayed text from ltable for
        // WUS cells and code-list tables, an expert formula, or the cell's own text with its units
        // stripped and its references expanded recursively through DoSubstitutions.
        String s = "";
        int column, theRow;

        try {
            String[] parts = ref.split(",");
            if (parts.length == 1) {
                if ((column = td.FindColumn(ref)) > -1) {
                    // Schedule cells hold a WSSchedule object, whose value is rounded with the
                    // project's rules for this row and column.
                    if (td.IsSchedule(row, column)) {
                        s = this.thisProject.RoundedString(((WSSchedule) td.Cell(row, column)).GetValue(), td, row, column);
                    }
                    else {
                        // WUS cells, and every cell in a code-list table, take the string ltable
                        // shows, so ltable must be set on this path.
                        if (td.IsWUS(row, column) || td.btd.moduleType == Global.codelist_fl) {
                            s = this.ltable.GetCellString(row, column);
                        }
                        else {
                            s = td.GetString(row, column);
                            // Expert formulas are recognised case-insensitively and passed on in
                            // upper case.
                            if (s.toUpperCase().startsWith("EE FORMULA - =")) {
                                s = this.EvaluateExpertFormula(s.toUpperCase(), td, row);
                            } else {
                                int pos;    //position where units start
                                // Text after ';' holds units and is dropped before substitution,
                                // so "12.5;m2" becomes "12.5".
                                if ((pos = s.indexOf(";")) >= 0)
                                    s = s.substring(0, pos);
                                // The cell text may itself hold variables, column references,
                                // variable references or @commands; they are expanded here so the
                                // text below is a plain expression.
                                s = this.DoSubstitutions(td, s, row, column);
                            }
                            // Numeric columns are collapsed to a number string; text-format
                            // columns keep the expanded text.
                            if (td.cp.lcolumn[column].column_format_type != Constants.text_format)
                                s = Convert.DoubleToString(this.Evaluate(s));
                        }
                    }
                    // Remove all embedded commas if the first character isn't '@'
                    //
                    if (!s.startsWith("@"))
                        s = s.replace(",", "");
                }
            }
            // Two parts mean "row,heading". A row starting with '.' is an offset from the current
            // row, so ".-1,Qty" on row 6 reads row 5; otherwise the number is used directly as the
            // row index. Three or more parts leave the result empty.
            if (parts.length == 2){
                column = td.FindColumn(parts[1]);
                theRow = parts[0].charAt(0) == '.' ? row + Convert.StringToInt(parts[0].substring(1)) : Convert.StringToInt(parts[0]);
                // GetValueAt reads from this instance's td (or its parent table), not from the td
                // argument, and its text is then evaluated as a formula.
                s = Convert.DoubleToString(this.Evaluate(this.GetValueAt(theRow, column)));
            }
            return s;
        }
        catch (Exception e){
            VJClient.ExceptionError(e, (EWSTable)td.ltable);
            return "";
        }
    }

    /**
     * Locate the given variable reference in the td TableData
     * @param ref variable reference
     * @param startrow row where the search begins
     * @return Point p where p.x is the column number and p.y is the row number where the vr was found,
     * 				 null if the vr was not found or the column indicator was not valid
     */
    public Point LocateVR(String ref, int startrow) {
        // The character right after the prefix picks the column: S the value column, Q quantity, R
        // rate, C cost, A the CALC column; any other letter returns null. The ten characters after
        // that letter are the key. The key must start past the first character of a VarRef cell,
        // because the test is indexOf(...) > 0.
        int row, vr1, wsCol;

        try {
            vr1 = ref.indexOf(Constants.vrPrefix);

            switch(ref.charAt(vr1 + 1)) {
                case 'S':
                    wsCol = this.td.ValueColumn();
                    break;
                case 'Q':
                    wsCol = this.td.cp.QtyColumn;
                    break;
                case 'R':
                    wsCol = this.td.cp.RateColumn;
                    break;
                case 'C':
                    wsCol = this.td.cp.CostColumn;
                    break;
                case 'A':
                    wsCol = this.td.FindColumn("CALC");
                    break;
                default: return null;
            }
            // The varRef column contains non-unique values.  Search up worksheet from the row above the
            // given starting position.
            for (row = startrow - 1; row >= 0; row--)
                if (this.td.GetString(row, this.varRefColumn).indexOf(ref.substring(vr1 + 2, vr1 + 12)) > 0)
                    return new Point(wsCol, row);
            // No row above startrow holds the key.
            return null;
        }
        catch (Exception e) {
            // A reference too short for the ten-character key, or any other exception, also gives
            // null.
            return null;
        }
    }

    /**
     * Replace all variable references in vr with their values from the worksheet
     * @param vr formula containing variable references
     * @param td worksheet to search
     * @param row row where the search begins
     * @return the formula with the variable references replaced, "-1" on error
     */
    public String DoVRSubstitutions(String vr, TableData td, int row) {
        // Each pass takes the first token, which is made of the prefix, a type letter, a name and
        // a closing prefix. The token is rebuilt from the type letter and GetVRReference's result
        // and replaced by its value, and the loop ends once no prefix remains. With a
        // one-character prefix, ref is the token minus its type letter, and it is compared whole
        // against the VarRef column.
        int varIndex;
        char stype;
        String ef = vr;

        try {
            while ((varIndex = ef.indexOf(Global.vrPrefix)) >= 0) {
                // The type letter sits right after the prefix.
                stype = ef.charAt(varIndex + Global.vrPrefix.length());
                String ref = this.GetVRReference(ef.substring(varIndex));
                // The following types are recognized as valid substitution candidates: A:Calc, Q:Quantity, R:Rate, C:Cost, S:Subtotal
                if (stype == 'A' || stype == 'Q' || stype == 'R' || stype == 'C' || stype == 'S')
                {
                    // C reads ValueColumn() rather than a separate cost column, and S passes ref
                    // to CalculateVRSubtotal instead of searching for a row. The other letters
                    // take the value from the row GetVRValue finds.
                    if (stype == 'A')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), this.GetVRValue(ref, td, row, td.FindColumn("CALC")));
                    if (stype == 'Q')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), this.GetVRValue(ref, td, row, td.cp.QtyColumn));
                    if (stype == 'R')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), this.GetVRValue(ref, td, row, td.cp.RateColumn));
                    if (stype == 'C')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), this.GetVRValue(ref, td, row, td.ValueColumn()));
                    if (stype == 'S')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()),this.CalculateVRSubtotal(td, ref, td.ValueColumn()));
                }
                else
                    ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), "");
                // An empty result is only warned about; the caller receives "", and Evaluate turns
                // an empty string into 0.
                if (ef.equals(""))
                    LMessage.AddWarning(vr + " evaluates to 0", false);
            }
            return ef;
        }
        catch (Exception e) {
            // Any exception returns "-1". This includes a token whose closing prefix is missing,
            // where GetVRReference cuts a substring that ends before it starts.
            return "-1";
        }
    }

    /**
     * Replace all variable references in vr with their values, coloured as highlighted in the table
     * @param vr formula containing variable references
     * @param td worksheet to search
     * @param row row where the search begins
     * @return the formula with the variable references replaced, "-1" on error
     */
    public String DoColourVRSubstitutions(String vr, TableData td, int row) {
        // Uses the same token loop as DoVRSubstitutions. Here the A, Q, R and C values come from
        // GetColouredVRValue, so a value whose cell is highlighted in ltable arrives wrapped in an
        // HTML span of that colour; subtotals are not coloured.
        int varIndex;
        char stype;
        String ef = vr;

        try {
            while ((varIndex = ef.indexOf(Global.vrPrefix)) >= 0) {
                stype = ef.charAt(varIndex + Global.vrPrefix.length());
                String ref = this.GetVRReference(ef.substring(varIndex));
                // The following types are recognized as valid substitution candidates: A:Calc, Q:Quantity, R:Rate, C:Cost, S:Subtotal
                if (stype == 'A' || stype == 'Q' || stype == 'R' || stype == 'C' || stype == 'S')
                {
                    if (stype == 'A')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), this.GetColouredVRValue(ref, td, row, td.FindColumn("CALC")));
                    if (stype == 'Q')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), this.GetColouredVRValue(ref, td, row, td.cp.QtyColumn));
                    if (stype == 'R')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), this.GetColouredVRValue(ref, td, row, td.cp.RateColumn));
                    if (stype == 'C')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), this.GetColouredVRValue(ref, td, row, td.ValueColumn()));
                    if (stype == 'S')
                        ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()),this.CalculateVRSubtotal(td, ref, td.ValueColumn()));
                }
                else
                    ef = ef.replaceFirst(Global.vrPrefix + stype + ref.substring(Global.vrPrefix.length()), "");
                if (ef.equals(""))
                    LMessage.AddWarning(vr + " evaluates to 0", false);
            }
            return ef;
        }
        catch (Exception e) {
            return "-1";
        }
    }

    /**
     * Finds the row whose VarRef text matches label over the whole table and returns ltable's
     * CalculateSubTotal result for that row and wsCol; ltable must be set.
     */
    public String CalculateVRSubtotal(TableData td, String label, int wsCol) {
        double tot = 0;

        int toRow = td.FindText(label, 0, td.tableData.size() - 1, td.FindColumn("VarRef"), td.FindColumn("VarRef"), true);
        return Convert.DoubleToString(this.ltable.CalculateSubTotal(toRow, wsCol, 5, false));
    }

    /**
     * EvaluateExpertFormula
     * @param ef     An expert estimator formula starting with "EE FORMULA - ="
     */
    public String EvaluateExpertFormula(String ef, TableData td, int row) {
        // Removes the marker and turns #QTY into the {Q} variable, which
        // DoGlobalVariableSubstitutions resolves when CalculateParsedFormula converts the terms.
        // It then replaces #LQ references. For example, "EE FORMULA - =#QTY*#LQ3" becomes "{Q}*"
        // followed by the quantity on the line numbered 3.
        try {
            ef = ef.toUpperCase().replace("EE FORMULA - =", "");
            ef = ef.replaceAll("#QTY", "{Q}");
            ef = this.DoLineQuantitySubstitutions(ef, td, row);
            return ef;
        }
        catch (Exception e) {
            // Failures return "-1".
            return "-1";
        }
    }

    /**
     * DoLineQuantitySubstitutions
     * Replace each #LQ followed by a line number with the quantity of that line
     * @param ef     An expert estimator formula
     */
    public String DoLineQuantitySubstitutions(String ef, TableData td, int row) {
        // Each pass reads the digits after the first #LQ. Every copy of that #LQ plus its digits
        // is then replaced with the line's quantity, or with "-1" if no line has that number. A
        // #LQ with no digits is replaced as a bare "#LQ", so each pass removes the occurrence it
        // found.
        int varIndex;
        String ln;

        while ((varIndex = ef.indexOf("#LQ")) >= 0) {
            ln = this.GetExpertLineNumber(ef.substring(varIndex + 3));
            ef = ef.replace("#LQ" + ln, this.GetExpertLineQuantity(String.valueOf(ln),td, row));
        }
        return ef;
    }

    /**
     * Returns the prefix followed by the text from just after the type letter up to and including
     * the first character of the next prefix. With a one-character prefix, this is the whole token
     * minus its type letter, which is what GetVRValue compares against the VarRef cells.
     */
    public String GetVRReference(String lns) {
        int stpos, epos;

        stpos = Global.vrPrefix.length() + 1;
        epos = stpos;
        epos = lns.indexOf(Global.vrPrefix, stpos) + 1;
        // Return the substring which represents the valid variable reference.
        return Global.vrPrefix + lns.substring(stpos, epos);
    }

    /**
     * Counts leading digits: "12*3" gives "12", and "*3" gives "".
     */
    public String GetExpertLineNumber(String lns) {
        int epos = 0;

        while (epos < lns.length() && Character.isDigit(lns.charAt(epos)))
            epos++;
        return lns.substring(0, epos);
    }

    /**
     * Searches from st upward to row 0, then downward from st+1, so the nearest match at or above
     * st wins over any below it. The VarRef cell must equal fs exactly; the raw text of wsCol in
     * that row is returned, or "" when nothing matches.
     */
    public String GetVRValue(String fs, TableData td, int st, int wsCol) {
        int row;

        for (row = st; row >= 0; row--)
            if (fs.equals(td.GetString(row, td.cp.varRefColumn)))
                return (td.GetString(row, wsCol));
        for (row = st + 1; row < td.Size(); row++)
            if (fs.equals(td.GetString(row, td.cp.varRefColumn)))
                return (td.GetString(row, wsCol));
        return ("");
    }

    /**
     * Uses the same search order as GetVRValue. When ltable reports a highlight for the found
     * cell, the value is wrapped in an HTML span coloured with the highlight's red, green and blue
     * in hex; otherwise the plain text is returned.
     */
    public String GetColouredVRValue(String fs, TableData td, int st, int wsCol) {
        int row, w;

        for (row = st; row >= 0; row--)
            if (fs.equals(td.GetString(row, td.cp.varRefColumn))) {
                w = this.ltable.FindHighlightedCell(new Point(wsCol, row));
                if (w >= 0)
                    return (String.format("<span style=\"color: #%02x%02x%02x;\">%s</span>", this.ltable.highLightColours[w].getRed(), this.ltable.highLightColours[w].getGreen(), this.ltable.highLightColours[w].getBlue(), td.GetString(row, wsCol)));
                return (td.GetString(row, wsCol));
            }
        for (row = st + 1; row < td.Size(); row++)
            if (fs.equals(td.GetString(row, td.cp.varRefColumn))) {
                w = this.ltable.FindHighlightedCell(new Point(td.ViewColumn(wsCol), row));
                if (w >= 0)
                    return (String.format("<span style=\"color: #%2h%2h%2h;\">%s</span>", this.ltable.highLightColours[w].getRed(), this.ltable.highLightColours[w].getGreen(), this.ltable.highLightColours[w].getBlue(), td.GetString(row, wsCol)));
                return (td.GetString(row, wsCol));
            }
        return ("");
    }
    // Retrieve quantity number for an expert estimator line
    public String GetExpertLineQuantity(String findLine, TableData td, int st) {
        // The post-decrement in the loop test means the first row compared is the one above st, so
        // st itself is never checked. Rows are matched on their LN column text, and "-1" comes
        // back when none matches.
        int row;

        for (row = st; row-- >= 0; )
            if (findLine.equals(td.GetString(row, "LN")))
                return (td.GetString(row, td.cp.QtyColumn));
        return ("-1");
    }

    /**
     * Returns the cell as text, reading through the parent table when td has one. Negative indices
     * give "" without touching the table.
     */
    public String GetValueAt(int row, int wsCol) {
        int prec;
        double value = 0.0;
        Object cell;

        try {
            if (row < 0 || wsCol < 0)
                return "";
            if (this.td.ParentTable() != null) {
                cell = this.td.ParentTable().GetValueAt(row, wsCol);
            } else
                cell = td.Cell(row, wsCol);
            // WUS cells are reduced to their numeric value first.
            if (this.td.IsWUS(cell)) {
                cell = Convert.DoubleToString(td.ObjectValue(cell));
            }
            // In EWS tables, quantities are rounded to the column's precision, with at least 2
            // decimals when the unit is T. The call passes true as Convert.Round's third argument,
            // the same flag ROUNDUP uses.
            if (wsCol == this.td.cp.QtyColumn && td.btd.moduleType == Global.ews_fl) {
                prec = this.Precision(wsCol);
                if (td.GetString(row, this.td.cp.UnitColumn).equalsIgnoreCase("T"))
                    prec = Math.max(2, prec);
                cell = Convert.DoubleToString(Convert.Round(Convert.StringToDouble((String)cell), prec, true));
            }
            // Any other non-string cell makes this cast throw; the handler reports it and returns
            // "".
            return (String)cell;
        } catch (Exception e) {
            VJClient.ExceptionError("Formula.GetValueAt", e, (EWSTable)this.ltable);
            return "";
        }
    }

    /**
     * Maps the column's decimal-places setting to a precision through the project.
     */
    public int Precision(int wsCol) {
        return this.thisProject.GetPrecision(td.cp.lcolumn[wsCol].decplaces);
    }
    /**
     * Like Precision(wsCol), but a quantity whose unit is T gets at least 2 places: a column
     * precision of 0 becomes 2, and 3 stays 3.
     */
    public int Precision(int row, int wsCol) {
        int prec = this.Precision(wsCol);

        if (wsCol == this.td.cp.QtyColumn && this.GetValueAt(row, this.td.cp.UnitColumn).equalsIgnoreCase("T"))
            prec = Math.max(2, prec);
        return prec;
    }
    /**
     * DoGlobalVariableSubstitutions
     * Replace all variables in a formula with their values.  The reserved system variables are replaced with
     * the quantity of the parent worksheet, the project DJC and IJC section values and pi.
     * @param td TableData   The current table referenced by the formula
     * @param expr String    The formula to be converted
     * @return Return a formula which has all variables replaced with their values or blank (for error).
     */
    public String DoGlobalVariableSubstitutions(TableData td, String expr) {
        // Plain substitution, without display markup.
        return DoGlobalVariableSubstitutions(td, expr, false);
    }

    /**
     * Each pass finds the first outer {name}, swaps in its value and scans the result again, so a
     * value that itself contains {other} is also expanded. For example, "{W}*2" with W set to 3
     * becomes "3*2". An unmatched '{' stops the loop and stays in the text.
     */
    public String DoGlobalVariableSubstitutions(TableData td, String expr, boolean highlight) {
        String[] parts;
        String sub = expr;
        String var;

        try {

            if (sub.length() > 0)
                while ((parts = ParseForSubstitutions(sub, '{', '}')) != null) {
                    int sv = 0;
                    // Keeps the original name for the highlighted display, since parts[1] is
                    // overwritten with the value.
                    String subPart = new String(parts[1]);

                    // The position in Global.systemVariables selects the reserved handling below;
                    // -1 means an ordinary variable.
                    while (sv != Global.systemVariables.length) {
                        if (Global.systemVariables[sv].equals(parts[1]))
                            break;
                        sv++;
                    }
                    if (sv == Global.systemVariables.length)
                        sv = -1;
                    if ((sv == 1 || sv == 2) && this.thisProject.variables.GetValue(parts[1]) != null)
                        sv = -1;		//user defined variables with same name override reserved IJC, DJC

                    switch (sv) {
                            case 0:	//quantity of parent workbook
                                // Parent quantity comes from ltable's parent table first, then
                                // from the worksheet's masterWS, and is "" when neither exists.
                                if (this.ltable.parentTable != null)
                                    parts[1] = this.ltable.GetParentQty();
                                else if (td.masterWS != null)
                                    parts[1] = td.GetParentQty();
                                else
                                    parts[1] = "";
                                break;
                            case 1:
                                parts[1] = this.ProjectDJC();
                                break;
                            case 2:
                                parts[1] = this.ProjectIJC();
                                break;
                            case 3:
                                parts[1] = String.valueOf(Math.PI);
                                break;
                            default:
                                TableData parent;

                                // A table without local variables gets an empty set, so this
                                // lookup and later SETVAR calls on the table have an object to
                                // use.
                                if (td.tableVariables == null)
                                    td.tableVariables = new TableVariables();
                                // Lookup order is this table's variables, then each masterWS up
                                // the chain, then project variables, then project default values;
                                // the first hit wins.
                                var = td.tableVariables.GetValue(parts[1]);

                                if (var == null) {	// Begin looking up the worksheet traversal path
                                    if (this.ltable != null && this.ltable.td != null) {
                                        // With a display table, the chain starts at ltable's own
                                        // td's masterWS, or at the parent table's data when there
                                        // is no masterWS.
                                        if ((parent = this.ltable.td.masterWS) == null && this.ltable.parentTable != null)
                                            parent = this.ltable.parentTable.td;
                                        while (parent != null) {
                                            var = parent.tableVariables.GetValue(parts[1]);
                                            if (var != null)
                                                break;
                                            parent = parent.masterWS;
                                        }
                                    }
                                    else if (this.ltable == null && td != null) {
                                        if ((parent = td.masterWS) == null && this.ltable != null && this.ltable.parentTable != null)
                                            parent = this.ltable.parentTable.td;
                                        while (parent != null) {
                                            var = parent.tableVariables.GetValue(parts[1]);
                                            if (var != null)
                                                break;
                                            parent = parent.masterWS;
                                        }
                                    }


                                    if (var == null)
                                        // Lookup in project variables
                                        var = this.thisProject.variables.GetValue(parts[1]);
                                    if (var == null)
                                        var = this.thisProject.dv.GetValue(parts[1]);   //Lookup default values dv
                                }
                                if (var == null) {
                                    // A missing variable is warned about (hidden when the
                                    // preference says so), logged against the cell held in currrow
                                    // and currcol, and replaced with "".
                                    LMessage.AddWarning("Variable '" + parts[1] + "' doesn't exist", Global.preferences.hideVariableWarnings);
                                    this.thisProject.GenerateErrorRecord(td,"Variable '" + parts[1] + "' doesn't exist", this.currrow, td.WSColumn(this.currcol), true);
                                    parts[1] = "";
                                } else
                                    parts[1] = var;
                                break;
                    }
                    // This is a reference comparison, so it catches the "" literal assigned above
                    // for a missing variable or parent quantity; that value becomes "0".
                    if (parts[1] == "")
                        parts[1] = "0";
                    if (highlight) {
                        // When variable display is on, the value is followed by its {name}. The
                        // remainder is substituted by recursion and the method returns at once,
                        // because looping again would find the re-inserted {name} and never
                        // finish.
                        if (Global.preferences.variableDisplayMode != Constants.variableDisplayMode_off) {
                            // Display the value and name of the variable
                            if (Global.preferences.variableDisplayHighlighted)
                                sub = parts[0] + "<font color=\"#ff0000\" style=\"background-color: yellow;\">" + parts[1] + "{" + subPart + "}" + "</font>" + this.DoGlobalVariableSubstitutions(td, parts[2], highlight);
                            else
                                sub = parts[0] + parts[1] + "{" + subPart + "}" + this.DoGlobalVariableSubstitutions(td, parts[2], highlight);
                            return sub;
                        }
                        else {
                            // Display the substitution value of the variable only
                            if (Global.preferences.variableDisplayHighlighted)
                                parts[1] = "<font color=\"#ff0000\" style=\"background-color: yellow;\">" + parts[1] + "</font>";
                        }
                    }
                    // Splice the value between the text before and after the braces, then search
                    // again.
                    sub = parts[0] + parts[1] + parts[2];
                }
            return sub;
        } catch(Exception e) {
            // Errors are reported and give an empty formula.
            VJClient.ExceptionError(e, (EWSTable)td.ltable);
            return "";
        }
    }

    public String EvaluateAtCommands(TableData td, int row, int column, String forms) {
        int atPos = 0;
        int commSt, commEnd, openBr;
        String atCommand;
        String[] sp;
        String atCommandValue;
        String formula = forms;

        try {
            nextCommand:
            while ((atPos = formula.lastIndexOf("@")) >= 0) {
                // Scan forward from the '@' counting brackets; the ')' that brings the count back
                // to 0 closes the command.
                commSt = commEnd = atPos;
                //find matching closing bracket
                openBr = 0;
                while (true) {
                    commEnd++;
                    switch (Convert.GetChar(formula, commEnd)) {
                        // A 0 character here means the text ended without the closing bracket, and
                        // the whole formula is given up as "".
                        case 0:
                            formula = "";
                            return "";
                        case '(':
                            openBr++;
                            break;
                        case ')':
                            if (--openBr == 0) {
                                atCommand = formula.substring(commSt, commEnd + 1);
                                sp = new String[2];
                                if (commSt > 0)
                                    sp[0] = formula.substring(0, commSt);
                                else
                                    sp[0] = "";
                                if (commEnd + 1 < formula.length())
                                    sp[1] = formula.substring(commEnd + 1);
                                else
                                    sp[1] = "";
                                // EvaluateAtCommand returns an Object, which is cast to String
                                // here.
                                atCommandValue = (String)this.EvaluateAtCommand(td, atCommand, row, column);
                                // In numeric columns, commas are stripped and an empty value
                                // counts as 0, so the spliced text stays an expression Evaluate
                                // can read.
                                if (td.cp.lcolumn[column].column_format_type != Constants.text_format) {
                                    atCommandValue = atCommandValue.replaceAll(",","");
                                    if (atCommandValue.length() == 0)
                                        atCommandValue = "0";
                                }

                                // Rebuild the formula around the value, then look for the next '@'
                                // from the end.
                                formula = sp[0] + atCommandValue + sp[1];
                                continue nextCommand;
                            }
                            break;
                    }
                }
            }
            return formula;
        } catch(Exception e) {
            VJClient.ExceptionError(e, (EWSTable)td.ltable);
            // Failures return null, which callers pass on.
            return null;
        }
    }

    /**
     * Splits expr around the first startDelimeter and its matching end, counting nested pairs, so
     * "a{x{y}}b" gives ["a", "x{y}", "b"]. Returns null when there is no start delimiter or no
     * matching end.
     */
    String[] ParseForSubstitutions(String expr, char startDelimeter, char endDelimeter) {
        try {
            String[] result = null;
            int spos, epos;
            int delimCt = 0;
            int c;

            if ((spos = expr.indexOf(Convert.CharToString(startDelimeter))) >= 0) {
                epos = spos;
                while (++epos != expr.length()) {
                    c = Convert.GetChar(expr, epos);
                    if (c == startDelimeter)
                        delimCt++;
                    else if (c == endDelimeter) {
                        if (delimCt == 0)
                            break;
                        delimCt --;
                    }
                }
                // Reaching the end without a match counts as no substitution.
                if (epos == expr.length())
                    epos = -1;
                if (epos >= 0) {
                    result = new String[3];
                    result[0] = expr.substring(0, spos);
                    result[1] = expr.substring(spos + 1, epos);
                    result[2] = expr.substring(epos + 1);
                }
                return result;
            }
            return result;
        } catch (Exception e) {
            VJClient.ExceptionError(e, (EWSTable)this.ltable);
            return null;
        }
    }

    public String DoSubstitutions(TableData td, String expr, int wsRow, int wsColumn) {
        String form;

        try {
            // Replace all system and local variables in the formula with their numeric equivalents
            form = this.DoGlobalVariableSubstitutions(td, expr);

            // Replace all column names referenced in this formula with their cell value in the current worksheet row
            form = this.DoColumnNameSubstitutions(td, form, wsRow, wsColumn);

            // Replace all variable references with their values from the current worksheet
            if (form != null && form.length() > 0)
                form = this.DoVRSubstitutions(form, td, wsRow);

            // Evaluate any worksheet reference functions in this formula
            if (form == null)
                return form;
            return this.EvaluateAtCommands(td, wsRow, wsColumn, form);
        } catch (Exception e) {
            VJClient.ExceptionError(e, (EWSTable)td.ltable);
            return "";
        }
    }

    /**
     * Strings are evaluated as formula text, and any other cell object is first turned into its
     * number by td; o must not be null, since getClass is called on it.
     */
    public double Evaluate(TableData td, Object o) {
        if (o.getClass() == String.class)
            return this.Evaluate((String)o);
        return this.Evaluate(Convert.DoubleToString(td.ObjectValue(o)));
    }

    /**
     * Null or empty input gives 0. Parenthesised parts are evaluated recursively and spliced back
     * as numbers until none remain; then the flat text is parsed and calculated. For example,
     * "2*(3+4)" becomes "2*7" and returns 14.
     */
    public double Evaluate(String expr) {
        int pos = -1;
        int stpos = -1;
        int endpos = -1;
        String newForm = "";
        StringBuilder sb;

        if (expr == null || expr.length() == 0)
            return 0.0;

        // opStatus is shared with Parse and CalculateParsedFormula and must start at zero for each
        // expression.
        Arrays.fill(this.opStatus, 0);	//clear op count

        // A ';' at position 0 leaves an empty expression.
        if ((pos = expr.indexOf(";")) > -1) {	//strip text after ; (usually units)
            if (pos > 0)
                expr = expr.substring(0, pos);
            else
                expr = "";
        }

        // Every lower-case x becomes *, so "2x3" is read as 2*3; spaces are then dropped.
        newForm = expr.replace("x", "*");
        newForm = newForm.replace(" ", "");

        try {
            // Repeatedly evaluate the first parenthetical expression and substitute its value
            while ((stpos = newForm.indexOf("(")) > -1) {
                sb = new StringBuilder();
                endpos = this.GetClosingPosition(newForm, stpos, ')', '(');
                // An unmatched '(' makes the whole expression 0.
                if (endpos == -1)
                    return 0.0;

                // Copy everything upto to but not including the '(' char
                if (stpos > 0)
                    sb.append(newForm.substring(0, stpos));

                // Evaluate the parenthetical expression
                sb.append(Convert.DoubleToString(this.Evaluate(newForm.substring(stpos + 1, endpos))));

                // Append any remaining characters following the matching ')' char
                if (endpos < (newForm.length() - 1))
                    sb.append(newForm.substring(endpos + 1));
                newForm = sb.toString();
            }

            // No more parentheses to evaluate, so evaluate the resultant expression
            if (!this.Parse(newForm))
                return 0.0;

            // CalculateParsedFormula reads the arrays Parse just filled, so nothing may run on
            // this instance between the two calls.
            return this.CalculateParsedFormula();
        } catch (Exception e) {
            VJClient.ExceptionError(e, (EWSTable)this.ltable);
            return 0.0;
        }
    }

    /**
     * Evaluates one worksheet cell. A WUS cell yields its sub-worksheet's value-column total
     * divided by that worksheet's wsFactor. Other cells use the column's formula unless the cell
     * text counts as overridden, and the cell text otherwise, with units stripped. The result is
     * rounded by the project for this column. Exceptions are swallowed, and the value reached so
     * far is returned.
     */
    public double Evaluate(int row, int wsCol) {
        String entry;      //formula entry
        int pos;
        double cellValue = 0.0;

        try {
            // A missing column gives 0 without rounding.
            if (wsCol < 0)
                return 0;
            if (this.td.IsWUS(row, wsCol)) {
                TableData wusTD = (TableData) this.td.Cell(row, wsCol);
                cellValue = wusTD.btd.columnTotals[wusTD.ValueColumn()] / wusTD.btd.wsFactor;
            } else {
                Formula formula = new Formula(this.thisProject, this.ltable, this.td);
                if (this.td.cp.lcolumn[wsCol].forms.length() > 0 && !Utilities.IsOverRiddenCell(this.td.GetString(row, wsCol)))
                    entry = this.td.cp.lcolumn[wsCol].forms;
                else
                    entry = this.td.GetString(row, wsCol);
                if ((pos = entry.indexOf(";")) >= 0)
                    entry = entry.substring(0, pos);

                cellValue = this.EvaluateWSFormula(this.td, entry, row, wsCol);
                formula = null;
            }
            cellValue = this.thisProject.Round(cellValue, this.td, wsCol);
        } catch (Exception e) {}
        return cellValue;
    }

    /**
     * Reads the project's GCFLookUp file on every call. It returns the first row whose Activity
     * and WBS equal this row's, taking the value from the column with the same heading as wsCol.
     * The result is "" when the file or a matching row is missing.
     */
    public String GCFLookUp(TableData td, int row, int wsCol) {
        String lup = "";
        int lookUpSourceColumn, lookUpActivityColumn, lookUpWBSColumn;
        int activityColumn, wbsColumn;
        String activity, wbs;
        String lookupFilename;
        TableData lookUp;
        int lookUpRow;

        try {
            lookupFilename = this.thisProject.SetProjectFileName("GCFLookUp");
            if (FileUtilities_2.FileExists(lookupFilename)) {
                lookUp = new TableData(lookupFilename, true);
                lookUpSourceColumn = lookUp.FindColumn(td.cp.lcolumn[wsCol].heading);
                lookUpActivityColumn = lookUp.FindColumn("Activity");
                lookUpWBSColumn = lookUp.FindColumn("WBS");
                activityColumn = td.FindColumn("Activity");
                wbsColumn = td.FindColumn("WBS");
                activity = td.GetString(row, activityColumn);
                wbs = td.GetString(row, wbsColumn);
                for (lookUpRow = 0; lookUpRow < lookUp.tableData.size(); lookUpRow++) {
                    if (lookUp.GetString(lookUpRow, lookUpActivityColumn).equals(activity) && lookUp.GetString(lookUpRow, lookUpWBSColumn).equals(wbs)) {
                        lup = lookUp.GetString(lookUpRow, lookUpSourceColumn);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, (EWSTable)td.ltable);
        }
        return lup;
    }

    /**
     * Returns the index of the closingchar that matches an opening at from, skipping nested pairs;
     * for "(a(b)c)" from 0 the answer is 6. Returns -1 when the bracket is never closed.
     */
    public int GetClosingPosition(String text, int from, char closingchar, char openingchar) {
        int pos = from;
        int openct = 0;
        char nc;

        while (++pos < text.length()) {
            nc = text.charAt(pos);
            if (nc == openingchar)
                openct ++;
            else if (nc == closingchar) {
                if (openct > 0)
                    openct --;
                else
                    return pos;
            }
        }
        return -1;
    }

    /**
     * EvaluateWSFormula
     * Substitute variables, column references and @ commands in a worksheet cell formula and evaluate it.
     *
     * @param td worksheet which contains the formula.
     * @param exp formula string to evaluate.
     * @param wsRow worksheet row number where the formula is located.
     * @param wsColumn worksheet column number where the formula is located.
     * @return result of the evaluation.
     */
    public double EvaluateWSFormula(TableData td, String exp, int wsRow, int wsColumn) {
        // Stores the substituted text in both formula and resultString before evaluating;
        // Evaluate's Parse later overwrites formula but not resultString. An empty exp evaluates
        // to 0.
        try {
            int strSt = 0;

            if (exp == null || exp.length() == 0)
                this.formula = "";
            else
                this.formula = this.DoSubstitutions(td, exp, wsRow, wsColumn);
            this.resultString = this.formula;
            double val = this.Evaluate(this.formula);
            return val;
        } catch (Exception e) {
            VJClient.ExceptionError(e, (EWSTable)td.ltable);
            return 0.0;
        }
    }

    /**
     * ProjectDJC
     * @return Current value for the section whose CO ends with DJC
     */
    public String ProjectDJC() {
        // Uses the first section row whose CO code ends with DJC and reads its value from the
        // section list's table model by the value column name; "" when there is none.
        for (int row = 0; row < this.thisProject.fmt.tableData.size(); row++)
            if (this.thisProject.fmt.GetString(row, "CO").endsWith("DJC"))
                return "" + this.thisProject.editSectionList.tableModel.getValueAt(row, this.thisProject.fmt.cp.valueColumnName);
        return "";
    }

    /**
     * Uses the first section row whose CO code ends with IJC and reads its value from the section
     * table itself; "" when there is none.
     */
    public String ProjectIJC() {
        for (int row = 0; row < this.thisProject.fmt.tableData.size(); row++)
            if (this.thisProject.fmt.GetString(row, "CO").endsWith("IJC"))
                return "" + this.thisProject.fmt.GetValueAt(row, this.thisProject.fmt.ValueColumn());
        return "";
    }

    /**
     * Reset
     * Initialize the array of formula opStatus.
     */
    public void Reset() {
        // Clears operator codes and counts; Evaluate itself clears only opStatus.
        Arrays.fill(this.opStatus, 0);
        Arrays.fill(this.op, 0);
    }

    /**
    * Parse
    * Parse a formula and setup the array of terms and operators.
    * (Example: 3/4 + 2
    * Terms =  {3, 4, 2} operators = {/, +}
    *
    * @param expr the formula to parse
    * @return false on a syntax error
    */
    public boolean Parse(String expr) {
        // Characters are collected into a term until an operator is met. A '+' or '-' right after
        // another operator becomes the sign of the next term, so "2*-3" gives terms {2, -3} and
        // operator {*}. At most 19 operators are read, and the rest of the text is ignored.
        try {

            boolean lastCharIsOperator = false;
            this.formula = expr.replace("x", "*");   //general string replacement
            this.npos = 0;
            this.cpos = 0;
            this.count = 0;
            this.bracesCt = 0;
            this.lastBrace = this.formula.length();
            this.terms[0] = "";
            while (this.cpos < this.formula.length() && this.count < 19)  {
                this.character = this.formula.substring(this.cpos, this.cpos + 1);	//Retrieve the next character
                this.op[this.count] = this.operators.indexOf(this.character);		//check for operator and assign operator index if necessary

                termSwitch:
                switch(this.op[this.count]) {
                    case -1:	//not an operator
                        this.terms[this.count] += this.character;
                        lastCharIsOperator = false;
                        break;
                    case 0:
                        // Search for the matching ')' char, evaluate the expression inside the
                        // brackets and use its value as the current term.
                        this.bOpen = 0;
                        this.npos = this.cpos;	//Set start search position for closing ')'
                        while (true) {
                            this.npos++;
                            if (this.npos == this.formula.length())
                                return (false);		//Exit routine because of syntax error
                            switch(this.formula.charAt(this.npos)) {
                                case '(':
                                    this.bOpen++;
                                    break;
                                case ')':
                                    if (this.bOpen == 0) {	//Closing brace found
                                        // The bracket content becomes the term and is evaluated by
                                        // a separate Formula, which leaves this instance's arrays
                                        // alone. The term is then replaced by that number, and
                                        // cpos moves on from the ')'.
                                        this.terms[this.count] = this.formula.substring(this.cpos + 1, this.npos);
                                        this.cpos = this.npos;
                                        this.lastBrace = this.npos;
                                        // Evaluate expression in braces and substitute resultant value into formula
                                        Formula formula = new Formula(this.thisProject, this.ltable, this.td);
                                        double termValue = formula.Evaluate(this.terms[this.count]);
                                        this.terms[this.count] = Convert.DoubleToString(termValue);
                                        formula = null;
                                        break termSwitch;
                                    }
                                    this.bOpen--;
                                    break;
                            }
                        }
                    // A ')' with no '(' before it is a syntax error.
                    case 1:
                        return false;	//syntax error
                    default:	//any operator other than ()
                        if ((this.character.charAt(0) == '+' || this.character.charAt(0) == '-') && lastCharIsOperator)
                            this.terms[this.count] += this.character;
                        else {
                            // A '!' followed by '=' is taken as one not-equal operator by skipping
                            // the '='.
                            if (this.op[this.count] == 11 && this.cpos + 1 < this.formula.length() && this.formula.charAt(this.cpos + 1) == '=') this.cpos++;
                            lastCharIsOperator = true;
                            // Each operator read raises its count and opens the next term.
                            this.opStatus[this.op[this.count]]++;
                            this.count++;
                            this.terms[this.count] = "";
                        }
                        break;
                }
                this.cpos++;
            }
            // A 0 after the last term ends the operator list; CalculateParsedFormula's search for
            // the next live operator stops on it.
            this.op[this.count] = 0;
            // count now holds the number of terms.
            this.count++;

            return true;
        } catch (Exception e) {
            // Any exception returns false, which Evaluate turns into 0.
            return false;
        }
    }

    /**
    * CalculateParsedFormula
    * Calculate the terms stored in the term array.
    * (Example: terms = {3, 4, 2} operators = {/, +}, Calculation = 3/4 + 2 = 2.75
    *
    */
    double CalculateParsedFormula() {
        // Works in two stages. Every term is first turned into a number in theValue. Operators are
        // then applied one precedence level at a time, each time merging a term with the next live
        // term to its right.
        try {

            int ct;
            double val = 0.0;

            // Plain terms go through variable substitution before conversion; this is where {Q}
            // and any other {name} terms left by earlier steps get their values.
            for (ct = 0; ct < this.count; ct++) {
                // A term starting with '[' has the form text:start:end, split on ':'. The
                // characters of text between the two positions, each capped at the text length,
                // are read as the number, so text 12345 with 1 and 3 gives 23. An empty text gives
                // -1, and a malformed term logs an error and gives 0.
                if (Convert.GetChar(this.terms[ct], 0) == '[') {
                    String [] exp = this.terms[ct].split(":");
                    try {
                        exp[0] = exp[0].substring(1);
                        if (exp[0].length() == 0) {
                            this.theValue[ct] = -1;
                            continue;
                        }
                        int c1 = Math.min(Convert.StringToInt(exp[1]), exp[0].length());
                        int c2 = Math.min(Convert.StringToInt(exp[2]), exp[0].length());
                        this.theValue[ct] = Convert.StringToDouble(exp[0].substring(c1, c2));
                    } catch(Exception e) {
                        this.thisProject.GenerateErrorRecord(this.ltable.td, String.format("Parse Expression '%s'", this.formula), this.currrow, this.currcol, true);
                        this.theValue[ct] = 0.0;
                    }
                }
                else this.theValue[ct] = Convert.StringToDouble(this.DoGlobalVariableSubstitutions(this.td, this.terms[ct]));
            }
            // A single term needs no operators.
            if (this.count == 1)
                return (this.theValue[0]);
            // Codes 2 to 14 are taken in operators order, so a lower code binds tighter. For
            // "2+3*4", the terms are {2,3,4} and the ops {+,*,end}. The * pass makes theValue[1]
            // 12 and removes term 2; the + pass then gives 14.
            for (int pri = 2; pri < this.operators.length(); pri++) {
                int prevOpStatus = 0;
                while (this.opStatus[pri] > 0) {
                    // If a full scan found no operator of this code, the count did not fall, and 0
                    // is returned instead of looping forever.
                    if (this.opStatus[pri] == prevOpStatus)
                        return (0);
                    prevOpStatus = this.opStatus[pri];
                    // Operators of one code are applied left to right, one per scan, so "2^3^2"
                    // gives 8 and then 64.
                    for (ct = 0; ct < this.count; ct++) {
                        int nextOp;
                        if (this.op[ct] == pri) {
                            // Merged-away terms are marked -1, so this finds the live term on the
                            // right; the 0 that ends the list stops the search.
                            for (nextOp = ct + 1; this.op[nextOp] == -1; nextOp++);	//get next operator index
                            switch (this.op[ct]) {
                                case 2:	//exponential
                                    this.theValue[ct] = Math.pow(this.theValue[ct], this.theValue[nextOp]);
                                    break;
                                case 3:	//Divide, division by zero gives 0
                                    if (this.theValue[nextOp] == 0) {
                                        this.theValue[ct] = 0.0;
                                        break;
                                    }
                                    this.theValue[ct] = this.theValue[ct] / this.theValue[nextOp];
                                    break;
                                case 4:	//Multiply
                                    this.theValue[ct] = this.theValue[ct] * this.theValue[nextOp];
                                    break;
                                case 5:	//Subtract
                                    this.theValue[ct] = this.theValue[ct] - this.theValue[nextOp];
                                    break;
                                case 6:	//Add
                                    this.theValue[ct] = this.theValue[ct] + this.theValue[nextOp];
                                    break;
                                case 7:	//Or	2 | 1 = 2, 0 | 1 = 1
                                    if (this.theValue[ct] == 0)
                                        this.theValue[ct] = this.theValue[nextOp];
                                    break;
                                case 8:	//&------ TRUE = 1, FALSE = 0
                                    if (this.theValue[ct] > 0 && this.theValue[nextOp] > 0)
                                        this.theValue[ct] = 1.0;
                                    else
                                        this.theValue[ct] = 0.0;
                                    break;
                                // Comparisons yield 1.0 for true and 0.0 for false, which the IF
                                // command and the ROW and CELL WHERE searches test against 0.
                                case 9:	//<
                                    if (this.theValue[ct] < this.theValue[nextOp])
                                        this.theValue[ct] = 1.0;
                                    else
                                        this.theValue[ct] = 0.0;
                                    break;
                                case 10:	//>
                                    if (this.theValue[ct] > this.theValue[nextOp])
                                        this.theValue[ct] = 1.0;
                                    else
                                        this.theValue[ct] = 0.0;
                                    break;
                                case 11:	//! (not equal)
                                    if (this.theValue[ct] != this.theValue[nextOp])
                                        this.theValue[ct] = 1.0;
                                    else
                                        this.theValue[ct] = 0.0;
                                    break;
                                case 12:	//=
                                    if (this.theValue[ct] == this.theValue[nextOp])
                                        this.theValue[ct] = 1.0;
                                    else
                                        this.theValue[ct] = 0.0;
                                    break;
                                // Remainder with a truncated quotient: 7%3 gives 1, and -7%3 gives
                                // -1.
                                case 14:	//%
                                {
                                    int i = (int)(this.theValue[ct] / this.theValue[nextOp]);
                                    this.theValue[ct] = this.theValue[ct] - i * this.theValue[nextOp];
                                }
                                break;
                            }
                            // After combining, the left term inherits the right term's operator,
                            // and the right term drops out of later scans.
                            this.opStatus[pri]--;  					//reduce count of that op
                            this.op[ct] = this.op[nextOp];			//overwrite first operator position
                            this.op[nextOp] = -1;					//remove old operator
                            break;
                        }
                    }
                }
            }
            // All merges fold into index 0, which now holds the result.
            return (this.theValue[0]);
        } catch (Exception e){
            VJClient.ExceptionError(e, (EWSTable)this.ltable);
            return 0.0;
        }
    }
    /**
     * Splits comm into a command name and parameters with CommandParse, matches the name
     * case-insensitively against the list below, and computes a value for it; an unknown name
     * gives "". Parameters arrive as text, so each command either uses them as headings and
     * keywords or evaluates them itself.
     */
    public Object EvaluateAtCommand(TableData td, String comm, int wsRow, int wsColumn) {
        Point pt;
        int ct, col, rec, column;
        double qty, manHours;
        double icost, factor;
        int parmCount;
        int whichCC;
        int stColumn, endColumn, stRecord, endRecord;
        int commandType;

        TableData thews, parentWS;
        TableData thistd;
        double aggregate;
        int element;
        String theString;
        double theMarkup;
        String p;
        String types;
        double qty1;
        double factor1;
        int prec;
        double a1, b1;
        String cc;
        int ccCol;
        int mhrsColumn;
        int dir;
        int startRow;
        String condition;
        int ath;
        int sourceColumn;
        TableData thisTD;
        double testValue, resultValue, val;
        Formula f;
        TableData ctd;
        int resrow;
        int wsCol, tagCol, itemNumber, currentItem, ccol;

        // Command names, the command type is the position in this list plus one
        Object[] c = {"COLUMNTOTAL", "CELL", "SUM", "MANHOURS", "COLUMNTOTALS",
                "CCMARKUP", "OMIT", "CCTOTAL", "IF", "RC", "ISINLIST", "MAX", "MIN", "ROUND", "ROUNDUP",
                "ROW", "INT", "VETACCEPTED", "CURRENTCOLUMN", "THISCOLUMN", "ISCOLUMN", "GETFROMLIST",
                "NEXTINLIST", "SECTIONTOTAL", "PROJECTTOTAL", "ISWUS", "SUBTOTAL", "GCFLookUp", "Cos",
                "Sin", "Tan", "RATE", "RCCOST", "PARENT", "ITEMCOST", "SETVAR", "ABS", "RCQTY", "AREA", "COMPLETED", "EXCHRATE"};

        // Default result; commands that find nothing leave it empty.
        String result = "";

        parentWS = null;
        // CommandParse reads source, so it must be set first.
        this.source = comm;
        commandType = -1;
        col = 0;

        try {

            // If the text does not end with ')', command is null. The lookup below then throws,
            // and the outer handler records a formula error and returns "".
            this.CommandParse();
            for (ct = 0; ct < c.length; ct++) {
                if (this.command.equalsIgnoreCase((String) c[ct])) {
                    // The command type is the 1-based position in the list, and the switch cases
                    // use these numbers.
                    commandType = ct + 1;
                    break;
                }
            }

            switch(commandType) {
                case 39://AREA
                    // Area of a circle from its diameter, π·d²/4, so a diameter of 2 gives about
                    // 3.1416.
                    result = Convert.DoubleToString(Math.PI * Math.pow(Evaluate(parameter[0]), 2) / 4.0);
                    break;
                case 40://COMPLETED
                    // Only in code-list tables: the section's completed status is written straight
                    // into this cell and "true" is returned.
                    if (this.ltable.td.btd.moduleType == Constants.codelist_fl) {
                        this.ltable.tableModel.setValueAt(this.thisProject.editSectionList.GetCompletedStatus(wsRow), wsRow, wsColumn);
                        return "true";
                    }
                    return result;
                case 41://EXCHRATE
                    // Unknown or empty currency codes give a rate of 1.0.
                    if (!this.parameter[0].isEmpty() && this.thisProject.currencies.FindCurrency(this.parameter[0]) >= 0)
                        result = Convert.DoubleToString(this.thisProject.currencies.GetExchangeRate(this.parameter[0]));
                    else
                        result = "1.0";
                    break;
                case 1://COLUMNTOTAL
                    // commandType now holds the position of the first parameter in this list; RCF,
                    // SCL, SCHEDULE and PARENT have no case and give "".
                    commandType = Utilities.FindInList(this.Parameter(0), "RCWUS,EWS,RCF,SCL,SCHEDULE,THIS,PARENT,RWUS,CWUS");
                    switch(commandType) {
                        case 2:		//EWS
                            p = "CURRENTROW";
                            // CURRENTROW means the element numbered by this row plus one;
                            // otherwise the second parameter is the element number.
                            switch(Utilities.FindInList(this.parameter[1], p)) {
                                case 1:	//CURRENTROW
                                    element = wsRow + 1;
                                    break;
                                default:
                                    element = Convert.StringToInt(this.parameter[1]);
                                    break;
                            }
                            // An open element worksheet gives its live total for the heading in
                            // the third parameter, divided by its wsFactor.
                            if((thews = this.thisProject.FindEWS(element)) != null) {
                                result = Convert.DoubleToString(thews.ColumnTotal(this.parameter[2]) / thews.btd.wsFactor);
                                break;
                            }
                            // Otherwise the element's table is taken from the table list or loaded
                            // from its file; if neither exists, the result stays empty.
                            if (this.thisProject.tableList.FindElementTable(element) != null)
                                thistd = this.thisProject.tableList.FindElementTable(element).td;
                            else if (this.thisProject.EWSExists(element))
                                thistd = new TableData(this.thisProject.ElementFileName(element));
                            else
                                break;
                            if (thistd.success) {
                                column = thistd.cp.FindColumn(this.parameter[2]);
                                if (column > -1) {
                                    // The value column uses the project's element cost, and other
                                    // columns use the stored column totals.
                                    if (thistd.ValueColumn() == column)
                                        result = Convert.DoubleToString(this.thisProject.elementCostTable.GetElementCost(element));
                                    else
                                        result = Convert.DoubleToString(thistd.btd.columnTotals[column]);
                                }
                            }
                            break;
                        case 1:		//RCWUS
                        case 8:		//RWUS
                        case 9:		//CWUS
                            // Sums WUS column totals for the heading in the second parameter
                            // across this row, with a quantity of 0 counted as 1. RCWUS scales
                            // cells in format-2 columns by quantity and format-3 columns by 1, and
                            // skips the others. RWUS scales every WUS cell by quantity; CWUS by 1.
                            // For example, quantity 5 with a format-2 WUS of 10 and a format-3 WUS
                            // of 3, both wsFactor 1, gives 53 for RCWUS.
                            aggregate = 0;
                            qty1 = td.GetValue(wsRow, td.cp.QtyColumn);
                            if (qty1 == 0)
                                qty1 = 1;
                            for (col = 0; col < td.btd.colnum; col++) {
                                theString = td.GetString(wsRow, col);
                                if (td.IsWUS(wsRow, col)) {
                                    factor1 = 0.0;
                                    switch(commandType) {
                                        case 1:
                                            switch(td.cp.lcolumn[col].column_format_type) {
                                                case 2:
                                                    factor1 = qty1;
                                                    break;
                                                case 3:
                                                    factor1 = 1;
                                                    break;
                                                default: continue;
                                            }
                                            break;
                                        case 8:
                                            factor1 = qty1;
                                            break;
                                        case 9:
                                            factor1 = 1;
                                            break;
                                    }
                                    // Each cell's total is divided by its own worksheet's
                                    // wsFactor.
                                    aggregate += td.GetWUSColumnTotal(wsRow, col, this.parameter[1]) * factor1 / ((TableData)td.Cell(wsRow, col)).btd.wsFactor;
                                }
                            }
                            result = Convert.DoubleToString(aggregate);
                            break;
                        case 6:		//THIS
                            // Two parameters give this table's stored total for the heading in the
                            // second parameter. Four give the sum of the heading in the fourth
                            // parameter over 1-based rows from the second to the third parameter.
                            // Any other count leaves the result empty.
                            switch(this.ParameterNumber()) {
                                case 2:
                                    column = td.cp.FindColumn(this.parameter[1]);
                                    // Reading a column to the right of the formula's column is
                                    // flagged as a forward reference on the table.
                                    if (column > wsColumn) {
                                        td.forwardReference = true;
                                    }
                                    result = Convert.DoubleToString(td.btd.columnTotals[column]);
                                    break;
                                case 4:
                                    column = td.cp.FindColumn(this.parameter[3]);
                                    qty = 0;
                                    if (column > wsColumn) {
                                        td.forwardReference = true;
                                    }
                                    // Both row bounds are evaluated, truncated to integers and
                                    // inclusive; CellValue takes 0-based rows, hence ct - 1.
                                    for (ct = (int)Evaluate(this.parameter[1]); ct <= (int)Evaluate(this.parameter[2]); ct++)
                                        qty += td.CellValue(ct - 1, column);
                                    result = Convert.DoubleToString(qty);
                                    break;
                            }
                            break;
                    }
                    break;
                case 2://CELL		type, item/row, heading
                    // CELL's first parameter picks the source. Rows and columns are resolved by
                    // GetRowNumber and GetColumnNumber, which accept headings, '.n' offsets and
                    // keywords.
                    types = "EWS,RCF,SCL,SCHEDULE,THIS,PARENT,PARENTWUS,PARENTEWS,PARENTRCF,WHERE,PREVIOUS";
                    commandType = Utilities.FindInList(this.Parameter(0), types);
                    switch(commandType) {			//type
                        case 1://EWS
                        {
                            p = "CURRENTROW";
                            // Here CURRENTROW uses the table's current row directly as the element
                            // number.
                            switch(Utilities.FindInList(this.parameter[1], p)) {			//item/row
                                case 1:	//CURRENTROW
                                    element = td.ds.currentRow;
                                    break;
                                default:
                                    element = Convert.StringToInt(this.parameter[1]);
                                    break;
                            }
                            TableData theWS;
                            if ((theWS = this.thisProject.FindEWS(element)) != null) {

                                // The fourth parameter names the column and the third the row,
                                // both in the element worksheet.
                                column = this.GetColumnNumber(theWS, 4, wsColumn);
                                rec = this.GetRowNumber(theWS, 3, wsRow, column);
                                result = Convert.DoubleToString(theWS.GetValue(rec, column));
                                break;
                            }
                            if (this.thisProject.EWSExists(element)) {
                                // When the element is not open, it is loaded from its file for
                                // this read.
                                theWS = new TableData(null, this.thisProject.ElementFileName(element));

                                if (theWS != null) {
                                    column = this.GetColumnNumber(theWS, 4, wsColumn);
                                    rec = this.GetRowNumber(theWS, 3, wsRow, column);
                                    result = Convert.DoubleToString(theWS.GetValue(rec, column));
                                }
                            }
                            break;
                        }
                        case 3://SCL
                            // Reads the project section table, with the 1-based row in the second
                            // parameter and the heading in the third, and returns the text.
                            rec = Convert.StringToInt(this.parameter[1]) - 1;
                            col = this.thisProject.fmt.cp.FindColumn(this.parameter[2]);
                            result = this.thisProject.fmt.GetString(rec, col);
                            break;
                        case 5://THIS
                            // Works like EWS but in this table: the column comes from the third
                            // parameter and the row from the second.
                            column = this.GetColumnNumber(td, 3, wsColumn);
                            if (column > wsColumn) {
                                td.forwardReference = true;
                            }
                            rec = this.GetRowNumber(td, 2, wsRow, column);
                            result = Convert.DoubleToString(td.GetValue(rec, column));
                            break;
                        case 6://PARENT
                            // Finds the row of the master worksheet that holds this table and
                            // returns its text under the heading in the second parameter.
                            parentWS = td.masterWS;
                            if (parentWS != null) {
                                pt = parentWS.Find(td);
                                if (pt != null)
                                    result = parentWS.GetString(pt.y, this.parameter[1]);
                            }
                            break;
                        case 7://PARENTWUS
                        case 8://PARENTEWS
                        case 9://PARENTRCF
                            // The master worksheet is used only when its module type matches the
                            // requested kind; otherwise the result falls back to this table's
                            // current cell text.
                            thews = td.masterWS;
                            if (thews != null) {
                                switch(commandType) {
                                    case 7:
                                        if (thews.btd.moduleType != Global.rwus_fl)
                                            thews = null;
                                        break;
                                    case 8:
                                        if (thews.btd.moduleType != Global.ews_fl)
                                            thews = null;
                                        break;
                                    case 9:
                                        if (thews.btd.moduleType != Global.rcf_fl)
                                            thews = null;
                                        break;
                                }
                            }
                            p = "CURRENTROW";
                            if (thews != null) {
                                switch(Utilities.FindInList(this.parameter[1], p)) {
                                    case 1:		//CURRENTROW:
                                        rec = thews.CurrentRecord();
                                        break;
                                    default:
                                        rec = Convert.StringToInt(this.parameter[1]);
                                        break;

                                }
                                column = thews.FindColumn(this.Parameter(2));
                                result = Convert.DoubleToString(thews.GetValue(rec, column));
                            } else
                                result = td.GetString(td.CurrentRecord(), td.CurrentColumn());
                            break;
                        case 11://PREVIOUS
                            // Walks up this column from the row above and returns the first
                            // non-empty text, or "" when every cell above is empty.
                            ct = wsRow - 1;
                            result = "";
                            while (ct >= 0 && result.length() == 0) {
                                result = td.GetString(ct, wsColumn);
                                ct--;

                            }
                            break;
                        case 10://WHERE
                            // WHERE reads from EWS: the element in the third parameter is loaded,
                            // and the fourth parameter names the column. The first row whose
                            // value, followed by the fifth parameter, evaluates non-zero is
                            // returned. For example, a fifth parameter of ">100" and a cell of 150
                            // make "150>100", which is 1.
                            switch(Utilities.FindInList(this.parameter[1], types)) {
                                case 1://EWS
                                    boolean r = false;
                                    element = Convert.StringToInt(this.parameter[2]);
                                    if (this.thisProject.EWSExists(element)) {
                                        TableData ews = new TableData(null, this.thisProject.ElementFileName(element));
                                        if (ews != null) {
                                            column = this.GetColumnNumber(ews, 4, wsColumn);
                                            if (column < 0)
                                                break;
                                            for (int row = 0; row < ews.tableData.size(); row++) {
                                                condition = ews.GetString(row, column) + this.parameter[4];
                                                if (Evaluate(condition) != 0) {
                                                    result = ews.GetString(row, column);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case 3://SUM
                    // The search list holds only THIS.
                    commandType = Utilities.FindInList(this.Parameter(0), "THIS");
                    switch(commandType) {
                        case 1://THIS
                            aggregate = 0;
                            // Sums the rectangle from the column in the fourth parameter to the
                            // one in the fifth, and from the row in the second parameter to the
                            // one in the third, all inclusive; an unresolved bound gives 0. For
                            // example, @SUM(THIS,1,3,Qty,Qty) adds the Qty cells of rows 1 to 3.
                            stColumn = this.GetColumnNumber(td, 4, wsColumn);
                            endColumn = this.GetColumnNumber(td, 5, wsColumn);
                            stRecord = this.GetRowNumber(td, 2, wsRow, stColumn);
                            endRecord = this.GetRowNumber(td, 3, wsRow, endColumn);
                            if (stRecord >= 0 && endRecord >= 0 && stColumn >= 0 && endColumn >= 0) {
                                if (stColumn > wsColumn || endColumn > wsColumn) {
                                    td.forwardReference = true;
                                }
                                for (int rowCt = stRecord; rowCt <= endRecord; rowCt++)
                                    for (int colCt = stColumn; colCt <= endColumn; colCt++)
                                        aggregate += td.GetValue(rowCt, colCt);
                            }

                            result = Convert.DoubleToString(aggregate);
                            break;

                        case 5:
                            column = this.GetColumnNumber(td, 3, wsColumn);
                            if (column > wsColumn) {
                                td.forwardReference = true;
                            }
                            rec = this.GetRowNumber(td, 2, wsRow, column);
                            result = Convert.DoubleToString(td.GetValue(rec, column));
                            break;

                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            thews = td.masterWS;
                            if (thews != null) {
                                switch(commandType) {
                                    case 7:
                                        if (thews.btd.moduleType != Global.rwus_fl)
                                            thews = null;
                                        break;
                                    case 8:
                                        if (thews.btd.moduleType != Global.ews_fl)
                                            thews = null;
                                        break;
                                    case 9:
                                        if (thews.btd.moduleType != Global.rcf_fl)
                                            thews = null;
                                        break;
                                }
                            }
                            p = "CURRENTROW";
                            if (thews != null) {
                                switch(Utilities.FindInList(this.parameter[1], p)) {
                                    case 1:
                                        rec = thews.CurrentRecord();
                                        break;
                                    default:
                                        rec = Convert.StringToInt(this.parameter[1]);
                                        break;

                                }
                                column = thews.FindColumn(this.Parameter(2));
                                if (column > wsColumn) {
                                    td.forwardReference = true;
                                }
                                result = Convert.DoubleToString(thews.GetValue(rec, column));
                            } else
                                result = td.GetString(td.CurrentRecord(), td.CurrentColumn());
                            break;
                    }
                    break;
                case 4://MANHOURS
                    qty = 0;
                    manHours = 0;
                    // In code-list tables, a row with no element worksheet gives "".
                    if (td.btd.moduleType == Constants.codelist_fl && !this.thisProject.EWSExists(wsRow + 1))
                        break;
                    // Quantity and cost come from the displayed cells when ltable is set, and from
                    // td otherwise.
                    if (this.ltable != null) {
                        qty = this.ltable.GetCellDouble(wsRow, td.cp.QtyColumn);
                        icost = this.ltable.GetCellDouble(wsRow, td.ValueColumn());
                    } else {
                        icost = td.GetValue(wsRow, td.ValueColumn());
                        qty = Convert.StringToDouble(td.GetValueAt(wsRow, td.cp.QtyColumn));
                    }
                    // A row without cost reports no man-hours.
                    if (icost == 0)
                        break;
                    // Code-list rows take the element worksheet's Mhrs total divided by its
                    // wsFactor.
                    if (td.btd.moduleType == Constants.codelist_fl && this.thisProject.EWSExists(wsRow + 1)) {
                        try {
                            if ((thistd = this.thisProject.FindEWS(wsRow + 1)) == null)
                                thistd = new TableData(this.thisProject.ElementFileName(wsRow + 1));
                            if (thistd != null && thistd.success) {
                                column = thistd.cp.FindColumn("Mhrs");
                                if (column > -1)
                                    result = Convert.DoubleToString(thistd.btd.columnTotals[column] / thistd.btd.wsFactor);
                            }
                        } catch (Exception e) {
                            this.thisProject.GenerateErrorRecord(this.ltable, "Formula Error", wsRow, wsColumn, true);
                        }
                        break;
                    }
                    // A flag cell starting with '0' excludes the row.
                    if (td.cp.FlagColumn != 0 && Convert.GetChar(td.GetString(wsRow, td.cp.FlagColumn), 0) == '0')
                        break;
                    // The first character of the cost code chooses the method.
                    switch(Convert.GetChar(td.GetString(wsRow, td.cp.CCColumn), 0)) {
                        case '+':
                            // For '+' rows, the resource is found by the row's resource code, and
                            // the man-hours are quantity times the resource's Mhrs total divided
                            // by its wsFactor; a missing Mhrs column gives 0.
                            ath = this.thisProject.localResources.Find(td.GetString(wsRow, td.cp.RCColumn), Constants.matchExactly);
                            if (ath > -1) {	//Find RC in project resources
                                try {
                                    ctd = (TableData)this.thisProject.localResources.td.Cell(ath, this.thisProject.localResources.td.cp.RateColumn);
                                    mhrsColumn = ctd.cp.FindColumn("Mhrs");
                                    if (mhrsColumn > -1)
                                        manHours = qty * ctd.btd.columnTotals[mhrsColumn] / ctd.btd.wsFactor;
                                    else
                                        manHours = 0.0;
                                } catch (Exception e) {
                                    manHours = 0.0;
                                }
                            }
                            break;
                        case 'L':
                            // 'L' rows count their quantity as man-hours when the unit starts with
                            // MHR or HR.
                            if (td.GetString(wsRow, td.cp.UnitColumn).toUpperCase().startsWith("MHR")
                                    || td.GetString(wsRow, td.cp.UnitColumn).toUpperCase().startsWith("HR"))
                                manHours = qty;
                            break;
                        default:
                            // Other rows add the MHRS totals of their WUS cells, with the rate
                            // column scaled by quantity. For example, quantity 4, a rate WUS of
                            // 2.5 and another WUS of 1 give 11.
                            for (col = 0; col < td.btd.colnum; col++) {
                                if (col == td.cp.RateColumn)
                                    factor = qty;
                                else
                                    factor = 1.0;
                                if (td.IsWUS(wsRow, col))
                                    manHours += factor * td.GetWUSColumnTotal(wsRow, col, "MHRS");
                            }
                            break;
                    }
                    result = Convert.DoubleToString(manHours);
                    break;
                case 5://COLUMNTOTALS
                    parmCount = 2;
                    aggregate = 0;
                    // The first parameter is a heading inside the WUS sheets. Each later parameter
                    // names a column of this row, whose WUS total for that heading is added,
                    // multiplied by quantity for format-2 columns. A source column index of 0 is
                    // skipped.
                    for (parmCount = 1; parmCount < this.ParameterNumber(); parmCount++) {
                        col = td.FindColumn(this.parameter[parmCount]);
                        if (td.IsWUS(wsRow, col)) {
                            TableData rwus = (TableData)td.Cell(wsRow, col);
                            if (rwus != null) {
                                sourceColumn = rwus.FindColumn(this.parameter[0]);
                                if (sourceColumn != 0) {
                                    switch(td.cp.lcolumn[col].column_format_type) {
                                        case 2:
                                            factor = td.GetValue(wsRow, td.cp.QtyColumn);
                                            break;
                                        default:
                                            factor = 1;
                                            break;
                                    }
                                    aggregate += rwus.btd.columnTotals[sourceColumn] * factor;
                                }
                            }
                        }
                    }
                    result = Convert.DoubleToString(aggregate);
                    break;
                case 6://CCMARKUP
                    theMarkup = 0;
                    // Applies only when the table has a cost-code column and cost-code
                    // distributions are off. The markup comes from the subcategory table, or from
                    // ccMarkup at the code's position, and is 0 otherwise.
                    if (td.cp.CCColumn != 0 && !this.thisProject.useCCDistributions) {
                        String ccCode = td.GetString(wsRow, td.cp.CCColumn);
                        if (this.thisProject.useSubcategoryMarkups)
                            theMarkup = this.thisProject.costCat.GetSubcategoryMarkup(ccCode);
                        else {
                            whichCC = this.thisProject.FindCC(ccCode);
                            if (whichCC > -1)
                                theMarkup = this.thisProject.ccMarkup[whichCC];
                        }
                        result = Convert.DoubleToString(theMarkup);
                    }
                    break;
                case 7://OMIT
                    // The table's omit value is returned as it is.
                    return td.OmitValue(wsRow);
                case 8://CCTOTAL
                    try {
                        // The first parameter is a cost category, and the result is this row's
                        // cost in that category.
                        cc = this.parameter[0];
                        if (td.btd.moduleType == Constants.codelist_fl) {
                            if (!this.thisProject.EWSExists(wsRow + 1))
                                break;
                        }
                        icost = qty = 0;
                        if (ltable != null) {
                            qty = this.ltable.GetCellDouble(wsRow, td.cp.QtyColumn);
                            icost = this.ltable.GetCellDouble(wsRow, td.ValueColumn());
                        } else {
                            icost = td.GetValue(wsRow, td.ValueColumn());
                            qty = Convert.StringToDouble(td.GetValueAt(wsRow, td.cp.QtyColumn));
                        }
                        if (icost == 0)
                            break;
                        // Code-list rows take the element worksheet's total for that category
                        // divided by its wsFactor.
                        if (td.btd.moduleType == Constants.codelist_fl) {
                            if ((thistd = this.thisProject.FindEWS(wsRow + 1)) == null)
                                thistd = new TableData(this.thisProject.ElementFileName(wsRow + 1));
                            if (thistd.success) {
                                column = thistd.cp.FindColumn(cc);
                                if (column > -1)
                                    result = Convert.DoubleToString(thistd.btd.columnTotals[column] / thistd.btd.wsFactor);
                            }
                        } else {
                            // Rows flagged with '0' give "", and a cost code starting with the
                            // category gives the whole row cost.
                            if (td.cp.FlagColumn == 0 || Convert.GetChar(td.GetString(wsRow, td.cp.FlagColumn), 0) != '0') {
                                String ccCode = td.GetString(wsRow, td.cp.CCColumn);
                                if (ccCode.startsWith(cc))
                                    result = Convert.DoubleToString(icost);	//total cost if the cost code matches the command parameter
                                else {
                                    switch(Convert.GetChar(td.GetString(wsRow, td.cp.CCColumn), 0)) {
                                        case '+':
                                            // For '+' rows, the value is quantity times the
                                            // resource's total for the category divided by its
                                            // wsFactor.
                                            ath = this.thisProject.localResources.Find(td.GetString(wsRow, td.cp.RCColumn), Constants.matchExactly);
                                            if (ath > -1) {	//Find RC in project resources
                                                try {
                                                    ctd = (TableData)this.thisProject.localResources.td.Cell(ath, this.thisProject.localResources.td.cp.RateColumn);
                                                    ccCol = ctd.cp.FindColumn(cc);
                                                    if (ccCol > -1)
                                                        icost = qty * ctd.btd.columnTotals[ccCol] / ctd.btd.wsFactor;
                                                    else
                                                        icost = 0.0;
                                                } catch (Exception e) {
                                                    icost = 0.0;
                                                }
                                            }

                                            break;
                                        default:
                                            // With one parameter, the category totals of WUS cells
                                            // are summed: the rate column's multiplied by
                                            // quantity, and the cost column's as they are.
                                            if (this.parameterNumber == 1) {
                                                icost = 0;
                                                for (col = 0; col < td.btd.colnum; col++) {
                                                    if (col == td.cp.RateColumn && td.IsWUS(wsRow, col)) {
                                                        icost += qty * td.GetWUSColumnTotal(wsRow, col, cc);
                                                    } else if (col == td.cp.CostColumn && td.IsWUS(wsRow, col)) {
                                                        icost += td.GetWUSColumnTotal(wsRow, col, cc);
                                                    }
                                                }
                                            }
                                            if (this.parameterNumber == 2) {
                                                if (((EWSTable)this.ltable).item.FindNextItem(wsRow)) {
                                                }
                                            }
                                            break;
                                    }
                                    result = Convert.DoubleToString(icost);
                                }
                            }
                        }
                    } catch(Exception e) {
                        VJClient.ExceptionError(e);
                        result = "";
                    }
                    break;
                case 9://IF
                    testValue = resultValue = 0;
                    // A separate Formula evaluates the branches, so @commands inside them cannot
                    // overwrite this instance's parameter list while it is still needed.
                    f = new Formula(this.thisProject, this.ltable, td);
                    result = "";

                    try {
                        // Non-zero means true. Without a third parameter, a false test leaves the
                        // cell's current text as the result. For example, @IF([Qty]>10,5,0) gives
                        // 5 when Qty is 12.
                        testValue = f.EvaluateWSFormula(td, this.parameter[0], wsRow, wsColumn);
                        if (testValue != 0) {
                            resultValue = f.EvaluateWSFormula(td, this.parameter[1], wsRow, wsColumn);
                        } else if (this.parameterNumber > 2)
                            resultValue = f.EvaluateWSFormula(td, this.parameter[2], wsRow, wsColumn);
                        else {
                            result = td.GetString(wsRow, wsColumn);
                            break;
                        }
                    } catch (Exception e) {
                        // The message shows this instance's formula field.
                        LMessage.Inform(null, "Invalid Formula '" + this.formula + "'");
                        break;
                    }
                    result = Convert.DoubleToString(resultValue);
                    f = null;
                    break;
                case 10://RC
                    // The resource code comes from the substituted first parameter, or from the
                    // cell's own text when that parameter is empty. A code unknown locally is
                    // imported from the external list or, when it is not there either, offered for
                    // creation.
                    if (this.parameter[0].length() > 0) {
                        result = this.DoSubstitutions(td, this.parameter[0], wsRow, wsColumn);
                        if (!this.thisProject.localResources.Exists(result)) {
                            if (this.thisProject.externalResources.Exists(result))
                                this.thisProject.localResources.ImportExternalResource(result);
                            else	//Prompt user to create New Resource
                                this.ltable.CreateNewResource(result);
                        }
                    } else
                        result = this.DoSubstitutions(td, td.GetString(wsRow, wsColumn), wsRow, wsColumn);
                    // A code found locally is recalled into this row. Otherwise the external list
                    // is loaded if needed, and the code is imported and recalled; a failed import
                    // empties the result.
                    if (result.length() > 0) {
                        if (this.thisProject.localResources.Find(result, 0) != -1) {
                            this.thisProject.localResources.Recall(null, td, wsRow);
                            break;
                        }
                        if (this.thisProject.externalResources.td == null)
                            this.thisProject.externalResources.Load(true);
                        if (this.thisProject.externalResources.Find(result, 0) != -1) {
                            if (td.ParentTable() != null) {
                                td.ParentTable().WaitCursor();
                                ((EWSTable)td.ParentTable()).rcListPanel.rcListTable.ResetTable();
                                td.ParentTable().DefaultCursor();
                            }

                            if (this.thisProject.localResources.ImportExternalResource(result)) {
                                if (this.thisProject.localResources.Find(result, 0) != -1)
                                    this.thisProject.localResources.Recall(null, td, wsRow);
                                break;
                            } else
                                result = "";
                        }
                    }
                    break;
                case 11://ISINLIST
                    // Gives 1 when this row's text in the named column appears in the list in the
                    // second parameter, and 0 otherwise.
                    wsCol = td.FindColumn(this.parameter[0]);
                    result = "0";
                    if (wsCol > -1) {
                        if(Utilities.FindInList(td.GetString(wsRow, wsCol), this.parameter[1]) > 0)
                            result = "1";
                    }
                    break;
                case 12://MAX Function
                    // Both arguments are evaluated as full worksheet formulas by a separate
                    // Formula.
                    f = new Formula(this.thisProject, this.ltable, td);
                    a1 = f.EvaluateWSFormula(td, this.parameter[0], wsRow, wsColumn);
                    b1 = f.EvaluateWSFormula(td, this.parameter[1], wsRow, wsColumn);
                    if (b1 > a1)
                        a1 = b1;
                    result = Convert.DoubleToString(a1);
                    f = null;
                    break;
                case 13://MIN Function
                    f = new Formula(this.thisProject, this.ltable, td);
                    a1 = f.EvaluateWSFormula(td, this.parameter[0], wsRow, wsColumn);
                    b1 = f.EvaluateWSFormula(td, this.parameter[1], wsRow, wsColumn);
                    if (b1 < a1)
                        a1 = b1;
                    result = Convert.DoubleToString(a1);
                    f = null;
                    break;
                case 14://ROUND Function
                    f = new Formula(this.thisProject, this.ltable, td);
                    // The second argument is truncated to an integer number of places; ROUND
                    // passes false as Convert.Round's third argument, and ROUNDUP passes true.
                    val = f.EvaluateWSFormula(td, this.parameter[0], wsRow, wsColumn);
                    prec = (int)f.EvaluateWSFormula(td, this.parameter[1], wsRow, wsColumn);
                    result = Convert.DoubleToString(Convert.Round(val, prec, false));
                    f = null;
                    break;
                case 15://ROUNDUP
                    f = new Formula(this.thisProject, this.ltable, td);
                    val = f.EvaluateWSFormula(td, this.parameter[0], wsRow, wsColumn);
                    prec = (int)f.EvaluateWSFormula(td, this.parameter[1], wsRow, wsColumn);
                    result = Convert.DoubleToString(Convert.Round(val, prec, true));
                    f = null;
                    break;
                case 16://ROW Function
                    // One parameter, as in @ROW(), returns this row's 1-based number. Four
                    // parameters run a search: FINDPREVIOUS goes up and anything else goes down,
                    // followed by the heading, start row and condition. The result is the 1-based
                    // number of the first row whose text plus the condition evaluates non-zero, or
                    // -1.
                    switch(this.ParameterNumber()) {
                        case 1:
                            result = Integer.toString(wsRow + 1);
                            break;
                        case 4:
                        {
                            dir = 1;
                            if (this.parameter[0].equalsIgnoreCase("FINDPREVIOUS"))
                                dir = -1;
                            wsCol = td.FindColumn(this.parameter[1]);
                            // The search starts one row past the given 1-based row in the chosen
                            // direction. The search stops at either end of the rows.
                            startRow = (int)Evaluate(this.parameter[2]) - 1 + dir;
                            if (wsCol > -1) {
                                if (wsCol > wsColumn) {
                                    td.forwardReference = true;
                                }
                                int row = startRow;
                                while (true) {
                                    if (row < 0 || row >= td.tableData.size()) {
                                        result = "-1";
                                        break;
                                    }
                                    condition = td.GetString(row, wsCol) + this.parameter[3];
                                    if (Evaluate(condition) != 0) {
                                        result = Integer.toString(row + 1);
                                        break;
                                    }
                                    row += dir;
                                }
                            } else
                                result = "-1";
                            break;
                        }
                    }
                    break;
                case 17://INT Function
                    // The cast truncates toward zero: 2.7 gives 2, and -2.7 gives -2.
                    result = Integer.toString((int)Evaluate(this.parameter[0]));
                    break;
                case 18://VETACCEPTED
                    aggregate = 0;
                    // Adds COSTn for n from 1 to colnum/3 - 1 when the matching TAGn text ends
                    // with '*'; with 9 columns, n runs over 1 and 2.
                    for (col = 1; col < td.btd.colnum / 3; col++) {
                        wsCol = td.FindColumn("COST" + col);
                        if (wsCol >= 0) {
                            tagCol = td.FindColumn("TAG" + col);
                            if (tagCol >= 0) {
                                theString = td.GetString(wsRow, tagCol);
                                if (theString.endsWith("*")) {
                                    if (wsCol > wsColumn) {
                                        td.forwardReference = true;
                                    }
                                    aggregate += td.GetValue(wsRow, wsCol);
                                }
                            }
                        }
                    }
                    result = Convert.DoubleToString(aggregate);
                    break;
                case 19://CURRENTCOLUMN
                    // Gives 1 when the parent window's selected column, converted to a model
                    // index, is this cell's column, and 0 when there is no window.
                    if (td.ParentWindow() == null)
                        result = "0";
                    else if (wsColumn == td.ParentWindow().ltable.table.convertColumnIndexToModel(td.ParentWindow().ltable.table.getSelectedColumn())) {
                        result = "1";
                    } else
                        result = "0";
                    break;
                case 20://THISCOLUMN
                    // Heading of the selected column in the parent window, or "" when there is no
                    // window.
                    if (td.ParentWindow() == null)
                        result = "";
                    else
                        result = td.cp.lcolumn[td.ParentWindow().ltable.table.convertColumnIndexToModel(td.ParentWindow().ltable.table.getSelectedColumn())].heading;
                    break;
                case 21://ISCOLUMN boolean
                    try {
                        LWindow lw = td.ParentWindow();
                        if (lw == null)
                            result = "";
                        else {
                            // Gives 1 when the selected column's heading equals the first
                            // parameter; no selection gives 0.
                            wsCol = lw.ltable.table.convertColumnIndexToModel(lw.ltable.table.getSelectedColumn());
                            if (wsCol > -1) {
                                if (td.cp.lcolumn[wsCol].heading.equals(this.parameter[0]))
                                    result = "1";
                                else
                                    result = "0";
                            } else
                                result = "0";
                        }
                    } catch (Exception e) {
                        VJClient.ExceptionError(e, "", this.ltable, wsRow, wsColumn);
                    }
                    break;
                case 22:		//GETFROMLIST(item number, list)
                    // Returns the list field at the given item number.
                    itemNumber = Convert.StringToInt(this.parameter[0]);
                    result = Utilities.GetFieldFromList(this.parameter[1], itemNumber);
                    break;
                case 23:		//NEXTINLIST(item, list)
                    // The first parameter is truncated to an integer and formatted back with
                    // DoubleToString before it is looked up in the list; the field after it is
                    // returned.
                    currentItem = Utilities.FindInList(Convert.DoubleToString(Convert.StringToInt(this.parameter[0])), this.parameter[1]);
                    result = Utilities.GetFieldFromList(this.parameter[1], currentItem + 1);
                    break;
                case 24://SECTIONTOTAL
                    try {
                        // The first parameter is a 1-based section row, and its value-column text
                        // is returned.
                        result = this.thisProject.fmt.GetString(Integer.parseInt(this.parameter[0]) - 1, this.thisProject.fmt.ValueColumn());
                    } catch (Exception e) {
                        VJClient.ExceptionError("Formula Error:'" + comm + "'", e);
                    }
                    break;
                case 25://PROJECTTOTAL
                    result = Convert.DoubleToString(this.thisProject.elementCostTable.projectCost);
                    break;
                case 26:		//ISWUS, Is This Column a WUS column
                    result = "0";
                    try {
                        // Gives 1 when the named column holds a WUS sheet in this row.
                        ccol = td.FindColumn(this.parameter[0]);
                        if (td.IsWUS(wsRow, ccol))
                            result = "1";
                    } catch (Exception e) {
                        result = "0";
                    }
                    break;
                case 27:		//SUBTOTAL
                    try {
                        // ltable's subtotal for the named column, with the row above passed as the
                        // row argument; errors leave the result empty.
                        result = Convert.DoubleToString(this.ltable.CalculateSubTotal(wsRow - 1, td.cp.FindColumn(this.parameter[0]), 4, false));
                    } catch(Exception e) {
                    }
                    break;
                case 28:		//GCFLookUp
                    result = this.GCFLookUp(td, wsRow, wsColumn);
                    break;
                case 29:		//Cos
                    // The trigonometric functions take degrees, so 60 gives a cosine of 0.5. The
                    // argument is read as a plain number, not evaluated.
                    result = Convert.DoubleToString(Math.cos(Math.toRadians(Convert.StringToDouble(this.parameter[0]))));
                    break;
                case 30:		//Sin
                    result = Convert.DoubleToString(Math.sin(Math.toRadians(Convert.StringToDouble(this.parameter[0]))));
                    break;
                case 31:		//Tan
                    result = Convert.DoubleToString(Math.tan(Math.toRadians(Convert.StringToDouble(this.parameter[0]))));
                    break;
                case 32://RATE
                    // Rate of the named resource in the project's local resources.
                    result = Convert.DoubleToString(this.thisProject.localResources.GetRate(this.parameter[0]));
                    break;
                case 33://RCCOST
                    // Makes sure the resource exists locally, importing it or offering to create
                    // it, then multiplies its rate by the evaluated second parameter.
                    if (!this.thisProject.localResources.Exists(this.parameter[0])) {
                        if (this.thisProject.externalResources.Exists(this.parameter[0])) {
                            this.thisProject.localResources.ImportExternalResource(this.parameter[0]);
                        } else {
                            this.ltable.CreateNewResource(this.parameter[0]);
                        }
                    }
                    result = Convert.DoubleToString(this.thisProject.localResources.GetRate(this.parameter[0]) * Evaluate(this.parameter[1]));
                    break;
                case 34://PARENT(column heading)
                    thisTD = td;

                    parentWS = thisTD.masterWS;

                    // Climbs masterWS links until a worksheet has the heading, then returns its
                    // text in the row that holds the worksheet one level below. For example, if
                    // only the grandparent has the heading, the value comes from the grandparent
                    // row that holds the parent.
                    while (parentWS != null) {
                        if (parentWS.FindColumn(this.parameter[0]) < 0) {
                            thisTD = parentWS;
                            parentWS = thisTD.masterWS;
                        } else {
                            pt = parentWS.Find(thisTD);
                            if (pt != null)
                                result = parentWS.GetString(pt.y, this.parameter[0]);
                            break;
                        }
                    }
                    break;
                case 35:	//ITEMCOST
                     try {
                        // The heading must exist in this table; the value comes from the
                        // collection register for the item in the first parameter and that
                        // heading.
                        if (td.cp.FindColumn(this.parameter[1]) < 0)
                            break;
                        result = Convert.DoubleToString(this.thisProject.collectionRegister.GetValue(this.parameter[0], this.parameter[1]));
                    } catch(Exception e) {}
                    break;
                case 36:    //SETVAR("Variable Name", Value)
                    //Dynamic assignment of a local worksheet variable, tableVariables
                    try {
                        // Stores the evaluated value as a local variable of this table, where
                        // {name} lookups find it first. The result is "", and failures, such as a
                        // table with no variable set yet, are ignored.
                        td.tableVariables.SetValue(this.parameter[0], Convert.DoubleToString(this.Evaluate(this.parameter[1])));
                    } catch(Exception e) {}
                    break;
                case 38://RCQTY
                    // Only in RCF tables: the resource row is found from this row's resource code,
                    // CollectRCUsage runs, and that resource's quantity is read from rcQty.
                    if (this.ltable.td.btd.moduleType != Constants.rcf_fl)
                        break;
                    try {
                        resrow = this.thisProject.localResources.FindRC(this.ltable.GetString(wsRow, this.ltable.td.cp.RCColumn));
                        if (resrow > -1) {
                            this.thisProject.CollectRCUsage(-1, -1);
                            result = Convert.DoubleToString(this.thisProject.rcQty.qty[resrow]);
                        }
                        break;
                    } catch (Exception e) {
                        VJClient.ExceptionError(e, (EWSTable)this.ltable);
                    }
                    // falls through to ABS on error
                case 37://ABS
                    try {
                        // The argument is read as a plain number, and its absolute value is
                        // returned.
                        val = Convert.StringToDouble(this.parameter[0]);
                        if (val < 0)
                            val = -val;
                        result = Convert.DoubleToString(val);
                    }
                    catch (Exception e) {}
                    break;
            }
        } catch (Exception e) {
            // Any failure records a formula error against the display table, using td's table when
            // this instance has none, and the result reached so far is returned.
            if (this.ltable == null) {
                this.thisProject.GenerateErrorRecord(td.ltable, "Formula Error", wsRow, wsColumn, true);
                VJClient.ExceptionError(e, "Formula Error", (EWSTable)td.ltable, wsRow, wsColumn);
            }
            else {
                this.thisProject.GenerateErrorRecord(this.ltable, "Formula Error", wsRow, wsColumn, true);
                VJClient.ExceptionError(e, "Formula Error", (EWSTable)this.ltable, wsRow, wsColumn);
            }
        }
        return result;
    }
    String Command() {
        return this.command;
    }
    /**
     * parmNumber is 1-based. An empty parameter gives -1, CURRENTCOLUMN the current column, and
     * ".n" an offset from it (".-1" at column 5 gives 4); anything else is looked up as a heading.
     */
    int GetColumnNumber(TableData td, int parmNumber, int currentCol) {

        if (this.parameter[parmNumber - 1].length() == 0)
            return -1;
        if (this.parameter[parmNumber - 1].equals("CURRENTCOLUMN"))
            return currentCol;
        if (Convert.GetChar(this.parameter[parmNumber - 1], 0) == '.')
            return (currentCol + Convert.StringToInt(this.parameter[parmNumber - 1].substring(1)));
        return td.FindColumn(this.parameter[parmNumber - 1]);
    }

    /**
     * parmNumber is 1-based. CURRENTROW is the selected row in the parent window's table, LASTROW
     * the last row, and LASTENTRY and FIRSTENTRY the last and first rows with text in column, or
     * -1 when there are none.
     */
    int GetRowNumber(TableData td, int parmNumber, int currentRow, int column) {
        int rec;

        String options = "CURRENTROW,LASTROW,LASTENTRY,FIRSTENTRY";
        switch(Utilities.FindInList(this.parameter[parmNumber - 1], options)) {
            case 1:
                return td.ParentWindow().ltable.table.getSelectedRow();
            case 2:
                return td.tableData.size() - 1;
            case 3:
                for (rec = td.tableData.size() - 1; rec >= 0; rec--) {
                    if (td.GetString(rec, column).length() > 0)
                        return rec;
                }
                return -1;
            case 4:
                for (rec = 0; rec < td.tableData.size(); rec++) {
                    if (td.GetString(rec, column).length() > 0)
                        return rec;
                }
                return -1;
            default:
                // A leading quote searches the description column for the rest of the text with
                // FindText; with no description column, it falls through to the numeric case
                // below. ".n" is an offset from currentRow, and an empty parameter gives -1.
                switch(Convert.GetChar(this.parameter[parmNumber - 1], 0)) {
                    case '\'':
                        if (td.cp.DescriptionColumn != 0) {
                            return td.FindText(this.parameter[parmNumber - 1].substring(1), 1, td.tableData.size(), td.cp.DescriptionColumn, td.cp.DescriptionColumn, true);
                        }
                        break;
                    case '.':
                        return currentRow + Convert.StringToInt(this.parameter[parmNumber - 1].substring(1));
                    case 0:
                        return -1;
                }
                // Anything else is evaluated as a 1-based row number and made 0-based, so "5"
                // gives 4.
                return ((int)Evaluate(this.parameter[parmNumber - 1])) - 1;
        }
    }
    /**
     * Raw parameter text by 0-based index.
     */
    String Parameter(int parmnumber) {
        return this.parameter[parmnumber];
    }

    int ParameterNumber() {
        return this.parameterNumber;
    }

    void CommandParse() {
        String parmList;
        int stpos, currpos;
        int pnum, parenCt;
        boolean openQuote, isQuoted;

        try {
            parmList = "";
            // Resets the count to 0, blanking the slots it covered from the top down to index 1;
            // index 0 is overwritten below.
            while (this.parameterNumber > 0) {
                this.parameter[this.parameterNumber] = "";
                this.parameterNumber--;
            }
            // Text not ending in ')' is not a command.
            if (Convert.GetChar(this.source, this.source.length() - 1) != ')') {
                this.command = null;
                return;
            }
            //=====Shift: Source:@EWS(7,"A"), Dest1:@EWS, Dest2:7,"A")
            Shift s = new Shift(this.source, this.command, parmList, "(");
            // Drop the '@' and normalise the name to upper case.
            this.command = s.dest1.substring(1).toUpperCase();
            parmList = s.dest2;
            if (this.source != null) {
                stpos = currpos = 0;
                pnum = 0;
                parenCt = 0;
                openQuote = isQuoted = false;
                // Remove the trailing ')' so the list holds only the parameters.
                parmList = parmList.substring(0, parmList.length() - 1);
                while (currpos < parmList.length()) {
                    switch(Convert.GetChar(parmList, currpos)) {
                        case '"':			//Quote Mark
                            if (openQuote)
                                openQuote = false;
                            else
                                openQuote = true;
                            // isQuoted stays set until the parameter is stored, marking it for
                            // quote removal.
                            isQuoted = true;
                            currpos++;
                            break;
                        case '(':
                            parenCt++;
                            currpos++;
                            break;
                        case ')':
                            parenCt--;
                            currpos++;
                            break;
                        case ',':
                        case ';':
                            if (parenCt == 0 && !openQuote) {
                                if (isQuoted)  {
                                    this.parameter[pnum] = parmList.substring(stpos + 1, currpos - 1);
                                    isQuoted = false;
                                } else
                                    this.parameter[pnum] = parmList.substring(stpos, currpos);
                                this.parameterNumber++;
                                pnum++;
                                stpos = currpos + 1;
                            }
                            currpos++;
                            break;
                        default:
                            currpos++;
                            break;
                    }
                }
                // The last parameter has no separator after it and is stored only when the
                // brackets balance; an empty list such as @ROW() still yields one empty parameter.
                if (parenCt == 0) {
                    if (isQuoted)
                        this.parameter[pnum] = parmList.substring(stpos + 1, currpos - 1);
                    else
                        this.parameter[pnum] = parmList.substring(stpos);
                    this.parameterNumber++;
                }
                return;
            }
            this.source = parmList;
            if (this.source != null)
                this.parameterNumber++;
        } catch(Exception e) {
            VJClient.ExceptionError(e, (EWSTable)this.ltable);
        }
    }

    /**
     * Sets the text CommandParse will split.
     */
    void Source(String text) {
        this.source = text;
    }
}
