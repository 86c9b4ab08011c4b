/*
 * Drives the launcher, the tab host, the Home tab and Settings under Robolectric, then checks what
 * each leaves behind in shared preferences, the read and deleted message databases, static fields
 * and started intents. Several asserts read static state that outlives the activity that set it,
 * such as HomeScreen.isRegistered, TabController.badgeTab and the storageArray fields, so the
 * order of building and clicking matters. Results that depend on a service answer are checked
 * through waitFor conditions rather than at once, and StubService.lastRecord shows what the app
 * sent.
 */
package com.fenbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenbelia.stubs.StubService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

/** The start: registration, the tabs, the Home tab and Settings' reset. */
public class StartTest extends AppTestCase {

    @Test
    public void registrationStoresTheOrganisationAndOpensTheTabs() throws Exception {
        // register is expected to hand back the intent of the next screen; the asserts below check
        // that it targets TabController and that the organisation's fields were copied into
        // preferences under their own keys.
        Intent tabs = register("ACME100");

        assertEquals(TabController.class.getName(), tabs.getComponent().getClassName());
        assertTrue(HomeScreen.isRegistered);
        assertEquals("ACME100", prefs().getString("orgKey", ""));
        assertEquals("101", prefs().getString("orgId", ""));
        assertEquals("8005551234", prefs().getString("phonenumber", ""));
        assertEquals("https://selfhelp.example/acme/anxiety", prefs().getString("Anxiety", ""));
        // The default "unset" lets this tell a missing key from one stored as empty: the Twitter
        // value is expected to be written, but as "".
        assertEquals("", prefs().getString("Twitter", "unset"));
    }

    @Test
    public void anEmptyOrUnknownCompanyIdGivesAToastAndStoresNothing() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // With nothing typed, Continue gives the toast straight away, so no waitFor is needed
        // here.
        home.findViewById(R.id.btnContinue).performClick();
        assertEquals("Please enter your Company ID", ShadowToast.getTextOfLatestToast());

        type(home, R.id.inputCompany, "NOSUCHID");
        home.findViewById(R.id.btnContinue).performClick();
        // An unknown ID only gets its toast after the service answers, so the test waits; the
        // record then shows the key was sent as orgKey=NOSUCHID.
        waitFor(() -> "The Company ID was not recognized".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("GetOrganization orgKey=NOSUCHID", StubService.lastRecord("GetOrganization"));
        // A failed lookup must leave preferences empty and keep HomeScreen open so the user can
        // retry.
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aStoredOrganisationGoesStraightToTheTabs() throws Exception {
        // commit writes at once, so the orgId is already there when HomeScreen's setup reads
        // preferences.
        prefs().edit().putString("orgId", "101").commit();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        // An orgId alone is enough to skip registration: HomeScreen finishes itself and starts
        // TabController.
        assertTrue(home.isFinishing());
        assertTrue(HomeScreen.isRegistered);
        assertEquals(TabController.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void theTabsRunTheirScreensAndTheIntentPicksTabAndBadge() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabController.class);
        // ID_KEY 3 picks the fourth tab ("Self-Help" in tags below), and MessageBadge 4 becomes
        // the badge text "4".
        intent.putExtra("ID_KEY", 3);
        intent.putExtra("MessageBadge", 4);
        ActivityController<TabController> controller = Robolectric.buildActivity(TabController.class, intent).setup();
        TabHost tabHost = controller.get().getTabHost();

        String[] tags = { "Home", "Inbox", "Services", "Self-Help", "More" };
        Class<?>[] screens = { HomePage.class, Inbox.class, EAPServices.class, SelfHelp.class, More.class };
        for (int i = 0; i < tags.length; i++) {
            // Each tag's content is an intent, so the check compares the class it names rather
            // than a running screen.
            Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tags[i])).getContentAsIntent();
            assertEquals(screens[i].getName(), content.getComponent().getClassName());
        }
        assertEquals(3, tabHost.getCurrentTab());
        assertEquals("4", TabController.badgeTab.getText().toString());
        assertEquals(View.VISIBLE, TabController.badgeTab.getVisibility());

        // Leaving the tabs by pause then stop is expected to start NotificationService.
        controller.pause().stop();
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        Robolectric.buildActivity(TabController.class).setup();
        // A TabController built without a MessageBadge extra is expected to leave the badge
        // hidden.
        assertEquals(View.GONE, TabController.badgeTab.getVisibility());
    }

    @Test
    public void theHomeTabsRowsOpenTheirScreens() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        ListView list = home.findViewById(R.id.getHelpOptions);
        Class<?>[] screens = { LiveCounselorOption.class, ContactRequest.class, Calculator.class };
        for (int i = 0; i < screens.length; i++) {
            // nextStarted is read after every click, so each row's intent is checked before the
            // next click starts another.
            click(list, i);
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }
        assertEquals("Get Help", rowText(list, 0, R.id.slistTitle));
    }

    @Test
    public void resetCompanyIdClearsTheOrganisationAndItsMessages() throws Exception {
        openTabs("ACME100");
        Inbox inbox = withRows(Robolectric.buildActivity(Inbox.class), R.id.messageList, 4);
        new DeletedMessagesDatabase(inbox).addDeleted("13", "Stress at work", "html", "", "");
        new ReadMessagesDatabase(inbox).addRead("11", "Welcome to your programme", "html", "", "");
        // Both static arrays are set, so the reset can be seen to clear each of them.
        HomePage.storageArray = Inbox.storageArray;

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Row 0 of the settings list is the reset.
        click((ListView) settings.findViewById(R.id.settingsOptions), 0);

        // "{}" is an empty map's toString, so every preference key must be gone, not just orgId.
        assertEquals("{}", prefs().getAll().toString());
        assertFalse(HomeScreen.isRegistered);
        assertNull(Inbox.storageArray);
        assertNull(HomePage.storageArray);
        assertTrue(new DeletedMessagesDatabase(settings).getAllDeleted().isEmpty());
        assertTrue(new ReadMessagesDatabase(settings).getAllRead().isEmpty());
        assertEquals(View.GONE, TabController.badgeTab.getVisibility());
        Intent next = nextStarted(settings);
        assertNotNull(next);
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may remain under id 2 after the reset.
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void theXmlAndPhoneHelpersHandleMissingAndOddInput() {
        // The helpers are called on a plain instance that has not been through setup.
        HomeScreen helpers = new HomeScreen();
        // Null and unclosed XML must both give a Document with no topic elements rather than null
        // or an exception.
        Document empty = helpers.GetDomElement(null);
        assertEquals(0, empty.getElementsByTagName("topic").getLength());
        assertEquals(0, helpers.GetDomElement("<topics><topic>").getElementsByTagName("topic").getLength());

        Document doc = helpers.GetDomElement("<topic><title>Sleep</title></topic>");
        org.w3c.dom.Element topic = (org.w3c.dom.Element) doc.getElementsByTagName("topic").item(0);
        assertEquals("Sleep", helpers.getValue(topic, "title"));
        // A child element that is missing gives "" rather than null.
        assertEquals("", helpers.getValue(topic, "tags"));

        // Ten bare digits are grouped as (800) 555-1234; input already dashed, or of another
        // length such as eight digits, comes back unchanged.
        assertEquals("(800) 555-1234", helpers.stringFromPhoneNumber("8005551234"));
        assertEquals("800-555-1234", helpers.stringFromPhoneNumber("800-555-1234"));
        assertEquals("55512345", helpers.stringFromPhoneNumber("55512345"));
    }
}
