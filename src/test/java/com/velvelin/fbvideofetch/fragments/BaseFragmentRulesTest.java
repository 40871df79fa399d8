/*
 * Checks the file path and the link that NewsFeed.downloadVideo hands to Android's
 * DownloadManager, read back through Robolectric's shadow. openFeed turns native_downloader on,
 * starts signed in and shows the news feed. video builds a Video with the given title and HQ link,
 * fixed other fields and an SD link. Preferences stored after openFeed still change the next
 * download, so they are read on every call.
 */
package com.velvelin.fbvideofetch.fragments;

import static com.velvelin.fbvideofetch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Where and from which link a download goes; Android's download manager shows what it was handed. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentRulesTest {

    MainActivity activity;
    NewsFeed feed;

    void openFeed() throws Exception {
        // Set before launch, so downloads become DownloadManager requests that lastRequest can
        // read.
        setPref("native_downloader", true);
        activity = launchSignedIn();
        tapDrawer(activity, 2);
        feed = shown(activity, NewsFeed.class);
    }

    static Video video(String title, String srcHQ) {
        return new Video("7", null, title, null, "Bob Stone", null, "https://m.facebook.com/videos/7_sd.mp4?oh=7", srcHQ);
    }

    /** The last request handed to the download manager: its link and its file. */
    String[] lastRequest() {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request count minus one gives the newest request. The result holds the request's URI
        // at index 0 and its destination path at index 1.
        int count = shadowOf(dm).getRequestCount();
        DownloadManager.Request request = shadowOf(dm).getRequest(count - 1);
        return new String[] { shadowOf(request).getUri().toString(), shadowOf(request).getDestination().getPath() };
    }

    @Test
    public void theFileNameComesFromTheTitleAndTheDirectoryFromTheSettings() throws Exception {
        openFeed();
        String root = Environment.getExternalStorageDirectory().getPath();
        // Each of ':', '?', '/' and '|' in the title becomes '-', so "a:b?c/d|e" is saved as
        // "a-b-c-d-e.mp4".
        feed.downloadVideo(video("a:b?c/d|e", null));
        assertEquals(root + "/Movies/Facebook/a-b-c-d-e.mp4", lastRequest()[1]);
        // A one-character title and a null title both give the file name "7.mp4".
        feed.downloadVideo(video("x", null));
        assertEquals(root + "/Movies/Facebook/7.mp4", lastRequest()[1]);
        feed.downloadVideo(video(null, null));
        assertEquals(root + "/Movies/Facebook/7.mp4", lastRequest()[1]);

        // external_sd replaces the storage root and download_directory follows it: "/storage/card"
        // + "/Clips/Fun" + "/Clip.mp4".
        setPref("external_sd", "/storage/card");
        setPref("download_directory", "Clips/Fun");
        feed.downloadVideo(video("Clip", null));
        assertEquals("/storage/card/Clips/Fun/Clip.mp4", lastRequest()[1]);
        // With subdir_user on, a "Me" folder is added between the directory and the file.
        setPref("subdir_user", true);
        feed.downloadVideo(video("Clip", null));
        assertEquals("/storage/card/Clips/Fun/Me/Clip.mp4", lastRequest()[1]);
    }

    @Test
    public void withHdOnTheHdLinkIsTakenWhenKnownAndTheSdOneElse() throws Exception {
        // With download_hq on, the HD link is used when srcHQ is set. Without it, the SD link is
        // used and hq_not_available is toasted.
        setPref("download_hq", true);
        openFeed();
        feed.downloadVideo(video("Clip", "https://m.facebook.com/videos/7_hd.mp4?oh=7"));
        assertEquals("https://m.facebook.com/videos/7_hd.mp4?oh=7", lastRequest()[0]);
        feed.downloadVideo(video("Clip", null));
        assertEquals("https://m.facebook.com/videos/7_sd.mp4?oh=7", lastRequest()[0]);
        assertEquals(activity.getString(R.string.hq_not_available), ShadowToast.getTextOfLatestToast());
    }
}
