/*
 * Builds a menu, titled by the caller, that lists each column heading of a worksheet's TableData.
 * Selecting a heading appends its text to the formula being edited.
 */
package Menus;

import Tables.EditColumnFormula;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;

import lwst.TableData;

public class EditFormulaWSColumnNamesMenu extends subMenu {

    EditColumnFormula ef;

    public EditFormulaWSColumnNamesMenu(final EditColumnFormula f, final TableData td,String title) {

        ArrayList prompts=new ArrayList();
        ActionListener[] actions = new ActionListener[td.btd.colnum];

        // One listener serves every item. It reads the heading back from the clicked JMenuItem's
        // text, so each label must be the exact heading.
        ActionListener al=new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                SetFormula(((JMenuItem)ae.getSource()).getText());
            }
        };
        ef=f;

        for (int ct=0;ct<td.btd.colnum;ct++)
        {
            prompts.add(td.cp.lcolumn[ct].heading);
            actions[ct]=al;
        }

        CreateMenu(title,prompts.toArray(),actions);
    }

    void SetFormula(String text)
    {
        ef.AddToFormula(text);
    }
}
