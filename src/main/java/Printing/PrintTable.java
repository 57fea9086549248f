package Printing;

import Common.LMessage;

import General.Global;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class contains methods for printing our tables
 *
 */
public class PrintTable {

    /**
     * Create a table to be printed
     * @param pd The Printdocument object
     * @param theBody A 2 dimensional array containing the body of the table
     * @param theHeader A 1 dimensional array containing the col headings.
     * @param f The font
     * @param rowHeight The height of a row
     * @return A table ready for printing
     */
    public static JTable CreateTable(PrintDocument pd, Object[][] theBody, String[] theHeader, Font f, int rowHeight) {
        
        // The table is built from whole rows with one cell per heading, so every body row needs at
        // least theHeader.length entries.
        Vector line = new Vector(), body = new Vector(), header = new Vector();
        
        for (int row = 0; row < theBody.length; row++) {
            // One line vector is reused and emptied for each row, so each row has to be cloned
            // before it is added, or every row would end up sharing the last row's values.
            line.setSize(0);
            for (int column = 0; column < theHeader.length; column++) {
                line.add(theBody[row][column]);
            }
            body.add(line.clone());
        }
        
        for (int column = 0; column < theHeader.length; column++) {
            header.add(theHeader[column]);
        }
        
        return CreateTable(pd, body, header, f, rowHeight);
    }
    
    /**
     * Create a table to be printed
     * @param pd The Printdocument object
     * @param theBody A vector containing the body of the table
     * @param theHeader A vector containing the col headings.
     * @param f The font
     * @param rowHeight The height of a row
     * @return A table ready for printing
     */
    public static JTable CreateTable(final PrintDocument pd, Vector theBody, Vector theHeader, Font f, int rowHeight) {

        // Column widths come from the shared printColumnWidths, which must be filled for at least
        // as many columns as there are headings before this is called.
        final int[] colwidths = PrintDocument.printColumnWidths.column;
        JTable theTable;
        theTable = new JTable(theBody, theHeader);
        
        
        theTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        theTable.setRowHeight(rowHeight);
        theTable.setRowMargin(0);
        theTable.setGridColor(Color.black);
        theTable.setShowGrid(true);
        theTable.setShowHorizontalLines(false);
        theTable.setShowVerticalLines(true);
        theTable.setFont(f); theTable.setIntercellSpacing(new Dimension(4, 0));
        theTable.getTableHeader().setFont(f);
        
        theTable.getTableHeader().setBorder(Global.lineBorder);
        final TableColumnModel tcm = theTable.getColumnModel();
        TableColumn tc = null;
        int ct, totalWidth=0, colWidth;
        
        for (ct = 0; ct < theHeader.size(); ct++)
            totalWidth += colwidths[ct];
        
        try {
            for (ct = 0; ct < theHeader.size(); ct++) {
                 colWidth = colwidths[ct];
                    try {
                        tc = tcm.getColumn(ct);
                    } catch (Exception e ) {LMessage.Inform(null, "AT CreateTable.getColumn() : " + e.toString());}

                       // A zero width marks a column to hide; it is pinned to 2 pixels because a
                       // column cannot be narrower than that here.
                       if (colWidth == 0) { colWidth = 2; tc.setMaxWidth(2); tc.setMinWidth(colWidth); }
                       else colWidth = ((colWidth * PrintDocument.pageWidth) / totalWidth);
      
                 tc.setPreferredWidth(colWidth);
   
       }
        } catch (Exception e ) {LMessage.Inform(null, "AT CreateTable.doCount : " + e.toString());}
       
        return theTable;
    }
}
