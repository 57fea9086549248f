package GUI;

import static org.junit.Assert.assertTrue;

import Common.LMessageDialog;

import TabPanels.SystemDefaultsTabPanel;
import TabPanels.UsersTabPanel;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The main window's ribbon: ALT+SHIFT+letter selects a tab, ALT+letter presses a titled button of it, whose title shows. */
public class TitledButtonTest {
    /**
     * Keys are released in reverse order, so the modifiers stay held while the letter is pressed.
     */
    static void Keys(Robot robot, int... codes) {
        for (int code : codes)
            robot.keyPress(code);
        for (int ct = codes.length - 1; ct >= 0; ct--)
            robot.keyRelease(codes[ct]);
    }

    @Test
    public void MnemonicPressesTheButtonOfTheSelectedTab() throws Exception {
        JFrame frame = new JFrame("Main");
        UsersTabPanel users[] = new UsersTabPanel[1];
        LTabbedPane ribbon = new LTabbedPane(null, 15, 70, 900, 55);     // as MainWindow builds it
        SwingUtilities.invokeAndWait(() -> {
            users[0] = new UsersTabPanel();
            ribbon.AddTab("\\Users", users[0].dataPanel, 85, 1);
            ribbon.AddTab("\\Defaults", new SystemDefaultsTabPanel(null, null).dataPanel, 68, 1);
            // Starting on Defaults means the ALT+SHIFT+U step must switch tabs before the button
            // mnemonic can reach Users.
            ribbon.SelectTab(1);
            JPanel main = new JPanel(null);
            main.add(ribbon);
            frame.add(main);
            frame.setSize(950, 200);
            frame.setVisible(true);
        });
        // Robot keys go to the focused window, so the test waits up to 5 s for focus.
        for (int i = 0; i < 50 && !frame.isFocused(); i++)
            Thread.sleep(100);
        Robot robot = new Robot();
        Keys(robot, KeyEvent.VK_ALT, KeyEvent.VK_SHIFT, KeyEvent.VK_U);
        // Lets the tab switch finish before the button mnemonic is sent.
        robot.waitForIdle();
        Keys(robot, KeyEvent.VK_ALT, KeyEvent.VK_P);          // "\Password": its listener tells "Not yet supported"
        LMessageDialog message = null;
        // Polls up to 5 s for the message dialog to show.
        for (int i = 0; i < 50 && message == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof LMessageDialog && w.isShowing())
                    message = (LMessageDialog) w;
        }
        try {
            assertTrue(message != null && message.textLabel.getText().contains("Not yet supported"));
            // The button bounds are converted into ribbon coordinates. A bottom edge within the
            // ribbon's height means the title below it is not clipped.
            Rectangle change = SwingUtilities.convertRectangle(users[0].dataPanel, users[0].cu.getBounds(), ribbon);
            assertTrue("the title under the button shows", change.y + change.height <= ribbon.getHeight());
        } finally {
            // Dialogs and the frame are disposed on the event thread so that later tests find no
            // leftover windows.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing())
                        w.dispose();
                frame.dispose();
            });
        }
    }
}
