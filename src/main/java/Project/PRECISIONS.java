/*
 * Holds quantity, rate and cost precisions, defaulting to 2, 2 and 4.
 */
package Project;

public class PRECISIONS
	{
    public short identity;
	public int quant;
	public int rate;
	public int cost;

	public PRECISIONS()		// set default precisions
		{quant = 2; rate = 2; cost = 4;}
	}
