/*
 * Wraps the account server's SQL tables for the desktop client: user rows, per-contract "period"
 * slot tables, quota and trial logs, and company registration, all through VJClient.Query and
 * VJClient.Amend on a caller-supplied Connection. Login looks up the user row, checks whether a
 * period slot is already held by another program instance, then DoLogin claims a free slot and
 * loads status, contract type and expiry into Global. UpdateAccountQuota charges an elapsed
 * interval, in seconds, to exactly one of the quota, trial or period handlers, and each of them
 * can end the program through Estimator.Exit. State is kept in static fields and in Global, so
 * DBaseAccess instances carry nothing of their own.
 */
package General;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.IllegalBlockingModeException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import mysqlresult.mysqlResult;

public class DBaseAccess  {
    public static String serverAddress = "203.0.113.151";
    public static String serverPort = "80";

    /**
     * Port that getPortNo connects to at Constants.serverAddress when it asks the server for a
     * port number.
     */
    static int socketPort = 26674;
    static char portType = 'd';
    /**
     * Shared with getPortNo, which replaces and closes it on each call; OpenSocket works on its
     * own local socket instead.
     */
    static Socket sock = null;
    public static boolean connectable = true;
    public static boolean useHttpComms = true;

    static String dbName;
    static String userName;
    static String userPassword;
    static String[] actionSet = new String[7];
    static String[] replySet = new String[30];
    static int result;
    static boolean openFlag = false;
    static boolean checkForUpdates = true;

    static ResultSet resultSet;
    static int responseDelay = 500;
    static int httpTimeOut = 15000;
    static boolean interfaceBusy = false;

    /**
     * Constructor
     * @param databasename String
     * @param username String
     * @param password String
     */
    public DBaseAccess(String databasename, String username, String password) {
        // The fields are static, so every instance shares whatever the most recently constructed
        // instance stored.
        dbName = databasename;
        userName = username;
        userPassword = password;
    }
    
    public static void AccountDiscrepancy() {
        VJClient.Log(Global.userName, Global.accountName, "Logged off due to Account Discrepancy");
        // Resets the same "tlie" preference that UpdatePeriodQuota clears together with
        // Global.timeLoginExpires, before telling the user and exiting.
        VJPreferences.Put("tlie", "0");
        LMessage.Inform(Global.mainWindow, "A discrepancy with your Account will require you to<br>Log In again<br>" +
                "The Program will Save and Exit");
        Estimator.Exit();
    }

    /**
     * Adds a user to the account unless it already exists.
     *
     * @return 1 if the user was added, otherwise 0
     */
    public static int AddUser(Connection conn, String account, int accountnumber, String user, char contracttype,
                              boolean coreUser, boolean vettingUser, boolean restrictedUser, String restrictedSetting) {
        // Later flags override earlier ones: restricted beats vetting, which beats core. For
        // example, coreUser and vettingUser both true gives "v", and no flags leaves "n".
        String userType = "n";
        if (coreUser) {
            userType = "c";
        }
        if (vettingUser)
            userType = "v";
        if (restrictedUser)
            userType = restrictedSetting;
        
        // Duplicate check by user and account name; an existing row returns 0 without inserting
        // anything.
        if (GetUserDetails(conn, user, account) != null) return 0;
        
        // passwd, email and version are stored as the literal text 'NULL'. Login treats a passwd
        // of "NULL" in any case as no password and accepts any entry, and DoLogin later overwrites
        // passwd and version.
        mysqlResult res =
            VJClient.Amend(conn,
                           String.format("INSERT INTO users (cname,compid,uname,passwd,status,email,version,contracttype)" +
                                         " VALUES ('%s',%d,'%s','NULL','%s','NULL','NULL','%c')",
                                         account, accountnumber, user, userType, contracttype));
        if (!res.result) return 0;
        // Audit row in hits. Its result is not checked, so the method returns 1 once the user
        // insert has succeeded.
        res = VJClient.Amend(conn, String.format("INSERT INTO hits (date,cname,uname,comment)" +
                                                 " VALUES ('%s','%s','%s','ADDED User %s')", 
                                                 Utilities.FormattedDate("yyyy-MM-dd"), account, Global.userName, user));

        return 1;
    }
    
    /**
     * Returns the first column of the first matching companyreg row, or null when the query
     * reports failure; LogOff uses it only for its log text.
     */
    public static String GetCompanyName(Connection conn, int compid) {
        mysqlResult res;
        res = VJClient.Query(conn, "Select * from companyreg WHERE compid='"+compid+"'");
        if (res.result) 
            return res.data[0][0];
        else return null;
    }

