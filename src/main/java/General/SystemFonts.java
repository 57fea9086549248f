/*
 * Static font settings: each construction resets all ten category fonts to one shared plain
 * 10-point Helvetica, and rcList to plain 8-point Arial.
 */
package General;

import java.awt.Font;

public class SystemFonts
{
public  static Font general;
public  static Font ews;
public  static Font rcf;
public  static Font qwus;
public  static Font rwus;
public  static Font cwus;
public  static Font alter;
public  static Font heading;
public  static Font other;
public  static Font vetting;

public	static Font rcList;

public SystemFonts()
{
vetting=other=heading=alter=cwus=rwus=qwus=rcf=ews=general=new Font("Helvetica",0,10);

rcList=new Font("Arial",Font.PLAIN,8);
}
}
