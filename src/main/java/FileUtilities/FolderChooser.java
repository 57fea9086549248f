/*
 * Turns JFileChooser into a folder picker whose approve button accepts the folder shown or typed
 * in the name field. On first use, showDialog finds the New Folder and approve buttons by their
 * text. FindButtons swaps the approve listener, and setCurrentDirectory hides New Folder in
 * folders that cannot be written.
 */
package FileUtilities;

import Common.LMessage;
import Common.Utilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class FolderChooser extends JFileChooser{
  JButton newFolder = null;
  JButton selectButton;
  boolean inited = false;
  JFileChooser thisChooser = this;

public int showDialog(Component parent, String approveButtonText){
  // Set before FindButtons, which finds the approve button by this text.
  setApproveButtonText(approveButtonText);
  if (!inited){
    FindButtons();
    inited = true;
  }
  return super.showDialog(parent, approveButtonText);
}

public void setCurrentDirectory(File dir){
  // JFileChooser's constructor can call this override before field initializers run, so
  // thisChooser is set here and newFolder may still be null.
  thisChooser = this;
  super.setCurrentDirectory(dir);
  if (dir != null && isVisible() && newFolder != null)
    newFolder.setVisible(Files.isWritable(FileSystems.getDefault().getPath(dir.getAbsolutePath())));
}

public void FindButtons(){
  newFolder = (JButton)FindButton(thisChooser, "New Folder");
  selectButton = (JButton)FindButton(thisChooser, getApproveButtonText());
  if (selectButton != null){
    // Existing listeners are removed so only the handler below approves.
    Utilities.RemoveButtonActionListeners(selectButton);
    selectButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        String name = ((BasicFileChooserUI)getUI()).getFileName();   // the folder shown or typed in the name field
        File f = name == null ? null : new File(name);
        // An empty name keeps the current selection; a relative name is resolved against the
        // current directory.
        if (f != null && name.length() > 0) setSelectedFile(f.isAbsolute() ? f : new File(getCurrentDirectory(), name));
        approveSelection();
      }
    });
  }
}

public Component FindButton(JComponent parent, String text){
  try{
    Component found;
    Component[] toSearch = parent.getComponents();
    for (Component c : toSearch){
      // The class must match exactly, so JButton subclasses are not returned; the search is
      // depth-first and returns the first hit.
      if (c.getClass() == JButton.class)
        if (((JButton)c).getText().equals(text))
          return c;
      found = FindButton((JComponent)c, text);
      if (found != null)
        return found;
    }
  }catch(Exception e){};
  return null;
}
public void initUI(JComponent c){
  try{
    new BasicFileChooserUI(this); // try to create new UI
    // The approve handler casts getUI() to BasicFileChooserUI, which this installs.
    ComponentUI newUI = BasicFileChooserUI.createUI(c);
    setUI(newUI);
    }
    catch (Exception e){
      LMessage.ExceptionError("FileUtilities.initUI", e);
    }
}

}
