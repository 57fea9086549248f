package General;

import Common.CS;
import Common.Constants;
import Common.Convert;
import Common.Utilities;

import Dialogs.PauseDialogForFinalization;
import Dialogs.SystemPreferences;
import Dialogs.WaitDialog;

import GUI.GUI_2;
import GUI.LDialog;

import Miscellaneous.DebugLog;

import Printing.PrintDocument;

import Project.Project_2;

import cryptic.Cryptic;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

import lwst.ErrorList;
import lwst.TableList;

/**
 * Global is a class that contains global variables and static methods used by
 * all classes in the suite.
 *
 */
public class Global {

    public static boolean GCFEnabled = true;

    // Version
    public static double fullVersion = 3.6;
    public static double version = 5.767;
    public static double updateVersion = 0.0;

    public static String programName = "Estimator VJ";
    public static String programID = "";
    public static String projectsFolder = "Estdata8";
    public static String exportFolder = "";
    public static String importFolder = "";
    public static String recoveryFolder = "Recover/";

    // Derived Version String
    public static String programVersion = "Version 8 Release " + Convert.DoubleToString(version);

    public static String wsTemplatesSuffix = ".WSTemplate";

    public static DebugLog debugLog = null;

    public static LDialog ldlg;
    public static ChatClient chat;
    public static Toolkit toolkit = Toolkit.getDefaultToolkit();
    public static Dimension dim = toolkit.getScreenSize();
    public static Project_2 currentProject;
    public static DBaseAccess db;
    public static Thread mainThread;
    public static MainWindow mainWindow;
    public static Color frameColour;
    public static WaitDialog waitDialog;
    public static EstimatorDefaults estimatorDefaults;
    public static SystemPreferences preferences;
    public static ErrorList errorList = new ErrorList();
    public static Preferences programPreferences = Preferences.userRoot().node("/proprefs");
    public static PrintDocument pd;
    public static PrinterJob pjob;
    public static PageFormat pf;
    public static JFrame splashScreen;
    public static TimerTask quotaUpdateTask = null;
    public static TableList tableList;
    public static InactivityListener inActivityListener;
    public static boolean done = false;
    public static boolean backupStatus;

    public static boolean creditVersion = true;
    public static boolean validated = false;
    public static boolean firstTime = false;

    public static boolean loginFlag = true;

    public static boolean waitForLogin = false;
    public static boolean hasLoggedIn = false;

    public static boolean waitFlag = false;
    public static boolean goFlag = true;
    public static boolean abortFlag = false;
    public static boolean checkForNewResources = false;
    public static boolean omitFlagWarning = true;
    public static boolean canUpdateFlag = true;
    public static boolean doUpdateFlag = false;
    public static boolean updatingFlag = false;
    public static boolean logServerAvailable = false;

    public static char contractType = 'q';

    public static int defaultUsedQuota = 360;
    public static int localQuota = defaultUsedQuota;
    public static int usedQuota = 0;
    public static int usedPeriodQuota;
    public static int initialNotifyInterval = 120;
    public static int notifyCreditInterval = 600;
    public static int quotaInterval = 120;
    public static int connectTimeOut = 30000;
    public static int readTimeOut = 120000;
    public static int serverRequestTimeout = 5000;
    public static int programStatus = 600;
    public static int trialPeriod = defaultUsedQuota;
    public static int defaultBackUpInterval = 10;
    public static int accountNumber;

    public static int projectBackupInterval = 30;
    public static int socketPort = 26674;
    public static int osType;
    public static int windowsOS = 1;
    public static int macOS = 0;
    public static int linuxOS = 2;
    public static int unsupportedOS = 3;
    public static int screenWidth = dim.width;
    public static int screenDepth = dim.height - 50;
    public static int iconSize = 24;
    public static int maxcols = 50;
    public static int timeOutPeriod = 15;
    public static int worksheet_fl = 1;
    public static int ews_fl = 2;
    public static int qwus_fl = 3;
    public static int rwus_fl = 4;
    public static int rcf_fl = 5;
    public static int codelist_fl = 6;
    public static int schedule_fl = 7;
    public static int sclist_fl = 8;
    public static int vet_fl = 9;
    public static int bqrwus_fl = 10;
    public static int selectjob_fl = 11;
    public static int selectrc_fl = 12;
    public static int gfa_fl = 13;
    public static int lookup_fl = 14;
    public static int selectews_fl = 15;
    public static int alternate_codelist_fl = 16;
    public static int cwus_fl = 17;
    public static int querysheet_fl = 18;
    public static int gcflookup_fl = 19;
    // Flag for Colllect Resources Usage
    public static int get_rc_usage_flag = 1;
    public static int collect_distributions_flag = 2;
    public static int locked_project_flag = 3;
    public static int transfer_quotes_flag = 4;
    public static int ccNumber = 9;
    public static int maximumSubcategoryNumber = 25;
    //Vetting Check Flag
    public static int vetting_updated_flag = 0;
    public static int vetting_altered_flag = 1;
    public static int vetting_finalised_flag = 2;
    // Paper item types
    public static int boxType = 1;
    public static int imageType = 2;
    public static int tableType = 3;
    public static int panelType = 4;
    public static int wstableType = 5;
    public static int textType = 6;
    public static int labelType = 7;
    public static int endOfPageType = 8;
    public static int endOfDocumentType = 9;
    public static int resourceFilter = 1;
    public static int textFilter = 2;
    //dbType
    public static int local = 0;
    public static int remote = 1;
    public static int dbType = remote;

