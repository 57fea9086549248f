/*
 * Builds a new "Shuffled" copy of the current project in which the priced items of the selected
 * sections are regrouped by their shuffle codes. The constructor does the whole job: it duplicates
 * the project, empties its section list and section files, and walks each selected element sheet
 * with its nested work-up sheets. Sections are then rebuilt in one of two ways: as one sheet per
 * code with the nested sheet structure reproduced (when maintainWUS is set), or as a three-level
 * code tree that the user orders in a dialog and that is written out as flat sections with group
 * totals. Recursive walks share the carried codes, BQ reference and depth held in fields, so each
 * sheet walk is bracketed by SaveReferences and RestoreReferences. The new project is finally
 * reopened and recalculated.
 */
package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import CustomReports.ReportParameters;

import FileUtilities.FileUtilities_2;

import General.Estimator;
import General.Global;
import General.VJClient;

import Tables.EWSTable;
import Tables.WUSTable;

import Worksheets.Item;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import lwst.EditorParms;
import lwst.JTableEditor;
import lwst.TableData;

public class CreateCustomProject
{
   /**
    * Project the selected sections are read from; theProject below is the duplicate that receives
    * the regrouped sections.
    */
   public Project_2 thisProject;
   public Project_2 theProject;
   /**
    * stElement and endElement are the inclusive, 1-based element numbers of the selected rows.
    * lastSectionAdded records, for each new section row, which source element last got a heading
    * row there, with -1 meaning none. currentLevel is the sheet nesting depth and is -1 outside
    * any walk.
    */
   int stElement, endElement, sectionCodeColumn, lastSectionAdded[] = new int[Estimator.numberOfElements], currentLevel = -1;
   /**
    * currentCode holds the three shuffle codes carried forward during a walk: a row whose code
    * column is empty inherits the last non-empty code above it. The codes are read from the
    * columns named in codeColumn.
    */
   String codeColumn[], currentCode[] = { "", "", "" }, undefined = "Undefined", currentBQRef = "", sectionCode, sectionName;
   /**
    * Holds one of two shapes. In the maintainWUS path its entries are [code, destination EWSTable]
    * pairs from GetSortedEWS; otherwise they are the top-level GroupEntry nodes of the code tree
    * built by AddEntry.
    */
   Vector elementCollection = new Vector();
   TableData sectionTD;
   String field;
   /**
    * srcEWS is the open source sheet, reused while consecutive items come from one element;
    * destEWS is the destination sheet for the current code.
    */
   EWSTable srcEWS = null, destEWS = null;
   /**
    * doDetailed and maintainWUS choose the copy path in the constructor and in Add; disectQWUS
    * turns on splitting items by their quantity sheets.
    */
   boolean doDetailed, disectQWUS = false, maintainWUS = true;
   StringBuffer progress = new StringBuffer();
   /**
    * detailedCollection holds one path per leaf item: the element Point, one Point per nested
    * sheet entered, the item's own Point, and finally its third code string. collectionQty keeps
    * each path's quantity multiplier at the same index, and SortCollection moves both lists
    * together.
    */
   Vector currentCodes = new Vector(), currentBQRefs = new Vector(), cItem, detailedCollection = new Vector(), collectionQty = new Vector();
   ReportParameters rp;
   Point pt, element;
   /**
    * wusLevel is the current depth into srcTD and destTD. baseRow is the first collection row of
    * the group being copied and is used by CollectionPathsMatch.
    */
   int col, row, wusLevel, baseRow = 0, currentElement = -1;
   /**
    * The index is the nesting depth: 0 is the element sheet, and each cost, rate or composite
    * sheet entered goes one deeper, so depths must stay below 10.
    */
   TableData srcTD[] = new TableData[10], destTD[] = new TableData[10], wusTD[] = new TableData[10];
   String currentCalc;
   Point srcPt, destPt, levelPt;
   Vector srcRow, destRow;

