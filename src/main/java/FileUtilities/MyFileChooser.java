/*
 * Wraps a file chooser in its own modal dialog that lists folders plus files matching a list of
 * name suffixes. The caller builds it and may add a Delete strip or rename and remove buttons
 * found by their text. Show(true) then blocks until approveSelection or cancelSelection disposes
 * the dialog. The chosen path is left in selectedFile, and SetChangeFolders can pin browsing to
 * the initial folder.
 */
package FileUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MyFileChooser extends JFileChooser {
  public JDialog dlg;
  public Vector suffixList = new Vector();
  public Component parent;
  public int cancelIndex;
  public JButton delete = null;
  public boolean firstFile = false;
  public boolean changeFolders = true;
  public String initialFolder;
  public String selectedFile = null;

  public MyFileChooser(Component p, String folder, String suffix) {
    initialFolder = folder;
    setCurrentDirectory(new File(initialFolder));
    parent = p;
    suffixList.add(suffix);
    setApproveButtonText("Select");
    // A null owner with modal set to true makes Show(true) block the caller until the dialog is
    // disposed.
    dlg = new JDialog((JFrame)null, true);
    dlg.setSize(600, 600);
    dlg.setLayout(new BorderLayout());
    dlg.add(this, BorderLayout.CENTER);
    dlg.setLocationRelativeTo(parent);
  }
  public boolean accept(File f){
    int ct = 0;

    // Folders are always listed so the user can move between them.
    if (f.isDirectory()){
      if (delete != null)
        delete.setEnabled(false);
      return true;
    }
    while (ct < suffixList.size()){
      String match = (String)suffixList.get(ct);
      if (match.equals("*"))
        return true;
      // Only the file name is uppercased, so suffixes must be uppercase to match: .TXT accepts
      // notes.txt, .txt accepts nothing, and a * entry accepts every file.
      if (f.getName().toUpperCase().endsWith(match)){
        if (delete != null)
          delete.setEnabled(true);
        // The first matching file seen is selected once; later matches leave the selection alone.
        if (!firstFile){
          setSelectedFile(f);
          firstFile = true;
        }
        return true;
      }
      ct ++;
    }
    return false;
  }
  public void approveSelection(){
    // Closes the dialog directly, so callers read selectedFile after Show(true) returns.
    selectedFile = getSelectedFile().getAbsolutePath();
    dlg.dispose();
  }
  public void AddDeleteButton(boolean filesOnly){
    JPanel jp = new JPanel(new BorderLayout());
    JPanel fp = new JPanel();
    JButton delete = new JButton("Delete");
    delete.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        FileUtilities_2.DeleteFile(getSelectedFile().getAbsolutePath());
        rescanCurrentDirectory();
      }
    });
    // In the SOUTH slot the layout stretches the width, so only the 25-pixel height counts.
    jp.setPreferredSize(new Dimension(0,25));
    fp.add(delete);
    jp.add(fp, BorderLayout.EAST);
    dlg.add(jp, BorderLayout.SOUTH);
  }
  public JButton CreateButton(String name){
     JButton jb = new JButton(name);
     return jb;
  }

  public void cancelSelection(){
    // Clearing the selection makes GetSelectedFile return null after a cancel.
    setSelectedFile(null);
    super.cancelSelection();
    dlg.dispose();
  }
  public JButton FindButton(String name){
    return FindButton((JComponent)dlg.getContentPane(), name);
  }
  public JButton FindButton(JComponent parent, String name){
    Component[] comps;
    JButton jb;
    try{
      comps = parent.getComponents();
      for (int compct=0; compct<comps.length; compct++){
        // Matching ignores case; other children are searched recursively, and those that are not
        // JComponents are skipped by the inner catch.
        if(comps[compct].getClass() == JButton.class){
          if (((JButton)comps[compct]).getText().toUpperCase().equals(name.toUpperCase()))
            return (JButton)comps[compct];
        }
        else{
          try{
            jb = FindButton((JComponent)comps[compct], name);
            if (jb != null)
              return jb;
          }
          catch(Exception ee){}
        }
      }
    }
    catch (Exception e){
      return null;
    }
    return null;
  }
  public String GetSelectedFile(){
    if (getSelectedFile() != null)
      return  getSelectedFile().getAbsolutePath();
    else
      return null;
  }
  public void setCurrentDirectory(File f){
    try{
      // With changeFolders false only the initial folder is accepted; any exception, such as a
      // null f, leaves the directory unchanged.
      if (changeFolders || f.getAbsolutePath().equals(initialFolder))
        super.setCurrentDirectory(f);
    }
    catch(Exception e){}
  }
  public boolean RenameButton(String currentname, String newname){
    JButton jb = FindButton((JComponent)dlg.getContentPane(), currentname);
    if (jb != null) {
      jb.setText(newname);
      return true;
    }
    return false;
  }
  public boolean RemoveButton(String currentname){
    JButton jb = FindButton((JComponent)dlg.getContentPane(), currentname);
    if (jb != null) {
      jb.getParent().remove(jb);
      return true;
    }
    return false;
  }
  public void ReScan(){}
  public void SetChangeFolders(boolean b){
    changeFolders = b;
  }
  public void Show(boolean mode){
    dlg.setVisible(mode);
  }

}
