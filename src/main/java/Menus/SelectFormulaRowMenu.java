package Menus;

import Tables.EditColumnFormula;

/**
 * Formula submenu inserting an @ROW function: the current row number, or a search forwards or
 * backwards for the next row meeting a condition.
 */
public class SelectFormulaRowMenu extends subMenu {

    public SelectFormulaRowMenu(final EditColumnFormula ef) {

        // FINDNEXT and FINDPREVIOUS take the same arguments and differ only in search direction.
        // The order must match the prompts.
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

        CreateMenu("ROW", prompts, SelectFormulaCellMenu.FormulaActions(ef, formulas));
    }
}
