/*
 * Gathers ItemCosts by overhead id into AssignEntity objects held in entities. AddTarget and
 * AddSource each look up the entity for ID(id), create and append one if absent, add the ItemCosts
 * and set that entity's destination or source flag. The same entity can carry both flags.
 */
package Project;

import Common.Constants;

import General.VJClient;

import Worksheets.ItemCosts;

import java.util.Vector;

public class OHAssignments extends BillAssignments {
	
	@Override
	protected void finalize() throws Throwable
    {
     try {
      	if (Constants.debugMode)
      		System.out.println("Finalizing OHAssignments");
	    } catch (Exception e1) {
		    return;
		} finally {
	         super.finalize();
		}
    }
	
	@Override
	public void dispose()
	{
		try {
			super.dispose();
		} catch (Exception e) { VJClient.ExceptionError("dispose()", e); }
	}
	
	public OHAssignments(Project_2 project)
	{
		// Sets the inherited fields directly, starting with an empty entity list and used false.
		this.thisProject = project;
		entities = new Vector();
		used = false;
	}
	
	public void AddTarget(String id, ItemCosts ic)
    {
    AssignEntity ae = FindEntity(ID(id));
    if (ae == null)
    {
    	ae = new AssignEntity(((Project_2)thisProject), ID(id));
    	entities.add(ae);
    }
    ae.Add(ic);
    ae.ohDestinationExists = true;
    }
	
	public void AddSource(String id, ItemCosts ic)
  {
  AssignEntity ae = FindEntity(ID(id));
  if (ae == null)
  {
  	ae = new AssignEntity(((Project_2)thisProject), ID(id));
  	entities.add(ae);
  }
  ae.Add(ic);
  ae.ohSourceExists = true;
  }
}
