package TabPanels;

import static General.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Common.LMessageDialog;

import Dialogs.EmailInterface;
import Dialogs.SystemPreferences;

import GUI.LTabbedPane;

import General.ChatClient;
import General.Estimator;
import General.EstimatorDefaults;
import General.Global;
import General.PrintDefaults;
import General.TestSupport;
import General.VJClient;
import General.VJPreferences;

import com.sun.net.httpserver.HttpServer;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * System Defaults tab jobs, preferences, mail and chat through the program's own code. The
 * vendor's web server is a loopback HTTP server the program reaches through its own proxy
 * setting, its update server the FTP stand-in (stubs/FtpStandIn.java) on port 21; the mail
 * server is a loopback SMTP responder; the dialogs are answered by the test.
 */
public class SystemJobsTest {
    static {
        // Set in the static block, before any preferences are read, so the tests' preferences are
        // kept in the working folder's prefs and not in the user's own store.
        System.setProperty("java.util.prefs.userRoot", new File("prefs").getAbsolutePath());
    }
    static File webRoot = new File("SJweb").getAbsoluteFile();
    /** stubs/, from the skeleton's place (-Dworkfolder, else seen from the Maven test folder target/test-work). */
    static File stubs = new File(System.getProperty("workfolder", "../../src/main/workfolder"), "../../../stubs");
    static HttpServer web;

