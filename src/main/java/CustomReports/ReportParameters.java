package CustomReports;

import FileUtilities.ObjectFile;

import java.io.Serializable;

/**
 * Settings of one custom report, kept in its folder (JOBDR/CustomReports/name/): the worksheet
 * column whose codes group the items (pc_ = primary code), text filtered out of those codes, an
 * optional secondary part after a separator, and an optional look-up section giving each code a
 * description.
 */
public class ReportParameters implements Serializable
{
	/**
	 * Fixed so saved files keep loading after compatible field changes. A file that fails to
	 * deserialize makes Load fall back to defaults.
	 */
	public static final long serialVersionUID = 3001L;

	public String reportFolder = "";
	public String pc_columnName = "";
	public String[] pc_filter = {"", "", ""};
	public boolean pc_includesSecondaryCode = false;
	public String pc_codeSeparator = "";
	public boolean format_explodeComposites = true;
	public boolean doLookUpCodes = false;
	public int lookUp_elementNumber = -1;
	public String lookUp_primaryCodeColumn = "";
	public String lookUp_descriptionColumn = "";

	public ReportParameters(String folder)
	{
		reportFolder = folder;
	}

	/** The parameters saved in folder, or new ones for that folder when none are saved. */
	public static ReportParameters Load(String folder)
	{
		ReportParameters rp = null;
		ObjectFile of = new ObjectFile(folder + "ReportParameters", false);
		try
		{
			if (of.success) rp = (ReportParameters) of.Read();
		}
		catch (Exception e)
		{
			rp = null;
		}
		finally
		{
			of.Close();
		}
		if (rp == null) rp = new ReportParameters(folder);
		// The folder passed in always replaces the stored one, so a moved report folder loads with
		// its current location.
		rp.reportFolder = folder;
		return rp;
	}

	/**
	 * A failed write clears success before Close, and Close's result is returned.
	 */
	public boolean Save()
	{
		ObjectFile of = new ObjectFile(reportFolder + "ReportParameters", true);
		try
		{
			of.Write(this);
		}
		catch (Exception e)
		{
			of.success = false;
		}
		return of.Close();
	}
}
