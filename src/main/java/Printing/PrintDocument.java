package Printing;

import Common.Constants;
import Common.Convert;
import Common.TextAttributes;
import Common.Utilities;
import Common.ioFile;

import GUI.LLabelledTextField;

import General.Global;
import General.VJClient;

import Message.WorkbookMessage;

import Project.Project_2;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import lwst.TableData;

/**
 * The document a report is laid out into. Each page (the objects of a Page) is written to a print
 * file, which Close then shows in PrintPreview, sends to the printer (Global.pjob), or writes out as
 * a CSV file; the report's figures can also go to an Excel workbook (VJWorkBook_2). The page size,
 * font, column widths and running totals of the report being built are shared here.
 */
public class PrintDocument implements Printable, ImageObserver {
	/**
	 * These fields are static, so a new document resets the page size, font, column widths and
	 * totals of any other. Only one report can be laid out at a time.
	 */
	public static Project_2 thisProject;
	public static Font thisFont;
	public static FontMetrics fm;
	public static TextAttributes ta = new TextAttributes();
	public static int pageWidth, pageDepth, pageNumber, numberOfPages, rowHeight, bodyStart, bodyHeight;
	public static ColumnWidths printColumnWidths = new ColumnWidths();
	/**
	 * There are three total levels, each indexed by printed column position, not by worksheet
	 * column.
	 */
	public static double columnTotal[][] = new double[3][Constants.maxcols * 4];
	public static boolean justifyText = false;

	public PageFormat pf;
	public File printFile;
	public ImageIcon logo;
	public boolean preview;

	String title = "";
	ObjectOutputStream ostream;
	/**
	 * pagesWritten counts every object written to the print file. That object is a page only when
	 * printing; for a CSV file it is a heading or body vector.
	 */
	int pagesWritten, firstPrintPage, lastPrintPage;

	/**
	 * Widths of the printed columns by printed position; PrintTable shares the page width out in
	 * proportion to them.
	 */
	public static class ColumnWidths {
		public int column[] = new int[Constants.maxcols * 4];
	}

	/**
	 * A document that only exports to a workbook.
	 */
	public PrintDocument(Project_2 proj) {
		// This constructor sets no page format or print file, so Close finds no stream and only
		// saves and closes an open workbook.
		thisProject = proj;
	}

