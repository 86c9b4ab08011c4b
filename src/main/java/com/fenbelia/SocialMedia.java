package com.fenbelia;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows a page of the organization in a web view: the "site" extra names the setting that holds
 * its address, and the "title" extra is shown above it.
 */
public class SocialMedia extends Activity {
	WebView webview;
	TextView title;
	Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Requires the "site" and "title" extras. getExtras is null for an intent that carries
		// none.
		Bundle extras = getIntent().getExtras();
		title = (TextView) findViewById(R.id.nameTitle);
		title.setText(extras.getString("title"));
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		title.setTypeface(typeFace);
		title.setTextSize(20);
		webview = (WebView) findViewById(R.id.webView1);
		// The address is looked up when the screen opens. An absent setting gives "".
		webview.loadUrl(PreferenceManager.getDefaultSharedPreferences(this).getString(extras.getString("site"), ""));
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
