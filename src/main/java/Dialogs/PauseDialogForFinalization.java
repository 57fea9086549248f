package Dialogs;

import javax.swing.JDialog;

/**
 * A dummy dialog shown around long cost collections: showing it first runs the finalizers of
 * objects released by the previous pass, and the tiny undecorated, non-focusable window keeps a
 * displayable window open without taking focus from the project frame.
 */
public class PauseDialogForFinalization
{
	JDialog dummy = null;

	public void ShowDummy(boolean show)
	{
		if (show)
			System.runFinalization();
		// Built on first use so that loading Global creates no window.
		if (dummy == null)
		{
			// Hiding before the window was ever built does nothing and builds nothing.
			if (!show) return;
			dummy = new JDialog();
			dummy.setUndecorated(true);
			dummy.setFocusableWindowState(false);
			dummy.setSize(1, 1);
			// The 1x1 window sits just above and to the left of the screen origin, out of view.
			dummy.setLocation(-10, -10);
		}
		dummy.setVisible(show);
	}
}
