package General;

import Common.Constants;
import Common.LMessage;

import GUI.GUI_2;
import GUI.LTabbedPane;

import Project.Project_2;

import TabPanels.CommonIconsPanel;
import TabPanels.ProjectTabPanel;
import TabPanels.SystemDefaultsTabPanel;
import TabPanels.UsersTabPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import lwst.LWindow;

/**
 * Undecorated, fixed-size window laid out with absolute positions; the window is dragged by
 * pressing and dragging any component added through Add, which records the press point and moves
 * the frame by the drag offset.
 */
public class MainWindow extends LWindow implements ActionListener, WindowListener
{
	JLabel an,un,pf;
	JButton flagButton=null;
	Rectangle rect;
	int screenBottom;
	int screenWidth=600,screenDepth=500;
	public JLabel status;
	public JProgressBar progressBar;
	Container con;
	Insets insets;
	public JFrame frame=this;
	public LWindow lwindow;
	MyMouseMotionListener mmml=new MyMouseMotionListener();
	MyMouseListener mml=new MyMouseListener();
	Point dragPoint;
	JPanel mainPanel;
	JPanel testPanel;
	Color mainPanelBackground=new Color(220,220,220);
	MouseListener cml;
	ProjectTabPanel ptp;
	
	public MainWindow(String title,int width,int depth)
	{
		try
		{
			lwindow=this;
			setTitle(title);
			setResizable(false);
			setUndecorated(true);
			SetOpaque(false);
			con=this.getContentPane();
			// Null layout: every child below must be given explicit bounds or it will not show.
			con.setLayout((LayoutManager)null);
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			this.setIconImage(new ImageIcon(Constants.images+"EditPreferences.gif").getImage());
			// Read before the frame is shown, so these insets may still be zero.
			insets=this.getInsets();
			setSize(screenWidth,screenDepth);
			setLocationRelativeTo(null);
			// Centres horizontally, then pins the top edge 50 pixels down the screen.
			setLocation(getLocation().x, 50);
			rect=this.getBounds();
			// Flag button placement is measured from this: with a 500 high window it sits near
			// y=455.
			screenBottom=rect.height-45;
			mainPanel=new JPanel(null);
			// Starts 70 pixels down so the logo and cloud images above remain uncovered; its
			// height comes from the depth argument while its width uses screenWidth, and the width
			// argument is not used.
			mainPanel.setBounds(0,70,screenWidth,depth);
			mainPanel.setBackground(mainPanelBackground);
			mainPanel.setBorder(BorderFactory.createLineBorder(new Color(110,0,33),5));
			JPanel p;
			int posx;
			p=GUI_2.WindowControlButton(lwindow,1);
			// On macOS the window control panel is never added, so posx=20 has no effect there.
			if(Constants.osType==Constants.macOSType)
				posx=20;
			else
			{
				posx=screenWidth-40;
				Add(p,posx,55);
			}
			// Ctrl-click on the main panel opens a colour chooser for its background
			cml=new MouseAdapter()
				{
					public void mouseReleased(MouseEvent me)
					{   
						if(me.isControlDown())
						{
							final JColorChooser cc=new JColorChooser(mainPanelBackground);
							AbstractColorChooserPanel []cp=cc.getChooserPanels();
							cc.getSelectionModel();
							// cc is never shown (showDialog makes its own chooser), so these
							// listeners never fire; the colour showDialog returns is applied below.
							MouseListener cl=new MouseAdapter()
							{
								public void mouseClicked(MouseEvent ce)
								{
									Color colour=cc.getColor();
									mainPanel.setBackground(colour);
									mainPanel.invalidate();
								}
							};
							for(int ct=0;ct<cp.length;ct++)
								cp[ct].addMouseListener(cl);
									
							Color chosen=JColorChooser.showDialog(mainPanel, "Choose background", mainPanelBackground);
							if(chosen!=null)
							{
								mainPanel.setBackground(chosen);
								mainPanel.invalidate();
							}
						}
					}
				};	
			mainPanel.addMouseListener(cml);
			AddImage(this,(screenWidth-380)/2,-5,380,90,Global.images+"EstimatorVJName.png",null);
			AddImage(this,(screenWidth-760)/2,-40,800,200,Global.images+"Cloud.png",null);
			Global.serverLabel.setBounds(screenWidth-105, 2, 55, 40);
			mainPanel.add(Global.serverLabel);
			JButton button=GUI_2.AddIcon(mainPanel,screenWidth-50, 10, 32, 24, Global.images+"CCSLogo.gif", "About Sample Software Co");
			button.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						String message;
						// Ctrl-click shows runtime memory figures instead of the company text.
						// Each figure is divided to whole megabytes before the cast, so 1536.7 MB
						// is shown as 1536.00.
						if(GUI_2.IsControlDown(ae))
							message="Java Version "+System.getProperties().getProperty("java.version")+
									"<br>Class Version "+System.getProperties().getProperty("java.class.version")+
									String.format("<br>Maximum Memory(MB): %.2f",(double)(Runtime.getRuntime().maxMemory()/1024/1024))+
									String.format("<br>Available Memory(MB): %.2f",(double)(Runtime.getRuntime().totalMemory()/1024/1024))+
									String.format("<br>Used Memory(MB): %.2f",(double)((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024/1024))+
									String.format("<br>Free Memory(MB): %.2f",(double)(Runtime.getRuntime().freeMemory()/1024/1024));
						else
							message="Sample Software Co<br>Visit our website 'vendor.example'<br>for our Contact details";
						LMessage.Inform(frame,message);
					}
				});
			JPanel common;
			common=new CommonIconsPanel(null,mainPanel,true,null,frame.getBackground()).dataPanel;
			common.setLocation(5,10);
			// Alpha 0 makes this panel see-through over the main panel background.
			common.setBackground(new Color(0,0,0,0));
			mainPanel.add(common);
			Color screenColour=con.getBackground();
			un=new JLabel();
			un.setHorizontalAlignment(JLabel.CENTER);
			un.setBounds(25,215,screenWidth-50,30);
			un.setForeground(Color.red);
			un.setFont(new Font(Global.systemFontName,Font.BOLD,18));
			un.setVisible(true);
			mainPanel.add(un);
			an=new JLabel();
			an.setHorizontalAlignment(JLabel.CENTER);
			an.setBounds(25,245,screenWidth-50,30);
			an.setForeground(Color.cyan.darker().darker());
			an.setFont(new Font(Global.systemFontName,Font.BOLD,18));
			an.setVisible(true);
			mainPanel.add(an);
			JLabel te=new JLabel(Global.programVersion);
			te.setHorizontalAlignment(JLabel.CENTER);
			te.setBounds(25,275,screenWidth-50,20);
			te.setForeground(Color.green.darker().darker());
			te.setFont(new Font(Global.systemFontName,Font.BOLD,12));
			te.setVisible(true);
			mainPanel.add(te);
			te=new JLabel(Global.vmVersion);
			te.setHorizontalAlignment(JLabel.CENTER);
			te.setBounds(25,295,screenWidth-50,20);
			te.setForeground(Color.green.darker().darker());
			te.setFont(new Font(Global.systemFontName,Font.BOLD,12));
			te.setVisible(true);
			mainPanel.add(te);
			pf=new JLabel();
			pf.setHorizontalAlignment(JLabel.CENTER);
			pf.setBounds(25,335,screenWidth-50,20);
			pf.setForeground(Color.darkGray);
			pf.setFont(new Font(Global.systemFontName,Font.PLAIN,14));
			mainPanel.add(pf);
			status=new JLabel();
			status.setHorizontalAlignment(JLabel.CENTER);
			status.setBounds(25,360,screenWidth-50,15);
			status.setBackground(mainPanelBackground);
			status.setForeground(Color.darkGray);
			status.setVisible(true);
			mainPanel.add(status);
			progressBar=new JProgressBar(0,100);
			progressBar.setBounds((screenWidth-200)/2,377,200,10);
			progressBar.setBorder(null);
			progressBar.setBackground(mainPanelBackground);
			progressBar.setForeground(Color.red);
			progressBar.setVisible(false);
			mainPanel.add(progressBar);
			// Fills the user, account and folder labels, so it must run after those labels exist;
			// ptp is still null here, which Reset guards against.
			Reset();
			// xpos is computed but not used anywhere below.
			int xpos=(screenWidth-4-4*Global.iconSize)/2;
			LTabbedPane mtp=new LTabbedPane(null,15,70,screenWidth-30,55);
			UsersTabPanel utp=new UsersTabPanel();
			SystemDefaultsTabPanel sdtp=new SystemDefaultsTabPanel(null,null);
			ptp=new ProjectTabPanel((Project_2)null);
			mtp.AddTab("\\Projects",ptp.dataPanel, 80, 1);

