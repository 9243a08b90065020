/*
 * Copies the SortModel list from the intent and sorts it with a Chinese collator. The names are
 * then shown in a ListView in the same order, so a tapped position indexes both lists.
 */
package sortListView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the SortModels given as "dataList", sorted by name (pinyin order for Chinese). A tap
 * returns the entry's "itemName" and "extraData" with RESULT_OK; back returns nothing.
 */
public class SortListActivity extends Activity {
	private List<SortModel> dataList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copying keeps the sort from changing the list held in the intent. A missing "dataList"
		// makes the ArrayList constructor throw.
		dataList = new ArrayList<SortModel>((List<SortModel>) getIntent().getSerializableExtra("dataList"));
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(dataList, new Comparator<SortModel>() {
			public int compare(SortModel a, SortModel b) {
				// String.valueOf turns a null name into "null", so the comparator never gets a
				// null.
				return collator.compare(String.valueOf(a.getName()), String.valueOf(b.getName()));
			}
		});
		List<String> names = new ArrayList<String>();
		for (SortModel model : dataList)
			names.add(model.getName());

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The result carries both the name and the extra info of the entry at the tapped
				// position.
				data.putExtra("itemName", dataList.get(position).getName());
				data.putExtra("extraData", dataList.get(position).getExtraInfo());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(listView);
	}
}
