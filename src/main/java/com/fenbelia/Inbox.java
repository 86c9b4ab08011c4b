/*
 * Shows an inbox of newsletters and messages fetched from a web service, merges them into a list
 * that outlives each activity instance, and lets the user open or delete items or phone a stored
 * number. onCreate sets up the views, starts a logo download and loads deleted items from
 * DeletedMessagesDatabase. onResume starts a getAppInfo task. Its background step downloads XML
 * and fills webServiceArray through getChildElements. Its onPostExecute merges that into
 * storageArray, drops any item whose id is in the deleted store, rebuilds the adapter and updates
 * the unread badge. The click handlers mark items read, recount unread items and refresh
 * TabController.badgeTab.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.resources.LazyAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The lint suppression covers the SimpleDateFormat instances below that are built without a
 * Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Inbox extends Activity {
	
	HomeScreen homeScreen;
	ListView inboxList;
	 Button urgentNum;
	static Boolean showLoading = true;
	HashMap<String, String> map;
	/**
	 * storageArray is the displayed list and the adapter's data, deletedMessages mirrors the
	 * deleted store, and webServiceArray holds the latest fetch before merging. Each item is a map
	 * with keys id, title, contenttype, content, createddate, itemtype, isUnread and isRead, and
	 * the flags are the strings "true" or "false". Being static, these lists are shared by every
	 * Inbox instance.
	 */
	static ArrayList<HashMap<String, String>> storageArray, deletedMessages, webServiceArray;
	DeletedMessagesDatabase dlt;
	public static boolean isReloading = false;
	/**
	 * Sent as the lastUpdated query value, and compared against each fetched item's createddate in
	 * onPostExecute.
	 */
	Date lastUpdatedDate;
	TextView nameTitle;
	LazyAdapter adapter;
	/**
	 * The running or last fetch; onResume reads its status before starting another.
	 */
	getAppInfo fetch;
	Bundle extras;
	/**
	 * Static and set in onCreate, which runs before onResume and the handlers that read it.
	 */
	static SharedPreferences prefs ;
	ImageView companyLogo;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the inbox cancels the notification with id 2 and stops NotificationService.
        mNotificationManager.cancel(2);
        stopService(new Intent(Inbox.this, NotificationService.class));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        homeScreen = new HomeScreen();
        // Get Branding 
      	String logoUrl = prefs.getString("logourl", "");
      	
        companyLogo = (ImageView) findViewById(R.id.logoImage);
        
        inboxList = (ListView) findViewById(R.id.messageList);
        // A header row that can't be selected, so the items start at row 1.
        inboxList.addHeaderView(new View(this), null, false);
        
        urgentNum = (Button) findViewById(R.id.urgentNumButton);
        // The call button shows the stored number as formatted by
        // HomeScreen.stringFromPhoneNumber, or an empty string when none is stored.
        urgentNum.setText(homeScreen.stringFromPhoneNumber(prefs.getString("phonenumber", "")));

        // The logo downloads off the main thread, and setLogoImage puts the result, possibly null,
        // on companyLogo.
        new setLogoImage(companyLogo)
		.execute(new String[]{logoUrl});
        dlt = new DeletedMessagesDatabase(this);
        // Deleted items come from the database; each list falls back to an empty one if null, and
        // storageArray is only created the first time because it is static.
        deletedMessages = dlt.getAllDeleted();
        if(storageArray == null){
        	storageArray = new ArrayList<HashMap<String, String>>();
        }
        if(deletedMessages == null){
        	deletedMessages = new ArrayList<HashMap<String, String>>();
        }
        nameTitle = (TextView) findViewById(R.id.nameTitle);
        nameTitle.setText("Inbox");
        Typeface tface = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		nameTitle.setTypeface(tface);
		nameTitle.setTextSize(20);
        
        extras = getIntent().getExtras();
    }
	 
	@Override
	public void onResume(){
		
		super.onResume();
		// lastUpdatedDate starts when this activity first resumes and moves on with each fetch, so
		// items already merged are not taken as new again.
		if(lastUpdatedDate == null){
			lastUpdatedDate = new Date();
		}
		// The timestamp is formatted in UTC with the pattern MM/dd/yyyy HH:mm a, whose two spaces
		// become %20 through the replaceAll on the whole URL.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm a", Locale.getDefault());
    	format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String url = ("https://mobile.counseling-portal.example/Service.asmx/GetNewContent?orgid="+prefs.getString("orgId", "")+"&lastUpdated=" + format.format(lastUpdatedDate)).replaceAll(" ", "%20");
    	
		homeScreen = new HomeScreen();
		// One fetch at a time, as each fills and merges the shared static lists.
		if(fetch == null || fetch.getStatus() == AsyncTask.Status.FINISHED){
			fetch = new getAppInfo();
			fetch.execute(url);
			// The mark moves forward when a fetch starts, so onPostExecute of that fetch compares
			// item dates against this new value.
			lastUpdatedDate = new Date();
		}
		
		// Setting the listeners on every resume replaces the ones set before.
		inboxList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View clickedView, int position, final long rowId) {
				
					// Row 0 is the header added in onCreate, so item positions are offset by one
					// (position-1).
					if(storageArray.get(position-1).get("itemtype").equals("NEWSLETTER")){
						// Opening a newsletter is reported to TrackUse with dataType 0; the
						// MESSAGE branch reports dataType 1.
						homeScreen.callTrackUsage("https://mobile.counseling-portal.example/Service.asmx/TrackUse?orgId="+prefs.getString("orgId", "")+"&groupId="+prefs.getString("groupId", "")+"&clientTypeId="+prefs.getString("clientType", "")+"&dataType=0&dataId="+storageArray.get(position-1).get("id"));
						// The URL, title and subtitle are read back from the clicked row's
						// TextViews, and messageID carries the index into storageArray.
						Intent newsletterActivity = new Intent(clickedView.getContext(), WebPage.class);
						 TextView lTitle = (TextView) clickedView.findViewById(R.id.listTitle);
						 TextView lData = (TextView) clickedView.findViewById(R.id.listData);
						 TextView lSubTitle = (TextView) clickedView.findViewById(R.id.listSubTitle);
						 String newsTitle = lTitle.getText().toString(); 
						 String newsData = lData.getText().toString(); 
						 String newsSubtitle = lSubTitle.getText().toString();
						 // The item is marked read before counting, so the badge drops by one if
						 // it was unread.
						 storageArray.get(position-1).put("isUnread", "false");
						 storageArray.get(position-1).put("isRead", "true");
						newsletterActivity.putExtra("messageID", position-1);
						newsletterActivity.putExtra("url", newsData);
						newsletterActivity.putExtra("title", newsTitle);
						newsletterActivity.putExtra("subtitle", newsSubtitle);
						newsletterActivity.putExtra("type", "newsletter");
						newsletterActivity.putExtra("backPage", "Inbox");
						// Counts items whose isUnread is "true"; the badge hides at zero and
						// otherwise shows the count, e.g. 2 unread of 5 items shows 2.
						int val = 0;
						for(int j = 0; j < storageArray.size(); j++){
							if(storageArray.get(j).get("isUnread").equals("true")){
								if(++val > 0);
								else{
									val = 0;
								}
							}
						}
						if(val <= 0){
							TabController.badgeTab.hide();
						}else {
							TabController.badgeTab.setText(String.valueOf(val));
							TabController.badgeTab.show();
						}
						adapter.notifyDataSetChanged();
						
						// Started for a result with request code 0.
						startActivityForResult(newsletterActivity, 0);	
					}else if(storageArray.get(position-1).get("itemtype").equals("MESSAGE")){
						
						homeScreen.callTrackUsage("https://mobile.counseling-portal.example/Service.asmx/TrackUse?orgId="+prefs.getString("orgId", "")+"&groupId="+prefs.getString("groupId", "")+"&clientTypeId="+prefs.getString("clientType", "")+"&dataType=1&dataId="+storageArray.get(position-1).get("id"));
						Intent detailViewActivity = new Intent(clickedView.getContext(), DetailView.class);
						 TextView details = (TextView) clickedView.findViewById(R.id.listTitle);
						 // For a message row, listData holds the message content, which is passed
						 // on as "content".
						 TextView hidden = (TextView) clickedView.findViewById(R.id.listData);
						 String detailsText = details.getText().toString();
						 String id = hidden.getText().toString();
						 storageArray.get(position-1).put("isUnread", "false");
						 storageArray.get(position-1).put("isRead", "true");
						detailViewActivity.putExtra("messageID", position-1);
						detailViewActivity.putExtra("content", id);
						detailViewActivity.putExtra("title", detailsText);
						detailViewActivity.putExtra("backPage", "Inbox");
						int val = 0;
						for(int j = 0; j < storageArray.size(); j++){
							if(storageArray.get(j).get("isUnread").equals("true")){
								if(++val > 0);
								else{
									val = 0;
								}
							}
						}
						if(val <= 0){
							TabController.badgeTab.hide();
						}else {
							TabController.badgeTab.setText(String.valueOf(val));
							TabController.badgeTab.show();
						}
						adapter.notifyDataSetChanged();
						startActivityForResult(detailViewActivity, 0);
					}
			}
			
		});
		inboxList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlertDialog.Builder alert = new AlertDialog.Builder(Inbox.this);
				alert.setTitle("Delete");
				final int positionToRemove = position-1;
				// The dialog names the item type in lower case, e.g. "delete this message?".
				alert.setMessage("Are you sure you want to delete this "+storageArray.get(position-1).get("itemtype").toLowerCase(Locale.getDefault())+"?");
				alert.setNegativeButton("Cancel", null);
				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								map = new HashMap<String, String>();
								
								map.put("Deleted", storageArray.get(positionToRemove).get("id"));
								storageArray.get(positionToRemove).put("isUnread", "false");
								storageArray.get(positionToRemove).put("isRead", "true");
								map = storageArray.get(positionToRemove);
								
								// The item is added once, at the front of the deleted list, and
								// written to the database once.
								for (int i = 0; i < 1; i++) {

									deletedMessages.add(i, storageArray.get(positionToRemove));
									// The database row stores id, title, contenttype, content and
									// createddate; itemtype and the read flags are not written.
									dlt.addDeleted(deletedMessages.get(i).get("id"), deletedMessages.get(i).get("title"), deletedMessages.get(i).get("contenttype"), deletedMessages.get(i).get("content"), deletedMessages.get(i).get("createddate"));
								}
								// Once it is recorded in the store, later fetches also drop this
								// id in onPostExecute.
								storageArray.remove(positionToRemove);
								int val = 0;
								for(int j = 0; j < storageArray.size(); j++){
									if(storageArray.get(j).get("isUnread").equals("true")){
										if(++val > 0);
										else{
											val = 0;
										}									
									}
								}
								if(val <= 0){
								TabController.badgeTab.hide();
								}else{
									TabController.badgeTab.setText(String.valueOf(val));
									TabController.badgeTab.show();
								}
								// The adapter shares storageArray, so refreshing it shows the
								// removal.
								adapter.notifyDataSetChanged();
							}
						});

				alert.show();
				// Returning true consumes the long press, so the item does not also open.
				return true;
			}
		});
    	urgentNum.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(Inbox.this);
				alert.setTitle("Calling Number");
				alert.setMessage("By clicking here you will be calling this number and exiting this application. Would you like to proceed?");
				alert.setNegativeButton("No", null);
				alert.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// TrackPhoneUse is reported when the user confirms, before the
								// call is attempted.
								homeScreen.callTrackUsage("https://mobile.counseling-portal.example/Service.asmx/TrackPhoneUse?orgId="+prefs.getString("orgId", "")+"&groupId="+prefs.getString("groupId", "")+"&clientTypeId="+prefs.getString("clientType", "")+"&dataType=0&dataId=0");
								try {
									// ACTION_CALL places the call directly to the stored number,
									// appended after tel:.
									Intent phone = new Intent(Intent.ACTION_CALL);
									phone.setData(Uri.parse("tel:"
											+ prefs.getString("phonenumber", "")));
									// If no app can place the call, the user is told so.
									startActivity(phone);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(Inbox.this, "There are no phone apps installed.", Toast.LENGTH_SHORT).show();

								}
							}
						
						});
				alert.show();
			}
		});
	}
	
	/**
	 * onPreExecute gives each run a fresh webServiceArray, doInBackground downloads and parses the
	 * XML into it, and onPostExecute merges it into storageArray on the main thread.
	 */
	private class getAppInfo extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() {
			// Reset array
			
			webServiceArray = new ArrayList<HashMap<String, String>>();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Fetch new content and parse its topics
			String xml = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			
        	HttpGet httpget = new HttpGet(params[0]);
            
            try {
            	// Any exception is printed and leaves xml null.
            	HttpResponse response = httpclient.execute(httpget);
            	xml = EntityUtils.toString(response.getEntity());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    		// If the request failed, xml is still null when it is passed to GetDomElement.
    		Document doc = homeScreen.GetDomElement(xml);
    		// Each topic element becomes one map in webServiceArray, sorted newest first by
    		// getChildElements.
    		NodeList nl = doc.getElementsByTagName("topic");
            getChildElements(nl);
    		
			// onPostExecute reads webServiceArray, not this returned text.
			return xml;	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			// Items created after lastUpdatedDate go in at index i. Any other item updates an
			// entry with the same id and itemtype in place, keeping that entry's read flags, or
			// goes in at i if nothing matches. Since webServiceArray is newest first, inserting at
			// i keeps that order at the top; e.g. two new items land in slots 0 and 1.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm a");
			for(int i = 0; i < webServiceArray.size(); i++){
				try {
					// If createddate fails to parse, the exception is caught and that item is not
					// merged.
					Date dateCreated = sdf.parse(webServiceArray.get(i).get("createddate"));
					if(lastUpdatedDate.before(dateCreated)){
						storageArray.add(i, webServiceArray.get(i));
					}else{
						
						int val = 1;
						for(int j = 0; j < storageArray.size(); j++){
							if(storageArray.get(j).get("id").equals(webServiceArray.get(i).get("id")) && storageArray.get(j).get("itemtype").equals(webServiceArray.get(i).get("itemtype"))){
								storageArray.get(j).put("id", webServiceArray.get(i).get("id"));
								storageArray.get(j).put("title", webServiceArray.get(i).get("title"));
								storageArray.get(j).put("contenttype", webServiceArray.get(i).get("contenttype"));
								storageArray.get(j).put("content", webServiceArray.get(i).get("content"));
								storageArray.get(j).put("createddate", webServiceArray.get(i).get("createddate"));
								storageArray.get(j).put("itemtype", webServiceArray.get(i).get("itemtype"));
								val = 0;
							}
						}
						if(val == 1){
							storageArray.add(i, webServiceArray.get(i));
						}
					}
					
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			// Deleted ids are reloaded from the database and every entry with a matching id is
			// removed, whatever its itemtype.
			deletedMessages = dlt.getAllDeleted();
			for(int j = 0; j < deletedMessages.size(); j++){
				for(int k = 0; k < storageArray.size(); k++){
					if(storageArray.get(k).get("id").equals(deletedMessages.get(j).get("id"))){
						// k steps back after a removal, so the element shifted into slot k is
						// checked too.
						storageArray.remove(k--);
					}
				}
			}
			// Each fetch builds a new adapter over the same static list.
			adapter = new LazyAdapter(Inbox.this, storageArray);
			inboxList.setAdapter(adapter);
			
			int val = 0;
			for(int j = 0; j < storageArray.size(); j++){
				if(storageArray.get(j).get("isUnread").equals("true")){
					if(++val > 0);
					else{
							val = 0;
					}
				}
			}
			if(val <= 0){
			TabController.badgeTab.hide();
			}else{
				TabController.badgeTab.setText(String.valueOf(val));
				TabController.badgeTab.show();
			}
		}
		
	}
	/**
	 * Adds one map per topic to webServiceArray, then sorts it newest first; every new map starts
	 * unread.
	 */
	public void getChildElements( NodeList parentNode ){
	    for (int i = 0; i < parentNode.getLength(); i++) {
			Element e = (Element) parentNode.item(i);

			// adding each child node to HashMap key => value
			map = new HashMap<String, String>();
			
			
			// id comes from an attribute; the other fields are child element text read through
			// HomeScreen.getValue.
			map.put("id", e.getAttribute("id") );
			map.put("title", homeScreen.getValue(e, "title"));
			map.put("contenttype", homeScreen.getValue(e, "contenttype"));
			map.put("content",homeScreen.getValue(e, "content"));
			map.put("createddate", homeScreen.getValue(e, "createddate"));
			// Upper-casing lets the click handler compare itemtype against "NEWSLETTER" and
			// "MESSAGE" exactly.
			map.put("itemtype", homeScreen.getValue(e, "itemtype").toUpperCase(Locale.getDefault()));
			map.put("isUnread", "true");
			map.put("isRead", "false");

			// adding HashList to ArrayList
			webServiceArray.add(map);
	    }
	    
	    // Sorting compares the parsed dates; an unreadable date sorts as the oldest.
	    final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm a");
	    Collections.sort(webServiceArray,new Comparator<HashMap<String, String>>() {
	    	 
            public int compare(HashMap<String, String> mapping1, HashMap<String, String> mapping2) {
 
                // descending order of the dates
                return dateOf(mapping2).compareTo(dateOf(mapping1));
            }

            private Date dateOf(HashMap<String, String> mapping) {
                try {
                    return format.parse(mapping.get("createddate"));
                } catch (ParseException e) {
                    return new Date(0);
                }
            }
	    });
	}
	
	/**
	 * The empty body makes the back key do nothing on this screen.
	 */
	@Override
	public void onBackPressed(){
		
	}

	/**
	 * Downloads a bitmap from the given URL and sets it on the ImageView. A malformed URL, such as
	 * an empty string, or a read error is printed and yields null, which leaves the view with no
	 * image.
	 */
	public class setLogoImage extends AsyncTask< String, Void, Bitmap >{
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
