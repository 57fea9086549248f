/*
 * A modal Swing dialog edits a project's further defaults: the measure unit and quantity, currency
 * symbol, base cost date, two column names, a password, print options and the cost category (CC)
 * table, with a nested dialog for CC subcategories. The constructor lays out panels with absolute
 * positions and wires listeners. Some listeners write straight into the project on each key or
 * mouse release, while the CC table is read back only by GetCCValues, when Accept, Quantity or
 * Define SubCategories is pressed. The shared altered flag decides whether Accept and the
 * subcategory Save mark the project altered, and reOpenproject, set by adding or removing CC rows,
 * makes Accept close the project frame and reopen the project by job code.
 */
package Project;

import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.CCSDialog;
import GUI.GUI_2;
import GUI.UpperCaseTextField;

import General.DBaseAccess;
import General.Estimator;
import General.Global;

import Miscellaneous.PrintUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EditMoreProjectDetails
{
Project_2 thisProject;
/**
 * ccEntries is the number of CC rows now shown; CostCategoryPanel sets it from the CC name count,
 * and the + and - labels change it by one.
 */
int width=680,depth,ccEntries;
/**
 * First index is the column (0 code, 1 description, 2 markup) and second the row, so the rows
 * shown can never exceed the allocated subcategoryNumber.
 */
UpperCaseTextField cctf[][];
JTextField symbol,bcd,unit,wusPwd;
JButton qty,defineSubCategoriesButton=null,cancel,accept,print;
JLabel addLabel,minusLabel,markupPercent,distLabel;
JCheckBox subMarkups,ccOverheads,ccOHProrataToCC,cccb[],excludeBlankLines;
JDialog dlg;
/**
 * reOpenproject is set only when rows are added or removed; altered is set by any edit to a table
 * field, a row checkbox, the row labels or the distribution checkboxes.
 */
boolean reOpenproject=false,altered=false;

public EditMoreProjectDetails(Project_2 proj)
{
thisProject=proj;
dlg = new JDialog(proj.frame,"Editing More Project Defaults",true);
// Height grows by 35 per CC beyond the first, e.g. ccNumber 7 gives 300+35*6=510, and the dialog
// is made depth+40=550 high.
depth=300+35*(thisProject.ccNumber-1);
dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
Container c=dlg.getContentPane();
dlg.setBounds(100,100,width,depth+40);
c.setLayout(null);
dlg.setResizable(false);

cctf=new UpperCaseTextField[3][thisProject.subcategoryNumber];
cccb=new JCheckBox[thisProject.subcategoryNumber];
// create a panel with all the project measure info

JPanel measure=new JPanel(null);
measure.setBounds(5,10,270,45);
measure.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Project Measure/Costs"));
measure.setVisible(true);
GUI_2.AddLabel(measure,5,20,20,20,"Unit",10);
unit=GUI_2.AddTextField(measure,25,20,70,20,thisProject.projectMeasureUnit,10);
GUI_2.AddLabel(measure,95,20,40,20,"Quantity",10);
qty=GUI_2.AddButton(measure,138,20,75,20,Convert.DoubleToString(thisProject.gfa),10);
qty.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent ae)
		{
		// Saves the same values as Accept, but without the altered check, version, ccNumber or
		// reopen steps, and closes this dialog before the measurement editor opens.
		GetCCValues();
		Global.estimatorDefaults.SaveDefaults();
		thisProject.useSubcategoryMarkups=subMarkups.isSelected();
		thisProject.useCCDistributions=ccOverheads.isSelected();
		thisProject.ccOHProrataToCC=ccOHProrataToCC.isSelected();
		thisProject.SaveDefaults();
		dlg.dispose();
		thisProject.EditProjectMeasurement(); // edit the measure here
		}
	} );
c.add(measure);

// create a panel with all the sundry details
JPanel currency=new JPanel(null);
currency.setBounds(280,10,390,130);
currency.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Currency/Assignment Settings"));
currency.setVisible(true);
GUI_2.AddLabel(currency,"Bid Currency Symbol",5,25,60,30,10);
symbol=GUI_2.AddTextField(currency,70,25,50,20,thisProject.currencySymbol,10);
GUI_2.AddLabel(currency,"Base Cost Date",125,25,50,30,10);
bcd=GUI_2.AddTextField(currency,175,25,60,20,thisProject.costBaseDate,10);
GUI_2.AddLabel(currency,"'Assign' Column Name",240,20,70,30,10);


