/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A chart with an x axis and a left and right y axis. Entries are scaled into the view: x from the
 * data's smallest to largest x, y from the axis minimum and maximum (when set) or from the data.
 * A tap (ACTION_UP) maps its x back into that range and selects the nearest entry.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/** Looks only; not kept. */
	public void setDrawGridBackground(boolean enabled) {
	}

	/** Not kept; taps always select. */
	public void setTouchEnabled(boolean enabled) {
	}

	/** Not kept; the stand-in does not drag. */
	public void setDragEnabled(boolean enabled) {
	}

	/** Not kept; the stand-in does not zoom. */
	public void setScaleEnabled(boolean enabled) {
	}

	/** Not kept; the stand-in does not zoom. */
	public void setPinchZoom(boolean enabled) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = 0f;
			if (hasEntries()) {
				RectF r = getContentRect();
				float xMin = getData().getXMin();
				float xMax = getData().getXMax();
				x = r.width() <= 0 ? xMin : xMin + (event.getX() - r.left) / r.width() * (xMax - xMin);
			}
			selectNearest(x);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasEntries()) {
			drawNoData(canvas);
			return;
		}
		RectF r = getContentRect();
		T data = getData();
		float xMin = data.getXMin();
		float xMax = data.getXMax();
		for (IDataSet<? extends Entry> set : data.getDataSets()) {
			YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
			float yMin = Float.isNaN(axis.getAxisMinValue()) ? Math.min(0f, data.getYMin()) : axis.getAxisMinValue();
			float yMax = Float.isNaN(axis.getAxisMaxValue()) ? data.getYMax() : axis.getAxisMaxValue();
			if (yMax <= yMin) {
				yMax = yMin + 1f;
			}
			float barHalf = Math.max(1f, r.width() / (set.getEntryCount() * 4f));
			float lastX = 0f;
			float lastY = 0f;
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float px = xMax == xMin ? r.centerX() : r.left + (e.getX() - xMin) / (xMax - xMin) * r.width();
				float py = r.bottom - (e.getY() - yMin) / (yMax - yMin) * r.height();
				paint.setColor(set.getColor(i));
				paint.setStyle(Paint.Style.FILL);
				if (set instanceof IBarDataSet) {
					canvas.drawRect(px - barHalf, Math.min(py, r.bottom), px + barHalf, Math.max(py, r.bottom), paint);
				} else if (set instanceof ILineDataSet) {
					if (i > 0) {
						canvas.drawLine(lastX, lastY, px, py, paint);
					}
				} else {
					canvas.drawCircle(px, py, 4f, paint);
				}
				lastX = px;
				lastY = py;
			}
		}
	}
}
