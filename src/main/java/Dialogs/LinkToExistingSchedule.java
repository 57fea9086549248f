package Dialogs;

import Common.LMessage;

import FileUtilities.FileUtilities_2;

import Project.Project_2;

import Tables.WSSchedule;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lwst.LTable;
import lwst.TableData;

/**
 * Dialog linking the selected worksheet cell to a schedule already in the project's Schedules
 * folder, taking its value from a chosen column of that schedule.
 */
public class LinkToExistingSchedule extends JDialog
{
	public LinkToExistingSchedule(final Project_2 project, final LTable lt, String scheduleName, boolean modal)
	{
		super(SwingUtilities.getWindowAncestor(lt), "Link to Existing Schedule",
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		final String folder = project.JOBDR + "Schedules/";
		// This is null when the folder is missing. An empty array lets the dialog still open with
		// Link disabled.
		String[] existing = new File(folder).list();
		if (existing == null || existing.length == 0)
		{
			LMessage.Inform(lt, "There are no Schedules in this Project");
			existing = new String[0];
		}
		// Sorting gives a name order that does not depend on the file system.
		Arrays.sort(existing);

		final JComboBox schedules = new JComboBox(existing);
		final JComboBox columns = new JComboBox();
		ActionListener fillColumns = new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				// The value can come from any column of the chosen schedule.
				columns.removeAllItems();
				if (schedules.getSelectedItem() == null) return;
				TableData td = new TableData(folder + schedules.getSelectedItem());
				// There is one entry per column, so the selected index is the column index used
				// for valueColumn.
				for (int col = 0; col < td.btd.colnum; col++)
					columns.addItem(td.cp.lcolumn[col].heading);
				// When the schedule names its value column, that column is preselected; otherwise
				// the first one stays selected.
				int vc = td.FindColumn(td.cp.valueColumnName);
				if (vc > -1) columns.setSelectedIndex(vc);
			}
		};
		// The path is cut to the file name to match the list entries. This is done before the
		// listener is added, and the single direct call below fills the columns once.
		if (scheduleName != null) schedules.setSelectedItem(FileUtilities_2.GetFilename(scheduleName));
		schedules.addActionListener(fillColumns);
		fillColumns.actionPerformed(null);

		JPanel fields = new JPanel(new GridLayout(0, 1, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("Schedule"));
		fields.add(schedules);
		fields.add(new JLabel("Value Column"));
		fields.add(columns);

		JButton ok = new JButton("Link");
		ok.setEnabled(existing.length > 0);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				int row = lt.table.getSelectedRow();
				if (row < 0 || lt.table.getSelectedColumn() < 0)
				{
					LMessage.Inform(LinkToExistingSchedule.this, "Select the cell to link first");
					return;
				}
				WSSchedule schedule = new WSSchedule(project, (String) schedules.getSelectedItem());
				// When there are no columns the index is -1, so this falls back to column 0.
				schedule.valueColumn = Math.max(columns.getSelectedIndex(), 0);
				lt.SetCell(schedule, row, lt.tableModel.WSColumn(lt.table.getSelectedColumn()));
				dispose();
			}
		});
		NewSchedule.LayOut(this, fields, ok, lt);
	}
}
