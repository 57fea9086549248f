package lwst;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/** A modal dialog showing rows (Vectors, edited in place) for the user to check and change before they are used. */
public class DataTableEditor {

    /**
     * Shows the rows under the headings, the table 'height' pixels deep, with the cell of column
     * focusColumn selected; cells holding a Vector (a composite build-up) cannot be typed over.
     * Returns true for OK, false for Cancel or closing the dialog.
     */
    public static boolean EditData(LTable lt, int width, int height, String title, Vector head, Vector rows, String widths, int focusColumn) {
        // A one-element array, so the listeners, which can only use final locals, can set the
        // result.
        final boolean[] ok = {false};
        final JDialog dlg = new JDialog(SwingUtilities.getWindowAncestor(lt.table), title, JDialog.ModalityType.APPLICATION_MODAL);
        final JTable t = new JTable(new DefaultTableModel(rows, head) {
            @Override
            public boolean isCellEditable(int row, int col) {
                return !(getValueAt(row, col) instanceof Vector);
            }
        });
        t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        Table.SetColumnWidths(t, widths);
        // Selects only when row 0 and the column exist; otherwise nothing is selected.
        if (rows.size() > 0 && focusColumn >= 0 && focusColumn < t.getColumnCount())
            t.changeSelection(0, focusColumn, false, false);
        JScrollPane sp = new JScrollPane(t);
        // Depth is height plus the header plus one row height per row: 100 extra, a 20 pixel
        // header and 5 rows of 16 give 200.
        sp.setPreferredSize(new Dimension(width, height + t.getTableHeader().getPreferredSize().height + t.getRowHeight() * rows.size()));
        JButton okButton = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A cell still being edited is committed into rows first, or the last typed value
                // would be lost.
                if (t.isEditing()) t.getCellEditor().stopCellEditing();
                ok[0] = true;
                dlg.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Only the typing in the open cell is dropped; changes already committed stay in
                // rows, which are edited in place.
                if (t.isEditing()) t.getCellEditor().cancelCellEditing();
                dlg.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancel);
        buttons.add(okButton);
        dlg.add(sp, BorderLayout.CENTER);
        dlg.add(buttons, BorderLayout.SOUTH);
        dlg.getRootPane().setDefaultButton(okButton);
        dlg.pack();
        dlg.setLocationRelativeTo(lt.table);
        // Modal, so setVisible blocks until a button or closing disposes the dialog, and ok[0] is
        // final when read.
        dlg.setVisible(true);
        return ok[0];
    }
}
