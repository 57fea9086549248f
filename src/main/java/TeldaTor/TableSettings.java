package TeldaTor;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

/** Table display and other settings serializable class for ews files.
 *
 */
public class TableSettings implements Serializable {
 /** Byte array of the table column order where array value of column
  * in the model is the column in the table.
  */
public byte order[] = new byte [50];
/** Current row and column position and viewport position in the table.  */
public Point viewPortPosition;
/** Current window position and size on the screen.
 */
public Rectangle wdwRect;

/**
 * Font is copied by name, style and size, so any other font attributes are not carried into the
 * copy.
 */
public Font thisFont;
public aColour thisColour;

    /**
     * Deep copy of all fields; it throws NullPointerException if any of the position, rectangle,
     * font or colour fields is null.
     */
    public TableSettings Copy() {
        TableSettings copy = new TableSettings();
        
        copy.viewPortPosition = (Point) viewPortPosition.clone();
        copy.wdwRect = (Rectangle) wdwRect.clone();
        copy.thisFont = new Font(thisFont.getName(),thisFont.getStyle(),thisFont.getSize());
        copy.thisColour = thisColour.Copy();
        copy.order = (byte[]) order.clone();

        return copy;
    }
}
