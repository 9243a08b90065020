/*
 * Turns a stream of MotionEvents into tap, pan, pinch-zoom, rotation and two-finger-down callbacks
 * on one registered listener. onTouchEvent is a state machine on mode. A first finger enters
 * PRINT. Moving more than 9 pixels on either axis promotes it to DRAG, and lifting while still in
 * PRINT reports a tap at the down point. A second finger switches to ZOOM and captures the start
 * spacing, angle and midpoint that later moves are compared against. Lifting any finger ends the
 * gesture, and with no listener the state still changes but nothing is reported.
 */
package com.miritra.draw;

import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

public class CusGestureParser {
	/**
	 * OnScroll receives the previous position minus the new one, so a finger moving right by 20
	 * pixels reports x = -20.
	 */
	public interface IGestureCallBackHelper{
		public void OnTouch(float x,float y);
		public void OnZoom(float scale,float x,float y, boolean isUp);
		public void OnScroll(float x,float y);
		public void onRotate(float rotation,float x,float y);
		public void onPointsDown(float x,float y);
	}
	String TAG = "CusGestureParser";
	IGestureCallBackHelper listener;
	/**
	 * In PRINT this is the down point; in DRAG it is the last position already reported to
	 * OnScroll.
	 */
	float x_down = 0;
	float y_down = 0;
	PointF start = new PointF();
	/**
	 * Set only when the second finger lands, so zoom and rotation pivot on that midpoint for the
	 * whole gesture.
	 */
	PointF mid = new PointF();
	/**
	 * Not updated on moves, so each OnZoom scale is relative to the gesture start: spacing 200
	 * growing to 300 reports 1.5.
	 */
	float oldDist = 1f;
	float oldRotation = 0;
	private static final int NONE = 0;
	private static final int PRINT = -1;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int ROTATE=3;
	private enum MODE {NONE,PRINT, DRAG, ZOOM,ROTATE};
	MODE mode = MODE.NONE;
	public void registerGestureListener(IGestureCallBackHelper listener){
		this.listener=listener;
	}
	/**
	 * Advanced only when a rotation is reported, so small turns add up until they pass
	 * rotationSensitivity.
	 */
	float preDegree  = 0;
	/**
	 * Degrees; scaleSensitivity below is in pixels of finger spacing.
	 */
	final float rotationSensitivity = 1.2f;
	final float scaleSensitivity = 2f;
	/**
	 * Always returns true so the view keeps receiving the rest of the gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer-index bits, so a second or later finger going up or down
		// matches the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 单指点下
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "ACTION_DOWN");
			mode = MODE.PRINT;
            x_down = event.getX();
			y_down = event.getY();
			break;
		// 多指点下
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.i(TAG, "ACTION_POINTER_DOWN");
			mode = MODE.ZOOM;
			oldDist = spacing(event);
			oldRotation = rotation(event);
			// Resetting the last reported angle makes the first rotation measure from this finger
			// placement.
			preDegree = oldRotation;
			midPoint(mid, event);
			if(listener!=null){
				listener.onPointsDown(mid.x, mid.y);
			}
			break;
		// 单指放开
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			if(mode == MODE.PRINT){
				Log.i(TAG, "ACTION_UP && mode == MODE.PRINT");
				if(listener!=null){
					listener.OnTouch(x_down, y_down);
				}
			}
			mode = MODE.NONE;
			break;
		// 多指放开
		case MotionEvent.ACTION_POINTER_UP:
			// Final zoom with isUp true; the spacing still counts the finger being lifted, because
			// it is in this event.
			if(mode == MODE.ZOOM&&listener!=null){
				float newDist = spacing(event);
				if (Math.abs(newDist  - oldDist) > scaleSensitivity  ) {
					float tmpScale = newDist / oldDist;
					listener.OnZoom(tmpScale,mid.x,mid.y, true);
				}
			}
			// The remaining finger then does nothing until a fresh ACTION_DOWN, because moves in
			// NONE are ignored.
			mode = MODE.NONE;	
			break;
		// 点下滑动
		case MotionEvent.ACTION_MOVE:
			Log.v("tag", "ACTION_MOVE");
			if (mode == MODE.ZOOM) {
				Log.i(TAG, "mode == ZOOM");
				// 缩放的同时处理旋转
				float newDist = spacing(event);
		        float curDegree = rotation(event);
		        float rotation = curDegree - preDegree;
				if(listener!=null){
					if (Math.abs(newDist  - oldDist) > scaleSensitivity  ) {
						float tmpScale = newDist / oldDist;
						listener.OnZoom(tmpScale,mid.x,mid.y, false);
					}
					if (Math.abs(curDegree - preDegree) > rotationSensitivity) {
						listener.onRotate(rotation, mid.x, mid.y);	
						preDegree = curDegree;
					}
					
					
				}
			} else if (mode == MODE.PRINT||mode == MODE.DRAG) {
				Log.v("tag", "mode == PRINT||mode == DRAG");
				// Once in DRAG, every move is reported, however small.
				if (Math.abs(x_down - event.getX()) > 9|| Math.abs(y_down - event.getY()) > 9 || mode == MODE.DRAG) {
					mode = MODE.DRAG;
					if (listener != null) {
						listener.OnScroll(x_down - event.getX(),
								y_down - event.getY());
					}
					// Moving the reference point makes each OnScroll an increment rather than a
					// total.
					x_down = event.getX();
					y_down = event.getY();
				}
			}
			break;
		}
		return true;
	}
	/**
	 * 两个触点距离
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between pointers 0 and 1, e.g. dx 3 and dy 4 give 5.
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两个触点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// atan2 returns -π..π, so the angle lies in -180..180 degrees; dx 0 and dy 10 give 90.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
}
