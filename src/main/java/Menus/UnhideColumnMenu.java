package Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import lwst.LColumn;
import lwst.MyTableModel;

/**
 * Unhide Column submenu listing the hidden columns of a table; choosing one shows it again.
 */
public class UnhideColumnMenu extends subMenu {

    public void MakeMenu(final MyTableModel tm) {

        ArrayList prompts = new ArrayList();
        ArrayList actions = new ArrayList();

        // Only the first colnum entries of lcolumn are checked.
        for (int ct = 0; ct < tm.td.btd.colnum; ct++) {
            // Final so each listener unhides its own column.
            final LColumn col = tm.td.cp.lcolumn[ct];
            if (col.hidden) {
                // The heading is both the prompt and the name given to SetColumnVisibility.
                prompts.add(col.heading);
                actions.add(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // The column flag, the model's visibility and the altered mark are all
                        // updated together.
                        col.hidden = false;
                        tm.SetColumnVisibility(col.heading, true);
                        tm.td.SetAsAltered();
                    }
                });
            }
        }

        CreateMenu("Unhide Column", prompts.toArray(), (ActionListener[]) actions.toArray(new ActionListener[0]));
        // Nothing to unhide: the submenu stays in place but cannot be opened.
        setEnabled(!prompts.isEmpty());
    }
}
