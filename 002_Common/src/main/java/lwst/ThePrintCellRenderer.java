package lwst;
public class ThePrintCellRenderer {}
