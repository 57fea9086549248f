/*
 * Shows a modal dialog where the user fills in a project front sheet: eight project detail values,
 * a ten-row review team table and a heading that repeats the project name. The constructor builds
 * the Swing layout, fills the entry fields from a plain text file under the project's JOBDR
 * location, and then shows the dialog. Done writes every entry field back to that file and closes
 * the dialog. Print captures the on-screen pixels of the panel that holds the sheet and hands that
 * image to PrintUtilities. LoadData and SaveData share one fixed, line-per-field file layout, so
 * their field sequences must stay in step.
 */
package Printing;

import Common.ioFile;

import Miscellaneous.PrintUtilities;

import Project.Project_2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * A JDialog, so the parent Frame and modal flag given to the constructor decide whether showing it
 * blocks the caller. All state lives in the Swing fields created by initComponents. The only other
 * state is the project reference and the data file name, which together locate the saved sheet on
 * disk.
 */
public class AlstomFrontSheet extends javax.swing.JDialog {

    /**
     * Supplies JOBDR, which prefixes the data file path in both LoadData and SaveData, and title,
     * which becomes the project name when no saved file can be opened. It must be non-null before
     * LoadData runs, because LoadData reads JOBDR at once.
     */
    Project_2 thisProject;
    /**
     * Appended to JOBDR by plain string concatenation with no separator added. The file therefore
     * lands inside the directory JOBDR names only when JOBDR already ends with a path separator.
     * Otherwise the name is glued onto the last path element.
     */
    String dataFilename = "AlstomFrontSheetData";
    /**
     * Set to this dialog at the end of construction, just before it is made visible.
     */
    JDialog theDialog;

    /**
     * The order of steps matters. initComponents must run before LoadData, because LoadData calls
     * setText on text fields that stay null until initComponents creates them. The dialog is shown
     * last, so the user first sees the loaded values. When modal is true, setVisible blocks inside
     * this constructor until the dialog is disposed. The caller's new expression then completes
     * only after Done or the window's close box ends the dialog.
     */
    public AlstomFrontSheet(Project_2 proj, Frame parent, boolean modal) {
        super(parent, modal);

        thisProject = proj;

        // After this call every component exists, has its fonts and colours, is placed by
        // GroupLayout, and the dialog has been packed to its preferred size.
        initComponents();

        // Either restores all 38 saved entries or, when the file does not open, sets only the
        // project name from the project's title.
        LoadData();


        theDialog = this;


        this.setVisible(true);




    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Every component is created before any layout code because the layout groups below refer
        // to each field by reference. The numbering is not row order. Each table row mixes fields
        // from several ranges, as the jPanel2 layout shows.
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jButton2 = new JButton();
        jButton1 = new JButton();
        jPanel5 = new JPanel();
        jPanel2 = new JPanel();
        textField17 = new TextField();
        textField18 = new TextField();
        textField19 = new TextField();
        textField20 = new TextField();
        textField21 = new TextField();
        textField22 = new TextField();
        textField23 = new TextField();
        textField24 = new TextField();
        textField52 = new TextField();
        textField26 = new TextField();
        textField27 = new TextField();
        textField28 = new TextField();
        textField29 = new TextField();
        textField30 = new TextField();
        textField31 = new TextField();
        textField32 = new TextField();
        textField34 = new TextField();
        textField35 = new TextField();
        textField36 = new TextField();
        textField37 = new TextField();
        textField38 = new TextField();
        textField39 = new TextField();
        textField40 = new TextField();
        textField50 = new TextField();
        textField42 = new TextField();
        textField43 = new TextField();
        textField44 = new TextField();
        textField45 = new TextField();
        textField46 = new TextField();
        textField47 = new TextField();
        textField41 = new TextField();
        textField33 = new TextField();
        textField25 = new TextField();
        textField51 = new TextField();
        textField54 = new TextField();
        textField55 = new TextField();
        textField56 = new TextField();
        textField60 = new TextField();
        textField61 = new TextField();
        textField62 = new TextField();
        textField63 = new TextField();
        textField57 = new TextField();
        textField58 = new TextField();
        textField59 = new TextField();
        jPanel1 = new JPanel();
        textField1 = new TextField();
        textField2 = new TextField();
        textField3 = new TextField();
        textField4 = new TextField();
        textField5 = new TextField();
        textField6 = new TextField();
        textField7 = new TextField();
        textField8 = new TextField();
        textField9 = new TextField();
        textField10 = new TextField();
        textField11 = new TextField();
        textField12 = new TextField();
        textField13 = new TextField();
        textField14 = new TextField();
        textField15 = new TextField();
        textField16 = new TextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );

