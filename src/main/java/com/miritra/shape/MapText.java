/*
 * A label that keeps a single point through MapShape. zoom maps the point and the text size, and
 * draw centres the text on that point at the zoomed size.
 */
package com.miritra.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Collections;

/**
 * A label centred on a map point; its size is in map units and follows the zoom.
 */
public class MapText extends MapShape {
	private final String text;
	private final float textSize;
	/**
	 * A separate paint, so measuring never changes the paint a caller passes to draw.
	 */
	private final Paint measurePaint = new Paint();
	private float x, y, zoomedSize;

	public MapText(String text, PointF point, float textSize) {
		super(Collections.singletonList(point), false);
		this.text = text;
		this.textSize = textSize;
	}

	@Override
	public void zoom(Matrix matrix) {
		float[] p = new float[2];
		matrix.mapPoints(p, mapPoints);
		x = p[0];
		y = p[1];
		// mapRadius scales the size with the matrix; at zoom 2, a size of 12 becomes 24.
		zoomedSize = matrix.mapRadius(textSize);
	}

	/** 缩放后文字所占高度（像素） */
	public int getlayoutheight() {
		measurePaint.setTextSize(zoomedSize);
		Paint.FontMetrics fm = measurePaint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		Paint textPaint = new Paint(paint);
		textPaint.setTextSize(zoomedSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The baseline is moved down by half of ascent plus descent. With ascent -11 and descent 3
		// it sits at y + 4, which puts the middle of the text on y.
		canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
