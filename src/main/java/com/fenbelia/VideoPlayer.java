/*
 * Plays a video in a VideoView with a MediaController attached. The video URI comes from the
 * launching intent's "url" extra. onCreate also puts the "title" extra, in a bundled bold font, in
 * the header, and the back button finishes the activity.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoPlayer extends Activity {
	VideoView videoView;
	MediaController mc;
	SharedPreferences prefs;
	Bundle extras;
	TextView title;
	Button backButton;
	
	/** Called when the activity is first created. */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        extras = getIntent().getExtras();
        
        // Any exception thrown while wiring up the player is caught and ignored, so the title and
        // back button below are still set up.
        try{
            videoView = (VideoView) findViewById(R.id.videoView);
            mc = new MediaController(this);          
            // Anchoring to the VideoView places the controller's playback bar over the video.
            // setMediaController then lets the view drive it.
            mc.setAnchorView(videoView);                   
            videoView.requestFocus();
            videoView.setMediaController(mc);
            videoView.setVideoURI(Uri.parse(extras.getString("url")));
            // show() brings the controls up at once instead of waiting for the first touch.
            mc.show();
        }catch (Exception e){
            
        }
        

        title = (TextView)findViewById(R.id.nameTitle);
	    title.setText(extras.getString("title"));
	    Typeface typeFace = Typeface.createFromAsset(getAssets(),"LucidaGrandeBold.ttf");
	    title.setTypeface(typeFace);
	    title.setTextSize(16);
	    
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				finish();
			}
		});		
    }

}
