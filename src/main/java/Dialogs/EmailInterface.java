/*
 * Builds a Swing window for writing an email and sending it over SMTP with JavaMail, optionally
 * attaching chosen files and a freshly made backup of the current project. The constructor loads
 * the account settings from ./Extras/email.properties and the address list from namesFile. When no
 * server type is known, it first runs a modal wizard (SetEmailOptions) whose buttons are handled
 * in ActionPerformed and whose pages write the settings back through SetEmailSettings and
 * SaveEmailSettings. Clicks on the window's labels are routed through MouseClicked to
 * ProcessEmail, ProcessAttachments, ProcessContacts and the others. ProcessEmail runs on its own
 * thread: it closes the window, records the recipients, builds any backup and then calls Send or
 * the Vector form of SendAttachment. The names Vector of [Boolean, address] rows is shared by the
 * contacts editor, the address picker, the sort and the autocomplete box.
 */
package Dialogs;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.FileUtilities_2;

import GUI.CCSDialog;
import GUI.GUI_2;

import General.Global;
import General.VJClient;

import Project.Project_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import lwst.LTable;
import lwst.Table;

/**
 * The frame is its own action, mouse, window, focus and hierarchy listener, so each handler tells
 * controls apart by comparing the event source with the fields below by identity.
 */
public class EmailInterface extends JFrame implements java.awt.event.ActionListener, MouseListener, WindowListener, FocusListener, java.awt.event.HierarchyBoundsListener
{
    /**
     * Created fresh in LoadEmailSettings before the file is read, so SaveEmailSettings can always
     * call setProperty on it, even when loading failed.
     */
    Properties props;
    public JFrame thisFrame;
    /**
     * Several of these labels act as buttons: MouseClicked, MouseEntered and MouseExited match the
     * clicked label against these references.
     */
    public JLabel tol, ccl, subjectl, attachmentl, pbLabel, setEmailAcc, emailTypeLogo, settings, send, close, contacts, chat, emailProgress, errorLabel, website, addProject;
    /**
     * Only one of excAcc and popAcc is non-null while an account page is shown; SetEmailSettings
     * and the Back handler use that to tell which page is on screen.
     */
    public JPanel centre, pBox, inital, excAcc = null, popAcc = null;
    public JButton to, cc, next, exit, back, test, addAttachment;
    public JRadioButton exch, pop3, none, zipped, compressed;
    public JCheckBox auth, excludeDrawings, excludeBackups;
    public JFrame rt;
    public JDialog d;
    public JTextField subject, attachment, smtpinfo, from, exc, userName;
    public JPasswordField passWord;
    public JTextArea contentText;
    public JTextPane sbRight, sbCentre, sbLeft, sb, tp;
    /**
     * Caps the window to the screen, e.g. a 1366-wide screen gives min(700, 1336) = 700, while a
     * 640-wide screen gives 610.
     */
    public int windowWidth = java.lang.Math.min(700,Toolkit.getDefaultToolkit().getScreenSize().width-30);
    public int windowHeight = java.lang.Math.min(600,Toolkit.getDefaultToolkit().getScreenSize().height-40);
    public Font norm, ft;
    /**
     * proceed is set to true by the wizard's Finish and Cancel buttons, by Next on the exchange
     * page and by Done in SelectAddresses. It decides whether the constructor builds the main
     * window and whether SelectAddresses returns a list. ascending flips on each header click in
     * the address picker.
     */
    private boolean mailAuthenticationRequired = false, proceed = false, ascending = true;
    private Font defFont;
    /**
     * toname and ccname hold the current recipient strings shown on the To and Cc buttons;
     * namesFile is the path the address list is loaded from and saved to.
     */
    public String attachmentFileName, attachmentDir, selectedPane = null, mailServerType, mailExchangeHost, mailSMTPHost, mailServerUserName, mailServerUserPassword, userEmailAddress, namesFile = "Extras/EmailNamesList", toname = "support@company.example", ccname = "";
    /**
     * Each element is a two-item Vector: a Boolean "selected" flag at index 0 and the address
     * string at index 1, as built by NewEntry.
     */
    public Vector names = new Vector();
    /**
     * A null value means "no attachments"; ProcessEmail uses that to choose between Send and
     * SendAttachment, and sets it back to null after sending.
     */
    Vector attachments = null;
    private ButtonGroup bg;
    private Color colorSet;
    public JProgressBar backupProgressBar;
    /**
     * When null, status goes to Constants.status, the windows are centred on screen and the
     * attachment bar defaults to "None" instead of "Zipped".
     */
    public Project_2 thisProject = null;
    KeyListener comboKeyListener;
    
    /**
     * Blanks every account field before loading, so any key the properties file supplies
     * overwrites a known empty value. The look and feel is set first so that every component built
     * afterwards uses it.
     */
    public EmailInterface(Project_2 proj, Vector attach)
    {
        thisProject = proj;
        attachments = attach;
        userEmailAddress = "";
        mailServerUserPassword = "";
        mailServerUserName = "";
        mailSMTPHost = "";
        mailExchangeHost = "";
        mailServerType = "";
        LooknFeel();
        LoadEmailSettings();
        // An empty server type means no usable settings were loaded. The wizard dialog is modal,
        // so SetEmailOptions returns only after it is disposed, and the main window is built only
        // if the wizard set proceed.
        if(mailServerType.equals("")) { SetEmailOptions(); if(proceed) { GUI(); }}
        else GUI();
        // thisFrame is the parent passed to LMessage.Inform for the blank-field and test-result
        // messages.
        thisFrame=this;
    }

    /**
     * Has no body, so after a failed send the only feedback is the message dialog the send methods
     * have already shown.
     */
    void ProcessError() { }

    void ProcessEmail()
    {
        // The work runs off the event thread, so the project backup and the SMTP exchange do not
        // hold up the user interface. Status is reported through Notify instead.
        new Thread()
        {
            @Override
            public void run()
            {
                // The window is disposed first, but its components stay as objects, so the
                // subject, body and radio-button states can still be read below.
                Close();
                String sub = subject.getText(),cont = contentText.getText();
                // toname becomes null when SelectAddresses returns without Done, and in that case
                // nothing is sent.
                if(toname != null && sub != null)
                {
                    int position = names.indexOf(toname);
                    // When indexOf reports -1, the recipient string is appended to names as a new
                    // unselected row, and the same is done for Cc below.
                    if(position==-1) names.add(NewEntry(toname));
                    if(ccname != null)
                    {
                        position = names.indexOf(ccname);
                        if (position == -1) names.add(NewEntry(ccname));
                    }
                    else ccname = "";
                    Notify("Processing Email");
                    // The three radio buttons share one ButtonGroup, so a backup is made only when
                    // Zipped or Compressed is the selected one.
                    if(!none.isSelected())
                    {
                        String fileName="";
                        Notify("Creating Project Backup");
                        // The two exclude flags on the project are set only around the Zipped
                        // backup and are cleared straight afterwards, so they do not stay set for
                        // later backups the project makes.
                        if(zipped.isSelected()) {thisProject.excludeDrawingsFromBackup = excludeDrawings.isSelected(); thisProject.excludeBackups = excludeBackups.isSelected(); fileName=thisProject.BackUp(false, true, 2); thisProject.excludeDrawingsFromBackup = false; thisProject.excludeBackups = false;}
                        if(compressed.isSelected()) fileName=thisProject.BackUp(false, true, 1);
                        // The backup path is added to the same list as the browsed files, so any
                        // backup forces the attachment branch below.
                        if(attachments==null) attachments = new Vector();
                        attachments.add(fileName);
                    }
                    if(attachments==null)
                    {
                        Notify("Sending Email");
                        boolean result = Send(toname, ccname, userEmailAddress, sub, cont);
                        if(!result) ProcessError();
                    }
                    else
                    {
                        Notify("Sending Email");
                        boolean result = SendAttachment(toname, ccname, userEmailAddress, sub, cont, attachments);
                        if(!result) ProcessError();
                    }
                    // Clears the status text and resets the attachment state, so a later send on
                    // this instance starts with no attachments.
                    Notify("");
                    attachments = null;
                    attachment.setText("");
                }
                else LMessage.Inform(thisFrame,"TO or SUBJECT cannot be blank");
            }
        }.start();
    }

