/*
 * Drives one numbered section (element) of a project as an editable cost worksheet on top of the
 * general LTable grid. Each constructor binds the sheet to its project, builds a Formula evaluator
 * and an Item walker over the same TableData, and adds the arithmetic button strip that is shown
 * only while a cell is being edited. Cell display goes through GetCell, ValueOf and
 * CalculateSubTotal, which resolve subtotal rows, nested work-up sheets and formulas. Edits pass
 * through ValidateCellEntry and ExitCellEditing, which may add new resources to the project's
 * local resource library. Cost changes flow upward through AdjustColumnTotal, AdjustParentTotal
 * and UpdateParent into the project's element cost table and section list. State is shared through
 * statics: the measurer in Constants.measureFromFile, and Global.checkForNewResources, which some
 * methods force on briefly and then restore.
 */
package Tables;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import Drawings.MeasureFromFile;
import Drawings.MeasurementObject;

import FileUtilities.FileUtilities_2;

import General.Estimator;
import General.Global;
import General.VJClient;

import Menus.FontMenu;
import Menus.FormatMenu;
import Menus.OtherEditMenu;
import Menus.PopupMenu;

import Panels.RCListPanel;
import Panels.TemplatesPanel;
import Panels.VariablesListPanel;

import Project.Project_2;

import Vetting.VSBottomPanel;
import Vetting.VSTable;
import Vetting.VSTopPanel;

import Worksheets.Formula;
import Worksheets.Item;
import Worksheets.RCQTY;
import Worksheets.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import lwst.BasicTableData;
import lwst.DataCopy;
import lwst.Find;
import lwst.LColumn;
import lwst.LTable;
import lwst.LWindow;
import lwst.LookUp;
import lwst.MyTableModel;
import lwst.TableColumnParameters;
import lwst.TableData;
import lwst.Undo;

/**
 * Worksheet table for a single project element. Element numbers count from 1: the section list row
 * and the completedStatus slot used for this sheet are both elementNumber - 1, and ShuffleItems
 * walks sections starting at 1.
 */
public class EWSTable extends LTable {

    /**
     * Same project object as the inherited project field; every project-level call (resources,
     * variables, locking, element costs) goes through this reference, so it must be set before any
     * of them run.
     */
    public Project_2 thisProject;
    /**
     * Points back at this table so anonymous listeners, where this means the listener, can still
     * reach the worksheet.
     */
    public LTable thisTable;
    /**
     * Section number that this sheet edits; used as the key when pushing totals into the element
     * cost table and when locking the section file.
     */
    public int elementNumber;

    /**
     * Resource list panel for the left-hand pane; it can be null, and only some callers, such as
     * ExitCellEditing's search reset and ValidateResource, check for that first.
     */
    public RCListPanel rcListPanel;
    public Item item;
    /**
     * Full paths of lookup files offered under the 'Previous Load Files' header in DoLookUp; Setup
     * replaces it with an empty Vector.
     */
    public Vector loadLookUpList;
    public TemplatesPanel templatesPanel;

    public Formula formula;
    /**
     * Receives "{name}" when an item from a GetVariablesMenu menu is picked;
     * InsertSelectedVariable sets it back to null.
     */
    public String selectedVariable;
    public boolean abort;
    /**
     * True only while a control-click made during cell editing is inserting a variable reference;
     * ExitCellEditing clears it.
     */
    public boolean jtaActive;
    
    /**
     * Mouse handler that editCellAt puts on the table in place of the table's own listeners for
     * the length of an edit; ExitCellEditing removes it again.
     */
    MouseListener jtaMouseListener;

    /**
     * Button strip beside the editor, made visible by editCellAt and hidden by ExitCellEditing;
     * both null-check it because Setup clears it.
     */
    ArithmeticButtons arithmeticButtons;

    /**
     * Drops the links to the project, helpers and panels; super.dispose sits in finally so the
     * base cleanup still runs if clearing a field throws.
     */
    @Override
    public void dispose() {
        try {
            arithmeticButtons = null;
            jtaMouseListener = null;
            formula = null;
            templatesPanel = null;
            loadLookUpList = null;
            item = null;
            rcListPanel = null;
            thisTable = null;
            thisProject = null;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        } finally {
            super.dispose();
        }
    }

    /**
     * Only prints a trace line in debug mode; the super call in finally keeps the base finalizer
     * running whatever happens above it.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (Constants.debugMode) {
                System.out.println("Finalizing EWSTable ");
            }
        } catch (Exception e) {
        } finally {
            super.finalize();
        }
    }

    /**
     * Builds an empty shell: no project, Formula, Item or button strip is created, so most methods
     * need the other constructors.
     */
    public EWSTable() {
    }

