package GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A number (jl, starting at 1) with up and down arrows; the listeners change jl themselves.
 */
public class LNumerator extends JPanel {
    /**
     * Nothing here bounds or parses the number; the up and down listeners change jl's text.
     */
    public JLabel jl = new JLabel("1", JLabel.CENTER);

    public LNumerator(int x, int y, int width, int height, ActionListener up, ActionListener down) {
        super(new BorderLayout());
        // Two rows, so each arrow gets half the height.
        JPanel arrows = new JPanel(new GridLayout(2, 1));
        BasicArrowButton ub = new BasicArrowButton(SwingConstants.NORTH);
        BasicArrowButton db = new BasicArrowButton(SwingConstants.SOUTH);
        ub.addActionListener(up);
        db.addActionListener(down);
        arrows.add(ub);
        arrows.add(db);
        add(jl, BorderLayout.CENTER);
        add(arrows, BorderLayout.EAST);
        // Bounds serve a null layout; preferred and maximum size serve a box layout.
        setBounds(x, y, width, height);
        setPreferredSize(new Dimension(width, height));
        setMaximumSize(getPreferredSize());
    }
}
