package GUI;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * A JRadioButton built with its state and listener. Callers deselect the others of a set
 * themselves.
 */
public class LRadioButton extends JRadioButton {

    public LRadioButton(String text, boolean selected, ActionListener al) {
        super(text, selected);
        // Added after the initial state is set, so it is not called for it.
        addActionListener(al);
    }

    /** key is pressed together with ALT to click it; 0 for none. */
    public LRadioButton(String text, boolean selected, int key, ActionListener al) {
        this(text, selected, al);
        // 0 leaves no shortcut.
        setMnemonic(key);
    }

    /** alignment and textPosition are SwingConstants values, e.g. LEFT and RIGHT. */
    public LRadioButton(String text, int x, int y, int width, int height, int alignment, int textPosition, boolean selected, Font font, ActionListener al) {
        this(text, selected, al);
        // For a null layout: placed by bounds, not by a layout manager.
        setBounds(x, y, width, height);
        setHorizontalAlignment(alignment);
        setHorizontalTextPosition(textPosition);
        setFont(font);
    }
}
