/*
 * Opens ExplorerMode by tapping logBtn while signed out and plays the page's part by calling the
 * fragment's WebViewClient directly. videoDialog reports a video_redirect page starting and then
 * the video link being loaded; this opens the video dialog, whose items play, download, copy and
 * share the link. MediaScannerHost is installed as a shadow for the whole class.
 * onlyFacebookLinksLoad fixes which URLs the client lets the WebView load (false) and which it
 * takes over (true).
 */
package com.velvelin.fbvideofetch.fragments;

import static com.velvelin.fbvideofetch.AppHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.PlayVideo;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.host.MediaScannerHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The WebView loads nothing under Robolectric: the tests do its part, calling the client the fragment set. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerHost.class)
public class ExplorerModeTest {

    /**
     * The id 400001 matches the id in the redirect URL and the name of the downloaded file.
     */
    static final String VIDEO = "https://m.facebook.com/videos/400001_sd.mp4?oh=400001";

    MainActivity activity;
    WebView webView;
    WebViewClient client;

    @Before
    public void setUp() throws Exception {
        activity = launch();
        // Without login_compatibility stored, the logBtn tap shows ExplorerMode instead of the
        // login dialog that SignInTest uses.
        tap(activity.findViewById(R.id.logBtn));
        webView = (WebView) shown(activity, ExplorerMode.class).getView().findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
    }

    AlertDialog videoDialog() {
        // Each call replays the redirect and then the video link, so every item is tested against
        // a fresh dialog.
        client.onPageStarted(webView, "https://m.facebook.com/video_redirect/?src=x&id=400001&refid=8", null);
        assertFalse(client.shouldOverrideUrlLoading(webView, VIDEO));
        // Lets the dialog that the client posted be shown before it is fetched.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void explorerOpensTheSiteActsOnVideoLinksAndGoesBack() throws Exception {
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
        assertArrayEquals(activity.getResources().getStringArray(R.array.onClickVideo), shadowOf(videoDialog()).getItems());

        // Item 0 starts PlayVideo with the link in the "url" extra.
        shadowOf(videoDialog()).clickOnItem(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        assertEquals(VIDEO, play.getStringExtra("url"));

        // Item 1 downloads in the background into Movies/Facebook/400001.mp4; the test waits until
        // the file is 160000 bytes long.
        shadowOf(videoDialog()).clickOnItem(1);
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/Facebook/400001.mp4");
        waitUntil(() -> file.length() == 160_000);

        shadowOf(videoDialog()).clickOnItem(2);
        assertEquals(VIDEO, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        shadowOf(videoDialog()).clickOnItem(3);
        waitUntil(() -> {
            Intent share = shadowOf(activity).getNextStartedActivity();
            return share != null && "video/*".equals(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        });

        // When the WebView can go back, the back press goes back in the page and ExplorerMode
        // stays in main_frame.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ExplorerMode);
    }

    @Test
    public void onlyFacebookLinksLoad() {
        // Both http and https are allowed, scheme and host compare without case, and facebook.com
        // counts with or without a subdomain.
        for (String url : new String[] { "https://facebook.com/", "http://m.facebook.com/home.php", "HTTPS://WWW.FACEBOOK.COM/x" }) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        // Lookalike hosts, other schemes and links without a scheme are taken over, so the WebView
        // does not load them.
        for (String url : new String[] { "https://notfacebook.com/", "https://facebook.com.example.org/", "ftp://m.facebook.com/",
                "javascript:alert(1)", "m.facebook.com/home.php" }) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
        }
    }
}