    public static int connectionCount = 0;

    public static long timeLoginExpires = 0;
    
    // String values
    public static String databaseName = "estimatordb";
    public static String databaseUser = "estimatordb";
    public static String databasePassword = "DB_PASSWORD_PLACEHOLDER";
    public static String accountName = "";
    public static String userName = "";
    public static String userPassword = "";
    public static String companyID = "";
    public static String startUp = "SET SESSION wait_timeout=28800";
    public static String userStatus = "";
    public static String expiryDate = "";
    public static String landfClassName;
    public static String undoFolder = "Undo";
    public static String printFilesFolder = "Documents";
    public static String serverAddress;
    public static String serverAddress1 = "203.0.113.10";
    public static String serverAddress2 = "203.0.113.20";
    public static String lineSeparator;
    public static String runtimeVersion;
    public static String hostIPAddress;
    public static String hostName;
    public static String smtpServer;
    public static String vmVersion;
    public static String images = Constants.images;
    public static String exitMessage = "Save All and Exit to System";
    public static String chooseWSAttributesMessage = "Choose Worksheet Colours/Font";
    public static String systemFontName = "Helvetica";
    public static String collectDistributions = "NoDistributions";
    public static String getRCUsage = "NoCollectResources";
    public static String lockProject = "ProjectLocked";
    public static String transferQuotes = "NoTransferQuotes";
    public static String myLogoFile = "MyLogo";
    public static String[] systemVariables = {"Q", "DJC", "IJC", "PI"};
    public static String vrPrefix = "¶";
    public static Border buttonBorder = BorderFactory.createRaisedBevelBorder();
    public static Border loweredBevelBorder = BorderFactory.createLoweredBevelBorder();
    public static Border lineBorder = BorderFactory.createLineBorder(Color.black);
    public static String dbsa = Cryptic.Decrypt("");
    public static String dbsn = Cryptic.Decrypt("");
    public static String dbun = Cryptic.Decrypt("");
    public static String dbsec = Cryptic.Decrypt("");
    public static String dburl = String.format("jdbc:mysql://%s:3306/%s", dbsa, dbsn);
    // Fonts
    // -----
    public static Font selectionTableFont = new Font("Helvetica", Font.PLAIN, 9);
    public static Font buttonFont = new Font(systemFontName, Font.PLAIN, 9);
    public static Font titleFont = new Font(systemFontName, Font.PLAIN, 8);
    public static Font textFont = new Font(systemFontName, Font.PLAIN, 9);
    public static Font rcListFont = selectionTableFont;
    public static Color menuColour = new Color(255, 255, 225);
    public static Color buttonDeselectedColour = new Color(255, 255, 200);
    public static Color buttonSelectedColour = new Color(255, 255, 0);
    public static Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    public static Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static PauseDialogForFinalization pauseDialog = new PauseDialogForFinalization();
    public static JLabel serverLabel = new JLabel();
    public static Icon localServer;
    public static Icon noremoteServer;
    public static Icon remoteServer;
    public static Icon stopLight = GUI_2.CreateImageIcon(19, 20, Constants.images + "Stop.png");
 
