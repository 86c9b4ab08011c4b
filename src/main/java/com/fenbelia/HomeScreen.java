package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The launcher: registers the app with a Company ID, storing the organization's settings, and
 * holds the XML, phone number and usage helpers that the other screens call.
 */
public class HomeScreen extends Activity {
	/**
	 * Set when the tabs open, both at registration and at a later launch with a stored
	 * organization.
	 */
	public static boolean isRegistered = false;
	SharedPreferences prefs;
	EditText inputCompany;
	Button btnContinue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// An organization stored at an earlier registration goes straight to the tabs.
		if (prefs.getString("orgId", "").length() > 0) {
			openTabs();
			return;
		}
		setContentView(R.layout.homescreen);
		inputCompany = (EditText) findViewById(R.id.inputCompany);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empty input is rejected here. The service decides whether the ID is known.
				String orgKey = inputCompany.getText().toString();
				if (orgKey.length() == 0) {
					Toast.makeText(HomeScreen.this, "Please enter your Company ID", Toast.LENGTH_LONG).show();
				} else {
					new getOrganization().execute(orgKey);
				}
			}
		});
	}

	private void openTabs() {
		isRegistered = true;
		startActivity(new Intent(this, TabController.class));
		finish();
	}

	/**
	 * Asks the service for the organization of a Company ID; each child element of its
	 * organization is stored under the element's name.
	 */
	private class getOrganization extends AsyncTask<String, Void, NodeList> {
		String orgKey;

		@Override
		protected NodeList doInBackground(String... keys) {
			orgKey = keys[0];
			String xml = null;
			try {
				// The key is percent-encoded exactly as the user typed it.
				xml = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(
						"https://mobile.counselingapp.example/Service.asmx/GetOrganization?orgKey=" + Uri.encode(orgKey))).getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed request leaves xml null. The empty document then has no organization, which
			// is reported as unrecognized.
			return GetDomElement(xml).getElementsByTagName("organization");
		}

		@Override
		protected void onPostExecute(NodeList organizations) {
			if (organizations.getLength() == 0) {
				Toast.makeText(HomeScreen.this, "The Company ID was not recognized", Toast.LENGTH_LONG).show();
				return;
			}
			SharedPreferences.Editor editor = prefs.edit();
			// Only the first organization is used. Text and other non-element children are
			// skipped.
			for (Node n = organizations.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					// Element names become setting keys, so a child <orgId> becomes the "orgId"
					// setting the other screens read.
					editor.putString(n.getNodeName(), n.getTextContent());
				}
			}
			// Written after the organization's fields, so a child named orgKey is overwritten by
			// the typed key. commit stores all of it before the tabs open.
			editor.putString("orgKey", orgKey).commit();
			// Also finishes this screen, so it is not left behind the tabs.
			openTabs();
		}
	}

	/**
	 * Parses XML text; null or unparsable text gives an empty document, in which no element is
	 * found.
	 */
	public Document GetDomElement(String xml) {
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// A configuration failure of the default factory is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		if (xml != null) {
			try {
				return builder.parse(new InputSource(new StringReader(xml)));
			} catch (SAXException e) {
				Log.e("HomeScreen", "Unreadable XML", e);
			} catch (IOException e) {
				Log.e("HomeScreen", "Unreadable XML", e);
			}
		}
		// Fallback for null or unreadable input, so callers can always search the result.
		return builder.newDocument();
	}

	/** The text of the first element named tag under item, or "" when there is none. */
	public String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants, not only direct children.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}

	/** Writes ten digits as (800) 555-1234; anything else is returned as it came. */
	public String stringFromPhoneNumber(String number) {
		// Exactly ten digits. Eleven digits, or digits with separators, pass through unchanged.
		if (number.matches("\\d{10}")) {
			return "(" + number.substring(0, 3) + ") " + number.substring(3, 6) + "-" + number.substring(6);
		}
		return number;
	}

	/** Reports a use to the service off the UI thread; the answer is not read. */
	public void callTrackUsage(final String url) {
		new Thread() {
			public void run() {
				try {
					// The response is not read, and errors are only logged.
					new DefaultHttpClient().execute(new HttpGet(url));
				} catch (IOException e) {
					Log.d("HomeScreen.callTrackUsage", "Error: " + e.toString(), e);
				}
			}
		}.start();
	}
}
