/*
 * Builds a bordered options panel for cash-flow reports and keeps it in step with the project's
 * cash-flow preferences object and one project flag. initComponents creates the widgets with
 * starting states read from the preferences. Init then refreshes some of those states and attaches
 * listeners that write each change straight back to the preferences as the user acts, so there is
 * no separate apply step. RadioButtonClicked handles the report-type and output radio buttons. The
 * manhours button hides most controls until a company or client click shows them again. Callers
 * read two choices back through IsManhoursSelected and IsCumulative.
 */
package Printing;

import Common.Constants;

import General.VJClient;

import Project.Project_2;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CashFlowOptionsPanel extends javax.swing.JPanel {

    /**
     * The project whose cf.prefs and excludeOHDistributions the widgets read and write; dispose
     * clears it.
     */
    Project_2 thisProject;
    /**
     * Parent component for the preferences dialog opened by jButton1; it is assigned only after
     * Init returns, which is enough because that listener reads it at click time.
     */
    JPanel thisPanel;

    /**
     * Order matters: thisProject must be set before initComponents, which already dereferences it,
     * and the widgets must exist before Init attaches listeners to them. Any exception is reported
     * through VJClient.ExceptionError instead of escaping, which can leave a partly built panel.
     */
    public CashFlowOptionsPanel(Project_2 proj) {
        try
        {
            thisProject = proj;
            initComponents();
            Init();
            thisPanel = this;
        }

        catch( Exception e ) {  VJClient.ExceptionError("Cash Flow Options failed to Init()", e, true); }        
    }

    /**
     * The clientCF line uses clientReport here, replacing the !companyReport state that
     * initComponents gave it.
     */
    public void Init()
    {
                    // GUI cash flow options:
                clientCF.setSelected(thisProject.cf.prefs.clientReport);
                companyCF.setSelected(thisProject.cf.prefs.companyReport);
                createXLSReport.setSelected(thisProject.cf.prefs.createXLSReport);
                showChart.setSelected(thisProject.cf.prefs.showChart);
                // The summary-level box is shown, and its listener attached, only when the project
                // format has all three of the Start, End and Duration columns, that is, when no
                // FindColumn result is -1.
                if (thisProject.fmt.FindColumn("Start") != -1 && thisProject.fmt.FindColumn("End") != -1 && thisProject.fmt.FindColumn("Duration") != -1) {
                    jCheckBox1.setVisible(true);
                    // An action listener fires for both mouse and keyboard toggles, so sectionReport
                    // follows the box either way. The same holds for jCheckBox3 and
                    // percInCost.
                    jCheckBox1.addActionListener(new java.awt.event.ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent ev) {
                            thisProject.cf.prefs.sectionReport = ((JCheckBox) ev.getSource()).isSelected();
                        }
                    });
                } else {
                    jCheckBox1.setVisible(false);
                }
                jCheckBox3.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        thisProject.cf.prefs.cumulativeCF = ((JCheckBox) ev.getSource()).isSelected();
                    }
                });
                // The dialog edits the same prefs object that the other widgets update.
                jButton1.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        thisProject.cf.prefs.Edit(thisPanel);
                    }
                });

                // This box writes a flag on the project itself rather than on the preferences, so
                // CashFlowPreferences.Save does not store it.
                jCheckBox2.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        thisProject.excludeOHDistributions = ((JCheckBox) evt.getSource()).isSelected();
                    }
                });

                jCheckBox4.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        thisProject.cf.prefs.showProfitSeparately = ((JCheckBox) evt.getSource()).isSelected();
                    }
                });

                manhoursUsage.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        // mode is always false here, so every setVisible and setSelected below
                        // hides or clears.
                        boolean mode = false;
                        // doClick runs showChart's own listener first, so RadioButtonClicked sets
                        // prefs.showChart to true and prefs.createXLSReport to false before the
                        // button is hidden.
                        showChart.doClick();
                        showChart.setVisible(mode);
                        // manhoursUsage is in no ButtonGroup, so a second click would turn it off;
                        // forcing it on keeps the mode active until a company or client click
                        // clears it.
                        manhoursUsage.setSelected(true);
                        jCheckBox2.setVisible(mode);
                        createXLSReport.setVisible(mode);
                        jPanel1.setVisible(mode);
                        jButton1.setVisible(mode);
                        // Only the buttons are cleared; prefs.companyReport and prefs.clientReport
                        // keep their values.
                        companyCF.setSelected(mode);
                        clientCF.setSelected(mode);
                    }
                });

                // The three profit buttons share no ButtonGroup. Each handler stores a code in
                // profitType (0 percent, 1 'CC' code, 2 lump sum), and SetProfitTypeRadioButtons
                // then reselects the buttons from that code.
                profitPercent.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                       thisProject.cf.prefs.profitType = 0;
                       SetProfitTypeRadioButtons();
                    }
                });
                profitCC.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        thisProject.cf.prefs.profitType = 1;
                        SetProfitTypeRadioButtons();
                    }
                });
                profitLS.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        thisProject.cf.prefs.profitType = 2;
                        SetProfitTypeRadioButtons();
                    }
                });
                // The raw text is stored unparsed after each key release, so text changed other
                // than by typing reaches the preferences only at the next key release.
                profitUsing.addKeyListener(new java.awt.event.KeyAdapter() {

                    @Override
                    public void keyReleased(java.awt.event.KeyEvent evt) {
                        String s = profitUsing.getText();
                        thisProject.cf.prefs.profitAllowance = s;
                    }
                });

                percInCost.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        thisProject.cf.prefs.percentInCost = ((JCheckBox) ev.getSource()).isSelected();
                    }
                });
    }
    
    /**
     * Reads the button rather than a preference because manhours mode is never stored in the
     * preferences.
     */
    public boolean IsManhoursSelected()
    {
        return manhoursUsage.isSelected();
    }
    
    /**
     * Reads the box itself; its listener keeps prefs.cumulativeCF equal to it after each user
     * toggle.
     */
    public boolean IsCumulative()
    {
        return jCheckBox3.isSelected();
    }
    
    /**
     * Selects only the button whose code equals profitType; a value outside 0 to 2 leaves all
     * three cleared.
     */
    public void SetProfitTypeRadioButtons()
    {
        profitPercent.setSelected(thisProject.cf.prefs.profitType == 0 );
        profitCC.setSelected( thisProject.cf.prefs.profitType == 1 );
        profitLS.setSelected( thisProject.cf.prefs.profitType == 2);
    }

    /**
     * Only prints a debug trace. Any exception from that is swallowed, and the finally block makes
     * super.finalize run in every case.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            if (Constants.debugMode)
                System.out.println( "Finalizing CashFlowOptions" );
        }
        catch( Exception e )
        {
        }        
        finally
        {
            super.finalize();
        }
    }

    /**
     * Every listener on the panel reaches thisProject, so none may fire after this.
     */
    public void dispose()
    {
        try
        {
            thisProject = null;
        }
        catch (Exception e)
        {
            VJClient.ExceptionError("dispose()", e );
        }
    }    
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Initial states come from the preferences. Layout is absolute: each AbsoluteConstraints
        // gives a fixed x and y, and -1 for width and height leaves the component at its preferred
        // size.
        buttonGroup2 = new javax.swing.ButtonGroup();
        companyCF = new javax.swing.JRadioButton();
        clientCF = new javax.swing.JRadioButton();
        showChart = new javax.swing.JRadioButton();
        createXLSReport = new javax.swing.JRadioButton();
        jCheckBox1 = new javax.swing.JCheckBox();
        jButton1 = new javax.swing.JButton();
        jCheckBox2 = new javax.swing.JCheckBox();
        jCheckBox3 = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jCheckBox4 = new javax.swing.JCheckBox();
        profitPercent = new javax.swing.JRadioButton();
        profitCC = new javax.swing.JRadioButton();
        profitLS = new javax.swing.JRadioButton();
        percInCost = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        profitUsing = new javax.swing.JTextField();
        manhoursUsage = new javax.swing.JRadioButton();

        setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED), "Cash Flow Options"));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        companyCF.setFont(new java.awt.Font("Gill Sans", 0, 12));
        // companyCF and clientCF are in no ButtonGroup; RadioButtonClicked keeps only one of them
        // selected by resetting both from the preferences.
        companyCF.setSelected(thisProject.cf.prefs.companyReport);
        companyCF.setText("Company Cash Flow");
        // RadioButtonClicked dispatches on this name, so changing it here breaks that handler; the
        // same holds for the other three names.
        companyCF.setName("company_cash_flow");         // NOI18N
        companyCF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonClicked(evt);
            }
        });
        add(companyCF, new org.netbeans.lib.awtextra.AbsoluteConstraints(19, 20, -1, -1));

        clientCF.setFont(new java.awt.Font("Gill Sans", 0, 12));
        clientCF.setSelected(!thisProject.cf.prefs.companyReport);
        clientCF.setText("Client Cash Flow");
        clientCF.setName("client_cash_flow");         // NOI18N
        clientCF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonClicked(evt);
            }
        });
        add(clientCF, new org.netbeans.lib.awtextra.AbsoluteConstraints(155, 20, -1, -1));

        // showChart and createXLSReport share buttonGroup2, so selecting one clears the other;
        // showChart starts selected until Init copies prefs.showChart.
        buttonGroup2.add(showChart);
        showChart.setFont(new java.awt.Font("Gill Sans", 0, 12));
        showChart.setSelected(true);
        showChart.setText("Show Chart");
        showChart.setName("show_chart");         // NOI18N
        showChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonClicked(evt);
            }
        });
        add(showChart, new org.netbeans.lib.awtextra.AbsoluteConstraints(73, 65, -1, -1));

        buttonGroup2.add(createXLSReport);
        createXLSReport.setFont(new java.awt.Font("Gill Sans", 0, 12));
        createXLSReport.setText("Create XLS Report");
        createXLSReport.setName("create_xls_report");         // NOI18N
        createXLSReport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonClicked(evt);
            }
        });
        add(createXLSReport, new org.netbeans.lib.awtextra.AbsoluteConstraints(168, 65, -1, -1));

        jCheckBox1.setFont(new java.awt.Font("Gill Sans", 0, 12));
        // The listener for this box is added only in Init, and only when the format has the needed
        // columns.
        jCheckBox1.setSelected(thisProject.cf.prefs.sectionReport);
        jCheckBox1.setText("At Summary Level");
        add(jCheckBox1, new org.netbeans.lib.awtextra.AbsoluteConstraints(244, 44, -1, -1));

        jButton1.setText("Edit Cash Flow Preferences");
        jButton1.setAlignmentY(0.0F);
        add(jButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(101, 205, -1, -1));

        jCheckBox2.setFont(new java.awt.Font("Gill Sans", 0, 12));
        jCheckBox2.setSelected(thisProject.excludeOHDistributions);
        jCheckBox2.setText("Ignore OH dist's");
        add(jCheckBox2, new org.netbeans.lib.awtextra.AbsoluteConstraints(116, 44, -1, -1));

        jCheckBox3.setFont(new java.awt.Font("Gill Sans", 0, 12));
        jCheckBox3.setSelected(thisProject.cf.prefs.cumulativeCF);
        jCheckBox3.setText("Cumulative");
        add(jCheckBox3, new org.netbeans.lib.awtextra.AbsoluteConstraints(19, 43, -1, -1));

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Profit", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Gill Sans", 0, 12)));
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jCheckBox4.setFont(new java.awt.Font("Gill Sans", 0, 12));
        jCheckBox4.setSelected(thisProject.cf.prefs.showProfitSeparately);
        jCheckBox4.setText("Show Separately");
        jPanel1.add(jCheckBox4, new org.netbeans.lib.awtextra.AbsoluteConstraints(128, 85, -1, -1));

        profitPercent.setFont(new java.awt.Font("Gill Sans", 0, 12));
        // These starting selections use the same 0, 1, 2 codes as SetProfitTypeRadioButtons.
        profitPercent.setSelected(thisProject.cf.prefs.profitType == 0);
        profitPercent.setText("As % of CashFlow");
        jPanel1.add(profitPercent, new org.netbeans.lib.awtextra.AbsoluteConstraints(29, 20, -1, -1));

        profitCC.setFont(new java.awt.Font("Gill Sans", 0, 12));
        profitCC.setSelected(thisProject.cf.prefs.profitType == 1);
        profitCC.setText("Calculated from 'CC' Code");
        jPanel1.add(profitCC, new org.netbeans.lib.awtextra.AbsoluteConstraints(29, 41, -1, -1));

        profitLS.setFont(new java.awt.Font("Gill Sans", 0, 12));
        profitLS.setSelected(thisProject.cf.prefs.profitType == 2);
        profitLS.setText("As Lump Sum");
        jPanel1.add(profitLS, new org.netbeans.lib.awtextra.AbsoluteConstraints(29, 63, -1, -1));

        percInCost.setFont(new java.awt.Font("Gill Sans", 0, 12));
        percInCost.setSelected(thisProject.cf.prefs.percentInCost);
        percInCost.setText("Incl in Cost");
        jPanel1.add(percInCost, new org.netbeans.lib.awtextra.AbsoluteConstraints(154, 19, -1, -1));

        jLabel2.setText("Using");
        jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(275, 26, -1, -1));

        profitUsing.setFont(new java.awt.Font("Gill Sans", 0, 12));
        // Concatenating with an empty string turns a null profitAllowance into the text "null"
        // instead of throwing.
        profitUsing.setText("" + thisProject.cf.prefs.profitAllowance);
        profitUsing.setMinimumSize(new java.awt.Dimension(80, 20));
        profitUsing.setPreferredSize(new java.awt.Dimension(80, 20));
        jPanel1.add(profitUsing, new org.netbeans.lib.awtextra.AbsoluteConstraints(256, 45, -1, -1));

        // Unlike the other widgets, the profit group gets a fixed 356 by 118 size.
        add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 85, 356, 118));

        // This button gets no name and no listener here; its handler is added in Init and does not
        // call RadioButtonClicked directly.
        manhoursUsage.setFont(new java.awt.Font("Gill Sans", 0, 12));
        manhoursUsage.setText("Manhours Usage");
        add(manhoursUsage, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 20, -1, -1));
    }

    /**
     * Shared handler for companyCF, clientCF, showChart and createXLSReport, told apart by
     * component name; the cast holds because all four are radio buttons.
     */
    private void RadioButtonClicked(ActionEvent evt)
    {
        JRadioButton rb = (JRadioButton) evt.getSource();
        // Reselecting stops a click on an already selected, ungrouped button from turning it off.
        rb.setSelected(true);
        if (rb.getName().equals("company_cash_flow")) // if this button was just clicked
        {
            thisProject.cf.prefs.companyReport = true;
            thisProject.cf.prefs.clientReport = false;
            manhoursUsage.setSelected(false);
            jCheckBox3.setVisible(true);
            jCheckBox2.setVisible(true);
            jCheckBox1.setVisible(true);
            showChart.setVisible(true);
            createXLSReport.setVisible(true);
            jPanel1.setVisible(true);
            jButton1.setVisible(true);
            // Both buttons are selected here and then corrected from the preferences at the end of
            // the method.
            companyCF.setSelected(true);
            clientCF.setSelected(true);
        }
        if (rb.getName().equals("client_cash_flow")) // if this button was just clicked
        {
            thisProject.cf.prefs.companyReport = false;
            thisProject.cf.prefs.clientReport = true;
            manhoursUsage.setSelected(false);
            jCheckBox3.setVisible(true);
            jCheckBox2.setVisible(true);
            jCheckBox1.setVisible(true);
            showChart.setVisible(true);
            createXLSReport.setVisible(true);
            jPanel1.setVisible(true);
            jButton1.setVisible(true);
            companyCF.setSelected(true);
            clientCF.setSelected(true);
        }
        if (rb.getName().equals("show_chart")) // if this button was just clicked
        {
            thisProject.cf.prefs.showChart = true;
        }
        if (rb.getName().equals("create_xls_report")) // if this button was just clicked
        {
            thisProject.cf.prefs.showChart = false;
        }
        // Example: a click on clientCF leaves companyReport false and clientReport true, so
        // companyCF ends cleared and clientCF selected. A showChart or createXLSReport click
        // leaves both as the preferences already had them.
        companyCF.setSelected(thisProject.cf.prefs.companyReport);
        clientCF.setSelected(thisProject.cf.prefs.clientReport);
        // Keeps the two output flags opposite: after a createXLSReport click, showChart is false,
        // so createXLSReport becomes true.
        thisProject.cf.prefs.createXLSReport = !thisProject.cf.prefs.showChart;
    }

    // Variables declaration - do not modify
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JRadioButton clientCF;
    private javax.swing.JRadioButton companyCF;
    private javax.swing.JRadioButton createXLSReport;
    private javax.swing.JButton jButton1;
    /**
     * jCheckBox1 drives sectionReport, jCheckBox2 excludeOHDistributions, jCheckBox3 cumulativeCF
     * and jCheckBox4 showProfitSeparately.
     */
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2;
    private javax.swing.JCheckBox jCheckBox3;
    private javax.swing.JCheckBox jCheckBox4;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton manhoursUsage;
    private javax.swing.JCheckBox percInCost;
    private javax.swing.JRadioButton profitCC;
    private javax.swing.JRadioButton profitLS;
    private javax.swing.JRadioButton profitPercent;
    private javax.swing.JTextField profitUsing;
    private javax.swing.JRadioButton showChart;
    // End of variables declaration
}
