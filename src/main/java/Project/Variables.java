/*
 * Keeps a project's table of global variables, as rows of code, description, unit and value, and
 * stores it in an object file together with the edit window's position, size and column widths.
 * The constructor loads the file and copies the result as the reset point. Edit opens a non-modal
 * table dialog; cell edits, key commands and the undo stack all act on the shared data vector. The
 * dialog's yes button saves and closes, and its no button prints. Add and GetValue set and read
 * values by code, and edits to a code or value set the project's rerate flag so recalculation runs
 * again.
 */
package Project;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import FileUtilities.FileUtilities_2;
import FileUtilities.ObjectFile;

import GUI.CCSDialog;

import General.Global;
import General.VJClient;

import Printing.PrintDocument;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import lwst.LTable;
import lwst.LWindow;
import lwst.Table;
import lwst.TableData;

/**
* Tasks and methods for managing global variable file<br><br>
* Tasks: Add/delete/edit/view global variables of a project<br> 
 */
public class Variables {
public Vector data;						// vector data for edited file
public Vector originalData;				// copy of loaded data (used for reset)
public Vector undoData = new Vector();  // undo data
/**
 * Holds the selected cell as a Point for each undo snapshot, at the same index as undoData.
 */
public Vector undoCellPointer = new Vector();  // pointer to selected cell
public Vector headingVector=Utilities.VectorList("Code,Description,Unit,Value");
/**
 * Index of the latest undo snapshot; -1 means no snapshot has been taken since Edit opened.
 */
public int undoPointer=-1;
public Project_2 thisProject;
public String fileName;
public String selectedVariable;			// currently selected variable
public ActionListener whichAction;
public CCSDialog dlg;					// dialog window
public boolean altered=false;						
public Dimension windowSize=null;
public Point location=null;
public String columnWidths=null;		// gui info for table
JTable table;

protected void finalize() throws Throwable
{
	try{
		if (Constants.debugMode) System.out.println("Finalizing Variables");
	}
	catch(Exception e){}
	finally{ super.finalize(); }
}

/**
 * Empties and nulls every vector, so methods that use data or the undo lists cannot be called
 * after this.
 */
public void dispose(){
	try{
		table=null;
		thisProject=null;
		if (data!=null) data.setSize(0);
		data=null;
		if (originalData!=null) originalData.setSize(0);
		originalData=null;
		if (undoData!=null) undoData.setSize(0);
		undoData=null;
		if (undoCellPointer!=null) undoCellPointer.setSize(0);
		undoCellPointer=null;
		if (headingVector!=null) headingVector.setSize(0);
		headingVector=null;
	}
	catch(Exception e){VJClient.ExceptionError("dispose()",e);}
}

public Variables(){}
/**
 * Constructor
 * 
 * @param proj the project class using the variable class 
 */
public Variables(Project_2 proj){
	thisProject=proj; // set pointer so we can refer to project variables within this package...
	// Load reads fileName, so the name must be set first.
	fileName=thisProject.SetProjectFileName("Variables");
	Load();
	// This snapshot is what Ctrl/Cmd+Alt+Z restores in the editor.
	originalData=Utilities.CopyVector(data);
} // constructor

public void Load() {
	try{
		// Default of Constants.maxVariables blank four-column rows, kept when no file exists.
		data= Utilities.CreateBlankVector(Constants.maxVariables, 4);
		if (FileUtilities_2.FileExists(fileName)){
			ObjectFile of=new ObjectFile(fileName,false);
			data= (Vector)of.Read();
			// A file may end right after the data vector; the window fields then stay null and get
			// the defaults below.
			if (!of.IsEOF()){
				location=(Point)of.Read();		  			// load screen location...
				windowSize=(Dimension)of.Read();  			// load screen size...
				columnWidths=of.ReadString(); 				// column widths..
			}
			of.Close();
		} 
		// Older three-column data gets a blank column inserted at position 2, so every row has
		// four columns.
		if (Utilities.GetNumberOfColumnsInVector(data)==3) //add a blank field where required
			Utilities.AddBlankColumnToVector(data,2);
	}
	catch(Exception e){
		VJClient.ExceptionError("",e,true); 
		// After a read failure the table falls back to blank rows.
		data= Utilities.CreateBlankVector(Constants.maxVariables, 4);
		}
	// These defaults apply when the file is missing, lacks window info, or failed to load.
	if (location==null) location=new Point(50,50);	
	if (windowSize==null) windowSize=new Dimension(600,400);
	if(columnWidths==null) columnWidths="100,400,50,125";
} // Load

public void Print(){
	try{
		String pageTitle="Global Variable Listing";
		int ct=0;
		PrintDocument pd=new PrintDocument(thisProject,pageTitle,'P',Constants.textFont,false);
		// Widths come from the on-screen table, so printing relies on the table created by Edit.
		pd.printColumnWidths.column=Table.GetIntColumnWidths(table);
	    pd.rowHeight=pd.fm.getAscent()+pd.fm.getDescent(); // height of row
	    pd.bodyStart =52; 			// start of real table
	    pd.bodyHeight =pd.pageDepth-pd.bodyStart-22;
	    // Example: pageDepth 842 gives bodyHeight 842-52-22=768; with rowHeight 16 that is 48-1=47
	    // rows per page.
	    int rowsPerPage=(pd.bodyHeight/pd.rowHeight)-1;
	    String[]headings={"",""}; 	// headings...
	    
	    // Three header rows of two columns each: a title or project detail on the left,
	    // right-justified company, date or currency on the right.
	    Object [][]titleData={ 
	    		{Convert.AttributedText(pageTitle,false,true,false),Convert.AttributedText("COMPANY: "+Global.accountName,Constants.right_justify)},
	    		{"PROJECT:"+pd.thisProject.title,Convert.AttributedText("DATE:"+Utilities.CurrentTime(),Constants.right_justify)},
	    		{"SubTitle:"+pd.thisProject.subTitle,Convert.AttributedText("Bid Currency:"+pd.thisProject.bidCurrency,Constants.right_justify)}
	    		};
	    JTable head=new JTable(titleData,headings);
	    head.setFont(pd.thisFont);
	    head.setShowHorizontalLines(false);
	    head.setShowVerticalLines(false);
	    // The column header is hidden so only the cells print.
	    head.getTableHeader().setVisible(false);	
	    
		String pageNumberPrefix="GV/";
		pd.PrintPages(null,head,headingVector,data,pageNumberPrefix,rowsPerPage);
		pd.Close(); 
	}
	catch(Exception e){VJClient.ExceptionError(e);}
	
} //Print

public boolean Save(){
	try{
		// The write order must match the read order in Load: data, location, size, widths.
		ObjectFile of=new ObjectFile(fileName,true);
		of.Write(data);
		of.Write(location);
		of.Write(windowSize);
		of.WriteString(columnWidths);
		of.Close();
		return true;
	}
	catch(Exception e){
		VJClient.ExceptionError("",e,true); 
		// Failures are reported and signalled by false.
		return false;
	}
} // Save()
	public void SaveForUndo()
	{
		// Advance first, then append when the pointer has passed the end, otherwise overwrite the
		// slot in place.
		undoPointer++;
		if (undoPointer>=undoData.size())
		{
			undoData.add(Utilities.CopyVector(data));
			undoCellPointer.add(Table.GetSelectedCell(table));
		}
		else
		{
			undoData.setElementAt(Utilities.CopyVector(data),undoPointer);
			undoCellPointer.setElementAt(Table.GetSelectedCell(table),undoPointer);
		}
	}

