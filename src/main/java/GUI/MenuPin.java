package GUI;

import javax.swing.JPanel;

/**
 * Holds a worksheet's menus pinned in place; Validate lays them out and repaints them after the
 * worksheet has been (re)activated.
 */
public class MenuPin extends JPanel {

    public void Validate() {
        // revalidate lays the menus out again; repaint redraws them even when the layout is
        // unchanged.
        revalidate();
        repaint();
    }
}
