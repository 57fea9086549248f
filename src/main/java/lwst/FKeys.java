package lwst;

import Common.LMessage;
import FileUtilities.FileUtilities_2;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The programmable function keys F1-F12. Each holds a text that pressing the key types into the
 * focused table cell; the texts are kept in a file and changed with Edit.
 */
public class FKeys implements KeyEventDispatcher {
    public String filename;
    /**
     * key[0] is F1 through key[11] for F12.
     */
    public String[] key = new String[12];

    public FKeys(String fname) {
        filename = fname;
        // A missing file gives twelve empty keys; a file with fewer lines leaves the rest empty.
        Vector v = FileUtilities_2.FileExists(filename) ? FileUtilities_2.LoadVector(filename) : null;
        for (int ct = 0; ct < key.length; ct++)
            key[ct] = (v != null && ct < v.size()) ? (String) v.get(ct) : "";
        // Registered with the focus manager, so it sees every key event of the application before
        // the components do.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
    }

    public void Edit(LTable lt) {
        JPanel p = new JPanel(new GridLayout(key.length, 2, 4, 2));
        JTextField[] tf = new JTextField[key.length];
        for (int ct = 0; ct < key.length; ct++) {
            p.add(new JLabel("F" + (ct + 1)));
            p.add(tf[ct] = new JTextField(key[ct], 30));
        }
        if (JOptionPane.showConfirmDialog(lt.table, p, "Program the Function Keys",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return;
        for (int ct = 0; ct < key.length; ct++)
            key[ct] = tf[ct].getText();
        if (!FileUtilities_2.SaveVector(filename, new Vector(Arrays.asList(key))))
            LMessage.Inform(lt.table, "Unable to save the Function Keys to '" + filename + "'");
    }

    // An unmodified F key with a programmed text, pressed in a table or its cell editor, types the text.
    @Override
    public boolean dispatchKeyEvent(KeyEvent ke) {
        // F1 to F12 have consecutive key codes, so F3 gives k = 2.
        int k = ke.getKeyCode() - KeyEvent.VK_F1;
        if (ke.getID() != KeyEvent.KEY_PRESSED || k < 0 || k >= key.length || key[k].length() == 0
                || ke.getModifiersEx() != 0) return false;
        Component c = ke.getComponent();
        JTable t = c instanceof JTable ? (JTable) c : (JTable) SwingUtilities.getAncestorOfClass(JTable.class, c);
        if (t == null) return false;
        // Starts editing the selected cell when not yet editing; a cell that cannot be edited lets
        // the key through.
        if (!t.isEditing() && !t.editCellAt(t.getSelectedRow(), t.getSelectedColumn())) return false;
        if (!(t.getEditorComponent() instanceof JTextComponent)) return false;
        JTextComponent ed = (JTextComponent) t.getEditorComponent();
        // Types at the caret, over any selected text.
        ed.replaceSelection(key[k]);
        ed.requestFocusInWindow();
        // true consumes the event, so the table does not act on the F key too.
        return true;
    }
}
