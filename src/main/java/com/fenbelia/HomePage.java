/*
 * Builds the Home tab's menu from two parallel arrays, the labels and the screens they open, and
 * starts the matching screen when a row is tapped; back presses are ignored.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Home tab: Get Help, Contact Request and Self Help Tools, listed like More's rows.
 */
public class HomePage extends Activity {
	// Cleared by Settings when the company is reset.
	static ArrayList<HashMap<String, String>> deletedMessages, readMessages, storageArray;
	ListView getHelpOptions;
	TextView nameTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		nameTitle = (TextView) findViewById(R.id.nameTitle);
		nameTitle.setText("Home");
		Typeface tf = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		nameTitle.setTypeface(tf);
		nameTitle.setTextSize(20);

		String[] names = { "Get Help", "Contact Request", "Self Help Tools" };
		// Must keep the same order and length as names, because the tapped position indexes this
		// array: position 1, Contact Request, starts ContactRequest.
		final Class<?>[] screens = { LiveCounselorOption.class, ContactRequest.class, Calculator.class };
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		// Each label becomes a one-key map because SimpleAdapter binds its rows from maps.
		for (String name : names) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", name);
			menuItems.add(map);
		}
		getHelpOptions = (ListView) findViewById(R.id.getHelpOptions);
		// SimpleAdapter copies each map's "title" into the row's slistTitle view.
		getHelpOptions.setAdapter(new SimpleAdapter(this, menuItems, R.layout.simple_listlayout,
				new String[] { "title" }, new int[] { R.id.slistTitle }));
		getHelpOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				startActivity(new Intent(view.getContext(), screens[position]));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen, as on the other tabs.
	}
}
