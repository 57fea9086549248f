/*
 * Provides a hidden strip of clickable labels that type formula tokens into a given JTextArea at
 * its caret. Bracket and operator keys insert their own text. The {v} key opens a popup of
 * variable names wrapped in braces, and the @ key opens a popup of function templates prefixed
 * with @. Both popups are rebuilt on each press from Global.systemVariables and from the current
 * project and worksheet variable data of the EWSTable passed in, so they follow changes to those
 * lists. After each insert, focus goes back to the text area so typing can continue.
 */
package Tables;

import Common.Constants;
import Common.Utilities;

import General.Global;

import Menus.PopupMenu;
import Menus.menuItem;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ArithmeticButtons extends JPanel {
    @Override
    protected void finalize() throws Throwable {
        try {
            // The finally block makes super.finalize run even if the trace print throws.
            if (Constants.debugMode) System.out.println("Finalizing ArithmeticButtons ");
        } catch (Exception e) {
        } finally {
            super.finalize();
        }
    };
    /**
     * These three listeners are shared by the keys: one inserts the key's own text, and the other
     * two build and show popup menus.
     */
    MouseListener keyInsertListener,variablesMenuListener,functionsMenuListener;
    JLabel variablesButton;
    JLabel functionsButton;
    /**
     * One border instance is shared by every key label created in AddKey.
     */
    Border border = BorderFactory.createEtchedBorder();
    
    public ArithmeticButtons(JTextArea jta,EWSTable lt){
        ((FlowLayout) getLayout()).setHgap(0);
        keyInsertListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent me) {
                // An opening bracket inserts a pair and leaves the caret between them
                if (((JLabel) me.getSource()).getText().equals("(")) {
                    jta.insert("()",jta.getCaretPosition());
                    // For example, with the caret at 5, inserting the pair moves it to 7, and
                    // stepping back one leaves it at 6, between the brackets.
                    jta.setCaretPosition(jta.getCaretPosition()-1);
                } else {
                    jta.insert(((JLabel) me.getSource()).getText(),jta.getCaretPosition());
                }
                jta.requestFocusInWindow();
            }
        };
        variablesMenuListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me){
                PopupMenu pum = new PopupMenu((String[]) null, (ActionListener[]) null);
                ActionListener projGV = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        JMenuItem muItem = (JMenuItem) ae.getSource();
                        // System variable names are inserted exactly as shown on the menu item,
                        // wrapped in braces, so a name X becomes {X}.
                        jta.insert("{" + muItem.getText() + "}",jta.getCaretPosition());
                        jta.requestFocusInWindow();
                    }
                };
                ActionListener projAL = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // The clicked item's text is looked up in the project variable rows, and
                        // the first element of the matched row is what gets inserted, so the
                        // inserted name can differ from the label shown.
                        int whichVariable = Utilities.Find(((JMenuItem) ae.getSource()).getText(),lt.thisProject.variables.data,0,1,true);
                        jta.insert("{" + ((Vector) lt.thisProject.variables.data.get(whichVariable)).get(0) + "}",jta.getCaretPosition());
                        jta.requestFocusInWindow();
                    }
                };
                ActionListener tableAL = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // This is the same lookup as for project variables, but against the
                        // worksheet's own variable table.
                        int whichVariable = Utilities.Find(((JMenuItem) ae.getSource()).getText(),lt.td.tableVariables.data,0,1,true);
                        jta.insert("{" + ((Vector) lt.td.tableVariables.data.get(whichVariable)).get(0) + "}",jta.getCaretPosition());
                        jta.requestFocusInWindow();
                    }
                };
                for (int ct = 0; ct < Global.systemVariables.length; ct++) {
                    pum.add(new menuItem(Global.systemVariables[ct], projGV));
                }
                lt.AddVariablesMenu(pum, "Select Project Variable", lt.thisProject.variables.data, projAL);
                // Worksheet variables are offered only when the table has a variable table.
                if (lt.td.tableVariables != null) {
                    lt.AddVariablesMenu(pum, "Select Worksheet Variable", lt.td.tableVariables.data, tableAL);
                }
                // The menu is anchored to the {v} label, 10 pixels right and down from its corner.
                pum.show(ArithmeticButtons.this.variablesButton, 10, 10);
            }
        };
        functionsMenuListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me){
                PopupMenu pum = new PopupMenu((String[]) null, (ActionListener[]) null);
                ActionListener al = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        jta.insert("@" + ((JMenuItem) ae.getSource()).getText(),jta.getCaretPosition());
                        jta.requestFocusInWindow();
                    }
                };
                // Each entry is inserted verbatim after @, argument placeholders included, so
                // choosing MAX(a,b) types @MAX(a,b).
                for (String item: new String[]{"MANHOURS()","OMIT()","RC(expr)","IF(this,then,else)","MAX(a,b)","MIN(a,b)","ROUND(value,prec)","ROUNDUP(value,prec)","PROJECTTOTAL()","SUBTOTAL(colname)","INT(value)","Cos(angle)",
                    "Sin(angle)","Tan(angle)","Abs(value)","RCCOST(RC,qty)","AREA(dia)"}) {
                        JMenuItem mi=new JMenuItem(item);
                        mi.setFont(Constants.menuFont);
                        mi.setBackground(Constants.menuColour);
                        mi.addActionListener(al);
                        pum.add(mi);
                    }
                pum.show(ArithmeticButtons.this.functionsButton, 10, 10);
            }
        };
        AddKey("(",keyInsertListener);
        AddKey(")",keyInsertListener);
        AddKey("^",keyInsertListener);
        AddKey("*",keyInsertListener);
        AddKey("/",keyInsertListener);
        AddKey("+",keyInsertListener);
        AddKey("-",keyInsertListener);
        // The two menu keys are kept as fields because their popups are shown relative to them.
        variablesButton=AddKey("{v}",variablesMenuListener);
        functionsButton=AddKey("@",functionsMenuListener);
        setPreferredSize(new Dimension(180,18));
        setLocation(0,0);
        // The panel starts hidden, so showing it is up to the code that owns it.
        setVisible(false);
    }
    
    /**
     * Creates a centred, bordered 20 by 18 label with the given listener and appends it in call
     * order, which fixes the left-to-right key order. It returns the label so callers can keep a
     * reference.
     */
    JLabel AddKey(String keyText,MouseListener ml) {
        JLabel b=new JLabel(keyText);
        b.setBorder(border);
        b.setHorizontalAlignment(SwingConstants.CENTER);
        b.setPreferredSize(new Dimension(20,18));
        b.addMouseListener(ml);
        add(b);
        return b;
    }
}
