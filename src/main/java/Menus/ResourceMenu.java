/*
 * Builds a menu for the selected row, and its entries depend on the row's CC column. A value of
 * exactly "+" gets Edit, Current Usage, Duplicate and Edit, and Cancel. Any other value gets Edit,
 * Current Usage and Cancel. CreateMenu receives the title "Format" in both cases.
 */
package Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;

import lwst.LTable;

public class ResourceMenu extends subMenu {

    public JMenu MakeMenu(final LTable lt) {

        int row = lt.table.getSelectedRow();
        lt.table.getSelectedColumn();

        Object[] promptList;
        ActionListener[] actionList;

        // equals needs an exact "+". The Other edit menu uses startsWith("+") instead, so a value
        // such as "+X" gets the shorter list here.
        if (lt.GetString(row, lt.td.cp.CCColumn).equals("+")) {
            promptList = new Object[]{"Edit", "Current Usage", "Duplicate and Edit", "Cancel"};
            actionList = new ActionListener[]{
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // Edit
                        }
                    },
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // Current Usage
                        }
                    },
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // Duplicate and edit
                        }
                    },
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                        }
                    }
            };
        } else {
            promptList = new Object[]{"Edit", "Current Usage", "Cancel"};
            actionList = new ActionListener[]{
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                        }
                    },
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                        }
                    },
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                        }
                    }
            };
        }
        return CreateMenu("Format", promptList, actionList);
    }

}
