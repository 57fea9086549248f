/*
 * Shows the rows of the current resource worksheet, local or external, in a Swing table. The user
 * can filter the rows by typing, send a row into the linked worksheet, and open edit menus for
 * plain and composite resources. The model holds the worksheet's row vector in data, and index
 * maps each visible row to a position in data. The overridden getValueAt reads through index and
 * looks up each column by its heading name in the worksheet. Searches rebuild index with
 * VectorSubSet and resize the model, Update reloads the resources and resets the model, and cell
 * edits are written back into the resource rows and saved at once.
 */
package Tables;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import General.Estimator;
import General.Global;
import General.VJClient;

import Menus.PopupMenu;

import Panels.RCListPanel;

import Project.Project_2;

import Worksheets.Formula;
import Worksheets.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lwst.JTableTransferHandler;
import lwst.LTable;
import lwst.TableData;

public class RCListTable  {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    public Project_2 thisProject;
    /**
     * Model column names in order, built in the constructor and padded with empty names up to the
     * worksheet's column count; getColumnName answers from this vector by model index.
     */
    public Vector headings;
    /**
     * Row vector of the shown resources, taken as theResources.td.tableData and replaced on each
     * Update; entries are usually Vector rows, but VectorSubSet also handles String[] and other
     * objects.
     */
    public Vector data;
    /**
     * Maps a visible row number to an Integer position in data; rebuilt by every VectorSubSet
     * call, so after a search view row 0 is the first matching data row.
     */
    public Vector index = new Vector();
    public JTable table;
    public EWSTable ltable;
    public Resources theResources;
    /**
     * Set to this at the end of the constructor; the popup menus read headings through it.
     */
    public RCListTable thisListTable;
    public RCListPanel rcListPanel;
    /**
     * Uppercase worksheet column names matching the first headings; the constructor prepends SCDE
     * and appends the purchase columns when the worksheet has them, and the list drives column
     * widths in CreateTable and Update.
     */
    public  String headingList = "RC,CC,DESCRIPTION,UNIT,RATE";
    /**
     * Characters typed into the table, uppercased as they arrive, so the search field can mirror
     * them; cleared by ResetSearch.
     */
    public String searchString = "";

    /**
     * Model index of the RC column: 0, or 1 when a SCDE column comes first; converted to a view
     * index before reading codes.
     */
    public int rcColumn = 0;
    /**
     * Cells are editable only when this is true and isCellEditable finds no other reason to
     * refuse; nothing in this class sets it.
     */
    public boolean canEdit=false;

// </editor-fold>

//<editor-fold defaultstate="collapsed" desc="Constructor, Finalize & Dispose">
     @Override protected void finalize() throws Throwable {
        // Only prints a debug trace; super.finalize runs in the finally block, so a failing print
        // cannot skip it.
        try {
            if (Constants.debugMode) System.out.println("Finalizing RCListTable ");
        } catch (Exception e) { // empty block
        } finally {
            super.finalize();
        }
    }

    /**
     * Drops the references to the project, tables, resources and panel, then calls
     * Utilities.DisposeClass; headings, data and index are kept.
     */
    public void dispose(){
        try {
            thisProject=null;
            table=null;              
            ltable=null;
            theResources=null;
            thisListTable=null;
            rcListPanel=null;
      
         Utilities.DisposeClass(this.getClass());              
        } catch (Exception e) {
            VJClient.ExceptionError("dispose()",e);
        }
    }

