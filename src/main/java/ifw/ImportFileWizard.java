package ifw;

import Common.LMessage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import lwst.LTable;

/**
 * Modal wizard matching the columns of an imported data file to the columns of a worksheet. For
 * each worksheet column (in view order) the user picks the file column, whether it is a key used
 * to find the row to update and whether it is imported; and whether unmatched rows are added.
 */
public class ImportFileWizard
{
	public boolean result = false;
	public boolean addRecords = false;
	public int maxColumns;
	public boolean[] isKey, doImport;
	public int[] columnOrder;	// file column for each worksheet column, -1 for none
	String[] names;

	public ImportFileWizard(LTable ltable, final Vector data)
	{
		// For null or empty data the dialog is never shown, result stays false and the arrays stay
		// null.
		if (data == null || data.isEmpty()) return;
		maxColumns = ltable.td.btd.colnum;
		names = new String[maxColumns];
		isKey = new boolean[maxColumns];
		doImport = new boolean[maxColumns];
		columnOrder = new int[maxColumns];

		int sourceColumns = 0;
		for (int row = 0; row < data.size(); row++)
			sourceColumns = Math.max(sourceColumns, ((Vector) data.get(row)).size());
		Vector first = (Vector) data.get(0);
		// Entry 0 is "-" for no file column, so a combo index minus one is the file column. For
		// example, index 3 is file column 2.
		String[] sources = new String[sourceColumns + 1];
		sources[0] = "-";
		for (int c = 0; c < sourceColumns; c++)
			sources[c + 1] = (c + 1) + ": " + (c < first.size() && first.get(c) instanceof String ? Strip((String) first.get(c)) : "");

		// The dialog is application-modal, so the constructor returns only after Import or Cancel
		// disposes it.
		final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(ltable), "Import File Wizard", JDialog.ModalityType.APPLICATION_MODAL);
		JPanel grid = new JPanel(new GridLayout(0, 4, 5, 2));
		grid.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		grid.add(new JLabel("<html><b>Worksheet Column</b></html>"));
		grid.add(new JLabel("<html><b>File Column</b></html>"));
		grid.add(new JLabel("<html><b>Match on</b></html>"));
		grid.add(new JLabel("<html><b>Import</b></html>"));
		final JComboBox[] from = new JComboBox[maxColumns];
		final JCheckBox[] key = new JCheckBox[maxColumns], imp = new JCheckBox[maxColumns];
		boolean headed = false;
		for (int col = 0; col < maxColumns; col++)
		{
			try
			{
				// WSColumn maps view order to worksheet order. On any exception, the column at the
				// same index is used instead.
				names[col] = ltable.td.cp.lcolumn[ltable.tableModel.WSColumn(col)].heading;
			}
			catch (Exception e)
			{
				names[col] = ltable.td.cp.lcolumn[col].heading;
			}
			from[col] = new JComboBox(sources);
			// A file column headed like the worksheet column is proposed, else the one in the same place.
			int match = -1;
			// If several file headings match, the last one wins. Matching ignores case and quotes.
			for (int c = 0; c < first.size(); c++)
				if (first.get(c) instanceof String && Strip((String) first.get(c)).equalsIgnoreCase(names[col]))
					match = c;
			headed |= match > -1;
			// The fallback to the same position applies only if the widest line has that many
			// columns. Otherwise the combo shows "-".
			from[col].setSelectedIndex(match > -1 ? match + 1 : (col < sourceColumns ? col + 1 : 0));
			key[col] = new JCheckBox();
			imp[col] = new JCheckBox();
			grid.add(new JLabel(names[col]));
			grid.add(from[col]);
			grid.add(key[col]);
			grid.add(imp[col]);
		}
		final JCheckBox headings = new JCheckBox("The first line holds column headings (not imported)", headed);
		final JCheckBox add = new JCheckBox("Add rows not found in the worksheet", false);
		JPanel options = new JPanel(new GridLayout(0, 1));
		options.add(headings);
		options.add(add);

		final int width = sourceColumns;
		JButton ok = new JButton("Import");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				boolean anyKey = false;
				for (int col = 0; col < maxColumns; col++)
				{
					columnOrder[col] = from[col].getSelectedIndex() - 1;
					isKey[col] = key[col].isSelected();
					doImport[col] = imp[col].isSelected();
					// The dialog stays open until every key or imported column has a file column.
					if ((isKey[col] || doImport[col]) && columnOrder[col] < 0)
					{
						LMessage.Inform(d, "Choose the File Column for '" + names[col] + "'");
						return;
					}
					anyKey |= isKey[col];
				}
				if (!anyKey)
				{
					LMessage.Inform(d, "Tick at least one column to match rows on");
					return;
				}
				addRecords = add.isSelected();
				// This removes the first line from the caller's vector. The padding width was
				// taken before removal, from the widest line.
				if (headings.isSelected())
					data.remove(0);
				// Short lines are padded so every chosen file column can be read.
				for (int row = 0; row < data.size(); row++)
					while (((Vector) data.get(row)).size() < width)
						((Vector) data.get(row)).add("");
				result = true;
				d.dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {d.dispose();}
		});
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		buttons.add(ok);
		JPanel south = new JPanel(new BorderLayout());
		south.add(options, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		d.getContentPane().add(new JScrollPane(grid), BorderLayout.CENTER);
		d.getContentPane().add(south, BorderLayout.SOUTH);
		d.pack();
		d.setSize(Math.min(d.getWidth() + 20, 700), Math.min(d.getHeight(), 600));
		d.setLocationRelativeTo(ltable);
		d.setVisible(true);
	}

	static String Strip(String s)
	{
		return s.replaceAll("\"", "").trim();
	}

	/** Heading of worksheet column col (view order). */
	public String GetHeaderName(int col)
	{
		return names[col];
	}

	/** File column chosen for the worksheet column with this heading, -1 when none. */
	public int GetHeaderIndex(String name)
	{
		// Headings are compared exactly. Results are meaningful only when result is true.
		for (int col = 0; col < maxColumns; col++)
			if (names[col].equals(name))
				return columnOrder[col];
		return -1;
	}
}
