/*
 * Holds the report choices for one project: an element range and a set of on/off flags that report
 * code reads. The constructor needs a project with its fmt table loaded, because the default range
 * is taken from its size. It sets most flags to false and four to true. dispose drops the project
 * link, and finalize only logs in debug mode.
 */
package Project;

import Common.Constants;

import General.VJClient;

public class PrintOptions {
	public int firstElement;
	public int lastElement;
	public int whichReport;
	public int whichSpecialReport;
	public boolean detailFlag;
	public boolean includeCCBreakdowns;
	public boolean includeMarkups;
	public boolean preview;
	public boolean landscape;
	public boolean printToCSVFile;
	public boolean enhancedFormat = false;
	public boolean includeWUS;
	public boolean includeQuantities;
	public boolean includeSubBillItems;
	public boolean otherPrintOptions;
	public boolean includeWorkupDimensions;
	public boolean separateEachSection;
	public boolean includeRCList;
	public boolean includeCCList;
	public boolean includeSubCCList;	
	public boolean currenciesFlag;
	public boolean includeCompositeList;
	public boolean excludeUnusedResources;
	public boolean rcUsageInCostOrder;
	public boolean includeCurrencies;
	public boolean exportToExcel;
	public boolean updateExel;
	public boolean combinedExcel;
	public boolean expandComposites;
	public boolean sortExpandedComposites;
	public boolean ignoreWSFactor;
	public boolean ignoreCurrencies;
	public String csvFileName="";
	
	
	/**
	 * super.finalize sits in the finally block, so it runs even if the debug print throws.
	 */
	@Override protected void finalize() throws Throwable {
		try {
			if (Constants.debugMode) System.out.println("Finalizing PrintOptions");
		} catch (Exception ignore) {
		} finally {
			super.finalize();
		}
	}
	
	public void dispose() {
		try {
			// After this, the object holds no link to the project, but fields already set, such as
			// lastElement, keep their values.
			thisProject=null;
		} catch (Exception error) {
			VJClient.ExceptionError("dispose()", error);
		}
	}
	
	public Project_2 thisProject;
	
	public PrintOptions(Project_2 proj) {
		thisProject=proj;
		
		this.firstElement=0;
		// The default range runs from 0 to the number of tableData entries; for example, 12
		// entries give firstElement 0 and lastElement 12. The call fails if proj or its fmt is
		// null.
		this.lastElement = thisProject.fmt.tableData.size();

		this.combinedExcel=false;
		this.ignoreCurrencies=false;
		this.ignoreWSFactor=false;
		this.expandComposites=false;
		this.updateExel=false;
		this.exportToExcel=false;
		this.includeCurrencies=false;
		this.rcUsageInCostOrder=false;
		this.currenciesFlag=false;
		this.includeCompositeList=false;
		this.separateEachSection=false;
		this.includeWorkupDimensions=false;
		this.otherPrintOptions=false;
		this.includeSubBillItems=false;
		this.includeQuantities=false;	
		this.includeWUS=false;
		this.printToCSVFile=false;
		this.landscape=false;
		this.preview=false;
		this.includeMarkups=false;
		this.includeCCBreakdowns=false;
		this.detailFlag=false;
		// Unlike every other flag, these four start true, so by default unused resources are left
		// out and the RC, CC and sub-CC lists are included.
		this.excludeUnusedResources=true;
		this.includeSubCCList=true;
		this.includeCCList=true;
		this.includeRCList=true;
	}
}
