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
import Common.OldTextAttributes;
import Default.ImportXLSOptions;
import Dialogs.ShuffleProjectOptions;
import FileUtilities.ObjectFile;
import GUI.GUI_2;
import GUI.LCheckBox;
import General.DBaseAccess;
import General.ErrorRecord;
import General.Estimator;
import General.EstimatorDefaults;
import Message.WorkbookMessage;
import Panels.EWSTopPanel;
import Panels.RCListPanel;
import Panels.TemplatesPanel;
import Panels.VariablesListPanel;
import Panels.WSBottomPanel;
import Panels.WSTopPanel;
import Printing.PrintDocument;
import Printing.PrintWorksheet;
import Printing.ProjectReports;
import Tables.EWSTable;
import Tables.TableHeaderMouseListener;
import Tables.WUSTable;
import Tables.Worksheet;
import TeldaTor.TableSettings;
import TeldaTor.WSParms;
import TeldaTor.WSSettings;
import Worksheets.Formula;
import Worksheets.Item;
import cryptic.Cryptic;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.nio.file.FileSystems;
import java.util.Arrays;
import java.util.Date;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import lwst.ErrorList;
import lwst.LColumn;
import lwst.LookUpSettings;
import lwst.MyTableModel;

public class Project_2 {

	/**
	 * Set to this only in the finally block of Open, so methods that go through thisProject
	 * (CalculateItemCosts, CollectDisbursements, CollectElementDistributions, ExpandComposite
	 * callers and others) need Open to have run first; dispose sets it back to null.
	 */
	public Project_2 thisProject = null;

	/**
	 * One byte per possible section, allocated in Open with Estimator.numberOfElements entries.
	 * LoadCompletedStatus and SaveCompletedStatus read and write the whole array to
	 * ItemCosts/CompletedStatus; a missing file is created filled with the character '0'.
	 */
	public byte[] completedStatus;

	/**
	 * The polling thread started in Open only looks at the CompletedStatus file time while this is
	 * true; Recalculate clears it for its whole run and sets it again in its finally block.
	 */
	public boolean checkCompletedStatus = true;

	/**
	 * Open points this at the same Resources object as localResources; ResourceChecker compares
	 * the two references every 10 seconds and warns once if they stop matching.
	 */
	public Resources resourceLocation = null;

	/**
	 * resourcesTask is the periodic check created by ResourceChecker and syncTask the folder copy
	 * scheduled by SyncProject; Close and dispose cancel both.
	 */
	public TimerTask resourcesTask = null;	
	public TimerTask syncTask = null;

	/**
	 * Returned by SyncProject when syncing is on, otherwise null; cancelled in Close and dispose.
	 */
	public Timer syncTimer = null;

	/**
	 * frameWidth is passed to ProjectBasePanel when Open builds the project window.
	 */
	public int frameWidth = 750;
	public int frameDepth = 600;

	/**
	 * Status labels of the project window: Notify writes statusPanel and clears status1Panel,
	 * SubNotify writes status1Panel, and both fall back to Constants.status while the labels are
	 * null.
	 */
	public JLabel creditPanel;
	public JLabel statusPanel;
	public JLabel status1Panel; 
	public JLabel status2Panel; 
	public JLabel projectCostPanel; 	
	public JLabel stopStartLabel;

	/**
	 * Decimal places for quantities, rates and costs, defaulting to 4, 2 and 2 in GetDefaults;
	 * GetPrecision maps the column codes 'q', 'r' and 'c' onto these three values.
	 */
	public PRECISIONS precisions;

	/**
	 * The section list shown as the project window's main canvas; its selected row is where
	 * ImportXLSWorkbook inserts sections, and its selected rows choose which sections
	 * ShuffleSections processes.
	 */
	public SectionListTable editSectionList;

	/**
	 * Per-section costs: Recalculate and RecalculateSection push each section total in through
	 * UpdateElementCost, UpdateElements reads them back, and ShowProjectCost stores the project
	 * total in its projectCost.
	 */
	public ElementCostTable elementCostTable;

	public CCSDialog editVariableDialog = null;
	public ProjectPanel projectPanel;
	public ProjectBasePanel projectBasePanel;

	/**
	 * Per-section data indexed by section number minus one, allocated in Open with
	 * Estimator.numberOfElements slots; UpdateElements creates and refreshes one entry for each
	 * section-list row, and collection keeps each section's ItemCosts here.
	 */
	public Element[] element;
	/**
	 * Assignment registers filled during pass 1 of collection: ba holds bill assignments made with
	 * '>>' in the assign column and is searched by bill reference, da holds direct '>' sources and
	 * '<' targets and is searched by name; pass 2 and printing read them back.
	 */
	public BillAssignments ba;
	public DirectAssignments da;
	public OHAssignments ohAssignments;

	/**
	 * Closed in Close; GenerateErrorRecord uses its FindSCStatus to turn a file extension into a
	 * sheet number.
	 */
	public Vetting_2 vetting = null;
	public CashFlow cf;
	public EditRCL editRCL = null;
	/**
	 * Worksheet tables opened from this project; CloseAllWSTables walks its slots up to
	 * maximumTableNumber, and the project measure, query sheet and lookup windows remove their own
	 * table when they close.
	 */
	public TableList tableList = new TableList();

	public LWindow frame;

	public CommonIconsPanel commonIconsPanel;
	
	public JButton windowListButton;
	public JButton saveDefaultsButton;
	public JButton	detailsButton = null;

	/**
	 * The section list data loaded from the Codelist file: row n holds section n+1, whose code
	 * sits in the "CO" column and whose name sits in the description column.
	 */
	public TableData fmt;
	public TableData alternateFmt;
	/**
	 * Created in Open from includeMarkups and includeCCBreakdowns; collection reads
	 * includeMarkups, detailFlag and includeCCBreakdowns from it to decide which markups and bill
	 * assignments are gathered.
	 */
	public PrintOptions printOptions;
	/**
	 * Guards the project and its files: LockProject and UnLockProject for the whole project,
	 * LockFile with 100 plus a section number while that section is edited, printed or exported,
	 * 1000 plus a section index while its saved item costs are read, and
	 * Constants.completedStatus_fl for the completed status file.
	 */
	public ProjectAccessControl accessControl;
	/**
	 * Open starts both pointing at one library loaded from the project's Resources file;
	 * externalResources is replaced by another project's library when the MRC file or
	 * SetExternalLibrary names one.
	 */
	public Resources localResources;
	public Resources externalResources;

	/**
	 * Each entry is a Vector of [assignment id, bill reference, direction ("<<", ">>" or ">"),
	 * amount sent, amount received], added by AddAssignmentLog and cleared at the start of
	 * CollectDistributions.
	 */
	public Vector assignmentsLog = new Vector();
	/**
	 * ErrorRecord objects: fatal records are inserted at the top and the others at index
	 * fatalErrorNumber, just below the fatal block; SaveErrorRecords and LoadErrorRecords keep it
	 * on disk together with the two counters.
	 */
	public Vector errorRecords = new Vector();
	/**
	 * Name of the project whose library supplies externalResources; Open reads it from the MRC
	 * file and a full Close writes it back there.
	 */
	public String externalProjectName;
	 
	/**
	 * Project-wide cost totals; CollectElementDistributions subtracts a section's previous totals
	 * before recollecting it and adds the new ones after, so the sum stays current when one
	 * section is collected again.
	 */
	public ItemCosts itemCosts;

	/**
	 * Named assignment variables with four value slots: slot 0 gathers cost sent with '>name',
	 * slot 1 the cost of the '<name' rows that receive it, slot 2 an optional override for slot 1,
	 * and slot 3 the ratio slot 0 / slot 1 worked out after pass 1.
	 */
	public VarList varList; 

	/**
	 * Resource quantities gathered by CollectRCUsage and ExplodeRWUS, one entry per localResources
	 * row.
	 */
	public RCQTY rcQty;
	public JButton insertWSTemplateButton;
	public JButton helpFileButton;
	public Variables variables;
	public DynamicVariables dv;	 
	public Currencies currencies;
	public SystemFonts font = new SystemFonts();	
	
	public SystemColours colour = new SystemColours();	

	/**
	 * Cost categories supplying subcategory markups and CC validation; cleared at the start of
	 * each collection.
	 */
	public CostCategories costCat;
	public CollectionRegister collectionRegister = new CollectionRegister(this);

	public JCheckBox syncCheckBox;

	/**
	 * Background recalculation monitor created near the end of Open: currentSection is -1 when
	 * idle, tags of 101 plus a section index mark sections waiting for recalculation, and
	 * Recalculate switches it off while it runs.
	 */
	public RecalcMonitor recalcMonitor;
	public ProjectPrintSelection pps;

	/**
	 * Green 20 by 20 button whose press sets its abort flag; created with the project so it exists
	 * before any collection calls requestFocusInWindow on it.
	 */
	public StartStopButton startStopButton = new StartStopButton();

	/**
	 * When set, Close calls SaveDefaults a second time.
	 */
	public boolean defaultsChanged = false;
	/**
	 * When false, CollectDistributions returns at once and Open loads the previously saved item
	 * costs instead; SetCollectionMode and SetAsAltered switch it, and a finished collection
	 * leaves it on whenever errors remain.
	 */
	public boolean collectDistributions = true;
	/**
	 * Set by SetAsAltered and at the start of collection; CollectRCUsage clears it when it has
	 * run.
	 */
	public boolean collectRCUsage = true;
	/**
	 * Mirrors the IsLocked file, read in Open and written by SetProjectLock; Delete and
	 * EditSectionList refuse to work while it is set.
	 */
	public boolean isLocked;
	public boolean updateParent = true;	
	public boolean askForExternalLibrary = true;
	/**
	 * Set by every GenerateErrorRecord and CreateErrorRecord(TableData ...) call and cleared by
	 * ClearErrorWarnings; Recalculate stops early when library validation sets it.
	 */
	public boolean errorsExist = false;
	public boolean minimiseFlag;
	public boolean printCSVFile;
	public boolean masterUpdateFlag;

	public boolean masterJobFlag;

	public boolean includeWUSFlag;
	public boolean rerateFlag;
	/**
	 * Read from DEFAULTS; Close(true) backs the project up when it is set, and Delete clears it
	 * before disposing the project window.
	 */
	public boolean doBackupFlag;
	public boolean inUseFlag;
	public boolean displaySectionTotalsFlag = true;
	public boolean useSubcategoryMarkups;

	/**
	 * When set, CollectItemDisbursement applies no overhead flag of its own and CalculateItemCosts
	 * adds no markup; CollectDistributions then works out ccOHPerc when ccOHProrataToCC is also
	 * set.
	 */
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
	/**
	 * Recalculate returns at once unless this is set or fatal errors exist; SetAsAltered and
	 * ChangeVettingSetting set it, and Recalculate clears it when it finishes.
	 */
	public boolean doRerate;
	public boolean showExternalLibrary = false;
	/**
	 * Cleared at the start of pass 1 and tested after it; when it was set during the pass,
	 * CollectDistributions runs AdjustOHForIrregularAssignments before fixing ohFactor.
	 */
	public boolean irregularOGAssignments = false;
	public boolean excludeBackups = false;
	public boolean savingResources = false;
	/**
	 * Per cost centre, whether overhead may be distributed to it; sized 14 in the constructor and
	 * read and written for ccNumber entries.
	 */
	public boolean includeCCDistributions[];
	/**
	 * When set, pass 2 adjusts the overhead a '<' target carries in from its assignment source
	 * according to the target's own OH flag.
	 */
	public boolean applyBillItemOHFlag = true;
	public boolean excludeMhrsColumn;
	public boolean hashOHExists = false;
	/**
	 * Stored in DEFAULTS and copied into printOptions.includeMarkups by Open; collection reads the
	 * printOptions copy, and SaveDefaults writes that copy back.
	 */
	public boolean includeMarkups = false;
	public boolean includeCCBreakdowns = false;
	public boolean excludePrintedBlankLines = false;
	/**
	 * When set, Open starts a timer that mirrors the project folder into syncBackupFolder, and
	 * Close runs one last copy.
	 */
	public boolean syncProject = false;
	
 
	/**
	 * Project measure, taken from the value-column total when the Project Measure window closes
	 * and kept in DEFAULTS.
	 */
	public double gfa;
	/**
	 * Number parsed from the Control file by the constructor; Open uses it to apply upgrades to
	 * projects last closed by older program versions.
	 */
	public double version;
	/**
	 * Overhead moved out of items by OH flags in CollectDisbursement: '=' adds the row's cost and
	 * markup, '+' and '-' subtract the signed amount; reset at the start of collection.
	 */
	public double ohCost;
	public double getdistribCost;
	/**
	 * Share of overhead each unit of receiving cost gets: toDistribute divided by
	 * toReceiveDistribution, worked out after pass 1 and again after pass 2. With 50,000 to
	 * distribute over 400,000 of receiving cost it is 0.125.
	 */
	public double ohFactor;
	/**
	 * Manhours of items whose OH flag '=' turns them into overhead, gathered while markups are
	 * included.
	 */
	public double ohMhrs;
	/**
	 * 1 plus ohMhrs divided by all collected manhours, set in pass 2 when markups are included; 50
	 * overhead hours over 1,000 item hours give 1.05. Saved by SaveItemCosts.
	 */
	public double ohMhrsFactor = 1.0;
	/**
	 * Running totals of overhead to hand out and of cost eligible to receive it, reset by
	 * CollectElementDistributions(int, int).
	 */
	public double toDistribute;
	public double toReceiveDistribution;
	/**
	 * Passed to each section's CalculateOverheads after pass 2 and saved by SaveItemCosts.
	 */
	public double ccDistributionFactor;
	/**
	 * Markup percentage per cost-centre index, sized 14; GetDefaults reads ccNumber values into
	 * it, so ccList can hold at most 13 codes.
	 */
	public double ccMarkup[];
	public double ccOHMarkup[];
	/**
	 * 20 factors, reset to 1.0 on each collection; with CC distributions made pro rata to cost
	 * centres, each included centre gets the total overhead put divided by the total received and
	 * the others get 0. Kept in DEFAULTS as 20 lines.
	 */
	public double ccOHPerc[] = new double[20];

	public String jobCode;
	/**
	 * Project folder path, projectsFolder/jobCode.Dir/ with a trailing slash, so every project
	 * file name is built by plain concatenation.
	 */
	public String JOBDR;

	/**
	 * Stored encrypted in DEFAULTS and decrypted when loaded.
	 */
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
	/**
	 * Heading for the project measure, "GFA" unless DEFAULTS gives another.
	 */
	public String projectMeasureUnit = "GFA";
	public String pageNoPrefix;
	public String recursiveComposite = "";
	/**
	 * Headings of the assignment and overhead columns, looked up by name in each worksheet; kept
	 * in DEFAULTS and reset to these defaults when blank.
	 */
	public String assignColumnName = "ASSIGN";
	public String ohColumnName = "OH";

	public String excludeHiddenList;
	public String includeHiddenList;

	/**
	 * Starts as the preferences backup folder and is replaced by the DEFAULTS value; a non-empty
	 * value is reported through Global.SendHit at the end of GetDefaults.
	 */
	public String syncBackupFolder = Global.preferences.backupFolder;

	public long lastTimeElementCostsCollected;

	public String vetFolder;
	public String collectionFile;

	public String printCSVFileName;
	/**
	 * Codes are compared by their first two characters; FindInList gives a 1-based position, so
	 * subtracting one gives the cost-centre index, and codes not in the list fall back to index
	 * ccNumber.
	 */
	public String ccList;	// list of values in cc column
	public String ccNames;	// list of names in cost category column

	public String currencySymbol = "$";
	
	/**
	 * Encrypted password guarding worksheets, empty meaning none; ValidateProjectPassword compares
	 * the decrypted form, and Open clears it for projects older than version 4.037.
	 */
	public String wusPassword = "";

	public int listptr;

	public int previewFlag;
	public int printOption;
	public int RCSelectorCount;
	public int bqPageNumber;
	public int summaryColumnMapping[] = null;
	public int sectionColumnMapping[] = null;
	/**
	 * Nesting depth below which CollectWSDisbursement applies full item disbursement; deeper
	 * sheets only add their plain item costs. Defaults to 3 and can be overridden from DEFAULTS.
	 */
	public int maximumCollectionLevel = 3;
	public int progressivePreviewFlag;
	public int minimumWorksheetWidth;
	
	public int vettingFlag;
	public int passesDuringRerate;
	/**
	 * When non-zero, PrintBQSections sets the page counter to this value minus one before the
	 * bills are printed.
	 */
	public int consecutivePageNoStart = 0;
	/**
	 * Collection pass, 1 or 2: pass 1 registers assignment sources and targets, pass 2 retrieves
	 * them, and the printing methods set 2.
	 */
	public int pass;
	
	public int ewsFirstFrozenColumn;
	public int ewsLastFrozenColumn;
	public int vsFirstFrozenColumn;
	public int vsLastFrozenColumn;
	
	public int errorWarningNumber = -1;
	/**
	 * Count of fatal error records, and also the index at which non-fatal records are inserted.
	 */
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

	/**
	 * Shared outcome flag: the BackUp dialog buttons, the ConfirmRecalculate buttons and
	 * Recalculate all write it.
	 */
	public boolean result = false;
	/**
	 * Set while a backup copies or a recalculation runs; Close(true) waits while it is set.
	 */
	public boolean busyFlag = false;
	/**
	 * Set by AbortPrinting.
	 */
	public boolean abortFlag = false;
	/**
	 * When set, pass 1 adds the collected vetting adjustment to the overhead-receiving cost.
	 */
	public boolean includeVettingFlag = false;
	public boolean printAccountName = true;

	public String resultMessage;

	Timer timer;
	TimerTask task;

	/**
	 * Working state for BackUp: destination folder (the file name is appended to it once the
	 * backup starts), file name, and type, 1 meaning a folder copy and any other value a zip.
	 */
	public String destFolder;
	public String selectedFile;
	public int backupType;
	
	/**
	 * Number of entries in ccList plus one; index ccNumber collects costs whose code is not in the
	 * list.
	 */
	public int ccNumber;
	public int subcategoryNumber = Global.maximumSubcategoryNumber;
	
	public String firstChoice = Global.exportFolder;

	public String printedAccountName;
	
	public long lastModified;
	
	public MouseListener printListener;
	public MouseListener recalcListener;

