package General;

import static General.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Common.LMessageDialog;

import Dialogs.AddNewUser;
import Dialogs.DeleteUser;
import Dialogs.EditUser;

import TabPanels.UsersTabPanel;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Users tab jobs against the local estimatordb: registration (TrialRegister, through the
 * registration stand-in stubs/RegisterStandIn.java, which refuses every registration), log-in
 * (DBaseAccess.Login), Add/Edit/Delete user, and the rows they write, read back over JDBC. The
 * company and its manager are written by the set-up. The dialogs the jobs open are answered by
 * pressing their buttons.
 */
public class UsersJobsTest {
    static {
        // the program's preferences ("pa", "nl", ...) go to the working folder, not the user's own
        System.setProperty("java.util.prefs.userRoot", new java.io.File("prefs").getAbsolutePath());
    }
    static final String ACCOUNT = "UJ Co " + System.currentTimeMillis() % 1000000;
    static final String MANAGER = "ujmanager";
    static Connection db;
    static Process registerServer;

    /** The company and its manager as the account database holds them: the server numbers the company. */
    @BeforeClass
    public static void Account() throws Exception {
        db = DriverManager.getConnection("jdbc:mysql://:3306/estimatordb", "", "");
        Sql("INSERT INTO companyreg VALUES(?,'','Ann','Lee','ann@example.com','co@example.com','1 Main St','','Town','State','Land','123','456',60)", ACCOUNT).executeUpdate();
        Sql("INSERT INTO users SELECT cname, compid, ?, 'null', 'M', 'ann@example.com', 'je1.0', 'q' FROM companyreg WHERE cname=?", MANAGER, ACCOUNT).executeUpdate();
        registerServer = RegisterStandIn();
        Global.accountName = ACCOUNT;       // as LogIn.EnterKeyPressed sets them
        Global.userName = MANAGER;
        Global.userPassword = "secret";
    }

    @AfterClass
    public static void CleanUp() throws Exception {
        db.createStatement().executeUpdate("DELETE FROM users WHERE cname='" + ACCOUNT + "'");
        db.createStatement().executeUpdate("DELETE FROM hits WHERE cname='" + ACCOUNT + "'");
        db.createStatement().executeUpdate("DELETE FROM errors WHERE cname='" + ACCOUNT + "'");
        db.createStatement().executeUpdate("DELETE FROM companyreg WHERE cname='" + ACCOUNT + "'");
        db.close();
        registerServer.destroy();
        Global.accountName = Global.userName = Global.userPassword = Global.userStatus = Global.companyID = "";
        Global.contractType = 'q';
    }

    @Test
    public void NewCompanyIsRefused() throws Exception {
        String company = ACCOUNT + " new";
        CountDownLatch done = Registration(company, "new@example.com");
        assertEquals("An error has occured in creating your company account.\nPlease email 'support@registration.example' alerting us to this error.", Message());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(TrialRegister.accept);
        assertEquals("0\t0", Row("SELECT (SELECT count(*) FROM companyreg WHERE cname=?), (SELECT count(*) FROM users WHERE cname=?)", company, company));
    }

    @Test
    public void KnownCompanyIsRefused() throws Exception {
        CountDownLatch done = Registration(ACCOUNT, "again@example.com");
        assertEquals("This company is already registered on the database.\nPlease see your Account Manager to be added as a user.", Message());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(TrialRegister.accept);
        assertEquals("1", Row("SELECT count(*) FROM companyreg WHERE cname='" + ACCOUNT + "'"));
    }

    @Test
    public void EmptyFieldIsRefused() throws Exception {
        CountDownLatch done = Registration(ACCOUNT + " empty", "");
        assertEquals("All fields are required and can not be left blank.", Message());
        assertTrue(TrialRegister.jdc.isShowing());
        SwingUtilities.invokeLater(TrialRegister.jdc::dispose);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(Row("SELECT cname FROM companyreg WHERE cname='" + ACCOUNT + " empty'"));
    }

    @Test
    public void ManagerLogsIn() throws Exception {
        LogIn();
        assertEquals("M", Global.userStatus);
        assertEquals('q', Global.contractType);
        assertEquals(Row("SELECT compid FROM companyreg WHERE cname='" + ACCOUNT + "'"), Global.companyID);
    }

    @Test
    public void ManagerAddsAUser() throws Exception {
        LogIn();
        CountDownLatch done = Start(AddNewUser::new);
        JTextField name = Field("Add");
        SwingUtilities.invokeAndWait(() -> name.setText("ujadded"));
        Click("Add");
        assertTrue(Answer(done).contains("User 'ujadded' Successfully Added"));
        assertEquals(Global.companyID + "\tNULL\tn\tq", Row("SELECT compid, passwd, status, contracttype FROM users WHERE cname='" + ACCOUNT + "' AND uname='ujadded'"));
        assertEquals(MANAGER, Row("SELECT uname FROM hits WHERE cname='" + ACCOUNT + "' AND comment='ADDED User ujadded'"));
    }

