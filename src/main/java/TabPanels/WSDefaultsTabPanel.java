/*
 * Builds a button panel of worksheet-settings actions tied to one LTable and its project: colours
 * and fonts, column parameters, saving and applying defaults, function keys, column auto-resize
 * and cell height. The constructor creates a MenuPanel and adds each button through
 * GUI_2.AddTitledIcon. Most listeners first refuse to act while the project is locked, and the
 * structural ones also require the table to be modifiable. The structure buttons and the
 * auto-resize toggle appear only when Global.CanModifyWorksheetStructure() is true, while the
 * function-key and cell-height buttons are always added. dispose drops the table reference and the
 * panel.
 */
package TabPanels;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import Dialogs.EditColumnParameters;

import GUI.GUI_2;

import General.Global;
import General.VJClient;

import Project.ApplyColumnSettings;
import Project.Project_2;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;

import lwst.LTable;
import lwst.Undo;

/** control panel for the worksheet Defaults tab */
public class WSDefaultsTabPanel {
    
    /**
     * Public so the owner can place the panel; set to null by dispose, after which it must not be
     * used.
     */
    public MenuPanel dataPanel;
    /**
     * Kept only so dispose can release it; the listeners use the constructor's ltable parameter
     * directly.
     */
    LTable thisTable;
    String colName = "";
    JButton resizeColumnButton;
    JButton toggleCellHeightButton=null;
    String resizeButtonName;
    /**
     * The four icons are loaded from Global.images when the object is created and scaled smoothly
     * to Constants.iconSize square; they are swapped onto the toggle buttons as their state
     * changes.
     */
    Icon adjustCellHeightOff = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Global.images + "ToggleMLDisplayOff.png").getScaledInstance(Constants.iconSize, Constants.iconSize, java.awt.Image.SCALE_SMOOTH));
    Icon adjustCellHeightOn = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Global.images + "ToggleMLDisplayOn.png").getScaledInstance(Constants.iconSize, Constants.iconSize,java.awt.Image.SCALE_SMOOTH));
    ActionListener resize;
    Icon resizeOn = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Global.images+"AutoResizeOn.png").getScaledInstance(Constants.iconSize, Constants.iconSize,java.awt.Image.SCALE_SMOOTH));
    Icon resizeOff = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Global.images+"AutoResizeOff.png").getScaledInstance(Constants.iconSize, Constants.iconSize,java.awt.Image.SCALE_SMOOTH));
    
 /**
  * Only prints a debug message when Constants.debugMode is set; any exception is swallowed so
  * super.finalize still runs.
  */
 @Override
    protected void finalize() throws Throwable {   
      try
      {
       if (Constants.debugMode) System.out.println("Finalizing WSDefaultsTabPanel ");
      }
      catch (Exception e) {}
      finally
      {
       super.finalize();
      }
    }

    /* ------------------------------------------------
    **
    ** dispose
    **
    ** ------------------------------------------------
    */

    public void dispose()
    {    
     // Any exception during teardown is passed to VJClient.ExceptionError rather than thrown to
     // the caller.
     try
     {
      thisTable=null;

      // The panel is disposed before its reference is cleared, because after dataPanel=null it can
      // no longer be reached.
      if (dataPanel != null) dataPanel.dispose();
      
      dataPanel=null;
    
      Utilities.DisposeClass(getClass());
     }
    catch(Exception e){VJClient.ExceptionError("dispose()",e);}
    }

    /** control panel for Defaults tab */
    public WSDefaultsTabPanel(Project_2 thisProject, LTable ltable)
    {
        // Each AddTitledIcon call appends to this panel, so the buttons appear in the order they
        // are added below.
        dataPanel = new MenuPanel();
        dataPanel.setBackground(Global.buttonDeselectedColour);
        
        thisTable = ltable;
       
        // Without structure-modify rights the panel gets only the function-key and cell-height
        // buttons.
        if (Global.CanModifyWorksheetStructure())
        {
        
        GUI_2.AddTitledIcon(dataPanel, 0, 0, 40,
                        Global.images + "Colour.gif", "Edit \\Colours/Fonts",
                        Global.chooseWSAttributesMessage, KeyEvent.VK_C,Global.buttonDeselectedColour,
                        new ActionListener() {
                         @Override
                         public void actionPerformed(ActionEvent ae) {

                            // A locked project blocks attribute editing with a message instead of
                            // silently doing nothing.
                            if (thisProject.isLocked) {
                                LMessage.Inform("Unlock the Project First");
                                return;
                            }
                            
                                // The chosen attributes are applied to the window straight away,
                                // then the window is raised and the table refocused so keyboard
                                // input returns to the sheet.
                                ltable.ChooseWSAttributes();
                                ltable.SetWindowAttributes();
                           
                             ltable.lwindow.toFront();
                             ltable.table.requestFocusInWindow();                                                    
                         }
                     });
       
        // column Parameters
        // ----------------

        GUI_2.AddTitledIcon(dataPanel, 0,0,50, Global.images + "EditColumnParameters.gif","\\Modify Structure",
                "Edit Column Parameters", KeyEvent.VK_M,Global.buttonDeselectedColour,
                        new ActionListener() {
                         @Override
                         public void actionPerformed(ActionEvent ae) {
                                 
                                    // Checks run in order: the lock first, then modifiability,
                                    // then column selection. Each failure shows its own message
                                    // and returns.
                                    if ( thisProject.isLocked) {
                                                LMessage.Inform("Unlock the Project First");
                                                return;
                                            }
                                      if (!ltable.td.btd.modifiable)
                                            {
                                                LMessage.NotModifiable(ltable);return;
                                            }
                            
                                    // The table is marked altered before the selection check, so
                                    // this happens even when the action then stops for lack of a
                                    // column.
                                    ltable.td.SetAsAltered();
                            
                                    // JTable.getSelectedColumn returns -1 when no column is
                                    // selected, and the dialog needs a real column index.
                                    if (ltable.table.getSelectedColumn() == -1)
                                    {
                                        LMessage.Inform(dataPanel,"Must select a column first");
                                        return;
                                    }
                            
                                    // A worksheet-level undo snapshot is taken before the dialog
                                    // opens, so the edits it makes can be undone as one step.
                                    ltable.SaveForUndo(Undo.WORKSHEET);
                            
                                    // Passes the selected column's index in view order, as JTable
                                    // reports it.
                                    new EditColumnParameters(thisProject, ltable, ltable.table.getSelectedColumn());
                            
                                    ltable.table.requestFocusInWindow();
                         }
                    });
       
        // save WS defaults
        // ----------------
        GUI_2.AddTitledIcon(dataPanel, 0, 0,50, 
                    Global.images + "SaveWSDefaults.gif", "\\Set as Default",
                        "Make this WS Settings the Defaults", KeyEvent.VK_S,Global.buttonDeselectedColour,
                        new ActionListener() {
                         @Override
                         public void actionPerformed(ActionEvent ae) {

                            // Unlike the other structure buttons, an unmodifiable table does not
                            // refuse outright here. The user may still proceed by entering the
                            // project password, with the prompt placed at the current mouse
                            // position.
                            if ( thisProject.isLocked)
                                    { 
                                        LMessage.Inform("Unlock the Project First");
                                        return;
                                    }
                            if (!ltable.td.btd.modifiable &&
                                !thisProject.ValidateProjectPassword(
                                (Component)ae.getSource(), MouseInfo.getPointerInfo().getLocation()))
                                    { 
                                        return;
                                    }
                            
                            colName = ltable.tableModel.getColumnList();

                            // Stores this worksheet's current settings as the defaults.
                            ltable.SaveAsDefaults();
                         }
                    });

            // apply WS defaults
            // -----------------
            GUI_2.AddTitledIcon(dataPanel,0, 0, 50, Global.images + "ApplyWorksheetSettings.gif","\\Apply Settings",
                   "Apply these Settings to Other Worksheets", KeyEvent.VK_A,Global.buttonDeselectedColour,
                        new ActionListener() {
                         @Override
                         public void actionPerformed(ActionEvent ae) {
 
                             // Same lock and modifiable guards as column editing; the actual
                             // copying to other worksheets is done by the ApplyColumnSettings
                             // object.
                             if ( thisProject.isLocked) {
                                             LMessage.Inform("Unlock the Project First");
                                             return;
                                         }
                                   if (!ltable.td.btd.modifiable)
                                         {
                                             LMessage.NotModifiable(ltable);return;
                                         }
                            
                             new ApplyColumnSettings(thisProject, ltable);
                         }
                    });
        }
        // Has no lock or modifiable check, so function keys can be programmed even on a locked
        // project. The table is refocused after the editor closes.
        GUI_2.AddTitledIcon(dataPanel,0,0,50,Global.images+"EditFunctionKeys.gif","\\Program FKey",
                 "Program the Function Keys",KeyEvent.VK_P,Global.buttonDeselectedColour,
                new ActionListener()
                {
                   @Override
                   public void actionPerformed(ActionEvent ae)
                   {
                       Constants.fkeys.Edit((ltable));
                       ltable.table.requestFocusInWindow();
                   }
                });
        // The auto-resize toggle shares the same permission test as the structure buttons.
        if (Global.CanModifyWorksheetStructure())
        {
       // auto resize
        // -----------
        resizeColumnButton = GUI_2.AddTitledIcon(dataPanel, 0, 0,50,
                             null,"Auto \\Resize", "Toggle Mode to Resize Columns to Fit",
                        KeyEvent.VK_R,Global.buttonDeselectedColour,
                        new ActionListener() {
                         @Override
                         public void actionPerformed(ActionEvent ae) {
                                    // The mode is read before the lock test. When locked, the
                                    // method returns without changing the mode or the icon.
                                    int mode = ltable.td.ds.tableResizeMode;
                                    
                                    if (thisProject.isLocked) return;

                                    // Any mode other than AUTO_RESIZE_OFF counts as on. For
                                    // example, AUTO_RESIZE_ALL_COLUMNS becomes OFF with resizeOff,
                                    // and OFF becomes ALL_COLUMNS with resizeOn.
                                    if (mode == JTable.AUTO_RESIZE_OFF) {
                                        mode = JTable.AUTO_RESIZE_ALL_COLUMNS;
                                        resizeColumnButton.setIcon(resizeOn);
                                    }
                                    else {
                                        mode = JTable.AUTO_RESIZE_OFF;
                                        resizeColumnButton.setIcon(resizeOff);
                                    }
                                    // The new mode is stored in the table's settings and also
                                    // applied to the live JTable, so the saved value and the
                                    // display stay in step.
                                    ltable.td.ds.tableResizeMode = mode;
                                    ltable.table.setAutoResizeMode(mode);

                                    ltable.td.SetAsAltered();
                        }
                    });
                 // clicking twice leaves the mode unchanged but sets the matching icon
                 resizeColumnButton.doClick();
                 // This relies on the icon being set inside the listener. If the project is
                 // locked, both clicks return early and the button keeps its null icon.
                 resizeColumnButton.doClick();
        }
        // toggle cell height
        // -----------------

        toggleCellHeightButton = GUI_2.AddTitledIcon(dataPanel, 0, 0, 50,Global.images + "ToggleMLDisplayOff.png",
                        "Cell \\Height", "Increase/Decrease Cell Height", KeyEvent.VK_H,Global.buttonDeselectedColour,
                        new ActionListener() {
                         @Override
                         public void actionPerformed(ActionEvent ae) {

                                    // A locked project leaves both the cell height and the icon
                                    // unchanged.
                                    if (thisProject.isLocked) return;
                                    
                                    // The table flips its own adjustCellHeight flag. The icon is
                                    // then chosen from that flag rather than tracked here, so it
                                    // cannot drift from the table's state.
                                    ltable.ToggleCellHeight();

                                    if (ltable.td.ds.adjustCellHeight)
                                         toggleCellHeightButton.setIcon(adjustCellHeightOn);
                                    else
                                         toggleCellHeightButton.setIcon(adjustCellHeightOff);

                                    ltable.table.requestFocusInWindow();
                         }
                    });
        // Two toggles restore the original cell height while leaving the icon set from
        // adjustCellHeight, like the double click on the resize button.
        toggleCellHeightButton.doClick();
        toggleCellHeightButton.doClick();
        
                // finish
        dataPanel.setVisible(true);
       

    }


}
