/*
 * Lets the user edit one column's formula text in a small undecorated dialog placed above the
 * table. The table window's glass pane is made visible and listened to, so clicks over the grid
 * become column references. The constructor builds the text field and calls Open. Open loads the
 * column's stored formula, wires the glass pane, and adds operator buttons, function, variable and
 * column-name pickers; every insertion goes through AddToFormula at the caret. Close unwires the
 * glass pane and stores the text only if ValidateFormula accepts it. It then mirrors the result
 * into an optional parent field, recalculates the table and re-shows the parent dialog; it relies
 * on the dialog and listeners that Open creates.
 */
package Tables;

import Common.Constants;
import Common.LMessage;

import GUI.GUI_2;

import General.Global;

import Menus.EditFormulaEWSColumnNamesMenu;
import Menus.EditFormulaWSColumnNamesMenu;
import Menus.PopupMenu;
import Menus.SelectFormulaCCTotalMenu;
import Menus.SelectFormulaCellMenu;
import Menus.SelectFormulaColumnMenu;
import Menus.SelectFormulaColumnTotal;
import Menus.SelectFormulaRowMenu;

import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lwst.LTable;

public class EditColumnFormula
{       public Project_2 thisProject;
	/**
	 * Self reference handed to the picker menus from inside anonymous listeners, where this would
	 * name the listener itself; Close sets it to null.
	 */
	public EditColumnFormula thisClass;
	LTable ltable;
	JTable table;
	Color gridColour;
	Component glassPane;
	JTextField editFormulaField;
	JTextField parentFormulaField;
	ActionListener buttonAction;
	MouseListener[] tableMouseListener;
	KeyListener kl;
	KeyListener[] tableKeyListener;
	MouseListener ml;
	MouseListener[] headerMouseListener;
	JDialog d;
	JDialog parent;
	JPanel jp;
	/**
	 * Model index of the column whose formula is edited; it indexes ltable.td.cp.lcolumn in Open,
	 * Close and the mouse handler.
	 */
	int wsCol;
	/**
	 * When true, a click always inserts a plain [heading] reference; the checkbox in Open writes
	 * this flag, and when it is false clicks insert row-relative references unless Alt is held.
	 */
	boolean absoluteAddressing = true;




/**
* Edits the formula of one column of an LTable in a small floating dialog.
* Clicking on the table while the dialog is open inserts a reference to the
* clicked column into the formula.
*
* wsCol is the column to which the formula being edited applies
* table is the jtable
* thisProject is the originating project instance
*/



public EditColumnFormula
	(	Project_2 proj,							// originating project

            LTable lTable, int col, 			// ltable being processed, col of proposed formula
		JDialog parent,
		JTextField jtf)						// parent formula field, may be null

