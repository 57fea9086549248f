/*
 * Builds a styled menu item from a spec string of the form text[:tick][;keycode[;extra]], setting
 * its text, its icon, an optional accelerator and the shared menu font and colour, and registering
 * one action listener.
 */
package Menus;

import Common.Constants;
import Common.Convert;

import java.awt.Event;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class menuItem extends JMenuItem
{
    public menuItem(String  promptSpec, ActionListener al)
    {
    	// Example: "Save:true;83" gives text "Save", the tick icon if Convert.StringToBoolean
    	// accepts "true", and Ctrl plus key code 83.
    	String[] spec = promptSpec.split(";");
    	String[] pList = spec[0].split(":");
    	this.setText(pList[0]);
    	if (pList.length > 1 && Convert.StringToBoolean(pList[1]))
    	{
    		this.setIcon(Constants.tickIcon);
    	}
    	else
    	{
    		this.setIcon(Constants.noTickIcon);
    	}
    	if (spec.length > 1)
    	{
    		int keycode = Convert.StringToInt(spec[1]);
    		KeyStroke key;
    		// Only the presence of a third part matters, not its content: "Open;79;x" binds
    		// Alt+Shift+79.
    		if (spec.length > 2)
    		{
    			key = KeyStroke.getKeyStroke(keycode, Event.ALT_MASK | Event.SHIFT_MASK);
    		}
    		else
    		{
    			key = KeyStroke.getKeyStroke(keycode, Event.CTRL_MASK);
    		}
    		this.setAccelerator(key);
    	}
    	addActionListener(al);
    	this.setFont(Constants.menuFont);
    	this.setBackground(Constants.menuColour);
    }
    
    public menuItem(String  promptSpec, Icon icon, ActionListener al)
    {
    	String[] spec = promptSpec.split(";");
    	String[] pList = spec[0].split(":");
    	this.setText(pList[0]);
    	this.setIcon(icon);
    	if (spec.length > 1)
    	{
    		int keycode = Convert.StringToInt(spec[1]);
    		KeyStroke key;
    		if (spec.length > 2)
    		{
    			// With an explicit icon, a third part selects Alt+Ctrl rather than Alt+Shift.
    			key = KeyStroke.getKeyStroke(keycode, Event.ALT_MASK | Event.CTRL_MASK);
    		}
    		else
    		{
    			key = KeyStroke.getKeyStroke(keycode, Event.CTRL_MASK);
    		}
    		this.setAccelerator(key);
    	}
    	addActionListener(al);
    	this.setFont(Constants.menuFont);
    	this.setBackground(Constants.menuColour);
    }
};
