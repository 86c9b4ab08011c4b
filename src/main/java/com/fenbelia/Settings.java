/*
 * Shows a settings screen with a two-row list. Picking either row removes a fixed set of
 * organisation, contact and social keys from the default preferences, drops static state kept by
 * other screens, empties the deleted- and read-message stores and opens HomeScreen. Before the
 * list is built, the page background is picked from an EAP id held in one of two preference
 * stores. The back button only closes the screen, and the nested image loader fetches and decodes
 * a bitmap off the UI thread.
 */
package com.fenbelia;

import android.app.Activity;
import android.app.NotificationManager;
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

/**
 * Its fields are set once in onCreate and then read by the list and back-button listeners. A new
 * pair of message stores is made for each instance of the screen.
 */
public class Settings extends Activity {
	//List View for activity
	ListView settingsOptions;
	//Button widgets for activity
	Button backButton;
	//Shared Preferences
	SharedPreferences prefs;
	//ImageView
	ImageView companyLogo;
	//TextView
	TextView nameTitle;
	//Instance of DeletedMessagesDatabase class
	DeletedMessagesDatabase dlt;
	//Instance of ReadMessagessDatabase class
	ReadMessagesDatabase rlt;
	
	/**
	 *  onCreate method to setup any widgets used
	 *  in the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Named file separate from the default preferences in prefs. It is read only to choose the
		// icon, and only prefs is cleared by a reset.
		SharedPreferences preferences = getSharedPreferences("fenbeLia",MODE_PRIVATE);
		// The EAP id is read from two stores: "EapId" in the "fenbeLia" file and "eapid" in the
		// default preferences. A match in either one picks the icon. With no match, the layout's
		// own background stays.
		String eapId = preferences.getString("EapId","");
		String sharedEAPId = prefs.getString("eapid","");
		//Set background of icons
		LinearLayout pageIcon = (LinearLayout)findViewById(R.id.settingscontroller);
		// The checks run in order, so if the two stores hold different matching ids, "100004" wins
		// and "100034" is never tested.
		if(eapId.equals("100004") || sharedEAPId.equals("100004")) {
			pageIcon.setBackgroundResource(R.drawable.moreicon);
		} else if(eapId.equals("100034")|| sharedEAPId.equals("100034")) {
			pageIcon.setBackgroundResource(R.drawable.moreeap);
		}
		//get the url for the logo image from SharedPreferences
		prefs.getString("logourl", "");
		companyLogo = (ImageView)findViewById(R.id.logoImage);
		settingsOptions = (ListView)findViewById(R.id.settingsOptions);
		nameTitle = (TextView)findViewById(R.id.nameTitle);
		nameTitle.setText("Settings");
		// The font is loaded from the assets folder on each create and applied only to the title
		// view.
		Typeface faceName = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		nameTitle.setTypeface(faceName);
		nameTitle.setTextSize(20);
		// The order of these labels fixes the positions the click listener tests: 0 is the company
		// id row and 1 is the demographic row.
		ArrayList<String> mItems = new ArrayList<String>();
		mItems.add("Reset Company Id");
		mItems.add("Reset Demographic");
		dlt = new DeletedMessagesDatabase(Settings.this);
		//Instance of readMessageDatabase class
		rlt = new ReadMessagesDatabase(Settings.this);
		// Each label becomes a one-key map so that SimpleAdapter can bind its "title" value to the
		// slistTitle view of its row.
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		for (int i=0; i < mItems.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", mItems.get(i));
			mList.add(map);
		}	
		// Two labels give two rows, so onItemClick only ever sees position 0 or 1.
		SimpleAdapter adapter = new SimpleAdapter(Settings.this, mList, R.layout.simple_listlayout, new String[] {"title"}, new int[] {R.id.slistTitle});
		settingsOptions.setAdapter(adapter);
		settingsOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Each branch ends by starting HomeScreen without calling finish, so this screen stays
			// on the back stack under it.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				/** If the user clicks on zero
				 ** Delete the company settings from shared preferences
				 ** and return them to the first activity
				 **/
				if(position == 0) {
					// Each removal gets its own editor and is committed at once, so every key is
					// written out before the next line runs. Later reads of a removed key get the
					// caller's default, such as the empty string ServiceRequest uses for orgId.
					prefs.edit().remove("orgKey").commit();
					prefs.edit().remove("orgId").commit();
					prefs.edit().remove("groupId").commit();
					prefs.edit().remove("clientType").commit();
					prefs.edit().remove("orgId").commit();
					prefs.edit().remove("orgname").commit();
					prefs.edit().remove("eapname").commit();
					prefs.edit().remove("logourl").commit();
					
					prefs.edit().remove("phonenumber").commit();
					prefs.edit().remove("faxnumber").commit();
					prefs.edit().remove("videonumber").commit();
					
					prefs.edit().remove("Facebook").commit();
					prefs.edit().remove("Linkedin").commit();
					prefs.edit().remove("Twitter").commit();
					prefs.edit().remove("eapid").commit();
					prefs.edit().remove("Anxiety").commit();
					prefs.edit().remove("AlcoholMale").commit();
					prefs.edit().remove("AlcholFemale").commit();
					prefs.edit().remove("Depression").commit();
					prefs.edit().remove("Happiness").commit();
					prefs.edit().remove("ProblemGambling").commit();
					
					prefs.edit().remove("OrgFacebook").commit();
					prefs.edit().remove("OrgLinkedin").commit();
					prefs.edit().remove("OrgTwitter").commit();
					
					prefs.edit().remove("TwitterKey").commit();
		           	prefs.edit().remove("TwitterSecret").commit();
		           	prefs.edit().remove("TwitterScreenName").commit();
		           	
		           	// Clears the static registration flag, removes only the notification posted
		           	// under id 2, and stops NotificationService through an explicit intent.
		           	HomeScreen.isRegistered = false;
		           	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		        	notificationManager.cancel(2);
		            Intent serviceIntent 			= new Intent(Settings.this, NotificationService.class);
		            stopService(serviceIntent);
					
					// Hides the tab badge and drops the static message caches and flags held by
					// other screens, so values left from the old company are not kept in memory.
					TabController.badgeTab.hide();
					Inbox.webServiceArray = null; //Set inbox to null
					Inbox.storageArray = null; //Set storage array to null
					SelfHelp.showLoading = true;
					EAPServices.showLoading = true;
					Inbox.showLoading = true;
					Inbox.deletedMessages = null;
					HomePage.deletedMessages = null;
					HomePage.readMessages = null;
					HomePage.deletedMessages = null;
					HomePage.storageArray = null;
					// The two stores are emptied only after the static lists are nulled, which
					// leaves both the in-memory and the stored message state cleared.
					dlt.removeAllMessages();
					rlt.removeAllMessages();
					Settings.this.startActivity(new Intent(Settings.this, HomeScreen.class));
				}
				/** If user clicks one
				 ** reset their demographic and
				 ** return them to the first activity
				 **/
				if(position == 1) {
					// Removes the same keys in the same order as the first row, so both rows leave
					// the preferences in the same state.
					prefs.edit().remove("orgKey").commit();
					prefs.edit().remove("orgId").commit();
					prefs.edit().remove("groupId").commit();
					prefs.edit().remove("clientType").commit();
					prefs.edit().remove("orgId").commit();
					prefs.edit().remove("orgname").commit();
					prefs.edit().remove("eapname").commit();
					prefs.edit().remove("logourl").commit();
					
					prefs.edit().remove("phonenumber").commit();
					prefs.edit().remove("faxnumber").commit();
					prefs.edit().remove("videonumber").commit();
					
					prefs.edit().remove("Facebook").commit();
					prefs.edit().remove("Linkedin").commit();
					prefs.edit().remove("Twitter").commit();
					prefs.edit().remove("eapid").commit();
					prefs.edit().remove("Anxiety").commit();
					prefs.edit().remove("AlcoholMale").commit();
					prefs.edit().remove("AlcholFemale").commit();
					prefs.edit().remove("Depression").commit();
					prefs.edit().remove("Happiness").commit();
					prefs.edit().remove("ProblemGambling").commit();
					
					prefs.edit().remove("OrgFacebook").commit();
					prefs.edit().remove("OrgLinkedin").commit();
					prefs.edit().remove("OrgTwitter").commit();
					
					prefs.edit().remove("TwitterKey").commit();
		           	prefs.edit().remove("TwitterSecret").commit();
		           	prefs.edit().remove("TwitterScreenName").commit();
		           	
		           	// Same registration, notification and service shutdown as the first row.
		           	HomeScreen.isRegistered = false;
		           	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		        	notificationManager.cancel(2);
		            Intent serviceIntent 			= new Intent(Settings.this, NotificationService.class);
		            stopService(serviceIntent);
		            
		            // Same static resets as the first row, followed by emptying both message
		            // stores.
		            TabController.badgeTab.hide();
					Inbox.webServiceArray = null; //Set inbox to null
					Inbox.storageArray = null; //Set storage array to null
					SelfHelp.showLoading = true;
					EAPServices.showLoading = true;
					Inbox.showLoading = true;
					Inbox.deletedMessages = null;
					HomePage.deletedMessages = null;
					HomePage.readMessages = null;
					HomePage.storageArray = null;
					dlt.removeAllMessages();
					rlt.removeAllMessages();
					Settings.this.startActivity(new Intent(Settings.this, HomeScreen.class));
				}
			}
		});
		// Back only finishes this activity and changes no preferences.
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Settings.this.finish();
			}
			
		});
	}
	
	//ImageLoader, to set
	//the logo image for the activity
	private class setLogoImage extends AsyncTask<String, Void, Bitmap>{
		/**
		 * The view that gets the bitmap once decoding finishes, captured when the task is built.
		 */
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
			// Runs on the UI thread, so it can touch the view. A null result clears any image the
			// view already holds.
			super.onPostExecute(result);
			imv.setImageBitmap(result);
		}

	}
}
