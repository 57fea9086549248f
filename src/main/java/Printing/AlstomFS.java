/*
 * Shows a modal-capable form for a project's front sheet, lets the user fill it in, saves it and
 * sends it to a printer. The constructor builds a fixed-position layout, fills the editable fields
 * from a per-project text file, then shows the dialog. The file holds one value per line, and the
 * line's position is its only key, so LoadData and SaveData must read and write the same fields in
 * the same order. The Done button saves and closes the dialog. The Print button prints only the
 * panel that holds the sheet, so the buttons are left off the printout.
 */
package Printing;

import Common.ioFile;

import Miscellaneous.PrintUtilities;

import Project.Project_2;

import javax.swing.JDialog;

/**
 * A dialog with two titled sections: project details as caption and value pairs, and a review team
 * grid with four columns and ten rows. It keeps its own state only in its text fields and in the
 * data file, and reads from the project only its directory and title.
 */
public class AlstomFS extends javax.swing.JDialog {
    
    /**
     * The project this sheet belongs to. LoadData and SaveData build the data file path from its
     * JOBDR string, and LoadData falls back to its title when there is no file yet.
     */
    Project_2 thisProject;
    /**
     * File name appended directly to thisProject.JOBDR. No separator is added here, so any
     * separator must already be at the end of JOBDR.
     */
    String dataFilename = "AlstomFrontSheetData";
    
    /**
     * Reference to the dialog itself, assigned in the constructor just before it is shown.
     */
    JDialog theDialog;

