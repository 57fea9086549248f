/*
 * Shows monthly cash flow as a spline time-series chart in its own frame. Each constructor turns
 * its input lists into one TimeSeries per name through createDatasetFromVector and gathers them in
 * one collection. It then builds the chart and shows dates on the axis as month-year. The
 * single-list form reads each series name from the head of its inner list, while the array form
 * takes the names from a parallel array.
 */
package Printing;

import Common.Constants;
import Common.Convert;
import Common.Utilities;

import DataSetEntry.DataSetEntry_2;

import General.VJClient;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.ApplicationFrame;

public class CashFlowChart extends ApplicationFrame {
	
	TimeSeries series;
	TimeSeriesCollection collection = new TimeSeriesCollection();
	XYDataset data;
	XYPlot plot;
	DateAxis domainAxis; 
	TickUnits tu = new TickUnits();
	
	public JFreeChart chart;
	public ChartPanel chartPanel;
	
	double lastX = 0d;
	double lastY = 0d;
	
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable{
		try{
			if (Constants.debugMode){System.out.println("Finalizing CashFlowChart");}
		}
		catch (Exception ex){}
		finally{
			super.finalize();
		}
	}


	/**
	 * Clears the chart objects before the frame itself is disposed.
	 */
	public void dispose(){
		try {
			chartPanel = null;
			chart = null;
			tu = null;
			domainAxis = null;
			plot = null;
			data = null;
			collection = null;
			series = null;
			Utilities.DisposeClass(this.getClass());
		}
		catch (Exception ex){VJClient.ExceptionError("dispose()", ex);}
		super.dispose();
	}
 
   /**
    * vData holds one Vector per series: element 0 is the series name and the remaining elements
    * are DataSetEntry_2 items.
    */
   public CashFlowChart(String title,  String xLabel, String yLabel, Vector vData) {
 
      super(title);
 
      for (int ct = 0; ct < vData.size(); ct++){
    	  Vector v = (Vector)vData.get(ct);
    	  String name = (String)v.get(0);
    	  // Removes the name from the caller's inner Vector in place, so only entries remain for
    	  // the series.
    	  v.remove(0);
    	  series = createDatasetFromVector(name, v);
          collection.addSeries(series);
      }
      
      chart = ChartFactory.createTimeSeriesChart(title, xLabel, yLabel, collection, true, true, false);
      
      plot = chart.getXYPlot();
      // Replaces the default line renderer with a spline renderer, so points are joined by smooth
      // curves.
      plot.setRenderer(new XYSplineRenderer());
      domainAxis = (DateAxis)plot.getDomainAxis();
      domainAxis.setDateFormatOverride(new SimpleDateFormat("MM-yy"));

      chartPanel = new ChartPanel(chart);
      chartPanel.setPreferredSize(new Dimension(800, 450));
      
      setContentPane(chartPanel); 
   }
   
   /**
    * vData[i] supplies the entries and subTitles[i] the name of series i, so subTitles needs at
    * least as many elements as vData.
    */
   public CashFlowChart(String title,  String xLabel, String yLabel, Vector[] vData, String[] subTitles) {
	 	 
      super(title);
 
      collection = new TimeSeriesCollection();
      
      for (int sct = 0; sct < vData.length; sct++){
         	series = createDatasetFromVector(subTitles[sct], vData[sct]);
            collection.addSeries(series);
      }
      data = (XYDataset)collection;
      
      chart = ChartFactory.createTimeSeriesChart(title, xLabel, yLabel, data, true, true, false);
      plot = chart.getXYPlot();
      plot.setRenderer(new XYSplineRenderer());     
      domainAxis = (DateAxis)plot.getDomainAxis();
      domainAxis.setDateFormatOverride(new SimpleDateFormat("MM-yy"));

      chartPanel = new ChartPanel(chart);
      chartPanel.setPreferredSize(new Dimension(900, 600));
      setContentPane(chartPanel); 
   }
   
  @SuppressWarnings("unused")
private TimeSeries createDatasetFromVector(String name, Vector values){
	  
	  TimeSeries s = new TimeSeries(name, Month.class);
	  DataSetEntry_2 entry;
	  String[] dates;
	  Month mth, lastMonth = null;

	  for (int ct = 0; ct < values.size(); ct++){
		  entry = (DataSetEntry_2)values.get(ct);
		  // cat is read as month/year: the first part is the month number and the second part the
		  // year.
		  dates = entry.cat.split("/");
		  try{
	    	  mth = new Month(Convert.StringToInt(dates[0]), Convert.StringToInt(dates[1]));
	    	  s.add(mth, entry.value);
	    	  lastMonth = mth;
		  }
		  catch (Exception ex){VJClient.ExceptionError(ex);
	    	  if (lastMonth != null){
	    		  lastMonth = (Month)lastMonth.next();
	    		  while (s.getDataItem(lastMonth) != null){lastMonth = (Month)lastMonth.next();}
	    		  s.add(lastMonth, entry.value);
	    	  }
		  }
	  }
	  return s;
  }
}