    /**
     * Takes the project, worksheet table and resources from the panel, so the panel must have
     * these set before the list is built.
     */
    public RCListTable(RCListPanel p)  {
        try {


            rcListPanel = p;
            thisProject = p.thisProject;
            ltable = p.ws;
            theResources = p.theResources;
            // Make up headings

            headings = new Vector();

            // see if there is a SCDE field

            if (theResources.td.FindColumn("SCDE") >-1) {
                headings.add("SCDE");
                headingList="SCDE,"+headingList;
                // With SCDE present the RC column moves to model index 1; for example, headings
                // become SCDE,RC,CC,Description,Unit,Rate and rcColumn becomes 1.
                this.rcColumn++;
            }
            headings.add("RC");
            headings.add("CC");
            headings.add("Description");
            headings.add("Unit");
            headings.add("Rate");
            // Purchase columns are added only when PURCH/P exists, and they are added together
            // with EX RATE and CURR/N, so headings and headingList stay in the same order.
            if (theResources.td.FindColumn("PURCH/P")>-1) {
                headings.add("EX RATE");
                headings.add("CURR/N");
                headings.add("PURCH/P");
                headingList+=",EX RATE,CURR/N,PURCH/P";
            }
            
            // Pads with empty names so the model has at least as many columns as the worksheet
            // (btd.colnum); getValueAt shows an empty string for a padded column when no worksheet
            // column has that name.
            while (headings.size() < theResources.td.btd.colnum) {
                headings.add("");
            }
            // The model is built on the resources' own row vector, so changes to tableData show in
            // the list without copying.
            data = theResources.td.tableData;
            CreateTable();
            thisListTable = this;

        } catch (Exception e)  {
            VJClient.ExceptionError("At RCListTable",e , ltable);
        }
    }

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Create Table">
public void CreateTable(){
 try {
    table = null;
    // An empty search over column 0 puts every row with at least one cell into index before the
    // model first asks for values.
    VectorSubSet("",0);
    // The anonymous JTable replaces value access so that view rows pass through index and columns
    // are matched by name rather than by position.
    table = new JTable(new DefaultTableModel(data,headings)) {
               // After an edit, the rate is recomputed by Formula for the edited resource and
               // written into the Rate column. That write goes through setValueAt and saves the
               // resources a second time.
               @Override
                public void editingStopped(ChangeEvent e) {
               // superclass changes cell to unedited state

                    Formula f = new Formula(thisProject,theResources.td);
                    // The RC code and its resource position are read before the superclass ends
                    // the edit; the code is taken from the RC column.
                    String rc = (String)table.getValueAt(table.getSelectedRow(),table.convertColumnIndexToView(rcColumn));
                    // Matches the code exactly; the position feeds Formula.Evaluate together with
                    // the worksheet's rate column.
                    int rcpos=theResources.Find(rc,Constants.matchExactly);

                    // The superclass stores the edited value through setValueAt below, so the
                    // resource row is changed before the new rate is evaluated.
                    super.editingStopped(e);

               // Compute new rate
                    double newRate=f.Evaluate(rcpos,theResources.td.cp.RateColumn);

                // and change text to be displayed
                    table.setValueAt(Convert.DoubleToString(newRate),
                                 table.getSelectedRow(),
                                 table.convertColumnIndexToView(headings.indexOf("Rate")));

                }
            // Refuses edits while the list shows external resources that differ from the local
            // ones, and on any column the worksheet marks as protected.
            @Override
            public boolean isCellEditable(int rowIndex, int vCol) {
                if (thisProject.localResources!=thisProject.externalResources && theResources==thisProject.externalResources) return false;
                // The view column is turned into a model index, then into its heading name, which
                // is looked up uppercased in the worksheet.
                int wsCol = theResources.td.FindColumn(((String)headings.get(convertColumnIndexToModel(vCol))).toUpperCase());
                if (wsCol>-1 && theResources.td.cp.lcolumn[wsCol].protect) return false;
                return canEdit;
            }

           // Writes to the resource row whose code is in this row's RC cell, not to the visible
           // row number. The project is then saved under a wait cursor, even when the column
           // matched nothing.
           @Override
            public void setValueAt( Object val, int row, int column ){
                  // The resource row is found from the code in the RC column of the same row.
                  int pos = theResources.Find((String)getValueAt(row,convertColumnIndexToView(rcColumn)),0);
                  // Column names come from headings, so Description is looked up as DESCRIPTION.
                  int resCol = theResources.td.FindColumn(this.getColumnName(convertColumnIndexToModel(column)).toUpperCase());

                  // A column with no matching resource column changes no data.
                  if (resCol>-1) ((Vector)theResources.td.tableData.get(pos)).set(resCol,val);
                  // The same value is also set in data at the position from index; data is
                  // normally the same vector as tableData, so this touches the same row again.
                  if (resCol>-1) ((Vector)data.get(((Integer)index.get(row)).intValue())).set(resCol,val);
                  ltable.WaitCursor();
                 // Every cell change is saved immediately.
                 theResources.Save();
                  ltable.DefaultCursor();
            }

            // Rows past the end of index return an empty string. This covers the model row count,
            // which the search methods set to data.size() even when fewer rows match.
            @Override
            public Object getValueAt(int row, int col) {
                try {
                    if (row>=index.size()) return "";
                    Vector v = (Vector) data.get((Integer)index.get(row));
                    // The column is resolved by name on each call, so the display follows the
                    // worksheet's column order rather than the heading order.
                    String cname= table.getColumnName(table.convertColumnIndexToModel(col));
                    int wsCol = (theResources.td.FindColumn(cname.toUpperCase()));

                  if (wsCol<0) return "";
                // if not a composite just get value
                  try {
                    Object cell= v.get(wsCol);
                    // Any non-composite cell is returned as stored. A cell that throws here, such
                    // as a null cell, is reported and shown as empty.
                    if (cell.getClass()!=TableData.class) return cell;
                  }
                  catch (Exception ex) {
                      VJClient.ExceptionError("getValueAt RCListTable",ex, ltable);
                      return "";
                  }
                    // A composite cell holds a sub-table; the list shows the total of that
                    // sub-table's value column as text.
                    TableData subTable = (TableData)v.get(wsCol);
                    return Convert.DoubleToString(subTable.btd.columnTotals[subTable.ValueColumn()]);
                  }
                  catch (Exception e) {
                      VJClient.ExceptionError("getValueAt RCListTable",e, ltable);
                      return "";
                  }

             }

        // Returns headings by model index; header text set later on the column model does not
        // change this name.
        public String getColumnName(int col) {
            return (String)headings.get(col);
        }


 // Returning false for Ctrl-Down alone, with no Alt, Shift or Meta, keeps JTable's own binding
 // from moving the selection, so the key listener's popup is the only effect.
 @Override
 public boolean processKeyBinding(KeyStroke ks,KeyEvent e,int i,boolean b) {

        if (e.isControlDown() && !e.isAltDown() && !e.isShiftDown() && !e.isMetaDown()) {
            switch(e.getKeyCode())
            {
                // CTRL-down arrow is handled by the key listener
                case KeyEvent.VK_DOWN:
                    return false;
            }
        }

     return super.processKeyBinding(ks, e, i, b);
 }

           };

            // The renderer always passes isSelected as false, so the background set here is used.
            // Only the cell at the selected row and column turns cyan; every other cell, including
            // the rest of a multiple selection, is white.
            table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()  {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                            Object value,
                            boolean isSelected,
                            boolean hasFocus,
                            int row,
                            int column) {

                if (table.getSelectedColumn()==column && table.getSelectedRow()==row)  {
                    setBackground(Color.cyan);
                }
                else

                    setBackground(Color.white);

                    // String values are wrapped in html tags so the label renders them as HTML;
                    // other values, such as numbers, are passed through unchanged.
                    if (value!=null && value.getClass()==String.class)
                        return super.getTableCellRendererComponent(table, "<html>"+value+"</html>", false, hasFocus, row, column);
                        else
                            return super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);

            }
        });

          // Column widths are set by the code below, so automatic resizing is turned off to keep
          // them.
          table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          
          Font tableFont = Global.rcListFont;

          table.setFont(Global.rcListFont);
          table.getTableHeader().setFont(Global.rcListFont);
          table.setRowHeight(12);
        
          table.setShowHorizontalLines(false);
          table.setRowSelectionAllowed(true);
          table.setColumnSelectionAllowed(true);
          table.setCellSelectionEnabled(true);
          table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // On a locked project, drag-and-drop and the header and width setup below are skipped.
        if (!thisProject.isLocked) {
            table.setDragEnabled(true);         
            table.setTransferHandler(new JTableTransferHandler(table));
            TableColumnModel tcm = table.getColumnModel();
            // Only the first five model columns are set up. GetFieldFromList is given col+1, so
            // the fields of headingList are counted from 1; with SCDE present these are SCDE
            // through UNIT.
            for (int col=0;col<5;col++) {
                String colName = Utilities.GetFieldFromList(headingList, col+1);
                 int wsCol = theResources.td.FindColumn(colName);
                TableColumn tc = tcm.getColumn(col);
                tc.setHeaderValue(colName);
                if (wsCol>=0) {
                    int width = theResources.td.cp.lcolumn[wsCol].cwidth;
                    // The list uses 60% of the worksheet column width; for example, a width of 100
                    // gives 60.
                    tc.setPreferredWidth((int)(0.6*width));
                }
            }
        }

          // The popup opens on both press and release when Ctrl is held or the platform reports a
          // popup trigger, since platforms differ in which event carries the trigger.
          table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent m) {

                if (m.isControlDown() || m.isPopupTrigger()) DoEditRCPopup(table.rowAtPoint(m.getPoint()),m.getPoint());
                   // A double click sends the clicked row to the worksheet and clears the search
                   // text without reloading the list.
                   if (m.getClickCount() == 2) {
                        AddRC(table.rowAtPoint(m.getPoint()));
                        ResetSearch();
                        table.requestFocusInWindow();
                    }
                }
            @Override
            public void mouseReleased(MouseEvent m) {
                if (m.isControlDown() || m.isPopupTrigger()) DoEditRCPopup(table.rowAtPoint(m.getPoint()),m.getPoint());
                }
          });

        // Shortcuts that return early keep the search text. Keys handled in the switch that break,
        // and any key with no case that is not printable (for example an arrow key), reach
        // ResetSearch at the end and clear it.
        table.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // The key char is used for the switch below because the VK constants used there
                // share their values with the characters: TAB 9, BACK_SPACE 8, ENTER 10, ESCAPE
                // 27, SPACE 32, DELETE 127.
                char key = e.getKeyChar();
                int keyCode = e.getKeyCode();

                // toggle between local and external resources with CTRL-/

               if (keyCode == KeyEvent.VK_SLASH && e.isControlDown()) {
                    ToggleResources();
                    return;
                }
                // put the focus back in EWS Table with CTRL-right arrow

                else if (keyCode == KeyEvent.VK_RIGHT && e.isControlDown()) {
           
                    // Collapses the spring-loaded list panel before handing focus back to the
                    // worksheet.
                    ltable.SpringLoadRCListPanel(false);
                    ltable.GetFocus();
                    ResetSearch();
                    return;
                }

                // show the popup toolbelt with CTRL-dn arrow

                else if (keyCode == KeyEvent.VK_DOWN && e.isControlDown() ) {
                   int row = table.getSelectedRow();
                      int col = table.getSelectedColumn();
                      Rectangle r = table.getCellRect(row, col, false);
                      // The popup is placed at the top-right corner of the selected cell, the same
                      // spot a mouse click on that cell's edge would give.
                      Point p = new Point((int)(r.x+r.width),(int)(r.y));
                    DoEditRCPopup(row,p);
                    return;
                }
                else if (keyCode == KeyEvent.VK_E  && e.isAltDown() && e.isControlDown() && !e.isShiftDown()) {
                            table.requestFocusInWindow();
                            return;
                }
                else  if (keyCode == KeyEvent.VK_L  && e.isAltDown() && e.isControlDown() && !e.isShiftDown()) {
                            // Clicks the panel's local button, then pulls focus back to the list.
                            rcListPanel.local.doClick();
                            table.requestFocusInWindow();
                            return;
                }
               else
                switch (key) {
                    // Tab jumps to the worksheet's CALC column in view order; getColumn throws if
                    // the worksheet has no CALC column.
                    case KeyEvent.VK_TAB:
                        int col;
                        col = ltable.table.convertColumnIndexToView(ltable.table.getColumn("CALC").getModelIndex());
                        ltable.table.setColumnSelectionInterval(col, col);
                        ltable.table.requestFocus();
                        ResetSearch();
                        break;

                    // Backspace on an empty search string leaves it empty and reruns the search,
                    // which lists all rows again.
                    case KeyEvent.VK_BACK_SPACE:
                        int len = searchString.length();
                        if (len>0) searchString = searchString.substring(0, len-1);
                        rcListPanel.search.setText(searchString);
                        Search();
                        return;

                    case KeyEvent.VK_ESCAPE:
                        ltable.EscapeKeyPressed();
                        break;

                    // Each selected row is added in turn; afterwards focus returns to whichever
                    // component held it before the rows were added.
                    case KeyEvent.VK_ENTER:

                        int[] rowCt = table.getSelectedRows();
                        Component focusOwner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                        if (rowCt.length>0) {
                            for (int ct=0;ct<rowCt.length;ct++) {
                                AddRC(rowCt[ct], table);
                            }
                        }
                        else AddRC(table.getSelectedRow(), table);
                        table.requestFocusInWindow();
                        focusOwner.requestFocusInWindow();
                        break;

                    default:
                       // Characters from space through DEL are appended uppercased, so typing "ab"
                       // searches for "AB", matching cells regardless of case.
                       if (key>=KeyEvent.VK_SPACE && key<=KeyEvent.VK_DELETE)  {
                           searchString += Character.toUpperCase(key);
                           rcListPanel.search.setText(searchString);
                           Search();
                           return;
                       }

                       break;
                }
                // Reached by Tab, Escape, Enter and any other key that breaks out of the switch.
                ResetSearch();
            }

            public void keyReleased(KeyEvent e) {
                // CTRL-T cycles through the tabs of the left panel
                if (e.getKeyCode() == KeyEvent.VK_T && e.isControlDown()) {
                    Component com = rcListPanel.splitPane.getLeftComponent();
                    JTabbedPane tp = (JTabbedPane)com;
                    // Cycles forward and wraps from the last tab to the first; the left component
                    // of the split pane is cast to JTabbedPane.
                    if (tp.getSelectedIndex()==tp.getTabCount()-1) tp.setSelectedIndex(0);
                        else tp.setSelectedIndex(tp.getSelectedIndex()+1);
                }
           }
         });

      }
        catch (Exception e) {		// post error to log if can't create table
            VJClient.ExceptionError("At RCListTable/CreateTable",e);
        }
 }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Table Support">

