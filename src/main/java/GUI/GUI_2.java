package GUI;

import Common.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.JTextComponent;

/**
 * Static helpers that build Swing components at a given position and add them to a container (a
 * null container just gets nothing added), plus small event, icon and dialog helpers. Images are
 * full paths (Constants.images + name); a missing image gives no picture.
 */
public class GUI_2 {

    /**
     * Shared by every caller. SetAlternateRowBackgroundColour changes it for every later read.
     */
    static Color alternateRowBackgroundColour = new Color(0xF0, 0xF0, 0xF0);

    /** Sets the bounds and adds comp to c when c is not null. */
    static <T extends Component> T Place(Container c, T comp, int x, int y, int w, int h) {
        comp.setBounds(x, y, w, h);
        if (c != null)
            c.add(comp);
        return comp;
    }

    static Font SizedFont(int size) {
        // The float cast matters: deriveFont(int) would set the style, not the size.
        return Constants.textFont.deriveFont((float) size);
    }

    /** Turns a title with a backslash before its mnemonic letter into html showing that letter red. */
    static String MnemonicText(String title) {
        // Only the first backslash counts. For example, "\Save" becomes "<html><font
        // color=red>S</font>ave</html>", while a trailing backslash leaves the title unchanged.
        int p = title.indexOf('\\');
        if (p < 0 || p == title.length() - 1)
            return title;
        return "<html>" + title.substring(0, p) + "<font color=red>" + title.charAt(p + 1) + "</font>" + title.substring(p + 2) + "</html>";
    }

    /** Returns null when there is no such file, so callers simply show no picture. */
    public static ImageIcon CreateImageIcon(int width, int height, String fileName) {
        if (fileName == null || !new File(fileName).isFile())
            return null;
        // ImageIcon waits for the scaled image to load. getScaledInstance rejects a width or
        // height of 0.
        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(fileName).getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }

    public static JLabel AddLabel(Container c, int x, int y, int w, int h, String text, int size) {
        return AddLabel(c, x, y, w, h, text, SizedFont(size));
    }

    public static JLabel AddLabel(Container c, String text, int x, int y, int w, int h, int size) {
        return AddLabel(c, x, y, w, h, text, SizedFont(size));
    }

    public static JLabel AddLabel(Container c, int x, int y, int w, int h, String text, Font font) {
        JLabel l = new JLabel(text);
        l.setFont(font);
        return Place(c, l, x, y, w, h);
    }

    public static JLabel AddImageLabel(Container c, int x, int y, int w, int h, int iconSize, String text, String fileName, int textPosition) {
        JLabel l = new JLabel(text, CreateImageIcon(iconSize, iconSize, fileName), JLabel.CENTER);
        l.setVerticalTextPosition(textPosition);
        l.setHorizontalTextPosition(JLabel.CENTER);
        return Place(c, l, x, y, w, h);
    }

    public static JPanel AddImage(Container c, int x, int y, int w, int h, String fileName) {
        JPanel p = new JPanel(new BorderLayout());
        p.setOpaque(false);
        // The icon is two pixels smaller than the panel each way, so w and h must both exceed 2.
        p.add(new JLabel(CreateImageIcon(w - 2, h - 2, fileName)));
        return Place(c, p, x, y, w, h);
    }

    public static JButton AddIcon(Container c, int x, int y, int w, int h, String fileName, String tip) {
        JButton b = new JButton(CreateImageIcon(w, h, fileName));
        b.setToolTipText(tip);
        b.setBorder(null);
        b.setContentAreaFilled(false);
        return Place(c, b, x, y, w, h);
    }

    /** direction is a SwingConstants compass value, e.g. 3 (EAST) or 7 (WEST). */
    public static JButton AddArrowButton(Container c, int direction, int x, int y, int w, int h, String tip) {
        JButton b = new BasicArrowButton(direction);
        b.setToolTipText(tip);
        return Place(c, b, x, y, w, h);
    }

    public static JButton AddTitledIcon(Container c, int x, int y, String fileName, String title, String tip, int key, Color colour) {
        return AddTitledIcon(c, x, y, 40, fileName, title, tip, key, colour, null);
    }

