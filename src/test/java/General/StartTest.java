package General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** General.VJ started as the README does (own process, working folder with Estdata8) reaches its main window. */
public class StartTest {
    static Process Start(File dir) throws Exception {
        // The folders the program expects in its working folder are created before it starts.
        new File(dir, "Extras/Images").mkdirs();
        new File(dir, "Estdata8").mkdirs();
        // Uses the same Java and class path. User preferences go into the temporary folder, away
        // from the real ones.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + new File(dir, "prefs").getAbsolutePath(), "General.VJ")
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
    }

    static boolean WaitFor(File f, int secs) throws Exception {
        for (int i = 0; i < secs * 10 && !f.exists(); i++)
            Thread.sleep(100);
        return f.exists();
    }

    @Test
    public void StartsToItsMainWindowAndASecondStartExits() throws Exception {
        File dir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "StartTest").toFile();
        File dir2 = Files.createTempDirectory(Path.of("").toAbsolutePath(), "StartTest").toFile();
        Process vj = Start(dir), second = null;
        try {
            // The program writes VJStarted once its main window is shown.
            assertTrue("main window shown", WaitFor(new File(dir, "VJStarted"), 60));
            assertTrue("start-up clean-up ran", WaitFor(new File(dir, "Estdata8/Deleted Projects"), 30));
            assertTrue(new File(dir, "Estdata8/LookUp").isDirectory());
            // The wait checks that the program is still alive after start-up.
            Thread.sleep(2000);
            assertTrue(vj.isAlive());
            assertFalse(Files.readString(new File(dir, "out.txt").toPath()).contains("Exception"));
            File log = new File(dir, "errorLogFile");
            if (log.exists())   // only the notice check of the vendor's web server, unreachable here, may be logged
                for (String line : Files.readAllLines(log.toPath()))
                    assertTrue(line, !line.startsWith("**********") || line.contains("Remote File Date failed"));

            // The second start gets its own folder. It is expected to show a message and exit
            // without reaching a main window.
            second = Start(dir2);
            Thread.sleep(4000);
            assertTrue("second start waits on its message", second.isAlive());
            Robot robot = new Robot();
            // Space presses the focused button of that message.
            robot.keyPress(KeyEvent.VK_SPACE);
            robot.keyRelease(KeyEvent.VK_SPACE);
            // Exit code 0, and no VJStarted file in its folder.
            assertTrue(second.waitFor(70, TimeUnit.SECONDS));
            assertEquals(0, second.exitValue());
            assertFalse(new File(dir2, "VJStarted").exists());
        } finally {
            vj.destroy();
            if (second != null) second.destroyForcibly();
            // The first process gets 20 s to stop before being forced.
            if (!vj.waitFor(20, TimeUnit.SECONDS)) vj.destroyForcibly().waitFor();
        }
    }
}
