/*
 * Builds a panel with Edit and Delete buttons for the vetting sheet attached to a worksheet table,
 * which the buttons cast to EWSTable. Edit hands off to the table. Delete removes the vetting
 * sheet file after a lock check and a confirmation, then clears the table's reference to it.
 */
package Vetting;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Global;

import Tables.EWSTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import lwst.LTable;

/**
 * Holds the panel with the buttons to edit or delete a worksheet's vetting sheet
 * @see VettingWSTabbedPane
 */
public class VetsheetTabPanel 
	{
    public JPanel  dataPanel;
	JButton        edit;
	JButton        delete;
	LTable         thisWST;

	/**
	 * Prints a debug trace when debug mode is on; super.finalize runs in the finally block
	 * whatever happens.
	 */
	protected void finalize() throws Throwable
		{
         try
         {
         if(Constants.debugMode)
         	System.out.println("Finalizing ProjectWSTabbedPane ");
         }
   		 catch(Exception e)
         { return; }
	 	 finally 
	  	 {
	  	 super.finalize();
	   	 }
		}

     public void dispose()
     	{
		thisWST = null;
		Utilities.DisposeClass(getClass());
     	}
     				
	public VetsheetTabPanel(LTable wt)
		{
		thisWST = wt;
		dataPanel = new JPanel(); 
		dataPanel.setBackground(Global.buttonDeselectedColour);        
		dataPanel.setBounds(5,40,Global.screenWidth-10,100);
		
        edit = GUI_2.AddTitledIcon(dataPanel,0,0,Global.images+"File.gif","\\Edit",
        	"Edit Vetting Sheet",KeyEvent.VK_E,Global.buttonDeselectedColour);
		edit.addActionListener(new ActionListener()
			 {
			 public void actionPerformed(ActionEvent ae)
				 {
				 ((EWSTable)thisWST).EditVettingSheet();
				 }
		     });
        delete = GUI_2.AddTitledIcon(dataPanel,0,0,Global.images+"DeleteFile.gif","\\Delete",
        	"Delete Vetting Sheet",KeyEvent.VK_D,Global.buttonDeselectedColour);
		delete.addActionListener(new ActionListener()
			 {
			 public void actionPerformed(ActionEvent ae)
				 {
				 // A locked project blocks deletion before anything else is checked.
				 if((((EWSTable)wt)).thisProject.isLocked) 
				 	{
					LMessage.Inform("Unlock the Project First");
					return;
					}
				 if(thisWST.td.vettingSheet != null)
					{
					 if(LMessage.Confirm(thisWST.lwindow,"Confirm deletion of the Vetting Sheet"))
						{
						// The table's vettingSheet reference is cleared only when the file was
						// actually deleted, so a failed delete leaves it set and the delete can be
						// tried again.
						if(FileUtilities_2.DeleteFile(thisWST.td.vettingSheet))
							{
							LMessage.Inform(thisWST.lwindow,"Vetting sheet deleted"); 
							thisWST.td.vettingSheet = null;
							}
						else
							LMessage.Inform(thisWST.lwindow,"Vetting sheet NOT deleted");
						}
					}
				 else
					{
					LMessage.Inform(thisWST.lwindow,"No vetting sheet exists"); 
					}	
				// Focus returns to the table on every path past the lock check, including the one
				// where no sheet exists.
				thisWST.table.requestFocusInWindow();
				 }
		     });
        dataPanel.setVisible(true);
		}
	}
