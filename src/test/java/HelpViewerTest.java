import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The help viewer shows the page given on its command line. */
public class HelpViewerTest {
    @Test
    public void ShowsThePageGivenOnItsCommandLine() throws Exception {
        File page = File.createTempFile("help", ".html");
        page.deleteOnExit();
        Files.writeString(page.toPath(), "<html><body>Estimating help page</body></html>");
        HelpViewer[] viewer = new HelpViewer[1];
        SwingUtilities.invokeAndWait(() -> viewer[0] = new HelpViewer("null", page.toURI().toString(), false));
        for (int i = 0; i < 50 && !viewer[0].contentPane.getText().contains("Estimating help page"); i++)
            Thread.sleep(100);
        assertTrue(viewer[0].isVisible());
        assertTrue(viewer[0].contentPane.getText().contains("Estimating help page"));
        SwingUtilities.invokeAndWait(() -> viewer[0].dispose());
    }
}
