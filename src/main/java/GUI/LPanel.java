package GUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * A panel of fixed size holding one component, or an html message in the given font size.
 */
public class LPanel extends JPanel {

    public LPanel(int width, int height, Component c) {
        super(new BorderLayout());
        add(c, BorderLayout.CENTER);
        setPreferredSize(new Dimension(width, height));
        setMaximumSize(getPreferredSize());
    }

    public LPanel(int width, int height, String message, boolean editable, int size) {
        this(width, height, new JEditorPane("text/html", message));
        // The editor is the only child, added by the other constructor, so it is component 0.
        JEditorPane ep = (JEditorPane) getComponent(0);
        // Makes the html take the font set next instead of its own default.
        ep.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        ep.setFont(GUI_2.SizedFont(size));
        ep.setEditable(editable);
        // Transparent so the panel's background shows behind the text.
        ep.setOpaque(false);
    }
}
