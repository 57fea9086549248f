/*
 * Builds a zip archive from a file or folder tree, doing all the work synchronously inside the
 * constructor once the destination's parent folder passes a write check. run opens the output
 * stream and hands the source path to AddEntry, which walks directories recursively and stores
 * each file under a path with the root prefix cut off. AddEntry and GetSize share IsExcluded to
 * skip paths by suffix, and the two labels get progress text when status is set. result tells
 * whether every file was stored, and isRunning is true only while run executes.
 */
package FileUtilities;

import Common.LMessage;

import GUI.GUI_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;

public class CreateZipFile {
  ZipOutputStream zipout;
  int bufferLength = 8192;
  byte[] buffer = new byte[bufferLength];
  public boolean result = false;
  public boolean isRunning;
  public String pathToZip;
  public String zipFileName;
  public String root;
  public Object[] excludeFromZip = null;
  long toPut = 0;
  long amountPut = 0;
  JLabel status;
  JLabel subStatus;

  public CreateZipFile(String source, String dest, String rootPath, Object[] exclude, JLabel status, JLabel subStatus){
    // If this check fails, nothing is zipped, result stays false and isRunning is never set.
    if (!FileUtilities_2.IsWritable(FileUtilities_2.GetParentPath(dest))){
      LMessage.Inform(GUI_2.GetTopMostContainer(status), String.format("You do not have WRITE permissions to folder '%s'", FileUtilities_2.GetParentPath(dest)));
      return;
    }
    pathToZip = source;
    zipFileName = dest;
    root = rootPath;
    // An empty list is left as null so IsExcluded returns false at once.
    if (exclude.length > 0)
      excludeFromZip = exclude;
    this.status = status;
    this.subStatus = subStatus;
    isRunning = true;
    run();
  }
  public CreateZipFile(String source, String dest, String rootPath, JLabel status, JLabel subStatus){
    if (!FileUtilities_2.IsWritable(FileUtilities_2.GetParentPath(dest))){
      LMessage.Inform(status, String.format("You do not have WRITE permissions to folder '%s'", FileUtilities_2.GetParentPath(dest)));
      return;
    }
    pathToZip = source;
    zipFileName = dest;
    root = rootPath;
    this.status=status;
    this.subStatus = subStatus;
    isRunning = true;
    run();
  }
  public void run(){
    try{
      if (status != null){
        GUI_2.SetText(status, "Zipping '"+zipFileName+"'");
        toPut = GetSize(pathToZip);
      }
      else
       GUI_2.SetText(status, "Backing up " + zipFileName);
      FileOutputStream fo = new FileOutputStream(zipFileName);
      zipout = new ZipOutputStream(fo);
      // AddEntry returns false on the first file that fails with an IOException; other exceptions
      // fall to the catch below and leave result false.
      result = AddEntry(pathToZip);
      zipout.close();
      fo.close();
    }
    catch(Exception e){
      LMessage.ExceptionError("Failed to Create Backup File to Email<br>Check that the Backup Folder is 'writable'", e, true);
    }
    finally{
      if (status != null){
        GUI_2.SetText(status, "");
        GUI_2.SetText(subStatus, "");
      }
    }
    isRunning = false;
  }
  boolean AddEntry(String pathname){
    File f = new File(pathname);
    String entryPath;
    // Excluded paths count as success, so they are skipped without stopping the archive.
    if (IsExcluded(pathname))
      return true;
    Thread.yield();
    // Directories get no entry of their own, so an empty folder leaves nothing in the archive.
    if (f.isDirectory()){
      File[] list = f.listFiles();
      for (int ct=0; ct<list.length; ct++){
        if (!AddEntry(list[ct].getAbsolutePath()))
          return false;
      }
      return true;
    }
    try{
      if (status != null)
        GUI_2.SetText(subStatus, "Storing '"+FileUtilities_2.GetPathFilename(pathname)+"'");
      // Everything up to and including the first occurrence of root is cut off: with root C:/data/
      // and path C:/data/proj/a.txt the entry is proj/a.txt.
      if (root != ""){
        int pos = pathname.indexOf(root);
        if (pos > -1)
          entryPath = pathname.substring(pos + root.length());
        else
          entryPath = pathname; // root is not part of the path
      }
      else
        entryPath = pathname;
      ZipEntry entry = new ZipEntry(entryPath);
      zipout.putNextEntry(entry);
      FileInputStream fi = new FileInputStream(pathname);
      if (fi != null){
        int len;
        while ((len = fi.read(buffer, 0, bufferLength)) != -1){
          Thread.yield();
          zipout.write(buffer, 0, len);
        }
        fi.close();
      }
      zipout.closeEntry();
      return true;
    }
    catch (IOException e){
      return false;
    }
  }
  long GetSize(String pathname){
    File f = new File(pathname);
    long totalSize = 0;
    if (f.isDirectory()){
      // Only directories are tested here, so an excluded file inside an included folder still adds
      // its length.
      if (IsExcluded(f.getAbsolutePath()))
        return 0;
      File[] list = f.listFiles();
      for (int ct=0; ct<list.length; ct++){
        totalSize+=GetSize(list[ct].getAbsolutePath());
      }
    }
    else
      totalSize = f.length();
    return totalSize;
  }
  boolean IsExcluded(String name){
    String exc;
    if (excludeFromZip == null)
      return false;
    for (int ct=0; ct<excludeFromZip.length; ct++){
    try{
      // Backslashes become slashes and both sides are uppercased, so the exclusion /temp or /TEMP
      // matches C:\Proj\Temp; the exclusion strings themselves are not converted from backslashes
      // to slashes.
      name = name.replace("\\", "/");
      name = name.toUpperCase();
      exc = (String)excludeFromZip[ct];
      exc = exc.toUpperCase();
        if (name.endsWith(exc))
          return true;
      }
      catch(Exception e){};
    }
    return false;
  }
}
