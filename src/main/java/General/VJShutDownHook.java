/*
 * Shutdown task: opens its own database connection, then, only while Global.done is false, marks
 * shutdown, closes all projects, deletes the OpenJobList and VJInstance files and logs off with
 * that connection, and finally halts the JVM.
 */
package General;

import Common.Constants;
import Common.LMessage;

import FileUtilities.FileUtilities_2;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 *
 * @description: Called when shut-down occurs.
 */
public class VJShutDownHook extends Thread
{
    @Override
    public void run()
    {
        Connection conn = null;
        try
        {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            DriverManager.setLoginTimeout(Constants.timeOut);
            conn = DriverManager.getConnection(Global.dburl, Global.dbun, Global.dbsec);
        }
        catch (Exception e)
        {
            // without the database the projects are still closed and the files deleted
            LMessage.ExceptionError(e, Constants.debugMode);
        }
        try
        {
            Constants.status.Close();
            // The flag makes the cleanup run only once even if another path reaches it.
            if (!Global.done)
            {
                Global.done = true;
                Constants.isShuttingDown = true;
                Estimator.CloseAllProjects();
                FileUtilities_2.DeleteFile("OpenJobList");
                FileUtilities_2.DeleteFile("VJInstance");
                // conn is still null here if the connection attempt failed.
                Estimator.DoLogOff(conn);
            }
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
        }
        try
        {
            // A null conn throws here; the error is reported and the halt still follows.
            conn.close();
            conn = null;
        }
        catch (Exception e)
        {
            LMessage.ExceptionError(e, Constants.debugMode);
        }
        // halt ends the process at once with status -1, without running other shutdown hooks.
        Runtime.getRuntime().halt(-1);
    }
}
