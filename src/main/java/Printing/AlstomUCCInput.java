package Printing;

import Common.Convert;
import Common.ioFile;

import Project.Project_2;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the percentages that the tender summary (AlstomUCC) adds to the project's cost -
 * contingency, risk and margin - keeps them in a file in the job folder, and opens the summary; the
 * front sheet can be filled in from here too.
 */
public class AlstomUCCInput extends JDialog {
    static String dataFilename = "AlstomUCCData";
    /**
     * This order sets the line order of the data file and of the array that LoadData returns.
     * AlstomUCC takes the last entry as the margin.
     */
    static String labels[] = {"Contingency (%)", "Risk (%)", "Margin (%)"};
    Project_2 thisProject;
    JTextField fields[] = new JTextField[labels.length];

    public AlstomUCCInput(Project_2 proj, boolean modal) {
        super(proj.frame, "Tender Summary Inputs", modal);
        thisProject = proj;
        double values[] = LoadData(proj);
        // One row for each label, plus a last row for the two buttons.
        JPanel p = new JPanel(new GridLayout(labels.length + 1, 2, 5, 5));
        for (int ct = 0; ct < labels.length; ct++) {
            p.add(new JLabel(labels[ct]));
            p.add(fields[ct] = new JTextField(Convert.DoubleToString(values[ct])));
        }
        JButton frontSheet = new JButton("Front Sheet");
        frontSheet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                new AlstomFrontSheet(thisProject, thisProject.frame, true);
            }
        });
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Saving comes first because AlstomUCC reads the percentages back from the file,
                // not from these fields.
                SaveData();
                dispose();
                new AlstomUCC(thisProject);
            }
        });
        p.add(frontSheet);
        p.add(ok);
        setContentPane(p);
        // The height allows 40 pixels for each grid row.
        setSize(320, 40 * (labels.length + 1));
        setLocationRelativeTo(proj.frame);
        setVisible(true);
    }

    /**
     * The saved percentages, one a line in the order of labels; 0 where none is saved.
     */
    static double[] LoadData(Project_2 proj) {
        // The array starts at zero, so every percentage is 0 when the file cannot be opened.
        double values[] = new double[labels.length];
        ioFile iof = new ioFile(proj.JOBDR + dataFilename);
        if (iof.OpenReadOnly()) {
            for (int ct = 0; ct < labels.length; ct++)
                values[ct] = Convert.StringToDouble(iof.get_line());
            iof.close();
        }
        return values;
    }

    void SaveData() {
        ioFile iof = new ioFile(thisProject.JOBDR + dataFilename);
        iof.Create();
        if (iof.OpenReadWrite()) {
            for (int ct = 0; ct < labels.length; ct++)
                iof.put_line(fields[ct].getText());
            iof.close();
        }
    }
}
