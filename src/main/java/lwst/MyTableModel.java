package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The table model of an LTable: its rows are the TableData's own row Vectors and its columns the
 * worksheet columns in their order, so a model column is a worksheet column. The display order
 * is the column order; MoveColumn reorders the data itself. Values shown are the table's
 * evaluated cell values, edits go through LTable.SetValueAt, and recalculation runs the rows
 * through the table's RecalculateRow.
 */
public class MyTableModel extends DefaultTableModel {
	public LTable ltable;
	public TableData td;
	public JTable table;
	public Vector data;
	public Vector<String> allColumnNames = new Vector<String>();
	public Vector columnNames = new Vector(), columnPositions = new Vector();
	/**
	 * Set to stop Recalculate between rows; Recalculate clears it when it starts.
	 */
	public boolean abortRecalc = false;

	/** A model of td not yet attached to a table (Init attaches it). */
	public MyTableModel(TableData td) {
		this.td = td;
		Init(null, td.tableData, null);
	}

	public MyTableModel(LTable lt, Vector data, Vector headings) {
		td = lt.td;
		Init(lt, data, headings);
	}

	/** Attaches the model to lt and its rows data (null: the TableData's); the column names are the data's headings. */
	public void Init(LTable lt, Vector data, Vector headings) {
		ltable = lt;
		if (lt != null && lt.td != null)
			td = lt.td;
		this.data = data != null ? data : td.tableData;
		// The model shares the TableData's own row Vector, so rows added to or cleared from
		// td.tableData show here. TableData therefore refills that Vector rather than replacing
		// it.
		dataVector = this.data;
		table = lt == null ? null : lt.table;
		Rebuild();
		InitPositions(td);
	}

	// Column names again from the TableData, after columns were added, removed, renamed or moved.
	public void Rebuild() {
		allColumnNames = new Vector<String>();
		for (int ct = 0; ct < td.btd.colnum; ct++)
			allColumnNames.add(td.cp.lcolumn[ct].heading);
		// Hidden columns stay model columns; columnNames lists only the visible headings.
		columnIdentifiers = new Vector(allColumnNames);
		columnNames = new Vector();
		for (int ct = 0; ct < td.btd.colnum; ct++)
			if (!td.cp.lcolumn[ct].hidden)
				columnNames.add(allColumnNames.get(ct));
		// A structure change rebuilds the JTable's columns and drops their widths, so the widths
		// are set again next.
		fireTableStructureChanged();
		if (ltable != null && ltable.table != null)
			ltable.SetColumnWidths();
	}

	// columnPositions: the headings in their display position order.
	public void InitPositions(TableData t) {
		columnPositions = new Vector();
		// Headings in position order; a position held by two columns lists both, in column order.
		for (int pos = 0; pos < t.btd.colnum; pos++)
			for (int ct = 0; ct < t.btd.colnum; ct++)
				if (t.cp.lcolumn[ct].position == pos)
					columnPositions.add(t.cp.lcolumn[ct].heading);
		// Columns whose position matched no slot (out of range) are added at the end, so every
		// heading appears once.
		for (int ct = 0; ct < t.btd.colnum; ct++)
			if (!columnPositions.contains(t.cp.lcolumn[ct].heading))
				columnPositions.add(t.cp.lcolumn[ct].heading);
	}

	// Positions in ascending column order again.
	public void InitPositions() {
		for (int ct = 0; ct < td.btd.colnum; ct++)
			td.cp.lcolumn[ct].position = td.cp.position[ct] = ct;
		InitPositions(td);
	}

	@Override
	public int getColumnCount() {
		return allColumnNames == null ? 0 : allColumnNames.size();
	}

	@Override
	public String getColumnName(int col) {
		return allColumnNames.get(col);
	}

	@Override
	public Class getColumnClass(int col) {
		return td.cp.lcolumn[col].column_format_type == Constants.boolean_format ? Boolean.class : Object.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object o = td.Cell(row, col);
		// Booleans come back as stored so boolean-format columns (class Boolean) show check boxes.
		// Without a table the stored cell is shown.
		if (ltable == null || o instanceof Boolean)
			return o;
		return ltable.GetCellValue(row, col);
	}

	public Object getValueAt(int row, String heading) {
		return getValueAt(row, td.FindColumn(heading));
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (ltable != null)
			ltable.SetValueAt(value, row, col);
		else
			td.SetCell(value, row, col);
		fireTableRowsUpdated(row, row);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return ltable != null && ltable.IsCellEditable(row, col);
	}

	// The model column of a worksheet column: the same column.
	public int ViewColumn(int wsCol) {
		return wsCol;
	}

	// The worksheet column shown at a table column.
	public int WSColumn(int viewCol) {
		// Dragging columns in the JTable reorders the view only, so the view index is converted to
		// the model column.
		return table == null || viewCol < 0 ? viewCol : table.convertColumnIndexToModel(viewCol);
	}

