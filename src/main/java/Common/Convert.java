/*
 * Static helpers that convert strings to numbers, booleans and characters and back, round and
 * format doubles, edit double arrays, and build cell text that carries markup. The AttributedText
 * overloads build on each other: the narrow ones add a justification prefix, round the value or
 * prepend the underline, bold and italic tags from Constants, and the wider ones wrap those
 * results in the colour prefix made by SetTextColour. Number parsing runs through StringToDouble,
 * which strips commas and falls back to the numeric prefix from ValidNumber; StringToInt,
 * StringToLong, CharToInt and StringToBoolean build on it. Several formatters return an empty
 * string for zero instead of 0.
 */
package Common;

import java.awt.Color;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class Convert {
    /**
     * Writes at least one and at most six fraction digits, with no grouping: 3 gives 3.0 and
     * 1.23456789 gives 1.234568.
     */
    static DecimalFormat decimalFormat = new DecimalFormat("#########0.0#####");

    // ATTRIBUTES FOR TEXT STRINGS
    public static String Attribute(int attribute) {
        // -1 means no attribute; any other value becomes a one-character string with that code, so
        // Constants.boldAttribute (3) yields the single character whose code is 3.
        if (attribute == -1) {
            return ("");
        }
        return (CharToString((char) attribute));
    }

    /**
     * Colour only, with no justification or rounding; each component becomes one character after
     * the back-quote marker.
     */
    public static String AttributedText(String s, int red, int green, int blue) {
        return (SetTextColour(s, red, green, blue));
    }

    /**
     * Justification only: places -1 tells the main overload to leave the text unrounded.
     */
    public static String AttributedText(String s, int justify) {
        return (AttributedText(s, justify, -1));
    }

    public static String
    AttributedText(String s, int justify, int places) {
        int precision = places;
        // Indexed by the justification code: 0 (left) and 3 (justify) add nothing, 1 adds <r>, 2
        // adds <c>; a code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        String[] jText = {"", Constants.rAttribute, Constants.cAttribute, ""};
        String bText;
        String aText;
        // Null and empty text both give an empty string, so empty cells get no justification
        // marker.
        if (s == null) {
            return ("");
        }
        if (s.length() <= 0) {
            return ("");
        }
        if (places != -1) { // Round the text to the given places
            // Text accepted by Utilities.IsOverRiddenCell keeps everything after its first
            // character and is not rounded; other text is parsed and rounded, e.g. 1234.567 with
            // places 2 and justify 1 becomes <r>1,234.57, while text that parses to zero leaves
            // only the prefix.
            if (!Utilities.IsOverRiddenCell(s)) {
                bText = Convert.RoundedString(StringToDouble(s), places, false);
            } else {
                bText = s.substring(1);
            }
            aText = jText[justify] + bText;
        } else {
            aText = jText[justify] + s;
        }
        return (aText);
    }

    /**
     * The colour prefix goes outermost, ahead of the justification marker: back-quote, three
     * component characters, then <r> or <c>, then the rounded text.
     */
    public static String
    AttributedText(String s, int justify, int places, int red, int green,
                   int blue) {
        return (SetTextColour(AttributedText(s, justify, places), red, green,
                              blue));
    }

    /**
     * The long colour is narrowed to int and split into components by SetTextColour(String, int).
     */
    public static String AttributedText(String s, int justify, int places,
                                        long colour) {

        return (SetTextColour(AttributedText(s, justify, places), (int)colour));
    }

    /**
     * Only opening tags are added, in the order underline, bold, italic: (x, true, false, true)
     * gives <u><i>x.
     */
    public static String AttributedText(String text, boolean u, boolean b,
                                        boolean i) {
        StringBuilder s = new StringBuilder();
        String newtext;
        if (u) {
            s.append(Constants.uAttribute);
        }
        if (b) {
            s.append(Constants.bAttribute);
        }
        if (i) {
            s.append(Constants.iAttribute);
        }
        s.append(text);
        newtext = s.toString();
        return (newtext);
    }

    public static String AttributedText(String text, boolean u, boolean b,
                                        boolean i, long colour) {
        return (SetTextColour(AttributedText(text, u, b, i), (int)colour));
    }

    /**
     * Tags are added first and the justification marker is then put in front of them, so (x, true,
     * false, false, 1) gives <r><u>x.
     */
    public static String AttributedText(String text, boolean u, boolean b,
                                        boolean i, int justify) {
        String newText;
        newText = AttributedText(text, u, b, i);
        newText = AttributedText(newText, justify, -1);
        return (newText);
    }

    /**
     * The order is the reverse of the overload above: justification and rounding come first and
     * the tags go in front, so 1.5 with underline, justify 1 and places 2 gives <u><r>1.50.
     */
    public static String AttributedText(String text, boolean u, boolean b,
                                        boolean i, int justify, int places) {
        String aText, newText;
        newText = AttributedText(text, justify, places);
        aText = AttributedText(newText, u, b, i);
        return (aText);
    }

    // BOOLEAN TO INT
    public static int BooleanToInt(boolean b) {
        if (b) {
            return (1);
        } else {
            return (0);
        }
    }

    // BOOLEAN TO STRING
    public static String BooleanToString(boolean b) {
        if (b) {
            return ("true");
        } else {
            return ("false");
        }
    }

    // COMPARE POINTS (x first, then y)
    public static int ComparePoints(Point p1, Point p2) {
        // A null point throws inside the try; the error is logged and 0 is returned, the same
        // result as for equal points.
        try {
            if (p1.x < p2.x) {
                return (-1);
            } else if (p1.x > p2.x) {
                return (1);
            } else if (p1.y < p2.y) {
                return (-1);
            } else if (p1.y > p2.y) {
                return (1);
            }
            return (0);
        } catch (Exception e) {
            LMessage.ExceptionError(e);
            return (0);
        }
    }

    // DATE TO MILLISECONDS
    public static long DateToMilliSeconds(String format, String date) {
        // An unparseable date or an invalid pattern returns 0, which cannot be told apart from the
        // epoch itself.
        try {
            return (new SimpleDateFormat(format).parse(date).getTime());
        } catch (Exception e) {
            return (0);
        }
    }

    public static String DoubleToString(double val) {
        // Zero renders as an empty string, so blank and zero values look the same.
        if (val == 0) {
            return ("");
        }
        return (decimalFormat.format(val));
    }

    public static String DoubleToString(double val, int prec) {
        // Unlike the one-argument form, this groups thousands and writes exactly prec fraction
        // digits.
        return (Format(val, prec));
    }

    // CHAR TO BOOLEAN
    public static boolean CharToBoolean(char c) {
        // True only for the digits 1 to 9, because any other character converts to 0.
        return (IntToBoolean(CharToInt(c)));
    }

    // CHAR TO INTEGER
    public static int CharToInt(char ch) {
        // '7' gives 7; a non-digit fails both parse attempts in StringToDouble and gives 0.
        return (StringToInt(CharToString(ch)));
    }

    // CHAR TO STRING
    public static String CharToString(char ch) {
        char[] c = {ch};
        String s = new String(c);
        return (s);
    }

    // FORMAT A DOUBLE
    public static String Format(double value, int prec) {
        String fs;
        NumberFormat formatter;
        // Zero gives an empty string rather than 0.
        if (value == 0) {
            return ("");
        }
        fs = "#,###,###,##0";
        if (prec > 0) {
            // A prec of 1 to 6 adds that many fixed fraction digits, 0 or less adds none, and
            // above 6 substring throws; with prec 2, 1234.5 becomes 1,234.50.
            fs = fs + "." + "000000".substring(0, prec);
        }
        formatter = new DecimalFormat(fs);
        fs = formatter.format(value);
        formatter = null;
        return (fs);
    }

    // GET A CHARACTER FROM A STRING
    public static int GetChar(String s, int pos) {
        // Past the end it returns 0 rather than throwing, but a negative pos still throws from
        // charAt.
        if (s.length() > pos) {
            return (s.charAt(pos));
        }
        return (0);
    }

    // GET A COMMA LIST OF THE STRINGS IN A VECTOR
    public static String GetList(Vector v) {
        StringBuffer list = new StringBuffer();
        // Every element, including the last, is followed by a comma, so [a, b] gives a,b, and an
        // empty vector gives an empty string; elements must be Strings or the cast throws.
        for (int row = 0; row < v.size(); row++) {
            list.append(((String)v.get(row)));
            list.append(",");
        }
        return (list.toString());
    }

    // HTML SUPPORT
    public static String HtmlString(String s) {
        // Only < is escaped; & and > pass through unchanged.
        return (s.replaceAll("<", "&lt;"));
    }

    // Converts from GMT to local time
    public static long GMTToLocalTime(long gmtTime) {

        // From millis to a date
        Date date = new Date(gmtTime);

        // The instant is written as GMT wall-clock text by sdfGMT and read back as local
        // wall-clock time by sdfLocal, so the result differs from the input by the local zone
        // offset, e.g. ten hours earlier in a zone ten hours ahead of GMT. The shared pattern has
        // no milliseconds, so they are dropped, and if the Constants constructor has not set
        // sdfGMT to GMT the value only loses its milliseconds.
        ParsePosition pos = new ParsePosition(0);

        // Return, with conversion to Local timezone
        return (Constants.sdfLocal.parse(Constants.sdfGMT.format(date), pos).getTime());
    }

    // INT TO BOOLEAN
    public static boolean IntToBoolean(int i) {
        if (i == 0) {
            return (false);
        } else {
            return (true);
        }
    }

    // ARRAY FUNCTIONS
    public static double[] DeleteElement(double[] src, int index) {
        // index must be in 0 to src.length - 1 and the result is one element shorter, e.g. [1, 2,
        // 3] with index 1 gives [1, 3].
        double[] newArray = new double[src.length - 1];

        for (int ct = 0; ct < index && ct < newArray.length; ct++) {
            newArray[ct] = src[ct];
        }

        // Elements after index move down one place to close the gap.
        for (int ct = index; ct < src.length - 1; ct++) {
            newArray[ct] = src[ct + 1];
        }

        return (newArray);
    }

    public static double[] InsertElement(double[] src, int index,
                                         double newElement) {
        // index may be 0 to src.length, and src.length appends, e.g. [1, 3] with index 1 and value
        // 2 gives [1, 2, 3].
        double[] newArray = new double[src.length + 1];

        for (int ct = 0; ct < index && ct < src.length; ct++) {
            newArray[ct] = src[ct];
        }

        for (int ct = index; ct < src.length; ct++) {
            newArray[ct + 1] = src[ct];
        }

        // Written after the shift loop so that the slot opened at index is filled last.
        newArray[index] = newElement;

        return (newArray);
    }

    public static void ShiftElement(double[] src, int index, int shift) {
        // Works in place, so the array length stays fixed. A positive shift moves the elements
        // from index onward to the right, dropping the last shift values and leaving the vacated
        // slots with their old contents: [1,2,3,4,5] with index 1 and shift 2 gives [1,2,3,2,3].
        // Looping from the top down keeps each value from being overwritten before it is moved.
        if (shift > 0) {
            for (int ct = src.length - shift - 1; ct >= index; ct--) {
                src[ct + shift] = src[ct];
            }
        }

        if (shift < 0) {
            // A negative shift moves the elements from index onward left by -shift, overwriting
            // the ones just before index and repeating the tail: [1,2,3,4,5] with index 2 and
            // shift -1 gives [1,3,4,5,5].
            for (int ct = index + shift; ct < src.length + shift; ct++) {
                src[ct] = src[ct - shift];
            }
        }
    }

    public static String IntToString(int i) {
        // Zero maps to an empty string, as in DoubleToString.
        if (i == 0) {
            return ("");
        } else {
            return (Integer.toString(i));
        }
    }

    // INVERT A COLOUR
    public static Color InvertColour(Color c) {
        // The result is opaque whatever the input alpha: (255, 0, 100) gives (0, 255, 155).
        return (new Color(255 - c.getRed(), 255 - c.getGreen(),
                          255 - c.getBlue()));
    }

    // DECIDE IF STRING IS A NUMBER (commas ignored)
    public static boolean IsNumber(String s) {
        try {
            // A decimal point selects double parsing; without one the value must fit an int, so
            // 1,234 counts as a number but 3000000000 does not. Null input throws inside the try
            // and is reported as not a number.
            if (s.indexOf(".") > -1) {
                Double.parseDouble(s.replaceAll(",", ""));
            } else {
                Integer.parseInt(s.replaceAll(",", ""));
            }
            return (true);
        } catch (Exception e) {
            return (false);
        }
    }

    public static boolean IsLowerCase(String s) {
        // Strings with no letters, such as 123, count as both lower case and upper case.
        return (s.equals(s.toLowerCase()));
    }

    public static boolean IsUpperCase(String s) {
        return (s.equals(s.toUpperCase()));
    }

    // Checks that no closing bracket comes before its opening bracket
    public static boolean IsValidFormat(String exp) {
        // Round and curly brackets are counted separately and only a count going negative fails,
        // so )( is rejected while (( and ({)} are accepted.
        int br = 0;
        int cbr = 0;
        for (int ct = 0; ct < exp.length(); ct++) {
            switch (GetChar(exp, ct)) {
                case '(':
                    br++;
                    break;
                case ')':
                    if (--br < 0) {
                        return (false);
                    }
                    break;
                case '{':
                    cbr++;
                    break;
                case '}':
                    if (--cbr < 0) {
                        return (false);
                    }
                    break;
                default:
                    break;
            }
        }
        return (true);
    }

    public static double Round(double val, int places, boolean roundUp) {
        double factor;
        double tmp;
        try {
            if (val == 0) {
                return (val);
            }
            // A negative places value rounds to tens, hundreds and so on.
            factor = Math.pow(10.0, places);
            val *= factor;
            if (roundUp) {
                // Adding just under one and then flooring raises any fraction of at least
                // 0.000001: 1.231 at 2 places is 123.1, plus 0.999999 gives 124.099999, floored to
                // 124, which returns 1.24.
                val += 0.999999;
                tmp = Math.floor(val);
            } else {
                // Math.round rounds halves upward, so 2.5 at 0 places gives 3 and -2.5 gives -2.
                tmp = Math.round(val);
            }
        } catch (Exception e) {
            LMessage.ExceptionError("Convert.Round", e);
            return (0);
        }
        return (tmp / factor);
    }

    public static String RoundedString(double val, int places, boolean roundUp) {
        String fs;
        NumberFormat formatter;
        try {
            double value = Round(val, places, roundUp);
            // A value that rounds to zero is returned as an empty string.
            if (value == 0) {
                return ("");
            }
            fs = "#,###,###,##0";
            if (places > 0) {
                // places above 16 makes substring throw, which is caught below and yields an empty
                // string; at 2 places, 1234.5 becomes 1,234.50.
                fs = fs + "." + "0000000000000000".substring(0, places);
            }
            formatter = new DecimalFormat(fs);
            fs = formatter.format(value);
            formatter = null;
            return (fs);
        } catch (Exception e) {
            LMessage.ExceptionError("Convert.RoundedString", e);
            return ("");
        }
    }

    public static int StringToInt(String s) {
        // Truncates toward zero after parsing: 7.9 gives 7, -7.9 gives -7 and unparseable text
        // gives 0.
        return ((int) StringToDouble(s));
    }

    // Splits a packed colour value into red, green and blue
    public static String SetTextColour(String text, int colour) {
        // Splits a value packed as red*65536 + green*256 + blue: 1056816 gives red 16, green 32,
        // blue 48.
        int red = colour / 256 / 256;
        int green = (colour - red * 256 * 256) / 256;
        int blue = colour - red * 256 * 256 - green * 256;
        return (SetTextColour(text, red, green, blue));
    }

    // Prefixes the text with a back quote and the colour components as characters
    public static String SetTextColour(String text, int red, int green, int blue) {
        String theText = "";
        // Empty text gets no colour prefix, so empty cells stay empty.
        if (text.length() == 0) {
            return (theText);
        }
        try {
            // The prefix is a back-quote followed by one character per component, whose code is
            // the component value, so there are four characters before the text.
            StringBuffer sb = new StringBuffer("`");
            sb.append((char) red);
            sb.append((char) green);
            sb.append((char) blue);
            sb.append(text);
            theText = sb.toString();
        } catch (Exception e) {
            LMessage.ExceptionError("ColouredText", e);
        }
        return (theText);
    }

    public static String StackTraceToString(StackTraceElement[] elements, int maxNumber) {
        StringBuffer buff = new StringBuffer();
        // At most maxNumber frames are written as class.method:line joined by <=; because the
        // separator test uses the full array length, a <= also follows the last frame written
        // whenever maxNumber cuts the list short, just before the closing tab.
        for (int ct = 0; ct < Math.min(maxNumber, elements.length); ct++) {
            buff.append(elements[ct].getClassName());
            buff.append(".");
            buff.append(elements[ct].getMethodName());
            buff.append(":");
            buff.append(elements[ct].getLineNumber());
            if (ct != elements.length - 1) {
                buff.append("<=");
            }
        }
        buff.append("\t");
        return (buff.toString());
    }

    public static Vector StringListToVector(String list) {
        Vector v = new Vector();
        String[] s = Utilities.ParseString(list, ',');
        for (int ct = 0; ct < s.length; ct++) {
            v.add(s[ct]);
        }
        return (v);
    }

    public static Vector StringListToVector(String list, char delimeter) {
        Vector v = new Vector();
        String[] s = Utilities.ParseString(list, delimeter);
        for (int ct = 0; ct < s.length; ct++) {
            v.add(s[ct]);
        }
        return (v);
    }

    public static boolean StringToBoolean(String s) {
        // Case-insensitive true and false are checked first; any other text is true only when its
        // integer part is non-zero, so 0.5 and null are false while 2 is true.
        if (s != null) {
            if (s.equalsIgnoreCase("true")) {
                return (true);
            }
            if (s.equalsIgnoreCase("false")) {
                return (false);
            }
            if (StringToInt(s) != 0) {
                return (true);
            }
        }
        return (false);
    }

    public static char StringToChar(String s, int position) {
        // A null string or a position past the end gives the NUL character.
        if (s != null && s.length() > position) {
            return (s.charAt(position));
        }
        return ('\0');
    }

    public static double StringToDouble(String s) {
        if (s == null) {
            return (0);
        }
        String newtext = new String(s);
        // Commas are stripped first, so 1,234.5 parses as 1234.5.
        newtext = newtext.replaceAll(",", "");
        try {
            double d = Double.parseDouble(newtext);
            return (d);
        } catch (NumberFormatException e) {
            try {
                // On failure only the leading run of signs, points and digits is parsed: 12.5kg
                // gives 12.5, while abc gives an empty prefix, fails again and returns 0.
                return (Double.parseDouble(ValidNumber(newtext)));
            } catch (NumberFormatException ee) {
                return (0);
            }
        }
    }

    public static long StringToLong(String s) {
        // Truncated toward zero like StringToInt; values beyond the long range clamp to its
        // limits.
        return ((long) StringToDouble(s));
    }

    // Substring with an inclusive end position
    public static String SubString(String s, int start, int end) {
        try {
            // end is inclusive, so abcdef with 1 and 3 gives bcd, and an end past the string is
            // clipped to its length.
            end++;
            if (end > s.length()) {
                end = s.length();
            }
            return (s.substring(start, end));
        } catch (Exception e) {
            // Null text, or a start that is negative or beyond end, yields an empty string instead
            // of an exception.
            return ("");
        }
    }

    public static String SubString(String s, String after) {
        int start = s.indexOf(after);
        // Returns what follows the first occurrence of after, so key=value with = gives value;
        // when after is absent, start stays -1, substring throws and the result is empty.
        if (start >= 0) {
            start += after.length();
        }
        return (SubString(s, start, s.length()));
    }

    // Leading part of the string made of signs, points and digits
    public static String ValidNumber(String s) {
        int ct = 0;
        // Null or empty input gives the text 0.
        if (s == null || s.length() == 0) {
            return ("0");
        }
        int sl = s.length();
        // Stops at the first other character without checking the order of signs and points, so
        // 1-2 is returned whole and kg gives an empty string.
        while (ct < sl) {
            char c = s.charAt(ct);
            if (c == '+' || c == '-' || c == '.' || (c >= '0' && c <= '9')) {
                ct++;
            } else {
                break;
            }
        }
        return (s.substring(0, ct));
    }
}
