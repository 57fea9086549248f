package lwst;
public class LWindow extends javax.swing.JFrame {}
