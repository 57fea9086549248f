package lwst;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

/** What a JTableEditor shows: owner, title, size, the rows (Vectors) edited in place, headings, widths ("80,240,...") and modality. */
public class EditorParms {
    public Component parent;
    public String title;
    public Dimension size;
    public Vector data;
    public Vector headings;
    public String columnWidths;
    public boolean modal;

    /**
     * The data Vector is stored as given; the editor's table changes it in place.
     */
    public EditorParms(Component parent, String title, Dimension size, Vector data, Vector headings, String columnWidths, boolean modal) {
        this.parent = parent;
        this.title = title;
        this.size = size;
        this.data = data;
        this.headings = headings;
        this.columnWidths = columnWidths;
        this.modal = modal;
    }
}