    @Test
    public void ManagerEditsAUser() throws Exception {
        AddUser("ujedited");
        CountDownLatch done = Start(() -> new EditUser(new JPanel(), "ujedited"));
        JTextField email = Field("Save");
        SwingUtilities.invokeAndWait(() -> email.setText("ed@example.com"));
        Click("Vetting User");
        Click("Save");
        assertTrue(Answer(done).contains("User 'ujedited' Successfully Updated"));
        assertEquals("v\ted@example.com", Row("SELECT status, email FROM users WHERE cname='" + ACCOUNT + "' AND uname='ujedited'"));
        assertEquals(MANAGER, Row("SELECT uname FROM hits WHERE cname='" + ACCOUNT + "' AND comment='EDITED User ujedited'"));
    }

    @Test
    public void ManagerDeletesAUser() throws Exception {
        AddUser("ujdeleted");
        String messages = Answer(Start(() -> new DeleteUser(null, "ujdeleted")));
        assertTrue(messages.contains("TERMINATE IMMEDIATELY?") && messages.contains("User 'ujdeleted' Successfully Deleted"));
        assertNull(Row("SELECT uname FROM users WHERE cname='" + ACCOUNT + "' AND uname='ujdeleted'"));
        assertEquals(MANAGER, Row("SELECT uname FROM hits WHERE cname='" + ACCOUNT + "' AND comment='DELETED User ujdeleted'"));
    }

    @Test
    public void ManagerDeletesAUserLoggedOnFromAnotherComputer() throws Exception {
        AddUser("ujelsewhere");
        Global.contractType = '3';           // a 3-month period contract's manager
        Sql("INSERT INTO period3 (compid, assigned, expdate, progid) VALUES (?, 'ujelsewhere', '2099-01-01', '1234')", Global.companyID).executeUpdate();
        try {
            String messages = Answer(Start(() -> new DeleteUser(null, "ujelsewhere")));
            assertTrue(messages.contains("TERMINATE IMMEDIATELY?") && messages.contains("User 'ujelsewhere' Successfully Deleted"));
            assertEquals("NULL\tNULL", Row("SELECT assigned, progid FROM period3 WHERE compid=?", Global.companyID));
        } finally {
            Sql("DELETE FROM period3 WHERE compid=?", Global.companyID).executeUpdate();
            Global.contractType = 'q';
        }
    }

    @Test
    public void WrongPasswordIsRefused() throws Exception {
        AddUser("ujpassword");
        // the password DoLogin stores at a contract log-in
        db.createStatement().executeUpdate("UPDATE users SET passwd='right1' WHERE cname='" + ACCOUNT + "' AND uname='ujpassword'");
        Connection conn = VJClient.rOpenConnection();
        boolean[] in = {true};
        CountDownLatch done = Start(() -> in[0] = DBaseAccess.Login(conn, "ujpassword", ACCOUNT, "wrong1"));
        try {
            assertTrue(Answer(done).contains("The password you entered is incorrect"));
            assertFalse(in[0]);
        } finally {
            VJClient.rCloseConnection();
        }
    }

    @Test
    public void NameWithAQuoteLogsIn() throws Exception {
        Sql("INSERT INTO users SELECT cname, compid, ?, 'null', 'U', 'oh@example.com', 'je1.0', 'q' FROM companyreg WHERE cname=?", "o'hara", ACCOUNT).executeUpdate();
        Connection conn = VJClient.rOpenConnection();
        boolean[] in = {false};
        CountDownLatch done = Start(() -> in[0] = DBaseAccess.Login(conn, "o'hara", ACCOUNT, "secret"));
        try {
            assertEquals("", Answer(done));
            assertTrue(in[0]);
            assertEquals("U", Global.userStatus);
        } finally {
            VJClient.rCloseConnection();
        }
    }

