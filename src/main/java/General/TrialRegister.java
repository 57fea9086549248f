/*
 * Runs a two-step modal registration for a trial install. First an introduction dialog that the
 * user continues or exits, then a form for company details and an Account Manager user. Submitting
 * the form sends requests to an account server over SSL, each on a fresh connection opened by
 * comms. A count query checks whether the company exists, then the company row is inserted, its
 * generated ID looked up and the manager user inserted, in that order. Results stay in static
 * fields, so callers read them through rtnTrialRegister or the getters after the constructor
 * returns.
 */
package General;

import Common.LMessage;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Extends JFrame but never shows itself; all visible UI lives in the ownerless modal dialogs built
 * by introduction and companyRegister.
 */
public class TrialRegister extends JFrame
{
	// store results
   static String srandom,cname,uname,compid,ip;

   // company
	static JTextField c1,c2,c3,c4,c5,c6,c7,c8,c9,c10;
   static JLabel cl1,cl2,cl3,cl4,cl5,cl6,cl7,cl8,cl9,cl10;

   // users
   static JTextField u1,u2,u3,u4;
   static JLabel ul1,ul2,ul3,ul4;

   // dialogs
   static JDialog jdc,jdi,jdf;

   /**
    * Written as the first object on every new connection, just before the request array; the only
    * object read back is the server's reply to that array.
    */
   static String[] initiate={"1"};
   /**
    * Streams and socket of the most recent connection; every comms call replaces all three, and
    * the constructor closes whichever are current when the dialogs finish.
    */
   static ObjectOutputStream oos;
   static ObjectInputStream ois;
   static Socket sock;

   /**
    * Set by the introduction's Continue button and by a successful company insert; the constructor
    * reads it after the modal introduction returns to decide whether to show the form.
    */
   static boolean accept = false;

   public TrialRegister(String ip,double random)
     {
        // ip is static, so this sets the host that comms connects to for every instance.
        this.ip = ip;

        try
          {
             // Both dialogs are modal, so each call blocks until its dialog is disposed, and
             // accept already holds the user's choice when the next line runs.
             introduction(random);
             if(accept)
               {
                 // Reset so accept becomes true again only if AddCompany succeeds.
                 accept = false;
				    companyRegister(random);
               }
             ois.close();
             oos.close();
             sock.close();
           }
         catch (Exception e)
          {
          }
     }


    void introduction(double random)
      {
         // Ownerless modal dialog: setVisible at the end of this method blocks until a button
         // disposes it; closing it with the window button disposes it without touching accept or
         // the result strings.
         jdi = new JDialog((JFrame)null,"Trial Period Registration",true);
         jdi.setSize(830, 400);
  			jdi.setLocationRelativeTo(null);
  			jdi.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

         JPanel pane = new JPanel();
         pane.setLayout(null);

         // title
    		JLabel pic = new JLabel(new ImageIcon("./Extras/images/regtitle.gif"));
         pic.setBounds(10, 5, 800, 85);
         pane.add(pic);

         JTextPane intro = new JTextPane();
         intro.setText("During this trial period you have been restricted in some of the programs features. The program offers reporting and reminder features that are only available when the program is registered.\n\n"+
                       "For the remainder of this trial period (5 hours), an account will be established (free of charge) so you can see and take advantage of these features.\n\n"+
                       "If you wish to continue using the program after this 5 hour extension period. you will be required to purchase additional hours, or purchase a 3, 6 or 12 month term contract. \n\n"+
                       "Also, you can register to receive a monthly report, detailing how many hours and on which project you and other users have been working.\n"+
                       "\nNOTE: If you are triaiing the program for a company that already has users registered with us, please see the account manager and he can add you as a user to start using the program without further registration.");

         intro.setBackground(jdi.getBackground());
         intro.setEditable(false);
         intro.setBounds(10,95,800,230);
         pane.add(intro);

  	    JButton exit = AddButton(pane,"Exit",480,330,100,25);
  	    exit.addActionListener(
         new ActionListener()
  	    {
  	    public void actionPerformed(ActionEvent ae)
           {
  				  // cancel in all three results is what rtnTrialRegister hands back when the user
  				  // backs out.
  				  srandom = "cancel";
  				  cname = "cancel";
  				  uname = "cancel";
  				  accept = false;
  				  jdi.dispose();
           }
        });

        JButton cont = AddButton(pane,"Continue",600,330,100,25);
  	    cont.addActionListener(
         new ActionListener()
  	    {
  	    public void actionPerformed(ActionEvent ae)
           {
  				  accept = true;
  				  jdi.dispose();
           }
        });

        jdi.getContentPane().add(pane);
        jdi.setVisible(true);
      }

