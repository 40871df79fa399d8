package com.velvelin.fbvideofetch.fragments;

import static com.velvelin.fbvideofetch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.PlayVideo;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.host.MediaScannerHost;
import com.velvelin.fbvideofetch.model.Video;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FacebookStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerHost.class)
public class VideoActionsTest {

    /**
     * Positions of the items in a row's popup menu, as passed to tapPopupItem; position 1 is not
     * used here.
     */
    static final int PLAY = 0, SHARE = 2, LINK = 3;
    static final String SD = "https://m.facebook.com/videos/400001_sd.mp4?oh=400001",
            HD = "https://m.facebook.com/videos/400001_hd.mp4?oh=400001";

    /**
     * Both are set by openFeed, which every test calls first.
     */
    MainActivity activity;
    NewsFeed feed;

    /** Signs in with play_hq as given and opens the news feed, its HD links fetched. */
    void openFeed(boolean playHq) throws Exception {
        setPref("play_hq", playHq);
        activity = launchSignedIn();
        // Drawer item 2 opens the news feed; loaded waits for the list and returns the NewsFeed
        // fragment.
        tapDrawer(activity, 2);
        feed = ListsTest.loaded(activity, NewsFeed.class);
        // Waiting here fixes the starting state: row 0's background HD fetch has finished, so a
        // test that wants the fetch pending sets srcHQ back to null itself.
        waitUntil(() -> feed.videos.get(0).srcHQ != null);
    }

    /**
     * Opens the action popup of the given list row, then taps the item at the given position
     * (PLAY, SHARE or LINK).
     */
    void popup(int row, int item) {
        tap(row(activity, feed.listView, row).findViewById(R.id.row_videoActions));
        tapPopupItem(item);
    }

    @Test
    public void aFacebookRowPlaysItsSdLinkInPlayVideo() throws Exception {
        openFeed(false);
        // With play_hq off, a plain tap on the Facebook row starts PlayVideo with the SD link
        // under the url extra.
        feed.listView.performItemClick(row(activity, feed.listView, 0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals(SD, intent.getStringExtra("url"));

        // PlayVideo is built from that same intent, so the path on its VideoView shows how it
        // reads the extra.
        ActivityController<PlayVideo> player = Robolectric.buildActivity(PlayVideo.class, intent).setup();
        VideoView view = (VideoView) player.get().findViewById(R.id.videoView);
        assertEquals(SD, shadowOf(view).getVideoPath());
        // A pause and resume cycle must leave the video view shown.
        player.pause().resume();
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());

        // A fresh player is needed because the first one is finishing; an error callback shows the
        // toast and closes this one too.
        player = Robolectric.buildActivity(PlayVideo.class, intent).setup();
        shadowOf((VideoView) player.get().findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        idle();
        assertEquals("Video not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void withHdOnPlayWaitsForTheHdLinkAndCopiesIt() throws Exception {
        openFeed(true);
        // Clearing srcHQ makes the HD link unknown again, so PLAY has to fetch it behind the
        // progress dialog.
        feed.videos.get(0).srcHQ = null;
        popup(0, PLAY);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Getting HD link...", shadowOf(dialog).getTitle().toString());
        // The dialog closes when the fetch ends, and the player is then started with the HD link
        // under url_hq.
        waitUntil(() -> !dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HD, intent.getStringExtra("url_hq"));
        VideoView view = (VideoView) Robolectric.buildActivity(PlayVideo.class, intent).setup().get().findViewById(R.id.videoView);
        assertEquals(HD, shadowOf(view).getVideoPath());

        // With HD on, Copy link takes the HD link, which is now known, instead of the SD one.
        popup(0, LINK);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(HD, clipboard.getText().toString());
        assertEquals("Video link copied to your clipboard", ShadowToast.getTextOfLatestToast());

        feed.videos.get(0).srcHQ = null;
        standIn().setFault(FacebookStandIn.HOLD);
        popup(0, PLAY);
        // Moving the main looper clock on by 30 seconds passes the app's HD wait. The app then
        // shows the hd_timeout toast and plays the SD link under url.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(activity.getString(R.string.hd_timeout), ShadowToast.getTextOfLatestToast());
        assertEquals(SD, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Clearing the fault lets the late fetch fill srcHQ; the empty activity queue afterwards
        // shows that a late HD link starts no second player.
        standIn().setFault(0);
        waitUntil(() -> feed.videos.get(0).srcHQ != null);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void copyLinkTakesTheSdLinkWithHdOff() throws Exception {
        openFeed(false);
        // The SD link is copied even though openFeed already fetched srcHQ, because play_hq is
        // off.
        popup(0, LINK);
        assertEquals(SD, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void aYouTubeRowOpensTheAppOrElseTheBrowser() throws Exception {
        openFeed(false);
        // The YouTube row first targets the YouTube app through a vnd.youtube URI holding the
        // video id; nothing checks yet that it resolves.
        feed.listView.performItemClick(row(activity, feed.listView, 1), 1, 1);
        assertEquals(Uri.parse("vnd.youtube:dQw4w9WgXcQ"), shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the web watch URL, and checkActivities makes startActivity
        // throw for intents no activity resolves. The vnd.youtube intent now fails, and the app
        // falls back to the web link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        feed.listView.performItemClick(row(activity, feed.listView, 1), 1, 1);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareSendsAYouTubeLinkOrADownloadedFacebookVideo() throws Exception {
        openFeed(false);
        // Sharing a YouTube row sends its watch URL as text inside a chooser, read back through
        // EXTRA_INTENT.
        popup(1, SHARE);
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", text.getStringExtra(Intent.EXTRA_TEXT));

        popup(0, SHARE);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading...", shadowOf(dialog).getTitle().toString());
        waitUntil(() -> !dialog.isShowing());
        Intent video = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", video.getType());
        assertEquals("content", ((Uri) video.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        for (int fault : new int[] { FacebookStandIn.DROP, 404 }) {
            standIn().setFault(fault);
            ShadowToast.reset();
            popup(0, SHARE);
            ProgressDialog failing = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitUntil(() -> !failing.isShowing());
            assertEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
