/*
 * Shows and edits a four-column list of variables (Code, Description, Unit, Value) belonging to
 * the worksheet `ws`, as a tab in the left pane of a split pane. The inner table edits
 * `ws.td.tableVariables.data` in place, keeps its own snapshot-based undo and redo, and reacts to
 * keyboard shortcuts and dropped tab-separated text. A cell can hold a TableData workup sheet
 * instead of text. Such cells show a computed total, cannot be edited in the grid, and open in
 * their own LWindow through EditWUS. EditWUS registers the sheet in `ws.tableList` and links it
 * back through `masterWS`. Changes to codes or values flag the project for rerating, and value
 * changes recalculate the worksheet.
 */
package Panels;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.VJClient;

import Menus.PopupMenu;

import Project.Project_2;

import Tables.EWSTable;
import Tables.WUSTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import lwst.JTableTransferHandler;
import lwst.LWindow;
import lwst.Table;
import lwst.TableData;
import lwst.TableVariables;

public class VariablesListPanel extends JPanel
{
	public	JTable table;
	public	Project_2 thisProject;
	public	JScrollPane jsp;
	public	EWSTable ws;
	public	JSplitPane splitPane;
	public	JTableTransferHandler theTransferHandler;
	public	JButton add;
	public	JButton subtract;
	/**
	 * Needs `lt.td` to be non-null and the split pane's left component to be a JTabbedPane. Any
	 * exception during construction is reported and leaves the panel partly built.
	 */
	public	VariablesListPanel (Project_2 proj, JSplitPane split, EWSTable lt)
	{
		try
		{
			thisProject = proj;
			ws = lt;
			splitPane = split;

			if (ws.td.tableVariables == null)
				ws.td.tableVariables = new TableVariables ();
			if (ws.td.tableVariables.data == null || ws.td.tableVariables.data.size () < 1)
				ws.td.tableVariables.data = Utilities.CreateBlankVector (Constants.maxVariables, 4);
			// Tops up existing but short data with blank four-column rows until it reaches
			// Constants.maxVariables, so the grid always offers at least that many lines.
			while (ws.td.tableVariables.data.size () < Constants.maxVariables)
			{
				Vector v = new Vector ();
				v.add ("");
				v.add ("");
				v.add ("");
				v.add ("");
				ws.td.tableVariables.data.add (v);
			}

			// The JTable(Vector, Vector) model keeps the passed Vector, so edits through the grid
			// change the worksheet's stored variables directly.
			table = new VariablesTable (ws.td.tableVariables.data, Utilities.VectorList ("Code,Description,Unit,Value"));

			setLayout (new BorderLayout ());

			jsp = new JScrollPane (table);
			add (jsp, BorderLayout.CENTER);

			JPanel jp = new JPanel ();
			jp.setPreferredSize (new Dimension (0, 30));
			add = GUI_2.AddButton (jp, 0, 0, 25, 25, Constants.images + "Add.gif");
			add.addMouseListener (new MouseAdapter ()
			{
				public void mouseClicked (MouseEvent e)
				{
					InsertRow ();
				}
			});
			subtract = GUI_2.AddButton (jp, 0, 0, 25, 25, Constants.images + "Subtract.gif");
			subtract.addMouseListener (new MouseAdapter ()
			{
				public void mouseClicked (MouseEvent e)
				{
					// Removal is refused when fewer than two rows remain, so the table is never
					// emptied. Afterwards the selection is clamped to the new last row: removing
					// index 9 of 10 rows leaves 9 rows, and min(9, 8) selects index 8.
					int currentRow = table.getSelectedRow ();
					if (((DefaultTableModel)table.getModel ()).getRowCount () < 2)
						return;
					((DefaultTableModel)table.getModel ()).removeRow (currentRow);
					currentRow = Math.min (currentRow, table.getRowCount () - 1);
					table.setRowSelectionInterval (currentRow, currentRow);
					table.doLayout ();
					table.repaint ();
				}
			});


			add (jp, BorderLayout.SOUTH);

			setVisible (true);
			((JTabbedPane)(splitPane.getLeftComponent ())).addTab ("RCList", this);
			if (ws.td.lus != null)
				splitPane.setDividerLocation (ws.td.lus.sliderPosition);
		}
		catch (Exception e)
		{
			VJClient.ExceptionError ("At RCListPanel", e);
		}
	}
	/**
	 * Into an empty model it appends a row padded with one empty string per column. Otherwise it
	 * inserts the blank row at the selected index, pushing the selected row down.
	 */
	public	void InsertRow ()
	{
		Vector lineVector = Utilities.CreateBlankVector (4);

		if (((DefaultTableModel)table.getModel ()).getRowCount () < 1)
		{
			for (int ct = 0; ct < ((DefaultTableModel)table.getModel ()).getColumnCount (); ct++)
				lineVector.add ("");
			((DefaultTableModel) table.getModel ()).addRow (lineVector);
		}
		else
		{
			lineVector.add ("");
			((DefaultTableModel)table.getModel ()).insertRow (table.getSelectedRow (), lineVector);
		}
		table.doLayout ();
		table.repaint ();
	}
	/**
	 * JTable over the variable rows that adds undo and redo, clipboard and delete shortcuts, text
	 * drag-and-drop, and special reading, writing and rendering for TableData cells.
	 */
	class VariablesTable extends JTable
	{
		public	Vector data;
		/**
		 * Copy taken at construction; Ctrl+Alt+Z restores a fresh copy of it.
		 */
		public	Vector originalData;
		/**
		 * undoData holds table snapshots, and undoCellPointer holds the cell selected when each
		 * snapshot was saved. undoPointer is the index of the newest entry still to undo, and -1
		 * when none remains.
		 */
		public	Vector undoData = new Vector ();
		public	Vector undoCellPointer = new Vector ();
		public	Vector headingVector;
		public	int undoPointer = -1;
		/**
		 * Widths saved by SaveColumnWidths and reapplied by RestoreColumnWidths around operations
		 * that clear or rebuild cells.
		 */
		String	columnWidths;
		public VariablesTable (Vector d, Vector h)
		{
			super (d, h);
			headingVector = h;
			data = d;
			originalData = Utilities.CopyVector (d);
			Utilities.RemoveComponentKeyListeners (this);
			addKeyListener (new KeyAdapter ()
			{
				public void keyPressed (KeyEvent ke)
				{
				}
				public void keyTyped (KeyEvent ke)
				{
				}
				public void keyReleased (KeyEvent ke)
				{
					// Ctrl+Alt+Z reverts the table to its original data
					if ((ke.isControlDown () || ke.isMetaDown ()) && ke.isAltDown () && ke.getKeyCode () == KeyEvent.VK_Z)
					{
						// The current contents are pushed into the history before reverting, so
						// Ctrl+Z can return to them. The worksheet's variable data is repointed
						// because setDataVector swaps in the new Vector.
						undoPointer += 1;
						if (undoPointer >= undoData.size ())
							undoData.add (Utilities.CopyVector (data));
						else
							undoData.setElementAt (Utilities.CopyVector (data), undoPointer);
						data = Utilities.CopyVector (originalData);
						((DefaultTableModel)table.getModel ()).setDataVector (data, headingVector);
						ws.td.tableVariables.data = data;
						((DefaultTableModel)table.getModel ()).fireTableDataChanged ();
						Table.SelectCell (table, new Point (0,0));
					}
					else if (! ke.isControlDown () && ! ke.isMetaDown () && ! ke.isShiftDown () && ! ke.isAltDown ())
					{
						switch (ke.getKeyCode ())
						{
							// Snapshots for undo, blanks the selected cells and clears the
							// selection while keeping the column widths. An open editor is
							// cancelled so it cannot write its old text back.
							case KeyEvent.VK_DELETE:
								SaveColumnWidths ();
								SaveForUndo ();
								Table.DeleteSelection (table);
								Table.ClearSelection (table);
								RestoreColumnWidths ();
								if (table.isEditing ())
									table.getCellEditor ().cancelCellEditing ();
								return;
							default:
								break;
						}
					}
					else if ((ke.isControlDown () || ke.isMetaDown ()) && ! ke.isAltDown ())
					{
						switch (ke.getKeyCode ())
						{
							// Ctrl+Down in view column 3 opens the cell's workup sheet or offers
							// to create one, placing the popup relative to the key event's
							// component.
							case KeyEvent.VK_DOWN:
								if (table.getSelectedColumn () == 3)
									EditWUS (table.getSelectedRow (), 3, true, ke);
								break;
							// Copies before deleting, so the clipboard holds the text that is
							// about to be blanked.
							case KeyEvent.VK_X:
								SaveColumnWidths ();
								SaveForUndo ();
								Table.CopyToClipboard (table, true);
								Table.DeleteSelection (table);
								Table.ClearSelection (table);
								RestoreColumnWidths ();
								if (table.isEditing ())
									table.getCellEditor ().cancelCellEditing ();
								break;
							case KeyEvent.VK_C:
								Table.CopyToClipboard (table, false);
								if (table.isEditing ())
									table.getCellEditor ().cancelCellEditing ();
								break;
							// The selected cell is remembered and reselected after pasting.
							case KeyEvent.VK_V:
								Point p = Table.GetSelectedCell (table);
								SaveForUndo ();
								Table.PasteFromClipboard (table);
								Table.SelectCell (table, p);
								if (table.isEditing ())
									table.getCellEditor ().cancelCellEditing ();
								break;
							// Undo and redo swap the live data with the stored snapshot, so the
							// slot then holds the state just left. Example: after two saves,
							// undoPointer is 1 with snapshots S0 and S1 and live data C. Ctrl+Z
							// stores C in slot 1, shows S1 and sets the pointer to 0. Ctrl+Shift+Z
							// then raises the pointer to 1, shows C and puts S1 back in slot 1.
							case KeyEvent.VK_Z:
								if (ke.isShiftDown ())
								{
									if (undoPointer < undoData.size () - 1)
									{
										Vector temp = Utilities.CopyVector (data);
										undoPointer += 1;
										data = (Vector)undoData.get (undoPointer);
										undoData.setElementAt (temp, undoPointer);
										((DefaultTableModel)table.getModel ()).setDataVector (data, headingVector);
										ws.td.tableVariables.data = data;
										((DefaultTableModel)table.getModel ()).fireTableDataChanged ();
										Table.SelectCell (table, ((Point)undoCellPointer.get (undoPointer)));
									}
								}
								else if (undoPointer >= 0)
								{
									Vector temp = Utilities.CopyVector (((DefaultTableModel)table.getModel ()).getDataVector ());
									SaveColumnWidths ();
									data = Utilities.CopyVector ((Vector)undoData.get (undoPointer));
									undoData.setElementAt (temp, undoPointer);
									((DefaultTableModel)table.getModel ()).setDataVector (data, headingVector);
									ws.td.tableVariables.data = data;
									undoPointer -= 1;
									((DefaultTableModel)table.getModel ()).fireTableDataChanged ();
									RestoreColumnWidths ();
									Table.SelectCell (table, ((Point)undoCellPointer.get (undoPointer + 1)));
								}
								if (table.isEditing ())
									table.getCellEditor ().cancelCellEditing ();
							default:
								break;
						}
					}
					// Checked after the modifier branches, on its own. Ctrl+T cycles the left
					// pane's tabs, wrapping from the last tab to the first, and Ctrl+Right moves
					// focus to the worksheet's table.
					if (ke.isControlDown () && ke.getKeyCode () == KeyEvent.VK_T)
					{
						JTabbedPane tp = (JTabbedPane)splitPane.getLeftComponent ();
						if (tp.getSelectedIndex () == tp.getTabCount () - 1)
							tp.setSelectedIndex (0);
						else
							tp.setSelectedIndex (tp.getSelectedIndex () + 1);
					}
					if (ke.getKeyCode () == KeyEvent.VK_RIGHT && ke.isControlDown ())
					{
						ws.table.requestFocus ();
					}
				}
			});

			// While dragging, the cell under the pointer becomes the selection, so the drop lands
			// at the pointer.
			dtl = new DropTargetAdapter ()
			{
				public void dragOver (DropTargetDragEvent de)
				{
					Point pt = de.getLocation ();
					int row = table.rowAtPoint (pt);
					int col = table.columnAtPoint (pt);
					table.setRowSelectionInterval (row, row);
					table.setColumnSelectionInterval (col, col);
				}
				public void dragExit (DropTargetEvent de)
				{
				}
				public void drop (DropTargetDropEvent de)
				{
					de.acceptDrop (de.getDropAction ());
					try
					{
						Transferable t = de.getTransferable ();
						if (t.isDataFlavorSupported (DataFlavor.stringFlavor))
						{
							String text = (String)t.getTransferData (DataFlavor.stringFlavor);

							// The selected cell is the drop origin. Text is split into lines after
							// normalising line endings, and each line is split on tabs with its
							// first field lowercased. A line with exactly one field per column,
							// dropped on column 0, is inserted as a new row at srow + row. Any
							// other line overwrites cells from the selected column, dropping
							// fields past the last column. Example: two four-field lines dropped
							// on row 5, column 0 insert rows 5 and 6.
							int srow = table.getSelectedRow ();
							int scol = table.getSelectedColumn ();
							text = text.replaceAll ("\r\n", "\n");
							text = text.replaceAll ("\r", "\n");
							String[] lines = text.split ("\n");

							for (int row = 0; row < lines.length; row++)
							{
								String[] fields = lines[row].split ("\t");
								fields[0] = fields[0].toLowerCase ();
								if (fields.length == table.getColumnCount () && scol == 0)
									((DefaultTableModel)table.getModel ()).insertRow (srow + row, fields);
								else
								{
									for (int col = 0; col < fields.length; col++)
										if (col + scol < table.getColumnCount ())
											table.setValueAt (fields[col], row + srow, col + scol);
								}
							}
						}
					}
					catch (Exception e)
					{
						VJClient.ExceptionError ("Utilities.Edit" , e);
					}
				}
			};
			setDragEnabled (true);
			setDropTarget (new DropTarget (this, dtl));
			setFont (Constants.systemFont);
			getTableHeader ().setFont (Constants.systemFont);
			// Widths for Code, Description, Unit and Value, in that order.
			Table.SetColumnWidths (this, "60,200,25,125");
			setColumnSelectionInterval (0, 0);
			setRowSelectionInterval (0, 0);
			// The custom renderer marks cells that hold TableData.
			setDefaultRenderer (Object.class, new CellRenderer ());
			setSelectionBackground (Color.lightGray);
			setSelectionForeground (Color.black);
			setCellSelectionEnabled (true);
		}
	    DropTargetAdapter dtl;
		public	void SaveColumnWidths ()
		{
			columnWidths = Table.GetColumnWidths (this);
		}
		public	void RestoreColumnWidths ()
		{
			Table.SetColumnWidths (this, columnWidths);
		}
		/**
		 * Snapshots before the edit is committed, so Ctrl+Z returns to the value that was there
		 * before the edit.
		 */
		public	void editingStopped (ChangeEvent ce)
		{
			SaveForUndo ();
			super.editingStopped (ce);
		}
		/**
		 * Ignores writes into TableData cells and writes that would not change the value. A code
		 * of "q", in either case, is refused with a message and stored as empty. A change to
		 * column 0 or 3 flags the project for rerating. A column 3 change also recalculates the
		 * worksheet's variables and model and refreshes this grid. Every accepted write marks the
		 * worksheet data as altered.
		 */
		public	void setValueAt (Object v, int row, int col)
		{
			Object value = (Object)v;
			if (IsTableData (row, col)) return;
			if (v.equals (getValueAt (row,col))) return;
			if (col == 0 && ((String)value).equalsIgnoreCase ("q"))
			{
				JOptionPane.showMessageDialog (splitPane, "'Q' is a protected variable name");
				value = "";
			}
			super.setValueAt (value, row, col);
			if (col == 0 || col == 3)
			{
				thisProject.doRerate = true;
				if (col == 3)
				{
					ws.RecalculateVariables ();
					ws.tableModel.Recalculate ();
					((DefaultTableModel)table.getModel ()).fireTableDataChanged ();
				}
			}
			ws.td.SetAsAltered ();
		}
		/**
		 * Advances undoPointer and stores a copy of the model data, plus the selected cell, at
		 * that index. An existing slot is reused when the pointer is inside the history.
		 */
		public	void SaveForUndo ()
		{
			undoPointer += 1;
			if (undoPointer >= undoData.size ())
			{
				undoData.add (Utilities.CopyVector (((DefaultTableModel) table.getModel ()).getDataVector ()));
				undoCellPointer.add (Table.GetSelectedCell (table));
			}
			else
			{
				undoData.setElementAt (Utilities.CopyVector (((DefaultTableModel) table.getModel ()).getDataVector ()), undoPointer);
				undoCellPointer.setElementAt (Table.GetSelectedCell (table), undoPointer);
			}
		}
		/**
		 * Reads straight from ws.td.tableVariables.data using the model column, so the grid
		 * follows the worksheet's current Vector. A TableData cell shows its value-column total
		 * divided by its wsFactor, e.g. a total of 1200 with factor 12 shows 100 as a string. Any
		 * failure yields null.
		 */
		public	Object getValueAt (int row, int col)
		{
			Object o;
			TableData btd;
			try
			{
				o = Utilities.GetCell (ws.td.tableVariables.data, row, table.convertColumnIndexToModel (col));
				if (IsTableData (o))
				{
					btd = (TableData)o;
					return Convert.DoubleToString (btd.GetValueColumnTotal () / btd.btd.wsFactor);
				}
				return o;
			}
			catch (Exception e)
			{
			}
			return null;
		}
		/**
		 * TableData cells cannot be edited here; they are reached through EditWUS instead.
		 */
		public	boolean isCellEditable (int r, int c)
		{
			return ! IsTableData (r, c);
		}
	}
	/**
	 * Selected cells render light gray and others white. Cells holding TableData override both
	 * with white text on black.
	 */
	class CellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent (	JTable table,
															Object value,
															boolean isSelected,
															boolean hasFocus,
															int row,
															int column)
		{
			try
			{
				if (isSelected)
				{
					setBackground (Color.lightGray);
					setForeground (Color.black);
				}
				else
				{
					setBackground (Color.white);
					setForeground (Color.black);
				}
				if (IsTableData (row, column))
				{
					setBackground (Color.BLACK);
					setForeground (Color.white);
				}
				return super.getTableCellRendererComponent (	table, value, isSelected, hasFocus, row, column);
			}
			catch (Exception e)
			{
				VJClient.ExceptionError (e);
				return null;
			}
		}
	}
	/**
	 * Type 3 builds a quantity sheet from quantityDefaults; any other type builds a cost sheet
	 * from costDefaults. A missing defaults file is first created by copying the project's
	 * rateparms file. The new TableData, with an empty dataFilename, is stored through the table's
	 * setValueAt, so its recalculation rules apply. Returns true whenever it completes.
	 */
	public	boolean CreateWUS (int row, int wsCol, int type)
	{
		String id;
		int wsType;
		String	parmfile;
		wsType = type;
		switch (type)
		{
			case 3:
				id = "QWUS";
				parmfile = "quantityDefaults";
				break;
			default:
				id = "CWUS";
				parmfile = "costDefaults";
				break;
		}

		id += " r=" + row + "c=" + wsCol;
		if (! FileUtilities_2.FileExists (thisProject.SetProjectFileName (parmfile)))
			FileUtilities_2.CopyFile (thisProject.SetProjectFileName ("rateparms"), thisProject.SetProjectFileName (parmfile));
		TableData td = new TableData (null, thisProject.SetProjectFileName (parmfile));
		td.btd.moduleType = wsType;
		td.dataFilename = "";
		table.setValueAt (td, row, table.convertColumnIndexToView (wsCol));
		return true;
	}
	/**
	 * If the cell already holds a sheet, that sheet is opened. Otherwise it acts only when create
	 * is true and the cell text is empty, showing a popup at the cell with the cost entry
	 * preselected. Each popup choice creates the matching sheet and opens it. Returns null except
	 * when an existing sheet was opened, because a new sheet's window is built later by the popup
	 * action.
	 */
	public	LWindow EditWUS (final int row, final int wsCol, boolean create, final KeyEvent ke)
	{
		try
		{
			boolean done = false;
			if (IsTableData (row, wsCol))
				return EditWUS (row, wsCol);
			if (((String)table.getValueAt (row, wsCol)).length () > 0 || ! create)
				return null;

			String[] prompts = {"Qty Workup Sheet", "Cost Workup Sheet"};
			ActionListener[] actions = {new ActionListener ()
			{
				public void actionPerformed (ActionEvent ae)
				{
					CreateWUS (row, wsCol, Constants.qwus_fl);
					EditWUS (row, wsCol);
				}
			},
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent ae)
				{
					CreateWUS (row, wsCol, Constants.cwus_fl);
					EditWUS (row, wsCol);
				}
			}};
			PopupMenu pum = new PopupMenu (prompts, actions);
			pum.getSelectionModel ().setSelectedIndex (1);
			Rectangle cellRect = table.getCellRect (row, table.convertColumnIndexToView (wsCol), true);
			pum.show (ke.getComponent (), cellRect.x, cellRect.y);
		}
		catch (Exception e)
		{
			VJClient.ExceptionError (e);
		}
		return null;
	}
	/**
	 * When ParentWindow returns a window, it is brought to the front and focused instead of
	 * opening a second one. Otherwise a WUSTable window is built, with an RC list tab when the
	 * sheet has an RC column or RC cost function, and a Templates tab.
	 */
	public	LWindow EditWUS (int row, int wsCol)
	{
		String id;
		LWindow lw;
		int modelCol;

		modelCol = table.convertColumnIndexToView (wsCol);
		id = "WUS r=" + row + "c=" + wsCol;
		Object o = Utilities.GetCell (ws.td.tableVariables.data, row, wsCol);
		lw = ((TableData)o).ParentWindow ();
		if (lw != null)
		{
			lw.toFront ();
			lw.ltable.table.requestFocusInWindow ();
			return lw;
		}

		String title = thisProject.jobCode + " - Cost Workup Sheet";
		WUSTable wt = new WUSTable (thisProject,(TableData)o);
		final WSTopPanel tp = new WSTopPanel (thisProject, 90, wt);

		thisProject.localResources.Load (false);
		if (wt.td.btd.moduleType == Constants.qwus_fl)
			title += " - Quantity";
		else
			title += " - Cost";
		title += " Workup Sheet";
		// Close undoes the registration made below: it clears masterWS, removes the sheet from
		// ws.tableList and refreshes this grid so the cell's total is redrawn.
		lw = new LWindow (null, title, tp, wt, new WSBottomPanel (wt, 25))
		{
			public	void Close ()
			{
				ltable.td.masterWS = null;
				VariablesListPanel.this.ws.tableList.Remove (ltable);
				((DefaultTableModel)VariablesListPanel.this.table.getModel ()).fireTableDataChanged ();
			}
		};

		ws.tableList.Add (wt);


		if (wt.td.cp.RCColumn > -1 || wt.RCCostFunctionExists ())
		{
			wt.rcListPanel = new RCListPanel (thisProject, lw.splitPane, wt);
			if (thisProject.initiallyShowRCListPanel && lw.splitPane.getDividerLocation () == 0)
				lw.splitPane.setDividerLocation (150);
		}

		TemplatesPanel templatesPanel = new TemplatesPanel (thisProject, lw.splitPane, wt);
		((JTabbedPane)(lw.splitPane.getLeftComponent ())).addTab ("Templates", templatesPanel);

		((JTabbedPane)(lw.splitPane.getLeftComponent ())).setSelectedIndex (0);

		lw.setVisible (true);
		wt.editable = ws.editable;


		// Focus returns to this table with the cell in column 3 reselected, so keyboard work
		// continues here while the sheet window stays open.
		table.requestFocusInWindow ();
		table.setRowSelectionInterval (row, row);
		table.setColumnSelectionInterval (3,3);

		wt.td.masterWS = ws.td;
		return lw;
	}
	/**
	 * Converts the view column to a model column before reading the stored cell.
	 */
	public	boolean IsTableData (int row, int col)
	{
		return IsTableData (Utilities.GetCell (ws.td.tableVariables.data, row, table.convertColumnIndexToModel (col)));
	}
	/**
	 * Matches any object whose class name ends in "TableData". Null, or any exception, gives
	 * false.
	 */
	public	boolean IsTableData (Object o)
	{
		try
		{
			return (o.getClass ().getName ().endsWith ("TableData"));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
