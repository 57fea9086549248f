package Printing;

import Common.Constants;
import Common.Utilities;

import GUI.Box;

import General.EstimatorDefaults;
import General.Global;
import General.VJClient;

import Miscellaneous.PrintObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;

import lwst.LTable;
import lwst.Table;
import lwst.ThePrintCellRenderer;

public class Page {
	public PrintDocument pd;
	public Vector objects;
	public Graphics2D g2d;
	public ThePrintCellRenderer myPrintCellRenderer;

	public void dispose() {
		try {
			myPrintCellRenderer=null;
			if (objects!=null)
				objects.setSize(0);
			objects=null;
			g2d=null;
			pd=null;
			Utilities.DisposeClass(getClass());
		}
		catch (Exception e) {
			VJClient.ExceptionError("dispose()", e);
		}
	}

	/**
	 * Calls dispose, which clears all fields, so the page cannot be printed after finalization.
	 */
	protected void finalize() throws Throwable {
		try {
			if (Constants.debugMode)
				System.out.println("Finalizing Page ");
			dispose();
		}
		catch(Exception e) {
		}
		finally {
			super.finalize();
		}
	}
	/**
	 * Page constructor
	 * @param d the print document
	 */
	public Page(PrintDocument d) {
		pd=d;
		objects = new Vector();
		myPrintCellRenderer=new ThePrintCellRenderer();
		// The graphics are taken from the renderer when the page is built, and may be null until
		// that component is displayable.
		g2d=(Graphics2D)myPrintCellRenderer.getGraphics();
	}
	/**
	 * Prints the page
	 * @param gr the graphics object to print to
	 * @return always 0
	 */
	public int print(Graphics2D gr) {
		for (int objectCt=0;objectCt < this.objects.size();objectCt++) {
			PrintObject p = (PrintObject)this.objects.get(objectCt);
			// The type codes must match the Global type constants used by the Add methods: 1 box,
			// 2 image path, 3 JTable, 4 JPanel, 5 LTable, 6 text, 7 JLabel. Unknown types are
			// skipped.
			switch (p.type) {
				case 1: {
					Box b=(Box)p.obj;
					b.print(gr);
					break;
				}
				case 2 :{
					Image image=new ImageIcon((String)p.obj).getImage();
					// ImageIcon waits until loading finishes or fails, so the image is drawn once; a
					// missing or unreadable file draws nothing.
					gr.drawImage(image,p.xpos,p.ypos,p.width,p.depth,Global.pd);
					break;
				}
				case 3: {
					Dimension jtd;
					Dimension jthd;

					JTable jt=(JTable)p.obj;
					jt.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					// draw the header
					JTableHeader jth=jt.getTableHeader();
					if (jth != null) {
						jth.setDefaultRenderer(myPrintCellRenderer);
						jthd=jth.getPreferredSize();
						if (jthd.height < 5 || !jth.isVisible())
							jthd.height=0;
						// For tables, first holds the header line count, so the header height is
						// one line's preferred height times that count; a hidden header or one
						// under 5 pixels gets zero.
						jthd.height=jthd.height*p.first;
						jth.setBounds(p.xpos,p.ypos,p.width,jthd.height);
						if (p.headerBorder != null)
							jth.setBorder(p.headerBorder);
						jth.setDefaultRenderer(myPrintCellRenderer);
					}
					else
						jthd=new Dimension(0,0);
					if (jth != null && p.headerBGDLevel != -1) {
						Table.SetHeaderBackgroundLevel(jt,p.headerBGDLevel);
					}
					// draw the table
					jtd=jt.getPreferredSize();
					jt.setBounds(p.xpos,p.ypos,p.width,jtd.height);
					jt.setDefaultRenderer(Object.class,myPrintCellRenderer);
					jt.doLayout();
					// The table body is drawn below the header, so the origin moves down by the
					// header height and is then moved back.
					gr.translate(p.xpos,p.ypos+jthd.height);
					jt.print(gr);
					gr.translate(-p.xpos,-(p.ypos+jthd.height));

					gr.translate(p.xpos,p.ypos);
					if (jth!=null)
						jth.print(gr);
					gr.translate(-p.xpos,-p.ypos);

					if (jt.getShowVerticalLines()) {
						Rectangle r=jt.getBounds();
						// With vertical lines shown, a frame is drawn around the header and body
						// together.
						gr.drawRect(p.xpos,p.ypos,p.width,jtd.height+jthd.height);
					}
					jtd=null;
					jthd=null;
					jth=null;
					jt=null;
					break;
				}
				case 4 :{
					JPanel jp=(JPanel)p.obj;
					Rectangle r=jp.getBounds();
					gr.translate(r.x,r.y);
					jp.printAll(gr);
					gr.translate(-r.x,-r.y);
					break;
				}
				case 5: {
					LTable wst=(LTable)p.obj;
					wst.Print(gr,p.xpos,p.ypos,p.width,p.depth,p.first,p.last);
					break;
				}
				case 6:
					String text=(String)p.obj;
					gr.drawString(text,(float)p.xpos,(float)p.ypos);
					break;
				case 7: {
					JLabel l=(JLabel)p.obj;
					Rectangle lr=l.getBounds();
					gr.translate(lr.x,lr.y);
					l.print(gr);
					gr.translate(-lr.x,-lr.y);
					break;
				}
			}
		}
		if (pd.logo != null) {
			Image image=pd.logo.getImage();
			// The logo, if any, is drawn centered across the page width 5 pixels from the top,
			// after every other object, so it sits on top of them.
			gr.drawImage(image,(PrintDocument.pageWidth-pd.logo.getIconWidth())/2,5,pd.logo.getIconWidth(),pd.logo.getIconHeight(),null);
		}
		return 0;
	}

