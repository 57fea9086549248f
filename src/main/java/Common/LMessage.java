/*
 * Static helpers that show Swing dialogs for messages, yes/no choices, option lists and text or
 * password input, keep one shared warnings window, and append error reports to a log file. Dialog
 * methods build a dialog, show it modally and read the answer once setVisible returns, because a
 * modal setVisible blocks until the dialog is closed. The Inform overloads funnel into the
 * six-argument version, which by default is modal, closes itself after 60 seconds and shows a stop
 * icon. Error reporting funnels into ExceptionError(String, Exception, boolean) and
 * ErrorLog(String, String), and ExceptionError can call Inform to show the text first. The Request
 * dialogs pass their outcome back through the shared static result flag.
 */
package Common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Holds only static members, so the warnings window and the result flag are shared by every
 * caller.
 */
public class LMessage {
    /**
     * When true, ErrorLog(String) and ExceptionError(Exception) also show the error in a dialog
     * instead of only logging it.
     */
    static public boolean debugMode=false;
    /**
     * Set by the Done/OK and Cancel buttons of the Request dialogs and read by the requesting
     * method after the modal dialog closes.
     */
    static public boolean result=false;
    /**
     * In this class it is only ever set back to 0, by the Reset button.
     */
    static public int warningNumber=0;
    /**
     * The shared warnings frame; null until the first AddWarning call and again after Reset, which
     * makes the next AddWarning rebuild the whole window.
     */
    static public JFrame fr=null;
    static public JPanel controls;
    /**
     * Text area holding the warnings; SetMessage needs it non-null, that is, AddWarning called
     * since the last Reset, or it throws NullPointerException.
     */
    static public JTextArea wp=null;
    static public JScrollPane sp;
    static public JButton clear;
    static public JButton print;
    /**
     * Warning texts already shown, compared by equals to skip duplicates; Reset clears it so a
     * repeated warning appears again afterwards.
     */
    static public Vector warningList = new Vector();
    
