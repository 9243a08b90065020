/*
 * Keeps a line or polygon as a flat x,y array in map coordinates. zoom maps that array through the
 * view matrix into path, and draw paints the path. draw shows nothing until zoom has run at least
 * once, and it shows the last zoom's result.
 */
package com.miritra.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * A line or polygon in map coordinates. zoom(Matrix) builds the path that draw then paints.
 */
public class MapShape {
	protected final float[] mapPoints;
	protected final boolean closed;
	protected final Path path = new Path();

	/**
	 * Points are interleaved; (1,2),(3,4) becomes {1,2,3,4}.
	 */
	public MapShape(List<PointF> points, boolean closed) {
		mapPoints = new float[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			mapPoints[2 * i] = points.get(i).x;
			mapPoints[2 * i + 1] = points.get(i).y;
		}
		this.closed = closed;
	}

	public void zoom(Matrix matrix) {
		float[] p = new float[mapPoints.length];
		matrix.mapPoints(p, mapPoints);
		path.reset();
		for (int i = 0; i < p.length; i += 2) {
			if (i == 0)
				path.moveTo(p[i], p[i + 1]);
			else
				path.lineTo(p[i], p[i + 1]);
		}
		// Closing adds the segment back to the first point, so polygons get a full outline.
		if (closed)
			path.close();
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawPath(path, paint);
	}
}
