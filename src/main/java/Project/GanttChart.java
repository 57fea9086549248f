package Project;

import General.TermData;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.ui.RefineryUtilities;

/**
 * Gantt chart of the project's activities, drawn from CashFlow.dataSets as filled by
 * GenerateCashFlowEntries(true): one Vector of TermData per activity code, element 0 spanning the
 * whole activity and, when the activity has several entries, the following elements its parts.
 */
public class GanttChart extends JFrame {

	JFreeChart chart;
	ChartPanel chartPanel;

	public GanttChart(String title, String xLabel, String yLabel, Vector vData) {

		super(title);

		TaskSeries series = new TaskSeries("Activities");
		for (int ct = 0; ct < vData.size(); ct++) {
			Vector v = (Vector) vData.get(ct);
			// Every activity vector must hold at least one entry, because entry 0 is always read.
			TermData span = (TermData) v.get(0);
			Task task = new Task(span.activityCode, Period(span));
			// Element 1 on is each entry of the activity; a single entry is the span itself.
			for (int sct = 1; sct < v.size(); sct++) {
				TermData part = (TermData) v.get(sct);
				task.addSubtask(new Task(part.activityCode, Period(part)));
			}
			series.add(task);
		}
		TaskSeriesCollection collection = new TaskSeriesCollection();
		collection.add(series);

		// The last three flags turn the legend off, tooltips on and URLs off.
		chart = ChartFactory.createGanttChart(title, xLabel, yLabel, collection, false, true, false);
		DateAxis dateAxis = (DateAxis) chart.getCategoryPlot().getRangeAxis();
		// Axis ticks show a two-digit month and a two-digit year.
		dateAxis.setDateFormatOverride(new SimpleDateFormat("MM-yy"));

		chartPanel = new ChartPanel(chart);
		// Height is 100 plus 40 per activity, with a floor of 300, so 10 activities give 500.
		chartPanel.setPreferredSize(new Dimension(800, Math.max(300, 100 + 40 * vData.size())));
		setContentPane(chartPanel);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	// Months are held 1 to 12 (a merged span keeps the same numbering), so 1 comes off for
	// Calendar; the end is the start plus the duration in days.
	private SimpleTimePeriod Period(TermData term) {
		Calendar cal = Calendar.getInstance();
		// Clearing first sets the time fields to zero, so periods start at midnight rather than at
		// the current time.
		cal.clear();
		cal.set(term.year, term.month - 1, term.day);
		Date start = cal.getTime();
		// Adding the duration as days rolls over month and year ends, so day 28 plus 5 lands in
		// the next month.
		cal.add(Calendar.DATE, term.duration);
		return new SimpleTimePeriod(start, cal.getTime());
	}

	public void ShowChart() {
		// Packing comes before centering so the frame size is known when it is placed.
		pack();
		RefineryUtilities.centerFrameOnScreen(this);
		setVisible(true);
	}
}
