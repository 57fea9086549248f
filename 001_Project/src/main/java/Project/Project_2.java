package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import FileUtilities.CreateZipFile;
import FileUtilities.FileUtilities_2;

import GUI.BoxPanel;
import GUI.CCSDialog;
import GUI.LButton;
import GUI.LDialog;
import GUI.LLabel;
import GUI.LPanel;
import GUI.LRadioButton;
import GUI.LTextField;
import General.Global;
import General.SystemColours;
import General.SystemFonts;
import General.VJClient;
import General.VarList;

import Panels.BackupOptionsPanel;
import Panels.ProjectBasePanel;
import Panels.ProjectPanel;

import Printing.CashFlow;
import Printing.ProjectPrintSelection;

import TabPanels.CommonIconsPanel;
import Tables.EditRCL;
import Tables.SectionListTable;

import Vetting.Vetting_2;
import Worksheets.ItemCosts;
import Worksheets.RCQTY;
import Worksheets.Resources;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import lwst.DataTableEditor;
import lwst.LTable;
import lwst.LWindow;
import lwst.TableColumnParameters;
import lwst.TableData;
import lwst.TableList;

public class Project_2 {

	public Project_2 thisProject = null;

	public byte[] completedStatus;

	public boolean checkCompletedStatus = true;

	public Resources resourceLocation = null;

	public TimerTask resourcesTask = null;	
	public TimerTask syncTask = null;

	public Timer syncTimer = null;

	public int frameWidth = 750;
	public int frameDepth = 600;

	public JLabel creditPanel;
	public JLabel statusPanel;
	public JLabel status1Panel; 
	public JLabel status2Panel; 
	public JLabel projectCostPanel; 	
	public JLabel stopStartLabel;

	public PRECISIONS precisions;

	public SectionListTable editSectionList;

	public ElementCostTable elementCostTable;

	public CCSDialog editVariableDialog = null;
	public ProjectPanel projectPanel;
	public ProjectBasePanel projectBasePanel;

	public Element[] element;
	public BillAssignments ba;
	public DirectAssignments da;
	public OHAssignments ohAssignments;

	public Vetting_2 vetting = null;
	public CashFlow cf;
	public EditRCL editRCL = null;
	public TableList tableList = new TableList();

	public LWindow frame;

	public CommonIconsPanel commonIconsPanel;
	
	public JButton windowListButton;
	public JButton saveDefaultsButton;
	public JButton	detailsButton = null;

	public TableData fmt;
	public TableData alternateFmt;
	public PrintOptions printOptions;
	public ProjectAccessControl accessControl;
	public Resources localResources;
	public Resources externalResources;

	public Vector assignmentsLog = new Vector();
	public Vector errorRecords = new Vector();
	public String externalProjectName;
	 
	public ItemCosts itemCosts;

	public VarList varList; 

	public RCQTY rcQty;
	public JButton insertWSTemplateButton;
	public JButton helpFileButton;
	public Variables variables;
	public DynamicVariables dv;	 
	public Currencies currencies;
	public SystemFonts font = new SystemFonts();	
	
	public SystemColours colour = new SystemColours();	

	public CostCategories costCat;
	public CollectionRegister collectionRegister = new CollectionRegister(this);

	public JCheckBox syncCheckBox;

	public RecalcMonitor recalcMonitor;
	public ProjectPrintSelection pps;

	public StartStopButton startStopButton = new StartStopButton();

	public boolean defaultsChanged = false;
	public boolean collectDistributions = true;
	public boolean collectRCUsage = true;
	public boolean isLocked;
	public boolean updateParent = true;	
	public boolean askForExternalLibrary = true;
	public boolean errorsExist = false;
	public boolean minimiseFlag;
	public boolean printCSVFile;
	public boolean masterUpdateFlag;

	public boolean masterJobFlag;

	public boolean includeWUSFlag;
	public boolean rerateFlag;
	public boolean doBackupFlag;
	public boolean inUseFlag;
	public boolean displaySectionTotalsFlag = true;
	public boolean useSubcategoryMarkups;

