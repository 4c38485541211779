/*
 * Loads battery measures and app install and removal records for a time range from the database
 * and aligns them on shared dates. It then builds an aChartEngine combined chart with a battery
 * line, a change-count scatter and an optional CPU line. A constructor fills labels, dates and
 * seriesValues; buildChartData turns these into the dataset and renderer fields; createChartView
 * draws them, so the calls must come in that order. The Showcpu preference is read in the
 * constructors, buildChartData and createChartView to decide whether a third series exists, so it
 * must not change between these calls. The two CSV builders export measures and app records as
 * text.
 */
package com.tellaro.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.tellaro.R;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.ThemeManager;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.prefs2.PreferenceStore;
import com.tellaro.series.TimeSeries;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart.XYCombinedChartDef;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Battery chart builder.
 */
public class BatteryChartBuilder {

	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory
			.getLogger(BatteryChartBuilder.class);

    /**
     * Tag for android.util.Log; the catch blocks log through the separate SLF4J logger LOG
     * instead.
     */
    private final String TAG = BatteryChartBuilder.class.getSimpleName();
	private Context context;
	/**
	 * Shared X values of every series after merging; each list in seriesValues holds one value or
	 * null per entry here.
	 */
	private ArrayList<DateTime> dates;
	private DateTime fromDate;
	private DateTime toDate;
	private int backgroundColor;
	private int seriesColor;

	private ArrayList<Double> batteryValues;
	/**
	 * Index 0 is battery, index 1 is app change counts, and index 2 is CPU when Showcpu is set;
	 * this order matches labels.
	 */
	private ArrayList<ArrayList<Double>> seriesValues;
	/**
	 * Two or three titles; buildDataset adds the third series only when there are exactly three.
	 */
	private ArrayList<String> labels;
	/**
	 * Both stay null until buildChartData assigns them, so getDataset and getRenderer return null
	 * before that call.
	 */
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private int labelColor;
	private ThemeManager themeManager;

	/**
	 * Set only by the three-argument constructor and read by buildMeasuresCsv.
	 */
	private List<Measure> measures;

