/*
 * Picks up to five package names from one time window, weights each one's row count by a value the
 * database sums for that package over a second window, and turns the products into rounded shares
 * of 100 for a pie chart. A constructor does all of the querying and arithmetic. It fills parallel
 * lists of labels, package names, counts and values, a percentages array and a randomly drawn
 * colour per entry, all indexed alike. buildChart wraps the percentages and labels in an
 * achartengine category series and builds a renderer with one colour per entry; until it runs,
 * getRenderer and getDataset return null. toCsv only reads what the constructor filled.
 */
package com.tellaro.chart;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;

import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.ColorUtils;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs2.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ServiceStatsLoader {

    /**
     * Tag under which toCsv writes its text to the debug log.
     */
    private final String logTag = ServiceStatsLoader.class.getSimpleName();
    private Context context;
    private DatabaseManager databaseManager;
    /**
     * Parallel lists: index i of appNames, packageNames, usageCounts and durations all describe
     * the same cursor row.
     */
    private ArrayList<String> appNames, packageNames;
    private ArrayList<Double> usageCounts, durations;
    /**
     * One rounded share per entry, in appNames order; whole numbers held as doubles.
     */
    private double[] percentages;
    private int[] colors;
    /**
     * renderer and dataset stay null until buildChart assigns them.
     */
    private DefaultRenderer renderer;
    private CategorySeries dataset;
    private int labelColor, backgroundColor;

    /**
     * Leaves backgroundColor and labelColor at 0, and buildChart and createRenderer pass those zeros on;
     * the other constructor sets them.
     */
    public ServiceStatsLoader(Context context, long previousDayStart, long previousDayEnd,
            long currentDayStart, long currentDayEnd) {
        this.context = context;
        this.databaseManager = DatabaseManager.getInstance();
        appNames = new ArrayList<String>();
        packageNames = new ArrayList<String>();
        // Rows come from the current-day window; each supplies a "name" and its "COUNT(name)",
        // read below in the order the query returns them.
        Cursor distinctCursor = databaseManager.getDisctinctServices(currentDayStart, currentDayEnd);
        usageCounts = new ArrayList<Double>();
        durations = new ArrayList<Double>();
        context.getPackageManager();
        int limit = 5;
        int counter = 0;
        // counter caps the lists at five entries; moveToNext is evaluated first, so a sixth row is
        // moved onto but never read.
        while (distinctCursor.moveToNext() && counter != limit) {
            String packageName = distinctCursor.getString(distinctCursor
                    .getColumnIndexOrThrow("name"));
            String appName = BStatsUtility.getAppLabel(context, packageName);
            appNames.add(appName);
            packageNames.add(packageName);
            usageCounts.add(Integer.valueOf(distinctCursor.getInt(distinctCursor
                    .getColumnIndexOrThrow("COUNT(name)"))).doubleValue());
            // The multiplier comes from the previous-day window, while the count comes from the
            // current-day rows.
            durations.add(databaseManager.getServiceSumStackIndexFromName(packageName,
                    previousDayStart, previousDayEnd));
            counter++;
        }
        distinctCursor.close();
        percentages = new double[appNames.size()];
        double total = 0;
        // total is the sum of count times value over all kept entries, the shared denominator of
        // every share.
        for (int i = 0; i < appNames.size(); i++) {
            total += usageCounts.get(i) * durations.get(i);
        }
        for (int i = 0; i < appNames.size(); i++) {
            // Example: counts 2 and 3 with values 10 and 20 give products 20 and 60, total 80,
            // shares 25 and 75. Each share is rounded on its own, so they need not add up to
            // exactly 100; when every product is 0 each division is 0/0, NaN, which Math.round
            // turns into 0.
            percentages[i] = Math.round(usageCounts.get(i) * durations.get(i) * 100 / total);
        }

        // In a freshly constructed object colors is still null, so the pool below is built every
        // time.
        if (colors != null && colors.length == appNames.size()) {
            // Do nothing, already created
        } else {
            // Fix Colors
            colors = new int[appNames.size()];
            // Six candidate colours: four are platform colours recombined with alpha 200 from the
            // components ColorUtils.parseRgb gives for their hex form, and two are taken straight
            // from ColorUtils.
            List<Integer> colorPool = new ArrayList<Integer>();
            colorPool.add(ColorUtils.argb(200,
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.CYAN))[0],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.CYAN))[1],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.CYAN))[2]));
            colorPool.add(ColorUtils.green);
            colorPool.add(ColorUtils.argb(200,
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.MAGENTA))[0],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.MAGENTA))[1],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.MAGENTA))[2]));
            colorPool.add(ColorUtils.argb(200,
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.RED))[0],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.RED))[1],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.RED))[2]));
            colorPool.add(ColorUtils.royalBlue);
            colorPool.add(ColorUtils.argb(200,
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.YELLOW))[0],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.YELLOW))[1],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.YELLOW))[2]));
            // Pick from Pool
            Random generator = new Random();
            for (int i = 0; i < appNames.size(); i++) {
                if (colorPool.size() != 0) {
                    // Each draw removes the chosen colour, so no two entries share one; with at
                    // most five entries and six colours the pool never runs dry, and which entry
                    // gets which colour is random on each construction.
                    int random = generator.nextInt(colorPool.size());
                    colors[i] = colorPool.get(random);
                    colorPool.remove(random);
                } else {
                    break;
                }

            }
        }
    }

    /**
     * Performs the same loading as the other constructor, and also keeps the background and label
     * colours that createRenderer and buildChart use.
     */
    public ServiceStatsLoader(Context context, long previousDayStart, long previousDayEnd,
            long currentDayStart, long currentDayEnd, int backgroundColor, int labelColor) {
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.labelColor = labelColor;
        this.databaseManager = DatabaseManager.getInstance();
        appNames = new ArrayList<String>();
        packageNames = new ArrayList<String>();
        // Same current-day query, five-entry cap, weighting, rounding and colour draw as the other
        // constructor; only the two stored colours differ.
        Cursor distinctCursor = databaseManager.getDisctinctServices(
                currentDayStart, currentDayEnd);
        usageCounts = new ArrayList<Double>();
        durations = new ArrayList<Double>();
        context.getPackageManager();
        int limit = 5;
        int counter = 0;
        while (distinctCursor.moveToNext() && counter != limit) {
            String packageName = distinctCursor.getString(distinctCursor
                    .getColumnIndexOrThrow("name"));
            String appName = BStatsUtility.getAppLabel(context,
                    packageName);
            appNames.add(appName);
            packageNames.add(packageName);
            usageCounts.add(Integer.valueOf(
                    distinctCursor.getInt(distinctCursor
                            .getColumnIndexOrThrow("COUNT(name)")))
                    .doubleValue());
            durations.add(databaseManager.getServiceSumStackIndexFromName(packageName,
                    previousDayStart, previousDayEnd));
            counter++;
        }
        distinctCursor.close();
        percentages = new double[appNames.size()];
        double total = 0;
        for (int i = 0; i < appNames.size(); i++) {
            total += usageCounts.get(i) * durations.get(i);
        }
        for (int i = 0; i < appNames.size(); i++) {
            // Same rounding as the other constructor: products 20 and 60 over a total of 80 give
            // 25 and 75.
            percentages[i] = Math.round(usageCounts.get(i) * durations.get(i) * 100 / total);
        }

        if (colors != null && colors.length == appNames.size()) {
            // Do nothing, already created
        } else {
            // Fix Colors
            colors = new int[appNames.size()];
            List<Integer> colorPool = new ArrayList<Integer>();
            colorPool.add(ColorUtils.argb(200, ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.CYAN))[0],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.CYAN))[1],
                    ColorUtils.parseRgb(ColorUtils.toHex(Color.CYAN))[2]));
            colorPool.add(ColorUtils.green);
            colorPool.add(ColorUtils.argb(200, ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.MAGENTA))[0], ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.MAGENTA))[1], ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.MAGENTA))[2]));
            colorPool.add(ColorUtils.argb(200, ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.RED))[0], ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.RED))[1], ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.RED))[2]));
            colorPool.add(ColorUtils.royalBlue);
            colorPool.add(ColorUtils.argb(200, ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.YELLOW))[0], ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.YELLOW))[1], ColorUtils
                    .parseRgb(ColorUtils.toHex(Color.YELLOW))[2]));
            // Pick from Pool
            Random generator = new Random();
            for (int i = 0; i < appNames.size(); i++) {
                if (colorPool.size() != 0) {
                    int random = generator.nextInt(colorPool.size());
                    colors[i] = colorPool.get(random);
                    colorPool.remove(random);
                } else {
                    break;
                }

            }
        }
    }

    /**
     * Builds a series from the provided labels and values.
     * 
     * @param title
     *            the series title
     * @param yValues
     *            the values
     * @param labels
     *            the label of each value
     * @return the series.
     */
    private CategorySeries buildDataset(String title, double[] yValues, ArrayList<String> labels) {
    	// labels must hold at least yValues.length entries or ArrayList.get throws; entry i pairs
    	// labels.get(i) with yValues[i].
    	CategorySeries xySeries = new CategorySeries(title);
        for (int i = 0; i < yValues.length; i++) {
        	xySeries.add(labels.get(i), yValues[i]);
        }

        return xySeries;
    }

    /**
     * Builds a renderer with one series renderer per color.
     * 
     * @param colors
     *            the series rendering colors.
     * @param title
     *            the title passed to the renderer.
     * @return the renderer.
     */
    private DefaultRenderer createRenderer(int[] colors, String title) {
        DefaultRenderer multipleRenderer = new DefaultRenderer();

        // Label text size is read from the stored preference each time a renderer is built.
        multipleRenderer.setLabelsTextSize(PreferenceStore.getInt(context, "mostactivechartlabelssize"));
        multipleRenderer.setLegendTextSize(15.0F);
        // buildChart replaces these margins with its own after this returns.
        int[] margins = {20, 30, 15, 0};
        multipleRenderer.setMargins(margins);
        multipleRenderer.setChartTitle(title);
        multipleRenderer.setLabelsColor(labelColor);
        // One series renderer per color
        for (int color : colors) {
        	SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            renderer.setColor(color);
            multipleRenderer.addSeriesRenderer(renderer);
        }
        return multipleRenderer;
    }

    /**
     * Returns the live list, so a caller that changes it also changes what toCsv and buildChart
     * see.
     */
    public ArrayList<String> getNames() {
        return appNames;
    }

    public ArrayList<String> getPackages() {
        return packageNames;
    }

    public double[] getPercentages() {
        return percentages;
    }

    public int[] getColors() {
        return colors;
    }

    /**
     * null until buildChart has run.
     */
    public DefaultRenderer getRenderer() {
        return renderer;
    }

    public CategorySeries getDataset() {
        return dataset;
    }

    public String toCsv() {
        String csv = "";
        try {
            csv += "";
            csv += "app_name" + ",";
            csv += "app_package" + ",";
            csv += "usage_percentage";
            csv += "\n";
            // Rows follow packageNames order, and percentages print in double form, e.g. 25.0; the
            // catch keeps whatever text was built before an exception and still returns it.
            for (int i = 0; i < packageNames.size(); i++) {
                csv += appNames.get(i) + ",";
                csv += packageNames.get(i) + ",";
                csv += percentages[i];
                csv += "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(logTag, csv);

        return csv;
    }
    
    public CategorySeries buildChart(){
    	
        // createRenderer applies its own margins and an empty title first, then the settings below
        // override them; the background stays 0 unless the seven-argument constructor set it.
        renderer = createRenderer(getColors(), "");
    	renderer.setShowLabels(true);
    	renderer.setZoomEnabled(false);
    	renderer.setShowLegend(false);
        int margins[] = { 20, 20, 90, 20 };
        renderer.setMargins(margins);
    	renderer.setBackgroundColor(backgroundColor);
    	
        String title = "";
    	// Category labels are app labels, so the chart shows names while getPackages keeps the
    	// package identifiers.
    	dataset = buildDataset(title, getPercentages(), getNames());
        
		return dataset;

    }

}
