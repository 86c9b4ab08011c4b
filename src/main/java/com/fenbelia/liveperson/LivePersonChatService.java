package com.fenbelia.liveperson;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the chat service: starts a chat, polls its events about once a second while it is on
 * and hands each line to the Handler as MESSAGE_READ, sends the visitor's lines (each sent line
 * goes to the Handler as MESSAGE_WRITE) and ends the chat. Calls made on the UI thread do their
 * network work on another thread.
 */
public class LivePersonChatService {
	private static final String TAG = "LivePersonChatService";
	private static final int STATE_NONE = 0;
	static final int STATE_CONNECTED = 3;

	private final Handler handler;
	private String chatBase, chatUrl;
	/**
	 * volatile, because the polling thread reads it while other threads end the chat.
	 */
	private volatile int state = STATE_NONE;
	/**
	 * One past the last event read. It is reset by startChat and advanced by read.
	 */
	private int nextEvent;

	public LivePersonChatService(Context context, Handler handler) {
		this.handler = handler;
	}

	public void initSession(String server, String siteID) throws URISyntaxException {
		chatBase = new URI(server + "/api/account/" + siteID + "/chat").toString();
	}

	/** Asks for a chat and, once it is given, starts polling its events. */
	public void startChat() throws IOException, ChatApiException, XmlPullParserException {
		// A new chat fetches its events from 0.
		nextEvent = 0;
		// Runs on the calling thread. The answer's id sets chatUrl, which polling and posting
		// need.
		read(request(new HttpPost(chatBase + "/request")));
		// Set only after the request succeeded. If it throws, no polling starts.
		state = STATE_CONNECTED;
		new Thread() {
			public void run() {
				while (state == STATE_CONNECTED) {
					try {
						// from=nextEvent asks only for events after those already handed on.
						read(request(new HttpGet(chatUrl + "/events?from=" + nextEvent)));
						// The pause follows a successful poll only. After a logged failure the
						// loop goes on without it.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt ends polling.
						return;
					} catch (Exception e) {
						Log.e(TAG, "Couldn't read the chat's events", e);
					}
				}
			}
		}.start();
	}

	public int getState() {
		return state;
	}

	public void sendMessage(final String text) throws IOException, ChatApiException, URISyntaxException, XmlPullParserException {
		// Only a chat that is on accepts lines.
		if (state != STATE_CONNECTED) {
			throw new IllegalStateException("No chat is on");
		}
		post("text", text, new Runnable() {
			public void run() {
				// MESSAGE_WRITE is sent only after the post succeeded.
				handler.obtainMessage(ChatActivity.MESSAGE_WRITE, text).sendToTarget();
			}
		});
	}

	public void stop() throws URISyntaxException {
		if (state == STATE_CONNECTED) {
			// Changed before the post, so polling stops at its next check even if the post fails.
			state = STATE_NONE;
			post("state", "ended", null);
		}
	}

	/** Posts one form field to the chat's events on another thread, then runs done if given. */
	private void post(final String name, final String value, final Runnable done) {
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost(chatUrl + "/events");
					// The body is a single UTF-8 form field, for example text=hello.
					post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair(name, value)), "UTF-8"));
					request(post);
					if (done != null) {
						done.run();
					}
				} catch (Exception e) {
					Log.e(TAG, "Couldn't post to the chat", e);
				}
			}
		}.start();
	}

	private String request(HttpUriRequest request) throws IOException, ChatApiException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		String body = EntityUtils.toString(response.getEntity());
		// Any status of 400 or more is an error, and its body is dropped.
		if (response.getStatusLine().getStatusCode() >= 400) {
			throw new ChatApiException(response.getStatusLine().toString());
		}
		return body;
	}

	/** Reads a chat's id, or its events: lines go to the Handler, an ended state ends the chat. */
	private void read(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		String type = null, by = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if (tag.equals("id")) {
				chatUrl = chatBase + "/" + parser.nextText();
			} else if (tag.equals("event")) {
				type = parser.getAttributeValue(null, "type");
				// The id attribute must be an integer. For example, event 7 moves the next poll to
				// from=8.
				nextEvent = Integer.parseInt(parser.getAttributeValue(null, "id")) + 1;
			} else if (tag.equals("by")) {
				by = parser.nextText();
			} else if (tag.equals("text") && "line".equals(type)) {
				// Sent only while the current event's type is "line". by is the last sender seen
				// in this answer.
				handler.obtainMessage(ChatActivity.MESSAGE_READ, new ChatLineEvent(by, parser.nextText())).sendToTarget();
			} else if (tag.equals("state") && parser.nextText().equals("ended")) {
				// Ends the polling loop after this read.
				state = STATE_NONE;
			}
		}
	}
}