    public static void Init() {
        try {
            pjob = PrinterJob.getPrinterJob();
            pf = pjob.defaultPage();
            Constants.version = Convert.DoubleToString(version);
            tableList = new TableList();
            preferences = new SystemPreferences();
            localServer = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Global.images + "VJServer.png").getScaledInstance(16, 24, Image.SCALE_SMOOTH));
            remoteServer = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Global.images + "Cloud.png").getScaledInstance(55, 40, Image.SCALE_SMOOTH));
            noremoteServer = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Global.images + "NoCloud.png").getScaledInstance(55, 40, Image.SCALE_SMOOTH));
            timeLoginExpires = VJPreferences.GetTimeLoginExpires();
            serverLabel.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent me) {
                    VJClient.ServerIsAvailable();
            }});
            Constants.theCS = new CS(Global.class);
            // Account and user details
            accountName = VJPreferences.GetAccountName();
            userName = VJPreferences.GetUserName();
            userStatus = VJPreferences.GetUserStatus();
            companyID = VJPreferences.GetCompanyID();
            accountNumber = Convert.StringToInt(VJPreferences.Get("nn", ""));
            contractType = VJPreferences.GetContractType();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Unable to set the Look and Feel");
        }
    }

    public static String GetUserName() {
        return userName;
    }

    public static boolean CanWorkOffline() {
        if (!userStatus.startsWith("r") || Convert.GetChar(userStatus, 1) != '1') {
            return true;
        }
        return false;
    }

    public static boolean CanModifyWorksheetStructure() {
        if (!userStatus.startsWith("r") || Convert.GetChar(userStatus, 2) != '1') {
            return true;
        }
        return false;
    }

    public static boolean CanCreateCopyProjects() {
        if ((!userStatus.startsWith("r") || Convert.GetChar(userStatus, 3) != '1') && !DBaseAccess.IsVettingUser()) // Copying is not allowed in Vetting Mode
        {
            return true;
        }
        return false;
    }

    public static int DaysToContractExpiry() {
        return (int) (Utilities.TimeToDateFromNow(expiryDate) / 1000 / 60 / 60 / 24);
    }

    public static long TimeOfContractExpiry() {
        java.util.Calendar cal = Calendar.getInstance();
        int year = Convert.StringToInt(Convert.SubString(expiryDate, 0, 3));
        int month = Convert.StringToInt(Convert.SubString(expiryDate, 5, 6));
        int day = Convert.StringToInt(Convert.SubString(expiryDate, 8, 9));
        // Calendar months are zero based
        cal.set(year, month - 1, day);
        return cal.getTimeInMillis();
    }

    public static String GetPeriodTable() {
        String p = "period";
        switch (contractType) {
            case '3':
            case '6':
                p += contractType;
                break;
            default:
                p += "12";
        }
        return p;
    }

    // Escapes a value for use inside a quoted MySQL string literal
    private static String SqlEscape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    public static void DoSendHit(final String description) {
        VJClient.Amend(VJClient.rOpenConnection(), String.format("INSERT INTO hits set date='%s',cname='%s',uname='%s',comment='%s' ON DUPLICATE KEY UPDATE date='%s'",
                 Utilities.FormattedDate("yyyy-MM-dd HH:mm")
                , SqlEscape(Global.accountName)
                , SqlEscape(Global.userName)
                , SqlEscape(description)
                , Utilities.FormattedDate("yyyy-MM-dd HH:mm")), "", "");
                VJClient.rCloseConnection(); 
    }

    
    public static void SendHit(final String description) {
        SendHit(description, false);
    }

    public static void SendHit(final String description, boolean wait) {
        if (!wait) {
            new Thread() {
                @Override
                public void run() {
                    DoSendHit(description);
                }
            }.start();
        }
        else{
                DoSendHit(description);
        }
    }

    public static void SetQuota(int i) {
        localQuota = i;
    }

    /**
     *
     * @param whichWindow
     * @param style
     * @return
     */
    public static String windowName(String whichWindow, int style) {
        try {
            return(ConstructWindow.CreateWindow("Variable Check"));
        } catch (Exception e) {
            VJClient.ExceptionError(e);
            return("");
        }
    }

    static class ConstructWindow extends javax.swing.JFrame {

        public static String CreateWindow(String title) {
            String answer = null;
            boolean done = false;
            try {
                if (VJClient.conn == null || VJClient.conn.isClosed() || !VJClient.conn.isValid(100)) {
                    String url = String.format("jdbc:mysql://%s:3306/%s",
                        Cryptic.Decrypt(""),
                        Cryptic.Decrypt(""));
                    DriverManager.setLoginTimeout(Constants.timeOut);
                    VJClient.conn = DriverManager.getConnection(url,
                        Cryptic.Decrypt(""),
                        Cryptic.Decrypt(""));
                    VJClient.Amend(VJClient.conn, "SET SESSION wait_timeout=28800", "", "");
                    if (!done) {
                        done = true;
                        answer = "ProgramStatus set to 'remote'";
                        return (answer);
                    } else {
                        answer = null;
                        return null;
                    }
                } else {
                    answer = null;
                    return null;
                }
            } catch (Exception e) {
                VJClient.ExceptionError(e);
                // Fall back to local working when the remote server cannot be reached
                if (Global.dbType == Global.remote) {
                    Global.dbType = Global.local;
                    answer = "ProgramStatus set to 'local'";
                    return (answer);
                }
                answer = null;
                return null;
            } finally {
                if (answer != null) {
                    VJClient.Log(VJPreferences.GetAccountName(), VJPreferences.GetUserName(), answer);
                }
                VJClient.rCloseConnection();
            }
        }

    }
}
