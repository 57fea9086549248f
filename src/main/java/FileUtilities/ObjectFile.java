/*
 * Stores a sequence of Java-serialized objects in one file, compressed with deflate on write.
 * Open, or the two-argument constructor, must run before any Read or Write. The write flag it
 * records tells Close which stream chain to shut. Reading tries the compressed chain first and
 * falls back to a plain object stream, so uncompressed files also load. success starts true and,
 * once any step fails, stays false for the life of the object.
 */
package FileUtilities;

import Common.LMessage;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ObjectFile{
  public FileOutputStream fos;
  public FileInputStream fis;
  public DeflaterOutputStream dfos;
  public InflaterInputStream ifis;
  private BufferedInputStream bis;
  public ObjectOutputStream oos;
  public ObjectInputStream ois;
  public boolean write;
  public boolean success = true;
  public boolean writeMode = true;
  public boolean readOnlyMode = false;
  public String filename;


  public ObjectFile(String name){
    filename = name;
  }
  public ObjectFile(String name, boolean mode){
    filename = name;
    Open(mode);
  }
  public boolean Close(){
    try{
    // Outer streams are closed first so buffered and compressed data reaches the file.
    if (write){
      oos.flush();
      oos.close();
      dfos.close();
      fos.close();
    }
    else{
      ois.close();
      if (ifis != null)
        ifis.close();
      fis.close();
    }
    }
    catch(Exception e){
      success = false;
    }
    return success;
  }
  public boolean Exists(){
    return  FileUtilities_2.FileExists(filename);
  }
  public boolean IsEOF(){
    try{
      // For compressed input, one byte is peeked with mark and reset so the read position is
      // unchanged.
      if (bis != null){
        bis.mark(1);
        int b = bis.read();
        bis.reset();
        return b < 0;
      }
      // For plain input, the raw file position is compared with the file size; any error counts as
      // end of file.
      return fis.getChannel().position() >= fis.getChannel().size();
    }
    catch(Exception e){
      return true;
    }
  }
  public boolean Open(boolean readwritemode){
    write = readwritemode;
    try{
      if (write){
        fos = new FileOutputStream(filename);
        dfos = new DeflaterOutputStream(fos);
        oos = new ObjectOutputStream(dfos);
      }
      else{
        try{
          fis = new FileInputStream(filename);
          // try a compressed stream first, else fall back to a plain one
          ifis = new InflaterInputStream(fis);
          bis = new BufferedInputStream(ifis);
          ois = new ObjectInputStream(bis);
        }
        catch (Exception e){
          // Reached when the header read fails, for example because the file is not deflate data;
          // the file is reopened and read without decompression.
          ifis = null;
          bis = null;
          fis = new FileInputStream(filename);
          ois = new ObjectInputStream(fis);
        }
      }
    }
    catch(Exception e){
      success = false;
    }
    return success;
  }
  public Object Read() throws IOException{
    Object o;
    try{
      o = ois.readObject();
      // Both a stored null and the EOF marker written by WriteEOF come back as null, so callers
      // cannot tell them apart.
      if (o == null || o.getClass() == EOF.class)
        return null;
      else
        return o;
    }
    catch (Exception e){
      LMessage.ExceptionError("Error Reading File '"+filename+"'", e);
      success = false;
      return null;
    }
  }
  public boolean ReadBoolean()throws Exception{
    // Typed reads must follow the order of the matching writes; a value of another type throws
    // ClassCastException to the caller.
    return ((Boolean)ois.readObject()).booleanValue();
  }
  public int ReadInt()throws Exception{
    return ((Integer)ois.readObject()).intValue();
  }
  public double ReadDouble()throws Exception{
    return ((Double)ois.readObject()).doubleValue();
  }
  public String ReadString()throws Exception{
    return (String)ois.readObject();
  }
  public void SetReadPosition(long pos)throws Exception{
    // Moves only the underlying file's position, not the object stream built on top of it.
    fis.getChannel().position(pos);
  }
  public boolean Write(Object o) throws IOException{
    try{
      oos.writeObject(o);
    }
    catch(Exception e){
      LMessage.ExceptionError("<html>Error Writing File<br>"+filename+"<br>"+e.toString()+"</html>");
      LMessage.ExceptionError("Data WRITE Error", e, true);
      success = false;
    }
    // Returns success, so an earlier failure still gives false here.
    return success;
  }
  public void WriteBoolean(boolean b) throws Exception{
    oos.writeObject(new Boolean(b));
  }
  public void WriteInt(int i) throws Exception{
    oos.writeObject(new Integer(i));
  }
  public void WriteDouble(double d) throws Exception{
    oos.writeObject(new Double(d));
  }
  public void WriteString(String s) throws Exception{
    oos.writeObject(s);
  }
  public boolean WriteEOF(){
    try{
      Write(new EOF());
    }
    catch(Exception e){
      LMessage.ExceptionError("Data WRITE Error", e, true);
      success = false;
    }
    return success;
  }
}
