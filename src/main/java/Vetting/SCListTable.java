package Vetting;

import Common.Constants;

import Project.Project_2;

import lwst.LTable;

/**
 * The project's subcontract list (one row per subcontract: code SCDE and name), edited as a
 * worksheet with id "SCL". Codes are entered in upper case, as vetting looks them up that way.
 */
public class SCListTable extends LTable
{
	public SCListTable(Project_2 proj, String fileName)
	{
		super(fileName, "", "SCL");
		project = proj;
		// sclist_fl marks the table as the subcontract list.
		td.btd.moduleType = Constants.sclist_fl;
		int col = td.FindColumn("SCDE");
		// Without an SCDE column, no upper-casing is applied.
		if (col > -1)
			td.cp.lcolumn[col].ucase = 1;
	}
}
