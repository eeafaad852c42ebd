package de.zentedor.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.storage.MapEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A map of areas. Each area is a polygon whose values are x,y pairs, each a fraction of the view's
 * width and height. Touching an area tells the listener its index as the event code.
 */
public class CsMapView extends View {

	/**
	 * An area of the map: its polygon as x,y pairs.
	 */
	public interface AreaSource {
		List<Float> getValues();
	}

	private final List<AreaSource> areas = new ArrayList<>();
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MapEventListener listener = null;

	public CsMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.argb(96, 69, 123, 157));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
		borderPaint.setColor(Color.rgb(29, 53, 87));
	}

	/**
	 * Replaces the areas and draws them.
	 */
	public final void setAreas(List<? extends AreaSource> values) {
		areas.clear();
		if (values != null) {
			areas.addAll(values);
		}
		invalidate();
	}

	public final void setMapEventListener(MapEventListener listener) {
		this.listener = listener;
	}

	/**
	 * The index of the last area that contains the point in view pixels, or -1.
	 */
	public final int findArea(float x, float y) {
		final int width = getWidth(), height = getHeight();
		if (width <= 0 || height <= 0) {
			return -1;
		}
		final float fx = x / width, fy = y / height;
		for (int i = areas.size() - 1; i >= 0; i--) {
			if (contains(areas.get(i).getValues(), fx, fy)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Even-odd rule: a point is inside when a ray from it crosses the border an odd number of times.
	 */
	private static final boolean contains(List<Float> values, float x, float y) {
		final int n = values == null ? 0 : values.size() / 2;
		boolean inside = false;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			final float xi = values.get(2 * i), yi = values.get(2 * i + 1);
			final float xj = values.get(2 * j), yj = values.get(2 * j + 1);
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth(), height = getHeight();
		for (AreaSource area : areas) {
			final List<Float> values = area.getValues();
			final int n = values == null ? 0 : values.size() / 2;
			if (n < 3) {
				continue;
			}
			final Path path = new Path();
			path.moveTo(values.get(0) * width, values.get(1) * height);
			for (int i = 1; i < n; i++) {
				path.lineTo(values.get(2 * i) * width, values.get(2 * i + 1) * height);
			}
			path.close();
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, borderPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final int index = findArea(event.getX(), event.getY());
			if (index >= 0 && listener != null) {
				listener.onMapEvent(this, index);
			}
			return true;
		}
		return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
	}
}