public void DoEditRCPopup(int wrow, Point x){
    // Selects the row first, so the popup's target row is visible even when the menu is refused.
    table.setRowSelectionInterval(wrow, wrow);

    // External rows cannot be edited from here while local and external resources differ. This is
    // the same rule that isCellEditable applies.
    if (thisProject.externalResources!=thisProject.localResources && theResources==thisProject.externalResources) {
          LMessage.Inform(rcListPanel, "You cannot edit External Resources from here");
        return;
    }
    
    // Type 0 (no RC code) shows nothing, type 1 opens the plain resource menu, and type 2 (CC is
    // "+") opens the composite menu.
    switch(ResourceType(wrow)) {
        case 0: return;
        case 1: EditRC(wrow,x); return;
        case 2: EditComposite(wrow,x);
    }
}

public void Activate() {
    try {
        // A table with no selection (-1) starts at row 0, column 0.
        int row = Math.max(this.table.getSelectedRow(),0);
        int col = Math.max(this.table.getSelectedColumn(),0);
        this.SetActivePosition(row,col);
        this.ltable.SpringLoadRCListPanel(true);
        table.requestFocusInWindow();
        
    } catch (Exception e) {
        VJClient.ExceptionError("RCListTable.Activate", e, this.ltable);
    }
}

public void AddRC(int row,Component toFocus){
    AddRC(row);
    toFocus.requestFocusInWindow();
}

