package lwst;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/** Drags the selected cells of a JTable out as text: cells separated by tabs, rows by new lines. */
public class JTableTransferHandler extends TransferHandler {
    public JTable table;

    public JTableTransferHandler(JTable t) {
        table = t;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // COPY only: dragging never removes cells from the table.
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        // null means nothing to transfer, so no drag starts.
        if (rows.length == 0 || cols.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < rows.length; r++) {
            for (int col = 0; col < cols.length; col++) {
                Object o = table.getValueAt(rows[r], cols[col]);
                if (col > 0) sb.append('\t');
                sb.append(o == null ? "" : o.toString());
            }
            // Every row, the last too, ends in a new line: a 2 by 2 block gives "a\tb\nc\td\n".
            sb.append('\n');
        }
        return new StringSelection(sb.toString());
    }
}
