/*
 * Holds the shared colour settings as static fields, plus integer settings for value text;
 * constructing an instance replaces every colour, and dispose sets all ten colour references to
 * null. Because the fields are static, each construction or dispose affects every user.
 */
package General;

import Common.Constants;
import Common.LColour;

public class SystemColours
{
public static LColour general;
public static LColour ews;
public static LColour rcf;
public static LColour qwus;
public static LColour rwus;
public static LColour cwus;
public static LColour range;
public static LColour heading;
public static LColour wusCell;
public static LColour vetting;

public static int generalValueText;
public static int ewsValueText;
public static int rcfValueText;
public static int qwusValueText;
public static int rwusValueText;
public static int cwusValueText;
public static int vettingValueText;

protected void finalize() throws java.lang.Throwable
{
try{if(Constants.debugMode)System.out.println("Recalcmonitor finalized");}
	catch(Exception e){super.finalize();}
	}
public void  dispose()
{
try{
vetting=null;
wusCell=null;
heading=null;
range=null;
cwus=null;
rwus=null;
qwus=null;
rcf=null;
ews=null;
general=null;
}catch(Exception e){}
}

public SystemColours()
{
// All ten fields refer to one LColour object, so a change made through any of them shows through
// all.
general=ews=rcf=qwus=rwus=cwus=range=heading=wusCell=vetting=new LColour();
}
}
