/*
 * Splits a string at spaces into pieces of at most maxLength characters stored in element from
 * index 0, and count ends as the number of pieces.
 */
package Common;

public class BreakString {

  public String element[];
  public int count = 0;

  public BreakString(String wstring, int maxLength, int elements) {
    int p;
    element = new String[elements + 1];
    for (int i=1;i<=elements;i++) element[i] = "";
    element[count] = wstring;
    while (count < elements && element[count].length() > 0) {
      p = element[count].length();
      while (p > maxLength) {
        // E.g. "aa bb cc" with maxLength 5 finds the space at 5 and splits off "cc"; a piece with
        // no fitting space stays whole.
        p = element[count].lastIndexOf(32, p-1);
        if (p < 0) break;
      }
      if (p == element[count].length() || p <= 0) {
        count++; return;
      }
      else {
        element[count+1] = element[count].substring(p+1);
        element[count] = element[count].substring(0, p);
      }
      count++;
    }
  }

}
