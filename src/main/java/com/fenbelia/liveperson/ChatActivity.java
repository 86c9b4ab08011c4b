package com.fenbelia.liveperson;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.xmlpull.v1.XmlPullParserException;

public class ChatActivity extends Activity {
    // Debugging
    private static final String TAG = "LivePersonChat";
    /**
     * When true, lifecycle and editor events are logged.
     */
    private static final boolean D = true;

    // Message types sent from the LivePersonChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    
    private String server, siteID;

    // Layout Views
    private ListView mConversationView;
    private EditText mOutEditText;
    private Button mSendButton, mStartButton;
    private Button backButton;
    private TextView nameTitle;

    // Array adapter for the conversation thread
    private ArrayAdapter<String> mConversationArrayAdapter;
    // String buffer for outgoing messages
    private StringBuffer mOutStringBuffer;

    // Member object for the chat services
    private LivePersonChatService mChatService = null;

    public ChatActivity () {
    	// The service and site ID are passed to initSession when a chat starts.
    	server = "https://api/liveperson.net";
    	siteID = "YOUR_SITE_ID";
    }

    @Override
	public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        if(D) Log.e( TAG, "+++ ON CREATE +++");
        
        setContentView(R.layout.chatactivity);
        
        mSendButton = (Button) findViewById(R.id.button_send);
        
