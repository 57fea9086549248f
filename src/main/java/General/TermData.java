/*
 * Holds one term's date, duration, cost, activity and WBS codes, together with its item costs.
 */
package General;

import Worksheets.ItemCosts;

public class TermData
{
public ItemCosts itemCosts;

public int day;
public int month;
public int year;
public int duration;
public double cost;
public String activityCode="";
public String wbsCode="";

public int TermNumber()
{
// Always returns -1 in this class.
return -1;
}

public TermData Clone()
{
// Copies every field and clones itemCosts; if anything throws, for example when itemCosts is null,
// the method returns null.
try
{
TermData term= new TermData();

term.itemCosts=itemCosts.Clone();
term.day=this.day;
term.month=this.month;
term.year=this.year;
term.duration=this.duration;
term.cost=this.cost;
term.activityCode=this.activityCode.toString();
term.wbsCode=this.wbsCode.toString();

return term;
}
catch(Exception e)
{
return null;
}
}

public String GetDate()
{
// Joins day, month and year with slashes and no zero padding, so day 5 and month 3 give "5/3/"
// followed by the year.
StringBuffer buf=new StringBuffer();

buf.append(this.day);
buf.append("/");
buf.append(this.month);
buf.append("/");
buf.append(this.year);

return buf.toString();
}

}
