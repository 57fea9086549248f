package DataSetEntry;

/**
 * One point of a chart data set: the value, its position along the x axis and its category label
 * ("month/year" for cash flow terms).
 */
public class DataSetEntry_2 {
	public double value;
	public int range;
	public String cat;

	public DataSetEntry_2(double value, int range, String cat) {
		this.value = value;
		this.range = range;
		this.cat = cat;
	}
}
