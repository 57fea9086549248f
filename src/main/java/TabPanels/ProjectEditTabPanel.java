/*
 * Builds the project editing toolbar: a MenuPanel of titled icon buttons, each handing one editing
 * task to the project or to a helper such as ProcessAccountCodes or SearchProject. Several buttons
 * refuse to act while proj.isLocked is set. The Library button has two routes. A plain click opens
 * the resource library editor through a synthetic mouse event, and a Ctrl-click restores the
 * resources file from a timed backup. The GCF button is added only when Global.GCFEnabled is set.
 */
package TabPanels;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;
import GUI.TitledButton;

import General.Global;

import Project.ProcessAccountCodes;
import Project.Project_2;
import Project.SearchProject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("FieldCanBeLocal")
public class ProjectEditTabPanel
{
   public MenuPanel dataPanel;
   /**
    * Built directly rather than through GUI_2, so its colours, visibility and adding to the panel
    * are done by hand at the end of the constructor.
    */
   public TitledButton editColours;
   /**
    * Kept as a field, not a local, so the anonymous listeners can refer to the Library button once
    * it is assigned.
    */
   public JButton b;

   public ProjectEditTabPanel(final Project_2 proj)
   {
      int startPosition = 0;
      dataPanel = new MenuPanel();
      dataPanel.setBackground(Global.buttonDeselectedColour);
      // Spans the screen width less 5 pixels on each side: on a 1920-wide screen it is 1910 wide,
      // starting at x 5.
      dataPanel.setBounds(5, 40, Global.screenWidth-10, 100);

      // PROJECT EDITING TOOLS
      GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images+"EditSectionList.gif", "\\Names", "Edit Section List", (int)'N',
            Global.buttonDeselectedColour, new ActionListener(){
         public void actionPerformed(ActionEvent ae)
         {
            proj.EditSectionList();
         }
      });

      b = GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images+"EditRCL.gif", "\\Library", "Edit Resource Library",
            (int)'L', Global.buttonDeselectedColour, new ActionListener(){
         public void actionPerformed(ActionEvent ae)
         {
            // Passes a synthetic single-click event from b, placed at the button's bottom-right
            // corner and carrying the action's time and modifiers.
            proj.EditResourceLibrary(new MouseEvent(b,
                  MouseEvent.MOUSE_CLICKED, ae.getWhen(), ae.getModifiers(), b.getX() + b.getWidth(),
                  b.getY() + b.getHeight(), 1, false));
         }
      });
      b.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent me)
         {
            // Only Ctrl-clicks take the revert route; plain clicks do nothing in this listener.
            if(me.isControlDown())
            {
               if(proj.isLocked)
               {
                  LMessage.Inform("Unlock the Project First");
               }
               else
               {
                  if(LMessage.Confirm(proj.frame, "You have chosen to REVERT to a previous BACKUP<br>of Your Resource Library.<br>Continue?"))
                  {
                     // The chooser is seeded with the timed backup path for this job's Resources
                     // file. The chosen file is copied over the path that SetProjectFileName
                     // returns for Resources, and an empty name skips the copy.
                     String fname = FileUtilities_2.ChooseFile(Utilities.GetParentLWindow(dataPanel),
                           proj.JOBDR+"TimedBackup/"+proj.jobCode+".Resources", (FileFilter)null);
                     if(fname.length()>0)
                     {
                        if(FileUtilities_2.CopyFile(fname, proj.SetProjectFileName("Resources")))
                        {
                           LMessage.Inform(dataPanel, "REVERT was Successful");
                        }
                        else
                        {
                           LMessage.Inform(dataPanel, "Unable to Restore the Backup<br>Try again");
                        }
                        proj.editSectionList.DefaultCursor();
                     }
                  }
               }
            }
         }
      });

      if(Global.GCFEnabled)
      {
         GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images+"GCFLookUp.gif", "GCF LookUp", "\\Gantt/Cash Flow Look Up Data",
               (int)'G', Global.buttonDeselectedColour, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               proj.EditGCFLookUp();
            }
         });
      }

      GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images+"MakeProjectTemplate.gif",
            "SaveAs \\Template", "Make \\Template from this Project", (int)'T',
            Global.buttonDeselectedColour, new ActionListener(){
         public void actionPerformed(ActionEvent ae)
         {
            if(proj.MakeTemplate()) LMessage.Inform(dataPanel, "Template Creation Successful");
            else LMessage.Inform(dataPanel, "Template Creation FAILED");
         }
      });

      GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images+"Accounts.png", "\\Account Codes", "Create Account Bridging files", (int)'A',
            Global.buttonDeselectedColour, new ActionListener(){
         public void actionPerformed(ActionEvent ae)
         {
            if(proj.isLocked)
            {
               LMessage.Inform("Unlock the Project First");
            }
            else
            {
               // Process account codes
               new ProcessAccountCodes(proj);
            }
         }
      });

      if(proj != null)
      {
         GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images+"ExpandComposites.png", "E\\xpandCC+",
               "Expand All Composites", (int)'X',
               Global.buttonDeselectedColour, new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
               if(proj.isLocked)
               {
                  LMessage.Inform("Unlock the Project First");
               }
               else
               {
                  if(!LMessage.Confirm(dataPanel, "Expand Composites in Project?")) return;

                  ((Component)ae.getSource()).setCursor(Global.waitCursor);
                  // The expansion runs on its own thread so the event thread is not held. The
                  // thread is not joined, so the cursor line below runs as soon as it starts, not
                  // when the expansion ends.
                  new Thread(new Runnable() {
                     public void run()
                     {
                        proj.ExpandAllComposites(true);
                     }
                  }).start();
                  ((Component)ae.getSource()).setCursor(Global.defaultCursor);
               }
            }
         });
      }

      GUI_2.AddTitledIcon(dataPanel, 0, 0, 40, Global.images+"Search.gif", "\\Find", "Search Project for Entries", (int)'F',
            Global.buttonDeselectedColour, new ActionListener(){
         public void actionPerformed(ActionEvent ae)
         {
            new SearchProject(proj);
         }
      });

      editColours = new TitledButton(40, Constants.iconSize + 8, Global.images+"Colour.gif", "Edit \\Colours/Fonts",
            Global.chooseWSAttributesMessage, 67);
      editColours.button.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            if(proj.isLocked)
            {
               LMessage.Inform("Unlock the Project First");
            }
            else
            {
               // Applies the chosen attributes to the section list window, then brings that window
               // forward and returns focus to its table.
               proj.editSectionList.ChooseWSAttributes();
               proj.editSectionList.SetWindowAttributes();
               proj.editSectionList.lwindow.toFront();
               proj.editSectionList.table.requestFocusInWindow();
            }
         }
      });
      editColours.button.setBackground(Global.buttonDeselectedColour);
      editColours.setBackground(Global.buttonDeselectedColour);
      editColours.setVisible(true);
      dataPanel.add(editColours);

      dataPanel.setVisible(true);
   }
}