// Written in upper case to the project on every key release, with collection mode switched on, so
// the change takes effect before Accept and Cancel does not bypass it.
GUI_2.AddTextField(currency,310,25,75,20,thisProject.assignColumnName,10).addKeyListener(new KeyAdapter()
	{
	public void keyReleased(KeyEvent ke)
		{
		thisProject.assignColumnName = ((JTextField) ke.getSource()).getText().toUpperCase();
		thisProject.SetCollectionMode(true);
		}
	} );
GUI_2.AddLabel(currency,"'OH' Column Name",240,50,70,30,10);
GUI_2.AddTextField(currency,310,50,75,20,thisProject.ohColumnName,10).addKeyListener(new KeyAdapter()
	{
	public void keyReleased(KeyEvent ke)
		{
		thisProject.ohColumnName = ((JTextField) ke.getSource()).getText().toUpperCase();
		thisProject.SetCollectionMode(true);
		}
	} );


GUI_2.AddButton(currency,10,85,120,25,"Define Currencies",10).addActionListener(new ActionListener()
	{public void actionPerformed(ActionEvent e){thisProject.currencies.Edit(thisProject.frame);}} );
GUI_2.AddLabel(currency,170,90,80,20,"WUS Password",10);

wusPwd=GUI_2.AddPasswordField(currency,250,90,135,20,thisProject.wusPassword,8);
// Only a user status of "m" can edit the password; for anyone else the field is shown but
// disabled.
if (!Global.userStatus.equalsIgnoreCase("m"))
	wusPwd.setEnabled(false);
wusPwd.addKeyListener(new KeyAdapter()
	{
	public void keyReleased(KeyEvent ke)
		{
		// The project holds the EncryptedPassword result, recomputed on each key release; clearing
		// the field stores an empty string instead.
		if (wusPwd.getText().length()>0)
			thisProject.wusPassword=thisProject.EncryptedPassword(wusPwd.getText());
		else
			thisProject.wusPassword="";
		}
	} );
c.add(currency);

// print settings
JPanel printSettings = new JPanel(null);
printSettings.setBounds(5,60,270,80);
printSettings.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Print Settings"));
printSettings.setVisible(true);
JTextField jtf = GUI_2.AddLabeledTextField(printSettings,5,20,210,20,"",thisProject.printedAccountName,10);
// Enabled only for an account manager; keystrokes copy the text into the project as typed.
jtf.setEnabled(DBaseAccess.IsAccountManager());
jtf.addKeyListener(new KeyAdapter()
	{
	public void keyReleased(KeyEvent ke)
		{
		thisProject.printedAccountName = ((JTextField) ke.getSource()).getText();
		}
	} );
GUI_2.AddLabel(printSettings,220,20,50,30,"<html>Printed<br>Account<br>Name</html>",8);
JCheckBox cb=GUI_2.AddCheckBox(printSettings,2,40,200,20,"Include Account name",10,thisProject.printAccountName);
cb.setEnabled(DBaseAccess.IsAccountManager());
cb.addMouseListener(new MouseAdapter()
	{
	public void mouseReleased(MouseEvent me)
		{
		// The project flag is taken from the checkbox state when the mouse is released over it.
		thisProject.printAccountName = cb.isSelected();
		}
	} );
excludeBlankLines=GUI_2.AddCheckBox(printSettings,5,55,width-130,20,"Exclude Printed Blank Lines",10,thisProject.excludePrintedBlankLines);
excludeBlankLines.addMouseListener(new MouseAdapter()
	{
	public void mouseReleased(MouseEvent me)
		{
		// Flips the project flag on each mouse release instead of reading the box; Accept sets it
		// again from the box state.
		thisProject.excludePrintedBlankLines = !thisProject.excludePrintedBlankLines;
		}
	} );
