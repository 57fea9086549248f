/*
 * Builds the top area of a project window: an icon strip, a details area that can be collapsed,
 * and a red instruction line. The icon strip holds the common icons, an error flag, a Window List
 * button, a Modify check box and the project tabbed pane. The error flag opens a selector of the
 * project's error records. Choosing a record opens the worksheet for it, walks down to the cell at
 * fault and adds a Next button that removes the record and moves on. All state is read and written
 * directly on the Project_2 passed in. SetAcceleratorKeys uses dclip, so it belongs after
 * construction.
 */
package Panels;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import GUI.GUI_2;

import General.DBaseAccess;
import General.ErrorRecord;
import General.Global;
import General.VJClient;

import Menus.PopupMenu;

import Project.EditMoreProjectDetails;
import Project.ProjectTreeList;
import Project.Project_2;
import Project.WSColumnSettings;

import TabPanels.CommonIconsPanel;
import TabPanels.ProjectDetailsPanel;
import TabPanels.ProjectPrecisionsPanel;
import TabPanels.ProjectTabbedPane;

import Vetting.VSTopPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import lwst.LTable;
import lwst.LWindow;

public class ProjectPanel extends JPanel
{
	/**
	 * Project shown and edited by this panel; the listeners use the constructor's proj, which is
	 * the same object.
	 */
	public Project_2 thisProject;
	/**
	 * errorPanel is the flag image that opens errorListPanel, which holds the close image, the
	 * Reset label and the record selector.
	 */
	public JPanel detailsPanel, iconsPanel, errorPanel, errorListPanel, closeButton, printButton;
	public ProjectTabbedPane projectTabbedPane;
	public CommonIconsPanel commonIconsPanel;
	public ProjectDetailsPanel projectDetailsPanel;
	public ProjectPrecisionsPanel projectPrecisionsPanel;
	public JButton windowListButton, saveDefaultsButton;
	public JButton detailsButton = null;
	public JButton wsSettingsButton;
	public JLabel clearErrors;
	public WindowListener windowListener;
	/**
	 * Document clip bound to the section list and the Documents folder under the project's JOBDR
	 * path.
	 */
	public PaperClip dclip;
	/**
	 * Its items are built from proj.errorRecords messages in the same order, so a selected index
	 * is also an index into errorRecords.
	 */
	public JComboBox errorRecordSelector;
	/**
	 * Table most recently located for an error; the Next listener reads this field when clicked,
	 * so it acts on the latest located table.
	 */
	public LTable wsTable;
	
	/**
	 * Only logs in debug mode; super.finalize runs in every case.
	 */
	@Override protected void finalize() throws Throwable
	{
		try
		{
			if(Constants.debugMode) System.out.println("Finalizing ProjectPanel");
		}
		catch(Exception e) { return; }
		finally { super.finalize(); }
	}
	
	/**
	 * Only drops references to children and the project; nothing is removed from the container or
	 * closed here.
	 */
	public void dispose()
	{
		try
		{
			wsTable = null;
			errorRecordSelector = null;
			dclip = null;
			windowListener = null;
			projectPrecisionsPanel = null;
			clearErrors = null;
			detailsButton = null;
			saveDefaultsButton = null;
			windowListButton = null;
			projectDetailsPanel = null;
			commonIconsPanel = null;
			projectTabbedPane = null;
			printButton = null;
			closeButton = null;
			errorListPanel = null;
			errorPanel = null;
			iconsPanel = null;
			detailsPanel = null;
			thisProject = null;
		}
		catch(Exception e) { VJClient.ExceptionError("dispose()", e); }
	}
	
