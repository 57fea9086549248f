import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The help viewer shows the page given on its command line, and the Help menu's pages from the working folder. */
public class HelpViewerTest {
    @Test
    public void ShowsThePageGivenOnItsCommandLine() throws Exception {
        File page = File.createTempFile("help", ".html");
        page.deleteOnExit();
        Files.writeString(page.toPath(), "<html><body>Estimating help page</body></html>");
        HelpViewer[] viewer = new HelpViewer[1];
        // The index argument is the text "null", which the menu test also treats as no index.
        SwingUtilities.invokeAndWait(() -> viewer[0] = new HelpViewer("null", page.toURI().toString(), false));
        // The page loads after the viewer is built; this waits up to 5 seconds.
        for (int i = 0; i < 50 && !viewer[0].contentPane.getText().contains("Estimating help page"); i++)
            Thread.sleep(100);
        assertTrue(viewer[0].isVisible());
        assertTrue(viewer[0].contentPane.getText().contains("Estimating help page"));
        SwingUtilities.invokeAndWait(() -> viewer[0].dispose());
    }

    /** Help > Show Help File, Show Release Notes and Tutorials > EstimatorVJ Tutorial: the viewer the program starts shows each page. */
    @Test
    public void HelpMenuEntriesShowTheirPages() throws Exception {
        General.TestSupport.Basics();
        if (!new File("HelpViewer.jar").exists())   // as the README's run command puts it in the working folder
            Files.copy(new File("../HelpViewer.jar").toPath(), new File("HelpViewer.jar").toPath());
        Runnable[] entries = {General.Estimator::ShowHelp, General.Estimator::ShowReleaseNotes, General.Estimator::ShowTutorial};
        String[] headings = {"Resource library", "Release Notes", "Tutorial"};   // a heading of each page
        for (int ct = 0; ct < entries.length; ct++) {
            String heading = headings[ct];
            entries[ct].run();
            // The menu entry starts a child JVM; it is found by "HelpViewer.jar" in its arguments
            // and stopped, and the viewer is rebuilt here from the same arguments. get() throws if
            // none was started.
            ProcessHandle started = ProcessHandle.current().children().filter(c -> String.join(" ", c.info().arguments().orElse(new String[0])).contains("HelpViewer.jar")).findFirst().get();
            String[] args = started.info().arguments().get();   // -jar ./HelpViewer.jar index page option
            started.destroy();
            HelpViewer[] viewer = new HelpViewer[1];
            // invokeLater lets the loop poll while the viewer builds; viewer[0] stays null until
            // then.
            SwingUtilities.invokeLater(() -> viewer[0] = new HelpViewer(args[2], args[3], false));
            for (int i = 0; i < 50 && (viewer[0] == null || !Shown(viewer[0]).contains(heading)); i++)
                Thread.sleep(100);
            assertTrue(args[3], viewer[0] != null && Shown(viewer[0]).contains(heading));
            // The index pane is checked only when an index was passed.
            if (!"null".equals(args[2]) && !args[2].isEmpty())
                assertTrue(args[2], viewer[0].indexPane.getText().contains("Content.html"));
            SwingUtilities.invokeAndWait(() -> viewer[0].dispose());
        }
    }

    static String Shown(HelpViewer viewer) throws Exception {
        return viewer.contentPane.getDocument().getText(0, viewer.contentPane.getDocument().getLength());
    }
}
