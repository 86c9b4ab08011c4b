/*
 * Runs ChatActivity against the chat service: starts a chat, sends a line, posts a counsellor's
 * line from the other side over HTTPS, ends the chat, and checks both the screen and what the
 * service recorded. Two more tests check that an error answer raises ChatApiException and that an
 * unreachable server shows the no-agents toast.
 */
package com.fenbelia.liveperson;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenbelia.AppTestCase;
import com.fenbelia.R;
import com.fenbelia.stubs.StubService;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Live chat with a counsellor through the chat service. */
public class ChatTest extends AppTestCase {

    private static boolean shows(ChatActivity chat, String line) {
        ListAdapter lines = ((ListView) chat.findViewById(R.id.in)).getAdapter();
        // The adapter can be null before any line arrives, which counts as not shown.
        for (int i = 0; lines != null && i < lines.getCount(); i++) {
            if (lines.getItem(i).equals(line)) {
                return true;
            }
        }
        return false;
    }

    /** Posts a line as the counsellor's side of the chat does. */
    private static void counsellorSays(String chatId, String form) throws Exception {
        // The form is sent as the request body; 201 is the answer the service gives for an added
        // event.
        HttpsURLConnection post = (HttpsURLConnection) new URL(
                "https://api/liveperson.net/api/account/YOUR_SITE_ID/chat/" + chatId + "/events").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, post.getResponseCode());
    }

    @Test
    public void aChatStartsRelaysLinesBothWaysAndStops() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        Button action = chat.findViewById(R.id.button_chat_action);
        assertEquals("Start Chat", action.getText().toString());

        action.performClick();
        waitFor(() -> action.getText().toString().equals("End Chat"));
        // The service numbers chats by its count of chats, so the newest chat's id equals
        // chats.size().
        String chatId = String.valueOf(StubService.chats.size());

        ((EditText) chat.findViewById(R.id.edit_text_out)).setText("Hello");
        chat.findViewById(R.id.button_send).performClick();
        // The app shows its own lines as "you:" with two spaces, while the service records the
        // sender as "You".
        waitFor(() -> shows(chat, "you:  Hello"));
        assertEquals("chat " + chatId + " You: Hello", recorded("chat " + chatId + " You"));
        // The input box is expected to be cleared once the line is sent.
        assertEquals("", text(chat, R.id.edit_text_out));

        counsellorSays(chatId, "by=Alex&text=Hi%2C+how+can+I+help%3F");
        waitFor(() -> shows(chat, "Alex:  Hi, how can I help?"));

        action.performClick();
        // Ending needs no wait for the button, but the service must still have recorded the chat
        // as ended.
        assertEquals("Start Chat", action.getText().toString());
        assertEquals("chat " + chatId + " ended", recorded("chat " + chatId + " ended"));
    }

    @Test(expected = ChatApiException.class)
    public void anErrorAnswerIsAChatApiException() throws Exception {
        LivePersonChatService service = new LivePersonChatService(null, null);
        // The path has no handler on the server, so the error status it answers with should
        // surface as ChatApiException.
        service.initSession("https://api/no-such-server", "YOUR_SITE_ID");
        service.startChat();
    }

    @Test
    public void anUnreachableChatServiceMeansNoAgents() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The private server field is set by reflection to a port where nothing listens, so the
        // connection fails.
        java.lang.reflect.Field server = ChatActivity.class.getDeclaredField("server");
        server.setAccessible(true);
        server.set(chat, "https://localhost:1");

        chat.findViewById(R.id.button_chat_action).performClick();
        waitFor(() -> "There are currently no chat agents available".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button must stay at "Start Chat" so a new chat can be tried.
        assertEquals("Start Chat", text(chat, R.id.button_chat_action));
    }
}
