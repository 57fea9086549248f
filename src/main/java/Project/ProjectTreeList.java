/*
 * Shows a modal, borderless, always-on-top dialog listing every open project, its section tables
 * and their nested worksheet tables as a fully expanded tree. While building the tree, the
 * constructor records the object behind each node in nodeList, in the same depth-first order.
 * Double-clicking a row or pressing Enter calls ActivateSelection, which closes the dialog and
 * brings the matching project frame or worksheet window to the front. Escape only closes the
 * dialog.
 */
package Project;

import Common.Constants;

import General.Estimator;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import lwst.LTable;
import lwst.LWindow;
import lwst.TableList;

public class ProjectTreeList extends JDialog {
		JTree tree;
	    JScrollPane scrollPane;
	    int selectedRow;
	    /**
	     * nodeCt is the next free index in nodeList and always equals its size.
	     */
	    int nodeCt=0;
	    DefaultMutableTreeNode projectNode;
	    DefaultMutableTreeNode sectionNode;
	    DefaultMutableTreeNode wsNode;
	    /**
	     * nodeList.get(i) is the object of the i-th node in depth-first order, the order the nodes
	     * are added in.
	     */
	    ArrayList<Object> nodeList = new ArrayList<Object>();

	    
	public ProjectTreeList(int x, int y) {
		Hashtable ht = Constants.windowList;
		
		Project_2 proj;
		// The hidden root has no entry in nodeList, which is why ActivateSelection subtracts one.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Cancel");
		// The dialog is modal, so setVisible at the end of the constructor blocks until the dialog
		// is disposed.
		setModal(true);
		setBounds(x, y, 400, 300);
		setUndecorated(true);
		setAlwaysOnTop(true);
        for(int projCt=0;projCt<Estimator.projectList.count;projCt++)
        {
        	proj=Estimator.projectList.project[projCt];
        	projectNode = new DefaultMutableTreeNode(proj.jobCode);
        	// A project is recorded before its sections, matching the order a preorder walk visits
        	// the nodes.
        	nodeList.add(nodeCt++, proj);
           	for(int sectionCt=0;sectionCt<proj.tableList.table.length;sectionCt++)
        	{
           		// Empty table slots get neither a node nor a nodeList entry, so the two stay
           		// aligned.
           		if(proj.tableList.table[sectionCt]!=null) {
           			String title;
           			// Module type 2 is titled by its element name; any other type is titled by its
           			// parent window, which must be an LWindow for the cast to succeed.
           			switch(proj.tableList.table[sectionCt].td.btd.moduleType) {
           			case 2:
               			title = proj.ElementName(proj.tableList.table[sectionCt].ElementNumber());
               			break;
               		default:
               			title = ((LWindow)(proj.tableList.table[sectionCt].parent)).title;
           			}
           			sectionNode = new DefaultMutableTreeNode(title);
            		nodeList.add(nodeCt++, proj.tableList.table[sectionCt]);
            		AddWSTables(sectionNode,proj.tableList.table[sectionCt]);
            		projectNode.add(sectionNode);
           		}
           	}
        	root.add(projectNode);
         }
        tree = new JTree(root);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        Expand(tree);
        
		scrollPane = new JScrollPane(tree);
		scrollPane.setVisible(true);
		getContentPane().add(scrollPane);
		
	    tree.addMouseListener(new MouseAdapter() {
	        public void mousePressed(MouseEvent e) {
	            if(e.getClickCount()==2) {
	            	int[] sel = tree.getSelectionRows();
	            	// Only the first selected row is used.
	            	if(sel!=null) ActivateSelection(sel[0]);
	            }
	        }});
	    tree.addKeyListener(new KeyListener() {
	        public void keyTyped(KeyEvent e){};
	        public void keyPressed(KeyEvent e){};
	        public void keyReleased(KeyEvent e){
	        	if(e.getKeyChar()==KeyEvent.VK_ESCAPE) {
	        		dispose();
	        	}
	            if(e.getKeyChar()==KeyEvent.VK_ENTER)
	            {
	            	int[] selectedRows = tree.getSelectionRows();
	            	if(selectedRows!=null) ActivateSelection(selectedRows[0]);
	            }
	        }});
		setVisible(true);

	}

	/**
	 * The visible row's node is found in depth-first order, its index into nodeList, and the
	 * object's class decides whether a project frame or a worksheet window is brought to the front.
	 */
	public void ActivateSelection(int row) {
		dispose();
		if (row >=0) {
			// Example: a project with two sections shows row 0 as the project at preorder 1,
			// giving index 0, and row 2 as the second section at preorder 3, giving index 2.
			// Because the path's node is used, this holds even when branches are collapsed.
			row = Collections.list(((DefaultMutableTreeNode)tree.getModel().getRoot()).preorderEnumeration()).indexOf(tree.getPathForRow(row).getLastPathComponent()) - 1;
        	// Any object whose class is not exactly Project_2 is handled as an LTable.
        	if(nodeList.get(row).getClass()==Project_2.class) {
        		Project_2 p = (Project_2)nodeList.get(row);
        		p.frame.toFront();
    			p.editSectionList.table.requestFocusInWindow();
        	} else {
        		LTable wst = (LTable)nodeList.get(row);
        		wst.lwindow.toFront();
        		wst.table.requestFocusInWindow();
        	}
        }
	}
	
	/**
	 * Adds nested worksheet tables recursively, in the same order as nodeList, so that the tree's
	 * depth-first order stays aligned with it.
	 */
	public void AddWSTables(DefaultMutableTreeNode toNode,LTable fromWST) {
		LTable wst;
		String nodeTitle;
		DefaultMutableTreeNode newNode=null;
		TableList tableList = fromWST.tableList;
        // Scans slots 0 up to maximumTableNumber − 1 and skips the empty ones.
        for(int ct=0;ct<tableList.maximumTableNumber;ct++) {
        	if((wst = tableList.table[ct])!=null) {
        		nodeTitle = wst.td.GetParentDescription();
        		newNode = new DefaultMutableTreeNode(nodeTitle);
        		nodeList.add(nodeCt++, wst);
        		AddWSTables(newNode,wst);
        		toNode.add(newNode);
        	}
        }
		
	}
	public void Expand(JTree tree) {
	    TreePath parent = new TreePath((TreeNode) tree.getModel().getRoot());
	    ExpandAll(tree, parent);
	  }

	  private void ExpandAll(JTree tree, TreePath parent) {
	    TreeNode node = (TreeNode) parent.getLastPathComponent();
	    if (node.getChildCount() >= 0) {
	      Enumeration e = node.children();
	      while (e.hasMoreElements()) {
	        TreeNode n = (TreeNode) e.nextElement();
	        TreePath path = parent.pathByAddingChild(n);
	        ExpandAll(tree, path);
	      }
	    }
	    // Children are expanded before their parent, so by the end every node in the tree is open.
	    tree.expandPath(parent);
	  }
}
