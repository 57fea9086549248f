/*
 * Runs the program's start-up login on a background thread and offers fallbacks when account
 * validation cannot be done. The constructor starts that thread, which opens a connection and
 * takes one of two paths depending on Estimator.RemainLoggedIn(): a full login through
 * AttemptLogIn, or a password re-check followed by recording a "Continue" row. Results go into
 * shared Global fields (login flags, user names, status) that other code reads. DoLogInOptions
 * shows a modal four-choice dialog, and SetTrialMode is the common fallback that switches the
 * shared identity to the trial account.
 */
package General;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import Dialogs.InternetSettings;

import GUI.BoxPanel;
import GUI.LButton;
import GUI.LRadioButton;
import GUI.LTextArea;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class LoginProcedure
{
	/**
	 * Fields rather than locals so the anonymous listeners in DoLogInOptions can reach buttons
	 * created after those listeners.
	 */
	LRadioButton lrb1,lrb2,lrb3,lrb4;

	boolean done = false;
	boolean result = false;
	
	LoginProcedure()
	{
		Thread login =
		new Thread()
		{
			public void run()
			{
// The connection is shared by every step below and is closed by the finally block whichever path
// runs, including early exits that return normally.
Connection conn = VJClient.rOpenConnection();
try
{
				if(!Estimator.RemainLoggedIn())
				{
					if(!AttemptLogIn(conn))
						SetTrialMode();
					else if(Constants.debugMode)
						Global.SendHit("Debug ON");
					Global.waitForLogin = false;
					Global.hasLoggedIn = true;
				}
				else
				{
					Global.hasLoggedIn = true;
					if(VJClient.ServerIsAvailable(conn))
					{
						int retries = 3;
						while(retries-- > 0)
						{
							String[] details = DBaseAccess.GetUserDetails(conn,Global.userName,Global.accountName);
							// A typed password that does not match the stored one starts another
							// attempt with no message; a match breaks out only when the first
							// detail is not "0".
							if(details[3].equals(LMessage.RequestPassword(null,"Please enter your Password","")))
							{
								if(!details[0].equals("0"))
									break;
								LMessage.Inform("Invalid Password. Please try again");
							}
						}
						// the loop leaves retries at -1 once all attempts are used up
						if(retries<0)
						{
							LMessage.Inform("3 failed attempts to provide password<br>Program will save and exit");
							Estimator.Exit();
						}
						// The same formatted timestamp is passed twice, once as the inserted date
						// and once for the duplicate-key update, so an existing row gets its date
						// refreshed.
						VJClient.Amend(conn,
							"INSERT INTO login set date=?,cname=?,uname=?,comment=? ON DUPLICATE KEY UPDATE date=?","","",
								Utilities.FormattedDate("yyyy-MM-dd HH:mm"),
								Global.accountName,
								Global.userName,
								"Continue",
								Utilities.FormattedDate("yyyy-MM-dd HH:mm"));
					}
				}
}
finally
{
	VJClient.rCloseConnection();
}
			}
		};
		login.start();
	}
	
	boolean AttemptLogIn(Connection conn)
	{
		int retry = 0;
		Global.waitForLogin = true;
		// Loops until LogIn reports something other than 1, the user is the trial account, or the
		// database login succeeds.
		while(true)
		{
			LogIn login = new LogIn(conn,Global.accountName,Global.userName,Global.userPassword);
			// A result of 0 ends the program at once.
			if(login.result==0) System.exit(0);
			if(login.result!=1 || Global.userName.equalsIgnoreCase("Trial"))
			{
				break;
			}
			
			JFrame lw = new JFrame();
			JLabel label = new JLabel("Attempting to Log In");
			label.setHorizontalAlignment(SwingConstants.CENTER);
			lw.setUndecorated(true);
			lw.setLayout(new BorderLayout());
			// Centres the 200-pixel-wide frame at the top of the screen, e.g. a 1920 screen gives
			// x = 860.
			lw.setBounds((Global.screenWidth-200)/2,0,200,100);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			lw.add(label);
			lw.setAlwaysOnTop(true);
			if(DBaseAccess.Login(conn,Global.userName,Global.accountName,Global.userPassword))
			{
				VJPreferences.PutUserStatus(Global.userStatus);
				lw.dispose();
				// This clears only the local parameter; the caller keeps its reference, and the
				// constructor's finally block still closes the connection.
				conn = null;
				break;
			}
			lw.dispose();
			// retry is incremented before the test, so the exit happens when the fourth failed
			// database login takes it to 4.
			if(++retry>3)
			{
				String message = "3 Attempts to register have failed so the program will EXIT<br>" +
					"<br>" +
					"Either contact your Account Manager or ExampleSoft<br>" +
					"for assistance in Activating this program, OR<br>" +
					"setting up an Account";
				LMessage.Inform(null,message);
				System.exit(-1);
			}
		}
		// Every path that breaks out of the loop reaches this reset and the true result.
		Global.mainWindow.Reset();
		return(true);
	}
	
	boolean DoLogInOptions()
	{
		int width = 400;
		int depth = 300;
		int selected = 1;
		ActionListener ba, al1, al2, al3, al4;
		ba = al1 = al2 = al3 = al4 = null;
		String title = "The Account Server was not accessible to " +
			"VALIDATE your ACCOUNT.\n" +
			"Choose from 1 of the four options below to continue using the Program";

		Estimator.CloseAllProjects();
		
		JDialog dlg = new JDialog((JFrame)null,"Log In Options");
		dlg.setSize(width,depth);
		dlg.setResizable(false);
		dlg.setLayout(new BorderLayout());
		dlg.setLocationRelativeTo(Global.mainWindow);
		// With closing disabled, Proceed is the only way out of the dialog, so one option is
		// always read back below.
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dlg.setModal(true);

		LTextArea ta = new LTextArea(title,10);
		ta.setBackground(dlg.getBackground());

		ba = 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Disposing the modal dialog unblocks setVisible in DoLogInOptions so the
					// chosen option can be read.
					dlg.dispose();
				}
			};
		al1 = 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Each listener sets all four buttons itself, which keeps exactly one
					// selected.
					lrb1.setSelected(true);
					lrb2.setSelected(false);
					lrb3.setSelected(false);
					lrb4.setSelected(false);
				}
			};
		al2 = 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					lrb1.setSelected(false);
					lrb2.setSelected(true);
					lrb3.setSelected(false);
					lrb4.setSelected(false);
				}
			};
		al3 = 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					lrb1.setSelected(false);
					lrb2.setSelected(false);
					lrb3.setSelected(true);
					lrb4.setSelected(false);
				}
			};
		al4 = 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					lrb1.setSelected(false);
					lrb2.setSelected(false);
					lrb3.setSelected(false);
					lrb4.setSelected(true);
				}
			};
		
		LButton button = new LButton("Proceed",ba);

		lrb1 = new LRadioButton("Edit your Internet Settings",true,al1);
		lrb2 = new LRadioButton("Work in 'TRIAL' mode",false,al2);
		lrb3 = new LRadioButton("Login via Telephone to ExampleSoft",false,al3);
		lrb4 = new LRadioButton("EXIT Program",false,al4);
		
		BoxPanel bp2 = new BoxPanel(true,width-50,60,5,"",lrb1,lrb2,null);
		BoxPanel bp3 = new BoxPanel(true,width-50,60,5,"",lrb3,lrb4,null);
		BoxPanel bp4 = new BoxPanel(true,width-50,125,0,"",bp2,bp3,null);
		BoxPanel bp1 = new BoxPanel(true,width-5,depth-5,10,"Failure Options",ta,bp4,button);
		
		dlg.add(bp1,BorderLayout.CENTER);
		
		// Blocks here until Proceed disposes the modal dialog.
		dlg.setVisible(true);
		
		/***********************************************************************
		 * Here is where we determine what action users want to take
		 **********************************************************************/
		if(lrb1.isSelected())
			new InternetSettings(null,true);
		// Choosing Internet Settings reaches none of the later branches, so the method returns
		// false after the settings dialog.
		if(lrb2.isSelected())
		{
			SetTrialMode();
			return(true);
		}
		if(lrb3.isSelected())
		{
			RemoteLogIn rli = new RemoteLogIn();
			return(rli.Result());
		}
		if(lrb4.isSelected())
		{
			Estimator.CloseAllProjects();
			System.exit(0);
		}
		/**********************************************************************/
		return(false);
	}
	
	boolean IsInternetAvailable()
	{
		return(VJClient.ServerIsAvailable());
	}
	
	void SetTrialMode()
	{
		// The chained assignment gives both account and user the name "Trial".
		Global.accountName =
		Global.userName = "Trial";
		Global.userPassword = "";
		Global.userStatus = "t";
		Global.mainWindow.Reset();
	}
}