			// Vetting users see only the Projects tab; the Users and Defaults panels are still
			// built either way.
			if(!DBaseAccess.IsVettingUser())
			{
				mtp.AddTab("\\Users", utp.dataPanel,85,1);
				mtp.AddTab("\\Defaults",sdtp.dataPanel,68,1);
			}
			mtp.SelectTab(0);
			mtp.setVisible(true);
			mainPanel.add(mtp);
			
			Color c1=con.getBackground();
			// Copies the content pane background into a fresh Color so later changes to the pane
			// do not alter the shared value.
			Global.frameColour=new Color(c1.getRed(),c1.getGreen(),c1.getBlue(),c1.getAlpha());
			addWindowListener(this);
			this.setVisible(true);
			Add(mainPanel);
			doLayout();
			toFront();
			repaint();
		}
		catch(Exception e)
		{
			VJClient.ExceptionError(e);
		}
	}
	
	/**
	 * Builds 10000 vectors of 100 strings each, one million strings per instance, and prints a
	 * line when created and when finalized.
	 */
	static class memoryHog
	{
		Vector data=new Vector();
		int number;
		public memoryHog(int number)
		{
			System.out.println("Creating hog #"+number);
			this.number=number;
			for(int ct=0;ct<10000;ct++)
			{
				Vector v=new Vector();
				for(int ct1=0;ct1<100;ct1++)
					v.add(new String("This is testing element #")+number);
				data.add(v);
			}
		}
		
		protected void finalize() throws java.lang.Throwable
		{
			System.out.println("Destroying hog #" + number);
			data = null;
			super.finalize();
		}
	}
	
	/**
	 * Every component added this way also becomes a drag handle for the whole window.
	 */
	public void Add(Component c)
	{
		c.setVisible(true);
		c.addMouseListener(mml);
		c.addMouseMotionListener(mmml);
		add(c);
	}
	
	public void Add(JPanel c,int xpos,int ypos)
	{
		c.setLocation(xpos, ypos);
		c.setVisible(true);
		c.addMouseListener(mml);
		c.addMouseMotionListener(mmml);
		add(c);
	}
	
	/**
	 * Returns the panel even when c is null, leaving the caller to place it; the image is scaled 2
	 * pixels smaller than the panel on each axis.
	 */
	public static JPanel AddImage(Container c,int x,int y,int w,int d,String fileName,MouseListener ml)
	{
		Image i=Toolkit.getDefaultToolkit().createImage(fileName);
		i=i.getScaledInstance(w-2,d-2,java.awt.Image.SCALE_SMOOTH);
		JPanel p=new JPanel();
		p.setOpaque(false);
		p.setLayout(new BorderLayout());
		p.setBounds(x,y,w ,d);
		p.add(new JLabel(new ImageIcon(i)));
		if(c!=null)
			c.add(p);
		p.addMouseListener(ml);
		return p;
	}
	
	/**
	 * Moves the frame by how far the pointer has travelled since the press; dragPoint must already
	 * be set by mousePressed.
	 */
	public void AdjustPosition(Point newPoint)
	{
		setLocation(getX()+newPoint.x-dragPoint.x,getY()+newPoint.y-dragPoint.y);
	}
	
	public void Message(String m)
	{
		status.setText(m);
		con.repaint();
	}
	
	/**
	 * Refreshes the labels from Global; the new-project control is shown only when copying or
	 * creating projects is allowed.
	 */
	public void Reset()
	{
		String s=Global.userName;
		un.setText("User Name: "+Global.userName);
		an.setText("Account Name: "+Global.accountName);
		status.setText("");
		pf.setText("Project's Folder: "+Global.projectsFolder);
		if(ptp!=null && ptp.newProject!=null)
			ptp.newProject.setVisible(Global.CanCreateCopyProjects());
	}
	
	public void SetOpaque(boolean o)
	{
		if(o)
			SetTransparency(1.0f);
		else
			SetTransparency(0.0f);
	}
	
	/**
	 * t is the alpha from 0.0 to 1.0; the existing RGB is kept, with white used if there is no
	 * background yet.
	 */
	public  void  SetTransparency(float t)
	{
		Color bgd=getBackground();
		if(bgd==null)
			bgd=new Color(255,255,255);
		float []c=bgd.getColorComponents(null);
		setBackground(new Color(c[0],c[1],c[2],t));
	}

	
	/**
	 * Replaces any earlier flag button so only one is ever in the content pane; clicking it
	 * toggles Global.goFlag and redraws.
	 */
	public void ShowFlag()
	{
		Icon icon;
		if(Global.goFlag)
			icon=new ImageIcon(Global.images+"goflag.gif");
		else
			icon=new ImageIcon(Global.images+"stopflag.gif");
		if(flagButton!=null)
			con.remove(flagButton);
		flagButton=new JButton(icon);
		flagButton.setBounds(screenWidth-25,screenBottom-25, 25, 25);
		flagButton.setVisible(true);
		flagButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					Global.goFlag=!Global.goFlag;
					ShowFlag();
				}
			});
		con.add(flagButton);
		return;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		return;
	}

	/**
	 * Invoked when the user attempts to close the window
	 * from the window's system menu.
	 */
	public void windowClosing(WindowEvent e)
	{
		Estimator.Exit();
	}

	/**
	 * Invoked when a window has been closed as the result
	 * of calling dispose on the window.
	 */
    public void windowClosed(WindowEvent e) {}

 	/**
	 * Invoked when a Window is no longer the active Window. Only a Frame or a Dialog can be the active
	 * Window. The native windowing system may denote the active Window or its children with special
	 * decorations, such as a highlighted title bar. The active Window is always either the focused
	 * Window, or the first Frame or Dialog that is an owner of the focused Window.
	 */
 	public void windowDeactivated(WindowEvent e) {}

	/**
	 * Invoked when the Window is set to be the active Window. Only a Frame or a Dialog can be the active
	 * Window. The native windowing system may denote the active Window or its children with special
	 * decorations, such as a highlighted title bar. The active Window is always either the focused
	 * Window, or the first Frame or Dialog that is an owner of the focused Window.
	 */
 	public void windowActivated(WindowEvent e) 
 	{
 		// Bringing the main window to the front clears the current project.
 		Global.currentProject=null;
 	}

	/**
	 * Invoked the first time a window is made visible.
	 */
	public void windowOpened(WindowEvent e) {}

	/**
	 * Invoked when a window is changed from a normal to a
	 * minimized state. For many platforms, a minimized window
	 * is displayed as the icon specified in the window's
	 * iconImage property.
	 * @see java.awt.Frame#setIconImage
	 */
	public void windowIconified(WindowEvent e) {}

	/**
	 * Invoked when a window is changed from a minimized
	 * to a normal state.
	 */
	public void windowDeiconified(WindowEvent e) {}

	class MyMouseMotionListener implements MouseMotionListener
	{
		public void mouseDragged(MouseEvent e)
		{
			AdjustPosition(e.getPoint());
			return;
		}
		
		public void mouseMoved(MouseEvent e)
		{
			return;
		}
		
	}
	
	class MyMouseListener implements MouseListener
	{

		public void mouseClicked(MouseEvent e)
		{
			return;
		}

		public void mousePressed(MouseEvent e)
		{
			// Coordinates are relative to the pressed component; dragging stays consistent because
			// the same component supplies the drag points.
			dragPoint=e.getPoint();
			return;
		}

		public void mouseReleased(MouseEvent e)
		{
			return;
		}

		public void mouseEntered(MouseEvent e)
		{
			return;
		}

		public void mouseExited(MouseEvent e)
		{
			return;
		}
		
	}
	
}
