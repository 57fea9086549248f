package Menus;

import Tables.EditColumnFormula;

/**
 * Formula submenu inserting an @COLUMNTOTAL reference for each kind of source the formula
 * evaluator accepts (THIS, EWS, RCWUS, RWUS, CWUS).
 */
public class SelectFormulaColumnTotal extends subMenu {

    public SelectFormulaColumnTotal(final EditColumnFormula ef) {

        // The THIS and EWS forms each come twice, differing only in their arguments. Entry i pairs
        // with prompt i.
        final String[] formulas = {
                "@COLUMNTOTAL(THIS,columnName)",
                "@COLUMNTOTAL(THIS,firstRow,lastRow,columnName)",
                "@COLUMNTOTAL(EWS,sectionNumber,columnName)",
                "@COLUMNTOTAL(EWS,CURRENTROW,columnName)",
                "@COLUMNTOTAL(RCWUS,columnName)",
                "@COLUMNTOTAL(RWUS,columnName)",
                "@COLUMNTOTAL(CWUS,columnName)"
        };
        // Keep this the same length as formulas, since CreateMenu reads an action for every String
        // prompt.
        Object[] prompts = {
                "This Worksheet",
                "This Worksheet - Range of Rows",
                "Estimate Section",
                "Estimate Section of Current Row",
                "Rate and Cost Work-up Sheets",
                "Rate Work-up Sheets",
                "Cost Work-up Sheets"
        };

        CreateMenu("COLUMNTOTAL", prompts, SelectFormulaCellMenu.FormulaActions(ef, formulas));
    }
}