	{	thisProject = proj;
		this.parent = parent;
		parentFormulaField = jtf;
		// A negative column means none is selected, so the constructor returns after setting only
		// the project, parent and parent field; ltable, table and the dialog stay null and nothing
		// opens, so Close must not be called on such an instance.
		if(col < 0)
		{	LMessage.Inform(lTable.lwindow,"You must select a column first");
			return;
		}

		ltable = lTable;

		table = ltable.table;
		wsCol = col;

		thisClass = this;

		// The table data is flagged as altered as soon as editing starts, before anything is typed
		// or validated.
		ltable.td.SetAsAltered();


//create the formula field; the window's glass pane captures clicks on the table


		gridColour = ltable.table.getGridColor();

		editFormulaField = new JTextField();
		editFormulaField.setHorizontalAlignment(JTextField.CENTER);
		editFormulaField.setBackground(Global.menuColour);
		editFormulaField.setFont(Constants.menuFont);

		editFormulaField.addKeyListener
			(new KeyListener()
			{	@Override
			public void keyTyped(KeyEvent e)
				{
				}

				// Ctrl+Shift+9 calls InsertRoundBrackets; the check excludes Alt, so
				// Ctrl+Alt+Shift+9 does nothing here.
				@Override
			public void keyPressed(KeyEvent e)
				{	if(e.isControlDown() && e.isShiftDown() && !e.isAltDown() && e.getKeyCode() == KeyEvent.VK_9)
					{	InsertRoundBrackets();
					}
				}

				@Override
			public void keyReleased(KeyEvent e)
				{
				}
			}
			);

		// Open shows this glass pane and listens on it, so clicks over the table reach
		// EditFormulaMouseClicked instead of selecting or editing cells.
		glassPane = ltable.lwindow.getGlassPane();

		// Open sets the text and puts the caret at its end; selectAll afterwards selects the whole
		// stored formula, so the first keystroke replaces it.
		Open();
		editFormulaField.setEnabled(true);
		editFormulaField.requestFocusInWindow();
		editFormulaField.selectAll();
	}


/**
 * With no selection, inserts "()" at the caret and steps back one place so the caret sits between
 * them, e.g. caret 3 in "SUM" gives "SUM()" with caret 4. With a selection, inserts "(" at the
 * selection start, then ")" at the selection end as read after that first insert. Any exception
 * from the document is swallowed, leaving whatever text had been inserted so far.
 */
public void InsertRoundBrackets()
{	try
	{	if(editFormulaField.getSelectedText() == null)
		{	editFormulaField.getDocument().insertString(editFormulaField.getCaretPosition(),"()",null);
			editFormulaField.setCaretPosition(editFormulaField.getCaretPosition() - 1);
		}
		else
		{	editFormulaField.getDocument().insertString(editFormulaField.getSelectionStart(),"(",null);
			editFormulaField.getDocument().insertString(editFormulaField.getSelectionEnd(),")",null);
		}
	}catch(Exception ee)
	{
	}
}


/**
* EditFormulaMouseClicked
* builds a column reference from a mouse click over the table while a formula is being edited
*/

public String EditFormulaMouseClicked(MouseEvent m)
{	Point mousePosition = SwingUtilities.convertPoint
			(
			glassPane,
			m.getPoint(),
                        ltable.table
			);     // returns position over table

	int rowClicked = ltable.table.rowAtPoint(mousePosition);										// row clicked on
	int selectedRow = ltable.table.getSelectedRow();												// currently selected row
	// Distance from the selected row to the clicked row, e.g. selected row 5 and a click on row 3
	// gives -2, a click on row 7 gives +2.
	int row = rowClicked - selectedRow;																		// row distance

	Point pp = ltable.scrollPane.getLocation();
	Rectangle r = ltable.table.getCellRect(rowClicked,0,true);
	Point pc = r.getLocation();
	int headerHeight = ltable.table.getTableHeader().getHeight();

	// columnAtPoint returns a view index, converted to a model index so it matches lcolumn even
	// after columns are dragged; off the table it is -1 and stays -1, which returns an empty
	// string, so AddToFormula then inserts nothing.
	int col = ltable.table.convertColumnIndexToModel
				(
				ltable.table.columnAtPoint(mousePosition)     // this table column
				);

	String code = "";
	if(col < 0)
	{	return code;
	}
	boolean altDown = m.isAltDown();
	char colId = (char)(0x41 + col);

	// Relative form only when Alt is up and absolute addressing is off: with row -2 the code is
	// "[.-2,heading]" (0 - row turns it positive), with +2 "[.+2,heading]", and with 0 plain
	// "[heading]". Alt or absolute addressing gives "[heading]" whatever row was clicked.
	if(!altDown && !absoluteAddressing)
	{	if(row < 0)
		{	code = "[.-" + (0  -  row) + "," +
                        ltable.td.cp.lcolumn[col].heading+ "]";
		}
		if(row > 0)
		{	code = "[.+"  + row + "," +
                        ltable.td.cp.lcolumn[col].heading+ "]";
		}
		if(row == 0)
		{	code = '[' + ltable.td.cp.lcolumn[col].heading+ ']';
		}
	}
	else
	{	code = "[" + ltable.td.cp.lcolumn[col].heading+ "]";
	}

	return code;
}

/**
 * Splices s into the text at the caret and leaves the caret just after it, e.g. text "A+B", caret
 * 2 and s "[Cost]" give "A+[Cost]B" with caret 8. A current selection is not replaced; only the
 * caret position is used.
 */
public void AddToFormula(String s)
{	int cpos = editFormulaField.getCaretPosition();
	String currentText = editFormulaField.getText();
	StringBuffer sb = new StringBuffer();
	sb.append(currentText.substring(0,cpos));
	sb.append(s);
	sb.append(currentText.substring(cpos,currentText.length()));
	editFormulaField.setText(sb.toString());
	// setText moves the caret, so the selection is cleared and the caret set explicitly to keep
	// typing after the inserted text.
	editFormulaField.setSelectionStart(0);
	editFormulaField.setSelectionEnd(0);
	editFormulaField.setCaretPosition(cpos + s.length());
}


void Open()
{
	int width = ltable.lwindow.getWidth();
	// Height of the dialog in pixels; it equals the two panel heights below (30 + 40) and is also
	// used to lift the dialog above the scroll pane.
	int depth = 70;

	Point scrollPaneLocation = ltable.scrollPane.getLocation();		// scroll pane position, converted to screen coordinates below
	// Each character becomes one button whose label is inserted into the formula through
	// buttonAction.
	String controlList = "()^*/+-|";

	// Records the selected row as the row being edited and repaints so the table can draw it;
	// Close sets it back to -1.
	ltable.editingFormulaRow = table.getSelectedRow();
	table.repaint();

	ml = new MouseAdapter()
		{	@Override
			public void mouseClicked(MouseEvent m)	// clicking over the table
			{	AddToFormula(EditFormulaMouseClicked(m));
			}
		};

	kl = new KeyListener()
		{		@Override
                                public void keyTyped(KeyEvent e)
				{
				}

				@Override
                                public void keyPressed(KeyEvent e)
				{	int keyCode = e.getKeyCode();											// keystroke to process
					// Both Escape and Enter call Close, which validates and stores the text, so
					// Escape does not discard an edit.
					if(keyCode == KeyEvent.VK_ESCAPE || keyCode==KeyEvent.VK_ENTER)		// <ESC> or <RETURN> finishes formula editing
					{	Close();
					}
				}

				@Override
                                public void keyReleased(KeyEvent e)
				{
				}
		};

	// The table stops taking focus while the dialog is open so keystrokes reach the formula field;
	// Close makes it focusable again.
	ltable.table.setFocusable(false);
	editFormulaField.addKeyListener(kl);					// capture keys for edit field
	// The same key listener goes on the field and the glass pane, so Enter or Escape ends editing
	// from either.
	glassPane.addKeyListener(kl);
	glassPane.addMouseListener(ml);
	glassPane.setVisible(true);								// and display it
	glassPane.setFocusable(false);

	editFormulaField.setText(ltable.td.cp.lcolumn[wsCol].forms);
	editFormulaField.setCaretPosition(ltable.td.cp.lcolumn[wsCol].forms.length());

	// Shared by every operator button added by AddControlButton, so it must be created before the
	// loop that adds them.
	buttonAction = new ActionListener()
		{	@Override
                        public void actionPerformed(ActionEvent ae)
			{ AddToFormula(((JButton)ae.getSource()).getText());
			}
		};

//create and display temporary components
	d = new JDialog(ltable.lwindow,"",false);
	// A non-modal, undecorated dialog with DO_NOTHING_ON_CLOSE leaves the table clickable and can
	// only be closed through Close: Enter, Escape or the close icon.
	d.setUndecorated(true);
	d.setSize(width,depth);
	d.setLayout(new BorderLayout());
	d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

	// The point is converted to screen coordinates with the scroll pane as its reference. It is
	// then lifted by depth + 2 + 60 = 132 pixels and centred over the scroll pane, e.g. a scroll
	// pane 800 wide and a window 1000 wide shift x by -100.
	SwingUtilities.convertPointToScreen(scrollPaneLocation,ltable.scrollPane);
	scrollPaneLocation.y -= (depth + 2 + 60);
	scrollPaneLocation.x += (ltable.scrollPane.getWidth() - width)/2;
	d.setLocation(scrollPaneLocation);

	d.setAlwaysOnTop(true);

	jp = new JPanel(new BorderLayout());
	jp.setPreferredSize(new Dimension(0,30));
	jp.setBorder(Global.lineBorder);
	editFormulaField.setVisible(true);
	jp.add(editFormulaField,BorderLayout.CENTER);
	jp.setVisible(true);
	d.add(jp,BorderLayout.CENTER);

	jp = new JPanel();
	jp.setPreferredSize(new Dimension(0,40));
	// The checkbox starts at the current addressing mode and writes it back on every click.
	GUI_2.AddCheckBox(jp,0,0,100,20,"Absolute Addressing",
					8,absoluteAddressing)
		.addActionListener
			(new ActionListener()
				{	@Override
                                        public void actionPerformed(ActionEvent ae)
					{	absoluteAddressing = ((JCheckBox)ae.getSource()).isSelected();
					}
				});
	GUI_2.AddIcon(jp, 0, 0, Global.iconSize, Global.iconSize,
                        Global.images + "CloseButton.gif", "Finish Editing")
            .addActionListener(new ActionListener()
            {                       @Override
                                public void actionPerformed(ActionEvent ae)
                                {
                                        Close();
                                }
                         });

	// The prompt and action arrays are rebuilt on each press and matched by index. Adding an entry
	// to one needs a matching entry at the same place in the other.
	GUI_2.AddTitledIcon(jp,0,0, Global.images+"EditFunctionKeys.gif", "\\Formula",
            "Select Formula", 70, Global.buttonDeselectedColour)
		.addMouseListener(new MouseAdapter()
		{	@Override
                        public void mousePressed(MouseEvent evt)
			{	Object[] prompt=new Object[]
				{	new SelectFormulaColumnTotal(thisClass), 						// select a column total
					new SelectFormulaCellMenu(thisClass), 						    // select a cell reference
					"SUM",
					"MANHOURS",
					"CCMARKUP",
					"OMIT",
					new SelectFormulaCCTotalMenu(thisClass),
					"IF",
					"RC",
					"ISINLIST",
                                        "MAX",
                                        "MIN",
					"ROUND",
					"ROUNDUP",
					new SelectFormulaRowMenu(thisClass),
					"INT",
					"VETACCEPTED",
                                        new SelectFormulaColumnMenu(thisClass),
                                        "GETFROMLIST",
                                        "NEXTINLIST",
									"SECTIONTOTAL",
									"PROJECTTOTAL"
				};

				// Entries 1, 14 and 17 pair the cell, row and column menus with null actions. The
				// CCTOTAL entry wraps the event's action command as @CCTOTAL(...), and the others
				// insert a fixed template with placeholder argument names.
				ActionListener[] actions=new ActionListener[]						// what to do when item in formula selected
				{	new ActionListener()											// column total
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@COLUMNTOTAL(columnName)");}
					},

					null, 															// cell specifier

					new ActionListener()											// sum
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@SUM(THIS,fistRecord,lastRecord,firstColumnName,lastColumnName)");}
					},

					new ActionListener()											// manhours
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@MANHOURS()");}
					},

					new ActionListener()											// markup
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@CCMARKUP()");}
					},

					new ActionListener()											// omit
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@OMIT()");}
					},

