/*
 * Robolectric tests that check PolygonTool, CusGestureParser and DrawView against small hand-built
 * inputs. PolygonTool is tested on point-in-polygon, path parsing and writing, and shop lookup;
 * the parser is tested on touch sequences. The gesture helper feeds MotionEvents into a fresh
 * parser whose callback records each call as a string, so a whole sequence is compared as one
 * list. The zoom test starts MapActivity on the "mall" map through MapFiles and works on the
 * DrawView found inside the MapPlugin1 view.
 */
package com.miritra.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.lz.extra.MapActivity;
import com.lz.extra.MapFiles;
import com.lz.extra.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the map screen rests on: hit testing, gesture decisions and zoom limits. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
	/**
	 * Path format: "x,y" pairs joined by ";", closed by repeating the first point; here a 10 by 10
	 * square at the origin.
	 */
	static final String SQUARE = "0,0;10,0;10,10;0,10;0,0";

	@Test
	public void pointInPolygonAndItsPathFormat() {
		List<PointF> square = PolygonTool.parsePoints(SQUARE);
		assertTrue(PolygonTool.pointInPolygon(new PointF(5, 5), square));
		assertFalse(PolygonTool.pointInPolygon(new PointF(15, 5), square));
		// One unit below the bottom edge, so just outside.
		assertFalse(PolygonTool.pointInPolygon(new PointF(5, -1), square));
		// level with a horizontal edge, or with a vertex two edges share
		assertFalse(PolygonTool.pointInPolygon(new PointF(-5, 0), square));
		assertFalse(PolygonTool.pointInPolygon(new PointF(-5, 10), square));
		// A notch cut into the right side with its tip at (5,5): (8,4) lies in the notch and is
		// outside, while (2,5) is level with the tip yet inside.
		List<PointF> vee = PolygonTool.parsePoints("0,0;10,0;5,5;10,10;0,10;0,0");
		assertFalse(PolygonTool.pointInPolygon(new PointF(8, 4), vee));
		assertTrue(PolygonTool.pointInPolygon(new PointF(2, 4), vee));
		assertTrue(PolygonTool.pointInPolygon(new PointF(2, 5), vee));
		// A null polygon yields false instead of throwing.
		assertFalse(PolygonTool.pointInPolygon(new PointF(1, 1), null));

		// Coordinates are written as floats, so 0 becomes "0.0", and parsing the written string
		// gives back an equal list.
		assertEquals("0.0,0.0;10.0,0.0;10.0,10.0;0.0,10.0;0.0,0.0", PolygonTool.convertPointsToStr(square));
		assertEquals(square, PolygonTool.parsePoints(PolygonTool.convertPointsToStr(square)));
		assertEquals("", PolygonTool.convertPointsToStr(new ArrayList<PointF>()));
		assertNull(PolygonTool.parsePoints(null));
	}

	@Test
	public void onlyShopsAndFacilitiesAreHit() {
		List<Map<String, Object>> shapes = new ArrayList<Map<String, Object>>();
		for (String kind : new String[] { "Floor", "Facilities" }) {
			Map<String, Object> shape = new java.util.HashMap<String, Object>();
			shape.put(DrawView.TEXT_KEY, kind);
			shape.put(DrawView.PATH_KEY, SQUARE);
			shape.put(DrawView.SPOT_ID_KEY, kind + "-id");
			shapes.add(shape);
		}
		// Both shapes contain (5,5), but only the one whose text is "Facilities" is returned, by
		// its SPOT_ID_KEY value.
		assertEquals("Facilities-id", PolygonTool.getClickedShopInMap(shapes, new PointF(5, 5)));
		assertNull(PolygonTool.getClickedShopInMap(shapes, new PointF(50, 5)));
	}

	/**
	 * Records every callback in arrival order; a rotation keeps only its angle.
	 */
	static class Calls implements CusGestureParser.IGestureCallBackHelper {
		List<String> calls = new ArrayList<String>();

		public void OnTouch(float x, float y) {
			calls.add("touch " + x + "," + y);
		}

		public void OnZoom(float scale, float x, float y, boolean isUp) {
			calls.add("zoom " + scale + " at " + x + "," + y + (isUp ? " up" : ""));
		}

		public void OnScroll(float x, float y) {
			calls.add("scroll " + x + "," + y);
		}

		public void onRotate(float rotation, float x, float y) {
			calls.add("rotate " + rotation);
		}

		public void onPointsDown(float x, float y) {
			calls.add("points " + x + "," + y);
		}
	}

	static List<String> gesture(MotionEvent... events) {
		CusGestureParser parser = new CusGestureParser();
		Calls calls = new Calls();
		parser.registerGestureListener(calls);
		for (MotionEvent event : events)
			parser.onTouchEvent(event);
		return calls.calls;
	}

	static MotionEvent one(int action, float x, float y) {
		// A single-pointer event at time 0 with no meta state.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	static MotionEvent two(int action, float x0, float y0, float x1, float y1) {
		return MapFiles.twoFingers(0, action, x0, y0, x1, y1);
	}

	@Test
	public void gesturesAreToldApartByDistance() {
		// a wobble of up to 9 px is still a tap, reported where the finger went down
		assertEquals(List.of("touch 10.0,10.0"),
				gesture(one(MotionEvent.ACTION_DOWN, 10, 10), one(MotionEvent.ACTION_MOVE, 19, 1), one(MotionEvent.ACTION_UP, 19, 1)));
		// past 9 px it is a drag, in steps of previous minus current, and no tap
		assertEquals(List.of("scroll -10.0,0.0", "scroll -5.0,-2.0"),
				gesture(one(MotionEvent.ACTION_DOWN, 10, 10), one(MotionEvent.ACTION_MOVE, 20, 10),
						one(MotionEvent.ACTION_MOVE, 25, 12), one(MotionEvent.ACTION_UP, 25, 12)));
		// a pinch zooms by the ratio of finger spacing about the first midpoint; 2 px or less is ignored
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The pointer index 1 is shifted into the action bits, so these events are the second
		// finger going down and up.
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Spacing starts at 100 with midpoint (0,50); moving to 101 changes it by 1 and is
		// ignored; 200 gives 200 / 100 = 2; lifting the finger repeats that factor with isUp set.
		assertEquals(List.of("points 0.0,50.0", "zoom 2.0 at 0.0,50.0", "zoom 2.0 at 0.0,50.0 up"),
				gesture(one(MotionEvent.ACTION_DOWN, 0, 0), two(pointerDown, 0, 0, 0, 100),
						two(MotionEvent.ACTION_MOVE, 0, 0, 0, 101), two(MotionEvent.ACTION_MOVE, 0, 0, 0, 200),
						two(pointerUp, 0, 0, 0, 200), one(MotionEvent.ACTION_UP, 0, 0)));
	}

	@Test
	public void zoomStaysBetweenTheFittedScaleAndFiveTimesIt() throws Exception {
		MapActivity activity = MapFiles.start("mall").get();
		// The DrawView is searched for inside the MapPlugin1 view.
		DrawView view = MapFiles.find(activity.findViewById(R.id.MapPlugin1), DrawView.class);
		float base = view.getScale();
		view.zoom(2, 0, 0, false);
		// A zoom that is not final multiplies the fitted scale, and getRelativeScale reports that
		// factor: 2 * base / 2 = base.
		assertEquals(base, view.getScale() / view.getRelativeScale(), 1e-6);
		assertEquals(2 * base, view.getScale(), 1e-6);
		view.zoom(2, 0, 0, true);
		assertEquals(2 * base, view.getScale(), 1e-6);
		// A factor of 3 leaves the scale unchanged at 2 * base.
		view.zoom(3, 0, 0, true);
		assertEquals(2 * base, view.getScale(), 1e-6);
		// A factor of 0.1 would go below the fitted scale, and the scale ends at base.
		view.zoom(0.1f, 0, 0, true);
		assertEquals(base, view.getScale(), 1e-6);
		// a floor loaded with scale 0 keeps the current scale
		view.zoom(2, 0, 0, true);
		view.changedbmap("mall", "Floor2", 0);
		assertEquals(2 * base, view.getScale(), 1e-6);
	}
}