	/**
	 * Reads only what is needed before opening; defaults, libraries and windows are loaded later
	 * by Open.
	 */
	public Project_2(String jobcode)
	{
		jobCode = jobcode;

		// Projects folder "/data/P" and job code "J1" give "/data/P/J1.Dir/".
		JOBDR = Global.projectsFolder+"/"+jobCode+".Dir/";

		accessControl = new ProjectAccessControl(this);

		// The first line of the Control file holds the version from its 18th character on; Close
		// rewrites the file with the running program version, so this is the version that last
		// closed the project.
		ioFile versionControl = new ioFile(SetProjectFileName("Control"));
		versionControl.OpenReadOnly();
		version = Convert.StringToDouble(versionControl.get_line().substring(17));
		versionControl.close();

		// Fixed at 14 entries, which bounds the ccNumber that GetDefaults may read.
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

	/**
	 * Releases timers and references when the project closes; Close calls it last.
	 * projectBasePanel is disposed directly, so it must have been built by Open.
	 */
	public void dispose()
	{

		// Tasks and timers are cancelled before their references are dropped so nothing runs again
		// afterwards.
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

		// Requests garbage collection once every reference has been cleared.
		Utilities.DoGarbageCollection();
		
	}

	/**
	 * Button carrying an abort flag: the constructor starts a thread that adds a listener setting
	 * abort on each press and then sleeps in a loop, ending only if a sleep throws.
	 */
	public class StartStopButton extends JButton
	{
		public boolean abort = false;

		public StartStopButton()
		{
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
	 * Records one assignment movement for reporting, in the layout described for assignmentsLog;
	 * amounts are boxed as Double.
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

			// Nothing is added when the code already exists in the local library; the method
			// returns true in that case and when the user declines, and false only after an
			// exception.
			if (localResources.Find(code,0) == -1)
			{
				int rColumn = 0;

				int columnNumber = 0;

				// wsParms describes the source library's columns and wsp the local one; columns
				// are matched by heading, so a local column only gets data when the source has the
				// same heading.
				TableColumnParameters wsParms = theResources.td.cp;
				TableColumnParameters wsp = localResources.td.cp;

				Vector rcVectors = new Vector();

				Vector newLine = new Vector();
				Vector headVector = new Vector();

				String widthList = "";

				// Positions theResources.currentResource on the chosen code so its cells can be
				// copied below.
				theResources.Find(code,0);

				for (int col = 0;col < localResources.td.btd.colnum;col++)
				{
					int wsCol;
					if ((wsCol = wsParms.FindColumn(wsp.lcolumn[col].heading)) >= 0)
					{
						// Quantity and cost are left blank so the new entry brings only its
						// descriptive and rate data.
						if (wsCol == wsParms.QtyColumn || wsCol == wsParms.CostColumn)
						{
							newLine.add("");
						}
						else
						{
							newLine.add(theResources.currentResource.get(wsCol));
						}

						// In the rate column, rColumn keeps the position among matched columns so
						// the confirmation editor knows which column holds the rate.
						if (wsCol == wsp.RateColumn)
						{
							rColumn = columnNumber;

							// check for dependent resources
							Object o = theResources.currentResource.get(wsCol);

							// A Vector in the rate cell is a built-up composite; each of its rows
							// after the first that names a resource is added first, recursively,
							// so the parts exist in the local library before the composite.
							if (o.getClass().getName().equals(Vector.class.getName()))
							{
								Vector comp = (Vector)o;

								for (int ct=1;ct<comp.size();ct++)
								{
									Vector rc = (Vector)comp.get(ct);
									
									String rcode = (String)rc.get(ltable.td.cp.RCColumn);
									
									if (rcode.length() > 0)
										AddRC(ltable,rcode,theResources);
								}
							}
						}
						headVector.add(wsp.lcolumn[col].heading);
						// Widths are scaled by ten for the editor's comma-separated width list.
						widthList += Integer.toString((wsp.lcolumn[col].cwidth*10))+",";

						columnNumber++;
					}
					else
					{
						// Columns absent from the source stay blank and do not advance
						// columnNumber, so rColumn counts matched columns only.
						newLine.add("");
						headVector.add("");
					}
				}

				rcVectors.add(newLine);

				// The user may edit the line before it is added, unless preferences skip the
				// confirmation.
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

	/**
	 * Backs the project folder up as a plain copy (type 1) or a zip (any other type) and returns
	 * the copied folder's path for a copy, the zip name when inform is set, and "" otherwise. With
	 * choose set, and not while shutting down, a modal dialog lets the user pick type, folder,
	 * name and exclusions; without it the preferences folder and a dated name are used.
	 */
	public String BackUp(boolean choose,boolean inform,int type)
	{
		try
		{
			Project_2 proj = this;

			final int width = 600;
			final int depth = 300;

		final Vector excludeList = new Vector();
		
		final BackupOptionsPanel optionsPanel = new BackupOptionsPanel(this);

		// A project in use by another session is not backed up.
		if (accessControl.IsProjectInUse())
		{
			BusyMessage(String.format("backing up Project '%s'",jobCode));
			return "";
		}

		backupType = type;

		// A project with unsaved alterations is always zipped, whatever type was asked for.
		if (alteredFlag)
			backupType = 0;

		destFolder = Global.preferences.backupFolder;

		// Default name: the job code, a space, and the date in dd-MM-yy form followed by the AM/PM
		// marker.
		selectedFile = jobCode+" "+Utilities.FormattedDate("dd-MM-yy a");

		// Preset so the backup goes ahead when no dialog is shown.
		result = true;

		if (choose && !Constants.isShuttingDown)
		{
		// The two radio buttons are kept exclusive by their listeners rather than by a button
		// group.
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
													   				// The chooser opens at the parent of the current
													   				// folder; an empty answer keeps the old folder.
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
									   					// Cancel leaves result false, so nothing is backed
									   					// up.
									   					result = false;
									   					Global.ldlg.dispose();
													}
									   			}),
												new LButton("BackUp",100,30,new ActionListener()
												{
									   				@Override
													public void actionPerformed(ActionEvent e)
									   				{
									   					// BackUp reads the typed name and folder and the
									   					// chosen type, then closes the dialog.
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
									
		// The folder field is read-only, so only Browse can change it.
		destPath.jtf.setEnabled(false);
									
		// Modal: blocks until one of the buttons disposes Global.ldlg.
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
				// A labelled block lets the folder loop and the switch leave straight to the
				// finally notice.
				backup: 
				{
					// This loop keeps asking until an existing folder is chosen; choosing nothing
					// ends the backup as failed.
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
								result = false;
								break backup;
							}
						}
					}

					// The chosen name becomes the last path element for both kinds of backup.
					destFolder += "/" + selectedFile;

					switch (backupType)
					{
						case 1:
							busyFlag = true;
							// An earlier copy with the same name is removed before copying.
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

							// The option boxes add the documents, drawings and all backup folders
							// to the zip's exclusion list.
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

							// With inform the zip is written on this thread with progress on the
							// status labels and its name returned; the finally block still shows
							// the result notice.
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
								// While shutting down the zip is written on this thread without
								// progress display.
								new CreateZipFile(JOBDR,destFolder+".estzip",Global.projectsFolder+System.getProperty("file.separator"),excludeList.toArray(),null,null);
								busyFlag = false;
							}
							else
							{
								
								// Otherwise the zip is written on a new thread, which clears
								// busyFlag when it finishes, and the method goes on at once.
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

/**
 * Logs the current stack trace and tells the user that another session or edit blocks the
 * operation.
 */
public void BusyMessage()
{
   LMessage.ErrorLog("Another User OR Editing session prevents this Operation", Thread.currentThread().getStackTrace());
   LMessage.Inform(frame, "Another User/Edit prevents this Operation");
}

/**
 * Same, naming the blocked operation in both the log and the message, for example "backing up
 * Project 'J1'".
 */
public void BusyMessage(String suffix)
{
   LMessage.ErrorLog("Another User OR Editing session prevents " + suffix, Thread.currentThread().getStackTrace());
   LMessage.Inform(frame, "Another User/Edit prevents " + suffix);
}

/**
 * Prices the resources behind one rate workup cell: ExplodeRWUS turns the nested sheet at (row,
 * col) into resource quantities scaled by factor, then each non-zero quantity is multiplied by the
 * resource rate and added to ic under its cost centre. Example: 10 hours of a labour resource at
 * 25 adds 250; with a 10% markup and CC distributions off, 25 more goes to ccAdjustment.
 */
public void CalculateItemCosts(TableData thews, int row, int col, double factor, ItemCosts ic, String whichRateColumn, boolean includeMarkup)
{
   try
   {
      // A fresh RCQTY so only this cell's quantities are priced.
      RCQTY    rcQty = new RCQTY(thisProject);
      ExplodeRWUS(thews, row, col, factor, rcQty);

      for (int ct = 0; ct < thisProject.localResources.GetSize(); ct++)
      {
         if (rcQty.qty[ct] == 0.0)    continue;
         thisProject.localResources.ParseRecord(ct);
         // Composite entries (code starting "+") are skipped; the explosion already broke them
         // into their parts.
         if (thisProject.localResources.cc.startsWith("+"))   continue;
         // The cost centre comes from the first two letters of the resource's CC code; position 1,
         // the first code in ccList, also counts the quantity as manhours unless the code
         // continues with "ES".
         int position = Utilities.FindInList(thisProject.localResources.cc.substring(0, 2), ccList);
         if (position == 0)   position = ccNumber;
         if (position == 1 && !thisProject.localResources.cc.substring(2).equals("ES"))  ic.mhrsQty += rcQty.qty[ct];
         double theRate = 0;
         // A named rate column, when given, replaces the resource's default rate for pricing.
         if (whichRateColumn == null) theRate = thisProject.localResources.rate;
         else
         {
            int rcol = thisProject.localResources.td.FindColumn(whichRateColumn);
            theRate = thisProject.localResources.td.GetValue(ct, rcol);
         }
         double itemCost = rcQty.qty[ct] * theRate;
         ic.cost[position - 1] += itemCost;
         // Markup is added per item only when cost-centre distributions are off; subcategory
         // markups replace the per-centre ones when they are enabled.
         if (includeMarkup && !useCCDistributions)                                // check for ccAdjustment
         {
            double mup = 0;
            if (useSubcategoryMarkups) mup = costCat.GetSubcategoryMarkup(thisProject.localResources.cc);
            else mup = ccMarkup[position - 1];
            ic.ccAdjustment[position - 1] += (itemCost * mup / 100.0);
         }
      }
      // Costs of unknown resources go to the non-distributable slot, and the unresourced costs and
      // manhours gathered by the explosion are added as they are.
      ic.cost[ccNumber] += rcQty.nullValue;
      for (int ct = 0; ct <= ccNumber; ct++)  ic.cost[ct] += rcQty.unresourcedCCCost[ct];
      ic.mhrsQty += rcQty.unresourcedMhrs;
      rcQty = null;
   } catch (Exception e)
   {
      LMessage.ExceptionError(e, Constants.debugMode);
   }
}

/**
 * Default table files used for new sheets, named JOBDR + jobCode + ".SectionDefaults" and likewise
 * for cost, rate and quantity sheets, each opened as a fresh TableData.
 */
public TableData DefaultSectionTableData()
{
   return new TableData(String.format("%s%s.SectionDefaults", JOBDR, jobCode), true);
}

public TableData DefaultCostTableData()
{
   return new TableData(String.format("%s%s.CostDefaults", JOBDR, jobCode), true);
}

public TableData DefaultRateTableData()
{
   return new TableData(String.format("%s%s.RateDefaults", JOBDR, jobCode), true);
}

public TableData DefaultQuantityTableData()
{
   return new TableData(String.format("%s%s.QuantityDefaults", JOBDR, jobCode), true);
}

/**
 * Switches the project between estimate and vetted figures and returns false with a busy message
 * when the project cannot be locked. In the library, turning on copies VetRate into PURCH/P (or
 * the rate column when there is none) and turning off copies EstRate back; composites and rows
 * with an empty source cell are left alone.
 */
public boolean ChangeVettingSetting(boolean showOn)
{
   // This method works with EWS table data vectors directly

   TableData defaultEWStd = DefaultSectionTableData();
   // Read before any section changes, so turning vetting off can restore the default cost formula.
   String ewsDefaultCostFormula = defaultEWStd.cp.lcolumn[defaultEWStd.cp.CostColumn].forms;

   if (LockProject())
   {
      if (localResources.td.FindColumn("VetRate") >= 0)                         // if vetting rates exist and need replacing
      {
         int vetRateColumn = localResources.td.FindColumn("VetRate");
         int purchPriceColumn = localResources.td.FindColumn("PURCH/P");
         int destRateColumn;
         if (purchPriceColumn >= 0) destRateColumn = purchPriceColumn;
         else destRateColumn = localResources.td.cp.RateColumn;
         int sourceRateColumn;
         if (showOn) sourceRateColumn = vetRateColumn;
         else sourceRateColumn = localResources.td.FindColumn("EstRate");

         for (int row = 0; row < localResources.td.Size(); row++)
         {
            if (localResources.IsComposite(row))                                    continue;
            if (localResources.td.GetString(row, sourceRateColumn).isEmpty()) continue;
            localResources.td.Set(row, destRateColumn, localResources.td.GetString(row, sourceRateColumn));
         }
         localResources.td.Save();
         // Set so that the Recalculate call at the end does not return straight away.
         doRerate = true;
      }

      for (int element = 1; element <= fmt.Size(); element++)
      {
         // Sections without a saved worksheet are skipped.
         if (!EWSExists(element)) continue;
         EWSTable ews = new EWSTable(this, element);
         if (ews.td.FindColumn("VetAdj") >= 0)
         {
            doRerate = true;                                                   // the sections' costs are worked out again below
            int estCostColumn = ews.td.FindColumn("EstCost");
            int costColumn = ews.td.FindColumn("COST");
            // On first use EstCost is added, placed where COST is shown, and made hidden,
            // protected and non-printable; both column indexes are then looked up again.
            if (estCostColumn < 0) // add a column to the model and to the data vector
            {
               ews.td.cp.lcolumn[costColumn].forms = "";
               // The model is pointed at the current data vectors before the column is added.
               ews.tableModel.data = ews.td.tableData;                     // reset the model data
               ews.tableModel.AddColumn("EstCost", "COST");                // update everything else in tableModel. and td
               ews.tableModel.MoveColumn("EstCost", ews.tableModel.ViewColumn(costColumn));
               estCostColumn = ews.td.FindColumn("EstCost");
               costColumn = ews.td.FindColumn("COST");                     // EstCost now stands where COST stood
               ews.td.cp.lcolumn[estCostColumn].protect = true;
               ews.td.cp.lcolumn[estCostColumn].printable = false;
               ews.tableModel.SetColumnVisibility("EstCost", false);
            }

            // On: each row's cost moves into EstCost and COST becomes EstCost plus VetAdj; off:
            // the cost moves back and COST gets the default formula again.
            if (showOn) // move COST into EstCost and make COST = EstCost + VetAdj
            {
               for (int row = 0; row < ews.Size(); row++)
               {
                  Vector rowVector = (Vector) ews.td.tableData.get(row);
                  rowVector.setElementAt(rowVector.get(costColumn), estCostColumn);
                  rowVector.setElementAt("", costColumn);
               }
               ews.td.cp.lcolumn[costColumn].forms = "([EstCost]+[VetAdj])*@OMIT()";
            } else
            {
               for (int row = 0; row < ews.Size(); row++)
               {
                  Vector rowVector = (Vector) ews.td.tableData.get(row);
                  rowVector.setElementAt(rowVector.get(estCostColumn), costColumn);
                  rowVector.setElementAt("", estCostColumn);
               }
               ews.td.cp.lcolumn[costColumn].forms = ewsDefaultCostFormula;
            }
            ews.td.SetAsAltered();                                             // so that Close saves the changed columns
         }
         // Every opened section is closed whether or not it has a VetAdj column.
         ews.Close();
      }
      UnLockProject();
      // Unlocks first, then recalculates the whole project with the swapped figures.
      Recalculate(false);
      return true;
   } else BusyMessage();
   return false;
}

/**
 * Offers to restore a file from JOBDR/Backup when its backup is more than 10 seconds newer than
 * the live file. A live copy saved at 12:00:00 and a backup saved at 12:00:15 differ by 15,000 ms,
 * so the user is asked; both files must exist.
 */
public void CheckBackup(String fileDescription, String suffix)
{
   String backupFile = JOBDR + "Backup/" + jobCode + suffix;
   String masterFile = JOBDR + jobCode + suffix;
   if (FileUtilities_2.FileExists(masterFile) && FileUtilities_2.FileExists(backupFile) && FileUtilities_2.LastModified(backupFile) > 
          FileUtilities_2.LastModified(masterFile)
                + 10000 && LMessage.Confirm(frame, "The Backup File for " + fileDescription + " is newer than the Current data file<br>Do you want to RESTORE the Backup"))
   {
      if (!FileUtilities_2.CopyFile(backupFile, masterFile))
         LMessage.Inform(frame, "Restoration of Backup failed<br>Use the Worksheet->Restore option");
   }
}

/**
 * Reloads the completed flags when the status file was written after the given time stamp.
 */
public void CheckCompletedStatus(long currentTimeStamp)
{
   if (new File(String.format("%sItemCosts/CompletedStatus", JOBDR)).lastModified() > currentTimeStamp) LoadCompletedStatus();
}

/**
 * Reloads each section's saved ItemCosts/<index> file written after timeStamp, so costs collected
 * by another session appear here; a timeStamp of 0 loads every file present.
 */
public void CheckItemCosts(long timeStamp)
{
   FileInputStream fis = null;
   ObjectInputStream ois = null;

   for (int section = 0; section < editSectionList.Size(); section++)
   {
      File f = new File(String.format("%sItemCosts/%d", JOBDR, section));
      if (!f.exists() || f.lastModified() <= timeStamp) continue;                 // no file or not changed since timeStamp

      // The lock is tried up to six times, a second apart; the counter ends at -1 only when every
      // try failed, and then the file is not read.
      int it = 5;                                                             // try 5 times then give up
      try
      {
         while (!accessControl.LockFile(1000 + section) && it-- > 0) Thread.currentThread().sleep(1000);
         if (it >= 0)
         {

            fis = new FileInputStream(f);
            ois = new ObjectInputStream(fis);

            element[section].itemCosts = (ItemCosts) ois.readObject();
            // The stored costs are tied back to this project, including their assigned-in and
            // assigned-out parts.
            element[section].itemCosts.thisProject = this;
            if (element[section].itemCosts.assignedIn != null) element[section].itemCosts.assignedIn.thisProject = this;
            if (element[section].itemCosts.assignedOut != null) element[section].itemCosts.assignedOut.thisProject = this;

            ois.close();
            fis.close();
         }
         accessControl.UnLockFile(1000 + section);
      } catch (Exception e)
      {
         accessControl.UnLockFile(1000 + section);
         // A failed read switches collection mode on so the costs are gathered again.
         SetCollectionMode(true);
      }
   }
}

/**
 * Empties the error list, resets both counters and hides the error panels; projectPanel must
 * exist.
 */
public void ClearErrorWarnings()
{
   errorRecords.clear();
   errorsExist = false;
   fatalErrorNumber = 0;
   projectPanel.errorListPanel.setVisible(false);
   projectPanel.errorPanel.setVisible(false);
}

/**
 * Closes the project; mode true is a full close that waits for busy work, writes the MRC file and
 * may back up, while false skips those steps. In both cases defaults, dynamic variables, the
 * program version, altered resources and error records are saved, the project leaves the project
 * list and dispose runs last.
 */
public void Close(boolean mode)
{
   try
   {
      Notify("Closing - " + jobCode);

      if (recalcMonitor != null && Global.preferences.enableBackgroundRecalculations)
      {
         recalcMonitor.AbortRecalc();
         recalcMonitor.Close();
      }

      if (mode)      // Close(true)=Full close Close(false)=Close without backup
      {
         // busy control only applies to full close, not backup.
         int ct = 0;
         // Checks once a second; every 30 checks the user is asked, RETRY restarts the count and a
         // refusal closes anyway.
         while (busyFlag)
         {
            try
            {
               Thread.sleep(1000);         // ask again after 30 seconds
               if (++ct == 30)               if (!LMessage.Confirm(frame, "Cannot close Project because it is busy - RETRY?")) break;
               else ct = 0;
            } catch (Exception e)
            {
               break;
            }
         }
      }
      if (resourcesTask != null) resourcesTask.cancel();
      vetting.Close();
      SaveDefaults();
      dv.Save();
      // The running version goes to the Control file, which the constructor reads on the next
      // open.
      ioFile versionControl = new ioFile(SetProjectFileName("Control"));
      versionControl.Create();
      versionControl.OpenReadWrite();
      versionControl.put_line(Global.programVersion);
      versionControl.close();

      if (projectBasePanel != null) projectBasePanel.timer.cancel();

      String message = "<b>Project : " + jobCode + "</b>Defaults have been altered! <br><br>Do you want to SAVE the changes?";
      if (defaultsChanged) SaveDefaults();
      CloseAllWSTables();

      // save altered resources and keep a timed backup copy
      if (localResources != null && localResources.td != null && localResources.td.btd.alteredFlag)
      {
         localResources.td.Save();
         // The copy goes under TimedBackup, in a folder named after the library file, one file per
         // yy-MM-dd-HH-mm stamp; Open restores from that folder when the library fails to load.
         FileUtilities_2.CopyFile(localResources.td.dataFilename, String.format("%sTimedBackup/%s/%s", JOBDR, FileUtilities_2.GetPathFilename(localResources.td.dataFilename), Utilities.FormattedDate("yy-MM-dd-HH-mm")));
      }

      SaveErrorRecords();
      if (mode)
      {
         if (externalProjectName != null)
         {
            ioFile iof = new ioFile(SetProjectFileName("MRC"));
            iof.Create();
            if (iof.OpenReadWrite())
            {
               iof.put_line(externalProjectName);
               iof.close();
            }
         }
         // The backup uses the preference settings for the dialog and type and does not report its
         // result.
         if (doBackupFlag) BackUp(Global.preferences.confirmProjectBackupFlag, false, Convert.BooleanToInt(Global.preferences.compressProjectBackup));
      }
      accessControl.dispose();
      Estimator.projectList.Remove(jobCode);
      Global.currentProject = null;
      Utilities.CollectGarbage();

      if (syncTimer != null) syncTimer.cancel();
      if (syncTask != null) syncTask.cancel();
      // One last folder sync runs after the timer is cancelled.
      if (syncProject) new DoSync();

   } catch (Exception e)
   {
      VJClient.ExceptionError(e);
   } finally
   {
      // The status display is left alone when a backup may still be using it.
      if (!doBackupFlag) Constants.status.Hide();
      EndNotify();
      dispose();
   }
}

/**
 * Disposes each windowed table through its window and closes the others directly, clearing every
 * slot.
 */
public void CloseAllWSTables()
{
   for (int ct = 0; ct < tableList.maximumTableNumber; ct++)
   {
      if (tableList.table[ct] == null) continue;
      if (tableList.table[ct].lwindow != null)
      {
         tableList.table[ct].lwindow.dispose();
      } else
      {
         tableList.table[ct].Close();
      }
      tableList.table[ct] = null;
   }
}

public String CodeListFileName()
{
   return SetProjectFileName("Codelist");
}

public String CodeListParmFileName()
{
   return SetProjectFileName("CodelistParms");
}

/**
 * Rewrites a worksheet file saved in the old format in place. The old stream holds a Double
 * version, a WSSettings, a WSParms and a Vector whose first element repeats the settings; the
 * first three are read only to reach the Vector, which ConvertOldDataVector turns into a TableData
 * saved under the same name. Returns false after reporting any failure.
 */
public boolean ConvertOldFormat(String filename)
{
   try
   {
      FileInputStream fis = new FileInputStream(filename);
      ObjectInputStream ois = new ObjectInputStream(fis);

      double versionNumber = (Double) ois.readObject();
      Object o = ois.readObject();
      WSSettings wss = (WSSettings) o;
      o = ois.readObject();
      WSParms wsp = (WSParms) o;
      Vector vf = (Vector) ois.readObject();

      ois.close();
      fis.close();

      Vector settings = (Vector) ((Vector) vf.get(0)).clone();
      TableData newTableDataFormat = ConvertOldDataVector(vf);
      LTable x = new LTable(newTableDataFormat, "");

      int col = -1;

      newTableDataFormat.dataFilename = filename;
      newTableDataFormat.Save(filename);

      return true;
   } catch (Exception e)
   {
      VJClient.ExceptionError("ConvertOldFormat", e);
      return false;
   }
}

/**
 * Converts an old-format project: clears a stale lock, locks, zips a backup, then converts the
 * section list, the library and each existing section file, stopping at the first failure. The
 * Backup folder is removed afterwards and the outcome reported; the project is unlocked in every
 * case.
 */
public boolean ConvertProject()
{
   boolean result = true;                                                      // by default can convert
   Estimator.UnlockProject(jobCode, false);
   if (!LockProject())
   {
      LMessage.Inform(Global.mainWindow, "Project is in Use so cannot convert<br>Cannot Open this Project");
      return false;
   }

   try
   {
      excludeHiddenColumns = LMessage.Confirm(Global.mainWindow, "Exclude all HIDDEN Columns?");
      // Type 2 without a dialog or report, so the zip is written on a background thread.
      BackUp(false, false, 2);
      Notify("Converting Project '" + jobCode + "'");

      excludeHiddenList = "";
      includeHiddenList = "";

      Constants.status.Message(1, "Converting 'Section List'");
      if (!ConvertOldFormat(SetProjectFileName("Codelist"))) result = false;
      else
      {
         Constants.status.Message(1, "Converting 'Resources'");
         if (!ConvertOldFormat(SetProjectFileName("Resources")))          result = false;
         else
         {
            // The converted list is opened to learn how many sections to visit.
            TableData fmt = new TableData(null, SetProjectFileName("Codelist"));
            for (int ct = 1; ct <= fmt.tableData.size(); ct++)
            {
               if (!EWSExists(ct))     continue;
               Constants.status.Message(1, "Converting 'Estimate Section #" + ct + "'");
               if (!ConvertOldFormat(ElementFileName(ct)))
               {
                  result = false;
                  break;
               }
            }
         }
      }
      Constants.status.Message(1, "Removing superceded Backup files");
      FileUtilities_2.DeleteFile(JOBDR + "Backup");                       // remove all Backup files and dirs

      Constants.status.Hide();
      if (!result) LMessage.Inform(Global.mainWindow, "Conversion was UNSUCCESSFUL<br>You must restore the Project backup<br>This Project can from now on only be accessed by Versions prior to 3.0<br>of EstimatorVJ");
      else
      {
         LMessage.Inform(Global.mainWindow, "Conversion was Successful<br>This Project can from now on only be accessed by Version 3.0 or later<br>of EstimatorVJ<br><br><b>YOU MUST NOW RECALCULATE THE PROJECT</b>");
      }
      return result;
   }
   catch (Exception e)    {   VJClient.ExceptionError(e);  }
   finally    {    UnLockProject();   }
   return false;
}

/**
 * Converts cells in place: a Vector cell becomes a converted nested TableData, and a String cell
 * has its old attributes turned into leading tags. A bold, right-aligned "Total" becomes
 * "<r><b>Total"; alignment 1 gives "<r>", 2 gives "<c>", and others add nothing.
 */
public boolean ConvertOldTableData(Vector oldData)
{
   OldTextAttributes ota = new OldTextAttributes();

   for (int row = 0; row < oldData.size(); row++)
   {
      Vector line = (Vector) oldData.get(row);
      for (int col = 0; col < line.size(); col++)
      {
         Object oldCell = line.get(col);
         if (oldCell.getClass() == Vector.class)
         {
            TableData newCell = ConvertOldDataVector((Vector) oldCell);
            line.set(col, newCell);
         }
         if (oldCell.getClass() == String.class)
         {
            StringBuilder newText = new StringBuilder();
            ota.SetUp((String) oldCell);
            if (ota.allignmentSet) switch(ota.allignment)
            {
               case 1:                               // right
                  newText.append("<r>");
                  break;
               case 2:                               // centre
                  newText.append("<c>");
                  break;
               default:
                  break;
            }
            if (ota.bold) newText.append("<b>");
            if (ota.italic) newText.append("<i>");
            if (ota.underline) newText.append("<u>");
            newText.append(ota.GetText());
            line.set(col, newText.toString());
         }
      }
   }
   return true;
}
  
/*******************************************************************************
 *******************************************************************************/

  // Collects the costs, markups, assignments and overheads of one row into ic
  public void CollectDisbursement(TableData td, int row, ItemCosts ic, double factor, boolean ignoreAssignments)
  {
    int muColumn = td.FindColumn("MU");
    int assignColumn = td.FindColumn(assignColumnName);
    int ohColumn = td.FindColumn(ohColumnName);
    ItemCosts itemCosts = new ItemCosts(this);
    
    boolean taggedOH = false;
    
    double getOHCost = 0.0;
    double ccAdjustment = 0.0;
    double ohAmt = 0.0;
    double assignAmt = 0.0;
    double muAmt;
    double qty = td.GetValue(row, td.cp.QtyColumn) * factor;

      // A nested sheet in the rate cell is collected with the row quantity as factor and one in
      // the cost cell with factor 1; its totals stand for this row and nothing below applies. A
      // ">>" flag on this row makes the nested rows ignore their own assignments.
      if (td.IsTableData(row, td.cp.RateColumn))
      {
        CollectDisbursements((TableData)td.Cell(row, td.cp.RateColumn), itemCosts, 0, qty, (td.GetString(row, assignColumn).startsWith(">>")));
        if (ic != null) ic.AddItemCosts(itemCosts);
        return;
      }
      else if (td.IsTableData(row, td.cp.CostColumn))
      {
        CollectDisbursements((TableData)td.Cell(row, td.cp.CostColumn), itemCosts, 0, 1.0, (td.GetString(row, assignColumn).startsWith(">>")));
        if (ic != null) ic.AddItemCosts(itemCosts);
        return;
      }

    String bqRef = td.GetString(row, td.cp.BQRefColumn);
    String cc = td.GetString(row, td.cp.CCColumn);
    double rate = td.GetValue(row, td.cp.RateColumn);

    double cost = td.GetValue(row, td.cp.CostColumn) * factor;
    double adjustedCost = cost;
    
    // Cost-centre index from the CC code; codes not in ccList land in index ccNumber, the
    // non-distributable slot.
    int ccPosition = Utilities.FindInList(cc, ccList) - 1;
    if (ccPosition == -1) ccPosition = ccNumber;  // Non-Distributable
    
    itemCosts.cost[ccPosition] += cost;
    // Only the first cost centre counts manhours, and only for units starting "MHR" or "HR".
    if (ccPosition == 0)
    {
  		String unit = td.GetString(row, td.cp.UnitColumn).toUpperCase();
  		if (unit.startsWith("MHR") || unit.startsWith("HR"))
        itemCosts.mhrsQty += qty;
    }

    // Subcategory markup is taken on quantity times rate: 10 at 20 with a 5% markup adds 10.
    if (useSubcategoryMarkups)
    {
      double mup = costCat.GetSubcategoryMarkup(cc);
      double adjust = qty * rate * mup / 100.0;
      itemCosts.ccAdjustment[ccPosition] += adjust;
      adjustedCost += adjust;
    }
    
    // MU column: empty takes the section's markup when the table is a section worksheet, and "%n"
    // or plain "n" applies n percent. An adjusted cost of 1,000 with "%5" gives 50; text that
    // cannot be read leaves the markup at 0.
    String field = td.GetString(row, muColumn);
    muAmt = 0.0;
    try
    {
      switch (Convert.GetChar(field, 0))
      {
        case 0:
          if (td.btd.moduleType == Global.ews_fl)
            muAmt = adjustedCost * element[td.ElementNumber() - 1].elmu / 100.0;
        break;

  	  	case '%':
  	  		muAmt = adjustedCost * Convert.StringToDouble(field.substring(1)) / 100.0;
  	  	break;

    		default:
  	      muAmt = adjustedCost * Convert.StringToDouble(field) / 100.0;
      }
    }
    catch (Exception e) {}
    adjustedCost += muAmt;
    itemCosts.muAmt[ccPosition] += muAmt;
    
    // Cost eligible to receive overhead, fixed before assignments change adjustedCost.
    double receiveOH = adjustedCost;
    
    // Assign column: "<name" receives a share of what was sent to name in proportion to this row's
    // cost, through the slot 3 ratio from pass 1; ">>ref" sends the marked-up cost to a bill
    // entity and ">name" to a variable, and the sending row loses it. With 500 sent to X and
    // receiving rows costing 2,000, the ratio is 0.25 and a receiving row of 800 gains 200.
    field = td.GetString(row, assignColumn);
    if ((field.length() > 1) && !(ignoreAssignments))
    {
      double adjustment = 0.0;
      String varName = field.substring(1);
      switch (Convert.GetChar(field, 0))
      {
        case '<':
          varList.AddToItem(varName, 1, cost);
          adjustment = varList.GetValue(varName, 3) * cost;
        break;

        case '>':
          if (Convert.GetChar(field, 1) == '>')
          {
            ba.AddToEntity(td.ParentTable(), row, assignColumn, field.substring(2), itemCosts);
          }
          else if (field.length() > 0)
          {
            varList.AddToItem(varName, 0, adjustedCost);
          }
          adjustment = -adjustedCost;
        break;
      }
      assignAmt = adjustment;
      adjustedCost += adjustment;
    }

    // A row with no assign flag and a bill reference pulls in what was assigned to that reference;
    // which parts are added depends on the markup, detail and CC breakdown print options, and the
    // entity is then confirmed as having a destination.
    if (field.equals("") && !(ignoreAssignments) && (ba.entities.size() > 0) && (bqRef.length() > 0))
    {
      // Pull in the amount assigned to this bill reference
      AssignEntity e = ba.FindEntity(bqRef);
      if (e != null)
      {
        if (
            (printOptions.includeMarkups && !(printOptions.detailFlag)) ||
            (printOptions.includeMarkups && printOptions.detailFlag && !(printOptions.includeCCBreakdowns))
           )
        {
          assignAmt += e.GetAssignedAmount();
          AddAssignmentLog(e.id, bqRef, "<<", 0, assignAmt);
        }
                
        if (
            (printOptions.includeMarkups && !(printOptions.detailFlag)) ||
            (printOptions.includeMarkups && printOptions.detailFlag && printOptions.includeCCBreakdowns)
           )
        {
          for (int ct = 0; ct < ccNumber; ct++)
            itemCosts.cost[ct] += e.GetValue(ct); 
          itemCosts.mhrsQty += e.GetManhours();
          cost += assignAmt;
        }
        adjustedCost += assignAmt;
        e.Confirm();
      }
    }
    itemCosts.assignAmt += assignAmt;

    // OH column, read without text attributes: empty takes ohFactor times the adjusted cost; "*w"
    // takes w times that share and no longer counts the row as receiving cost; "+n" or "-n"
    // subtracts the signed value from ohCost; "=" moves the row's cost and markup into ohCost and
    // falls through to the default; other text receives nothing. An adjusted cost of 800, ohFactor
    // 0.125 and "*2" give 200.
    if (!(excludeOHDistributions))
    {
      field = td.GetString(row, ohColumn);
      switch (Convert.GetChar(Utilities.ta.GetText(field), 0))
      {
        case 0:
          ohAmt = adjustedCost * ohFactor;
        break;

        case '*':
        {
          double weight = 0.0;
          if (field.length() > 1)
          {
            weight = Convert.StringToDouble(field.substring(1));
          }
          
          getOHCost += receiveOH * weight;
          ohAmt = adjustedCost * ohFactor * weight;
          receiveOH = 0.0;
        }
        break;

        case '-':
        case '+':
          ohCost -= Convert.StringToDouble(field);

          receiveOH = 0.0;
        break;

        case '=':
          ohAmt = -(cost + muAmt + ccAdjustment);
          ohCost += cost + muAmt + ccAdjustment;
        default:
          receiveOH = 0.0;
        break;
      }
      itemCosts.ohAmt += ohAmt;
      itemCosts.receiveOH += receiveOH;
    }  	

    if (ic != null) ic.AddItemCosts(itemCosts);
  }

/*******************************************************************************
 *******************************************************************************/

  public void CollectDisbursements(TableData data, ItemCosts ic, int level, double factor, boolean ignoreAssignments)
  {
    // Collects every row of a table into ic through CollectDisbursement. At level 0 with markups
    // included, composites are first expanded in the table itself, so the data passed in is
    // changed; the global error list is cleared on each call.
    TableData td = data;
    int muColumn = td.FindColumn("MU");
    int assignColumn = td.FindColumn(assignColumnName);
    int ohColumn = td.FindColumn(thisProject.ohColumnName);
    ItemCosts itemCosts = new ItemCosts(this);
    
    Global.errorList.Clear();

    if ((level == 0) && (printOptions.includeMarkups))
      ExpandComposites(td, level);

    for (int row = 0; row < td.tableData.size(); row++)
    {
      CollectDisbursement(td, row, ic, factor, ignoreAssignments);
    }
  }

/*******************************************************************************
 *******************************************************************************/

  public void CollectDistributions(boolean mode)
  {
    // Sets collection mode first; with false the following call returns at once.
    SetCollectionMode(mode);    
    CollectDistributions();
  }
  
  public void CollectDistributions()
  {
    // Recollects every section in two passes and refreshes the project, section and cost-centre
    // overhead figures. Pass 1 fills the assignment registers and variable totals and gives a
    // first ohFactor; pass 2 collects again with those figures, sets the manhour factor and the
    // final ohFactor and converts each section's raw overhead. Nothing happens when collection
    // mode is off, background recalculation is paused for the duration, and the time taken is
    // printed at the end.
    double val;
    double newFactor;
    long tt = System.currentTimeMillis();
    
    Global.pauseDialog.ShowDummy(true);

    if (!collectDistributions)
    {
      return;
    }

    ClearErrorWarnings();
      
    try
    {
      boolean df = printOptions.detailFlag;

      recalcMonitor.Activate(false);

    try
    {
      Constants.status.StartLog();
      // The previous assignment log and the validity of bill assignments are dropped before
      // collecting.
      assignmentsLog.clear();
      ba.Invalidate();

      FileUtilities_2.DeleteFile("Debug Errors");
      // Detail is forced on during collection and the caller's setting is restored after pass 2.
      printOptions.detailFlag = true;
      collectRCUsage = true;
      accessControl.SetRCCollectMode(true);

      Global.errorList.Clear();

      localResources.Load(false);
      costCat.Clear();
      varList.Clear();

      getdistribCost = 0.0;
      ohCost = 0.0;
      ohMhrs = 0.0;
      ohFactor = 0.0;

      // Clear the hash ohcolumn setting
      hashOHExists = false;

      {
        pass = 1;
        irregularOGAssignments = false;
        Notify("Collecting Element Distributions - Pass 1");
        itemCosts.Clear();
        ba.Clear();
        da.Clear();
        ohAssignments.Clear();
        CollectElementDistributions(1, fmt.tableData.size());
        // Per variable: warn when cost was sent but nothing receives it, let slot 2 override the
        // receiving total, then store sent divided by received in slot 3, or 0 when nothing
        // receives. 500 sent and 2,000 receiving give 0.25.
        for (int ct = 0; ct < varList.names.size(); ct++)
        {
          if ((varList.GetValue(ct, 0) != 0) && (varList.GetValue(ct, 1) == 0))
          {
            String message = "'>" + (String)varList.names.get(ct) + "' has no destination for $" + Convert.DoubleToString(varList.GetValue(ct, 0));
            LMessage.Inform(frame, message);
          }
          if (varList.GetValue(ct, 2) != 0.0)
          {
            varList.SetValue(ct, 1, varList.GetValue(ct, 2));
          }
          if (varList.GetValue(ct, 1) != 0)
            varList.SetValue(ct, 3, varList.GetValue(ct, 0) / varList.GetValue(ct, 1));
          else
            varList.SetValue(ct, 3, 0);
        }

        if (includeVettingFlag) itemCosts.receiveOH += itemCosts.vetAdjustment;
        
        // Irregular assignments have their overhead shares adjusted before the factor is fixed;
        // pass is 2 while that runs.
        if (irregularOGAssignments)
        {
          pass++;
          AdjustOHForIrregularAssignments(1, fmt.tableData.size());
          for (int ct = 0; ct < da.entities.size(); ct++)
          {
            itemCosts.receiveOH += ((AssignEntity)da.entities.get(ct)).ohAdjustment;
          }
          
        }

        // First-pass overhead factor; left at 0 when nothing receives overhead.
        val = itemCosts.toReceiveDistribution;
        if (val != 0.0)
          ohFactor = itemCosts.toDistribute / val;

        da.Validate();
      }

      pass = 2;
      Notify("Collecting Element Distributions - Pass 2");
      itemCosts.Clear();
      ohMhrs = 0.0;
      CollectElementDistributions(1, fmt.tableData.size());

      // Manhours include those assigned in; with markups the factor becomes 1 plus ohMhrs over
      // those manhours.
      double mhrsQty = itemCosts.mhrsQty;
      if (itemCosts.assignedIn != null) mhrsQty += itemCosts.assignedIn.mhrsQty;
      if ((mhrsQty != 0.0) && (printOptions.includeMarkups))
      {
        ohMhrsFactor = 1.0 + (ohMhrs / mhrsQty);
      }

      val = itemCosts.toReceiveDistribution;
      if (val != 0.0)
        newFactor = itemCosts.toDistribute / val;
      else
      	newFactor = 0.0;
      // Replaces the pass-1 factor, or becomes 0 when nothing receives overhead.
      ohFactor = newFactor;
      itemCosts.CalculateOverheads();
      
      int ct;
      for (ct = 0; ct < fmt.tableData.size(); ct++)
      {
        element[ct].itemCosts.ConvertRawOverhead(ohFactor);
        element[ct].itemCosts.CalculateOverheads(ccDistributionFactor);
      }
      
      // Each factor defaults to 1. With CC distributions pro rata, every included centre gets the
      // same ratio of overhead put by all centres to cost received by included ones, and excluded
      // centres get 0; 30,000 put against 120,000 received gives 0.25.
      Arrays.fill(ccOHPerc, 1.0);
      if (useCCDistributions && ccOHProrataToCC)
      {
        // Calculate CCOHPerc's
        double toPut = 0, toGet = 0;
        for (ct = 0; ct < ccNumber; ct++)
        {
          toPut += itemCosts.directOH[ct][0];
          if (includeCCDistributions[ct]) toGet += itemCosts.directOH[ct][1];
        }
        for (ct = 0; ct < ccNumber; ct++)
        {
          if (!(includeCCDistributions[ct]) || (toGet == 0.0))
            ccOHPerc[ct] = 0.0;
          else
            ccOHPerc[ct] = toPut / toGet;
        } 
      }

      printOptions.detailFlag = df;

      EndNotify();
      
      ValidateDirectAssignments();
      ValidateOHCCDistributions();

      Global.errorList.Report(frame, "Errors Encountered", "Errors were ecountered during Collection of Distributions", 600, 400, true);      
      // Collection stays on when errors remain, so the next call collects again.
      SetCollectionMode(Global.errorList.ErrorNumber() > 0 || errorsExist);

      Constants.status.StopLog();
    }
    catch(Exception e)
    {
      VJClient.ExceptionError("Collecting Distributions", e, true);
    }
    finally
    {
      EndNotify();
    }

    }
    catch(Exception e)
    {
      VJClient.ExceptionError(e);
    }
    finally
    {
      recalcMonitor.Activate(true);
      
      System.err.println(String.format("Collection took '%.2f' minutes", ((System.currentTimeMillis() - tt) / 60000D)));
    }
  }

/*******************************************************************************
 *******************************************************************************/

  public void AdjustOHForIrregularAssignments(int stelement, int endelement)
  {
  	// For each section with an OH column, rows flagged '*', '-' or '+' whose rate or cost cell
  	// holds a nested sheet are passed to DoAdjustOHForIrregularAssignments with the row quantity
  	// (1 for cost sheets) and the row value. Stops on abort; a failure in one section is reported
  	// and the next is tried, and any other failure is ignored.
  	try
  	{
      int row;
      for (int el = stelement; (el <= endelement) && !(Constants.status.abortFlag); el++)
      {
        if (EWSExists(el))
        {
        	try
          {
            TableData td;
            int ohColumn;
            
            row = 0;
            Constants.status.Clear();
            SubNotify("Calculating OH Adjustments");
            Notify("Section " + ElementCode(el) + " - " + ElementName(el));
            Constants.status.ToFront();

            td = new TableData(ElementFileName(el), true);
            ohColumn = td.FindColumn(thisProject.ohColumnName);
            if ((td != null) && (ohColumn > -1))
            {
              for (; (row < td.tableData.size()) && !(Constants.status.abortFlag); row++)
              {
                String ohFlag = td.GetString(row, ohColumn);
                switch (Convert.GetChar(ohFlag, 0))
                {
                  case '*':	// multiplication factor for OH
  		        	  case '-':				// fixed cost of OH
                  case '+':
                    if (td.IsTableData(row, td.cp.RateColumn))
                    {
                      DoAdjustOHForIrregularAssignments((TableData)td.Cell(row, td.cp.RateColumn), ohFlag, td.GetValue(row, td.cp.QtyColumn), td.GetValue(row, td.cp.ValueColumn()));
                    }
                    if (td.IsTableData(row, td.cp.CostColumn))
                    {
                      DoAdjustOHForIrregularAssignments((TableData)td.Cell(row, td.cp.CostColumn), ohFlag, 1.0, td.GetValue(row, td.cp.ValueColumn()));
                    }
                  break;  
                }
              } // for each row
            } // if td != null, ohColumn > -1
          }
          catch(Exception e)
          {
            VJClient.ExceptionError("Collecting Dists. for '" + ElementName(el) + "'", e, true);
          }
        } // if EWSExists
      } // for each element
  	}
    catch(Exception e)
    {
    }
  }

/*******************************************************************************
 *******************************************************************************/

  public void DoAdjustOHForIrregularAssignments(TableData td, String ohFlag, double qty, double masterCost)
  {
    // Walks a nested sheet for assignment rows and adjusts the matching direct-assignment entity's
    // ohAdjustment from the outer OH flag: "*f" uses f minus 1 times the entity's
    // overhead-receiving cost, '+' or '-' the negative of it, both scaled by qty. Sources ('>')
    // reduce ohAdjustment by the adjustment times the row value over the entity's cost, targets
    // ('<') add it over the entity's target; other rows recurse into nested sheets, rate sheets
    // multiplying qty by the row quantity. Sheets without an assign column are ignored.
    int assignColumn = td.FindColumn(assignColumnName);
    double iQty;

    if (assignColumn < 0) return;

    for (int row = 0; row < td.tableData.size(); row++)
    {
      iQty = td.GetValue(row, td.cp.QtyColumn);
      iQty = 1.0;
      String assignFlag = td.GetString(row, assignColumn);

      // Is this a line which contributes to the 'addition' to the OH of the target cost of the assignment?
      if (assignFlag.startsWith(">"))
      {
        AssignEntity e = da.FindEntity(td.GetString(row, assignColumn).substring(1));
        if (e != null)
        {
          double adjustment = 0.0;
          switch (ohFlag.charAt(0))
          {
            case '*': // multiplication factor
              // "*1.2" gives 0.2; with a receiving cost of 1,000 and qty 2 the adjustment is 400,
              // and "*1" gives no adjustment.
              double factor = Convert.StringToDouble(ohFlag.substring(1)) - 1.0;
              if (factor != 0.0)
                adjustment = (e.itemCosts.receiveOH * factor * qty * iQty);
            break;
            case '+':
            case '-': // fixed cost adjustment
              adjustment = -(e.itemCosts.receiveOH * qty * iQty);
            break;
            // Any other flag leaves the entity unchanged.
            default: 
            	continue;
          }
          
          e.ohAdjustment -= adjustment * td.GetValue(row, td.cp.ValueColumn()) / e.itemCosts.CCCost(false);
        }
      }
      else
      if (assignFlag.startsWith("<"))
      {
        AssignEntity e = da.FindEntity(td.GetString(row, assignColumn).substring(1));
        if (e != null)
        {
          double adjustment = 0.0;
          switch (ohFlag.charAt(0))
          {
            case '*': // multiplication factor
              double factor = Convert.StringToDouble(ohFlag.substring(1)) - 1.0;
              if (factor != 0.0)
                adjustment = (e.itemCosts.receiveOH * factor * qty * iQty);
            break;
            case '+':
            case '-': // fixed cost adjustment
              adjustment = -(e.itemCosts.receiveOH * qty * iQty);
            break;
            default: 
            	continue;
          }
          
          e.ohAdjustment += adjustment * td.GetValue(row, td.cp.ValueColumn()) / e.target;
        }
      }
      else
      {
        if (td.IsTableData(row, td.cp.CostColumn))
          DoAdjustOHForIrregularAssignments((TableData)td.Cell(row, td.cp.CostColumn), ohFlag, qty, masterCost);
        if (td.IsTableData(row, td.cp.RateColumn))
          DoAdjustOHForIrregularAssignments((TableData)td.Cell(row, td.cp.RateColumn), ohFlag, qty * td.GetValue(row, td.cp.QtyColumn), masterCost);
      }
      
    } // for every row
  }

/*******************************************************************************
 *******************************************************************************/

  public String DocumentsFolderName()
  {
    return JOBDR + "Documents";
  }

/*******************************************************************************
 *******************************************************************************/

  public String DrawingsFolderName()
  {
    return JOBDR + "Drawings";
  }

/*******************************************************************************
 *******************************************************************************/

  public void Pause(int delay)
  {
  }

/*******************************************************************************
 *******************************************************************************/

public void CollectElementDistributions(EWSTable ews)
{
  // Recollects one open section: its previous totals leave the project totals, each item is
  // disbursed with the section's markup into adjusts, which is cleared for each item and then
  // added to the section's costs, and the section's costs finally go back into the project totals
  // and the saved file. Each cost-centre column total in the section list has the section's cost
  // for that centre removed before SaveElementItemCosts and added after it.
  if (ews != null)
  {
    try
    {
      Item item = new Item(thisProject, ews, ews.td);
      double ohAdjustment = 0.0;
      ItemCosts adjusts = new ItemCosts(thisProject);
      ItemCosts elementItemCosts = thisProject.element[ews.elementNumber - 1].itemCosts;

      // Removing the old totals first keeps the project totals right when the same section is
      // collected again.
      itemCosts.SubtractItemCosts(elementItemCosts);
      elementItemCosts.Clear();  
      while (item.FindNextItem(false) && !(Constants.status.abortFlag))
      {
        adjusts.vetFactor = item.itemCosts.vetFactor;
        CollectItemDisbursement(item, adjusts, 1.0, Double.toString(element[ews.ElementNumber()-1].elmu), item.assign, item.oh, true, 0);

        elementItemCosts.AddItemCosts(adjusts);

        startStopButton.requestFocusInWindow();
      }
      adjusts.dispose();
      item.dispose();  
    }
    catch(Exception e)
    {
      VJClient.ExceptionError(e);
    }
    /***************************************************************************
    ***************************************************************************/

    try
    {
      int wsCol;
      itemCosts.AddItemCosts(element[ews.ElementNumber()-1].itemCosts);

      for (wsCol = 0; wsCol < editSectionList.td.btd.colnum; wsCol++)
      {
        if (editSectionList.IsCCColumn(wsCol))
        {
          editSectionList.td.btd.columnTotals[wsCol] -=
            element[ews.ElementNumber()-1].itemCosts.CCCost(
                                                     FindCC(editSectionList.td.cp.lcolumn[wsCol].heading),
                                                     false
                                                    );
        }
      }

      element[ews.ElementNumber() - 1].itemCosts.SaveElementItemCosts(ews.ElementNumber() - 1);
        
      for (wsCol = 0; wsCol < editSectionList.td.btd.colnum; wsCol++)
      {
        if (editSectionList.IsCCColumn(wsCol))
        {
          editSectionList.td.btd.columnTotals[wsCol] +=
            element[ews.ElementNumber()-1].itemCosts.CCCost(
                                                     FindCC(editSectionList.td.cp.lcolumn[wsCol].heading),
                                                     false
                                                    );
        }
      }

    }
    catch(Exception e)
    {
      VJClient.ExceptionError(e);
    }
  }
}

/*******************************************************************************
 *******************************************************************************/

  public void CollectElementDistributions(int el)
  {
    // Collects one section by number: clears its cost record, builds a Worksheet from the saved
    // file and collects it. A section without a file has its saved ItemCosts/<index> file deleted,
    // so stale costs are not reloaded later.
    try
    {
      int counter = 0;

      element[el - 1].itemCosts.Clear();

      if (EWSExists(el))
      {
        if (element[el - 1].itemCosts == null)
        element[el - 1].itemCosts = new ItemCosts(this);

        try
        {
          counter++;  
          SubNotify("Section " + ElementCode(el) + " - " + ElementName(el));

          Worksheet ews = new Worksheet(thisProject, Constants.ews_fl, el, GetEWS(el), null, -1, -1);
          ews.elementNumber = el;
          CollectElementDistributions(ews);
          ews.dispose();
          ews = null;
        }
        catch(Exception e)
        {
          VJClient.ExceptionError("Collecting Dists. for '" + ElementName(el) + "'", e, true);
          return;
        }
        finally
        {
          // Finalization and garbage collection run after each section to release its worksheet
          // data.
          System.runFinalization();
          System.gc();

          // Pause has an empty body, so this returns at once.
          Pause(100);
        }
      }
      else
      {
        FileUtilities_2.DeleteFile(String.format("%sItemCosts/%d", JOBDR, el-1));
      }
    }
    catch(Exception e)
    {
    	LMessage.ExceptionError(e, Constants.debugMode);
    }
  }
  
  public void CollectElementDistributions(int stelement, int endelement)
  {
	// Collects sections stelement to endelement inclusive, numbered from 1, after clearing
	// resource quantities, project costs, categories and distribution totals; stops early on abort
	// and brings the project window forward at the end.
	try
	{
    Global.pauseDialog.ShowDummy(true);
    
    rcQty.Clear();
    itemCosts.Clear();
    costCat.Clear();
    
    toDistribute = toReceiveDistribution = 0.0;
    for (int el = stelement; (el <= endelement) && !(Constants.status.abortFlag); el++)
    {
      CollectElementDistributions(el);
    } // each element
	}
	catch(Exception e)
	{
		VJClient.ExceptionError("CollectElementDistributions", e);
	}
	finally
	{
		Utilities.CollectGarbage(1);
    Global.pauseDialog.ShowDummy(false);
    frame.toFront();
	}
  }

  //===========================================================================
  /**
   * Collect overhead information according to the overhead type defined in
   * the ohFlag variable.
   * <p>ohFlag =
   * PER CENT (%) - apply an overhead proportional to the item's cost for each CC.
   * OVERHEAD (+) - apply a specified amount of overheads.
   * FACTOR   (*) - apply a factor of the item's cost for each cost centre.
   * CURRENCY (#) - apply an overhead amount instead of the items cost.
   * MARKUP   (=) - move the item's cost to overhead when markups are included.
   * (blank)      - apply amount to rawoverhead for allocation to CC's
   * @param item the item to collect rates for.
   * @param ic ItemCosts collection object (will receive item costs)
   * @param factor value to multiply cost by (e.g. cost/value)
   * @param ohFlag defines how overhead should be applied.
   * @see Project_2.CollectCCOverheads
   */
  //===========================================================================
public void CollectCCOverheads(Item item,ItemCosts ic,double factor,String ohFlag) {
TableData wus=null;
double adj,ifactor;

  // The item's own costs are collected first; AdjustedCost(ct) then gives its cost in centre ct
  // and AdjustedCost() its total.
  item.CollectItemDistributions(factor);
  switch(Convert.GetChar(ohFlag,0)) {
  // directOH[ct] has three entries: [0] is overhead to hand out and [1] cost able to receive it,
  // as ValidateOHCCDistributions and the pro-rata factors read them, while [2] takes the opposite
  // entry for prescribed amounts.
  case '=':

    // '=' acts only with markups included: the item's cost in each centre becomes overhead to hand
    // out, and its manhours move into ohMhrs.
    if(!printOptions.includeMarkups) return;

    ohMhrs+=item.itemCosts.mhrsQty;     // Collect MHrs for the mark-up work.
    item.itemCosts.mhrsQty=0;
    for(int ct=0;ct<ccNumber;ct++) {
      ic.directOH[ct][0]+=item.itemCosts.AdjustedCost(ct);
      ic.directOH[ct][2]-=item.itemCosts.AdjustedCost(ct);
    }
    break;
  case '%':

      // The percentage is taken from the text after the '%' sign, divided by 100 and applied to
      // the cost, as in CollectItemDisbursement.
      adj=(Convert.StringToDouble(ohFlag.substring(1))/100d*
      item.itemCosts.AdjustedCost());

    // The amount is shared across centres by each centre's part of the cost: "%10" on 1,000 split
    // 600 and 400 gives 60 and 40. An item of zero cost adds nothing, and each centre's receiving
    // entry is reset to 0.
    if(item.itemCosts.AdjustedCost()!=0)
      for(int ct=0;ct<ccNumber;ct++) {
        ic.directOH[ct][2]+=adj*item.itemCosts.AdjustedCost(ct)/
          item.itemCosts.AdjustedCost();

              ic.directOH[ct][1]=0;
              ic.directOH[ct][0]-=adj*item.itemCosts.AdjustedCost(ct)/
              item.itemCosts.AdjustedCost();
      }
    break;
  // A fixed amount is shared the same way, or equally across ccNumber centres when the item costs
  // nothing.
  case '+':
  case '-':
    for(int ct=0;ct<ccNumber;ct++)
    {
        if(item.itemCosts.AdjustedCost()!=0)
        {
            ic.directOH[ct][2]+=Convert.StringToDouble(ohFlag)*item.itemCosts.AdjustedCost(ct)/
                                item.itemCosts.AdjustedCost();

            ic.directOH[ct][1]=0;
            ic.directOH[ct][0]-=Convert.StringToDouble(ohFlag)*item.itemCosts.AdjustedCost(ct)/
                                    item.itemCosts.AdjustedCost();
        }
        else
        {
            ic.directOH[ct][2]+=Convert.StringToDouble(ohFlag)/ccNumber;

            ic.directOH[ct][1]=0;
            ic.directOH[ct][0]-=Convert.StringToDouble(ohFlag)/ccNumber;

        }
    }

    break;
  // "#n" prescribes n as the item's overhead by sharing n minus its cost: "#1200" on 1,000 shares
  // 200.
  case '#':

    adj=Convert.StringToDouble(ohFlag.substring(1))-item.itemCosts.AdjustedCost();
    if(item.itemCosts.AdjustedCost()!=0)
      for(int ct=0;ct<ccNumber;ct++) {
        ic.directOH[ct][2]+=adj*item.itemCosts.AdjustedCost(ct)/
          item.itemCosts.AdjustedCost();
              ic.directOH[ct][1]=0;
              ic.directOH[ct][0]-=adj*item.itemCosts.AdjustedCost(ct)/
              item.itemCosts.AdjustedCost();
      }
    break;
  // "*f" makes the item receive overhead on f times its cost, scaled by the collection factor.
  case '*':
    ifactor=Convert.StringToDouble(ohFlag.substring(1));
    for(int ct=0;ct<ccNumber;ct++)
      ic.directOH[ct][1]+=item.itemCosts.AdjustedCost(ct)*ifactor*factor;

    break;
  // Any other flag, including an empty one, makes the item receive overhead on its cost.
  default:

    switch(Convert.GetChar(ohFlag,0)) {

    default:
      for(int ct=0;ct<ccNumber;ct++) {
        ic.directOH[ct][1]+=item.itemCosts.AdjustedCost(ct);
      }
    }
    break;
    }
}

/*----------------------------------------------------------------------------+
  Perform overhead collection operations.
  @param td to perform collect overhead operations on.
+----------------------------------------------------------------------------*/
public void CollectCCOverheads(TableData td,ItemCosts ic,double factor,String ohFlag)
{
  // Each item uses its own OH flag when it has one, otherwise the flag passed in.
  LTable lt=new LTable(td);
  Item item=new Item(this,lt,td);
  while(item.FindNextItem()) {
    if(item.oh.length()==0)
      CollectCCOverheads(item,ic,factor,ohFlag);
    else
      CollectCCOverheads(item,ic,factor,item.oh);
  }
}

   /**
    * Collects resource usage data and stores it in the rcQty collection object
    * between stelement to endelement. If stelement is -1 collection starts at
    * the first element, if endelement is -1 collection ends at the last
    * element.
    * @param stelement starting element
    * @param endelement ending element.
    * @see Resources.Resources, RCQTY.RCQTY
    */
public void CollectRCUsage(int stelement,int endelement) {
  // Returns at once unless access control says usage must be collected; SetAsAltered and
  // collection switch that on and the end of this method switches it off.
  if(!accessControl.GetRCCollectMode()) return;

  Notify("Collecting Resource Usage");
  rcQty.Clear();
  itemCosts.Clear();

  // Negative bounds mean the whole list.
  if(stelement<0) stelement=0;
  if(endelement<0) endelement=fmt.tableData.size()-1;

  for(int el=stelement;el<=endelement;el++) {
    if(EWSExists(el)) {
      SubNotify(ElementName(el));
      Worksheet ws=new Worksheet(this,Constants.ews_fl,el,
        new TableData(ElementFileName(el),true),null,-1,-1);

      if(ws!=null) {
        ws.ExplodeWUS(rcQty); // Explode all RC's in each element.
        ws.dispose();
      }
    }
  }
  Constants.status.Hide();
  // Non-fatal errors found while exploding are listed as incorrectly resourced items.
  if(!Global.errorList.FatalError(false) && Global.errorList.errorNumber>0) {
    String s="Listing of Incorrectly Resourced Cost Items";
    Global.errorList.Report(s,"",true);
  }
  collectRCUsage=false;
  accessControl.SetRCCollectMode(false);
}

/*----------------------------------------------------------------------------+
  Start general disbursement of costs
  @param     lt LTable object of scope of collection.
  @param     td to collect costs from.
  @param costValues ItemCosts collection object.
  @param factor double to multiply costs.
  @param muFlag default unit of measure for items.
  @param assignFlag the default assignFlag for items.
  @param ohFlag the default ohFlag for items.
  @param level integer representing the level of the collection (0=base).
+----------------------------------------------------------------------------*/
public void CollectWSDisbursement(LTable lt,TableData td,ItemCosts costValues,double factor,String muFlag,
  String assignFlag,String ohFlag,int level) {

  // Items without cost are skipped; below maximumCollectionLevel each goes through full
  // disbursement, and deeper ones only add their plain costs without markup, assignment or
  // overhead handling. With the default of 3, items in sheets at level 3 or deeper are summed
  // plainly.
  Item item=new Item(this,lt,td);

  try {
    while(item.FindNextItem(false) && !Constants.status.abortFlag) {
      if(item.costValue!=0)
        if(level<maximumCollectionLevel)
          CollectItemDisbursement(item,costValues,factor,muFlag,assignFlag,ohFlag,false,level);
        else {
          item.CollectItemDistributions(factor);
          costValues.AddItemCosts(item.itemCosts);
        }
    }
  } catch(Exception e) {
    VJClient.ExceptionError(e);
  } finally {
    item=null;
  }
}

   /**
    * Collects disbursements with the given parameters in the costValues
    * collection object.
    * @param item the item to collect costs for.
    * @param costValues ItemCosts collection object.
    * @param factor double to multiply costs.
    * @param muFlag default unit of measure for items.
    * @param assignFlag the default assignFlag for items.
    * @param ohFlag the default ohFlag for items.
    * @param clearItemCosts boolean flag indicating whether collected costs should be cleared.
    * @param level integer representing the level of the collection (0=base).
    * @see Project_2.DoItemDisbursement
    */
public void CollectItemDisbursement(Item item,ItemCosts costValues,double factor,
  String muFlag,String assignFlag,String ohFlag,boolean clearItemCosts,int level) {
ItemCosts adjusts=null;
double adjustment;
double ifactor;

  try {
    // adjusts starts with the caller's vetting factor and receives the item's costs before its OH
    // flag is applied; it is added to costValues at the end.
    adjusts=new ItemCosts(this);
    adjusts.vetFactor=costValues.vetFactor;

    if(clearItemCosts) costValues.Clear();

    DoItemDisbursement(item,adjusts,factor,muFlag,assignFlag,ohFlag,false,0,false);
    // With CC distributions on, overhead is handled per centre by CollectCCOverheads and no flag
    // is applied here.
    if(!useCCDistributions) {
      adjustment=adjusts.AdjustedCost();
      switch(Convert.GetChar(ohFlag,0)) {
      // "=": the whole adjusted cost becomes overhead to distribute and the item receives none;
      // its manhours move into ohMhrs when markups are included.
      case '=':

        adjusts.toReceiveDistribution=0;
        adjusts.toDistribute=adjustment;

        adjusts.ohAmt=-adjustment;

        adjusts.DistributeOverhead(-adjustment);
        Arrays.fill(adjusts.rawOverhead,0);

        if(printOptions.includeMarkups) {

          ohMhrs+=adjusts.mhrsQty;    // Collect MHrs for the mark-up work.
          adjusts.mhrsQty=0;
        }
        break;
      // "%p": p percent of the cost is prescribed overhead for the item and nothing is received.
      // "%15" on 2,000 sets toDistribute to -300, distributes 300 and adds 300 to prescribedOH.
      case '%':

        adjusts.toReceiveDistribution=0;
        adjusts.toDistribute=-(Convert.StringToDouble(ohFlag.substring(1))/100d*adjustment);

        adjusts.DistributeOverhead(Convert.StringToDouble(ohFlag.substring(1))/100d*adjustment);
        adjusts.prescribedOH=adjusts.prescribedOH-adjusts.toDistribute;

        Arrays.fill(adjusts.rawOverhead,0);
        break;
      // "*f": the item receives overhead on f times its cost.
      case '*':
        ifactor=Convert.StringToDouble(ohFlag.substring(1));
        adjusts.toReceiveDistribution=adjustment*ifactor;

        adjusts.DistributeRawOverhead(adjustment*ifactor);
        break;
      // "#n": n replaces the item's overhead, the difference from its cost being distributed.
      case '#':
        adjusts.toReceiveDistribution=0;

        adjusts.toDistribute=-(Convert.StringToDouble(ohFlag.substring(1))-adjustment);
        adjusts.DistributeOverhead((Convert.StringToDouble(ohFlag.substring(1))-adjustment));
        adjusts.prescribedOH=adjusts.prescribedOH-adjusts.toDistribute;

        Arrays.fill(adjusts.rawOverhead,0);
        break;

                                           // allow + prescriptive overhead to
      case '+':                            // all cost centres.
      case '-':                            //
        adjusts.toReceiveDistribution=0;

        // The signed amount is prescribed directly: "+250" sets toDistribute to -250 and adds 250
        // to prescribedOH.
        adjusts.toDistribute=-Convert.StringToDouble(ohFlag);

        adjusts.DistributeOverhead(Convert.StringToDouble(ohFlag));
        adjusts.prescribedOH+=Convert.StringToDouble(ohFlag);

        Arrays.fill(adjusts.rawOverhead,0);

        break;
      // No flag: the item receives overhead in proportion to its cost.
      default:

        adjusts.toReceiveDistribution =adjustment;
        adjusts.DistributeRawOverhead(adjustment);
      }
    }
    costValues.AddItemCosts(adjusts);
  } catch(Exception e) {
    VJClient.ExceptionError(e);
  } finally {
    adjusts=null;
  }
}
/**
 * DoItemDisbursement collects the disbursements to the item and stores them in
 * the costValues collection object.
 * @param item the item to collect costs for.
 * @param costValues ItemCosts collection object.
 * @param factor double to multiply costs.
 * @param muFlag default unit of measure for items.
 * @param assignFlag the default assignFlag for items.
 * @param ohFlag the default ohFlag for items.
 * @param clearItemCosts boolean flag indicating whether collected costs should be cleared.
 * @param level integer representing the level of the collection (0=base).
 * @param ignoreIfUsed take the bill assignment even if its destination already exists.
 */
public void DoItemDisbursement(Item item,ItemCosts costValues,double factor,String muFlag,
  String assignFlag,String ohFlag,boolean clearItemCosts,int level,boolean ignoreIfUsed) {
TableData wustd=null;
int pos,spos,epos;
int ccPosition;
ItemCosts icosts=new ItemCosts(this);
AssignEntity e=null;
double assignedOH=0d;
double ohFlagFactor=1;
boolean taggedOH=false;
double getOHCost=0;
String billItemOH=null;
double putOH=0;
double assOHAmount=0;
int wusColumn=-1;

  try {
    // The caller's vetting factor passes into the item and into the local costs.
    item.itemCosts.vetFactor=icosts.vetFactor=costValues.vetFactor;
    if(pass==2) billItemOH=null;

    if(clearItemCosts) costValues.Clear();

    // In pass 2 with markups, a bill assignment aimed at this item's bill reference is copied into
    // assignedIn without its total cost figure, unless its destination was already used and
    // ignoreIfUsed is off; the entity is confirmed and logged.
    if(pass==2 && printOptions.includeMarkups) {
      e=thisProject.ba.FindEntity(item.bqRef);
      if(e!=null && (!e.destExists || ignoreIfUsed)) {  // Detect re-use of bill item directly here.
        icosts.assignedIn=new ItemCosts(thisProject);
        icosts.assignedIn.AddItemCosts(e.itemCosts);
        icosts.assignedIn.totalCost -= e.itemCosts.totalCost;
        e.Confirm();
        assignedOH=e.itemCosts.CCCost(false);
        AddAssignmentLog(e.id,item.bqRef,"<<",0,icosts.assignedIn.Cost());}
    }

    item.ccAdjustment=0;
    item.ohAmt=0;
    item.assignAmt=0;


    // The caller's flags fill in: OH replaces the item's when given, the assign flag comes from
    // the row unless one is passed, and MU comes from the row with control characters removed
    // unless that is empty.
    double qty=item.qtyValue*factor;
    if(ohFlag.length()!=0) item.oh=ohFlag;
    if(assignFlag.length()==0) {
      item.assign=item.td.GetString(item.unitRow,assignColumnName);
    } else
      item.assign=assignFlag;

    item.mu=(item.td.GetString(item.unitRow,"MU")).replaceAll("\\p{Cntrl}","");

    if(item.mu.length() == 0) item.mu=muFlag;

    // A nested rate sheet divides the quantity by the sheet's factor; a nested cost sheet uses
    // factor over wsFactor alone and wins when both exist. Quantity 10, factor 2 and a rate-sheet
    // factor of 5 give 4.
    if(item.td.IsTableData(item.unitRow,item.td.cp.RateColumn)
      && !item.td.IsOmitted(item.unitRow)) {
      wusColumn=item.td.cp.RateColumn;
      wustd = (TableData)item.td.Cell(item.unitRow,wusColumn);
      qty /= wustd.btd.wsFactor;
    }
    if(item.td.IsTableData(item.unitRow,item.td.cp.CostColumn)
      && !item.td.IsOmitted(item.unitRow)) {
      wusColumn=item.td.cp.CostColumn;
      wustd = (TableData)item.td.Cell(item.unitRow,wusColumn);
      qty =factor / wustd.btd.wsFactor;
      }

    // A cost and rate with zero quantity is a fatal error, and the item loses its CC.
    if(item.costValue!=0 && item.qtyValue==0 && item.rate.length()>0) {
      GenerateErrorRecord(item.td,"This item contains a cost and rate but no QTY",
        item.unitRow,item.td.cp.QtyColumn,true);
      item.cc="";
      }

    // Plain items, with no nested sheet and not a costed composite "+", are handled in this
    // branch, which always returns.
    if(wusColumn>=0 || (!item.cc.equals("+") || item.costValue==0)) {
      if(wusColumn==-1) {
        item.vetFactor=icosts.vetFactor;

        item.CollectItemDistributions(factor);
        if(printOptions.includeMarkups)
        {
            CollectCCOverheads(item,item.itemCosts,factor,ohFlag);
        }

        icosts.AddItemCosts(item.itemCosts);
        // With markups, "+" items cover every centre and others only their own.
        if(printOptions.includeMarkups) {
        if(item.cc.equals("+")) {
          spos=0;
          epos=ccNumber;
        } else {
          ccPosition=Utilities.FindInList(Utilities.SubString(item.cc,0,1),ccList)-1;
          if(ccPosition<0) ccPosition=ccNumber;
          spos=epos=ccPosition;
        }

        for(pos=spos;pos<=epos;pos++) {
          icosts.AdjustedCost(pos);
          switch(Convert.GetChar(item.assign,0)) {
          // "<name": pass 1 registers the item as a target; pass 2 retrieves its share into icosts
          // and, when applyBillItemOHFlag is set, adjusts the overhead carried in from the source
          // by this item's OH flag, then returns.
          case '<':
              String varName=Convert.SubString(item.assign,1,200);
              if(thisProject.pass==1) {
                da.AddTarget(item,varName,icosts);   // Add target to direct assignment.
              } else {
                da.RetrieveTarget(varName,item.MasterBQRef(),
                  icosts,item.rcQty);

                if(applyBillItemOHFlag && icosts.assignedIn!=null) {
                                       // Adjust the overhead received from
                                       // the assignment source.
                  switch(Convert.GetChar(item.oh,0)) {
                  case '=':
                    icosts.toReceiveDistribution-=icosts.assignedIn.RawOverhead();
                    icosts.toDistribute+=icosts.assignedIn.RawOverhead();
                    for(int ct=0;ct<ccNumber;ct++) {
                      icosts.overhead[ct]-=icosts.assignedIn.rawOverhead[ct];
                    }
                    Arrays.fill(icosts.assignedIn.rawOverhead,0);
                    break;
                  case '%':
                    icosts.toReceiveDistribution-=icosts.assignedIn.RawOverhead();
                    Arrays.fill(icosts.assignedIn.rawOverhead,0);
                    break;
                  case '*':
                    icosts.toReceiveDistribution-=icosts.assignedIn.RawOverhead();
                    for(int ct=0;ct<ccNumber;ct++) {

                      icosts.assignedIn.rawOverhead[ct]*=Convert.StringToDouble(item.oh.substring(1));
                      icosts.toReceiveDistribution+=icosts.assignedIn.rawOverhead[ct];
                    }
                    break;
                  }
                }
              }

              costValues.AddItemCosts(icosts);

              wustd=null;
              icosts=null;
              return;
          // ">name" or ">>id": in pass 1 component quantities are scaled by factor (composites set
          // to 0) and the item is registered as a direct source or a bill assignment and logged;
          // in both passes its costs are kept as assignedOut rather than added as its own.
          case '>':
            if(thisProject.pass==1) {
              for(int ct=0;ct<localResources.GetSize();ct++)
                if(localResources.IsComposite(ct))
                  item.rcQty.qty[ct]=0;           // Composite resources are cleared,
                else
                  item.rcQty.qty[ct]*=factor;     // the others are scaled by the factor.
              if(Convert.GetChar(item.assign,1)=='>') {
                thisProject.ba.AddToEntity(item.ltable,item.unitRow,item.assignColumn,
                  thisProject.da.ID(item.assign.substring(2)),
                  icosts,item.rcQty);
                AddAssignmentLog(da.ID(item.assign.substring(2)),item.MasterBQRef(),
                  ">>",icosts.Cost(),0);
              } else {
                 thisProject.da.AddSource(item,
                   thisProject.da.ID(item.assign.substring(1)),icosts,item.rcQty);
                AddAssignmentLog(da.ID(item.assign.substring(1)),item.MasterBQRef(),
                  ">",icosts.Cost(),0);
              }
            }
            if(costValues.assignedOut==null){
              costValues.assignedOut=new ItemCosts(this);
            }
            costValues.assignedOut.AddItemCosts(icosts);

            wustd=null;
            icosts=null;
            return;
            }

        }
        }
        costValues.AddItemCosts(icosts);
        wustd=null;
        icosts=null;
        e=null;
        return;
      }

      // Nested sheet: its items are collected one level deeper with the adjusted quantity as
      // factor, and the resulting costs are added.
      ItemCosts wusCosts=new ItemCosts(this);
      Worksheet ws=new Worksheet(this,(TableData)item.td.Cell(item.unitRow,wusColumn),item.ltable.td,
        item.unitRow,wusColumn);

      wusCosts.AddItemCosts(icosts);
      wusCosts.vetFactor=icosts.vetFactor;

      CollectWSDisbursement(ws,wustd,wusCosts,qty,item.mu,item.assign,ohFlag,level+1);
      costValues.AddItemCosts(wusCosts);
      wusCosts=null;
      ws.dispose();
      ws=null;
      wustd=null;
      icosts=null;
      e=null;
      return;
    } else {
      Worksheet wst=new Worksheet(this,localResources.GetRateCell(item.ReadField(item.td.cp.RCColumn)),
          null,item.unitRow,-1);

      while(wst.item.FindNextItem(false) && !Constants.status.abortFlag) {
        if(item.oh.length()!=0)
          wst.item.oh=item.oh;

        if(item.assign.length()==0)
          wst.item.assign=wst.item.td.GetString(wst.item.unitRow,assignColumnName);
        else
          wst.item.assign=item.assign;

        wst.item.mu=(wst.item.td.GetString(wst.item.unitRow,"MU")).replaceAll("\\p{Cntrl}","");
        if(wst.item.mu.length() == 0) wst.item.mu=item.mu;

        icosts.vetFactor=wst.item.itemCosts.vetFactor;
        CollectItemDisbursement(wst.item,icosts,qty/wst.td.btd.wsFactor,
          wst.item.mu,wst.item.assign,wst.item.oh,false,++level);
      }
      costValues.AddItemCosts(icosts);
      wst.dispose();
      wst=null;
    }
  } catch(Exception ee) {
    VJClient.ExceptionError("Item.CollectDisbursement",ee);
  } finally {
    wustd=null;
    icosts=null;
    e=null;
  }
}

    public TableData ConvertOldDataVector( Vector vf ){

        TableData td = null;

        // The first element of vf holds [WSSettings, WSParms, TableSettings] and optionally
        // LookUpSettings; vf itself becomes the table data once that element is removed, so the
        // caller's vector is changed.
        Vector settings          = (Vector)((Vector)vf.elementAt(0)).clone();
        WSSettings wss           = (WSSettings)settings.elementAt(0);
        WSParms wsp              = (WSParms)settings.elementAt(1);
        TableSettings ts         = (TableSettings)settings.elementAt(2);
        LookUpSettings lus       = null;

        try{
            lus = (LookUpSettings)(settings.elementAt(3));
        }
        catch ( Exception e ){
            lus = new LookUpSettings();
        }

        // One less than the old column count.
        td = new TableData(wsp.colnum -1);
        td.tableData = vf;
        td.tableData.remove(0);

        ConvertOldTableData( td.tableData );

        td.btd.columnTotals = wss.colTotal;
        if ( wss.valueColumn > -1 )
            td.cp.valueColumnName = wsp.column[wss.valueColumn].heading;
        td.btd.wsFactor      = wss.wsFactor;

        for ( int ct=0; ct<td.btd.colnum; ct++){
            // Old widths are scaled by 8; the other column attributes copy across unchanged.
            td.cp.lcolumn[ct].cwidth          = wsp.column[ct].cwidth*8;
            td.cp.lcolumn[ct].disableWrap     = wsp.column[ct].wrap;
            td.cp.lcolumn[ct].coltotal        = wsp.column[ct].coltotal;
            td.cp.lcolumn[ct].ucase           = wsp.column[ct].ucase;
            td.cp.lcolumn[ct].decplaces       = wsp.column[ct].decplaces;

            // map old workup sheet type codes to the current flags
            int type = wsp.column[ct].workup_sheet_type;
            switch (type)
            {
                case 1 : type = Constants.qwus_fl;  break;
                case 2 : type = Constants.rwus_fl;  break;
                case 5 : type = Constants.qwus_fl;  break;
                default: break;
            }
            td.cp.lcolumn[ct].workup_sheet_type  = type;

            td.cp.lcolumn[ct].column_format_type = wsp.column[ct].column_format_type;
            td.cp.lcolumn[ct].edit_type          = wsp.column[ct].edit_type;
            td.cp.lcolumn[ct].allign             = wsp.column[ct].allign;
            td.cp.lcolumn[ct].allowSpace         = wsp.column[ct].allowSpace;
            td.cp.lcolumn[ct].showComma          = wsp.column[ct].showComma;
            td.cp.lcolumn[ct].hidden             = wsp.column[ct].hidden;
            td.cp.lcolumn[ct].protect            = wsp.column[ct].protect;
            td.cp.lcolumn[ct].printable          = wsp.column[ct].printable;
            td.cp.lcolumn[ct].recalcFlag         = wsp.column[ct].recalcFlag;
            td.cp.lcolumn[ct].receiveOHFlag      = wsp.column[ct].receiveOHFlag;
            td.cp.lcolumn[ct].colourFlag         = wsp.column[ct].colourFlag;
            td.cp.lcolumn[ct].fontFlag           = wsp.column[ct].fontFlag;
            td.cp.lcolumn[ct].forms              = wsp.column[ct].forms;
            td.cp.lcolumn[ct].heading            = wsp.column[ct].heading;
            td.cp.position[ct]                   = ct;
        }
        td.GetMajorColumns();

        td.ConvertOldStyleFormulas();

        // Window position, size, font and colours carry over into the display settings.
        td.ds.viewPosition  = ts.viewPortPosition;               // save view position
        td.ds.xpos          = ts.wdwRect.x;
        td.ds.ypos          = ts.wdwRect.y;
        td.ds.width          = ts.wdwRect.width;
        td.ds.depth         = ts.wdwRect.height;
        td.ds.font          = ts.thisFont;
        td.ds.bgd          = ts.thisColour.bg;
        td.ds.fgd          = ts.thisColour.fg;

        return td;
    }

    // Convert List of ccCodes into a vector
    public Vector CreateCCList(){
        Vector list = new Vector();
        int ct=1;
        String entry=null;
        // Fields are read by 1-based index until GetFieldFromList returns null, so "LA,MA" gives
        // [LA, MA].
        while(( entry = Utilities.GetFieldFromList(ccList,ct)) != null){
            ct++;
            list.add(entry);
        }
        return list;
    }

    /**
     * Builds a record located at (row, wscol) and at each parent cell up the worksheet chain,
     * taking the type and element number of the top sheet; the record is not added to
     * errorRecords. A failure switches collection mode on and returns null.
     */
    public ErrorRecord CreateErrorRecord( LTable     lt,
                                          int        row,
                                          int        wscol   ){
        try
        {
            ErrorRecord    er      = new ErrorRecord();
            int element = -1;
            Worksheet ws = (Worksheet)lt;

            if ( ws != null ){
                er.AddLocation( row, wscol );
                while( ws.ptd != null ){
                    er.AddLocation( ws.parentRow, ws.parentCol );
                    ws = (Worksheet)ws.ptd.ltable;
                    er.wsType = ws.td.btd.moduleType;
                    element = ws.ElementNumber();
                }
            }
            if ( er.wsType == Constants.ews_fl ){
                er.sheetNumber          = element;
            }
            return er;
        }
        catch( Exception e ){
            VJClient.ExceptionError(e);
            SetCollectionMode(true);
            return null;
        }
    }

    /**
     * Builds the same record as GenerateErrorRecord(TableData ...) but only returns it; it still
     * sets errorsExist, counts a fatal error and shows the error panel. For an undisplayed section
     * sheet the number comes from the file extension: "J1.b3" gives section 4.
     */
    public ErrorRecord CreateErrorRecord( TableData td,
                                          String desc,
                                          int row,
                                          int wscol,
                                          boolean isFatalError ){
        try
        {
            ErrorRecord    er      = new ErrorRecord();
            String fatalFlag = "";

            errorsExist                 = true;
            er.t                    = (new Date()).getTime();
            er.AddLocation(row, wscol);
            er.isFatal              = isFatalError;
            if ( isFatalError ){
                fatalFlag = "*";
                fatalErrorNumber++;
            }
            while( td.masterWS != null ){
                er.AddLocation( td.parentRow, td.parentColumn );
                td = td.masterWS;
            }
            er.wsType          = td.btd.moduleType;
            if ( er.wsType == Constants.ews_fl ){

                if ( td.ltable == null ){
                    er.sheetNumber          = Convert.StringToInt(td.dataFilename.substring(((td.dataFilename.lastIndexOf(".b")+2)))) + 1;
                }
                else{
                    er.sheetNumber          = ((EWSTable)td.ltable).ElementNumber();
                }
                er.message = fatalFlag + ElementCode(er.sheetNumber)+"::"+desc;
            }
            else if ( er.wsType == Constants.rcf_fl ){
                er.message              = fatalFlag + " Library::" + desc;
            }
            else{
                er.message = fatalFlag + desc;
            }
            projectPanel.errorPanel.setVisible( true );

            return er;

        }
        catch( Exception e ){
            VJClient.ExceptionError(e);
            return null;
        }
    }

    /**
     * Codes used in td but missing from the local library, each listed once, in row order.
     */
    public Vector CreateListOfNewResources( TableData td ){
        Vector v = new Vector();
        for ( int row=0; row<td.tableData.size(); row++ ){
            String rcode = td.GetResourceCode( row );
            if ( rcode.length() > 0 ){
                if ( localResources.Find( rcode, 0 ) < 0 )
                    if ( v.indexOf( rcode ) < 0 )
                        v.add( rcode );
            }
        }
        return v;
    }


    /**
     * One "code  -  name" entry per section, with font effects removed.
     */
    public Vector CreateSectionList()
    {
        Vector pList = new Vector();

        try
        {
            for ( int ct=0; ct < fmt.tableData.size(); ct++ ){
                String entry = ElementCode(ct+1)+"  -  "+ElementName(ct+1);
                pList.add( Utilities.RemoveFontEffects( entry ));
            }
        }
        catch( Exception e )
        {
            VJClient.ExceptionError(e);
        }

        return pList;
    }

    /**
     * Every non-empty resource code in the local library, in row order.
     */
    public Vector CreateUnusedResourceList(){

        Vector list     = new Vector();
        int rcColumn    = localResources.td.cp.RCColumn;
        String rc       = null;

        for ( int row=0; row<localResources.td.tableData.size(); row++ ){
            rc = localResources.td.GetString( row, rcColumn );
            if ( rc.length() > 0 )
                list.add( rc );
        }
        return list;
    }

    /**
     * Deletes the project after checking permission, the lock flag, the user's confirmation and
     * that no other session uses it, and returns the result of the deletion; background
     * recalculation is switched off before the in-use check.
     */
    public boolean Delete()
    {
        try
        {
            if ( !Global.CanCreateCopyProjects() ){
                LMessage.Inform(null,"You do not have premission to do this<br>Check with your Account Administrator");
                return false;
            }

            if ( isLocked ){
                LMessage.Inform( "Unlock the Project First" );
                return false;
            }

            if ( !LMessage.Confirm( frame, "DELETE Project '"+jobCode+"'<br><br>Are you Sure?") )
                return false;

            Notify("Deleting - "+jobCode);

            recalcMonitor.Activate(false);

            if ( accessControl.IsProjectInUse()){
                BusyMessage();
                return false;
            }
            else{
                // Cleared before the window is disposed so the closing project is not backed up.
                doBackupFlag    = false;
                frame.dispose();
                return Estimator.DeleteProject( jobCode );
            }
        }
        finally{
            EndNotify();
        }
    }

    /**
     * Removes colName from every sheet of type wsType in every section, under the project lock;
     * nothing happens when the lock cannot be obtained.
     */
    public void DeleteColumns(String colName, int wsType )
    {
        EWSTable ews = null;

        if ( LockProject() ){
            try
            {
                Notify("Removing columns '"+colName+"'");
                for ( int element=1; element<=fmt.Size(); element++ ){
                    if ( EWSExists( element )){
                        ews = new EWSTable(this, element , "EWS"+element );
                        Notify(ElementName( element ));
                        DeleteColumns( ews, colName, wsType );
                        ews.Close();
                    }
                }
                Constants.status.Hide();
            }
            catch( Exception e )
            {
                VJClient.ExceptionError( e );
            }
            finally
            {
                thisProject.UnLockProject();
                ews = null;
            }
        }
    }


    /**
     * A table of the wanted type loses the column; otherwise every nested table cell is searched
     * the same way, so deeper tables are reached only through tables of other types.
     */
    public void DeleteColumns(EWSTable wus, String colName, int wsType )
    {
        if ( wus.td.btd.moduleType == wsType )
        {
            wus.tableModel.DeleteColumn( colName, false );
        }
        else
        {
            for ( int row=0; row<wus.td.Size(); row++ )
                for ( int col=0; col<wus.td.btd.colnum; col++ )
                    if ( wus.td.IsTableData( row, col ))
                    {
                        WUSTable wusTable = new WUSTable(this,(TableData)wus.td.Cell( row, col ));
                        DeleteColumns( wusTable, colName, wsType );
                        wusTable.Close();
                    }

        }
    }

    /**
     * Asks for the new code, suggesting "<jobCode> Duplicate".
     */
    public boolean Duplicate()
    {
        return Duplicate( LMessage.Request(frame,"Enter the JobCode for the Duplicated Job", jobCode+" Duplicate") );
    }

    /**
     * Copies the project folder under newCode and opens the copy, returning true only then; an
     * empty code does nothing and an existing project is refused. Codes of 60 characters or more
     * draw a warning the user may decline.
     */
    public boolean Duplicate( String newCode )
    {
        boolean result = false;

        if ( newCode.length()>0)
        {
            if ( newCode.length() >=  60 )
            {
                if ( !LMessage.Confirm( null,"Jobcodes exceeding 40 characters in length may cause<br>"+
                                             "<b>file system errors</b> if you are running under <b>WINDOWS OS</b><br>"+
                                             "Continue ?"))
                    return false;
            }

            if ( Estimator.ProjectExists( newCode ) )
            {
                LMessage.Inform( frame, "Project '"+newCode+"'Already Exists" );
            }
            else
            {
                if ( accessControl.IsProjectInUse() ){
                    BusyMessage();
                    return false;
                }

                try {
                    Notify("Copying Project....");
                    if( !FileUtilities_2.CopyFolder( JOBDR, Global.projectsFolder, jobCode, newCode, "" ) )
                        LMessage.Inform( frame, "Unable to Duplicate" );
                    else
                    {
                        try {
                            String datafile = Global.projectsFolder + "/" + newCode + ".Dir/" + newCode + ".Codelist";
                            TableData td    = new TableData( null, datafile, "" );
                            // A secured copy gets its section list's secure code encrypted again
                            // for the new job code; failures here are ignored.
                            if (td.btd.secureJobCode != null) {
                                td.btd.secureJobCode = Cryptic.Encrypt(newCode);
                                td.SetAsAltered();
                                td.Save(datafile);
                            }
                        } catch (Exception e) {
                        }
                        Estimator.OpenProject( newCode );
                        result = true;
                    }
                }
                finally{
                    EndNotify();
                }
            }
        }
        return result;
    }

    /**
     * Polls every 200 ms and shows a message whenever the window's DESCRIPTION column width
     * differs from the last one seen; interrupt only ends the loop by clearing cont.
     */
    class MonitorWidth extends Thread{

        public boolean         cont = true;
        public int             descWidth;
        public LWindow         lwi;

        @Override
        public void interrupt(){
            cont = false;
        }

        /**
         * Takes the starting width from the column parameters before polling starts.
         */
        public void start( LWindow w ){
            lwi           = w;
            descWidth     = lwi.ltable.td.cp.lcolumn[lwi.ltable.td.cp.DescriptionColumn].cwidth;
            start();
        }


        @Override
        public void run(){
            while ( cont ){
                if ( descWidth != lwi.ltable.tableModel.GetColumnWidth("DESCRIPTION") ){
                    JOptionPane.showMessageDialog(null, "<html>Description width for Estimate Section <br>'"+lwi.title+"'<br>has changed" );
                    descWidth = lwi.ltable.tableModel.GetColumnWidth("DESCRIPTION");
                }
                try
                {
                    currentThread();
                    Thread.sleep(200);
                }
                catch( Exception e ){}
            }
        }
    }

    /**
     * Brings the composite's open editor to the front; when no window has that title the lookup
     * fails and the catch opens a new editor.
     */
    public void EditComposite( EWSTable lt, String ccode ){

        String  title = String.format("Editing %s", ccode);

        try{
            thisProject.tableList.Find(title).lwindow.toFront();
        }
        catch( Exception e ){
            Estimator.EditComposite( thisProject, thisProject.localResources.GetRateCell(ccode),  title, lt.rcListPanel);
        }
    }

    /**
     * Opens section elementNumber for editing, or brings its open window forward, and returns its
     * table. Returns null for vetting users, blank codes or names, sub-total sections, a locked
     * project, a busy section, a refused password or a failure while opening.
     */
    public EWSTable EditEstimateSection( int elementNumber ){

        String id = jobCode+"EWS"+elementNumber;

        if ( DBaseAccess.IsVettingUser() ){
            LMessage.Inform(frame,"You do not have permission to Edit the Estimate");
            return null;
        }

        if ( ElementCode(elementNumber).equals("") || ElementName(elementNumber).equals("") ){
            LMessage.Inform(frame,"The Code and Name must not be blank to enable editing this section");
            return null;
        }

        Utilities.MonitorMemoryUsage();

        // Codes starting '!', '#', '*' or '%' mark sub-total sections.
        switch( ElementCode(elementNumber).charAt(0) ){
            case '!':
            case '#':
            case '*':
            case '%':
                LMessage.Inform(frame,"Editing sub-total Sections not allowed");
                return null;

            default:
                break;
        }

        // bring an already open section window to the front
        LWindow lw;
        boolean sectionLocked = false;
        try {
            lw = (LWindow) Constants.windowList.get(id);
        } catch (Exception e) {
            lw = null;
            VJClient.ExceptionError("EditEstimateSection", e, true);
        }
        if ( lw != null ){
            lw.toFront();
            return (EWSTable)lw.ltable;
        }

        try{

            Utilities.SetWaitCursor(frame);

            if ( accessControl.IsProjectLocked() ){
                BusyMessage();
                return null;
            }

            // A background recalculation of this section is waited for, or aborted, before the
            // section is locked.
            WaitForRecalc(elementNumber-1);

            // Lock 100 plus the section number is held while the window is open; IsSectionLocked
            // and PrintBQSections test the same number.
            if ( !accessControl.LockFile(100+elementNumber) ){
                SectionBusy(elementNumber);
                return null;
            }
            sectionLocked = true;

            // The worksheet file ends in ".b" plus the zero-based index.
            CheckBackup( "this worksheet", ".b"+(elementNumber-1) );
            EWSTable            lt      = new EWSTable( this, elementNumber, id );
            lt.parentRow                = elementNumber-1;

            if ( IsProtected( lt.td, editSectionList.table, editSectionList.table.getCellRect( elementNumber, 0, true ))){
                accessControl.UnLockFile(100+elementNumber);
                return null;
            }

            EWSTopPanel         tp      = new EWSTopPanel(this, 90, lt );
            WSBottomPanel       bpanel  = new WSBottomPanel(lt, 25 );

            lw = new LWindow( this,
                    jobCode+" - Editing Section : "+
                    ElementCode(elementNumber)+"-"+ElementName(elementNumber),
                    tp,
                    lt,
                    bpanel  ){
                    // Closing the window also disposes its top and bottom panels.
                    @Override
                    public void dispose() {
                        try{
                            bpanel.dispose();
                            tp.dispose();
                        }
                        catch(Exception e){
                        }
                        finally{
                            super.dispose();
                        }
                    }
            };

            // A resource list panel is added when the sheet has an RC column or uses a resource
            // cost function, opened 150 wide when preferences ask for it and the divider is
            // closed.
            if ( lt.td.cp.RCColumn > -1 || lt.RCCostFunctionExists() ){
                lt.rcListPanel      = new RCListPanel( thisProject, lw.splitPane, lt );
                if ( thisProject.initiallyShowRCListPanel && lw.splitPane.getDividerLocation() == 0 ){
                    lw.splitPane.setDividerLocation( 150 );
                }
            }

            if ( lt.td.ds.dividerLocation != 0 )
                lw.splitPane.setDividerLocation( lt.td.ds.dividerLocation );

            ( (JTabbedPane)lw.splitPane.getLeftComponent()).addTab("Templates", lt.templatesPanel = new TemplatesPanel( thisProject, lw.splitPane, lt ));
            ( (JTabbedPane)lw.splitPane.getLeftComponent()).addTab("Variables", new VariablesListPanel( thisProject, lw.splitPane, lt));
            ( (JTabbedPane)lw.splitPane.getLeftComponent()).setSelectedIndex( lw.GetTabIndex( (JTabbedPane)lw.splitPane.getLeftComponent(), lt.td.ds.currentTabName ));

            // Registered under jobCode + "EWS" + number, the key checked at the top of this method
            // and used by FindEWS.
            lw.setVisible( true );
            Constants.windowList.put(id, lw);
            tableList.Add( lt );

            lt.table.requestFocusInWindow();

            Estimator.InitTimerTasks( lw, lt, bpanel.creditPanel );

            return lt;

        }
        catch( Exception e )
        {
            LMessage.Inform(frame,"Error opening Section");
            // The lock is released only when the window was never registered.
            if ( sectionLocked && Constants.windowList.get(id) == null )
                accessControl.UnLockFile(100+elementNumber);
            return null;
        }
        finally
        {
            Utilities.SetDefaultCursor(frame);
        }

    }


    /**
     * Opens the nearest earlier section that has a worksheet, closing the current window first;
     * nothing happens when there is none.
     */
    public void EditPreviousEstimateSection( LTable ltable ){
        for ( int element=ltable.ElementNumber()-1; element>0; element-- ){
            if ( EWSExists(element) ){
                ltable.lwindow.dispose();
                EditEstimateSection( element );
                break;
            }
        }
    }

    /**
     * Opens the nearest later section that has a worksheet in the same way.
     */
    public void EditNextEstimateSection( LTable ltable ){
        for ( int element=ltable.ElementNumber()+1; element<=fmt.tableData.size(); element++ ){
            if ( EWSExists( element ) ){
                ltable.lwindow.dispose();
                EditEstimateSection( element );
                break;
            }
        }
    }

    /**
     * Opens the project measure sheet, or brings it forward; closing its window copies the
     * value-column total into gfa.
     */
    public void EditProjectMeasurement()
    {
        String id = "GFA";
        WUSTable pm = (WUSTable)tableList.Find(id);
        if ( pm != null )
            pm.lwindow.toFront();
        else
        {
            String fileName = SetProjectFileName("Area");
            TableData td = new TableData( null, fileName, SetProjectFileName("Areaparms"));
            pm = new WUSTable( this, td);
            pm.id = id;
            pm.td.btd.moduleType = Global.gfa_fl;
            pm.table.getTableHeader().addMouseListener( new TableHeaderMouseListener( thisProject, pm ) );

            LWindow lw = new LWindow(this,  "Project Measure", new WSTopPanel(this, 70, pm), pm, new WSBottomPanel(pm,  25 ))
            {
                @Override
                public void Close()
                {
                    Project_2.this.gfa  = ltable.td.btd.columnTotals[ltable.td.ValueColumn()];
                    Project_2.this.tableList.Remove(ltable);
                }
            };
            pm.parent = lw;
            tableList.Add( pm );
            lw.title = "Project Measurement" ;
            lw.setVisible( true );

            pm.GetFocus();
        }
    }

    /**
     * Opens the user's own query sheet, copying it from the master template in Extras when
     * missing.
     */
    public void EditQuerySheet()
    {
        String id = Global.userName+".QS";
        LTable query = tableList.Find(id );
        LWindow lw = null;

        if ( query != null )
            query.lwindow.toFront();
        else
        {
            String fileName = JOBDR+Global.userName+".QuerySheet";
            if ( !FileUtilities_2.FileExists(fileName) ){
                if ( !FileUtilities_2.CopyFile( "./Extras/QuerySheet.Master", fileName ) ){
                    String message = "The Query Sheet Template is missing<br>Reload the software and Try again";
                    LMessage.Inform( frame, message );
                }
            }
            query = new LTable( fileName, "", id );

            query.td.btd.moduleType = Global.querysheet_fl;

            lw = new LWindow(this, "Query Sheet for '"+Global.userName+"'", new WSTopPanel(this, 70, query), query, new WSBottomPanel( query, 25 ))
            {
                @Override
                public void Close()
                {
                    Project_2.this.tableList.Remove(ltable);
                }
            };
            query.parent = lw;
            lw.title = "Query Sheet";
            tableList.Add( query );
            lw.setVisible( true );

            query.GetFocus();
        }
    }

    /**
     * Opens the Gantt/cash flow lookup data; when its file is missing the user is told and nothing
     * opens.
     */
    public void EditGCFLookUp(){

        String   id = "GCF";
        LTable lt = tableList.Find(id);
        LWindow lw = null;

        if ( lt != null )
            lt.lwindow.toFront();
        else
        {
            String fileName = SetProjectFileName("GCFLookUp");

            if ( !FileUtilities_2.FileExists( fileName ) ){
                String message = "The 'Gantt/Cash Flow LookUp' Template is missing";
                LMessage.Inform( frame, message );
                return;
            }
            lt = new LTable( fileName, "", id );

            lt.td.btd.moduleType = Global.gcflookup_fl;

            lw = new LWindow( this , "Gantt/Cash Flow Lookup Data", new WSTopPanel(this, 70, lt), lt, new WSBottomPanel( lt,25) ){
                @Override
                public void Close()
                {
                    Project_2.this.tableList.Remove(ltable);
                }
            };
            lt.parent = lw;
            lw.title = "Gantt/Cash Flow Lookup Data";
            tableList.Add( lt );
            lw.setVisible( true );

            lt.GetFocus();
        }
    }

    //***************************************
    // 
    //   RESOURCES
    //
    //***************************************

    ////////////////////////////////EDIT RC////////////////////////////////////////////
    //
    public void EditRC(EWSTable lt,String rcode) {
        JTable          table;
        Vector          pl;
        int				rcRow;
        Vector          rc;

        // Edits one library resource from a section's RC column. The listed headings plus all
        // formula columns make up the protected list; a confirmed row replaces the library row,
        // which is saved, tagged for background recalculation and marks the project altered.
        table = lt.table;
        pl = new Vector();
        pl.add("RC");
        pl.add("EX RATE");
        pl.add("EstRate");
        pl.add("Subby");
        pl.add("VetRate");
        if(thisProject.localResources.td.FindColumn("PURCH/P") >= 0)
            pl.add("RATE");
        for(int ct=0; ct<thisProject.localResources.td.btd.colnum;ct++){
            if(ct!=thisProject.localResources.td.cp.RCColumn){
                if(thisProject.localResources.td.cp.lcolumn[ct].forms.length()>0)
                    pl.add(thisProject.localResources.td.cp.lcolumn[ct].heading);  // Formula Columns
            }
        }
        int[] protectedList =  new int[pl.size()];
        for(int ct=0;ct<pl.size();ct++)
            protectedList[ct] = thisProject.localResources.td.FindColumn((String) pl.get(ct));

        rcRow = thisProject.localResources.Find(rcode, Constants.matchExactly);
        rc = thisProject.localResources.ConfirmNewResource((Vector)thisProject.localResources.td.tableData.get(rcRow), lt.lwindow, false, false);
        if(rc!=null){
            thisProject.localResources.td.tableData.setElementAt(rc,rcRow);
            thisProject.localResources.td.Save();
            thisProject.recalcMonitor.TagRCF(true);
            thisProject.SetAsAltered();
            ((DefaultTableModel)table.getModel()).fireTableDataChanged();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //   EDIT RESOURCES
    //
    //////////////////////////////////////////////////////////////////////////
    public LTable EditResourceLibrary(MouseEvent me) {

        // Stops any background recalculation before the library editor opens.
        recalcMonitor.AbortRecalc();
        editRCL = new EditRCL(this,me);
        return editRCL.lt;
    }


    ////////////////////////////////////EDIT SECTION LIST////////////////////////////////
    //
    public void EditSectionList() {
        // The section list edit mode toggles only while the project is unlocked.
        if(isLocked){
            LMessage.Inform("Unlock the Project First");
            return;
        }
        editSectionList.ToggleEdit();
    }

    ////////////////////////////EWS FILE NAME////////////////////////////////////////
    //
    public String ElementFileName(int element){
        // Section n's file is JOBDR + jobCode + ".b" + (n - 1), so section 1 is ".b0".
        return SetProjectFileName("b"+(element-1));
    }
    public String ElementParmFile(int element){
        // Every section shares one parameter file.
        return SetProjectFileName("SectionParms");
    }

    ///////////////////////ELEMENT NAME//////////////////////////////////////////
    //
    public String ElementName(int element){
        try {
            // Section n is row n - 1; an unreadable row gives "".
            return fmt.GetString(element-1, fmt.cp.DescriptionColumn);
        } catch (Exception e){
            return "";
        }
    }
    
    ////////////////////////ELEMENT CODE////////////////////////////////////////////
    //
    public String ElementCode(int element){
        try {
            // Code from the "CO" column, or "Null" after reporting when that column is missing.
            return fmt.GetString(element-1, fmt.cp.FindColumn("CO"));
        } catch (Exception e){
            VJClient.ExceptionError("No 'CO' Column",e);
            return "Null";
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // CHECK FOR EWS FILE
    //
    public boolean EWSExists(int element){
        // A section counts as existing only when its worksheet file does.
        return FileUtilities_2.FileExists(ElementFileName(element));
    }




    //////////////////////////////////////////////////////////////////////////////
    //
    //    EXPAND COMPOSITES
    //
    //////////////////////////////////////////////////////////////////////////////

    public void ExpandComposite(TableData td,ErrorList errorList,int onRow, boolean reset) {
        // Replaces one composite row (CC starting "+") by its components. The row keeps its text
        // but loses RC, CC, rate and cost; after it, one line is inserted for each library
        // build-up row with an RC or a cost, carrying the component's RC, rate and flag, the row's
        // assign, OH and MU, and a CALC formula scaling the component by the composite quantity.
        // Composites without a built-up rate are added to errorList or reported.
        try {
            TableData rcf = localResources.td;
            int row = onRow;
            td.ValueColumn();
            int compoLine;		  // position of composite
            int rwusRow;
            int rwusCalcColumn;
            String qtyText;	 // Composite QTY text
            String assignID;
            String ohID;
            String muID;
            boolean isOmitted;
            String s;
            int cpos;

            if(td.GetString(row,td.cp.CCColumn).startsWith("+")) {
                final String calcName = "CALC";

                int assignColumn    = td.FindColumn(assignColumnName);
                int ohColumn        = td.FindColumn(ohColumnName);
                int muColumn        = td.FindColumn("MU");
                String rcode;
                rcode = td.GetString(row, td.cp.RCColumn);
                if((compoLine = localResources.FindRC(rcode)) > -1) {
                    if(rcf.IsTableData(compoLine, rcf.cp.RateColumn)) {
                        qtyText = Convert.DoubleToString(td.GetValue(row, td.cp.QtyColumn));
                        assignID = td.GetString(row, assignColumn);
                        ohID = td.GetString(row, ohColumn);
                        muID = td.GetString(row, muColumn);
                        // An omitted composite, flagged "0", makes every inserted line omitted
                        // too.
                        isOmitted = td.GetString(row, td.cp.FlagColumn).startsWith("0");
                        td.Set(row, td.cp.RCColumn, "");	// delete composite reference
                        td.Set(row, td.cp.CCColumn, "");
                        td.Set(row, td.cp.RateColumn, "");
                        td.SetCell("", row, td.cp.CostColumn);

                        // Make sure one row after exists
                        if(row==td.tableData.size()-1){
                            if(td.ParentTable()!=null)
                                ((MyTableModel)td.ParentTable().table.getModel()).addRow(td.NewLine());
                            else td.tableData.add(td.NewLine());
                        }
                        row++;

                    // sub-items of composite
                        TableData rwus = (TableData) rcf.Cell(compoLine,rcf.cp.RateColumn);
                        Formula f = new Formula(this,rwus);
                        rwusRow = 0;
                        // Formulas are read from and written to a CALC column when present,
                        // otherwise the quantity column.
                        rwusCalcColumn = rwus.FindColumn(calcName);
                        if(rwusCalcColumn<0)
                            rwusCalcColumn = rwus.cp.QtyColumn;
                        int calcColumn  = td.FindColumn(calcName);
                        // When there is no CALC column, the Qty column is used
                        // instead.
                        if(calcColumn<0)
                            calcColumn = td.cp.QtyColumn;

                        do {
                            rcode = rwus.GetString(rwusRow, rwus.cp.RCColumn);
                            if(rcode.length()>0 ||rwus.GetString(rwusRow,rwus.cp.CostColumn).length()>0) {

                                if(td.InsertLine(row)){

                                    // Formula text is "<qty> x (", then "1/<factor> x (" when the
                                    // build-up factor is not 1, then the component formula up to
                                    // any ';' with globals substituted and @ commands evaluated.
                                    // Quantity 12, factor 2.0 and "3" give "12 x (1/2.0 x (3))".
                                    StringBuffer sb = new StringBuffer();
                                    // Copy substitution formula
                                    sb.append(qtyText);
                                    sb.append(" x (");
                                    if(rwus.btd.wsFactor!=1.0){
                                        sb.append("1/");
                                        sb.append(rwus.btd.wsFactor);
                                        sb.append(" x (");
                                    }
                                    s = rwus.GetString(rwusRow,rwusCalcColumn);
                                    if((cpos = s.indexOf(";")) >-1)
                                        s = s.substring(0, cpos);
                                    s = f.DoGlobalVariableSubstitutions(rwus, s);
                                    s = f.EvaluateAtCommands(rwus, rwusRow, rwusCalcColumn, s);
                                    sb.append(s);

                                    sb.append(")");
                                    if(rwus.btd.wsFactor!=1.0)
                                        sb.append(")");
                                    td.Set(row, td.cp.RCColumn, rcode);
                                    td.Set(row, td.cp.RateColumn, rwus.GetString(rwusRow,rwus.cp.RateColumn));
                                    td.Set(row, calcColumn, sb.toString());
                                    td.Set(row, td.cp.FlagColumn, rwus.GetString(rwusRow,rwus.cp.FlagColumn));
                                    td.Set(row, assignColumn, assignID);
                                    td.Set(row, ohColumn, ohID);
                                    td.Set(row, muColumn, muID);
                                    if(isOmitted)
                                        td.Set(row,td.cp.FlagColumn,"0");
                                    // Each inserted line is recalculated straight away.
                                    new WUSTable(this,td).tableModel.RecalculateRow(row,-1,false);
                                    row++;
                                }
                            }
                            rwusRow++;
                        } while(rwusRow < rwus.tableData.size());

                    }
                    else {
                        if(errorList !=null)
                            errorList.Add(rcode);
                        else
                            LMessage.Inform(td.ParentWindow(), "Composite '" +  rcode + "' "
                                + "does not have a BUILT UP RATE");
                    }
                }
            }
            // reset reselects the original row and repaints the window.
            if(reset) {
                LWindow lwindow = td.ParentWindow();
                // reset selection if a single line
                if(lwindow!=null) {
                    lwindow.ltable.table.setRowSelectionInterval(onRow,onRow);
                    lwindow.ltable.table.repaint();
                }
            }

        } catch(Exception e) {
            VJClient.ExceptionError(e);
        }
    }




    //////////////////////////////////////////////////////////////////////////////////////////////

    public boolean ExpandComposites(TableData td,int level) {

        TableData   rcf;
        LWindow     lwindow;
        int         row,rwusColumn;
        String      ref,s;     

        // Walks every row, expanding composite rows and descending into nested rate or cost sheets
        // one level deeper; rows inserted by expansion lengthen the table, so the loop reaches
        // them too. At level 1 in a window bill references show as progress, and false is returned
        // only when the abort flag is seen after a row without a nested sheet.
        rcf         = localResources.td;
        lwindow     = td.ParentWindow();

        row = 0;
        try {
            do {
                rwusColumn = -1;
                if(level==1 && lwindow!=null) {
                    ref = td.GetString(row,td.cp.BQRefColumn);
                    Notify("");
                    if(ref.length() > 0){
                        SubNotify(ref);
                        s = ref;
                    }
                }
                if(td.IsTableData(row,td.cp.RateColumn))
                    rwusColumn = td.cp.RateColumn;
                if(td.IsTableData(row,td.cp.CostColumn))
                    rwusColumn = td.cp.CostColumn;
                if(rwusColumn!=-1) {
                    ExpandComposites((TableData)td.Cell(row,rwusColumn), level + 1);
                    if(Constants.status.abortFlag)
                        break;
                }
                else {
                    if(td.cp.CCColumn > -1)
                        if(td.GetString(row,td.cp.CCColumn).startsWith("+")) {
                            SubNotify("Level " + level + " Row " + row);
                            ExpandComposite(td,Global.errorList,row,false);
                        }
                    if(Constants.status.abortFlag)
                        return false;
                }
                row++;
            } while(row < td.tableData.size());
        }
        catch(Exception e) {
            VJClient.ExceptionError("ExpandComposites",e);
        }
        if(lwindow!=null)
            lwindow.ltable.table.repaint();
        return true;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //    EXPAND COMPOSITES
    //
    //  entry/exit:         lt      ltable containing rate build up
    //  level:              1       top level - display
    //                      >1      internal reference to sub composite   
    //
    //////////////////////////////////////////////////////////////////////////////////////////////


    public boolean ExpandComposites(LTable lt,ErrorList errorList, int level) {

        TableData   td;
        TableData   rcf;
        LWindow     lwindow;
        int         row,rwusColumn;
        String      ref,s;     
        
        // Same walk for a displayed table; parent updates are held off until it ends, and nested
        // sheets go through the TableData version, which reports to the global error list.
        td = lt.td;
        rcf = localResources.td;
        lwindow        = td.ParentWindow();

        row     = 0;
        lt.updateParent = false;
        try {
            do {
                rwusColumn = -1;
                if(level==1 && lwindow!=null){
                    ref = td.GetString(row,td.cp.BQRefColumn);
                    Notify("");
                    if(ref.length() > 0){
                        SubNotify(ref);
                        s = ref;
                    }
                }
                if(td.IsTableData(row,td.cp.RateColumn))
                    rwusColumn = td.cp.RateColumn;
                if(td.IsTableData(row,td.cp.CostColumn))
                    rwusColumn = td.cp.CostColumn;
                if(rwusColumn!=-1){
                    ExpandComposites((TableData)td.Cell(row,rwusColumn), level + 1);
                    if(Constants.status.abortFlag)
                        break;
                }
                else
                {
                    if(td.cp.CCColumn > -1){
                        if(td.GetString(row,td.cp.CCColumn).startsWith("+")){
                            SubNotify("Level " + level + " Row " + row);
                            ExpandComposite(lt.td,errorList,row,false);
                        }
                    }
                    if(Constants.status.abortFlag)
                        return false;
                }
                row++;
            } while(row < td.tableData.size());
        }
	catch(Exception e) {
            VJClient.ExceptionError("ExpandComposites",e);
        }
        lt.updateParent = true;
        if(lwindow!=null)
            lwindow.ltable.table.repaint();
        return true;
    }


      

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    //      PRINT ERROR LIST
    //

    public void               PrintErrorList(Component frame,final String title,final String heading,int w,int h,boolean modal) {

        final  String[]           errors;         // List of errors
        final JButton printButton;

        // Shows the global error list with a Print button that prints each "<br>"-separated line
        // under the heading.
        errors = Global.errorList.GetList().split("<br>");

        printButton = GUI_2.AddButton(null, 0, 0, 80, 25, "Print", 12);

        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent me) {
                ProjectReports.DoPrintList(thisProject,title,"<c><b>" + heading,errors, new int[] { 80 });
            }
        });

        Global.errorList.Report(frame, title, heading, w, h, modal, printButton);
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    //    EXPAND ALL COMPOSITES
    //
    //  returns false if the project could not be locked or an error occurred
    //
    /////////////////////////////////////////////////////////////////////////////
    
    public boolean ExpandAllComposites(boolean save)  {

        int             element;
        TableData       wsColection;
        WUSTable        ws;

        // Expands composites in every section under the project lock, recalculating each and
        // saving it when save is set; composites without built-up rates are reported at the end.
        // Open worksheet windows are closed first.
        CloseAllWSTables();
        if(!accessControl.LockProject()) {
            BusyMessage();
            return false;
        }

        try {
            Global.errorList.Clear();
            Notify("Exploding ALL Composites");
            for(element=1;element<=fmt.tableData.size();element++) {
                if(EWSExists(element)) {
                    wsColection = GetEWS(element);
                    if(wsColection!=null) {
                        ws = new WUSTable(this,wsColection,false,false);
                        SubNotify(ElementCode(element) + " : " + ElementName(element));
                        ExpandComposites(ws, Global.errorList, 1);
                        ws.tableModel.Recalculate();
                        if(save)
                            wsColection.Save();
                        ws.Close();
                    }
                }
                if(Constants.status.abortFlag)
                    break;
            }
            Constants.status.Hide();
            Global.errorList.Report("Expanding Composites",
                        "<b>The following is a list of Composites<br>" +
                            "that do not have a BUILT UP RATE</b><br>");
            return true;
        } catch(Exception e) {
            VJClient.ExceptionError(e);
            return false;
        }
        finally {
            // unlock the project
            accessControl.UnLockProject();
        }
     }

    /////////////////////////////////////////////////////////////////////////////
    //
    //     EXPAND RATE WORKUP SHEET
    //
    //   Explode a composite item or rate worksheet cost
    //
    /////////////////////////////////////////////////////////////////////////////

    public void ExplodeRWUS(TableData ws,int row,int column,double factor,RCQTY destqty) {
        // Keeps costs and explodes composites.
        ExplodeRWUS(ws,row,column,factor,destqty,false);
    }

    public void ExplodeRWUS(TableData ws,int row,int column,double factor,RCQTY destqty,boolean ignoreCost) {
        // Explodes composites.
        ExplodeRWUS(ws,row,column,factor,destqty,ignoreCost,true);
    }
    /**
     * Adds the resources behind the nested cell (row, column) to destqty, scaled by factor over
     * the sheet's factor. A resource row adds cost times factor over rate to that resource, so
     * cost 500, factor 2 and rate 25 give 40. Unknown codes add their cost to nullValue and are
     * written to the UnknownRC file; rows without a code recurse into nested sheets or add their
     * cost as unresourced, by cost centre. Omitted, zero-cost and sub-total rows are skipped.
     */
    public void ExplodeRWUS(TableData ws,int row,int column,double factor,RCQTY destqty,boolean ignoreCost,boolean explodeComposites) {

        int position,		// array column
        rec = 1;	// row counter
        String rcode;		// resource code
        double qty;		// require qty
        double cost;	// UNRESOURCED cost
        double itemcost;		// Unresourced items
        String acost;
      
        String cccode;		// Cost Centre
        double acost2;
        ioFile  unknown;
        RCQTY   rcqty = new RCQTY(this);
        TableData rwus;
        try {
            rwus = (TableData) ws.Cell(row,column);
            factor /= rwus.btd.wsFactor;
            Worksheet theWS = new Worksheet(this,rwus,ws,row,column);
            rcqty.Clear();
            for(; rec <= rwus.tableData.size(); rec++) {
                if (rwus.IsSubTotalRow(rec-1))
                    continue;
                rcode = theWS.GetString(rec-1, rwus.cp.RCColumn);
                qty = theWS.GetCellDouble(rec-1, rwus.cp.QtyColumn) * factor;
                cost = theWS.GetCost(rec-1);
                if( ! rwus.IsOmitted(rec-1) && cost != 0.0) {
                    if(rcode.length() > 0) {
                        if((position = localResources.Find(rcode, 0)) >= 0) {
                            if( localResources.rate!= 0.0) {
                                // A resource with unit '%' is a fatal error but is still counted.
                                if( localResources.unit.equals("%") )
                                    GenerateErrorRecord(rwus,"Resource with illegal UNIT = '%'",  rec-1, rwus.cp.UnitColumn, true);
                                if(cost != 0.0)
                                    rcqty.qty[position] += (factor *  cost) / localResources.rate;
                                else rcqty.qty[position] += (factor * qty);
                            }
                        }
                        else {		// UNKNOWN RESOURCE
                            // Each unknown resource writes four lines: code, sheet description,
                            // 1-based row number and cost.
                            unknown = new ioFile(JOBDR + "UnknownRC");
                            acost2 = theWS.GetCost(rec-1);
                            acost2 *= factor;
                            rcqty.nullValue += acost2;
                            if(unknown.OpenReadWrite()) {
                                unknown.put_line(rcode);
                                unknown.put_line(FileType(ws));
                                unknown.put_line(rec);
                                unknown.put_line(acost2);
                                unknown.close();
                            }
                        }
                    } // End rcode.length()>0
                    else {  // No resource code so check for PC Sums
                        acost = theWS.GetCellString(rec-1, rwus.cp.RateColumn);
                        acost = theWS.GetCellString(rec-1, rwus.cp.CostColumn);
                        // Nested rate cells recurse with the row quantity as factor and nested
                        // cost cells with this factor; both add straight to destqty.
                        if(rwus.IsTableData(rec-1,rwus.cp.RateColumn)) {
                        // recursive explode
                            ExplodeRWUS(rwus,rec-1,rwus.cp.RateColumn,qty, destqty,false,explodeComposites);
                        }
                        else
                        if(rwus.IsTableData(rec-1, rwus.cp.CostColumn)) {
                            ExplodeRWUS(rwus,rec-1,rwus.cp.CostColumn,factor, destqty,false,explodeComposites);
                        }
                        else {
                            cccode = theWS.GetString(rec-1, rwus.cp.CCColumn);
                            // A cost-centre code of two or more letters puts the cost under that
                            // centre, the first centre also counting the quantity as manhours;
                            // anything else goes to nullValue, a lone "+" being fatal.
                            if(cccode.length() > 1) {
                                try {
                                    position = Utilities.FindInList(cccode.substring(0,2), ccList) - 1;
                                    if(position < 0)
                                        position = ccNumber;
                                    if(position == 0)
                                        destqty.unresourcedMhrs += qty;
                                    destqty.unresourcedCCCost[position] += factor * Convert.StringToDouble(acost);
                                } catch(Exception e) {VJClient.ExceptionError(e);}
                            }
                            else {
                                if(cccode.equals("+"))
                                    GenerateErrorRecord(rwus,"Illegal item format", rec-1, rwus.cp.CCColumn, true);
                                itemcost = factor * theWS.GetCellDouble(rec-1, rwus.cp.CostColumn);
                                destqty.nullValue += itemcost;
                            }
                            // Unresourced items give a non-fatal record unless preferences ignore
                            // them.
                            try {
                                if(!Global.preferences.ignoreUnresourcedItems)
                                    GenerateErrorRecord(rwus.ltable,"Unresourced Cost Item", rec-1,rwus.cp.RCColumn,false);
                            } catch(Exception e){
                            }
                        }
                    }
                }
            }

            // Composites in this sheet's own quantities are broken into components before they are
            // merged into destqty.
            if(explodeComposites)
                rcqty.ExplodeComposites(rcqty);

            rcqty.AddRCQty(destqty);
            theWS.dispose();

        } catch(Exception e) {
            // Errors are reported against the parent table's cell when that is possible.
            try {
                ws.ParentTable().ExceptionError(Global.errorList,ws,row,column,"Fatal data error:ExplodeRWUS",e);
            }
            catch (Exception ee) {
                VJClient.ExceptionError("Fatal data error:ExplodeRWUS",e);
            }
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    //     EXPAND RATE WORKUP SHEET
    //
    /////////////////////////////////////////////////////////////////////////////

    public void ExplodeRWUS(TableData rwus,double factor,RCQTY destqty) {

        // Simpler form for a sheet given directly: sub-total rows are not skipped, composites are
        // not exploded, unit '%' is not flagged, and nested sheets accumulate into this call's
        // quantities before they reach destqty.
        int position,rec = 1;		// row counter
        String rcode;		// resource code
        double qty;		// require qty
        double cost;	// UNRESOURCED cost
        double itemcost;		// Unresourced items
        String acost;
        String cccode;		// Cost Centre
        double acost2;
        ioFile unknown;
        RCQTY  rcqty = new RCQTY(this);

        Worksheet theWS = new Worksheet(this,rwus,null,-1,-1);

        try {
            factor /= rwus.btd.wsFactor;
            rcqty.Clear();
            for(; rec <= rwus.tableData.size(); rec++) {
		rcode = theWS.GetString(rec-1, rwus.cp.RCColumn);
                qty = theWS.GetCellDouble(rec-1, rwus.cp.QtyColumn) * factor;
                cost = theWS.GetCost(rec-1);
                if( ! rwus.IsOmitted(rec-1) && cost != 0.0) {
                    if(rcode.length() > 0) {
			if((position = localResources.Find(rcode, 0)) >= 0) {
                            if( localResources.rate != 0.0) {
				if( localResources.unit.equals("%") ) {}
				if(cost!=0.0)
                                    rcqty.qty[position] += (factor *  cost) / localResources.rate;
				else 
                                    rcqty.qty[position] += (factor * qty);
                            }
			}
			else { // UNKNOWN RESOURCE
                            unknown = new ioFile(JOBDR + "UnknownRC");
                            acost2 = theWS.GetCellDouble(rec-1, rwus.cp.CostColumn);
                            acost2 *= factor;
                            rcqty.nullValue += acost2;
                            if(unknown.OpenReadWrite()) {
				unknown.put_line(rcode);
				unknown.put_line(FileType(rwus));
				unknown.put_line(rec);
				unknown.put_line(acost2);
				unknown.close();
                            }
			}
                    } // End rcode.length()>0
                    else {  // No resource code so check for PC Sums
			acost = theWS.GetCellString(rec-1, rwus.cp.RateColumn);
                        acost = theWS.GetCellString(rec-1, rwus.cp.CostColumn);
			if(rwus.IsTableData(rec-1,rwus.cp.RateColumn)) {
                        // recursive explode
                            ExplodeRWUS((TableData)rwus.Cell(rec-1,rwus.cp.RateColumn),qty,rcqty);
                        }
			else
			if(rwus.IsTableData(rec-1, rwus.cp.CostColumn)) {
                            ExplodeRWUS((TableData)rwus.Cell(rec-1,rwus.cp.CostColumn),factor,rcqty);
			}
			else {
                            cccode = theWS.GetString(rec-1, rwus.cp.CCColumn);
                            if(cccode.length() > 1) {
				position = Utilities.FindInList(cccode.substring(0,2), ccList) - 1;
				if(position < 0)
                                    position = ccNumber;
				if(position == 0)
                                    destqty.unresourcedMhrs += qty;
				destqty.unresourcedCCCost[position] += factor * Convert.StringToDouble(acost);
                            }
			    else {
				itemcost = factor * theWS.GetCellDouble(rec-1, rwus.cp.CostColumn);
                                destqty.nullValue += itemcost;
			    }
			}
                    }
                }
            }
            rcqty.AddRCQty(destqty);
            theWS.dispose();
        } catch(Exception e) {VJClient.ExceptionError(e);}
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    //      EXPORT SECTION
    //

    public boolean             ExportSectionToClipFile(String destFolder,int section,boolean includeWUS) {
        // Writes section section+1 as "<destFolder>/<section name>.csv", with nested sheets when
        // includeWUS is set; returns false when the section is busy or the export fails, and true
        // when there is no worksheet.
        EWSTable ews;
        int element = section+1;
        String          clipfileName;
        clipfileName = destFolder + "/" + ElementName(section+1) + ".csv";

        if(EWSExists(element)) {
            try {
                if(!accessControl.LockFile(element+100,true))
                    return false;
                FileUtilities_2.CreateFolder(destFolder);
                ews = new EWSTable(this,element,"EWS");
                ews.td.ExportClipFile(0, ews.td.btd.colnum-1, 0, ews.td.tableData.size()-1,clipfileName,includeWUS);
                ews.dispose();
                accessControl.UnLockFile(element+100);
                return true;
            }
            catch (Exception e) {
                VJClient.ExceptionError("ExportSectionToClipFile",e,true);
                return false;
            }
        }
        return true;
    }

    /**
     * Exports the selected cells of ltable to an .xls workbook, adding the extension when missing
     * and turning non-text columns into numbers; returns false when nothing is selected or
     * anything fails.
     */
    public boolean ExportToXLS(LTable ltable, String filename, boolean includeWUSFlag) {
        //export the selected rows and columns only
        try {
            Vector data = new Vector();
            int[] sr = ltable.table.getSelectedRows();
            int[] sc = ltable.table.getSelectedColumns();
            if (sr.length == 0 || sc.length == 0) return (false);
            if (!filename.endsWith(".xls")) filename += ".xls";
            PrintDocument pd = new PrintDocument(this);
            PrintDocument.CreateWorkbook(filename);
            String obj;
            int wsCol, rowCt, colCt;
            for (rowCt = 0; rowCt < sr.length; rowCt++) {
                Vector line = new Vector();
                for (colCt = 0; colCt < sc.length; colCt++) {
                    wsCol = ltable.table.convertColumnIndexToModel(sc[colCt]);
                    obj = ltable.td.GetValueAt(sr[rowCt], wsCol);
                    if (ltable.td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
                        line.add(new Double(Convert.StringToDouble(obj)));
                    } else
                        line.add(obj);
                }
                //add this line to the data
                data.add(line);
            }

            pd.AddSheetToWorkbook(filename, ltable.td, data, null, LTable.title, false);
            PrintDocument.CloseWorkbook();
            return (true);
        }
        catch (Exception e) {
            return (false);
        }

    }

    /**
     * Describes a sheet by module type for messages and the UnknownRC file; types 6 and 15 both
     * read as the section code list.
     */
    public String FileType(TableData td) {
        String type = "";
        switch (td.btd.moduleType) {
            case (2):
                type = "Section '" + ElementName(td.ElementNumber()) + "'";
                break;
            case (3):
                type = "Quantity Workup Sheet";
                break;
            case (4):
                type = "Rate Workup Sheet";
                break;
            case (5):
                type = "Resource Code Library";
                break;
            case (6):
            case (15):
                type = "Section Code List";
                break;
            case (8):
                type = "Subcontract Code List";
                break;
            default:
                type = "Unknown File Type";
        }
        return (type);
    }

    /**
     * Cost-centre index of a code from its first two letters, counted from 0; -1 for null,
     * too-short or unlisted codes.
     */
    public int FindCC(String ccCode) {
        int position = -1;
        try {
            if (ccCode != null) {
                position = Utilities.FindInList(ccCode.substring(0, 2), this.ccList) - 1;
            }
        }
        catch (Exception e) {
        }
        return (position);
    }

    /**
     * 1-based number of the first section whose code matches, ignoring case; -1 for none or an
     * empty code.
     */
    public int FindElement(String code) {
        if (code.length() > 0) {
            for (int ct = 1; ct <= (fmt.tableData.size()); ct++) if (ElementCode(ct).equalsIgnoreCase(code))
                return (ct);
        }
        return (-1);
    }

    /**
     * Data of the section's open window, found by the id EditEstimateSection registers; null when
     * it is closed.
     */
    public TableData FindEWS(int elementNumber) {
        //search the existing table list for an existing value. this is the worksheet name
        String id = jobCode + "EWS" + elementNumber;
        LTable wst = tableList.Find(id);
        if (wst != null) return (wst.td);
        else return (null);
    }

    /**
     * Loads project settings from the DEFAULTS file, one value per line in the order SaveDefaults
     * writes them, so a new setting must be appended in both and read behind an eof test for older
     * files. Defaults are set first, and a read failure part-way keeps what was read plus the
     * defaults for the rest. With no file, blank texts and the standard fonts and colours are used
     * and the file is written at once.
     */
    public void GetDefaults() {
        String filename;
        String field;

        //cc names and list
        ccList = "LA,MA,TM,PO,PE,SC,OH,PF";
        ccNames = "Labour,Materials,Temp. Mats.,Plant Owned,Plant Hired,Subcontract,Overheads,Profit";
        // The default list of 8 codes gives ccNumber 9.
        ccNumber = ccList.split(",").length + 1; //used for cc arrays, and for the markups SaveDefaults writes when no file exists yet
        currencySymbol = "$";

        this.precisions.quant = 4;
        this.precisions.rate = this.precisions.cost = 2;
        passesDuringRerate = 3;
        masterUpdateFlag = false;

        filename = SetProjectFileName("DEFAULTS");
        ioFile data = new ioFile(filename);

        if (data.OpenReadOnly()) {
            try {
                this.precisions.quant = Convert.StringToInt(data.get_line()); //index 0 =quantity (4)
                this.precisions.rate = Convert.StringToInt(data.get_line()); //index 1=Rate (2 )
                this.precisions.cost = Convert.StringToInt(data.get_line()); //index 2 =cost (2)
                title = data.get_line(); //index 3
                subTitle = data.get_line(); //4
                location = data.get_line(); //5
                bidCurrency = data.get_line(); //6
                estimators = data.get_line(); //7
                projectMeasureUnit = data.get_line(); //8
                password = data.get_line(); //9
                currencySymbol = data.get_line(); //10

                // A missing line keeps the default code list and names.
                if ((field = data.get_line()) != null) ccList = field; //11
                if ((field = data.get_line()) != null) ccNames = field; //12     (LA,MA,TM,PO,PE,SC,OH,PF)

                masterUpdateFlag = Convert.StringToBoolean(data.get_line()); //13

                //cc names and list
                ccNumber = ccList.split(",").length + 1; //used for cc arrays

                //read each cc markup
                for (int ct = 0; ct < ccNumber; ct++) ccMarkup[ct] = Convert.StringToDouble(data.get_line());

                //re-rating passes
                passesDuringRerate = Convert.StringToInt(data.get_line());

                doBackupFlag = Convert.StringToBoolean(data.get_line());
                displaySectionTotalsFlag = Convert.StringToBoolean(data.get_line());
                jobNumber = data.get_line();
                costBaseDate = data.get_line();
                sectionsTitle = data.get_line();
                useSubcategoryMarkups = Convert.StringToBoolean(data.get_line());

                excludeEnhancedLines = Convert.StringToBoolean(data.get_line());
                excludeEnhancedSummaryDetails = Convert.StringToBoolean(data.get_line());
                initiallyShowRCListPanel = Convert.StringToBoolean(data.get_line());

                // The blocks guarded by eof are optional so files written by older versions still
                // load.
                if (!data.eof()) {
                    displayDetailsFlag = Convert.StringToBoolean(data.get_line());
                }
                if (!data.eof()) {
                    projectMeasureUnit = data.get_line();
                    gfa = Convert.StringToDouble(data.get_line());
                }
                //fonts and colours
                if (!data.eof()) {
                    font.general = data.get_font();
                    font.ews = data.get_font();
                    font.rcf = data.get_font();
                    font.qwus = data.get_font();
                    font.rwus = data.get_font();
                    font.cwus = data.get_font();
                    font.alter = data.get_font();
                    font.heading = data.get_font();
                    font.other = data.get_font();
                    colour.general = data.get_color();
                    colour.ews = data.get_color();
                    colour.rcf = data.get_color();
                    colour.qwus = data.get_color();
                    colour.rwus = data.get_color();
                    colour.cwus = data.get_color();
                    colour.range = data.get_color();
                    colour.heading = data.get_color();
                    colour.wusCell = data.get_color();
                    // The workup cell colour is always black on cyan, whatever was stored.
                    colour.wusCell.fg = Color.black;
                    colour.wusCell.bg = Color.cyan;
                }
                else {
                    font = EstimatorDefaults.estimatorFonts;
                    colour = EstimatorDefaults.estimatorColours;
                }
                if (!data.eof()) {
                    includeSubTotals = Convert.StringToBoolean(data.get_line());
                    includeJobCode = Convert.StringToBoolean(data.get_line());
                    includePrintedLines = Convert.StringToBoolean(data.get_line());
                    includeCompanyName = Convert.StringToBoolean(data.get_line());
                    pageNoPrefix = data.get_line();
                    consecutivePageNoStart = Convert.StringToInt(data.get_line());
                    excludeRates = Convert.StringToBoolean(data.get_line());
                    excludeQuantities = Convert.StringToBoolean(data.get_line());
                    excludeCollectionTotals = Convert.StringToBoolean(data.get_line());
                    includeIOItemReferences = Convert.StringToBoolean(data.get_line());
                    insertBQReferences = Convert.StringToBoolean(data.get_line());
                    includeColumnHeadings = Convert.StringToBoolean(data.get_line());
                }

                if (!data.eof()) {
                    font.vetting = data.get_font();
                    colour.vetting = data.get_color();
                    alteredFlag = Convert.StringToBoolean(data.get_line());
                }
                else {
                    font.vetting = font.general;
                    colour.vetting = colour.general;
                }
                if (!data.eof()) {
                    colour.generalValueText = data.get_int();
                    colour.ewsValueText = data.get_int();
                    colour.rcfValueText = data.get_int();
                    colour.qwusValueText = data.get_int();
                    colour.rwusValueText = data.get_int();
                    colour.cwusValueText = data.get_int();
                    colour.vettingValueText = data.get_int();
                }
                else {
                    // Without stored value-text colours, every sheet type takes the current
                    // vetting colour.
                    int vettingValueText = colour.vettingValueText;
                    colour.cwusValueText = vettingValueText;
                    colour.rwusValueText = vettingValueText;
                    colour.qwusValueText = vettingValueText;
                    colour.rcfValueText = vettingValueText;
                    colour.ewsValueText = vettingValueText;
                    colour.generalValueText = vettingValueText;
                }
                useManualReferences = Convert.StringToBoolean(data.get_line());
                doRerate = Convert.StringToBoolean(data.get_line());
                excludeSummaryNotes = Convert.StringToBoolean(data.get_line());
                wusPassword = data.get_line();

                useCCDistributions = Convert.StringToBoolean(data.get_line());
                //read each cc distribution flag
                for (int ct = 0; ct < ccNumber; ct++) includeCCDistributions[ct] = Convert.StringToBoolean(data.get_line());
                if (!data.eof()) applyBillItemOHFlag = data.get_boolean_line();

                if (!data.eof()) excludeMhrsColumn = data.get_boolean_line();

                if (!data.eof()) {
                    excludeBackupsFromBackup = data.get_boolean_line();
                    excludeDocumentsFromBackup = data.get_boolean_line();
                    excludeDrawingsFromBackup = data.get_boolean_line();
                }

                if (!data.eof()) maximumCollectionLevel = data.get_int_line();
                if (!data.eof()) {
                    // A stored collection mode replaces the current one.
                    SetCollectionMode(data.get_boolean_line());
                }
                includeMarkups = data.get_boolean_line();
                includeCCBreakdowns = data.get_boolean_line();
                excludePrintedBlankLines = data.get_boolean_line();
                syncProject = data.get_boolean_line();
                if (!data.eof()) syncBackupFolder = data.get_line();
                if (!data.eof()) assignColumnName = data.get_line();
                if (!data.eof()) {
                    ccOHProrataToCC = Convert.StringToBoolean(data.get_line());
                    for (int ct = 0; ct < 20; ct++)
                        ccOHPerc[ct] = data.get_double_line();
                }

                if (!data.eof()) includeVettingFlag = data.get_boolean_line();

                // Stored encrypted.
                if (!data.eof()) lockUser = Cryptic.Decrypt(data.get_line());
                if (!data.eof()) {
                    printedAccountName = data.get_line();
                    printAccountName = data.get_boolean_line();
                }
                else {
                    printedAccountName = Global.accountName;
                    printAccountName = true;
                }

                if (!data.eof()) ohColumnName = data.get_line();
            }
            catch (Exception e) {
            }

            data.close();
            // A stored 0 passes means the default of 3.
            if (passesDuringRerate == 0) passesDuringRerate = 3;

            //default section title
            if (sectionsTitle == null || sectionsTitle.length() == 0) sectionsTitle = "SECTION";

            // Section totals are shown on every open, whatever the file says.
            displaySectionTotalsFlag = true;

            //default column name
            if (assignColumnName == null || assignColumnName.length() == 0) assignColumnName = "ASSIGN";

            if (ohColumnName == null || ohColumnName.length() == 0) ohColumnName = "OH";
        }
        else {
            //initialise and save to disk
            font = EstimatorDefaults.estimatorFonts;
            colour = EstimatorDefaults.estimatorColours;
            sectionsTitle = "";
            costBaseDate = "";
            jobNumber = "";
            password = "";
            estimators = "";
            bidCurrency = "";
            location = "";
            subTitle = "";
            title = "";
            doRerate = false;
            printedAccountName = Global.accountName;
            printAccountName = true;
            SaveDefaults();
        }

        // A sync folder in use is reported through Global.SendHit.
        if (!syncBackupFolder.isEmpty()) {
            Global.SendHit(String.format("Sync:%s", syncBackupFolder));
        }

    }

    /**
     * Headings of the default sheet's columns as a vector.
     */
    public Vector DefaultSectionColumnList() {
        return (Convert.StringListToVector(DefaultSectionTableData().cp.ColumnList()));
    }

    public Vector DefaultCostColumnList() {
        return (Convert.StringListToVector(DefaultCostTableData().cp.ColumnList()));
    }

    public Vector DefaultRateColumnList() {
        return (Convert.StringListToVector(DefaultRateTableData().cp.ColumnList()));
    }

    public Vector DefaultQuantityColumnList() {
        return (Convert.StringListToVector(DefaultQuantityTableData().cp.ColumnList()));
    }

    /**
     * Numeric columns are rounded to their column precision and text columns converted plainly;
     * both are then wrapped with the column's alignment.
     */
    public String FormattedString(double val, TableData td, int wsCol) {
        int prec;
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            prec = GetPrecision(td.cp.lcolumn[wsCol].decplaces);
            s = Convert.DoubleToString(Convert.Round(val, prec, td.RoundUp(wsCol)));
        }
        else {
            prec = -1;
            s = Convert.DoubleToString(val);
        }
        s = Convert.AttributedText(s, td.cp.lcolumn[wsCol].allign, prec);
        return (s);
    }

    /**
     * With variable display on, text cells show their stored text with global variables
     * substituted and s is ignored; otherwise numeric cells show s evaluated and rounded, and text
     * cells show s as given.
     */
    public String RoundedDisplayString(String s, LTable lt, int row, int wsCol) {
        int prec = 0;
        if (Global.preferences.variableDisplayMode != Constants.variableDisplayMode_off && lt.td.cp.lcolumn[wsCol].column_format_type == Constants.text_format) {
            Formula formula = new Formula(this, lt, lt.td);
            s = formula.DoGlobalVariableSubstitutions(lt.td, lt.td.GetString(row, wsCol), true);
        }
        else {
            if (lt.td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
                prec = this.GetPrecision(lt.td, row, wsCol);
                s = Convert.RoundedString(lt.Evaluate(s), prec, lt.td.RoundUp(wsCol));
            }
        }
        return (s);
    }

    /**
     * Rounds to the cell's precision, at least 2 for unit "T"; text columns are converted without
     * rounding.
     */
    public String RoundedString(double val, TableData td, int row, int wsCol) {
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            int prec = GetPrecision(td, row, wsCol);
            s = Convert.RoundedString(val, prec, td.RoundUp(wsCol));
        }
        else {
            int prec = -1;
            s = Convert.DoubleToString(val);
        }
        return (s);
    }

    /**
     * Same for a value held as text; text columns return it unchanged.
     */
    public String RoundedString(String val, TableData td, int row, int wsCol) {
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            int prec = GetPrecision(td, row, wsCol);
            s = Convert.RoundedString(Convert.StringToDouble(val), prec, td.RoundUp(wsCol));
        }
        else {
            int prec = -1;
            s = val;
        }
        return (s);
    }

    /**
     * A quantity column with fewer than 2 places shows 2 when the row's unit is "t", ignoring
     * case.
     */
    public String GetFormattedString(TableData td, int row, int wsCol) {
        int prec;
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            double val = td.GetValue(row, wsCol);
            prec = GetPrecision(td.cp.lcolumn[wsCol].decplaces);
            if (td.cp.QtyColumn != -1 && wsCol == td.cp.QtyColumn && td.GetString(row, td.cp.UnitColumn).equalsIgnoreCase("t") && prec < 2) {
                prec = 2;
            }
            s = Convert.DoubleToString(Convert.Round(val, prec, td.RoundUp(wsCol)));
        }
        else {
            prec = -1;
            s = td.GetString(row, wsCol);
        }
        s = Convert.AttributedText(s, td.cp.lcolumn[wsCol].allign, prec);
        return (s);
    }

    public int GetManHoursPrecision(TableData td) {

        return GetPrecision(td, td.ManhoursColumn());
    }

    /**
     * Maps a column's decimal-places character to a count: the three letter codes use the project
     * precisions, and a digit character gives its value by subtracting 48, the code of '0', so '3'
     * gives 3.
     */
    public int GetPrecision(int c) {

        int decnum;
        switch (c) {
            case (114):
                // 'r' for rates
                decnum = precisions.rate;
                break;
            case (113):
                // 'q' for quantities
                decnum = precisions.quant;
                break;
            case (99):
                // 'c' for costs
                decnum = precisions.cost;
                break;
            default:
                // a digit character gives the number of decimal places
                decnum = c - 48;
        }
        return (decnum);
    }

    public int GetDisplayedPrecision(LColumn lc) {
        return (GetPrecision(lc.decplaces));
    }

    public int GetDisplayedPrecision(TableData td, int col) {
        try {
            return (GetPrecision(td.cp.lcolumn[col]));
        }
        catch (Exception e) {
            return (2);
        }
    }

    /**
     * Columns flagged round_off keep six decimals.
     */
    public int GetPrecision(LColumn lc) {

        //if the round flag is set then return six decimal places
        if (lc.round == Constants.round_off) return (6);
        return GetPrecision(lc.decplaces);

    }

    /**
     * Falls back to the cost precision when the column cannot be read.
     */
    public int GetPrecision(TableData td, int col) {
        try {
            return (GetPrecision(td.cp.lcolumn[col]));
        }
        catch (Exception e) {
            return (precisions.cost);
        }
    }

    /**
     * Rows with unit "T", ignoring case, keep at least 2 decimals.
     */
    public int GetPrecision(TableData td, int row, int col) {
        //needed to accommodate units such at "T"
        try {
            int prec = GetPrecision(td, col);
            if (td.cp.UnitColumn > -1 && td.GetString(row, td.cp.UnitColumn).equalsIgnoreCase("T")) prec = Math.max(prec, 2);
            return (prec);
        }
        catch (Exception e) {
            return (precisions.cost);
        }
    }

    public String GetRoundedString(TableData td, int row, int wsCol) {
        String s;
        if (td.cp.lcolumn[wsCol].column_format_type != Constants.text_format) {
            double val = td.GetValue(row, wsCol);
            int prec = GetPrecision(td.cp.lcolumn[wsCol].decplaces);
            if (td.cp.QtyColumn != -1 && wsCol == td.cp.QtyColumn && td.GetString(row, td.cp.UnitColumn).equalsIgnoreCase("t") && prec < 2) {
                prec = 2;
            }
            s = Convert.RoundedString(val, prec, td.RoundUp(wsCol));
        }
        else {
            int prec = -1;
            s = td.GetString(row, wsCol);
        }
        return (s);
    }

    /**
     * Total of the VETADJ column in the saved section file; 0 when there is no file, no such
     * column or a failure.
     */
    public double GetVettingAdjustment(int element) {
        try {
            //search for the vetting column
            if (!EWSExists(element)) return (0);
            TableData ews = new TableData(ElementFileName(element));
            int vetCol = ews.cp.FindColumn("VETADJ");
            if (vetCol == -1) return (0);
            return (ews.btd.columnTotals[vetCol]);
        }
        catch (Exception e) {
            return (0);
        }
    }

    /**
     * Thin wrappers around Cryptic for stored passwords.
     */
    public String DecryptedPassword(String p) {
        return (Cryptic.Decrypt(p));
    }

    public String EncryptedPassword(String p) {
        return (Cryptic.Encrypt(p));
    }

/**
	Project: Constants, Methods, and Definitions
*/

/***********************************************************************/

public boolean  ImportXLSWorkbook() 
{	if (JOptionPane.showConfirmDialog(frame, "<html>This will import an Excel Workbook into this Project"
											+"<br>by Inserting Sections starting at the currently selected Section"
											+"<br>Do you want to continue?</html>")==JOptionPane.YES_OPTION) 
	{	ImportXLSOptions opts = new ImportXLSOptions(JOBDR+"/Documents");
		// After confirmation and options, each workbook sheet becomes a new section inserted at
		// the selected section row, coded with its row number and named after the sheet, with bill
		// reference, description, unit, quantity, rate and cost copied from the chosen columns;
		// the first row is skipped when it holds headings. Returns false only when the workbook
		// cannot be used, and true otherwise, including when the user declines.
		if (opts.accept) 
		try
		{	int startLine	=	editSectionList.table.getSelectedRow();
			int ct			=	0;
			int coCol		=	editSectionList.td.FindColumn("CO");
			int descCol		=	editSectionList.td.FindColumn(fmt.cp.lcolumn[fmt.cp.DescriptionColumn].heading);
			EWSTable ews	=	null;
			Utilities.StartWorkbook();
			if ((Boolean) Utilities.InterfaceWithWorkbook(new WorkbookMessage(1, opts.fileName))) 
			{	Notify("Importing XLS Workbook");
				int sheetNumber	=	Utilities.GetWorkbookNumberOfSheets();
				int firstRow;
				if (opts.headedOnFirstRow.isSelected()) firstRow =1; else firstRow =0;
				// Editing is enabled only while the section lines are inserted.
				editSectionList.editable	=	true;
				for (; ct<sheetNumber; ct++) 
				{	String sheetName	=	Utilities.GetWorkbookSheetName(ct);
					SubNotify(sheetName);
					editSectionList.InsertLine(startLine+ct);
					editSectionList.SetValueAt(Convert.IntToString(startLine+ct),	startLine+ct, coCol);
					editSectionList.SetValueAt(sheetName, startLine+ct, descCol);
					ews		=	new EWSTable(this, startLine+ct+1, "EWS"+ct);
					for (int row=firstRow; row<=Utilities.GetWorkbookLastRowNumber(ct); row++) 
					{	ews.AddLine();
						ews.td.Set(row, ews.td.cp.BQRefColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.bqCol));
						ews.td.Set(row, ews.td.cp.DescriptionColumn,	Utilities.GetWorkbookValueAt(ct, row, opts.descCol));
						ews.td.Set(row, ews.td.cp.UnitColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.unitCol));
						ews.td.Set(row, ews.td.cp.QtyColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.qtyCol ));
						ews.td.Set(row, ews.td.cp.RateColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.rateCol));
						ews.td.Set(row, ews.td.cp.CostColumn,			Utilities.GetWorkbookValueAt(ct, row, opts.costCol));
						// Special units: "NOID" clears the unit, and units starting "HEAD" turn
						// the row into a heading with an empty unit, underlined when asked and
						// bold when the unit ends in "1".
						if (opts.specialUnits.isSelected()) 
						{	String unit	=	ews.GetString(row, ews.td.cp.UnitColumn).toUpperCase();
							if (unit.startsWith("NOID")) 
								ews.td.Set(row, ews.td.cp.UnitColumn, "");
							if (unit.startsWith("HEAD")) 
							{	StringBuffer desc  =	new StringBuffer(ews.GetString(row, ews.td.cp.DescriptionColumn));	
								if (opts.underlineHeadings.isSelected()) 
									desc.insert(0, "<u>");
								if (opts.boldHeadings.isSelected() && unit.endsWith("1")) 
									desc.insert(0, "<b>");
								ews.td.Set(row, ews.td.cp.UnitColumn,			"");
								ews.td.Set(row, ews.td.cp.DescriptionColumn,	desc.toString().replaceAll("^", " "));
							}
							ews.td.Set(row, ews.td.cp.DescriptionColumn,	ews.GetString(row, ews.td.cp.DescriptionColumn).replaceAll("^", " "));
						}
					}
					ews.tableModel.Recalculate();
					ews.Close();
				}
				editSectionList.editable	=	false;
				// Section costs are refreshed once all sheets are imported.
				elementCostTable.Reset();
			}
			Utilities.CloseWorkbook();
			Constants.status.Hide();
			LMessage.Inform(frame, "Import Complete");
		}
		catch (Exception e)
		{	LMessage.Inform(frame, "Open Workbook failed");
			return false;
		}
	}
	return true;
}

/***********************************************************************/

/**
	Protected means having a password. It can be a 'modifiable' exception though.

 * @param td NOT NULL TableData
 * @param comp NOT NULL Component
	@param pt The event position
*/
public boolean IsProtected(TableData td, Component comp, Point pt)
{	if (td.btd.passwordProtected)
        return !ValidateProjectPassword(comp, pt);
    else
        return false;
}

/**
 * @param td
 * @param comp
 * @param r
*/
public boolean IsProtected(TableData td, Component comp, Rectangle r)
{	return IsProtected(td, comp, new Point(r.x, r.y));
}
/**
	Check if the password for this table has been validated

 * @param td table data object
	@param comp Component from event
	@param pt Point from event
	@return returns 'true' if it is OK to modify or it can resolve for view.
*/
	public boolean IsModifiable(TableData td, Component comp, Point pt)
{	if (td.btd.modifiable) 
		return true;
	else
		return ValidateProjectPassword(comp, pt);
}

/*==========================================
*/
/**
 * Returns true if Section has a COMPLETED flag AND has a true(non-zero) value.
 * @param section
*/
public boolean IsSectionCompleted(int section) 
{	try
	{	return (Boolean)editSectionList.tableModel.getValueAt(section, editSectionList.tableModel.ViewColumn(editSectionList.td.CompletedColumn()));
	}
	catch (Exception e)
	{	VJClient.ExceptionError(e);
		// A failed read counts as not completed.
		return false;
	}												  
}
/**
	Section checking
*/
	public boolean IsSectionLocked(int element)
{	return accessControl.IsLocked(100+element);
}

/*==========================================
*/
public boolean  LoadItemCosts() throws IOException
{	ObjectFile of = null;
	// Reads each section's ItemCosts/<index> file that exists; any failure switches collection
	// mode on and returns false so the costs are collected again. Open calls this when collection
	// mode is off.
	try
	{	for (int el =0; el<editSectionList.Size(); el++) 
		{	of = new ObjectFile(String.format("%sItemCosts/%d", JOBDR, el));
			if (of.Exists()) 
			{	of.Open(false);
				element[el].itemCosts	=	ReadItemCosts(of);
			}
		}
		return true;
	}
	catch (Exception e)
	{	SetCollectionMode(true);
		return false;
	}
	finally
	{	if (of!=null)
			of.Close();
	}
	
}
/**
	Updates the Project with current Completed status.
*/
	public void LoadCompletedStatus()
{	int crow	=	editSectionList.table.getSelectedRow();
	try
	{	File f		=	new File(String.format("%sItemCosts/CompletedStatus", JOBDR));
		int it		=	5;
		// A missing file is first created with every byte set to '0'.
		if (!f.exists()) 
		{	Arrays.fill(completedStatus, (byte)'0');
			SaveCompletedStatus();
		}
		while (!accessControl.LockFile(Constants.completedStatus_fl) &&it-->0) 
		{	Thread.currentThread().sleep(1000);
		}
		// The status bytes are read unless every attempt failed, which leaves the counter at -1.
		// Otherwise the in-memory array keeps its current contents.
		if (it>=0) 
		{	RandomAccessFile raf = new RandomAccessFile(f, "rw"); 
			int ct		=	0;
			raf.read(completedStatus, 0, completedStatus.length);
			raf.close();
		}
		accessControl.UnLockFile(Constants.completedStatus_fl);
		// The section list is repainted and its selection restored after reading.
		editSectionList.tableModel.fireTableDataChanged();
	}
	catch (Exception e)
	{}
	finally
	{	editSectionList.table.setRowSelectionInterval(crow, crow);
	}
}
/**
	Error Records
*/
public boolean   LoadErrorRecords() 
{	try
	{	if (FileUtilities_2.FileExists(JOBDR+"ErrorRecords")) 
		{	ObjectFile of	=	new ObjectFile(JOBDR+"ErrorRecords", false);
			// The file holds the fatal count, the errorsExist flag and the record vector, in the
			// order SaveErrorRecords writes them.
			fatalErrorNumber	=	of.ReadInt();
			errorsExist			=	of.ReadBoolean();
			errorRecords		=	(Vector)of.Read();
			of.Close();
			if (errorsExist) 
				projectPanel.errorPanel.setVisible(true);
		}
		return true;
	}
	catch (Exception e)
	{	VJClient.ExceptionError(e);
		return false;
	}
}
/**
	Lock Project
*/
public boolean   LockProject() 
{	return accessControl.LockProject();
}

/**
	Create a template from the current project folder.

 * @return true if the project folder was copied
*/
public boolean   MakeTemplate()
{	String templateFolder,templateName;
	// A secure project's template keeps the job code as its name; other projects ask for one, and
	// an empty name cancels.
	if(Estimator.IsProjectSecure(jobCode)) 
	{	LMessage.Inform(frame, String.format("Saving 'Secure Project' Template as '%s'", jobCode));
		templateName	=	jobCode;
	}
	else
		templateName			=	LMessage.Request(frame, "Enter the Template Name", "");
		templateFolder			=	Global.projectsFolder+"/Templates/"+templateName+".Dir";
	if (templateName.length()==0) 
		return false;
	if (FileUtilities_2.FileExists(templateFolder)) 			 // Replace or error
	{	if (!LMessage.Confirm(frame, "Template Already Exists !!<br><b>Replace it ?</b>")) 
			return false;
		else
			FileUtilities_2.DeleteFile(templateFolder);
	}
	// Copy the project folder, then drop its access and backup data
	if (FileUtilities_2.CopyFolder(JOBDR, Global.projectsFolder+"/Templates/", jobCode, templateName, "")) 
	{	FileUtilities_2.DeleteFile(templateFolder+"/_access");
		FileUtilities_2.DeleteFile(templateFolder+"/Backup");
	}
	else
		return false;
	return true;
}

/***********************************************************************/

/**											
	Show message on the Status Panel
*/
public void Message(String m)
{	statusPanel.setText(m);
}
/**
	Turn off messages from the 'Notify' function
*/
public void EndNotify()
{	Notify("");
}
/**
	Pass a message to 'Notify' (type 1) or 'SubNotify' (type 2)
*/
public void Message(int type, String m)
{	switch (type) 
	{	case 1:
			Notify(m);
			break;
		case 2:
			SubNotify(m);
			break;
	}
}
/**
	Show message on Status Bar
*/
public void Notify(String message)
{	if (statusPanel!=null) 
	{	GUI_2.SetText(statusPanel, message);
		// Each new main message clears the sub-message line.
		GUI_2.SetText(status1Panel, "");
	}
	else
		Constants.status.Notify(message);
}
/**
	Show message on Status Bar
*/
public void SubNotify(String message)
{	if (status1Panel!=null) 
		GUI_2.SetText(status1Panel, message);
	else
		Constants.status.SubNotify(message);
}

/***********************************************************************/

/**											
	Opens the Project and its window.

 * @param mode The Open Mode - normally TRUE
 * @return True if OK
*/
public boolean Open(boolean mode)
{	
	// The control panel is kept from opening while the project loads and is restored in finally.
	boolean	controlPanelState		=		Constants.useControlPanel;
	Constants.useControlPanel =	false;							// Disable opening Control Panel
   try
	{
		elementCostTable =	new ElementCostTable(this);
		  // Access Control for the Projects
		  // Check that we can Open the 'ACCESS' Control File
		  
		if(mode)
		{	//-----------------------------------------/
				// mode true first checks that the access control file can be opened.
				if (!accessControl.Open()) 
				{	LMessage.Inform(null, "Project 'ControlFile' is Unavailable - Cannot continue");

					return false;
				}//IF
				accessControl.Close();
		}//IF
                                //-----------------------------------------/
		try													 // Check if OK to Open Project
		{
                        ObjectFile of	=	new ObjectFile(CodeListFileName(), false);
			int				freeSpace =		0;
			Notify("Opening - "+jobCode);
			if (of.success) 
			{	try
				{
					// Free space under 50 MB on the project's disk only draws a warning.
					freeSpace			=	(int)(new File(of.filename).getUsableSpace()/1024/1024);
					if (freeSpace<50) 
						LMessage.Inform("You have "+freeSpace+"MB of disk free"
												+"<br>This is getting low and may cause Project data corruption"
												+"<br>It is suggested you exit and free up some more disk space"
												);
				}
				catch (Exception e) //does not matter
				{
				}
				// The Codelist file starts with a Double format version; below 3.0 the project
				// must be converted, and declining ends the program.
				double ver	=	(Double)of.Read();
				of.Close();
				if (ver<3.000) 				 // Has it been accessed in Old Soft
				{	Constants.status.Hide();
					if (!LMessage.Confirm(Global.mainWindow, "This Project has been accessed by an earlier Version of the Software"
						+"<br>and will therefore need to be Upgraded"
						+"<br><br>Do you want to continue and CONVERT this Project?"
						)
					)
						System.exit(0);
					if (!ConvertProject())
						return false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		// DO NOT OPEN OTHER OBJECTS until this Access Rights has been sorted
		isLocked =	FileUtilities_2.FileExists ( SetProjectFileName("IsLocked") );
		GetDefaults();
		Constants.status.Message(2, "Defaults Loaded"); SubNotify("Defaults Loaded");
		Thread.yield();
		Estimator.projectList.Add(this);
		Global.currentProject	=	this;
		// Set Default Formats
		CheckBackup("Section Names", ".Codelist");
		fmt						=	new TableData(null, CodeListFileName(), CodeListParmFileName());
		// A list with numberOfElements rows or more is cut to one row less.
		if (fmt.tableData.size()>=Estimator.numberOfElements) 
		{	LMessage.Inform("Number of Sections exceeds maximum allowed<br>Truncating");
			fmt.tableData.setSize(Estimator.numberOfElements-1);
		}
		// elementCostTable and editSectionList must exist before UpdateElements reads quantities
		// and costs from them.
		elementCostTable.Reset();							// Base for the following	
		editSectionList							=	new SectionListTable(this);
		cf										=	new CashFlow(this); 
		variables								=	new Variables(this); 
		element									=	new Element[Estimator.numberOfElements];
		UpdateElements();
		SubNotify("Sections Initialized");
		Thread.yield();
		// Open Project Panel Objects							
		projectPanel							=	new ProjectPanel(this, 750,580);
		projectBasePanel						=	new ProjectBasePanel(this, frameWidth); 
		frame									=	new LWindow(this, jobCode+" : Project Window",	projectPanel,
				editSectionList,	// Main canvas
				projectBasePanel
		);
		frame.setLocation(fmt.ds.xpos, fmt.ds.ypos);
		frame.setSize(fmt.ds.width, fmt.ds.depth);
		// Closing hides the control panel; activation only logs in debug mode.
		frame.addWindowListener(new WindowAdapter()
			{  public void windowClosing(WindowEvent e) 
					{	Constants.theControlPanel.setVisible(false); 
					}
					public void windowActivated(WindowEvent e) 
					{  ActivateWindowMessage(); 
					}	
				 }
		);
		projectPanel.SetAcceleratorKeys(this);
		// Project Objects							
		ShowProjectCost();
		// One library object starts as the local, external and reference library; ResourceChecker
		// later compares resourceLocation with localResources.
		Resources	resources						=	new Resources(this, SetProjectFileName("Resources"));
		localResources							=	resources;
		externalResources 						=	resources;
		resourceLocation						=	resources;							 // This is the pointer to the resources used
		CheckBackup("Resources", ".Resources");
		SubNotify("Loading Resources");	Thread.yield();
		localResources.Load(true);
		if (localResources.td.tableData	==	null) 			// This happens in case of corruption
		{	File [] files	=	new File(JOBDR+"TimedBackup/"+jobCode+".Resources").listFiles();
			// The TimedBackup copies written by Close are tried from the last one listed backwards
			// until one loads; when none does, opening fails.
			int ct	=	files.length-1;
			LMessage.Inform("This current Library is corrupt<br>Restoring the most recent backup");
			while (localResources.td.tableData==null) 
			{	if (ct<0) // if cannot restore a backup
				{	LMessage.Inform("Cannot restore a previous Resource Backup<br>You will have to Restore a Previous Project Backup");

					return false;
				}
				localResources.td.Load(files[ct].getAbsolutePath());
				if (Constants.debugMode) Global.SendHit(String.format("RES Load Previous Backup At 'Project.Open'\t%s\t%s", files[ct].getAbsolutePath(), Utilities.TimeOfDay()));
				ct--;												// Step back to the previous backup
			}
			// The restored data is marked altered and pointed at the live library file, so the
			// next save replaces the damaged one.
			localResources.td.SetDataAsAltered();
			localResources.td.dataFilename	=	SetProjectFileName("Resources");					// Issue an update
		}//if
            // Determine external project
                externalProjectName				=	jobCode;										 // Set default
                ioFile ef = new ioFile(SetProjectFileName("MRC"));
                if (ef.OpenReadOnly()) 
                {	String erc					=	ef.get_line();
                ef.close();
                // The MRC file's project is used only when it exists and is valid; otherwise the
                // project's own library serves.
                if (Estimator.ProjectExists(erc) && Estimator.IsValidProject(erc)) 
                        externalProjectName		=	erc;
                }
		if (!jobCode.equalsIgnoreCase(externalProjectName)) 
		{	externalResources 					=	new Resources(this, Global.projectsFolder+"/"+externalProjectName+".Dir/"+externalProjectName+".Resources");
		}
		// End External Resources determination
		printOptions							= 	new PrintOptions(this);
		// Printing starts with report 1 over every section.
		printOptions.whichSpecialReport 		=	printOptions.whichReport	= 1;
		printOptions.firstElement 				=	1;
		printOptions.lastElement  				=	fmt.tableData.size();
		printOptions.includeMarkups				=	includeMarkups;
		printOptions.includeCCBreakdowns		=	includeCCBreakdowns;
		rcQty									=	new RCQTY(this);
		itemCosts								=	new ItemCosts(this); 
		currencies 								=	new Currencies(this);
		Thread.yield();
		costCat 								=	new CostCategories(this);
		costCat.Load();
		dv										=	new DynamicVariables(this);
		varList 								=	new VarList();
		ba				 						=	new BillAssignments(this);
		da										=	new DirectAssignments(this);
		ohAssignments 							=	new OHAssignments(this);
		// Create directories if they do not exist
		FileUtilities_2.CreateFolder(JOBDR+"Schedules");
		FileUtilities_2.CreateFolder(JOBDR+"Backup");
		FileUtilities_2.CreateFolder(JOBDR+"Drawings");
		FileUtilities_2.CreateFolder(JOBDR+"Documents");
		FileUtilities_2.CreateFolder(JOBDR+"ItemCosts");
		if (Global.userName==null || Global.userName.equals("")) 
			Constants.userFolderName="Trial";
		else
			Constants.userFolderName	=	Global.userName;
		FileUtilities_2.CreateFolder(JOBDR+"Measurements/"+Constants.userFolderName);
		FileUtilities_2.CreateFolder(JOBDR+"WSTemplates");
		editSectionList.GetFocus();
		// Leftover locks are cleared once the project is loaded.
		accessControl.RemoveLocks();
		vetting									=	new Vetting_2(this);
		// Update existing Projects after certain versions
		if (version <4.037) wusPassword	=	"";		// Don't restore a password
		frame.setVisible(true);
		frame.toFront();
		if (version<5.070)
			FileUtilities_2.DeleteFile(JOBDR+"PROJECTITEMCOSTS");
		// With collection mode off the saved item costs are used instead of collecting.
		if (!collectDistributions) 
			LoadItemCosts();
		LoadErrorRecords();
		{	// Set for previous versions of XL
			// A section list with no value-column formula gets "[COST]".
			if (fmt.cp.lcolumn[fmt.cp.ValueColumn()].forms==null || fmt.cp.lcolumn[fmt. cp.ValueColumn()].forms.length()==0) 
				fmt.cp.lcolumn[fmt.cp.ValueColumn()].forms	=	"[COST]";
		}
		// Allocated before loading, one byte per possible section.
		completedStatus							=	new byte[Estimator.numberOfElements];
		LoadCompletedStatus();
		syncTimer								=	SyncProject(syncProject);
		recalcMonitor 	=	new RecalcMonitor(this);								// Recalc thread
																						   
		if (DBaseAccess.IsVettingUser()) 
		{}
		// A time stamp of 0 loads every saved section cost file.
		CheckItemCosts(0);
		// A background thread checks the CompletedStatus file time every 5 seconds while
		// checkCompletedStatus is set; when it has changed, section costs and completed flags
		// written since the last check are reloaded. It runs until an exception ends it.
		try
		{	Thread changeCheck	=			new Thread()
			{	public void run() {
					try
					{	String.format("%sItemCosts/", JOBDR);
						File f					=		FileSystems.getDefault().getPath(JOBDR, "ItemCosts", "CompletedStatus").toFile();
						long fileTime			=		f.lastModified();
						while (true) 
						{	sleep(5000);						// 5 second check
							if (checkCompletedStatus) 
							{	long newFileTime	=		f.lastModified();
								if (newFileTime>fileTime) 		// Check later time
								{										   
									CheckItemCosts(fileTime);
									CheckCompletedStatus(fileTime);
									fileTime				=	newFileTime;
									f.setLastModified(fileTime);
								}
							}
						}
					}
					catch (Exception e) {}
				}	}
				;
			changeCheck.start();
		}
		catch (Exception e)
		{	LMessage.ExceptionError(e, Constants.debugMode); 
		}

		EndNotify();										 // Stops message
		return true;										 // Process Completed OK
	}
	catch (Exception e)
	{	VJClient.ExceptionError(e); 
		return false;
	}
	finally
	{	thisProject	=	this;
		// The current project and thisProject are set even when opening failed, and the resource
		// checker starts either way.
		Global.currentProject	=	this;
		Constants.useControlPanel = controlPanelState;
		if (controlPanelState && thisProject.editSectionList.menuPin!=null) 								// Menu's are added here !!
		{	thisProject.editSectionList.menuPin.Validate();
		}
		ResourceChecker rc = new ResourceChecker(thisProject);				// Initialise to check later
		Constants.status.Hide();
	}
  
}

/***********************************************************************/

public void AbortPrinting() 
{	abortFlag	=	true;
	LMessage.Inform("Abort clicked");
}

/**
 * Prints a line to standard error and nothing else; Close and EditResourceLibrary stop background
 * recalculations through recalcMonitor.AbortRecalc.
 */
public void	AbortRecalc()
{System.err.println("To Do");
}
/**
	Called when the Project window is activated
 */
public void ActivateWindowMessage() 
{	if (Constants.debugMode)
		System.out.println("Window '"+title+"' activated");
}
/***********************************************************************/

/**
*	Checks periodically if the location of Resources has changed.
*	If so an alert is given.
*/

class ResourceChecker
{	Project_2	project;
	boolean	errorFlag	=	false;

public ResourceChecker(Project_2 proj)
{	project 	=	proj;
	// Its own Timer runs the check first after 10 seconds and then every 10 seconds; Close cancels
	// the task through resourcesTask, and errorFlag limits the warning to one.
	Timer	timer		=	new Timer();
	resourcesTask	=	new TimerTask()
	{	public void run() 
		{	if (project.resourceLocation!=project.localResources && !errorFlag) 
			{	LMessage.Inform("It appears the Resource Library has changed"
					+"<br>Please check that it is still correct."
					+"<br>If not, Contact Example Software and report the circumstances"
				);
				errorFlag=	true;
			}
		}
	}
	;
	timer.schedule(resourcesTask,10000,10000);
}
}

	/**
	 * Generates an error record for a worksheet identified by its filename
	 * @param fname Filename of the worksheet
	 * @param desc Description of the error
	 * @param wsType Worksheet type (e.g. Constants.ews_fl)
	 * @param isFatalError Indicates fatal error
	 */
	public void GenerateErrorRecord(String fname, String desc, int wsType, boolean isFatalError){
		try{
			ErrorRecord er = new ErrorRecord();
			String fatalFlag = "";

			if (isFatalError)
				fatalFlag = "*";
			// The sheet number comes from the file extension through the vetting list.
			er.sheetNumber = vetting.FindSCStatus(FileUtilities_2.GetFileExtension(fname));
			er.message = fatalFlag + desc;
			er.wsType = wsType;
			errorsExist = true;
			er.t = (new Date()).getTime();
			//---------------------------------------check to see if error is a duplicate--------
			for (int ct=0; ct < errorRecords.size(); ct++){
				ErrorRecord checker = (ErrorRecord) errorRecords.get(ct);
				if (er.message.equals(checker.message)){
					if (er.wsType == checker.wsType){
						if (er.sheetNumber == checker.sheetNumber)
							return;
					}
				} 
			}
			projectPanel.errorPanel.setVisible(true);
			// Fatal records go to the top and others to index fatalErrorNumber, so with 2 fatal
			// records a new non-fatal one becomes the third entry, above older non-fatal ones.
			if (isFatalError){
				fatalErrorNumber++;
				errorRecords.insertElementAt(er,0); //add to top of list
			} else  //error exists so add non fatal at bottom of fatals
				errorRecords.insertElementAt(er, fatalErrorNumber);
		} catch (Exception e){
			VJClient.ExceptionError(e);
		}
	}

	/**
	 * To be used to generate an error record in a worksheet. The worksheet must the associated ltable otherwise
	 * a different GenerateErrorRecord function should be used.
	 * @param lt The Worksheet
	 * @param desc The description of the error
	 * @param row The specific row to associate with the error
	 * @param wscol The specific column to associate with the error
	 * @param isFatalError  Is this a Fatal Error or just an informative one
	 */
	public void GenerateErrorRecord(LTable lt, String desc, int row, int wscol, boolean isFatalError){
		try{
			ErrorRecord er = new ErrorRecord();
			String fatalFlag = "";
			Worksheet ws = (Worksheet) lt;

			if (isFatalError)
				fatalFlag = "*";
			errorsExist = true;
			er.t = (new Date()).getTime();
			// The location starts at (row, wscol) and adds each parent cell up to the top table,
			// whose type decides the prefix: the section code and "::" for sections, " Library::"
			// for the library.
			if (ws != null) {
				er.AddLocation(row, wscol);
				while (lt.parentTable != null)
				{
					er.AddLocation(lt.td.parentRow, lt.td.parentColumn);
					lt = (Worksheet) lt.parentTable;
				}
				er.wsType = lt.td.btd.moduleType;
			}
			if (er.wsType == Constants.ews_fl){
				er.sheetNumber = ((EWSTable) lt).ElementNumber();
				er.message = fatalFlag + ElementCode(er.sheetNumber)+"::"+desc;
			} else{
				if (er.wsType == Constants.rcf_fl)
					er.message = " Library::"+desc; //give heading for RCF 
				else
					er.message = fatalFlag + desc;
			}
			//---------------------------------------check to see if error is a duplicate--------
			for (int ct=0; ct < errorRecords.size(); ct++){
				ErrorRecord checker = (ErrorRecord) errorRecords.get(ct);
				if (er.message.equals(checker.message)){
					if (er.wsType == checker.wsType){
						if (er.sheetNumber == checker.sheetNumber){
							if (er.locations.size() == checker.locations.size()){
								int lct = 0;
								while (lct < er.locations.size()){
									if (((Point) er.locations.get(lct)).x != ((Point) checker.locations.get(lct)).x) break;
									if (((Point) er.locations.get(lct)).y != ((Point) checker.locations.get(lct)).y) break;
									if (lct == er.locations.size()-1) return;
									lct++;
								}
							}
						}
					}
				}
			}
			projectPanel.errorPanel.setVisible(true);
			if (isFatalError){
				fatalErrorNumber++;
				errorRecords.insertElementAt(er,0); //add to top of list
			} else  //error exists so add non fatal at bottom of fatals
				errorRecords.insertElementAt(er, fatalErrorNumber);
		} catch (Exception e){
			VJClient.ExceptionError(e);
		}
	}

	/**
	 * Generates an error record for a location in a worksheet identified by its filename
	 * @param filename Filename of the worksheet
	 * @param desc Description of the error
	 * @param wsType Worksheet type (e.g. Constants.ews_fl)
	 * @param row The specific row to associate with the error
	 * @param wscol The specific column to associate with the error
	 * @param isFatalError Indicates fatal error
	 */
	public void GenerateErrorRecord(String filename, String desc, int wsType, int row, int wscol, boolean isFatalError){
		try{
			ErrorRecord er = new ErrorRecord();
			String fatalFlag = "";

			errorsExist = true;
			// The sheet number comes from the file extension through the vetting list, and the
			// record carries the single location given.
			er.sheetNumber = vetting.FindSCStatus(FileUtilities_2.GetFileExtension(filename));
			er.t = (new Date()).getTime();
			er.AddLocation(row, wscol);
			er.isFatal = isFatalError;
			if (isFatalError)
				fatalFlag = "*";
			er.wsType = wsType;
			if (er.wsType == Constants.rcf_fl)
				er.message = fatalFlag + " Library::"+desc; //give heading for RCF
			else
				er.message = fatalFlag + desc;
			//---------------------------------------check to see if error is a duplicate--------
			for (int ct=0; ct < errorRecords.size(); ct++){
				ErrorRecord checker = (ErrorRecord) errorRecords.get(ct);
				if (er.message.equals(checker.message)){
					if (er.wsType == checker.wsType){
						if (er.sheetNumber == checker.sheetNumber){
							if (er.locations.size() == checker.locations.size()){
								int lct = 0;
								while (lct < er.locations.size()){
									if (((Point) er.locations.get(lct)).x != ((Point) checker.locations.get(lct)).x) break;
									if (((Point) er.locations.get(lct)).y != ((Point) checker.locations.get(lct)).y) break;
									if (lct == er.locations.size()-1) return;
									lct++;
								}
							}
						}
					}
				}
			}
			projectPanel.errorPanel.setVisible(true);
			if (isFatalError){
				fatalErrorNumber++;
				errorRecords.insertElementAt(er,0); //add to top of list
			} else  //error exists so add non fatal at bottom of fatals
				errorRecords.insertElementAt(er, fatalErrorNumber);
		} catch (Exception e){
			VJClient.ExceptionError(e);
		}
	}

	/**
	 * Generates an error record for a location in a worksheet's table data, walking up
	 * through its master worksheets to record the full location.
	 * @param td The worksheet's table data
	 * @param desc The description of the error
	 * @param row The specific row to associate with the error
	 * @param wscol The specific column to associate with the error
	 * @param isFatalError Is this a Fatal Error or just an informative one
	 */
	public void GenerateErrorRecord(TableData td, String desc, int row, int wscol, boolean isFatalError){
		try{
			ErrorRecord er = new ErrorRecord();
			String fatalFlag = "";

			errorsExist = true;
			er.t = (new Date()).getTime();
			er.AddLocation(row, wscol);
			er.isFatal = isFatalError;
			if (isFatalError)
				fatalFlag = "*";
			// Walks the masterWS links, adding each parent cell, so the record's type is that of
			// the top sheet.
			for (; td.masterWS != null; td = td.masterWS)
				er.AddLocation(td.parentRow, td.parentColumn);
			er.wsType = td.btd.moduleType;
			if (er.wsType == Constants.ews_fl){
				if (td.ltable == null) //not displayed, so take the element number from the file extension
					er.sheetNumber = Convert.StringToInt(td.dataFilename.substring(td.dataFilename.lastIndexOf(".b") + 2)) + 1;
				else
					er.sheetNumber = ((EWSTable) td.ltable).ElementNumber();
				er.message = fatalFlag + ElementCode(er.sheetNumber)+"::"+desc;
			} else{
				if (er.wsType == Constants.rcf_fl)
					er.message = fatalFlag + " Library::"+desc; //give heading for RCF
				else
					er.message = fatalFlag + desc;
			}
			//---------------------------------------check to see if error is a duplicate--------
			for (int ct=0; ct < errorRecords.size(); ct++){
				ErrorRecord checker = (ErrorRecord) errorRecords.get(ct);
				if (er.message.equals(checker.message)){
					if (er.wsType == checker.wsType){
						if (er.sheetNumber == checker.sheetNumber){
							if (er.locations.size() == checker.locations.size()){
								int lct = 0;
								while (lct < er.locations.size()){
									if (((Point) er.locations.get(lct)).x != ((Point) checker.locations.get(lct)).x) break;
									if (((Point) er.locations.get(lct)).y != ((Point) checker.locations.get(lct)).y) break;
									if (lct == er.locations.size()-1) return;
									lct++;
								}
							}
						}
					}
				}
			}
			projectPanel.errorPanel.setVisible(true);
			if (isFatalError){
				fatalErrorNumber++;
				errorRecords.insertElementAt(er,0); //add to top of list
			} else  //error exists so add non fatal at bottom of fatals
				errorRecords.insertElementAt(er, fatalErrorNumber);
		} catch (Exception e){
			VJClient.ExceptionError(e);
		}
	}

	/**
	 * Informs the user that errors exist (and whether fatal ones prevent printing)
	 * and shows the error panel.
	 * @see ShowFatalErrorWarning
	 */
	public void ShowErrorWarning(){
		ShowFatalErrorWarning((Component) null);
	}

	/**
	 * Informs the user that errors exist (and whether fatal ones prevent printing)
	 * and shows the error panel.
	 * @param c parent component of the message
	 * @see ShowFatalErrorWarning
	 */
	public void ShowErrorWarning(Component c){
		ShowFatalErrorWarning(c);
	}

	/**
	 * Informs the user that errors exist (and whether fatal ones prevent printing)
	 * and shows the error panel.
	 * @param c parent component of the message
	 * @see ShowErrorWarning
	 */
	public void ShowFatalErrorWarning(Component c){
		String message;

		if (errorsExist){
			if (fatalErrorNumber > 0) //fatal errors exist
				message = "No printing can be done until <b>ALL FATAL ERRORS</b> have been fixed<br>These are represented by an '*' in the error report";
			else
				message = "Errors do exist and are shown in the error report";
			LMessage.ImageInform(c, Constants.images+"ErrorFlag.png", message);
			projectPanel.errorPanel.setVisible(true);
		}
	}

	/**
	 * Warns that no printing can be done until fatal errors are fixed and shows the error panel,
	 * if errors exist.
	 */
	public void ShowFatalErrorWarning(){

		if (errorsExist){
			LMessage.ImageInform(Constants.images+"ErrorFlag.png",
					"No printing can be done until ALL fatal errors have been fixed<br>These are represented by an '*' in the error report");
			projectPanel.errorPanel.setVisible(true);
		}
	}

	/**
	 * Access the specified element's worksheet
	 * @param element - The ref number of the element
	 * @return the <code>TableData</code> if file exists on disk otherwise null
	 */
	public TableData GetEWS(int element){

		if (!FileUtilities_2.FileExists(ElementFileName(element)))
			return null; //not on file yet
		return new TableData(null, ElementFileName(element), "");
	}

	/**
	 * Access the specified element's worksheet
	 * @param elementName -  The name of the element as in the Project Worksheet
	 * @return the <code>TableData</code> if file exists on disk otherwise null
	 */
	public TableData GetEWS(String elementName){
		// The row whose description matches is passed straight to ElementFileName.
		int element = Utilities.Find(elementName,fmt.tableData,0,fmt.cp.DescriptionColumn, true);

		if (!FileUtilities_2.FileExists(ElementFileName(element)))
			return null; //not on file yet
		return new TableData(null, ElementFileName(element), "");
	}

	/**
	 * Looks up the element name in the "CO" column of the project format to find
	 * the reference number of the element.
	 * @param elname The element name
	 * @return the element number derived from the element name
	 */
	public int GetElementNumber(String elname){
		// Matches the text against the "CO" column of the section list.
		return Utilities.Find(elname, thisProject.fmt.tableData,
                               0, thisProject.fmt.FindColumn("CO"), true);
	}

	/**
	 * Print the whole document
	 * @return False if printing could not be started
	 */
	public boolean Print(){

		try {
			CloseAllWSTables();
			pps = new ProjectPrintSelection(this);
			pps.MakeSelection();
			return true;

		} catch (Exception e){
	    	JOptionPane.showMessageDialog(null,
	    			"<html>Could not start printing<br>" + e.toString());
	    	return false;
	    }
	}

	/**
	 * Print the summary according to the options
	 * @param pd PrintDocument instance
	 */
	public void PrintSummary(PrintDocument pd){

		try
		{
			if (printOptions.enhancedFormat)
				ProjectReports.DoPrintEnhancedSummary(pd);
			else
				ProjectReports.DoPrintNormalSummary(pd);
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Printing Summary", e, true);
			Constants.status.Hide();
		}
	}

	/**
	 * Print the summary followed by the sections, in enhanced or normal format
	 * @param pd PrintDocument instance
	 */
	public void PrintGeneralEstimate(PrintDocument pd)
	{
		// Printing uses pass-2 rules, and ba.Invalidate resets bill assignments so they can be
		// pulled in again.
		pass = 2;
		ba.Invalidate();
		try
		{
			if (printOptions.enhancedFormat)
			{
				// Page count: start at -1, add the summary's final page number, add one, then add
				// the sections' final page number; 3 summary pages and 10 section pages give 13.
				int totalpages = -1;

				ProjectReports.DoPrintEnhancedSummary(pd);
				totalpages = totalpages + PrintDocument.pageNumber;
				totalpages++;
				ProjectReports.DoPrintEnhancedSections(pd);
				totalpages = totalpages + PrintDocument.pageNumber;
				PrintDocument.numberOfPages = totalpages;
				PrintDocument.pageNumber = totalpages;
			}
			else
			{
				boolean firstTime = true;

				ProjectReports.DoPrintNormalSummary(pd);
				for (int ct = printOptions.firstElement; ct <= printOptions.lastElement && !Constants.status.abortFlag; ct++)
				{
					if (EWSExists(ct))
					{
						SubNotify(ElementCode(ct)+" - "+ElementName(ct));
						ProjectReports.DoPrintSection(pd, ct, firstTime);
						firstTime = false;
					}
				}
			}
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Printing Estimate", e, true);
		}
	}

	/**
	 * Print the document sections to the level of detail set in the print options
	 * @param pd PrintDocument instance
	 */
	public void PrintSections(PrintDocument pd){
		try{
			pass = 2;
			ba.Invalidate();
			if (printOptions.enhancedFormat)
				ProjectReports.DoPrintEnhancedSections(pd);
			else{
				boolean firstTime = true;

				for (int ct = printOptions.firstElement; ct <= printOptions.lastElement; ct++){
					if (EWSExists(ct)) {
						SubNotify(ElementCode(ct)+" - "+ElementName(ct));
						ProjectReports.DoPrintSection(pd, ct, firstTime);
						firstTime = false;
					}
				}
			}
		} catch (Exception e){
			VJClient.ExceptionError("Printing Estimate", e, true);
		}
	}

	/**
	 * Print the bills of each element in the print range, followed by the bills summary
	 * @param pd PrintDocument instance
	 */
	public void PrintBQSections(PrintDocument pd){
		int totalPages = PrintDocument.pageNumber;

		// Page numbers and costs per section for the bill summary, one slot more than there are
		// sections.
		ProjectReports.summaryPageNumber = new int[fmt.tableData.size()+1];
		ProjectReports.summaryCost = new double[fmt.tableData.size()+1];
		ba.Invalidate();
		// Numbering restarts from consecutivePageNoStart when it is set.
		bqPageNumber = consecutivePageNoStart - 1;
		if (consecutivePageNoStart != 0)
			PrintDocument.pageNumber = consecutivePageNoStart - 1;
		for (int ct = printOptions.firstElement; ct <= printOptions.lastElement; ct++){
			if (EWSExists(ct)){
				// Each section is printed under its edit lock; a busy section is reported and
				// skipped.
				if (!accessControl.LockFile(100+ct))
					SectionBusy(ct);
				else {
					try {
						SubNotify(ElementCode(ct)+" - "+ElementName(ct));
						ProjectReports.DoPrintBQSection(pd, ct);
						totalPages = totalPages + PrintDocument.pageNumber;
					} catch (Exception e){
						VJClient.ExceptionError("Printing BQ", e);
					}
					accessControl.UnLockFile(100+ct);
				}
			}
		}
		ProjectReports.DoPrintBQSummary(pd);
		totalPages=totalPages+PrintDocument.pageNumber;
		PrintDocument.pageNumber = totalPages;
	}

	/**
	 * Build up the data required for a cashflow and construct and display
	 * the bar chart.
	 * @param editPreferences True to edit the preferences, false, just compute
	 */
	public void PrintCashFlow(boolean editPreferences){

		// Data sets are cleared after each run so the next run starts empty.
		if (editPreferences)
			cf.prefs.Edit();
		if (cf.GenerateCashFlow()) {
			if (cf.prefs.showChart)
				cf.ShowChart();
		}
		cf.dataSets.clear();
		cf.cfData.clear();
	}

	/**
	 * Build Gantt chart entries and, if they are valid, show the chart
	 */
	public void PrintGanttChart() {

		if (cf.GenerateCashFlowEntries(true)) {
			GanttChart gc = new GanttChart("Project Gantt Chart",
					"Activity", "Month", cf.dataSets);
			gc.ShowChart();
		}
		cf.dataSets.clear();
		cf.cfData.clear();
	}

	/**
	 * Throw the resource worksheet straight to the printer
	 * @param pd PrintDocument instance
	 */
	public void PrintResourceLibrary(PrintDocument pd){

		PrintWorksheet.DoPrint(pd, thisProject.localResources.td);
	}

	/**
	 * Print the Composites in the library
	 * @param pd PrintDocument instance
	 */
	public void PrintComposites(PrintDocument pd){
		try{
			ProjectReports.DoPrintComposites(pd);
		} catch (Exception e){
			VJClient.ExceptionError("Printing Composites", e, true);
		}
	}

	/**
	 * Show the resources (excl. composites) used in the elements
	 * @param pd PrintDocument instance
	 */
	public void PrintRCUsage(PrintDocument pd){
		RCQTY temp = new RCQTY(PrintDocument.thisProject);

		// The library is reloaded and usage collected into rcQty; fatal errors print an error list
		// and stop here.
		localResources.Load(false);
		CollectRCUsage(printOptions.firstElement, printOptions.lastElement);
		if (Global.errorList.FatalError(true)) {
			PrintErrorList(frame, "Fatal Error Listing",
					"The following errors must be corrected before continueing", 350,250, true);
			return;
		}
		if (printOptions.includeCompositeList) {
			SubNotify("Printing Used Composites");
			ProjectReports.DoPrintUsedComposites(pd);
		}
		// temp receives a copy of the collected quantities, the same direction AddRCQty is used in
		// ExplodeRWUS, before composites in rcQty are exploded for the reports; temp replaces
		// rcQty at the end.
		rcQty.AddRCQty(temp);
		rcQty.ExplodeComposites(rcQty);
		if (printOptions.includeCCList) {
			SubNotify("Printing CC Usage");
			rcQty.CollectCCBreakdowns(itemCosts);
			ProjectReports.DoPrintCCUsage(pd);
		}
		if (printOptions.includeSubCCList) {
			SubNotify("Printing SubCategory CC Usage");
			ProjectReports.DoPrintCCSubCategoryUsage(pd);
		}
		if (printOptions.includeRCList) {
			SubNotify("Printing Resource Listing");
			ProjectReports.DoPrintRCUsage(pd);
		}
		// Currency usage prints only when asked for, not ignored, and the library has a CURR/N
		// column.
		if (printOptions.includeCurrencies) {
			if (!printOptions.ignoreCurrencies) {
				if (localResources.td.FindColumn("CURR/N") > -1) {
					SubNotify("Printing Currencies Listing");
					ProjectReports.DoPrintCurrenciesUsage(pd);
				}
			}
		}
		rcQty = temp;
	}

	/**
	 * Generate and print the list of uncompleted items
	 * @param pd PrintDocument instance
	 */
	public void PrintUncompletedItems(PrintDocument pd){
		try{
			ProjectReports.DoPrintUncompletedItems(pd);
		} catch (Exception e){
			VJClient.ExceptionError("Printing Uncompleted Items", e, true);
		}
	}

	/**
	 * Show confirmation messages to recalculate
	 * @return True if the recalculate was confirmed, false if cancelled
	 */
	public boolean ConfirmRecalculate(){
		// Modal dialog whose buttons write result, which is returned once the dialog closes.
		JDialog confirmDlg = new JDialog((JFrame) null, "Confirm Recalculate", true);
		String message = "<html>A Project Recalculate will perform the following:<br>"+
						"\tUpdate the worksheet resource details with that in the Library<br>"+
						"\tRe-evaluate each cell's value acording to it's column's formula<br>"+
						"\tRecalculate the column total for those specified to show it<br><br>"+
						"If resources exist in the worksheet but not in the Library, a report<br>"+
						"will list these at the end of the process<br><br>"+
						"If you tick the option below, any non-existent resource will be automatically<br>"+
						"added using the worksheet details, however it does slow the recalculate process<br><br>"+
						"It is recommended you don't tick the option unless 'non-existent' resources<br>"+
						"are reported<br><br></html>";
		// The option writes Global.checkForNewResources at once; Recalculate clears it when it
		// ends.
		LCheckBox check = new LCheckBox("Automatically add non-existent resources",
						400, 20, Global.checkForNewResources, new ActionListener(){
							public void actionPerformed(ActionEvent ae){
								Global.checkForNewResources = ((JCheckBox) ae.getSource()).isSelected();
							}
						});
		// "Enforce" tags the library for recalculation and marks its data altered.
		LCheckBox enforce = new LCheckBox("Enforce a Complete Recalc", 400, 20, Global.checkForNewResources, null);
		LButton yes = new LButton("Recalculate", 150, 30, new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				result = true;
				if (enforce.isSelected()){
					recalcMonitor.TagRCF(true);
					localResources.td.btd.dataAlteredFlag = true;
				}
				confirmDlg.dispose();
			}
		});
		LButton abort = new LButton("Cancel", 150, 30, new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				result = false;
				confirmDlg.dispose();
			}
		});
		BoxPanel bp = new BoxPanel(true, 400, 320, 10, "Confirm Project Recalculate",
			new LPanel(280, 150, message, false, 10),
			new BoxPanel(true, 400, 40, 5, "", check, null, enforce),
			new BoxPanel(false, 300, 25, 10, "", null, abort, yes));

		Utilities.SetAcceleratorKey(confirmDlg.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape",
	              new ActionListener(){
	                  public void actionPerformed(ActionEvent ae){
	                	  confirmDlg.dispose();
	                  }
	              });

		confirmDlg.setLayout(new BorderLayout());
		confirmDlg.add(bp, BorderLayout.CENTER);
		confirmDlg.pack();
		confirmDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Utilities.PositionInFrame(frame, confirmDlg);
		confirmDlg.setVisible(true);

		return result;
	}
	/**
	 * Read the item cost information from the supplied file
	 * @param of ObjectFile
	 * @return item cost/value entries as specified in the file
	 */
	public ItemCosts ReadItemCosts(ObjectFile of){

		// A read failure gives empty costs tied to this project.
		try{
			ItemCosts ic = (ItemCosts) of.Read();
			ic.thisProject = this;
			if (ic.assignedIn != null) ic.assignedIn.thisProject = this;
			if (ic.assignedOut != null) ic.assignedOut.thisProject = this;
			return ic;
		} catch (Exception e){
			return new ItemCosts(this);
		}
	}

// This file is one part of the Project_2 class. It holds the recalculation
// routines, rounding helpers, and the saving of completed status, defaults,
// error records and item costs. It uses these members declared elsewhere:
//   public void BusyMessage()
//   public void ClearErrorWarnings()
//   public void CloseAllWSTables()
//   public String ElementFileName( int element )
//   public String ElementName( int element )
//   public String ElementCode( int element )
//   public boolean EWSExists( int element )
//   public int GetPrecision( TableData td, int col )
//   public boolean LockProject()
//   public void EndNotify()
//   public void Notify( String message )
//   public void SubNotify( String message )
//   public void GenerateErrorRecord( TableData td, String desc, int row, int wscol, boolean isFatalError )
//   public String SetProjectFileName( String suffix )
//   public void SetCollectionMode( boolean mode )
//   public void SetProjectFlag( int type, boolean flag, int startSection, int endSection )
//   public void ShowProjectCost()
//   public boolean UnLockProject()
//   public void WaitForRecalc( int element )
//
	
	//===========================================================================================================================================================================================================
	// RECALCULATE THE PROJECT WORKSHEETS
	//===========================================================================================================================================================================================================
	//
	public boolean Recalculate(
							boolean	doParentUpdate)
	{
		// Recalculates the library, its sub-libraries, every section and the section list under
		// the project lock, returning true only when all of it completes.
		int	mem, epno = -1;
		
		// Returns true at once when nothing is marked for recalculation and no fatal errors exist.
		if (!doRerate && fatalErrorNumber < 1) return(true);
		
		try
		{
			// Error records are cleared, collection forced on and completed-status polling paused
			// before work starts.
			ClearErrorWarnings();
			doRerate = true;
			SetCollectionMode(true);
			checkCompletedStatus = false;
			Notify("Recalculating");
			
			if (recalcMonitor.currentSection == 5) WaitForRecalc(5);
			{
				recalcMonitor.Activate(false);
				recalcMonitor.RemoveAllTags(result);
				FileUtilities_2.DeleteFile("Debug Errors");
			}
			
			CloseAllWSTables();
			
			// result stays false unless the whole run completes; because the finally block returns
			// it, the early returns below also yield false and show the incomplete message.
			result = false;
			
			if (LockProject())
			{
				// Get all SubLibraries that require recalculation
				//
				String[] libs = Estimator.GetSubLibList(jobCode).split(",");
				long calculated = 0;
				
				Notify("Recalculating Project");
				
				Global.errorList.Clear();
				
				rerateFlag = true;  // Transfer rates from library to secondary resources files
				checkForNonExistentComposites = true;
				updateParent = false;
				
				busyFlag = true;
				
				CloseAllWSTables();
				
				localResources.Load(false);
				//
				if (printOptions.currenciesFlag && printOptions.ignoreCurrencies == false)
				{
					// With currencies in use, each resource row with a code is checked: an invalid
					// currency code, a zero purchase price or an invalid CC gives a fatal error,
					// otherwise the exchange rate is written into EX RATE. Any error stops the
					// recalculation.
					int	CurrNColumn		= localResources.td.FindColumn("CURR/N");
					int ExRateColumn	= localResources.td.FindColumn("EX RATE");
					int PPColumn		= localResources.td.FindColumn("PURCH/P");
					
					if (CurrNColumn > -1 && ExRateColumn > -1 && PPColumn > -1)
					{
						for (int row=0; ;row++)
						{
							localResources.ParseRecord(row + 1);
							if (!localResources.isComposite && localResources.rc.length() > 0)
							{
								String	cCode = localResources.td.GetString(row, CurrNColumn);
								
								if (!currencies.ValidateCurrencyCode(cCode))
								{
									GenerateErrorRecord(localResources.td, "Resource '" + localResources.rc + "' has Invalid Currency Code", row, CurrNColumn, true);
								}
								else
								{
									if (localResources.td.GetValue(row, PPColumn) == 0)
									{
										GenerateErrorRecord(localResources.td, "Resource '" + localResources.rc + "' has no Purchase Price", row, PPColumn, true);
									}
									else
									{
										if (!costCat.ValidateCCCode(localResources.cc))
											GenerateErrorRecord(localResources.td, "Resource '" + localResources.rc + "' has Invalid 'CC'", row, localResources.td.cp.CCColumn, true);
										else
										{
											double ex = currencies.GetExchangeRate(cCode);
											if (ex != 0) localResources.td.SetCell(ex + "", row, ExRateColumn);
										}
									}
								}
							}
							
							if (row + 1 >= localResources.td.tableData.size()) break;
						}
					}
					
					if (errorsExist)
					{
						LMessage.Inform("Errors exist VALIDATING Resources<br>and must be corrected first<br>before completeing the Project Recalculation");
						return(result);
					}
				}
				
				Notify("Recalcing Resource Library");
				
				// doRerate was set above, so the library is recalculated and saved here and every
				// section is tagged.
				if (doRerate || localResources.td.btd.dataAlteredFlag || recalcMonitor.GetNextTag() == 5)
				{
					recalcMonitor.RemoveAllTags(true);
					localResources.Recalculate(false, false);
					localResources.Save();
					recalcMonitor.TagAllSections();
					GUI_2.SetText(statusPanel, "");
					GUI_2.SetText(status1Panel, "");
				}
				
				if (errorsExist)
				{
					LMessage.Inform(frame, "Resource Library contains errors and must be corrected first<br>before completeing the Project Recalculation");
					return(result);
				}
				
				Worksheet wust;
				// A sub-library that fails to open is deleted after telling the user.
				for (mem=0; mem < libs.length - 1; mem++)
				{
					String filename = SetProjectFileName("Resources_" + libs[mem + 1]);
					
					if (FileUtilities_2.FileExists(filename))
					{
						try
						{
							Notify("Recalcing Sub Libraries");
							wust = new Worksheet(thisProject, new TableData(filename, true), null, -1, -1);
							SubNotify(FileUtilities_2.GetPathFilename(filename));
							wust.Recalculate(); // Recalculate sublib
							wust.Close();
							calculated = calculated + FileUtilities_2.GetFileSize(filename);
						}
						catch (Exception e)
						{
							LMessage.Inform(frame, String.format("SubLibrary '%s' is corrupt and cannot be opened<br>It will be deleted as a precaution", FileUtilities_2.GetFilename(filename)));
							FileUtilities_2.DeleteFile(filename);
						}
					}
				}
				wust = null;
				Utilities.CollectGarbage();
				
				calculated = calculated + FileUtilities_2.GetFileSize(localResources.td.dataFilename);
				
				Notify("Recalcing Estimate Sections");
				//
				while (true)
				{
					// Sections come from the monitor's tags (101 plus the index) when background
					// recalculation is on, otherwise in order; the loop ends when no tag remains,
					// the list ends or the user aborts. Sections without a worksheet get cost 0.
					if (Global.preferences.enableBackgroundRecalculations)
						epno = recalcMonitor.GetNextTag() - 101;
					else if (++epno >= fmt.tableData.size())
						break;
					if (epno < 0 || Constants.status.abortFlag) break;
					
					try
					{
						if (EWSExists(epno + 1))
							RecalculateSection(epno);
						else
							thisProject.elementCostTable.UpdateElementCost(epno + 1, 0);
						
						recalcMonitor.RemoveTag(101 + epno);
					}
					catch (Exception te)
					{
						VJClient.ExceptionError(te);
					}
				}
				
				Notify("Recalcing Section List");
				// A fresh section list table recalculates the list totals before the list is
				// saved.
				SectionListTable ltable = new SectionListTable(this);
				ltable.tableModel.Recalculate(); // Calc the element list
				fmt.Save(); // and save it
				
				Notify("Updating Project Window");
				elementCostTable.Reset();
				editSectionList.table.repaint();
				editSectionList.ShowColumnTotals();
				ShowProjectCost();
				
				updateParent = true;
				result = true;
			}
			else
				BusyMessage();
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Project Recalc", e);
		}
		
		finally
		{
			// Whatever happened, the lock is released, flags reset and the monitor reactivated.
			UnLockProject();
			busyFlag = false;
			doRerate = false;
			alteredFlag = false;
			Constants.status.abortFlag = false;
			Utilities.CollectGarbage();
			rerateFlag = false;
			Global.checkForNewResources = false;
			frame.setEnabled(true);
			
			if (!result) LMessage.Inform(frame, "Project Recalculation did not complete for some reason");
			
			recalcMonitor.Activate(true);
			
			EndNotify();
			checkCompletedStatus = true;
			
			return(result);
		}
	}
	
	//-----------------------------------------------------------------------------
	//
	public boolean RecalculateSection(int elno)
	{
		Worksheet	ws;
		
		try
		{
			ws = new Worksheet(this, Constants.ews_fl, elno + 1, new TableData(ElementFileName(elno + 1), true), null, -1, -1);
			
			// A sub-total section must not have a worksheet; one that does gets a fatal error and
			// is not recalculated.
			if (fmt.SubTotalType(elno) > -1)
			{
				String mess = "Subtotal for Section '" + ElementCode(elno + 1) + "' contains a Worksheet behind";
				GenerateErrorRecord(fmt, mess, elno, 0, true);
				return(false);
			}
			
			SubNotify(ElementCode(elno + 1) + " - " + ElementName(elno + 1));
			// Marking the data altered forces the recalculation.
			ws.SetDataAsAltered(); // Enforce recalc
			ws.Recalculate(); // Recalc Section
			ws.CalculateColumnTotal(ws.td.ValueColumn());
			thisProject.elementCostTable.UpdateElementCost(elno + 1, ws.CalculateColumnTotal(ws.td.ValueColumn()));
			ws.Close();
			ws = null;
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("Recalculating Estimate Section '" + ElementName(elno + 1) + "' failed", e, true);
			return(false);
		}
		
		finally
		{
			ws = null;
		}
		
		return(true);
	}
	
	//==============================================================================================================================================================================
	//
	// PROJECT ROUNDING METHODS
	
	public double Round(double cost, TableData td, int col)
	{
		// Returned unrounded when there is no table or column.
		if (td == null || col < 0) return(cost);
		return(Convert.Round(cost, GetPrecision(td, col), td.RoundUp(col)));
	}
	
	//==========================================================================================================================
	
	public double RoundedCost(double cost)
	{
		return(Convert.Round(cost, precisions.cost, false));
	}
	
	public double RoundedRate(double rate)
	{
		return(Convert.Round(rate, precisions.rate, false));
	}
	
	public double RoundedQty(String unit, double qty)
	{
		return(RoundedQty(unit, qty, precisions.quant));
	}
	
	public double RoundedQty(String unit, double qty, int prec)
	{
		// Unit "t" keeps at least two decimals, and quantities always round with the up flag set.
		if (unit.equalsIgnoreCase("t")) prec = Math.max(2, prec);
		return(Convert.Round(qty, prec, true));
	}
	
	//==============================================================================================================================================================================
	//
	//
	// Save the completed status byte array
	//
	public void SaveCompletedStatus()
	{
		try
		{
			File f = new File(String.format("%sItemCosts/CompletedStatus", JOBDR));
			
			// The lock is attempted up to six times with a one-second sleep between attempts. The
			// file is written unless every attempt failed, which leaves it at -1.
			int it = 5;
			while (!accessControl.LockFile(Constants.completedStatus_fl) && it-- > 0)
				Thread.sleep(1000);
			
			if (it >= 0)
			{
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				raf.write(completedStatus, 0, completedStatus.length);
				raf.close();
			}
			accessControl.UnLockFile(Constants.completedStatus_fl);
		}
		
		catch (Exception e) { }
	}
	
	//=========================================================================================================================
	
	public void SaveDefaults()
	{
		if (pageNoPrefix == null) pageNoPrefix = "";
		String filename = SetProjectFileName("DEFAULTS");
		ioFile data = new ioFile(filename);
		
		// Rewrites DEFAULTS from scratch in the order GetDefaults reads it; a failure stops
		// writing without a message and the file is still closed. Markups, distribution flags and
		// OH factors go as ccNumber, ccNumber and 20 lines.
		data.Create();
		if (data.OpenReadWrite())
			try
			{
				data.put_line(precisions.quant); // the file comprises a number of lines of text
				data.put_line(precisions.rate);
				data.put_line(precisions.cost);
				
				data.put_line(title);
				data.put_line(subTitle);
				data.put_line(location);
				data.put_line(bidCurrency);
				data.put_line(estimators);
				data.put_line(projectMeasureUnit);
				data.put_line(password);
				data.put_line(currencySymbol);
				data.put_line(ccList);
				data.put_line(ccNames);
				data.put_line(masterUpdateFlag);
				
				int ct;
				
				for (ct=0; ct < ccNumber; ct++)
					data.put_line(ccMarkup[ct]);
				
				data.put_line(passesDuringRerate);
				data.put_line(doBackupFlag);
				
				data.put_line(displaySectionTotalsFlag);
				data.put_line(jobNumber);
				data.put_line(costBaseDate);
				data.put_line(sectionsTitle);
				data.put_line(useSubcategoryMarkups);
				data.put_line(excludeEnhancedLines);
				data.put_line(excludeEnhancedSummaryDetails);
				data.put_line(initiallyShowRCListPanel);
				data.put_line(displayDetailsFlag);
				data.put_line(projectMeasureUnit);
				data.put_line(gfa);
				
				data.put_font(font.general);
				data.put_font(font.ews);
				data.put_font(font.rcf);
				data.put_font(font.qwus);
				data.put_font(font.rwus);
				data.put_font(font.cwus);
				data.put_font(font.alter);
				data.put_font(font.heading);
				data.put_font(font.other);
				
				data.put_color(colour.general);
				data.put_color(colour.ews);
				data.put_color(colour.rcf);
				data.put_color(colour.qwus);
				data.put_color(colour.rwus);
				data.put_color(colour.cwus);
				data.put_color(colour.range);
				data.put_color(colour.heading);
				data.put_color(colour.wusCell);
				
				data.put_line(includeSubTotals);
				data.put_line(includeJobCode);
				data.put_line(includePrintedLines);
				data.put_line(includeCompanyName);
				
				data.put_line(pageNoPrefix);
				data.put_line(consecutivePageNoStart);
				
				data.put_line(excludeRates);
				data.put_line(excludeQuantities);
				data.put_line(excludeCollectionTotals);
				data.put_line(includeIOItemReferences);
				data.put_line(insertBQReferences);
				data.put_line(includeColumnHeadings);
				
				if (font.vetting == null)
				{
					data.put_font(font.general);
					data.put_color(colour.general);
				}
				else
				{
					data.put_font(font.vetting);
					data.put_color(colour.vetting);
				}
				
				data.put_line(alteredFlag);
				
				data.put_line(colour.generalValueText);
				data.put_line(colour.ewsValueText);
				data.put_line(colour.rcfValueText);
				data.put_line(colour.qwusValueText);
				data.put_line(colour.rwusValueText);
				data.put_line(colour.cwusValueText);
				data.put_line(colour.vettingValueText);
				
				data.put_line(useManualReferences);
				data.put_line(doRerate);
				data.put_line(excludeSummaryNotes);
				data.put_line(wusPassword);
				data.put_line(useCCDistributions);
				for (ct=0; ct < ccNumber; ct++)
					data.put_line(includeCCDistributions[ct]);
				
				data.put_line(applyBillItemOHFlag);
				data.put_line(excludeMhrsColumn);
				data.put_line(excludeBackupsFromBackup);
				data.put_line(excludeDocumentsFromBackup);
				data.put_line(excludeDrawingsFromBackup);
				
				data.put_line(maximumCollectionLevel);
				data.put_line(collectDistributions);
				data.put_line(printOptions.includeMarkups);
				data.put_line(printOptions.includeCCBreakdowns);
				data.put_line(excludePrintedBlankLines);
				
				data.put_line(syncProject);
				data.put_line(syncBackupFolder);
				data.put_line(assignColumnName);
				data.put_line(ccOHProrataToCC);
				
				for (ct=0; ct < 20; ct++)
					data.put_line(ccOHPerc[ct]);
				
				data.put_line(includeVettingFlag);
				data.put_line(Cryptic.Encrypt(lockUser));
				
				data.put_line(printedAccountName);
				data.put_line(printAccountName);
				
				data.put_line(ohColumnName);
			}
			
			catch (Exception e) { }
			
			finally
			{
				data.close();
			}
		
		// SetProjectFlag deletes the flag file when flag is true, so the collect-distributions
		// flag file is removed; defaultsChanged is then cleared.
		SetProjectFlag(Global.collect_distributions_flag, true, 0, 0);
		defaultsChanged = false;
	}
	
	//=========================================================================================================================
	//
	// Save the Errorlist that was generated
	//
	public boolean SaveErrorRecords()
	{
		try
		{
			// With no errors the file is deleted so the next open starts clean.
			if (errorsExist)
			{
				ObjectFile of = new ObjectFile(JOBDR + "ErrorRecords", true);
				of.WriteInt(fatalErrorNumber);
				of.WriteBoolean(errorsExist);
				of.Write(errorRecords);
				of.Close();
			}
			else
				FileUtilities_2.DeleteFile(JOBDR + "ErrorRecords");
		}
		
		catch (Exception e)
		{
			VJClient.ExceptionError(e);
			return(false);
		}
		
		return(true);
	}
	
	//=========================================================================================================================
	//
	// Save the ItemCosts file
	//
	public boolean SaveItemCosts() throws IOException
	{
		try
		{
			// Layout: ohFactor, bill assignments, direct assignments, ohMhrsFactor and
			// ccDistributionFactor; false on any failure.
			ObjectFile of = new ObjectFile(String.format("%sItemCosts/ProjectItemCosts", JOBDR));
			of.Open(true);
			of.WriteDouble(ohFactor);
			ba.Write(of); // the line assignments
			da.Write(of); // and the section assignments
			of.WriteDouble(ohMhrsFactor);
			of.WriteDouble(ccDistributionFactor);
			of.Close();
		}
		catch (Exception e) { return(false); }
		
		return(true);
	}
    
    public boolean ScheduleExists(String scheduleTtitle){
        return FileUtilities_2.FileExists(JOBDR + "Schedules/" + scheduleTtitle);
    }
    
    public void SectionBusy(int element){
        String m = ElementCode(element) + " - " + ElementName(element) + "<br><br>This Section is currently in Use";
        LMessage.Inform(frame, m);
    }

    public void SelectExternalLibrary(){
        SetExternalLibrary(Estimator.SelectProject(frame));
    }

    public void SetExternalLibrary(String projectName){
        // An empty name changes nothing, an invalid project clears the name, and the project's own
        // code shares the local library.
        if (projectName.isEmpty()) return;
        if (projectName.length() > 0 && !Estimator.IsValidProject(projectName)){
            LMessage.Inform(frame, "You have selected an earlier EstimatorVJ release project<br>You must convert it first");
            externalProjectName = "";
            return;
        }
        
        if (projectName.equals(jobCode)){
            externalResources = localResources;
        } else {
            externalResources = new Resources(thisProject, Global.projectsFolder + "/" + projectName + ".Dir" + "/" + projectName + ".Resources");
        }
        externalProjectName = projectName;
    }
    
    public String SetProjectFileName(String suffix) {
        // Job "J1" and suffix "Resources" give JOBDR + "J1.Resources".
        String buff = JOBDR + jobCode + "." + suffix;
        return buff;
    }
    
    public void SetAsAltered() {
        alteredFlag = true;
        collectRCUsage = true;
        doRerate = true;
        accessControl.SetRCCollectMode(true);
        SetCollectionMode(true);
    }
    
    public void SetCollectionMode(boolean mode){
        collectDistributions = mode;
        System.err.println("Collection mode = " + mode);
    }
    
    public String SetProjectFileName(String prefix,
            String suffix) {
        String buff = JOBDR + jobCode + prefix;
        if (suffix.length() > 0) {
            buff += ("." + suffix);
        }
        return buff;
    }
    
    public String SetProjectVettingFileName(String suffix) {
        String buff = JOBDR + "Vetting/" + jobCode + "." + suffix;
        return buff;
    }
    
    public void SetProjectFlag(int type, boolean flag, int startSection, int endSection) {
        String filename = "";
        switch (type) {
            case 1:
                filename = JOBDR + Global.getRCUsage;
                break;
            case 2: 
                filename = JOBDR + Global.collectDistributions;
                break;
            case 3: 
                filename = JOBDR + Global.lockProject;
                break;
            case 4:
                filename = JOBDR + Global.transferQuotes;
                break;
            default: break;
        }
        ioFile data = new ioFile(filename);
        switch (Convert.BooleanToInt(flag)){
            case 0:
                data.Create();
                if (data.OpenReadWrite()) {
                    data.put_line(startSection);
                    data.put_line(endSection);
                    data.close();
                }
                break;
            default:
                data.Delete();
                break;
        }
    }
    
    public void SetProjectLock(boolean locked){
        String fname = SetProjectFileName("IsLocked");
        projectPanel.commonIconsPanel.UpdateLock(locked);
        isLocked = locked;
        if (locked){
            FileUtilities_2.CreateFile(fname);
        } else {
            FileUtilities_2.DeleteFile(fname);
        }
    }
    
    public void ShowProjectCost() {
        if (editSectionList != null) {
            double cost = editSectionList.CalculateSubTotal(editSectionList.td.tableData.size() - 1, editSectionList.td.cp.ValueColumn(), 2, false);
            elementCostTable.projectCost = cost;
            ShowProjectCost(cost);
        }
    }
    
    public void ShowProjectCost(double cost){
        if (projectCostPanel != null){
            projectCostPanel.setFont(fmt.ds.font);
            if (displaySectionTotalsFlag) {
                projectCostPanel.setText(Convert.RoundedString(cost, precisions.cost, false));
            } else {
                projectCostPanel.setText("");
            }
        }
    }
    
    public void ShowUsage(String rcode, LTable lt) {
        Utilities.SetWaitCursor(lt.lwindow);
        localResources.FindRC(rcode);
        double usage = localResources.RCUsage(rcode);
        Utilities.SetDefaultCursor(lt.lwindow);
        LMessage.Inform(lt, String.format("Usage of resource '%s' is '%,.2f %s'", rcode, usage, localResources.unit));
    }
    
    public void ShuffleSections() {
        
        boolean[] clearedList = new boolean[fmt.tableData.size() + 2];
        ShuffleProjectOptions ss = new ShuffleProjectOptions(this);
        if (!ss.result) return;
        
        if (ss.rbNewMode.isSelected()) {
            String[] codeList = {ss.cgname1, ss.cgname2, ss.cgname3};
            for (int ct = 0; ct < 2; ct++) {
                if (codeList[2].length() == 0) {
                    codeList[2] = codeList[1]; codeList[1] = codeList[0]; codeList[0] = "";
                }
            }
            codeList[2] = (String)ss.cbShuffleCodeColumn.getSelectedItem();
            new CreateShuffledProject(thisProject, codeList, ss);
            return;
        }

        Global.errorList.Clear();
        Arrays.fill(clearedList, false);
        int mode = Convert.BooleanToInt(!ss.rbCopyMode.isSelected());
        resultMessage = null;
        if (mode == 0 && FindElement("XX") < 0) {
            LMessage.Inform(frame, "When SHUFFLING in COPY mode, there must be a Section<br>with Code 'XX' to receive incorrectly coded items");
            return;
        }
        if (!LockProject()) {
            LMessage.Inform(frame, "This facility is not available<br>as the Project is LOCKED");
            return;
        }
        try {
            Notify("Shuffling Items");
            editSectionList.WaitCursor(); frame.setEnabled(false);
            for (int ct = 0; ct < fmt.tableData.size(); ct++) {
                if (editSectionList.table.isRowSelected(ct)) {
                    int element = ct + 1;
                    if (EWSExists(element)) {
                        EWSTable ews = new EWSTable(thisProject, element, "EWS" + element);
                        ews.SelectAll();
                        ews.ShuffleItems(
                                mode, (String)ss.cbShuffleCodeColumn.getSelectedItem(), true);
                        ews.Recalculate(true);
                        ews.td.Save();
                        ews.Close();
                    }
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError("Sections Shuffle FAILED", e, true);
            return;
        } finally {
            Constants.status.Hide();
            if (Global.errorList.ErrorNumber() != 0) {
                LMessage.Inform(frame, "There were " + Global.errorList.ErrorNumber() + " items incorrectly coded<br>These have been left intact");
            } else {
                LMessage.Inform(frame, "Shuffling is Complete with no Errors");
            }
            Recalculate(false);
            UnLockProject();
            editSectionList.DefaultCursor(); frame.setEnabled(true);
            elementCostTable.Reset();
            editSectionList.repaint();
        }
    }
    
    public Timer SyncProject(boolean doit){
        Timer timer;
        syncProject = doit;
        if (syncProject) {
            timer = new Timer();
            syncTask = new TimerTask() {@Override public void run() {
                    if (new File(syncBackupFolder).canWrite()) {
                        String backupDestination = syncBackupFolder + "/" + jobCode + ".DIR" + "/";
                        FileUtilities_2.CreateFolder(backupDestination);
                        new DoSync(JOBDR, backupDestination);
                        Global.SendHit(String.format("Sync Project:%s:%s", jobCode, Utilities.TimeOfDay()));
                    } else Notify("Project Sync folder not available");
                }
            };
            timer.schedule(syncTask, 0, Global.preferences.syncProjectInterval * 60 * 1000);
            syncCheckBox.setToolTipText(syncBackupFolder);
            return timer;
        }
        return null;
    }
    
    // Copies source files that are not older than their backup copies into the backup folder;
    // the source is either a folder or a file listing the folders to copy.
    class DoSync {
        
        public DoSync() {
            String backupDestination = syncBackupFolder + "/" + jobCode + ".DIR" + "/";
            FileUtilities_2.CreateFolder(backupDestination);
            new DoSync(JOBDR, backupDestination);
        }

        public DoSync(String f1, String f2) {
            Vector sourceFolderList = new Vector();
            String source = f1;
            String destination = f2;
            if (FileUtilities_2.IsFolder(source)) {
                sourceFolderList.add(source);
            } else {
                ioFile iof = new ioFile(source);
                if (iof.OpenReadOnly() == true) {
                    while (!iof.eof()) {
                        sourceFolderList.add(iof.get_line());
                    }
                    iof.close();
                    source = "";
                } else {
                    JOptionPane.showMessageDialog(null, "Sync Project Folder '" + f2 + "' not available");
                    return;
                }
            }
            
            SyncSourceFolders(sourceFolderList, source, destination);
        }

        public void SyncSourceFolders(Vector sourceList, String sourceFolder, String destFolder) {
            if (sourceList.size() <= 0) {
                return;
            }
            for (int ct = 0; ct < sourceList.size(); ct++) {
                File dest;
                File[] srcFiles = new File((String) sourceList.get(ct)).listFiles();
                if (srcFiles != null) {
                    for (int fct = 0; fct < srcFiles.length; fct++) {
                        try {
                            if (srcFiles[fct].isDirectory()) {
                                Vector sublist = new Vector();
                                sublist.add(srcFiles[fct].getPath());
                                SyncSourceFolders(sublist, sourceFolder, destFolder);
                            } else {
                                dest = new File(destFolder + srcFiles[fct].getPath().substring(sourceFolder.length()));
                                long s = GetFileDate(srcFiles[fct]);
                                long d = GetFileDate(dest);
                                if (s >= d) {
                                    if (GetFileDate(dest.getParentFile()) <= 0) {
                                        FileUtilities_2.CreateFolder(dest.getParent());
                                    }
                                    FileUtilities_2.CopyFile(srcFiles[fct].getAbsolutePath(), dest.getAbsolutePath());
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }
        }
    }
    
    public long GetFileDate(File f){
        return f.lastModified();
    }
    @Override
    public String toString() {
        return title;
    }
    
    public boolean UnLockProject(){
        CloseAllWSTables();
        return accessControl.UnLockProject();
    }
    
    public void UpdateElements() {
        int codeColumn = fmt.cp.FindColumn("CO");
        int muColumn = fmt.cp.FindColumn("%MU");
        for (int ct = 0; ct < fmt.tableData.size(); ct++) {
            
            if (element[ct] == null){
                element[ct] = new Element(this, ct + 1);
            }
            
            if (codeColumn > -1) {
                element[ct].elcode = fmt.GetString(ct, codeColumn);
            } else {
                element[ct].elcode = "";
            }
            
            if (fmt.cp.DescriptionColumn > -1) {
                element[ct].elname = fmt.GetString(ct, fmt.cp.DescriptionColumn);
            } else {
                element[ct].elname = "";
            }
            
            if (fmt.cp.UnitColumn > -1) {
                element[ct].elunit = fmt.GetString(ct, fmt.cp.UnitColumn);
            } else {
                element[ct].elunit = "";
            }
            
            element[ct].elquant = Convert.StringToDouble( 
                    (String)editSectionList.tableModel.getValueAt(ct, editSectionList.tableModel.ViewColumn(fmt.cp.QtyColumn)));
            element[ct].elmu = fmt.GetValue(ct, muColumn);
            element[ct].elcost = elementCostTable.GetElementCost(ct + 1);
            element[ct].vetAdjustment = GetVettingAdjustment(ct + 1);
        }
    }

    public void ValidateDirectAssignments(){
        boolean errors = false;
        for (int ct = 0; ct < ba.entities.size(); ct++){
            AssignEntity e = (AssignEntity) ba.entities.get(ct);
            if (!e.destExists){
                e.GenerateErrorRecord(">>");
                errors = true;
            }
        }
    }
    
    public void ValidateOHCCDistributions() {
        
        if (useCCDistributions && !ccOHProrataToCC) {
            StringBuffer errorBuffer = new StringBuffer();
            boolean error = false;
            for (int ct = 0; ct < ccNumber; ct++) {
                if (itemCosts.directOH[ct][0] != 0.0 && itemCosts.directOH[ct][1] == 0.0) {
                    GenerateErrorRecord((LTable)null, "OH amount '" + itemCosts.directOH[ct][0] + "' has not been distributed to CC '" + costCat.cat[ct].code + "' as there is no destination", -1, -1, true);
                }
            }
        }
    }
    
    public boolean ValidateProjectPassword(Component comp, Point pt){
        try {
            if (wusPassword.length() <= 0) return true;
            String pwd = GUI_2.RequestPassword(comp, "Enter the Password", "", pt);
            if (pwd != null && pwd.equals(DecryptedPassword(wusPassword))) return true;
            LMessage.Inform(comp, "Invalid Password");
            return false;
        } catch (Exception e) {
            LMessage.Inform(comp, "Validate Password Failed");
            return false;
        }
    }

    public boolean ValidateProjectPassword(Component comp, Rectangle r) {
        return ValidateProjectPassword(comp, new Point(r.x, r.y));
    }
    
    public boolean VettingExists() {
        return FileUtilities_2.FileExists(VettingFilename("SCList"));
    }
    
    public String VettingFolder() {
        return JOBDR + "Vetting";
    }
    
    public String VettingFilename(String scde) {
        return VettingFolder() + "/" + jobCode + "." + scde;
    }
    
    public void ActivateRecalc(boolean flag) {
        recalcMonitor.Activate(flag);
        if (!flag) {
            while (recalcMonitor.currentSection != -1) {
                try {Thread.sleep(100);
                } catch (Exception e) {}
            }
        }
    }
    
    public void WaitForRecalc(int element){
        int loopCt = 0;
        if (recalcMonitor.currentSection != element) return;
        Notify("A RECALC is in progress....");
        SubNotify("Please wait...");
        while (recalcMonitor.currentSection == element) {
            try {Thread.sleep(100);
                if (loopCt++ > 100) {
                    Notify("Attempting to Abort RECALC....");
                    if (recalcMonitor.wus != null) {
                        try {
                            recalcMonitor.wus.tableModel.abortRecalc = true;
                            Thread.sleep(5000);
                        } catch (Exception e) {
                        } finally {
                            recalcMonitor.wus = null;
                            recalcMonitor.RemoveTag(recalcMonitor.currentSection);
                            recalcMonitor.currentSection = -1;
                        }
                    }
                    break;
                }
            } catch (Exception e) {}
        }
        EndNotify();
    }

    public void WaitForRecalcCompletion(){
        if (recalcMonitor.currentSection == -1) return;
        Notify("Completing a Recalc in progress");
        while (recalcMonitor.currentSection != -1) {
            try {SubNotify(ElementCode(recalcMonitor.currentSection) + ":" + ElementName(recalcMonitor.currentSection));
            }catch(Exception e){}
        }
        Constants.status.Hide();
    }
    
    public static String WindowTitle(String windowName, int style){
        try {
            return Global.windowName(windowName, style);
        } catch (Exception e) {
            VJClient.ExceptionError(e); return "";
        }
    }
}
