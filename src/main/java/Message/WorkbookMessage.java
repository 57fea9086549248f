package Message;

import java.util.Vector;

/**
 * A request to the workbook service (VJWorkBook.VJWorkBook_2.ProcessMessage). The command says what
 * to do: -1 close, 0 create a new workbook, 1 open a workbook, 2 add a sheet, 6 number of sheets,
 * 7 sheet name, 8 value of a cell, 9 save, 10 last row number of a sheet, 11 set the value of a
 * cell; the other fields hold its arguments.
 */
public class WorkbookMessage {
	public int command;
	public String fileName;
	public Vector body;
	public Vector heading;
	public String sheetName;
	public Vector colWidths;
	public boolean combined;
	/**
	 * Constructors that take no cell position leave sheet, row and col at -1.
	 */
	public int sheet = -1, row = -1, col = -1;
	public Object value;

	public WorkbookMessage(int command) {
		this.command = command;
	}

	public WorkbookMessage(int command, String fileName) {
		this.command = command;
		this.fileName = fileName;
	}

	public WorkbookMessage(int command, int sheet, int row, int col) {
		this.command = command;
		this.sheet = sheet;
		this.row = row;
		this.col = col;
	}

	public WorkbookMessage(int command, int sheet, int row, int col, Object value) {
		// Chains to the position constructor, so the value is the only field set here.
		this(command, sheet, row, col);
		this.value = value;
	}

	public WorkbookMessage(int command, String fileName, Vector body, Vector heading, String sheetName) {
		// Delegates with no column widths and combined false, so callers that do not size columns
		// can use the shorter form.
		this(command, fileName, body, heading, sheetName, null, false);
	}

	public WorkbookMessage(int command, String fileName, Vector body, Vector heading, String sheetName, Vector colWidths, boolean combined) {
		this.command = command;
		this.fileName = fileName;
		this.body = body;
		this.heading = heading;
		this.sheetName = sheetName;
		this.colWidths = colWidths;
		this.combined = combined;
	}
}
