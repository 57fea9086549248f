/*
 * Builds a Completed submenu with two entries that mark the given table complete or incomplete
 * through MarkAsCompleted with true or false. Listeners pair with the two labels by position.
 */
package Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lwst.LTable;

public class CompletedMenu extends subMenu {

    LTable thisWST;

    public void MakeMenu(final LTable ltable) {

        thisWST=ltable;

        ActionListener[] alignmentActions = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        ltable.MarkAsCompleted(true);
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        ltable.MarkAsCompleted(false);
                    }
                }
        };

        Object[] alignmentList = {
                "Mark as Completed",
                "Mark as Incomplete"
        };

        CreateMenu("Completed", alignmentList, alignmentActions);
    }
}
