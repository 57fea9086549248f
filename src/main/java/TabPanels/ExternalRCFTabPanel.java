/*
 * Row of small buttons that choose which external resource library an RCListPanel shows. An "Ext"
 * button stands for the main library, and there is one button per sub-library name. Clicking a
 * button loads the matching resources file into the project and refreshes the panel's table.
 */
package TabPanels;

import General.Estimator;

import Panels.RCListPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ExternalRCFTabPanel extends JPanel
{	RCListPanel thePanel;
	String extNames[];
	String externalProjectName;
	
	int tabCount=0,currentIndex;
	
	public ExternalRCFTabPanel(String extProjectName, RCListPanel panel)
	{
		setLayout(null);
		thePanel=panel;
		externalProjectName=extProjectName;
		AddTab("Ext",0);
		extNames=Estimator.GetSubLibList(externalProjectName).split(",");
		// Entry 0 of the split list is skipped because the Ext tab takes that slot.
		for(int ct=1;ct<extNames.length;ct++)
			AddTab(extNames[ct],ct);
	}
	
	public void AddTab(String name,int num)
	{
		JButton b=new JButton(name);
		int top=0;
		if(num>0) top=3;
		// Buttons are 45 wide on a 48-pixel pitch, and every tab after the first sits 3 pixels
		// lower. For example, tab 2 is placed at (96,3).
		b.setBounds(num*48,top,45,17);
		
		b.addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent ae)
			{	SetSelectedIndex(num);
			}
		});
		
		add(b,tabCount++);
	}
	
	public void SetSelectedIndex(int index)
	{
		for(int ct=0;ct<tabCount;ct++)
			((JButton)getComponent(ct)).setForeground(Color.black);
		
		// Index 0 loads the file with suffix "Resources", and index n loads "Resources_" plus
		// extNames[n]. Component order matches tab numbers because AddTab adds buttons in order.
		// An index of -1 only resets the colours.
		if(index>-1)
		{	String suffix="Resources";

			if(index>0)
			{	suffix=suffix+"_"+extNames[index];
			}
			((JButton)getComponent(index)).setForeground(Color.red);
			currentIndex=index;
			thePanel.local.setForeground(Color.black);
			thePanel.thisProject.externalResources.filename=Estimator.SetProjectFileName(thePanel.thisProject.externalProjectName,suffix);
			thePanel.thisProject.externalResources.Load(true);
			thePanel.theResources=thePanel.thisProject.externalResources;
			thePanel.rcListTable.Update();
			thePanel.jsp.doLayout();
			thePanel.thisProject.showExternalLibrary=true;
		}
	}
}
