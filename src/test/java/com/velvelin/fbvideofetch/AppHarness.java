package com.velvelin.fbvideofetch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.velvelin.fbvideofetch.host.Host;
import com.velvelin.fbvideofetch.server.FacebookServer;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.FacebookStandIn;

/**
 * What the tests share: the stand-in server, a launch of the app as the host does it, a login
 * through the app's own FacebookServer, taps, and waiting for the app's threads.
 */
public final class AppHarness {

    public static final String EMAIL = "ann.lee@example.com", PASSWORD = "riverside";

    private AppHarness() {
    }

    public static FacebookStandIn standIn() throws Exception {
        FacebookStandIn standIn = FacebookStandIn.start();
        standIn.setFault(0);
        return standIn;
    }

    public static MainActivity launch() throws Exception {
        standIn();
        return Host.launch().get();
    }

    public static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, (String) value);
        }
        e.commit();
    }

    public static MainActivity launchSignedIn() throws Exception {
        MainActivity activity = launch();
        FacebookServer.getInstance().manualLogin(EMAIL, PASSWORD, null);
        waitUntil(() -> FacebookServer.getInstance().isSessionValid() && FacebookServer.getInstance().getUser() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tapDrawer(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        idle();
    }

    public static void tap(View view) {
        assertTrue(view.performClick());
        idle();
    }
}