	/**
	 * frameWidth sizes the details area, the precisions panel and the instruction line.
	 */
	public ProjectPanel(Project_2 proj, int frameWidth, int frameDepth)
	{
		thisProject = proj;
		setLayout(new BorderLayout());
		
//-----------------------------------------------------------------------------
//		Icons panel at top of Project
//-----------------------------------------------------------------------------
		
		iconsPanel = new JPanel(null);
		iconsPanel.setVisible(true);
	
	    // The common icons take the background colour of the section list's display settings.
	    commonIconsPanel = new CommonIconsPanel(thisProject, this, true, null, thisProject.editSectionList.td.ds.bgd);
		commonIconsPanel.dataPanel.setBounds(2, 2, 175, 40);
	    iconsPanel.add(commonIconsPanel.dataPanel);
		
//		Project Error flags
		
		errorListPanel = new JPanel(null);
		// errorListPanel uses a null layout, so each child is placed with explicit bounds.
		closeButton = GUI_2.AddImage(errorListPanel, 0, 0, 20, 20, Constants.images + "CloseButton.gif");
		closeButton.addMouseListener
		(new MouseAdapter()
		{
			@Override public void mouseClicked(MouseEvent me)
			{
				errorListPanel.setVisible(false);
			}
		});
		errorListPanel.setBounds(220, 2, 350, 60);
		errorListPanel.setVisible(false);
		
		clearErrors = GUI_2.AddLabel(errorListPanel, 30, 2, 40, 15, "Reset", 10);
		clearErrors.setHorizontalAlignment(SwingConstants.CENTER);
		clearErrors.setBorder(BorderFactory.createLineBorder(Color.red, 2));
		// Reset asks the project to clear its error warnings, sets doRerate and turns collection
		// mode on.
		clearErrors.addMouseListener
		(new MouseAdapter()
		{
			@Override public void mouseClicked(MouseEvent me)
			{
				proj.ClearErrorWarnings();
				proj.doRerate = true;
				proj.SetCollectionMode(true);
			}
		});

		iconsPanel.add(errorListPanel);
		// Overriding setSelectedIndex lets a user's choice and the Next handler's programmatic
		// call run the same jump to the error.
		errorRecordSelector = new JComboBox()
		{
			@Override public void setSelectedIndex(int index)
			{
				// The record is fetched before the super call, so the index must lie within
				// errorRecords.
				ErrorRecord er = (ErrorRecord)proj.errorRecords.get(index);
				String tableName = null;
				int rec = 0;
			
				super.setSelectedIndex(index);
				errorListPanel.setVisible(false);
			
				// A record with wsType -1 only shows its message; errorWarningNumber is left as it
				// was.
				if(er.wsType == -1) // Just a message
				{
					LMessage.ImageInform(Constants.errorFlagFileName, er.message);
					return;
				}
				
				// Remembered so the Next button knows which record to remove.
				proj.errorWarningNumber = index;
				
				// wsType picks the sheet: estimate section by sheetNumber, resource library,
				// section list (message shown at once), or vetting sheet by the subcontract code
				// for sheetNumber.
				if(er.wsType == Constants.ews_fl)
				{
					wsTable = proj.EditEstimateSection(er.sheetNumber);
				}
				
				if(er.wsType == Constants.rcf_fl)
				{
					wsTable = proj.EditResourceLibrary(null);
				}
				if(er.wsType == Constants.codelist_fl)
				{
					wsTable = proj.editSectionList;
					LMessage.ImageInform(proj.frame, Constants.errorFlagFileName, er.message);
				}
				if(er.wsType == Constants.vet_fl)
				{
					LWindow lw = proj.vetting.EditVettingSheet(null, proj.vetting.GetSubcontractCode(er.sheetNumber));
					wsTable = lw.ltable;
				}

				// Setting errorWarningNumber to -1 makes a later Next click return early, because
				// min(-1, size-1) is below zero.
				if(wsTable == null)
				{
					proj.errorWarningNumber = -1;
					LMessage.Inform("Locating this error failed");
					return;
				}
				
//				Handle nested error location
			
				if(er.locations.isEmpty() == false)
				{
					Point loc = (Point)er.locations.get(rec++);

					while(rec < er.locations.size())
					{
						wsTable.SelectCell(loc.x, wsTable.tableModel.ViewColumn(loc.y));
						wsTable = wsTable.EditWUS(loc.x, loc.y).ltable;
						loc = (Point)er.locations.get(rec++);
					}
				
					wsTable.SelectCell(loc.x, wsTable.tableModel.ViewColumn(loc.y));
				}
			
				JTable theTable = wsTable.table;
	
				try
				{
					JComponent dpanel;
					
					// The strip that receives the Next button depends on module type: estimate
					// sheets through lwindow.top, vetting sheets through VSTopPanel, others
					// through WSTopPanel.
					if(wsTable.td.btd.moduleType == Constants.ews_fl)
					{
					    dpanel = ((EWSTopPanel)wsTable.lwindow.top).projectWSTabbedPane.wsetp.dataPanel;
					}
					else
					{
						if(wsTable.td.btd.moduleType == Constants.vet_fl)
						{
						    dpanel = ((VSTopPanel)wsTable.GetWSTopPanel()).vettingWSTabbedPane.vtp.dataPanel;
						    // Vetting sheets always clear sameErrorSheet, so each one gets its own
						    // Next button.
						    wsTable.sameErrorSheet = false;
						}
						else
						{
						    dpanel = ((WSTopPanel)wsTable.GetWSTopPanel()).projectWSTabbedPane.wsetp.dataPanel;
						}
					}

					// True when the previous Next click kept this sheet for the following record;
					// its Next button already exists, so none is added twice.
					if(wsTable.sameErrorSheet == false)
					{
					GUI_2.AddTitledIcon(dpanel, 0, 0, Global.images + "NextErrorWarning.png", "Next", 
						"Remove this and goto Next Error Warning", 0, Global.buttonDeselectedColour).addActionListener
						(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae) // Next Error/ Warning
							{
								ErrorRecord currentError;
								// Clamps the index to the last record; an empty list or an index
								// of -1 ends the handler.
								proj.errorWarningNumber = Math.min(proj.errorWarningNumber, proj.errorRecords.size() -1);
								if(proj.errorWarningNumber < 0) return;
								currentError = (ErrorRecord)proj.errorRecords.get(proj.errorWarningNumber);
								// Fatal records also lower fatalErrorNumber when removed.
								if(proj.errorWarningNumber >= 0 && currentError.isFatal)
								{
									proj.fatalErrorNumber--;
								}
								// On the last record, the errors flag and both counters are
								// cleared, the flag image is hidden and the top-most sheet window
								// is closed.
								if(proj.errorRecords.size() == 1)
								{
									proj.errorsExist = false;
									proj.fatalErrorNumber = proj.errorWarningNumber = 0;
									proj.projectPanel.errorPanel.setVisible(false);
									wsTable.TopMostLTable().lwindow.dispose();
									wsTable.sameErrorSheet = false;
								}
								else
								{
								    // The sheet is reused only for a non-vetting record whose type
								    // matches the record that follows. After removal that record
								    // moves into the same index, so before removal it is read at
								    // errorWarningNumber + 1.
								    if(currentError.wsType != Constants.vet_fl && proj.errorWarningNumber + 1 < proj.errorRecords.size() &&
								       currentError.wsType == ((ErrorRecord)proj.errorRecords.get(proj.errorWarningNumber + 1)).wsType)
								    {
								        // Reuse path: the window is kept and only its worksheet
								        // tables are closed.
								        wsTable.TopMostLTable().CloseAllWSTables();
								        wsTable.sameErrorSheet = true;
								    }
								    else
								    {
								        wsTable.TopMostLTable().lwindow.dispose();
								        wsTable.sameErrorSheet = false;
								    }
								}
						
								// After removal the next record moves into this index, so
								// reselecting it jumps there. With 3 records and index 2, the size
								// becomes 2 and nothing is selected.
								proj.errorRecords.removeElementAt(proj.errorWarningNumber);
								if(proj.errorWarningNumber < proj.errorRecords.size())
								{
									proj.projectPanel.errorRecordSelector.setSelectedIndex(proj.errorWarningNumber);
								}
								proj.SetCollectionMode(true);
							}
						});
					}
							
					// The message is shown over the worksheet's top panel, then focus moves to the
					// table.
					LMessage.ImageInform(wsTable.GetWSTopPanel(), Constants.errorFlagFileName, er.message);
					wsTable.table.requestFocusInWindow();
				}
				catch(Exception e) { VJClient.ExceptionError(e); }
			}
		};
		
		errorRecordSelector.setBounds(0, 20, 350, 25);
		errorListPanel.add(errorRecordSelector);
		
		errorPanel = GUI_2.AddImage(iconsPanel, 180, 2, 40, 40, Constants.images + "ErrorFlag.png");
		errorPanel.addMouseListener
		(new MouseAdapter()
		{			
			// Each click rebuilds the selector from the current records and creates an empty list
			// when errorRecords is null.
			@Override public void mouseClicked(MouseEvent me)
			{
				Vector errors = new Vector();
				
				if(proj.errorRecords == null) proj.errorRecords = new Vector();
				for(int ct = 0; ct < proj.errorRecords.size(); ct++)
				{
					errors.add(((ErrorRecord)proj.errorRecords.get(ct)).message);
				}
				errorRecordSelector.setModel(new DefaultComboBoxModel<>(errors));
				errorListPanel.setVisible(true);
			}
		});
		errorPanel.setVisible(false);
		
        windowListButton = GUI_2.AddButton(iconsPanel, 20, 45, 95, 20, "<html>Window <u>L</u>ist</html>", 
                                           Constants.systemFont, "Go to Window", 76, new ActionListener()
		{
			// Opens the project tree list just below the button.
			@Override public void actionPerformed(ActionEvent ae)
			{
				Point pt = ((JComponent)ae.getSource()).getLocationOnScreen();
				new ProjectTreeList(pt.x, pt.y + ((Component)ae.getSource()).getHeight());
			}
		});

        JCheckBox modify = new JCheckBox("Modify", thisProject.fmt.btd.modifiable);
        modify.setBounds(159, 45, 60, 20);
        modify.setFont(Constants.textFont);
	modify.setForeground(Convert.InvertColour(thisProject.editSectionList.td.ds.bgd));
        modify.setHorizontalTextPosition(SwingConstants.TRAILING);
        modify.addMouseListener
        (new MouseAdapter()
        {
			// The flag is flipped first. With a project password set, a valid password marks the
			// format altered and a failed check flips the flag back. Without a password the flag
			// just flips. setSelected then makes the box match the flag whatever the click did.
			@Override public void mouseReleased(MouseEvent me)
			{
                thisProject.fmt.btd.modifiable = !thisProject.fmt.btd.modifiable;
                if(thisProject.wusPassword.length() > 0)
                {
                    if(thisProject.ValidateProjectPassword((Component)me.getSource(), me.getPoint()))
                    {
                        thisProject.fmt.SetAsAltered();
                    }
                    else
                    {
                        thisProject.fmt.btd.modifiable = !thisProject.fmt.btd.modifiable;
                    }
                }
                
                modify.setSelected(thisProject.fmt.btd.modifiable);
				thisProject.editSectionList.table.requestFocusInWindow();
			}
        });
        iconsPanel.add(modify);
        
		projectTabbedPane = new ProjectTabbedPane(thisProject, 220, 5, 660, 55);
		// A failure while adding the tabbed pane is ignored, and the strip is built without it.
		try { iconsPanel.add(projectTabbedPane.tp); }
		catch(Exception e) { int x = 1; }
		
		// Fixed strip height of 69 pixels; the width of 850 is only preferred.
		iconsPanel.setPreferredSize(new Dimension(850, 69));
		add(iconsPanel, BorderLayout.NORTH);

