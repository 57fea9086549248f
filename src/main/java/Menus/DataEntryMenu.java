/*
 * Builds a Data Entry submenu for one column. It offers three exclusive editing modes written to
 * edit_type, and three toggles for wrap, upper case and spaces. Each action changes the LColumn in
 * place and repaints the table. The labels are computed once, so they show the state at the moment
 * the menu was built.
 */
package Menus;

import Common.Constants;
import Common.Convert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lwst.LColumn;
import lwst.LTable;

public class DataEntryMenu  extends subMenu {

    public void MakeMenu(final LColumn col,final LTable ltable) {

        ActionListener[] dataEntryActions = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.edit_type = Constants.insert_mode;
                        ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.edit_type = Constants.overtype_mode;
                        ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.edit_type = Constants.replace_mode;
                        ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // disableWrap is kept as 0 or 1. From 0 it steps to 1, and any other value
                        // resets it to 0, while the label counts only exactly 1 as on. So a stored
                        // 2 shows as off and toggles to 0.
                        if (col.disableWrap == 0)
                            col.disableWrap++;
                        else
                            col.disableWrap = 0;
                        ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // ucase follows the same 0/1 scheme as disableWrap.
                        if (col.ucase == 0)
                            col.ucase++;
                        else
                            col.ucase = 0;
                        ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // allowSpace is a plain boolean, so it flips directly.
                        col.allowSpace=!col.allowSpace;
                        ltable.table.repaint();
                    }
                }
        };

        // The labels follow the listener order, so the i-th label fires the i-th action.
        Object[] dataEntryList = {
                "Insert:" + Convert.BooleanToString(col.edit_type == Constants.insert_mode),
                "Overtype:" + Convert.BooleanToString(col.edit_type == Constants.overtype_mode),
                "Replace:" + Convert.BooleanToString(col.edit_type == Constants.replace_mode),
                "Disable Wrap:" + Convert.BooleanToString(col.disableWrap == 1),
                "Upper Case:" + Convert.BooleanToString(col.ucase == 1),
                "Allow Spaces:" + Convert.BooleanToString(col.allowSpace)
        };

        CreateMenu("Data Entry", dataEntryList, dataEntryActions);
    }
}
