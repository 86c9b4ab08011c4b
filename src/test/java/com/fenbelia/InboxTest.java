/*
 * Drives the Inbox tab under Robolectric against fixed data tied to the organisation codes. Each
 * test opens the tabs or registers, builds an activity, and then checks its rows, the intents it
 * started, the service calls recorded() returns and the tab badge. The badge helper reads the
 * static TabController.badgeTab, so the unread count is observed through state the Inbox shares
 * with the tab host. Several tests build a second activity from the intent the first one started,
 * which follows a row to its detail screen. Background loading is awaited with waitFor rather than
 * assumed finished after setup.
 */
package com.fenbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.resources.LazyAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Inbox tab and the unread-message notification. */
public class InboxTest extends AppTestCase {

    /**
     * Opens the tabs for ACME100 before building the Inbox, then gives withRows the message list's
     * id and the row count of 4 that every caller's assertions assume.
     */
    private Inbox openInbox() throws Exception {
        openTabs("ACME100");
        return withRows(Robolectric.buildActivity(Inbox.class), R.id.messageList, 4);
    }

    /**
     * Returns the badge text only while the badge is VISIBLE and the literal "hidden" otherwise,
     * so asserting "3" fails on a hidden badge even if its text still reads 3.
     */
    private static String badge() {
        return TabController.badgeTab.getVisibility() == android.view.View.VISIBLE ? TabController.badgeTab.getText().toString() : "hidden";
    }

    @Test
    public void theInboxListsItemsNewestFirstUnreadAndCounted() throws Exception {
        SelfHelp.isFav = true; // the Self-Help tab shows its favourites
        Inbox inbox = openInbox();
        ListView list = inbox.inboxList;

        // Reading titles by position fixes the order: row 1 is the newsletter, row 2 the welcome
        // message dated December, row 3 the stress article.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Winter newsletter", rowText(list, 1, R.id.listTitle));
        assertEquals("Newsletter", rowText(list, 1, R.id.listSubTitle));
        assertEquals("Welcome to your programme", rowText(list, 2, R.id.listTitle));
        assertEquals("December", rowText(list, 2, R.id.monthDateText));
        assertEquals("Stress at work", rowText(list, 3, R.id.listTitle));
        // Row 2 is unread, so its marker must come from the newmessage drawable;
        // getCreatedFromResId compares resource ids, not pixels.
        ImageView marker = row(list, 2).findViewById(R.id.message_image);
        assertEquals(R.drawable.newmessage, shadowOf(marker.getDrawable()).getCreatedFromResId());
        assertEquals("3", badge());
    }

    @Test
    public void aMessageOpensWithItsContentAndItsCallButtonDials() throws Exception {
        Inbox inbox = openInbox();
        // Tapping row 2 marks it read: a TrackUse call is recorded for it and the badge drops from
        // 3 to 2.
        click(inbox.inboxList, 2);

        Intent detail = nextStarted(inbox);
        assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
        assertTrue(recorded("TrackUse").endsWith("dataType=1&dataId=11"));
        assertEquals("2", badge());

        // The number extra is added here before DetailView is built, so the button's label and
        // dial target come from it: 8005551234 shows as (800) 555-1234 and dials tel:8005551234.
        detail.putExtra("number", "8005551234");
        DetailView view = Robolectric.buildActivity(DetailView.class, detail).setup().get();
        assertEquals("Welcome to your programme", text(view, R.id.nameTitle));
        assertTrue(text(view, R.id.htmlContent).startsWith("Your programme is free and confidential."));
        assertEquals("Call (800) 555-1234", text(view, R.id.callNumButton));
        view.findViewById(R.id.callNumButton).performClick();
        confirm();
        Intent call = nextStarted(view);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8005551234", call.getDataString());
    }

    @Test
    public void aNewsletterOpensItsDocumentInTheViewer() throws Exception {
        Inbox inbox = openInbox();
        // Row 1, the newsletter, opens WebPage rather than DetailView, and its PDF address is
        // wrapped in a viewer URL, as the loaded address below shows.
        click(inbox.inboxList, 1);

        Intent intent = nextStarted(inbox);
        assertEquals(WebPage.class.getName(), intent.getComponent().getClassName());
        WebPage page = Robolectric.buildActivity(WebPage.class, intent).setup().get();
        assertEquals("Winter newsletter", text(page, R.id.nameTitle));
        assertEquals("https://docs.google.com/viewer?url=https://mobile.counseling-portal.example/files/guide.pdf",
                shadowOf(page.webview).getLastLoadedUrl());
    }

    @Test
    public void aDeletedItemStaysHiddenWhenTheListReloads() throws Exception {
        Inbox inbox = openInbox();
        ListView list = inbox.inboxList;
        // The listener is called directly with position and id 3 to pick the stress article; it
        // must return true, and confirm() then completes the deletion.
        assertTrue("the long press is consumed", list.getOnItemLongClickListener().onItemLongClick(list, row(list, 3), 3, 3));
        confirm();

        // One row fewer, 4 becoming 3, with the welcome message still at row 2; the badge falls to
        // 2 because the deleted row was unread.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Welcome to your programme", rowText(list, 2, R.id.listTitle));
        assertEquals("2", badge());

        // A fresh Inbox built with a count of 1 then waits for 3 rows, so the deletion must
        // outlive the first list's adapter.
        Inbox reloaded = withRows(Robolectric.buildActivity(Inbox.class), R.id.messageList, 1);
        waitFor(() -> reloaded.inboxList.getAdapter().getCount() == 3);
        // Rows 1 and 2 are the only item rows left, and neither may carry the deleted title.
        for (int i = 1; i < 3; i++) {
            assertTrue(!"Stress at work".equals(rowText(reloaded.inboxList, i, R.id.listTitle)));
        }
    }