    /**
     * Returns, in this fixed order, the second entry of the server's reply in checkCompany, the
     * company name and the AM username; each stays null until a step assigns it.
     */
    String[] rtnTrialRegister()
      {
        String[] rtn = new String[3];
        rtn[0] = srandom;
        rtn[1] = cname;
        rtn[2] = uname;
        return rtn;
      }


    void companyRegister(double random)
      {
       // create dialog
			jdc = new JDialog((JFrame)null,"Trial Period Registration",true);
			jdc.setSize(830,460);
			jdc.setLocationRelativeTo(null);
			// The window close button is ignored, so the dialog only goes away through a button
			// handler.
			jdc.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

         JPanel whole = new JPanel();
         whole.setLayout(new BorderLayout());

	      // top panel
	      JPanel top = new JPanel();
		   JLabel pic = new JLabel(new ImageIcon("./Extras/images/regtitle.gif"));
	      pic.setBounds(10, 5, 800, 85);
	      top.add(pic);

	      // center panel
	      JPanel comp = new JPanel();
		   comp.setLayout(null);
	      comp.setBounds(20, 10, 425, 450);

        cl1 = AddLabel(comp,"Company Name:",10,50,140,20);
	     c1 = AddTextField(comp,140,50,250,20);
        cl2 = AddLabel(comp,"Company Email:",10,80,140,20);
	     c2 = AddTextField(comp,140,80,250,20);
        cl3 = AddLabel(comp,"Address:",10,110,120,20);
	     c3 = AddTextField(comp,140,110,250,20);
        // Unlabelled second address line; it is the one form field the submit check lets stay
        // empty.
        cl4 = AddLabel(comp,"",10,140,80,20);
	     c4 = AddTextField(comp,140,140,250,20);
        cl5 = AddLabel(comp,"Suburb:",10,170,80,20);
	     c5 = AddTextField(comp,140,170,250,20);
        cl6 = AddLabel(comp,"State:",10,200,80,20);
	     c6 = AddTextField(comp,140,200,250,20);
        cl7 = AddLabel(comp,"Country:",10,230,80,20);
	     c7 = AddTextField(comp,140,230,250,20);
        cl8 = AddLabel(comp,"Phone:",10,260,80,20);
	     c8 = AddTextField(comp,140,260,250,20);
        cl9 = AddLabel(comp,"Fax:",10,290,80,20);
		  c9 = AddTextField(comp,140,290,250,20);

		  JTextPane AM = new JTextPane();
        AM.setText("The AM (Account Manager) is a super user account that " +
					          "creates and deletes users attached to the company. " +
                    "As you are registering a new company, we suggest that you " +
                    "be the Account Manager. A users status as (M) Manager or a " +
                    "(U) User can be altered at anytime by contacting us by " +
                    "phone or email.\n");

        AM.setBackground(top.getBackground());
        AM.setBounds(450,40,350,95);
        AM.setEditable(false);
        comp.add(AM);

        ul1 = AddLabel(comp,"AM Username:",430,140,120,20);
	     u1 = AddTextField(comp,540,140,250,20);
        ul2 = AddLabel(comp,"AM Firstname:",430,170,130,20);
	     u2 = AddTextField(comp,540,170,250,20);
        ul3 = AddLabel(comp,"AM Surname:",430,200,130,20);
	     u3 = AddTextField(comp,540,200,250,20);
        ul4 = AddLabel(comp,"AM Email:",430,230,100,20);
	     u4 = AddTextField(comp,540,230,250,20);

        // buttons
	     JButton submit = AddButton(comp,"Register Program",590,310,140,25);
		  submit.addActionListener(new ActionListener()
		  {
		    public void actionPerformed(ActionEvent e)
           {
             // The blank check covers every field except c4; any empty one shows a message and
             // leaves the dialog open for correction.
             if((c1.getText().compareTo("")==0) ||
                (c2.getText().compareTo("")==0) ||
                (c3.getText().compareTo("")==0) ||
                (c5.getText().compareTo("")==0) ||
                (c6.getText().compareTo("")==0) ||
                (c7.getText().compareTo("")==0) ||
                (c8.getText().compareTo("")==0) ||
                (c9.getText().compareTo("")==0) ||
                (u1.getText().compareTo("")==0) ||
                (u2.getText().compareTo("")==0) ||
                (u3.getText().compareTo("")==0) ||
                (u4.getText().compareTo("")==0))
               JOptionPane.showMessageDialog(null,"All fields are required and can not be left blank.");
             else
               {

  					// check if in database
  					int ch = checkCompany(random);
  					// A count above zero means the name is taken, so the run ends with the same
  					// cancel results as the introduction's Exit.
  					if(ch==1)
  					  {
  					   JOptionPane.showMessageDialog(null,"This company is already registered on the database.\nPlease see your Account Manager to be added as a user.");
  					   srandom = "cancel";
  						cname = "cancel";
  						uname = "cancel";
  						accept = false;
  						jdc.dispose();
  					  }

                else
                  {
                 	// Starts the chain AddCompany, getCompID, AddUser, each on its own connection;
                 	// cname, uname and accept are set only when the company insert reports 1.
                 	AddCompany();

                 	String[] details = {c1.getText(),compid,c2.getText(),c3.getText(),c4.getText(),c5.getText(),
                                     c6.getText(),c7.getText(),c8.getText(),c9.getText(),u1.getText(),
                                     u2.getText(),u3.getText(),u4.getText()};
                 	// Disposing lets companyRegister return; the outcome is visible only in the
                 	// static results.
                 	jdc.dispose();
                  }
              }
           }
        });

        JButton cancel = AddButton(comp,"Cancel",590,280,140,25);
		  cancel.setVisible(false);
		  cancel.setMnemonic('C');
		  cancel.addActionListener(new ActionListener()
		  {
		    public void actionPerformed(ActionEvent e)
           {
				  accept = false;
				  jdc.dispose();
			  }
		  });


		  // focus order
		  c1.requestFocus(true);
		  // Only the chain from c4 onward is set explicitly, ending on the submit button; c1 to c4
		  // are left to the default focus traversal.
		  c4.setNextFocusableComponent(c5);
		  c5.setNextFocusableComponent(c6);
		  c6.setNextFocusableComponent(c7);
		  c7.setNextFocusableComponent(c8);
		  c8.setNextFocusableComponent(c9);
		  c9.setNextFocusableComponent(u1);
		  u1.setNextFocusableComponent(u2);
		  u2.setNextFocusableComponent(u3);
		  u3.setNextFocusableComponent(u4);
		  u4.setNextFocusableComponent(submit);

        // add panels
	     whole.add(top,BorderLayout.NORTH);
	     whole.add(comp,BorderLayout.CENTER);

		  jdc.getContentPane().add(whole);
		  jdc.setVisible(true);
      }

