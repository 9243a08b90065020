package com.lz.map;

/**
 * Receives DrawView's gestures and map changes: zoom, tap and scroll in screen coordinates.
 */
public interface ITouchCallBackHelper {
	public void OnZoom(float scale, float x, float y);

	public void OnTouch(float x, float y);

	public void OnScroll(float distanceX, float distanceY);

	public void OnMapChange(boolean isMapchanged);
}
