package Default;

import Common.LMessage;

import FileUtilities.FileUtilities_2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog for importing an Excel workbook: the workbook (chosen in the given folder), the
 * workbook column of each worksheet field, and how rows are read. The caller reads accept,
 * fileName, the columns and the check boxes after the constructor returns.
 */
public class ImportXLSOptions extends JDialog {

	public boolean accept = false;
	public String fileName = "";
	/**
	 * 0-based column indexes, with 0 for column A; set only when OK is accepted.
	 */
	public int bqCol, descCol, unitCol, qtyCol, rateCol, costCol;
	public JCheckBox headedOnFirstRow = new JCheckBox("Headed on first row", true);
	public JCheckBox specialUnits = new JCheckBox("Special units (NOID, HEAD)");
	public JCheckBox underlineHeadings = new JCheckBox("Underline headings");
	public JCheckBox boldHeadings = new JCheckBox("Bold HEAD1 headings");

	JTextField file = new JTextField(30);
	String[] fields = {"BQRef", "Description", "Unit", "Qty", "Rate", "Cost"};
	/**
	 * Parallel to fields; the OK handler reads them in this order.
	 */
	JComboBox[] columns = new JComboBox[fields.length];

	public ImportXLSOptions(final String folder) {
		setTitle("Import Excel Workbook");
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel filePanel = new JPanel(new BorderLayout(5, 0));
		JButton browse = new JButton("Browse");
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// An empty result leaves the path already in the field unchanged.
				String chosen = FileUtilities_2.ChooseFile(ImportXLSOptions.this, folder, ".XLS", false);
				if (chosen.length() > 0) file.setText(chosen);
			}
		});
		filePanel.add(new JLabel("Workbook"), BorderLayout.LINE_START);
		filePanel.add(file, BorderLayout.CENTER);
		filePanel.add(browse, BorderLayout.LINE_END);

		// Column A, B, C ... of each sheet for each field, by default in the order of the fields.
		String[] letters = new String[26];
		for (int ct = 0; ct < letters.length; ct++) letters[ct] = String.valueOf((char) ('A' + ct));
		JPanel columnPanel = new JPanel(new GridLayout(0, 2, 5, 2));
		columnPanel.setBorder(BorderFactory.createTitledBorder("Workbook columns"));
		for (int ct = 0; ct < fields.length; ct++) {
			columns[ct] = new JComboBox(letters);
			// Field n starts on the nth letter; only columns A to Z can be chosen.
			columns[ct].setSelectedIndex(ct);
			columnPanel.add(new JLabel(fields[ct]));
			columnPanel.add(columns[ct]);
		}

		JPanel optionPanel = new JPanel(new GridLayout(0, 1));
		optionPanel.add(headedOnFirstRow);
		optionPanel.add(specialUnits);
		optionPanel.add(underlineHeadings);
		optionPanel.add(boldHeadings);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only checks that the path names an existing file.
				if (!new File(file.getText()).isFile()) {
					LMessage.Inform(ImportXLSOptions.this, "Choose an existing Excel Workbook");
					return;
				}
				fileName = file.getText();
				bqCol = columns[0].getSelectedIndex();
				descCol = columns[1].getSelectedIndex();
				unitCol = columns[2].getSelectedIndex();
				qtyCol = columns[3].getSelectedIndex();
				rateCol = columns[4].getSelectedIndex();
				costCol = columns[5].getSelectedIndex();
				// accept becomes true only here. Cancel or closing the window leaves it false and
				// the columns at 0.
				accept = true;
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(cancel);
		buttonPanel.add(ok);

		JPanel centre = new JPanel(new BorderLayout());
		centre.add(columnPanel, BorderLayout.CENTER);
		centre.add(optionPanel, BorderLayout.LINE_END);
		getContentPane().add(filePanel, BorderLayout.PAGE_START);
		getContentPane().add(centre, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo(null);
		// Being modal, this blocks until OK, Cancel or closing disposes the dialog.
		setVisible(true);
	}
}
