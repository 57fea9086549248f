package Dialogs;

import Common.LMessage;

import FileUtilities.FileUtilities_2;

import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Modal dialog naming a new worksheet schedule: either a fresh one (made from the default
 * template) or a duplicate of a schedule already in the project's Schedules folder. The caller
 * reads create / duplicate, scheduleName and sourceSchedule once it closes.
 */
public class NewSchedule extends JDialog
{
	/**
	 * On Create exactly one of create and duplicate becomes true; Cancel leaves both false and
	 * both strings empty.
	 */
	public boolean create = false, duplicate = false;
	public String scheduleName = "", sourceSchedule = "";

	public NewSchedule(Project_2 project, Window owner)
	{
		super(owner, "New Schedule", ModalityType.APPLICATION_MODAL);
		final String folder = project.JOBDR + "Schedules/";
		// File.list returns null when the folder does not exist or cannot be listed, so that case
		// is treated as an empty folder.
		String[] existing = new File(folder).list();
		if (existing == null) existing = new String[0];
		Arrays.sort(existing);

		final JTextField name = new JTextField(20);
		final JRadioButton fresh = new JRadioButton("New from the Default Template", true);
		final JRadioButton copy = new JRadioButton("Duplicate of an existing Schedule", false);
		final JComboBox source = new JComboBox(existing);
		ButtonGroup bg = new ButtonGroup();
		bg.add(fresh);
		bg.add(copy);
		// Duplicating is offered only when at least one schedule exists to copy from.
		copy.setEnabled(existing.length > 0);
		// The source list starts disabled to match the preselected fresh option, and the two
		// listeners below keep it in step with the radio buttons.
		source.setEnabled(false);
		copy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {source.setEnabled(true);}
		});
		fresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {source.setEnabled(false);}
		});

		JPanel fields = new JPanel(new GridLayout(0, 1, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("Schedule Name"));
		fields.add(name);
		fields.add(fresh);
		fields.add(copy);
		fields.add(source);

		JButton ok = new JButton("Create");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				String n = FileUtilities_2.GetFilename(name.getText().trim());
				if (n.length() == 0)
				{
					LMessage.Inform(NewSchedule.this, "Enter a name for the Schedule");
					return;
				}
				// An existing name would silently link to that schedule instead of making a new one.
				if (FileUtilities_2.FileExists(folder + n))
				{
					LMessage.Inform(NewSchedule.this, "Schedule '" + n + "' already exists");
					return;
				}
				scheduleName = n;
				// With copy selected but no source item, this falls back to making a fresh
				// schedule.
				if (copy.isSelected() && source.getSelectedItem() != null)
				{
					duplicate = true;
					// sourceSchedule holds the full path, folder plus file name, while
					// scheduleName holds only the name.
					sourceSchedule = folder + source.getSelectedItem();
				}
				else
					create = true;
				dispose();
			}
		});
		getRootPane().setDefaultButton(ok);
		// LayOut packs and positions the dialog but does not show it. The caller makes it visible,
		// and that call blocks until dispose because the dialog is application modal.
		LayOut(this, fields, ok, owner);
	}

	/**
	 * Puts the fields above a Cancel / ok button row, sizes the dialog and places it over near
	 * (shared by this program's small dialogs).
	 */
	static void LayOut(final JDialog d, JComponent fields, JButton ok, Component near)
	{
		// Cancel only disposes, so the caller's result fields keep their initial values.
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {d.dispose();}
		});
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		buttons.add(ok);

		d.getContentPane().add(fields, BorderLayout.CENTER);
		d.getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack has to come before setLocationRelativeTo so that centering uses the final size.
		d.pack();
		d.setLocationRelativeTo(near);
	}
}