public void AddRC(int row){
    
    // The wait cursor is restored in the finally block, including on the early return for an empty
    // code.
    Utilities.SetWaitCursor(ltable.lwindow);
    try {
        // rcColumn is a model index but is used here directly as a view column, so this reads the
        // RC code only while the columns keep their model order.
        String code = (String)table.getValueAt(row,rcColumn);
        if (code.length()==0) return;
        
       // A resource picked from the external list is first imported into the local resources, so
       // the worksheet always refers to a local resource.
       if (theResources != thisProject.localResources) thisProject.localResources.ImportExternalResource(code);
        thisProject.localResources.Find(code,0);
            // If a worksheet cell is being edited, the code is put into its editor and the edit is
            // ended so the code is committed to that cell. Otherwise a new line is inserted at the
            // selected row, the local resource is recalled into it, and the worksheet moves on.
            if (ltable.table.isEditing()) {
                ltable.jta.setText(code);
                ltable.table.getDefaultEditor(String.class).stopCellEditing();
            }
            else {
                ltable.InsertLine(ltable.table.getSelectedRow());
                thisProject.localResources.Recall(ltable);
                ltable.NextLine();
            }
            
        }
         catch (Exception e) {		// post error to log
        VJClient.ExceptionError("RCListTable.AddRC",e, ltable);
    }
         finally {
             Utilities.SetDefaultCursor(ltable.lwindow);

         }

}

