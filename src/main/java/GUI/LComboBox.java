package GUI;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * A JComboBox over a list with an initial selection and a listener; width and height 0 leave
 * the size to the layout.
 */
public class LComboBox extends JComboBox {

    public LComboBox(int width, int height, Vector items, int selected, ActionListener al) {
        super(items);
        if (width > 0 && height > 0) {
            setPreferredSize(new Dimension(width, height));
            setMaximumSize(getPreferredSize());
        }
        // An index past the end is ignored, keeping the first item selected.
        if (selected < items.size())
            setSelectedIndex(selected);
        // Added last, so the initial selection does not call the listener.
        addActionListener(al);
    }
}
