package lwst;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.TextAttributes;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.CCSDialog;
import GUI.MenuPin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.Collections;
import java.util.EventObject;
import java.util.Vector;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * The editable worksheet table: a JTable over a TableData (rows and columns through MyTableModel),
 * a text editor in the cell, column totals under it, undo, copy and paste, cell formats and the
 * window settings kept in the TableData. Typing into a cell stores the value through SetValueAt,
 * which validates it, stores it, keeps the column totals and recalculates the row through the
 * methods that EWSTable and the other worksheets override. A sub-table opened from a cell keeps its
 * parentTable, parentRow and parentCol.
 */
public class LTable extends JPanel {
	public JTable table;
	public TableData td;
	public MyTableModel tableModel;
	public LWindow lwindow, previewWindow;
	public LTable parentTable;
	/**
	 * parentRow and parentCol are -1 when the table was not opened from a parent cell;
	 * UpdateParent and AdjustParentTotal then do nothing.
	 */
	public int parentRow = -1, parentCol = -1, entryMode, editingFormulaRow = -1;
	public Object parent, project;
	public static String title = "";
	public String id = "", fileName = "", parmFile = "", vrPrefix = Constants.vrPrefix;
	public boolean editable = true, canEdit = true, isEditing, success, updateParent = true, autoShowWUS, showWUSInited, sameErrorSheet;
	public boolean closeOpenBracket, closeOpenCurlyBracket, enterOnlyExits;
	public Vector data, headings, undoList = new Vector();
	public TableList tableList = new TableList();
	public Undo undo;
	public JScrollPane scrollPane;
	public JPanel extraPanel, totalsPanel;
	public TablePanel boxPanel;
	public JButton showWUSButton;
	public JTextArea jta;
	public JTextComponent editor;
	public TableCellEditor mtce;
	public TableCellRenderer mtcr;
	public MouseListener[] tableMouseListeners;
	public KeyListener theKeyListener;
	public TransferHandler transferHandler;
	public LookUpListPanel luListPanel;
	public LookUpSettings lookUpSettings = new LookUpSettings();
	public MenuPin menuPin;
	public Color[] highLightColours = {new Color(220, 0, 0), new Color(0, 140, 0), new Color(0, 0, 220), new Color(190, 0, 190), new Color(230, 120, 0), new Color(0, 150, 150)};
	/**
	 * Points (model column, row) of the cells the edited text refers to; cleared when editing
	 * ends.
	 */
	Vector highLightedCells = new Vector();
	/**
	 * The totals as drawn, by model column; NaN marks a column not yet shown, which the totals
	 * panel skips.
	 */
	double[] shownTotals = new double[0];
	String templatesFolder;

	/** The three parts of a table, top to bottom: the editor panel (one), the table (two) and its totals (three). */
	public static class TablePanel extends JPanel {
		public Component one, two, three;

		TablePanel(Component one, Component two, Component three) {
			super(new BorderLayout());
			add(this.one = one, BorderLayout.NORTH);
			add(this.two = two, BorderLayout.CENTER);
			add(this.three = three, BorderLayout.SOUTH);
		}
	}

	/**
	 * Leaves td, table and undo unset; Setup is not run.
	 */
	public LTable() {
	}

	/** Table of a data file; a missing file gives an empty sheet with the columns of parmFile. */
	public LTable(String dataFile, String parmFile, String id) {
		// Setup first, so undo and the table list exist before the data is loaded and the table
		// built.
		Setup();
		this.id = id;
		fileName = dataFile;
		this.parmFile = parmFile;
		td = new TableData((TableData) null, dataFile, parmFile);
		td.ltable = this;
		// success is false when building failed; the error has already been reported.
		success = Initialize();
	}

	/** A table on td without display, for working through its rows. */
	public LTable(TableData td) {
		// No JTable is built: table stays null and methods that check it show nothing.
		this(td, "");
	}

	public LTable(TableData td, String id) {
		Setup();
		this.id = id;
		this.td = td;
		fileName = td.dataFilename;
		if (td.ltable == null)
			td.ltable = this;
		tableModel = new MyTableModel(td);
		tableModel.Init(this, td.tableData, null);
		data = td.tableData;
	}

	public LTable(MyTableModel model, String id, boolean toEdit, boolean showEditorPanel) {
		Setup();
		this.id = id;
		tableModel = model;
		td = model.td;
		fileName = td.dataFilename;
		success = Initialize(toEdit, showEditorPanel);
	}

	public void Setup() {
		tableList = new TableList();
		undoList = new Vector();
		undo = new Undo(this);
		parentRow = parentCol = editingFormulaRow = -1;
		editable = canEdit = updateParent = true;
	}

	public boolean Initialize() {
		return Initialize(true, true);
	}

	/** Builds the table on td. toEdit false makes it read only, showEditorPanel shows the panel above it. */
	public boolean Initialize(boolean toEdit, boolean showEditorPanel) {
		try {
			// colnum follows the column definitions when the two disagree.
			if (td.cp.ColumnNumber() != td.btd.colnum)
				td.btd.colnum = td.cp.ColumnNumber();
			if (td.ds == null) {
				// A sheet saved without display settings gets defaults and is marked altered so
				// they are saved.
				td.ds = new TableDisplayState();
				td.SetAsAltered();
			}
			td.GetMajorColumns();
			td.ltable = this;
			if (td.lus != null)
				lookUpSettings = td.lus;
			data = td.tableData;
			// A model passed in is kept; a new one is made only when there is none or it belongs
			// to other data.
			if (tableModel == null || tableModel.td != td)
				tableModel = new MyTableModel(td);
			tableModel.Init(this, data, null);
			// Column order settled before the headings are copied, so the headings follow it.
			SaveTablePositions();
			headings = new Vector(tableModel.allColumnNames);
			editable = toEdit;

			table = new Grid();
			tableModel.table = table;
			table.setAutoCreateColumnsFromModel(true);
			table.getTableHeader().setReorderingAllowed(false);
			table.setCellSelectionEnabled(true);
			// Typing goes straight into jta rather than leaving focus on the table.
			table.setSurrendersFocusOnKeystroke(true);
			table.setDefaultRenderer(Object.class, mtcr = new Renderer());
			jta = new JTextArea();
			jta.setLineWrap(true);
			jta.setWrapStyleWord(true);
			jta.setBorder(BorderFactory.createLineBorder(Color.blue));
			editor = jta;
			table.setDefaultEditor(Object.class, mtce = new Editor());
			EditorKeys();
			TableKeys();
			TableMouse();
			transferHandler = table.getTransferHandler();

			scrollPane = new JScrollPane(table);
			// The listener runs only on scrolling, after totalsPanel is set on the next line;
			// totals are drawn by scroll offset, so they must be repainted.
			scrollPane.getHorizontalScrollBar().addAdjustmentListener(ae -> totalsPanel.repaint());
			totalsPanel = new TotalsPanel();
			showWUSButton = new JButton(Constants.showWUSRightIcon);
			showWUSButton.setToolTipText("Show work-up sheets of the selected cell");
			showWUSButton.setEnabled(false);
			showWUSButton.addActionListener(ae -> {
				autoShowWUS = !autoShowWUS;
				showWUSButton.setIcon(autoShowWUS ? Constants.showWUSDownIcon : Constants.showWUSRightIcon);
				if (autoShowWUS)
					ShowWUS(table.getSelectedRow(), table.getSelectedColumn());
			});
			extraPanel = new JPanel(new BorderLayout());
			extraPanel.add(showWUSButton, BorderLayout.EAST);
			extraPanel.setVisible(showEditorPanel);
			// removeAll, so building again replaces the old parts rather than adding a second set.
			removeAll();
			setLayout(new BorderLayout());
			add(boxPanel = new TablePanel(extraPanel, scrollPane, totalsPanel), BorderLayout.CENTER);

			SetWindowAttributes();
			if (td.Size() > 0) {
				// The saved row is clamped to the sheet: row 40 saved on a 25-row sheet selects
				// row 24.
				int row = Math.min(Math.max(td.ds.currentRow, 0), td.Size() - 1);
				table.changeSelection(row, 0, false, false);
			}
			// The view position is restored after the selection, since changeSelection may scroll.
			if (td.ds.viewPosition != null)
				scrollPane.getViewport().setViewPosition(td.ds.viewPosition);
			ShowColumnTotals();
			return true;
		} catch (Exception e) {
			// Any failure while building is reported and gives false rather than an exception.
			LMessage.ExceptionError("Building the table '" + id + "'", e);
			return false;
		}
	}

	// ================================================================ the JTable, its editor and renderer

	/** The JTable: hidden columns are skipped when moving, typing starts the table's own editing. */
	class Grid extends JTable {
		/**
		 * Stops recursion: LTable.editCellAt calls table.editCellAt, which comes back here.
		 */
		boolean routing;

		Grid() {
			super(tableModel);
		}

		@Override
		public boolean editCellAt(int row, int col, EventObject e) {
			// Nested calls, calls without an event and check box columns use JTable's own editing.
			if (routing || e == null || getColumnClass(col) == Boolean.class)
				return super.editCellAt(row, col, e);
			// Mouse events never start editing here (double clicks go through DoubleClicked), nor
			// do keys without a printable character, such as arrows and function keys.
			if (!isCellEditable(row, col) || e instanceof MouseEvent || (e instanceof KeyEvent && (((KeyEvent) e).getKeyChar() == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(((KeyEvent) e).getKeyChar()))))
				return false;
			routing = true;
			try {
				// A key typed into a replace-mode column empties the cell first, so it replaces
				// the text.
				return LTable.this.editCellAt(row, col, e instanceof KeyEvent && td.cp.lcolumn[convertColumnIndexToModel(col)].edit_type == Constants.replace_mode);
			} finally {
				routing = false;
			}
		}

