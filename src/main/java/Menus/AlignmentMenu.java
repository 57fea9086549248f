/*
 * Builds an Alignment submenu for one column with three choices. Each choice sets the column's
 * alignment and then repaints the table so the change shows at once.
 */
package Menus;

import Common.Constants;
import Common.Convert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lwst.LColumn;
import lwst.LTable;

public class AlignmentMenu extends subMenu {

    LTable thisWST;

    /**
     * Listeners pair with labels by position. Each label's suffix after the colon records whether
     * that alignment is the current one, and it is worked out once, when the menu is built.
     */
    public void MakeMenu(final LColumn col,LTable ltable) {

        thisWST=ltable;

        ActionListener[] alignmentActions = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.allign = Constants.left_justify;
                        Update();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.allign = Constants.right_justify;
                        Update();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.allign = Constants.centre_justify;
                        Update();
                    }
                }
        };

        Object[] alignmentList = {
                "Left:" + Convert.BooleanToString(col.allign == Constants.left_justify),
                "Right:" + Convert.BooleanToString(col.allign == Constants.right_justify),
                "Centre:" + Convert.BooleanToString(col.allign == Constants.centre_justify)
        };

        CreateMenu("Alignment", alignmentList, alignmentActions);
    }

    /**
     * The header is repainted as well as the body, so both parts show the new alignment.
     */
    public void Update()
    {
        thisWST.table.getTableHeader().repaint();
        thisWST.table.repaint();
    }
}
