/*
 * Edits up to ten subcontractor records, held in the table data's `sc` array, one record at a time
 * in a modal dialog. The constructor stores the project, table and owner, then runs `GUI()`.
 * `GUI()` marks the table data altered, builds the panels and creates the dialog, then shows it;
 * after that it recalculates and repaints the table. Record values and text fields are kept in
 * step by hand. `GetComponentSettings` copies the general fields into the current record and
 * `UpdateComponents` copies the record back into the fields. Quote, discount and exchange rate are
 * instead written to the record on each key release.
 */
package Vetting;

import Common.Constants;
import Common.Convert;

import GUI.BoxPanel;
import GUI.CCSDialog;
import GUI.LButton;
import GUI.LLabel;
import GUI.LTextField;

import General.Global;

import Project.Project_2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;

public class EditSubcontracts
{

/**
 * Prints a trace only when `Constants.debugMode` is set, swallows any exception from that, and
 * always calls the superclass finalizer.
 */
@Override
protected void finalize() throws Throwable
{try
  {if (Constants.debugMode) System.out.println("Finalizing EditSubcontracts ");
  }
catch (Exception e) {}
finally
  {super.finalize();}
 }

/**
 * Each panel is null-checked and then nulled, so a second call leaves the panels alone; the
 * component vectors are only cleared, not nulled.
 */
public void dispose()
 {if (editor != null)
     {editor.dispose();
      editor = null;}
  if (general != null)
     {general.dispose();
      general = null;}
  if (quote != null)
     {quote.dispose();
      quote = null;}
  if (controls != null)
     {controls.dispose();
      controls = null;}
  if (generalComps != null)
     {generalComps.clear();}
  if (quoteComps != null)
     {quoteComps.clear();}
  dlg = null;
  thisProject = null;
  thisTable = null;
 }

/**
 * `controls`, `general` and `quote` are stacked inside `editor`, and only `editor` is added to the
 * dialog's content pane.
 */
public BoxPanel editor,general,quote,controls;
/**
 * `width` and `depth` are the dialog size in pixels. `scNumber` is the 1-based number of the
 * record shown, so every access uses `sc[scNumber-1]`; navigation keeps it between 1 and 10.
 */
public int width = 450,
					 depth = 520, scNumber = 1;
/**
 * The order of `generalComps` is the mapping to record fields: indexes 0 to 6 are name, contact,
 * email, address, postcode, phoneNumber and status.
 */
public Vector generalComps, quoteComps;
public CCSDialog dlg;
public Project_2 thisProject;
public VSTable thisTable;
public Component parent;

public EditSubcontracts(Project_2 proj,
												VSTable table,
												Component owner)
 {thisProject = proj;
	thisTable  = table;
	parent = owner;
  GUI();
 }

/**
 * Marks the data altered before the dialog opens. Recalculate and repaint come after `ShowDialog`,
 * so the table reflects edited quotes once the dialog has returned.
 */
public void GUI()
 {((VSTableData)thisTable.td).SetAsAltered();
	InitComponents();
	CreateDialog();
	ShowDialog();
	thisTable.Recalculate(false);
	thisTable.table.repaint();
 }

/**
 * Centres the dialog horizontally over the parent. For a parent at x=100 with width 850, xpos =
 * 100 + (850-450)/2 = 300. `getLocationOnScreen` needs the parent to be showing on screen.
 */
public void CreateDialog()
  {int xpos = parent.getLocationOnScreen().x + (parent.getWidth()-width)/2;
   dlg = new CCSDialog
              (null, "Editing Subcontracts",
               true,
               xpos,
               (parent.getLocationOnScreen().y+20),
               width,
               depth);
   // Only a "Done" button remains, and it commits the general fields through `Accept`.
   dlg.noButton.setVisible(false);
   dlg.yesButton.setText("Done");
   dlg.yesButton.addActionListener
     (new ActionListener ()
      {public void actionPerformed(ActionEvent ae)
         {Accept();
         }
      }
     );
   // Needs `editor`, so `InitComponents` must run before this.
   dlg.getContentPane().add(editor);
  }

/**
 * Fields are filled before `setVisible`, because showing a modal dialog blocks until it closes.
 */
public void ShowDialog()
 {UpdateComponents();
  dlg.setVisible(true);
 }

public void InitComponents()
 {int controlsWidth = width - 150;
  // Each side strut is (450-100)/2 = 175 pixels, which centres the navigation row.
  Component leftStrut = Box.createHorizontalStrut(((width-100)/2));
  // previous button, subcontractor number label, next button
  BoxPanel b = new BoxPanel(false, 100, 30, 5, "",
                    new LButton(15, 30, Global.images + "leftarrow.gif", "", "Select PREVIOUS Subcontractor Details", 'P',
										new ActionListener()
                    {public void actionPerformed(ActionEvent ae)
                      {SelectPreviousSubcontractor();}
                     }
                    ),
                    new LLabel("",50,2,null),
                    new LButton(15, 30, Global.images + "rightarrow.gif", "", "Select NEXT Subcontractor Details", 'N',
										new ActionListener()
                    {public void actionPerformed(ActionEvent ae)
                      {SelectNextSubcontractor();}
                     }
                    ));
  Box b1 = new Box(0);
  controls = new BoxPanel(false, controlsWidth, 35, 15, "Subcontractor", leftStrut, b,
                          Box.createHorizontalStrut(((width-100)/2)));
  // Rows are reached as `one`, `two` and `three`. Row one holds a null first slot, then Quotation
  // (`two`) and exchange rate (`three`). Row two holds labels. Row three holds discount %, value
  // of discount and discounted value. The rate field starts from record 1, since `scNumber` is
  // still 1 here.
  quote = new BoxPanel
             (true, width, 70, 5, "Quotation Details",
              new BoxPanel(false, width, 25, 5, "", null,
                           new LTextField
                              ("Quotation", "",
                               new KeyAdapter()
                                  {public void keyReleased(KeyEvent ke)
                                     {UpdateQuote();
                                     }
                                  }
                              ),
												   new LTextField
															("Currency Exch. Rate",
                               ""+((VSTableData)thisTable.td).sc[scNumber-1].exchangeRate,
                               new KeyAdapter()
                                  {public void keyReleased(KeyEvent ke)
                                     {BaseCurrency();
                                     }
                                  }
                               )
												  ),
              new BoxPanel(false, width, 10, 5, "",
                           new JLabel("%Discount"),
                           new JLabel("Val. of Discount"),
                           new JLabel("Discounted Val.")),
              new BoxPanel(false, width, 25, 5, "",
                           new LTextField("","",
                               new KeyAdapter()
                                  {public void keyReleased(KeyEvent ke)
                                     {UpdateQuote();
                                     }
                                  }
                               ),
                           new LTextField("","",null),
                           new LTextField("","",null)
                          )
             );

  // the calculated discount fields are display only
  ((LTextField)((BoxPanel)quote.three).two).jtf.setFocusable(false);
  ((LTextField)((BoxPanel)quote.three).three).jtf.setFocusable(false);

  // The add order must match the indexes used in `GetComponentSettings` and `UpdateComponents`.
  generalComps = new Vector();
  generalComps.add(new LTextField("Company", 80, "", 25, null));
  generalComps.add(new LTextField("Contact", 80, "", 25, null));
  generalComps.add(new LTextField("Email", 80, "", 25, null));
  generalComps.add(new LTextField("Address", 80, "", 25, null));
  generalComps.add(new LTextField("Zip/PostCode", 80, "", 25, null));
  generalComps.add(new LTextField("Ph No.", 80, "", 25, null));
  generalComps.add(new LTextField("Status", 80, "", 25, null));
  general = new BoxPanel(true, width, 150, 5, "General Details",
                         generalComps);

  // The editor is 20 pixels shorter than the dialog depth.
  editor = new BoxPanel
                (true, width, depth-20, 10, "",
                 controls,
                 general,
                 quote
                );
 }

/**
 * Saves the current record's general fields before moving. At record 1 nothing moves, but the
 * fields are still saved and redrawn.
 */
public void SelectPreviousSubcontractor()
 {
	GetComponentSettings();
  if (scNumber>1) scNumber-=1;
  UpdateComponents();
 }

/**
 * Same as previous, capped at record 10.
 */
public void SelectNextSubcontractor()
 {
	GetComponentSettings();
  if (scNumber<10) scNumber+=1;
  UpdateComponents();
 }

/**
 * Copies only the seven general fields. Quote, discount and exchange rate are stored by their key
 * handlers instead.
 */
public void GetComponentSettings()
 {
	((VSTableData)thisTable.td).sc[scNumber-1].name   			= ((LTextField)generalComps.get(0)).jtf.getText();
  ((VSTableData)thisTable.td).sc[scNumber-1].contact 			= ((LTextField)generalComps.get(1)).jtf.getText();
  ((VSTableData)thisTable.td).sc[scNumber-1].email   			= ((LTextField)generalComps.get(2)).jtf.getText();
  ((VSTableData)thisTable.td).sc[scNumber-1].address 			= ((LTextField)generalComps.get(3)).jtf.getText();
  ((VSTableData)thisTable.td).sc[scNumber-1].postcode 		= ((LTextField)generalComps.get(4)).jtf.getText();
  ((VSTableData)thisTable.td).sc[scNumber-1].phoneNumber 	= ((LTextField)generalComps.get(5)).jtf.getText();
  ((VSTableData)thisTable.td).sc[scNumber-1].status 			= ((LTextField)generalComps.get(6)).jtf.getText();
 }

/**
 * The centre label of the navigation row shows `scNumber`. Quote and discount are shown to 2
 * decimals, then the derived fields are refreshed.
 */
public void UpdateComponents()
 {((JLabel)((BoxPanel)controls.two).two).setText(""+scNumber);
  ((LTextField)generalComps.get(0)).jtf.setText
     (((VSTableData)thisTable.td).sc[scNumber-1].name);
  ((LTextField)generalComps.get(1)).jtf.setText
     (((VSTableData)thisTable.td).sc[scNumber-1].contact);
  ((LTextField)generalComps.get(2)).jtf.setText
     (((VSTableData)thisTable.td).sc[scNumber-1].email);
  ((LTextField)generalComps.get(3)).jtf.setText
     (((VSTableData)thisTable.td).sc[scNumber-1].address);
  ((LTextField)generalComps.get(4)).jtf.setText
     (((VSTableData)thisTable.td).sc[scNumber-1].postcode);
  ((LTextField)generalComps.get(5)).jtf.setText
     (((VSTableData)thisTable.td).sc[scNumber-1].phoneNumber);
  ((LTextField)generalComps.get(6)).jtf.setText
     (((VSTableData)thisTable.td).sc[scNumber-1].status);
  ((LTextField)((BoxPanel)quote.one).two).jtf.setText
     (Convert.Format(((VSTableData)thisTable.td).sc[scNumber-1].quote, 2));
  ((LTextField)((BoxPanel)quote.three).one).jtf.setText
     (Convert.Format(((VSTableData)thisTable.td).sc[scNumber-1].discount, 2));
  UpdateQuotationComponents();
 }

/**
 * A key release in either the quote or the discount field reparses both fields into the record,
 * then recomputes the read-only values.
 */
public void UpdateQuote()
 {((VSTableData)thisTable.td).sc[scNumber-1].quote
     = Convert.StringToDouble(((LTextField)((BoxPanel)quote.one).two).jtf.getText());

  ((VSTableData)thisTable.td).sc[scNumber-1].discount
     = Convert.StringToDouble(((LTextField)((BoxPanel)quote.three).one).jtf.getText());
  UpdateQuotationComponents();
 }

/**
 * The exchange rate is stored as text, not parsed; null text is stored as an empty string.
 */
public void BaseCurrency()
 {String s = ((LTextField)((BoxPanel)quote.one).three).jtf.getText();
  ((VSTableData)thisTable.td).sc[scNumber-1].exchangeRate = (s==null ? "" : s);
 }

/**
 * Example: quote 2000 with discount 15 gives a value of discount of 2000*15/100 = 300.00 and a
 * discounted value of 2000*(1-0.15) = 1700.00.
 */
public void UpdateQuotationComponents()
 {((LTextField)((BoxPanel)quote.three).two).jtf.setText
     (Convert.Format
         (((VSTableData)thisTable.td).sc[scNumber-1].quote
          * ((VSTableData)thisTable.td).sc[scNumber-1].discount
          / 100.0, 2)
     );
  ((LTextField)((BoxPanel)quote.three).three).jtf.setText
     (Convert.Format
         (((VSTableData)thisTable.td).sc[scNumber-1].quote
          * (1 - (((VSTableData)thisTable.td).sc[scNumber-1].discount / 100.0)), 2)
     );
  // Rewrites the rate field from the record, showing null as empty, so switching records also
  // switches the rate shown.
  String s = ((VSTableData)thisTable.td).sc[scNumber-1].exchangeRate;
  ((LTextField)((BoxPanel)quote.one).three).jtf.setText
     (s == null ? "" : s);
 }

/**
 * Redisplays only the quote, discount and derived fields for the current record, leaving the
 * general fields and the number label untouched.
 */
public void UpdateSCDetails()
 {((LTextField)((BoxPanel)quote.one).two).jtf.setText
     (Convert.Format(((VSTableData)thisTable.td).sc[scNumber-1].quote, 2));
  ((LTextField)((BoxPanel)quote.three).one).jtf.setText
     (Convert.Format(((VSTableData)thisTable.td).sc[scNumber-1].discount, 2));
  UpdateQuotationComponents();
 }

/**
 * Commits the general fields before closing. The other fields need no step here because their key
 * handlers already stored them.
 */
public void Accept()
 {GetComponentSettings();
  dlg.dispose();
 }

}
