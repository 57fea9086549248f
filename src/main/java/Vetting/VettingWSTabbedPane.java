/*
 * Builds the tabbed toolbar for a worksheet window: five tabs for project, edit, worksheet,
 * defaults and system, plus one module tab for the vetsheet or vetting module type. The tab panels
 * are kept in public fields so dispose can release each one that was created.
 */
package Vetting;

import Common.Utilities;

import GUI.LTabbedPane;

import General.Global;

import Project.Project_2;

import TabPanels.ProjectTabPanel;
import TabPanels.SystemDefaultsTabPanel;
import TabPanels.WSDefaultsTabPanel;
import TabPanels.WSEditTabPanel;
import TabPanels.WSWorksheetTabPanel;

import lwst.LTable;

public class VettingWSTabbedPane
{
	public LTabbedPane tp;
	public ProjectTabPanel ptp;
	public WSEditTabPanel wsetp;
	public WSWorksheetTabPanel wswstp;
	public WSDefaultsTabPanel wsdtp;
	public SystemDefaultsTabPanel sdtp;
	/**
	 * Only set for the ews_fl module type; for other types it stays null.
	 */
	public VetsheetTabPanel vstp;
	/**
	 * Only set for the vet_fl module type; for other types it stays null.
	 */
	public VettingTabPanel vtp;
	
	public void dispose()
	{
		if (tp != null)
		{
			tp.dispose();
			tp = null;
		}
		
		if (ptp != null)
		{
			ptp.dispose();
			ptp = null;
		}

		if (wsetp != null)
		{
			wsetp.dispose();
			wsetp = null;
		}
		
		if (wswstp != null)
		{
			wswstp.dispose();
			wswstp = null;
		}
		
		if (wsdtp != null)
		{
			wsdtp.dispose();
			wsdtp = null;
		}

		if (sdtp != null)
		{
			sdtp.dispose();
			sdtp = null;
		}
		
		if (vstp != null)
		{
			vstp.dispose();
			vstp = null;
		}

		// Each panel is disposed only when it was created, which is why the module-specific ones
		// are checked for null.
		if (vtp != null)
		{
			vtp.dispose();
			vtp = null;
		}

		Utilities.DisposeClass(getClass());		
	}
	
	public VettingWSTabbedPane(Project_2 project, LTable wt, int xpos, int ypos, int width, int height)
	{	
		tp = new LTabbedPane(wt, xpos, ypos, width, height);
		
		ptp = new ProjectTabPanel(project);
		
		wsetp = new WSEditTabPanel(project, wt);
		wswstp = new WSWorksheetTabPanel(project, wt);
		wsdtp = new WSDefaultsTabPanel(project, wt);
		sdtp = new SystemDefaultsTabPanel(project, wt);
		
		// Sets the position again after the constructor has already been given the same
		// coordinates.
		tp.setLocation(xpos, ypos);
		
		tp.AddTab("Pro\\ject", ptp.dataPanel, (int)'J', 1);
		tp.AddTab("\\Edit", wsetp.dataPanel, (int)'E', 1);
		tp.AddTab("\\Worksheet", wswstp.dataPanel, (int)'W', 1);
		tp.AddTab("De\\faults", wsdtp.dataPanel, (int)'F', 1);
		tp.AddTab("S\\ystem", sdtp.dataPanel, (int)'Y', 1);
		
		// Both module tabs use the mnemonic 'V', and each is added only for its own module type.
		if (wt.td.btd.moduleType == Global.ews_fl)
		{
			vstp = new VetsheetTabPanel(wt);
			tp.AddTab("\\Vetsheet", vstp.dataPanel, (int)'V', 1);
		}
		
		if (wt.td.btd.moduleType == Global.vet_fl)
		{
			vtp = new VettingTabPanel(project, wt);
			tp.AddTab("\\Vetting", vtp.dataPanel, (int)'V', 1);
		}

		// Five tabs are always added before this call, so index 5 comes after all of them.
		tp.SelectTab(5);
		tp.setVisible(true);
	}
}
