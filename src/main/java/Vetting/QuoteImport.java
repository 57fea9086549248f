package Vetting;

import Common.Convert;
import Common.LMessage;

import FileUtilities.FileUtilities_2;

import General.Global;

import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import lwst.Undo;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Imports a subcontractor's priced quote from an .xls file into that subcontractor's RATEn column
 * of a vetting sheet. The first sheet must have a heading row holding the sheet's reference heading
 * (BQRef, or RC on a resource sheet) and "RATE"; each row below is matched on the reference.
 */
public class QuoteImport
{
	public QuoteImport(VSTable vst)
	{
		int keyCol = vst.resourceSheet ? vst.td.cp.RCColumn : vst.td.cp.BQRefColumn;
		if (keyCol < 0)
		{
			LMessage.Inform(vst.lwindow, "This Vetting Sheet has no reference column to match the quote on");
			return;
		}
		String keyHeading = vst.td.cp.lcolumn[keyCol].heading;

		// The subcontractors are the RATEn columns present on the sheet.
		Vector choices = new Vector();
		for (int n = 1; n <= 10; n++)
			if (vst.td.FindColumn("RATE" + n) > -1)
				choices.add(n + " " + ((VSTableData) vst.td).sc[n - 1].name);
		if (choices.isEmpty())
		{
			LMessage.Inform(vst.lwindow, "This Vetting Sheet has no Subcontractor RATE columns");
			return;
		}
		Object choice = JOptionPane.showInputDialog(vst.lwindow, "Import the Quote of Subcontractor", "Import Quote",
				JOptionPane.QUESTION_MESSAGE, null, choices.toArray(), choices.get(0));
		if (choice == null) return;
		int rateCol = vst.td.FindColumn("RATE" + ((String) choice).split(" ")[0]);

		String fileName = FileUtilities_2.ChooseOpenFile(vst.lwindow, "", ".xls");
		if (fileName == null || fileName.length() == 0) return;

		HSSFWorkbook wb = null;
		try
		{
			wb = new HSSFWorkbook(new FileInputStream(fileName));
			Sheet sheet = wb.getSheetAt(0);
			DataFormatter df = new DataFormatter();
			FormulaEvaluator fe = wb.getCreationHelper().createFormulaEvaluator();

			int refCell = -1, priceCell = -1, headRow;
			// Both headings must be on the same row, since the found columns reset for each row.
			// The loop's final increment leaves headRow on the row after the headings.
			for (headRow = sheet.getFirstRowNum(); headRow <= sheet.getLastRowNum() && (refCell < 0 || priceCell < 0); headRow++)
			{
				Row r = sheet.getRow(headRow);
				if (r == null) continue;
				refCell = priceCell = -1;
				for (int c = 0; c < r.getLastCellNum(); c++)
				{
					String h = df.formatCellValue(r.getCell(c)).trim();
					if (h.equalsIgnoreCase(keyHeading)) refCell = c;
					if (h.equalsIgnoreCase("RATE")) priceCell = c;
				}
			}
			if (refCell < 0 || priceCell < 0)
			{
				LMessage.Inform(vst.lwindow, "The quote must have columns headed '" + keyHeading + "' and 'RATE'");
				return;
			}

			// The undo snapshot is taken only after the headings are found and before any change
			// is made.
			vst.SaveForUndo(Undo.WORKSHEET);
			Global.errorList.Clear();
			int imported = 0;
			// headRow is now the row after the headings.
			for (int rowNumber = headRow; rowNumber <= sheet.getLastRowNum(); rowNumber++)
			{
				Row r = sheet.getRow(rowNumber);
				if (r == null) continue;
				String ref = df.formatCellValue(r.getCell(refCell), fe).trim();
				Cell price = r.getCell(priceCell);
				// Everything but digits, point and minus is dropped. E.g. "$1,250.00" becomes
				// "1250.00".
				String rate = df.formatCellValue(price, fe).replaceAll("[^0-9.\\-]", "");
				// Rows missing a reference or a rate are skipped without being reported.
				if (ref.length() == 0 || rate.length() == 0) continue;
				int row;
				// Only the first sheet row whose trimmed reference matches, ignoring case, is
				// updated.
				for (row = 0; row < vst.td.Size(); row++)
					if (vst.td.GetString(row, keyCol).trim().equalsIgnoreCase(ref)) break;
				if (row == vst.td.Size())
				{
					Global.errorList.Add(ref);
					continue;
				}
				vst.tableModel.setValueAt(Convert.DoubleToString(Convert.StringToDouble(rate)), row, rateCol);
				imported++;
			}
			// Recalculated once, after all rates are set.
			vst.Recalculate(false);
			((VSTableData) vst.td).SetDataAsAltered();
			LMessage.Inform(vst.lwindow, imported + " Rates imported from '" + FileUtilities_2.GetFilename(fileName) + "'");
			if (Global.errorList.ErrorNumber() > 0)
				Global.errorList.Report(vst.lwindow, "Quote Import", "The following references in the quote<br>are not in the Vetting Sheet");
		}
		catch (Exception e)
		{
			LMessage.Inform(vst.lwindow, "Unable to read the quote file '" + fileName + "'", e);
		}
		finally
		{
			// The workbook is closed on every path, including the early return for missing
			// headings.
			try {if (wb != null) wb.close();} catch (Exception e) {}
		}
	}
}
