/*
 * Filters table rows by matching the resource-code column against an uppercased code, either
 * exactly or as a substring. A matching row yields a summary string of row, code and quantity.
 * Each row of a table is reported at most once in a row of calls.
 */
package Printing;

import Common.Utilities;

import General.Global;

import lwst.TableData;
import lwst.TableDataFilter;

public class ResourceDataFilter extends TableDataFilter
		{
			String s;
			StringBuffer sb;
			boolean exactly;


			public ResourceDataFilter(String code,boolean e)
				{
					filterString = code.toUpperCase();
					filterType = Global.resourceFilter;
					exactly = e;
				}



			public String accept(TableData td,int row,int col)
				{
					// lastRow and lastTD are set only on a match, so repeated calls for the same
					// row return null.
					if(row == lastRow && lastTD == td) return null;  // already processed.

					// A table with no resource-code column (index -1) never matches.
					if(td.cp.RCColumn > -1)
						{

							boolean success = false;

							s = td.GetString(row,td.cp.RCColumn).toUpperCase();

							// Both sides are already uppercase. For the code "ab", the cell "xab1"
							// matches as a substring but not exactly.
							if(exactly)
								success = s.equalsIgnoreCase(filterString);
							else
								success = s.indexOf(filterString) > -1;


							if(success)
							{
								sb = new StringBuffer();
								sb.append("Row "+row+"->");
								sb.append(filterString+"->");
								sb.append(td.GetString(row,td.cp.QtyColumn)+"->");
								lastRow = row;
								lastTD = td;
								return sb.toString();
							}
						}

					return null;
				}

			public String Message(TableData td,int row,int col)
				{
					StringBuffer sb = new StringBuffer();
					// The description is cut to 35 characters.
					sb.append(Utilities.SubString(Utilities.ta.GetText(td.GetString(row,td.cp.DescriptionColumn)),0,35));
					sb.append("->");
					sb.append(td.GetString(row,td.cp.UnitColumn));
					sb.append("->");
					sb.append(td.GetString(row,td.cp.QtyColumn));
					return sb.toString();
				}
		}
