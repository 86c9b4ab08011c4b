/*
 * Shows one item passed in the launching Intent: its title and its HTML content with working
 * links. When a "number" extra is present, it also shows a button that asks for confirmation and
 * then places a call to that number. The extras bundle is kept in a field so the call and back
 * handlers can read "number" and "backPage" later. Before finishing, the back button sets the
 * showLoading flag on Inbox or EAPServices, depending on backPage.
 */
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DetailView extends Activity {
    ImageView companyLogo;
    SharedPreferences prefs;
    Bundle extras;
    TextView title,html;
    Button backButton,number;
    AlertDialog.Builder builder;
    DeletedMessagesDatabase dlt;
    DialogInterface.OnClickListener dialogClickListener;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detialview);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Callers must supply the title, content and backPage extras; number is optional.
        extras = getIntent().getExtras();
        builder = new AlertDialog.Builder(this);
        companyLogo = (ImageView) findViewById(R.id.logoImage);
        final String logoUrl = prefs.getString("logourl", "");
        title = (TextView)findViewById(R.id.nameTitle);
        html = (TextView)findViewById(R.id.htmlContent);
        number = (Button)findViewById(R.id.callNumButton);
        HomeScreen homeScreen = new HomeScreen();
        dlt = new DeletedMessagesDatabase(this);

        html.setMovementMethod(new ScrollingMovementMethod());
        title.setText(extras.getString("title"));
        Typeface tf = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
        title.setTypeface(tf);
        title.setTextSize(18);
        html.setText(Html.fromHtml(extras.getString("content")));
        // Replaces the ScrollingMovementMethod set above, since a TextView holds one movement
        // method. LinkMovementMethod still scrolls and also makes the links in the HTML respond to
        // taps.
        html.setMovementMethod(LinkMovementMethod.getInstance());
        // An absent or empty number hides the button. Otherwise the button shows "Call " plus the
        // number as formatted by homeScreen.stringFromPhoneNumber, while the raw extra is what
        // gets dialed.
        if (extras.getString("number") != null && extras.getString("number").length()> 0) {
            number.setTypeface(tf);
            number.setTextSize(14);
            number.setText("Call "+homeScreen.stringFromPhoneNumber(extras.getString("number")));
        } else {
            number.setVisibility(View.GONE);
        }
        number.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is rebuilt on each tap and handles both dialog buttons; only Yes
                // places the call.
                dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                try {
                                    // ACTION_CALL dials at once instead of opening the dialer,
                                    // which is why the dialog asks first; the tel: URI uses the
                                    // unformatted number.
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + extras.getString("number")));
                                    startActivity(callIntent);
                                } catch (ActivityNotFoundException activityException) {
                                    Toast.makeText(DetailView.this, "There are no phone apps installed.", Toast.LENGTH_SHORT).show();

                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                builder.setTitle("Calling Number")
                        .setMessage("By clicking here you will be calling this number and exiting this application. Would you like to proceed?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();

            }
        });
        backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A backPage of "Inbox" or "Services" sets that screen's static showLoading flag
                // before this screen closes, and any other value only finishes. backPage must be
                // present, since equals is called on it.
                if ( extras.getString("backPage").equals("Inbox")) {
                    Inbox.showLoading = true;
                } else if ( extras.getString("backPage").equals("Services")) {
                    EAPServices.showLoading = true;
                }
                finish();
            }
        });
	}
	/**
	 * Downloads a bitmap on a worker thread from the first URL given to execute and sets it on the
	 * ImageView passed in.
	 */
	private class setLogoImage extends AsyncTask<String, Void, Bitmap> {

		  private ImageView imv;

		  public setLogoImage(ImageView imv) {
		    this.imv = imv;
		  }

		  protected Bitmap doInBackground(String... s) {
		    Bitmap myBitmap = null;
		    try {
		      // A malformed URL or a failed read is printed and leaves the result null.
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

		  protected void onPostExecute(Bitmap bm) {
		    imv.setImageBitmap(bm);
		  }
	}
}
