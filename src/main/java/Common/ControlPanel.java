package Common;

import javax.swing.JFrame;

/**
 * The floating control panel window; its place is kept in the user defaults, and it is hidden
 * when the project window closes.
 */
public class ControlPanel extends JFrame {
    public ControlPanel() {
        super("Control Panel");
        // Closing only hides the frame, so the same instance can be shown again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(300, 200);
    }
}
