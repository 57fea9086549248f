package GUI;

import javax.swing.ImageIcon;

/**
 * An ImageIcon of an image file scaled to the given size; empty when the file is missing.
 */
public class LIcon extends ImageIcon {

    public LIcon(String fileName, int width, int height) {
        ImageIcon icon = GUI_2.CreateImageIcon(width, height, fileName);
        if (icon != null)
            setImage(icon.getImage());
    }
}
