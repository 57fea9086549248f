/*
 * Brings the application up: sets the look and feel, database access and system properties, shows
 * the main window, and makes sure a backup folder and a projects folder exist before running the
 * login procedure. Folder cleanup then runs on a background thread while the constructor polls the
 * startup flag until that thread finishes. A second thread waits for Global.hasLoggedIn and then
 * schedules timers for quota updates and for retrying undelivered log uploads. Static helpers log
 * account status, show the status window and copy newer templates into the projects folder.
 */
package General;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import Dialogs.WaitDialog;

import FileUtilities.CreateZipFile;
import FileUtilities.FileUtilities_2;

import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

import lwst.LWindow;

public class StartUp
{
/**
 * Set to true by the cleanup thread as its last step; the constructor sleeps in one-second steps
 * until it sees true.
 */
boolean startup=false;

int interval=Global.initialNotifyInterval;
/**
 * Shared status window that OpenStatusWindow passes to VJClient.ShowResultStatus.
 */
static LWindow stw=new LWindow();

StartUp()
   {
   boolean isRunning=false;

   VJ.SetLookAndFeel();

   // A program ID is assigned only when GetProgramID reports that none exists.
   if(!Estimator.GetProgramID())Estimator.SetProgramID();

   Global.db=new DBaseAccess(Global.databaseName,Global.databaseUser,Global.databasePassword);

   try
      {
      // Any failure while reading properties or the local address is ignored, so the remaining
      // fields keep their defaults and startup continues.
      try
         {
         Properties props=System.getProperties();

         Global.lineSeparator = props.getProperty("line.separator");
	 Global.runtimeVersion=System.getProperty("java.runtime.version");

	 // These are JVM-wide properties, so they apply to every SSL connection opened later in the
	 // run.
	 System.setProperty("javax.net.ssl.trustStore", "./Extras/Certificates/ccsikey");
	 System.setProperty("javax.net.ssl.trustStorePassword", "TRUSTSTORE_PASSWORD");


         Global.hostName=System.getProperties().getProperty("user.name","Unknown");
         Global.smtpServer=VJPreferences.Get("smtpServer","");

	 Global.hostIPAddress=Common.Utilities.GetLocalIPAddress();
         }
      catch(Exception e){}

      Global.waitDialog= new WaitDialog();

      Global.mainWindow= new MainWindow(Global.programName,500,400);



   // In login-flag mode the status is fixed to trial, and the remaining quota is the local quota
   // minus the used quota, e.g. 100 - 30 = 70.
   if(Global.loginFlag)
      {
      Global.userStatus="T";
      Global.contractType='t';

      Global.usedQuota=Estimator.GetUsedQuota();
      Global.usedPeriodQuota=Estimator.GetUsedPeriodQuota();
      Global.SetQuota(Global.localQuota-Global.usedQuota);
      }

      // Toggling always-on-top brings the window to the front once without keeping it above other
      // windows.
      Global.mainWindow.setAlwaysOnTop(true);
       Global.mainWindow.setVisible(true);
      Global.mainWindow.setAlwaysOnTop(false);

      // Creates an empty marker file "VJStarted" in the working directory; any failure is ignored.
      try{File f = new File("VJStarted");f.createNewFile();}catch(Exception e){}

      // Loops until the backup folder can be created; when Confirm returns false the program
      // exits, otherwise the user picks a new folder and creation is retried.
      while(!FileUtilities_2.CreateFolder(Global.preferences.backupFolder))
         {
         if(!LMessage.Confirm(Global.mainWindow,
                           "The Project BACKUP folder<br>'" + Global.preferences.backupFolder + "'<br>is NOT ACCESSIBLE<br>You must CREATE one or QUIT",
                           "Quit","Create"))
            {
            LMessage.Inform(Global.mainWindow,"EstimatorVJ will now Exit<br>Check that 'VJ' has appropriate READ/WRITE permissions<br>before trying again");
            System.exit(0);
            }

         Global.preferences.backupFolder=FileUtilities_2.ChooseFolder(Global.mainWindow,"");
         }

      Global.estimatorDefaults=new EstimatorDefaults();

      Global.projectsFolder=VJPreferences.Get("pfolder",Global.projectsFolder);

      // Keeps asking until the projects folder exists, first by changing its location and then by
      // creating a new one; "OpenJobList" is deleted on each failed round.
      while(!FileUtilities_2.FileExists(Global.projectsFolder))
         {
         LMessage.Inform("The Projects Folder 'Estdata8' is not available<br>You will need to choose another to Continue",-1);
         Estimator.ChangeProjectsLocation();

         if(!FileUtilities_2.FileExists(Global.projectsFolder))
         	  {
         	  LMessage.Inform("The Projects Folder 'Estdata8' you have chosen is not ACCESSIBLE<br>You will need to CREATE a NEW LOCATION to Continue");
         	  Estimator.CreateProjectsLocation();
         	  }

         FileUtilities_2.DeleteFile("OpenJobList");
         }

       // Stores the accepted folder so the next start finds it.
       VJPreferences.Put("pfolder",Global.projectsFolder);
       VJPreferences.Get("pfolder","");

       Estimator.Init();

       // Only the constructor's work is needed; the reference is dropped right away.
       LoginProcedure lip= new LoginProcedure();
       lip=null;

	// Prepare working folders and clean up old files in the background
	Thread t=new Thread
	   (new Runnable()
	   {
	   public void run()
	      {
		// Both log files are deleted when larger than 5120 bytes; a missing file reports length 0
		// and is left alone.
		String fileList[]={"errorLogFile","errorLogFile.txt"};
	      int ct=0;

          FileUtilities_2.CreateFolder(Global.projectsFolder + "/" + "Deleted Projects");
        
          // The undo and print folders are deleted and then recreated, so each run starts with
          // them empty.
          FileUtilities_2.DeleteFile(Constants.undoFolder);
	  		
		 FileUtilities_2.CreateFolder(Constants.undoFolder);
          
          FileUtilities_2.DeleteFile(Global.printFilesFolder);
		  FileUtilities_2.CreateFolder(Global.printFilesFolder);
		  
		 FileUtilities_2.CreateFolder("./UndeliveredLogs");
		 
	      for(;ct<2;ct++)
		 {
	         File f=new File(fileList[ct]);

		 if(f.length()> 5120L) f.delete();
		 }

	      try
		 {
                 String fname=Global.projectsFolder + "/Deleted Projects";

		 // If listFiles returns null, the loop throws and the catch shows the failure message.
		 File[] files=new File(fname).listFiles();

		 for(ct=0;ct<files.length;ct++)
			{
			FileUtilities_2.DeleteFile(files[ct].getCanonicalPath(),10);
			}
		 }
	      catch(Exception e){LMessage.Inform(null,"Failed deleteing OLD deleted projects");}

          // Templates are refreshed only while the "UpdateTemplates" marker file exists;
          // UpdateTemplatesFolder removes it on success.
          if(FileUtilities_2.FileExists("UpdateTemplates"))UpdateTemplatesFolder("Estdata8",Global.projectsFolder);

	  // Releases the constructor's wait loop below.
	  startup=true;
          }
	});
   Global.mainThread=t;
   t.start();

// Blocks the constructor until cleanup finishes, so the backup and inactivity setup run after the
// folders are prepared.
while(startup==false)
   {
   try
      {
      Thread.sleep(1000);
      }
   catch(Exception e){}
   }

new Thread()
{
public void run()
   {
   Timer timer=new Timer();

   // Polls once a second until login completes, because the branch below depends on
   // Global.contractType.
   while(!Global.hasLoggedIn)
      {
      try{sleep(1000);} catch(Exception e){}
      }

   // Quota and trial contracts (q or t, in either case) update through VJClient; every other type
   // opens its own JDBC connection on each run.
   if(Global.contractType=='q' || Global.contractType=='Q' || Global.contractType=='t' || Global.contractType=='T')
      {

      TimerTask task1=
          new TimerTask()
      {
      public void run()
         {
         DBaseAccess.UpdateAccountQuota(VJClient.rOpenConnection(),Global.quotaInterval);
         VJClient.rCloseConnection();
         }
      };
      // Intervals are in seconds, so a value of 60 becomes a 60000 ms first delay and period.
      timer.schedule(task1,Global.quotaInterval*1000,Global.quotaInterval*1000);
      }
   else
      {

      TimerTask task=
          new TimerTask()
      {
      public void run()
         {
         Connection conn=null;

	 try
	         {
	         // Loads the MySQL driver by name before connecting.
	         java.lang.Class.forName("com.mysql.jdbc.Driver").newInstance();

                 DriverManager.setLoginTimeout(Constants.timeOut);

	         conn=DriverManager.getConnection(Global.dburl,Global.dbun,Global.dbsec);

                 // The server icon shows whether the last connection attempt succeeded.
                 Global.serverLabel.setIcon(Global.remoteServer);
                 DBaseAccess.UpdateAccountQuota(conn,Global.notifyCreditInterval);
	         }
         	   catch(Exception e)
                  {
                  Global.serverLabel.setIcon(Global.noremoteServer);
                  LMessage.ExceptionError(e,Constants.debugMode);
                  }
         	finally
                  {
                  try
                   {
                   conn.close();
                   conn=null;
                   }
                   catch (Exception e)
                      {
                      LMessage.ExceptionError(e,Constants.debugMode);
                      }
               	  }
	 }
      };

    timer.schedule(task,Global.notifyCreditInterval*1000,Global.notifyCreditInterval*1000);
    }

   // A separate Timer runs the log retries; the earlier timer keeps running its own task.
   timer=new Timer();

   // Periodically retry uploading logs that could not be delivered
   TimerTask task=
          new TimerTask()
      {
      public void run()
         {
         File[] logs=new File("./UndeliveredLogs").listFiles();

         // Each undelivered log is uploaded in turn, with a two-second pause between uploads.
         if(logs.length>0)for(int ct=0;ct<logs.length;ct++)
            {
            VJClient.UploadLog(logs[ct]);

            try{Thread.currentThread();Thread.sleep(2000);}catch(Exception ee){}
            }
         }
      };

    // The first run comes after 15*3000 = 45000 ms (45 s), then every 15*60000 = 900000 ms (15
    // min).
    timer.schedule(task,15*3000,15*60000);
   }
}.start();

// Called with false, so no backup timer is scheduled at startup.
GenerateAutomaticProjectBackups(false);

// An inactivity listener is created only when the interval is positive.
if(Global.preferences.inactivityInterval>0)Global.inActivityListener=new InactivityListener(Global.preferences.inactivityInterval);
}
catch(Exception e)
   {
   // Any exception during startup is shown as text in a dialog rather than rethrown.
   JOptionPane.showMessageDialog(null,e.toString());
   }
}

/**
 * When doIt is true, schedules a task every Global.projectBackupInterval seconds that zips each
 * altered project in the first ten project slots into the backup folder, naming the file by job
 * code plus the " dd-MM-yy HH.mm" timestamp and ".estzip"; when false, it does nothing. Each slot
 * has its own try, so a failure skips only that slot.
 */
public void GenerateAutomaticProjectBackups(boolean doIt)
{
if(doIt)
{
Timer projectBackupTimer=new Timer();

TimerTask projectBackupTask=
          new TimerTask()
      {
      public void run()
      {
      JWindow wdw=new JWindow();
      JLabel l= new JLabel();

      // y = ScreenHeight - 50 with a height of 50 puts the window's bottom edge on the bottom of
      // the screen, at the left side.
      wdw.setBounds(0,Utilities.ScreenHeight()-50,200,50);
      l.setOpaque(true);
      l.setBackground(Color.red);
      wdw.add(l,BorderLayout.CENTER);

      for(int ct=0;ct<10;ct++)
      try
      {
      if(Estimator.projectList.project[ct]!=null)
      {
      Project_2 proj=Estimator.projectList.project[ct];

      if(proj.alteredFlag)
      {
      String destFile=Global.preferences.backupFolder + "/" + proj.jobCode + Utilities.FormattedDate(" dd-MM-yy HH.mm") + ".estzip";

      l.setText(proj.jobCode);

      // The red label with the job code is visible only while that project is being zipped.
      wdw.setVisible(true);
      new CreateZipFile(proj.JOBDR,destFile,Global.projectsFolder + System.getProperty("file.separator"),null,null);
      wdw.setVisible(false);
      }
      }
      }
      catch(Exception e)
      {}
      }
      };

      projectBackupTimer.schedule(projectBackupTask,Global.projectBackupInterval*1000,Global.projectBackupInterval*1000);
      };
      }

/**
 * Writes a multi-line report to the error log with the message, the current time and each labelled
 * value; tlie is appended as a raw long.
 */
public static void LogAccountStatus(String message,long tlie,int lq,int usedQuota,char contractType,boolean isServerAvailable)
   {
   StringBuffer sb=new StringBuffer();

   sb.append(message);
   sb.append("\nCurrent Time = " );
   sb.append(new Date().toString());
   sb.append("\nTime login expires = ");
   sb.append(tlie);
   sb.append("\nLocal Quota = ");
   sb.append(lq);
   sb.append("\nUsed Quota = ");
   sb.append(usedQuota);
   sb.append("\nContract Type = ");
   sb.append(contractType);
   sb.append("\nIs Server Available = ");
   sb.append(isServerAvailable);

   LMessage.ErrorLog(sb.toString());
   }

