/*
 * Shows a "Disclaimer" title above scrollable text read from the raw disclaimer resource through
 * PrivacyPolicy.readRawTextFile, with a back button that finishes the screen.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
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

public class Disclaimer extends Activity {
    ImageView companyLogo;
    TextView nameTitle;
    TextView disclaimerText;
    Button backButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String logoUrl = prefs.getString("logourl", "");
        companyLogo = (ImageView) findViewById(R.id.logoImage);
        disclaimerText = (TextView) findViewById(R.id.disclaimerText);
        // ScrollingMovementMethod lets the TextView scroll long text itself, with no enclosing
        // ScrollView.
        disclaimerText.setMovementMethod(new ScrollingMovementMethod());
        // The text is read synchronously on the UI thread while onCreate runs.
        disclaimerText.setText(PrivacyPolicy.readRawTextFile(this, R.raw.disclaimer));
        nameTitle = (TextView) findViewById(R.id.nameTitle);
        nameTitle.setText("Disclaimer");

        // Uses the same bold asset font and 20-point size as the titles on the other screens.
        Typeface tf = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
        nameTitle.setTypeface(tf);
        nameTitle.setTextSize(20);
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loads a bitmap on a worker thread from the first URL passed to execute, then sets it on the
     * given ImageView on the UI thread.
     */
    private class setLogoImage extends AsyncTask<String, Void, Bitmap> {

        private ImageView imv;

        public setLogoImage(ImageView imv) {
            this.imv = imv;
        }

        protected Bitmap doInBackground(String... s) {
            Bitmap myBitmap = null;
            try {
                // A malformed URL or a failed read is printed and returns null, and decodeStream
                // also gives null for data it cannot decode.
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
         * Runs on the UI thread; a null result leaves no image shown.
         */
        protected void onPostExecute(Bitmap bm) {
            imv.setImageBitmap(bm);
        }
    }
}
