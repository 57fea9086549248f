/*
 * Builds a new project whose sections regroup the priced items of the selected sections by up to
 * three shuffle codes read from code columns. The constructor does all the work: it duplicates the
 * open project under a new job code, then collects every costed item from the selected sections,
 * walking down into nested sub-worksheets, quantity splits and composite resources. In exploded
 * mode each item is stored as a path of Points ending in its code; the paths are sorted and
 * replayed to rebuild the nested worksheets under one new section per code. Otherwise items go
 * into a three-level GroupEntry tree that the user reorders in a table editor before the sections
 * and the code list are written. Many fields (current codes, BQ reference, level arrays,
 * collections) are shared state between the recursive collectors and the rebuild loops, so the
 * methods only work when called in the constructor's order.
 */
package Project;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import Dialogs.ShuffleProjectOptions;
import Dialogs.ShuffleProjectSettings;

import FileUtilities.FileUtilities_2;

import General.Estimator;
import General.Global;
import General.VJClient;

import Tables.EWSTable;
import Tables.WUSTable;

import Worksheets.Item;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import lwst.EditorParms;
import lwst.JTableEditor;
import lwst.TableData;

/**
 * Holds the state of a single shuffle run; every field below is filled or read while the
 * constructor runs.
 */
public class CreateShuffledProject
{
	/**
	 * Source project whose selected sections are read.
	 */
	public Project_2			thisProject;
	/**
	 * The duplicated project that receives the shuffled sections and code list.
	 */
	public 						Project_2 theProject;
	/**
	 * stElement and endElement are 1-based, inclusive element numbers; sectionCodeColumn is the
	 * "CO" column of the new code list.
	 */
	int							stElement, endElement, sectionCodeColumn;
	/**
	 * Indexed by code-list row; it records the last source element whose heading was written into
	 * that section, so the row count must stay below Estimator.numberOfElements.
	 */
	int [ ]						lastSectionAdded=new int [Estimator.numberOfElements];
	/**
	 * Depth of SaveReferences nesting; -1 means no worksheet is being walked.
	 */
	int							currentLevel=-1;
	String [ ]					codeColumn;
	/**
	 * The three codes carried forward while walking items: a blank cell keeps the code from an
	 * earlier row.
	 */
	String [ ]					currentCode={ "","","" };
	String						undefined="Undefined", currentBQRef="";
	String						sectionCode, sectionName;
	/**
	 * Has two shapes. In exploded mode it holds Vectors of [code, EWSTable]. Otherwise it holds
	 * the GroupEntry tree built by AddEntry.
	 */
	Vector						elementCollection=new Vector();
	TableData					sectionTD;
	String						field;
	EWSTable					srcEWS=null;
	EWSTable					destEWS=null;
	boolean						doDetailed, disectQWUS;
	boolean						maintainWUS;

