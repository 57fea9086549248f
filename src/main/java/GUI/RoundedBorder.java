package GUI;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A line border with round corners of the given radius, drawn in the component's foreground
 * colour.
 */
public class RoundedBorder extends AbstractBorder {
    int radius;

    public RoundedBorder(int radius) {
        this.radius = radius;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Works on a copy so the antialiasing hint and colour do not carry over to the caller's
        // Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(c.getForeground());
        // The minus 1 keeps the right and bottom edges inside; the arc's diameter is twice the
        // radius.
        g2.drawRoundRect(x, y, width - 1, height - 1, radius * 2, radius * 2);
        g2.dispose();
    }

    public Insets getBorderInsets(Component c) {
        // Side insets keep content clear of the corners: radius 8 gives 5 left and right.
        return new Insets(1, radius / 2 + 1, 1, radius / 2 + 1);
    }
}
