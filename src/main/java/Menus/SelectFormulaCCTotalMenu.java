package Menus;

import Common.Utilities;

import Tables.EditColumnFormula;

import java.util.ArrayList;

/**
 * Formula submenu listing the project's cost categories; choosing one inserts @CCTOTAL(code).
 */
public class SelectFormulaCCTotalMenu extends subMenu {

    public SelectFormulaCCTotalMenu(final EditColumnFormula ef) {

        ArrayList prompts = new ArrayList();
        ArrayList formulas = new ArrayList();
        String code, name;

        // ccList and ccNames are parallel comma lists, e.g. "LA,MA" and "Labour,Materials".
        for (int ct = 1; (code = Utilities.GetFieldFromList(ef.thisProject.ccList, ct)) != null; ct++) {
            // Fields are numbered from 1. The loop ends at the first missing code. A code with no
            // name uses the code alone as its prompt.
            name = Utilities.GetFieldFromList(ef.thisProject.ccNames, ct);
            // Trimmed so spaces after commas do not end up inside @CCTOTAL(...).
            final String cc = code.trim();
            prompts.add(name == null ? cc : cc + " - " + name.trim());
            formulas.add("@CCTOTAL(" + cc + ")");
        }

        // prompts and formulas grow together, so entry i of each belongs to the same code.
        CreateMenu("CCTOTAL", prompts.toArray(), SelectFormulaCellMenu.FormulaActions(ef, (String[]) formulas.toArray(new String[0])));
    }
}