public void EditRC(final int row,Point p){
      
      // Menu labels line up with the listeners in aList by position; the third entry, Cancel, does
      // nothing.
      Object[] mList = {"Edit","Current Usage","Cancel"};
      
       // The RC column is found by its position in headings, which is a model index, and that
       // index is used as a view column.
       final String rcode = (String)table.getValueAt(row,
                Utilities.Find(thisListTable.headings, "RC",false));

      ActionListener[] aList = {

          
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {

                            thisProject.EditRC(ltable , rcode);
                        }},
                new ActionListener() {
                     public void actionPerformed(ActionEvent ae) {

                          thisProject .ShowUsage((String)rcode, ltable);
                 
                      
                    }},
                new ActionListener() {
                         public void actionPerformed(ActionEvent ae) {
                         }},
               };

       PopupMenu pum = new PopupMenu(mList,aList);
       pum.show(table, (int)p.x, (int)p.y);      
      
  }

public void EditComposite(final int row, Point p){

    Object[] mList = {"Edit","Current Usage","Duplicate and Edit","Cancel"};

        // Position of the composite in data, used below to copy the row; view rows and data rows
        // differ while a search is active.
        int rcRow = ((Integer)index.get(row)).intValue();
    
         final String title = (String)table.getValueAt(row,
                Utilities.Find(thisListTable.headings, "RC",false));

        ActionListener[] aList = {

            // Edit
        
              new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            
            // see if it is open and try to go to it
                          try {
                            // Brings an open window for this composite to the front; if the lookup
                            // throws, for example because no window is open, the composite is
                            // opened for editing instead.
                            thisProject.tableList.Find(title).lwindow.toFront();
                          }  catch (Exception e) {
                                thisProject.EditComposite(ltable, (String)table.getValueAt(row,
                                        Utilities.Find(thisListTable.headings, "RC", false)));
                          } 
                    }},
  
        // current usage

                new ActionListener() {
                     public void actionPerformed(ActionEvent ae) {
                         thisProject
                            .ShowUsage((String)title, ltable);
                      }},
                new ActionListener() {
    //             Duplicate and Edit                   
                      public void actionPerformed(ActionEvent ae) {
                          
                          String  newcode;
                          int ct=1;
                          
                        try {              
                          
                             // <editor-fold defaultstate="collapsed" desc="Copy Dialog Box input">
                            CopyCompositeDetails copy = new CopyCompositeDetails(rcListPanel,
                             GetString(row, "RC")+ "Copy",
                             GetString(row, "DESCRIPTION"));

                          // Cancelling the dialog ends the action before the lock is taken, so
                          // nothing in the resources is changed.
                          if (!copy.status) return;  
                          
                // </editor-fold>
                          
                        while (!thisProject.localResources.Lock()) {
                                    // Waits by yielding until the local resources can be locked;
                                    // the finally block always unlocks.
                                    Thread.currentThread().yield();
                        }
                        
                        Utilities.SetWaitCursor(table);  
                        // A taken code gets a counter appended, and the counter is appended again
                        // if that is also taken. For example, ABCopy becomes ABCopy1, then
                        // ABCopy12.
                        newcode = copy.newCode.getText();
                            while (thisProject.localResources.Exists(newcode)) newcode+=(ct++);
 
                           // The copy is inserted directly after the original row, at rcRow+1.
                           // This assumes data is the local resources' vector, which DoEditRCPopup
                           // ensures by refusing distinct external resources.
                           thisProject.localResources.td.tableData.insertElementAt(Utilities.CopyVector((Vector)thisProject.localResources.td.tableData.get(rcRow)),rcRow+1);

                           Utilities.SetCell(thisProject.localResources.td.tableData, rcRow+1, thisProject.localResources.td.cp.RCColumn,newcode);
                           
                           Utilities.SetCell(thisProject.localResources.td.tableData,rcRow+1,thisProject.localResources.td.cp.DescriptionColumn,copy.newDescription.getText());

            // the composite's rate table is copied rather than shared
                           Utilities.SetCell(thisProject.localResources.td.tableData,rcRow+1,thisProject.localResources.td.cp.RateColumn,thisProject.localResources.td.CopyOfCell(rcRow,thisProject.localResources.td.cp.RateColumn));

                           // Saved before ResetTable, so the reloaded list already contains the
                           // copy.
                           thisProject.localResources.td.Save();

             // Rebuilds the list and, where allowed, the top-level table so the new row shows
             // everywhere before it is opened.
             ResetTable();                              
             copy.dispose();
             copy = null;

             // These flags mark the project as changed and ask for usage collection and re-rating,
             // since a new composite exists.
             thisProject.alteredFlag=true;
             thisProject.collectRCUsage=true;
             thisProject.doRerate=true;
             thisProject.accessControl.SetRCCollectMode(true);
               
             thisProject.SetCollectionMode(true);
             thisProject.vetting.SetSubcontractStatus(Constants.falseBoolean,null,Constants.falseBoolean);
             thisProject.recalcMonitor.TagRCF(false);
              
             // The composite's sub-table is read from the model by data position rcRow+1, while
             // its code is read through the view row, which after ResetTable counts rows from the
             // start of data.
             Estimator.EditComposite(thisProject, (TableData)table.getModel().getValueAt(rcRow+1,theResources.td.cp.RateColumn), (String)table.getValueAt(rcRow+1,
                                        Utilities.Find(thisListTable.headings, "RC",false)),rcListPanel);

        // Moves the selection to the new code's row in the RC column.
        SetActivePosition(thisProject.localResources.FindRC(newcode), Utilities.FindColumn("RC",headings));
                          
                } catch (Exception e) {
                        // reported; the lock and cursor are released below
                        VJClient.ExceptionError("RCListTable.EditComposite",e, ltable);
                } finally {
                        // Runs on every path, including a cancelled dialog and an exception.
                        thisProject.localResources.UnLock();
                        Utilities.SetDefaultCursor(table);

                }          
                        
                        
                        
                    }},
                
                new ActionListener() {
                         public void actionPerformed(ActionEvent ae) {
                         }},
               };

       PopupMenu pum = new PopupMenu(mList,aList);
       pum.show(table, (int)p.x, (int)p.y);

}

