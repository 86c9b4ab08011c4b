/*
 * Collects a name, phone number and email, checks them, and sends them as query parameters of a
 * GET request along with the stored orgId, clientType and groupId preferences. The submit handler
 * validates the input, builds the URL and starts requestContact. That task fetches the reply on a
 * worker thread, then on the UI thread parses it through homeScreen.GetDomElement and
 * getChildElements into the shared returnId list. A reply whose first response element's return
 * value contains "1" shows a thank-you toast and clears the form; any other reply shows an error
 * toast.
 */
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
import android.view.View;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContactRequest extends Activity {
    SharedPreferences prefs;
    ImageView companyLogo;

    TextView nameTitle;
    Button backButton,reset,submit;
    EditText name,phone,email;
    HomeScreen homeScreen;
    /**
     * Filled afresh for each reply, with one map per "response" element, each map holding only
     * that element's "return" value.
     */
    ArrayList<HashMap<String, String>> returnId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_request);
        homeScreen = new HomeScreen();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        companyLogo = (ImageView) findViewById(R.id.logoImage);
        final String logoUrl = prefs.getString("logourl", "");
        new setLogoImage(companyLogo).execute(logoUrl);

        name = (EditText)findViewById(R.id.nameText);
        phone = (EditText)findViewById(R.id.phoneText);
        email = (EditText)findViewById(R.id.emailText);

        nameTitle = (TextView)findViewById(R.id.nameTitle);
        nameTitle.setText("Contact Request");

        Typeface tf = Typeface.createFromAsset(getAssets(), "LucidaGrandeBold.ttf");
        nameTitle.setTypeface(tf);
        nameTitle.setTextSize(20);
        reset = (Button)findViewById(R.id.resetButton);
        reset.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset empties all three fields; making name focusable lets it take focus
                        // again but does not move the focus to it.
                        name.setText("");
                        phone.setText("");
                        email.setText("");
                        name.setFocusable(true);
                    }
                });
        submit = (Button)findViewById(R.id.submitButton);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditText.length() counts the characters typed, so each field needs at least one
                // character, and a space counts. The email pattern is applied only after this
                // check passes.
                if (name != null && name.length() > 0 && phone != null && phone.length() > 0 && email != null && email.length() > 0) {
                    boolean emailValidate = isEmailValid(email.getText().toString());
                    if (emailValidate) {
                        // The user-typed fields go through Uri.encode; the stored ids go into the
                        // query as they are.
                        String appointmentUrl = "https://mobile.contact-service.example/Service.asmx/RequestContact?orgid=" + prefs.getString("orgId", "") + "&name=" + Uri.encode(name.getText().toString())
                                + "&phone=" + Uri.encode(phone.getText().toString()) + "&email=" + Uri.encode(email.getText().toString()) + "&clientType=" + prefs.getString("clientType", "") + "&groupId=" + prefs.getString("groupId", "");
                        // Spaces left in the stored ids become %20.
                        appointmentUrl = appointmentUrl.replaceAll(" ", "%20");
                        // The reply is handled in requestContact.onPostExecute, and nothing here
                        // waits for it.
                        new requestContact().execute(appointmentUrl);
                    } else {
                        Toast.makeText(ContactRequest.this, "Please enter a valid email address", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ContactRequest.this, "Please Fill out all text fields", Toast.LENGTH_LONG).show();
                }
            }
        });
        backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Downloads the image at s[0] on a worker thread and sets it on the view passed in.
     */
    private class setLogoImage extends AsyncTask<String, Void, Bitmap> {
        private ImageView imv;

        public setLogoImage(ImageView imv) {
            this.imv = imv;
        }

        protected Bitmap doInBackground(String... s) {
            Bitmap myBitmap = null;
            try {
                // Errors are printed and leave the bitmap null, which onPostExecute then sets on
                // the view.
                URL newurl = new URL(s[0]);
                InputStream in = (InputStream) newurl.getContent();
                myBitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return myBitmap;
        }

        protected void onPostExecute(Bitmap bm) {
            imv.setImageBitmap(bm);
        }
    }
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    private class requestContact extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
        }

        /**
         * Runs the GET off the UI thread; onPostExecute parses the body.
         */
        protected String doInBackground(String... urls) {
            String ret = null;
            // A new client is made for each request. Its connection manager is shut down after the
            // try, both on success and after any of the three caught exceptions.
            DefaultHttpClient hc = new DefaultHttpClient();
            HttpGet http = new HttpGet(urls[0]);
            try {
                HttpResponse httpResp = hc.execute(http);
                HttpEntity respEntity = httpResp.getEntity();
                // The whole body is read as one string; ret stays null if the request or the read
                // throws one of the caught exceptions.
                ret = EntityUtils.toString(respEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            hc.getConnectionManager().shutdown();
            return ret;
        }

        protected void onPostExecute(String result) {
            // A new list for each answer, parsed on the UI thread, so only this request's answer
            // is read below.
            returnId = new ArrayList<HashMap<String, String>>();
            // The body goes to HomeScreen's parser, and getChildElements collects every "response"
            // element into returnId.
            Document doc = homeScreen.GetDomElement(result);
            NodeList node = doc.getElementsByTagName("response");
            getChildElements(node);
            // Reads only the first "response" element's "return" value; a reply with none counts
            // as an error.
            String successVal = returnId.isEmpty() ? "" : returnId.get(0).get("return");
            // The test is contains, not equals: any return value with the character 1 in it, such
            // as "1", counts as success. The empty string used when no element was found never
            // does.
            if (successVal.contains("1")) {
                Toast.makeText(ContactRequest.this, "Thank you for your Appointment Submission. A Representative will be in touch you shortly", Toast.LENGTH_LONG).show();
                name.setText("");
                phone.setText("");
                email.setText("");
                name.setFocusable(true);
            } else {
                Toast.makeText(ContactRequest.this, "Some error while submitting your appointment", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Appends to returnId rather than replacing it, so returnId must be created fresh before each
     * call. With two response elements, two maps are added and the caller reads only the first.
     * Each node is cast to Element, and its "return" value comes from homeScreen.getValue.
     */
    public void getChildElements(NodeList node) {
        for (int i = 0; i < node.getLength(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            Element e = (Element) node.item(i);
            map.put("return", homeScreen.getValue(e, "return"));
            returnId.add(map);
        }
    }
}
