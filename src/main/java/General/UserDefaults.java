/*
 * Keeps the user's project selection table settings in a serialized file named UserDefaults.
 * Construction loads it at once, reading an existing file back or creating and saving fresh
 * defaults, and Save(def, st) copies the live table and window sizes into a SelectionDefaults
 * before writing.
 */
package General;

import FileUtilities.FileUtilities_2;
import FileUtilities.ObjectFile;

import java.io.Serializable;

import lwst.SelectionTable;

public class UserDefaults implements Serializable
{
    public SelectionDefaults projectSelectionDefaults;
    public UserDefaults()
    {
        Load();
    }
    
    public void Load()
    {
        if (FileUtilities_2.FileExists(fileName))
        {
            ObjectFile of = new ObjectFile(fileName, false);
            try
            {
                projectSelectionDefaults = (SelectionDefaults)of.Read();
            }
            catch (Exception ee)
            {
                // An unreadable file falls back to fresh defaults without rewriting the file.
                projectSelectionDefaults = new SelectionDefaults();
            }
            of.Close();
            return;
        }
        projectSelectionDefaults = new SelectionDefaults();
        Save();
    }
    
    public void Save()
    {
        try
        {
            ObjectFile of = new ObjectFile(fileName, true);
            of.Open(true);
            of.Write(projectSelectionDefaults);
            of.Close();
        }
        catch (Exception e) {}
    }
    
    public void Save(SelectionDefaults def, SelectionTable st)
    {
        try
        {
            // Reads the font size, dialog size and first two column widths off the live table; any
            // failure lands in the catch.
            def.fontHeight = st.table.getFont().getSize();
            def.windowWidth = st.dlg.getWidth();
            def.windowHeight = st.dlg.getHeight();
            def.col0width = st.table.getColumnModel().getColumn(0).getWidth();
            def.col1width = st.table.getColumnModel().getColumn(1).getWidth();
            Save();
        }
        catch (Exception e)
        {
            // Failure is reported with the current project title rather than thrown.
            VJClient.SendError(String.format("Saving UserDefaults::%s::%s::%s::%s::%s", Estimator.CurrentProjectTitle(), "", "", "", ""));
        }
    }
    
    /**
     * Instance initializers run before the constructor body, so this name is set when Load runs.
     */
    String fileName = "UserDefaults";
}