/**
 * Builds rows of values, one Vector per row, for the rectangle that starts at the lowest selected
 * row and column and spans the selected counts. For example, rows 3 to 5 and columns 1 to 2 give
 * three lines of two values starting at (3,1).
 */
public Vector GetSelection() {
    
    Vector data = new Vector();

    // start from selected cell

    for (int row=0;row<table.getSelectedRowCount();row++) {
        Vector line = new Vector();
            for (int col=0;col<table.getSelectedColumnCount();col++)
            line.add(table.getValueAt(row+table.getSelectedRow(), col+table.getSelectedColumn()));
        data.add(line);
    }

    return data;
}
        
public String GetString(int row, String colHeading){

      try {
          // The heading's model index is converted to a view column, and the value is read through
          // the overridden getValueAt; a missing heading or a non-String value ends in an empty
          // string.
          int colNumber = table.convertColumnIndexToView(Utilities.FindColumn(colHeading, headings));
          return (String)table.getValueAt(row,colNumber);
      }
      catch (Exception e) {

         return "";
      }
  }

public void NotEditable(){
    LMessage.Inform(rcListPanel, "This cell is not editable");
}

public void ResetSearch() {
    ResetSearch(false);
}
/** ResetSearch() clears the search string and, if reset is set, reloads the table */