	/**
	 * Adds a box
	 * @param x x location
	 * @param y y location
	 * @param w width
	 * @param d depth
	 * @param t line thinkness
	 * @param l line colors
	 * @param f fill colors
	 */
	public void AddBox(int x,int y,int w,int d,int t,Color l,Color f) {
		Box b = new Box(x,y,w,d);
		b.thickness=t;
		b.line=l;
		b.fill=f;
		PrintObject po = new PrintObject();

		po.type=Global.boxType;
		po.obj=b;
		objects.add(po);
	}
	/**
	 * Adds table to the page
	 * @param table the table to adds
	 * @param x the x location
	 * @param y the y location
	 * @param width the width to print
	 * @param depth the depth to print
	 * @param headerLineNumber the number of header lines
	 */
	public void AddTable(JTable table, int x,int y,int width,int depth, int headerLineNumber) {
		// Default header shade level is 16 minus the printer default box shade.
		AddTable(table,x,y,width,depth,headerLineNumber,16-EstimatorDefaults.printerDefaults.defaultBoxShade,null);
	}
	/**
	 * Adds table to the page
	 * @param table the table to adds
	 * @param x the x location
	 * @param y the y location
	 * @param width the width to print
	 * @param depth the depth to print
	 * @param headerLineNumber the number of header lines
	 * @param bgdLevel the background shade level of the header from 0 to 16
	 * @param headerBorder the border to apply to the header
	 */
	public void AddTable(JTable table, int x,int y,int width,int depth, int headerLineNumber,int bgdLevel,Border headerBorder) {
		// The table is sized to the print area as soon as it is added, and print resizes it again
		// to its preferred height.
		table.setBounds(x,y,width,depth);
		PrintObject po=new PrintObject();
		po.type = Global.tableType;
		po.obj = table;
		po.xpos = x;
		po.ypos = y;
		po.width = width;
		po.depth = depth;
		po.first = headerLineNumber;
		// The 0 to 16 shade level is scaled to a 0 to 255 color level; for example level 16 gives
		// 256, which is capped to 255.
		po.headerBGDLevel=Math.min(bgdLevel*16,255);
		po.headerBorder=headerBorder;
		objects.add(po);
	}
	/**
	 * Adds text to page
	 * @param text the text to add
	 * @param x the x location
	 * @param y the y location
	 */
	public void AddText(String text, int x, int y) {
		PrintObject po = new PrintObject();
		po.type=Global.textType;
		po.obj=text;
		po.xpos=x;
		po.ypos=y;
		objects.add(po);
	}
	/**
	 * Adds a workstation table to the page
	 * @param wst the workstation table to add
	 * @param x the x location
	 * @param y the y location
	 * @param w the width to printe
	 * @param d the height to print
	 * @param firstrow the first row to print
	 * @param lastrow the last row to print
	 */
	public void AddWSTable(LTable wst,int x, int y, int w, int d, int firstrow, int lastrow) {
		PrintObject po = new PrintObject();
		po.type=Global.wstableType;
		po.obj=wst;
		po.xpos=x;
		po.ypos=y;
		po.width=w;
		po.depth=d;
		po.first=firstrow;
		po.last=lastrow;
		objects.add(po);
	}
	/**
	 * Adds an image to the page
	 * @param file the path of the file image to add
	 * @param x the x location
	 * @param y the y location
	 * @param w the width to print
	 * @param d the height to print
	 */
	public void AddImage(String file, int x, int y, int w, int d) {
		PrintObject po= new PrintObject();
		po.type=Global.imageType;
		po.obj=file;
		po.xpos=x;
		po.ypos=y;
		po.width=w;
		po.depth=d;
		objects.add(po);
	}
	/**
	 * Adds a label object to the page
	 * @param xpos the x location
	 * @param ypos the y location
	 * @param width the width to print
	 * @param height the height to print
	 * @param text the text to print
	 * @param fontheight the font size of the text
	 * @param alignment the horizontal alignment of the text
	 */
	public void AddLabel(int xpos, int ypos, int width, int height, String text, int fontheight,int alignment) {
		PrintObject po = new PrintObject();
		JLabel l = new JLabel(text);
		l.setBounds(xpos,ypos,width,height);
		l.setFont(Global.buttonFont.deriveFont((float)fontheight));
		l.setHorizontalAlignment(alignment);
		po.obj=l;
		po.type=Global.labelType;
		objects.add(po);
	}
	/**
	 * Adds a panel object to the page; the panel is placed at fixed bounds
	 * @param x the x location (not used)
	 * @param y the y location (not used)
	 * @param w the width to print (not used)
	 * @param d the height to print (not used)
	 * @param b the background color of the new panel
	 */
	public void AddPanel(int x,int y,int w,int d, Color b) {
		JPanel p= new JPanel();
		// The panel is always placed at 150,100 with size 300 by 400, whatever x, y, w and d are
		// passed.
		p.setLocation(150,100);
		p.setBounds(150,100,300,400);
		p.setBackground(b);
		PrintObject po= new PrintObject();
		po.type=Global.panelType;
		po.obj=p;
		objects.add(po);
	}
	/**
	 * Writes the page to a stream.
	 * @param ostream the stream to write to
	 */
	public void PutToStream(ObjectOutputStream ostream) {
		try {
			// The clone writes a shallow copy of the list as it is now, so later additions are not
			// written; any write failure is reported.
			ostream.writeObject(objects.clone());
		} catch (Exception e)
		{
			VJClient.ExceptionError("PutToStream()", e);
		}
	}
}
