/*
 * Holds the options for one shuffle as a serializable bundle. The field initialisers act as
 * defaults, and the second constructor fills the fields from a ReportParameters object instead.
 */
package Dialogs;

import CustomReports.ReportParameters;

import FileUtilities.FileUtilities_2;

import java.io.Serializable;

public class ShuffleProjectSettings implements Serializable
{ public static final long serialVersionUID = 3001L;
  public int
    shuffleMode                  =  3,
    lookUpSectionNumber          = -1;
  public boolean
    detailed                     = false,
    exploded                     = true,
    saveAsDefault                = false;
  public String
    filter1                      = "",
    filter2                      = "",
    filter3                      = "",
    shuffleCodeColumn            = "",
    shuffleDescriptionColumn     = "",
    shuffleLookUpCodeCodeColumn,
    shuffleLookUpCodeDescriptionColumn,
    shuffleLookUpCodeWorksheetName = "",
    templateName                   = "",
    projectName                    = "";

  public ShuffleProjectSettings()
  { super();
    return; }

  public ShuffleProjectSettings(ReportParameters params)
  { super();
    lookUpSectionNumber                = params.lookUp_elementNumber;
    // detailed is always true here, whatever params holds.
    detailed                           = true;
    exploded                           = params.format_explodeComposites;
    // pc_filter needs at least three entries, or this indexing throws.
    filter1                            = params.pc_filter[0];
    filter2                            = params.pc_filter[1];
    filter3                            = params.pc_filter[2];
    shuffleCodeColumn                  = params.pc_columnName;
    shuffleLookUpCodeCodeColumn        = params.lookUp_primaryCodeColumn;
    shuffleLookUpCodeDescriptionColumn = params.lookUp_descriptionColumn;
    // Cuts reportFolder just before the first CustomReports and passes that prefix to GetFilename.
    // If CustomReports is absent, indexOf gives -1 and substring throws
    // StringIndexOutOfBoundsException.
    projectName                        = FileUtilities_2.GetFilename(params.reportFolder.substring(0, params.reportFolder.indexOf("CustomReports")));
    return; } }
