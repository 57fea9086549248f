/*
 * Builds a dialog where the user maps each report heading to a column letter in a client Excel
 * workbook, plus a key column on each side. The result is stored in columnReference as zero-based
 * column indices. That array is either the project's shared summary or section mapping array, or a
 * fresh one. The OK handler validates the fields, fills the array and saves it as the last-used
 * mapping. That mapping is reloaded into the fields the next time the dialog opens. A cancelled
 * dialog leaves columnReference null.
 */
package Printing;

import Common.Constants;
import Common.Convert;
import Common.TextAttributes;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.BoxPanel;
import GUI.CCSDialog;
import GUI.LLabelledTextField;

import General.Global;
import General.VJClient;

import VJWorkBook.UpdateExcelSheetControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;

public class RequestExcelColumnMapping
			{
				/**
				 * Holds named mapping files and the auto-saved last-used mappings.
				 */
				String optionsFolder = PrintDocument.thisProject.JOBDR+"/Options/";
				Vector comps = new Vector();
				BoxPanel bp,options;
				JButton save,load;
				CCSDialog dlg;
				JTextPane jtp;
				LLabelledTextField ltf;
				/**
				 * Running panel height, grown by each component added. With 3 headings it reaches
				 * 50+270+50+3*25+25+25 = 495.
				 */
				int depth = 50;
				int width = 800;
				int wbSheetNumber = 0;
				/**
				 * Has headingVector.size()+2 slots. Slot 0 is the workbook key column, slot ct+1
				 * is heading ct, and the last slot is the report key column's index in
				 * headingVector. A value of -1 means unmapped.
				 */
				int[] columnReference;
				UpdateExcelSheetControl xlsPreview = null;


				/**
				 * Everything runs in the constructor: it builds the dialog, blocks on it and
				 * leaves the outcome in columnReference.
				 */
				@SuppressWarnings("unchecked")
				public RequestExcelColumnMapping(final PrintDocument pd,Component parent,final Vector headingVector,boolean summary)
					{
						try
							{
								UppercaseDocumentFilter filter =  new UppercaseDocumentFilter();
								String title = "Project Summary";

								if(summary)
									 {
										if(PrintDocument.thisProject.summaryColumnMapping != null)
											 {
												// A stored mapping of the wrong length is discarded
												// and reset to -1. For example, 3 headings need
												// length 5.
												if(PrintDocument.thisProject.summaryColumnMapping.length != headingVector.size()+2)
													 {
														PrintDocument.thisProject.summaryColumnMapping = new int[headingVector.size()+2];
														Arrays.fill(PrintDocument.thisProject.summaryColumnMapping,-1);
													 }
												// This aliases the project's array, so the OK
												// handler writes straight into the project's
												// mapping.
												columnReference = PrintDocument.thisProject.summaryColumnMapping;
											 }
										else
											 {
												// This fresh array is not stored on the project
												// here, so only columnReference holds the result.
												columnReference = new int[headingVector.size()+2];
												Arrays.fill(columnReference,-1);
											 }
									 }

								else
									 {
										wbSheetNumber=1;

										if(PrintDocument.thisProject.sectionColumnMapping != null)
											 {
												if(PrintDocument.thisProject.sectionColumnMapping.length != headingVector.size()+2)
													 {
														PrintDocument.thisProject.sectionColumnMapping = new int[headingVector.size()+2];
														Arrays.fill(PrintDocument.thisProject.sectionColumnMapping,-1);
													 }
												columnReference = PrintDocument.thisProject.sectionColumnMapping;
											 }
										else
											 {
												columnReference = new int[headingVector.size()+2];
												Arrays.fill(columnReference,-1);
											 }
									 }


								// The folder must exist before Save, Load and the auto-save on OK
								// use it.
								FileUtilities_2.CreateFolder(optionsFolder);

								Constants.status.Hide();
								if(!summary) title = "Project Sections";

								// The workbook behind this preview is closed in the finally block,
								// even if a later step throws.
								xlsPreview = new UpdateExcelSheetControl(PrintDocument.thisProject.printOptions.csvFileName);
								comps.add(xlsPreview);
								depth+=270;


								/*
								 * -- Instructions
								 */

								jtp = new JTextPane();
								jtp.setContentType("text/html");
								jtp.setText("<html><br>Enter the column label ('A', 'B', etc)," +
										"from the above Excel spreadsheet, matching the Column in this data report <b>to Update</b></html>");
								jtp.setPreferredSize(new Dimension(0,50));
								jtp.setFont(Constants.systemFont);
								comps.add(jtp);
								depth+=50;


								/*
								 * -- User input for matching columns.
								 */

								for(int ct=0;ct<headingVector.size();ct++)
									 {
										ltf = new LLabelledTextField(150,250,20,new TextAttributes().GetText((String)headingVector.get(ct)),"",9);
										((AbstractDocument) ltf.textField.getDocument()).setDocumentFilter(filter);

										// Stored indices are shown back as letters, for example 2
										// becomes (char)(65+2) = 'C'.
										if(columnReference[ct+1] > -1)
											 {
												int c = 65+columnReference[ct+1];
												ltf.textField.setText(""+Convert.CharToString((char)c));
											 }
										comps.add(ltf);
										depth+=25;
									 }



								/*
								 * -- Key column in the Worksheet
								 */

								ltf = new LLabelledTextField(150,250,20,"<html>Which is the KEY column<br>in the Workbook</html>","",9);
								((AbstractDocument) ltf.textField.getDocument()).setDocumentFilter(filter);
								// The OK handler finds these two key fields by position, right
								// after the heading fields in comps.
								comps.add(ltf);
								depth+=25;

								/*
								 * -- Reference for the Key column in this report.
								 */

								ltf = new LLabelledTextField(150,250,20,"<html>Which is the KEY column<br><b>NAME</b> in the report</html>","",9);
								((AbstractDocument) ltf.textField.getDocument()).setDocumentFilter(filter);
								comps.add(ltf);
								depth+=25;


								bp = new BoxPanel(true,(int)width-5,depth,5,"Update Client's Excel Workbook",comps);

								// The extra 80 pixels leave room for the button row, whose panel
								// is fixed at 80 high below.
								dlg = new CCSDialog(null,title,true,0,0,800,depth+80);
								jtp.setBackground(dlg.content.getBackground());
								dlg.content.add(bp,BorderLayout.NORTH);


								/*
								 * -- Save/Load Buttons on the dialog
								 */
								save = new JButton("Save");
								save.setFont(Global.buttonFont);
								save.setToolTipText("Save these mappings for later recall");

								load = new JButton("Load");
								load.setFont(Global.buttonFont);
								load.setToolTipText("Load preciously saved mappings");

								save.addActionListener(new ActionListener()
									 {public void actionPerformed(ActionEvent ae)
											{
												String suffix = ".xlsmappings";
												String fname = FileUtilities_2.ChooseSaveFile((JFrame)null,optionsFolder,"Client Bill Mappings",suffix);
												// An empty name means no file was chosen.
												if(fname.length() > 0)
													 {
													 	if(!fname.endsWith(suffix))
													 		fname = fname+suffix;

													 	pd.SaveColumnMappings(fname,headingVector,comps);
													 }
											}});

								load.addActionListener(new ActionListener()
									 {public void actionPerformed(ActionEvent ae)
											{
												String suffix = ".xlsmappings";
												String fname = FileUtilities_2.ChooseOpenFile(dlg,optionsFolder,suffix);
												int ct=0;

												if(fname.length() > 0)
													pd.LoadColumnMappings(fname,headingVector,comps);
											}});

								options = new BoxPanel(false,270,20,5,"",null,load,save);
								dlg.base.setPreferredSize(new Dimension(dlg.base.getWidth(),80));
								dlg.base.add(options,0);

								Utilities.SetLocationRelativeTo(parent,dlg);

								dlg.yesButton.addActionListener(new ActionListener()
									 {public void actionPerformed(ActionEvent e)
											{
 												// This assumes bp.comps follows the order of comps.
 												// Index 0 is the preview and 1 is the instructions,
 												// so ct runs from 2 to size+1 for headings. ct =
 												// size+2 is the workbook key and ct = size+3 is the
 												// report key.
 												for(int ct=2;ct<=(headingVector.size()+3);ct++)
 													{
 														 LLabelledTextField ltf = (LLabelledTextField)(Object)bp.comps[ct];
 														 String text = ltf.textField.getText().toUpperCase();

 														 // The report key is a heading name, not a letter, so
 														 // it is looked up in headingVector.
 														 if(ct == headingVector.size()+3)
 														 	 {
 														 	 	int col = Utilities.Find(headingVector,text,false);
 														 	 	if(col == -1)
 														 	 		{
	 														 		JOptionPane.showMessageDialog(dlg,"<html>Must enter a valid REPORT 'Key' Reference<br>e.g. '"+headingVector.get(0)+"'</html>");
							  	 										return;
 														 	 		}

																// The last slot, size+1, is stored. The break ends
																// the loop because this is its final index.
																columnReference[ct-2] = col; // Reference column in the report.
 														 	   break;
 														 	 }

														 // Only an empty field or a single letter passes. A
														 // failed check returns before the dialog closes, and
														 // any slots written earlier in this pass keep their
														 // new values.
														 if(text.length() == 0 || (text.length() == 1 && Character.isLetter(text.charAt(0))))
 														 	 {
 														 	 	if(text.length() == 0 && ct == headingVector.size()+2)
 														 	 		{
 														 	 		 JOptionPane.showMessageDialog(dlg,"Must enter a 'Key' Reference");
  	 														 		 return;
 														 	 		}

  	 														 // For example, 'D' gives 'D'-'A' = 3 in slot 0.
  	 														 if(ct == headingVector.size()+2)  // NOTE that this IS NOT the last index of the loop.
  	 														 		columnReference[0] = text.charAt(0) - 'A';  // Reference column in the SPREADSHEET.
  	 														 else
  	 														 	 {
  	 														 		// Heading ct-2 goes to slot ct-1. A blank field
  	 														 		// gives -1, so that heading updates no column.
  	 														 		if(text.length() == 0)
  	 														 			columnReference[ct-1] = -1;
  	 														 		else
  	 														 			columnReference[ct-1] = text.charAt(0) - 'A';
  	 														 	 }
  	 													 }
														 else
														 	{
 														 		JOptionPane.showMessageDialog(dlg,"Must enter a valid 'Key' Reference");
 														 		return;
														 	}
 													}

												// The mapping is auto-saved only after every field
												// passed validation.
												if(summary)
													pd.SaveColumnMappings(optionsFolder+"lastSummaryMappings.xlsmappings",headingVector,comps);
												else
													pd.SaveColumnMappings(optionsFolder+"lastSectionMappings.xlsmappings",headingVector,comps);

												dlg.result = true;
												dlg.dispose();
											}});


								// This loads after all fields exist and before the dialog is
								// shown, so the last-used mapping appears pre-filled.
								if(summary)
									{
										if(FileUtilities_2.FileExists(optionsFolder+"lastSummaryMappings.xlsmappings"))
											pd.LoadColumnMappings(optionsFolder+"lastSummaryMappings.xlsmappings",headingVector,comps);
									}
								else
									{
										if(FileUtilities_2.FileExists(optionsFolder+"lastSectionMappings.xlsmappings"))
											pd.LoadColumnMappings(optionsFolder+"lastSectionMappings.xlsmappings",headingVector,comps);
									}								

								dlg.setVisible(true);

								// The result is read right after setVisible, which relies on the
								// dialog blocking until it closes.
								if(!dlg.result)
									columnReference = null;
							}

						catch(Exception e)
							{
								VJClient.ExceptionError("Unable to Update Excel Workbook",e,true);
							}

						finally
							{
								// This also runs on exceptions, so the status display hidden at
								// the start is always shown again.
								if(xlsPreview != null)
									xlsPreview.wb.Close();
								Constants.status.Show();
							}
					}
			}
