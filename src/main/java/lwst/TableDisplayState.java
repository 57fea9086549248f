package lwst;

import Common.Constants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.Serializable;

import javax.swing.JTable;

/**
 * How a worksheet was last shown, saved with it: window position and size, split-pane divider,
 * selected side tab, font and colours, column resize mode, scroll position and current row.
 */
public class TableDisplayState implements Serializable, Cloneable
{
	/**
	 * Changing this makes previously serialized display states fail to deserialize.
	 */
	static final long serialVersionUID = 3001L;
	public int xpos = 50;
	public int ypos = 50;
	public int width = 800;
	public int depth = 500;
	public int dividerLocation = 0;
	public int tableResizeMode = JTable.AUTO_RESIZE_OFF;
	public int currentRow = 0;
	public int rowHeight = 16;					// height of a single-line row
	public String currentTabName = "";
	public Font font = Constants.textFont;
	public Color bgd = Color.white;
	public Color fgd = Color.black;
	public Color gridColour = Color.lightGray;
	public Color valueText = Color.black;		// text of cells holding a value from a work-up sheet
	public Color wus = Color.blue;				// marker of cells holding a work-up sheet
	public Point viewPosition = null;
	public boolean mlDisplay = false;			// multi-line rows
	public boolean adjustCellHeight = false;

	@Override
	public Object clone()
	{
		try
		{
			// super.clone is shallow. Point is mutable, so it gets its own copy and moving one
			// view does not move the other. Font and Color are immutable and stay shared.
			TableDisplayState copy = (TableDisplayState) super.clone();
			if (viewPosition != null)
				copy.viewPosition = new Point(viewPosition);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen, because this class implements Cloneable.
			return null;
		}
	}
}
