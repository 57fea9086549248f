package lwst;
public class SelectionTable {}