public void ResetSearch(boolean reset) {

        // The search field is cleared together with the string so the two stay equal; a panel that
        // is already disposed is only logged.
        try {
            searchString = "";

            if (rcListPanel==null) {
                VJClient.LogError("@RCListTable->ResetSearch rcListPanel=NULL",null,null);
                return;
            }

            rcListPanel.search.setText(searchString);
            if (reset) Update();

        } catch (Exception e) {
            VJClient.ExceptionError(e, ltable);
        }

    }


public void ResetTable() {
    // The top table is found before Update, which reloads this list's resources.
    LTable topTable=ltable.TopMostLTable();
    Update();
    
    // RCF and EWS top tables are not reset
    
    if (topTable!=ltable && topTable.td.btd.moduleType!=Global.rcf_fl && topTable.td.btd.moduleType!=Global.ews_fl)
                 topTable.ResetTable();    
}

/**
 * Plain resource rows return 1 and composite rows return 2; composites are marked by a CC value of
 * exactly "+".
 */
public int ResourceType(int row) {          
          String rc = GetString(row,"RC");
          if (rc.isEmpty()) return 0;
          String cc = GetString(row,"CC");
          if (cc.equals("+")) return 2;
          return 1;
}

/**
 * Always searches every column; the result is always 0 because SearchAll returns 0.
 */
public int Search(){
   return SearchAll(searchString);
}

/** Searches a single column for a string and lists all matches */

public int Search(String searchColumnName,String searchText){

     try {
        // Matches one column only, using the column number from the worksheet's column properties
        // as the position within each row.
        int searchColumn = theResources.td.cp.FindColumn(searchColumnName);
        Point pt = rcListPanel.jsp.getViewport().getViewPosition();
        // Reloads the resources without forcing it; unlike SearchAll, this does not call Update if
        // the load reports a change.
        theResources.Load(false);

        // The model row count is set to the full data size, not the match count; extra rows show
        // as empty through the row guard in getValueAt.
        VectorSubSet(searchText,searchColumn);
        ((DefaultTableModel)table.getModel()).setRowCount(data.size());

        // Keeps the horizontal scroll position and returns to the top so the first match is
        // visible.
        pt.y=0;
        rcListPanel.jsp.getViewport().setViewPosition(pt);

        table.repaint();
    }
     catch (Exception e) {
        VJClient.ExceptionError("RCListTable.Search",e, ltable);
    }
    return 0;

}

/** Searches the whole worksheet for a string and lists all matches */

public int SearchAll(String searchText){

     try {
        Point pt = rcListPanel.jsp.getViewport().getViewPosition();
        // When the resources changed on disk, Update rebuilds data and the model before filtering,
        // so the search sees the new rows.
        boolean changed = theResources.Load(false);
        
        if (changed) Update();
        
        // A row matches when any of its String cells contains the text. Composite and other
        // non-String cells are never matched.
        VectorSubSet(searchText);
        ((DefaultTableModel)table.getModel()).setRowCount(data.size());

        pt.y=0;
        rcListPanel.jsp.getViewport().setViewPosition(pt);

        table.repaint();
    }
     catch (Exception e) {
        VJClient.ExceptionError("RCListTable.Search",e, ltable);
    }
    return 0;

}


/**
 * Puts the target row at the top of the viewport and scrolls fully left, then selects the single
 * cell. Positions outside the table throw and are reported.
 */
