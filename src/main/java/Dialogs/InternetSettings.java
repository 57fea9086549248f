package Dialogs;

import Common.LMessage;

import General.VJClient;
import General.VJPreferences;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ButtonGroup;

/**
 * Dialog editing how the program reaches the internet: direct or through a proxy, the proxy
 * host, port and login. The values are the preferences VJClient.Init reads, and Init is rerun on
 * Save so they take effect at once.
 */
public class InternetSettings extends JDialog
{
	public InternetSettings(Frame parent, boolean modal)
	{
		super(parent, "Internet Settings", modal);

		final JRadioButton direct = new JRadioButton("Direct connection");
		final JRadioButton proxy = new JRadioButton("Through a Proxy server");
		final JCheckBox system = new JCheckBox("Use the system's proxy settings");
		final JTextField host = new JTextField(VJPreferences.Get("proxyAddress", ""), 20);
		final JTextField port = new JTextField(VJPreferences.Get("proxyPort", ""), 6);
		final JCheckBox authenticated = new JCheckBox("Proxy requires a user name and password");
		final JTextField user = new JTextField(VJPreferences.Get("proxyUserName", ""), 20);
		final JPasswordField password = new JPasswordField(VJPreferences.Get("proxyUserPassword", ""), 20);
		ButtonGroup bg = new ButtonGroup();
		bg.add(direct);
		bg.add(proxy);
		// The two buttons share a group, and direct is set as the opposite of proxy, so exactly
		// one of them starts selected.
		proxy.setSelected(VJPreferences.IsProxyConnection());
		direct.setSelected(!proxy.isSelected());
		// With no saved connection type, the system's proxy settings are used.
		system.setSelected(VJPreferences.Get("proxyConnectionType", "system").equals("system"));
		authenticated.setSelected(VJPreferences.Get("proxyAuthenticated", "false").equals("true"));

		// Two columns with as many rows as needed; each label sits to the left of its field.
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(direct);
		fields.add(proxy);
		fields.add(system);
		// This blank cell keeps the checkbox alone on its row so the label and field pairs below
		// stay aligned.
		fields.add(new JLabel(""));
		fields.add(new JLabel("Proxy Host"));
		fields.add(host);
		fields.add(new JLabel("Proxy Port"));
		fields.add(port);
		fields.add(authenticated);
		fields.add(new JLabel(""));
		fields.add(new JLabel("User Name"));
		fields.add(user);
		fields.add(new JLabel("Password"));
		fields.add(password);

		JButton save = new JButton("Save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				// The port is checked only for a manual proxy; in any other mode it is saved as
				// typed, even when empty. "\\d+" rejects an empty port.
				String p = port.getText().trim();
				// A manual proxy is built from the port number, so it must be a number.
				if (proxy.isSelected() && !system.isSelected() && !p.matches("\\d+"))
				{
					LMessage.Inform(InternetSettings.this, "The Proxy Port must be a number");
					return;
				}
				// All values are stored before Init runs, so Init reads the new settings.
				VJPreferences.Put("connectionType", proxy.isSelected() ? "proxy" : "direct");
				VJPreferences.Put("proxyConnectionType", system.isSelected() ? "system" : "manual");
				VJPreferences.Put("proxyAddress", host.getText().trim());
				VJPreferences.Put("proxyPort", p);
				VJPreferences.Put("proxyAuthenticated", Boolean.toString(authenticated.isSelected()));
				VJPreferences.Put("proxyUserName", user.getText().trim());
				VJPreferences.Put("proxyUserPassword", new String(password.getPassword()));
				VJClient.Init();
				dispose();
			}
		});
		NewSchedule.LayOut(this, fields, save, parent);
		// For a modal dialog this call blocks until the dialog is closed.
		setVisible(true);
	}
}