   /**
    * Expects at least one row selected in the section list; otherwise it informs the user and
    * returns with nothing created. All the work runs inside the constructor, so creating the
    * object performs the shuffle.
    */
   public CreateCustomProject(Project_2 proj, String codeColumn[], ReportParameters rp)
   {
      this.thisProject = proj;
      this.codeColumn = codeColumn;
      this.rp = rp;
      doDetailed = true;
      maintainWUS = true;
      // Selection rows are 0-based and element numbers 1-based: selecting rows 2 to 4 gives
      // stElement 3 and endElement 5. With no selection getSelectedRow gives -1, so stElement is 0
      // and the check below stops.
      stElement = thisProject.editSectionList.table.getSelectedRow() + 1;
      endElement = stElement + thisProject.editSectionList.table.getSelectedRowCount() - 1;
      if (stElement < 1)
      {
         LMessage.Inform(thisProject.frame, "Must select sections to Shuffle First");
         return;
      }
      Estimator.newjobcode = thisProject.jobCode + " - " + "Shuffled";
      // An existing shuffled copy is closed and, once the user confirms, deleted; declining, or a
      // failed delete, ends the shuffle with nothing changed.
      if (Estimator.ProjectExists(Estimator.newjobcode))
      {
         Project_2 op = Estimator.projectList.Find(Estimator.newjobcode);
         if (op != null)
            op.Close(false);
         if (!LMessage.Confirm(thisProject.frame, "This Project already exists<br>Do you want to DELETE it and continue"))
            return;
         if (!Estimator.DeleteProject(Estimator.newjobcode))
            return;
      }
      // Duplicate copies the whole project; the copy's section list and section files are then
      // emptied and rebuilt below.
      if (!thisProject.Duplicate(Estimator.newjobcode))
         return;
      theProject = Estimator.projectList.Find(Estimator.newjobcode);   // Duplicate opened it
      sectionTD = new TableData(theProject.SetProjectFileName("Codelist"), true);
      sectionCodeColumn = sectionTD.FindColumn("CO");
      // Drops the copied section rows but keeps the column layout loaded from the file.
      sectionTD.tableData.setSize(0);
      // Removes the copied section files b0 to b499 so that no section from the source survives in
      // the copy.
      for (int ct = 0; ct < 500; ct++)
         FileUtilities_2.DeleteFile(theProject.SetProjectFileName("b" + ct));


      theProject.GetDefaults();
      theProject.title = thisProject.title + " - " + "Shuffled";
      theProject.SaveDefaults();
      // One blank row is seeded first; in the code-sheet path the first section name is written
      // into it.
      sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
      thisProject.Notify("Shuffling to NEW project");
      thisProject.Notify("Collecting data to shuffle");
      Utilities.SetWaitCursor(proj.frame);
      if (maintainWUS)
         FileUtilities_2.CreateFolder(String.format("%sTemp", thisProject.JOBDR));
      for (int element = stElement; element <= endElement; element++)
      {
         if (thisProject.EWSExists(element))
         {
            WUSTable wus = new WUSTable(thisProject, new TableData(thisProject.ElementFileName(element), true));
            Vector collection = new Vector();
            thisProject.SubNotify(thisProject.ElementName(element));
            wus.SetElementNumber(element);
            // Every item path in this element starts with Point(0, element - 1); its y is turned
            // back into the element number when the snapshot is reopened.
            collection.add(new Point(0, element - 1));
            if (maintainWUS)
            {
               // The converted sheet is both saved and walked, so the row numbers in the recorded
               // paths refer to this saved snapshot.
               wus.td.ConvertComposites(thisProject.localResources.td);
               wus.td.Save(String.format("%sTemp/%d", thisProject.JOBDR, element));
               AddToCollection(wus.td, collection, 1);
            }
            else
            {
               // Without the snapshot, items go straight into the three-level code tree through
               // AddWUSToShuffle and Add.
               AddWUSToShuffle(wus, 1);
            }
            wus.dispose();
         }
      }
      Utilities.SetDefaultCursor(proj.frame);
      thisProject.Notify("Sorting the Shuffled Data");
      if (maintainWUS)
      {
         // Emptied here so it can hold the [code, EWSTable] pairs that GetSortedEWS creates during
         // copying.
         elementCollection.setSize(0);
         // After sorting, paths with the same code are adjacent and, within a code, ordered by
         // their Points, so rows that share a parent sheet follow each other.
         SortCollection(detailedCollection, collectionQty);
         // Each path is replayed. Levels it shares with the previous path are skipped; each new
         // level copies the parent row and opens an empty nested sheet in the destination, so a
         // shared parent is copied only once.
         for (int crow = 0; crow < detailedCollection.size(); crow++)
         {
            try
            {
               wusLevel = 0;
               cItem = (Vector) detailedCollection.get(crow);
               // Level 0 differs when the code or element changes, or at the first row of a group.
               // The source snapshot and the destination sheet for this code are then selected,
               // and baseRow restarts here.
               if (!CollectionPathsMatch(baseRow, crow, 0))
               {
                  try
                  {
                     element = (Point) cItem.get(0);
                     currentElement = element.y + 1;
                     // The snapshot stays open while consecutive paths come from the same element
                     // and is reopened from Temp otherwise; currentBQRef restarts with each
                     // snapshot opened.
                     if (srcEWS != null)
                        if (srcEWS.elementNumber != currentElement)
                        {
                           srcEWS.dispose();
                           srcEWS = null;
                        }
                     if (srcEWS == null)
                     {
                        srcEWS = new EWSTable(thisProject, new TableData(String.format("%sTemp/%d", thisProject.JOBDR, currentElement), true),
                                              currentElement);
                        thisProject.Notify(srcEWS.ElementName());
                        currentBQRef = "";
                     }
                     destEWS = GetSortedEWS(cItem);
                     destTD[0] = destEWS.td;
                     srcTD[0] = srcEWS.td;
                     baseRow = crow;
                  }
                  catch (Exception e)
                  {
                     LMessage.ExceptionError(e, Constants.debugMode);
                  }
               }
               // Indices 1 to size - 3 are the nested sheet Points; the last two entries are the
               // item's own Point and its code.
               for (int itemLevel = 1; itemLevel < cItem.size() - 2; itemLevel++)
               {
                  try
                  {
                     wusLevel++;
                     if (!CollectionPathsMatch(baseRow, crow, itemLevel))
                     {
                        try
                        {
                           levelPt = (Point) cItem.get(itemLevel);
                           // A negative x marks a composite: its parent row is -(x + 1), so x = -5
                           // means row 4, and y is the resource row.
                           if (levelPt.x < 0)
                           {
                              int thecol = srcTD[wusLevel - 1].GetQtyColumn();
                              int therow = -(((Point) cItem.get(itemLevel)).x + 1);
                              // The quantity text is read only when the level above is not itself
                              // a composite; otherwise the earlier currentCalc is kept.
                              if (((Point) cItem.get(itemLevel - 1)).x > -1)
                                 currentCalc = srcTD[wusLevel - 1].GetString(therow, thecol);
                              // The source at the parent depth is replaced by a copy of the
                              // resource's rate sheet. Each unit row's quantity becomes
                              // "(calc)*qty", so calc 3 and qty 2 give (3)*2, and the row gets the
                              // current BQ reference.
                              srcTD[wusLevel - 1] = (TableData) ((TableData) thisProject.localResources.td.Cell(levelPt.y, 
                                                                                                                thisProject.localResources.td.cp.RateColumn)).Clone();
                              for (int row = 0; row < srcTD[wusLevel - 1].Size(); row++)
                                 if (!srcTD[wusLevel - 1].GetString(row, srcTD[wusLevel - 1].cp.UnitColumn).isEmpty())
                                 {
                                    srcTD[wusLevel - 1].SetQty(row, String.format("(%s)*%s", currentCalc, srcTD[wusLevel - 1].GetQty(row)));
                                    AddBQRef(srcTD[wusLevel - 1], row, currentBQRef);
                                 }
                           }
                           else
                           {
                              // AddRow copies the parent row from the source sheet into the
                              // destination sheet at this depth.
                              destRow = destTD[wusLevel - 1].AddRow(srcTD[wusLevel - 1], levelPt.y, true);
                              // Only an element-level row can supply a new BQ reference; deeper
                              // rows receive the current one.
                              if (itemLevel == 1)
                              {
                                 String bqref = (String) destRow.get(destTD[wusLevel - 1].cp.BQRefColumn);
                                 if (!bqref.isEmpty())
                                    currentBQRef = bqref;
                              }
                              AddBQRef(destTD[wusLevel - 1], destTD[wusLevel - 1].Size() - 1, currentBQRef);
                              // The nested-sheet column is matched by heading because the
                              // destination layout may differ; with no matching column the deeper
                              // level gets no new sheet.
                              int destcol = destTD[wusLevel - 1].FindColumn(srcTD[wusLevel - 1].cp.lcolumn[levelPt.x].heading);
                              if (destcol > -1)
                              {
                                 // The new destination sheet is an emptied clone of the source's
                                 // nested sheet, placed in the copied row so that deeper levels
                                 // and the leaf item fill it.
                                 srcTD[wusLevel] = (TableData) srcTD[wusLevel - 1].Cell(levelPt.y, levelPt.x);
                                 destTD[wusLevel] = srcTD[wusLevel].Clone();
                                 destTD[wusLevel].tableData.setSize(0);
                                 destRow.set(destcol, destTD[wusLevel]);
                              }
                           }
                        }
                        catch (Exception e)
                        {
                           LMessage.ExceptionError(e, Constants.debugMode);
                        }
                     }
                     else
                     {
                        pt = (Point) cItem.get(itemLevel);
                        // A matched composite level did not open a deeper sheet, so any negative
                        // marker steps the level counter back.
                        if (pt.x < 0)
                           wusLevel--;
                     }
                  }
                  catch (Exception e)
                  {
                     LMessage.ExceptionError(e, Constants.debugMode);
                  }
               }
               // The second-last entry is the item's own row, which is copied at the depth reached
               // and given the current BQ reference.
               levelPt = (Point) cItem.get(cItem.size() - 2);
               destTD[wusLevel].AddRow(srcTD[wusLevel], levelPt.y, true);
               AddBQRef(destTD[wusLevel], destTD[wusLevel].Size() - 1, currentBQRef);
            }
            catch (Exception e)
            {
               LMessage.ExceptionError(e, Constants.debugMode);
            }
         }
         if (srcEWS != null)
            srcEWS.dispose();
         srcEWS = null;
         TableData shuffleLookUpCodeWorksheet = null;
         int lookUpCodeColumn = -1;
         int lookUpCodeDescriptionColumn = -1;
         if (rp.doLookUpCodes)
         {
            // The + 1 matches the 1-based element numbers that GetEWS and EWSExists take elsewhere
            // here.
            int element = rp.lookUp_elementNumber + 1;
            shuffleLookUpCodeWorksheet = thisProject.GetEWS(element);
            if (shuffleLookUpCodeWorksheet != null)
            {
               lookUpCodeColumn = shuffleLookUpCodeWorksheet.FindColumn(rp.lookUp_primaryCodeColumn);
               lookUpCodeDescriptionColumn = shuffleLookUpCodeWorksheet.FindColumn(rp.lookUp_descriptionColumn);
            }
            // If the lookup sheet or either column is missing, the user is told once and the flag
            // is cleared on the shared parameters, so section names fall back to the codes.
            if ((shuffleLookUpCodeWorksheet == null) || (lookUpCodeColumn < 0) || (lookUpCodeDescriptionColumn < 0))
            {
               LMessage.Inform(thisProject.frame,
                               "When creating the Shuffled Project Section List<br>The shuffle codes could not be found in the LOOKUP Worksheet");
               rp.doLookUpCodes = false;
            }
         }
         // elementCollection index s is destination element s + 1, created in that order by
         // GetSortedEWS, and its name is written to section row s after that sheet is closed.
         for (int section = 0; section < elementCollection.size(); section++)
         {
            ((EWSTable) ((Vector) elementCollection.get(section)).get(1)).Close();
            // Rows are added one step ahead of the row written, starting from the seeded blank
            // row: with two sections, rows 0 and 1 get names and row 2 stays blank.
            sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
            sectionCode = FilterSortCode((String) ((Vector) elementCollection.get(section)).get(0));
            // With a secondary code, only the text before the separator names the section: "12/A"
            // with separator "/" gives "12". A separator at position 0 leaves the code whole.
            if ((rp.pc_includesSecondaryCode) && (!rp.pc_codeSeparator.isEmpty()))
            {
               int pos = sectionCode.indexOf(rp.pc_codeSeparator);
               if (pos > 0)
                  sectionCode = sectionCode.substring(0, pos);
            }
            sectionName = sectionCode;
            // The description is looked up using the filtered code; if there is no match, the code
            // itself stays as the name.
            if (rp.doLookUpCodes)
            {
               int row = Utilities.Find(sectionCode, shuffleLookUpCodeWorksheet.tableData, 0, lookUpCodeColumn, true);
               if (row >= 0)
                  sectionName = (String) ((Vector) shuffleLookUpCodeWorksheet.tableData.get(row)).get(lookUpCodeDescriptionColumn);
            }
            sectionTD.Set(section, sectionTD.FindColumn("CO"), sectionCode);
            sectionTD.Set(section, sectionTD.cp.DescriptionColumn, sectionName);
         }
         sectionTD.SetAsAltered();
         sectionTD.Save(theProject.SetProjectFileName("Codelist"));
         // The new project is closed so that OpenProject below loads it afresh from disk.
         theProject.frame.dispose();
         // The Temp snapshots are no longer needed once every destination sheet has been closed.
         FileUtilities_2.DeleteFolder(String.format("%sTemp", thisProject.JOBDR));
         Utilities.CollectGarbage();
      }
      else
      {
         // Code-tree path: the tree is flattened for a modal editor in which the user can sort
         // rows and edit names, and sections are then written from the tree.
         try
         {
            String headList = "Code0,Name0,Code1,Name1,Code2,Name2,Description";
            String columnWidthList = "80,240,80,240,80,240,400";
            Vector columnHeadings = new Vector<>(Arrays.asList(headList));
            int ct0, ct1, ct2, elCt, row;
            Vector cgData0, cgData1, cgData2, grpData = new Vector(), elData, sortedData;
            String cg0, cg1, cg2, code;
            EditorParms ep;
            JDialog dlg = new JDialog((JFrame) null, "Collected Shuffle Codes", true);
            // One editor row per ElementItem: codes at indexes 0, 2 and 4, empty name slots at 1,
            // 3 and 5, the item description, and the ElementItem itself as a trailing entry beyond
            // the seven headings.
            for (ct0 = 0; ct0 < elementCollection.size(); ct0++)
            {
               cgData0 = ((GroupEntry) elementCollection.get(ct0)).data;
               cg0 = ((GroupEntry) elementCollection.get(ct0)).code;
               for (ct1 = 0; ct1 < cgData0.size(); ct1++)
               {
                  cgData1 = ((GroupEntry) cgData0.get(ct1)).data;
                  cg1 = ((GroupEntry) cgData0.get(ct1)).code;
                  for (ct2 = 0; ct2 < cgData1.size(); ct2++)
                  {
                     cgData2 = ((GroupEntry) cgData1.get(ct2)).data;
                     cg2 = ((GroupEntry) cgData1.get(ct2)).code;
                     for (elCt = 0; elCt < cgData2.size(); elCt++)
                     {
                        elData = new Vector();
                        elData.add(cg0);
                        elData.add("");
                        elData.add(cg1);
                        elData.add("");
                        elData.add(cg2);
                        elData.add("");
                        elData.add(((ElementItem) cgData2.get(elCt)).description);
                        elData.add(cgData2.get(elCt));
                        grpData.add(elData);
                     }
                  }
               }
            }
            // Eliminate duplicates
            for (row = 0; row < grpData.size(); row++)
               for (int ct = row + 1; ct < grpData.size(); ct++)
               {
                  // Codes are compared with ==, so rows count as equal only when they hold the
                  // same String objects. ct is stepped back after a removal so the row that shifts
                  // into the gap is still checked.
                  if (((Vector) grpData.get(ct)).get(0) == ((Vector) grpData.get(row)).get(0))
                     if (((Vector) grpData.get(ct)).get(2) == ((Vector) grpData.get(row)).get(2))
                        if (((Vector) grpData.get(ct)).get(4) == ((Vector) grpData.get(row)).get(4))
                        {
                           grpData.removeElementAt(ct);
                           ct--;
                        }
               }
            // If the lookup element exists, each third-level name slot receives the description
            // found for its code.
            if (proj.EWSExists(rp.lookUp_elementNumber + 1))
            {
               EWSTable ews = new EWSTable(proj, rp.lookUp_elementNumber + 1);
               for (int ct = 0; ct < grpData.size(); ct++)
               {
                  code = (String) ((Vector) grpData.get(ct)).get(4);
                  if (code.length() > 0)
                  {
                     int loc = ews.td.Find(code, ews.td.FindColumn(rp.lookUp_primaryCodeColumn));
                     if (loc > -1)
                        ((Vector) grpData.get(ct)).setElementAt(ews.GetValueAt(loc, ews.td.cp.DescriptionColumn), 5);
                  }
               }
            }
            // The dialog is modal, so setVisible below returns only after the user closes it. Only
            // the three name columns can be edited, and rows cannot be added or removed.
            ep = new EditorParms(proj.frame, "Arrange Element Order for Shuffled Bill", new Dimension(1200, 400), grpData, Utilities.VectorList(headList), columnWidthList, true);
            JTableEditor editor = new JTableEditor(ep);
            editor.table.setColumnSelectionAllowed(false);
            editor.table.setAutoCreateRowSorter(true);
            editor.SetAllColumnsEditable(false);
            editor.SetColumnEditable(1, true);
            editor.SetColumnEditable(3, true);
            editor.SetColumnEditable(5, true);
            editor.dlg.add.setVisible(false);
            editor.dlg.subtract.setVisible(false);
            editor.dlg.setAlwaysOnTop(true);
            editor.dlg.setVisible(true);
            // Only the third-level groups under the first top-level and first second-level group
            // are reordered. For each view row ct, the entry whose code matches that row's column
            // 4 is swapped into position ct and takes the edited name from column 5.
            elData = ((GroupEntry) ((GroupEntry) elementCollection.get(0)).data.get(0)).data;
            sortedData = ((DefaultTableModel) editor.dlg.theJTable.getModel()).getDataVector();
            for (int ct = 0; ct < elData.size(); ct++)
            {
               int entryNumber = 0;
               while ((entryNumber < elData.size()) &&
                      (!((String) ((Vector) sortedData.get(editor.dlg.theJTable.convertRowIndexToModel(ct))).get(4))
                                                      .equals(((GroupEntry) elData.get(entryNumber)).code)))
                  entryNumber++;
               if (entryNumber != ct)
                  Utilities.SwapVectorElements(elData, entryNumber, ct);
               ((GroupEntry) elData.get(ct)).name = (String) ((Vector) sortedData.get(editor.dlg.theJTable.convertRowIndexToModel(ct))).get(5);
            }
         }
         catch (Exception e)
         {
            // A failure anywhere in the dialog step is reported, and the tree is written in its
            // collected order.
            LMessage.Inform("Pre-Sorting of Data failed");
         }
         thisProject.Notify("Adding to NEW project");
         // Each top-level group gets a centred heading row, and each of its second-level groups a
         // heading row. Every third-level group becomes a section row with its own sheet file. A
         // '**' total row closes each second-level group and a '#*' total row closes each
         // top-level group, each total followed by a blank row.
         for (int ct0 = 0; ct0 < elementCollection.size(); ct0++)
         {
            GroupEntry g0 = (GroupEntry) elementCollection.get(ct0);
            sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
            field = g0.code;
            if (field.length() == 0)
               field = undefined;
            // progress holds the chain of non-empty codes shown in the sub-notification, for
            // example "A:B:" followed by the third code.
            progress.setLength(0);
            if (!g0.code.isEmpty())
            {
               progress.append(g0.code);
               progress.append(":");
            }
            String.format("%s:", field);
            sectionTD.Set(sectionTD.tableData.size() - 1, sectionTD.cp.DescriptionColumn, "<b><u><c>" + field);
            for (int ct1 = 0; ct1 < g0.data.size(); ct1++)
            {
               GroupEntry g1 = (GroupEntry) g0.data.get(ct1);
               field = g1.code;
               if (field.length() == 0)
                  field = undefined;
               if (!g1.code.isEmpty())
               {
                  progress.append(g1.code);
                  progress.append(":");
               }
               sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
               sectionTD.Set(sectionTD.tableData.size() - 1, sectionTD.cp.DescriptionColumn, "<b><u>" + field);
               for (int ct2 = 0; ct2 < g1.data.size(); ct2++)
               {
                  GroupEntry g2 = (GroupEntry) g1.data.get(ct2);
                  field = g2.name;
                  if (field.length() == 0)
                     field = undefined;
                  proj.SubNotify(String.format("%s:%s", progress.toString(), g2.code));
                  sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
                  sectionTD.Set(sectionTD.tableData.size() - 1, sectionTD.cp.DescriptionColumn, field);
                  sectionTD.Set(sectionTD.tableData.size() - 1, sectionCodeColumn, g2.code);
                  // The section row index names the section's sheet file b<index>, which starts as
                  // a copy of SectionDefaults.
                  int faSection = sectionTD.tableData.size() - 1;
                  FileUtilities_2.CopyFile(theProject.SetProjectFileName("SectionDefaults"), theProject.SetProjectFileName("b" +
                                                                                                                          faSection));
                  lastSectionAdded[faSection] = -1;
                  TableData elementTD = new TableData(theProject.SetProjectFileName("b" + faSection), true);
                  // Only the first row of the defaults sheet is kept; items are appended after it.
                  elementTD.tableData.setSize(1);
                  for (int rowCt = 0; rowCt < g2.data.size(); rowCt++)
                  {
                     ElementItem eItem = (ElementItem) g2.data.get(rowCt);
                     int row = elementTD.tableData.size();
                     // Detailed rows copy each source column, matched by heading, from the item's
                     // row in its element sheet. A new source sheet is opened only when the
                     // element number changes.
                     if (doDetailed)
                     {
                        if (srcEWS != null)
                        {
                           if (srcEWS.elementNumber != eItem.elementNumber)
                           {
                              srcEWS.Close();
                              srcEWS = new EWSTable(thisProject, eItem.elementNumber);
                           }
                        }
                        else
                           srcEWS = new EWSTable(thisProject, eItem.elementNumber);
                        elementTD.tableData.add(Utilities.CreateBlankVector(elementTD.btd.colnum));
                        for (int col = 0; col < srcEWS.td.cp.ColumnNumber(); col++)
                        {
                           int destCol = elementTD.FindColumn(srcEWS.td.cp.lcolumn[col].heading);
                           if (destCol >= 0)
                              elementTD.Set(row, destCol, srcEWS.td.Cell(eItem.unitRow, col));
                        }
                        // Runs only when the CALC column sits at different indexes in the two
                        // sheets; CALC then receives the source's quantity value.
                        if (srcEWS.td.cp.FindColumn("CALC") != elementTD.cp.FindColumn("CALC"))
                           elementTD.Set(elementTD.Size() - 1, elementTD.cp.FindColumn("CALC"),
                                         srcEWS.GetValueAt(eItem.unitRow, srcEWS.td.cp.QtyColumn));
                        row++;
                     }
                     else
                     {
                        try
                        {
                           // A heading row with the element name is inserted each time the items
                           // within this section switch to another element.
                           if (eItem.elementNumber != lastSectionAdded[faSection])
                           {
                              elementTD.tableData.add(Utilities.CreateBlankVector(elementTD.btd.colnum));
                              elementTD.Set(row, elementTD.cp.DescriptionColumn, "<b><u>" +
                                                                                 thisProject.ElementName(eItem.elementNumber));
                              lastSectionAdded[faSection] = eItem.elementNumber;
                              row++;
                           }
                           elementTD.tableData.add(Utilities.CreateBlankVector(elementTD.btd.colnum));
                           for (int col = 0; col < eItem.srcCP.ColumnNumber(); col++)
                           {
                              try
                              {
                                 int destCol = elementTD.FindColumn(eItem.srcCP.lcolumn[col].heading);
                                 // The BQ reference comes from the item, Qty and CALC become
                                 // multiplier times source quantity (2 x 3.5 gives 7.0), Cost
                                 // takes the item's cost, and any other matched column is copied.
                                 if (destCol == elementTD.cp.BQRefColumn)
                                    elementTD.Set(row, destCol, eItem.bqref);
                                 else if (destCol > -1)
                                    if ((destCol == elementTD.FindColumn("CALC")) | (destCol == elementTD.cp.QtyColumn))
                                       elementTD.Set(row, destCol, "" + (eItem.qty *
                                                                         Convert.StringToDouble((String) eItem.srcData.get(eItem.srcCP.QtyColumn))));
                                    else if (destCol == elementTD.cp.CostColumn)
                                       elementTD.Set(row, destCol, "" + eItem.cost);
                                    else
                                       elementTD.Set(row, destCol, eItem.srcData.get(col));
                              }
                              catch (Exception e)
                              {
                                 VJClient.ExceptionError(e);
                              }
                           }
                        }
                        catch (Exception e)
                        {
                           VJClient.ExceptionError(e);
                        }
                     }
                  }
                  elementTD.SetAsAltered();
                  elementTD.Save(theProject.SetProjectFileName("b" + faSection));
               }
               // Closes the second-level group with a total row coded '**' and a spacer.
               sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
               field = g1.code;
               if (field.length() == 0)
                  field = undefined;
               sectionTD.Set(sectionTD.tableData.size() - 1, sectionTD.cp.DescriptionColumn, "<b><r>" + "Total of Group '" +
                                                                                             field + "'");
               sectionTD.Set(sectionTD.tableData.size() - 1, sectionCodeColumn, "**");
               sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
            }
            // The top-level total row is coded '#*'.
            sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
            field = g0.code;
            if (field.length() == 0)
               field = undefined;
            sectionTD.Set(sectionTD.tableData.size() - 1, sectionTD.cp.DescriptionColumn, "<b><r>" + "Total of Group '" +
                                                                                          field + "'");
            sectionTD.Set(sectionTD.tableData.size() - 1, sectionCodeColumn, "#*");
            sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
         }
         sectionTD.SetAsAltered();
         sectionTD.Save(theProject.SetProjectFileName("Codelist"));
         thisProject.EndNotify();
      }
      LMessage.Inform(thisProject.frame, "The project will now be opened and Recalculated");
      // The copy is rerated and recalculated only when it opens; the final message goes to
      // whichever project is then current.
      if (Estimator.OpenProject(Estimator.newjobcode))
      {
         Global.currentProject.doRerate = true;
         Global.currentProject.Recalculate(false);
      }
      LMessage.Inform(Global.currentProject.frame, "Creation of Shuffled Estimate Complete");
   }

