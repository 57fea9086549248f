package Worksheets;

/**
 * Splits a string at the first delimiter; text1, text2 and src are not used.
 */
class Shift
{
    int colon_pos ;
    String src ;
    String dest1 ;
    String dest2 ;
    Shift(String source, String text1,String text2, String delim)
    {
	colon_pos = source.indexOf(delim);
	if (colon_pos >= 0)
	{
	    dest1 = source.substring(0,colon_pos);
	    // Only the delimiter's first character is skipped, so delimiters longer than one character
	    // leave the rest at the start of dest2.
	    dest2 = source.substring(colon_pos +1);
	} // end of THEN
	else
	{
	    // With no delimiter the whole source goes into dest1 and dest2 is empty.
	    dest1 = source;
	    dest2 = "";
	} // end of ELSE
    } // end of Constructor Shift
} // end of class Shift