		@Override
		public void changeSelection(int row, int col, boolean toggle, boolean extend) {
			// The direction of travel decides the way hidden columns are skipped: moving left
			// skips to the left.
			int step = col >= getSelectedColumn() ? 1 : -1;
			while (col >= 0 && col < getColumnCount() && IsHidden(col))
				col += step;
			if (col < 0 || col >= getColumnCount())
				col = Math.max(getSelectedColumn(), 0);
			super.changeSelection(row, col, toggle, extend);
		}
	}

	boolean IsHidden(int viewCol) {
		// viewCol is converted to a model column before indexing lcolumn.
		return td.cp.lcolumn[table.convertColumnIndexToModel(viewCol)].hidden;
	}

	/** Edits a cell's text (the formula or value as stored) in jta. */
	class Editor extends AbstractCellEditor implements TableCellEditor {
		public Component getTableCellEditorComponent(JTable t, Object value, boolean selected, int row, int col) {
			int wsCol = t.convertColumnIndexToModel(col);
			// The stored text, not the shown one, so formulas and markup are edited as they are.
			jta.setText(GetString(row, wsCol));
			jta.setFont(t.getFont());
			// Read by the key listener for overtype.
			entryMode = td.cp.lcolumn[wsCol].edit_type;
			HighlightReferences();
			return jta;
		}

		public Object getCellEditorValue() {
			return jta.getText();
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			// Mouse clicks never start editing through the editor; keys and DoubleClicked do.
			return !(e instanceof MouseEvent);
		}

		@Override
		public boolean stopCellEditing() {
			boolean stopped = super.stopCellEditing();
			// Only when stopping succeeded; a refused value keeps the editor open.
			if (stopped)
				EditingEnded();
			return stopped;
		}

		@Override
		public void cancelCellEditing() {
			super.cancelCellEditing();
			EditingEnded();
		}
	}

	// After editing: the table's mouse listeners back, then the table's own exit handling.
	void EditingEnded() {
		isEditing = false;
		// Listeners put aside while editing are restored unless already there, so none is added
		// twice.
		if (tableMouseListeners != null)
			for (MouseListener ml : tableMouseListeners)
				if (!java.util.Arrays.asList(table.getMouseListeners()).contains(ml))
					table.addMouseListener(ml);
		tableMouseListeners = null;
		highLightedCells.clear();
		ExitCellEditing();
		table.repaint();
	}

	// Cells whose values the edited text refers to ("<prefix><Q|R|C|S><reference><prefix>") get a highlight colour.
	void HighlightReferences() {
		highLightedCells.clear();
		String s = jta.getText();
		int p = 0, q;
		// Each reference is the prefix, a kind letter, the reference and a closing prefix; the
		// loop ends at the first prefix with no closing one.
		while (td.cp.varRefColumn >= 0 && (p = s.indexOf(vrPrefix, p)) >= 0 && (q = s.indexOf(vrPrefix, p + 2)) > p) {
			char kind = s.charAt(p + 1);
			// Rebuilt with the prefix in front so it compares with the cells of varRefColumn.
			String ref = vrPrefix + s.substring(p + 2, q + 1);
			// 'Q' or any other letter picks the quantity column.
			int col = kind == 'R' ? td.cp.RateColumn : kind == 'C' ? td.cp.CostColumn : kind == 'S' ? td.cp.UnitColumn : td.cp.QtyColumn;
			for (int row = 0; row < td.Size() && col >= 0; row++)
				if (ref.equals(td.GetString(row, td.cp.varRefColumn)))
					highLightedCells.add(new Point(col, row));
			// The search resumes after the closing prefix, so it is not taken as the next opening
			// one.
			p = q + 1;
		}
		table.repaint();
	}

	/** Index into highLightColours of a highlighted cell Point(column, row), -1 when it is not highlighted. */
	public int FindHighlightedCell(Point cell) {
		int at = highLightedCells.indexOf(cell);
		// Colours cycle by the cell's place in the list: the seventh highlighted cell gets the
		// first colour again.
		return at < 0 ? -1 : at % highLightColours.length;
	}

