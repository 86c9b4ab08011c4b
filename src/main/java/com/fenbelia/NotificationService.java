package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Service that asks the server for content newer than lastUpdated for the stored orgId and posts
 * the unread count as a notification.
 */
@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class NotificationService extends Service {

	SharedPreferences prefs;
	Bundle extras;
	Date lastUpdated;
	HomeScreen parser;
	// Static, so it is shared with every instance and outlives one. It holds 1 until the first
	// fetch completes, and sendNotification reads it for the title.
	public static int messageCount = 1;
	ArrayList<HashMap<String, String>> serviceItems;
	ArrayList<HashMap<String, String>> readMessages;
	ReadMessagesDatabase rlt;
	ArrayList<HashMap<String, String>> deletedMessages;
	DeletedMessagesDatabase dlt;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceItems = new ArrayList<HashMap<String, String>>();
		prefs = PreferenceManager.getDefaultSharedPreferences(NotificationService.this);
		// Set only when this instance has none, so repeated starts of the same running service
		// query from the same time.
		if(lastUpdated == null) {
			lastUpdated = new Date();
		}
		// The intent is non-null because the service returns START_NOT_STICKY and is never
		// restarted with a null intent.
		extras = intent.getExtras();
		SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy HH:mm a");
		// Without an orgId nothing is fetched and no notification is posted.
		if(prefs.getString("orgId", "").length() > 0) {
			String fullURL = "https://mobile.counselingapp.example/Service.asmx/GetNewContent?orgid=" + prefs.getString("orgId", "") + "&lastUpdated=" + s.format(lastUpdated);
			// Only spaces are encoded. The slashes and colon from the date pattern are sent as
			// they are.
			fullURL = fullURL.replaceAll(" ", "%20");
			parser = new HomeScreen();
			
			rlt = new ReadMessagesDatabase(this);
			readMessages = rlt.getAllRead();
			dlt = new DeletedMessagesDatabase(this);
			deletedMessages = dlt.getAllDeleted();
			/* Fetch new content in the background. */
			new getAppInfo().execute(fullURL);
		}
		return START_NOT_STICKY;
	}
	
	// Posts nothing for a count below 1. The title uses the static messageCount, which
	// onPostExecute sets to the same value it passes in.
	private void sendNotification(int badgeValue) {
		if(badgeValue >= 1) {
		    Context context = getApplicationContext();
		    CharSequence contentTitle = "You have " + String.valueOf(messageCount) + " unread messages";
		    CharSequence contentText = "";
		    Intent notificationIntent = new Intent(this, TabController.class);
		    notificationIntent.putExtra("ID_KEY", 0);
		    notificationIntent.putExtra("MessageBadge", badgeValue);
		    
		    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			long when = System.currentTimeMillis();

			Notification notif;
	        notif =  new Notification.Builder(context).setSmallIcon(R.drawable.mainlogo).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setWhen(when).build();
			
	        NotificationManager mNotificationManager =
	            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        // Id 2 is the alert that Inbox and Settings cancel.
	        mNotificationManager.notify(2, notif);
		}
	}
	
	@SuppressLint("DefaultLocale")
	public void getChildElements(NodeList unsorted) {
		for(int a = 0; a < unsorted.getLength(); a++) {
			 HashMap<String, String> map = new HashMap<String, String>();
			 
			 Element e = (Element) unsorted.item(a);
			 map.put("id", e.getAttribute("id"));
			 map.put("title", parser.getValue(e, "title"));
			 map.put("contenttype", parser.getValue(e, "contenttype"));
			 map.put("content", parser.getValue(e, "content"));
			 map.put("createddate", parser.getValue(e, "createddate"));
			 map.put("itemtype", parser.getValue(e, "itemtype").toUpperCase());
			 map.put("isUnread", "true");
			 
			 serviceItems.add(map);
			 
		 }
		
		// Re-reads the list, replacing the copy loaded in onStartCommand, so marks made while the
		// request ran are included.
		readMessages = rlt.getAllRead();
		
		if(readMessages.size() >= 1) {
			for(int a = 0;a < readMessages.size();a++) {
				for(int b = 0;b < serviceItems.size();b++) {
					if(serviceItems.get(b).get("id").equals(readMessages.get(a).get("id"))) {
						// Stepping b back re-checks the element that shifted into slot b, so
						// duplicate ids are all removed.
						serviceItems.remove(b--);
					}
				}
			}
		}
		
		deletedMessages = dlt.getAllDeleted();
		
		if(deletedMessages.size() >= 1) {
			for(int a = 0; a < deletedMessages.size();a++) {
				for(int b = 0;b < serviceItems.size();b++) {
					if(serviceItems.get(b).get("id").equals(deletedMessages.get(a).get("id"))) {
						serviceItems.remove(b--);
					}
				}
			}
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/*
	 * Background task that downloads the new content XML, collects its topics and posts the unread count as a notification.
	 * */
	private class getAppInfo extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			
			String xml = null;
			DefaultHttpClient client = new DefaultHttpClient();
	        
	        HttpGet httpGet = new HttpGet(url[0]);
	            
			try {
				/* This sends the HTTP and get's the returned XML String*/
				HttpResponse httpResponse = client.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				xml = EntityUtils.toString(httpEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			/* Create a document object from the XMl returned value*/
			Document doc = parser.GetDomElement(xml);
			NodeList unreadChildren = doc.getElementsByTagName("topic");
			getChildElements(unreadChildren);
			
			return xml;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// When Inbox already holds a list, its isUnread flags decide the count and it replaces
			// the fetched items. Otherwise every fetched item left after filtering counts as
			// unread.
			if(Inbox.storageArray == null) {
				messageCount = serviceItems.size();
			} else {
				serviceItems = Inbox.storageArray;
				int unreadCounter = 0;
				for(int a = 0;a < serviceItems.size();a++) {
					if(serviceItems.get(a).get("isUnread").equals("true")) {
						unreadCounter += 1;
						if(unreadCounter <= 0) {
							unreadCounter = 0;
						}
					}
				}
				messageCount = unreadCounter;
			}
			// Runs on the main thread after the fetch and filtering in doInBackground have
			// finished.
			sendNotification(messageCount);
			
		}
	}
}
