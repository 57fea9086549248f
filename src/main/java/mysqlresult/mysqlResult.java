package mysqlresult;

import java.util.ArrayList;

/**
 * The outcome of a database request: whether it worked, a message, and the rows returned
 * (ar, a list of String[] rows; data, the same rows as an array, null when there are none).
 */
public class mysqlResult {
    public boolean result;
    public String message;
    public ArrayList ar;
    public String[][] data;

    public mysqlResult(boolean result, String message, ArrayList ar) {
        this.result = result;
        this.message = message;
        this.ar = ar;
        // data stays null for a null or empty list, and every element of ar must be a String[] or
        // toArray throws ArrayStoreException.
        if (ar != null && ar.size() > 0)
            data = (String[][]) ar.toArray(new String[ar.size()][]);
    }
}
