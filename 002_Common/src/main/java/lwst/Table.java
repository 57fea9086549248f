package lwst;
public class Table {}
