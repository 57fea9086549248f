/*
 * Builds the strip under a worksheet table: three read-only progress fields and a red credit label
 * laid out left to right, then an editable factor field on the right. The factor field is wired to
 * the table's data. The value held when the field gains focus is compared with the value when it
 * loses focus. A change shifts the parent row by the difference the new factor makes to the value
 * column's total.
 */
package Panels;

import Common.Constants;
import Common.Convert;

import GUI.GUI_2;

import General.Global;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lwst.LTable;

public class WSBottomPanel extends JPanel{

	public JTextField progressTitle, progressLine, progressMessage, factorPanel;
	public JLabel creditPanel;
	private double currentFactor;
	
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable{
		try{
			if (Constants.debugMode){System.out.println("finalizing WSBottomPanel");}
		}
		catch (Exception ex){}
		finally{
			super.finalize();
		}
	}
	
	public void dispose(){
		creditPanel = null;
		factorPanel = null;
		progressMessage = null;
		progressLine = null;
		progressTitle = null;
	}
	
	public WSBottomPanel(final LTable ltable, int height) {
		// With a null layout every child below is placed by absolute bounds, and each x follows
		// from the widths before it: 5 + 122 puts the second field just right of the 120-wide
		// first, and the third ends at 509, just before the label at 511.
		setLayout(null);
		setPreferredSize(new Dimension(ltable.getWidth(), height));
		
		//left
		progressTitle = GUI_2.AddTextField(this, 5, 2, 120, 20, "", 12);
		progressTitle.setBorder(Global.loweredBevelBorder);
		progressTitle.setHorizontalAlignment(JTextField.CENTER);
		progressTitle.setFocusable(false);
		progressLine = GUI_2.AddTextField(this, 5 + 122, 2, 80, 20, "", 12);
		progressLine.setBorder(Global.loweredBevelBorder);
		progressLine.setHorizontalAlignment(JTextField.CENTER);
		progressLine.setFocusable(false);
		progressMessage = GUI_2.AddTextField(this, 5 + 122 + 82, 2, 300, 20, "", 12);
		progressMessage.setBorder(Global.loweredBevelBorder);
		progressMessage.setHorizontalAlignment(JTextField.CENTER);
		progressMessage.setFocusable(false);
		
		//center 
		creditPanel = GUI_2.AddLabel(this, 511, 2, 150, 20, "", 9);
		creditPanel.setBorder(Global.loweredBevelBorder);
		creditPanel.setHorizontalAlignment(JLabel.CENTER );
		creditPanel.setForeground(Color.red);
		
		//right.
		GUI_2.AddLabel(this, 665, 2, 50, 20, "WS Factor", 9);
		factorPanel = GUI_2.AddTextField(this, 715, 2, 60, 20, Convert.DoubleToString(ltable.td.btd.wsFactor), 9);
		factorPanel.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent fe) { 
				// Keeps the factor in force before editing, for the change test and for the old
				// half of the adjustment on focus loss.
				currentFactor = Convert.StringToDouble(factorPanel.getText());
			}
			public void focusLost(FocusEvent fe) {
				try{
					ltable.td.btd.wsFactor = Convert.StringToDouble(factorPanel.getText());
					// A zero factor is reset to 1 in both the field and the data, which also keeps
					// the division below from dividing by zero.
					if (ltable.td.btd.wsFactor == 0){
						factorPanel.setText("1.0");
						ltable.td.btd.wsFactor = 1;
					}
					if (ltable.td.btd.wsFactor != currentFactor){
						double total = ltable.td.ColumnTotal(ltable.td.cp.valueColumnName);
						// The adjustment is total/new minus total/old; with a total of 100 moving
						// from factor 1 to factor 2 this gives 50 - 100 = -50, which is passed to
						// the parent row.
						double adjustment = total / ltable.td.btd.wsFactor;
						adjustment -= total / currentFactor;
						ltable.RecalculateParentRow(adjustment, true);
						ltable.td.SetDataAsAltered();
					}
				}
				catch (Exception ex){}
			}
		});
		
		setVisible(true);
	}
}
