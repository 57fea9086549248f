/*
 * Starts the desktop client and keeps it to one running copy per machine. The constructor binds a
 * fixed local port to claim the instance, builds the shared Constants objects in a set order, and
 * detects the OS. It then runs DoLogin, installs a shutdown hook and a one-minute collection
 * timer, and reads optional override files from the working folder. Last, it launches StartUp on a
 * separate thread. DoLogin uses CheckFirstTime and CheckForNotice to show HTML pages, then picks
 * the login mode and handles an expired trial. SetLookAndFeel applies the preferred look and feel
 * to the main window and every window in Constants.windowList.
 */
package General;

import Common.Constants;
import Common.ControlPanel;
import Common.Convert;
import Common.HelpViewer;
import Common.LMessage;
import Common.StatusPanel;
import Common.ioFile;

import FileUtilities.FileUtilities_2;

import GUI.LIcon;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import lwst.DataCopy;
import lwst.FKeys;
import lwst.LWindow;

public class VJ
{
	/**
	 * Login identity shared by DoLogin and the constructor; with the empty defaults, DoLogin loads
	 * no preferences file.
	 */
	public static String accountName = "", userName = "", userPassword = "";
	public static String programActivated;
	public static boolean result = false;
	/**
	 * Kept in a static field so the port stays bound for the process's life, since holding it is
	 * what marks an instance as running.
	 */
	public static ServerSocket sock;
	public static JLabel statusField;

//------------------------------------------------------------------------------------------------

