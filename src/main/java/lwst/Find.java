package lwst;

import Common.LMessage;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Find dialog of a table: each Find Next moves on from the selected cell, along the row and then
 * down (wrapping to the top), to the next cell whose text contains the search text, and selects it.
 */
public class Find extends JDialog {
    public LTable ltable;
    public JTextField text;
    public JCheckBox matchCase = new JCheckBox("Match Case");

    public Find(LTable lt, String initialText) {
        super(SwingUtilities.getWindowAncestor(lt.table), "Find");
        ltable = lt;
        text = new JTextField(initialText, 25);
        JButton next = new JButton("Find Next");
        JButton close = new JButton("Close");
        ActionListener find = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                FindNext();
            }
        };
        next.addActionListener(find);
        text.addActionListener(find);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Find:"));
        top.add(text);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(matchCase);
        buttons.add(next);
        buttons.add(close);
        add(top, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(next);
        pack();
        setLocationRelativeTo(lt.table);
        // Not modal, so the table stays usable while Find is open.
        setVisible(true);
    }

    public boolean FindNext() {
        JTable t = ltable.table;
        String s = text.getText();
        int rows = t.getRowCount(), cols = t.getColumnCount();
        if (s.length() == 0 || rows == 0 || cols == 0) return false;
        // Without Match Case both the search text and each cell are upper-cased.
        if (!matchCase.isSelected()) s = s.toUpperCase();
        // Cells are numbered row * cols + col: with 10 columns and row 2, column 3 selected, start
        // is 23 and cell 24 is checked first.
        int start = Math.max(t.getSelectedRow(), 0) * cols + Math.max(t.getSelectedColumn(), 0);
        // ct runs to rows * cols, so after wrapping the last cell checked is the selected cell
        // itself.
        for (int ct = 1; ct <= rows * cols; ct++) {
            // The modulo wraps from the last cell back to the first.
            int cell = (start + ct) % (rows * cols);
            Object o = t.getValueAt(cell / cols, cell % cols);
            String v = o == null ? "" : o.toString();
            if ((matchCase.isSelected() ? v : v.toUpperCase()).contains(s)) {
                t.changeSelection(cell / cols, cell % cols, false, false);
                return true;
            }
        }
        LMessage.Inform(this, "'" + text.getText() + "' not found");
        return false;
    }
}
