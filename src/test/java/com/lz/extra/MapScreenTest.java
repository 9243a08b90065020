/*
 * Drives MapActivity under Robolectric against the sample maps that MapFiles installs, and checks
 * what the map screen draws and shows after a start, taps, a drag, a pinch, spinner and floor-bar
 * picks, popup buttons and the back key. Most tests call start(), which keeps the activity and its
 * map view in fields that the helpers below read. Each UI action is followed by MapFiles.idle(),
 * or goes through a MapFiles helper that idles, so work posted to the main looper has run before
 * any assertion reads a view. Map state is read through MapControler getters and the activity's
 * overlay fields.
 */
package com.lz.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.miritra.draw.DrawView;
import com.miritra.draw.MapControler;
import com.obrilix.activity.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 6, 9 and 18: the map screen. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	/**
	 * Set by start() or directly by a test; JUnit makes a new instance for each test, so nothing
	 * carries over between tests.
	 */
	MapActivity activity;
	/**
	 * tapMap and drawnSpots both need this set, so start() must run first.
	 */
	MapControler map;

	void start() throws Exception {
		// The order matters: the tests expect the first name to be the file opened at start, and
		// index 1 of the map spinner to be park.
		activity = MapFiles.start("mall", "park").get();
		map = activity.findViewById(R.id.MapPlugin1);
	}

	/**
	 * Takes map coordinates, not screen pixels; MapFiles converts them with the map's current
	 * scale and offset, so the same map point is hit even after a drag or zoom.
	 */
	void tapMap(float x, float y) {
		MapFiles.tapMap(map, x, y);
	}

	/**
	 * Collects the distinct spot ids in the order they first appear in the DrawView's shapeList;
	 * shapes with no spot id are skipped, and a spot drawn as several shapes counts once. The
	 * order matters because the tests compare against an ordered List.of.
	 */
	static List<String> drawnSpots(MapControler map) {
		List<String> spots = new ArrayList<String>();
		for (Map<String, Object> shape : MapFiles.find(map, DrawView.class).shapeList)
			if (shape.get(DrawView.SPOT_ID_KEY) != null && !spots.contains(shape.get(DrawView.SPOT_ID_KEY)))
				spots.add((String) shape.get(DrawView.SPOT_ID_KEY));
		return spots;
	}

	String popupTitle() {
		return ((TextView) activity.findViewById(R.id.tv_overtitle)).getText().toString();
	}

	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Right after start, mall's Floor1 is open with its six spots, the floor title's parent bar is
	 * shown, and the map spinner holds one entry per installed file, two here.
	 */
	@Test
	public void startDrawsFirstFloorOfFirstFileWithFloorBarAndMapSpinner() throws Exception {
		start();
		assertEquals("mall", map.getDbfile());
		assertEquals("Floor1", map.getFloor());
		assertEquals(List.of("s101", "s102", "s103", "f101", "f102", "f103"), drawnSpots(map));
		assertEquals("一层", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tvTitle).getParent()).getVisibility());
		assertEquals(2, MapFiles.find(map, Spinner.class).getCount());
	}

	@Test
	public void withoutMapFilesTheScreenAsksForThemAndStaysInert() {
		// No files are installed, so the activity starts on an empty map folder.
		activity = Robolectric.setupActivity(MapActivity.class);
		MapFiles.idle();
		// Only the prefix is compared, because the toast goes on with the folder path, which
		// depends on the runtime's root dir.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请将地图文件拷贝至手机目录："));
		activity.findViewById(R.id.btn_mapsearch).performClick();
		// The search button must start nothing while no map is open.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aFirstFileWithoutFloorsShowsNothingUntilAnotherFileIsPicked() throws Exception {
		// "blank" is listed first so it is the file opened at start; it has no floor, so getFloor
		// is null and the floor bar stays hidden.
		activity = MapFiles.start("blank", "mall").get();
		map = activity.findViewById(R.id.MapPlugin1);
		assertEquals("blank", map.getDbfile());
		assertNull(map.getFloor());
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.tvTitle).getParent()).getVisibility());
		// The tap and the button clicks only have to pass without an exception while no floor is
		// open, and the facility list must stay empty.
		MapFiles.tap(map, 100, 100);
		activity.findViewById(R.id.btn_mapsearch).performClick();
		activity.findViewById(R.id.btn_mapfacility).performClick();
		assertEquals(0, activity.facilityListView.getCount());
		// Index 1 is mall here, so picking it loads mall and draws the same six spots as a normal
		// start.
		MapFiles.find(map, Spinner.class).setSelection(1);
		MapFiles.idle();
		assertEquals(List.of("s101", "s102", "s103", "f101", "f102", "f103"), drawnSpots(map));
		assertEquals("阳光购物中心", activity.getTitle().toString());
	}

	@Test
	public void dragAndPinchMoveTheMapAndThePopupFollows() throws Exception {
		start();
		tapMap(750, 225);
		PointF before = map.getScreenCoordinateFromMap(new PointF(750, 225));
		long t = SystemClock.uptimeMillis();
		// Drag from (100, 300) to (60, 280): dx = -40 and dy = -20, so every map point's screen
		// position must move by exactly those amounts.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 280, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 280, 0));
		MapFiles.idle();
		PointF dragged = map.getScreenCoordinateFromMap(new PointF(750, 225));
		assertEquals(before.x - 40, dragged.x, 0.01);
		assertEquals(before.y - 20, dragged.y, 0.01);
		// The popup opened by the tap is anchored to the spot's screen point, so it must move with
		// the drag.
		assertEquals(dragged.x, activity.overlaylayout.getScreenCoord().x, 0.01);
		assertEquals(View.VISIBLE, activity.overlaylayout.layoutView.getVisibility());

		float scale = map.getScale();
		// The fingers start at y 200 and 300, a gap of 100, and end at y 100 and 400, a gap of
		// 300, so the scale must triple. Their midpoint (100, 250) stays put, so the map point
		// under it is taken before the pinch and must still be at (100, 250) afterwards.
		PointF pivot = map.getMapCoordinateFromScreen(new PointF(100, 250));
		MapFiles.pinch(map, 100, 200, 100, 300, 100, 100, 100, 400);
		assertEquals(scale * 3, map.getScale(), 0.001);
		// the point under the fingers stays under them after the lift
		assertEquals(100, map.getScreenCoordinateFromMap(pivot).x, 0.5);
		assertEquals(250, map.getScreenCoordinateFromMap(pivot).y, 0.5);
		PointF zoomed = map.getScreenCoordinateFromMap(new PointF(750, 225));
		// After the zoom, both the popup and the marker pointer must be re-anchored at the spot's
		// new screen point.
		assertEquals(zoomed.x, activity.overlaylayout.getScreenCoord().x, 0.01);
		assertEquals(zoomed.y, activity.overlaypointer.getScreenCoord().y, 0.01);
	}

	@Test
	public void floorBarPickDrawsThatFloor() throws Exception {
		start();
		// Opens the floor bar; the idle runs the work posted by the click before the bar's
		// children are read.
		activity.findViewById(R.id.btnDrager).performClick();
		HorizontalListView floors = activity.findViewById(R.id.hlvFloor);
		MapFiles.idle();
		// The second child is Floor2, which has three spots; both the title and the bar button
		// must show that floor's labels.
		floors.getChildAt(1).performClick();
		MapFiles.idle();
		assertEquals("Floor2", map.getFloor());
		assertEquals(List.of("s201", "s202", "f201"), drawnSpots(map));
		assertEquals("二层", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("F2", ((TextView) activity.findViewById(R.id.btnDrager)).getText().toString());
	}

	@Test
	public void mapSpinnerPickDrawsThatFileAndRetitles() throws Exception {
		start();
		// Index 1 is park; the test expects the activity title to become park's name and the floor
		// title bar to be hidden.
		MapFiles.find(map, Spinner.class).setSelection(1);
		MapFiles.idle();
		assertEquals("park", map.getDbfile());
		assertEquals(List.of("p1", "p2"), drawnSpots(map));
		assertEquals("滨河公园", activity.getTitle().toString());
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.tvTitle).getParent()).getVisibility());
	}

	@Test
	public void tapOnSpotPinsMarkerAndPopupWithItsNameAndButtons() throws Exception {
		start();
		// Three taps: (750, 225) is a spot that shows only the detail button, (825, 675) is a spot
		// that also shows the change-map button, and (300, 200) is on no spot, which gives a
		// fallback title and hides both buttons.
		tapMap(750, 225);
		assertEquals("咖啡店", popupTitle());
		assertTrue(activity.overlaypointer.isVisible());
		assertEquals(View.VISIBLE, visibility(R.id.btn_spotdetail));
		assertEquals(View.GONE, visibility(R.id.btn_changemap));

		tapMap(825, 675);
		assertEquals("花园", popupTitle());
		assertEquals(View.VISIBLE, visibility(R.id.btn_changemap));

		tapMap(300, 200);
		assertEquals("未定义地点", popupTitle());
		assertEquals(View.GONE, visibility(R.id.btn_spotdetail));
		assertEquals(View.GONE, visibility(R.id.btn_changemap));
	}

	@Test
	public void changeMapOpensTheSpotsOwnMapOrToastsWhenItIsGone() throws Exception {
		start();
		tapMap(825, 675);
		// The garden spot's change-map button must open park at Floor1.
		activity.findViewById(R.id.btn_changemap).performClick();
		MapFiles.idle();
		assertEquals("park", map.getDbfile());
		assertEquals("Floor1", map.getFloor());
		assertEquals("滨河公园", activity.getTitle().toString());

		Spinner files = MapFiles.find(map, Spinner.class);
		// Picking 1 and then 0 makes each step a real change, since a Spinner does not report a
		// selection equal to its current position, so mall is reloaded whatever index the
		// change-map step left selected.
		files.setSelection(1);
		MapFiles.idle();
		files.setSelection(0);
		MapFiles.idle();
		tapMap(825, 675);
		// With park.db deleted, the same button must only toast and leave mall open.
		assertTrue(new File(MapFiles.folder() + "park.db").delete());
		activity.findViewById(R.id.btn_changemap).performClick();
		assertEquals("没有地图哦！", ShadowToast.getTextOfLatestToast());
		assertEquals("mall", map.getDbfile());
	}

	@Test
	public void clearHidesMarkerPopupIconsAndList() throws Exception {
		start();
		// Opens all three overlays first: the tap shows the marker and popup, the facility pick
		// shows the icons, and the second button click reopens the type list.
		tapMap(750, 225);
		activity.findViewById(R.id.btn_mapfacility).performClick();
		activity.facilityListView.performItemClick(null, 0, 0);
		activity.findViewById(R.id.btn_mapfacility).performClick();
		assertTrue(map.overlayPopupViewArray.isVisible());
		activity.findViewById(R.id.btn_mapclear).performClick();
		assertFalse(activity.overlaypointer.isVisible());
		assertFalse(activity.overlaylayout.isVisible());
		assertFalse(map.overlayPopupViewArray.isVisible());
		// The type list is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, visibility(R.id.lv_facilitys));
	}

	@Test
	public void backOnceToastsAndAgainAfterTwoSecondsToastsAgain() throws Exception {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed, toasts and must not finish the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Clears the recorded toasts, so the check below can only pass if the second press toasts
		// again.
		ShadowToast.reset();
		// Waits real time, not the looper's clock; the test expects a gap over two seconds to
		// count the next press as a first press again.
		Thread.sleep(2100);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
	}
}
