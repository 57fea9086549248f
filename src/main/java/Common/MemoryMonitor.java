package Common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A small window, shown in debug mode, that reports the memory the program uses every second.
 */
public class MemoryMonitor extends JFrame {
    JLabel label = new JLabel();
    Timer timer;

    public MemoryMonitor() {
        super("Memory");
        add(label);
        setSize(260, 70);
        // HIDE_ON_CLOSE goes through setVisible(false), so closing the window also stops the
        // timer.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        // The timer fires every 1000 ms on the event thread. It is started and stopped only
        // through setVisible.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Update();
            }
        });
    }

    public void Update() {
        Runtime rt = Runtime.getRuntime();
        // Used is the heap currently claimed less its free part, in KB. The second figure is the
        // most the heap may grow to, e.g. 262144 KB for a 256 MB limit.
        long used = (rt.totalMemory() - rt.freeMemory()) / 1024;
        label.setText("  Used " + used + " KB of " + rt.maxMemory() / 1024 + " KB");
    }

    @Override
    public void setVisible(boolean visible) {
        // Updating before the timer starts keeps the label from being blank for the first second.
        // Hiding stops the timer, so no updates run while unseen.
        if (visible) {
            Update();
            timer.start();
        } else
            timer.stop();
        super.setVisible(visible);
    }
}
