package Dialogs;

import Common.LMessage;

import General.DBaseAccess;
import General.Global;
import General.VJClient;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Account manager's dialog adding a user to the account (DBaseAccess.AddUser). The new user sets
 * a password at the first log-in.
 */
public class AddNewUser extends JDialog
{
	public AddNewUser()
	{
		// With no main window the dialog has no owner. It is modal, so the constructor returns
		// after it closes.
		super(Global.mainWindow == null ? null : Global.mainWindow.frame, "Add User to Account '" + Global.accountName + "'", true);

		final JTextField name = new JTextField(20);
		// false leaves Account Manager off the panel, so a manager cannot be added here; "n"
		// starts on Normal User.
		final UserTypePanel type = new UserTypePanel(false, "n");
		JPanel fields = new JPanel(new BorderLayout(5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("New User Name"), BorderLayout.WEST);
		fields.add(name, BorderLayout.CENTER);
		fields.add(type, BorderLayout.SOUTH);

		JButton add = new JButton("Add");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				String user = name.getText().trim();
				if (!ValidUserName(AddNewUser.this, user))
					return;
				String status = type.Status();
				// The connection is closed in finally even if AddUser throws; the exception then
				// goes on to the caller with no message shown.
				Connection conn = VJClient.rOpenConnection();
				int result;
				try
				{
					// The three flags follow the status: core for "c", vetting for "v", restricted
					// for any status starting "r". The full status is passed as well.
					result = DBaseAccess.AddUser(conn, Global.accountName, Global.accountNumber, user, Global.contractType,
							status.equals("c"), status.equals("v"), status.startsWith("r"), status);
				}
				finally
				{
					VJClient.rCloseConnection();
				}
				// Only a result of 1 counts as added; any other value keeps the dialog open.
				if (result == 1)
				{
					LMessage.Inform(AddNewUser.this, "User '" + user + "' Successfully Added");
					dispose();
				}
				else
					LMessage.Inform(AddNewUser.this, "Unable to Add User '" + user + "'<br>The user may already exist");
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {dispose();}
		});
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		buttons.add(add);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	static boolean ValidUserName(JDialog d, String user)
	{
		if (user.length() == 0)
		{
			LMessage.Inform(d, "Enter the User's Name");
			return false;
		}
		// Names containing a single quote or a backslash are refused before anything is sent.
		if (user.indexOf('\'') >= 0 || user.indexOf('\\') >= 0)
		{
			LMessage.Inform(d, "A User Name cannot contain quotes or '\\'");
			return false;
		}
		return true;
	}

	/**
	 * Choice of user status as stored in users.status: "n" normal, "c" core, "v" vetting, "m"
	 * account manager, or "r" followed by three 0/1 flags barring off-line working, worksheet
	 * structure changes and creating/copying projects (read by Global.CanWorkOffline etc.).
	 */
	static class UserTypePanel extends JPanel
	{
		JRadioButton normal = new JRadioButton("Normal User");
		JRadioButton core = new JRadioButton("Core User");
		JRadioButton vetting = new JRadioButton("Vetting User");
		JRadioButton manager = new JRadioButton("Account Manager");
		JRadioButton restricted = new JRadioButton("Restricted User");
		JCheckBox[] bars = {new JCheckBox("Cannot work Off-Line"), new JCheckBox("Cannot change Worksheet structure"),
				new JCheckBox("Cannot Create or Copy Projects")};

		UserTypePanel(boolean allowManager, String status)
		{
			super(new GridLayout(0, 1));
			setBorder(BorderFactory.createTitledBorder("User Type"));
			ButtonGroup bg = new ButtonGroup();
			JRadioButton[] all = {normal, core, vetting, manager, restricted};
			for (int ct = 0; ct < all.length; ct++)
			{
				bg.add(all[ct]);
				// When hidden, the manager button stays in the group but is never selected, since
				// status "m" selects it only with allowManager.
				if (all[ct] != manager || allowManager) add(all[ct]);
			}
			for (int ct = 0; ct < bars.length; ct++)
			{
				add(bars[ct]);
				// Bar n is ticked when character n+1 is '1'. A short status leaves the rest
				// unticked, so "r1" ticks only the first.
				bars[ct].setSelected(status.startsWith("r") && status.length() > ct + 1 && status.charAt(ct + 1) == '1');
			}
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae)
				{
					for (int ct = 0; ct < bars.length; ct++)
						bars[ct].setEnabled(restricted.isSelected());
				}
			};
			for (int ct = 0; ct < all.length; ct++)
				all[ct].addActionListener(al);
			// c, v and m match in either case, but "r" only in lower case. Anything else,
			// including "m" without allowManager, shows Normal User.
			if (status.equalsIgnoreCase("c")) core.setSelected(true);
			else if (status.equalsIgnoreCase("v")) vetting.setSelected(true);
			else if (status.equalsIgnoreCase("m") && allowManager) manager.setSelected(true);
			else if (status.startsWith("r")) restricted.setSelected(true);
			else normal.setSelected(true);
			// Run once so the bars start enabled only for a restricted status; the event argument
			// is unused.
			al.actionPerformed(null);
		}

		/**
		 * The bars count only for Restricted User: restricted with only the second bar ticked
		 * gives "r010".
		 */
		String Status()
		{
			if (core.isSelected()) return "c";
			if (vetting.isSelected()) return "v";
			if (manager.isSelected()) return "m";
			if (!restricted.isSelected()) return "n";
			StringBuilder s = new StringBuilder("r");
			for (int ct = 0; ct < bars.length; ct++)
				s.append(bars[ct].isSelected() ? '1' : '0');
			return s.toString();
		}
	}
}
