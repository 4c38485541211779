// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

/**
 * A view showing one chart. It remembers where it was last touched, so the point under that touch
 * can be asked for, and zooms along x by powers of 1.5.
 */
public class GraphicalView extends View {
	private final AbstractChart chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean touched;
	private float touchX, touchY;
	private int zoomLevel;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	private float zoom() {
		return (float) Math.pow(1.5, zoomLevel);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(zoom(), 1, getWidth() / 2f, getHeight() / 2f);
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
		canvas.restore();
	}

	/** Notes the touch before the touch listener and click handling see it. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		touched = true;
		touchX = event.getX();
		touchY = event.getY();
		return super.dispatchTouchEvent(event);
	}

	/** @return the series and point under the last touch, or null */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (!touched) {
			return null;
		}
		float x = (touchX - getWidth() / 2f) / zoom() + getWidth() / 2f;
		return chart.getSeriesAndPointAt(x, touchY, getWidth(), getHeight());
	}

	public void zoomIn() {
		a(zoomLevel + 1);
	}

	public void zoomOut() {
		a(zoomLevel - 1);
	}

	public void zoomReset() {
		a(0);
	}

	/** Sets the zoom level: 0 shows the whole chart. */
	public void a(int level) {
		zoomLevel = level;
		invalidate();
	}
}
