package Menus;

import Tables.EditColumnFormula;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Formula submenu inserting an @COLUMNTOTAL reference for each kind of source the formula
 * evaluator accepts (THIS, EWS, RCWUS, RWUS, CWUS).
 */
public class SelectFormulaColumnTotal extends subMenu {

    public SelectFormulaColumnTotal(final EditColumnFormula ef) {

        final String[] formulas = {
                "@COLUMNTOTAL(THIS,columnName)",
                "@COLUMNTOTAL(THIS,firstRow,lastRow,columnName)",
                "@COLUMNTOTAL(EWS,sectionNumber,columnName)",
                "@COLUMNTOTAL(EWS,CURRENTROW,columnName)",
                "@COLUMNTOTAL(RCWUS,columnName)",
                "@COLUMNTOTAL(RWUS,columnName)",
                "@COLUMNTOTAL(CWUS,columnName)"
        };
        Object[] prompts = {
                "This Worksheet",
                "This Worksheet - Range of Rows",
                "Estimate Section",
                "Estimate Section of Current Row",
                "Rate and Cost Work-up Sheets",
                "Rate Work-up Sheets",
                "Cost Work-up Sheets"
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

        CreateMenu("COLUMNTOTAL", prompts, actions);
    }
}
