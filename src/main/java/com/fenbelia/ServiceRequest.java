package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Booking form that sends the user's name, phone, email and chosen service to the server as one
 * GET request, and reports the server's reply in a toast.
 */
public class ServiceRequest extends Activity {
	//Button widgets for activity
	Button reset, submit, backButton, callMe;
	//EditText for activity
	EditText name, phone, email, serviceToBook;
	//Shared Preferences
	SharedPreferences prefs;
	//Bundles for extras
	Bundle extras;
	//ImageView
	ImageView companyLogo;
	//TextView
	TextView nameTitle;
	//Array for xml reponse
	ArrayList<HashMap<String, String>> returnId;
	//Instance of HomeScreen class
	HomeScreen homeScreen;
	
	/**
	 *  onCreate method to setup any widgets used
	 *  in the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookservice);
		extras = getIntent().getExtras();
		homeScreen = new HomeScreen();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		companyLogo = (ImageView)findViewById(R.id.logoImage);
		new setLogoImage(companyLogo).execute(prefs.getString("logourl", ""));
		name = (EditText)findViewById(R.id.nameText);
		phone = (EditText)findViewById(R.id.phoneText);
		email = (EditText)findViewById(R.id.emailText);
		serviceToBook = (EditText)findViewById(R.id.serviceToBook);
		nameTitle = (TextView)findViewById(R.id.nameTitle);
		nameTitle.setText("Service Request");
		Typeface faceName = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
		nameTitle.setTypeface(faceName);
		nameTitle.setTextSize(20);
		callMe =  (Button)findViewById(R.id.callNumButton);
		// The service field is prefilled from the "serviceTitle" extra, which ServicesDetailView
		// sets from its title before starting this activity.
		serviceToBook.setText(extras.getString("serviceTitle"));
		
		reset = (Button)findViewById(R.id.resetButton);
		reset.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				/** If the reset button is called
				 ** reset all text fields, and return
				 ** focus to them from which point
				 ** they'll be filled out and submitted
				 **/
				name.setText("");
				// The service field is not cleared, so the user can refill their details and book
				// the same service again.
				phone.setText("");
				email.setText("");
				name.setFocusable(true);
			}
		});
		submit = (Button)findViewById(R.id.submitButton);
		submit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				/** If the submit button is pressed,
				 ** check to make sure all text fields
				 ** have been filled out, before going
				 ** forward. If everything is good to go,
				 ** send the users input to the server
				 ** to submit request.
				 **/
				if(name == null || name.length() <= 0 || phone == null || phone.length() <= 0 || 
						email == null || email.length() <= 0 || serviceToBook == null || serviceToBook.length() <= 0) {
					Toast.makeText(ServiceRequest.this, "Please Fill out all text fields", Toast.LENGTH_LONG).show();
				} else {
					// Email format is only checked once all four fields are non-empty, so an empty
					// form shows the "fill out" message, not the email one.
					boolean validEmail = isEmailValid(email.getText().toString());
					if(validEmail) {
						String orgId = prefs.getString("orgId", "");
						String clientType = prefs.getString("clientType", "");
						String groupId = prefs.getString("groupId", "");
						// The user-typed fields go through Uri.encode. orgId, clientType and
						// groupId are added exactly as stored in preferences.
						String url = "https://mobile.service.example/Service.asmx/RequestService?orgid="+ orgId + 
								"&name=" + Uri.encode(name.getText().toString()) + "&phone=" + Uri.encode(phone.getText().toString())
								+ "&email=" + Uri.encode(email.getText().toString()) + "&clientType="
								+ clientType + "&groupId="+ groupId + "&ServiceToBook=" + Uri.encode(serviceToBook.getText().toString());
						// Any spaces left in the URL, which can only come from the unencoded
						// preference values, become %20. For example, a groupId of "a b" is sent
						// as "a%20b".
						String encodedUrl = url.replaceAll(" ", "%20");
						// The request runs on an AsyncTask so the network call stays off the UI
						// thread.
						new requestService().execute(encodedUrl);
					} else {
						Toast.makeText(ServiceRequest.this, "Please enter a valid email address", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ServiceRequest.this.finish();
			}
		});
	}
	
	/**
	 ** Any time a user touches the screen
	 ** execute the method to hide the soft key
	 **/
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the keyboard hides without stopping
		// normal touch handling.
		hideSoftKeyboard(ServiceRequest.this);
		return false;
	}
	
	/**
	 * On screen touch hide the soft key
	 * @param activity, the activity to be passed to the method
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    // There is nothing to hide when no view has focus, because there is no window token to
	    // pass.
	    View focus = activity.getCurrentFocus();
	    if (focus != null) {
	        inputMethodManager.hideSoftInputFromWindow(
	            focus.getWindowToken(), 0);
	    }
	}
	
	/**
	 * Method to check for valid email format
	 * @param email, passes email address to check
	 * 						formatting
	 * @return true if the address matches the expected format
	 */
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;
	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
	    CharSequence inputStr = email;
	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    // matches() needs the whole string to fit the pattern, not just a part of it.
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	
	/**
	 * Job of this method is to loop through
	 * the xml nodes and store them into the
	 * array list
	 * @param returnNodes, pass the Node List
	 * 				to the method to store parent
	 * 				nodes
	 */
	//get the child elements
		public void getChildElements(NodeList returnNodes) {
			// Each node adds one map to returnId, holding only its "return" value under the key
			// "return".
			for(int i = 0; i < returnNodes.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) returnNodes.item(i);
				map.put("return", homeScreen.getValue(e, "return"));
				returnId.add(map);
			}
		}
		
		/**
		 * Private class to submit the form
		 * to the designated server. This method
		 * will take the users input and then
		 * send it over to the server
		 */
		//Send the service request to the server
		private class requestService extends AsyncTask <String, Integer, String> {

			//Before execution of the webservice
			@Override
			protected void onPreExecute() {

			}

			/**
			 * While executing the webservice the url will
			 * be passed to it. Likewise then we will get the
			 * response and store it in a String to be used.
			 */
			@Override
			protected String doInBackground(String... params) {

				// Only the first URL passed to execute is used.
				String myWebServiceUri = params[0];
				String xml = null;
				HttpGet httpGet = null;
				HttpClient httpClient = null;

				try {
					httpClient = new DefaultHttpClient();
					httpGet = new HttpGet(myWebServiceUri);
					HttpResponse response = httpClient.execute(httpGet); //Execute the web service
					HttpEntity entity = response.getEntity(); //Getting a response
					xml = EntityUtils.toString(entity); //Convert to a string we can parse
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch(ClientProtocolException c) {
					c.printStackTrace();
				} catch (IOException I) {
					I.printStackTrace();
				}
				httpClient.getConnectionManager().shutdown();
				return xml;
			}


			//Post execute going to act on the information.
			@Override
			protected void onPostExecute(String result) {
				// Each answer starts a fresh list on the UI thread, so only the entries parsed
				// from this request's response are read below.
				returnId = new ArrayList<HashMap<String, String>>();
				//Parse the response for the return value
				Document doc = homeScreen.GetDomElement(result);
				// The success flag is read from each "response" element in the reply.
				NodeList returnValue = doc.getElementsByTagName("response");
				getChildElements(returnValue);
				// Success means the first parsed entry's "return" value contains "1". An empty
				// list or any other value shows the error toast.
				if(!returnId.isEmpty() && returnId.get(0).get("return").contains("1")) {
					Toast.makeText(ServiceRequest.this, "Thank you for your Appointment Submission. A Representative will be in touch you shortly", Toast.LENGTH_LONG).show();
					// The same partial reset as the reset button. The service field is left as it
					// is.
					name.setText("");
					phone.setText("");
					email.setText("");
					name.setFocusable(true);
				} else {
					Toast.makeText(ServiceRequest.this, "Some error while submitting your appointment", Toast.LENGTH_LONG).show();
				}
			}

		}
	
	//ImageLoader, to set
	//the logo image for the activity
	private class setLogoImage extends AsyncTask<String, Void, Bitmap>{
		/**
		 * Image loader that downloads a bitmap from a URL and sets it on the view it was given.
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
			// On any failure this is null, and setImageBitmap(null) leaves the view without an
			// image.
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			imv.setImageBitmap(result);
		}

	}
}
