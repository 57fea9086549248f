package GUI;

import javax.swing.ImageIcon;

/**
 * An ImageIcon of an image file scaled to the given size; empty when the file is missing.
 */
public class LIcon extends ImageIcon {

    /**
     * width and height also size the blank picture, so both must be above 0.
     */
    public LIcon(String fileName, int width, int height) {
        ImageIcon icon = GUI_2.CreateImageIcon(width, height, fileName);
        // a missing file gives a blank picture: a button with no image cannot paint its disabled icon
        setImage(icon != null ? icon.getImage() : new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB));
    }
}
