/*
 * Shows a three-row legal menu whose rows open PrivacyPolicy, TermsOfUse or Disclaimer, with a
 * background picked from the stored organization id and a back button that closes the screen. The
 * rows are built as one-key maps for a SimpleAdapter, and clicks are routed by row position.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Legal extends Activity{
	 ListView legalOptions;
	 Button backButton;
	 ImageView companyLogo;
	 TextView nameTitle;
	 
	 
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.legal);
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        prefs.getString("logourl", "");
	        companyLogo = (ImageView) findViewById(R.id.logoImage);
	        
	        // The organization id is read from two stores, the "fenbeLia" private preferences and
	        // the default preferences, and either one matching selects the background.
	        SharedPreferences preferences = getSharedPreferences("fenbeLia", MODE_PRIVATE);
			// The key is "EapId" in the private store and "eapid" in the default one; each
			// defaults to an empty string, which matches neither id.
			String eapId = preferences.getString("EapId", "");
			String sharedEAPId = prefs.getString("eapid", "");
	    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.legalcontroller);
	    	// Two specific ids each select a background drawable; any other id keeps the layout's
	    	// own background.
	    	if(eapId.equals("100004") || sharedEAPId.equals("100004")){
	    		linearLayout.setBackgroundResource(R.drawable.moreicon);
	    	}else if(eapId.equals("100034") || sharedEAPId.equals("100034")){
	    		linearLayout.setBackgroundResource(R.drawable.moreeap);
	    	}
	        legalOptions = (ListView) findViewById(R.id.legalOptions);
	        
	        // The order here fixes the positions the click handler checks: 0 for Privacy Policy, 1
	        // for Terms of Use, 2 for Disclaimer.
	        ArrayList<String> legalArray = new ArrayList<String>();
	        legalArray.add("Privacy Policy");
	        legalArray.add("Terms of Use");
	        legalArray.add("Disclaimer");
	        
	        nameTitle = (TextView) findViewById(R.id.nameTitle);
	        nameTitle.setText("Legal");
	        Typeface tface = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
			nameTitle.setTypeface(tface);
			nameTitle.setTextSize(20);
	        // Each title is stored under the "title" key, which the adapter maps to the slistTitle
	        // view of each row.
	        ArrayList<HashMap<String, String>> moreValues = new ArrayList<HashMap<String, String>>();
	        
			HashMap<String, String> map;
			for(int i = 0; i < legalArray.size(); i++){
				map = new HashMap<String, String>();
				map.put("title", legalArray.get(i));
				moreValues.add(map);
				
			}
			SimpleAdapter adapter = 
					new SimpleAdapter(this, moreValues, R.layout.simple_listlayout,
                            new String[] {"title"}, new int[] {R.id.slistTitle } );
			legalOptions.setAdapter(adapter);
			
			legalOptions.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View clickedView,
						int position, long id) {
					// This list has no header view, so position 0 is the first row; any other
					// position opens nothing.
					if(position == 0){
						Intent privacyPolicyActivity = new Intent(clickedView.getContext(), PrivacyPolicy.class);
						startActivity(privacyPolicyActivity);
					}
					if(position == 1){
						Intent tosActivity = new Intent(clickedView.getContext(), TermsOfUse.class);
						startActivity(tosActivity);
					}
					if(position == 2){
						Intent disclaimerActivity = new Intent(clickedView.getContext(), Disclaimer.class);
						startActivity(disclaimerActivity);
					}
					
				}
			});
			backButton = (Button) findViewById(R.id.backButton);
			
			backButton.setOnClickListener(new View.OnClickListener()
	        {   
	            @Override
	            public void onClick(View view)
	            {
	            	
	            	// Finishing the activity closes the legal menu.
	            	finish();    		
	            } 
	        });
	    }
		/**
		 * The same download-and-set steps as the Inbox logo task: it yields null on a bad URL or a
		 * read error and sets the result on the given view.
		 */
		private class setLogoImage extends AsyncTask< String, Void, Bitmap >{
	        private ImageView imv;
	        
	        public setLogoImage( ImageView imv ){
	            this.imv=imv;
	        }

	      		@Override
	      		protected Bitmap doInBackground( String... args ){
         	        try{
         	        			Bitmap bitmap;
         	                    URL url = new URL(args[0]);
         	                    InputStream in = (InputStream)url.getContent();
         	                    bitmap = BitmapFactory.decodeStream(in);
         	                    in.close();
         	                    return bitmap;
         	         }
         	         catch( MalformedURLException e ){
         	                e.printStackTrace();
         	         }
         	         catch( IOException e ){
         	                e.printStackTrace();
         	         }

         	         return null;
         	    }

         		@Override
         		protected void onPostExecute( Bitmap bitmap ){
         	        imv.setImageBitmap( bitmap );
         	    }
         	}
}
