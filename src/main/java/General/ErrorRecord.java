package General;

import java.awt.Point;
import java.io.Serializable;
import java.util.Vector;

public class ErrorRecord implements Serializable
{
    // The class members ---------------------------------

    public long t = 0;                   // when the error occurred
    public int wsType = -1;              // which base worksheet
    public int sheetNumber = -1;         // which sheet on the BWS
    public String message;               // the error message
    public Vector locations;             // point(x,y) to error locations
    public boolean isFatal = false;      // if this is the first fatal error

    // The class methods ---------------------------------

    public ErrorRecord()
    {
      locations = new Vector();
    };

    public void AddLocation(int x, int y)
    {
        locations.insertElementAt(new Point(x, y), 0);
    };

}