	public void Add(String vname, String val){
		// Drops the first and last characters, e.g. "[RATE]" becomes "RATE"; vname needs at least
		// two characters.
		String vn = vname.substring(1, vname.length()-1);  //trim ends...
		int rec= Utilities.Find(vn,data,0,0,true);
		// An existing code keeps its description and unit; only code and value are overwritten.
		if (rec>-1){
		  	((Vector)data.get(rec)).set(0, vn);
		  	((Vector) data.get(rec)).set(3, val);
		}
		else {
		  	// New rows have a blank description and unit.
		  	Vector newline= new Vector();
		  	newline.add(vn);
		  	newline.add("");
		  	newline.add("");
		  	newline.add(val);
	      	data.add(newline);
	    }
		altered=true;
		thisProject.doRerate=true;					// set so calc program will rerun recalc routines
	} // Add

	public String GetValue(String code) {
		Vector v;
		for (int ct =0; ct<data.size();ct++){
			v=(Vector) data.get(ct);
			// Code matching is exact and case-sensitive.
			if (((String)v.get(0)).equals(code)) {
					//if there is a single value to the code return that otherwise return it's aggregated value
					try {
						Object cell= Utilities.GetCell(data, ct, 3);
						// A value cell may hold a TableData object; its value column total is
						// returned as a string.
						if (cell.getClass().getName().endsWith("TableData"))
						  return Convert.DoubleToString(((TableData)cell).GetValueColumnTotal());
						else 
						  return (String)v.get(3);
					} 
					catch (Exception e) {return "";}
				}
		} //for
		// null means no row has this code, while "" means reading the matching row failed.
		return null;
	} // getValue
	/*
	 * shortcut to Edit method to bring up Variable window
	 */
	public void Edit(){
		Edit(null);
	}
	
