package TeldaTor;

import java.io.Serializable;

/** Class for the workup sheet data for columns and flags required for conversion of data and extensions of data
 */
public class WSParms implements Serializable { 
 /** Number of columns in actual variation estimate and in the column model of the workup sheet.*/     
public int colnum; 
 /** Row reference column.*/
public int RCColumn;
 /** Base quotation reference column and cost code column in the workup sheet.*/
public int BQRefColumn, CCColumn;
 /** Description column. */
public int DescriptionColumn;
 /** Column for subcontractors schedule code. */
public int ScdeColumn;
 /** Flag column.*/
public int FlagColumn;
 /** Unit column. */
public int UnitColumn;
 /** Rate column. */
public int RateColumn;
 /** Quantity column. */
public int QtyColumn;
 /** Total cost column. */
public int CostColumn;
 /** Schedule value column. */
public int scheduleValueColumn;
 /** Record length in file of ews file type.*/
public int record_length;
 /** File name including extension of the data file. */
public String filename;
 /** O.H.& Prof. and minimum rate flags.*/
public String flags; 
/**
 * Undocumented list string, kept as part of the serialized form.
 */
public String declist;

public String headList;
 /**  The column model supported.*/
public Column column[] = new Column[50];
/**
 * Spare fields let the class be extended without invalidating files that were already saved.
 */
public boolean bspare1;
public boolean bspare2;         
public boolean bspare3;
public int ispare1;
public double dspare1;
public String spare1;

}
