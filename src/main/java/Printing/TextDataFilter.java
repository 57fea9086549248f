/*
 * Finds cells whose text contains the filter string, case-sensitively by default or
 * case-insensitively. A search can cover a whole row or a single cell, and can be limited to one
 * named column. A hit yields a summary string of row, filter and quantity. The last table, row and
 * column are remembered so a repeated call for the same place returns null.
 */
package Printing;

import Common.Utilities;

import General.Global;

import lwst.TableData;
import lwst.TableDataFilter;

public class TextDataFilter extends TableDataFilter
	{
		public int lastRow = -1;
		public int lastCol = -1;
		public TableData lastTD = null;
		public boolean matchExactly = true;


		public TextDataFilter(String	text)
			{
				filterString = text;
				filterType = Global.textFilter;
			}

		public TextDataFilter(String parm,boolean specificColumn,String colName,boolean exactMatch)
			{
				filterString = parm;
				filterType = Global.textFilter;
				inColumn = specificColumn;
				columnName = colName;

				matchExactly = exactMatch;

				// For a non-exact match the filter string is uppercased once here and cells are
				// uppercased in accept.
				if(!matchExactly)
					 filterString = filterString.toUpperCase();

			}


		public String accept(TableData td,int row)
			{
				// A table lacking the named column never matches, but the scan below still covers
				// every column.
				if(inColumn && td.FindColumn(columnName) < 0)
					return null;

				if(row == lastRow && lastTD == td) return null;  // already processed.

				// The scan returns on the first column that contains the text. An empty filter
				// string matches every cell, since indexOf("") is 0.
				for(int col=0;col < td.btd.colnum;col++)
					 {
					 	 int pos;

					 	 if(matchExactly)
					 	 		pos = td.GetString(row,col).indexOf(filterString);
					 	 else
										pos = td.GetString(row,col).toUpperCase().indexOf(filterString);

					 	 if(pos >= 0)
							    {
									StringBuffer sb = new StringBuffer();
									sb.append("Row "+row+"->");
									sb.append(filterString+"->");
									sb.append(td.GetString(row,td.cp.QtyColumn)+"->");
									lastTD = td;
									return sb.toString();
							    }

					 }

				return null;
			}


		public String accept(TableData td,int row,int col)
			{
				if(row == lastRow && col == lastCol && lastTD == td) return null;  // already processed.

				// The column restriction compares headings ignoring case.
				if(inColumn && !td.cp.lcolumn[col].heading.equalsIgnoreCase(columnName))  return null;


				int pos;

		 	 	// For the filter "Beam", an exact match fails on "steel beam" (indexOf gives -1).
		 	 	// A non-exact match finds "BEAM" at position 6 in "STEEL BEAM".
		 	 	if(matchExactly)
		 	 		pos = td.GetString(row,col).indexOf(filterString);
		 	 	else
								pos = td.GetString(row,col).toUpperCase().indexOf(filterString);

		 	 	if(pos >= 0)
					    {
							StringBuffer sb = new StringBuffer();
							sb.append("Row "+row+"->");
							sb.append(filterString+"->");
							sb.append(td.GetString(row,td.cp.QtyColumn)+"->");
							// The row, column and table are recorded only on a match, so that the
							// same cell is skipped next time.
							lastRow = row;
							lastCol = col;
							lastTD = td;
							return sb.toString();
					    }

				return null;
			}


		public String Message(TableData td,int row,int col)
			{
				return Utilities.ta.GetText(td.GetString(row,col));

			}
	}
