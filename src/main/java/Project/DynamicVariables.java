/*
 * Keeps named variables as rows of a Vector, each row holding the name, two empty strings and the
 * value at index 3, and stores the whole Vector plus the altered flag in an object file. Add, Set
 * and Delete edit the rows and flag the project for a rerate. Load runs from the constructor.
 */
package Project;

import Common.Constants;
import Common.Utilities;

import FileUtilities.ObjectFile;

import General.VJClient;

import java.util.Vector;

public class DynamicVariables extends Variables
    {
    @Override
    protected void finalize () throws Throwable 
        {
        try
            {
            if (Constants.debugMode)
                System.out.println ("Finalizing DynamicVariables");
            }
        catch (Exception e) { }
        finally { super.finalize(); }
        }
        
    public void dispose ()
        {
        try
            {
            super.dispose ();
            }
        catch (Exception e)
            {
            VJClient.ExceptionError ("dispose()", e);
            }
        }
        
    public DynamicVariables (Project_2 proj)
        {
        thisProject = proj;
        fileName = thisProject.SetProjectFileName ("DynamicVariables");
        // Stays empty if Load cannot open the file.
        data = new Vector <> ();
        Load ();                
        }

    /**
     * Overwrites the name and value of a matching row, or appends a new row of four items.
     */
    public void Add (String vname, String val)
        {
        int rec = Utilities.Find (vname, data, 0, 0, true);
        if (rec > -1) 
            {
            ((Vector) data.get (rec)).set (0, vname);
            ((Vector) data.get (rec)).set (3, val);
            }
        else 
            {
            Vector newline = new Vector ();
            newline.add (vname);
            newline.add ("");
            newline.add ("");
            newline.add (val);
            data.add (newline);
            }
        altered = true;
        thisProject.doRerate = true;
        }

    /**
     * Flags a change and a rerate even when no row matched.
     */
    public void Delete (String vn)
        {
        int rec = Utilities.Find (vn, data, 0, 0, true);
        if (rec > -1) 
           data.removeElementAt (rec);
        altered = true;
        thisProject.doRerate = true;
        }

    /**
     * Reads the data Vector and then the altered flag, in the order Save writes them; the file is
     * closed whether or not it opened or was read.
     */
    public void Load ()
        {
        ObjectFile of = new ObjectFile (fileName);
        try
            {
            if (of.Open (false)) 
                {
                data = (Vector) of.Read ();
                altered = of.ReadBoolean ();
                }
            }
        catch (Exception e)
            {
            VJClient.ExceptionError (e);
            }
        of.Close ();
        }

    /**
     * Returns false only when writing throws.
     */
    public boolean Save ()
        {
        ObjectFile of = new ObjectFile (fileName);
        try
            {
            if (of.Open (true)) 
                {
                of.Write (data);
                of.WriteBoolean (altered);
                }
            }
        catch (Exception e)
            {
            VJClient.ExceptionError (e);
            return false;
            }
        finally
            { of.Close (); }
        return true;
        }

    /**
     * Marks a change only when the value differs; an unknown name is added through Add.
     */
    public void Set (String vn, String val)
        {
        int rec = Utilities.Find (vn, data, 0, 0, true);
        if (rec > -1) 
            if (!val.equals (((Vector) data.get (rec)).get (3)))
                {
                altered = true;
                thisProject.doRerate = true;
                ((Vector) data.get (rec)).set (3, val);
                }
            else ;
        else Add (vn, val);
        }
    }
