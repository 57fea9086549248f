/*
 * Builds the project-details form: a panel of labelled text fields and check boxes that write
 * directly into the passed project as the user edits. Each text field copies its whole text into
 * one project field on every key release and raises defaultsChanged, but does not save anything
 * itself. The check boxes do more. Securing encrypts the job code and account name and saves the
 * format at once. The vetted-costs box gates a project recalculation behind vetting state, a
 * confirmation and the project lock. The sync box picks a backup folder and starts or cancels the
 * project's sync timer.
 */
package TabPanels;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Global;
import General.VJClient;

import Project.Project_2;

import cryptic.Cryptic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("CanBeFinal")
public class ProjectDetailsPanel {

   /**
    * With a null layout Swing does no positioning, so every child added below needs explicit
    * bounds.
    */
   public JPanel dataPanel = new JPanel(null);

   /**
    * Logs only in debug mode; the finally block makes sure Object.finalize still runs even if the
    * logging throws.
    */
   @Override
   @SuppressWarnings({"FinalizeDeclaration", "CallToThreadDumpStack"})
   protected void finalize() throws Throwable
   {
      try
      {
         if(Constants.debugMode) System.out.println("Finalizing ProjectDetailsPanel");
      }
      catch(Exception e)
      {
         // Do nothing
      }
      finally
      {
         super.finalize();
      }
   }

   /**
    * Empties the panel and then nulls the field, so the instance must not be used afterwards; any
    * exception is reported through VJClient instead of being thrown.
    */
   public void dispose()
   {
      try
      {
         dataPanel.removeAll();
         dataPanel = null;

         Utilities.DisposeClass(getClass());
      }
      catch (Exception e)
      {
         VJClient.ExceptionError("dispose()",e);
      }
   }

