/*
 * Builds the top strip of an estimate worksheet table window with absolute positioning: the shared
 * icon panel, a window-list button, Protect and Modify checkboxes for users allowed to change
 * worksheet structure, and a tabbed pane. For ews_fl tables it also adds previous and next arrows
 * around a section combo box, a documents paper clip, a Notes button and a CC totals checkbox. The
 * checkbox handlers write straight into the table descriptor's flags. The owner calls dispose to
 * release the paper clip and child components.
 */
package Panels;

import Common.Constants;
import Common.Utilities;

import GUI.GUI_2;
import GUI.MenuPin;

import General.Global;
import General.VJClient;

import Project.ProjectTreeList;
import Project.Project_2;

import TabPanels.CommonIconsPanel;
import TabPanels.ProjectWSTabbedPane;

import Worksheets.Notes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lwst.LTable;
import lwst.Note;

/**  Class to instantiate the top panel part of EWS tables.
 * The EWS table is always an instance of LTable.
 * The top panel is used for display of workup sheet notes and Locking  
 */
public class EWSTopPanel extends JPanel {
public ProjectWSTabbedPane projectWSTabbedPane;
/**
 * Created only for ews_fl tables, so it stays null otherwise; dispose checks for that.
 */
PaperClip dclip;
public MenuPin menuPin;
/**
 * Null until the Notes button is clicked or the table reports its notes open at construction; each
 * opening replaces the reference.
 */
public Notes notes=null;