c.add(printSettings);
// and the cost centres
c.add(CostCategoryPanel());
// and the buttons
print=GUI_2.AddButton(c,(width-80)/2,depth-20,80,30,"Print",10);
print.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){PrintUtilities.printComponent(dlg,false);}});
accept=GUI_2.AddButton(c,width-130,depth-30,120,30,"Accept Changes",9);
accept.addActionListener(new ActionListener()
	{public void actionPerformed(ActionEvent e)
		{
		// altered is tested before GetCCValues and SaveDefaults, so the project is marked altered
		// only if an edit in this dialog set the flag.
		if (altered)
			thisProject.SetAsAltered();
		GetCCValues();
		Global.estimatorDefaults.SaveDefaults();
		thisProject.useSubcategoryMarkups=subMarkups.isSelected();
		thisProject.useCCDistributions=ccOverheads.isSelected();
		thisProject.ccOHProrataToCC=ccOHProrataToCC.isSelected();
		thisProject.excludePrintedBlankLines = excludeBlankLines.isSelected();
		thisProject.version=Global.version;
		// ccList from GetCCValues ends with a comma and split drops the trailing empty string, so
		// "A,B,C," gives 3 and ccNumber becomes 4, one more than the code count.
		thisProject.ccNumber=thisProject.ccList.split(",").length+1;
		thisProject.SaveDefaults();
		// Saving and then reloading makes the project's fields match what was written.
		thisProject.GetDefaults();
		dlg.dispose();
		if (reOpenproject)
			{
			String projName=thisProject.jobCode; // need to get jobCode before disposing of frame
			LMessage.Inform("Project must now be Re-Opened");
			thisProject.frame.dispose();
			Estimator.OpenProject(projName);
			}
		}
	} );
cancel=GUI_2.AddButton(c,10,depth-30,120,30,"Cancel Changes",9);
// Closes without GetCCValues or SaveDefaults and calls GetDefaults first; values already written
// by the key and mouse listeners are set on the project before that call.
cancel.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){thisProject.GetDefaults();dlg.dispose();}});

Utilities.PositionInFrame(thisProject.frame,dlg);
Utilities.AddEscapeAcceleratorKey(dlg);
dlg.getRootPane().requestFocusInWindow();
// The dialog is modal, so this call blocks until one of the buttons or the escape key disposes it.
dlg.setVisible(true);
}

/**
 * Builds comma-terminated code and name lists from the first ccEntries rows only, so removed rows
 * drop out; markup and distribution values are written by row index, and array slots past
 * ccEntries keep their old values.
 */
public void GetCCValues()
	{
	String newList="",newNames="";
	thisProject.currencySymbol=symbol.getText();
	thisProject.projectMeasureUnit=unit.getText();
	thisProject.costBaseDate=bcd.getText();
	for (int ct=0;ct<ccEntries;ct++)
		{
		newList=newList+cctf[0][ct].getText()+",";
		newNames=newNames+cctf[1][ct].getText()+",";
		thisProject.ccMarkup[ct]=Convert.StringToDouble(cctf[2][ct].getText());
		thisProject.includeCCDistributions[ct]=cccb[ct].isSelected();
		}
	thisProject.ccList=newList;
	thisProject.ccNames=newNames;
	}

/**
 * Creates one row per entry in ccNames; codes are split separately, so ccList must hold at least
 * as many codes as there are names. The local depth uses the same formula as the constructor's so
 * the panel height matches the dialog.
 */
