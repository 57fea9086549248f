package Printing;

import Common.Convert;

import GUI.GUI_2;

import Project.Project_2;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits how the bills of quantities print (page totals, lines, references, what is left out, page
 * numbering) and saves them with the project's defaults.
 */
public class EditBQSettings extends JDialog {
    Project_2 thisProject;
    JCheckBox subTotals, printedLines, jobCode, excludeRates, excludeQuantities, excludeCollectionTotals,
              ioReferences, insertReferences, manualReferences, excludeSummaryNotes;
    JTextField pageNoPrefix, pageNoStart, sectionsTitle;

    /**
     * The dialog is modal, so the constructor returns only after OK or Cancel closes it. Cancel
     * writes nothing back to the project.
     */
    public EditBQSettings(Container parent, Project_2 proj) {
        super(proj.frame, "BQ Options", true);
        thisProject = proj;
        JPanel p = new JPanel(null);
        // Each check box starts from the project field it is saved back to in Save. Rows are 25
        // pixels apart from y = 10.
        subTotals = GUI_2.AddCheckBox(p, 20, 10, 280, 20, "Carry Page Totals Forward", 10, proj.includeSubTotals);
        printedLines = GUI_2.AddCheckBox(p, 20, 35, 280, 20, "Print Column Lines", 10, proj.includePrintedLines);
        jobCode = GUI_2.AddCheckBox(p, 20, 60, 280, 20, "Print Job Code", 10, proj.includeJobCode);
        excludeRates = GUI_2.AddCheckBox(p, 20, 85, 280, 20, "Exclude Rates", 10, proj.excludeRates);
        excludeQuantities = GUI_2.AddCheckBox(p, 20, 110, 280, 20, "Exclude Quantities", 10, proj.excludeQuantities);
        excludeCollectionTotals = GUI_2.AddCheckBox(p, 20, 135, 280, 20, "Exclude Collection Totals", 10, proj.excludeCollectionTotals);
        excludeSummaryNotes = GUI_2.AddCheckBox(p, 20, 160, 280, 20, "Exclude Summary Notes", 10, proj.excludeSummaryNotes);
        ioReferences = GUI_2.AddCheckBox(p, 20, 185, 280, 20, "Include Item References", 10, proj.includeIOItemReferences);
        insertReferences = GUI_2.AddCheckBox(p, 20, 210, 280, 20, "Insert BQ References", 10, proj.insertBQReferences);
        manualReferences = GUI_2.AddCheckBox(p, 20, 235, 280, 20, "Use Manual References", 10, proj.useManualReferences);
        GUI_2.AddLabel(p, 20, 265, 170, 20, "Page Number Prefix", 10);
        // A null prefix is shown as empty text. Saving then stores an empty string, not null, and
        // the same holds for sectionsTitle.
        pageNoPrefix = GUI_2.AddTextField(p, 200, 265, 100, 20, proj.pageNoPrefix == null ? "" : proj.pageNoPrefix, 10);
        GUI_2.AddLabel(p, 20, 290, 170, 20, "First Page Number (0 = by section)", 10);
        // Per its label, 0 numbers pages by section. Any other value is the first page number of a
        // consecutive run.
        pageNoStart = GUI_2.AddTextField(p, 200, 290, 100, 20, "" + proj.consecutivePageNoStart, 10);
        GUI_2.AddLabel(p, 20, 315, 170, 20, "Sections Title", 10);
        sectionsTitle = GUI_2.AddTextField(p, 200, 315, 100, 20, proj.sectionsTitle == null ? "" : proj.sectionsTitle, 10);
        GUI_2.AddButton(p, 60, 350, 90, 25, "OK", 10).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Save();
                dispose();
            }
        });
        GUI_2.AddButton(p, 170, 350, 90, 25, "Cancel", 10).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        setContentPane(p);
        setSize(330, 420);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Every control is copied back whether or not it changed. SaveDefaults then writes them as the
     * project's defaults.
     */
    void Save() {
        thisProject.includeSubTotals = subTotals.isSelected();
        thisProject.includePrintedLines = printedLines.isSelected();
        thisProject.includeJobCode = jobCode.isSelected();
        thisProject.excludeRates = excludeRates.isSelected();
        thisProject.excludeQuantities = excludeQuantities.isSelected();
        thisProject.excludeCollectionTotals = excludeCollectionTotals.isSelected();
        thisProject.excludeSummaryNotes = excludeSummaryNotes.isSelected();
        thisProject.includeIOItemReferences = ioReferences.isSelected();
        thisProject.insertBQReferences = insertReferences.isSelected();
        thisProject.useManualReferences = manualReferences.isSelected();
        thisProject.pageNoPrefix = pageNoPrefix.getText();
        thisProject.consecutivePageNoStart = Convert.StringToInt(pageNoStart.getText());
        thisProject.sectionsTitle = sectionsTitle.getText();
        thisProject.SaveDefaults();
    }
}
