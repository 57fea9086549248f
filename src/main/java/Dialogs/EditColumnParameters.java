/*
 * Builds a modal dialog that edits the display and entry settings of one worksheet column, held as
 * an LColumn in the table's column parameters, and lets the user step to neighbouring columns,
 * add, delete, lock and recalculate. The constructor lays out a header row of navigation and
 * formula controls. AddGUI builds five inner panels on two tabs, and SetColumn points the shared
 * fields wsCol, viewCol and column at a column and syncs the header. Every panel reads and writes
 * that shared column field directly, so switching column means calling SetColumn and then Update,
 * whose doClick calls replay panel handlers against the new column. Most edits apply to the live
 * table at once, followed by a repaint.
 */
package Dialogs;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import GUI.GUI_2;

import General.Global;

import Project.Project_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import lwst.LColumn;
import lwst.LTable;
import lwst.TableColumnParameters;

/**
 * Owns the dialog and all shared editing state; the panels are inner classes so they read column,
 * wsCol and wst from this instance.
 */
public class EditColumnParameters {

	public Project_2 thisProject;
	JDialog d;
	LTable wst;
	TableColumnParameters wsp;
	TableColumn tc;
	/**
	 * wsCol is the model index into lcolumn and allColumnNames, and viewCol is its position in the
	 * visible table. currentRow is the row selected when the dialog opened and is used only to
	 * measure the column's cell for scrolling. current_format_type is the format the column had
	 * when SetColumn last ran.
	 */
	int currentRow, wsCol, viewCol, ct, current_format_type;
	/**
	 * The arrow buttons set this to 0 or 1 from the selected tab before moving to another column.
	 */
	int currentTab = 0;									// General tab selected first
	JTextField jtfTitle = null, jtfFormula;				// Column name and formula
	JTabbedPane tp;
	LColumn column;
	Component generalTab, dataTab;
	Rectangle r;
	JPanel jp, head;
	JButton jb, left, right, lockColumn, finished;
	Container c;
	/**
	 * Dialog content size in pixels; nearly every panel bound below is derived from these two
	 * values.
	 */
	int width = 500, depth = 350;
	DataTabbedPane dtp;
	DataTypePanel dttp;
	OptionsPanel op;
	PrecisionsPanel pp;
	AlignmentPanel ap;
	DataEntryPanel dep;
	GeneralTabbedPane gtp;

