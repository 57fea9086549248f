package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;
import General.Global;
import General.VJClient;

import Project.AssignEntity;

import Worksheets.Formula;
import Worksheets.Item;
import java.util.Vector;
import lwst.TableColumnParameters;
import lwst.TableData;
import lwst.TableVariables;

public class ProjectReports
{
// variables about pages of the print document
public static int summaryPageNumber[];	// page numbers on which the summary appeared

// option variables
public static long[] colors= {25600L, 125L, 9109576L, 9001984L, 28555L, 6250335L};

public static String padding= "                                  ";

public static double[] summaryCost;

public static double parseFactor= 0.95;

// add an element to a string vector collection
public static void AddCollectionElement(Vector collection, String title, double amount)
{
Vector v= new Vector();
v.add(title);
v.add(Convert.DoubleToString(amount));
collection.add(v);
}

// add all the vectors from one vector to another
public static void AddPrintLines(Vector to, Vector from)
{
for (int ct=0; ct<from.size(); ct++)
	to.add(((Vector)from.get(ct)).clone());
}

// update the excel spreadsheet with the current body and heading
public static void UpdateExcelWorkBook(PrintDocument pd, Vector bodyVector, Vector headingVector, boolean summary, boolean checkMapping)
{
int mapping[];
if (summary)
	{
	// Summary mapping is requested again on every call and stored on the project before use.
	PrintDocument.thisProject.summaryColumnMapping= pd.RequestExcelColumnMapping(PrintDocument.thisProject.frame, headingVector, summary);
	mapping= PrintDocument.thisProject.summaryColumnMapping;
	}
else    
     	{
        // Section mapping is reused unless a check is requested or its length differs from the
        // heading count plus two, so a changed heading set always forces a new mapping request.
        if (checkMapping || PrintDocument.thisProject.sectionColumnMapping.length!=headingVector.size()+2)
		PrintDocument.thisProject.sectionColumnMapping= pd.RequestExcelColumnMapping(PrintDocument.thisProject.frame, headingVector, summary);
	mapping= PrintDocument.thisProject.sectionColumnMapping;
     	}

pd.UpdateExcelWorkBook(bodyVector, headingVector, mapping, summary);
}

// wrap the print lines in the vector
public static Vector WrapPrintLineVectors(Vector masterVector, PrintDocument pd)
{
// The original lines are copied out and the master emptied, so each line is re-added through the
// wrapping path into the same vector the caller holds.
Vector wrappedVector= (Vector)masterVector.clone();
masterVector.setSize(0);

for (int row=0; row<wrappedVector.size(); row++)
	AddPrintlineVector(masterVector, (Vector)wrappedVector.get(row), pd, null);
return masterVector;
}

// add a print line to the vector
public static void AddPrintlineVector(Vector masterVector, Vector newline, PrintDocument pd)
{
AddPrintlineVector(masterVector, newline, pd, null);
}

public static void AddPrintlineVector(Vector masterVector, Vector newline, PrintDocument pd, Vector wrapFlag)
{
PrintDocument.AddPrintlineVector(masterVector, newline, wrapFlag);
}

public static void AddDimensionLineVectors(PrintDocument pd, TableData qwus, Vector theBody, Vector newLine, int descriptionColumn)
{
TableColumnParameters qwsp= qwus.cp;

if (qwus.ValueColumn()>=0)
     	{
	for (int row=0;row<qwus.tableData.size();row++)
		{
		Formula form;
		String field, dimText= ">> "; boolean blank= true;
		// A row counts as blank only if every column in the base table is empty; blank rows
		// produce no dimension line.
		for (int ct=0; ct<qwus.btd.colnum; ct++)
			if (qwus.GetString(row,ct).length()!=0) blank= false;

		if (!blank)
			{
	        	try
	                	{
				form= new Formula(PrintDocument.thisProject, qwus);

				int term= 1, numberOfTerms= 0;
				int commentColumn= qwsp.FindColumn("Comments"); // look for comments column

	       			// Expanded form builds ">> DIM1 * DIM2 * DIM3 * FACTOR", skipping empty terms;
	       			// e.g. DIM1 2, DIM2 3, empty DIM3, FACTOR 0.5 gives ">> 2 * 3 * 0.5" with two
	       			// terms counted.
	       			if (!Global.preferences.showDimensionsCompressed)
					{
					numberOfTerms= 0;
					dimText+= qwus.GetString(row,"DIM1");
					field= qwus.GetString(row,"DIM2");
					if (field.length()>0) {numberOfTerms++; dimText+=" * "+field;}
					field= qwus.GetString(row,"DIM3");
					if (field.length()>0) {numberOfTerms++; dimText+=" * "+field;}
					field= qwus.GetString(row, "FACTOR");
					if (field.length()>0) {numberOfTerms++; dimText+=" * "+field;}
					}
				else
					{
					// Compressed form replaces the ">> " prefix entirely and leaves numberOfTerms
					// at zero, so no "= value" is appended.
					dimText= form.DoSubstitutions(qwus, qwsp.lcolumn[qwus.ValueColumn()].forms, row, qwus.ValueColumn());
					}

				// The value is shown only when at least one term follows DIM1; a lone DIM1 already
				// equals the value.
				if (numberOfTerms>0)
					dimText+= " = " + qwus.GetString(row, qwus.ValueColumn());

				if (commentColumn>=0)
					{
					String text= qwus.GetString(row, commentColumn);
					if (text.length()>0)
						dimText+= " ; " + text;
					}
	                	}
	        	catch (Exception e)
                		{VJClient.ExceptionError("AddDimensionLineVectors",e);}


		// Each dimension line is a copy of the template line with only the description column
		// replaced, in red.
		Vector dimLine= (Vector)newLine.clone();
		dimLine.set(descriptionColumn, Convert.SetTextColour(dimText, 255,0,0));
		AddPrintlineVector(theBody, dimLine, pd);
		}
	}
}
}

public static void AddItemAssignments(PrintDocument pd, double factor, String title, Item item, AssignEntity ba, Vector theBody, Vector theHeader, Vector wrapFlags)
{
long textColour= colors[0];
Vector newLine= Utilities.CreateBlankVector(theHeader.size());
try
	{
	// A blank spacer line precedes the title; the title line reuses the same vector after its
	// clone is added.
	theBody.add(newLine.clone());
	Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.DescriptionColumn].heading, theHeader, Convert.SetTextColour("<b><u>" + title, 255, 0, 0));
	theBody.add(newLine);

