/*
 * Builds a Data Type submenu offering six formats for a column. Choosing one writes the new
 * column_format_type and then calls the TableData's AdjustFormatType. That call gets the column
 * and the type the column had when the menu was built. The three fields hold that column, the
 * table data and the earlier type, and all six listeners share them.
 */
package Menus;

import Common.Constants;
import Common.Convert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lwst.LColumn;
import lwst.TableData;

public class DataTypeMenu extends subMenu {

    /**
     * Set in MakeMenu before any listener can run. It stays the type from build time, so two picks
     * from the same menu both pass the original type.
     */
    int previous_type;
    LColumn theCol;
    TableData theTD;

    public void MakeMenu(final LColumn col,final TableData td) {

        previous_type = col.column_format_type;
        theCol = col;
        theTD = td;

        ActionListener[] dataTypeActions = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // The new type is written before AdjustFormatType is called, so the column
                        // already holds it during the call. The third argument is true in all six
                        // entries.
                        col.column_format_type = Constants.text_format;
                        theTD.AdjustFormatType(theCol, previous_type, true);
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.column_format_type = Constants.number_format;
                        theTD.AdjustFormatType(theCol, previous_type, true);
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.column_format_type = Constants.rate_format;
                        theTD.AdjustFormatType(theCol, previous_type, true);
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.column_format_type = Constants.cost_format;
                        theTD.AdjustFormatType(theCol, previous_type, true);
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.column_format_type = Constants.boolean_format;
                        theTD.AdjustFormatType(theCol, previous_type, true);
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        col.column_format_type = Constants.date_format;
                        theTD.AdjustFormatType(theCol, previous_type, true);
                    }
                }
        };

        // The six labels line up with the six listeners; the trailing comma is allowed in a Java
        // array initializer.
        Object[] dataTypeList = {
                "Text:" + Convert.BooleanToString(col.column_format_type == Constants.text_format),
                "Number:" + Convert.BooleanToString(col.column_format_type == Constants.number_format),
                "Rate:" + Convert.BooleanToString(col.column_format_type == Constants.rate_format),
                "Cost:" + Convert.BooleanToString(col.column_format_type == Constants.cost_format),
                "Boolean:" + Convert.BooleanToString(col.column_format_type == Constants.boolean_format),
                "Date:" + Convert.BooleanToString(col.column_format_type == Constants.date_format),
        };

        CreateMenu("Data Type", dataTypeList, dataTypeActions);
    }
}
