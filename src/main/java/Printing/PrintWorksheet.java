/*
 * Prints one worksheet's table data through a PrintDocument. The constructors pick portrait with
 * the general font for query sheets and landscape with the detail font otherwise, then run DoPrint
 * and close the document. DoPrint chooses a title, fixes the row geometry, builds a small heading
 * table and fills the column-heading and body vectors through CreatePrintVectors. It then
 * optionally exports to a workbook and passes everything to PrintPages. The code shares the static
 * PrintDocument.thisProject and printColumnWidths, as well as the document's running columnTotal
 * arrays, which CreatePrintVectors adds to and resets.
 */
package Printing;

import Common.BreakString;
import Common.Constants;
import Common.Convert;
import Common.Utilities;

import General.Global;

import Project.Project_2;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;

import lwst.TableColumnParameters;
import lwst.TableData;

public class PrintWorksheet {
    
    /**
     * The preview flag is passed straight to the PrintDocument; the two-argument constructor below
     * always passes true.
     */
    public PrintWorksheet(Project_2 proj, TableData td, boolean preview) {
        PrintDocument pd;
        if (td.btd.moduleType == Global.querysheet_fl)
            pd = new PrintDocument(proj, "", 'P', Global.estimatorDefaults.printerDefaults.generalFont, preview);
        else
            pd = new PrintDocument(proj, "", 'L', Global.estimatorDefaults.printerDefaults.detailFont, preview);
        
        DoPrint(pd, td);
        // The document is closed only after DoPrint has finished with it.
        pd.Close();
        pd = null;
        Utilities.CollectGarbage();
    }
    
    public PrintWorksheet(Project_2 proj, TableData td) {
        PrintDocument pd;
        if (td.btd.moduleType == Global.querysheet_fl)
            pd = new PrintDocument(proj, "", 'P', Global.estimatorDefaults.printerDefaults.generalFont, true);
        else
            pd = new PrintDocument(proj, "", 'L', Global.estimatorDefaults.printerDefaults.detailFont, true);
        
        DoPrint(pd, td);
        pd.Close();
        pd = null;
        Utilities.CollectGarbage();
    }
    