    @Test
    public void theUrgentNumberIsTrackedAndDialled() throws Exception {
        Inbox inbox = openInbox();
        inbox.findViewById(R.id.urgentNumButton).performClick();
        confirm();

        // The urgent call is tracked with ACME100's orgId 101, groupId 7 and clientTypeId 2, the
        // same values ServicesTest's booking request sends.
        assertTrue(recorded("TrackPhoneUse").startsWith("TrackPhoneUse orgId=101&groupId=7&clientTypeId=2&dataType=0"));
        assertEquals("tel:8005551234", nextStarted(inbox).getDataString());
    }

    @Test
    public void theServiceNotifiesOfUnreadMessagesAndTheInboxClearsIt() throws Exception {
        // Only register is called, since the service runs with no activity open; its notification
        // is looked up by the id 2.
        register("ACME100");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(NotificationService.class, new Intent()).create().startCommand(0, 1);
        // waitFor polls because the notification is posted after startCommand returns.
        waitFor(() -> shadowOf(manager).getNotification(2) != null);

        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("You have 3 unread messages", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent opens TabController and carries the same count, 3, as its
        // MessageBadge extra, which is what the badge shows once TabController starts from it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TabController.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("MessageBadge", 0));

        Robolectric.buildActivity(TabController.class, tap).setup();
        assertEquals("3", badge());
        // Opening the Inbox with its four rows is what must cancel notification 2.
        withRows(Robolectric.buildActivity(Inbox.class), R.id.messageList, 4);
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void resumingTheInboxAddsNoItemTwice() throws Exception {
        openTabs("ACME100");
        // The lifecycle is stepped by hand so lastUpdatedDate can be set between create and
        // resume.
        ActivityController<Inbox> controller = Robolectric.buildActivity(Inbox.class).create();
        final Inbox inbox = controller.get();
        inbox.lastUpdatedDate = new Date(0); // opened before any item was posted
        controller.start().resume();
        waitFor(() -> inbox.inboxList.getAdapter() != null);
        // The first adapter is kept so the wait after pause and resume can tell when a new one
        // replaces it; the count must still be 4, so items from the first load are not appended
        // again.
        final ListAdapter first = inbox.inboxList.getAdapter();
        controller.pause().resume();
        waitFor(() -> inbox.inboxList.getAdapter() != first);
        assertEquals(4, inbox.inboxList.getAdapter().getCount());
    }

    @Test
    public void theMessageDatabasesKeepTheItemType() {
        Context app = RuntimeEnvironment.getApplication();
        // Each table is written through one helper and read through a fresh one, so itemtype must
        // be stored; get(0) assumes each table starts empty for the test.
        new ReadMessagesDatabase(app).addRead("11", "Welcome", "html", "<p>Hi</p>", "12/01/2025 09:30 AM", "MESSAGE");
        new DeletedMessagesDatabase(app).addDeleted("12", "Winter", "pdf", "guide.pdf", "01/05/2026 10:15 AM", "NEWSLETTER");
        assertEquals("MESSAGE", new ReadMessagesDatabase(app).getAllRead().get(0).get("itemtype"));
        assertEquals("NEWSLETTER", new DeletedMessagesDatabase(app).getAllDeleted().get(0).get("itemtype"));
    }

    /**
     * Builds a row map from alternating key and value arguments, so item("type", "PDF") gives
     * {type=PDF}; an odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static HashMap<String, String> item(String... pairs) {
        HashMap<String, String> item = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            item.put(pairs[i], pairs[i + 1]);
        }
        return item;
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnItem() throws Exception {
        Inbox inbox = openInbox();
        String logo = "https://mobile.counseling-portal.example/files/logo.png";
        // Four rows: 0 a PDF, 1 an unread MESSAGE with a date, 2 and 3 thumbnails sharing one logo
        // address.
        LazyAdapter adapter = new LazyAdapter(inbox, new ArrayList<HashMap<String, String>>(Arrays.asList(item("type", "PDF"),
                item("itemtype", "MESSAGE", "isUnread", "true", "createddate", "12/01/2025 09:30 AM"), item("thumburl", logo), item("thumburl", logo))));

        // The view made for row 0 is rebound to row 1 and then back to row 0; afterwards the
        // unread marker and day text set for row 1 must be gone.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbnail).getVisibility());
        adapter.getView(0, row, null);
        assertTrue(shadowOf(((ImageView) row.findViewById(R.id.message_image)).getDrawable()).getCreatedFromResId() != R.drawable.newmessage);
        assertEquals("", ((TextView) row.findViewById(R.id.dayDateText)).getText().toString());

        // Row 2 starts a thumbnail load and its view is then rebound to row 1; row 3 loads the
        // same logo into a separate view so the wait knows the download has finished, after which
        // the reused view must still have no image.
        View thumbRow = adapter.getView(2, null, null);
        adapter.getView(1, thumbRow, null);
        final ImageView other = adapter.getView(3, null, null).findViewById(R.id.twitter_image);
        waitFor(() -> other.getDrawable() != null);
        assertNull("a late thumbnail stays out of the reused row", ((ImageView) thumbRow.findViewById(R.id.twitter_image)).getDrawable());
    }
}
