package Vetting;

/**
 * Choices made in the vetting print dialog (VSPrintSelection): which report, page orientation,
 * and the range of subcontracts in the S/C list to print (lastSection -1 meaning to the end).
 */
public class VSPrintOptions
{
	/**
	 * These fields are static, so every instance and every dialog share one selection; whichReport
	 * runs 1 to 7.
	 */
	public static int whichReport = 1;
	public static boolean portrait = true;
	public static int firstSection = 0;
	public static int lastSection = -1;

	Vetting_2 vetting;

	public VSPrintOptions(Vetting_2 v)
	{
		vetting = v;
		// A newly opened project prints its whole S/C list until a range is chosen.
		firstSection = 0;
		lastSection = -1;
	}

	public void dispose()
	{
		vetting = null;
	}
}
