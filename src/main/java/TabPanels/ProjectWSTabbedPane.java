/*
 * Builds the worksheet window's tab strip for a given LTable and tears it down again. The
 * constructor creates a MyTabbedPane with Project, Edit, Worksheet, Defaults, System and Vetting
 * tabs. It passes the same table to every panel except the Project one and adds each panel's
 * dataPanel under a mnemonic key. dispose() disposes each non-null panel and nulls its field, then
 * does the same for the pane.
 */
package TabPanels;

import Common.Constants;
import Common.Utilities;

import General.VJClient;

import Project.Project_2;

import Vetting.VetsheetTabPanel;
import Vetting.VettingTabPanel;

import java.awt.event.KeyEvent;

import lwst.LTable;

public class ProjectWSTabbedPane
   {
   public MyTabbedPane tp;
   public ProjectTabPanel  ptp;
   public WSEditTabPanel wsetp;
   public WSWorksheetTabPanel wswstp;
   public WSDefaultsTabPanel wsdtp;
   public SystemDefaultsTabPanel sdtp;
   public VetsheetTabPanel vstp;
   public VettingTabPanel vtp;

   @Override
   protected void finalize() throws Throwable
      {
      try
         {
         if(Constants.debugMode) System.out.println("Finalizing ProjectWSTabbedPane ");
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
         if (vtp != null) vtp.dispose();
         vtp = null;
         if (vstp != null) vstp.dispose();
         vstp = null;
         if (sdtp != null) sdtp.dispose();
         sdtp = null;
         if (wsdtp != null) wsdtp.dispose();
         wsdtp = null;
         if (wswstp != null) wswstp.dispose();
         wswstp = null;
         if (wsetp != null) wsetp.dispose();
         wsetp = null;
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

   public ProjectWSTabbedPane(Project_2 proj, LTable ltable, int xpos, int ypos, int width, int height)
      {

      tp = new MyTabbedPane(proj, xpos, ypos, width, height);
      ptp = new ProjectTabPanel(proj);
      wsetp = new WSEditTabPanel(proj, ltable);
      wswstp = new WSWorksheetTabPanel(proj, ltable);
      wsdtp = new WSDefaultsTabPanel(proj, ltable);
      sdtp = new SystemDefaultsTabPanel(proj, ltable);

   // Add to Tab Panel
      tp.setLocation(xpos, ypos);
      tp.AddTab("\\Project", ptp.dataPanel, KeyEvent.VK_P, 1);
      tp.AddTab("\\Edit", wsetp.dataPanel, KeyEvent.VK_E, 1);
      tp.AddTab("\\Worksheet", wswstp.dataPanel, KeyEvent.VK_W, 1);
      tp.AddTab("De\\faults", wsdtp.dataPanel, KeyEvent.VK_F, 1);
      tp.AddTab("S\\ystem", sdtp.dataPanel, KeyEvent.VK_Y, 1);

      // The Vetting panel is created after the first five tabs are added, so its tab comes last.
      vtp = new VettingTabPanel(proj, ltable);
      tp.AddTab("\\Vetting", vtp.dataPanel, KeyEvent.VK_V, 1);

      // Index 1 is the Edit tab, so the worksheet window opens on editing rather than on the
      // Project tab.
      tp.SelectTab(1);
      tp.setVisible(true);
      }
 }