JPanel CostCategoryPanel()
	{
	JPanel jp=new JPanel((LayoutManager) null);
	String[] names=thisProject.ccNames.split(",");
	String[] codes=thisProject.ccList.split(",");
	ccEntries=names.length;
	int depth=120+35*(thisProject.ccNumber-1);

	jp.setSize(width-10,depth);
	jp.setLocation(5,145);
	jp.setBorder(Global.lineBorder);
	GUI_2.AddLabel(jp,10,5,width-20,20,"<html><p align=center><strong>Cost Category Settings</strong></p></html>",12);
	GUI_2.AddLabel(jp,15,35,90,20,"CC",10);
	GUI_2.AddLabel(jp,105,35,78,20,"Description",10);
	markupPercent = GUI_2.AddLabel(jp,265,35,60,20,"% Markup",10);
	markupPercent.setVisible(true);
	distLabel=GUI_2.AddLabel(jp,335,35,60,20,"<html>Incl.<br>Dist'n",10);
	
	// Rows are 35 pixels apart from y=60, e.g. row 2 sits at y=130.
	for (int ct=0;ct<names.length;ct++)
		{
		cctf[0][ct]=new UpperCaseTextField(codes[ct],2);
		cctf[0][ct].setBounds(10,60+ct*35,40,25);
		cctf[0][ct].setFont(new Font(Global.textFont.getName(),Global.textFont.getStyle(),10));
		cctf[0][ct].setVisible(true);
		// The shared listener dl sets altered on any insert, remove or change in the field.
		cctf[0][ct].getDocument().addDocumentListener(dl);
		jp.add(cctf[0][ct]);
		cctf[1][ct]=new UpperCaseTextField(names[ct]);
		cctf[1][ct].setBounds(60,60+ct*35,195,25);
		cctf[1][ct].setFont(new Font(Global.textFont.getName(),Global.textFont.getStyle(),10));
		cctf[1][ct].setVisible(true);
		cctf[1][ct].getDocument().addDocumentListener(dl);
		jp.add(cctf[1][ct]);
		cctf[2][ct]=new UpperCaseTextField(Convert.DoubleToString(thisProject.ccMarkup[ct]));
		cctf[2][ct].setBounds(265,60+ct*35,60,25);
		cctf[2][ct].setFont(new Font(Global.textFont.getName(),Global.textFont.getStyle(),10));
		cctf[2][ct].setVisible(true);
		cctf[2][ct].getDocument().addDocumentListener(dl);
		jp.add(cctf[2][ct]);
		cccb[ct]=new JCheckBox();
		cccb[ct].setSelected(thisProject.includeCCDistributions[ct]);
		cccb[ct].setBounds(320,60+ct*35,30,25);
		cccb[ct].setFont(new Font(Global.textFont.getName(),Global.textFont.getStyle(),10));
		cccb[ct].addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent ae){altered=true;}
			});
		jp.add(cccb[ct]);
		}
	// The first row's code and description cannot be edited; its markup and checkbox stay
	// editable.
	cctf[0][0].setEnabled(false);
	cctf[1][0].setEnabled(false);
	
	addLabel=GUI_2.AddLabel(jp,15,depth-55,15,15,"+",14);
	addLabel.setBorder(BorderFactory.createLineBorder(Color.blue));
	addLabel.setHorizontalAlignment(JLabel.CENTER);
	addLabel.addMouseListener(new MouseAdapter()
		{
		public void mouseClicked(MouseEvent me)
			{
			altered=true;
			// The limit check leaves room for the one extra row the click is about to add: rows
			// run from 0 to maximumSubcategoryNumber-1, and no further than the project's
			// per-category arrays (ccMarkup) hold, so ccEntries must stay below that limit-1
			// before the new row is placed at index ccEntries.
			if (ccEntries>=Math.min(Global.maximumSubcategoryNumber,thisProject.ccMarkup.length)-1)
				LMessage.Inform(dlg,"Maximum 'CC' entries reached");
			else
				{
				// The new row gets placeholder code "??", name "??????" and an empty markup, with
				// no document listener, and its checkbox starts from the project's stored
				// distribution flag at that index.
				reOpenproject=true;
				// Once the row count changes the subcategory dialog is no longer offered, since
				// that dialog sizes itself from the project's stored ccNumber.
				defineSubCategoriesButton.setVisible(false);
				cctf[0][ccEntries]=new UpperCaseTextField("??",2);
				cctf[0][ccEntries].setBounds(10,60+ccEntries*35,40,25);
				cctf[0][ccEntries].setFont(new Font(Global.textFont.getName(),Global.textFont.getStyle(),10));
				cctf[0][ccEntries].setVisible(true);
				jp.add(cctf[0][ccEntries]);
				cctf[1][ccEntries]=new UpperCaseTextField("??????");
				cctf[1][ccEntries].setBounds(60,60+ccEntries*35,180,25);
				cctf[1][ccEntries].setFont(new Font(Global.textFont.getName(),Global.textFont.getStyle(),10));
				cctf[1][ccEntries].setVisible(true);
				jp.add(cctf[1][ccEntries]);
				cctf[2][ccEntries]=new UpperCaseTextField("");
				cctf[2][ccEntries].setBounds(250,60+ccEntries*35,60,25);
				cctf[2][ccEntries].setFont(new Font(Global.textFont.getName(),Global.textFont.getStyle(),10));
				cctf[2][ccEntries].setVisible(true);
				jp.add(cctf[2][ccEntries]);
				cccb[ccEntries]=new JCheckBox();
				cccb[ccEntries].setSelected(thisProject.includeCCDistributions[ccEntries]);
				cccb[ccEntries].setBounds(315,60+ccEntries*35,30,25);
				cccb[ccEntries].setFont(new Font(Global.textFont.getName(),Global.textFont.getStyle(),10));
				jp.add(cccb[ccEntries]);
				ccEntries++;
				
				// The ItemCosts folder under the job directory is deleted at the moment of the
				// click, before Accept or Cancel is chosen.
				FileUtilities_2.DeleteFolder(thisProject.JOBDR + "ItemCosts");
				// The table panel and the dialog grow by 35 in height, and every control below the
				// new row moves down by 35 to make room.
				AdjustComponent(jp,0,35);
				AdjustComponent(addLabel,35,0);
				AdjustComponent(minusLabel,35,0);
				AdjustComponent(defineSubCategoriesButton,35,0);
				AdjustComponent(subMarkups,35,0);
				AdjustComponent(ccOverheads,35,0);
				AdjustComponent(ccOHProrataToCC,35,0);
				AdjustComponent(excludeBlankLines,35,0);
				AdjustComponent(print,35,0);
				AdjustComponent(accept,35,0);
				AdjustComponent(cancel,35,0);
				AdjustComponent(dlg,0,35);
				dlg.repaint();
				}
			}
		} );
	minusLabel=GUI_2.AddLabel(jp,36,depth-55,15,15,"-",14);
	minusLabel.setBorder(BorderFactory.createLineBorder(Color.blue));
	minusLabel.setHorizontalAlignment(JLabel.CENTER);
	minusLabel.addMouseListener(new MouseAdapter()
		{
		public void mouseClicked(MouseEvent me)
			{
			JLabel lab=(JLabel) me.getSource();
			altered=true;
			// Removal is refused only when exactly 6 rows remain.
			if (ccEntries==6) // minimum # of entries
				LMessage.Inform(dlg,"Minimum 'CC' entries reached");
			else
				{
				reOpenproject=true;
				defineSubCategoriesButton.setVisible(false);
				// Only the last row's components are taken off the panel; their array entries
				// remain, but GetCCValues reads no further than the reduced ccEntries.
				ccEntries--;
				jp.remove(cctf[0][ccEntries]);
				jp.remove(cctf[1][ccEntries]);
				jp.remove(cctf[2][ccEntries]);
				jp.remove(cccb[ccEntries]);
				AdjustComponent(jp,0,-35);
				AdjustComponent(addLabel,-35,0);
				AdjustComponent(minusLabel,-35,0);
				AdjustComponent(defineSubCategoriesButton,-35,0);
				AdjustComponent(subMarkups,-35,0);
				AdjustComponent(ccOverheads,-35,0);
				AdjustComponent(ccOHProrataToCC,-35,0);
				AdjustComponent(excludeBlankLines,-35,0);
				AdjustComponent(print,-35,0);
				AdjustComponent(accept,-35,0);
				AdjustComponent(cancel,-35,0);
				AdjustComponent(dlg,0,-35);
				dlg.repaint();
				}
			}
		} );
		
	defineSubCategoriesButton=GUI_2.AddButton(jp,25,depth-30,150,25,"Define SubCategories",10);
	defineSubCategoriesButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent ae)
			{
			// Loads the cost categories and pushes the current CC table into the project before
			// the subcategory dialog reads ccList and costCat.
			thisProject.costCat.Load();
			GetCCValues();
			new EditSubCategories(thisProject); // pass reference to this project
			}
		} );
	// This checkbox has no listener; its state is read only by Accept and the Quantity button.
	subMarkups=GUI_2.AddCheckBox(jp,width-185,depth-20,180,20,"Use Subcategory Markups",10,thisProject.useSubcategoryMarkups);

	ccOverheads=GUI_2.AddCheckBox(jp,width-185,depth-55,180,20,"Use CC Distributions",10,thisProject.useCCDistributions);
	// Each click flips the project flag and then sets the box to match, keeping box and field
	// equal, and Update swaps the markup column for the distribution checkboxes.
	ccOverheads.addMouseListener(new MouseAdapter()
		{
		public void mouseClicked(MouseEvent ae)
			{
			thisProject.useCCDistributions = !thisProject.useCCDistributions;
			ccOverheads.setSelected(thisProject.useCCDistributions);
			thisProject.SetCollectionMode(true);
			altered=true;
			Update(); // update visible controls
			}
		});
	ccOHProrataToCC=GUI_2.AddCheckBox(jp,width-165,depth-40,210,20,"pro-rata to CC's",10,thisProject.ccOHProrataToCC);
	ccOHProrataToCC.addMouseListener(new MouseAdapter()
		{
		public void mouseClicked(MouseEvent ae)
			{
			thisProject.ccOHProrataToCC = !thisProject.ccOHProrataToCC;
			ccOHProrataToCC.setSelected(thisProject.ccOHProrataToCC);
			thisProject.SetCollectionMode(true);
			altered=true;
			Update();
			}
		});
	Update(); // update the visible controls
	jp.setVisible(true);
	return(jp);
	}

