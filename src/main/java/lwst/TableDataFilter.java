package lwst;

/**
 * A search filter run over the cells of worksheets (Project.Locator): accept returns the text of a
 * match found in a cell, or null; Message describes the matched row.
 */
public abstract class TableDataFilter
{
	public String filterString = "";
	public int filterType;
	public boolean inColumn = false;
	public String columnName = "";
	/**
	 * -1 and null until a match has recorded its row and sheet.
	 */
	public int lastRow = -1;
	public TableData lastTD = null;

	public abstract String accept(TableData td, int row, int col);

	public abstract String Message(TableData td, int row, int col);

	public String GetFilterString()
	{
		return filterString;
	}
}
