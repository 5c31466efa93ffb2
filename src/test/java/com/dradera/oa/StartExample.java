/*
 * Starts the stub servers, opens the activity the manifest marks as launcher and prints that
 * screen's class and visible views. printTexts walks the view tree depth first. It prints each
 * visible TextView with its text and each other view that has an app resource id, and skips hidden
 * subtrees entirely. Unlike OaTestSupport, it sets no Android ID or SD card and doesn't reset the
 * servers.
 */
package com.dradera.oa;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradera.oa.stub.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (README, not part of the test run): does the host's part, that is starts the
 * stand-in servers and launches the app's launcher activity under Robolectric, then prints what
 * opens. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServers servers = StubServers.start();
        System.out.println("stand-in portal: https://service.oahost.example:9092/, OA server: " + servers.oaAddress());
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is looked up from the package, so whichever activity the manifest
        // marks as launcher is the one opened.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in a single call.
        Activity opened = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("opened: " + opened.getClass().getSimpleName());
        printTexts(opened.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app package's resource ids, are looked up by name;
        // framework ids and ids from View.generateViewId get an empty name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty()) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
