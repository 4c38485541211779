/*
 * Computes one figure per day over a range of days: the total absolute battery change between
 * consecutive stored measures, divided by the number of hour runs in that day's ordered measures
 * and kept to one decimal. The constructors do all of the reading and arithmetic, filling dates
 * and averages in parallel and wrapping averages as the only series under one title from a string
 * resource. buildChart turns that series into an achartengine dataset and a bar renderer with one
 * date label per bar; getDataset and getRenderer return null until it runs. toCsv writes the same
 * dates and averages as text.
 */
package com.tellaro.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.tellaro.R;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.prefs2.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateTime;

public class UsageData {

    private final String logTag = UsageData.class.getSimpleName();
    private ArrayList<DateTime> dates;
    private ArrayList<Double> averages;
    /**
     * Holds exactly one list, averages itself, which buildDataset pairs with the single title in
     * labels.
     */
    private ArrayList<ArrayList<Double>> series;
    private Context context;
	private String[] labels;
    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer renderer;
    /**
     * Left at 0 by the three-argument constructor.
     */
    private int labelColor, lineColor, backgroundColor;

    /**
     * Leaves backgroundColor, lineColor and labelColor at 0, and buildChart uses those values.
     */
    public UsageData(Context context, DateTime start, DateTime end) {
        this.context = context;
        labels = new String[]{context.getString(R.string.ubca_average_hour_usage)};
        dates = new ArrayList<DateTime>();
        averages = new ArrayList<Double>();
        series = new ArrayList<>();
        // Walks one day at a time from start with end exclusive; a start that is not before end
        // leaves every list empty.
        while (start.isBefore(end)) {
            // The preference is read again for every day and passed with that day to the measure
            // query.
            boolean ignoreOnAirplaneMode = PreferenceStore.getBoolean(context, "ignoreonairplanemode");
            List<Measure> data = DatabaseManager.getInstance().getMeasuresOfDayOrderByDate(start, ignoreOnAirplaneMode, true);
        	// sumAverage adds up absolute battery changes between neighbours; averageCount starts
        	// at 1 for the first hour and grows by one whenever two neighbours fall in different
        	// hours of the day.
        	int sumAverage = 0;
        	double averageCount = 1;
        	
        	for (int i = 0; i < data.size(); i++) {
				if(i!=0)
				sumAverage += Math.abs(data.get(i).getBattery()-data.get(i-1).getBattery());
				// Example: measures at 10:00 with 80, 10:30 with 75 and 11:10 with 70 add 5 and 5
				// for a sum of 10, and one hour change makes the count 2, giving 5.0; a day with
				// no measures gives 0/1 = 0.0.
				if(i!=0 && data.get(i).getDate().getHourOfDay() != data.get(i-1).getDate().getHourOfDay())
				averageCount+=1;
			}
            dates.add(start);
            // String.format uses the default locale, so a decimal comma is swapped for a dot
            // before Double.parseDouble, which accepts only a dot; the round trip keeps one
            // decimal.
            averages.add(Double.parseDouble(String.format("%.1f", sumAverage/averageCount).replace(",", ".")));
            start = start.plusDays(1);
        }
        series.add(averages);

    }

    public UsageData(Context context, DateTime start, DateTime end, int backgroundColor, int lineColor, int labelColor) {
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.lineColor = lineColor;
        this.labelColor = labelColor;
        labels = new String[]{context.getString(R.string.ubca_average_hour_usage)};
        dates = new ArrayList<DateTime>();
        averages = new ArrayList<Double>();
        series = new ArrayList<>();
        // Same per-day walk, sums and hour counting as the other constructor.
        while (start.isBefore(end)) {
            boolean ignoreOnAirplaneMode = PreferenceStore.getBoolean(context, "ignoreonairplanemode");
            List<Measure> data = DatabaseManager.getInstance().getMeasuresOfDayOrderByDate(start, ignoreOnAirplaneMode, true);
        	int sumAverage = 0;
        	double averageCount = 1;
        	
        	for (int i = 0; i < data.size(); i++) {
				if(i!=0)
				sumAverage += Math.abs(data.get(i).getBattery()-data.get(i-1).getBattery());
				if(i!=0 && data.get(i).getDate().getHourOfDay() != data.get(i-1).getDate().getHourOfDay())
				averageCount+=1;
			}
            dates.add(start);
            averages.add(Double.parseDouble(String.format("%.1f", sumAverage/averageCount).replace(",", ".")));
            start = start.plusDays(1);
        }
        series.add(averages);

    }

    public ArrayList<ArrayList<Double>> getSeries() {
        return series;
    }

    /**
     * Builds a dataset with one series per title.
     * 
     * @param titles
     *            the series titles
     * @param series
     *            the values of each series
     * @return the dataset
     */
    protected XYMultipleSeriesDataset buildDataset(String[] titles, ArrayList<ArrayList<Double>> series) {
    	XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // titles.length must not exceed series.size(); toXYSeries places value k at x = k + 1,
        // matching the text labels buildChart adds at i + 1.
        int length = titles.length;
        for (int i = 0; i < length; i++) {
        	CategorySeries xySeries = new CategorySeries(titles[i]);

            ArrayList<Double> values = series.get(i);
            int yLength = values.size();
            for (int k = 0; k < yLength; k++) {
                xySeries.add(values.get(k));
            }
            dataset.addSeries(xySeries.toXYSeries());
        }
        return dataset;
    }

