package Menus;

import Tables.EditColumnFormula;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Formula submenu inserting the functions that test or name the column selected in the window
 * (CURRENTCOLUMN, THISCOLUMN, ISCOLUMN).
 */
public class SelectFormulaColumnMenu extends subMenu {

    public SelectFormulaColumnMenu(final EditColumnFormula ef) {

        final String[] formulas = {
                "@CURRENTCOLUMN()",
                "@THISCOLUMN()",
                "@ISCOLUMN(columnName)"
        };
        Object[] prompts = {
                "Is this the Selected Column",
                "Name of the Selected Column",
                "Is the Selected Column Named"
        };

        ActionListener[] actions = new ActionListener[formulas.length];
        for (int ct = 0; ct < formulas.length; ct++) {
            final String formula = formulas[ct];
            actions[ct] = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ef.AddToFormula(formula);
                }
            };
        }

        CreateMenu("COLUMN", prompts, actions);
    }
}