	public String ViewColumnName(int col) {
		return col < 0 || col >= allColumnNames.size() ? "" : allColumnNames.get(col);
	}

	public int FindColumn(String heading, Vector list) {
		for (int ct = 0; heading != null && ct < list.size(); ct++)
			if (heading.equalsIgnoreCase(String.valueOf(list.get(ct))))
				return ct;
		return -1;
	}

	public String getColumnList() {
		return td.cp.ColumnList();
	}

	public int GetColumnWidth(String heading) {
		int col = td.FindColumn(heading);
		if (col < 0)
			return 0;
		return table == null ? td.cp.lcolumn[col].cwidth : table.getColumnModel().getColumn(col).getWidth();
	}

	public double Round(double val, int row, int col) {
		// Two decimal places when there is no table.
		return Convert.Round(val, ltable == null ? 2 : ltable.Precision(col), td.cp.lcolumn[col].round == Constants.round_up);
	}

	// ---------------------------------------------------------------- recalculation

	public void Recalculate() {
		// Needs an attached LTable. Totals are cleared first, and autoRecalc stays true only while
		// the rows run; abortRecalc stops between rows.
		abortRecalc = false;
		td.GetMajorColumns();
		td.ClearColumnTotals();
		td.autoRecalc = true;
		for (int row = 0; row < td.Size() && !abortRecalc; row++)
			ltable.RecalculateRow(row, -1, true);
		td.autoRecalc = false;
		if (td.Size() > 0)
			fireTableRowsUpdated(0, td.Size() - 1);
		ltable.ShowColumnTotals();
	}

	public void RecalculateRow(int row, int ignoreCol, boolean recalculating) {
		ltable.RecalculateRow(row, ignoreCol, recalculating);
	}

	public void RecalculateCell(int row, int col) {
		ltable.RecalculateCell(row, col);
		fireTableCellUpdated(row, col);
	}

	public void RecalculateCurrentCell() {
		if (table == null || table.getSelectedRow() < 0)
			return;
		ltable.RecalculateRow(table.getSelectedRow(), -1, false);
		ltable.ShowColumnTotals();
	}

	// Brings the shown rows up to date with the data, keeping the selected cell.
	public void Update() {
		// The selection is read before fireTableDataChanged, which clears it. It is restored only
		// if the row still exists.
		int row = table == null ? -1 : table.getSelectedRow(), col = row < 0 ? -1 : table.getSelectedColumn();
		fireTableDataChanged();
		if (row >= 0 && row < getRowCount() && col >= 0)
			table.changeSelection(row, col, false, false);
		if (ltable != null)
			ltable.ShowColumnTotals();
	}

	// ---------------------------------------------------------------- columns

	/** Adds a column set up like column afterCol, after it (-1: a plain one at the end); null when it exists or there is no room. */
	public LColumn AddColumn(String heading, int afterCol) {
		// Null when the heading exists or lcolumn is full (Constants.maxcols entries).
		if (td.FindColumn(heading) >= 0 || td.btd.colnum >= td.cp.lcolumn.length)
			return null;
		LColumn lc = afterCol < 0 ? new LColumn() : (LColumn) td.cp.lcolumn[afterCol].clone();
		lc.heading = heading;
		AppendColumn(lc);
		// The column is appended at the end first, then moved. With afterCol -1, or the last
		// column, the target is the new column's own index and nothing moves.
		MoveColumn(heading, afterCol < 0 ? td.btd.colnum - 1 : afterCol + 1);
		return lc;
	}

	/** Adds a column set up like column likeHeading, after it. */
	public boolean AddColumn(String heading, String likeHeading) {
		int like = td.FindColumn(likeHeading);
		if (like < 0 || td.FindColumn(heading) >= 0 || td.btd.colnum >= td.cp.lcolumn.length)
			return false;
		LColumn lc = (LColumn) td.cp.lcolumn[like].clone();
		lc.heading = heading;
		AppendColumn(lc);
		MoveColumn(heading, like + 1);
		return true;
	}

	void AppendColumn(LColumn lc) {
		// Rows are assumed to hold exactly colnum cells (Load pads them), so the appended cell
		// lands at index n.
		int n = td.btd.colnum;
		for (Object line : td.tableData)
			((Vector) line).add(lc.column_format_type == Constants.boolean_format ? (Object) Boolean.FALSE : "");
		lc.position = n;
		td.cp.lcolumn[n] = lc;
		td.cp.position[n] = n;
		td.btd.columnTotals[n] = 0;
		// colnum grows only after the rows and arrays hold the new column, and Rebuild runs last
		// so it sees it.
		td.btd.colnum++;
		td.GetMajorColumns();
		td.SetAsAltered();
		Rebuild();
	}