	public boolean useCCDistributions;
	public boolean ccOHProrataToCC = false;
	public boolean includeSubTotals = true;
	public boolean lockedFlag;
	public boolean initiallyShowRCListPanel;
	public boolean displayDetailsFlag = true;
	public boolean alteredFlag = false;
	public boolean startEWSFlag;
	public boolean subBillItemsOnlyFlag;
	public boolean misformedBillItemsFlag;
	public boolean excludeEnhancedLines;	
	public boolean excludeEnhancedSummaryDetails;
	public boolean includeSubItemsFlag;
	public boolean includeJobCode = true;
	public boolean includePrintedLines = true;
	public boolean includeCompanyName = true;
	public boolean includeIOItemReferences = true;
	public boolean useManualReferences = false;
	public boolean insertBQReferences = false;
	public boolean includeColumnHeadings = true;
	public boolean addingNewResources = false;
	public boolean excludeHiddenColumns = false;
	public boolean updateFormulas = false;
	public boolean checkForNonExistentComposites;
	public boolean excludeSummaryNotes;
	public boolean excludeDocumentsFromBackup = false;
	public boolean excludeBackupsFromBackup = false;
	public boolean excludeDrawingsFromBackup = false;
	public boolean excludeRates = false;
	public boolean excludeQuantities = false;
	public boolean excludeCollectionTotals = false;
	public boolean excludeOHDistributions = false;
	public boolean generalReports = true;
	public boolean doRerate;
	public boolean showExternalLibrary = false;
	public boolean irregularOGAssignments = false;
	public boolean excludeBackups = false;
	public boolean savingResources = false;
	public boolean includeCCDistributions[];
	public boolean applyBillItemOHFlag = true;
	public boolean excludeMhrsColumn;
	public boolean hashOHExists = false;
	public boolean includeMarkups = false;
	public boolean includeCCBreakdowns = false;
	public boolean excludePrintedBlankLines = false;
	public boolean syncProject = false;
	
 
	public double gfa;
	public double version;
	public double ohCost;
	public double getdistribCost;
	public double ohFactor;
	public double ohMhrs;
	public double ohMhrsFactor = 1.0;
	public double toDistribute;
	public double toReceiveDistribution;
	public double ccDistributionFactor;
	public double ccMarkup[];
	public double ccOHMarkup[];
	public double ccOHPerc[] = new double[20];

	public String jobCode;
	public String JOBDR;

	public String lockUser = "";
	public String title;
	public String subTitle; 
	public String location; 
	public String bidCurrency;
	public String estimators;
	public String sectionsTitle;
	public String jobNumber;
	public String costBaseDate;
	public String alternateColumnHeading;
	public String password;
	public String projectMeasureUnit = "GFA";
	public String pageNoPrefix;
	public String recursiveComposite = "";
	public String assignColumnName = "ASSIGN";
	public String ohColumnName = "OH";

	public String excludeHiddenList;
	public String includeHiddenList;

	public String syncBackupFolder = Global.preferences.backupFolder;

	public long lastTimeElementCostsCollected;

	public String vetFolder;
	public String collectionFile;

	public String printCSVFileName;
	public String ccList;	// list of values in cc column
	public String ccNames;	// list of names in cost category column

	public String currencySymbol = "$";
	
	public String wusPassword = "";

	public int listptr;

	public int previewFlag;
	public int printOption;
	public int RCSelectorCount;
	public int bqPageNumber;
	public int summaryColumnMapping[] = null;
	public int sectionColumnMapping[] = null;
	public int maximumCollectionLevel = 3;
	public int progressivePreviewFlag;
	public int minimumWorksheetWidth;
	
	public int vettingFlag;
	public int passesDuringRerate;
	public int consecutivePageNoStart = 0;
	public int pass;
	
	public int ewsFirstFrozenColumn;
	public int ewsLastFrozenColumn;
	public int vsFirstFrozenColumn;
	public int vsLastFrozenColumn;
	
	public int errorWarningNumber = -1;
	public int fatalErrorNumber = 0;

