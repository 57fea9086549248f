package TeldaTor;

import java.io.Serializable;

/** Workup sheet settings stored with the table settings.
 *
 */
public class WSSettings implements Serializable {
/** Column totals used for the ws/ews transfer.
 */
public double colTotal[] = new double[50];

/** Current row number.
 */
public int record;

/** Number of rows in edit.*/                                 
public int numRecords;

/** Top table row and column number and viewport horizontal and vertical offsets.
 */
public int trn, crn, cmoff, cmcol;

/** Bottom table row number.
 */
public int brn;

/** workup value.
 */
public double  wsFactor;

/** Column number into which transfer 'r' key value.
 */
public int  valueColumn;
/**
 * A spare field that Copy() does not carry over.
 */
public int ispare1;
/** Spare for updating the object without invalidating earlier versions of the file.
 */

public double dspare1;

/** Generate a copy of this workup sheet settings object.
 * 
 * @return the column totals, current table position, workup factor and value column.
 */
public WSSettings Copy() {
    // Copies every field except the spares, which stay at 0 in the copy.
    WSSettings copy = new WSSettings();
    copy.colTotal = (double[])colTotal.clone();
    copy.record = record;
    copy.numRecords = numRecords;

    copy.trn = trn;
    copy.crn = crn;
    copy.cmoff = cmoff;
    copy.cmcol = cmcol;
    copy.brn = brn;

    copy.wsFactor = wsFactor;
    copy.valueColumn = valueColumn;
    
    return copy;
}

}
