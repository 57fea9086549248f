/*
 * Shows a window that lists notes in a tree and edits the selected note's text. The constructor
 * gets the tree root from the table's notes data, and GUI() builds the frame and marks the table's
 * notes as open. Selecting a node sets currentNode, currentPath and currentNote. Each key release
 * copies the pane's text into currentNote, so edits go straight into the shared Note objects. Add,
 * delete and rename act on currentNode, so a selection must exist first, and the Close button
 * clears the open flag and disposes the frame.
 */
package Worksheets;

import Common.Constants;
import Common.Utilities;

import GUI.GUI_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import lwst.LTable;
import lwst.Note;

public class Notes
{
    public LTable ltable;
    public JFrame       wdw;
    JTree         tree;
    TreePath      currentPath;
    /**
     * The constructor replaces this with the table's notes root before the tree is built.
     */
    DefaultMutableTreeNode top = new Note("All Notes");
    DefaultMutableTreeNode currentNode;
    JPanel        textPanel = new JPanel();
    JTextPane     theText = new JTextPane();
    JScrollPane   sp = new JScrollPane(theText);
    /**
     * Each new selection scrolls the text pane back to this top-left point.
     */
    Point	  viewPortOrigin = new Point(0,0);
    /**
     * Null whenever the selected node is not exactly a Note, so key edits are then not saved
     * anywhere.
     */
    Note  currentNote = null;
    JPanel delete = GUI_2.AddImage(null,0,0,30,30,Constants.images+"Erase.png");
    JPanel newNote = GUI_2.AddImage(null,0,0,30,30,Constants.images+"NewNote.png");
    JPanel help = GUI_2.AddImage(null,0,0,30,30,Constants.images+"Help.png");
    JPanel rename = GUI_2.AddImage(null, 0, 0, 30, 30,Constants.images+"Rename.png");
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            if (Constants.debugMode) System.out.println("finalizing Notes");
        }
        catch (Exception e)
        {}
        finally
        {
            super.finalize();
        }
    }
    public void dispose()
    {
        try
        {
            rename = null;
            help = null;
            newNote = null;
            delete = null;
            currentNote = null;
            if (sp!= null) sp.setViewport(null);
            sp = null;
            theText = null;
            currentNode = null;
            top = null;
            currentPath = null;
            tree = null;
            wdw.dispose();
            wdw = null;
            ltable = null;
            Utilities.DisposeClass(getClass());
        }
        catch (Exception e)
        {
        }
    }
    public Notes(LTable lt)
    {
        ltable = lt;
        
        // This must come before GUI(), because the JTree is created from top.
        top = lt.GetNotesData();
        GUI();
        // This runs after GUI() because wdw is only created there.
        wdw.setLocationRelativeTo(lt.lwindow);
    }
    void GUI()
    {
        // The Close button in TopPanel resets this flag to false.
        ltable.SetNotesAreOpen(true);
        delete.setToolTipText("Delete Note");
        newNote.setToolTipText("Add Note");
        rename.setToolTipText("Rename Note");
        
        help.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent me)
                {
                    Utilities.ExecuteProgram("http://www.helpdesk.example/HowDoI/Notes.html");
                }
            });
        newNote.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent me)
                {
                    AddNode();
                }
            });
        delete.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent me)
                {
                    DeleteNode();
                }
            });
        rename.addMouseListener(new MouseAdapter(){
        public void mousePressed(MouseEvent me)
        {RenameNode();}
        });
        textPanel.setPreferredSize(new Dimension(0,100));
        textPanel.setLayout(new BorderLayout());
        textPanel.setBorder(BorderFactory.createLineBorder(Color.blue,2));
        textPanel.add(sp,BorderLayout.CENTER);
        theText.setText("Notes are shown in here");
        theText.setEditable(true);
        theText.setFocusable(true);
        // Every key release copies the whole text into the note, so the note stays in step with
        // the pane without a separate save.
        theText.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent ke)
                {
                    if (currentNote != null)
                        currentNote.note = ((JTextPane)ke.getSource()).getText();
                }
            });
        wdw=new JFrame("My Notes");
        // A value of 0 is DO_NOTHING_ON_CLOSE, so the frame's own close box is ignored and only
        // the Close button shuts the window and clears the open flag.
        wdw.setDefaultCloseOperation(0);
        wdw.setSize(600,400);
        wdw.setLayout(new BorderLayout());
        wdw.setAlwaysOnTop(true);
        tree = new JTree(top);
        // Expanding a row adds its children as rows and getRowCount() grows, so the loop also
        // reaches and opens the deeper levels.
        for (int i=0;i<tree.getRowCount();i++) tree.expandRow(i);
        // The listener is added before row 0 is selected, so that first selection fills
        // currentNode and currentPath for the add, delete and rename actions.
        tree.addTreeSelectionListener(new MyTreeListener());
        tree.setSelectionRow(0);
        tree.expandPath(tree.getPathForRow(0));
        wdw.add(tree,BorderLayout.CENTER);
        wdw.add(textPanel,BorderLayout.SOUTH);
        wdw.add(new TopPanel(),BorderLayout.NORTH);
        wdw.setVisible(true);
        tree.requestFocusInWindow();
    }
    class MyTreeListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            currentNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
            currentPath = tree.getSelectionPath();
            if (currentNode == null) return;
            // The exact class is compared, so a node of any other class clears the pane and sets
            // currentNote to null.
            if (currentNode.getClass() == Note.class)
            {
                theText.setText(((Note)currentNode).note);
                theText.requestFocusInWindow();
                currentNote = (Note)currentNode;
                theText.setCaretPosition(0);
                // Setting the caret alone may not scroll, so the viewport is also moved back to
                // the origin.
                sp.getViewport().setViewPosition(viewPortOrigin);
            }
            else
            {
                currentNote = null;
                theText.setText("");
            }
        }
    }
    public void DeleteNode()
    {
        // The parent path is read before the node leaves the tree, because it is needed afterwards
        // to select the parent.
        TreePath thisPath =currentPath.getParentPath();
        currentNode.removeFromParent();

        ((DefaultTreeModel)tree.getModel()).reload();
        tree.expandPath(thisPath);
        // Selecting the parent fires MyTreeListener, which makes the parent the current node.
        tree.setSelectionPath(thisPath);

    }
    public void AddNode()
    {
        ((DefaultTreeModel)tree.getModel()).insertNodeInto(new Note(
                JOptionPane.showInputDialog(wdw.getContentPane(), "Enter TITLE for this Note")), currentNode, currentNode.getChildCount());
        // The parent is expanded so the new child is visible.
        tree.expandPath(currentPath);
    }
    public void RenameNode()
    {
	// The current name is offered as the default, and a cancelled dialog returns null and leaves
	// the name unchanged.
	String newText = JOptionPane.showInputDialog(tree,"New Name for Note",currentNode.getUserObject());
	if (newText != null)
	{
	    currentNode.setUserObject(newText);
	}
	// setUserObject does not notify the model, so a repaint is needed to show the new name.
	tree.repaint();
    }
public boolean AreNotesOpen()
{
    return ltable.td.btd.notesAreOpen;
}
public Note GetNotesData()
{
    return ltable.td.notesData;
}
/**
 * Top strip with the image buttons on the left and Close on the right.
 */
class TopPanel extends JPanel 
{
    JButton closeButton = new JButton("Close");
    JPanel controlPanel = new JPanel();
    TopPanel()
    {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(120,40));
        closeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    ltable.SetNotesAreOpen(false);
                    wdw.dispose();
                } // end of actionPerformed
            }); // end of addActionListener
        add(closeButton,BorderLayout.EAST);
        controlPanel.add(help);
        controlPanel.add(delete);
        controlPanel.add(newNote);
        controlPanel.add(rename);
        add(controlPanel,BorderLayout.WEST);
    } // end of Constructor TopPanel
}
} // end of class Notes
