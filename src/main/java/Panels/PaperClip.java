package Panels;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import Dialogs.EmailInterface;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import General.Global;
import General.VJClient;

import Tables.SectionListTable;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

import lwst.LTable;
import lwst.SelectionTable;

/**
 * Paperclip button to allow files to be attached to
 *    an LTable.
 * <p/>
 * Files dropped on the button, or chosen with ALT+click, are copied
 * into the folder of the table and recorded in its paper clip list.
 */
public class PaperClip extends JButton {
    /**
     * Folder that receives attached files; the list action also reads its contents to rebuild the
     * paper clip list.
     */
    String folderName;
    DropTargetListener dtl;
    DropTarget dropTarget;
    LTable ltable;
    SelectionTable st;

    protected void finalize() throws Throwable {
        try {if (Constants.debugMode) System.out.println("finalizing Paperclip");}
        catch(Exception e) {}
        finally {super.finalize();}
    }

    /**
     * Releases the selection dialog and the drop target so the button no longer holds the table.
     * After this the drop listener is gone, so dispose must not be followed by further drops.
     */
    public void dispose() {
        if (st != null) st.dispose();
        st = null;
        ltable = null;
        dropTarget.removeDropTargetListener(dtl);
        setDropTarget(null);
        dropTarget = null;
        dtl = null;
        Utilities.DisposeClass(this.getClass());
    }

