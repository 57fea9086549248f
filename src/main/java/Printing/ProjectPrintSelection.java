/*
 * Builds a modal print-options dialog for one project, then turns the choices into a printed,
 * previewed or exported report. MakeSelection lays out a General tab for estimate reports and a
 * Special tab for resource, cash-flow and chart reports. Most controls are filled from, and write
 * straight back into, the project's printOptions and a few project flags, so the dialog keeps
 * almost no state of its own. SetGeneralOptions and SetSpecialOptions show or hide controls
 * according to the stored report number. Print reads the selected tab, builds a PrintDocument,
 * calls the matching project print method and restores the project's resource table afterwards.
 * Print and the Set... helpers rely on fields that MakeSelection fills, so it must run first.
 */
package Printing;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Global;
import General.VJClient;

import Project.Project_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lwst.TableData;

//----------------------------------------------------------------------------------

public class ProjectPrintSelection
{     
   /**
    * Project that most controls read from and write to. The constructor sets it and dispose clears
    * it.
    */
   public Project_2 thisProject;  
   /**
    * Radio button currently selected on the General tab. SetGeneralSelectedRadioButton clears it
    * before replacing it, so it must be non-null once MakeSelection has picked the initial button.
    */
   public JRadioButton currentGeneral = null;
   /**
    * Radio button currently selected on the Special tab, handled by SetSpecialSelectedRadioButton
    * the same way as currentGeneral.
    */
   public JRadioButton currentSpecial = null;
   /**
    * Dialog width in pixels. The dialog uses a null layout, so the bottom-row buttons, the swatch
    * and the print-to-file panel are all placed by offsets from this value; for example the Print
    * button sits at x = 500 - 110 = 390.
    */
   public int width = 500;
   /**
    * Reference height for the bottom controls. The dialog itself is depth + 10 = 630 high, and the
    * bottom rows sit between depth - 125 (orientation buttons, y 495) and depth - 50 (Preview,
    * Print and Cancel, y 570).
    */
   public int depth = 620;
   public JRadioButton rbCS;
   /**
    * General-tab report choices: rbES, rbEE, rbSS and rbBQ set printOptions.whichReport to 1, 2, 3
    * and 4 respectively, and Print dispatches on the same numbers.
    */
   public JRadioButton rbES;
   public JRadioButton rbEE;
   public JRadioButton rbSS;
   public JRadioButton rbBQ;
   public JRadioButton rbEAS;
   /**
    * Special-tab report choices: rbRL, rbCRL, rbRUC, rbLUI, rbCF and rbGC set
    * printOptions.whichSpecialReport to 1 through 6 in that order.
    */
   public JRadioButton rbRL;
   public JRadioButton rbCF;
   public JRadioButton rbGC;
   public JRadioButton rbCRL;
   public JRadioButton rbRUC;
   public JRadioButton rbLUI;
   /**
    * Orientation pair. Their listeners, SetPortrait and SetLandscape keep the two buttons in step
    * and write printOptions.landscape.
    */
   public JRadioButton portraitButton;
   public JRadioButton landscapeButton;
   /**
    * Output-target choices. Each one's mouse-release listener clears the other two flags and
    * buttons when it becomes selected, so choosing one target drops the others.
    */
   public JRadioButton printToFile;
   public JRadioButton printToXLS;
   public JRadioButton updateXLS;
   /**
    * Option checkboxes. Several options appear on more than one panel (for example cbIM and
    * cbDFIM, or cbIC, cbDIC and cbSIC). Each copy writes the same project flag, and either its
    * listener or SetGeneralOptions copies the value back to the other copies.
    */
   public JCheckBox cbDF;
   public JCheckBox cbIC;
   public JCheckBox cbSIC;
   public JCheckBox cbDIC;
   public JCheckBox cbEOHD;
   public JCheckBox cbIM;
   public JCheckBox cbERC;
   public JCheckBox cbSD;
   public JCheckBox cbDFIM;
   public JCheckBox cbCC;
   public JCheckBox cbDFCC;
   public JCheckBox cbWUS;
   public JCheckBox cbDFWUS;
   public JCheckBox cbDFSD;
   public JCheckBox cbDFBSU;
   public JCheckBox cbDFEOHD;
   public JCheckBox cbOUR;
   public JCheckBox cbIRL;
   public JCheckBox cbICCL;
   public JCheckBox cbISubCCL;
   public JCheckBox cbICL;
   public JCheckBox cbRICO;
   public JCheckBox cbEF;
   public JCheckBox cbDFEC;
   public JCheckBox cbDFSEC;
   public JCheckBox cbGADOHS;
   public JCheckBox cbDADOHS;
   public JCheckBox cbGExclMhrs;
   public JCheckBox cbDExclMhrs;
   public JCheckBox combinedXLS;
   /**
    * Section range pickers for the General tab (cbFROM, cbTO) and the Special tab (cbSpecialFROM,
    * cbSpecialTO). All four share one section list, and a selected index i maps to a 1-based
    * firstElement or lastElement of i + 1.
    */
   public JComboBox cbFROM;
   public JComboBox cbTO;
   public JComboBox cbSpecialFROM;
   public JComboBox cbSpecialTO;
   public JPanel options;
   /**
    * The general and detailed option panels share the same bounds on the General tab.
    * SetGeneralOptions shows one of them, chosen by detailFlag, or always the general one for
    * report 4.
    */
   public JPanel generalEstimateOptions;
   public JPanel detailEstimateOptions;
   public JPanel specialEstimateOptions;
   /**
    * Included Sections panels. The Special-tab one is hidden for special reports that don't use a
    * section range.
    */
   public JPanel isGeneral;
   public JPanel isSpecial;
   public JPanel jpGeneral;
   public JPanel jpSpecial;
   /**
    * Holder for the BQ Options edit button. It is centred on generalEstimateOptions and shown only
    * for General report 4.
    */
   public JPanel jpBQOptions;
   public JPanel logoPanel;
   /**
    * Cash-flow options panel. It covers the section and option area of the Special tab and is made
    * visible only for special report 5.
    */
   public JPanel cfOptionsPanel;
   /**
    * Output-target panel below the tabs. SetSpecialOptions hides it for the cash-flow and Gantt
    * reports.
    */
   public JPanel printToFilePanel;
   public JPanel customReportPanel;
   /**
    * Display of printOptions.csvFileName. It is made unfocusable and changed only by the File Name
    * button.
    */
   public JTextField csvFile;
   /**
    * Colour swatch rather than an input: it is disabled, filled with the current alternate-row
    * colour, and opens a colour chooser when clicked.
    */
   public JTextField alternatePrintRowColour;
   /**
    * General and Special tabs. Print uses the selected tab to choose the report family and records
    * that choice in generalReports.
    */
   public JTabbedPane jtp;
   public JButton bBQOptions;
   /**
    * Logo button. It shows the logo image in place of its text once a logo file exists.
    */
   public JButton button;
   /**
    * Print button. SetSpecialOptions hides it for reports that produce output through their own
    * path.
    */
   public JButton printButton;
   /**
    * Modal dialog built by MakeSelection. Escape, Cancel and Print all dispose it.
    */
   public JDialog printDialog;
   public Vector reportList;
   public JComboBox cbUpdate;
   /**
    * Document created by the latest Print call. It is closed only when the chosen report used it
    * and no fatal error was recorded.
    */
   public PrintDocument pd;
      
//----------------------------------------------------------------------------- 
   
   @Override protected void finalize() throws Throwable
   {
      // Only logs finalization in debug mode. Any exception from the log line is swallowed so that
      // super.finalize in the finally block still runs.
      try
      {
         if (Constants.debugMode)
            System.out.println("Finalizing ProjectPrintSelection");
      }
      catch (Exception ex) {}
      finally
      {
         super.finalize();
      }
   }

//-----------------------------------------------------------------------------
   
   public void dispose() 
   {
      // Clears references to the dialog, the main buttons, the tab pane and the project. It does
      // not close the dialog, and most control fields keep their values. After this call, Print
      // and the Set... helpers would fail on the cleared fields, so it belongs after the dialog is
      // finished with.
      try
      {
         cbUpdate = null;
         reportList = null;
         printDialog = null;
         printButton = null;
         button = null;
         bBQOptions = null;
         jtp = null;
         thisProject = null;
      }
      catch (Exception ex) {VJClient.ExceptionError("dispose()", ex);}
   }

   //-----------------------------------------------------------------------------
    
   public ProjectPrintSelection(Project_2 project) 
   {
      // Only stores the project; no controls exist until MakeSelection runs.
      this.thisProject = project;
   }

   //------------------------------------------------------------------------------------------  
    
   public void MakeSelection()
   {  
      // Builds every control, wires each listener to printOptions or project flags, sets initial
      // visibility, then shows the dialog. Because the dialog is modal, setVisible(true) at the
      // end blocks until it is closed. Any exception during construction is reported through
      // VJClient.ExceptionError instead of escaping to the caller.
      try
      {   
         // One label per section, in the order CreateSectionList returns. A label's index in this
         // list is its section number minus one, which is what the combo boxes rely on.
         Vector sectionList = thisProject.CreateSectionList();
         // Wraps each label as HTML with an index-numbered tag; for example, entry 0 named Roads
         // becomes <html><n0>Roads</n0></html>. Two sections with the same name therefore become
         // different strings, so getSelectedIndex, which matches items by equals, returns the
         // position actually picked.
         for (int ct = 0; ct < sectionList.size(); ct++) // Wrap each entry in html
            sectionList.setElementAt(String.format("<html><n%d>%s</n%d></html>", ct, sectionList.get(ct), ct), ct);
            
         // Modal dialog owned by the project frame. The null layout means every component below is
         // placed by absolute bounds.
         printDialog = new JDialog(thisProject.frame, "Print Options", true);
         Container dc = printDialog.getContentPane();
         dc.setLayout(null);
         // Escape closes the dialog without printing, like Cancel.
         Utilities.SetAcceleratorKey(printDialog.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape", new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            { 
               printDialog.dispose();
            }
         });
         // Fixed size of 500 x 630 with the default width and depth. Resizing is turned off
         // because no component would move with it.
         printDialog.setBounds(0, 0, width, depth + 10);
         printDialog.setResizable(false);
        
