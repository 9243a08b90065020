/*
 * Tests the search and facility buttons of the map screen on the mall map. For search, the map
 * screen asks for a result from SortListActivity; the test builds that activity from the captured
 * intent, picks an item, and hands its result intent back with receiveResult, which stands in for
 * the framework's return path. For facilities, the type list toggles its visibility, and a pick
 * shows icons through the map's popup array.
 */
package com.lz.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miritra.draw.MapControler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sortListView.SortListActivity;

/** Jobs 7 and 8: search and facilities. */
@RunWith(RobolectricTestRunner.class)
public class SearchFacilityTest {
	@Test
	public void searchListsSitesByNameAndAPickPinsAndCentresIt() throws Exception {
		MapActivity activity = MapFiles.start("mall").get();
		MapControler map = activity.findViewById(R.id.MapPlugin1);
		activity.findViewById(R.id.btn_mapsearch).performClick();
		// The shadow only records the request; nothing is launched until the test builds the
		// activity from this intent.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SortListActivity.class.getName(), request.intent.getComponent().getClassName());

		SortListActivity list = Robolectric.buildActivity(SortListActivity.class, request.intent).setup().get();
		ListView listView = MapFiles.find(list.getWindow().getDecorView(), ListView.class);
		List<Object> shown = new ArrayList<Object>();
		// Reads the items in the order the list shows them.
		for (int i = 0; i < listView.getCount(); i++)
			shown.add(listView.getItemAtPosition(i));
		// pinyin order: bo, chen, wu (屋 before 物), not code point order
		assertEquals(List.of("博文书店", "晨光咖啡", "屋顶花园", "物业", "物业", "物业"), shown);

		// Position 1 is the second name in the list above.
		listView.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("晨光咖啡", result.getStringExtra("itemName"));
		// extraData carries the site's map point as "x,y"; (750, 225) is the cafe spot that the
		// map tests tap.
		assertEquals("750,225", result.getStringExtra("extraData"));

		// After the result returns, the site must be pinned and centred in the map view, within
		// one pixel.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		MapFiles.idle();
		assertEquals("咖啡店", ((TextView) activity.findViewById(R.id.tv_overtitle)).getText().toString());
		assertTrue(activity.overlaypointer.isVisible());
		PointF site = map.getScreenCoordinateFromMap(new PointF(750, 225));
		assertEquals(map.getWidth() / 2, site.x, 1);
		assertEquals(map.getHeight() / 2, site.y, 1);
		assertEquals(site.x, activity.overlaypointer.getScreenCoord().x, 0.01);
	}

	@Test
	public void facilityButtonTogglesTypeListAndAPickShowsOneIconEach() throws Exception {
		MapActivity activity = MapFiles.start("mall").get();
		MapControler map = activity.findViewById(R.id.MapPlugin1);
		View button = activity.findViewById(R.id.btn_mapfacility);
		ListView types = activity.findViewById(R.id.lv_facilitys);
		button.performClick();
		assertEquals(View.VISIBLE, types.getVisibility());
		ListAdapter adapter = types.getAdapter();
		// mall has two facility types; "num" is each type's count as a string, and the "2" matches
		// the two icons shown after picking that type.
		assertEquals(2, adapter.getCount());
		assertEquals("卫生间", ((Map<?, ?>) adapter.getItem(0)).get("Type"));
		assertEquals("2", ((Map<?, ?>) adapter.getItem(0)).get("num"));
		assertEquals("电梯", ((Map<?, ?>) adapter.getItem(1)).get("Type"));

		// A pick hides the list as INVISIBLE and shows one icon per facility of the type.
		types.performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, types.getVisibility());
		assertTrue(map.overlayPopupViewArray.isVisible());
		assertEquals(2, map.overlayPopupViewArray.numOfPoint);

		// Each further click of the button flips the list between VISIBLE and INVISIBLE.
		button.performClick();
		assertEquals(View.VISIBLE, types.getVisibility());
		button.performClick();
		assertEquals(View.INVISIBLE, types.getVisibility());
	}
}
