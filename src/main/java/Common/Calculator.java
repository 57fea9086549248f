/*
 * Evaluates an arithmetic and comparison expression given as text and returns 0 on any failure.
 * Evaluate strips a trailing ;-comment, turns x into *, drops spaces and replaces each
 * parenthesised group with the text of its value from Utilities.Evaluate. Parse then splits the
 * rest into terms, records the operator after each term in op and counts operators per type in
 * opStatus, and CalculateParsedFormula reduces the terms. An operator's priority is its index in
 * operators, so ^ binds tightest and % loosest. The fields are shared working state, so calls on
 * one instance must not overlap.
 */
package Common;

public class Calculator {
  public String terms[] = new String[20];
  public String operators = "()^/*-+|&<>!=@%";
  public String character;
  int count;
  int bracesCt;
  int op[] = new int[20];
  int opStatus[] = new int[20];
  int cpos;
  int npos;
  int lastBrace;
  int bOpen;
  double theValue[] = new double[20];

  public double Evaluate(String expr) {
    String newForm;
    int stpos;
    int endpos;
    if (expr == null || expr.length() == 0) return 0;
    // Ignore any comments
    int p = expr.indexOf(";");
    if (p > -1) {
        if (p > 0) expr = expr.substring(0,p);
        else expr = "";
    }
    newForm = expr.replace("x","*");
    newForm = newForm.replace(" ","");  // Get rid of spaces
    try {
      while ((stpos = newForm.indexOf("(")) > -1)  {
        StringBuilder sb = new StringBuilder();
        // Finds the ) matching this (; an unmatched bracket makes the whole result 0.
        endpos = GetClosingPosition(newForm,stpos,')','(');
        if (endpos == -1) return 0;
        if (stpos > 0) sb.append(newForm.substring(0,stpos));
        sb.append(Convert.DoubleToString(Utilities.Evaluate(newForm.substring(stpos+1,endpos))));
        if (endpos < newForm.length()-1) sb.append(newForm.substring(endpos+1));
        newForm = sb.toString();
      }
      if (!Parse(newForm)) return 0;
      return CalculateParsedFormula();
    }
    catch (Exception e) {}
    return 0;
  }

  public int GetClosingPosition(String text,int from, char closingchar, char openingchar) {
    int pos = from;
    int openct = 0;
    char nc;
    // Nested openings raise openct so that their closings are skipped; the first unbalanced
    // closing is the match.
    while (++pos < text.length()) {
      nc = text.charAt(pos);
      if (nc == openingchar) openct++;
      else
      if (nc == closingchar) if (openct > 0) openct--; else return pos;
    }
    return -1;
  }

  public boolean Parse(String expr) {
    String formula;
    boolean lastCharIsOperator = false;
    formula = expr.replace("x","*");
    npos = 0;
    cpos = 0;
    count = 0;
    opStatus = new int[20];
    lastBrace = formula.length();
    terms[0] = "";
    while (cpos < formula.length()) {
      character = formula.substring(cpos,cpos+1);
      termSwitch:
      switch (op[count] = operators.indexOf(character)) {
        case 0:
          bOpen = 0;
          npos = cpos;
          while (true) {
            npos++;
            // Reaching the end without a matching ) fails the parse.
            if (npos == formula.length()) return false;
            switch (formula.charAt(npos)) {
              case '(' : {
                bOpen++;
                continue;
              }
              case ')' : {
                if (bOpen == 0) {
                  terms[count] = formula.substring(cpos+1,npos);
                  cpos = npos;
                  lastBrace = npos;
                  terms[count] = Convert.DoubleToString(Utilities.Evaluate(terms[count]));
                  break termSwitch;
                }
                else
                  bOpen--;
              }
            }
          }
        // Encountered ) illegally
        case 1:
          return false;
        // Still building the current term
        case -1:
        terms[count] += character;
        lastCharIsOperator = false;
        break;
        default:
        // At the start of the term
        if (character.charAt(0) == '+' || character.charAt(0) == '-') {
          // Already encountered an operator, and it is a unary
          if (lastCharIsOperator) {
            terms[count] += character;
            break;
          }
        }
        // A ! followed by = is read as the single != operator by skipping the =.
        if (op[count] == 11 && cpos+1 < formula.length() && formula.charAt(cpos+1) == '=') cpos++;
        lastCharIsOperator = true;
        // opStatus is indexed by operator position and is cleared at the start of each Parse.
        opStatus[op[count]]++;
        // Only 20 slots exist, so a twenty-first term throws, which Evaluate turns into 0.
        terms[++count] = "";
        break;
      }
      cpos++;
    }
    // The last term gets code 0, which no reduction priority matches, and count becomes the number
    // of terms.
    op[count++] = 0;
    return true;
  }

