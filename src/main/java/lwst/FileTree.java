package lwst;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A JTree of a folder: the hidden root holds the folder's path, its one child the folder's name,
 * and below that the sub-folders and the files ending in a given suffix (names kept whole).
 */
public class FileTree {

    public JTree GetTree(String folder, boolean expand, String suffix, boolean foldersOnly) {
        File f = new File(folder);
        // Returns null when folder is not a directory.
        if (!f.isDirectory()) return null;
        // The hidden root keeps the full path as its user object; only its child, the folder name,
        // is shown.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(folder);
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(f.getName());
        root.add(top);
        AddFolder(top, f, suffix, foldersOnly);
        JTree tree = new JTree(new DefaultTreeModel(root));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        if (expand) Expand(tree);
        return tree;
    }

    void AddFolder(DefaultMutableTreeNode node, File folder, String suffix, boolean foldersOnly) {
        File[] files = folder.listFiles();
        // listFiles gives null for a folder that cannot be read; that node stays empty.
        if (files == null) return;
        // Sorted so sub-folders and files appear in name order.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                DefaultMutableTreeNode sub = new DefaultMutableTreeNode(f.getName());
                node.add(sub);
                AddFolder(sub, f, suffix, foldersOnly);
            }
            else if (!foldersOnly && f.getName().toUpperCase().endsWith(suffix.toUpperCase()))
                node.add(new DefaultMutableTreeNode(f.getName()));
        }
    }

    public static void Collapse(JTree tree) {
        // Collapses from the bottom up, so collapsing a row does not shift rows still to be
        // collapsed.
        for (int row = tree.getRowCount() - 1; row >= 0; row--)
            tree.collapseRow(row);
    }

    public static void Expand(JTree tree) {
        // getRowCount grows as rows expand, so the loop reaches every nested folder.
        for (int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);
    }

    // The first node below 'node' (or node itself) whose name matches, ignoring case; else null.
    public static DefaultMutableTreeNode FindNode(DefaultMutableTreeNode node, String name) {
        Enumeration e = node.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (String.valueOf(n.getUserObject()).equalsIgnoreCase(name)) return n;
        }
        return null;
    }
}
