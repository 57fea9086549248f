/*
 * Base panel for tab contents in MyTabbedPane. Update is an empty hook that receives the project's
 * lock state whenever a tab is clicked.
 */
package TabPanels;

import Common.Constants;
import Common.Utilities;

import javax.swing.JPanel;

public class MenuPanel extends JPanel
{	protected void finalize() throws Throwable
	{	try
		{			
			if(Constants.debugMode) System.out.println("Finalizing MenuPanel ");
		}
		
		catch(Exception ex) {return;}
		finally {super.finalize();}
	}
	
	public void dispose()
	{	
		this.removeAll();
		Utilities.DisposeClass(getClass());
	}

	public void Update(boolean locked)
	{
	}
}
