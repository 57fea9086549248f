package GUI;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that turns what is typed or set into upper case and, when maxLength is above 0,
 * keeps no more than maxLength characters.
 */
public class UpperCaseTextField extends JTextField {
    int maxLength;

    public UpperCaseTextField(String text) {
        this(text, 0);
    }

    public UpperCaseTextField(String text, int maxLength) {
        this.maxLength = maxLength;
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
                // Inserts go through replace, so typing, pasting and setText all get the same
                // rule.
                replace(fb, offset, 0, s, a);
            }

            public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
                if (s != null) {
                    s = s.toUpperCase();
                    if (maxLength > 0)
                        s = s.substring(0, Math.max(0, Math.min(s.length(), maxLength - fb.getDocument().getLength() + length)));
                }
                super.replace(fb, offset, length, s, a);
            }
        });
        // Set after the filter is in place, so the initial text is upper-cased and cut too.
        setText(text);
    }
}
