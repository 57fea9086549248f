/*
 * Holds one package-visible selection string.
 */
package Common;

class Vars
  {
  String selection;
  }
