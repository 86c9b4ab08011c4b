/*
 * Builds a list of the organization's Facebook, LinkedIn and Twitter pages, showing only those
 * whose setting holds a non-empty value. Tapping a row opens that page in SocialMedia, with the
 * setting name passed as the "site" extra.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the organization's social pages that are set; a tap opens the page in SocialMedia.
 */
public class Social extends Activity {
	TextView nameTitle;
	ListView socialList;
	Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		nameTitle = (TextView) findViewById(R.id.nameTitle);
		nameTitle.setText("Social");
		Typeface tf = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		nameTitle.setTypeface(tf);
		nameTitle.setTextSize(20);

		// Each row keeps the name of the setting that holds its page's address.
		String[] sites = { "Facebook", "Linkedin", "Twitter" };
		// Display labels, parallel to sites; they differ only in LinkedIn's capital I, because the
		// setting read is named "Linkedin".
		String[] names = { "Facebook", "LinkedIn", "Twitter" };
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < sites.length; i++) {
			// A missing setting and an empty one both read as "", so neither gets a row; with only
			// Twitter set, the list has one row.
			if (!"".equals(prefs.getString(sites[i], ""))) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", names[i]);
				map.put("site", sites[i]);
				rows.add(map);
			}
		}
		socialList = (ListView) findViewById(R.id.socialList);
		socialList.setAdapter(new SimpleAdapter(this, rows, R.layout.simple_listlayout,
				new String[] { "title" }, new int[] { R.id.slistTitle }));
		socialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(view.getContext(), SocialMedia.class);
				// position indexes rows, not sites: with Facebook unset, position 0 is LinkedIn,
				// so the row's own "site" value is passed rather than sites[position].
				intent.putExtra("site", rows.get(position).get("site"));
				// SocialMedia shows this extra as its title, so every page opened from here is
				// headed "Social".
				intent.putExtra("title", "Social");
				startActivity(intent);
			}
		});
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
