/*
 * Builds a Format menu for text alignment and colour. Each action saves an undo snapshot of type
 * CHANGE before applying its change.
 */
package Menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;

import lwst.LTable;
import lwst.Undo;

public class FormatMenu extends subMenu {

    public JMenu MakeMenu(final LTable lt) {

        // "Set Colour" has no semicolon suffix, unlike the three alignment prompts.
        Object[] promptList = {"Center Text;69", "Right Justify;82", "Left Justify;76", "Set Colour"};

        ActionListener[] actionList = {
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveForUndo(Undo.CHANGE);
                        // Centre passes 'E', while right and left pass 'R' and 'L'. SetAlignment
                        // receives the letter, not the label text.
                        lt.SetAlignment('E');
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveForUndo(Undo.CHANGE);
                        lt.SetAlignment('R');
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveForUndo(Undo.CHANGE);
                        lt.SetAlignment('L');
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        lt.SaveForUndo(Undo.CHANGE);
                        lt.SetColour();
                    }
                }
        };

        return CreateMenu("Format", promptList, actionList);
    }

}
