/*
 * Builds a Swing popup menu from prompt lists, turning each String into a menuItem bound to an
 * action and nesting prebuilt subMenu objects. The three array constructors treat the entry "-" as
 * a separator. The forms taking an action array pair promptList[i] with actions[i], so that array
 * must be at least as long as the prompt list. Only items from the String-array, action-array
 * constructor get the listener that fires an item when Enter or Space is released.
 */
package Menus;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.PopupMenuEvent;

public class PopupMenu extends JPopupMenu
{
	Component parent = null;
	
    public PopupMenu() {}

    public PopupMenu(String[] promptList, ActionListener[] actions)
    {
    	// Null input yields an empty menu rather than an exception.
    	if ((promptList == null) || (actions == null)) return;
    	
    	for (int ct = 0; ct < promptList.length; ct++)
        {
            if (promptList[ct].equals("-"))
            {
            	this.add(new JSeparator());
            }
            else
            {
            	// Each item is held in mi until the next one replaces it; kl is already set
            	// because field initializers run before any constructor body.
            	mi = new menuItem(promptList[ct], actions[ct]);
                mi.addMenuKeyListener(kl);
            	this.add(mi);
            }
        }
    }
    
    /**
     * One listener is shared by every item, and these items get no Enter/Space key listener.
     */
    public PopupMenu(String[] promptList, ActionListener action)
    {
    	for (int ct = 0; ct < promptList.length; ct++)
        {
            if (promptList[ct].equals("-"))
            {
            	this.add(new JSeparator());
            }
            else
        	{
        		this.add(new menuItem(promptList[ct], action));
        	}
        }
    }
    
    public PopupMenu(Object[] promptList, ActionListener[] actions)
	{
    	for (int ct = 0; ct < promptList.length; ct++)
        {
            // The class test is exact: a String becomes an item or separator, any other entry is
            // cast to subMenu, and a null entry throws at getClass.
            if (promptList[ct].getClass() == String.class)
            {
            	if (((String) promptList[ct]).equals("-"))
                {
                	this.add(new JSeparator());
                }
            	else
            	{
            		this.add(new menuItem((String) promptList[ct], actions[ct]));
            	}
            }
            else
            {
            	this.add((subMenu) promptList[ct]);
            }
        }
	}

    public PopupMenu(Vector promptList, ActionListener action)
   	{
   		for (int ct = 0; ct < promptList.size(); ct++)
           {
   			Object o = promptList.get(ct);
               if (o.getClass() == String.class)
               {
               	// Empty strings are skipped, and "-" is not a separator here, so it becomes an
               	// ordinary item.
               	if (((String) o).length() > 0)
               	{
               		this.add(new menuItem((String) promptList.get(ct), action));
               	}            	
               }
               else
               {
               	this.add((subMenu) promptList.get(ct));
               }
           }
   	}
    
    public void SetParent(Component p) {parent = p;}

    // Enter or space on a menu item triggers it
    MenuKeyListener kl = new MenuKeyListener()
	{
		@Override
		public void menuKeyTyped(MenuKeyEvent ke) {}
		@Override
		public void menuKeyPressed(MenuKeyEvent ke) {}
		@Override
		public void menuKeyReleased(MenuKeyEvent ke)
		{
			// Only key release acts; other keys pass through the switch without effect.
			switch (ke.getKeyCode())
			{
				case KeyEvent.VK_ENTER :
				case KeyEvent.VK_SPACE : 
						JMenuItem jmi = (JMenuItem) getComponent(getSelectionModel().getSelectedIndex());
						// The item clicked is the one the key event came from.
						jmi = (JMenuItem) ke.getSource();
						jmi.doClick();
			}
		}
	};
	
	JMenuItem mi;
	
    public void popupMenuCanceled(PopupMenuEvent evt)
	{
		int x = 1;
    }
    public void popupMenuWillBecomeVisible(PopupMenuEvent evt){int x = 1;}
    public void popupMenuWillBecomeInvisible(PopupMenuEvent evt){int x = 1;}	
};
