package Dialogs;

import Common.LMessage;
import Common.Utilities;

import General.DBaseAccess;
import General.Global;
import General.VJClient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Account manager's dialog changing one user's type and e-mail address in the users table.
 */
public class EditUser extends JDialog
{
	/**
	 * Builds the form and shows it modally, so the constructor returns only after the dialog
	 * closes. If the user row is not found, a message is shown and the dialog is never made
	 * visible.
	 */
	public EditUser(Component parent, final String user)
	{
		super(SwingUtilities.getWindowAncestor(parent), "Edit User '" + user + "'", ModalityType.APPLICATION_MODAL);

		String[] details;
		Connection conn = VJClient.rOpenConnection();
		try
		{
			details = DBaseAccess.GetUserDetails(conn, user, Global.accountName);
		}
		finally
		{
			// Closing in finally releases the connection even when the lookup throws.
			VJClient.rCloseConnection();
		}
		if (details == null)
		{
			LMessage.Inform(parent, "User '" + user + "' could not be found");
			return;
		}

		// users columns: cname, compid, uname, passwd, status, email, version, contracttype
		String email = details[5] == null || details[5].equalsIgnoreCase("NULL") ? "" : details[5];
		final JTextField emailField = new JTextField(email, 25);
		// A null status falls back to "n" for the type panel.
		final AddNewUser.UserTypePanel type = new AddNewUser.UserTypePanel(true, details[4] == null ? "n" : details[4]);
		JPanel fields = new JPanel(new BorderLayout(5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel emailPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		emailPanel.add(new JLabel("E-mail Address"));
		emailPanel.add(emailField);
		fields.add(emailPanel, BorderLayout.NORTH);
		fields.add(type, BorderLayout.CENTER);

		JButton save = new JButton("Save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				String status = type.Status();
				if (Update(user, status, emailField.getText().trim()))
				{
					// The session's own status is updated to match the table only when the edited
					// user is the one logged in.
					if (user.equals(Global.userName))
						Global.userStatus = status;
					LMessage.Inform(EditUser.this, "User '" + user + "' Successfully Updated");
					dispose();
				}
				else
					LMessage.Inform(EditUser.this, "Unable to Update User '" + user + "'");
			}
		});
		NewSchedule.LayOut(this, fields, save, parent);
		setVisible(true);
	}

	/**
	 * Writes the new status and e-mail of the user in this account and records the change in hits.
	 */
	boolean Update(String user, String status, String email)
	{
		Connection conn = VJClient.rOpenConnection();
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement("UPDATE users SET status=?, email=? WHERE uname=? AND compid=?");
			ps.setString(1, status);
			// An empty address is written as the text "NULL", which the constructor turns back
			// into an empty field.
			ps.setString(2, email.length() == 0 ? "NULL" : email);
			ps.setString(3, user);
			ps.setString(4, Integer.toString(Global.accountNumber));
			// When no row matches this name and account, the update counts as failed and no hit is
			// recorded.
			if (ps.executeUpdate() < 1)
				return false;
			ps.close();
			// ON DUPLICATE KEY UPDATE date=date leaves an existing row as it is, so a repeated key
			// does not fail the update.
			ps = conn.prepareStatement("INSERT INTO hits (date,cname,uname,comment) VALUES (?,?,?,?) ON DUPLICATE KEY UPDATE date=date");
			ps.setString(1, Utilities.FormattedDate("yyyy-MM-dd"));
			ps.setString(2, Global.accountName);
			ps.setString(3, Global.userName);
			ps.setString(4, "EDITED User " + user);
			ps.executeUpdate();
			return true;
		}
		catch (Exception e)
		{
			LMessage.ExceptionError(e, true);
			return false;
		}
		finally
		{
			// ps is closed on every path, and errors from closing are ignored.
			try {if (ps != null) ps.close();} catch (Exception e) {}
			VJClient.rCloseConnection();
		}
	}
}
