/*
 * Provides a horizontal strip of tab buttons that can be scrolled with arrow buttons and reordered
 * by drag and drop. Buttons from AddTab go into topPanel, which a BoxLayout lays out left to right
 * inside a scroll pane with no scroll bars. The west and east arrows shift the viewport by 100
 * pixels, and paint shows each arrow only while the strip can scroll that way. Dragging a tab
 * hands it to its own TabOrder handler, and dropping it on another tab moves it to that tab's
 * position. The shared motion listener and the currentComponent and dragComponent fields keep a
 * red border on the tab under the pointer.
 */
package TabPanels;

import Common.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicArrowButton;

public class TabSet extends JTextArea implements Serializable
{
  JTextArea topPanel;
  JLabel tabLabel;
  BoxLayout bl;
  JButton west;
  JButton east;
  JScrollPane jsp;
  JButton b;
  int tabWidth;
  int tabHeight;
  TabSet thisTabSet;
  
  JComponent currentComponent = null; // Button to drag
  /**
   * Set to the same tab as currentComponent when a drag starts. While the two are equal,
   * mouseMoved leaves the highlight where it is. importData clears currentComponent, so the next
   * move highlights again.
   */
  JComponent dragComponent;
  Border oldBorder = BorderFactory.createEtchedBorder();
  Border selectedBorder = BorderFactory.createLineBorder(Color.red);
  boolean mouseDown = true;
  /**
   * One instance is shared by every tab that AddTab creates, so the highlight state lives in the
   * enclosing fields rather than in each button.
   */
  MouseMotionListener motionListener = new MouseMotionAdapter()
  {
    int ct = 0;
    public void mouseDragged(MouseEvent me)
    {
      dragComponent = currentComponent = ((JComponent) me.getSource());
      // exportAsDrag goes through the dragged tab's own TabOrder, whose createTransferable
      // supplies that tab as the data.
      currentComponent.getTransferHandler().exportAsDrag(currentComponent, me,
          TransferHandler.MOVE);
    }
    //Handles the selected button
    public void mouseMoved(MouseEvent me)
    {
      JComponent c = ((JComponent) me.getSource());
      if(c != currentComponent)
      {
        // The highlight follows the pointer only while no drag is pending. The previous tab gets
        // its etched border back, and c becomes current.
        if(dragComponent != currentComponent)
        {
          if(currentComponent != null)
            currentComponent.setBorder(oldBorder); // Revert last button
          currentComponent = c;
        }
        if(currentComponent != dragComponent) // Selecting new button?
          currentComponent.setBorder(selectedBorder);
      }
    }
  };
  MouseInputListener selectedComponent = new MouseInputAdapter()
  {
    int ct = 0;
    public void mouseEntered(MouseEvent me)
    {
      try
      {
        if(mouseDown)
        {
          currentComponent = (JComponent) me.getSource();
          currentComponent.setBorder(selectedBorder);
        }
      }
      catch(Exception e)
      {
      }
    }
    public void mouseExited(MouseEvent me)
    {
      try
      {
        if(mouseDown)
          ((JComponent) me.getSource()).setBorder(oldBorder);
        currentComponent = null;
      }
      catch(Exception e)
      {
      }
    }
    public void mousePressed(MouseEvent me)
    {
      mouseDown = true;
      currentComponent = (JComponent) me.getSource();
      currentComponent.setBorder(selectedBorder);
    }
    public void mouseReleased(MouseEvent me)
    {
      mouseDown = false;
      if(currentComponent != null)
        currentComponent.setBorder(oldBorder);
    }
  };
  JComponent parent;
  
  public TabSet(JComponent parent, int width, int height)
  {
    setLayout(new BorderLayout());
    thisTabSet = this;
    this.parent = parent;
    topPanel = new JTextArea();
    bl = new BoxLayout(topPanel, BoxLayout.X_AXIS);
    topPanel.setLayout(bl);
    topPanel.setBorder(null);
    jsp = new JScrollPane(topPanel);
    jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    setPreferredSize(new Dimension(width, height));
    west = new BasicArrowButton(SwingConstants.WEST)
    {
      public void fireActionPerformed(ActionEvent ae)
      {
        // Steps 100 pixels left, clamped at 0. For example, a view at x = 60 goes to max(0, -40) =
        // 0.
        jsp.getViewport().setViewPosition(new Point(Math.max(0, jsp.getViewport().getViewPosition().x - 100), 0));
      }
    };
    east = new BasicArrowButton(SwingConstants.EAST)
    {
      public void fireActionPerformed(ActionEvent ae)
      {
        // The furthest scroll is the strip width less the visible width. For example, with
        // topPanel 600 and jsp 400, maxpos is 200, and a view at 150 moves to min(200, 250) = 200.
        int maxpos = topPanel.getWidth() - jsp.getWidth();
        jsp.getViewport().setViewPosition(new Point(Math.min(maxpos, jsp.getViewport().getViewPosition().x + 100), 0));
      }
    };
    add(west, BorderLayout.WEST);
    add(east, BorderLayout.EAST);
    add(jsp, BorderLayout.CENTER);
  }
  