    /** Returns the inner button; its parent is the TitledButton holding icon and title. */
    public static JButton AddTitledIcon(Container c, int x, int y, int width, String fileName, String title, String tip, int key, Color colour, ActionListener al) {
        // The height is the icon size plus 8 for the title. Bounds come from the preferred size,
        // so only x and y take effect.
        TitledButton tb = new TitledButton(width, Constants.iconSize + 8, fileName, title, tip, key);
        // A null al adds nothing.
        tb.button.addActionListener(al);
        tb.setBackground(colour);
        tb.button.setBackground(colour);
        Place(c, tb, x, y, tb.getPreferredSize().width, tb.getPreferredSize().height);
        return tb.button;
    }

    public static TitledButton AddTitledButton(Container c, int x, int y, String fileName, String title, String tip, int key, Color colour, ActionListener al) {
        // Relies on the button's parent being its TitledButton.
        return (TitledButton) AddTitledIcon(c, x, y, 40, fileName, title, tip, key, colour, al).getParent();
    }

    /** Disables every titled button in c whose key is the one given. */
    public static void DisableTitledIcon(Container c, int key) {
        // Looks only at the direct children of c.
        for (Component comp : c.getComponents())
            if (comp instanceof TitledButton && ((TitledButton) comp).key == key)
                comp.setEnabled(false);
    }

    /** A button showing the image file, fitted inside the button's border. */
    public static JButton AddButton(Container c, int x, int y, int w, int h, String fileName) {
        // The icon is 6 pixels smaller each way to leave room for the border; for example, a 40x30
        // button shows a 34x24 image.
        JButton b = new JButton(CreateImageIcon(w - 6, h - 6, fileName));
        b.setMargin(new Insets(0, 0, 0, 0));
        return Place(c, b, x, y, w, h);
    }

    public static JButton AddButton(Container c, int x, int y, int w, int h, String text, int size) {
        return AddButton(c, x, y, w, h, text, SizedFont(size), null, 0, null);
    }

    public static JButton AddButton(Container c, int x, int y, int w, int h, String text, int size, int key, ActionListener al) {
        return AddButton(c, x, y, w, h, text, SizedFont(size), null, key, al);
    }

    public static JButton AddButton(Container c, int x, int y, int w, int h, String text, int size, String tip, int key) {
        return AddButton(c, x, y, w, h, text, SizedFont(size), tip, key, null);
    }

    /** key is pressed together with ALT to click the button; 0 for none. */
    public static JButton AddButton(Container c, int x, int y, int w, int h, String text, Font font, String tip, int key, ActionListener al) {
        JButton b = new JButton(text);
        b.setFont(font);
        b.setMargin(new Insets(1, 1, 1, 1));
        b.setToolTipText(tip);
        // A key of 0 sets no mnemonic.
        b.setMnemonic(key);
        b.addActionListener(al);
        return Place(c, b, x, y, w, h);
    }

    public static JCheckBox AddCheckBox(Container c, int x, int y, int w, int h, String text, int size, boolean selected) {
        return AddCheckBox(c, x, y, w, h, text, SizedFont(size), selected);
    }

    public static JCheckBox AddCheckBox(Container c, int x, int y, int w, int h, String text, Font font, boolean selected) {
        JCheckBox cb = new JCheckBox(text, selected);
        cb.setFont(font);
        return Place(c, cb, x, y, w, h);
    }

    public static JCheckBox AddCheckBox(Container c, int x, int y, int w, int h, String text, int size, boolean selected, int key, ActionListener al) {
        JCheckBox cb = AddCheckBox(c, x, y, w, h, text, size, selected);
        cb.setMnemonic(key);
        cb.addActionListener(al);
        return cb;
    }

    public static JRadioButton AddRadioButton(Container c, int x, int y, int w, int h, String text, int size, boolean selected) {
        JRadioButton rb = new JRadioButton(text, selected);
        rb.setFont(SizedFont(size));
        return Place(c, rb, x, y, w, h);
    }

    public static JRadioButton AddRadioButton(Container c, int x, int y, int w, int h, String text, int size, boolean selected, int key, ActionListener al) {
        JRadioButton rb = AddRadioButton(c, x, y, w, h, text, size, selected);
        rb.setMnemonic(key);
        rb.addActionListener(al);
        return rb;
    }

    public static JTextField AddTextField(Container c, int x, int y, int w, int h, String text, int size) {
        return AddTextField(c, x, y, w, h, text, SizedFont(size));
    }

