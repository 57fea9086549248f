package TeldaTor;

import java.io.Serializable;

/**  Spare flag, integer and string settings.
 *
 */
public class ExtraSettings implements Serializable {

    public boolean[] bSettings;
    public int[] iSettings;
    public String[] sSettings;

    /**
     * Default constructor which creates the spare settings arrays.
     */
    public ExtraSettings() {
        // Fixed sizes of 10, 10 and 5; after deserialization, the lengths come from the stored
        // file, not from here.
        bSettings = new boolean[10];
        iSettings = new int[10];
        sSettings = new String[5];
    }
}
