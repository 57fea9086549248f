/*
 * A horizontal strip of fixed-size label tabs that scrolls one tab at a time with arrow buttons at
 * each end and lets the user swap two tabs by dragging. Tabs are placed by absolute position in a
 * null-layout buttonPanel inside a scroll pane whose scrollbars are turned off, so the arrows are
 * the only way to scroll. A shared mouse listener uses press, enter, exit and release to pick a
 * source and a destination label, then swaps their locations. The scroll pane's overridden paint
 * shows or hides each arrow from the viewport position on every repaint.
 */
package TabPanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicArrowButton;

public class RibbonTab extends JPanel
   {
   JPanel ribbonPanel = new JPanel(new BorderLayout());
   JPanel buttonPanel = new JPanel(null);
   BasicArrowButton west = new BasicArrowButton(BasicArrowButton.WEST);
   BasicArrowButton east = new BasicArrowButton(BasicArrowButton.EAST);
   JScrollPane jsp;
   /**
    * source is the label that was pressed, and destination is the label under the pointer while
    * the button is held.
    */
   JComponent source = null, destination = null, currentComponent = null, dragComponent;
   Border sourceBorder = BorderFactory.createLineBorder(Color.green);
   Border selectedBorder = BorderFactory.createLineBorder(Color.red);
   /**
    * The border of a new JButton serves as the normal look, and labels get it back after a drag
    * has highlighted them.
    */
   Border unselectedBorder = new JButton().getBorder();
   boolean mouseDown = false;
   Font buttonFont = new Font("Arial", Font.PLAIN, 9);

   MouseListener mouseListener = new MouseAdapter()
      {
      int ct = 0;

      @Override
      public void mousePressed(MouseEvent me)
         {
         mouseDown = true;
         // The cast relies on the listener being attached only to components; both AddTab methods
         // attach it to JLabels.
         source = (JComponent) me.getSource();
         source.setBorder(sourceBorder);
         destination = null;
         }

      @Override
      public void mouseReleased(MouseEvent me)
         {
         mouseDown = false;
         if(source != null) source.setBorder(unselectedBorder);
         if(destination != null) destination.setBorder(unselectedBorder);

         // A swap happens only when the release follows entry into a different label. Swapping
         // locations moves the labels on screen but not their order in buttonPanel, so component
         // indexes still refer to the same labels.
         if (destination != null && source != destination)
            {
            Point src = source.getLocation();
            Point dest = destination.getLocation();
            destination.setLocation(src);
            source.setLocation(dest);
            destination.setBorder(unselectedBorder);
            source.setBorder(unselectedBorder);
            }
         }

      @Override
      public void mouseEntered(MouseEvent me)
         {
         if (mouseDown)
            {
            destination = (JComponent) me.getSource();
            destination.setBorder(selectedBorder);
            }
         }

      @Override
      public void mouseExited(MouseEvent me)
         {
         // Leaving the destination while the button is still held clears it, so a release outside
         // any tab does not swap.
         if (mouseDown && destination != null)
            {
            destination.setBorder(unselectedBorder);
            destination = null;
            }
         }
      };

   public RibbonTab(int tw, int th)
      {
      super(new BorderLayout());
      setBorder(null);
      west.addActionListener(new ActionListener()
         {

         public void actionPerformed(ActionEvent ae)
            {
            Point curr = jsp.getViewport().getViewPosition();
            // Probes 3 pixels left of the tab at the view position, 2 pixels down, to find the
            // previous tab. At the first tab the probe falls outside the panel and returns
            // nothing, so the width of the current tab is used instead.
            Component previousTab = buttonPanel.getComponentAt(buttonPanel.getComponentAt(curr).getX() - 3, 2);
            int previousTabWidth;
            if(previousTab != null) previousTabWidth = previousTab.getWidth();
            else previousTabWidth = buttonPanel.getComponentAt(curr).getWidth();
            // With 100-wide tabs and the view at 102, the probe at 99 hits the first tab and the
            // view moves to 102 - 100 + 2 = 4. The next press probes at -1, finds nothing, and the
            // clamp stops the view at 0.
            curr.x = Math.max(0, curr.x - previousTabWidth + 2);
            jsp.getViewport().setViewPosition(curr);
            if (curr.x == 0) west.setVisible(false); // hide the left scroll button
            };});


      west.setVisible(false);
      east.addActionListener(new ActionListener()
         {

         public void actionPerformed(ActionEvent ae)
            {
            Point curr = jsp.getViewport().getViewPosition();
            // Probes just past the right edge of the visible area for the next tab and advances by
            // its width plus 2. For example, a 250-wide pane at view 0 with 100-wide tabs probes
            // at 252, hits the tab at 202, and moves the view to 102. Past the last tab nothing is
            // found, and the view moves by 5 pixels.
            Component nextTab = buttonPanel.getComponentAt(curr.x + jsp.getWidth() + 2, 2);
            int nextTabWidth;
            if(nextTab != null) nextTabWidth = nextTab.getWidth() + 2;
            else nextTabWidth = 5;
            curr.x += nextTabWidth;
            jsp.getViewport().setViewPosition(curr);
            if (curr.x > 0) west.setVisible(true);
            };});

      jsp = new JScrollPane(buttonPanel)
         {

         // West shows whenever the view is scrolled away from 0. East shows while the right edge
         // of the view is short of GetWidth(), which is the end of the last tab plus 2.
         @Override
                              public void paint(Graphics g)
            {
            super.paint(g);
            Point curr = jsp.getViewport().getViewPosition();
            if(curr.x == 0) west.setVisible(false); // hide the left scroll button
            else west.setVisible(true);

            if(curr.x + jsp.getWidth() < GetWidth()) east.setVisible(true);
            else east.setVisible(false);
            };};

   jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
   jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
   jsp.setSize(new Dimension(0,th + 2));
   ribbonPanel.add(west, BorderLayout.WEST);
   ribbonPanel.add(jsp, BorderLayout.CENTER);
   ribbonPanel.add(east, BorderLayout.EAST);
   add(ribbonPanel, BorderLayout.NORTH);
   }

   public void AddTab(String name, int width, int height, MouseListener ml)
      {
      JLabel b = TabButton(name, width, height);
      b.addMouseListener(mouseListener);
      // Both the swap listener and the caller's listener receive mouse events on this tab.
      b.addMouseListener(ml);
      // Each tab is placed at its index times the given width plus 2, so tabs of equal width line
      // up end to end. With width 60, the third tab goes at 2 * 60 + 2 = 122.
      b.setLocation((buttonPanel.getComponentCount() * width) + 2,0);
      buttonPanel.add(b);
     // The preferred size grows to the new tab's right edge, so the scroll pane's view covers
     // every tab.
     buttonPanel.setPreferredSize(new Dimension(b.getX() + b.getWidth(), height));
      }

   public void AddTab(String imageFilename, int width, int height)
      {
      // An image tab gets no caller listener, so it only takes part in swapping. Its image is
      // scaled to the tab's width and height.
      Image image = Toolkit.getDefaultToolkit().createImage(imageFilename);
      image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
      JLabel b = new JLabel(new ImageIcon(image));
      b.setSize(new Dimension(width, height));
      b.setLocation((buttonPanel.getComponentCount() * width) + 2, 0);
      buttonPanel.add(b);
      buttonPanel.setPreferredSize(new Dimension(b.getX() + b.getWidth(), height));
      b.addMouseListener(mouseListener);
      }

   public void SetSelectedTab(int tabno)
      {
      // Every tab is reset to black first, so only the given index ends up red, and a negative
      // index leaves all tabs black. The index counts tabs in the order they were added, not their
      // position on screen after swaps.
      for (int ct = 0; ct < buttonPanel.getComponentCount(); ct++) buttonPanel.getComponent(ct).setForeground(Color.black);
      if(tabno > -1) buttonPanel.getComponent(tabno).setForeground(Color.red);
      }

   public JLabel TabButton(String name, int width, int height)
      {
      JLabel b = new JLabel(name);
      b.setFont(buttonFont);
      b.setSize(new Dimension(width, height));
      return b;
      }

   public int GetWidth()
      {
      // At least one tab must have been added, since the last component in buttonPanel supplies
      // the right edge.
      int lastComponent = buttonPanel.getComponentCount() - 1;
      return buttonPanel.getComponent(lastComponent).getX() + buttonPanel.getComponent(lastComponent).getWidth() + 2;
      }
   }
