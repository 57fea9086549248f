package CustomReports;

import Common.LMessage;

import FileUtilities.FileUtilities_2;

import Project.CreateCustomProject;
import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Custom Reports dialog: choose or name a report of the project, edit its ReportParameters and
 * create it. Creating regroups the selected sections by the code column into a new project
 * ("<job> - Shuffled", made by CreateCustomProject) which is then opened for printing.
 */
public class CustomReports_2 extends JDialog
{
	Project_2 proj;
	String reportsFolder;
	ReportParameters rp;
	JComboBox reportName, lookUpSection;
	JTextField codeColumn, separator, lookUpCode, lookUpDescription;
	JTextField[] filters = new JTextField[3];
	JCheckBox secondary, explode, doLookUp;

	public CustomReports_2(Project_2 project)
	{
		super(project.frame, "Custom Reports", true);
		proj = project;
		reportsFolder = proj.JOBDR + "CustomReports/";
		FileUtilities_2.CreateFolder(reportsFolder);
		// Each entry in the reports folder is taken as a report name. list gives null when the
		// folder cannot be read, and the sort keeps the names alphabetical.
		String[] reports = new File(reportsFolder).list();
		if (reports == null) reports = new String[0];
		Arrays.sort(reports);

		reportName = new JComboBox(reports);
		reportName.setEditable(true);
		// One entry per section, numbered from 1 in the text while the list index counts from 0.
		String[] sections = new String[proj.fmt.Size()];
		for (int ct = 0; ct < sections.length; ct++)
			sections[ct] = (ct + 1) + " " + proj.ElementName(ct + 1);
		lookUpSection = new JComboBox(sections);
		codeColumn = new JTextField(15);
		separator = new JTextField(3);
		lookUpCode = new JTextField(15);
		lookUpDescription = new JTextField(15);
		secondary = new JCheckBox("Codes include a Secondary Code after the Separator");
		explode = new JCheckBox("Explode Composites");
		doLookUp = new JCheckBox("Look up Code Descriptions in Section");

		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("Report Name"));
		fields.add(reportName);
		fields.add(new JLabel("Code Column"));
		fields.add(codeColumn);
		for (int ct = 0; ct < filters.length; ct++)
		{
			fields.add(new JLabel("Remove from Codes (" + (ct + 1) + ")"));
			fields.add(filters[ct] = new JTextField(15));
		}
		fields.add(secondary);
		fields.add(separator);
		fields.add(explode);
		fields.add(new JLabel(""));
		fields.add(doLookUp);
		fields.add(lookUpSection);
		fields.add(new JLabel("Look-up Code Column"));
		fields.add(lookUpCode);
		fields.add(new JLabel("Look-up Description Column"));
		fields.add(lookUpDescription);

		// Fires both on choosing an item and on committing a typed name. It reloads the fields
		// from that report, so unsaved edits are lost.
		reportName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {ShowParameters();}
		});
		JButton create = new JButton("Create Report");
		create.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				// Saving comes first, so a report name is needed even to create, and the new
				// project uses exactly the settings shown.
				if (!SaveParameters()) return;
				if (rp.pc_columnName.length() == 0)
				{
					LMessage.Inform(CustomReports_2.this, "Enter the Code Column to report by");
					return;
				}
				// The dialog closes before the project is built.
				dispose();
				new CreateCustomProject(proj, new String[] {"", "", rp.pc_columnName}, rp);
			}
		});
		JButton save = new JButton("Save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				if (SaveParameters()) LMessage.Inform(CustomReports_2.this, "Report Settings Saved");
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {dispose();}
		});
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		buttons.add(save);
		buttons.add(create);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// With saved reports the combo box already selects the first name, so its settings show on
		// opening; with none, defaults show.
		ShowParameters();
		pack();
		setLocationRelativeTo(proj.frame);
		// Modal, so the constructor returns only after the dialog closes.
		setVisible(true);
	}

	/**
	 * The trimmed selection or typed text, passed through FileUtilities_2.GetFilename; empty when
	 * nothing is selected or typed.
	 */
	String ReportName()
	{
		Object o = reportName.getSelectedItem();
		return o == null ? "" : FileUtilities_2.GetFilename(o.toString().trim());
	}

	/** Fills the fields from the chosen report's saved parameters (defaults for a new name). */
	void ShowParameters()
	{
		String name = ReportName();
		rp = name.length() == 0 ? new ReportParameters("") : ReportParameters.Load(reportsFolder + name + "/");
		codeColumn.setText(rp.pc_columnName);
		for (int ct = 0; ct < filters.length; ct++)
			filters[ct].setText(rp.pc_filter[ct]);
		secondary.setSelected(rp.pc_includesSecondaryCode);
		separator.setText(rp.pc_codeSeparator);
		explode.setSelected(rp.format_explodeComposites);
		doLookUp.setSelected(rp.doLookUpCodes);
		// An out-of-range index, such as the default -1, leaves the current selection unchanged.
		if (rp.lookUp_elementNumber >= 0 && rp.lookUp_elementNumber < lookUpSection.getItemCount())
			lookUpSection.setSelectedIndex(rp.lookUp_elementNumber);
		lookUpCode.setText(rp.lookUp_primaryCodeColumn);
		lookUpDescription.setText(rp.lookUp_descriptionColumn);
	}

	boolean SaveParameters()
	{
		String name = ReportName();
		if (name.length() == 0)
		{
			LMessage.Inform(this, "Enter a name for the Report");
			return false;
		}
		// The folder follows the current name. Saving under a new name writes the shown settings
		// to a new folder and leaves the old one as it was.
		rp.reportFolder = reportsFolder + name + "/";
		rp.pc_columnName = codeColumn.getText().trim();
		for (int ct = 0; ct < filters.length; ct++)
			rp.pc_filter[ct] = filters[ct].getText();
		rp.pc_includesSecondaryCode = secondary.isSelected();
		rp.pc_codeSeparator = separator.getText();
		rp.format_explodeComposites = explode.isSelected();
		rp.doLookUpCodes = doLookUp.isSelected();
		// Stored 0-based, as the section list index.
		rp.lookUp_elementNumber = lookUpSection.getSelectedIndex();
		rp.lookUp_primaryCodeColumn = lookUpCode.getText().trim();
		rp.lookUp_descriptionColumn = lookUpDescription.getText().trim();
		FileUtilities_2.CreateFolder(rp.reportFolder);
		if (!rp.Save())
		{
			LMessage.Inform(this, "Unable to save the Report Settings");
			return false;
		}
		return true;
	}
}
