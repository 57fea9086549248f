/*
 * Builds Swing dialogs from a table of string rows, each giving a component type, its bounds, its
 * text and an optional extra field, and places them absolutely on a bordered panel. Every
 * constructor passes its geometry to Init. The message variants centre the dialog on screen with a
 * single label, then either show it at once or schedule it through a java.util.Timer. A
 * BusyIndicator can be attached near the bottom-right corner. Hide and Dispose cancel any pending
 * timer and close the indicator before hiding or disposing.
 */
package Dialogs;

import Common.BusyIndicator;
import Common.Convert;

import GUI.GUI_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

class CreateDialog extends JDialog implements Runnable {
	JPanel jp;
	Container c;
	Color borderColour = new Color(180, 0, 80);
	Border border = BorderFactory.createLineBorder(borderColour, 3);
	BusyIndicator progress;
	/**
	 * Holds the created components in table order; compCt is the next free slot.
	 */
	JComponent[] comp;
	int compCt = 0;
	/**
	 * Saved by Init so that AddProgress(int) can place the indicator relative to the requested
	 * size.
	 */
	int width, depth;
	int whichButton = 0;
	/**
	 * Set by SetTimeToShow; Hide and Dispose cancel it and clear it to null.
	 */
	Timer t;
	TimerTask task;

	CreateDialog(int width, int depth, String title, boolean modal,
			String[][] componentList, EventListener[] listeners) {
		Init(CentreLeft(width), CentreTop(depth), width, depth, title, modal,
				componentList, listeners);
	}

	CreateDialog(String message) {
		// A 300x100 label at (10,10) leaves a 10 px margin on the left and top of the 320x140
		// dialog.
		String[][] cList = { { "label", "10", "10", "300", "100", message } };

		Init(CentreLeft(320), CentreTop(140), 320, 140, "", false, cList, null);
		// This must come before Show, because Swing rejects setUndecorated once the dialog is
		// displayable.
		setUndecorated(true);
		Show(true);
	}

	CreateDialog(int xpos, int ypos, int width, int depth, String title,
			boolean modal, String[][] componentList, EventListener[] listeners) {

		Init(xpos, ypos, width, depth, title, modal, componentList, listeners);
	}

	CreateDialog(int xpos, int ypos, int width, int depth, String title,
			boolean modal, String[][] componentList, EventListener[] listeners,
			int delay) {

		Init(xpos, ypos, width, depth, title, modal, componentList, listeners);
		// The delay is in milliseconds; the dialog stays hidden until the timer fires.
		SetTimeToShow(delay);
	}

	CreateDialog(int width, int depth, String message) {
		// The label is inset by 10 px; for example, width 400 and depth 200 give a 380x160 label.
		String[][] cList = { { "label", "10", "10", width - 20 + "",
				depth - 40 + "", message } };

		Init(CentreLeft(width), CentreTop(depth), width, depth, "", false,
				cList, null);
		setUndecorated(true);
		Show(true);
	}

	CreateDialog(int width, int depth, String message, boolean isVisible) {
		String[][] cList = { { "label", "10", "10", (width - 20) + "",
				(depth - 40) + "", message } };

		Init(CentreLeft(width), CentreTop(depth), width, depth, "", false,
				cList, null);
		setUndecorated(true);
		Show(isVisible);
	}

	CreateDialog(int width, int depth, String message, int delay) {
		// The label keeps a fixed 300x100 size whatever width and depth are.
		String[][] cList = { { "label", "10", "10", "300", "100", message } };
		Init(CentreLeft(width), CentreTop(depth), width, depth, "", false,
				cList, null);
		setUndecorated(true);
		SetTimeToShow(delay);
	}

	CreateDialog(int width, int depth, String message, int delay, int position) {
		String[][] cList = { { "label", "10", "10", "300", "100", message } };
		Init(CentreLeft(width), CentreTop(depth), width, depth, "", false,
				cList, null);
		setUndecorated(true);
		SetTimeToShow(delay);
		AddProgress(position);
	}

	CreateDialog(String message, int delay, int position) {
		String[][] cList = { { "label", "10", "10", "300", "100", message } };
		Init(CentreLeft(320), CentreTop(140), 320, 140, "", false, cList, null);
		setUndecorated(true);
		SetTimeToShow(delay);
		AddProgress(position);
	}

	@Override
	public void run() {
	}