    /**
     * Constructor for PaperClip class
     *
     * @param table  -LTable in which a paper clip is placed.
     * @param width  - width of the Paper clip.
     * @param depth  - depth of the Paper Clip.
     * @param folder - folder where attached files are stored.
     */
    public PaperClip(LTable table, int width, int depth, String folder) {
        ltable = table;
        folderName = folder;
        setText("<html><u>D</u>oc's</html>");
        setFont(Constants.dialogFont);
        setSize(width, depth);
        setForeground(Color.black);
        setToolTipText("<html>To Add a Document:<br>" +
          "<blockquote>Drop the document on the button<br>" +
          "OR<br>" +
          "ALT+click the button to select from the file system" +
          "</blockquote>" +
          "<br>To List the documents<br>" +
          "<blockquote>Click to list documents in the Project Folder<br>" +
          "OR<br>" +
          "CTRL+click to list documents in the COMMON folder" +
          "</blockquote>" +
          "</html>");

        // Drop handler: turns the button red while a drag is over it and copies the dropped files
        // into a folder when released.
        dtl = new DropTargetAdapter() {
            public void dragEnter(DropTargetDragEvent de) {
                setForeground(Color.red);
            }

            public void dragExit(DropTargetEvent de) {
                setForeground(Color.black);
            }

            public void drop(DropTargetDropEvent de) {
                // The drop is accepted with whatever action the user chose before the data is
                // read; the same action then picks the destination folder.
                de.acceptDrop(de.getDropAction());
                try {
                    Transferable t = de.getTransferable();
                    List files = null;
                    // Only file lists are handled; any other dropped data is accepted but ignored.
                    if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
                        Iterator iterator = files.iterator();
                        String destFolder;
                        // A copy drop, usually made with CTRL held, sends files to the shared
                        // Common Documents folder; any other action uses this table's folder.
                        if (de.getDropAction() == DnDConstants.ACTION_COPY)
                            destFolder = Global.projectsFolder + "/Common Documents";
                        else destFolder = folderName;
                        // The destination is created first so the copies below have somewhere to
                        // land.
                        FileUtilities_2.CreateFolder(destFolder);
                        while (iterator.hasNext()) {
                            File f = (File) iterator.next();
                            // Folders are copied as a whole tree; plain files keep their own name
                            // in the destination.
                            if (f.isDirectory())
                                FileUtilities_2.CopyFolder(f.getCanonicalPath(), destFolder, "", "", "");
                            else FileUtilities_2.CopyFile(f.getCanonicalPath(), destFolder + "/" + f.getName());
                            // A name is recorded only once, so dropping the same file twice copies
                            // it again but adds no duplicate row. Note that a copy drop still
                            // records the name in this table's list even though the file went to
                            // the common folder.
                            if (Utilities.Find(f.getName(), ltable.td.paperClips, 0, 0, true) == -1) {
                                Vector v = new Vector();
                                v.add(f.getName());
                                ltable.td.paperClips.add(v);
                                ltable.td.SetDataAsAltered();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure stops the remaining files of this drop; files copied before it
                    // stay copied.
                    VJClient.ExceptionError("PaperClip drop", e);
                }
                // Restores the normal colour whether the drop succeeded or failed.
                setForeground(Color.black);
            }
        };
        dropTarget = new DropTarget(this, dtl);
        setDropTarget(dropTarget);
    }

    /**
     * Adds the file name to the paperclip table and marks the
     * table data as altered.
     *
     * @param filename                   - file whose name is added to the paperclip table.
     */
    public void Add(String filename) {
        // Records the name only, without its path, and without checking for duplicates or copying
        // the file.
        Vector v = new Vector();
        v.add(new File(filename).getName());
        ltable.td.paperClips.add(v);
        ltable.td.SetAsAltered();
    }

    /**
     * Lists the files attached to the display table in a selection
     * box, using the modifier keys of the event.
     *
     * @param ae - Action Event
     */
    public void ShowList(ActionEvent ae) {
        ShowList(GUI_2.IsControlDown(ae),GUI_2.IsAltDown(ae));
    }

    public void ShowList(MouseEvent me) {
        ShowList(me.isControlDown(),me.isAltDown());
    }

    /**
     * Lists the files attached to the display table in a selection
     * box. The selected document is passed to ExecuteDocument.
     * CTRL chooses a document from the common folder, ALT attaches a
     * file from the file system, both together collect garbage.
     *
     * @param isControlDown - control key is down
     * @param isAltDown - alt key is down
     */
    public void ShowList(boolean isControlDown, boolean isAltDown) {
        String fileName;
        String fileToInclude;
        // CTRL+ALT together only collects garbage and returns; if that throws, control falls
        // through to the CTRL branch below.
        if(isControlDown && isAltDown) {   // garbage collection
            try {Utilities.CollectGarbage(); return;} catch(Exception e) {}
        }
        if(isControlDown) {  // Common documents
            String commonDocsFolder = Global.projectsFolder + "/Common Documents";
            // Opens the chosen common document directly; nothing is added to the paper clip list.
            fileName = FileUtilities_2.ChooseFile(ltable.lwindow, commonDocsFolder, (FileFilter)null);
            if (fileName != null)
                Utilities.ExecuteProgram(fileName);
            return;
        }
        else if(isAltDown) {    // find existing file
            fileToInclude = FileUtilities_2.ChooseOpenFile(ltable.lwindow, "", (FilenameFilter)null);
            // A cancelled chooser is expected to return an empty string here, not null.
            if (fileToInclude.length() > 0) {
                FileUtilities_2.CreateFolder(folderName);
                FileUtilities_2.CopyFile(fileToInclude, folderName + "/" + FileUtilities_2.GetPathFilename(fileToInclude));
                // As with drops, the file is always copied but its name is listed only once.
                if (Utilities.Find(FileUtilities_2.GetPathFilename(fileToInclude), ltable.td.paperClips, 0, 0, true) == -1) {
                    Vector v = new Vector();
                    v.add(FileUtilities_2.GetPathFilename(fileToInclude));
                    ltable.td.paperClips.add(v);
                    ltable.td.SetAsAltered();
                }
            }
            return;
        }
        // The stored list is replaced by the folder's actual contents, so names whose files were
        // removed outside the program drop out here.
        ltable.td.paperClips = CreateFileList();
        if (ltable.td.paperClips.size() == 0) {
            LMessage.Inform(ltable.td.ParentWindow(), "No Files Exist");
            return;
        }
        ActionListener openListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Utilities.SetWaitCursor(st.dlg);
                ExecuteDocument(st.table.getSelectedRow());
                Utilities.SetDefaultCursor(st.dlg);
                st.dlg.dispose();
            }
        };
        Vector headingList = new Vector();
        headingList.add("File Name");
        JButton delete = new JButton("Delete");
        delete.setSize(80, 25);
        delete.setForeground(Color.red);
        st = new SelectionTable(ltable.td.paperClips, headingList, true, true, delete);
        st.select.setText("Open");
        st.select.setForeground(Color.black);
        // The table's own select listeners are removed so Open runs only openListener below.
        ActionListener[] kl = st.select.getActionListeners();
        for (int ct = 0; ct < kl.length; ct++) {
            st.select.removeActionListener(kl[ct]);
            kl[ct] = null;
        }
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int[] selectedRows = st.table.getSelectedRows();
                // Rows are removed from the last selected to the first so earlier indexes stay
                // valid while later rows are deleted.
                for (int row = selectedRows.length - 1; row >= 0; row--) {
                    String fileName = (String) st.table.getValueAt(selectedRows[row], 0);
                    if (LMessage.Confirm(st.dlg, "DELETE File '" + fileName + "'")) {
                        FileUtilities_2.DeleteFile(folderName + "/" + fileName);
                        // The table model is taken to be the same Vector as paperClips, so
                        // removing the element also removes the visible row.
                        ltable.td.paperClips.removeElementAt(selectedRows[row]);
                        ltable.td.SetAsAltered();
                        st.table.repaint();
                    }
                }
                st.Reset();
            }
        });

        st.select.addActionListener(openListener);
        st.dlg.setTitle("Select File");
        if (ltable.td.ParentWindow() != null)
            Utilities.PositionInFrame(ltable.td.ParentWindow(), st.dlg);
        else if (Global.mainWindow != null)
            Utilities.PositionInFrame(Global.mainWindow, st.dlg);
        else st.dlg.setLocationRelativeTo(null);
        st.table.getColumnModel().getColumn(0).setPreferredWidth(350);
        st.table.setFont(Global.textFont);
        st.table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JButton email = new JButton("Email");
        email.setSize(80, 25);
        email.setForeground(Color.GREEN.darker().darker());
        // ALT+SHIFT+E triggers the Email button.
        Utilities.SetActionKey(st.dlg.getRootPane(), email, KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, "email", new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Vector attachments = new Vector();
                for (int row = 0; row < st.table.getRowCount(); row++) {
                    if (st.table.isRowSelected(row))
                        attachments.add(folderName + "/" + (String) st.table.getValueAt(row, 0));
                }
                // Attachments are full paths in this table's folder; with nothing selected no
                // email is opened, but the dialog still closes.
                if (attachments.size() > 0) new EmailInterface(null, attachments);
                st.cancel.doClick();
            }
        });
        st.Add(email, 0);
        st.dlg.setVisible(true);

        // Opens a document here too when the dialog returns a result, in addition to the Open
        // button's own call.
        if (st.result)
            ExecuteDocument(st.table.getSelectedRow());
        // References to the dialog's table are dropped so the list can be reclaimed before the
        // next listing.
        st.dlg.remove(st.scrollPane);
        st.scrollPane = null;
        st.table = null;
        st = null;
        System.gc();
    }

    /**
     * Creates list of documents and returns Vector of String Vectors.
     */
    public Vector CreateFileList() {
        // Each row is a one-element Vector holding a file name. line is reused, so each row added
        // must be a clone.
        Vector list = new Vector();
        Vector line = new Vector();
        Vector fileList = FileUtilities_2.CreateFileList(folderName);
        for (int ct = 0; ct < fileList.size(); ct++) {
            line.clear();
            line.add(fileList.get(ct));
            list.add(line.clone());
        }
        return list;
    }

    /**
     * Executes the file within its associated program if such an association
     * has been setup by the OS.
     *
     * @param row                        -row of file to execute (the selected row of the table is used).
     */
    public void ExecuteDocument(int row) {
        // The row argument is ignored; the table's current selection is always used. With no row
        // selected, getValueAt receives -1.
        String fileName = folderName + "/" + (String) st.table.getValueAt(st.table.getSelectedRow(), 0);
        Utilities.ExecuteProgram(fileName);
    }
}
