package Drawings;

import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;
import FileUtilities.ObjectFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import lwst.LTable;

/**
 * On-screen measuring of quantities from a drawing image. The user calibrates the drawing (two
 * clicks and their real distance), then clicks out lengths, areas or counts; each finished
 * measurement is written into the attached worksheet (QTY, and DwgID when present) at the selected
 * row, and kept with the drawing in the project's Measurements folder.
 */
public class MeasureFromFile
{
	/**
	 * Kept outside the MeasurementObject type codes 0 to 2, so one mode field can hold either a
	 * type or calibration without the values colliding.
	 */
	static final int CALIBRATE = 3;

	/**
	 * True only once the image was read and the window built; with false, frame and drawing stay
	 * null and Measure, Hide and Done must not be called.
	 */
	public boolean result = false;
	public LTable ltable;
	public Drawing drawing;
	JFrame frame;
	JLabel status = new JLabel(" ");
	/**
	 * -1 means nothing is being clicked out; otherwise CALIBRATE or a MeasurementObject type.
	 */
	int mode = -1;

	public MeasureFromFile(LTable lt, String folder, int width, int height)
	{
		ltable = lt;
		FileUtilities_2.CreateFolder(folder);
		String imageFile = FileUtilities_2.ChooseOpenFile(lt, folder, ".png,.jpg,.jpeg,.gif");
		// A cancelled chooser gives an empty string, so result stays false.
		if (imageFile == null || imageFile.length() == 0) return;
		BufferedImage image;
		try
		{
			image = ImageIO.read(new File(imageFile));
		}
		catch (Exception e)
		{
			image = null;
		}
		// ImageIO.read returns null for a format it has no reader for, so a failed read and an
		// unsupported file both end here.
		if (image == null)
		{
			LMessage.Inform(lt, "Unable to read the drawing '" + imageFile + "'");
			return;
		}
		// Measurements of a drawing are kept beside it, whichever folder it came from.
		drawing = new Drawing(image, folder + "/" + FileUtilities_2.GetFilename(imageFile) + ".measurements");

		JPanel tools = new JPanel();
		String[] prompts = {"Calibrate", "Length", "Area", "Count"};
		final int[] modes = {CALIBRATE, MeasurementObject.LENGTH, MeasurementObject.AREA, MeasurementObject.COUNT};
		for (int ct = 0; ct < prompts.length; ct++)
		{
			// Copied per pass so each button's listener keeps its own mode rather than the loop's
			// last one.
			final int m = modes[ct];
			JButton b = new JButton(prompts[ct]);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {Start(m);}
			});
			tools.add(b);
		}
		JButton finish = new JButton("Finish");
		finish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {Finish();}
		});
		tools.add(finish);

		frame = new JFrame("Measure : " + FileUtilities_2.GetFilename(imageFile));
		// Closing only hides the window, so a later Measure shows the same drawing and scale; Done
		// is what disposes it.
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		frame.getContentPane().add(tools, BorderLayout.NORTH);
		frame.getContentPane().add(new JScrollPane(drawing), BorderLayout.CENTER);
		frame.getContentPane().add(status, BorderLayout.SOUTH);
		// Non-positive sizes fall back to 800 by 600.
		frame.setSize(width > 0 ? width : 800, height > 0 ? height : 600);
		ShowStatus();
		result = true;
	}

	public void Measure()
	{
		frame.setVisible(true);
		frame.toFront();
	}

	public void Measure(LTable lt)
	{
		ltable = lt;
		Measure();
	}

	public void Attach(LTable lt)
	{
		ltable = lt;
	}

	/**
	 * Clears only when the same table is attached, so detaching an older table leaves a newer
	 * attachment in place.
	 */
	public void Detach(LTable lt)
	{
		if (ltable == lt) ltable = null;
	}

	public void Hide()
	{
		frame.setVisible(false);
	}

	/**
	 * Saves before disposing; the object cannot be shown again afterwards.
	 */
	public void Done()
	{
		drawing.Save();
		frame.dispose();
	}

	void Start(int m)
	{
		// A count is the number of points, so it needs no scale; lengths and areas do.
		if (m != CALIBRATE && m != MeasurementObject.COUNT && drawing.scale <= 0)
		{
			LMessage.Inform(frame, "Calibrate the drawing first");
			return;
		}
		mode = m;
		// Any unfinished object is replaced and its points lost. Calibration uses a LENGTH object
		// so its pixel distance can be taken with scale 1.
		drawing.current = new MeasurementObject(drawing.NextID(), m == CALIBRATE ? MeasurementObject.LENGTH : m);
		drawing.repaint();
		ShowStatus();
	}

	/** Ends the object being clicked out: sets the scale, or records the measurement. */
	void Finish()
	{
		MeasurementObject mo = drawing.current;
		// With nothing clicked, mode and the current object are left as they are.
		if (mo == null || mo.points.size() == 0) return;
		if (mode == CALIBRATE)
		{
			if (mo.points.size() != 2)
			{
				LMessage.Inform(frame, "Click the two ends of a known distance");
				return;
			}
			// With scale 1 this is the pixel distance; a 300 pixel line given as 15 sets the scale
			// to 0.05 per pixel.
			double pixels = mo.Calculate(1.0);
			double real = Convert.StringToDouble(LMessage.Request(frame, "Enter the real distance between the two points", ""));
			// A non-positive entry keeps the previous scale, but calibration still ends.
			if (real > 0 && pixels > 0)
				drawing.scale = real / pixels;
			drawing.Save();
		}
		else
		{
			// The object stays current, so the user can attach a worksheet and press Finish again.
			if (ltable == null)
			{
				LMessage.Inform(frame, "Open the worksheet to receive the measurement first");
				return;
			}
			mo.Calculate(drawing.scale);
			drawing.objects.add(mo);
			drawing.Save();
			Record(mo);
		}
		drawing.current = null;
		mode = -1;
		drawing.repaint();
		ShowStatus();
	}

	/** Writes the measurement into the selected row of the worksheet (a new row when none) and moves down. */
	void Record(MeasurementObject mo)
	{
		// With no row selected the measurement goes into a new blank row at the end; its index is
		// the row count before the add.
		int row = ltable.table.getSelectedRow();
		if (row < 0)
		{
			row = ltable.td.tableData.size();
			ltable.tableModel.addRow(Utilities.CreateBlankVector(ltable.td.btd.colnum));
		}
		if (ltable.td.cp.QtyColumn > -1)
			ltable.tableModel.setValueAt(Convert.DoubleToString(mo.value), row, ltable.td.cp.QtyColumn);
		int idColumn = ltable.td.FindColumn("DwgID");
		if (idColumn > -1)
			ltable.tableModel.setValueAt(mo.id, row, idColumn);
		// A row below is always made available so the selection can move down and the next
		// measurement lands on the following row.
		if (row + 1 >= ltable.td.tableData.size())
			ltable.tableModel.addRow(Utilities.CreateBlankVector(ltable.td.btd.colnum));
		// Keeps the selected column, or column 0 when none is selected.
		ltable.table.changeSelection(row + 1, ltable.table.getSelectedColumn() < 0 ? 0 : ltable.table.getSelectedColumn(), false, false);
		ltable.table.repaint();
	}

	void ShowStatus()
	{
		String s = drawing.scale > 0 ? "Scale: " + Convert.Format(drawing.scale, 4) + " per pixel" : "Not calibrated";
		MeasurementObject mo = drawing.current;
		if (mode == CALIBRATE)
			s += "   Calibrating: click the two ends of a known distance, then Finish";
		else if (mo != null)
			s += String.format("   %s %s = %s   (click points, right-click removes the last, double-click or Finish ends)",
					mo.TypeName(), mo.id, Convert.Format(mo.Calculate(drawing.scale), 2));
		status.setText(s);
	}

	/** The drawing image with its measurements, saved in its .measurements file. */
	public class Drawing extends JPanel
	{
		BufferedImage image;
		String fileName;
		/**
		 * Drawing units per pixel; 0 means not calibrated.
		 */
		public double scale = 0;
		public Vector objects = new Vector();
		MeasurementObject current = null;

		Drawing(BufferedImage image, String fileName)
		{
			this.image = image;
			this.fileName = fileName;
			setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
			// The file holds the scale then the object Vector, in the order Save writes them.
			if (FileUtilities_2.FileExists(fileName))
			{
				ObjectFile of = new ObjectFile(fileName, false);
				try
				{
					scale = (Double) of.Read();
					objects = (Vector) of.Read();
				}
				catch (Exception e)
				{
					// A failure after the scale was read keeps that scale but drops the objects.
					objects = new Vector();
				}
				of.Close();
				if (objects == null) objects = new Vector();
			}
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me)
				{
					if (current == null) return;
					if (SwingUtilities.isRightMouseButton(me))
					{
						if (current.points.size() > 0) current.points.remove(current.points.size() - 1);
					}
					else if (me.getClickCount() == 2)
						Finish();
					else
						current.points.add(me.getPoint());
					repaint();
					ShowStatus();
				}
			});
		}

		public MeasurementObject Find(String id)
		{
			for (int ct = 0; ct < objects.size(); ct++)
				if (((MeasurementObject) objects.get(ct)).id.equals(id))
					return (MeasurementObject) objects.get(ct);
			return null;
		}

		/**
		 * Ids are "D" plus a number; the next is one above the highest, so D1 and D4 give D5 and
		 * gaps are not reused.
		 */
		String NextID()
		{
			int max = 0;
			for (int ct = 0; ct < objects.size(); ct++)
				max = Math.max(max, Convert.StringToInt(((MeasurementObject) objects.get(ct)).id.substring(1)));
			return "D" + (max + 1);
		}

		public void Save()
		{
			// Written in the order the constructor reads back: scale first, then the objects.
			ObjectFile of = new ObjectFile(fileName, true);
			try
			{
				of.Write(Double.valueOf(scale));
				of.Write(objects);
			}
			catch (Exception e)
			{
				LMessage.ExceptionError(e, true);
			}
			of.Close();
		}

		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			g.drawImage(image, 0, 0, null);
			// Finished objects are drawn over the image, and the one in progress last, on top.
			for (int ct = 0; ct < objects.size(); ct++)
				((MeasurementObject) objects.get(ct)).Draw((Graphics2D) g);
			if (current != null) current.Draw((Graphics2D) g);
		}
	}
}
