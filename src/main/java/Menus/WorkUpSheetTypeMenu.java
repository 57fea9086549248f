package Menus;

import Common.Constants;
import Common.Convert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lwst.LColumn;

/**
 * Work-up Sheet Type submenu for one column: the kind of work-up sheet (quantity, rate, cost or
 * none) a cell of the column opens.
 */
public class WorkUpSheetTypeMenu extends subMenu {

    public void MakeMenu(final LColumn col) {

        // Stored codes are the module types of the sheets, 0 meaning none (as in WSColumnSettings).
        final int[] types = {Constants.qwus_fl, Constants.rwus_fl, Constants.cwus_fl, 0};
        // Name i labels type i.
        String[] names = {"Quantity", "Rate", "Cost", "None"};
        Object[] prompts = new Object[types.length];
        ActionListener[] actions = new ActionListener[types.length];

        for (int ct = 0; ct < types.length; ct++) {
            final int type = types[ct];
            // A column whose type is none of the four codes gets no matching entry.
            prompts[ct] = names[ct] + ":" + Convert.BooleanToString(col.workup_sheet_type == type);
            actions[ct] = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Prompt text is built once, so a change shows only when the menu is rebuilt.
                    col.workup_sheet_type = type;
                }
            };
        }

        CreateMenu("Work-up Sheet Type", prompts, actions);
    }
}