//-----------------------------------------------------------------------------
//		Details panel at top of Project
//-----------------------------------------------------------------------------
		
		detailsPanel = new JPanel(null);
		detailsPanel.setPreferredSize(new Dimension(frameWidth, 130));
	
		projectDetailsPanel = new ProjectDetailsPanel(thisProject);
		projectDetailsPanel.dataPanel.setBounds(10, 0, 580, 100);
		projectDetailsPanel.dataPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		detailsPanel.add(projectDetailsPanel.dataPanel);

		projectPrecisionsPanel = new ProjectPrecisionsPanel(thisProject);
		// Spans from x=600 to 10 pixels short of frameWidth; a frameWidth of 1000 gives a width of
		// 390. The right-hand buttons start 5 pixels past this panel.
		projectPrecisionsPanel.dataPanel.setBounds(600, 0, frameWidth - 610, 78);
		projectPrecisionsPanel.dataPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		detailsPanel.add(projectPrecisionsPanel.dataPanel);

		add(detailsPanel, BorderLayout.CENTER);
		
		GUI_2.AddButton(detailsPanel, projectPrecisionsPanel.dataPanel.getX() + projectPrecisionsPanel.dataPanel.getWidth() + 5, 0, 130, 25, 
			"<html><u>B</u>ackup Options</html>", 12, 66, 
			new ActionListener()
			{
				// Opens a modal, undecorated dialog centred horizontally under the button. Done
				// marks the defaults changed, disposes the options panel, copies the check box
				// into doBackupFlag and closes the dialog.
				public void actionPerformed(ActionEvent e) // Backup Options
				{
					BackupOptionsPanel op = new BackupOptionsPanel(proj);
					JDialog fr = new JDialog((JFrame)null, true);
					JButton b = new JButton("Done");
					final JCheckBox backupOnClose = new JCheckBox("Backup on Close", proj.doBackupFlag);
					ActionListener al = new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							proj.defaultsChanged = true;
							op.dispose();
							proj.doBackupFlag = backupOnClose.isSelected();
							fr.dispose();
						}
					};
					
					b.addActionListener(al);
					fr.setLayout(new FlowLayout());
					fr.add(op);
					fr.add(backupOnClose);
					fr.add(b);
					fr.setUndecorated(true);
					fr.pack();
					fr.setLocation
					(((JComponent)e.getSource()).getLocationOnScreen().x + ((JComponent)e.getSource()).getWidth()/2 - fr.getWidth()/2, 
					 ((JComponent)e.getSource()).getLocationOnScreen().y + ((JComponent)e.getSource()).getHeight());
					Utilities.AddEscapeAcceleratorKey(fr);
					fr.setVisible(true);
				}
			});
	
		// Vetting users get no MORE button.
		if(!DBaseAccess.IsVettingUser())
		{
			GUI_2.AddButton(detailsPanel, projectPrecisionsPanel.dataPanel.getX() + projectPrecisionsPanel.dataPanel.getWidth() + 5, 25, 130, 25, 
				"<html><u>M</u>ORE...</html>", 12, 77, 
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						new EditMoreProjectDetails(proj);
					}
				});
		}
		
		dclip = new PaperClip(proj.editSectionList, 130, 25, thisProject.JOBDR + "Documents");
		dclip.setLocation(projectPrecisionsPanel.dataPanel.getX() + projectPrecisionsPanel.dataPanel.getWidth() + 5, 50);
		dclip.setVisible(true);
		detailsPanel.add(dclip);

		wsSettingsButton = GUI_2.AddButton(detailsPanel, 
										projectPrecisionsPanel.dataPanel.getX() + projectPrecisionsPanel.dataPanel.getWidth() + 5, 75, 130, 25,
										"WS Settings", 12, 0,
										new ActionListener()
										{
											public void actionPerformed(ActionEvent e) // WS Column Settings
											{
												// Column settings run under the project lock. A
												// failure is reported, and the lock is released in
												// either case. If the lock is not obtained, the busy
												// message is shown.
												if(proj.LockProject())
												{
													try
													{
														new WSColumnSettings(proj);
													}
													catch(Exception ee) { LMessage.Inform(proj.frame, "WS Settings Failed", ee); }
													proj.UnLockProject();
												}
												else thisProject.BusyMessage();
											}
										});
		// Vetting users, and users without permission to change worksheet structure, see the
		// button disabled.
		if(DBaseAccess.IsVettingUser() || !Global.CanModifyWorksheetStructure()) wsSettingsButton.setEnabled(false);
		
		JPanel instruction = new JPanel();
		
		instruction.setPreferredSize(new Dimension(frameWidth, 18));
		instruction.setVisible(true);
		JLabel jl = GUI_2.AddLabel(instruction, 5, 0, frameWidth, 14, "Double click on OR select then press 'Enter' to edit a section", 12);
		jl.setHorizontalAlignment(SwingConstants.CENTER);
		jl.setForeground(Color.red);
		add(instruction, BorderLayout.SOUTH);

