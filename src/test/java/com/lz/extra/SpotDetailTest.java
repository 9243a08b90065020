/*
 * Tests the activities reached from the map popup: spot detail with its edit, delete, type pick,
 * photo and more-info parts, and the add-spot screen. fromPopup starts MapActivity once per test
 * instance, taps a map point, presses a popup button and builds the activity from the captured
 * intent; later calls in the same test reuse that map and pass no file names. Saved values are
 * checked by reading the mall or park file directly through DrawDBTool or MapFiles.queryMap, not
 * through the UI. Results of child activities are handed back with receiveResult.
 */
package com.lz.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapControler;
import com.miritra.utility.QUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sortListView.SortListActivity;

/** Jobs 10 to 13: spot detail, photos, more info and adding a spot, reached from the popup. */
@RunWith(RobolectricTestRunner.class)
public class SpotDetailTest {
	/**
	 * Null until the first fromPopup call, unless a test starts the map itself to pick a spinner
	 * entry before going through the popup.
	 */
	MapActivity mapActivity;
	MapControler map;

	/** Starts the map, taps at the map point and presses the popup's button; the activity it opens. */
	<T extends Activity> T fromPopup(Class<T> type, float x, float y, int button, String... maps) throws Exception {
		// maps is used only on this first call; later calls in the same test keep the open map.
		if (mapActivity == null) {
			mapActivity = MapFiles.start(maps).get();
			map = mapActivity.findViewById(R.id.MapPlugin1);
		}
		MapFiles.tapMap(map, x, y);
		mapActivity.findViewById(button).performClick();
		// Takes the intent the button just started; if the button starts nothing, this is null and
		// the next line throws, failing the test.
		Intent intent = shadowOf(mapActivity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the spot's row from mall each time through a new DrawDBTool with no context, so values
	 * written by a commit are seen; the tests expect null once the spot is gone or was never
	 * added.
	 */
	static Map<String, String> spot(String id) {
		DrawDBTool tool = new DrawDBTool(null);
		tool.setDBName("mall");
		return tool.getSpotInfo(id);
	}

	@Test
	public void detailShowsSpotAndModifyCommitSavesIt() throws Exception {
		// (750, 225) is spot s101. The fields must be read-only until Modify is pressed.
		SpotDetailActivity detail = fromPopup(SpotDetailActivity.class, 750, 225, R.id.btn_spotdetail, "mall");
		assertEquals("s101", text(detail, R.id.spotid_text));
		assertEquals("咖啡店", text(detail, R.id.display_text));
		assertEquals("晨光咖啡", text(detail, R.id.company_text));
		assertEquals("餐饮", text(detail, R.id.unitType));
		assertEquals("4.5", text(detail, R.id.height_text));
		assertFalse(detail.findViewById(R.id.company_text).isEnabled());
		LinearLayout moreInfo = detail.findViewById(R.id.moreInfoLayout);
		// Each more-info entry becomes one row in moreInfoLayout; s101 has two.
		assertEquals(2, moreInfo.getChildCount());
		assertEquals("简介:", text(moreInfo.getChildAt(0), R.id.item_name_text));
		assertEquals("现磨咖啡", text(moreInfo.getChildAt(0), R.id.item_content_text));

		detail.findViewById(R.id.ModifyButton).performClick();
		assertTrue(detail.findViewById(R.id.company_text).isEnabled());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.modify_bar).getVisibility());
		type(detail, R.id.company_text, "暮色咖啡");
		// The commit writes to the file; the test then expects the new company name, "1" in
		// Removed and an unchanged Height.
		detail.findViewById(R.id.commit_button).performClick();
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("暮色咖啡", spot("s101").get("CompanyName"));
		assertEquals("1", spot("s101").get("Removed"));
		assertEquals("4.5", spot("s101").get("Height"));
		assertFalse(detail.findViewById(R.id.company_text).isEnabled());
	}

