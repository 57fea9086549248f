/*
 * Shows HTML help in a dialog, with an optional index pane on the left and a content pane on the
 * right inside a split pane, and Print and Close buttons along the bottom. Activated hyperlinks in
 * either pane load their target into the content pane through openURL. Print hands the content
 * file to the operating system through ExecuteProgram. Close disposes the dialog, deletes the
 * content file first if the checkbox was ticked, then detaches both listeners and clears the pane
 * fields. main either lets the user pick a file or reads the index URL, the content URL and the
 * delete flag from its arguments.
 */
import FileUtilities.FileUtilities_2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HelpViewer extends JDialog implements WindowListener {

    protected JEditorPane indexPane = null;
    protected JEditorPane contentPane = null;
    protected JSplitPane sp;
    protected JScrollPane jsp;
    public JCheckBox cb;
    /**
     * Listener references are kept in fields so the Close handler can remove them from the panes.
     */
    HyperlinkListener chl, ihl;
    /**
     * Initial dialog size, applied by setSize at the end of the constructor.
     */
    int width = 800, depth = 600;
    public HelpViewer(final String indexURL, final String contentURL, boolean optionToDelete) {
        super();
        setTitle(contentURL);
        setLocationRelativeTo(null);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());


        JPanel jp = new JPanel();
        // The checkbox exists only when deletion is offered, so cb stays null otherwise and the
        // Close handler checks for that.
        if (optionToDelete){
            cb = new JCheckBox("Don't show me again");
            cb.setBounds(0,0,200,25);
            jp.add(cb);
        }
        JButton pb = new JButton("Print");
        jp.setSize(200,30);
        pb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae){
                try{
                    // A file URL is turned into an absolute path, so "file:./help/a.html" becomes
                    // "help/a.html" and is then resolved against the working directory; any other
                    // string is passed on unchanged.
                    String theFilename = contentURL;
                    if (theFilename.startsWith("file:")){
                        theFilename = theFilename.substring(5);
                        if (theFilename.startsWith("./")){
                            theFilename = theFilename.substring(2);
                        }
                        File f = new File(theFilename);
                        theFilename = f.getAbsolutePath();
                    }
                    ExecuteProgram(theFilename);
                }catch(Exception e){
                    
                }
            }


        });
        pb.setPreferredSize(new Dimension(100,25));
        pb.setVisible(true);
        jp.add(pb);
        pb= new JButton("Close");
        pb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                try{
                    if (cb != null && cb.isSelected()){
                        // URL.getFile yields the path part, so "file:/tmp/x.html" deletes
                        // "/tmp/x.html"; this happens before the dialog is disposed.
                        File f = new File(new URL(contentURL).getFile());
                        f.delete();
                    }
                    dispose();
                    if (indexPane != null){
                        indexPane.removeHyperlinkListener(ihl);
                    }
                    contentPane.removeHyperlinkListener(chl);
                    ihl = null;
                    chl = null;
                    indexPane =  contentPane = null;
                    sp = null;
                    jsp = null;
                }catch(Exception e){
                    int x = 1;
                }
            }


        });
        pb.setPreferredSize(new Dimension(100,25));
        pb.setVisible(true);
        jp.add(pb);

        content.add(jp,BorderLayout.SOUTH);

        contentPane = new JEditorPane();
        contentPane.setEditable(false);
        openURL(contentPane, contentURL);
        contentPane.addHyperlinkListener(chl = new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent he) {
                try{
                    HyperlinkEvent.EventType type = he.getEventType();
                    // Only clicks (ACTIVATED) navigate; hover events such as ENTERED and EXITED
                    // are ignored.
                    if (type == HyperlinkEvent.EventType.ACTIVATED) {
                        openURL(contentPane, he.getURL().toExternalForm());
                    }
                }catch(Exception e){
                    int x = 0;
                }
            }
        });
       // The index pane is built only for a non-empty URL that is not the literal text "null";
       // otherwise jsp stays null and the split pane gets no left component.
       if (indexURL.length() > 0 && !indexURL.equals("null")){
            indexPane = new JEditorPane();
            indexPane.setEditable(false);
            indexPane.setPreferredSize(new Dimension(200, 600));

            openURL(indexPane, indexURL);
            indexPane.addHyperlinkListener(ihl=new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent he) {
                    try{
                        HyperlinkEvent.EventType type = he.getEventType();
                        if (type == HyperlinkEvent.EventType.ACTIVATED) {
                            // Index links load into the content pane, so the index itself stays on
                            // its own page.
                            openURL(contentPane, he.getURL().toExternalForm());
                        }
                    }catch(Exception e){
                        int x = 0;
                    }
                }
            });
           jsp = new JScrollPane(indexPane);
           jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        }

       sp=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jsp,
                           new JScrollPane(contentPane));

        // A divider at 250 shows the index column, while 0 collapses the empty left side.
        if (indexPane != null){
            sp.setDividerLocation(250);
        }else{
            sp.setDividerLocation(0);
        }
        sp.setVisible(true);
        content.add(sp);


    
        setSize(width, depth);
        // The dialog shows itself as soon as it is constructed, so callers need only call new.
        setVisible(true);
    }
    // Opens the file with the platform's default handler (0 = Mac, 1 = Windows, others unsupported)
    public void ExecuteProgram(String fileName){
         Process p=null;
         // The default of 3 matches no case in the switch, so unrecognised systems reach the
         // unsupported-platform message.
         int osType = 3;
        StringBuilder s = new StringBuilder(100);
        // Builds "os.name:os.arch", for example "Windows 10:amd64"; only the name prefix is tested
        // below.
        s.append(System.getProperty("os.name"));
        s.append(':');
        s.append(System.getProperty("os.arch"));
        String os = s.toString();
        if (os.startsWith("Mac")) {
            osType = 0;
        }
        if (os.startsWith("Windows")) {
            osType = 1;
        }
        // Linux gets 2, which has no case of its own, so it also reaches the default branch.
        if (os.startsWith("Linux")) {
            osType = 2;
        }


        try {

            switch (osType) {

                case 0:


                    p = Runtime.getRuntime().exec(new String[]{"open", fileName});


                    break;
                case 1:

                    // Windows opens the file through the shell's association via rundll32.
                    p = Runtime.getRuntime().exec(new String[]{"rundll32", "SHELL32.DLL,ShellExec_RunDLL", fileName});


                    ;
                    break;

                default:
                    JOptionPane.showMessageDialog(null, "This function not yet supported on this Platform");
                    break;
            }
        } catch (Exception e) {
            // Any failure to start the process is reported in a message dialog.
            JOptionPane.showMessageDialog(null, "Unable to Open HelpFile" );
        }
    }

    protected void openURL(JEditorPane thePane, String urlString) {
        // An empty string or the literal text "null" leaves the pane blank without showing an
        // error.
        if (urlString.equals("") || urlString.equals("null")){return;}
        try {
            URL url = new URL(urlString);
            // setPage loads the document; a bad URL or a failed load is reported in a dialog that
            // names the URL.
            thePane.setPage(url);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Couldn't open " + urlString);
        }
    }
    /**
     * Convenience wrapper around setSize for callers inside the package.
     */
    void SetSize(int width, int height){setSize(width, height);}

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }
    public static void main(String[] args){
        if (args.length == 0){
            String url;
            url = FileUtilities_2.ChooseFile(null, "", null);
            if (url != null){
                new HelpViewer("", "file://" + url, false);
            }
        }else{
           // Expects three arguments; the third becomes true only for "true" in any case, and any
           // other text gives false.
           new HelpViewer(args[0], args[1], Boolean.parseBoolean(args[2]));
        }
    }
}
