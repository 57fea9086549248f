/*
 * Builds the strip of controls above a vetting sheet table and turns their clicks into edits of
 * the table's data. The tag labels read the table's selected column and rows, check the range with
 * Ranged, write a tag string into each selected row's tag column for the matching subcontractor,
 * and then recalculate. The RC/SCDE radio pair switches which columns are visible. The Finalized
 * label copies accepted rates into the project's local resources for resource sheets before
 * flagging the sheet finalized. Finalized state is kept in step between the table data, the
 * sheet's SCStatus and the label colour through SetFinalizedButton.
 */
package Vetting;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import GUI.BoxPanel;
import GUI.CCSDialog;
import GUI.GUI_2;
import GUI.LLabel;
import GUI.LNumerator;
import GUI.LRadioButton;

import General.Global;
import General.VJClient;

import Menus.PopupMenu;

import Project.ProjectTreeList;
import Project.Project_2;

import TabPanels.CommonIconsPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lwst.BasicTableData;
import lwst.LTable;
import lwst.SCStatus;
import lwst.Undo;

/**
 * The panel holding the top controls of the VSTable
 * @see VettingWSTabbedPane
 */
public class VSTopPanel extends JPanel
	{
	Project_2          thisProject;
	VSTable			   thisTable;
	BoxPanel           bp = null;
	/**
	 * Last number picked in ChooseWhichSubcontractor, kept in a field so the dialog's listeners
	 * can change it; TagAs and AcceptQuotedCosts declare a local of the same name instead.
	 */
	int				   scNumber;
	JLabel             finalizeLabel;
	JLabel			   quoteLabel;
	JRadioButton	   rcType;
	JRadioButton	   bqType;
	public VettingWSTabbedPane vettingWSTabbedPane;
     		
		/**
		 * Drops the project and table references and disposes the owned box panel and tabbed pane,
		 * nulling each so a second call skips them.
		 */
		public void dispose()
			{
			thisProject= null;
			thisTable  = null;
			if(bp!=null)
				{
				bp.dispose();
				bp = null;
				}
			if(vettingWSTabbedPane!=null)
				{
				vettingWSTabbedPane.dispose();
				vettingWSTabbedPane = null;
				}
			Utilities.DisposeClass(getClass());
			}

		/**
		 * Shared by both sheet-type radio buttons and told apart by button text: "RC" chooses a
		 * resource sheet, and any other text chooses the SCDE layout with its BQRef column. The
		 * two buttons are kept exclusive here rather than by a button group.
		 */
		ActionListener vetSheetTypeListener = new ActionListener()   
			{
		    public void actionPerformed(ActionEvent ae)
		    	{
         		if( ((JRadioButton)ae.getSource()).getText().equals("RC"))
         			{
         			if(((JRadioButton)ae.getSource()).isSelected()==false)
         				{
         				((JRadioButton)ae.getSource()).setSelected(true);
         				return;
         				}
         			// The type may only change on a blank worksheet; otherwise the click is undone
         			// and the user is told to delete data first.
         			if(thisTable.IsWorksheetBlank()==false)
         				{
         				((JRadioButton)ae.getSource()).setSelected(false);
         				LMessage.Inform(thisTable.lwindow,"Delete data first");
         				return;
         				}
     				// A resource sheet shows the RC and CC columns and hides BQRef; resourceSheet
     				// is what the Finalized handler checks to decide whether accepted rates go to
     				// the library.
     				thisTable.tableModel.SetColumnVisibility("BQRef",false);
     				thisTable.tableModel.SetColumnVisibility("RC",true);  
     				thisTable.tableModel.SetColumnVisibility("CC",true);  
     				thisTable.resourceSheet = true;	
     				bqType.setSelected(false); 
     				}
     			else
     				{
         			if(((JRadioButton)ae.getSource()).isSelected()==false)
         				{
         				((JRadioButton)ae.getSource()).setSelected(true);
         				return;
         				}
         			if(thisTable.IsWorksheetBlank()==false)
         				{
         				((JRadioButton)ae.getSource()).setSelected(false);
         				LMessage.Inform(thisTable.lwindow,"Delete data first");
         				return;
         				}
     				thisTable.tableModel.SetColumnVisibility("BQRef",true);
     				thisTable.tableModel.SetColumnVisibility("RC",false);  
     				thisTable.tableModel.SetColumnVisibility("CC",false);  
     				thisTable.resourceSheet = false; 
     				rcType.setSelected(false); 
     				}
		    	}
		    };


		public VSTopPanel(final Project_2 proj,LTable ltable,int height)
			{
			CommonIconsPanel commonIconsPanel;
			JButton windowListButton;
			final JPanel panel = this;
			
			thisProject = proj;
			thisTable = (VSTable)ltable;
			// With a null layout each child needs explicit bounds, which is why every control
			// below is given coordinates.
			setLayout(null);
			setPreferredSize(new Dimension(ltable.getWidth(),height));
			setVisible(true);
			
			commonIconsPanel = new CommonIconsPanel(thisProject,this, 
					      true,ltable, ltable.td.ds.bgd);
			commonIconsPanel.dataPanel.setBounds(0,0,210,45);
			commonIconsPanel.dataPanel.setBackground(this.getBackground());
			commonIconsPanel.lockButton.setEnabled(false); // DO NOT LOCK VETTING SHEET
			add(commonIconsPanel.dataPanel);
			windowListButton = GUI_2.AddButton(this,25,45,135,20,"Window List",
							10,"Go to Window",KeyEvent.VK_L); 
			windowListButton.addActionListener(new ActionListener()
			     {
				 public void actionPerformed(ActionEvent ae)
					 {
					 // The list opens at panel point (15,75) converted to screen coordinates,
					 // shifted 15 pixels further down.
					 Point pt = new Point(15,75);
					 SwingUtilities.convertPointToScreen(pt,panel);
					 new ProjectTreeList(pt.x,pt.y+15);
					 }
			     });
			vettingWSTabbedPane = new VettingWSTabbedPane(thisProject,ltable,210,5,Constants.wsTabbedPaneWidth,55);			
			this.add(vettingWSTabbedPane.tp);

			// Tag labels sit in 45-pixel steps from x=440 (440, 485, ... 710), and the sheet-type
			// controls sit to the left, e.g. RC at 440-115=325 and SCDE at 390.
			int startpos = 440;

		    // The sheet counts as a resource sheet when its RC column is not hidden. This must run
		    // before the radio buttons are made, because their initial selection is read from
		    // resourceSheet. Any exception leaves resourceSheet as it was.
		    try { if(ltable.td.cp.lcolumn[ltable.td.cp.RCColumn].hidden==false)
		    	((VSTable)ltable).resourceSheet= true;
				} catch(Exception e){}

			add(new LLabel("<html><b>VS Type</b></html>",startpos-75,60,45,15,Global.buttonFont));
			
		    add(bqType = new LRadioButton("SCDE",startpos-50,67,60,22,
		    	SwingConstants.LEFT,SwingConstants.RIGHT,!((VSTable)ltable).resourceSheet,Global.buttonFont,vetSheetTypeListener));
		    add(rcType = new LRadioButton("RC",startpos-115,67,60,22,
		    	SwingConstants.LEFT,SwingConstants.RIGHT,((VSTable)ltable).resourceSheet,Global.buttonFont,vetSheetTypeListener));

			add(new LLabel("<html><b>Tags-></b></html>",startpos,65,45,30,
			    Global.buttonFont));
	
			add(new LLabel("<html>Est'd<br>Cost</html>",
						   startpos+45,65,45,30,
					       Global.buttonFont,
					       "<html>Apply <b>Estimated</b> Cost to<br>selected items</html>",
					        new MouseAdapter()
							{
							public void mouseClicked( MouseEvent me )
								{
								 ApplyEstimatedCost();
								}
						   }));
			add(quoteLabel = new LLabel("<html>Quoted<br>Cost</html>",
						   startpos+90,65,45,30,
					       Global.buttonFont,
					       "<html>Apply <b>Quoted Cost</b> to<br>selected items</html>",
					        new MouseAdapter()
							{
							public void mouseClicked( MouseEvent me )
								{
								 ApplyQuotedCost();
								}
						   }));
			add(new LLabel("<html>Subby<br>Quote</html>",
						   startpos+135,65,45,30,
					       Global.buttonFont,
					       "<html>Apply <b>Selected Subcontractor's</b> Quote to<br>selected items</html>",
					        new MouseAdapter()
							{
							public void mouseClicked( MouseEvent me )
								{
								 ApplySubcontractorQuotes();
								}
						   }));
			add(new LLabel("<html>Mark as<br>Accepted</html>",
						   startpos+180,65,45,30,
					       Global.buttonFont,
					       "<html><b>ACCEPT</b><br>selected items</html>",
					        new MouseAdapter()
							{
							public void mouseClicked( MouseEvent me )
								{
								 AcceptQuotedCosts();
								}
						   }));
			add(new LLabel("<html>Clear<br>TAGs</html>",
						   startpos+225,65,45,30,
					       Global.buttonFont,
					       "<html><b>CLEAR TAGS</b><br>to selected items</html>",
					        new MouseAdapter()
							{
							public void mouseClicked( MouseEvent me )
								{
								 ClearTags();
								}
						   }));


		    add(finalizeLabel = new LLabel("<html>Finalized</html>",
						   startpos+270,65,45,30,
					       Global.buttonFont,
					       "<html>Register This Sheet as <b>Finalized</b></html>",
					        new MouseAdapter()
							{
							public void mouseClicked( MouseEvent me )
								{
                                // Only an unfinalized sheet gets past this line, so the toggle
                                // further down goes from not finalized to finalized. Every item
                                // needs an accepted subcontractor first.
                                if(((VSTableData)thisTable.td).finalized) return;        
                                
                                if(!((VSTableData)thisTable.td).finalized)
                                  {
                                  if(thisTable.AllItemsMarkedAsAccepted()==false)
                                  	{
                                  	LMessage.Inform(thisTable.lwindow,"All items must have at least 1 subby ACCEPTED");
                                  	return;
                                  	}
                                  }

							    // For resource sheets the accepted rates are copied into the
							    // project's local resources under its lock, in the order Lock,
							    // Load, PrepareForVetting, TransferAccepted, Save. UnLock runs on
							    // every path after a successful Lock.
							    if(thisTable.resourceSheet)
							    	{
									if(thisProject.localResources.Lock()==false)
										{
										LMessage.Inform(thisTable.lwindow,"Another process prevents Finalization - Try again later");
										return;
										}
			
									// Before returning here, the lock taken above is released.
									if(thisProject.localResources.Load(false)==false)
										{
										thisProject.localResources.UnLock();
										LMessage.Inform(thisTable.lwindow,"Unable to Transfer accepted Rates to Library");
										return;	
									 	}
		
									if((thisProject.localResources.PrepareForVetting()))
										{
										thisTable.TransferAccepted();
										thisProject.localResources.Save();
										}
									else
										{
										thisProject.localResources.UnLock();
										LMessage.Inform(thisTable.lwindow,"Unable to Transfer accepted Rates to Library");
										return;
										}
		
									thisProject.localResources.UnLock();
                                    }

								((VSTableData)thisTable.td).finalized = !((VSTableData)thisTable.td).finalized;
								// Colours the label; if the sheet's status is not updated, it only
								// shows the update message.
								SetFinalizedButton();
								// Both altered flags are set so the sheet's base data is treated
								// as changed.
								BasicTableData btd = ((VSTableData)thisTable.td).btd;
								((VSTableData)thisTable.td).btd.dataAlteredFlag = true;
								btd.alteredFlag = true;
								}
						   }));

            // The status is looked up by the sheet's scCode. A code missing from the project's
            // list gets a new SCStatus appended, so the list holds a status for this code from
            // here on.
            try{
				VSTableData vstd = (VSTableData)thisTable.td;
				String code = vstd.scCode;
				SCStatus scs = thisProject.vetting.GetSCStatus(code);
				// A JLabel is not opaque by default, and the background colour set by
				// SetFinalizedButton is only painted once it is.
				finalizeLabel.setOpaque(true);
				if(scs==null)
					{   // IF NOT IN LIST, INITIATE IT NOW!!!
					scs = new SCStatus(code);
					thisProject.vetting.subcontractStatus.add(scs);
					}
             ((VSTableData)thisTable.td).finalized = scs.IsFinalised();
             ((VSTableData)thisTable.td).updated   = scs.  IsUpdated();
             SetFinalizedButton();
			}catch(Exception e)
				{
				VJClient.ExceptionError(e);
				}
			}


		/**
		 * Brings the label colour and the SCStatus into line with the finalized flag in the table
		 * data. A finalized sheet whose status is not updated keeps its flag and colour but shows
		 * "Must Do an UPDATE FIRST". Otherwise the sheet is recalculated, turned green and marked
		 * finalised, and the project's transfer flag is cleared. An unfinalized sheet turns red
		 * and its status is cleared.
		 */
		public void   SetFinalizedButton()
			{
			if(  ((VSTableData)thisTable.td).finalized)
				{
				   
				 if(thisTable.GetSCStatus().IsUpdated() == false)
				 	UpdateMessage("FIRST");
				 	else
				 	{
					thisTable.Recalculate(false);
					finalizeLabel.setBackground(Color.green);
					thisTable.GetSCStatus().SetFinalised(true);
					((VSTableData)thisTable.td).finalized = true;
					thisProject.vetting.SetTransferFlag(false);
					}
	            }
				else
				{
				finalizeLabel.setBackground(Color.red);
				thisTable.GetSCStatus().SetFinalised(false);
			    }			

			}

		/**
		 * Writes tag into the tag column of the subcontractor whose cost column is selected, for
		 * every selected row, overwriting any tag already there; an empty string clears it.
		 * Nothing happens if Ranged fails or the column is not a subcontractor cost column (index
		 * -1). An undo snapshot is taken before any cell changes.
		 */
		public void   TagAs(String tag)
			{
			int ct;
			if(!Ranged()) return;
			int destColumn  = thisTable.table.convertColumnIndexToModel(thisTable.table.getSelectedColumn());
			int []  srcRows = thisTable.table.getSelectedRows();
			// For example, TagAs("S3") with rows 4 and 7 selected in subcontractor 2's cost column
			// puts "S3" into rows 4 and 7 of tagCol[2].
			int   scNumber  = thisTable.IsWhichSubcontractorCostColumn(destColumn);
			if(scNumber>-1)
				{
				 thisTable.SaveForUndo(Undo.WORKSHEET);  // UNDO
				 for(ct=0;ct<srcRows.length;ct++)
					{
					((VSTableData)thisTable.td).SetCell(tag,srcRows[ct], ((VSTableData)thisTable.td).tagCol[scNumber]);
					}
				thisTable.Recalculate(false);
				}
			}

		public void   ApplyEstimatedCost()
			{
			// "E" is the tag written by the Est'd Cost label.
			TagAs("E");
			}

		/**
		 * Offers two choices from a popup at the quote label: "Q0" for prorata bill costs, or "Q"
		 * plus a chosen subcontractor number, e.g. "Q4". The range is checked only inside TagAs,
		 * after the choice has been made.
		 */
		public void   ApplyQuotedCost()
			{
 	        String []    mList = {"prorata Bill Costs","prorata Selected S/C"};
	  	    ActionListener[] aList = { 
									   new ActionListener()
									       {
									       public void actionPerformed(ActionEvent ae)
									         {
											 TagAs("Q0");
									         }
									       },

									   new ActionListener()
									       {
									       public void actionPerformed(ActionEvent ae)
									         {
											 TagAs("Q"+ChooseWhichSubcontractor());
									         }
									       }										   
										 };
			PopupMenu pum = new PopupMenu(mList,aList);
			pum.show(quoteLabel,0,0);
			}

				

		/**
		 * Shows a dialog with a numerator stepping between 1 and 10 and the chosen subcontractor's
		 * name, and returns the field scNumber as it stands once setVisible returns. The field is
		 * reset to 1 on each call, matching the name label's initial sc[0].
		 */
		public int 	  ChooseWhichSubcontractor()
			{
			int width = 400;
			int depth = 210;
			
			CCSDialog dlg = new CCSDialog(thisTable.lwindow,"Choose the Subcontractor Number",true,0,0,width,depth); 

			scNumber = 1;			
			dlg.setLocationRelativeTo(thisTable.lwindow);

		    dlg.yesButton.addActionListener(new ActionListener()
				 {
				 public void actionPerformed(ActionEvent ae)
					 {
					 dlg.dispose();
					 }
			     });

			 // bp.two is the numerator row and bp.three is the name row; in each, two is the
			 // middle child, which the numerator listeners cast to. Side struts of (400-50)/2=175
			 // pixels centre the numerator.
			 bp = new BoxPanel(true,width,depth-30,10,"",
			      new BoxPanel(false,width,20,0,"",null,
					                                new LLabel("<html>Choose the Subcontractor Number<br>to get the Costs from</html>",
													width,0,null),null),
				  new BoxPanel(false,width,40,5,"",
				               Box.createHorizontalStrut((width-50)/2),
				                                new LNumerator( (width-30)/2, 60, 30, 60, 
												        new ActionListener()
														{
														public void actionPerformed(ActionEvent ae)
															{
															JLabel jl  = ((LNumerator)((BoxPanel)bp.two).two).jl;
															JLabel jlc = ((LLabel)((BoxPanel)bp.three).two);

															// Each step starts from the label's text, so the
															// label and the field stay in step; e.g. label "3"
															// becomes 4, and the name shown is sc[3] because sc
															// is indexed from 0.
															scNumber   = Convert.StringToInt(jl.getText()); 
															// Capped at 10; sc[scNumber-1] is read next, so sc
															// needs an entry at that index.
															if(scNumber<10) scNumber ++;

															jl.setText(Integer.toString(scNumber));
															jlc.setText(((VSTableData)thisTable.td).sc[scNumber-1].name);
															}
														},       
														new ActionListener()
														{
														public void actionPerformed(ActionEvent ae)
															{
															JLabel jl  = ((LNumerator)((BoxPanel)bp.two).two).jl;
															JLabel jlc = ((LLabel)((BoxPanel)bp.three).two);
															
															scNumber   = Convert.StringToInt(jl.getText()); 
															// A floor of 1 keeps the sc index at 0 or above.
															if(scNumber>1) scNumber --;

															jl.setText(Integer.toString(scNumber));
															jlc.setText(((VSTableData)thisTable.td).sc[scNumber-1].name);
															}
														}), 
														Box.createHorizontalStrut((width-50)/2)),
				  
		               new BoxPanel(false,width,20,0,"",
						               new LLabel("Chosen Subcontractor's Name:",width,0,null),
						               new LLabel(((VSTableData)thisTable.td).sc[0].name,width,0,null),
					      null)
				      );

		 dlg.add(bp);
		 dlg.setVisible(true);
		 return scNumber;
			}

		/**
		 * Checks the range before opening the dialog, then tags rows with "S" plus the chosen
		 * number, e.g. "S2".
		 */
		public void   ApplySubcontractorQuotes()
			{
			if(!Ranged()) return;
			TagAs("S"+ChooseWhichSubcontractor());
			}

		/**
		 * Appends "A" to each selected row's existing tag in the target subcontractor's tag
		 * column, e.g. "Q2" becomes "Q2A" and an empty tag becomes "A". Rows whose tag already
		 * contains A are left unchanged. The same range and column rules as TagAs apply.
		 */
		public void   AcceptQuotedCosts()
			{
			if(!Ranged()) return;
			int destColumn  = thisTable.table.convertColumnIndexToModel(thisTable.table.getSelectedColumn());
			int []  srcRows = thisTable.table.getSelectedRows();
			int   scNumber  = thisTable.IsWhichSubcontractorCostColumn(destColumn);
			String newTag;
			if(scNumber>-1)
				{
				 thisTable.SaveForUndo(Undo.WORKSHEET);  // UNDO
				 for(int ct=0;ct<srcRows.length;ct++)
					{
					newTag = ((VSTableData)thisTable.td).GetString(srcRows[ct], ((VSTableData)thisTable.td).tagCol[scNumber]);
					if(newTag.indexOf("A")<0)  // ONLY NEED TO DO IF NOT ALREADY 'ACCEPTED'
						{
						newTag += "A";
						((VSTableData)thisTable.td).SetCell(newTag,srcRows[ct], ((VSTableData)thisTable.td).tagCol[scNumber]);
						}
					}
				thisTable.Recalculate(false);
				}
			}

		public void   ClearTags()
			{
			TagAs("");
			}

		

	    /**
	     * Accepts the selection only if a column is selected (convertColumnIndexToModel passes a
	     * negative index through), it is not the table's main cost column, and its heading starts
	     * with COST or FXQ. Otherwise the user is told how to range and false is returned.
	     */
	    public boolean Ranged()
	    	{
		    int rangedColumn = thisTable.table.convertColumnIndexToModel(thisTable.table.getSelectedColumn());
		    if((rangedColumn < 0) || (rangedColumn == thisTable.td.cp.CostColumn) ||
		       !(thisTable.td.cp.lcolumn[rangedColumn].heading.startsWith("COST") ||
		       thisTable.td.cp.lcolumn[rangedColumn].heading.startsWith("FXQ")) )
		    	{
				LMessage.Inform(this,"Must Range the Source/Destination cells<br>in the <b>COST</b> column of the <b>Target</b> Subcontractor first");
		        return false;
		        }
		     return true;
	    	}


	     /**
	      * Appends suffix to the update reminder, as in "Must Do an UPDATE FIRST".
	      */
	     public void UpdateMessage(String suffix)
		 	{
		 	LMessage.Inform(this,"Must Do an UPDATE "+suffix);
		 	}

	}
