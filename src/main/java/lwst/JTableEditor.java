package lwst;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A dialog editing a Vector of rows in a JTable; the rows are edited in place (DefaultTableModel
 * data vector). Columns can be made read-only; add / subtract insert and remove rows. The caller
 * shows dlg.
 */
public class JTableEditor {
    public EditorDialog dlg;
    public JTable table;
    /**
     * One flag per heading, all true at first; the model's isCellEditable reads them.
     */
    public boolean[] editable;

    public JTableEditor(EditorParms ep) {
        // Sized before EditorDialog is built, since the model reads it as soon as the table asks.
        editable = new boolean[ep.headings.size()];
        Arrays.fill(editable, true);
        dlg = new EditorDialog(ep);
        table = dlg.theJTable;
    }

    public void SetAllColumnsEditable(boolean b) {
        Arrays.fill(editable, b);
    }

    public void SetColumnEditable(int col, boolean b) {
        // col is a model column index.
        editable[col] = b;
    }

    public class EditorDialog extends JDialog {
        public JTable theJTable;
        public DefaultTableModel model;
        public JButton add = new JButton("Add Row");
        public JButton subtract = new JButton("Remove Row");
        public JButton ok = new JButton("OK");

        public EditorDialog(EditorParms ep) {
            super(ep.parent instanceof Window ? (Window) ep.parent : SwingUtilities.getWindowAncestor(ep.parent),
                  ep.title, ep.modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
            model = new DefaultTableModel(ep.data, ep.headings) {
                @Override
                public boolean isCellEditable(int row, int col) {
                    return editable[col];
                }
            };
            theJTable = new JTable(model);
            theJTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            Table.SetColumnWidths(theJTable, ep.columnWidths);
            add.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    int row = theJTable.getSelectedRow();
                    // The new row goes below the selected one, or at the end when nothing is
                    // selected; converting keeps this right if the view is sorted.
                    row = row < 0 ? model.getRowCount() : theJTable.convertRowIndexToModel(row) + 1;
                    // An empty Vector; DefaultTableModel pads it to the column count.
                    model.insertRow(row, new Vector());
                }
            });
            subtract.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    int[] rows = theJTable.getSelectedRows();
                    for (int ct = 0; ct < rows.length; ct++)
                        rows[ct] = theJTable.convertRowIndexToModel(rows[ct]);
                    // Converted indexes need not be in order, so they are sorted and removed from
                    // the highest down, keeping the lower ones in place.
                    Arrays.sort(rows);
                    for (int ct = rows.length - 1; ct >= 0; ct--)
                        model.removeRow(rows[ct]);
                }
            });
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Commits an open cell so its value reaches data before the dialog closes.
                    if (theJTable.isEditing()) theJTable.getCellEditor().stopCellEditing();
                    dispose();
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(add);
            buttons.add(subtract);
            buttons.add(ok);
            add(new JScrollPane(theJTable), BorderLayout.CENTER);
            add(buttons, BorderLayout.SOUTH);
            setSize(ep.size);
            setLocationRelativeTo(ep.parent);
        }
    }
}
