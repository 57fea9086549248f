/*
 * Keeps the project's AssignEntity objects, each found by the part of its id before ';', compared
 * without regard to case. AddToEntity finds or creates the entity, adds the costs and registers
 * the same id and costs as a source with the project's ohAssignments. The overloads that take a
 * table location also store an ErrorRecord for reporting. Write detaches every back-reference to
 * the project before serialising and restores them afterwards. Read reattaches them on the newly
 * read copy, which is what it returns.
 */
package Project;

import Common.Constants;
import Common.Utilities;

import FileUtilities.ObjectFile;

import General.VJClient;

import Worksheets.ItemCosts;
import Worksheets.RCQTY;

import java.io.Serializable;
import java.util.Vector;

import lwst.LTable;

public class BillAssignments implements Serializable
{
	public static final long serialVersionUID = 3001;
	
	/**
	 * Held as Object and cast to Project_2 at each use. It is set to null while Write runs.
	 */
	public Object thisProject;
	public Vector entities;
	public boolean used;
	public double target;
	public double totalWeighting = 0;
	public double thisWeight = 0;
	
	@Override protected void finalize() throws Throwable
	{
		try
		{
			if (Constants.debugMode) System.out.println("Finalizing BillAssignments");
		}
		catch (Exception e)
		{
			return;
		}
		finally
		{
			super.finalize();
		}
	}

	public void dispose(){
		try{
			entities.setSize(0);
			thisProject = null;
		}
		catch (Exception e){VJClient.ExceptionError("dispose()", e);}
	}
	
	public BillAssignments()
	{
	}
	
	public BillAssignments(Project_2 proj)
	{
		thisProject = proj;
		entities = new Vector();
		used = false;
	}
	
	public void AddOverheadToEntity(String id, ItemCosts ic){
		AssignEntity e = FindEntity(id);
		if(e != null) e.AddOverhead(ic);
	}
	
	public AssignEntity AddToEntity(String id, ItemCosts costs)
	{
		AssignEntity e = FindEntity(id);
		if (e == null)
		{
			e = new AssignEntity((Project_2)thisProject, id);
			entities.add(e);
		}
		// Whether the entity is new or existing, the costs are also recorded as an overhead source
		// under the full id string, including any ";weighting" part.
		e.Add(costs);
		((Project_2)thisProject).ohAssignments.AddSource(id, costs);
		return e;
	}
	
	public AssignEntity AddToEntity(String id, ItemCosts costs, RCQTY qty)
	{
		AssignEntity e = FindEntity(id);
		if (e == null)
		{
			e = new AssignEntity((Project_2)thisProject, id);
			entities.add(e);
		}
		e.Add(costs, qty);
		((Project_2)thisProject).ohAssignments.AddSource(id, costs);
		return e;
	}
	
	public void AddToEntity(LTable lt, int row, int wsCol, String id, ItemCosts costs)
	{
		AssignEntity e = AddToEntity(id, costs);
		// The record for the sheet cell is put at the front, so the most recent source location is
		// reported first.
		e.srcLocations.insertElementAt(((Project_2)thisProject).CreateErrorRecord(lt, row, wsCol), 0);
	}
	
	public void AddToEntity(LTable lt, int row, int wsCol, String id, ItemCosts costs, RCQTY qty)
	{
		AssignEntity e = AddToEntity(id, costs, qty);
		e.srcLocations.insertElementAt(((Project_2)thisProject).CreateErrorRecord(lt, row, wsCol), 0);
	}

	public BillAssignments Clone()
	{
		BillAssignments ba = new BillAssignments((Project_2)thisProject);
		ba.thisProject = thisProject;
		// Shallow copy: the clone has its own Vector but shares the same AssignEntity objects, so
		// a change to an entity shows through both.
		ba.entities = (Vector)entities.clone();
		ba.used = used;
		ba.target = target;
		ba.totalWeighting = totalWeighting;
		ba.thisWeight = thisWeight;
		return ba;
	}
	
	public void ConvertRawOverhead(double conversion)
	{
		for (int ct = 0; ct < entities.size(); ct++) ((AssignEntity)(entities.get(ct))).itemCosts.ConvertRawOverhead(conversion);
	}
	
