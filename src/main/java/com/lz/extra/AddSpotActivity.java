/*
 * Validates a new spot entered in the inherited detail form and writes it to two tables through
 * dbTool. onCreate turns the shared edit button into a submit button whose click runs addSpot.
 * addSpot inserts the draw record first and writes the info record only if that insert succeeds.
 */
package com.lz.extra;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**添加热点显示界面**/
public class AddSpotActivity extends SpotDetailBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreInfoLayout.setVisibility(View.GONE);
		if(modifyBtn != null){
			modifyBtn.setText("提交");
			modifyBtn.setOnClickListener(new View.OnClickListener() {
				
				// Any result other than -1 counts as success, so the toast reflects the info-table
				// insert or an earlier validation or draw-insert failure.
				public void onClick(View v) {
					long ans = addSpot();
					if(ans != -1){
						Toast.makeText(AddSpotActivity.this, "添加热点成功！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(AddSpotActivity.this, "添加热点失败！", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
	}
	/**
	 * @return 返回插入表中标识
	 */
	private long addSpot() {
		String display = DisplayET.getText().toString();
		// Name and company are the only required fields; an empty one focuses its field and
		// returns -1 before anything is written.
		if(display == null || display.equals("")){
			Toast.makeText(AddSpotActivity.this, "名称不能为空！", 1000).show();
			DisplayET.requestFocus();
			return -1;
		}//if
		String companyName = CompanyNameET.getText().toString();
		if(companyName == null || companyName.equals("")){
			Toast.makeText(AddSpotActivity.this, "公司不能为空！", 1000).show();
			CompanyNameET.requestFocus();
			return -1;
		}//if
		long t = -1;
		String spotUUID = spotId;
		String mapName = floor;
		String type = unitType.getText().toString();
		String address = AddressET.getText().toString();
		String phone = PhoneET.getText().toString();
		String email = EmailET.getText().toString();
		String openTime = OpeningTimeET.getText().toString();
		String coord_x = Coord_XET.getText().toString();
		String coord_y = Coord_YET.getText().toString();
		
		// An empty or non-numeric X or Y makes Float.parseFloat throw NumberFormatException here,
		// before any insert.
		String polygon = getDefaultPolygon(Float.parseFloat(coord_x),Float.parseFloat(coord_y));
		
		ContentValues drawValues = new ContentValues();
		drawValues.put("Type", "2");//热点
		drawValues.put("Path", polygon);//路径，多边形
		drawValues.put("RenderId", "-1");
		drawValues.put("Mapid", mapName);
		drawValues.put("SpotId", spotUUID);//就是spotId
		drawValues.put("Visible", "1");//显示
		drawValues.put("TextStr", "Shop");
		// A -1 from the draw insert stops here, so no info row is written for a spot without a
		// drawing.
		t = dbTool.addSpotToDraw(drawValues);
		if(t == -1){//添加失败
			return -1;
		}else{
			Log.i("lzp", t+"");
		}
		ContentValues infoValues = new ContentValues();
		infoValues.put("SpotID", spotUUID);
		infoValues.put("CompanyName", companyName);
		infoValues.put("BoothNum", spotNumET.getText().toString());
		infoValues.put("Display", display);
		infoValues.put("MapName", mapName);
		infoValues.put("Type", type);
		infoValues.put("Address", address);
		infoValues.put("Phone", phone);
		infoValues.put("Email", email);
		infoValues.put("OpeningTime", openTime);
		infoValues.put("Coord_X", coord_x);
		infoValues.put("Coord_Y", coord_y);
		infoValues.put("polygon", polygon);
		infoValues.put("Removed", "3");
		infoValues.put("UnitTypeID", unitTypeID);
		t = dbTool.addSpotToInfoTable(infoValues);
		Log.i("lzp", t+"");
		
		// The addCoord2Outdoor call does not change the returned value, which is the info-table
		// insert result.
		if(dbTool.isOutdoor()){
			dbTool.addCoord2Outdoor(spotUUID);
		}
		return t;
	}
	/**
	 * Builds a closed 5x5 square around (x,y), repeating the first corner; (10,20) gives
	 * 7.5,17.5;12.5,17.5;12.5,22.5;7.5,22.5;7.5,17.5; with a trailing semicolon.
	 */
	private String getDefaultPolygon(float x,float y){
		float pWidth = 5.0f;
		float pHeight = 5.0f;
		float xStep = pWidth / 2.0f;
		float yStep = pHeight / 2.0f;
		StringBuilder sb = new StringBuilder();
		sb.append(x - xStep).append(",").append(y-yStep).append(";")
		.append(x + xStep).append(",").append(y-yStep).append(";")
		.append(x + xStep).append(",").append(y+yStep).append(";")
		.append(x - xStep).append(",").append(y+yStep).append(";")
		.append(x - xStep).append(",").append(y-yStep).append(";");
		return sb.toString();
	}
}