//-----------------------------------------------------------------------------
//		End of details panel
//-----------------------------------------------------------------------------
		
		SetDetailsButton(iconsPanel);
		if(DBaseAccess.IsVettingUser())
		{
			// Vetting users cannot toggle Modify and do not see precisions.
			modify.setEnabled(false);
			projectPrecisionsPanel.dataPanel.setVisible(false);
		}
	}

	/**
	 * Binds Alt+Shift+D on the split pane's root pane to a popup over the document clip with three
	 * actions: List calls ShowList(false,false), Add by Browsing calls ShowList(false,true), and
	 * Open by Browsing calls ShowList(true,false).
	 */
	public void SetAcceleratorKeys(Project_2 proj)
	{
		Utilities.SetActionKey(proj.frame.splitPane.getRootPane(), dclip, KeyEvent.VK_D, 
							   InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, "Docs", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				final Object list[] = {"List;76;1", "Add by Browsing;65;1", "Open by Browsing;79;1"};
				ActionListener alist[] = 
				{
					new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							dclip.ShowList(false, false);
						}	
					},
					new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							dclip.ShowList(false, true);
						}	
					},
					new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							dclip.ShowList(true, false);
						}	
					}
				};

				PopupMenu pum = new PopupMenu(list, alist);
				
				// The first entry is preselected and the popup takes focus, so the keyboard can
				// drive it at once.
				pum.getSelectionModel().setSelectedIndex(0);
				pum.show(dclip, 10, 10);
				pum.requestFocusInWindow();
			}
		});
	}

	/**
	 * Picks the arrow image and tooltip from displayDetailsFlag and shows or hides detailsPanel to
	 * match. A click flips the flag, rebuilds the button by calling this method again,
	 * revalidates, repaints and saves the project defaults.
	 */
	void SetDetailsButton(final JPanel panel)
	{
		String fname;
		String tip;

		if(thisProject.displayDetailsFlag)
		{
			fname = "DownArrow.gif";
			tip = "Hide Project Details";
			detailsPanel.setVisible(true);
		}
		else
		{
			fname = "RightArrow.gif";
			tip = "Show Project Details";
			detailsPanel.setVisible(false);
		}
		// Removing the old button keeps a single icon; otherwise each toggle would stack another
		// one at the same spot.
		if(detailsButton != null) panel.remove(detailsButton);
		detailsButton = GUI_2.AddIcon(panel, 3, 53, 12, 12, Global.images + fname, tip);
		detailsButton.addActionListener
		(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				thisProject.displayDetailsFlag = !thisProject.displayDetailsFlag;
				SetDetailsButton(panel);
				thisProject.frame.validate();
				validate();
				repaint();
				thisProject.SaveDefaults();
			}
		});
	}		
}
