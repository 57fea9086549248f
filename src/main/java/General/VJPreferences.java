/*
 * Typed getters read short preference keys with fixed defaults, e.g. user status "u" and
 * activation "no". Every Put and PutInt flushes at once, so each value is forced to the persistent
 * store before the call returns.
 */
package General;

import Common.Convert;

import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 *
 * @description: Methods for recording and accessing the java preferences. These
 * are stored under the /proprefs node of the user preferences.
 */
public class VJPreferences
{
    public static Preferences prefs = Preferences.userRoot().node("/proprefs");

    public static String GetAccountName()
    {
        return Get("nl", "");
    }

    public static String GetCompanyID()
    {
        return Get("cid", "");
    }

    public static String GetUserName()
    {
        return Get("nu", "");
    }

    public static String GetUserStatus()
    {
        return Get("pus", "u");
    }

    public static String GetProgramActivated()
    {
        return Get("pa", "no");
    }

    public static long GetTimeLoginExpires()
    {
        // Stored as text and converted; an absent key yields 0.
        return Convert.StringToLong(Get("tlie", "0"));
    }

    public static char GetContractType()
    {
        // Takes the first character of the stored text, 'y' when the key is absent.
        return Convert.StringToChar(Get("tc", "y"), 0);
    }

    public static String GetProxyHost()
    {
        return Get("proxyAddress", "");
    }

    public static String GetProxyPort()
    {
        return Get("proxyPort", "");
    }

    public static boolean IsProxyConnection()
    {
        return Get("connectionType", "direct").equals("proxy");
    }

    /**
     * A failed flush only shows a dialog; the value remains in the in-memory node.
     */
    public static void Put(String name, String value)
    {
        prefs.put(name, value);
        try
        {
            prefs.flush();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Cannot flush Preferences");
        }
    }

    public static void PutInt(String name, int value)
    {
        prefs.putInt(name, value);
        try
        {
            prefs.flush();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Cannot flush Preferences");
        }
    }

    public static void PutUserStatus(String userStatus)
    {
        VJPreferences.Put("pus", userStatus);
    }

    /**
     * On any exception this shows the error and returns null rather than def.
     */
    public static String Get(String name, String def)
    {
        try
        {
            return prefs.get(name, def);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.toString());
            return null;
        }
    }

    /**
     * Unlike Get, exceptions from getInt reach the caller; a stored value that is not an int gives
     * def.
     */
    public static int GetInt(String name, int def)
    {
        return prefs.getInt(name, def);
    }
}
