/*
 * Shows the about text in a scrolling view under a bold "About" title; the back button finishes
 * the screen, returning to whichever screen started it.
 */
package com.fenbelia;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Static screen that shows the about text read from a raw resource.
 */
public class About extends Activity {
	TextView nameTitle;
	TextView aboutText;
	Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		aboutText = (TextView) findViewById(R.id.aboutText);
		// Without a movement method the TextView would not scroll, so text longer than the view
		// would be cut off.
		aboutText.setMovementMethod(new ScrollingMovementMethod());
		aboutText.setText(PrivacyPolicy.readRawTextFile(this, R.raw.about));
		nameTitle = (TextView) findViewById(R.id.nameTitle);
		nameTitle.setText("About");
		// The font is read from the app's assets each time the screen is created.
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
}
