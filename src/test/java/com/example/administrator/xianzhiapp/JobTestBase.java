/*
 * Gives each job test a fresh start and the means to drive screens as a user would. Before every
 * test the Backend is started and reset, and every stored UserInfo row is deleted, so each test
 * begins logged out. Tests build activities with start or startNext, fill and press views with
 * type and click, and read results with text, row and lastToast. click idles the main looper, so
 * reactions that happen at once are in place when it returns. Server answers come later, so tests
 * poll with waitFor, which keeps idling until their condition holds.
 */
package com.example.administrator.xianzhiapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.activity.DengLuActivity;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the job tests: the backend replacement with its seed state, an empty local user table. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /** Seeded users (stubs/server/seed.json), password 123456 each. */
    protected static final String USER = "13800000001", ADVERTISER = "13800000002", PASSWORD = "123456";

    /**
     * Runs before each test of every subclass, so the Backend state and the stored user are set
     * back before any test begins.
     */
    @Before
    public void resetBackendAndUser() throws Exception {
        Backend.start();
        Backend.reset();
        // Deleting every UserInfo row logs the app out locally, and storedUser() returns null
        // until a login stores a row again.
        db().delete(UserInfo.class);
    }

    /**
     * Opens the database through xUtils with the DaoConfig from DatabaseXUtils, so the tests read
     * the same rows the app writes.
     */
    protected static DbManager db() {
        return x.getDb(DatabaseXUtils.getDaoconfig());
    }

    /**
     * Returns the first UserInfo row, or null when the table is empty; the tests treat a non-null
     * result as being logged in.
     */
    protected static UserInfo storedUser() throws Exception {
        return db().findFirst(UserInfo.class);
    }

    /** Logs in through the login screen, as a user does, and returns the stored user. */
    protected static UserInfo logIn(String phone) throws Exception {
        // The login activity is left as it is after the login, and the intents it starts stay
        // queued without being checked here.
        DengLuActivity login = start(DengLuActivity.class, new Intent());
        type(login, R.id.denglu_phone_et, phone);
        type(login, R.id.denglu_password_et, PASSWORD);
        click(login, R.id.denglu_btn);
        // The login counts as done when the user row is stored, not when the screen changes,
        // because the answer arrives later on the main looper.
        waitFor(() -> storedUser() != null);
        return storedUser();
    }

    /**
     * The intent gets the application as context and the class as target. setup() then takes the
     * activity through create, start and resume before it is returned.
     */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, with its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be taken only once. Tests that only wait for a start use
        // peekNextStartedActivity, which leaves the intent in the queue.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        // On a mismatch the test fails with the name of the activity that was actually started.
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Runs what the click posted to the main looper, so toasts and dialogs that appear at once
        // are there on return; network answers still need waitFor.
        idle();
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window from its decor view, not just one layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on each call, so the row matches
        // the adapter's data at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    /** Measures and lays the window out 480 px wide, so pagers, lists and rows get real sizes. */
    protected static void layOut(int height, Activity activity) {
        View root = activity.getWindow().getDecorView();
        // measure has to run before layout. The EXACTLY specs force the root to 480 by height
        // pixels, whatever size the layouts ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, height);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, where the app's callbacks are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run (HTTP answers arrive there) until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep each make the 10 s limit. The condition is checked right
        // after each idle, so a condition that is already true returns without sleeping.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    protected static String lastToast() {
        // Returns the text of the latest toast. Tests that wait for a message that was already
        // shown call ShadowToast.reset() first, so the older toast does not count.
        return ShadowToast.getTextOfLatestToast();
    }
}
