/*
 * Caches each element's cost in two parallel Vectors indexed by element-1, along with the time
 * each entry was last set, and keeps a running projectCost. GetElementCost first pads both Vectors
 * up to the requested element. It then returns the cached value or, when forced, reads the section
 * file's totals directly. UpdateElementCost changes projectCost by the cost difference, stores the
 * new cost in both the cache and the Element, and refreshes the section list view. Reset rebuilds
 * the whole cache from forced reads.
 */
package Project;

import Common.Constants;

import FileUtilities.ObjectFile;

import General.VJClient;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import lwst.BasicTableData;
import lwst.TableColumnParameters;

public class ElementCostTable
	{
	public	 Project_2 		thisProject;
	/**
	 * Parallel to lastAccessTime; both are always padded together so index element-1 exists in
	 * each.
	 */
	public   Vector			elementCost;
	public   Vector			lastAccessTime;			    // time data last updated
	public	 double			projectCost;

    @Override
    protected void finalize() throws Throwable
      {
       try {
        	if (Constants.debugMode)
        		System.out.println("Finalizing ElementCostTable");
 		    } catch (Exception e1) {
  		    return;
			} finally {
            super.finalize();
			}
      }

    public void dispose()
    {
    	try {
			lastAccessTime = null;
			elementCost = null;
            thisProject = null;
        } catch (Exception e) { VJClient.ExceptionError("dispose()", e); }
    }


    public ElementCostTable(Project_2 proj)
        {
        thisProject = proj;
        elementCost = new Vector();
        lastAccessTime = new Vector();
        }

    public String ElementFileName(int element)
        {
        // Element 1 maps to the project file named "b0": the index is zero-based.
        return(thisProject.SetProjectFileName("b"+String.valueOf(element-1)));
        }

    public double GetElementCost(int element)
        {
        return(GetElementCost(element,false));
        }

    public double GetElementCost(int element,boolean force)
    	{
		double cost = 0.0;

    	int columnnumber = thisProject.fmt.FindColumn("CO");		// cost column
    	Long l = new Long(0);
    	Double d = new Double(0.0);
    	// Pads with zero placeholders; asking for element 5 when the cache holds 3 appends two
    	// entries to each Vector.
    	while (element > lastAccessTime.size()) {
    		lastAccessTime.add(l);
    		elementCost.add(d);
    		}

    	try {
    		if (force) {
		    	if (thisProject.EWSExists(element))
		    		{
	    			String fileName = ElementFileName(element);
	            	ObjectFile of = new ObjectFile(fileName,false);
		            double value = 0.0;

	            	// The file holds three objects in order; the first is skipped, then the table
	            	// data and the column parameters are read.
	            	of.Read();
			 		BasicTableData btd = (BasicTableData)of.Read();
			 		TableColumnParameters cp = (TableColumnParameters)of.Read();
        	    	of.Close();

					// Prefers the named value column and falls back to "COST"; if neither exists
					// the cost stays 0.
					int valueColumn = cp.FindColumn(cp.valueColumnName);
					if (valueColumn < 0)
						valueColumn = cp.FindColumn("COST");

            	    if (valueColumn > -1)
    					cost = btd.columnTotals[valueColumn];
	    			// A forced read returns without touching the cache; Reset stores it by passing
	    			// it to UpdateElementCost.
	    			return(cost);
			    	}
				else
					return 0.0;
    			}
    		else
    			cost = ((Double)elementCost.get(element-1)).doubleValue();
    		} catch (Exception e) {
    			// Any failure, including an unreadable file, yields a cost of 0.
    			cost = 0.0;
    			}
    	return(cost);
    	}

	public long LastModifiedFileDate(int element)
		{
		File f = new File(ElementFileName(element));
		return(f.lastModified());
		}

	public double NetProjectCost()
		{
		double val = 0.0;
		// Sums elements 1 to fmt.Size(), skipping any whose code starts with "%".
		for (int element=1; element <= thisProject.fmt.Size(); element++)
			if (!thisProject.ElementCode(element).startsWith("%"))
				val+= GetElementCost(element);

		return(val);
		}

    public void Reset()										// reset element costs
        {
       	Long l = new Long(0);
       	Double d = new Double(0.0);
       	elementCost.clear();
       	lastAccessTime.clear();
        projectCost = 0.0;
    	for (int element=1; element <= thisProject.fmt.tableData.size(); element++) {
    		lastAccessTime.add(l);
    		elementCost.add(d);
			// The left operand is read before the call. With projectCost at 100 and a new cost of
			// 40, the call raises the field to 140 and the assignment stores 100+40, so each cost
			// is counted once.
			projectCost = projectCost + UpdateElementCost(element, GetElementCost(element,true));
            }

		thisProject.ShowProjectCost();
		}

    public double UpdateElementCost(int element)
        {
        return(UpdateElementCost(element, GetElementCost(element)));
        }

	/**
	 * Adds to the cached value: a cached 200 with an adjustment of -50 stores and returns 150.
	 */
	public double AdjustElementCost(int element, double adjustment)
		{
    	while (element > lastAccessTime.size()) {
    		lastAccessTime.add(new Long(0));
    		elementCost.add(new Double(0.0));
    		}
    	return (UpdateElementCost(element,((Double)elementCost.get(element-1)).doubleValue() + adjustment));
		}

    public double UpdateElementCost(int element, double newCost)
        {
        try {
    		// The difference is taken before padding, so the entry must already exist; the callers
    		// here pad first.
    		double costChange = newCost - ((Double)elementCost.get(element-1)).doubleValue();
        	while (element > lastAccessTime.size()) {
        		lastAccessTime.add(new Long(0));
            	elementCost.add(new Double(0.0));
        		}
        	// Records the update time in milliseconds.
        	lastAccessTime.set(element-1,new Long((new Date()).getTime()));

    		projectCost += costChange;
    		elementCost.set(element-1,new Double(newCost));
    		// The section list row and the project cost display are refreshed only while a section
    		// list is open.
    		if (thisProject.editSectionList != null)
    			thisProject.editSectionList.tableModel.fireTableCellUpdated(element-1,thisProject.editSectionList.td.cp.ValueColumn());
    		// The element array must have an entry at element-1 for the Element's elcost to be
    		// kept in step.
    		thisProject.element[element-1].elcost = newCost;

    		if (thisProject.editSectionList != null)
    			thisProject.ShowProjectCost();
		    return(newCost);
			} catch (Exception e) { return(0.0); }
        }
	}
