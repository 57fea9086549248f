/*
 * Paints a tab-shaped border: a trapezoid along the component's bottom edge, filled in the
 * selected colour when the component's name is "1" and in the deselected colour otherwise. The
 * title is drawn centred inside it, and the character that follows a backslash is drawn in red.
 */
package TabPanels;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.border.AbstractBorder;

import static Common.Constants.systemFont;
import static General.Global.buttonDeselectedColour;
import static General.Global.buttonSelectedColour;
import static General.Global.titleFont;

public class TabBorder extends AbstractBorder {

	Polygon pg;
	String title;

	public TabBorder(String title) {
		this.title = title;
	}

	@Override
	public void paintBorder(Component component, Graphics graphics, int bx, int by, int bw, int bh) {
		Graphics2D g2 = (Graphics2D) graphics;

		int x = bx;
		// The shape is built upward from the bottom edge with slopes as wide as the border is
		// high; for bx=0, by=0, bw=100, bh=20 the points are (0,20), (20,0), (80,0) and (100,20).
		int y = by + bh;
		int width = bw;
		int height = bh;
		pg = new Polygon();
		pg.addPoint(x, y);
		pg.addPoint(x + height, y - height);
		pg.addPoint(x + width - height, y - height);
		pg.addPoint(x + width, y);
		pg.addPoint(x, y);

		if (component.getName().equals("1")) {
			g2.setPaint(buttonSelectedColour);
		}
		else {
			g2.setPaint(buttonDeselectedColour);
		}
		g2.fillPolygon(pg);
		if (component.getName().equals("1")) {
			g2.setPaint(java.awt.Color.gray);
		}
		else {
			g2.setPaint(java.awt.Color.lightGray);
		}
		g2.drawPolygon(pg);

		// The text baseline sits 2 pixels above the bottom edge.
		DrawMnemonicText(title, g2, x, y - 2, width, height - 2);
	}

	/**
	 * For "\\Printer" the backslash is at 0, so "" is drawn, then a red "P", then "rinter", each
	 * piece starting where the previous one's width ends; the caller's font is restored
	 * afterwards.
	 */
	void DrawMnemonicText(String title, Graphics2D g2, int x, int y, int width, int height) {
		int mnemonicPosition = title.indexOf("\\");
		Font current = g2.getFont();
		g2.setFont(systemFont);
		g2.setPaint(java.awt.Color.black);
		if (mnemonicPosition > -1) {
			String toPrint = title.replace("\\", "");
			FontMetrics fm = g2.getFontMetrics();
			// The centring offset is taken from the width of the raw title, backslash included,
			// measured in titleFont.
			int textStart = x + ((width - g2.getFontMetrics(titleFont).stringWidth(title)) / 2);

			String text = toPrint.substring(0, mnemonicPosition);
			g2.drawString(text, textStart, y);
			textStart += fm.stringWidth(text);

			g2.setPaint(java.awt.Color.red);

			text = toPrint.substring(mnemonicPosition, mnemonicPosition + 1);
			g2.drawString(text, textStart, y);
			textStart += fm.stringWidth(text);

			g2.setPaint(java.awt.Color.black);

			text = toPrint.substring(mnemonicPosition + 1);
			g2.drawString(text, textStart, y);
		}
		else {
			int textStart = x + ((width - g2.getFontMetrics(titleFont).stringWidth(title)) / 2);
			g2.drawString(title, textStart, y);
		}
		g2.setFont(current);
	}
}
