/*
 * Turns one day's battery measures into per-hour usage figures and draws them as an achartengine
 * line chart. A constructor buckets the measures into parallel lists of hour start, usage,
 * charging mark and airplane mark. buildChart then reads those lists, builds the renderer through
 * createRenderer and configureRenderer, and stores a dataset from buildDataset. createChartView
 * combines that stored dataset and renderer into a view, so it must be called after buildChart,
 * with getDataset and getRenderer. The airplane preference decides, each time it is read, whether
 * a third label, series, colour and line are used.
 */
package com.tellaro.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.tellaro.R;
import com.tellaro.Util.ColorUtils;
import com.tellaro.Util.ThemeManager;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.prefs2.PreferenceStore;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart.XYCombinedChartDef;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class DailyUsageChart
{
    private final String logTag = DailyUsageChart.class.getSimpleName();

    private Context context;
    private ThemeManager settings;
    private ArrayList<String> labels;
    private ArrayList<DateTime> dates;
    private ArrayList<Double> hourlyUsage;
    private ArrayList<Double> chargingValues;
    private ArrayList<Double> airplaneValues;
    /**
     * Series values in label order: usage, then charging, then airplane only when the preference
     * is on. buildDataset indexes it in step with labels.
     */
    private ArrayList<ArrayList<Double>> seriesData;
    private DatabaseManager databaseManager;
    /**
     * Both stay null until buildChart runs.
     */
    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer renderer;

    /**
     * Buckets the day's measures by hour of day. Only the start date's day is bucketed; endDate
     * sets the range passed to getCpuAndBatteryFromDateToDate, and the last measured hour is kept
     * only once it has ended by endDate. With no endDate, by the end of the start date's day or by
     * now, whichever comes first.
     */
    public DailyUsageChart(Context context, DateTime startDate, DateTime endDate){
        this.context = context;

        settings = new ThemeManager(context);

        labels = new ArrayList<>();
        labels.add(context.getString(R.string.ulca_hour_usage));
        labels.add(context.getString(R.string.ulca_charging));

        // A third label exists only with this preference. buildDataset uses the label count to
        // decide whether to read a third series, so the label count and the series count must
        // agree.
        if(PreferenceStore.getBoolean(context, "ignoreonairplanemode"))
            labels.add(context.getString(R.string.ulca_airplane));

        databaseManager = DatabaseManager.getInstance();

        DateTime startOfCurrentDay = startDate.withTimeAtStartOfDay();

        if(endDate == null)
            databaseManager.getCpuAndBatteryFromDateToDate(startOfCurrentDay.getMillis(), startOfCurrentDay.getMillis() + DateTimeConstants.MILLIS_PER_DAY, true);
        else
            databaseManager.getCpuAndBatteryFromDateToDate(startDate.getMillis(), endDate.getMillis(), true);

        dates = new ArrayList<>();
        hourlyUsage = new ArrayList<>();
        airplaneValues = new ArrayList<>();
        chargingValues = new ArrayList<Double>();

        seriesData = new ArrayList<>();

        // Running totals for the open hour. Usage sums battery drops only. Each count goes up for
        // a charging or airplane measure and down otherwise, so a tie at zero counts as marked.
        int hourlyUsageValue =0;
        int batteryDiff = 0;
        int chargingCount = 0;
        int airplaneCount = 0;


        boolean airplaneModeSet = PreferenceStore.getBoolean(context, "ignoreonairplanemode");

        List<Measure> measures = DatabaseManager.getInstance().getMeasuresOfDayOrderByDate(startOfCurrentDay, false, true);

        // Only pairs of consecutive measures in the same hour add to the totals; a pair that
        // crosses an hour boundary closes the earlier hour instead. Example: 10:05 at 80%, 10:20
        // at 78% not charging, 10:40 at 79% charging, 11:00 at 77%. This gives usage 2, since the
        // rise is ignored, and a charging count of -1 then 0. At 11:00 the 10:00 hour is stored
        // with usage 2.0 and charging mark 101.
        for(int i = 0; i < measures.size(); i ++){

            if (i == 0)
                continue;

            if(measures.get(i).getDate().getHourOfDay() == measures.get(i-1).getDate().getHourOfDay()){
                batteryDiff = measures.get(i).getBattery() - measures.get(i-1).getBattery();
                if (batteryDiff < 0)
                    hourlyUsageValue+= (Math.abs(batteryDiff));

                if (measures.get(i).isCharging())
                    chargingCount++;
                else
                    chargingCount--;

                if (measures.get(i).isAirplane())
                    airplaneCount++;
                else
                    airplaneCount--;
            }
            else{
                // The closed hour is keyed by the previous measure's time floored to the hour. All
                // four lists receive one entry here, so they stay index-aligned.
                dates.add(measures.get(i-1).getDate().withMillisOfSecond(0).withSecondOfMinute(0).withMinuteOfHour(0));
                hourlyUsage.add((double) hourlyUsageValue);
                // 101 is a placeholder meaning marked and is replaced below. Double.MAX_VALUE
                // means not marked, and it is the value toCsv and buildChart test for.
                if (chargingCount >= 0)
                    chargingValues.add(101d);
                else
                    chargingValues.add(Double.MAX_VALUE);

                if (airplaneCount >= 0)
                    airplaneValues.add(101d);
                else
                    airplaneValues.add(Double.MAX_VALUE);
                hourlyUsageValue = 0;
                chargingCount = 0;
                airplaneCount = 0;
            }

        }

        // Passes the totals still open for the last hour, which no hour change has closed.
        closeLastHour(measures, startOfCurrentDay, endDate, hourlyUsageValue, chargingCount, airplaneCount);

        // Marks are drawn just above the highest usage. With usages 2, 5 and 3, charging marks
        // become 7 and airplane marks become 7.5. With no hours the lists are empty and nothing
        // changes.
        double maxHourly = - 1;
        for(int i = 0; i < hourlyUsage.size(); i ++){
            //using this to show charging status on graph
            if (hourlyUsage.get(i) > maxHourly)
                maxHourly = hourlyUsage.get(i);
        }

        for(int i = 0; i < chargingValues.size(); i++){
            if (chargingValues.get(i) != Double.MAX_VALUE)
                chargingValues.set(i, maxHourly + 2);
        }

        for(int i = 0; i < airplaneValues.size(); i++){
            if (airplaneValues.get(i) != Double.MAX_VALUE)
                airplaneValues.set(i, maxHourly + 2.5);
        }

        seriesData.add(hourlyUsage);
        seriesData.add(chargingValues);

        // This reads the preference separately from the label check above; both reads must agree
        // for buildDataset to find a third series.
        if(airplaneModeSet)
            seriesData.add(airplaneValues);
    }

    /**
     * Set only by the second constructor. With the first constructor they stay 0 when buildChart
     * reads them.
     */
    private int backgroundColor;
    private int lineColor;
    private int labelColor;

    /**
     * Same bucketing as the other constructor, but it also stores backgroundColor, lineColor and
     * labelColor, which buildChart reads. The maximum comes from getMaxHourlyUsage.
     */
    public DailyUsageChart(Context context, DateTime startDate, DateTime endDate, int backgroundColor, int lineColor, int labelColor){
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.lineColor = lineColor;
        this.labelColor = labelColor;

        settings = new ThemeManager(context);

        labels = new ArrayList<>();
        labels.add(context.getString(R.string.ulca_hour_usage));
        labels.add(context.getString(R.string.ulca_charging));

        if(PreferenceStore.getBoolean(context, "ignoreonairplanemode"))
            labels.add(context.getString(R.string.ulca_airplane));

        databaseManager = DatabaseManager.getInstance();

        DateTime startOfCurrentDay = startDate.withTimeAtStartOfDay();

        if(endDate == null)
            databaseManager.getCpuAndBatteryFromDateToDate(startOfCurrentDay.getMillis(), startOfCurrentDay.getMillis() + DateTimeConstants.MILLIS_PER_DAY, true);
        else
            databaseManager.getCpuAndBatteryFromDateToDate(startDate.getMillis(), endDate.getMillis(), true);

        dates = new ArrayList<>();
        hourlyUsage = new ArrayList<>();
        airplaneValues = new ArrayList<>();
        chargingValues = new ArrayList<Double>();

        seriesData = new ArrayList<>();

        int hourlyUsageValue =0;
        int batteryDiff = 0;
        int chargingCount = 0;
        int airplaneCount = 0;


        boolean airplaneModeSet = PreferenceStore.getBoolean(context, "ignoreonairplanemode");

        List<Measure> measures = DatabaseManager.getInstance().getMeasuresOfDayOrderByDate(startOfCurrentDay, false, true);

        for(int i = 0; i < measures.size(); i ++){

            if (i == 0)
                continue;

            if(measures.get(i).getDate().getHourOfDay() == measures.get(i-1).getDate().getHourOfDay()){
                batteryDiff = measures.get(i).getBattery() - measures.get(i-1).getBattery();
                if (batteryDiff < 0)
                    hourlyUsageValue+= (Math.abs(batteryDiff));

                if (measures.get(i).isCharging())
                    chargingCount++;
                else
                    chargingCount--;

                if (measures.get(i).isAirplane())
                    airplaneCount++;
                else
                    airplaneCount--;
            }
            else{
                dates.add(measures.get(i-1).getDate().withMillisOfSecond(0).withSecondOfMinute(0).withMinuteOfHour(0));
                hourlyUsage.add((double) hourlyUsageValue);
                if (chargingCount >= 0)
                    chargingValues.add(101d);
                else
                    chargingValues.add(Double.MAX_VALUE);

                if (airplaneCount >= 0)
                    airplaneValues.add(101d);
                else
                    airplaneValues.add(Double.MAX_VALUE);
                hourlyUsageValue = 0;
                chargingCount = 0;
                airplaneCount = 0;
            }

        }

        closeLastHour(measures, startOfCurrentDay, endDate, hourlyUsageValue, chargingCount, airplaneCount);

        // Same marker placement as the first constructor, using the shared maximum helper.
        double maxHourly = getMaxHourlyUsage();

        for(int i = 0; i < chargingValues.size(); i++){
            if (chargingValues.get(i) != Double.MAX_VALUE)
                chargingValues.set(i, maxHourly + 2);
        }

        for(int i = 0; i < airplaneValues.size(); i++){
            if (airplaneValues.get(i) != Double.MAX_VALUE)
                airplaneValues.set(i, maxHourly + 2.5);
        }

        seriesData.add(hourlyUsage);
        seriesData.add(chargingValues);

        if(airplaneModeSet)
            seriesData.add(airplaneValues);
    }

    /**
     * Closes the last measured hour: the day's last hour has no later measure of its own day.
     * Only once that hour has ended by the end date (the usage warnings) or, with none, by the end
     * of the chart's day or by now, whichever comes first.
     */
    private void closeLastHour(List<Measure> measures, DateTime startOfDay, DateTime endDate, int hourlyUsageValue, int chargingCount, int airplaneCount) {
        // Needs at least two measures, since usage only comes from pairs. Example: today at 14:30
        // with the last measure at 14:10, the 14:00 hour ends at 15:00, which is after now, so it
        // is left out. A last measure at 13:50 gives the 13:00 hour, which ends at 14:00 and is
        // kept.
        if (measures.size() > 1) {
            DateTime lastHour = measures.get(measures.size() - 1).getDate().hourOfDay().roundFloorCopy();
            DateTime endOfDay = startOfDay.plusDays(1);
            DateTime closedBy = endDate != null ? endDate : endOfDay.isAfterNow() ? DateTime.now() : endOfDay;
            if (!lastHour.plusHours(1).isAfter(closedBy)) {
                dates.add(lastHour);
                hourlyUsage.add((double) hourlyUsageValue);
                chargingValues.add(chargingCount >= 0 ? 101d : Double.MAX_VALUE);
                airplaneValues.add(airplaneCount >= 0 ? 101d : Double.MAX_VALUE);
            }
        }
    }

    private void checkDatasetMatchesRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        // check if the datasets and renderers are not null amd if they have the same number of series
        if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException(
                    "Dataset and renderer should be not null and should have the same number of series");
        }
    }

    public ArrayList<String> getLabels(){
        return labels;
    }

    /**
     * Each series uses the hour of day, 0 to 23, as x rather than a timestamp, and takes one value
     * per date. So every series in seriesData must be at least as long as dates. Null values
     * become Double.MAX_VALUE. Any exception, such as from a short list, is printed and yields
     * null instead of a partial dataset.
     */
    public XYMultipleSeriesDataset buildDataset(ArrayList<String> labels, ArrayList<DateTime> dates, ArrayList<ArrayList<Double>> seriesData) {
        XYMultipleSeriesDataset result;
        try{
            result = new XYMultipleSeriesDataset();
            int labelSize = labels.size();

            //first series
            XYSeries graphSeries = new XYSeries(labels.get(0), 0);
            ArrayList<Double> graphData = seriesData.get(0);
            double value;
            int dateSize = dates.size();
            for(int i = 0; i < dateSize; i++){
                if (graphData.get(i) == null) {
                    value = Double.MAX_VALUE;
                } else
                    value = graphData.get(i);
                graphSeries.add(dates.get(i).getHourOfDay(), value);
            }
            result.addSeries(graphSeries);

            //secodn series
            graphSeries = new XYSeries(labels.get(1), 0);
            graphData = seriesData.get(1);
            dateSize = dates.size();
            for(int i = 0; i < dateSize; i++){
                if (graphData.get(i) == null) {
                    value = Double.MAX_VALUE;
                } else
                    value = graphData.get(i);

                graphSeries.add(dates.get(i).getHourOfDay(), value);
            }
            result.addSeries(graphSeries);

            // The label count, not the size of seriesData, decides whether the airplane series is
            // added.
            if(labelSize == 3){
                graphSeries = new XYSeries(labels.get(2), 0);
                graphData = seriesData.get(2);
                dateSize = dates.size();
                for(int i = 0; i < dateSize; i++){
                    if (graphData.get(i) == null) {
                        value = Double.MAX_VALUE;
                    } else
                        value = graphData.get(i);

                    graphSeries.add(dates.get(i).getHourOfDay(), value);
                }
                result.addSeries(graphSeries);
            }
        }
        catch(Exception ex){ 
            result = null;
            ex.printStackTrace();
        }

        return result;
    }

    public GraphicalView createChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String chartType){
        // Throws IllegalArgumentException when either argument is null or their series counts
        // differ.
        checkDatasetMatchesRenderer(dataset, renderer);

        // init required renderer types for the different data series in the multiple
        // types dataset
        XYCombinedChartDef[] types;
        ArrayList<XYCombinedChartDef> modifiedTypes = new ArrayList<XYCombinedChartDef>();
        // One line chart definition per series index, so the dataset's series order must match the
        // renderer order.
        modifiedTypes.add(new XYCombinedChartDef("Line", 0));
        modifiedTypes.add(new XYCombinedChartDef("Line", 1));

        //a third renderer means the airplane series is shown as well
        if(renderer.getSeriesRendererCount() == 3){
            modifiedTypes.add(new XYCombinedChartDef("Line", 2));
        }

        types = new XYCombinedChartDef[modifiedTypes.size()];
        modifiedTypes.toArray(types);

        return ChartFactory.getCombinedXYChartView(context, dataset, renderer, types);
    }

    /**
     * Builds one series renderer per colour. fillColors and styles are read at the same indexes,
     * so they must be at least as long as colors. A fill colour of 0 means no area fill under the
     * line. Point size is half the label-size preference, and line width is its integer half, so a
     * size of 15 gives width 7.
     */
    public XYMultipleSeriesRenderer createRenderer(int[] colors, int[] fillColors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setPointSize(PreferenceStore.getFloat(context, "lastdayschartlabelssize") / 2.0F);
        final int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();

            if(fillColors[i] != 0){
                XYSeriesRenderer.FillOutsideLine boundsAll = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                boundsAll.setColor(fillColors[i]);

                r.addFillOutsideLine(boundsAll);
            }

            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);

            // lineColor is compared as a colour value. buildChart passes it as the first
            // series colour, so that series always matches.
            if(colors[i] == lineColor){
                r.setDisplayChartValues(true);
            }

            r.setLineWidth(PreferenceStore.getInt(context, "lastdayschartlabelssize") / 2);
            r.setDisplayChartValuesDistance(PreferenceStore.getInt(context, "lastdayschartlabelssize"));
            r.setChartValuesTextSize(10.0F);

            renderer.addSeriesRenderer(r);

        }
        return renderer;
    }

    /**
     * All colour arguments, including the axes colour, are given labelColor by buildChart.
     */
    public void configureRenderer(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor){
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);

        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);

        renderer.setAxesColor(axesColor);
        renderer.setXLabelsColor(labelsColor);
        renderer.setYLabelsColor(0, labelsColor);
    }

    public ArrayList<DateTime> getDates() {
        return dates;
    }

    public ArrayList<Double> getHourlyUsage() {
        return hourlyUsage;
    }

    public ArrayList<Double> getChargingValues() {
        return chargingValues;
    }

    public ArrayList<ArrayList<Double>> getSeriesData() {
        return seriesData;
    }

    public XYMultipleSeriesDataset getDataset(){
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer(){
        return renderer;
    }

    /**
     * The header always has four columns, airplane included, since airplaneValues is filled
     * whether or not its series is shown. A column is true when its mark is not Double.MAX_VALUE.
     * Dates use the pattern held in a string resource. An exception stops the loop, and the rows
     * built so far are logged and returned.
     */
    public String toCsv(){
        String csv = "";
        try{
            csv += "";

            csv += "date,";

            csv += "hourly_usage,";

            csv += "charging,";

            csv += "airplane";

            csv += "\n";

            for(int i = 0; i < dates.size(); i ++){
                csv += dates.get(i).toString(context.getString(R.string.yy_MM_dd)) + ",";

                csv += String.valueOf(hourlyUsage.get(i)) + ",";

                csv += (chargingValues.get(i) != Double.MAX_VALUE ? "true" : "false") + ",";

                csv += (airplaneValues.get(i) != Double.MAX_VALUE ? "true" : "false");

                csv += "\n";
            }

        } catch(Exception ex){ex.printStackTrace();}

        Log.d(logTag, csv);
        return csv;
    }

    /**
     * Returns -1 when there are no hours.
     */
    public double getMaxHourlyUsage(){
        double maxHourly = - 1;
        for(int i = 0; i < hourlyUsage.size(); i ++){
            //using this to show charging status on graph
            if (hourlyUsage.get(i) > maxHourly)
                maxHourly = hourlyUsage.get(i);
        }

        return maxHourly;
    }

    /**
     * Reads the bucketed lists and the colour fields, creates and configures the renderer, then
     * stores the dataset. Call it before getRenderer, getDataset or createChartView.
     */
    public void buildChart(){
        double maxHourly = -1;
        double maxCharging = -1;

        // The y range covers usage and charging marks but skips Double.MAX_VALUE; airplane marks
        // are not included. Since a charging mark is the highest usage plus 2, usage 20 with any
        // charging hour gives maxTotal 22.
        for(int i = 0; i < getHourlyUsage().size(); i++) {
            if(getHourlyUsage().get(i) != Double.MAX_VALUE)
                if(getHourlyUsage().get(i) > maxHourly)
                    maxHourly = getHourlyUsage().get(i);

            if(getChargingValues().get(i) != Double.MAX_VALUE)
                if(getChargingValues().get(i) > maxCharging)
                    maxCharging = getChargingValues().get(i);
        }

        double maxTotal = Math.max(maxHourly, maxCharging);

        int[] colors;
        int[] fillColors;
        // Three colours are used only with airplane mode on, matching the three series. fillColors
        // always has three entries, and only the first, for the usage line, is filled.
        if(PreferenceStore.getBoolean(context, "ignoreonairplanemode")) {
            colors = new int[]{lineColor, ColorUtils.orange, Color.RED};
            fillColors = new int[]{
                    ColorUtils.withAlpha(settings.getAlpha(), settings.getAccentColor()),
                    0, 0
            };
        }
        else {
            colors = new int[]{lineColor, ColorUtils.orange};
            fillColors = new int[]{
                    ColorUtils.withAlpha(settings.getAlpha(), settings.getAccentColor()),
                    0, 0
            };
        }

        PointStyle[] styles = new PointStyle[]{
                PointStyle.CIRCLE, PointStyle.POINT, PointStyle.POINT
        };

        renderer = createRenderer(colors, fillColors, styles);
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer)renderer.getSeriesRendererAt(i)).setFillPoints(true);
        }
        renderer.setBackgroundColor(backgroundColor);

        // x runs from the first to the last stored hour, or uses the current hour for both ends
        // when there is no data. y runs from -0.5 to at least 10: with maxTotal 22 the top is
        // 22.5, and with 7 it is 10.
        configureRenderer(renderer, "", "", "%", getDates().size() == 0 ? new DateTime().getHourOfDay() : getDates().get(0).getHourOfDay(),
                getDates().size() == 0 ? new DateTime().getHourOfDay() : getDates().get(getDates().size() - 1).getHourOfDay(), -0.5, maxTotal < 10 ? 10 : maxTotal + 0.5, labelColor, labelColor);

        renderer.setXLabelsAngle(75.0F);
        renderer.f(10.0F);
        renderer.setShowLegend(false);
        renderer.setMargins(new int[] {
                20, 20, 50, 20
        });
        renderer.setZoomEnabled(false);
        // Automatic y labels are turned off and replaced by a text label at each hour's usage
        // value.
        renderer.setYLabels(0);
        renderer.setLabelsTextSize(PreferenceStore.getInt(context, "lastdayschartlabelssize"));

        for(int i = 0; i < getHourlyUsage().size(); i++){
            renderer.addYTextLabel(getHourlyUsage().get(i), String.valueOf(getHourlyUsage().get(i)));
        }

        renderer.setClickEnabled(true);
        // Alpha 0 makes the margins transparent.
        renderer.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));
        renderer.setXLabels(getDates().size());

        //format label for the hours
        renderer.setXLabelFormat(new NumberFormat() {
            @Override
            public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
                return new StringBuffer().append(String.format("%02d", (int) value) + "->" +String.format("%02d", (int) value + 1));
            }

            @Override
            public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
                return new StringBuffer().append(String.format("%02d", (int) value) + "->" +String.format("%02d", (int) value + 1));
            }

            @Override
            public Number parse(String string, ParsePosition position) {
                return null;
            }
        });

        // The dataset is built last, from the same labels, dates and series the renderer was sized
        // for.
        dataset = buildDataset(getLabels(), getDates(), getSeriesData());
    }
}
