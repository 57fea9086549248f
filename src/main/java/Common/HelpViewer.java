/*
 * Launches a separate help viewer through Utilities.RunShell, passing the index location, content
 * location and delete option as arguments. When modal is set, it blocks the caller until that
 * process exits.
 */
package Common;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkListener;

public class HelpViewer {

    protected JEditorPane contentPane,indexPane;
    protected JSplitPane sp;
    protected JScrollPane jsp;
    public JCheckBox cb;
    HyperlinkListener chl,ihl;

    // * CONSTRUCTOR *

    public HelpViewer(String title,String indexURL,String contentURL,boolean modal, int width, int depth, boolean optionToDelete) {
        String parms[]={"./HelpViewer.jar",indexURL,contentURL,Boolean.toString(optionToDelete)}; // indexURL, contentURL, optionDelete
        // An empty index location becomes the literal text null before launch; indexURL itself
        // must not be null, or equals throws.
        if(parms[1].equals("")) parms[1]="null";
        Process p = Utilities.RunShell(parms);
        // When modal, wait until the viewer process has ended
        if(p!=null&&modal) {
            // exitValue throws while the process is still running, so the loop polls it every 500
            // ms; the calling thread, including the Swing event thread if that is the caller,
            // stays blocked until the viewer closes.
            while(true) {
                try {
                    p.exitValue();
                    break;
                } catch(Exception e) {
                }
                try {
                    Thread.sleep(500);
                } catch(Exception se) {
                }
            }
        }
    }
}
