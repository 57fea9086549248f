package Menus;

import Tables.EditColumnFormula;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Formula submenu inserting an @ROW function: the current row number, or a search forwards or
 * backwards for the next row meeting a condition.
 */
public class SelectFormulaRowMenu extends subMenu {

    public SelectFormulaRowMenu(final EditColumnFormula ef) {

        final String[] formulas = {
                "@ROW()",
                "@ROW(FINDNEXT,columnName,startRow,condition)",
                "@ROW(FINDPREVIOUS,columnName,startRow,condition)"
        };
        Object[] prompts = {
                "This Row Number",
                "Find Next Row",
                "Find Previous Row"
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

        CreateMenu("ROW", prompts, actions);
    }
}
