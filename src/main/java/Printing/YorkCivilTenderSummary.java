package Printing;

import Common.Convert;
import Common.Utilities;

import Miscellaneous.PrintUtilities;

import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Tender summary sheet: the cost of every section of the project, its share of the total and, when
 * the project has a floor area, the cost per unit of area; it can be printed.
 */
public class YorkCivilTenderSummary extends JDialog {

    public YorkCivilTenderSummary(Project_2 proj) {
        super(proj.frame, "Tender Summary - " + proj.title, true);
        int prec = proj.precisions.cost;
        // The total is summed in a first pass so that the second pass can give each section's
        // share, e.g. 250 of 1000 shows 25.
        double total = 0.0;
        // Elements are numbered from 1 up to tableData.size().
        for (int element = 1; element <= proj.fmt.tableData.size(); element++)
            total += proj.elementCostTable.GetElementCost(element);

        Vector body = new Vector();
        for (int element = 1; element <= proj.fmt.tableData.size(); element++) {
            double cost = proj.elementCostTable.GetElementCost(element);
            // A section with zero cost and no name gets no row. It also adds nothing to the total.
            if (cost != 0 || proj.ElementName(element).length() > 0)
                body.add(new Vector(Arrays.asList(proj.ElementCode(element), proj.ElementName(element),
                        Convert.RoundedString(cost, prec, true), total == 0 ? "" : Convert.Format(cost * 100 / total, 2))));
        }
        // The total row always shows 100 in the % column, even when the total is 0 and the section
        // rows are blank there.
        body.add(new Vector(Arrays.asList("", "TENDER TOTAL (" + proj.currencySymbol + ")", Convert.RoundedString(total, prec, true), "100")));
        // The cost-per-area row appears only for a positive area, which also keeps the divisor
        // from being zero.
        if (proj.gfa > 0)
            body.add(new Vector(Arrays.asList("", "Cost per " + proj.projectMeasureUnit + " (" + Convert.Format(proj.gfa, 0) + ")", Convert.Format(total / proj.gfa, 2), "")));

        ShowSheet(this, proj, body, "Ref", "Section", "Amount", "%");
    }

    /** Shows the rows under a TENDER SUMMARY heading in the dialog, with Print and Close buttons; AlstomUCC shows its summary here too. */
    static void ShowSheet(final JDialog d, Project_2 proj, Vector body, String... columns) {
        final JPanel sheet = new JPanel(new BorderLayout());
        sheet.add(new JLabel("<html><b>TENDER SUMMARY</b> &nbsp; " + proj.title + " &nbsp; " + Utilities.CurrentTime() + "</html>"), BorderLayout.NORTH);
        JTable table = new JTable(body, new Vector(Arrays.asList(columns)));
        table.setEnabled(false);
        // Column index 1 must exist, so at least two column names are required.
        table.getColumnModel().getColumn(1).setPreferredWidth(300);
        sheet.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        JButton print = new JButton("Print");
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                PrintUtilities.printComponent(sheet, false);
            }
        });
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                d.dispose();
            }
        });
        buttons.add(print);
        buttons.add(close);
        d.getContentPane().add(sheet, BorderLayout.CENTER);
        d.getContentPane().add(buttons, BorderLayout.SOUTH);
        d.setSize(620, 500);
        d.setLocationRelativeTo(proj.frame);
        // The dialog is modal, so the constructor returns only after the dialog is closed.
        d.setVisible(true);
    }
}
