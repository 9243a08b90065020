/*
 * Shows a floor map read from a database, rasterized into an off-screen bitmap, and lets the user
 * pan and pinch-zoom it while the rotation angle is recorded. changedbmap loads shapes through
 * DrawViewDataHelper, resets the scale state, creates the gesture parser once and renders the
 * bitmap via fillBitmap. During a pinch, onDraw only stretches the existing bitmap with
 * relativeScale and the pan offsets. On release, or when a scale limit is hit, fillBitmap redraws
 * all shapes at the new bitmapScale. Taps, scrolls, zooms and map changes are forwarded to up to
 * three ITouchCallBackHelper listeners. changedbmap must run before drawing or spot lookup, since
 * shapeList, helper and the parser are created there.
 */
package com.miritra.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lz.map.ITouchCallBackHelper;
import com.lz.map.StaticFactory;
import com.miritra.shape.MapShape;
import com.miritra.shape.MapText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawView extends View {
	String TAG = "DrawView";
	public final static String Tag = "DrawView";

	public static final String SHAPE_KEY = "shape";
	public static final String PAINT_FILL_KEY = "paint_fill";
	public static final String PAINT_STROKE_KEY = "paint_stroke";
	public static final String RENDER_STYLE_KEY = "render_style";
	public static final String RENDER_KEY = "render_key";
	public static final int RENDER_STYLE_STROKE = 0;
	public static final int RENDER_STYLE_FILL = 1;
	public static final int RENDER_STYLE_BOTH = 2;

	public static final String VISIBLE_KEY = "Visible_key";
	public static final int VISIBLE_YES = 1;
	public static final int VISIBLE_NO = 0;

	public static final String SPOT_ID_KEY = "spot_id_key";
	public static final String PATH_KEY = "path_key";
	public static final String TEXT_KEY = "textStr_key";

	public static final String SPOTINFO_ID_KEY = "spotId";
	public static final String SPOTINFO_NAME_KEY = "spotName";

	public static final int MAP_WIDTH = 3000;
	public static final int MAP_HEIGHT = 3000;

	/**
	 * Panning changes only this part; fillBitmap rewrites the pp part each time it rerenders.
	 */
	private float xOffset = 0;// 水平偏移 当前偏移量=xOffset+ppxOffset
	private float yOffset = 0;
	private float ppxOffset = 0;// 上一个位图的偏移量
	private float ppyOffset = 0;
	/**
	 * Pivot for scaling bitmapMatrix, in the space bitmapMatrix maps into (screen position minus
	 * pan offset).
	 */
	private float downPx = 0;// bitmap缩放的中心点
	private float downPy = 0;

	Matrix tmpMatrix = new Matrix();

	/**
	 * When set, the next fillBitmap pivots on the map's minimum corner instead of the last pinch
	 * point.
	 */
	boolean isFirst = true;

	public float getxOffset() {
		return xOffset;
	}

	public float getPpxOffset() {
		return ppxOffset;
	}

	public void setPpxOffset(float ppxOffset) {
		this.ppxOffset = ppxOffset;
	}

	public float getPpyOffset() {
		return ppyOffset;
	}

	public void setPpyOffset(float ppyOffset) {
		this.ppyOffset = ppyOffset;
	}

	public float getRelativeScale() {
		return relativeScale;
	}

	public void setRelativeScale(float relativeScale) {
		this.relativeScale = relativeScale;
	}

	public void setMidX(float midX) {
		this.midX = midX;
	}

	public void setMidY(float midY) {
		this.midY = midY;
	}

	public Matrix getTmpMatrix() {
		return tmpMatrix;
	}

	public void setTmpMatrix(Matrix tmpMatrix) {
		this.tmpMatrix = tmpMatrix;
	}

	public void setxOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public float getyOffset() {
		return yOffset;
	}

	public void setyOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public String dbname = "phone3";
	CusGestureParser gestureParser;
	Paint defaultStrokePaint = new Paint();
	Paint defaultFillPaint = new Paint();
	{
		defaultStrokePaint.setStyle(Paint.Style.STROKE);
		defaultFillPaint.setColor(Color.LTGRAY);
	}
	/**
	 * bitmapScale is kept between baseScale and maxScale (5 × baseScale); initParams sets both.
	 */
	private float baseScale = 1;
	private float maxScale = 5;
	private float bitmapScale = 1;// 当前改bitmap的缩放比例
	/**
	 * Reset to 1 by every fillBitmap, since the new bitmap already includes the scale.
	 */
	private float relativeScale = 1;// 相对于上个位图的缩放
	private float midX = 0;// 缩放中心
	private float midY = 0;

	public float getMidX() {
		return midX;
	}

	public float getMidY() {
		return midY;
	}

	/**
	 * Maps map coordinates to the pan-free screen space; fillBitmap temporarily shifts it to
	 * bitmap pixels while drawing shapes.
	 */
	Matrix bitmapMatrix = new Matrix();

	public Matrix getBitmapMatrix() {
		return bitmapMatrix;
	}

	private float scaleThreshold = 2f;
	private float degree;

	public float getDegree() {
		return degree;
	}

	Bitmap sourceBitmap = null;

	ITouchCallBackHelper gridViewCallbackHelper = null;
	ITouchCallBackHelper floatViewCallbackHelper = null;
	ITouchCallBackHelper maplayoutCallbackHelper = null;

	public void setGridViewTouchCallBack(ITouchCallBackHelper gridViewCallback) {
		gridViewCallbackHelper = gridViewCallback;
	}

	public void setFloatViewTouchCallBack(
			ITouchCallBackHelper floatViewCallback) {
		floatViewCallbackHelper = floatViewCallback;
	}

	public void setMapLayoutTouchCallBack(
			ITouchCallBackHelper maplayoutCallback) {
		maplayoutCallbackHelper = maplayoutCallback;
	}

	/**
	 * Effective scale: bitmapScale 2 during a pinch of 1.5 gives 3.
	 */
	public float getScale() {
		return bitmapScale * relativeScale;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The parser comes with the first map, so touches before it are not handled.
		return gestureParser != null && gestureParser.onTouchEvent(event);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawView(Context context) {
		super(context);
	}

	DrawViewDataHelper helper;
	public List<Map<String, Object>> shapeList;// 地图信息的shapeList

	/**
	 * ischanged is true only when the database file differs from the previous one; a floor change
	 * within the same file reports false.
	 */
	public void changedbmap(String dbfilename, String floorname, float scale) {
		if(helper!=null)
			helper.close();
		
		boolean ischanged = false;
		if (!dbname.equals(dbfilename)) {
			ischanged = true;
		} //if change dbfile
		isFirst = true;
		dbname = dbfilename;
		helper = new DrawViewDataHelper(getContext(), floorname, dbfilename);
		shapeList = helper.getShapeList();
		// A scale of 0 keeps the current scale, offsets and rotation; only the shapes are
		// reloaded.
		initParams(scale); 
		// The parser is created once; its callbacks read this view's live fields, so later map
		// changes reuse it.
		if (gestureParser == null) {
			gestureParser = new CusGestureParser();
			gestureParser.registerGestureListener(new CusGestureParser.IGestureCallBackHelper() {

				@Override
				public void OnZoom(float scale, float x, float y, boolean isUp) {
					zoom(scale, x, y, isUp);
					Log.i("zoom", scale + "," + x + "," + y);
					if (maplayoutCallbackHelper != null)
						maplayoutCallbackHelper.OnZoom(scale, x, y);
					if (gridViewCallbackHelper != null)
						gridViewCallbackHelper.OnZoom(scale, x, y);
					if (floatViewCallbackHelper != null)
						floatViewCallbackHelper.OnZoom(scale, x, y);
				}

				public void OnTouch(float x, float y) {
					if (maplayoutCallbackHelper != null)
						maplayoutCallbackHelper.OnTouch(x, y);
					if (gridViewCallbackHelper != null)
						gridViewCallbackHelper.OnTouch(x, y);
					if (floatViewCallbackHelper != null)
						floatViewCallbackHelper.OnTouch(x, y);
				}

				public void OnScroll(float x, float y) {
					scrollByDistance(x, y);
					if (gridViewCallbackHelper != null)
						gridViewCallbackHelper.OnScroll(x, y);

					if (maplayoutCallbackHelper != null)
						maplayoutCallbackHelper.OnScroll(x, y);
					if (floatViewCallbackHelper != null)
						floatViewCallbackHelper.OnScroll(x, y);

				}

				public void onRotate(float rotation, float x, float y) {
					rotate(rotation, x, y);
				};

				// Subtracting the pan converts the two-finger midpoint into the space bitmapMatrix
				// outputs, where fillBitmap scales about it.
				public void onPointsDown(float px,float py) {
					downPx = px - xOffset;
					downPy = py - yOffset;
				};

			});

		}
		// A zero scale kept the current scale, so the bitmap is redrawn at it.
		fillBitmap(scale != 0 ? baseScale : 1);
		invalidate();
		if (maplayoutCallbackHelper != null)
			maplayoutCallbackHelper.OnMapChange(ischanged);

		if (gridViewCallbackHelper != null)
			gridViewCallbackHelper.OnMapChange(ischanged);
		if (floatViewCallbackHelper != null)
			floatViewCallbackHelper.OnMapChange(ischanged);
		// After a reload, the float view learns the resulting bitmapScale as a zoom value.
		if (floatViewCallbackHelper != null)
			floatViewCallbackHelper.OnZoom(bitmapScale, midX, midY);
	}

	private void initParams(float scale) {
		
		if (scale != 0) {
			baseScale = scale;
			bitmapScale = 1;
			maxScale = baseScale * 5;
			Log.i("ai", "初始maxScale，baseScale" + maxScale + "," + baseScale);
			midX = 0;
			midY = 0;
			bitmapMatrix.reset();
			xOffset = 0;
			yOffset = 0;
			degree = 0;
		}
	}

	protected void rotate(float deg, float x, float y) { 
		// Accumulated, so getDegree is the total turn since initParams last ran with a non-zero
		// scale.
		degree += deg;
		midX = x;
		midY = y;
		invalidate();
	}

	/**
	 * Multiplies bitmapScale by scale, scales bitmapMatrix about downPx/downPy, and shifts the
	 * map's minimum corner to pixel (0,0). It then draws every visible shape into a new bitmap and
	 * shifts the matrix back by that corner, which is kept in ppxOffset/ppyOffset for onDraw.
	 * Always returns true.
	 */
	private boolean fillBitmap(float scale) {
		Matrix tmpMatrix = new Matrix(bitmapMatrix);
		float tScale = bitmapScale;
		bitmapScale *= scale;
		Log.i("lzss", "fillBitmap" + bitmapScale);
		Log.i("ddn", "\u95b2\u5d87\u7cafbitmapxOffset:" + xOffset + ",yOffset:" + yOffset
				+ ",bitmapScale:" + bitmapScale);
		if (isFirst) {
			isFirst = false;
			downPx = StaticFactory.minMapXCoord;
			downPy = StaticFactory.minMapYCoord;
		}
		bitmapMatrix.postScale(scale, scale, downPx, downPy);
		float[] floatArray = new float[] { StaticFactory.minMapXCoord,
				StaticFactory.minMapYCoord, StaticFactory.maxMapXCoord,
				StaticFactory.maxMapYCoord };
		// mapPoints overwrites the array, so it now holds the scaled map bounds; later steps read
		// these values.
		bitmapMatrix.mapPoints(floatArray);
		bitmapMatrix.postTranslate(-floatArray[0], -floatArray[1]);
		Log.i("lh", "fillbitmap:" + ppxOffset + "," + ppyOffset);
		// Width is the floored scaled span plus the floored distance of the corner from 0: a min
		// of -20 and a max of 480 give 500 + 20 = 520.
		int width = (int) ((int) Math.floor(floatArray[2] - floatArray[0]) + Math
				.floor(Math.abs(floatArray[0])));
		int height = (int) ((int) Math.floor(floatArray[3] - floatArray[1]) + Math
				.floor(Math.abs(floatArray[1])));

		long maxmem = Runtime.getRuntime().maxMemory();
		long usedmem = Runtime.getRuntime().totalMemory();
		Log.i("size", maxmem + ":" + usedmem);
		Log.i("size", width + "," + height);

		Log.i("size", "request:" + width * height * 16);
		// If either side is too large, both become 3000, e.g. 3200×1000 becomes 3000×3000; at 2
		// bytes per ARGB_4444 pixel that is about 18 MB.
		if (width > MAP_WIDTH || height > MAP_HEIGHT) {
			width = MAP_WIDTH;
			height = MAP_HEIGHT;
		}

		relativeScale = 1;
		ppxOffset = floatArray[0];
		ppyOffset = floatArray[1];

		// The old pixels are released before the new bitmap is allocated.
		if (sourceBitmap != null && !sourceBitmap.isRecycled())
			sourceBitmap.recycle();

		sourceBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);

		Log.i("ddn", StaticFactory.screenWidth + ","
				+ StaticFactory.screenHeight);
		Canvas mCanvas = new Canvas();
		mCanvas.setBitmap(sourceBitmap);
		Log.i("tt", midX + "," + midY);
		for (int i = 0; i < shapeList.size(); i++) {

			Map<String, Object> m = shapeList.get(i);
			MapShape ms = (MapShape) m.get(DrawView.SHAPE_KEY);
			// Every shape gets the current matrix, including hidden ones.
			ms.zoom(bitmapMatrix);

			String visibleStr = (String) m.get(DrawView.VISIBLE_KEY);
			// Visibility and style are stored as strings; a non-numeric value makes parseInt
			// throw.
			int visible = Integer.parseInt(visibleStr);

			if (visible != DrawView.VISIBLE_NO) {

				Map<String, Object> item = (Map<String, Object>) m
						.get(DrawView.RENDER_KEY);
				String styleStr = (String) item.get(DrawView.RENDER_STYLE_KEY);

				int style = Integer.parseInt(styleStr);
				// Shapes other than text are drawn by style; a style other than 0, 1 or 2 draws
				// nothing.
				if(!(ms instanceof MapText)){
				if (style == DrawView.RENDER_STYLE_STROKE) {
					Paint strokePaint = (Paint) item
							.get(DrawView.PAINT_STROKE_KEY);
					if (strokePaint == null) {
						strokePaint = defaultStrokePaint; 
					}
					ms.draw(mCanvas, strokePaint);
				}
				
				else if (style == DrawView.RENDER_STYLE_FILL) {
					Paint fillPaint = (Paint) item
							.get(DrawView.PAINT_FILL_KEY);
					if (fillPaint == null) {
						fillPaint = defaultFillPaint; 
					}
					ms.draw(mCanvas, fillPaint);

				} else if (style == DrawView.RENDER_STYLE_BOTH) {

					Paint fillPaint = (Paint) item
							.get(DrawView.PAINT_FILL_KEY);
					if (fillPaint == null) {
						fillPaint = defaultFillPaint;
					}
					ms.draw(mCanvas, fillPaint);
					Paint strokePaint = (Paint) item
							.get(DrawView.PAINT_STROKE_KEY);
					if (strokePaint == null) {
						strokePaint = defaultStrokePaint;
					}
					ms.draw(mCanvas, strokePaint);
				}}else{
					Paint fillPaint = (Paint) item
							.get(DrawView.PAINT_FILL_KEY);
					MapText mapText = (MapText) ms;
						// Text is drawn only if its layout height is below 65 or its fill paint
						// uses the helper's typeface.
						if(mapText.getlayoutheight()<65  || fillPaint.getTypeface() == helper.getTypeface())
							ms.draw(mCanvas, fillPaint);
				}
			} // if visible
		}
		// Shifts the matrix back so it again maps to pan-free screen space, matching what
		// onPointsDown and the next fillBitmap expect.
		bitmapMatrix.postTranslate(ppxOffset, ppyOffset);
		Log.i("size", "after request:" + Runtime.getRuntime().totalMemory());
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until changedbmap has run there is no bitmap, so nothing is drawn.
		if (shapeList == null) {
			Log.i(TAG, "重绘制");
			return;
		}
		tmpMatrix.reset();
		float absXoffset = ppxOffset + xOffset;
		float absYoffset = ppyOffset + yOffset;
		Log.i("lh", "ondraw:" + xOffset + "," + xOffset + "," + ppxOffset + ","
				+ ppyOffset);
		// The pivot is the pinch midpoint in bitmap pixels, so that point stays under the fingers:
		// with relativeScale 1.5, midX 300 and an absolute offset of 100, bitmap pixel 200 stays
		// at screen x 300.
		tmpMatrix.preScale(relativeScale, relativeScale, midX - absXoffset,
				midY - absYoffset);
		Log.i("lzss", "onDraw:" + (relativeScale * bitmapScale));
		tmpMatrix.postTranslate(xOffset + ppxOffset, yOffset + ppyOffset);
		canvas.drawBitmap(sourceBitmap, tmpMatrix, null);
	}

	/**
	 * Distances are the previous position minus the new one, so subtracting moves the map with the
	 * finger: a finger moving right 20 gives -20, and xOffset grows by 20.
	 */
	public void scrollByDistance(float distanceX, float distanceY) {
		Log.i(TAG, "scrollByDistance:" + xOffset + "," + yOffset + ","
				+ distanceX + "," + distanceY);
		xOffset -= distanceX;
		yOffset -= distanceY;
		invalidate();
	}

	public void close() {
		if(helper!=null)
			helper.close();
	}

	/**
	 * Both keys are always present; when no shape is hit, the id and name are empty strings.
	 */
	public Map<String, String> getSpotNameAtPoint(PointF pointF) {
		Map<String, String> spotInfo = new HashMap<String, String>();

		String spotId = PolygonTool.getClickedShopInMap(shapeList, pointF);

		String spotName = "";

		if (TextUtils.isEmpty(spotId)) {
			spotId = "";
		} else {
			spotName = helper.getSpotName(spotId);
		}

		spotInfo.put(SPOTINFO_ID_KEY, spotId);
		spotInfo.put(SPOTINFO_NAME_KEY, spotName);

		return spotInfo;
	}

	/**
	 * The parser's scale is relative to the gesture start, so during a move it becomes
	 * relativeScale directly. On release, the bitmap is rerendered: bitmapScale 1 with a pinch of
	 * 1.5 gives 1.5.
	 */
	public void zoom(float scale, float x, float y, boolean isUp) {
		midX = x;
		midY = y;
		float newScale = bitmapScale * scale;
		Log.i("ai", "" + bitmapScale + "," + scale + "," + maxScale + ","
				+ (newScale > maxScale));
		// Above the limit, the bitmap is rerendered at the current scale, which drops the live
		// pinch.
		if (newScale > maxScale) {// 太大的时候，不让放大
			Log.i("ai", "太大");
			fillBitmap(1);
		} else if (bitmapScale * scale < baseScale) {
			Log.i("ai", " < maxScale,fillBitmap");
			// Below the minimum, it snaps to baseScale exactly: bitmapScale 2, baseScale 1 and a
			// pinch of 0.4 give 0.8, so fillBitmap(0.5) restores 1.
			fillBitmap(baseScale / bitmapScale);
		} else {
			if (isUp) {
				Log.i("ai", "isUp:scale" + scale);
				fillBitmap(scale);
			} else {
				relativeScale = scale;
			}
		}
		invalidate();
	}

}
