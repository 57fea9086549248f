package lwst;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * A worksheet's own variables, used in its formulas as {code}: rows of code, description, unit and
 * value. A value may be a work-up sheet (TableData), whose value-column total is then the value.
 */
public class TableVariables implements Serializable
{
	static final long serialVersionUID = 3001L;
	public Vector data = Utilities.CreateBlankVector(Constants.maxVariables, 4);

	// Value of a variable, or null when no row has this code
	public String GetValue(String code)
	{
		int row = Find(code);
		if (row < 0)
			return null;
		// Column 3 holds the value, column 1 the description and column 2 the unit.
		Object value = Cell(row, 3);
		if (value instanceof TableData)
			return Convert.DoubleToString(((TableData) value).GetValueColumnTotal());
		// An empty value reads as "", so null means only that the code is missing.
		return value == null ? "" : value.toString();
	}

	public void SetValue(String code, String value)
	{
		Add(code, value, "", "");
	}

	/**
	 * Sets a variable's value, adding the variable (in the first empty row, else at the end) when
	 * it does not exist; a description or unit that is given replaces the old one. Returns true
	 * when anything changed.
	 */
	public boolean Add(String code, String value, String desc, String unit)
	{
		// code must not be null. A code that is empty after trimming is refused.
		code = code.trim();
		if (code.length() == 0)
			return false;
		int row = Find(code);
		if (row < 0)
		{
			// Reuses the first row whose code is an empty string, otherwise appends. A fresh line
			// replaces whatever that row held before.
			row = Find("");
			Vector line = Utilities.CreateBlankVector(4);
			if (row < 0)
			{
				data.add(line);
				row = data.size() - 1;
			}
			else
				data.set(row, line);
			line.set(0, code);
		}
		Vector line = (Vector) data.get(row);
		// Short rows are padded so that setting columns 1 to 3 cannot throw.
		while (line.size() < 4)
			line.add("");
		// value must not be null.
		boolean altered = !value.equals(line.get(3));
		line.set(3, value);
		// A null or empty description or unit keeps the old one, so neither can be cleared here.
		if (desc != null && desc.length() > 0 && !desc.equals(line.get(1)))
		{
			line.set(1, desc);
			altered = true;
		}
		if (unit != null && unit.length() > 0 && !unit.equals(line.get(2)))
		{
			line.set(2, unit);
			altered = true;
		}
		return altered;
	}

	// Pops up the variables at screenPoint; the one chosen is inserted into field as {code}.
	public void Select(final JTextComponent field, Point screenPoint)
	{
		JPopupMenu pum = new JPopupMenu();
		for (int row = 0; row < data.size(); row++)
		{
			final String code = (String) Cell(row, 0);
			// Rows without a code are left out of the menu.
			if (code == null || code.length() == 0)
				continue;
			String desc = (String) Cell(row, 1);
			JMenuItem item = new JMenuItem(desc == null || desc.length() == 0 ? code : code + " - " + desc);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					field.replaceSelection("{" + code + "}");
					field.requestFocusInWindow();
				}
			});
			pum.add(item);
		}
		// The placeholder item has no listener, so choosing it does nothing.
		if (pum.getComponentCount() == 0)
			pum.add(new JMenuItem("No Worksheet Variables"));
		// show takes coordinates relative to field. A copy is converted so the caller's point is
		// left unchanged.
		Point p = new Point(screenPoint);
		SwingUtilities.convertPointFromScreen(p, field);
		pum.show(field, p.x, p.y);
	}

	/**
	 * Exact, case-sensitive match on column 0. The first matching row wins and -1 means none.
	 */
	int Find(String code)
	{
		for (int row = 0; row < data.size(); row++)
		{
			Object o = Cell(row, 0);
			if (o != null && o.toString().equals(code))
				return row;
		}
		return -1;
	}

	Object Cell(int row, int col)
	{
		Vector line = (Vector) data.get(row);
		// Columns past the end of a short row read as null instead of throwing.
		return col < line.size() ? line.get(col) : null;
	}
}