   /**
    * Returns 1 when the server's count for this name is above zero, otherwise 0. The random value
    * travels as text in the request's second slot, and the reply's second slot is kept in srandom.
    * Example: a reply of {"0", x} stores x and returns 0, while {"2", x} returns 1.
    */
   int checkCompany(double random)
     {
		int ans = 0;
		try
		  {
			String[] query = {"11",random+"","select count(*) from companyreg where cname = '"+sqlText(c1.getText())+"';"};
			comms();
			oos.writeObject(initiate);
			oos.writeObject(query);
			query = (String[])ois.readObject();
			srandom = query[1];
			if(Integer.parseInt(query[0])>0)ans = 1;
        }
      catch (Exception e)
        {
		  LMessage.Inform(null,"<div align=center>Unable to connect to the Account Server<br>Make sure you have an internet connection and try again</div>");
        }
      return ans;
      }

    /**
     * Inserts the company row and, when the first reply entry parses to 1, records the names and
     * continues to getCompID; any other reply shows an error dialog.
     */
    void AddCompany()
      {
		String[] data = new String[2];
		try
		   {
			data[0] ="11";
			// The insert names no columns, so the values are positional and must keep the table's
			// column order. That order is company name, an empty value, AM first name, surname and
			// email, then company email, both address lines, suburb, state, country, phone, fax
			// and a fixed 60.
			data[1] =
			"insert into companyreg values('"+
			sqlText(c1.getText())+"','"+
			"','"+
			sqlText(u2.getText())+"','"+
			sqlText(u3.getText())+"','"+
			sqlText(u4.getText())+"','"+
			sqlText(c2.getText())+"','"+
			sqlText(c3.getText())+"','"+
			sqlText(c4.getText())+"','"+
			sqlText(c5.getText())+"','"+
			sqlText(c6.getText())+"','"+
			sqlText(c7.getText())+"','"+
			sqlText(c8.getText())+"','"+
			sqlText(c9.getText())+"','"+
			"60');";
			comms();
			oos.writeObject(initiate);
			oos.writeObject(data);
			data = (String[])ois.readObject();
			if(Integer.parseInt(data[0])==1)
			  {
					cname = c1.getText();
					uname = u1.getText();
					getCompID();
					accept = true;
			  }
         else
           {
              JOptionPane.showMessageDialog(null,"An error has occured in creating your company account.\nPlease email 'support@registration.example' alerting us to this error.");
           }
		   }
		catch (Exception e)
		   {}
      }

    /**
     * Looks up the ID the server gave the just-inserted company by name, keeps the first reply
     * entry as compid, then calls AddUser so the user row carries that ID; an exception before the
     * reply is read skips both.
     */
    void getCompID()
      {
		try
		  {
			String[] query = {"11",c1.getText(),"select compid from companyreg where cname = '"+sqlText(c1.getText())+"';"};
			comms();
			oos.writeObject(initiate);
			oos.writeObject(query);
			query = (String[])ois.readObject();
			compid = query[0];
			AddUser();
        }
      catch (Exception e)
		  {}
      }

