/*
 * An empty public class with no fields or methods.
 */
package Worksheets;

public class WorksheetParms  
{
}
