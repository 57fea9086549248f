package GUI;

import Common.Constants;
import Common.HelpViewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A help picture with a title; clicking it opens the help viewer on the given page.
 */
public class LHelpIcon extends JLabel {

    public LHelpIcon(final String title, final String url, final boolean modal) {
        // Icon left of the title, iconSize square like other ribbon icons.
        super(title, GUI_2.CreateImageIcon(Constants.iconSize, Constants.iconSize, Constants.images + "Help.gif"), JLabel.LEFT);
        setToolTipText("Help");
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // Every click opens another 600 by 400 viewer on url.
                new HelpViewer(title, "", url, modal, 600, 400, false);
            }
        });
    }
}
