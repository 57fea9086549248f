package GUI;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A JButton built with its listener, optionally of fixed size or showing an image with a tooltip
 * and an ALT+key shortcut.
 */
public class LButton extends JButton {

    public LButton(String text, ActionListener al) {
        super(text);
        addActionListener(al);
    }

    public LButton(String text, int width, int height, ActionListener al) {
        this(text, al);
        setPreferredSize(new Dimension(width, height));
        // Maximum equals preferred, so a box layout never stretches the button past the given
        // size.
        setMaximumSize(getPreferredSize());
    }

    public LButton(int width, int height, String fileName, String text, String tip, int key, ActionListener al) {
        this(text, width, height, al);
        setIcon(GUI_2.CreateImageIcon(width, height, fileName));
        // Zero margins let the scaled image fill the whole button; key is pressed with ALT to
        // click it.
        setMargin(new Insets(0, 0, 0, 0));
        setToolTipText(tip);
        setMnemonic(key);
    }
}
