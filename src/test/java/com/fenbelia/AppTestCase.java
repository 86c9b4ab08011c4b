package com.fenbelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.stubs.StubService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared ground of the job tests: the stand-in service, registration through HomeScreen, lists,
 * dialogs and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startService() throws Exception {
        // Started once per class, before any screen sends a request.
        StubService.start();
    }

    /** The app's static state outlives a test, as it outlives a screen. */
    @Before
    public void resetStatics() {
        Inbox.storageArray = null;
        Inbox.deletedMessages = null;
        SelfHelp.isFav = false;
        // HomeScreen only ever sets this to true, so it is cleared here.
        HomeScreen.isRegistered = false;
        // Records from an earlier test would otherwise satisfy recorded() at once.
        StubService.records.clear();
    }

    protected static SharedPreferences prefs() {
        // The same default preferences the app fills at registration, so tests can read or seed
        // them.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever background threads have posted to the main looper, such as results
            // handed back to the UI.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails the test once the deadline has passed, instead of waiting forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives background threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    /** Waits for the stand-in's newest record that starts with prefix. */
    protected static String recorded(final String prefix) throws Exception {
        // The record read after the wait may be newer than the one that ended it.
        waitFor(() -> StubService.lastRecord(prefix) != null);
        return StubService.lastRecord(prefix);
    }

    /** Registers with a Company ID as a user would, and gives the intent that opened the tabs. */
    protected static Intent register(String companyId) throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        type(home, R.id.inputCompany, companyId);
        home.findViewById(R.id.btnContinue).performClick();
        // HomeScreen finishes only after a recognized ID has opened the tabs. An unknown ID makes
        // this wait time out.
        waitFor(home::isFinishing);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Registers and opens the tabs, which the screens' badge needs. */
    protected static TabController openTabs(String companyId) throws Exception {
        // The registration intent is reused, so its extras reach the tabs.
        return Robolectric.buildActivity(TabController.class, register(companyId)).setup().get();
    }

    /** Sets an activity up and waits until its list holds at least rows rows. */
    protected static <T extends Activity> T withRows(ActivityController<T> controller, final int listId, final int rows) throws Exception {
        final T activity = controller.setup().get();
        waitFor(() -> {
            ListView list = activity.findViewById(listId);
            // At least, not exactly: more rows may still arrive.
            return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
        });
        return activity;
    }

    protected static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so it works for rows that are not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String rowText(ListView list, int position, int textId) {
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    protected static void click(ListView list, int position) {
        // Goes through the list's item click listener, as a tap would.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    protected static void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Answers the newest dialog with its positive button. */
    protected static void confirm() {
        // Only the newest dialog is answered. Older ones stay open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's effects on the main looper run before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off the queue.
        return shadowOf(activity).getNextStartedActivity();
    }
}
