/*
 * Shows short status messages in two borderless, always-on-top windows placed side by side near
 * the top of the screen, and builds progress-panel commands in one shared Instruction_2 object.
 * Each command method overwrites the instruction's type code and the fields that go with it, then
 * calls SendInstruction, which returns at once when ignoreStatusPanel is set. Close and Exit set
 * that flag only after their own send. There are two ways to deliver an instruction: write it to
 * the oos stream, or open a socket per instruction and read back a one-byte abort reply.
 * IsStatusPanelRunning reads the port from a file and probes it.
 */
package Common;

import GUI.RoundedBorder;

import Instruction.Instruction_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class StatusPanel
{

JWindow notifyWdw, subNotifyWdw;
JLabel label = new JLabel();
JLabel subLabel = new JLabel();
JLabel timer = new JLabel();

Color labelColour = new Color(122, 0, 14);
Color textColour = new Color(255, 255, 0);
/**
 * The two message windows are 300 by 40 pixels, and the rounded border radius is half the height.
 */
int labelWidth = 300, subLabelWidth = 300, timerWidth = 50, height = 40;
long statusTimer;
String message;
public boolean inited=false;
public boolean hidden=true;
String ipAddress = "127.0.0.1";
Process p;

/**
 * One instruction is reused for every command, so fields such as message, location and size keep
 * their last values between sends.
 */
Instruction_2 instruction = new Instruction_2();

int ct=0;
/**
 * Default panel size: ResetSize restores it, and SetLocationRelativeTo centres using it rather
 * than the current size.
 */
int width=400;
int depth=250;
/**
 * Last size passed to SetSize, read by SetMinimumHeight and SetLocationAtBottom.
 */
int currentWidth=width;
int currentDepth=depth;
/**
 * Close and Exit close the file streams only when this is 1.
 */
int statusMode=0;
/**
 * Default port, also used as the fallback when the port file can't be read.
 */
int port=27777;

FileOutputStream out;
OutputStream os;
ObjectOutputStream oos;
/**
 * Set from the socket reply in SendInstructionUsingSocks and cleared by Reset.
 */
public boolean abortFlag=false;
public boolean ready=false;
/**
 * Once true, SendInstruction returns immediately.
 */
public  boolean ignoreStatusPanel=false;
public boolean statusPanelIsRunning=false;
String instructionFilename="/InstructionFile";
/**
 * Relative file whose first int holds the port, read by IsStatusPanelRunning.
 */
String portFilename="StatusPort";
String progressStatusReady="ProgressStatusReady";

public StatusPanel()
{

// If either window can't be built, the error is reported and a help page about the panel failing
// to open is launched.
try
  {
  CreateNotify();
  CreateSubNotify();
  }
  catch(Exception e)
    {
    LMessage.ExceptionError(e);
    Utilities.ExecuteProgram("http://help.example/HowDoI/ProgressStatus.htm#failedtoopen");
    }

}

public void CloseFiles()
  {
  // Failures are swallowed, and a failure while closing oos skips closing out.
  try
    {
    oos.close();
    out.close();
    }
    catch(Exception e)
      {
      }
  }

public void CreateNotify()
{
notifyWdw=new JWindow();
// Centres the pair of windows plus the 5 pixel gap: on a 1920 wide screen x is (1920-300-5-300)/2
// = 657, and the window sits 20 pixels from the top.
notifyWdw.setBounds((Utilities.ScreenWidth()-labelWidth-5-subLabelWidth)/2, 20, labelWidth, height);
// With a null layout, the label's own bounds decide where it sits, and here it fills the window.
notifyWdw.setLayout(null);
notifyWdw.setAlwaysOnTop(true);

label.setBounds(0, 0, labelWidth, height);
label.setBorder(new RoundedBorder(height/2));
label.setBackground(labelColour);
label.setForeground(textColour);
label.setOpaque(true);
label.setFont(Constants.dialogFont);
label.setHorizontalAlignment(label.CENTER);
label.setVerticalAlignment(label.CENTER);
notifyWdw.add(label);
}

public void CreateSubNotify()
{
subNotifyWdw=new JWindow();
// Starts to the right of the main window after the 5 pixel gap, for example 657+300+5 = 962 on a
// 1920 wide screen.
subNotifyWdw.setBounds((Utilities.ScreenWidth()-labelWidth-5-subLabelWidth)/2+labelWidth+5, 20, subLabelWidth, height);
subNotifyWdw.setLayout(null);
subNotifyWdw.setAlwaysOnTop(true);

subLabel.setBounds(0, 0, subLabelWidth, height);
subLabel.setBorder(new RoundedBorder(height/2));
subLabel.setBackground(labelColour);
subLabel.setForeground(textColour);
subLabel.setOpaque(true);
subLabel.setFont(Constants.dialogFont);
subLabel.setHorizontalAlignment(label.CENTER);
subLabel.setVerticalAlignment(label.CENTER);
subNotifyWdw.add(subLabel);
}

public void SendInstruction()
{
if(ignoreStatusPanel) return;
};

public void SendInstructionUsingStream()
{
try
  {
  // Writes to the already open oos field and flushes so the object goes out at once.
  oos.writeObject(instruction);
  oos.flush();
  }
catch(Exception e)
  {
  LMessage.ExceptionError("SendInstructionUsingStream", e);
  }
}

public void SendInstructionUsingSocks()
{
try
  {
  // Opens a fresh connection per instruction; these locals shadow the os and oos fields.
  Socket sock = new Socket(ipAddress, port);
  OutputStream os = sock.getOutputStream();
  InputStream in = sock.getInputStream();
  ObjectOutputStream oos = new ObjectOutputStream(os);
  oos.writeObject(instruction);
  // Blocks for a one-byte reply; any non-zero byte, or -1 when the peer closes without replying,
  // sets abortFlag.
  abortFlag=(in.read()!=0);
  oos.close();
  in.close();
  os.close();
  sock.close();
  }
catch(Exception e)
  {
  LMessage.ExceptionError("Object NOT Sent");
  }
}

public int FirstValidPort(int startPort)
{
// Tries localhost ports upward from startPort and returns the first one that accepts a connection;
// the loop ends only when one does.
int port=startPort;
while(true)
  {
  try
    {
    Socket sock = new Socket("localHost", port);
    sock.close();
    break;
    }
  catch(Exception e)
    {
    port++;
    }
  }
return port;
}

public void Clear()
{
instruction.type=0; // clear
SendInstruction();
};

public void Close()
{
instruction.type=1; // close
SendInstruction();
// The close instruction is sent before ignoreStatusPanel is set, because afterwards
// SendInstruction returns early.
if(statusMode==1) CloseFiles();
ignoreStatusPanel=true;
}

public void Exit()
{
instruction.type=99; // exit
SendInstruction();
if(statusMode==1) CloseFiles();
ignoreStatusPanel=true;
}

public boolean IsStatusPanelRunning()
{

// If the port file is missing, port keeps its current value; if the file exists but can't be read,
// the default 27777 is used.
File f=new File(portFilename);
if(f.exists())
  {
  try
    {
    ioFile fr=new ioFile(portFilename);
    fr.OpenReadOnly();
    port=fr.raf.readInt();
    fr.close();
    }
  catch(Exception e)
    {
    port=27777;
    }
  }
try
  {
  Socket sock=new Socket();
  // The 500 ms timeout keeps the probe short when nothing is listening; any failure to connect or
  // write returns false.
  sock.connect(new InetSocketAddress(ipAddress, port), 500);

  ObjectOutputStream oos = new ObjectOutputStream(sock.getOutputStream());

  oos.writeObject(new Boolean(true));
  oos.close();
  sock.close();
  return true;
  }
catch(Exception e)
  {
  return false;
  }
}

public void Message(int number, String message)
{
// 0 selects the main window and any other number selects the sub window.
if(number==0) Notify(message);
else SubNotify(message);
};


public void Notify(String message)
{
try
{
  if( !notifyWdw.isVisible()) notifyWdw.setVisible(true);
  // A new main message hides the sub window, so a subtitle must be set after it.
  subNotifyWdw.setVisible(false);
  label.setText("<html><c>"+message+"</c></html>");
  // Paints synchronously so the new text appears at once instead of waiting for a queued repaint.
  label.paintImmediately(0, 0, label.getWidth(), label.getHeight());
}catch(Exception e) {}
};

public void Notify(JComponent parent, String message)
{
Notify(message);
// Centres the window on parent: a parent at x 100 that is 800 wide, with the 300 wide window,
// gives x = 100+400-150 = 350.
notifyWdw.setLocation( parent.getX()+parent.getWidth()/2-notifyWdw.getWidth()/2 , parent.getY()+parent.getHeight()/2-notifyWdw.getHeight()/2);

};

public void SubNotify(String message)
{
try
{
if( !subNotifyWdw.isVisible()) subNotifyWdw.setVisible(true);
subLabel.setText("<html><c>"+message+"</c></html>");
subLabel.paintImmediately(0, 0, subLabel.getWidth(), subLabel.getHeight());
}catch(Exception e) {}
};

public void SubNotify(JComponent parent, String message)
{
SubNotify(message);
// The parent isn't used; the sub window goes 5 pixels right of the main window at the same height.
subNotifyWdw.setLocation( notifyWdw.getX()+notifyWdw.getWidth()+5 , notifyWdw.getY());

};

public void EndNotify()
{
try
{
subNotifyWdw.setVisible(false);
notifyWdw.setVisible(false);
}catch(Exception e) {}
};

public void Reset()
{
instruction.type=3; // reset
// The abort flag is cleared before the reset is sent.
abortFlag=false;
SendInstruction();
}

public void Reset(Component c)
{
Clear();
SetSize(width, depth);
SetLocationRelativeTo(c);
}

public void SetProgressValue(int val)
{
instruction.type=5; // progress value
instruction.progressValue=val;
SendInstruction();
}

public void SetMinimumHeight()
{
// Keeps the last width and drops the height to 30.
this.SetSize(currentWidth, 30);
};

public void SetProgressVisible(boolean visible)
{
instruction.type=11; // progress visibility
instruction.mode=visible;
SendInstruction();
}

public void SetAlwaysOnTop(boolean mode)
{
instruction.type=10; // always on top
instruction.mode=mode;
SendInstruction();
}

public void SetLocation(int x, int y)
{
instruction.type=4; // location
instruction.location.x=x;
instruction.location.y=y;
SendInstruction();
}

public void SetSize(int w, int d)
{
instruction.type=6; // size
instruction.size.width=w;
// The current size is recorded even when the send returns early, so later positioning still uses
// it.
currentWidth=w;
instruction.size.height=d;
currentDepth=d;
SendInstruction();
}


public void SetTitle(String t)
{
this.Message(0, t);
}

public void Show()
{
// When the panel is ignored, the wait cursor is reset, and the display instruction is still built
// and passed on.
if(ignoreStatusPanel)
  {
  Utilities.SetWaitCursor(null);
  }
instruction.type=7; // display
instruction.showType=0;
SendInstruction();
hidden=false;
}

public void Show(String m)
{
Show(m, false);
}

public void Show(String m, boolean reset)
{
if(reset) this.Reset();
this.SetTitle(m);
this.Show();
}


public void Show(Component f)
{
if(f!=null && f.isVisible())
  {
  this.SetLocationRelativeTo(f);
  }
else
  {
  this.SetLocationAtBottom();
  }
this.Show();
}

public void Show(Component f, String m)
{
this.ResetSize();
this.SetTitle(m);
if(f!=null && f.isVisible())
  {
  this.SetLocationRelativeTo(f);
  }
else
  {
  this.SetLocationAtBottom();
  }
this.Show();
}

public void Show(Component f, String m, boolean reset)
{
if(reset) this.Reset();
this.Show(f, m);
}

public void Show(Component f, String m, int width, int depth)
{
this.SetTitle(m);
this.SetSize(width, depth);
if(f!=null && f.isVisible())
  {
  this.SetLocationRelativeTo(f);
  }
else
  {
  this.SetLocationAtBottom();
  }
this.Show();
}

public void Show(Component j, String title, String subtitle, boolean pbvisible)
{
// The title is set before the subtitle because Notify hides the sub window; Message(2, ...) then
// shows the subtitle beside it.
this.Reset();
this.ResetSize();
this.SetProgressVisible(pbvisible);
this.SetTitle(title);
this.Message(2, subtitle);
this.Show(j);
}

public void ShowMinimum(Component f, String m)
{
this.SetMinimumHeight();
this.SetTitle(m);
if(f!=null && f.isVisible())
  {
  this.SetLocationRelativeTo(f);
  }
else
  {
  this.SetLocationAtBottom();
  }
this.Show();
}

public void Hide()
{
EndNotify();
}

public void HideAbortButton()
{
instruction.type=51; // hide abort button
SendInstruction();
}

public void ShowAbortButton()
{
instruction.type=52; // show abort button
SendInstruction();
}

public void HideHideButton()
{
instruction.type=53; // hide hide button
SendInstruction();
}

public void ShowHideButton()
{
instruction.type=54; // show hide button
SendInstruction();
}

public void ResetSize()
{
{
this.SetSize(width, depth);
}
}

public void ShutDown()
{
instruction.type=99; // shut down
SendInstruction();
}


    public void StartLog()
    {
    instruction.type=55; // start log
    SendInstruction();
    }

    public void StopLog()
    {
    instruction.type=56; // stop log
    SendInstruction();
    }


    public void MinMemory()
    {
    instruction.type=57; // memory report
    // Current free heap in bytes, as a decimal string.
    instruction.message=""+Runtime.getRuntime().freeMemory();
    SendInstruction();
    }


    public void StartProgressPanel(JFrame fr, JLabel lab)
    {

    };

   public void ToFront()
   {
   instruction.type=9; // to front
   SendInstruction();
   };

   public void SetLocationAtBottom()
   {try{
   instruction.type=4; // location
   instruction.location.x=0;
   // Sits at the left edge with its bottom on the screen bottom: a 1080 high screen and depth 250
   // give y 830.
   instruction.location.y=Utilities.ScreenHeight()-currentDepth;
   SendInstruction();
   } catch(Exception e){LMessage.ExceptionError("SetLocationAtBottom", e, true);}
   };


public void SetLocationRelativeTo(java.awt.Component src)
{
if(src!=null)
  {
  // getLocationOnScreen needs src to be showing, and the Show overloads check isVisible before
  // calling this.
  Point s=src.getLocationOnScreen();
  // Centres the default 400 by 250 size on src: src at (100,100) sized 800 by 600 gives (300,275).
  Point d = new Point(  s.x + (src.getWidth()-width)/2,
                        s.y + (src.getHeight()-depth)/2
                      );
  instruction.type=4; // location
  instruction.location.x=d.x;
  instruction.location.y=d.y;
  SendInstruction();
  }
}

}
