/*
 * Opens the inherited spot detail screen with its views disabled; the modify button, when present,
 * shows modifyBar and re-enables them.
 */
package com.lz.extra;

import android.os.Bundle;
import android.view.View;

public class SpotDetailActivity extends SpotDetailBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (modifyBtn != null) {
			modifyBtn.setText("修改");
			modifyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					modifyBar.setVisibility(View.VISIBLE);
					enableAllViews();
				}
			});
		}
		disableAllViews();
	}
}