   /**
    * Builds the scaled composite sheet for the row encoded in pt. Row -(pt.x + 1) of src supplies
    * the quantity text, which becomes "(prefix)*calc" when a prefix is given. Each unit row of a
    * clone of resource row pt.y's rate sheet then gets quantity "(calc)*qty" and the current BQ
    * reference. currentCalc keeps the combined text, and the loop uses the field row as its
    * counter, so the call changes that field.
    */
   public void ProcessComposite(TableData src, String calcPrefix, Point pt)
   {
      int thecol = src.GetQtyColumn();
      int therow = -(pt.x + 1);
      currentCalc = src.GetString(therow, thecol);
      if (!calcPrefix.isEmpty())
         currentCalc = String.format("(%s)*%s", calcPrefix, currentCalc);
      src = (TableData) ((TableData) thisProject.localResources.td.Cell(pt.y,
                                                                        thisProject.localResources.td.cp.RateColumn)).Clone();
      for (row = 0; row < src.Size(); row++)
         if (!src.GetString(row, src.cp.UnitColumn).isEmpty())
         {
            src.SetQty(row, String.format("(%s)*%s", currentCalc, src.GetQty(row)));
            AddBQRef(src, row, currentBQRef);
         }
   }

   /**
    * Places an emptied clone of the nested sheet at srcpt (column x, row y) of the source at depth
    * wuslevel into row destrow of the destination, in the column whose heading matches. Nothing is
    * done when no heading matches.
    */
   public void CopyWS(int wuslevel, Point srcpt, int destrow)
   {
      int destcol = destTD[wusLevel].FindColumn(srcTD[wuslevel].cp.lcolumn[srcpt.x].heading);
      if (destcol > -1)
      {
         TableData newcopy = ((TableData) srcTD[wuslevel].Cell(srcpt.y, srcpt.x)).Clone();
         newcopy.tableData.setSize(0);
         ((Vector) destTD[wuslevel].tableData.get(destrow)).set(destcol, newcopy);
      }
   }