	/**
	 * For example, a 1920 px wide screen and a 320 px dialog give (1920-320)/2 = 800; a dialog
	 * wider than the screen gives a negative x.
	 */
	public int CentreLeft(int dlgWidth) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		return (dim.width - dlgWidth) / 2;
	}

	public int CentreTop(int dlgDepth) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		return (dim.height - dlgDepth) / 2;
	}

	/**
	 * Cancelling the timer first stops a pending delayed Show from making the dialog reappear
	 * after it is hidden.
	 */
	public void Hide() {
		if (t != null) {
			t.cancel();
			t = null;
		}
		RemoveProgress();
		setVisible(false);
	}

	public void Init(int xpos, int ypos, int width, int depth, String title,
			boolean modal, String[][] componentList, EventListener[] listeners) {
		this.width = width;
		this.depth = depth;

		// A null layout makes each component keep the absolute bounds given in its table row.
		jp = new JPanel(null);
		jp.setBounds(0, 0, width, depth);
		jp.setBorder(border);
		jp.setVisible(true);
		add(jp);
		// Components are added through c, which refers to this panel.
		c = jp;

		setModal(modal);
		setBounds(xpos, ypos, width, depth);
		setResizable(false);
		// With a null layout on the content pane, the panel keeps its 0,0 bounds instead of being
		// stretched by the default layout.
		setLayout(null);

		comp = new JComponent[componentList.length];
		String type, text;
		int x, y, w, d;
		EventListener el = null;

		// Each entry: type, x, y, width, height, text[, extra]
		for (int ct = 0; ct < componentList.length; ct++) {
			type = componentList[ct][0];
			text = componentList[ct][5];
			el = null;
			// The columns for x, y, width and height must be integers, or parseInt throws
			// NumberFormatException.
			x = Integer.parseInt(componentList[ct][1]);
			y = Integer.parseInt(componentList[ct][2]);
			w = Integer.parseInt(componentList[ct][3]);
			d = Integer.parseInt(componentList[ct][4]);

			JComponent thisComp = null;
			// The listeners array is read in parallel with componentList, so it must be at least
			// as long; a null entry adds no listener.
			if (listeners != null) {
				el = listeners[ct];
			}
			if (type.equalsIgnoreCase("button")) {
				thisComp = comp[compCt++] = new JButton(text);
				// For buttons and check boxes the listener must be an ActionListener; for text
				// fields it must be a MouseAdapter, or the cast throws ClassCastException.
				if (el != null) {
					((JButton) thisComp).addActionListener((ActionListener) el);
				}
			}
			if (type.equalsIgnoreCase("textfield")) {
				thisComp = comp[compCt++] = new JTextField(text);
				if (el != null) {
					((JTextField) thisComp).addMouseListener((MouseAdapter) el);
				}

				if (componentList[ct].length > 6) {
					SetCharacteristics(thisComp, componentList[ct][6]);
				}
			}
			if (type.equalsIgnoreCase("passwordfield")) {
				thisComp = comp[compCt++] = new JPasswordField(text);
				if (el != null) {
					((JPasswordField) thisComp).addMouseListener((MouseAdapter) el);
				}
				if (componentList[ct].length > 6) {
					SetCharacteristics(thisComp, componentList[ct][6]);
				}
			}
			if (type.equalsIgnoreCase("textarea")) {
				thisComp = comp[compCt++] = new JTextArea(text);
				// A non-focusable area cannot take keyboard input, so it shows read-only text.
				thisComp.setFocusable(false);
				if (el != null) {
					((JTextArea) thisComp).addMouseListener((MouseAdapter) el);
				}
			}
			if (type.equalsIgnoreCase("label")) {
				thisComp = comp[compCt++] = new JLabel(text);
				((JLabel) thisComp).setHorizontalAlignment(0);
				if (componentList[ct].length > 6) {
					SetCharacteristics(thisComp, componentList[ct][6]);
				}
				if (el != null) {
					((JLabel) thisComp).addMouseListener((MouseListener) el);
				}
			}
			if (type.equalsIgnoreCase("imagelabel")) {
				// Image labels need a seventh column, which is passed to GUI_2.AddImageLabel.
				JLabel l = GUI_2.AddImageLabel(null, 0, 0, 0, 0,
						32, text, componentList[ct][6],
						3);
				comp[compCt++] = l;
				thisComp = l;
				if (el != null) {
					l.addMouseListener((MouseListener) el);
				}
			}
			if (type.equalsIgnoreCase("checkbox")) {
				thisComp = comp[compCt++] = new JCheckBox(text);
				if (el != null) {
					((JCheckBox) thisComp)
							.addActionListener((ActionListener) el);
				}
			}

			if (type.equalsIgnoreCase("radiobutton")) {
				thisComp = comp[compCt++] = new JRadioButton(text);
				// The seventh column sets the initial selection through Convert.StringToBoolean.
				if (componentList[ct].length > 6) {
					((JRadioButton) thisComp)
							.setSelected(Convert
									.StringToBoolean(componentList[ct][6]));
				}
				if (el != null) {
					((JRadioButton) thisComp)
							.addActionListener((ActionListener) el);
				}
			}

			// The bounds are applied after the type-specific setup and are in panel coordinates.
			thisComp.setBounds(x, y, w, d);
			thisComp.setVisible(true);
			c.add(thisComp);
		}
	}

	public void AddProgress(int position) {
		// For example, a 320x140 dialog with position 20 puts the 20 px indicator at (280, 105).
		progress = new BusyIndicator(c, width - 40, depth - position - 15, 20);
	}

	public void AddProgress(int right, int bottom) {
		// This uses the dialog's actual size, not the width and depth saved by Init.
		progress = new BusyIndicator(c, this.getWidth() - right,
				this.getHeight() - bottom - 15, 20);
	}

	public void RemoveProgress() {
		RemoveProgress(0);
	}

	/**
	 * The increase argument is ignored; the indicator is closed if present and the field is
	 * cleared.
	 */
	public void RemoveProgress(int increase) {
		if (progress != null) {
			progress.Close();
		}
		progress = null;
	}

	/**
	 * Same cleanup order as Hide, then dispose releases the window's native resources.
	 */
	public void Dispose() {
		if (t != null) {
			t.cancel();
			t = null;
		}
		RemoveProgress(0);
		dispose();
	}

	// Characteristics are "key=value" pairs separated by ':'
	public void SetCharacteristics(JComponent c, String vl) {
		// For example, "height=18:style=bold" sets an 18 pt size and then makes the font bold.
		String[] clist = vl.split(":");
		for (int ct = 0; ct < clist.length; ct++) {
			String[] vlist = clist[ct].split("=");
			if (vlist[0].equalsIgnoreCase("height")) {
				// The float cast selects deriveFont's size overload rather than its style
				// overload.
				c.setFont(c.getFont().deriveFont(
						(float) Integer.parseInt(vlist[1])));
			}
			if (vlist[0].equalsIgnoreCase("style")) {
				// deriveFont(int) replaces the style, so "style=bold:style=italic" ends up italic
				// only.
				if (vlist[1].equalsIgnoreCase("bold")) {
					c.setFont(c.getFont().deriveFont(Font.BOLD));
				}
				if (vlist[1].equalsIgnoreCase("italic")) {
					c.setFont(c.getFont().deriveFont(Font.ITALIC));
				}
			}
			if (vlist[0].equalsIgnoreCase("align")) {
				// An exact class match is required, so JLabel subclasses take the else branch.
				if (c.getClass() == JLabel.class) {
					if (vlist[1].equalsIgnoreCase("left")) {
						((JLabel) c).setHorizontalAlignment(SwingConstants.LEFT);
					}
					if (vlist[1].equalsIgnoreCase("right")) {
						((JLabel) c)
								.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					if (vlist[1].equalsIgnoreCase("centre")) {
						((JLabel) c)
								.setHorizontalAlignment(SwingConstants.CENTER);
					}
					// The return ends the whole method, so pairs after an align on a JLabel are
					// skipped; for example, "align=left:height=20" keeps the old size.
					return;
				} else {
					if (vlist[1].equalsIgnoreCase("left")) {
						c.setAlignmentX(Component.LEFT_ALIGNMENT);
					}
					if (vlist[1].equalsIgnoreCase("right")) {
						c.setAlignmentX(Component.RIGHT_ALIGNMENT);
					}
					if (vlist[1].equalsIgnoreCase("centre")) {
						c.setAlignmentX(Component.CENTER_ALIGNMENT);
					}
				}
			}

		}
	}

	public void SetTimeToShow(int delay) {
		// A new task and a new timer are created on each call.
		task = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's own thread once the delay has elapsed.
				Show(true);
			}
		};
		t = new Timer();
		t.schedule(task, delay);
	}

	public void Show(boolean visible) {
		setVisible(visible);
	}
}
