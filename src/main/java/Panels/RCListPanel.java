/*
 * Builds the panel that lists a project's resources in a table and lets the user switch the table
 * between the project's local resources and an external library's resources. The theResources
 * field holds whichever set is current. SetLocal, SetExternal and each external tab's click
 * handler repoint it and then call the table's Update. The project's showExternalLibrary flag
 * records the chosen source, and the constructor reads it so an external view is restored when the
 * panel is built. The constructor also adds this panel and a Variables panel as tabs of the split
 * pane's left tabbed pane.
 */
package Panels;

import Common.Constants;
import Common.Utilities;

import General.Estimator;
import General.Global;
import General.VJClient;

import Project.Project_2;

import TabPanels.ExternalRCFTabPanel;
import TabPanels.RibbonTab;

import Tables.EWSTable;
import Tables.RCListTable;

import Worksheets.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class RCListPanel extends JPanel
{
	/**
	 * Top area: the external-project bar sits in its NORTH slot and the resource-source row in its
	 * CENTER slot.
	 */
	public JPanel tp;
	public JPanel resourcePanel;
	public Project_2 thisProject;
	/**
	 * Starts as the project's local resources and is repointed to externalResources whenever an
	 * external tab is chosen.
	 */
	public Resources theResources;
	public JScrollPane jsp;
	public EWSTable ws;
	public JSplitPane splitPane;
	public JButton local;
	public JButton externalProjectButton;
	public JComboBox external = new JComboBox();
	public JTextField search;
	public RCListTable rcListTable;
	public ExternalRCFTabPanel extTabPanel = null;
	/**
	 * Ribbon of external-library tabs; it stays null until AddExtTabPanel first builds it, and
	 * each later call replaces it.
	 */
	public RibbonTab rt = null;

	// Cleanup Code
	public void dispose()
	{
		try
		{
			// Drops references so the panel's data can be collected; it does not detach the panel
			// from any container.
			rt = null;
			extTabPanel = null;
			rcListTable = null;
			search = null;
			external = null;
			externalProjectButton = null;
			local = null;
			splitPane = null;
			ws = null;
			if (jsp != null)
			{
				// Clearing the viewport unhooks the table from the scroll pane before the pane
				// itself is dropped.
				jsp.setViewport(null);
			}
			jsp = null;
			theResources = null;
			thisProject = null;
			resourcePanel = null;
			tp = null;
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("dispose()", e);
		}
	}

	/**
	 * Only prints a debug message; the finally block makes sure the superclass finalizer still
	 * runs.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			if (Constants.debugMode)
			{
				System.out.println("Finalizing RCListPanel ");
			}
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
	
	/**
	 * Order matters here: rcListTable gets this panel before jsp wraps its table, and
	 * AddExtTabPanel needs local, resourcePanel and thisProject already set.
	 */
	public RCListPanel(Project_2 proj, JSplitPane split, EWSTable lt)
	{
		try
		{
			thisProject = proj;
			ws = lt;
			splitPane = split;
			theResources = thisProject.localResources;
			rcListTable = new RCListTable(this);
			setLayout(new BorderLayout());
			jsp = new JScrollPane(rcListTable.table);
			add(jsp, BorderLayout.CENTER);
			tp = new JPanel(new BorderLayout());
			// Top
			JPanel extres = new JPanel(new BorderLayout());
			externalProjectButton = new JButton(thisProject.externalProjectName);
			externalProjectButton.addActionListener(new java.awt.event.ActionListener()
			{
				// Lets the user pick another external library, then relabels the button and
				// rebuilds the external tabs for it through SetExternal.
				public void actionPerformed(ActionEvent ae)
				{
					Point p = externalProjectButton.getLocation();
					SwingUtilities.convertPointToScreen(p, externalProjectButton);

					thisProject.SelectExternalLibrary();
					externalProjectButton.setText(thisProject.externalProjectName);
					SetExternal();
					rcListTable.table.requestFocus();
				}
			});
			// A preferred width of 0 is harmless because BorderLayout's CENTER stretches the
			// button to the free width.
			externalProjectButton.setPreferredSize(new Dimension(0, 20));
			externalProjectButton.setFont(Constants.buttonFont);
			externalProjectButton.setLocation(0, 0);
			extres.add(externalProjectButton, BorderLayout.CENTER);
			search = new JTextField();
			search.setEnabled(false);
			search.setPreferredSize(new Dimension(60, 20));
			search.setFont(Constants.buttonFont);
			extres.add(search, BorderLayout.EAST);
			tp.add(extres, BorderLayout.NORTH);

			// Bottom
			resourcePanel = new JPanel(new BorderLayout());
			resourcePanel.setPreferredSize(new Dimension(0, 22));
			local = new JButton("Local");
			local.setBorder(BorderFactory.createEtchedBorder());
			local.setPreferredSize(new Dimension(40, 20));
			local.setFont(Constants.menuFont);
			// Red marks the active source; it turns black when an external tab is chosen.
			local.setForeground(Color.red);
			local.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					SetLocal();
					rcListTable.table.requestFocusInWindow();
				}
			});
			resourcePanel.add(local, BorderLayout.WEST);
			AddExtTabPanel();
			tp.add(resourcePanel, BorderLayout.CENTER);
			add(tp, BorderLayout.NORTH);
			setVisible(true);

			((JTabbedPane) splitPane.getLeftComponent()).addTab("RCList", this);
			((JTabbedPane) splitPane.getLeftComponent()).setMnemonicAt(0, KeyEvent.VK_R);
			((JTabbedPane) splitPane.getLeftComponent()).addTab("Variables", new VariablesListPanel(thisProject, splitPane, ws));
			if (ws.td.lus != null)
			{
				// Restores a saved divider position only when one exists.
				splitPane.setDividerLocation(ws.td.lus.sliderPosition);
			}
			if (thisProject.showExternalLibrary)
			{
				SetExternal();
			}
		}
		catch (Exception e)
		{
 	    	VJClient.ExceptionError("At RCListPanel",e);
 	    }
	}
	
	/**
	 * Removes the old ribbon first so that repeated calls do not stack ribbons in resourcePanel.
	 */
	public void AddExtTabPanel()
	{ 	
    	if (rt != null)
    	{
        	resourcePanel.remove(rt);
    	}
    	rt = new RibbonTab(150,20);
		AddExtTab("Ext'l", Estimator.SetProjectFileName(thisProject.externalProjectName,"Resources"));
		
		// The loop starts at 1, so element 0 of the comma list gets no tab of its own; for "A,B,C"
		// only B and C are added, after the "Ext'l" tab.
		String extNames[] = Estimator.GetSubLibList(thisProject.externalProjectName).split(",");
		for (int ct = 1; ct < extNames.length; ct++)
		{
			AddExtTab(extNames[ct],Estimator.SetProjectFileName(thisProject.externalProjectName,"Resources_"+extNames[ct]));
		}
		resourcePanel.add(rt, BorderLayout.CENTER);
	}
	
	/**
	 * rcfName is final so the anonymous listener can capture the resource file path of its tab.
	 */
	public void AddExtTab(String title, final String rcfName)
	{
		rt.AddTab(title,40,20,new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				// The local button and every ribbon tab are first cleared, and then only the
				// clicked tab is shown in red.
				local.setForeground(Color.black); 
				rt.SetSelectedTab(-1);
				((JComponent)me.getSource()).setForeground(Color.red);
				
				// check for different table 
				if (!thisProject.externalResources.filename.equals(rcfName))
				{
					thisProject.externalResources.filename = rcfName;
					thisProject.externalResources.Load(true);
				}
				theResources = thisProject.externalResources;
				rcListTable.Update();
				jsp.doLayout();
				thisProject.showExternalLibrary=true;
			}
		});
	}
	
	public void SetLocal()
	{
		// SendHit runs only in debug mode.
		if (Constants.debugMode) Global.SendHit(String.format("SetLocal:%s",thisProject.jobCode));
	
		Utilities.SetWaitCursor(ws.lwindow);
		// The wait cursor covers the check for new resources, which runs before the local set is
		// shown.
		ws.CheckForNewResources();
		local.setForeground(Color.red);
		rt.SetSelectedTab(-1);
		theResources = thisProject.localResources;
		rcListTable.Update();
		jsp.doLayout();
		Utilities.SetDefaultCursor(ws.lwindow);
		thisProject.showExternalLibrary=false;
	}

	public void SetExternal()
	{
		local.setForeground(Color.black);
		AddExtTabPanel();
		// Tab 0 is always the "Ext'l" tab for the library's main Resources file; whatever
		// externalResources currently holds is shown without reloading it.
		rt.SetSelectedTab(0);
		theResources = thisProject.externalResources;
		rcListTable.Update();
	}

}