	public VJ (JFrame vjFrame)
	{
		FileUtilities_2.DeleteFile ("./errorLogFile.txt");
		FileUtilities_2.DeleteFile ("./VJCommsTest.txt");

		// An IOException from binding shows a message and exits with status 0; a SecurityException
		// only shows a dialog, and startup continues without the socket.
		try
		{
			sock = new ServerSocket (27674); //will fail at this registration if an instance is already running
		}
		catch (IOException e)
		{
			LMessage.Inform (null, "<html>EstimatorVJ <b>IS ALREADY</b> running");
			System.exit (0);
		}
		catch (SecurityException se)
		{
			JOptionPane.showMessageDialog (vjFrame, "Security Exception checking for VJ Already running");
		}

		new Constants ();	//please do not change the order of these lines
		Constants.theControlPanel = new ControlPanel ();
		Constants.fkeys = new FKeys ("Functionkeys");
		Constants.status = new StatusPanel ();
		Constants.copy = new DataCopy ();

		Constants.showWUSRightIcon = new LIcon (Constants.images + "RightArrow.gif", 16, 16);
		Constants.showWUSDownIcon  = new LIcon (Constants.images + "DownArrow.gif",  16, 16);

		Global.Init ();
		if (Estimator.RemainLoggedIn ())
			Constants.timeOut = 3;

		VJClient.ServerIsAvailable();

		//work out the operating system type
		String os = System.getProperty ("os.name")+":"+System.getProperty ("os.arch");
		// Codes are 0 Mac, 1 Windows, 2 Linux and 3 for anything else. Matching is by prefix, so
		// the appended arch never matters; for example "Windows 10:amd64" gives 1.
		Global.osType = 3;	//default
		if (os.startsWith ("Mac"))
			Global.osType = 0;
		if (os.startsWith ("Windows"))
			Global.osType = 1;
		if (os.startsWith ("Linux"))
			Global.osType = 2;

		try
		{
			Date date = new Date ();
			date.getTime ();
			// The boolean DoLogin returns is not checked here, so a false result does not stop
			// startup; DoLogin catches its own exceptions.
			DoLogin ();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog (null, "Did not start");
			LMessage.Inform (null, "Error Launching Program");
			System.exit (-1);
		}
		Runtime.getRuntime().addShutdownHook (new VJShutDownHook());

		//every minute run finalization and garbage collection
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask()
		{
			public void run ()
			{
				Runtime.getRuntime ().runFinalization ();
				Runtime.getRuntime ().gc ();
			}
		};
		// The first run comes 60 seconds after scheduling and then repeats every 60 seconds.
		timer.schedule (timerTask, 60000L, 60000L);


		//set up access to server (optional settings files in the working folder)
		try
		{
			// Each settings file is optional and only its first line is read. A non-numeric line
			// in PortNumber, notifyCreditInterval or timeOutPeriod throws NumberFormatException,
			// which reaches the catch below and exits with -1.
			ioFile sa;
			sa = new ioFile ("./IPAddress");
			if (sa.Exists ())
			{
				sa.OpenReadOnly ();
				Constants.serverAddress1 = sa.get_line();
				sa.close ();
			}
			sa = new ioFile ("./PortNumber");
			if (sa.Exists ())
			{
				sa.OpenReadOnly ();
				Global.db.socketPort = Integer.parseInt (sa.get_line());
				sa.close();
			}
			sa = new ioFile ("./notifyCreditInterval");
			if (sa.Exists ())
			{
				sa.OpenReadOnly ();
				Global.notifyCreditInterval = Integer.parseInt (sa.get_line());
				sa.close();
			}
			sa = new ioFile ("./timeOutPeriod");
			if (sa.Exists ())
			{
				sa.OpenReadOnly ();
				Global.timeOutPeriod = Integer.parseInt (sa.get_line());
				sa.close();
			}

			// Copied whether or not IPAddress existed, so without that file serverAddress takes
			// whatever serverAddress1 already held.
			Constants.serverAddress = Constants.serverAddress1;
			// Takes Global.userName, which is a separate field from this class's userName.
			Global.chat = new ChatClient (Global.userName);
			Global.waitFlag = false;

			// Runs StartUp on its own thread so the constructor returns to main without waiting
			// for it.
			new Thread ()
			{
				public void run ()
				{
					new StartUp ();
				}
			}.start();
		}
		catch (Exception e)
		{
			VJClient.ExceptionError ("", e);
			System.exit (-1);
		}

	}
//------------------------------------------------------------------------------------------------
	//check first time and show the descriptions
	public static boolean CheckFirstTime ()
	{
		// The introduction page is deleted after it is shown, so it appears once and only that
		// case returns true. Release notes are not deleted and show on every call while the file
		// exists.
		String fname = "First Time_files/First Time.html";
		File f = new File (fname);
		boolean flag = false;
		if (f.exists ())
		{
			new HelpViewer ("Introduction", "", "file:"+fname, true, 700, 550, false);
			f.delete ();
			flag = true;
		}

		fname = "Release Notes.html";
		f = new File (fname);
		if (f.exists ())
		{
			new HelpViewer ("Release Notes", "", "file:"+fname, true, 700, 550, true);
		}

		return flag;
	}
//------------------------------------------------------------------------------------------------
	//fetch and show the notification page if the server has a newer one
	public static boolean CheckForNotice ()
	{
		//check for the notice
		String source = "/public_html/EstimatorVJ/VJUpdates/Extras/Notification/Notification.html";
		String dest = "Extras/Notification/Notification.html";
		boolean show = false;

		try
		{
			// The notice is shown only when the server copy is dated later than the local one. Any
			// exception leaves show false, so no notice appears and the method still returns true.
			if (FileUtilities_2.GetDate (source) > FileUtilities_2.GetDate (dest))
			{
				show = true;
				FileUtilities_2.SyncFolders (FileUtilities_2.GetParentPath (dest), FileUtilities_2.GetParentPath (source), null);
			}
		}
		catch (Exception e) {}	//eat the error

		//display the notice
		if (show && FileUtilities_2.FileExists (dest))
			new HelpViewer ("Notification", "", "file:"+dest, true, 800, 700, true);
		return (true);
	}
//------------------------------------------------------------------------------------------------
	//load preferences, handle first-time use and an expired trial period
	public static boolean DoLogin ()
	{
		try
		{
			Date date = new Date ();
			programActivated = VJPreferences.GetProgramActivated ();
			long tle = Global.timeLoginExpires;
			date.getTime ();

			// Preferences load only for a non-empty name; on a first start the empty default skips
			// this.
			if (userName.length() > 0)
				Global.preferences.LoadPreferences (userName+".preferences");

			// A first-time start always switches the session to the Trial account before the login
			// mode is chosen.
			if (CheckFirstTime ())
			{
				accountName = "Trial";
				userName = "Trial";
				Global.firstTime = true;
			}

			CheckForNotice();

			// The normal mode returns true with loginFlag set. The remain-logged-in mode returns
			// false unless an expired trial is registered in the dialog below.
			if (!Estimator.RemainLoggedIn())
			{//here we are doing the normal login of the client without using a timeout and relogin
				Global.loginFlag = true;
				return (true);
			}
			else
			{//we are remaining logged in the Client at all times, including starting the program
				Global.loginFlag = false;
				if (accountName.equalsIgnoreCase ("trial"))
				{
					// The stored "qu" count must exceed trialPeriod, not equal it; if trialPeriod
					// were 30, a count of 31 with programActivated not "yes" would prompt, while
					// 30 would not.
					int used = Convert.StringToInt (VJPreferences.Get ("qu", "0"));
					if (used > Global.trialPeriod && !programActivated.equals ("yes"))
					{
						LMessage.Inform (null, "Your TrialPeriod for evaluating the software has expired.<br>"+
								"You will now be required to Register the program");

						TrialRegister tr = new TrialRegister (Global.serverAddress, Math.random());
						// accept is a static flag, read after the dialog's constructor returns; if
						// it is false, the process exits.
						if (!TrialRegister.accept)	//if user did not click OK on the Register Dialog
							System.exit (0);	//so exit
						accountName = tr.GetCompanyName();	//this has become a valid registered name
						userName = tr.GetUserName ();
						VJPreferences.Put ("pa", "yes");	//user has registered now
						return (true);
					}
				}

				return (false);
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog (null, e.toString ());
			return (false);	//we couldn't login
		}
	}
//------------------------------------------------------------------------------------------------
	// Set the look and feel named in the preferences and refresh the open windows.
	public static void SetLookAndFeel ()
	{
		int i;
		String humanReadableName;
		String className;
		int lookAndFnumber = 0;
		// The empty default matches no installed name, so nothing changes. "default" in any case
		// picks the system look and feel, silently ignoring failure; any other value must equal an
		// installed name exactly.
		className = VJPreferences.Get ("L&FName", "");

		javax.swing.UIManager.LookAndFeelInfo[] info = javax.swing.UIManager.getInstalledLookAndFeels ();
		if (className.equalsIgnoreCase ("default"))
		{
			try
			{
				//set UI manager to the system default
				javax.swing.UIManager.setLookAndFeel (javax.swing.UIManager.getSystemLookAndFeelClassName ());
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			for (i = 0; i < info.length; i++)
			{
				humanReadableName = info[i].getName ();

				if (humanReadableName.equals (className))
				{
					try
					{
						javax.swing.UIManager.setLookAndFeel (info[i].getClassName ());
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog (null, "Unable to set UI to 'Motif'");
					}
				}
			}
		}

			// The refresh runs even if no look and feel was set. Each element of windowList is
			// cast to LWindow, so the list must hold only LWindow objects.
			if (Global.mainWindow != null)
				SwingUtilities.updateComponentTreeUI (Global.mainWindow);

			Enumeration lw = Constants.windowList.elements ();
			while (lw.hasMoreElements ())
			{
				SwingUtilities.updateComponentTreeUI ((LWindow) lw.nextElement());
			}
	}
//------------------------------------------------------------------------------------------------
	class MyCipherOutputStream extends CipherOutputStream
	{
		public MyCipherOutputStream (OutputStream os, Cipher cipher)
		{
			super (os, cipher);
		}
	}
//------------------------------------------------------------------------------------------------
	class MyCipherInputStream extends CipherInputStream
	{
		public MyCipherInputStream (InputStream is, Cipher cipher)
		{
			super (is, cipher);
		}
	}
//------------------------------------------------------------------------------------------------
	// Check the Java version, then start the program.
	public static void main (String args[])
	{
		// Registered for KEY_EVENT_MASK only, so the cast to KeyEvent holds; of those events, only
		// a typed '.' prints.
		AWTEventListener abortListener = new AWTEventListener ()
		{
			public void eventDispatched (AWTEvent evt)
			{
				KeyEvent kv = (KeyEvent) evt;
				if (kv.getID () == KeyEvent.KEY_TYPED && kv.getKeyChar () == '.')
				{
					System.out.println (". has been pressed");
				}
			}
		};
		Toolkit.getDefaultToolkit ().addAWTEventListener (abortListener, AWTEvent.KEY_EVENT_MASK);

		try
		{
			String jv = System.getProperty ("java.specification.version");
			// The spec version is parsed as a number: "1.8" gives 1.8 and "11" gives 11.0, both
			// passing, while "1.5" shows the message and exits.
			if (jv == null || Double.parseDouble (jv) < 1.6)
			{
				JOptionPane.showMessageDialog (null, "<html>Your Version of Java needs to be Updated to Version 1.6 or later<br>"+
						"to run this Version of VJ</html>");
				System.exit (0);
			}

			// Runs before the constructor, which itself calls VJClient methods and may exit the
			// process.
			VJClient.Init ();
			new VJ (null);
			if (Global.currentProject != null)	//this should be initialized before getting here
			{
				Global.currentProject.frame.toFront ();
				Global.currentProject.frame.ltable.table.requestFocusInWindow ();	//make keys go to the table
			}
		}
		catch (Exception e)
		{
			VJClient.ExceptionError (e);
		}
	}
}
//================================================================================================
