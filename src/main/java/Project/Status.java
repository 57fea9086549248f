/*
 * Shows a borderless window at the left of the screen holding five stacked text fields; each is a
 * message slot that Message fills by index. The window is made visible when constructed and again
 * by Show.
 */
package Project;

import javax.swing.JTextField;
import javax.swing.JWindow;

public class Status {
    
    Project_2 thisProject;
    // This gives the user a short message on what is currently happening
    JWindow wdw = new JWindow();
    /**
     * Message indexes this array directly, so mn must be 0 to 4. Each field is 120 pixels high,
     * and together they fill the window's 600.
     */
    JTextField jtf[] = new JTextField[5];

    public Status(Project_2 proj) {
        thisProject=proj;
        wdw.setBounds(0, 10, 200, 600);
        wdw.setLayout(null);
        for (int ct=0;ct<5;ct++) {
            jtf[ct] = new JTextField();
            jtf[ct].setBounds(0,(ct*120),200,120);
            wdw.add(jtf[ct]);
        }
        wdw.setVisible(true);
    }
    
    
    public void Show() {
        wdw.setVisible(true);
    }
 
    
    public void Message(int mn,String message) {
        jtf[mn].setText(message);
    }
    
}
