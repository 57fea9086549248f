/*
 * A modal Swing dialog that loads the fields of a shared SystemPreferences object into text fields
 * and check boxes, lets the user edit them, and writes them back. The constructor builds the
 * controls in initComponents, fills them from prefs in SetValues, positions the window and shows
 * it; because the dialog is modal, setVisible blocks until a handler disposes it. Accept checks
 * the timed backup interval, then SaveSettings copies every control back into prefs, persists it
 * and updates the global debug flag. The two browse handlers and the template picker write into
 * prefs straight away, so Cancel calls prefs.LoadPreferences to replace those unsaved values.
 */
package Dialogs;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import General.Global;

import Project.Project_2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

//======================================================================================================//
public class EditPreferences extends javax.swing.JDialog {

    /**
     * Set to this in the constructor; used as the parent window for the template chooser and for
     * the final setLocationRelativeTo call.
     */
    public JDialog dlg;
    /**
     * The preferences object passed in by the caller. The dialog reads and writes its fields
     * directly, so every assignment here, including those made by the browse handlers before
     * Accept, changes the caller's object.
     */
    public SystemPreferences prefs = null;
    public boolean backgroundRecalculationsChanged = false;

    /**
     * sp must be non-null, because SetValues reads it at once; proj may be null, in which case
     * only the frame-relative positioning is skipped. Since the dialog is modal, this constructor
     * returns only after Accept, Cancel, Escape or the window close button has disposed it.
     */
    public EditPreferences(SystemPreferences sp, Project_2 proj) {
        prefs = sp;
        try {
            // Set before setVisible so that showing the dialog blocks the caller until it is
            // closed.
            setModal(true);
            setResizable(false);
            dlg = this;
            // Must run before SetValues, which writes into the controls created here; calling them
            // the other way round would dereference null fields.
            initComponents();
            // Overwrites the placeholder texts set in initComponents, such as "/Estimate Backups"
            // and "120", with the stored preference values.
            SetValues();
            doLayout();

            // centre dialog over current document window
            if (proj != null)
            {
                // Only done when a project is supplied, since proj.frame is used as the reference
                // window.
                Utilities.PositionInFrame(proj.frame, this);
            }

            Utilities.AddEscapeAcceleratorKey(this);
            // Passing null to setLocationRelativeTo centres the dialog on the screen.
            dlg.setLocationRelativeTo(null);
            // Blocks here until the dialog is disposed, because setModal(true) was called above.
            setVisible(true);
        }
        catch (Exception e){
            // Any exception during construction is printed and not rethrown, so the caller gets an
            // object back and cannot tell whether the dialog was shown.
            e.printStackTrace();
        }
    }

//======================================================================================================//
// initialisation

    public void SetValues() {

        // Each control is loaded from the preference field that SaveSettings later writes it back
        // to; a new preference needs a matching line in both methods or its value will be lost or
        // never shown.
        backupLocation.setText(prefs.backupFolder);
        restoreLocation.setText(prefs.restoreFolder);
        backupProject.setSelected(prefs.projectBackupFlag);
        confirmBackup.setSelected(prefs.confirmProjectBackupFlag);
        backupWorksheet.setSelected(prefs.wsBackupFlag);
        // Integer settings become plain decimal text, for example an interval of 30 is shown as
        // "30"; SaveSettings parses them back with Convert.StringToInt.
        backupInterval.setText(Integer.toString(prefs.timedBackUpInterval));
        backupNumber.setText(Integer.toString(prefs.timedBackUpNumber));
        inactivityInterval.setText(Integer.toString(prefs.inactivityInterval));
        // Inverted mapping: the "'Copy' Project Backup" box is ticked when compression is off.
        // SaveSettings applies the same inversion, so the value survives a round trip unchanged.
        copyBackup.setSelected(!prefs.compressProjectBackup);
        enterSameColumn.setSelected(prefs.enterSameColumn);
        enterOnlyExits.setSelected(prefs.enterOnlyExits);
        showDimensionsCompressed.setSelected(prefs.showDimensionsCompressed);
        jobListSortFlag.setSelected(prefs.jobListSortFlag);
        defaultTemplate.setText(prefs.defaultTemplate);
        doNotConfirmAddingNewRC.setSelected(prefs.doNotConfirmAddingNewRC);
        ignoreRerateBeforePrinting.setSelected(prefs.ignoreRerateBeforePrinting);
        ignoreUnresourcedItems.setSelected(prefs.ignoreUnresourcedItems);
        enableBackgroundRecalculations.setSelected(prefs.enableBackgroundRecalculations);
        isRCListSpringLoaded.setSelected(prefs.isRCListSpringLoaded);
        pressOpenBracket.setSelected(prefs.doubleOpenBracket);
        pressOpenCurlyBracket.setSelected(prefs.doubleCurlyBracket);
        formatVariables.setSelected(prefs.formatVariables);
        highlightVariables.setSelected(prefs.highlightVariables);
        hideVariableWarnings.setSelected(prefs.hideVariableWarnings);

        // Loaded apart from the other flags because SaveSettings also pushes this one into
        // Constants.debugMode and the memory monitor.
        debugMode.setSelected(prefs.debugMode);

    }

//======================================================================================================//
// saving

