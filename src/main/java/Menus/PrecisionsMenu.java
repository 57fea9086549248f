/*
 * Builds a Precisions submenu for a column. decplaces holds either a letter ('q', 'r' or 'c') for
 * a preset precision or a digit character giving a number of places. round holds the rounding
 * mode. Each action updates the column and then repaints the table.
 */
package Menus;

import Common.Constants;
import Common.Convert;
import Common.LMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lwst.LColumn;
import lwst.LTable;

public class PrecisionsMenu extends subMenu {

    public void MakeMenu(final LColumn col,final LTable ltable) {

        StringBuilder otherOption=new StringBuilder("Other");
        // Any decplaces other than the three letters is read as a digit count. For '3' the label
        // becomes "Other (3):true"; for 'q' it is "Other:false".
        if (col.decplaces == 'q' || col.decplaces == 'r' || col.decplaces == 'c')
        otherOption.append(":false");
        else
        otherOption.append(" (" + Integer.toString(col.decplaces - '0') + "):true");

        ActionListener[] precisionsActions = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.decplaces = 'q';
                        ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.decplaces = 'r';
                        ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.decplaces = 'c';
                        ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                    // The entered number is stored as a character offset from '0', so 4 becomes
                    // '4'. Numbers from 10 up land past '9': 12 is stored as '<' and reads back as
                    // 12.
                    String p = LMessage.Request(ltable.lwindow,"Enter the required precision",""+(col.decplaces - '0'));
                    col.decplaces = Convert.StringToInt(p) + '0';
                    ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                    // Round switches between round and round_off. RoundUp switches between
                    // round_up and round, so leaving RoundUp returns to plain rounding rather than
                    // to round_off.
                    if (col.round == Constants.round)
                        col.round = Constants.round_off;
                    else
                        col.round = Constants.round;
                    ltable.table.repaint();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                    if (col.round == Constants.round_up)
                        col.round = Constants.round;
                    else
                        col.round = Constants.round_up;
                    ltable.table.repaint();
                    }
                }
        };

        Object[] precisionsList = {
                "Quantity:" + Convert.BooleanToString(col.decplaces == 'q'),
                "Rate:" + Convert.BooleanToString(col.decplaces == 'r'),
                "Cost:" + Convert.BooleanToString(col.decplaces == 'c'),
                otherOption.toString(),
                "Round:" + Convert.BooleanToString(col.round == Constants.round),
                "RoundUp:" + Convert.BooleanToString(col.round == Constants.round_up)
        };

        CreateMenu("Precisions", precisionsList, precisionsActions);
    }
}
