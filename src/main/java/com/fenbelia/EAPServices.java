/*
 * Lists the organization's services and opens a detail screen for the one tapped. onCreate starts
 * two background tasks: one downloads the logo from the "logourl" setting, and the other fetches
 * the service list for the stored organization, client type and group. When the list task
 * finishes, it replaces services and binds the ListView, so the click listener reads rows from the
 * same list the adapter shows.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Services tab: the organization's services; a tap opens the service's detail screen.
 */
public class EAPServices extends Activity {
	// Set by the detail screens when they return here.
	static Boolean showLoading = true;
	ListView serviceList;
	ImageView companyLogo;
	TextView nameTitle;
	SharedPreferences prefs;
	HomeScreen homeScreen;
	ArrayList<HashMap<String, String>> services;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eapservices);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only GetDomElement and getValue are called on this object, and neither uses the
		// activity's own state.
		homeScreen = new HomeScreen();
		companyLogo = (ImageView) findViewById(R.id.logoImage);
		new setLogoImage(companyLogo).execute(prefs.getString("logourl", ""));
		nameTitle = (TextView) findViewById(R.id.nameTitle);
		nameTitle.setText("Services");
		Typeface tf = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		nameTitle.setTypeface(tf);
		nameTitle.setTextSize(20);

		// Stays empty until getServices finishes; no adapter is set before then, so no row can be
		// tapped while the list is unfilled.
		services = new ArrayList<HashMap<String, String>>();
		serviceList = (ListView) findViewById(R.id.serviceList);
		serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes services, the same list the adapter was given, so row 2 opens
				// the third parsed topic.
				HashMap<String, String> service = services.get(position);
				Intent intent = new Intent(view.getContext(), ServicesDetailView.class);
				intent.putExtra("title", service.get("title"));
				intent.putExtra("content", service.get("content"));
				intent.putExtra("number", service.get("number"));
				// The parsed key is the lowercase "topurl", but it is passed under the extra name
				// "topURL".
				intent.putExtra("topURL", service.get("topurl"));
				intent.putExtra("backPage", "Services");
				startActivity(intent);
			}
		});
		// Setting values are pasted into the query as stored; a missing setting gives an empty
		// parameter such as "groupId=".
		new getServices().execute("https://mobile.service.example/Service.asmx/GetServices?orgid=" + prefs.getString("orgId", "")
				+ "&clientType=" + prefs.getString("clientType", "") + "&groupId=" + prefs.getString("groupId", ""));
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen, as on the other tabs.
	}

	/** Fetches the services and lists their titles. */
	private class getServices extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... url) {
			// A failed request leaves xml null; GetDomElement then returns an empty document, so
			// no topic is found and the list is shown empty.
			String xml = null;
			try {
				xml = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url[0])).getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			NodeList topics = homeScreen.GetDomElement(xml).getElementsByTagName("topic");
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < topics.getLength(); i++) {
				Element e = (Element) topics.item(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// Each topic becomes one map with these four keys, and getValue puts "" for any
				// child the topic lacks.
				for (String key : new String[] { "title", "content", "number", "topurl" }) {
					map.put(key, homeScreen.getValue(e, key));
				}
				list.add(map);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
			// Runs on the UI thread, so replacing the field here cannot race the click listener.
			services = list;
			serviceList.setAdapter(new SimpleAdapter(EAPServices.this, services, R.layout.simple_listlayout,
					new String[] { "title" }, new int[] { R.id.slistTitle }));
		}
	}

	private class setLogoImage extends AsyncTask<String, Void, Bitmap> {
		private ImageView imv;

		public setLogoImage(ImageView imv) {
			this.imv = imv;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				// An empty "logourl" gives a malformed URL, which is an IOException, so the task
				// yields null.
				InputStream in = (InputStream) new URL(urls[0]).getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap leaves the view with no image.
			imv.setImageBitmap(result);
		}
	}
}
