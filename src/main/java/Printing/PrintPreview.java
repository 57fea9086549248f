/*
 * Shows a PrintDocument's print file on screen one page at a time, with zoom, page navigation and
 * print buttons. Each repaint of the page panel reopens the print file and reads one object vector
 * per page until it reaches the current page. It then hands that vector to a Page to draw onto
 * graphics scaled by the zoom factor. The navigation controls only change pageNumber, update the
 * one-based page field and repaint, so pageNumber and scale are the state they share with paint.
 * Closing or Escape runs dispose, which also disposes the project's pps window when it exists.
 */
package Printing;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Global;
import General.VJClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class PrintPreview extends JFrame 
{
   public PrintDocument thisPD;
   public Page page;
   /**
    * Zero-based index of the page being shown; the currentPage field always displays it plus one.
    */
   public int pageNumber = 0;
   public int width = 400;
   public int depth = 600;
   /**
    * Highest valid zero-based page index, set from the document's page count; navigation never
    * moves pageNumber past it.
    */
   public int lastPage;
   public Container c;
   /**
    * Zoom factor applied in paint; each zoom click multiplies or divides it by 1.2.
    */
   public double scale = 1.0;
   public double increment = 50.00;
   public JPanel ppanel, bpanel, pagePanel;
   public JTextField currentPage;
   public JButton clickThis;
   public JButton jb;
   public JLabel jl;
   public KeyListener keyListener;
   public double ox, oy;
   public JScrollPane sp;
   
   /**
    * Shared by every page label made in AddPageLabel, which swaps between these two borders on
    * mouse press and release.
    */
   private static Border pageLabelReleasedBorder = BorderFactory.createRaisedBevelBorder();
   private static Border pageLabelPressedBorder = BorderFactory.createLoweredBevelBorder();
   
   protected void finalize() throws Throwable 
   {
       super.finalize();
   }
   
   /**
    * Tears the window down: empties the content pane and drops references to the panels and
    * controls. It also disposes the project's pps window if one exists and clears thisPD before
    * the frame's own dispose. Any exception is reported through VJClient rather than thrown.
    */
   public void dispose() {
       try {
       c.removeAll();
       ppanel = null;
       bpanel = null;
       pagePanel = null;
       currentPage = null;
       jb = null;
       clickThis = null;
       this.removeKeyListener(keyListener);       
       
       if(thisPD.thisProject.pps != null) 
           thisPD.thisProject.pps.dispose();
       
       thisPD = null;
       super.dispose();
       Utilities.DoGarbageCollection();
       } catch (Exception e) {
            VJClient.ExceptionError("dispose()", e);
       }
   }
   
   /**
    * Builds the whole preview frame and shows it. If the print file does not exist, the user is
    * told and the constructor returns before any layout is done, so no window is shown. Any other
    * exception during construction is reported through LMessage.
    */
   public PrintPreview(PrintDocument pd, boolean dummy) 
   {
      try {
      
      thisPD = pd;
      page = new Page(pd);
      setTitle("Print Preview");
      // The value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window calls the dispose
      // override above.
      setDefaultCloseOperation(2);
      
      if(!FileUtilities_2.FileExists(pd.printFile.getAbsolutePath())) {
          LMessage.Inform(null, "PrintFile '" + pd.printFile.getAbsolutePath() + "' not available");
          return;
      }
     
      lastPage = thisPD.numberOfPages - 1;
      // Horizontal offset that centres the page in the nominal 400-wide area, e.g. a page width of
      // 300 gives (400 - 300) / 2 = 50.
      this.ox = (this.width - thisPD.pageWidth) / 2;
      // Vertical offset starts at the top of the page format's imageable area.
      this.oy = pd.pf.getImageableY();
      
      setBounds(0, 0, Global.screenWidth, Global.screenDepth);
      c = getContentPane();
      
      
       // Painting does all the work of the preview: it sizes the panel for the current zoom,
       // clears it, scales the graphics and redraws the current page from the print file.
       ppanel = new JPanel() {
         public void paint(Graphics g) 
         {  
            Graphics2D gr2d = (Graphics2D) g;
            Dimension d = new Dimension(0, 0);
            if (gr2d != null) 
            {
               gr2d.setColor(Color.white);

               d.width = (int) (thisPD.pageWidth * scale);
               d.height = (int) (thisPD.pageDepth * scale);
               
               // Updating the preferred size on every paint lets the scroll pane's bars follow the
               // zoomed size, e.g. a 600-wide page at scale 1.2 asks for 720 pixels.
               setPreferredSize(d);
               gr2d.clearRect(0,0, this.getWidth(), this.getHeight());
               
               // Scaling the graphics before page.print lets Page draw in unscaled page units
               // while the output appears zoomed.
               gr2d.scale(scale, scale);
  
               try {

                  // The file is reopened on every paint because the object stream can only be read
                  // forward. Showing page n means reading n + 1 vectors, so later pages take
                  // longer to draw.
                  FileInputStream fis = new FileInputStream(pd.printFile);
                  ObjectInputStream ois = new ObjectInputStream(fis);
                  int ct = 0;
                  try {
                    // the print file holds one object vector per page; read up to the current one
                    for (ct = 0; ct <= pageNumber; ct++) {
                        page.objects = (Vector) ois.readObject();
                    }
                  } catch(Exception e) {
                      // If a read fails part way, for example when the file holds fewer pages than
                      // requested, page.objects keeps the last vector that was read and that page
                      // is drawn.
                      VJClient.ExceptionError("Reading Objects from Printfile error", e, true);
                  }
                  ois.close();
                  fis.close();
                  
               } catch (Exception e) {
                      // Failing to open the file reports it and skips drawing entirely for this
                      // paint.
                      LMessage.Inform(null, "PrintFile '" + pd.printFile.getAbsolutePath() + "' not available");
                      return;
               }
               
               page.print(gr2d);
            }
         }
      };
      
      // Initial size at scale 1.0; paint replaces it once zoom changes.
      ppanel.setPreferredSize(new Dimension(thisPD.pageWidth, thisPD.pageDepth));
      this.ppanel.setVisible(true);
      
      sp = new JScrollPane(ppanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      sp.getViewport().setViewPosition(new Point(0,0));
      sp.setPreferredSize(new Dimension(thisPD.pageWidth + 10, thisPD.pageDepth + 10));
      sp.setVisible(true);
      
      this.c.add(sp, BorderLayout.CENTER);
      bpanel = new JPanel();
      // Width 92 leaves room for the 90-wide buttons added below.
      bpanel.setPreferredSize(new Dimension(92, this.depth));
      bpanel.setBorder(BorderFactory.createEtchedBorder());
      bpanel.setLayout(new FlowLayout());
      
      jb = GUI_2.AddButton(this.bpanel, 1, 2, 90, Global.iconSize, "<html>Zoom <u>I</u>n</html>", 10, 'I', 
              new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                  // Zoom in multiplies the scale, e.g. 1.0 becomes 1.2 and then 1.44; the scroll
                  // pane is repainted so both the page and the bars refresh.
                  scale *= 1.2;
                  sp.repaint();
                  sp.setViewport(sp.getViewport());
               }
            });
      this.jb.setPreferredSize(new Dimension(90, Global.iconSize));
      this.jb.setMnemonic(KeyEvent.VK_PLUS);
      
      jb = GUI_2.AddButton(this.bpanel, 1, Global.iconSize + 10, 90, Global.iconSize, "<html>Zoom <u>O</u>ut</html>", 10, 'O', 
              new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   // Zoom out divides by the same factor, so one zoom in followed by one zoom out
                   // returns to the starting scale.
                   scale /= 1.2;
                  ppanel.repaint();
               }
            });
      this.jb.setPreferredSize(new Dimension(90, Global.iconSize));
      this.jb.setMnemonic(KeyEvent.VK_MINUS);
      
      GUI_2.AddLabel(this.bpanel, 50, 2, 60, 15, "Pages", 12);
      
      pagePanel = new JPanel();
      pagePanel.setPreferredSize(new Dimension(92, 190));
      pagePanel.setBorder(BorderFactory.createEtchedBorder());
      pagePanel.setLayout(new FlowLayout());
     
        // Page entry field, one-based like the label beside it; its text is the only input
        // GetPageNumber reads.
        currentPage = GUI_2.AddTextField(this.pagePanel, 75, 18, 40, 20, "1", 12);
        currentPage.addKeyListener(
      new KeyAdapter() {
          public void keyReleased (KeyEvent ae) {
            // Key code 10 is KeyEvent.VK_ENTER, so pressing Enter jumps to the typed page.
            if (ae.getKeyCode() == 10) GoToPage(GetPageNumber());
          }
      });
       
        currentPage.setPreferredSize(new Dimension(30, 20));
        // Shows the total page count, which is lastPage + 1.
        GUI_2.AddLabel(this.pagePanel, 122, 18, 25, 20, "of  " + Integer.toString(lastPage + 1), 12);
        // Uses a null layout so that the bounds set in AddPageLabel place the four 20-pixel labels
        // side by side at x 0, 20, 40 and 60.
        JPanel sel = new JPanel(null);
        sel.setPreferredSize(new Dimension(80, 24));
        sel.setVisible(true);
 
        // The four labels go to the first page, previous page, next page and last page, in that
        // order.
        jl = AddPageLabel(sel, 0, 2, 20, 20, "<<", 9);
        jl.addMouseListener(
                new MouseAdapter() {
                    public void mouseReleased(MouseEvent me) {
                        GoToPage(0);
                    }
                }
        );

        AddPageLabel(sel, 20, 2, 20, 20, "<", 9).addMouseListener(
                new MouseAdapter() {
                    public void mouseReleased(MouseEvent me) {
                        PreviousPage();
                    }
                }
        );

        AddPageLabel(sel, 40, 2, 20, 20, ">", 9).addMouseListener(
                new MouseAdapter() {
                    public void mouseReleased(MouseEvent me) {
                        NextPage();
                    }
                }
        );

        AddPageLabel(sel, 60, 2, 20, 20, ">>", 9).addMouseListener(
                new MouseAdapter() {
                    public void mouseReleased(MouseEvent me) {
                        GoToPage(lastPage);
                    }
                }
        );

        this.pagePanel.add(sel);

       jb = GUI_2.AddButton(this.pagePanel, 150, 18, 80, 20, "<html>Print <u>A</u>ll</html>", 10);
       jb.addActionListener(
               new ActionListener() {
                   public void actionPerformed(ActionEvent ae) {
                       pd.Go(false);
                   }
               });

       jb = GUI_2.AddButton(this.pagePanel, 150, 18, 80, 20, "<html>Print <u>t</u>his</html>", 10);
       jb.addActionListener(
               new ActionListener() {
                   public void actionPerformed(ActionEvent ae) {
                       // Passes the current zero-based page as both ends of the range, so only the
                       // page on screen is printed.
                       pd.Go(pageNumber, pageNumber);
                   }
               });

       jb = GUI_2.AddIcon(this.pagePanel, 40, 18, 40, 40, Global.images + "PreviewResize.png", "");
       jb.addActionListener(
                 new ActionListener() {
                     public void actionPerformed(ActionEvent ae) {
                         Resize();
                     }
                 });
         // Shift+Alt+S runs the same listener as the resize icon, which is why that icon's
         // listener is fetched here.
         Utilities.SetAcceleratorKey(this.getRootPane(), KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK, "Resize", jb.getActionListeners()[0]);
        Utilities.SetAcceleratorKey(this.getRootPane(), KeyEvent.VK_ESCAPE, 0, "Escape", 
          new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   setVisible(false); dispose();
               }
          });
     
      this.pagePanel.setVisible(true);
      this.bpanel.add(pagePanel);
      this.bpanel.setVisible(true);
      this.c.add(this.bpanel, BorderLayout.WEST);
      
        this.setLocationRelativeTo(null);
        this.setVisible(true);
        toFront();
        this.repaint();
          
    } catch (Exception e) {LMessage.ExceptionError(e, Constants.debugMode);}
   }
   
   /**
    * Makes a small label that behaves like a button. It uses the button font's family and style at
    * the given size, and its border sinks on press and rises on release. Callers attach their own
    * mouse listener for the action. The label is added to c only when c is not null and is
    * returned either way.
    */
   public static JLabel AddPageLabel(final Container c, int xpos, int ypos, int width, int height, String text, int fontheight) {
        
        final JLabel l = new JLabel(text);
        l.setBounds(xpos, ypos, width, height);
        l.setFont(new Font(Constants.buttonFont.getName(), Constants.buttonFont.getStyle(), fontheight));
        l.setBorder(BorderFactory.createRaisedBevelBorder());
        l.setHorizontalAlignment(SwingConstants.CENTER);
        l.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent me) {
                l.setBorder(pageLabelReleasedBorder);
            }
          });
        l.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                l.setBorder(pageLabelPressedBorder);
                }
          });
         l.setVisible(true);
         if (c != null) c.add(l);
         return l;
    }
   
   /**
    * Left empty, so any call to update on this frame draws nothing.
    */
   public void update (Graphics g) 
   {
   }
      
   public void ScrollUp() 
   {
      // Each scroll method moves the ox/oy offset by 50 units and repaints the frame.
      oy -= 50.0;
      repaint();
   };

   public void ScrollDown() 
   { 
      oy += 50.0; 
      repaint();
   };

   public void ScrollLeft() 
   { 
      ox -= 50.0; 
      repaint();
   };

   public void ScrollRight() 
   { 
      ox += 50.0; 
      repaint();
   };
   
   /**
    * Sizes the frame to fit the control panel plus the zoomed page with a 50-pixel margin. For
    * example, a 92-wide panel and a 600 by 842 page at scale 1.2 give 92 + 720 + 50 = 862 wide and
    * 1010 + 50 = 1060 high.
    */
   public void Resize() 
   {
       int newWidth = this.pagePanel.getWidth() + (int) (thisPD.pageWidth * scale) + 50;
       int height = (int) (thisPD.pageDepth * scale) + 50;
       this.setSize(newWidth, height);
   }

   public boolean NextPage() 
   { 
      // Returns false without repainting when already on the last page.
      if (pageNumber < lastPage) 
      { 
         this.pageNumber++; 
         currentPage.setText(Integer.toString(pageNumber + 1));
         ppanel.repaint();
         return true; 
      }
      return false;
   };

   /**
    * Mirrors NextPage, stopping at page zero.
    */
   public boolean PreviousPage() { if (pageNumber > 0) { this.pageNumber--; currentPage.setText(Integer.toString(pageNumber + 1)); ppanel.repaint(); return true; } else return false;};
   /**
    * Converts the one-based text to a zero-based index, e.g. "3" gives 2.
    */
   public int GetPageNumber() {return Convert.StringToInt(this.currentPage.getText()) - 1;};
   /**
    * Rejects negative indexes by returning false and clamps indexes past the end to lastPage. For
    * example, with lastPage 4, a request for 9 shows index 4 and the field reads "5".
    */
   public boolean GoToPage(int pn) {if ( pn > -1) {pageNumber = Math.min(pn, lastPage); this.currentPage.setText(Integer.toString(this.pageNumber + 1)); ppanel.repaint(); return true;} else return false;};
}
