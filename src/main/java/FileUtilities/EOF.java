package FileUtilities;

import java.io.Serializable;

/**
 * The marker object written last in an ObjectFile; reading it back ends the data.
 */
public class EOF implements Serializable {
}
