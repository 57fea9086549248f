/*
 * Shows worksheet template files (".WSTemplate") as a tree, read either from the shared folder
 * projectsFolder + "/WSTemplates" or from the project's own WSTemplates folder. The chosen folder
 * is stored on the EWSTable, and GenerateTree rebuilds the tree from it. The Global and Project
 * checkboxes switch the folder and refresh the view, and the two buttons collapse or expand the
 * tree. A right-click menu offers folder or template actions. Each action works on the file path
 * that GetSelectedPath builds from the selected node and then refreshes the view through
 * UpdateList.
 */
package Panels;

import Common.Constants;
import Common.LMessage;

import FileUtilities.FileUtilities_2;

import GUI.LButton;
import GUI.LCheckBox;

import General.Estimator;
import General.Global;
import General.VJClient;

import Menus.PopupMenu;

import Project.Project_2;

import Tables.EWSTable;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import lwst.FileTree;

public class TemplatesPanel extends JPanel
{
	public Project_2 thisProject;
	public EWSTable ws;
	public JSplitPane splitPane;
	JPanel thisPanel;
	JPanel topPanel;
	/**
	 * A new JTree is built by each GenerateTree call, so its listeners must be attached again
	 * every time.
	 */
	JTree tree;
	JScrollPane sp;
	/**
	 * The two checkboxes act as a pair: each handler selects its own box and clears the other.
	 */
	JCheckBox global, local;

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			if (Constants.debugMode)
			{
				System.out.println("Finalizing TemplatesPanel ");
			}
		}
		catch (Exception e)
		{
			return;
		}
		finally
		{
			super.finalize();
		}
	}

	// Cleanup Code
	public void dispose()
	{
		try
		{
			local = null;
			global = null;
			if (sp != null)
			{
				sp.setViewport(null);
			}
			tree = null;
			topPanel = null;
			thisPanel = null;
			splitPane = null;
			ws = null;
			thisProject = null;
		}
		catch (Exception e)
		{
			VJClient.ExceptionError("dispose()", e);
		}
	}
	
	public TemplatesPanel(Project_2 proj, JSplitPane split, EWSTable lt)
	{
		try
		{

			thisProject = proj;
			thisPanel = this;
			ws = lt;
			splitPane = split;
			setLayout(new BorderLayout());

			// Top
			topPanel = new JPanel();
			topPanel.add(global = new LCheckBox("Global", true, new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					ws.SetTemplatesFolder(Global.projectsFolder + "/WSTemplates");
					global.setSelected(true);
					local.setSelected(false);
					UpdateList(true);
				}
			}));
			topPanel.add(local = new LCheckBox("Project", false, new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// "WSTemplates" is joined straight onto JOBDR with no separator added.
					ws.SetTemplatesFolder(thisProject.JOBDR + "WSTemplates");
					global.setSelected(false);
					local.setSelected(true);
					UpdateList(true);
				}
			}));
			
			// Collapse / Expand
			topPanel.add(new LButton(24, 32, Global.images + "CollapseTree.png", "", "Show Collapsed Tree", 'C', new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					new FileTree();
					FileTree.Collapse(tree);
				}
			}));
			topPanel.add(new LButton(24, 32, Global.images + "ExpandedTree.png", "", "Show Expanded Tree", 'E', new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					new FileTree();
					FileTree.Expand(tree);
				}
			}));
			add(topPanel, BorderLayout.NORTH);

			// A missing folder defaults to the global one; any other folder, such as JOBDR +
			// "WSTemplates", leaves Project checked.
			if (ws.GetTemplatesFolder() == null)
			{
				ws.SetTemplatesFolder(Global.projectsFolder + "/WSTemplates");
			}
			if (!ws.GetTemplatesFolder().equals(Global.projectsFolder + "/WSTemplates"))
			{
				global.setSelected(false);
				local.setSelected(true);
			}

			// The tree has to exist before sp is built, since the scroll pane wraps it.
			GenerateTree();
			
			// Center
			sp = new JScrollPane(tree);
			sp.setVisible(true);
			add(sp, BorderLayout.CENTER);
			setVisible(true);
		}
		catch (Exception e)
		{
 	    	VJClient.ExceptionError("At TemplatesPanel",e);
 	    }
	}		
								
	public void EditTemplate()
	{
		String templateName = GetSelectedPath();
		Estimator.EditWorksheet(thisProject, templateName);
	}

	public void GenerateTree()
	{
		tree = new FileTree().GetTree(ws.GetTemplatesFolder(), false, ".WSTemplate", false);
		// Listeners, drag support and the font are only set when GetTree returns a tree.
		if (tree != null)
		{
			tree.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent me)
				{
					if (me.getClickCount() == 2)
					{
					}
				}

				public void mousePressed(MouseEvent me)
				{
					CheckForPopup(me);
				}

				public void mouseReleased(MouseEvent me)
				{
					CheckForPopup(me);
				}
			});

			tree.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent ke)
				{
					// Delete removes the selected template, after a confirmation prompt.
					if (ke.getKeyCode() == KeyEvent.VK_DELETE)
					{
						DeleteTemplate();
					}
					// Ctrl+T moves to the next tab of the left pane and wraps around: with 3 tabs,
					// index 2 goes back to 0.
					if (ke.isControlDown() && (ke.getKeyCode() == KeyEvent.VK_T))
					{
						JTabbedPane tp = (JTabbedPane) splitPane.getLeftComponent();
						if (tp.getSelectedIndex() == tp.getTabCount() - 1)
						{
							tp.setSelectedIndex(0);
						}
						else
						{
							tp.setSelectedIndex(tp.getSelectedIndex() + 1);
						}
					}
				}
			});
			tree.setDragEnabled(true);
			tree.setFont(Global.rcListFont);
		}
	}

	/**
	 * It is called on both press and release because which event is the popup trigger varies by
	 * platform. A node with children gets the folder menu and any other node gets the template
	 * menu.
	 */
	public void CheckForPopup(MouseEvent me)
	{

		if (me.isPopupTrigger())
		{
			PopupMenu pum;
			TreePath tp = tree.getPathForLocation(me.getX(), me.getY());
			// no node under the pointer
			if (tp == null)
			{
				return;
			}
			if (((DefaultMutableTreeNode) tp.getLastPathComponent()).getChildCount() != 0)
			{
				String prompts[] = new String[]
				{ "Delete Folder", "New Folder" };
				// Selecting the clicked node first is what lets the menu actions find it through
				// GetSelectedPath.
				tree.clearSelection();
				tree.addSelectionPath(tp);
				ActionListener actions[] = new ActionListener[]
				{ new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DeleteFolder();
					}
				}, new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						NewFolder();
					}
				} };
				pum = new PopupMenu(prompts, actions);
			}
			else
			{
				String prompts[] = new String[]
				{ "Edit", "Rename", "Delete", "Duplicate" };
				tree.clearSelection();
				tree.addSelectionPath(tp);
				ActionListener actions[] = new ActionListener[]
				{ new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						EditTemplate();
					}
				}, new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						RenameTemplate();
					}
				}, new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DeleteTemplate();
					}
				}, new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						DuplicateTemplate();
					}
				} };
				pum = new PopupMenu(prompts, actions);
			}
			pum.show(me.getComponent(), me.getX(), me.getY());
		}
	}
								
	/**
	 * The node is removed from the model before the file is deleted, so UpdateList(false) keeps
	 * the current tree and only restores the scroll position.
	 */
	public void DeleteFolder()
	{
		DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		String folderName = GetSelectedPath();
		if (LMessage.Confirm(sp, "Delete Folder<br>" + thisNode.getUserObject()))
		{
			try
			{
				MutableTreeNode mtn = ((MutableTreeNode) tree.getSelectionPath().getLastPathComponent());
				((DefaultTreeModel) tree.getModel()).removeNodeFromParent(mtn);
				FileUtilities_2.DeleteFile(folderName);
				UpdateList(false);
			}
			catch (Exception e)
			{   	
				int x = 1;
			}
		}
	}

	/**
	 * The new folder is created under the selected folder's path, and the tree is rebuilt so that
	 * it shows up.
	 */
	public void NewFolder()
	{
		DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		String folderName = GetSelectedPath();
		String newFolder = LMessage.Request(sp, "Enter New Folder Name", "");
		if (LMessage.Confirm(sp, "Create NEW Folder<br>" + newFolder))
		{
			try
			{
				FileUtilities_2.CreateFolder(folderName + "/" + newFolder);
				UpdateList(true);
			}
			catch (Exception e)
			{   	
				int x = 1;
			}
		}
	}
	
	/**
	 * Like DeleteFolder, it removes the node from the tree model and then deletes the file,
	 * without rebuilding the tree.
	 */
	public void DeleteTemplate()
	{
		DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		String templateName = (String) thisNode.getUserObject();
		String fileName = GetSelectedPath();
		if (LMessage.Confirm(sp, "Delete Template<br>" + thisNode.getUserObject()))
		{
			try
			{
				MutableTreeNode mtn = ((MutableTreeNode) tree.getSelectionPath().getLastPathComponent());
				((DefaultTreeModel) tree.getModel()).removeNodeFromParent(mtn);
				FileUtilities_2.DeleteFile(fileName);
				UpdateList(false);
			}
			catch (Exception e)
			{   	
				int x = 1;
			}
		}
	}

	/**
	 * A null reply from the request dialog means cancel. A name equal to the current one, ignoring
	 * case, is refused. The copy is written to the same folder with ".WSTemplate" appended.
	 */
	public void DuplicateTemplate()
	{
		String templateName = GetSelectedPath();
		String templatePath = FileUtilities_2.GetParentPath(templateName);
		String fileName = FileUtilities_2.GetFilename(templateName);
		String duplicateName = LMessage.Request(sp, "Duplicating Template<br>'" + fileName + '"', fileName + " Duplicate");
		if (duplicateName != null)
		{
			if (duplicateName.equalsIgnoreCase(fileName))
			{
				LMessage.Inform(sp, "Duplicate Name cannot be the same");
				return;
			}
			if (FileUtilities_2.CopyFile(templateName, templatePath + '/' + duplicateName + ".WSTemplate"))
			{
				LMessage.Inform(sp, "Template has been duplicated");
				UpdateList(true);
			}
			else
			{
				LMessage.Inform(sp, "Duplication Failed");
			}
		}
	}

	/**
	 * The extension is appended to the reply. A name that matches the current file name, ignoring
	 * case, does nothing. A name that FindNode finds anywhere under the root is refused, even if
	 * it is in another folder.
	 */
	public void RenameTemplate()
	{
		String templateName = GetSelectedPath();
		String templatePath = FileUtilities_2.GetParentPath(templateName);
		String fileName = FileUtilities_2.GetFilename(templateName);
		String requestedName = LMessage.Request(sp, "Renaming Template<br>'" + fileName + '"', fileName);
		if (requestedName == null)
		{
			return;
		}
		String renameName = requestedName + ".WSTemplate";
		if (!renameName.equalsIgnoreCase(FileUtilities_2.GetFilename(templateName)))
		{
			if (FileTree.FindNode((DefaultMutableTreeNode)tree.getModel().getRoot(),renameName) != null)
			{
				LMessage.Inform(sp, "Duplicate Template name - use another");
				return;
			}
			if (FileUtilities_2.RenameFile(templateName, templatePath + '/' + renameName))
			{
				LMessage.Inform(sp, "Template has been renamed");
				UpdateList(true);
			}
			else
			{
				LMessage.Inform(sp, "Duplication Failed");
			}
		}
	}

	/**
	 * For root "/p/WSTemplates", a level-1 node, then "Sub" and "A.WSTemplate", the result is
	 * "/p/WSTemplates/Sub/A.WSTemplate".
	 */
	public String GetSelectedPath()
	{
		DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		TreeNode[] parents = thisNode.getPath();
		String fileName = (String) ((DefaultMutableTreeNode)parents[0]).getUserObject();
		// the root holds the base folder; level 1 is skipped
		for (int ct = 2; ct < parents.length; ct++)
		{
			fileName += "/" + ((DefaultMutableTreeNode)parents[ct]).getUserObject();
		}
		return fileName;
	}

	/**
	 * The view position is saved before the tree is swapped and restored afterward, so the user
	 * keeps their place in the list.
	 */
	public void UpdateList(boolean regenerate)
	{
		Point pt = sp.getViewport().getViewPosition();
		if (regenerate)
		{
			GenerateTree();
		}
		sp.setViewportView(tree);
		sp.getViewport().setViewPosition(pt);
	}

}
