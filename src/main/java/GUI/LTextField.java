package GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A label (jl, html allowed) with a text field (jtf) to its right; the key listener, if any, is
 * on the field.
 */
public class LTextField extends JPanel {
    public JTextField jtf;
    public JLabel jl;

    public LTextField(String label, int labelWidth, String text, int columns, KeyListener kl) {
        this(new JTextField(text, columns), label, labelWidth, kl);
    }

    public LTextField(String label, String text, KeyListener kl) {
        this(new JTextField(text), label, 0, kl);
    }

    /** Sized for a null layout: a 100 wide label and a field width wide. */
    public LTextField(String label, String text, int width, int height, KeyListener kl) {
        // 100 is the label width, both here and in setSize below.
        this(new JTextField(text), label, 100, kl);
        // setSize serves a null layout, preferred size others: width 200 gives a 300 wide row.
        setSize(100 + width, height);
        setPreferredSize(getSize());
    }

    LTextField(JTextField field, String label, int labelWidth, KeyListener kl) {
        super(new BorderLayout(5, 0));
        jtf = field;
        // Text with a '<' is wrapped in html tags unless it already starts with <html>, so markup
        // is rendered, not shown.
        jl = new JLabel(label.contains("<") && !label.startsWith("<html>") ? "<html>" + label + "</html>" : label);
        if (labelWidth > 0)
            jl.setPreferredSize(new Dimension(labelWidth, jl.getPreferredSize().height));
        // A null kl adds no listener.
        jtf.addKeyListener(kl);
        add(jl, BorderLayout.WEST);
        add(jtf, BorderLayout.CENTER);
        // Stretches sideways but never grows taller in a box layout.
        setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
    }
}
