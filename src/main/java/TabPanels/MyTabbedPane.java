/*
 * Custom tab control: a 12-pixel strip of tab headers sits above a contents area that holds every
 * added MenuPanel, with only the selected one visible. AddTab stores each header and its panel at
 * the same index in parallel arrays. SelectTab, by number or by border title, hides the current
 * panel and shows the chosen one. Tab clicks and Alt+Shift accelerator keys both select on a new
 * thread and then refocus the table.
 */
package TabPanels;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import General.Estimator;
import General.Global;
import General.VJClient;

import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MyTabbedPane extends JPanel
{
	Project_2 thisProject;
	JPanel contents,tabs;
	public int xpos,ypos,width,height,tabsHeight,contentsHeight;
	int currentIndex=0;
	int buttonWidth=70,buttonHeight=12,buttonFontHeight=9;
	int margin=1;
	/**
	 * Both arrays are sized from this value, so at most eight tabs can be added.
	 */
	int maxButtons=8;
	int selectedTabNumber=0;
	int index;
	
	JPanel tab[]=new JPanel[maxButtons];
	JPanel currentTab=null;
	Component component[]=new Component[maxButtons];

	MenuPanel currentPanel=null;

	protected void finalize() throws Throwable
	{	try
		{			
			if(Constants.debugMode) System.out.println("Finalizing MyTabbedPane");
		}
		
		catch(Exception ex) {return;}
		finally {super.finalize();}
	}
	
	public void dispose()
	{	try
		{	thisProject=null;
			Utilities.DisposeClass(getClass());
		}
		catch(Exception ex)
		{	VJClient.ExceptionError("dispose()",ex);
		}
		
	}
	
	MyTabbedPane(Project_2 proj, int x, int y, int w, int h)
	{
		thisProject=proj;
		xpos=x;ypos=y;width=w;height=h;
		// The contents area gets the height left below the tab strip; for example, h=100 gives 88.
		tabsHeight=buttonHeight;contentsHeight=height-tabsHeight;
		
		setLayout(null);setBounds(xpos,ypos,width,height);setBackground(new Color(0,0,0,0));
		tabs=new JPanel(null);tabs.setBounds(0,0,width,tabsHeight);tabs.setBackground(new Color(0,0,0,0));tabs.setVisible(true);
		contents=new JPanel(new BorderLayout());contents.setBounds(0,tabsHeight,width,height-tabsHeight);contents.setBackground(Global.buttonDeselectedColour);contents.setVisible(true);
		
		add(tabs);add(contents);setVisible(true);
	}
	
	public int AddTab(String title, MenuPanel jp,int mnemonic, int mnemonicIndex)
	{	TabBorder tb=new TabBorder(title);
		Color cl=new Color(0,0,0,0);
		currentTab=tab[currentIndex]=new JPanel() {};
		// Tabs step by 58 pixels but are 70 wide, so neighbours overlap by 12; tab 2 starts at
		// x=116.
		currentTab.setBounds((buttonWidth-buttonHeight)*currentIndex, 0, buttonWidth, buttonHeight);
		currentTab.setBorder(tb);
		currentTab.setBackground(cl);		
		// A name of "0" marks a tab deselected and "1" marks it selected; SelectTab sets these
		// names.
		currentTab.setName("0");
		
		currentTab.addMouseListener(new MouseAdapter()
		{public void mouseClicked(MouseEvent m) 
		 {	JPanel thisTab=(JPanel)m.getSource();
			 
			 // Finds the clicked tab by identity. If none matches, index stays 0.
			 index=0;
			 
			 for(int ct=0;ct<currentIndex;ct++)
			 { if(tab[ct]==thisTab)
			   {index=ct;break;}
			 }
			 new Thread(){public void run()
				 {SelectTab(index);Estimator.RefocusLTable(jp);}
			 }.start();

			try
			{
				// Exceptions from Update are ignored, so a failing panel does not stop the tab
				// switch.
				jp.Update(thisProject.isLocked);
			}
			catch(Exception ex) {}
		 }
		});
		
		ActionListener al=new ActionListener()
			{public void actionPerformed(ActionEvent e)
			 {	Convert.StringToInt(e.getActionCommand());
				ActionMap am=((JComponent)e.getSource()).getActionMap();
				am.size();
				Object[] keys=am.keys();
				String name=(String)keys[0];
				
				new Thread(){public void run()
				 {SelectTab((String)((JComponent)e.getSource()).getActionMap().keys()[0]);Estimator.RefocusLTable(jp);}
				}.start();
			 }
			};
                        
		Utilities.SetAcceleratorKey((JComponent)currentTab,mnemonic,InputEvent.ALT_DOWN_MASK+InputEvent.SHIFT_DOWN_MASK,title,al);
		
		currentTab.setVisible(true);
		tabs.add(currentTab);

		currentPanel=jp;
		component[currentIndex]=jp;
		currentPanel.setLocation(0,0);
		currentPanel.setSize(contents.getSize());
		currentPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		currentPanel.setVisible(false);
		contents.add(currentPanel,BorderLayout.NORTH);
		// Returns the new tab's index and advances the count used for the next tab's position.
		return currentIndex++;
	}
	
	public void SelectTab(int whichTab)
	{
		tab[selectedTabNumber].setName("0");    //set 'name' of current tab deselected

		selectedTabNumber=whichTab;

		tab[selectedTabNumber].setName("1");    //set 'name' of new current tab

		if(currentPanel!=null) currentPanel.setVisible(false);

			currentPanel=(MenuPanel)component[whichTab];

		currentPanel.setVisible(true);
		invalidate();repaint();
	}
	
	public void SelectTab(String tabName)
	{
		// Every slot whose title matches is selected in turn, so with duplicate titles the last
		// match is the one left showing.
		for(int ct=0;ct<component.length;ct++)
		{	if(component[ct]!=null)
			{	if(((TabBorder)tab[ct].getBorder()).title.equals(tabName))
					{ SelectTab(ct);}
			}
		}
	}
}
