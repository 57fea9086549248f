package lwst;

import Common.Constants;
import Common.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * A read-only list of rows (a Vector of row Vectors under column headings) in a modal dialog to
 * pick from: Select, Enter or a double click sets result and selectedRow (the row of data) and
 * closes it. Attached to a worksheet (SetWSTable) a double click instead copies the selected cells
 * into that worksheet, as the look-up panel beside a worksheet does.
 */
public class SelectionTable {
	public Vector data, dataList, headings;
	public JTable table;
	public JScrollPane scrollPane;
	public JDialog dlg;
	public JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	public JButton select = new JButton("Select"), cancel = new JButton("Cancel");
	public boolean result = false;
	public int selectedRow = -1;
	LTable wsTable;

	/**
	 * showButtons adds Select and Cancel under the list, multiSelect lets several rows be selected,
	 * extra (may be null) is added before them.
	 */
	public SelectionTable(Vector data, Vector headings, boolean showButtons, boolean multiSelect, JButton extra) {
		// data and dataList start as the same Vector. The model reads data, so data may be
		// replaced and shown again with Reset.
		this.data = dataList = data;
		this.headings = headings;
		table = new JTable(new AbstractTableModel() {
			public int getRowCount() {
				// A null list shows no rows.
				return SelectionTable.this.data == null ? 0 : SelectionTable.this.data.size();
			}

			public int getColumnCount() {
				return SelectionTable.this.headings.size();
			}

			@Override
			public String getColumnName(int col) {
				return String.valueOf(SelectionTable.this.headings.get(col));
			}

			public Object getValueAt(int row, int col) {
				Vector line = (Vector) SelectionTable.this.data.get(row);
				// Short rows show "" for their missing cells.
				return col < line.size() ? line.get(col) : "";
			}
		});
		table.setFont(Constants.systemFont);
		table.setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		// First row preselected so Enter or Select works at once.
		if (table.getRowCount() > 0)
			table.setRowSelectionInterval(0, 0);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					// With a worksheet attached, a double click copies cells and leaves the dialog
					// open.
					if (wsTable != null)
						Transfer();
					else
						select.doClick();
				}
			}
		});
		// Bound on the table itself, this replaces JTable's own Enter (next row). doClick fires
		// Select even when the buttons are not shown.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "select");
		table.getActionMap().put("select", new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				select.doClick();
			}
		});
		scrollPane = new JScrollPane(table);
		select.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectedRow = table.getSelectedRow();
				// Without a selection the dialog stays open and result is unchanged.
				if (selectedRow < 0)
					return;
				result = true;
				dlg.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				result = false;
				dlg.dispose();
			}
		});
		if (extra != null)
			buttons.add(extra);
		if (showButtons) {
			buttons.add(cancel);
			buttons.add(select);
		}
		// Modal without an owner: Show blocks until the dialog is disposed.
		dlg = new JDialog((Frame) null, "Select", true);
		dlg.add(scrollPane, BorderLayout.CENTER);
		dlg.add(buttons, BorderLayout.SOUTH);
		dlg.setSize(500, 400);
		Utilities.AddEscapeAcceleratorKey(dlg);
	}

	/**
	 * As above with Select and Cancel; row is selected first and widths gives the column widths in
	 * characters, such as "6,8,50".
	 */
	public SelectionTable(Vector data, Vector headings, int row, boolean multiSelect, String widths) {
		this(data, headings, true, multiSelect, null);
		Vector w = Utilities.VectorList(widths);
		// Widths are counted in 'M' widths; e.g. "6,8,50" with a 10 pixel M gives 60, 80 and 500
		// pixels.
		int charWidth = table.getFontMetrics(table.getFont()).charWidth('M');
		for (int ct = 0; ct < w.size(); ct++)
			w.set(ct, Integer.toString(charWidth * Integer.parseInt(((String) w.get(ct)).trim())));
		SetColumnWidths(w);
		if (row >= 0 && row < table.getRowCount())
			table.setRowSelectionInterval(row, row);
	}

	public void Show() {
		dlg.setVisible(true);
	}

	// Shows data again after it was changed or replaced.
	public void Reset() {
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	// Widths in pixels, as Strings or Numbers.
	public void SetColumnWidths(Vector widths) {
		for (int ct = 0; widths != null && ct < widths.size() && ct < table.getColumnCount(); ct++) {
			int w = Integer.parseInt(String.valueOf(widths.get(ct)).trim());
			table.getColumnModel().getColumn(ct).setPreferredWidth(w);
			table.getColumnModel().getColumn(ct).setWidth(w);
		}
	}

	public void SetWSTable(LTable lt) {
		wsTable = lt;
	}

	public void Add(JButton button, int position) {
		// A position past the last button appends.
		buttons.add(button, Math.min(position, buttons.getComponentCount()));
		buttons.revalidate();
	}

	public void dispose() {
		dlg.dispose();
		wsTable = null;
	}

	// Copies the selected cells into the attached worksheet at its selected cell.
	void Transfer() {
		int[] rows = table.getSelectedRows(), cols = table.getSelectedColumns();
		int row = wsTable.table.getSelectedRow(), col = wsTable.table.getSelectedColumn();
		if (rows.length == 0 || row < 0 || col < 0 || !wsTable.editable)
			return;
		// With no selected column, the first column is copied.
		if (cols.length == 0)
			cols = new int[] {0};
		// Undo is saved before any cell changes.
		wsTable.SaveForUndo(row, rows.length, Undo.CHANGE);
		if (rows.length == 1 && cols.length == 1)
			wsTable.SetCell(table.getValueAt(rows[0], cols[0]), row, wsTable.table.convertColumnIndexToModel(col));
		else {
			Vector block = new Vector();
			for (int r : rows) {
				Vector line = new Vector();
				for (int c : cols)
					line.add(table.getValueAt(r, c));
				block.add(line);
			}
			// A block goes in at the worksheet's selected cell; cells holding work-up sheets are
			// kept.
			wsTable.td.ImportVectorizedData(block, wsTable.table);
			wsTable.Recalculate(true);
		}
		wsTable.table.requestFocusInWindow();
	}
}
