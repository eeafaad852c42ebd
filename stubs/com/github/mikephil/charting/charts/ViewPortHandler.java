// Stand-in for the chart library the app uses, written from the app's calls: the zoom and pan of the plot area.
package com.github.mikephil.charting.charts;

import android.graphics.Matrix;

public class ViewPortHandler {
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];

	/** The zoom and pan matrix, on pixels counted from the plot area's top left corner. */
	public Matrix p() {
		return matrix;
	}

	/**
	 * Keeps the zoom at 1 or more and the zoomed plot covering the width × height area; returns
	 * {scale x, scale y, translation x, translation y}.
	 */
	float[] fit(float width, float height) {
		matrix.getValues(values);
		float sx = Math.max(1f, values[Matrix.MSCALE_X]);
		float sy = Math.max(1f, values[Matrix.MSCALE_Y]);
		float tx = Math.min(0f, Math.max(width * (1f - sx), values[Matrix.MTRANS_X]));
		float ty = Math.min(0f, Math.max(height * (1f - sy), values[Matrix.MTRANS_Y]));
		matrix.setValues(new float[] {sx, 0f, tx, 0f, sy, ty, 0f, 0f, 1f});
		return new float[] {sx, sy, tx, ty};
	}
}