					new ActionListener()											// CCTOTAL
					{	@Override
                                                public void actionPerformed(ActionEvent ae)
						{	AddToFormula("@CCTOTAL(" + ae.getActionCommand() + ")");
						}
					},

					new ActionListener()											// IF
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@IF(testValue,thenValue,elseValue)");}
					},

					new ActionListener()											// RC
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@RC()");}
					},

					new ActionListener()											// ISINLIST
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@ISINLIST(whichcolumn,listOfValues)");}
					},

					new ActionListener()											// MAX
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@MAX(firstValue,secondValue)");}
					},

					new ActionListener()											// MIN
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@MIN(firstValue,secondValue)");}
					},

					new ActionListener()											// ROUND
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@ROUND(valueToRound,decPlaces)");}
					},

					new ActionListener()											// ROUNDUP
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@ROUNDUP(valueToRoundUp,decPlaces)");}
					},

					null,

					new ActionListener()											// INT
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@INT(value)");}
					},

					new ActionListener()											// VETACCEPTED
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@VETACCEPTED()");}
					},

					null,

					new ActionListener()											// GETFROMLIST
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@GETFROMLIST(itemNumber,listOfValues)");}
					},

					new ActionListener()											// NEXTINLIST
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@NEXTINLIST(currentValue,listOfValues)");}
					},

					new ActionListener()											// SECTIONTOTAL
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@SECTIONTOTAL(sectionNumber)");}
					},

					new ActionListener()											// PROJECTTOTAL
					{	@Override
                                                public void actionPerformed(ActionEvent ae){ AddToFormula("@PROJECTTOTAL()");}
					}

				};

				PopupMenu pum = new PopupMenu(prompt, actions);
				pum.show(evt.getComponent(), evt.getX(), evt.getY());

			}
		});

  GUI_2.AddTitledIcon(jp,0,0, Global.images+"EditVariables.gif",
          "\\Variables", "Select Global Variable", 86,
          Global.buttonDeselectedColour).addMouseListener(new MouseAdapter()
  {
            @Override
    public void mousePressed(MouseEvent evt)
    {
    // The press point is converted to screen coordinates for the variable selector, which is given
    // the formula field itself; the cast requires ltable to be an EWSTable.
    Point screenPoint = evt.getPoint();
    SwingUtilities.convertPointToScreen(screenPoint, evt.getComponent());
    ((EWSTable)ltable).td.tableVariables.Select(editFormulaField,screenPoint);
         }
  });



  // Offers three column-name submenus: the project's section code list, the local resource library
  // table and the spreadsheet's own columns. None of them has an action in this array.
  GUI_2.AddTitledIcon(jp,0,0, Global.images+"WhichColumn.gif",
          "\\ColumnName", "Get Column Name", 86,
          Global.buttonDeselectedColour).addMouseListener(new MouseAdapter()
  {	@Override
                        public void mousePressed(MouseEvent evt)
			{	Object[] prompt=new Object[]						 	// list of options in menu
				{	new EditFormulaWSColumnNamesMenu(
                                        thisClass, ((Project_2)ltable.project).fmt,
                                        "Section Code List"), 			// section code list
					new EditFormulaWSColumnNamesMenu(
                                        thisClass, ((Project_2)ltable.project).localResources.td,
                                        "Resource Library"), 					// resource library
					new EditFormulaEWSColumnNamesMenu(thisClass)            // spreadsheet list
				};

				PopupMenu pum = new PopupMenu(prompt,null);
				pum.show(evt.getComponent(), evt.getX(), evt.getY());

			}
		});



	for(int ct = 0; ct < controlList.length(); ct++)
	{	AddControlButton(jp,Character.toString(controlList.charAt(ct)));
	}

	// The button row goes below the formula field, and focus is requested before the dialog
	// becomes visible.
	d.add(jp,BorderLayout.SOUTH);
	editFormulaField.requestFocusInWindow();

	d.setVisible(true);
}