/**
 * offset moves the component vertically and size changes its height; x and width stay unchanged,
 * e.g. (jp,0,35) makes the panel 35 taller in place.
 */
public void AdjustComponent(Component c,int offset, int size)
	{
	c.setSize(c.getWidth(),c.getHeight()+size);
	c.setLocation(c.getX(),c.getY()+offset);
	}

/**
 * The same listener instance is also attached by SubCategoryPanel, so edits in either dialog set
 * this object's altered flag.
 */
public DocumentListener dl=new DocumentListener()
	{
	public void changedUpdate(DocumentEvent e){altered=true;}
	public void insertUpdate(DocumentEvent e){altered=true;}
	public void removeUpdate(DocumentEvent e){altered=true;}
	};

/**
 * Loops over ccNumber-1 rows as stored in the project, not ccEntries. With distributions on, the
 * row checkboxes show and the markup fields hide, and the column label reads "Include OH";
 * otherwise the reverse, with that label hidden. Any exception is caught and reported in a message
 * box.
 */
public void Update()
	{
	try
		{
		for (int ct=0;ct<thisProject.ccNumber-1;ct++)
			{
			cccb[ct].setVisible(thisProject.useCCDistributions);
			cctf[2][ct].setVisible(!thisProject.useCCDistributions);
			}
		markupPercent.setVisible(!thisProject.useCCDistributions);
		if (thisProject.useCCDistributions)
			{
			distLabel.setText("<html>Include<br>OH");
			distLabel.setVisible(true);
			}
		else
			{
			distLabel.setText("<html>Incl.<br>Dist'n");
			distLabel.setVisible(false);
			}
		}
	catch (Exception e){JOptionPane.showMessageDialog(null,"Update failed");}
	}

