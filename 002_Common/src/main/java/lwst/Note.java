package lwst;
public class Note extends javax.swing.tree.DefaultMutableTreeNode {}
