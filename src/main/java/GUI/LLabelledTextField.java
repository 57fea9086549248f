package GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A fixed-size row of a label and a text field (textField) in the given font size.
 */
public class LLabelledTextField extends JPanel {
    public JTextField textField;

    public LLabelledTextField(int labelWidth, int fieldWidth, int height, String label, String text, int size) {
        super(new BorderLayout());
        JLabel l = new JLabel(label);
        // Label and field share one font size so their text lines up.
        l.setFont(GUI_2.SizedFont(size));
        l.setPreferredSize(new Dimension(labelWidth, height));
        textField = new JTextField(text);
        textField.setFont(GUI_2.SizedFont(size));
        textField.setPreferredSize(new Dimension(fieldWidth, height));
        add(l, BorderLayout.WEST);
        add(textField, BorderLayout.CENTER);
        // The row is the label and field widths together: 100 and 200 make it 300 wide.
        setPreferredSize(new Dimension(labelWidth + fieldWidth, height));
        // Maximum equals preferred so a box layout cannot stretch the row.
        setMaximumSize(getPreferredSize());
    }
}
