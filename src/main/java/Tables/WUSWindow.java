/*
 * Builds and lays out a frame around a workup sheet table. The main constructor wraps the given
 * data in a WUSTable with top and bottom panels and titles the window by module type. Init then
 * does the shared work: it registers the window in Constants.windowList under a timestamp id,
 * clamps the saved size and position to the screen, and wires activation and resize listeners to
 * the table. The main constructor then adds resource-list and Templates tabs to the split pane's
 * left tabbed pane, and Init may add a LookUp tab.
 */
package Tables;

import Common.Constants;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import General.Global;

import Panels.RCListPanel;
import Panels.TemplatesPanel;
import Panels.WSBottomPanel;
import Panels.WSTopPanel;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import lwst.LTable;
import lwst.LWindow;
import lwst.LookUp;
import lwst.LookUpListPanel;
import lwst.SelectionTable;
import lwst.TableData;

/**
 * Window displaying a workup sheet table.
 */
public class WUSWindow extends LWindow {
	/**
	 * Typed references to the same top panel and table that the base class holds as top and
	 * ltable, so subclass members can be reached without casts.
	 */
	WSTopPanel wstp;
	WUSTable wust;

	@Override
	protected void finalize() throws Throwable {
		try {
			if (Constants.debugMode) {
				System.out.println("Finalizing WUSWindow " + title);
			}
		} catch (Exception e) {
		} finally {
			super.finalize();
		}
	}

	/**
	 * Constructor
	 * @param parent
	 *            Parent table
	 * @param prow
	 *            Row in the parent's table to which this reference applies
	 * @param pcol
	 *            Column in the parent's table to which this reference applies
	 * @param td
	 *            Data of the workup sheet
	 */

