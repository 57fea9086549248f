package FileUtilities;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;
import Common.ioFile;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.net.ftp.FTPFile;

/**
 *
 * Static file handling routines.
 *
*/
public class FileUtilities_2 {
    /**
     * This fileFilter will reject all locations that are not writable
     * or are not directories. ie, only writable folders.
     */
    static class RWFolderFilter extends FileFilter {
        Path path;
        /**
         * Accept only folders that are writable.
         *
         */
        @Override
        public boolean  accept(File f) {
            // Resolves the absolute path so relative entries are checked against the real
            // location; path is a shared field, so one filter instance is not safe across threads.
            path = FileSystems.getDefault().getPath(f.getAbsolutePath());
            return Files.isWritable(path) && Files.isDirectory(path);
        }
        @Override
        public String getDescription() {return "MyFileFilter";};
    };
    /**
     * Use the Local Folder Chooser instead of the standard Java Jchooser
     *
     * @param parent
     * @param initialDirectory
     * @param rwOnly True = only show writable folders
     * @return String Path of 'opened' file or an empty string for cancel
     */
    public static String ChooseFolder(JFrame parent, String initialDirectory,boolean rwOnly) {
        String folder="";

        try {
            FolderChooser fc;
            fc = new FolderChooser();
            // With rwOnly the selection mode is left at the chooser default, and only the filter
            // limits entries to writable folders.
            if ( rwOnly == false ) fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            else fc.setFileFilter(new RWFolderFilter());                // Only writable folders
            if ( initialDirectory.length() > 0 ) {
                File f=new File(initialDirectory);
                if ( f != null && f.exists() )fc.setCurrentDirectory(f);
            }
            // The dialog is shown with a null parent, so it is not tied to the parent window
            // given.
            int r=fc.showDialog(null, "Select");
            if ( r == JFileChooser.APPROVE_OPTION) {
                File thisFile = fc.getSelectedFile();
                folder=thisFile.getAbsolutePath();
            }
        } catch (Exception e) {
            LMessage.ExceptionError(e);
        }
        return folder;
    }
    /**
     * Use the Local Folder Chooser instead of the standard Java Jchooser
     *
     * @param parent
     * @param initialDirectory
     * @return String Path of 'opened' file or an empty string for cancel
     */
    public static String ChooseFolder(Component parent, String initialDirectory) {
        String folder="";

        try {
        FolderChooser fc;
        fc = new FolderChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if ( initialDirectory.length() > 0 ) {
            File f=new File(initialDirectory);
            if ( f != null && f.exists() )fc.setCurrentDirectory(f);
        }

        int r=fc.showDialog(null, "Select");
        if ( r == JFileChooser.APPROVE_OPTION) {
            File thisFile = fc.getSelectedFile();
            folder=thisFile.getAbsolutePath();
        }
        } catch (Exception e) {
            LMessage.ExceptionError(e);
        }
        return folder;
    }
    /**
     * Use the Local Folder Chooser with the given text on the approve button
     *
     * @param message
     * @param parent
     * @param initialDirectory
     * @return String Path of 'opened' file or an empty string for cancel
     */
    public static String ChooseFolder(String message, Component parent, String initialDirectory) {
        String folder="";

        try {
            FolderChooser fc;
            fc = new FolderChooser();
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            if ( initialDirectory.length() > 0 ) {
                File f=new File(initialDirectory);
                if ( f != null && f.exists() )fc.setCurrentDirectory(f);
            }

            int r=fc.showDialog(null, message);
            if ( r == JFileChooser.APPROVE_OPTION) {
                File thisFile = fc.getSelectedFile();
                folder=thisFile.getAbsolutePath();
            }
        } catch (Exception e) {
            LMessage.ExceptionError(e);
        }
        return folder;
    }

