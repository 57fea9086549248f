package Printing;

import Common.Convert;
import Common.Utilities;

import Project.Project_2;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * Tender summary by cost category: each category's cost and cost with its markup, then the
 * contingency, risk and margin entered in AlstomUCCInput, and the tender price; it can be printed.
 */
public class AlstomUCC extends JDialog {

    /**
     * Builds the rows and hands them to ShowSheet; the dialog is not modal.
     */
    public AlstomUCC(Project_2 proj) {
        super(proj.frame, "Tender Summary - " + proj.title, false);
        int prec = proj.precisions.cost;
        // percent follows the order of AlstomUCCInput.labels, so its last entry is always treated
        // as the margin below.
        double direct = 0.0, percent[] = AlstomUCCInput.LoadData(proj);
        Vector body = new Vector();
        for (int ct = 0; ct < proj.ccNumber; ct++) {
            double cost = proj.costCat.CategoryCost(ct), adjusted = proj.costCat.AdjustedCategoryCost(ct);
            // The direct cost adds up each category's marked-up cost, not its plain cost.
            direct += adjusted;
            // ccList and ccNames are looked up by a 1-based field number, hence ct + 1.
            body.add(new Vector(Arrays.asList(Utilities.GetFieldFromList(proj.ccList, ct + 1), Utilities.GetFieldFromList(proj.ccNames, ct + 1),
                    Convert.RoundedString(cost, prec, true), Convert.RoundedString(adjusted, prec, true))));
        }
        body.add(new Vector(Arrays.asList("", "DIRECT COST", "", Convert.RoundedString(direct, prec, true))));
        double total = direct;
        for (int ct = 0; ct < percent.length; ct++) {
            // contingency and risk are on the direct cost, the margin on everything before it
            double amount = (ct < percent.length - 1 ? direct : total) * percent[ct] / 100;
            // For example, a direct cost of 1000 with 5% contingency, 2% risk and 10% margin gives
            // 50 and 20, then 10% of 1070 = 107, for a price of 1177.
            total += amount;
            body.add(new Vector(Arrays.asList("", AlstomUCCInput.labels[ct].replace("%", Convert.Format(percent[ct], 2) + "%"), "", Convert.RoundedString(amount, prec, true))));
        }
        body.add(new Vector(Arrays.asList("", "TENDER PRICE (" + proj.currencySymbol + ")", "", Convert.RoundedString(total, prec, true))));

        YorkCivilTenderSummary.ShowSheet(this, proj, body, "Code", "Cost Category", "Cost", "With Markup");
    }
}
