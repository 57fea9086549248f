package GUI;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * A JCheckBox built with its state and listener, optionally of fixed size.
 */
public class LCheckBox extends JCheckBox {

    public LCheckBox(String text, boolean selected, ActionListener al) {
        super(text, selected);
        addActionListener(al);
    }

    public LCheckBox(String text, int width, int height, boolean selected, ActionListener al) {
        this(text, selected, al);
        // Only the preferred size is fixed, so a box layout may still stretch it.
        setPreferredSize(new Dimension(width, height));
    }
}
