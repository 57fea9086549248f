package lwst;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Errors collected during a job (recalculation, vetting, cash flow, imports): each Add is one line
 * of the list, fatalError marks errors that must stop printing, and Report shows the list in a
 * dialog when there is anything in it.
 */
public class ErrorList
{
	public Vector errors = new Vector();
	/**
	 * Counted apart from errors.size(); Add raises both and Clear resets both.
	 */
	public int errorNumber = 0;
	public boolean fatalError = false;

	public void Add(String error)
	{
		errors.add(error);
		errorNumber++;
	}

	public void Clear()
	{
		errors.clear();
		errorNumber = 0;
		fatalError = false;
	}

	public int ErrorNumber()
	{
		return errorNumber;
	}

	// Returns the fatal flag; reset clears it once it has been read.
	public boolean FatalError(boolean reset)
	{
		// With reset, a caller reads the flag once and the next reader sees false.
		boolean fatal = fatalError;
		if (reset)
			fatalError = false;
		return fatal;
	}

	public String GetList()
	{
		StringBuilder sb = new StringBuilder();
		for (int ct = 0; ct < errors.size(); ct++)
		{
			// Lines joined by <br> because Report shows the list in an HTML pane.
			if (ct > 0)
				sb.append("<br>");
			sb.append(errors.get(ct));
		}
		return sb.toString();
	}

	public void Report(String title, String heading)
	{
		Report(null, title, heading, 400, 300, false, null);
	}

	public void Report(String title, String heading, boolean modal)
	{
		Report(null, title, heading, 400, 300, modal, null);
	}

	public void Report(Component parent, String title, String heading)
	{
		Report(parent, title, heading, 400, 300, false, null);
	}

	public void Report(Component parent, String title, String heading, int w, int h, boolean modal)
	{
		Report(parent, title, heading, w, h, modal, null);
	}

	public void Show(Component parent, String heading, int w, int h, boolean modal)
	{
		Report(parent, "Error List", heading, w, h, modal, null);
	}

	/**
	 * Shows heading above the list of errors, with a Close button and, when given, extraButton
	 * (for example Print). Nothing is shown while the list is empty.
	 */
	public void Report(Component parent, String title, String heading, int w, int h, boolean modal, JButton extraButton)
	{
		// Nothing is shown only when both the counter and the list are empty; either one alone
		// shows the dialog.
		if (errorNumber == 0 && errors.size() == 0)
			return;
		// The owner is parent itself when it is a window, its window ancestor otherwise, and none
		// when parent is null.
		Window owner = parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		final JDialog dlg = new JDialog(owner, title);
		// The short forms pass modal false, so the job goes on while the list is open.
		dlg.setModal(modal);
		dlg.setLayout(new BorderLayout());
		if (heading != null && heading.length() > 0)
			dlg.add(new JLabel("<html>" + heading + "</html>"), BorderLayout.NORTH);
		JEditorPane list = new JEditorPane("text/html", "<html>" + GetList() + "</html>");
		list.setEditable(false);
		dlg.add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (extraButton != null)
			buttons.add(extraButton);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dlg.dispose();
			}
		});
		buttons.add(close);
		dlg.add(buttons, BorderLayout.SOUTH);
		dlg.setSize(w, h);
		dlg.setLocationRelativeTo(parent);
		dlg.setVisible(true);
	}
}