	public void Edit(LWindow lw) {
		Table t= new Table();

	    // Only one editor per project: a second call brings the open dialog to the front.
	    if (thisProject.editVariableDialog!=null){ //already active
	    	thisProject.editVariableDialog.toFront();
	    	return;
	    }
	    //create the edit grid
	    undoPointer=-1;
	    // Undo history starts fresh on each opening.
	    undoData.clear();
	    undoCellPointer.clear();
		table = new JTable(data,headingVector){
		  public void setValueAt(Object value, int row, int column){
		    // Recalculation is triggered only when a code or value actually changes.
		    if (((column==0)  || (column==3)) // Code or value column?
		    	&& (!value.equals(getValueAt(row,column))))		// a change?
		    {
		    	thisProject.doRerate=true;	// set so calc program will rerun recalc routines
		    	thisProject.recalcMonitor.Recalculate(false);
		    }
		    if (column==0) // Code column 
		    {	
		    	// Codes are stored uppercase. Q, IJC, DJC and any code already in the project's dv
		    	// data are rejected by blanking the cell.
		    	value=((String)value).toUpperCase();
		        if (((String)value).equalsIgnoreCase("q"))
			    {
		        	JOptionPane.showMessageDialog(dlg,"'Q' is a protected program variable name");
			        value="";
			    }
		        if (((String)value).equalsIgnoreCase("ijc") ||
		        	((String)value).equalsIgnoreCase("djc"))
				{
		          JOptionPane.showMessageDialog(dlg,"'"+value+"' is a protected program variable name");
		          value="";
				}
		        if (Utilities.Find((String)value,thisProject.dv.data,0,0,true)>-1)
				{
		          JOptionPane.showMessageDialog(dlg,"'"+value+"' is already defined as a dynamic program variable");
		          value="";
				}
		        super.setValueAt(((String)value).toUpperCase(),row,column); 
		    }
		    else super.setValueAt(value,row,column); // do it
		  }
		  public void editingStopped(ChangeEvent ce)
		  {
		    // The snapshot is taken before the superclass commits the edit, so it holds the data
		    // as it was before the change.
		    SaveForUndo();
		    super.editingStopped(ce);
		  }
		};
		table.addKeyListener(new KeyAdapter() {
		    public void keyTyped(KeyEvent ke) {}
		    public void keyReleased(KeyEvent ke) {}
		    public void keyPressed(KeyEvent ke) {
		    	// Unmodified keys: Delete takes a snapshot and clears the selection; Enter appends
		    	// a blank four-column row.
		    	if (!ke.isControlDown() && !ke.isMetaDown() && !ke.isShiftDown() && !ke.isAltDown())
			    switch (ke.getKeyCode())
			    {
			    case KeyEvent.VK_DELETE:
			        SaveForUndo();
			        Table.DeleteSelection(table);
			        Table.ClearSelection(table);
			        if (table.getCellEditor()!=null) table.getCellEditor().cancelCellEditing();
			        break;
			      case KeyEvent.VK_ENTER:
			        ((DefaultTableModel)table.getModel()).addRow(Utilities.CreateBlankVector(4));
			        return;
			    }	    
			    // Ctrl/Cmd+Alt+Z pushes the current data as an undo entry and then reverts to the
			    // loaded copy, so the reset can itself be undone.
			    if ((ke.isControlDown() || ke.isMetaDown() )&& ke.isAltDown() && ke.getKeyCode()==KeyEvent.VK_Z)
			    {
			      // reset to the data as loaded
			      undoPointer++;
			      if (undoPointer>=undoData.size())
			    	  undoData.add(Utilities.CopyVector(data));
			      else undoData.setElementAt(Utilities.CopyVector(data),undoPointer);
			      if (undoPointer>=undoCellPointer.size())
			    	  undoCellPointer.add(Table.GetSelectedCell(table));
			      else undoCellPointer.setElementAt(Table.GetSelectedCell(table),undoPointer);
			      data=Utilities.CopyVector(originalData);
			      ((DefaultTableModel)table.getModel()).setDataVector(data,headingVector);
			      ((DefaultTableModel)table.getModel()).fireTableDataChanged();
			      Table.SetColumnWidths(table, columnWidths);
			      Table.SelectCell(table,new Point(0,0));
			      return;
			    }
			    // All remaining commands need Ctrl or Meta without Alt.
			    if (!(ke.isControlDown() || ke.isMetaDown()) || ke.isAltDown()) return;  
			    // rest require CTRL|META before going here
			    switch (ke.getKeyCode())
			    {
			      case KeyEvent.VK_C:
			        Table.CopyToClipboard(table, false);
			        if (table.getCellEditor()!=null) table.getCellEditor().cancelCellEditing();
			        break;
			      case KeyEvent.VK_X:
			        SaveForUndo();
			        Table.CopyToClipboard(table,true);
			        Table.DeleteSelection(table);
			        Table.ClearSelection(table);
			        if (table.getCellEditor()!=null) table.getCellEditor().cancelCellEditing();
			        break;
			      case KeyEvent.VK_V:
			        SaveForUndo();
			        Table.PasteFromClipboard(table);
			        Table.ClearSelection(table);
			        if (table.getCellEditor()!=null) table.getCellEditor().cancelCellEditing();
			        break;
			      case KeyEvent.VK_Z:
			      {
			        // Shift gives redo. The next slot is swapped with the current data, so a later
			        // undo can swap it back.
			        if (ke.isShiftDown())
			          {
			            if (undoPointer<undoData.size()-1) // any?
			            {
			              Vector temp=Utilities.CopyVector(data);
			              undoPointer++;
			              data=(Vector)undoData.get(undoPointer);
			              undoData.setElementAt(temp,undoPointer);
			    	      ((DefaultTableModel)table.getModel()).setDataVector(data,headingVector);
			    	      ((DefaultTableModel)table.getModel()).fireTableDataChanged();
			    	      Table.SetColumnWidths(table, columnWidths);
			    	      Table.SelectCell(table,(Point)undoCellPointer.get(undoPointer));
			    	    }
			          }
			          else if (undoPointer>=0)
			          {
			            Vector temp=Utilities.CopyVector(data);
			            data=(Vector)undoData.get(undoPointer);
			            undoData.setElementAt(temp,undoPointer);
			            ((DefaultTableModel)table.getModel()).setDataVector(data,headingVector);
			            undoPointer--;
			    	    ((DefaultTableModel)table.getModel()).fireTableDataChanged();
			    	    Table.SetColumnWidths(table, columnWidths);
			    	    // The cell is taken from pointer+1, the slot just swapped.
			    	    Table.SelectCell(table,(Point)undoCellPointer.get(undoPointer+1));
			          } 
			        // Cancelling an active editor stops a half-typed value from being written over
			        // the restored data.
			        if (table.getCellEditor()!=null) table.getCellEditor().cancelCellEditing();
			        break;
			      }
			      default: // unknown
			    }  
			  } // keyPressed
		});
		t.SelectCell(table,new Point(0,0));
		// The dialog opens with the saved column widths.
		dlg=new LTable().Edit(table, "Global Variables Listing", 
			  			thisProject.jobCode,
			  			thisProject.jobCode + " - Editing Global Variables", 
			  			null,null,
			  			columnWidths);
		table.setAutoResizeMode(table.AUTO_RESIZE_OFF);
		thisProject.editVariableDialog=dlg;
		dlg.yesButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				location=dlg.getLocationOnScreen();  	// remember location on screen for next time...
				windowSize=dlg.getSize(); 				// remember screen size
				TableColumnModel tm=table.getColumnModel();
				StringBuffer buff=new StringBuffer();
				// Widths are joined with a trailing comma, e.g. "100,400,50,125,".
				for (int ct=0;ct < 4; ct++){
					buff.append(tm.getColumn(ct).getWidth());
					buff.append(",");
				}
				columnWidths=buff.toString();
				Save();									// save data table etc.
				dlg.dispose();
				// The project's recalcMonitor is reactivated once the table is saved.
				thisProject.recalcMonitor.Activate(true);
				// Clearing this lets the next Edit call open a new dialog.
				thisProject.editVariableDialog=null; 	// signal that we've closed the window
			}
		});
		// The no button is repurposed to print the listing.
		Utilities.RemoveComponentListeners(dlg.noButton);
	    dlg.noButton.addMouseListener(new MouseAdapter(){
		    public void mouseClicked(MouseEvent ae){
				try {Print();}
				catch(Exception e){};
			}
	    });
	    dlg.setModal(false);
	    // Saved size and position are clamped to the usable screen. Example: a 600-wide window
	    // saved at x=1200 on a 1280-wide area at x=0 moves to min(1200,680)=680.
	    Rectangle wrect=Utilities.GetSystemBounds();  // 'usable' area of screen
	  	int mwidth=Math.min(windowSize.width,wrect.width);
	  	int mdepth=Math.min(windowSize.height,wrect.height-50);
	  	int mxpos=Math.min(location.x,wrect.x+wrect.width-mwidth);
	  	int mypos=Math.min(location.y,wrect.y+wrect.height-mdepth);
	  	mxpos=Math.max(mxpos,wrect.x);
	  	mypos=Math.max(mypos,wrect.y);
	  	
	    dlg.setSize(mwidth,mdepth);
	    dlg.setLocation(mxpos,mypos);
	    dlg.setAlwaysOnTop(true);			// keep this dialog on top
	    dlg.setVisible(true);
	    
	    
	} // Edit
} // la class