   /**
    * Tells whether path row shares entries 0 to level with the row before it, that is, whether
    * that level has already been copied. At level 0 a change of code ends the match. Entries are
    * compared by reference: paths share the very Point objects of their common parent sheets
    * because AddToCollection clones the prefix shallowly, so equal-valued Points from different
    * parents do not match. A row that is not above baseLevel never matches, so every level of a
    * group's first row is copied.
    */
   public boolean CollectionPathsMatch(int baseLevel, int row, int level)
   {
      if ((level == 0) & (row > 0))
         if (!CollectionCode(row).equals(CollectionCode(row - 1)))
            return(false);
      if (row > baseLevel)
      {
         for (int l = 0; l <= level; l++)
            if (((Vector) detailedCollection.get(row)).get(l) != ((Vector) detailedCollection.get(row - 1)).get(l))
               return(false);
         return(true);
      }
      return(false);
   }

   /**
    * The code stored as the last entry of a path.
    */
   public String CollectionCode(int row)
   {
      Vector v = (Vector) detailedCollection.get(row);
      return((String) v.get(v.size() - 1));
   }

   /**
    * Each non-empty filter is a regular expression removed from the code: filter "[.]" turns "1.2"
    * into "12".
    */
   public String FilterSortCode(String code)
   {
      for (int ct = 0; ct < 3; ct++)
         if (!rp.pc_filter[ct].isEmpty())
            code = code.replaceAll(rp.pc_filter[ct], "");
      return(code);
   }

