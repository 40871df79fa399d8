/*
 * Wraps all traffic with the mobile Facebook site: one shared instance holds an OkHttp client with
 * a persistent cookie store, a cookie string copied from the login WebView, and the current
 * session flag and user. A session counts as valid when a fetched page contains a logout link or
 * the WebView page yields user info; this saves the cookies and a logged flag to preferences and
 * notifies registered listeners on the UI thread. Each fetch method (news feed, groups, friends,
 * pages, user feeds, search, activity log) runs as a CancellableRunnable on its own thread, walks
 * result pages through Parser and posts a single result back with runOnUiThread. initialize must
 * run before getInstance, and the fetch methods answer SESSION_ERROR until a session has been
 * confirmed.
 */
package com.velvelin.fbvideofetch.server;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.model.Video;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.Jsoup;

/**
 * Contains all functions to communicate with the server.
 */
public class FacebookServer {
    private static final String TAG = "FacebookServer";
    private static final String FB_URL = "https://m.facebook.com";
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; WOW64; rv:36.0) Gecko/20100101 Firefox/36.0";
    /**
     * Preference keys: PREF_LOGGED records that a session was confirmed before, PREF_COOKIES holds
     * the cookie string saved at that moment.
     */
    private static final String PREF_LOGGED = "logged";
    private static final String PREF_COOKIES = "c";

    /**
     * Timeouts in seconds, set on client in the constructor and so applied to every call made
     * through it.
     */
    private static final int CONNECT_TIMEOUT = 20;
    private static final int READ_TIMEOUT = 60;

    /**
     * Set once by initialize and returned by getInstance; there is no reset.
     */
    private static FacebookServer instance;

    /**
     * Used to post results to the UI thread, to build dialogs and to check connectivity.
     */
    MainActivity ctx;
    OkHttpClient client;
    /**
     * Backs the CookieManager that client uses as its cookie handler, so cookies set by responses
     * go back out on later calls; manualLogin and closeSession clear it.
     */
    PersistentCookieStore cookieStore;

    /**
     * Written only by the session checks and closeSession; every fetch method reads it before
     * doing any network work.
     */
    private boolean sessionValid;
    private SharedPreferences prefs;
    /**
     * Read once in the constructor to decide whether a session check should start right away.
     */
    private boolean wasPreviouslyLogged;
    /**
     * Listeners notified by notifySessionChange; the list is not copied, so it is iterated as it
     * stands when a change fires.
     */
    private List<Callback> callbacks;
    /**
     * Cookie header text sent by getRequest; it comes from preferences at startup or from the
     * WebView via refreshCookies, is saved again whenever a session is confirmed, and is nulled by
     * closeSession.
     */
    private String cookies;
    /**
     * Profile of the logged-in account; set when a session is confirmed and cleared when it is
     * found invalid or closed. getPages and getActivityVideos need its id to build their URLs.
     */
    User user;
    /**
     * True from the start of checkSessionValidAsync's request until its response has been handled.
     */
    boolean checkingSession;


    /**
     * Private so the only instance comes from initialize. The client follows plain and HTTPS
     * redirects, which lets login and profile requests land on their final page.
     */
    private FacebookServer(MainActivity ctx) {
        this.ctx = ctx;
        sessionValid = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        callbacks = new ArrayList<>();
        client = new OkHttpClient();
        // The application context is passed so the cookie store does not keep the activity alive.
        cookieStore = new PersistentCookieStore(ctx.getApplicationContext());
        CookieManager manager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        client.setCookieHandler(manager);
        client.setFollowRedirects(true);
        client.setFollowSslRedirects(true);
        client.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        // CookieSyncManager must exist before onPageFinished calls getInstance().sync() in the
        // login form.
        CookieSyncManager.createInstance(ctx);

        // Defaults to the empty string when nothing was saved; getRequest then sends no Cookie
        // header as long as Utility.isValid rejects that string.
        cookies = prefs.getString(PREF_COOKIES, "");
        wasPreviouslyLogged = prefs.getBoolean(PREF_LOGGED, false);
        // onLoad is true so the check always goes to the network instead of short-circuiting,
        // since sessionValid is still false here.
        if (Utility.isOnline(ctx) && wasPreviouslyLogged) {
            checkSessionValidAsync(null, true);
        }
    }

    /**
     * Only the first call creates the instance; a later call with another activity is ignored and
     * the first activity stays in ctx.
     */
    public static void initialize(MainActivity ctx) {
        if (instance == null) {
            instance = new FacebookServer(ctx);
        }
    }

    /**
     * Throws IllegalStateException when called before initialize.
     */
    public static FacebookServer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return instance;
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    public boolean isCheckingSession() {
        return checkingSession;
    }

    public User getUser() {
        return user;
    }

    /**
     * Synchronized so two concurrent logouts cannot interleave. When no session is valid it only
     * logs, so listeners are notified once per real logout.
     */
    public synchronized void closeSession() {
        if (sessionValid) {
            Log.d(TAG, "Closing session...");
            sessionValid = false;
            cookies = null;
            // Both keys go, so the next start neither restores cookies nor runs the startup
            // session check.
            prefs.edit().remove(PREF_COOKIES).remove(PREF_LOGGED).apply();
            cookieStore.removeAll();
            // Clears the WebView cookies too; otherwise the login form would reopen already signed
            // in and refreshCookies would bring the old session back.
            android.webkit.CookieManager.getInstance().removeAllCookie();
            user = null;
            notifySessionChange();
        } else {
            Log.d(TAG, "Session already closed");
        }
    }

    /**
     * Copies the WebView's cookie string for the site into cookies; CookieManager.getCookie
     * returns null when the WebView holds none, and getRequest then sends no Cookie header.
     */
    public void refreshCookies() {
        cookies = android.webkit.CookieManager.getInstance().getCookie(FB_URL);
    }

    /**
     * The same callback can be added twice and is then notified twice; removal drops one entry per
     * call.
     */
    public void addOnSessionChangeCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeOnSessionChangeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Listeners are posted to the UI thread, and null entries are skipped. Registered listeners
     * stay until they are removed.
     */
    private void notifySessionChange() {
        for (final Callback callback : callbacks) {
            if (callback != null) {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }
        }
    }


    /**
     * With onLoad false and a session already valid, the callback gets OK at once on the caller's
     * thread and no request is made. Otherwise it fetches /me: NETWORK_ERROR when the request
     * fails, OK when checkSessionValidFromPage finds a logout link, SESSION_ERROR when it does
     * not. The callback may be null.
     */
    public void checkSessionValidAsync(final LoginCallback callback, boolean onLoad) {
        if (sessionValid && !onLoad) {
            if (callback != null) {
                callback.onCompleted(Result.OK);
            }
        } else {
            Log.d(TAG, "Checking session async started");
            checkingSession = true;
            HtmlCallback htmlCallback = new HtmlCallback() {
                @Override
                public void onCompleted(Result result, String data) {
                    Log.d(TAG, "Checking session async finished");
                    // Cleared before the page is judged, so isCheckingSession is already false
                    // when listeners see the new session state.
                    checkingSession = false;

                    Result res = Result.NETWORK_ERROR;
                    if (result == Result.OK) {
                        if (checkSessionValidFromPage(data)) {
                            res = Result.OK;
                        } else {
                            res = Result.SESSION_ERROR;
                        }
                    }
                    // A final copy is needed so the anonymous Runnable can capture the result.
                    final Result res2 = res;
                    if (callback != null) {
                        // The HtmlCallback already runs on the UI thread because doGet posts it
                        // there; posting again defers the callback until after the current
                        // message.
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(res2);
                            }
                        });
                    }
                }
            };
            // The /me page carries the logout link when signed in, which is what
            // checkSessionValidFromPage looks for.
            doGet(FB_URL + "/me", htmlCallback);
        }
    }

    /**
     * Only ever marks a session valid: a null page or one without user info changes nothing. It
     * parses the page twice, once to test and once to store the user.
     */
    final void checkSessionValidFromExplorer(String html) {
        if (html != null && Parser.getUserInfoFromChromePage(html) != null) {
            Log.d(TAG, "Session VALID");
            sessionValid = true;
            // Saves the cookie string in force now, so a later restart can reuse it.
            prefs.edit().putString(PREF_COOKIES, cookies).putBoolean(PREF_LOGGED, true).apply();
            user = Parser.getUserInfoFromChromePage(html);
            notifySessionChange();
        }
    }

    /**
     * Returns true and marks the session valid when the page has an anchor whose href contains
     * logout.php; returns false and marks it invalid otherwise. A null page returns false without
     * touching any state or notifying anyone. Listeners are notified in both non-null cases, even
     * if the state did not change.
     */
    final boolean checkSessionValidFromPage(String html) {
        // Local flag that shadows the field; it carries the return value while this.sessionValid
        // holds the shared state.
        boolean sessionValid = false;
        if (html != null) {
            if (!Jsoup.parse(html).select("a[href*=logout.php]").isEmpty()) {
                Log.d(TAG, "Session VALID");
                this.sessionValid = true;
                prefs.edit().putString(PREF_COOKIES, cookies).putBoolean(PREF_LOGGED, true).apply();
                try {
                    // When the profile cannot be parsed, user keeps its previous value, which is
                    // null right after a fresh login; manualLogin then runs a second check to fill
                    // it.
                    user = Parser.getUserInfoFromFirefoxProfile(html);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
                notifySessionChange();
                sessionValid = true;
            } else {
                Log.d(TAG, "Session INVALID");
                this.sessionValid = false;
                user = null;
                // Only the logged flag is removed; PREF_COOKIES stays until closeSession.
                prefs.edit().remove(PREF_LOGGED).apply();
                notifySessionChange();
            }
        }
        return sessionValid;
    }

    /**
     * Thread started by the latest executeAction; isLoadingRequest looks at it.
     */
    private Thread currentThread;
    /**
     * Action started last, kept so stopCurrentAction can cancel it.
     */
    private CancellableRunnable lastAction;

    /**
     * Each call starts a fresh thread. Starting a new action does not cancel the one before;
     * stopCurrentAction only reaches the action stored last.
     */
    private void executeAction(CancellableRunnable action) {
        lastAction = action;
        currentThread = new Thread(action);
        currentThread.start();
    }

    /**
     * Restarts the stored action on a new thread, clears lastAction and shows a loading state on
     * the UI thread. Does nothing when there is no stored action.
     */
    private void restoreLastAction() {
        if (lastAction != null) {
            executeAction(lastAction);
            lastAction = null;
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ctx.setLoading(true);
                    ctx.showText("Loading...", Toast.LENGTH_SHORT);
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        ctx.setLoading(false);
                    }
                }
            });
        }
    }

    /**
     * Only flips the action's flag; a request already under way still finishes, and its result is
     * dropped by the isInterrupted checks before results are posted.
     */
    public void stopCurrentAction() {
        if (lastAction != null) {
            Log.d(TAG, "Thread interrupted");
            lastAction.interrupt();
            lastAction = null;
        }
    }

    /**
     * Tracks only threads started by executeAction; login, HD-link and async session-check work
     * are not counted.
     */
    public boolean isLoadingRequest() {
        return currentThread != null && currentThread.isAlive();
    }


    /**
     * Hands a login result to the UI thread; a null callback is tolerated.
     */
    private static class LoginCompleted implements Runnable {
        private final LoginCallback callback;
        private final Result result;

        LoginCompleted(LoginCallback callback, Result result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onCompleted(result);
            }
        }
    }

    /**
     * Runs on its own thread, outside executeAction, so stopCurrentAction cannot cancel it. It
     * loads the home page, has Parser build the login form body from it with the given
     * credentials, posts that form, and judges the reply with checkSessionValidFromPage. The
     * callback gets OK on success, SERVER_ERROR when the reply has no logout link, and
     * NETWORK_ERROR for any exception, including a form Parser cannot build.
     */
    public void manualLogin(final String email, final String password, final LoginCallback callback) {
        Log.d(TAG, "Logging in...");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Result res;
                try {
                    // Starts from an empty cookie jar so the form and the login POST use only the
                    // cookies the server hands out now.
                    cookieStore.removeAll();
                    // Built directly rather than via getRequest, so no Cookie header from the
                    // WebView is added; the cookie handler supplies the cookies instead.
                    Request request = new Request.Builder()
                            .url(FB_URL)
                            .addHeader("User-Agent", USER_AGENT)
                            .build();
                    Response resp = client.newCall(request).execute();
                    String html = resp.body().string();
                    RequestBody loginBody = Parser.getLoginRequest(html, email, password);
                    request = new Request.Builder()
                            .url(FB_URL + "/login.php?refsrc=https%3A%2F%2Fm.facebook.com%2Fme")
                            .addHeader("User-Agent", USER_AGENT)
                            .post(loginBody)
                            .build();

                    html = client.newCall(request).execute().body().string();
                    boolean success = checkSessionValidFromPage(html);
                    // A session without a parsed user triggers a fresh /me fetch, which sets user
                    // once the profile page parses.
                    if (success && getUser() == null) {
                        checkSessionValidAsync(null, true);
                    }
                    res = success ? Result.OK : Result.SERVER_ERROR;
                } catch (Exception e) {
                    e.printStackTrace();
                    res = Result.NETWORK_ERROR;
                }

                LoginCompleted complete = new LoginCompleted(callback, res);
                ctx.runOnUiThread(complete);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Exposes ExplorerLoadListener to page scripts as window.HTMLOUT, so a page in the given
     * WebView can push its HTML back.
     */
    public void setupWebView(WebView wv) {
        wv.addJavascriptInterface(new ExplorerLoadListener(), "HTMLOUT");
    }

    /**
     * Methods annotated with JavascriptInterface are called on a WebView background thread, not on
     * the UI thread.
     */
    class ExplorerLoadListener {
        @JavascriptInterface
        public void processHTML(String html) {
            // Once a user is known, further pages are ignored and no session work is repeated.
            if (getUser() == null) {
                checkSessionValidFromExplorer(html);
            }
        }
    }

    /**
     * Shows the mobile site in a dialog so the user signs in inside the WebView. After each page
     * finishes, cookies are synced and copied, the page HTML is pushed to LoginLoadListener, and a
     * session check runs too; either path dismisses the dialog and calls the callback once a
     * logout link is seen. Skipped while the activity is finishing, since no dialog can be shown
     * then.
     */
    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    public void showLoginForm(final Callback callback) {
        if (!ctx.isFinishing()) {
            final LoginWebView wv = new LoginWebView(ctx);

            LayoutInflater inflater = LayoutInflater.from(ctx);
            // Inflated with a null parent because the dialog becomes the view's parent through
            // setView.
            View view = inflater.inflate(R.layout.layout_webview2, null, false);
            final RelativeLayout progressBar = (RelativeLayout) view.findViewById(R.id.relative_progress);
            RelativeLayout frame = (RelativeLayout) view.findViewById(R.id.frame_layout);
            frame.addView(wv);

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("Login");
            builder.setView(view);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.show();
            // Keeps a tap outside the dialog from closing it mid-login; only Cancel or a confirmed
            // session closes it.
            dialog.setCanceledOnTouchOutside(false);

            // JavaScript enabled on the WebView
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            // Same HTMLOUT name as setupWebView, so the script injected in onPageFinished reaches
            // LoginLoadListener here.
            wv.addJavascriptInterface(new LoginLoadListener(callback, dialog, progressBar, wv), "HTMLOUT");
            wv.getSettings().setUserAgentString(USER_AGENT);
            wv.setWebViewClient(new WebViewClient() {
                // The first page is shown as it loads; every later navigation hides the WebView
                // behind the spinner until the session check decides.
                boolean firstPage = true;
                // True between onPageStarted and onPageFinished; the session-check callback uses
                // it so a new navigation is not revealed half loaded.
                boolean isLoading = false;

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    isLoading = true;
                    if (!firstPage) {
                        // Images stay off for the rest of this WebView's life once the first page
                        // is past.
                        webView.getSettings().setLoadsImagesAutomatically(false);
                        try {
                            wv.setVisibility(View.INVISIBLE);
                        } catch (NullPointerException ignored) {
                            Crashlytics.log("Setting INVISIBLE in onPageStarted");
                            Crashlytics.logException(ignored);
                            wv.disableOverride();
                        }
                    }
                    firstPage = false;
                    progressBar.setVisibility(View.VISIBLE);
                    Log.d(TAG, "Page Started");
                    super.onPageStarted(webView, url, bitmap);
                }


                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Sync first so the cookie string read by refreshCookies includes cookies set
                    // by this page.
                    CookieSyncManager.getInstance().sync();
                    refreshCookies();


                    isLoading = false;
                    // Sends the full document HTML to LoginLoadListener.processHTML through the
                    // HTMLOUT bridge.
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    Log.d(TAG, "Page finish");
                    // onLoad is false, so once a session is valid this returns OK without a
                    // request; otherwise it fetches /me with the cookies just copied.
                    checkSessionValidAsync(new LoginCallback() {
                        @Override
                        public void onCompleted(Result result) {
                            // The dialog may already be gone, closed by Cancel or by
                            // LoginLoadListener, so late results are dropped.
                            if (dialog == null || !dialog.isShowing()) {
                                return;
                            }
                            if (result == Result.OK) {
                                dialog.dismiss();
                                if (callback != null) {
                                    callback.onCompleted();
                                }
                            } else if (!isLoading) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    wv.setVisibility(View.VISIBLE);
                                } catch (NullPointerException ignored) {
                                    Crashlytics.log("Setting VISIBLE in AsyncCallback");
                                    Crashlytics.logException(ignored);
                                    wv.disableOverride();
                                    wv.setFocusable(true);
                                    wv.requestFocus();
                                    wv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, false);
                    super.onPageFinished(webView, url);
                }
            });
            wv.setFocusable(true);
            wv.requestFocus();
            // Starts at /me so a still signed-in WebView lands on a page with a logout link and
            // the dialog closes after one load.
            wv.loadUrl(FB_URL + "/me");
        }
    }

    /**
     * Receives the page HTML pushed by the script injected in onPageFinished and holds the views
     * it must update.
     */
    class LoginLoadListener {
        private final Callback callback;
        private final AlertDialog dialog;
        private final RelativeLayout progressBar;
        private final LoginWebView wv;

        LoginLoadListener(Callback callback, AlertDialog dialog, RelativeLayout progressBar, LoginWebView wv) {
            this.callback = callback;
            this.dialog = dialog;
            this.progressBar = progressBar;
            this.wv = wv;
        }

        @JavascriptInterface
        public void processHTML(final String html) {
            // Moved to the UI thread because the bridge call arrives on a WebView thread and the
            // method touches the dialog and views.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean success = checkSessionValidFromPage(html);
                    if (success) {
                        // callback is called without a null check here, so showLoginForm callers
                        // reaching this path must pass a non-null one.
                        callback.onCompleted();
                        dialog.dismiss();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        try {
                            wv.setVisibility(View.VISIBLE);
                        } catch (NullPointerException ignored) {
                            Crashlytics.log("Setting VISIBLE in JavascriptInterface");
                            Crashlytics.logException(ignored);
                            wv.disableOverride();
                            wv.setFocusable(true);
                            wv.requestFocus();
                            wv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }


    /**
     * Walks the news feed from lastUrl, or from home.php when it is null, collecting videos with
     * Parser.parseNewsFeed, which returns the next page URL or null. The callback gets the result,
     * the URL to resume from and the videos.
     */
    public void getNewsFeedVideos(final String lastUrl, final VideosCallback callback) {
        CancellableRunnable runnable = new CancellableRunnable() {
            @Override
            public void run() {

                if (isSessionValid()) {
                    List<Video> items = new ArrayList<>();
                    Result result = Result.OK;

                    String url = lastUrl != null ? lastUrl : "https://m.facebook.com/home.php";
                    boolean canContinue = true;
                    int count = 0;
                    // Stops when the parser gives no next URL, after 10 pages once any video was
                    // found, or after 20 pages in all. Example: videos first appear on page 3, so
                    // loading stops after page 10; with none found it goes on to page 20.
                    while (canContinue) {
                        count++;
                        if (isInterrupted()) {
                            return;
                        }
                        try {
                            // On an exception url is unchanged, so the next pass requests the same
                            // page again and the error result is kept even if a later page
                            // succeeds.
                            String html = getHtml(url);
                            url = Parser.parseNewsFeed(html, items);
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = Result.NETWORK_ERROR;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            result = Result.SERVER_ERROR;
                        }

                        canContinue = url != null;
                        if (count >= 10 && !items.isEmpty() || count >= 20) {
                            canContinue = false;
                        }
                    }
                    // An interrupted run posts nothing, so a cancelled screen never gets a late
                    // callback.
                    if (callback != null && !isInterrupted()) {
                        NewsFeedCompleted action = new NewsFeedCompleted(callback, result, url, items);
                        ctx.runOnUiThread(action);
                    }
                } else if (callback != null && !isInterrupted()) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(Result.SESSION_ERROR, null, null);
                        }
                    });
                }
            }
        };
        executeAction(runnable);
    }

    /**
     * Loads one groups list page, sorts the entries with their natural ordering and reports them.
     * Unlike the other walkers it makes a single request and never pages.
     */
    public void getGroups(final UsersCallback callback) {
        CancellableRunnable runnable = new CancellableRunnable() {

            @Override
            public void run() {
                if (!isSessionValid()) {
                    if (callback != null && !isInterrupted()) {
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(Result.SESSION_ERROR, null);
                            }
                        });
                    }
                } else {
                    ArrayList<User> list = new ArrayList<>();
                    Result result = Result.OK;
                    Request request = getRequest(FB_URL + "/groups/?seemore");
                    try {
                        Response resp = client.newCall(request).execute();
                        String html = resp.body().string();
                        // Parser fills list in place, so entries read before a parse failure are
                        // still reported, with SERVER_ERROR.
                        Parser.parseGroupsList(html, list);
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = Result.NETWORK_ERROR;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        result = Result.SERVER_ERROR;
                    }

                    Collections.sort(list);

                    if (callback != null && !isInterrupted()) {
                        GroupsCompleted action = new GroupsCompleted(callback, result, list);
                        ctx.runOnUiThread(action);
                    }
                }
            }
        };
        executeAction(runnable);
    }

    /**
     * Fetches friend pages with ppk running from 0 to 199 and stops at the first page that yields
     * no entries. onProgress gets the count from each page as it arrives, then the sorted full
     * list is sent to onCompleted.
     */
    public void getFriends(final UsersCallback callback) {
        CancellableRunnable runnable = new CancellableRunnable() {

            @Override
            public void run() {
                if (isSessionValid()) {
                    ArrayList<User> list = new ArrayList<>();
                    Result result = Result.OK;

                    for (int i = 0; i < 200; i++) {
                        if (isInterrupted()) {
                            return;
                        }
                        try {
                            // After an exception the loop still moves on to the next ppk value, so
                            // one failed page does not end the walk but its error result is kept.
                            String html = getHtml(FB_URL + "/friends/center/friends/?ppk=" + i);
                            // found must be final to be captured by the progress Runnable.
                            final int found = Parser.parseFriendsList(html, list);
                            Log.d(TAG, "Found " + found + " friends");
                            if (found == 0) {
                                break;
                            }
                            if (callback != null && !isInterrupted()) {
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(found);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = Result.NETWORK_ERROR;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            result = Result.SERVER_ERROR;
                        }
                    }

                    Collections.sort(list);

                    if (callback != null && !isInterrupted()) {
                        FriendsCompleted action = new FriendsCompleted(callback, result, list);
                        ctx.runOnUiThread(action);
                    }
                } else if (callback != null && !isInterrupted()) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(Result.SESSION_ERROR, null);
                        }
                    });
                }
            }
        };
        executeAction(runnable);
    }

    /**
     * Collects liked pages from the user's activity log with no page limit. Without a valid
     * session or a known user it starts a background session check and reports SESSION_ERROR at
     * once; the caller must retry after the check completes.
     */
    public void getPages(final UsersCallback callback) {
        CancellableRunnable runnable = new CancellableRunnable() {

            @Override
            public void run() {
                if (!isSessionValid() || getUser() == null) {
                    checkSessionValidAsync(null, true);
                    if (callback != null && !isInterrupted()) {
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(Result.SESSION_ERROR, null);
                            }
                        });
                    }
                    return;
                }
                // user.id is safe to read here because the guard above returned when user was
                // null.
                String url = FB_URL + "/" + user.id + "/allactivity?log_filter=likes";
                final ArrayList<User> list = new ArrayList<>();
                Result result = Result.OK;
                boolean canContinue = true;
                // This loop has no page limit and ends when the parser returns null, or at the
                // first page that fails.
                while (canContinue) {
                    if (isInterrupted()) {
                        return;
                    }
                    try {
                        Log.d(TAG, "Loading: " + url);
                        String html = getHtml(url);
                        // Size taken before parsing so the progress report carries only this
                        // page's new entries. Example: 40 entries before, 55 after, so
                        // onProgress(15).
                        final int before = list.size();
                        url = Parser.extractPagesFromActivityLog(url, html, list);
                        Log.d(TAG, "Found " + list.size() + " pages");

                        canContinue = url != null;
                        // Each progress Runnable reads list on the UI thread while this thread may
                        // already be adding the next page's entries.
                        if (callback != null && !isInterrupted()) {
                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(list.size() - before);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = Result.NETWORK_ERROR;
                        canContinue = false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        result = Result.SERVER_ERROR;
                        canContinue = false;
                    }
                }

                Collections.sort(list);

                if (callback != null && !isInterrupted()) {
                    PagesCompleted action = new PagesCompleted(callback, result, list);
                    ctx.runOnUiThread(action);
                }
            }
        };
        executeAction(runnable);
    }

    /**
     * Walks the wall of the given user or group from lastUrl, or from user.wallUrl when it is
     * null. Group pages go to parseGroupFeed with the group id; any other type goes to
     * parseUserFeed with the page URL. The callback gets the result, the resume URL and the
     * videos.
     */
    public void getUserVideos(final User user, final String lastUrl, final VideosCallback callback) {
        CancellableRunnable runnable = new CancellableRunnable() {

            @Override
            public void run() {
                if (!isSessionValid()) {
                    if (callback != null && !isInterrupted()) {
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(Result.SESSION_ERROR, null, null);
                            }
                        });
                    }
                    return;
                }
                List<Video> items = new ArrayList<>();
                Result result = Result.OK;

                String url = lastUrl != null ? lastUrl : user.wallUrl;
                boolean canContinue = true;
                int count = 0;
                // Same stop rules as the news feed with smaller caps: no next URL, 8 pages once
                // any video was found, or 16 pages in all.
                while (canContinue) {
                    count++;
                    if (isInterrupted()) {
                        return;
                    }
                    System.out.println(url);
                    Request request = getRequest(url);
                    try {
                        // On an exception url is unchanged, so the next pass retries the same
                        // page.
                        Response resp = client.newCall(request).execute();
                        String html = resp.body().string();
                        if (user.type == User.Type.GROUP) {
                            url = Parser.parseGroupFeed(user.id, html, items);
                        } else {
                            url = Parser.parseUserFeed(url, html, items);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = Result.NETWORK_ERROR;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        result = Result.SERVER_ERROR;
                    }
                    canContinue = url != null;
                    if (count >= 8 && !items.isEmpty() || count >= 16) {
                        canContinue = false;
                    }
                }
                if (callback != null && !isInterrupted()) {
                    FeedCompleted action = new FeedCompleted(callback, result, url, items);
                    ctx.runOnUiThread(action);
                }
            }
        };
        executeAction(runnable);
    }

    /**
     * Runs two search page requests and returns whatever Parser collects into one unsorted list.
     */
    public void searchPeople(final String query, final int offset, final UsersCallback callback) {
        CancellableRunnable runnable = new CancellableRunnable() {

            @Override
            public void run() {
                if (isSessionValid()) {
                    ArrayList<User> list = new ArrayList<>();
                    Result result = Result.OK;

                    // Two result pages are fetched per call, at s = offset and s = offset + 2. For
                    // example, offset 4 requests s=4 and s=6. Spaces in the query become '+', and
                    // other characters that a URL can't hold are percent-encoded.
                    for (int i = 0; i < 2; i++) {
                        if (isInterrupted()) {
                            return;
                        }
                        String url = String.format(Locale.US, "https://m.facebook.com/search/?search=Search"
                                + "&query=%s&pn=2&s=%d",
                                Uri.encode(query, " ").replace(' ', '+'), offset + i * 2);
                        Request request = getRequest(url);
                        try {
                            Response resp = client.newCall(request).execute();
                            String html = resp.body().string();
                            // A failure on the first page still lets the second page run; the last
                            // error seen decides the result.
                            Parser.parseSearch(html, list);
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = Result.NETWORK_ERROR;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            result = Result.SERVER_ERROR;
                        }
                    }

                    if (callback != null && !isInterrupted()) {
                        UsersCompleted action = new UsersCompleted(callback, result, list);
                        ctx.runOnUiThread(action);
                    }
                } else if (callback != null && !isInterrupted()) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(Result.SESSION_ERROR, null);
                        }
                    });
                }
            }
        };
        executeAction(runnable);
    }

    /**
     * Reads the user's activity log filtered by reqType, gathering post links from up to 7 pages,
     * then fetches each post asynchronously to pull its video. Without a valid session or known
     * user it starts a background session check and reports SESSION_ERROR at once.
     */
    public void getActivityVideos(final int reqType, final String lastUrl, final VideosCallback callback) {

        CancellableRunnable runnable = new CancellableRunnable() {

            @Override
            public void run() {
                if (!isSessionValid() || getUser() == null) {
                    checkSessionValidAsync(null, true);
                    if (callback != null && !isInterrupted()) {
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(Result.SESSION_ERROR, null, null);
                            }
                        });
                    }
                    return;
                }
                String url = lastUrl;
                if (url == null) {
                    String type;
                    // Maps reqType to the log_filter value; 0 to 3 pick a filter and anything else
                    // falls back to likes. Example: reqType 3 requests log_filter=saved. Ignored
                    // when lastUrl resumes a walk.
                    switch (reqType) {
                        case 0:
                            type = "likes";
                            break;
                        case 1:
                            type = "cluster_200";
                            break;
                        case 2:
                            type = "cluster_11";
                            break;
                        case 3:
                            type = "saved";
                            break;
                        default:
                            type = "likes";
                            break;
                    }
                    url = FB_URL + "/" + user.id + "/allactivity?log_filter=" + type;
                }
                List<String> links = new ArrayList<>();
                ArrayList<Video> videos = new ArrayList<>();
                Result result = Result.OK;
                // The page cap: a full run reads at most 7 log pages before fetching posts.
                int maxPages = 7;
                for (int i = 0; i < maxPages; i++) {
                    if (isInterrupted()) {
                        return;
                    }
                    Log.d(TAG, "Loading: " + url);
                    Request request = getRequest(url);
                    try {
                        Response resp = client.newCall(request).execute();
                        String html = resp.body().string();
                        // Parser appends the post links to links and returns the next log page
                        // URL, or null when there is none.
                        url = Parser.extractLinksFromActivityLog(url, html, links);
                        if (url == null) {
                            // A null URL ends the walk early; url then stays null and is passed on
                            // as the resume URL, marking the log as finished.
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = Result.NETWORK_ERROR;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        result = Result.SERVER_ERROR;
                    }
                }

                // Shared by every ActivityLinkCallback to count finished post fetches.
                AtomicInteger counter = new AtomicInteger();

                // Each link is fetched asynchronously and its callback runs on the UI thread, so
                // this loop returns before any video is parsed. When every page was read and links
                // were found, the final report comes from ActivityLinkCallback.
                if (result == Result.OK) {
                    for (String link : links) {
                        // this is the enclosing CancellableRunnable, so each callback can check
                        // whether the action was cancelled before reporting.
                        doGet(link, new ActivityLinkCallback(this, videos, counter, links, callback, url));
                    }
                }
                // Reports directly when a page failed or no links were collected, because then no
                // link is fetched.
                if (result != Result.OK || links.isEmpty()) {
                    if (isInterrupted()) {
                        return;
                    }
                    ActivityVideosCompleted action = new ActivityVideosCompleted(callback, result, url, videos);
                    ctx.runOnUiThread(action);
                }
            }
        };
        executeAction(runnable);
    }

    /**
     * Cooperative cancellation: interrupt only clears a flag that the run loops poll between
     * pages, and the thread itself keeps going until it reaches a check.
     */
    private static abstract class CancellableRunnable implements Runnable {
        boolean isAlive;

        CancellableRunnable() {
            isAlive = true;
        }

        public void interrupt() {
            isAlive = false;
        }

        public boolean isInterrupted() {
            return !isAlive;
        }
    }

    /**
     * Handles one post fetch from getActivityVideos and adds the parsed video to the shared list.
     * doGet delivers these on the UI thread one at a time, so the list and counter are only
     * touched there.
     */
    class ActivityLinkCallback implements HtmlCallback {
        private final CancellableRunnable runnable;
        private final ArrayList<Video> videos;
        private final AtomicInteger counter;
        private final List<String> links;
        private final VideosCallback callback;
        private final String lastUrl;

        ActivityLinkCallback(CancellableRunnable runnable, ArrayList<Video> videos, AtomicInteger counter, List<String> links, VideosCallback callback, String lastUrl) {
            this.runnable = runnable;
            this.videos = videos;
            this.counter = counter;
            this.links = links;
            this.callback = callback;
            this.lastUrl = lastUrl;
        }

        @Override
        public void onCompleted(Result result, String data) {
            // A failed fetch or unparseable post still counts toward the total, so one bad link
            // does not hold up the final report.
            if (result == Result.OK) {
                try {
                    Video video = Parser.extractVideoFromPostPage(data);
                    if (video != null) {
                        videos.add(video);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // The fetch that brings the count up to the number of links makes the single report.
            // Example: with 3 links, the third completion to arrive fires it, whatever order the
            // requests finish in. Its own result becomes the reported one, even if an earlier
            // fetch failed.
            if (counter.incrementAndGet() == links.size() && callback != null && !runnable.isInterrupted()) {
                final Result res = result;
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(res, lastUrl, videos);
                    }
                });
            }
        }
    }

    /**
     * Blocking fetch of a page body; must run off the UI thread. A non-success response is not
     * treated as an error here, so its body is returned like any other page.
     */
    final String getHtml(String url) throws IOException {
        Request request = getRequest(url);
        Response resp = client.newCall(request).execute();
        return resp.body().string();
    }

    /**
     * Every request carries the fixed User-Agent; the Cookie header is added only when
     * Utility.isValid accepts cookies, on top of whatever the cookie handler supplies.
     */
    final Request getRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url).addHeader("User-Agent", USER_AGENT);
        if (Utility.isValid(cookies)) {
            builder.addHeader("Cookie", cookies);
        }
        return builder.build();
    }

    /**
     * Sends the request on OkHttp's own threads and returns at once. Every outcome is posted to
     * the UI thread: NETWORK_ERROR with null HTML on failure, on a non-success status or on an
     * unreadable body, and OK with the body otherwise.
     */
    final void doGet(String url, final HtmlCallback callback) {
        Request request = getRequest(url);

        Call call = client.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(Result.NETWORK_ERROR, null);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                Result res = Result.OK;
                String html = null;
                if (response.isSuccessful()) {
                    try {
                        html = response.body().string();
                    } catch (Exception e) {
                        res = Result.NETWORK_ERROR;
                    }
                } else {
                    res = Result.NETWORK_ERROR;
                }

                ResponseCompleted complete = new ResponseCompleted(callback, res, html);
                ctx.runOnUiThread(complete);
            }
        });
    }


    /**
     * Unlike doGet, it calls back on OkHttp's callback thread instead of the UI thread and sends
     * no Cookie header, and a failure while reading the body is thrown rather than reported.
     */
    private void doPost(String url, RequestBody body, final HtmlCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", USER_AGENT)
                .post(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onCompleted(Result.NETWORK_ERROR, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    callback.onCompleted(Result.OK, response.body().string());
                } else {
                    callback.onCompleted(Result.NETWORK_ERROR, null);
                }
            }
        });
    }


    /**
     * Fetches the embed page of a site video that has no valid srcHQ and lets Parser fill in its
     * HD links, reporting on the UI thread. Otherwise nothing is fetched, the callback gets OK at
     * once on the caller's thread, and null is returned instead of a thread.
     */
    public Thread getVideoHDLink(final Video video, final HtmlCallback callback) {
        Thread hdLinkThread = null;
        if (!Utility.isValid(video.srcHQ) && video.type == Video.Type.FB_VIDEO) {
            final String url = "https://www.facebook.com/video/embed?video_id=" + video.id;
            hdLinkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Result res;
                    try {
                        String html = getHtml(url);
                        // Updates the given Video in place; the callback receives no HTML, only
                        // the result.
                        Parser.updateVideoWithHDLinks(html, video);
                        res = Result.OK;
                    } catch (IOException e) {
                        e.printStackTrace();
                        res = Result.NETWORK_ERROR;
                    } catch (Exception e) {
                        e.printStackTrace();
                        res = Result.SERVER_ERROR;
                    }

                    HdLinkCompleted action = new HdLinkCompleted(callback, res);
                    ctx.runOnUiThread(action);
                }
            });
            hdLinkThread.start();
        } else {
            if (callback != null) {
                callback.onCompleted(Result.OK, null);
            }
        }
        return hdLinkThread;
    }

    /**
     * Posts an HD-link result to the UI thread; a null callback is tolerated.
     */
    private static class HdLinkCompleted implements Runnable {
        private final HtmlCallback callback;
        private final Result res;

        HdLinkCompleted(HtmlCallback callback, Result res) {
            this.callback = callback;
            this.res = res;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onCompleted(res, null);
            }
        }
    }

    /**
     * Posts a doGet result to the UI thread; callback must not be null since it is called
     * unchecked.
     */
    private static class ResponseCompleted implements Runnable {
        private final HtmlCallback callback;
        private final Result res;
        private final String html;

        ResponseCompleted(HtmlCallback callback, Result res, String html) {
            this.callback = callback;
            this.res = res;
            this.html = html;
        }

        @Override
        public void run() {
            callback.onCompleted(res, html);
        }
    }

    /**
     * Result carriers for the fetch methods: each holds a callback and its data and calls it when
     * run on the UI thread. Callers check for a null callback before building one.
     */
    private static class NewsFeedCompleted implements Runnable {
        private final VideosCallback callback;
        private final Result result;
        private final String lastUrl;
        private final List<Video> items;

        NewsFeedCompleted(VideosCallback callback, Result result, String lastUrl, List<Video> items) {
            this.callback = callback;
            this.result = result;
            this.lastUrl = lastUrl;
            this.items = items;
        }

        @Override
        public void run() {
            callback.onCompleted(result, lastUrl, items);
        }
    }

    private static class FeedCompleted implements Runnable {
        private final VideosCallback callback;
        private final Result result;
        private final String lastUrl;
        private final List<Video> items;

        FeedCompleted(VideosCallback callback, Result result, String lastUrl, List<Video> items) {
            this.callback = callback;
            this.result = result;
            this.lastUrl = lastUrl;
            this.items = items;
        }

        @Override
        public void run() {
            callback.onCompleted(result, lastUrl, items);
        }
    }

    /**
     * The videos list is passed as is; for the direct report in getActivityVideos it holds nothing
     * yet, because no post has been fetched.
     */
    private static class ActivityVideosCompleted implements Runnable {
        private final VideosCallback callback;
        private final Result result;
        private final String lastUrl;
        private final ArrayList<Video> videos;

        ActivityVideosCompleted(VideosCallback callback, Result result, String lastUrl, ArrayList<Video> videos) {
            this.callback = callback;
            this.result = result;
            this.lastUrl = lastUrl;
            this.videos = videos;
        }

        @Override
        public void run() {
            callback.onCompleted(result, lastUrl, videos);
        }
    }

    private static class PagesCompleted implements Runnable {
        private final UsersCallback callback;
        private final Result result;
        private final ArrayList<User> list;

        PagesCompleted(UsersCallback callback, Result result, ArrayList<User> list) {
            this.callback = callback;
            this.result = result;
            this.list = list;
        }

        @Override
        public void run() {
            callback.onCompleted(result, list);
        }
    }

    private static class FriendsCompleted implements Runnable {
        private final UsersCallback callback;
        private final Result result;
        private final ArrayList<User> list;

        FriendsCompleted(UsersCallback callback, Result result, ArrayList<User> list) {
            this.callback = callback;
            this.result = result;
            this.list = list;
        }

        @Override
        public void run() {
            callback.onCompleted(result, list);
        }
    }

    private static class UsersCompleted implements Runnable {
        private final UsersCallback callback;
        private final Result result;
        private final ArrayList<User> list;

        UsersCompleted(UsersCallback callback, Result result, ArrayList<User> list) {
            this.callback = callback;
            this.result = result;
            this.list = list;
        }

        @Override
        public void run() {
            callback.onCompleted(result, list);
        }
    }

    private static class GroupsCompleted implements Runnable {
        private final UsersCallback callback;
        private final Result result;
        private final ArrayList<User> list;

        GroupsCompleted(UsersCallback callback, Result result, ArrayList<User> list) {
            this.callback = callback;
            this.result = result;
            this.list = list;
        }

        @Override
        public void run() {
            callback.onCompleted(result, list);
        }
    }

    /**
     * NETWORK_ERROR covers IO failures and non-success responses, SERVER_ERROR covers pages the
     * parser rejects and failed logins, and SESSION_ERROR means no session had been confirmed when
     * the call ran.
     */
    public enum Result {
        OK,
        NETWORK_ERROR,
        SERVER_ERROR,
        SESSION_ERROR
    }

    /**
     * Session-change and login-form listener, always invoked on the UI thread by this class.
     */
    public interface Callback {
        void onCompleted();
    }

    public interface LoginCallback {
        void onCompleted(Result result);
    }

    /**
     * html is null for every result other than OK from doGet, and always null from getVideoHDLink.
     */
    public interface HtmlCallback {
        void onCompleted(Result result, String html);
    }

    /**
     * lastUrl is where the next call should resume; null means the source had no further page.
     */
    public interface VideosCallback {
        void onCompleted(Result result, String lastUrl, List<Video> videos);
    }

    /**
     * onProgress receives the number of entries found by the latest page, not a running total.
     */
    public interface UsersCallback {
        void onCompleted(Result result, List<User> users);

        void onProgress(int found);
    }

    /**
     * WebView for the login dialog whose overrides can be switched off by disableOverride after a
     * NullPointerException in setVisibility.
     */
    static class LoginWebView extends WebView {

        /**
         * While true the view behaves normally for visibility and claims to be a text editor;
         * disableOverride sets it false for good.
         */
        boolean shouldOverride = true;

        public LoginWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            return shouldOverride || super.onCheckIsTextEditor();
        }

        @Override
        public void setVisibility(int visibility) {
            if (shouldOverride) {
                super.setVisibility(visibility);
            } else if (this.getVisibility() != VISIBLE) {
                super.setVisibility(VISIBLE);
            }
        }

        public void disableOverride() {
            this.shouldOverride = false;
        }
    }
}
