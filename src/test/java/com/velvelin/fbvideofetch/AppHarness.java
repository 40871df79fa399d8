/*
 * Static helpers for Robolectric tests that drive the real MainActivity. launch starts
 * FacebookStandIn and then Host.launch. launchSignedIn logs in through FacebookServer and polls
 * until a session and a user exist. Background work is awaited with waitUntil, which idles the
 * main looper between polls so posted callbacks run. layOut, shown and row force a measured layout
 * so list rows and pager pages exist before views are looked up.
 */
package com.velvelin.fbvideofetch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvelin.fbvideofetch.host.Host;
import com.velvelin.fbvideofetch.server.FacebookServer;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.FacebookStandIn;

/**
 * What the tests share: the stand-in server, a launch of the app as the host does it, a login
 * through the app's own FacebookServer, taps, and waiting for the app's threads.
 */
public final class AppHarness {

    public static final String EMAIL = "ann.lee@example.com", PASSWORD = "riverside";

    /**
     * Overwritten by every launch; tests use it to deliver new intents to the running activity.
     */
    public static ActivityController<MainActivity> controller;

    private AppHarness() {
    }

    public static FacebookStandIn standIn() throws Exception {
        FacebookStandIn standIn = FacebookStandIn.start();
        // Every call sets the fault back to 0, so a test that wants a fault sets it after
        // fetching.
        standIn.setFault(0);
        return standIn;
    }

    public static MainActivity launch() throws Exception {
        standIn();
        controller = Host.launch();
        return controller.get();
    }

    public static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Only Boolean and String values are handled; any other type fails on the String cast.
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is stored before the test continues.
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
        // A 30 s deadline; once it passes, the assert fails with "timed out".
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Runs everything posted to the main looper, such as DownloadService's callbacks,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives background threads time to make progress between polls.
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tapDrawer(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // No row view is passed; the position doubles as the item id.
        drawer.performItemClick(null, position, position);
        idle();
    }

    /** The text of the TextView with that id under view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view of that class in the tree under view, or null. */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        // Depth-first in child order; a view that isn't a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until main_frame shows a fragment of that class, and returns it laid out. */
    public static <T extends android.support.v4.app.Fragment> T opened(MainActivity activity, Class<T> cls) throws Exception {
        waitUntil(() -> cls.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame)));
        return shown(activity, cls);
    }

    /** Lays the window out, as a frame does, so that lists have their rows and pagers their pages. */
    public static void layOut(MainActivity activity) {
        idle();
        View window = activity.getWindow().getDecorView();
        // Exact 480 by 1600 specs give every list and pager a fixed size to lay out in.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 1600);
        idle();
    }

    /** The fragment shown in main_frame, or the page of that class in its pager. */
    public static <T extends android.support.v4.app.Fragment> T shown(MainActivity activity, Class<T> cls) {
        layOut(activity);
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (!cls.isInstance(f)) {
            // If main_frame holds a host with pages, its child fragments are searched; the last
            // match wins, and no match fails at the cast below.
            for (android.support.v4.app.Fragment page : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(page)) {
                    f = page;
                }
            }
        }
        // A second pass lays out the page found, whose own views may have just been created.
        layOut(activity);
        return cls.cast(f);
    }

    /** The list of the fragment in main_frame (or of its page of that class), laid out so its rows exist. */
    public static ListView shownList(MainActivity activity, Class<? extends android.support.v4.app.Fragment> cls, int listId) {
        return (ListView) shown(activity, cls).getView().findViewById(listId);
    }

    /** The row view of an adapter position, scrolled into the laid out list. */
    public static View row(MainActivity activity, ListView list, int position) {
        list.setSelection(position);
        layOut(activity);
        // getChildAt takes an index among the visible rows, hence the offset by the first visible
        // position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Waits for the videos list that a drawer row or a dialog opened, and returns it laid out. */
    public static ListView loadedVideos(MainActivity activity) throws Exception {
        waitUntil(() -> !FacebookServer.getInstance().isLoadingRequest());
        // Fragment.class matches whatever fragment main_frame holds.
        return shownList(activity, android.support.v4.app.Fragment.class, R.id.tabfragment_videos);
    }

    /** Taps an item of the QuickAction popup that is showing. */
    public static void tapPopupItem(int position) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(((android.view.ViewGroup) popup.getContentView()).getChildAt(position));
    }

    public static void tap(View view) {
        // performClick returns false when the view has no listener, which fails the test.
        assertTrue(view.performClick());
        idle();
    }
}
