/*
 * Builds a Font menu with bold, italic and underline toggles for the table. Each action records an
 * undo snapshot of type CHANGE before toggling, so the toggle can be reverted.
 */
package Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;

import lwst.LTable;
import lwst.Undo;

public class FontMenu extends subMenu {

    public JMenu MakeMenu(final LTable lt) {

        // The number after each semicolon is passed to CreateMenu along with the label; prompts
        // and listeners pair by position.
        Object[] promptList = {"Bold;66", "Italic;73", "Underline;85"};

        ActionListener[] actionList = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveForUndo(Undo.CHANGE);
                        lt.ToggleBold();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveForUndo(Undo.CHANGE);
                        lt.ToggleItalic();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveForUndo(Undo.CHANGE);
                        lt.ToggleUnderline();
                    }
                }
        };

        return CreateMenu("Font", promptList, actionList);
    }

}
