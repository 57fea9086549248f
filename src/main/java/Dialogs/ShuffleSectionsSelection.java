/*
 * Shows a modal dialog where the user chooses how to shuffle the selected Sections. The choices
 * are to copy or move items keyed by a chosen code column, or to build a new project grouped by up
 * to three code-group columns. The constructor first loads the first selected Section whose table
 * opens and uses its column list to fill the combo boxes. It then builds the window and blocks on
 * setVisible until Cancel or Shuffle disposes it. Listeners write each choice into public fields,
 * which the caller reads after construction returns.
 */
package Dialogs;

import Common.Constants;
import Common.Convert;
import Common.LMessage;

import GUI.GUI_2;

import General.Global;

import Project.Project_2;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import lwst.TableData;

public class ShuffleSectionsSelection
  { public
    Project_2                thisProject;

    public  JDialog        d;
    public  Container      c;
    /**
     * width and depth size the null-layout dialog. shuffleType becomes 1 only when New Project was
     * chosen. sectionForCodeDescriptions holds the index picked in the lookup Section list, and
     * stays -1 while none is picked.
     */
    public  int            width  = 270,
                           depth  = 255,
                           shuffleType = 0,
                           sectionForCodeDescriptions = -1;
  public JPanel codeGroups;
    public  JLabel         shuffleColumnLabel;
    public  JRadioButton   copyButton,
                           moveButton,
                           newProject;
    public  JButton        shuffleButton;
    public  JComboBox      shuffleColumn,
                           cg1,
                           cg2,
                           cg3;
    public  JCheckBox      onlyCodedItems,
                           detailed,
                           exploded;
    public  Vector         columnList;
    public  boolean        clearDestinations  = false,
                           copyMode           = true,
                    result             = false,
                    ignoreUncodedItems = false;
    public  String         shuffleColumnName,
                           cgname1 = "",
                           cgname2 = "",
                           cgname3 = "";


    public ShuffleSectionsSelection(Project_2 proj, boolean useCodeGroup1, boolean useCodeGroup2, boolean useCodeGroup3)
    { thisProject = proj;
      // Element numbers are the selected table row plus one, so the scan starts at the first
      // selected row.
      int element = thisProject.editSectionList.table.getSelectedRow() + 1,
          firstElement = element;
      TableData ews;
      // find the first selected Section that has data
      for (; !(ews = new TableData(thisProject.ElementFileName(element))).success
             && element < firstElement + thisProject.editSectionList.table.getSelectedRowCount(); element++)
        ;

      if (ews.success)
      { columnList = Convert.StringListToVector(ews.cp.ColumnList());
        if (columnList.indexOf("CC") < 0)
            columnList.insertElementAt("CC", 0);
        if (columnList.indexOf("RC") < 0)
            columnList.insertElementAt("RC", 0);
        columnList.insertElementAt("", 0);

        thisProject   = proj;
        // The dialog is modal, so setVisible below does not return until a button disposes it.
        d  = new JDialog(proj.frame, "Shuffle Sections Options", true);
        d.setLayout(null);
        // With depth 255 the dialog is 300 pixels tall while the buttons end at 270, which leaves
        // room for the window frame.
        d.setSize(width, depth+45);
        d.setResizable(false);
        d.setLocationRelativeTo(proj.frame);
        c = d.getContentPane();

        GUI_2.AddLabel(c, 10, 20, 80, 20, "Shuffle Mode", 10);
        copyButton   = GUI_2.AddRadioButton(c, (width - 100) / 2, 20, 100, 20, "Copy Items",  10, copyMode);
        // Copy and Move hide the code-group combos and restore the shuffle column combo. They
        // re-enable Shuffle only if a real column is already chosen.
        copyButton  .addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent ae)
          { copyMode = true;
            copyButton.setSelected(true);
            moveButton.setSelected(false);
            newProject.setSelected(false);
            // newProject was just deselected, so this always hides the Detailed box.
            detailed.setVisible(newProject.isSelected());
            shuffleColumn.setVisible(true);
            shuffleButton.setEnabled(shuffleColumn.getSelectedIndex() > 0);
            shuffleColumn.setEnabled(true);
            cg1.setVisible(false);
            cg2.setVisible(false);
            cg3.setVisible(false);
          } } );

        moveButton   = GUI_2.AddRadioButton(c, (width - 100) / 2, 40, 100, 20, "Move Items",  10, !copyMode);
        moveButton  .addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent ae)
          { copyMode = false;
            copyButton.setSelected(false);
            moveButton.setSelected(true);
            shuffleButton.setEnabled(shuffleColumn.getSelectedIndex() > 0);
            newProject.setSelected(false);
            shuffleColumn.setVisible(true);
            shuffleColumn.setEnabled(true);
            cg1.setVisible(false);
            cg2.setVisible(false);
            cg3.setVisible(false);
          } } );

        newProject   = GUI_2.AddRadioButton(c, (width - 100) / 2, 60, 100, 20, "New Project", 10, false);
        // New Project needs no shuffle column, so Shuffle is enabled at once and only the
        // code-group combos the caller allowed are shown.
        newProject  .addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent ae)
          { copyMode = false;
            copyButton.setSelected(false);
            moveButton.setSelected(false);
            newProject.setSelected(true);
            shuffleColumn.setVisible(false);
            shuffleButton.setEnabled(true);
            cg1.setVisible(useCodeGroup1);
            cg2.setVisible(useCodeGroup2);
            cg3.setVisible(useCodeGroup3);
            // doClick toggles Exploded and fires its listener, which then sets Detailed to the
            // opposite state.
            exploded.doClick();
          } } );

        detailed = GUI_2.AddCheckBox(c, newProject.getX() + 40, 80, 100, 20, "Detailed", 10, false);
        // Detailed and Exploded act as a pair: ticking either one sets the other to the reverse.
        detailed.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent ae)
          { exploded.setSelected(!((JCheckBox)ae.getSource()).isSelected()); }});
        exploded = GUI_2.AddCheckBox(c, newProject.getX() + 40, 100, 100, 20, "Exploded", 10, false);
        exploded.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent ae)
          { detailed.setSelected(!((JCheckBox)ae.getSource()).isSelected()); }});


        shuffleColumnLabel = GUI_2.AddLabel(c, 10, 125, width - 20, 20, "Which Column(s) contain the Shuffle Code(s)", detailed.getFont());
        shuffleColumn      = GUI_2.AddComboBox(c, 10, 140, width - 20, 25, columnList, 0);
        // shuffleColumnName keeps the last non-blank pick; choosing the blank entry only disables
        // Shuffle.
        shuffleColumn.addActionListener(new ActionListener()
          { public void actionPerformed(ActionEvent ae)
            { int index = shuffleColumn.getSelectedIndex();
              if (index > 0)
                {   shuffleColumnName = (String) shuffleColumn.getItemAt(index);
                    shuffleButton.setEnabled(true);
                }
              else
                    shuffleButton.setEnabled(false); } });
        cg1 = GUI_2.AddComboBox(c, 5, 140, 80, 25, columnList, 0);
        cg1.setFont( Constants.buttonFont);
        cg1.setVisible(false);
        // Picking the blank entry disables this combo, and cgname1 keeps whatever it last held.
        cg1.addActionListener(new ActionListener()
          { public void actionPerformed(ActionEvent ae)
            { int index = cg1.getSelectedIndex();
              if (index > 0)
                { cgname1 = (String) cg1.getItemAt(index);
                  cg1.setEnabled(true); }
              else
                    cg1.setEnabled(false); } });
        cg2 = GUI_2.AddComboBox(c, 140, 85, 80, 25, columnList, 0);
        cg2.setFont( Constants.buttonFont);
        cg2.setVisible(false);
        cg2.addActionListener(new ActionListener()
          { public void actionPerformed(ActionEvent ae)
            { int index = cg2.getSelectedIndex();
              if (index > 0)
                { cgname2 = (String) cg2.getItemAt(index);
                  cg2.setEnabled(true); }
              else
                    cg2.setEnabled(false); } });
        cg3 = GUI_2.AddComboBox(c, 170, 140, 80, 25, columnList, 0);
        cg3.setFont( Constants.buttonFont);
        cg3.setVisible(false);
        cg3.addActionListener(new ActionListener()
          { public void actionPerformed(ActionEvent ae)
            { int index = cg3.getSelectedIndex();
              if (index > 0)
                { cgname3 = (String) cg3.getItemAt(index);
                  cg3.setEnabled(true); }
              else
                    cg3.setEnabled(false); } });
        onlyCodedItems = GUI_2.AddCheckBox(c, 60, 170, 200, 20, "Ignore Uncoded Items", 9, ignoreUncodedItems);
        // This toggles the flag rather than reading the box, so the box must start in the same
        // state as ignoreUncodedItems, as it does here.
        onlyCodedItems.addActionListener(new ActionListener()
          { public void actionPerformed(ActionEvent ae)
            { ignoreUncodedItems = !ignoreUncodedItems; } });
        GUI_2.AddLabel(c, 10, 195, width-20, 12, "Use following Section to lookup Group descriptions", 10)
          .setHorizontalAlignment(JLabel.CENTER);
        // The combo starts with no selection, and each chosen index is copied straight into
        // sectionForCodeDescriptions.
        final JComboBox ss = GUI_2.AddComboBox(c, 10, 210, width - 20, 25, proj.CreateSectionList(), -1);
        ss.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent ae)
              { sectionForCodeDescriptions = ss.getSelectedIndex(); } } );

        JButton cancel    = GUI_2.AddButton(c, 10, depth-15, 120, 30, "Cancel", 12);
                cancel.addActionListener(new ActionListener()
          { public void actionPerformed(ActionEvent ae)
            { result = false;
              d.dispose(); } } );

        shuffleButton = GUI_2.AddButton(c, width - 130, depth-15, 120, 30, "Shuffle", 12);
        // Shuffle stays disabled until a real column or New Project is chosen.
        shuffleButton.setEnabled(false);
                shuffleButton.addActionListener(new ActionListener()
          { public void actionPerformed(ActionEvent ae)
            { result = true;
              d.dispose(); } } );

        d.setVisible(true);
        // Runs after the modal dialog closes, whichever way it was closed.
        if (newProject.isSelected())
            shuffleType = 1; }
      else
      { LMessage.Inform(Global.mainWindow, "Selection contains no Sections with data for shuffling");
        result = false; }
      return; } }
