package lwst;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Helpers for plain JTables (variable lists, dialogs, printed tables): selection, clipboard copy and
 * paste as tab/line separated text, and column widths kept as a comma list such as "60,200,25,".
 * A cell position is a Point(row, column).
 */
public class Table {
	// Gives dest the column widths of src.
	public static void AlignColumnWidths(JTable src, JTable dest) {
		TableColumnModel s = src.getColumnModel(), d = dest.getColumnModel();
		for (int ct = 0; ct < s.getColumnCount() && ct < d.getColumnCount(); ct++) {
			d.getColumn(ct).setPreferredWidth(s.getColumn(ct).getWidth());
			d.getColumn(ct).setWidth(s.getColumn(ct).getWidth());
		}
		// dest takes src's width too, keeping its own height.
		dest.setSize(src.getWidth(), dest.getHeight());
	}

	// Shows text in the header of a column.
	public static void SetTableHeader(JTable table, int col, String text) {
		if (col < 0 || col >= table.getColumnCount())
			return;
		table.getColumnModel().getColumn(col).setHeaderValue(text);
		if (table.getTableHeader() != null)
			table.getTableHeader().repaint();
	}

	public static void ClearTableHeader(JTable table, int col) {
		SetTableHeader(table, col, "");
	}

	public static void ClearSelection(JTable table) {
		table.clearSelection();
	}

	// Puts the selected cells on the system clipboard; cut only says the caller removes them next.
	public static void CopyToClipboard(JTable table, boolean cut) {
		int[] rows = table.getSelectedRows(), cols = table.getSelectedColumns();
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < cols.length; c++) {
				Object o = table.getValueAt(rows[r], cols[c]);
				// Tab between cells, a line break after each row, null as ""; e.g. two rows of two
				// give "a\tb\nc\td\n".
				sb.append(c > 0 ? "\t" : "").append(o == null ? "" : o.toString());
			}
			sb.append("\n");
		}
		// With nothing selected the clipboard keeps its contents.
		if (sb.length() > 0)
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
	}

	public static void DeleteSelection(JTable table) {
		for (int row : table.getSelectedRows())
			for (int col : table.getSelectedColumns())
				if (table.isCellEditable(row, col))
					table.setValueAt("", row, col);
	}

	/**
	 * Each width is followed by a comma, as in "60,200,25,"; SetColumnWidths reads that form.
	 */
	public static String GetColumnWidths(JTable table) {
		StringBuilder sb = new StringBuilder();
		for (int w : GetIntColumnWidths(table))
			sb.append(w).append(",");
		return sb.toString();
	}

	public static int[] GetIntColumnWidths(JTable table) {
		TableColumnModel cm = table.getColumnModel();
		int[] widths = new int[cm.getColumnCount()];
		for (int ct = 0; ct < widths.length; ct++)
			widths[ct] = cm.getColumn(ct).getWidth();
		return widths;
	}

	public static Point GetSelectedCell(JTable table) {
		return new Point(table.getSelectedRow(), table.getSelectedColumn());
	}

	// Pastes clipboard text from the selected cell on, adding rows to a DefaultTableModel as needed.
	public static void PasteFromClipboard(JTable table) {
		try {
			String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			// Without a selection, pasting starts at the top left cell.
			int row = Math.max(table.getSelectedRow(), 0), col = Math.max(table.getSelectedColumn(), 0);
			// Takes CRLF or LF line ends; a trailing line break gives no empty row.
			String[] lines = text.split("\r?\n");
			for (int r = 0; r < lines.length; r++) {
				if (row + r >= table.getRowCount()) {
					// Other models cannot grow, so pasting stops at the last row.
					if (!(table.getModel() instanceof DefaultTableModel))
						break;
					((DefaultTableModel) table.getModel()).addRow(new Object[table.getColumnCount()]);
				}
				// Limit -1 keeps trailing empty cells, so "a\t" also writes "" to the next cell.
				String[] cells = lines[r].split("\t", -1);
				for (int c = 0; c < cells.length && col + c < table.getColumnCount(); c++)
					if (table.isCellEditable(row + r, col + c))
						table.setValueAt(cells[c], row + r, col + c);
			}
		} catch (Exception e) {
			// Any failure, such as no text on the clipboard, only beeps; cells already pasted
			// stay.
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public static void SelectCell(JTable table, Point cell) {
		// Here x is the row and y the column, unlike TableData.Find.
		if (cell == null || cell.x < 0 || cell.x >= table.getRowCount() || cell.y < 0 || cell.y >= table.getColumnCount())
			return;
		table.changeSelection(cell.x, cell.y, false, false);
		table.requestFocusInWindow();
	}

	public static void SetColumnWidths(JTable table, String widths) {
		if (widths == null)
			return;
		String[] w = widths.split(",");
		TableColumnModel cm = table.getColumnModel();
		for (int ct = 0; ct < w.length && ct < cm.getColumnCount(); ct++) {
			try {
				// A bad entry leaves that column's width as it is, and the rest still apply.
				int width = Integer.parseInt(w[ct].trim());
				cm.getColumn(ct).setPreferredWidth(width);
				cm.getColumn(ct).setWidth(width);
			} catch (NumberFormatException e) {
			}
		}
	}

	// Grey level (0 black .. 255 white) of the header's background.
	public static void SetHeaderBackgroundLevel(JTable table, int level) {
		level = Math.max(0, Math.min(255, level));
		if (table.getTableHeader() != null)
			table.getTableHeader().setBackground(new Color(level, level, level));
	}
}
