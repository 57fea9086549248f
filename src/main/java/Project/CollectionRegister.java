/*
 * Keeps one CollectionGroup for each code column name. Adding a group builds its totals at once,
 * through the group's constructor. GetValue looks up the group by exact column name and returns 0
 * when no group is registered for it.
 */
package Project;

import Common.Constants;

import java.util.Vector;

public class CollectionRegister {
	Project_2 thisProject;
	public Vector register = new Vector();
	public boolean uptodate = false;
	
	@Override protected void finalize() throws Throwable {
		try{
			if (Constants.debugMode) System.out.println("CollectionRegister finalized"); 
		}
		catch (Exception e){
			super.finalize();
		}
	}

	public void dispose(){
		try{
			register = null;
			thisProject = null;
		}
		catch (Exception e){}
	}

	CollectionRegister(Project_2 proj){
		thisProject = proj;
	}
	
	public CollectionGroup Add(String codeColumn){
		// Duplicates are not checked. FindCollectionGroup returns the first group with a matching
		// column name.
		register.add(new CollectionGroup(thisProject, codeColumn));
		return (CollectionGroup)register.get(register.size() - 1);
	}
	
	public CollectionGroup FindCollectionGroup(String codeColumn){
		for(int ct = 0; ct < register.size(); ct++){
			if(((CollectionGroup)register.get(ct)).codeColumnName.equals(codeColumn)) return (CollectionGroup)register.get(ct);
		}
		return null;
	}
	
	public double GetValue(String code, String codeColumn){
		CollectionGroup grp = FindCollectionGroup(codeColumn);
		if(grp == null) return 0;
		return grp.GetValue(code);
	}
	
	public void SetUpToDate(boolean flag){
		uptodate = flag;
	}
}
