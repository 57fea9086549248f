package cryptic;

/**
 * Plain reversible encoding of the program's own secrets (secure job code and lock user in
 * project files, user passwords). Printable characters are rotated; Decrypt(Encrypt(s)) is s.
 */
public class Cryptic {
    static final int SHIFT = 7;

    public static String Encrypt(String s) {
        return Rotate(s, SHIFT);
    }

    public static String Decrypt(String s) {
        // Rotating by 95 - SHIFT completes a full turn of the 95 printable characters and so
        // undoes Encrypt. For example, 'A' becomes 'H' and then back to 'A'.
        return Rotate(s, 95 - SHIFT);
    }

    static String Rotate(String s, int by) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            // Only codes 32 to 126 are rotated, and they wrap within that range: '~' (126) becomes
            // '&' (38). Other characters pass through unchanged.
            if (c >= 32 && c < 127)
                c = (char) (32 + (c - 32 + by) % 95);
            sb.append(c);
        }
        return sb.toString();
    }
}
