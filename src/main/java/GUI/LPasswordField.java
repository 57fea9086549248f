package GUI;

import java.awt.event.KeyListener;

import javax.swing.JPasswordField;

/**
 * An LTextField whose field (jtf) is a JPasswordField.
 */
public class LPasswordField extends LTextField {

    public LPasswordField(String label, int labelWidth, String text, int columns, KeyListener kl) {
        // Only the field type differs; label and key listener work as in LTextField.
        super(new JPasswordField(text, columns), label, labelWidth, kl);
    }
}
