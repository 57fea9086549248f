package GUI;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Dialog showing one BoxPanel; the caller reads what the user entered through boxPanel's
 * components once it is closed.
 */
public class LDialog extends JDialog {
    public BoxPanel boxPanel;

    public LDialog(int width, int height, String title, BoxPanel boxPanel, boolean modal) {
        // A null owner makes this a top-level dialog not tied to any frame.
        super((Frame) null, title, modal);
        this.boxPanel = boxPanel;
        setSize(width, height);
        getContentPane().add(boxPanel, BorderLayout.CENTER);
        // null centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    /** Adds an unseen button that the Enter key presses; give it the action for Enter. */
    public JButton AddDefaultButton() {
        JButton b = new JButton();
        // Zero bounds keep the button unseen, yet it stays in the root pane, so Enter still
        // presses it.
        b.setBounds(0, 0, 0, 0);
        getLayeredPane().add(b);
        SetDefaultButton(b);
        return b;
    }

    public void SetDefaultButton(JButton b) {
        getRootPane().setDefaultButton(b);
    }
}
