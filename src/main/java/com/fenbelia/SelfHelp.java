/*
 * Shows a list of self-help topics loaded from a web service and lets the user search it, switch
 * to a favorites list, open a topic, or place an urgent phone call. onCreate reads stored
 * preferences and starts a background download. The XML reply is parsed into one string map per
 * topic in listItems, and onCreate also wires the search bar, row clicks, favorites toggle and
 * call button. listItems is shared state: the activity fills and swaps it, the adapter's filter
 * reassigns it to the rows on screen, and row clicks index into it by position. copyOfListItems
 * holds the topic list while favorites are shown, and the static isFav flag tells both the
 * activity and the adapter which list is showing.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("SimpleDateFormat") public class SelfHelp extends Activity {

	ListView selfHelpList;
	LazyAdapter adapter;
	ArrayList<HashMap<String, String>> listItems;
	ArrayList<HashMap<String, String>> copyOfListItems;
	/**
	 * Scratch slot reused by getChildElements; each loop pass points it at a new map before adding
	 * that map to listItems.
	 */
	HashMap<String, String> map;
	FavoriteDatabase fav;
	ImageView companyLogo, cornerLogo;
	static TextView nameTitle;
	Button urgentNum;
	ImageButton favButton;
	/**
	 * Static, so LazyAdapter reads the same value when laying out rows, and it outlives any one
	 * instance of this activity; onCreate resets it to false.
	 */
	public static boolean isFav;
	public static boolean isReloading = false;
	public static boolean showLoading = true;
	EditText searchBar;
	SharedPreferences prefs;
	HomeScreen homeScreen;
	public static final String URL_VERSION = "http://bit.ly/127Ug7e";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfhelp);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fav = new FavoriteDatabase(this);
		homeScreen = new HomeScreen();
		// The ids and the phone number used on this screen come from default preferences; a
		// missing key reads as an empty string.
		String eapId = prefs.getString("eapid", "");
		prefs.getString("orgId", "");
		LinearLayout layout = (LinearLayout) findViewById(R.id.selfhelpcontroller);
		// Only these two id values pick a background drawable; any other value leaves the layout's
		// own background.
		if (eapId.equals("100004")) {
			layout.setBackgroundResource(R.drawable.selfhelpicon);
		} else if (eapId.equals("100034")) {
			layout.setBackgroundResource(R.drawable.selfhelpeap);
		}

		String logoUrl;
		logoUrl = prefs.getString("logourl", "");
		companyLogo = (ImageView) findViewById(R.id.logoImage);
		cornerLogo = (ImageView) findViewById(R.id.mainLogo);
		selfHelpList = (ListView) findViewById(R.id.selfHelpList);
		favButton = (ImageButton) findViewById(R.id.favButton);
		urgentNum = (Button) findViewById(R.id.urgentNumButton);
		nameTitle = (TextView) findViewById(R.id.nameTitle);
		searchBar = (EditText) findViewById(R.id.search);

		// The logo downloads off the UI thread; if the fetch or decode fails, the view receives a
		// null bitmap and shows nothing.
		new setLogoImage(companyLogo).execute(logoUrl);

		isFav = false;
		nameTitle.setText("Self-Help");
		Typeface type = Typeface.createFromAsset(getAssets(),
				"LucidaGrandeBold.ttf");
		nameTitle.setTypeface(type);
		nameTitle.setTextSize(20);

		listItems = new ArrayList<HashMap<String, String>>();
		copyOfListItems = new ArrayList<HashMap<String, String>>();

		// The topic request carries the stored client type and organization id;
		// getAppInfo.onPostExecute parses the reply and appends rows to listItems.
		new getAppInfo()
				.execute("https://mobile.helpdesk-backend.example/Service.asmx/GetSelfHelp?clienttype="
						+ prefs.getString("clientType", "")
						+ "&OrganizationId="
						+ prefs.getString("orgId", ""));

		// The watcher uses the adapter field, which onResume binds after onCreate and before the
		// user can type.
		searchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters twice, here and in onTextChanged; a new filter call cancels
				// queued requests that have not run yet.
				adapter.getFilter().filter(s);

				// With an empty query the bar is narrowed to 280 and the favorites button is
				// shown; any text widens it to 295 and hides the button, so the list cannot be
				// swapped in the middle of a search.
				if (searchBar.getText().length() <= 0) {
					searchBar.setWidth(280);
					favButton.setVisibility(View.VISIBLE);
				} else {
					searchBar.setWidth(295);
					favButton.setVisibility(View.GONE);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				adapter.getFilter().filter(s);
			}
		});

		selfHelpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Every tap reports the tapped row's id to the usage endpoint before anything
				// opens, whatever the row's type.
				homeScreen
						.callTrackUsage("https://mobile.helpdesk-backend.example/Service.asmx/TrackUse?orgId="
								+ prefs.getString("orgId", "")
								+ "&groupId="
								+ prefs.getString("groupId", "")
								+ "&clientTypeId="
								+ prefs.getString("clientType", "")
								+ "&dataType=3&dataId="
								+ listItems.get(position).get("id"));

				// position indexes listItems, which is kept equal to the adapter's shown rows, so
				// a tap on a filtered list reads the row the user saw. VIDEO opens the player, PDF
				// and LINK open the web page, and HTML opens the detail view; any other type only
				// logs usage.
				if (listItems.get(position).get("type").equals("VIDEO")) {
					Intent view_self = new Intent(view.getContext(),
							VideoPlayer.class);
					view_self.putExtra("title", listItems.get(position).get(
							"title"));
					view_self.putExtra("url", listItems.get(position).get("url"));
					view_self.putExtra("backPage", "SelfHelp");
					view_self.putExtra("type", "self-help");
					startActivityForResult(view_self, 0);
				} else if (listItems.get(position).get("type").equals("PDF")
						|| listItems.get(position).get("type").equals("LINK")) {
					Intent view_self = new Intent(view.getContext(), WebPage.class);
					view_self.putExtra("url", listItems.get(position).get("url"));
					view_self.putExtra("title", listItems.get(position).get(
							"title"));
					view_self.putExtra("subtitle", listItems.get(position).get(
							"subtitle"));
					view_self.putExtra("type",
							listItems.get(position).get("type"));
					view_self.putExtra("tags", listItems.get(position).get(
							"tags"));
					view_self.putExtra("backPage", "SelfHelp");
					startActivityForResult(view_self, 0);
				} else if (listItems.get(position).get("type").equals("HTML")) {
					Intent view_self = new Intent(view.getContext(),
							DetailView.class);
					// HTML rows hand their url value to DetailView under the content key rather
					// than url.
					view_self.putExtra("content", listItems.get(position)
							.get("url"));
					view_self.putExtra("title", listItems.get(position).get(
							"title"));
					view_self.putExtra("backPage", "SelfHelp");
					startActivityForResult(view_self, 0);
				}
			}

		});

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag flips first so the title and the list swap below agree on the new
				// state.
				if (isFav) {
					isFav = false;
					nameTitle.setText("Self-Help");
				} else {
					isFav = true;
					nameTitle.setText("Favorites");
				}

				// Entering favorites saves the current list in copyOfListItems and shows the
				// stored favorites; leaving restores the saved list. Each swap builds a new
				// adapter, which also drops any filter tied to the old one.
				if (isFav) {
					copyOfListItems = listItems;
					listItems = fav.getAllFavorites();
					selfHelpList.setAdapter(setListItems(listItems));
				} else if (!isFav) {
					listItems = copyOfListItems;
					selfHelpList.setAdapter(setListItems(listItems));
				}
			}
		});

		urgentNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {

				// The call only happens after the user confirms; the No button has no listener and
				// just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SelfHelp.this);
				builder.setTitle("Immediate Assistance");
				builder.setMessage("By calling this number, you will exit the application and connect with someone who can help. Would you like to proceed?");
				builder.setNegativeButton("No", null);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Phone use is logged before the dial intent starts, so it is
								// recorded even when no phone app can take the call.
								homeScreen
										.callTrackUsage("https://mobile.helpdesk-backend.example/Service.asmx/TrackPhoneUse?orgId="
												+ prefs.getString("orgId", "")
												+ "&groupId="
												+ prefs.getString("groupId", "")
												+ "&clientTypeId="
												+ prefs.getString("clientType",
														"")
												+ "&dataType=0&dataId=0");

								try {
									Intent intent = new Intent(
											Intent.ACTION_CALL);
									// ACTION_CALL places the call directly rather than opening the
									// dialer. If no activity can handle it, the user is told so.
									intent.setData(Uri.parse("tel:"
											+ prefs.getString("phonenumber", "")));
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(SelfHelp.this, "There are no phone apps installed.", Toast.LENGTH_SHORT).show();
								}
							}
						});
				builder.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Favorites are reread from the database each time this screen comes back to the
		// foreground.
		if (isFav) {
			listItems = fav.getAllFavorites();
			selfHelpList.setAdapter(setListItems(listItems));
		} else if (!isFav) {
			// onCreate sets copyOfListItems to a non-null list, so on the first resume listItems
			// is pointed at it. If the download has not finished by then, both fields name the
			// same empty list that getAppInfo later fills.
			if (copyOfListItems != null)
				listItems = copyOfListItems;
			selfHelpList.setAdapter(setListItems(listItems));
		}

	}

	/** Get child elements */
	public void getChildElements(NodeList nl) {
		for (int i = 0; i < nl.getLength(); i++) {
			map = new HashMap<String, String>();
			Element e = (Element) nl.item(i);
			map.put("id", e.getAttribute("id"));
			map.put("title", homeScreen.getValue(e, "title"));
			map.put("subtitle", homeScreen.getValue(e, "subtitle"));
			map.put("type", homeScreen.getValue(e, "type"));
			map.put("url", homeScreen.getValue(e, "url"));
			map.put("tags", homeScreen.getValue(e, "tags"));

			listItems.add(map);
		}
	}

	/**
	 * Builds a fresh adapter over the given list and stores it in the adapter field, which the
	 * search watcher then filters; the list is shared, not copied.
	 */
	private ListAdapter setListItems(ArrayList<HashMap<String, String>> list) {
		adapter = new LazyAdapter(this, list);
		adapter.notifyDataSetChanged();
		return adapter;
	}

	/**
	 * The empty body, with no call to super, keeps the back key from finishing this activity.
	 */
	@Override
	public void onBackPressed() {
	}

	/** Load self-help topics */
	private class getAppInfo extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... url) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url[0]);
			HttpResponse httpResponse = null;
			String text = null;
			try {
				httpResponse = httpClient.execute(httpGet);
				text = EntityUtils.toString(httpResponse.getEntity());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return text;
		}

		@Override
		protected void onPostExecute(String text) {
			// Parsing and filling listItems happen here on the UI thread, as the ListView reads the
			// same list.
			Document doc = homeScreen.GetDomElement(text);
			NodeList nl = doc.getElementsByTagName("topic");

			// Rows are added to whichever list listItems names at this moment, and the list is
			// then rebound through a new adapter.
			getChildElements(nl);
			selfHelpList.setAdapter(setListItems(listItems));
		}
	}

	/** LazyAdapter ****************************************************/
	public class LazyAdapter extends BaseAdapter implements Filterable {

		private Activity activity;
		/**
		 * The rows currently shown; filtering replaces this reference with a new list.
		 */
		private ArrayList<HashMap<String, String>> data;
		private ArrayList<HashMap<String, String>> originalData;
		private LayoutInflater inflater = null;
		/**
		 * Indexed by Calendar.MONTH, which counts from zero: a parsed month of 03 gives index 2
		 * and so "March".
		 */
		String[] monthName = { "January", "February", "March", "April", "May",
				"June", "July", "August", "September", "October", "November",
				"December" };
		HashMap<String, String> items;
		/**
		 * Shared by every getView call; each call points it at the current row's view before use.
		 */
		ImageView thumb_image;

		public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			// originalData keeps the list the adapter was built with. Every filter pass starts from
			// it, so clearing the search brings back all rows, not just the last match set.
			originalData = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself, not the row map; the click handler reads rows from
		 * listItems instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row view when one is passed in and inflates a new one only otherwise,
		 * so views a branch does not set keep what an earlier row left in them.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.listlayout, null);
			TextView listTitle = (TextView) vi.findViewById(R.id.listTitle);
			TextView listSubTitle = (TextView) vi
					.findViewById(R.id.listSubTitle);
			TextView listData = (TextView) vi.findViewById(R.id.listData);
			ImageView pdfImage = (ImageView) vi.findViewById(R.id.pdfImage);
			thumb_image = (ImageView) vi.findViewById(R.id.twitter_image);
			ImageView messageImage = (ImageView) vi
					.findViewById(R.id.message_image);

			TextView dayDate = (TextView) vi.findViewById(R.id.dayDateText);
			TextView monthDate = (TextView) vi.findViewById(R.id.monthDateText);
			TextView yearDate = (TextView) vi.findViewById(R.id.yearDateText);

			// The adapter's data list is what gets shown.
			items = data.get(position);
			String scannedType = items.get("type");
			String itemType = items.get("itemtype"); 

			// Missing type keys become empty strings so the equals checks below never see null.
			if (scannedType == null)
				scannedType = "";
			if (itemType == null)
				itemType = "";

			if (position % 2 == 0) {
				vi.setBackgroundColor(Color.TRANSPARENT);
			} else {
				vi.setBackgroundColor(Color.TRANSPARENT);
			}

			// isFav is the static flag set by the toggle. While favorites are shown, a row of a type
			// other than VIDEO, LINK or HTML takes this first branch too.
			if (scannedType.equals("PDF") || isFav && !scannedType.matches("VIDEO|LINK|HTML")) {
				vi.findViewById(R.id.thumbnail).setVisibility(View.GONE);
				listTitle.setText(items.get("title"));
				listSubTitle.setText(items.get("subtitle"));
				listSubTitle.setTextColor(Color.parseColor("#ffffff"));
				listData.setText(items.get("url"));
				pdfImage.setImageResource(R.drawable.pdflogo);
			} else if (scannedType.equals("VIDEO")) {
				vi.findViewById(R.id.thumbnail).setVisibility(View.GONE);
				listTitle.setText(items.get("title"));
				listSubTitle.setText(items.get("subtitle"));
				listSubTitle.setTextColor(Color.parseColor("#ffffff"));
				listData.setText(items.get("url"));
				pdfImage.setImageResource(R.drawable.videologo);
			} else if (scannedType.equals("LINK")) {
				vi.findViewById(R.id.thumbnail).setVisibility(View.GONE);
				listTitle.setText(items.get("title"));
				listSubTitle.setText(items.get("subtitle"));
				listSubTitle.setTextColor(Color.parseColor("#ffffff"));
				listData.setText(items.get("url"));
				pdfImage.setImageResource(R.drawable.link);
			} else if (scannedType.equals("HTML")) {
				vi.findViewById(R.id.thumbnail).setVisibility(View.GONE);
				listTitle.setText(items.get("title"));
				listSubTitle.setText(items.get("subtitle"));
				listSubTitle.setTextColor(Color.parseColor("#ffffff"));
				listData.setText(items.get("url"));
				pdfImage.setImageResource(R.drawable.html);
			} else if (itemType.equals("MESSAGE") || itemType.equals("NEWSLETTER")) {
				listTitle.setText(items.get("title"));
				listSubTitle.setText(items.get("itemtype"));
				listData.setText(items.get("content"));
				if (itemType.equals("MESSAGE")) {
					dayDate.setTextColor(Color.parseColor("#ffffff"));
					monthDate.setTextColor(Color.parseColor("#ffffff"));
					yearDate.setTextColor(Color.parseColor("#ffffff"));
					thumb_image.setImageResource(R.drawable.datebox);
				} else if (itemType.equals("NEWSLETTER")) {
					dayDate.setTextColor(Color.parseColor("#ffffff"));
					monthDate.setTextColor(Color.parseColor("#ffffff"));
					yearDate.setTextColor(Color.parseColor("#ffffff"));
					thumb_image.setImageResource(R.drawable.newsdatebox);
				}
				
				// The pattern expects month/day/year, then hour, minute and an am/pm marker. When
				// parsing fails, the stack trace is printed and the three date views keep whatever
				// text they held before.
				SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy HH:mm a");
				try {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date.parse(items.get("createddate")));
					dayDate.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
					monthDate.setText(String.valueOf(monthName[calendar.get(Calendar.MONTH)]));
					yearDate.setText(String.valueOf(calendar.get(Calendar.YEAR)));
				} catch (android.net.ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				
				// Only the exact text "true" marks a row as unread; any other value shows a
				// transparent image.
				if (items.get("isUnread").equals("true")) {
					messageImage.setImageResource(R.drawable.newmessage);
				} else
					messageImage.setImageResource(android.R.color.transparent);
			} else {
				// Rows with both title and htmlcontent show the thumbnail and load thumburl in the
				// background; the rest show the user and text keys instead.
				if (items.get("title") != null
						&& items.get("htmlcontent") != null) {
					vi.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
					listTitle.setText(items.get("title"));
					listData.setText(items.get("htmlcontent"));

					// Inside the adapter this name resolves to the adapter's own nested
					// setLogoImage, which works the same way as the activity's.
					new setLogoImage(thumb_image)
							.execute(items.get("thumburl"));
				} else {
					vi.findViewById(R.id.thumbnail).setVisibility(View.GONE);
					listTitle.setText(items.get("user"));
					listSubTitle.setText(items.get("text"));
				}
			}
			return vi;
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}

		private CustomFilter mFilter;

		@Override
		public Filter getFilter() {
			// One filter is made per adapter on first request and then reused; a new adapter from
			// setListItems starts with none.
			if (mFilter == null) {
				mFilter = new CustomFilter();
			}
			return mFilter;
		}

		private class CustomFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// A null or empty query yields a fresh copy of every original row. publishResults
				// then makes data and listItems a new list instead of the one held in originalData.
				if (constraint != null && constraint.length() != 0) {
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int c = 0; c < originalData.size(); c++) {
						// String.valueOf turns a missing key into the text "null", which is then
						// searched like any other text.
						String title = String.valueOf(originalData.get(c).get(
								"title"));
						String subtitle = String.valueOf(originalData.get(c)
								.get("subtitle"));
						String tags = String.valueOf(originalData.get(c).get(
								"tags"));

						// A row matches when the query appears in title, tags or subtitle; the
						// test is case-sensitive, so "Stress" matches "Str" but not "str".
						if (title.contains(constraint)
								|| tags.contains(constraint)
								|| subtitle.contains(constraint)) {
							list.add(originalData.get(c));
						}
					}
					results.values = list;
					results.count = list.size();
				} else {
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(
							originalData);
					results.values = list;
					results.count = list.size();

				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread. Pointing listItems at the same list keeps row clicks
				// indexed against the rows now shown.
				data = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();
				listItems = data;

			}
		}

		/** Show Logos */
		private class setLogoImage extends AsyncTask<String, Void, Bitmap> {
			private ImageView imv;

			public setLogoImage(ImageView imv) {

				this.imv = imv;
			}

			@Override
			protected Bitmap doInBackground(String... urls) {
				// Returns null when the URL is malformed or the fetch or decode fails, and
				// onPostExecute passes that on as an empty image.
				Bitmap bitmap = null;
				try {
					URL url = new URL(urls[0]);
					InputStream in = (InputStream) url.getContent();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				this.imv.setImageBitmap(result);
			}
		}

	}

	/** Show Logo */
	private class setLogoImage extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Downloads the image at the given URL off the UI thread and sets it on the view passed to
		 * the constructor; the activity uses it for the company logo.
		 */
		private ImageView imv;

		public setLogoImage(ImageView imv) {
			this.imv = imv;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(urls[0]);
				InputStream in = (InputStream) url.getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result clears the view's image.
			this.imv.setImageBitmap(result);
		}
	}
}