    @BeforeClass
    public static void Serve() throws Exception {
        Basics();
        new File(Global.projectsFolder + "/Templates").mkdirs();
        Write2("Extras/email.properties", "mailServerType=pop3\nmailSMTPHost=127.0.0.1\nuserEmailAddress=sj@example.com\n");
        Write("EstimatorVJ/Templates/CCSi/TemplateList", "Basic,A small starting template\n");
        Zip("EstimatorVJ/Templates/CCSi/Basic.estzip", "Basic.Dir/Basic.Control");
        Write("EstimatorVJ/Tutorials/Projects/ProjectList", "Tutorial1,A small tutorial project\n");
        Zip("EstimatorVJ/Tutorials/Projects/Tutorial1.estzip", "Tutorial1.Dir/Tutorial1.Control");
        // Port 0 takes any free loopback port; the port is handed to the program as proxyPort at
        // 98, so no fixed number is needed.
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", ex -> {
            // A request path is looked up under webRoot first, so the lists and zips written at 80
            // to 83 are served from there.
            File f = new File(webRoot, ex.getRequestURI().getPath());
            if (!f.isFile())    // the updates: the FTP stand-in's files
                f = new File(stubs, "ftp-root/public_html" + ex.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            // Length -1 sends the 404 with no body; the exchange is still closed at 93.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        // as the Internet Settings dialog's Save does
        VJPreferences.Put("proxyAddress", "127.0.0.1");
        VJPreferences.Put("proxyPort", Integer.toString(web.getAddress().getPort()));
        // Init runs after both Puts so the client takes the new proxy values.
        VJClient.Init();
    }

    @AfterClass
    public static void StopServing() {
        web.stop(0);
        VJPreferences.Put("proxyAddress", "");
        VJPreferences.Put("proxyPort", "");
        // The proxy is emptied and the client initialised again, so later tests do not go through
        // a server that has been stopped.
        VJClient.Init();
    }

    @Test
    public void TemplatesAreListedAndFetched() throws Exception {
        SystemDefaultsTabPanel tab = new SystemDefaultsTabPanel(null, null);
        CountDownLatch done = Start(() -> tab.ChooseDownloadTemplate("CCSi"));
        Click("Select");
        assertTrue(Answer(done).contains("Downloading Template Successful"));
        // The zip at 81 holds one entry whose text is "Version 8", so the fetched control file
        // reads exactly that.
        assertEquals("Version 8", Read(Global.projectsFolder + "/Templates/Basic.Dir/Basic.Control"));
    }

    @Test
    public void TutorialProjectIsFetched() throws Exception {
        SystemDefaultsTabPanel tab = new SystemDefaultsTabPanel(null, null);
        String[] name = new String[1];
        CountDownLatch done = Start(() -> name[0] = tab.ChooseDownloadTutorialProject());
        Click("Select");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("Tutorial1", name[0]);
        tab.DownloadTutorialProject(name[0]);
        assertTrue(Estimator.ProjectExists("Tutorial1"));
    }

    @Test
    public void PreferenceIsKeptAfterARestart() throws Exception {
        Init();
        Global.userName = "SJuser";
        Global.preferences = new SystemPreferences();
        CountDownLatch done = Start(() -> Global.preferences.EditPreferences(null));
        // The interval field is the text field showing 20, so this needs a fresh SystemPreferences
        // that holds 20.
        JTextField interval = (JTextField) Find(Button("Accept").getTopLevelAncestor(), c -> c instanceof JTextField && "20".equals(((JTextField) c).getText()));
        SwingUtilities.invokeAndWait(() -> interval.setText("10"));
        Click("Accept");        // under 15 minutes: told so, nothing saved, the dialog stays
        assertTrue(Message(true).contains("Backup Interval must be 15mins or more"));
        assertTrue(interval.isShowing());
        SwingUtilities.invokeAndWait(() -> interval.setText("45"));
        String backup = Global.preferences.backupFolder;
        // invokeLater, as the modal chooser would hold an invokeAndWait until it closed.
        SwingUtilities.invokeLater(Button("Browse")::doClick);     // Backup TO's folder chooser, cancelled
        JFileChooser chooser = (JFileChooser) Find(Button("Select").getTopLevelAncestor(), c -> c instanceof JFileChooser);
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
        Click("Accept");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // A new SystemPreferences reads what was stored, not the object in memory.
        assertEquals(45, new SystemPreferences().timedBackUpInterval);
        assertEquals(backup, new SystemPreferences().backupFolder);
    }

    @Test
    public void DefaultTemplateNameCancelledKeepsTheTemplate() throws Exception {
        Init();
        Global.preferences = new SystemPreferences();
        String template = Global.preferences.defaultTemplate;
        CountDownLatch done = Start(() -> Global.preferences.EditPreferences(null));
        JTextField field = (JTextField) Find(Button("Accept").getTopLevelAncestor(), c -> c instanceof JTextField && template.equals(((JTextField) c).getText()));
        // The click runs through Start since it opens a modal chooser; a RuntimeException from it
        // is kept and must be null at 172.
        RuntimeException[] thrown = {null};
        Start(() -> {
            try {
                field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        JFileChooser chooser = (JFileChooser) Find(Button("Select").getTopLevelAncestor(), c -> c instanceof JFileChooser);
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
        Click("Accept");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(null, thrown[0]);
        assertEquals(template, new SystemPreferences().defaultTemplate);
    }

    @Test
    public void NewProjectsLocationIsMade() throws Exception {
        Init();
        String old = Global.projectsFolder;
        File place = new File("SJnewloc" + System.currentTimeMillis()).getAbsoluteFile();
        place.mkdirs();
        // The button is asserted showing at 184, so its tab is selected first.
        SwingUtilities.invokeAndWait(() -> ((LTabbedPane) Find(Global.mainWindow, c -> c instanceof LTabbedPane)).SelectTab(2));
        AbstractButton newLoc = Tip("New Projects Location");
        assertTrue(newLoc.isShowing());
        CountDownLatch done = Start(newLoc::doClick);
        JTextField name = (JTextField) Find(Button("Select").getTopLevelAncestor(), c -> c instanceof JTextField);
        SwingUtilities.invokeAndWait(() -> name.setText(place.getPath()));
        Click("Select");
        assertTrue(Answer(done).contains("New Projects Locations Created"));
        // The new place gets an Estdata8 folder holding a copy of the current templates.
        assertEquals(Read(old + "/Templates/Standard.Dir/Standard.Control"), Read(place + "/Estdata8/Templates/Standard.Dir/Standard.Control"));
        // Making a new location leaves the projects folder in memory and the stored pfolder
        // unchanged.
        assertEquals(old, Global.projectsFolder);
        assertEquals(old, VJPreferences.Get("pfolder", old));
    }

    @Test
    public void LoggingInATrialAsksForTheActivationCode() throws Exception {
        Init();
        AbstractButton logging = Tip("Log In/Out Options");
        Global.accountName = "SJ Co";           // a registered account: a quota contract
        Global.contractType = 'q';
        assertTrue(Answer(Start(logging::doClick)).contains("not available to 'Quoata' users"));
        Global.accountName = "trial";           // as StartUp sets a trial
        Global.contractType = 't';
        // A program ID is set only when none exists yet.
        if (!Estimator.GetProgramID())
            Estimator.SetProgramID();
        CountDownLatch done = Start(logging::doClick);
        LMessageDialog ask = (LMessageDialog) Button("Cancel").getTopLevelAncestor();
        assertTrue(ask.textLabel.getText().contains("click NO to choose Email"));
        // Cancel, not NO, so the Log In dialog found at 210 follows.
        SwingUtilities.invokeLater(ask.cancelButton::doClick);
        Container dlg = Button("Log In").getTopLevelAncestor();
        // Fields are told apart by their y position: the code field at 445, the others every 25
        // from 315 to 415.
        JTextField code = Field(dlg, 445);
        SwingUtilities.invokeAndWait(() -> {
            for (int y = 315; y <= 415; y += 25)
                Field(dlg, y).setText("sj" + y);
            code.setText("12345");
            // setText fires no key listener; the typed event lets the field's key listeners run as
            // they would on real typing.
            code.dispatchEvent(new KeyEvent(code, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '5'));
        });
        Click("Log In");
        assertTrue(Message(true).contains("LogIn Failed - Details Incorrect"));
        Click("Cancel");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // A failed login keeps the trial account and sets no login expiry.
        assertEquals("trial", Global.accountName);
        assertEquals(0, Global.timeLoginExpires);
    }

    @Test
    public void ProjectsLocationIsChanged() throws Exception {
        Init();
        String old = Global.projectsFolder, approve = "Choose another 'Project Folder (Estdata8)'";
        new File("Estdata9/Templates").mkdirs();
        CountDownLatch done = Start(Estimator::ChangeProjectsLocation);
        JTextField name = (JTextField) Find(Button(approve).getTopLevelAncestor(), c -> c instanceof JTextField);
        SwingUtilities.invokeAndWait(() -> name.setText(new File("Estdata9").getAbsolutePath()));   // typed, as a user may
        Click(approve);
        try {
            assertTrue(Answer(done).contains("Projects Folder changed"));
            // The absolute path typed at 233 is stored as the name "Estdata9", relative to the
            // working folder.
            assertEquals("Estdata9", Global.projectsFolder);
            assertEquals("Estdata9", VJPreferences.Get("pfolder", ""));
        } finally {
            // Restored in finally, so a failed assertion still leaves later tests on the old
            // folder in memory, in preferences and in the saved defaults.
            Global.projectsFolder = old;
            VJPreferences.Put("pfolder", old);
            Global.estimatorDefaults.SaveDefaults();
        }
    }

    @Test
    public void MailCarriesItsAttachmentToTheSmtpServer() throws Exception {
        Write2("SJnote.txt", "project notes");
        StringBuilder mail = new StringBuilder();
        // A backlog of 1, as only one connection is expected.
        ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> Smtp(smtp, mail));
        server.start();
        // Cleared in finally so the port does not reach later tests.
        System.setProperty("mail.smtp.port", Integer.toString(smtp.getLocalPort()));
        try {
            Vector attachments = new Vector();
            attachments.add("SJnote.txt");
            EmailInterface[] ei = new EmailInterface[1];
            SwingUtilities.invokeAndWait(() -> ei[0] = new EmailInterface(null, attachments));
            ei[0].toname = "friend@example.com";
            SwingUtilities.invokeAndWait(() -> {
                ei[0].subject.setText("SJ notes");
                ei[0].mouseClicked(new MouseEvent(ei[0].send, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            });
            // Waits up to 20 s for the responder to finish; the close at 267 also ends an accept
            // that is still waiting.
            server.join(20000);
        } finally {
            System.clearProperty("mail.smtp.port");
            smtp.close();
        }
        assertTrue(mail.toString(), mail.toString().contains("RCPT TO:<friend@example.com>"));
        assertTrue(mail.toString().contains("Subject: SJ notes"));
        assertTrue(mail.toString().contains("filename=SJnote.txt"));
        assertTrue(mail.toString().contains("project notes"));
    }

    @Test
    public void ChatMessageAndFileAreReceived() throws Exception {
        // The chat port is opened and closed at once to see that it is free; if it is held, the
        // test is skipped rather than failed.
        try (ServerSocket free = new ServerSocket(22000)) {
        } catch (java.io.IOException e) {
            Assume.assumeNoException("a running program holds the chat port", e);
        }
        Global.chat = new ChatClient("sj");
        Write2("SJchat.txt", "chat file");
        EmailInterface[] ei = new EmailInterface[1];
        SwingUtilities.invokeAndWait(() -> {
            ei[0] = new EmailInterface(null, null);
            ei[0].mouseClicked(new MouseEvent(ei[0].chat, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            ei[0].dispose();
        });
        JTextArea send = (JTextArea) Find(ChatClient.d.getContentPane(), c -> c instanceof JTextArea && ((JTextArea) c).isEditable());
        SwingUtilities.invokeAndWait(() -> {
            send.setText("hello there");
            // Enter's release is what sends the line.
            send.dispatchEvent(new KeyEvent(send, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        CountDownLatch done = Start(() -> ((AbstractButton) Find(ChatClient.d.getContentPane(), c -> c instanceof AbstractButton && "Send File".equals(((AbstractButton) c).getText()))).doClick());
        JTextField name = (JTextField) Find(Button("Select").getTopLevelAncestor(), c -> c instanceof JTextField);
        SwingUtilities.invokeAndWait(() -> name.setText(new File("SJchat.txt").getAbsolutePath()));
        Click("Select");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Gives the receiving side time to write the file and show it.
        Thread.sleep(1000);
        // The incoming area is told apart from the one typed into by its x position.
        JTextArea in = (JTextArea) ((JScrollPane) Find(ChatClient.d.getContentPane(), c -> c instanceof JScrollPane && c.getX() == 300)).getViewport().getView();
        assertTrue(in.getText(), in.getText().contains("<sj>\nhello there"));
        assertTrue(in.getText().contains("File received: Documents/SJchat.txt"));
        assertEquals("chat file", Read("Documents/SJchat.txt"));
        Click("Close");
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 22000)) {     // ends the receive thread
            new ObjectOutputStream(s.getOutputStream()).writeObject("stop");
        }
    }

    @Test
    public void UpdateIsDownloaded() throws Exception {
        Init();
        // Ftp gives null when a server already answers on port 21; then there is nothing to
        // destroy.
        Process ftp = Ftp();
        try {
            SwingUtilities.invokeAndWait(() -> ((LTabbedPane) Find(Global.mainWindow, c -> c instanceof LTabbedPane)).SelectTab(2));
            AbstractButton update = Tip("Download Latest Update");
            assertTrue(update.isShowing());
            SwingUtilities.invokeLater(update::doClick);
            Click("Not Now");       // the update notice: downloaded, not installed
            assertEquals(Read(stubs + "/ftp-root/public_html/EstimatorVJ/VJUpdates/LastUpdate"), Read("Updates/LastUpdate"));
            assertTrue(new File("Updates/Extras/Notification/Notification.html").isFile());   // newer than the working folder's copy, if it has one
            assertTrue(new File("Updates/UpdatesReadyToInstall").isFile());
        } finally {
            if (ftp != null)
                ftp.destroy();
        }
    }

    @Test
    public void PrinterDefaultsAreKeptAfterARestart() throws Exception {
        Init();
        CountDownLatch done = Start(Tip("Edit Printer Defaults")::doClick);
        Container dlg = Button("Accept").getTopLevelAncestor();
        JTextField margin = Field(dlg, 10), shade = Field(dlg, 40), indent = Field(dlg, 70);
        SwingUtilities.invokeAndWait(() -> {
            margin.setText("12");
            indent.setText("4");
            shade.setText("30");
            // A release event on the shade field after setText, for the field's key listener.
            shade.dispatchEvent(new KeyEvent(shade, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
        });
        Click("Accept");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        new PrintDefaults();            // a new start's values, then the defaults read as StartUp reads them
        Global.estimatorDefaults = new EstimatorDefaults();
        assertEquals(12, PrintDefaults.leftMargin);
        assertEquals(4, PrintDefaults.textIndent);
        assertEquals(30, PrintDefaults.defaultBoxShade);
    }

    // ---- helpers ----

    /** The FTP stand-in where the program's emptied server name reaches it (port 21), unless one runs there. */
    static Process Ftp() throws Exception {
        Process p = null;
        // Up to 100 tries 100 ms apart, about 10 s. The first refused connection launches the FTP
        // server once. The first connection that succeeds returns it, or null when something
        // already answered on port 21.
        for (int ct = 0; ct < 100; ct++, Thread.sleep(100))
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 21)) {
                return p;
            } catch (IOException e) {
                // The java launcher runs the .java file as a single-file source program, with the
                // root folder and port 21 as its arguments; its output is discarded.
                if (p == null)
                    p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File(stubs, "FtpStandIn.java").getPath(), new File(stubs, "ftp-root").getPath(), "21")
                            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            }
        // Reached only after every try failed, so p was started and is not null here.
        p.destroy();
        throw new IOException("The FTP stand-in does not answer on port 21");
    }

    /** The main window's button with this tool tip. */
    static AbstractButton Tip(String tip) {
        return TestSupport.Tip(Global.mainWindow, tip);
    }

    static JTextField Field(Container c, int y) {
        // The first text field at that y; null when none is there.
        return (JTextField) Find(c, f -> f instanceof JTextField && f.getY() == y);
    }

    /** A loopback SMTP responder: takes one mail, keeps the whole conversation in mail. */
    static void Smtp(ServerSocket smtp, StringBuilder mail) {
        // An accept ended by the close at 267, or a dropped connection, ends the responder with no
        // reply and no error.
        try (Socket s = smtp.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // The greeting goes first, because an SMTP client reads a 220 line before it sends
            // anything.
            out.print("220 test\r\n");
            out.flush();
            boolean data = false;
            for (String line; (line = in.readLine()) != null && !line.startsWith("QUIT"); ) {
                mail.append(line).append('\n');
                if (!data && line.startsWith("DATA"))
                    out.print("354 go on\r\n");
                else if (!data || line.equals("."))
                    out.print("250 OK\r\n");
                // Data mode starts after the DATA line and ends at the lone "."; e.g. EHLO gets
                // 250, DATA gets 354, body lines get no reply, "." gets 250, and QUIT ends the
                // loop before any reply.
                data = data ? !line.equals(".") : line.startsWith("DATA");
                out.flush();
            }
        } catch (Exception e) {
        }
    }

    static void Write(String path, String text) throws Exception {
        // Write puts files under webRoot, where the web server serves them; Write2 takes the path
        // as given.
        Write2(new File(webRoot, path).getPath(), text);
    }

    static void Write2(String path, String text) throws Exception {
        // getAbsoluteFile gives a bare name such as "SJnote.txt" a parent folder to make.
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(new File(path).toPath(), text);
    }

    static void Zip(String path, String entry) throws Exception {
        new File(webRoot, path).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(webRoot, path)))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("Version 8".getBytes());
        }
    }

    static String Read(String path) throws Exception {
        return Files.readString(new File(path).toPath());
    }

    /** Answers every message the job shows until it ends; gives their texts. */
    static String Answer(CountDownLatch done) throws Exception {
        StringBuilder texts = new StringBuilder();
        // Up to 150 waits of 200 ms, about 30 s; after each wait that ends without the job
        // finishing, one showing message gets OK. A message shown after the latch reaches zero is
        // not answered.
        for (int ct = 0; ct < 150 && !done.await(200, TimeUnit.MILLISECONDS); ct++)
            texts.append(Message(false));
        return texts.toString();
    }

    /** Presses OK on the message showing (waiting up to 10 s for one when wait); gives its text. */
    static String Message(boolean wait) throws Exception {
        // With wait, 50 looks 200 ms apart, about 10 s; without it, a single look.
        for (int ct = 0; ct < (wait ? 50 : 1); ct++, Thread.sleep(200))
            for (Window w : Window.getWindows())
                if (w instanceof LMessageDialog && w.isShowing()) {
                    // OK is pressed later on the event thread because the message is modal; the
                    // 300 ms pause lets it close before its text is read and before the next look
                    // could find it again.
                    SwingUtilities.invokeLater(((LMessageDialog) w).okButton2::doClick);
                    Thread.sleep(300);
                    return ((LMessageDialog) w).textLabel.getText();
                }
        return "";
    }
}
