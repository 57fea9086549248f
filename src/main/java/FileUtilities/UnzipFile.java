/*
 * Extracts a zip archive into a folder by putting root in front of each entry name. The
 * two-argument constructor extracts every entry as named through GetNextUniversalEntry. The
 * three-argument constructor and Unzip use GetNextEntry, which cuts names down to the part after
 * an ESTDATA8 folder, records projectCode and skips entries holding a .. segment. Each loop pauses
 * 25 ms between entries and stops at the end of the archive or at the first failed entry, which
 * sets result false. GetProjectName reads only the first entry to find the project code.
 */
package FileUtilities;

import Common.LMessage;
import Common.StatusPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipFile{
  ZipInputStream zipin;
  StatusPanel status;
  int bufferLength = 8192;
  byte[] buffer = new byte[bufferLength];
  boolean result = true;
  boolean checkProjectInUse = true;
  int getCount;
  int gotCount;
  public String zipFileName;
  public String root;
  public String projectCode;
  public UnzipFile(String fileName) {
    zipFileName = fileName;
  }
  public UnzipFile(String fileName, String rootPath){
    zipFileName=fileName;
    root = rootPath;
    try{
      // status is never assigned in this constructor, so no notice is shown.
      if (status != null)
        status.Notify("Unzipping '"+zipFileName+"'");
      int ct = 0;
      File f = new File(zipFileName);
      FileInputStream in = new FileInputStream(f);
      zipin = new ZipInputStream(in);
      while (GetNextUniversalEntry()){
        try{
          Thread.currentThread();
          Thread.sleep(25);
        }
        catch(InterruptedException ie){
        }
      }
      zipin.close();
      in.close();
    }
    catch(java.io.IOException e){
    }
  }
  public UnzipFile(String fileName, String rootPath, StatusPanel sp){
    zipFileName=fileName;
    root = rootPath;
    status=sp;
    try{
      if (status != null)
        status.Notify("Unzipping '"+zipFileName+"'");
      int ct = 0;
      File f = new File(zipFileName);
      FileInputStream in = new FileInputStream(f);
      zipin = new ZipInputStream(in);
      while (GetNextEntry()){
        try{
          Thread.currentThread();
          Thread.sleep(25);
        }
        catch(InterruptedException ie){
        }
      }
      zipin.close();
      in.close();
    }
    catch(java.io.IOException e){
    }
  }
  public void Unzip(String rootPath, StatusPanel sp){
    root = rootPath;
    status=sp;
    try{
      if (status != null)
        status.Notify("Unzipping '"+zipFileName+"'");
      int ct = 0;
      File f = new File(zipFileName);
      FileInputStream in = new FileInputStream(f);
      zipin = new ZipInputStream(in);
      while (GetNextEntry()){
        try{
          Thread.currentThread();
          Thread.sleep(25);
        }
        catch(InterruptedException ie){
        }
      }
      zipin.close();
      in.close();
    }
    catch(IOException e){
    }
  }
  boolean GetNextEntry(){
    try{
      ZipEntry entry;
      String entryName;
      String filename;
      entry = zipin.getNextEntry();
      int len;
      if (entry == null)
        return false;
      entryName = entry.getName();
      int pos = entryName.toUpperCase().indexOf("ESTDATA8");
      if (pos>-1){
        // The 9 skips the eight letters of ESTDATA8 plus one separator: X/EstData8/ABC.DIR/f.dat
        // becomes ABC.DIR/f.dat and, if no code is set yet, projectCode becomes ABC.
        entryName = entryName.substring(pos+9);
        if (projectCode == null && entryName.toUpperCase().indexOf(".DIR") > -1)
          projectCode = entryName.substring(0, entryName.toUpperCase().indexOf(".DIR"));
      }
      // root is joined without a separator, so it must end with one: root /tmp/out/ and entry
      // a/b.txt give /tmp/out/a/b.txt.
      filename = root + entryName.replace("\\", "/");
      // Wrapping the name in slashes catches .. at the start, middle or end, as in ../a, a/../b or
      // a/..; such entries are skipped and extraction goes on.
      if (("/" + entryName.replace("\\", "/") + "/").contains("/../")){
        zipin.closeEntry();
        return true;
      }
      File f = new File(filename);
      // Directory entries end with a slash and create nothing; folders are made from each file's
      // parent instead.
      if (!filename.endsWith("/")){
        f.getAbsolutePath();
        f.getParentFile().mkdirs();
        FileOutputStream fo = new FileOutputStream(filename);
        if (fo != null){
          while ((len = zipin.read(buffer,0,bufferLength)) != -1)
            fo.write(buffer, 0, len);
          fo.close();
        }
        else
          result = false;
      }
      zipin.closeEntry();
      return true;
    }
    catch(Exception e){
      // Any failure is reported once, sets result false and returns false, which ends the
      // extraction loop.
      LMessage.Inform(null, "UnZip Failed<br>Either 'zip' file is Corrupt OR possibly Project Folder is READ ONLY");
      result = false;
      return false;
    }
  }
  boolean GetNextUniversalEntry(){
    try{
      ZipEntry entry;
      String entryName;
      String filename;
      entry = zipin.getNextEntry();
      int len;
      if (entry == null)
        return false;
      entryName = entry.getName();
      // Entry names are used unchanged apart from separators.
      filename = root + entryName.replace("\\", "/");
      File f = new File(filename);
      if (!filename.endsWith("/")){
        f.getAbsolutePath();
        f.getParentFile().mkdirs();
        FileOutputStream fo = new FileOutputStream(filename);
        if (fo != null){
          while ((len = zipin.read(buffer,0,bufferLength)) != -1)
            fo.write(buffer, 0, len);
          fo.close();
        }
        else
          result = false;
      }
      zipin.closeEntry();
      return true;
    }
    catch(Exception e){
      LMessage.Inform(null, "UnZip Failed<br>Either 'zip' file is Corrupt OR possibly Project Folder is READ ONLY");
      result = false;
      return false;
    }
  }
   public String GetProjectName(){
     try{
       int ct = 0;
       File f = new File(zipFileName);
       FileInputStream in = new FileInputStream(f);
       zipin = new ZipInputStream(in);
       ZipEntry entry;
       String entryName;
       // Only the first entry is examined, so the project code must appear in it.
       entry = zipin.getNextEntry();
       if (entry == null)
         return "";
       entryName = entry.getName();
       int pos = entryName.toUpperCase().indexOf("ESTDATA8");
       if (pos>-1)
         entryName = entryName.substring(pos+9);
       int dirPos = entryName.toUpperCase().indexOf(".DIR");
       if (dirPos > -1)
         projectCode = entryName.substring(0, dirPos);
       zipin.close();
       in.close();
       // Returns an empty string for an empty archive, a first entry without .DIR or a read error;
       // a found code is also stored in projectCode.
       return dirPos > -1 ? projectCode : "";
     }
     catch(java.io.IOException e){
       return "";
     }
   }
}