    public static JTextField AddTextField(Container c, int x, int y, int w, int h, String text, Font font) {
        JTextField tf = new JTextField(text);
        tf.setFont(font);
        return Place(c, tf, x, y, w, h);
    }

    public static UpperCaseTextField AddUpperCaseTextField(Container c, int x, int y, int w, int h, String text, int size) {
        UpperCaseTextField tf = new UpperCaseTextField(text);
        tf.setFont(SizedFont(size));
        return Place(c, tf, x, y, w, h);
    }

    /** The label takes the width it needs at the left, the field the rest of w. */
    public static JTextField AddLabeledTextField(Container c, int x, int y, int w, int h, String label, String text, int size) {
        JLabel l = AddLabel(c, x, y, 0, h, label, size);
        // The label is placed at width 0 and then sized to its text plus a 5-pixel gap. For
        // example, a 60-pixel label with w of 200 puts a 135-wide field at x + 65. An empty label
        // gives the field all of w.
        int lw = label.length() == 0 ? 0 : l.getPreferredSize().width + 5;
        l.setSize(lw, h);
        return AddTextField(c, x + lw, y, w - lw, h, text, size);
    }

    public static JPasswordField AddPasswordField(Container c, int x, int y, int w, int h, String text, int size) {
        JPasswordField pf = new JPasswordField(text);
        pf.setFont(SizedFont(size));
        return Place(c, pf, x, y, w, h);
    }

    public static JTextPane AddTextPane(Container c, int x, int y, int w, int h, String text, int size) {
        return AddTextPane(c, x, y, w, h, text, SizedFont(size));
    }

    public static JTextPane AddTextPane(Container c, int x, int y, int w, int h, String text, Font font) {
        JTextPane tp = new JTextPane();
        tp.setFont(font);
        tp.setText(text);
        return Place(c, tp, x, y, w, h);
    }

    /** selected -1 leaves nothing selected. */
    public static JComboBox AddComboBox(Container c, int x, int y, int w, int h, Vector list, int selected) {
        JComboBox cb = new JComboBox(list);
        // An index past the end keeps the model's default selection, the first item. An index
        // below -1 throws.
        if (selected < list.size())
            cb.setSelectedIndex(selected);
        return Place(c, cb, x, y, w, h);
    }

