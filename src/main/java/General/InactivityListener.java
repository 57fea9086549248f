package General;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Ends the program (saving and logging off through Estimator.Exit) after the preference's number
 * of minutes without any key press or mouse use in any of its windows.
 */
public class InactivityListener implements AWTEventListener, ActionListener
{
	Timer timer;

	public InactivityListener(int minutes)
	{
		// Minutes become milliseconds, so 15 gives 900000; the timer fires once per quiet period,
		// not repeatedly.
		timer = new Timer(minutes * 60000, this);
		timer.setRepeats(false);
		Toolkit.getDefaultToolkit().addAWTEventListener(this,
				AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		timer.start();
	}

	public void SetDelay(int minutes)
	{
		// restart makes the new delay count from now.
		timer.setInitialDelay(minutes * 60000);
		timer.restart();
	}

	// Any user input starts the count again.
	public void eventDispatched(AWTEvent event)
	{
		timer.restart();
	}

	public void actionPerformed(ActionEvent ae)
	{
		Estimator.Exit();
	}
}