    /**
     * Sends status text to the open project when there is one; otherwise it goes to the shared
     * Constants.status display.
     */
    void Notify(String message)
    {
        if(thisProject!=null) thisProject.Notify(message);
        else Constants.status.Show(message);
    }

    void ProcessWebsite() { }
  
    /**
     * Copies only the address column (index 1) of names into a one-column table for the LTable
     * editor. The lines after setVisible read data as edited, which relies on setVisible returning
     * only once the editor closes.
     */
    void ProcessContacts()
    {
        Vector data = new Vector();
        for(int ct=0; ct<names.size(); ct++) { Vector line = new Vector();  line.add((String)((Vector)names.get(ct)).get(1)); data.add(line);}
        final CCSDialog dlg = new LTable().Edit(null, "Email Client List", "", "Editing Email Addresses", data, "Addresses", "200");
        dlg.yesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Done closes the editor; the rebuilt address list is then saved to namesFile.
                dlg.result = true;
                dlg.dispose();
            }
        });
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // names is rebuilt from data whatever closed the editor, so every selection flag comes
        // back as false; only the write to namesFile depends on dlg.result.
        names.clear();
        for(int ct=0; ct<data.size(); ct++)
        {
            Vector line = (Vector)data.get(ct);
            names.add(NewEntry((String)line.get(0)));
        }
        if(dlg.result) FileUtilities_2.SaveVector(namesFile, names);
    }
    
    /**
     * Reuses the shared chat dialog: it is brought to the front if its openFlag is set, and opened
     * otherwise.
     */
    void ProcessChat()
    {
        if(Global.chat.openFlag) Global.chat.d.toFront();
        else  Global.chat.OpenChatDialog();
    }

    /**
     * A throwaway JFrame serves as the owner of the AWT file dialog, which opens in the working
     * directory.
     */
    void ProcessAttachments()
    {
        JFrame frame = new JFrame();
        frame.setLocationRelativeTo(this);
        FileDialog fd = new FileDialog(frame, "Load Database", FileDialog.LOAD);
        fd.setDirectory(System.getProperty("user.dir"));
        fd.setLocationRelativeTo(this);
        fd.setVisible(true);
        attachmentDir = fd.getDirectory();
        attachmentFileName = fd.getFile();
        // dialog was cancelled
        if(attachmentFileName==null) return;
        if(attachments==null) attachments = new Vector();
        // The stored path is the dialog's directory joined with the file name. The text field
        // lists the newest name first, e.g. picking a.txt and then b.txt shows "b.txt   a.txt   ".
        attachments.add(attachmentDir+attachmentFileName);
        attachment.setText(attachmentFileName + "   " + attachment.getText());
        contentText.setFocusable(true); 
    }
    
    /**
     * Only mouse clicks open the picker. Its result replaces toname, so a null result (picker
     * closed without Done) also leaves the button text blank.
     */
    JButton ProcessTO(final JButton jb)
    {
        MouseListener toListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent me)
            {
                toname = SelectAddresses(jb);
                to.setText(toname);
            }
        };
        jb.setText(toname);
        jb.addMouseListener(toListener);
        return jb;
    }

    /**
     * Mirrors ProcessTO for the Cc field: a click replaces ccname with whatever SelectAddresses
     * returns.
     */
    JButton ProcessCC(final JButton jb)
    {
        MouseListener toListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent me)
            {
                ccname = SelectAddresses(jb);
                cc.setText(ccname);
            }
        };
        jb.setText(ccname);
        jb.addMouseListener(toListener);
        return jb;
    }

    /**
     * Any exception, such as a missing properties file or a failed list load in the same try
     * block, sets mailServerType to "", which makes the constructor open the setup wizard.
     */
    void LoadEmailSettings()
    {
        try
        {
            props = new Properties();
            props.load(new FileInputStream("./Extras/email.properties"));
            mailExchangeHost = props.getProperty("mailExchangeHost");
            mailServerUserName = props.getProperty("mailServerUserName");
            mailServerUserPassword = props.getProperty("mailServerUserPassword");
            // Boolean.valueOf treats anything other than a case-insensitive "true", including a
            // missing key, as false.
            mailAuthenticationRequired = Boolean.valueOf(props.getProperty("mailAuthenticationRequired"));
            mailServerType = props.getProperty("mailServerType");
            mailSMTPHost = props.getProperty("mailSMTPHost");
            userEmailAddress = props.getProperty("userEmailAddress");
            names = FileUtilities_2.LoadVector(namesFile);
            if(names==null) names = new Vector();
            // An empty or missing list gets one default row, so the address picker always starts
            // with at least one entry.
            if(names.size()==0) names.add(NewEntry("support@company.example"));
            // A list whose first element is not a Vector is treated as a flat list of address
            // strings, and each string is wrapped as [false, address], e.g. ["a","b"] becomes
            // [[false,"a"],[false,"b"]].
            if(names.get(0).getClass()!=java.util.Vector.class)
            {
                Vector newnames = new Vector();
                for(int ct=0; ct<names.size(); ct++) { Vector entry = new Vector(); entry.add(new Boolean(false)); entry.add(names.get(ct)); newnames.add(entry);}
                names = newnames;
            }
        }
        catch(Exception e)
        {
            mailServerType = "";
        }
    }

    /**
     * Writes all seven keys back to the same file LoadEmailSettings reads. The flag is stored as
     * the text "true" or "false", which Boolean.valueOf reads back correctly.
     */
    void SaveEmailSettings()
    {
        try
        {
            props.setProperty("mailServerUserName", mailServerUserName);
            props.setProperty("mailServerUserPassword", mailServerUserPassword);
            props.setProperty("mailExchangeHost", mailExchangeHost);
            if(mailAuthenticationRequired) props.setProperty("mailAuthenticationRequired", "true");
            else props.setProperty("mailAuthenticationRequired", "false");
            props.setProperty("mailSMTPHost", mailSMTPHost);
            props.setProperty("mailServerType", mailServerType);
            props.setProperty("userEmailAddress", userEmailAddress);
            props.store(new FileOutputStream("./Extras/email.properties"), null);
        }
        catch (IOException ie)  { VJClient.ExceptionError("SaveEmailSettings", ie); }
    }
    
    /**
     * Shows a modal picker over names with a tick-box column. The list is sorted and every tick is
     * cleared first, so each opening starts with nothing selected.
     */
    public String SelectAddresses(Component src)
    {
        JDialog dlg = new JDialog((Frame)null, "Select Addresses", true);
        JPanel base = new JPanel(), jpl = new JPanel();
        base.setLayout(new BorderLayout());
        SortAddresses();
        ClearAddressSelections();
        final JTable table = new JTable()
        {
            @Override
            public Class getColumnClass(int col) { return getValueAt(0, col).getClass(); }
            @Override
            public boolean isCellEditable(int row, int col) { return true; }
        };
        // The model is given names itself as its row data. The Done handler saves names and the
        // return value is built from names, so ticks and edits made in the table are expected to
        // land there.
        table.setModel(new DefaultTableModel(names, Utilities.VectorList("Select,Address")));
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent me)
            {
                // Converts the clicked header position to a model column, then sorts names on that
                // column in the current direction and flips the direction for the next click.
                int wCol = table.convertColumnIndexToModel(table.getTableHeader().columnAtPoint(me.getPoint()));
                Utilities.SortVectoredArray(names, wCol, ascending, 0, names.size()-1, Constants.matchExactly);
                ascending = !ascending;
                table.repaint();
            }
        });
        Table.SetColumnWidths(table, "80,500");
        JScrollPane sp = new JScrollPane(table);
        dlg.add(sp, BorderLayout.CENTER);
        dlg.setResizable(false);
        JButton yesButton = new JButton("Done");
        yesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Done marks the selection as accepted and saves the list, including any rows
                // added or deleted, before closing.
                proceed = true;
                FileUtilities_2.SaveVector(namesFile, names);
                dlg.dispose();
            }
        });
        base.add(yesButton, BorderLayout.EAST);
        JPanel add = GUI_2.AddImage(null, 0,0,32,32, Constants.images+"Add.gif");
        add.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) 
            {
                ((DefaultTableModel)table.getModel()).addRow(NewEntry(""));
                table.setRowSelectionInterval(table.getRowCount()-1, table.getRowCount()-1);
                table.setColumnSelectionInterval(1,1);
            }
        });        
        JPanel delete = GUI_2.AddImage(null, 0,0,32,32, Constants.images+"Subtract.gif");
        delete.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) 
            {
                // Removes the selected row from the model; with no row selected, getSelectedRow
                // returns -1 and nothing is removed.
                int row = table.getSelectedRow();
                if(row>=0) ((DefaultTableModel)table.getModel()).removeRow(row);
                table.setRowSelectionInterval(row,row);
            }
        });
        jpl.add(delete);
        jpl.add(add);
        base.add(jpl, BorderLayout.WEST);
        dlg.add(base, BorderLayout.SOUTH);
        dlg.setSize(600, 400);
        Utilities.SetLocationRelativeTo(src, dlg);
        // The dialog is modal, so this call blocks until it is disposed. Closing it with the
        // window control leaves proceed as it was.
        dlg.setVisible(true);
        // The returned string is built from names by Utilities.GetListFromVector; Send splits it
        // on commas.
        if(proceed) return Utilities.GetListFromVector(names, 1, true, 0);
        return null;
    }
  
    /**
     * The page that exists decides what is saved: the exchange page stores host, user name,
     * password, address and the auth flag, while the POP3 page stores only the SMTP host and
     * address, leaving the auth flag as it was.
     */
    void SetEmailSettings()
    {
        if (excAcc != null)
        {
            mailExchangeHost = exc.getText();
            mailServerUserPassword = passWord.getText();
            mailServerUserName = userName.getText();
            userEmailAddress = from.getText();
            mailServerType = "exch";
            if(auth.isSelected()) mailAuthenticationRequired = true;
            else mailAuthenticationRequired = false;
            // Called right after a page is built, so the fields still hold the loaded values, and
            // the file is rewritten with the new server type even before the user edits anything.
            SaveEmailSettings();
        }
        else
        {
            mailSMTPHost = smtpinfo.getText();
            userEmailAddress = from.getText();
            mailServerType = "pop3";
            SaveEmailSettings();
        }
    }

    /**
     * DO_NOTHING_ON_CLOSE routes the close button through windowClosing, and Escape disposes the
     * frame directly. Registering this as window listener makes open, activate and iconify events
     * call LayoutComponents.
     */
    void GUI()
    {
        setTitle("VJEmail");
        setSize(windowWidth, windowHeight);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        Utilities.SetAcceleratorKey((JComponent)getContentPane(), KeyEvent.VK_ESCAPE, 0,"Escape", new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae) { dispose(); }
        });
        if(thisProject!=null) setLocationRelativeTo(thisProject.frame);
        else setLocationRelativeTo(null);
        addWindowListener(this);
        addMouseListener(this);
        java.awt.Image icon = Toolkit.getDefaultToolkit().getImage("./Extras/images/vjlogo.gif");
        setIconImage(icon);
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        // defFont is read from a fresh panel before Main runs, because Main gives the body text
        // area this font.
        defFont = pane.getFont();
        pane.add(MenuAddresses(), BorderLayout.NORTH);
        pane.add(Main());
        getContentPane().add(pane);
        setVisible(true);
    }

    /**
     * The message body sits in the centre of a BorderLayout, with the action icons on the left,
     * the attachment bar below, and small empty panels as top and right margins.
     */
    JPanel Main()
    {
        JPanel pane = new JPanel();
        pane.setSize(1024, 800);
        pane.setBackground(new Color (255,255,243));
        pane.setLayout(new BorderLayout());
        JPanel top = new JPanel(); top.setPreferredSize (new Dimension(5,5)); top.setBackground(new Color (255,255,243));
        JPanel right = new JPanel(); right.setPreferredSize(new Dimension(10,10)); right.setBackground(new Color (255,255,243));
        contentText = new JTextArea(0,0);
        contentText.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
        contentText.addFocusListener(this);
        contentText.setFont(defFont);
        contentText.setWrapStyleWord(true);
        contentText.setLineWrap(true);
        pane.add(top, BorderLayout.NORTH);
        pane.add(ActionIcons(), BorderLayout.WEST);
        pane.add(right, BorderLayout.EAST);
        pane.add(AttachmentBar(), BorderLayout.SOUTH);
        pane.add(new JScrollPane(contentText));
        return pane;
    }
    
    /**
     * Uses absolute positions on a null layout. The send and cancel labels get only provisional
     * bounds here; LayoutComponents moves them relative to the frame width.
     */
    JTextPane AttachmentBar()
    {
        JTextPane pane = new JTextPane();
        pane.setLayout(null);
        pane.setPreferredSize (new Dimension (600,90));
        pane.setBackground(new Color (255,255,243));
        pane.setEditable(false);
        addProject = AddLabel(pane,"Project:",0,30,90,20,3);
        addProject.addMouseListener(this);
        attachmentl = AddLabel(pane,"Attachments:",0,5,90,20,3);
        addAttachment = AddButton(pane,"Browse",100,5,90,25);
        addAttachment.setBackground(new Color (255,255,243));
        addAttachment.addMouseListener(this);
        attachment = new JTextField();
        attachment.setBounds(190,5,400,20);
        attachment.setEditable(false);
        attachment.setBackground(Color.white);
        pane.add(attachment);
        none = AddRadioButton(pane,"None",100,30,80,20,pane.getBackground());
        zipped = AddRadioButton(pane,"Zipped",180,30,80,20,pane.getBackground());
        compressed = AddRadioButton(pane,"Compressed",260,30,120,20,pane.getBackground());
        excludeDrawings = AddCheckBox(pane,"Exclude Drawings",false,100,60,150,20,0);
        excludeBackups = AddCheckBox(pane,"Exclude Backups",false,255,60,200,20,0);
        // Grouping the three options makes them mutually exclusive, which ProcessEmail relies on
        // when choosing the backup type.
        ButtonGroup bg = new ButtonGroup();
        bg.add(none);
        bg.add(zipped);
        bg.add(compressed);
        backupProgressBar = new JProgressBar(0, 100);
        backupProgressBar.setBounds(new Rectangle(400,30,160,20));
        backupProgressBar.setVisible(false);
        pane.add(backupProgressBar);
        // doClick selects through the button group, so exactly one option is selected from the
        // start: "Zipped" when a project is open, "None" otherwise.
        if(thisProject==null) none.doClick();
        else zipped.doClick();
        close = AddLabelImageLeading(pane, "Cancel", "./Extras/images/cross.gif",0,60,400,40);
        close.addMouseListener(this);
        send = AddLabelImageLeading(pane, "Send Email", "./Extras/images/tick.gif",0,60,500,40);
        send.addMouseListener(this);
        return pane;
    }

    /**
     * Three icon labels are stacked 90 pixels apart (y = 20, 110, 200), each 80 high, on a null
     * layout 100 wide.
     */
    JTextPane ActionIcons()
    {
        JTextPane tp = new JTextPane();
        tp.setLayout(null);
        tp.setPreferredSize (new Dimension (100,300));
        tp.setBackground(new Color (255,255,243));
        tp.setEditable(false);
        settings = AddLabelImage(tp,"Settings","./Extras/images/Settings.gif",0,20,100,80);
        settings.addMouseListener(this);
        contacts = AddLabelImage(tp,"Contacts","./Extras/images/Contacts.gif",0,110,100,80);
        contacts.addMouseListener(this);
        chat = AddLabelImage(tp,"Chat","./Extras/images/chat.gif",0,200,100,80);
        chat.addMouseListener(this);
        return tp;
    }

    /**
     * Stacks the title strip above the To, Cc and Subject rows.
     */
    JPanel MenuAddresses()
    {
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        pane.setSize(windowWidth, 250);
        pane.setBackground(Color.WHITE);
        pane.add(TitleBar(), BorderLayout.NORTH);
        pane.add(AddressBar());
        return pane;
    }

    JPanel AddressBar()
    {
        JPanel pane = new JPanel();
        pane.setLayout(null);
        // The hierarchy-bounds listener makes ancestor resizes call ancestorResized, which
        // stretches the To, Cc and Subject controls to match the body width.
        pane.addHierarchyBoundsListener(this);
        pane.setPreferredSize (new Dimension (1000,110));
        pane.setBackground(new Color (255,255,243));
        tol = AddLabel(pane,"To:",0,10,90,20,3);
        // The 940-pixel widths are only starting values; LayoutComponents resizes these controls
        // once the window is shown.
        to = ProcessTO(AddButton(pane,toname,100,10,940,20));
        ccl = AddLabel(pane,"Cc:",0,35,90,20,3);
        cc= ProcessCC(AddButton(pane,ccname,100,35,940,20));
        subjectl = AddLabel(pane,"Subject:",0,85,90,20,3);
        subject = AddTextField(pane,100,85,940,20,true);
        return pane;
    }

    /**
     * A transparent strip with the logo and welcome line on top and a small-font hint below about
     * choosing a backup option.
     */
    JPanel TitleBar()
    {
        JPanel p = new JPanel(new BorderLayout());
        p.setOpaque(false);
        website = new JLabel("Welcome to the Email Facility for EstimatorVJ", new ImageIcon("./Extras/images/VJLogo.gif"), JLabel.CENTER);
        website.setVerticalTextPosition(JLabel.CENTER);
        website.setHorizontalTextPosition(JLabel.LEFT);
        website.setForeground(Color.blue);
        p.add(website, BorderLayout.NORTH);
        JLabel titleMsg = new JLabel("To send a backup of your project included as an attachment, choose 'Compressed' or 'Zipped' at the bottom of the page.",JLabel.CENTER);
        Font f = new java.awt.Font("sansserif", 0, 11);
        titleMsg.setFont(f);
        p.add(titleMsg, BorderLayout.SOUTH);
        return p;
    }

    /**
     * Disposes the frame; ProcessEmail calls it before sending.
     */
    void Close() { dispose(); }

    /**
     * Runs in the constructor before any components are added, so components built afterwards pick
     * up the system look and feel; a failure is reported through VJClient.ExceptionError and the
     * default look stays.
     */
    void LooknFeel()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            javax.swing.SwingUtilities.updateComponentTreeUI(this);
        }
        catch(Exception ex) { VJClient.ExceptionError("LookNFeel", ex); }
    }

    public InternetAddress[] InternetAddressList (String list)
    {
        try
        {
            String addresses[] = list.split(",");
            InternetAddress[] internetAddress = new InternetAddress[addresses.length];
            for(int ct=0; ct<addresses.length; ct++) internetAddress[ct]=new InternetAddress(addresses[ct]);
            return  internetAddress;
        }
        catch(Exception e) { return null; }
    }

    /**
     * Writes the SMTP host and auth flag into the JVM-wide system properties before building the
     * session: POP3 accounts use mailSMTPHost, and every other type uses mailExchangeHost.
     */
    boolean Send(String to, String cc, String from, String subject, String content)
    {
        try
        {
            if(mailServerType.equals("pop3")) System.getProperties().put("mail.smtp.host", mailSMTPHost);
            else System.getProperties().put("mail.smtp.host", mailExchangeHost);
            System.getProperties().put("mail.smtp.auth", Convert.BooleanToString(mailAuthenticationRequired));
            Session session = Session.getDefaultInstance(System.getProperties(), null);
            Message msg = new MimeMessage(session);
            // To and Cc may each hold several comma-separated addresses; Cc is set only when it is
            // not the empty string.
            msg.setFrom(new InternetAddress(from));
            InternetAddress[] addressto = InternetAddressList (to);
            msg.setRecipients(Message.RecipientType.TO, addressto);
            if(!cc.equals(""))
            {
                InternetAddress[] addresscc = InternetAddressList (cc);
                msg.setRecipients(Message.RecipientType.CC, addresscc);
            }
            msg.setSubject(subject);
            msg.setText(content);
            Transport t = session.getTransport("smtp");
            try
            {
                // POP3 accounts connect without credentials; every other type passes the stored
                // user name and password.
                if(mailServerType.equals("pop3")) t.connect();
                else t.connect(mailServerUserName, mailServerUserPassword);
                // Any connect or send failure is shown in a message dialog and returns false; the
                // finally block closes the transport on both paths.
                t.sendMessage(msg, msg.getAllRecipients());
            }
            catch(Exception e)
            {
                JOptionPane.showMessageDialog(null, e.toString());
                return false;
            }
            finally { t.close(); }
            return true;
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null, e.toString());
            return false;
        }
    }

    /**
     * Takes one To and one Cc address without comma splitting and at most one file. An empty path
     * sends plain text; otherwise it builds two parts, the body text and then the file.
     */
    boolean SendAttachment(String to, String cc, String from, String subject, String content, String attachment)
    {
        try
        {
            if(mailServerType.equals("pop3")) System.getProperties().put("mail.smtp.host", mailSMTPHost);
            else System.getProperties().put("mail.smtp.host", mailExchangeHost);
            System.getProperties().put("mail.smtp.auth", Convert.BooleanToString(mailAuthenticationRequired));
            Session session = Session.getDefaultInstance(System.getProperties(), null);
            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            InternetAddress[] addressto = {new InternetAddress(to)};
            msg.setRecipients(Message.RecipientType.TO, addressto);
            if(cc.compareTo("") != 0)
            {
                InternetAddress[] addresscc = {new InternetAddress(cc)};
                msg.setRecipients(Message.RecipientType.CC, addresscc);
            }
            msg.setSubject(subject);
            if(attachment.length()==0) msg.setText(content);
            else
            {
                Multipart multipart = new MimeMultipart();
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(content);
                multipart.addBodyPart(messageBodyPart);
                messageBodyPart = new MimeBodyPart();
                DataSource source = new FileDataSource(attachment);
                messageBodyPart.setDataHandler(new DataHandler(source));
                // The attachment is named after the last path segment, e.g. "/tmp/report.pdf"
                // becomes "report.pdf".
                messageBodyPart.setFileName(new File(attachment).getName());
                multipart.addBodyPart(messageBodyPart);
                msg.setContent(multipart);
            }
            Transport t = session.getTransport("smtp");
            try
            {
                if(mailServerType.equals("pop3")) t.connect();
                else t.connect(mailServerUserName, mailServerUserPassword);
                t.sendMessage(msg, msg.getAllRecipients());
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(null, e.toString());
                return false;
            }
            finally { t.close(); }
            return true;
        }
        catch(Exception e) {SendEmailFailed(e); return false;}
    }

    /**
     * This works like the single-file version, but splits To and Cc on commas and adds one MIME
     * part for each path in the list.
     * An empty list sends a plain-text message.
     */
    boolean SendAttachment(String to, String cc, String from, String subject, String content, Vector attachment)
    {
        try
        {
            if(mailServerType.equals("pop3")) System.getProperties().put("mail.smtp.host", mailSMTPHost);
            else System.getProperties().put("mail.smtp.host", mailExchangeHost);
            System.getProperties().put("mail.smtp.auth", Convert.BooleanToString(mailAuthenticationRequired));
            Session session = Session.getDefaultInstance(System.getProperties(), null);
            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            InternetAddress[] addressto = InternetAddressList (to);
            msg.setRecipients(Message.RecipientType.TO, addressto);
            if(cc.compareTo("") != 0)
            {
                InternetAddress[] addresscc = InternetAddressList (cc);
                msg.setRecipients(Message.RecipientType.CC, addresscc);
            }
            msg.setSubject(subject);
            if(attachment.size()==0) msg.setText(content);
            else
            {
                // The body text is always the first part, so with two paths the message has three
                // parts: body, first file, second file.
                Multipart multipart = new MimeMultipart();
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(content);
                multipart.addBodyPart(messageBodyPart);
                for(int a = 0; a<attachment.size(); a++)
                {
                    messageBodyPart = new MimeBodyPart();
                    DataSource source = new FileDataSource((String)attachment.get(a));
                    messageBodyPart.setDataHandler(new DataHandler(source));
                    // Each part takes its name from its own path's last segment, independent of
                    // the directory it came from.
                    messageBodyPart.setFileName(new File((String)attachment.get(a)).getName());
                    multipart.addBodyPart(messageBodyPart);
                }
                msg.setContent(multipart);
            }
            Transport t = session.getTransport("smtp");
            try
            {
                if(mailServerType.equals("pop3")) t.connect();
                else t.connect(mailServerUserName, mailServerUserPassword);
                t.sendMessage(msg, msg.getAllRecipients());
            }
            catch(Exception e)
            {
                JOptionPane.showMessageDialog(null, e.toString());
                return false;
            }
            finally { t.close(); }
            return true;
        }
        catch(Exception e) { SendEmailFailed(e); return false;}
    }

    /**
     * Shows the exception's text in a message dialog with no parent window.
     */
    public void SendEmailFailed(Exception e)
    {
        JOptionPane.showMessageDialog(null, e.toString());
    }

    /**
     * Builds the modal setup wizard: a header with logo and text, pBox holding the current page,
     * and a bottom row with Cancel, Back and Next. Both page references are reset first, so the
     * wizard always starts on the initial page.
     */
    void SetEmailOptions()
    {
        excAcc = null;
        popAcc = null;
        d = new JDialog();
        d.setModal(true);
        d.setTitle("Email Account Type");
        d.setSize(500, 370);
        d.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        d.setLocationRelativeTo(null);
        d.addMouseListener(this);
        d.addWindowListener(this);
        d.setResizable(false);
        d.setLayout(new BorderLayout());
        norm = d.getFont();
        // ft must exist before InitialPane runs, because that page gives its two radio buttons
        // this font.
        ft = new Font("", Font.BOLD, 12);
        JPanel top = new JPanel();
        top.setLayout(null);
        top.setPreferredSize(new Dimension(450,70));
        top.setBackground(Color.white);
        emailTypeLogo = AddLabelImage(top, "./Extras/images/vjlogo.gif", 0,0,90,60);
        String text = "This wizard will allow you to change the type of email account you use to suit your network setup.\n";
        // The text area is first added to the dialog and then to top; an AWT component has one
        // parent, so the later add moves it into the header panel.
        JTextArea jta = AddTextArea(d, text, 100,20,342,40);
        jta.setFont(ft);
        jta.setBackground(d.getBackground());
        jta.setWrapStyleWord(true);
        jta.setLineWrap(true);
        jta.setEditable(false);
        top.add(emailTypeLogo);
        top.add(jta);
        // selectedPane records which page is showing ("initial", "popAcc" or "excAcc") and drives
        // the Next and Test handlers.
        selectedPane = "initial";
        pBox = new JPanel();
        pBox.setLayout(new BoxLayout(pBox, BoxLayout.Y_AXIS));
        pBox.add(InitialPane());
        JTextPane bottom = new JTextPane();
        bottom.setLayout(null);
        bottom.setEditable(false);
        // colorSet is set by InitialPane, which has already run above, so the button strip takes
        // the page's background colour.
        bottom.setBackground(colorSet);
        bottom.setPreferredSize(new Dimension(450, 40)); bottom.setMaximumSize(new Dimension(450, 40)); bottom.setMinimumSize(new Dimension(450, 40));
        bottom.setEditable(false);
        next = AddButton(bottom,"Next",400,10,90,25);
        back = AddButton(bottom,"Back",320,10,90,25);
        back.setEnabled(false);
        exit = AddButton(bottom,"Cancel",50,10,90,25);
        next.addActionListener(this);
        back.addActionListener(this);
        exit.addActionListener(this);
        d.getContentPane().add(top, BorderLayout.NORTH);
        d.getContentPane().add(pBox);
        d.getContentPane().add(bottom, BorderLayout.SOUTH);
        d.pack();
        if(thisProject!=null) d.setLocationRelativeTo(thisProject.frame);
        else d.setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks until a button handler or windowClosing
        // disposes it.
        d.setVisible(true); 
    }
  
    /**
     * Sorts every row of names ascending by the address column using Constants.text_format.
     */
    public void SortAddresses() {Utilities.SortVectoredArray(names, 1, true, 0, names.size()-1, Constants.text_format); }

    /**
     * Preselects POP3 only when the saved type is "pop3"; any other value, including the empty one
     * on first run, preselects the exchange option. colorSet is captured here for the wizard's
     * button strip.
     */
    JPanel InitialPane()
    {
        int width = 520, depth = 220;
        inital = new JPanel();
        inital.setLayout(null);
        inital.setPreferredSize(new Dimension(width,depth));
        colorSet = inital.getBackground();
        Border le = BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED);
        inital.setBorder(le);
        inital.add(AddLabel("Choose the server type your email will be working through.",10,20,width-20,20, 1));
        pop3 = AddRadioButton(inital," POP3  Internet Server",30,50,300,20);
        pop3.addMouseListener(this);
        pop3.setFont(ft);
        inital.add(AddLabel("POP3 are those you would normally connect to from home",60,70,width-70,20, 1));
        inital.add(AddLabel("Eg; Bigpond, Optusnet, Hotmail, etc.",60,85,350,20, 1));
        exch = AddRadioButton(inital," Microsoft Exchange Server",30,110,300,20);
        exch.setFont(ft);
        inital.add(AddLabel("Exchange Servers are usually apart of a corporate computer network.",60,130,width-70,20, 1));
        inital.add(AddLabel("Please contact your system administrator",130,168,width-140,15, 1));
        inital.add(AddLabel("   if your unsure how to proceed.",130,183,width-140,15, 1));
        if(mailServerType.equals("pop3")) pop3.setSelected(true); else exch.setSelected(true);
        bg = new ButtonGroup();
        bg.add(exch);
        bg.add(pop3);
        return inital;
    }

    /**
     * The fields are filled with the current SMTP host and address, so reopening the wizard shows
     * the saved values; Test Settings is handled in ActionPerformed.
     */
    JPanel POPAccountSettings()
    {
        int width = 520, depth = 200;
        popAcc = new JPanel();
        popAcc.setLayout(null);
        popAcc.setPreferredSize(new Dimension (width,depth));
        popAcc.setBackground(d.getBackground());
        Border le = BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED);
        popAcc.setBorder(le);
        popAcc.setPreferredSize(new Dimension(520,200));
        JTextArea intro = AddTextArea(popAcc, "", 40,10,width-80,50);
        intro.setText("Please supply your SMTP server address to complete the setup wizard.\nIf you require assistance please contact your Internet Service Provider (ISP)");
        intro.setBackground(popAcc.getBackground());
        intro.setEditable(false);
        intro.setFont(norm);
        popAcc.add(AddLabel("SMTP Server Address: ", 10,60,140,20, 3));
        smtpinfo = AddTextField(popAcc, mailSMTPHost, 150,60,250,20);
        popAcc.add(AddLabel("Eg. mail.optusnet.com.au", 150,80,400,20, 1));
        popAcc.add(AddLabel("Your Email Address: ", 10,110,140,20, 3));
        from = AddTextField(popAcc, userEmailAddress, 150,110,250,20);
        popAcc.add(AddLabel("Eg. joebloggs@optusnet.com.au", 150,130,400,20, 1));
        test = AddButton(popAcc, "Test Settings", 350,160,130,30);
        test.addActionListener(this);
        return popAcc;
    }

    /**
     * Prefills host, address, user name and password, and sets the auth box from the stored flag,
     * so Back and Next round trips keep what was entered.
     */
    JPanel ExcAccountSettings()
    {
        int width = 520, depth = 230;
        excAcc = new JPanel();
        excAcc.setLayout(null);
        excAcc.setPreferredSize(new Dimension(width,depth));
        Border le = BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED);
        excAcc.setBorder(le);
        JTextArea intro  = AddTextArea(excAcc, "", 40,10,width-80,35);
        intro.setText("Please supply your SMTP server address to complete the setup wizard.\nIf you require assistance please contact your Systems Administrator");
        intro.setBackground(excAcc.getBackground());
        intro.setEditable(false);
        intro.setFont(norm);
        excAcc.add(AddLabel("Exchange Server Address: ", 10,50,200,20, 3));
        exc = AddTextField(excAcc, mailExchangeHost, 210,50,250,20);
        excAcc.add(AddLabel("Your Email Address: ", 10,70,200,20, 3));
        from = AddTextField(excAcc, userEmailAddress, 210,70,250,20);
        auth = AddCheckBox(excAcc,"<html>Does your Exchange Server Account require a<br> username and password?</html>", mailAuthenticationRequired, 40,100,width-60,30, 1);
        excAcc.add(AddLabel("Username: ", 10,140,200,20, 3));
        userName = AddTextField(excAcc, mailServerUserName, 210,140,250,20);
        excAcc.add(AddLabel("Password: ", 10,160,200,20, 3));
        passWord = AddPasswordField(excAcc, mailServerUserPassword, 210,160,250,20);
        test = AddButton(excAcc, "Test Settings", 350,190,130,30);
        test.addActionListener(this);
        return excAcc;
    }

    /**
     * Delegates to ActionPerformed, which handles all wizard buttons.
     */
    @Override
    public void actionPerformed(ActionEvent a) {ActionPerformed(a);}
    @Override
    public void mousePressed(MouseEvent e) { }
    @Override
    public void mouseReleased(MouseEvent e) { }

    /**
     * Swaps the hovered label's icon, then repaints the frame so the change shows at once.
     */
    @Override
    public void mouseEntered(MouseEvent e) {MouseEntered(e); repaint();}
    @Override
    public void mouseExited(MouseEvent e) {MouseExited(e); repaint();}
    @Override
    public void mouseClicked(MouseEvent e) {MouseClicked(e); }
    @Override
    public void focusGained(FocusEvent fe) { }
    @Override
    public void focusLost(FocusEvent fe) { }
    /**
     * Activation, opening and iconifying all re-run LayoutComponents with the window that fired
     * the event.
     */
    @Override
    public void windowActivated(WindowEvent e) { LayoutComponents(e.getSource()); }
    @Override
    public void windowDeactivated(WindowEvent e) { }
    @Override
    public void windowClosed(WindowEvent e) {  }
 
    /**
     * Closing the wizard disposes only the dialog and leaves proceed unchanged, so on first run
     * the main window is not built; closing any other window disposes this frame.
     */
    @Override
    public void windowClosing(WindowEvent e)
    {
        Object src=e.getSource();
        if(src!=d) dispose(); else d.dispose();
        if(src==setEmailAcc) d.dispose();
    }

    @Override
    public void windowIconified(WindowEvent e) { LayoutComponents(e.getSource());}
    @Override
    public void windowDeiconified(WindowEvent e) { }
    @Override
    public void windowOpened(WindowEvent e) { LayoutComponents(e.getSource()); }
    @Override
    public void ancestorMoved(HierarchyEvent e) { }
    /**
     * Fired by the address bar when an ancestor is resized, so the field widths follow the window
     * size.
     */
    @Override
    public void ancestorResized(HierarchyEvent e){ LayoutComponents(e.getSource()); }
   
    /**
     * Resets the Boolean in column 0 of every row to false, so the picker opens with no ticks.
     */
    public void ClearAddressSelections()
    {
        Boolean f = new Boolean(false);
        for (int ct=0; ct<names.size(); ct++) Utilities.SetCell(names, ct, 0, f);
    }
 
    /**
     * Skips the wizard dialog's events, because the wizard can run before GUI has created
     * contentText and the other controls. Widths follow the body area: with contentText 500 wide,
     * To and Cc become 505, Subject 503, the attachment field 415, and a 700-wide frame puts Send
     * at x 570 and Cancel at x 460.
     */
    public void LayoutComponents(Object src)
    {
        if(src!=d)
        {
            int a = contentText.getWidth();
            to.setSize(a+5,20);
            cc.setSize(a+5,20);
            subject.setSize(a+3,20);
            attachment.setSize(a-85,20);
            send.setBounds(getWidth()-130,35,120,50);
            close.setBounds(getWidth()-240,35,120,50);
        }
    }
 
    /**
     * Builds one names row: [false, entry]. Both the add button and the list loaders depend on
     * this two-column shape.
     */
    public Vector NewEntry(String entry)
    {
        Vector v = new Vector();
        v.add(new Boolean(false));
        v.add(entry);
        return v;
    }
 
    /**
     * Dispatches by source, and each check is a separate if, so one event can only match the
     * single control that fired it.
     */
    void ActionPerformed(ActionEvent ae)
    {
        Object src = ae.getSource();
        if(src==to) ProcessEmail();
        if(src==next)
        {
            // On the first page, Next swaps in the chosen account page, saves straight away, and
            // relabels Next as "Finish". The pack, validate and repaint calls resize the dialog to
            // fit the new page.
            if(selectedPane.equals("initial"))
            {
                back.setEnabled(true);
                if(pop3.isSelected())
                {
                    pBox.remove(inital);
                    pBox.add(POPAccountSettings());
                    selectedPane = "popAcc";
                    SetEmailSettings();
                    next.setText("Finish");
                    d.pack();
                    d.invalidate();
                    d.validate();
                    d.repaint();
                }
                else
                {
                    // Only the exchange path sets proceed here; on the POP3 path it is set later,
                    // by Finish.
                    proceed=true;
                    pBox.remove(inital);
                    pBox.add(ExcAccountSettings());
                    selectedPane = "excAcc";
                    SetEmailSettings();
                    next.setText("Finish");
                    d.pack();
                    d.invalidate();
                    d.validate();
                    d.repaint();
                }
            }
            else
            {
                // Next on an account page acts as Finish: it saves the page, marks the wizard as
                // completed and closes the dialog.
                SetEmailSettings();
                proceed=true;
                d.dispose();
            }
        }
        if(src==back)
        {
            // Back saves the current page before removing it, so InitialPane then preselects the
            // radio button matching the type just saved. The removed page's reference is set to
            // null so SetEmailSettings picks the right branch next time.
            SetEmailSettings();
            if(popAcc==null)
            {
                pBox.remove(excAcc);
                excAcc = null;
            }
            else
            {
                pBox.remove(popAcc);
                popAcc = null;
            }
            pBox.add(InitialPane());
            back.setEnabled(false);
            selectedPane = "initial";
            next.setText("Next");
            d.pack();
            d.invalidate();
            d.validate();
            d.repaint();
        }
        // Cancel also sets proceed, so on first run the constructor still goes on to build the
        // main window.
        if(src==exit)
        {
            proceed = true;
            d.dispose();
        }
        if(src==test)
        {
            // Saves the page first so Send uses the host, credentials and server type just
            // entered, then sends a fixed test message from the address in the From field.
            SetEmailSettings();
            boolean result;
            if(selectedPane.equals("popAcc")) result=Send("support@company.example", "", from.getText(), "SMTP/POP3 Test connection has occured","SMTP/POP3 Test connection has occured");
            else result=Send("support@company.example", "", from.getText(), "Exchange Server Test connection has occured","Exchange Server connection has occured");
            if(result) LMessage.Inform(thisFrame,"Send Email was SUCCESSFUL");
            else LMessage.Inform(thisFrame,"Send Email FAILED");
        }
    }

    /**
     * Hover feedback: each icon label switches to its "selected" image while the pointer is over
     * it.
     */
    void MouseEntered(MouseEvent me)
    {
        Object src = me.getSource();
        if(src==settings) {settings.setIcon(new javax.swing.ImageIcon("./Extras/images/settingsselected.gif"));}
        if(src==contacts) {contacts.setIcon(new javax.swing.ImageIcon("./Extras/images/contactsselected.gif"));}
        if(src==chat) {chat.setIcon(new javax.swing.ImageIcon("./Extras/images/chatselected.gif"));}
        if(src==close) {close.setIcon(new javax.swing.ImageIcon("./Extras/images/crossselected.gif"));}
        if(src==send) {send.setIcon(new javax.swing.ImageIcon("./Extras/images/tickselected.gif"));}
     }

    /**
     * Puts back each label's normal image when the pointer leaves it.
     */
    void MouseExited(MouseEvent me)
    {
        Object src = me.getSource();
        if(src==settings) {settings.setIcon(new javax.swing.ImageIcon("./Extras/images/settings.gif"));}
        if(src==contacts) {contacts.setIcon(new javax.swing.ImageIcon("./Extras/images/contacts.gif"));}
        if(src==close) {close.setIcon(new javax.swing.ImageIcon("./Extras/images/cross.gif"));}
        if(src==send) {send.setIcon(new javax.swing.ImageIcon("./Extras/images/tick.gif"));}
    }

    /**
     * Settings reopens the modal wizard, which blocks this handler until it closes; Send starts
     * the threaded ProcessEmail.
     */
    void MouseClicked(MouseEvent me)
    {
        Object src = me.getSource();
        if(src==addAttachment) ProcessAttachments();
        if(src==send) ProcessEmail();
        if(src==close) dispose();
        if(src==website) ProcessWebsite();
        if(src==chat) ProcessChat();
        if(src==contacts) ProcessContacts();
        if(src==settings) SetEmailOptions();
    }
  
    void FocusLost(FocusEvent fe) {}

    // pos: 2 centres the box, 3 right-aligns it, anything else leaves the default
    public JCheckBox AddCheckBox(JPanel pn,String text,boolean set,int xpos,int ypos,int width,int height,int pos)
    {
        JCheckBox cb = new JCheckBox(text, set);
        cb.setBounds(new Rectangle(xpos,ypos,width,height));
        switch (pos)
        {
            case 2:
                cb.setHorizontalAlignment(JTextField.CENTER);
                break;
            case 3:
                cb.setHorizontalAlignment(JTextField.RIGHT);
                break;
        }
        pn.add(cb);
        return cb;
    }
    
    /**
     * Takes the same alignment codes as the JPanel form; the attachment bar's exclude boxes use it
     * with code 0, which keeps the default alignment.
     */
    public JCheckBox AddCheckBox(JTextPane pn,String text,boolean set,int xpos,int ypos,int width,int height,int pos)
    {
        JCheckBox cb = new JCheckBox(text, set);
        cb.setBounds(new Rectangle(xpos,ypos,width,height));
        switch (pos)
        {
            case 2:
                cb.setHorizontalAlignment(JTextField.CENTER);
                break;
            case 3:
                cb.setHorizontalAlignment(JTextField.RIGHT);
                break;
        }
        pn.add(cb);
        return cb;
    }
    
    /**
     * Selecting all text on focus makes typing replace the prefilled value instead of adding to
     * it.
     */
    public JTextField AddTextField(JPanel panel,String text,int xpos, int ypos, int width, int height)
    {
        final JTextField tf = new JTextField(text);
        tf.setBounds(new Rectangle(xpos,ypos,width,height));
        tf.addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent fe) {tf.selectAll();}
            @Override
            public void focusLost(FocusEvent fe) { }
        });
        tf.setVisible(true);
        panel.add(tf);
        return tf;
    }

    public JTextField AddTextField(JTextPane panel,String text,int xpos, int ypos, int width, int height)
    {
        final JTextField tf = new JTextField(text);
        tf.setBounds(new Rectangle(xpos,ypos,width,height));
        tf.addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent fe) {tf.selectAll();}
            @Override
            public void focusLost(FocusEvent fe) { }
        });
        tf.setVisible(true);
        panel.add(tf);
        return tf;
    }

    /**
     * Creates an empty field with the same select-all-on-focus behaviour for text-pane containers.
     */
    public JTextField AddTextField(JTextPane panel,int xpos, int ypos, int width, int height)
    {
        final JTextField tf = new JTextField();
        tf.setBounds(new Rectangle(xpos,ypos,width,height));
        tf.addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent fe) {tf.selectAll();}
            @Override
            public void focusLost(FocusEvent fe) { }
        });
        tf.setVisible(true);
        panel.add(tf);
        return tf;
    }
    
    /**
     * The password field gets the same select-all-on-focus behaviour, so a stored password is
     * replaced when the user types.
     */
    public JPasswordField AddPasswordField(JPanel panel,String text,int xpos, int ypos, int width, int height)
    {
        final JPasswordField pf = new JPasswordField(text);
        pf.setBounds(new Rectangle(xpos,ypos,width,height));
        pf.addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent fe) {pf.selectAll();}
            @Override
            public void focusLost(FocusEvent fe) { }
        });
        pf.setVisible(true);
        panel.add(pf);
        return pf;
    }

    /**
     * The select flag decides whether focus selects all text; the Subject field passes true.
     */
    public JTextField AddTextField(JPanel panel,int xpos, int ypos, int width, int height,boolean select)
    {
        final JTextField tf = new JTextField();
        tf.setBounds(new Rectangle(xpos,ypos,width,height));
        if(select)
        {
            tf.addFocusListener(new FocusListener()
            {
                @Override
                public void focusGained(FocusEvent fe) { tf.selectAll();}
                @Override
                public void focusLost(FocusEvent fe) { }
            });
        }
        tf.setVisible(true);
        panel.add(tf);
        return tf;
    }

    /**
     * Returns a bordered text area with no bounds and no parent; the caller places it.
     */
    public JTextArea AddTextArea()
    {
        JTextArea ta = new JTextArea();
        Border etchedBdr = BorderFactory.createEtchedBorder();
        ta.setBorder(etchedBdr);
        return ta;
    }

    /**
     * Adds the area straight to the dialog; SetEmailOptions then moves it into its header panel.
     */
    public JTextArea AddTextArea(JDialog d, String text, int x,int y,int w, int h)
    {
        JTextArea ta = new JTextArea(text);
        ta.setBounds(new Rectangle(x,y,w,h));
        d.add(ta);
        return ta;

    }
    
    public JTextArea AddTextArea(JPanel p, String text, int x,int y,int w, int h)
    {
        JTextArea ta = new JTextArea(text);
        ta.setBounds(new Rectangle(x,y,w,h));
        p.add(ta);
        return ta;

    }
    
    /**
     * Builds an editable combo with prefix autocomplete on key release. The typed prefix is the
     * editor text before any highlighted completion.
     */
    public JComboBox AddComboBox(JPanel pane, Vector entries, int xpos, int ypos, int width, int height)
    {
        final JComboBox cb = new JComboBox(entries);
        final JTextComponent cbEditor = (JTextComponent)cb.getEditor().getEditorComponent();
        cb.setBounds(new Rectangle(xpos,ypos,width,height));
        cb.setMaximumRowCount(10);
        cb.setBackground(Color.WHITE);
        cb.setEditable(true);
        cbEditor.addKeyListener(new KeyListener()
        {
            @Override    
            public void keyPressed(KeyEvent ke) { }
            @Override    
            public void keyTyped(KeyEvent ke) { }
            @Override    
            public void keyReleased(KeyEvent ke) 
            {
                String text=cbEditor.getText(), selectedText=cbEditor.getSelectedText(), enteredText;
                // The highlighted tail is the earlier completion, so cutting the text where it
                // starts gives back only what the user typed.
                if(selectedText!=null) enteredText = text.substring(0,text.indexOf(selectedText));
                else  enteredText = text;
                switch(ke.getKeyCode())
                {
                    case KeyEvent.VK_BACK_SPACE:
                        // Backspace removes one more character from the typed prefix; with nothing
                        // typed, the editor and selection are cleared and no search runs.
                        if(enteredText.length()>0) enteredText = enteredText.substring(0,enteredText.length()-1);
                        else
                        {
                            cbEditor.setText("");
                            cb.setSelectedItem("");
                            return;
                        }
                        break;
                    case KeyEvent.VK_UP:
                    // Arrow keys return early so they move through the popup list instead of
                    // starting a new completion.
                    case KeyEvent.VK_DOWN:
                        return;
                }
                // On a match, the entry's text replaces the editor and the part past the typed
                // prefix stays highlighted, so the next keystroke overwrites it. E.g. typed "jo"
                // with an entry "john" selects characters 2 to 4.
                int entryNumber = Utilities.Find(names,enteredText,Constants.matchStartsWith);
                if(entryNumber>-1)
                {
                    String newText = (String)names.get(entryNumber);
                    cb.setPopupVisible(true);
                    cb.setSelectedIndex(entryNumber);
                    cbEditor.setText(newText);
                    cbEditor.setSelectionStart(enteredText.length());
                    cbEditor.setSelectionEnd(newText.length());
                }
            }
       });
       pane.add(cb);
       return cb;
    }
        
    JButton AddButton(JPanel pane, String name, int xpos, int ypos, int width, int height)
    {
        JButton jb = new JButton(name);
        jb.setBounds(new Rectangle(xpos,ypos,width,height));
        pane.add(jb);
        return jb;
    }

    /**
     * Same as the JPanel form, for the null-layout text panes of the wizard and the attachment
     * bar.
     */
    JButton AddButton(JTextPane tp, String name, int xpos, int ypos, int width, int height)
    {
        JButton jb = new JButton(name);
        jb.setBounds(new Rectangle(xpos,ypos,width,height));
        tp.add(jb);
        return jb;
    }

    /**
     * Returns a sized button that has not been added to any container.
     */
    JButton AddButton(String name, int xpos, int ypos, int width, int height)
    {
        JButton jb = new JButton(name);
        jb.setBounds(new Rectangle(xpos,ypos,width,height));
        return jb;
    }

    JRadioButton AddRadioButton(JPanel p, String name, int xpos, int ypos, int width, int height)
    {
        JRadioButton rb = new JRadioButton(name);
        rb.setBounds(new Rectangle(xpos,ypos,width,height));
        p.add(rb);
        return rb;
    }

    /**
     * Takes a background colour so the radio button blends into the attachment bar's tinted pane.
     */
    JRadioButton AddRadioButton(JTextPane p, String name, int xpos, int ypos, int width, int height, Color c)
    {
        JRadioButton rb = new JRadioButton(name);
        rb.setBackground(c);
        rb.setBounds(new Rectangle(xpos,ypos,width,height));
        p.add(rb);
        return rb;
    }

    // align: 2 centres the label, 3 right-aligns it, anything else leaves the default
    public JLabel AddLabel(JPanel pane,String label,int xpos,int ypos,int width,int height,int align)
    {
        JLabel lab = new JLabel(label);
        lab.setHorizontalTextPosition(JLabel.RIGHT);
        lab.setBounds(new Rectangle(xpos,ypos,width,height));
        switch (align)
        {
            case 2:
                lab.setHorizontalAlignment(JLabel.CENTER);
                break;
            case 3:
                lab.setHorizontalAlignment(JLabel.RIGHT);
                break;
        }
        pane.add(lab);
        return lab;
    }

    /**
     * Same alignment codes as the JPanel form, for text-pane containers.
     */
    public JLabel AddLabel(JTextPane pane,String label,int xpos,int ypos,int width,int height,int align)
    {
        JLabel lab = new JLabel(label);
        lab.setHorizontalTextPosition(JLabel.RIGHT);
        lab.setBounds(new Rectangle(xpos,ypos,width,height));
        switch (align)
        {
            case 2:
                lab.setHorizontalAlignment(JLabel.CENTER);
                break;
            case 3:
                lab.setHorizontalAlignment(JLabel.RIGHT);
                break;
        }
        pane.add(lab);
        return lab;
    }

    /**
     * Returns the label without adding it; InitialPane adds each one to its page itself.
     */
    public JLabel AddLabel(String label,int xpos,int ypos,int width,int height,int align)
    {
        JLabel lab = new JLabel(label);
        lab.setHorizontalTextPosition(JLabel.RIGHT);
        lab.setBounds(new Rectangle(xpos,ypos,width,height));
        switch (align)
        {
            case 2:
                lab.setHorizontalAlignment(JLabel.CENTER);
                break;
            case 3:
                lab.setHorizontalAlignment(JLabel.RIGHT);
                break;
        }
        return lab;
    }
    
    /**
     * Puts the text below the icon, both centred, at the given bounds.
     */
    JLabel AddLabelImage(JPanel pane, String text, String image, int xpos, int ypos, int width, int height)
    {
        JLabel lab = new JLabel(text, new javax.swing.ImageIcon(image), JLabel.CENTER);
        lab.setVerticalTextPosition(JLabel.BOTTOM);
        lab.setBounds(new Rectangle(xpos,ypos,width,height));
        lab.setHorizontalTextPosition(JLabel.CENTER);
        pane.add(lab);
        return lab;
    }

    /**
     * Puts the text to the left of the icon; a null pane is allowed and returns the label without
     * adding it.
     */
    JLabel AddLabelImageLeading(JPanel pane, String text, String image, int xpos, int ypos, int width, int height)
    {
        JLabel lab = new JLabel(text, new javax.swing.ImageIcon(image), JLabel.CENTER);
        lab.setVerticalTextPosition(JLabel.CENTER);
        lab.setBounds(xpos,ypos,width,height);
        lab.setHorizontalTextPosition(JLabel.LEFT);
        if(pane!=null) pane.add(lab);
        return lab;
    }

    /**
     * Text-pane form of the text-left-of-icon label, used for Send Email and Cancel.
     */
    JLabel AddLabelImageLeading(JTextPane pane, String text, String image, int xpos, int ypos, int width, int height)
    {
        JLabel lab = new JLabel(text, new javax.swing.ImageIcon(image), JLabel.CENTER);
        lab.setVerticalTextPosition(JLabel.CENTER);
        lab.setBounds(new Rectangle(xpos,ypos,width,height));
        lab.setHorizontalTextPosition(JLabel.LEFT);
        pane.add(lab);
        return lab;
    }

    /**
     * Icon-only label; the wizard header uses it for the logo.
     */
    JLabel AddLabelImage(JPanel pane, String image, int xpos, int ypos, int width, int height)
    {
        JLabel lab = new JLabel(new javax.swing.ImageIcon(image), JLabel.CENTER);
        lab.setVerticalTextPosition(JLabel.BOTTOM);
        lab.setBounds(new Rectangle(xpos,ypos,width,height));
        lab.setHorizontalTextPosition(JLabel.CENTER);
        pane.add(lab);
        return lab;
    }

    JLabel AddLabelImage(JTextPane pane, String text, String image, int x, int y, int w, int h)
    { 
        JLabel lab = new JLabel(text, new javax.swing.ImageIcon(image), JLabel.CENTER);
        lab.setVerticalTextPosition(JLabel.BOTTOM);
        lab.setHorizontalTextPosition(JLabel.CENTER);
        lab.setBounds(new Rectangle(x,y,w,h));
        pane.add(lab);
        return lab;
    }
    
    /**
     * No bounds are set, so this form suits containers that manage layout themselves.
     */
    JLabel AddLabelImage(JPanel pane, String text, String image)
    {
        JLabel lab = new JLabel(text, new javax.swing.ImageIcon(image), JLabel.CENTER);
        lab.setVerticalTextPosition(JLabel.BOTTOM);
        lab.setHorizontalTextPosition(JLabel.CENTER);
        pane.add(lab);
        return lab;
    }

    /**
     * Adds the label to the frame directly, relying on the frame's layout for placement.
     */
    JLabel AddLabelImage(JFrame pane, String image)
    {
        JLabel lab = new JLabel(new javax.swing.ImageIcon(image), JLabel.CENTER);
        lab.setVerticalTextPosition(JLabel.BOTTOM);
        lab.setHorizontalTextPosition(JLabel.CENTER);
        pane.add(lab);
        return lab;
    }

    /**
     * Label content is right-aligned, with the text at its default position next to the icon.
     */
    JLabel AddLabelImage(JTextPane pane, String text, String image, int x, int y, int w, int h, int a)
    {
        JLabel lab = new JLabel(text, new javax.swing.ImageIcon(image), JLabel.RIGHT);
        lab.setBounds(new Rectangle(x,y,w,h));
        pane.add(lab);
        return lab;
    }
}
