package VJWorkBook;

import Message.WorkbookMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * A read-only view of an Excel workbook, one tab per sheet with the columns lettered A, B, C ... as
 * in Excel, so the user can see which workbook column holds what. The caller closes wb when done.
 */
public class UpdateExcelSheetControl extends JPanel {
	public VJWorkBook_2 wb = new VJWorkBook_2(false);

	public UpdateExcelSheetControl(String fileName) throws Exception {
		super(new BorderLayout());
		wb.ProcessMessage(new WorkbookMessage(1, fileName));
		JTabbedPane tabs = new JTabbedPane();
		for (int sheetCt = 0; sheetCt < wb.workbook.getNumberOfSheets(); sheetCt++) {
			Sheet sheet = wb.workbook.getSheetAt(sheetCt);
			// getLastCellNum is one past the last cell index, and the +1 adds the row number
			// column. E.g. cells A to C give 3, so cols is 4. cols starts at 1 so an empty sheet
			// still has the row number column.
			int rows = sheet.getLastRowNum() + 1, cols = 1;
			for (Row r : sheet)
				cols = Math.max(cols, r.getLastCellNum() + 1);
			Object[][] data = new Object[rows][cols];
			String[] heading = new String[cols];
			heading[0] = "";
			for (int col = 1; col < cols; col++)
				heading[col] = col <= 26 ? "" + (char) ('A' + col - 1) : "" + (char) ('A' + (col - 1) / 26 - 1) + (char) ('A' + (col - 1) % 26);
			for (int row = 0; row < rows; row++) {
				data[row][0] = "" + (row + 1);
				for (int col = 1; col < cols; col++)
					data[row][col] = wb.GetValueAt(sheetCt, row, col - 1);
			}
			JTable table = new JTable(data, heading);
			// Disabled, so the view cannot be edited.
			table.setEnabled(false);
			// Columns keep their width and the scroll pane scrolls sideways instead of squeezing
			// them.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.getColumnModel().getColumn(0).setPreferredWidth(40);
			tabs.addTab(sheet.getSheetName(), new JScrollPane(table));
		}
		add(tabs, BorderLayout.CENTER);
		setPreferredSize(new Dimension(780, 265));
	}
}
