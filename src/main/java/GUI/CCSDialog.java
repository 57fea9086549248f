package GUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog with a content panel over a row of buttons. Callers place fields at fixed positions on c
 * (inside content) or add panels to content, give yesButton their action and read result, which
 * stays false unless their action sets it. noButton closes the dialog; option1Button and
 * option2Button are for callers to create and add to base.
 */
public class CCSDialog extends JDialog {
    public boolean result = false;
    public JPanel content = new JPanel(new BorderLayout());
    /**
     * c has no layout manager, so every field placed on it needs its own bounds.
     */
    public JPanel c = new JPanel(null);
    public JPanel base = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    public JButton yesButton = new JButton("OK");
    public JButton noButton = new JButton("Cancel");
    public JButton option1Button, option2Button;

    public CCSDialog(Frame owner, String title, boolean modal, int x, int y, int width, int depth) {
        super(owner, title, modal);
        setBounds(x, y, width, depth);
        // Cancel only closes the dialog. After a modal dialog returns, the caller reads result,
        // which is then false.
        noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                result = false;
                dispose();
            }
        });
        content.add(c, BorderLayout.CENTER);
        // Because of this order, Cancel sits to the left of OK at the right edge.
        base.add(noButton);
        base.add(yesButton);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(base, BorderLayout.SOUTH);
    }

    /** Empties and closes the dialog. */
    public void Finalize() {
        // Emptying the panels first leaves nothing inside the disposed dialog.
        c.removeAll();
        content.removeAll();
        base.removeAll();
        dispose();
    }
}
