package Dialogs;

import Common.Constants;

import FileUtilities.FileUtilities_2;

import General.Global;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A modal dialog that shows itself from the constructor, so construction returns only after it is
 * disposed. result is true only after Install. Not Now, Next Session, Ignore and closing the
 * window all leave it false.
 */
public class UpdateAvailableNotification 
	extends 
		JDialog {
	
	public boolean result = false;

	private JButton ignoreUpdate;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JEditorPane releaseNotes;

public UpdateAvailableNotification () {
setModal (true);
initComponents ();
	openURL (releaseNotes,
			"http://updates.example/EstimatorVJ/VJUpdates/Extras/Release%20Notes.html");

// A clicked link loads into the same pane, and openURL reports its own load failures.
releaseNotes.addHyperlinkListener(new HyperlinkListener() {
	   public void hyperlinkUpdate(HyperlinkEvent he) {
		   try {
		      HyperlinkEvent.EventType type = he.getEventType();
		      if (type == HyperlinkEvent.EventType.ACTIVATED) {
		    	  openURL (releaseNotes, he.getURL().toExternalForm());
		      }
		   }
		   catch (Exception ee) {
			   int x = 0;
		   }
		}    	   
	   });
setLocationRelativeTo (Global.mainWindow);
setVisible (true);
}

private void initComponents () {
jLabel1 = new JLabel ();
jPanel1 = new JPanel ();
jButton1 = new JButton ();
jButton2 = new JButton ();
jButton3 = new JButton ();
ignoreUpdate = new JButton ();
jScrollPane1 = new JScrollPane ();
releaseNotes = new JEditorPane ();

setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
setTitle("EstimatorVJ Update Available");
setPreferredSize(new Dimension(680, 710));

jLabel1.setFont(new Font("Arial", 0, 18)); // NOI18N
jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
jLabel1.setText(
		"<html><p><span style=\"color: #000099;\">The following</span> <span style=\"color: #3333ff;\">Estimator"
		+ "</span><span\n"
		+ "        style=\"color: red;\">VJ</span>\n"
		+ "      <span style=\"color: #000099;\">Update is available to <span style=\"color: #cc0000;\">Install</span></span></p></html>");
jLabel1.setPreferredSize(new Dimension(437, 60));
// "First", "Last" and "Center" are BorderLayout positions: the heading on top, the buttons at the
// bottom, and the notes filling the rest.
getContentPane().add(jLabel1, "First");

jPanel1.setPreferredSize(new Dimension(0, 30));

jButton1.setText("Install");
jButton1.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        jButton1ActionPerformed(evt);
    }
});

jButton2.setText("Not Now");
jButton2.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        jButton2ActionPerformed(evt);
    }
});

jButton3.setText("Next Session");
jButton3.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        jButton3ActionPerformed(evt);
    }
});

ignoreUpdate.setText("Ignore this Update");
ignoreUpdate.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        ignoreUpdateActionPerformed(evt);
    }
});

GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
jPanel1.setLayout(jPanel1Layout);
// The stretchable gap (264 preferred, up to Short.MAX_VALUE) keeps Ignore and Next Session on the
// left and pushes Not Now and Install to the right edge.
jPanel1Layout.setHorizontalGroup(
    jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
        .addComponent(ignoreUpdate)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 264, Short.MAX_VALUE)
        .addComponent(jButton2)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jButton1)
        .addContainerGap())
);
jPanel1Layout.setVerticalGroup(
    jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    .addGroup(jPanel1Layout.createSequentialGroup()
        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(jButton1)
            .addComponent(jButton2)
            .addComponent(jButton3)
            .addComponent(ignoreUpdate))
        .addGap(0, 1, Short.MAX_VALUE))
);

getContentPane().add(jPanel1, "Last");

releaseNotes.setEditable(false);
releaseNotes.setContentType("text/html");
jScrollPane1.setViewportView(releaseNotes);

getContentPane().add(jScrollPane1, "Center");
pack();
}

private void jButton1ActionPerformed (ActionEvent evt) {
result = true;
dispose ();
}

private void jButton2ActionPerformed (ActionEvent evt) {
	result = false;
dispose ();
}

private void jButton3ActionPerformed (ActionEvent evt) {
// Turns off update checks through the shared flag without recording a choice in result.
Constants.checkForUpdates = false;
dispose ();
}

private void ignoreUpdateActionPerformed (ActionEvent evt) {
	// Ignoring removes the ready-to-install marker and stamps both update files with the current
	// time.
	FileUtilities_2.DeleteFile ("Updates/UpdatesReadyToInstall");
	FileUtilities_2.SetLastModified ("Updates/ForceUpdate.txt", System.currentTimeMillis ());
	FileUtilities_2.SetLastModified ("Updates/LastUpdate.txt", System.currentTimeMillis ());
dispose ();
}

protected void openURL (JEditorPane thePane, String urlString) {
    // Empty and literal "null" strings are skipped. A bad URL or a failed load shows a message
    // instead of throwing.
    if (urlString.equals ("") || urlString.equals ("null"))
        return;
    try {
        URL url= new URL (urlString);
        thePane.setPage (url);
    } catch (Exception e) {
        JOptionPane.showMessageDialog (null, "Couldn't open " + urlString);
    }
}

}
