/*
 * Static MySQL helpers over JDBC whose settings and names are read by reflection from static
 * String fields of a class registered through Init or the constructor. OpenConnection stores into
 * one shared static conn that CloseConnection closes, so callers open, use and close in sequence;
 * SendHit follows that order to write one row to hits. Failures are swallowed or logged, and the
 * getters then give null or an empty string.
 */
package Common;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import mysqlresult.mysqlResult;

public class CS {
  static String url;
  static HttpURLConnection huc;
  boolean here;
  static Proxy proxy;
  ObjectInputStream ois;
  ObjectOutputStream oos;
  int statusCode;
  static int accessCount = 0;
  static Connection conn = null;
  public static Class global;

  public CS(Class cl) {
    global = cl;
  }

  public static void Init(Class forGlobalValues) {
    try {
      Class.forName("com.mysql.jdbc.Driver").newInstance();
      DriverManager.setLoginTimeout(Constants.timeOut);
      global = forGlobalValues;
    }
    catch (Exception e) {
      LMessage.ExceptionError(e,Constants.debugMode);
    }
  }

  public static void SendHit(String desc) {
    SendHit(GetAccountName(),GetUserName(),desc);
  }

  public static void SendHit(String acct,String user,String description) {
    try {
      PreparedStatement ps = OpenConnection().prepareStatement(
        "INSERT INTO hits set date=?,cname=?,uname=?,comment=? ON DUPLICATE KEY UPDATE date=?");
      ps.setString(1,Utilities.FormattedDate("yyyy-MM-dd HH:mm"));
      ps.setString(2,acct);
      ps.setString(3,user);
      // The bound value itself contains the surrounding quotes, so they are stored as part of the
      // comment.
      ps.setString(4,"'" + description + "'");
      ps.setString(5,Utilities.FormattedDate("yyyy-MM-dd HH:mm"));
      ps.executeUpdate();
    }
    catch (Exception e) {
      LMessage.ExceptionError(e,Constants.debugMode);
    }
    // Runs even after a failure, including when OpenConnection returned null and prepareStatement
    // threw.
    CloseConnection();
  }
  
  public static String GetAccountName() {
    try {
      return dl("accountName");
    }
    catch (Exception e) {}
    return "";
  }

  public static String GetUserName() {
    try {
      return dl("userName");
    }
    catch (Exception e) {}
    return "";
  }

  public static Connection OpenConnection() {
    try {
      conn = DriverManager.getConnection(dl("dburl"), dl("dbun"), dl("dbsec"));
      return conn;
    }
    catch (Exception e) {}
    return null;
  }

  /**
   * Loads the driver itself, so it works without Init, and it replaces the shared conn.
   */
  public static Connection OpenFTPConnection(String sname, String uname, String sec) {
    try {
      Class.forName("com.mysql.jdbc.Driver").newInstance();
      conn = DriverManager.getConnection(sname, uname, sec);
      return conn;
    }
    catch(Exception ex) {}
    return null;
  }

  public static void CloseConnection() {
    try {
      conn.close();
      conn = null;
    }
    catch(Exception ex) {}
  }

  /**
   * Reads the named static field of global; a null global, a missing field or a non-String value
   * all yield an empty string.
   */
  public static String dl(String dln) {
    try {
      return (String)global.getDeclaredField(dln).get(global);
    }
    catch (Exception e) {}
    return "";
  }

  public static mysqlResult Amend(Connection conn,String message,String tabname, String comment) {
      Statement st = null;
      try {
          st = conn.createStatement();
        int i = st.executeUpdate(message);
        // Success means at least one row was affected; null is returned if the statement fails.
        return new mysqlResult(i>0,null,null);
      } catch (Exception ex) {
          LMessage.ExceptionError(ex, Constants.debugMode);
      }
      return null;
  }

}
