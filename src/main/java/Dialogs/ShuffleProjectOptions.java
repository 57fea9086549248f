/*
 * Runs a modal Swing dialog that gathers the options for a project shuffle: the mode (copy, move
 * or new project), detailed or exploded output, the column holding sort codes, a lookup worksheet
 * with its code and description columns, three filter strings and a template name. The main
 * constructor builds the widgets from the project's section and column lists and loads saved
 * settings from the ShuffleSettings file, or uses fresh defaults. It then pushes those settings
 * into the widgets and shows the dialog, blocking until it closes. Shuffle copies the widgets back
 * into shuffleSettings and sets result. Save as Default copies them and serializes them to the
 * same file. Changing the lookup worksheet refills both lookup column combos through ResetLookUps.
 */
package Dialogs;

import Common.Convert;
import Common.LMessage;

import CustomReports.ReportParameters;

import FileUtilities.FileUtilities_2;

import General.Estimator;
import General.Global;

import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import lwst.TableData;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class ShuffleProjectOptions extends JDialog {

    /**
     * Holds the settings the dialog edits. It is filled from the file or from defaults, and
     * overwritten in place from the widgets by ReadShuffleSettings, so callers read it after the
     * modal constructor returns.
     */
    public ShuffleProjectSettings shuffleSettings;
    /**
     * One path is used both to load and to save. It is built as the JOBDR value followed directly
     * by "ShuffleSettings", with no separator added here.
     */
    public String shuffleSettingsFilename;
    public String cgname1 = "";
    public String cgname2 = "";
    public String cgname3 = "";
    Project_2 thisProject;
    /**
     * Stays false unless Shuffle is pressed, so a caller can tell a confirmed dialog from a
     * cancelled one once the blocking constructor returns.
     */
    public boolean result = false;

    /**
     * The main Shuffle Dialogue
     *
     */
    public ShuffleProjectOptions(Project_2 thisP) {
        // The dialog is modal and owned by the project's frame, which is why setVisible(true) at
        // the end of this constructor blocks until the dialog is disposed.
        super(thisP.frame, true);
        // This must be assigned before initComponents, because that method builds the combo
        // contents from thisProject's section and column lists.
        this.thisProject = thisP;
        initComponents();
        // initComponents sets DISPOSE_ON_CLOSE, and this later call replaces it. The window's
        // close button therefore does nothing, and only Cancel or Shuffle close the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setLocationRelativeTo(thisProject.frame);

        shuffleSettingsFilename = String.format("%sShuffleSettings", thisProject.JOBDR);
        // When the file is missing, fresh settings are used. Otherwise LoadDefaults runs, and it
        // also falls back to fresh settings on any failure, so shuffleSettings is non-null after
        // this branch either way.
        if (!FileUtilities_2.FileExists(shuffleSettingsFilename)) {
            this.shuffleSettings = new ShuffleProjectSettings();
        } else {
            LoadDefaults();
        }

        // Reset Display based on Options
        switch (shuffleSettings.shuffleMode) {
            case 1:
                rbCopyMode.doClick();
                break;
            case 2:
                rbMoveMode.doClick();
                break;
            case 3:
                rbNewMode.doClick();
                break;
        }
        // Both buttons are in buttonGroup2. If both stored flags are true, the later call wins and
        // Exploded ends up as the selected one.
        rbDetailed.setSelected(shuffleSettings.detailed);
        rbExploded.setSelected(shuffleSettings.exploded);

        // On a non-editable JComboBox, a value that is not in the list leaves the current
        // selection unchanged. A stored column that no longer exists is therefore silently
        // ignored.
        cbShuffleCodeColumn.setSelectedItem(shuffleSettings.shuffleCodeColumn);
        // A changed selection here triggers the overridden selectedItemChanged, which refills the
        // lookup column lists.
        cbShuffleLookUpCodeWorksheetName.setSelectedItem(shuffleSettings.shuffleLookUpCodeWorksheetName);

        // An explicit refresh is needed because setSelectedItem with the already selected item
        // does not change the selection, so no refill would happen otherwise.
        ResetLookUps(false);
        // These selections must come after ResetLookUps, since it clears and refills both lists
        // and would discard any earlier selection.
        cbShuffleLookUpCodeDescriptionColumn.setSelectedItem(shuffleSettings.shuffleLookUpCodeDescriptionColumn);
        cbShuffleLookUpCodeColumn.setSelectedItem(shuffleSettings.shuffleLookUpCodeCodeColumn);

        tfFilter1.setText(shuffleSettings.filter1);
        tfFilter2.setText(shuffleSettings.filter2);
        tfFilter3.setText(shuffleSettings.filter3);
        // Both lookup column combos are re-enabled even if ResetLookUps just disabled them because
        // the worksheet was not found.
        cbShuffleLookUpCodeColumn.setEnabled(true);
        cbShuffleLookUpCodeDescriptionColumn.setEnabled(true);
        tfTemplateName.setText(shuffleSettings.templateName);

        // Blocks here until Cancel or Shuffle disposes the dialog.
        setVisible(true);

    }

    /**
     * Builds only the settings from the report parameters. No widgets are created, thisProject is
     * not stored and nothing is shown, so methods that touch widgets or the project cannot be used
     * on an object made this way.
     */
    public ShuffleProjectOptions(Project_2 thisP, ReportParameters rp) {
        this.shuffleSettings = new ShuffleProjectSettings(rp);
    }

    /**
     * Load default settings from 'ShuffleSettings' file
     */
    public void LoadDefaults() {
        // Reads the settings with Java serialization, so the file must match the current form of
        // ShuffleProjectSettings. A missing file, a class mismatch or a bad cast all land in the
        // catch below.
        ObjectInputStream ois;
        try {
            // Open the reader
            ois = new ObjectInputStream(new FileInputStream(shuffleSettingsFilename));
            // Read the settings
            shuffleSettings = (ShuffleProjectSettings) ois.readObject();
            ois.close();
        } catch (Exception e) {
            LMessage.ExceptionError("Failed to load Defaults", e);
            // After reporting the error, fresh settings are used so the constructor can still fill
            // the widgets.
            shuffleSettings = new ShuffleProjectSettings();
        }
    }

    /**
     * Copies every widget into shuffleSettings. Shuffle calls it before closing and SaveDefaults
     * calls it before writing.
     */
    public void ReadShuffleSettings() {
        // The weights 1, 2 and 3 match the constructor's switch. Because buttonGroup1 allows at
        // most one selected mode, the sum is that button's weight, so Move alone gives 2, or 0
        // when none is selected.
        shuffleSettings.shuffleMode = 1 * Convert.BooleanToInt(rbCopyMode.isSelected())
                + 2 * Convert.BooleanToInt(rbMoveMode.isSelected())
                + 3 * Convert.BooleanToInt(rbNewMode.isSelected());
        shuffleSettings.detailed = rbDetailed.isSelected();
        shuffleSettings.exploded = rbExploded.isSelected();
        shuffleSettings.filter1 = tfFilter1.getText();
        shuffleSettings.filter2 = tfFilter2.getText();
        shuffleSettings.filter3 = tfFilter3.getText();
        shuffleSettings.shuffleCodeColumn = (String) cbShuffleCodeColumn.getSelectedItem();
        shuffleSettings.shuffleLookUpCodeWorksheetName = (String) cbShuffleLookUpCodeWorksheetName.getSelectedItem();
        // getSelectedIndex returns -1 when nothing is selected. InitLookupColumns treats that
        // value as having no worksheet.
        shuffleSettings.lookUpSectionNumber = cbShuffleLookUpCodeWorksheetName.getSelectedIndex();
        shuffleSettings.shuffleLookUpCodeDescriptionColumn = (String) cbShuffleLookUpCodeDescriptionColumn.getSelectedItem();
        shuffleSettings.shuffleLookUpCodeCodeColumn = (String) cbShuffleLookUpCodeColumn.getSelectedItem();
        // The template field is disabled, so its text only ever comes from the constructor or the
        // Browse button.
        shuffleSettings.templateName = tfTemplateName.getText();
    }

    /**
     * Save shuffle settings to 'ShuffleSettings' file
     */
    public void SaveDefaults() {
        // The widgets are read first so the file matches what is on screen. This also updates
        // shuffleSettings in memory even if the write below fails.
        ReadShuffleSettings();
        ObjectOutputStream oos;
        try {
            // Open the writer
            oos = new ObjectOutputStream(new FileOutputStream(shuffleSettingsFilename));
            // Write settings
            oos.writeObject(shuffleSettings);
            oos.close();
        } catch (Exception e) {
            LMessage.ExceptionError("Save Defaults Failed", e);
        }
    }

    /**
     * Looks up the worksheet chosen in the worksheet combo and fills both lookup column combos
     * with its column headings. It runs on every selection change through the overridden
     * selectedItemChanged, and once from the constructor. warn decides whether a missing worksheet
     * is reported to the user.
     */
    public void ResetLookUps(boolean warn) {
        shuffleSettings.shuffleLookUpCodeWorksheetName = (String) cbShuffleLookUpCodeWorksheetName.getSelectedItem();
        shuffleSettings.lookUpSectionNumber = cbShuffleLookUpCodeWorksheetName.getSelectedIndex();
        // The selected index is passed as index + 1, so the first worksheet (index 0) is requested
        // as 1. InitLookupColumns does the same with the stored number, so the two methods
        // request the same worksheet for the same selection.
        TableData td = thisProject.GetEWS(shuffleSettings.lookUpSectionNumber + 1);
        // There is no -1 check here, unlike InitLookupColumns, so an empty selection requests
        // worksheet 0.
        if (td == null) {
            if (warn) {
                LMessage.Inform("The Lookup Worksheet was not found or empty");
            }
            // The combos are only disabled, so any headings from an earlier worksheet stay in
            // their lists.
            cbShuffleLookUpCodeColumn.setEnabled(false);
            cbShuffleLookUpCodeDescriptionColumn.setEnabled(false);
        } else {
            // Both lists are cleared first so headings do not pile up across repeated selection
            // changes.
            cbShuffleLookUpCodeColumn.removeAllItems();
            cbShuffleLookUpCodeDescriptionColumn.removeAllItems();
            // Requires td.cp.lcolumn to hold at least colnum entries. Headings go into both combos
            // in the same order, so the same index in either combo names the same column.
            for (int col = 0; col < td.btd.colnum; col++) {
                cbShuffleLookUpCodeColumn.addItem(td.cp.lcolumn[col].heading);
                cbShuffleLookUpCodeDescriptionColumn.addItem(td.cp.lcolumn[col].heading);
            }
            cbShuffleLookUpCodeColumn.setEnabled(true);
            cbShuffleLookUpCodeDescriptionColumn.setEnabled(true);
        }
    }

    /**
     * Does the same refill as ResetLookUps, but takes the worksheet from the stored
     * lookUpSectionNumber instead of the combo's current index. It skips the lookup entirely when
     * that number is -1.
     */
    public void InitLookupColumns(boolean warn) {
        TableData td = null;
        Vector<String> ccols = new Vector<>();
        shuffleSettings.shuffleLookUpCodeWorksheetName = (String) cbShuffleLookUpCodeWorksheetName.getSelectedItem();
        // A stored -1 means no worksheet was selected when the settings were last read. td then
        // stays null and the combos are disabled.
        if(shuffleSettings.lookUpSectionNumber > -1) {
            td = thisProject.GetEWS(shuffleSettings.lookUpSectionNumber + 1);
        }
        if (td == null) {
            if (warn) {
                LMessage.Inform("The Lookup Worksheet was not found or empty");
            }
            cbShuffleLookUpCodeColumn.setEnabled(false);
            cbShuffleLookUpCodeDescriptionColumn.setEnabled(false);
        } else {
            cbShuffleLookUpCodeColumn.removeAllItems();
            cbShuffleLookUpCodeDescriptionColumn.removeAllItems();
            for (int col = 0; col < td.btd.colnum; col++) {
                cbShuffleLookUpCodeColumn.addItem(td.cp.lcolumn[col].heading);
                cbShuffleLookUpCodeDescriptionColumn.addItem(td.cp.lcolumn[col].heading);
            }
            cbShuffleLookUpCodeColumn.setEnabled(true);
            cbShuffleLookUpCodeDescriptionColumn.setEnabled(true);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    /**
     * The public widgets can be read directly by code holding the dialog, alongside
     * shuffleSettings.
     */
    public JComboBox cbShuffleCodeColumn;
    private JComboBox cbShuffleLookUpCodeColumn;
    public JComboBox cbShuffleLookUpCodeDescriptionColumn;
    public JComboBox cbShuffleLookUpCodeWorksheetName;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel6;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JButton jbBrowseTemplateName;
    private JButton jbCancel;
    private JButton jbSaveAsDefault;
    private JButton jbShuffle;
    public JRadioButton rbCopyMode;
    public JRadioButton rbDetailed;
    public JRadioButton rbExploded;
    public JRadioButton rbMoveMode;
    public JRadioButton rbNewMode;
    public JTextField tfFilter1;
    public JTextField tfFilter2;
    public JTextField tfFilter3;
    private JTextField tfTemplateName;

    // End of variables declaration//GEN-END:variables
    private void initComponents() {

        // Builds every widget and layout. It needs thisProject set, because the combo contents
        // come from DefaultSectionColumnList and CreateSectionList.
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        jPanel1 = new JPanel();
        rbCopyMode = new JRadioButton();
        rbMoveMode = new JRadioButton();
        rbNewMode = new JRadioButton();
        rbDetailed = new JRadioButton();
        rbExploded = new JRadioButton();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jPanel9 = new JPanel();
        cbShuffleCodeColumn = new JComboBox<>(thisProject.DefaultSectionColumnList());
        jPanel8 = new JPanel();
        // JComboBox calls the protected selectedItemChanged whenever the selected item changes,
        // programmatic changes included. Overriding it keeps the lookup column lists tied to the
        // worksheet selection without relying on action listeners.
        cbShuffleLookUpCodeWorksheetName = new JComboBox(thisProject.CreateSectionList()) {
            protected void selectedItemChanged() {
                ResetLookUps(false);
            }
        };
        cbShuffleLookUpCodeColumn = new JComboBox<>(thisProject.DefaultSectionColumnList());
        cbShuffleLookUpCodeDescriptionColumn = new JComboBox<>(thisProject.DefaultSectionColumnList());
        jPanel6 = new JPanel();
        tfFilter3 = new JTextField();
        tfFilter1 = new JTextField();
        tfFilter2 = new JTextField();
        jLabel1 = new JLabel();
        tfTemplateName = new JTextField();
        jLabel2 = new JLabel();
        jbBrowseTemplateName = new JButton();
        jPanel2 = new JPanel();
        jbShuffle = new JButton();
        jbCancel = new JButton();
        jbSaveAsDefault = new JButton();

        // The constructor replaces this with DO_NOTHING_ON_CLOSE once initComponents returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Project Shuffle Options");
        setResizable(false);

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Shuffle Mode", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(255, 0, 0))); // NOI18N
        jPanel1.setPreferredSize(new Dimension(582, 345));

        // buttonGroup1 makes the three mode buttons mutually exclusive, which the weighted sum in
        // ReadShuffleSettings relies on.
        buttonGroup1.add(rbCopyMode);
        rbCopyMode.setText("Copy Items");
        // Copy is disabled here, as are Move and Detailed below, so the user can only click New
        // Project and Exploded.
        rbCopyMode.setEnabled(false);
        rbCopyMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rbCopyModeActionPerformed(evt);
            }
        });

        buttonGroup1.add(rbMoveMode);
        rbMoveMode.setText("Move Items");
        rbMoveMode.setEnabled(false);

        buttonGroup1.add(rbNewMode);
        rbNewMode.setText("New Project");

        // buttonGroup2 makes Detailed and Exploded mutually exclusive.
        buttonGroup2.add(rbDetailed);
        rbDetailed.setText("Detailed");
        rbDetailed.setEnabled(false);

        buttonGroup2.add(rbExploded);
        rbExploded.setText("Exploded");

        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Coding Details", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(255, 0, 51))); // NOI18N
        jPanel3.setMinimumSize(new Dimension(502, 340));
        jPanel3.setPreferredSize(new Dimension(780, 340));
        jPanel3.setLayout(new BorderLayout());

        jPanel4.setPreferredSize(new Dimension(768, 130));
        jPanel4.setLayout(new BorderLayout());

        jPanel9.setBorder(BorderFactory.createTitledBorder("Select the Column in this Project containing the Sort Codes"));
        jPanel9.setPreferredSize(new Dimension(768, 60));
        jPanel9.setLayout(new BorderLayout());

        cbShuffleCodeColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbShuffleCodeColumnActionPerformed(evt);
            }
        });
        jPanel9.add(cbShuffleCodeColumn, BorderLayout.CENTER);

        jPanel4.add(jPanel9, BorderLayout.PAGE_START);

        jPanel8.setBorder(BorderFactory.createTitledBorder("<html><center>In this Project, select which Worksheet, and columns to use<br> for the Shuffle Codes and DESCRIPTIONS</center></html>"));
        jPanel8.setPreferredSize(new Dimension(768, 150));

        cbShuffleLookUpCodeWorksheetName.setPreferredSize(new Dimension(80, 27));
        cbShuffleLookUpCodeWorksheetName.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
                cbShuffleLookUpCodeWorksheetNamePopupMenuWillBecomeInvisible(evt);
            }
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });
        cbShuffleLookUpCodeWorksheetName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbShuffleLookUpCodeWorksheetNameActionPerformed(evt);
            }
        });

        // Both lookup column combos start disabled. ResetLookUps enables them when a worksheet is
        // found, and the constructor enables them unconditionally.
        cbShuffleLookUpCodeColumn.setEnabled(false);
        cbShuffleLookUpCodeColumn.setPreferredSize(new Dimension(40, 27));
        cbShuffleLookUpCodeColumn.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                cbShuffleLookUpCodeColumnPopupMenuWillBecomeVisible(evt);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });
        cbShuffleLookUpCodeColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbShuffleLookUpCodeColumnActionPerformed(evt);
            }
        });

        cbShuffleLookUpCodeDescriptionColumn.setEnabled(false);
        cbShuffleLookUpCodeDescriptionColumn.setPreferredSize(new Dimension(50, 27));

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        // The worksheet combo is fixed at 269 wide and the code column combo at 127. The
        // description combo takes the remaining width, starting from 132 and able to grow.
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addComponent(cbShuffleLookUpCodeWorksheetName, GroupLayout.PREFERRED_SIZE, 269, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cbShuffleLookUpCodeColumn, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cbShuffleLookUpCodeDescriptionColumn, 0, 132, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel8Layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(cbShuffleLookUpCodeWorksheetName, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                .addComponent(cbShuffleLookUpCodeColumn, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                .addComponent(cbShuffleLookUpCodeDescriptionColumn, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE))
        );

        jPanel4.add(jPanel8, BorderLayout.CENTER);

        jPanel3.add(jPanel4, BorderLayout.PAGE_START);

        jPanel6.setBorder(BorderFactory.createTitledBorder(null, "Filters", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(255, 0, 0))); // NOI18N
        jPanel6.setPreferredSize(new Dimension(460, 30));
        // AbsoluteLayout places the filters at x 60, 230 and 390 on row y 40, with the label at
        // 50, 20. A -1 size means the component's preferred size, so tfFilter1 takes its preferred
        // height of 30.
        jPanel6.setLayout(new AbsoluteLayout());

        tfFilter3.setPreferredSize(new Dimension(100, 30));
        jPanel6.add(tfFilter3, new AbsoluteConstraints(390, 40, 100, 30));

        tfFilter1.setPreferredSize(new Dimension(100, 30));
        jPanel6.add(tfFilter1, new AbsoluteConstraints(60, 40, 100, -1));

        tfFilter2.setPreferredSize(new Dimension(100, 30));
        jPanel6.add(tfFilter2, new AbsoluteConstraints(230, 40, 100, 30));

        jLabel1.setText("Use the filters below to remove unwanted characters in the sort codes");
        jPanel6.add(jLabel1, new AbsoluteConstraints(50, 20, -1, -1));

        jPanel3.add(jPanel6, BorderLayout.CENTER);

        // Disabled so the template path cannot be typed and is only set through Browse.
        tfTemplateName.setEnabled(false);

        jLabel2.setText("Use this Template to create the NEW Project");

        jbBrowseTemplateName.setText("Browse");
        jbBrowseTemplateName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBrowseTemplateNameActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The wide Coding Details panel sits on its own row. Below it, one row holds the template
        // field and Browse button, and another holds the mode and output buttons, with the
        // template label stacked over Move and New.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, 570, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(16, 16, 16)
                        .addComponent(tfTemplateName)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jbBrowseTemplateName))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(rbCopyMode)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(rbMoveMode)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(rbNewMode)
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(rbDetailed)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(rbExploded)))))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(rbCopyMode)
                    .addComponent(rbMoveMode)
                    .addComponent(rbNewMode)
                    .addComponent(rbDetailed)
                    .addComponent(rbExploded))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(tfTemplateName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbBrowseTemplateName))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, 236, GroupLayout.PREFERRED_SIZE)
                .addGap(31, 31, 31))
        );

        // The options panel goes at the top of the dialog and the button bar at the bottom.
        getContentPane().add(jPanel1, BorderLayout.PAGE_START);

        jPanel2.setPreferredSize(new Dimension(0, 35));

        jbShuffle.setText("Shuffle");
        jbShuffle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbShuffleActionPerformed(evt);
            }
        });

        jbCancel.setText("Cancel");
        jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelActionPerformed(evt);
            }
        });

        jbSaveAsDefault.setText("Save as Default");
        jbSaveAsDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSaveAsDefaultActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbSaveAsDefault)
                .addPreferredGap(ComponentPlacement.RELATED, 250, Short.MAX_VALUE)
                .addComponent(jbCancel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jbShuffle)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jbCancel)
                    .addComponent(jbShuffle)
                    .addComponent(jbSaveAsDefault))
                .addGap(0, 6, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel2, BorderLayout.PAGE_END);

        // pack sizes the dialog from the preferred sizes, and it must run before the constructor's
        // setLocationRelativeTo so the centering uses the final size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

