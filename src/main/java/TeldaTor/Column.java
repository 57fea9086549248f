package TeldaTor;

import java.io.Serializable;

/** Class for columns of data in Estimates and Variation Estimates (Defined for compatibility only)
 * includes flags and spares for further definition
 *
 */
public class Column implements Serializable {
    /** Column width in characters.
     */
    public int cwidth;
    /** Column wrap heading count.
     */
    public int wrap;
    /** Column totalling ranges.
     * Set to -1 to disable column cc totals
     */
    public int coltotal;
    /**
     * Undocumented flag, stored to keep the serialized layout intact.
     */
    public int ucase;
    /** Number of decimal places used for numeric data input.
     */
    public int decplaces;
    /** Column workup sheet type - can be qty, rate, cost, ... text
     */
    public int workup_sheet_type;
    /** Column format type (quantity, rate, cost) where value is cost for formulae rates
     */
    public int column_format_type;
    /** Column edit type (qty, rate, cost) where value is MinPrice for rate
     */
    public int edit_type;
    /** Column heading and data alignment.
     */
    public int allign;
    /** Flags specifying if white space or only numeric data can be input.
     */
    public boolean allowSpace;
    /** If True displays commas in the column display at every thousand.
     */
    public boolean showComma;
    /** If True displays column either as a column or as a button for expand collapse.
     */
    public boolean hidden;
    /** If True, this column is protected and cannot be changed without the password.
     */
    public boolean protect;
    /** If True, this column is included in the print list.
     */
    public boolean printable;
    /** If True a recalculation is performed when entering data in this column.
     */
    public boolean recalcFlag;

    /** Flag for the column receiving overheads and profit.
     */
    public boolean receiveOHFlag;
    /** Flag indicating if the column colour background has been changed from default.
     */
    public boolean colourFlag;
    /** Flag indicating if the column font has been set to other than default.
     */
    public boolean fontFlag;
    /** Expression for the column expressed as eval style 2D cell references.
     */
    public String forms;
    /** Alternative heading for this column in the workup sheet.
     */
    public String heading;
    /**
     * Spare fields let the class gain meaning without changing its serialized form; renaming or
     * removing any field would break reading existing files.
     */
    public int ispare1;
    public boolean bspare1;
    public String spare1;
}