    /**
     * Builds a renderer with one series renderer per color.
     * 
     * @param colors
     *            the series rendering colors
     * @return the renderer
     */
    protected XYMultipleSeriesRenderer createRenderer(int[] colors) {
    	XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int length = colors.length;
        for (int i = 0; i < length; i++) {
        	XYSeriesRenderer r = new XYSeriesRenderer();
            // Only the first series shows its values on the bars; the value distance for every
            // series comes from the same preference as buildChart's label text size.
            if (i == 0) {
                r.setDisplayChartValues(true);
            }
            r.setColor(colors[i]);
            r.setDisplayChartValuesDistance(PreferenceStore.getInt(context, "pastdayschartlabelssize"));
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Sets a few of the series renderer settings.
     * 
     * @param renderer
     *            the renderer to set the properties to
     * @param title
     *            the chart title
     * @param xTitle
     *            the title for the X axis
     * @param yTitle
     *            the title for the Y axis
     * @param xMin
     *            the minimum value on the X axis
     * @param xMax
     *            the maximum value on the X axis
     * @param yMin
     *            the minimum value on the Y axis
     * @param yMax
     *            the maximum value on the Y axis
     * @param axesColor
     *            the axes color
     * @param labelsColor
     *            the labels color
     */
    protected void configureRenderer(XYMultipleSeriesRenderer renderer, String title,
                                     String xTitle, String yTitle, double xMin, double xMax,
                                     double yMin, double yMax, int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setXLabelsColor(labelsColor);
        // Y label colour is set only for scale 0.
        renderer.setYLabelsColor(0, labelsColor);
    }

    /**
     * @return the dates
     */
    public ArrayList<DateTime> getDates() {
        return dates;
    }

    /**
     * @return the averages
     */
    public ArrayList<Double> getAverages() {
        return averages;
    }

    public String[] getLabels() {
        return labels;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    /**
     * @return the renderer
     */
    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }
    
    public String toCsv() {
        String csv = "";
        try {
            csv += "";
            csv += "date" + ",";
            csv += "daily_usage";
            csv += "\n";
            for (int i = 0; i < dates.size(); i++) {
                csv += dates.get(i).toString(context.getString(R.string.yyyy_MM_dd)) + ",";
                // Locale.US keeps a dot decimal whatever the device locale, while dates use the
                // pattern from a string resource.
                csv += String.format(Locale.US, "%.1f", averages.get(i));
                csv += "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(logTag, csv);

        return csv;
    }
    
    public XYMultipleSeriesDataset buildChart(){
    	// maxY starts at -1, so with no averages the y axis ends at 0; otherwise it ends one unit
    	// above the largest average, e.g. 0 to 5.3 for a highest value of 4.3.
    	double maxY = -1;
    	for (int i = 0; i < getAverages().size(); i++) {
    		if (maxY<getAverages().get(i)) {
    			maxY = getAverages().get(i);
			}
		}

        XYMultipleSeriesRenderer barRenderer = createRenderer(new int[]{lineColor});
        renderer = barRenderer;

		// X runs from 0.5 to 0.5 plus the day count, e.g. 0.5 to 7.5 for seven days, leaving half
		// a unit beside the outer bars at x = 1 and 7; axes and labels both take labelColor.
		configureRenderer(barRenderer, "", "", "%/h", 0.5, 0.5 + getDates().size(), 0,
				maxY + 1, labelColor, labelColor);
		barRenderer.setBackgroundColor(backgroundColor);
		// Zero numeric x labels hides the automatic ticks, leaving only the date text labels added
		// below.
		barRenderer.setXLabels(0);
		barRenderer.setXLabelsAlign(Paint.Align.LEFT);
		for (int i = 0; i < getDates().size(); i++) {
			barRenderer.addXTextLabel(i + 1, ""
					+ getDates().get(i)
							.toString(context.getString(R.string.EE_dd_MM)));
		}
		barRenderer.setXLabelsAngle(75.0F);
		barRenderer.setZoomEnabled(false);
		barRenderer.setShowLegend(false);
		int[] margins = { 20, 20, 105, 20 };
		barRenderer.setMargins(margins);
		// Alpha 0 makes the margin area fully transparent.
		barRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		barRenderer.setLabelsTextSize(PreferenceStore.getInt(context, "pastdayschartlabelssize"));
		if (getAverages().size() == 1) {
			barRenderer.setBarSpacing(-0.9);
		} else {
			barRenderer.setBarSpacing(0.10000000149011612);
		}
		
		// Needs the series the constructor filled; labels and series each have one entry.
		dataset = buildDataset(getLabels(), getSeries());
        
        return dataset;

    }

}
