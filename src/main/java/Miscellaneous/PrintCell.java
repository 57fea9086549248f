package Miscellaneous;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

import javax.swing.border.Border;

/**
 * A print table cell that carries its own text, font, style, colours, border and justification
 * (0 left, 1 right, 2 centre).
 */
public class PrintCell implements Serializable {
	/**
	 * Text starts empty rather than null, and colours default to black on white.
	 */
	public String text = "";
	public Font f;
	public int height;
	public int style;
	public int justification;
	public Color bgd = Color.white;
	public Color fgd = Color.black;
	public Border b;
}
