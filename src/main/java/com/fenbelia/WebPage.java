/*
 * Displays one item described by the intent extras "title", "type" and "url", plus "subtitle" and
 * "tags" for favorites. For type LINK, onCreate builds an HTML table of embedded iframes, with the
 * passed URL in the middle one, and loads it as data. For PDF or newsletter, it opens the remote
 * document through the Google Docs viewer. Unless the type is newsletter, the options menu offers
 * sharing by email with the downloaded file attached. It also toggles the item in
 * FavoriteDatabase, keyed by title, and keeps the menu item's label and icon in step with the
 * saved state.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * The annotation silences the lint warning about enabling JavaScript, which the embedded iframe
 * players rely on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebPage extends Activity {
		WebView webview;
		TextView title;
		Button backButton;
		/**
		 * checkDuplicate on this database is treated as a count of rows matching the title: 0
		 * means the item is not saved.
		 */
		FavoriteDatabase fav;
		ArrayList<String> listItems;
		Bundle extras;
		SharedPreferences prefs;
		AlertDialog.Builder builder;
		
		/**
		 * Kept from onCreateOptionsMenu so that onOptionsItemSelected can relabel the favorites
		 * item later. It stays null for newsletters, where no menu is inflated.
		 */
		private Menu menu;
		
	    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.webview);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            fav = new FavoriteDatabase(this);
            extras = getIntent().getExtras();
            
            title = (TextView)findViewById(R.id.nameTitle);
            webview = (WebView)findViewById(R.id.webView1);
            webview.getSettings().setBuiltInZoomControls(true);
            builder = new AlertDialog.Builder(this);
            webview.getSettings().setJavaScriptEnabled(true);
            
            title.setText(extras.getString("title"));
            Typeface typeFace = Typeface.createFromAsset(getAssets(),"LucidaGrandeBold.ttf");
            title.setTypeface(typeFace);
            title.setTextSize(20);
                                  
            // The intent must carry a "type" extra, since equals is called on it directly. A type
            // other than LINK, PDF or newsletter leaves the WebView blank.
            if(extras.get("type").equals("LINK")){
	            String youTubeIframe = extras.getString("url");

	            // The middle cell's src is the passed URL, HTML-escaped so that quotes or
	            // ampersands cannot end the attribute early. A null URL becomes an empty src. The
	            // first and third cells use fixed embed addresses.
	            String html ="<table bgcolor=\"#eff6d4\">" +
			                 "<tr>" +
                                 "<td>"+
		                             "<iframe width=\"300\" height=\"260\"    " +
		                             " frameborder=\"0\" id=\"player\" " +
		                             "type=\"text/html\"" +
		                             "src=\"http://www.youtube.com/embed/iiLepwjBhZE?enablejsapi=1&origin=example.com\"></iframe>" +
		                         "</td>" +
		                     "</tr>"+
		                     "<tr>" +
			                     "<td>"+
				                     "<iframe width=\"300\" height=\"260\" " +
				                     "frameborder=\"0\" id=\"player\" " +
				                     "type=\"text/html\"" +
				                     "src=\""+TextUtils.htmlEncode(youTubeIframe == null ? "" : youTubeIframe)+"\"></iframe>" +
			                     "</td>" +
			                 "</tr>" +
			                 "<tr>"+
			                     "<td>"+
				                     "<iframe width=\"300\" height=\"260\" " +
				                     "frameborder=\"0\" id=\"player\" " +
				                     "type=\"text/html\"" +
				                     "src=\"http://www.youtube.com/embed/BZMkY3y7nM0?enablejsapi=1&origin=example.com\"></iframe>" +
				                 "</td>" +
			                 "</tr>"+
			                 "<tr>"+
			                     "<td>"+
       		                  "</table>"; 
		       webview.getSettings().setJavaScriptEnabled(true);		        
		       webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		       // loadData gets no base URL, so the iframes load only through their absolute src
		       // addresses.
		       webview.loadData(html, "text/html", "UTF-8");
            }else if(extras.get("type").equals("PDF") || extras.get("type").equals("newsletter")){
        	   // PDFs and newsletters are not rendered on the device. The viewer receives the
        	   // remote address as its url query parameter and renders the document itself.
        	   webview.loadUrl("https://docs.google.com/viewer?url="+extras.getString("url"));
            }      
		    
		    backButton = (Button)findViewById(R.id.backButton);
		    backButton.setOnClickListener(new View.OnClickListener() {
					
				public void onClick(View v) {
					finish();
				}
			});
	    }
	    
	    
	  //creates the menu 
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	// Newsletters get no options menu. True is still returned, so the framework keeps the
	    	// empty menu.
	    	if(!extras.get("type").equals("newsletter")){
		    	this.menu = menu;
		        MenuInflater inflater = getMenuInflater();
		        inflater.inflate(R.menu.web_settings, menu);
		        MenuItem item;
		        // The label is decided when the menu is created. With no saved row (count 0) it
		        // offers Add; otherwise it offers Remove with a close icon.
		        if(fav.checkDuplicate(extras.getString("title"))==0){
		            item = menu.findItem(R.id.favoritesItem);
		            item.setTitle("Add To Favorites");
		            item.setIcon(android.R.drawable.ic_menu_add);
		        }else{
		            item = menu.findItem(R.id.favoritesItem);
					item.setTitle("Remove From Favorites");
					item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		        }
		        return true;		
	    	}
	    	return true;
	    }
	    
		
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
			MenuItem newItem;
	         // Email branch: the message/rfc822 type steers the chooser toward mail apps, and the
	         // subject is the item title followed by " email".
	         if (item.getItemId() == R.id.emailItem) {
	            Intent i = new Intent(Intent.ACTION_SEND);
	            i.setType("message/rfc822");
	            i.putExtra(Intent.EXTRA_SUBJECT, extras.getString("title")+" email");
	            i.putExtra(Intent.EXTRA_TEXT, "I thought you might be interested in this article/video.\n" +
	            		"\n" +
	            		"With compliments of Aspiria.");
	            // getPdfFile runs before the chooser opens, so the download is started first and
	            // the attachment is a file Uri on external storage.
	            i.putExtra(Intent.EXTRA_STREAM,getPdfFile());
	            try {
	                startActivity(Intent.createChooser(i, "Send mail..."));
	            } catch (ActivityNotFoundException ex) {
	                Toast.makeText(this, "There are no email clients installed.",
	                        Toast.LENGTH_SHORT).show();
	            }
	            return true;
	           
	         } else if (item.getItemId() == R.id.favoritesItem) {
	        	 
	        	 // Favorites toggle: a count of 0 means add; anything else means remove. The
	        	 // lookup is always by title.
	        	 if(fav.checkDuplicate(extras.getString("title"))==0){
	        		 fav.addFavorite(extras.getString("title"), extras.getString("subtitle"), extras.getString("url"), extras.getString("type"), extras.getString("tags"));
	 	        	 // The second lookup checks that the insert took effect. A count of exactly 1
	 	        	 // reports success and anything else reports an error. The menu item switches
	 	        	 // to Remove in both cases.
	 	        	 if(fav.checkDuplicate(extras.getString("title"))==1){
	 	        		 Toast.makeText(this, "Added to Favorites", Toast.LENGTH_LONG).show();
	 	        	 }else{
	 	        		 Toast.makeText(this, "Error Adding to Favorites", Toast.LENGTH_LONG).show();
	 	        	 }
	 	        	 
	 	        	 newItem = menu.findItem(R.id.favoritesItem);
					 newItem.setTitle("Remove From Favorites");
					 newItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
					 
	        	 }else{
	        		 fav.removeFavorite(extras.getString("title"), extras.getString("subtitle"), extras.getString("url"), extras.getString("type"), extras.getString("tags"));
	        		 Toast.makeText(this, "Removed From Favorites", Toast.LENGTH_LONG).show();
	        		 // These static fields on SelfHelp are reset (header "Self-Help", isFav false,
	        		 // showLoading true) so that screen leaves its favorites state after a
	        		 // removal.
	        		 SelfHelp.nameTitle.setText("Self-Help");
	        		 SelfHelp.isFav = false;
	        		 SelfHelp.showLoading = true;
	        		 newItem = menu.findItem(R.id.favoritesItem);
					 newItem.setTitle("Add To Favorites");
					 newItem.setIcon(android.R.drawable.ic_menu_add);
	        	 }
	        	 return true;
	         }
	         // Items other than email and favorites go to the default handling.
	         return super.onOptionsItemSelected(item);
	    }
	
    /**
     * Asks DownloadHandler to save the "url" extra as Attachment.pdf, then returns a file Uri for
     * EAP/Attachment.pdf under external storage. The Uri is built from that fixed path, not from
     * the download result, so it is returned whether or not the file is there.
     */
    private Uri getPdfFile() {
		String remoteUrl = extras.getString("url");
		String localPath = "EAP/Attachment.pdf";

		DownloadHandler dh = new DownloadHandler();		
		dh.downloadFile(getApplicationContext(), remoteUrl, "Attachment.pdf");

		File newFile = new File( Environment.getExternalStorageDirectory(), localPath);
		
		return Uri.fromFile(newFile);
	}
}
