package com.fenbelia;

import android.app.Activity;
import android.content.Context;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows the policy text bundled as a raw resource, with the logo and a back button.
 */
public class PrivacyPolicy extends Activity {

	Button backButton;
	ImageView companyLogo;
	TextView policyText;
	TextView nameTitle;
	
 @Override
 public void onCreate(Bundle savedInstanceState) {
	 
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.privacy_policy);
	 
	 String logoUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("logourl", "");
	 
	 companyLogo = (ImageView) findViewById(R.id.logoImage);
	 new setLogoImage(companyLogo).execute(logoUrl);
	 policyText = (TextView) findViewById(R.id.policyText);
	 
	 nameTitle = (TextView) findViewById(R.id.nameTitle);
	 nameTitle.setText("Privacy Policy");
	 Typeface tf = Typeface.createFromAsset(getAssets(),"LucidaGrandeBold.ttf");
	 nameTitle.setTypeface(tf);
	 nameTitle.setTextSize(20);
	 
	 policyText.setMovementMethod(new ScrollingMovementMethod());
	 // The file is read synchronously on the UI thread before the screen is shown.
	 policyText.setText(readRawTextFile(this, R.raw.appprivacypolicyjun82012));
	 
	 backButton = (Button) findViewById(R.id.backButton);
	 backButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		 
	 });
	 
 }
 
 /**
  * Reads the resource line by line and appends '\n' after each line. "\r\n" endings become "\n"
  * and non-empty output ends with a newline. It uses the default charset and returns null on a
  * read error.
  */
 public static String readRawTextFile(Context ctx, int resId) {
	    InputStream inputStream = ctx.getResources().openRawResource(resId);

	    InputStreamReader inputreader = new InputStreamReader(inputStream);
	    BufferedReader buffreader = new BufferedReader(inputreader);
	    String line;
	    StringBuilder text = new StringBuilder();

	    try {
	        while (( line = buffreader.readLine()) != null) {
	            text.append(line);
	            text.append('\n');
	        }
	    } catch (IOException e) {
	        // The finally block still closes the reader before null is returned.
	        return null;
	    } finally {
	        try {
	            buffreader.close();
	        } catch (IOException e) {
	        }
	    }
	    
	    return text.toString();
	}
 
 /**
  * Fetches a bitmap from the first URL off the main thread and sets it on the given ImageView. A
  * malformed URL or an I/O error gives a null bitmap.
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
