/*
 * Shows a dialog that lets the user choose how auto-numbered bill items are prefixed: with or
 * without a section number, with the section's code or a sample number, and with a chosen
 * separator. Each change to those controls calls SetExample, which rebuilds the prefix into
 * separator and shows a sample item number beneath. Pressing the AutoNumber button sets the
 * dialog's result to true and closes it, after which the fields stay readable.
 */
package Tables;

import Common.Utilities;

import GUI.CCSDialog;
import GUI.GUI_2;

import Project.Project_2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lwst.LWindow;

public class AutoNumber {
    public Project_2 thisProject = null;
    public CCSDialog cDlg;
    public int width = 400, depth = 180;
    /**
     * This is the section index passed to Project_2.ElementCode when the section code is used.
     */
    public int element = -1;
    public JCheckBox includeSectionNumber;
    public JCheckBox useSectionCode;
    public JTextField sectionSeparator;
    public JLabel example;
    public String separator;

    public AutoNumber(Project_2 project, int element, LWindow fr) {
        thisProject = project;
        this.element = element;
        cDlg = new CCSDialog(fr, "Auto Numbering Bill Items", true, 0, 0, width, depth);
        // Without a parent window, the dialog is placed relative to the project's frame instead.
        if (fr != null) {
            Utilities.PositionInFrame(fr, cDlg);
        } else {
            cDlg.setLocationRelativeTo(thisProject.frame);
        }
        cDlg.yesButton.setText("AutoNumber");
        cDlg.yesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                cDlg.result = true;
                cDlg.dispose();
            }
        });
        includeSectionNumber = GUI_2.AddCheckBox(cDlg.c, (width - 150) / 2, 15, 150, 20, "Include Section Number", 9, true);
        includeSectionNumber.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                SetExample();
            }
        });
        useSectionCode = GUI_2.AddCheckBox(cDlg.c, (width - 150) / 2 + 50, 40, 150, 20, "Use Section Code", 9, false);
        useSectionCode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                SetExample();
            }
        });
        sectionSeparator = GUI_2.AddTextField(cDlg.c, (width - 150) / 2, 80, 25, 25, "/", 9);
        sectionSeparator.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            // Refreshing on key release means the sample follows each keystroke in the separator
            // box.
            @Override
            public void keyReleased(KeyEvent e) {
                SetExample();
            }

        });
        GUI_2.AddLabel(cDlg.c, (width - 150) / 2 + 30, 80, 125, 25, "Section/Item Separator", 9);
        example = GUI_2.AddLabel(cDlg.c, (width - 150) / 2, 115, 150, 25, "", 9);
        example.setHorizontalAlignment(SwingConstants.CENTER);
        // This must run after every control above exists, since it reads them, and before the
        // dialog is shown so the sample is not blank.
        SetExample();
        cDlg.setVisible(true);
    }

    /**
     * The separator field receives the whole prefix, not only the separator text. With the box
     * ticked, section code ABC and separator /, the sample is ABC/99; ticked without the code it
     * is 1/99; unticked it is just 99.
     */
    public void SetExample() {
        if (includeSectionNumber.isSelected()) {
            if (useSectionCode.isSelected()) {
                separator = thisProject.ElementCode(element) + sectionSeparator.getText();
            } else {
                separator = "1" + sectionSeparator.getText();
            }
        } else {
            separator = "";
        }
        example.setText("Example: " + separator + "99");
    }

}
