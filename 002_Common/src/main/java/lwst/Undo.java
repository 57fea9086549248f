package lwst;

/**
 * Kinds of undo snapshot a table takes before an edit (LTable.SaveForUndo): changed rows, inserted
 * rows, deleted rows, or the whole worksheet.
 */
public class Undo
{
	public static final int CHANGE = 0;
	public static final int INSERT = 1;
	public static final int DELETE = 2;
	public static final int WORKSHEET = 3;
}
