/*
 * Builds an Estimate Sections menu of nested column-name menus, one for each section that has an
 * existing worksheet. Picking a heading adds it to the formula being edited.
 */
package Menus;

import Tables.EditColumnFormula;

import java.util.ArrayList;

import lwst.TableData;

public class EditFormulaEWSColumnNamesMenu extends subMenu {

    EditColumnFormula ef;

    public EditFormulaEWSColumnNamesMenu(final EditColumnFormula f) {

        ArrayList prompts=new ArrayList();
        ef=f;

        // Sections are numbered from 1, so ct maps to section ct+1. Names that are empty or start
        // with *, #, ! or % are skipped.
        for (int ct=0;ct<f.thisProject.fmt.tableData.size();ct++)
        {
            final String sectionName=f.thisProject.ElementName(ct+1);
            if ((sectionName.length()>0) && (sectionName.charAt(0)!='*') && (sectionName.charAt(0)!='#') && (sectionName.charAt(0)!='!')&& (sectionName.charAt(0)!='%'))
            {
                if (f.thisProject.EWSExists(ct+1))
                    prompts.add(new EditFormulaWSColumnNamesMenu(ef,new TableData(null,f.thisProject.ElementFileName(ct+1)),sectionName));
            }
        }

        CreateMenu("Estimate Sections",prompts.toArray(),null);
    }
}
