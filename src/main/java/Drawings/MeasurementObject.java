package Drawings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.Serializable;
import java.util.Vector;

/**
 * One measurement taken on a drawing: a length (polyline), an area (polygon) or a count of
 * points, in drawing pixels, with its id (kept in the worksheet's DwgID column), its value in the
 * drawing's calibrated units and a comment shown beside it.
 */
public class MeasurementObject implements Serializable
{
	/**
	 * Fixed so .measurements files saved earlier still deserialize after compatible changes to the
	 * class.
	 */
	public static final long serialVersionUID = 3001L;
	/**
	 * Type codes index typeNames and colours, so they must stay 0 to 2 in this order.
	 */
	public static final int LENGTH = 0, AREA = 1, COUNT = 2;
	static final String[] typeNames = {"Length", "Area", "Count"};
	static final Color[] colours = {Color.red, Color.blue, new Color(0, 150, 0)};

	public String id;
	public int type;
	public Vector points = new Vector();	// java.awt.Point, in image pixels
	public double value = 0;
	public String comment = "";

	public MeasurementObject(String id, int type)
	{
		this.id = id;
		this.type = type;
	}

	/** Works out value from the points: scale is drawing units per pixel. */
	public double Calculate(double scale)
	{
		double v = 0;
		int n = points.size();
		switch (type)
		{
		case LENGTH:
			for (int ct = 1; ct < n; ct++)
				v += ((Point) points.get(ct - 1)).distance((Point) points.get(ct));
			v *= scale;
			break;
		case AREA:
			// Shoelace formula over the closed polygon.
			for (int ct = 0; ct < n; ct++)
			{
				Point a = (Point) points.get(ct), b = (Point) points.get((ct + 1) % n);
				// Cast to double before multiplying so large pixel coordinates cannot overflow
				// int.
				v += (double) a.x * b.y - (double) b.x * a.y;
			}
			// The absolute value makes either winding direction give the same area; area scales by
			// the square, so a 10 by 10 pixel square at 0.5 is 25.
			v = Math.abs(v) / 2 * scale * scale;
			break;
		default:
			// A count ignores the scale.
			v = n;
		}
		return value = v;
	}

	public String TypeName()
	{
		return typeNames[type];
	}

	/** Shows this object (and its current comment) on the drawing, and keeps the change. */
	public void PaintObject(MeasureFromFile.Drawing drawing)
	{
		drawing.Save();
		drawing.repaint();
	}

	void Draw(Graphics2D g)
	{
		int n = points.size();
		// No points means nothing to draw and no first point for the label.
		if (n == 0) return;
		g.setColor(colours[type]);
		g.setStroke(new BasicStroke(2));
		int[] xs = new int[n], ys = new int[n];
		for (int ct = 0; ct < n; ct++)
		{
			xs[ct] = ((Point) points.get(ct)).x;
			ys[ct] = ((Point) points.get(ct)).y;
			g.fillOval(xs[ct] - 3, ys[ct] - 3, 7, 7);
		}
		// A count draws only its dots.
		if (type == LENGTH) g.drawPolyline(xs, ys, n);
		if (type == AREA) g.drawPolygon(xs, ys, n);
		g.drawString(id + (comment.length() > 0 ? " " + comment : ""), xs[0] + 6, ys[0] - 6);
	}
}
