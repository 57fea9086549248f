package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import FileUtilities.ObjectFile;

import Tables.WSSchedule;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The data of a worksheet (estimate section, work-up sheet, resource library, section list,
 * vetting sheet, schedule): rows of cells in tableData (each row a Vector; a cell is a String, a
 * Boolean, a nested work-up sheet TableData or a WSSchedule), the column parameters cp, the
 * table values btd, display state ds, look-up settings lus, worksheet variables, paper clips and
 * notes. A nested sheet knows the sheet holding it (masterWS) and its cell there (parentRow,
 * parentColumn). Files hold, in this order: version, btd, cp, ds, tableData, lus, the vetting
 * sheet name (estimate sections only), the variables, the paper clips and the notes; nested
 * sheets are saved inside tableData.
 */
public class TableData implements Serializable
{
	static final long serialVersionUID = 3001L;
	static int idCounter = 0;

	public BasicTableData btd = new BasicTableData();
	public TableColumnParameters cp = new TableColumnParameters();
	public TableDisplayState ds = new TableDisplayState();
	public FileLookUpSettings lus = new FileLookUpSettings();
	public Vector tableData = new Vector();
	public TableVariables tableVariables = new TableVariables();
	public Vector paperClips = new Vector();
	public Note notesData = new Note("All Notes");
	public String vettingSheet = null;			// file of the section's vetting sheet
	public String dataFilename = "";
	public String parmFilename = "";
	public int parentRow = -1;
	public int parentColumn = -1;
	public boolean ccColumnsAreShown = false;
	public double version = Constants.programVersion;
	public transient boolean success = false;
	public transient boolean autoRecalc = false;		// a full recalculation is running
	public transient boolean forwardReference = false;	// a formula read a column to the right
	public transient String id = "";
	public transient String parentWindow = null;		// id of the window showing it (Constants.windowList)
	public transient TableData masterWS = null;
	public transient LTable ltable = null;
	public transient WSSchedule wsSchedule = null;

	public TableData()
	{
		SetID();
	}

	// Blank table of the given number of columns
	public TableData(int columns)
	{
		this();
		for (int ct = 0; ct < columns; ct++)
		{
			cp.lcolumn[ct] = new LColumn();
			cp.lcolumn[ct].position = ct;
		}
		btd.colnum = columns;
	}

	public TableData(String fileName)
	{
		this(fileName, true);
	}

	// Without loadData only the table values and column parameters are read.
	public TableData(String fileName, boolean loadData)
	{
		this();
		dataFilename = fileName;
		if (loadData)
		{
			Load(fileName);
			return;
		}
		ObjectFile of = new ObjectFile(fileName, false);
		if (!of.success)
			return;
		try
		{
			of.Read();
			BasicTableData b = (BasicTableData) of.Read();
			TableColumnParameters c = (TableColumnParameters) of.Read();
			if (b != null && c != null)
			{
				btd = b;
				cp = c;
				btd.alteredFlag = btd.dataAlteredFlag = false;
				success = of.success;
			}
		}
		catch (Exception e)
		{
			success = false;
		}
		of.Close();
	}

	public TableData(LTable lt, String fileName, boolean loadData)
	{
		this(fileName, loadData);
		ltable = lt;
	}

	public TableData(TableData master, String fileName)
	{
		this(fileName, true);
		masterWS = master;
	}

	// Loads fileName; when it cannot be loaded a new table is built from the parameter file.
	public TableData(TableData master, String fileName, String parmFile)
	{
		this();
		masterWS = master;
		dataFilename = fileName;
		parmFilename = parmFile;
		if (!Load(fileName))
			Init(master, fileName, parmFile);
	}

	/**
	 * Builds a new table for fileName from the parameter file, a saved table whose columns,
	 * settings and rows are the starting point; without one, a plain description, unit, qty, rate,
	 * cost sheet.
	 */
	public void Init(TableData master, String fileName, String parmFile)
	{
		masterWS = master;
		TableData parms = parmFile != null && parmFile.length() > 0 ? new TableData(parmFile, true) : null;
		if (parms != null && parms.success)
		{
			btd = parms.btd;
			cp = parms.cp;
			ds = parms.ds;
			lus = parms.lus;
			tableData = parms.tableData;
			tableVariables = parms.tableVariables;
			LinkSubTables();
		}
		else
		{
			btd = new BasicTableData();
			cp = new TableColumnParameters();
			tableData = new Vector();
			String headings[] = {"DESCRIPTION", "UNIT", "QTY", "RATE", "COST"};
			int types[] = {Constants.text_format, Constants.text_format, Constants.number_format, Constants.rate_format, Constants.cost_format};
			int places[] = {'c', 'c', 'q', 'r', 'c'};
			int wusTypes[] = {0, 0, 3, 4, 17};
			for (int ct = 0; ct < headings.length; ct++)
			{
				LColumn lc = new LColumn();
				lc.heading = headings[ct];
				lc.position = ct;
				lc.column_format_type = types[ct];
				lc.decplaces = places[ct];
				lc.workup_sheet_type = wusTypes[ct];
				lc.cwidth = ct == 0 ? 300 : 80;
				if (ct > 1)
					lc.allign = Constants.right_justify;
				cp.lcolumn[ct] = lc;
			}
			cp.lcolumn[4].forms = "[QTY]*[RATE]";
			cp.lcolumn[4].coltotal = 1;
			btd.colnum = headings.length;
		}
		paperClips = new Vector();
		notesData = new Note("All Notes");
		vettingSheet = null;
		if (tableData.size() == 0)
			tableData.add(NewLine());
		dataFilename = fileName;
		parmFilename = parmFile;
		btd.alteredFlag = btd.dataAlteredFlag = false;
		GetMajorColumns();
		success = true;
	}

	public void SetID()
	{
		id = "TD" + (++idCounter);
	}

	public void dispose()
	{
		ltable = null;
		masterWS = null;
		wsSchedule = null;
		parentWindow = null;
	}

	// ------------------------------------------------------------------ load and save

	public boolean Load()
	{
		return Load(dataFilename);
	}