         // Placed at (280, 495). It starts selected when landscape is false. Its listener derives
         // landscape from its own state and copies the result onto the landscape button.
         portraitButton = GUI_2.AddRadioButton(dc, width - 220, depth - 125, 100, 20, "<html>P<u>o</u>rtrait<html>", 10, !thisProject.printOptions.landscape, KeyEvent.VK_O,  new ActionListener() 
                          {
                             public void actionPerformed(ActionEvent ae)
                             { 
                                thisProject.printOptions.landscape = !portraitButton.isSelected();
                                landscapeButton.setSelected(thisProject.printOptions.landscape);
                             }
                          });
         // Mirror of the portrait listener: landscape follows this button's state, and the
         // portrait button is set to the opposite.
         landscapeButton = GUI_2.AddRadioButton(dc, width - 110, depth - 125, 100, 20, "<html><u>L</u>andscape</html>", 10, thisProject.printOptions.landscape, KeyEvent.VK_L, new ActionListener() 
                                                    {  
                                                       public void actionPerformed(ActionEvent ae)
                                                       { 
                                                          thisProject.printOptions.landscape = landscapeButton.isSelected();
                                                          portraitButton.setSelected(!thisProject.printOptions.landscape);
                                                       }
                                                    });
         
         // 40 x 20 swatch at (230, 515) with a red border, filled from GUI_2's current
         // alternate-row colour.
         alternatePrintRowColour = GUI_2.AddTextField(dc, width - 270, depth - 105, 40, 20, "", 10);
         alternatePrintRowColour.setBorder(BorderFactory.createLineBorder(Color.red));
         alternatePrintRowColour.setBackground(GUI_2.GetAlternateRowBackgroundColour());
         alternatePrintRowColour.setEnabled(false);
         // Clicking opens a chooser seeded with the swatch's current colour. A null result, which
         // the chooser returns on cancel, leaves everything unchanged; otherwise the colour is
         // stored through GUI_2 and shown on the swatch.
         alternatePrintRowColour.addMouseListener(new MouseAdapter()
         {
            public void mouseClicked(MouseEvent me)
            {
               Color colour = JColorChooser.showDialog(alternatePrintRowColour, "Choose Colour", alternatePrintRowColour.getBackground());  
               if (colour != null)
               {
                  GUI_2.SetAlternateRowBackgroundColour(colour);
                  alternatePrintRowColour.setBackground(colour);
               }
            }
         });
         GUI_2.AddLabel(dc, width - 225, depth - 105, 220, 20, "Alternate Print Row Background Colour", Constants.systemFont);
         
         // Tabs sit on the right edge of a 480 x 420 pane at (10, 5), leaving the lower part of
         // the dialog for the file panel and the bottom controls.
         jtp = new JTabbedPane();
         jtp.setBounds(10, 5, 480, 420);
         jtp.setTabPlacement(SwingConstants.RIGHT);
         
         /***** General *****/
               
         jpGeneral = new JPanel(null);
          