	for (int ct=0; ct<ba.qty.length; ct++)
		{
		if (ba.qty[ct]!=0)
			{
			// Resource records are numbered from one, so assignment index ct maps to record ct+1;
			// zero quantities are skipped.
			PrintDocument.thisProject.localResources.ParseRecord(ct+1);
			// Resources whose cost code is "+" are not printed.
			if (!PrintDocument.thisProject.localResources.cc.equals("+"))
		        	{
	      		        newLine= Utilities.CreateBlankVector(theHeader.size());
        		       	
		               	Utilities.SetCell(newLine, "RC", theHeader, Convert.SetTextColour(PrintDocument.thisProject.localResources.rc, 0,0,150));
                               	Utilities.SetCell(newLine, "CC", theHeader, Convert.SetTextColour(PrintDocument.thisProject.localResources.cc, 0,0,150));
                               	Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.DescriptionColumn].heading, theHeader, Convert.AttributedText(PrintDocument.thisProject.localResources.description, 0,0,150));
                               	Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.UnitColumn].heading, theHeader, Convert.AttributedText(PrintDocument.thisProject.localResources.unit, Constants.left_justify, -1, 0,0,150));
				Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.QtyColumn].heading, theHeader, Convert.AttributedText(""+ba.qty[ct]*factor, Constants.right_justify, 0,0,0,150));
				Utilities.SetCell(newLine, item.td.cp.lcolumn[item.td.cp.RateColumn].heading, theHeader, Convert.AttributedText(""+PrintDocument.thisProject.localResources.rate, Constants.right_justify, 0,0,0,150));
                               	Utilities.SetCell(newLine, "ASSIGNED", theHeader, Convert.AttributedText(""+ba.qty[ct]*factor*PrintDocument.thisProject.localResources.GetCurrentRate(), Constants.left_justify, 0,0,0,150));


				if (PrintDocument.thisProject.printOptions.includeCCBreakdowns) // see if we need to include cost summaries for this CC
					{
                       			int ccno= PrintDocument.thisProject.FindCC(PrintDocument.thisProject.localResources.cc);
                       			// A cost code not found in the project list is totalled under the
                       			// "Other" column; otherwise the column is taken from ccList at
                       			// position ccno+1.
                       			if (ccno==-1)
                               			Utilities.SetCell(newLine, "Other", theHeader, Convert.AttributedText(""+ba.qty[ct]*factor*PrintDocument.thisProject.localResources.GetCurrentRate(), Constants.left_justify, 0,0,0,150));
                       			else
                               			Utilities.SetCell(newLine, Utilities.GetFieldFromList(PrintDocument.thisProject.ccList, ccno+1), theHeader, Convert.AttributedText(""+ba.qty[ct]*factor*PrintDocument.thisProject.localResources.GetCurrentRate(), Constants.left_justify, 0,0,0,150));
				       	}

				theBody.add(newLine);
			        }
			}

		}
                theBody.add(Utilities.CreateBlankVector(theHeader.size()));
	}

