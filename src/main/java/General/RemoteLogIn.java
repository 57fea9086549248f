/*
 * Shows Swing dialogs that lock a contract to this computer with an activation code, or unlock it
 * again, without the normal online login. The constructor picks the flow: with no stored expiry
 * and a reachable server it offers phone or email login, and otherwise it opens the phone log-off
 * dialog. All three dialogs reuse the same static dialog, text fields and key listener, so each
 * build replaces the previous references, and the listeners read whichever fields were built last.
 * A successful login stores the expiry under the "tlie" preference and calls RegisterLogin, which
 * saves the names and resets the main window; log-off zeroes that value and exits the program.
 */
package General;

import Common.LMessage;
import Common.Utilities;

import GUI.CCSDialog;
import GUI.GUI_2;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RemoteLogIn
{
  /**
   * Only the phone login's Log In handler sets this to true; DoPhoneLogin returns it and Result
   * exposes it. Because it is static and never reset, once true it stays true for later calls in
   * the same run.
   */
  static boolean result = false;
  static boolean emailActivated = true;

  /**
   * Dialog size in pixels; fields and buttons are placed relative to it, e.g. text fields are
   * width-170 = 630 wide and the email dialog's buttons sit at y = depth-60 = 540.
   */
  static int width = 800;
  static int depth = 600;

  /**
   * Shared components, rebuilt by each dialog method before its listeners are attached.
   */
  static CCSDialog dlg;
  static JTextField emailAddress;
  static JTextField aName;
  static JTextField uName;
  static JTextField pwd;
  static JTextField aCode;
  static JTextField terminate;
  static JTextField iCode;
  static JButton getIt;
  static Container c;
  static JLabel message;
  static KeyListener kl;
  static long t2005 = 1104501600;
  
  public RemoteLogIn()
  {
    // A non-positive stored expiry means no remote login is recorded, so a login is offered. If a
    // login is recorded, or the server cannot be reached, the only path is the phone log-off
    // dialog.
    if(Global.timeLoginExpires <= 0 && VJClient.ServerIsAvailable())
    {
      String prompt = "You can either Activate EstimatorVJ via Email\nor via a Telephone call to our office in Australia." +
                      "\nClick YES to choose PHONE, click NO to choose Email";
      // YES chooses phone. Empty strings are passed, so the account and user names come from
      // stored preferences or stay blank, and the password stays blank.
      if(LMessage.Confirm(Global.mainWindow, prompt))
      {
        DoPhoneLogin("", "", "");
      }
      else
      {
        DoEmailLogin();
      }
    }
    else
    {
      DoPhoneLogOut();
    }
  }

  // ###################
  // Login via Email
  // ###################
  public void DoEmailLogin()
  {
    // The terms are HTML so the JLabel renders them formatted in a 300 px high block at the top,
    // above the input rows that start at y=315.
    String notice = "<html>" +
                    "<div align=center>" +
                      "<p align=\"center\"><font face=\"Arial, Helvetica, sans-serif\"><strong><u>IMPORTANT MESSAGE - TERMS OF AGREEMENT</u></strong></font></p>" +
                      "<p align=\"left\">If you proceed to LogIn via this method, you will LOCK one of your contracts from use by anybody else until you LogOff.</p>" +
                      "<p align=\"left\"><br>You will only be able to LogOff (UNLOCK) this contract from this computer. If this computer becomes unusable or inaccessible for any reason, then you will lose the use of the Contract that was LOCKED when you logged on in this manner.</p>" +
                    "</div>" +
                    "<div align=\"left\"><p>If you choose to continue to LogOn in this manner, then:</p></div>" +
                    "<ul>" +
                      "<li>Enter your Email Address (this is where your Activation Code will be sent)</li>" +
                      "<li>Enter your Login details</li>" +
                      "<li>Enter the Date that this LogIn session will Terminate - MUST NOT EXCEED THE EXPIRATION DATE OF THIS PERIOD CONTRACT</li>" + 
                      "<li>Click the 'GET IT' button next to 'Activation Code'</li>" +
                      "<li>Wait for the Email containing your Activation Code to arrive (approx. 1 to 2 minutes)</li>" +
                      "<li>Enter  the Activation Code from your Email</li>" +
                      "<li>Click 'LogIn' to <strong>AGREE TO THE ABOVE TERMS</strong> and log in to your account, or click 'Cancel' to abort </li>" +
                    "</ul>" +
                      "<div align=\"left\">If you receive a SUCCESSFUL message, then you are logged in, a contract has been LOCKED in your account, and you will not be required to log in again until either you manually log off or your contract period expires." +
                      "<br>" +
                      "</div>" +
                      "</html>";
    dlg = new CCSDialog((JFrame)null, "Email Log In", true, 0, 0, width, depth+30);
    c = dlg.content;
    // With a null layout every component must be given explicit bounds, which the GUI_2 helpers
    // receive as x, y, width, height.
    c.setLayout(null);
    dlg.setBounds(200, 200, width, depth);

    message = new JLabel();
    message.setFont(new Font(Global.textFont.getName(), Global.textFont.getStyle(), 12));
    message.setBounds(5, 5, width-10, 300);
    message.setText(notice);
    message.setVisible(true);
    c.add(message);

    GUI_2.AddLabel(c, 10, 315, 150, 20, "Your Email Address", 12);
    emailAddress = GUI_2.AddTextField(c, 160, 315, width-170, 20, "" , 12);

    GUI_2.AddLabel(c, 10, 340, 150, 20, "Account Name", 12);
    // Account and user names are prefilled from the "nl" and "nu" preferences that RegisterLogin
    // writes, so the previous login's names reappear; the password is never prefilled.
    aName = GUI_2.AddTextField(c, 160, 340, width-170, 20, VJPreferences.Get("nl","") , 12);

    GUI_2.AddLabel(c, 10, 365, 150, 20, "User Name", 12);
    uName = GUI_2.AddTextField(c, 160, 365, width-170, 20, VJPreferences.Get("nu","") , 12);

    GUI_2.AddLabel(c, 10, 390, 150, 20, "Password", 12);
    pwd = GUI_2.AddPasswordField(c, 160, 390, width-170, 20, "" , 12);


    // The termination date stays plain text. The Log In handler passes it unparsed to the code
    // generator and only then converts it to a time.
    GUI_2.AddLabel(c, 10, 410, 150, 30, "<html>Date this LogIN will<br>Terminate (yyyy-mm-dd)</html>", 12);
    terminate = GUI_2.AddTextField(c, 160, 415, width-170, 20, "" , 12);

    getIt = GUI_2.AddButton(c, 10, 440, 80, 25, "Get It", 12);
    // Get It starts disabled; the shared key listener enables it once all five request fields are
    // non-empty.
    getIt.setEnabled(false);
    getIt.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          String m1 = "Request ";
          String m2 = "SuccessFul";
          // Sends the five field values to RequestActivationCode and only reports the outcome
          // here; the code itself arrives by email and must be typed into aCode.
          if(!RequestActivationCode
                                   (
                                     emailAddress.getText(),
                                     aName.getText(),
                                     uName.getText(),
                                     pwd.getText(),
                                     terminate.getText()
                                   ))
          {
            LMessage.Inform(null, m1 + "NOT " + m2);
          }
          else
          {
            LMessage.Inform(null, m1 + m2 + " - you will receive an Email shortly");
          }
        }
      }
    );

    GUI_2.AddLabel(c, 95, 445, 150, 20, "Activation Code", 12);
    aCode = GUI_2.AddTextField(c, 195, 445, width-205, 20, "" , 12);

    // One listener is attached to all six fields and re-evaluates both buttons on every keystroke.
    kl = new KeyListener()
    {
      public void keyPressed(KeyEvent e){}
      public void keyReleased(KeyEvent e){}
      public void keyTyped(KeyEvent e)
      {
        // Log In is disabled first and re-enabled only when all request fields and the activation
        // code are filled. For example, if everything is filled but aCode is empty, Get It is
        // enabled and Log In stays disabled.
        dlg.yesButton.setEnabled(false);
        if(  
             emailAddress.getText().length() == 0 ||
             aName.getText().length() == 0 || 
             uName.getText().length() == 0 || 
             pwd.getText().length() == 0 || 
             terminate.getText().length() == 0
          )
        {
          getIt.setEnabled(false);
        }
        else
        {
          getIt.setEnabled(true);
          if(aCode.getText().length() > 0)
          {
            dlg.yesButton.setEnabled(true);
          
          }
        }
      }
    };    

    emailAddress.addKeyListener(kl);
    aName.addKeyListener(kl);
    uName.addKeyListener(kl);
    pwd.addKeyListener(kl);
    aCode.addKeyListener(kl);
    terminate.addKeyListener(kl);

    dlg.noButton.setText("Cancel");
    // Cancel is placed at x = 580 and Log In at x = 690, both at y = 540.
    dlg.noButton.setBounds(width-220, depth-60, 100, 30);
    dlg.noButton.setVisible(true);

    dlg.yesButton.setText("Log In");
    dlg.yesButton.setBounds(width-110, depth-60, 100, 30);
    dlg.yesButton.setVisible(true);
    dlg.yesButton.setEnabled(false);
    dlg.yesButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          ActivationCode ac = new ActivationCode();
          // The expected code is regenerated locally from the account name, program ID and
          // termination text, then compared exactly with the typed code. A mismatch leaves the
          // dialog open so the user can retry.
          if(aCode.getText().equals(ac.GetRemoteActivationCode(aName.getText(), Global.programID, terminate.getText())))
          {
            // The termination date is converted to milliseconds and divided by 1000 before it is
            // stored. It is persisted under "tlie", so on the next start the constructor sees a
            // positive value and goes straight to the log-off dialog.
            Global.timeLoginExpires = ActivationCode.ConvertDateToMillis("yyy-MM-dd", terminate.getText())/1000;
            VJPreferences.Put("tlie", Long.toString(Global.timeLoginExpires));
            RegisterLogin(aName.getText(), uName.getText(), pwd.getText()); // Will reset main window
            dlg.dispose();
          }
          else
          {
            LMessage.Inform(null, "LogIn Failed - Details Incorrect");
          }
        }
      }
    );


    dlg.setVisible(true);
  }
  
  // ###############################
  // Login by Phone from Australia
  // ###############################
  static public boolean DoPhoneLogin(String accountName, String userName, String userPassword)
  {
    String notice = "<html>" +
                    "<div align=center>" +
                      "<p align=\"center\"><font face=\"Arial, Helvetica, sans-serif\"><strong><u>IMPORTANT MESSAGE - TERMS OF AGREEMENT</u></strong></font></p>" +
                      "<p align=\"left\">If you proceed to LogIn via this method, you will LOCK one of your contracts from use by anybody else until you LogOff.</p>" +
                      "<p align=\"left\"><br>You will only be able to LogOff (UNLOCK) this contract from this computer. If this computer becomes unusable or inaccessible for any reason, then you will lose the use of the Contract that was LOCKED when you logged on in this manner.</p>" +
                    "</div>" +
                      "<div align=\"left\"><p>If you choose to continue to LogOn in this manner, then:</p></div>" +
                    "<li>Enter your Login details</li>" +
                    "<li>Enter the Date that this LogIn session will Terminate - MUST NOT EXCEED THE EXPIRATION DATE OF THIS PERIOD CONTRACT</li>" +
                    "<li>Ring ExampleSoft (Contact Details on our website at <a href=\"www.examplesoft.example\">'www.examplesoft.example'</a>) and request the Activation Code</li>" +
                    "<li>Enter the Activation Code</li>" +
                    "<li>Click 'LogIn' to <strong>AGREE TO THE ABOVE TERMS</strong> and log in to your account, or click 'Cancel' to abort </li>" +
                      "</ul>" +
                      "<div align=\"left\">If you receive a SUCCESSFUL message, then you are logged in, a contract has been LOCKED in your account, and you will not be required to log in again until either you manually log off or your contract period expires." +
                      "<br>" +
                      "</div>" +
                      "</html>";

    // The program ID is captured in a local that is never reassigned, so the anonymous Log In
    // listener can use it. It is also shown read-only in iCode.
    String installationCode = Global.programID;
    dlg = new CCSDialog((JFrame)null, "Phone Log In", true, 0, 0, width, depth+30);
    dlg.setBounds(200, 200, width, depth);
    c = dlg.content;
    c.setLayout(null);
    long t = Long.parseLong(Global.programID);
    long x = t2005 - t;
    x = t - t2005;

    message = new JLabel();
    message.setFont(new Font(Global.textFont.getName(), Global.textFont.getStyle(), 12));
    message.setBounds(5, 5, width-10, 300);
    message.setText(notice);
    message.setVisible(true);
    c.add(message);

    GUI_2.AddLabel(c, 10, 340, 150, 20, "Account Name", 12);
    // A stored preference wins over the passed names; the parameters are used only when no
    // preference is saved. The password is taken directly from the argument.
    aName = GUI_2.AddTextField(c, 160, 340, width-170, 20, VJPreferences.Get("nl",accountName) , 12);

    GUI_2.AddLabel(c, 10, 365, 150, 20, "User Name", 12);
    uName = GUI_2.AddTextField(c, 160, 365, width-170, 20, VJPreferences.Get("nu",userName) , 12);

    GUI_2.AddLabel(c, 10, 390, 150, 20, "Password", 12);
    pwd = GUI_2.AddPasswordField(c, 160, 390, width-170, 20, userPassword , 12);

    // The credential fields are read-only here. Of the fields that carry the listener, only aCode
    // can be typed into, so Log In is recomputed as the activation code is entered.
    aName.setEnabled(false);
    uName.setEnabled(false);
    pwd.setEnabled(false);

    GUI_2.AddLabel(c, 10, 410, 150, 30, "<html>Date this LogIN will<br>Terminate (yyyy-mm-dd)</html>", 12);
    terminate = GUI_2.AddTextField(c, 160, 415, width-170, 20, "" , 12);

    GUI_2.AddLabel(c, 10, 440, 150, 20, "Installation Code", 12);
    iCode = GUI_2.AddTextField(c, 160, 440, width-170, 20, installationCode , 12);
    iCode.setEnabled(false);

    GUI_2.AddLabel(c, 95, 465, 150, 20, "Activation Code", 12);
    aCode = GUI_2.AddTextField(c, 195, 465, width-205, 20, "" , 12);

    kl = new KeyListener()
    {
      public void keyPressed(KeyEvent e){}
      public void keyReleased(KeyEvent e){}
      public void keyTyped(KeyEvent e)
      {
        dlg.yesButton.setEnabled(false);
        // Log In is enabled only when every field, including the disabled credential fields and
        // the termination date, holds text.
        if(
             aName.getText().length() != 0 &&
             uName.getText().length() != 0 &&
             pwd.getText().length() != 0 &&
             terminate.getText().length() != 0 &&
             aCode.getText().length() > 0
          )
        {
          dlg.yesButton.setEnabled(true);
        }
      }
    };

    aName.addKeyListener(kl);
    uName.addKeyListener(kl);
    pwd.addKeyListener(kl);
    aCode.addKeyListener(kl);

    dlg.noButton.setText("Cancel");
    dlg.noButton.setBounds(width-220, depth-50, 100, 25);
    dlg.noButton.setVisible(true);

    dlg.yesButton.setText("Log In");
    dlg.yesButton.setBounds(width-110, depth-50, 100, 25);
    dlg.yesButton.setVisible(true);
    dlg.yesButton.setEnabled(false);
    dlg.yesButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // Verification uses the captured installation code rather than the iCode field text,
          // together with the user name, the termination date and the typed code.
          if(ExecutePhoneLogin(aName.getText(), uName.getText(), installationCode, terminate.getText(), aCode.getText()))
          {
            RegisterLogin(aName.getText(), uName.getText(), pwd.getText()); // Will reset main window
            // The flag is set before disposing, so DoPhoneLogin returns true once the dialog
            // closes.
            result = true;
            dlg.dispose();
          }
          else
          {
            LMessage.Inform(null, "LogIn Failed - Details Incorrect");
          }
        }
      }
    );

    dlg.setVisible(true);

    // Returns the shared static flag, which stays false after a cancel unless an earlier login in
    // this run set it.
    return result;
  }


  // #################
  // Phone LogOff 
  // #################
  public void DoPhoneLogOut()
  {
    String notice = "<html>\n" +
                    "  <head>\n" +
                    "    <title>Instructions to LogOff Remotelt</title>\n" +
                    "  </head>\n" +
                    "  <body>\n" +
                    "    <div align=\"\\&quot;center\\&quot;\">\n" +
                    "      <p><strong>INSTRUCTIONS FOR LOGGING OFF VIA TELEPHONE</strong></p>\n" +
                    "      <p align=\"\\&quot;left\\&quot;\">This method of Logging Off (UNLOCKING) a\n" +
                    "        Period Contract is provided for circumstances where you have previously\n" +
                    "        Logged In (LOCKED) a Period Contract but currently do not have internet\n" +
                    "        access to Log Off through the normal means provided by the software.</p>\n" +
                    "      <p align=\"\\&quot;left\\&quot;\"><strong>NOTE: You must have previously\n" +
                    "          Logged On from this Computer in order to Log Off with this option.</strong></p>\n" +
                    "      <p align=\"\\&quot;left\\&quot;\">If you choose to&nbsp; Log Off in this\n" +
                    "        manner, then:</p>\n" +
                    "    </div>\n" +
                    "    <ul>\n" +
                    "      <li>\n" +
                    "        <div align=\"\\&quot;left\\&quot;\">Enter your Login details</div>\n" +
                    "      </li>\n" +
                    "      <li>Ring ExampleSoft (Contact Details are on our website at 'www.examplesoft.example')\n" +
                    "        and request to Log Off a Period Contract</li>\n" +
                    "      <li>Provide the details as requested by ExampleSoft</li>\n" +
                    "      <li>Click the 'Log Off' button when requested</li>\n" +
                    "      <li>A Message will appear with an Activation Code</li>\n" +
                    "      <li>Provide this to ExampleSoft, and wait for the instruction to click 'OK'</li>\n" +
                    "      <li>If the logOff was successful you will be notified accordingly</li>\n" +
                    "      <li>If the logOff was unsuccessful, you will need to repeat the procedure\n" +
                    "        as requested by ExampleSoft</li>\n" +
                    "      <li>Press OK</li>\n" +
                    "    </ul>\n" +
                    "    <strong>NOTE:</strong> The locked contract will not be UNLOCKED unless\n" +
                    "    you contact ExampleSoft and follow the procedure above\n" +
                    "  </body>\n" +
                    "</html>";

    dlg = new CCSDialog((JFrame)null, "Phone Log Out", true, 0, 0, width, depth+30);
    c = dlg.content;
    c.setLayout(null);
    dlg.setBounds(200, 200, width, depth);

    long t = Long.parseLong(Global.programID);
    long x = t2005 - t;
    x = t - t2005;
    // Credentials are prefilled from preferences and stay editable, because the user must supply
    // them to log off.
    Long.toString(x);

    message = new JLabel();
    message.setFont(new Font(Global.textFont.getName(), Global.textFont.getStyle(), 12));
    message.setBounds(5, 5, width-10, 300);
    message.setText(notice);
    message.setVisible(true);
    c.add(message);

    GUI_2.AddLabel(c, 10, 340, 150, 20, "Account Name", 12);
    aName = GUI_2.AddTextField(c, 160, 340, width-170, 20, VJPreferences.Get("nl","") , 12);

    GUI_2.AddLabel(c, 10, 365, 150, 20, "User Name", 12);
    uName = GUI_2.AddTextField(c, 160, 365, width-170, 20, VJPreferences.Get("nu","") , 12);

    GUI_2.AddLabel(c, 10, 390, 150, 20, "Password", 12);
    pwd = GUI_2.AddPasswordField(c, 160, 390, width-170, 20, "" , 12);

    GUI_2.AddLabel(c, 10, 440, 150, 20, "Installation Code", 12);
    // The displayed code is computed once, at build time, from the prefilled user name in upper
    // case, the program ID and today's date. Editing the user name later does not refresh it.
    iCode = GUI_2.AddTextField(c, 160, 440, width-170, 20, encrypt(uName.getText().toUpperCase(), Global.programID, Utilities.CurrentDate()) , 12);
    iCode.setEnabled(false);

    // Unlike the login listeners, this one sets Log Off in both branches. It depends only on the
    // three credential fields.
    kl = new KeyListener()
    {
      public void keyPressed(KeyEvent e){}
      public void keyReleased(KeyEvent e){}
      public void keyTyped(KeyEvent e)
      {
        if(  
             aName.getText().length() != 0 &&
             uName.getText().length() != 0 &&
             pwd.getText().length() != 0 
          )
        {
          dlg.yesButton.setEnabled(true);
        }
        else
        {
          dlg.yesButton.setEnabled(false);
        }
      }
    };

    aName.addKeyListener(kl);
    uName.addKeyListener(kl);
    pwd.addKeyListener(kl);

    dlg.noButton.setText("Cancel");
    dlg.noButton.setBounds(width-220, depth-50, 100, 25);
    dlg.noButton.setVisible(true);

    dlg.yesButton.setText("Log Off");
    // Log Off is placed left of Cancel, at x = 470 against 580.
    dlg.yesButton.setBounds(width-330, depth-50, 100, 25);
    dlg.yesButton.setVisible(true);
    dlg.yesButton.setEnabled(false);
    dlg.yesButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // The code quoted to the user is computed from the account name in upper case, the
          // program ID and the current date, so it changes from day to day.
          String mess = String.format("You must contact ExampleSoft and quote this Activation Code '%s'<br>otherwise your Contract will remain locked!!<br><b>Proceed?</b>", encrypt(aName.getText().toUpperCase(), Global.programID, Utilities.CurrentDate()));
          // showConfirmDialog returns 0 for YES. Only then is the expiry zeroed in memory and in
          // "tlie", so the next start offers login again, before the dialog closes and the program
          // exits. Any other answer leaves the dialog open.
          if(JOptionPane.showConfirmDialog(dlg, "<html>"+mess+"</html>") == 0)
          {
            Global.timeLoginExpires = 0;
            VJPreferences.Put("tlie", "0");
            dlg.dispose();
            Estimator.Exit();
          }
        }
      }
    );

    dlg.doLayout();
    dlg.setVisible(true);
  }

  public boolean RequestActivationCode(String emailAddress, String acctName, String userName, String password, String terminate)
  {
    String id = Global.programID;
    // The request is a positional parameter array in which the program ID appears twice, followed
    // by the email address, two empty entries and the termination text.
    String parms[] = {"1", acctName, userName, password, Global.programID, "E8", id, emailAddress, "", "", terminate};
    EncryptFile ef = new EncryptFile(parms);

    // Returns the static EncryptFile.result as it stands after the constructor runs; the ef
    // instance itself is not consulted.
    return EncryptFile.result;
  }

  public boolean Result()
  {
    // Exposes the shared static flag that the phone login sets.
    return result;
  }

  // ######################
  // Phone Login Encryption
  // ######################
  static public String encrypt(String user, String icode, String edate)
  {
    // Builds a numeric code as a weighted sum. For each position ct from 1 to len-1, the character
    // codes at index ct-1 of icode, user and edate are added, using zero where user or edate is
    // shorter, and multiplied by crypt[ct] squared. For example, icode "AB" with empty user and
    // date gives len 2 and one pass: 65 × 145² = 65 × 21025 = "1366625".
    try
    {
      int crypt[] = {0, 145, 278, 323, 669, 422, 1123, 215, 398, 556, 199, 1677, 1235, 413, 989, 234, 699, 2145, 3456, 234, 434, 181, 644, 733, 222, 111, 812, 199, 545};
      // Capping at 27, with the loop stopping before len, uses at most 26 characters and keeps
      // indices within 1..26 of the 29-entry table, so crypt[0] is never read. An icode of length
      // 0 or 1 yields "0".
      int len = Math.min(icode.length(), 27);
      long crypt_val = 0;
      long temp = 0;
      for(int ct=1; ct<len; ct++)
      {
        long ec = 0;
        long uc = 0;
        long ic = 0;
        ic = icode.charAt(ct-1);
        if(ct <= user.length()) uc = user.charAt(ct-1);
        if(ct <= edate.length()) ec = edate.charAt(ct-1);
        temp = ic + uc + ec;
        // Each term is at most 3 × 65535 × 3456², about 2.3e12, and at most 26 terms are summed,
        // so the long cannot overflow.
        crypt_val = crypt_val + temp * crypt[ct] * crypt[ct];
      }
      return ""+crypt_val;
    }
    catch(Exception e)
    {
      // Any exception, for instance a null argument, is reported and turned into "Error", which a
      // typed activation code has to equal exactly to be accepted.
      VJClient.ExceptionError(e);
      return "Error";
    }
  }

    // ######################
    // Phone Login Activation
    // #######################
    static public boolean ExecutePhoneLogin(String accountName, String userName, String installCode, String expiryDate, String activationCode)
    {
        ActivationCode ac = new ActivationCode();
        // The typed code must equal the generated string exactly, including any leading or
        // trailing spaces.
        if(encrypt(userName, installCode, expiryDate).equals(activationCode))
        {
          // On a match the expiry is parsed as yyyy-MM-dd and stored in milliseconds, both in
          // memory and under "tlie".
          Global.timeLoginExpires = ActivationCode.ConvertDateToMillis("yyyy-MM-dd", expiryDate);
          VJPreferences.Put("tlie", Long.toString(Global.timeLoginExpires));
          return true;
        }
      return false;
    }
    
    // ##################################################
    // Will take the login details and activate EstimatorVJ
    // ##################################################
    public static void RegisterLogin(String accountName, String userName, String password)
    {
      // Both login dialogs call this only after their code check succeeds. It saves the names to
      // the "nl" and "nu" preferences the dialogs prefill from, then resets the main window.
      Global.accountName = accountName;
      Global.userName = userName;
      VJPreferences.Put("nl", Global.accountName);
      VJPreferences.Put("nu", Global.userName);
      Global.mainWindow.Reset();
    }
}
