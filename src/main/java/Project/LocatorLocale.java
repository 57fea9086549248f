package Project;

/**
 * Position of a search hit or worksheet node; section is -1 for library entries and parent
 * coordinates are -1 at top level.
 */
public class LocatorLocale
	{
    public boolean		isWS;		// true for main ws, false for wus
	public int			section;	// from 0
	public int			pcol;		// parent col
	public int			prow;		// parent row
	public int			row;
	public int			col;
	public String		id;

	public LocatorLocale(boolean isWS,int section,int py,int px,int y,int x,String id)
		{
        this.isWS = isWS;
		this.section = section;
		pcol = px;
		prow = py;
		row = y;
		col = x;
		this.id = id;
		}

	@Override
	public String toString()
		{
        return(id);
		}
	}
