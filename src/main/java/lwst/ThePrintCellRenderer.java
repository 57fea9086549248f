package lwst;

import Common.Utilities;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for printed tables (cells and headers): black on white in the table's font, numbers on
 * the right, headings centred and boxed, cell markup (bold etc.) removed.
 */
public class ThePrintCellRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String text = value == null ? "" : Utilities.ta.GetText(value.toString());
		// Selection and focus are passed as false so printed cells carry no highlight.
		super.getTableCellRendererComponent(table, text, false, false, row, column);
		setFont(table.getFont());
		setBackground(Color.white);
		setForeground(Color.black);
		// A negative row means a header cell.
		if (row < 0) {
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorder(BorderFactory.createLineBorder(Color.black));
		} else
			setHorizontalAlignment(value instanceof Number || text.matches("-?[\\d,]*\\.?\\d+") ? SwingConstants.RIGHT : SwingConstants.LEFT);
		return this;
	}
}
