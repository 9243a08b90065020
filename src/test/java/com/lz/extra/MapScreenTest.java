package com.lz.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.widget.TextView;

import com.miritra.draw.MapControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	@Test
	public void tapOnSpotShowsItsName() throws Exception {
		MapActivity activity = MapFiles.start("mall", "park").get();
		MapControler map = activity.findViewById(R.id.MapPlugin1);
		assertTrue(map.isSuccess());
		assertEquals("mall", map.getDbfile());
		assertEquals("Floor1", map.getFloor());
		PointF p = map.getScreenCoordinateFromMap(new PointF(750, 225));
		System.out.println("size " + map.getWidth() + "x" + map.getHeight() + " p " + p);
		MapFiles.tap(map, p.x, p.y);
		assertEquals("咖啡店", ((TextView) activity.findViewById(R.id.tv_overtitle)).getText().toString());
	}
}
