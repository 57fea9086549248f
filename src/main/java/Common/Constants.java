/*
 * Holds the program's shared static state: numeric codes for file types, justification, entry
 * modes, data formats, match modes and rounding; display resources such as fonts, colours,
 * borders, cursors and icons; and mutable globals such as the clipboard object, window list,
 * status panel and flags read across the program. Static fields initialise top to bottom when the
 * class loads, so any field that reads an earlier one (fonts, image paths, icon sizes) depends on
 * declaration order. Creating an instance runs the constructor, which sets osType, puts sdfGMT
 * into the GMT zone, creates the Robot and loads the frame image. Until that happens, robot and
 * the frame image stay null and sdfGMT stays in the local zone.
 */
package Common;

import Drawings.MeasureFromFile;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;

import lwst.FKeys;

public class Constants {

	/**
	 * Null until the constructor runs, and still null if creating the Robot throws, for example on
	 * a headless display.
	 */
	public static Robot robot;

	public static boolean debugMode = false;

	public static int buttonFontStyle = Font.PLAIN;
	/**
	 * Starts at 3, which matches none of macOSType, windowsOSType or otherOSType; only the
	 * constructor overwrites it, and only when the OS name starts with Mac, Windows or Linux.
	 */
	public static int osType = 3;

	public static int memoryCheckInterval = 5;

	/**
	 * Relative path, so it and every image path built from it resolve against the process working
	 * directory.
	 */
	public static String images = "./Extras/Images/";
	/**
	 * Opening markup prefixes that Convert.AttributedText puts in front of text; Convert never
	 * appends a matching closing tag.
	 */
	public static String uAttribute = "<u>";
	public static String bAttribute = "<b>";
	public static String iAttribute = "<i>";
	public static String systemFontName = "Helvetica";
	/**
	 * rAttribute and cAttribute are the right and centre prefixes picked by justification index in
	 * Convert.AttributedText; left and full justification add no prefix.
	 */
	public static String rAttribute = "<r>";
	public static String cAttribute = "<c>";
	public static String lAttribute = "<l>";
	public static String scListFileSuffix = "SCList";
	public static String userFolderName = "Trial";
	public static String sectionCopyFilename = "";
	/**
	 * Concatenated at class load, so it depends on images being declared above it.
	 */
	public static String errorFlagFileName = images + "ErrorFlag.png";
	public static String updateFolder = "/public_html/EstimatorVJ/VJUpdates";
	public static String version = "";
	public static String workbookInterfaceFileName = "Documents/WorkbookInterface";

	public static Hashtable windowList = new Hashtable();

	public static DataFlavor vectorFlavor = new DataFlavor(Vector.class, "Vector");

	/**
	 * Uses the same Vector representation class as vectorFlavor; the two differ only in their
	 * human-readable name.
	 */
	public static DataFlavor vectorizedFlavor = new DataFlavor(Vector.class, "Vectorized");

	public static DataFlavor jtreeFlavor = new DataFlavor(JTree.class, "JTree");

	public static Object copy;

	public static Object find;

	public static Border buttonBorder = BorderFactory.createRaisedBevelBorder();

	public static Border lineBorder = BorderFactory.createLineBorder(Color.red, 2);

	public static ImageIcon showWUSRightIcon;

	public static ImageIcon showWUSDownIcon;

	public static Image EstimatorVJImage;

	// FONTS AND COLOURS START HERE...
	public static Font textFont = new Font(systemFontName, buttonFontStyle, 9);

	/**
	 * These fonts read systemFontName and buttonFontStyle during class loading, so those two
	 * fields must stay declared above them or the fonts would see unset values.
	 */
	public static Font buttonFont = new Font(systemFontName, buttonFontStyle, 9);

	public static Font titleFont = new Font(systemFontName, buttonFontStyle, 9);

	public static Font systemFont = new Font(systemFontName, buttonFontStyle, 9);

	public static Font menuFont = new Font(systemFontName, buttonFontStyle, 10);

	public static Font dialogFont = new Font("Arial", Font.PLAIN, 12);

	public static Color menuColour = new Color(0xFF, 0xFF, 0xE1);

	/**
	 * Zero alpha makes anything painted in this colour invisible.
	 */
	public static Color transparentColour = new Color(0x00, 0x00, 0x00, 0x00);

	public static Color buttonDeselectedColour = new Color(0xff, 0xff, 200);

	public static Color buttonSelectedColour = new Color(0xff, 0xff, 0x00);

	// END OF COLOURS

	public static StatusPanel status;

	public static Object measuringScreen = null;

	public static MeasureFromFile measureFromFile = null;

	public static ControlPanel theControlPanel;

	public static FKeys fkeys;

	public static Notification notify;

	/**
	 * Constructed during class loading, before any Constants instance exists.
	 */
	public static MemoryMonitor memoryMonitor = new MemoryMonitor();

	public static CS theCS;

