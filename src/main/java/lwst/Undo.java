package lwst;

import java.util.Vector;

/**
 * Undo history of a table: before an edit the table saves a step (Save) and Restore takes back the
 * last one. A WORKSHEET step keeps a copy of the whole sheet, CHANGE and DELETE steps copies of the
 * rows about to change or go, an INSERT step where rows are about to be inserted.
 */
public class Undo
{
	public static final int CHANGE = 0;
	public static final int INSERT = 1;
	public static final int DELETE = 2;
	public static final int WORKSHEET = 3;
	static final int maxSteps = 50;

	LTable ltable;
	Vector steps = new Vector();			// each step: {type, row, count, saved data}

	public Undo(LTable lt)
	{
		ltable = lt;
	}

	public void Save(int type, int row, int count)
	{
		TableData td = ltable.td;
		Object saved = null;
		// A CHANGE with a negative row covers the whole sheet, so it is saved as a WORKSHEET step.
		if (type == WORKSHEET || (type == CHANGE && row < 0))
		{
			type = WORKSHEET;
			saved = td.Clone();
		}
		else if (type == CHANGE || type == DELETE)
		{
			Vector rows = new Vector();
			// Rows past the end are clipped, so fewer than count rows may be saved.
			for (int ct = row; ct < Math.min(row + count, td.tableData.size()); ct++)
				rows.add(td.tableData.get(ct));
			// Deep copied so that later edits to these rows do not alter the saved step.
			saved = TableData.DeepCopy(rows);
		}
		// An INSERT step saves no data. Restore removes count rows at row.
		steps.add(new Object[] {type, row, count, saved});
		// Only the 50 most recent steps are kept, and the oldest is dropped first.
		if (steps.size() > maxSteps)
			steps.remove(0);
	}

	// Takes back the last step saved; false when there is none.
	public boolean Restore()
	{
		if (steps.size() == 0)
			return false;
		Object step[] = (Object[]) steps.remove(steps.size() - 1);
		int type = (Integer) step[0];
		int row = (Integer) step[1];
		int count = (Integer) step[2];
		TableData td = ltable.td;
		if (type == WORKSHEET)
		{
			TableData saved = (TableData) step[3];
			td.btd = saved.btd;
			td.cp = saved.cp;
			td.tableData.clear();				// the same Vector stays shared with the table model
			td.tableData.addAll(saved.tableData);
		}
		else if (type == INSERT)
		{
			// Stops early if the table has become shorter.
			for (int ct = 0; ct < count && row >= 0 && row < td.tableData.size(); ct++)
				td.tableData.remove(row);
		}
		else
		{
			Vector rows = (Vector) step[3];
			for (int ct = 0; ct < rows.size(); ct++)
				if (type == DELETE)
					td.tableData.insertElementAt(rows.get(ct), Math.min(row + ct, td.tableData.size()));
				else if (row + ct < td.tableData.size())
					td.tableData.set(row + ct, rows.get(ct));
		}
		// Restored rows are copies, so sub-table links are rebuilt.
		td.LinkSubTables();
		if (type != WORKSHEET)
			td.SumColumnTotals();
		td.SetDataAsAltered();
		td.DataChanged();
		return true;
	}

	public void Clear()
	{
		steps.clear();
	}
}