    void AddUser()
      {
  		String[] data = new String[2];
  		try
  		   {
  			data[0] ="11";
  			// Positional values: company name, compid, AM username, the quoted text null (a
  			// string, not SQL NULL), M for the Manager status the form describes, the AM email and
  			// two fixed values.
  			data[1] =
  			"insert into users values('"+
  			sqlText(c1.getText())+"','"+
  			sqlText(compid)+"','"+
  			sqlText(u1.getText())+"','"+
        "null','"+
        "M','"+
        sqlText(u4.getText())+"','"+
        "je1.0','"+
        "q');";
  			comms();
  			oos.writeObject(initiate);
  			oos.writeObject(data);
  			data = (String[])ois.readObject();
			if(Integer.parseInt(data[0])!=1)
              JOptionPane.showMessageDialog(null,"An error has occured in creating your user account.\nPlease email 'support@registration.example' alerting us to this error.");
			}
  		catch (Exception e)
  		   {}
      }

    // doubles single quotes so the text can sit inside a quoted SQL literal
    static String sqlText(String text)
      {
          // Example: O'Neil becomes O''Neil, which the SQL literal reads back as O'Neil; a null
          // argument comes back as null.
          return text == null ? null : text.replace("'", "''");
      }

    /**
     * Opens a new SSL connection to ip on port 26674 and replaces sock, oos and ois; returns false
     * instead of throwing when the connection or stream setup fails.
     */
    public boolean comms()
       {
        try {
          // The trust store properties are JVM-wide and must be set before the first
          // SSLSocketFactory.getDefault call, which reads them.
          String sys = (String)System.getProperty("os.name");
          if(sys.compareTo("Windows XP")==0)
            System.setProperty("javax.net.ssl.trustStore", "./Extras/certificates/ccsikey");
          else
			 System.setProperty("javax.net.ssl.trustStore", "./Extras/certificates/ccsikey");
          System.setProperty("javax.net.ssl.trustStorePassword","TRUSTSTORE_PASSWORD");

          SocketFactory sf1 = SSLSocketFactory.getDefault();
          sock =sf1.createSocket(ip,26674);

          // The output stream is built first because the ObjectInputStream constructor blocks
          // until it reads the peer's stream header; sending this side's header first keeps a peer
          // that does the same from waiting forever.
          oos = new ObjectOutputStream(sock.getOutputStream());
          ois = new ObjectInputStream(sock.getInputStream());

          return true;
        }
        catch (Exception e)
        {
           String[] reply = new String[2];

           reply[0] = "I/O ERROR";
           reply[1] = e.toString()+"\t";

           return false;
        }

      }

    /**
     * Static field, so this returns the name from the latest successful company insert, or cancel.
     */
    public String GetCompanyName()
      {
          return cname;
      }

    public String GetUserName()
      {
          return uname;
      }

	 /**
	  * Sets absolute bounds, so the panel needs a null layout; selecting all text on focus gain
	  * means typing replaces the old value.
	  */
	 JTextField AddTextField(JPanel panel,int xpos,int ypos,int width,int height)
     {
		final JTextField tf = new JTextField();
		tf.setBounds(xpos,ypos,width,height);
		tf.addFocusListener(new FocusListener()
		{
		  public void focusGained(FocusEvent fe)
		    {
		       tf.selectAll();
		    }
          public void focusLost(FocusEvent fe)
            {
		    }
		});
		tf.setVisible(true);
		panel.add(tf);
		return tf;
     }

	 /**
	  * Same as the other overload but starts with the given text.
	  */
	 JTextField AddTextField(JPanel panel,String text,int xpos,int ypos,int width,int height)
     {
		final JTextField tf = new JTextField(text);
		tf.setBounds(xpos,ypos,width,height);
		tf.addFocusListener(new FocusListener()
		{
		  public void focusGained(FocusEvent fe)
		    {
		       tf.selectAll();
		    }
          public void focusLost(FocusEvent fe)
            {
		    }
		});
		tf.setVisible(true);
		panel.add(tf);
		return tf;
     }

	 /**
	  * Like AddTextField, places the component at absolute bounds on the panel and returns it so
	  * callers can attach listeners.
	  */
	 JButton AddButton(JPanel pane,String name,int xpos,int ypos,int width,int height)
	 {
        JButton jb = new JButton(name);
        jb.setBounds(new Rectangle(xpos,ypos,width,height));
        pane.add(jb);
        return jb;
     }

	 JLabel AddLabel(JPanel pane,String label,int xpos,int ypos,int width,int height)
	 {
        JLabel lab = new JLabel(label);
        lab.setBounds(new Rectangle(xpos,ypos,width,height));
        pane.add(lab);
        return lab;
     }
}