	/**
	 * Overload for rows inside moreInfoLayout, which are views, not activities.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void emptyNameOrCompanyIsRefusedAndCancelRestores() throws Exception {
		SpotDetailActivity detail = fromPopup(SpotDetailActivity.class, 750, 225, R.id.btn_spotdetail, "mall");
		detail.findViewById(R.id.ModifyButton).performClick();
		// An empty name is refused first; then, with a name, an empty company is refused, and the
		// stored Display stays as it was.
		type(detail, R.id.display_text, "");
		detail.findViewById(R.id.commit_button).performClick();
		assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.display_text, "新名");
		type(detail, R.id.company_text, "");
		detail.findViewById(R.id.commit_button).performClick();
		assertEquals("公司不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals("咖啡店", spot("s101").get("Display"));

		// Cancel must put back the stored values, hide the modify bar and leave the two more-info
		// rows.
		detail.findViewById(R.id.cancel_button).performClick();
		assertEquals("咖啡店", text(detail, R.id.display_text));
		assertEquals("晨光咖啡", text(detail, R.id.company_text));
		assertEquals(View.GONE, detail.findViewById(R.id.modify_bar).getVisibility());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.moreInfoLayout)).getChildCount());
	}

	@Test
	public void deleteAsksThenRemovesTheSpot() throws Exception {
		// (225, 750) is spot s102. The negative button must leave the activity open; the positive
		// one finishes it and removes the spot.
		SpotDetailActivity detail = fromPopup(SpotDetailActivity.class, 225, 750, R.id.btn_spotdetail, "mall");
		detail.findViewById(R.id.deleteButton).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MapFiles.idle();
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.deleteButton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapFiles.idle();
		assertTrue(detail.isFinishing());
		assertNull(spot("s102"));
		// COUNT(*) always returns one row, so queryMap gives "0" here, not null; every Draw row of
		// the spot must be gone.
		assertEquals("0", MapFiles.queryMap("mall", "SELECT COUNT(*) FROM Draw WHERE SpotId = 's102'"));
	}

	@Test
	public void typeButtonPicksAPoiTypeThatCommitSaves() throws Exception {
		SpotDetailActivity detail = fromPopup(SpotDetailActivity.class, 750, 225, R.id.btn_spotdetail, "mall");
		detail.findViewById(R.id.ModifyButton).performClick();
		detail.findViewById(R.id.btnChangeType).performClick();
		ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
		SortListActivity types = Robolectric.buildActivity(SortListActivity.class, request.intent).setup().get();
		ListView list = MapFiles.find(types.getWindow().getDecorView(), ListView.class);
		assertEquals(3, list.getCount());
		// Finds the item by its text, not a fixed position, so the test does not depend on the
		// list's order.
		int retail = 0;
		while (!"零售".equals(list.getItemAtPosition(retail)))
			retail++;
		list.performItemClick(null, retail, retail);
		shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
		assertEquals("零售", text(detail, R.id.unitType));
		detail.findViewById(R.id.commit_button).performClick();
		// The commit stores both the chosen type's id and its name.
		assertEquals("002", spot("s101").get("UnitTypeID"));
		assertEquals("零售", spot("s101").get("Type"));
	}

	/** The device's camera: writes a picture to the file it was given. */
	static void takePicture(Uri target) throws Exception {
		// Stands in for the camera app: writes a 2×2 JPEG with ImageIO to the path in
		// EXTRA_OUTPUT, so the file exists when the result arrives.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", new File(target.getPath()));
	}

	@Test
	public void photoGoesToTheCameraAndShowsInTheGallery() throws Exception {
		SpotDetailActivity detail = fromPopup(SpotDetailActivity.class, 750, 225, R.id.btn_spotdetail, "mall");
		detail.findViewById(R.id.take_photo).performClick();
		// External storage is not mounted in Robolectric's default state, so the first press only
		// toasts.
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		detail.findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file is named from the spot's name and ends in "_1".
		assertTrue(target.getPath().endsWith("/VMapBUPT/PlacePhotos/咖啡店A01_1.jpg"));
		takePicture(target);
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertEquals(1, ((Gallery) detail.findViewById(R.id.gallery1)).getAdapter().getCount());

		// a new spot's photo is named after the name typed so far
		AddSpotActivity add = fromPopup(AddSpotActivity.class, 300, 200, R.id.btn_addspot);
		// Reuses the open map; (300, 200) is on no spot, so the popup offers the add-spot button.
		type(add, R.id.display_text, "奶茶店");
		add.findViewById(R.id.take_photo).performClick();
		camera = shadowOf(add).getNextStartedActivityForResult();
		target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(target.getPath().endsWith("/VMapBUPT/PlacePhotos/奶茶店_1.jpg"));
		takePicture(target);
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertEquals(1, ((Gallery) add.findViewById(R.id.gallery1)).getAdapter().getCount());
	}

