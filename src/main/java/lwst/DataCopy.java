package lwst;

import java.util.Vector;

/**
 * The program's copy buffer (Constants.copy): the copied rows, each a Vector of cells, and whether
 * whole lines were copied (pasted as inserted rows) or a block of cells (pasted over the cells).
 */
public class DataCopy
{
	public Vector data = new Vector();
	public boolean lineMode = false;

	public DataCopy()
	{
	}

	public DataCopy(Vector data, boolean lineMode)
	{
		// The Vector is kept, not copied, so later changes by the caller show in the buffer.
		this.data = data;
		this.lineMode = lineMode;
	}
}
