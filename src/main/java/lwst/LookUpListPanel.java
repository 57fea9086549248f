package lwst;

import java.awt.BorderLayout;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** The "LookUp" tab beside a worksheet: a scroll pane showing the loaded look-up list as a SelectionTable. */
public class LookUpListPanel extends JPanel {
    public JScrollPane jsp = new JScrollPane();
    public SelectionTable selectionTable;

    public LookUpListPanel(LWindow lw) {
        super(new BorderLayout());
        add(jsp, BorderLayout.CENTER);
    }

    /**
     * Only builds the SelectionTable; nothing here puts it into jsp, so the caller places its
     * table in view.
     */
    public void CreateSelectionTable(Vector data, Vector head, boolean showButtons, boolean multiSelect, JButton extra) {
        selectionTable = new SelectionTable(data, head, showButtons, multiSelect, extra);
    }
}
