/*
 * Serializable holder of default font size, window size and column widths.
 */
package General;

import java.io.Serializable;

public class SelectionDefaults
implements Serializable
{
  int fontHeight = 9;
  int windowWidth = 600;
  int windowHeight = 400;
  int col0width = 150;
  int col1width = 330;
}
