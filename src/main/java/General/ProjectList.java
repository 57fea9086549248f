/*
 * Keeps up to ten projects in fixed slots keyed by job code, rejects duplicates, and repaints the
 * main window when one is added or the last is removed.
 */
package General;

import Project.Project_2;

public class ProjectList
{
	public Project_2 project[];
	public int count=0;
	
	public ProjectList()
	{
		project=new Project_2[10];
	}
	
	public int Add(Project_2 proj)
	{
		// Returns the slot index used, or -1 for a duplicate job code or when all ten slots are
		// full.
		if(Exists(proj.jobCode))
			return -1;
		for(int ct=0;ct<10;ct++)
			if(project[ct]==null)
			{
				project[ct]=proj;
				count++;
				Global.mainWindow.repaint();
				return ct;
			}
		return -1;
	}
	
	public boolean Exists(String jobcode)
	{
		for(int ct=0;ct<10;ct++)
			if(project[ct]!=null && project[ct].jobCode.equals(jobcode))
				return true;
		return false;
	}
	
	public Project_2 Find(String jobcode)
	{
		for(int ct=0;ct<10;ct++)
			if(project[ct]!=null && project[ct].jobCode.equals(jobcode))
				return project[ct];
		return null;
	}
	
	public Project_2 GetFirstProject()
	{
		for(int ct=0;ct<10;ct++)
			if(project[ct]!=null)
				return project[ct];
		return null;
	}
	
	public boolean Remove(String jobcode)
	{
		for(int ct=0;ct<10;ct++)
			if(project[ct]!=null && project[ct].jobCode.equals(jobcode))
			{
				project[ct]=null;
				// Add scans from slot 0, so it refills the lowest freed slot first.
				count--;
				if(count==0)
					Global.mainWindow.repaint();
				return true;
			}
		return false;
	}
}
