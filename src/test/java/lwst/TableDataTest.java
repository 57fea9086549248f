package lwst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Common.Constants;
import Common.Convert;

import Project.Project_2;

import Worksheets.Formula;

import cryptic.Cryptic;

import org.junit.Test;

/** A section's data through the project's own save and load, its columns by name, and formulas over its cells. */
public class TableDataTest {
    @Test
    public void SectionAndCodeListSurviveSaveAndLoad() {
        Project_2 proj = LTableTest.NewProject("TDSAVE");
        TableData ews = new TableData(null, proj.ElementFileName(1), proj.ElementParmFile(1));   // a new section, as LTable opens it
        ews.btd.moduleType = Constants.ews_fl;                                                   // as EWSTable marks it
        ews.SetCell("Excavate trench", 0, ews.cp.DescriptionColumn);
        ews.SetCell("10", 0, ews.cp.QtyColumn);
        TableData wus = new TableData(ews, "", proj.SetProjectFileName("rateparms"));           // a rate work-up sheet, as CreateWUS makes it
        wus.SetCell("42.5", 0, wus.cp.CostColumn);
        wus.Recalculate(true);
        ews.Set(0, ews.cp.RateColumn, wus);
        ews.tableVariables.Add("DEPTH", "1.2", "Trench depth", "m");
        assertTrue(ews.Save());
        proj.fmt.btd.secureJobCode = Cryptic.Encrypt(proj.jobCode);                            // as 'Secure Project' does
        proj.fmt.SetAsAltered();
        assertTrue(proj.fmt.Save());

        TableData loaded = proj.GetEWS(1);
        assertEquals("Excavate trench", loaded.GetString(0, loaded.cp.DescriptionColumn));
        assertEquals(10, loaded.GetValue(0, loaded.cp.QtyColumn), 0);
        TableData sub = (TableData) loaded.Cell(0, loaded.cp.RateColumn);
        assertSame(loaded, sub.masterWS);
        assertEquals(0, sub.TopMostParentRow());
        assertEquals(42.5, loaded.GetValue(0, loaded.cp.RateColumn), 0);
        assertEquals("1.2", loaded.tableVariables.GetValue("DEPTH"));
        TableData codeList = new TableData(null, proj.CodeListFileName(), proj.CodeListParmFileName());   // as Project_2.Open loads it
        assertEquals(proj.jobCode, Cryptic.Decrypt(codeList.btd.secureJobCode));
    }

    @Test
    public void ACopiedRowCountsInTheColumnTotalsUntilItIsDeleted() {
        Project_2 proj = LTableTest.NewProject("TDCOPY");
        TableData wus = new TableData(null, "", proj.SetProjectFileName("rateparms"));
        wus.SetCell("42.5", 0, wus.cp.CostColumn);
        TableData copy = new TableData(null, "", proj.SetProjectFileName("rateparms"));   // as a shuffle copies a work-up's lines
        copy.AddRow(wus, 0, true);
        assertEquals(42.5, copy.ValueColumnTotal(), 0);
        copy.DeleteRow(copy.Size() - 1);
        assertEquals(0, copy.ValueColumnTotal(), 0);
    }

    @Test
    public void ColumnsAreFoundByHeadingWhateverTheCaseAndAttributes() {
        TableData ews = new TableData(null, "", "");
        assertEquals(ews.cp.CostColumn, ews.FindColumn("Cost"));
        assertEquals(ews.cp.CostColumn, ews.FindColumn(Convert.AttributedText("COST", Constants.right_justify)));   // a report header
        assertTrue(ews.cp.CostColumn >= 0);
        assertEquals(-1, ews.FindColumn("MHRS"));
    }

    @Test
    public void FormulaFindsTheRowsAndVariablesItNames() {
        Project_2 proj = LTableTest.NewProject("TDFORM");
        TableData ews = new TableData(null, proj.ElementFileName(1), proj.ElementParmFile(1));
        ews.SetCell("4", 0, ews.cp.QtyColumn);
        ews.SetCell("6", 1, ews.cp.QtyColumn);
        ews.tableVariables.Add("WASTE", "1.5", "", "");
        Formula formula = new Formula(proj, ews);
        assertEquals(10, formula.EvaluateWSFormula(ews, "[.-1,QTY]+[QTY]", 1, ews.cp.CostColumn), 1e-9);
        assertEquals(9, formula.EvaluateWSFormula(ews, "[QTY]*{WASTE}", 1, ews.cp.CostColumn), 1e-9);
        assertEquals(1, formula.EvaluateWSFormula(ews, "[QTY]!=4", 1, ews.cp.CostColumn), 1e-9);
        TableData wus = new TableData(ews, "", proj.SetProjectFileName("rateparms"));               // a work-up sheet finds its section's variable
        assertEquals(3, new Formula(proj, wus).EvaluateWSFormula(wus, "{WASTE}*2", 0, wus.cp.CostColumn), 1e-9);
    }
}
