/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A chart view: holds its data, description, legend, no-data text, listener and the selected
 * entry, and hands them back. A tap (see the subclasses' onTouchEvent) ends in selectNearest.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

	private static final float MARGIN = 16f;

	private T data;
	private Description description = new Description();
	private final Legend legend = new Legend();
	private String noDataText = "";
	private OnChartValueSelectedListener selectionListener;
	private Highlight[] highlighted;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Keeps the data; the caller invalidates the view. */
	public void setData(T data) {
		this.data = data;
		highlighted = null;
	}

	public T getData() {
		return data;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public String getNoDataText() {
		return noDataText;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectionListener = listener;
	}

	public OnChartValueSelectedListener getOnChartValueSelectedListener() {
		return selectionListener;
	}

	/** Sets the selection; null clears it. The listener is not told. */
	public void highlightValues(Highlight[] highlights) {
		highlighted = highlights;
	}

	/** @return the selection, or null when nothing is selected */
	public Highlight[] getHighlighted() {
		return highlighted;
	}

	/**
	 * Selects the entry whose x is nearest to x (for a pie: x is the slice index) and tells the
	 * listener with onValueSelected; when x is NaN or there is no data or no selectable entry,
	 * clears the selection and tells onNothingSelected.
	 *
	 * @return the highlight of the selected entry, or null
	 */
	public Highlight selectNearest(float x) {
		Highlight h = data == null || Float.isNaN(x) ? null : data.getHighlightNearest(x);
		if (h == null) {
			highlighted = null;
			if (selectionListener != null) {
				selectionListener.onNothingSelected();
			}
		} else {
			highlighted = new Highlight[] { h };
			if (selectionListener != null) {
				selectionListener.onValueSelected(data.getEntryForHighlight(h), h);
			}
		}
		invalidate();
		return h;
	}

	/** Not animated. */
	public void animateX(int durationMillis, Easing.EasingOption option) {
	}

	/** @return whether there is data with at least one entry */
	protected boolean hasEntries() {
		return data != null && data.getEntryCount() > 0;
	}

	/** @return the area entries are drawn in */
	protected RectF getContentRect() {
		return new RectF(getPaddingLeft() + MARGIN, getPaddingTop() + MARGIN, getWidth() - getPaddingRight() - MARGIN,
				getHeight() - getPaddingBottom() - MARGIN);
	}

	/** Draws the no-data text in the middle. */
	protected void drawNoData(Canvas canvas) {
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, paint);
	}
}
