/*
 * Builds a small panel of three integer fields for the project's quantity, rate and cost
 * precisions. Each field starts from proj.precisions and, on every key release, parses its text
 * with Convert.StringToInt back into the same field and raises defaultsChanged.
 */
package TabPanels;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import GUI.GUI_2;

import General.VJClient;

import Project.Project_2;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProjectPrecisionsPanel {

   public JPanel dataPanel = new JPanel(null);

   /**
    * Logs only in debug mode; the finally block keeps Object.finalize running even if the logging
    * throws.
    */
   @Override
   protected void finalize() throws Throwable
   {
      try
      {
         if(Constants.debugMode) System.out.println("Finalizing ProjectPrecisionsPanel");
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
    * Empties the panel but keeps the field, and reports any exception through VJClient instead of
    * throwing it.
    */
   public void dispose()
   {
      try
      {
         dataPanel.removeAll();
         Utilities.DisposeClass(getClass());
      }
      catch (Exception e)
      {
         VJClient.ExceptionError("dispose()",e);
      }
   }

   public ProjectPrecisionsPanel(final Project_2 proj)
   {
      // Data Precisions
      GUI_2.AddLabel(dataPanel, 5, 5, 150, 15, "Data Precisions", 10);

      // Quantity Precision
      GUI_2.AddLabel(dataPanel, 15, 20, 60, 15, "Quants", 10);
      // The rows sit 15 pixels apart at y 20, 35 and 50, with the value fields at x 75.
      GUI_2.AddTextField(dataPanel, 75, 20, 50, 15, Integer.toString(proj.precisions.quant) ,10).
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
                  // Parsed on every key release, so a partly typed value is stored at each step:
                  // typing 12 stores 1 and then 12. What a blank or non-numeric entry stores
                  // depends on Convert.StringToInt.
                  proj.precisions.quant = Convert.StringToInt(((JTextField)e.getSource()).getText());
                  proj.defaultsChanged = true;
               }
            });

      // Rates Precision
      GUI_2.AddLabel(dataPanel, 15, 35, 60, 15, "Rates", 10);
      GUI_2.AddTextField(dataPanel, 75, 35, 50, 15, Integer.toString(proj.precisions.rate), 10).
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
                  proj.precisions.rate = Convert.StringToInt(((JTextField)e.getSource()).getText());
                  proj.defaultsChanged = true;
               }
            });

      // Cost Precision
      GUI_2.AddLabel(dataPanel, 15, 50, 60, 15, "Costs", 10);
      GUI_2.AddTextField(dataPanel, 75, 50, 50, 15, Integer.toString(proj.precisions.cost), 10).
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
                  proj.precisions.cost = Convert.StringToInt(((JTextField)e.getSource()).getText());
                  proj.defaultsChanged = true;
               }
            });

      dataPanel.setVisible(true);
   }
}