    /**
     * Only logs in debug mode; super.finalize sits in finally so it still runs if printing throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (Constants.debugMode) System.out.println("finalizing EWSTopPanel");
        }
         catch (Exception ex) {
         }
        finally {super.finalize();}
    }
    
    /**
     * Releases the paper clip before dropping references and removing children; any exception is
     * reported through VJClient.ExceptionError rather than thrown to the caller.
     */
    public void dispose() {
        try {
            if (dclip !=null) dclip.dispose();
            dclip = null;
            menuPin = null;
            removeAll();
            Utilities.DisposeClass(getClass());
        }
        catch (Exception ex) {
            VJClient.ExceptionError("dispose()",ex);
        } 

    }

/**  Constructor for EWS only.
 * @param thisProject parent project
 * @param menuHeight height of top panel
 * @param ltable the EWS table
 */
public EWSTopPanel(Project_2 thisProject,int menuHeight, LTable ltable) {
    super();
    JPanel panel = this;
    // With a null layout every child needs explicit bounds, so all coordinates below are absolute
    // pixels within this panel.
    setLayout(null);
    setVisible(true);
    int leftpos = 0;
    CommonIconsPanel commonIconsPanel = new CommonIconsPanel(thisProject,panel, true, ltable, ltable.td.ds.bgd);
    commonIconsPanel.dataPanel.setBounds(2,2,210,40);
    commonIconsPanel.dataPanel.setBackground(ltable.td.ds.bgd);
    commonIconsPanel.lockButton.setEnabled(false);
    panel.add(commonIconsPanel.dataPanel);
    // Alt+L activates the button. The tree list opens just below it: x is the button's screen x, y
    // is its screen top plus its height minus the screen's top inset, e.g. top 100, height 20,
    // inset 25 gives 95.
    GUI_2.AddButton(panel,5,45,95,20,"<html>Window <u>L</u>ist</html>",Constants.systemFont,"Go to Window",KeyEvent.VK_L, new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        Point pt = (((JComponent)(ae.getSource())).getLocationOnScreen());
                        new ProjectTreeList( pt.x,pt.y +((Component)(ae.getSource())).getHeight() -
                                         ((int)(Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration()).top)));
                        }
                });
    JCheckBox protect;
    if (Global.CanModifyWorksheetStructure() ){
        protect = new JCheckBox("Protect",ltable.td.btd.passwordProtected);
        protect.setBounds(97,45,62,20);
        protect.setFont(Constants.textFont);
        protect.setForeground(Color.red);
        protect.setHorizontalTextPosition(SwingConstants.TRAILING);
        // The flag is flipped first. If the project has a non-empty wusPassword, a validated
        // password marks the table altered and a failed one flips the flag back. With an empty
        // password the flip stands without SetAsAltered. The final setSelected makes the box match
        // the stored flag, undoing the box's own click toggle after a failure.
        protect.addMouseListener(new MouseAdapter() { public void mouseReleased(MouseEvent me) {
                   // toggle password protection, reverting it if the project password is not validated
                    ltable.td.btd.passwordProtected = !ltable.td.btd.passwordProtected;
                    if(thisProject.wusPassword.length() > 0) {
                        if (thisProject.ValidateProjectPassword((Component)me.getSource(),me.getPoint()))
                            ltable.td.SetAsAltered();
                        else ltable.td.btd.passwordProtected = !ltable.td.btd.passwordProtected;
                    }
                    protect.setSelected(ltable.td.btd.passwordProtected);
                    ltable.table.requestFocusInWindow();

                }});
       panel.add(  protect);
    }
    JCheckBox modify;
    if (Global.CanModifyWorksheetStructure() ){
        modify = new JCheckBox("Modify",ltable.td.btd.modifiable);
        modify.setBounds(159,45,60,20);
        modify.setFont(Constants.textFont);
        modify.setForeground(Color.red);
        modify.setHorizontalTextPosition(SwingConstants.TRAILING);
        // Same toggle, validate and revert sequence as Protect, applied to the modifiable flag.
        modify.addMouseListener(new MouseAdapter() { public void mouseReleased(MouseEvent me) {
                   // toggle the modifiable flag, reverting it if the project password is not validated
                    ltable.td.btd.modifiable = !ltable.td.btd.modifiable;
                    if(thisProject.wusPassword.length() > 0) {
                        if (thisProject.ValidateProjectPassword((Component)me.getSource(),me.getPoint()))
                            ltable.td.SetAsAltered();
                        else ltable.td.btd.modifiable = !ltable.td.btd.modifiable;
                    }

                    modify.setSelected(ltable.td.btd.modifiable);
                    ltable.table.requestFocusInWindow();

                }});
       panel.add(  modify);
    }
    else{
         // Without structure rights, column dragging in the header is switched off so the column
         // order cannot be changed.
         ltable.tableModel.table.getTableHeader().setReorderingAllowed(false);
    }
    projectWSTabbedPane = new ProjectWSTabbedPane(thisProject,ltable,220,5, Constants.wsTabbedPaneWidth,55);
    panel.add(projectWSTabbedPane.tp);
    // Everything from here down to the CC totals checkbox is built only for ews_fl tables.
    if (ltable.td.btd.moduleType == Constants.ews_fl) {
        // Centres a row 16 icons wide (arrow, 14-icon combo, arrow) in 425 pixels after an offset
        // of 155; with iconSize 20: 155 + 105/2 = 207 by integer division.
        leftpos = 155 + (425 - 16*Global.iconSize)/2;
        // The arrows sit on the panel's bottom edge, at y = menuHeight - iconSize.
        JButton leftArrowButton = GUI_2.AddArrowButton(panel,7,leftpos,  (menuHeight-Global.iconSize),  Global.iconSize,Global.iconSize,"Previous EWS");
        leftArrowButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent ae)
                {thisProject.EditPreviousEstimateSection(ltable); }
            });
        JComboBox cb = new JComboBox(thisProject.CreateSectionList() );
        cb.setBounds(leftpos + Global.iconSize ,menuHeight-Global.iconSize , 14*Global.iconSize    ,  Global.iconSize);
        cb.setBorder(Global.buttonBorder);
        // Element numbers are 1-based and combo indexes 0-based. The selection is set before the
        // listener is attached, so it does not call EditEstimateSection.
        cb.setSelectedIndex( ltable.ElementNumber()-1 );
        cb.setVisible(true);
        cb.setFont(Constants.systemFont);
        cb.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent ae) {
                // Adds the 1 back to turn the index into an element number.
                int element = (((JComboBox)ae.getSource()).getSelectedIndex())+1;
                thisProject.EditEstimateSection(element);
			}
			});
    panel.add(cb);
    // The combo spans leftpos + iconSize to leftpos + 15*iconSize, so this arrow starts right
    // where it ends.
    JButton rightArrowButton =  GUI_2.AddArrowButton(panel,3,leftpos + (15*Global.iconSize),menuHeight-Global.iconSize,  Global.iconSize,Global.iconSize,"Next EWS");
    rightArrowButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
        {  thisProject.EditNextEstimateSection(ltable); } });

    // The clip shows the Documents folder under the project's JOBDR. It is placed 5 pixels right
    // of the tabbed pane and 25 below its top, and a click lists its contents.
    dclip = new PaperClip(ltable,70,30, thisProject.JOBDR+"Documents");
    dclip.setLocation(projectWSTabbedPane.tp.getX() + projectWSTabbedPane.tp.getWidth() +5, projectWSTabbedPane.tp.getY() + 25);
    dclip.setVisible(true);
    dclip.addMouseListener(new MouseAdapter() {
     public void mouseClicked(MouseEvent me) {
        dclip.ShowList(me);
    }});
    panel.add(dclip);
    JButton button = new JButton("Notes");
    button.addMouseListener( new MouseAdapter()  {

        public void mouseClicked(MouseEvent me) {
            // On first use an empty "AllNotes" Note is attached to the table. Each click then
            // opens a new Notes window.
            if (ltable.GetNotesData() == null)
                    ltable.SetNotesData(new Note("AllNotes"));
            notes = new Notes(ltable);
	}
    });
        button.setSize(60,30);
        button.setFont(Constants.systemFont);
        panel.add(button);
        // Sits 25 pixels above the paper clip at the same x.
        button.setLocation(dclip.getX(),dclip.getY()-25);
        // Reopens the notes window when the table says its notes were open.
        if(ltable.AreNotesOpen())
              notes = new Notes(ltable);
        // A selected box means the columns are hidden, so its initial state is the inverse of
        // ccColumnsAreShown.
        GUI_2.AddCheckBox(panel,dclip.getX() - 135,projectWSTabbedPane.tp.getY() + projectWSTabbedPane.tp.getHeight() + 10,130,15,"Hide CC Totals",10, !ltable.td.ccColumnsAreShown).addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                    // Stores the inverse of the selection, then redraws the cost code columns for
                    // the project's cc list.
                    ltable.td.ccColumnsAreShown = !((JCheckBox)(ae.getSource())).isSelected();
                    ltable.tableModel.ShowCCColumns(thisProject.ccList,ltable.td.ccColumnsAreShown);
              }
        });

    }
    // With iconSize 20 and leftpos 207 the width is 250 + 207 + 320 - 10 = 767; for other module
    // types leftpos stays 0, giving 560. The preferred width instead follows the table's width.
    panel.setSize(new Dimension(250+leftpos + (16*Global.iconSize)+ 200 - 210,menuHeight));
    panel.setPreferredSize(new Dimension(ltable.getWidth(),menuHeight));
    if ( ltable.td.btd.moduleType != Constants.vet_fl )
        if (ltable.td.masterWS != null) { if ( ltable.td.masterWS.btd.moduleType != Constants.qwus_fl  ) {}}

}
}
