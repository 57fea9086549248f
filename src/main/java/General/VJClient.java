/*
 * Central gateway between the application and its servers. Init loads the MySQL JDBC driver and
 * turns stored preferences, seeded once from a properties file, into proxy settings. The HTTP Log
 * methods then post encrypted text to the log server's "/Log" and "/Errors" paths through that
 * proxy, and the database helpers run prepared statements on a given connection. rOpenConnection
 * and rCloseConnection share one static connection and a global counter, so callers pair them and
 * avoid nesting them. The ExceptionError overloads display an error, build a table-cell location
 * string and pass both to LogError, and any HTTP log not confirmed with status 200 is handed to
 * SaveLog instead.
 */
package General;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import Project.Project_2;

import Tables.EWSTable;

import cryptic.Cryptic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Properties;

import lwst.LTable;
import lwst.LWindow;

import mysqlresult.mysqlResult;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 
 * @description: All server access is handled here.
 * 
 */
public class VJClient
{
    /**
     * Base address to which "/Log" and "/Errors" are appended by the HTTP logging methods.
     */
    static String url;
    static HttpClient client = new HttpClient();
    /**
     * Connection reused by every HTTP log call; each call assigns it and, after a response,
     * disconnects and clears it.
     */
    static HttpURLConnection huc;
    boolean here;
    PostMethod pmethod;
    GetMethod method;
    /**
     * Set by Init; every HTTP log call opens its connection through it, so Init must run before
     * any logging.
     */
    static Proxy proxy;
    ObjectInputStream ois;
    ObjectOutputStream oos;
    int statusCode;
    static int accessCount = 0;
    /**
     * The one connection opened by rOpenConnection and closed by rCloseConnection; a second open
     * replaces this reference.
     */
    static Connection conn = null;

