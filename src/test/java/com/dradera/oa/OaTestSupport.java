/*
 * Base class for the Robolectric tests. Before each test it starts and resets the stub servers,
 * sets the Android ID and gives the app an empty mounted SD card; after each test it destroys
 * every screen that was opened. Screens open through launch(), which records their controllers so
 * that destroyFinished, leaveAndReturn, cover and the @After step can drive their lifecycles.
 * started() and follow() wait for the app's next activity intent and open it. waitUntil, repliesIn
 * and advance run the main looper, the first two while real network threads deliver replies.
 */
package com.dradera.oa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.stub.StubServers;
import com.dradera.oa.util.OkHttpClientManager;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-in servers (stubs/server), from a clean app
 * state: every test gets past the app's own checks through its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OaTestSupport {
    /** SMS verification on, an intranet address, no update offered. */
    protected static final String SMS_COMPANY = "示例科技有限公司";
    /** No SMS verification, no intranet address, an update offered. */
    protected static final String COMPANY = "样例贸易有限公司";

    protected StubServers server;
    /**
     * Every controller launch() created, in launch order; JUnit makes a new instance per test, so
     * the list starts empty each time.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServers() {
        // reset() clears what earlier tests stored on the servers.
        server = StubServers.start();
        server.reset();
        // a real device always has one; Robolectric's has none
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // an empty SD card, in one place for every test: the app keeps its folders' paths in constants
        File sdcard = new File("target/sdcard").getAbsoluteFile();
        // Deleted and made again, so files an earlier test wrote are gone.
        delete(sdcard);
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // an app targeting SDK 28 keeps the legacy storage view on a device
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    /**
     * Depth first, children before the folder, because File.delete() fails on a folder that isn't
     * empty; listFiles() returns null for a plain file or a missing path, which ends the
     * recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @After
    public void destroyActivities() {
        // the app's replies still in flight land in this test, not in the next one's screens
        repliesIn();
        // EventBus is one per process: a screen left alive would still receive the next test's events
        for (ActivityController<?> controller : controllers) {
            // Skips screens already destroyed, such as those destroyFinished handled, so each
            // controller is destroyed once.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    /** As Android does soon after finish(), destroys the finished screens. */
    private void destroyFinished() {
        // Called from started(), so a screen that finished while handing off is destroyed before
        // the next one opens, the order a device keeps.
        for (ActivityController<?> controller : controllers) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    /** As when the user leaves the screen and comes back to it. */
    protected void leaveAndReturn(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                // The full callback chain, so code in onRestart, onStart and onResume all runs
                // again.
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /** As when another screen opens over it. */
    protected void cover(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                // Left stopped, not destroyed; it stays in controllers, so the @After step still
                // destroys it.
                controller.pause().stop();
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // An explicit intent for the class, as startActivity would give.
        return launch(type, new Intent(app(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // as on a device, a screen that finishes in onCreate is not started or resumed
        if (!controller.create().get().isFinishing()) {
            // The rest of the chain runs only here; visible() attaches the window so views can be
            // found and clicked.
            controller.start().postCreate(null).resume().visible();
        }
        // the system's permission dialog that a screen asks for as it opens stays unanswered
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        // Only peeks, and consumes just a PermissionActivity intent, so any other started screen
        // stays queued for started().
        if (asked != null && asked.getComponent() != null
                && asked.getComponent().getClassName().equals(PermissionActivity.class.getName())) {
            shadowOf(app()).getNextStartedActivity();
        }
        return controller.get();
    }

    /** The next screen the app started, opened as Android would open it. */
    protected Activity follow() {
        Intent intent = started();
        try {
            // Opens the screen with the app's own intent, so its extras reach the new screen.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            // A class named in the intent that can't be loaded fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** The next activity intent the app started (waits for network replies). */
    protected Intent started() {
        // Peeks inside the loop so the intent is consumed only once, after the wait ends.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        destroyFinished();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs the main thread until the condition holds, while network replies arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten-second wall-clock limit; sleeping 20 ms between checks gives network threads time to
        // deliver.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle() runs everything due on the main looper without moving its clock, so replies
            // posted back from worker threads are handled before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main thread until the app's requests in flight have had their replies: no call
     * running and no other thread in the app's code (its worker threads ask one after another).
     */
    protected static void repliesIn() {
        Dispatcher calls;
        try {
            // Reads OkHttpClientManager's private static client by reflection, which is why
            // get(null) works; if the field is renamed, every caller fails with an AssertionError.
            Field client = OkHttpClientManager.class.getDeclaredField("client");
            client.setAccessible(true);
            calls = ((OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Two conditions: the dispatcher is running no call, and no thread except this one has a
        // frame from the app's package on its stack; the stub package is left out so the server's
        // own threads don't count.
        waitUntil(() -> calls.runningCallsCount() == 0 && Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> t.getKey() != Thread.currentThread() && Arrays.stream(t.getValue()).anyMatch(
                        f -> f.getClassName().startsWith("com.dradera.oa.") && !f.getClassName().startsWith("com.dradera.oa.stub."))));
        // One more idle, so main-thread work posted by the last thread to finish runs before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run on by the given time. */
    protected static void advance(long millis) {
        // Moves the main looper's clock forward and runs whatever becomes due, so delayed posts
        // and timers on the main thread fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitForToast(String text) {
        // Compares with the latest toast only, so an earlier matching toast followed by another
        // one doesn't count.
        waitUntil(() -> text.equals(toast()));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test rather than returning null when no dialog has been shown.
        assertNotNull(dialog);
        return dialog;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs work the click handler posted, so callers see its effects at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; work that text watchers post runs at the next click or wait.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        // Searches from the window's decor view, so views outside the content layout are found
        // too.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the login page and taps login; returns the page. */
    protected LoginActivity submitLogin(String company, String user, String password) {
        LoginActivity login = fillLogin(company, user, password);
        click(login, R.id.btn_login);
        return login;
    }

    /** Opens the login page and fills it as a user does, the agreement accepted. */
    protected LoginActivity fillLogin(String company, String user, String password) {
        LoginActivity login = launch(LoginActivity.class);
        // A dialog showing at launch is accepted with btn_ok; the check also covers launches where
        // no dialog appears.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            dialog().findViewById(R.id.btn_ok).performClick();
        }
        type(login, R.id.et_company_name, company);
        type(login, R.id.et_account, user);
        type(login, R.id.et_password, password);
        // Clicking toggles the box, so this relies on the agreement starting unchecked.
        click(login, R.id.cb_agree);
        return login;
    }

    /**
     * Logs in to the company without SMS verification and opens the main screen, its first
     * replies in (the update offer's window among them).
     */
    protected Activity logInToMain() {
        submitLogin(COMPANY, "lisi", "Ls123456");
        // For COMPANY there is no SMS step, so the screen started after login is the main screen.
        Activity main = follow();
        repliesIn();
        return main;
    }
}
