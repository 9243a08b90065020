package com.lz.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.miritra.draw.DrawView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A layer over the map that draws named circles and lines given in map coordinates. It follows
 * DrawView's transform and redraws on each of DrawView's callbacks. A name added again replaces
 * its shape.
 */
public class FloatView extends View implements ITouchCallBackHelper {
	private final DrawView drawView;
	private final Map<String, float[]> shapes = new LinkedHashMap<String, float[]>();
	private final Map<String, Paint> paints = new LinkedHashMap<String, Paint>();

	public FloatView(Context context, DrawView drawView) {
		super(context);
		this.drawView = drawView;
	}

	/** 圆：圆心 (x, y)，半径 r，均为地图坐标 */
	public void addCircle(String name, float x, float y, float r, Paint paint) {
		shapes.put(name, new float[] { x, y, r });
		paints.put(name, paint);
		invalidate();
	}

	/** 线段：(x1, y1) 到 (x2, y2)，线宽 width，均为地图坐标 */
	public void addLine(String name, float x1, float y1, float x2, float y2, float width, Paint paint) {
		shapes.put(name, new float[] { x1, y1, x2, y2, width });
		paints.put(name, paint);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix(drawView.getBitmapMatrix());
		matrix.postTranslate(drawView.getxOffset(), drawView.getyOffset());
		// a pinch in progress shows through relativeScale about its midpoint, as DrawView draws it
		matrix.postScale(drawView.getRelativeScale(), drawView.getRelativeScale(), drawView.getMidX(), drawView.getMidY());
		for (Map.Entry<String, float[]> entry : shapes.entrySet()) {
			float[] s = entry.getValue();
			Paint paint = new Paint(paints.get(entry.getKey()));
			if (s.length == 3) {
				float[] center = { s[0], s[1] };
				matrix.mapPoints(center);
				canvas.drawCircle(center[0], center[1], matrix.mapRadius(s[2]), paint);
			} else {
				float[] ends = { s[0], s[1], s[2], s[3] };
				matrix.mapPoints(ends);
				paint.setStrokeWidth(matrix.mapRadius(s[4]));
				canvas.drawLine(ends[0], ends[1], ends[2], ends[3], paint);
			}
		}
	}

	public void OnZoom(float scale, float x, float y) {
		invalidate();
	}

	public void OnTouch(float x, float y) {
	}

	public void OnScroll(float distanceX, float distanceY) {
		invalidate();
	}

	public void OnMapChange(boolean isMapchanged) {
		invalidate();
	}
}
