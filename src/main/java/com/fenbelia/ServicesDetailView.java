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
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows one service's title and HTML content. It offers to call the service's number and opens
 * ServiceRequest for booking.
 */
public class ServicesDetailView extends Activity {
	//Bundle for extras
	Bundle extras;
	//Shared Preferences
	SharedPreferences prefs;
	//TextView widgets for activity
	TextView title, html;
	//ImageView widgets for activity
	ImageView companyLogo, navImage;
	//Button widgets for activity
	Button btnService, number, backButton;
	//Alert Dialog
	AlertDialog.Builder builder;
	//DialogInterface listener
	DialogInterface.OnClickListener dialogClickListener;
	//Instance of DeletedMessageDatabase class
	DeletedMessagesDatabase dlt;

	/**
	 *  onCreate method to setup any widgets used
	 *  in the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicesdetialview);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		extras = getIntent().getExtras();
		builder = new AlertDialog.Builder(this);
		companyLogo = (ImageView)findViewById(R.id.logoImage);
		navImage = (ImageView)findViewById(R.id.navImage);
		String logo = prefs.getString("logourl", "");
		// The top bar image URL comes from the "topURL" extra, while the logo URL comes from
		// preferences.
		String navImageUrl = extras.getString("topURL");
		/*
		 ** Load the images of logo and nav bar.
		 */
		new setLogoImage(companyLogo).execute(logo);
		// The two images load on separate tasks and may finish in either order.
		new setNavImage(navImage).execute(navImageUrl);
		
		title = (TextView)findViewById(R.id.nameTitle);
		html = (TextView)findViewById(R.id.htmlContent); 
		number = (Button)findViewById(R.id.callNumButton);
		dlt = new DeletedMessagesDatabase(ServicesDetailView.this);
		btnService = (Button)findViewById(R.id.btnService);
		html.setMovementMethod(new ScrollingMovementMethod());
		title.setText(extras.getString("title"));
		//Make button service invisible for Crisis Services
		if(title.getText().equals("Crisis")) {
			// INVISIBLE, not GONE, so the button still keeps its space in the layout.
			btnService.setVisibility(View.INVISIBLE);
		}
		Typeface faceName = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		title.setTypeface(faceName);
		title.setTextSize(18);
		// The content extra is HTML. After rendering, Linkify turns the phone numbers, emails and
		// web addresses in it into links, and the HTML's own links, which Linkify drops, are put back.
		Spanned content = Html.fromHtml(extras.getString("content"));
		html.setText(content);
		Linkify.addLinks(html, Linkify.ALL);
		for (URLSpan link : content.getSpans(0, content.length(), URLSpan.class)) {
			((Spannable) html.getText()).setSpan(link, content.getSpanStart(link), content.getSpanEnd(link), 0);
		}
		
		number.setOnClickListener(new View.OnClickListener() {
			/** If the call button was clicked
			 ** Start a new intent that will instruct
			 ** the user's phone to call the number
			 **/
			public void onClick(View v) {
				// The dialog is rebuilt on every tap. One listener serves both buttons, and only
				// BUTTON_POSITIVE places the call.
				dialogClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						try {
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							// The "number" extra is put after "tel:" as it is, with no encoding.
							callIntent.setData(Uri.parse("tel:" + extras.getString("number")));
							startActivity(callIntent);
						} catch (ActivityNotFoundException a) {
							Toast.makeText(ServicesDetailView.this, "There are no phone apps installed.", Toast.LENGTH_SHORT).show();
						}
					}
				}
				};
				builder.setTitle("Calling Number").setMessage("By clicking here you will be calling this number and exiting this application. Would you like to proceed?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
			}
		});
		
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			/** If the back button is 
			 ** clicked, close this activity
			 **/
			public void onClick(View v) {
				// backPage tells which list screen reloads when it is shown again: "Inbox" or
				// "Services". Any other value just closes this screen.
				if(extras.getString("backPage").equals("Inbox")) {
					Inbox.showLoading = true;
				} else if(extras.getString("backPage").equals("Services")) {
					EAPServices.showLoading = true;
				} 
				ServicesDetailView.this.finish();
			}
		});
		//On Click Listener for service request button
		btnService.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//Start a new intent to request a service
				Intent requestIntent = new Intent(ServicesDetailView.this, ServiceRequest.class);
				// This passes the shown title, which ServiceRequest reads as "serviceTitle".
				requestIntent.putExtra("serviceTitle", title.getText().toString());
				ServicesDetailView.this.startActivityForResult(requestIntent, 0);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inbox_delete, menu);
		return true;
	}
	
	//ImageLoader, to set
	//the logo image for the activity
	private class setLogoImage extends AsyncTask<String, Void, Bitmap>{
		private ImageView imv;

		public setLogoImage(ImageView image) {
			this.imv = image;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			try {
				URL imageUrl = new URL(params[0]);
				InputStream istr = (InputStream)imageUrl.getContent();
				bmp = BitmapFactory.decodeStream(istr);
				istr.close();
			} catch(MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException i) {
				i.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			imv.setImageBitmap(result);
		}

	}
	
	//ImageLoader, to set
	//the nav bar image for the activity
		private class setNavImage extends AsyncTask<String, Void, Bitmap>{
			private ImageView imv;

			public setNavImage(ImageView image) {
				this.imv = image;
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bmp = null;
				try {
					URL imageUrl = new URL(params[0]);
					InputStream istr = (InputStream)imageUrl.getContent();
					bmp = BitmapFactory.decodeStream(istr);
					istr.close();
				} catch(MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException i) {
					i.printStackTrace();
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				imv.setImageBitmap(result);
			}

		}
}