	/**
	 * Collects the measures and the daily app changes between two dates.
	 */
	public BatteryChartBuilder(Context context, long from, long to) {
		this.context = context;
		themeManager = new ThemeManager(context);
		fromDate = new DateTime(from);
		toDate = new DateTime(to);

		try {
            /* Initialisation of the series. */
            dates = new ArrayList<DateTime>();
            batteryValues = new ArrayList<Double>();
            seriesValues = new ArrayList<ArrayList<Double>>();
            labels = new ArrayList<String>();
            labels.add(context.getString(R.string.ucca_measure));
            labels.add(context.getString(R.string.ucca_variations));
            if(PreferenceStore.getBoolean(context, "Showcpu"))
                labels.add(context.getString(R.string.ucca_cpu));

            ArrayList<DateTime> dates1 = new ArrayList<DateTime>();
            ArrayList<Double> values1 = new ArrayList<Double>();
            ArrayList<DateTime> dates2 = new ArrayList<DateTime>();
            ArrayList<Double> values2 = new ArrayList<Double>();


            // The measures field is read later by buildMeasuresCsv. The CPU values are scaled by 100.
            measures = DatabaseManager.getInstance().getMeasuresFromDateToDateOrderByDate(fromDate, toDate, true);
            for (Measure m : measures) {
                dates1.add(m.getDate());
                values1.add((double) m.getBattery());
                dates2.add(m.getDate());
                values2.add(m.getCpu() * 100.0);
            }
            ArrayList<DateTime> dates3 = new ArrayList<DateTime>();
            ArrayList<Double> values3 = new ArrayList<Double>();
            // Each returned entry's date becomes one point of the change series and selects the
            // day whose records are counted below.
            List<Apps> applist = DatabaseManager
                    .getInstance()
                    .getAllAppsFromDateToDateGroupByDateOrderByDate(
                            fromDate.withTimeAtStartOfDay(),
                            new DateTime(toDate), true);

            for (Apps app : applist) {
                dates3.add(app.getDate());
                List<Apps> apps = DatabaseManager.getInstance()
                        .getAllAppsOfDayOrderByDate(app.getDate(), false);

                // The count starts at the day's entry count. Skipping the next entry with i++
                // stops a paired entry from being paired again. Example: five entries holding one
                // such pair give 4. The gap is the next entry's time minus the removal time.
                int changeCount = apps.size();
                for (int i = 0; i < apps.size(); i++) {
                    Apps appStat = apps.get(i);

                    // A removal followed within 10 seconds by the same package counts once
                    if (appStat.getStatus() == Apps.AppStatus.REMOVED
                            .ordinal() && i + 1 < apps.size()) {
                        Apps appOnRemoval = apps.get(i + 1);
                        if (appOnRemoval.getPackageName().equals(
                                appStat.getPackageName())) {
                            long seconds = Seconds.secondsBetween(appStat.getDate(), appOnRemoval.getDate()).getSeconds();
                            if (seconds <= 10) {
                                changeCount--;
                                i++;
                            }
                        }
                    }
                }
                // One count per queried entry, so values3 stays parallel to dates3.
                values3.add((double) changeCount);

            }
            // Aligns battery values and change counts on the union of their dates, with null where
            // a series has no value.
            ArrayList<List> seriesLists = ChartUtils.buildSeriesLists(dates1, values1,
                    dates3, values3);
            // recupero le date
            // Index 2 holds the merged dates of the change series. These match index 0 unless a
            // list repeats a date.
            dates = (ArrayList<DateTime>) seriesLists
                    .get(2);
            seriesValues.add((ArrayList<Double>) seriesLists.get(1));
            seriesValues.add((ArrayList<Double>) seriesLists.get(3));
            // dates2 holds the same dates as dates1, so this merged CPU list lines up with the
            // battery list.
            if(PreferenceStore.getBoolean(context,"Showcpu"))
                seriesValues.add((ArrayList<Double>) ChartUtils.buildSeriesLists(dates2, values2, dates3, values3).get(1));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Collects the measures and the app changes grouped in 5 minute slots.
	 */
	public BatteryChartBuilder(Context context, long from, long to, int backgroundColor, int seriesColor, int labelColor) {
		// This constructor sets the colors that buildChartData applies; fromDate, toDate and
		// measures are not set here.
		this.context = context;
		themeManager = new ThemeManager(context);
		this.backgroundColor = backgroundColor;
		this.seriesColor = seriesColor;
		this.labelColor = labelColor;
		try {
			/* Initialisation of the series. */
			dates = new ArrayList<DateTime>();
			batteryValues = new ArrayList<Double>();
			seriesValues = new ArrayList<ArrayList<Double>>();
			labels = new ArrayList<String>();
			labels.add(context.getString(R.string.ucca_measure));
			labels.add(context.getString(R.string.ucca_variations));
            if(PreferenceStore.getBoolean(context, "Showcpu"))
                labels.add(context.getString(R.string.ucca_cpu));

			ArrayList<DateTime> dates1 = new ArrayList<DateTime>();
			ArrayList<Double> values1 = new ArrayList<Double>();
			ArrayList<DateTime> dates2 = new ArrayList<DateTime>();
			ArrayList<Double> values2 = new ArrayList<Double>();

			List<Measure> listMeasure = DatabaseManager.getInstance()
					.getMeasuresFromDateToDateOrderByDate(new DateTime(from),
							new DateTime(to), true);
			for (Measure m : listMeasure) {
				dates1.add(m.getDate());
				values1.add((double) m.getBattery());
				dates2.add(m.getDate());
				values2.add(m.getCpu() * 100.0);
			}
			ArrayList<DateTime> dates3 = new ArrayList<DateTime>();
			ArrayList<Double> values3 = new ArrayList<Double>();
			// The app query end moves past 'to' by the Period preference in minutes; for example,
			// Period 15 moves an end of 10:00 to 10:15.
			int minutes = PreferenceStore.getInt(context, "Period");
			DateTime toDateRounded = new DateTime(to).plusMinutes(minutes);

			List<Apps> applist = DatabaseManager.getInstance()
					.getAllAppsFromDateToDateOrderByDate(
							new DateTime(from).withTimeAtStartOfDay(),
							toDateRounded, true);
			// Distinct 5-minute slots, in the order their first entry appears in applist.
			ArrayList<DateTime> datesGroup = new ArrayList<DateTime>();
			for (int i = 0; i < applist.size(); i++) {
				Apps appStat = applist.get(i);
				DateTime slot = BStatsUtility.roundMinutes(appStat.getDate(), 5);
				if (!datesGroup.contains(slot)) {
					datesGroup.add(slot);

				}
			}
			// One counter per slot, parallel to datesGroup, all starting at zero.
			ArrayList<Integer> counts = new ArrayList<Integer>();
			for (int i = 0; i < datesGroup.size(); i++) {
				counts.add(0);
			}
			// Every entry counts toward its slot. A REMOVED entry is taken back again when the
			// following list entry has the same package and comes at most 10 seconds after the
			// removal. Example: an install, a removal and a reinstall
			// within 10 seconds in one slot count 2.
			for (int i = 0; i < datesGroup.size(); i++) {
				DateTime slot = datesGroup.get(i);
				int count = counts.get(i);
				// The whole list is scanned for every slot, so the work grows with slots times
				// entries.
				for (int j = 0; j < applist.size(); j++) {
					Apps app = applist.get(j);
					if (slot.equals(BStatsUtility.roundMinutes(app.getDate(), 5))) {
						count++;
						// The pairing check looks at the next entry of applist even when that
						// entry falls in another slot.
						if (j + 1 < applist.size()) {
							Apps nextApp = applist.get(j + 1);
							// A removal followed within 10 seconds by the same package counts once
							if (app.getStatus() == Apps.AppStatus.REMOVED
									.ordinal()) {
								if (nextApp.getPackageName().equals(
										app.getPackageName())) {
									long secondsBetween = Seconds
											.secondsBetween(app.getDate(),
													nextApp.getDate()).getSeconds();
									if (secondsBetween <= 10) {
										count--;
									}
								}
							}
						}
					}

				}
				counts.set(i, count);
			}
			// The slots and their counts become the change series in slot order.
			for (int i = 0; i < datesGroup.size(); i++) {
				dates3.add(datesGroup.get(i));
				values3.add((double) counts.get(i));
			}
			for (int i = 0; i < applist.size(); i++) {

            }

			ArrayList<List> seriesLists = ChartUtils.buildSeriesLists(dates1, values1, dates3, values3);
			// recupero le date
			dates = (ArrayList<DateTime>) seriesLists.get(2);
			seriesValues.add((ArrayList<Double>) seriesLists.get(1));
			seriesValues.add((ArrayList<Double>) seriesLists.get(3));
            if(PreferenceStore.getBoolean(context,"Showcpu"))
                seriesValues.add((ArrayList<Double>) ChartUtils.buildSeriesLists(dates2, values2, dates3, values3).get(1));
		} catch (Exception e) {
			e.printStackTrace();
	}

	}

	/**
	 * Both arguments must be non-null and dataset.getSeriesCount() must equal
	 * renderer.getSeriesRendererCount(); otherwise this throws IllegalArgumentException.
	 */
	private void checkDatasetAndRenderer(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		if (dataset == null || renderer == null
				|| dataset.getSeriesCount() != renderer.getSeriesRendererCount())
			throw new IllegalArgumentException(
					"Dataset and renderer should be not null and should have the same number of series");
	}

	public ArrayList<String> getLabels() {
		return labels;
	}

	/**
	 * Builds one TimeSeries per label on the shared dates. Series 0 and the optional third series
	 * use scale 0, and series 1 uses scale 1 for its own Y axis. Each values list needs at least
	 * as many entries as dates; otherwise get throws, and the method logs and returns null.
	 */
	protected XYMultipleSeriesDataset buildDataset(ArrayList<String> labels, ArrayList<DateTime> dates,
			ArrayList<ArrayList<Double>> values) {
		try {
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

			int labelsLenght = labels.size();
			double value = 0;

            /* Title and index fixed to 0 */
			TimeSeries series = new TimeSeries(labels.get(0), 0);
			ArrayList<Double> points = values.get(0);

			int dateCount = dates.size();
			for (int i = 0; i < dateCount; i++) {
				// Double.MAX_VALUE is the value aChartEngine treats as a missing point, so a null
				// leaves a gap rather than a zero.
				if (points.get(i) == null) {
					value = Double.MAX_VALUE;
				} else {
					value = points.get(i);
				}
				series.addPoint(dates.get(i), value);
			}
			dataset.addSeries(series);
			/* Title and index fixed to 1 */
			TimeSeries secondSeries = new TimeSeries(labels.get(1), 1);
			ArrayList<Double> pointsSecondSeries = values.get(1);
			dateCount = dates.size();
			for (int i = 0; i < dateCount; i++) {
				if (pointsSecondSeries.get(i) == null) {
					value = Double.MAX_VALUE;
				} else {
					value = pointsSecondSeries.get(i);
				}
				secondSeries.addPoint(dates.get(i), value);
			}

			dataset.addSeries(secondSeries);
			// A third label exists only when Showcpu was set in the constructor.
			if (labelsLenght == 3) {
				/* Title and index fixed to 0 */
				TimeSeries thirdSeries = new TimeSeries(labels.get(2), 0);
				ArrayList<Double> pointsThirdSeries = values.get(2);

				dateCount = dates.size();
				for (int i = 0; i < dateCount; i++) {
					if (pointsThirdSeries.get(i) == null) {
						value = Double.MAX_VALUE;
					} else {
						value = pointsThirdSeries.get(i);
					}
					thirdSeries.addPoint(dates.get(i), value);
				}

				dataset.addSeries(thirdSeries);
			}

			return dataset;
		} catch (Exception e) {
			LOG.error("BSTATS", e);
			e.printStackTrace();
			return null;
		}
	}

	public GraphicalView createChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Throws before any drawing when the dataset and the renderer disagree.
		checkDatasetAndRenderer(dataset, renderer);

		// Chart types follow the series order: a line for battery at index 0, a scatter for counts
		// at index 1, and a line for CPU at index 2.
		ArrayList<XYCombinedChartDef> renderers = new ArrayList<XYCombinedChartDef>();
		renderers.add(new XYCombinedChartDef("Line", 0));
		renderers.add(new XYCombinedChartDef("Scatter", 1));
        if (PreferenceStore.getBoolean(context, "Showcpu"))
            renderers.add(new XYCombinedChartDef("Line", 2));
		XYCombinedChartDef[] chartDefinitions = new XYCombinedChartDef[renderers.size()];
		renderers.toArray(chartDefinitions);

		return ChartFactory.getCombinedXYChartView(context, dataset, renderer, chartDefinitions);
	}

	/**
	 * Sets the shared chart title and the Y title, range and label color of one scale; errors are
	 * logged and swallowed. The chart title is not per scale, so the last call decides it.
	 */
	public void configureSeries(XYMultipleSeriesRenderer rend , String chartTitleCode,
			int seriesIndex, String xAxisTitleCode, double min, double max) {
		try {
			rend.setChartTitle(chartTitleCode);
			rend.setYTitle(xAxisTitleCode, seriesIndex);
			rend.setYAxisMin(min, seriesIndex);
			rend.setYAxisMax(max, seriesIndex);
			rend.setYLabelsColor(seriesIndex, labelColor);
		} catch (Exception e) {
			LOG.error("BSTATS", e);
			e.printStackTrace();
		}
	}

	public ArrayList<DateTime> getDates() {
		return dates;
	}

	public ArrayList<ArrayList<Double>> getSeriesValues() {
		return seriesValues;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/**
	 * The header and every row end with a comma before the newline. For example, a measure with
	 * battery 85 gives a row like 85,<date>,false,false, in header order. Null measures are
	 * skipped.
	 */
	public String buildMeasuresCsv() {
		String csvData = "";
		csvData += "battery" + ",";
		csvData += "date" + ",";
		csvData += "charging" + ",";
		csvData += "airplane" + ",";
		csvData += "\n";
		for (Measure m : measures) {
			if (m != null) {
				csvData += m.getBattery() + ",";
				// DateTime.toString prints the instant in ISO 8601 form.
				csvData += new DateTime(m.getDate()).toString() + ",";
				csvData += m.isCharging() + ",";
				csvData += m.isAirplane() + ",";
				csvData += "\n";
			}
		}
		return csvData;
	}

	public String buildAppsCsv() {
		String csvData = "";
		csvData += "date" + ",";
		csvData += "app_name" + ",";
		csvData += "app_package" + ",";
		csvData += "installed/removed";
		csvData += "\n";
		// Queries the stored range again rather than reusing data loaded by the constructor.
		List<Apps> appslist = DatabaseManager
                .getInstance()
                .getAllAppsFromDateToDateOrderByDate(fromDate, toDate,
                        true);
		for (Apps app : appslist) {
			csvData += new DateTime(app.getDate()).toString() + ",";
			csvData += app.getAppName() + ",";
			csvData += app.getPackageName() + ",";
			// Status 0 is written as removed and any other value as installed.
			csvData += (app.getStatus() == 0) ? "removed" : "installed";
			csvData += "\n";
		}
        // Logs the whole CSV at debug level.
        Log.d(TAG, csvData);
		return csvData;
	}

	/**
	 * Turns the constructor's lists into the dataset and renderer fields and returns the dataset,
	 * or logs and returns null if any step throws. The renderer has two Y scales: scale 0 for
	 * battery and CPU, and scale 1 for change counts.
	 */
	public XYMultipleSeriesDataset buildChartData() {
		try {

			dataset = buildDataset(getLabels(), getDates(), getSeriesValues());
			// Chart renderers
			renderer = new XYMultipleSeriesRenderer(2);
			renderer.setLabelsTextSize(PreferenceStore.getInt(context,
					"consumptionchartlabelssize"));
			// Point size is half the label size preference read as a float; the line width below
			// uses int division, so a size of 5 gives 2.
			renderer.setPointSize(PreferenceStore.getFloat(context,
					"consumptionchartlabelssize") / 2);

			XYSeriesRenderer rendererline = new XYSeriesRenderer();
			rendererline.setColor(seriesColor);
			rendererline.setLineWidth(PreferenceStore.getInt(context, "consumptionchartlabelssize") / 2);
			rendererline.setDisplayChartValuesDistance(PreferenceStore.getInt(context,
					"consumptionchartlabelssize"));
			renderer.addSeriesRenderer(rendererline);
			XYSeriesRenderer rendererscatter = new XYSeriesRenderer();
			rendererscatter.setColor(seriesColor);
			rendererscatter.setLineWidth(PreferenceStore.getInt(context,
					"consumptionchartlabelssize"));
			rendererscatter.setPointStyle(PointStyle.CIRCLE);
			rendererscatter.setDisplayChartValues(true);
			rendererscatter.setChartValuesTextSize(20);
			// Values on the scatter are printed next to the points, spaced at twice the label
			// size.
			rendererscatter.setDisplayChartValuesDistance(PreferenceStore.getInt(context, "consumptionchartlabelssize") * 2);

			renderer.addSeriesRenderer(rendererscatter);
            if(PreferenceStore.getBoolean(context, "Showcpu")){
                XYSeriesRenderer rendererline2 = new XYSeriesRenderer();
                rendererline2.setColor(Color.LTGRAY);
                rendererline2.setLineWidth(1f);
                rendererline2.setDisplayChartValuesDistance(PreferenceStore.getInt(context,
                        "consumptionchartlabelssize"));
                renderer.addSeriesRenderer(rendererline2);
            }


            // Covers all two or three series renderers added above.
            int seriesCount = renderer.getSeriesRendererCount();
			for (int i = 0; i < seriesCount; i++) {
				XYSeriesRenderer serieRenderer = (XYSeriesRenderer) renderer
						.getSeriesRendererAt(i);
				serieRenderer.setFillPoints(true);
			}

			renderer.setBackgroundColor(backgroundColor);
			renderer.setXTitle("");
			// With no dates, both ends fall back to the current time.
			renderer.setXAxisMin(
					getDates().size() == 0 ? new DateTime().getMillis()
							: getDates().get(0).getMillis());
			renderer.setXAxisMax(
					getDates().size() == 0 ? new DateTime().getMillis()
							: getDates().get(getDates().size() - 1).getMillis());
			renderer.setXLabels(6);
			renderer.setYLabels(10);
			renderer.setAxesColor(labelColor);
			renderer.setXLabelsColor(labelColor);

			// doubly axe config
			configureSeries(renderer,
					"",
					0, "", 0, 105);
			// The change axis spans at least 0 to 10 because max starts at 8; for example, a
			// highest count of 12 gives 0 to 14. Null counts are skipped.
			double max = 8;
			for (Double count : seriesValues.get(1)) {
				if (count != null)
					if (count > max) {
						max = count;
					}
			}
			configureSeries(renderer,
					"", 1,
					"", 0, max + 2);
			// The counts axis is placed on the left, with its labels right-aligned.
			renderer.setYLabelsAlign(Paint.Align.RIGHT, 1);
			renderer.setYAxisAlign(Paint.Align.LEFT, 1);

			renderer.setShowGridX(true);
			renderer.setShowGridX(false);
			renderer.setShowGridY(true);
			renderer.setZoomEnabled(true);
			ArrayList<DateTime> dates = getDates();
			// X spans the first to last merged date, which are in ascending order after the merge
			// sort; Y is set to 0 to 100.
			double[] minMax = new double[] { dates.get(0).getMillis(),
					dates.get(dates.size() - 1).getMillis(), 0, 100 };
			renderer.setRange(minMax);
			renderer.setClickEnabled(true);
			renderer.setMarginsColor(Color.argb(0, 1, 1, 1)); // transparent
			renderer.setShowLegend(false);

			renderer.setMargins(new int[] { 20, 20, 15, 20 });
			// X values are epoch milliseconds. This NumberFormat passes each value, boxed, to
			// DateFormat.format(Object...), which reads a Number as milliseconds and prints
			// day-month with hours:minutes on a second line.
			final SimpleDateFormat format = new SimpleDateFormat("dd-MM\nHH:mm");
			renderer.setXLabelFormat(new NumberFormat() {
				@Override
				public StringBuffer format(double value, StringBuffer buffer,
						FieldPosition field) {
					return format.format(value, buffer, field);
				}
				@Override
				public StringBuffer format(long value, StringBuffer buffer,
						FieldPosition field) {
					return format.format(value, buffer, field);
				}
				@Override
				public Number parse(String string, ParsePosition position) {
					// Parsing returns the parsed date as milliseconds.
					return format.parse(string, position).getTime();
				}
			});
			return dataset;
		} catch (Exception e) {
			LOG.error("BSTATS", e);
			e.printStackTrace();
			return null;
		}
	}
}