	public boolean Load(String fileName)
	{
		success = false;
		if (fileName == null || fileName.length() == 0)
			return false;
		ObjectFile of = new ObjectFile(fileName, false);
		if (!of.success)
			return false;
		try
		{
			Object v = of.Read();
			// files from before version 3 are converted by the project (ConvertProject)
			if (!(v instanceof Double) || (Double) v < 3.0)
			{
				of.Close();
				return false;
			}
			BasicTableData b = (BasicTableData) of.Read();
			TableColumnParameters c = (TableColumnParameters) of.Read();
			TableDisplayState d = (TableDisplayState) of.Read();
			Vector rows = (Vector) of.Read();
			FileLookUpSettings l = (FileLookUpSettings) of.Read();
			if (b == null || c == null || rows == null)
			{
				of.Close();
				return false;
			}
			version = (Double) v;
			btd = b;
			cp = c;
			ds = d;
			if (tableData == null)
				tableData = new Vector();
			tableData.clear();				// the same Vector stays shared with any table model
			tableData.addAll(rows);
			lus = l;
			vettingSheet = btd.moduleType == Constants.ews_fl ? (String) of.Read() : null;
			tableVariables = new TableVariables();
			Vector vars = (Vector) of.Read();
			if (vars != null)
				tableVariables.data = vars;
			Vector clips = (Vector) of.Read();
			paperClips = clips != null ? clips : new Vector();
			Object notes = of.Read();
			notesData = notes instanceof Note ? (Note) notes : new Note("All Notes");
			success = true;
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("Loading '" + fileName + "'", e);
		}
		of.Close();
		if (!success)
			return false;
		dataFilename = fileName;
		btd.alteredFlag = btd.dataAlteredFlag = false;
		if (btd.columnTotals == null || btd.columnTotals.length < Constants.maxcols)
			btd.columnTotals = Arrays.copyOf(btd.columnTotals == null ? new double[0] : btd.columnTotals, Constants.maxcols);
		PadRows();
		LinkSubTables();
		GetMajorColumns();
		return true;
	}

	// Saves to the data file; a nested sheet without a file of its own is saved with its top sheet.
	public boolean Save()
	{
		if ((dataFilename == null || dataFilename.length() == 0) && masterWS != null)
			return TopMostMasterWS().Save();
		return Save(dataFilename);
	}

	public boolean Save(String fileName)
	{
		success = false;
		if (fileName == null || fileName.length() == 0)
			return false;
		try
		{
			// the previous copy goes to the Backup folder beside the file (Restore Section Backup reads it)
			java.io.File old = new java.io.File(fileName), backup = new java.io.File(old.getParentFile(), "Backup");
			if (old.exists() && backup.isDirectory())
				FileUtilities.FileUtilities_2.CopyFile(fileName, backup.getPath() + "/" + old.getName());
			ObjectFile of = new ObjectFile(fileName, true);
			if (!of.success)
				return false;
			of.Write(new Double(Constants.programVersion));
			of.Write(btd);
			of.Write(cp);
			of.Write(ds);
			of.Write(tableData);
			of.Write(lus);
			if (btd.moduleType == Constants.ews_fl)
				of.Write(vettingSheet);
			of.Write(tableVariables == null ? null : tableVariables.data);
			of.Write(paperClips);
			of.Write(notesData);
			of.Close();
			success = of.success;
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("Saving '" + fileName + "'", e);
		}
		// a copy saved elsewhere (backup) leaves the table still to be saved
		if (success && fileName.equals(dataFilename))
			btd.alteredFlag = btd.dataAlteredFlag = false;
		return success;
	}

	// Replaces the data with a backup copy of it and saves it under its own name.
	public boolean LoadFromBackup(String fileName)
	{
		TableData backup = new TableData(fileName, true);
		if (!backup.success)
			return false;
		btd = backup.btd;
		cp = backup.cp;
		ds = backup.ds;
		lus = backup.lus;
		vettingSheet = backup.vettingSheet;
		tableVariables = backup.tableVariables;
		paperClips = backup.paperClips;
		notesData = backup.notesData;
		tableData.clear();				// the same Vector stays shared with any table model
		tableData.addAll(backup.tableData);
		LinkSubTables();
		GetMajorColumns();
		DataChanged();
		SetDataAsAltered();
		return Save();
	}

	// Sets the parent links of the nested sheets, at every level.
	void LinkSubTables()
	{
		for (int row = 0; row < tableData.size(); row++)
		{
			Vector line = (Vector) tableData.get(row);
			for (int col = 0; col < line.size(); col++)
				if (line.get(col) instanceof TableData)
				{
					TableData sub = (TableData) line.get(col);
					sub.masterWS = this;
					sub.parentRow = row;
					sub.parentColumn = col;
					sub.LinkSubTables();
				}
		}
	}

	// Gives every row a cell for every column.
	void PadRows()
	{
		for (int row = 0; row < tableData.size(); row++)
		{
			Vector line = (Vector) tableData.get(row);
			while (line.size() < btd.colnum)
				line.add("");
		}
	}

	// Full copy: nested sheets are copied too. The copy keeps the file names and the master sheet.
	public TableData Clone()
	{
		TableData copy = new TableData();
		copy.btd = (BasicTableData) btd.clone();
		copy.cp = (TableColumnParameters) cp.clone();
		copy.ds = ds == null ? null : (TableDisplayState) ds.clone();
		copy.lus = lus == null ? null : (FileLookUpSettings) lus.clone();
		copy.tableData = (Vector) DeepCopy(tableData);
		if (tableVariables != null)
			copy.tableVariables.data = (Vector) DeepCopy(tableVariables.data);
		copy.paperClips = (Vector) DeepCopy(paperClips);
		copy.notesData = (Note) DeepCopy(notesData);
		copy.vettingSheet = vettingSheet;
		copy.dataFilename = dataFilename;
		copy.parmFilename = parmFilename;
		copy.parentRow = parentRow;
		copy.parentColumn = parentColumn;
		copy.ccColumnsAreShown = ccColumnsAreShown;
		copy.version = version;
		copy.success = success;
		copy.masterWS = masterWS;
		copy.wsSchedule = wsSchedule;
		copy.LinkSubTables();
		return copy;
	}