    /**
     * Loads the sheet from the element's data and parameter file names under the caller's window
     * id; the base constructor must already have built jta, extraPanel, td and table, because
     * every line below uses them. Of the three constructors, only this one enables the work-up
     * preview button.
     */
    public EWSTable(Project_2 proj, int element, String id) {
        super(proj.ElementFileName(element), proj.ElementParmFile(element), id);
        arithmeticButtons = new ArithmeticButtons(jta, this);
        extraPanel.add(arithmeticButtons, BorderLayout.WEST);
        td.btd.moduleType = Global.ews_fl;
        parentTable = proj.editSectionList;
        thisProject = proj;
        formula = new Formula(thisProject, this, td);
        this.project = proj;
        thisTable = this;
        this.elementNumber = element;
        title = proj.ElementName(element);
        table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject, this));
        item = new Item(thisProject, this, td);
        editable = !proj.isLocked;
        showWUSButton.setEnabled(true);
        td.ltable = this;
        closeOpenBracket = Global.preferences.doubleOpenBracket;
        closeOpenCurlyBracket = Global.preferences.doubleCurlyBracket;
    }

    /**
     * Reads the element's data file into a fresh TableData, and the window id becomes "EWS" plus
     * the element number, so element 3 opens as "EWS3". The rest of the setup is the same as in
     * the other constructors.
     */
    public EWSTable(Project_2 proj, int element) {
        super(new MyTableModel(new TableData(proj.ElementFileName(element), true)), "EWS" + element, false, false);
        arithmeticButtons = new ArithmeticButtons(jta, this);
        extraPanel.add(arithmeticButtons, BorderLayout.WEST);
        td.btd.moduleType = Global.ews_fl;
        parentTable = proj.editSectionList;
        thisProject = proj;
        formula = new Formula(thisProject, this, td);
        this.project = proj;
        thisTable = this;
        this.elementNumber = element;
        title = proj.ElementName(element);
        table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject, this));
        item = new Item(thisProject, this, td);
        editable = !proj.isLocked;
        td.ltable = this;
        closeOpenBracket = Global.preferences.doubleOpenBracket;
        closeOpenCurlyBracket = Global.preferences.doubleCurlyBracket;
    }

    /**
     * Wraps TableData supplied by the caller. The parameter td hides the inherited field here, so
     * the module type, the Formula, the Item and the ltable back-link are all set on the object
     * passed in.
     */
    public EWSTable(Project_2 proj, TableData td, int element) {
        super(new MyTableModel(td), "EWS" + element, false, false);
        arithmeticButtons = new ArithmeticButtons(jta, this);
        extraPanel.add(arithmeticButtons, BorderLayout.WEST);
        td.btd.moduleType = Global.ews_fl;
        parentTable = proj.editSectionList;
        thisProject = proj;
        formula = new Formula(thisProject, this, td);
        this.project = proj;
        thisTable = this;
        this.elementNumber = element;
        title = proj.ElementName(element);
        table.getTableHeader().addMouseListener(new TableHeaderMouseListener(thisProject, this));
        item = new Item(thisProject, this, td);
        editable = !proj.isLocked;
        td.ltable = this;
        closeOpenBracket = Global.preferences.doubleOpenBracket;
        closeOpenCurlyBracket = Global.preferences.doubleCurlyBracket;
    }

    /**
     * Runs after the base setup and clears per-session state: no selected variable, no pending
     * abort, and an empty lookup history that DoLookUp can iterate safely. It then rereads the
     * bracket-doubling and enter-only-exits behaviour from Global.preferences.
     */
    @Override
    public void Setup() {
        super.Setup(); 
        rcListPanel = null;
        item = null;
        loadLookUpList = new Vector();
        selectedVariable = null;
        jtaActive = false;
        abort = false;
        arithmeticButtons = null;
        closeOpenBracket = Global.preferences.doubleOpenBracket;
        closeOpenCurlyBracket = Global.preferences.doubleCurlyBracket;
        enterOnlyExits = Global.preferences.enterOnlyExits;
    }

    @Override
    public void Activate() {
        Activate(true);
    }

    /**
     * Attaches the shared drawing measurer to this sheet so measurements land here, revalidates
     * the pinned menu, recomputes the column totals and gives the grid keyboard focus. Each step
     * is skipped when its object is missing.
     */
    public void Activate(boolean getFocus) {
        try {
            if (Constants.measureFromFile != null) {
                Constants.measureFromFile.Attach(this);
            }

            if (menuPin != null) {
                menuPin.Validate();
            }

            if (table != null) {
                ShowColumnTotals();
                table.requestFocusInWindow();
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Detaches this sheet from the shared measurer so later measurements no longer arrive here;
     * the measurer itself stays open.
     */
    public void DeActivate() {
        try {
            if (Constants.measureFromFile != null) {
                Constants.measureFromFile.Detach(this);
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Clears the global measurer reference without calling Detach or Hide on it; this only happens
     * when the sheet still has a project.
     */
    public void DetachDrawing() {
        try {
            if (thisProject != null) {
                Constants.measureFromFile = null;
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Gives focus to whichever left-tab panel is selected: resource lists are activated and
     * variable lists get focus. The exact class comparison means subclasses of those panels are
     * ignored.
     */
    public void ActivateLeftPanel() {
        Component c;

        try {
            if (lwindow == null) {
                return;
            }

            c = lwindow.tabbedPane.getSelectedComponent();

            if (c == null) {
                return;
            }

            if (c.getClass() == RCListPanel.class) {
                ((RCListPanel) c).rcListTable.Activate();
                return;
            }

            if (c.getClass() != VariablesListPanel.class) {
                return;
            }

            ((VariablesListPanel) c).table.requestFocusInWindow();
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Adds up column col by walking upward from startRecord toward row 0. Rows of subtotal type 5
     * are skipped, and the walk stops at the first row of a higher type, or at a row whose flag
     * has '*' as second character with a type at least the requested one. Work-up cells add their
     * value column total; other cells add their displayed number. For example, with items of 10,
     * 20 and 30 above a type-1 subtotal, the result is 60.
     */
    @Override
    public double CalculateSubTotal(int startRecord, int col, int subTotalType, boolean calculateTotal) {
        int row, flagColumn, flagType;
        double total, subTotal, grandTotal, val;
        String flag;
        char chr;

        total = subTotal = grandTotal = 0;

        try {
            flagColumn = td.cp.UnitColumn;

            row = -1;

            // The unit column holds the row flags; a sheet without one sums nothing and returns 0.
            if (flagColumn >= 0) {
                row = startRecord;    //start up

                do {
                    flag = td.GetString(row, flagColumn);

                    val = 0;

                    flagType = SubTotalType(row);

                    // Inside a do-while, continue goes straight to the --row test, so a skipped
                    // row still moves the walk one row up.
                    if (flagType == 5) {
                        continue;
                    }

                    if (flagType > subTotalType) {
                        break;
                    }

                    // A flag shorter than two characters gives char 0, which never matches '*'.
                    chr = flag.length() > 1 ? flag.charAt(1) : 0;

                    if (chr == '*' && flagType >= subTotalType) {
                        break;
                    }

                    // A nested work-up sheet in the cell counts with its value column total
                    // instead of its text.
                    if (td.IsWUS(row, col)) {
                        val = ((TableData) td.Cell(row, col)).ValueColumnTotal();
                    } else {
                        val = Convert.StringToDouble(GetString(row, col));
                    }

                    total += val;
                } while (--row >= 0);
            }

            // Only type 3 (percentage) goes on; every other type returns the raw sum.
            if (subTotalType != 3) {
                return total;
            }

            //Percentage
            if (td.IsWUS(startRecord, col)) {
                // A work-up sheet in the percentage cell supplies its own value, so nothing is
                // computed or written.
                return CellValue(startRecord, col);
            }

            // GetCell passes row - 1 as startRecord, so startRecord + 1 is the percentage row
            // itself: a sum of 200 with 15 in its QTY cell gives 30, which is also written back
            // into that row's cell.
            val = total * CellValue(startRecord + 1, td.cp.QtyColumn) / 100.0d;
            td.SetCell(Convert.DoubleToString(val), startRecord + 1, col);

            return val;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

    /**
     * Sums column col downward from row 0 to startRecord - 1, restricted to one SCDE code when col
     * is the QTY column. For types other than 3, a row whose flag has '*' as second character and
     * whose subtotal type is at least flagType resets the running sums (type 5 keeps them), so
     * only rows after the last such break count. grandTotal leaves out rows whose flag has '%' as
     * second character, so percentages are not taken of other percentages.
     */
    public double CalculateSubTotal(int startRecord, int col, int flagType, boolean calculateTotal, String scde) {
        int row, flagColumn;
        double total, subTotal, grandTotal, val;
        String flag;

        total = subTotal = grandTotal = 0;

        try {
            flagColumn = td.cp.UnitColumn;

            row = -1;

            // Drops the leading flag character and an optional '*' after it, so "#*AB" leaves the
            // code "AB"; nothing left means there is nothing to match, and the result is 0.
            scde = scde.substring(1);

            if (Convert.GetChar(scde, 0) == '*') {
                scde = scde.substring(1);
            }

            if (scde.length() == 0) {
                return 0;
            }

            if (flagColumn >= 0) {
                while (++row < startRecord) {
                    flag = td.GetString(row, flagColumn);

                    // Rows flagged exactly "#=" take no part in the sum.
                    if (flag.equals("#=")) {
                        continue;
                    }

                    if (flagType != 3 && Convert.GetChar(flag, 1) == '*' && flagType <= SubTotalType(row)) {
                        if (flagType != 5) {
                            total = subTotal = 0;
                        }

                        continue;
                    }

                    // A '%' row with no resource code is worth that percentage of everything
                    // summed so far: grandTotal 400 with 5 in QTY gives 20.
                    if (Convert.GetChar(flag, 0) == '%' && td.GetString(row, td.cp.RCColumn).length() == 0) {
                        val = grandTotal * CellValue(row, td.cp.QtyColumn) / 100;
                    } else {
                        val = CellValue(row, col);
                    }

                    // For columns other than QTY, every row counts; for the QTY column, only rows
                    // whose unit equals the code count.
                    if (col != td.cp.QtyColumn || scde.length() == 0 || scde.equals(GetString(row, td.cp.UnitColumn))) {
                        if (Convert.GetChar(flag, 1) != '%') {
                            subTotal += val;
                            grandTotal += val;
                        }

                        total += val;
                    }
                }
            }

            if (flagType != 3) {
                return total;
            }

            if (td.IsWUS(startRecord, col)) {
                return CellValue(startRecord, col);
            }

            // The percentage row is startRecord itself here, unlike in the other overload:
            // grandTotal 500 with 10 in QTY writes and returns 50.
            val = grandTotal * td.GetValue(startRecord, td.cp.QtyColumn) / 100.0d;
            td.SetCell(Convert.DoubleToString(val), startRecord, col);

            return val;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

//Is the detail data modifiable ?   
    @Override
    public boolean CanModify(boolean doPrompt) {
        // The global worksheet-structure check comes first and shows its own message; only when it
        // passes does the base class decide.
        if (!Global.CanModifyWorksheetStructure()) {
            LMessage.Inform(lwindow, "Cannot modify this Worksheet");
            return false;
        }

        return super.CanModify(doPrompt);
    }

    //Can the contents of this column be modified ?
    @Override
    public boolean CanModifyColumn(int col) {
        // A locked column stays writable only for user status "m".
        return !td.cp.lcolumn[col].isLocked || Global.userStatus.equals("m");
    }

    /**
     * Works out how far the sheet's value total moved: it starts from the negated total before
     * recalculating and adds the total after. A total going from 1000 to 1050 passes 50 to
     * UpdateParent, and no call is made when the difference is zero. An RC change recalculates the
     * whole row (column -1).
     */
    public void CellChanged(double oldVal, int row, int col, boolean doUpdate, boolean updateParent, boolean doRowRecalc) {
        double newVal;

        try {
            newVal = -td.ValueColumnTotal();

            if (col == td.cp.RCColumn) {
                RecalculateRow(row, -1, false);
            } else if (doRowRecalc) {
                RecalculateRow(row, col, false);
            }

            // Totals are redrawn here only when asked for and the old value was non-zero.
            if (doUpdate && oldVal != 0) {
                System.err.println("Col total at CellChanged");
                ShowColumnTotals();
            }

            newVal += td.ValueColumnTotal();

            if (updateParent && newVal != 0) {
                UpdateParent(newVal);
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Reads through the table model, mapping the model column to its view position, and parses the
     * text as a number; negative row or column gives 0 without touching the model.
     */
    public double CellValue(int row, int col) {
        if (row <= -1 || col <= -1) {
            return 0;
        }

        try {
            return Convert.StringToDouble((String) tableModel.getValueAt(row, tableModel.ViewColumn(col)));
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

    /**
     * The global checkForNewResources setting decides whether the check runs.
     */
    public void CheckForNewResources() {
        CheckForNewResources(Global.checkForNewResources);
    }

    /**
     * Checks a TableData for resources missing from the project through a throwaway WUSTable. With
     * checkAll, while local resources still lack codes used in td, the project's externalResources
     * is briefly replaced by the resource file of td's local project and then of its external
     * project, rechecking against each, and the original external library is put back after each
     * pass. The files are read from projectsFolder/NAME.Dir/NAME.Resources.
     */
    public void CheckForNewResources(TableData td, boolean checkAll) {
        WUSTable wustd;
        Resources external;
        Resources res;

        try {
            wustd = new WUSTable(thisProject, td);
            wustd.CheckForNewResources(true);

            if (checkAll) {
                external = thisProject.externalResources;

                if (thisProject.localResources.NewResourcesExist(td)) {
                    if (Estimator.ProjectExists(td.btd.localProjectName)) {
                        res = new Resources(thisProject, Global.projectsFolder + "/" + td.btd.localProjectName + ".Dir/" + td.btd.localProjectName + ".Resources");
                        thisProject.externalResources = res;
                        thisProject.externalResources.Load(true);
                        wustd.CheckForNewResources(true);
                        thisProject.externalResources = external;
                    }

                    if (thisProject.localResources.NewResourcesExist(td) && Estimator.ProjectExists(td.btd.externalProjectName)) {
                        res = new Resources(thisProject, Global.projectsFolder + "/" + td.btd.externalProjectName + ".Dir/" + td.btd.externalProjectName + ".Resources");
                        thisProject.externalResources = res;
                        thisProject.externalResources.Load(true);
                        wustd.CheckForNewResources(true);
                        thisProject.externalResources = external;
                    }
                }
            }

            // The temporary WUSTable is closed so it does not stay registered after the check.
            wustd.Close();
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Compares every pair of column headings, ignoring case, and records an error at row 0 on the
     * later column of each pair; three columns all called "QTY" give three records, for pairs
     * (0,1), (0,2) and (1,2).
     */
    public void CheckForDuplicateColumns() {
        try {
            for (int col = 0; col < td.btd.colnum - 1; col++) {
                for (int ccol = col + 1; ccol < td.btd.colnum; ccol++) {
                    if (td.cp.lcolumn[col].heading.equalsIgnoreCase(td.cp.lcolumn[ccol].heading)) {
                        thisProject.GenerateErrorRecord(td, "Duplicate column '" + td.cp.lcolumn[col].heading + "' exists", 0, ccol, true);
                    }
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Forces the global checkForNewResources flag on so AddNewResources acts for this sheet, saves
     * the local resource library, then puts the caller's flag value back.
     */
    public void CheckForNewResources(boolean doCheck) {
        boolean check;

        try {
            if (doCheck) {
                check = Global.checkForNewResources;
                Global.checkForNewResources = true;

                thisProject.localResources.AddNewResources(this, td, -1, false);

                thisProject.localResources.Save(true);

                Global.checkForNewResources = check;
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Shuts the sheet down in a fixed order: release the measurer, close the preview, offer new
     * resources, take a backup, unregister the window id and store the completion flag. The
     * section lock is 100 plus the element number, so element 4 releases lock 104. dispose runs
     * last because every earlier step still needs thisProject, which dispose sets to null.
     */
    @Override
    public void Close() {
        try {
            if (Constants.measureFromFile != null) {
                Constants.measureFromFile.Detach(this);
                Constants.measureFromFile.Hide();
                thisProject.frame.toFront();
                thisProject.editSectionList.table.requestFocusInWindow();
            }

            if (previewWindow != null) {
                previewWindow.ClosePreview();
                previewWindow = null;
            }

            //Estimate Worksheet only
            CheckForNewResources();

            Backup(Global.preferences.timedBackUpNumber);

            Constants.windowList.remove(id);
            SaveCompletedStatus();
            // The altered flag is cleared only after the backup has been taken.
            td.btd.dataAlteredFlag = false;
            thisProject.tableList.Remove(thisTable);

            if (thisProject != null && thisProject.accessControl != null) {
                thisProject.accessControl.UnLockFile(100 + ElementNumber());
            }

            thisProject.editSectionList.table.requestFocusInWindow();

            super.Close();
            dispose();
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Assumes a measurer exists; it detaches this sheet and then drops the global reference.
     */
    public void CloseMeasurement() {
        Constants.measureFromFile.Detach(this);
        Constants.measureFromFile = null;
    }

    /**
     * Sends a drawing measurement to the QTY cell of the selected row. Except in quantity
     * work-ups, the QTY cell must be blank or already hold a work-up, which is opened or created,
     * and measuring then targets that work-up's table. The first call opens JOBDR +
     * "Measurements/" + fn and drops the measurer if it reports failure; later calls only retarget
     * the existing measurer.
     */
    @Override
    public void ControlEnterPressed(String fn) {
        LTable lt;
        LWindow lw = null;

        try {
            lt = this;

            if (td.btd.moduleType != Constants.qwus_fl) {
                if (td.cp.QtyColumn < 0) {
                    LMessage.Inform(lwindow, "Cannot be invoked in a Worksheet without a QTY column");
                    return;
                }

                lw = EditWUS(table.getSelectedRow(), td.cp.QtyColumn, true);

                if (lw == null) {
                    LMessage.Inform(lwindow, "QTY cell must be blank for this function");
                    return;
                }

                lt = lw.ltable;
            }

            if (Constants.measureFromFile == null) {
                Constants.measureFromFile = new MeasureFromFile(lt, thisProject.JOBDR + "Measurements/" + fn, Global.preferences.drawingsPanelWidth, Global.preferences.drawingsPanelHeight);

                if (!Constants.measureFromFile.result) {
                    Constants.measureFromFile = null;
                    return;
                }

                Global.SendHit("Measure Dwg");
                Constants.measureFromFile.Measure();
                return;
            }

            Constants.measureFromFile.Measure(lt);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Returns an independent copy of a cell: strings are returned as they are since they cannot
     * change, nested TableData and schedules are cloned, and any other type, or an error, gives
     * null.
     */
    public Object CopyOfCell(int row, int col) {
        Object o;

        try {
            o = td.Cell(row, col);

            if (o.getClass() == String.class) {
                return ((String) o).toString();
            }

            if (o.getClass() == TableData.class) {
                return ((TableData) o).Clone();
            }

            if (o.getClass().getName().endsWith("WSSchedule")) {
                return ((WSSchedule) o).Clone(thisProject);
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return null;
    }

    /**
     * Copies the value in destCol of this row into every rate and cost work-up sheet on the row,
     * matching the target column by heading. An undo entry is saved before each sheet is changed.
     */
    @Override
    public void CopyThisToWUS(int destRow, int destCol) {
        try {
            String heading = td.cp.lcolumn[destCol].heading;

            String value = td.GetString(destRow, destCol);

            if (td.IsTableData(destRow, td.cp.RateColumn)) {
                SaveForUndo(destRow, 1, Undo.CHANGE);
                CopyToWUS((TableData) td.Cell(destRow, td.cp.RateColumn), value, heading);
            }

            if (td.IsTableData(destRow, td.cp.CostColumn)) {
                SaveForUndo(destRow, 1, Undo.CHANGE);
                CopyToWUS((TableData) td.Cell(destRow, td.cp.CostColumn), value, heading);
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Writes value into the column with this heading on every row of td, then recurses into each
     * nested rate and cost work-up, so the whole tree under the row gets it. A sheet without the
     * heading is left unchanged but is still searched for nested sheets. The parameter td hides
     * the inherited field.
     */
    public void CopyToWUS(TableData td, String value, String heading) {
        int row, destCol;

        try {
            destCol = td.FindColumn(heading);

            for (row = 0; row < td.tableData.size(); row++) {
                if (destCol >= 0) {
                    ((Vector) td.tableData.get(row)).setElementAt(value, destCol);
                }

                if (td.IsTableData(row, td.cp.RateColumn)) {
                    CopyToWUS((TableData) td.Cell(row, td.cp.RateColumn), value, heading);
                }

                if (td.IsTableData(row, td.cp.CostColumn)) {
                    CopyToWUS((TableData) td.Cell(row, td.cp.CostColumn), value, heading);
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Adds a resource code to the local library after the user confirms it. An existing code shows
     * a message and returns the code unchanged; a cancelled confirmation returns null. Otherwise
     * the row is appended, the list panel is refreshed and the library is saved, and column 0 of
     * the confirmed row is returned.
     */
    @Override
    public String CreateNewResource(String rcode) {
        Vector newline;

        try {
            newline = thisProject.localResources.td.NewLine();

            if (thisProject.localResources.Exists(rcode)) {
                LMessage.Inform(lwindow, String.format("Resource '%s' Already exists", rcode));
                return rcode;
            }

            newline.set(thisProject.localResources.td.cp.RCColumn, rcode);
            newline = thisProject.localResources.ConfirmNewResource(newline, lwindow, false, true);

            if (newline == null) {
                return null;
            }

            thisProject.localResources.td.tableData.add(newline);
            rcListPanel.rcListTable.Update();
            thisProject.localResources.Save();

            return (String) newline.get(0);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return null;
    }

    /**
     * Puts an empty work-up sheet into cell (row, col) and returns true when it did. The column's
     * workup_sheet_type picks the kind: 0 none, 3 quantity with quantityparms, 4 rate with
     * rateparms, anything else cost with costparms. A missing costparms file is first created as a
     * copy of rateparms.
     */
    public boolean CreateWUS(int row, int col) {
        TableData d;
        String id, parmfile;
        int wsType;

        try {
            parmfile = "rateparms";

            if (!editable) {
                return false;
            }

            // A row may hold a RATE work-up or a COST work-up, but not both.
            if ((col == td.cp.CostColumn && td.IsWUS(row, td.cp.RateColumn)) || (col == td.cp.RateColumn && td.IsWUS(row, td.cp.CostColumn))) {
                LMessage.Inform("Cannot have a RATE <b>AND</b> COST workup sheet for the same item");
                return false;
            }

            switch (td.cp.lcolumn[col].workup_sheet_type) {
                case 0:
                    return false;

                case 3:
                    id = "QWUS r=" + row + "c=" + col;
                    wsType = Global.qwus_fl;
                    parmfile = "quantityparms";
                    break;

                case 4:
                    id = "RWUS r=" + row + "c=" + col;
                    wsType = Global.rwus_fl;
                    break;

                default:
                    id = "CWUS r=" + row + "c=" + col;
                    wsType = Global.cwus_fl;
                    parmfile = "costparms";
                    if (!FileUtilities_2.FileExists(thisProject.SetProjectFileName(parmfile))) {
                        FileUtilities_2.CopyFile(thisProject.SetProjectFileName("rateparms"), thisProject.SetProjectFileName(parmfile));
                    }
                    break;
            }

            d = new TableData(td, "", thisProject.SetProjectFileName(parmfile));
            d.btd.moduleType = wsType;

            ((Vector) tableModel.data.get(row)).set(col, d);

            return true;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return false;
    }

    /**
     * Builds the cell pop-up menu from two arrays that must stay aligned: prompts[i] is run by
     * al[i], and the null listeners mark separators and submenus, 13 entries in each. Project
     * variables are appended as a submenu, followed by worksheet variables when the sheet has any.
     */
    public PopupMenu CreateEditMenu() {
        PopupMenu pum;
        Object prompts[];

        try {

            prompts = new Object[]{
                "Undo;90",
                "-",
                "Cut;88",
                "Copy;67",
                "Paste;86",
                "Delete;127",
                new OtherEditMenu().MakeMenu(this),
                "-",
                new FontMenu().MakeMenu(this),
                new FormatMenu().MakeMenu(this),
                "-",
                "Find;70",
                "-"
            };

            ActionListener al[] = new ActionListener[]{
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Undo();
                    }
                },
                null, //Separator
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Cut();
                    }
                },
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Copy();
                    }
                },
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean pasteFormat;

                        // Holding Ctrl while choosing Paste pastes formatting too.
                        pasteFormat = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;

                        SaveUndo();

                        // A copy made in line mode is undone as inserted rows, any other copy as
                        // changed rows, counted from the clipboard size starting at the selected
                        // row.
                        if (((DataCopy) Constants.copy).lineMode) {
                            SaveForUndo(table.getSelectedRow(), ((DataCopy) Constants.copy).data.size(), Undo.INSERT);
                        } else {
                            SaveForUndo(table.getSelectedRow(), ((DataCopy) Constants.copy).data.size(), Undo.CHANGE);
                        }

                        Paste(pasteFormat);
                    }
                },
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        DeleteSelection();
                    }
                },
                null, //Submenu
                null, //Separator
                null, //Submenu
                null, //Submenu
                null, //Separator
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Find f;
                        // Creating the Find object opens the search; the variable itself is not
                        // used afterwards.
                        f = new Find(thisTable, "");
                    }
                },
                null //Separator

            };

            pum = new PopupMenu(prompts, al);

            AddVariablesMenu(pum, "Select Project Variable", thisProject.variables.data);

            if (td.tableVariables != null) {
                AddVariablesMenu(pum, "Select Worksheet Variable", td.tableVariables.data);
            }

            return pum;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return null;
    }

    /**
     * Each variable row holds the name at index 0 and the label at index 1; only rows with both
     * non-empty get a menu item, and every item fires the caller's listener.
     */
    public void AddVariablesMenu(final PopupMenu pum, String title, final Vector variableList, ActionListener pal) {
        JMenuItem vars;
        JMenuItem item;
        String text;

        try {
            vars = new JMenu(title);
            vars.setFont(Constants.menuFont);
            vars.setBackground(Constants.menuColour);

            for (int ct = 0; ct < variableList.size(); ct++) {
                text = (String) ((Vector) variableList.get(ct)).get(1);

                if (text != null && text.length() > 0 && ((Vector) variableList.get(ct)).get(0) != null && ((String) ((Vector) variableList.get(ct)).get(0)).length() > 0) {
                    item = new JMenuItem(text);
                    item.addActionListener(pal);
                    item.setFont(Constants.menuFont);
                    item.setBackground(Constants.menuColour);
                    vars.add(item);
                }
            }

            pum.add(vars);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Adds a submenu whose items write "{name}" into every selected cell, so picking WIDTH fills
     * the selection with "{WIDTH}". The clicked label is looked up in variableList to find the
     * row. Selection columns are view indexes and are converted to model indexes before writing.
     */
    public void AddVariablesMenu(final JPopupMenu pum, String title, final Vector variableList) {
        JMenuItem vars;
        JMenuItem item;
        String text;
        ActionListener al;

        try {
            al = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    int whichVariable;
                    String text;

                    whichVariable = Utilities.Find(((JMenuItem) ae.getSource()).getText(), variableList, 0, 1, true);

                    text = "{" + ((Vector) variableList.get(whichVariable)).get(0) + "}";

                    for (int row = table.getSelectedRow(); row < table.getSelectedRow() + table.getSelectedRowCount(); row++) {
                        for (int col = table.getSelectedColumn(); col < table.getSelectedColumn() + table.getSelectedColumnCount(); col++) {
                            tableModel.setValueAt(text, row, table.convertColumnIndexToModel(col));
                        }
                    }
                }
            };

            vars = new JMenu(title);
            vars.setFont(Constants.menuFont);
            vars.setBackground(Constants.menuColour);

            for (int ct = 0; ct < variableList.size(); ct++) {
                text = (String) ((Vector) variableList.get(ct)).get(1);

                if (text != null && text.length() > 0 && ((Vector) variableList.get(ct)).get(0) != null && ((String) ((Vector) variableList.get(ct)).get(0)).length() > 0) {
                    item = new JMenuItem(text);
                    item.addActionListener(al);
                    item.setFont(Constants.menuFont);
                    item.setBackground(Constants.menuColour);
                    vars.add(item);
                }
            }

            pum.add(vars);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Like AddVariablesMenu, but the pick is stored in selectedVariable rather than written to
     * cells, and only the label has to be non-empty.
     */
    public void GetVariablesMenu(final PopupMenu pum, String title, final Vector variableList) {
        JMenuItem vars;
        JMenuItem item;
        String text;
        ActionListener al;

        try {
            al = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int whichVariable;

                    whichVariable = Utilities.Find(((JMenuItem) e.getSource()).getText(), variableList, 0, 1, true);

                    selectedVariable = "{" + ((Vector) variableList.get(whichVariable)).get(0) + "}";
                }
            };

            vars = new JMenu(title);
            vars.setFont(Constants.menuFont);
            vars.setBackground(Constants.menuColour);

            for (int ct = 0; ct < variableList.size(); ct++) {
                text = (String) ((Vector) variableList.get(ct)).get(1);

                if (text != null && text.length() > 0) {
                    item = new JMenuItem(text);
                    item.addActionListener(al);
                    item.setFont(Constants.menuFont);
                    item.setBackground(Constants.menuColour);
                    vars.add(item);
                }
            }

            pum.add(vars);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    @Override
    public JPanel GetWSTopPanel() {
        return lwindow.top;
    }

    /**
     * Opens the edit menu at the top-left corner of the selected cell.
     */
    public void DoEditPopup(Component parent) {
        Rectangle r;
        PopupMenu pum;

        r = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), false);

        pum = CreateEditMenu();

        pum.SetParent(parent);
        pum.show(table, r.x, r.y);
    }

    /**
     * A right-click with fewer than two rows selected first moves the selection to the clicked
     * cell, so the menu acts on what was clicked; selections of two or more rows are kept.
     */
    public void DoEditPopup(MouseEvent evt) {
        PopupMenu pum;

        if (table.getSelectedRowCount() < 2) {
            table.setRowSelectionInterval(table.rowAtPoint(evt.getPoint()), table.rowAtPoint(evt.getPoint()));
            table.setColumnSelectionInterval(table.columnAtPoint(evt.getPoint()), table.columnAtPoint(evt.getPoint()));
        }

        pum = CreateEditMenu();

        pum.SetParent(table);

        pum.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Fills the selected column with one prompted text, but only on rows whose unit cell is
     * non-empty; cost and rate columns are refused because they hold computed or work-up values.
     */
    @Override
    public void SetCellText() {
        int col, row;
        String entry;

        try {
            col = table.convertColumnIndexToModel(table.getSelectedColumn());

            if (col == td.cp.CostColumn || col == td.cp.RateColumn) {
                LMessage.Inform(lwindow, "This option prohibited for this column");
                return;
            }

            entry = LMessage.Request(lwindow, "Enter new text for each item's cell", "");

            for (row = table.getSelectedRow(); row < table.getSelectedRow() + table.getSelectedRowCount(); row++) {
                if (GetString(row, td.cp.UnitColumn).length() > 0) {
                    SetCell(entry, row, col);
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Shows the lookup menu: save the selection as a lookup, load a lookup sheet into the left
     * pane, or reload one of the files listed in loadLookUpList. A reloaded pick that comes back
     * as a Vector is imported as rows; anything else goes into the selected cell.
     */
    public void DoLookUp(final MouseEvent evt) {
        PopupMenu pum;
        String mList[], filename;
        JMenuItem menu;
        ActionListener alList[];

        try {
            mList = new String[]{
                "Save selection as a LookUp",
                "Load a Lookup Worksheet"
            };

            alList = new ActionListener[]{
                new ActionListener() {    //Save Selection
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        LookUp lu;

                        lu = new LookUp(thisTable);
                        lu.Save(thisTable);
                        lwindow.toFront();
                    }
                },
                new ActionListener() {    //Load Lookup
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        LookUp lu;

                        lu = new LookUp(thisTable);
                        if (lu.SelectOpenFile()) {
                            SetLookUpFilename(lu.selectedFilename);
                            lu.LoadData(lu.selectedFilename);
                            luListPanel.CreateSelectionTable(lu.loadedData, lu.head, false, false, (JButton) null);
                            luListPanel.selectionTable.SetWSTable(thisTable);
                            // The widths of the attached selection table are set to match the
                            // saved lookup.
                            luListPanel.selectionTable.SetColumnWidths(lu.widths);  //Set widths of attached selection table to same as save table
                            luListPanel.jsp.setViewportView(luListPanel.selectionTable.table);
                            lwindow.splitPane.setDividerLocation(250);
                        }
                        lwindow.toFront();
                    }
                }
            };

            pum = new PopupMenu(mList, alList);

            if (loadLookUpList.size() > 0) {
                menu = new JMenuItem("---Previous Load Files---");
                menu.setEnabled(false);
                pum.add(menu);

                for (int ct = 0; ct < loadLookUpList.size(); ct++) {
                    // A new final File per pass lets each listener keep its own path.
                    final File f = new File((String) loadLookUpList.get(ct));
                    filename = f.getName();
                    // The label is the file name minus its last seven characters, so a
                    // 15-character name shows its first 8.
                    menu = new JMenuItem(filename.substring(0, filename.length() - 7));
                    menu.addActionListener(new ActionListener() {    //Get previous load file
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                LookUp lu;
                                Object data;

                                lu = new LookUp(thisTable);
                                data = lu.SelectFromFile(f.getAbsolutePath());

                                if (data == null) {
                                    return;
                                }

                                if (data.getClass() == Vector.class) {
                                    thisTable.td.ImportVectorizedData((Vector) data, thisTable.table);
                                } else {
                                    thisTable.SetCell(data, thisTable.table.getSelectedRow(), thisTable.table.getSelectedColumn());
                                }

                                thisTable.table.requestFocus();
                            }
                        });

                    pum.add(menu);
                }
            }

            pum.show(evt.getComponent(), evt.getX(), evt.getY());
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    public String DoSubstitutions(TableData td, String form, int row, int col) {
        return formula.DoSubstitutions(td, form, row, col);
    }

    public String ConvertReferencedVariableDisplay(String display, final int col, boolean colourised) {
        if (colourised) {
            return formula.DoColourVRSubstitutions(display, td, col);
        }

        return formula.DoVRSubstitutions(display, td, col);
    }

    /**
     * Tab in the RC column moves to CALC when the typed code, upper-cased, exists in either
     * resource library. It returns false, leaving the selection alone, for empty text, an unknown
     * code or a sheet without CALC.
     */
    public boolean DoTab(String entry) {
        int calcColumn;

        try {
            if (table.convertColumnIndexToModel(table.getSelectedColumn()) != td.cp.RCColumn || entry.length() <= 0) {
                return false;
            }

            if (!thisProject.localResources.Exists(entry.toUpperCase()) && !thisProject.externalResources.Exists(entry.toUpperCase())) {
               return false;
            }

            calcColumn = td.cp.FindColumn("CALC");

            if (calcColumn == -1) {
               return false;
            }

            calcColumn = table.convertColumnIndexToView(calcColumn);
            table.setColumnSelectionInterval(calcColumn, calcColumn);
            return true;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return false;
    }

    @Override
    public void DoubleClicked(int row, int col) {
        // Columns in replace mode start editing with the cell cleared.
        DoubleClicked(row, col, td.cp.lcolumn[col].edit_type == Constants.replace_mode);
    }

    /**
     * Double-click chooses by cell content. Work-up sheets and schedules open even when the sheet
     * is read-only. A "+" in the CC column expands the composite in place. An empty cell in a
     * column that takes work-ups gets a new one. Any other string is edited in place.
     */
    public void DoubleClicked(int row, int col, boolean clearCell) {
        double wsTotal;
        Object cell;

        try {
            cell = td.Cell(row, col);

            if (td.IsWUS(cell)) {
                if (cell.getClass().getName().endsWith("WSSchedule")) {
                    ((WSSchedule) cell).Edit(thisProject, this, row, col);
                    return;
                }

                EditWUS(row, col);
                return;
            }

            if (!editable) {
                return;
            }

            if (td.GetString(row, col).equals("+") && col == td.cp.CCColumn) {
                if (td.btd.moduleType == Constants.rcf_fl) {
                    LMessage.Inform(lwindow, "Not permitted in the Resource Library");
                    return;
                }

                wsTotal = td.GetValueColumnTotal();
                SaveForUndo(Undo.WORKSHEET);
                // Parent updates are suppressed while the composite is expanded and recalculated,
                // then restored, so the section total is pushed once, through ShowColumnTotals.
                updateParent = false;
                lwindow.setCursor(Global.waitCursor);
                thisProject.ExpandComposite(td, null, row, true);
                tableModel.Recalculate();
                lwindow.setCursor(Global.defaultCursor);
                updateParent = true;
                ShowColumnTotals();

                // Warns when the total moves by more than a thousandth: before 10000 the limit is
                // 10, so 10015 warns and 10005 does not.
                if (Math.abs(td.GetValueColumnTotal() - wsTotal) > wsTotal / 1000.0d) {
                    LMessage.Inform(lwindow, "This worksheet total has changed Significantly<br>It is strongly advised you check this result<br>and UNDO if concerned");
                }

                return;
            }

            if (cell.getClass() == String.class) {
                if (((String) cell).length() == 0 && td.cp.lcolumn[col].workup_sheet_type != 0) {
                    SaveForUndo(row, 1, Undo.CHANGE);

                    if (CreateWUS(row, col)) {
                        EditWUS(row, col);
                        return;
                    }
                }

                if (editable) {
                    canEdit = true;
                    editCellAt(row, table.convertColumnIndexToView(col), clearCell);
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Starts in-place editing. Text containing the variable-reference prefix opens the formula
     * dialog instead, and work-up cells are never edited as text. An undo point is saved before
     * anything changes. On success, the table's own mouse listeners are removed and
     * jtaMouseListener takes their place until ExitCellEditing.
     */
    public boolean editCellAt(int row, int col, boolean clearCell) {
        if (td.GetString(row, table.convertColumnIndexToModel(col)).indexOf(vrPrefix) >= 0) {
            CreateCellFormula(row, table.convertColumnIndexToModel(col));
            return true;
        }

        if (td.IsWUS(row, table.convertColumnIndexToModel(col))) {
            return false;
        }

        if (!editable || !canEdit) {
            return false;
        }

        SaveForUndo(Undo.CHANGE);   //Save cell and current status

        if (clearCell) {
            table.setValueAt("", row, col);
        }

        editor.setText(GetString(row, table.convertColumnIndexToModel(col)));

        if (mtce != null) {
            entryMode = td.cp.lcolumn[table.convertColumnIndexToModel(col)].edit_type;
        }

        editor.setFocusable(true);

        if (table.editCellAt(row, col)) {
            tableMouseListeners = table.getMouseListeners();   //Remove the table's own mouse listeners while editing

            for (int ct = 0; ct < tableMouseListeners.length; ct++) {
                table.removeMouseListener(tableMouseListeners[ct]);
            }

            //Bring in Jta mouseListener to trap Column Variable calls
            jtaMouseListener = new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    int displayColumn, crow;
                    StringBuffer entry = new StringBuffer();
                    Robot rb;

                    crow = table.rowAtPoint(e.getPoint());
                    // Only a plain Ctrl-click with no Alt, Shift or Meta, on a row with a
                    // description, inserts a reference.
                    jtaActive = (e.isControlDown() && !e.isAltDown() && !e.isShiftDown() && !e.isMetaDown() && td.GetString(crow, td.cp.DescriptionColumn).length() != 0);

                    displayColumn = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));

                    if (jtaActive) {    //Insert a reference to the clicked row's variable
                        // Uses the clicked row's existing VarRef; if it has none, one is made from
                        // the prefix, the current time in hex and the prefix again, and stored on
                        // that row so later references match.
                        entry.append(GetString(crow, "VarRef"));

                        if (entry.length() == 0) {
                            entry.append(String.format("%s%s%s", vrPrefix, Long.toHexString(System.currentTimeMillis()), vrPrefix));
                            td.SetCell(entry.toString(), crow, td.cp.FindColumn("VarRef"));
                        }

                        // A letter placed at index 1 picks the referenced column: Q for QTY,
                        // description or calc, R for rate, C for cost, S for unit.
                        if (displayColumn == td.cp.QtyColumn || displayColumn == td.cp.DescriptionColumn || displayColumn == td.cp.FindColumn("calc")) {
                            entry.insert(1, "Q");
                        }

                        if (displayColumn == td.cp.RateColumn) {
                            entry.insert(1, "R");
                        }

                        if (displayColumn == td.cp.CostColumn) {
                            entry.insert(1, "C");
                        }

                        if (displayColumn == td.cp.UnitColumn) {
                            entry.insert(1, "S");
                        }

                        jta.replaceSelection(entry.toString());
                        jta.requestFocusInWindow();
                    } else {
                        try {
                            // A click without Ctrl sends a synthetic Escape to end editing, then
                            // selects the clicked cell.
                            rb = new java.awt.Robot();
                            rb.keyPress(java.awt.event.KeyEvent.VK_ESCAPE);
                            rb.keyRelease(java.awt.event.KeyEvent.VK_ESCAPE);
                            table.setRowSelectionInterval(crow, crow);
                            table.setColumnSelectionInterval(table.columnAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
                        } catch (Exception ee) {
                        }
                    }
                }
            };

            if (arithmeticButtons != null) {
                arithmeticButtons.setVisible(true);
            }

            table.addMouseListener(jtaMouseListener);

            jta.requestFocusInWindow();
            isEditing = true;

            return true;
        }

        return false;
    }

    @Override
    public void MarkAsCompleted(boolean completed) {
        int row[];

        // Only item rows, those with a non-empty unit, can be ticked; heading and subtotal rows
        // are always set to false.
        row = tableModel.table.getSelectedRows();

        for (int ct = 0; ct < row.length; ct++) {
            if (!td.GetString(row[ct], td.cp.UnitColumn).isEmpty()) {
                tableModel.setValueAt(completed, row[ct], td.FindColumn("COMPLETED"));  //items only
            } else {
                tableModel.setValueAt(false, row[ct], td.FindColumn("COMPLETED"));    //forced to false
            }
        }
    }

    /**
     * Builds "R" plus the row number and appends the row number again until no flag cell holds the
     * text: row 12 tries "R12", then "R1212", then "R121212".
     */
    public String NewFlagReference(int row) {
        StringBuffer ref;

        ref = new StringBuffer("R" + row);

        while (td.FindText(ref.toString(), 0, td.Size() - 1, td.cp.FlagColumn, td.cp.FlagColumn, true) >= 0) {
            ref.append(row);
        }

        return ref.toString();
    }

    /**
     * Edits a resource that already exists in the local library. Composites ("+") bring their open
     * window to the front, or open the composite editor when that lookup throws. Other resources
     * go through the confirmation dialog; an accepted row replaces the old one, sets the rerate
     * flag, saves the library, tags it for recalculation and refreshes the list.
     */
    public void EditExistingRC(String rcode) {
        int rcRow, excludedColumns[];
        Vector rc;

        try {
            rcRow = thisProject.localResources.Find(rcode, Constants.matchExactly);

            if (rcRow > -1) {
                if (thisProject.localResources.cc.equals("+")) {
                    try {
                        try {
                            thisProject.tableList.Find(rcode).lwindow.toFront();
                        } catch (Exception e) {
                            Estimator.EditComposite(thisProject, thisProject.localResources.compositeData, rcode, null);
                        }
                    } catch (Exception f) {
                        LMessage.Inform("Unable to edit this Composite");
                        VJClient.ExceptionError(f);
                    }
                    return;
                }

                if (GetString(table.getSelectedRow(), td.cp.CCColumn).equals("+")) {
                    excludedColumns = new int[4];
                    excludedColumns[0] = thisProject.localResources.td.cp.RCColumn;
                    excludedColumns[1] = thisProject.localResources.td.cp.CCColumn;
                    excludedColumns[2] = thisProject.localResources.td.cp.UnitColumn;
                    excludedColumns[3] = thisProject.localResources.td.cp.RateColumn;
                } else {
                    excludedColumns = new int[1];
                    excludedColumns[0] = thisProject.localResources.td.cp.RCColumn;
                }

                rc = thisProject.localResources.ConfirmNewResource(thisProject.localResources.currentResource);

                if (rc != null) {
                    thisProject.localResources.td.tableData.setElementAt(rc, rcRow);
                    thisProject.doRerate = true;
                    thisProject.localResources.td.Save();
                    thisProject.recalcMonitor.TagRCF(true);
                    rcListPanel.rcListTable.Update();
                }
            } else {
                LMessage.Inform(lwindow, "This Resource does not exist");
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    @Override
    public void EditFormula(JDialog parent) {
        // The dialog edits the formula of the selected column, converted to its model index.
        new EditColumnFormula(thisProject, thisTable, table.convertColumnIndexToModel(table.getSelectedColumn()), parent, null);
    }

    @Override
    public void EditFormula(JDialog parent, JTextField formula) {
        new EditColumnFormula(thisProject, thisTable, table.convertColumnIndexToModel(table.getSelectedColumn()), parent, formula);
    }

    /**
     * Opens the vetting sheet for this section under the id jobCode + "VS" + element number. When
     * that window is already registered it is only raised, and null is returned. Otherwise a
     * VETADJ column is added when missing, the vetting table is rebuilt and checked for coding
     * errors, and the window is shown and registered. The sheet is read-only when the project is
     * locked.
     */
    public LWindow EditVettingSheet() {
        LTable lt;
        LWindow vsWindow;
        VSTopPanel tp;
        VSBottomPanel bpanel;
        LColumn lc;
        String id;
        boolean exists;

        try {
            id = thisProject.jobCode + "VS" + ElementNumber();

            exists = td.vettingSheet != null;

            try {
                vsWindow = (LWindow) Constants.windowList.get(id);
            } catch (Exception e) {
                vsWindow = null;
                VJClient.ExceptionError("EditVettingSheet", e);
            }

            if (vsWindow != null) {
                vsWindow.toFront();
                return null;
            }

            //Vetting Sheet only
            if (td.FindColumn("VETADJ") < 0) {   //insert after COST
                lc = AddColumn("VETADJ", td.cp.CostColumn);

                if (lc != null) {
                    lc.forms = "";
                    lc.printable = false;
                }
            }

            //must always regenerate vetting table
            lt = new VSTable(this, id);
            
            ((VSTable) lt).DoUpdate();
            
            Global.errorList.Report(lwindow, "Invalid Subcontract/BQReference Codes", "The following items contain invalid coding<br><b>AND MUST BE CORRECTED</b>");

            tp = new VSTopPanel(thisProject, lt, 90);
            bpanel = new VSBottomPanel(lt, 25);

            vsWindow = new LWindow(null, "Edit Vetting Sheet", tp, lt, bpanel);

            if (vsWindow == null) {
                LMessage.Inform(lwindow, "Unable to Create Vetting Sheet");
                return null;
            }

            // Marks the data altered, since a column may have been added and the vetting data
            // regenerated.
            td.SetAsAltered();

            if (thisProject.accessControl.IsProjectLocked()) {
                lt.editable = false;
            }

            vsWindow.setVisible(true);
            Constants.windowList.put(id, vsWindow);   //Need to know the window is in use   
            tableList.Add(lt);
            lt.table.requestFocusInWindow();

            return vsWindow;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return null;
    }

    /**
     * Opens the work-up sheet in a cell, creating one only when create is set and the cell is
     * empty; non-empty text returns null. A failed create also ends as null, because the last
     * EditWUS finds no work-up.
     */
    public LWindow EditWUS(int row, int col, boolean create) {
        try {
            if (td.IsWUS(row, col)) {
                return EditWUS(row, col);
            }

            if (td.GetString(row, col).length() > 0) {
                return null;
            }

            if (!create) {
                return null;
            }

            CreateWUS(row, col);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return EditWUS(row, col);
    }

    /**
     * Opens the work-up sheet in (row, col) and returns its window. Null is returned when the cell
     * holds no work-up or the area just below the cell is protected. An already open sheet is
     * raised, not reopened.
     */
    @Override
    public LWindow EditWUS(int row, int col) {
        Object o;
        String id;
        LWindow w;

        try {
            table.convertColumnIndexToView(col);
            id = "WUS r=" + row + "c=" + col;
            o = td.Cell(row, col);

            if (!td.IsWUS(o) || !IsAccessible((TableData) o, row, col)) {
                return null;
            }

            w = ((TableData) o).ParentWindow();

            if (w != null) {
                w.toFront();
                w.ltable.table.requestFocusInWindow();
                return w;
            }

            // Opening a rate work-up on a row with a resource code marks the row "+" in the CC
            // column.
            if (col == td.cp.RateColumn && td.cp.CCColumn > -1 && td.cp.RCColumn > -1 && td.GetString(row, td.cp.RCColumn).length() > 0) {
                td.SetCell("+", row, td.cp.CCColumn);
            }

            return new WUSWindow(this, row, col, (TableData) o);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return null;
    }  

    /**
     * Enter on the last row appends a new line first, so the cursor never runs off the end. Unless
     * enterSameColumn is set, an excursion also jumps to the leftmost visible column.
     */
    public void EnterKeyPressed(boolean excursion) {
        int viewCol;
        Point pt;

        try {
            if (table.getSelectedRow() >= td.tableData.size() - 1) {
                td.SetAsAltered();
                ((MyTableModel) table.getModel()).addRow(td.NewLine());
            }

            if (!Global.preferences.enterSameColumn && excursion) {
                // Three pixels to the right of the viewport's left edge lands in the first visible
                // column.
                int x = scrollPane.getViewport().getViewPosition().x + 3;    //an 'x' which is sure to be in 1st column
                int y = 0;
                pt = new Point(x, y);
                viewCol = table.columnAtPoint(pt);
                table.setColumnSelectionInterval(viewCol, viewCol);
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    public String ElementName() {
        return thisProject.ElementName(ElementNumber());
    }

    @Override
    public void EnterKeyPressed() {
        EnterKeyPressed(true);
    }

    /**
     * Evaluates the text as given, with no variable substitution; 0 on failure.
     */
    @Override
    public double Evaluate(String exp) {
        try {
            return formula.Evaluate(exp);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

    public double Evaluate(String exp, int row, int col) {
        try {
            // Variables and cell references are resolved for this row and column before
            // evaluation.
            exp = formula.DoSubstitutions(td, exp, row, col);

            return formula.Evaluate(exp);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

    /**
     * Boolean cells count as 1 or 0; cells that are neither Boolean nor String, such as work-up
     * sheets, count as 0.
     */
    public double Evaluate(Object obj, int row, int col) {
        String exp;

        try {
            if (obj.getClass() == Boolean.class) {
                return (boolean) obj ? 1 : 0;
            }

            if (obj.getClass() != String.class) {
                return 0;
            }

            exp = (String) obj;
            exp = formula.DoSubstitutions(td, exp, row, col);
            return formula.Evaluate(exp);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

    /**
     * Computes a cell from its column formula. Number columns give empty text for zero, for the RC
     * column, and for a result that formats as "0". Text columns return the text result left in
     * the Formula.
     */
    @Override
    public String EvaluateFormula(int row, int col) {
        String cell;
        double calculatedValue;

        try {
            cell = "";

            calculatedValue = formula.EvaluateWSFormula(td, td.cp.lcolumn[col].forms, row, col);

            if (td.cp.lcolumn[col].column_format_type != Constants.text_format) {
                cell = "";
                if (calculatedValue != 0 && col != td.cp.RCColumn) {
                    cell = Convert.DoubleToString(calculatedValue);
                }

                if (cell.equals("0")) {
                    cell = "";
                }
            } else {
                cell = formula.resultString;
            }

            return cell;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return "";
    }

    @Override
    public void ExitCellEditing() {
        ExitCellEditing(table.getSelectedRow());
    }

    /**
     * Ends an edit. It clears the reference mode, hides the buttons and removes the editing
     * listener, resets the resource search if the RC column was being edited, and offers any
     * complete new resource row to the local library before refreshing the model.
     */
    public void ExitCellEditing(int row) {
        Vector data;

        try {
            jtaActive = false;

            if (td.btd.dataAlteredFlag) {
                thisProject.SetCollectionMode(true);
            }

            if (arithmeticButtons != null) {
                arithmeticButtons.setVisible(false);
            }

            table.removeMouseListener(jtaMouseListener);

            if (tableModel.WSColumn(table.getSelectedColumn()) == td.cp.RCColumn && rcListPanel != null && rcListPanel.rcListTable != null) {
                rcListPanel.rcListTable.ResetSearch(true);
            }

            // Only rows that pass IsValidResource and name a code not yet in the local library are
            // offered.
            if (td.cp.RCColumn > -1 && IsValidResource(row) && !thisProject.localResources.Exists(td.GetString(row, td.cp.RCColumn))) {
                if (thisProject.localResources.currenciesExist) {    //Has currency conversion, take input as purchase price
                    data = new Vector();

                    // Builds the candidate in resource-library column order by matching headings;
                    // columns the sheet lacks are filled with "".
                    for (int col = 0; col < thisProject.localResources.td.btd.colnum; col++) {
                        int colNum = td.FindColumn(thisProject.localResources.td.cp.lcolumn[col].heading);

                        if (colNum > -1) {
                            data.add(td.CleanCell(row, colNum));
                        } else {
                            data.add("");
                        }
                    }

                    // With currencies, a plain rate is taken as the purchase price in the bid
                    // currency; a rate work-up is left as it is.
                    if (!td.IsWUS(data.get(thisProject.localResources.td.cp.RateColumn))) {
                        data.set(thisProject.currencies.PurchasePriceColumn(), data.get(thisProject.localResources.td.cp.RateColumn));
                        data.set(thisProject.currencies.CurrencyNameColumn(), thisProject.currencies.code[thisProject.currencies.bidRate]);
                    }

                    if (!Global.preferences.doNotConfirmAddingNewRC) {
                        data = thisProject.localResources.ConfirmNewResource(data);
                    }

                    if (data != null) {
                        thisProject.localResources.AddResource((Vector) data.clone());
                        rcListPanel.rcListTable.Update();
                        GetFocus();
                    }
                } else {
                    // Without currencies, a one-row TableData shares this row's vector with cloned
                    // column settings, and the global check flag is forced on during the add.
                    TableData toadd = new TableData();
                    toadd.btd = (BasicTableData) td.btd.clone();
                    toadd.cp = (TableColumnParameters) td.cp.clone();
                    toadd.tableData = new Vector();
                    toadd.tableData.add((Vector) td.tableData.get(row));
                    boolean check = Global.checkForNewResources;
                    Global.checkForNewResources = true;
                    thisProject.localResources.AddNewResources(this, toadd, -1, true);
                    Global.checkForNewResources = check;
                }
            }

            tableModel.Update();
        } catch (Exception e) {
            VJClient.ExceptionError(e, "Exiting Cell", this, row, table.getSelectedColumn());
        }
    }

    public void ExplodeWUS(RCQTY rcQty) {
        // -1 makes the first FindNextItem start from the top of the sheet.
        item.unitRow = -1;

        while (item.FindNextItem(false)) {
            boolean rcCostFound = false;

            if (item.costValue == 0) {
                continue;
            }

            if (td.cp.RCColumn < 0) {
                Formula form = new Formula(thisProject, this, td);
                String s;
                int sp;

                for (int ct = 0; ct < td.btd.colnum; ct++) {
                    s = td.cp.lcolumn[ct].forms;

                    if (s.length() > 0) {
                        sp = -1;

                        while ((sp = s.indexOf("@RCCOST", sp + 1)) > -1) {
                            rcCostFound = true;
                            int ep = form.GetClosingPosition(s, sp + 7, ')', '(');
                            if (ep > -1) {
                                String subs = s.substring(sp + 8, ep);

                                String[] ops = subs.split(",");
                                // Both arguments are substituted at the item's row before the code
                                // lookup and the quantity evaluation.
                                ops[0] = form.DoSubstitutions(td, ops[0], item.unitRow, ct);
                                ops[1] = form.DoSubstitutions(td, ops[1], item.unitRow, ct);
                                
                                int resRec = thisProject.localResources.Find(ops[0], Constants.matchExactly);
                                
                                if (resRec > -1) {
                                    rcQty.qty[resRec] += form.Evaluate(ops[1]);
                                }    
                            }                         
                        }
                    }
                }
            }

            if (!rcCostFound) {
                item.ExplodeRWUS(td, rcQty, false, false);
            }
        }
    }

    /**
     * Returns the rate work-up of a local resource; an unknown code or a plain rate ends as null.
     */
    public TableData FindRC(String rcode) {
        try {
            return (TableData) thisProject.localResources.td.Cell(thisProject.localResources.FindRC(rcode), thisProject.localResources.td.cp.RateColumn);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns what a cell displays, as a Double or a String, checked in this order: work-up total,
     * schedule placeholder, Boolean as "1"/"0", subtotal rows, codelist value column, overridden
     * text, then number-format evaluation. Callers tell the two return types apart by class.
     */
    public Object GetCell(int row, int col) {
        int subtotalType;
        Object cell;
        double val;

        try {
            subtotalType = SubTotalType(row);
            cell = ((Vector) td.tableData.get(row)).get(col);

            if (cell.getClass() == TableData.class) {
                return ((TableData) cell).GetValueColumnTotal();
            }

            if (td.IsSchedule(row, col)) {
                return "To Be Evaluated";
            }

            if (cell.getClass() == Boolean.class) {
                return (boolean) cell ? "1" : "0";
            }

            switch (subtotalType) {
                case -1:
                    break;

                // Subtotal type 5 rows evaluate their own text unless the column holds text.
                case 5:
                    return td.cp.lcolumn[col].column_format_type == Constants.text_format ? td.GetString(row, col) : Evaluate(td.GetString(row, col), row, col);

                default:
                    if (td.cp.lcolumn[col].coltotal != 0) {
                        // Other subtotal rows in totalling columns are summed starting from the
                        // row above.
                        return CalculateSubTotal(row - 1, col, subtotalType, false);
                    }
                    break;
            }

            if (cell.getClass() == String.class) {
                val = 0;

                if (td.btd.moduleType == Constants.codelist_fl && col == td.ValueColumn()) {
                    return Convert.DoubleToString(ElementCost(row));
                }

                if (Utilities.IsOverRiddenCell((String) cell)) {
                    return cell;
                }

                if (td.cp.lcolumn[col].column_format_type == Constants.number_format) {
                    val = Evaluate((String) cell, row, col);

                    // A number column that evaluates to zero falls through and shows its raw text.
                    if (val != 0) {
                        return val;
                    }
                }

                return (String) cell;
            } else {
                if (((String) cell).indexOf(vrPrefix) < 0) {
                    return "";
                } else {
                    val = Evaluate((String) cell, row, col);

                    return val == 0 ? "" : val;
                }
            }
        } catch (Exception e) {
            LMessage.ExceptionError(e, Constants.debugMode);
        }

        return "";
    }

    /**
     * Gives the numeric value of GetCell: Double results are returned as they are, text is
     * evaluated without substitution, negative indexes give 0 and any failure gives -1.
     */
    @Override
    public double GetCellDouble(int row, int col) {
        Object cell;

        if (row < 0 || col < 0) {
            return 0;
        }

        try {
            cell = GetCell(row, col);

            if (cell.getClass() == Double.class) {
                return (double) cell;
            }

            return Evaluate((String) cell);
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * A Double 12.5 becomes "12.5"; any failure gives "**Undefined**".
     */
    @Override
    public String GetCellString(int row, int col) {
        Object cell;

        try {
            cell = GetCell(row, col);

            if (cell.getClass() == Double.class) {
                return String.valueOf((double) cell);
            }

            return (String) cell;
        } catch (Exception e) {
        }

        return "**Undefined**";
    }

    /**
     * When reading the cell fails, the raw text is used instead, evaluated for non-text columns.
     */
    @Override
    public String GetCellValue(int row, int col) {
        String buffer;

        try {
            return GetCellString(row, col);
        } catch (Exception e) {
            try {
                buffer = td.GetString(row, col);

                if (td.cp.lcolumn[col].column_format_type != Constants.text_format) {
                    buffer = Convert.DoubleToString(formula.Evaluate(buffer));
                }

                return buffer;
            } catch (Exception ee) {
                VJClient.ExceptionError(ee, this);
                return "";
            }
        }
    }

    public double GetCost(int row) {
        return td.GetValue(row, td.cp.CostColumn);
    }

    /**
     * Falls back to 2 decimal places when the project lookup fails.
     */
    public int GetPrecision(int col) {
        try {
            return thisProject.GetPrecision(td, col);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 2;
    }

    @Override
    public double GetQty(int row) {
        try {
            // The QTY text is substituted first because it may contain {Q}.
            return Evaluate(DoSubstitutions(td, GetString(row, td.cp.QtyColumn), row, td.cp.QtyColumn));    //might contain {Q}
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

//answers real-time question : what's in this cell RIGHT NOW?    
    @Override
    public String GetValueAt(int row, int col) {
        return ((String) tableModel.getValueAt(row, tableModel.ViewColumn(col)));
    }

    public String GetValueAt(int row, int col, boolean markup) {
        return GetValueAt(row, col);
    }

    /**
     * With variable display off, the expression comes back unchanged; otherwise global variables
     * are substituted with highlighting.
     */
    public String HighlightVariables(String expr) {
        try {
            return Global.preferences.variableDisplayMode == Constants.variableDisplayMode_off ? expr : formula.DoGlobalVariableSubstitutions(td, expr, true);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return expr;
    }

    /**
     * Handles a change to the flag column. An old "=NAME" or "=NAME:COL" flag first removes NAME
     * from the dynamic variables. A new "=" flag defines NAME in upper case with the current value
     * of COL, or of the value column. "=area:SQM" defines AREA from column SQM. A name already
     * used in project or dynamic variables is refused and empty text returned.
     */
    public Object HandleNewFlagEntry(int row, Object val) {
        String spec = "";
        String var = "";

        try {
            var = GetString(row, td.cp.FlagColumn);
            spec = (String) val;

            if (var.startsWith("=")) {    //cater for entry changed from =-> normal
                int colon = var.indexOf(":");

                if (colon >= 0) {
                    thisProject.dv.Delete(var.substring(1, colon));
                } else {
                    thisProject.dv.Delete(var.substring(1));
                }
            }

            if (!spec.startsWith("=")) {
                return spec;
            }

            int colNo;

            int colon = spec.indexOf(":");

            if (colon >= 0) {
                var = spec.substring(1, colon).toUpperCase();
                colNo = td.FindColumn(spec.substring(colon + 1));
            } else {
                var = spec.substring(1).toUpperCase();
                colNo = td.cp.ValueColumn();
            }

            if (Utilities.Find(var, thisProject.variables.data, 0, 0, true) > -1) {
                LMessage.Inform(lwindow, "Variable '" + var + "' has already been declared in Project Variables");
                return "";
            }

            if (Utilities.Find(var, thisProject.dv.data, 0, 0, true) > -1) {
                LMessage.Inform(lwindow, "Variable '" + var + "' has already been declared as a Project Variable");
                return "";
            }

            // The value is passed through a double and back, so it is stored in number form.
            thisProject.dv.Add(var, Convert.DoubleToString(Convert.StringToDouble(GetValueAt(row, colNo))));
            return spec;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return "";
    }

    /**
     * With a template title, the selected cell is replaced by a new TableData built from that
     * template and the sheet recalculated; a failure is shown in dataPanel and the result is
     * false. The element cost is refreshed either way.
     */
    public boolean ImportTemplate(String title, JPanel dataPanel) {
        int row, col;
        boolean result;

        result = true;

        try {
            row = table.getSelectedRow();
            col = table.convertColumnIndexToModel(table.getSelectedColumn());

            if (title != null && title.length() > 0) {
                WaitCursor();

                try {
                    SaveForUndo(table.getSelectedRow(), 1, Undo.CHANGE);
                    td.Set(row, col, new TableData(td, title));
                    Recalculate();
                } catch (Exception e) {
                    VJClient.ExceptionError(e, this);
                    LMessage.Inform(dataPanel, e.toString());
                    result = false;
                }

                DefaultCursor();
            }

            thisProject.elementCostTable.UpdateElementCost(elementNumber);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return result;
    }

    /**
     * Shows a menu at screen point p that inserts "{name}" at jta's caret. It lists project
     * variables and the named worksheet variables of this sheet and of each master sheet above it.
     */
    public void InsertSelectedVariable(final JTextArea jta, Point p) {
        PopupMenu pum;
        final Vector tvar = new Vector();
        TableData ctd;
        ActionListener pal, tal;

        try {
            pum = new PopupMenu((String[]) null, (ActionListener[]) null);

            pal = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    int whichVariable;
                    String text;

                    whichVariable = Utilities.Find(((JMenuItem) ae.getSource()).getText(), thisProject.variables.data, 0, 1, true);

                    text = "{" + ((Vector) thisProject.variables.data.get(whichVariable)).get(0) + "}";

                    jta.insert(text, jta.getCaretPosition());
                    jta.setCaretPosition(jta.getCaretPosition());
                }
            };

            tal = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    int whichVariable;
                    String text;
                    TableData ctd = td;

                    // The list is rebuilt at click time so the index found matches the variables
                    // as they are then.
                    tvar.clear();

                    while (ctd != null) {
                        for (int ct = 0; ct < ctd.tableVariables.data.size(); ct++) {
                            if (((String) ((Vector) ctd.tableVariables.data.get(ct)).get(0)).length() > 0) {
                                tvar.add(((Vector) ctd.tableVariables.data.get(ct)));
                            }
                        }

                        ctd = ctd.masterWS;
                    }

                    whichVariable = Utilities.Find(((JMenuItem) ae.getSource()).getText(), tvar, 0, 1, true);

                    text = "{" + ((Vector) tvar.get(whichVariable)).get(0) + "}";

                    jta.insert(text, jta.getCaretPosition());
                    jta.setCaretPosition(jta.getCaretPosition());
                }
            };

            selectedVariable = null;

            AddVariablesMenu(pum, "Select Project Variable", thisProject.variables.data, pal);

            ctd = td;

            while (ctd != null) {
                for (int ct = 0; ct < ctd.tableVariables.data.size(); ct++) {
                    if (((String) ((Vector) ctd.tableVariables.data.get(ct)).get(0)).length() > 0) {
                        tvar.add(((Vector) ctd.tableVariables.data.get(ct)));
                    }
                }

                ctd = ctd.masterWS;
            }

            if (tvar != null) {
                AddVariablesMenu(pum, "Select Worksheet Variable", tvar, tal);
            }

            // p arrives in screen coordinates and is converted in place to the window's
            // coordinates.
            SwingUtilities.convertPointFromScreen(p, lwindow);
            pum.getSelectionModel().setSelectedIndex(1);

            pum.show(lwindow, p.x, p.y);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Tests the point just below the cell's bottom-left corner for protection; any error counts as
     * not accessible.
     */
    public boolean IsAccessible(TableData ctd, int row, int col) {
        Rectangle r;
        Point pt;

        try {
            r = table.getCellRect(row, table.convertColumnIndexToView(col), true);
            pt = new Point(r.x, r.y + r.height);   //point just below

            return !thisProject.IsProtected(ctd, table, pt);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return false;
    }

    @Override
    public boolean IsCellEditable(int row, int col) {
        boolean editable;

        editable = true;

        editable = super.IsCellEditable(row, col);

        // Subtotal rows (any type but -1) may not be edited in the CC, RC or cost columns.
        switch (SubTotalType(row)) {
            case -1:
                break;

            default:
                if (col == td.cp.CCColumn || col == td.cp.RCColumn || col == td.cp.CostColumn) {
                    editable = false;
                }
        }

        return editable;
    }

    /**
     * True when this sheet has an RC column and the resource library has a column with this
     * heading.
     */
    public boolean IsRCFColumn(String colheading) {
        try {
            if (td.cp.RCColumn > -1
                    && thisProject.localResources.td.FindColumn(colheading) > -1) {
                return true;
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return false;
    }

    /**
     * When the resource list tab is selected and spring loading is on, the pane opens on mouse
     * entry and shuts to width 0 on exit. It reopens to the last divider position, or to the width
     * of the first four list columns when that position is under 50 pixels.
     */
    public void SpringLoadRCListPanel(boolean mouseIn) {
        int ct;
        int pos;
        int whichTab;
        TableColumnModel t;

        try {
            whichTab = ((JTabbedPane) lwindow.splitPane.getLeftComponent()).getSelectedIndex();

            if (Global.preferences.isRCListSpringLoaded && ((JTabbedPane) lwindow.splitPane.getLeftComponent()).getComponent(whichTab).getClass() == RCListPanel.class) {
                if (mouseIn) {
                    pos = lwindow.splitPane.getLastDividerLocation();

                    if (pos < 50) {
                        t = rcListPanel.rcListTable.table.getColumnModel();
                        pos = 0;

                        for (ct = 0; ct < 4; ct++) {
                            pos += t.getColumn(ct).getWidth();
                        }
                    }

                    lwindow.splitPane.setDividerLocation(pos);
                } else {
                    lwindow.splitPane.setDividerLocation(0);
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * A row is a complete resource only when RC, CC, description, unit and rate are all filled,
     * and a "+" composite also has a rate work-up.
     */
    boolean IsValidResource(int row) {
        try {
            if (td.GetString(row, td.cp.RCColumn).equals("")
                    || td.GetString(row, td.cp.CCColumn).equals("")
                    || td.GetString(row, td.cp.DescriptionColumn).equals("")
                    || td.GetString(row, td.cp.UnitColumn).equals("")
                    || td.GetString(row, td.cp.RateColumn).equals("")
                    || (td.GetString(row, td.cp.CCColumn).equals("+") && !td.IsWUS(row, td.cp.RateColumn))) {
                return false;
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return true;
    }

    /**
     * Parses "NAME<=>expr;description;unit". An upper-case name such as WIDTH goes to project
     * variables, any other to this sheet's variables. "WIDTH<=>2*3;Width;m" stores "6". Without
     * exactly one "<=>", nothing changes and false is returned.
     */
    public boolean ParseVariableAssignment(String line, int row, int col) {
        boolean altered;
        String[] op, sop;
        String vardesc;
        String varunit;

        altered = false;
        vardesc = "";
        varunit = "";

        op = line.split(";");

        if (op.length > 1) {
            vardesc = op[1];
        }
        if (op.length > 2) {
            varunit = op[2];
        }

        sop = op[0].split("<=>");

        if (sop.length == 2) {
            if (Convert.IsUpperCase(sop[0])) {
                altered = SetProjectVariable(sop[0], Convert.DoubleToString(Evaluate(sop[1], row, col)), vardesc, varunit);
            } else {
                altered = td.tableVariables.Add(sop[0], Convert.DoubleToString(Evaluate(sop[1], row, col)), vardesc, varunit);
            }
        }

        return altered;
    }

    public int Precision(int col) {
        try {
            // 4 places when no project is attached, and 2 on failure.
            if (thisProject == null) {
                return 4;
            }

            return thisProject.GetPrecision(td.cp.lcolumn[col].decplaces);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 2;
    }

    /**
     * Keys typed into resource-code columns (RC, SCDE, headings ending in '*', or columns flagged
     * isRC) filter the resource list by the upper-cased editor text; a keyCode of -1 does not
     * filter.
     */
    public void ProcessEditKeystroke(JTextComponent editor, int keyCode) {
        try {
            if (rcListPanel != null && rcListPanel.rcListTable != null) {
                if (table.convertColumnIndexToModel(table.getSelectedColumn()) == td.cp.RCColumn
                        || table.getColumnName(table.getSelectedColumn()).equalsIgnoreCase("SCDE")
                        || td.cp.lcolumn[table.convertColumnIndexToModel(table.getSelectedColumn())].heading.endsWith("*")
                        || td.cp.lcolumn[table.convertColumnIndexToModel(table.getSelectedColumn())].isRC) {
                    if (keyCode != -1) {
                        rcListPanel.rcListTable.SearchAll(editor.getText().toUpperCase());
                    }
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    public void ProcessLocalKeystroke(KeyEvent evt) {
        int keyCode;

        try {
            keyCode = evt.getKeyCode();

            // Ctrl+Alt without Shift plus right or left arrow opens the next or previous estimate
            // section.
            if (evt.isAltDown() && evt.isControlDown() && !evt.isShiftDown()) {
                if (keyCode == KeyEvent.VK_RIGHT) {    //Right arrow + ctrl + alt
                    thisProject.EditNextEstimateSection(this);
                }

                if (keyCode == KeyEvent.VK_LEFT) {    //Left arrow + ctrl + alt
                    thisProject.EditPreviousEstimateSection(this);
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    public String ProjectFolder() {
        return thisProject.JOBDR;
    }

    public boolean RCCostFunctionExists() {
        try {
            int ct;

            for (ct = 0; ct < td.btd.colnum; ct++) {
                if (td.cp.lcolumn[ct].forms.contains("@RCCOST")) {
                    return true;
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return false;
    }

    public void RecalculateCurrentCell() {
        tableModel.RecalculateCurrentCell();
    }

    /**
     * Recalculates each worksheet variable whose index-3 cell is a TableData, in a temporary
     * WUSTable that shares this sheet's variables; its master link is cleared afterwards.
     */
    public void RecalculateVariables() {
        WUSTable wt;

        try {
            if (td.tableVariables == null) {
                return;
            }

            for (int ct = 0; ct < td.tableVariables.data.size(); ct++) {
                if (((Vector) td.tableVariables.data.get(ct)).get(3).getClass() == TableData.class) {
                    wt = new WUSTable(thisProject, (TableData) Utilities.GetCell(td.tableVariables.data, ct, 3));
                    wt.td.tableVariables = td.tableVariables;
                    wt.tableModel.Recalculate();
                    wt.CalculateColumnTotal(wt.td.ValueColumn());
                    wt.td.masterWS = null;
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    public double RecalculateWSSchedule(int row, int col) {
        try {
            WSSchedule wss;
            wss = (WSSchedule) td.Cell(row, col);
            wss.Recalculate(thisProject);
            return wss.GetValue();
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

    /**
     * Recalculates a work-up sheet off-screen and returns its value column total. The worksheet is
     * discarded afterwards.
     */
    public double RecalculateWUS(int row, int col) {
        Worksheet wus;
        double val;

        try {
            int moduleType = ((TableData) td.Cell(row, col)).btd.moduleType;
            wus = new Worksheet(thisProject, (TableData) td.Cell(row, col), td, row, col);
            wus.td.btd.moduleType = moduleType;    // the work-up keeps its own type, not the constructor's worksheet_fl
            wus.td.dataFilename = "";    //no file name, so no autosave here
            wus.Recalculate();
            val = wus.td.ValueColumnTotal();
            wus.dispose();
            wus = null;

            return val;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return 0;
    }

    public String RoundedDisplayString(String val, int row, int col) {
        return thisProject.RoundedDisplayString(val, this, row, col);
    }

    public String RoundedString(double val, TableData units, int row, int col) {
        return thisProject.RoundedString(val, units, row, col);
    }

    //returns a string that looks like val but with rounding and column format applied
    public String RoundedString(String val, TableData units, int row, int col) {
        try {
            // Text columns keep the string; other columns are parsed and rounded with the project
            // rules.
            return (units.cp.lcolumn[col].column_format_type == Constants.text_format) ? val : thisProject.RoundedString(Convert.StringToDouble(val), units, row, col);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return val;
    }

    @Override
    public void SaveAsDefaults() {
        String filename, suffix;

        try {
            // Module types 2, 3, 4, 5, 6 and 17 map to Section, Quantity, Rate, Resource, Codelist
            // and Cost; any other type gives an empty suffix. Job J1 with type 4 saves JOBDR +
            // "J1.RateDefaults".
            switch (td.btd.moduleType) {
                case 2:
                    suffix = "Section";
                    break;

                case 3:
                    suffix = "Quantity";
                    break;

                case 4:
                    suffix = "Rate";
                    break;

                case 5:
                    suffix = "Resource";
                    break;

                case 6:
                    suffix = "Codelist";
                    break;

                case 17:
                    suffix = "Cost";
                    break;

                default:
                    suffix = "";
            }

            filename = thisProject.JOBDR + thisProject.jobCode + "." + suffix;
            filename += "Defaults";

            super.SaveAsDefaults(filename);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Calls mthd on parm with no arguments up to loopCount times, sleeping delay milliseconds
     * after each false result. It returns true on the first true result, and false when the count
     * runs out or a call throws.
     */
    public boolean Loop(Method mthd, Object parm, int loopCount, int delay) {
        try {
            while (loopCount-- > 0) {
                if (mthd.invoke(parm) == (Boolean) true) {
                    return true;
                }

                Thread.currentThread().sleep(delay);
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Stores '1' in the section's completedStatus slot when every item is ticked, or when the
     * sheet has no completed column. The scan stops at the first real item (subtotal type -1,
     * non-empty unit) that is unticked and stores '0'.
     */
    public void SaveCompletedStatus() {
        try {
            int completedColumn;
            byte status;
            int it;
            int row;

            completedColumn = td.FindColumn("completed");
            status = '1';
            it = 5 ;
            row = 0;
            
            if (completedColumn > -1) {
                item.unitRow = -1;
                status = '0';    //stays '0' if an uncompleted item is found
            
                do {
                    if (!item.FindNextItem()) {
                        status = '1';
                        break;
                    }
                } while (SubTotalType(item.unitRow) != -1 || item.unit.isEmpty() || (boolean) tableModel.getValueAt(item.unitRow, table.convertColumnIndexToView(completedColumn)));
            }

            thisProject.completedStatus[ElementNumber() - 1] = status;
        } catch (Exception e) {
            VJClient.ExceptionError("Unable to update Item Complete Flags");
        }
    }

    //Save parms for look up
    public void SaveLookUpSettings() {
        Component lp;
        JScrollPane sp;

        try {
            lp = lwindow.splitPane.getTopComponent();
            sp = null;

            if (td.lus != null) {
                if (lp != null) {
                    td.lus.sliderPosition = lwindow.splitPane.getDividerLocation();

                    if (lp.getClass() == RCListPanel.class) {
                        td.lus.filename = ((RCListPanel) lp).theResources.filename;
                        sp = ((RCListPanel) lp).jsp;
                    }
                }

                if (sp != null) {
                    td.lus.viewPosition = sp.getViewport().getViewPosition();
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * "Unknown" when the cell holds no schedule.
     */
    public String ScheduleName(int row, int col) {
        try {
            return ((WSSchedule) td.Cell(row, col)).wsName;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return "Unknown";
    }

    //Reset Subcontract status flags
    public void ResetSubcontractStatus() {
        thisProject.vetting.ResetSubcontractStatus();
    }

    public void SendHit(String m) {
        // Tags the message with the job code, as in "Project = 'J1'" followed by a tab and the
        // message.
        Global.SendHit(String.format("Project = '%s'\t%s", thisProject.jobCode, m));
    }

    @Override
    public void SetAsAltered() {
        SetAsAltered(true);
    }

    public void SetAsAltered(boolean updateParent) {
        td.SetAsAltered();
    }

    /**
     * Marks the project altered and asks for resource usage to be collected and costs rerated
     * before the sheet is marked altered.
     */
    public void SetDataAsAltered() {
        try {
            thisProject.alteredFlag = true;
            thisProject.collectRCUsage = true;
            thisProject.doRerate = true;
            thisProject.accessControl.SetRCCollectMode(true);
            thisProject.SetCollectionMode(true);
            SetAsAltered(true);
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Progress slot 3 holds the line; slot 2 holds the message.
     */
    public void SetProgressLine(int line) {
        thisProject.Message(3, "" + line);
    }

    public void SetProgressLine(String line) {
        thisProject.Message(3, line);
    }

    public void SetProgressMessage(String msg) {
        thisProject.Message(2, msg);
    }

    public void SetProgressOff() {
        Constants.status.Clear();
        Constants.status.Hide();
    }

    public void SetProgressTitle(String title) {
        Constants.status.Show(lwindow, title);
    }

    /**
     * Stores the value under "{var}"; desc and unit are not kept, and the result is always true.
     */
    public boolean SetProjectVariable(String var, String val, String desc, String unit) {
        thisProject.variables.Add(String.format("{%s}", var), val);
        return true;
    }

    public void SetRerateFlag(boolean collectStatus) {
        thisProject.doRerate = collectStatus;
    }

    /**
     * Previews the selected cell's build-up read-only in the bottom half of the split. A work-up
     * cell shows its own sheet, unless that sheet is already previewed. A "+" cell shows the
     * composite's rate work-up from the resource library. The first preview puts the divider at
     * 75%; later ones keep the user's position.
     */
    public void ShowWUS(int row, int col) {
        int loc;
        String rcode;
        int cpos, wsCol;

        try {
            wsCol = table.convertColumnIndexToModel(col);

            if (autoShowWUS) {
                if (td.IsTableData(row, wsCol)) {
                    loc = lwindow.tableSplitPane.getDividerLocation();

                    if (previewWindow != null) {
                        if (previewWindow.ltable.td == (TableData) td.Cell(row, wsCol)) {
                            return;
                        }

                        previewWindow.ClosePreview();
                    }

                    previewWindow = new LWindow(this, "Preview", null, new WUSTable(thisProject, (TableData) td.Cell(row, wsCol), true, false), null);
                    previewWindow.ltable.editable = false;
                    lwindow.tableSplitPane.setBottomComponent(previewWindow.ltable);

                    if (!showWUSInited) {
                        lwindow.tableSplitPane.setDividerLocation(0.75d);
                        showWUSInited = true;
                    } else {
                        lwindow.tableSplitPane.setDividerLocation(loc);
                    }
                }

                if (td.GetString(row, wsCol).equals("+")) {
                    loc = lwindow.tableSplitPane.getDividerLocation();
                    rcode = td.GetString(row, td.cp.RCColumn);
                    cpos = thisProject.localResources.Find(rcode, 0);

                    if (cpos > -1 && thisProject.localResources.td.IsTableData(cpos, thisProject.localResources.td.cp.RateColumn)) {
                        previewWindow = new LWindow(this, "Preview", null, new WUSTable(thisProject, (TableData) thisProject.localResources.td.Cell(cpos, thisProject.localResources.td.cp.RateColumn), true, false), null);
                        previewWindow.ltable.editable = false;
                        lwindow.tableSplitPane.setBottomComponent(previewWindow.ltable);

                        if (!showWUSInited) {
                            lwindow.tableSplitPane.setDividerLocation(0.75d);
                            showWUSInited = true;
                        } else {
                            lwindow.tableSplitPane.setDividerLocation(loc);
                        }
                    } else {
                        LMessage.Inform(lwindow, "Either this composite doesn't exist<br>or doesn't have a Rate buildup");
                    }
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }
    
    public boolean ShuffleItems(int mode, String codeColName) {
        return ShuffleItems(mode, codeColName, false);
    }

    /**
     * Moves (mode 1 or 2) or copies (mode 0) rows to the sections named in codeColName. Mode 2
     * takes the whole sheet; the others take the selected rows. Each row is collected under its
     * target element number, then appended to that section, which is opened and locked first when
     * it is not already on screen. Returns true even when the move stops partway with an error.
     */
    public boolean ShuffleItems(int mode, String codeColName, boolean ignoreUncodedItems) {
        try {
            int numberOfIncorrectCodes = 0;

            String currentCode = "";
            int row;
            EWSTable ewsTable;
            TableData ews;

            // One bucket per element number plus ten spare, indexed from 1.
            int ct = thisProject.fmt.tableData.size() + 10;
            int firstRow = table.getSelectedRow();
            int lastRow = Math.min(firstRow + table.getSelectedRowCount() - 1, td.tableData.size() - 1);
            Vector v;
            Vector[] ewsList = new Vector[ct];

            thisProject.Message(1, thisProject.ElementName(ElementNumber()));

            int wsCol, elementNumber;
            wsCol = td.cp.FindColumn(codeColName);

            // Copy mode needs a section coded "XX" to take rows whose code is unknown.
            if (mode == 0 && thisProject.FindElement("XX") < 0) {
                LMessage.Inform(lwindow, "When SHUFFLING in COPY mode, there must be a Section<br>with Code 'XX' to receive incorrectly coded items");
                return false;
            }

            try {
                WaitCursor();

                if (lwindow != null) {
                    lwindow.setEnabled(false);
                }

                if (mode == 2) {
                    firstRow = 0;
                    lastRow = td.tableData.size() - 1;
                }

                thisProject.busyFlag = true;

                thisProject.Message(1, "Collecting items to be moved");

                String dsCode;

                dsCode = "";

                while (ct-- > 0) {	//Initialize
                    ewsList[ct] = new Vector();
                }

                for (ct = firstRow; ct <= lastRow; ct++) {
                    SetProgressLine(ct);
                    currentCode = td.GetString(ct, wsCol);
                    
                    if (ignoreUncodedItems) {
                        if (currentCode.length() == 0) {
                            continue;
                        }
                    }

                    // A blank code inherits the last code seen: rows coded "B", "", "C" send the
                    // second row to B. With ignoreUncodedItems, blank rows are skipped instead.
                    if (currentCode.length() > 0) {
                        dsCode = currentCode;
                    }

                    if (dsCode.length() == 0) {
                        continue;
                    }

                    elementNumber = thisProject.FindElement(dsCode);

                    if (elementNumber == ElementNumber()) {
                        continue;
                    }

                    if (elementNumber < 0) {
                        StringBuilder error = new StringBuilder();
                        error.append("Element '");
                        error.append(thisProject.ElementCode(ElementNumber()));
                        error.append("'->");
                        error.append("row " + (ct + 1));
                        error.append("->");
                        error.append(dsCode);
                        thisProject.GenerateErrorRecord(thisTable, "Shuffle:'" + dsCode + "' doesn't exist", ct, wsCol, false);
                        // Unknown codes are always logged; only copy mode redirects the row to XX,
                        // and other modes leave it in place.
                        if (mode == 0) {
                            elementNumber = thisProject.FindElement("XX");
                        }
                    }

                    if (elementNumber == -1) {
                        continue;
                    }

                    v = (Vector) td.tableData.get(ct);
                    ewsList[elementNumber].add(Utilities.CopyVector(v));

                    // After a row is deleted, ct and lastRow step back so the row that moved up is
                    // not skipped.
                    if (mode != 0) {
                        td.DeleteRow(ct);
                        ct--;
                        lastRow--;
                    }
                }

                thisProject.Message(1, "Moving items to destination");

                for (ct = 1; ct <= thisProject.fmt.tableData.size(); ct++) {
                    if (ewsList[ct].size() > 0) {
                        boolean alreadyOpen = false;
                        if ((ews = thisProject.FindEWS(ct)) != null) {
                            ewsTable = (EWSTable) ews.ParentWindow().ltable;
                            alreadyOpen = true;
                        } else {
                            ewsTable = new EWSTable(thisProject, ct, "EWS" + ct);
                            ews = ewsTable.td;
                            // Keeps showing the message until the destination section can be
                            // locked.
                            while (!thisProject.accessControl.LockFile(100 + ct)) {
                                String m = thisProject.ElementCode(ct) + " - " + thisProject.ElementName(ct) + "<br>This Section is currently in Use by someone else<br>They must exit this Section before continuing";
                                LMessage.Inform(lwindow, m);
                            }
                        }
                        for (row = 0; row < ewsList[ct].size(); row++) {
                            ews.tableData.add((Vector) ewsList[ct].get(row));
                        }
                        thisProject.Message(1, "Recalculating " + thisProject.ElementCode(ct));
                        ewsTable.Recalculate(true);
                        ews.SetAsAltered();
                        if (alreadyOpen) {
                            ewsTable.ResetTable();
                        } else {
                            ewsTable.Close();
                            thisProject.accessControl.UnLockFile(100 + ct);
                        }
                    }
                }
                if (mode != 0)
                    UpdateParent(0);   // the moved rows' cost leaves this section
            } catch (Exception f) {
                VJClient.ExceptionError(f, this);
                return true;
            } finally {
                table.repaint();
                thisProject.busyFlag = false;

                if (lwindow != null) {
                    lwindow.setEnabled(true);
                }

                thisProject.ShowErrorWarning(lwindow);
                DefaultCursor();
            }
            return true;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
        return false;
    }

    /**
     * Adds amount to the stored column total; a non-zero change redraws that column and passes the
     * change up to the project.
     */
    @Override
    public void AdjustColumnTotal(double amount, int col) {
        try {
            td.btd.columnTotals[col] += amount;

            if (amount != 0) {
                ShowColumnTotal(table.convertColumnIndexToView(col));
                AdjustParentTotal(amount);
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    //Share adjustment up ...TO THE PROJECT
    @Override
    public void AdjustParentTotal(double amount) {
        try {
            thisProject.elementCostTable.UpdateElementCost(elementNumber, td.GetValueColumnTotal());

            if (amount != 0) {
                thisProject.SetCollectionMode(true);
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    @Override
    public String toString() {
        return thisProject.ElementName(ElementNumber());
    }

    /**
     * For an "=NAME" or "=NAME:COL" flag, refreshes dynamic variable NAME from the row's current
     * value in COL or in the value column.
     */
    public void UpdateDynamicVariable(int row) {
        String var;

        try {
            var = GetString(row, td.cp.FlagColumn);

            if (var.startsWith("=")) {
                int colon = var.indexOf(":");

                if (colon >= 0) {
                    thisProject.dv.Set(var.substring(1, colon), GetValueAt(row, td.FindColumn(var.substring(colon + 1))));
                } else {
                    thisProject.dv.Set(var.substring(1), GetValueAt(row, td.cp.ValueColumn()));
                }
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

//User collected value into local window comment column   
    public boolean UpdateDrawingComment(String uCmt, int row) {
        MeasurementObject mo;
        int colNo;

        try {
            colNo = td.FindColumn("DwgID");

            if (colNo <= -1) {
                return true;
            }

            if (Constants.measureFromFile == null) {
                return true;
            }

            mo = Constants.measureFromFile.drawing.Find(GetString(row, colNo));

            if (mo != null) {
                mo.comment = uCmt;
                mo.PaintObject(Constants.measureFromFile.drawing);

                return true;
            }
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return false;
    }

    public void UpdateItemCosts(boolean fullRebuild) {
    }

    /**
     * Pushes the section's cost into the project, but only when both the project and this sheet
     * allow parent updates. The element cost is the value column total divided by wsFactor: 1200
     * with a factor of 1.2 gives 1000. The section list row elementNumber - 1 is then recalculated
     * and redrawn.
     */
    @Override
    public void UpdateParent(double newTotal) {
        try {
            if (!thisProject.updateParent || !updateParent) {
                return;
            }

            thisProject.elementCostTable.UpdateElementCost(elementNumber, td.btd.columnTotals[td.ValueColumn()] / td.btd.wsFactor);
            thisProject.ShowProjectCost();
            thisProject.editSectionList.RecalculateRow(elementNumber - 1, -1, false);
            thisProject.editSectionList.ShowColumnTotals();
            System.err.println("Col total at UpdateParent");
            ShowColumnTotals();
            thisProject.editSectionList.table.repaint();
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }
    }

    /**
     * Checks and adjusts a new cell entry after the base validation. It returns the text to store:
     * the entry, a corrected entry, the old value, or "" when it is refused.
     */
    @Override
    public String ValidateCellEntry(String entry, int row, int col) {
        try {
            entry = super.ValidateCellEntry(entry, row, col);

            // Changing a description that is a variable reference needs confirmation; declining
            // keeps the old text.
            if (col == td.cp.DescriptionColumn && td.GetString(row, col).startsWith(Global.vrPrefix)) {  //disallow editing a VR
                if (!LMessage.Confirm(lwindow, String.format("'%s' is a Variable Reference and maybe referenced in a CALC.<br>Are you sure you want to ALTER this entry?", td.GetString(row, col)))) {
                    return td.GetString(row, col);
                }
            }

            if (entry.length() == 0) {
                return entry;
            }

            if (td.cp.lcolumn[col].heading.equals(thisProject.ohColumnName)) {

                // Overhead column entries must start with one of = * # + % - and are accepted only
                // in estimate worksheets.
                switch (Convert.GetChar(entry, 0)) {
                    case '=':
                    case '*':
                    case '#':
                    case '+':
                    case '%':
                    case '-':
                        if (td.btd.moduleType != Constants.ews_fl) {
                            LMessage.Inform("Can only use this FLAG in an Estimate Worksheet");
                            return "";
                        }
                        break;

                    default:
                        LMessage.Inform("Entries must start with =,+,-, or *");
                        return "";
                }
            }

            if ((td.cp.lcolumn[col].heading.equals(thisProject.ohColumnName) || td.cp.lcolumn[col].heading.equals(thisProject.assignColumnName))
                    && !td.ParentCellsAreEmpty(td.cp.lcolumn[col].heading)) {
                LMessage.Inform(lwindow, "This column has already been defined in a Parent worksheet");
                return "";
            }

            // Subtotal flags in the unit column are refused on rows that have a unit work-up, a
            // cost or a resource code.
            if (col == td.cp.UnitColumn) {
                switch (Convert.GetChar(entry, 0)) {
                    case '*':
                    case '%':
                    case '#':
                    case '!':
                        if (td.IsWUS(row, col) || td.GetString(row, td.cp.CostColumn).length() > 0 || td.GetString(row, td.cp.RCColumn).length() > 0) {
                            LMessage.Inform(lwindow, "SubTotals not allowed here");
                            return "";
                        }
                        break;
                }
            }

            if (td.cp.lcolumn[col].heading.equalsIgnoreCase("Comments")) {
                if (!UpdateDrawingComment(entry, row)) {
                    LMessage.Inform("Unable to update comment on drawing");
                }
            }

            if (td.cp.lcolumn[col].heading.equalsIgnoreCase("CALC") || col == td.cp.QtyColumn) {
                // Setting CALC or QTY to zero on a row with a rate work-up clears the cost cell.
                if (td.GetValue(row, col) == 0 && td.IsWUS(row, td.cp.RateColumn)) {
                    td.DeleteCell(row, td.cp.CostColumn);
                }
            }

            if (col == td.cp.FindColumn("CALC")) {
                if (td.IsWUS(row, td.cp.QtyColumn)) {
                    LMessage.Inform(lwindow, "Cannot enter a CALC with a QTY workup sheet present");
                    return "";
                }

                // The error counter is reset so the warnings below count from zero.
                Global.errorList.errorNumber = 0;

                if (!Convert.IsValidFormat(entry)) {
                    LMessage.AddWarning("'" + entry + "' :: Invalid format", Global.preferences.hideVariableWarnings);
                } else {
                    if (formula.EvaluateWSFormula(td, entry, row, col) == 0) {
                        LMessage.AddWarning("'" + entry + "' :: Calculation equals ZERO", Global.preferences.hideVariableWarnings);
                    }

                    if (formula.EvaluateWSFormula(td, entry, row, col) < 0) {
                        LMessage.AddWarning(entry + " :: Calculation is NEGATIVE", Global.preferences.hideVariableWarnings);
                    }
                }

                if (entry.indexOf("{Q}") >= 0) {
                    if (parentTable != null && parentTable.td.cp.RateColumn == parentCol) {
                        LMessage.Inform(lwindow, "Cannot use '{Q}' in a Rate Workup Sheet");
                        entry = "";
                    }

                    if (td.btd.moduleType == Constants.rwus_fl) {
                        if (td.masterWS != null && td.masterWS.GetString(td.parentRow, td.masterWS.cp.CCColumn).startsWith("+")) {
                            LMessage.Inform(lwindow, "Cannot use '{Q}' in this context");
                            entry = "";
                        }
                    }
                }
            }

            // An invalid CC code is only reported; the entry is still kept.
            if (col == td.cp.CCColumn && !thisProject.costCat.ValidateCCCode(entry)) {
                LMessage.Inform(lwindow, "Invalid 'CC' code");
            }

            if (col == td.cp.RCColumn && entry.length() > 0 && GetString(row, col).length() == 0) {   //into blank rc column
                // A code typed into an empty RC cell is first run through Utilities.ta.GetText.
                entry = Utilities.ta.GetText(entry);

                if (td.IsWUS(row, td.cp.CostColumn) || td.IsWUS(row, td.cp.RateColumn)) {
                    LMessage.Inform("Cannot enter an RC on a line with an EXISTING Built up Cost/Rate");
                    entry = "";
                }

                // Two or more levels below the top sheet, a code equal to the top row's own
                // resource is refused to stop a resource building on itself.
                if (td.TopMostMasterWS() != td) { //we're down at least 2 levels
                    int x = td.TopMostParentRow();

                    if (td.TopMostMasterWS().GetString(x, td.TopMostMasterWS().cp.RCColumn).equalsIgnoreCase(entry)) {
                        LMessage.Inform(lwindow, "Attempt to use RECURSIVE Resource");
                        entry = "";
                    }
                }
            }

            if (entry.indexOf("{Q}") >= 0) {
                if (td.btd.moduleType == Constants.rwus_fl) {
                    LMessage.Inform(lwindow, "Cannot use '{Q}' in this context");
                    entry = "";
                }
            }

            if (td.cp.lcolumn[col].heading.equalsIgnoreCase("CURR/N")) {
                if (!thisProject.currencies.ValidateCurrencyCode(entry)) {
                    LMessage.Inform(lwindow, "Invalid Currency Name");
                    entry = "";
                } else {    //load correct EX Rate against Currency code
                    // A valid currency code also fills EX RATE with that currency's exchange rate
                    // when the column exists.
                    int rateColumn = td.FindColumn("EX RATE");

                    if (rateColumn > -1) {
                        td.SetCell(Convert.DoubleToString(thisProject.currencies.GetExchangeRate(entry)), row, rateColumn);
                    }
                }
            }

            // Flags are one character unless they define a variable with "=".
            if (col == td.cp.FlagColumn && !entry.startsWith("=") && entry.length() > 1) {
                LMessage.Inform(lwindow, "Flags must not exceed 1 character");
                entry = GetValueAt(row, col);
            }

            if (col == td.cp.ScdeColumn) {
                entry = ValidateSCDE(entry);
            }

            return entry;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return entry;
    }

//Checks that a formula can be substituted and evaluated
    @Override
    public boolean ValidateFormula(String entry, int col) {
        Formula formula;

        try {
            formula = new Formula(thisProject, this, td);

            if (formula.DoSubstitutions(td, entry, 0, col) == null) {
                return false;
            }

            formula.EvaluateWSFormula(td, entry, 0, col);

            return true;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return false;
    }

    public void ValidateOHError() {
        LMessage.Inform(lwindow, "Cannot have entries simultaneously in OH and either " + thisProject.assignColumnName + " or MU columns");
    }

    /**
     * Gives a cell's display text. A work-up shows its rounded total; a subtotal row in a
     * totalling column shows its computed sum. Other cells are substituted and evaluated, and text
     * that evaluates to zero is returned as it is, so labels keep showing. A value that rounds to
     * zero shows as "".
     */
    public String ValueOf(int row, int col) {
        Formula form;
        String formx;
        double value;
        Object cell;

        value = 0;

        try {
            try {
                if (td.IsWUS(row, col)) {
                    return Convert.DoubleToString(tableModel.Round(((TableData) td.Cell(row, col)).GetValueColumnTotal(), row, col));
                }

                int type = SubTotalType(row);

                if (type > -1 && td.cp.lcolumn[col].coltotal != 0) {
                    return Convert.DoubleToString(CalculateSubTotal(row, col, type, false));
                }

                cell = td.GetString(row, col);

                form = new Formula(thisProject, this, td);

                formx = form.DoSubstitutions(td, (String) cell, row, col);

                value = form.Evaluate(formx);

                if (value == 0 && ((String) cell).length() > 0) {
                    return (String) cell;
                }

                value = tableModel.Round(value, row, col);

                if (value == 0) {
                    return "";
                }

                return Convert.DoubleToString(value);
            } catch (Exception e) {
                VJClient.ExceptionError(e, this);
            }

            return "";
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return "";
    }

    /**
     * A '%' unit cannot be combined with a rate or cost work-up; the row gets an error record.
     */
    public boolean ValidatePercentage(int row) {
        if (GetString(row, td.cp.UnitColumn).startsWith("%")) {
            if (td.IsWUS(row, td.cp.RateColumn) || td.IsWUS(row, td.cp.CostColumn)) {
                thisProject.GenerateErrorRecord(thisTable.td, "Invalid use of the '%' flag", row, td.cp.UnitColumn, true);
                return false;
            }
        }

        return true;
    }

    /**
     * Checks that a cost row is properly resourced and records one error when it is not. Subtotal
     * rows, and sheets with neither RC nor cost columns, always pass. Unknown codes can be offered
     * for adding to the library first. A row with QTY 5, no rate text and not omitted ends with
     * "has zero rate".
     */
    public boolean ValidateResource(int row) {
        try {
            if (SubTotalType(row) >= 0) {
                return true;
            }

            if (td.cp.RCColumn == -1 && td.cp.CostColumn == -1) {
                return true;
            }

            // A sheet without an RC column flags each non-work-up value as unresourced, unless the
            // preference ignores them.
            if (td.cp.RCColumn == -1 && !td.IsWUS(row, td.cp.ValueColumn()) && !td.IsWUS(row, td.cp.RateColumn)) {
                if (!Global.preferences.ignoreUnresourcedItems) {
                    thisProject.GenerateErrorRecord(td, "Unresourced Cost Item", row, td.cp.ValueColumn(), false);
                    return false;
                }
            }

            if (td.GetString(row, td.cp.RCColumn).length() == 0) {
                if (!td.IsWUS(row, td.cp.RateColumn) && td.GetValue(row, td.cp.ValueColumn()) != 0 && !td.IsWUS(row, td.cp.ValueColumn())) {
                    if (!Global.preferences.ignoreUnresourcedItems) {
                        thisProject.GenerateErrorRecord(td, "Unresourced Cost Item", row, td.cp.RCColumn, false);
                        return false;
                    }
                }

                if (td.GetValue(row, td.cp.ValueColumn()) != 0 && td.GetValue(row, td.cp.QtyColumn) == 0 && !td.IsWUS(row, td.cp.ValueColumn())) {
                    thisProject.GenerateErrorRecord(td, "Item '" + Convert.SubString(td.GetString(row, td.cp.DescriptionColumn), 0, 30) + "' has COST but no QTY", row, td.cp.QtyColumn, true);
                    return false;
                }

                return true;
            }

            // An unknown code that is not a composite is offered for the library, with the rate
            // taken as purchase price in the bid currency, when the global check is on.
            if (!thisProject.localResources.Exists(td.GetString(row, td.cp.RCColumn)) && !td.GetString(row, td.cp.CCColumn).equals("+") && Global.checkForNewResources) {
                Vector data;
                int colNum;

                data = new Vector();

                for (int col = 0; col < thisProject.localResources.td.btd.colnum; col++) {
                    colNum = td.FindColumn(thisProject.localResources.td.cp.lcolumn[col].heading);

                    if (colNum > -1) {
                        data.add(td.CleanCell(row, colNum));
                    } else {
                        data.add("");
                    }
                }

                if (!td.IsWUS(data.get(thisProject.localResources.td.cp.RateColumn))) {
                    try {
                        if (thisProject.currencies.PurchasePriceColumn() > -1) {  //else ignore
                            data.set(thisProject.currencies.PurchasePriceColumn(), data.get(thisProject.localResources.td.cp.RateColumn)); //Take rate to currency.purchasePrice
                        }

                        if (thisProject.currencies.CurrencyNameColumn() > -1) {
                            data.set(thisProject.currencies.CurrencyNameColumn(), thisProject.currencies.code[thisProject.currencies.bidRate]);   //Attach bid currency to new resources
                        }
                    } catch (Exception ee) {
                        VJClient.ExceptionError(ee, this);
                    }
                }

                if (!Global.preferences.doNotConfirmAddingNewRC) {
                    data = thisProject.localResources.ConfirmNewResource(data);
                }

                if (data != null) {
                    thisProject.localResources.AddResource((Vector) data.clone());

                    if (rcListPanel != null && rcListPanel.rcListTable != null) {
                        rcListPanel.rcListTable.Update();
                    }
                }
            }

            if (!thisProject.localResources.Exists(td.GetString(row, td.cp.RCColumn))) {
                thisProject.GenerateErrorRecord(td, "Resource '" + td.GetString(row, td.cp.RCColumn) + "' does not exist", row, td.cp.RCColumn, false);
                return false;
            }

            // A zero quantity, rate text in the row or an omitted row passes, after checking for
            // cost without quantity.
            if (GetCellDouble(row, td.cp.QtyColumn) == 0.0 || td.GetString(row, td.cp.RateColumn).length() != 0 || td.IsOmitted(row)) {
                if (GetCellDouble(row, td.cp.ValueColumn()) != 0 && GetCellDouble(row, td.cp.QtyColumn) == 0) {
                    thisProject.GenerateErrorRecord(td, "Item '" + Convert.SubString(td.GetString(row, td.cp.DescriptionColumn), 0, 30) + "' has COST but no QTY", row, td.cp.QtyColumn, true);
                }

                return true;
            }

            thisProject.GenerateErrorRecord(td, "Resource '" + td.GetString(row, td.cp.RCColumn) + "' has zero rate", row, td.cp.RCColumn, true);
            return false;
        } catch (Exception e) {
            VJClient.ExceptionError(e, this);
        }

        return false;
    }

    public String ValidateSCDE(String entry) {
        return thisProject.vetting.ValidateSubcontractCode(entry);
    }
}
