/*
 * Package-wide precision values for quantity, rate and cost, set to 2, 2 and 0 when the class
 * loads.
 */
package General;

public class SystemPrecisions
{
static int qty;
static int rate;
static int cost;

static
{
qty=2;
rate=2;
cost=0;
}
}
