/*
 * Builds a project's bottom status bar. It has a credit label and the project's start/stop button
 * on the left, three status labels in the middle, and a "Project Cost" caption with its value
 * label on the right. Each label is stored in a field of the project so that other code can set
 * its text. A java.util.Timer refreshes the credit text on its own background thread until dispose
 * cancels it. AbortFlag is a thread that runs until its button, or other code, sets the project's
 * abort flag.
 */
package Panels;

import Common.Constants;

import GUI.GUI_2;

import General.DBaseAccess;
import General.Global;
import General.VJClient;

import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProjectBasePanel extends JPanel {
     public JPanel leftPanel = new JPanel(new BorderLayout());
     public JPanel statPanel = new JPanel(new BorderLayout());
     public JPanel costPanel = new JPanel(new BorderLayout());
     public Project_2 thisProject;
     /**
      * Runs creditTask on a background thread; it is created in the constructor and cancelled in
      * dispose.
      */
     public Timer timer;
     public TimerTask creditTask;

     protected void finalize() throws Throwable {
          try {if (Constants.debugMode) System.out.println("Finalizing ProjectBasePanel");}
          catch(Exception e) {}
          finally {super.finalize();}
     }

     /**
      * Cancelling the task and the timer stops the background refreshes of the credit label. The
      * null checks let dispose be called more than once.
      */
     public void dispose() {
          try {
               leftPanel = null;
               statPanel = null;
               costPanel = null;
               if (creditTask != null) creditTask.cancel();
               creditTask = null;
               if (timer != null) timer.cancel();
               timer = null;
               thisProject = null;
          }
          catch (Exception e) {VJClient.ExceptionError("dispose()", e);}
     }

     /**
      * The constructor clears the project's abort flag, and the button's listener sets it back to
      * true. run returns only once that flag is true.
      */
     public class AbortFlag extends Thread {
          Project_2 proj;
          public boolean done = false;
          JButton jb;

          public AbortFlag(final Project_2 proj, String name) {
               // Clearing the flag first keeps one left over from an earlier abort from ending run
               // at once.
               proj.abortFlag = false;
               this.proj = proj;
               jb = new JButton(name);
               jb.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                         proj.abortFlag = true;
                         JOptionPane.showMessageDialog(null, "Abort flag set");
                    }
               });
          }

          public void run() {
               // Checks the shared flag every 3 ms and ends the thread as soon as it reads true.
               while (proj.abortFlag == false) {
                    try {Thread.sleep(3);}
                    catch (Exception e) {}
               }
          }
     }

     /** Constructor of ProjectBasePanel object
      * @param proj - reference to project
      * @param frameWidth - initial width of the frame
      */
     public ProjectBasePanel(Project_2 proj, int frameWidth) {
          thisProject = proj;
          setLayout(new BorderLayout());
          setPreferredSize(new Dimension(frameWidth, 20));
          // Kept on the project rather than in this panel, so creditTask and other code can change
          // its text.
          thisProject.creditPanel = GUI_2.AddLabel(null, 5, 0, 150, 20, "", 9);
          thisProject.creditPanel.setBorder(Global.loweredBevelBorder);
          thisProject.creditPanel.setHorizontalAlignment(JTextField.CENTER);
          thisProject.creditPanel.setForeground(Color.red);
          leftPanel.add(thisProject.creditPanel, BorderLayout.CENTER);
          // The project must already have its startStopButton, because this panel only places it.
          leftPanel.add(thisProject.startStopButton, BorderLayout.EAST);

          add(leftPanel, BorderLayout.WEST);
          timer = new Timer();
          creditTask = new TimerTask() {
               public void run() {
                    // A period contract with a logged-in user shows the expiry date. Otherwise a
                    // quota contract shows the company quota read from the database. Any other
                    // case shows the local quota.
                    if (DBaseAccess.IsPeriodContract() && Global.loginFlag) thisProject.creditPanel.setText("Contract expires " + Global.expiryDate);
                    else if (DBaseAccess.IsQuotaContract()) thisProject.creditPanel.setText("Credit Left=" + DBaseAccess.GetCompanyQuota(VJClient.rOpenConnection()) + " mins");
                    else thisProject.creditPanel.setText("Credit Left=" + Global.localQuota + " mins");
               }
          };
          // The first refresh comes after 60000 ms, or one minute, and then every 5*60*1000 =
          // 300000 ms, or five minutes. Until the first run the credit label stays empty.
          timer.schedule(creditTask, 60000, 5 * 60 * 1000);
          thisProject.statusPanel = GUI_2.AddLabel(null, 160, 0, 150, 20, "", 9);
          thisProject.statusPanel.setPreferredSize(new Dimension(200, 20));
          thisProject.statusPanel.setBorder(Global.loweredBevelBorder);
          thisProject.statusPanel.setHorizontalAlignment(JTextField.CENTER);
          thisProject.statusPanel.setForeground(Color.red);
          thisProject.statusPanel.setFont(Constants.dialogFont);
          statPanel.add(thisProject.statusPanel, BorderLayout.WEST);
          thisProject.status1Panel = GUI_2.AddLabel(null, 315, 0, 150, 20, "", 9);
          thisProject.status1Panel.setBorder(Global.loweredBevelBorder);
          thisProject.status1Panel.setHorizontalAlignment(JTextField.CENTER);
          thisProject.status1Panel.setForeground(Color.red);
          thisProject.statusPanel.setFont(Constants.dialogFont);
          statPanel.add(thisProject.status1Panel, BorderLayout.CENTER);
          thisProject.status2Panel = GUI_2.AddLabel(null, 470, 0, 150, 20, "", 9);
          thisProject.status2Panel.setBorder(Global.loweredBevelBorder);
          thisProject.status2Panel.setHorizontalAlignment(JTextField.CENTER);
          thisProject.status2Panel.setForeground(Color.red);
          statPanel.add(thisProject.status2Panel, BorderLayout.EAST);
          add(statPanel, BorderLayout.CENTER);
          // The caption sits west inside costPanel with the value label in the centre, and
          // costPanel itself takes the east side of the bar.
          costPanel.add(GUI_2.AddLabel(null, frameWidth - 102, 0, 100, 20, "Project Cost", 10), BorderLayout.WEST);
          thisProject.projectCostPanel = GUI_2.AddLabel(null, frameWidth, 0, 150, 20, "", 10);
          costPanel.add(thisProject.projectCostPanel, BorderLayout.CENTER);
          thisProject.projectCostPanel.setBorder(Global.loweredBevelBorder);
          thisProject.projectCostPanel.setHorizontalAlignment(JTextField.CENTER);
          thisProject.projectCostPanel.setForeground(Color.red);
          add(costPanel, BorderLayout.EAST);
          setVisible(true);
     }
}
