/*
 * Builds a 20-pixel-high status strip. On the left is a title field with a line field at its end,
 * a message field fills the centre, and on the right are a credit field, a WSFactor label and a
 * factor field. Callers fill the fields through the Set methods; the credit and factor fields are
 * also public.
 */
package SoltaLia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Progress panel showing title, line, message, credit and factor fields.
 *
 */
public class NWBasePanel extends JPanel {

	/**
	 * Creates new form NWBasePanel
	 */
	public NWBasePanel() {
		// Must run before any setter, since each setter uses a field created here.
		initComponents();
	}
	
	public void SetTitle(String txt){
		progressTitle.setText(txt);
	}
	public void SetLine(String txt){
		progressLine.setText(txt);
	}
	public void SetMessage(String txt){
		progressMessage.setText(txt);
	}
	public void SetCredit(String txt){
		creditPanel.setText(txt);
	}
	public void SetFactor(String txt){
		factorPanel.setText(txt);
	}
 
	// Variables declaration - do not modify                     
	public JTextField creditPanel;
	public JTextField factorPanel;
	private JLabel jLabel1;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JTextField progressLine;
	private JTextField progressMessage;
	private JTextField progressTitle;
	// End of variables declaration

	private void initComponents() {
		jPanel5 = new JPanel();
		progressLine = new JTextField();
		progressTitle = new JTextField();
		jPanel6 = new JPanel();
		jLabel1 = new JLabel();
		factorPanel = new JTextField();
		creditPanel = new JTextField();
		progressMessage = new JTextField();
 
		// A preferred width of 0 leaves the width to the parent's layout, while 20 fixes the
		// strip's height; the 800 width lasts only until a parent lays it out.
		setPreferredSize(new Dimension(0, 20));
		setSize(new Dimension(800, 20));
		setLayout(new BorderLayout());

		// The left group is 205 wide. Inside it the line field at LINE_END keeps its preferred
		// width, and the title field takes whatever is left.
		jPanel5.setPreferredSize(new Dimension(205, 20));
		jPanel5.setLayout(new BorderLayout());

		progressLine.setForeground(new Color(255, 0, 0));
		progressLine.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jPanel5.add(progressLine, BorderLayout.LINE_END);

		progressTitle.setForeground(new Color(255, 0, 0));
		progressTitle.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jPanel5.add(progressTitle, BorderLayout.CENTER);

		add(jPanel5, BorderLayout.LINE_START);

		// 275 leaves room for credit 150, label 50 and factor 60 (260 in all) plus the gaps.
		jPanel6.setPreferredSize(new Dimension(275, 20));

		// Style 0 is Font.PLAIN, at size 10.
		jLabel1.setFont(new Font("Geneva", 0, 10)); 
		jLabel1.setText("WSFactor");
		jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel1.setPreferredSize(new Dimension(50, 20));

		factorPanel.setForeground(new Color(255, 0, 0));
		factorPanel.setHorizontalAlignment(SwingConstants.CENTER);
		factorPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		factorPanel.setPreferredSize(new Dimension(60, 20));

		creditPanel.setForeground(new Color(255, 0, 0));
		creditPanel.setHorizontalAlignment(SwingConstants.CENTER);
		creditPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		creditPanel.setPreferredSize(new Dimension(150, 20));

		GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
		jPanel6.setLayout(jPanel6Layout);

		// Container gap, credit, a related gap, label, then a gap that can grow without limit so
		// the factor field is pushed to the right edge.
		jPanel6Layout.setHorizontalGroup(
				jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel6Layout.createSequentialGroup()
						.addContainerGap()
						.add(creditPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(factorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		// The three components share one baseline, followed by a gap below them of minimum 0,
		// preferred 6 and no maximum.
		jPanel6Layout.setVerticalGroup(
				jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel6Layout.createSequentialGroup()
						.add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(factorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(creditPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.add(0, 6, Short.MAX_VALUE))
			);

		add(jPanel6, BorderLayout.LINE_END);

		progressMessage.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
		// CENTER takes the width between the two fixed side groups, e.g. 800 - 205 - 275 = 320
		// pixels.
		add(progressMessage, BorderLayout.CENTER);

	}

}