    /** Creates new form AlstomFS */
    public AlstomFS(Project_2 proj, java.awt.Frame parent, boolean modal) {
            // With modal true, the setVisible call at the end of the constructor does not return
            // until the dialog is disposed.
            super(parent, modal);
            this.thisProject = proj;
            
            // Must run before LoadData, because every text field LoadData writes to is created
            // here and is null until then.
            initComponents();
            
            // Fills the value fields from the saved file, or seeds only the project name when no
            // file can be opened.
            LoadData();
            
            // Set before setVisible, so it already refers to the dialog while a modal dialog is
            // blocking in that call.
            theDialog = this;
            
            // Comes last, so the dialog appears only after it is laid out and filled. For a modal
            // dialog, control comes back to the caller only after Done disposes it or the window
            // is closed.
            this.setVisible(true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // All components are created first and configured afterwards, so a listener or container
        // call below never meets a null field.
        jButton2 = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        textField1 = new java.awt.TextField();
        textField2 = new java.awt.TextField();
        textField3 = new java.awt.TextField();
        textField4 = new java.awt.TextField();
        textField5 = new java.awt.TextField();
        textField6 = new java.awt.TextField();
        textField7 = new java.awt.TextField();
        textField8 = new java.awt.TextField();
        textField9 = new java.awt.TextField();
        textField10 = new java.awt.TextField();
        textField11 = new java.awt.TextField();
        textField12 = new java.awt.TextField();
        textField13 = new java.awt.TextField();
        textField14 = new java.awt.TextField();
        textField15 = new java.awt.TextField();
        textField16 = new java.awt.TextField();
        jPanel6 = new javax.swing.JPanel();
        textField17 = new java.awt.TextField();
        textField18 = new java.awt.TextField();
        textField19 = new java.awt.TextField();
        textField20 = new java.awt.TextField();
        textField21 = new java.awt.TextField();
        textField22 = new java.awt.TextField();
        textField23 = new java.awt.TextField();
        textField24 = new java.awt.TextField();
        textField25 = new java.awt.TextField();
        textField26 = new java.awt.TextField();
        textField27 = new java.awt.TextField();
        textField52 = new java.awt.TextField();
        textField28 = new java.awt.TextField();
        textField29 = new java.awt.TextField();
        textField30 = new java.awt.TextField();
        textField31 = new java.awt.TextField();
        textField32 = new java.awt.TextField();
        textField33 = new java.awt.TextField();
        textField34 = new java.awt.TextField();
        textField35 = new java.awt.TextField();
        textField36 = new java.awt.TextField();
        textField37 = new java.awt.TextField();
        textField51 = new java.awt.TextField();
        textField57 = new java.awt.TextField();
        textField58 = new java.awt.TextField();
        textField59 = new java.awt.TextField();
        textField56 = new java.awt.TextField();
        textField55 = new java.awt.TextField();
        textField54 = new java.awt.TextField();
        textField62 = new java.awt.TextField();
        textField61 = new java.awt.TextField();
        textField63 = new java.awt.TextField();
        textField60 = new java.awt.TextField();
        textField50 = new java.awt.TextField();
        textField38 = new java.awt.TextField();
        textField39 = new java.awt.TextField();
        textField40 = new java.awt.TextField();
        textField41 = new java.awt.TextField();
        textField42 = new java.awt.TextField();
        textField43 = new java.awt.TextField();
        textField44 = new java.awt.TextField();
        textField45 = new java.awt.TextField();
        textField46 = new java.awt.TextField();
        textField47 = new java.awt.TextField();

        // Closing the window from its frame only disposes it. SaveData runs only from the Done
        // button, so edits made since the last Done are not written when the window is closed this
        // way.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        // With a null layout nothing is sized automatically, so each component below needs its own
        // setBounds call or it stays at zero size and is not seen.
        getContentPane().setLayout(null);

        jButton2.setLabel("Print");
        // A mouseClicked listener, not an ActionListener, so the button responds only to a
        // completed mouse click on it and not to keyboard activation.
        jButton2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jButton2MouseClicked(evt);
            }
        });
        getContentPane().add(jButton2);
        // Placed right of the Done button on the same row, below jPanel5, which ends at y 520.
        jButton2.setBounds(660, 540, 130, 47);

        jButton1.setLabel("Done");
        // Wired the same way as Print: only a mouse click triggers the save and close.
        jButton1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jButton1MouseClicked(evt);
            }
        });
        getContentPane().add(jButton1);
        // Left of Print: it spans x 520 to 650, and Print starts at 660.
        jButton1.setBounds(520, 540, 130, 47);

        // jPanel5 is the area that gets printed, so everything that should appear on the printout
        // must be added to it.
        jPanel5.setLayout(null);

        // The image is loaded from the classpath at this absolute path. getResource returns null
        // if it is not packaged there, and the icon cannot then be built.
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Printing/Alstom.png"))); // NOI18N
        // The label carries both the icon and this text in a 155 by 40 box at the foot of the
        // printed panel, below both sections.
        jLabel1.setText("jLabel1");
        jPanel5.add(jLabel1);
        jLabel1.setBounds(20, 460, 155, 40);

        // Titled rounded line border for the first section. The panel's own null layout places its
        // children relative to its top left corner, inside the border area.
        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153), 1, true), "Project Details", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Lucida Grande", 0, 13), new java.awt.Color(102, 102, 102))); // NOI18N
        jPanel7.setLayout(null);

        // Caption style used throughout: grey, not editable and not focusable, so the user can
        // neither type here nor Tab into it, and only the light cyan fields take input.
        textField1.setBackground(new java.awt.Color(204, 204, 204));
        textField1.setEditable(false);
        textField1.setFocusTraversalKeysEnabled(false);
        textField1.setFocusable(false);
        textField1.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField1.setText("Project Name");
        jPanel7.add(textField1);
        // Captions sit in a column at x 10, 250 wide, in rows 20 apart from y 20 to y 160. The
        // value fields below reuse the same y values, so each caption lines up with its value.
        textField1.setBounds(10, 20, 250, 18);

        textField2.setBackground(new java.awt.Color(204, 204, 204));
        textField2.setEditable(false);
        textField2.setFocusTraversalKeysEnabled(false);
        textField2.setFocusable(false);
        textField2.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField2.setText("Project Reference Number");
        jPanel7.add(textField2);
        textField2.setBounds(10, 40, 250, 18);

        textField3.setBackground(new java.awt.Color(204, 204, 204));
        textField3.setEditable(false);
        textField3.setFocusTraversalKeysEnabled(false);
        textField3.setFocusable(false);
        textField3.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField3.setText("Responsible / Prepared by");
        jPanel7.add(textField3);
        textField3.setBounds(10, 60, 250, 18);

        textField4.setBackground(new java.awt.Color(204, 204, 204));
        textField4.setEditable(false);
        textField4.setFocusTraversalKeysEnabled(false);
        textField4.setFocusable(false);
        textField4.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField4.setText("Status as on Date");
        jPanel7.add(textField4);
        textField4.setBounds(10, 80, 250, 18);

        textField5.setBackground(new java.awt.Color(204, 204, 204));
        textField5.setEditable(false);
        textField5.setFocusTraversalKeysEnabled(false);
        textField5.setFocusable(false);
        textField5.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField5.setText("Country");
        jPanel7.add(textField5);
        textField5.setBounds(10, 100, 250, 18);

        textField6.setBackground(new java.awt.Color(204, 204, 204));
        textField6.setEditable(false);
        textField6.setFocusTraversalKeysEnabled(false);
        textField6.setFocusable(false);
        textField6.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField6.setText("Client");
        jPanel7.add(textField6);
        textField6.setBounds(10, 120, 250, 18);

        textField7.setBackground(new java.awt.Color(204, 204, 204));
        textField7.setEditable(false);
        textField7.setFocusTraversalKeysEnabled(false);
        textField7.setFocusable(false);
        textField7.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField7.setText("Project Scope");
        jPanel7.add(textField7);
        textField7.setBounds(10, 140, 250, 18);

        textField8.setBackground(new java.awt.Color(204, 204, 204));
        textField8.setEditable(false);
        textField8.setFocusTraversalKeysEnabled(false);
        textField8.setFocusable(false);
        textField8.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField8.setText("Tender Close Date");
        jPanel7.add(textField8);
        textField8.setBounds(10, 160, 250, 18);

        // Value fields start here. They sit in a column at x 270, 460 wide, with no text set, so
        // they show whatever LoadData puts in. textField9 pairs with textField1, textField10 with
        // textField2, and so on up to textField16 with textField8.
        textField9.setBackground(new java.awt.Color(204, 255, 255));
        textField9.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel7.add(textField9);
        textField9.setBounds(270, 20, 460, 17);

        textField10.setBackground(new java.awt.Color(204, 255, 255));
        textField10.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel7.add(textField10);
        textField10.setBounds(270, 40, 460, 17);

        textField11.setBackground(new java.awt.Color(204, 255, 255));
        textField11.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel7.add(textField11);
        textField11.setBounds(270, 60, 460, 17);

        textField12.setBackground(new java.awt.Color(204, 255, 255));
        textField12.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel7.add(textField12);
        textField12.setBounds(270, 80, 460, 17);

        textField13.setBackground(new java.awt.Color(204, 255, 255));
        textField13.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel7.add(textField13);
        textField13.setBounds(270, 100, 460, 17);

        textField14.setBackground(new java.awt.Color(204, 255, 255));
        textField14.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel7.add(textField14);
        textField14.setBounds(270, 120, 460, 17);

        textField15.setBackground(new java.awt.Color(204, 255, 255));
        textField15.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel7.add(textField15);
        textField15.setBounds(270, 140, 460, 17);

        textField16.setBackground(new java.awt.Color(204, 255, 255));
        textField16.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel7.add(textField16);
        textField16.setBounds(270, 160, 460, 17);

        jPanel5.add(jPanel7);
        // 200 high, enough for the last row at y 160 plus 18. It fills the top of jPanel5, and the
        // team section starts right below it at y 210.
        jPanel7.setBounds(10, 10, 750, 200);

        // Second section: a grid whose columns are set by x position (10, 260, 430, 590) and whose
        // rows are set by y, from 40 to 220 in steps of 20, under one caption row at y 20.
        jPanel6.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153), 1, true), "Review Team Members", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Lucida Grande", 0, 13), new java.awt.Color(102, 102, 102))); // NOI18N
        jPanel6.setLayout(null);

        // Caption for the first column. It uses the same read-only style as the project captions,
        // so Tab skips it.
        textField17.setBackground(new java.awt.Color(204, 204, 204));
        textField17.setEditable(false);
        textField17.setFocusTraversalKeysEnabled(false);
        textField17.setFocusable(false);
        textField17.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField17.setText("Team Member");
        // Routes actionPerformed to textField17ActionPerformed, whose body is empty, so this
        // listener changes nothing on the form or in the file.
        textField17.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textField17ActionPerformed(evt);
            }
        });
        jPanel6.add(textField17);
        textField17.setBounds(10, 20, 250, 18);

        // Member name column: textField18 to textField27 fill rows y 40 to y 220. Per row, each
        // name lines up with the function, signature and date fields at the same y.
        textField18.setBackground(new java.awt.Color(204, 255, 255));
        textField18.setFont(new java.awt.Font("Arial", 1, 10)); // NOI18N
        jPanel6.add(textField18);
        textField18.setBounds(10, 40, 250, 17);

        textField19.setBackground(new java.awt.Color(204, 255, 255));
        textField19.setFont(new java.awt.Font("Arial", 1, 10)); // NOI18N
        jPanel6.add(textField19);
        textField19.setBounds(10, 60, 250, 17);

        textField20.setBackground(new java.awt.Color(204, 255, 255));
        textField20.setFont(new java.awt.Font("Arial", 1, 10)); // NOI18N
        jPanel6.add(textField20);
        textField20.setBounds(10, 80, 250, 17);

        textField21.setBackground(new java.awt.Color(204, 255, 255));
        textField21.setFont(new java.awt.Font("Arial", 1, 10)); // NOI18N
        jPanel6.add(textField21);
        textField21.setBounds(10, 100, 250, 17);

        textField22.setBackground(new java.awt.Color(204, 255, 255));
        textField22.setFont(new java.awt.Font("Arial", 1, 10)); // NOI18N
        jPanel6.add(textField22);
        textField22.setBounds(10, 120, 250, 17);

        textField23.setBackground(new java.awt.Color(204, 255, 255));
        textField23.setFont(new java.awt.Font("Arial", 1, 10)); // NOI18N
        jPanel6.add(textField23);
        textField23.setBounds(10, 140, 250, 17);

        textField24.setBackground(new java.awt.Color(204, 255, 255));
        textField24.setFont(new java.awt.Font("Arial", 1, 10)); // NOI18N
        jPanel6.add(textField24);
        textField24.setBounds(10, 160, 250, 17);

        // This row uses bold 12 point text and a 20 high box, where the rows above use bold 10
        // point at 17 high. Rows from here down are all 20 high.
        textField25.setBackground(new java.awt.Color(204, 255, 255));
        textField25.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField25);
        textField25.setBounds(10, 180, 250, 20);

        textField26.setBackground(new java.awt.Color(204, 255, 255));
        textField26.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField26);
        textField26.setBounds(10, 200, 250, 20);

        textField27.setBackground(new java.awt.Color(204, 255, 255));
        textField27.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField27);
        textField27.setBounds(10, 220, 250, 20);

        // Caption for the second column, at x 260 and 170 wide, which ends at x 430 where the
        // signature column starts.
        textField52.setBackground(new java.awt.Color(204, 204, 204));
        textField52.setEditable(false);
        textField52.setFocusTraversalKeysEnabled(false);
        textField52.setFocusable(false);
        textField52.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField52.setText("Function");
        jPanel6.add(textField52);
        textField52.setBounds(260, 20, 170, 20);

        // Function column: textField28 to textField37, one per row at the same y values as the
        // member names, so textField28 belongs to textField18's row.
        textField28.setBackground(new java.awt.Color(204, 255, 255));
        textField28.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField28);
        textField28.setBounds(260, 40, 170, 20);

        textField29.setBackground(new java.awt.Color(204, 255, 255));
        textField29.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField29);
        textField29.setBounds(260, 60, 170, 20);

        textField30.setBackground(new java.awt.Color(204, 255, 255));
        textField30.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField30);
        textField30.setBounds(260, 80, 170, 20);

        textField31.setBackground(new java.awt.Color(204, 255, 255));
        textField31.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField31);
        textField31.setBounds(260, 100, 170, 20);

        textField32.setBackground(new java.awt.Color(204, 255, 255));
        textField32.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField32);
        textField32.setBounds(260, 120, 170, 20);

        textField33.setBackground(new java.awt.Color(204, 255, 255));
        // Bold 12 point, unlike the other function cells, as with textField25 and textField41.
        textField33.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField33);
        textField33.setBounds(260, 140, 170, 20);

        textField34.setBackground(new java.awt.Color(204, 255, 255));
        textField34.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField34);
        textField34.setBounds(260, 160, 170, 20);

        textField35.setBackground(new java.awt.Color(204, 255, 255));
        textField35.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField35);
        textField35.setBounds(260, 180, 170, 20);

        textField36.setBackground(new java.awt.Color(204, 255, 255));
        textField36.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField36);
        textField36.setBounds(260, 200, 170, 20);

        textField37.setBackground(new java.awt.Color(204, 255, 255));
        textField37.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField37);
        textField37.setBounds(260, 220, 170, 20);

        // Caption for the signature column at x 430, 160 wide.
        textField51.setBackground(new java.awt.Color(204, 204, 204));
        textField51.setEditable(false);
        textField51.setFocusTraversalKeysEnabled(false);
        textField51.setFocusable(false);
        textField51.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField51.setText("Signature");
        jPanel6.add(textField51);
        textField51.setBounds(430, 20, 160, 20);

        // Signature cells are white, disabled, not editable and not focusable, and LoadData and
        // SaveData never touch them. They stay blank on screen and on the printout. Their row is
        // set by y, not by name order: 57, 58, 59, 56, 55, 54, 62, 61, 63 and 60 run from top to
        // bottom.
        textField57.setBackground(new java.awt.Color(255, 255, 255));
        textField57.setEditable(false);
        textField57.setEnabled(false);
        textField57.setFocusTraversalKeysEnabled(false);
        textField57.setFocusable(false);
        textField57.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField57);
        textField57.setBounds(430, 40, 160, 20);

        textField58.setBackground(new java.awt.Color(255, 255, 255));
        textField58.setEditable(false);
        textField58.setEnabled(false);
        textField58.setFocusTraversalKeysEnabled(false);
        textField58.setFocusable(false);
        textField58.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField58);
        textField58.setBounds(430, 60, 160, 20);

        textField59.setBackground(new java.awt.Color(255, 255, 255));
        textField59.setEditable(false);
        textField59.setEnabled(false);
        textField59.setFocusTraversalKeysEnabled(false);
        textField59.setFocusable(false);
        textField59.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField59);
        textField59.setBounds(430, 80, 160, 20);

        textField56.setBackground(new java.awt.Color(255, 255, 255));
        textField56.setEditable(false);
        textField56.setEnabled(false);
        textField56.setFocusTraversalKeysEnabled(false);
        textField56.setFocusable(false);
        textField56.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField56);
        textField56.setBounds(430, 100, 160, 20);

        textField55.setBackground(new java.awt.Color(255, 255, 255));
        textField55.setEditable(false);
        textField55.setEnabled(false);
        textField55.setFocusTraversalKeysEnabled(false);
        textField55.setFocusable(false);
        textField55.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField55);
        textField55.setBounds(430, 120, 160, 20);

        textField54.setBackground(new java.awt.Color(255, 255, 255));
        textField54.setEditable(false);
        textField54.setEnabled(false);
        textField54.setFocusTraversalKeysEnabled(false);
        textField54.setFocusable(false);
        textField54.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField54);
        textField54.setBounds(430, 140, 160, 20);

        textField62.setBackground(new java.awt.Color(255, 255, 255));
        textField62.setEditable(false);
        textField62.setEnabled(false);
        textField62.setFocusTraversalKeysEnabled(false);
        textField62.setFocusable(false);
        textField62.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField62);
        textField62.setBounds(430, 160, 160, 20);

        textField61.setBackground(new java.awt.Color(255, 255, 255));
        textField61.setEditable(false);
        textField61.setEnabled(false);
        textField61.setFocusTraversalKeysEnabled(false);
        textField61.setFocusable(false);
        textField61.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField61);
        textField61.setBounds(430, 180, 160, 20);

        textField63.setBackground(new java.awt.Color(255, 255, 255));
        textField63.setEditable(false);
        textField63.setEnabled(false);
        textField63.setFocusTraversalKeysEnabled(false);
        textField63.setFocusable(false);
        textField63.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField63);
        textField63.setBounds(430, 200, 160, 20);

        textField60.setBackground(new java.awt.Color(255, 255, 255));
        textField60.setEditable(false);
        textField60.setEnabled(false);
        textField60.setFocusTraversalKeysEnabled(false);
        textField60.setFocusable(false);
        textField60.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField60);
        textField60.setBounds(430, 220, 160, 20);

        // Caption for the date column, at x 590 and 140 wide, ending at x 730 inside the 750 wide
        // panel.
        textField50.setBackground(new java.awt.Color(204, 204, 204));
        textField50.setEditable(false);
        textField50.setFocusTraversalKeysEnabled(false);
        textField50.setFocusable(false);
        textField50.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        textField50.setText("Date");
        jPanel6.add(textField50);
        textField50.setBounds(590, 20, 140, 20);

        // Date column: textField38 to textField47, again one per row from y 40 to y 220.
        textField38.setBackground(new java.awt.Color(204, 255, 255));
        textField38.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField38);
        textField38.setBounds(590, 40, 140, 20);

        textField39.setBackground(new java.awt.Color(204, 255, 255));
        textField39.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField39);
        textField39.setBounds(590, 60, 140, 20);

        textField40.setBackground(new java.awt.Color(204, 255, 255));
        textField40.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField40);
        textField40.setBounds(590, 80, 140, 20);

        textField41.setBackground(new java.awt.Color(204, 255, 255));
        // Bold 12 point, like textField25 and textField33, but one row higher, at y 100 instead of
        // y 180 and y 140.
        textField41.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        jPanel6.add(textField41);
        textField41.setBounds(590, 100, 140, 20);

        textField42.setBackground(new java.awt.Color(204, 255, 255));
        textField42.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField42);
        textField42.setBounds(590, 120, 140, 20);

        textField43.setBackground(new java.awt.Color(204, 255, 255));
        textField43.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField43);
        textField43.setBounds(590, 140, 140, 20);

        textField44.setBackground(new java.awt.Color(204, 255, 255));
        textField44.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField44);
        textField44.setBounds(590, 160, 140, 20);

        textField45.setBackground(new java.awt.Color(204, 255, 255));
        textField45.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField45);
        textField45.setBounds(590, 180, 140, 20);

        textField46.setBackground(new java.awt.Color(204, 255, 255));
        textField46.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField46);
        textField46.setBounds(590, 200, 140, 20);

        textField47.setBackground(new java.awt.Color(204, 255, 255));
        textField47.setFont(new java.awt.Font("Arial", 0, 10)); // NOI18N
        jPanel6.add(textField47);
        textField47.setBounds(590, 220, 140, 20);

        jPanel5.add(jPanel6);
        // Starts at y 210, right below jPanel7, and is 250 high, so the last row (y 220 plus 20)
        // fits. It ends at y 460, where the logo label begins.
        jPanel6.setBounds(10, 210, 750, 250);

        getContentPane().add(jPanel5);
        // The printed area: both sections plus the logo. Its height of 510 stops above the buttons
        // at y 540.
        jPanel5.setBounds(20, 10, 774, 510);

        // With a null layout pack cannot compute a size, so the pane is given the extent of its
        // children: jPanel5 reaches x 794 and the buttons reach y 587.
        getContentPane().setPreferredSize(new java.awt.Dimension(794, 587));
        // Sizes the dialog to the preferred size set just above, plus the frame's decorations.
        pack();
    }

    private void textField17ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Done handler. Saving and disposing happen in this order, so the file is written from the
     * current field text before the window goes away.
     */
    private void jButton1MouseClicked(java.awt.event.MouseEvent evt) {
        // Writes whatever is in the fields, including empty strings, so a cleared field is saved
        // as an empty line and not skipped.
        SaveData();
        this.dispose();
    }

    /**
     * Print handler. It does not save, so a sheet can be printed with unsaved edits, which are
     * lost unless Done is pressed afterwards.
     */
    private void jButton2MouseClicked(java.awt.event.MouseEvent evt) {
        // The two boolean flags go straight to PrintUtilities. Their meaning is defined there.
        PrintUtilities pu = new PrintUtilities(true,false);
        // Only jPanel5 is passed, so the Print and Done buttons, which sit on the content pane
        // outside it, are left off the printout.
        pu.print(jPanel5);
    }

    // Variables declaration
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    /**
     * Field names carry no layout meaning. Where a field appears is set only by its setBounds call
     * in initComponents, and whether it is stored is set only by LoadData and SaveData.
     */
    private java.awt.TextField textField1;
    private java.awt.TextField textField10;
    private java.awt.TextField textField11;
    private java.awt.TextField textField12;
    private java.awt.TextField textField13;
    private java.awt.TextField textField14;
    private java.awt.TextField textField15;
    private java.awt.TextField textField16;
    private java.awt.TextField textField17;
    private java.awt.TextField textField18;
    private java.awt.TextField textField19;
    private java.awt.TextField textField2;
    private java.awt.TextField textField20;
    private java.awt.TextField textField21;
    private java.awt.TextField textField22;
    private java.awt.TextField textField23;
    private java.awt.TextField textField24;
    private java.awt.TextField textField25;
    private java.awt.TextField textField26;
    private java.awt.TextField textField27;
    private java.awt.TextField textField28;
    private java.awt.TextField textField29;
    private java.awt.TextField textField3;
    private java.awt.TextField textField30;
    private java.awt.TextField textField31;
    private java.awt.TextField textField32;
    private java.awt.TextField textField33;
    private java.awt.TextField textField34;
    private java.awt.TextField textField35;
    private java.awt.TextField textField36;
    private java.awt.TextField textField37;
    private java.awt.TextField textField38;
    private java.awt.TextField textField39;
    private java.awt.TextField textField4;
    private java.awt.TextField textField40;
    private java.awt.TextField textField41;
    private java.awt.TextField textField42;
    private java.awt.TextField textField43;
    private java.awt.TextField textField44;
    private java.awt.TextField textField45;
    private java.awt.TextField textField46;
    private java.awt.TextField textField47;
    private java.awt.TextField textField5;
    private java.awt.TextField textField50;
    private java.awt.TextField textField51;
    private java.awt.TextField textField52;
    private java.awt.TextField textField54;
    private java.awt.TextField textField55;
    private java.awt.TextField textField56;
    private java.awt.TextField textField57;
    private java.awt.TextField textField58;
    private java.awt.TextField textField59;
    private java.awt.TextField textField6;
    private java.awt.TextField textField60;
    private java.awt.TextField textField61;
    private java.awt.TextField textField62;
    private java.awt.TextField textField63;
    private java.awt.TextField textField7;
    private java.awt.TextField textField8;
    private java.awt.TextField textField9;
    // End of variables declaration

    public void LoadData()
    {
        // The same path expression as in SaveData. For the two to reach the same file, JOBDR must
        // not change between load and save.
        ioFile iof = new ioFile(thisProject.JOBDR + dataFilename);
        // Everything below runs only when the file opens. Otherwise the else branch runs and the
        // other fields keep the empty text they were created with.
        if (iof.OpenReadOnly())
        {
            textField9.setText(iof.get_line());
            textField10.setText(iof.get_line());
            textField11.setText(iof.get_line());
            textField12.setText(iof.get_line());
            textField13.setText(iof.get_line());
            textField14.setText(iof.get_line());
            textField15.setText(iof.get_line());
            textField16.setText(iof.get_line());

            textField18.setText(iof.get_line());
            textField19.setText(iof.get_line());
            textField20.setText(iof.get_line());
            textField21.setText(iof.get_line());
            textField22.setText(iof.get_line());
            textField23.setText(iof.get_line());
            textField24.setText(iof.get_line());
            textField25.setText(iof.get_line());
            textField26.setText(iof.get_line());
            textField27.setText(iof.get_line());

            textField28.setText(iof.get_line());
            textField29.setText(iof.get_line());
            textField30.setText(iof.get_line());
            textField31.setText(iof.get_line());
            textField32.setText(iof.get_line());
            textField33.setText(iof.get_line());
            textField34.setText(iof.get_line());
            textField35.setText(iof.get_line());
            textField36.setText(iof.get_line());
            textField37.setText(iof.get_line());

            textField38.setText(iof.get_line());
            textField39.setText(iof.get_line());
            textField40.setText(iof.get_line());
            textField41.setText(iof.get_line());
            textField42.setText(iof.get_line());
            textField43.setText(iof.get_line());
            textField44.setText(iof.get_line());
            textField45.setText(iof.get_line());
            textField46.setText(iof.get_line());
            textField47.setText(iof.get_line());

            // Closed only on the branch where the open succeeded.
            iof.close();
        }
        else
        {
            // With no readable file, only the project name is seeded, from the project's title.
            // The other 37 value fields stay empty until the user fills them and presses Done.
            textField9.setText(thisProject.title);
        }
    }

    /**
     * Closes this dialog first and then constructs AlstomUCC for the same project. The Print
     * button does not go through this method: it calls jButton2MouseClicked.
     */
    public void Print()
    {
        this.dispose();
        new AlstomUCC(thisProject);
    }
    /**
     * Writes the 38 value fields as 38 lines in the order LoadData reads them. Captions and
     * signature cells are not written.
     */
    public void SaveData()
    {
        // Built the same way as in LoadData, so both refer to the same file for a given project.
        ioFile iof = new ioFile(thisProject.JOBDR + dataFilename);
        // Create is called before opening, and the open result alone decides whether anything is
        // written.
        iof.Create();
        // If the open fails, the method returns without writing anything and without telling the
        // user.
        if (iof.OpenReadWrite())
        {
        iof.put_line(textField9.getText());
        iof.put_line(textField10.getText());
        iof.put_line(textField11.getText());
        iof.put_line(textField12.getText());
        iof.put_line(textField13.getText());
        iof.put_line(textField14.getText());
        iof.put_line(textField15.getText());
        iof.put_line(textField16.getText());

        iof.put_line(textField18.getText());
        iof.put_line(textField19.getText());
        iof.put_line(textField20.getText());
        iof.put_line(textField21.getText());
        iof.put_line(textField22.getText());
        iof.put_line(textField23.getText());
        iof.put_line(textField24.getText());
        iof.put_line(textField25.getText());
        iof.put_line(textField26.getText());
        iof.put_line(textField27.getText());

        iof.put_line(textField28.getText());
        iof.put_line(textField29.getText());
        iof.put_line(textField30.getText());
        iof.put_line(textField31.getText());
        iof.put_line(textField32.getText());
        iof.put_line(textField33.getText());
        iof.put_line(textField34.getText());
        iof.put_line(textField35.getText());
        iof.put_line(textField36.getText());
        iof.put_line(textField37.getText());

        iof.put_line(textField38.getText());
        iof.put_line(textField39.getText());
        iof.put_line(textField40.getText());
        iof.put_line(textField41.getText());
        iof.put_line(textField42.getText());
        iof.put_line(textField43.getText());
        iof.put_line(textField44.getText());
        iof.put_line(textField45.getText());
        iof.put_line(textField46.getText());
        iof.put_line(textField47.getText());

        // Closed only inside the branch where the open succeeded, after all 38 lines are written.
        iof.close();
        }
    }
}
