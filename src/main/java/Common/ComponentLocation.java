/*
 * Plain holder of a component, a position that defaults to -1 and a found flag.
 */
package Common;

import javax.swing.JComponent;

public class ComponentLocation {
  public JComponent container = null;
  public int position = -1;
  public boolean found = false;
}
