/*
 * Handles mouse presses on a table header. A plain single click selects the whole column, and
 * Shift extends the existing selection. A popup trigger or a Ctrl-click opens a column menu built
 * from submenus and commands. That menu is offered only when the table data, global worksheet
 * permissions and the table itself all allow the column to be modified. Menu entries and their
 * ActionListeners are two parallel arrays matched by index.
 */
package Tables;

import Common.Convert;
import Common.LMessage;

import General.Global;

import Menus.AlignmentMenu;
import Menus.CompletedMenu;
import Menus.DataEntryMenu;
import Menus.DataTypeMenu;
import Menus.OptionsMenu;
import Menus.PopupMenu;
import Menus.PrecisionsMenu;
import Menus.UnhideColumnMenu;
import Menus.WorkUpSheetTypeMenu;

import Project.Project_2;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lwst.LTable;

public class TableHeaderMouseListener extends MouseAdapter
{
/**
 * The table whose header this listener handles; selection, permissions and menu targets all come
 * from it.
 */
public LTable ltable;
public Project_2 thisProject;

public TableHeaderMouseListener (Project_2 proj, LTable lt)
	{
	ltable = lt;
	thisProject = proj;
	}

//-----------------------------------------------------------------------------------------------------
public void mousePressed (MouseEvent evt)
	{
	// Both press and release are forwarded because AWT reports isPopupTrigger on press on some
	// platforms and on release on others.
	CheckForPopup (evt);
	}

//-----------------------------------------------------------------------------------------------------
public void mouseReleased (MouseEvent evt)
	{
	CheckForPopup (evt);
	}

//-----------------------------------------------------------------------------------------------------
public void CheckForPopup (MouseEvent evt)
	{

	if (!evt.isPopupTrigger () && !evt.isControlDown ())
		{
		// Double clicks and other multi-clicks do nothing on this path.
		if (evt.getClickCount() != 1)
			return;

		Point x = evt.getPoint ();
		int wcolumn = ltable.table.getTableHeader ().columnAtPoint (x);
		if (wcolumn < 0)
			return;
		int mods = evt.getModifiers ();
		// 1 is the value of InputEvent.SHIFT_MASK: without Shift the selection is cleared first;
		// with Shift the column is added to the current selection.
		int smask = 1;

		// shift select
		if ((mods & smask) == 0)
			ltable.table.clearSelection ();

		ltable.table.addColumnSelectionInterval (wcolumn, wcolumn);
		// Selects every row so the whole column is highlighted; an empty table is skipped because
		// the interval 0 to -1 would be invalid.
		if (ltable.td.tableData.size () > 0)
			ltable.table.addRowSelectionInterval (0, ltable.td.tableData.size () - 1);
		return;
		}

	int wcolumn = ltable.table.getTableHeader ().columnAtPoint (evt.getPoint ());	// table order (normalised)
	if (wcolumn < 0)
		return;
	// Column definitions in lcolumn are indexed by model position, so a view index has to be
	// converted after columns are moved or hidden.
	int wsCol = ltable.table.convertColumnIndexToModel (wcolumn);	// arraylist order

	if (!ltable.td.btd.modifiable || !Global.CanModifyWorksheetStructure () || !ltable.CanModifyColumn (wsCol))
		{
		LMessage.NotModifiable (ltable.lwindow);
		return;
		}

	// The table is marked altered as soon as the menu opens, before any command is chosen.
	ltable.td.SetAsAltered ();

	DataTypeMenu dataType = new DataTypeMenu ();
	dataType.MakeMenu (ltable.td.cp.lcolumn[wsCol], ltable.td);
	OptionsMenu options = new OptionsMenu ();
	options.MakeMenu (ltable.td.cp.lcolumn[wsCol], ltable);
	PrecisionsMenu precisionsMenu = new PrecisionsMenu ();
	precisionsMenu.MakeMenu (ltable.td.cp.lcolumn[wsCol], ltable);
	AlignmentMenu alignmentMenu = new AlignmentMenu ();
	alignmentMenu.MakeMenu (ltable.td.cp.lcolumn[wsCol], ltable);
	DataEntryMenu dataEntryMenu = new DataEntryMenu ();
	dataEntryMenu.MakeMenu (ltable.td.cp.lcolumn[wsCol], ltable);
	WorkUpSheetTypeMenu wusTypeMenu = new WorkUpSheetTypeMenu ();
	wusTypeMenu.MakeMenu (ltable.td.cp.lcolumn[wsCol]);
	UnhideColumnMenu unhideMenu = new UnhideColumnMenu ();
	unhideMenu.MakeMenu (ltable.tableModel);
	CompletedMenu completedMenu = new CompletedMenu ();
	completedMenu.MakeMenu (ltable);


	// The entries of mList and alList are matched by position: for example, entry 6 "Rename
	// Column" pairs with the rename listener, and null listeners stand beside submenus that handle
	// their own actions.
	Object[] mList =
	{dataType,
	precisionsMenu,
	alignmentMenu,
	dataEntryMenu,
	wusTypeMenu,
	options,
	"Rename Column",
	"Edit Formula",
	"Is ValueColumn():"
			+ Convert.BooleanToString (wsCol == ltable.td.ValueColumn ()),
	unhideMenu,
	"Reset ALL Columns",
	"Reset Column WUS Type",
	completedMenu
	};

	ActionListener[] alList =
	{null,
	null,
	null,
	null,
	null,
	null,

	new ActionListener ()
		{	// rename column

		public void actionPerformed (ActionEvent ae)
			{
			String newHeading =
					LMessage.Request (ltable.lwindow, "Enter the NEW Column Name", ltable.td.cp.lcolumn[wsCol].heading);

			int col = ltable.tableModel.FindColumn (newHeading, ltable.tableModel.allColumnNames);
			// A heading that matches a different column is refused; keeping the same column's own
			// heading is allowed.
			if (col >= 0 && col != wsCol)
				{
				LMessage.Inform (ltable.lwindow, "This Column Already exists");
				}

			else
				{
				ltable.SetColumnHeading (wcolumn, newHeading);
				}

			}
		},

	new ActionListener ()
		{	// edit formula

		public void actionPerformed (ActionEvent ae)
			{
			ltable.EditFormula (null);
			}
		},

	new ActionListener ()
		{	// set as value column

		public void actionPerformed (ActionEvent ae)
			{
			// The value column is stored by heading name, and the repaint refreshes its display.
			ltable.td.cp.valueColumnName = ltable.td.cp.lcolumn[wsCol].heading;
			ltable.table.repaint ();
			}
		},

	null, // unhide menu
	new ActionListener()
		{	// reset all columns

		public void actionPerformed (ActionEvent ae)
			{
			ltable.tableModel.SetAllColumnsVisible ();		// unhide columns
			}
		},

	new ActionListener()
		{	// reset column WUS type

		public void actionPerformed (ActionEvent ae)
			{
			ltable.tableModel.ResetWUSType ();
			}
		}
	};

// *** PopUpMenu = mList (Button Names : Strings[]) :  alList (Action Listeners : ActionListener[]) ***

	PopupMenu pum = new PopupMenu (mList, alList);
	// Opens the menu at the click position on the header that received the event.
	pum.show (evt.getComponent (), evt.getX (), evt.getY ());
	}

//--------------------------------------------------------------------------------------------------------

}