    public void SaveSettings() {

        // Copies every control into prefs in one pass. Nothing here is validated except what
        // acceptButtonActionPerformed checks beforehand, which is only the backup interval.
        prefs.backupFolder = backupLocation.getText();
        prefs.restoreFolder = restoreLocation.getText();
        // The "on close" note refers to the check box label "Backup Projects on Close".
        prefs.projectBackupFlag = backupProject.isSelected(); //backup on close
        prefs.confirmProjectBackupFlag = confirmBackup.isSelected();
        // Reverses the inversion used in SetValues: ticked "Copy" means compressProjectBackup
        // becomes false.
        prefs.compressProjectBackup = !copyBackup.isSelected();
        prefs.wsBackupFlag = backupWorksheet.isSelected();
        // Parsed with Convert.StringToInt; the Accept handler has already required this same text
        // to give at least 15. The backup count on the next line and the inactivity interval
        // further down get no range check in this dialog.
        prefs.timedBackUpInterval = Convert.StringToInt(backupInterval.getText());
        prefs.timedBackUpNumber = Convert.StringToInt(backupNumber.getText());
        prefs.enterSameColumn = enterSameColumn.isSelected();
        prefs.enterOnlyExits = enterOnlyExits.isSelected();
        prefs.doubleOpenBracket = pressOpenBracket.isSelected();
        prefs.doubleCurlyBracket = pressOpenCurlyBracket.isSelected();
        prefs.formatVariables = formatVariables.isSelected();
        prefs.highlightVariables = highlightVariables.isSelected();
        prefs.hideVariableWarnings = hideVariableWarnings.isSelected();
        prefs.doNotConfirmAddingNewRC = doNotConfirmAddingNewRC.isSelected();
        prefs.ignoreRerateBeforePrinting = ignoreRerateBeforePrinting.isSelected();
        prefs.ignoreUnresourcedItems = ignoreUnresourcedItems.isSelected();
        prefs.enableBackgroundRecalculations = enableBackgroundRecalculations.isSelected();
        prefs.isRCListSpringLoaded = isRCListSpringLoaded.isSelected();
        prefs.jobListSortFlag = jobListSortFlag.isSelected();
        prefs.showDimensionsCompressed = showDimensionsCompressed.isSelected();
        // Read from the "Exit 'VJ' after ... Minutes of Inactivity" field and parsed the same way
        // as the backup interval.
        prefs.inactivityInterval = Convert.StringToInt(inactivityInterval.getText());


        // The chained assignment stores the same check box value in both prefs.debugMode and the
        // global Constants.debugMode, so code that reads the global sees the change without
        // reloading preferences.
        Constants.debugMode = prefs.debugMode = debugMode.isSelected();

        // default template name
        prefs.defaultTemplate = defaultTemplate.getText();
        
        // Runs after every field, including defaultTemplate, has been assigned, so all values
        // written above are included in what SavePreferences stores; an assignment moved below
        // this call would stay in memory only.
        prefs.SavePreferences();

        // Reads prefs.debugMode, which was set two statements earlier, so the memory monitor is
        // shown exactly when debug mode has just been turned on and hidden when it has been turned
        // off.
        Constants.memoryMonitor.setVisible(prefs.debugMode);
    }

