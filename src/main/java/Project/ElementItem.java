/*
 * Snapshot of one worksheet item for a section: three code parts, a bill reference, description,
 * unit, quantity and cost. It also keeps the source column parameters and the item's row Vector at
 * unitRow. The second constructor takes quantity and cost from the caller rather than from the
 * item.
 */
package Project;

import Worksheets.Item;

import java.util.Vector;

import lwst.TableColumnParameters;

class ElementItem
		{
		String	code0;
        String	code1;
        String	code2;
		String	bqref;
		String  description;
		String	unit;
		int 	elementNumber;
		int		unitRow;
		TableColumnParameters srcCP;
		Vector  srcData;							// source data
		double  qty;
		double  cost;

        public void dispose()
        	{
        	srcCP = null;
        	// srcData is the row Vector taken from the item's table itself, so clearing it also
        	// empties that row in the source table.
        	srcData.clear(); srcData = null;
        	}

		public ElementItem(Item item, String[] code,String bqref)
			{
			// code must hold at least three entries.
			code0 = code[0];
			code1 = code[1];
			code2 = code[2];

			// Element number comes from item.ltable here, but from item.ElementNumber() in the
			// other constructor.
			elementNumber = item.ltable.ElementNumber();
			unitRow = item.unitRow;
			this.bqref = bqref;

			description = item.description;
			unit = item.unit;
			qty = item.qtyValue;
			cost = item.costValue;
			srcCP = item.td.cp;
			srcData = (Vector)item.td.tableData.get(item.unitRow);
			}
			
		public ElementItem(Item item,String[] code,String bqref, double qty, double cost)
			{
			code0 = code[0];
			code1 = code[1];
			code2 = code[2];

			elementNumber = item.ElementNumber();
			unitRow = item.unitRow;
			this.bqref = bqref;

			this.description = item.description;
			this.unit = item.unit;
			this.qty = qty;
			this.cost = cost;
			this.srcCP = item.td.cp;
			this.srcData = (Vector)item.td.tableData.get(item.unitRow);
			}
		}
