/*
 * Collects direct cost assignments keyed by entity ID. Items add costs as sources and amounts as
 * targets to an AssignEntity, which is found or created by ID together with an error record of the
 * item's table location. The entities can then be checked with Validate, drawn on with
 * RetrieveTarget, cloned, or read back from an ObjectFile and relinked to the project.
 */
package Project;

import Common.Constants;
import Common.Convert;

import FileUtilities.ObjectFile;

import General.VJClient;

import Worksheets.Item;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;

import java.io.Serializable;
import java.util.Vector;

public class DirectAssignments extends BillAssignments implements Serializable 
    {

    @Override
    protected void finalize () throws Throwable 
        {
        try
            {
            if (Constants.debugMode)
                System.out.println ("Finalizing DirectAssignments");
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
        
    /**
     * Starts with no entities and used set to false.
     */
    public DirectAssignments (Project_2 proj)
        {
        thisProject = proj;
        entities = new Vector <> ();
        used = false;
        }

    /**
     * Looks up the entity by id as given, not through ID(), and does nothing if none is found.
     */
    public void AddOverheadToEntity (String id, ItemCosts ic)
        {
        AssignEntity e = (AssignEntity) FindEntity (id);
        if (e != null)
            e.AddOverhead (ic);
        }

    /**
     * The factor is parsed from what Convert.SubString takes from id at ';', and a zero factor
     * means 1. Example: an AdjustedCost of 500 with factor 0.5 adds 250 to target. The newest
     * location is inserted at the front of destLocations.
     */
    public void AddTarget (Item item, String id, ItemCosts ic)
        {
        AssignEntity e = FindEntity (ID (id));

        if (e == null) 
            {                
            e = new AssignEntity ((Project_2) thisProject, ID(id));
            entities.add (e);
            }
            
        double factor = Convert.StringToDouble (Convert.SubString (id, ";"));

            if (factor == 0) factor = 1;
            e.target += ic.AdjustedCost () * factor;
            e.destLocations.insertElementAt (((Project_2) thisProject).CreateErrorRecord (item.ltable, item.unitRow, item.assignColumn), 0);
        }

    /**
     * Costs go into the entity through Add, and the newest location goes to the front of
     * srcLocations.
     */
    public void AddSource (Item item, String id, ItemCosts ic)
        {
        AssignEntity e = FindEntity (ID (id));

        if (e == null) 
            {                
            e = new AssignEntity ((Project_2) thisProject, ID(id));
            entities.add (e);
            }
          
        e.Add (ic);
        e.srcLocations.insertElementAt (((Project_2) thisProject).CreateErrorRecord (item.ltable, item.unitRow, item.assignColumn), 0);
        }

    /**
     * Works the same way but also passes the resource quantities on to Add.
     */
    public void AddSource (Item item, String id, ItemCosts ic, RCQTY qty)
        {
        AssignEntity e = FindEntity (ID (id));

        if (e == null) 
            {                
            e = new AssignEntity ((Project_2) thisProject, ID(id));
            entities.add (e);
            }
          
        e.Add (ic, qty);
        e.srcLocations.insertElementAt (((Project_2) thisProject).CreateErrorRecord (item.ltable, item.unitRow, item.assignColumn), 0);
        }

    /**
     * Vector.clone is shallow, so the copy shares the same AssignEntity objects with this one.
     */
    public DirectAssignments Clone ()
        {
        DirectAssignments da = new DirectAssignments ((Project_2)thisProject);
        da.thisProject = thisProject;
        da.entities = (Vector) entities.clone ();
        da.used = used;
        da.target = target;
        da.totalWeighting = totalWeighting;
        da.thisWeight = thisWeight;
        return da;
        }

    public void ConvertRawOverhead (double conversion)
        {
        for (int ct = 0; ct < entities.size (); ct++)
            ((AssignEntity)entities.get (ct)).itemCosts.ConvertRawOverhead (conversion);
        }

    /**
     * Before use, the project links of the read object, of its entities, of their itemCosts and of
     * any assignedIn or assignedOut are set to this project. On any exception the error is
     * reported and this object is returned instead.
     */
    public DirectAssignments Read (ObjectFile of)
        {
        try
            {
            DirectAssignments b = (DirectAssignments) (of.Read ());
            b.thisProject = thisProject;
            for (int ct = 0; ct < b.entities.size (); ct++)
                {
                ((AssignEntity)b.entities.get (ct)).thisProject = (Project_2)thisProject;
                ItemCosts ic = ((AssignEntity)b.entities.get (ct)).itemCosts;
                ic.thisProject = (Project_2) thisProject;
                if (ic.assignedIn != null)
                    ic.assignedIn.thisProject = (Project_2)thisProject;
                if (ic.assignedOut != null)
                    ic.assignedOut.thisProject = (Project_2)thisProject;
                }
            return b;
            }
        catch (Exception e)
            {
            VJClient.ExceptionError (e);  return this;
            }
        }


    /**
     * Does nothing, and logs nothing, when no entity has this ID; otherwise it logs the amount
     * AddToTarget returns, rounded to 0 places, with the factor worked out as in AddTarget.
     */
    public void RetrieveTarget (String id, String bqref, ItemCosts ic)
        {
        AssignEntity e = FindEntity (ID (id));
        double factor = Convert.StringToDouble (Convert.SubString (id, ";"));

        if (factor == 0) factor = 1;
        if (e == null)
            return;
        ((Project_2) thisProject).AddAssignmentLog (id, bqref, "<", 0, Convert.Round (e.AddToTarget (ic, factor), 0, false));
        }

    /**
     * Works the same way but passes rcQty on to AddToTarget.
     */
    public void RetrieveTarget (String id, String bqref, ItemCosts ic, RCQTY rcQty)
        {
        AssignEntity e = FindEntity (ID (id));
        double factor = Convert.StringToDouble (Convert.SubString (id, ";"));

        if (factor == 0) factor = 1;
        if (e == null)
            return;
        ((Project_2) thisProject).AddAssignmentLog (id, bqref, "<", 0, Convert.Round (e.AddToTarget (ic, rcQty, factor), 0, false));
        }

    /**
     * Any entity with a zero target gets an error record marked ">".
     */
    public void Validate ()
        {
        for (int ct = 0; ct < entities.size (); ct++)
            {
            AssignEntity ae = (AssignEntity) entities.get (ct);
            if (ae.target == 0) 
                ae.GenerateErrorRecord (">");
            }
        }
    }
