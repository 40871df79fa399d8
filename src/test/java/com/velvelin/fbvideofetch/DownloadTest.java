/*
 * End-to-end download tests through a signed-in MainActivity, with the feed from drawer row 2
 * loaded before each test. Downloads start from a feed row's action popup and are watched through
 * the Downloader bar and through drawer row 9. Files land in Movies/Facebook under external
 * storage. MediaScannerHost is installed as a shadow; the share test expects the content uri that
 * DownloadService only gets from the scan callback.
 */
package com.velvelin.fbvideofetch;

import static com.velvelin.fbvideofetch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.velvelin.fbvideofetch.fragments.DownloadedList;
import com.velvelin.fbvideofetch.fragments.Downloader;
import com.velvelin.fbvideofetch.fragments.DownloaderList;
import com.velvelin.fbvideofetch.fragments.Downloads;
import com.velvelin.fbvideofetch.fragments.ExplorerMode;
import com.velvelin.fbvideofetch.host.Host;
import com.velvelin.fbvideofetch.host.MediaScannerHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerHost.class)
public class DownloadTest {

    /**
     * Popup item positions: DOWNLOAD in a feed row's popup, and PLAY, DELETE and SHARE in a
     * downloaded row's popup.
     */
    static final int DOWNLOAD = 4, PLAY = 0, DELETE = 1, SHARE = 2;
    /**
     * The file names that feed rows 0 and 3 download to.
     */
    static final String FIRST = "Sunset over Stone Lake.mp4", SECOND = "Downhill at dawn.mp4";

    MainActivity activity;
    Downloader bar;
    File dir;

    @Before
    public void setUp() throws Exception {
        activity = launchSignedIn();
        bar = activity.getDownloaderFragment();
        dir = new File(Environment.getExternalStorageDirectory(), "Movies/Facebook");
        tapDrawer(activity, 2);
        loadedVideos(activity);
    }

    /** Taps Download in the popup of news feed rows. */
    void download(int... rows) throws Exception {
        ListView feed = loadedVideos(activity);
        for (int row : rows) {
            // Each row's action button opens the popup from which the Download item is tapped.
            tap(row(activity, feed, row).findViewById(R.id.row_videoActions));
            tapPopupItem(DOWNLOAD);
        }
    }

    String barText(int id) {
        return text(bar.getView(), id);
    }

    @Test
    public void downloadsAVideoOfAListIntoTheDownloadDirectory() throws Exception {
        // Pausing first keeps the download from finishing, so the bar can be checked at 0/1.
        tap(bar.getView().findViewById(R.id.pause_btn));
        download(0);
        assertFalse(bar.isHidden());
        assertEquals("0/1", barText(R.id.textView2));

        tap(bar.getView().findViewById(R.id.pause_btn));
        // The bar hides once the queue has finished.
        waitUntil(() -> bar.isHidden());
        assertEquals(160_000, new File(dir, FIRST).length());
        // The float percentage is shown with one decimal, hence "100.0%".
        assertEquals("100.0%", barText(R.id.textView1));
        assertEquals("1/1", barText(R.id.textView2));
    }

    @Test
    public void pauseHoldsTheQueueAndClearDropsItsUnfinishedRows() throws Exception {
        Button pause = (Button) bar.getView().findViewById(R.id.pause_btn);
        tap(pause);
        assertEquals("Resume", pause.getText().toString());
        download(0, 3);
        assertEquals("0/2", barText(R.id.textView2));

        // Clear hides the bar and drops the unfinished rows, so resuming afterwards finds nothing
        // to fetch.
        tap(bar.getView().findViewById(R.id.clear_btn));
        assertTrue(bar.isHidden());
        tap(pause);
        assertEquals("Pause", pause.getText().toString());
        tapDrawer(activity, 9);
        assertEquals(0, shownList(activity, DownloaderList.class, R.id.listView1).getAdapter().getCount());
        // The sleep gives a late download time to show up, and the file must still not exist.
        Thread.sleep(300);
        assertFalse(new File(dir, FIRST).exists());
    }

