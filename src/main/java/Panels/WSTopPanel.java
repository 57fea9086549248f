/*
 * Builds the header strip above a worksheet table, placed with absolute bounds. On the left are
 * shared icons and a window-list button, followed by protect and modify toggles when the user may
 * change worksheet structure, then a tabbed pane, a paper clip for attached documents and a notes
 * button. For worksheets tied to a master sheet it also shows copies of the parent row's
 * reference, description, unit, quantity, rate and cost. The toggles and buttons write straight
 * into the table's data flags or open windows bound to the same table.
 */
package Panels;

import Common.Constants;
import Common.Convert;

import GUI.GUI_2;
import GUI.MenuPin;

import General.Global;
import General.VJClient;

import Project.ProjectTreeList;
import Project.Project_2;

import TabPanels.CommonIconsPanel;
import TabPanels.ProjectWSTabbedPane;

import Worksheets.Notes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lwst.LTable;
import lwst.Note;

public class WSTopPanel extends JPanel{
	
	public PaperClip dclip;
	public MenuPin menuPin;
	public JTextField parentQty = null;
	public JTextField parentRate = null;
	public JTextField parentCost = null;
	public ProjectWSTabbedPane  projectWSTabbedPane;
	CommonIconsPanel commonIconsPanel;
	Notes notes = null;

	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable{
		try{
			if (Constants.debugMode){System.out.println("finalizing WSTopPanel");}
		}
		catch (Exception ex){}
		finally{
			super.finalize();
		}
	}
	
	/**
	 * Only drops this panel's references to its children; the components themselves stay added to
	 * the panel.
	 */
	public void dispose(){
		try {
			notes = null;
			commonIconsPanel = null;
			projectWSTabbedPane = null;
			parentCost = null;
			parentRate = null;
			parentQty = null;
			menuPin = null;
			dclip = null;
		}
		catch (Exception ex){VJClient.ExceptionError("dispose()",ex);}
	}
	