	@Test
	public void moreInfoEditsTextSingleAndMultiChoiceAndSavesXml() throws Exception {
		SpotDetailActivity detail = fromPopup(SpotDetailActivity.class, 750, 225, R.id.btn_spotdetail, "mall");
		detail.findViewById(R.id.btnMoreInfo).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The more-info screen lists three fields: a free text, a single choice and a multi
		// choice.
		MoreInfoActivity more = Robolectric.buildActivity(MoreInfoActivity.class, intent).setup().get();
		ListView fields = more.findViewById(R.id.moreinfo_main_listview);
		assertEquals(3, fields.getCount());
		assertEquals("现磨咖啡", ((Map<?, ?>) fields.getItemAtPosition(0)).get("content"));
		assertEquals("粤菜", ((Map<?, ?>) fields.getItemAtPosition(1)).get("content"));

		fields.performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.moreinfo_inout_content)).setText("手冲咖啡");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapFiles.idle();

		fields.performItemClick(null, 1, 1);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The single choice has three options; index 2 is picked.
		assertEquals(3, dialog.getListView().getCount());
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapFiles.idle();

		fields.performItemClick(null, 2, 2);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Options 0 and 2 are ticked; the saved value ends each picked option with "; ", as the
		// expected map shows.
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapFiles.idle();

		more.findViewById(R.id.SpotDetail_modify_btn).performClick();
		assertEquals("更新更多信息成功！", ShadowToast.getTextOfLatestToast());
		// The saved MoreInfo text is parsed with QUtility.getMoreInfoMap, so only the key/value
		// pairs are compared, not the layout of the text.
		assertEquals(Map.of("Intro", "手冲咖啡", "Cuisine", "湘菜", "Service", "WiFi; 外卖; "),
				QUtility.getMoreInfoMap(spot("s101").get("MoreInfo")));

		// Reopens detail from the same map; the new third field must now show as a row.
		SpotDetailActivity again = fromPopup(SpotDetailActivity.class, 750, 225, R.id.btn_spotdetail);
		LinearLayout lines = again.findViewById(R.id.moreInfoLayout);
		assertEquals(3, lines.getChildCount());
		assertEquals("服务:", text(lines.getChildAt(2), R.id.item_name_text));
		assertEquals("WiFi; 外卖; ", text(lines.getChildAt(2), R.id.item_content_text));
	}

	@Test
	public void addSpotWritesBothRowsAndTheSpotIsDrawnAfterAReload() throws Exception {
		AddSpotActivity add = fromPopup(AddSpotActivity.class, 300, 200, R.id.btn_addspot, "mall");
		String id = text(add, R.id.spotid_text);
		// The new spot's id is 36 characters long; the floor and x coordinate come from the tapped
		// point.
		assertEquals(36, id.length());
		assertEquals("Floor1", text(add, R.id.mapname_text));
		assertEquals(300, Float.parseFloat(text(add, R.id.coord_x_text)), 0.01);
		type(add, R.id.display_text, "奶茶店");
		// With no company the add fails, and nothing is written for the id.
		add.findViewById(R.id.ModifyButton).performClick();
		assertEquals("添加热点失败！", ShadowToast.getTextOfLatestToast());
		assertNull(spot(id));

		type(add, R.id.company_text, "甜心奶茶");
		add.findViewById(R.id.ModifyButton).performClick();
		assertEquals("添加热点成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("甜心奶茶", spot(id).get("CompanyName"));
		// The polygon is a 5 by 5 square around (300, 200): x and y run from 297.5 to 302.5, and
		// the first corner is repeated to close it.
		assertEquals("297.5,197.5;302.5,197.5;302.5,202.5;297.5,202.5;297.5,197.5;", spot(id).get("polygon"));
		// On an indoor floor no outdoor row is written, so queryMap finds no row and gives null.
		assertNull(MapFiles.queryMap("mall", "SELECT Coord_X FROM outdoor"));

		// the floor bar reloads the floor: the new spot is drawn and tapping it names it
		mapActivity.findViewById(R.id.btnDrager).performClick();
		MapFiles.idle();
		com.obrilix.activity.HorizontalListView floors = mapActivity.findViewById(R.id.hlvFloor);
		// Switching to the second floor and back makes Floor1 be drawn again from the file.
		floors.getChildAt(1).performClick();
		floors.getChildAt(0).performClick();
		MapFiles.idle();
		MapFiles.tapMap(map, 300, 200);
		assertEquals("奶茶店", text(mapActivity, R.id.tv_overtitle));
	}

	@Test
	public void addSpotOnTheOutdoorMapAlsoWritesItsCoordinates() throws Exception {
		// The map is started here so that park can be picked before fromPopup, which then reuses
		// it.
		mapActivity = MapFiles.start("mall", "park").get();
		map = mapActivity.findViewById(R.id.MapPlugin1);
		MapFiles.find(map, android.widget.Spinner.class).setSelection(1);
		MapFiles.idle();
		AddSpotActivity add = fromPopup(AddSpotActivity.class, 500, 500, R.id.btn_addspot);
		type(add, R.id.display_text, "售票亭");
		type(add, R.id.company_text, "公园管理处");
		add.findViewById(R.id.ModifyButton).performClick();
		String id = text(add, R.id.spotid_text);
		// On park the new spot also gets an outdoor row, whose Coord_X is the tapped map x, 500.
		assertEquals(500, Float.parseFloat(MapFiles.queryMap("park", "SELECT Coord_X FROM outdoor WHERE SpotID = ?", id)), 0.01);
	}
}
