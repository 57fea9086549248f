/*
 * Holds background, foreground and line colours, defaulting to black on white; Copy shares the
 * immutable Color objects.
 */
package TeldaTor;

import java.awt.Color;
import java.io.Serializable;

public class aColour implements Serializable {
public Color bg, fg, line;

public aColour() {
    fg = Color.black;
    bg = Color.white;
    line = Color.white;
}

public aColour Copy()  {

    aColour copy = new aColour();
    copy.bg = bg;
    copy.fg = fg;
    copy.line = line;
    return copy;
}


}