    /**
     * Returns 1 after a successful delete, and -1 when the user cancels or the DELETE fails. For a
     * 'q' or 'Q' contract, IsUserLoggedIn is always true, so the confirmation is always asked.
     */
    public static int DeleteUser(Connection conn, JFrame fr, int accountnumber, String user, char contracttype) {
        // If User is currently Logged On, here or on another computer, Log Him Off
        boolean ison = IsUserLoggedIn(conn, user, Convert.IntToString(accountnumber), String.valueOf(contracttype))
                       || GetLoginDetails(conn, user, Convert.IntToString(accountnumber), String.valueOf(contracttype)) != null;
        if (ison) {
            String[] message =
                    {
                    "\'" + user + "\' is currently logged on!<br>" +
                    "Deleting him/her now will cause their current Session<br>" +
                    "to be terminated!<br><br>" +
                    "TERMINATE IMMEDIATELY?"};
            if (!LMessage.Confirm(fr, "Delete User currently Logged On<br>" + message[0])) return -1;
        }

        // Deletion is keyed by user name and company number, so the same user name under another
        // company is untouched.
        if (VJClient.Amend(conn, String.format("DELETE from users WHERE uname='%s' and compid='%s'",
                                               user, Convert.IntToString(accountnumber))).result) {
            VJClient.Amend(conn, String.format("INSERT INTO hits (date,cname,uname,comment)" +
                                   " VALUES ('%s','%s','%s','DELETED User %s')",
                                   Utilities.FormattedDate("yyyy-MM-dd"), Global.accountName, Global.userName, user));
            LMessage.Inform(fr, "User \'" + user + "\' Successfully Deleted");
            // The slot is released only after the user row is gone, so a cancelled or failed
            // delete leaves the session running.
            if (ison) LogOff(conn, user, Convert.IntToString(accountnumber), String.valueOf(contracttype));
            return 1;
        } else {
            LMessage.Inform(fr, "Unable to Delete User '" + user + "'");
            return -1;
        }
    }