	// Adds a column like the selected one, under a name the user gives.
	public void DuplicateColumn() {
		int col = WSColumn(table.getSelectedColumn());
		if (col < 0 || (ltable != null && !ltable.CanModify(true)))
			return;
		// Suggests the selected heading with "2" added, e.g. "RATE2".
		String heading = LMessage.Request(table, "Name of the new column", td.cp.lcolumn[col].heading + "2");
		if (heading == null || heading.trim().length() == 0)
			return;
		if (!AddColumn(heading.trim(), td.cp.lcolumn[col].heading))
			LMessage.Inform(table, "Column '" + heading + "' already exists");
	}

	public void DeleteColumn(String heading) {
		DeleteColumn(heading, true);
	}

	public void DeleteColumn(String heading, boolean confirm) {
		int col = td.FindColumn(heading), n = td.btd.colnum;
		if (col < 0 || (confirm && !LMessage.Confirm(table, "Remove column '" + heading + "' and its data")))
			return;
		for (Object line : td.tableData)
			if (((Vector) line).size() > col)
				((Vector) line).remove(col);
		// Shifts the later columns down one; e.g. n 5, col 1: entries 2..4 move to 1..3.
		System.arraycopy(td.cp.lcolumn, col + 1, td.cp.lcolumn, col, n - col - 1);
		System.arraycopy(td.btd.columnTotals, col + 1, td.btd.columnTotals, col, n - col - 1);
		// The freed last slot is nulled, since heading searches stop at the first null entry.
		td.cp.lcolumn[n - 1] = null;
		td.btd.columnTotals[n - 1] = 0;
		td.btd.colnum--;
		Renumber();
		if (ltable != null)
			ltable.Recalculate(true);
	}

	/** Moves a column, with its data, to column index to. */
	public void MoveColumn(String heading, int to) {
		int from = td.FindColumn(heading), n = td.btd.colnum;
		if (from < 0 || to < 0 || to >= n || from == to)
			return;
		for (Object line : td.tableData) {
			Vector v = (Vector) line;
			// Rows too short to hold both indexes are left as they are.
			if (v.size() > Math.max(from, to))
				v.add(to, v.remove(from));
		}
		LColumn lc = td.cp.lcolumn[from];
		double total = td.btd.columnTotals[from];
		// Columns between the two indexes shift one place toward from. E.g. from 1 to 3: entries 2
		// and 3 move to 1 and 2, and the column lands at 3. Its total moves with it.
		if (from < to) {
			System.arraycopy(td.cp.lcolumn, from + 1, td.cp.lcolumn, from, to - from);
			System.arraycopy(td.btd.columnTotals, from + 1, td.btd.columnTotals, from, to - from);
		} else {
			System.arraycopy(td.cp.lcolumn, to, td.cp.lcolumn, to + 1, from - to);
			System.arraycopy(td.btd.columnTotals, to, td.btd.columnTotals, to + 1, from - to);
		}
		td.cp.lcolumn[to] = lc;
		td.btd.columnTotals[to] = total;
		Renumber();
	}

	// Positions follow the column order again after a structure change.
	void Renumber() {
		for (int ct = 0; ct < td.btd.colnum; ct++)
			td.cp.lcolumn[ct].position = td.cp.position[ct] = ct;
		td.GetMajorColumns();
		td.SetAsAltered();
		Rebuild();
		InitPositions(td);
	}

	public void SetColumnVisibility(String heading, boolean visible) {
		int col = td.FindColumn(heading);
		if (col < 0)
			return;
		td.cp.lcolumn[col].hidden = !visible;
		td.SetAsAltered();
		Rebuild();
	}

	public void SetAllColumnsVisible() {
		for (int ct = 0; ct < td.btd.colnum; ct++)
			td.cp.lcolumn[ct].hidden = false;
		td.SetAsAltered();
		Rebuild();
	}

	// Shows or hides the columns named in the comma list ccList (the cost categories).
	public void ShowCCColumns(String ccList, boolean show) {
		// Each name is trimmed; names without a column are skipped.
		for (String cc : ccList.split(",")) {
			int col = td.FindColumn(cc.trim());
			if (col >= 0)
				td.cp.lcolumn[col].hidden = !show;
		}
		td.SetAsAltered();
		Rebuild();
	}

	// Gives the work-up sheets of the selected column the column's work-up sheet type.
	public void ResetWUSType() {
		int col = WSColumn(table.getSelectedColumn());
		if (col < 0 || td.cp.lcolumn[col].workup_sheet_type == 0)
			return;
		int type = td.cp.lcolumn[col].workup_sheet_type;
		// Work-up types 3 and 4 (as on QTY and RATE in TableData.Init) give qwus_fl and rwus_fl;
		// any other non-zero type gives cwus_fl.
		int moduleType = type == 3 ? Constants.qwus_fl : type == 4 ? Constants.rwus_fl : Constants.cwus_fl;
		for (int row = 0; row < td.Size(); row++)
			if (td.IsTableData(row, col))
				((TableData) td.Cell(row, col)).btd.moduleType = moduleType;
		td.SetAsAltered();
	}
}
