package com.fenbelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Menu screen with fixed rows, an optional Social row and an urgent-call button guarded by a
 * confirmation dialog.
 */
public class More extends Activity {
	
	ListView moreOptions;
	SharedPreferences prefs;
	HomeScreen parser;
	ImageView companyLogo;
	TextView nameTitle;
	String facebookURL, linkedinURL, twitterURL;
	Button urgentNum;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.more);
		 prefs = PreferenceManager.getDefaultSharedPreferences(More.this);
		 parser = new HomeScreen();
		 
		 // Two stores are checked: "EapId" in the private "fenbeLia" file and "eapid" in the
		 // default preferences. "100004" in either store wins over "100034". Any other value
		 // leaves the layout background unchanged.
		 SharedPreferences iPrefs = getSharedPreferences("fenbeLia",MODE_PRIVATE);
		 String iEapid = iPrefs.getString("EapId", "");
		 String eapid = prefs.getString("eapid", "");
		 
		 LinearLayout layout = (LinearLayout) findViewById(R.id.morecontroller);
		 if(iEapid.equals("100004") || eapid.equals("100004")) {
			 layout.setBackgroundResource(R.drawable.moreicon);
		 } else if(iEapid.equals("100034") || eapid.equals("100034")) {
			 layout.setBackgroundResource(R.drawable.moreeap);
		 }
		 
		 String logoURL = prefs.getString("logourl", "");
		 
		companyLogo = (ImageView) findViewById(R.id.logoImage); 
		urgentNum = (Button) findViewById(R.id.urgentNumButton);
		
 		// Runs asynchronously. An empty "logourl" cannot form a URL, so the task returns null and
 		// the logo stays empty.
 		new setLogoImage(companyLogo).execute(logoURL);
		 
		 moreOptions = (ListView) findViewById(R.id.moreOptions);
		 nameTitle = (TextView) findViewById(R.id.nameTitle);
		 nameTitle.setText("More");
		 Typeface tf = Typeface.createFromAsset(getAssets(),"LucidaGrandeBold.ttf");
		 nameTitle.setTypeface(tf);
		 nameTitle.setTextSize(20);
		 
		 facebookURL = prefs.getString("Facebook", "");
		 linkedinURL = prefs.getString("Linkedin", "");
		 twitterURL = prefs.getString("Twitter", "");
		 
		 ArrayList<String> names = new ArrayList<String>();
		 names.add("Settings");
		 names.add("Legal");
		 names.add("About");
		 names.add("Feedback");
		 
		 // Social is added only when at least one of the three social URLs is non-empty. It is
		 // then always the fifth row, at index 4.
		 if(!"".equals(facebookURL) || !"".equals(linkedinURL) || !"".equals(twitterURL)) {
			 names.add("Social");
		 }
		 
		 ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String,String>>();
		 for(int a = 0;a < names.size();a++) {
			 
			 /* Each row holds its display text under the "title" key. */
			 HashMap<String, String> map = new HashMap<String, String>();
			 map.put("title", names.get(a));
			 
			 menuItems.add(map);
			 
		 }
		 SimpleAdapter menuAdapter = new SimpleAdapter(this,menuItems, R.layout.simple_listlayout, new String[]{"title"}, new int[]{R.id.slistTitle});
		 moreOptions.setAdapter(menuAdapter);
		 moreOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
						// Positions follow the order of names above. Position 4 can only be
						// clicked when the Social row was added.
						if(position == 0) {
							Intent intent = new Intent(view.getContext(), Settings.class);
							startActivity(intent);
						}
						if(position == 1) {
							Intent intent = new Intent(view.getContext(), Legal.class);
							startActivity(intent);
						}
						if(position == 2) {
							Intent intent = new Intent(view.getContext(), About.class);
							startActivity(intent);
						}
						if(position == 3) {
							Intent intent = new Intent(view.getContext(), Feedback.class);
							startActivity(intent);
						}
						if(position == 4) {
							Intent intent = new Intent(view.getContext(), Social.class);
							startActivity(intent);
						}
				}
			 });
		 
		 urgentNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks before dialing. "No" only dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(More.this);
				builder.setTitle("Immediate Assistance");
				builder.setMessage("By calling this number, you will exit the application and connect with someone who can help. Would you like to proceed?");
				builder.setNegativeButton("No", null);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Usage is recorded before the dial attempt, so it is counted even when no
						// phone app handles the intent.
						parser.callTrackUsage("https://mobile.counselingapp.example/Service.asmx/TrackPhoneUse?orgId=" + prefs.getString("orgId", "") + "&groupId=" + prefs.getString("groupId", "") + "&clientTypeId=" + prefs.getString("clientType", "") + "&dataType=0&dataId=0");
						try {
							// ACTION_CALL places the call directly rather than opening the dialer.
							// An empty "phonenumber" gives a bare "tel:" URI.
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + prefs.getString("phonenumber", "")));
							startActivity(intent);
						} catch(ActivityNotFoundException e) {
							Toast.makeText(More.this, "There are no phone apps installed.", Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.show();
				}
		 
		 	});
		 
	 }
	 
	 /**
	  * Not calling super keeps the system Back key from finishing this activity.
	  */
	 @Override
	 public void onBackPressed() {
	     // Back navigation is disabled on this screen.
	 }
	 
	/**
	 * Fetches a bitmap from the first URL off the main thread and sets it on the given ImageView.
	 * A failed load sets null.
	 */
	private class setLogoImage extends AsyncTask<String, Void, Bitmap> {
			private ImageView imv;
			
			public setLogoImage(ImageView imv) {
				this.imv = imv;
			}
			
		    @Override
		    protected Bitmap doInBackground(String... urls) {
		        Bitmap bitmap = null;
		        try {
		          InputStream in = (InputStream) new URL(urls[0]).getContent();
		          bitmap = BitmapFactory.decodeStream(in);
		          in.close();
		        } catch (MalformedURLException e) {
		          e.printStackTrace();
		        } catch (IOException e) {
		          e.printStackTrace();
		        }
		        return bitmap;
		    }
		      
		    @Override
		    protected void onPostExecute(Bitmap result) {
		        imv.setImageBitmap(result);
		    }
	 }
}