	static Object DeepCopy(Object o)
	{
		if (o == null)
			return null;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("TableData.Clone", e);
			return o;
		}
	}

	// ------------------------------------------------------------------ cells

	public int Size()
	{
		return tableData.size();
	}

	// The cell as stored; null outside the table, "" beyond the end of a short row.
	public Object Cell(int row, int col)
	{
		if (row < 0 || col < 0 || row >= tableData.size())
			return null;
		Vector line = (Vector) tableData.get(row);
		return col < line.size() ? line.get(col) : "";
	}

	// Text of a cell: a work-up sheet or schedule gives its value, a Boolean "1" or "0".
	public String GetString(int row, int col)
	{
		Object o = Cell(row, col);
		if (o == null)
			return "";
		if (o instanceof String)
			return (String) o;
		if (o instanceof Boolean)
			return (Boolean) o ? "1" : "0";
		if (IsWUS(o))
			return Convert.DoubleToString(ObjectValue(o));
		return o.toString();
	}

	public String GetString(int row, String heading)
	{
		return GetString(row, FindColumn(heading));
	}

	public String GetCell(int row, int col)
	{
		return GetString(row, col);
	}

	public double GetValue(int row, int col)
	{
		return ObjectValue(Cell(row, col));
	}

	public double CellValue(int row, int col)
	{
		return GetValue(row, col);
	}

	public double CellValue(int row, String heading)
	{
		return GetValue(row, FindColumn(heading));
	}

	public String GetValueAt(int row, int col)
	{
		Object o = Cell(row, col);
		if (IsWUS(o))
			return Convert.DoubleToString(ObjectValue(o));
		return GetString(row, col);
	}

	// Value as shown by the open table, with or without markups; the stored value without a table.
	public String GetValueAt(int row, int col, boolean includeMarkups)
	{
		if (ltable != null)
			return ltable.GetValueAt(row, col, includeMarkups);
		return GetValueAt(row, col);
	}

	/**
	 * Numeric value of a cell object: a work-up sheet gives its value-column total divided by its
	 * work-up factor, a schedule its value, text its number (an override mark '!' and text
	 * attributes are skipped).
	 */
	public double ObjectValue(Object o)
	{
		if (o == null)
			return 0;
		if (o instanceof TableData)
		{
			TableData t = (TableData) o;
			return t.GetValueColumnTotal() / (t.btd.wsFactor == 0 ? 1 : t.btd.wsFactor);
		}
		if (o instanceof WSSchedule)
			return ((WSSchedule) o).GetValue();
		if (o instanceof Boolean)
			return (Boolean) o ? 1 : 0;
		String s = o.toString();
		if (Utilities.IsOverRiddenCell(s))
			s = s.substring(1);
		if (s.length() > 0 && (s.charAt(0) == '<' || s.charAt(0) == '`'))
			s = Utilities.ta.GetText(s);
		return Convert.StringToDouble(s.trim());
	}

	// Stores a cell as it is, adding rows and cells as needed; a nested sheet is linked to this one.
	public void Set(int row, int col, Object o)
	{
		if (row < 0 || col < 0)
			return;
		while (tableData.size() <= row)
			tableData.add(NewLine());
		Vector line = (Vector) tableData.get(row);
		while (line.size() <= col)
			line.add("");
		line.set(col, o == null ? "" : o);
		if (o instanceof TableData)
		{
			((TableData) o).masterWS = this;
			((TableData) o).parentRow = row;
			((TableData) o).parentColumn = col;
		}
	}

	// Sets a cell as an edit of the data, keeping a totalled column's total; returns the change in the cell's value.
	public double SetCell(Object o, int row, int col)
	{
		if (row < 0 || col < 0)
			return 0;
		double old = GetValue(row, col);
		Set(row, col, o);
		SetDataAsAltered();
		double change = GetValue(row, col) - old;
		if (cp.lcolumn[col] != null && cp.lcolumn[col].coltotal != 0 && (SubTotalType(row) < 0 || SubTotalType(row) == 3) && !IsOmitted(row))
			btd.columnTotals[col] += change;
		return change;
	}

	public void DeleteCell(int row, int col)
	{
		if (Cell(row, col) == null)
			return;
		Set(row, col, "");
		SetDataAsAltered();
	}

	// Empties the cells of rows startRow to endRow and columns startCol to endCol (inclusive).
	public void DeleteBlock(int startRow, int endRow, int startCol, int endCol)
	{
		if (startCol < 0 || endCol < 0)
			return;
		for (int row = Math.max(startRow, 0); row <= Math.min(endRow, tableData.size() - 1); row++)
			for (int col = Math.min(startCol, endCol); col <= Math.max(startCol, endCol); col++)
				if (Cell(row, col) != null)
					Set(row, col, "");
		SetDataAsAltered();
	}

	// A separate copy of a cell: work-up sheets are cloned.
	public Object CopyOfCell(int row, int col)
	{
		return CopyCell(Cell(row, col));
	}

	static Object CopyCell(Object o)
	{
		if (o instanceof TableData)
			return ((TableData) o).Clone();
		return o == null ? "" : o;
	}

	// Copy of a cell for use elsewhere: a work-up sheet detached from this table, text without an override mark.
	public Object CleanCell(int row, int col)
	{
		Object o = CopyOfCell(row, col);
		if (o instanceof TableData)
		{
			TableData t = (TableData) o;
			t.masterWS = null;
			t.parentRow = t.parentColumn = -1;
			t.ltable = null;
			t.parentWindow = null;
		}
		else if (o instanceof String && Utilities.IsOverRiddenCell((String) o))
			o = ((String) o).substring(1);
		return o;
	}

	public boolean IsWUS(Object o)
	{
		return o instanceof TableData || o instanceof WSSchedule;
	}

	public boolean IsWUS(int row, int col)
	{
		return IsWUS(Cell(row, col));
	}

	public boolean IsTableData(int row, int col)
	{
		return Cell(row, col) instanceof TableData;
	}

	public boolean IsSchedule(int row, int col)
	{
		return Cell(row, col) instanceof WSSchedule;
	}

	// ------------------------------------------------------------------ rows

	public Vector NewLine()
	{
		return Utilities.CreateBlankVector(Math.max(btd.colnum, 1));
	}

	// Inserts a blank row at row (at the end when row is past it).
	public boolean InsertLine(int row)
	{
		if (row < 0)
			return false;
		row = Math.min(row, tableData.size());
		tableData.insertElementAt(NewLine(), row);
		LinkSubTables();
		SetDataAsAltered();
		if (ltable != null && ltable.tableModel != null)
			ltable.tableModel.fireTableRowsInserted(row, row);
		return true;
	}

	public void DeleteRow(int row)
	{
		if (row < 0 || row >= tableData.size())
			return;
		int type = SubTotalType(row);
		if ((type < 0 || type == 3) && !IsOmitted(row))
			for (int col = 0; col < btd.colnum; col++)
				if (cp.lcolumn[col] != null && cp.lcolumn[col].coltotal != 0)
					btd.columnTotals[col] -= GetValue(row, col);
		tableData.remove(row);
		LinkSubTables();
		SetDataAsAltered();
		if (ltable != null && ltable.tableModel != null)
			ltable.tableModel.fireTableRowsDeleted(row, row);
	}

	// Appends a copy of a row of src, by matching headings or by column position, adding it to the column totals; returns the new row.
	public Vector AddRow(TableData src, int srcRow, boolean byHeading)
	{
		Vector line = NewLine();
		for (int col = 0; col < btd.colnum; col++)
		{
			int srcCol = byHeading ? src.FindColumn(cp.lcolumn[col].heading) : col;
			if (srcCol >= 0 && srcCol < src.btd.colnum)
				line.set(col, CopyCell(src.Cell(srcRow, srcCol)));
		}
		tableData.add(line);
		LinkSubTables();
		int row = tableData.size() - 1, type = SubTotalType(row);
		if ((type < 0 || type == 3) && !IsOmitted(row))
			for (int col = 0; col < btd.colnum; col++)
				if (cp.lcolumn[col] != null && cp.lcolumn[col].coltotal != 0)
					btd.columnTotals[col] += GetValue(row, col);
		SetDataAsAltered();
		return line;
	}

	// The texts of a column, one per row
	public Vector ColumnDataList(int col)
	{
		Vector list = new Vector();
		for (int row = 0; row < tableData.size(); row++)
			list.add(GetString(row, col));
		return list;
	}

	// ------------------------------------------------------------------ finding

	public int FindColumn(String heading)
	{
		return cp.FindColumn(heading);
	}

	// Cell holding the object o (a nested sheet or schedule): x is the column, y the row.
	public Point Find(Object o)
	{
		for (int row = 0; row < tableData.size(); row++)
		{
			Vector line = (Vector) tableData.get(row);
			for (int col = 0; col < line.size(); col++)
				if (line.get(col) == o)
					return new Point(col, row);
		}
		return null;
	}

	// First row whose cell in col equals text (ignoring case); -1 when none.
	public int Find(String text, int col)
	{
		if (col < 0)
			return -1;
		for (int row = 0; row < tableData.size(); row++)
			if (GetString(row, col).equalsIgnoreCase(text))
				return row;
		return -1;
	}

	/**
	 * First row from startRow to endRow (inclusive; -1 or past the end means the last row) with a
	 * cell, in columns startCol to endCol, equal to text (exactly) or containing it, ignoring case.
	 */
	public int FindText(String text, int startRow, int endRow, int startCol, int endCol, boolean exactly)
	{
		if (text == null)
			return -1;
		String upper = text.toUpperCase();
		if (endRow < 0 || endRow >= tableData.size())
			endRow = tableData.size() - 1;
		if (endCol < 0 || endCol >= btd.colnum)
			endCol = btd.colnum - 1;
		for (int row = Math.max(startRow, 0); row <= endRow; row++)
			for (int col = Math.max(startCol, 0); col <= endCol; col++)
			{
				String s = GetString(row, col);
				if (exactly ? s.equalsIgnoreCase(text) : s.toUpperCase().indexOf(upper) >= 0)
					return row;
			}
		return -1;
	}

	// Display position of a column: from the open table, else from the column positions.
	public int ViewColumn(int col)
	{
		if (col < 0)
			return -1;
		if (ltable != null && ltable.table != null)
			return ltable.table.convertColumnIndexToView(col);
		return col < cp.position.length ? cp.position[col] : col;
	}

	// Column shown at a display position
	public int WSColumn(int viewCol)
	{
		if (viewCol < 0)
			return -1;
		if (ltable != null && ltable.table != null && viewCol < ltable.table.getColumnCount())
			return ltable.table.convertColumnIndexToModel(viewCol);
		for (int col = 0; col < btd.colnum; col++)
			if (cp.position[col] == viewCol)
				return col;
		return viewCol;
	}

	public int FindViewColumn(String heading)
	{
		return ViewColumn(FindColumn(heading));
	}

	public int CurrentRecord()
	{
		if (ltable != null && ltable.table != null && ltable.table.getSelectedRow() >= 0)
			return ltable.table.getSelectedRow();
		return ds != null ? ds.currentRow : 0;
	}

	public int CurrentColumn()
	{
		if (ltable != null && ltable.table != null && ltable.table.getSelectedColumn() >= 0)
			return ltable.table.convertColumnIndexToModel(ltable.table.getSelectedColumn());
		return -1;
	}

	// ------------------------------------------------------------------ columns

	/**
	 * Finds the major columns from their headings: RC, CC, BQREF, DESCRIPTION, SCDE, FLAG, UNIT,
	 * RATE, QTY, COST and VarRef (ignoring case); -1 for those that are absent.
	 */
	public void GetMajorColumns()
	{
		cp.RCColumn = FirstColumn("RC");
		cp.CCColumn = FirstColumn("CC");
		cp.BQRefColumn = FirstColumn("BQREF,BQ REF");
		cp.DescriptionColumn = FirstColumn("DESCRIPTION,DESC");
		cp.ScdeColumn = FirstColumn("SCDE");
		cp.FlagColumn = FirstColumn("FLAG,FL,F");
		cp.UnitColumn = FirstColumn("UNIT");
		cp.RateColumn = FirstColumn("RATE");
		cp.QtyColumn = FirstColumn("QTY,QUANTITY");
		cp.CostColumn = FirstColumn("COST");
		cp.varRefColumn = FirstColumn("VARREF");
	}

	int FirstColumn(String headings)
	{
		for (String heading : headings.split(","))
		{
			int col = FindColumn(heading);
			if (col >= 0)
				return col;
		}
		return -1;
	}

	public int ValueColumn()
	{
		return cp.ValueColumn();
	}

	public int GetQtyColumn()
	{
		return cp.QtyColumn;
	}

	public String GetQty(int row)
	{
		return GetString(row, cp.QtyColumn);
	}

	public void SetQty(int row, String qty)
	{
		Set(row, cp.QtyColumn, qty);
	}

	public String GetResourceCode(int row)
	{
		return GetString(row, cp.RCColumn).trim();
	}

	public int ManhoursColumn()
	{
		return FindColumn("Mhrs");
	}

	public int CompletedColumn()
	{
		return FindColumn("COMPLETED");
	}

	// Widths of the columns the headings name (attributes ignored); -1 where there is no such column.
	public Vector GetColumnWidths(Vector headings)
	{
		Vector widths = new Vector();
		for (int ct = 0; ct < headings.size(); ct++)
		{
			int col = FindColumn(Utilities.ta.GetText(headings.get(ct).toString()));
			widths.add(col > -1 ? cp.lcolumn[col].cwidth : -1);
		}
		return widths;
	}

	// Factor on a column's values for overheads: 1+ohFactor for columns receiving overheads when markups are included.
	public double OverheadAdjustment(double ohFactor, int col, boolean includeMarkups)
	{
		if (includeMarkups && col >= 0 && col < cp.lcolumn.length && cp.lcolumn[col] != null && cp.lcolumn[col].receiveOHFlag)
			return 1 + ohFactor;
		return 1;
	}

	public boolean RoundUp(int col)
	{
		return col >= 0 && col < cp.lcolumn.length && cp.lcolumn[col] != null && cp.lcolumn[col].round == Constants.round_up;
	}

	// Adds the hidden VarRef column that holds the ids of rows referred to as variables.
	public void AddVarRefColumn()
	{
		int col = btd.colnum;
		if (FindColumn("VarRef") >= 0 || col >= cp.lcolumn.length)
			return;
		LColumn lc = new LColumn();
		lc.heading = "VarRef";
		lc.hidden = true;
		lc.printable = false;
		lc.cwidth = 40;
		lc.position = col;
		cp.lcolumn[col] = lc;
		cp.position[col] = col;
		btd.colnum++;
		PadRows();
		GetMajorColumns();
		SetAsAltered();
	}

	/**
	 * After a column's data type has changed from previousType, converts the column's cells to the
	 * new type (numbers for numeric types, Booleans for boolean). With confirm the user is asked
	 * first when cells would change; refusing restores the previous type and returns false.
	 */
	public boolean AdjustFormatType(LColumn column, int previousType, boolean confirm)
	{
		int col = -1;
		for (int ct = 0; ct < btd.colnum; ct++)
			if (cp.lcolumn[ct] == column)
				col = ct;
		if (col < 0 || column.column_format_type == previousType)
			return true;
		Vector converted = new Vector();
		boolean changes = false;
		for (int row = 0; row < tableData.size(); row++)
		{
			Object o = Cell(row, col);
			Object n = IsWUS(o) ? o : ConvertValue(o, column.column_format_type);
			converted.add(n);
			if (!n.equals(o))
				changes = true;
		}
		if (changes && confirm && !LMessage.Confirm(ParentWindow(), "Changing the data type of column '" + column.heading
				+ "'<br>will convert the data held in it<br>Continue?"))
		{
			column.column_format_type = previousType;
			return false;
		}
		if (changes)
		{
			for (int row = 0; row < converted.size(); row++)
				Set(row, col, converted.get(row));
			SumColumnTotals();
			SetDataAsAltered();
		}
		return true;
	}

	static Object ConvertValue(Object o, int type)
	{
		if (o == null)
			o = "";
		if (type == Constants.boolean_format)
			return o instanceof Boolean ? o : Boolean.valueOf(Convert.StringToBoolean(o.toString()));
		if (o instanceof Boolean)
			o = (Boolean) o ? "1" : (type == Constants.text_format || type == Constants.date_format ? "0" : "");
		String s = o.toString();
		if (type == Constants.text_format || type == Constants.date_format || s.length() == 0
				|| Utilities.IsOverRiddenCell(s) || Convert.IsNumber(s))
			return s;
		return Convert.DoubleToString(Convert.StringToDouble(s));
	}

	// Turns column references by number in the column formulas, [n] or [row,n], into references by heading.
	public void ConvertOldStyleFormulas()
	{
		Pattern ref = Pattern.compile("\\[(-?\\d+)(?:,(\\d+))?\\]");
		for (int col = 0; col < btd.colnum; col++)
		{
			String forms = cp.lcolumn[col].forms;
			if (forms == null || forms.length() == 0)
				continue;
			Matcher m = ref.matcher(forms);
			StringBuffer sb = new StringBuffer();
			while (m.find())
			{
				int row = m.group(2) == null ? 0 : Integer.parseInt(m.group(1));
				int refCol = Integer.parseInt(m.group(2) == null ? m.group(1) : m.group(2)) - 1;
				String text = m.group();
				if (refCol >= 0 && refCol < btd.colnum)
					text = "[" + (row == 0 ? "" : "." + row + ",") + cp.lcolumn[refCol].heading + "]";
				m.appendReplacement(sb, Matcher.quoteReplacement(text));
			}
			m.appendTail(sb);
			cp.lcolumn[col].forms = sb.toString();
		}
	}

	// ------------------------------------------------------------------ totals and values

	public void ClearColumnTotals()
	{
		if (btd.columnTotals == null || btd.columnTotals.length < Constants.maxcols)
			btd.columnTotals = new double[Constants.maxcols];
		Arrays.fill(btd.columnTotals, 0);
	}

	// Totals of the totalled columns from the cell values (subtotal rows excluded).
	void SumColumnTotals()
	{
		ClearColumnTotals();
		for (int row = 0; row < tableData.size(); row++)
		{
			int type = SubTotalType(row);
			if (type >= 0 && type != 3 || IsOmitted(row))
				continue;
			for (int col = 0; col < btd.colnum; col++)
				if (cp.lcolumn[col] != null && cp.lcolumn[col].coltotal != 0)
					btd.columnTotals[col] += GetValue(row, col);
		}
	}

	public double ColumnTotal(String heading)
	{
		int col = FindColumn(heading);
		return col < 0 ? 0 : btd.columnTotals[col];
	}

	public double ValueColumnTotal()
	{
		int col = ValueColumn();
		return col < 0 ? 0 : btd.columnTotals[col];
	}

	public double GetValueColumnTotal()
	{
		return ValueColumnTotal();
	}

	// Total of the heading column of the work-up sheet in a cell
	public double GetWUSColumnTotal(int row, int col, String heading)
	{
		Object o = Cell(row, col);
		if (!(o instanceof TableData))
			return 0;
		return ((TableData) o).ColumnTotal(heading);
	}

	public double CalculateCost(int row, int qtyPrecision, int ratePrecision, int costPrecision)
	{
		double qty = Convert.Round(GetValue(row, cp.QtyColumn), qtyPrecision, RoundUp(cp.QtyColumn));
		double rate = Convert.Round(GetValue(row, cp.RateColumn), ratePrecision, RoundUp(cp.RateColumn));
		return Convert.Round(qty * rate, costPrecision, RoundUp(cp.CostColumn));
	}

	public double CalculateRate(int row, int qtyPrecision, int ratePrecision, int costPrecision)
	{
		double qty = Convert.Round(GetValue(row, cp.QtyColumn), qtyPrecision, RoundUp(cp.QtyColumn));
		if (qty == 0)
			return 0;
		double cost = Convert.Round(GetValue(row, cp.CostColumn), costPrecision, RoundUp(cp.CostColumn));
		return Convert.Round(cost / qty, ratePrecision, RoundUp(cp.RateColumn));
	}

	/**
	 * Kind of row from the flag at the start of its unit: '*' 0 (section), '#' 1 (sum, "#=" 5),
	 * '!' 2 (subsection), '%' 3 (percentage, only with a quantity); -1 for an ordinary row.
	 */
	public int SubTotalType(int row)
	{
		String flag = GetString(row, cp.UnitColumn);
		switch (Convert.GetChar(flag, 0))
		{
		case '*':
			return 0;
		case '!':
			return 2;
		case '#':
			return Convert.GetChar(flag, 1) == '=' ? 5 : 1;
		case '%':
			return GetString(row, cp.QtyColumn).length() == 0 ? -1 : 3;
		default:
			return -1;
		}
	}

	// Subtotal rows take no formulas; percentage rows do.
	public boolean IsSubTotalRow(int row)
	{
		int type = SubTotalType(row);
		return type >= 0 && type != 3;
	}

	// A flag starting with "0" omits the row's value.
	public boolean IsOmitted(int row)
	{
		return GetString(row, cp.FlagColumn).startsWith("0");
	}

	// Value of @OMIT(): 0 on an omitted row, else 1
	public Object OmitValue(int row)
	{
		return IsOmitted(row) ? "0" : "1";
	}

	// Recalculates through the open table; without one the column totals are summed again.
	public void Recalculate(boolean all)
	{
		if (ltable != null)
			ltable.Recalculate(all);
		else
			SumColumnTotals();
	}

	// ------------------------------------------------------------------ altered flags

	// Marks the data as needing saving, and the sheets holding it.
	public void SetAsAltered()
	{
		for (TableData t = this; t != null; t = t.masterWS)
			t.btd.alteredFlag = true;
	}

	public void SetAsAltered(boolean altered)
	{
		if (altered)
			SetAsAltered();
		else
			btd.alteredFlag = false;
	}

	public void SetDataAsAltered()
	{
		for (TableData t = this; t != null; t = t.masterWS)
			t.btd.dataAlteredFlag = t.btd.alteredFlag = true;
	}

	// ------------------------------------------------------------------ parents

	public TableData TopMostMasterWS()
	{
		TableData t = this;
		while (t.masterWS != null)
			t = t.masterWS;
		return t;
	}

	// Row of the top sheet that holds this sheet (through the sheets between); -1 for a top sheet.
	public int TopMostParentRow()
	{
		int row = -1;
		for (TableData t = this; t.masterWS != null; t = t.masterWS)
			row = t.RowInMaster();
		return row;
	}

	int RowInMaster()
	{
		if (masterWS == null)
			return -1;
		if (masterWS.Cell(parentRow, parentColumn) == this)
			return parentRow;
		Point p = masterWS.Find(this);
		return p == null ? parentRow : p.y;
	}

	// Section number from the top sheet's file name (<job>.b<n> is section n+1); -1 when not a section.
	public int ElementNumber()
	{
		String name = TopMostMasterWS().dataFilename;
		int pos = name == null ? -1 : name.lastIndexOf(".b");
		if (pos < 0 || !name.substring(pos + 2).matches("\\d+"))
			return -1;
		return Integer.parseInt(name.substring(pos + 2)) + 1;
	}

	// True when no sheet above this one has anything in its heading column on the rows holding it.
	public boolean ParentCellsAreEmpty(String heading)
	{
		for (TableData t = this; t.masterWS != null; t = t.masterWS)
			if (t.masterWS.GetString(t.RowInMaster(), t.masterWS.FindColumn(heading)).length() > 0)
				return false;
		return true;
	}

	public LTable ParentTable()
	{
		return ltable;
	}

	public LWindow ParentWindow()
	{
		if (parentWindow != null && Constants.windowList.get(parentWindow) instanceof LWindow)
			return (LWindow) Constants.windowList.get(parentWindow);
		return ltable != null ? ltable.lwindow : null;
	}

	String ParentCell(int masterCol)
	{
		return masterWS == null ? "" : masterWS.GetValueAt(RowInMaster(), masterCol);
	}

	public String GetParentDescription()
	{
		return masterWS == null ? "" : Utilities.ta.GetText(ParentCell(masterWS.cp.DescriptionColumn));
	}

	public String GetParentUnit()
	{
		return masterWS == null ? "" : ParentCell(masterWS.cp.UnitColumn);
	}

	public String GetParentQty()
	{
		return masterWS == null ? "" : ParentCell(masterWS.cp.QtyColumn);
	}

	public String GetParentBQRef()
	{
		return masterWS == null ? "" : ParentCell(masterWS.cp.BQRefColumn);
	}

	public double GetParentRate()
	{
		return masterWS == null ? 0 : masterWS.GetValue(RowInMaster(), masterWS.cp.RateColumn);
	}

	public double GetParentCost()
	{
		return masterWS == null ? 0 : masterWS.GetValue(RowInMaster(), masterWS.cp.CostColumn);
	}

	// ------------------------------------------------------------------ worksheet jobs

	/**
	 * Puts the build-up of composite resources into the rows that use them: a row whose resource is
	 * a composite in the library res gets a copy of the composite's rate work-up sheet and the
	 * composite flag "+", at every level.
	 */
	public void ConvertComposites(TableData res)
	{
		ConvertComposites(res, 0);
	}

	void ConvertComposites(TableData res, int depth)
	{
		if (depth > 10)
			return;
		for (int row = 0; row < tableData.size(); row++)
		{
			for (int col = 0; col < btd.colnum; col++)
				if (IsTableData(row, col))
					((TableData) Cell(row, col)).ConvertComposites(res, depth + 1);
			String rc = GetResourceCode(row);
			if (rc.length() == 0 || cp.RateColumn < 0 || IsWUS(row, cp.RateColumn))
				continue;
			int resRow = res.Find(rc, res.cp.RCColumn);
			if (!(res.Cell(resRow, res.cp.RateColumn) instanceof TableData))
				continue;
			TableData wus = ((TableData) res.Cell(resRow, res.cp.RateColumn)).Clone();
			wus.dataFilename = "";
			wus.ConvertComposites(res, depth + 1);
			Set(row, cp.RateColumn, wus);
			Set(row, cp.CCColumn, "+");
			SetDataAsAltered();
		}
	}

	public void ConcatenateDescriptions()
	{
		ConcatenateDescriptions(0, tableData.size());
	}

	/**
	 * Joins descriptions split over several rows (rows startRow to endRow-1): a row that holds only
	 * a plain description is joined to the front of the next row's description and removed.
	 * Formatted rows (headings) and subtotal rows are left alone.
	 */
	public void ConcatenateDescriptions(int startRow, int endRow)
	{
		int descCol = cp.DescriptionColumn;
		if (descCol < 0)
			return;
		endRow = Math.min(endRow, tableData.size());
		for (int row = endRow - 2; row >= Math.max(startRow, 0); row--)
		{
			String desc = GetString(row, descCol).trim();
			String next = GetString(row + 1, descCol).trim();
			if (desc.length() == 0 || next.length() == 0 || desc.startsWith("<") || next.startsWith("<")
					|| SubTotalType(row + 1) >= 0 || !IsDescriptionOnly(row))
				continue;
			Set(row + 1, descCol, desc + " " + next);
			tableData.remove(row);
		}
		LinkSubTables();
		SetDataAsAltered();
		DataChanged();
	}

	boolean IsDescriptionOnly(int row)
	{
		for (int col = 0; col < btd.colnum; col++)
			if (col != cp.DescriptionColumn && (IsWUS(row, col) || GetString(row, col).length() > 0))
				return false;
		return true;
	}

	/**
	 * Removes from list the resource codes this sheet uses, in its rows and its work-up sheets. For
	 * the resource library (library true) only the codes used inside its composites count.
	 */
	public void RemoveUsedResourcesFromList(Vector<String> list, boolean library)
	{
		for (int row = 0; row < tableData.size() && list.size() > 0; row++)
		{
			if (!library)
			{
				String rc = GetResourceCode(row);
				for (int ct = list.size() - 1; ct >= 0 && rc.length() > 0; ct--)
					if (list.get(ct).equalsIgnoreCase(rc))
						list.remove(ct);
			}
			for (int col = 0; col < btd.colnum; col++)
				if (IsTableData(row, col))
					((TableData) Cell(row, col)).RemoveUsedResourcesFromList(list, false);
		}
	}

	/**
	 * Collects the lines of this sheet (and its work-up sheets) let to subcontractor vcode into
	 * data, as bqref, description, unit, qty, rate, cost. A row without a code or reference takes
	 * those of the row holding its sheet; factor scales quantities and costs of nested sheets.
	 * Unknown subcontract codes, lines without a reference and references used twice go to
	 * errorList.
	 */
	public void CollectSubcontractData(Vector data, String vcode, String currentScde, String currentBQRef, String location,
			Vector bqrefList, Vector scCodeList, ErrorList errorList, double factor)
	{
		for (int row = 0; row < tableData.size(); row++)
		{
			if (IsSubTotalRow(row))
				continue;
			String ownScde = GetString(row, cp.ScdeColumn).trim();
			String scde = ownScde.length() > 0 ? ownScde : currentScde;
			String ownRef = GetString(row, cp.BQRefColumn).trim();
			String bqref = ownRef.length() > 0 ? ownRef : currentBQRef;
			String desc = GetString(row, cp.DescriptionColumn);
			String where = location + "Row " + (row + 1);
			if (ownScde.length() > 0 && scCodeList != null && scCodeList.indexOf(ownScde.toUpperCase()) < 0)
			{
				if (errorList != null)
					errorList.Add(where + ": invalid Subcontract code '" + ownScde + "'");
				continue;
			}
			if (scde.equalsIgnoreCase(vcode))
			{
				double qty = GetValue(row, cp.QtyColumn);
				double cost = GetValue(row, cp.ValueColumn());
				if (qty == 0 && cost == 0 && desc.length() == 0)
					continue;
				String key = bqref + "\t" + desc;
				if (bqref.length() == 0 && desc.length() == 0 || bqref.length() > 0 && bqrefList.indexOf(key) >= 0)
				{
					if (errorList != null)
						errorList.Add(where + (bqref.length() == 0 ? ": no BQReference" : ": BQReference '" + bqref + "' is used twice"));
					continue;
				}
				bqrefList.add(key);
				Vector line = new Vector();
				line.add(bqref);
				line.add(desc);
				line.add(GetString(row, cp.UnitColumn));
				line.add(Convert.DoubleToString(qty * factor));
				line.add(GetValueAt(row, cp.RateColumn));
				line.add(Convert.DoubleToString(cost * factor));
				data.add(line);
			}
			else
			{
				for (int col = 0; col < btd.colnum; col++)
					if (IsTableData(row, col))
					{
						TableData sub = (TableData) Cell(row, col);
						double f = factor * (col == cp.RateColumn ? GetValue(row, cp.QtyColumn) : 1) / (sub.btd.wsFactor == 0 ? 1 : sub.btd.wsFactor);
						sub.CollectSubcontractData(data, vcode, scde, bqref, where + "->", bqrefList, scCodeList, errorList, f);
					}
			}
		}
	}

	// ------------------------------------------------------------------ import and export

	// Pastes a block of rows (each a Vector of cells) at the selected cell of table.
	public void ImportVectorizedData(Vector data, JTable table)
	{
		int startRow = Math.max(table.getSelectedRow(), 0);
		int startCol = Math.max(table.getSelectedColumn(), 0);
		for (int ct = 0; ct < data.size(); ct++)
		{
			if (!(data.get(ct) instanceof Vector))
				continue;
			Vector line = (Vector) data.get(ct);
			for (int vc = 0; vc < line.size() && startCol + vc < table.getColumnCount(); vc++)
			{
				int col = table.convertColumnIndexToModel(startCol + vc);
				if (!IsWUS(startRow + ct, col))
					Set(startRow + ct, col, line.get(vc) == null ? "" : line.get(vc).toString());
			}
		}
		SumColumnTotals();
		SetDataAsAltered();
		if (table.getModel() instanceof AbstractTableModel)
			((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	/**
	 * Imports the rows read by the import wizard from rowStart (up to rowEnd, exclusive; -1 for all
	 * rows) into columns colStart to colEnd-1, as the wizard maps them. Cells holding work-up
	 * sheets are kept.
	 */
	public void ImportClipFile(int rowStart, int rowEnd, int colStart, int colEnd, ImportWizard iw)
	{
		rowStart = Math.max(rowStart, 0);
		colEnd = Math.min(colEnd, btd.colnum);
		for (int ct = 0; ct < iw.data.size(); ct++)
		{
			int row = rowStart + ct;
			if (rowEnd >= 0 && row >= rowEnd)
				break;
			for (int col = Math.max(colStart, 0); col < colEnd; col++)
			{
				String value = iw.GetField(ct, col);
				if (value != null && !IsWUS(row, col))
					Set(row, col, cp.lcolumn[col].ValidateData(value));
			}
		}
		FinishImport(iw.recalcFlag);
	}

	/**
	 * Imports the rows of source from firstRow to lastRow (1-based; 0 or less for all) into
	 * columns firstColumn to lastColumn (1-based), the columns mapped as iw maps them; append adds
	 * the rows after the existing ones, else they replace them. master, when given, becomes the
	 * sheet holding this one.
	 */
	public void ImportWSFromClipFile(int firstColumn, int lastColumn, int firstRow, int lastRow, ImportWizard iw,
			ImportWizard source, boolean append, TableData master)
	{
		if (master != null)
			masterWS = master;
		if (!append)
			tableData.clear();
		int row = tableData.size();
		int last = lastRow > 0 ? Math.min(lastRow, source.data.size()) : source.data.size();
		for (int ct = Math.max(firstRow - 1, 0); ct < last; ct++, row++)
		{
			Vector srcLine = (Vector) source.data.get(ct);
			Vector line = NewLine();
			for (int col = Math.max(firstColumn - 1, 0); col < Math.min(lastColumn, btd.colnum); col++)
			{
				int srcCol = col < iw.columnMap.length ? iw.columnMap[col] : -1;
				if (srcCol >= 0 && srcCol < srcLine.size())
					line.set(col, cp.lcolumn[col].ValidateData((String) srcLine.get(srcCol)));
			}
			tableData.add(line);
		}
		FinishImport(iw.recalcFlag);
	}

	void FinishImport(boolean recalc)
	{
		SetDataAsAltered();
		if (recalc && ltable != null)
			ltable.Recalculate(false);
		else
			SumColumnTotals();
		DataChanged();
	}

	/**
	 * Writes columns colStart to colEnd of rows rowStart to rowEnd (inclusive) to a clip file: a
	 * line of headings, then a CSV line per row. With includeWUS cells holding work-up sheets
	 * give their value, otherwise they are left empty.
	 */
	public boolean ExportClipFile(int colStart, int colEnd, int rowStart, int rowEnd, String fileName, boolean includeWUS)
	{
		ioFile f = new ioFile(fileName);
		if (!f.Create() || !f.OpenReadWrite())
			return false;
		colStart = Math.max(colStart, 0);
		colEnd = Math.min(colEnd, btd.colnum - 1);
		rowEnd = Math.min(rowEnd, tableData.size() - 1);
		Vector fields = new Vector();
		for (int col = colStart; col <= colEnd; col++)
			fields.add(cp.lcolumn[col].heading);
		f.put_line(CsvLine(fields));
		for (int row = Math.max(rowStart, 0); row <= rowEnd; row++)
		{
			fields.clear();
			for (int col = colStart; col <= colEnd; col++)
				fields.add(IsWUS(row, col) && !includeWUS ? "" : GetString(row, col));
			f.put_line(CsvLine(fields));
		}
		f.close();
		return !f.errorFlag;
	}

	static String CsvLine(Vector fields)
	{
		StringBuilder sb = new StringBuilder();
		for (int ct = 0; ct < fields.size(); ct++)
		{
			if (ct > 0)
				sb.append(",");
			sb.append('"').append(((String) fields.get(ct)).replace("\"", "'").replace("\r", " ").replace("\n", " ")).append('"');
		}
		return sb.toString();
	}

	// Tells the open table that the rows have changed.
	void DataChanged()
	{
		if (ltable != null && ltable.tableModel != null)
			ltable.tableModel.fireTableDataChanged();
	}
}