	public WSTopPanel(final Project_2 thisProject, int height, final LTable ltable) {
		final JPanel panel = this;
		setLayout(null);
		setVisible(true);
		
		//placed on left.
		commonIconsPanel = new CommonIconsPanel(thisProject, this, true, ltable, ltable.td.ds.bgd);
		commonIconsPanel.dataPanel.setBounds(2, 2, 210, 40);
		commonIconsPanel.dataPanel.setBackground(getBackground());
		commonIconsPanel.lockButton.setEnabled(false);
		add(commonIconsPanel.dataPanel);
		
		GUI_2.AddButton(this, 5, 45, 95, 20, "<html>Window <u>L</u>ist</html>", Constants.systemFont, "Go to Window", 76,
			new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					Point pt = ((JComponent)ae.getSource()).getLocationOnScreen();
					// Opens the list just below the button: the button's screen y plus its height,
					// less the top inset of the screen, for example a taskbar along the top edge.
					new ProjectTreeList(pt.x, pt.y + ((Component)ae.getSource()).getHeight() - Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration()).top);
				}
			}
		);

		
		if (Global.CanModifyWorksheetStructure()){	
			//password protect worksheet on right.
			final JCheckBox cb = new JCheckBox("Protect", ltable.td.btd.passwordProtected);
			cb.setBounds(97, 45, 62, 20);
			cb.setFont(Constants.textFont);
			cb.setForeground(Color.red);
			cb.setHorizontalTextPosition(JCheckBox.TRAILING);
			cb.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent me){
					// The flag is flipped first. When the project has a password, a failed check
					// flips it back and only a passed check marks the data as altered. With no
					// password the new value stands without that call.
					ltable.td.btd.passwordProtected = !ltable.td.btd.passwordProtected;
					if (thisProject.wusPassword.length() >0){
						if (thisProject.ValidateProjectPassword(((Component)me.getSource()), me.getPoint())){
							ltable.td.SetAsAltered();
						}
						else{
							ltable.td.btd.passwordProtected = !ltable.td.btd.passwordProtected;
						}
					}
					// Sets the box from the flag, so it shows the stored value whichever way the
					// password check went.
					cb.setSelected(ltable.td.btd.passwordProtected);
					ltable.table.requestFocusInWindow();
				}
			});
			add(cb);
			
			//worksheet modification toggle, password checked.
			final JCheckBox modify = new JCheckBox("Modify", ltable.td.btd.modifiable);
			modify.setBounds(159, 45, 60, 20);
			modify.setFont(Constants.textFont);
			modify.setForeground(Color.red);
			modify.setHorizontalTextPosition(JCheckBox.TRAILING);
			modify.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent me){
					// Same flip, validate and revert sequence as the Protect box, applied to the
					// modifiable flag.
					ltable.td.btd.modifiable = !ltable.td.btd.modifiable;
					if (thisProject.wusPassword.length() >0){
						if (thisProject.ValidateProjectPassword(((Component)me.getSource()), me.getPoint())){
							ltable.td.SetAsAltered();
						}
						else{
							ltable.td.btd.modifiable = !ltable.td.btd.modifiable;
						}
					}
					modify.setSelected(ltable.td.btd.modifiable);
					ltable.table.requestFocusInWindow();
				}
			});
			add(modify);
		}
		else{
			// Without structure rights the table's columns also cannot be dragged into a new
			// order.
			ltable.tableModel.table.getTableHeader().setReorderingAllowed(false);
		}
		
		// Starts 10 pixels to the right of the 210-wide icon panel.
		projectWSTabbedPane = new ProjectWSTabbedPane(thisProject, ltable, commonIconsPanel.dataPanel.getWidth() + 10, 5, Constants.wsTabbedPaneWidth, 55);
		add(projectWSTabbedPane.tp);

		setSize(new Dimension(790, height));
		setPreferredSize(new Dimension(790, height));
		
		
		// Parent row fields appear only when the module is not vet_fl, a master worksheet exists
		// and that master is not qwus_fl. They sit below the 65-pixel top band and fill the
		// remaining height.
		if (ltable.td.btd.moduleType != Constants.vet_fl && ltable.td.masterWS != null && ltable.td.masterWS.btd.moduleType != Constants.qwus_fl){
			int h = height - 66;
			int ypos = 65;
			GUI_2.AddTextField(this, 10, ypos, 58, h, ltable.GetParentBQRef(), Constants.systemFont);
			GUI_2.AddTextPane(this, 70, ypos, 288, h, ltable.GetParentDescription(), Constants.systemFont);
			GUI_2.AddTextField(this, 360, ypos, 58, h, ltable.GetParentUnit(), Constants.systemFont);
			parentQty = GUI_2.AddTextField(this, 420, ypos, 68, h, ltable.GetParentQty(), Constants.systemFont);
			
			// Rate and cost are rounded to the project's rate and cost precisions and
			// right-justified.
			parentRate = GUI_2.AddTextField(this, 490, ypos, 68, h, "" + Convert.Round(ltable.GetParentRate(), thisProject.precisions.rate, true), Constants.systemFont);
			GUI_2.ConfigureTextField(parentRate, Color.black, Constants.right_justify, false);
			parentCost = GUI_2.AddTextField(this, 490 + 70, ypos, 70 + 8, h, "" + Convert.Round(ltable.GetParentCost(), thisProject.precisions.cost, true), Constants.systemFont);
			GUI_2.ConfigureTextField(parentCost, Color.black, Constants.right_justify, false);

			// The field matching the worksheet's module type is drawn in red: rate for rwus_fl,
			// quantity for qwus_fl and cost for any other type.
			if (ltable.td.btd.moduleType == Constants.rwus_fl){
				parentRate.setForeground(Color.red);
			}
			else if (ltable.td.btd.moduleType == Constants.qwus_fl){
				parentQty.setForeground(Color.red);
			}
			else{
				parentCost.setForeground(Color.red);
			}
		}
		
		// Makes sure the table's clip list exists before a PaperClip is built on that table.
		if (ltable.td.paperClips == null){ltable.td.paperClips = new Vector<>();}
		dclip = new PaperClip(ltable, 100, 30, thisProject.JOBDR + "Documents");
		// Placed right of the tabbed pane and 25 pixels below its top, which leaves room for the
		// notes button set 25 pixels above the clip.
		dclip.setLocation(projectWSTabbedPane.tp.getX() + projectWSTabbedPane.tp.getWidth() + 5, projectWSTabbedPane.tp.getY() + 25);
		dclip.setVisible(true);
		dclip.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me){
				dclip.ShowList(me);
			}
		});
		add(dclip);
		
		
		JButton notesBTN = new JButton("Notes");
		notesBTN.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me){
				// A table with no notes yet gets an empty note named AllNotes before the notes
				// window opens on it.
				if (ltable.GetNotesData() == null){
					ltable.SetNotesData(new Note("AllNotes"));
				}
				notes = new Notes(ltable);
			}
		});
		notesBTN.setSize(60, 30);
		notesBTN.setFont(Constants.systemFont);
		add(notesBTN);
		notesBTN.setLocation(dclip.getX(), dclip.getY() - 25);

		// Reopens the notes window straight away when the table reports its notes as open.
		if (ltable.AreNotesOpen()){
			notes = new Notes(ltable);
		}
	}
}
