package lwst;

import Common.LMessage;
import FileUtilities.FileUtilities_2;
import General.Global;
import java.util.Vector;

/**
 * A look-up list: a block of worksheet cells saved as a ".LookUp" file in the projects' LookUp
 * folder (a Vector of headings, column widths and rows), loaded back to fill cells from it.
 */
public class LookUp {
    public LTable ltable;
    public String selectedFilename = "";
    public Vector head = new Vector();
    public Vector widths = new Vector();
    public Vector loadedData = new Vector();

    public LookUp(LTable lt) {
        ltable = lt;
    }

    public static String Folder() {
        return Global.projectsFolder + "/LookUp";
    }

    // Saves the selected cells of lt, under a name the user gives, as a look-up file.
    public void Save(LTable lt) {
        int[] rows = lt.table.getSelectedRows();
        int[] cols = lt.table.getSelectedColumns();
        // With no selected cells nothing is saved.
        if (rows.length == 0 || cols.length == 0) {
            LMessage.Inform(lt.table, "Select the cells to save as a LookUp first");
            return;
        }
        String name = LMessage.Request(lt.table, "Name of the LookUp", "");
        // A cancelled or blank name saves nothing.
        if (name == null || name.trim().length() == 0) return;
        selectedFilename = Folder() + "/" + name.trim() + ".LookUp";
        // An existing file is replaced only after the user confirms.
        if (FileUtilities_2.FileExists(selectedFilename) && !LMessage.Confirm(lt.table, "Replace the LookUp '" + name.trim() + "'"))
            return;
        // New vectors, so data loaded earlier is not mixed into the saved block.
        head = new Vector();
        widths = new Vector();
        loadedData = new Vector();
        for (int col : cols) {
            head.add(lt.table.getColumnName(col));
            // Widths are stored as strings.
            widths.add(Integer.toString(lt.table.getColumnModel().getColumn(col).getWidth()));
        }
        for (int row : rows) {
            Vector line = new Vector();
            for (int col : cols) {
                Object o = lt.table.getValueAt(row, col);
                // Null cells are saved as empty strings.
                line.add(o == null ? "" : o.toString());
            }
            loadedData.add(line);
        }
        // Order matters: LoadData reads headings, widths and rows back by index 0, 1 and 2.
        Vector v = new Vector();
        v.add(head);
        v.add(widths);
        v.add(loadedData);
        if (!FileUtilities_2.SaveVector(selectedFilename, v))
            LMessage.Inform(lt.table, "Unable to save the LookUp '" + selectedFilename + "'");
    }

    public boolean SelectOpenFile() {
        selectedFilename = FileUtilities_2.ChooseFile(ltable.table, Folder(), ".LOOKUP", true);
        return selectedFilename.length() > 0;
    }

    public void LoadData(String filename) {
        Vector v = FileUtilities_2.LoadVector(filename);
        // On failure head, widths and loadedData keep their previous contents.
        if (v == null || v.size() < 3) {
            LMessage.Inform(ltable.table, "Unable to load the LookUp '" + filename + "'");
            return;
        }
        head = (Vector) v.get(0);
        widths = (Vector) v.get(1);
        loadedData = (Vector) v.get(2);
    }

    /**
     * Lets the user pick from the look-up file: returns the one selected cell's value, a Vector of
     * rows (Vectors) when several cells are selected, or null when nothing is picked.
     */
    public Object SelectFromFile(String filename) {
        LoadData(filename);
        if (loadedData.size() == 0) return null;
        SelectionTable st = new SelectionTable(loadedData, head, true, true, null);
        st.SetColumnWidths(widths);
        st.table.setCellSelectionEnabled(true);
        st.dlg.setTitle(FileUtilities_2.GetFilename(filename));
        st.dlg.setLocationRelativeTo(ltable.table);
        st.Show();
        if (!st.result) return null;
        int[] rows = st.table.getSelectedRows();
        int[] cols = st.table.getSelectedColumns();
        if (rows.length == 0) return null;
        // No selected column means whole rows: all columns are taken.
        if (cols.length == 0) {
            cols = new int[st.table.getColumnCount()];
            for (int ct = 0; ct < cols.length; ct++) cols[ct] = ct;
        }
        // A single cell returns its value itself, not a Vector.
        if (rows.length == 1 && cols.length == 1) return st.table.getValueAt(rows[0], cols[0]);
        Vector block = new Vector();
        for (int row : rows) {
            Vector line = new Vector();
            for (int col : cols) line.add(st.table.getValueAt(row, col));
            block.add(line);
        }
        return block;
    }
}
