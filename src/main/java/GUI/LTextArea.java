package GUI;

import javax.swing.JTextArea;

/**
 * A read-only, word-wrapped block of text in the given font size.
 */
public class LTextArea extends JTextArea {

    public LTextArea(String text, int size) {
        super(text);
        setFont(GUI_2.SizedFont(size));
        setLineWrap(true);
        // Long lines wrap between words, so no horizontal scrolling is needed.
        setWrapStyleWord(true);
        setEditable(false);
    }
}
