/*
 * Asks the user for a resource code and description for a copied composite in a modal dialog,
 * prefilled from the values passed in. The constructor builds the form and then shows it. Because
 * the dialog is modal, setVisible blocks until Duplicate or Cancel disposes it, so when the
 * constructor returns the caller can read status and the two text fields. Codes are normalised to
 * upper case with all spaces removed, both when prefilled and again on Duplicate, since the user
 * may have edited them.
 */
package Tables;

import Common.LMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class CopyCompositeDetails extends JDialog {

    /** Creates new form CopyCompositeDetails */
    public CopyCompositeDetails(JComponent parent,String rcode,String desc) {
        initComponents();
        // Modality must be in place before setVisible for the call below to block until the dialog
        // is disposed.
        setModal(true);
        // This runs after pack inside initComponents, so placement uses the dialog's final size.
        setLocationRelativeTo(parent);
        // For example, a passed code of ab 12 is shown as AB12.
        newCode.setText(rcode.toUpperCase().replace(" ",""));
        newDescription.setText(desc);
        setVisible(true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        title = new JLabel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jPanel4 = new JPanel();
        jLabel2 = new JLabel();
        newCode = new JTextField();
        jPanel3 = new JPanel();
        jLabel3 = new JLabel();
        newDescription = new JTextField();
        jPanel1 = new JPanel();
        duplicate = new JButton();
        cancel = new JButton();

        // The window's close button does nothing, so the only ways out are the two buttons, and
        // each of them sets status.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Duplicate Composite");
        setModal(true);
        setPreferredSize(new Dimension(600, 150));

        title.setHorizontalAlignment(SwingConstants.CENTER);
        // The title label gets no text here, so it only reserves a 20-pixel strip at the top.
        title.setPreferredSize(new Dimension(0, 20));
        getContentPane().add(title, BorderLayout.PAGE_START);

        jPanel2.setLayout(new BorderLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Provide details for the copied Composite");
        jLabel1.setPreferredSize(new Dimension(0, 20));
        jPanel2.add(jLabel1, BorderLayout.PAGE_START);

        jPanel4.setPreferredSize(new Dimension(0, 25));
        jPanel4.setLayout(new BorderLayout());

        jLabel2.setText("Resource Code");
        jLabel2.setPreferredSize(new Dimension(100, 16));
        jPanel4.add(jLabel2, BorderLayout.LINE_START);
        jPanel4.add(newCode, BorderLayout.CENTER);

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        jPanel3.setPreferredSize(new Dimension(0, 25));
        jPanel3.setLayout(new BorderLayout());

        jLabel3.setText("Description");
        jLabel3.setPreferredSize(new Dimension(100, 25));
        jPanel3.add(jLabel3, BorderLayout.LINE_START);
        jPanel3.add(newDescription, BorderLayout.CENTER);

        jPanel2.add(jPanel3, BorderLayout.PAGE_END);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        jPanel1.setPreferredSize(new Dimension(0, 30));

        duplicate.setLabel("Duplicate");
        duplicate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                duplicateActionPerformed(evt);
            }
        });

        cancel.setLabel("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The leading gap grows from at least 369 pixels, which pushes Cancel and Duplicate to the
        // right edge, in that order.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(369, Short.MAX_VALUE)
                .add(cancel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(duplicate)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(duplicate)
                    .add(cancel))
                .add(0, 1, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        pack();
    }

    private void duplicateActionPerformed(ActionEvent evt) {
        // Both fields are checked as typed. If either is empty, a message is shown and the dialog
        // stays open with status unchanged.
        if(!this.newCode.getText().isEmpty() && !this.newDescription.getText().isEmpty()){
            this.newCode.setText(this.newCode.getText().toUpperCase().replace(" ", ""));
            // Status is set before dispose so that it is already in place when the blocked
            // setVisible returns to the constructor.
            status=true;
            dispose();
        } else LMessage.Inform(this, "Neither Code nor Description can be blank");
    }

    private void cancelActionPerformed(ActionEvent evt) {
        status=false;
        dispose();
    }

    /**
     * This stays false unless Duplicate passes its check, so a caller reading it after the dialog
     * closes can tell a confirmed copy from a cancel.
     */
    public boolean status=false;
    private JButton cancel;
    private JButton duplicate;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    /**
     * The two text fields are public so callers can read the normalised code and the description
     * after the dialog closes.
     */
    public JTextField newCode;
    public JTextField newDescription;
    private JLabel title;

}