	public int currentLockMode;
	public String controlFileName;
	public String importClipfileTemplate = "";

	public String master_rc;
	public short RCColumn;
	public short BQRefColumn;
	public short CCColumn;
	public short DescriptionColumn;
	public short ScdeColumn;
	public short FlagColumn;
	public short UnitColumn;
	public short RateColumn;
	public short QtyColumn;


	public short maximumRWUSNesting;
	public short currentRWUSNesting;

	public boolean result = false;
	public boolean busyFlag = false;
	public boolean abortFlag = false;
	public boolean includeVettingFlag = false;
	public boolean printAccountName = true;

	public String resultMessage;

	Timer timer;
	TimerTask task;

	public String destFolder;
	public String selectedFile;
	public int backupType;
	
	public int ccNumber;
	public int subcategoryNumber = Global.maximumSubcategoryNumber;
	
	public String firstChoice = Global.exportFolder;

	public String printedAccountName;
	
	public long lastModified;
	
	public MouseListener printListener;
	public MouseListener recalcListener;

	public Project_2(String jobcode)
	{
		jobCode = jobcode;

		JOBDR = Global.projectsFolder+"/"+jobCode+".Dir/";

		accessControl = new ProjectAccessControl(this);

		ioFile versionControl = new ioFile(SetProjectFileName("Control"));
		versionControl.OpenReadOnly();
		// The first 17 characters of the control file's first line are skipped and the rest is
		// read as the version number, so a first line of 17 characters or fewer throws here and
		// the project is never constructed.
		version = Convert.StringToDouble(versionControl.get_line().substring(17));
		versionControl.close();

		// These per-category arrays hold 14 entries, while ccOHPerc is sized 20 at its
		// declaration; any index into them must stay within its own length.
		ccMarkup = new double[14];
		ccOHMarkup = new double[14];
		includeCCDistributions = new boolean[14];
		
		precisions = new PRECISIONS();
	}

	@Override
	protected void finalize() throws Throwable 
	{
		try
		{
			if (Constants.debugMode)
				System.out.println("Project finalized - "+title);
		}
		catch (Exception e)
		{
		}
		finally
		{
			super.finalize();
		}
	}

	public void dispose()
	{

		if (task != null)
			task.cancel();
		task = null;

		if (timer != null)
			timer.cancel();
		timer = null;

		startStopButton = null;
		pps = null;
		recalcMonitor = null;

		syncCheckBox = null;

		collectionRegister = null;

		costCat = null;

		colour = null;

		font = null;

		currencies = null;

		dv = null;

		variables = null;

		helpFileButton = null;

		insertWSTemplateButton = null;

		rcQty = null;

		varList = null;


		itemCosts = null;

		errorRecords = null;

		assignmentsLog = null;

		localResources = null;
		externalResources = null;

		accessControl = null;

		printOptions = null;

		fmt = null;
		alternateFmt = null;

		detailsButton = null;

		saveDefaultsButton = null;

		windowListButton = null;

		commonIconsPanel = null;

		frame = null;

		tableList = null;

		editRCL = null;

		cf = null;

		vetting = null;

		ohAssignments = null;

		da = null;

		ba = null;

		element = null;

		// projectBasePanel is dereferenced without a null check, so dispose must only be called
		// after the base panel has been assigned, and calling dispose twice throws here.
		projectBasePanel.dispose();
		projectBasePanel = null;

		projectPanel = null;

		editVariableDialog = null;
		elementCostTable=null;

		editSectionList = null;

		precisions = null;

		stopStartLabel = null;

		projectCostPanel = null;  	

		status2Panel = null; 

		status1Panel = null;

		statusPanel = null;
		creditPanel = null;

		// The sync timer is cancelled after the panels are released; cancelling it stops future
		// runs of its tasks, but a run already in progress still sees the fields above as null.
		if (syncTimer != null)
			syncTimer.cancel();
		syncTimer = null;

		if (resourcesTask != null)
			resourcesTask.cancel();
		resourcesTask = null;

		if (syncTask != null)
			syncTask.cancel();
		syncTask = null;

		resourceLocation = null;

		thisProject = null;

		Utilities.DoGarbageCollection();
		
	}

