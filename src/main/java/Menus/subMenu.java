/*
 * Builds a titled, styled Swing submenu from a prompt list and a parallel action array.
 */
package Menus;

import Common.Constants;

import java.awt.event.ActionListener;

import javax.swing.JMenu;

@SuppressWarnings("serial")
public class subMenu extends JMenu
{
    public subMenu(){}
    
    /**
     * The constructor ignores the returned menu, since CreateMenu fills this same instance.
     */
    public subMenu(String t, Object[] p, ActionListener[] a) {CreateMenu(t, p, a);}
    
    /**
     * Entries are matched by exact class: Strings become items, subMenu and its direct subclasses
     * are nested, anything else must be a menuItem.
     */
    public JMenu CreateMenu(String title, Object[] promptList, ActionListener[] actions)
    {
    	for (int ct = 0; ct < promptList.length; ct++)
    	{
            // Only one superclass level is checked, so a deeper descendant of subMenu falls
            // through to the menuItem cast.
            Class parent = promptList[ct].getClass().getSuperclass();
            if (promptList[ct].getClass() == String.class)
            {
            	this.add(new menuItem((String) promptList[ct], actions[ct]));
            }
            else if (parent == subMenu.class || promptList[ct].getClass() == subMenu.class)
            {
            	this.add((subMenu) promptList[ct]);
            }
            else
            {
            	// Prebuilt items keep their own listeners, so actions[ct] goes unused for them.
            	this.add((menuItem) promptList[ct]);
            }
        }
    	this.setText(title);
    	this.setFont(Constants.menuFont);
    	this.setBackground(Constants.menuColour);
    	this.setIcon(Constants.noTickIcon);
    	// Returning this lets a caller add the built menu directly.
    	return this;
	}
};
