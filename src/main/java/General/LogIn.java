package General;

import Common.LMessage;

import GUI.BoxPanel;
import GUI.LDialog;
import GUI.LImage;
import GUI.LPasswordField;
import GUI.LTextField;

import cryptic.Cryptic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Instantiating LogIn class pops up the Log In Screen.
 *
 */
public class LogIn {
    public LDialog d;
    BoxPanel boxPanel;
    public static JTextField un,  an,  up;
    public String accountName,  userName,  userPassword;
    public int result = 0;

    JCheckBox encryptPwd;

    public LogIn(Connection conn, String aName, String uName, String uPassword) {
        boxPanel = new BoxPanel(true, 600, 250, 0, "",
            new LImage(600, 85, "./Extras/Images/EstimatorVJTitle.png"),                //  <-- BOXPANEL ONE
            new BoxPanel(true, 600, 90, 5, "",                                  //  <-- BOXPANEL TWO
                new BoxPanel(false, 600, 25, 0, "",                             //  <-- BOXPANEL 2 ONE
                    Box.createRigidArea(new Dimension(80, 10)),                 //  <-- BOXPANEL 3 ONE
                    new LTextField("Account Name", 100, aName, 20, null),       //  <-- BOXPANEL 3 TWO
                    Box.createRigidArea(new Dimension(80, 10))),                //  <-- BOXPANEL 3 THREE
                new BoxPanel(false, 600, 25, 0, "",                             //  <-- BOXPANEL 2 TWO
                    Box.createRigidArea(new Dimension(80, 10)),                 //  <-- BOXPANEL 3 ONE
                    new LTextField("User Name", 100, uName, 20, null),          //  <-- BOXPANEL 3 TWO
                    Box.createRigidArea(new Dimension(80, 10))),                //  <-- BOXPANEL 3 THREE
                new BoxPanel(false, 600, 25, 0, "",                             //  <-- BOXPANEL 2 THREE
                    Box.createRigidArea(new Dimension(80, 10)),                 //  <-- BOXPANEL 3 ONE
                    new LPasswordField("Password", 100, uPassword, 20, null),   //  <-- BOXPANEL 3 TWO
                    new JCheckBox("Encrypt Password"))),                        //  <-- BOXPANEL 3 THREE
            new BoxPanel(false, 600, 80, 0, "",                                 //  <-- BOXPANEL THREE
                Box.createRigidArea(new Dimension(200, 0)),                     //  <-- BOXPANEL 2 ONE
                Box.createRigidArea(new Dimension(200, 0)),                     //  <-- BOXPANEL 2 TWO
                //  <<[BOXPANEL 3 THREE]>>
                new BoxPanel(false, 200, 80, 20, "",
                    new LImage(32, 32, "./Extras/Images/Telephone.png", new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            d.toBack();
                            d.toFront();
                            if (RemoteLogIn.DoPhoneLogin(an.getText(),un.getText(),up.getText())) {
                                EnterKeyPressed();
                                result = 2;
                            }
                        }
                    }),
                    new LImage(48, 24, "./Extras/Images/ExitButton.png", new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            Estimator.CloseAllProjects();
                            System.exit(0);
                        }
                    }),
                    new LImage(48, 24, "./Extras/Images/LogIn.png", new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            EnterKeyPressed();
                        }
                    }))));
        if (!VJClient.ServerIsAvailable(conn)) {
            LMessage.Inform(Global.mainWindow, "The Account Server CANNOT be contacted<br>If you wish you can LOGIN by Telephone");
            ((JPanel)((BoxPanel)((BoxPanel)boxPanel.three).three).three).setVisible(false);   // The Log In button
        }
        
        d = new LDialog(600, 350, "Log In", boxPanel, true);
        an = ((LTextField) ((BoxPanel) ((BoxPanel) boxPanel.two).one).two).jtf;
        an.addKeyListener(new KeyAdapter() {               
            public void keyPressed(KeyEvent ke){
                Estimator.CloseAllProjects();               
            }});
        un = ((LTextField) ((BoxPanel) ((BoxPanel) boxPanel.two).two).two).jtf;
        un.addKeyListener(new KeyAdapter() {               
            @Override
            public void keyReleased(KeyEvent ke){
                Estimator.CloseAllProjects();               
            }});
        up = ((LPasswordField) ((BoxPanel) ((BoxPanel) boxPanel.two).three).two).jtf;
        encryptPwd = (JCheckBox) ((BoxPanel) ((BoxPanel) boxPanel.two).three).three;
        d.setLocationRelativeTo(null);
        d.setResizable(false);
        d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        final Component fc;
        if (aName == null) {
            LMessage.Inform(null, "Unset Account Details");
        }
        if (aName == null || aName.length() == 0) {
            fc = an;
        } else if (uName.length() == 0) {
            fc = un;
        } else {
            fc = up;
        }
        d.addWindowListener(new WindowAdapter() {

            @Override
            public void windowActivated(WindowEvent we) {
                fc.requestFocusInWindow();
                we.getWindow().removeWindowListener(this);
            }
        });
        if (VJClient.ServerIsAvailable(conn)) {
            JButton b = d.AddDefaultButton();
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    EnterKeyPressed();
                }
            });
        }
        d.setAlwaysOnTop(true);
        d.setVisible(true);
    }

    public void EnterKeyPressed() {
        accountName = an.getText();
        userName = un.getText();
        userPassword = up.getText();
        if(encryptPwd.isSelected()) {
            userPassword = Cryptic.Encrypt(userPassword);
        }
        if (accountName.equalsIgnoreCase("trial")) {
            userName = userPassword = accountName;
        }
        Global.accountName = accountName;
        Global.userName = userName;
        Global.userPassword = userPassword;
        if (userPassword.length() < 5) {                                        // Flash the password field when it is too short
            new Thread(new Runnable() {

                public void run() {
                    up.setBackground(Color.red);
                    up.repaint();
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    up.setBackground(Color.white);
                    up.repaint();
                }
            }).start();
        } else {
            Global.preferences.Init();
            result = 1;
            d.dispose();
        }
    }
}
