package Menus;

import Tables.EditColumnFormula;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Formula submenu inserting an @CELL reference for each cell source the formula evaluator
 * accepts (THIS, EWS, SCL, PARENT..., WHERE, PREVIOUS).
 */
public class SelectFormulaCellMenu extends subMenu {

    public SelectFormulaCellMenu(final EditColumnFormula ef) {

        // Entry i here is inserted by the prompt at index i below, so both arrays keep the same
        // order and length. Argument names are inserted exactly as written.
        final String[] formulas = {
                "@CELL(THIS,row,columnName)",
                "@CELL(EWS,sectionNumber,row,columnName)",
                "@CELL(SCL,row,columnName)",
                "@CELL(PARENT,columnName)",
                "@CELL(PARENTWUS,CURRENTROW,columnName)",
                "@CELL(PARENTEWS,CURRENTROW,columnName)",
                "@CELL(PARENTRCF,CURRENTROW,columnName)",
                "@CELL(WHERE,EWS,sectionNumber,columnName,condition)",
                "@CELL(PREVIOUS)"
        };
        Object[] prompts = {
                "This Worksheet",
                "Estimate Section",
                "Section List",
                "Parent Worksheet",
                "Parent Work-up Sheet",
                "Parent Estimate Section",
                "Parent Resource",
                "First Matching Row in a Section",
                "Previous Entry in this Column"
        };

        CreateMenu("CELL", prompts, FormulaActions(ef, formulas));
    }

    /** One action per formula, each inserting its formula into the editor; shared by the formula submenus. */
    static ActionListener[] FormulaActions(final EditColumnFormula ef, String[] formulas) {
        // CreateMenu reads actions[i] for each String prompt, so the prompts must not outnumber
        // these formulas.
        ActionListener[] actions = new ActionListener[formulas.length];
        for (int ct = 0; ct < formulas.length; ct++) {
            // A fresh final local on each pass gives every listener its own formula, not the loop
            // variable.
            final String formula = formulas[ct];
            actions[ct] = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ef.AddToFormula(formula);
                }
            };
        }
        return actions;
    }
}