/**
 * As an inner class it shares the outer altered flag and dl, so subcategory edits count as changes
 * for both dialogs.
 */
class EditSubCategories
{
Project_2 thisProject;
CCSDialog dlg;
JPanel viewPanel;
JScrollPane scrollPane;
int panelWidth=270,panelDepth,width,depth,ct,catNo=-1;
SubCategoryPanel sp[];

EditSubCategories(Project_2 proj)
	{
	thisProject=proj;
	width=panelWidth*2+20;
	// Each CC panel is 30 pixels per subcategory plus 20, e.g. subcategoryNumber 10 gives 320;
	// with ccNumber 7 the view depth is 320*(7/2)+80=1040 and the width 270*2+20=560.
	panelDepth=(thisProject.subcategoryNumber*30)+20;
	depth=panelDepth*(thisProject.ccNumber/2)+80;

	viewPanel=new JPanel();
	viewPanel.setPreferredSize(new Dimension(width,depth));
	viewPanel.setVisible(true);
	// One panel per CC, ccNumber-1 of them, since ccNumber counts one more than the codes.
	sp=new SubCategoryPanel[thisProject.ccNumber-1];
	dlg=new CCSDialog(thisProject.editSectionList.lwindow,"Define SubCategories",true,0,0,width+20,620);
	dlg.setResizable(true);
	dlg.yesButton.setText("Save Changes");
	dlg.yesButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent ae)
			{
			// The panel fields are copied into costCat before it is saved, then the project is
			// marked altered if the shared flag was set.
			GetValues();
			thisProject.costCat.Save();
			if (altered)
				thisProject.SetAsAltered();
			dlg.dispose();
			}
		} );
	dlg.noButton.setText("Discard Changes");
	// The dialog's default content is replaced by the scroll pane holding the CC panels.
	dlg.getContentPane().remove(dlg.content);
	for (ct=0;ct<thisProject.ccNumber-1;ct++)
		{
		sp[ct]=new SubCategoryPanel(thisProject,ct,panelWidth,panelDepth);
		viewPanel.add(sp[ct].jp);
		// now set the tab order
		for(int row=0;row<Global.maximumSubcategoryNumber;row++)
			{
			// Tab runs code to name to markup along a row; the markup field moves to the next
			// row's code only while row is below subcategoryNumber-1, otherwise it wraps to row 0,
			// e.g. with subcategoryNumber 10 rows 9 and above wrap.
			sp[ct].subCC[row].setNextFocusableComponent(sp[ct].subCCName[row]);
			sp[ct].subCCName[row].setNextFocusableComponent(sp[ct].subCCMarkup[row]);
			if (row<thisProject.subcategoryNumber-1)
				sp[ct].subCCMarkup[row].setNextFocusableComponent(sp[ct].subCC[row+1]);
			else
				sp[ct].subCCMarkup[row].setNextFocusableComponent(sp[ct].subCC[0]); // cycle around
			}
		}
	scrollPane = new JScrollPane(viewPanel);
	scrollPane.setBackground(Color.blue);
	scrollPane.setVisible(true);
	dlg.getContentPane().add(scrollPane,BorderLayout.CENTER);
	// Both buttons are made with no parent and then inserted at index 0 of the dialog's button
	// area.
	dlg.option1Button=GUI_2.AddButton((JPanel) null,width-90,depth-60,80,25,"Print",10);
	dlg.option1Button.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent ae){PrintUtilities.printComponent(dlg,true);}
		} );
	dlg.option2Button=GUI_2.AddButton((JPanel) null,(width-150)/2,depth-60,150,25,"Set % to Default",10);
	dlg.option2Button.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent ae) // set back to defaults
			{
			// Sets every row that has a code back to its CC's own markup from ccMarkup; rows with
			// an empty code are left alone.
			for (int subct=0;subct<thisProject.ccNumber-1;subct++)
				{
				for(int row=0;row<Global.maximumSubcategoryNumber;row++)
					{
					if (sp[subct].subCC[row].getText().length()>0)
						sp[subct].subCCMarkup[row].setText(Convert.DoubleToString(thisProject.ccMarkup[subct]));
					}
				}
			}
		} );
	dlg.base.add(dlg.option2Button,0);
	dlg.base.add(dlg.option1Button,0);
	Utilities.PositionInFrame(thisProject.frame,dlg);
	dlg.setVisible(true);
	}
	