	public WUSWindow(EWSTable parent, int prow, int pcol, TableData td) {
		super();
		this.parent = parent;
		title = parent.thisProject.jobCode + " - ";
		
		// Called before the WUSTable is built from td, so the table is created over the data with
		// this column already in place.
		td.AddVarRefColumn();
		ltable = wust = new WUSTable(parent.thisProject, parent, prow, pcol, td);
		top = wstp = new WSTopPanel(parent.thisProject, 90, wust);
        bottom = new WSBottomPanel(wust, 25);
		parent.thisProject.localResources.Load(false);

		
				
				// When the sheet opens on the parent's rate column for a row that has a resource
				// code, the parent's CC cell is set to "+". Worksheet.ValidateResource does not
				// offer to add a new resource for such rows. Both column indexes are checked
				// against -1 so a missing column is never read or written.
				if (pcol == parent.td.cp.RateColumn && parent.td.cp.CCColumn > -1 && parent.td.cp.RCColumn > -1
							&& parent.td.GetString(prow, parent.td.cp.RCColumn).length() > 0)
						parent.td.SetCell("+", prow, parent.td.cp.CCColumn);

		// For example, type 4 gives "<jobCode> - Rate Workup Sheet", and any unlisted type gets
		// the generic suffix.
		switch (td.btd.moduleType) {
		case 3:
			title += "Quantity Workup Sheet";
			break;
		case 4:
			title += "Rate Workup Sheet";
			break;
		case 17:
			title += "Cost Workup Sheet";
			break;
		default:
			title += "Workup Sheet";
			break;
		
		}

		// Init must run first, because it places splitPane in the frame and sets its divider from
		// saved data. The resource-list check below only widens a divider that is still at 0.
		Init();
		parent.tableList.Add(wust);

		// A resource list is offered when the sheet has an RC column or the parent reports an RC
		// cost function. It opens 150 pixels wide only if the project asks for it and the divider
		// is collapsed.
		if (wust.td.cp.RCColumn > -1 || parent.RCCostFunctionExists()) {
			wust.rcListPanel = new RCListPanel(parent.thisProject, splitPane, wust);
			if (parent.thisProject.initiallyShowRCListPanel && splitPane.getDividerLocation() == 0)
				splitPane.setDividerLocation(150);
		}

		((WUSTable) ltable).templatesPanel = new TemplatesPanel(parent.thisProject, splitPane, wust);
		((JTabbedPane) splitPane.getLeftComponent()).addTab("Templates", ((WUSTable) ltable).templatesPanel);
		((JTabbedPane) splitPane.getLeftComponent()).setSelectedIndex(GetTabIndex(
				(JTabbedPane) splitPane.getLeftComponent(), ltable.td.ds.currentTabName));
		setVisible(true);
		wust.editable = parent.editable;
		wust.table.requestFocusInWindow();

		// Alt+Ctrl+Meta click captures the frame
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (ltable != null)
					if (me.isAltDown() && me.isControlDown() && me.isMetaDown()) {
						ltable.CaptureFrame();
					}
			}
		});
	}

	/**
	 * Constructor
	 * @param parent
	 * @param title
	 * @param top
	 * @param lt
	 * @param bottom
	 */
	public WUSWindow(Object parent, String title, WSTopPanel top, WUSTable lt, WSBottomPanel bottom)
	{
		// Wraps an already built table and panels. The parent-table bookkeeping and the Templates
		// and resource-list tabs of the main constructor are not applied here; only Init's layout,
		// registration and LookUp tab are.
		super();
		this.parent = parent;
		this.title = title;
		wstp = top;
		this.top = top;
		wust = lt;
		ltable = lt;
		this.bottom = bottom;
		Init();
	}

	public void Init() {
		// Shared by both constructors, which must set top, wust and bottom first; each section
		// below is skipped when its part is null.
		System.err.println("Initializing LWindow:" + title + " at " + new Date().getTime());
		setTitle(title);
		setLayout(new BorderLayout());

		// The id is the current time in milliseconds. It keys this window in windowList and is
		// copied into each linked table's parentWindow.
		id = new Date().getTime() + "";
		Constants.windowList.put(id, this);

		if (top != null) {
			if (!Constants.useControlPanel) {
				add(top, BorderLayout.NORTH);
			}
			// An exact class match, so subclasses of LTable are not linked here.
			if (top.getClass() == LTable.class) {
				((LTable) (Object) top).lwindow = this;
				((LTable) (Object) top).td.parentWindow = id;
			}
		}

		if (wust != null) {
			add(wust, BorderLayout.CENTER);
			// BorderLayout keeps only the last component added to a region, so splitPane takes the
			// centre and the table is shown as tableSplitPane's top component.
			add(splitPane, BorderLayout.CENTER);
			tableSplitPane.setTopComponent(wust);
			splitPane.setOneTouchExpandable(true);
			tableSplitPane.setOneTouchExpandable(true);
			wust.lwindow = this;
			wust.td.parentWindow = id;
		}

		if (bottom != null) {
			add(bottom, BorderLayout.SOUTH);
			if (bottom.getClass() == LTable.class) {
				((LTable) (Object) bottom).lwindow = this;
				((LTable) (Object) bottom).td.parentWindow = id;
			}
		}

		// MUST HAVE THIS CONDITIONAL - IF LWINDOW IS CREATED WITHOUT TABLE CAN GET NULL
		if (wust != null) {
			// Saved size and position are clamped to the screen and written back. For a 1920x1080
			// area at 0,0 and a saved 2000x900 window at x 300: width is 1920, depth is min(900,
			// 1030) = 900, and x is min(300, 1920 - 1920) = 0, then max(0, 0) = 0.
			Rectangle wrect = Utilities.GetSystemBounds();
			int mwidth = Math.min(wust.td.ds.width, wrect.width);
			int mdepth = Math.min(wust.td.ds.depth, wrect.height - 50);
			int mxpos = Math.min(wust.td.ds.xpos, wrect.x + wrect.width - mwidth);
			int mypos = Math.min(wust.td.ds.ypos, wrect.y + wrect.height - mdepth);
			wust.td.ds.width = mwidth;
			wust.td.ds.depth = mdepth;
			wust.td.ds.xpos = Math.max(wrect.x, mxpos);
			wust.td.ds.ypos = Math.max(wrect.y, mypos);
			setSize(wust.td.ds.width, wust.td.ds.depth);
			setLocation(wust.td.ds.xpos, wust.td.ds.ypos);
			splitPane.setDividerLocation(wust.td.ds.dividerLocation);
		}
		else
			setSize(600, 400);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Utilities.RemoveWindowListeners(this);
		addWindowListener(new WindowAdapter() {
			// Closing needs no handling here, because DISPOSE_ON_CLOSE disposes the frame.
			@Override
			public void windowClosing(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
				ActivateWindowMessage();
				if (wust != null) {
					wust.Activate();
				}
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (wust != null) {
					wust.Resized();
				}
			}
		});

		if (wust != null) {
			wust.table.requestFocusInWindow();

			// lookup tab for tables without RC column (other than code lists) and for rate analysis tables
			if (wust.td.cp.RCColumn < 0 && wust.td.btd.moduleType != Constants.codelist_fl
					|| wust.td.btd.moduleType == Constants.rcf_fl)
			{
				wust.luListPanel = new LookUpListPanel(this);
				((JTabbedPane) splitPane.getLeftComponent()).addTab("LookUp", wust.luListPanel);
				// A saved lookup file is loaded only when a name is set and the file exists. Its
				// data fills a selection table bound to this sheet, and the saved divider and
				// scroll positions are restored; otherwise the panel starts collapsed.
				if (wust.lookUpSettings.filename.length() > 0 && FileUtilities_2.FileExists(wust.lookUpSettings.filename)) {
					LookUp lu = new LookUp(wust);
					lu.LoadData(wust.lookUpSettings.filename);
					wust.luListPanel.selectionTable = new SelectionTable(lu.loadedData, lu.head, false, false, null);
					wust.luListPanel.selectionTable.SetWSTable(wust);
					wust.luListPanel.jsp.setViewportView(wust.luListPanel.selectionTable.table);
					splitPane.setDividerLocation(wust.lookUpSettings.sliderPosition);
					wust.luListPanel.jsp.getViewport().setViewPosition(wust.lookUpSettings.viewPosition);
					lu = null;
				} else
					splitPane.setDividerLocation(0);
				// Gives the one-touch expander a 250-pixel position to restore to when the divider
				// starts at 0.
				splitPane.setLastDividerLocation(250);
			}
		}
	}

	public void ActivateWindowMessage() {
		if (Constants.debugMode) {
			System.out.println("Window '" + title + "' activated");
		}
	}
	
	public void CloseWindowMessage() {
		if (Constants.debugMode) {
			System.out.println("Window '" + title + "' closed");
		}
	}

	@Override
	public void Close() {
		// The table leaves Global.tableList before the base close, and the typed references are
		// dropped afterwards.
		Global.tableList.Remove(wust);
		super.Close();
		if (wust != null)
			wust = null;
		if (wstp != null)
			wstp = null;
	}
}