              // cbGADOHS and cbDADOHS are the same option, shown on the general and detailed
              // option panels. They are created with no parent at identical bounds and added to
              // their panels further down. Each listener writes applyBillItemOHFlag and copies it
              // to its twin, so whichever panel is visible shows the current value.
              cbGADOHS = GUI_2.AddCheckBox(null, 25, 115, 200, 20, "Apply Dest. OHFlags to Source", 10, thisProject.applyBillItemOHFlag);
              cbGADOHS.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.applyBillItemOHFlag = cbGADOHS.isSelected();
                                                cbDADOHS.setSelected(thisProject.applyBillItemOHFlag);
                                                printDialog.repaint();
                                             }
                                          });
              cbGADOHS.setVisible(true);
             
              cbDADOHS = GUI_2.AddCheckBox(null, 25, 115, 200, 20, "Apply Dest. OHFlags to Source", 10, thisProject.applyBillItemOHFlag);
              cbDADOHS.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.applyBillItemOHFlag = cbDADOHS.isSelected();   
                                                cbGADOHS.setSelected(thisProject.applyBillItemOHFlag);
                                                printDialog.repaint();
                                             }
                                          });
              cbDADOHS.setVisible(true);
         
              // Same twin arrangement as cbGADOHS for excludeMhrsColumn: cbGExclMhrs goes on the
              // general panel and cbDExclMhrs on the detailed one, each updating the other.
              cbGExclMhrs = GUI_2.AddCheckBox(null, 225, 115, 250, 20, "Exclude the 'Mhrs' Column", 10, thisProject.excludeMhrsColumn);
              cbGExclMhrs.addActionListener(new ActionListener()
                                             {
                                                public void actionPerformed(ActionEvent ae)
                                                {
                                                   thisProject.excludeMhrsColumn = cbGExclMhrs.isSelected();
                                                   cbDExclMhrs.setSelected(thisProject.excludeMhrsColumn);
                                                   printDialog.repaint();
                                                }
                                             });
              cbGExclMhrs.setVisible(true);
              
              cbDExclMhrs = GUI_2.AddCheckBox(null, 225, 115, 250, 20, "Exclude the 'Mhrs' Column", 10, thisProject.excludeMhrsColumn);
              cbDExclMhrs.addActionListener(new ActionListener()
                                             {
                                                public void actionPerformed(ActionEvent ae)
                                                {
                                                   thisProject.excludeMhrsColumn = cbDExclMhrs.isSelected();
                                                   cbGExclMhrs.setSelected(thisProject.excludeMhrsColumn);
                                                   printDialog.repaint();
                                                }
                                             });
              cbDExclMhrs.setVisible(true);
              
                 // Report-choice panel at the top of the General tab. It also holds the Detailed
                 // Format, Enhanced Format and Exclude Rates checkboxes, so they stay visible
                 // whichever options panel is showing.
                 JPanel spGeneral = new JPanel(null);
                 spGeneral.setBounds(5, 5, 400, 115);
                 spGeneral.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Reports"));
                 spGeneral.setVisible(true);
              
                      // Each General report button follows the same steps. It hands the event to
                      // SetGeneralSelectedRadioButton to deselect the previous choice, stores its
                      // report number, then lets SetGeneralOptions rearrange the checkboxes and
                      // panels for that report.
                      rbES = GUI_2.AddRadioButton(spGeneral, 5, 15, 150, 20, "<html>Estimate S<u>u</u>mmary</html>", 10, false, KeyEvent.VK_U, new ActionListener()
                             {
                                public void actionPerformed(ActionEvent ae)
                                { 
                                   SetGeneralSelectedRadioButton(ae);
                                   thisProject.printOptions.whichReport = 1;
                                   SetGeneralOptions();
                                   printDialog.repaint();
                                }
                             });
                                              
                      rbEE = GUI_2.AddRadioButton(spGeneral, 5, 40, 150, 20, "<html><u>E</u>ntire Estimate</html>", 10, false, KeyEvent.VK_E, new ActionListener()
                             {
                                public void actionPerformed(ActionEvent ae)
                                { 
                                   SetGeneralSelectedRadioButton(ae);
                                   thisProject.printOptions.whichReport = 2;
                                   SetGeneralOptions();
                                   printDialog.repaint();
                                }
                             });
                             
                      rbSS = GUI_2.AddRadioButton(spGeneral, 5, 65, 150, 20, "<html><u>S</u>ingle Sections</html>", 10, false, KeyEvent.VK_S, new ActionListener()
                             {
                                public void actionPerformed(ActionEvent ae)
                                { 
                                   SetGeneralSelectedRadioButton(ae);
                                   thisProject.printOptions.whichReport = 3;
                                   SetGeneralOptions();
                                   printDialog.repaint();
                                }
                             });
            
                      // Report 4 is the traditional bills of quantities. For it, SetGeneralOptions
                      // hides the format and dimension checkboxes and shows the BQ Options button
                      // instead.
                      rbBQ = GUI_2.AddRadioButton(spGeneral, 205, 15, 180, 20, "<html>Traditional <u>B</u>ills of Quantities</html>", 10, false, KeyEvent.VK_B, new ActionListener()
                             {
                                public void actionPerformed(ActionEvent ae)
                                { 
                                   SetGeneralSelectedRadioButton(ae);
                                   thisProject.printOptions.whichReport = 4;
                                   SetGeneralOptions();
                                   printDialog.repaint();
                                }
                             });
                             
                    // Toggling detailed format always clears enhancedFormat, because the two
                    // formats are not combined. It then switches panels through SetGeneralOptions
                    // and re-applies the stored orientation, so both radio buttons agree with
                    // printOptions.landscape.
                    cbDF = GUI_2.AddCheckBox(spGeneral, 10, 90, 105, 20, "<html><u>D</u>etailed Format</html>", 10, thisProject.printOptions.detailFlag, KeyEvent.VK_D, new ActionListener() 
                                              {
                                                 public void actionPerformed(ActionEvent ae)
                                                 {
                                                    thisProject.printOptions.enhancedFormat = false;
                                                    thisProject.printOptions.detailFlag = cbDF.isSelected();
                                                    SetGeneralOptions();
                                                    if (thisProject.printOptions.landscape)
                                                       SetLandscape();
                                                    else
                                                       SetPortrait();
                                                    printDialog.repaint();
                                                 }
                                              });
                                   
                    // Only writes enhancedFormat. Hiding cbCC for enhanced format happens the next
                    // time SetGeneralOptions runs, for example when a report or detail setting
                    // changes.
                    cbEF = GUI_2.AddCheckBox(spGeneral, 135, 90, 120, 20, "Enhanced Format", 10, thisProject.printOptions.enhancedFormat );
                    cbEF.addActionListener(new ActionListener() 
                                           {
                                              public void actionPerformed(ActionEvent ae)
                                              {
                                                 thisProject.printOptions.enhancedFormat = ((JCheckBox) ae.getSource()).isSelected();  
                                              }
                                           });

                 // Restores the last chosen General report. Any number other than 2, 3 or 4,
                 // including 0, falls back to the estimate summary.
                 switch (thisProject.printOptions.whichReport)
                 {
                    case 2  : currentGeneral = rbEE;
                              break;
                    case 3  : currentGeneral = rbSS;
                              break;
                    case 4  : currentGeneral = rbBQ;
                              break;                                                         
                 
                    default: currentGeneral = rbES;
                 }
                 // The initial button must be selected here so that SetGeneralSelectedRadioButton
                 // always has a non-null current button to clear.
                 currentGeneral.setSelected(true);
                 
              jpGeneral.add(spGeneral);   
                 
                 // Section range panel for the General tab, below the reports panel.
                 isGeneral = new JPanel(null);
                 isGeneral.setBounds(5, 125, 400, 100);
                 isGeneral.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Included Sections"));
                 GUI_2.AddLabel(isGeneral, 15, 15, 60, 20, "FROM", 14);
                 GUI_2.AddLabel(isGeneral, 15, 65, 60, 20, "TO", 14);
                 // Preselects index firstElement - 1. Choosing a FROM section also moves TO to the
                 // same section, giving a one-section range; for example, picking index 4 sets
                 // both firstElement and lastElement to 5. Any range change sets collectRCUsage
                 // and calls SetRCCollectMode(true) on the project's access control.
                 cbFROM = GUI_2.AddComboBox(isGeneral, 80, 15, 300, 30, sectionList, thisProject.printOptions.firstElement-1, KeyEvent.VK_F, new ActionListener()
                          {
                             public void actionPerformed(ActionEvent ae)
                             { 
                                thisProject.printOptions.firstElement = thisProject.printOptions.lastElement = cbFROM.getSelectedIndex() + 1;
                                cbTO.setSelectedIndex(thisProject.printOptions.lastElement - 1);
                                // Set for Resource Collecting
                                thisProject.collectRCUsage = true;
                                thisProject.accessControl.SetRCCollectMode(true);
                             }
                          });
                 // Up to 40 section labels are shown before the drop-down list scrolls.
                 cbFROM.setMaximumRowCount(40);
                 // TO changes only the end of the range: index 9 gives lastElement 10. Like FROM,
                 // it flags RC usage collection.
                 cbTO = GUI_2.AddComboBox(isGeneral, 80, 55, 300, 30, sectionList, thisProject.printOptions.lastElement-1, KeyEvent.VK_T, new ActionListener()
                        {
                           public void actionPerformed(ActionEvent ae)
                           {
                              thisProject.printOptions.lastElement = cbTO.getSelectedIndex() + 1;
                              // Set for Resource Collecting
                              thisProject.collectRCUsage = true;
                              thisProject.accessControl.SetRCCollectMode(true);
                           }
                        });
                 cbTO.setMaximumRowCount(40);
                 // ALL resets the start to the first section and takes lastElement from the size
                 // of fmt.tableData. It then selects the TO entry at lastElement - 2 and flags RC
                 // usage collection.
                 GUI_2.AddButton(isGeneral, 2, 32, 60, 30, "ALL", 10).addActionListener(new ActionListener()
                 {
                    public void actionPerformed(ActionEvent ae) 
                    { 
                       thisProject.printOptions.firstElement = 1;
                       cbFROM.setSelectedIndex(0);
                       thisProject.printOptions.lastElement = thisProject.fmt.tableData.size();
                       cbTO.setSelectedIndex(thisProject.printOptions.lastElement - 2);
                       // Set for Resource Collecting
                       thisProject.collectRCUsage = true;
                       thisProject.accessControl.SetRCCollectMode(true);
                    }
                 });
              jpGeneral.add(isGeneral);              
                                
                 // Options panel for the non-detailed format and for report 4, placed under the
                 // section panel at y 225.
                 generalEstimateOptions = new JPanel(null);
                 generalEstimateOptions.setBounds(5, 225, 400, 165);
                 generalEstimateOptions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Options"));
                 // Writes includeWUS and copies it to cbDFWUS. The Expand and Sort Composites
                 // checkboxes on the detailed panel are shown only while workups are included.
                 cbWUS = GUI_2.AddCheckBox(generalEstimateOptions, 25, 65, 180, 20, "Include Rate/Cost Workups", 10, thisProject.printOptions.includeWUS);
                 cbWUS.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.printOptions.includeWUS = cbWUS.isSelected();
                                                cbDFWUS.setSelected(thisProject.printOptions.includeWUS);
                                                cbDFEC.setVisible(thisProject.printOptions.includeWUS);
                                                cbDFSEC.setVisible(thisProject.printOptions.includeWUS);
                                             }
                                          });
                 cbWUS.setVisible(true);
                                          
                 // Shares includeMarkups with cbDFIM, which SetGeneralOptions re-syncs. Each
                 // change also calls SetCollectionMode(true) on the project.
                 cbIM = GUI_2.AddCheckBox(generalEstimateOptions, 25, 15, 180, 20, "Include Markups/Distributions", 10, thisProject.printOptions.includeMarkups);
                 cbIM.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.printOptions.includeMarkups = cbIM.isSelected();
                                                thisProject.SetCollectionMode(true);
                                             }
                                          });
                                          
                 // Writes the project-level excludeOHDistributions flag. cbDFEOHD shows the same
                 // flag and is re-synced in SetGeneralOptions.
                 cbEOHD = GUI_2.AddCheckBox(generalEstimateOptions, 225, 15, 150, 20, "Exclude OH Distributions", 10, thisProject.excludeOHDistributions);
                 cbEOHD.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.excludeOHDistributions = ((JCheckBox) ae.getSource()).isSelected();
                                             }
                                          });
                 cbEOHD.setVisible(true);
                                          
                 // Placed on the reports panel rather than the options panel, so it stays visible
                 // whichever options panel is shown. It calls SetCollectionMode before writing
                 // excludeRates, then flags RC usage collection like a range change.
                 cbERC = GUI_2.AddCheckBox(spGeneral, 260, 90, 150, 20, "Exclude Rates & Costs", 10, thisProject.excludeRates);
                 cbERC.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.SetCollectionMode(true);
                                                thisProject.excludeRates = ((JCheckBox) ae.getSource()).isSelected();
                                                // Set for Resource Collecting
                                                thisProject.collectRCUsage = true;
                                                thisProject.accessControl.SetRCCollectMode(true);
                                             }
                                          });
                                         
                 // Runs SetGeneralOptions first so visibility matches the new flag. Including CC
                 // breakdowns then forces landscape and excluding them forces portrait, overriding
                 // any orientation chosen earlier.
                 cbCC = GUI_2.AddCheckBox(generalEstimateOptions, 25, 40, 180, 20, "Include 'CC' Breakdowns", 10, thisProject.printOptions.includeCCBreakdowns);
                 cbCC.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.printOptions.includeCCBreakdowns = cbCC.isSelected();
                                                SetGeneralOptions();
                                                if (thisProject.printOptions.includeCCBreakdowns)
                                                   SetLandscape();
                                                else
                                                   SetPortrait();
                                                printDialog.repaint();
                                             }
                                          });
                                       
                 // Currencies flag shown on three panels (cbIC, cbDIC, cbSIC). Each of their
                 // listeners copies the value to the other two and switches to landscape, whether
                 // the box was ticked or cleared.
                 cbIC = GUI_2.AddCheckBox(generalEstimateOptions, 25, 90, 150, 20, "Incl. Currencies", 10, thisProject.printOptions.includeCurrencies);
                 cbIC.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.printOptions.includeCurrencies = cbIC.isSelected();
                                                cbSIC.setSelected(thisProject.printOptions.includeCurrencies);
                                                cbDIC.setSelected(thisProject.printOptions.includeCurrencies);
                                                SetLandscape();
                                                printDialog.repaint();
                                             }
                                          });
                 cbIC.setVisible(true);

                 // The shared twins join the general panel here. Their position, (25, 115) and
                 // (225, 115), was fixed when they were created.
                 generalEstimateOptions.add(cbGADOHS);
                 generalEstimateOptions.add(cbGExclMhrs);

                 // Starts hidden. SetGeneralOptions shows it for reports 2 and 3 and hides it for
                 // reports 1 and 4.
                 cbSD = GUI_2.AddCheckBox(generalEstimateOptions, 225, 90, 150, 20, "Show Dimensions", 10, thisProject.printOptions.includeWorkupDimensions);
                 cbSD.addActionListener(new ActionListener() 
                                        {
                                           public void actionPerformed(ActionEvent ae)
                                           {
                                              thisProject.printOptions.includeWorkupDimensions = ((JCheckBox) ae.getSource()).isSelected();  
                                           }
                                        });
                 cbSD.setVisible(false);
                                             
                 // Centred using the parent's bounds set just above: (400 - 120) / 2 = 140 across
                 // and (165 - 30) / 2 = 67 down. The parent's setBounds therefore has to come
                 // before this line, or both sizes would be 0.
                 jpBQOptions = new JPanel(null);
                 jpBQOptions.setBounds((generalEstimateOptions.getWidth() - 120) / 2, (generalEstimateOptions.getHeight() - 30) / 2, 120, 30);
                 // Each click constructs a new EditBQSettings on the dialog's content pane,
                 // passing the project.
                 GUI_2.AddButton(jpBQOptions, 0, 5, 50, 25, "Edit", 10).addActionListener(new ActionListener()
                                         {
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                               new EditBQSettings(printDialog.getContentPane(), thisProject);
                                            }
                                         });
                 GUI_2.AddLabel(jpBQOptions, 55, 5, 60, 25, "BQ Options", 10);
                 generalEstimateOptions.add(jpBQOptions);
                                             
                 // Options panel for the detailed format. It has the same bounds as
                 // generalEstimateOptions and starts hidden, so only one panel appears at a time.
                 detailEstimateOptions = new JPanel(null);
                 detailEstimateOptions.setBounds(5, 225, 400, 165);
                 detailEstimateOptions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Options"));
                 detailEstimateOptions.setVisible(false);
                 // Twin of cbWUS. It writes includeWUS, copies it back to cbWUS and shows the
                 // composite checkboxes only while workups are included.
                 cbDFWUS = GUI_2.AddCheckBox(detailEstimateOptions, 25, 65, 180, 20, "Include Rate/Cost Workups", 10, thisProject.printOptions.includeWUS);
                 cbDFWUS.addActionListener(new ActionListener()
                                            {
                                               public void actionPerformed(ActionEvent ae)
                                               {
                                                  thisProject.printOptions.includeWUS = cbDFWUS.isSelected();
                                                  cbWUS.setSelected(thisProject.printOptions.includeWUS);
                                                  cbDFEC.setVisible(thisProject.printOptions.includeWUS);
                                                  cbDFSEC.setVisible(thisProject.printOptions.includeWUS);
                                               }
                                            });
                 cbDFWUS.setVisible(true);
                                            
                 // Writes includeMarkups without touching cbIM directly; SetGeneralOptions
                 // re-syncs the pair. It also calls SetCollectionMode(true).
                 cbDFIM = GUI_2.AddCheckBox(detailEstimateOptions, 25, 15, 180, 20, "Include Markups/Distributions", 10, thisProject.printOptions.includeMarkups);
                 cbDFIM.addActionListener(new ActionListener()
                                            {
                                               public void actionPerformed(ActionEvent ae)
                                               {
                                                  thisProject.printOptions.includeMarkups = cbDFIM.isSelected();
                                                  thisProject.SetCollectionMode(true);
                                               }
                                            });
                                            
                 // Detailed-panel copy of the exclude-OH-distributions option, writing the same
                 // project flag as cbEOHD.
                 cbDFEOHD = GUI_2.AddCheckBox(detailEstimateOptions, 225, 15, 150, 20, "Exclude OH Distributions", 10, thisProject.excludeOHDistributions);
                 cbDFEOHD.addActionListener(new ActionListener()
                                            {
                                               public void actionPerformed(ActionEvent ae)
                                               {
                                                  thisProject.excludeOHDistributions = ((JCheckBox) ae.getSource()).isSelected();
                                               }
                                            });
                 cbDFEOHD.setVisible(true);
                                            
                 // Detailed-panel copy of the CC breakdown option. Ticking it switches to
                 // landscape and clearing it switches to portrait.
                 cbDFCC = GUI_2.AddCheckBox(detailEstimateOptions, 25, 40, 180, 20, "Include 'CC' Breakdown", 10, thisProject.printOptions.includeCCBreakdowns);
                 cbDFCC.addActionListener(new ActionListener()
                                            {
                                               public void actionPerformed(ActionEvent ae)
                                               {
                                                  thisProject.printOptions.includeCCBreakdowns = cbDFCC.isSelected();
                                                  if (thisProject.printOptions.includeCCBreakdowns)
                                                     SetLandscape();
                                                  else
                                                     SetPortrait();
                                               }
                                            });
                                         
                 // Starts hidden. SetGeneralOptions shows it only for reports 2 and 3 in detailed
                 // format.
                 cbDFBSU = GUI_2.AddCheckBox(detailEstimateOptions, 225, 40, 160, 20, "Bill/SubBill Items Only", 10, thisProject.printOptions.includeSubBillItems);
                 cbDFBSU.addActionListener(new ActionListener() 
                                           {
                                              public void actionPerformed(ActionEvent ae)
                                              {
                                                 thisProject.printOptions.includeSubBillItems = cbDFBSU.isSelected();  
                                              }
                                           });
                 cbDFBSU.setVisible(false);
                                         
                 // Detailed-panel copy of the currencies option, keeping cbIC and cbSIC in step
                 // and forcing landscape.
                 cbDIC = GUI_2.AddCheckBox(detailEstimateOptions, 25, 90, 150, 20, "Incl. Currencies", 10, thisProject.printOptions.includeCurrencies);
                 cbDIC.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.printOptions.includeCurrencies = cbDIC.isSelected();
                                                cbSIC.setSelected(thisProject.printOptions.includeCurrencies);
                                                cbIC.setSelected(thisProject.printOptions.includeCurrencies);
                                                SetLandscape();
                                                printDialog.repaint();
                                             }
                                          });

                 // The detailed-panel twins, created earlier, are added here at the same positions
                 // as on the general panel.
                 detailEstimateOptions.add(cbDADOHS);
                 detailEstimateOptions.add(cbDExclMhrs);

                 // Starts hidden. SetGeneralOptions shows it only for reports 2 and 3 in detailed
                 // format.
                 cbDFSD = GUI_2.AddCheckBox(detailEstimateOptions, 225, 90, 170, 20, "Show Dimensions", 10, thisProject.printOptions.includeWorkupDimensions);
                 cbDFSD.addActionListener(new ActionListener() 
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.printOptions.includeWorkupDimensions = cbDFSD.isSelected();  
                                             }
                                          });
                 cbDFSD.setVisible(false);
                                             
                 // Shown only while workups are included, either by the workup listeners or by
                 // SetGeneralOptions for reports 2 and 3. Any change to it forces landscape.
                 cbDFEC = GUI_2.AddCheckBox(detailEstimateOptions, 25, 140, 150, 20, "Expand Composites", 10, thisProject.printOptions.expandComposites);
                 cbDFEC.addActionListener(new ActionListener() 
                                          {
                                             public void actionPerformed(ActionEvent ae)
                                             {
                                                thisProject.printOptions.expandComposites = cbDFEC.isSelected(); 
                                                SetLandscape();
                                                printDialog.repaint(); 
                                             }
                                          });
                 cbDFEC.setVisible(false);
                                             
                 // Companion to Expand Composites, with the same visibility rule. It only records
                 // sortExpandedComposites.
                 cbDFSEC = GUI_2.AddCheckBox(detailEstimateOptions, 225, 140, 170, 20, "Sort Expanded Composites", 10, thisProject.printOptions.sortExpandedComposites);
                 cbDFSEC.addActionListener(new ActionListener() 
                                           {
                                              public void actionPerformed(ActionEvent ae)
                                              {
                                                 thisProject.printOptions.sortExpandedComposites = cbDFSEC.isSelected(); 
                                              }
                                           });
                 cbDFSEC.setVisible(false);

              // Both options panels go on the same tab at the same position, so visibility alone
              // decides which one the user sees.
              jpGeneral.add(generalEstimateOptions);
              jpGeneral.add(detailEstimateOptions); 
              jpGeneral.setVisible(true);
           
           jtp.addTab("General", jpGeneral);
         
         /***** Special *****/
         
         jpSpecial = new JPanel(null);
         // Refreshes Special-tab visibility every time the panel is shown, for example on
         // switching tabs, so the controls match whichSpecialReport.
         jpSpecial.addComponentListener(new ComponentAdapter() 
         {
            public void componentShown(ComponentEvent cevt)
            {
               SetSpecialOptions();
            }
         });
         
              // Report-choice panel for the Special tab, with the same size and position as the
              // General one.
              JPanel spSpecial = new JPanel(null);
              spSpecial.setBounds(5, 5, 400, 115);
              spSpecial.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Reports"));
              spSpecial.setVisible(true);
              
                       // Special report buttons follow the General pattern: deselect the previous
                       // button, store the number 1 to 6, then refresh visibility through
                       // SetSpecialOptions.
                       rbRL = GUI_2.AddRadioButton(spSpecial, 5, 15, 150, 20, "Resource Library", 11, false);
                       rbRL.addActionListener(new ActionListener()
                                            {
                                               public void actionPerformed(ActionEvent ae) 
                                               { 
                                                  SetSpecialSelectedRadioButton(ae);
                                                  thisProject.printOptions.whichSpecialReport = 1;
                                                  SetSpecialOptions();
                                                  printDialog.repaint(); 
                                               }
                                            });
              
                       rbCRL = GUI_2.AddRadioButton(spSpecial, 5, 40, 180, 20, "Composite Resource Details", 11, false);
                       rbCRL.addActionListener(new ActionListener()
                                               {
                                                  public void actionPerformed(ActionEvent ae) 
                                                  { 
                                                     SetSpecialSelectedRadioButton(ae);
                                                     thisProject.printOptions.whichSpecialReport = 2;
                                                     SetSpecialOptions();
                                                     printDialog.repaint(); 
                                                  }
                                               });
                                               
                       // The extra checkbox appears only for three account names, compared
                       // ignoring case. It acts as a one-shot action: it unticks itself, closes
                       // the dialog, clears the error list, calls CollectRCUsage for the current
                       // range, recalculates costs and opens an account-specific window. This path
                       // does not go through Print. The listener matches the upper-cased account
                       // name by substring, and the second and third names open the same window.
                       if (Global.accountName.equalsIgnoreCase("Harbour Works") ||
                           Global.accountName.equalsIgnoreCase("NORTHWIND ENERGY") ||
                           Global.accountName.equalsIgnoreCase("qrtx"))
                          GUI_2.AddCheckBox(spSpecial,5,90,180,20,"Tender Summary Sheet",11,false).addActionListener(new ActionListener()
                                                                   {
                                                                      public void actionPerformed(ActionEvent ae)
                                                                      { 
                                                                         ((JCheckBox) ae.getSource()).setSelected(false);
                                                                         printDialog.dispose();
                                                                         Global.errorList.Clear();
                                                                         thisProject.CollectRCUsage(thisProject.printOptions.firstElement, thisProject.printOptions.lastElement);
                                                                         thisProject.costCat.CalculateCosts();
                                                                         if (Global.accountName.toUpperCase().indexOf("HARBOUR WORKS") > - 1)
                                                                            new YorkCivilTenderSummary(thisProject);
                                                                         if (Global.accountName.toUpperCase().indexOf("NORTHWIND ENERGY") > - 1)
                                                                              new AlstomUCCInput(thisProject, true);
                                                                         if (Global.accountName.toUpperCase().indexOf("QRTX") > - 1)
                                                                            new AlstomUCCInput(thisProject, true);
                                                                      }
                                                                   });

                          // This and the following radio buttons are created for every account.
                          // The if above has no braces, so only the checkbox statement depends on
                          // it.
                          rbRUC = GUI_2.AddRadioButton(spSpecial, 205, 15, 180, 20, "Resources Usage and Costs", 11, false);
                          rbRUC.addActionListener(new ActionListener()
                                               {
                                                  public void actionPerformed(ActionEvent ae) 
                                                  { 
                                                     SetSpecialSelectedRadioButton(ae);
                                                     thisProject.printOptions.whichSpecialReport = 3;
                                                     SetSpecialOptions();
                                                     printDialog.repaint();
                                                  }
                                               });
                          
                          rbLUI = GUI_2.AddRadioButton(spSpecial, 205, 40, 180, 20, "List Uncompleted Items", 11, false);
                          rbLUI.addActionListener(new ActionListener()
                                               {
                                                  public void actionPerformed(ActionEvent ae) 
                                                  { 
                                                     SetSpecialSelectedRadioButton(ae);
                                                     thisProject.printOptions.whichSpecialReport = 4;
                                                     SetSpecialOptions();
                                                     printDialog.repaint(); 
                                                  }
                                               });
                          
                          rbCF = GUI_2.AddRadioButton(spSpecial, 205, 65, 180, 20, "Cash Flow", 11, false);
                          rbCF.addActionListener(new ActionListener()
                                               {
                                                  public void actionPerformed(ActionEvent ae) 
                                                  { 
                                                     SetSpecialSelectedRadioButton(ae);
                                                     thisProject.printOptions.whichSpecialReport = 5;
                                                     SetSpecialOptions();
                                                     printDialog.repaint(); 
                                                  }
                                               });
              
                          rbGC = GUI_2.AddRadioButton(spSpecial, 205, 90, 180, 20, "Gantt Chart", 11, false);
                          rbGC.addActionListener(new ActionListener()
                                               {
                                                  public void actionPerformed(ActionEvent ae) 
                                                  { 
                                                     SetSpecialSelectedRadioButton(ae);
                                                     thisProject.printOptions.whichSpecialReport = 6;
                                                     SetSpecialOptions();
                                                     printDialog.repaint();    
                                                  }
                                               });
                                               
                      // Restores the last chosen Special report. Any number outside 2 to 6 selects
                      // the resource library.
                      switch (thisProject.printOptions.whichSpecialReport)
                      {
                         case 2   : currentSpecial = rbCRL;
                                    break;
                         case 3   : currentSpecial = rbRUC;
                                    break;
                         case 4   : currentSpecial = rbLUI;
                                    break;
                         case 5   : currentSpecial = rbCF;
                                    break;
                         case 6   : currentSpecial = rbGC;
                                    break;   
                         default  : currentSpecial = rbRL;
                      }
                      // Selecting the initial button guarantees SetSpecialSelectedRadioButton a
                      // non-null current button.
                      currentSpecial.setSelected(true);  
                                               
              jpSpecial.add(spSpecial);
                                           
              // Section range panel for the Special tab. SetSpecialOptions shows it only for
              // reports 3 and 4.
              isSpecial = new JPanel(null);
              isSpecial.setBounds(5, 125, 400, 100);
              isSpecial.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Included Sections"));
              GUI_2.AddLabel(isSpecial, 15, 20, 60, 20, "FROM", 14);
              GUI_2.AddLabel(isSpecial, 15, 60, 60, 20, "TO", 14);
              // Same range rules as cbFROM, on the same printOptions fields. A range picked on
              // either tab therefore sets the range for both, although the other tab's combo boxes
              // keep their displayed selection.
              cbSpecialFROM = GUI_2.AddComboBox(isSpecial, 80, 15, 300, 30, sectionList, thisProject.printOptions.firstElement - 1, KeyEvent.VK_F, new ActionListener()
                       {
                          public void actionPerformed(ActionEvent ae)
                          { 
                             thisProject.printOptions.firstElement = thisProject.printOptions.lastElement = cbSpecialFROM.getSelectedIndex() + 1;
                             cbSpecialTO.setSelectedIndex(thisProject.printOptions.lastElement - 1); 
                             // Set for Resource Collecting
                             thisProject.collectRCUsage = true;
                             thisProject.accessControl.SetRCCollectMode(true);
                          }
                       });
              cbSpecialFROM.setMaximumRowCount(40);
              // Sets lastElement to index + 1 and flags RC usage collection, as cbTO does.
              cbSpecialTO = GUI_2.AddComboBox(isSpecial, 80, 55, 300, 30, sectionList, thisProject.printOptions.lastElement-1, KeyEvent.VK_T, new ActionListener()
                     {
                        public void actionPerformed(ActionEvent ae)
                        {
                           thisProject.printOptions.lastElement = cbSpecialTO.getSelectedIndex() + 1;
                           // Set for Resource Collecting
                           thisProject.collectRCUsage = true;
                           thisProject.accessControl.SetRCCollectMode(true);
                        }
                     });
              cbSpecialTO.setMaximumRowCount(40);
              // ALL for the Special tab, computed exactly as on the General tab.
              GUI_2.AddButton(isSpecial, 2, 35, 80, 25, "ALL", 9).addActionListener(new ActionListener()
              {
                 public void actionPerformed(ActionEvent ae) 
                 { 
                    thisProject.printOptions.firstElement = 1;
                    cbSpecialFROM.setSelectedIndex(0);
                    thisProject.printOptions.lastElement = thisProject.fmt.tableData.size();
                    cbSpecialTO.setSelectedIndex(thisProject.printOptions.lastElement - 2);
                    // Set for Resource Collecting
                    thisProject.collectRCUsage = true;
                    thisProject.accessControl.SetRCCollectMode(true);
                 }
              });       
           jpSpecial.add(isSpecial);

           
              // Options panel for special reports 2 and 3. For report 2 only its border stays,
              // because every checkbox in it is hidden.
              specialEstimateOptions = new JPanel(null);
              specialEstimateOptions.setBounds(5, 225, 400, 120);
              specialEstimateOptions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Options"));
              // Each of these checkboxes writes its own printOptions flag and nothing else.
              cbOUR = GUI_2.AddCheckBox(specialEstimateOptions, 25, 15, 175, 20, "Omit Unused Resources", 11, thisProject.printOptions.excludeUnusedResources);
              cbOUR.addActionListener(new ActionListener()
                                        {
                                           public void actionPerformed(ActionEvent ae)
                                           {
                                              thisProject.printOptions.excludeUnusedResources = cbOUR.isSelected();
                                           }
                                        });
                             
              cbIRL = GUI_2.AddCheckBox(specialEstimateOptions, 25, 40, 175, 20, "Include Resource Listing", 11, thisProject.printOptions.includeRCList);
              cbIRL.addActionListener(new ActionListener()
                                        {
                                           public void actionPerformed(ActionEvent ae)
                                           {
                                              thisProject.printOptions.includeRCList = ((JCheckBox) ae.getSource()).isSelected();
                                           }
                                        });
                             
              cbRICO = GUI_2.AddCheckBox(specialEstimateOptions, 25, 65, 175, 20, "RC Usage in Cost Order", 11, thisProject.printOptions.rcUsageInCostOrder);
              cbRICO.addActionListener(new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent ae)
                                         {
                                            thisProject.printOptions.rcUsageInCostOrder = cbRICO.isSelected();
                                         }
                                      });
                            
              cbICCL = GUI_2.AddCheckBox(specialEstimateOptions, 200, 15, 180, 20, "Include 'CC' Listing", 11, thisProject.printOptions.includeCCList);
              cbICCL.addActionListener(new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent ae)
                                         {
                                            thisProject.printOptions.includeCCList = cbICCL.isSelected();
                                         }
                                      });
                            
              cbISubCCL = GUI_2.AddCheckBox(specialEstimateOptions, 200, 40, 200, 20, "Incl SubCategory 'CC' Listing", 11, thisProject.printOptions.includeSubCCList);
              cbISubCCL.addActionListener(new ActionListener()
                                         {
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                               thisProject.printOptions.includeSubCCList = cbISubCCL.isSelected();
                                            }
                                         });
                            
              cbICL = GUI_2.AddCheckBox(specialEstimateOptions, 200, 65, 180, 20, "Include Composites Listing", 11, thisProject.printOptions.includeCompositeList);
              cbICL.addActionListener(new ActionListener()
                                         {
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                               thisProject.printOptions.includeCompositeList = cbICL.isSelected();
                                            }
                                         });
                            
              // Third copy of the currencies option. It updates cbIC and cbDIC and forces
              // landscape like the other two.
              cbSIC = GUI_2.AddCheckBox(specialEstimateOptions, 200, 90, 150, 20, "Incl. Currencies", 10, thisProject.printOptions.includeCurrencies);
              cbSIC.addActionListener(new ActionListener()
                                       {
                                          public void actionPerformed(ActionEvent ae)
                                          {
                                             thisProject.printOptions.includeCurrencies = cbSIC.isSelected();
                                             cbIC.setSelected(thisProject.printOptions.includeCurrencies);
                                             cbDIC.setSelected(thisProject.printOptions.includeCurrencies) ;
                                             SetLandscape();
                                             printDialog.repaint();
                                          }
                                       });

              // Covers y 125 to 360 on the Special tab, over the section and options panels.
              // SetSpecialOptions shows it only for report 5, when those panels are hidden.
              cfOptionsPanel = new CashFlowOptionsPanel(thisProject);
              cfOptionsPanel.setBounds(5, 125, 400, 235);
            jpSpecial.add(specialEstimateOptions);
            jpSpecial.add(cfOptionsPanel);  
           jpSpecial.setVisible(true);
         
         jtp.addTab("Special", jpSpecial);
         
         /*****   End of Tabbed Pane  *****/
      
         if (thisProject.generalReports)
            jtp.setSelectedComponent(jpGeneral);
         else
            jtp.setSelectedComponent(jpSpecial);
         // Page Setup passes Global.pf to Global.pjob.pageDialog and stores whatever comes back
         // into Global.pf.
         jtp.setVisible(true);
         
         GUI_2.AddButton(dc, width - 110, depth - 80, 100, 25, "Page Setup", 11).addActionListener(new ActionListener()
         { 
            public void actionPerformed(ActionEvent ae) 
            { 
               Global.pf = Global.pjob.pageDialog(Global.pf); 
            } 
         });
          
         GUI_2.AddButton(dc, width - 270, depth - 80, 120, 25, "Setup Page Layout", 11).addActionListener(new ActionListener()
         { 
            public void actionPerformed(ActionEvent ae) 
            { 
               SetupPageLayout(); 
            } 
         });
          
         // Preview first calls thisProject.cf.prefs.Save(). It prints only if the project lock can
         // be taken; otherwise BusyMessage(1) is shown. UnLockProject in the finally block runs
         // even if Print throws, and the exception is dropped.
         GUI_2.AddButton(dc, width - 220, depth - 50, 100, 25, "<html>Pre<u>v</u>iew<html>", 12, KeyEvent.VK_V, 
                      new ActionListener() 
                      {
                         public void actionPerformed(ActionEvent ae) 
                         { 
                            thisProject.cf.prefs.Save();
                            // A file name is needed only when one of the three file outputs is on.
                            // For example, with exportToExcel true and an empty csvFileName the
                            // user is told to choose a file; with all three flags false, printing
                            // goes ahead whatever the name is.
                            if (!(thisProject.printOptions.printToCSVFile ||  thisProject.printOptions.exportToExcel || thisProject.printOptions.updateExel) || thisProject.printOptions.csvFileName.length() != 0)
                            {
                               thisProject.printOptions.preview = true; 
                               if (thisProject.accessControl.LockProject())
                               {
                                  try
                                  {
                                     Print();
                                  }
                                  catch (Exception ex) {}
                                  finally
                                  {
                                     thisProject.accessControl.UnLockProject();
                                  }
                               }
                               else
                                  thisProject.accessControl.BusyMessage(1);
                            }   
                            else
                               LMessage.Inform(printDialog, "You must specify the Print File name first");
                         }
                      });
                
          // Same file-name rule as Preview. It sets preview to false and calls Print directly.
          printButton = GUI_2.AddButton(dc, width - 110, depth - 50, 100, 25, "<html><u>P</u>rint<html>", 12, KeyEvent.VK_P, 
                                         new ActionListener() 
                                         {
                                            public void actionPerformed(ActionEvent ae) 
                                            { 
                                               if (!(thisProject.printOptions.printToCSVFile ||  thisProject.printOptions.exportToExcel || thisProject.printOptions.updateExel) || thisProject.printOptions.csvFileName.length() != 0)
                                               {
                                                  thisProject.printOptions.preview = false; 
                                                  Print();
                                               }
                                               else
                                                  LMessage.Inform(printDialog, "You must specify the Print File name first");
                                            }
                                         });
          
          // Closes the dialog without printing. Any options already changed stay in printOptions,
          // because the controls write to it immediately.
          GUI_2.AddButton(dc, 5, depth - 50, 100, 25, "Cancel", 12).addActionListener(new ActionListener() 
          { 
             public void actionPerformed(ActionEvent ae) 
             { 
                printDialog.dispose(); 
             } 
          });
          
          // Spans the width under the tabs: x 15, y 405, 470 wide.
          printToFilePanel = new JPanel(null);
          printToFilePanel.setBounds(15, 405, width - 30, 90);
          printToFilePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Print to File Options"));
          
             // Reacts on mouse release and reads the button's state at that point. A keyboard
             // toggle produces no mouse event, so it does not reach this listener.
             printToFile = GUI_2.AddRadioButton(printToFilePanel, 15, 15, 90, 20, "Print to File", 10, thisProject.printOptions.printToCSVFile );
             printToFile.addMouseListener(new MouseAdapter() 
                       {
                          public void mouseReleased(MouseEvent ae) 
                          { 
                             thisProject.printOptions.printToCSVFile = ((JRadioButton) ae.getSource()).isSelected();
                             if (thisProject.printOptions.printToCSVFile)
                             {
                                thisProject.printOptions.exportToExcel = false;
                                printToXLS.setSelected(thisProject.printOptions.exportToExcel);
                                thisProject.printOptions.updateExel = false;
                                updateXLS.setSelected(thisProject.printOptions.updateExel);
                             }
                          }
                       });
          
             // When selected, it clears the plain-file and update flags and buttons.
             printToXLS = GUI_2.AddRadioButton(printToFilePanel, 15, 40, 90, 20, "Print to XLS", 10, thisProject.printOptions.exportToExcel);
             printToXLS.addMouseListener(new MouseAdapter() 
                       {
                          public void mouseReleased(MouseEvent ae) 
                          { 
                             thisProject.printOptions.exportToExcel = ((JRadioButton) ae.getSource()).isSelected();
                             if (thisProject.printOptions.exportToExcel)
                             {
                                thisProject.printOptions.printToCSVFile = false;
                                printToFile.setSelected(thisProject.printOptions.printToCSVFile);
                                thisProject.printOptions.updateExel = false;
                                updateXLS.setSelected(thisProject.printOptions.updateExel);
                             }
                          }
                       });
          
             // When selected, it clears both the plain-file and new-workbook flags and buttons.
             updateXLS = GUI_2.AddRadioButton(printToFilePanel, 15, 65, 90, 20, "Update XLS", 10, thisProject.printOptions.updateExel);
             updateXLS.addMouseListener(new MouseAdapter() 
                       {
                          public void mouseReleased(MouseEvent ae) 
                          { 
                             thisProject.printOptions.updateExel = ((JRadioButton) ae.getSource()).isSelected();
                             if (thisProject.printOptions.updateExel)
                             {
                                thisProject.printOptions.printToCSVFile = false;
                                thisProject.printOptions.exportToExcel = false;
                                printToFile.setSelected(thisProject.printOptions.printToCSVFile);
                                printToXLS.setSelected(thisProject.printOptions.exportToExcel);
                             }
                          }
                       });
          
           // Independent of the three target buttons. It only records combinedExcel, read on mouse
           // release like them.
           combinedXLS = GUI_2.AddCheckBox(printToFilePanel, 200, 65, 200, 20, "Combine as ONE Worksheet", 10, thisProject.printOptions.combinedExcel);
           combinedXLS.addMouseListener(new MouseAdapter() 
                                        {
                                           public void mouseReleased(MouseEvent ae) 
                                           { 
                                              thisProject.printOptions.combinedExcel = ((JCheckBox) ae.getSource()).isSelected();
                                           }
                                        });

          // Shows the current target file. Making it unfocusable keeps the user from typing a
          // name; the File Name button is the only way to change it.
          csvFile = GUI_2.AddTextField(printToFilePanel, 100, 40, width - 150, 20, thisProject.printOptions.csvFileName, 10);
          csvFile.setFocusable(false);
          // Centred over the file field: 100 + (500 - 150) / 2 - 60 = 215.
          GUI_2.AddButton(printToFilePanel, 100 + (width - 150) / 2 - 60, 15, 120, 25, "File Name", 10).addActionListener(new ActionListener() 
          {   
             public void actionPerformed(ActionEvent ae) 
             {   
                // Makes sure the project's Documents folder exists before either chooser opens in
                // it.
                FileUtilities_2.CreateFolder(thisProject.JOBDR + "Documents");
                // For new output a save chooser is used, and .xls is appended unless the name
                // already ends in .xls, .xlsx or .xlsm. For example, costs becomes costs.xls,
                // while costs.xlsx is kept. Updating a workbook instead opens an existing xls,
                // xlsx or xlsm file.
                if (!thisProject.printOptions.updateExel)
                {
                  thisProject.printOptions.csvFileName = FileUtilities_2.ChooseSaveFile(thisProject.frame, thisProject.JOBDR + "Documents", "File Name", (FilenameFilter) null);
                  if (!(thisProject.printOptions.csvFileName.endsWith(".xls") || thisProject.printOptions.csvFileName.endsWith(".xlsx") || thisProject.printOptions.csvFileName.endsWith(".xlsm")))
                     thisProject.printOptions.csvFileName += ".xls";
                }
                else
                {                    
                   // Clears both column mappings on the project before a different workbook is
                   // chosen for update.
                   thisProject.sectionColumnMapping = thisProject.summaryColumnMapping = null;
                   thisProject.printOptions.csvFileName = FileUtilities_2.ChooseOpenFile(thisProject.frame, thisProject.JOBDR + "Documents", "xls,xlsx,xlsm");   
                }
                csvFile.setText(thisProject.printOptions.csvFileName);
             }
          });  
          
          // The file panel is added before the tab pane. In Swing, earlier-added children paint on
          // top, so the panel stays visible where it meets the bottom of the tabs.
          dc.add(printToFilePanel);
          dc.add(jtp);
          
          // Logo button placed at (50, 510) on the bottom area.
          button = GUI_2.AddButton(dc, 50, depth - 110, 120, 35, "<html>Select My Company Logo</html>", 9);
          button.setToolTipText("Click then select an Image from the File Navigator<br>OR<br>Click while holding down the ALT key to delete<br>the current image");
          // If a logo file already exists, the button shows it scaled to 120 x 35 in place of its
          // text and resizes to the icon. If that raises an exception, the text stays and the user
          // is told the file can't be used.
          if (new File(Global.myLogoFile).exists())
          {
             try
             {
                button.setText("");
                button.setIcon(GUI_2.CreateImageIcon(120, 35, Global.myLogoFile));  
                button.setSize(button.getIcon().getIconWidth(), (button.getIcon().getIconHeight()));       
             }
             catch (Exception ex) {LMessage.Inform("The file 'MyLogo' is not of the correct type and cannot be used");}
          }
          // Alt-click deletes the logo file. A plain click opens a chooser and copies the chosen
          // image over Global.myLogoFile. If nothing is chosen or the copy fails, the handler
          // returns before touching the button.
          button.addActionListener(new java.awt.event.ActionListener()
          {
             public void actionPerformed(ActionEvent e) 
             {
                if (GUI_2.IsAltDown(e))
                   FileUtilities_2.DeleteFile(Global.myLogoFile);
                else
                {
                   FilenameFilter fileFilter = new FilenameFilter() 
                   {
                      public boolean accept(File dir, String name)
                      {
                         // Accepts files ending in .png, .gif, .jpg or .jpeg, plus directories so
                         // the user can move between folders in the chooser.
                         if (name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".jpeg"))
                            return true;
                         else   
                         {
                            try 
                            {
                               // The directory test rebuilds the full path from the folder's
                               // canonical path. Any error from that lookup just makes the entry
                               // rejected.
                               if ((new File(dir.getCanonicalPath() + "/" + name).isDirectory()))
                                  return true;
                            }
                            catch (Exception ex) {}
                         }
                         return false;
                      }
                   };
                   String newlogo = FileUtilities_2.ChooseOpenFile(null, "", fileFilter);
                   if (newlogo.length() > 0)
                      if (FileUtilities_2.CopyFile(newlogo, Global.myLogoFile))
                      {}
                      else
                         return;
                   else
                      return;
                }
          
                button.setText("");
                button.setIcon(GUI_2.CreateImageIcon(120, 35, Global.myLogoFile));  
                button.setSize(button.getIcon().getIconWidth(), (button.getIcon().getIconHeight()));
             } 
          }); 
          button.setHorizontalAlignment(SwingConstants.CENTER); 
      
         // Centres the dialog on the project frame before it is shown.
         Utilities.PositionInFrame(thisProject.frame,printDialog);
        
         // Re-applying the stored orientation makes both radio buttons agree with
         // printOptions.landscape before the dialog appears.
         if (thisProject.printOptions.landscape)
            SetLandscape();
         else
            SetPortrait(); 

         // Special runs before General, so the print-to-file panel and Print button end up visible
         // as SetGeneralOptions leaves them, even if a cash-flow or Gantt report was the last
         // special choice.
         SetSpecialOptions();
         SetGeneralOptions();
        
         // Blocks here until the modal dialog is closed.
         printDialog.setVisible(true);
      } 
      catch (Exception ex) {VJClient.ExceptionError("Make Print Selection", ex, true);}
   }

   //------------------------------------------------------------------------------------------

   public void Print()
   {
      // Cash flow and the Gantt chart produce their output without pd, so they clear this flag and
      // pd is not closed.
      boolean continueWithprint = true;
      // Keeps the project's own resource table so the finally block can put it back after a cloned
      // copy is used below.
      TableData tempResources = thisProject.localResources.td;
      // This check runs before the dialog is hidden and before the try block. Returning here
      // leaves the dialog open for another attempt, and the cleanup in finally does not run.
      if (thisProject.includeVettingFlag && thisProject.vetting.HaveVSBeenAltered())
      {
         LMessage.Inform(thisProject.frame, "The Vetting Sheets have been altered and must be COLLECTED first");
         return;
      }
         
      // Hides the dialog and resets the status display without an abort button before the long
      // work starts.
      printDialog.setVisible(false);
      Constants.status.Reset();
      Constants.status.HideAbortButton();
      try
      {
         // Only for General-tab reports with CC breakdowns or markups. Distributions are collected
         // into a clone of the resource table, so the original rates and costs survive; finally
         // restores the original reference.
         if ((thisProject.printOptions.includeCCBreakdowns  || thisProject.printOptions.includeMarkups) && jtp.getSelectedComponent() == jpGeneral)  
         {
            thisProject.localResources.td = tempResources.Clone();    // Using temp copy to preserve original rates/costs
            thisProject.CollectDistributions();
         }
         
         Global.errorList.Clear();
         // The selected tab decides the report family. The choice is stored in generalReports,
         // which also picks the tab shown the next time the dialog opens.
         Component selectedComponent = jtp.getSelectedComponent();
         if (selectedComponent == jpSpecial)      
            thisProject.generalReports = false;
         else
            thisProject.generalReports = true;   
         // Closes the dialog for good; a later print needs a new MakeSelection.
         printDialog.dispose();
         thisProject.Notify("Preparing report");
         // With vetting on, distributions are collected and element details updated before any
         // report is built.
         if (thisProject.includeVettingFlag)
         {
            thisProject.Message(1, "Updating Element Details");
            thisProject.CollectDistributions();
            thisProject.UpdateElements(); 
         }

         // Landscape pairs 'L' with the detail font from printer defaults; portrait pairs 'P' with
         // the general font.
         char orientation; 
         Font font;
         if (thisProject.printOptions.landscape) 
         { 
            orientation = 'L'; 
            font = Global.estimatorDefaults.printerDefaults.detailFont;
         }
         else 
         {     
            orientation = 'P'; 
            font = Global.estimatorDefaults.printerDefaults.generalFont;
         }
         // A positive fatalErrorNumber stops printing before any document is created. The finally
         // block still restores the table, unlocks and hides the status.
         if (thisProject.fatalErrorNumber > 0)
         {
            Constants.status.Hide();
            LMessage.ImageInform(Constants.errorFlagFileName, "Fatal Errors must be corrected before Printing is allowed");
            return;
         }
         // The document is created with the chosen orientation, font and preview flag, and is then
         // handed to whichever report is selected.
         pd = new PrintDocument(thisProject, "", orientation, font, thisProject.printOptions.preview);
         // When updating a workbook, it is opened before any report writes into the document.
         if (pd.thisProject.printOptions.updateExel)
            pd.OpenWorkbook(thisProject.printOptions.csvFileName);
         if (thisProject.generalReports)
         {
            // Report numbers match the General radio buttons. A number with no case prints
            // nothing, but pd is still closed below if no fatal error occurred.
            switch (thisProject.printOptions.whichReport)
            {
               case 1   : thisProject.PrintSummary(pd);
                          break;
               case 2   : thisProject.PrintGeneralEstimate(pd);
                          break;   
               case 3   : thisProject.PrintSections(pd);
                          break;  
               // Bills of quantities are the only General report that turns on justifyText before
               // printing.
               case 4   : pd.justifyText = true;
                          thisProject.PrintBQSections(pd);  
                          break; 
            }
            // The status display is hidden after a General report; the Special branch leaves that
            // to the finally block.
            Constants.status.Hide();
         }
         else
         {   
            // Numbers match the Special radio buttons. Cash flow (5) and the Gantt chart (6) are
            // called without pd and clear continueWithprint.
            switch (thisProject.printOptions.whichSpecialReport)
            {  
               case 5   : thisProject.PrintCashFlow(false); continueWithprint = false;
                          break;
               case 1   : thisProject.PrintResourceLibrary(pd);
                          break;
               case 2   : thisProject.PrintComposites(pd);
                          break;            
               case 3   : thisProject.PrintRCUsage(pd);
                          break;  
               case 4   : thisProject.PrintUncompletedItems(pd);
                          break;
               case 6   : thisProject.PrintGanttChart(); continueWithprint = false;
                          break;
            }
         }
         // Shows any collected error warnings, whether or not the document is closed next.
         thisProject.ShowErrorWarning(thisProject.frame);
         // pd is closed only when the report used it and Global.errorList reports no fatal error.
         // For example, cash flow skips the close, and so does a General report that logged a
         // fatal error.
         if (continueWithprint && !Global.errorList.FatalError(false))
            pd.Close();
      }   
      catch (Exception ex) 
      {
         // Exceptions from any report are reported here. The finally block still runs, so the
         // table is restored and the project unlocked.
         VJClient.ExceptionError("Print Failed", ex, true);
      }
      finally  
      {
         // Runs after every path inside the try, including the fatal-error return. It restores the
         // original resource table, calls UnLockProject, hides the status, ends the notification
         // and runs garbage collection.
         thisProject.localResources.td = tempResources;
         thisProject.UnLockProject();
         Constants.status.Hide();
         thisProject.EndNotify();
         Utilities.CollectGarbage();
      }
   }

