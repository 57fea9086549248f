package Miscellaneous;

import Common.LMessage;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

/**
 * Prints a component (a dialog, panel, chart or tree) on one page, after the printer dialog, with
 * an optional title line, scaled to fit the page or by a given factor.
 */
public class PrintUtilities implements Printable {
	Component component;
	boolean fitToPage = true;
	boolean landscape = false;
	String title;
	double scale = 1.0;

	public PrintUtilities(Component c) {
		component = c;
	}

	/**
	 * The component stays null until print(Component) supplies it.
	 */
	public PrintUtilities(boolean fitToPage, boolean landscape) {
		this.fitToPage = fitToPage;
		this.landscape = landscape;
	}

	public static void printComponent(Component c, boolean landscape) {
		new PrintUtilities(true, landscape).print(c);
	}

	public static void printComponent(String title, boolean landscape, Component c, double scale) {
		PrintUtilities pu = new PrintUtilities(false, landscape);
		pu.title = title;
		pu.scale = scale;
		pu.print(c);
	}

	public void print(boolean landscape) {
		this.landscape = landscape;
		print(component);
	}

	public void print(Component c) {
		component = c;
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			PageFormat pf = job.defaultPage();
			pf.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
			job.setPrintable(this, pf);
			if (title != null) job.setJobName(title);
			if (job.printDialog())
				job.print();
		} catch (Exception e) {
			// Printing failures, including a cancelled or failed job, are reported here and never
			// thrown to the caller.
			LMessage.ExceptionError("Printing failed", e, true);
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		// Everything is drawn on a single page, so any page past the first is reported as absent
		// and the job ends.
		if (pageIndex > 0) return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		// Moves the origin into the printable area so drawing at 0,0 lands inside the margins.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		if (title != null) {
			g2.drawString(title, 0, g2.getFontMetrics().getAscent());
			// The component starts two line heights below the top, leaving a blank line under the
			// title.
			g2.translate(0, g2.getFontMetrics().getHeight() * 2);
		}
		double s = scale;
		// Fitting only shrinks, never enlarges: a 1000-pixel-wide component on a 500-wide area
		// prints at 0.5, a smaller one at 1.0. A zero width or height divides to infinity and
		// leaves that side at 1.0.
		if (fitToPage)
			s = Math.min(1.0, Math.min(pf.getImageableWidth() / component.getWidth(), pf.getImageableHeight() / component.getHeight()));
		g2.scale(s, s);
		RepaintManager rm = RepaintManager.currentManager(component);
		boolean buffered = rm.isDoubleBufferingEnabled();
		// Double buffering is off only while printAll draws, then restored to its earlier setting.
		rm.setDoubleBufferingEnabled(false);
		component.printAll(g2);
		rm.setDoubleBufferingEnabled(buffered);
		return PAGE_EXISTS;
	}
}
