package com.lz.extra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lz.map.StaticFactory;
import com.miritra.draw.DrawConstants;
import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapControler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The sample maps and the user's moves that the tests share. */
public class MapFiles {
	public static String folder() {
		return StaticFactory.getRootDir() + DrawConstants.DBFolder;
	}

	/** Writes the sample maps (test resources maps/NAME.sql) into the phone's map folder. */
	public static void install(Activity activity, String... names) throws IOException {
		for (String name : names) {
			DrawDBTool.setupDatabase(activity, folder(), name + ".db");
			SQLiteDatabase db = SQLiteDatabase.openDatabase(folder() + name + ".db", null, SQLiteDatabase.OPEN_READWRITE);
			try (InputStream in = MapFiles.class.getResourceAsStream("/maps/" + name + ".sql")) {
				String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
				for (String statement : sql.split(";\\s*\\n"))
					if (!statement.isBlank())
						db.execSQL(statement);
			}
			db.close();
		}
	}

	/** The first column of the first row of a query on the map file, null when no row. */
	public static String queryMap(String name, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(folder() + name + ".db", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	/** MapActivity, as the launcher starts it, on the given sample maps. */
	public static ActivityController<MapActivity> start(String... names) throws IOException {
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class);
		install(controller.get(), names);
		controller.setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the type under root, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger down and up at (x, y) of the view. */
	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A tap at the map point (x, y), in map coordinates; the screen point tapped. */
	public static PointF tapMap(MapControler map, float x, float y) {
		PointF p = map.getScreenCoordinateFromMap(new PointF(x, y));
		tap(map, p.x, p.y);
		return p;
	}

	/** Two fingers down at (x0, y0) and (x1, y1), moved to (toX0, toY0) and (toX1, toY1), then lifted. */
	public static void pinch(View view, float x0, float y0, float x1, float y1, float toX0, float toY0, float toX1, float toY1) {
		long t = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | second, x0, y0, x1, y1));
		view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, toX0, toY0, toX1, toY1));
		view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | second, toX0, toY0, toX1, toY1));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX0, toY0, 0));
		idle();
	}

	/** Two fingers at (x0, y0) and (x1, y1), pointer ids 0 and 1. */
	public static MotionEvent twoFingers(long t, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