    /**
     * Use the Local Folder Chooser instead of the standard Java Jchooser
     *
     * @param parent
     * @param initialDirectory
     * @param initialFile
     * @return String Path of 'opened' file or an empty string for cancel
     */
    public static String ChooseFolder(Component parent, String initialDirectory, String initialFile) {
        String folder="";
        FolderChooser fc;

        fc = new FolderChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if ( initialDirectory.length() > 0 ) {
            File f=new File(initialDirectory);
            if ( f != null && f.exists() )fc.setCurrentDirectory(f);
        }
        if ( initialFile.length() >  0 ) {
            File f=new File(initialFile);
            if ( f.exists() ) fc.setSelectedFile(f);
        }

        int r=fc.showDialog(null, "Select");
        if ( r == JFileChooser.APPROVE_OPTION) {
            File thisFile = fc.getSelectedFile();
            folder=thisFile.getAbsolutePath();
        }
        return folder;
    }
    /**
     * For the given folder, show a file chooser from which a file can be selected
     *
     * @param c
     * @param folder
     * @param suffix (comma delimited list of acceptable suffix)
     * @param allowDelete True = allow user to delete files
     * @return Chosen filename or empty
     */
    public static String ChooseFile(Component c, String folder, String suffix, boolean allowDelete) {
        MyFileChooser  mfc;
        mfc = new MyFileChooser(c,folder,suffix);

        if ( allowDelete ) mfc.AddDeleteButton(true);
        mfc.Show(true);
        if ( mfc.getSelectedFile() != null ) return mfc.getSelectedFile().getAbsolutePath();
        else return "";
    }
    /**
     * Use the standard Java JFileChooser to select a file or folder
     *
     * @param parent
     * @param initialDirectory
     * @param filter
     * @return String Path of 'opened' file or null for cancel
     */
    public static String ChooseFile(Object parent, String initialDirectory, FileFilter filter) {
        String folder=null;

        JFileChooser fileChooser =new JFileChooser(FileSystemView.getFileSystemView());
        fileChooser.setFileFilter(filter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if ( initialDirectory.length() > 0 ) {
            File f=new File(initialDirectory);
            if ( f != null && f.exists() )fileChooser.setCurrentDirectory(f);
        }
        int r=fileChooser.showDialog(null, "Select");
        if ( r == JFileChooser.APPROVE_OPTION) {
            File thisFile = fileChooser.getSelectedFile();
            folder=thisFile.getAbsolutePath();
        }

        return folder;
    }
    /**
     * Use the AWT file chooser and return the selected file
     *
     * @param parent
     * @param initialDirectory
     * @param filter
     * @return String Path of 'opened' file or an empty string for cancel
     */
    public static String ChooseOpenFile(JFrame parent, String initialDirectory, FilenameFilter filter) {
        FileDialog fd;
        String file;
        String dir;

        // create a file dialog box
        fd = new java.awt.FileDialog(new java.awt.Frame(),"Choose File to Open",FileDialog.LOAD);
        if ( initialDirectory.length() > 0 ) fd.setDirectory(new File(initialDirectory).getAbsolutePath());
        fd.setFilenameFilter(filter);
        if ( parent != null ) Utilities.PositionInFrame(parent,fd);
        else fd.setLocationRelativeTo(parent);
        // Show the dialog
        fd.setVisible(true);
        // Get the results
        file=fd.getFile();
        // If none selected return empty
        if ( file == null ) return "";
        dir=fd.getDirectory();
        // getDirectory is taken to end with a separator, so the two strings join directly into one
        // path.
        return (dir + file);
    }
    /**
     * Use the AWT file chooser and return the selected file
     *
     * @param parent
     * @param initialDirectory
     * @param suffix (comma delimited list of acceptable suffix, '*' for all)
     * @return String Path of 'opened' file or an empty string for cancel
     */
    public static String ChooseOpenFile(Component parent, String initialDirectory, String suffix) {
        String[] suffixList;
        suffixList=suffix.split(",");
        FilenameFilter ff=new FilenameFilter() {
            @Override
            public boolean accept(File f, String fname) {
                try {
                    for (int ct=0;ct < suffixList.length;ct++) {
                        // A "*" entry accepts every name; suffix matching ignores case and folders
                        // are always accepted so the user can browse into them.
                        if ( fname.toUpperCase().endsWith(suffixList[ct].toUpperCase()) ||
                                suffixList[ct].equals("*") ) return true;
                    }
                    if ( new File(f.getCanonicalPath()+"/"+fname).isDirectory() ) return true;
                    return false;
                } catch (Exception e) {return false;}
            }
        };

        FileDialog fd;
        String file;
        String dir;

        // create a file dialog box
        fd = new java.awt.FileDialog(new java.awt.Frame(),"Choose File to Open",FileDialog.LOAD);
        if ( initialDirectory.length() > 0 ) fd.setDirectory(new File(initialDirectory).getAbsolutePath());
        fd.setFilenameFilter(ff);
        // Frame positioning is used only for a class whose full name is exactly "LWindow".
        if ( parent != null && parent.getClass().getName().equals("LWindow"))
            Utilities.PositionInFrame((JFrame)parent,fd);
        else fd.setLocationRelativeTo(parent);
        // Show the dialog
        fd.setVisible(true);
        // Get the results
        file=fd.getFile();
        // If none selected return empty
        if ( file == null ) return "";
        dir=fd.getDirectory();
        return (dir + file);
    }
    /**
     * Use the AWT file chooser and return the selected file
     *
     * @param parent
     * @param initialDirectory
     * @param initialFilename
     * @param filter
     * @return String Path of 'saved' file or an empty string for cancel
     */
    public static String ChooseSaveFile(JFrame parent, String initialDirectory, String initialFilename, FilenameFilter filter) {
        FileDialog fd;
        String file;
        String dir;

        // create a file dialog box
        fd = new java.awt.FileDialog(new java.awt.Frame(),"Choose File to Save to",FileDialog.SAVE);
        if ( initialDirectory.length() > 0 ) fd.setDirectory(new File(initialDirectory).getAbsolutePath());
        fd.setFile(initialFilename);
        fd.setFilenameFilter(filter);
        if ( parent != null ) Utilities.PositionInFrame(parent,fd);
        else fd.setLocationRelativeTo(parent);
        // Show the dialog
        fd.setVisible(true);
        // Get the results
        file=fd.getFile();
        // If none selected return empty
        if ( file == null ) return "";
        dir=fd.getDirectory();
        return (dir + file);
    }
    /**
     * Use the Swing save dialog and return the selected file
     *
     * @param parent
     * @param initialDirectory
     * @param initialFilename
     * @param suffix Only show files with this suffix (null for all)
     * @return Path of the selected file, "" if cancelled
     */
    public static String ChooseSaveFile(JFrame parent, String initialDirectory, String initialFilename, final String suffix) {
        File f;
        FileFilter ff;

        ff=null;
        if ( suffix != null) {
            ff = new FileFilter() {
                public boolean accept(File f) {
                    // Suffix match is case-sensitive here, unlike the AWT filters.
                    if ( f.getName().endsWith(suffix) ) return true;
                    else {
                        try {
                            if ( f.isDirectory() ) return true;
                            else return false;
                        } catch (Exception e) {return false;}
                    }
                }
                public String getDescription() {
                    return "All files of type '"+suffix+"'";
                }
            };
        }
        JFileChooser fd = new JFileChooser(initialDirectory);
        fd.setSelectedFile(new File(initialFilename));
        fd.setFileFilter(ff);
        if ( fd.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION ) return "";
        f=fd.getSelectedFile();
        if ( f == null) return null;
        return f.getAbsolutePath();
    }
    /**
     * Recursive clear folder
     */
    public static boolean ClearFolder(String filename) {
        File f;
        File[]list;

        f=new File(filename);
        if ( !f.exists() ) return true;
        if ( f.isDirectory() ) {
            list=f.listFiles();
            // Deletes each child recursively but leaves the folder itself; a plain file argument
            // is neither cleared nor deleted and returns true.
            for (int ct=0;ct < list.length;ct++) {
                if ( !DeleteFile(list[ct].getAbsolutePath())) {
                    LMessage.Inform(null,"Cannot delete file '"+list[ct].getAbsolutePath()+"'");
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Read each line of the file as a quoted field list and save the result
     * back to the same file as a Vector object
     *
     * @param filename
     * @return True = converted
     */
    public static boolean ConvertQuotedFieldFileToVector(String filename){
        boolean success=false;
        Vector data=new Vector<>();
        String line;
        ioFile file=new ioFile(filename);

        try {
            if ( file.Exists() ) {
                file.OpenReadOnly();
                for (;!file.eof();) {
                    line=file.get_line();
                    // Each line becomes one Vector element; the file is then overwritten in
                    // serialized form, so running this twice fails to parse the second time.
                    data.add(Convert.StringListToVector(line));
                }
                success=true;
                // The result of SaveVector is ignored; success stays true even when the write
                // fails.
                SaveVector(filename,data);
            }
        } catch (Exception e) {LMessage.ExceptionError("ConvertQuotedFieldFileToVector", e);
        } finally {file.close();}

        return success;
    }
    /**
     * Copy the given existing file (source) to the destination file specified
     * Overwrite the file (destination) if it exists
     *
     * @param source Name of existing file
     * @param destination Name of new / replace destination file
     * @return True = OK; False = FAIL
     *
     * Copy a file from --> to. If the source is remote, then use the
     * download capabilities; otherwise use the internal local copy capabilities.
     */

    public static boolean CopyFile(String source, String destination){
        return CopyFile(source, destination,null);
    }

    public static long GetLocalisedRemoteFileDate(String src){
        URLConnection huc;
        huc=null;
        try
        {
            huc=new URL(URLFileName(src)).openConnection();
            // Formatting and re-parsing through sdfLocal drops any precision the pattern does not
            // hold and reads the time in that formatter's zone; any failure, including a bad URL,
            // returns -1.
            return (Constants.sdfLocal.parse(Constants.sdfLocal.format(new Date(huc.getLastModified()))).getTime());
        }
        catch (Exception e){return -1;}
    }

    public static boolean CopyFile(String source, String destination,JProgressBar pb)
    {
        int bytesRead,put;
        File src;
        File dest;
        byte buff[];
        FileInputStream fis;

        if ( IsWebFile(source) ) {
            try {
                if ( !Download(URLFileName(source),destination,pb) ) return false;
                // The local timestamp is set to the remote date so a later SyncFolders compare
                // sees the copy as current; a -1 date is passed through unchanged.
                SetLastModified(destination,GetLocalisedRemoteFileDate(source));
                return true;
            } catch (Exception e) {return false;}
        }
        if ( IsWebFile(destination)) {
            // Copying to a remote destination is not implemented
            try {
                LMessage.Inform("Attempt to PUT a remote file in FileUtilities");
                // Reports true even though nothing is written to the remote side.
                return true;                // Stub
            } catch (Exception e) {return false;}
        }
        bytesRead=0;
        put=0;
        src=new File(source);
        dest=new File(destination);
        // Use a smaller buffer when progress is being reported
        if ( pb != null) {
            pb.setMinimum(0);
            // The bar's range is the file size cast to int, so files over 2 GB overflow the
            // maximum.
            pb.setMaximum((int)src.length());
            pb.setStringPainted(true);
            pb.setString(GetFilename(source));
            // A 128-byte buffer gives finer progress steps; without a bar 1024 bytes is used.
            buff=new byte[128];
        } else buff=new byte[1024];

        try {
            fis=new FileInputStream(src);
            double fileLength=fis.available();
            FileOutputStream fos =new FileOutputStream(dest);
            try {
                for (;;) {
                    bytesRead=fis.read(buff);
                    // Streams are closed only on normal end of file; an exception while copying
                    // leaves both open.
                    if ( bytesRead == -1) {
                        fis.close();
                        fos.close();
                        return true;
                    }
                    put+=bytesRead;
                    fos.write(buff,0,bytesRead);
                    if ( pb != null ) pb.setValue(put);
                }
            } catch(Exception e) {LMessage.ExceptionError("CopyFile",e);return false;}
        } catch (Exception nf) {LMessage.ExceptionError("CopyFile",nf); return false;}
    }
    /**
     * Copy the files from this folder to a new folder
     * @param thisFolder
     * @param toFolder
     * @param replaceThis
     * @param withThis
     * @param excludeList Filename list to exclude
     * @return
     */

    public static boolean CopyFolder(String thisFolder, String toFolder, String replaceThis, String withThis, String excludeList){
        return CopyFolder(thisFolder,toFolder,replaceThis, withThis,excludeList,false);
    }

    public static boolean CopyFolder(String thisFolder, String toFolder, String replaceThis, String withThis, String excludeList,boolean overwrite){
        File srcFolder;
        File destFolder;
        File[] fileList;
        String filename;
        String newname,copyName;

        srcFolder=new File(thisFolder);
        if ( !srcFolder.exists() ) return false;
        // replaceThis matches in any case and withThis is inserted as given, so "Proj_a" with
        // replaceThis "proj" and withThis "New" becomes "New_a".
        String replaceAny="(?i)"+java.util.regex.Pattern.quote(replaceThis);
        String withAny=java.util.regex.Matcher.quoteReplacement(withThis);
        newname=srcFolder.getName().replaceAll(replaceAny, withAny);
        // Make sure the destination folder exists
        destFolder=new File(toFolder, newname);
        // An existing destination stops the copy unless overwrite is true; mkdirs also creates any
        // missing parents.
        if ( destFolder.exists() ) {
            if ( !overwrite ) {
                return false;
            }
        } else if ( !destFolder.mkdirs() ) {
            return false;
        }

        fileList=srcFolder.listFiles();
        for (int ct=0;ct < fileList.length;ct++) {
            filename=fileList[ct].getName();
            // Skip files that are NOT to be copied
            if ( Utilities.FindInList(filename.toUpperCase(),excludeList.toUpperCase()) != 0 ) continue;
            if ( fileList[ct].isDirectory() ) {
                // Recurses into toFolder/destName so the child's own renamed folder is made
                // beneath the renamed parent.
                if ( !CopyFolder(fileList[ct].getPath(),toFolder+"/"+destFolder.getName(),replaceThis, withThis,excludeList,overwrite) ) return false;
            }else {
                copyName=filename.replaceAll(replaceAny, withAny);
                if ( !CopyFile(fileList[ct].getPath(), toFolder+"/"+destFolder.getName()+"/"+copyName) ) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     *
     * Create a blank file at the specified location
     *
     * @param filePath
     * @return
     */
    public static boolean CreateFile(String filePath){
        File f=new File(filePath);
        try {
            f.createNewFile();
            return true;
        } catch (Exception e){return false;}
    }

    /**
     * Create a list of files in the given folder
     * @param folderName The folder to list
     * @return Vector of strings (The names of the files in the folder)
     */
    public static Vector CreateFileList(String folderName){
        Vector list=new Vector<>();
        File[] files=new File(folderName).listFiles();
        // listFiles returns null for a missing or unreadable folder, so that case throws instead
        // of giving an empty list.
        for (int ct=0;ct < files.length;ct++) {
            // Skip file names starting with '.'. These are OS specific and can be very trouble
            if ( !files[ct].getName().startsWith(".") ) list.add(files[ct].getName());
        }
        return list;
    }

    /**
     * Create a folder at the specified location
     * @param folderPath
     */
    public static boolean CreateFolder(String folderPath){
        File f;

        if ( folderPath.isEmpty() ) {
            return false;
        }

        f=new File(folderPath);
        if ( f.isDirectory() ) return true;
        return f.mkdirs();
    }
/**
 *
 * @return filename of the current folder of the app
 */
    public static String CurrentFolder() {
        return System.getProperty("user.dir");
    }

    /**
     * Recursive delete folder
     */
    public static boolean DeleteFile(String filename){
        File f;
        File[]list;

        f=new File(filename);
        if ( !f.exists() ) return true;
        if ( f.isDirectory() ) {
            list=f.listFiles();
            // listFiles returns null when the folder cannot be read, which would throw here; the
            // first failing child stops the whole delete.
            for (int ct=0;ct < list.length;ct++) {
                if ( !DeleteFile(list[ct].getAbsolutePath())) {
                    LMessage.Inform(null,"Cannot delete file '"+list[ct].getAbsolutePath()+"'");
                    return false;
                }
            }
        }
        // The folder is deleted last because File.delete removes only empty directories.
        return f.delete();
    }

    /**
     * Delete a file only if it is 'daysOld' old
     * @param fileName
     * @param daysOld
     * @return
     */
    public static boolean DeleteFile(String fileName,int daysOld){
        Calendar now,old;

        try {
            now=Calendar.getInstance();
            old=Calendar.getInstance();
            now.add(Calendar.DATE,-daysOld);
            old.setTimeInMillis(new File(fileName).lastModified());
            // Modified after (now minus daysOld), so not old enough to delete
            if ( now.compareTo(old) < 0 ) return false;
            return DeleteFile(fileName);
        } catch (Exception e) {return false;}
    }

    /**
     * Delete the Folder including any files and or directories under it
     *
     * @param folderName
     * @return True OK; False Failed (cannot delete folder)
     */
    public static boolean DeleteFolder(String folderName){
        return DeleteFile(folderName);
    }

    /**
     * Download the file at sourceURI
     *
     * @param sourceName URL
     * @param destName local file name
     * @param pb Progress Bar. May be null for no progress reported
     * @return True OK
     */
    public static boolean Download(String sourceName, String destName,final JProgressBar pb)
    {
        URL website;
        URLConnection con;
        InputStream is;
        ReadableByteChannel rbc;
        FileOutputStream fos;
        FileChannel fc;
        int put;
        int ssize;
        boolean done=false;

        put=0;
        website=null;con=null;is=null;rbc=null;fos=null;fc=null;

        try
        {
            website=new URL(sourceName);
            con=website.openConnection();
            ssize=con.getContentLength();
            is=con.getInputStream();
            rbc = Channels.newChannel(is);
            (new File(new File(destName).getParent())).mkdir();
            fos = new FileOutputStream(destName+".download");
            fc=fos.getChannel();
            try
            {
                if ( pb != null ) pb.setMaximum(ssize);
                for (;ssize < 0 || put < ssize;)
                {
                    // Each transfer moves at most 16 bytes at file offset 'put'; with no content
                    // length reported the loop copies until the stream ends.
                    long got=fc.transferFrom(rbc, put, 16);
                    if ( got <= 0 ) {
                        if ( ssize < 0 ) break;
                        return false;
                    }
                    put+=(int)got;
                    if ( pb != null ) pb.setValue(put);
                }
                done=true;
                return true;
            } catch (Exception e) {return false;}
        }
        catch (Exception e) { return false;}
        finally
        {
            try
            {
                if ( fc != null ) fc.close();
                if ( fos != null ) fos.close();
                if ( rbc != null ) rbc.close();
                if ( is != null ) is.close();
                // Only a completed ".download" file replaces destName; the temp name keeps a
                // half-written file from sitting under the final name.
                if ( done ) RenameFile(destName+".download",destName);
                is=null;rbc=null;fos=null;fc=null;con=null;website=null;
            } catch (Exception ee){}
        }
    }

    public static boolean FileExists(String filename){
        return new File(filename).exists();
    }

    /**
     * Get the date of the file. File may be local or remote
     * @param filename
     * @return 
     */
    public static long GetDate(final String filename) throws Exception {
        if ( IsWebFile(filename) ) return GetRemoteFileDate(filename);
        else return LastModified(filename);
    }

    /**
     * Get the extension of the file. (extension does not include '.')
     *
     * @param filename
     * @return extension of file or blank if none
     */
    public static String GetFileExtension(String filename){
        int pos;
        pos=filename.lastIndexOf(".");
        if ( pos < 0 ) return "";
        else return filename.substring(pos+1);
    }

    public static String GetParentPath(String path){
        File f;
        f=new File(path);
        return f.getParent();
    }

    /**
     * Just return the name of the file in the path (no leading path)
     * @param path
     * @return 
     */

    public static String GetPathFilename(String path){
        File f=new File(path);
        return f.getName();
    }
    /**
     * List all the files in the folder with the same suffix
     * @param folder
     * @param suff
     * @return List elements are Vectors each holding the file name, or null if the folder does not exist
     */
    public static Vector GetFileList(String folder,String suff) {

        Vector pList=new Vector();
        File[] f;
        File file;
        String suffix=null;
        Vector v;

        if ( suff != null ) suffix=suff.toUpperCase();
        file=new File(folder);
        if ( !file.exists() ) return null;

        f=file.listFiles();
        for (int ct=0;ct < f.length;ct++) {
            // Suffix matching is case-insensitive; a null suffix accepts every regular file, and
            // folders are never listed.
            if ( f[ct].isFile() && (suffix==null || f[ct].getName().toUpperCase().endsWith(suffix)) ) {
                v=new Vector();
                v.add(GetPathFilename(f[ct].getAbsolutePath()));
                pList.add(v);
            }
        }

        return pList;
    }
    public static void GetFileList(Vector pList,String folder) {
        GetFileList(pList,folder,(JProgressBar)null);
    }
    /**
     * Recursively search the folder (if correct access privileges)
     * updating and adding all the filenames to the Vector
     * @param pList
     * @param folder
     * @param pb
     */
    public static void GetFileList(Vector pList,String folder,JProgressBar pb) {
        String suffix=null;
        File src;
        File[] list;
        String name;
        Get get;

        src=new File(folder);

        // A web path is listed remotely and then also checked as a local folder below; normally
        // the local test fails and only the remote entries remain.
        if ( IsWebFile(folder) ) {
            try {
                get = new Get();
                GetRemoteFileListing(pList, get, "", folder,pb);
                get.disconnect();
            } catch (Exception e) {LMessage.ExceptionError(e, false);}
        }

        if ( src.exists() && src.isDirectory() ) {
            list=src.listFiles();
            for (int ct=0;ct < list.length;ct++) {
                if ( !list[ct].getName().startsWith(".") ) {
                    name=String.format("%s/%s",folder,list[ct].getName());
                    if ( list[ct].isFile() ) pList.add(name);
                    // Recursion drops the progress bar and uses the two-argument form, so nested
                    // folders report no progress.
                    if ( list[ct].isDirectory() ) GetFileList(pList,name);
                }
            }
        }
    }

    /**
     * FTP Get file listings recursively building up the list of file paths in the Vector
     * @param list
     * @param get The 'handle' to the remote connection
     * @param baseFolder
     * @param folderToList
     * @param pb
     */
    public static void GetRemoteFileListing(Vector list, Get get, String baseFolder, String folderToList,JProgressBar pb){
        FTPFile[] files;
        String fileName;
        int ct;

        try {
            files=get.listFiles(baseFolder+folderToList);
            // ct is advanced inside the body on each branch; if getName or isDirectory throws, ct
            // is not advanced and the same entry is retried forever.
            for (ct=0;ct < files.length;) {
                try {
                    fileName=files[ct].getName();
                    if ( fileName.startsWith(".") ) {
                        ct++;
                        continue;
                    }
                    if ( files[ct].isDirectory() ){
                        GetRemoteFileListing(list,get,"",folderToList+"/"+fileName,pb);
                        ct++;
                        continue;
                    } else {
                        if ( !folderToList.endsWith("/") ) {
                            list.add(folderToList+"/"+fileName);
                        } else {
                            list.add(folderToList+fileName);
                        }
                        ct++;
                        // The bar's string holds a count: "12" becomes "13"; the StringToInt
                        // result on a non-numeric string decides where the count restarts.
                        if ( pb != null ) pb.setString(String.valueOf(Convert.StringToInt(pb.getString())+1));
                    }
                } catch (Exception e) {LMessage.ExceptionError(e,false);};
            }
        } catch (Exception e) {LMessage.ExceptionError(e,false);}
    }

    /**
     * Get the FTPfile listing recursively for the given src
     * @param get
     * @param list
     * @param src
     */
    public static void GetFTPFileList(Get get, Vector list, String src){
        FTPFile[] ftpfiles;

        try {
            ftpfiles=get.listFiles(src);
            for (int ct=0;ct < ftpfiles.length;ct++) {
                if ( ftpfiles[ct].getName().startsWith(".") ) continue;
                // The entry's name is replaced by its full path so recursion and callers can use
                // it directly; entries beginning with "." are skipped, which also drops "." and
                // "..".
                ftpfiles[ct].setName(src+"/"+ftpfiles[ct].getName());
                if ( ftpfiles[ct].isDirectory() ) GetFTPFileList(get, list, ftpfiles[ct].getName());
                else list.add(ftpfiles[ct]);
            }
        } catch (Exception e){};        // No need to report an error
    }
    /**
     * Return just the name of the file less the directory path and
     * the file extension
     * @param filepath
     * @return
     */
    public static String GetFilename(String filepath){
        String name;
        int dotpos;

        File f=new File(filepath);
        name=f.getName();
        dotpos=name.lastIndexOf(".");
        if ( dotpos == -1 ) dotpos=name.length();
        return name.substring(0,dotpos);
    }

    /**
     * Get the size of the file
     * @param filespec
     */
    public static long GetFileSize(String filespec){
        File f;
        f=new File(filespec);
        return f.length();
    }
    /**
     * Get the total size of all files in the folder that have 'match' as
     * part of their filename
     * @param folder
     * @param match
     *
     */
    public static long GetTotalFileSize(String folder, String match){
        long totalsize;
        File f;
        String[] fileList;

        totalsize=0;
        f=new File(folder);
        fileList=f.list();
        // The file name list is null when the folder does not exist, which throws here.
        for (int fileCt=0;fileCt < fileList.length;fileCt++){
            // Only the file name is upper-cased, so match must already be upper case to find
            // anything.
            if ( fileList[fileCt].toUpperCase().indexOf(match) >= 0 ){
                f=new File(folder+"/"+fileList[fileCt]);
                totalsize+=f.length();
            }
        }
        return totalsize;
    }
    /**
     * Check to see if the file is a folder / directory
     * @param fname
     * @return 
     */
    public static boolean IsFolder(String fname){
        try {
            return new File(fname).isDirectory();
        } catch (Exception e) {return false;}
    }
    /**
     * Test to check if the given path is writable (Local file OK)
     * 
     * @param path
     * @return true is it is writble
     */
    public static boolean IsWritable(String path) {
        return Files.isWritable(FileSystems.getDefault().getPath(path)); 
    }

    /**
     * Check to see if the filename refers to web based file (ftp / http / public_html)
     *
     * @param filename
     * @return
     */
    public static boolean IsWebFile(String filename){
        if ( filename.startsWith("/public_html/") || filename.startsWith("ftp://") || filename.startsWith("http://") )
            return true;
        return false;
    }
    /**
     * Get the last date the file was modified
     * @param filename
     * @return Date
     */
    public static long LastModified(String filename){
        return (new File(filename)).lastModified();
    }

    /**
     * After a TOTALLY failure to load a file, ask the user if they would like
     * to recover the backup file (if it exists in folder "Backup" under the
     * main file structure.
     * ie. The file "C:/ATemp/TestFile.txt" would back up to "C:/ATemp/Backup/TestFile.txt"
     * 
     * @param filename
     * @param recoverBackup If true, then give the user the opportunity to restore the backup file
     */
    public static void LoadFileError(String filename,boolean recoverBackup) {
        String message;
        File f;
        String backupFile;

        f=new File(filename);
        message= "<b>FATAL data error</b>" +
                "<br><br>A FATAL error has occured while trying to load the data file" +
                "<br><b>"+f.getName()+"</b>" +
                "<br>The BACKUP file will need to be RESTORED" +
                "<br><br>Recover the Backup?";

        if ( recoverBackup && LMessage.Confirm(null, message) ) {
            // Backup location is the "Backup" folder beside the file; this splits on "/" only, so
            // a path with no "/" makes lastIndexOf -1 and substring throws.
            backupFile = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("/"))+ "/Backup/" + f.getName();
            if ( !FileUtilities_2.FileExists(backupFile) ) {
                LMessage.Inform(null,"No Backup File Exists");
            } else if ( !FileUtilities_2.CopyFile(backupFile,filename) ) {
                LMessage.Inform(null,"Unable to Recover Backup");
            } else LMessage.Inform(null,"Backup File Successfully restored");
        }
    }

    /**
     * Read the object (Vector) from the file.
     * @param filename
     * @return Vector or null on error
     */
    public static Vector LoadVector(String filename) {
        Vector v;
        ObjectFile of=null;

        try {
            of=new ObjectFile(filename,false);
            // A failed open returns null with no exception.
            if ( !of.success ) return null;
            v=(Vector)of.Read();
            of.Close();
            return v;
        } catch (Exception e) {
            try {
                // of is null if the constructor threw; the resulting exception is caught and null
                // returned.
                of.Close();
                return null;
            } catch (Exception ef) {return null;}
        }
    }

    /**
     * Use a URLConnection (without proxy) to retrieve the last modified date of the remote file
     *
     * @param fileName
     * @return Last modified time or -1 on error
     */

    public static long GetRemoteFileDate(String fileName) throws Exception {
        URLConnection huc=null;
        URL url;

        try {
            url=new URL(URLFileName(fileName));
            // Errors return -1 rather than throw.
            huc = (URLConnection) url.openConnection();
            huc.connect();
            // get the last modified date
            long t=huc.getLastModified();
            return t;
        } catch(Exception e) {
            LMessage.ExceptionError("Remote File Date failed", e,Constants.debugMode);
            return -1;
        }
    }
    /**
     * Get the date of the remote file represented by the FTPFile object
     *
     * @param ftpf
     * @return
     */
    public static long GetRemoteFileDate(FTPFile ftpf) {
        // Throws if the server gave no timestamp for this entry.
        return ftpf.getTimestamp().getTime().getTime();
    }

    public static String GetSDFLastModified(String filename){
        // Calendar year and 24-hour time; output is always in GMT.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(LastModified(filename));
    }
    /**
     * Just do if exists
     * @param oldName
     * @param newName
     * @return True OK
     */
    public static boolean RenameFile(String oldName, String newName){
        File file1=new File(oldName);
        File file2=new File(newName);
        // A missing source counts as success; an existing target is deleted first because renameTo
        // may refuse to overwrite on some platforms.
        if ( !file1.exists() ) return true;
        file2.delete();
        return file1.renameTo(file2);
    }
    /**
     * Save the object (just Vector) to the file
     * @param filename
     * @param data
     */
    public static boolean SaveVector(String filename, Vector data) {
        ObjectFile of=null;

        try {
            of=new ObjectFile(filename,true);
            if ( !of.success ) return false;
            of.Write(data);
            of.Close();
            return true;
        } catch (Exception e) {
            try {
                of.Close();
                return false;
            } catch (Exception ef) {return false;}
        }
    }
    /**
     * Set the last date of the file. File may be local or remote
     * @param filename
     * @param time
     */
    public static boolean SetLastModified(String filename,long time) {
        if ( IsWebFile(filename)) return SetRemoteLastModified(filename,time);
        else return (new File(filename)).setLastModified(time);
    }
    /**
     * Not implemented for remote files; always fails
     *
     * @param filename
     * @param time
     */
    public static boolean SetRemoteLastModified(String filename,long time) {

        // Always fails after showing a message, so remote timestamps are never set.
        JOptionPane.showMessageDialog(null,"SetRemoteLastModified to coded yet");
        return false;
    }

    /**
     * Recursively sync the files from source to dest
     *
     * @param destFolder
     * @param srcFolder
     */
    public static boolean SyncFolders(String destFolder, String srcFolder,JProgressBar pb) {
        boolean result;
        Vector flist;
        String fname;

        result=true;
        flist=new Vector();
        try {
            if ( pb != null ) {
                pb.setValue(0);
                pb.setString("Getting list of files");
            }
            // Fills flist with full source paths; the progress bar string is used as a running
            // file counter by the remote listing.
            GetFileList(flist,srcFolder,pb);
            for (int ct=0;ct < flist.size();ct++) {
                if ( pb != null ) pb.setValue(0);
                try {
                    // Assumes every listed path begins with srcFolder plus one separator, as the
                    // local listing builds with "%s/%s"; remote entries from GetRemoteFileListing
                    // do not carry that prefix, so this substring can cut the wrong characters or
                    // throw.
                    fname = ((String)flist.get(ct)).substring(srcFolder.length()+1);
                    if ( pb != null ) pb.setString(GetFilename(fname));

                    // Copy the file if the source is newer
                    if (GetDate((String) flist.get(ct)) > GetDate(destFolder + "/" + fname)) {
                        if ( !CopyFile((String) flist.get(ct), destFolder + "/" + fname,pb) ) result=false;
                    }
                } catch (Exception e) {LMessage.ExceptionError(e,false);result=false;}
            }
            if ( pb != null ) {
                pb.setValue(0);
                pb.setString("");
            }

            return result;

        } catch (Exception e) {
            LMessage.ExceptionError(e,false);
            return false;
        }
    }
    /**
     * Map a "/public_html" path to its web URL
     */
    public static String URLFileName(String filename){
        // A full ftp:// or http:// address is used as it is.
        if ( !filename.startsWith("/public_html/") ) return filename;
        return "http://www.webfiles.example" + filename.replaceAll(" ", "%20").replaceAll("/public_html", "");
    }
}
