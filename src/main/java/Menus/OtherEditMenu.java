/*
 * Builds the Other edit menu for a worksheet table: clear, select and set text, copy cells, mark
 * completed, edit a row's resource or composite, and insert or remove lines and columns. Prompts
 * and listeners pair by index, and each "-" prompt is matched by a null listener. Once built, some
 * items are disabled depending on permissions and on the selected column.
 */
package Menus;

import Common.LMessage;
import Common.Utilities;

import General.Global;

import Tables.EWSTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;

import lwst.LTable;
import lwst.Undo;

public class OtherEditMenu extends subMenu {

    public JMenu MakeMenu(final LTable lt) {

        // Some prompts carry one or two semicolon-separated numbers after the label; CreateMenu
        // receives them unchanged.
        Object[] promptList = {"Clear", "Select All;65", "Set cell text for each Item;83", "Copy Cell into Worksheets;83;1",
                "Mark as COMPLETED",
                "Edit Resource/Composite",
                "-",
                "Insert Line;155", "Remove Line(s);127",
                "-",
                "Add Column;155;1", "Remove Column;127;1"

        };

        ActionListener[] actionList = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.Clear();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SelectAll();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveForUndo(Undo.WORKSHEET);
                        lt.SetCellText();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // The view column is converted to its model index before copying each
                        // selected row. JTable views can reorder columns, so the two indexes can
                        // differ.
                        int[] selectedRows = lt.table.getSelectedRows();
                        Utilities.WaitCursor();
                        for (int rowCt = 0; rowCt < selectedRows.length; rowCt++) {
                            lt.CopyThisToWUS(selectedRows[rowCt], lt.table.convertColumnIndexToModel(lt.table.getSelectedColumn()));
                        }
                        Utilities.DefaultCursor();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // This entry needs lt to be an EWSTable, because the cast throws for any
                        // other LTable. The undo sequence is the same one Insert Line uses.
                        lt.SaveUndo();
                        lt.SaveForUndo(lt.table.getSelectedRow(), 1, Undo.INSERT);
                        ((EWSTable) lt).MarkAsCompleted(true);
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        int wsrow = lt.table.getSelectedRow();
                        // When the CC value starts with "+", the row's RC text goes to
                        // EditComposite; otherwise it goes to EditRC.
                        if (lt.GetString(wsrow, lt.td.cp.CCColumn).startsWith("+"))
                            ((EWSTable) lt).thisProject.EditComposite(((EWSTable) lt), lt.GetString(wsrow, lt.td.cp.RCColumn));
                        else
                            ((EWSTable) lt).thisProject.EditRC(((EWSTable) lt), lt.GetString(wsrow, lt.td.cp.RCColumn));
                    }
                },
                null,
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveUndo();
                        lt.SaveForUndo(lt.table.getSelectedRow(), 1, Undo.INSERT);
                        lt.InsertLine();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveUndo();
                        // getSelectedRow gives the first selected row, and the count covers every
                        // selected row. Together they let undo span the whole deleted range.
                        lt.SaveForUndo(lt.table.getSelectedRow(), lt.table.getSelectedRowCount(), Undo.DELETE);
                        lt.DeleteLines();
                    }
                },
                null,
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // Locked columns only get a message, so no undo state is saved for them.
                        if (lt.CanModifyColumn(lt.table.convertColumnIndexToModel(lt.table.getSelectedColumn()))) {
                            lt.SaveUndo();
                            lt.SaveForUndo(Undo.WORKSHEET);
                            lt.tableModel.DuplicateColumn();
                        } else
                            LMessage.Inform(lt.lwindow, "This column is locked");
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        if (lt.CanModifyColumn(lt.table.convertColumnIndexToModel(lt.table.getSelectedColumn()))) {
                            lt.SaveUndo();
                            lt.SaveForUndo(Undo.WORKSHEET);
                            lt.tableModel.DeleteColumn(lt.table.getColumnName(lt.table.getSelectedColumn()));
                        } else
                            LMessage.Inform(lt.lwindow, "This column is locked");
                    }
                }
        };

        JMenu jm = CreateMenu("Other", promptList, actionList);

        if (!Global.CanModifyWorksheetStructure()) {
            // Indexes 10 and 11 are Add Column and Remove Column, counting the two separators;
            // reordering the prompts means changing these numbers.
            jm.getItem(10).setEnabled(false);
            jm.getItem(11).setEnabled(false);
        }

        // Item 5, Edit Resource/Composite, stays enabled only when the selected view column is the
        // RC column's view position.
        if (lt.table.getSelectedColumn() != lt.tableModel.ViewColumn(lt.td.cp.RCColumn))
            jm.getItem(5).setEnabled(false);

        return (jm);
    }

}