  double CalculateParsedFormula() {
    String[] exp;
      try {
      double val = 0;
          int c1,c2;
      for (int ct=0;ct<count;ct++) {
        // A term such as [text:a:b takes characters a to b of text, clamped to its length, as the
        // number; an empty text gives -1.
        if (Convert.GetChar(terms[ct],0) == '[') {
          exp = terms[ct].split(":");
          exp[0] = exp[0].substring(1);
          if (exp[0].length() == 0) {
            theValue[ct] = -1;
            continue;
          }
          else {
            c1 = Math.min(Convert.StringToInt(exp[1]),exp[0].length());
            c2 = Math.min(Convert.StringToInt(exp[2]),exp[0].length());
            theValue[ct] = Convert.StringToDouble(exp[0].substring(c1,c2));
          }
        }
        else theValue[ct] = Convert.StringToDouble(terms[ct]);
      }
      for (int pri=2;pri<operators.length();pri++) {
        int prevOpStatus = 0;
        // Each pass combines the leftmost operator of this priority, so equal operators reduce
        // left to right.
        while (opStatus[pri]>0) {
          if (opStatus[pri] == prevOpStatus) {
            // Full pass made that didn't reduce the number of operators of priority pri.
            // Something is wrong.
            return 0;
          }
          prevOpStatus = opStatus[pri];
          for (int ct = 0;ct<count;ct++) {
            if (op[ct] != pri) continue; // Different operator priority
            int nextOp = ct+1;
            while (op[nextOp] == -1) nextOp++;
            switch (op[ct]) {
              // ^
              case 2:
              theValue[ct] = Math.pow(theValue[ct],theValue[nextOp]);
              break;
              // /
              case 3:
              // Dividing by zero yields 0 rather than infinity.
              if (theValue[nextOp] == 0) theValue[ct] = 0;
              else theValue[ct] = theValue[ct]/theValue[nextOp];
              break;
              // *
              case 4:
              theValue[ct] = theValue[ct] * theValue[nextOp];
              break;
              // -
              case 5:
              theValue[ct] = theValue[ct] - theValue[nextOp];
              break;
              // +
              case 6:
              theValue[ct] = theValue[ct] + theValue[nextOp];
              break;
              // |
              case 7:
              // | yields the left value unless it is 0, and then the right.
              if (theValue[ct] == 0) theValue[ct] = theValue[nextOp];
              break;
              // &
              case 8:
              // & yields 1 only when both values are positive.
              if (theValue[ct] > 0 && theValue[nextOp] > 0) theValue[ct] = 1;
              else theValue[ct] = 0;
              break;
              // <
              case 9:
              if (theValue[ct] < theValue[nextOp]) theValue[ct] = 1;
              else theValue[ct] = 0;
              break;
              // >
              case 10:
              if (theValue[ct] > theValue[nextOp]) theValue[ct] = 1;
              else theValue[ct] = 0;
              break;
              // !=
              case 11:
              if (theValue[ct] != theValue[nextOp]) theValue[ct] = 1;
              else theValue[ct] = 0;
              break;
              // =
              case 12:
              if (theValue[ct] == theValue[nextOp]) theValue[ct] = 1;
              else theValue[ct] = 0;
              break;
              // modulus
              case 14: {
                // Truncating the quotient keeps the sign of the left value, e.g. -7 % 3 gives -7 -
                // (-2*3) = -1.
                int i = (int)(theValue[ct]/theValue[nextOp]);
                theValue[ct] = theValue[ct] - (i * theValue[nextOp]);
              }
            }
            opStatus[pri]--;
            // The merged term takes over its right neighbour's operator, and the neighbour is
            // marked -1. Example: 2+3*4 gives op 6,4,0; * first makes term 1 equal 12 with op 0,
            // then + gives 14.
            op[ct] = op[nextOp];
            op[nextOp] = -1;
            break;
          }
        }
      }
      return theValue[0];
    }
    catch (Exception e) {
      LMessage.ExceptionError("CalculateParsedFormula",e);
    }
    return 0;
  }
}
