package GUI;

import Common.Constants;
import Common.Utilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lwst.LTable;

/**
 * The ribbon: a strip of small tabs over the panel of the selected tab. A backslash in a tab's
 * title marks its mnemonic letter; ALT+SHIFT+mnemonic or a click selects the tab, after which the
 * worksheet table (if any) gets the focus back.
 */
public class LTabbedPane extends JPanel {
    public LTable wt;
    /**
     * A 1 pixel gap between tabs and none vertically, so the tabs fit the 12 pixel strip.
     */
    JPanel tabs = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0));
    /**
     * Each panel is a card named by its tab's index as a string.
     */
    JPanel contents = new JPanel(new CardLayout());
    /**
     * A tab's position here equals its index and card name; only dispose clears the list, so
     * indexes stay valid.
     */
    Vector<JLabel> tabList = new Vector<JLabel>();
    int tabWidth = 70, tabHeight = 12;

    public LTabbedPane(LTable wt, int x, int y, int width, int height) {
        super(new BorderLayout());
        this.wt = wt;
        setBounds(x, y, width, height);
        setOpaque(false);
        tabs.setOpaque(false);
        tabs.setPreferredSize(new Dimension(width, tabHeight));
        add(tabs, BorderLayout.NORTH);
        add(contents, BorderLayout.CENTER);
    }

    /** mnemonicIndex is not used: the backslash in title marks the letter. Returns the tab's index. */
    public int AddTab(String title, JPanel panel, int mnemonic, int mnemonicIndex) {
        // Captured by both listeners below, so each selects this tab whatever is added later.
        final int index = tabList.size();
        JLabel tab = new JLabel(GUI_2.MnemonicText(title), JLabel.CENTER);
        tab.setFont(Constants.systemFont);
        tab.setOpaque(true);
        tab.setBackground(Constants.buttonDeselectedColour);
        tab.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        tab.setPreferredSize(new Dimension(tabWidth, tabHeight));
        tab.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                SelectTab(index);
            }
        });
        // ALT+SHIFT keeps tab shortcuts apart from the ALT+key shortcuts of buttons such as
        // TitledButton.
        Utilities.SetAcceleratorKey(tab, mnemonic, InputEvent.ALT_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK, title, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                SelectTab(index);
            }
        });
        tabs.add(tab);
        tabList.add(tab);
        contents.add(panel, Integer.toString(index));
        return index;
    }

    /** An index with no tab changes nothing. */
    public void SelectTab(int index) {
        if (index < 0 || index >= tabList.size())
            return;
        // Only the selected tab gets the selected colour; every other tab is reset.
        for (int ct = 0; ct < tabList.size(); ct++)
            tabList.get(ct).setBackground(ct == index ? Constants.buttonSelectedColour : Constants.buttonDeselectedColour);
        ((CardLayout) contents.getLayout()).show(contents, Integer.toString(index));
        // Focus goes back to the worksheet table so the next keys reach it; skipped when there is
        // no worksheet or table.
        if (wt != null && wt.table != null)
            wt.table.requestFocusInWindow();
    }

    public void dispose() {
        // Detaches strip and cards, so the pane shows nothing afterwards.
        removeAll();
        tabList.clear();
        wt = null;
    }
}
