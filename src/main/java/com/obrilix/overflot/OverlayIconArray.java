/*
 * Fixed pool of 25 image markers over a MapLayout, all created and added to the map in the
 * constructor. A pin call fills the first numOfPoint slots with map points, their screen
 * conversions and drawables, then shows those slots and hides the rest. Scroll, zoom and
 * moveOverlayTo touch only the filled slots, placing each with its bottom centre on its screen
 * point. Any map change hides every slot, whatever file and floor it names.
 */
package com.obrilix.overflot;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miritra.draw.MapLayout;

import java.util.List;
import java.util.Map;

/**
 * 在整个图层中最多只运行绘制25个icon
 */

public class OverlayIconArray implements IMapfloatView {

	protected ImageView	iconView[]		= new ImageView[num];
	protected PointF	ScreenCoord[]	= new PointF[num];
	protected PointF	MapCoord[]		= new PointF[num];
	protected MapLayout	mapLayout;
	protected int		drawable[]		= new int[num];
	protected boolean	isVisible		= false;

	/** 覆盖物所在楼层 */
	public String		dbfile;
	public String		floor;
	/**
	 * Count of slots in use; every per-slot loop except show and hide stops here, so it must not
	 * exceed num.
	 */
	public int			numOfPoint		= 0;
	public final static int	num				= 25;

	/**
	 * Views are added straight to the map; addToMap is empty, so this object is not registered
	 * with the map layout the way single icons are.
	 */
	public OverlayIconArray(MapLayout mapLayout) {
		this.mapLayout = mapLayout;
		for (int i = 0; i < num; i++) {
			iconView[i] = new ImageView(mapLayout.getContext());
			this.mapLayout.addView(iconView[i]);
			ScreenCoord[i] = new PointF();
			MapCoord[i] = new PointF();
		}
		addToMap();
	}

	@Override
	public void setmaplayout(MapLayout maplayout) {
		this.mapLayout = maplayout;
	}

	@Override
	public void addToMap() {
	}

	@Override
	public void initOverlay() {
		Log.d("jjj", "add");

	}

	@Override
	public void onmeasure() {
		for (int i = 0; i < num; i++) {
			iconView[i].measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		}

	}

	public void hideOverlay(int i) {
		// Hides one slot only and leaves isVisible unchanged.
		iconView[i].setVisibility(View.INVISIBLE);
	}

	@Override
	public void hideOverlay() {
		for (int i = 0; i < num; i++) {
			iconView[i].setVisibility(View.INVISIBLE);

			isVisible = false;
		}
	}

	@Override
	public void moveOverlayTo() {
		for (int i = 0; i < numOfPoint; i++) {
			int popupWidth = iconView[i].getWidth();
			int popupHeight = iconView[i].getHeight();
			int popupLeft = (int) (ScreenCoord[i].x - popupWidth / 2);
			int popupRight = (int) (ScreenCoord[i].x + popupWidth / 2);
			int popupTop = (int) (ScreenCoord[i].y - popupHeight);
			int popupBottom = (int) (ScreenCoord[i].y);
			iconView[i].layout(popupLeft, popupTop, popupRight, popupBottom);
		}
	}

	/**
	 * pointF may hold at most num (25) entries; a longer array indexes past the slots and throws
	 * ArrayIndexOutOfBoundsException. Every point gets the same drawable.
	 */
	public void pinAtMapWithMapCoordArray(PointF pointF[], int drawable) {
		numOfPoint = pointF.length;
		for (int i = 0; i < numOfPoint; i++) {
			MapCoord[i] = pointF[i];
			ScreenCoord[i] = mapLayout.getScreenCoordinateFromMap(pointF[i]);
			this.iconView[i].setImageResource(drawable);
		}
		showOverlay();
	}

	public void pinAtMapWithMapCoordArray(PointF[] pointF, int[] drawable) {
		// The caller's array replaces the stored one and must have at least as many entries as
		// pointF.
		this.drawable = drawable;
		numOfPoint = pointF.length;
		for (int i = 0; i < numOfPoint; i++) {
			MapCoord[i] = pointF[i];
			ScreenCoord[i] = mapLayout.getScreenCoordinateFromMap(pointF[i]);
			this.iconView[i].setImageResource(drawable[i]);
		}
		showOverlay();

	}

	/**
	 * Each map's values are parsed through toString, so {x=12.5, y="30"} yields (12.5, 30); a
	 * missing key throws NullPointerException and non-numeric text throws NumberFormatException.
	 */
	public PointF[] getpointArray(List<Map<String, Object>> pointlist, String xKey, String yKey) {
		PointF[] CoordArray = new PointF[pointlist.size()];

		for (int i = 0; i < CoordArray.length; i++) {
			CoordArray[i] = new PointF();
			CoordArray[i].x = Float.parseFloat(pointlist.get(i).get(xKey).toString());
			CoordArray[i].y = Float.parseFloat(pointlist.get(i).get(yKey).toString());
		}

		return CoordArray;

	}

	@Override
	public void overlayScrollByDistance(float distanceX, float distanceY) {
		for (int i = 0; i < numOfPoint; i++) {
			ScreenCoord[i].x -= distanceX;
			ScreenCoord[i].y -= distanceY;
			MapCoord[i] = mapLayout.getMapCoordinateFromScreen(ScreenCoord[i]);
		}
	}


	@Override
	public void showOverlay() {

		// With numOfPoint 3, slots 0 to 2 become visible and slots 3 to 24 are hidden.
		for (int i = 0; i < num; i++) {
			if (i >= numOfPoint) {
				iconView[i].setVisibility(View.INVISIBLE);
			} else {
				if (iconView[i].getVisibility() != View.VISIBLE) {
					iconView[i].setVisibility(View.VISIBLE);
				}

			}

		}
		isVisible = true;

		mapLayout.invalidate();
		mapLayout.requestLayout();
	}

	@Override
	public void OnMapClick(PointF pF) {

	}

	@Override
	public void OnMapScroll(float distanceX, float distanceY) {
		overlayScrollByDistance(distanceX, distanceY);
	}

	@Override
	public void zoom() {
		// Screen points are rebuilt from the stored map points for the filled slots only.
		for (int i = 0; i < numOfPoint; i++) {
			ScreenCoord[i] = mapLayout.getScreenCoordinateFromMap(MapCoord[i]);
		}
	}



	@Override
	public void OnMapchange(String filename, String floorname) {

		// Hides all slots without comparing the file or floor.
		hideOverlay();

	}

	@Override
	public boolean isVisible() {
		return isVisible;
	}

	@Override
	public void pinAtMapWithMapCoord(PointF pointF) {
		
	}
}