   /**
    * Finds the destination sheet for the path's code, or creates one: with two codes already
    * collected, a new code gets element 3 named "EWS3" in the new project. Creation order
    * therefore fixes the section order written later.
    */
   public EWSTable GetSortedEWS(Vector sortTrail)
   {
      int pos = Utilities.Find((String) sortTrail.get(sortTrail.size() - 1), elementCollection, 0, 0, true);
      if (pos >= 0)
         return((EWSTable) ((Vector) elementCollection.get(pos)).get(1));
      Vector newElement = new Vector();
      EWSTable ews = new EWSTable(theProject, elementCollection.size() + 1, "EWS" + (elementCollection.size() + 1));
      newElement.add((String) sortTrail.get(sortTrail.size() - 1));
      newElement.add(ews);
      elementCollection.add(newElement);
      return(ews);
   }

   /**
    * Insertion sort: each row moves up while CheckForSort ranks it before its neighbour, so equal
    * rows keep their order. Inserting a copy at row1 - 1 and then removing row1 + 1 swaps the
    * pair, and qts gets the same moves to keep quantities aligned. An exception is logged and
    * sorting goes on with the next row.
    */
   public void SortCollection(Vector src, Vector qts)
   {
      for (int row = 1; row < src.size(); row++)
      {
         try
         {
            for (int row1 = row; row1 > 0; row1--)
            {
               if (CheckForSort(src, row1, row1 - 1) >= 0)
                  break;
               src.insertElementAt(src.get(row1), row1 - 1);
               src.removeElementAt(row1 + 1);
               qts.insertElementAt(qts.get(row1), row1 - 1);
               qts.removeElementAt(row1 + 1);
            }
         }
         catch (Exception e)
         {
            LMessage.ExceptionError(e, Constants.debugMode);
         }
      }
   }

