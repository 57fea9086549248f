/*
 * Runs a project-wide search from a dialog and shows the hits as a tree in a second window. The
 * constructor calls Gui, which builds the controls and wires listeners that keep the shared fields
 * in step with them: searchTextField, the option flags and searchColumn. DoSearch reads those
 * fields and, on a new thread, builds a Locator through SearchForResource or SearchForText. The
 * Locator is stored in loc, which DisplayList then reads for its tree, navigation and Replace. loc
 * is cleared when the list window closes or when nothing is found.
 */
package Project;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import GUI.BoxPanel;
import GUI.LButton;
import GUI.LCheckBox;
import GUI.LDialog;
import GUI.LHelpIcon;
import GUI.LRadioButton;
import GUI.LTextField;

import General.Global;
import General.VJClient;

import Miscellaneous.PrintUtilities;

import Panels.WSBottomPanel;
import Panels.WSTopPanel;

import Printing.ResourceDataFilter;
import Printing.TextDataFilter;

import Tables.EWSTable;
import Tables.RCFTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import lwst.LWindow;

public class SearchProject
{
    /**
     * Project being searched; its frame, tableList, printOptions and section editors are used by
     * the search, navigation and replace code.
     */
    public Project_2 thisProject;

    public JDialog dlg;
    public JButton sr, st;
    /**
     * Gui fills index 0 (resource search) and index 1 (text search). DoSearch runs a resource
     * search when index 0 is selected and a text search otherwise.
     */
    public JRadioButton[] options = new JRadioButton[5];
    public ActionListener sral=null,stal=null,compositesOnlyAL=null,includeCompositesAL=null,includeResourcesAL=null;
    public BoxPanel mainBP,mainOptionsBP,inColumnBP,resourceBP,textBP;
    public JPanel optionsPanel = new JPanel();

    public String searchString;
    /**
     * Passed to VJClient.ExceptionError whenever DoSearch or either search method catches an
     * exception.
     */
    public String errorMessage="Project Search Failed";
    /**
     * Upper-cased text of the In Column field. While In Column is ticked, an empty value keeps the
     * Search button disabled.
     */
    public String searchColumn = "";
    public LTextField ltfText, ltfResource;
    /**
     * Points at whichever entry field, resource or text, is active; sral and stal swap it. It is
     * null until Gui's initial doClick runs sral, and the key listeners read it.
     */
    public JTextField searchTextField = null;
    public JLabel searchLabel;
    public JButton searchButton = null;
    /**
     * Result of the latest search, shared by DisplayList and its listeners; null when nothing was
     * found or the list window has been closed.
     */
    public Locator loc;

    /**
     * Held across list windows; for resource searches it is upper-cased on each keystroke.
     */
    public String replaceString = "";

    public LCheckBox cbIncludeComposites,cbCompositesOnly,cbIncludeResources;

    public boolean searchSpecificColumn = false;
    public boolean includeComposites = false;
    public boolean compositesOnly = false;
    /**
     * Starts true to match the initial state of the Match Code exactly box, which sets it directly
     * from the box.
     */
    public boolean matchExactly = true;
    public boolean includeResources = false;

    public SearchProject(Project_2 proj)
    {
        thisProject = proj;
        Gui();
    }

    /**
     * Expands every node from the root down, so each hit is visible when the list opens.
     */
    public void Expand(JTree tree)
    {
        TreePath parent = new TreePath((TreeNode) tree.getModel().getRoot());
        ExpandAll(tree,parent);
    }

    /**
     * Depth-first: each child path is expanded before its parent. For a leaf the enumeration is
     * empty, so only its own path is expanded.
     */
    private void ExpandAll(JTree tree, TreePath parent)
    {
        TreeNode node = (TreeNode)parent.getLastPathComponent();
        if (node.getChildCount() >= 0)
        {
            for(Enumeration e=node.children(); e.hasMoreElements(); )
            {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                ExpandAll(tree, path);
            }
        }
        tree.expandPath(parent);
    }