   public static void OpenStatusWindow(int i)
   {
   // The status is shown only when the shared window exists.
   if (stw != null) VJClient.ShowResultStatus(stw,i);
   }

   /**
    * Copies each template subfolder from srcFolder/Templates into destFolder/Templates when the
    * destination copy is missing or older, then deletes the "UpdateTemplates" marker; it returns
    * false on path or copy failure.
    */
   public static boolean UpdateTemplatesFolder(String srcFolder,String destFolder)
   {
   File[] files;

   String srcPath;
   String destPath;

   try{
   // Canonical paths let two spellings of the same folder compare equal; if resolution fails, the
   // method returns false and the marker file stays.
   srcPath=new File(srcFolder).getAbsoluteFile().getCanonicalPath();
   destPath=new File(destFolder).getAbsoluteFile().getCanonicalPath();
   }
   catch(Exception e)
   {
   return false;
   }

   // When source and destination are the same folder, nothing is copied but the marker is still
   // removed.
   if(!srcPath.equals(destPath))
      {
      File src=new File(srcFolder + "/Templates");

      files=src.listFiles();

      if(files!=null) for (int fct=0;fct<files.length;fct++)
         {
         // Only subfolders are copied; plain files directly in Templates are ignored.
         if(files[fct].isDirectory())
            {
            File dest=new File(destFolder + "/Templates/" + files[fct].getName());

            // Only replace templates that are older than the source copy
            if(dest.exists())
               {
               // For example, a destination modified at time 200 and a source at 150 is skipped;
               // an older destination is deleted before the copy.
               if(dest.lastModified()>=files[fct].lastModified())continue;

               FileUtilities_2.DeleteFolder(dest.getAbsolutePath());
               }

            // On copy failure the method returns before deleting the marker, so the update is
            // attempted again on the next start.
            if(!FileUtilities_2.CopyFolder(files[fct].getAbsolutePath(),destFolder + "/Templates","","","",true))
               {
               LMessage.Inform(Global.mainWindow,"Unable to Update 'Templates'");
               return false;
               }
            }
          }
      }

   FileUtilities_2.DeleteFile("UpdateTemplates");

   return true;
   }
}