public void SetActivePosition(int row,int col) {

     try {
        Point pt = rcListPanel.jsp.getViewport().getViewPosition();
        Rectangle pos = table.getCellRect(row,col,true);
        
        pt.x=0;
        pt.y=pos.y;
        
      table.setColumnSelectionInterval(col, col);
      table.setRowSelectionInterval(row, row);
         rcListPanel.jsp.getViewport().setViewPosition(pt);
         rcListPanel.jsp.scrollRectToVisible(table.getCellRect(row, col, true)); 
        
    } catch (Exception e) {
        VJClient.ExceptionError("RCListTable.SetActivePosition",e);
    }
}

/**
 * Switches the panel to the other resource set. Only the search text is cleared here, without a
 * reload.
 */
public void ToggleResources() {
    try {
        
        if (theResources==thisProject.externalResources) rcListPanel.SetLocal();
        else rcListPanel.SetExternal();
        
        ResetSearch();
    } catch (Exception e) {
        VJClient.ExceptionError("RCListTable.ToggleResources",e);
    }
 }

/**
 * The panel's current resources are adopted first, so a toggle between local and external takes
 * effect here.
 */
public void Update() {

 try {

    theResources=rcListPanel.theResources;
    theResources.Load(false);

    // Replacing the model's data vector rebuilds the table's columns, which is why the widths
    // below are set again.
    data = theResources.td.tableData;
    VectorSubSet("",0);
    ((DefaultTableModel)table.getModel()).setDataVector(data, headings);
    
    table.doLayout();
    table.repaint();
    rcListPanel.local.repaint();
    
    // Widths are applied here at full worksheet width, while CreateTable uses 60% on unlocked
    // projects.
    String[] colNames = headingList.split(",");
    
    for (int col=0;col<colNames.length;col++) {
        TableColumn tc = table.getColumnModel().getColumn(col);
        int wsCol=theResources.td.FindColumn(colNames[col]);
        if (wsCol>-1)tc.setPreferredWidth(theResources.td.cp.lcolumn[wsCol].cwidth);
                
        }
}
 catch(Exception e){
     VJClient.ExceptionError("At RCListTable/Update", e,ltable);
 }
}

/**
 * The search text is compared with uppercased cell text, so the caller must pass it uppercased.
 * Rows that are not Vectors are never listed.
 */
public void VectorSubSet(String search) {   

    int row = 0;
    int col;
    String[] colNames = headingList.split(",");

      index.clear();
      for (int Element = 0; Element < data.size(); Element++) {
        Object o = data.get(Element);

        if (o.getClass()==Vector.class) {
            int lastCol = ((Vector)o).size();

            for (col=0;col<lastCol;col++) {
                Object p=((Vector)o).get(col);
                       // A null cell is treated as an empty string; it matches only an empty
                       // search.
                       if (p==null) p="";
                       if (p.getClass()==String.class) {
                        // Only the first matching cell matters; the break stops a row from being
                        // added twice.
                        if (((String)p).toUpperCase().indexOf(search) >= 0) {
                        index.add(new Integer(Element));
                        break;
                     }
                 }
            }
        }
    }
}

/**
 * Unlike the all-column version, this one keeps every row that cannot be tested. Rows whose cell
 * at col is not a String, Vector rows with no cell at col, and entries that are neither Vector nor
 * String[] are all listed.
 */
public void VectorSubSet(String search, int col) {

   try {
    int row = 0;
    String[] colNames = headingList.split(",");
      index.clear();
      for (int Element = 0; Element < data.size(); Element++) {
        Object o = data.get(Element);
        
        // An empty search lists every Vector row long enough to hold col. For example,
        // VectorSubSet("", 0) lists all rows except empty Vector rows and String[] rows too short
        // for the index.
        if (o.getClass()==Vector.class && ((Vector)o).size()>col ) {
            Object p=((Vector)o).get(col);
                   if (p==null) p="";
                   if (p.getClass() != String.class ||
                        search.length()<=0|| ((String)p).toUpperCase().indexOf(search) >= 0) {
                        index.add(new Integer(Element));
                    }
        }
        else {
              // String[] rows are matched against the raw cell text without uppercasing, so case
              // must match.
              if (o.getClass()==String[].class) {
                String p=((String[])o)[col];
                if (p==null) p="";
                    if (search.length()<=0 || p.indexOf(search) >= 0) {
                        index.add(new Integer(Element));  
                    }
              }
              else index.add(new Integer(Element));
        }
    }
   }
   catch (Exception e) {
       // A failure is reported, and index keeps whatever rows were added before it.
       VJClient.ExceptionError(e);
   }

}
// </editor-fold>
}
