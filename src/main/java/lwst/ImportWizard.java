package lwst;

import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;
import FileUtilities.FileUtilities_2;
import java.awt.Dimension;
import java.util.Vector;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Reads a clip file (CSV: a heading line, then one line per row) and maps its columns onto the
 * columns of a worksheet, by heading or by the user in the wizard; TableData then imports the rows
 * through columnMap / GetField. result is 2 when the import is cancelled.
 */
public class ImportWizard {
    public TableData td;
    public Vector head = new Vector();
    public Vector data = new Vector();
    public int[] columnMap = new int[0];
    /**
     * 2 when the file cannot be read, the user cancels or there is nothing to import.
     */
    public int result = 0;
    public boolean recalcFlag = true;

    /** templateName, when not empty, names a saved Vector giving the file heading for each worksheet column. */
    public ImportWizard(String filename, String templateName, TableData td, boolean showWizard) {
        this.td = td;
        // An empty filename reads nothing; head and data stay empty and only the columns are
        // mapped.
        if (filename.length() > 0) {
            ioFile f = new ioFile(filename);
            if (!f.OpenReadOnly()) {
                LMessage.Inform("Unable to read '" + filename + "'");
                result = 2;
                return;
            }
            // The first line holds the headings.
            String line = f.get_line();
            if (line != null) head = Convert.StringListToVector(line);
            while ((line = f.get_line()) != null)
                if (line.length() > 0) data.add(Convert.StringListToVector(line));
            f.close();
        }
        MapColumns(templateName);
        if (showWizard && !ShowWizard()) result = 2;
    }

    /** Reads a clip held inside another file: a line with the row count, the heading line, then the rows. */
    public void LoadClipfile(ioFile f) {
        // Stops after rows lines or at the end of the file; empty lines count as rows here, unlike
        // in the constructor.
        int rows = f.get_int_line();
        String line = f.get_line();
        head = line == null ? new Vector() : Convert.StringListToVector(line);
        data = new Vector();
        for (int ct = 0; ct < rows && (line = f.get_line()) != null; ct++)
            data.add(Convert.StringListToVector(line));
        MapColumns("");
    }

    public String GetField(int row, int tdColumn) {
        // null means the worksheet column takes nothing from the file; "" when that line is
        // shorter than the mapped column.
        if (tdColumn < 0 || tdColumn >= columnMap.length || columnMap[tdColumn] < 0) return null;
        Vector line = (Vector) data.get(row);
        return columnMap[tdColumn] < line.size() ? (String) line.get(columnMap[tdColumn]) : "";
    }

    void MapColumns(String templateName) {
        if (td == null) return;
        Vector names = templateName.length() > 0 && FileUtilities_2.FileExists(templateName) ? FileUtilities_2.LoadVector(templateName) : null;
        // One entry per worksheet column; -1 means not imported.
        columnMap = new int[td.btd.colnum];
        for (int col = 0; col < columnMap.length; col++) {
            // Template names win column by column; past the end of the template the worksheet
            // heading is used.
            String name = names != null && col < names.size() ? (String) names.get(col) : td.cp.lcolumn[col].heading;
            // An empty name maps to -1, not imported.
            columnMap[col] = name.length() == 0 ? -1 : Utilities.Find(head, name, false);
        }
    }

    // One line per worksheet column: its heading, the file column it takes (a drop-down) and the first value.
    boolean ShowWizard() {
        if (data.size() == 0) {
            LMessage.Inform("There is nothing to import");
            return false;
        }
        Vector options = new Vector();
        // Option 0 is "(not imported)" and option k + 1 is file column k, so columnMap[col] + 1
        // indexes it and -1 picks option 0.
        options.add("(not imported)");
        for (int ct = 0; ct < head.size(); ct++) options.add((ct + 1) + ": " + head.get(ct));
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Worksheet Column", "Import From", "First Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int col) {
                return col == 1;
            }
        };
        for (int col = 0; col < columnMap.length; col++) {
            // The first data row shows what each mapping would import.
            String first = GetField(0, col);
            model.addRow(new Object[] {td.cp.lcolumn[col].heading, options.get(columnMap[col] + 1), first == null ? "" : first});
        }
        JTable t = new JTable(model);
        t.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(options)));
        JScrollPane sp = new JScrollPane(t);
        sp.setPreferredSize(new Dimension(600, 300));
        if (JOptionPane.showConfirmDialog(null, sp, "Import Clipfile: map the columns", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return false;
        // Commits a drop-down still open, so its choice is read.
        if (t.isEditing()) t.getCellEditor().stopCellEditing();
        for (int col = 0; col < columnMap.length; col++)
            columnMap[col] = options.indexOf(model.getValueAt(col, 1)) - 1;
        return true;
    }
}
