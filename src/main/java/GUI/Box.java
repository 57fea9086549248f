package GUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A rectangle on a printed page: filled with fill (if not null), outlined in line colour with a
 * line thickness pixels wide (none when 0 or line is null).
 */
public class Box {
    int x, y, width, depth;
    public int thickness = 1;
    public Color line = Color.black;
    public Color fill = null;

    public Box(int x, int y, int width, int depth) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.depth = depth;
    }

    /**
     * The colour and stroke are restored afterwards, so later drawing on g is unaffected.
     */
    public void print(Graphics2D g) {
        Color colour = g.getColor();
        Stroke stroke = g.getStroke();
        if (fill != null) {
            g.setColor(fill);
            g.fillRect(x, y, width, depth);
        }
        if (line != null && thickness > 0) {
            g.setColor(line);
            // The stroke is centred on the outline, so a thick line spreads half inside and half
            // outside the rectangle.
            g.setStroke(new BasicStroke(thickness));
            g.drawRect(x, y, width, depth);
        }
        g.setColor(colour);
        g.setStroke(stroke);
    }
}
