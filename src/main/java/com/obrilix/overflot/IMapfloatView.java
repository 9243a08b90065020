/*
 * Contract shared by map overlays: attaching to a MapLayout, measuring and laying out, showing and
 * hiding, pinning at a map coordinate, and following map clicks, scrolls, zoom and floor changes.
 */
package com.obrilix.overflot;

import android.graphics.PointF;

import com.miritra.draw.MapLayout;

public interface IMapfloatView {

	public void addToMap();

	public void initOverlay();

	public void onmeasure();

	public void moveOverlayTo();

	public void hideOverlay();

	public void showOverlay();

	public void OnMapClick(PointF pF);

	public void OnMapScroll(float distanceX, float distanceY);

	public void zoom();

	public void OnMapchange(String dbfile, String floor);

	public boolean isVisible();

	public void setmaplayout(MapLayout maplayout);

	public void overlayScrollByDistance(float distanceX, float distanceY) ;
	
	public void pinAtMapWithMapCoord(PointF pointF) ;
}
