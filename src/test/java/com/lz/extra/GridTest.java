/*
 * Drives the grid editor through MapActivity under Robolectric, using the "mall" map file. Each
 * test starts the activity, checks the grid box and then uses the mode spinner, taps, dialogs and
 * the size bar. The tests read results from the grid's flagArray, the latest toast and the map
 * file's tables. The contour test calls ContourProcessor directly on small images.
 */
package com.lz.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapControler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 17: the grid editor, and the contour tracing and cell size rules under it. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
	MapActivity activity;
	MapControler map;
	GridView grid;

	void startWithGrid() throws Exception {
		activity = MapFiles.start("mall").get();
		map = activity.findViewById(R.id.MapPlugin1);
		// The grid exists only once the checkbox is clicked, so grid is read afterwards.
		activity.findViewById(R.id.cb_gridview).performClick();
		MapFiles.idle();
		grid = map.getGridView();
	}

	/** Taps the map point; the grid cell under it. */
	Point tapMap(float x, float y) {
		PointF p = MapFiles.tapMap(map, x, y);
		// Divides by the cell length to get the cell index. With cells of 30, a point at x 95 is
		// in column 3.
		return new Point((int) (p.x / grid.getCellLength()), (int) (p.y / grid.getCellLength()));
	}

	void mode(int position) {
		((Spinner) activity.findViewById(R.id.spinner_mode)).setSelection(position);
		MapFiles.idle();
	}

	/**
	 * Presses the positive button of the newest dialog; the writing mode asks for confirmation
	 * there.
	 */
	void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapFiles.idle();
	}

	int filledCells() {
		int n = 0;
		// Sums the flags; the tests only ever expect 0 or 1 in a cell.
		for (int[] column : grid.flagArray)
			for (int cell : column)
				n += cell;
		return n;
	}

	@Test
	public void checkboxShowsGridWithItsControlsAndUncheckingHidesThem() throws Exception {
		startWithGrid();
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid is expected to sit directly in the map's FrameLayout.
		assertTrue(grid.getParent() == MapFiles.find(map, android.widget.FrameLayout.class));
		for (int id : new int[] { R.id.tv_scale, R.id.liner_mode, R.id.seekbar_size })
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		activity.findViewById(R.id.cb_gridview).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		for (int id : new int[] { R.id.tv_scale, R.id.liner_mode, R.id.seekbar_size })
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
		activity.findViewById(R.id.cb_gridview).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	@Test
	public void selectFillsTheSpotsCellsModifyTogglesAndAdoptWritesTheOutline() throws Exception {
		startWithGrid();
		mode(1);
		// Choosing mode 1 before any spot is chosen only shows this toast.
		assertEquals("请选择对应的商铺再做修改", ShadowToast.getTextOfLatestToast());
		PointF shop = map.getScreenCoordinateFromMap(new PointF(750, 225));
		// The pinch spreads two fingers about the shop, zooming in on it before the grid is used.
		MapFiles.pinch(map, shop.x, shop.y - 50, shop.x, shop.y + 50, shop.x, shop.y - 100, shop.x, shop.y + 100);
		Point inside = tapMap(750, 225);
		assertEquals(1, grid.flagArray[inside.x][inside.y]);
		int selected = filledCells();
		// Eight cells left and eight down from the tapped cell is expected to be outside the spot.
		Point outside = new Point(inside.x - 8, inside.y + 8);
		assertEquals(0, grid.flagArray[outside.x][outside.y]);

		mode(1);
		float cell = grid.getCellLength();
		MapFiles.tap(map, (outside.x + 0.5f) * cell, (outside.y + 0.5f) * cell);
		assertEquals(1, grid.flagArray[outside.x][outside.y]);
		MapFiles.tap(map, (outside.x + 0.5f) * cell, (outside.y + 0.5f) * cell);
		assertEquals(0, grid.flagArray[outside.x][outside.y]);
		// Tapping a cell in mode 1 sets it and tapping again clears it, so the count returns to
		// what was selected.
		assertEquals(selected, filledCells());

		tapMap(750, 225);
		mode(2);
		String outline = grid.getOutLineStr();
		assertNotEquals("", outline);
		// The generated outline must be non-empty and must differ from the rectangle given here.
		assertNotEquals("550,50;950,50;950,400;550,400;550,50", outline);
		mode(3);
		confirm();
		assertEquals("s101更新Draw成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(outline, MapFiles.queryMap("mall", "SELECT polygon FROM InfoTable WHERE SpotID = 's101'"));
		// Writing stores the outline as the spot's polygon and as its Draw shape, sets Removed to
		// 8 and keeps the label at the tapped point.
		assertEquals("8", MapFiles.queryMap("mall", "SELECT Removed FROM InfoTable WHERE SpotID = 's101'"));
		assertEquals(outline, MapFiles.queryMap("mall", "SELECT Path FROM Draw WHERE SpotId = 's101' AND Type = 2"));
		assertEquals("750,225", MapFiles.queryMap("mall", "SELECT Path FROM Draw WHERE SpotId = 's101' AND Type = 3"));
	}

	@Test
	public void writingWithoutAnOutlineIsRefused() throws Exception {
		startWithGrid();
		tapMap(460, 100);
		mode(3);
		confirm();
		assertEquals("请先绘制并生成轮廓后再提交！", ShadowToast.getTextOfLatestToast());
		// A second point is expected to give a different refusal, one that also asks for a shop to
		// be chosen.
		tapMap(300, 200);
		mode(3);
		confirm();
		assertEquals("请先选择对应的商铺绘制并生成轮廓后再提交！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reloadDrawsASpotAddedSince() throws Exception {
		startWithGrid();
		ContentValues draw = new ContentValues();
		draw.put("Mapid", "Floor1");
		draw.put("Type", "2");
		draw.put("Path", "200,200;260,200;260,260;200,260;200,200");
		// When no Render row has this ID, DrawViewDataHelper draws the new shape with its default
		// paints.
		draw.put("RenderId", "-1");
		draw.put("SpotId", "n1");
		draw.put("Visible", "1");
		draw.put("TextStr", "Shop");
		DrawDBTool tool = new DrawDBTool(activity);
		tool.setDBName("mall");
		tool.addSpotToDraw(draw);
		assertTrue(!MapScreenTest.drawnSpots(map).contains("n1"));
		mode(4);
		// Only mode 4 reloads the floor, and the reload keeps Floor1 shown.
		assertTrue(MapScreenTest.drawnSpots(map).contains("n1"));
		assertEquals("Floor1", map.getFloor());
	}

	@Test
	public void sizeBarResizesCellsWithinTheirBounds() throws Exception {
		startWithGrid();
		SeekBar bar = activity.findViewById(R.id.seekbar_size);
		assertEquals(30, bar.getProgress());
		bar.setProgress(45);
		assertEquals(45, grid.getCellLength());
		bar.setProgress(10);
		// The test expects the cell length to stay between 20 and 60: progress 10 gives 20 and a
		// size of 80 gives 60.
		assertEquals(20, grid.getCellLength());
		grid.setGridSize(80);
		assertEquals(60, grid.getCellLength());
	}

	static List<String> trace(int[][] image) {
		ContourProcessor processor = new ContourProcessor();
		// Width is the length of a row and height is the number of rows, so image[row][column]
		// holds y and x.
		processor.TracingContour(image, image[0].length, image.length);
		List<String> points = new ArrayList<String>();
		for (Point p : processor.getPvLineTable())
			points.add(p.x + "," + p.y);
		return points;
	}

	@Test
	public void contourTracingGivesTheCornersOfTheShape() {
		assertEquals(List.of("1,1", "2,1", "2,2", "1,2", "1,1"),
				trace(new int[][] { { 0, 0, 0, 0 }, { 0, 1, 1, 0 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 } }));
		// Contour points are expected in tracing order, ending where they started; the corner at
		// 1,3 is expected twice.
		assertEquals(List.of("1,1", "3,1", "2,2", "1,3", "1,3", "1,2", "1,1"),
				trace(new int[][] { { 0, 0, 0, 0, 0 }, { 0, 1, 1, 1, 0 }, { 0, 1, 1, 0, 0 }, { 0, 1, 0, 0, 0 }, { 0, 0, 0, 0, 0 } }));
		// A single row of two cells gives just its two ends, and a single cell gives its own point
		// three times.
		assertEquals(List.of("1,1", "2,1", "1,1"), trace(new int[][] { { 0, 0, 0, 0 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 } }));
		assertEquals(List.of("1,1", "1,1", "1,1"), trace(new int[][] { { 0, 0, 0 }, { 0, 1, 0 }, { 0, 0, 0 } }));
	}
}
