package lwst;

import Common.Constants;
import Common.Utilities;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * A window of the program. A table window shows its LTable between a top and a bottom panel; the
 * left of splitPane holds tabbedPane (resource list, templates, look-up ...), its right
 * tableSplitPane with the table over an optional preview. The window is listed in
 * Constants.windowList under id and closing it closes its table (Close).
 */
public class LWindow extends JFrame {
	public Object parent;
	public String title = "", id = "";
	public LTable ltable;
	public JPanel top, bottom;
	public JTabbedPane tabbedPane = new JTabbedPane();
	public JSplitPane tableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	public JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, tableSplitPane);
	public Timer timer, creditTimer;
	public TimerTask backupTask, creditTask;
	boolean closing, disposing;

	public LWindow() {
	}

	/** parent is the owner (a table for a preview, which is not listed as the data's window). */
	public LWindow(Object parent, String title, JPanel top, LTable lt, JPanel bottom) {
		this.parent = parent;
		this.title = title;
		this.top = top;
		this.bottom = bottom;
		ltable = lt;
		Init();
	}

	public void Init() {
		setTitle(title);
		getContentPane().setLayout(new BorderLayout());
		// Nanosecond time used as the key under which this window is listed in
		// Constants.windowList; the table's data records it as parentWindow.
		id = Long.toString(System.nanoTime());
		if (top != null && !Constants.useControlPanel)
			add(top, BorderLayout.NORTH);
		if (bottom != null)
			add(bottom, BorderLayout.SOUTH);
		if (ltable != null) {
			ltable.lwindow = this;
			// A preview (parent is an LTable) is not listed, so its data keeps pointing at the
			// parent's window.
			if (!(parent instanceof LTable)) {
				Constants.windowList.put(id, this);
				ltable.td.parentWindow = id;
			}
			if (ltable.luListPanel == null)
				ltable.luListPanel = new LookUpListPanel(this);
			tableSplitPane.setTopComponent(ltable);
			tableSplitPane.setBottomComponent(null);
			// Weight 1.0 gives all extra height to the table, so a preview below keeps its height.
			tableSplitPane.setResizeWeight(1.0);
			splitPane.setOneTouchExpandable(true);
			add(splitPane, BorderLayout.CENTER);
			TableDisplayState ds = ltable.td.ds;
			Rectangle screen = Utilities.GetSystemBounds();
			// The stored size is cut to fit the screen; the height also keeps 50 pixels free.
			int width = Math.min(ds.width, screen.width), depth = Math.min(ds.depth, screen.height - 50);
			// The position is clamped so the whole window is on screen: with screen x 0, width
			// 1920, window width 800 and xpos 1500, x becomes 1120.
			setBounds(Math.max(screen.x, Math.min(ds.xpos, screen.x + screen.width - width)), Math.max(screen.y, Math.min(ds.ypos, screen.y + screen.height - depth)), width, depth);
			splitPane.setDividerLocation(ds.dividerLocation);
		} else
			setSize(600, 400);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent we) {
				if (ltable != null)
					ltable.Activate();
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				if (ltable != null)
					ltable.Resized();
			}
		});
	}

	// Closing a table window closes its table first.
	@Override
	protected void processWindowEvent(WindowEvent we) {
		// Runs before super, whose DISPOSE_ON_CLOSE then calls dispose() with the flags already
		// set, so the table is closed only once.
		if (we.getID() == WindowEvent.WINDOW_CLOSING && ltable != null)
			CloseWindow();
		super.processWindowEvent(we);
	}

	/**
	 * One close of a table window: the window's Close() once, then, where that Close() (a
	 * subclass's) did not run this class's, the table's own Close, and the window is disposed.
	 */
	void CloseWindow() {
		if (closing || disposing)
			return;
		// Set before Close() so a dispose() inside it goes straight to super.dispose() and does
		// not re-enter here.
		disposing = true;		// a Close() of a subclass may end with dispose()
		Close();
		// closing is set only by CloseTable, so this runs it when a subclass's Close() did not.
		if (!closing)
			CloseTable();
	}

	/** Index of the tab named name, -1 when there is none. */
	public int GetTabIndex(JTabbedPane tp, String name) {
		// A null name matches no tab.
		for (int ct = 0; name != null && ct < tp.getTabCount(); ct++)
			if (name.equals(tp.getTitleAt(ct)))
				return ct;
		return -1;
	}

	/** Closes the table, then the window. */
	public void Close() {
		if (!closing)
			CloseTable();
	}

	void CloseTable() {
		closing = true;
		// finally delists and disposes the window even when the table's Close throws.
		try {
			if (ltable != null)
				ltable.Close();
		} finally {
			Constants.windowList.remove(id);
			dispose();
		}
	}

	/** Removes a preview (this window's table shown below its parent table) and its window. */
	public void ClosePreview() {
		if (parent instanceof LTable && ((LTable) parent).lwindow != null)
			((LTable) parent).lwindow.tableSplitPane.setBottomComponent(null);
		if (ltable != null)
			ltable.dispose();
		// Set so dispose() does not route through CloseWindow; the preview's table is disposed,
		// not closed.
		closing = true;
		dispose();
	}

	@Override
	public void dispose() {
		// disposing a table window closes (saves) its table first, as closing it does
		if (!closing && !disposing && ltable != null) {
			CloseWindow();
			return;
		}
		for (Timer t : new Timer[] {timer, creditTimer})
			if (t != null)
				t.cancel();
		timer = creditTimer = null;
		super.dispose();
	}
}
