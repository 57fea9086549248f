/*
 * Holds print settings: each construction builds two per-instance fonts and resets the shared
 * static margin, indent, shading and box flags to fixed values.
 */
package General;

import java.awt.Font;

public class PrintDefaults
{
	public Font generalFont,detailFont;
	static public int leftMargin,defaultBoxShade,textIndent,topMargin;
	static public boolean includeShading,drawBoxFlag;
	
	public PrintDefaults()
	{
		generalFont=new Font(Global.systemFontName,Font.PLAIN,9);
		detailFont=new Font("Arial Narrow",Font.PLAIN,7);
		leftMargin=3;
		defaultBoxShade=0;
		textIndent=1;
		topMargin=0;
		includeShading=true;
		drawBoxFlag=true;
	}
}