    /**
     * Creates every control, gives each titled panel its own GroupLayout, and places the panels
     * and buttons at fixed pixel positions in a null-layout content pane. Listeners are attached
     * only to the two Browse buttons, Accept, Cancel and a mouse click on the template field; the
     * check boxes have none, so they take effect only when SaveSettings reads them.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        backupLocation = new JTextField();
        restoreLocation = new JTextField();
        browseBackupTo = new JButton();
        browseBackupFrom = new JButton();
        backupProject = new JCheckBox();
        confirmBackup = new JCheckBox();
        copyBackup = new JCheckBox();
        backupWorksheet = new JCheckBox();
        jPanel2 = new JPanel();
        jLabel4 = new JLabel();
        backupInterval = new JTextField();
        jLabel5 = new JLabel();
        backupNumber = new JTextField();
        jPanel3 = new JPanel();
        enterSameColumn = new JCheckBox();
        pressOpenBracket = new JCheckBox();
        pressOpenCurlyBracket = new JCheckBox();
        enterOnlyExits = new JCheckBox();
        jPanel4 = new JPanel();
        formatVariables = new JCheckBox();
        highlightVariables = new JCheckBox();
        hideVariableWarnings = new JCheckBox();
        jPanel5 = new JPanel();
        doNotConfirmAddingNewRC = new JCheckBox();
        ignoreRerateBeforePrinting = new JCheckBox();
        ignoreUnresourcedItems = new JCheckBox();
        enableBackgroundRecalculations = new JCheckBox();
        isRCListSpringLoaded = new JCheckBox();
        jobListSortFlag = new JCheckBox();
        showDimensionsCompressed = new JCheckBox();
        jPanel6 = new JPanel();
        debugMode = new JCheckBox();
        jLabel3 = new JLabel();
        inactivityInterval = new JTextField();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        defaultTemplate = new JTextField();
        acceptButton = new JButton();
        cancelButton = new JButton();

        // Closing with the window's close button disposes the dialog without calling SaveSettings
        // or LoadPreferences, so any folder or template already written into prefs by a handler
        // stays in memory.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new Color(255, 255, 255));
        // pack() at the end sizes the window from this preferred size, which leaves room below the
        // last panel for the buttons at y 640.
        setPreferredSize(new Dimension(670, 710));
        // With no layout manager, each panel and button below has to be given explicit bounds or
        // it would keep a zero size and not appear.
        getContentPane().setLayout(null);

        // Every section panel uses this same centred title style with a 13-point font and a blue
        // title colour.
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Backups", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(0, 153, 204)));
        jLabel1.setText("Backup TO");

        jLabel2.setText("Backup FROM");

        // Placeholder only; SetValues replaces it with prefs.backupFolder before the dialog is
        // shown.
        backupLocation.setText("/Estimate Backups");

        restoreLocation.setText("/Estimate Backups");

        browseBackupTo.setText("Browse");
        browseBackupTo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseBackupToActionPerformed(evt);
            }
        });

        browseBackupFrom.setText("Browse");
        browseBackupFrom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseBackupFromActionPerformed(evt);
            }
        });

        backupProject.setText("Backup Projects on Close");

        confirmBackup.setText("Confirm Project Backup First");

        copyBackup.setText("'Copy' Project Backup");

        backupWorksheet.setText("Backup Worksheets on Close");

        // This panel sits inside the Backups panel and reads as one sentence: "Every [interval]
        // minutes, keeping the Last [count]".
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Do TIMED backup of worksheets", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(0, 153, 204)));
        jLabel4.setText("Every");

        jLabel5.setText("minutes, keeping the Last");

        // Horizontally, the count field is placed by a fixed 251-pixel gap so that it lands after
        // the "minutes, keeping the Last" label on the same line, rather than being laid out next
        // to it.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(251, 251, 251)
                        .addComponent(backupNumber, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(backupInterval, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel5)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // All four controls share one baseline row, and the flexible gap above pushes that row to
        // the bottom of the panel.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(backupInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5)
                    .addComponent(backupNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        // Lays out the Backups panel as two label/field/Browse rows, then the Backups-on-Close
        // pair, then the confirm and copy boxes beside the nested timed-backup panel.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(copyBackup)
                                    .addComponent(confirmBackup))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 98, Short.MAX_VALUE)
                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(backupProject)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(backupWorksheet)
                                .addGap(71, 71, 71))))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(restoreLocation, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
                            .addComponent(backupLocation))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(browseBackupTo)
                            .addComponent(browseBackupFrom))))
                .addContainerGap())
        );
        // The 114-pixel gap under jPanel2 gives it space inside the 200-pixel height that
        // setBounds assigns to jPanel1 below.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(backupLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseBackupTo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(browseBackupFrom)
                    .addComponent(restoreLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(backupWorksheet, GroupLayout.Alignment.TRAILING)
                    .addComponent(backupProject))
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(confirmBackup)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(copyBackup)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(114, 114, 114))))
        );

        getContentPane().add(jPanel1);
        // The panels are stacked by hand: Backups from y 0 to 200, Key Settings and Variables
        // Display side by side from 200 to 340, Project Settings from 350 to 500, Other Settings
        // from 510 to 610, and the buttons at 640. Changing one height means shifting everything
        // below it.
        jPanel1.setBounds(0, 0, 660, 200);

        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Key Settings", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(0, 153, 204)));
        enterSameColumn.setText("'ENTER' moves to same column on next row");

        pressOpenBracket.setText("Pressing '(' enters '()'");

        pressOpenCurlyBracket.setText("Pressing '{' enters '{}'");

        enterOnlyExits.setText("ONLY 'ENTER,TAB,ESC' exits cell editing");
        enterOnlyExits.setActionCommand("");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // A single left-aligned column of the four key-handling check boxes.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(enterSameColumn)
                    .addComponent(pressOpenBracket)
                    .addComponent(pressOpenCurlyBracket)
                    .addComponent(enterOnlyExits))
                .addContainerGap(15, Short.MAX_VALUE))
        );
        // The flexible gap splits the ENTER options from the bracket options, pushing the bracket
        // pair to the bottom of the panel.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(enterSameColumn)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(enterOnlyExits)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pressOpenBracket)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pressOpenCurlyBracket)
                .addContainerGap())
        );

        getContentPane().add(jPanel3);
        // Left half of the row; jPanel4 fills the right half from x 350.
        jPanel3.setBounds(0, 200, 340, 140);

        jPanel4.setBorder(BorderFactory.createTitledBorder(null, "Variables Display", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(0, 153, 204)));
        formatVariables.setText("Format as added value");

        highlightVariables.setText("Highlight Value");

        hideVariableWarnings.setText("Hide Variable Warnings");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // A single left-aligned column of the three variable display check boxes.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(formatVariables)
                    .addComponent(highlightVariables)
                    .addComponent(hideVariableWarnings))
                .addContainerGap(115, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(formatVariables)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(highlightVariables)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(hideVariableWarnings)
                .addGap(0, 35, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel4);
        // Same y and height as jPanel3 so the two panels line up as one row.
        jPanel4.setBounds(350, 200, 310, 140);

        jPanel5.setBorder(BorderFactory.createTitledBorder(null, "Project Settings", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(0, 153, 204)));
        doNotConfirmAddingNewRC.setText("Do NOT Confirm adding NEW Resources");

        ignoreRerateBeforePrinting.setText("Ignore Rerating Project before Printing");

        ignoreUnresourcedItems.setText("Ignore 'Unresourced Item' errors");
        ignoreUnresourcedItems.setActionCommand("Ignore 'Unresourced Item' Erros");

        enableBackgroundRecalculations.setText("Enable background Recalculations");
        enableBackgroundRecalculations.setActionCommand("Enable Background Recalculations");

        isRCListSpringLoaded.setText("Spring Load 'RCList' Panel");

        jobListSortFlag.setText("Sort Project List into Descending order");

        showDimensionsCompressed.setText("Show Uncompressed Workup Dimensions");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // Two columns: the left holds the confirmation, rerate, unresourced and recalculation
        // options, the right holds the spring-load, sort and dimensions options, separated by
        // fixed gaps of 65 and 77 pixels.
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(doNotConfirmAddingNewRC)
                        .addGap(65, 65, 65)
                        .addComponent(isRCListSpringLoaded))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(ignoreRerateBeforePrinting)
                            .addComponent(ignoreUnresourcedItems)
                            .addComponent(enableBackgroundRecalculations))
                        .addGap(77, 77, 77)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jobListSortFlag)
                            .addComponent(showDimensionsCompressed))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The first row pairs doNotConfirmAddingNewRC with isRCListSpringLoaded on a shared
        // baseline; below it the two columns stack independently.
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(doNotConfirmAddingNewRC)
                    .addComponent(isRCListSpringLoaded))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jobListSortFlag)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(showDimensionsCompressed))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(ignoreRerateBeforePrinting)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ignoreUnresourcedItems)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(enableBackgroundRecalculations)))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel5);
        // Full width, 150 pixels high, starting 10 pixels below the Key Settings and Variables
        // Display row.
        jPanel5.setBounds(0, 350, 660, 150);

        jPanel6.setBorder(BorderFactory.createTitledBorder(null, "Other Settings", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(0, 153, 204)));
        debugMode.setText("'DEBUG' Mode");

        jLabel3.setText("Exit 'VJ' after");

        // Placeholder only; SetValues replaces it with prefs.inactivityInterval.
        inactivityInterval.setText("120");

        jLabel6.setText("Minutes of Inactivity");

        jLabel7.setText("Default Template Name");

        // The template name cannot be typed; it changes only through defaultTemplateMouseClicked,
        // which checks that the chosen file exists.
        defaultTemplate.setEditable(false);
        // A mouse click, not an action event, opens the template chooser, because a non-editable
        // text field has no button to press.
        defaultTemplate.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                defaultTemplateMouseClicked(evt);
            }
        });

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // Two rows inside Other Settings: the inactivity interval with its labels and the DEBUG
        // box, then the default template label and its 178-pixel field.
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(defaultTemplate, GroupLayout.PREFERRED_SIZE, 178, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(inactivityInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel6)
                        .addGap(91, 91, 91)
                        .addComponent(debugMode)))
                .addContainerGap(167, Short.MAX_VALUE))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(inactivityInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(debugMode))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(defaultTemplate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(19, 19, 19))
        );

        getContentPane().add(jPanel6);
        // Last panel; it ends at y 610, above the Accept and Cancel buttons.
        jPanel6.setBounds(0, 510, 660, 100);

        // Green background for Accept; setOpaque(true) below is needed for the background colour
        // to be painted.
        acceptButton.setBackground(new Color(153, 255, 153));
        acceptButton.setText("Accept");
        acceptButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        acceptButton.setOpaque(true);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        getContentPane().add(acceptButton);
        // Accept sits at the right edge, with Cancel 80 pixels to its left at the same height.
        acceptButton.setBounds(600, 640, 60, 30);

        // Red background for Cancel, painted because the button is also made opaque.
        cancelButton.setBackground(new Color(255, 153, 153));
        cancelButton.setText("Cancel");
        cancelButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        cancelButton.setOpaque(true);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        getContentPane().add(cancelButton);
        cancelButton.setBounds(520, 640, 60, 30);

        // Sizes the window from its preferred size; with a null layout the content pane adds
        // nothing of its own.
        pack();
    }//GEN-END:initComponents

    /**
     * Lets the user pick the folder that backups are written to.
     */
    private void browseBackupToActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseBackupToActionPerformed
        // Opens a folder-chooser window for the user to select a folder.
        String s = FileUtilities_2.ChooseFolder(Global.mainWindow.frame, "", true);
        // An empty result means the chooser was dismissed, and the current folder is kept.
        if (s != null && s.length() > 0)
        {
            // Written into prefs at once, before Accept; Cancel relies on LoadPreferences to undo
            // it, and closing with the window button leaves it in place.
            prefs.backupFolder = s;
            // Updated together with prefs so that a later SaveSettings, which reads the field,
            // stores the same folder.
            backupLocation.setText(s);
        }
    }//GEN-LAST:event_browseBackupToActionPerformed

    /**
     * Same flow as browseBackupToActionPerformed, but for the folder that backups are restored
     * from.
     */
    private void browseBackupFromActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseBackupFromActionPerformed
        // Opens a folder-chooser window for the user to select a folder.
        String s = FileUtilities_2.ChooseFolder(Global.mainWindow.frame, "", true);
        // An empty or null result leaves both the field and prefs.restoreFolder unchanged.
        if (s != null && s.length() > 0)
        {
            // Like the backup folder, this is written into prefs before Accept is pressed.
            prefs.restoreFolder = s;
            restoreLocation.setText(s);
        }
    }//GEN-LAST:event_browseBackupFromActionPerformed

    /**
     * Validates the timed backup interval before anything is saved; no other field is checked.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
        // For example "10" gives 10, which is below 15, so the message is shown and the dialog
        // stays open with all edits intact, while "15" or "60" goes on to save.
        if (Convert.StringToInt(backupInterval.getText()) < 15)
        {
            // Uses this dialog as the parent, so the message appears over it while the dialog
            // stays open for correction.
            LMessage.Inform(this, "Backup Interval must be 15mins or more");
        }
        else
        {
            // Saves before dispose so that every control still holds the user's values when
            // SaveSettings reads them.
            SaveSettings();
            dispose();
        }
    }//GEN-LAST:event_acceptButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Disposing ends the modal wait that the constructor started with setVisible, once this
        // handler returns.
        dispose();
        prefs.LoadPreferences();  // back to what it was before this dialog was shown
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Opens a chooser in the projects folder's Templates subfolder with this dialog as parent, and
     * stores the chosen template's name without its extension.
     */
    private void defaultTemplateMouseClicked(MouseEvent evt) {//GEN-FIRST:event_defaultTemplateMouseClicked
        // select a new default template using a file chooser
        String newname = FileUtilities_2.ChooseFolder(dlg, Global.projectsFolder + "/Templates");
        // The chooser returns "" when nothing is picked, and the template stays as it was.
        if (newname == null || newname.length() == 0)
        {
            // Nothing chosen: prefs.defaultTemplate and the field both keep their current value.
            return;
        }
        // Reduces the chooser's path to its file name, so only files directly inside the Templates
        // folder pass the check below.
        newname = FileUtilities_2.GetPathFilename(newname);
        // The name is re-joined with the Templates folder, so a file picked from anywhere else is
        // accepted only if a file of the same name exists there.
        if (FileUtilities_2.FileExists(Global.projectsFolder + "/Templates/" + newname))
        {
            // For example the 8-character name "Main.abc" keeps its first 4 characters and becomes
            // "Main". This assumes a 4-character extension such as a dot and three letters.
            prefs.defaultTemplate = newname.substring(0, newname.length() - 4);  // strip off the 4-character extension
        }
        // Runs whether or not the file was found; if it was not, this puts the previous template
        // name back in the field.
        defaultTemplate.setText(prefs.defaultTemplate);

    }//GEN-LAST:event_defaultTemplateMouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton acceptButton;
    /**
     * Must parse to at least 15 for Accept to save; see acceptButtonActionPerformed.
     */
    private JTextField backupInterval;
    private JTextField backupLocation;
    /**
     * The number of timed backups to keep; saved without a range check.
     */
    private JTextField backupNumber;
    private JCheckBox backupProject;
    private JCheckBox backupWorksheet;
    private JButton browseBackupFrom;
    private JButton browseBackupTo;
    private JButton cancelButton;
    private JCheckBox confirmBackup;
    /**
     * Shown ticked when prefs.compressProjectBackup is false; SetValues and SaveSettings both
     * apply this inversion.
     */
    private JCheckBox copyBackup;
    /**
     * Besides prefs.debugMode, SaveSettings copies this into Constants.debugMode and uses it to
     * show or hide the memory monitor.
     */
    private JCheckBox debugMode;
    /**
     * Read-only; holds the template name without extension and changes only through
     * defaultTemplateMouseClicked.
     */
    private JTextField defaultTemplate;
    private JCheckBox doNotConfirmAddingNewRC;
    private JCheckBox enableBackgroundRecalculations;
    private JCheckBox enterOnlyExits;
    private JCheckBox enterSameColumn;
    private JCheckBox formatVariables;
    private JCheckBox hideVariableWarnings;
    private JCheckBox highlightVariables;
    private JCheckBox ignoreRerateBeforePrinting;
    private JCheckBox ignoreUnresourcedItems;
    /**
     * Minutes of inactivity, parsed by Convert.StringToInt in SaveSettings with no range check.
     */
    private JTextField inactivityInterval;
    private JCheckBox isRCListSpringLoaded;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JCheckBox jobListSortFlag;
    private JCheckBox pressOpenBracket;
    private JCheckBox pressOpenCurlyBracket;
    private JTextField restoreLocation;
    /**
     * Its label reads "Show Uncompressed Workup Dimensions", and it is loaded from and saved to
     * prefs.showDimensionsCompressed.
     */
    private JCheckBox showDimensionsCompressed;
    // End of variables declaration//GEN-END:variables

}
//======================================================================================================//
