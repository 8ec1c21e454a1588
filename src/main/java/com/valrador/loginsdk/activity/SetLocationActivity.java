/*
 * Lists country names from a string array resource in a ListView. Item taps and the back area are
 * handled by separate listener classes that receive this activity. Each name is wrapped in a
 * one-entry map under the key "location", which SimpleAdapter binds to the row's location text
 * view. The list and the adapter are package-visible fields.
 */
package com.valrador.loginsdk.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.widget.BackView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetLocationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout2.lib_set_location);

		initViews();
	}

	BackView backView;
	ListView locationList;

	private void initViews() {
		backView = (BackView) findViewById(ResourceIds.Ids.backArea);
		locationList = (ListView) findViewById(ResourceIds.Ids.lvLocation);
		backView.setOnClickListener(new SetLocationBackListener(this));

		locations = new ArrayList<Map<String, String>>();
		String[] items = getResources().getStringArray(
				ResourceIds.Array2.lib_country);
		// An empty array gives an empty list and no rows.
		for (int i = 0; i < items.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("location", items[i]);
			locations.add(item);
		}
		// The "location" key and the location view id are paired by position, so each row's text
		// view shows one country name.
		adapter = new SimpleAdapter(this, locations,
				ResourceIds.Layout2.item_location, new String[] { "location" },
				new int[] { ResourceIds.Ids.location });
		locationList.setAdapter(adapter);
		locationList.setOnItemClickListener(new LocationItemClickListener(this));
	}

	BaseAdapter adapter;
	List<Map<String,String>> locations;

	@Override
	public void onRequestResult(int method, String json) {
	}
}