/**
 * Copies every row up to maximumSubcategoryNumber for each CC, upper-casing codes, keeping names
 * as typed and parsing markups with Convert.StringToDouble.
 */
public void GetValues()
	{
	for (int ct=0;ct<thisProject.ccNumber-1;ct++)
		{
		for (int subct=0;subct<Global.maximumSubcategoryNumber;subct++)
			{
			thisProject.costCat.cat[ct].subcode[subct]=sp[ct].subCC[subct].getText().toUpperCase();
			thisProject.costCat.cat[ct].subname[subct]=sp[ct].subCCName[subct].getText();
			thisProject.costCat.cat[ct].adjustment[subct]=Convert.StringToDouble(sp[ct].subCCMarkup[subct].getText());
			}
		}
	}

}

/**
 * One bordered panel per CC with code, name and markup columns of maximumSubcategoryNumber fields
 * each, filled from costCat.cat for that CC.
 */
class SubCategoryPanel
{
Project_2 thisProject;
JPanel jp,codePanel,namePanel,markupPanel;
JTextField[] subCC=new JTextField[Global.maximumSubcategoryNumber];
JTextField[] subCCName=new JTextField[Global.maximumSubcategoryNumber];
JTextField[] subCCMarkup=new JTextField[Global.maximumSubcategoryNumber];
Font titleFont=new Font(Global.buttonFont.getName(),Font.PLAIN,8);

SubCategoryPanel(Project_2 proj,int ccno,int width,int depth)
	{
	int xpos,ypos;
	// width/25 is integer division, e.g. 270/25 gives 10, so code, name and markup columns are 45,
	// 160 and 270-200-10=60 wide.
	double unitw=width/25;
	thisProject=proj;
	jp=new JPanel(null);
	// The first ccNumber/2 CCs go in the left column and the rest on the right at x=10+width, e.g.
	// ccNumber 7 puts CCs 0-2 left and 3-5 right.
	if (ccno<thisProject.ccNumber/2)
		{
		xpos=5;
		ypos=5+ccno*(depth+5);
		}
	else
		{
		xpos=10+width;
		ypos=5+(ccno-(thisProject.ccNumber/2))*(depth+5);
		}
	jp.setLocation(xpos,ypos);
	jp.setPreferredSize(new Dimension(width,depth));
	// The border title is field ccno+1 of ccList, so ccList must have an entry for every CC index.
	jp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.red),Utilities.GetFieldFromList(thisProject.ccList,ccno+1)));
	codePanel=SubPanel("Code",((int) unitw*4)+5,subCC,thisProject.costCat.cat[ccno].subcode);
	codePanel.setLocation(5,15);
	jp.add(codePanel);
	namePanel=SubPanel("Name",(int) unitw*16,subCCName,thisProject.costCat.cat[ccno].subname);
	namePanel.setLocation(((int) unitw*4)+5,15);
	markupPanel=SubPanel("%Markup",(int) (width-(unitw*20))-10,subCCMarkup,thisProject.costCat.cat[ccno].adjustment);
	markupPanel.setLocation(((int) unitw*20)+5,15);
	jp.add(namePanel);
	jp.add(markupPanel);
	jp.setVisible(true);
	}
	