	public AssignEntity FindEntity(String id)
	{
		String[] parts = id.split(";");
		// Only the text before ';' is compared, ignoring case, so "a1;3" finds the entity with id
		// "A1".
		for (int ct = 0; ct < entities.size(); ct++) if (((AssignEntity)(entities.get(ct))).id.equalsIgnoreCase(parts[0])) return ((AssignEntity)(entities.get(ct)));
		return null;
	}
	
	public void Clear(){ entities.clear(); used = false; target = 0; }
	
	public double GetEntityValue(String id, String cc)
	{
		AssignEntity e = FindEntity(id);
		// The position is worked out before the null check, and an unknown cc maps to the ccNumber
		// slot.
		int pos = CCPosition(cc);
		if (e == null) return 0;
		return e.GetValue(pos);
	}
	
	public double GetEntityManhours(String id)
	{
		AssignEntity e = FindEntity(id);
		if (e == null) return 0;
		return e.GetManhours();
	}
	
	public int CCPosition(String cc)
	{
		// One is subtracted from FindInList's result. Any negative outcome falls back to ccNumber,
		// the extra slot that AssignEntity.AddOverhead also covers.
		int pos = Utilities.FindInList(cc, ((Project_2)thisProject).ccList) - 1;
		if (pos < 0) pos = ((Project_2)thisProject).ccNumber;
		return pos;
	}
	
	public String ID(String id)
	{
		try
		{
			// Returns the text before the first ';', or the whole string when there is none. Any
			// exception returns the input unchanged.
			int pos = id.indexOf(";");
			if (pos < 0) return id;
			return id.substring(0, pos);
		}
		catch (Exception e)
		{
			return id;
		}
	}
	
	/**
	 * Resets only the existence flags. Costs, quantities and error locations are kept for the next
	 * pass.
	 */
	public void Invalidate()
	{
		for (int ct = 0; ct < entities.size(); ct++)
		{
			AssignEntity e = (AssignEntity)entities.get(ct);
			e.ohSourceExists = false;
			e.ohDestinationExists = false;
			e.destExists = false;
		}
	}
	
	public boolean IsUsed()
	{
		return used;
	}
	
	/**
	 * The caller must use the returned object. On any failure this unchanged instance is returned
	 * instead.
	 */
	public BillAssignments Read(ObjectFile of)
	{
		try
		{	
			BillAssignments b = (BillAssignments)of.Read();
			b.thisProject = thisProject;
			for (int ct = 0; ct < b.entities.size(); ct++)
			{
				((AssignEntity)(b.entities.get(ct))).thisProject = (Project_2)thisProject;
				ItemCosts ic = ((AssignEntity)(b.entities.get(ct))).itemCosts;
				ic.thisProject = thisProject;
				if (ic.assignedIn != null) ic.assignedIn.thisProject = thisProject;
				if (ic.assignedOut != null) ic.assignedOut.thisProject = thisProject;
			}
			return b;
		}
		catch (Exception e)
		{
			VJClient.ExceptionError(e);
			return this;
		}
	}
	
	public void Write(ObjectFile of)
	{
		try
		{
			Project_2 proj = (Project_2)thisProject;
			// The project references are nulled so that the project is not serialised along with
			// the assignments.
			thisProject = null;
			for (int ct = 0; ct < entities.size(); ct++)
			{
				((AssignEntity)(entities.get(ct))).thisProject = null;
				ItemCosts ic = ((AssignEntity)(entities.get(ct))).itemCosts;
				ic.thisProject = null;
				if (ic.assignedIn != null) ic.assignedIn.thisProject = null;
				if (ic.assignedOut != null) ic.assignedOut.thisProject = null;
			}
			of.Write(this);
			// The same project is reattached to this object and to each entity's costs, including
			// assignedIn and assignedOut, after writing.
			thisProject = proj;
			for (int ct = 0; ct < entities.size(); ct++)
			{
				((AssignEntity)(entities.get(ct))).thisProject = proj;
				ItemCosts ic = ((AssignEntity)(entities.get(ct))).itemCosts;
				ic.thisProject = proj;
				if (ic.assignedIn != null) ic.assignedIn.thisProject = proj;
				if (ic.assignedOut != null) ic.assignedOut.thisProject = proj;
			}
		}
		catch (Exception e)
		{
			VJClient.ExceptionError(e);
		}
	}
}
