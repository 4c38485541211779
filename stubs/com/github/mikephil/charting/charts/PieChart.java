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

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * A pie chart view. Slices of the first data set are drawn clockwise from the three o'clock
 * position. A tap (ACTION_UP) inside the pie selects the slice under it by its index (see
 * selectNearest); a tap outside it selects nothing.
 */
public class PieChart extends Chart<PieData> {

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Not kept; value labels are not drawn. */
	public void setUsePercentValues(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setExtraOffsets(float left, float top, float right, float bottom) {
	}

	/** Looks only; not kept. */
	public void setDrawHoleEnabled(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setTransparentCircleAlpha(int alpha) {
	}

	/** Not kept; the stand-in does not rotate. */
	public void setRotationEnabled(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setDrawEntryLabels(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setEntryLabelColor(int color) {
	}

	private RectF pieBounds() {
		RectF r = getContentRect();
		float radius = Math.max(0f, Math.min(r.width(), r.height()) / 2f);
		return new RectF(r.centerX() - radius, r.centerY() - radius, r.centerX() + radius, r.centerY() + radius);
	}

	private float total(PieDataSet set) {
		float total = 0f;
		for (int i = 0; i < set.getEntryCount(); i++) {
			total += Math.abs(set.getEntryForIndex(i).getY());
		}
		return total;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		PieDataSet set = hasEntries() ? getData().getDataSetByIndex(0) : null;
		float total = set == null ? 0f : total(set);
		RectF pie = pieBounds();
		float dx = event.getX() - pie.centerX();
		float dy = event.getY() - pie.centerY();
		if (total <= 0f || Math.sqrt(dx * dx + dy * dy) > pie.width() / 2f) {
			selectNearest(Float.NaN);
			return true;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360;
		}
		float start = 0f;
		int index = set.getEntryCount() - 1;
		for (int i = 0; i < set.getEntryCount(); i++) {
			start += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
			if (angle < start) {
				index = i;
				break;
			}
		}
		selectNearest(index);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PieDataSet set = hasEntries() ? getData().getDataSetByIndex(0) : null;
		float total = set == null ? 0f : total(set);
		if (total <= 0f) {
			drawNoData(canvas);
			return;
		}
		RectF pie = pieBounds();
		float start = 0f;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < set.getEntryCount(); i++) {
			float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
			paint.setColor(set.getColor(i));
			canvas.drawArc(pie, start, sweep, true, paint);
			start += sweep;
		}
	}
}
