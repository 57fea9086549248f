/*
 * Opens a frame with a raised-bevel header panel, a split pane in the centre and a bevelled bottom
 * panel; the two panels contain no components. main picks the Nimbus look and feel when it is
 * installed, then shows a new frame on the Swing event thread. Only nwBottomPanel is public for
 * other code to fill.
 */
package SoltaLia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.jdesktop.layout.GroupLayout;

public class NWindow extends JFrame {
 
        /** Creates new form NWindow */
        public NWindow() {
                initComponents();
        }
 
        private void initComponents() {
 
                jPanel1 = new JPanel();
                nwBottomPanel = new JPanel();
                NWSplitPane = new JSplitPane();
 
                // Closing releases this frame only; the JVM exits only once no other windows or
                // non-daemon threads remain.
                setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                setPreferredSize(new Dimension(800, 1200));
                // pack at the end resizes the frame to its preferred 800 by 1200, replacing this
                // size.
                setSize(new Dimension(600, 1000));
 
                 
                // Bevel type 0 is BevelBorder.RAISED, whose 2-pixel insets on each side add to the
                // content size.
                jPanel1.setBorder(BorderFactory.createBevelBorder(0));
                jPanel1.setPreferredSize(new Dimension(0, 100));
 
                GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
                jPanel1.setLayout(jPanel1Layout);
                // An empty group holding one elastic gap: preferred 770 wide, able to shrink to 0
                // or grow without limit. Vertically 96 plus the border's 4 gives the 100 preferred
                // height.
                jPanel1Layout.setHorizontalGroup(
                        jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 770, Short.MAX_VALUE)
                );
                jPanel1Layout.setVerticalGroup(
                        jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 96, Short.MAX_VALUE)
                );
 
                getContentPane().add(jPanel1, BorderLayout.PAGE_START);
 
                 
                nwBottomPanel.setBorder(BorderFactory.createBevelBorder(0));
                nwBottomPanel.setPreferredSize(new Dimension(0, 22));
 
                GroupLayout nwBottomPanelLayout = new GroupLayout(nwBottomPanel);
                nwBottomPanel.setLayout(nwBottomPanelLayout);
                nwBottomPanelLayout.setHorizontalGroup(
                        nwBottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 770, Short.MAX_VALUE)
                );
                // 18 plus the 4 pixels of border gives the 22-pixel preferred height set above.
                nwBottomPanelLayout.setVerticalGroup(
                        nwBottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 18, Short.MAX_VALUE)
                );
 
                getContentPane().add(nwBottomPanel, BorderLayout.PAGE_END);
 
                NWSplitPane.setBorder(BorderFactory.createBevelBorder(0));
                // A divider at 0 gives the left side no width, so the right component fills the
                // centre; the remembered last location is 0 as well.
                NWSplitPane.setDividerLocation(0);
                NWSplitPane.setDividerSize(6);
                NWSplitPane.setLastDividerLocation(0);
                getContentPane().add(NWSplitPane, java.awt.BorderLayout.CENTER);
 
                // Runs after all children are added, so every preferred size counts in the final
                // size.
                pack();
        }
 
        // Variables declaration - do not modify                    
        private JSplitPane NWSplitPane;
        private JPanel jPanel1;
        public JPanel nwBottomPanel;
        // End of variables declaration                  
 
        /**
        * @param args the command line arguments
        */
        public static void main(String args[]) {
                try {
                        // Searches by display name. If Nimbus is not installed the loop ends and
                        // the default look and feel stays.
                        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                                if ("Nimbus".equals(info.getName())) {
                                        UIManager.setLookAndFeel(info.getClassName());
                                        break;
                                }
                        }
                } catch (ClassNotFoundException ex) {
                        // Each failure is logged at SEVERE and startup goes on with the current
                        // look and feel.
                        Logger.getLogger(NWindow.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InstantiationException ex) {
                        Logger.getLogger(NWindow.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                        Logger.getLogger(NWindow.class.getName()).log(Level.SEVERE, null, ex);
                } catch (UnsupportedLookAndFeelException ex) {
                        Logger.getLogger(NWindow.class.getName()).log(Level.SEVERE, null, ex);
                }
 
                /* Create and display the form */
                EventQueue.invokeLater(new Runnable() {
                        // Runs on the event dispatch thread because of invokeLater, as Swing
                        // requires for creating and showing components.
                        public void run() {
                                new NWindow().setVisible(true);
                        }
                });
        }
 
}
