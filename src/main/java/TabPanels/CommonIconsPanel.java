/*
 * Builds the strip of icon buttons shown with a project: Exit and Help, plus a LookUp icon when a
 * table is given and a lock toggle whenever a project is given. The lock toggle works in one of
 * two modes. With a table it flips the table's editability; without one it flips the whole
 * project's lock. Each constructor stores its click handler in lbl, and UpdateLock rebuilds the
 * lock icon after every toggle and reattaches that same handler. The first constructor puts the
 * icons in a BoxPanel, and the second lays them out in a plain FlowLayout panel.
 */
package TabPanels;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import GUI.BoxPanel;
import GUI.GUI_2;
import GUI.LImage;

import General.Estimator;
import General.Global;
import General.VJClient;

import Panels.ProjectPanel;

import Project.Project_2;

import Tables.EWSTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import lwst.LTable;

public class CommonIconsPanel {

	public LTable ltable;
	public BoxPanel boxPanel;
	public JPanel dataPanel;
    public JButton exitButton;
    public JButton lookUp;
	public LImage lockButton;
	/**
	 * Click handler for the lock icon, kept so that each replacement icon built by UpdateLock gets
	 * the same behaviour.
	 */
	public MouseListener lbl;
    public Project_2 thisProject;
    /**
     * Background for the initial icons and also for any lock icon that UpdateLock rebuilds later.
     */
    public Color backGround;

	ProjectPanel projectPanel;
	JFrame frame;

	protected void finalize() throws Throwable
	{	try
		{
			if(Constants.debugMode) System.out.println("Finalizing CommonIconsPanel");
		}
		catch(Exception ex) {return;}
		finally {super.finalize();}
	}

	/**
	 * Drops references and empties dataPanel. Any exception is passed to VJClient.ExceptionError,
	 * and the steps after the failing one are then skipped.
	 */
	public void dispose()
	{try
	{	projectPanel=null;
		frame=null;
		boxPanel.dispose();
		boxPanel=null;
		ltable=null;
		dataPanel.removeAll();
		thisProject=null;
		System.runFinalization();
	}
	catch(Exception ex)
	{	VJClient.ExceptionError("dispose()",ex);
	}
	}

	public CommonIconsPanel(Project_2 proj, JComponent parent, boolean flag, LTable ltable, Color backGround)
	{	new FlowLayout();
		Vector<LImage>supv=new Vector();

		// Keyboard form of the Exit action, bound to Alt+Shift+X further down. With Ctrl and Alt
		// held, Runtime.halt stops the JVM at once without running shutdown hooks; otherwise the
		// program exits through Estimator.Exit.
		ActionListener al=new ActionListener()
		 {
			 public void actionPerformed(ActionEvent me)
			 {
				 if(GUI_2.IsAltDown(me) && GUI_2.IsControlDown(me))
					 Runtime.getRuntime().halt(0);
				 else
				 {
					 Constants.status.Notify("Exiting EstimatorVJ");
					 Estimator.Exit();
				 }
			 }
		 };


		new ActionListener()
		 {
			 @Override
			 public void actionPerformed(ActionEvent me)
			 {
				 Estimator.ExecuteHelp(me,proj);
				 Estimator.RefocusLTable((Component)me.getSource());
			 }
		 };

        this.thisProject=proj;
		this.ltable=ltable;
		this.backGround=backGround;

		Color bgd=backGround;
		// The Exit icon is added first, so it is always entry 0 of supv, which the accelerator
		// binding below relies on. A Ctrl+Alt click halts the JVM, an Alt click with a project
		// closes only that project's frame, and any other click exits the program.
		supv.add(new LImage(30,40,Global.images+"Exit.gif","<html>E<span style=\"color: red;\">x</span>it</html>",Global.exitMessage,'X',new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{	if(GUI_2.IsAltDown(me) && GUI_2.IsControlDown(me))
				{
					Runtime.getRuntime().halt(0);
				}
				else
				{
					Constants.status.Notify("Exiting EstimatorVJ");
					if(proj!=null && GUI_2.IsAltDown(me))
						proj.frame.dispose();
					else
						Estimator.Exit();
				}
			}
		},bgd));

