package lwst;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One note of a worksheet's notes tree (TableData.notesData): the node's user object is its title,
 * note its text.
 */
public class Note extends DefaultMutableTreeNode {
	/**
	 * Fixed id: notes are saved inside worksheet files.
	 */
	static final long serialVersionUID = 3001L;
	public String note = "";

	public Note(String title) {
		super(title);
	}
}
