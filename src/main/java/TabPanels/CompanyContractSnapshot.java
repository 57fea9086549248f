/*
 * Shows a modal dialog listing a company's contracts for 3, 6 and 12 month periods. The first
 * constructor queries tables period3, period6 and period12 by company id, but only when
 * Global.contractType is 'm'; the second takes lists that are already loaded. Both then call
 * Display, which has Table create the table model before populateTable fills it, and which blocks
 * until the dialog closes. Each row is a String[], and its fields 1, 2, 3 and 8 become the
 * displayed columns.
 */
package TabPanels;

import General.Global;
import General.VJClient;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class CompanyContractSnapshot
{
    /**
     * Each list holds one String[] per contract. IsValid treats a first row whose first field is
     * "0" as no data.
     */
    ArrayList period3Contracts = null;

    ArrayList period6Contracts = null;

    ArrayList period12Contracts = null;

    String[] query = null;

    /**
     * details[0] is the company id used in the queries, and details[1] is the name shown in the
     * dialog title.
     */
    String[] details = null;

    String companyName;

    Vector result = new Vector();

    JTable table;

    DefaultTableModel tableModel;

    public CompanyContractSnapshot(Connection conn, String[] details)
    {
        try
        {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            Window windowFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();

            this.details = details;

            // Resets the focused window's cursor to the default before the blocking dialog opens.
            if (windowFocusOwner != null)
            {
                windowFocusOwner.setCursor(new java.awt.Cursor(Cursor.DEFAULT_CURSOR));
            }

            // Any other contract type gets only a message, and no queries are run.
            if (Global.contractType == 'm')
            {
                // single quotes are doubled so the company id stays inside the SQL string literal
                String compId = String.valueOf(details[0]).replace("'", "''");

                // Each query's ar list becomes that period's rows; the three queries run one after
                // another on the same connection.
                period3Contracts = VJClient.Query(conn, "Select * from period3 where compid = '" + compId + "'").ar;
                period6Contracts = VJClient.Query(conn, "Select * from period6 where compid = '" + compId + "'").ar;
                period12Contracts = VJClient.Query(conn, "Select * from period12 where compid = '" + compId + "'").ar;

                Display();
            }
            else
            {
                JOptionPane.showMessageDialog(null, "Only an Account Manager for this company can view available contracts");
            }

        }
        catch (Exception e)
        {
            // Any failure, including a query error, is shown as a message dialog with the
            // exception text.
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    public CompanyContractSnapshot(ArrayList period3Contracts, ArrayList period6Contracts, ArrayList period12Contracts, String cName)
    {
        this.period3Contracts = period3Contracts;
        this.period6Contracts = period6Contracts;
        this.period12Contracts = period12Contracts;

        companyName = cName;

        // Display reads only details[1], so the other slots are left null.
        details = new String[4];
        details[1] = companyName;

        try
        {
            Display();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    private void Display()
    {
        try
        {
            // This frame is never shown; it only owns the modal dialog.
            JFrame dummy = new JFrame();
            Toolkit.getDefaultToolkit();

            JDialog d = new JDialog(dummy, "Available Contracts for  " + details[1], true);

            d.setSize(600, 400);
            d.setLayout(new BorderLayout());
            d.setLocationRelativeTo(null);
            // Table has to run before populateTable because it is what creates tableModel.
            d.add(Table());
            populateTable();
            // The dialog is modal, so this call blocks until the user closes it.
            d.setVisible(true);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e);
        }
    }

    /**
     * Appends rows in period order 3, 6, 12 and skips any list that IsValid rejects. The text
     * "null", in any letter case, in the user field is shown as blank. For example, a period6 row
     * with "NULL" in field 1 becomes {"6", "", field 2, field 3, field 8}.
     */
    private void populateTable()
    {
        String[] elements;

        if (IsValid(period3Contracts))
        {
            for(int i = 0; i < period3Contracts.size(); i ++)
            {
                elements = (String[])period3Contracts.get(i);

                if (elements[1].equalsIgnoreCase("null"))
                {
                    tableModel.addRow(new String[]{"3", "", elements[2], elements[3], elements[8]});
                }
                else
                {
                    tableModel.addRow(new String[]{"3", elements[1], elements[2], elements[3], elements[8]});
                }
            }
        }

        if (IsValid(period6Contracts))
        {
            for(int i = 0; i < period6Contracts.size(); i ++)
            {
                elements = (String[])period6Contracts.get(i);

                if (elements[1].equalsIgnoreCase("null"))
                {
                    tableModel.addRow(new String[]{"6", "", elements[2], elements[3], elements[8]});
                }
                else
                {
                    tableModel.addRow(new String[]{"6", elements[1], elements[2], elements[3], elements[8]});
                }
            }
        }

        if (IsValid(period12Contracts))
        {
            for(int i = 0; i < period12Contracts.size(); i ++)
            {
                elements = (String[])period12Contracts.get(i);

                if (elements[1].equalsIgnoreCase("null"))
                {
                    tableModel.addRow(new String[]{"12", "", elements[2], elements[3], elements[8]});
                }
                else
                {
                    tableModel.addRow(new String[]{"12", elements[1], elements[2], elements[3], elements[8]});
                }
            }
        }
    }

    /**
     * Builds an empty five-column model and its table with fixed preferred widths and hidden grid
     * lines, wrapped in a scroll pane.
     */
    JScrollPane Table()
    {
        JPanel tp = new JPanel();
        tp.setLayout(new BorderLayout());

        String data[][] = {};
        String column[] = { "Months", "Assigned User", "Expiry Date", "Off Line", "Contract Type" };

        new Vector<String>(Arrays.asList(column));

        tableModel = new DefaultTableModel(data, column);

        table = new JTable(tableModel);
        table.setIntercellSpacing(new Dimension(1, 1));
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);

        table.getColumnModel().getColumn(0).setPreferredWidth(80);
        table.getColumnModel().getColumn(1).setPreferredWidth(120);
        table.getColumnModel().getColumn(2).setPreferredWidth(100);
        table.getColumnModel().getColumn(3).setPreferredWidth(100);
        table.getColumnModel().getColumn(4).setPreferredWidth(100);

        JScrollPane sp = new JScrollPane(table);

        return sp;
    }

    /**
     * Returns false for a null list or when the first row's first field equals "0", and true
     * otherwise; later rows are not checked. An empty list makes get(0) throw, and Display's catch
     * shows that as a message.
     */
    public boolean IsValid(ArrayList ar)
    {
        if (ar == null)
        {
            return false;
        }

        String[] list = (String[])ar.get(0);

        if (list[0].equals("0"))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