	/**
	 * @param orientation 'L' landscape, else portrait
	 * @param font the report font, which sets the row height
	 * @param preview true to show the pages in PrintPreview on Close instead of printing them
	 */
	public PrintDocument(Project_2 proj, String title, char orientation, Font font, boolean preview) {
		thisProject = proj;
		this.title = title;
		this.preview = preview;
		// Page.print uses Global.pd as its image observer, so the newest document observes image
		// loading for every page.
		Global.pd = this;
		// The shared page format is cloned, so setting the orientation here leaves Global.pf as it
		// was.
		pf = (PageFormat) Global.pf.clone();
		pf.setOrientation(orientation == 'L' ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		pageWidth = (int) pf.getImageableWidth();
		pageDepth = (int) pf.getImageableHeight();
		thisFont = font;
		// The metrics come from a 1 by 1 image, so text can be measured before any window exists.
		fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
		// Row height leaves out leading. For example, ascent 11 and descent 3 give 14.
		rowHeight = fm.getAscent() + fm.getDescent();
		bodyStart = 52;
		// The body keeps 52 units above it and 22 below. For example, a 720 deep page gives a body
		// of 646.
		bodyHeight = pageDepth - bodyStart - 22;
		pageNumber = numberOfPages = 0;
		printColumnWidths = new ColumnWidths();
		ClearTotals();
		justifyText = false;
		// an Excel export starts its workbook here; the reports add their sheets to it
		if (proj.printOptions != null && proj.printOptions.exportToExcel)
			CreateWorkbook(proj.printOptions.csvFileName);
		// the company logo, if one was chosen, prints at the top of each page
		if (new File(Global.myLogoFile).exists())
			logo = new ImageIcon(new ImageIcon(Global.myLogoFile).getImage().getScaledInstance(-1, 35, Image.SCALE_SMOOTH));
		try {
			printFile = File.createTempFile("VJPrint", ".prt");
			// The temp file is removed when the JVM exits, not when the document closes.
			printFile.deleteOnExit();
			ostream = new ObjectOutputStream(new FileOutputStream(printFile));
		}
		catch (Exception e) {VJClient.ExceptionError("Creating the print file failed", e, true);}
	}

	/**
	 * Writes one object (a page's objects, or a heading or body vector when printing to a CSV file)
	 * to the print file.
	 */
	public void PutObjectToOutputFile(Object o) {
		try {
			ostream.writeObject(o);
			// reset clears the stream's record of objects already written. An object written again
			// is then stored in its current state rather than as a reference to the earlier copy,
			// and the record does not grow with every page.
			ostream.reset();
			pagesWritten++;
		}
		catch (Exception e) {VJClient.ExceptionError("Writing to the print file failed", e, true);}
	}

	/**
	 * Ends the document: it is written to the CSV file, previewed, or printed unless it went to a
	 * workbook; an open workbook is saved and closed.
	 */
	public void Close() {
		try {
			if (ostream != null) {
				ostream.close();
				ostream = null;
				// The stream is closed first so the file is complete before it is read back.
				numberOfPages = pagesWritten;
				// The CSV option wins over preview and printing. With Excel export or update,
				// pages go to the printer only when previewing.
				if (thisProject.printOptions.printToCSVFile)
					WriteCSVFile(thisProject.printOptions.csvFileName);
				else if (numberOfPages > 0 && (preview || !(thisProject.printOptions.exportToExcel || thisProject.printOptions.updateExel)))
					Go(preview);
			}
			if (Utilities.wb != null && Utilities.wb.workbook != null)
				CloseWorkbook();
		}
		catch (Exception e) {VJClient.ExceptionError("Closing the print document failed", e, true);}
	}

	/**
	 * Shows the pages in a preview window, or prints them all.
	 */
	public void Go(boolean preview) {
		if (preview)
			new PrintPreview(this, true);
		else
			Go(0, numberOfPages - 1);
	}

	/**
	 * Prints pages first to last (counted from 0) after the printer dialog.
	 */
	public void Go(int first, int last) {
		firstPrintPage = first;
		lastPrintPage = last;
		try {
			Global.pjob.setPrintable(this, pf);
			Global.pjob.setJobName(title == null || title.length() == 0 ? thisProject.title : title);
			// A cancelled dialog prints nothing.
			if (Global.pjob.printDialog())
				Global.pjob.print();
		}
		catch (Exception e) {VJClient.ExceptionError("Printing failed", e, true);}
	}

	/**
	 * The job may call this more than once for the same pageIndex. pageIndex counts from
	 * firstPrintPage, so first 3 and index 1 print file page 4, counted from 0.
	 */
	public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
		if (firstPrintPage + pageIndex > lastPrintPage)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		// Moving to the imageable origin makes 0,0 in page coordinates the printable corner.
		g2.translate(format.getImageableX(), format.getImageableY());
		Page page = new Page(this);
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(printFile));
			// An object stream can only be read in order, so the file is reread from its start for
			// each page. Index n takes n+1 reads.
			for (int ct = 0; ct <= firstPrintPage + pageIndex; ct++)
				page.objects = (Vector) ois.readObject();
			ois.close();
		}
		catch (Exception e) {throw new PrinterException("Reading the print file failed: " + e);}
		page.print(g2);
		return PAGE_EXISTS;
	}

	/**
	 * Page images are drawn again until they have fully loaded.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Once the image is complete, failed or aborted, returning false stops further updates.
		return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
	}

	/**
	 * Writes the heading and body vectors held in the print file as comma separated lines.
	 */
	void WriteCSVFile(String fileName) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(printFile));
		PrintWriter out = new PrintWriter(new FileWriter(fileName));
		try {
			for (int ct = 0; ct < pagesWritten; ct++) {
				Vector v = (Vector) ois.readObject();
				// A vector whose first element is itself a vector holds several rows. Anything
				// else is one row.
				if (v.size() > 0 && v.get(0) instanceof Vector) {
					for (int row = 0; row < v.size(); row++)
						out.println(CSVLine((Vector) v.get(row)));
				}
				else
					out.println(CSVLine(v));
			}
		}
		finally {
			out.close();
			ois.close();
		}
	}

	String CSVLine(Vector line) {
		StringBuilder sb = new StringBuilder();
		for (int col = 0; col < line.size(); col++) {
			String s = line.get(col) == null ? "" : Utilities.RemoveFontEffects(line.get(col).toString());
			// Every field is quoted and inner quotes are doubled, so say "5" becomes "say ""5""".
			// A null becomes "".
			sb.append(col > 0 ? "," : "").append('"').append(s.replace("\"", "\"\"")).append('"');
		}
		return sb.toString();
	}

	public void PrintPages(TableData td, JTable head, Vector headingVector, Vector bodyVector, String pageNumberPrefix, int rowsPerPage) {
		ProjectReports.PrintPages(this, td, head, headingVector, bodyVector, pageNumberPrefix, rowsPerPage);
	}

	public void ClearTotals() {
		for (int ct = 0; ct < columnTotal.length; ct++)
			Arrays.fill(columnTotal[ct], 0.0);
	}

	/**
	 * Adds a value to the totals of a printed column at every total level.
	 */
	public void AdjustTotals(int column, double value) {
		// A column outside the total arrays is ignored.
		if (column < 0 || column >= columnTotal[0].length)
			return;
		for (int ct = 0; ct < columnTotal.length; ct++)
			columnTotal[ct][column] += value;
	}

	public void AdjustTotals(int column, String s) {
		AdjustTotals(column, Convert.StringToDouble(Utilities.RemoveFontEffects(s)));
	}

	/**
	 * A report line holding the title in the description column and the totals at level whichTotal
	 * in the columns the worksheet totals.
	 */
	public Vector GenerateTotalsVector(String title, TableData td, Vector theHeader, int whichTotal) {
		Vector v = new Vector();
		for (int col = 0; col < theHeader.size(); col++) {
			int wsCol = td.FindColumn(ta.GetText((String) theHeader.get(col)));
			String s = "";
			if (wsCol >= 0 && wsCol == td.cp.DescriptionColumn)
				s = Convert.AttributedText(title, false, true, false, Constants.right_justify);
			else if (wsCol >= 0 && td.cp.lcolumn[wsCol].coltotal != 0 && columnTotal[whichTotal][col] != 0)
				s = Convert.AttributedText(Convert.DoubleToString(columnTotal[whichTotal][col]), false, true, false, Constants.right_justify, thisProject.GetPrecision(td, wsCol));
			v.add(s);
		}
		return v;
	}

	/**
	 * Adds a copy of a report line to the body; text too wide for its column is wrapped onto further
	 * lines, in the columns whose wrap flag is true (every column when wrapFlag is null).
	 */
	public static void AddPrintlineVector(Vector masterVector, Vector newline, Vector wrapFlag) {
		int totalWidth = 0, lines = 1;
		// parts stays null for columns that are not wrapped. Their value goes on the first line
		// only.
		Vector parts[] = new Vector[newline.size()];
		for (int col = 0; col < newline.size() && col < printColumnWidths.column.length; col++)
			totalWidth += printColumnWidths.column[col];
		for (int col = 0; col < newline.size() && col < printColumnWidths.column.length; col++) {
			boolean wrap = wrapFlag == null || (col < wrapFlag.size() && ((Boolean) wrapFlag.get(col)).booleanValue());
			if (wrap && fm != null && printColumnWidths.column[col] > 0 && newline.get(col) instanceof String) {
				// Each column gets its share of the page width less 8. For example, widths 100 and
				// 300 on a 600 wide page give the second column 450 - 8 = 442. The positive width
				// checked above also means totalWidth is not zero.
				parts[col] = WrapText((String) newline.get(col), printColumnWidths.column[col] * pageWidth / totalWidth - 8);
				lines = Math.max(lines, parts[col].size());
			}
		}
		for (int line = 0; line < lines; line++) {
			Vector v = new Vector();
			for (int col = 0; col < newline.size(); col++) {
				if (parts[col] != null)
					v.add(line < parts[col].size() ? parts[col].get(line) : "");
				else
					v.add(line == 0 ? newline.get(col) : "");
			}
			masterVector.add(v);
		}
	}

	/**
	 * Breaks text at spaces into lines that fit the width; each line keeps the text's attributes and
	 * indent, and all but the last are spread to the full width when justifyText is set.
	 */
	static Vector WrapText(String s, int width) {
		Vector lines = new Vector();
		String text = Utilities.RemoveFontEffects(s);
		// Text that fits, or has no space inside it, comes back as one unchanged line.
		if (fm.stringWidth(text) <= width || text.trim().indexOf(' ') < 0) {
			lines.add(s);
			return lines;
		}
		ta.SetUp(s);
		String attributes = ta.GetAttributes() + ta.GetColourAttributes();
		String words[] = text.trim().split(" +");
		// indent is the leading white space of the text, and it is kept in front of every line.
		String indent = text.substring(0, text.indexOf(words[0]));
		String line = "";
		for (int ct = 0; ct < words.length; ct++) {
			// A word wider than the width on its own still gets a line to itself. Words are never
			// split.
			if (line.length() > 0 && fm.stringWidth(indent + line + " " + words[ct]) > width) {
				lines.add(line);
				line = words[ct];
			}
			else
				line = line.length() == 0 ? words[ct] : line + " " + words[ct];
		}
		lines.add(line);
		for (int ct = 0; ct < lines.size(); ct++) {
			line = (String) lines.get(ct);
			if (justifyText && ct < lines.size() - 1) {
				String w[] = line.split(" ");
				int spaces = Math.max(0, (width - fm.stringWidth(indent + line)) / Math.max(1, fm.charWidth(' ')));
				StringBuilder sb = new StringBuilder(w[0]);
				for (int wct = 1; wct < w.length; wct++) {
					// The remainder goes one each to the first gaps, so 7 spaces over 3 gaps give
					// 3, 2 and 2. A one-word line has no gaps, so this division never runs for it.
					int extra = spaces / (w.length - 1) + (wct <= spaces % (w.length - 1) ? 1 : 0);
					sb.append(" ".repeat(1 + extra)).append(w[wct]);
				}
				line = sb.toString();
			}
			// The attributes were stripped for measuring, so they are put back at the start of
			// every line.
			lines.set(ct, attributes + indent + line);
		}
		return lines;
	}

	/**
	 * Pads the body with blank lines to the end of its last page.
	 */
	public void FillBodyVectorsToEndOfPage(Vector bodyVector, int rowsPerPage, int columns) {
		// For example, 23 rows at 10 per page get 7 blank rows. A rowsPerPage of 0 or less adds
		// none.
		while (rowsPerPage > 0 && bodyVector.size() % rowsPerPage != 0)
			bodyVector.add(Utilities.CreateBlankVector(columns));
	}

	public void StartWorkbook() {
		Utilities.StartWorkbook();
	}

	/**
	 * Opens an existing workbook to be updated with the report's figures.
	 */
	public void OpenWorkbook(String fileName) {
		Utilities.StartWorkbook();
		InterfaceWithWorkbook(new WorkbookMessage(1, fileName));
	}

	public static Object InterfaceWithWorkbook(WorkbookMessage wbm) {
		return Utilities.InterfaceWithWorkbook(wbm);
	}

	/**
	 * Starts a new, empty workbook that is written to fileName when saved.
	 */
	public static void CreateWorkbook(String fileName) {
		Utilities.StartWorkbook();
		InterfaceWithWorkbook(new WorkbookMessage(0, fileName));
	}

	/**
	 * Saves the workbook to its file and closes it.
	 */
	public static void CloseWorkbook() {
		Utilities.SaveWorkbook();
		Utilities.CloseWorkbook();
	}

	/**
	 * Adds the report as a sheet of workbook fileName (started if it is not the open one), with the
	 * widths of the worksheet columns the headings name.
	 */
	public void AddSheetToWorkbook(String fileName, TableData td, Vector bodyVector, Vector heading, String sheetName, boolean combined) {
		Vector widths = null;
		if (td != null && heading != null) {
			widths = new Vector();
			for (int ct = 0; ct < heading.size(); ct++) {
				int wsCol = td.FindColumn(ta.GetText((String) heading.get(ct)));
				// A heading that names no worksheet column gets a width of -1.
				widths.add(wsCol > -1 ? td.cp.lcolumn[wsCol].cwidth : -1);
			}
		}
		AddSheetToWorkbook(fileName, bodyVector, heading, sheetName, widths, combined);
	}

	public void AddSheetToWorkbook(String fileName, TableData td, Vector bodyVector, Vector heading, String sheetName, int colWidths[], boolean combined) {
		Vector widths = new Vector();
		for (int ct = 0; colWidths != null && ct < colWidths.length; ct++)
			widths.add(colWidths[ct]);
		AddSheetToWorkbook(fileName, bodyVector, heading, sheetName, widths, combined);
	}

	void AddSheetToWorkbook(String fileName, Vector bodyVector, Vector heading, String sheetName, Vector widths, boolean combined) {
		// A file name other than the open workbook's starts a new workbook.
		if (Utilities.wb == null || Utilities.wb.workbook == null || !fileName.equals(Utilities.wb.fileName))
			CreateWorkbook(fileName);
		InterfaceWithWorkbook(new WorkbookMessage(2, fileName, bodyVector, heading, sheetName, widths, combined));
	}

	/**
	 * Asks which workbook column each report column updates; null when cancelled.
	 */
	public int[] RequestExcelColumnMapping(Component parent, Vector headingVector, boolean summary) {
		return new RequestExcelColumnMapping(this, parent, headingVector, summary).columnReference;
	}

	/**
	 * Writes report values into the open workbook (sheet 1 for the summary, 2 for sections): each
	 * body line goes to the workbook row whose key column holds the line's key, in the columns the
	 * mapping gives (mapping[0] workbook key column, mapping[1..n] per heading, mapping[n+1] report
	 * key column).
	 */
	public void UpdateExcelWorkBook(Vector bodyVector, Vector headingVector, int mapping[], boolean summary) {
		if (mapping == null || Utilities.wb == null || Utilities.wb.workbook == null)
			return;
		// mapping needs one entry per heading plus two more. A negative report key column updates
		// nothing.
		int reportKey = mapping[headingVector.size() + 1];
		// The sheet is index 0 for the summary and 1 for sections, but never above one less than
		// what message 6 returns.
		int sheet = Math.min(summary ? 0 : 1, (Integer) InterfaceWithWorkbook(new WorkbookMessage(6)) - 1);
		int lastRow = (Integer) InterfaceWithWorkbook(new WorkbookMessage(10, sheet, -1, -1));
		for (int ct = 0; ct < bodyVector.size() && reportKey >= 0; ct++) {
			Vector line = (Vector) bodyVector.get(ct);
			String key = reportKey < line.size() ? Utilities.RemoveFontEffects("" + line.get(reportKey)).trim() : "";
			// Keys are trimmed and compared without case. Only the first matching row is updated,
			// and lines with a blank key are skipped.
			for (int row = 0; row <= lastRow && key.length() > 0; row++)
				if (key.equalsIgnoreCase(((String) InterfaceWithWorkbook(new WorkbookMessage(8, sheet, row, mapping[0]))).trim())) {
					for (int col = 0; col < headingVector.size() && col < line.size(); col++)
						if (mapping[col + 1] >= 0 && col != reportKey)
							InterfaceWithWorkbook(new WorkbookMessage(11, sheet, row, mapping[col + 1], line.get(col)));
					break;
				}
		}
	}

	/**
	 * Saves the column letters typed in the mapping dialog, one "heading=letter" line each; the two
	 * key fields follow the headings.
	 */
	public void SaveColumnMappings(String fileName, Vector headingVector, Vector comps) {
		ioFile f = new ioFile(fileName);
		f.Create();
		if (f.OpenReadWrite()) {
			int ct = 0;
			for (int cct = 0; cct < comps.size(); cct++)
				if (comps.get(cct) instanceof LLabelledTextField)
					f.put_line(MappingName(headingVector, ct++) + "=" + ((LLabelledTextField) comps.get(cct)).textField.getText());
			f.close();
		}
	}

	/**
	 * Fills the mapping dialog's fields from a file written by SaveColumnMappings, matching by
	 * heading.
	 */
	public void LoadColumnMappings(String fileName, Vector headingVector, Vector comps) {
		ioFile f = new ioFile(fileName);
		Hashtable mappings = new Hashtable();
		String s;
		if (!f.OpenReadOnly())
			return;
		while ((s = f.get_line()) != null)
			if (s.indexOf('=') > -1)
				mappings.put(s.substring(0, s.lastIndexOf('=')), s.substring(s.lastIndexOf('=') + 1));
		f.close();
		int ct = 0;
		for (int cct = 0; cct < comps.size(); cct++)
			if (comps.get(cct) instanceof LLabelledTextField) {
				String letter = (String) mappings.get(MappingName(headingVector, ct++));
				if (letter != null)
					((LLabelledTextField) comps.get(cct)).textField.setText(letter);
			}
	}

	String MappingName(Vector headingVector, int ct) {
		// For example, with 4 headings, index 4 gives "KEY0" and index 5 gives "KEY1".
		return ct < headingVector.size() ? Utilities.RemoveFontEffects((String) headingVector.get(ct)) : "KEY" + (ct - headingVector.size());
	}
}