	public class StartStopButton extends JButton
	{
		public boolean abort = false;

		public StartStopButton()
		{
			// This thread only registers the abort listener and then sleeps forever; it ends only
			// when sleep is interrupted, so each StartStopButton keeps one live thread for as long
			// as nothing interrupts it.
			new Thread()
			{
				@Override
				public void run() 
				{
					ActionListener al = new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e) 
						{
							// Pressing the button only raises the abort flag; it is never cleared
							// here, so whoever polls it must reset it before the next run.
							abort = true;
						}
					};

					try
					{
						addActionListener(al);
						while (true)
						{
							sleep(2000);
						}
					}
					catch (Exception e)
					{
						return;
					}
				}
			}.start();

			setPreferredSize(new Dimension(20,20));

			setOpaque(true);

			setBackground(Color.green);
		}
	}

	/**
	 * Each log entry is a five-element Vector in the order id, item reference, direction, outgoing
	 * amount, incoming amount; readers depend on that order.
	 */
	public void AddAssignmentLog(String id,String iref,String dir,double out,double in)
	{
		Vector v = new Vector();
		v.add(id);
		v.add(iref);
		v.add(dir);
		v.add(new Double(out));
		v.add(new Double(in));

		assignmentsLog.add(v);
	}

	// method to add an rc to the local table not present in table when invoked
	// ltable = the rc selector table being used
	// code is the RC code to be added
	// theResources is the table from which the RC has been selected

	public boolean AddRC(LTable ltable,String code,Resources theResources)
	{
		try
		{
			boolean addFlag = true;
			TableData td = theResources.td;

			// Nothing is done when the code is already in the local table, and true is still
			// returned, so callers cannot tell "added" from "already present".
			if (localResources.Find(code,0) == -1)
			{
				int rColumn = 0;

				int columnNumber = 0;

				TableColumnParameters wsParms = theResources.td.cp;
				TableColumnParameters wsp = localResources.td.cp;

				Vector rcVectors = new Vector();

				Vector newLine = new Vector();
				Vector headVector = new Vector();

				String widthList = "";

				theResources.Find(code,0);

				// The new line is built column by column in the local table's layout, matching
				// each local heading to a column of the source table; unmatched columns get an
				// empty string so the line keeps the local width.
				for (int col = 0;col < localResources.td.btd.colnum;col++)
				{
					int wsCol;
					if ((wsCol = wsParms.FindColumn(wsp.lcolumn[col].heading)) >= 0)
					{
						// Quantity and cost are left blank rather than copied, so the added
						// resource carries its rate but none of the source's quantity or cost.
						if (wsCol == wsParms.QtyColumn || wsCol == wsParms.CostColumn)
						{
							newLine.add("");
						}
						else
						{
							newLine.add(theResources.currentResource.get(wsCol));
						}

						if (wsCol == wsp.RateColumn)
						{
							rColumn = columnNumber;

							// check for dependent resources
							Object o = theResources.currentResource.get(wsCol);

							// A rate held as a Vector marks a composite; its entries from index 1
							// onward are component rows whose resource codes are added first by
							// recursion, and a component already in the local table ends that
							// branch.
							if (o.getClass().getName().equals(Vector.class.getName()))
							{
								Vector comp = (Vector)o;

								for (int ct=1;ct<comp.size();ct++)
								{
									Vector rc = (Vector)comp.get(ct);
									
									// Component codes are read using the selector table's RC
									// column index, not the source table's, so both tables must
									// place the RC code in the same column.
									String rcode = (String)rc.get(ltable.td.cp.RCColumn);
									
									if (rcode.length() > 0)
										AddRC(ltable,rcode,theResources);
								}
							}
						}
						headVector.add(wsp.lcolumn[col].heading);
						// Column widths are passed to the editor as a comma-separated list scaled
						// by 10, for example widths 8 and 12 give "80,120,"; only matched columns
						// contribute, so the list can be shorter than the headings.
						widthList += Integer.toString((wsp.lcolumn[col].cwidth*10))+",";

						columnNumber++;
					}
					else
					{
						newLine.add("");
						headVector.add("");
					}
				}

				rcVectors.add(newLine);

				// Unless the preference suppresses it, the user sees and may edit the new line
				// first; a refusal leaves the table unchanged yet still returns true.
				if (!Global.preferences.doNotConfirmAddingNewRC)
					addFlag = DataTableEditor.EditData(ltable,ltable.lwindow.getWidth(),50,"Confirm New Resource",headVector,rcVectors,widthList,rColumn);

				if (addFlag)
					localResources.td.tableData.add(newLine);
			}
			return true;
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("During ADDRC",e);
			return false;
		}
	}

	public String BackUp(boolean choose,boolean inform,int type)
	{
		try
		{
			Project_2 proj = this;

			final int width = 600;
			final int depth = 300;

		final Vector excludeList = new Vector();
		
		final BackupOptionsPanel optionsPanel = new BackupOptionsPanel(this);

		// A project in use elsewhere is not backed up at all; the empty return is the same as for
		// a cancelled or failed backup.
		if (accessControl.IsProjectInUse())
		{
			BusyMessage(String.format("backing up Project '%s'",jobCode));
			return "";
		}

		backupType = type;

		// An altered project always forces the zipped type, whatever type the caller asked for.
		if (alteredFlag)
			backupType = 0;

		destFolder = Global.preferences.backupFolder;

		// The default name includes day, month, two-digit year and AM/PM marker, so a second
		// backup in the same half-day gets the same name.
		selectedFile = jobCode+" "+Utilities.FormattedDate("dd-MM-yy a");

		result = true;

		if (choose && !Constants.isShuttingDown)
		{
		final LRadioButton rb1 = new LRadioButton("A Copy of",backupType == 1,0,null);
		final LRadioButton rb2 = new LRadioButton("Zipped",backupType != 1,0,null);

		rb1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				rb2.setSelected(false);
			}
   		});

		rb2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				rb1.setSelected(false);
			}
   		});

		final LTextField destPath,destFile;
		
		BoxPanel bp = new BoxPanel(true,width,depth,5,"",
									new BoxPanel(true,width,75,5,"",
												new LPanel(width,25,new LLabel("BackupType",0,0,null)),
												new LPanel(width,25,rb1),
												new LPanel(width,25,rb2)
									),
									new BoxPanel(true,width,75,5,"",
												new LLabel("Destination for Backup",0,0,null),
												new BoxPanel(false,width,25,5,"",null,
															destPath = new LTextField("Folder",100,destFolder,20,null),
															new LButton("Browse",100,25,new ActionListener()
															{
													   			@Override
																public void actionPerformed(ActionEvent e)
																{
													   				String newFolder = FileUtilities_2.ChooseFolder(frame,FileUtilities_2.GetParentPath(destFolder));
													   				if (newFolder.length() > 0)
																	{
													   					destFolder = newFolder;
																		destPath.jtf.setText(destFolder);
																	}
																}
													   		})
												),
												new BoxPanel(false,width,25,5,"",null,
														destFile = new LTextField("Filename",100,selectedFile,20,null),
														null
												)
									),
									new BoxPanel(false,width,50,5,"",optionsPanel, 
												new LButton("Cancel",100,30,new ActionListener()
												{
									   				@Override
													public void actionPerformed(ActionEvent e)
													{
									   					result = false;
									   					Global.ldlg.dispose();
													}
									   			}),
												new LButton("BackUp",100,30,new ActionListener()
												{
									   				@Override
													public void actionPerformed(ActionEvent e)
									   				{
									   					selectedFile = destFile.jtf.getText();
									   					destFolder = destPath.jtf.getText();

									   					if (rb1.isSelected())
									   						backupType = 1;
									   					else
									   						backupType = 0;

									   					result = true;
									   					Global.ldlg.dispose();
									   				}
									   			})
								))
								;
									
		// The folder field is disabled, so the destination can change only through Browse, which
		// also updates destFolder directly.
		destPath.jtf.setEnabled(false);
									
		Global.ldlg = new LDialog(width,depth,"Backing Up '"+jobCode+"'",bp,true);
		Global.ldlg.setLocationRelativeTo(frame);
		Global.ldlg.setVisible(true);
		Global.ldlg = null;
		}

		if (result)
		{
			String copiedFolder = "";
			
			try
			{
				backup: 
				{
					// This loop keeps asking until an existing folder is chosen; choosing nothing
					// leaves the labelled block with result still true, so the finally block
					// reports success although nothing was written.
					while (true)
					{
						if (FileUtilities_2.FileExists(destFolder))
						{
							// break out of while loop if folder exists
							break;
						}
						else
						{
							LMessage.Inform(frame,"Backup Folder is Unavailable - Choose Another");
							destFolder = FileUtilities_2.ChooseFolder(frame,"");
							if (destFolder.equals(""))
							{
								break backup;
							}
						}
					}

					// From here destFolder holds the full target path without extension, and that
					// changed value stays in the field after this call.
					destFolder += "/" + selectedFile;

					switch (backupType)
					{
						case 1:
							busyFlag = true;
							// A copy backup first deletes any existing target of the same name, so
							// a repeated backup replaces the earlier one instead of merging into
							// it.
							FileUtilities_2.DeleteFile(destFolder);
							result = FileUtilities_2.CopyFolder(JOBDR,destFolder,"","","");

							if (inform && !Constants.isShuttingDown)
							{
								if (result)
									LMessage.Inform(frame,"Backup Successful");
								else
									LMessage.Inform(frame,"Backup NOT Successful");
							}
							
							busyFlag = false;
							
							copiedFolder = destFolder;
							
							break backup;

						default:
							busyFlag = true;

							if (optionsPanel.docs.isSelected())
								excludeList.add(DocumentsFolderName());

							if (optionsPanel.dwgs.isSelected())
								excludeList.add(DrawingsFolderName());

							if (optionsPanel.backups.isSelected())
								{
								excludeList.add(JOBDR+"Backup");
								excludeList.add(JOBDR+"TimedBackup");
								excludeList.add(JOBDR+"Schedules/TimedBackup");
								}

							// Only the informing path waits for the zip and returns its file name;
							// the shutdown path zips synchronously but returns an empty string,
							// and the normal silent path zips on a background thread, so busyFlag
							// stays true and result is not updated from the zip until that thread
							// ends.
							if (inform)
							{
								Notify("Backing Up Project");
								CreateZipFile zipFile = new CreateZipFile(JOBDR,destFolder+".estzip",Global.projectsFolder+System.getProperty("file.separator"),excludeList.toArray(),statusPanel,status1Panel);
								result = zipFile.result;		
								busyFlag = false;
								return zipFile.zipFileName;
							}
							else if (Constants.isShuttingDown)
							{
								new CreateZipFile(JOBDR,destFolder+".estzip",Global.projectsFolder+System.getProperty("file.separator"),excludeList.toArray(),null,null);
								busyFlag = false;
							}
							else
							{
								
								new Thread()
								{
									@Override
									public void run()
									{
										new CreateZipFile(JOBDR,destFolder+".estzip",Global.projectsFolder+System.getProperty("file.separator"),excludeList.toArray(),null,null);
										busyFlag = false;
									}
								}.start();
							}
							
							
							break backup;
					}
				}
			}
			catch (Exception e)
			{
				VJClient.ExceptionError("Project BACKUP Failed",e,true);
			}
			finally
			{
				// With the informing zip path this runs before the early return, so the message
				// reflects the zip result; with the background thread it reflects only that the
				// zip was started.
				if (result)
					Notify("Backup Completed");
				else
					Notify("Backup Failed");
			}

			return copiedFolder;
		}

		return "";
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Project Backup Failed",e,true);
		}
		return "";
	}
}
