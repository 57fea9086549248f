/*
 * Totals item costs by the code held in one named column across all of the project's EWS tables.
 * Each element is a two-entry Vector of code and Double total. Update clears and rebuilds every
 * total while the project is locked, and GetValue rebuilds first when uptodate is false. An item
 * with no code column or an empty code falls back to splitting its QWUS rows, or is filed under
 * UNDEFINED.
 */
package Project;

import Common.Constants;

import General.VJClient;

import Tables.EWSTable;

import Worksheets.Item;

import java.util.Vector;

import lwst.TableData;

public class CollectionGroup {
	Project_2 thisProject;
	public String codeColumnName = "";
	public String undefined = "UNDEFINED";
	Vector elements;
	public boolean uptodate;
	
	public CollectionGroup(Project_2 proj, String codeColumn){
		thisProject = proj;
		codeColumnName = codeColumn;
		elements = new Vector();
		Update();
	}
	
	public void Add(String code, double value){
		Vector v = FindCode(code);
		// The stored Double is replaced by a new one holding the sum.
		if(v != null) v.set(1, new Double(((Double)v.get(1)).doubleValue() + value));
		else{
			v = new Vector();
			v.add(code);
			v.add(new Double(value));
			elements.add(v);
		}
	}
	
	public void DisectQWUS(Item item){
		// Splits an item over its QWUS rows: each row's quantity times the item's rateValue goes
		// under that row's code. For example, qty 4 at rate 25 adds 100. Rows with an empty code
		// count as undefined.
		TableData td = (TableData)item.td.Cell(item.unitRow, item.td.cp.QtyColumn);
		int codeCol = td.FindColumn(codeColumnName);
		if(codeCol < 0) Add(undefined, item.Cost(false));
		else{
			for(int row = 0; row < td.tableData.size(); row++){
				String code = td.GetString(row, codeCol);
				if(code.length() == 0) code = undefined;
				Add(code, td.GetValue(row, td.cp.QtyColumn) * item.rateValue);
			}
		}
	}
	
	public Vector FindCode(String code){
		for(int ct = 0; ct < elements.size(); ct++){
			// Codes match case-sensitively here, unlike the id lookup in BillAssignments.
			if(((String)((Vector)elements.get(ct)).get(0)).equals(code)) return (Vector)elements.get(ct);
		}
		return null;
	}
	
	public double GetValue(String code){
		if(!uptodate) Update();
		Vector v = FindCode(code);
		if(v == null) return 0.0;
		return ((Double)v.get(1)).doubleValue();
	}
	
	public boolean Update(){
		elements.clear();
		if(thisProject.LockProject()){
			Constants.status.Show(thisProject.frame, "Shuffling to NEW project", true);
			thisProject.Message(1, "Collecting data to shuffle");
			EWSTable ews;
			int element = 1, codeCol;
			String code;
			try{
				// EWS elements are numbered from 1 up to and including the number of fmt rows, and
				// numbers with no EWS are skipped.
				for(; element <= thisProject.fmt.tableData.size(); element++){
					if(thisProject.EWSExists(element)){
						ews = new EWSTable(thisProject, element, "EWS" + element);
						codeCol = ews.td.FindColumn(codeColumnName);
						thisProject.Message(2, EWSTable.title);
						while(ews.item.FindNextItem()){
							try{
								if(codeCol < 0){
									if(!ews.item.QWUSExists()) Add(undefined, ews.item.Cost(false));
									else DisectQWUS(ews.item);
								}
								else{
									code = ews.GetString(ews.item.unitRow, codeColumnName);
									if(code.length() == 0){
										if(!ews.item.QWUSExists()) Add(undefined, ews.item.Cost(false));
										else DisectQWUS(ews.item);
									}
									else Add(code, ews.item.Cost(false));
								}
							}
							catch(Exception e){VJClient.ExceptionError("Collecting Groups", e);}
						}
						ews.Close();
					}
				}
			}
			catch(Exception ee){VJClient.ExceptionError(ee);}
			finally{
				Constants.status.Hide();
				thisProject.UnLockProject();
			}
		}
		// This is set even when LockProject fails and the totals were left empty, so GetValue will
		// not retry until uptodate is cleared.
		uptodate = true;
		return true;
	}
}