    /** ALT+key moves the focus to the combo box. */
    public static JComboBox AddComboBox(Container c, int x, int y, int w, int h, Vector list, int selected, int key, ActionListener al) {
        final JComboBox cb = AddComboBox(c, x, y, w, h, list, selected);
        // Added after the initial selection, so setting that selection does not fire al.
        cb.addActionListener(al);
        // WHEN_IN_FOCUSED_WINDOW makes the key work wherever the focus is within the window.
        cb.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, InputEvent.ALT_DOWN_MASK), "focus");
        cb.getActionMap().put("focus", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                cb.requestFocusInWindow();
            }
        });
        return cb;
    }

    /** justification is one of Constants.left_justify, right_justify or centre_justify. */
    public static void ConfigureTextField(JTextField tf, Color foreground, int justification, boolean editable) {
        tf.setForeground(foreground);
        // Any other value means left.
        if (justification == Constants.right_justify)
            tf.setHorizontalAlignment(JTextField.RIGHT);
        else if (justification == Constants.centre_justify)
            tf.setHorizontalAlignment(JTextField.CENTER);
        else
            tf.setHorizontalAlignment(JTextField.LEFT);
        tf.setEditable(editable);
    }

    /** Shows the text at once when called on the event thread during a long job. */
    public static void SetText(JLabel l, String text) {
        if (l == null)
            return;
        l.setText(text);
        // On the event thread, an ordinary repaint would wait until the current handler returns.
        // On other threads, only the text is set.
        if (SwingUtilities.isEventDispatchThread())
            l.paintImmediately(0, 0, l.getWidth(), l.getHeight());
    }

    public static void SetText(JTextComponent tc, String text) {
        if (tc == null)
            return;
        tc.setText(text);
        if (SwingUtilities.isEventDispatchThread())
            tc.paintImmediately(0, 0, tc.getWidth(), tc.getHeight());
    }

    public static boolean IsAltDown(ActionEvent ae) {
        // An ActionEvent carries its modifiers only as a bit mask.
        return (ae.getModifiers() & ActionEvent.ALT_MASK) != 0;
    }

    public static boolean IsAltDown(InputEvent ie) {
        return ie.isAltDown();
    }

    public static boolean IsControlDown(ActionEvent ae) {
        return (ae.getModifiers() & ActionEvent.CTRL_MASK) != 0;
    }

    public static boolean IsControlDown(InputEvent ie) {
        return ie.isControlDown();
    }

    /** Makes c the component that gets the focus when the window opens. */
    public static void SetFirstFocusableComponent(Window w, final Component c) {
        // Replaces the window's whole traversal policy; the order after c still follows the
        // layout.
        w.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
            public Component getDefaultComponent(Container root) {
                return c;
            }
        });
    }

    public static Component GetTopMostContainer(Component c) {
        return SwingUtilities.getRoot(c);
    }

    /** p is a point in parent's coordinates; returns null when cancelled. */
    public static String RequestPassword(Component parent, String message, String initialValue, Point p) {
        final JPasswordField pf = new JPasswordField(initialValue);
        JOptionPane op = new JOptionPane(new Object[] {message, pf}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            // Gives the focus to the field rather than the OK button when the dialog opens.
            public void selectInitialValue() {
                pf.requestFocusInWindow();
            }
        };
        JDialog dlg = op.createDialog(parent, "Password");
        // The point is converted only when parent is on screen; otherwise the dialog keeps the
        // placement createDialog gave it.
        if (parent != null && p != null && parent.isShowing()) {
            Point s = new Point(p);
            SwingUtilities.convertPointToScreen(s, parent);
            dlg.setLocation(s);
        }
        dlg.setAlwaysOnTop(true);
        // The dialog is modal, so this call blocks until OK, Cancel or closing the window.
        dlg.setVisible(true);
        dlg.dispose();
        // getValue is null when the window is closed, so the comparison is made on the constant's
        // side.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(op.getValue()))
            return null;
        return new String(pf.getPassword());
    }

    /** Returns the chosen font, or font itself when cancelled. */
    public static Font ChooseFont(Component parent, Font font) {
        JComboBox names = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // A family missing from the list leaves the first name selected.
        names.setSelectedItem(font.getFamily());
        // A font size outside 4..72 makes SpinnerNumberModel throw.
        JSpinner size = new JSpinner(new SpinnerNumberModel(font.getSize(), 4, 72, 1));
        JCheckBox bold = new JCheckBox("Bold", font.isBold());
        JCheckBox italic = new JCheckBox("Italic", font.isItalic());
        JPanel p = new JPanel();
        p.add(names);
        p.add(size);
        p.add(bold);
        p.add(italic);
        if (JOptionPane.showConfirmDialog(parent, p, "Choose Font", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return font;
        // When neither box is ticked, the style is 0, which is Font.PLAIN.
        return new Font((String) names.getSelectedItem(), (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0), (Integer) size.getValue());
    }

    /** A small panel whose button puts the frame into the given state (Frame.ICONIFIED is 1). */
    public static JPanel WindowControlButton(final Frame frame, final int state) {
        JPanel p = new JPanel(new BorderLayout());
        // The button shows "_" whatever the state; only the tool tip differs.
        JButton b = new JButton("_");
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setToolTipText(state == Frame.ICONIFIED ? "Minimise" : "Restore");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                frame.setExtendedState(state);
            }
        });
        p.setOpaque(false);
        p.add(b);
        // Sized for placement in a container that has no layout manager.
        p.setSize(20, 15);
        return p;
    }

    /** Plays a sound file in the background; a missing file or sound device plays nothing. */
    public static void SoundFile(String fileName) {
        try {
            final Clip clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(new File(fileName)));
            // STOP also fires when the sound ends, so the clip's line is released after it plays.
            clip.addLineListener(new LineListener() {
                public void update(LineEvent le) {
                    if (le.getType() == LineEvent.Type.STOP)
                        clip.close();
                }
            });
            // start returns at once while the sound plays on.
            clip.start();
        }
        catch (Exception e) {
        }
    }

    public static Color GetAlternateRowBackgroundColour() {
        return alternateRowBackgroundColour;
    }

    public static void SetAlternateRowBackgroundColour(Color colour) {
        alternateRowBackgroundColour = colour;
    }
}
