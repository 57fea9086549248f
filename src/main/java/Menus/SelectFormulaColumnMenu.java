package Menus;

import Tables.EditColumnFormula;

/**
 * Formula submenu inserting the functions that test or name the column selected in the window
 * (CURRENTCOLUMN, THISCOLUMN, ISCOLUMN).
 */
public class SelectFormulaColumnMenu extends subMenu {

    public SelectFormulaColumnMenu(final EditColumnFormula ef) {

        // Index-matched with the prompts. The first two take no arguments.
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

        CreateMenu("COLUMN", prompts, SelectFormulaCellMenu.FormulaActions(ef, formulas));
    }
}