   /**
    * Orders two paths by code text, then by their Points in turn through Convert.ComparePoints;
    * the first unequal pair decides. A result of 0 means the same code and equal Points throughout
    * the comparison.
    */
   public int CheckForSort(Vector src, int cr1, int cr2)
   {
      Vector v1 = (Vector) src.get(cr1);
      Vector v2 = (Vector) src.get(cr2);
      int result = ((String) v1.get(v1.size() - 1)).compareTo((String) v2.get(v2.size() - 1));
      if (result == 0)
         for (int ct = 0; ct < v1.size() - 1; ct++)
         {
            try
            {
               if (ct > v2.size())
                  return(-1);
               switch (Convert.ComparePoints((Point) v1.get(ct), (Point) v2.get(ct)))
               {
                  case -1:
                     return(-1);
                  case 1:
                     return(1);
               }
            }
            catch (Exception e)
            {
               LMessage.ExceptionError(e, Constants.debugMode);
            }
         }
      return(result);
   }

   /**
    * Renders a path as its code followed by "y:x," for each Point, using four-digit fields: code
    * "A" with Point x=2, y=5 gives "A0005:0002,".
    */
   public String ConvertToString(Vector v)
   {
      StringBuffer sb = new StringBuffer();
      sb.append((String) v.get(v.size() - 1));
      for (int ct = 0; ct < v.size() - 1; ct++)
      {
         Point p = (Point) v.get(ct);
         sb.append(String.format("%04d:%04d,", p.y, p.x));
      }
      return(sb.toString());
   }

