/*
 * Holds a look-up file name, view position and slider position for serialization.
 */
package TeldaTor;

import java.awt.Point;
import java.io.Serializable;

/**  Serializable look-up view settings. */
public class LookUpSettings implements Serializable {

    public String filename = "";
    public Point viewPosition;
    public int sliderPosition;

}