    public static void DoPrint(PrintDocument pd, TableData td) {
        int ct;
        Object data[][];
        String headings[], title;
        Vector headingVector = new Vector();
        Vector bodyVector = new Vector();
        JTable head;
        
        ct = 0;
        
        if (td.btd.moduleType == Global.ews_fl)
            title = PrintDocument.thisProject.ElementName(td.ElementNumber());
        else {
            // For non-EWS sheets the title falls back in turn from the parent description to the
            // parent table's title, then the parent window's title, and finally "Unknown".
            title = td.GetParentDescription();
            if ((title == null || title.equals("")) && td.ParentTable() != null)
                title = td.ParentTable().title;
            if ((title == null || title.equals("")) && td.ParentWindow() != null)
                title = td.ParentWindow().title;
            if (title == null || title.equals("")) title = "Unknown";
        }
        
        // Fixed layout of a 12-unit row, a body starting at 52 and a 22-unit bottom margin. For
        // example, a page depth of 595 gives a body height of 521 and 521 / 12 - 1 = 42 rows per
        // page.
        pd.rowHeight = 12; pd.bodyStart = 52; pd.bodyHeight = pd.pageDepth - pd.bodyStart - 22;
        int rowsPerPage = pd.bodyHeight / pd.rowHeight - 1;
      
        if (td.masterWS == null) {
            
            // Without a master worksheet the heading table has two columns: title, project name
            // with date, and subtitle.
            headings = new String[]{"", ""};
            
            data = new Object[][]{{title, ""}, {"PROJECT:" + PrintDocument.thisProject.title, "DATE:" + Utilities.CurrentTime()}, 
            {"SubTitle:" + PrintDocument.thisProject.subTitle, ""}};
            
        } else {
            
            String desc[] = new String[3];
            
            // The parent description is split by BreakString using 60 and 3, and its three
            // elements fill the third heading column, one per row.
            BreakString bs = new BreakString(td.GetParentDescription(), 60, 3);
            
            headings = new String[]{"", "", "", "", "", "", ""};
            
            data = new Object[][]{{"PROJECT:", PrintDocument.thisProject.title, bs.element[0], td.GetParentUnit(), td.GetParentQty(), 
                    Convert.DoubleToString(PrintDocument.thisProject.RoundedRate(td.GetParentRate())), 
                    Convert.DoubleToString(PrintDocument.thisProject.RoundedCost(td.GetParentCost()))}, {"Section:", PrintDocument.thisProject.ElementName(td.ElementNumber()),
            bs.element[1], "", "", "", ""}, {"Item:", td.GetParentBQRef(), bs.element[2], "","", "", ""}};
            
        }
        
        head = new JTable(data, headings);
        
        head.setFont(Global.estimatorDefaults.printerDefaults.generalFont);
        // Headings are blank strings, so the table's own header row is hidden.
        head.getTableHeader().setVisible(false);
        int colwidths[];
        if (td.masterWS == null) {
            colwidths = new int[]{60, 20};
        } else {
            
            // These preferred widths give the project name and description columns most of the
            // space and shrink the unit, quantity, rate and cost columns.
            colwidths = new int[]{10, 200, 300, 2, 5, 5, 5};
        }
        
        for (ct = 0; ct < colwidths.length; ct++) {
            head.getColumnModel().getColumn(ct).setPreferredWidth(colwidths[ct]);
        }
        
        // Passing true includes every column that is not hidden, whether or not it is marked
        // printable.
        CreatePrintVectors(pd, td, headingVector, bodyVector, rowsPerPage, true);
        
        if (PrintDocument.thisProject.printOptions.exportToExcel) pd.AddSheetToWorkbook(PrintDocument.thisProject.printOptions.csvFileName, td, bodyVector, headingVector, "Resource Library", false);
       
        String pageNumberPrefix = title + "/";
        pd.PrintPages(td, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
        
    }
    
    /**
     * Fills theHeader and theBody for printing and always returns true. The first pass chooses the
     * printed columns and stores their widths in printColumnWidths by printed position, not source
     * index. The second pass turns each data row into a print line or, for marked rows, a totals
     * line. The body is then padded to whole pages.
     */
    public static boolean CreatePrintVectors(PrintDocument pd, TableData td, Vector theHeader, Vector theBody, int rowsPerPage, boolean allColumns) {
        int  whichTotal, ct = 0, colCt, rowCt, lastLine;
        String s, subTotalCode;
        Vector lineVector = new Vector(), newLine = new Vector();
        int totalWidth = 0;
        boolean blankLine, previousBlankLine = true;
        int costColumn = -1, rateColumn = -1, qtyColumn = -1, unitColumn = -1, descriptionColumn = -1;
        TableColumnParameters wsp = td.cp;
        colCt = 0;
        
        // Both vectors are cleared first, so callers can pass in vectors that already hold data.
        theHeader.clear();
        
        for (; ct < td.btd.colnum; ct++)
            if (wsp.lcolumn[ct].printable || (allColumns && !wsp.lcolumn[ct].hidden)) {
                
                if (ct == wsp.DescriptionColumn) descriptionColumn = colCt;
                if (ct == wsp.UnitColumn) unitColumn = colCt;
                if (ct == wsp.QtyColumn) qtyColumn = colCt;
                if (ct == wsp.RateColumn) rateColumn = colCt;
                if (ct == td.ValueColumn()) costColumn = colCt;
                
                theHeader.add(Convert.AttributedText(wsp.lcolumn[ct].heading, wsp.lcolumn[ct].allign));
                
                newLine.add("");
                pd.printColumnWidths.column[colCt] = wsp.lcolumn[ct].cwidth;
                totalWidth += pd.printColumnWidths.column[colCt]; colCt++;
            }
        
        theBody.clear();
        
        for (rowCt = 0; rowCt < td.tableData.size(); rowCt++) {
            
            blankLine = true; lineVector.clear();
            
            // Subtotal markers are only looked for when the sheet has a unit column; the first
            // character of that cell's text picks the total level.
            if (wsp.UnitColumn >= 0) {
                
                whichTotal = -1;
                subTotalCode = pd.ta.GetText(td.GetString(rowCt, wsp.UnitColumn));
                
                switch (Convert.GetChar(subTotalCode, 0)) {
                    case 42: whichTotal = 0; break;  // *
                    case 35: whichTotal = 1; break; // #
                    case 33: whichTotal = 2; break; // !
                    
                }
                
                if (whichTotal >= 0) {
                    
                    // A marked row prints a totals line instead of its own cells. If the second
                    // character is '*', that level and every lower one are zeroed. For example,
                    // "#*" sets whichTotal to 1, then clears columnTotal[1] and columnTotal[0].
                    theBody.add(pd.GenerateTotalsVector(td.GetString(rowCt, wsp.DescriptionColumn), td, theHeader, whichTotal));
                    if (Convert.GetChar(subTotalCode, 1) == 42) while (whichTotal >= 0) Arrays.fill(pd.columnTotal[whichTotal--], 0.0);
                    
                    continue;
                }
                
            }
            
            for (colCt = 0; colCt < td.btd.colnum; colCt++) {
                
                if (wsp.lcolumn[colCt].printable || (allColumns && !wsp.lcolumn[colCt].hidden)) {
                    
                    s = td.GetString(rowCt, colCt);
                    
                        
                    // The running total index is the printed column position, taken as
                    // lineVector.size() before this cell is added.
                    if (wsp.lcolumn[colCt].coltotal != 0) pd.AdjustTotals(lineVector.size(), Convert.StringToDouble(s));
                    
                    // Text-format columns are printed as is; other columns are aligned and
                    // formatted to the project precision for their decimal places.
                    if (wsp.lcolumn[colCt].column_format_type == Constants.text_format)
                        lineVector.add(s);
                    else
                        lineVector.add(Convert.AttributedText(s, wsp.lcolumn[colCt].allign, PrintDocument.thisProject.GetPrecision(wsp.lcolumn[colCt].decplaces)));
                 
                    if (s.length() > 0)  blankLine = false;
                 }
            }
            
            // A blank row is printed only when the last printed row was not blank. Runs of blank
            // rows collapse to one, and leading blank rows are dropped because previousBlankLine
            // starts true.
            if (!blankLine || !previousBlankLine) {
                previousBlankLine = blankLine;
                ProjectReports.AddPrintlineVector(theBody, lineVector, pd);
            }
            
        }
        
        // pad the body with blank lines up to the end of the last page
        lastLine = theBody.size() + 1;
        // For example, with 50 body lines and 42 rows per page: 51 / 42 = 1, plus 1 is 2, times 42
        // is 84, minus 1 gives 83 lines after padding.
        lastLine = lastLine / rowsPerPage;
        lastLine++;
        lastLine = lastLine * rowsPerPage;
        lastLine--;
        
        // Blanking the last row's vector keeps the padding lines as wide as that row. The same
        // vector object is added for every padding line.
        for (colCt = 0; colCt < lineVector.size(); colCt++) lineVector.set(colCt, "");
        
        while (theBody.size() < lastLine) theBody.add(lineVector);
        
        return true;
        
    }
}
