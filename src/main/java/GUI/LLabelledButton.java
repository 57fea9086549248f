package GUI;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label followed by a button of the given size; the listener gets the button as event source,
 * so it can change the button's text to what was chosen.
 */
public class LLabelledButton extends JPanel {

    public LLabelledButton(String label, String text, int width, int height, ActionListener al) {
        // FlowLayout keeps the button at its preferred size beside the label.
        super(new FlowLayout(FlowLayout.LEFT));
        JButton b = new JButton(text);
        b.setPreferredSize(new Dimension(width, height));
        // The event source is b, so the listener can set its text.
        b.addActionListener(al);
        add(new JLabel(label));
        add(b);
    }
}
