package Common;

import Message.WorkbookMessage;

import VJWorkBook.VJWorkBook_2;

import cryptic.Cryptic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import lwst.TableData;

public class Utilities {
    public static TextAttributes ta=new TextAttributes();//text attributes class
    public static int macOS=0;
    public static int windowsOS=1;
    public static int otherOS=2;

    public static BufferedImage screenImage=null;
    public static boolean collectingGarbage=false;
    

    public static boolean waitCursorOn=false;

    static long lastMemoryUsage=0;
    public static VJWorkBook_2 wb=null;
    
    public static void AddBlankColumnToVector(Vector v, int atColumn){
        /**
         * Add a blank column to a vector of vectors at 'column'
         * v= the vector of vectors
         * atColumn=the column number to add
         */
        try{
            for (int row = 0; row < v.size(); row++) {
                Vector x=(Vector)v.get(row);
                x.insertElementAt("", atColumn);
            }
        }catch(Exception e){}
    }
    public static void AddEscapeAcceleratorKey(final JDialog c){
        /**
         * Add escape key as an accelerator key for this dialog
         */
        SetAcceleratorKey((JComponent)c.getContentPane(), 27, 0, "Escape", new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        try{
                            c.dispose();
                        }catch(Exception e){}
                    }
                });
    }
    public static void AddSheetToWorkbook(String name, TableData td, Vector bodyVector,Vector heading,String sheetName,boolean combined){
        Vector cwidths=null;
        if (td!=null){
            cwidths=new Vector();
            for (int ct=0;ct<heading.size();ct++){
                int wsCol=td.FindColumn((String)heading.get(ct));
                int cwidth=-1;
                if(wsCol>-1)cwidth=td.cp.lcolumn[wsCol].cwidth;
                cwidths.add(new Integer(cwidth));
            }
        }
        AddSheetToWorkbook(name,td,bodyVector,heading,sheetName,cwidths,combined);
    }
    public static void AddSheetToWorkbook(String name, TableData td, Vector bodyVector,Vector heading,String sheetName,int[] colWidths,boolean combined){
        Vector cwidths=null;
        if (colWidths!=null){
            cwidths=new Vector();
            for (int ct=0;ct<colWidths.length;ct++)cwidths.add(new Integer(colWidths[ct]));
        }
        AddSheetToWorkbook(name,td,bodyVector,heading,sheetName,cwidths,combined);
    }
    public static void AddSheetToWorkbook(String name, TableData td, Vector bodyVector,Vector heading,String sheetName,Vector colWidths,boolean combined){
        try{
            ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(Constants.workbookInterfaceFileName));
            oos.writeInt(2);//add sheet command
            oos.writeObject(name);
            oos.writeObject(bodyVector);
            oos.writeObject(heading);
            oos.writeObject(sheetName);
            oos.writeObject(colWidths);
            oos.writeBoolean(combined);
            oos.close();
            Process p=RunShell(new String[]{"../VJModules/PrintWorkBook/dist/PrintworkBook.jar",Constants.workbookInterfaceFileName});
            p.waitFor();
        }catch(Exception e){
            LMessage.ExceptionError("Adding sheet to Excel workbook failed",e,true);
        }
    }
    public static void CreateWorkbook(String name)throws IOException, InterruptedException{
        ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(Constants.workbookInterfaceFileName));
        oos.writeInt(0);//create workbook command
        oos.writeObject(name);
        oos.close();
        Process p=RunShell(new String[]{"../VJModules/PrintWorkBook/dist/PrintworkBook.jar",Constants.workbookInterfaceFileName});
        p.waitFor();
    }
    
    public static int CharacterCount(char c,String src){
        /**
         * Calculate the number of times chr appears in the string src
         *c-the character to find
         * src-the string to search 
         */
        int count=0;
        char chr[]=src.toCharArray();
        for(char x:chr){
            if(x==c)count++;
        }
        chr=null;
        return count;
    }
    public static String ChooseFolder(JComponent parent,String initialDirectory,FileFilter ff){
        /**
         * Put up a file chooser and allow the user to select a folder
         * parent-the parent component of this chooser
         * initialDirectory=the initial directory to open
         * ff=the file filter to use
         */
        String folder="";
        try{
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setFileFilter(ff);
            if(initialDirectory.length()>0){
                File f=new File(initialDirectory);
                if(f!=null && f.exists())fc.setCurrentDirectory(f);
            }
            Utilities.SetLocationRelativeTo(parent,fc);
            int result = fc.showDialog(null,"Select");
            if(result==JFileChooser.APPROVE_OPTION){
                File thisFile = fc.getSelectedFile();
                folder=thisFile.getAbsolutePath();
            }
        }catch(Exception e){
            LMessage.ExceptionError(e);
        }
        return folder;
    }    
    public static File[] ChooseFiles(JComponent parent,String initialDirectory,FileFilter ff){
        /**
         * Put up a file chooser and allow the user to select one or more files
         * parent-the parent component of this chooser
         * initialDirectory=the initial directory to open
         * ff=the file filter to use
         */
        String folder="";
        try{
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setFileFilter(ff);
            fc.setMultiSelectionEnabled(true);
            if(initialDirectory.length()>0){
                File f=new File(initialDirectory);
                if(f!=null && f.exists())fc.setCurrentDirectory(f);
            }
            Utilities.SetLocationRelativeTo(parent,fc);
            int result = fc.showDialog(null,"Select");
            if(result==JFileChooser.APPROVE_OPTION){
                return fc.getSelectedFiles();
            }else return null;
        }catch(Exception e){
            LMessage.ExceptionError(e);
            return null;
        }
    }    
    public static Vector ClearVectorElements(Vector v){
        /**
         * Blank all string elements in a nested vector
         */
        if(v!=null){
            for (int ct=0;ct<v.size();ct++){
                Object o=v.get(ct);//get an object from the vector
                if(o==null){
                    v.set(ct,"");//set blank if null
                }else{
                    if(o.getClass()==Vector.class) ClearVectorElements((Vector)o);//recurse to handle a vector within the vector
                    if(o.getClass()==String.class)v.set(ct, "");//blank the string
                }
            }
        }
        return v==null?null:(Vector)v.clone();
    }
    public static void CollectGarbage(){
		CollectGarbage(2);
    }
    public static void MonitorMemoryUsage(){
        long newmem=Runtime.getRuntime().freeMemory();
        long diff=lastMemoryUsage-newmem;
        lastMemoryUsage=newmem;
    }
    public static void CollectGarbage(final int secs){
            if (collectingGarbage)return;
            System.err.println("Collecting Garbage");
            collectingGarbage=true;
            new Thread(){
                @Override
                public void run(){
                    Runtime.getRuntime().runFinalization();
                    try{sleep(secs*1000);}catch(Exception e){}
                    Runtime.getRuntime().gc();
                    collectingGarbage=false;
                }
            }.start();
    }
    public static double ColumnTotal(JTable table,int column){
        try{
            DefaultTableModel dataModel = (DefaultTableModel)table.getModel();
            Vector dataVector = dataModel.getDataVector();
            double colTotal=0;
            for (int row = 0; row < dataModel.getRowCount(); row++) {
                Vector line=(Vector)dataVector.get(row);
                Object field=line.get(column);
                if(field.getClass()==String.class){
                    field=Utilities.RemoveFontEffects((String)field);
                    colTotal+=Convert.StringToDouble((String) field);
                }
            }
            return colTotal;
        }catch(Exception e){
            LMessage.ExceptionError("JTable:ColumnTotal",e);
            return 0;
        }
    }
    public static String CompressString(String srcTxt){
        try{
            ByteArrayOutputStream rstBao   = new ByteArrayOutputStream();
            GZIPOutputStream zos  = new GZIPOutputStream(rstBao);
            zos.write(srcTxt.getBytes()); 
            zos.flush(); 
            zos.close(); 
            return rstBao.toString("ISO-8859-1");
        }catch(Exception e){
            LMessage.ExceptionError(e);
            return null;
        }
    }

    public static long TimeToDateFromNow(String toDate){
        return TimeToDateFromNow("yyy-MM-dd",toDate);
    }    
    public static long TimeToDateFromNow(String dateFormat,String toDate){
        /**
         * Compute the number of milliseconds to the end date from the current time
         * dateFormat=the format of the date-time string
         * toDate=the end date string
         */
        java.text.DateFormat formatter = new java.text.SimpleDateFormat(dateFormat);
        try {
            java.util.Date ed = formatter.parse(toDate);
            return (ed.getTime()-System.currentTimeMillis());
        }catch(Exception e){}
        return 0;
    }
    public static String UncompressString(String zippedStr){
        String result=null;
        try{
            byte[] bytes   = zippedStr.getBytes("ISO-8859-1");  

            GZIPInputStream zi=null;
            try{
                zi = new GZIPInputStream(new ByteArrayInputStream(bytes));
                ByteArrayOutputStream out=new ByteArrayOutputStream();
                byte[] buffer=new byte[8192];
                int len;
                while((len=zi.read(buffer))>0)out.write(buffer,0,len);
                result=out.toString();
            }catch(Exception e){
                LMessage.ExceptionError(e);
            }finally{
                if(zi!=null)zi.close();
            }

        }catch(Exception e){
            LMessage.ExceptionError(e);
        }
        return result;
    }
    public static String compress(String text) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream out;
        try {
            out = new DeflaterOutputStream(baos);
            out.write(text.getBytes("UTF-8"));
            out.close();
            return new String(baos.toByteArray(),"ISO-8859-1");
        } catch (IOException e) {
            return null;
        }
    }
    public static String decompress(byte[] bytes) {
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
                byte[] buffer = new byte[8192];
                int len;
                while((len = in.read(buffer))>0)
                        baos.write(buffer, 0, len);
                return new String(baos.toByteArray(), "UTF-8");
        } catch (IOException e) {
                throw new AssertionError(e);
        }
    }        
    public static Vector CopyVector(Vector s){
        /**
         * Create a copy of the vector of vectors in s
         */
        try{
            Vector d=new Vector();
            for (int ct=0;ct<s.size();ct++){
                Object x=s.get(ct);//get object from source vector
                if (x==null)x="";//blank if null
                String c=x.getClass().getName();//get the name of the class
                if (c.endsWith("Vector")==true){
                    d.add(CopyVector((Vector)x));//copy to destination
                } else{
                    d.add(x);
                }
            }
            return d;
        }catch(Exception e){
            LMessage.ExceptionError("CopyVector",e,false);
            return null;
        }
    }
    public static Vector CreateBlankVector(int rows,int columns){
        /**
         * Create an empty vector of vectors
         * rows=number of rows in the vector
         * columns=number of columns in each line
         */
        Vector vector=new Vector();
        for(int r=0;r<rows;r++){
            Vector lineVector=new Vector();
            for (int c=0;c<columns;c++){
                lineVector.add("");//add blank element
            }
            vector.add(lineVector);
        }
        return vector;
    }
    public static Vector CreateBlankVector(int columns){
        /**
         * Create an empty vector with columns 
         * columns=number of columns in the vector
         */
        Vector vector=new Vector();
        for (int c=0;c<columns;c++){
            vector.add("");//add blank element
        }
        return vector;
    }
    public static void CreateStackTrace(){
        try{
            int x=1/0;
        }catch(Exception e){
            LMessage.ExceptionError("Stack Trace", e, true);
        }
    }

    
    public static String GetLocalIPAddress(){
        try{
            return java.net.InetAddress.getLocalHost().getHostAddress(); 
        }catch(Exception exc){
            try{
                java.util.Enumeration e = java.net.NetworkInterface.getNetworkInterfaces();
                if(!e.hasMoreElements())return "Unkown IPAddress";
                java.net.NetworkInterface n=(java.net.NetworkInterface)e.nextElement();
                java.util.Enumeration ee = n.getInetAddresses();
                ee.nextElement();
                java.net.InetAddress i=(java.net.InetAddress)ee.nextElement();
                return i.getHostAddress();
            }catch(Exception en){
                return "Unkown IPAddress";
            }
        }
    }
    public static String GetListFromVector(Vector v,int column,boolean onlySelected,int selectedColumn){
        /**
         * Extract each element of column 'column' from the vector of vectors in v and create a comma delimited string
         * column=column to extract from
         * onlySelected=if true, only extract if the element in selectedColumn is true
         * selectedColumn=the selected column number
         */
        StringBuffer list=new StringBuffer();
        for (int row=0;row<v.size();row++){
            Vector rv=(Vector)v.get(row);
            if (onlySelected==false || (Boolean)rv.get(selectedColumn))if(((String)rv.get(column)).length()>0){
                if (list.length()>0)list.append(",");
                list.append(rv.get(column));
            }
        }
        return list.toString();
    }
    public static String GetMethodName(int which){
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        return st[which+2].getMethodName();
    }
    
    public static int GetNumberOfColumnsInVector(Vector v){
        try{
            Vector x=(Vector)v.get(0);
            return x.size();
        }catch(Exception e){
            return 0;
        }
    }
    public static int GetOSType(){
        String os = System.getProperty("os.name");
        if(os.startsWith("Mac"))return macOS;
        if(os.startsWith("Windows"))return windowsOS;
        return otherOS;
    }
    public static Object GetParentLWindow(Component c){
       Component parent=c;
       while (parent!=null){
           if (parent.getClass().getName()=="LWindow")break;
           parent=parent.getParent();
       }
       return parent;
    }

    static boolean ProcessExists(String processName) {
        return GetProcessID(processName) >= 0;
    }

    static int GetProcessID(String processName) {
        int pid = -1;
        try {
            Process p = Runtime.getRuntime().exec("ps -e");
            BufferedReader input =
                    new BufferedReader
                    (new InputStreamReader(p.getInputStream()));

            String line;
            while ((line = input.readLine()) != null) {
                if (line.indexOf(processName) >= 0) {
                    while (line.indexOf("  ") >= 0)
                        line = line.replaceAll("  ", " ");
                    String[] parms = line.split(" ");
                    if(parms[0].length()>0)pid =
                        Integer.parseInt(parms[0]);
                    else pid =
                        Integer.parseInt(parms[1]);
                    break;
                }
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return(pid);
    }
    public static boolean KillProcess(int pid){
        try {
            if (pid > -1) {
                Runtime.getRuntime().exec(
                        String.format("kill -15 %d", pid));
                return true;
            }
        } catch (Exception e) {
            System.err.println(e);
        }
        return false;
    }
    public static boolean KillProcess(String processName) {
        return KillProcess(GetProcessID(processName));
    }


    public static BufferedImage GetScreenImage(Rectangle rect){
        try{
            if (screenImage==null){
                UpdateScreenImage(rect);
            }
            return screenImage.getSubimage(rect.x, rect.y, Math.min(rect.width,Constants.screenWidth-rect.x), Math.min(rect.height,Constants.screenDepth-rect.y));
        }catch(Exception e){
            LMessage.ExceptionError("GetScreenImage", e);
            return null;
        }
    }
    public static Rectangle GetSystemBounds(){
        /**
         * Return a rectangle representing the total system bounds
         */
        Rectangle virtualBounds = new Rectangle();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[]gs = ge.getScreenDevices();
        for (int j = 0; j < gs.length; j++) {
           GraphicsDevice gd = gs[j];
           GraphicsConfiguration[] gc =  gd.getConfigurations();
           for (int i=0; i < gc.length; i++) {
              virtualBounds =  virtualBounds.union(gc[i].getBounds());
           }
        }
        return virtualBounds;
    }
    public static void UpdateScreenImage(Rectangle rect){
        try{
            Robot robot = new Robot();
            screenImage=robot.createScreenCapture(new Rectangle(0, 0, Constants.screenWidth, Constants.screenDepth));
        }catch(Exception e){
            LMessage.ExceptionError("UpdateScreenImage", e);
            screenImage=null;
        }
    }
    public static int Find(Vector v,String s,int matchMode){
        for (int ct=0;ct<v.size();ct++){
            if(matchMode==Constants.matchExactly){
                if (((String)v.get(ct)).equals(s)){
                    return ct;
                }
            }else if(matchMode==Constants.matchIn){
                if (((String)v.get(ct)).indexOf(s)>=0){
                    return ct;
                }
            }else if(matchMode==Constants.matchStartsWith){
                if (((String)v.get(ct)).toUpperCase().startsWith(s.toUpperCase())){
                    return ct;
                }
            }
        }
        return -1;
    }
    public static int Find(Vector v,String s,boolean caseDependent){
        /**
         * Search vector v for the presence of the string value s
         * Return the position of item or -1
         * v=the vector to search
         * s=the string to find
         * caseDependent=if true, a case sensitive search is carried out
         */
        for (int ct=0;ct<v.size();ct++){
            String vs=RemoveFontEffects((String)v.get(ct));//get a string value to test
            boolean match;//test the string value to see match
            if(!caseDependent){
                match=vs.toUpperCase().equals(s.toUpperCase());//case independent
            }else{
                match=vs.equals(s);//case sensitive
            }
            if (match){
                return ct;//return the item number
            }
        }
        return -1;
    }
    public static Process ExecuteProgram(String fileName){
        return ExecuteProgram(fileName, Constants.osType);
        
    }
    public static Process ExecuteProgram(String fileName, int osType){
        /**
         * Execute an external application
         */
        Process p=null;
        try{
            switch(osType){
                case 0: p=Runtime.getRuntime().exec(new String[]{"open", fileName});
                    break;
                case 1: try{
                        String[] commands={"cmd","/c","start","\"WinStart\"",fileName};
                        p=Runtime.getRuntime().exec((commands));
                    }catch(Exception e){
                            p=null;
                    }
                    break;
                default: LMessage.Inform("This function not yet supported on this Platform");
                    break;
            }
        }catch(Exception e){
            LMessage.Inform("Unable to Open");
        }
        return p;
    }     
    
    public static Process ExecuteProgram(String fileName, int osType, String[] args){
        /**
         * Execute an external application
         */
        Process p=null;
        try{
            switch(osType){
                case 0: {
                    String[] parms=new String[2+args.length];
                    parms[0]="open";
                    parms[1]=fileName;
                    for (int ct=2;ct<2+args.length;ct++){
                        parms[ct]=args[ct-2];
                    }
                    p=Runtime.getRuntime().exec(parms);
                }break;
                case 1: try{
                        String[] parms=new String[5+args.length];
                        parms[0]="cmd";
                        parms[1]="/c";
                        parms[2]="start";
                        parms[3]="\\\"WinStart\\\"";
                        parms[4]=fileName;
                        for (int ct=5;ct<5+args.length;ct++){
                            parms[ct]=args[ct-5];
                        }
                        p=Runtime.getRuntime().exec(parms);
                    }catch(Exception e){
                            p=null;
                    }
                    break;
                default: LMessage.Inform("This function not yet supported on this Platform");
                    break;
            }
        }catch(Exception e){
            LMessage.Inform("Unable to Open");
        }
        return p;
    }     
    
  public static double Evaluate(String s){
      Calculator calculator=new Calculator();
      double result=calculator.Evaluate(s);
      calculator=null;
      return result;
  }
    public static int Find(String s,Vector v,int startRow,int column, boolean exactly){
        /**
         * Find the string s in vector v and column
         */
        try{
            for(int ct=startRow;ct<v.size();ct++){
                Vector line=(Vector)v.get(ct);
                Object o=line.get(column);
                if(o!=null)if(o.getClass()==String.class){
                    if(exactly){
                        if(((String)o).equals(s))return ct;
                    }else{
                        if(((String)o).indexOf(s)>=0)return ct;
                    }
                }
            }
            return -1;
        }catch(Exception e){
            return -1;
        }
    }

  public static int FindColumn(String heading,Vector list){
    for (int col=0;col<list.size();col++){
        String text=ta.GetText((String)list.get(col));//get column heading - strip markup commands
        if (text.equalsIgnoreCase(heading)){
            return col;
        }
    }
    return -1;
  }
    public static int FindColumn(String heading,Vector list,int matchType){
    for (int col=0;col<list.size();col++){
        String text=ta.GetText((String)list.get(col));//get column heading - strip markup commands
        switch(matchType){
            case 0: if (text.equals(heading)){//exact match
                                    return col;
                                }break;
            case 1: if (text.indexOf(heading)>-1){//contains
                                    return col;
                                }break;
            case 2: if (text.startsWith(heading)){//starts with
                                    return col;
                                }break;
            default: break;
        }
    }
    return -1;
    }


    public static void BringTableToFront(JTable table){
        Component c=table.getParent();
        while(c!=null){
            if(c.getClass()==JFrame.class){
                ((JFrame)c).toFront();
                break;
            }
            c=c.getParent();
        }
    }

    public static String CurrentDate(){
        /**
         * Return the current date
         */
        String date=new Date().toString();
        String subDate=date.substring(0,10)+" "+date.substring(24,28);
        return subDate;
    }
    public static String CurrentTime(){
        /**
         * Return the current date and time
         */
        String date=new Date().toString();
        return date;
    }
    public static String TimeOfDay(){
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
    
    public static int DaysBetweenDates(String start, String end){
        Calendar s = Calendar.getInstance();
        Calendar e = Calendar.getInstance();
        String[] split=start.split("/");
        s.set(Convert.StringToInt(split[2]), Convert.StringToInt(split[1]) - 1, Convert.StringToInt(split[0]));
        split=end.split("/");
        e.set(Convert.StringToInt(split[2]), Convert.StringToInt(split[1]) - 1, Convert.StringToInt(split[0]));
        long endL = e.getTimeInMillis() +  e.getTimeZone().getOffset(e.getTimeInMillis());
        long startL = s.getTimeInMillis() + s.getTimeZone().getOffset(s.getTimeInMillis());
        return (int)((endL - startL)/(1000 * 60 * 60 * 24));
    }
    
  public static Component FindComponent(Class cl,JComponent comp){
      /**
       * Recursively locate a component of the specified type cl
       */
      try{
          Component[] c=((JComponent)comp).getComponents();
          if (c!=null){
            for (int ct=0;ct<c.length;ct++){
                if(c[ct].getClass()==cl)return c[ct];
            }
            //search sub components
            for (int ct=0;ct<c.length;ct++){
                Component found=FindComponent(cl, (JComponent) c[ct]);
                if(found!=null)if(found.getClass()==cl)return found;
            }
            return null;//not found
          } else return null;//Null component
      }catch(Exception e){
          return null;//invalid JComponent type
      }
  }

  public static boolean FindComponent(ComponentLocation cl, JComponent previous, JComponent parent,String name,int parentPosition){
      /**
       * Recursively locate a component with the designated name
       */
      try{
          Component[] c=((JComponent)parent).getComponents();
          if (c.length==0){
            String s;
            if(parent.getClass()==JButton.class)s=((JButton)parent).getText();//buttons use the text
            else s=parent.getName();//all other components use the name
            if(s!=null)if(s.equals(name)){//found name on this component, return component handle and the position in the displays components
                cl.container=previous;
                cl.position=parentPosition;
                cl.found=true;
                return true;
            }
            cl.found=false;
            return false;
          } else {
            //search sub components - depth first
            for (int ct=0;ct<c.length;ct++){
                boolean found=FindComponent(cl,parent,(JComponent) c[ct],name,ct);
                if(found){
                    cl.found=true;
                    return true;
                }
            }
            //not found
          }
            
      }catch(Exception e){
          //invalid JComponent type
      }
      cl.found=false;
      return false;
  }
   public static Component FindComponentAt(JComponent parent,int xpos,int ypos){
      /**
       * Locate the child component of parent that contains the given position
       */
      try{
          Component[] c=((JComponent)parent).getComponents();
          Point pt=new Point(xpos,ypos);
          for (int ct=0;ct<c.length;ct++){
            Rectangle bounds=c[ct].getBounds();
            if(bounds.contains(pt))return c[ct];//found a component containing the position
          }
            
      }catch(Exception e){
          //invalid JComponent type
      }
      return null;
  }
    public static int FindElement(Object e,Object [] l){
        /**
         * Find e in list
         */
        for (int ct=0;ct<l.length;ct++){
            if (e.equals(l[ct]))return ct;
        }
        return -1;
    }
 
  public static int FindInList(String text,String list){
      /**
       * Parse a list separated by , and return the item number of text in the list
       *text=the text to look for
       * list=the list to peruse
       */
      if (text!=null && list!=null){
        int ct=1;
        int pos=1;
        StringTokenizer tok=new StringTokenizer(list, ",");
        while (tok.hasMoreElements()){
              if (tok.nextToken().equals(text)==true){
                  return ct;
              }
              ct++;
          }
        }
      return 0;
  }
    public static String FormattedDate(String format){
      try{
          Format formatter=new SimpleDateFormat(format);
          return formatter.format(new Date());
      }catch(Exception e){
          LMessage.ExceptionError("SimpleDateFormat failed", e);
          try{
              return java.util.Calendar.getInstance().toString();
          }catch(Exception ee){
              LMessage.ExceptionError("Calendar failed", ee);
              return "";
          }
      }
  }
    public static String FormattedDate(String format,Date d){
      Format formatter=new SimpleDateFormat(format);
      return formatter.format(d);
  }

  public static Frame GetActiveWindow(){
      /**
       * Return the frame that is active
       */
      Frame [] frames=Frame.getFrames();//get all the frames for the application
      for (int ct=0;ct<frames.length;ct++){//search all frames
          if(frames[ct].isActive())return frames[ct];//return the active frame
      }
      return null;//return null if not found
  }

    public static Object GetCell(Vector v,int row,int col){
        try{
            return ((Vector)v.get(row)).get(col);
        }catch(Exception e){
            LMessage.ExceptionError("At GetCell", e);
            return "";
        }
    }
    public static double GetCellValue(Vector v,int row,int col){
        try{
            return Convert.StringToDouble(Utilities.RemoveFontEffects((String)((Vector)v.get(row)).get(col)));
        }catch(Exception e){
            LMessage.ExceptionError("At GetCell", e);
            return 0;
        }
    }
    public static double GetCostTotal(Vector src,int codeColumn,int costColumn,boolean removeCode){
        /**
         * Calculate the net cost of the Vector of vectors src from column costColumn
         * for each line, the code character in codeColumn is compared
         * if the code is a * then the item has been deleted and is ignored
         * if the code is ! the item is sub-costed and is ignored
         * # means the item is a sub-header and is ignored
         * the code of any ignored item is cleared
         */
        double costTotal=0;
        for (int row=0;row<src.size();row++){
            Vector line=(Vector)src.get(row);
            String code=ta.GetText((String)line.get(codeColumn));
            String costString=ta.GetText((String)line.get(costColumn));
            switch(Convert.GetChar(code, 0)){
                case '*':
                case '#':
                case '!': line.set(codeColumn,"");
                    break;
                default: costTotal+=Convert.StringToDouble(costString);
            }
        }
        return costTotal;
    }
    
    public static String GetElement(Vector body,Vector header,String colName){
        /**
         * Return the value of the cell in the record body in the column with Header.Name == colName
         * body=the current record
         * header=the column header
         * name=the column name to find
         */
        int col=Find(header,colName,Constants.matchIn);
        if (col>=0){
            return (String)body.get(col);
        }else return "";
    }
    public static String GetFieldFromList(String list,int whichfield){
        /**
        * Get a field from a comma delimited list
        * list=the list to search
        * whichfield=the field number to return
        * returns the field
        */
        StringTokenizer tok=new StringTokenizer(list,",");
        String field=null;
        int ct=0;
        if (tok.countTokens()>=whichfield){
            while (ct<whichfield){
                field=tok.nextToken().replaceAll("\"","");//return the specified field replacing all quotation marks characters
                ct++;
            }
        }
        return field;
    }
    public static Object InterfaceWithWorkbook(WorkbookMessage wbm){
        /**
         * Interface with the project workbook
         * wbm= the workbook message to process
         */
        boolean result=false;
        try{
            return wb.ProcessMessage(wbm);
        }catch(Exception e){
            LMessage.ExceptionError("Interface with WorkBook failed",e,true);
        }
        return (Object)result;
    }
    public static void SaveWorkbook(){
        InterfaceWithWorkbook( new WorkbookMessage(9));
    }
    public static void CloseWorkbook(){
        InterfaceWithWorkbook( new WorkbookMessage(-1));
    }
    public static int GetWorkbookNumberOfSheets(){
        int result=-1;
        try{
            result=(Integer)wb.ProcessMessage(new WorkbookMessage(6)) ;
        }catch(Exception e){
            LMessage.ExceptionError("Interface with WorkBook failed",e,true);
        }
        return result;
    }
    public static int GetWorkbookLastRowNumber(int sheet){
        try{
            return (Integer)wb.ProcessMessage(new WorkbookMessage(10, sheet, -1, -1));
        }catch(Exception e){
            LMessage.ExceptionError("Interface with WorkBook failed",e,true);
            return -1;
        }
    }
    public static String GetWorkbookSheetName(int sheetNumber){
        try{
            return (String)wb.ProcessMessage(new WorkbookMessage(7, sheetNumber, -1, -1));
        }catch(Exception e){
            LMessage.ExceptionError("Interface with WorkBook failed",e,true);
            return "";
        }
    }
    public static String GetWorkbookValueAt(int sheetNumber,int row, int col){
        try{
            return (String)wb.ProcessMessage(new WorkbookMessage(8, sheetNumber, row, col));
        }catch(Exception e){
            LMessage.ExceptionError("Interface with WorkBook failed",e,true);
            return "";
        }
    }
    public static boolean IsBlankVector(Vector v){
        /**
         * Return true if the vector v only contains blank strings
         */
        for (int ct=0;ct<v.size();ct++){
            Object o=v.get(ct);
            if(o!=null)if(o.getClass()!=String.class || ((String)o).length()!=0)return false;
        }
        return true;
    }
    public static boolean IsMac(){
        return Constants.osType==Constants.macOSType;
    }
    public static boolean IsNumber(String s){
        /**
         * Test s to see if it is a number
         */
        for(int ct=0;ct<s.length();ct++){
            if(!IsNumber(s.charAt(ct)))return false;
        }
        return true;
    }
    public static boolean IsNumber(char c){
        /**
         * Test c to see if it is a number character
         */
        switch(c){
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '.':
            case ',':
            case '-':
            case '+':return true;
            default: return false;
        }
    }
    public static boolean IsOverRiddenCell(String text){
        /**
         * Return true if this cell is an overridden formula or customized comment
         */
        if (text.length()>1){
            if(text.startsWith("!")){
                return true;
            }
        } 
        return false;
    }
    public static boolean IsPrintable(char ch){
        if(IsNumber(ch))return true;
        if(ch>='a' && ch<='z')return true;
        if(ch>='A' && ch<='Z')return true;
        switch(ch){
            case ' ':
            case '!':
            case '@':
            case '#':
            case '$':
            case '%':
            case '^':
            case '&':
            case '*':
            case '(':
            case ')':
            case '_':
            case '=':
            case '{':
            case '}':
            case '[':
            case ']':
            case '|':
            case '\\':
            case ':':
            case ';':
            case '"':
            case '\'':
            case '<':
            case ',':
            case '>':
            case '?':
            case '/':return true;
           default:return false;
        }
    }
    public static boolean IsValidDate(String date, String format){
        try {
                SimpleDateFormat sdf = new SimpleDateFormat( format );
                sdf.setLenient(false);
                sdf.parse(date);
        }catch (ParseException ex){
                return false;
        }catch (IllegalArgumentException e){
                return false;
        }
        return true;
    }
    public static String JustifyText(String s,JComponent c,int formatWidth){
        /**
         * Format the text in s so that it is justified in the width of the component
         * s=the string to justify
         * c=the component to reference
         * formatWidth=the width of the formatted text
         */
        int style=Font.PLAIN;
        char spaceCharacter = ' ';

        String justifiedText = "";
        FontMetrics fm = c.getFontMetrics(c.getFont());
        String[] words = s.split(" ");
        int numberOfWords = words.length;
        int numberOfSpaces=numberOfWords-1;
        int spaceWidth = fm.charWidth(spaceCharacter);
        int textWidth = fm.stringWidth(s);
        int numberOfExtraSpaces = numberOfSpaces + (formatWidth - textWidth) / spaceWidth;
        if (numberOfWords >= 2 &&
                numberOfExtraSpaces <= 3 * numberOfSpaces && numberOfExtraSpaces>=0){
            while (numberOfExtraSpaces > 0) {
                for (int ct = numberOfWords - 1; ct > 0; ct--) {
                    if (numberOfExtraSpaces != 0) {
                        words[ct] = spaceCharacter + words[ct];
                        numberOfExtraSpaces--;
                    }
                }
            }
            for (int ct=0; ct<numberOfWords; ct++)
                justifiedText += words[ct];
        }else{
            return s;
        }
        textWidth = fm.stringWidth(justifiedText);
        return justifiedText;
    }
    public static String JustifyText(String s,FontMetrics fm,int formatWidth){
        /**
         * Format the text in s so that it is justified in the given width
         * s=the string to justify
         * fm=the font metrics to measure with
         * formatWidth=the width of the formatted text
         */
        int style=Font.PLAIN;
        char spaceCharacter = ' ';

        String justifiedText = "";
        String[] words = s.split(" ");
        int numberOfWords = words.length;
        int numberOfSpaces=numberOfWords-1;
        int spaceWidth = fm.charWidth(spaceCharacter);
        int textWidth = fm.stringWidth(s);
        int numberOfExtraSpaces = numberOfSpaces + (formatWidth - textWidth) / spaceWidth;
        if (numberOfWords >= 2 &&
                numberOfExtraSpaces <= 3 * numberOfSpaces && numberOfExtraSpaces>=0){
            while (numberOfExtraSpaces > 0) {
                for (int ct = numberOfWords - 1; ct > 0; ct--) {
                    if (numberOfExtraSpaces != 0) {
                        words[ct] = spaceCharacter + words[ct];
                        numberOfExtraSpaces--;
                    }
                }
            }
            for (int ct=0; ct<numberOfWords; ct++)
                justifiedText += words[ct];
        }else{
            return s;
        }
        textWidth = fm.stringWidth(justifiedText);
        return justifiedText;
    }

    public static String JustifyText(String s,JComponent c,int compWidth,boolean underline,boolean bold,boolean italic){
        /**
         * Format the text in s so that it is justified in the width of the component
         * s=the string to justify
         * c=the component to reference
         * compWidth=the width of the formatted text
         * underline, bold, and italic represent the style of the text
         */
        int style=Font.PLAIN;
        char spaceCharacter = ' ';
        if (bold){
            style=Font.BOLD;
        }
        if (italic){
            style|=Font.ITALIC;
        }

        String justifiedText = "";
        Font f=c.getFont().deriveFont(style);
        c.setFont(f);

        FontMetrics fm = c.getFontMetrics(f);
        String[] words = s.split(" ");
        int numberOfWords = words.length;
        int numberOfSpaces=numberOfWords-1;
        int spaceWidth = fm.charWidth(spaceCharacter);
        int textWidth = fm.stringWidth(s);
        int numberOfExtraSpaces = numberOfSpaces + (compWidth - textWidth) / spaceWidth;
        if (numberOfWords >= 2 &&
                numberOfExtraSpaces <= 3 * numberOfSpaces){
            while (numberOfExtraSpaces > 0) {
                for (int ct = numberOfWords - 1; ct > 0; ct--) {
                    if (numberOfExtraSpaces != 0) {
                        words[ct] = spaceCharacter + words[ct];
                        numberOfExtraSpaces--;
                    }
                }
            }
            for (int ct=0; ct<numberOfWords; ct++)
                    justifiedText += words[ct];
        }else{
            return s;
        }
        textWidth = fm.stringWidth(justifiedText);
        return justifiedText;
    }
    
    public static int MinutesToDateFromNow(String dateFormat,String toDate){
        //minutes from now until the given date, -1 if it cannot be parsed
	java.text.DateFormat formatter = new java.text.SimpleDateFormat(dateFormat);
	java.util.Date d=new Date();
        int minutes=-1;
	try {
		java.util.Date ed = formatter.parse(toDate);
		minutes=(int)((ed.getTime()-d.getTime())/1000/60);
	}catch(Exception e){
        }
	return minutes;
    }
    public static int NumberOfMonitors(){
        try{
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[]gs = ge.getScreenDevices();
            int numberOfMonitors=0;
            for (int j = 0; j < gs.length; j++) {
                if(gs[j].getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
                    numberOfMonitors++;
            }
            return numberOfMonitors;
        }catch(Exception e){
            LMessage.ExceptionError("NumberOfMonitors()", e, true);
            return 1;
        }
    }
    public static GraphicsConfiguration GetGraphicsConfiguration(int monitor){
        try{
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[]gs = ge.getScreenDevices();
            for (int j = 0; j < gs.length; j++) {
                if(gs[j].getType() == GraphicsDevice.TYPE_RASTER_SCREEN){
                    if(j==monitor){
                        return gs[j].getDefaultConfiguration();
                    }
                }
            }
            return null;
        }catch(Exception e){
            LMessage.ExceptionError("GetGraphicsConfiguration()", e, true);
            return null;
        }
    }
    public static String[] ParseString(String s, int delim){
        /**
         * Scan the String and extract any fields separated by delim
         * Filter out quotation marks if present - this is to deal with formattypes that have embedded delimiters
         * return an array of Strings
         */
        Vector v=new Vector();
        String result[];
        char bytes[]=s.toCharArray();
        int loc=0;
        int len=s.length();
        boolean quote = false;
        String buff="";
        while (loc<len){
            int c=bytes[loc++];
            switch (c){
                case '"': quote = !quote; break;
                default:
                    if ((c==delim) && !quote){
                        v.add(buff);
                        buff="";
                    } else {
                        buff+=(char)c;
                    }
                break;
            }
        }
        v.add(buff);
        result=new String[v.size()];
        for (loc=0;loc<v.size();loc++){
            result[loc]=(String)v.get(loc);
        }
        return result;
    }
    public static void PositionInComponent(Component wdw, Component c){
        try {
            Point newLocation = new Point(0,0);  // local coordinates
            newLocation.x = (wdw.getWidth()-c.getWidth())/2;
            newLocation.y = (wdw.getHeight()-c.getHeight())/2;
            SwingUtilities.convertPointToScreen(newLocation, wdw);
            // now newLocation has screen coordinates
            c.setLocation(newLocation);
        } catch (Exception e) {
            LMessage.ExceptionError(e);
        }
    }

    public static void PositionInFrame(JFrame wdw, Component c){
        /**
         * Fine position the subwindow within the window
         *wdw=the parent window containing parentComponent
         * c=the component to position
         */
        try {
            if (wdw.getExtendedState()==JFrame.NORMAL){
                Insets inset = wdw.getInsets();
                Point p = wdw.getLocationOnScreen();
                p.y+=inset.top;
                p.x+=(wdw.getWidth()-c.getWidth())/2;
                c.setLocation(p);
            } else {
                c.setLocation((ScreenWidth()-c.getWidth())/2, (ScreenHeight()-c.getHeight())/2);
            }
        } catch (Exception e) {
        }
    }
    public static void RemoveAll(Container c){
        RemoveAllComponents(c);
        RemoveComponentListeners(c);  
    }
    public static void RemoveAllComponents(Container c){
        Component [] comp=c.getComponents();
        for (int ct=0;ct<comp.length;ct++){
            if(comp[ct].getClass().getName().equals(Container.class.getName())){
                RemoveAll((Container)comp[ct]);
            }else{
                RemoveComponentListeners(comp[ct]);
                c.remove(comp[ct]);
            }
        }
    }
  public static void RemoveColumnInVector(Vector v,int col,boolean vectorOfVectors){
      /**
       * Remove the column from the vector of vectors v
       */
      if (vectorOfVectors){//remove column from nested vectors
          for (int ct=0;ct<v.size();ct++){//walk v
            RemoveColumnInVector((Vector)v.get(ct),col,false);//move columns left from col
          }
      }else{//remove column from this vector, the contents of the vector is likely to be String, int,boolean, etc..
          try{
              v.remove(col);
          }catch(Exception e){
              
          }
      }
  }    
  public static void RemoveButtonActionListeners(JButton c){
    if (c!=null){
        ActionListener [] kl=c.getActionListeners();
        for (ActionListener l:kl) {//walk the action listener list
            c.removeActionListener(l);
        }
    }
  }
  public static void RemoveComponentKeyListeners(Component c){
      /**
       * Remove all key listeners for this component
       */
    if (c!=null){
        KeyListener [] kl=c.getKeyListeners();
        for (KeyListener l:kl) {//walk the keyboard listener list
            c.removeKeyListener(l);
        }
    }
  }
  public static void RemoveComponentListeners(Component c){
      RemoveComponentKeyListeners(c);
      RemoveComponentMouseListeners(c);  
      RemoveComponentMouseMotionListeners(c);
  }
    public static void RemoveComponentListeners(Component c,ComponentListener [] cl){
        for (ComponentListener l:cl){
                c.removeComponentListener(l);
        }
    }    
    public static void RemoveComponentMouseListeners(Component c){
      /**
       * Remove all mouse listeners for this component
       */
    if (c!=null){
        MouseListener [] l=c.getMouseListeners();
        for (int ct=0;ct<l.length;ct++) {//walk the mouse listener list
            c.removeMouseListener(l[ct]);
            l[ct]=null;
        }
    }
  }
  public static void RemoveComponentMouseMotionListeners(Component c){
      /**
       * Remove all mouse motion listeners for this component
       */
    if (c!=null){
        MouseMotionListener [] l=c.getMouseMotionListeners();
        for (int ct=0;ct<l.length;ct++) {//walk the mouse motion listener list
            c.removeMouseMotionListener(l[ct]);
            l[ct]=null;
        }
    }
  }
    public static String RemoveFontEffects(String s){
        /**
         * Look for any <fonteffects> in string s and remove them
         * return the resulting string
         */
        int colourIndex;
        String newString;
        if ((colourIndex=s.indexOf("`"))>-1){//color specified?
            if (colourIndex<s.length()-3){//make sure there's at least 4 characters left in the string
                newString=s.substring(0,colourIndex)+s.substring((colourIndex+4));
            }else newString=s;
        }else{
            newString=s;
        }
        newString = newString.replace("<b>", "");
        newString = newString.replace("<u>", "");
        newString = newString.replace("<i>", "");
        newString = newString.replace("</b>", "");
        newString = newString.replace("</u>", "");
        newString = newString.replace("</i>", "");
        newString = newString.replace("<r>", "");
        newString = newString.replace("<c>", "");
        newString = newString.replace("<e>", "");
        newString = newString.replace("<nn>", "");
        newString = newString.replace("<html>", "");
        return newString;
    }
    public static Object RemoveText(String text, Object o){
        String[] parts=((String)o).split(text);
        if (parts.length>1){
            return parts[0]+parts[1];
        }else{
            return null;
        }
    }
    public static void RemoveWindowListeners(Window w){
        WindowListener[] wl=w.getWindowListeners();
        for (int ct=0;ct<wl.length;ct++){
            w.removeWindowListener(wl[ct]);
        }
    }
    public static String[] Split(String src,String separator){
        /**
         * Split a string by the specified separator
         */
	Vector v=new Vector();
	int npos=0;
	int spos=0;
	while ((npos=src.indexOf(separator,spos))>=0){
		v.add(src.substring(spos,npos));
		spos=npos+Math.max(1,separator.length());
	}
	if(spos<src.length())v.add(src.substring(spos));
	String []s=new String[v.size()];
	for (int ct=0;ct<v.size();ct++){
		s[ct]=(String)v.get(ct);
	}
	return s;
    }   
    public static boolean StartWorkbook(){
        /**
         * Start the workbook management service
         */
        try{
            wb=new VJWorkBook_2(false);
            return true;
        }catch(Exception e){
            LMessage.Inform("Failed to start Workbook");
            return false;
        }
    }
   public static int StringWidth(String s, Component c){
      FontMetrics fm=c.getFontMetrics(c.getFont());
      return fm.stringWidth(s);
    }
  public static String Substitute(String withThis,String replaceThis,String inThis,boolean casesensitive){
      /**
       * Search inThis and replace all instances of replaceThis with withThis
       * return the substituted string
       *withThis=replacement String
       *replaceThis=word to replace
       *inThis=the string to search and replace
       *casesensitive=true means do not fold case for search
       */
    int pos;
    int matchpos=0;
    int offset=withThis.length();
    int quoteStart;int quoteEnd;
    if ((quoteStart=inThis.indexOf('"'))>=0){
        if ((quoteEnd=inThis.indexOf('"',quoteStart+1))>=0){//looking for ".*".*
            String p1=Substitute(withThis,replaceThis,inThis.substring(0, quoteStart), casesensitive);
            String p2=inThis.substring(quoteStart, quoteEnd+1);
            String p3=Substitute(withThis,replaceThis,inThis.substring(quoteEnd+1), casesensitive);
            inThis=p1+p2+p3;
            return inThis;
        }
    }
    if (replaceThis.length()>0){
        if (casesensitive){
          while ((pos=inThis.indexOf(replaceThis,matchpos))>=0){
               inThis=inThis.substring(0,pos)+withThis+inThis.substring(pos+replaceThis.length());//remove length characters and insert specified string
               matchpos=pos+offset;
           }
        } else {
          while ((pos=inThis.toUpperCase().indexOf(replaceThis.toUpperCase(),matchpos))>=0){
               inThis=inThis.substring(0,pos)+withThis+inThis.substring(pos+replaceThis.length());
               matchpos=pos+offset;
           }
        }
    }
    return inThis;
  }
    public static double SumOfColumnCells(Vector v,int fr,int lr,int col){
        /**
         * Add up the cells in column,col from fr to lr, return sum as double
         */
        double sum=0;
        for(int row=fr;row<=lr;row++){
            sum+=Utilities.GetCellValue(v, row, col);
        }
        return sum;
    }

    public static String SubString(String src, int s, int e){
        /**
         * Extract the string from the string src starting a position s and finishing at position e
         * Return the sub string
         * s=the start position of the sub string , first character position is 0
         * e=the end position of the sub string
         */
        if(s>=src.length())return "";
        if(e>=src.length())e=src.length()-1;
        return src.substring(s,e+1);
    }
    public static String SelectFromList(java.awt.Point me,int width,int height,Vector data){
        /**
         * Put up a list box to select a string from
         */
        final Vars vars=new Vars();
        final JDialog dlg=new javax.swing.JDialog();
        final JComboBox cb=new JComboBox(data);
        cb.setBounds(0,0,width,height);
        cb.setBorder(BorderFactory.createRaisedBevelBorder());
        cb.setMaximumRowCount(9);
        cb.setSelectedIndex(0);
        cb.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                vars.selection="{"+(String)cb.getSelectedItem()+"}";
                dlg.dispose();
            }
        });
        cb.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent ke){
                if(ke.getKeyCode()==KeyEvent.VK_ENTER){
                    vars.selection="{"+(String)cb.getSelectedItem()+"}";
                    dlg.dispose();
                }
            }
        });
        cb.setVisible(true);
        dlg.setUndecorated(true);
        dlg.setLocation(me);
        dlg.setModal(true);
        dlg.add(cb);
        dlg.pack();
        dlg.setAlwaysOnTop(true);
        dlg.setVisible(true);
        return vars.selection;
    }    
    public static boolean SetCell(Vector v,String colname,Vector columnList, Object data){
        /**
         * Find the column with colname in the vector of column headers and set the data in the the body vector of vectors
         * v=the vector containing the vectors of body information
         * colName= the colum name to find in columnList and set the data into the v vector at that position
         * columnList= the vector of column headers containing the heading colName
         * data=the data to set in the column colName in v
         */
        try{
            int column=FindColumn(colname, columnList);//find the column in the list of column headings
            if (column<=-1)return false;
            v.set(column,data);
            return true;
        }catch(Exception e){
            return false;
        }
    }    
    public static String ReplaceAll(String thisText, String thatText, String inText){
        /**
         * Replace all instances of thisText in inText with thatText
         * return string with changes
         */
        int matchLength=thisText.length();
        if (matchLength==0)return inText;//nothing to match
        StringBuffer buff=new StringBuffer();
        int nextMatch;
        int currpos=0;
        while ((nextMatch=inText.indexOf(thisText, currpos))>=0){
            buff.append(inText.substring(currpos, nextMatch));//copy stuff from currpos to nextMAtch
            buff.append(thatText);//copy in the substring
            currpos=nextMatch+matchLength;
        }
        buff.append(inText.substring(currpos));
        return buff.toString();
    }
    public static Process RunJavaProgram(String[] parms){
        String osname=System.getProperty("os.name");
        String[] cmd=new String[parms.length+1];
        Process p=null;
        if(osname.equalsIgnoreCase("Mac OS X")){
            cmd[0]="/usr/bin/java";
        }else{
            cmd[0]="java";
        }
        for (int ct=0;ct<parms.length;ct++){
            cmd[ct+1]=parms[ct];
        }
        try{
            p=Runtime.getRuntime().exec(cmd);
        }catch(Exception e){
            LMessage.ExceptionError("RunJavaprogram",e);
        }
        return p;
    }    
    public static Process RunShell(String[] parms){
        String osname=System.getProperty("os.name");
        String[] cmd=new String[parms.length+2];
        Process p=null;
        if(osname.equalsIgnoreCase("Mac OS X")){
            cmd[0]="/usr/bin/java";
            cmd[1]="-jar";
        }else{
            cmd[0]="java";
            cmd[1]="-jar";
        }
        for (int ct=0;ct<parms.length;ct++){
            cmd[ct+2]=parms[ct];
        }
        try{
            p=Runtime.getRuntime().exec(cmd);
        }catch(Exception e){
            LMessage.ExceptionError("RunShell",e);
        }
        return p;
    }
  public static void RunThread(final Thread t,int duration,final String errorMessage){
      final java.util.Timer timer=new java.util.Timer();
      TimerTask task=new TimerTask(){
          @Override
          public void run(){
              try{
                  while(t.isAlive()){
                    t.interrupt();
                    Thread.sleep(50);
                    if (t.isInterrupted()){
                        LMessage.Inform(null,errorMessage);
                        break;
                    }else LMessage.Inform(null,"Cannot Interrupt Thread");
                  }
              }catch(Exception e){
              }
            }
      };
      t.start();
      timer.schedule(task,duration);
  }
  
    public static int ScreenHeight(){
        try{
            return Toolkit.getDefaultToolkit().getScreenSize().height;
        }catch(Exception e){
            LMessage.ExceptionError("ScreenHeight", e);
            return 640;
        }
    }
    public static int ScreenWidth(){
        try{
            return Toolkit.getDefaultToolkit().getScreenSize().width;
        }catch(Exception e){
            LMessage.ExceptionError("ScreenHeight", e);
            return 860;
        }
     }
  public static void SetAcceleratorKey(JButton b, int key,String name){
    Action buttonAction = new AbstractAction( name ){
    public void actionPerformed( ActionEvent ae ){
          b.doClick();
      }
    };
    b.getInputMap( JButton.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke(key, java.awt.event.InputEvent.ALT_DOWN_MASK), name );
    b.getActionMap().put( name, buttonAction );
  }

  public static void SetAcceleratorKey(JComponent b, int key,String name, final java.awt.event.ActionListener al){
    Action buttonAction = new AbstractAction( name ){
    public void actionPerformed( ActionEvent ae ){
          Component fc=java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();//remember the component that has focus
          al.actionPerformed(ae);
          if(fc!=null)fc.requestFocusInWindow();//reset the focus on a component to restore any highliting of text
      }
    };
    b.getInputMap( JButton.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke(key, java.awt.event.InputEvent.ALT_DOWN_MASK), name );
    b.getActionMap().put( name, buttonAction );
  }

  public static void SetAcceleratorKey(JComponent b, int key, int mask, String name, final java.awt.event.ActionListener al){
    Action buttonAction = new AbstractAction( name ){
    public void actionPerformed( ActionEvent ae ){
          Component fc=java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();//remember the component that has focus
          al.actionPerformed(ae);
          if(fc!=null)fc.requestFocusInWindow();//reset the focus on a component to restore any highliting of text
      }
    };
    b.getInputMap( JButton.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke(key, mask), name );
    b.getActionMap().put( name, buttonAction );
  }    

  public static void SetActionKey(JComponent c,JComponent b, int key, int mask, String name, final java.awt.event.ActionListener al){
    Action buttonAction = new AbstractAction( name ){
    public void actionPerformed( ActionEvent ae ){
          Component fc=java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();//remember the component that has focus
          al.actionPerformed(ae);
          if(fc!=null)fc.requestFocusInWindow();//reset the focus on a component to restore any highliting of text
      }
    };
    if(c.getClass()==JRootPane.class){
        c.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke(key, mask), name );
        c.getActionMap().put( name, buttonAction );
    }else{
        c.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke(key, mask), name );
        c.getActionMap().put( name, buttonAction );
    }
    if (b.getClass()==JButton.class || b.getClass().getSuperclass()==JButton.class){
        ((JButton)b).addActionListener(al);
    }
  }    
  
  public static boolean SetCell(Vector v,int column, Object data){
        /**
         * Set the data at position column in the vector v
         * v=the vector to update
         * column=the position to set, ignored if negative
         * data=the data to set
         */
        try{
            if (column<=-1)return false;
            v.set(column,data);
            return true;
        }catch(Exception e){
            LMessage.ExceptionError("SetCell",e);
            return false;
        }
    }
  public static boolean SetCell(Vector v, String columnName, Object data){
        try{
            int column=Utilities.FindColumn(columnName, v);
            if (column<=-1)return false;
            v.set(column,data);
            return true;
        }catch(Exception e){
            LMessage.ExceptionError("SetCell",e);
            return false;
        }
    }
  public static boolean SetCell(Vector v,int row,int col, Object data){
      try{
        if (col>=0 && row>=0){
          ((Vector)v.get(row)).set(col,data);
        }
        return true;
      }catch(Exception e){
          LMessage.ExceptionError("SetCell",e);
      }
      return false;
  }
    public static void SetDefaultCursor(Component c){
        if (c!=null)SwingUtilities.getRoot(c).setCursor(Constants.defaultCursor);
    }
 public static void SwapVectorElements(Vector v,int srcpos,int destpos){
     /**
      * Swap element srcpos in vector v with element destpos
      */
     try{
        Object dest=v.get(destpos);
        v.set(destpos,v.get(srcpos));
        v.set(srcpos,dest);
     }catch(Exception e){
         
     }
 }

    public static Date GetDate(int day,int month,int year){
        Calendar cal=Calendar.getInstance();
        cal.set(year, month, day);
        return cal.getTime();
    }
     
    public static GraphicsConfiguration GetDefaultMonitor(){
        try{
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[]gs = ge.getScreenDevices();
            for (int j = 0; j < gs.length; j++) {
                if(gs[j].getType() == GraphicsDevice.TYPE_RASTER_SCREEN){
                    GraphicsConfiguration[] gc =  gs[j].getConfigurations();
                    return gc[0];
                }
            }
            return null;
        }catch(Exception e){
            LMessage.ExceptionError("GetDefaultMonitor()", e, true);
            return null;
        }
    }     
    public static void SetLocationRelativeTo(Component src,Component toLocate){
        /**
         * Avoids calling Component.setLocationRelativeTo()
         * src = the parent of the new component
         * toLocate = the component to set the location of
         */
        
        Point d;
        if (src==null || toLocate==null){
            d=new Point((Constants.screenWidth-toLocate.getWidth()) / 2,
              (Constants.screenDepth-toLocate.getHeight()) / 2);
        } else {
            Point s = src.getLocationOnScreen();//throws IllegalComponentStateException if src is not showing on the screen
            d = new Point(s.x + (src.getWidth() - toLocate.getWidth()) / 2,
                          s.y + (src.getHeight() - toLocate.getHeight()) / 2);
        }           
        d.x = Math.max(0, Math.min(d.x, Constants.screenWidth- toLocate.getWidth()));
        d.y = Math.max(0, Math.min(d.y, Constants.screenDepth - toLocate.getHeight()));
        toLocate.setLocation(d);
    }
    public static void SetTransparency(JWindow wdw,float t){
        Color bgd=wdw.getBackground();
        if (bgd==null)bgd=new Color(255,255,255);
        float[] c=bgd.getColorComponents(null);
        wdw.setBackground(new Color(c[0],c[1],c[2],t));
    }
    public static void SetTransparency(JDialog wdw,float t){
        Color bgd=wdw.getBackground();
        if (bgd==null)bgd=new Color(255,255,255);
        float[] c=bgd.getColorComponents(null);
        wdw.setBackground(new Color(c[0],c[1],c[2],t));
    }
    public static void SetWaitCursor(Component c){
        if (c!=null){
            Component o=SwingUtilities.getRoot(c);//find the top level component - LWindow
            o.setCursor(Constants.waitCursor);
            if (o.getClass().getName().equals("LWindow")){
            }
        }
    }
    public static void DefaultCursor(){
        Frame[] f=Frame.getFrames();
        for (int ct=0;ct<f.length;ct++){
            f[ct].setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        waitCursorOn=false;
        
    }
    
    //server details
    public static String DefaultServerName(){
        return Cryptic.Decrypt("");
    }
    public static String DefaultServerUsername(){
        return Cryptic.Decrypt("");
    }
    public static String DefaultServerPWD(){
        return Cryptic.Decrypt("");
    }      
    
    
    public static void DisposeClass(Class cl){
    }
    public static void setFieldValue(String className, String fieldName, Object newValue) {
        try {
            // Récupérer la classe
            Class<?> clazz = Class.forName(className);

            // Récupérer le champ par son nom
            java.lang.reflect.Field field = clazz.getDeclaredField(fieldName);

            // Rendre le champ accessible (utile pour les champs privés, protégés, etc.)
            field.setAccessible(true);

            // Récupérer l'objet de la classe
            Object oldValue = field.get(clazz);

            // Modifier la valeur du champ
            field.set(oldValue, newValue);
        } catch (Exception e) {
            // Gérer les exceptions (par exemple, ClassNotFoundException, NoSuchFieldException, IllegalAccessException)
            e.printStackTrace();
        }
    }

    public static void DisposeClass(Class cl,Object ...exclude){
        //strip away any sub classes within this class
        Class[] clmembers=cl.getClasses();
        for (int ct=0;ct<clmembers.length;ct++){
            boolean excluded=false;
            for(Object obj:exclude){
                if(obj.getClass()==clmembers[ct]){
                    excluded=true;
                    break;
                }
            }
            if(!excluded)DisposeClass(clmembers[ct]);
        }
        Field[] fld = cl.getFields();
        for (int ct=0;ct<fld.length;ct++){
            fld[ct]=null;
        }
    }
    public static void DoGarbageCollection(){
        System.runFinalization();
        System.gc();
    }
    public static void WalkTheClass(Class cl){
        //print the class name and walk the types of its public fields
        try{
            System.err.println(cl.getName());
            Field[] fld = cl.getFields();
            if (cl.getName().contains("Project"))System.err.println("Project class found");
            for(Field field:fld){
                try{
                    if (field.getType().isArray() && field.getType().getClass()==Class.class){
                        Field[] nfld = field.getClass().getFields();
                        for (int ct=0;ct<nfld.length;ct++){
                            WalkTheClass(nfld[ct].getType());
                        }
                        continue;
                    }
                }catch(Exception e){
                    System.err.println(field.getName());
                }
                if (field.getType().getClass()==Class.class){
                    WalkTheClass(field.getType());
                }
            }
        }catch(Exception e){
            System.err.println(e.getMessage());
        }
    }

    public static void WaitCursor(){
        if(!waitCursorOn){
            Frame[] f=Frame.getFrames();
            for (int ct=0;ct<f.length;ct++){
                f[ct].setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            waitCursorOn=true;
        }
    }
    public static void ShiftIntArrayLeft(int[]ar,int startAt){
        /**
         * Bump elements one position lower in the int array 
         */
        for(int ct=startAt;ct<ar.length-1;ct++)
            ar[ct]=ar[ct+1];
        ar[ar.length-1]=-1;//blank the last element to indicate end of array
    }
  static public void SortVectoredArray(Vector v,int keyColumn, boolean ascending,int start,int end,int type){
      /**
       * Sort the nested vectors v on column keyColumn
       * v=the vector of vectors to sort
       * keyColumn=the column to sort on
       * ascending=if true, sort in ascending order, otherwise descending
       */
      boolean swap;
      int n=end-start + 1;
      String a,b;
      for (int i=0; i<n; i++){
         for (int j=1; j<(n-i); j++){
            swap = false;
            int row=j+start;
            if (!ascending){
                if (type==Constants.text_format){
                    a=((String)((Vector)v.get(row - 1)).get(keyColumn));
                    b=((String)((Vector)v.get(row)).get(keyColumn));
                    if (a.compareTo(b)<0){
                        swap = true;
                    }
                }else{ //all other formats are numeric, so we can convert to double and compare that
                    if(ValueOfVectoredArrayElement(v,row - 1,keyColumn)<ValueOfVectoredArrayElement(v,row,keyColumn)) swap = true;
                }
               if(swap){
                  Vector x=(Vector)v.get(row);
                  Vector y=(Vector)v.get(row-1);
                  v.set(row, y);
                  v.set(row - 1,x); 
               }
            }else{
                if (type==Constants.text_format){
                    a=((String)((Vector)v.get(row - 1)).get(keyColumn));
                    b=((String)((Vector)v.get(row)).get(keyColumn));
                    if (a.compareTo(b)>0){
                        swap = true;
                    }
                }else{ //all other formats are numeric, so we can convert to double and compare that
                    if(ValueOfVectoredArrayElement(v,row - 1,keyColumn)>ValueOfVectoredArrayElement(v,row,keyColumn)) swap = true;
                }
               if(swap){
                  Vector x=(Vector)v.get(row);
                  Vector y=(Vector)v.get(row-1);
                  v.set(row, y);
                  v.set(row - 1,x); 
               }
            }
         }
      }
  }
  
  static public double ValueOfVectoredArrayElement(Vector v, int elementY, int elementX){
      /**
       * Find the numeric value of the element in the vectored array
       *v=the vector to search - the vector of vectors
       * elementX=the x index of the element
       * elementY=the y index of the element
       */
      try{
          Vector y=(Vector)v.get(elementY);
          Object o=y.get(elementX);
          if (o.getClass()!=String.class)return 0.0;
          else 
            return Convert.StringToDouble(ta.GetText((String)o));//convert the text to a double
      }catch(Exception e){
          
      }
      return 0;
  }
  static public double ValueOfVectoredElement(Vector v, int elementX){
      /**
       * Find the numeric value of the element in the vector
       *v=the vector to search
       * elementX=the index of the element
       */
      try{
          Object o=v.get(elementX);
          if (o.getClass()!=String.class)return 0.0;
          else{
              String s=Utilities.RemoveFontEffects((String)o);
              return Convert.StringToDouble(s);//convert the text to a double
          }
      }catch(Exception e){
          
      }
      return 0;
  }
  

    public static Vector VectorizeRangedData(JTable table){
        Vector copyVector=new Vector();
        int []sr=table.getSelectedRows();
        int []sc=table.getSelectedColumns();
        if(sr.length==0 || sc.length==0){
            if(table.getSelectedRow()>=0 && table.getSelectedColumn()>=0)copyVector.add(table.getValueAt(table.getSelectedRow(), table.getSelectedColumn()));
            return copyVector;
        }else{
            Vector headings=new Vector();
            for (int colCt=sc[0];colCt<(sc[0]+sc.length);colCt++){
                headings.addElement(table.getColumnName(colCt));
            }
            copyVector.add(headings);
        }
        for (int rowCt=sr[0];rowCt<(sr[0]+sr.length);rowCt++){
            Vector row=new Vector();
            for (int colCt=sc[0];colCt<(sc[0]+sc.length);colCt++){
                row.addElement(table.getValueAt(rowCt, colCt));
            }
            copyVector.addElement(row);
        }
        return copyVector;
    }
    public static Vector VectorList(String list){
        Vector v=new Vector();
        String[] items=list.split(",");
        for (int ct=0;ct<items.length;ct++)
            if(items[ct].length()>0)
                v.add(items[ct]);
        return v;
    }
    public static String VectorToList(Vector v){
        /**
         * Convert the items in the vector to a comma delimited list
         * Return the list
         */
        StringBuffer sb=new StringBuffer();
        for (int ct=0;ct<v.size();ct++){
            sb.append((String)v.get(ct));
            sb.append(",");
        }
        return sb.toString();
    }
  public static void VectorMoveRow(Vector v,int from, int to){
      /** 
       * Move from row in v to To position
       */
      v.insertElementAt(v.get(from), to+Convert.BooleanToInt(from<to));//insert the row at the calculated position
      v.removeElementAt(from+Convert.BooleanToInt(from>to));//remove from position based on from direction
  }
  public static void VectorMoveRows(Vector v, int from, int to, int rownum){
      /**
       * Move the range of rows to the new location
       * v=the vector of vectors to move the rows within
       * from=the first row of the range
       * to=where the range's first row is to go, >from or <from
       * rownum=the number of rows to move
       */
      for (int ct = 0; ct < rownum; ct++)
          VectorMoveRow(v,
                    from + (ct * Convert.BooleanToInt(to < from)),
                    to + (to > from ? rownum - 1 : ct)
                 );
  }
    public static Vector VectorSubSet(Vector v, String search,int col){
      Vector subset=new Vector();
      for (int element=0;element<v.size();element++){
          Object o=v.get(element);
          if(o.getClass()==Vector.class && ((Vector)o).size()>col){
              Object p=((Vector)o).get(col);
              //skip string cells that do not contain the search text
              if(p.getClass()==String.class && search.length()>0 && ((String)p).toUpperCase().indexOf(search)<0) continue;
          }
          if(o.getClass()==String[].class){
              String p= ((String[])o)[col];
              if (search.length()>0 && p.indexOf(search)<0) continue;
          }
          subset.add(o);
      }
      return subset;
    }
    public static Vector VectorSubSet(Vector v,int firstRow,int lastRow,int firstCol,int lastCol){
        /**
         * Create a subset vector from vector v of the range firstCol->LastCol, firstRow->lastRow
         */
        Vector subset=new Vector();
        for (int row=firstRow;row<=lastRow;row++){
            Vector line=new Vector();
            Vector srcLine=(Vector)v.get(row);
            for (int col=firstCol;col<=lastCol;col++){
                line.add(srcLine.get(col));
            }
            subset.add(line);
        }
        return subset;
    }
  public static Vector VectorSubVector(Vector v,int col){
      Vector subset=new Vector();
      for (int element=0;element<v.size();element++){
          subset.add(((Vector)v.get(element)).get(col));
      }
      return subset;
  }
    public static String XLSCellValue(String value,int precision){
        return "<nn>"+Convert.RoundedString(Convert.StringToDouble(value),precision,false);
    }
}