	    nameTitle = (TextView)findViewById(R.id.nameTitle);
	    nameTitle.setText("Chat");
	    Typeface typeFace = Typeface.createFromAsset(getAssets(),"LucidaGrandeBold.ttf");
	    nameTitle.setTypeface(typeFace);
	    nameTitle.setTextSize(20);
	    
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				finish();
			}
		});		
    }

    @Override
    public void onStart() {
        super.onStart();
        if(D) Log.e(TAG, "++ ON START ++");

        // Runs on every start, so the listeners are set again each time the activity comes back.
        setupChat();
    }
    
    @Override
    public synchronized void onResume () {
        super.onResume();
        if(D) Log.e( TAG, "+ ON RESUME+" );
    }

    private void setupChat() {
        // Initialize the compose field with a listener for the return key
        mOutEditText = (EditText) findViewById(R.id.edit_text_out);
        mOutEditText.setOnEditorActionListener(mWriteListener);
        
        // Initialize the send button with a listener that for click events
        mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView view = (TextView) findViewById(R.id.edit_text_out);
                String message = view.getText().toString();
                sendMessage(message);
            }
        });

        mStartButton = (Button)findViewById(R.id.button_chat_action);
        
        mStartButton.setOnClickListener( new View.OnClickListener () {
           public void onClick(View v) {
               // While a chat is on, the state that sendMessage checks too, pressing ends it;
               // otherwise a new one starts.
               if ( ( mChatService != null ) && 
                    ( mChatService.getState() == LivePersonChatService.STATE_CONNECTED ) ) {
                   stopChat();
               }
               else {
                   // Each new chat gets a fresh adapter, so earlier lines are cleared from the
                   // list.
                   mConversationArrayAdapter = new ArrayAdapter<String>( ChatActivity.this, R.layout.message );
                   mConversationView = (ListView) findViewById( R.id.in );
                   mConversationView.setAdapter( mConversationArrayAdapter );                   
                   // Starting the session does network work, so it runs off the UI thread.
                   new startChat().execute();
               }
           }
        });
     }

    private void stopChat () {
        try {
            // Called only once the service exists and is connected, so the service is not null
            // here.
            mChatService.stop();
            mStartButton.setText( R.string.chat_action_start );
        }
        catch ( URISyntaxException e) {
            Log.e( TAG, "Couldn't terminate chat" );
        }
        
        if(D) Log.e(TAG, "-- ON STOP --");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        if(D) Log.e(TAG, "- ON PAUSE -");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Any open session is closed on destroy so it does not outlive the screen.
        if ( mChatService != null ) {
            try {
                mChatService.stop();
            }
            catch ( URISyntaxException e ) {
                Log.e( TAG, "Problem destroying chat service" );                
            }
        }

        if(D) Log.e(TAG, "--- ON DESTROY ---");
    }

  
    private void sendMessage( String message ) {
        // Check that we're actually connected before trying anything
        if ( mChatService == null || mChatService.getState() != LivePersonChatService.STATE_CONNECTED ) {
            return;
        }

        // Check that there's actually something to send
        if ( message.length() > 0 ) {
            try {
                mChatService.sendMessage( message );
            }
            catch ( IllegalStateException e ) {
                Log.e( TAG, "Couldn't send message", e );                
            }
            catch ( IOException e ) {
                Log.e( TAG, "Couldn't send message", e );                
            }
            catch ( ChatApiException e ) {
                Log.e( TAG, "Couldn't send message", e );                
            }
            catch ( URISyntaxException e ) {
                Log.e( TAG, "Couldn't send message", e );                
            }
            catch ( XmlPullParserException e ) {
                Log.e( TAG, "Couldn't send message", e );                
            }
            // The field is cleared once the line has gone out (MESSAGE_WRITE), so a line that
            // fails to send stays in it.
        }
    }

    // The action listener for the EditText widget, to listen for the return key
    private final TextView.OnEditorActionListener mWriteListener =
        new TextView.OnEditorActionListener() {
        
    	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // If the action is a key-up event on the return key, send the message
            if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
                String message = view.getText().toString();
                sendMessage(message);
            }
            if( D ) Log.i( TAG, "END onEditorAction" );
            // Returning true consumes the action, so the field never handles return itself.
            return true;
        }
    };
    
    // The Handler that gets information back from the LivePersonChatService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case MESSAGE_WRITE:
                	String writeMessage = (String) msg.obj ;                
                	mConversationArrayAdapter.add( "you:  " + writeMessage );
                	// The line went out, so reset out string buffer to zero and clear the edit text field
                	mOutStringBuffer.setLength(0);
                	mOutEditText.setText(mOutStringBuffer);
                	break;
                case MESSAGE_READ:
                    ChatLineEvent chatLine = (ChatLineEvent) msg.obj;
                    // Lines echoed back under the name "You" are skipped, since MESSAGE_WRITE has
                    // already shown them.
                    if( ! chatLine.senderName.equalsIgnoreCase( "You" )){
                    	mConversationArrayAdapter.add(chatLine.senderName + ":  " + chatLine.content );
                    }
                    break;
            }
        }
    };
    
    private class startChat extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {                    
                // Initialize the chat service, ending a chat that an earlier start left on
                if ( mChatService != null ) mChatService.stop();
                mChatService = new LivePersonChatService( ChatActivity.this, mHandler );

                // Initialize the buffer for outgoing messages
                mOutStringBuffer = new StringBuffer( "" );
                mChatService.initSession( server, siteID );
                
                mChatService.startChat();
                // The button label has to be changed on the UI thread
                publishProgress( 2 );
            }
            catch ( IOException e ) {
            	 // Any failure counts as no agents being available and is shown to the user.
            	 publishProgress( 1 );
            	 if( D ) Log.e( TAG, "1:Couldn't initiate chat", e );                
            }
            catch ( ChatApiException e ) {
                Log.e( TAG, "2:Couldn't initiate chat", e );                
                publishProgress( 1 );
            }
            catch ( URISyntaxException e ) {
                Log.e( TAG, "3:Couldn't initiate chat", e );                
                publishProgress( 1 );
            }
            catch ( IllegalStateException e ) {
                Log.e( TAG, "4:Couldn't initiate chat", e );                
                publishProgress( 1 );
            }
            catch ( XmlPullParserException e ) {
                Log.e( TAG, "5:Couldn't initiate chat", e );                
                publishProgress( 1 );
            }
            return null;
        }
        
        protected void onProgressUpdate ( Integer... progress ) {
        	if( progress[0] == 1 ){
        		Toast.makeText( ChatActivity.this, "There are currently no chat agents available", Toast.LENGTH_LONG).show();
        		return;
        	}
        	if( progress[0] == 2 ){
        		mStartButton.setText( R.string.chat_action_stop );
        	}
        }
    }
}