/**
 * Builds one titled column of maximumSubcategoryNumber text fields, 25 pixels apart from y=15,
 * each fed by the shared listener dl; values must hold at least that many entries.
 */
JPanel SubPanel(String title,int width,JTextField[] fields,String[] values)
	{
	TitledBorder tb=BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),title);
	tb.setTitleFont(titleFont);
	tb.setTitleJustification(TitledBorder.CENTER);
	JPanel sp=new JPanel(null);
	sp.setBounds(0,0,width,(25*Global.maximumSubcategoryNumber)+20);
	sp.setBorder(tb);
	for (int ct=0;ct<Global.maximumSubcategoryNumber;ct++)
		{
		fields[ct]=GUI_2.AddTextField(sp,5,15+(ct*25),width-15,20,values[ct],8);
		fields[ct].getDocument().addDocumentListener(dl);
		}
	sp.setVisible(true);
	return(sp);
	}

/**
 * Same layout as the text version, with each value formatted through Convert.DoubleToString.
 */
JPanel SubPanel(String title,int width,JTextField[] fields,double[] values)
	{
	TitledBorder tb=BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),title);
	tb.setTitleFont(titleFont);
	tb.setTitleJustification(TitledBorder.CENTER);
	JPanel sp=new JPanel(null);
	sp.setBounds(0,0,width,(25*Global.maximumSubcategoryNumber)+20);
	sp.setBorder(tb);
	for (int ct=0;ct<Global.maximumSubcategoryNumber;ct++)
		{
		fields[ct]=GUI_2.AddTextField(sp,5,15+(ct*25),width-15,20,Convert.DoubleToString(values[ct]),8);
		fields[ct].getDocument().addDocumentListener(dl);
		}
	sp.setVisible(true);
	return(sp);
	}
	
}

}
