/*
 * Builds the toolbar panel for a worksheet table, filled with titled icon buttons whose set
 * depends on the table's module type. The constructor adds the buttons in order, and each handler
 * acts on the project and the table captured at construction time. Most handlers first refuse to
 * act while the project is locked. Vetting-module buttons cast the table to VSTable and its data
 * to VSTableData, so for that module type the constructor expects those subclasses. dispose drops
 * the held references and disposes the panel.
 */
package Vetting;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;
import GUI.TitledButton;

import General.Global;

import Project.Project_2;

import TabPanels.MenuPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lwst.LTable;

@SuppressWarnings("serial")
public class VettingTabPanel
{
	public MenuPanel dataPanel;
	/**
	 * The worksheet this toolbar works on; the handlers capture the constructor's wt, and the
	 * later module checks and the quote import read it through this field.
	 */
	LTable thisWST;

	/**
	 * Assigned only when the module type is vet_fl; otherwise it stays null.
	 */
	public TitledButton importSCQuote;
	
	protected void finalize() throws Throwable
	{
		try
		{
			if (Constants.debugMode) System.out.println("Finalizing VettingTabPanel ");
		}
		catch (Exception e)
		{
			return;
		}
		finally
		{
			// Runs in finally, so the superclass finalizer is called even when the debug print
			// throws.
			super.finalize();
		}		
	}	
	
	public void dispose()
	{
		thisWST = null;
		
		importSCQuote = null;
		
		// The panel is disposed before its reference is cleared, so a second call to dispose finds
		// it null and skips it.
		if (dataPanel != null) dataPanel.dispose();
		dataPanel = null;
		
		Utilities.DisposeClass(getClass());		
	}
	