		supv.add(new LImage(30,40,Global.images+"Help.gif","Help","Show Help File",'H',new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				Estimator.ExecuteHelp(me,proj);
				Estimator.RefocusLTable((Component)me.getSource());
			}
		},bgd));

		
		// The LookUp and lock icons exist only for a project. The initial lock image depends on
		// the mode: with a table, a read-only table shows as Locked; without one, the project's
		// own isLocked flag decides.
		if(proj!=null)
		{	boolean lock;
			if(ltable!=null)
			{
				supv.add(new LImage(30,40,Global.images+"eye.gif","LookUp","Look Up Value",'U',new MouseAdapter()
				{ public void mouseClicked(MouseEvent evt)
				  { ((EWSTable)ltable).DoLookUp(evt);
				  }
				},bgd));

				lock=!ltable.editable;
			}
			else
				lock=proj.isLocked;

			if(lock)
				lockButton=new LImage(30,40,Global.images+"Locked.png","Locked","Click to Unlock",'L',(MouseListener) null,bgd);
			else
				lockButton=new LImage(30,40,Global.images+"UnLocked.png","UnLocked","Click to Lock",'L',(MouseListener) null,bgd);

			lbl=new MouseAdapter()
			{
				public void mouseClicked(MouseEvent me)
				{
					// Only the lock owner may go on to the vetting check and the toggle below.
					if(proj.isLocked && proj.lockUser.length()>0 && !proj.lockUser.equalsIgnoreCase(Global.userName) && !Global.accountName.equals("CCSi"))
					{	LMessage.Inform(dataPanel,String.format("This Project can only be Unlocked by '%s'",Global.db.IsAccountManager() ? Global.userName:"private"));
						return;
					}

					if(proj.includeVettingFlag)
					{	LMessage.Inform(proj.frame,"You cannot make changes while 'Use Vetted Costs'<br>is turned ON");
						return;
					}

					boolean locked;

					// In table mode a locked project blocks the toggle entirely, so only the
					// table's editability changes here. For example, editable true becomes false,
					// and the icon switches to Locked.
					if(ltable!=null)
					{	if(proj.isLocked)
							return;
						ltable.editable=!ltable.editable;
						locked=!ltable.editable;
					}
					else
					{
						// Flips the project flag and hands the new value to SetProjectLock; locked
						// ends up equal to the new proj.isLocked.
						locked=(proj.isLocked=!proj.isLocked);
						proj.SetProjectLock(locked);
					}

					UpdateLock(locked);

					// The table branch returns whenever the project is locked, so this prompt only
					// follows a project-mode click that has just locked it. Accepting makes the
					// current user the lock owner, and declining clears the owner. Either answer
					// is saved through SaveDefaults.
					if(proj.isLocked && Global.db.IsAccountManager())
					{
						if(LMessage.Confirm(dataPanel,"Permanently Lock this Project?<br>Only <b>YOU</b> will be able to Unlock it"))
							proj.lockUser=Global.userName;
						else
							proj.lockUser="";
						proj.SaveDefaults();
					}
				}
			};

			lockButton.imageLabel.addMouseListener(lbl);

			supv.add(lockButton);
		}
		
		// Alt+Shift+X on the Exit icon runs al, the keyboard exit listener above.
		Utilities.SetAcceleratorKey((JComponent)supv.get(0),KeyEvent.VK_X,InputEvent.ALT_DOWN_MASK+InputEvent.SHIFT_DOWN_MASK,"Exit",al);
		
		// dataPanel and boxPanel name the same BoxPanel here; dispose depends on boxPanel being
		// set.
		dataPanel=boxPanel=new BoxPanel(false,200,32,JTabbedPane.TOP,"",supv);
	}

	/**
	 * Variant for a given size: the icons go straight into a FlowLayout JPanel and boxPanel stays
	 * null, so UpdateLock works on dataPanel. Its lock handler has no owner check and no
	 * permanent-lock prompt, and its vetting message blocks only a project that is already locked.
	 */
	public CommonIconsPanel(Project_2 proj, boolean flag, LTable ltable, int width, int depth, Color backGround)
	{
	  this.thisProject=proj;
	  this.ltable=ltable;
	  this.backGround=backGround;
	  dataPanel=new JPanel(new FlowLayout());

	  Color bgd=backGround;
	  dataPanel.add(new LImage(30,40,Global.images+"Exit.gif","Exit",Global.exitMessage,'X',new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if(GUI_2.IsAltDown(me) && GUI_2.IsControlDown(me))
					Runtime.getRuntime().halt(0);
				else
				{
					if(proj!=null && GUI_2.IsAltDown(me))
						proj.frame.dispose();
					else
						Estimator.Exit();
				}
			}
		},bgd));
		
		dataPanel.add(new LImage(30,40,Global.images+"Help.gif","Help","Show Help File",'H',new MouseAdapter()
		 {
			public void mouseClicked(MouseEvent me)
			{
				Estimator.ExecuteHelp(me,proj);
				Estimator.RefocusLTable((Component)me.getSource());
			}
		},bgd));
		
		if(proj!=null)
		{	if(ltable!=null)
			{
				dataPanel.add(new LImage(30,40,Global.images+"eye.gif","LookUp","Look Up Value",'U',new MouseAdapter()
				{ public void mouseClicked(MouseEvent evt)
				  { ((EWSTable)ltable).DoLookUp(evt);
				  }
				},bgd));
			}
			if(proj.isLocked)
				lockButton=new LImage(30,40,Global.images+"Locked.png","Locked","Click to Unlock",'L',lbl,bgd);
			else
				lockButton=new LImage(30,40,Global.images+"UnLocked.png","UnLocked","Click to Lock",'L',lbl,bgd);

			lbl=new MouseAdapter()
			{
				public void mouseClicked(MouseEvent me)
				{
					if(thisProject.includeVettingFlag && thisProject.isLocked)
					{	LMessage.Inform(dataPanel,"No Editing of this project can be made while<br>'Use Vetting' is turned ON");
						return;
					}

					boolean locked;
					if(ltable!=null)
					{
						if(proj.isLocked)
							return;
						ltable.editable=!ltable.editable;
						locked=!ltable.editable;
					}
					else
					{
						locked=(proj.isLocked=!proj.isLocked);
						proj.SetProjectLock(locked);
					}

					UpdateLock(locked);
				}
			};

			lockButton.addMouseListener(lbl);

			dataPanel.add(lockButton);
		}
		
		dataPanel.setSize(width,depth);
	}

	/**
	 * Rebuilds the lock icon so image and tooltip match the new state; lbl moves over to the new
	 * icon. Uses boxPanel when set, otherwise dataPanel.
	 */
	public void UpdateLock(boolean locked)
    {
        // The old icon is removed from whichever container the constructor filled: the BoxPanel's
        // box or the plain panel.
        if(boxPanel!=null)
            boxPanel.box.remove(lockButton);
        else
            dataPanel.remove(lockButton);
        if(!locked)
            lockButton=new LImage(30,40,Global.images+"UnLocked.png","UnLocked","Click to Lock",'L',(MouseListener) null,backGround);
        else
            lockButton=new LImage(30,40,Global.images+"Locked.png","Locked","Click to Unlock",'L',(MouseListener) null,backGround);

        lockButton.imageLabel.addMouseListener(lbl);
        // Index -1 appends, so the lock icon stays last in the box.
        if(boxPanel!=null)
            boxPanel.box.add(lockButton,-1);
        else
            dataPanel.add(lockButton);
        // Components added or removed at runtime are not laid out again on their own, so validate
        // and repaint make the swapped icon appear at once.
        dataPanel.validate();
        dataPanel.repaint();
    }
}