   /**
    * On entering a sheet beyond the outermost level, the current codes and BQ reference are pushed
    * before the depth rises, so a nested sheet can override codes without losing the outer ones.
    */
   public void SaveReferences()
   {
      if (currentLevel > -1)
      {
         currentBQRefs.add(new String(currentBQRef));
         currentCodes.add(currentCode.clone());
      }
      currentLevel++;
   }

   /**
    * On leaving a sheet, the depth drops and the codes pushed on entry are popped, so the stack
    * index equals the new depth (leaving depth 2 restores entry 1). currentBQRef is not restored
    * here.
    */
   public void RestoreReferences()
   {
      currentLevel--;
      if (currentLevel > -1)
         currentCode = (String[]) currentCodes.remove(currentLevel);
   }

   /**
    * Walks every item of src. Codes are carried forward even from zero-cost rows. Zero-cost and
    * subtotal rows are skipped, and BQ references are taken only from sheets of module type
    * ews_fl. Each remaining item goes to Add, or to DisectQWUS when dissection is enabled and the
    * item has a quantity sheet.
    */
   public void DetailedAddWUSToShuffle(WUSTable src, TableData newtd, double qty)
   {
      SaveReferences();
      while (src.item.FindNextItem(false))
      {
         for (int col = 0; col < 3; col++)
         {
            String code = src.GetString(src.item.unitRow, codeColumn[col]);
            if (!code.isEmpty())
               currentCode[col] = code;
         }
         if (src.item.costValue == 0)
            continue;
         if (!src.item.bqRef.isEmpty() && src.td.btd.moduleType == Constants.ews_fl)
            currentBQRef = src.item.bqRef;
         if (src.SubTotalType(src.item.unitRow) < 0)
         {
            if (doDetailed && disectQWUS)
            {
               if (src.item.QWUSExists())
               {
                  DisectQWUS(src.item);
                  continue;
               }
            }
            Add(src.item, qty);
         }
      }
      RestoreReferences();
   }

   /**
    * Records one path per leaf item in td, recursing into cost sheets first, then rate sheets,
    * then composite resource sheets. Each item starts from a clone of the prefix, so siblings
    * never see each other's Points but do share the prefix's Point objects. The multiplier grows
    * only through composites: qty 2 with a composite quantity of 3 passes 6 down.
    */
   public void AddToCollection(TableData td, Vector collection, double qty)
   {
      WUSTable wus = new WUSTable(thisProject, td);
      SaveReferences();
      while (wus.item.FindNextItem(false))
      {
         Vector prefix = (Vector) collection.clone();
         for (int col = 0; col < 3; col++)
         {
            String code = wus.GetString(wus.item.unitRow, codeColumn[col]);
            if (!code.isEmpty())
               currentCode[col] = code;
         }
         if (wus.item.costValue == 0)
            continue;
         if (!wus.item.bqRef.isEmpty() && td.btd.moduleType == Constants.ews_fl)
            currentBQRef = wus.item.bqRef;
         if (wus.SubTotalType(wus.item.unitRow) < 0)
         {
            if (doDetailed && disectQWUS)
            {
               if (wus.item.QWUSExists())
               {
                  DisectQWUS(wus.item);
                  continue;
               }
            }
            if (wus.item.CWUSExists())
            {
               // Point x is the column that holds the nested sheet and y its row; the copy pass
               // uses them to find the sheet again.
               prefix.add(new Point(wus.item.td.cp.CostColumn, wus.item.unitRow));
               AddToCollection((TableData) wus.item.td.Cell(wus.item.unitRow, wus.item.td.cp.CostColumn), prefix, qty);
            }
            else
            {
               if (wus.item.RWUSExists())
               {
                  prefix.add(new Point(wus.item.td.cp.RateColumn, wus.item.unitRow));
                  AddToCollection((TableData) wus.item.td.Cell(wus.item.unitRow, wus.item.td.cp.RateColumn), prefix, qty);
               }
               else
               {
                  if (wus.item.IsComposite())
                  {
                     // Composite rows are keyed by a negative row marker and the resource row
                     prefix.add(new Point(-(wus.item.unitRow + 1), thisProject.localResources.FindRC(wus.item.ReadField(wus.item.td.cp.RCColumn))));
                     AddToCollection(thisProject.localResources.GetRateCell(wus.item.ReadField(wus.item.td.cp.RCColumn)), prefix, qty * wus.item.qtyValue);
                  }
                  else
                  {
                     // Leaf: its own row, then the third code as the sort key.
                     prefix.add(new Point(0, wus.item.unitRow));
                     prefix.add(currentCode[2]);
                     detailedCollection.add(prefix);
                     collectionQty.add(qty);
                  }
               }
            }
         }
      }
      RestoreReferences();
   }

   /**
    * The same walk as DetailedAddWUSToShuffle on a WUSTable already built; used for the element
    * sheets and for the nested sheets entered by Add.
    */
   public void AddWUSToShuffle(WUSTable wus, double qty)
   {
      SaveReferences();
      while (wus.item.FindNextItem(false))
      {
         for (int col = 0; col < 3; col++)
         {
            String code = wus.GetString(wus.item.unitRow, codeColumn[col]);
            if (!code.isEmpty())
               currentCode[col] = code;
         }
         if (wus.item.costValue == 0)
            continue;
         if (!wus.item.bqRef.isEmpty() && wus.td.btd.moduleType == Constants.ews_fl)
            currentBQRef = wus.item.bqRef;
         if (wus.SubTotalType(wus.item.unitRow) < 0)
         {
            if (doDetailed && disectQWUS)
            {
               if (wus.item.QWUSExists())
               {
                  DisectQWUS(wus.item);
                  continue;
               }
            }
            Add(wus.item, qty);
         }
      }
      RestoreReferences();
   }

