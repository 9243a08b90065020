/*
 * Shows one spot's extra fields as a list and lets the user edit and save them. The spot id, its
 * unit type and the current XML come in as intent extras. Field definitions for the unit type come
 * from dbTool, and addContent2FieldList merges the stored values into them under "content" before
 * addAllInfoItems binds the list. Tapping a row opens a text, single-choice or multi-choice dialog
 * that writes into that row's map. The modify button serializes every non-empty value into a Unit
 * element and passes the XML to dbTool.updateMoreInfo.
 */
package com.lz.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.miritra.draw.DrawDBTool;
import com.miritra.utility.QUtility;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MoreInfoActivity extends Activity {

	Button modifyBtn;
	Button cancelBtn;
	ListView moreInfoLV;

	String spotId;
	String unitTypeId;
	String xmlContent;

	/**
	 * Each map is one field definition; this class reads Field, Name, ComboMode and ListSource and
	 * adds "content". The adapter shows this same list, so edits made in place appear after
	 * notifyDataSetChanged.
	 */
	List<Map<String, String>> fieldInfoList;
	DrawDBTool dbTool;

	SimpleAdapter simpleAdapter;

	/**
	 * Choice in the open single-choice dialog; -1 means nothing was picked.
	 */
	int index;
	/**
	 * List view of the last multi-choice dialog built, which its OK handler reads for checked
	 * positions.
	 */
	ListView multiChoiceLV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreinfo);

		modifyBtn = findViewById(R.id.SpotDetail_modify_btn);
		cancelBtn = findViewById(R.id.SpotDetail_cancel_btn);
		moreInfoLV = findViewById(R.id.moreinfo_main_listview);

		Intent intent = getIntent();
		spotId = intent.getStringExtra("spotId");
		unitTypeId = intent.getStringExtra("unitTypeId");
		xmlContent = intent.getStringExtra("xmlContent");
		dbTool = new DrawDBTool(this);

		// Contents must be merged before the adapter is built, because each row binds "content"
		// from these maps.
		fieldInfoList = dbTool.getPOITypeFields(unitTypeId);
		addContent2FieldList();
		addAllInfoItems();

		moreInfoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The position maps straight into fieldInfoList because the adapter was built over
				// this same list in the same order.
				final Map<String, String> map = fieldInfoList.get(position);
				String comboModeStr = map.get("ComboMode");
				// A missing or empty ComboMode is treated as mode 0, free text input.
				if (comboModeStr == null || "".equals(comboModeStr)) {
					comboModeStr = "0";
				}
				int comboMode = Integer.parseInt(comboModeStr);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (comboMode == 0) {
					final View v = inflater.inflate(R.layout.input, null);
					new AlertDialog.Builder(MoreInfoActivity.this)
							.setTitle("请输入内容")
							.setView(v)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											EditText contentET = v
													.findViewById(R.id.moreinfo_inout_content);
											String content = contentET
													.getText().toString();
											// Only OK stores the typed text; cancel leaves the
											// field's old content unchanged.
											fieldInfoList.get(position).put(
													"content", content);
											simpleAdapter
													.notifyDataSetChanged();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else if (comboMode == 1) {// single select
					// Reset on each open so a choice from an earlier dialog is not reused.
					index = -1;
					String ListSource = map.get("ListSource");
					// The pipe is escaped because split takes a regex; empty pieces are dropped,
					// so "A||B|" gives A and B.
					String[] tempArray = TextUtils.split(ListSource.trim(),
							"\\|");
					List<String> tempList = new ArrayList<String>();
					for (int i = 0; i < tempArray.length; i++) {
						if (!TextUtils.isEmpty(tempArray[i])) {
							tempList.add(tempArray[i]);
						}
					}
					final String[] array = new String[tempList.size()];
					for (int i = 0; i < tempList.size(); i++) {
						array[i] = tempList.get(i);
					}
					new AlertDialog.Builder(MoreInfoActivity.this)
							.setTitle("请选择")
							.setSingleChoiceItems(array, -1,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											index = which;
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String content = "";
											// OK pressed without a selection stores an empty
											// string, which clears the field.
											if (index >= 0 && index < array.length) {
												content = array[index];
											}
											fieldInfoList.get(position).put(
													"content", content);
											simpleAdapter
													.notifyDataSetChanged();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else if (comboMode == 2) {// multi select
					String ListSource = map.get("ListSource");
					String[] tempArray = TextUtils.split(ListSource.trim(),
							"\\|");
					List<String> tempList = new ArrayList<String>();
					for (int i = 0; i < tempArray.length; i++) {
						if (!TextUtils.isEmpty(tempArray[i])) {
							tempList.add(tempArray[i]);
						}
					}
					final String[] array = new String[tempList.size()];
					for (int i = 0; i < tempList.size(); i++) {
						array[i] = tempList.get(i);
					}
					// Every option starts unchecked, whatever the field's current content holds.
					boolean[] boolArray = new boolean[array.length];
					for (int i = 0; i < boolArray.length; i++) {
						boolArray[i] = false;
					}
					AlertDialog ad = new AlertDialog.Builder(
							MoreInfoActivity.this)
							.setTitle("请选择")
							.setMultiChoiceItems(
									array,
									boolArray,
									new DialogInterface.OnMultiChoiceClickListener() {

										// Nothing is tracked here; the dialog's list view keeps
										// the checked state that OK reads.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which, boolean isChecked) {

										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String content = "";
											// Picking A and C from A, B, C gives "A; C; ", with a
											// trailing separator.
											for (int i = 0; i < array.length; i++) {
												if (multiChoiceLV
														.getCheckedItemPositions()
														.get(i)) {
													content += multiChoiceLV
															.getAdapter()
															.getItem(i) + "; ";
												}
											}
											fieldInfoList.get(position).put(
													"content", content);
											simpleAdapter
													.notifyDataSetChanged();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					// create() is used instead of show() so the list view can be captured before
					// the dialog opens.
					multiChoiceLV = ad.getListView();
					ad.show();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringWriter stringWriter = new StringWriter();
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlSerializer xmlSerializer = factory.newSerializer();
					xmlSerializer.setOutput(stringWriter);
					// Each kept field becomes a child of Unit whose tag is the field's Field value
					// and whose text is its content.
					xmlSerializer.startTag(null, "Unit");
					for (int i = 0; i < fieldInfoList.size(); i++) {
						Map<String, String> map = fieldInfoList.get(i);
						String content = map.get("content");
						// Empty values and "false" in any letter case are left out of the XML.
						if (TextUtils.isEmpty(content)
								|| "false".equals(content.toLowerCase())) {
							continue;
						}
						String key = map.get("Field");
						xmlSerializer.startTag(null, key);
						xmlSerializer.text(content);
						xmlSerializer.endTag(null, key);
					}
					xmlSerializer.endTag(null, "Unit");
					xmlSerializer.endDocument();
				} catch (Exception e) {
					// The exception is only printed; the update below still runs with whatever
					// text the writer already holds.
					e.printStackTrace();
				}
				String xmlContent = stringWriter.toString();
				// update database
				int rows = dbTool.updateMoreInfo(spotId, xmlContent);
				// A positive row count means the spot's record was updated.
				if (rows > 0) {
					Toast.makeText(MoreInfoActivity.this, "更新更多信息成功！",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MoreInfoActivity.this, "未更新更多信息！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void addAllInfoItems() {
		// With no field definitions, no adapter is set and the list stays empty.
		if (fieldInfoList == null) {
			return;
		}
		simpleAdapter = new SimpleAdapter(this, fieldInfoList,
				R.layout.moreinfo_style, new String[] { "Name", "content" },
				new int[] { R.id.moreinfo_name_txt,
						R.id.moreinfo_content_edit });
		moreInfoLV.setAdapter(simpleAdapter);
	}

	public void addContent2FieldList() {
		// Every field gets a content entry, "" when the stored XML has no value for its Field key,
		// so the adapter and the save check always find one.
		Map<String, String> moreInfoMap = QUtility.getMoreInfoMap(xmlContent);
		for (int i = 0; i < fieldInfoList.size(); i++) {
			String field = fieldInfoList.get(i).get("Field");
			if (moreInfoMap.containsKey(field)) {
				fieldInfoList.get(i).put("content", moreInfoMap.get(field));
			} else {
				fieldInfoList.get(i).put("content", "");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database helper this activity opened in onCreate.
		dbTool.close();
		super.onDestroy();
	}

}
