package Miscellaneous;

import java.io.Serializable;

import javax.swing.border.Border;

/**
 * One object placed on a printed page (a box, image, table, panel, text or label), with where and
 * how big it prints. Pages are written to the print file as vectors of these.
 */
public class PrintObject implements Serializable {
	public int type;
	public Object obj;
	public int xpos, ypos, width, depth;
	public int first, last;
	/**
	 * Starts at -1 unless set; the other fields start at zero or null.
	 */
	public int headerBGDLevel = -1;
	public Border headerBorder;
}
