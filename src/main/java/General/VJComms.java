/*
 * Small set of server helpers: the availability check defers to VJClient, Inform appends
 * timestamped text to a local file or forwards a number to DBaseAccess, and GetListingFromServer
 * runs one query on VJClient's shared connection, opening and closing it around the call.
 */
package General;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JComponent;

import mysqlresult.mysqlResult;

public class VJComms
{
    static ArrayList replyList;
    static boolean timedOut = false;
    static boolean status = false;
    public static String currentIPAddress = null;

    public static boolean Init(long timeout, boolean showConfig)
    {
        // The result is the database check, which also updates the server icon.
        return VJClient.ServerIsAvailable();
    }

    /**
     * Each string becomes one line under a "*** time ***" header, appended to ./VJCommsTest.txt in
     * the working directory; write errors are silently ignored.
     */
    public static void Inform(String[] mess)
    {
        try
        {
            StringBuffer message = new StringBuffer();
            for (int ct = 0; ct < mess.length; ct++)
                message.append(mess[ct] + "\n");
            String s = "*** " + Utilities.CurrentTime() + " ***" + Constants.EOL + message.toString() + "\n";
            FileWriter fw = new FileWriter("./VJCommsTest.txt", true);
            fw.write(s, 0, s.length());
            fw.close();
        }
        catch (Exception e)
        {
        }
    }

    public static void Inform(int i)
    {
        DBaseAccess.InformResult(i);
    }

    public static void NoServer(JComponent c)
    {
        LMessage.Inform(c, "Server Not Available for this Option");
    }

    public static ArrayList GetArrayListingFromServer(String enquiry, int numElements)
    {
        // Always returns an empty list after showing a message.
        ArrayList ar = new ArrayList();
        LMessage.Inform("GetArrayListingFromServer not supported now");
        return ar;
    }

    public static String[] GetListingFromServer(String query)
    {
        // Returns only the first row. Query can return null when an exception is caught, in which
        // case null is returned here, as it is when there are no rows.
        mysqlResult response = VJClient.Query(VJClient.rOpenConnection(), query);
        // Closed before the result is examined, keeping the open/close pair balanced even when
        // there are no rows.
        VJClient.rCloseConnection();
        if (response == null || response.data == null || response.data.length == 0)
            return null;
        return response.data[0];
    }
}
