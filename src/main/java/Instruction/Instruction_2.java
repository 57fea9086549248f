package Instruction;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

/**
 * One command sent to the status panel process: what to do (type) and its arguments.
 */
public class Instruction_2 implements Serializable {
    /**
     * An unset instance is type 0, with an empty message, location (0,0) and size 0x0.
     */
    public int type = 0;
    public int showType = 0;
    public boolean mode = false;
    public int progressValue = 0;
    public String message = "";
    public Point location = new Point(0, 0);
    public Dimension size = new Dimension(0, 0);
}
