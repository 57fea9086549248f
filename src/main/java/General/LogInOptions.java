/*
 * Shows a dialog that lets the user switch between working online and working off-line for a
 * chosen number of days, and records that choice. The constructor works out the current state from
 * Global.timeLoginExpires and Global.expiryDate, builds the checkbox, the day-count field and the
 * notice text, and then shows the dialog. The checkbox handler checks the user against the
 * database and writes a locked end date. The Accept handler validates the day count, sets
 * Global.timeLoginExpires, stores it under the "tlie" preference and updates the user's
 * lockedenddate row. Both handlers open a connection and close it in a finally block.
 */
package General;

import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import GUI.CCSDialog;
import GUI.GUI_2;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import mysqlresult.mysqlResult;

public class LogInOptions
{
	int width = 350;
	int depth = 350;
	/**
	 * Whole days from now until the contract expiry date, set by the checkbox handler; it is 0
	 * when the user is sent to exit or the date can't be parsed.
	 */
	int daysToExpiry;
	CCSDialog dialog;
	Container container;
	JCheckBox remainLoggedIn;
	JTextField days = null;
	JTextPane textPane;
	/**
	 * True while the off-line state is in force; it starts as whether Global.timeLoginExpires is
	 * positive.
	 */
	boolean stayLoggedIn;
	
	long timeLeft = 0;
	/**
	 * Milliseconds; after construction it holds the time remaining until the login or contract
	 * expiry rather than an absolute time.
	 */
	long expiryTime = Global.timeLoginExpires;

	String message = "<html><div>" +
		"<p align=\"center\"><strong>NOTE:</strong></p>" +
		"<p>If you choose to 'Work Off-Line', you will 'lock out' one of your Company " +
		"Licenses so nobody else can use it. " +
		"You will not be required to LogIn again until the days you have chosen are up.</p>" +
		"<p align=center><strong>WARNING</strong></p>" +
		"<p>This 'Locked' license <strong>CANNOT</strong> be released by anybody other than " +
		"<strong>yourself from this computer. </p>" +
		"</div></html>";
	
	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	Date expiryDate;
	Date startDate;
	{
		startDate = new Date();
	}
	
	public LogInOptions()
	{
		try
		{
			String expiry = Global.expiryDate;
expiryTime = Global.timeLoginExpires;
stayLoggedIn = (expiryTime>0);
			// When no off-line expiry is stored, the contract expiry date (yyyy-MM-dd) is used
			// instead; a parse failure is swallowed and leaves expiryTime at its stored value.
			if(expiryTime<=0)
			{
				expiryDate = formatter.parse(expiry);
				expiryTime = expiryDate.getTime();
			}
			// Turns absolute epoch milliseconds into milliseconds remaining from startDate.
			if(expiryTime>0)
				expiryTime-= startDate.getTime();
		}
		catch(Exception e){}
		
		dialog = new CCSDialog(
			Global.mainWindow,
			"Log In Options",
			true,
			0,0,
			width,depth);
		container = dialog.c;
		
		/*********************************************************************
		 * The 'Escape' key closes the dialog.
		 ********************************************************************/
		Utilities.SetAcceleratorKey(dialog.getRootPane(),
			KeyEvent.VK_ESCAPE,
			0,
			"Escape",
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{dialog.dispose();}
			});
		/*********************************************************************/
		
