package GUI;

import Common.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.JPanel;

/**
 * A clickable picture (imageLabel, which gets the mouse listener), optionally with a title under
 * it, a tooltip and an ALT+key shortcut that clicks it.
 */
public class LImage extends JPanel {
    public JLabel imageLabel;

    public LImage(int width, int height, String fileName) {
        this(width, height, fileName, null);
    }

    public LImage(int width, int height, String fileName, MouseListener ml) {
        this(width, height, fileName, null, ml);
        // Transparent only when built through this or the three-argument constructor; the full
        // constructor sets a background instead.
        setOpaque(false);
    }

    public LImage(int width, int height, String fileName, String title, String tip, int key, MouseListener ml, Color background) {
        this(width, height, fileName, title, ml);
        imageLabel.setToolTipText(tip);
        setBackground(background);
        // key 0 adds no shortcut. WHEN_IN_FOCUSED_WINDOW makes ALT+key work wherever the focus is
        // in the window.
        if (key != 0) {
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, InputEvent.ALT_DOWN_MASK), "click");
            getActionMap().put("click", new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    // A made-up single click on imageLabel, so the shortcut reaches the same mouse
                    // listener as a real click.
                    imageLabel.dispatchEvent(new MouseEvent(imageLabel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false));
                }
            });
        }
    }

    LImage(int width, int height, String fileName, String title, MouseListener ml) {
        super(new BorderLayout());
        int imageHeight = height;
        if (title != null) {
            JLabel tl = new JLabel(title, JLabel.CENTER);
            tl.setFont(Constants.titleFont);
            add(tl, BorderLayout.SOUTH);
            // The title's height comes off the image, so the panel stays height tall: 60 with a 15
            // tall title leaves a 45 tall image.
            imageHeight -= tl.getPreferredSize().height;
        }
        imageLabel = new JLabel(GUI_2.CreateImageIcon(width, imageHeight, fileName));
        // A null ml adds no listener.
        imageLabel.addMouseListener(ml);
        add(imageLabel, BorderLayout.CENTER);
        setPreferredSize(new Dimension(width, height));
        setMaximumSize(getPreferredSize());
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // imageLabel is disabled too, so the picture paints greyed out.
        imageLabel.setEnabled(enabled);
    }
}
