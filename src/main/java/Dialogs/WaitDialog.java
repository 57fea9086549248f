package Dialogs;

import GUI.GUI_2;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class WaitDialog {
	CreateDialog dialog;
	boolean includeProgress;
	boolean cancelFlag;
	int width = 300;
	int depth = 100;
	JProgressBar progressBar;
	JButton cancelButton;

public WaitDialog () {
cancelFlag = false;
dialog = new CreateDialog (width, depth, "", false);
}

public void Centre () {
	dialog.setLocationRelativeTo (null);
}

public void AddProgressBar (int min, int max) {
progressBar = new JProgressBar (min, max);
// Placed from the current depth, so call this after any SetSize.
progressBar.setBounds (10, depth - 30, width - 20, 20);
progressBar.setVisible (true);
dialog.jp.add (progressBar);
}

public void RemoveProgressBar () {
dialog.jp.remove (progressBar);
progressBar = null;
}

public void SetProgressBarValue (int val) {
	// Needs AddProgressBar first, and throws after RemoveProgressBar.
	progressBar.setValue (val);
}

public JButton AddCancelButton (String title) {
// Each call grows the dialog by 30 through SetSize, which also updates depth: 100 becomes 130,
// then 160 on a second call.
SetSize (width, depth + 30);
cancelButton = GUI_2.AddButton (dialog.jp, width - 83, depth - 60, 80, 25, title, 9);
cancelFlag = false;
return cancelButton;
}

public void RemoveCancelButton () {
dialog.jp.remove (cancelButton);
cancelButton = null;
}
public void Hide () {
dialog.RemoveProgress (0);
if (dialog.task != null) {
dialog.task.cancel ();
dialog.task = null;
}
dialog.setAlwaysOnTop (false);
dialog.setVisible (false);
}

public boolean IsCancelled () {
return cancelFlag;
}

public void SetLocation (int x, int y) {
dialog.setLocation (x, y);
}

/**
 * The dialog's comp[0] must be a JLabel, or this cast and the one in SetSize throw.
 */
public void SetMessage (String message) {
	((JLabel) dialog.comp [0]).setText (message);
dialog.repaint ();
}

public void SetOnTop (boolean mode) {
dialog.setAlwaysOnTop (mode);
}

public void SetSize (int w, int h) {
width = w;
depth = h;
dialog.setSize (w, h);
dialog.jp.setSize (w, h);
((JLabel) dialog.comp [0]).setSize (w, ((JLabel) dialog.comp [0]).getHeight ());
dialog.doLayout ();
}

public void Show (String message, int whenMillis, boolean progress) {
Show (null, message, whenMillis, progress, width, depth);
}

public void Show (Component c, String message, int whenMillis, boolean progress) {
Show (c, message, whenMillis, progress, width, depth);
}

public void Show (Component c, String message, int whenMillis, boolean progress, int w, int h) {
cancelFlag = false;
dialog.setLocationRelativeTo (c);
SetSize (w, h);
SetMessage (message);
includeProgress = progress;
if (includeProgress)
	dialog.AddProgress (w / 2 + 10, 20);
// Zero shows the dialog at once; any other value defers it through SetTimeToShow.
if (whenMillis == 0)
	dialog.setVisible (true);
else
	dialog.SetTimeToShow (whenMillis);
}

public void Show (boolean mode) {
dialog.setVisible (mode);
}

}