   /**
    * Detailed mode descends only into cost sheets and keeps qty. Otherwise, composites ('+' in cc)
    * and rate sheets scale qty by the item quantity (2 x 4 = 8), while cost sheets keep it. Items
    * without a nested sheet become tree entries under the current codes.
    */
   public void Add(Item item, double qty)
   {
      if (doDetailed)
      {
         if (item.CWUSExists())
         {
            TableData td = (TableData) item.td.Clone();
            td.tableData.clear();
            td.tableData.add(item.td.tableData.get(item.unitRow));
            WUSTable wst = new WUSTable(thisProject, (TableData) item.td.Cell(item.unitRow, item.td.cp.CostColumn));
            wst.SetElementNumber(item.elementNumber);
            AddWUSToShuffle(wst, qty);
            wst.dispose();
            wst = null;
            return;
         }
         Add(item, currentCode, qty, qty);
      }
      else
      {
         if (item.cc.equals("+"))
         {
            WUSTable wst = new WUSTable(thisProject, thisProject.localResources.GetRateCell(item.ReadField(item.td.cp.RCColumn)));
            wst.SetElementNumber(item.elementNumber);
            AddWUSToShuffle(wst, qty * item.qtyValue);
            wst.dispose();
            wst = null;
            return;
         }
         if (item.RWUSExists())
         {
            SaveReferences();
            WUSTable wst = new WUSTable(thisProject, (TableData) item.td.Cell(item.unitRow, item.td.cp.RateColumn));
            wst.SetElementNumber(item.elementNumber);
            AddWUSToShuffle(wst, qty * item.qtyValue);
            wst.dispose();
            wst = null;
            return;
         }
         if (item.CWUSExists())
         {
            WUSTable wst = new WUSTable(thisProject, (TableData) item.td.Cell(item.unitRow, item.td.cp.CostColumn));
            wst.SetElementNumber(item.elementNumber);
            AddWUSToShuffle(wst, qty);
            wst.dispose();
            wst = null;
            return;
         }
         Add(item, currentCode, qty, qty);
      }
   }

   /**
    * Entry with the item's own quantity and cost, filed under the current codes.
    */
   public void Add(Item item)
   {
      Add(item, currentCode);
   }

   /**
    * Entry with the item's own quantity and cost, filed under the given codes.
    */
   public void Add(Item item, String code[])
   {
      AddEntry(item, code, item.qtyValue, item.costValue);
   }

   /**
    * Adds an entry with the given quantity and the item's costValue.
    */
   public void Add(Item item, String code[], double qty, double cost)
   {
      AddEntry(item, code, qty, item.costValue);
   }

   /**
    * Splits an item by the rows of its quantity sheet: each row updates the carried codes and adds
    * an entry for that row's quantity.
    */
   public void DisectQWUS(Item item)
   {
      TableData td = (TableData) item.td.Cell(item.unitRow, item.td.cp.QtyColumn);
      for (int row = 0; row < td.tableData.size(); row++)
      {
         for (int col = 0; col < 3; col++)
         {
            String code = td.GetString(row, td.FindColumn(codeColumn[col]));
            if (code.length() != 0)
               currentCode[col] = code;
         }
         Add(item, currentCode, td.GetValue(row, td.cp.QtyColumn), td.GetValue(row,
                                                                               td.cp.QtyColumn) * item.rateValue);
      }
   }

   /**
    * Writes ref into the row's BQ reference column; sheets without that column are left unchanged.
    */
   public void AddBQRef(TableData td, int row, String ref)
   {
      if (td.cp.BQRefColumn > -1)
         ((Vector) td.tableData.get(row)).set(td.cp.BQRefColumn, ref);
   }

   /**
    * Files an ElementItem in a three-level tree keyed by code[0], code[1] and code[2], creating
    * missing branches on the way down. Top-level codes match ignoring case, so "a" joins an
    * existing "A" group. The item keeps the currentBQRef in force at the time of the call.
    */
   public void AddEntry(Item item, String code[], double qty, double cost)
   {
      GroupEntry ct0 = null, ct1, ct2;
      for (int ct = 0; ct < elementCollection.size(); ct++)
         if (((GroupEntry) elementCollection.elementAt(ct)).code.equalsIgnoreCase(code[0]))
         {
            ct0 = (GroupEntry) elementCollection.elementAt(ct);
            break;
         }
      if (ct0 == null)
      {
         elementCollection.add(new GroupEntry(code[0]));
         ct0 = (GroupEntry) elementCollection.elementAt(elementCollection.size() - 1);
         ct0.data.add(new GroupEntry(code[1]));
         ct1 = (GroupEntry) ct0.data.elementAt(ct0.data.size() - 1);
         ct1.data.add(new GroupEntry(code[2]));
         ct2 = (GroupEntry) ct1.data.elementAt(ct1.data.size() - 1);
         ct2.data.add(new ElementItem(item, code, currentBQRef, qty, cost));
         return;
      }
      ct1 = ct0.FindGroup(code[1]);
      if (ct1 == null)
      {
         ct0.data.add(new GroupEntry(code[1]));
         ct1 = (GroupEntry) ct0.data.elementAt(ct0.data.size() - 1);
         ct1.data.add(new GroupEntry(code[2]));
         ct2 = (GroupEntry) ct1.data.elementAt(ct1.data.size() - 1);
         ct2.data.add(new ElementItem(item, code, currentBQRef, qty, cost));
         return;
      }
      ct2 = ct1.FindGroup(code[2]);
      if (ct2 == null)
      {
         ct1.data.add(new GroupEntry(code[2]));
         ct2 = (GroupEntry) ct1.data.elementAt(ct1.data.size() - 1);
         ct2.data.add(new ElementItem(item, code, currentBQRef, qty, cost));
         return;
      }
      ct2.data.add(new ElementItem(item, code, currentBQRef, qty, cost));
      return;
   }
}
