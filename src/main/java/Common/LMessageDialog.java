package Common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The dialog behind LMessage's prompts: an icon, an html message and OK / Cancel / option buttons.
 * ok is true once the user has pressed okButton2 button.
 */
public class LMessageDialog extends JDialog {
    public boolean ok = false;
    public JLabel iconLabel = new JLabel();
    public JLabel textLabel = new JLabel();
    public JButton okButton2 = new JButton("OK");
    public JButton cancelButton = new JButton("Cancel");
    public JButton optionButton = new JButton("Options");

    /**
     * The owner is the parent itself when it is a Window, otherwise the window containing it. A
     * null parent, or one not yet in a window, gives a dialog with no owner.
     */
    public LMessageDialog(Component parent, boolean modal, String title) {
        super(parent instanceof Window ? (Window) parent
              : parent == null ? null : SwingUtilities.getWindowAncestor(parent), title);
        setModal(modal);
        // Closing from the title bar disposes without touching ok, so it reads the same as Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(okButton2);
        buttons.add(cancelButton);
        buttons.add(optionButton);
        okButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ok = true;
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ok = false;
                dispose();
            }
        });
        textLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        iconLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        add(iconLabel, BorderLayout.WEST);
        add(textLabel, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public void SetIcon(Icon icon) {
        iconLabel.setIcon(icon);
    }

    /**
     * Text already starting with <html> is used as given; anything else, null included, is wrapped
     * so the label centres it. The dialog is packed and placed relative to its owner on every
     * call, so each new message resizes it.
     */
    public void SetText(String message) {
        String text = message == null ? "" : message;
        if (!text.startsWith("<html>"))
            text = "<html><center>" + text + "</center></html>";
        textLabel.setText(text);
        pack();
        setLocationRelativeTo(getOwner());
    }
}
