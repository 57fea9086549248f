package General;

import static org.junit.Assert.fail;

import Common.Constants;
import Common.ControlPanel;
import Common.StatusPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import lwst.DataCopy;
import lwst.FKeys;
import lwst.LTable;
import lwst.TableData;

/** Helpers the tests share: the program set up as VJ sets it up, jobs run on the event thread, buttons found and pressed. */
public class TestSupport {
    /** Constants and Global, each made once. */
    public static void Basics() {
        // A null status means nothing is set up yet. Later calls leave the existing objects in
        // place.
        if (Constants.status == null) {
            new Constants();
            Constants.theControlPanel = new ControlPanel();
            Constants.fkeys = new FKeys("Functionkeys");
            Constants.status = new StatusPanel();
            Constants.copy = new DataCopy();
        }
        if (Global.preferences == null)
            Global.Init();
    }

    /** Basics, the main window and the project list, each made once. */
    public static void Init() {
        Basics();
        // The database access object is made before the main window.
        if (Global.mainWindow == null) {
            Global.db = new DBaseAccess(Global.databaseName, Global.databaseUser, Global.databasePassword);
            Global.mainWindow = new MainWindow(Global.programName, 500, 400);
        }
        if (Estimator.projectList == null) {
            Estimator.projectList = new ProjectList();
            Estimator.userDefaults = new UserDefaults();
        }
    }

    /** A one-line sheet with these headings, its cost column totalled and formatted, not yet saved. */
    public static TableData Sheet(String... headings) {
        // One column per heading.
        TableData t = new TableData(headings.length);
        for (int c = 0; c < headings.length; c++)
            t.cp.lcolumn[c].heading = headings[c];
        t.tableData.add(t.NewLine());
        // Runs after the headings are set and before CostColumn and QtyColumn are read below.
        t.GetMajorColumns();
        t.cp.lcolumn[t.cp.CostColumn].coltotal = 1;
        t.cp.lcolumn[t.cp.CostColumn].column_format_type = Constants.cost_format;
        // A negative QtyColumn means the sheet has no quantity column.
        if (t.cp.QtyColumn >= 0)
            t.cp.lcolumn[t.cp.QtyColumn].column_format_type = Constants.number_format;
        return t;
    }

    public static CountDownLatch Start(Runnable job) {
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down even if the job throws, so a waiting test does not hang.
        SwingUtilities.invokeLater(() -> {
            try {
                job.run();
            } finally {
                done.countDown();
            }
        });
        return done;
    }

    /** The showing button with this text, waited for up to 10 s. */
    public static AbstractButton Button(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // Only showing windows and showing buttons are searched, with an exact text match.
                Component b = w.isShowing() ? Find(w, c -> c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText())) : null;
                if (b != null)
                    return (AbstractButton) b;
            }
            // 100 tries of 100 ms give about 10 s.
            Thread.sleep(100);
        }
        fail("No button '" + text + "' showing");
        // fail throws, so this line is never reached.
        return null;
    }

    public static Component Find(Container c, Predicate<Component> wanted) {
        for (Component child : c.getComponents()) {
            // Depth first. A matching container is returned before any of its children.
            Component found = wanted.test(child) ? child : child instanceof Container ? Find((Container) child, wanted) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    public static Component Find(Container c, Class<?> type) {
        return Find(c, type::isInstance);
    }

    /** The button with this tool tip. */
    public static AbstractButton Tip(Container c, String tip) {
        return (AbstractButton) Find(c, b -> b instanceof AbstractButton && tip.equals(((AbstractButton) b).getToolTipText()));
    }

    /** Types an entry into a cell as the table's editor takes it (start editing, text, Enter). */
    public static void Type(LTable t, int row, int col, String entry) {
        // col is a model index. It is converted because columns may have been moved in the view.
        t.table.changeSelection(row, t.table.convertColumnIndexToView(col), false, false);
        t.editCellAt(row, t.table.convertColumnIndexToView(col), true);
        t.jta.setText(entry);
        // Commits the typed text as the table's editor would on Enter.
        t.table.getCellEditor().stopCellEditing();
    }

    public static void Click(String text) throws Exception {
        AbstractButton b = Button(text);
        // Not waited for, so a modal dialog opened by the click does not block the test. The pause
        // lets the click take effect.
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(300);
    }
}
