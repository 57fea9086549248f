/*
 * Builds the project window's tab strip and tears it down again. The constructor creates a
 * MyTabbedPane and one panel object per tab, then adds each panel's dataPanel as a tab with a
 * mnemonic key. The Edit, Section and System tabs are added only when DBaseAccess reports that the
 * user is not a vetting user, so vetting users see just the Project and Vetting tabs. dispose()
 * releases the panels and the pane and clears each field.
 */
package TabPanels;

import Common.Constants;
import Common.Utilities;

import General.DBaseAccess;
import General.VJClient;

import Project.Project_2;

import java.awt.event.KeyEvent;

public class ProjectTabbedPane
   {
   public MyTabbedPane tp;
   public ProjectTabPanel  ptp;
   public ProjectEditTabPanel petp;
   public ProjectSectionTabPanel pstp;
   public SystemDefaultsTabPanel sdtp;
   public ProjectVettingTabPanel pvtp;

   @Override
   protected void finalize() throws Throwable
      {
      try
         {
         if(Constants.debugMode) System.out.println("Finalizing ProjectTabbedPane");
         }
      catch(Exception e){}
      finally
         {
         super.finalize();
         }
      }

   public void dispose()
      {
      try
         {
         if (pvtp != null) pvtp.dispose();
         pvtp = null;
         if (sdtp != null) sdtp.dispose();
         sdtp = null;
         pstp = null;
         petp = null;
         if (ptp != null) ptp.dispose();
         ptp = null;
         if (tp != null) tp.dispose();
         tp = null;
         Utilities.DisposeClass(getClass());
         }
      catch (Exception e)
         {
         VJClient.ExceptionError("dispose()", e);
         }
      }

   public ProjectTabbedPane(Project_2 proj, int xpos, int ypos, int width, int height)
      {
      // The system defaults panel is built for every user, even though its tab is added only for
      // non-vetting users, so sdtp is never null after construction.
      sdtp = new SystemDefaultsTabPanel(proj, proj.editSectionList);

      tp = new MyTabbedPane(proj, xpos, ypos, width, height);
      tp.setLocation(xpos, ypos);

      ptp = new ProjectTabPanel(proj);
      tp.AddTab("\\Project", ptp.dataPanel, KeyEvent.VK_P, 1);
      if (!DBaseAccess.IsVettingUser())
         {
         petp = new ProjectEditTabPanel(proj);
         pstp = new ProjectSectionTabPanel(proj);
         tp.AddTab("\\Edit", petp.dataPanel, KeyEvent.VK_E, 1);
         tp.AddTab("\\Section", pstp.dataPanel, KeyEvent.VK_S, 1);
         tp.AddTab("S\\ystem", sdtp.dataPanel, KeyEvent.VK_Y, 1);
         }

      pvtp = new ProjectVettingTabPanel(proj);
      tp.AddTab("\\Vetting", pvtp.dataPanel, KeyEvent.VK_V, 1);
      // Index 0 is the Project tab, which is added first whatever the user type.
      tp.SelectTab(0);

      tp.setVisible(true);
      }
   }