    @Test
    public void inProgressRowsShowTheirStateAndTheirButtonRemovesOrRestarts() throws Exception {
        // Fault 500 makes this download fail; a failure counts as done, so the bar still hides.
        standIn().setFault(500);
        download(0);
        waitUntil(() -> bar.isHidden());
        standIn().setFault(0);
        // Pausing before row 3 is queued keeps it at 0% while the rows are inspected.
        tap(bar.getView().findViewById(R.id.pause_btn));
        download(3);

        tapDrawer(activity, 9);
        ListView list = shownList(activity, DownloaderList.class, R.id.listView1);
        View failed = row(activity, list, 0), queued = row(activity, list, 1);
        assertEquals(FIRST, text(failed, R.id.video_name));
        assertEquals("Download failed: the server answered 500", text(failed, R.id.video_info));
        assertEquals(SECOND, text(queued, R.id.video_name));
        assertEquals("0%", text(queued, R.id.video_info));

        // Cancel on a queued row removes it from the list.
        tap(queued.findViewById(R.id.video_cancel));
        assertEquals(1, list.getAdapter().getCount());
        tap(bar.getView().findViewById(R.id.pause_btn));
        // After resuming, cancel on the failed row starts it again, and this time it succeeds.
        tap(failed.findViewById(R.id.video_cancel));
        waitUntil(() -> new File(dir, FIRST).length() == 160_000 && bar.isHidden());
        failed = row(activity, list, 0);
        assertEquals("100%", text(failed, R.id.video_info));
        // A finished row has no cancel button to tap.
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.video_cancel).getVisibility());
        assertFalse(new File(dir, SECOND).exists());

        // The hide_downloads menu item empties the list and shows the empty status.
        shadowOf(activity).clickMenuItem(R.string.hide_downloads);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, shown(activity, DownloaderList.class).getView().findViewById(R.id.empty_status).getVisibility());
    }

    @Test
    public void finishedFilesAreListedPlayedSharedAndDeleted() throws Exception {
        download(0);
        waitUntil(() -> bar.isHidden());
        File file = new File(dir, FIRST);

        tapDrawer(activity, 9);
        ListView list = shownList(activity, DownloadedList.class, R.id.listView1);
        View row = row(activity, list, 0);
        assertEquals(FIRST, text(row, R.id.textView1));
        // The 160000-byte file shows as 156 KB, since 160000 / 1024 = 156.25.
        assertEquals("156 KB", text(row, R.id.textView3));

        tap(row.findViewById(R.id.imageButton1));
        tapPopupItem(PLAY);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        // Play passes the local file path in the "url" extra.
        assertEquals(file.getPath(), play.getStringExtra("url"));

        tap(row.findViewById(R.id.imageButton1));
        tapPopupItem(SHARE);
        // Share goes through a chooser, and the real intent is in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        tap(row.findViewById(R.id.imageButton1));
        tapPopupItem(DELETE);
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());
        // Deleting the file also removes its record from the down_videos preferences.
        assertTrue(activity.getSharedPreferences("down_videos", 0).getAll().isEmpty());
    }

    @Test
    public void theProgressNotificationOpensDownloads() throws Exception {
        download(0);
        waitUntil(() -> bar.isHidden());
        // The notification comes from the service's NotificationManager, reached through
        // Host.service.
        NotificationManager nm = (NotificationManager) Host.service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(intent.getBooleanExtra("notification", false));

        // Delivering the notification's intent to the running activity opens the Downloads screen.
        controller.newIntent(intent);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof Downloads);
    }

    @Test
    public void theNativeDownloaderTakesTheFileAndRefusesAnInvalidLink() throws Exception {
        // With native_downloader set, the file goes to DownloadManager as one request and the
        // app's own bar stays hidden.
        setPref("native_downloader", true);
        download(0);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(bar.isHidden());

        tapDrawer(activity, 1);
        WebView webView = (WebView) shown(activity, ExplorerMode.class).getView().findViewById(R.id.webview);
        // An rtsp link is offered to the web view; choosing item 1 of the dialog it raises shows
        // the invalid_download_link toast.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "rtsp://m.facebook.com/clip.mp4");
        idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(activity.getString(R.string.invalid_download_link), ShadowToast.getTextOfLatestToast());
    }
}
