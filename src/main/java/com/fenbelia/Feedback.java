/*
 * Collects a name, email and comment, checks them, and sends them as query parameters of one GET
 * request in a background task. The task parses the XML answer with HomeScreen's helpers and
 * returns the first response's "return" text. onPostExecute shows a thank-you toast and clears the
 * form when that text contains "1"; otherwise it shows an error toast. Reset clears the fields
 * without sending anything.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Form that sends a name, email and comment to the service, checked like the contact request
 * form, and reports the service's answer in a toast.
 */
public class Feedback extends Activity {
	SharedPreferences prefs;
	TextView nameTitle;
	Button backButton, reset, submit;
	EditText name, email, comment;
	HomeScreen homeScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		homeScreen = new HomeScreen();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		name = (EditText) findViewById(R.id.nameText);
		email = (EditText) findViewById(R.id.emailText);
		comment = (EditText) findViewById(R.id.commentText);

		nameTitle = (TextView) findViewById(R.id.nameTitle);
		nameTitle.setText("Feedback");
		Typeface tf = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		nameTitle.setTypeface(tf);
		nameTitle.setTextSize(20);
		reset = (Button) findViewById(R.id.resetButton);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFields();
			}
		});
		submit = (Button) findViewById(R.id.submitButton);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptiness is checked before format, so a blank form shows the fill-out message
				// even when the email is also malformed.
				if (name.length() > 0 && email.length() > 0 && comment.length() > 0) {
					if (ContactRequest.isEmailValid(email.getText().toString())) {
						// Uri.encode escapes each user field, so spaces, & or = in a comment stay
						// inside that parameter; the orgId setting is added unencoded.
						new submitFeedback().execute("https://mobile.contact-service.example/Service.asmx/SubmitFeedback?orgid="
								+ prefs.getString("orgId", "") + "&name=" + Uri.encode(name.getText().toString())
								+ "&email=" + Uri.encode(email.getText().toString())
								+ "&comment=" + Uri.encode(comment.getText().toString()));
					} else {
						Toast.makeText(Feedback.this, "Please enter a valid email address", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Feedback.this, "Please Fill out all text fields", Toast.LENGTH_LONG).show();
				}
			}
		});
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void clearFields() {
		name.setText("");
		email.setText("");
		comment.setText("");
		// This only marks the name field as focusable; it does not move focus to it.
		name.setFocusable(true);
	}

	/** Sends the feedback and gives the first response's "return" value, or "" when there is none. */
	private class submitFeedback extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String xml = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				xml = EntityUtils.toString(client.execute(new HttpGet(urls[0])).getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Shuts the client's connections down whether or not the request succeeded.
			client.getConnectionManager().shutdown();
			// A failed request leaves xml null, which parses to an empty document; with no
			// response element the task gives "", which is shown as an error.
			NodeList response = homeScreen.GetDomElement(xml).getElementsByTagName("response");
			return response.getLength() > 0 ? homeScreen.getValue((Element) response.item(0), "return") : "";
		}

		@Override
		protected void onPostExecute(String success) {
			// Any answer containing the digit 1 counts as success: "1" passes, while "0" and ""
			// fail.
			if (success.contains("1")) {
				Toast.makeText(Feedback.this, "Thank you for your Feedback", Toast.LENGTH_LONG).show();
				// Fields are cleared only on success, so a failed send keeps the user's text for
				// another try.
				clearFields();
			} else {
				Toast.makeText(Feedback.this, "Some error while submitting your feedback", Toast.LENGTH_LONG).show();
			}
		}
	}
}
