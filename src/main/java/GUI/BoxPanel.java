package GUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Lays out its components in a row or a column (a javax.swing.Box), gap pixels apart, under an
 * optional titled border. one, two and three are the first three components as given (null
 * included), so callers reach the fields the user filled in through them. A null component
 * becomes glue, or with the sized constructor a strut of its size (-1 glue, 0 nothing), in place
 * of the gaps beside it.
 */
public class BoxPanel extends JPanel {
    public Component one, two, three;
    public Component[] comps;
    public javax.swing.Box box;
    int width, height;

    /** width or height 0 leaves that side to the layout; the size also serves a null layout. */
    public BoxPanel(boolean vertical, int width, int height, int gap, String title, Component one, Component two, Component three) {
        this(vertical, width, height, gap, title, new Component[] {one, two, three}, null);
    }

    public BoxPanel(boolean vertical, int width, int height, int gap, String title, Vector comps) {
        this(vertical, width, height, gap, title, (Component[]) comps.toArray(new Component[0]), null);
    }

    /** depth is the fixed size across the box, each size the component's extent along it. */
    public BoxPanel(boolean vertical, int depth, int gap, String title, Component c1, int size1, Component c2, int size2, Component c3, int size3) {
        // For example, a vertical box with depth 100 gives a panel 100 wide whose height is left
        // to the layout.
        this(vertical, vertical ? depth : 0, vertical ? 0 : depth, gap, title, new Component[] {c1, c2, c3}, new int[] {size1, size2, size3});
    }

    BoxPanel(boolean vertical, int width, int height, int gap, String title, Component[] comps, int[] sizes) {
        super(new BorderLayout());
        this.width = width;
        this.height = height;
        this.comps = comps;
        one = comps.length > 0 ? comps[0] : null;
        two = comps.length > 1 ? comps[1] : null;
        three = comps.length > 2 ? comps[2] : null;
        box = vertical ? javax.swing.Box.createVerticalBox() : javax.swing.Box.createHorizontalBox();
        for (int ct = 0; ct < comps.length; ct++) {
            // Without sizes, every entry counts as -1: a null becomes glue, and each component
            // keeps its own size.
            int size = sizes == null ? -1 : sizes[ct];
            Component c = comps[ct];
            if (ct > 0 && gap > 0 && c != null && comps[ct - 1] != null)   // a null stands in for the gap beside it
                box.add(Strut(vertical, gap));
            if (c == null) {
                if (size < 0)
                    box.add(javax.swing.Box.createGlue());
                else if (size > 0)
                    box.add(Strut(vertical, size));
                continue;
            }
            // Fixing both the preferred and the maximum size along the axis stops the box from
            // stretching the component.
            if (size > 0) {
                Dimension d = c.getPreferredSize();
                if (vertical)
                    d.height = size;
                else
                    d.width = size;
                c.setPreferredSize(d);
                c.setMaximumSize(d);
            }
            if (c instanceof JComponent) {
                // BoxLayout places components by their alignment, so all share one to line up:
                // left edges in a column, centres in a row.
                if (vertical)
                    ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
                else
                    ((JComponent) c).setAlignmentY(Component.CENTER_ALIGNMENT);
            }
            box.add(c);
        }
        if (title != null && title.length() > 0)
            setBorder(BorderFactory.createTitledBorder(title));
        add(box, BorderLayout.CENTER);
        // Matters only when the parent has no layout manager.
        setSize(width, height);
    }

    static Component Strut(boolean vertical, int size) {
        return vertical ? javax.swing.Box.createVerticalStrut(size) : javax.swing.Box.createHorizontalStrut(size);
    }

    /** The n'th component given, counting from 1. */
    public Component GetComponent(int n) {
        // An n outside 1..comps.length throws, as does any call after dispose.
        return comps[n - 1];
    }

    /** Removes c from the box it was laid out in. */
    public void remove(Component c) {
        // Laid-out components sit in box, not directly in the panel, so removing them from the
        // panel alone would miss them.
        if (c != null && c.getParent() == box)
            box.remove(c);
        else
            super.remove(c);
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // A size set through setPreferredSize wins over the width and height given.
        if (!isPreferredSizeSet()) {
            if (width > 0)
                d.width = width;
            if (height > 0)
                d.height = height;
        }
        return d;
    }

    public Dimension getMaximumSize() {
        if (isMaximumSizeSet())
            return super.getMaximumSize();
        // An unset side is unlimited, so an enclosing box layout may stretch the panel along it.
        return new Dimension(width > 0 ? width : Integer.MAX_VALUE, height > 0 ? height : Integer.MAX_VALUE);
    }

    /**
     * Afterwards one, two, three and comps are all null.
     */
    public void dispose() {
        box.removeAll();
        removeAll();
        one = two = three = null;
        comps = null;
    }
}
