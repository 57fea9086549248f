package Printing;

import Common.Convert;

import GUI.GUI_2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the cash flow preferences that the options panel does not show (contract dates, titles,
 * payment terms) and saves them; Cancel leaves them as they were and sets clickedCancel.
 */
public class CashFlowPreferencesDialog extends JDialog {
    CashFlowPreferences prefs;
    JTextField fields[];

    public CashFlowPreferencesDialog(Component c, CashFlowPreferences p) {
        super(p.thisProject.frame, "Cash Flow Preferences", true);
        prefs = p;
        String labels[] = {"Contract Start Date (dd/mm/yyyy)", "Construction Period (months)", "Report Title", "X Axis Label",
            "Y Axis Label", "Start Lag (months)", "Progress Payment Lag (months)", "Advance Payment Amount",
            "Advance Payment Returned From Term", "Advance Payment Returned Over (terms)", "Retention (%)", "Income Cost Category"};
        // values must stay in the same order as labels. Save reads fields back by these same
        // indexes, so inserting a row means changing both arrays and Save.
        String values[] = {p.contractStartDate, p.constructionPeriod, p.reportTitle, p.labelXAxis, p.labelYAxis, "" + p.startLag,
            "" + p.progressPaymentLag, Convert.DoubleToString(p.advancedPaymentAmount), "" + p.advancedPaymentReturnTerm,
            "" + p.advancedPaymentReturnTermNumber, Convert.DoubleToString(p.progressPaymentRetention), p.incomeCC};
        JPanel panel = new JPanel(null);
        fields = new JTextField[labels.length];
        for (int ct = 0; ct < labels.length; ct++) {
            // Rows are 25 pixels apart. With 12 labels the buttons sit at y = 20 + 12 * 25 = 320
            // and the dialog is 90 + 300 = 390 high.
            GUI_2.AddLabel(panel, 10, 10 + ct * 25, 230, 20, labels[ct], 10);
            fields[ct] = GUI_2.AddTextField(panel, 245, 10 + ct * 25, 150, 20, values[ct], 10);
        }
        GUI_2.AddButton(panel, 100, 20 + labels.length * 25, 90, 25, "OK", 10).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Save();
                dispose();
            }
        });
        GUI_2.AddButton(panel, 210, 20 + labels.length * 25, 90, 25, "Cancel", 10).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                prefs.clickedCancel = true;
                dispose();
            }
        });
        setContentPane(panel);
        setSize(420, 90 + labels.length * 25);
        setLocationRelativeTo(c);
        // The dialog is modal, so this call blocks until OK or Cancel disposes it. The caller can
        // read prefs and clickedCancel as soon as the constructor returns.
        setVisible(true);
    }

    /**
     * clickedCancel is cleared first, so a Cancel from an earlier opening does not stay set after
     * OK. Number fields are parsed with Convert, and text fields are stored as typed.
     */
    void Save() {
        prefs.clickedCancel = false;
        prefs.contractStartDate = fields[0].getText();
        prefs.constructionPeriod = fields[1].getText();
        prefs.reportTitle = fields[2].getText();
        prefs.labelXAxis = fields[3].getText();
        prefs.labelYAxis = fields[4].getText();
        prefs.startLag = Convert.StringToInt(fields[5].getText());
        prefs.progressPaymentLag = Convert.StringToInt(fields[6].getText());
        prefs.advancedPaymentAmount = Convert.StringToDouble(fields[7].getText());
        prefs.advancedPaymentReturnTerm = Convert.StringToInt(fields[8].getText());
        prefs.advancedPaymentReturnTermNumber = Convert.StringToInt(fields[9].getText());
        prefs.progressPaymentRetention = Convert.StringToDouble(fields[10].getText());
        prefs.incomeCC = fields[11].getText();
        prefs.Save();
    }
}
