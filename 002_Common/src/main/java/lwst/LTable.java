package lwst;
public class LTable extends javax.swing.JPanel {}