  static public Color backGroundColour= new Color(0,90,124);
  static public Color foreGroundColour= new Color(0,255,255);
  /**
   * Adds a warning line to the shared window, creating the window on first use. With hide true the
   * text is still stored and appended but the frame is not made visible; a later call with hide
   * false shows everything collected. Example: AddWarning("Low disk", true) then AddWarning("Low
   * disk", false) appends the line once and then shows the frame.
   */
  public static void AddWarning(String warning,boolean hide) {

               int w=400;
               int h=150;
                // Built only once; later calls reuse the same frame, text area and buttons until
                // Reset tears them down.
                if (fr == null) {
                    fr= new JFrame("Warnings");
                    wp = new JTextArea();
                    controls = new JPanel(new BorderLayout());
                    clear = new JButton("Reset");
                    print = new JButton("Print");
                    print.setEnabled(false);
                    // Reset disposes the frame and nulls the shared fields so the next AddWarning
                    // starts from a fresh, empty window; the list is cleared too so old warnings
                    // are no longer treated as duplicates.
                    clear.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            warningNumber=0;
                            fr.dispose();
                            fr=null;
                            wp=null;
                            sp=null;
                            clear=null;
                            print=null;
                            warningList.clear();
                        }
                        
                    });
                    print.addActionListener(new ActionListener() {
                        
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            
                        }
                        
                    });
                    wp.setWrapStyleWord(true);
                    wp.setLineWrap(true);
                    wp.setAlignmentX(JTextArea.CENTER_ALIGNMENT);
                    fr.setLayout(new BorderLayout());
                    fr.add(wp, BorderLayout.CENTER);   
                    controls.add(clear,BorderLayout.EAST);
                    controls.add(print,BorderLayout.WEST);
                    fr.add(controls, BorderLayout.SOUTH);
                    
                    wp.setBackground(Color.red);
                    wp.setForeground(Color.black);

                    // A 400x150 window at the top of the screen; x is half of what
                    // Utilities.ScreenWidth() leaves after the 400-pixel width, e.g. 1920 gives
                    // (1920-400)/2 = 760.
                    fr.setBounds((Utilities.ScreenWidth()-w)/2, 0, w, h);
                    // The text area cannot take keyboard focus, so the user cannot type into the
                    // warning list.
                    wp.setFocusable(false);
                    fr.setAlwaysOnTop(true);
                }
                // The duplicate check comes before appending, so the same text added twice shows
                // as one line.
                if (!warningList.contains(warning)) {
                    wp.append(warning);
                    warningList.add(warning);
                    wp.append("\n");
                  }
                // Shows the frame only when asked and not already visible; a call with hide true
                // never hides a frame that is already showing.
                if (!hide && !fr.isVisible())
                    fr.setVisible(true);

	}
    /**
     * Asks a Question requiring a Yes or No answer
     * @param parent Component
     * @param message String
     * @return boolean returns true for a Yes
     */
    public static boolean Confirm(Component parent, String message) {
                // Modal, so setVisible below blocks until the user answers and the dialog's ok
                // field can then be read; the option button is hidden in this variant.
                LMessageDialog mdlg = new LMessageDialog(parent, true, "Please Confirm");
                mdlg.SetIcon(Constants.vjIcon);
                mdlg.SetText(message);
                mdlg.optionButton.setVisible(false);
                mdlg.setAlwaysOnTop(true);
                mdlg.setVisible(true);
                return mdlg.ok;

    }
    /**
     * A caller-supplied button replaces the dialog's optionButton field and Cancel is hidden; the
     * result is still the dialog's ok field after the modal dialog closes.
     */
    public static boolean Confirm(Component  parent,String message,JButton optionsButton) {
                LMessageDialog mdlg = new LMessageDialog(parent, true, "Please Choose");
                mdlg.SetIcon(Constants.vjIcon);
                mdlg.pack();
                mdlg.SetText(message);
                mdlg.cancelButton.setVisible(false);
                mdlg.optionButton=optionsButton;
                mdlg.optionButton.setVisible(true);
                mdlg.setAlwaysOnTop(true);
                mdlg.setVisible(true);
                return mdlg.ok;
    }
    /**
     * Packs before positioning because SetDialogLocation clamps with the dialog's width and
     * height, which are zero until it has been sized.
     */
    public static boolean Confirm(Component parent, String message,Point showAt) {
                LMessageDialog mdlg = new LMessageDialog(parent, true, "Please Confirm");
                mdlg.SetIcon(Constants.vjIcon);
                mdlg.pack();
                SetDialogLocation(mdlg, parent, showAt);
                mdlg.SetText(message);
                mdlg.optionButton.setVisible(false);
                mdlg.setAlwaysOnTop(true);
                mdlg.setVisible(true);
                return mdlg.ok;

    }
    
    /**
     * yesOption relabels okButton2 and noOption relabels cancelButton; the dialog is centred on
     * parent before it is shown.
     */
    public static boolean Confirm(Component  parent,String message,String noOption,String yesOption) {
                LMessageDialog mdlg = new LMessageDialog(parent, true, "Please Confirm");
                mdlg.SetIcon(Constants.vjIcon);
                mdlg.setLocationRelativeTo(parent);
                mdlg.SetText(message);
                mdlg.okButton2.setText(yesOption);      //yes
                mdlg.cancelButton.setText(noOption);      //no
                mdlg.optionButton.setVisible(false);
                mdlg.setAlwaysOnTop(true);
                mdlg.setVisible(true);
        return mdlg.ok;
    }

    /**
     * Places dlg at or right of and below pt, while not letting its right and bottom edges pass
     * the parent's. pt must be non-null in both branches. If the clamping leaves the point exactly
     * on pt, the dialog is centred horizontally on pt. Example: pt (300,200), both converted
     * points (100,50), parent 800x600, dialog 200x100: max gives (300,200), the limits 700 and 550
     * leave it there, so it equals pt and the dialog goes to (200,200).
     */
    public static void SetDialogLocation(JDialog dlg,Component parent,Point pt) {
        // Without a parent the location is a copy of pt, used as it is.
        Point showAt = parent != null ? new Point(parent.getX(), parent.getY()) : new Point(pt);

        if (parent != null) {
            Point parentPoint = parent.getLocation();
            // Both points are treated as coordinates inside parent and shifted into screen
            // coordinates so they can be compared with pt.
            SwingUtilities.convertPointToScreen(showAt, parent);
            SwingUtilities.convertPointToScreen(parentPoint, parent);
            showAt.x = Math.max(showAt.x,pt.x);
            showAt.y = Math.max(showAt.y,pt.y);
            // If the dialog is wider or taller than the parent, these limits fall below pt and
            // move the dialog left of or above pt.
            showAt.x = Math.min(parentPoint.x + parent.getWidth() - dlg.getWidth(), showAt.x);
            showAt.y = Math.min(parentPoint.y + parent.getHeight() - dlg.getHeight(), showAt.y);
            // Equality means pt decided both axes; after any clamp the top-left corner goes to the
            // clamped point instead.
            if (showAt.equals(pt))
                dlg.setLocation(showAt.x - (dlg.getWidth() / 2), showAt.y);
            else
                dlg.setLocation(showAt.x, showAt.y);
        } else {
            dlg.setLocation(showAt.x, showAt.y);
        }

    }

    /**
     * Replaces all warning text at once instead of appending; needs wp created by AddWarning.
     */
    public static void SetMessage(String message) {
        wp.setText(message);
    }


    /**
     * Modal, with no parent; secs is passed as 0, so the dialog stays open until the user closes
     * it.
     */
    public static void ImageInform(String imageFile,String message){ 
        ImageInform(null,imageFile,message);
    }

    public static void ImageInform(Component c,String imageFile,String message){
        Inform(c,message,true,null,0,imageFile);
    }

    /**
     * Through the overload chain this becomes modal, with no exception, a 60-second auto-close and
     * the stop icon.
     */
    public static void Inform(String message){ 
        Inform(null,message,true);
    }
    /**
     * secs overrides the 60-second default; 0 or less keeps the dialog open until the user closes
     * it.
     */
    public static void Inform(String message,int secs){ 
        Inform(null, message, true, null, secs);
    }
    /**
     * The exception goes to the log through ExceptionError without a separate dialog, and this
     * dialog tells the user details were logged.
     */
    public static void Inform(String message,Exception e){ 
        Inform(null,message,true,e);
    }
    public static void Inform(Component parent,String message){ 
        Inform(parent,message,true);
    }
    /**
     * Unlike the six-argument Inform this never closes itself; since it is modal, setVisible
     * returns only after the dialog is closed, so the returned dialog is already closed.
     */
    public static JDialog Inform(Component parent,String message,String imageFile){ 
        LMessageDialog mdlg = new LMessageDialog(parent, true, "Take Note");
        String mess=message;
        // Every icon here is scaled to 50x50 pixels with smooth scaling.
        Icon icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageFile).getScaledInstance(50,50,Image.SCALE_SMOOTH));
        mdlg.cancelButton.setVisible(false);
        mdlg.optionButton.setVisible(false);
        mdlg.iconLabel.setIcon(icon);
        mdlg.SetText(mess);
        mdlg.setAlwaysOnTop(true);
        mdlg.setVisible(true);
        return mdlg;
    }
    public static void Inform(Component parent,String message,Exception e){ 
                Inform(parent,message,true,e);
    }
    public static JDialog Inform(Component parent,String message,boolean modal){ 
                return Inform(parent,message,modal,null);
    }
    public static JDialog Inform(Component parent,String message,boolean modal,Exception e){ 
                return Inform(parent,message,modal,e,60);
    }
      /**
       * Passes imageFile as null, which selects the stop icon.
       */
      public static JDialog Inform(Component parent,String message,boolean modal,Exception e,int secs) { 
         return Inform(parent,message,modal,e,secs,null);
      }



    /**
     * Logs e if given, picks the icon, hides the cancel and option buttons, optionally starts an
     * auto-close timer, then shows the dialog. With modal false it returns at once while the
     * dialog is still open.
     */
    public static JDialog Inform(Component parent, String message,boolean modal,Exception e,int secs,String imageFile) {
        LMessageDialog mdlg = new LMessageDialog(parent, modal, "Take Note");
        String mess=message;
        // Logged before the dialog appears and with show false, so the user sees only this one
        // dialog.
        if (e != null) {
          ExceptionError(message,e);
          // Only the text shown to the user gets this note; the log receives the original message.
          mess+="<br>Details have been added to the ErrorLogFile";
        }
        Icon icon;
        // Without imageFile, Stop.png under Constants.images is used.
        if (imageFile==null)
            icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(Constants.images + "Stop.png").getScaledInstance(50,50,Image.SCALE_SMOOTH));
        else
            icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageFile).getScaledInstance(50,50,Image.SCALE_SMOOTH));
        mdlg.cancelButton.setVisible(false);
        mdlg.optionButton.setVisible(false);
        mdlg.iconLabel.setIcon(icon);
        mdlg.SetText(mess);
        // closes the dialog automatically after the given number of seconds
        if (secs>0)
            new Thread() {
                @Override
                public void run() {
                    try {
                            // secs*1000 turns seconds into milliseconds, e.g. 60 sleeps 60000 ms;
                            // an interrupted sleep falls through and closes the dialog early.
                            sleep(secs*1000);
                    } catch (Exception e) {

                    }
                    // Runs whether or not the user already closed the dialog; disposing an already
                    // closed dialog leaves it closed.
                    mdlg.dispose();
                }
            }.start();

                mdlg.setAlwaysOnTop(true);
                // The timer was started before this call because, when modal, setVisible blocks
                // until the dialog is closed by the user or by the timer's dispose.
                mdlg.setVisible(true);
                return mdlg;
    }


    /**
     * Fixed-text notice shown through the default modal Inform with its 60-second auto-close.
     */
    public static void NotModifiable(Component c) {
        Inform(c,"This Table/Column is NOT Modifiable");
    }
    /**
     *
     * @param parent The Component which requests the option
     * @param message String The String to prompt the user
     * @param prompts Object[] Array of objects which the user can choose from
     * @return int The index of the option the user chose
     */
    public static int Option(Component parent, String message, Object[] prompts) {
      // The message is wrapped in HTML center tags so it renders centred; each prompt becomes an
      // option button.
      JOptionPane jp = new JOptionPane("<html><center>"+message+"</center></html>", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION,null, prompts,null);
      jp.setIcon(Constants.vjIcon);
      JDialog dlg = jp.createDialog(parent,"Choose an option");
      dlg.setLocationRelativeTo(parent);
      dlg.setModal(true);
      dlg.toFront();
      dlg.setAlwaysOnTop(true);
      dlg.setVisible(true);
      // The chosen prompt object, or a value matching no prompt when the window is closed.
      Object o=jp.getValue();
      // Maps the choice back to its index with equals. Example: prompts
      // {"Save","Discard","Cancel"}, picking "Discard" returns 1; closing the window matches
      // nothing and returns 0, the same as picking the first prompt. With equal prompts the first
      // index wins.
      for (int ct=0;ct<prompts.length;ct++)
            if (o != null && o.equals(prompts[ct]))
              return (ct);
      return(0);
    }





    /**
     * Single-line text request in a modal dialog with no owner frame, centred on the screen.
     * Returns the typed text on Done and an empty string on Cancel or close, so an empty entry
     * confirmed with Done looks the same as a cancel.
     */
    public static String Request(Component parent, String message, final String initialValue) {
        String response = "";
        ImageIcon image=new ImageIcon(Toolkit.getDefaultToolkit().createImage(Constants.images+"Help.png").getScaledInstance(50,50,Image.SCALE_SMOOTH));
        JLabel icon = new JLabel(image);
        JLabel messageLabel = new JLabel(message);
        final
        JTextField jtf = new JTextField(initialValue);
        JButton cancel = new JButton("Cancel");
        JButton done = new JButton("Done");
        final
        JDialog dlg = new JDialog((JFrame)null, "Request", true){
            public Component getDefaultComponent(Container focusCycleRoot) {
                return jtf;
            }
        };
        Utilities.AddEscapeAcceleratorKey(dlg);
        JPanel pane = new JPanel(new BorderLayout());
        JPanel messagePane = new JPanel(new BorderLayout());
        JPanel controlPane = new JPanel(new BorderLayout());
        done.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent me) {
                result = true;
                dlg.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent me) {
                result = false;
                dlg.dispose();
            }
        });
        controlPane.add(cancel, BorderLayout.WEST);
        controlPane.add(done, BorderLayout.EAST);
        messageLabel.setHorizontalAlignment(JLabel.CENTER);
        messagePane.add(messageLabel, BorderLayout.NORTH);
        messagePane.add(jtf, BorderLayout.CENTER);
        messagePane.add(controlPane, BorderLayout.SOUTH);
        pane.add(icon, BorderLayout.WEST);
        pane.add(messagePane, BorderLayout.CENTER);
        jtf.requestFocusInWindow();
        dlg.setContentPane(pane);
        dlg.setSize(new Dimension(400, 100));
        // Done is the default button, so Enter in the text field confirms.
        dlg.getRootPane().setDefaultButton(done);
        dlg.setLocationRelativeTo(null);
        dlg.setAlwaysOnTop(true);
        Utilities.AddEscapeAcceleratorKey(dlg);
        // Cleared right before showing so a stale true left by an earlier dialog cannot be taken
        // for Done.
        result = false;
        dlg.setVisible(true);
        if (result)
            response = jtf.getText();
        return response;
    }
       /**
        * Multi-line request shown at the given screen location; returns the full text, line breaks
        * included, on OK and null on Cancel. parent must be non-null because getLocation is called
        * on it.
        */
       public static String Request(Component parent, String message, final String initialValue,Point location) {
           JOptionPane pane = new JOptionPane(initialValue, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
           final JDialog dlg = new JDialog((Frame)null, message, true);
           Point loc=parent.getLocation();
           pane.setIcon(Constants.vjIcon);

           JPanel titlePanel=new JPanel(new FlowLayout());
           titlePanel.add(new JLabel(message));
           final JTextArea request=new JTextArea(initialValue);
           request.setLineWrap(true);
           request.setWrapStyleWord(true);
           request.setPreferredSize(new Dimension(300, 80));
           JScrollPane sp=new JScrollPane(request);
           JPanel actionPanel=new JPanel(new FlowLayout());
           actionPanel.setSize(200,40);
           JButton cancel=new JButton("Cancel");
           cancel.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent ae) {
                   result=false;
                   dlg.dispose();
               }

           });
           actionPanel.add(cancel);
           JButton ok=new JButton("OK");
           ok.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent ae) {
                   result=true;
                   dlg.dispose();
               }

           });
           actionPanel.add(ok);
           SwingUtilities.convertPointToScreen(loc,parent);
           dlg.setLayout(new BorderLayout());
           dlg.setSize(400,125);
           dlg.add(titlePanel,BorderLayout.NORTH);
           dlg.add(sp,BorderLayout.CENTER);
           dlg.add(actionPanel,BorderLayout.SOUTH);
           // Placed exactly at location, with no clamping to the screen or the parent.
           dlg.setLocation(location);
           // The title-bar close does nothing, so only Cancel or OK end the dialog and set result.
           dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
           dlg.setAlwaysOnTop(true);
           dlg.setVisible(true);
           // With closing disabled, result holds whichever button closed the dialog.
           if (result) { 
               String[] text=request.getText().split("\n");
               return request.getText();
           }
           else
               return null;
       }
       
    /**
     * Same layout and flow as the single-line Request, but the entry is masked; returns the typed
     * password as a String on Done and an empty string otherwise.
     */
    public static String RequestPassword(Component parent, String message,
                               final String initialValue) {
         String response = "";
         ImageIcon image=new ImageIcon(Toolkit.getDefaultToolkit().createImage(Constants.images+"Help.png").getScaledInstance(50,50,Image.SCALE_SMOOTH));
         JLabel icon = new JLabel(image);
         JLabel messageLabel = new JLabel(message);
         final
         JPasswordField jtf = new JPasswordField(initialValue);
         JButton cancel = new JButton("Cancel");
         JButton done = new JButton("Done");
         final
         JDialog dlg = new JDialog((JFrame) null, "Request", true) {
           public Component getDefaultComponent(Container focusCycleRoot) {
             return jtf;
           }
         };

         JPanel pane = new JPanel(new BorderLayout());
         JPanel messagePane = new JPanel(new BorderLayout());
         JPanel controlPane = new JPanel(new BorderLayout());
         done.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent me) {
             result = true;
             dlg.dispose();
           }
         });
         cancel.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent me) {
             result = false;
             dlg.dispose();
           }
         });
         controlPane.add(cancel, BorderLayout.WEST);
         controlPane.add(done, BorderLayout.EAST);
         messageLabel.setHorizontalAlignment(JLabel.CENTER);
         messagePane.add(messageLabel, BorderLayout.NORTH);
         messagePane.add(jtf, BorderLayout.CENTER);
         messagePane.add(controlPane, BorderLayout.SOUTH);
         pane.add(icon, BorderLayout.WEST);
         pane.add(messagePane, BorderLayout.CENTER);
         jtf.requestFocusInWindow();
         dlg.setContentPane(pane);
         dlg.setSize(new Dimension(400, 100));
         dlg.getRootPane().setDefaultButton(done);
         dlg.setLocationRelativeTo(null);
         dlg.setAlwaysOnTop(true);
         // Cleared before showing so closing the window without a button counts as a cancel.
         result = false;
         dlg.setVisible(true);
         if (result)
           response = jtf.getText();
         return response;


     }

    /**
     * Builds the log heading "Class::method" from the top stack frame, e.g. "Common.Foo::bar",
     * then logs the full trace and shows it if show is true.
     */
    public static void ExceptionError(Exception e, boolean show) {
      String mess;
      StackTraceElement errorStack=e.getStackTrace()[0];
      if (errorStack!=null) mess=errorStack.getClassName()+"::"+errorStack.getMethodName();
      else mess="Unknown Error";
      ExceptionError(mess, e, show);
    }

    /**
     * Appends to logFileName a "*** mess ***" line, the current time, a blank line and the current
     * call stack, so the entry shows where ErrorLog was called from. The file is opened in append
     * mode so earlier entries stay, and any failure brings up a modal notice instead.
     */
    public static void ErrorLog(String logFileName,String mess) {
    String message = "<html><p align=\"center\">" + mess + " (" + Constants.version + ")</p>" +
      "<br>An 'Exception' error has occurred and will be<br>logged in the file '.../JEstimator/errorLogFile'<br><br>";
    String logmess = Constants.EOL + "**********\t" + mess + "\t**********" + Constants.EOL;
        try {
          mess = "*** " + mess + " ***" + Constants.EOL;
          FileWriter fw = new FileWriter(logFileName, true);
          fw.write(mess, 0, mess.length());
          mess = Utilities.CurrentTime() + Constants.EOL + Constants.EOL ;
          fw.write(mess, 0, mess.length());
          // deliberately raises an exception to obtain the current call stack
          try {
            int x=100/0;
          }
          catch (Exception e) {
            // The first frame is this method; the later frames are its callers.
            StackTraceElement[] elements = e.getStackTrace();
            for (int ct = 0; ct < elements.length; ct++)
              fw.write(elements[ct].toString() + Constants.EOL);
          }
          fw.close();
        }
        catch (Exception e) {
          Inform(null, "Cannot Create/Send Error Log file");
        }

    }
     /**
      * Logs without a stack trace and shows the message only in debugMode.
      */
     public static void ErrorLog(String mess) {
      ExceptionError(mess,null,debugMode);
     }
    /**
     * Puts the HTML notice, a banner line and each given frame into one string, then hands it to
     * ErrorLog(String, String), which wraps it and appends the logger's own call stack too, so the
     * file receives both traces.
     */
    public static void ErrorLog(String mess,StackTraceElement[] stack) {
        StringBuffer buff=new StringBuffer();
        buff.append("<html><p align=\"center\">" + mess + " (" + Constants.version + ")</p>" +
      "<br>An 'Exception' error has occurred and will be<br>logged in the file '.../JEstimator/errorLogFile'<br><br>");
        buff.append(Constants.EOL + "**********\t" + mess + "\t**********" + Constants.EOL);
         for (int ct=0;ct<stack.length;ct++)
              buff.append(stack[ct].toString()+Constants.EOL);
        ErrorLog(Constants.logFile, buff.toString());
     }

    /**
     * The heading is only the method name of the top frame; the error is shown only in debugMode.
     */
    public static void ExceptionError(Exception e) {
        ExceptionError(e.getStackTrace()[0].getMethodName(),e,debugMode);
    }
    /**
     * Never shown and without a trace: only the banner and time are written.
     */
    public static void ExceptionError(String mess) {
        ExceptionError(mess,null,false);
    }
    /**
     * Logs the trace of e without showing anything to the user.
     */
    public static void ExceptionError(String mess,Exception e) {
        ExceptionError(mess,e,false);
    }
    /**
     * Builds an HTML notice for the user, with e.toString() added when e is given, and a separate
     * banner line for the file. When show is true the notice comes first; since Inform is modal,
     * the write waits until the user dismisses it or its 60 seconds pass. The file entry is the
     * banner, the current time, then the frames of e if any.
     */
    public static void ExceptionError(String mess,Exception e, boolean show) {

        String message = "<html><p align=\"center\">" + mess + " (" + Constants.version + ")</p>" +
      "<br>An 'Exception' error has occurred and will be<br>logged in the file '.../JEstimator/errorLogFile'<br><br>";
        String logmess = Constants.EOL + "**********\t" + mess + "\t**********" + Constants.EOL;
        if (e != null) message += e.toString();
            if (show)
                Inform(null, message);
            try {
                FileWriter fw = new FileWriter(Constants.logFile, true);
                    fw.write(logmess, 0, logmess.length());
                logmess=Utilities.CurrentTime() + Constants.EOL;
                    fw.write(logmess, 0, logmess.length());
                if (e != null) {
                    StackTraceElement[] elements = e.getStackTrace();
                    for (int ct = 0; ct < elements.length; ct++)
                        fw.write(elements[ct].toString() + Constants.EOL);
                }
                fw.close();
            } catch (Exception el) {
                if (show)
                    LMessage.Inform(null, "Cannot Create/Send Error Log file");
            }
    }
}