	public EditColumnParameters(Project_2 proj, LTable wstable, int col) {

		new JPanel();

		thisProject = proj;
		wst = wstable;
		viewCol = col;
		// The caller's index is in view order, but lcolumn is indexed in model order, and the two
		// differ once columns are moved or hidden.
		wsCol = wstable.table.convertColumnIndexToModel(viewCol);
		currentRow = wst.table.getSelectedRow();
		wsp = wstable.td.cp;
		column = wsp.lcolumn[wsCol];

		// The table is flagged as altered as soon as the dialog opens, whether or not anything is
		// then changed.
		wstable.td.SetAsAltered();

		// Modal with no owner, so d.setVisible(true) at the end of the constructor blocks until
		// the dialog is disposed.
		d=new JDialog((JFrame) null, "Edit Column Parameters", true);
		// The title-bar close button is ignored; the dialog closes through Escape, Finished or the
		// delete-everywhere path.
		d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		r = wst.lwindow.getBounds();
		d.setBounds(0, 0, width, depth + 25);							// Top of title bar above bottom of window
		// Example: height is 350 + 25 = 375, so a window at x 100, width 900, y 50, height 600
		// places the dialog at x 300, y 275, with its bottom edge on the window's bottom edge.
		d.setLocation(r.x + (r.width - width) / 2, r.y + r.height - depth - 25);
		d.setResizable(false);

		// Escape disposes without the formula check that Finished performs.
		Utilities.SetAcceleratorKey(d.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				d.dispose();
			}});

		c = d.getContentPane();
		// Null layout, so every component is placed by absolute bounds.
		c.setLayout(null);

		head = new JPanel(null);
		head.setBounds(0, 0, width, 65);
		GUI_2.AddLabel(head, (width - 260) / 2, 10, 60, 20, "Title", 14);
		jtfTitle = GUI_2.AddTextField(head, (width - 200) / 2, 10, 200, 20, "", 12);
		jtfTitle.setFocusable(false);
		// Renaming runs only when EditingAllowed passes, and prompts with the current title as the
		// default.
		jtfTitle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent me) {
				if(EditingAllowed()) {								// Only allow if column is unlocked
					String newName = LMessage.Request(d, "New Column Name", jtfTitle.getText());
					// A FindColumn result of -1 or this column's own index means the name is free;
					// any other index means it is taken, and the title reverts to the stored
					// heading.
					int fcol = wstable.td.FindColumn(newName);
					if(fcol != wsCol && fcol > -1) {					// Column name already exists
						LMessage.Inform(d, "This column name already exists");
						jtfTitle.setText(wst.td.cp.lcolumn[wsCol].heading);
					}
					else {
						jtfTitle.setText(newName);
						// The table is given the view index converted from wsCol, not the model
						// index.
						wst.SetColumnHeading(wst.tableModel.ViewColumn(wsCol), jtfTitle.getText());
					}
				}
			}});
		head.setVisible(true);
		c.add(head);

		left = GUI_2.AddArrowButton(head, 7, (width - 260) / 2 - 50, 10, 20, 20, "Previous Column");
		left.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {				
				// Does nothing on the first column.
				if(wsCol > 0) {
					// Leaving a column is refused while its formula fails ValidateFormula, so
					// navigation cannot leave an invalid formula behind.
					if(!wst.ValidateFormula(jtfFormula.getText(), wsCol)) {
						LMessage.Inform(d, "The formula for this column is invalid and must be corrected");
						return;
					}
					if(tp.getSelectedComponent() == generalTab) currentTab = 0;
					else currentTab = 1;
					wsCol--;
					// Columns named VarRef in any case are skipped. Example: moving left from 2
					// onto a VarRef at 1 goes on to 0; from 1 onto a VarRef at 0 it steps back to
					// 1.
					if(wst.tableModel.allColumnNames.get(wsCol).equalsIgnoreCase("VarRef")) {
						if(wsCol > 0) wsCol--;
						else wsCol ++;
					}
					// SetColumn must run before Update, because Update's doClick calls write the
					// panels' state into whatever column is current.
					SetColumn((String) wst.tableModel.allColumnNames.get(wsCol));
					Update();
				}
			}});
		right = GUI_2.AddArrowButton(head, 3, (width - 260) / 2 - 25, 10, 20, 20, "Next Column");
		right.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Mirror of the left arrow. Example with four names: moving right from 2 onto a
				// VarRef at 3, the last index, steps back to 2.
				if(wsCol < wst.tableModel.allColumnNames.size() - 1) {
					if(!wst.ValidateFormula(jtfFormula.getText(), wsCol)) {
						LMessage.Inform(d, "The formula for this column is invalid and must be corrected");
						return;
					}
					if(tp.getSelectedComponent() == generalTab) currentTab = 0;
					else currentTab = 1;
					wsCol++;
					if(wst.tableModel.allColumnNames.get(wsCol).equalsIgnoreCase("VarRef")) {
						if(wsCol < wst.tableModel.allColumnNames.size() - 1) wsCol++;
						else wsCol--;
					}
					SetColumn((String) wst.tableModel.allColumnNames.get(wsCol));
					Update();
				}
			}});
		JButton add = GUI_2.AddIcon(head, (width - 200) / 2 + 205, 10, 20, 20, Global.images + "Add.gif", "Add New Column");
		add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Only Update runs here, so after adding a column the dialog stays on the column
				// it was showing.
				wst.tableModel.DuplicateColumn();
				Update();
			}});
		JButton delete = GUI_2.AddIcon(head, (width - 200) / 2 + 225, 10, 20, 20, Global.images + "Subtract.gif", "Delete Column");
		delete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Holding Alt widens the deletion to every worksheet of this module type.
				boolean altDown = GUI_2.IsAltDown(ae);
				if(altDown) {
					if(LMessage.Confirm(head, "You have chosen also to DELETE this column<br>in ALL WORKSHEETS of this type<br>Are you sure")){
						// The dialog and the topmost table window are disposed before the project
						// deletes the column by heading.
						d.dispose();
						wst.TopMostLTable().lwindow.dispose();
						thisProject.DeleteColumns(column.heading, wst.td.btd.moduleType);
					}
				}
				else {
					// Plain delete removes the column by heading from this table only. wsCol is
					// then clamped: with five names and wsCol 4, four names remain and wsCol
					// becomes 3.
					wst.tableModel.DeleteColumn(column.heading);
					if(wsCol >= wst.tableModel.allColumnNames.size()) wsCol = wst.tableModel.allColumnNames.size() - 1;
					SetColumn((String) wst.tableModel.allColumnNames.get(wsCol));
					Update();
				}
			}});
		JButton calc = GUI_2.AddIcon(head, (width - 200) / 2 + 230 + Global.iconSize, 10, 20, 20, Global.images + "Recalculate.gif", "Recalculate Worksheet");
		calc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// A wait cursor is shown for the duration of the full recalculation.
				wst.table.setCursor(Global.waitCursor);
				wst.td.Recalculate(true);
				wst.table.setCursor(Global.defaultCursor);
			}});

		GUI_2.AddLabel(head, 10, 40, 50, 20, "Formula", 10);
		jtfFormula = GUI_2.AddTextField(head, 60, 40, width - 150, 20, "", 9);
		jtfFormula.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent ke) {
				// Each key release copies the whole field into column.forms, so the column holds
				// the text as typed; it is validated only on navigation and on Finished.
				column.forms = jtfFormula.getText();
			}});

		lockColumn = GUI_2.AddButton(head, width - 85, 42, 15, 15, "", 10);
		lockColumn.setOpaque(true);
		lockColumn.setBorder(BorderFactory.createLineBorder(Color.black));
		lockColumn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Only a user whose status is "m" may toggle the lock; everyone else gets a
				// message instead.
				if(!Global.userStatus.equals("m")) LMessage.Inform(d, "Must be an Account Manager to change");
				else {
					wst.td.cp.lcolumn[wsCol].isLocked = !wst.td.cp.lcolumn[wsCol].isLocked;
					// Red means locked and green unlocked; SetColumn repeats this colouring each
					// time the column changes.
					if(wst.td.cp.lcolumn[wsCol].isLocked) lockColumn.setBackground(Color.red);
					else lockColumn.setBackground(Color.green);
				}
			}});
		Utilities.RemoveComponentMouseListeners(head);

		JButton editFormula = GUI_2.AddButton(head, width - 65, 40, 55, 20, "<=>", 10);										// Formula Editor
		editFormula.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The dialog is hidden while the formula editor runs; EditFormula receives both d
				// and the formula field.
				d.setVisible(false);
				wst.EditFormula(d, jtfFormula);
			}});

		// AddGUI must run before SetColumn, which uses gtp, dtp, finished and lockColumn. column
		// must already be set here, because the panel constructors read it.
		AddGUI();
		// col is still the original view index; ViewColumnName turns it into the name SetColumn
		// looks up.
		SetColumn(wst.tableModel.ViewColumnName(col));

		d.setVisible(true);
	}

	/**
	 * The General tab; JTabbedPane takes the tab title from the name set below.
	 */
	class GeneralTabbedPane extends JPanel {
		GeneralTabbedPane() {
			setName("General");
			setLayout(null);

			add(dttp);
			add(op);
			setBounds(0, 0, width, depth);
		}

		/**
		 * Refreshes both sections of the General tab for the current column.
		 */
		public void Update() {
			dttp.Update();
			op.Update();
		}
	}

	/**
	 * The Data tab holds the precision, alignment and data-entry sections side by side.
	 */
	class DataTabbedPane extends JPanel {					// Panel for the Data tab

		DataTabbedPane() {
			setName("Data");
			setLayout(null);

			add(pp);
			add(ap);
			add(dep);
			setBounds(0, 0, width, depth);
		}

		public void Update() {
			pp.Update();
			ap.Update();
			dep.Update();
		}
	}

	/**
	 * The order of rb must match the format constants, since Update indexes rb with
	 * column_format_type.
	 */
	class DataTypePanel extends JPanel {					// Data type section of the General tab
		JRadioButton[] rb = new JRadioButton[6];
		JCheckBox cbSpaces, cbComma, isRC;

		DataTypePanel() {
			setLayout(null);
			// 230 by 200 pixels with the default sizes: (500 - 40) / 2 and 350 - 150.
			setBounds(5, 5, (width - 40) / 2, depth - 150);
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Data Type"));

			cbSpaces = GUI_2.AddCheckBox(this, 90, 20, 120, 25, "Allow Spaces", 12, column.allowSpace);
			// Allow Spaces applies only to text columns, and Comma Format only to non-text
			// columns.
			cbSpaces.setEnabled(column.column_format_type == Constants.text_format);
			cbSpaces.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.allowSpace = cbSpaces.isSelected();
					wst.table.repaint();
				}
			});

			cbComma = GUI_2.AddCheckBox(this, 90, 45, 120, 25, "Comma Format", 12, column.showComma);
			cbComma.setEnabled(column.column_format_type != Constants.text_format);
			cbComma.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.showComma = cbComma.isSelected();
					wst.table.repaint();
				}
			});

			rb[0] = GUI_2.AddRadioButton(this, 15, 20, 80, 25, "Text", 12, column.column_format_type == Constants.text_format);
			rb[0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Clears all six buttons and reselects this one, so only one format ever shows
					// as selected.
					for(int ct = 0; ct < 6; ct++) rb[ct].setSelected(false);
					rb[0].setSelected(true);
					column.column_format_type = Constants.text_format;
					// The new type is stored before AdjustFormatType gets the column and the old
					// type. A false result returns early, skipping the checkbox and repaint steps,
					// but the new type and selection stay set.
					if(!wst.td.AdjustFormatType(column, current_format_type, true)) return;
					cbSpaces.setEnabled(true);
					cbComma.setEnabled(false);
					wst.table.repaint();
				}
			});
			rb[1] = GUI_2.AddRadioButton(this, 15, 45, 80, 25, "Number", 12, column.column_format_type == Constants.number_format);
			rb[1].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 6; ct++) rb[ct].setSelected(false);
					rb[1].setSelected(true);
					column.column_format_type = Constants.number_format;
					if(!wst.td.AdjustFormatType(column, current_format_type, true)) return;
					cbSpaces.setEnabled(false);
					cbComma.setEnabled(true);
					wst.table.repaint();
				}
			});
			rb[2] = GUI_2.AddRadioButton(this, 15, 70, 80, 25, "Rate", 12, column.column_format_type == Constants.rate_format);
			rb[2].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 6; ct++) rb[ct].setSelected(false);
					rb[2].setSelected(true);
					column.column_format_type = Constants.rate_format;
					if(!wst.td.AdjustFormatType(column, current_format_type, true)) return;
					cbSpaces.setEnabled(false);
					cbComma.setEnabled(true);
					wst.table.repaint();
				}
			});
			rb[3] = GUI_2.AddRadioButton(this, 15, 95, 80, 25, "Cost", 12, column.column_format_type == Constants.cost_format);
			rb[3].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 6; ct++) rb[ct].setSelected(false);
					rb[3].setSelected(true);
					column.column_format_type = Constants.cost_format;
					if(!wst.td.AdjustFormatType(column, current_format_type, true)) return;
					cbSpaces.setEnabled(false);
					cbComma.setEnabled(true);
					wst.table.repaint();
				}
			});
			rb[4] = GUI_2.AddRadioButton(this, 15, 120, 150, 25, "Date", 12, column.column_format_type == Constants.date_format);
			rb[4].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 6; ct++) rb[ct].setSelected(false);
					rb[4].setSelected(true);
					column.column_format_type = Constants.date_format;
					if(!wst.td.AdjustFormatType(column, current_format_type, true)) return;
					cbSpaces.setEnabled(false);
					cbComma.setEnabled(false);
					wst.table.repaint();
				}
			});
			rb[5] = GUI_2.AddRadioButton(this, 15, 145, 80, 25, "Boolean", 12, column.column_format_type == Constants.boolean_format);
			rb[5].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 6; ct++) rb[ct].setSelected(false);
					rb[5].setSelected(true);
					column.column_format_type = Constants.boolean_format;
					if(!wst.td.AdjustFormatType(column, current_format_type, true)) return;
					cbSpaces.setEnabled(false);
					cbComma.setEnabled(false);
					wst.table.repaint();
				}
			});

			isRC = GUI_2.AddCheckBox(this, 15, 170, 180, 25, "Contains Resource Code", 12, column.isRC);
			// Enabled only when the column already has the flag, so from here it can be cleared
			// but not set.
			isRC.setEnabled(column.isRC);
			isRC.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.isRC = isRC.isSelected();
					wst.table.repaint();
				}
			});

			setVisible(true);
		}

		/**
		 * column_format_type must be 0 to 5. The doClick reruns the handler, which calls
		 * AdjustFormatType with current_format_type; straight after SetColumn the old and new
		 * types are equal.
		 */
		public void Update() {
			cbSpaces.setEnabled(column.column_format_type == Constants.text_format);
			cbComma.setEnabled(column.column_format_type != Constants.text_format);
			rb[column.column_format_type].doClick();
		}
	}

	/**
	 * The Options section sits to the right of the data-type section.
	 */
	class OptionsPanel extends JPanel {						// Options for the right side of General tab
		JCheckBox[] cb = new JCheckBox[5];

		OptionsPanel() {
			// Here d is the panel height, 200, shadowing the dialog field; w is 230. The x is (500
			// - 35) / 2 + 2 = 234.
			int w = (width - 40) / 2, d = depth - 150;
			setLayout(null);
			setBounds((width - 35) / 2 + 2, 5, w, d);
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Options"));

			cb[0] = GUI_2.AddCheckBox(this, 15, 20, 200, 25, "Show Column Total", 12, Convert.IntToBoolean(column.coltotal));
			cb[0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.coltotal = Convert.BooleanToInt(cb[0].isSelected());
					// The total is computed only when switched on, but ShowColumnTotals runs in
					// both cases.
					if(cb[0].isSelected()) wst.CalculateColumnTotal(wsCol);
					wst.ShowColumnTotals();
				}
			});
			cb[1] = GUI_2.AddCheckBox(this, 15, 45, 200, 25, "Hidden", 12, column.hidden);
			cb[1].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.hidden = cb[1].isSelected();
					// Visibility is set by heading, to the inverse of hidden.
					wst.tableModel.SetColumnVisibility(column.heading, !column.hidden);
				}
			});
			cb[2] = GUI_2.AddCheckBox(this, 15, 70, 200, 25, "Protected", 12, column.protect);
			cb[2].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.protect = cb[2].isSelected();
					wst.table.repaint();
				}
			});
			cb[3] = GUI_2.AddCheckBox(this, 15, 95, 200, 25, "Printable", 12, column.printable);
			cb[3].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.printable = cb[3].isSelected();
					wst.table.repaint();
				}
			});
			cb[4] = GUI_2.AddCheckBox(this, 15, 120, 200, 25, "Receives OHead Spread", 12, column.receiveOHFlag);
			cb[4].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.receiveOHFlag = cb[4].isSelected();
					wst.table.repaint();
				}
			});

			JLabel l = GUI_2.AddLabel(this, (w - 100) / 2, 150, 100, 15, "Colours", 10);
			l.setHorizontalAlignment(JLabel.CENTER);

			JButton b = GUI_2.AddButton(this, 15, 160, 90, 30, "Foreground", 9);
			b.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					Color newColour = column.fg;
					// The chooser starts from the column's colour, or the table default when none
					// is set. A cancelled chooser returns null, so the colour is left unchanged.
					if(newColour == null) newColour = wst.td.ds.fgd;
					newColour = JColorChooser.showDialog(op, "Choose Foreground Colour", newColour);
					if(newColour != null) {
						column.fg = newColour;
						wst.table.repaint();
					}
				}});
			b = GUI_2.AddButton(this, 115, 160, 90, 30, "Background", 9);
			b.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					Color newColour = column.bg;
					if(newColour == null) newColour = wst.td.ds.bgd;
					newColour = JColorChooser.showDialog(op, "Choose Background Colour", newColour);
					if(newColour != null) {
						column.bg = newColour;
						wst.table.repaint();
					}
				}});
		}

		/**
		 * Unlike the other panels, this refresh uses setSelected, which fires no ActionListener,
		 * so nothing is written back to the column.
		 */
		public void Update() {
			cb[0].setSelected(Convert.IntToBoolean(column.coltotal));
			cb[1].setSelected(column.hidden);
			cb[2].setSelected(column.protect);
			cb[3].setSelected(column.printable);
			cb[4].setSelected(column.receiveOHFlag);
		}
	}

	/**
	 * rb[0] to rb[3] choose the precision code, and rb[4] and rb[5] the rounding mode.
	 */
	class PrecisionsPanel extends JPanel {					// Precision in Data Option
		JRadioButton[] rb = new JRadioButton[6];
		/**
		 * A field initializer, so it reads column when the panel is built; rounding shows as
		 * enabled whenever round is not -1.
		 */
		JCheckBox cbr = new JCheckBox("Enable Rounding", column.round != -1);
		JTextField dp;

		PrecisionsPanel() {
			setLayout(null);
			setBounds(5, 5, (width - 40) / 3 - 2, depth - 150);
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Precisions"));
			rb[0] = GUI_2.AddRadioButton(this, 15, 20, 80, 25, "Qty", 12, column.decplaces == 'q');
			rb[0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// A bound of 4 clears only the precision buttons and leaves the rounding pair
					// alone.
					for(int ct = 0; ct < 4; ct++) rb[ct].setSelected(false);
					rb[0].setSelected(true);
					column.decplaces = 'q';
					wst.table.repaint();
				}
			});
			rb[1] = GUI_2.AddRadioButton(this, 15, 45, 80, 25, "Rate", 12, column.decplaces == 'r');
			rb[1].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 4; ct++) rb[ct].setSelected(false);
					rb[1].setSelected(true);
					column.decplaces = 'r';
					wst.table.repaint();
				}
			});
			rb[2] = GUI_2.AddRadioButton(this, 15, 70, 80, 25, "Cost", 12, column.decplaces == 'c');
			rb[2].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 4; ct++) rb[ct].setSelected(false);
					rb[2].setSelected(true);
					column.decplaces = 'c';
					wst.table.repaint();
				}
			});
			// Shows the digit count that GetPrecision returns for the current code.
			dp = GUI_2.AddTextField(this, 90, 95, 50, 25, Integer.toString(thisProject.GetPrecision(column.decplaces)), 12);
			dp.addKeyListener(new KeyListener() {
				public void keyReleased(KeyEvent e) {
					// Stores the typed count as a character offset: text "3" gives '0' + 3, the
					// code '3'. Any code other than q, r or c counts as Other.
					column.decplaces = '0' + Convert.StringToInt(dp.getText());
					wst.table.repaint();
				}
				public void keyTyped(KeyEvent e) {}
				public void keyPressed(KeyEvent e) {}
			});
			rb[3] = GUI_2.AddRadioButton(this, 15, 95, 80, 25, "Other", 12, false);
			// Other is preselected for any code besides q, r and c.
			if(column.decplaces != 'q' && column.decplaces != 'r' && column.decplaces != 'c') rb[3].setSelected(true);
			rb[3].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 4; ct++) rb[ct].setSelected(false);
					rb[3].setSelected(true);
					column.decplaces = '0' + Convert.StringToInt(dp.getText());
					wst.table.repaint();
				}
			});

			cbr.setBounds(15, 120, 150, 25);
			cbr.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// rb[4] and rb[5] are created after this listener is attached; that is fine,
					// because the listener only runs on a click. Turning rounding on defaults to
					// Round.
					rb[4].setVisible(cbr.isSelected());
					rb[5].setVisible(cbr.isSelected());
					if(!cbr.isSelected()) column.round =  Constants.round_off;					// Disable
					else {
						rb[4].setSelected(true);
						rb[5].setSelected(false);
						column.round = Constants.round;
					}
				}
			});
			add(cbr);

			rb[4] = GUI_2.AddRadioButton(this, 25, 145, 100, 25, "Round", 12, column.round == Constants.round);
			rb[4].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Round and Round Up are kept opposite by hand, and the column's mode follows
					// whichever is selected.
					if(rb[4].isSelected()) column.round = Constants.round;
					else column.round = Constants.round_up;
					rb[5].setSelected(!rb[4].isSelected());
				}
			});
			rb[4].setVisible(column.round != Constants.round_off);

			rb[5] = GUI_2.AddRadioButton(this, 25, 170, 100, 25, "Round Up", 12, column.round == Constants.round_up);
			rb[5].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if(rb[5].isSelected()) column.round = Constants.round_up;
					else column.round = Constants.round;
					rb[4].setSelected(!rb[5].isSelected());
				}
			});
			rb[5].setVisible(column.round != Constants.round_off);
		}

		/**
		 * dp is refreshed before doClick, so the Other handler reads the new digit count. Example:
		 * code 'r' selects rb[1], and any unlisted code selects rb[3].
		 */
		public void Update() {
			int which = -1;
			switch(column.decplaces) {
			case 'q': which = 0; break;
			case 'r': which = 1; break;
			case 'c': which = 2; break;
			default: which = 3; break;
			}
			dp.setText(Integer.toString(thisProject.GetPrecision(column.decplaces)));
			rb[which].doClick();
			cbr.setSelected(column.round != -1);
			rb[4].setVisible(cbr.isSelected());
			rb[5].setVisible(cbr.isSelected());
			rb[4].setSelected(column.round == Constants.round);
			rb[5].setSelected(column.round == Constants.round_up);
		}
	}

	/**
	 * Update requires allign to be 0 to 3, in the order Left, Right, Centre, Justified.
	 */
	class AlignmentPanel extends JPanel {					// Data Alignment in Data Option
		JRadioButton[] rb = new JRadioButton[4];

		AlignmentPanel() {

			setLayout(null);
			setBounds((width - 40) / 3 + 2, 5, (width - 40) / 3 - 2, depth - 150);
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Alignment"));

			rb[0] = GUI_2.AddRadioButton(this, 15, 20, 80, 25, "Left", 12, column.allign == Constants.left_justify);
			rb[0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 4; ct++) rb[ct].setSelected(false);
					rb[0].setSelected(true);
					column.allign = Constants.left_justify;
					wst.table.getTableHeader().repaint();
				}
			});
			rb[1] = GUI_2.AddRadioButton(this, 15, 45, 80, 25, "Right", 12, column.allign == Constants.right_justify);
			rb[1].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 4; ct++) rb[ct].setSelected(false);
					rb[1].setSelected(true);
					column.allign = Constants.right_justify;
					wst.table.repaint();
				}
			});
			rb[2] = GUI_2.AddRadioButton(this, 15, 70, 80, 25, "Centre", 12, column.allign == Constants.centre_justify);
			rb[2].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 4; ct++) rb[ct].setSelected(false);
					rb[2].setSelected(true);
					column.allign = Constants.centre_justify;
					wst.table.repaint();
				}
			});
			rb[3] = GUI_2.AddRadioButton(this, 15, 95, 80, 25, "Justified", 12, column.allign == Constants.justify);
			rb[3].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 4; ct++) rb[ct].setSelected(false);
					rb[3].setSelected(true);
					column.allign = Constants.justify;
					wst.table.repaint();
				}
			});
		}

		public void Update() {
			rb[column.allign].doClick();
		}
	}

	/**
	 * disableWrap 0 allows wrapping; 1 and 2 select Into and Onto Next Line.
	 */
	class DataEntryPanel extends JPanel {					// Data Entry in Data Option
		JRadioButton[] rb = new JRadioButton[3];
		JRadioButton rbInto, rbOnto;
		JCheckBox cbWrap, cbCase;

		DataEntryPanel() {
			setLayout(null);
			setBounds((width - 40) / 3 * 2 + 2, 5, (width - 40) / 3 + 2, depth - 150);
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Data Entry"));

			rb[0] = GUI_2.AddRadioButton(this, 15, 20, 80, 25, "Insert", 12, column.edit_type == Constants.insert_mode);
			rb[0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 3; ct++) rb[ct].setSelected(false);
					rb[0].setSelected(true);
					column.edit_type = Constants.insert_mode;
					wst.table.repaint();
				}
			});
			rb[1] = GUI_2.AddRadioButton(this, 15, 45, 80, 25, "Overtype", 12, column.edit_type == Constants.overtype_mode);
			rb[1].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 3; ct++) rb[ct].setSelected(false);
					rb[1].setSelected(true);
					column.edit_type = Constants.overtype_mode;
					wst.table.repaint();
				}
			});
			rb[2] = GUI_2.AddRadioButton(this, 15, 70, 80, 25, "Replace", 12, column.edit_type == Constants.replace_mode);
			rb[2].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					for(int ct = 0; ct < 3; ct++) rb[ct].setSelected(false);
					rb[2].setSelected(true);
					column.edit_type = Constants.replace_mode;
					wst.table.repaint();
				}
			});
			// Into and Onto are enabled only while wrapping is disabled, that is while disableWrap
			// is non-zero.
			rbInto = GUI_2.AddRadioButton(this, 15, 120, 130, 25, "Into Next Line", 12, column.disableWrap == 1);
			rbInto.setEnabled(column.disableWrap != 0);
			rbInto.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					rbInto.setSelected(true);
					column.disableWrap = 1;
					wst.table.repaint();
				}
			});
			rbOnto = GUI_2.AddRadioButton(this, 15, 145, 130, 25, "Onto Next Line", 12, column.disableWrap == 2);
			rbOnto.setEnabled(column.disableWrap != 0);
			rbOnto.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					rbOnto.setSelected(true);
					column.disableWrap = 2;
					wst.table.repaint();
				}
			});
			cbWrap = GUI_2.AddCheckBox(this, 5, 95, 120, 25, "Disable Wrap", 12, column.disableWrap != 0);
			cbWrap.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// The checkbox stores BooleanToInt of its state, and the Into and Onto buttons
					// are enabled exactly when the stored value is non-zero.
					column.disableWrap = Convert.BooleanToInt(cbWrap.isSelected());
					if(column.disableWrap == 0) {
						rbInto.setEnabled(false);
						rbOnto.setEnabled(false);
					}
					else {
						rbInto.setEnabled(true);
						rbOnto.setEnabled(true);
					}

					wst.table.repaint();
				}
			});

			cbCase = GUI_2.AddCheckBox(this, 5, 170, 100, 25, "Upper Case", 12, column.ucase == 1);
			cbCase.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					column.ucase = Convert.BooleanToInt(cbCase.isSelected());
					wst.table.repaint();
				}
			});
		}

		/**
		 * edit_type must be 0 to 2 for the doClick index.
		 */
		public void Update() {
			rb[column.edit_type].doClick();
			rbInto.setEnabled(column.disableWrap != 0);
			rbOnto.setEnabled(column.disableWrap != 0);
			cbWrap.setSelected(column.disableWrap != 0);
			cbCase.setSelected(column.ucase == 1);
		}
	}

	/**
	 * An unlocked column is always editable; a locked one only for status "m".
	 */
	public boolean EditingAllowed() {
		return (!wst.td.cp.lcolumn[wsCol].isLocked || Global.userStatus.equals("m"));
	}

	/**
	 * Recurses through every nested container, so the flag reaches all descendants, not just
	 * direct children.
	 */
	public void EnableComponents(Container container, boolean enable) {
	    Component[] components = container.getComponents();

	    for(Component component: components) {
	        component.setEnabled(enable);
	        if (component instanceof Container)
	            EnableComponents((Container) component, enable);
	    }
	}

	/**
	 * Uses the same depth-first walk as EnableComponents, passing each component to Utilities.
	 */
	public void RemoveMouseListeners(Container container) {
	    Component[] components = container.getComponents();

	    for(Component component: components) {
	    	Utilities.RemoveComponentMouseListeners(component);
	        if (component instanceof Container)
	        	RemoveMouseListeners((Container) component);
	    }
	}

	/**
	 * The TableColumn is looked up by the old heading before it is overwritten; JTable.getColumn
	 * throws IllegalArgumentException when no column has that identifier.
	 */
	public void ColumnRenamed(int col) {
		String newName = jtfTitle.getText();
		TableColumn tc = wst.table.getColumn(wsp.lcolumn[col].heading);
		wsp.lcolumn[col].heading = newName;
		tc.setHeaderValue(newName);
		tc.setIdentifier(newName);
		wst.table.getTableHeader().repaint();
		head.repaint();
	}

	/**
	 * The five panels are built first, because the tab constructors add them and Container.add
	 * rejects null.
	 */
	public void AddGUI() {						// Add main GUI items

		op = new OptionsPanel();
		pp = new PrecisionsPanel();
		ap = new AlignmentPanel();
		dep = new DataEntryPanel();
		dttp = new DataTypePanel();

		gtp = new GeneralTabbedPane();
		dtp = new DataTabbedPane();
		tp = new JTabbedPane();
		// Placed below the 65-pixel header.
		tp.setBounds(5, 70, width - 10, depth - 100);
		tp.add(gtp);
		tp.add(dtp);
		tp.setSelectedComponent(gtp);
		tp.setVisible(true);
		c.add(tp);

		finished = GUI_2.AddButton(c, width - 120, depth - 35, 110, 30, "Finished", 14);
		finished.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The formula is checked against the column found by the current title text.
				if(!wst.ValidateFormula(jtfFormula.getText(), wst.td.cp.FindColumn(jtfTitle.getText()))) {
					LMessage.Inform(d, "The formula for this column is invalid and must be corrected");
					return;
				}
				d.dispose();
			}});
	}

	public void SetColumn(String colName) {

		// The index is resolved again by name, so it stays correct after adds and deletes shift
		// positions.
		wsCol = wst.tableModel.FindColumn(colName, wst.tableModel.allColumnNames);
		viewCol = wst.tableModel.ViewColumn(wsCol);
		column = wsp.lcolumn[wsCol];
		jtfTitle.setText(column.heading);

		jtfFormula.setText(column.forms);
		// Saved as the old type that the data-type handlers pass to AdjustFormatType.
		current_format_type = column.column_format_type;

		// JTable returns -1 for a model column not in the view, and the selection call below is
		// also skipped when viewCol is -1.
		int wcolumn = wst.table.convertColumnIndexToView(wsCol);
		tc = null;

		if(viewCol > -1) wst.table.setColumnSelectionInterval(viewCol, viewCol);
		Rectangle viewRect = wst.scrollPane.getViewport().getViewRect();
		Rectangle columnRect = wst.table.getCellRect(currentRow, wcolumn, true);

		// Scrolls only as far as needed. Example: view x 0, width 400, column x 350, width 100
		// gives a right edge of 450, so the view moves to x 50. A column starting at or left of
		// the view's edge is scrolled to its left edge.
		if(columnRect.x > viewRect.x) {
			if((columnRect.x + columnRect.width) > (viewRect.x + viewRect.width))
				wst.scrollPane.getViewport().setViewPosition(new Point((columnRect.x + columnRect.width) - viewRect.width, viewRect.y));
		}
		else
			wst.scrollPane.getViewport().setViewPosition(new Point(columnRect.x, viewRect.y));


		if(wst.td.cp.lcolumn[wsCol].isLocked) lockColumn.setBackground(Color.red);
		else lockColumn.setBackground(Color.green);

		// For a locked column and a non-manager, everything is disabled, then navigation and
		// Finished are re-enabled. The two tab panels are enabled again themselves, but their
		// contents stay disabled.
		if(!EditingAllowed()) {
			EnableComponents(c, false);
			left.setEnabled(true);
			right.setEnabled(true);
			gtp.setEnabled(true);
			dtp.setEnabled(true);
			finished.setEnabled(true);				// Navigation and close buttons stay enabled
		}
		else EnableComponents(c, true);
	}

	/**
	 * Call after SetColumn; the doClick calls inside write the shown values back into column.
	 */
	public void Update() {
		gtp.Update();
		dtp.Update();
	}

}