//--------------------------------------------------------------------------------------------------

   public void SetGeneralOptions()
   {
      // Makes the General tab match whichReport, detailFlag and enhancedFormat. It first re-syncs
      // paired checkboxes from the project flags, then sets visibility report by report, then
      // picks one of the two options panels. For example, report 2 with detailFlag true hides
      // cbEF, shows cbCC, cbDFBSU and cbDFSD, and shows the detailed panel.
      try
      {
         // Restores the file panel and Print button that SetSpecialOptions may have hidden for
         // cash flow or the Gantt chart.
         printToFilePanel.setVisible(true);
         printButton.setVisible(true); 
         // Copies shared flags onto every checkbox showing them, so twins changed on the other
         // panel display the same value.
         cbIM.setSelected(thisProject.printOptions.includeMarkups);
         cbDFIM.setSelected(thisProject.printOptions.includeMarkups);
         cbEOHD.setSelected(thisProject.excludeOHDistributions);
         cbDFEOHD.setSelected(thisProject.excludeOHDistributions); 
         cbERC.setSelected(thisProject.excludeRates);
         cbSD.setSelected(thisProject.printOptions.includeWorkupDimensions);
         cbEF.setSelected(thisProject.printOptions.enhancedFormat);
         cbDFSD.setSelected(thisProject.printOptions.includeWorkupDimensions);
         
         // Enhanced format is offered only outside detailed format.
         if (thisProject.printOptions.detailFlag) cbEF.setVisible(false); else cbEF.setVisible(true);
         // The BQ button is hidden here and turned back on only by the report 4 case.
         jpBQOptions.setVisible(false);
         
         switch (thisProject.printOptions.whichReport)
         {
            // Reports 2 and 3 share one case. In detailed format they reveal the detail extras,
            // with the composite checkboxes following includeWUS. Show Dimensions, Detailed Format
            // and Exclude Rates are shown in either format.
            case 3:
            case 2: if (thisProject.printOptions.detailFlag)  
                    {
                       cbCC.setVisible(true); 
                       cbDFEC.setVisible(thisProject.printOptions.includeWUS);
                       cbDFSEC.setVisible(thisProject.printOptions.includeWUS);
                       cbDFBSU.setVisible(true);
                       cbDFSD.setVisible(true);  
                    }
                    cbSD.setVisible(true);
                    cbDF.setVisible(true);
                    cbERC.setVisible(true);
                    break;
            // The summary hides Show Dimensions when not detailed. In detailed format it shows the
            // markup, OH and CC options but hides the composite, dimension and bill-only extras.
            case 1: if (!thisProject.printOptions.detailFlag)                        
                    {
                       cbSD.setVisible(false);
                    }
                    else  
                    {
                       cbDFIM.setVisible(true);
                       cbDFEOHD.setVisible(true);
                       cbCC.setVisible(true);
                       cbDFEC.setVisible(false);
                       cbDFSEC.setVisible(false);
                       cbDFSD.setVisible(false);  
                       cbDFBSU.setVisible(false);
                    }  
                    cbDF.setVisible(true);
                    cbERC.setVisible(true);
                    break;
                   
            // Report 4 hides the format, CC and dimension checkboxes and always shows the general
            // panel with the BQ button. It returns early, so neither the detailFlag panel choice
            // nor the enhanced-format rule below applies.
            case 4: cbDF.setVisible(false);
                    cbEF.setVisible(false);
                    cbCC.setVisible(false);
                    cbSD.setVisible(false); 
                    cbDFSD.setVisible(false);
                    cbERC.setVisible(true);
                    detailEstimateOptions.setVisible(false);
                    generalEstimateOptions.setVisible(true);  
                    jpBQOptions.setVisible(true);
                    printDialog.repaint();
                    return;
         }
         
         // For reports other than 4, detailFlag alone picks which options panel is visible.
         if (thisProject.printOptions.detailFlag) 
         {
            generalEstimateOptions.setVisible(false);
            detailEstimateOptions.setVisible(true);
         }
         else    
         {
            detailEstimateOptions.setVisible(false);
            generalEstimateOptions.setVisible(true);
         }
         
         // Enhanced format hides the CC breakdown checkbox after the switch, overriding the cases
         // that showed it.
         if (thisProject.printOptions.enhancedFormat) cbCC.setVisible(false);
      
         printDialog.repaint();
      }
      catch (Exception e) {VJClient.ExceptionError("Set Genral Options failed", e, true);}
   }
    
   //---------------------------------------------------------------------------------------------     
    
   public void SetPortrait()
   {
      // Sets both buttons explicitly and stores the result, so the controls and
      // printOptions.landscape agree.
      portraitButton.setSelected(true);
      landscapeButton.setSelected(false);
      thisProject.printOptions.landscape = false;
   }
    
   //---------------------------------------------------------------------------------------------   
    
   public void SetLandscape()
   {
      // Landscape counterpart of SetPortrait; it sets both buttons and the stored option.
      portraitButton.setSelected(false);
      landscapeButton.setSelected(true);
      thisProject.printOptions.landscape = true;
   }
    
   //-----------------------------------------------------------------------------------------------      
    
   public void SetSpecialOptions()
   {
      // Starts from a baseline: every special option checkbox, the file panel and the Print button
      // are visible, and the cash-flow panel is hidden. The switch then hides what the chosen
      // report does not use.
      cfOptionsPanel.setVisible(false);
      printToFilePanel.setVisible(true);
      printButton.setVisible(true);
      cbOUR.setVisible(true);
      cbIRL.setVisible(true);
      cbRICO.setVisible(true);
      cbICCL.setVisible(true);
      cbISubCCL.setVisible(true);
      cbICL.setVisible(true);
      cbSIC.setVisible(true);
            
      // Example: report 3 keeps all baseline checkboxes and shows both the options and section
      // panels. Report 4 shows only the section panel.
      switch (thisProject.printOptions.whichSpecialReport)  
      {
         // The composite details report keeps the options panel visible but hides every checkbox
         // inside it.
         case 2         : cbIRL.setVisible(false);
                          cbRICO.setVisible(false);
                          cbICCL.setVisible(false);
                          cbISubCCL.setVisible(false);
                          cbICL.setVisible(false);
                          cbOUR.setVisible(false);
                          cbSIC.setVisible(false);
                          specialEstimateOptions.setVisible(true);  
                          break;
                
         case 3         : specialEstimateOptions.setVisible(true);
                          isSpecial.setVisible(true); 
                          break;
         case 4         : specialEstimateOptions.setVisible(false);
                          isSpecial.setVisible(true); 
                          break;
         // Cash flow hides the file panel and Print button and shows its own panel. It has no
         // break, so it falls into default, which also hides the options and section panels.
         case 5         : printToFilePanel.setVisible(false);
                          cfOptionsPanel.setVisible(true); 
                          printButton.setVisible(false);
         // The default case covers report 1 and any number without a case: options and section
         // panels are hidden, while the baseline file panel and Print button stay.
         default        : specialEstimateOptions.setVisible(false);
                          isSpecial.setVisible(false); 
                          break;
         // The Gantt chart hides all panels and the Print button, leaving Preview as the way to
         // produce it.
         case 6         : printToFilePanel.setVisible(false);
                          printButton.setVisible(false);
                          specialEstimateOptions.setVisible(false);
                          isSpecial.setVisible(false); 
                          break;
         case 7         : printToFilePanel.setVisible(false);
                          printButton.setVisible(false);
                          specialEstimateOptions.setVisible(false);
                          isSpecial.setVisible(false);
                          customReportPanel.setVisible(true);
      }
            
      // Repaints once after all visibility changes.
      printDialog.repaint();
   }

   //---------------------------------------------------------------------------------------------  
    
   public void SetGeneralSelectedRadioButton(ActionEvent ae)
   {
      // Exclusivity is done by hand here: the previous button is cleared and the event's source
      // becomes current. This needs currentGeneral to be non-null and the source to be a
      // JRadioButton; otherwise it throws.
      currentGeneral.setSelected(false);
      currentGeneral = (JRadioButton) ae.getSource();
      currentGeneral.setSelected(true); 
   }

   //=============================================================================================
    
   public void SetSpecialSelectedRadioButton(ActionEvent ae)
   {
      // Same hand-made exclusivity for the Special tab, with the same non-null and JRadioButton
      // requirements.
      currentSpecial.setSelected(false);
      currentSpecial = (JRadioButton) ae.getSource(); 
      currentSpecial.setSelected(true);
   }
    
   //=============================================================================================

   public void SetupPageLayout()
   {
   }
   
//-------------------------------------------------------------------------------------------------------
   
}
