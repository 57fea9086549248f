package lwst;

import Common.Constants;
import Common.TextAttributes;

import java.io.Serializable;

/**
 * The column parameters `cp` of a worksheet: its columns (lcolumn), their display positions, the
 * indexes of the major columns found from their headings (TableData.GetMajorColumns; -1 when
 * absent) and the name of the column whose total is the sheet's value.
 */
public class TableColumnParameters implements Serializable, Cloneable
{
	static final long serialVersionUID = 3001L;
	public LColumn lcolumn[] = new LColumn[Constants.maxcols];
	public int position[] = new int[Constants.maxcols];
	public int RCColumn = -1;
	public int CCColumn = -1;
	public int BQRefColumn = -1;
	public int DescriptionColumn = -1;
	public int ScdeColumn = -1;
	public int FlagColumn = -1;
	public int UnitColumn = -1;
	public int RateColumn = -1;
	public int QtyColumn = -1;
	public int CostColumn = -1;
	public int varRefColumn = -1;
	public String valueColumnName = "COST";

	public TableColumnParameters()
	{
		// Starts with each column at its own display position.
		for (int ct = 0; ct < position.length; ct++)
			position[ct] = ct;
	}

	// Column index of a heading, ignoring case and text attributes (report headers carry them); -1 when there is none.
	public int FindColumn(String heading)
	{
		if (heading == null || heading.length() == 0)
			return -1;
		// Attributes are stripped from the heading sought only, not from the column headings.
		heading = new TextAttributes().GetText(heading);
		// The scan stops at the first null entry, so columns must run unbroken from index 0.
		for (int ct = 0; ct < lcolumn.length && lcolumn[ct] != null; ct++)
			if (heading.equalsIgnoreCase(lcolumn[ct].heading))
				return ct;
		return -1;
	}

	// The column whose total is the sheet's value: the named value column, else the cost column.
	public int ValueColumn()
	{
		int col = FindColumn(valueColumnName);
		return col < 0 ? CostColumn : col;
	}

	// Number of columns defined (the leading non-empty entries of lcolumn)
	public int ColumnNumber()
	{
		int ct = 0;
		while (ct < lcolumn.length && lcolumn[ct] != null)
			ct++;
		return ct;
	}

	// Comma list of the column headings, in column order
	public String ColumnList()
	{
		StringBuilder sb = new StringBuilder();
		for (int ct = 0; ct < ColumnNumber(); ct++)
		{
			if (ct > 0)
				sb.append(",");
			sb.append(lcolumn[ct].heading);
		}
		return sb.toString();
	}

	@Override
	public Object clone()
	{
		try
		{
			TableColumnParameters copy = (TableColumnParameters) super.clone();
			// Columns and positions are copied so edits to the copy leave this one. The major
			// column indexes and valueColumnName come from super.clone.
			copy.lcolumn = new LColumn[lcolumn.length];
			for (int ct = 0; ct < lcolumn.length; ct++)
				if (lcolumn[ct] != null)
					copy.lcolumn[ct] = (LColumn) lcolumn[ct].clone();
			copy.position = position.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
}
