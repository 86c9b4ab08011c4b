package com.fenbelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbelia.stubs.StubService;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared ground of the job tests: the stand-in service, registration through HomeScreen, and
 * waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startService() throws Exception {
        StubService.start();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Registers with a Company ID as a user would, and gives the intent that opened the tabs. */
    static Intent register(String companyId) throws Exception {
        final HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((EditText) home.findViewById(R.id.inputCompany)).setText(companyId);
        home.findViewById(R.id.btnContinue).performClick();
        waitFor(home::isFinishing);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Sets an activity up and waits until its list shows at least rows rows. */
    static <T extends Activity> T withRows(ActivityController<T> controller, final int listId, final int rows) throws Exception {
        final T activity = controller.setup().get();
        waitFor(() -> {
            ListView list = activity.findViewById(listId);
            return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
        });
        return activity;
    }
}
