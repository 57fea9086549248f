/*
 * Builds an Options submenu of five column toggles: column total, hidden, printable, protected and
 * receive overhead spread. Three of them only flip a flag on the LColumn. The total and hidden
 * toggles also push the change into the table straight away.
 */
package Menus;

import Common.Convert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lwst.LColumn;
import lwst.LTable;

public class OptionsMenu extends subMenu {

    public void MakeMenu(final LColumn col, final LTable ltable) {

        ActionListener[] optionActions = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // coltotal uses the 0/1 scheme, where 0 becomes 1 and any other value
                        // becomes 0. The column is then found by its heading, its total is
                        // recalculated and the totals are shown again.
                        if (col.coltotal == 0)
                            col.coltotal++;
                        else
                            col.coltotal = 0;
                        ltable.CalculateColumnTotal(ltable.td.FindColumn(col.heading));
                        ltable.ShowColumnTotals();
                    }

                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // The flag is flipped first. The model is then told the column is visible
                        // exactly when it is not hidden, and the table is marked as altered.
                        col.hidden = !col.hidden;
                        ltable.tableModel.SetColumnVisibility(col.heading, !col.hidden);
                        ltable.SetAsAltered();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // This toggle and the next two only change the flag, with no repaint and
                        // no altered mark.
                        col.printable = !col.printable;
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.protect = !col.protect;
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.receiveOHFlag=!col.receiveOHFlag;
                    }
                }
        };

        Object[] optionList = {
                "Show Column Total:" + Convert.BooleanToString(col.coltotal == 1),
                "Hidden:" + Convert.BooleanToString(col.hidden),
                "Printable:" + Convert.BooleanToString(col.printable),
                "Protected:" + Convert.BooleanToString(col.protect),
                "Receive Overhead Spread:" + Convert.BooleanToString(col.receiveOHFlag),
        };

        CreateMenu("Options", optionList, optionActions);
    }

}
