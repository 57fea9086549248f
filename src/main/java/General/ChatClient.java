package General;

import FileUtilities.FileUtilities_2;

import GUI.GUI_2;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class ChatClient {
	public static boolean openFlag = false;
	static Socket sock;
	static ObjectOutputStream objectOut;
	static ObjectInputStream objectIn;
	static JLabel remoteNameLabel;
	static String myName, ruName, ruIPAddress;
	static Thread sendThread, receiveThread;
	static JTextArea send, textIn, textOut;
	static JLabel messages;
	static Font thisFont;
	static Vector<String> userList = new Vector<String> (), ipList
			= new Vector<String> ();

	static JComboBox recipientList;
	static JButton sendButton;
	static JProgressBar progressBar;

	public static JDialog d;

	static Integer messageType = new Integer (0);

	static Integer fileTransferType = new Integer (1);

	static int result;

	public ChatClient (String myname) {
		myName = myname;
		CreateReceiveThread ();

	}

	public static void OpenChatDialog () {
		int width = 600, depth = 400;
		d = new JDialog ((JFrame) null, "Chat", false);
		Container c = d.getContentPane ();
		d.setBounds (100, 100, width, depth + 25);
		d.setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
		d.setResizable (false);
		c.setLayout (null);
		Font f = c.getFont ();
		thisFont = new Font (f.getName (), f.getStyle (), 11);
		userList.add (myName);
		ipList.add (Global.hostIPAddress);
		sendButton = GUI_2.AddButton (c, 100, 2, 100, 25, "Send File",
				9);
		sendButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				String fileName = FileUtilities_2.ChooseFile (d, ".", null);
				if (fileName == null)
					return;
				try {
					sock = new Socket (ruIPAddress, 22000);
					objectOut = new ObjectOutputStream (sock.getOutputStream ());
					objectOut.writeObject (fileTransferType);
					objectOut.writeObject (new File (fileName).getName ());
					objectOut.writeObject (Files.readAllBytes (new File (fileName).toPath ()));
					textOut.append ("\n<" + myName + "> sent file " + new File (fileName).getName ());
					objectOut.close ();
					sock.close ();
					send.requestFocus ();

				} catch (Exception e) {
					JOptionPane.showMessageDialog (null,
							"Recipient is Unavailable");
				}

			}
		});

		JLabel jl = new JLabel (myName);
		jl.setBounds (5, 5, 150, 20);
		jl.setVisible (true);
		c.add (jl);

		JLabel ru = new JLabel (ruName);
		ru.setBounds (300, 5, 150, 20);
		ru.setVisible (true);
		c.add (ru);

		recipientList = new JComboBox () {
			@Override
			public Object getItemAt (int index) {
				return userList.get (index);
			}

			@Override
			public int getItemCount () {
				return userList.size ();
			}

		};
		recipientList.setBounds (width - 180, 5, 170, 26);
		recipientList.addMouseListener (new MouseAdapter () {
			@Override
			public void mousePressed (MouseEvent evt) {
				UpdateUserList ();
			}
		});

		recipientList.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				if (ipList.size () > 0) {
					String s = (String) recipientList.getSelectedItem ();
					ruName = s;
					ruIPAddress = ipList.get (recipientList.getSelectedIndex ());
					ru.setText (ruName);
				}
				if (send != null)
					send.requestFocus ();
			}
		});
		recipientList.setVisible (true);
		c.add (recipientList);
		UpdateUserList ();
		ruName = userList.get (0);
		ruIPAddress = ipList.get (0);

		textOut = new JTextArea ();
		textOut.setBounds (10, 45, 280, 285);
		textOut.setWrapStyleWord (true);
		textOut.setLineWrap (true);
		textOut.setFont (thisFont);
		textOut.setVisible (true);
		textOut.setEditable (false);
		JScrollPane sp = new JScrollPane (textOut);
		sp.setBounds (10, 45, 280, 285);
		sp.setVisible (true);
		c.add (sp);

		textIn = new JTextArea ();
		textIn.setBounds (300, 45, 280, 285);
		textIn.setWrapStyleWord (true);
		textIn.setLineWrap (true);
		textIn.setFont (thisFont);
		textIn.setVisible (true);
		textIn.setEditable (false);
		sp = new JScrollPane (textIn);
		sp.setBounds (300, 45, 280, 285);
		sp.setVisible (true);
		c.add (sp);

		send = new JTextArea ();
		send.setBounds (10, 340, 280, 50);
		send.setWrapStyleWord (true);
		send.setLineWrap (true);
		send.setFont (thisFont);

		send.addKeyListener (new KeyListener () {
			public void keyTyped (KeyEvent e) {
			}

			public void keyPressed (KeyEvent e) {
			}

			public void keyReleased (KeyEvent e) {
				if (e.getKeyChar () == '\n') {

					try {
						sock = new Socket (ruIPAddress, 22000);
						objectOut = new ObjectOutputStream (sock
								.getOutputStream ());
						objectOut.writeObject (messageType);
						String s = "<" + myName + ">\n" + send.getText ();
						objectOut.writeObject (s);
						textOut.append ("\n" + s);
						send.setText ("");
						objectOut.close ();
						sock.close ();
					} catch (Exception exc) {
						JOptionPane.showMessageDialog (null,
								"Recipient is Unavailable");
					}
				}
			}
		});
		send.setVisible (true);
		GUI_2.SetFirstFocusableComponent (d, send);
		sp = new JScrollPane (send);
		sp.setBounds (10, 340, 280, 50);
		sp.setVisible (true);
		c.add (sp);

		JButton quit = new JButton ("Close");
		quit.setBounds (width - 90, depth - 40, 80, 30);
		c.add (quit);

		quit.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				openFlag = false;
				d.dispose ();
				sendButton = null;
				recipientList = null;
				d = null;
			}
		});

		progressBar = new JProgressBar (0, 100);
		progressBar.setBounds (300, 370, width - 400, 20);
		progressBar.setVisible (false);
		d.getContentPane ().add (progressBar);

		messages = GUI_2.AddLabel (c, 300, 340, width - 310, 20, "",
				12);
		messages.setVisible (false);
		d.setVisible (true);

		openFlag = true;

	}

	// Listens on port 22000 for incoming chat messages
	public static void CreateReceiveThread () {
		receiveThread = new Thread (new Runnable () {
			public void run () {
				try {
					while (true) {

						ServerSocket serverSocket = new ServerSocket (
								22000);
						String s = null;
						// wait for messages
						Socket sock = serverSocket.accept ();
						try {
							objectIn = new ObjectInputStream (sock
									.getInputStream ());
							// a message is an Integer type, then Strings or a file's bytes
							objectIn.setObjectInputFilter (ObjectInputFilter.Config.createFilter ("java.lang.Integer;java.lang.Number;java.lang.String;!*"));
							Integer i = (Integer) objectIn.readObject ();
							switch (i) {
							case 0:
								s = (String) objectIn.readObject ();
								if (!openFlag)
									OpenChatDialog ();
								textIn.append ("\n" + s);
								GUI_2.SoundFile (Global.images + "Success.wav");
								break;
							case 1:	// a file: its name, then its bytes, kept in ./Documents
								s = new File ((String) objectIn.readObject ()).getName ();
								FileUtilities_2.CreateFolder ("Documents");
								Files.write (new File ("Documents", s).toPath (), (byte[]) objectIn.readObject ());
								if (!openFlag)
									OpenChatDialog ();
								textIn.append ("\nFile received: Documents/" + s);
								break;
							}
							objectIn.close ();
						} catch (Exception e) {
							// a bad message is dropped; the next one is still received
						}
						sock.close ();

						serverSocket.close ();

					}
				} catch (Exception e) {
					return;
				}
			}
		});
		receiveThread.start ();
	}

	public static void UpdateUserList () {
		userList.clear ();
		ipList.clear ();
		recipientList.removeAllItems ();
		if (Global.db.connectable) {
			boolean useHttp = Global.db.useHttpComms;
			String actionSet [] = { "12",
					Integer.toString (Global.accountNumber) },
					data [] = new String [2];
			Global.db.useHttpComms = false;
			Global.db.useHttpComms = useHttp;
			for (int ct = 0; ct < data.length; ct += 2) {
				userList.add (data [ct]);
				recipientList.addItem (data [ct]);
				ipList.add (data [ct + 1]);
			}
		} else {
			userList.add (myName);
			recipientList.addItem (myName);
			ipList.add (Global.hostIPAddress);
		}
	}

}