    /**
     * Must run before the logging methods because it sets proxy; the driver load and login timeout
     * also apply to every later DriverManager connection, and a failure there is only reported, so
     * proxy setup still runs.
     */
    public static void Init()
    {
        try
        {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            DriverManager.setLoginTimeout(Constants.timeOut);
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
        }

        // The proxy file is imported only while VJFirstInit is "true"; the flag is cleared only
        // when the file exists, so without the file this check repeats on every Init.
        if (VJPreferences.Get("VJFirstInit", "true").equals("true"))
        {
            Properties props = new Properties();
            File file = new File("./Extras/proxies.properties");
            if (file.exists())
            {
                try
                {
                    FileInputStream fis = new FileInputStream(file);
                    props.load(fis);
                    fis.close();
                    fis = null;
                }
                catch (Exception e)
                {
                    // proxies.properties file deleted or non-existant.
                }
                finally
                {
                    // Runs in finally, so even a file that cannot be read still stores the
                    // defaults (connectionType "direct", empty host and port) and marks the first
                    // init as done.
                    VJPreferences.Put("connectionType", props.getProperty("connectionType", "direct"));
                    VJPreferences.Put("proxyAddress", props.getProperty("httpProxyHost", ""));
                    VJPreferences.Put("proxyPort", props.getProperty("httpProxyHttpPort", ""));
                    VJPreferences.Put("proxyUserName", props.getProperty("httpProxyUserName", ""));
                    VJPreferences.Put("proxyUserPassword", props.getProperty("httpProxuUserPassword", ""));
                    VJPreferences.Put("proxyAuthenticated", props.getProperty("httpProxyAuthenticationRequired", "false"));
                    VJPreferences.Put("VJFirstInit", "false");
                    // A file that lacks connectionType falls back to "direct" here as well.
                    if (props.getProperty("connectionType", "direct").equals("manual"))
                        VJPreferences.Put("connectionType", "proxy");
                }
            }
        }

        // With proxyConnectionType unset the default "system" branch runs: host, port and
        // credentials become JVM-wide settings, and connectionType only chooses whether system
        // proxies are used.
        if (VJPreferences.Get("proxyConnectionType", "system").equals("system"))
        {
            System.setProperty("http.proxyHost", VJPreferences.Get("proxyAddress", ""));
            System.setProperty("http.proxyPort", VJPreferences.Get("proxyPort", ""));
            Authenticator.setDefault(new MyAuthenticator(VJPreferences.Get("proxyUserName", ""), VJPreferences.Get("proxyUserPassword", "")));

            if (VJPreferences.Get("connectionType", "direct").equals("proxy"))
                System.setProperty("java.net.useSystemProxies", "true");
            else
                System.setProperty("java.net.useSystemProxies", "false");
            proxy = Proxy.NO_PROXY;

        }
        else
        {
            // Manual mode builds an explicit HTTP proxy from the stored address and port;
            // proxyPort must then hold a whole number, since Integer.parseInt throws
            // NumberFormatException on "" and nothing here catches it.
            if (VJPreferences.Get("connectionType", "direct").equals("proxy"))
            {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(VJPreferences.Get("proxyAddress", ""), Integer.parseInt(VJPreferences.Get("proxyPort", ""))));
                // Credentials are installed only when proxyAuthenticated is stored as "true";
                // otherwise the default authenticator gets a null name and password.
                if (VJPreferences.Get("proxyAuthenticated", "").equals(Boolean.toString(true)))
                    Authenticator.setDefault(new MyAuthenticator(VJPreferences.Get("proxyUserName", ""), VJPreferences.Get("proxyUserPassword", "")));
                else
                    Authenticator.setDefault(new MyAuthenticator(null, null));
            }
            else
                proxy = Proxy.NO_PROXY;
        }
    }

    public static void DoTesting()
    {
    }

    public static void SaveLog(String tabName, String message)
    {
    }

    /**
     * Sends the first line of a saved log file to the server, then deletes the file.
     * @param file
     */
    public static void UploadLog(File file)
    {
        BufferedReader br;
        String message;
        try
        {
            br = new BufferedReader(new FileReader(file));
            message = br.readLine();
            br.close();
            // The file name and its first line are joined with "::" and sent under tab "savedlog";
            // an empty file gives a null line, which String.format prints as "null".
            Log("savedlog", String.format("%s::%s", file.getName(), message));
        }
        catch (Exception e)
        {
        }
        finally
        {
            // In finally, so the file is removed even if reading or uploading failed; a failed
            // upload is passed on to SaveLog by Log.
            file.delete();
        }
    }

    /**
     * Besides answering, sets the icon on Global.serverLabel, so that label must exist before this
     * is called.
     */
    public static boolean ServerIsAvailable()
    {
        if (dbServerIsAvailable())
        {
            Global.serverLabel.setIcon(Global.remoteServer);
            return true;
        }
        Global.serverLabel.setIcon(Global.noremoteServer);
        return false;
    }

    /**
     * Only tests the given reference for null; no database round trip is made.
     */
    public static boolean ServerIsAvailable(Connection conn)
    {
        return conn != null;
    }

    /**
     * Opens a throwaway connection just to prove the database accepts the login, and closes it in
     * finally even after returning true.
     */
    public static boolean dbServerIsAvailable()
    {
        Connection conn = null;

        try
        {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            DriverManager.setLoginTimeout(Constants.timeOut);
            if ((conn = DriverManager.getConnection(Global.dburl, Global.dbun, Global.dbsec)) != null)
                return true;
        }
        catch (Exception e)
        {
            // Failures are shown only when Estimator.RemainLoggedIn() is false, so a remembered
            // login checks the server quietly.
            if (!Estimator.RemainLoggedIn())
                LMessage.ExceptionError(e, Constants.debugMode);
        }
        finally
        {
            try
            {
                if (conn != null)
                    conn.close();
            }
            catch (Exception e)
            {
            }
        }
        return false;
    }

    @SuppressWarnings("static-access")
    public static void ShowResultStatus(LWindow w, int i)
    {
        // The same number i selects the title text through GetWindowTitle and becomes the window
        // state.
        w.setTitle(GetWindowTitle("ResponseResult", i));
        w.setState(i);
    }

    public static void Log(String message)
    {
        // With an empty user and company the three-argument form sends "\t\t" followed by the
        // message.
        Log("", "", message);
    }

    /**
     * Posts the encrypted message as the request body, with the tab name in header theTab and an
     * empty theQuery header.
     */
    public static void Log(String tabName, String message)
    {

        if (Global.logServerAvailable)
        {
            // Starts at -1 so that any exception before a response leaves it non-200 and the
            // finally block saves the message.
            int responseCode = -1;
            try
            {
                huc = (HttpURLConnection) new URL(url + "/Log").openConnection(proxy);
                huc.setConnectTimeout(Global.connectTimeOut);
                huc.setReadTimeout(Global.readTimeOut);
                huc.setDoOutput(true);
                huc.addRequestProperty("theTab", tabName);
                huc.addRequestProperty("theQuery", "");
                // writeUTF holds at most 65535 bytes of encoded text; a longer encrypted message
                // throws, which ends in SaveLog.
                ObjectOutputStream oos = new ObjectOutputStream(huc.getOutputStream());
                oos.writeUTF(Cryptic.Encrypt(message));
                oos.close();
                oos = null;
                // Reading the response code completes the request; anything other than 200 counts
                // as a failed delivery.
                responseCode = huc.getResponseCode();
                if (huc != null)
                {
                    huc.disconnect();
                    huc = null;
                }
            }
            catch (Exception ex)
            {
                LMessage.ExceptionError(ex, Constants.debugMode);
            }
            finally
            {
                if (responseCode != 200)
                    SaveLog(tabName, message);
            }
        }
        else
            SaveLog(tabName, message);
    }

    public static void Log(String user, String cpyName, String msg)
    {
        // The three fields are tab-separated and the encrypted text travels in the theQuery
        // header; no body is written, so the request goes out as an HTTP GET.
        String message = String.format("%s\t%s\t%s", user, cpyName, msg);
        boolean success = false;
        if (Global.logServerAvailable)
        {

            try
            {
                huc = (HttpURLConnection) new URL(url + "/Log").openConnection(proxy);
                huc.setConnectTimeout(Global.connectTimeOut);
                huc.setReadTimeout(Global.readTimeOut);
                huc.addRequestProperty("theQuery", Cryptic.Encrypt(message));
                huc.addRequestProperty("theTab", "general");
                // getResponseCode is what actually sends the request here.
                int responseCode = huc.getResponseCode();
                if (responseCode == 200)
                    success = true;
                if (huc != null)
                {
                    huc.disconnect();
                    huc = null;
                }
            }
            catch (Exception e)
            {
                LMessage.ExceptionError(e, Constants.debugMode);
            }
            finally
            {
                if (!success)
                    SaveLog("general", message);
            }
        }
        else
            SaveLog("general", message);
    }

    public static void SendError(String errorlist)
    {
        // errorlist must split into at least six parts, e.g. "a::b::c::d::e::f" fills parameters 5
        // to 10 with a to f; fewer parts throw inside the try and are only reported.
        String[] parms = errorlist.split("::");
        // Uses the shared static connection, so no other rOpenConnection may still be open; a null
        // connection fails at prepareStatement and is only reported.
        Connection c = rOpenConnection();
        PreparedStatement ps = null;
        try
        {
            String date = Utilities.FormattedDate("yyyy-MM-dd");
            // Normalises the version to four decimals, e.g. 3.5 becomes "3.5000".
            String version = String.format("%.4f", Double.valueOf(Global.version));
            // On a duplicate key only the date, the version and the last three parts are replaced;
            // parameters 13 to 15 repeat parts four to six.
            ps = c.prepareStatement(
                    "INSERT into errors VALUES(?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE date=?, version=?, worksheet=?, row=?, col=?");
            ps.setString(1, date);
            ps.setString(2, Global.accountName);
            ps.setString(3, Global.userName);
            ps.setString(4, version);
            ps.setString(5, parms[0]);
            ps.setString(6, parms[1]);
            ps.setString(7, parms[2]);
            ps.setString(8, parms[3]);
            ps.setString(9, parms[4]);
            ps.setString(10, parms[5]);
            ps.setString(11, date);
            ps.setString(12, version);
            ps.setString(13, parms[3]);
            ps.setString(14, parms[4]);
            ps.setString(15, parms[5]);
            ps.executeUpdate();
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
        }
        finally
        {
            try
            {
                if (ps != null)
                    ps.close();
            }
            catch (Exception e)
            {
            }
        }
        // Reached in every case because the catch swallows the error, so the open above is always
        // balanced.
        rCloseConnection();
    }

    public static void LogError(String desc, Exception e, String location)
    {
        // The prefix is account, user and description, each followed by a tab; the version, stack
        // frames and location are appended only when an exception is given.
        String message = String.format("%s\t%s\t%s\t", Global.accountName, Global.userName, desc);
        boolean success = false;
        // Stack trace and location are added only inside this branch, so when the server is
        // unavailable SaveLog receives just the three-field prefix.
        if (Global.logServerAvailable)
        {
            if (e != null)
            {
                StringBuffer buff = new StringBuffer(message);
                StackTraceElement[] st = e.getStackTrace();
                buff.append(Global.version);
                buff.append("::");
                // At most five frames are written as Class.method:line; "<=" is skipped only after
                // the trace's very last frame, so three frames give "f0<=f1<=f2" while with seven
                // frames each of the five written ends in "<=".
                for (int ct = 0; ct < Math.min(5, st.length); ct++)
                {
                    buff.append(st[ct].getClassName());
                    buff.append(".");
                    buff.append(st[ct].getMethodName());
                    buff.append(":");
                    buff.append(st[ct].getLineNumber());
                    if (ct != st.length - 1)
                        buff.append("<=");
                }
                buff.append("\t");
                buff.append(location);
                message = buff.toString();
            }
            else
                message += " ";
            try
            {
                // Error text is posted to "/Errors" under tab "errors", in the same way as the
                // body-based Log form.
                huc = (HttpURLConnection) new URL(url + "/Errors").openConnection(proxy);
                huc.setConnectTimeout(Global.connectTimeOut);
                huc.setReadTimeout(Global.readTimeOut);
                huc.setDoOutput(true);
                huc.addRequestProperty("theTab", "errors");
                ObjectOutputStream oos = new ObjectOutputStream(huc.getOutputStream());
                oos.writeUTF(Cryptic.Encrypt(message));
                oos.close();
                oos = null;
                int responseCode = huc.getResponseCode();
                if (responseCode == 200)
                    success = true;
                if (huc != null)
                {
                    huc.disconnect();
                    huc = null;
                }
            }
            catch (Exception ex)
            {
                LMessage.ExceptionError(ex, Constants.debugMode);
            }
            finally
            {
                if (!success)
                    SaveLog("errors", message);
            }
        }
        else
            SaveLog("errors", message);
    }

    public static mysqlResult Query(Connection conn, String message)
    {
        // Convenience form with no logging and no bound values.
        return Query(conn, message, false);
    }

    public static mysqlResult Query(Connection conn, String message, String log)
    {
        return Query(conn, message, false);
    }

    /**
     * values are bound in order to the ? placeholders; the result is rQuery's result or, if every
     * attempt gives null, a failed mysqlResult with no message and no data.
     */
    public static mysqlResult Query(Connection conn, String message, boolean log, Object... values)
    {
        mysqlResult result = null;
        int retries = 3;

        try
        {
            // Try up to three times while rQuery gives no result
            while (result == null)
            {
                // Pre-decrement gives counter values 2, 1 and 0 before the three calls; at -1 the
                // loop ends without another call.
                if (--retries < 0)
                    return new mysqlResult(false, null, null);
                result = rQuery(conn, message, log, values);
            }
            return result;
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
            // May still be null if the exception came before any result was assigned.
            return result;
        }
    }

    /**
     * Reads every column of every row as a String, SQL NULL staying null; e.g. two rows of three
     * columns give a list of two String[3], an empty result still succeeds with an empty list, and
     * any SQL error gives success false with "Request Failed".
     */
    public static mysqlResult rQuery(Connection conn, String request, boolean log, Object... values)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList ar = null;
        ResultSetMetaData rsmd = null;
        mysqlResult result;
        int k = 0;

        try
        {
            ps = conn.prepareStatement(request);
            for (int v = 0; v < values.length; v++)
                ps.setObject(v + 1, values[v]);
            ar = new ArrayList();
            rs = ps.executeQuery();
            rsmd = rs.getMetaData();
            int col = rsmd.getColumnCount();
            // One buffer array serves all rows and is overwritten for each.
            String[] r = new String[col];

            while (rs.next())
            {
                for (int i = 0, j = 1; i < col; i++, j++)
                {
                    if (k == 0)
                    {
                        ar = new ArrayList();
                        k++;
                    }
                    r[i] = rs.getString(j);
                }
                // Cloning is required because r is overwritten for the next row; without it every
                // list entry would be the same array holding the last row.
                ar.add(r.clone());
            }

            result = new mysqlResult(true, null, ar);
            return result;
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
            result = new mysqlResult(false, "Request Failed", null);
            return result;
        }
        finally
        {
            try
            {
                rs = null;
                ar = null;
                rsmd = null;
                ps = null;

            }
            catch (Exception ee)
            {
                LMessage.ExceptionError(ee, Constants.debugMode);
            }
            // In finally, so when log is true the request text is logged whether the query
            // succeeded or failed.
            if (log)
                Log(request);
        }
    }

    public static mysqlResult Amend(Connection conn, String spec)
    {
        // Passes an empty tab name, so nothing is logged.
        return Amend(conn, spec, "", "");
    }

    /**
     * An update that changes 0 rows, or fails, gives false.
     */
    public static mysqlResult Amend(Connection conn, String message, String tabname, String comment, Object... values)
    {
        PreparedStatement st = null;
        try
        {
            st = conn.prepareStatement(message);
            for (int v = 0; v < values.length; v++)
                st.setObject(v + 1, values[v]);
            // Success depends on the row count the driver reports, e.g. an UPDATE reported as
            // touching two rows gives 2 and success true.
            int i = st.executeUpdate();

            return new mysqlResult((i > 0), null, null);
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
            // Failure carries the exception's message as the result message.
            return new mysqlResult(false, e.getMessage(), null);
        }
        finally
        {
            // In finally, so a non-empty tab name logs the comment, not the SQL, even when the
            // update failed or changed nothing.
            if (tabname.length() > 0)
                Log(tabname, comment);
        }
    }

    /**
     * The counter is decremented before closing, so it drops even if close throws on a null
     * connection; any non-zero count left afterwards is written to the error log.
     */
    public static void rCloseConnection()
    {
        try
        {
            Global.connectionCount--;
            conn.close();
            conn = null;
            if (Global.connectionCount != 0)
                LMessage.ErrorLog("connectionCount = " + Global.connectionCount);
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
        }
    }

    /**
     * Opens a fresh connection into the shared static field; the counter rises only for a non-null
     * connection, and on failure null is returned with the counter unchanged. An open while the
     * count is above zero is logged but not refused.
     */
    public static Connection rOpenConnection()
    {
        try
        {
            if (Global.connectionCount > 0)
                LMessage.ErrorLog("Open Connection called more than one at a time");
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            DriverManager.setLoginTimeout(Constants.timeOut);
            conn = DriverManager.getConnection(Global.dburl, Global.dbun, Global.dbsec);
            if (conn != null)
                Global.connectionCount++;
            return conn;
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
            return null;
        }
    }

    public static void ExceptionError(String mess)
    {
        // Shows the text, then logs it with no exception, so LogError sends only the three-field
        // prefix and no location.
        LMessage.ExceptionError(mess);
        ExceptionError(mess, null);
    }

    public static void ExceptionError(Exception e)
    {
        LMessage.ExceptionError(e, Constants.debugMode);
        // The description sent to the server is the cause's message when there is a cause,
        // otherwise empty; with no table the location is "Not Available".
        if (e.getCause() == null)
            ExceptionError("", e, null);
        else
            ExceptionError(e.getCause().getMessage(), e, null);
    }

    public static void ExceptionError(String mess, Exception e)
    {
        ExceptionError(mess, e, null);
    }

    public static void ExceptionError(Exception e, EWSTable lt)
    {
        // Same choice of description as above, but the location comes from the table's current
        // selection; display happens in the three-argument form.
        if (e.getCause() == null)
            ExceptionError("", e, lt);
        else
            ExceptionError(e.getCause().getMessage(), e, lt);
    }

    public static void ExceptionError(String mess, Exception e, EWSTable lt)
    {
        // Every table-aware overload ends here: show the error, then log it with the location of
        // lt.
        LMessage.ExceptionError(mess, e);
        LogError(mess, e, GetExceptionLocation(lt));
    }

    public static void ExceptionError(Exception e, String prelim, LTable lt, int row, int col)
    {
        LMessage.ExceptionError(e, Constants.debugMode);
        // The location is prelim, "::" and the LTable path, e.g. prelim "calc" with row 2 and view
        // column 3 gives "calc:::3,4".
        if (e.getCause() == null)
            LogError("", e, String.format("%s::%s", prelim, GetExceptionLocation(lt, row, col)));
        else
            LogError(e.getCause().getMessage(), e, String.format("%s::%s", prelim, GetExceptionLocation(lt, row, col)));
    }

    public static void ExceptionError(String mess, Exception e, boolean show)
    {
        // The extra display happens only when show is true; logging always follows through the
        // two-argument form.
        if (show)
            LMessage.ExceptionError(mess, e, show);
        ExceptionError(mess, e);
    }

    /**
     * Builds "jobCode::ElementName:cells", where cells lists 1-based row,column pairs joined by
     * "=>" from the outermost parent table down to the selected cell; any exception gives "Not
     * Available".
     */
    public static String GetExceptionLocation(EWSTable lt)
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            if (lt == null)
                return "Not Available";
            // Selection is made 1-based with the column in view order; with nothing selected both
            // indexes are -1, giving "0,0".
            sb.insert(0, String.format("%d,%d", lt.table.getSelectedRow() + 1, lt.table.convertColumnIndexToView(lt.table.getSelectedColumn()) + 1));
            // Climbs while a parent exists and the child records a parent row, inserting each
            // parent cell in front, e.g. selected cell 3,4 in a child opened from parent cell 5,2
            // gives "5,2=>3,4".
            while ((lt.parentTable != null) && (lt.td.parentRow >= 0))
            {
                sb.insert(0, "=>");
                sb.insert(0, String.format("%d,%d", lt.td.parentRow + 1, lt.parentTable.table.convertColumnIndexToView(lt.td.parentColumn) + 1));
                // After the loop lt is the outermost table, so the element name and job code come
                // from it; a parent that is not an EWSTable makes this cast throw, ending in "Not
                // Available".
                lt = (EWSTable) lt.parentTable;
            }
            sb.insert(0, ":");
            sb.insert(0, lt.ElementName());
            sb.insert(0, "::");
            sb.insert(0, lt.thisProject.jobCode);
            return sb.toString();
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
        }
        return "Not Available";
    }

    /**
     * Same climb as the EWSTable form, but starting from the given row and model column and
     * without job code or element name, so the result starts with ":", e.g. ":5,2=>3,4".
     */
    public static String GetExceptionLocation(LTable lt, int row, int col)
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            if (lt == null)
                return "Not Available";
            sb.insert(0, String.format("%d,%d", row + 1, lt.table.convertColumnIndexToView(col) + 1));
            while ((lt.parentTable != null) && (lt.td.parentRow >= 0))
            {
                sb.insert(0, "=>");
                sb.insert(0, String.format("%d,%d", lt.td.parentRow + 1, lt.parentTable.table.convertColumnIndexToView(lt.td.parentColumn) + 1));
                lt = lt.parentTable;
            }
            sb.insert(0, ":");
            return sb.toString();
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
        }
        return "Not Available";
    }

    public static String GetWindowTitle(String windowName, int style)
    {
        try
        {
            // Any exception here is reported and logged, and the title falls back to "".
            return Project_2.WindowTitle(windowName, style);
        }
        catch (Exception e)
        {
            ExceptionError(e);
            return "";
        }
    }
}