   public ProjectDetailsPanel(final Project_2 proj)
   {
      // Title
      GUI_2.AddLabel(dataPanel, 40, 2, 60, 18, "Title", Constants.systemFont);
      // The width grows with the project frame: with frameWidth 800 the field is 686 wide and runs
      // from x 100 to 786, leaving 14 pixels on the right. Title, Sub-Title and Location share
      // this layout.
      GUI_2.AddTextField(dataPanel, 100, 2, proj.frameWidth - 114, 18, proj.title, Constants.systemFont).
            addKeyListener(new KeyListener() {
               public void keyTyped(KeyEvent e)
               {
                  //
               }

               public void keyPressed(KeyEvent e)
               {
                  //
               }

               // keyReleased fires for every key, including arrows and Shift, so the whole text is
               // copied and defaultsChanged is raised even when nothing was edited; every text
               // field below follows this pattern.
               public void keyReleased(KeyEvent e)
               {
                  proj.title = ((JTextField)e.getSource()).getText();
                  proj.defaultsChanged = true;
               }
            });

      // Sub-Title
      GUI_2.AddLabel(dataPanel, 40, 20, 60, 18, "Sub-Title", Constants.systemFont);
      GUI_2.AddTextField(dataPanel, 100, 20, proj.frameWidth - 114, 18, proj.subTitle, Constants.systemFont).
            addKeyListener(new KeyListener() {
               public void keyTyped(KeyEvent e)
               {
                  //
               }

               public void keyPressed(KeyEvent e)
               {
                  //
               }

               public void keyReleased(KeyEvent e)
               {
                  proj.subTitle = ((JTextField)e.getSource()).getText();
                  proj.defaultsChanged = true;
               }
            });

      // Location
      GUI_2.AddLabel(dataPanel, 40, 40, 60, 18, "Location", Constants.systemFont);
      GUI_2.AddTextField(dataPanel, 100, 40, proj.frameWidth - 114, 18, proj.location, Constants.systemFont).
            addKeyListener(new KeyListener() {
               public void keyTyped(KeyEvent e)
               {
                  //
               }

               public void keyPressed(KeyEvent e)
               {
                  //
               }

               public void keyReleased(KeyEvent e)
               {
                  proj.location = ((JTextField)e.getSource()).getText();
                  proj.defaultsChanged = true;
               }
            });

      // Estimator
      GUI_2.AddLabel(dataPanel, 5, 60, 58, 18, "Estimator", Constants.systemFont);
      // Estimator, Job Number and Bid Currency share one row at y 60 with fixed widths, unlike the
      // full-width rows above.
      GUI_2.AddTextField(dataPanel, 60, 60, 120, 18, proj.estimators, Constants.systemFont).
            addKeyListener(new KeyListener() {
               public void keyTyped(KeyEvent e)
               {
                  //
               }

               public void keyPressed(KeyEvent e)
               {
                  //
               }

               public void keyReleased(KeyEvent e)
               {
                  proj.estimators = ((JTextField)e.getSource()).getText();
                  proj.defaultsChanged = true;
               }
            });

      // Job Number
      GUI_2.AddLabel(dataPanel, 185, 60, 70, 18, "Job Number", Constants.systemFont);
      GUI_2.AddTextField(dataPanel, 255, 60, 100, 18, proj.jobNumber, Constants.systemFont).
            addKeyListener(new KeyListener() {
               public void keyTyped(KeyEvent e)
               {
                  //
               }

               public void keyPressed(KeyEvent e)
               {
                  //
               }

               public void keyReleased(KeyEvent e)
               {
                  proj.jobNumber = ((JTextField)e.getSource()).getText();
                  proj.defaultsChanged = true;
               }
            });

      // Bid Currency
      GUI_2.AddLabel(dataPanel, 370, 60, 75, 18, "Bid Currency", Constants.systemFont);
      GUI_2.AddTextField(dataPanel, 445, 60, 120, 18, proj.bidCurrency, Constants.systemFont).
            addKeyListener(new KeyListener() {
               public void keyTyped(KeyEvent e)
               {
                  //
               }

               public void keyPressed(KeyEvent e)
               {
                  //
               }

               public void keyReleased(KeyEvent e)
               {
                  proj.bidCurrency = ((JTextField)e.getSource()).getText();
                  proj.defaultsChanged = true;
               }
            });

      // Starts ticked when the project already has a secure job code; the null check on that code,
      // not the box state, decides which way a click goes.
      GUI_2.AddCheckBox(dataPanel, 5, 80, 100, 15, "Secure Project", Constants.textFont,
            proj.fmt.btd.secureJobCode != null).
            addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e)
               {
                  if(proj.fmt.btd.secureJobCode == null)
                  {
                     String message = "If you proceed, this Project can only be opened<br>"+
                           "by users logged onto the current Company Account.<br>"+
                           "Are you sure you want to secure this Project?";
                     // Declining puts the tick back and returns before the save below, so nothing
                     // changes.
                     if(!LMessage.Confirm(proj.frame, message))
                     {
                        ((JCheckBox)e.getSource()).setSelected(false);
                        return;
                     }

                     // Set encrypted secure code
                     proj.fmt.btd.secureJobCode = Cryptic.Encrypt(proj.jobCode);
                     // The account name is upper-cased before encryption, so the stored value does
                     // not depend on how the name was typed.
                     proj.fmt.btd.secureAccountName = Cryptic.Encrypt(Global.accountName.toUpperCase());
                  }
                  else
                  {
                     // Only Account Manager can unsecure a project
                     if(!Global.userStatus.equalsIgnoreCase("m"))
                     {
                        // Only a user whose status is "m", compared ignoring case, may clear the
                        // codes; anyone else gets the tick back, and with no return here the flags
                        // and save below still run with the codes unchanged.
                        LMessage.Inform(dataPanel, "Only Account Managers can 'Unsecure' a Project");
                        ((JCheckBox)e.getSource()).setSelected(true);
                     }
                     else
                     {
                        // Clear secure code
                        proj.fmt.btd.secureJobCode = null;
                        proj.fmt.btd.secureAccountName = null;
                     }
                  }

                  // Every path that reaches here marks the defaults and format as altered and
                  // saves the format immediately.
                  proj.defaultsChanged = true;
                  proj.fmt.SetAsAltered();
                  proj.fmt.Save();
               }
            });

      // Use Vetted Costs
      final JCheckBox useVettedCosts = GUI_2.AddCheckBox(dataPanel, 215, 80, 120, 15,
            "Use Vetted Costs", 10, proj.includeVettingFlag);
      // Handled on mouse release rather than as an action event; whichever branch runs, the last
      // line resets the box to includeVettingFlag, so the tick always ends up matching the flag.
      useVettedCosts.addMouseListener(new MouseAdapter() {
         public void mouseReleased(MouseEvent me)
         {
            // Vetting sheets must all be finalised first
            if(!proj.vetting.AllVSFinalised())
            {
               LMessage.Inform(proj.frame, "Vetting sheets need to be Finalized first");
            }
            else
            {
               // Returns early, so the re-lock step at the end of this handler is skipped on this
               // path.
               if(!proj.vetting.GetTransferStatus())
               {
                  LMessage.Inform(proj.frame, "Vetting Sheets MUST be TRANSFERRED first");
                  useVettedCosts.setSelected(proj.includeVettingFlag);
                  return;
               }

               // Confirm the change
               if(LMessage.Confirm(proj.frame, "Are you sure you want to change the <br><b><c>" +
                     "USE VETTED COSTS</c></b><br>Setting?"))
               {
                  // Turning vetted costs on is refused while the project is locked, but turning
                  // them off is allowed: the next branch unlocks, and with the flag then false the
                  // project is not locked again.
                  if(proj.isLocked && !proj.includeVettingFlag)
                  {
                     LMessage.Inform(proj.frame, "You must Unlock this Project first");
                  }
                  else
                  {
                     proj.SetProjectLock(false);

                     LMessage.Inform(proj.frame, "Recalculating Project to reflect Vetted Costs");
                     try
                     {
                        Utilities.WaitCursor();

                        // The flag is flipped before ChangeVettingSetting and SaveDefaults so both
                        // see the new value; if either throws, the flipped flag stays and the
                        // error is shown.
                        proj.includeVettingFlag = !proj.includeVettingFlag;

                        proj.ChangeVettingSetting(proj.includeVettingFlag);
                        proj.SaveDefaults();
                     }
                     catch(Exception e)
                     {
                        LMessage.ExceptionError(e, Constants.debugMode);
                     }
                     finally
                     {
                        // Runs even on failure, so the wait cursor is always cleared.
                        Utilities.DefaultCursor();
                     }
                  }
               }
            }

            // Keep the project locked while vetted costs are used
            if(proj.includeVettingFlag) proj.SetProjectLock(true);

            useVettedCosts.setSelected(proj.includeVettingFlag);
         }
      });

      // Hide CC Totals
      GUI_2.AddCheckBox(dataPanel, 340, 80, 130, 15,
            "Hide CC Totals", 10, !proj.editSectionList.ccColumnsAreShown).
            addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae)
               {
                  // The box is labelled Hide, so its selected state is the inverse of
                  // ccColumnsAreShown; the table model shows or hides the CC columns straight
                  // away.
                  proj.editSectionList.ccColumnsAreShown = !((JCheckBox)ae.getSource()).isSelected();
                  proj.editSectionList.tableModel.ShowCCColumns(proj.ccList, proj.editSectionList.ccColumnsAreShown);
               }
            });

      // Synced Backup
      proj.syncCheckBox = GUI_2.AddCheckBox(dataPanel, 110, 80, 100, 15,
            "Synced Backup", Constants.textFont, proj.syncProject);
      // Ticking asks for the sync folder and starts the sync timer; unticking stops that timer.
      proj.syncCheckBox.addMouseListener(new MouseAdapter(){
         // mouseClicked follows the release that toggles the box, so isSelected already gives the
         // state the user asked for.
         public void mouseClicked(MouseEvent me)
         {
            File bf = new File(Global.preferences.backupFolder);
            proj.syncProject = ((JCheckBox)me.getSource()).isSelected();
            if(proj.syncProject)
            {
               String sbf;
               // Keeps asking until the user cancels (null) or picks a folder other than the
               // project working folder JOBDR. The chooser starts in the parent of the preferred
               // backup folder.
               do
               {
                  sbf = FileUtilities_2.ChooseFolder(dataPanel, bf.getParent(), Global.preferences.backupFolder);
                  if(sbf != null)
                  {
                     if(sbf.equals(proj.JOBDR))
                     {
                        LMessage.Inform(dataPanel, "Cannot set SYNC folder to the Project working folder");
                     }
                     else
                     {
                        break;
                     }
                  }
                  else
                  {
                     break;
                  }
               } while(true);

               // A cancelled or empty choice clears syncProject and unticks the box, so state and
               // display agree. Otherwise SyncProject returns the timer that the untick branch
               // below cancels.
               if(sbf != null && sbf.length() > 0)
               {
                  proj.syncBackupFolder = sbf;
                  ((JCheckBox)me.getSource()).setToolTipText(proj.syncBackupFolder);
                  proj.syncTimer = proj.SyncProject(proj.syncProject);
               }
               else
               {
                  JCheckBox source = ((JCheckBox)me.getSource());
                  proj.syncProject = false;
                  source.setSelected(false);
               }
            }
            else if(proj.syncTimer != null)
            {
               // Nulled after cancelling so the stopped timer is not cancelled a second time.
               proj.syncTimer.cancel();
               proj.syncTimer = null;
            }
         }
      });
      // Shows the saved folder as a tooltip when the project opens with sync already on.
      if(proj.syncCheckBox.isSelected())
         proj.syncCheckBox.setToolTipText(proj.syncBackupFolder);

      dataPanel.setVisible(true);
   }
}
