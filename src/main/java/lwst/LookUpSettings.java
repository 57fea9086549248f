package lwst;

import java.awt.Point;
import java.io.Serializable;

/** Look-up panel settings of the old worksheet format: the look-up file, its scroll position and the divider position. */
public class LookUpSettings implements Serializable {
    private static final long serialVersionUID = 1L;
    public String filename = "";
    /**
     * Scroll position of the look-up list; null until set.
     */
    public Point viewPosition;
    public int sliderPosition;
}
