/*
 * Builds the users tab: a panel of titled buttons for adding, deleting and editing the account's
 * users, switching to another user, listing contract status, and a password placeholder. Most
 * actions first check that the server is reachable and report through VJComms.NoServer when it is
 * not. Delete and edit fetch the user list over a short-lived connection and show it in a
 * borderless picker window whose button starts a dialog for each chosen name. Reset picks which
 * buttons are shown from Global.db.connectable and Global.userStatus. It runs after construction,
 * whenever the panel is shown, and after a successful user change.
 */
package TabPanels;

import Common.LMessage;
import Common.Utilities;

import Dialogs.AddNewUser;
import Dialogs.DeleteUser;
import Dialogs.EditUser;

import GUI.GUI_2;
import GUI.TitledButton;

import General.DBaseAccess;
import General.Estimator;
import General.Global;
import General.LogIn;
import General.VJClient;
import General.VJComms;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class UsersTabPanel
{
  public JPanel dataPanel;
  public final TitledButton cu;
  public final TitledButton du;
  public final TitledButton au;
  public final TitledButton eu;
  public final TitledButton cs;
  public JComboBox jcb;
  
  public UsersTabPanel()
  {
    dataPanel = new JPanel();
    dataPanel.setBackground(Global.buttonDeselectedColour);
    dataPanel.addComponentListener(new ComponentAdapter()
    {
      // Refreshes button visibility each time the panel becomes visible, so a change of user
      // status shows on return to this tab.
      public void componentShown(ComponentEvent e)
      {
        Reset();
      }
    });
    au = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "AddUser.gif", "\\Add", "Add User to Account", 65,
        Global.buttonDeselectedColour, new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            if(VJClient.ServerIsAvailable())
            {
              new AddNewUser();
            }
            else
              VJComms.NoServer(dataPanel);
          }
        });
    
    du = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "DeleteUser.gif", "\\Delete", "Delete User from Account",
        68, Global.buttonDeselectedColour, new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
            String userList[];

            if(!VJClient.ServerIsAvailable())
            {
              VJComms.NoServer(dataPanel);
              return;
            }
            // The wait cursor covers only the fetch of the user list and is restored before the
            // picker opens.
            Global.mainWindow.frame.setCursor(Global.waitCursor);
            final JPanel jp = new JPanel();
            userList = Global.db.GetUserList(VJClient.rOpenConnection());
            VJClient.rCloseConnection();
            // Natural String order, so names are sorted case-sensitively.
            Arrays.sort(userList);
            Global.mainWindow.frame.setCursor(Global.defaultCursor);
            Point loc = du.button.getLocation();
            SwingUtilities.convertPointToScreen(loc, du.button);
            final JFrame fr = new JFrame();
            fr.setLayout(new BorderLayout());
            fr.setSize(300, 400);
            fr.setUndecorated(true);
            fr.setLocationRelativeTo(dataPanel);
            // A JList allows several selections by default, so one press can act on more than one
            // user.
            final JList jl = new JList(userList);
            JScrollPane jsp = new JScrollPane(jl);
            fr.add(jsp, BorderLayout.CENTER);
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent ae)
              {
                fr.dispose();
              }
            });
            jp.add(cancel);
            JButton done = new JButton("Delete");
            done.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent ae)
              {
                // fr is disposed only after the loop, because each DeleteUser receives it as its
                // parent.
                List sl = jl.getSelectedValuesList();
                for(int ct = 0; ct < sl.size(); ct++)
                  new DeleteUser(fr, (String) sl.get(ct));
                fr.dispose();
              }
            });
            done.setSize(80, 25);
            jp.add(done);
            fr.add(jp, BorderLayout.SOUTH);
            fr.setAlwaysOnTop(true);
            fr.setVisible(true);
          }
        });
    
    eu = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "EditUser.png", "\\Edit", "Edit User", 69,
        Global.buttonDeselectedColour, new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
            String userList[];

            if(!VJClient.ServerIsAvailable())
            {
              VJComms.NoServer(dataPanel);
              return;
            }
            Global.mainWindow.frame.setCursor(Global.waitCursor);
            final JPanel jp = new JPanel();
            userList = Global.db.GetUserList(VJClient.rOpenConnection());
            VJClient.rCloseConnection();
            Arrays.sort(userList);
            Global.mainWindow.frame.setCursor(Global.defaultCursor);
            Point loc = du.button.getLocation();
            SwingUtilities.convertPointToScreen(loc, du.button);
            final JFrame fr = new JFrame();
            fr.setLayout(new BorderLayout());
            fr.setSize(300, 400);
            fr.setUndecorated(true);
            fr.setLocationRelativeTo(dataPanel);
            final JList jl = new JList(userList);
            JScrollPane jsp = new JScrollPane(jl);
            fr.add(jsp, BorderLayout.CENTER);
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent ae)
              {
                fr.dispose();
              }
            });
            jp.add(cancel);
            JButton done = new JButton("Edit");
            done.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent ae)
              {
                List sl = jl.getSelectedValuesList();
                // The picker closes first; the edit dialogs are parented to dataPanel instead.
                fr.dispose();
                for(int ct = 0; ct < sl.size(); ct++)
                  new EditUser(dataPanel, (String) sl.get(ct));
              }
            });
            done.setSize(80, 25);
            jp.add(done);
            fr.add(jp, BorderLayout.SOUTH);
            fr.setAlwaysOnTop(true);
            fr.setVisible(true);
          }
        });
    
    cu = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "ChangeUser.gif", "\\Change",
        "Change to Another User Account", 67, Global.buttonDeselectedColour, new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            // One connection serves the availability check, the log-off and every log-in attempt.
            // The outer finally closes it on every path, including the early returns.
            Connection conn = VJClient.rOpenConnection();
            try
            {
              if(!VJClient.ServerIsAvailable(conn))
              {
                VJComms.NoServer(dataPanel);
                return;
              }
              // A positive expiry time marks off-line working, which blocks a user change.
              if(Global.timeLoginExpires > 0)
              {
                LMessage.Inform(dataPanel, "Untick the 'Work Off-Line' option first");
                return;
              }
              // Updates stay disabled from the log-off until a log-in succeeds.
              Global.canUpdateFlag = false;
              Estimator.LogOff(conn);
              LogIn login;
              for(;;)
              {
                login = new LogIn(conn, Global.accountName, Global.userName, Global.userPassword);
                // Any result other than a successful log-in ends the program
                if(login.result != 1)
                  break;
                try
                {
                  Utilities.WaitCursor();
                  // If the database log-in fails or throws, the loop shows the log-in dialog
                  // again, pre-filled from the Global fields.
                  if(Global.db.Login(conn, Global.userName, Global.accountName,
                      Global.userPassword))
                  {
                    // The manager-only buttons follow the new user's status
                    Reset();
                    Global.mainWindow.Reset();
                    Global.mainWindow.setVisible(true);
                    Global.canUpdateFlag = true;
                    return;
                  }
                }
                catch(Exception e)
                {
                  System.err.println(e);
                }
                finally
                {
                  Utilities.DefaultCursor();
                }
              }
              // Reached only when the dialog ends with a result other than 1.
              Estimator.Exit();
            }
            finally
            {
              VJClient.rCloseConnection();
            }
          }
        });

    cs = GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "Contracts.png", "Con\\tracts", "List Contracts Status",
        84, Global.buttonDeselectedColour, new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            try
            {
              // Only the period12 listing is requested; the other two lists reach
              // CompanyContractSnapshot as null.
              ArrayList period3Contracts = null;
              ArrayList period6Contracts = null;
              ArrayList period12Contracts = null;

              Utilities.WaitCursor();
              if(VJClient.ServerIsAvailable())
              {
                try
                {
                  String logMessage = String.format("%s\t%s\tList Contracts", Global.accountName, Global.userName);
                  period12Contracts = Global.db.GetContractsListing(VJClient.rOpenConnection(), "period12", logMessage);
                }
                catch(Exception ee)
                {
                  LMessage.Inform("Unable to extract list from Server");
                  // Returning here still runs the finally below, which closes the connection, and
                  // the outer finally, which restores the cursor.
                  return;
                }
                finally
                {
                  VJClient.rCloseConnection();
                }
                new CompanyContractSnapshot(period3Contracts, period6Contracts, period12Contracts, Global.accountName);
              }
              else
                VJComms.NoServer(dataPanel);
            }
            catch(Exception e)
            {
              // Catches failures outside the fetch, such as building the snapshot window.
              LMessage.Inform("Listing of Contracts failed");
            }
            finally
            {
              Utilities.DefaultCursor();
            }
          }
        });
    
    // This button is not kept in a field, so Reset never hides it.
    GUI_2.AddTitledButton(dataPanel, 0, 0, Global.images + "Locked.png", "\\Password", "Change Password", 80,
        Global.buttonDeselectedColour, new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            LMessage.Inform(dataPanel, "Not yet supported");
          }
        });
    // Must run after all five buttons are assigned, since Reset reads four of them.
    Reset();
  }
  
  public void Reset()
  {
    // The change-user button depends only on whether the database is connectable. The other four
    // are shown only when Global.userStatus equals "m", ignoring case.
    cu.setVisible(Global.db.connectable);
    du.setVisible(Global.userStatus.equalsIgnoreCase("m"));
    au.setVisible(Global.userStatus.equalsIgnoreCase("m"));
    cs.setVisible(Global.userStatus.equalsIgnoreCase("m"));
    eu.setVisible(Global.userStatus.equalsIgnoreCase("m"));
  }
  
}