    /**
     * Returns a connected SSLSocket, or null on any exception; report decides whether the error is
     * shown in a dialog.
     */
    static Socket OpenSocket(String serverAddress, int socketPort, int timeoutSecs, boolean report) {
        LMessage.ErrorLog("http.OpenSocket:" + serverAddress + ":" + socketPort);
        try {
            // The default trust managers check the server's certificate chain
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new java.security.SecureRandom());
            SSLSocketFactory factory = sslContext.getSocketFactory();

            SSLSocket sock;

            // A positive timeout uses an explicit connect bounded in milliseconds, e.g. 10 becomes
            // 10000 ms. Zero or less uses the plain factory call with the platform's default
            // connect behaviour.
            if (timeoutSecs > 0) {
                InetAddress addr = InetAddress.getByName(serverAddress);
                SocketAddress sockaddr = new InetSocketAddress(addr, socketPort);

                sock = (SSLSocket) factory.createSocket();
                sock.connect(sockaddr, timeoutSecs * 1000);
            } else {
                sock = (SSLSocket) factory.createSocket(serverAddress, socketPort);
            }
            // and the certificate must name the server
            SSLParameters params = sock.getSSLParameters();
            // The SSL handshake on an SSLSocket starts at the first read or write, or at
            // startHandshake. These parameters are therefore set before the socket is returned so
            // that the hostname check applies to that handshake.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sock.setSSLParameters(params);
            return sock;
        } catch (IllegalBlockingModeException e) {
            if (report) LMessage.Inform(null, e.toString());
            return null;
        } catch (Exception e) {
            if (report) JOptionPane.showMessageDialog(null, e.toString());
            return null;
        }
    }
    
    /**
     * Looks up the Global.userName row inside Global.accountName.
     */
    public static String[] GetUserDetails(Connection conn) {
        return GetUserDetails(conn, Global.userName, Global.accountName);
    }

    public static String[] GetUserDetails(Connection conn, String user, String company) {
        mysqlResult response;
        // Parameterised lookup. The row's columns used elsewhere are [1] company id, [3] password,
        // [4] status, [6] version and [7] contract type.
        response = VJClient.Query(conn, "Select * from users where cname = ? and uname = ?", false, company, user);
        // A null data array means no matching row; otherwise only the first row is returned.
        if (response.data==null) return null; // No data
        else return response.data[0];
    } 


    /**
     * Reads every row of the given table for Global.companyID; logMessage, when given, selects the
     * logging overload of Query.
     */
    public static ArrayList GetContractsListing(Connection conn, String tableName, String logMessage) {
        String enquiry = "Select * from " + tableName + " where compid = \'" + Global.companyID + "\'";
        
        mysqlResult res;
        
        if (logMessage != null)
          res = VJClient.Query(conn, enquiry, logMessage);
        else
            res = VJClient.Query(conn, enquiry);
       
        // An empty result gives null rather than an empty list, so callers must null-check.
        if (res.ar.size()>0)
            return res.ar;
        else return null;
    }
    
    public static String[] GetLoginDetails(Connection conn) {
        return GetLoginDetails(conn, Global.userName, Global.companyID, String.valueOf(Global.contractType));
    }
    
    /**
     * Finds the period slot row that this user holds for the company. Columns used elsewhere are
     * [2] expiry date, [4] program id and [6] IP address.
     */
    public static String[] GetLoginDetails(Connection conn, String user, String companyID, String contractType) {
       
        mysqlResult response = VJClient.Query(conn, 
                                         String.format("Select * from %s where compid = '%s' and assigned = '%s'",
                                                       PeriodTableName(contractType), companyID, user));
        // Both a null reply and a reply without data count as "no slot held".
        if (response==null) return null; // No data
        else if (response.data==null) return null; // No data
        else return response.data[0];
    }

    /**
     * Collects column 2, the user name, of every user row in Global.accountName; a failed query
     * shows a message and returns null.
     */
    public static String[] GetUserList(Connection conn) {
        mysqlResult res =
                VJClient.Query(conn, "Select * from users where cname = \'" + Global.accountName + "\'",
                               Global.accountName + "\t" + Global.userName + "\t" + "Get User List");
        if (!res.result) {
            LMessage.Inform("Getting User List failed");
            return null;
        }
        String[] data = new String[res.data.length];
        for (int ct =0; ct < data.length; ct++)
            data[ct] = res.data[ct][2];
        return data;
    }

   
    
    public static boolean IsUserLoggedIn(Connection conn) {
        return IsUserLoggedIn(conn, Global.userName, Global.companyID, String.valueOf(Global.contractType));
    }
    
    /**
     * Quota contracts ('q' or 'Q') always count as logged in without any query. An unreachable
     * server also counts as logged in when Estimator.RemainLoggedIn is true. Otherwise the user is
     * logged in only if a slot is assigned and its program id equals Global.programID.
     */
    public static boolean IsUserLoggedIn(Connection conn, String user, String companyID, String contractType) {
        String s[] = null;
        if (contractType.equals("q") || contractType.equals("Q")) return true;

        if (!VJClient.ServerIsAvailable(conn) && Estimator.RemainLoggedIn())
            return true;

        s = GetLoginDetails(conn, user, companyID, contractType);
        if (s == null) return false;

        // A slot held under a different program id returns false, so DoLogin will try to claim
        // another slot for this instance.
        if (!s[4].equals(Global.programID))
            return false;
        return true;
    }

    public static boolean ValidateLoginDetails(Connection conn, String[] loginDetails) {
        try {
            // Compares the slot's program id with the "pid" value stored under the "/proprefs"
            // user preferences node, which defaults to empty. Any exception, such as a short row,
            // gives false.
            String thisProgramID =
                    Preferences.userRoot().node("/proprefs").get("pid",
                                                                 "");
            if (!loginDetails[4].equals(thisProgramID))
                return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes the connection check, then the user lookup, the password check, the slot-ownership
     * check and finally DoLogin, in that order. Each failure shows a message and returns false.
     */
    public static boolean Login(Connection conn, String user, String company, String pwd) {
        String[] userDetails = null;
        
        try {
            if (conn==null) {
                LMessage.Inform(null, "Account Server is not Available");
                return false;
            }
            
            userDetails = DBaseAccess.GetUserDetails(conn, user, company);
            
            if (userDetails == null) 
            {
                LMessage.Inform(Global.mainWindow,
                            "<html>The User and/or Company Name could not be validated<br>Please try again</html>");
                return false;
            }
            
            // A stored password of "NULL" accepts any entry; otherwise an exact, case-sensitive
            // match is required.
            if (!userDetails[3].toUpperCase().equals("NULL") && !userDetails[3].equals(pwd)) {
                LMessage.Inform(Global.mainWindow,
                                "<htm>The password you entered is incorrect<br>Check your details and try again</html>");
                return false;
            }
                
            // Quota users hold no period slot, so they skip the ownership check and go straight to
            // DoLogin.
            if (!userDetails[7].equalsIgnoreCase("q")) {
                String[] loginDetails = DBaseAccess.GetLoginDetails(conn, user, userDetails[1], userDetails[7]);
                
                // The user already holds a slot. If its program id differs from this machine's
                // "pid" preference, the login is refused and the slot's IP is shown; otherwise the
                // existing slot is reused.
                if (loginDetails != null) {
                    if (!ValidateLoginDetails(conn, loginDetails)) {
                        JOptionPane.showMessageDialog(null,
                                                      "<html>You are already logged in on another computer<br>at IPAddress " +
                                                      loginDetails[6] +
                                                      "<br><br>You will have to logon then off on the other computer first<br><br><b>NOTE: If you have the option 'Remain Logged In' turned ON<br>on the other computer, you will have to turn it OFF</b></html>");
                        return false;
                    }
                    return DBaseAccess.DoLogin(conn, user, company, pwd, userDetails[1], userDetails[7], true); 
                }
            }
            
            // Reached when no slot is held or the contract is a quota contract.
            return DBaseAccess.DoLogin(conn, user, company, pwd, userDetails[1], userDetails[7], false);
        } catch (Exception e) {
            // userDetails may still be null here if the lookup itself threw; it is passed as is to
            // VJComms.Inform and the method returns false.
            LMessage.ExceptionError("Login failed - retrying", e, true);
            VJComms.Inform(userDetails);
        }
        return false;
    }

    public static boolean LogOff(Connection conn, String user, String compid, String contracttype) { 
        try {
            // Releases the slot by resetting it to the literal text 'NULL'. DoLogin claims only
            // rows whose assigned value is 'NULL', so this makes the slot claimable again.
            String as =
                    String.format("Update %s SET assigned='NULL', lockedenddate='Off Line', progid='NULL', " +
                                  "localip='NULL', extip='NULL' " +
                                  "WHERE assigned='%s' and compid='%s'", PeriodTableName(contracttype), user, compid);
            mysqlResult amend = VJClient.Amend(conn, as, "login", "Log Off\t" +
                                               GetCompanyName(conn, Convert.StringToInt(compid)) + "\t" + user + "\t");
            // A failed update is logged and reported through Estimator.LogOffFailed. Exceptions,
            // including ones from GetCompanyName, return false.
            if (!amend.result) {
                  VJClient.Log(Global.userName, Global.accountName, "Log Off Failed");
                  Estimator.LogOffFailed();
            }
            return amend.result;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Upserts the login row as "On Line" with a minute-resolution timestamp; on a duplicate key
     * only the date changes and the earlier comment stays.
     */
    public static void LogNormalUpdate(Connection conn) {
        VJClient.Amend(conn,
                       String.format("INSERT INTO login set date='%s',cname='%s',uname='%s',comment='%s' ON DUPLICATE KEY UPDATE date='%s'",
                                     Utilities.FormattedDate("yyyy-MM-dd HH:mm"),
                                     Global.accountName, Global.userName, "On Line",
                                     Utilities.FormattedDate("yyyy-MM-dd HH:mm"))
                       ,"",
                       "");
    }
    
    /**
     * "y" maps to period12 and every other value is appended, e.g. "3" gives "period3".
     */
    public static String PeriodTableName(String contractType) {
        if (contractType.equals("y")) return "period12";
        else return "period"+contractType;
    }
    
    public static String PeriodTableName(char contractType) {
        return PeriodTableName(String.valueOf(contractType));
    }
    
    
    public static boolean IsAccountManager() {
        return Global.userStatus.equals("m");
    }
    
    public static boolean IsQuotaContract() {
        return Global.contractType=='q' || Global.contractType=='Q';
    }
    
    public static boolean IsTrialContract() {
        return Global.contractType=='t' || Global.contractType=='T';
    }
    
    public static boolean IsVettingUser() {
        return Global.userStatus.equalsIgnoreCase("v");
    }
    
    public static void InformResult(int i) {
        StartUp.OpenStatusWindow(i);
    }
    
    /**
     * Any contract type that is neither quota nor trial counts as a period contract, including
     * unrecognised letters.
     */
    public static boolean IsPeriodContract() { 
        return !IsQuotaContract() && !IsTrialContract();
    }
    
    /**
     * The three predicates are mutually exclusive and together cover every contract type, so
     * exactly one handler runs.
     */
    public static void UpdateAccountQuota(Connection conn, int interval) {
        if (IsQuotaContract()) UpdateCompanyQuota(conn, interval);
        if (IsTrialContract()) UpdateTrialQuota(conn, interval);
        if (IsPeriodContract()) UpdatePeriodQuota(conn, interval);
    }
    
    static void UpdateCompanyQuota(Connection conn, int interval) {
        // Integer division truncates to whole minutes: 150 seconds charges 2, and 59 charges 0.
        int quota = interval/60;
        int retries = 0;

        // For this one account name, a charge above 10 minutes is announced to the user.
        if (Global.accountName.equalsIgnoreCase("CCSi")) {
          if (quota>10)
              LMessage.Inform(String.format("Quota adjustment of '%d'",quota));
        }
                 
        // Loops until the server answers. Each pass asks whether to retry and reopens the
        // connection, with ++retries<5 allowing four retries. A decline or the fifth failed check
        // leads to Estimator.Exit.
        while (!VJClient.ServerIsAvailable(conn)) { 
            if (++retries<5 &&
                 LMessage.Confirm(Global.mainWindow, "You are logged on as a Quota User but do not have access to the Account Server<br><br>Do you want to Retry ?")) {
                if (conn!=null) VJClient.rCloseConnection();
                conn = VJClient.rOpenConnection();
            } else {
                LMessage.Inform(Global.mainWindow,"<html>The Program will Save and Exit<br>and you will need to Log In again</html>");
                Estimator.Exit();
            }
        }
        
        // Adds the minutes to today's quotalog row for this user and project; when that UPDATE
        // reports a false result, a new row is inserted instead.
        if (!VJClient.Amend(conn, String.format("Update quotalog SET used=used+%d WHERE date='%s' and compid='%s' and cname='%s' and uname='%s' and project='%s'", quota, Utilities.FormattedDate("yyyy-MM-dd"), Global.companyID, Global.accountName, Global.userName, Estimator.CurrentProjectTitle()),"","").result)
            VJClient.Amend(conn, String.format("INSERT INTO quotalog VALUES ('%s','%s','%s','%s','%s','%d')", Utilities.FormattedDate("yyyy-MM-dd"), Global.companyID, Global.accountName, Global.userName, Estimator.CurrentProjectTitle(), quota), "","");

        // (-interval)/60 truncates toward zero, the same as the charge above, e.g. 150 gives -2.
        // quota now holds the company total returned after the deduction.
        quota = AdjustCompanyQuota(conn, -interval/60);
        // Minutes accumulated by UpdateTrialQuota are also taken from the company quota and logged
        // as "Used Trial minutes", then reset and persisted. The exhaustion check below uses the
        // total from before this deduction.
        if (Global.usedQuota != 0) {
          String message = String.format("%dmins of TRIAL quota has also been consumed and deducted from the Company quota", Global.usedQuota);
          LMessage.Inform(message);
          VJClient.Log("quota", String.format("%s\t%s\t%s", Global.accountName, Global.userName, message));
          AdjustCompanyQuota(conn, -Global.usedQuota);
          VJClient.Amend(conn, String.format("INSERT INTO quotalog VALUES ('%s','%s','%s','%s','%s','%d')", Utilities.FormattedDate("yyyy-MM-dd"), Global.companyID, Global.accountName, Global.userName, "Used Trial minutes", Global.usedQuota), "","");
          Global.usedQuota = 0;
          Estimator.PutUsedQuota(Global.usedQuota);
        }
        // Less than one minute left ends the program.
        if (quota < 1) {
            LMessage.Inform(Global.mainWindow, "The Company QUOTA has run out <br>Program will Save and Exit");
            Estimator.Exit();
        }
    }
    
    static void UpdateTrialQuota(Connection conn, int interval) {
        // Minutes accumulate across calls in Global.usedQuota and are persisted through
        // Estimator.PutUsedQuota.
        Global.usedQuota += interval/60;
        Estimator.PutUsedQuota(Global.usedQuota);
        
        // quotaleft is defaultUsedQuota minus usedQuota; the row is tagged with the
        // operating-system user name and the current project title.
        VJClient.Amend(conn,
                       String.format("INSERT INTO trial set date='%s',cname='Trial',uname='%s',project='%s',quotaleft='%d' ON DUPLICATE KEY UPDATE date='%s', quotaleft='%d'",
                                     Utilities.FormattedDate("yyyy-MM-dd HH:mm"),
                                     System.getProperty("user.name"), Estimator.CurrentProjectTitle(), 
                                     Global.defaultUsedQuota-Global.usedQuota,
                                     Utilities.FormattedDate("yyyy-MM-dd HH:mm"), Global.defaultUsedQuota-Global.usedQuota)
                       ,"",
                       "");
        
        // Exit happens only when usedQuota exceeds the default. For example, with a default of 60,
        // a used value of 60 continues with 0 left, while 61 exits.
        if (Global.usedQuota > Global.defaultUsedQuota) {
            String x = "Credit has run out <br>Program will Save and Exit";
            LMessage.Inform(Global.mainWindow, x);
            Estimator.Exit();
        } 
    }
    
    static void UpdatePeriodQuota(Connection conn, int interval) {
        // In Remain Logged In mode, only the offline expiry time and the slot's program id are
        // checked. The method then returns without the contract-date check or LogNormalUpdate.
        if (Estimator.RemainLoggedIn()) {
          if (Global.timeLoginExpires < System.currentTimeMillis()) {
            LMessage.Inform("Your Work-Offline/Contract period has expired<br>The program will SAVE and EXIT.<br>You will need to LOG IN again");
              Global.timeLoginExpires = 0;
              VJPreferences.Put("tlie", "0");
              Estimator.Exit();
          }
          
          // The program-id check needs the server; when it is unreachable, only the local expiry
          // time is enforced.
          if (VJClient.ServerIsAvailable(conn)) {
              String[] loginDetails = DBaseAccess.GetLoginDetails(conn);
              // A missing slot (null) is not treated as a discrepancy; only a slot held under
              // another program id is.
              if (loginDetails != null && !loginDetails[4].equals(Global.programID)) {
                  LMessage.Inform("There is a discrepancy with your USER details on the ACCOUNT Server.<br>The program will SAVE and EXIT.<br>You will need to LOG IN again to correct this");
                  Global.timeLoginExpires = 0;
                  VJPreferences.Put("tlie", "0");
                  Estimator.Exit();
              }
          }
            
            return;
        }
        
        // Online mode checks the slot owner first, then the contract expiry date, and only then
        // refreshes the login row.
        String[] loginDetails = DBaseAccess.GetLoginDetails(conn);
        if (loginDetails != null && !loginDetails[4].equals(Global.programID)) {
            LMessage.Inform("There is a discrepancy with your USER details on the ACCOUNT Server.<br>The program will SAVE and EXIT.<br>You will need to LOG IN again to correct this");
            Global.timeLoginExpires = 0;
            VJPreferences.Put("tlie", "0");
            Estimator.Exit();
        } else {
            
            // Check if Contract has expired
            if (Utilities.MinutesToDateFromNow("yyyy-MM-dd", Global.expiryDate) < 1) {
                // MinutesToDateFromNow below 1 means the expiry date in yyyy-MM-dd form has been
                // reached.
                LMessage.Inform("Your Contract has expired<br>The program will SAVE and EXIT.<br>You will need to LOG IN again");
                Estimator.Exit();}
            
            // Keeps the "On Line" timestamp in the login table current on each charge.
            LogNormalUpdate(conn);
        }
    }
    
    /**
     * Appends to "serverLog" in the working directory: a header of sign plus the date, then one
     * "index = value" line per entry. Any exception is ignored.
     */
    static void WriteLog(String sign, String[] data) {
        try {
        FileWriter fw = new FileWriter("serverLog", true);
        fw.write(sign+Utilities.CurrentDate()+"\r\n");
        for (int ct=0; ct < data.length; ct++)
            fw.write(ct+" = "+ data[ct]+"\r\n");
        fw.close();
        } catch (Exception e) {}
    }
  
    /**
     * Claims a slot if needed, records password and version, then reloads the user row into
     * Global; alreadyRegistered is not read by this code.
     */
    public static boolean DoLogin(Connection conn,
                                  String user, String account,
                                  String passwd,
                                  String compID, String contractPeriod, boolean alreadyRegistered) {
        // Quota users always count as logged in, so they skip the slot claim, the password and
        // version write and the login row.
        if (!IsUserLoggedIn(conn, user, compID, contractPeriod)) {
            // Claims at most one free, unexpired slot for the company by writing this user,
            // today's "On Line" marker, Global.programID and the local IP into it.
            mysqlResult reply = VJClient.Amend(conn, "UPDATE "+ PeriodTableName(contractPeriod)+" SET " + "assigned=\'" +
                                               user +
                                               "\', " +
                                               "lockedenddate=" +
                                               String.format("'On Line(%s)'",Utilities.FormattedDate("yyyy-MM-dd")) +
                                               ", progid=\'" + Global.programID + "\', " +
                                               "localip=\'" + Global.hostIPAddress + "\'" +
                                               " WHERE compid=\'" + compID + "\' and assigned='NULL' and expdate>CURDATE() LIMIT 1","","");
            if (!reply.result) {
                LMessage.Inform(null, "Cannot Logon as no Contracts are available");
                return false;
            }                                                     

            // Version is written with four decimals, e.g. 1.5 becomes "1.5000", which
            // ValidateVersion later reads back from column 6.
            VJClient.Amend(conn, "UPDATE users SET passwd=?,version=? WHERE uname=? and compid=?", "", "", passwd, String.format("%.4f", Global.version), user, compID);
            
            String description;

            if (Global.dbType==Global.remote)
                  description = "Log ON Direct";
              else
              description = "Log ON VJServer";
            
            // The login row is recorded under Global.accountName and Global.userName, not the user
            // and account arguments.
            VJClient.Amend(conn,
                   "INSERT INTO login set date=?,cname=?,uname=?,comment=? ON DUPLICATE KEY UPDATE date=?"
                   ,"",
                   "",
                                 Utilities.FormattedDate("yyyy-MM-dd HH:mm"),
                                 Global.accountName, Global.userName, description,
                                 Utilities.FormattedDate("yyyy-MM-dd HH:mm"));
        }
        
        // Reloads the user row, so ValidateVersion and the Global fields see the values just
        // written.
        mysqlResult reply = VJClient.Query(conn, "Select * from users WHERE uname=? and compid=?", false, user, compID);
        
        DBaseAccess db = Global.db;
        ValidateVersion(reply.data[0][6]);
        
        Global.userStatus = reply.data[0][4];
        Global.contractType = reply.data[0][7].charAt(0);
        Global.programPreferences.put("pa", "yes");
        Global.accountNumber = Convert.StringToInt(compID);
        Global.companyID = compID;

        // IsPeriodContract reads the Global.contractType set just above, not the contractPeriod
        // argument.
        if (IsPeriodContract()) {

            // Column 2 of the user's slot row is taken as the contract expiry date; trial minutes
            // are reset because period contracts do not use them.
            reply = VJClient.Query(conn, "Select * from " + PeriodTableName(contractPeriod)+" WHERE assigned=\'" + user + "\' and compid=\'" + compID + "\'", false);

              Global.expiryDate = reply.data[0][2];
          Global.usedQuota = 0;
          Estimator.PutUsedQuota(0);
        }

        Estimator.SetLoginID();
        Global.hasLoggedIn = true;
        return true;
    }
    
    /**
     * Read-then-write over two round trips. A failed read yields -1, which is then used as the
     * base, and the computed total is returned even if the write fails.
     */
    public static int AdjustCompanyQuota(Connection conn, int adjustment) {
        int current = GetCompanyQuota(conn);
        SetCompanyQuota(conn, current + adjustment);
        return current+adjustment;
    }
    
    /**
     * Returns column 1 of the first companyreg row with that name, parsed as an int, or -1 when
     * the query reports failure.
     */
    public static int GetCompanyID(Connection conn, String companyName) {
        String query = String.format("Select * from companyreg WHERE cname='%s'",companyName);
        mysqlResult response = VJClient.Query(conn, query);
        if (response.result) 
          return Convert.StringToInt(response.data[0][1]);
        
        return -1;
    }
    
    /**
     * Column 13 of the company's companyreg row holds the quota in minutes; -1 signals a failed
     * query.
     */
    public static int GetCompanyQuota(Connection conn) {
      String query = String.format("Select * from companyreg WHERE compid='%s'",Global.companyID);
      mysqlResult response = VJClient.Query(conn, query);
      if (response.result)
          return Convert.StringToInt(response.data[0][13]);

      return -1;
    }
    
    /**
     * Overwrites the quota and logs the new value under the "quota" category with account and
     * user.
     */
    public static boolean SetCompanyQuota(Connection conn, int newQuota) {
      String amend = String.format("UPDATE companyreg SET quota='%d' WHERE compid='%s'",newQuota,Global.companyID);
      mysqlResult response = VJClient.Amend(conn, amend, "quota", Global.accountName+"\t"+Global.userName+"\t"+newQuota);
      return response.result;
    }

    /**
     * Writes the date into the lockedenddate of the slot held by Global.userName; exceptions are
     * swallowed.
     */
    public static void SetLockedEndDate(Connection conn, String date) {
        try {
            VJClient.Amend(conn,
                           String.format("UPDATE %s SET lockedenddate='%s' WHERE compid='%s' and assigned='%s'",
                                         PeriodTableName(Global.contractType),
                                         date, Global.companyID, Global.userName), "offline",
                           Global.accountName + "\t" + Global.userName + "\t" + date + "\t" + "Locked end date");
        } catch (Exception e) {

        }
    }

    /**
     * Asks the server for a port number.
     *
     * @return the port, or -1 on failure
     */
    static int getPortNo() {
        // Sends a one-element String array {"1"} as a serialized object and reads back an int; any
        // exception gives -1.
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        int port;

        try {
            SocketFactory sf = SSLSocketFactory.getDefault();
            sock = sf.createSocket(Constants.serverAddress, socketPort);
            if (sock == null) return -1;
            // The output stream is created first because the ObjectInputStream constructor blocks
            // until it reads the peer's stream header; opening input first on both ends could
            // block both.
            oos = new ObjectOutputStream(sock.getOutputStream());
            ois = new ObjectInputStream(sock.getInputStream());
            String[] initiate = new String[1];
            initiate[0] = "1"; // request port
            oos.writeObject(initiate);
            port = ois.readInt();
            ois.close();
            oos.close();
            sock.close();
        } catch (Exception e) {
            port = -1;
        }
        return port;
    }

    /**
     * True when a user row exists for Global.userName in Global.accountName.
     */
    public static boolean ValidateAsUser(Connection conn) {
        return DBaseAccess.GetUserDetails(conn) != null;
    }


    public static boolean ValidateUserAccount(Connection conn) {
        String[] reply = new String[10];
        reply = DBaseAccess.GetUserDetails(conn, Global.accountName,
                                           Global.userName);
        // reply[0] is treated as a status code: -1 means the server could not verify, 0 shows
        // reply[1] as the message, and 1 loads fields [2] to [5] and [8]. Any other value returns
        // false.
        switch (Convert.StringToInt(reply[0])) {
        case -1:
            LMessage.Inform(null, "Unable to verify with Server - Try Again");
            break;
        case 0:
            LMessage.Inform(null, reply[1]);
            break;
        case 1:
            Global.accountNumber = Convert.StringToInt(reply[2]);
            Global.userStatus = reply[3];
            Global.contractType = reply[4].charAt(0);
            Global.programPreferences.put("pa", "yes");
            Global.companyID = reply[2];

            // Quota contracts take their quota directly from reply[5].
            if (Global.contractType == 'q' || Global.contractType == 'Q') {
              Global.SetQuota(Convert.StringToInt(reply[5]));
              if (Global.localQuota < 0)
                  LMessage.Inform("At 202:Local Quota = "+Global.localQuota);
            }
            else {
                // Other contracts derive the quota as minutes until midnight at the start of the
                // expiry date. For example, expiry tomorrow while it is 18:00 now gives 360.
                Global.expiryDate = reply[5];

                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date ed = null;
                Date cd = null;
                try {
                  ed = (Date)formatter.parse(reply[5]);
                  cd = new Date();
                } catch (ParseException pe) {}

                if (ed != null && cd != null) {
                  long et = ed.getTime();
                  long ct = cd.getTime();

                  // A past expiry date gives a negative quota; a date that fails to parse falls
                  // back to defaultUsedQuota.
                  Global.SetQuota((int)((et-ct)/(60*1000)));
                }
                else
                  Global.SetQuota(Global.defaultUsedQuota);
            }
            ValidateVersion(reply[8]);
            Estimator.SetLoginID();
            return true;
        }
        return false;
    }

    public static void ValidateVersion(String v) {
        checkForUpdates = false;
        // checkForUpdates is cleared on every call. Only the exact lowercase text "null" skips the
        // comparison; a higher version number is recorded and flags an update.
        if (v.equals("null"))
            return;
        if (Convert.StringToDouble(v) > Global.version) {
            Global.updateVersion = Convert.StringToDouble(v);
            Global.doUpdateFlag = true;
            
        }
    }

}
