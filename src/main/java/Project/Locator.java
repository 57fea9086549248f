/*
 * Searches the resource library, any sub-libraries and a range of estimate sections for cells
 * accepted by a TableDataFilter. It builds a Swing tree of LocatorLocale nodes, recursing into
 * nested worksheets and schedules. In a built tree, path[1] is the section or library node, middle
 * levels are nested container cells and the leaf is the matched cell. ReplaceInTreeNode walks a
 * subtree, finds each leaf's table by following that path and rewrites the cell. OpenWS opens the
 * chain of worksheets a node's path names.
 */
package Project;

import Common.Constants;
import Common.Utilities;

import General.Estimator;
import General.Global;
import General.VJClient;

import Tables.EWSTable;
import Tables.WSSchedule;
import Tables.Worksheet;

import Worksheets.ScheduleData;

import java.awt.Point;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import lwst.TableData;
import lwst.TableDataFilter;

public class Locator
	{
	public Project_2 thisProject;
	public DefaultMutableTreeNode root;
	public TableDataFilter filter;			// filter used to identify destination
	/**
	 * Section table kept across ReplaceInTreeNode calls; it is saved and disposed only when a leaf
	 * from a different section is reached.
	 */
	EWSTable ews;

	public Locator(Project_2 project, TableDataFilter filter)
	{
		ews = null;
		thisProject = project;
		this.filter = filter;
		root = new DefaultMutableTreeNode(project);
	}

	/**
	 * Sections are zero-based and inclusive, with section + 1 used as the element number. Returns
	 * false after reporting any exception, and EndNotify runs in every case.
	 */
	public boolean CreateList(int fromSection,int toSection,boolean scanLibraries,boolean libraryOnly)
	{
		try
		{
			if (scanLibraries)
			{
				// Library nodes carry section -1, which ReplaceInTreeNode uses to tell them from
				// sections.
				DefaultMutableTreeNode stree = new DefaultMutableTreeNode(new LocatorLocale(true, -1, -1, -1, -1, -1, "Resource Library"));
				thisProject.Message(2, "Searching Resource Library");
				AddLocations(new Worksheet(thisProject, thisProject.localResources.td, null, -1, -1), -1, -1, stree);
				// A library or section node is added to the root only if the search found
				// something under it.
				if (stree.getChildCount() > 0)
					root.add(stree);

				// do imported library (may be many...)
				String[] libs = Estimator.GetSubLibList(thisProject.jobCode).split(",");

				for (int ct = 1; ct < libs.length; ct++)
				{
					DefaultMutableTreeNode subtree = new DefaultMutableTreeNode(new LocatorLocale(true, -1, -1, -1, -1, -1, "Sub-Resource Library"));
					AddLocations(new Worksheet(thisProject, new TableData(thisProject.SetProjectFileName("Resources_" + libs[ct]), true), null, -1, -1), -1, -1, subtree);
					if (subtree.getChildCount() > 0)
						root.add(subtree);
				}

			}

			if (!libraryOnly)
				for (int section = fromSection; section <= toSection; section++)
				{
					// Sections with no estimate worksheet are skipped.
					if (thisProject.EWSExists(section + 1))
					{
						Worksheet ews = new Worksheet(thisProject, Constants.ews_fl, section + 1, new TableData(thisProject.ElementFileName(section + 1), true), null, -1, -1);

						DefaultMutableTreeNode stree = new DefaultMutableTreeNode(new LocatorLocale(true, section, -1, -1, -1, -1, thisProject.ElementName(section + 1)));
						thisProject.Message(2, "Section - " + thisProject.ElementName(section + 1));
						AddLocations(ews, -1, -1, stree);
						if (stree.getChildCount() > 0)
							root.add(stree);

						// Each section's worksheet is disposed as soon as its scan ends.
						ews.dispose();
					}
				}
		} catch(Exception e) { VJClient.ExceptionError("Search->CreateList",e,true); return(false); }
		  finally { thisProject.EndNotify(); }

		return(true);
	}

	public void AddLocation(String entry, DefaultMutableTreeNode node)
		{
		node.add(new DefaultMutableTreeNode(entry));
		}

	public void AddLocation(EWSTable ews, int row, int col, DefaultMutableTreeNode node) {
		// Label is "Row n:" followed by at most 45 characters of the cell text.
		node.add(new DefaultMutableTreeNode("Row " + Integer.toString(row) + ":" + Utilities.SubString(ews.GetString(row, col), 0, 45)));
		}

	/**
	 * Scans every cell. Cells holding a sub-worksheet are recursed into, schedules through
	 * ScheduleData, and the container node is kept only if something matched below it. Other cells
	 * are offered to the filter, and a non-null answer adds a leaf. prow and pcol are the
	 * enclosing cell, -1 at top level.
	 */
	public void AddLocations(Worksheet ws,int prow,int pcol, DefaultMutableTreeNode node)
	{
		for (int row=0; row < ws.td.tableData.size(); row++) {
			thisProject.Message(3, "Row " + row);
			for (int col=0; col < ws.td.btd.colnum; col++) {
				if (ws.td.IsWUS(row, col))
				{
					if (ws.td.IsSchedule(row, col))
					{
						WSSchedule wss = (WSSchedule)ws.td.Cell(row, col);
						ScheduleData sd = new ScheduleData(wss,true);
						Worksheet wus = new Worksheet(thisProject, sd, null, -1, -1);
						// A container records its own cell as both parent and position and is
						// labelled from the description column.
						DefaultMutableTreeNode nextnode = new DefaultMutableTreeNode(new LocatorLocale(true, -1, row, col, row, col, ws.GetString(row, ws.td.cp.DescriptionColumn)));
						AddLocations(wus, row, col, nextnode);
						if (nextnode.getChildCount() > 0)
							node.add(nextnode);
					}
					else {
						Worksheet wus = new Worksheet(thisProject, (TableData)ws.td.Cell(row, col), ws.td, row, col);
						DefaultMutableTreeNode nextnode = new DefaultMutableTreeNode(new LocatorLocale(true, -1, row, col, row, col, ws.GetString(row, ws.td.cp.DescriptionColumn)));
						AddLocations(wus, row, col, nextnode);
						if (nextnode.getChildCount() > 0)
							node.add(nextnode);
					}
				}
				else if (filter != null) {
					String response = filter.accept(ws.td, row, col);
					if (response != null) {
						// Leaf entries have isWS false and record the enclosing cell as parent.
						DefaultMutableTreeNode nextnode = new DefaultMutableTreeNode(new LocatorLocale(false, -1, prow, pcol, row, col, filter.Message(ws.td, row, ws.td.cp.DescriptionColumn)));
						node.add(nextnode);
					}
				}
			}
		}
	}

	public void ReplaceInTreeNode(DefaultMutableTreeNode node, String rcode,String replaceString)	// 'node' = section node - replacements in tree underneath
	{
		int el; int ct;

		// step through nodes
		if ((node.getUserObject()).getClass() == LocatorLocale.class)
			if (((LocatorLocale)node.getUserObject()).section > -1)
				thisProject.SubNotify(thisProject.ElementName(((LocatorLocale)node.getUserObject()).section + 1));

		if (node.getChildCount() > 0) {
			for (ct=0; ct < node.getChildCount(); ct++)
				ReplaceInTreeNode((DefaultMutableTreeNode)node.getChildAt(ct),rcode,replaceString);
		}
		else {											// perform replacements
            LocatorLocale current = (LocatorLocale)node.getUserObject();
			TreeNode path[] = node.getPath();
			// el is path[1]'s section plus one, so library nodes (section -1) give 0.
			el = ((LocatorLocale)((DefaultMutableTreeNode)path[1]).getUserObject()).section + 1;

			// Library nodes have section -1, giving 0 here, so they take the library branch below.
			if (el > 0)
			{
				if (ews != null)
					if (ews.elementNumber != el)
					{
						ews.td.Save();
						ews.dispose(); ews = null;
					}
				// find ews data
				if (ews == null) ews = new EWSTable(thisProject, el, "EWS");
				EWSTable child = ews;
				TableData td = child.td;
				// Descends through path[2] to path[length-2]. For a path of root, section, two
				// containers and leaf, it descends twice and stops with el at 4, the leaf.
				for (el=2; el < path.length -1; el++)				// lookup relevant TD
				{
					LocatorLocale next = (LocatorLocale)((DefaultMutableTreeNode)path[el]).getUserObject();
					td = (TableData)td.Cell(next.row, next.col);
				}
				current = (LocatorLocale)((DefaultMutableTreeNode)path[el]).getUserObject();					// take last node

				if (filter.filterType == Global.resourceFilter)
				{
					// The resource filter points the leaf at the resource-code column, changing
					// the stored locale's col. It replaces the cell only when the whole code
					// equals rcode; other filters replace every occurrence of the filter string.
					current.col = td.cp.RCColumn;
					String currentcode = td.GetString(current.row, current.col);
					if (currentcode.equals(rcode))
						Utilities.SetCell(td.tableData, current.row, current.col, replaceString);
				}
				else
				{
					String currentcode = td.GetString(current.row, current.col);
					currentcode = currentcode.replace(filter.GetFilterString(), replaceString);
					Utilities.SetCell(td.tableData, current.row, current.col, currentcode);
				}
				// Only marks the table altered; the section table is saved when the next section
				// is reached.
				td.SetAsAltered();

			}
			else
			{
				// Sub-library hits are listed only; their table is not held here, so nothing is replaced.
				if ("Sub-Resource Library".equals(((LocatorLocale)((DefaultMutableTreeNode)path[1]).getUserObject()).id)) return;
				// Library replacements start from the local resource table and descend the same
				// way as sections.
				TableData theTD = thisProject.localResources.td;

				for (el=2; el < path.length -1; el++)				// lookup relevant TD
				{
					LocatorLocale next = (LocatorLocale)((DefaultMutableTreeNode)path[el]).getUserObject();
					theTD = (TableData)theTD.Cell(next.row, next.col);
				}
				current = (LocatorLocale)((DefaultMutableTreeNode)path[el]).getUserObject();					// take last node

				if (filter.filterType == Global.resourceFilter)
				{
					current.col = theTD.cp.RCColumn;
					String currentcode = theTD.GetString(current.row, current.col);
					if (currentcode.equals(rcode))
						Utilities.SetCell(theTD.tableData, current.row, current.col, replaceString);
				}
				else
				{
					String currentcode = theTD.GetString(current.row, current.col);
					currentcode = currentcode.replace(filter.GetFilterString(), replaceString);
					Utilities.SetCell(theTD.tableData, current.row, current.col, currentcode);
				}
				theTD.SetAsAltered();
			}

		}
    }

	/**
	 * Casts the node's user object to EWSTable and opens that section for editing.
	 */
	public EWSTable OpenEWS(DefaultMutableTreeNode wsNode)
		{
		EWSTable ews = (EWSTable)wsNode.getUserObject();
		thisProject.EditEstimateSection(ews.ElementNumber());
		return(ews);
		}

	public EWSTable OpenWUS(EWSTable parent,DefaultMutableTreeNode wsNode)
		{
		EWSTable ews = (EWSTable)wsNode.getUserObject();
		// Find returns the child table's cell with x as column and y as row; that cell is opened
		// and selected.
		Point p = parent.td.Find(ews.td);
		parent.EditWUS(p.y,p.x);
		parent.table.setColumnSelectionInterval(p.x, p.x);
		parent.table.setRowSelectionInterval(p.y, p.y);
		return(ews);
		}

	/**
	 * Opens path[1] as a section, then opens each deeper node, down to wsNode itself, inside the
	 * one before it.
	 */
	public void OpenWS(DefaultMutableTreeNode wsNode)
		{
		int nodeCt=2;	// starting at level 2

		TreeNode tn[] = wsNode.getPath();
		EWSTable lastEWSTable = OpenEWS((DefaultMutableTreeNode)tn[1]);
		while (nodeCt < tn.length)
			lastEWSTable = OpenWUS(lastEWSTable,(DefaultMutableTreeNode)tn[nodeCt++]);
		}
	}
