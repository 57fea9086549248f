package VJWorkBook;

import Common.Constants;
import Common.Convert;
import Common.TextAttributes;
import Common.Utilities;

import Message.WorkbookMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * The Excel workbook (.xls, Apache POI HSSF) that reports are exported to and client workbooks are
 * read from and updated in. Driven by WorkbookMessage requests through ProcessMessage.
 */
public class VJWorkBook_2 {
	public HSSFWorkbook workbook;
	public String fileName;
	boolean verbose;
	TextAttributes ta = new TextAttributes();

	/**
	 * @param verbose true to log every message processed to the console
	 */
	public VJWorkBook_2(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Carries out one request; see WorkbookMessage for the commands. Returns a Boolean for actions,
	 * an Integer for counts and row numbers, a String for names and values.
	 */
	public Object ProcessMessage(WorkbookMessage m) throws Exception {
		if (verbose)
			System.out.println("Workbook message " + m.command + " " + (m.fileName == null ? fileName : m.fileName));
		// Commands not listed here return false.
		switch (m.command) {
			case -1: Close(); return true;
			case 0: workbook = new HSSFWorkbook(); fileName = m.fileName; return true;
			case 1:
				FileInputStream in = new FileInputStream(m.fileName);
				// The stream is closed even when parsing fails. fileName changes only after a
				// successful read.
				try {workbook = new HSSFWorkbook(in);} finally {in.close();}
				fileName = m.fileName;
				return true;
			case 2: AddSheet(m); return true;
			case 6: return workbook.getNumberOfSheets();
			case 7: return workbook.getSheetName(m.sheet);
			case 8: return GetValueAt(m.sheet, m.row, m.col);
			case 9:
				// Writes to the file last opened or created, overwriting it.
				FileOutputStream out = new FileOutputStream(fileName);
				try {workbook.write(out);} finally {out.close();}
				return true;
			// This is POI's zero-based index of the last row, not a row count.
			case 10: return workbook.getSheetAt(m.sheet).getLastRowNum();
			case 11: {
				Row r = workbook.getSheetAt(m.sheet).getRow(m.row);
				// A missing row or cell is created before writing.
				if (r == null) r = workbook.getSheetAt(m.sheet).createRow(m.row);
				Cell c = r.getCell(m.col);
				PutValue(c == null ? r.createCell(m.col) : c, m.value);
				return true;
			}
		}
		return false;
	}

	public void Close() {
		try {
			if (workbook != null) workbook.close();
		} catch (Exception e) {}
		workbook = null;
	}

	/**
	 * Writes the heading (bold) and body rows to a new sheet, or below what the last sheet holds when
	 * the message asks for one combined sheet; widths are in pixels, -1 leaves the default.
	 */
	void AddSheet(WorkbookMessage m) {
		Sheet sheet;
		int rowNum = 0;
		if (m.combined && workbook.getNumberOfSheets() > 0) {
			sheet = workbook.getSheetAt(workbook.getNumberOfSheets() - 1);
			// The +2 leaves one blank row between blocks. E.g. last row 9 means the new block
			// starts at row 11.
			rowNum = sheet.getLastRowNum() + 2;
		} else {
			String name = WorkbookUtil.createSafeSheetName(Utilities.RemoveFontEffects(m.sheetName == null ? "Sheet" : m.sheetName).trim());
			// The base is cut to 26 characters so base + " (nn)" stays within Excel's 31-character
			// sheet name limit, e.g. 26 + 5 for " (10)".
			String base = name.substring(0, Math.min(name.length(), 26));
			for (int ct = 2; workbook.getSheet(name) != null; ct++)
				name = base + " (" + ct + ")";
			sheet = workbook.createSheet(name);
		}
		// One bold style is created per call.
		CellStyle bold = workbook.createCellStyle();
		Font f = workbook.createFont();
		f.setBold(true);
		bold.setFont(f);
		Vector rows = new Vector();
		if (m.heading != null) rows.add(m.heading);
		if (m.body != null) rows.addAll(m.body);
		for (int ct = 0; ct < rows.size(); ct++) {
			Row r = sheet.createRow(rowNum++);
			Vector line = (Vector) rows.get(ct);
			for (int col = 0; col < line.size(); col++) {
				Cell c = r.createCell(col);
				// The heading row is always bold. Body cells are bold only when PutValue reports
				// bold text.
				if (PutValue(c, line.get(col)) || (m.heading != null && ct == 0)) c.setCellStyle(bold);
			}
		}
		if (m.colWidths != null)
			for (int col = 0; col < m.colWidths.size(); col++) {
				int w = ((Number) m.colWidths.get(col)).intValue();
				// Converts pixels to POI width units (1/256 character) at 7 pixels per character.
				// E.g. 70 px gives 2560, which is 10 characters. Capped at Excel's 255 characters.
				if (w > 0) sheet.setColumnWidth(col, Math.min(w * 256 / 7, 255 * 256));
			}
	}

	/**
	 * Numbers, "<nn>" values and right-justified numeric text go in as numbers, all else as text with
	 * its attributes removed. Returns true when the value was marked bold.
	 */
	boolean PutValue(Cell c, Object value) {
		if (value instanceof Number) {
			c.setCellValue(((Number) value).doubleValue());
			return false;
		}
		String s = value == null ? "" : value.toString();
		if (s.startsWith("<nn>")) {
			// Strips the 4-character "<nn>" prefix.
			c.setCellValue(Convert.StringToDouble(s.substring(4)));
			return false;
		}
		ta.SetUp(s);
		String text = Utilities.RemoveFontEffects(s);
		// Commas are dropped, so "1,234.50" is stored as 1234.5. Only right-justified text is
		// stored as a number, and "12." does not match the pattern.
		String number = text.trim().replace(",", "");
		if (ta.allignment == Constants.right_justify && number.matches("-?[0-9]*\\.?[0-9]+"))
			c.setCellValue(Double.parseDouble(number));
		else
			c.setCellValue(text);
		return ta.bold;
	}

	String GetValueAt(int sheet, int row, int col) {
		Row r = workbook.getSheetAt(sheet).getRow(row);
		Cell c = r == null ? null : r.getCell(col);
		if (c == null) return "";
		// Formula cells are read by their cached result, not re-evaluated.
		CellType t = c.getCellType() == CellType.FORMULA ? c.getCachedFormulaResultType() : c.getCellType();
		// Gives plain digits without trailing zeros: 3.0 becomes "3" and 1.5E7 becomes "15000000".
		if (t == CellType.NUMERIC) return BigDecimal.valueOf(c.getNumericCellValue()).stripTrailingZeros().toPlainString();
		if (t == CellType.STRING) return c.getStringCellValue();
		if (t == CellType.BOOLEAN) return String.valueOf(c.getBooleanCellValue());
		return "";
	}
}
