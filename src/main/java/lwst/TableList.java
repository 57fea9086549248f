package lwst;

import Common.Constants;

/**
 * The tables open under a project or a table (worksheet windows, work-up sheets, lists): a slot
 * array in which closed tables leave empty slots. tableNumber counts the open tables and
 * maximumTableNumber is one past the highest slot in use.
 */
public class TableList
{
	public LTable table[] = new LTable[100];
	public int tableNumber = 0;
	public int maximumTableNumber = 0;

	public void Add(LTable lt)
	{
		int slot = -1;
		// A single pass both detects a table that is already listed and finds the first empty
		// slot.
		for (int ct = 0; ct < table.length; ct++)
		{
			// Adding a table that is already listed changes nothing, so tableNumber is not counted
			// twice.
			if (table[ct] == lt)
				return;
			if (table[ct] == null && slot < 0)
				slot = ct;
		}
		// When every slot is full the array doubles. For example, 100 slots become 200 and the new
		// table takes slot 100.
		if (slot < 0)
		{
			LTable bigger[] = new LTable[table.length * 2];
			System.arraycopy(table, 0, bigger, 0, table.length);
			slot = table.length;
			table = bigger;
		}
		table[slot] = lt;
		tableNumber++;
		maximumTableNumber = Math.max(maximumTableNumber, slot + 1);
	}

	public void Remove(LTable lt)
	{
		// Removing a table that is not listed leaves tableNumber unchanged.
		for (int ct = 0; ct < maximumTableNumber; ct++)
			if (table[ct] == lt)
			{
				table[ct] = null;
				tableNumber--;
				break;
			}
		// Trailing empty slots are trimmed. For example, with slots 0 and 3 in use, removing slot
		// 3 leaves maximumTableNumber at 1.
		while (maximumTableNumber > 0 && table[maximumTableNumber - 1] == null)
			maximumTableNumber--;
	}

	// Finds an open table by its id
	public LTable Find(String id)
	{
		for (int ct = 0; ct < maximumTableNumber; ct++)
			if (table[ct] != null && table[ct].id != null && table[ct].id.equals(id))
				return table[ct];
		return null;
	}

	// Finds the open estimate worksheet of an element (section)
	public LTable FindElementTable(int element)
	{
		for (int ct = 0; ct < maximumTableNumber; ct++)
			if (table[ct] != null && table[ct].td != null && table[ct].td.btd.moduleType == Constants.ews_fl
					&& table[ct].ElementNumber() == element)
				return table[ct];
		return null;
	}
}
