package lwst;

import java.io.Serializable;

/**
 * Status of one subcontractor's vetting sheet, kept in the project's vetting status file: whether
 * the sheet has been updated from the estimate, altered since, and finalised.
 */
public class SCStatus implements Serializable
{
	/**
	 * Fixed id: statuses are read back from the vetting status file.
	 */
	static final long serialVersionUID = 1L;
	String code;
	boolean updated = false;
	boolean altered = false;
	boolean finalised = false;

	public SCStatus(String code)
	{
		this.code = code;
	}

	public String GetCode() { return code; }
	public boolean IsUpdated() { return updated; }
	public boolean IsAltered() { return altered; }
	public boolean IsFinalised() { return finalised; }
	public void SetUpdated(boolean b) { updated = b; }
	public void SetAltered(boolean b) { altered = b; }
	public void SetFinalised(boolean b) { finalised = b; }

	public void Reset()
	{
		updated = altered = finalised = false;
	}

	/**
	 * Sets all three flags; the Boolean overload below can leave some unchanged.
	 */
	public void Reset(boolean upd, boolean alt, boolean fin)
	{
		updated = upd;
		altered = alt;
		finalised = fin;
	}

	// A null value leaves that flag as it is.
	public void Reset(Boolean upd, Boolean alt, Boolean fin)
	{
		if (upd != null) updated = upd.booleanValue();
		if (alt != null) altered = alt.booleanValue();
		if (fin != null) finalised = fin.booleanValue();
	}
}