  public void AddTab(String name, int tabWidth, int tabHeight, ActionListener al)
  {
    // Each call appends a new button at the right end of topPanel; b keeps only the latest one.
    b = new JButton(name)
    {
      public void setSelected(boolean selected)
      {
        if(selected)
          setForeground(Color.red);
        else
        setBackground(Color.black);
      }
    };
    b.setBorder(BorderFactory.createEtchedBorder());
    b.setFont(Constants.menuFont);
    b.addActionListener(al);
    b.addMouseMotionListener(motionListener);
    // Each tab gets its own handler, so the transferable it exports always carries that same
    // button.
    b.setTransferHandler(new TabOrder(b));
    topPanel.add(b);
  }
  
  /**
   * tabno is a current position in topPanel, so after a drag it counts in the new order. -1 leaves
   * every tab black, and any value from 0 up must be below the tab count.
   */
  public void SetSelectedTab(int tabno)
  {
    for(int ct = 0; ct < topPanel.getComponentCount(); ct++)
      topPanel.getComponent(ct).setForeground(Color.black);
    if(tabno > -1)
      topPanel.getComponent(tabno).setForeground(Color.red);
  }
  
  public void paint(Graphics g)
  {
    // Hidden at the left edge. The east arrow below stays visible while the view is short of the
    // furthest scroll, which is topPanel width minus jsp width.
    if(jsp.getViewport().getViewPosition().x == 0)
      west.setVisible(false);
    else
      west.setVisible(true);
    if(jsp.getViewport().getViewPosition().x < (topPanel.getWidth() - jsp.getWidth()))
      east.setVisible(true);
    else
      east.setVisible(false);
    super.paint(g);
    // The width follows the parent on every paint. For example, a parent 800 wide with this strip
    // at x = 10 gives 787.
    setSize(getParent().getWidth() - getX() - 3, getHeight());
  }
  
  /**
   * Serves as both the transfer handler of one tab and the transferable it exports. Only MOVE
   * drags are offered, and only this class's single flavor is accepted.
   */
  class TabOrder extends TransferHandler implements Transferable
  {
    final DataFlavor[] flavors = {new DataFlavor(Object.class, "TabSet")};
    public JButton button;
    public JButton transferData;
    public TabOrder(JButton button)
    {
      this.button = button;
    }
    public int getSourceActions(JComponent c)
    {
      return MOVE;
    }
    public boolean canImport(JComponent comp, DataFlavor[] flavor)
    {
      // Only the first offered flavor is checked.
      if(isDataFlavorSupported(flavor[0]))
        return true;
      return false;
    }
    public Transferable createTransferable(JComponent comp)
    {
      transferData = button;
      return (Transferable) this;
    }
    public boolean importData(TransferHandler.TransferSupport support)
    {
      // dest is the tab under the drop. src comes from the dragged tab's handler.
      JButton dest = (JButton) support.getComponent();
      try
      {
        JButton src = (JButton) support.getTransferable().getTransferData(flavors[0]);
        topPanel.getComponentZOrder(src);
        int destpos = topPanel.getComponentZOrder(dest);
        getGraphics().clearRect(src.getX(), src.getY(), src.getWidth(), src.getHeight()); // Un-paint source tab
        // Moves src to dest's index in topPanel, and the BoxLayout follows that order. For
        // example, with A B C D, dropping A on C (index 2) gives B C A D, and dropping D on B
        // (index 1) gives A D B C.
        topPanel.setComponentZOrder(src, destpos);
        topPanel.validate();
        currentComponent = null;
        mouseDown = false;
        return true;
      }
      catch(Exception e)
      {
        // Any exception while reading the transferable or reordering makes the drop report
        // failure.
        return false;
      }
    }
    public Object getTransferData(DataFlavor flavor)
    {
      return transferData;
    }
    public DataFlavor[] getTransferDataFlavors()
    {
      return flavors;
    }
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return flavors[0].equals(flavor);
    }
  }
}
