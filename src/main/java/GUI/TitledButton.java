package GUI;

import Common.Constants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A ribbon button: an icon button with its title underneath. A backslash in the title marks the
 * mnemonic letter, shown red; ALT+key clicks the button.
 */
public class TitledButton extends JPanel {
    public JButton button;
    JLabel label;
    int key;

    public TitledButton(int width, int height, String fileName, String title, String tip, int key) {
        super(new BorderLayout());
        this.key = key;
        // The icon is always iconSize square, whatever width and height are.
        button = new JButton(GUI_2.CreateImageIcon(Constants.iconSize, Constants.iconSize, fileName));
        // Titles use a backslash to mark the mnemonic, so it is removed here; a null tip shows
        // none.
        button.setToolTipText(tip == null ? null : tip.replace("\\", ""));
        button.setMnemonic(key);
        button.setMargin(new Insets(0, 0, 0, 0));
        label = new JLabel(GUI_2.MnemonicText(title), JLabel.CENTER);
        label.setFont(Constants.titleFont);
        // e.g. height 60 with a 14 tall title leaves the button 46 tall.
        button.setPreferredSize(new Dimension(width, height - label.getPreferredSize().height));   // height is icon and title together
        add(button, BorderLayout.CENTER);
        add(label, BorderLayout.SOUTH);
    }

    public void setEnabled(boolean enabled) {
        // Title and button grey out together.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}
