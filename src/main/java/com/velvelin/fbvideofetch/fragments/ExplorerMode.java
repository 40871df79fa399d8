/*
 * Runs an embedded browser on the mobile Facebook site and offers actions on the video links the
 * user taps. Link taps go through `shouldOverrideUrlLoading`: an `.mp4` URL opens a dialog to
 * stream, download, copy or share it, and non-Facebook URLs are not loaded. Each page start
 * records the value of the first `id=` parameter as `lastId`, which is attached to the next video
 * chosen. Each page finish syncs cookies, tells `FacebookServer` to refresh cookies and check the
 * session, and passes the page's markup to `window.HTMLOUT.processHTML`. The fragment is retained
 * and saves WebView state on pause, so returning restores the page instead of reloading the home
 * page.
 */
package com.velvelin.fbvideofetch.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.Video;
import com.velvelin.fbvideofetch.server.FacebookServer;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class ExplorerMode extends BaseFragment {

    private static final String TAG = ExplorerMode.class.getCanonicalName();

    private WebViewClient webClient;
    private WebChromeClient webChromeClient;

    WebView webView;
    ProgressBar progress;

    String lastId;

    private Bundle savedWebViewState;

    /**
     * Installed into the activity while resumed. It steps back in browser history when possible;
     * returning false leaves the back press to the activity.
     */
    private OnBackPressed onBackPressed = new OnBackPressed() {
        @Override
        public boolean onBackPressedOverride() {

            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment survives configuration changes, so `savedWebViewState`, `lastId` and the
        // clients built below last across recreated views.
        setRetainInstance(true);

        webClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // URLs containing `video_redirect` are skipped here. The return value below still
                // depends only on the host.
                if (url.contains(".mp4") && !url.contains("video_redirect")) {
                    showVideoDialog(url);
                }

                // Returning true stops the WebView from loading the URL, so only http or https
                // Facebook hosts are navigated to.
                return !isFacebookUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // For `...?id=123&x=1`, the substring from just after `id=` to the next `&` gives
                // "123". If no `&` follows, `endId` is -1 and `lastId` keeps its old value. Only
                // the first `id=` match is used, and it may be the tail of a longer parameter
                // name.
                if (url.contains("id=")) {
                    int startId = url.indexOf("id=");
                    int endId = url.indexOf("&", startId);

                    if (endId > 0) {
                        lastId = url.substring(startId + 3, endId);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Flushes WebView cookies to storage before `FacebookServer` refreshes its own
                // copy of them.
                CookieSyncManager.getInstance().sync();

                FacebookServer.getInstance().refreshCookies();

                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'" +
                        "+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

                FacebookServer.getInstance().checkSessionValidAsync(null, false);

            }
        };

        webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                progress.setProgress(newProgress);
                // Shows the bar while loading; it is hidden once progress reaches 100.
                progress.setVisibility((newProgress < 100) ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_explorer_mode, container, false);

        webView = (WebView) v.findViewById(R.id.webview);
        progress = (ProgressBar) v.findViewById(R.id.progress);

        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        // A fixed mobile user agent is sent, so Facebook serves the mobile site that this fragment
        // browses.
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0) AppleWebKit/530.17 " +
                "(KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");

        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webClient);

        FacebookServer.getInstance().setupWebView(webView);

        // A saved state from `onPause` wins. Only the first view, or one with nothing saved, loads
        // the home page.
        if (savedWebViewState != null && !savedWebViewState.isEmpty()) {
            // Restore the previous state.
            webView.restoreState(savedWebViewState);
        } else {
            webView.loadUrl("https://m.facebook.com");
        }

        return v;
    }


    private static boolean isFacebookUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        scheme = scheme.toLowerCase(Locale.US);
        if (!scheme.equals("http") && !scheme.equals("https")) return false;
        host = host.toLowerCase(Locale.US);
        return host.equals("facebook.com") || host.endsWith(".facebook.com");
    }

    final void showVideoDialog(final String url) {

        Log.d(TAG, "Url: " + url);

        // Callers may run off the UI thread, so the dialog is built and shown on it.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final Video video = new Video();
                // Links the video to the id from the most recently started page.
                video.id = lastId;
                video.src = url;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(R.array.onClickVideo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Indexes follow the item order of the `onClickVideo` array resource; any
                        // other index does nothing.
                        switch (which) {

                            case 0: //cmd Stream
                                playVideoWithHDCheck(video);
                                break;

                            case 1: //cmd Download
                                downloadVideoWithHDCheck(video);
                                break;

                            case 2: //cmd Copy link
                                copyLinkToClipboard(video);

                                break;
                            case 3: //cmd Share link
                                shareVideoWithHDCheck(video);
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();

        // Back presses go to the WebView only while this fragment is resumed. `onPause` clears the
        // callback again.
        context.onBackPressedCallback = onBackPressed;
    }

    @Override
    public void onPause() {
        super.onPause();

        webView.onPause();

        // Save the state of webView.
        savedWebViewState = new Bundle();
        webView.saveState(savedWebViewState);

        context.onBackPressedCallback = null;
    }

    @Override
    public String getTitle() {
        return "Explorer";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public interface OnBackPressed {

        /**
         *
         * @return true to consume the back pressed.
         */
        public boolean onBackPressedOverride();
    }
}