	/**
	 * Runs the whole shuffle: validate the selection, create the new project, collect, rebuild and
	 * reopen.
	 */
	public					CreateShuffledProject(Project_2 proj,String [ ] codeColumn,ShuffleProjectOptions ss)
	{
		disectQWUS=false;
		maintainWUS=true;
		this.thisProject=proj;
		this.shuffleSettings=ss.shuffleSettings;
		this.codeColumn=codeColumn;
		this.doDetailed=ss.shuffleSettings.detailed;
		this.maintainWUS=ss.shuffleSettings.exploded;
		// getSelectedRow gives -1 when nothing is selected, so stElement becomes 0 and the check
		// below stops. For example, selecting rows 2 to 4 gives stElement 3 and endElement 5.
		stElement=thisProject.editSectionList.table.getSelectedRow()+1;
		endElement=stElement+thisProject.editSectionList.table.getSelectedRowCount()-1;
		if(stElement<1)
		{
			LMessage.Inform(thisProject.frame, "Must select sections to Shuffle First");
			return;
		}
		if(ss.shuffleSettings.projectName!=null && !ss.shuffleSettings.projectName.isEmpty() )
		{
			Estimator.newjobcode=ss.shuffleSettings.projectName+" - Shuffled";				
		}
		else
			Estimator.SelectNewProjectDetails(thisProject.frame, thisProject.jobCode+" - Shuffled");
		// A project already using the new code must be closed before it can be deleted. Declining
		// the confirmation or a failed delete ends the run.
		if(Estimator.ProjectExists(Estimator.newjobcode))
		{
			Project_2 op=Estimator.projectList.Find(Estimator.newjobcode);
			if(op!=null)
				op.Close(false);
			if(LMessage.Confirm(thisProject.frame,"This Project already exists<br>Do you want to DELETE it and continue")!=true)
				return;
			if(Estimator.DeleteProject(Estimator.newjobcode)!=true)
				return;
		}
		if(proj.Duplicate(Estimator.newjobcode)!=true)
		{
			LMessage.Inform(thisProject.frame,"Failed to Create Shuffled Project - Try Again with a different Project Name");
			return;
		}
		theProject=Estimator.projectList.Find(Estimator.newjobcode);	// Duplicate opened it
		// The code list was copied by Duplicate. Its rows are emptied so that only shuffled
		// sections remain; the column layout is kept.
		sectionTD=new TableData(theProject.SetProjectFileName("Codelist"),true);
		sectionCodeColumn=sectionTD.FindColumn("CO");
		sectionTD.tableData.setSize(0);
		// Removes the section files b0 to b499 copied from the source, so old sections cannot show
		// through under reused row numbers.
		for(int ct=0;ct<500;ct++)
			FileUtilities_2.DeleteFile(theProject.SetProjectFileName("b"+ct));
		theProject.GetDefaults();
		theProject.title=thisProject.title+" - Shuffled";
		theProject.SaveDefaults();
		// The first code-list row; in exploded mode it is overwritten by section 0 further on.
		sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
		String djc=thisProject.editSectionList.formula.ProjectDJC();
		String ijc=thisProject.editSectionList.formula.ProjectIJC();
		// Job-cost totals are carried over as variables only when either one is nonzero.
		if(Convert.StringToDouble(djc)!=0 || Convert.StringToDouble(ijc)!=0)
		{
			theProject.variables=new Variables(theProject);
			theProject.variables.Add("{IJC}", ijc);
			theProject.variables.Add("{DJC}", djc);
			theProject.variables.Save();
		}
		thisProject.Notify("Shuffling to NEW project");
		thisProject.Notify("Collecting data to shuffle");

		Utilities.SetWaitCursor(proj.frame);
		if(maintainWUS)
			FileUtilities_2.CreateFolder(String.format("%sTemp",thisProject.JOBDR));
		for(int element=stElement;element<=endElement;element++)
		{
			if(thisProject.EWSExists(element)!=false)
			{
				WUSTable wus=new WUSTable(thisProject,new TableData(thisProject.ElementFileName(element),true));
				Vector collection=new Vector();
				thisProject.SubNotify(thisProject.ElementName(element));
				wus.SetElementNumber(element);
				// The first path step encodes the element as y = element-1; the rebuild reads y+1
				// to find the element again.
				collection.add(new Point(0,(element-1)));
				if(maintainWUS)
				{
					// Composites are converted and the result is saved before collecting. The
					// rebuild reopens this saved copy, so the row numbers in the paths refer to
					// it.
					wus.td.ConvertComposites(thisProject.localResources.td);
					wus.td.Save(String.format("%sTemp/%d", thisProject.JOBDR,element));
					AddToCollection(wus.td,collection,1.0);
				}
				else
				{
					AddWUSToShuffle(wus,1.0);
				}
				wus.dispose();
			}
		}

		Utilities.SetDefaultCursor(proj.frame);
		thisProject.Notify("Sorting the Shuffled Data");
		if(maintainWUS)
		{
			// Emptied so that it holds only the [code, EWSTable] pairs made by GetSortedEWS during
			// the rebuild.
			elementCollection.setSize(0);
			if(maintainWUS)
				SortCollection(detailedCollection,collectionQty);
			// process collection and build shuffled estimate
			for(int crow=0;crow<detailedCollection.size();crow++)
			{
				try
				{
					// Each row's path layout: index 0 is the element Point, then intermediate
					// Points, then the leaf row Point at size-2, then the code at size-1.
					wusLevel=0;
					cItem=(Vector) detailedCollection.get(crow);
					// A change of code or element starts a new destination section: srcEWS is
					// reopened only when the element number changes.
					if(CollectionPathsMatch(baseRow,crow,0)!=true)
					{
						// create element in new project for item settings
						try
						{
							element=(Point) cItem.get(0);
							currentElement=element.y+1;
							if(srcEWS!=null)
							{
								if(srcEWS.elementNumber!=currentElement)
								{
									srcEWS.dispose();
									srcEWS=null;
								}
							}
							if(srcEWS==null)
							{
								// Reads the Temp copy saved during collection, not the live
								// section.
								srcEWS=new EWSTable(thisProject,new TableData(String.format("%sTemp/%d", thisProject.JOBDR,currentElement),true),currentElement);
								thisProject.Notify(srcEWS.ElementName());
								currentBQRef="";
							}
							// One destination section per shuffle code; its table becomes level 0
							// of the destination stack.
							destEWS=GetSortedEWS(cItem);
							destTD[0]=destEWS.td;
							srcTD[0]=srcEWS.td;
							baseRow=crow;
						}
						catch(Exception e)
						{
							LMessage.ExceptionError(e, Constants.debugMode);
						}
					}
					// Visits only the intermediate Points, from index 1 to size-3. A level is
					// rebuilt only when it differs from the previous row's path.
					for(int itemLevel=1;itemLevel<cItem.size()-2;itemLevel++)
					{
						try
						{
							wusLevel++;
							if(CollectionPathsMatch(baseRow,crow,itemLevel)!=true)
							{
								// create entry in new project resources
								try
								{
									levelPt=(Point) cItem.get(itemLevel);
									// A negative x marks a composite step. The resource row is in
									// y, and the item row is stored as -(row+1).
									if(levelPt.x<0)
									{
										int thecol=srcTD[wusLevel-1].GetQtyColumn();
										// Decodes the item row; for example, x = -5 gives row 4.
										int therow=-(((Point) cItem.get(itemLevel)).x+1);
										if(((Point)cItem.get(itemLevel-1)).x>-1)
											currentCalc=srcTD[wusLevel-1].GetString(therow, thecol);
										// The composite's resource rate cell is cloned to act as
										// the source at this level. Each unit row's quantity
										// becomes "(calc)*qty". For example, calc "3" and qty "2"
										// give "(3)*2".
										srcTD[wusLevel-1]=((TableData) thisProject.localResources.td.Cell(levelPt.y,thisProject.localResources.td.cp.RateColumn)).Clone();
										for(int row=0;row<srcTD[wusLevel-1].Size();row++)
										{
											if(srcTD[wusLevel-1].GetString(row, srcTD[wusLevel-1].cp.UnitColumn).isEmpty()!=true)
											{
												srcTD[wusLevel-1].SetQty(row, String.format("(%s)*%s",currentCalc,srcTD[wusLevel-1].GetQty(row)));
												AddBQRef(srcTD[wusLevel-1],row,currentBQRef);
											}
										}
									}
									else
									{
										// Copies the parent row into the destination. At the first
										// level, a non-empty BQ reference on it becomes the
										// reference for everything below.
										destRow=destTD[wusLevel-1].AddRow(srcTD[wusLevel-1],levelPt.y,true);
										if(itemLevel==1 && destTD[wusLevel-1].cp.BQRefColumn>-1)
										{
											String bqref=(String) destRow.get(destTD[wusLevel-1].cp.BQRefColumn);
											if(bqref.isEmpty()!=true)
												currentBQRef=bqref;
										}
										AddBQRef(destTD[wusLevel-1],destTD[wusLevel-1].Size()-1,currentBQRef);
										// The column is matched by heading, because source and
										// destination layouts may differ. A missing column leaves
										// that level without a sub-worksheet.
										int destcol=destTD[wusLevel-1].FindColumn(srcTD[wusLevel-1].cp.lcolumn[levelPt.x].heading);
										if(destcol>-1)
										{
											srcTD[wusLevel]=(TableData) srcTD[wusLevel-1].Cell(levelPt.y, levelPt.x);
											// The destination row gets an empty clone of the
											// source sub-worksheet, which later rows fill item by
											// item.
											destTD[wusLevel]=srcTD[wusLevel].Clone();
											destTD[wusLevel].tableData.setSize(0);
											destRow.set(destcol, destTD[wusLevel]);
										}
									}
								}
								catch(Exception e)
								{
									LMessage.ExceptionError(e, Constants.debugMode);
								}
							}
							else
							{
								// On a matching path a composite step does not occupy a level of
								// its own, so wusLevel is stepped back.
								pt=(Point) cItem.get(itemLevel);
								if(pt.x<0)
									wusLevel--;
							}
						}
						catch(Exception e)
						{
							LMessage.ExceptionError(e, Constants.debugMode);
						}
					}
					// create entry in destination
					levelPt=(Point) cItem.get(cItem.size()-2);
					destTD[wusLevel].AddRow(srcTD[wusLevel],levelPt.y,true);
					AddBQRef(destTD[wusLevel],destTD[wusLevel].Size()-1,currentBQRef);
				}
				catch(Exception e)
				{
					LMessage.ExceptionError(e, Constants.debugMode);
				}
			}
			if(srcEWS!=null)
				srcEWS.dispose();
			srcEWS=null;
			
			// Looking up section names is done only when the worksheet name and both column names
			// are all set.
			boolean doLookUps = shuffleSettings.shuffleLookUpCodeWorksheetName!=null && shuffleSettings.shuffleLookUpCodeDescriptionColumn!=null &&
								shuffleSettings.shuffleLookUpCodeCodeColumn!=null &&
								!shuffleSettings.shuffleLookUpCodeWorksheetName.isEmpty() &&
								!shuffleSettings.shuffleLookUpCodeDescriptionColumn.isEmpty() &&
								!shuffleSettings.shuffleLookUpCodeCodeColumn.isEmpty();
	
			
			TableData shuffleLookUpCodeWorksheet = null;
			int lookUpCodeColumn = -1, lookUpCodeDescriptionColumn = -1;
			if(doLookUps)
			{
				// lookUpSectionNumber is zero-based, while element numbers start at 1.
				int element = shuffleSettings.lookUpSectionNumber+1;
				shuffleLookUpCodeWorksheet = thisProject.GetEWS(element);
				if(shuffleLookUpCodeWorksheet != null)
				{
					lookUpCodeColumn        = shuffleLookUpCodeWorksheet.FindColumn(shuffleSettings.shuffleLookUpCodeCodeColumn);
					lookUpCodeDescriptionColumn = shuffleLookUpCodeWorksheet.FindColumn(shuffleSettings.shuffleLookUpCodeDescriptionColumn);
				}
				// If the lookup worksheet or either column cannot be found, the user is told and
				// the sections are named by code alone.
				if(shuffleLookUpCodeWorksheet == null || lookUpCodeColumn < 0 || lookUpCodeDescriptionColumn < 0)
				{
					LMessage.Inform(thisProject.frame, "When creating the Shuffled Project Section List<br>The shuffle codes could not be found in the LOOKUP Worksheet");
					doLookUps = false;
				}
			}

			
			// add generated entries to the codelist       
			for(int section=0;section<elementCollection.size();section++)
			{
				((EWSTable) ((Vector) elementCollection.get(section)).get(1)).Close();
				// Code-list row "section" is updated on the line below and matches EWS number
				// section+1 made by GetSortedEWS, since element numbers are the row plus one. The
				// row added here leaves one spare row at the end.
				sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));
				// Removes the filter patterns from the code, and the result is used as the default
				// name.
				sectionCode=FilterSortCode((String) ((Vector) elementCollection.get(section)).get(0));
				sectionName=sectionCode;
				
				if(doLookUps)
				{
					// When the filtered code is found in the lookup column, that row's description
					// replaces the name.
					int row = Utilities.Find(sectionCode, shuffleLookUpCodeWorksheet.tableData, 0, lookUpCodeColumn, true);
					if(row >= 0)
					{
						sectionName = (String) ((Vector) shuffleLookUpCodeWorksheet.tableData.get(row)).get(lookUpCodeDescriptionColumn);
					}
				}
	
				sectionTD.Set(section,sectionTD.FindColumn("CO"), sectionCode);
				sectionTD.Set(section,sectionTD.cp.DescriptionColumn,sectionName);
	
			}
			// The new project is closed before the code list is saved, so it is reopened from disk
			// further on.
			theProject.frame.dispose();
			sectionTD.SetAsAltered();
			// The code list is written only after every destination section has been closed. The
			// Temp copies are then deleted.
			sectionTD.Save(theProject.SetProjectFileName("Codelist"));
			FileUtilities_2.DeleteFolder(String.format("%sTemp",thisProject.JOBDR));
			Utilities.CollectGarbage();
		}
		else
		{
			try
			{
				// Seven visible columns; each row also carries its ElementItem as an eighth value,
				// which later steps read back.
				String
						headList="Code0,Name0,Code1,Name1,Code2,Name2,Description",
						columnWidthList="80,240,80,240,80,240,400";
			
				Vector grpData=new Vector();
				JDialog dlg=new JDialog((JFrame) null,"Collected Shuffle Codes",true);
				// process data to sort new project
				int entryNumber;
				// Flattens the GroupEntry tree into one table row per collected item. The name
				// columns start out blank.
				for(int ct0=0;ct0<elementCollection.size();ct0++)
				{
					Vector cgData0=((GroupEntry) elementCollection.get(ct0)).data;
					String cg0=((GroupEntry) elementCollection.get(ct0)).code;
					for(int ct1=0;ct1<cgData0.size();ct1++)
					{
						Vector cgData1=((GroupEntry) cgData0.get(ct1)).data;
						String cg1=((GroupEntry) cgData0.get(ct1)).code;
						for(int ct2=0;ct2<cgData1.size();ct2++)
						{
							Vector cgData2=((GroupEntry) cgData1.get(ct2)).data;
							String cg2=((GroupEntry) cgData1.get(ct2)).code;
							for(int elCt=0;elCt<cgData2.size();elCt++)
							{
								Vector elData= new Vector();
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
				
				// remove duplicate entries
				
				for(int row=0;row<grpData.size();row++)
				{
					for(int ct=row+1;ct<grpData.size();ct++)
					{
						if(((Vector) grpData.get(ct)).get(0) == ((Vector) grpData.get(row)).get(0) && 
						   ((Vector) grpData.get(ct)).get(2) == ((Vector) grpData.get(row)).get(2) && 
						   ((Vector) grpData.get(ct)).get(4) == ((Vector) grpData.get(row)).get(4))
						{
									grpData.removeElementAt(ct);
									ct--;
						}
					}
				}
				
				// The lookup worksheet is taken from the dialog's combo box, as 1-based element
				// numbers are the index plus one.
				if(proj.EWSExists(ss.cbShuffleLookUpCodeWorksheetName.getSelectedIndex()+1) == true)
				{
					EWSTable ews = new EWSTable(proj, ss.cbShuffleLookUpCodeWorksheetName.getSelectedIndex()+1);
					for(int ct = 0; ct < grpData.size(); ct++)
					{
						String code = (String) ((Vector) grpData.get(ct)).get(4);
						if(code.length() > 0)
						{
							// The code is matched in the column picked as the code column, and the
							// picked description column's text is then put into the third name column.
							int loc = ews.td.Find(code, ews.td.FindColumn(shuffleSettings.shuffleLookUpCodeCodeColumn));
							if(loc > -1)
							{
								((Vector) grpData.get(ct)).setElementAt(ews.GetValueAt(loc, ews.td.FindColumn(shuffleSettings.shuffleLookUpCodeDescriptionColumn)), 5);
							}
						}
					}
				}
				
				// Only the three name columns can be edited, and add and remove are hidden, so the
				// user can only sort rows and rename groups.
				EditorParms ep=new EditorParms(proj.frame,"Arrange Element Order for Shuffled Bill",new Dimension(1200,400),grpData,Utilities.VectorList(headList),columnWidthList,true);
				JTableEditor editor=new JTableEditor(ep);
				editor.table.setColumnSelectionAllowed(false);
				editor.table.setAutoCreateRowSorter(true);
				editor.SetAllColumnsEditable(false);
				editor.SetColumnEditable(1,true);
				editor.SetColumnEditable(3,true);
				editor.SetColumnEditable(5,true);
				
				editor.dlg.add.setVisible(false);
				editor.dlg.subtract.setVisible(false);
				
				editor.dlg.setAlwaysOnTop(true);
				// Row order and names are read back from the table once the dialog closes.
				editor.dlg.setVisible(true);
				
				// Each group-1 entry of each group-0 entry is reordered to follow the table's sort,
				// from the sorted rows that hold its two codes.
				for(int ct0=0;ct0<elementCollection.size();ct0++)
				for(int ct1=0;ct1<((GroupEntry) elementCollection.get(ct0)).data.size();ct1++)
				{
				GroupEntry g0=(GroupEntry) elementCollection.get(ct0),g1=(GroupEntry) g0.data.get(ct1);
				Vector elData=g1.data;

				// sort and refresh elData
				
				Vector sortedData=((DefaultTableModel) editor.dlg.theJTable.getModel()).getDataVector();
				for(int row=0,ct=0;row<sortedData.size();row++)
				{
					Vector sortedRow=(Vector) sortedData.get(editor.dlg.theJTable.convertRowIndexToModel(row));
					if(!g0.code.equals(sortedRow.get(0)) || !g1.code.equals(sortedRow.get(2)))
						continue;
					// Finds the entry with this row's third code and swaps it into the next free
					// position. For example, with entries [A,B,C] and the view order C,A,B, the
					// swaps give [C,B,A] and then [C,A,B].
					for(entryNumber=0;entryNumber<elData.size();entryNumber++)
						if(((String) sortedRow.get(4)).equals(((GroupEntry) elData.get(entryNumber)).code))
							break;
					if(entryNumber!=ct)
						Utilities.SwapVectorElements(elData,entryNumber,ct);
					((GroupEntry) elData.get(ct++)).name=(String) sortedRow.get(5);
				}
				}
			}
			catch (Exception e)
			{
				// Any failure while sorting leaves the collected order as it was and continues
				// with the build.
				LMessage.Inform("Pre-Sorting of Data failed");
			}
			
			thisProject.Notify("Adding to NEW project");
			// now creating project
			for(int ct0=0;ct0<elementCollection.size();ct0++)
			{
				GroupEntry g0=(GroupEntry) elementCollection.get(ct0);
				sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));		
				field=g0.code;
				if(field.length()==0)
					field=undefined;
				// Reset for each group-0 entry; it builds the "code0:code1:" prefix shown in the
				// progress notices.
				progress.setLength(0);
				if(g0.code.isEmpty()!=true)
				{
					progress.append(g0.code);
					progress.append(":");
				}
				String.format("%s:",field);
				// A group-0 heading row; an empty code is shown as "Undefined".
				sectionTD.Set(sectionTD.tableData.size()-1,sectionTD.cp.DescriptionColumn,"<b><u><c>"+field);
			
				for(int ct1=0;ct1<g0.data.size();ct1++)
				{
					GroupEntry g1=(GroupEntry) g0.data.get(ct1);
					field=g1.code;
					if(field.length()==0)
						field=undefined;
					if(g1.code.isEmpty()!=true)
					{
						progress.append(g1.code);
						progress.append(":");
					}				
					sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));				
					sectionTD.Set(sectionTD.tableData.size()-1,sectionTD.cp.DescriptionColumn,"<b><u>"+field);
	
					for(int ct2=0;ct2<g1.data.size();ct2++)
					{
						GroupEntry g2=(GroupEntry) g1.data.get(ct2);
						// Third-level sections take the name the user may have edited, not the
						// code.
						field=g2.name;
						if(field.length()==0)
							field=undefined;
						proj.SubNotify(String.format("%s:%s",progress.toString(),g2.code));
						
						sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));			
						sectionTD.Set(sectionTD.tableData.size()-1,sectionTD.cp.DescriptionColumn,field);
						sectionTD.Set(sectionTD.tableData.size()-1,sectionCodeColumn,g2.code);
						
						// determine section to populate
						int faSection=sectionTD.tableData.size()-1;
										
						// create section without searching for it
						FileUtilities_2.CopyFile(theProject.SetProjectFileName("SectionDefaults"),theProject.SetProjectFileName("b"+faSection));
						lastSectionAdded[faSection]=-1;
						
						TableData elementTD=new TableData(theProject.SetProjectFileName("b"+faSection),true);
						// Keeps exactly one leading row from the template; the items are appended
						// after it.
						elementTD.tableData.setSize(1);
						int row;
						for(int rowCt=0;rowCt<g2.data.size();rowCt++)
						{
							ElementItem eItem=(ElementItem) g2.data.get(rowCt);
							row=elementTD.tableData.size();
							// Detailed mode copies the item's original worksheet row. The source
							// section is reopened only when the item comes from a different
							// element.
							if(doDetailed)
							{
								if(srcEWS!=null)
								{
									if(srcEWS.elementNumber!=eItem.elementNumber)
									{
										srcEWS.Close();
										srcEWS=new EWSTable(thisProject,eItem.elementNumber);
									}
								}
								else
									srcEWS=new EWSTable(thisProject,eItem.elementNumber);
								elementTD.tableData.add(Utilities.CreateBlankVector(elementTD.btd.colnum));			
								for(int col=0;col<srcEWS.td.cp.ColumnNumber();col++)
								{
									// Columns are matched by heading; source columns with no
									// counterpart are dropped.
									int destCol=elementTD.FindColumn(srcEWS.td.cp.lcolumn[col].heading);
									if(destCol>=0)
										elementTD.Set(row,destCol,srcEWS.td.Cell(eItem.unitRow,col));					
								}
								// When the two tables have CALC at different positions, CALC is
								// set from the source quantity value.
								if(srcEWS.td.cp.FindColumn("CALC")!=elementTD.cp.FindColumn("CALC"))
									elementTD.Set(elementTD.Size()-1,elementTD.cp.FindColumn("CALC"),srcEWS.GetValueAt(eItem.unitRow,srcEWS.td.cp.QtyColumn));
								row++;
							} // end if doDetailed
							else
							{
								try
								{
									// A bold heading with the source element's name is written
									// each time the items switch source element within this
									// section.
									if(eItem.elementNumber!=lastSectionAdded[faSection])
									{
										elementTD.tableData.add(Utilities.CreateBlankVector(elementTD.btd.colnum));			
										elementTD.Set(row,elementTD.cp.DescriptionColumn, "<b><u>"+thisProject.ElementName(eItem.elementNumber));
										lastSectionAdded[faSection]=eItem.elementNumber;
										row++;
									}
									elementTD.tableData.add(Utilities.CreateBlankVector(elementTD.btd.colnum));			
									for(int col=0;col<eItem.srcCP.ColumnNumber();col++)
									{
										try
										{
											int destCol=elementTD.FindColumn(eItem.srcCP.lcolumn[col].heading);
											// take over the bqref entry
											if(destCol==elementTD.cp.BQRefColumn)
											{
												elementTD.Set(row,destCol,eItem.bqref);						
											}
											else if(destCol>-1)
											{
												// The quantity is the collected multiplier times the
												// source quantity; for example, a multiplier of 2.0
												// and a source quantity of "3.5" give "7.0".
												if(destCol==elementTD.FindColumn("CALC") || destCol==elementTD.cp.QtyColumn)
													elementTD.Set(row,destCol,""+(eItem.qty*Convert.StringToDouble((String) eItem.srcData.get(eItem.srcCP.QtyColumn))));
												else if(destCol==elementTD.cp.CostColumn)
													elementTD.Set(row,destCol,""+eItem.cost);
												else
													elementTD.Set(row,destCol,eItem.srcData.get(col));
											}
										}
										catch(Exception e)
										{
											VJClient.ExceptionError(e);
										}
									}
								}
								catch(Exception e)
								{
									VJClient.ExceptionError(e);
								}
							}
						}
						
						elementTD.SetAsAltered();
						elementTD.Save(theProject.SetProjectFileName("b"+faSection));
					}
					sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));			
					field=g1.code;
					if(field.length()==0)
						field=undefined;
					// Group-1 total rows are marked with code "**", and group-0 totals with "#*"
					// further on, each followed by a blank row.
					sectionTD.Set(sectionTD.tableData.size()-1,sectionTD.cp.DescriptionColumn,"<b><r>Total of Group '"+field+"'");
					sectionTD.Set(sectionTD.tableData.size()-1,sectionCodeColumn,"**");
					sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));					
				}
				sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));			
				field=g0.code;
				if(field.length()==0)
					field=undefined;
				sectionTD.Set(sectionTD.tableData.size()-1,sectionTD.cp.DescriptionColumn,"<b><r>Total of Group '"+field+"'");
				sectionTD.Set(sectionTD.tableData.size()-1,sectionCodeColumn,"#*");
				sectionTD.tableData.add(Utilities.CreateBlankVector(sectionTD.btd.colnum));			
			}
			sectionTD.SetAsAltered();
			sectionTD.Save(theProject.SetProjectFileName("Codelist"));
			thisProject.EndNotify();
		}
		LMessage.Inform(thisProject.frame, "The project will now be opened and Recalculated");
		// The new project is opened from disk and repriced, so totals reflect the rebuilt
		// sections.
		if(Estimator.OpenProject(Estimator.newjobcode)==true)
		{
			Global.currentProject.doRerate=true;
			Global.currentProject.Recalculate(false);
		}
		LMessage.Inform(Global.currentProject.frame, "Creation of Shuffled Estimate Complete");
	}
	
	/**
	 * Does the composite expansion for one path step. It builds the quantity expression from the
	 * item row stored as -(x+1), optionally wrapped by a prefix. For example, prefix "2" and qty
	 * "3" give "(2)*3". It then scales each unit row of a clone of the resource rate cell and
	 * stamps it with the current BQ reference. The field row is used as the loop counter.
	 */
	public void					ProcessComposite(TableData src,String calcPrefix,Point pt)
	{
		int						therow;
		
		int thecol=src.GetQtyColumn();
		therow=-1*(pt.x+1);
		currentCalc=src.GetString(therow, thecol);
		if(calcPrefix.isEmpty()!=true)
			currentCalc=String.format("(%s)*%s",calcPrefix,currentCalc);

		src=((TableData) thisProject.localResources.td.Cell(pt.y,thisProject.localResources.td.cp.RateColumn)).Clone();
		
		for(row=0;row<src.Size();row++)
		{
			// only rows with a unit get the scaled quantity
			if(src.GetString(row, src.cp.UnitColumn).isEmpty()!=true)
			{
				src.SetQty(row, String.format("(%s)*%s",currentCalc,src.GetQty(row)));
				AddBQRef(src,row,currentBQRef);
			}
		}
	}

	/**
	 * Puts an empty clone of the sub-worksheet found at srcpt in the source level into the
	 * matching-heading column of destrow. Nothing is done when the destination lacks that column.
	 */
	public void					CopyWS(int wuslevel, Point srcpt,int destrow)
	{
		int						destcol;
		
		destcol=destTD[wuslevel].FindColumn(srcTD[wuslevel].cp.lcolumn[srcpt.x].heading);
		if(destcol>-1)
		{
			TableData newcopy=((TableData) srcTD[wuslevel].Cell(srcpt.y,srcpt.x)).Clone();
			newcopy.tableData.setSize(0);
			((Vector) destTD[wuslevel].tableData.get(destrow)).set(destcol,newcopy);
		}
	}

	// detailed data
	int						wusLevel;
	int						baseRow=0;
	int						currentElement=-1;

	/**
	 * Tells whether row shares its path up to level with the row before it. Level 0 also requires
	 * the same code, and the first row of a block (row <= baseLevel) never matches. Points are
	 * compared by identity, which works because AddToCollection's shallow clones share the parent
	 * Points among items under the same parent.
	 */
	public boolean				CollectionPathsMatch(int baseLevel,int row,int level)
	{
		// rows with different shuffle codes never share a path
		if(level==0)
		{
			if(row>0)
			{
				if(CollectionCode(row).equals(CollectionCode(row-1))!=true)
					return false;
			}
		}
		if(row>baseLevel)
		{
			for(int l=0;l<=level;l++)
			{
				if(((Vector) detailedCollection.get(row)).get(l)!=((Vector) detailedCollection.get(row-1)).get(l))
					return false;
			}
			return true;
		}
		else
			return false;
	}

	/**
	 * The code is always the last value of a collected path.
	 */
	public String				CollectionCode(int row) {
		Vector v=(Vector) detailedCollection.get(row);
		return (String) v.get(v.size()-1);
	}
	
	/**
	 * Removes every match of each non-empty filter from the code. replaceAll treats the filters as
	 * regular expressions, so "-" strips all dashes.
	 */
	public String				FilterSortCode(String code) {
		String filter[]={shuffleSettings.filter1,shuffleSettings.filter2,shuffleSettings.filter3};
		for(int ct=0;ct<3;ct++) {
			if(filter[ct].isEmpty()!=true)
				code=code.replaceAll(filter[ct],"");
		}
		return code;
	}
	
	Point				pt=null;
	Point			element;
	int				row,col;

	Vector					currentCodes=new Vector(),currentBQRefs=new Vector();
	Vector					cItem;

	String					currentCalc;
	
	Vector					detailedCollection=new Vector(),collectionQty=new Vector();
	ShuffleProjectSettings	shuffleSettings;
	// shuffled data collection
	
	TableData []				srcTD=new TableData [10];
	TableData []				destTD=new TableData[10];
	TableData []				wusTD=new TableData[10];
	Point						srcPt;
	Point						destPt;
	Point						levelPt;
	Vector						srcRow;
	Vector						destRow;
	
	/**
	 * Returns the destination section for the path's code, creating it on first use. New sections
	 * are numbered in order of first appearance and named "EWS" plus that number.
	 */
	public EWSTable					GetSortedEWS(Vector sortTrail)
	{
		Vector					newElement;
		EWSTable				ews;
		
		int pos=Utilities.Find((String) sortTrail.get(sortTrail.size()-1), elementCollection, 0, 0, true);
		if(pos>=0)
			return (EWSTable) ((Vector) elementCollection.get(pos)).get(1);
		// create an entry and take the number
		newElement=new Vector();
		ews=new EWSTable(theProject,elementCollection.size()+1,"EWS"+(elementCollection.size()+1));
		newElement.add((String) sortTrail.get(sortTrail.size()-1));
		newElement.add(ews);
		elementCollection.add(newElement);
		return ews;
	}
		
	/**
	 * Insertion sort that moves a row one place up while it sorts before its neighbour. Inserting
	 * at row1-1 shifts the old copy to row1+1, which is then removed. qts is moved in step so that
	 * quantities stay with their paths.
	 */
	public void					SortCollection(Vector src,Vector qts) {
		for (int row=1;row<src.size();row++) {
			try {
				for (int row1=row;row1>0 && CheckForSort(src,row1,row1-1)<0;row1--) {			  
					src.insertElementAt(src.get(row1),row1-1);
					src.removeElementAt(row1+1);
					qts.insertElementAt(qts.get(row1),row1-1);
					qts.removeElementAt(row1+1);
				}
			}
			catch (Exception e) {
			  LMessage.ExceptionError(e,Constants.debugMode);
			}
		}
	}

	/**
	 * Orders by code first. For equal codes it compares the path Points in turn and returns -1 or
	 * 1 at the first difference; identical paths give 0.
	 */
	public int					CheckForSort(Vector src,int cr1,int cr2)
	{
		Vector		v1=(Vector) src.get(cr1);
		Vector		v2=(Vector) src.get(cr2);
		
		// check codes
		int result=((String) v1.get(v1.size()-1)).compareTo((String) v2.get(v2.size()-1));
		if(result==0)
		{
			for(int ct=0;ct<v1.size()-1;ct++)
			{
				try
				{
					if(ct>v2.size())
						return -1;
					switch(Convert.ComparePoints((Point)v1.get(ct),(Point) v2.get(ct)))
					{
						case -1:return -1;
						case 1:return 1;
					}
				}
				catch(Exception e)
				{
					LMessage.ExceptionError(e, Constants.debugMode);
				}
			}
		}
		return result;
	}
	
	/**
	 * Writes the code followed by "y:x," for each Point with four-digit zero padding. For example,
	 * Point(x=3, y=12) gives "0012:0003,".
	 */
	public String 				ConvertToString(Vector v)
	{
		StringBuffer			sb;
		Point					p;
		
		sb = new StringBuffer();
		sb.append((String) v.get(v.size()-1));
		for(int ct=0;ct<v.size()-1;ct++)
		{
			p=(Point) v.get(ct);
			sb.append(String.format("%04d:%04d,",p.y,p.x));
		}
		return sb.toString();
	}


	/**
	 * Pushes a copy of the current codes, and the BQ reference, before walking a nested worksheet.
	 * The outermost call only moves the level from -1 to 0.
	 */
	public void								SaveReferences() {
		if(currentLevel>-1) {
			currentBQRefs.add(new String(currentBQRef));
			currentCodes.add(currentCode.clone());
		}
		currentLevel++;
	}
	
	/**
	 * Pops the codes saved for the enclosing level, so codes set inside a nested worksheet do not
	 * carry on after it.
	 */
	public void								RestoreReferences() {
		currentLevel--;
		if(currentLevel>-1)
		{
			currentCode=(String []) (String []) currentCodes.remove(currentLevel);
		}
	}

	StringBuffer 							progress=new StringBuffer();
	
	/**
	 * Walks every item of src with the same code, zero-cost and BQ reference rules as the other
	 * collectors. Rows that are not subtotals are split by quantity or added whole.
	 */
	public void								DetailedAddWUSToShuffle(WUSTable src,TableData newtd,double qty)
	{
		int									col;
		int []								codeCol=new int [3];

		SaveReferences();
		for(col=0;col<3;col++)
			codeCol[col]=src.td.FindColumn(codeColumn[col]);
		
		while(src.item.FindNextItem(false))
		{
			for(col=0;col<3;col++)
			{
				String	code=src.GetString(src.item.unitRow,codeColumn[col]);
				if(code.isEmpty()!=true)
					currentCode[col]=code;
			}
			
			// do not add zero cost items to shuffle
			if(src.item.costValue==0)
				continue;
			
			// capture the refence if it is found and item is in ews
			if(src.item.bqRef.isEmpty()!=true && src.td.btd.moduleType==Constants.ews_fl)
				currentBQRef=src.item.bqRef;
			if(src.SubTotalType(src.item.unitRow)<0)
			{
				if(doDetailed==true && disectQWUS==true && src.item.QWUSExists()==true)
					DisectQWUS(src.item);
				else
				{
					Add(src.item,qty);
				}
			}
		}
		RestoreReferences();
	}
	
	/**
	 * Collects paths recursively for exploded mode. collection is the path so far. Cost and rate
	 * sub-worksheets add (column, row) and recurse, and composites add (-(row+1), resource row)
	 * and recurse with the quantity scaled by the item quantity. A plain item ends its path with
	 * (0, row) and its third code, and the quantity goes into collectionQty.
	 */
	public void							AddToCollection(TableData td,Vector collection,double qty)
	{
		WUSTable							wus;
		int									col;
		int []								codeCol=new int [3];
		Vector								prefix;
		
		wus=new WUSTable(thisProject,td);
		
		SaveReferences();
		for(col=0;col<3;col++)
			codeCol[col]=wus.td.FindColumn(codeColumn[col]);

		while(wus.item.FindNextItem(false))
		{
			// A shallow clone per item, so siblings share the parent Points but not each other's
			// additions.
			prefix=(Vector) collection.clone();
			for(col=0;col<3;col++)
			{
				String	code=wus.GetString(wus.item.unitRow,codeColumn[col]);
				if(code.isEmpty()!=true)
					currentCode[col]=code;
			}

			// do not add zero cost items to shuffle
			if(wus.item.costValue==0)
				continue;
			
			// capture the refence if it is found and item is in ews
			if(wus.item.bqRef.isEmpty()!=true && td.btd.moduleType==Constants.ews_fl)
				currentBQRef=wus.item.bqRef;
			// A negative SubTotalType marks an ordinary item row; subtotal rows are not collected.
			if(wus.SubTotalType(wus.item.unitRow)<0)
			{
				if(doDetailed==true && disectQWUS==true && wus.item.QWUSExists()==true)
					DisectQWUS(wus.item);
				else
				{
					if(wus.item.CWUSExists()==true)
					{
						// add project reference for continuation
						prefix.add(new Point(wus.item.td.cp.CostColumn,wus.item.unitRow));
						AddToCollection((TableData) wus.item.td.Cell(wus.item.unitRow, wus.item.td.cp.CostColumn), prefix,qty);
					}
					else if(wus.item.RWUSExists()==true)
					{
						// add project reference for continuation
						prefix.add(new Point(wus.item.td.cp.RateColumn,wus.item.unitRow));
						AddToCollection((TableData) wus.item.td.Cell(wus.item.unitRow, wus.item.td.cp.RateColumn), prefix,qty);
					}
					else if (wus.item.IsComposite()==true)
					{
						// add project reference for continuation
						prefix.add(new Point(-(wus.item.unitRow+1),thisProject.localResources.FindRC(wus.item.ReadField(wus.item.td.cp.RCColumn))));
						AddToCollection(thisProject.localResources.GetRateCell(wus.item.ReadField(wus.item.td.cp.RCColumn)),prefix,qty*wus.item.qtyValue);
					}
					else
					{
						// collect rate entries
						prefix.add(new Point(0,wus.item.unitRow));
						prefix.add(currentCode[2]);
						detailedCollection.add(prefix);
						collectionQty.add(qty);
					}
				}
			}
		}
		RestoreReferences();
	}

	/**
	 * Collects a worksheet's items into the group tree, scaled by qty. Items that split by
	 * quantity are split, and all others go through Add, which may recurse back here for
	 * sub-worksheets.
	 */
	public void							AddWUSToShuffle(WUSTable wus,double qty)
	{
		int								col;
		int []							codeCol=new int [3];

		SaveReferences();
		for(col=0;col<3;col++)
			codeCol[col]=wus.td.FindColumn(codeColumn[col]);
		
		while(wus.item.FindNextItem(false))
		{
			for(col=0;col<3;col++)
			{
				String	code=wus.GetString(wus.item.unitRow,codeColumn[col]);
				if(code.isEmpty()!=true)
					currentCode[col]=code;
			}

			// do not add zero cost items to shuffle
			if(wus.item.costValue==0)
				continue;
        
			// capture the refence if it is found and item is in ews
			if(wus.item.bqRef.isEmpty()!=true && wus.td.btd.moduleType==Constants.ews_fl)
				currentBQRef=wus.item.bqRef;
			if(wus.SubTotalType(wus.item.unitRow)<0)
			{
				if(doDetailed==true && disectQWUS==true && wus.item.QWUSExists()==true)
				{
					DisectQWUS(wus.item);
					continue;
				}
				else
					Add(wus.item,qty);
			}
		}
		RestoreReferences();
	}	
	
	/**
	 * Chooses how an item enters the tree. In detailed mode only cost sub-worksheets are expanded.
	 * Otherwise items marked "+" expand their resource rate cell, then rate sub-worksheets and
	 * then cost sub-worksheets are expanded. Rate and "+" expansions multiply qty by the item
	 * quantity, and cost expansions keep qty as it is.
	 */
	public void						Add(Item item,double qty)
	{
		WUSTable		wst;
		
		if(doDetailed==true)
		{
			// if CWUS found
			if(item.CWUSExists()==true)
			{
				TableData td=item.td.Clone();
				td.tableData.clear();
				td.tableData.add(item.td.tableData.get(item.unitRow));	
				// The cost sub-worksheet inherits the item's element number, so its entries report
				// the right source section.
				wst=new WUSTable(thisProject,(TableData) item.td.Cell(item.unitRow,item.td.cp.CostColumn));
				wst.SetElementNumber(item.elementNumber);
				AddWUSToShuffle(wst,qty);
				wst.dispose();
				wst=null;
				return;
			}
			Add(item,currentCode,qty,qty);
		}
		else
		{		
			// add item
			if(item.cc.equals("+"))
			{
				wst=new WUSTable(thisProject,thisProject.localResources.GetRateCell(item.ReadField(item.td.cp.RCColumn)));
				wst.SetElementNumber(item.elementNumber);
				AddWUSToShuffle(wst,qty*item.qtyValue);
				wst.dispose();
				wst=null;
				return;
			}
			else if(item.RWUSExists()==true)
			{
				// The rate sub-worksheet's codes are dropped again after it, as the other levels'.
				SaveReferences();
				wst=new WUSTable(thisProject,(TableData) item.td.Cell(item.unitRow,item.td.cp.RateColumn));
				wst.SetElementNumber(item.elementNumber);
				AddWUSToShuffle(wst,qty*item.qtyValue);
				RestoreReferences();
				wst.dispose();
				wst=null;
				return;
			}
			else if(item.CWUSExists()==true)
			{
				wst=new WUSTable(thisProject,(TableData) item.td.Cell(item.unitRow,item.td.cp.CostColumn));
				wst.SetElementNumber(item.elementNumber);
				AddWUSToShuffle(wst,qty);
				wst.dispose();
				wst=null;
				return;
			}
			Add(item,currentCode,qty,qty);
		}
	}
	
	public void							Add(Item item)
	{
		Add(item,currentCode);
	}
	
	public void							Add(Item item,String [ ] code)
	{
		AddEntry(item,code,item.qtyValue,item.costValue);
	}
	
	public void							Add(Item item,String [ ] code,double qty,double cost)
	{
		AddEntry(item,code,qty,item.costValue);
	}

	
	/**
	 * Adds one entry per row of the item's quantity sub-worksheet, using that row's quantity.
	 * Codes found on a row carry forward to later rows.
	 */
	public void							DisectQWUS(Item item)
	{
		TableData td=(TableData) item.td.Cell(item.unitRow,item.td.cp.QtyColumn);
		for(int row=0;row<td.tableData.size();row++)
		{
			for(int col=0;col<3;col++)
			{
				String code=td.GetString(row,td.FindColumn(codeColumn[col]));				
				if(code.length()!=0)
					currentCode[col]=code;
			}
			Add(item,currentCode,td.GetValue(row,td.cp.QtyColumn),td.GetValue(row,td.cp.QtyColumn)*item.rateValue);
		}
	}
	
	/**
	 * Does nothing when the table has no BQ reference column.
	 */
	public void							AddBQRef(TableData td, int row,String ref)
	{
		if(td.cp.BQRefColumn>-1)
		{
			((Vector) td.tableData.get(row)).set(td.cp.BQRefColumn,ref);
		}
	}
	
	/**
	 * Files an item under code[0], then code[1], then code[2], creating any missing level. Level 0
	 * is matched ignoring case. For example, codes {"A","B","C"} with no group "A" yet create A,
	 * then B, then C, with the item under C.
	 */
	public void							AddEntry(Item item,String [ ] code,double qty,double cost)
	{
		int					ct;
		
		GroupEntry group0=null;
		for(ct=0;ct<elementCollection.size();ct++)
		{
			if(((GroupEntry) elementCollection.elementAt(ct)).code.equalsIgnoreCase(code[0])==true)
			{
				group0=(GroupEntry) elementCollection.elementAt(ct);
				break;
			}
		}
		if(group0==null)
		{
			elementCollection.add(new GroupEntry(code[0]));
			group0=(GroupEntry) elementCollection.elementAt(elementCollection.size()-1);
			group0.data.add(new GroupEntry(code[1]));
			GroupEntry group1=(GroupEntry) group0.data.elementAt(group0.data.size()-1);
			group1.data.add(new GroupEntry(code[2]));
			GroupEntry group2=(GroupEntry) group1.data.elementAt(group1.data.size()-1);
			group2.data.add(new ElementItem(item,code,currentBQRef,qty,cost));
		}
		else
		{
			GroupEntry group1=group0.FindGroup(code[1]);
			if(group1==null)
			{
				group0.data.add(new GroupEntry(code[1]));
				group1=(GroupEntry) group0.data.elementAt(group0.data.size()-1);
				group1.data.add(new GroupEntry(code[2]));
				GroupEntry group2=(GroupEntry) group1.data.elementAt(group1.data.size()-1);
				group2.data.add(new ElementItem(item,code,currentBQRef,qty,cost));
			}
			else
			{
				GroupEntry group2=group1.FindGroup(code[2]);
				if(group2==null)
				{
					group1.data.add(new GroupEntry(code[2]));
					group2=(GroupEntry) group1.data.elementAt(group1.data.size()-1);
					group2.data.add(new ElementItem(item,code,currentBQRef,qty,cost));
				}
				else
				{
					group2.data.add(new ElementItem(item,code,currentBQRef,qty,cost));
				}
			}
		}
	}
}
