package com.fenbelia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.liveperson.ChatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen offering the counselor contact options. The order of the rows fixes which action each
 * click position starts.
 */
public class LiveCounselorOption extends Activity {

	ListView counselorOptions;
	Button backButton;
	ImageView companyLogo;
	SharedPreferences prefs;
	TextView nameTitle;
	
 @Override
 public void onCreate(Bundle savedInstanceState) {
	 
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.livecounselor_option);
	 
	 prefs = PreferenceManager.getDefaultSharedPreferences(this);
	 prefs.getString("logourl", "");
	 
	 companyLogo = (ImageView) findViewById(R.id.logoImage);
	 counselorOptions = (ListView) findViewById(R.id.counselorOptions);
	 
	 // onItemClick treats position 0 as video call and position 1 as chat, so reordering or
	 // inserting names here must update those checks.
	 ArrayList<String> names = new ArrayList<String>();
	 names.add("Video Call");
	 names.add("Chat");
	 
	 nameTitle = (TextView) findViewById(R.id.nameTitle);
	 nameTitle.setText("Get Help");
	 Typeface tf = Typeface.createFromAsset(getAssets(),"LucidaGrandeBold.ttf");
	 nameTitle.setTypeface(tf);
	 nameTitle.setTextSize(20);
	 
	 ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String,String>>();
	 for(int a = 0;a < names.size();a++) {
		 
		 /* Each row holds its display text under the "title" key. */
		 HashMap<String, String> map = new HashMap<String, String>();
		 map.put("title", names.get(a));
		 
		 menuItems.add(map);
		 
	 }
	 SimpleAdapter menuAdapter = new SimpleAdapter(this,menuItems, R.layout.simple_listlayout, new String[]{"title"}, new int[]{R.id.slistTitle});
	 counselorOptions.setAdapter(menuAdapter);
	 counselorOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
			
				if(position == 0) {
					try {
						// If no activity handles this action, startActivity throws
						// ActivityNotFoundException, which is caught below to show a toast instead
						// of crashing.
						Intent i =new Intent("com.android.phone.videocall");
						i.putExtra("videocall", true);
						// An unset "videonumber" preference yields a bare "tel:" URI.
						i.setData(Uri.parse("tel:" + prefs.getString("videonumber", "")));
						startActivity(i);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(LiveCounselorOption.this, "No video call app available for use", Toast.LENGTH_LONG).show();
					}
				}
				
				if(position == 1) {
					Intent intent = new Intent(LiveCounselorOption.this, ChatActivity.class);
					startActivity(intent);
				}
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
 /**
  * Fetches a bitmap from the first URL off the main thread and sets it on the given ImageView. A
  * malformed URL or an I/O error gives a null bitmap, which clears the image.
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
