/*
 * Shows the terms-of-use screen. onCreate inflates the layout, styles the header with a bundled
 * bold font, and loads the terms from a raw resource into a TextView that scrolls itself. The back
 * button finishes the activity. A nested AsyncTask can download a bitmap from a URL off the UI
 * thread and hand it to an ImageView once it is done.
 */
package com.fenbelia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class TermsOfUse extends Activity{
	ImageView companyLogo;
	TextView termsText;
	TextView nameTitle;
    Button backButton;


			
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use);
		PreferenceManager.getDefaultSharedPreferences(this).getString("logourl", "");
		
		companyLogo = (ImageView)findViewById(R.id.logoImage);

		nameTitle = (TextView)findViewById(R.id.nameTitle);
		nameTitle.setText("Terms of Use");

		Typeface typeFace = Typeface.createFromAsset(getAssets(),"LucidaGrandeBold.ttf");
		nameTitle.setTypeface(typeFace);
		nameTitle.setTextSize(20);

		termsText = (TextView)findViewById(R.id.termsText);
		// ScrollingMovementMethod lets the TextView scroll its own text, so the long terms
		// document fits the screen without an enclosing ScrollView.
		termsText.setMovementMethod(new ScrollingMovementMethod());
		termsText.setText(PrivacyPolicy.readRawTextFile(this, R.raw.termsandconditions_june_8_2012));

		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				finish();
			}
		});		
	}
	
	/**
	 * The target ImageView is captured at construction so that onPostExecute, which runs on the UI
	 * thread, knows where to put the decoded bitmap.
	 */
	private class setLogoImage extends AsyncTask<String, Void, Bitmap> {     
		private ImageView imv;
		
	    public setLogoImage(ImageView imv) {
	        this.imv = imv;
	    }
	    
		/**
		 * Only url[0] is read. A malformed URL or an I/O failure prints the stack trace and falls
		 * through to return null.
		 */
		protected Bitmap doInBackground(String... url) {
	        try {
	                    URL linkurl = new URL(url[0]);
	                    InputStream is = (InputStream)linkurl.getContent();
	                    Bitmap b = BitmapFactory.decodeStream(is);
	                    is.close();
	                    return b;
	            } catch (MalformedURLException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            return null;
	    }
	
	    protected void onPostExecute(Bitmap result) {
	        // After a failed download, result is null, and setImageBitmap(null) leaves the view
	        // with no image.
	        imv.setImageBitmap(result);     
	    }
	}
}
