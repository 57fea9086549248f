/*
 * Holds the application's default precisions, printer settings, fonts and colours in static fields
 * and keeps them in the text file java.defaults through ioFile. The file is read back by position
 * with no keys, so LoadDefaults and SaveDefaults walk the same fields in the same order and must
 * change together. When the file is missing, LoadDefaults fills in fallback fonts and colours,
 * saves them, then reads the new file. EditPrinterDefaults opens a modal dialog whose Accept
 * button saves to the file and whose Cancel button reloads it, undoing edits that were applied
 * live.
 */
package General;

import Common.Constants;
import Common.Convert;
import Common.LColour;
import Common.Utilities;
import Common.ioFile;

import GUI.GUI_2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class EstimatorDefaults
{ // application default values

    // The class members -------------------------------------

    public static SystemPrecisions precisions = new SystemPrecisions();
    public static PrintDefaults printerDefaults = new PrintDefaults();  // printing defaults
    public static SystemFonts estimatorFonts = new SystemFonts();
    public static SystemColours estimatorColours = new SystemColours();

    // The class methods -------------------------------------

    public EstimatorDefaults(){
        // Each construction reloads the file into the shared static fields, so a second instance
        // overwrites any unsaved edits.
        LoadDefaults();
    }

    public static void EditPrinterDefaults(){

        int width  = 250;
        int depth  = 250;
        int indent = 50;

        JDialog dlg = new JDialog(Global.mainWindow.frame,
                                  "Edit Printer Defaults", true);

        dlg.setSize(width, depth);
        dlg.setLocationRelativeTo(Global.mainWindow.frame);
        // The window close button is ignored, so Accept and Cancel are the buttons that close the
        // dialog.
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dlg.setResizable(false);

        // Null layout: every control is placed by the absolute bounds passed to GUI_2.
        final JPanel jp = new JPanel(null);
        jp.setBounds(0, 0, width, depth);

        // Left margin and text indent are read from their fields only when Accept is pressed.
        final JTextField leftMargin = GUI_2.AddTextField(jp, indent, 10, 60, 20,
                           Integer.toString(printerDefaults.leftMargin), 10);

            GUI_2.AddLabel(jp, indent + 62, 10, 168, 20,
                                "Default Left Margin", 10);

        GUI_2.AddTextField(jp, indent, 40, 60, 20,
                           Integer.toString(printerDefaults.defaultBoxShade), 10)
                .addKeyListener(new KeyListener()
        {
          @Override
          public void keyTyped(KeyEvent e)
          {
              // Invoked when a key has been typed.
          }

          @Override
          public void keyPressed(KeyEvent e)
          {
              // Invoked when a key has been pressed.
          }

          // Unlike the margin and indent fields, box shading is written into printerDefaults on
          // every key release, so it changes before Accept; Cancel undoes it by reloading the
          // file.
          @Override
          public void keyReleased(KeyEvent e)
          {
              // update the shading as each key is released

              printerDefaults.defaultBoxShade =
                  Convert.StringToInt(((JTextField)e.getSource()).getText());

              int x = printerDefaults.defaultBoxShade;
              x++;
          }
        });

        GUI_2.AddLabel(jp, indent + 62, 40, 168, 20,
                                "Default Box Shading", 10);

        final JTextField textIndent = GUI_2.AddTextField(jp, indent, 70, 60, 20,
                           Integer.toString(printerDefaults.textIndent), 10);

            GUI_2.AddLabel(jp, indent + 62, 70, 168, 20,
                                "Text Indent (chars)", 10);

        GUI_2.AddButton(jp, indent, 110, 168, 25, "Choose General Font", 10)
                .addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chosen font is stored at once, so Cancel likewise depends on LoadDefaults to
                // restore the saved font.
                printerDefaults.generalFont =
                        GUI_2.ChooseFont(dlg, printerDefaults.generalFont);
            }
        });

        GUI_2.AddButton(jp, indent, 135, 168, 25, "Choose Detailed Font", 10)
                .addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                printerDefaults.detailFont =
                        GUI_2.ChooseFont(dlg, printerDefaults.detailFont);
            }
        });

        // ok buttons
        int xPos = 70;
        int yPos = 190;
        int xs   = 80;
        int ys   = 30;

        // Accept sits at x 160 (70 + 80 + 10), to the right of Cancel at x 70, both 190 down.
        GUI_2.AddButton(jp, xPos + xs + 10, yPos, xs, ys, "Accept", 10)
                .addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                printerDefaults.leftMargin = Convert.StringToInt(leftMargin.getText());
                printerDefaults.textIndent = Convert.StringToInt(textIndent.getText());
                // Saving here also writes the shading and fonts that were already applied live.
                EstimatorDefaults.SaveDefaults();
                dlg.dispose();
            }
        });

        GUI_2.AddButton(jp, xPos, yPos, xs, ys, "Cancel", 10)
                .addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Reloading restores every field from the file, not only the printer ones, and
                // runs the rest of LoadDefaults, including the main window reset.
                EstimatorDefaults.LoadDefaults();
                dlg.dispose();
            }
        });

        // escape key stuff
        Utilities.AddEscapeAcceleratorKey(dlg);

        // add the main panel to the dialog
        dlg.getContentPane().add(jp);
        dlg.setAlwaysOnTop(true);
        // The dialog is modal, so this call returns only after the dialog is disposed.
        dlg.setVisible(true);
    }; // end

    /**
     * Reads java.defaults into the static fields, creating the file first when it is absent; if
     * the file cannot be opened, nothing is read and the fields keep their values.
     */
    public static void LoadDefaults()
    {
        ioFile f = new ioFile("java.defaults");

        // if file does not exist, create it and default values
        if (!f.Exists())
        {
          // Fallback values: every application font becomes plain 9 point in the family named
          // parms and every colour a new LColour; precisions and printer values are saved as they
          // already stand.
          estimatorFonts.general = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.ews = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.rcf = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.qwus = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.rwus = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.cwus = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.alter = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.heading = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.other = new Font("parms", Font.PLAIN, 9);
          estimatorFonts.vetting = new Font("parms", Font.PLAIN, 9);

          estimatorColours.general = new LColour();
          estimatorColours.ews = new LColour();
          estimatorColours.rcf = new LColour();
          estimatorColours.qwus = new LColour();
          estimatorColours.rwus = new LColour();
          estimatorColours.cwus = new LColour();
          estimatorColours.range = new LColour();
          estimatorColours.heading = new LColour();
          estimatorColours.wusCell = new LColour();
          estimatorColours.vetting = new LColour();

          SaveDefaults();
        }

        // Exists is asked again because the branch above may just have written the file.
        if(f.Exists() && f.OpenReadOnly())
        {
            // number of decimal digits for project data
            precisions.qty =  Convert.StringToInt(f.get_line());
            precisions.rate = Convert.StringToInt(f.get_line());
            precisions.cost = Convert.StringToInt(f.get_line());

            // printer default values
            printerDefaults.generalFont = f.get_font();
            printerDefaults.detailFont = f.get_font();
            printerDefaults.leftMargin =
                    Convert.StringToInt(f.get_line());
            printerDefaults.defaultBoxShade =  // colour of shaded box areas
                    Convert.StringToInt(f.get_line());
            printerDefaults.textIndent         =
                    Convert.StringToInt(f.get_line()); // printer text indented from left margin
            printerDefaults.topMargin          =
                    Convert.StringToInt(f.get_line());
            printerDefaults.includeShading =
                    Convert.StringToBoolean(f.get_line()); // shade text areas
            printerDefaults.drawBoxFlag =
                    Convert.StringToBoolean(f.get_line());

            // application font values
            estimatorFonts.general = f.get_font();
            estimatorFonts.ews = f.get_font();
            estimatorFonts.rcf = f.get_font();
            estimatorFonts.qwus = f.get_font();
            estimatorFonts.rwus = f.get_font();
            estimatorFonts.cwus = f.get_font();
            estimatorFonts.alter = f.get_font();
            estimatorFonts.heading = f.get_font();
            estimatorFonts.other = f.get_font();

            // default colors of various application fields
            estimatorColours.general = f.get_color();
            estimatorColours.ews = f.get_color();
            estimatorColours.rcf = f.get_color();
            estimatorColours.qwus = f.get_color();
            estimatorColours.rwus = f.get_color();
            estimatorColours.cwus = f.get_color();
            estimatorColours.range = f.get_color();
            estimatorColours.heading = f.get_color();
            estimatorColours.wusCell = f.get_color();
            // The stored wusCell foreground and background are overridden on every load with black
            // on cyan, and these are what the next save writes.
            estimatorColours.wusCell.fg = Color.black;
            estimatorColours.wusCell.bg = Color.cyan;

            // the default base projects folder
            Global.projectsFolder = f.get_line();
            Global.selectionTableFont = f.get_font(); // the tree table font
            // the rcList font is stored both in Global and in SystemFonts
            Global.rcListFont = SystemFonts.rcList = f.get_font();

            // These trailing values sit at the end of the file; if reading them throws, the panel
            // falls back to position 0,0, and useControlPanel keeps its earlier value when its own
            // read was the one that failed.
            try
            {

              Constants.useControlPanel = f.get_boolean_line();
              // Java evaluates arguments left to right, so the first get_int is x and the second
              // is y, matching the order SaveDefaults writes them.
              Constants.theControlPanel.setLocation(f.get_int(), f.get_int());

            } catch(Exception ex)
            {
                Constants.theControlPanel.setLocation(0, 0);
            }

            f.close();

            // if this is the first time in settings default values and save
            if(Global.firstTime){SaveDefaults();}

            // Reached only when the file was opened and read.
            Global.mainWindow.Reset();
       }
    }; // end

    /**
     * Writes 35 entries: three precisions, two printer fonts, six printer numbers and flags, nine
     * fonts, nine colours, the projects folder, two more fonts, the control panel flag and its x
     * and y. If OpenReadWrite fails, nothing is written and no error is shown.
     */
    public static void SaveDefaults()
    {
        ioFile f = new ioFile("java.defaults");

        if(f.OpenReadWrite())
        {
            f.put_line(precisions.qty);
            f.put_line(precisions.rate);
            f.put_line(precisions.cost);
            f.put_font(printerDefaults.generalFont);
            f.put_font(printerDefaults.detailFont);
            f.put_line(printerDefaults.leftMargin);
            // colour of shaded box areas
            f.put_line(printerDefaults.defaultBoxShade);
            // printer text indented from left margin
            f.put_line(printerDefaults.textIndent);
            f.put_line(printerDefaults.topMargin);
            f.put_line(printerDefaults.includeShading); // shade text areas
            f.put_line(printerDefaults.drawBoxFlag);

            // application font values
            f.put_font(estimatorFonts.general);
            f.put_font(estimatorFonts.ews);
            f.put_font(estimatorFonts.rcf);
            f.put_font(estimatorFonts.qwus);
            f.put_font(estimatorFonts.rwus);
            f.put_font(estimatorFonts.cwus);
            f.put_font(estimatorFonts.alter);
            f.put_font(estimatorFonts.heading);
            f.put_font(estimatorFonts.other);

            // default colors of various application fields
            f.put_color(estimatorColours.general);
            f.put_color(estimatorColours.ews);
            f.put_color(estimatorColours.rcf);
            f.put_color(estimatorColours.qwus);
            f.put_color(estimatorColours.rwus);
            f.put_color(estimatorColours.cwus);
            f.put_color(estimatorColours.range);
            f.put_color(estimatorColours.heading);
            f.put_color(estimatorColours.wusCell);

            f.put_line(Global.projectsFolder);  // the default base projects folder
            f.put_font(Global.selectionTableFont); // the tree table font
            f.put_font(Global.rcListFont);

            f.put_line(Constants.useControlPanel);
            f.put_field(Constants.theControlPanel.getLocation().x);
            f.put_field(Constants.theControlPanel.getLocation().y);

            f.close();

        }
    }; // end
}
