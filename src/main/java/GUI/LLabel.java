package GUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * A JLabel for a layout (width and alignment) or at a fixed position, optionally clickable with a
 * tooltip. A null font keeps the default one.
 */
public class LLabel extends JLabel {

    /** alignment is a SwingConstants value (0 centre, 2 left, 4 right); width 0 is natural. */
    public LLabel(String text, int width, int alignment, Font font) {
        super(text, alignment);
        if (font != null)
            setFont(font);
        if (width > 0)
            setPreferredSize(new Dimension(width, getPreferredSize().height));
    }

    public LLabel(String text, int x, int y, int width, int height, Font font) {
        // For a null layout: position and size come from setBounds, not from a layout manager.
        super(text);
        setFont(font);
        setBounds(x, y, width, height);
    }

    public LLabel(String text, int x, int y, int width, int height, Font font, String tip, MouseListener ml) {
        this(text, x, y, width, height, font);
        setToolTipText(tip);
        // ml gets clicks on the label.
        addMouseListener(ml);
    }
}