    @Test
    public void ManagerListsContracts() throws Exception {
        LogIn();
        UsersTabPanel[] tab = {null};
        SwingUtilities.invokeAndWait(() -> tab[0] = new UsersTabPanel());
        assertTrue(tab[0].cs.isVisible());
        CountDownLatch done = Start(tab[0].cs.button::doClick);
        JDialog list = null;
        for (int i = 0; i < 100 && list == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals("Available Contracts for  " + ACCOUNT))
                    list = (JDialog) w;
        assertEquals(0, ((JTable) Find(list, c -> c instanceof JTable)).getRowCount());   // the account has no contracts
        SwingUtilities.invokeLater(list::dispose);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void TrialModeRecordsItsMinutes() throws Exception {
        Global.contractType = 't';          // as StartUp leaves it when no account logs in
        Global.usedQuota = 0;
        DBaseAccess.UpdateAccountQuota(VJClient.rOpenConnection(), 120);
        VJClient.rCloseConnection();
        assertEquals(String.valueOf(Global.defaultUsedQuota - 2),
            Row("SELECT quotaleft FROM trial WHERE cname='Trial' AND uname='" + System.getProperty("user.name") + "' AND project=''"));
    }

    @Test
    public void ErrorIsRecorded() throws Exception {
        VJClient.SendError("Saving UserDefaults::Job::Section::Sheet::3::4");
        assertEquals(MANAGER + "\tSheet\t3\t4", Row("SELECT uname, worksheet, row, col FROM errors WHERE cname='" + ACCOUNT + "' AND description='Saving UserDefaults'"));
    }

    static void AddUser(String user) throws Exception {
        LogIn();
        Connection conn = VJClient.rOpenConnection();
        try {
            assertEquals(1, DBaseAccess.AddUser(conn, ACCOUNT, Global.accountNumber, user, Global.contractType, false, false, false, "n"));
        } finally {
            VJClient.rCloseConnection();
        }
    }

    static void LogIn() throws Exception {
        Connection conn = VJClient.rOpenConnection();
        try {
            assertTrue(DBaseAccess.Login(conn, MANAGER, ACCOUNT, "secret"));
        } finally {
            VJClient.rCloseConnection();
        }
    }

    // ---- helpers: run a job on the event thread, press the buttons of the dialogs it opens ----

    /** The registration stand-in (stubs/) on port 26674, its trust store written into this working folder; one running there already serves. */
    static Process RegisterStandIn() throws Exception {
        File stubs = new File(System.getProperty("workfolder", "../../src/main/workfolder"), "../../../stubs");
        File connector = new File(db.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", connector.getPath(),
            new File(stubs, "RegisterStandIn.java").getPath(), ".", "26674").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line = ""; line != null && !line.startsWith("RegisterStandIn on"); line = out.readLine());
        return p;
    }

    /** The registration as VJ opens it: Continue, the form filled with this company and e-mail, Register Program. */
    static CountDownLatch Registration(String company, String email) throws Exception {
        CountDownLatch done = Start(() -> new TrialRegister(null, Math.random()));
        Click("Continue");
        Button("Register Program");
        SwingUtilities.invokeAndWait(() -> {
            JTextField[] fields = {TrialRegister.c1, TrialRegister.c2, TrialRegister.c3, TrialRegister.c4,
                TrialRegister.c5, TrialRegister.c6, TrialRegister.c7, TrialRegister.c8, TrialRegister.c9,
                TrialRegister.u1, TrialRegister.u2, TrialRegister.u3, TrialRegister.u4};
            String[] values = {company, email, "1 Main St", "", "Town", "State", "Land", "123", "456",
                MANAGER, "Ann", "Lee", "ann@example.com"};
            for (int ct = 0; ct < fields.length; ct++)
                fields[ct].setText(values[ct]);
        });
        Click("Register Program");
        return done;
    }

    /** The text of the message box (JOptionPane) showing, closed with its OK. */
    static String Message() throws Exception {
        JOptionPane pane = (JOptionPane) Find(SwingUtilities.getWindowAncestor(Button("OK")), JOptionPane.class);
        Click("OK");
        return String.valueOf(pane.getMessage());
    }

    static String Row(String sql, String... values) throws Exception {
        ResultSet rs = Sql(sql, values).executeQuery();
        if (!rs.next())
            return null;
        StringBuilder sb = new StringBuilder(String.valueOf(rs.getString(1)));
        for (int ct = 2; ct <= rs.getMetaData().getColumnCount(); ct++)
            sb.append('\t').append(rs.getString(ct));
        return sb.toString();
    }

    static PreparedStatement Sql(String sql, String... values) throws Exception {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int ct = 0; ct < values.length; ct++)
            ps.setString(ct + 1, values[ct]);
        return ps;
    }

    static JTextField Field(String button) throws Exception {
        return (JTextField) Find(SwingUtilities.getWindowAncestor(Button(button)), c -> c instanceof JTextField);
    }

    /** Answers every message the job shows until it ends; gives their texts. */
    static String Answer(CountDownLatch done) throws Exception {
        StringBuilder texts = new StringBuilder();
        while (!done.await(200, TimeUnit.MILLISECONDS))
            for (Window w : Window.getWindows())
                if (w instanceof LMessageDialog && w.isShowing()) {
                    texts.append(((LMessageDialog) w).textLabel.getText());
                    SwingUtilities.invokeLater(((LMessageDialog) w).okButton2::doClick);
                    Thread.sleep(300);
                }
        return texts.toString();
    }
}