    /**
     * Needs loc set with at least one child under its root, as both search methods ensure before
     * calling. It opens a non-modal, always-on-top window showing loc's tree, with a replace field
     * and Replace and Print buttons.
     */
    public void DisplayList()
    {
        // Create a JDialog window showing the list of locations found
        JDialog d = new JDialog((JFrame)null,"Location List",false);
        d.setSize(600,700);
        d.setResizable(false);
        d.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Dropping loc lets the Locator and its tree be collected by the
                // garbage-collection call that follows.
                loc = null;
                d.dispose();
                Utilities.CollectGarbage();
            }
        });

        // The tree is built on loc.root itself, so Replace walks the same nodes that are
        // displayed.
        JTree tree = new JTree(loc.root);
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);

        // If the user clicks on a leaf, move to that spot
        tree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent me)
            {
                // Only a single click with Ctrl held navigates. Plain clicks just change the
                // selection used by Replace.
                if (me.getClickCount()==1 && me.isControlDown())
                {
                    TreePath path = tree.getSelectionPath();
                    // Path layout: nodes[0] is the root and nodes[1] names the section. Entries 2
                    // to length-2 are WUS cells opened one inside another, and the last entry is
                    // the matched cell. For example, a path of length 4 opens the section, enters
                    // one WUS at nodes[2], then selects the cell in nodes[3].
                    Object[] nodes = path.getPath();

                    // See if this is a RCF search
                    LocatorLocale next, current;
                    EWSTable parent;
                    current = (LocatorLocale)((DefaultMutableTreeNode)nodes[1]).getUserObject();
                    // A section of -1 sends navigation to the RCF table; an existing one is
                    // brought to the front and otherwise a new one is built.
                    if (current.section==-1)
                    {
                        parent = (EWSTable)thisProject.tableList.Find("RCF");
                        if (parent!=null)
                        {
                            ((JFrame)parent.lwindow).toFront();
                        }
                        else
                        {
                            RCFTable rcfTable = new RCFTable(thisProject);
                            WSTopPanel tp = new WSTopPanel(thisProject,70,rcfTable);
                            WSBottomPanel bpanel = new WSBottomPanel(rcfTable, 25);
                            // The overridden Close removes this table from tableList and shows the
                            // project frame again.
                            LWindow lw = new LWindow(thisProject, thisProject.jobCode + " - Resource Library", tp, rcfTable, bpanel)
                            {
                                public void Close()
                                {
                                    thisProject.tableList.Remove(rcfTable);
                                    thisProject.frame.setVisible(true);
                                }
                            };
                            lw.ltable = rcfTable;
                            rcfTable.parent = lw;
                            lw.title = "Resource Library";

                            lw.setVisible(true);
                            // Registering the table lets a later Ctrl-click find it through
                            // tableList.Find instead of opening a second window.
                            thisProject.tableList.Add(rcfTable);
                            parent = rcfTable;
                        }
                    }
                    else
                    {
                        // Sections are stored 0-based and EditEstimateSection is given section+1,
                        // so section 0 opens section 1.
                        parent = thisProject.EditEstimateSection(current.section+1);
                    }
                    parent.lwindow.toFront();
                    // At each level the parent cell is selected and scrolled into view, then
                    // EditWUS opens the table under it. That table becomes the parent for the next
                    // level.
                    for (int ct=2;ct<nodes.length-1;ct++)
                    {
                        next = (LocatorLocale)((DefaultMutableTreeNode) nodes[ct]).getUserObject();
                        // Selection happens only when both parent coordinates are set (above -1);
                        // EditWUS is still called with them either way.
                        if (next.pcol>-1 && next.prow>-1) // parent WUS
                        {
                            // pcol is a model column, so it is converted to the view index before
                            // selecting, since JTable columns can be reordered.
                            int viewCol = parent.table.convertColumnIndexToView(next.pcol);
                            parent.table.setColumnSelectionInterval(viewCol,viewCol);
                            parent.table.setRowSelectionInterval(next.prow,next.prow);
                            parent.ScrollToView(parent.tableModel.table.getCellRect(next.prow, parent.tableModel.ViewColumn(next.pcol), true));
                        }
                        parent = (EWSTable)parent.EditWUS(next.prow, next.pcol).ltable;
                        parent.lwindow.toFront();
                    }
                    // The last node is the matched cell itself; its model column is mapped through
                    // ViewColumn before selection and scrolling.
                    next = (LocatorLocale)((DefaultMutableTreeNode) nodes[nodes.length-1]).getUserObject();
                    parent.SetSelectedCell(next.row,parent.tableModel.ViewColumn(next.col));
                    parent.ScrollToView(parent.tableModel.table.getCellRect(next.row, parent.tableModel.ViewColumn(next.col), true));
                }
            }
        });

        Expand(tree);

        // If this is the text filter, allow all elements to be selected
        if (loc.filter.filterType == Global.textFilter) tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        else tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setVisible(true);
        d.getContentPane().add(scrollPane,"Center");
        d.setLocationRelativeTo(dlg);

        JPanel mp = new JPanel(new BorderLayout());

        JLabel ml = new JLabel("Click on an entry while holding down the CTRL key to view it");
        ml.setForeground(Color.red);
        ml.setHorizontalAlignment(JLabel.CENTER);

        mp.add(ml,"North");
        mp.add(new BoxPanel(false, 10, 50, 5, "",
                new LTextField("Replace '"+loc.filter.GetFilterString()+"' with",replaceString,new KeyAdapter()
                {
                    public void keyReleased(KeyEvent ke)
                    {
                        JTextField jtf = (JTextField)ke.getSource();
                        replaceString = jtf.getText();
                        // Example: typing abc12 stores ABC12, so resource codes are always
                        // replaced by their upper-case form.
                        if (loc.filter.filterType==Global.resourceFilter) replaceString = replaceString.toUpperCase();
                    }
                }),
                new LButton("Replace", new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        String messagePrefix = "Replace ALL '";
                        // For a resource search the confirm text reads Replace ALL 'resources X'
                        // with 'Y'.
                        if (loc.filter.filterType==Global.resourceFilter) messagePrefix+="resources ";
                            if (LMessage.Confirm(d, messagePrefix+loc.filter.GetFilterString()+"' with '"+replaceString+"'"))
                        {
                            thisProject.Notify(messagePrefix+loc.filter.GetFilterString()+"' with '"+replaceString+"'");
                            // Every worksheet table is closed before the duplicate-resource check,
                            // so declining at that check still leaves them closed.
                            thisProject.CloseAllWSTables();
                            // If the replacement code already exists in localResources, a second
                            // confirmation is required; declining returns before anything is
                            // changed.
                            if (loc.filter.filterType==Global.resourceFilter && thisProject.localResources.Exists(replaceString) &&
                                    !LMessage.Confirm(d, "A Resource matching the replacement already exists<br>Continue with replacement?")) return;
                            d.setAlwaysOnTop(false);
                            try
                            {
                                Utilities.SetWaitCursor(d);
                                if (loc.filter.filterType==Global.resourceFilter)
                                {
                                    // Row 0 is the root, so a resource replace always covers the
                                    // whole tree whatever is selected.
                                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(0).getPathComponent(0);
                                    loc.ReplaceInTreeNode(node, loc.filter.GetFilterString(), replaceString);
                                    // If loc.ews is set after the replace, its td is saved and the
                                    // window is disposed and cleared.
                                    if (loc.ews!=null)
                                    {
                                        loc.ews.td.Save();
                                        loc.ews.dispose();
                                        loc.ews=null;
                                    }
                                }
                                else
                                {
                                    // With no selection, every text match is replaced from the
                                    // root. Otherwise each selected row is processed from its
                                    // own node.
                                    int[] rows = tree.getSelectionRows();
                                    if (rows==null||rows.length==0)
                                    {
                                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(0).getPathComponent(0);
                                        loc.ReplaceInTreeNode(node, loc.filter.GetFilterString(), replaceString);
                                    }
                                    else
                                    {
                                        for (int pct=0;pct<rows.length;pct++)
                                        {
                                            // The last path component is the selected node, so
                                            // only that part of the tree is processed.
                                            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(rows[pct]).getLastPathComponent();
                                            loc.ReplaceInTreeNode(node, loc.filter.GetFilterString(), replaceString);
                                        }
                                    }
                                    if (loc.ews!=null)
                                    {
                                        loc.ews.td.Save();
                                        loc.ews.dispose();
                                        loc.ews=null;
                                    }
                                }
                                // Replacement does not recalculate totals, hence the prompt to run
                                // a project recalculate.
                                LMessage.Inform(d, "All occurrences replaced<br><b>You should NOW do a Project RECALCULATE");
                            }
                            catch (Exception e)
                            {
                                // On an error the problem is reported, and the finally block
                                // still closes the dialog.
                                VJClient.ExceptionError("Project Replace Failed",e,true);
                                return;
                            }
                            finally
                            {
                                // Runs after success and also after the return in the catch, so
                                // the cursor, the notification and the list window are always
                                // cleaned up.
                                Utilities.SetDefaultCursor(d);
                                thisProject.EndNotify();
                                d.dispose();
                            }
                        }
                    }
                }),
                new LButton("Print",new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        d.setAlwaysOnTop(false);
                        // Prints the tree component, titled with the project title and the current
                        // time.
                        PrintUtilities.printComponent("Search '"+thisProject.title+"' at "+Utilities.CurrentTime(), false, tree, 0.75);
                    }
                })
        ),"Center");
        // A height of 60 with width 0 lets the South slot of the BorderLayout stretch the panel
        // across the window.
        mp.setPreferredSize(new Dimension(0,60));
        d.add(mp,"South");
        d.setAlwaysOnTop(true);
        d.setVisible(true);

    }

    /**
     * Takes the term from the active field, disposes the search dialog, then searches on a new
     * thread. In the finally block the wait cursor is reset and the status display hidden, even
     * after an error.
     */
    public void DoSearch()
    {
        new Thread(new Runnable(){
            public void run ()
            {
                try
                {
                    String res;
                    // Read before dlg.dispose, while the field still belongs to a live dialog.
                    res = searchTextField.getText();
                    dlg.dispose();
                    thisProject.Notify("Gathering Search Data");
                    Utilities.SetWaitCursor(thisProject.frame);
                    if (options[0].isSelected()) SearchForResource(res);
                    else SearchForText(res);
                }
                catch (Exception e)
                {
                    VJClient.ExceptionError(errorMessage,e,true);
                    return;
                }
                finally
                {
                    Utilities.SetDefaultCursor(thisProject.frame);
                    Constants.status.Hide();
                }
            }
        }).start();
    }

    /**
     * Returns at once on a null term. Otherwise a ResourceDataFilter honouring matchExactly drives
     * a Locator over positions 0 to printOptions.lastElement-1; for example, lastElement 5 scans 0
     * to 4. The composite flags are passed through as the last two arguments. Hits open
     * DisplayList; with none, the status is hidden, Nothing Found is shown and loc is cleared.
     */
    public void SearchForResource(String res)
    {
        try
        {
            if (res==null) return;
            ResourceDataFilter df = new ResourceDataFilter(res, matchExactly);
            loc = new Locator(thisProject, df);
            loc.CreateList(0, thisProject.printOptions.lastElement-1, includeComposites, compositesOnly);
            if (loc.root.getChildCount()>0) DisplayList();
            else
            {
                Constants.status.Hide();
                LMessage.Inform(thisProject.frame, "Nothing Found");
                loc = null;
            }
            Utilities.CollectGarbage();
        }
        catch (Exception e)
        {
            VJClient.ExceptionError(errorMessage,e,true);
        }
    }

    /**
     * Same flow as SearchForResource, but a TextDataFilter also carries the column options.
     * includeResources is passed where the resource search passes includeComposites, and the last
     * argument is always false.
     */
    public void SearchForText(String res)
    {
        try
        {
            if (res==null) return;
            TextDataFilter df = new TextDataFilter(res, searchSpecificColumn, searchColumn, matchExactly);
            loc = new Locator(thisProject, df);
            loc.CreateList(0, thisProject.printOptions.lastElement-1, includeResources, false);
            if (loc.root.getChildCount()>0) DisplayList();
            else
            {
                Constants.status.Hide();
                LMessage.Inform(thisProject.frame, "Nothing Found");
                loc = null;
            }
            Utilities.CollectGarbage();
        }
        catch (Exception e)
        {
            VJClient.ExceptionError(errorMessage,e,true);
        }
    }

    /**
     * Builds the listeners, check boxes, radio buttons and nested panels, then shows dlg. The
     * check boxes are created first because the resource and text panels embed them.
     */
    public void Gui()
    {
        Vector<Component> cmps = new Vector<Component>();
        // Switches to resource mode: the resource field becomes searchTextField and searchLabel,
        // the text button is deselected by hand, and only the resource panel is shown.
        sral = new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                options[0].setSelected(true);
                searchTextField = ltfResource.jtf;
                searchLabel = ltfResource.jl;
                options[1].setSelected(false);
                textBP.setVisible(false);
                resourceBP.setVisible(true);
            }
        };

        // Mirror of sral for text mode.
        stal = new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                options[1].setSelected(true);
                searchTextField = ltfText.jtf;
                searchLabel = ltfText.jl;
                options[0].setSelected(false);
                resourceBP.setVisible(false);
                textBP.setVisible(true);
            }
        };

        // Toggles the flag instead of reading the box, so it relies on the box starting unticked
        // like the flag. Turning it on also forces includeComposites on; turning it off leaves
        // includeComposites unchanged.
        compositesOnlyAL=new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                compositesOnly=!compositesOnly;
                if (compositesOnly)
                {
                    includeComposites=true;
                    cbIncludeComposites.setSelected(includeComposites);  // This is in case this is a composites only search
                }
            }
        };

        includeCompositesAL=new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // The flag is toggled, then the box is set from it so both stay equal even after
                // compositesOnlyAL forced the flag.
                includeComposites=!includeComposites;
                cbIncludeComposites.setSelected(includeComposites);
            }
        };

        includeResourcesAL=new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                includeResources=!includeResources;
                cbIncludeResources.setSelected(includeResources);
            }
        };

        // Make sure all the CheckBoxes have been defined and initialised
        cbCompositesOnly = new LCheckBox("Search Composites ONLY", false, compositesOnlyAL);
        cbIncludeComposites = new LCheckBox("Include Composites in Search", false, includeCompositesAL);
        cbIncludeResources = new LCheckBox("Search Resources also", false, includeResourcesAL);

        options[0] = new LRadioButton("Search for a Particular Resource Code", true, sral);
        options[1] = new LRadioButton("Search for a Text occurrence", false, stal);
        mainOptionsBP = new BoxPanel(true, 0, 100,5,"Options",
            options[0], options[1],
            new LCheckBox("Match Code exactly",matchExactly, new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    matchExactly = ((JCheckBox)ae.getSource()).isSelected();
                }
            })
        );

        resourceBP = new BoxPanel(true,0,  120, 5, "Resource Options",
                ltfResource = new LTextField("Enter the RESOURCE to Report on","",new KeyAdapter()
                    {
                        public void keyReleased(KeyEvent ke)
                        {
                            // Search is enabled only while the active field holds text; an empty
                            // field disables it again.
                            if (searchTextField.getText().length()==0) searchButton.setEnabled(false);
                            else searchButton.setEnabled(true);
                        }
                    }
                ),
                cbIncludeComposites,
                cbCompositesOnly
        );
        textBP = new BoxPanel(true,0, 120, 5, "Text Options",
                ltfText = new LTextField("Enter the TEXT to Search for","",new KeyAdapter()
                {
                    public void keyReleased(KeyEvent ke)
                    {
                        if (searchTextField.getText().length()==0) searchButton.setEnabled(false);
                        else searchButton.setEnabled(true);
                    }
                }
                ),
                inColumnBP = new BoxPanel(false, 0, 30, 25, "",
                        new LCheckBox("In Column", searchSpecificColumn, new ActionListener()
                        {
                            public void actionPerformed(ActionEvent ae)
                            {
                                // The Search button is enabled only when a term is entered and,
                                // with In Column ticked, a column is given. Example: term pipe
                                // with column empty stays disabled.
                                searchSpecificColumn=!searchSpecificColumn;
                                if (searchTextField.getText().length()==0) searchButton.setEnabled(false);
                                else if (searchSpecificColumn && searchColumn.length()==0) searchButton.setEnabled(false);
                                else searchButton.setEnabled(true);
                            }
                        }),
                        new LTextField("","",
                                new KeyAdapter()
                                {
                                    public void keyReleased(KeyEvent ke)
                                    {
                                        searchColumn=((JTextField)ke.getSource()).getText().toUpperCase(); // Disallow case sensitivity
                                        // Typing a column ticks In Column through doClick, which
                                        // runs the toggle listener above so searchSpecificColumn
                                        // stays equal to the box.
                                        if (!((LCheckBox)inColumnBP.one).isSelected()) ((LCheckBox)inColumnBP.one).doClick();
                                        if (searchTextField.getText().length()==0) searchButton.setEnabled(false);
                                        else if (searchSpecificColumn && searchColumn.length()==0) searchButton.setEnabled(false);
                                        else searchButton.setEnabled(true);
                                    }
                                }
                        ),
                        null
                ),
                cbIncludeResources
        );
        // Set the layout of the option panel
        optionsPanel.setLayout(new BorderLayout());
        // Both option panels share one panel, with the text panel hidden until stal shows it.
        optionsPanel.add(resourceBP, "North");
        optionsPanel.add(textBP, "South");
        textBP.setVisible(false);

        mainBP = new BoxPanel(true, 0, 0, 5, "",
                mainOptionsBP,
                optionsPanel,
                new BoxPanel(false, 0, 30, 25, "",
                        new LHelpIcon("", "http://www.help.example/HowDoI/ProjectsGenerally.htm#searching", false),
                        new LButton("Cancel",new ActionListener()
                        {
                            public void actionPerformed(ActionEvent ae)
                            {
                                dlg.dispose();
                            }
                        }),
                        new LButton("Search",new ActionListener()
                        {
                            public void actionPerformed(ActionEvent ae)
                            {
                                DoSearch();
                            }
                        })
                )
        );
        // Picks component 3 of mainBP and component 3 of that; the result must be the Search
        // button, so reordering the children above changes which control is stored here.
        searchButton = (JButton)((BoxPanel)mainBP.GetComponent(3)).GetComponent(3);
        // Stays disabled until a search term is typed.
        searchButton.setEnabled(false);
        dlg = new LDialog(400, 330, "Choose from List", mainBP, true);
        dlg.setLocationRelativeTo(thisProject.frame);

        // Start with the search RESOURCE option
        options[0].doClick();
        ltfResource.jtf.requestFocusInWindow();
        dlg.setVisible(true);
    }

}