        // Closing through the title bar disposes the dialog without calling SaveData. Only the
        // Done button writes the entered values back to the data file.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new Color(255, 255, 255));
        // Print button. Its mouse handler captures jPanel5 from the screen and prints that image.
        jButton2.setLabel("Print");
        jButton2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jButton2MouseClicked(evt);
            }
        });

        // Done button. Its mouse handler saves all entry fields and then disposes the dialog.
        jButton1.setLabel("Done");
        jButton1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jButton1MouseClicked(evt);
            }
        });

        // Review team table panel with a titled border. It holds a header row of four fields, with
        // a 204,204,204 background, that the user cannot edit. Under it are ten rows: three
        // editable cells with a 204,255,255 background and one white, disabled signature cell. In
        // Font constructors here, style 1 is Font.BOLD and 0 is Font.PLAIN.
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Review Team members", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(102, 102, 102)));
        // Header for the team member column. With focus and focus traversal keys turned off, Tab
        // never lands on this cell, so keyboard focus moves only among the editable cells.
        textField17.setBackground(new Color(204, 204, 204));
        textField17.setEditable(false);
        textField17.setFocusTraversalKeysEnabled(false);
        textField17.setFocusable(false);
        textField17.setFont(new Font("Arial", 1, 12));
        textField17.setText("Team Member");
        textField17.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textField17ActionPerformed(evt);
            }
        });

        // Name cells for the ten rows are textField18 at the top through textField27 at the
        // bottom. They only get a colour and a font here. Their text comes from LoadData.
        textField18.setBackground(new Color(204, 255, 255));
        textField18.setFont(new Font("Arial", 1, 10));
        textField19.setBackground(new Color(204, 255, 255));
        textField19.setFont(new Font("Arial", 1, 10));
        textField20.setBackground(new Color(204, 255, 255));
        textField20.setFont(new Font("Arial", 1, 10));
        textField21.setBackground(new Color(204, 255, 255));
        textField21.setFont(new Font("Arial", 1, 10));
        textField22.setBackground(new Color(204, 255, 255));
        textField22.setFont(new Font("Arial", 1, 10));
        textField23.setBackground(new Color(204, 255, 255));
        textField23.setFont(new Font("Arial", 1, 10));
        textField24.setBackground(new Color(204, 255, 255));
        textField24.setFont(new Font("Arial", 1, 10));
        // Header for the function column. It is set up like the other header cells: not editable,
        // not focusable, bold.
        textField52.setBackground(new Color(204, 204, 204));
        textField52.setEditable(false);
        textField52.setFocusTraversalKeysEnabled(false);
        textField52.setFocusable(false);
        textField52.setFont(new Font("Arial", 1, 12));
        textField52.setText("Function");
        textField26.setBackground(new Color(204, 255, 255));
        textField26.setFont(new Font("Arial", 0, 10));
        textField27.setBackground(new Color(204, 255, 255));
        textField27.setFont(new Font("Arial", 0, 10));
        // Function cells are textField28 at the top through textField37 at the bottom. textField26
        // and textField27, set just above, are still name cells, for rows nine and ten.
        textField28.setBackground(new Color(204, 255, 255));
        textField28.setFont(new Font("Arial", 0, 10));
        textField29.setBackground(new Color(204, 255, 255));
        textField29.setFont(new Font("Arial", 0, 10));
        textField30.setBackground(new Color(204, 255, 255));
        textField30.setFont(new Font("Arial", 0, 10));
        textField31.setBackground(new Color(204, 255, 255));
        textField31.setFont(new Font("Arial", 0, 10));
        textField32.setBackground(new Color(204, 255, 255));
        textField32.setFont(new Font("Arial", 0, 10));
        textField34.setBackground(new Color(204, 255, 255));
        textField34.setFont(new Font("Arial", 0, 10));
        textField35.setBackground(new Color(204, 255, 255));
        textField35.setFont(new Font("Arial", 0, 10));
        textField36.setBackground(new Color(204, 255, 255));
        textField36.setFont(new Font("Arial", 0, 10));
        textField37.setBackground(new Color(204, 255, 255));
        textField37.setFont(new Font("Arial", 0, 10));
        textField38.setBackground(new Color(204, 255, 255));
        textField38.setFont(new Font("Arial", 0, 10));
        textField39.setBackground(new Color(204, 255, 255));
        textField39.setFont(new Font("Arial", 0, 10));
        textField40.setBackground(new Color(204, 255, 255));
        textField40.setFont(new Font("Arial", 0, 10));
        // Header for the date column. The date cells textField38 through textField47 follow, one
        // per row from top to bottom.
        textField50.setBackground(new Color(204, 204, 204));
        textField50.setEditable(false);
        textField50.setFocusTraversalKeysEnabled(false);
        textField50.setFocusable(false);
        textField50.setFont(new Font("Arial", 1, 12));
        textField50.setText("Date");
        textField42.setBackground(new Color(204, 255, 255));
        textField42.setFont(new Font("Arial", 0, 10));
        textField43.setBackground(new Color(204, 255, 255));
        textField43.setFont(new Font("Arial", 0, 10));
        textField44.setBackground(new Color(204, 255, 255));
        textField44.setFont(new Font("Arial", 0, 10));
        textField45.setBackground(new Color(204, 255, 255));
        textField45.setFont(new Font("Arial", 0, 10));
        textField46.setBackground(new Color(204, 255, 255));
        textField46.setFont(new Font("Arial", 0, 10));
        textField47.setBackground(new Color(204, 255, 255));
        textField47.setFont(new Font("Arial", 0, 10));
        textField41.setBackground(new Color(204, 255, 255));
        textField41.setFont(new Font("Arial", 1, 12));
        textField33.setBackground(new Color(204, 255, 255));
        textField33.setFont(new Font("Arial", 1, 12));
        textField25.setBackground(new Color(204, 255, 255));
        textField25.setFont(new Font("Arial", 1, 12));
        // Header for the signature column, the third of the four columns in the layout below.
        textField51.setBackground(new Color(204, 204, 204));
        textField51.setEditable(false);
        textField51.setFocusTraversalKeysEnabled(false);
        textField51.setFocusable(false);
        textField51.setFont(new Font("Arial", 1, 12));
        textField51.setText("Signature");
        // Signature cells textField54 to textField63 are neither editable nor enabled, and neither
        // LoadData nor SaveData touches them. They therefore keep the empty text they were created
        // with, and in the captured image they show as white boxes.
        textField54.setBackground(new Color(255, 255, 255));
        textField54.setEditable(false);
        textField54.setEnabled(false);
        textField54.setFocusTraversalKeysEnabled(false);
        textField54.setFocusable(false);
        textField54.setFont(new Font("Arial", 1, 12));
        textField55.setBackground(new Color(255, 255, 255));
        textField55.setEditable(false);
        textField55.setEnabled(false);
        textField55.setFocusTraversalKeysEnabled(false);
        textField55.setFocusable(false);
        textField55.setFont(new Font("Arial", 1, 12));
        textField56.setBackground(new Color(255, 255, 255));
        textField56.setEditable(false);
        textField56.setEnabled(false);
        textField56.setFocusTraversalKeysEnabled(false);
        textField56.setFocusable(false);
        textField56.setFont(new Font("Arial", 1, 12));
        textField60.setBackground(new Color(255, 255, 255));
        textField60.setEditable(false);
        textField60.setEnabled(false);
        textField60.setFocusTraversalKeysEnabled(false);
        textField60.setFocusable(false);
        textField60.setFont(new Font("Arial", 1, 12));
        textField61.setBackground(new Color(255, 255, 255));
        textField61.setEditable(false);
        textField61.setEnabled(false);
        textField61.setFocusTraversalKeysEnabled(false);
        textField61.setFocusable(false);
        textField61.setFont(new Font("Arial", 1, 12));
        textField62.setBackground(new Color(255, 255, 255));
        textField62.setEditable(false);
        textField62.setEnabled(false);
        textField62.setFocusTraversalKeysEnabled(false);
        textField62.setFocusable(false);
        textField62.setFont(new Font("Arial", 1, 12));
        textField63.setBackground(new Color(255, 255, 255));
        textField63.setEditable(false);
        textField63.setEnabled(false);
        textField63.setFocusTraversalKeysEnabled(false);
        textField63.setFocusable(false);
        textField63.setFont(new Font("Arial", 1, 12));
        // textField57, 58 and 59 fill the signature cells of the first three rows. The remaining
        // signature fields are spread over the lower rows in no numeric order. The horizontal
        // layout below is the only place that fixes which row each one belongs to.
        textField57.setBackground(new Color(255, 255, 255));
        textField57.setEditable(false);
        textField57.setEnabled(false);
        textField57.setFocusTraversalKeysEnabled(false);
        textField57.setFocusable(false);
        textField57.setFont(new Font("Arial", 1, 12));
        textField58.setBackground(new Color(255, 255, 255));
        textField58.setEditable(false);
        textField58.setEnabled(false);
        textField58.setFocusTraversalKeysEnabled(false);
        textField58.setFocusable(false);
        textField58.setFont(new Font("Arial", 1, 12));
        textField59.setBackground(new Color(255, 255, 255));
        textField59.setEditable(false);
        textField59.setEnabled(false);
        textField59.setFocusTraversalKeysEnabled(false);
        textField59.setFocusable(false);
        textField59.setFont(new Font("Arial", 1, 12));

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Horizontal layout: a 4-pixel indent, then eleven rows as parallel alternatives. Each row
        // is a sequence of member 250, function 170, signature 160 and date 140 pixels, 720 pixels
        // in all, inside a panel that is 742 wide. Example: the fourth row is textField21,
        // textField31, textField56 and textField41. This matches the fourth name, function and
        // date that LoadData reads.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(4, 4, 4)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField52, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField51, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField57, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField38, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField58, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField39, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField59, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField40, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField41, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField55, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField42, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField33, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField43, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField62, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField35, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField61, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField45, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField36, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField63, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(textField27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField37, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 170, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField47, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
        );
        // Vertical layout stacks the same eleven rows with no gaps between them. Each row is a
        // parallel group, so its four cells share a top edge. Most cells have a fixed preferred
        // height of 20 pixels, so the table's height comes from the row count.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField52, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField51, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField57, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField38, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField58, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField39, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField59, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField40, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField41, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField55, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField42, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField33, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField43, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField62, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField35, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField61, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField45, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField36, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField63, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField37, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField47, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );

        // Project details panel with a titled border: eight rows, each a 250-pixel bold header
        // cell that cannot be edited, followed by a 467-pixel entry field.
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Project Details", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", 0, 13), new Color(102, 102, 102)));
        textField1.setBackground(new Color(204, 204, 204));
        // GroupLayout sets each child's size and position when the panel is laid out, so these
        // bounds are overwritten. The layout below makes this header cell 250 pixels wide.
        textField1.setBounds(new Rectangle(0, 0, 150, 20));
        textField1.setEditable(false);
        textField1.setFocusTraversalKeysEnabled(false);
        textField1.setFocusable(false);
        textField1.setFont(new Font("Arial", 1, 12));
        // Header cells textField1 to textField8 label the entry fields textField9 to textField16,
        // in the same order, row by row.
        textField1.setText("Project Name");
        textField2.setBackground(new Color(204, 204, 204));
        textField2.setEditable(false);
        textField2.setFocusTraversalKeysEnabled(false);
        textField2.setFocusable(false);
        textField2.setFont(new Font("Arial", 1, 12));
        textField2.setText("Project Reference Number");
        textField3.setBackground(new Color(204, 204, 204));
        textField3.setEditable(false);
        textField3.setFocusTraversalKeysEnabled(false);
        textField3.setFocusable(false);
        textField3.setFont(new Font("Arial", 1, 12));
        textField3.setText("Responsible / Prepared by");
        textField4.setBackground(new Color(204, 204, 204));
        textField4.setEditable(false);
        textField4.setFocusTraversalKeysEnabled(false);
        textField4.setFocusable(false);
        textField4.setFont(new Font("Arial", 1, 12));
        textField4.setText("Status as on Date");
        textField5.setBackground(new Color(204, 204, 204));
        textField5.setEditable(false);
        textField5.setFocusTraversalKeysEnabled(false);
        textField5.setFocusable(false);
        textField5.setFont(new Font("Arial", 1, 12));
        textField5.setText("Country");
        textField6.setBackground(new Color(204, 204, 204));
        textField6.setEditable(false);
        textField6.setFocusTraversalKeysEnabled(false);
        textField6.setFocusable(false);
        textField6.setFont(new Font("Arial", 1, 12));
        textField6.setText("Client");
        textField7.setBackground(new Color(204, 204, 204));
        textField7.setEditable(false);
        textField7.setFocusTraversalKeysEnabled(false);
        textField7.setFocusable(false);
        textField7.setFont(new Font("Arial", 1, 12));
        textField7.setText("Project Scope");
        textField8.setBackground(new Color(204, 204, 204));
        textField8.setEditable(false);
        textField8.setFocusTraversalKeysEnabled(false);
        textField8.setFocusable(false);
        textField8.setFont(new Font("Arial", 1, 12));
        textField8.setText("Tender Close Date");
        // Project name entry. Its text listener copies every change into the heading label
        // jLabel3. It is also the first value LoadData reads and SaveData writes.
        textField9.setBackground(new Color(204, 255, 255));
        textField9.setFont(new Font("Arial", 0, 10));
        textField9.addTextListener(new TextListener() {
            public void textValueChanged(TextEvent evt) {
                textField9TextValueChanged(evt);
            }
        });

        // textField10 to textField16 are the remaining detail entries, from reference number down
        // to tender close date, in the order their header cells were labelled above.
        textField10.setBackground(new Color(204, 255, 255));
        textField10.setFont(new Font("Arial", 0, 10));
        textField11.setBackground(new Color(204, 255, 255));
        textField11.setFont(new Font("Arial", 0, 10));
        textField12.setBackground(new Color(204, 255, 255));
        textField12.setFont(new Font("Arial", 0, 10));
        textField13.setBackground(new Color(204, 255, 255));
        textField13.setFont(new Font("Arial", 0, 10));
        textField14.setBackground(new Color(204, 255, 255));
        textField14.setFont(new Font("Arial", 0, 10));
        textField15.setBackground(new Color(204, 255, 255));
        textField15.setFont(new Font("Arial", 0, 10));
        textField16.setBackground(new Color(204, 255, 255));
        textField16.setFont(new Font("Arial", 0, 10));

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Each detail row pairs header textField(n) with entry textField(n+8). For example, the
        // fourth row is textField4, "Status as on Date", next to textField12. A container gap
        // after the rows lets the panel grow on the right.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(4, 4, 4)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(textField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 467, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(textField2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 467, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(textField3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 467, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(textField4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField12, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 467, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(textField5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 467, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(textField6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 467, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(textField7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 467, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(textField8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(textField16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 467, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows are separated by fixed 2-pixel gaps, and each row keeps its fields at their
        // preferred height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(2, 2, 2)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(2, 2, 2)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(2, 2, 2)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField12, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(2, 2, 2)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(2, 2, 2)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(2, 2, 2)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(2, 2, 2)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(textField8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(textField16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );

        // getResource returns null when this image is missing from the class path, and ImageIcon's
        // URL constructor then fails. The dialog cannot be built without that resource.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/Printing/Alstom.png")));
        jLabel1.setText("jLabel1");
        jLabel2.setFont(new Font("Arial", 1, 14));
        jLabel2.setText("Project Name:");
        jLabel2.setFocusable(false);
        // Prompt text that shows until textField9 changes. After that, textField9TextValueChanged
        // replaces it with the typed project name, so the printed heading reads like "Project
        // Name: " followed by the name.
        jLabel3.setFont(new Font("Arial", 1, 18));
        jLabel3.setText("Please Enter the project Name below");
        jLabel3.setFocusTraversalKeysEnabled(false);
        jLabel3.setFocusable(false);

        // jPanel5 holds everything that gets printed: the two heading labels, both titled panels
        // and the image label. The Done and Print buttons sit outside it in the content pane, so
        // the screen capture in the Print handler leaves them out.
        org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // The two panels and the image label are indented 11 pixels. The heading row starts 145
        // pixels in, with the prompt label 503 wide. At least 41 pixels of gap stay on the right.
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel5Layout.createSequentialGroup()
                        .add(11, 11, 11)
                        .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 742, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 155, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(jPanel5Layout.createSequentialGroup()
                        .add(145, 145, 145)
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 503, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(41, Short.MAX_VALUE))
        );
        // Top to bottom: the two heading labels on a shared baseline, 18 pixels of space, the
        // details panel, the team panel fixed at 254 pixels high, the image label, and 20 pixels
        // of bottom space.
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jLabel2))
                .add(18, 18, 18)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 254, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel1)
                .add(20, 20, 20))
        );

        // Content pane layout: jPanel5 sits 33 pixels from the left edge. Below it, Done and then
        // Print, each 130 by 47 pixels, are aligned to the right, with 18 pixels between them and
        // 42 pixels after Print.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(33, 33, 33)
                .add(jPanel5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(528, Short.MAX_VALUE)
                .add(jButton1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 130, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jButton2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 130, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(42, 42, 42))
        );
        // Vertically, the buttons sit 18 pixels under jPanel5 on a shared baseline, with at least
        // 73 pixels of space beneath them.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButton1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 47, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButton2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 47, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(73, Short.MAX_VALUE))
        );
        // pack sizes the dialog to the preferred sizes computed from the layouts above, so the
        // fixed widths and heights in those groups set the window size.
        pack();
    }// </editor-fold>

    private void textField17ActionPerformed(ActionEvent evt) {
    }

    /**
     * Writes the fields first and then closes. If the data file cannot be opened for writing,
     * SaveData writes nothing and the dialog still closes, so that session's edits are not kept.
     */
    private void jButton1MouseClicked(MouseEvent evt) {
        SaveData();
        dispose();
    }

    /**
     * Prints a picture instead of painting components onto the page. The screen pixels under
     * jPanel5 are copied into an image, the image is placed in a label inside a temporary frame,
     * and that frame is printed. Because Robot reads the screen itself, anything drawn over the
     * panel at that moment, such as another window, appears in the print.
     */
    private void jButton2MouseClicked(MouseEvent evt) {

        try {

            // Robot's constructor throws AWTException where the platform does not allow low-level
            // input control, which is always the case in a headless environment. That exception,
            // and any other exception up to the end of printing, is caught below and the method
            // returns.
            Robot robot = new Robot();

            Point pt = new Point(0, 0);
            // convertPointToScreen changes pt in place, turning jPanel5's local origin (0,0) into
            // that point's screen coordinates.
            SwingUtilities.convertPointToScreen(pt, jPanel5);
            // Screen rectangle starts at jPanel5's own top-left corner converted to screen
            // coordinates, so the title bar and borders are not included, and is sized to the panel.
            Rectangle rect = new Rectangle(pt.x, pt.y, jPanel5.getWidth(), jPanel5.getHeight());

            // The image is exactly as large as the panel on screen. For example, a panel laid out
            // at 800 by 700 pixels yields an 800 by 700 image.
            BufferedImage image = robot.createScreenCapture(rect);

            ImageIcon icon = new ImageIcon(image);
            JLabel label = new JLabel(icon);

            // The frame is packed around the label, and so around the captured image, and shown
            // before printing, so the label has been laid out at the image's size when
            // PrintUtilities receives the frame.
            JFrame fr = new JFrame();
            fr.add(label);
            fr.pack();
            fr.setVisible(true);

            PrintUtilities pu = new PrintUtilities(true, true);

            pu.print(fr);

            // The temporary frame is disposed once print returns, so it is on screen only while
            // printing runs. If printing throws, control jumps to the catch block and this line is
            // skipped.
            fr.dispose();

            jButton1.setVisible(true);
            jButton2.setVisible(true);

        } catch (Exception e) {
        }
    }

    /**
     * Runs for each text change in the project name field, so the heading above the panels keeps
     * pace with the name as it is typed. An empty field leaves the heading empty.
     */
    private void textField9TextValueChanged(TextEvent evt) {
        jLabel3.setText(textField9.getText());

    }

    /**
     * Reads one line per entry field in a fixed order. The first 8 lines fill the detail entries
     * textField9 to textField16. The next 10 are the member names, then 10 functions, then 10
     * dates. Team data is stored column by column, so the fourth table row's name, function and
     * date are entries 12, 22 and 32. SaveData must write the same 38 entries in the same order.
     */
    public void LoadData() {

        // The path is JOBDR followed directly by dataFilename, the same path SaveData builds, so
        // load and save always refer to one file.
        ioFile iof = new ioFile(thisProject.JOBDR + dataFilename);

        // When the open fails, every field except the project name keeps the empty text it was
        // created with.
        if (iof.OpenReadOnly()) {
            //Project Details
            textField9.setText(iof.get_line());
            textField10.setText(iof.get_line());
            textField11.setText(iof.get_line());
            textField12.setText(iof.get_line());
            textField13.setText(iof.get_line());
            textField14.setText(iof.get_line());
            textField15.setText(iof.get_line());
            textField16.setText(iof.get_line());
            // Team Members

            textField18.setText(iof.get_line());
            // Member names continue in row order. The first name, textField18, is entry 9, so
            // textField19 is entry 10.
            textField19.setText(iof.get_line());
            textField20.setText(iof.get_line());
            textField21.setText(iof.get_line());
            textField22.setText(iof.get_line());
            textField23.setText(iof.get_line());
            textField24.setText(iof.get_line());
            textField25.setText(iof.get_line());
            textField26.setText(iof.get_line());
            textField27.setText(iof.get_line());

            // Functions start at entry 19, after all ten names. Reading them before the names
            // would shift every team value into the wrong column.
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

            // Dates occupy entries 29 to 38. The last entry read goes to textField47, the date in
            // the bottom row.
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

            // Closed only on the branch where the open succeeded. The else branch has nothing open
            // to close.
            iof.close();
        } else {
            // The project's title only seeds the name field, and through its text listener, the
            // heading. The other 37 entry fields stay empty, and nothing is written to disk until
            // Done runs SaveData.
            textField9.setText(thisProject.title);

        }

    }

    /**
     * Disposes this dialog and then constructs another class from this package with the same
     * project. No SaveData call happens on this path, so edits are kept only if Done saved them
     * earlier. If the new object's constructor fails, this dialog is already gone.
     */
    public void Print() {




        this.dispose();
        new AlstomUCC(thisProject);




    }

    /**
     * Writes the 38 entry field values, one per line, in exactly the order LoadData reads them.
     * Create runs before OpenReadWrite, so the file is set up before it is opened for writing. If
     * the open then fails, nothing is written and the method returns quietly. When adding a field,
     * add it at the same position here and in LoadData, or every later value shifts into the wrong
     * field on the next load.
     */
    public void SaveData() {
        ioFile iof = new ioFile(thisProject.JOBDR + dataFilename);
        iof.Create();

        if (iof.OpenReadWrite()) {
            //Project Details
            iof.put_line(textField9.getText());
            // The remaining seven detail entries follow the name in their on-screen row order,
            // ending with textField16, the tender close date.
            iof.put_line(textField10.getText());
            iof.put_line(textField11.getText());
            iof.put_line(textField12.getText());
            iof.put_line(textField13.getText());
            iof.put_line(textField14.getText());
            iof.put_line(textField15.getText());
            iof.put_line(textField16.getText());
            // Team Members
            iof.put_line(textField18.getText());
            // Names continue in row order, textField18 being entry 9 and textField27 entry 18.
            iof.put_line(textField19.getText());
            iof.put_line(textField20.getText());
            iof.put_line(textField21.getText());
            iof.put_line(textField22.getText());
            iof.put_line(textField23.getText());
            iof.put_line(textField24.getText());
            iof.put_line(textField25.getText());
            iof.put_line(textField26.getText());
            iof.put_line(textField27.getText());

            // Function column, textField28 to textField37, as entries 19 to 28, matching
            // LoadData's column-by-column order.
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

            // Date column, entries 29 to 38. Signature cells are not written. Each row keeps only
            // its name, function and date.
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


            // Closing completes the write of all 38 lines. A failed open skips both the writing
            // and this close.
            iof.close();
        }

    }
    // Variables declaration - do not modify
    private JButton jButton1;
    /**
     * Print button, the one further right. jButton1, declared above, is the Done button.
     */
    private JButton jButton2;
    /**
     * Image label placed below the team table inside jPanel5, so it is part of the printed
     * capture.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    /**
     * Heading label that repeats textField9's text after each change.
     */
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    /**
     * The only region the Print handler captures. Its screen position and size at click time
     * decide what appears on paper.
     */
    private JPanel jPanel5;
    /**
     * textField1 to textField8 are fixed header cells in the details panel, never loaded or saved.
     */
    private TextField textField1;
    private TextField textField10;
    private TextField textField11;
    private TextField textField12;
    private TextField textField13;
    private TextField textField14;
    private TextField textField15;
    private TextField textField16;
    /**
     * Header cell of the member column. Its action listener routes to an empty handler.
     */
    private TextField textField17;
    private TextField textField18;
    private TextField textField19;
    private TextField textField2;
    private TextField textField20;
    private TextField textField21;
    private TextField textField22;
    private TextField textField23;
    private TextField textField24;
    private TextField textField25;
    private TextField textField26;
    private TextField textField27;
    private TextField textField28;
    private TextField textField29;
    private TextField textField3;
    private TextField textField30;
    private TextField textField31;
    private TextField textField32;
    private TextField textField33;
    private TextField textField34;
    private TextField textField35;
    private TextField textField36;
    private TextField textField37;
    private TextField textField38;
    private TextField textField39;
    private TextField textField4;
    private TextField textField40;
    private TextField textField41;
    private TextField textField42;
    private TextField textField43;
    private TextField textField44;
    private TextField textField45;
    private TextField textField46;
    private TextField textField47;
    private TextField textField5;
    /**
     * textField50, 51 and 52 are the date, signature and function column headers. Their text is
     * set once in initComponents.
     */
    private TextField textField50;
    private TextField textField51;
    private TextField textField52;
    /**
     * textField54 to textField63 are the signature cells. Neither LoadData nor SaveData touches
     * them.
     */
    private TextField textField54;
    private TextField textField55;
    private TextField textField56;
    private TextField textField57;
    private TextField textField58;
    private TextField textField59;
    private TextField textField6;
    private TextField textField60;
    private TextField textField61;
    private TextField textField62;
    private TextField textField63;
    private TextField textField7;
    private TextField textField8;
    /**
     * Project name entry. It is the first line LoadData reads and SaveData writes, and it drives
     * jLabel3 through its text listener.
     */
    private TextField textField9;
    // End of variables declaration
}
