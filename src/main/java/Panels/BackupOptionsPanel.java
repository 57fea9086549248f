/*
 * Shows three checkboxes for documents, backups and drawings, each started from the project's
 * matching backup-exclusion flag; the project flags change only when dispose copies the checkbox
 * states back.
 */
package Panels;

import Common.Constants;

import Project.Project_2;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** Select which directories (if any) to exclude from the project backup
 *
 */
public class BackupOptionsPanel extends JPanel {
public JCheckBox docs, backups, dwgs;
Project_2 thisProject;

    /** Creates new form BackupOptionsPanel */
    public BackupOptionsPanel(Project_2 proj) {

        thisProject = proj;
        docs = new JCheckBox("Documents", thisProject.excludeDocumentsFromBackup);
        backups = new JCheckBox("Backups", thisProject.excludeBackupsFromBackup);
        dwgs = new JCheckBox("Drawings", thisProject.excludeDrawingsFromBackup);

        setFont(Constants.buttonFont);
        setSize(250,30);
        setBorder(BorderFactory.createTitledBorder("Exclude Options"));
        add(docs);
        add(backups);
        add(dwgs);
        setVisible(true);
    }


    /**
     * Copies each checkbox state into the project; if this is not called, the user's choices never
     * reach the project.
     */
    public void dispose() {

        thisProject.excludeDocumentsFromBackup = docs.isSelected();
        thisProject.excludeBackupsFromBackup = backups.isSelected();
        thisProject.excludeDrawingsFromBackup = dwgs.isSelected();
    }


}