	public VettingTabPanel(Project_2 project, LTable wt)
	{
		thisWST = wt;

		dataPanel = new MenuPanel();
		dataPanel.setBackground(Global.buttonDeselectedColour);
		dataPanel.setBounds(5, 40, Global.screenWidth - 10, 100);
		
		// A subcontractor-list table gets a Delete VS button, and any other module type gets the
		// S/C List editor.
		if (wt.td.btd.moduleType != Constants.sclist_fl)
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "EditSectionList.gif", "\\S/C List", "Edit the SubContractor List", 83, Global.buttonDeselectedColour, new ActionListener() 
			{
				public void actionPerformed(ActionEvent ae)
				{
					if (project.isLocked)
					{
						LMessage.Inform("Unlock the Project First");
						return;
					}
					
					Global.SendHit("Vetting SC List");
					
					project.vetting.EditSubcontractList();
				}
			});			
		else
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "DeleteFile.gif", "\\Delete VS", "Delete the selected Vetting Sheet", 68, Global.buttonDeselectedColour, new ActionListener() 
			{
				public void actionPerformed(ActionEvent ae)
				{
					if (project.isLocked)
					{
						LMessage.Inform("Unlock the Project First");
						return;
					}
					
					Global.SendHit("Delete VS");
					
					// The name in the prompt comes from the Description column of the selected
					// row, but the file to delete is named from that row's Scde column.
					if (LMessage.Confirm(dataPanel, String.format("Delete VS '%s'?", wt.GetString(wt.table.getSelectedRow(), wt.td.cp.DescriptionColumn))))
					{
						if (FileUtilities_2.DeleteFile(project.VettingFilename(wt.GetString(wt.table.getSelectedRow(), wt.td.cp.ScdeColumn))))
							LMessage.Inform(dataPanel, String.format("Vetting sheet '%s' has been deleted!", wt.GetString(wt.table.getSelectedRow(), wt.td.cp.ScdeColumn)));
						else
							LMessage.Inform(dataPanel, String.format("Failed to DELETE Vetting sheet '%s': maybe it is currently being edited!", wt.GetString(wt.table.getSelectedRow(), wt.td.cp.ScdeColumn)));
							
						// Repaints the table whether the delete succeeded or failed.
						wt.table.repaint();
					}

	                // Focus goes back to the section list table whether or not the delete was
	                // confirmed.
	                project.editSectionList.table.requestFocusInWindow();
				}
			});
		
		GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "File.gif", "\\Edit VS", "Edit Another Vetting Sheet", 69, Global.buttonDeselectedColour, new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae)
			{
				Global.SendHit("Edit VS");
				
				// Unlike the other handlers, this one has no lock check.
				project.vetting.EditVettingSheet(wt.lwindow);

                project.editSectionList.table.requestFocusInWindow();
			}
		});
		
		if (thisWST.td.btd.moduleType == Constants.vet_fl)
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "UpdateVetSheet.gif", "\\Update", "Update this Vetting Sheet", 68, Global.buttonDeselectedColour, new ActionListener() 
     	{
     		public void actionPerformed(ActionEvent ae)
     		{
				if (project.isLocked)
				{
					LMessage.Inform("Unlock the Project First");
					return;
				}
			
     			Utilities.WaitCursor();
     			// The error list is cleared before the update, so the report below shows only the
     			// coding errors found by this update.
     			Global.errorList.Clear();
				
     			Global.SendHit("Update VS");

     			((VSTable)wt).DoUpdate();
				
     			// The normal cursor is restored before the report dialog opens.
     			Utilities.DefaultCursor();
				
     			Global.errorList.Report(wt.lwindow, "Invalid Subcontract/BQReference Codes", "The following items contain invalid coding<br><b>AND MUST BE CORRECTED</b>");
     		}
     	});     	

		if (thisWST.td.btd.moduleType == Constants.vet_fl)
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "EditSubContractDetails.png", "Edit \\S/C", "Edit the Subcontract Details", 83, Global.buttonDeselectedColour, new ActionListener() 
	     	{
	     		public void actionPerformed(ActionEvent ae)
	     		{
					if (project.isLocked)
					{
						LMessage.Inform("Unlock the Project First");
						return;
					}
					
	     			Global.SendHit("Edit S/C Details");

	     			new EditSubcontracts(project, (VSTable)wt, dataPanel);
	     		}
	     	});     	
		
		if (thisWST.td.btd.moduleType == Constants.vet_fl)
		{
			GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images + "VetAddSubcontractor.gif", "\\Add S/C", "Add Another SubContract", 65, Global.buttonDeselectedColour, new ActionListener() 
			{
				public void actionPerformed(ActionEvent ae)
				{
					if (project.isLocked)
					{
						LMessage.Inform("Unlock the Project First");
						return;
					}
					
					Global.SendHit("Add S/C");

					// Find the first subcontract number without a TAG column
					int lastSCNumber;
					// Stops at the first n from 1 to 10 with no TAGn column; when TAG1 to TAG10
					// all exist, the loop runs to 11. For example, with TAG1 and TAG2 present it
					// stops at 3.
					for (lastSCNumber = 1; lastSCNumber < 11; lastSCNumber++)
						if (wt.td.FindColumn("TAG" + lastSCNumber) < 0) break;
					
					if (lastSCNumber > 10)
					{
						LMessage.Inform(wt.lwindow, "Maximum of 10 SC's reached");
						return;
					}

					// Each new RATE, COST or TAG column is added with the index of the matching
					// column of subcontract 1.
					wt.AddColumn("RATE" + lastSCNumber, wt.td.FindColumn("RATE1"));
					
					wt.AddColumn("COST" + lastSCNumber, wt.td.FindColumn("COST1"));
					
					wt.AddColumn("TAG" + lastSCNumber, wt.td.FindColumn("TAG1"));
					// The new COST column's formula is COST1's with every "RATE1" swapped for the
					// new rate column, so COST3 is worked out from RATE3 the same way COST1 is
					// from RATE1.
					wt.td.cp.lcolumn[wt.td.FindColumn("COST" + lastSCNumber)].forms = wt.td.cp.lcolumn[wt.td.FindColumn("COST1")].forms.replace("RATE1", "RATE" + lastSCNumber);
					// The columns have moved: the sheet finds its TAGn and ACCEPTED columns again.
					((VSTableData) wt.td).Initialize();
				}
			});
		}

		if (thisWST.td.btd.moduleType == Constants.vet_fl)
		importSCQuote = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "ImportFromClipFile.gif", "\\Import Quote", "Import Subcontractor's Quote from XLS file", 73, Global.buttonDeselectedColour, new ActionListener() 
		{
   			public void actionPerformed(ActionEvent ae)
			{
				if (project.isLocked)
				{
					LMessage.Inform("Unlock the Project First");
					return;
				}
				
				// Builds the import on this toolbar's table, cast to VSTable.
				new QuoteImport((VSTable)thisWST);
			}
		});
		
		dataPanel.setVisible(true);
	}
}
