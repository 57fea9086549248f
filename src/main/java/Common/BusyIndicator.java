/*
 * Draws a twelve-spoke spinner on a transparent panel added to the given container, with one spoke
 * red and the rest light grey. A background thread repaints the panel every 200 ms, and each paint
 * moves the red spoke on by one. Stop ends the thread, and Close also removes the panel. A plain
 * click calls Start or Stop depending on whether a thread is held, and a control-click calls
 * Close.
 */
package Common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class BusyIndicator {
  double length = 3;
  double height = 0;
  double radius;
  double theta;
  double delta;
  double Ar;
  double Ax;
  double Ay;
  double Bx;
  double By;
  double Cx;
  double Cy;
  double Dx;
  double Dy;
  double centreX;
  double centreY;
  BasicStroke stroke = new BasicStroke(1.2f);
  Thread t = null;
  Graphics2D context = null;
  boolean done = false;
  int whichLine = 0;
  Container parent;
  JPanel jp;

  public BusyIndicator(Container c, int xpos, int ypos, int size) {
    parent = c;
    // Each paint redraws every spoke grey, then advances whichLine (wrapping 11 to 0) and
    // overdraws that spoke red.
    jp = new JPanel() {
      public void paint(Graphics g) {
        for (int ct=0;ct<12;ct++) DrawLine((Graphics2D)g,ct,Color.lightGray);
        whichLine++;
        if (whichLine>11) whichLine = 0;
        DrawLine((Graphics2D)g,whichLine,Color.red);
      }
    };
    jp.setBounds(xpos,ypos,size,size);
    jp.setBorder(null);
    jp.setOpaque(false);
    jp.setVisible(true);
    centreX = centreY = (size/2)-1;
    // The spoke runs from radius out to radius plus length, so its outer end is exactly centreX
    // from the centre and stays inside the panel.
    radius = centreX-length;
    delta = Math.toRadians(height);
    jp.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.isControlDown()) Close();
        else {
          if (t==null) Start();
          else Stop();
        }
      }
    });
    c.add(jp);
    Start();
    return;
  }

  public void Close() {
    Stop();
    parent.remove(jp);
    parent.doLayout();
    parent.repaint();
    jp = null;
    return;
  }

  public void DrawLine(Graphics2D g, int ct, Color colour) {
    g.setStroke(stroke);
    g.translate(centreX,centreY);
    // Spokes sit 30 degrees apart. ct 0 gives theta 90, so with x from sine and y from cosine it
    // points right, and ct 3 points down.
    theta = Math.toRadians(90-(30*ct));
    Ar = radius * Math.sqrt(1+(Math.sin(delta)*Math.sin(delta)));
    Ax = Ar * Math.sin(theta-delta);
    Ay = Ar * Math.cos(theta-delta);
    Bx = Ax + (length*Math.sin(theta));
    By = Ay + (length*Math.cos(theta));
    Cx = Ar * Math.sin(theta+delta);
    Cy = Ar * Math.cos(theta+delta);
    Dx = Cx + (length*Math.sin(theta));
    Dy = Cy + (length*Math.cos(theta));
    g.setColor(colour);
    g.drawLine(Math.round((float)Ax),Math.round((float)Ay),Math.round((float)Bx),Math.round((float)By));
    // Undoes the translate so the next spoke and the panel's other painting use the original
    // origin.
    g.translate(-centreX,-centreY);
  }

  public void Start() {
    if (t!=null && t.isAlive()) return;
    else {
      t = new Thread() {
        public void run() {
          while (!done) {
            jp.repaint();
            try {
              sleep(200);
            }
            catch (Exception e) {break;}
          }
        }
      };
      t.start();
    }
  }

  public void Stop() {
    done = true;
    // Interrupting wakes the thread from sleep, and its catch ends the loop.
    if (t!=null) t.interrupt();
    t = null;
  }

}