/**
 * Glass pane listeners are removed and the table gets focus back before the text is validated, so
 * the message dialog for an invalid formula does not compete with the glass pane.
 */
void Close()
{
	glassPane.setVisible(false);													// hide it
  glassPane.removeKeyListener(kl);
  glassPane.removeMouseListener(ml);

	glassPane.setFocusable(false);
	ltable.table.setFocusable(true);
	ltable.table.requestFocusInWindow();
	ltable.table.setShowHorizontalLines(false);
	d.setVisible(false);


	// The formula is stored only when ValidateFormula accepts it for this column; otherwise the
	// stored formula stays unchanged and a message is shown.
	if(ltable.ValidateFormula(editFormulaField.getText(),wsCol))
	{	ltable.td.cp.lcolumn[wsCol].forms = editFormulaField.getText();										// update formula field
	}
	else
	{	JOptionPane.showMessageDialog(d,"Invalid formula - leaving unchanged");		// invalid formula
	}

	// The parent field shows the stored value, so after an invalid edit it shows the old formula,
	// not the rejected text.
	if(parentFormulaField != null)
	{	parentFormulaField.setText(ltable.td.cp.lcolumn[wsCol].forms);
	}

	ltable.editingFormulaRow = -1;

	ltable.WaitCursor();
	// The whole table is recalculated with the new or unchanged formula, under a wait cursor.
	ltable.Recalculate(true);
	ltable.DefaultCursor();

	// The dialog is disposed and the main references cleared, so this instance cannot be opened or
	// closed again afterwards.
	d.dispose();
	d = null;
	thisProject = null;
	thisClass = null;
	glassPane = null;
	ltable = null;

	// The parent dialog, if one was given, is made visible again as the last step.
	if(parent != null)
	{	parent.setVisible(true);
	}
}



/**
 * Adds a bold square button slightly larger than an icon; its label is exactly the text
 * buttonAction inserts at the caret.
 */
JButton AddControlButton(JPanel p, String s)
{	JButton b = new JButton(s);
	b.setPreferredSize(new Dimension(Global.iconSize+4,Global.iconSize+4));
	b.setFont(Global.buttonFont.deriveFont(Font.BOLD,14.0F));
	b.setBorder(Global.buttonBorder);
	b.addActionListener(buttonAction);
	b.setVisible(true);
	p.add(b);
	return b;
}


/**
	placeholder for building a function's parameter list; currently always returns an empty string
*/

String ConstructParameterList(String functionName, String prompt, String promptList)
{	return "";
}

}