private void rbCopyModeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rbCopyModeActionPerformed

}//GEN-LAST:event_rbCopyModeActionPerformed

private void jbSaveAsDefaultActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSaveAsDefaultActionPerformed
    // Saves the current choices but keeps the dialog open and leaves result unchanged.
    SaveDefaults();
}//GEN-LAST:event_jbSaveAsDefaultActionPerformed

private void jbCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCancelActionPerformed
    // Closes without reading the widgets, so result stays false and shuffleSettings keeps the
    // values it was loaded with.
    dispose();
}//GEN-LAST:event_jbCancelActionPerformed

private void jbShuffleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbShuffleActionPerformed
    // The widgets are read and result is set before dispose ends the modal wait, so the caller
    // sees both once the constructor returns.
    ReadShuffleSettings();
    result = true;
    dispose();
}//GEN-LAST:event_jbShuffleActionPerformed

private void cbShuffleCodeColumnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbShuffleCodeColumnActionPerformed

}//GEN-LAST:event_cbShuffleCodeColumnActionPerformed

private void cbShuffleLookUpCodeColumnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbShuffleLookUpCodeColumnActionPerformed

}//GEN-LAST:event_cbShuffleLookUpCodeColumnActionPerformed

private void cbShuffleLookUpCodeColumnPopupMenuWillBecomeVisible(PopupMenuEvent evt) {//GEN-FIRST:event_cbShuffleLookUpCodeColumnPopupMenuWillBecomeVisible

}//GEN-LAST:event_cbShuffleLookUpCodeColumnPopupMenuWillBecomeVisible

private void cbShuffleLookUpCodeWorksheetNamePopupMenuWillBecomeInvisible(PopupMenuEvent evt) {//GEN-FIRST:event_cbShuffleLookUpCodeWorksheetNamePopupMenuWillBecomeInvisible

}//GEN-LAST:event_cbShuffleLookUpCodeWorksheetNamePopupMenuWillBecomeInvisible

private void cbShuffleLookUpCodeWorksheetNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbShuffleLookUpCodeWorksheetNameActionPerformed

}//GEN-LAST:event_cbShuffleLookUpCodeWorksheetNameActionPerformed

private void jbBrowseTemplateNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBrowseTemplateNameActionPerformed

    // Opens a project chooser under the Templates folder of the projects folder. An empty return
    // leaves the current template name unchanged.
    String s = Estimator.SelectProject(this,Global.projectsFolder+"/Templates");
    if(!s.isEmpty()) {
        tfTemplateName.setText(s);
    }
}//GEN-LAST:event_jbBrowseTemplateNameActionPerformed
}