catch (Exception e)
 {newLine.setElementAt("Error in displaying Bill Assignments",3); theBody.add(newLine);}

}

/**
 * Two spaces per level taken from the end of the padding string; a level above half its length, or
 * below zero, throws.
 */
public static String LevelPadding(int level)
{return(padding.substring(padding.length()-level*2));}

public static void AddWorksheetVariables(PrintDocument pd, TableData td,Vector theBody, Vector theHeader, TableVariables tv, int level)
{
long textColour= colors[0];
Vector newLine;
int vct=0;
if (tv==null) return;

// A variable row counts if any of its first four cells is non-empty; with none, no heading is
// written.
for (int row=0; row<tv.data.size(); row++)
	{
	for (int ct=0; ct<4; ct++)
		{if (((String)Utilities.GetCell(tv.data,row,ct)).length()!=0) {vct++; break;}}
	}

if (vct==0) return;

newLine= Utilities.CreateBlankVector(theHeader.size());
try
	{
	Utilities.SetCell(newLine, td.cp.lcolumn[td.cp.DescriptionColumn].heading, theHeader, "<c>"+Convert.SetTextColour(LevelPadding(level)+"<b>Worksheet Variables", 255, 0, 0));
	theBody.add(newLine);

	newLine= Utilities.CreateBlankVector(theHeader.size());
	for (int ct=0; ct<tv.data.size(); ct++)
	{
	String field= (String)Utilities.GetCell(tv.data, ct, 0);
	
	// Only variables with a name are listed, as "name=value" using the fourth cell.
	if (field.length()>0)
		{
		field+= "="+(String)Utilities.GetCell(tv.data, ct, 3);
		Utilities.SetCell(newLine, td.cp.lcolumn[td.cp.DescriptionColumn].heading, theHeader, "<c>"+Convert.SetTextColour(field, 150, 0, 0));
                theBody.add(newLine);
                newLine= Utilities.CreateBlankVector(theHeader.size());
		}
	}
        }
 catch (Exception e)
 {newLine.setElementAt("Error in displaying Bill Assignments",3); theBody.add(newLine);}
}

/**
 * Overload that calls the full form with false as the last argument.
 */
public static void AddWUSVectors(PrintDocument pd, double factor, Item item, Vector theBody, Vector theHeader, Vector wrapFlags, int level)
{AddWUSVectors(pd, factor, item, theBody, theHeader, wrapFlags, level, false);}
}