	// Restores the previous text when a character outside letters, digits and the allowed symbols is typed
	public static KeyListener plainInputListener = new KeyListener() {

		// The listener is a single object, so every text field that shares plainInputListener also
		// shares this one copy of the last accepted text.
		String inputText = "";

		public void keyTyped(KeyEvent e) {}

		public void keyPressed(KeyEvent e) {}

		// The check runs on key release, when the field already holds the typed character, so a
		// rejected key is undone by putting the earlier text back rather than by consuming the
		// event.
		public void keyReleased(KeyEvent e) {
			int key = e.getKeyChar();
			int keyCode = e.getKeyCode();
			// The listed symbol codes only break out of the switch, so they are accepted and fall
			// through to the line that records the new text.
			switch (key) {
				case 0x20:
					// Space
				case 0x23:
					// #
				case 0x28:
					// (
				case 0x29:
					// )
				case 0x2D:
					// -
				case 0x40:
					// @
				case 0x5B:
					// [
				case 0x5D:
					// ]
				case 0x5F:
					// _
				case 0x7B:
					// {
				case 0x7D:
					// }
					break;
				default:
					// Arrow Keys
					if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
						// Left and right arrows return without recording, since they move the
						// caret but leave the text unchanged.
						return;
					}
					// Backspace, delete and the modifier keys pass; any other character outside
					// 0x30 to 0x39, 0x41 to 0x5A and 0x61 to 0x7A is rejected, so a passes but !
					// (0x21) and a non-ASCII letter such as é do not.
					if (key != KeyEvent.VK_BACK_SPACE &&
					    key != KeyEvent.VK_DELETE &&
					    keyCode != KeyEvent.VK_SHIFT &&
					    keyCode != KeyEvent.VK_CONTROL &&
					    keyCode != KeyEvent.VK_ALT &&
					    keyCode != KeyEvent.VK_META &&
					    ((key <= 0x2F || key >= 0x3A) &&
					     (key <= 0x40 || key >= 0x5B) &&
					     (key <= 0x60 || key >= 0x7B))) {
						// The caret moves back one place, to where it was before the rejected
						// character was inserted.
						int pos = ((JTextField)e.getSource()).getCaretPosition();
						((JTextField)e.getSource()).setText(inputText);
						((JTextField)e.getSource()).setCaretPosition(pos - 1);
						return;
					}
			}
			// Reached for accepted symbols, letters, digits, editing and modifier keys, so the
			// stored text keeps up with each allowed change.
			inputText = ((JTextField)e.getSource()).getText();
		}
	};

	public static Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	public static Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	public static boolean isShuttingDown = false;

	public static boolean setMeasuringDevice = true;

	public static boolean drawingFlag = false;

	public static boolean pasteFlag = false;

	public static boolean useControlPanel = false;

	// VERSION SECTION
	public static double programVersion = 3.0;

	/**
	 * Read once at class load: a screen 1080 pixels high gives 1005, and later resolution changes
	 * are not picked up; screenWidth below behaves the same way.
	 */
	public static int screenDepth = Toolkit.getDefaultToolkit().getScreenSize().height - 75;

	public static int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

	public static int maxcols = 50;

	public static int iconSize = 24;

	// *****************************************************
	// FILE TYPES TO CONTROL TOOLBAR AND MENU OPTIONS *
	// *****************************************************
	public static int worksheet_fl = 1;

	/**
	 * The file-type codes are distinct and run without gaps from 1 to 19; copyAction and cutAction
	 * below are a separate set that reuses 1 and 2.
	 */
	public static int ews_fl = 2;

	public static int qwus_fl = 3;

	public static int rwus_fl = 4;

	public static int rcf_fl = 5;

	public static int codelist_fl = 6;

	public static int schedule_fl = 7;

	public static int sclist_fl = 8;

	public static int vet_fl = 9;

	public static int bqrwus_fl = 10;

	public static int selectjob_fl = 11;

	public static int selectrc_fl = 12;

	public static int gfa_fl = 13;

	public static int lookup_fl = 14;

	public static int selectews_fl = 15;

	public static int alternate_codelist_fl = 16;

	public static int cwus_fl = 17;

	public static int querysheet_fl = 18;

	public static int completedStatus_fl = 19;

	public static int copyAction = 1;

	public static int cutAction = 2;

	// **********
	// JUSTIFICATION
	public static int left_justify = 0;

	/**
	 * Justification codes 0 to 3 also serve as indexes into textAlignment and into the prefix
	 * table in Convert.AttributedText, and they equal leftAttribute through justifyAttribute, so
	 * all of these must stay in the same order.
	 */
	public static int right_justify = 1;

	public static int centre_justify = 2;

	public static int justify = 3;

	// **************
	// INSERT MODES
	public static int insert_mode = 0;

	/**
	 * These three codes index entryModeText: 0 gives Ins, 1 gives Ovr, 2 gives Repl.
	 */
	public static int overtype_mode = 1;

	public static int replace_mode = 2;

	// *************
	// MATCH FORMAT
	public static int matchExactly = 0;

	public static int matchIn = 1;

	public static int matchStartsWith = 2;

	// *****************************************
	// DATA FORMAT TYPES
	public static int maxVariables = 80;

	public static int text_format = 0;

	public static int number_format = 1;

	public static int rate_format = 2;

	public static int cost_format = 3;

	public static int date_format = 4;

	public static int boolean_format = 5;

	public static int qty_format = 6;

	public static int comma_format = 7;

	// ************************
	// ROUNDING
	public static int round_off = -1;

	public static int round_up = 1;

	public static int round = 0;

	// ******************************
	// VARIABLE DISPLAY MODE
	public static int variableDisplayMode_off = 0;

	public static int variableDisplayMode_replace = 1;

	public static int variableDisplayMode_add = 2;

	/**
	 * The constructor stores one of these three values in osType.
	 */
	public static int macOSType = 0;

	public static int windowsOSType = 1;

	public static int otherOSType = 2;

	public static int maxCurrencies = 9;

	public static int timeOut = 30;

	/**
	 * Style codes run in sequence from 2 to 8 and are not bit flags, so each combination has its
	 * own code: underline (2) with bold (3) is 4, not 2 | 3. Convert.Attribute turns a code into a
	 * one-character string.
	 */
	public static char underlineAttribute = 2, boldAttribute = 3,
	                                          underlineBoldAttribute = 4, italicAttribute = 5,
	                                          underlineItalicAttribute = 6, boldItalicAttribute = 7,
	                                          underlineBoldItalicAttribute = 8;

	public static char leftAttribute = 0, rightAttribute = 1, centreAttribute = 2,
	                                                                            justifyAttribute = 3;

	public static String entryModeText[] = {
		"Ins", "Ovr", "Repl"
	};

	/**
	 * Indexed by the justification code, e.g. right_justify (1) selects the right-align style
	 * fragment.
	 */
	public static String textAlignment[] = {
		" text-align: left;", " text-align: right;", " text-align: center;", " text-align: justify;"
	};

	/**
	 * EOR and EOL are CRLF on every platform, while lineSeparator follows the platform the program
	 * runs on.
	 */
	public static String EOR = "\r\n";

	public static String logFile = "errorLogFile";

	public static String undoFolder = "Undo/";

	public static String lineSeparator = System.getProperty("line.separator");

	public static byte EOT = 0;

	public static String EOL = "\r\n";

	public static String serverAddress = "";

	public static String serverAddress1 = "203.0.113.1";

	public static String serverAddress2 = "203.0.113.2";

	public static String vrPrefix = "\u00B6"; // Variable name prefix

	// **********************
	// BOOLEANS
	public static Boolean falseBoolean = new Boolean(false);

	/**
	 * new Boolean creates objects distinct from Boolean.TRUE and Boolean.FALSE, so these two
	 * compare equal to other Booleans only through equals, not ==.
	 */
	public static Boolean trueBoolean = new Boolean(true);

	public static Boolean checkForUpdates = true;

	public static Boolean debugResources = true;

	// **********************
	// ICONS
	public static Icon tickIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(images + "Tick.gif").getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH));

	/**
	 * Loaded at its native size, unlike tickIcon, which is scaled to iconSize square, and
	 * helpIcon, which is scaled to 40 by 40.
	 */
	public static Icon vjIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(images + "EstimatorVJ.gif"));

	public static Icon helpIcon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(images + "Help.gif").getScaledInstance(40, 40, Image.SCALE_SMOOTH));

	/**
	 * Not scaled, so it shows at the image file's own size rather than the 24-pixel square used
	 * for tickIcon.
	 */
	public static Icon noTickIcon = new ImageIcon(images + "NoTick.gif");

	/////////////
	// GLOBALS //
	/////////////

	// Table counter
	public static int lTableCounter = 0;

	// Width to allocate for the tabbed pane in the worksheet
	public static int wsTabbedPaneWidth = 600;

	/////////////////////
	// DATE FORMATTING //
	/////////////////////

	// Define date format
	static String dateFormat = "yyyyMMddHHmmss";

	// Formatter set to GMT in the constructor
	public static SimpleDateFormat sdfGMT = new SimpleDateFormat(dateFormat);

	// Formatter in the local timezone
	public static SimpleDateFormat sdfLocal = new SimpleDateFormat(dateFormat);

	// ////////////////
	// CONSTRUCTOR //
	// ////////////////
	public Constants() {
		// The architecture is appended, but only the name prefix is tested, so it has no effect on
		// osType.
		String os = System.getProperty("os.name") + ":" + System.getProperty("os.arch");
		// Each test is independent; a name that starts with none of the three prefixes leaves
		// osType at its previous value, which is 3 on the first run.
		if (os.startsWith("Mac")) osType = Constants.macOSType;
		if (os.startsWith("Windows")) osType = Constants.windowsOSType;
		if (os.startsWith("Linux")) osType = Constants.otherOSType;
		// The zone is set before the Robot is created, so an exception from the Robot constructor
		// still leaves sdfGMT in GMT; the frame image below is loaded in either case.
		try {
			// Set the GMT timezone
			sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Instantiate a Robot object
			robot = new Robot();
		} catch (Exception e) {
			LMessage.ExceptionError(e, true);
		}

		// Create image used for frames
		EstimatorVJImage =
		    Toolkit.getDefaultToolkit().getImage(Constants.images + "EstimatorVJ.gif");
	}
}
