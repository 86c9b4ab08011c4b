/*
 * Shows a fixed list of six self-help topics under a "Self Help Tools" title and opens SocialMedia
 * with a site key for the tapped topic. onCreate builds the list rows from listItems and binds
 * them through a SimpleAdapter. It also starts a background load of the logo whose URL is stored
 * under "logourl". The click handler maps each list position to its own site key, so the order of
 * listItems and the position branches must stay in step. The back button finishes the screen,
 * while the hardware back key is swallowed.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Calculator extends Activity {

    SharedPreferences prefs;
    ImageView companyLogo;
    HomeScreen homeScreen;
    TextView nameTitle;
    Button urgentNum,backButton;
    ArrayList<HashMap<String, String>> values;
    ArrayList<String> listItems;
    ListView getHelpOptions;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        homeScreen = new HomeScreen();
        final String logoUrl = prefs.getString("logourl", "");
        companyLogo = (ImageView) findViewById(R.id.logoImage);
        urgentNum = (Button)findViewById(R.id.urgentNumButton);
        // The logo loads off the UI thread, and the view stays empty until onPostExecute sets the
        // result, which is null when the download or decode fails.
        new setLogoImage(companyLogo).execute(logoUrl);

        getHelpOptions = (ListView)findViewById(R.id.getHelpOptions);
        nameTitle = (TextView)findViewById(R.id.nameTitle);
        nameTitle.setText("Self Help Tools");

        Typeface tf = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
        nameTitle.setTypeface(tf);
        nameTitle.setTextSize(20);
        listItems = new ArrayList<String>();
        listItems.add("Anxiety");
        listItems.add("Alcohol Problems - Male");
        listItems.add("Alcohol Problems - Female");
        listItems.add("Depression");
        listItems.add("Happiness");
        listItems.add("Problem Gambling");
        backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		// Each row is a one-key map whose "title" entry the adapter below copies into
		// R.id.slistTitle; index 3, for example, gives {title=Depression}.
		values = new ArrayList<HashMap<String, String>>();
        
        for (int i=0; i< listItems.size(); i++) {
        	HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", listItems.get(i));
			values.add(map);
		}
        
        SimpleAdapter adapter = new SimpleAdapter(this, values,
				R.layout.simple_listlayout, new String[] { "title" },
				new int[] { R.id.slistTitle });
        getHelpOptions.setAdapter(adapter);
        getHelpOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // pos is the row index in values, which mirrors listItems, so tapping "Depression"
                // (pos 3) sends site "Depression". Every branch passes the same title extra, and a
                // position outside 0 to 5 starts nothing.
                if (pos == 0) {
                    Intent intent = new Intent(v.getContext(), SocialMedia.class);
                    intent.putExtra("site", "Anxiety");
                    intent.putExtra("title", "Self Help Tools");
                    startActivity(intent);
                }

                if (pos == 1) {
                    Intent intent = new Intent(v.getContext(), SocialMedia.class);
                    intent.putExtra("site", "AlcoholMale");
                    intent.putExtra("title", "Self Help Tools");
                    startActivity(intent);
                }

                if (pos == 2) {
                    Intent intent = new Intent(v.getContext(), SocialMedia.class);
                    // SocialMedia receives the site string exactly as written here.
                    intent.putExtra("site", "AlcholFemale");
                    intent.putExtra("title", "Self Help Tools");
                    startActivity(intent);

                }
                if (pos == 3) {
                    Intent intent = new Intent(v.getContext(), SocialMedia.class);
                    intent.putExtra("site", "Depression");
                    intent.putExtra("title", "Self Help Tools");
                    startActivity(intent);
                }
                if (pos == 4) {
                    Intent intent = new Intent(v.getContext(), SocialMedia.class);
                    intent.putExtra("site", "Happiness");
                    intent.putExtra("title", "Self Help Tools");
                    startActivity(intent);
                }
                if (pos == 5) {
                    Intent intent = new Intent(v.getContext(), SocialMedia.class);
                    intent.putExtra("site", "ProblemGambling");
                    intent.putExtra("title", "Self Help Tools");
                    startActivity(intent);
                }

            }
        });

	}
	
	/**
	 * Fetches a Bitmap from the single URL passed to execute and hands it to the ImageView given
	 * at construction.
	 */
	private class setLogoImage extends AsyncTask<String, Void, Bitmap> {

		  private ImageView imv;

		  public setLogoImage(ImageView imv) {
		    this.imv = imv;
		  }

		  protected Bitmap doInBackground(String... s) {
		    Bitmap myBitmap = null;
		    try {
		      // Only s[0] is used. A malformed URL or a read error is printed and leaves myBitmap
		      // null, and decodeStream also yields null for bytes it cannot decode.
		      URL newurl = new URL(s[0]);
		      InputStream in = (InputStream) newurl.getContent();
		      myBitmap = BitmapFactory.decodeStream(in);
		      in.close();
		    } catch (MalformedURLException e) {
		      e.printStackTrace();
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
		    return myBitmap;
		  }

		  /**
		   * Runs on the UI thread, so the view can be touched here; a null bitmap leaves no image
		   * shown.
		   */
		  protected void onPostExecute(Bitmap bm) {
		    imv.setImageBitmap(bm);
		  }
	}
	@Override
	public void onBackPressed() {
		// the back key does nothing on this screen
	}
}