		remainLoggedIn = GUI_2.AddCheckBox(
			container,
			((width-150)/2),15,
			150,20,
			"Work Off-Line",10,
			Estimator.RemainLoggedIn());
		// Runs after the user toggles the box, and the dialog stays disabled with a wait cursor
		// until the database checks finish. It reads days, which is only assigned further down, so
		// it relies on running after construction.
		remainLoggedIn.addMouseListener(
			new MouseAdapter()
			{
				public void mouseReleased(MouseEvent evt)
				{
Connection conn = VJClient.rOpenConnection();
try
{

					boolean isuser = false;
					dialog.setEnabled(false);
					dialog.setCursor(Global.waitCursor);
					boolean connected = (conn!=null);
					if(connected)
					{
						// A user the database does not show as logged in has the off-line expiry
						// cleared and saved before the program exits.
						if(!DBaseAccess.IsUserLoggedIn(conn))
						{
							daysToExpiry = 0;
							LMessage.Inform(
								Global.mainWindow,
								"There is a discrepancy with your login details" +
								"<br>The Program will Save and Exit" +
								"<br>You will need to Log In again");
							Global.timeLoginExpires = 0;
							VJPreferences.Put("tlie",""+Global.timeLoginExpires);
							Estimator.Exit();
						}
						else if(!stayLoggedIn && !Global.CanWorkOffline())
						{
							LMessage.Inform(
								container,
								"You do not have premission to work off-line" +
								"<br>Check with your Account Administrator");
							remainLoggedIn.setSelected(stayLoggedIn);
						}
						else
						{
							stayLoggedIn = remainLoggedIn.isSelected();
							try
							{
								String sd = Global.expiryDate;
								expiryDate = formatter.parse(sd);
								expiryTime = expiryDate.getTime();
								if(expiryTime>0)
								{//find out how many days the contract has left
									expiryTime -= startDate.getTime();
									// Integer division truncates, so 2 days 20 hours left gives 2.
									daysToExpiry = (int)(((((expiryTime/1000)/60)/60)/24));
								}
							}
							catch(Exception e)
							{
								daysToExpiry = 0;
							}
						}
						Global.waitDialog.Hide();
					}
					else
						LMessage.Inform(
							Global.mainWindow,
							"You must be connected first");
					// The checkbox is reset to stayLoggedIn, so it shows the state decided above,
					// including when there is no connection.
					if(isuser && connected)
						stayLoggedIn = remainLoggedIn.isSelected();
					else
						remainLoggedIn.setSelected(stayLoggedIn);
					if(stayLoggedIn)
					{
// 24L keeps the product in long: 25 days is 2,160,000,000 ms, which would overflow int.
Global.timeLoginExpires = new Date().getTime() + (daysToExpiry * 24L * 60L * 60L * 1000L);
DBaseAccess.SetLockedEndDate(conn,Utilities.FormattedDate("yyyy-MM-dd",new Date(Global.timeLoginExpires)));
					}
					else
					{
DBaseAccess.SetLockedEndDate(conn,"NULL");
Global.timeLoginExpires = 0;
					}
VJPreferences.Put("tlie",""+Global.timeLoginExpires);
					// The day count can be edited only while online.
					days.setEnabled(!stayLoggedIn);
					dialog.setEnabled(true);
					dialog.setCursor(Global.defaultCursor);
}
finally
{
VJClient.rCloseConnection();
}
				}
			});
		GUI_2.AddLabel(
			container,
			((width-150)/2)+20,
			40,
			30,20,
			"for",
			10);
		days = GUI_2.AddTextField(
			container,
			((width-150)/2)+50,
			40,80,20,
			Integer.toString(Global.DaysToContractExpiry()),
			10);
		// Shows the remaining off-line days plus one, so 36 hours left gives 1 + 1 = 2.
		if(Estimator.RemainLoggedIn())
			days.setText(
				Convert.IntToString((int)(((Global.timeLoginExpires - System.currentTimeMillis()) / 1000 / 60 / 60 / 24) + 1)));
		days.addKeyListener(
			new KeyListener()
			{
				// Clamps the typed value to the contract's remaining days on every key release, so
				// the field never shows more than that.
				public void keyReleased(KeyEvent e)
				{
					int maxDays = Convert.StringToInt(days.getText());
					if(maxDays>Global.DaysToContractExpiry())
						maxDays = Global.DaysToContractExpiry();
					days.setText(Integer.toString(maxDays));
				}
				public void keyPressed(KeyEvent e)
				{}
				public void keyTyped(KeyEvent e)
				{}
			});
		GUI_2.AddLabel(
			container,
			((width-150)/2)+155,
			40,100,20,
			"Days",
			10);
		textPane = GUI_2.AddTextPane(
			container,
			10,75,
			width-20,depth-120,
			"",
			9);
		textPane.setContentType("text/html");
		textPane.setEditable(false);
		textPane.setText(message);
		dialog.yesButton.setText("Accept");
		dialog.yesButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					long dayCount = Convert.StringToLong(days.getText());
Connection conn = VJClient.rOpenConnection();
try
{
					// Validation failures return early, but the finally block still disposes the
					// dialog and closes the connection.
					if(remainLoggedIn.isSelected())
					{
						if(dayCount<1)
						{
							LMessage.Inform(
								dialog,
								"Days to Expire must be greater than 0");
							days.setText(""+Global.DaysToContractExpiry());
							return;
						}
						if(dayCount>Global.DaysToContractExpiry())
						{
							LMessage.Inform(
								dialog,
								"Numbers of days exceeds your contract expiry date");
							days.setText(""+Global.DaysToContractExpiry());
							return;
						}
// An off-line choice of 3 days stores now + 259,200,000 ms.
Global.timeLoginExpires = System.currentTimeMillis() + (dayCount * 24L * 60L * 60L * 1000L);
Global.accountNumber = DBaseAccess.GetCompanyID(conn,Global.accountName);
					}
else Global.timeLoginExpires = 0;
VJPreferences.Put("tlie",Long.toString(Global.timeLoginExpires));
					/*********************************************************
					 * Recognise that USER is OFFLINE on server database...
					 ********************************************************/
Date dd = new Date();
dd.setTime(Global.timeLoginExpires);
String field = "";
// The lockedenddate column gets the expiry date, or "On Line" with companyID refreshed from the
// account name when no expiry is set.
if(Global.timeLoginExpires>0)
	field = Utilities.FormattedDate("yyyy-MM-dd",dd);
else
{
	Global.companyID = Convert.IntToString(DBaseAccess.GetCompanyID(conn,Global.accountName));
	field = "On Line";
}
String query = "UPDATE period12 SET lockedenddate='" +
	field + "' WHERE assigned='" + Global.userName +
	"' AND compid='" + Global.companyID + "'";
// Amend gets the query plus a tab-separated record of account, user and lockedenddate value under
// the "offline" label.
mysqlResult res = VJClient.Amend(conn,query,"offline",String.format("%s\t%s\t%s",Global.accountName,Global.userName,field));
if(!res.result) dd = null;
}
finally
{
	dialog.dispose();
	VJClient.rCloseConnection();
}
				}
			});
		dialog.setVisible(true);
	}
	/**
	 * Disposes the dialog and drops the component references; the listeners read these fields, so
	 * this should run only after the dialog has closed.
	 */
	public void Finalize()
	{
		dialog.Finalize();
		
		Utilities.RemoveComponentListeners(remainLoggedIn);

		Utilities.RemoveAll(dialog);

		remainLoggedIn = null;
		days = null;
		textPane = null;
		container = null;
		dialog = null;
	}
}