	/** Shows cell text with its markup (bold, italic, underline, alignment, colour) and the column's format. */
	class Renderer extends DefaultTableCellRenderer {
		TextAttributes ta = new TextAttributes();

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int viewCol) {
			int col = t.convertColumnIndexToModel(viewCol);
			LColumn lc = td.cp.lcolumn[col];
			String raw = value == null ? "" : value.toString();
			// SetUp reads the markup; GetText gives the text without it.
			ta.SetUp(raw);
			String s = ta.GetText();
			// Only plain numbers are rounded: "12.5", "-.5" and "1e-3" match, while "1,000", "5."
			// and formulas are shown as they are.
			if (lc.column_format_type != Constants.text_format && s.matches("-?\\d*\\.?\\d+([eE]-?\\d+)?"))
				s = RoundedDisplayString(s, row, col);
			else if (s.indexOf('{') >= 0) {
				String h = HighlightVariables(s);
				if (!h.equals(s))
					s = "<html>" + h;
			}
			if (td.ds.mlDisplay && !s.startsWith("<html>") && s.length() > 0)
				s = "<html>" + s.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>");
			super.getTableCellRendererComponent(t, s, selected, focus, row, viewCol);
			// Markup alignment wins when it is not left, or when the cell sets left itself;
			// otherwise the column's alignment.
			int align = ta.allignment != Constants.left_justify || raw.contains(Constants.lAttribute) ? ta.allignment : lc.allign;
			setHorizontalAlignment(align == Constants.right_justify ? SwingConstants.RIGHT : align == Constants.centre_justify ? SwingConstants.CENTER : SwingConstants.LEFT);
			Font f = t.getFont().deriveFont((ta.bold ? Font.BOLD : 0) | (ta.italic ? Font.ITALIC : 0));
			if (ta.underline)
				f = f.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON));
			setFont(f);
			int h = FindHighlightedCell(new Point(col, row));
			// Selected cells keep the table's selection colours.
			if (!selected) {
				// Background in order of precedence: reference highlight, the row whose formula is
				// being edited, column colour, sheet colour.
				setBackground(h >= 0 ? highLightColours[h].brighter().brighter() : row == editingFormulaRow ? new Color(255, 255, 200) : lc.bg != null ? lc.bg : td.ds.bgd);
				// Markup colour parts are capped at 255, since Color rejects larger values.
				setForeground(ta.isColoured ? new Color(Math.min(255, ta.red), Math.min(255, ta.green), Math.min(255, ta.blue)) : lc.fg != null ? lc.fg : td.IsWUS(row, col) ? td.ds.valueText : td.ds.fgd);
			}
			if (td.IsWUS(row, col))
				setBorder(BorderFactory.createMatteBorder(0, 3, 0, 0, td.ds.wus));
			return this;
		}
	}

	/** The column totals, each under its column. */
	class TotalsPanel extends JPanel {
		TotalsPanel() {
			setPreferredSize(new java.awt.Dimension(100, 18));
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setFont(td.ds.font);
			FontMetrics fm = g.getFontMetrics();
			// Cells are placed in table coordinates, so the scroll offset is taken off to keep
			// totals under their columns.
			int x0 = scrollPane.getViewport().getViewPosition().x;
			for (int viewCol = 0; viewCol < table.getColumnCount(); viewCol++) {
				int col = table.convertColumnIndexToModel(viewCol);
				// Skipped: totals not yet shown (NaN), columns not totalled and hidden columns.
				if (col >= shownTotals.length || Double.isNaN(shownTotals[col]) || td.cp.lcolumn[col].coltotal == 0 || IsHidden(viewCol))
					continue;
				// Shown with 0 to 6 decimal places.
				String s = Convert.Format(shownTotals[col], Math.min(6, Math.max(0, Precision(col))));
				Rectangle r = table.getCellRect(0, viewCol, true);
				// Right-aligned 4 pixels inside the column's right edge; row 0's rectangle only
				// supplies x and width.
				g.drawString(s, r.x - x0 + r.width - fm.stringWidth(s) - 4, fm.getAscent() + 2);
			}
		}
	}

	void EditorKeys() {
		Bind(jta, JComponent.WHEN_FOCUSED, "ENTER", () -> {
			// Moves down only if the entry was accepted.
			if (mtce.stopCellEditing()) {
				EnterKeyPressed();
				MoveSelection(1, 0);
			}
		});
		// alt Enter puts a new line into the cell instead of ending the edit.
		Bind(jta, JComponent.WHEN_FOCUSED, "alt ENTER", () -> jta.replaceSelection("\n"));
		Bind(jta, JComponent.WHEN_FOCUSED, "ESCAPE", () -> mtce.cancelCellEditing());
		Bind(jta, JComponent.WHEN_FOCUSED, "TAB", () -> EditorTab(1));
		Bind(jta, JComponent.WHEN_FOCUSED, "shift TAB", () -> EditorTab(-1));
		Bind(jta, JComponent.WHEN_FOCUSED, "UP", () -> EditorArrow(-1));
		Bind(jta, JComponent.WHEN_FOCUSED, "DOWN", () -> EditorArrow(1));
		jta.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent ke) {
				char c = ke.getKeyChar();
				int col = table.convertColumnIndexToModel(Math.max(table.getEditingColumn(), 0));
				// Upper-cased as typed; ValidateData does it again when the value is stored.
				if (td.cp.lcolumn[col].ucase != 0 && Character.isLowerCase(c))
					ke.setKeyChar(Character.toUpperCase(c));
				// Overtype: with no selection, the next character is selected so the typed one
				// replaces it; at the end of the text it is inserted.
				if (entryMode == Constants.overtype_mode && !Character.isISOControl(c) && jta.getSelectionStart() == jta.getSelectionEnd() && jta.getCaretPosition() < jta.getText().length())
					jta.moveCaretPosition(jta.getCaretPosition() + 1);   // the typed character replaces the one after the caret
				if ((c == '(' && closeOpenBracket) || (c == '{' && closeOpenCurlyBracket)) {
					// Inserts the pair and puts the caret between them; consume stops the typed
					// character being inserted again.
					jta.replaceSelection(c == '(' ? "()" : "{}");
					jta.setCaretPosition(jta.getCaretPosition() - 1);
					ke.consume();
				}
			}

			@Override
			public void keyReleased(KeyEvent ke) {
				// On release, so the text already holds the key's change when references are
				// highlighted.
				ProcessEditKeystroke(jta, ke.getKeyCode());
				HighlightReferences();
			}
		});
	}

	void EditorTab(int step) {
		String entry = jta.getText();
		// DoTab gets the entry as typed; when it returns true it has handled the Tab and the
		// selection does not move.
		if (mtce.stopCellEditing() && !DoTab(entry))
			MoveSelection(0, step);
	}

	// Up and down leave the cell, unless only Enter, Tab and Escape may end editing or the text has several lines.
	void EditorArrow(int step) {
		if (enterOnlyExits || jta.getText().indexOf('\n') >= 0)
			jta.getActionMap().get(step < 0 ? DefaultEditorKit.upAction : DefaultEditorKit.downAction).actionPerformed(new ActionEvent(jta, 0, ""));
		else if (mtce.stopCellEditing())
			MoveSelection(step, 0);
	}

	void TableKeys() {
		Bind(table, JComponent.WHEN_FOCUSED, "ENTER", () -> {
			EnterKeyPressed();
			// A read-only table stays on the row.
			if (editable)
				MoveSelection(1, 0);
		});
		Bind(table, JComponent.WHEN_FOCUSED, "ESCAPE", () -> EscapeKeyPressed());
		Bind(table, JComponent.WHEN_FOCUSED, "DELETE", () -> {
			// Each change is saved for undo before it is made, so Undo brings back the state
			// before it.
			SaveForUndo(Undo.CHANGE);
			DeleteSelection();
		});
		Bind(table, JComponent.WHEN_FOCUSED, "INSERT", () -> {
			// Recorded as an insert of one row at the selected row.
			SaveForUndo(table.getSelectedRow(), 1, Undo.INSERT);
			InsertLine();
		});
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl Z", () -> Undo());
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl C", () -> Copy());
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl X", () -> {
			SaveForUndo(Undo.CHANGE);
			Cut();
		});
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl V", () -> PasteWithUndo(false));
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl shift V", () -> PasteWithUndo(true));
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl F", () -> new Find(this, ""));
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl B", () -> {
			SaveForUndo(Undo.CHANGE);
			ToggleBold();
		});
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl I", () -> {
			SaveForUndo(Undo.CHANGE);
			ToggleItalic();
		});
		Bind(table, JComponent.WHEN_FOCUSED, "ctrl U", () -> {
			SaveForUndo(Undo.CHANGE);
			ToggleUnderline();
		});
		table.addKeyListener(theKeyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				// Every other key goes to ProcessLocalKeystroke, which does nothing here.
				ProcessLocalKeystroke(ke);
			}
		});
	}

	void PasteWithUndo(boolean withFormats) {
		// With nothing copied, no undo record is made.
		if (!(Constants.copy instanceof DataCopy))
			return;
		DataCopy dc = (DataCopy) Constants.copy;
		// A file copy of the sheet and an undo record; line pastes are recorded as inserts of as
		// many rows as were copied.
		SaveUndo();
		SaveForUndo(table.getSelectedRow(), dc.data.size(), dc.lineMode ? Undo.INSERT : Undo.CHANGE);
		Paste(withFormats);
	}

	static void Bind(JComponent c, int condition, String key, Runnable action) {
		// The key string is also the action name, so binding the same key again replaces its
		// action.
		c.getInputMap(condition).put(KeyStroke.getKeyStroke(key), key);
		c.getActionMap().put(key, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				action.run();
			}
		});
	}

	void TableMouse() {
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				// Checked on both press and release, since platforms differ on which one is the
				// popup trigger.
				Popup(me);
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				Popup(me);
			}

			@Override
			public void mouseClicked(MouseEvent me) {
				int row = table.rowAtPoint(me.getPoint()), col = table.columnAtPoint(me.getPoint());
				// Double clicks in a cell being edited are left to the editor.
				if (me.getClickCount() == 2 && row >= 0 && col >= 0 && !table.isEditing())
					DoubleClicked(row, table.convertColumnIndexToModel(col));
			}

			void Popup(MouseEvent me) {
				if (me.isPopupTrigger() && !table.isEditing())
					DoEditPopup(me);
			}
		});
		// Both models are watched, because moving along a row changes only the column selection.
		table.getSelectionModel().addListSelectionListener(le -> SelectionChanged(le.getValueIsAdjusting()));
		table.getColumnModel().getSelectionModel().addListSelectionListener(le -> SelectionChanged(le.getValueIsAdjusting()));
	}

	void SelectionChanged(boolean adjusting) {
		// Waits until the selection settles and ignores an empty selection.
		if (adjusting || table.getSelectedRow() < 0 || table.getSelectedColumn() < 0)
			return;
		// A view column; ShowColumnTotal(int) converts it to a model column.
		ShowColumnTotal(table.getSelectedColumn());
		if (autoShowWUS)
			ShowWUS(table.getSelectedRow(), table.getSelectedColumn());
	}

	// Moves the selected cell by rows and columns within the table.
	void MoveSelection(int rows, int cols) {
		int row = Math.max(0, Math.min(table.getRowCount() - 1, table.getSelectedRow() + rows));
		int col = Math.max(0, Math.min(table.getColumnCount() - 1, table.getSelectedColumn() + cols));
		if (row >= 0)
			table.changeSelection(row, col, false, false);
		table.requestFocusInWindow();
	}

	// ================================================================ display settings

	/** Applies td.ds (font, colours, resize mode, row heights) and the column widths to the table. */
	public void SetWindowAttributes() {
		// Does nothing for a table without display.
		if (table == null)
			return;
		table.setFont(td.ds.font);
		table.getTableHeader().setFont(td.ds.font);
		table.setBackground(td.ds.bgd);
		table.setForeground(td.ds.fgd);
		table.setGridColor(td.ds.gridColour);
		table.setAutoResizeMode(td.ds.tableResizeMode);
		scrollPane.getViewport().setBackground(td.ds.bgd);
		SetColumnWidths();
		SetRowHeights();
		totalsPanel.repaint();
	}

	/** Lets the user choose the table's font and colours (kept in td.ds). */
	public void ChooseWSAttributes() {
		JComboBox<String> family = new JComboBox<String>(java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		family.setSelectedItem(td.ds.font.getFamily());
		// Sizes from 6 to 40 points.
		JSpinner size = new JSpinner(new SpinnerNumberModel(td.ds.font.getSize(), 6, 40, 1));
		Color[] colours = {td.ds.bgd, td.ds.fgd, td.ds.gridColour};
		String[] names = {"Background", "Text", "Grid"};
		JPanel p = new JPanel(new java.awt.GridLayout(0, 2, 4, 4));
		p.add(new JLabel("Font"));
		p.add(family);
		p.add(new JLabel("Size"));
		p.add(size);
		for (int ct = 0; ct < colours.length; ct++) {
			final int which = ct;
			JButton b = new JButton(names[ct]);
			b.setBackground(colours[ct]);
			b.addActionListener(ae -> {
				Color c = JColorChooser.showDialog(b, names[which] + " Colour", colours[which]);
				if (c != null)
					b.setBackground(colours[which] = c);
			});
			p.add(new JLabel(names[ct] + " Colour"));
			p.add(b);
		}
		if (JOptionPane.showConfirmDialog(lwindow != null ? lwindow : this, p, "Worksheet Colours and Font", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		// The font's style is kept.
		td.ds.font = new Font((String) family.getSelectedItem(), td.ds.font.getStyle(), (Integer) size.getValue());
		td.ds.bgd = colours[0];
		td.ds.fgd = colours[1];
		td.ds.gridColour = colours[2];
		td.SetAsAltered();
	}

	/** Column widths from the columns; hidden columns get no width. */
	public void SetColumnWidths() {
		for (int viewCol = 0; viewCol < table.getColumnCount(); viewCol++) {
			TableColumn tc = table.getColumnModel().getColumn(viewCol);
			LColumn lc = td.cp.lcolumn[tc.getModelIndex()];
			// Hidden columns get zero width and cannot be resized, so they cannot be dragged open.
			tc.setMinWidth(lc.hidden ? 0 : 5);
			tc.setMaxWidth(lc.hidden ? 0 : Integer.MAX_VALUE);
			tc.setPreferredWidth(lc.hidden ? 0 : lc.cwidth);
			tc.setWidth(lc.hidden ? 0 : lc.cwidth);
			tc.setResizable(!lc.hidden);
		}
	}

	// One line per row, or with multi-line display as many lines as the longest cell needs (up to 10).
	void SetRowHeights() {
		FontMetrics fm = table.getFontMetrics(table.getFont());
		// One line is the font height plus 4 pixels.
		int h = fm.getHeight() + 4;
		table.setRowHeight(h);
		if (!td.ds.mlDisplay)
			return;
		for (int row = 0; row < td.Size(); row++) {
			int lines = 1;
			for (int col = 0; col < td.btd.colnum; col++) {
				int w = table.getColumnModel().getColumn(col).getWidth();
				if (w <= 0)
					continue;
				int cellLines = 0;
				for (String part : Utilities.ta.GetText(td.GetString(row, col)).split("\n"))
					cellLines += 1 + fm.stringWidth(part) / w;
				lines = Math.max(lines, cellLines);
			}
			// At most 10 lines: with h = 20, a row is at most 200 pixels.
			table.setRowHeight(row, h * Math.min(lines, 10));
		}
	}

	/** Switches multi-line display of rows. */
	public void ToggleCellHeight() {
		// Both flags take the new value together.
		td.ds.mlDisplay = td.ds.adjustCellHeight = !td.ds.mlDisplay;
		td.SetAsAltered();
		if (table != null) {
			SetRowHeights();
			table.repaint();
		}
	}

	/** Keeps the window's size and place, the column widths and order, and the scroll position in td. */
	public void SaveTableSettings() {
		if (table != null) {
			for (int viewCol = 0; viewCol < table.getColumnCount(); viewCol++) {
				TableColumn tc = table.getColumnModel().getColumn(viewCol);
				// Hidden and zero-width columns keep their stored width, so showing them again
				// restores it.
				if (!td.cp.lcolumn[tc.getModelIndex()].hidden && tc.getWidth() > 0)
					td.cp.lcolumn[tc.getModelIndex()].cwidth = tc.getWidth();
			}
			// No selection (-1) is saved as row 0.
			td.ds.currentRow = Math.max(table.getSelectedRow(), 0);
			td.ds.viewPosition = scrollPane.getViewport().getViewPosition();
		}
		// The window's place is saved only while it is shown; otherwise the last saved place
		// stays.
		if (lwindow != null && lwindow.isShowing()) {
			Rectangle b = lwindow.getBounds();
			td.ds.xpos = b.x;
			td.ds.ypos = b.y;
			td.ds.width = b.width;
			td.ds.depth = b.height;
			td.ds.dividerLocation = lwindow.splitPane.getDividerLocation();
			if (lwindow.splitPane.getLeftComponent() instanceof JTabbedPane) {
				JTabbedPane tp = (JTabbedPane) lwindow.splitPane.getLeftComponent();
				if (tp.getSelectedIndex() >= 0)
					td.ds.currentTabName = tp.getTitleAt(tp.getSelectedIndex());
			}
		}
		SaveTablePositions();
	}

	/** Puts the columns in the order of tableModel.columnPositions, moving their data, and numbers the positions. */
	public void SaveTablePositions() {
		// Walks a copy, so the order being applied stays fixed while columns move.
		Vector order = new Vector(tableModel.columnPositions);
		int to = 0;
		for (Object heading : order) {
			int col = td.cp.FindColumn((String) heading);
			// Headings with no column are skipped and take no place.
			if (col < 0)
				continue;
			// to counts only the headings found: the nth found one goes to position n.
			if (col != to)
				tableModel.MoveColumn((String) heading, to);
			to++;
		}
		for (int ct = 0; ct < td.btd.colnum; ct++)
			if (td.cp.lcolumn[ct].position != ct) {
				// Each column's position is set to its index in both lcolumn and cp.position; any
				// change marks the sheet for saving.
				td.cp.lcolumn[ct].position = td.cp.position[ct] = ct;
				td.SetAsAltered();
			}
		tableModel.InitPositions(td);
	}

	public void Resized() {
		ShowColumnTotals();
	}

	// ================================================================ cell access

	public String GetString(int row, int col) {
		return td.GetString(row, col);
	}

	public String GetString(int row, String heading) {
		return td.GetString(row, heading);
	}

	/** The cell as shown: a work-up sheet's total, otherwise the stored text. */
	public String GetValueAt(int row, int col) {
		// A work-up sheet cell shows its value as a number string, not the stored cell.
		return td.IsWUS(row, col) ? Convert.DoubleToString(td.GetValue(row, col)) : td.GetString(row, col);
	}

	public String GetValueAt(int row, int col, boolean includeMarkups) {
		return includeMarkups ? GetValueAt(row, col) : Utilities.ta.GetText(GetValueAt(row, col));
	}

	public double GetCellDouble(int row, int col) {
		// A negative row or column gives 0 rather than an index error.
		return row < 0 || col < 0 ? 0 : td.GetValue(row, col);
	}

	public String GetCellString(int row, int col) {
		return GetValueAt(row, col);
	}

	public String GetCellValue(int row, int col) {
		return GetCellString(row, col);
	}

	public double GetQty(int row) {
		return Convert.StringToDouble(td.GetQty(row));
	}

	/** The heading column's cells of the data file's lines that are not blank. */
	public static Vector CreateColumnList(String filename, String heading) {
		Vector list = new Vector();
		TableData t = new TableData(filename, true);
		int col = t.FindColumn(heading);
		// A heading not found gives an empty list.
		for (int row = 0; col >= 0 && row < t.Size(); row++)
			if (!Utilities.IsBlankVector((Vector) t.tableData.get(row)))
				list.add(t.GetString(row, col));
		return list;
	}

	public int Size() {
		return td.Size();
	}

	public int SubTotalType(int row) {
		return td.SubTotalType(row);
	}

	public int ElementNumber() {
		return td.ElementNumber();
	}

	public double ElementCost(int row) {
		return td.GetValue(row, td.ValueColumn());
	}

	public Object CopyOfCell(int row, int col) {
		Object o = td.Cell(row, col);
		// A TableData in the cell is cloned, so each copy has its own rows.
		return o instanceof TableData ? ((TableData) o).Clone() : o;
	}

	/** Stores a value without recalculation (numbering, imports). */
	public void Set(int row, int col, Object value) {
		// No recalculation, totals or parent update; the caller recalculates when done.
		td.Set(row, col, value);
		td.SetAsAltered();
		RepaintCell(row, col);
	}

	/** An edit of a cell: the entry is validated, then stored and its row recalculated. */
	public double SetValueAt(Object value, int row, int col) {
		if (value instanceof String) {
			// Validation (case, spaces) first, then the flag column may change the entry; values
			// that are not Strings are stored as given.
			value = ValidateCellEntry((String) value, row, col);
			if (col == td.cp.FlagColumn)
				value = HandleNewFlagEntry(row, value);
		}
		// A null or unchanged value stores nothing and returns 0, so nothing is recalculated or
		// passed up.
		if (value == null || value.equals(td.Cell(row, col)))
			return 0;
		return SetCell(value, row, col);
	}

	/**
	 * Stores a value, keeps the column total, passes a change of the sheet's value on to the parent
	 * and recalculates the row (CellChanged). Returns the change of the column's total.
	 */
	public double SetCell(Object value, int row, int col) {
		// A negative row or an out-of-range column is ignored and gives 0.
		if (row < 0 || col < 0 || col >= td.btd.colnum)
			return 0;
		// Writing past the last row adds empty rows up to it.
		while (tableModel != null && row >= td.Size())
			tableModel.addRow(td.NewLine());
		int type = SubTotalType(row);
		// Read before storing: the cell's old value, the sheet's value total and the cell's share
		// of its column total.
		double oldValue = td.GetValue(row, col), valueTotal = td.ValueColumnTotal(), before = TotalPart(row, col, type);
		td.SetCell(value, row, col);
		// A change of subtotal type alters the totals of other lines too, so everything is
		// recalculated and 0 returned.
		if (SubTotalType(row) != type) {
			Recalculate(true);
			return 0;
		}
		double change = TotalPart(row, col, type) - before;
		td.SetAsAltered();
		valueTotal = td.ValueColumnTotal() - valueTotal;
		// The change of the sheet's value from storing the cell goes up now; CellChanged passes up
		// what the row's recalculation adds.
		if (valueTotal != 0)
			UpdateParent(valueTotal);
		CellChanged(oldValue, row, col, true, true, true);
		ShowColumnTotals();
		RepaintRow(row);
		return change;
	}

	// A cell's share of its column total: ordinary and percentage lines count, omitted lines do not.
	double TotalPart(int row, int col, int type) {
		return Counts(row, type) ? td.GetValue(row, col) : 0;
	}

	boolean Counts(int row, int type) {
		// Types -1, 3 and anything above 5 count; 0 to 2, 4 and 5 do not.
		return (type == -1 || type == 3 || type > 5) && !td.IsOmitted(row);
	}

	/** After a cell changed: its row is recalculated and a change of the sheet's value goes to the parent. */
	public void CellChanged(double oldVal, int row, int col, boolean doUpdate, boolean updateParent, boolean doRowRecalc) {
		// Measured around the row's recalculation: a value total of 100 before and 130 after sends
		// 30 to the parent.
		double change = -td.ValueColumnTotal();
		if (doRowRecalc)
			RecalculateRow(row, col, false);
		if (doUpdate)
			ShowColumnTotals();
		change += td.ValueColumnTotal();
		if (updateParent && change != 0)
			UpdateParent(change);
	}

	public String ValidateCellEntry(String entry, int row, int col) {
		return td.cp.lcolumn[col].ValidateData(entry);
	}

	public Object HandleNewFlagEntry(int row, Object value) {
		return value;
	}

	public boolean ValidateFormula(String formula, int col) {
		try {
			Evaluate(formula);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean IsCellEditable(int row, int col) {
		// Work-up sheet cells are never typed into; a double click opens them.
		return editable && !td.cp.lcolumn[col].protect && CanModifyColumn(col) && !td.IsWUS(row, col);
	}

	public boolean CanModifyColumn(int col) {
		return !td.cp.lcolumn[col].isLocked;
	}

	/** Whether the column structure may be changed. */
	public boolean CanModify(boolean doPrompt) {
		if (td.btd.modifiable)
			return true;
		if (doPrompt)
			LMessage.NotModifiable(lwindow != null ? lwindow : this);
		return false;
	}

	public boolean IsBlankLine(int row) {
		// Rows outside the sheet are not blank.
		return row >= 0 && row < td.Size() && Utilities.IsBlankVector((Vector) td.tableData.get(row));
	}

	public boolean IsWorksheetBlank() {
		for (int row = 0; row < td.Size(); row++)
			if (!IsBlankLine(row))
				return false;
		return true;
	}

	public boolean Ranged() {
		return IsRanged();
	}

	// More than one cell selected.
	public boolean IsRanged() {
		return table.getSelectedRowCount() > 1 || table.getSelectedColumnCount() > 1;
	}

	// ================================================================ recalculation

	public double Evaluate(String expression) {
		return Utilities.Evaluate(expression);
	}

	/** The value of a column formula at a row, its [HEADING] references replaced by the row's values. */
	public Object EvaluateFormula(int row, int col) {
		// Each [HEADING] becomes that column's value in the row: "[QTY]*[RATE]" with 4 and 2.5
		// becomes "4*2.5", giving 10.
		Matcher m = Pattern.compile("\\[([^\\]]+)\\]").matcher(td.cp.lcolumn[col].forms);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Convert.DoubleToString(td.GetValue(row, td.FindColumn(m.group(1)))));
		m.appendTail(sb);
		double value = Evaluate(sb.toString());
		// A zero result leaves the cell empty.
		return value == 0 ? "" : Convert.DoubleToString(value);
	}

	public void Recalculate() {
		Recalculate(true);
	}

	/** Recalculates every row and the column totals; the change of the sheet's value goes to the parent. */
	public void Recalculate(boolean doUpdateParent) {
		// The change is the value total after less the total before; only a non-zero change goes
		// up.
		double change = -td.ValueColumnTotal();
		tableModel.Recalculate();
		ShowColumnTotals();
		change += td.ValueColumnTotal();
		if (doUpdateParent && change != 0)
			UpdateParent(change);
	}

	/**
	 * Recalculates the cells of a row except ignoreCol. Recalculating (a full pass) adds the values
	 * to the cleared column totals; otherwise each total changes by the cell's change.
	 */
	public void RecalculateRow(int row, int ignoreCol, boolean recalculating) {
		// Rows outside the sheet, and rows ValidatePercentage refuses, are skipped; here it
		// refuses none.
		if (row < 0 || row >= td.Size() || !ValidatePercentage(row))
			return;
		int type = SubTotalType(row);
		for (int col = 0; col < td.btd.colnum; col++) {
			if (col == ignoreCol)
				continue;
			boolean total = td.cp.lcolumn[col].coltotal != 0;
			// A cell going from 10 to 12 adds 2 to its total in a single-row pass and 12 in a full
			// pass.
			double before = total && !recalculating ? TotalPart(row, col, type) : 0;
			RecalculateCell(row, col);
			if (total)
				td.btd.columnTotals[col] += TotalPart(row, col, type) - before;
		}
		// The row's hooks run after all its cells.
		UpdateDynamicVariable(row);
		RepaintRow(row);
	}

	/** A work-up sheet is recalculated, a formula column evaluated unless the cell overrides it, an assignment parsed. */
	public void RecalculateCell(int row, int col) {
		// Subtotal rows are left as stored.
		if (col < 0 || td.IsSubTotalRow(row))
			return;
		String s = td.GetString(row, col);
		if (td.IsWUS(row, col)) {
			// Work-up cells take their value from the sheet or schedule; no column formula
			// applies.
			if (td.IsSchedule(row, col))
				RecalculateWSSchedule(row, col);
			else
				RecalculateWUS(row, col);
			return;
		}
		// "<=>" marks an assignment only after the first character; at position 0 it does not.
		if (s.indexOf("<=>") > 0) {
			ParseVariableAssignment(s, row, col);
			return;
		}
		// A value cell on a row whose unit starts with "%" is not recalculated by formula here.
		if (col == td.ValueColumn() && td.cp.UnitColumn >= 0 && td.GetString(row, td.cp.UnitColumn).startsWith("%"))
			return;
		String formula = td.cp.lcolumn[col].forms;
		// Cells the user has overridden keep their text over the column formula.
		if (formula != null && formula.length() > 0 && !Utilities.IsOverRiddenCell(s))
			td.Set(row, col, EvaluateFormula(row, col));
	}

	public void RecalculateCurrentCell() {
		tableModel.RecalculateCurrentCell();
	}

	public double RecalculateWUS(int row, int col) {
		return td.GetValue(row, col);
	}

	public double RecalculateWSSchedule(int row, int col) {
		return td.GetValue(row, col);
	}

	public boolean ParseVariableAssignment(String line, int row, int col) {
		return false;
	}

	public void UpdateDynamicVariable(int row) {
	}

	public boolean ValidatePercentage(int row) {
		return true;
	}

	/** Total of the lines above startRecord up to the previous subtotal of a higher level. */
	public double CalculateSubTotal(int startRecord, int col, int subTotalType, boolean calculateTotal) {
		double total = 0;
		// Walks up from startRecord, itself included, and stops only at a higher type: with
		// subTotalType 1 a type 1 line is passed over and a type 2 line ends it.
		for (int row = startRecord; row >= 0; row--) {
			int type = SubTotalType(row);
			if (type > subTotalType)
				break;
			if (type == -1 && !td.IsOmitted(row))
				total += td.GetValue(row, col);
		}
		return total;
	}

	public double CalculateColumnTotal(int col) {
		double total = 0;
		for (int row = 0; row < td.Size(); row++)
			total += TotalPart(row, col, SubTotalType(row));
		// Also stores the total in columnTotals.
		return td.btd.columnTotals[col] = total;
	}

	public void AdjustColumnTotal(double amount, int col) {
		td.btd.columnTotals[col] += amount;
		// A zero amount is neither shown nor passed up.
		if (amount == 0)
			return;
		ShowColumnTotal(col, td.btd.columnTotals[col]);
		// Only a change of the value column reaches the parent.
		if (col == td.ValueColumn())
			AdjustParentTotal(amount);
	}

	/** The parent's cell total changes with this sheet's value (divided by the sheet's factor). */
	public void AdjustParentTotal(double amount) {
		if (parentTable == null || parentRow < 0 || parentCol < 0)
			return;
		// Divided by the sheet's factor: a change of 100 with wsFactor 4 moves the parent's total
		// by 25.
		parentTable.AdjustColumnTotal(amount / td.btd.wsFactor, parentCol);
		parentTable.RepaintCell(parentRow, parentCol);
	}

	/** A change of this sheet's value: the parent row is recalculated and the change passed up. */
	public void UpdateParent(double change) {
		// Nothing happens when updates are off, there is no parent cell or the parent row no
		// longer exists.
		if (!updateParent || parentTable == null || parentRow < 0 || parentCol < 0 || parentRow >= parentTable.td.Size())
			return;
		change /= td.btd.wsFactor;
		boolean counts = parentTable.Counts(parentRow, parentTable.SubTotalType(parentRow));
		// The parent's total moves only for a totalled column on a line that counts.
		if (parentTable.td.cp.lcolumn[parentCol].coltotal != 0 && counts)
			parentTable.td.btd.columnTotals[parentCol] += change;
		double before = parentTable.td.ValueColumnTotal();
		// The cell holding this sheet is left out, so recalculating its row does not overwrite it.
		parentTable.RecalculateRow(parentRow, parentCol, false);
		parentTable.ShowColumnTotals();
		// For the value column the same change goes up (0 when the line does not count), otherwise
		// what the recalculation changed; it stops at a table with no parent.
		parentTable.UpdateParent(parentCol == parentTable.td.ValueColumn() ? (counts ? change : 0) : parentTable.td.ValueColumnTotal() - before);
	}

	/** This sheet's value changed by adjustment: the parent's total and row follow. */
	public void RecalculateParentRow(double adjustment, boolean showDetails) {
		AdjustParentTotal(adjustment);
		if (parentTable != null && parentRow >= 0 && parentRow < parentTable.td.Size())
			parentTable.RecalculateRow(parentRow, parentCol, false);
		if (showDetails)
			UpdateParentDetails();
	}

	public void UpdateParentDetails() {
		if (parentTable != null)
			parentTable.ShowColumnTotals();
	}

	// ================================================================ totals display

	public void ShowColumnTotals() {
		if (table == null)
			return;
		for (int viewCol = 0; viewCol < table.getColumnCount(); viewCol++)
			ShowColumnTotal(viewCol);
	}

	public void ShowColumnTotal(int viewCol) {
		if (table == null || viewCol < 0 || viewCol >= table.getColumnCount())
			return;
		// Takes a view column and converts it; ShowColumnTotal(int, double) takes a model column.
		int col = table.convertColumnIndexToModel(viewCol);
		ShowColumnTotal(col, td.btd.columnTotals[col]);
	}

	public void ShowColumnTotal(int col, double total) {
		// Grows on demand to at least colnum; new places are NaN (not shown) and old totals are
		// kept.
		if (col >= shownTotals.length) {
			double[] more = new double[Math.max(col + 1, td.btd.colnum)];
			java.util.Arrays.fill(more, Double.NaN);
			System.arraycopy(shownTotals, 0, more, 0, shownTotals.length);
			shownTotals = more;
		}
		shownTotals[col] = total;
		if (totalsPanel != null)
			totalsPanel.repaint();
	}

	public int Precision(int col) {
		int places = td.cp.lcolumn[col].decplaces;
		// '3' gives 3 places; 'q', 'r', 'c' and any other value give 2.
		return places >= '0' && places <= '9' ? places - '0' : 2;
	}

	public String RoundedDisplayString(String value, int row, int col) {
		LColumn lc = td.cp.lcolumn[col];
		String s = Convert.RoundedString(Convert.StringToDouble(value), Precision(col), lc.round == Constants.round_up);
		// Commas are kept only when the column shows them.
		return lc.showComma ? s : s.replace(",", "");
	}

	public String HighlightVariables(String expression) {
		return expression;
	}

	public void RepaintCell(int row, int col) {
		if (table != null && row >= 0 && row < table.getRowCount() && col >= 0 && col < table.getColumnCount())
			table.repaint(table.getCellRect(row, table.convertColumnIndexToView(col), true));
	}

	void RepaintRow(int row) {
		if (table != null && row >= 0 && row < table.getRowCount())
			table.repaint(table.getCellRect(row, 0, true).union(table.getCellRect(row, table.getColumnCount() - 1, true)));
	}

	public void ResetTable() {
		tableModel.Update();
		SetRowHeights();
		ShowColumnTotals();
	}

	// ================================================================ editing

	/** Starts editing a cell (view column); clearCell empties it first. */
	public boolean editCellAt(int row, int col, boolean clearCell) {
		int wsCol = table.convertColumnIndexToModel(col);
		if (!editable || !canEdit || !IsCellEditable(row, wsCol))
			return false;
		// Undo is saved before editing starts, even if the edit is then cancelled.
		SaveForUndo(row, 1, Undo.CHANGE);
		if (!table.editCellAt(row, col))
			return false;
		// Emptied after the editor has loaded the cell's text.
		if (clearCell)
			jta.setText("");
		isEditing = true;
		// Focus goes to jta so typing lands in the text.
		jta.requestFocusInWindow();
		return true;
	}

	/** A double click: a work-up sheet opens, any other cell is edited. */
	public void DoubleClicked(int row, int col) {
		if (td.IsWUS(row, col)) {
			EditWUS(row, col);
			return;
		}
		if (editable) {
			// A double click allows editing again after canEdit was turned off; col is a model
			// column and is converted back to a view column.
			canEdit = true;
			editCellAt(row, table.convertColumnIndexToView(col), td.cp.lcolumn[col].edit_type == Constants.replace_mode);
		}
	}

	public LWindow EditWUS(int row, int col) {
		return null;
	}

	public void ExitCellEditing() {
		table.requestFocusInWindow();
	}

	public void EnterKeyPressed() {
		// Enter on the last row adds a new one, so the move down has somewhere to go.
		if (editable && table.getSelectedRow() >= td.Size() - 1)
			AddLine();
	}

	// Escape closes the table's window as its close box does.
	public void EscapeKeyPressed() {
		if (lwindow != null)
			lwindow.CloseWindow();
		else
			Close();
	}

	public void ControlEnterPressed(String folder) {
		EnterKeyPressed();
	}

	public boolean DoTab(String entry) {
		return false;
	}

	public void ProcessLocalKeystroke(KeyEvent ke) {
	}

	public void ProcessEditKeystroke(JTextComponent editor, int keyCode) {
	}

	public void ShowWUS(int row, int col) {
	}

	/** The edit menu at the mouse. */
	public void DoEditPopup(MouseEvent me) {
		int row = table.rowAtPoint(me.getPoint()), col = table.columnAtPoint(me.getPoint());
		// A right click moves the selection to the clicked cell unless several rows are selected,
		// so the menu acts on the block.
		if (row >= 0 && col >= 0 && table.getSelectedRowCount() < 2)
			table.changeSelection(row, col, false, false);
		JPopupMenu pum = new JPopupMenu();
		pum.add("Undo").addActionListener(ae -> Undo());
		pum.addSeparator();
		pum.add("Cut").addActionListener(ae -> {
			SaveForUndo(Undo.CHANGE);
			Cut();
		});
		pum.add("Copy").addActionListener(ae -> Copy());
		// Ctrl held while choosing Paste keeps the formats.
		pum.add("Paste").addActionListener(ae -> PasteWithUndo((ae.getModifiers() & ActionEvent.CTRL_MASK) != 0));
		pum.add("Delete").addActionListener(ae -> {
			SaveForUndo(Undo.CHANGE);
			DeleteSelection();
		});
		pum.addSeparator();
		pum.add("Find").addActionListener(ae -> new Find(this, ""));
		pum.show(me.getComponent(), me.getX(), me.getY());
	}

	/** Puts the same text into the selected column of every selected row. */
	/** Edits the text of a cell that refers to other cells' values, in a dialog. */
	public void CreateCellFormula(int row, int col) {
		String formula = LMessage.Request(lwindow != null ? lwindow : this, "Formula of the cell", td.GetString(row, col));
		// Cancel (null) or a read-only table changes nothing.
		if (formula == null || !editable)
			return;
		SaveForUndo(row, 1, Undo.CHANGE);
		SetValueAt(formula, row, col);
		table.requestFocusInWindow();
	}

	public void SetCellText() {
		int col = table.convertColumnIndexToModel(table.getSelectedColumn());
		String entry = LMessage.Request(lwindow != null ? lwindow : this, "Enter new text for each selected cell", "");
		if (entry == null || col < 0)
			return;
		// Through SetCell, so there is no validation, unchanged cells are stored too and each row
		// is recalculated.
		for (int row : table.getSelectedRows())
			SetCell(entry, row, col);
	}

	public void MarkAsCompleted(boolean completed) {
		int col = td.FindColumn("COMPLETED");
		if (col < 0)
			return;
		for (int row : table.getSelectedRows())
			td.Set(row, col, Boolean.valueOf(completed));
		td.SetAsAltered();
		table.repaint();
	}

	public void CopyThisToWUS(int row, int col) {
	}

	public String CreateNewResource(String code) {
		return null;
	}

	public void EditFormula() {
		int col = table.convertColumnIndexToModel(table.getSelectedColumn());
		if (col < 0)
			return;
		String formula = LMessage.Request(lwindow != null ? lwindow : this, "Formula of column '" + td.cp.lcolumn[col].heading + "'", td.cp.lcolumn[col].forms);
		if (formula == null)
			return;
		// An invalid formula keeps the old one.
		if (!ValidateFormula(formula, col)) {
			LMessage.Inform(lwindow, "Invalid formula - leaving unchanged");
			return;
		}
		td.cp.lcolumn[col].forms = formula;
		td.SetAsAltered();
		Recalculate(true);
	}

	public void EditFormula(JDialog parent) {
		EditFormula();
	}

	public void EditFormula(JDialog parent, JTextField formula) {
		EditFormula(parent);
		int col = table.convertColumnIndexToModel(table.getSelectedColumn());
		// Shows the formula as stored after the edit, also when it was left unchanged.
		if (formula != null && col >= 0)
			formula.setText(td.cp.lcolumn[col].forms);
	}

	// ================================================================ lines, blocks, copy and paste

	public void InsertLine() {
		InsertLine(Math.max(table.getSelectedRow(), 0));
	}

	public void InsertLine(int atRow) {
		if (!editable)
			return;
		// The row is clamped to 0..Size(), so an insert past the end appends.
		tableModel.insertRow(Math.min(Math.max(atRow, 0), td.Size()), td.NewLine());
		td.SetAsAltered();
		SetRowHeights();
		table.changeSelection(atRow, Math.max(table.getSelectedColumn(), 0), false, false);
	}

	public void AddLine() {
		tableModel.addRow(td.NewLine());
		td.SetAsAltered();
	}

	// Goes to the next row, adding one at the end.
	public void NextLine() {
		int row = table.getSelectedRow() + 1;
		if (row >= td.Size())
			AddLine();
		SelectCell(row, Math.max(table.getSelectedColumn(), 0));
	}

	public void DeleteLines() {
		int[] rows = table.getSelectedRows();
		if (!editable || rows.length == 0)
			return;
		// Removed from the last selected row up, so the rows still to remove keep their indexes.
		for (int ct = rows.length - 1; ct >= 0; ct--)
			tableModel.removeRow(rows[ct]);
		// A sheet always keeps at least one line.
		if (td.Size() == 0)
			AddLine();
		td.SetAsAltered();
		Recalculate(true);
		// Selects where the first removed row was, or the new last row.
		SelectCell(Math.min(rows[0], td.Size() - 1), Math.max(table.getSelectedColumn(), 0));
	}

	// Whole lines selected are removed, otherwise the selected cells are emptied.
	public void DeleteSelection() {
		if (table.getSelectedRowCount() == 0)
			return;
		// Whole lines go only when every column is selected; otherwise the cells are emptied.
		if (table.getSelectedColumnCount() == table.getColumnCount())
			DeleteLines();
		else
			ClearSelectedBlock();
	}

	public void Clear() {
		SaveForUndo(Undo.CHANGE);
		ClearSelectedBlock();
	}

	void ClearSelectedBlock() {
		int row = table.getSelectedRow(), col = table.getSelectedColumn();
		if (row >= 0 && col >= 0)
			ClearBlock(row, row + table.getSelectedRowCount() - 1, col, col + table.getSelectedColumnCount() - 1);
	}

	/** Empties the editable cells of rows srow..erow, view columns svcol..evcol. */
	public void ClearBlock(int srow, int erow, int svcol, int evcol) {
		if (!editable)
			return;
		boolean changed = false;
		for (int row = srow; row <= erow && row < td.Size(); row++)
			for (int viewCol = svcol; viewCol <= evcol; viewCol++) {
				int col = table.convertColumnIndexToModel(viewCol);
				if (td.cp.lcolumn[col].protect || !CanModifyColumn(col))
					continue;
				// Boolean columns get FALSE, others ""; protected and locked columns keep their
				// cells.
				td.SetCell(td.cp.lcolumn[col].column_format_type == Constants.boolean_format ? (Object) Boolean.FALSE : "", row, col);
				changed = true;
			}
		if (changed) {
			td.SetAsAltered();
			Recalculate(true);
		}
	}

	public void SelectAll() {
		table.selectAll();
	}

	/** Copies the selected cells (whole lines when every column is selected) to Constants.copy. */
	public void Copy() {
		int[] rows = table.getSelectedRows();
		int col = table.getSelectedColumn(), cols = table.getSelectedColumnCount();
		if (rows.length == 0 || col < 0)
			return;
		DataCopy dc = new DataCopy();
		// All columns selected makes a line copy, which Paste inserts as new rows.
		dc.lineMode = cols == table.getColumnCount();
		for (int row : rows) {
			Vector line = new Vector();
			for (int viewCol = col; viewCol < col + cols; viewCol++)
				line.add(CopyOfCell(row, table.convertColumnIndexToModel(viewCol)));
			dc.data.add(line);
		}
		// Replaces the program-wide buffer that every table pastes from.
		Constants.copy = dc;
	}

	public void Cut() {
		// Copied first, before the cells are removed.
		Copy();
		DeleteSelection();
	}

	/** Pastes Constants.copy at the selected cell: copied lines are inserted, cells overwrite; withFormats keeps the cells' markup. */
	public void Paste(boolean withFormats) {
		if (!editable || !(Constants.copy instanceof DataCopy))
			return;
		DataCopy dc = (DataCopy) Constants.copy;
		// Line pastes start at column 0, block pastes at the selected column.
		int row = Math.max(table.getSelectedRow(), 0), col = dc.lineMode ? 0 : Math.max(table.getSelectedColumn(), 0);
		for (int r = 0; r < dc.data.size(); r++) {
			Vector src = (Vector) dc.data.get(r);
			// Each copied line is inserted at row + r, at most at the end.
			if (dc.lineMode)
				tableModel.insertRow(Math.min(row + r, td.Size()), td.NewLine());
			else if (row + r >= td.Size())
				tableModel.addRow(td.NewLine());
			// Columns past colnum are dropped: a 5-wide block pasted at column 8 of 10 keeps 2.
			for (int c = 0; c < src.size() && col + c < td.btd.colnum; c++) {
				Object o = src.get(c);
				// Cloned on every paste, so pasting twice gives sheets that do not share rows.
				o = o instanceof TableData ? ((TableData) o).Clone() : o;
				if (!withFormats && o instanceof String)
					o = Utilities.ta.GetText((String) o);
				// col + c is a view column, converted before storing.
				td.SetCell(o, row + r, table.convertColumnIndexToModel(col + c));
			}
		}
		td.SetAsAltered();
		Recalculate(true);
		SetRowHeights();
	}

	// ================================================================ cell formats

	// Applies a change of markup to every selected text cell.
	void FormatCells(UnaryOperator<String> change) {
		for (int row : table.getSelectedRows())
			for (int viewCol : table.getSelectedColumns()) {
				int col = table.convertColumnIndexToModel(viewCol);
				// Only String cells; Boolean and TableData cells are left as they are.
				if (td.Cell(row, col) instanceof String)
					td.Set(row, col, change.apply(td.GetString(row, col)));
			}
		td.SetAsAltered();
		table.repaint();
	}

	// Whether the first selected cell has the markup marker.
	boolean FirstCellHas(String marker) {
		int row = table.getSelectedRow(), col = table.getSelectedColumn();
		return row >= 0 && col >= 0 && td.GetString(row, table.convertColumnIndexToModel(col)).contains(marker);
	}

	public void ToggleBold() {
		// The first selected cell decides for all: if it is bold, every selected cell loses bold.
		boolean on = !FirstCellHas(Constants.bAttribute);
		FormatCells(s -> new TextAttributes().SetBold(s, on));
	}

	public void ToggleItalic() {
		boolean on = !FirstCellHas(Constants.iAttribute);
		FormatCells(s -> new TextAttributes().SetItalic(s, on));
	}

	public void ToggleUnderline() {
		boolean on = !FirstCellHas(Constants.uAttribute);
		FormatCells(s -> new TextAttributes().SetUnderline(s, on));
	}

	/** 'L' left, 'R' right, 'E' centre. */
	public void SetAlignment(char alignment) {
		// Any other letter gives left.
		int justify = alignment == 'R' ? Constants.right_justify : alignment == 'E' ? Constants.centre_justify : Constants.left_justify;
		FormatCells(s -> new TextAttributes().SetAllignment(s, justify));
	}

	public void SetColour() {
		Color c = JColorChooser.showDialog(lwindow != null ? lwindow : this, "Text Colour", td.ds.fgd);
		// Cancel leaves the cells as they are.
		if (c == null)
			return;
		FormatCells(s -> {
			TextAttributes ta = new TextAttributes();
			ta.SetUp(s);
			return ta.GetAttributedText() + ta.GetColourAttributes(c.getRed(), c.getGreen(), c.getBlue());
		});
	}

	public void SetColumnHeading(int viewCol, String heading) {
		// Empty or blank headings are ignored; the heading is stored trimmed.
		if (heading == null || heading.trim().length() == 0 || viewCol < 0)
			return;
		int col = table.convertColumnIndexToModel(viewCol);
		td.cp.lcolumn[col].heading = heading.trim();
		// The column names, positions and major columns are rebuilt after a heading changes.
		tableModel.allColumnNames.clear();
		tableModel.Rebuild();
		tableModel.InitPositions(td);
		td.GetMajorColumns();
		td.SetAsAltered();
	}

	public LColumn AddColumn(String heading, int afterCol) {
		return tableModel.AddColumn(heading, afterCol);
	}

	// ================================================================ undo

	public void SaveForUndo(int type) {
		// Without a table, row -1 and count 1; with one, the count is at least 1.
		SaveForUndo(table == null ? -1 : table.getSelectedRow(), table == null ? 1 : Math.max(table.getSelectedRowCount(), 1), type);
	}

	public void SaveForUndo(int row, int count, int type) {
		undo.Save(type, row, count);
	}

	/** Keeps a copy of the sheet in the undo folder (listed in undoList, removed when the table closes). */
	public void SaveUndo() {
		// The name is appended straight to undoFolder, which must end with a separator; characters
		// other than letters, digits, _ . and - become _, so "Job 1/A" gives "Job_1_A_<time>".
		String name = Constants.undoFolder + (id + "_" + System.currentTimeMillis()).replaceAll("[^A-Za-z0-9_.-]", "_");
		new File(Constants.undoFolder).mkdirs();
		// Listed only when saved, so Close deletes only files that were written.
		if (td.Save(name))
			undoList.add(name);
	}

	public void Undo() {
		if (table.isEditing())
			mtce.cancelCellEditing();
		if (!undo.Restore()) {
			// With nothing to restore, a beep.
			java.awt.Toolkit.getDefaultToolkit().beep();
			return;
		}
		// The model is rebuilt from the restored data before recalculating.
		tableModel.Rebuild();
		Recalculate(true);
		SetRowHeights();
	}

	// ================================================================ window, focus, settings

	public void Activate() {
		if (menuPin != null)
			menuPin.Validate();
		if (table != null)
			table.requestFocusInWindow();
	}

	public void WaitCursor() {
		(lwindow != null ? (Component) lwindow : this).setCursor(Constants.waitCursor);
	}

	public void DefaultCursor() {
		(lwindow != null ? (Component) lwindow : this).setCursor(Constants.defaultCursor);
	}

	/** The look-up file in use, kept with the sheet. */
	public void SetLookUpFilename(String filename) {
		lookUpSettings.filename = filename;
		// When td.lus is another object it gets the name too, so the name is saved with the sheet.
		if (td.lus != null && td.lus != lookUpSettings)
			td.lus.filename = filename;
		td.SetAsAltered();
	}

	/** Records a fault met in the data at row, col of data in errors and the error log. */
	public void ExceptionError(ErrorList errors, TableData data, int row, int col, String message, Exception e) {
		// The file name, or id when there is none; rows counted from 1, and the heading only for a
		// valid column.
		String where = (data.dataFilename != null && data.dataFilename.length() > 0 ? data.dataFilename : id) + " row " + (row + 1)
				+ (col >= 0 && col < data.btd.colnum ? " column '" + data.cp.lcolumn[col].heading + "'" : "");
		errors.Add(message + " (" + where + "): " + e);
		LMessage.ErrorLog(message + " " + where, e.getStackTrace());
	}

	public void GetFocus() {
		if (lwindow != null)
			lwindow.toFront();
		if (table != null)
			table.requestFocusInWindow();
	}

	public JPanel GetWSTopPanel() {
		return lwindow == null ? null : lwindow.top;
	}

	// The top table of a chain of work-up sheets (the one whose data has no master sheet).
	public LTable TopMostLTable() {
		LTable lt = this;
		// Stops at a table with no parent or whose data has no master sheet.
		while (lt.parentTable != null && lt.td.masterWS != null)
			lt = lt.parentTable;
		return lt;
	}

	public void SelectCell(int row, int viewCol) {
		if (row < 0 || row >= table.getRowCount() || viewCol < 0 || viewCol >= table.getColumnCount())
			return;
		table.changeSelection(row, viewCol, false, false);
		table.requestFocusInWindow();
	}

	public void SetSelectedCell(int row, int viewCol) {
		SelectCell(row, viewCol);
	}

	public void ScrollToView(Rectangle r) {
		table.scrollRectToVisible(r);
	}

	public void ExpandLeftPanel() {
		if (lwindow != null)
			lwindow.splitPane.setDividerLocation(Math.max(lwindow.splitPane.getLastDividerLocation(), 250));
	}

	public void CollapseLeftPanel() {
		if (lwindow != null)
			lwindow.splitPane.setDividerLocation(0);
	}

	public String GetTemplatesFolder() {
		return templatesFolder;
	}

	public void SetTemplatesFolder(String folder) {
		templatesFolder = folder;
	}

	public Note GetNotesData() {
		return td.notesData;
	}

	public void SetNotesData(Note notes) {
		td.notesData = notes;
		td.SetAsAltered();
	}

	public boolean AreNotesOpen() {
		return td.btd.notesAreOpen;
	}

	public void SetNotesAreOpen(boolean open) {
		td.btd.notesAreOpen = open;
	}

	public String GetParentBQRef() {
		return td.GetParentBQRef();
	}

	public String GetParentDescription() {
		return td.GetParentDescription();
	}

	public String GetParentUnit() {
		return td.GetParentUnit();
	}

	public String GetParentQty() {
		return td.GetParentQty();
	}

	public double GetParentRate() {
		return td.GetParentRate();
	}

	public double GetParentCost() {
		return td.GetParentCost();
	}

	public void SetAsAltered() {
		td.SetAsAltered();
	}

	/** Saves the sheet's columns and settings, without its rows, as the defaults file filename. */
	public void SaveAsDefaults(String filename) {
		// Settings first, so widths and the window's place go into the defaults.
		SaveTableSettings();
		TableData defaults = td.Clone();
		// The clone keeps the columns; its rows are replaced by one empty line.
		defaults.tableData = new Vector();
		defaults.tableData.add(td.NewLine());
		LMessage.Inform(lwindow, defaults.Save(filename) ? "Settings Saved" : "Settings NOT Saved");
	}

	public void SaveAsDefaults() {
		SaveAsDefaults(fileName + "Defaults");
	}

	/** Keeps number timed backups of the sheet in TimedBackup/<its file name>/ beside its file: name.1 is the newest. */
	public void Backup(int number) {
		if (td == null || fileName == null || fileName.length() == 0 || number < 1)
			return;
		String file = FileUtilities_2.GetPathFilename(fileName), folder = FileUtilities_2.GetParentPath(fileName) + "/TimedBackup/" + file + "/", name = folder + file;
		new File(folder).mkdirs();
		// With number 3: .3 is deleted, .2 becomes .3, .1 becomes .2, then a new .1 is saved.
		FileUtilities_2.DeleteFile(name + "." + number);
		for (int ct = number - 1; ct > 0; ct--)
			if (FileUtilities_2.FileExists(name + "." + ct))
				FileUtilities_2.RenameFile(name + "." + ct, name + "." + (ct + 1));
		td.Save(name + ".1");
	}

	// Saves a picture of the window in Documents.
	public void CaptureFrame() {
		try {
			Component c = lwindow != null ? lwindow : this;
			Rectangle r = new Rectangle(c.getLocationOnScreen(), c.getSize());
			new File("Documents").mkdirs();
			// title is static and shared by every table; when empty, id names the file.
			File f = new File("Documents/" + (title.length() > 0 ? title : id).replaceAll("[^A-Za-z0-9_ -]", "_") + ".png");
			// Robot copies that area of the screen, so any window lying over it is captured too.
			ImageIO.write(new Robot().createScreenCapture(r), "png", f);
			LMessage.Inform(c, "Window saved as " + f.getPath());
		} catch (Exception e) {
			LMessage.ExceptionError("Capturing the window", e);
		}
	}

	/** Prints rows first..last with their headings at (x, y), scaled down to fit width. */
	public void Print(Graphics2D g, int x, int y, int width, int depth, int first, int last) {
		if (table == null || td.Size() == 0)
			return;
		first = Math.max(first, 0);
		// last below 0 means the last row; both ends are clamped to the sheet.
		last = Math.min(last < 0 ? td.Size() - 1 : last, td.Size() - 1);
		int tableWidth = table.getColumnModel().getTotalColumnWidth(), header = table.getTableHeader().getPreferredSize().height;
		// The table and header are sized so they lay out fully for printing.
		table.setSize(tableWidth, table.getPreferredSize().height);
		table.getTableHeader().setSize(tableWidth, header);
		Rectangle top = table.getCellRect(first, 0, true), bottom = table.getCellRect(last, 0, true);
		Graphics2D gr = (Graphics2D) g.create(x, y, width, depth);
		// Only scaled down, never up: a 1200 pixel table in 600 prints at 0.5.
		double scale = Math.min(1.0, (double) width / Math.max(tableWidth, 1));
		gr.scale(scale, scale);
		table.getTableHeader().printAll(gr);
		// Moved up by the first row's y, so row first prints right under the header.
		gr.translate(0, header - top.y);
		// The clip keeps drawing to rows first..last.
		gr.clipRect(0, top.y, tableWidth, bottom.y + bottom.height - top.y);
		table.printAll(gr);
		gr.dispose();
	}

	// ================================================================ closing

	/** Closes the tables opened from this one: their windows, or the tables themselves. */
	public void CloseAllWSTables() {
		for (int ct = tableList.maximumTableNumber - 1; ct >= 0; ct--) {
			LTable lt = tableList.table[ct];
			// Empty places and this table are skipped.
			if (lt == null || lt == this)
				continue;
			tableList.Remove(lt);
			if (lt.lwindow != null)
				lt.lwindow.Close();
			else
				lt.Close();
		}
	}

	/** Closes the sheets opened from it, saves altered data and settings, removes undo files and the window. */
	public void Close() {
		// An open edit is committed before saving, so it is not lost.
		if (table != null && table.isEditing())
			mtce.stopCellEditing();
		// Sheets opened from this one close before this one saves.
		CloseAllWSTables();
		// Saved only when altered and it has a file; the settings go in with the data.
		if ((td.btd.alteredFlag || td.btd.dataAlteredFlag) && td.dataFilename != null && td.dataFilename.length() > 0) {
			SaveTableSettings();
			td.Save();
		}
		// The undo copies are deleted when the table closes.
		while (undoList.size() > 0)
			FileUtilities_2.DeleteFile((String) undoList.remove(0));
		if (parentTable != null)
			parentTable.tableList.Remove(this);
		if (lwindow != null && !lwindow.closing) {
			// The closing flag makes the window be removed and disposed once.
			lwindow.closing = true;
			Constants.windowList.remove(lwindow.id);
			lwindow.dispose();
		}
		dispose();
	}

	public void dispose() {
		// Lets go of td only when this table holds it.
		if (td != null && td.ltable == this)
			td.ltable = null;
		previewWindow = null;
	}

	// ================================================================ table editor dialog

	/**
	 * A dialog (not yet shown) editing rows in a table: table, or when null a table over data (rows
	 * of Vectors, changed in place) with the comma list headings. title and subTitle head it,
	 * widths is a comma list of column widths. The caller sets yesButton's action.
	 */
	public CCSDialog Edit(JTable table, String title, String subTitle, String windowTitle, Vector data, String headings, String widths) {
		if (table == null)
			table = new JTable(new DefaultTableModel(data, Utilities.VectorList(headings)));
		// An edit in progress is committed when the table loses focus, for example when a dialog
		// button is pressed.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setFont(Constants.systemFont);
		Table.SetColumnWidths(table, widths);
		// Width is the column widths plus 60, at least 300: widths 80 and 240 give 380.
		int width = 60;
		for (int w : Table.GetIntColumnWidths(table))
			width += w;
		CCSDialog dlg = new CCSDialog((Frame) null, windowTitle, true, 0, 0, Math.max(width, 300), 450);
		JLabel heading = new JLabel("<html><b>" + title + "</b>" + (subTitle == null || subTitle.length() == 0 ? "" : " - " + subTitle) + "</html>");
		heading.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		dlg.content.removeAll();
		dlg.content.add(heading, BorderLayout.NORTH);
		dlg.content.add(new JScrollPane(table), BorderLayout.CENTER);
		dlg.setLocationRelativeTo(null);
		return dlg;
	}
}
