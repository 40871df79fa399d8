/*
 * The start command (see README): starts the Facebook stand-in server, runs MainActivity in
 * Robolectric, the host, as the launcher starts it, and opens its drawer; or, given
 * -Dstart.login=<email>:<password> and -Dstart.open=<a drawer row>, signs in and taps that row as
 * a user would. It renders the window to a PNG file with Robolectric's native graphics and prints
 * the texts on screen, the action bar title first.
 */
package com.velvelin.fbvideofetch.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.server.FacebookServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.FacebookStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaScannerHost.class)
public class Start {

    @Test
    public void run() throws Exception {
        FacebookStandIn.start();
        MainActivity activity = Host.launch().get();
        String login = System.getProperty("start.login");
        if (login != null) {
            String[] account = login.split(":", 2);
            FacebookServer.getInstance().manualLogin(account[0], account[1], null);
            settle(() -> FacebookServer.getInstance().isSessionValid() && FacebookServer.getInstance().getUser() != null);
        }
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawerView = activity.findViewById(R.id.drawerRelativeLayout);
        String open = System.getProperty("start.open");
        if (open == null) {
            drawerLayout.openDrawer(drawerView);
        } else {
            for (int i = 0; i < drawer.getCount(); i++) {
                if (open.equalsIgnoreCase((String) drawer.getItemAtPosition(i))) {
                    // Passes null for the row's view, where a real tap passes the tapped row, so
                    // an item listener that reads its view argument gets null.
                    drawer.performItemClick(null, i, i);
                }
            }
            // the tap closes the drawer; Robolectric never runs that animation to its end, so the host ends it
            drawerLayout.closeDrawer(drawerView, false);
            settle(() -> !FacebookServer.getInstance().isLoadingRequest());
        }
        settle(() -> true);

        View window = activity.getWindow().getDecorView();
        // The window is sized to a fixed 480 by 800 pixels here, whatever the display reports, so
        // the PNG always has that size.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        printTexts(window);
        System.out.println("Window rendered to " + png);
    }

    /** Runs the main looper while the app's threads work, until the condition holds (30 s at most). */
    private static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        do {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } while (!condition.call() && System.currentTimeMillis() < end);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
