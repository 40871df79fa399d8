/*
 * Shared base for the app's video fragments: it keeps the action bar title and subtitle in step
 * with the fragment lifecycle, mirrors a loading flag to the host MainActivity, and carries the
 * play, download, share and copy-link actions. The three HD-check entry points decide whether the
 * HD link must be fetched first; if so they show a blocking dialog and call waitUntilHDAvailable,
 * whose callback then runs the real action. context is set in onAttach, prefs in onCreate and the
 * HD flags in onResume, so the actions rely on those callbacks having run. Downloads go either to
 * the app's own queue or to the system DownloadManager, chosen by API level and a preference.
 */
package com.velvelin.fbvideofetch.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.PlayVideo;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.Utility.FileDownloader;
import com.velvelin.fbvideofetch.model.DownloadHolder;
import com.velvelin.fbvideofetch.model.Video;
import com.velvelin.fbvideofetch.server.FacebookServer;
import com.velvelin.fbvideofetch.server.FacebookServer.Callback;
import com.velvelin.fbvideofetch.server.FacebookServer.HtmlCallback;
import com.velvelin.fbvideofetch.server.FacebookServer.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is the base fragment, contains common methods
 */
public abstract class BaseFragment extends Fragment {

    static final String TAG = BaseFragment.class.getSimpleName();
    static final String          INTENT_USERNAME = "username";
    /**
     * Each of these characters is turned into '-' by parseIllegalChars when a title or username
     * becomes part of a file or folder name.
     */
    static final String reservedChars = "|\\?*<\":>+[]/'\n\t";

    /**
     * Cast from the attaching activity, so the host must be a MainActivity; null before onAttach,
     * and several methods below use it without a null check.
     */
    MainActivity     context;
    SharedPreferences prefs;

    /**
     * Set through setLoading while this fragment has a request running; onCreateView uses it to
     * restore the indicator and onDetach uses it to cancel the request.
     */
    private boolean loading = false;
    /**
     * Refreshed from preferences on every onResume, so a change in settings takes effect when the
     * fragment comes back; both are false until the first resume.
     */
    private boolean downHD, playHD;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is rebuilt while a request this fragment started is still running on
        // FacebookServer, the activity's loading indicator is switched back on.
        if(loading && FacebookServer.getInstance().isLoadingRequest() && context != null) {
            context.setLoading(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subclasses supply the texts; onStop restores the app name so the next screen does not
        // inherit them.
        getActionBar().setTitle(getTitle());
        getActionBar().setSubtitle(getSubtitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        downHD = prefs.getBoolean("download_hq", false);
        playHD = prefs.getBoolean("play_hq", false);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActionBar().setTitle(R.string.app_name);
        getActionBar().setSubtitle(null);
    }

    @Override
    public void onDestroyView() {
        // Only the indicator is hidden here; the running request is left alone until onDetach.
        if(context != null) context.setLoading(false);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The shared server action is stopped only if this fragment marked itself as loading, so
        // another fragment's request is not cancelled.
        if(loading) FacebookServer.getInstance().stopCurrentAction();
        super.onDetach();
    }

    //Some method for faster access used all over the fragments

    public void setLoading(boolean loading) {
        // context is not checked for null, so call this only while attached.
        this.loading = loading;
        context.setLoading(loading);
    }

    public ActionBar getActionBar() {
        // getActivity is used instead of context, and the cast assumes the host is an
        // ActionBarActivity.
        return ((ActionBarActivity)getActivity()).getSupportActionBar();
    }

    public void showText(String text, int duration) {
        if(context != null){
            Toast.makeText(context, text, duration).show();
        }
    }

    public void showText(int resId, int duration) {
        if(context != null){
            Toast.makeText(context, resId, duration).show();
        }
    }

    /*
    Asks base fragments to return a title
     */
    public abstract String getTitle();

    /*
    Asks base fragments to return a subtitle
     */
    public abstract String getSubtitle();

    //////////////////// Download/Play/Share Methods all over the fragments /////////////////////////


    private File getDownloadDirectory() {

        String root;
        // A stored external_sd path replaces the default external storage root. Example: root
        // "/storage/emulated/0", default folder, subdir_user on and username "a/b" gives
        // "/storage/emulated/0/Movies/Facebook/a-b".
        if (prefs.getString("external_sd", null) != null)
            root = prefs.getString("external_sd", null);
        else
             root = Environment.getExternalStorageDirectory().getPath();

        String dirName = prefs.getString("download_directory", "Movies/Facebook");

        // The per-user subfolder is added only when the preference is on and the fragment was
        // given a valid username argument.
        if(prefs.getBoolean("subdir_user", false) && getArguments() != null && Utility.isValid(getArguments().getString(INTENT_USERNAME))) {
            String username = getArguments().getString(INTENT_USERNAME);
            dirName += "/" + parseIllegalChars(username);
        }
        String path = root + "/" + dirName;
        // The folder is not created here; the returned File only names the target location.
        return new File(path);
    }

    private String parseIllegalChars(String val) {
        // String.replace with chars swaps every occurrence, so "a:b?c" becomes "a-b-c".
        for (int i = 0; i < reservedChars.length(); i++)
            val = val.replace(reservedChars.charAt(i),'-');
        return val;
    }

    private String parseVideoName(Video v) {
        boolean done = false;
        String extension = "";

        for (int i = 0; i < v.src.length()-1 && !done; i++) {
            if(v.src.charAt(i) == '?') {
                 extension = v.src.substring(i-4, i);
                 done = true;
            }
        }

        //If the title has some invalid characters to use as file name, change its name with the array of reserved chars
        return (v.title == null || v.title.length() <= 1) ? (v.id + extension) : (parseIllegalChars(v.title) + extension);
    }


    //Plays the video, waiting for the HD link first if HD playback is enabled
    void playVideoWithHDCheck(final Video v) {
        // Nothing is played when checkConnection returns false.
        if (context.checkConnection()) {
            // Waiting is needed only when HD playback is on and the HD link is still unknown;
            // otherwise the player gets both links as they are.
            boolean waitForHD = playHD && !Utility.isValid(v.srcHQ);

            if (!waitForHD) {
                Intent intent = PlayVideo.getIntent(context, v.src, v.srcHQ);
                context.startActivity(intent);
            } else {
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setTitle("Getting HD link...");
                dialog.setMessage("Wait please");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                waitUntilHDAvailable(v, new Callback() {
                    @Override
                    public void onCompleted() {
                        if (dialog != null) dialog.dismiss();
                        Intent intent = PlayVideo.getIntent(context, v.src, v.srcHQ);
                        // The link can arrive up to 30 seconds later, so the player starts only if
                        // this fragment is still visible.
                        if (isVisible()) context.startActivity(intent);
                    }
                });
            }
        }
    }

    //Downloads the video, waiting for the HD link first if HD download is enabled
    void downloadVideoWithHDCheck(final Video vid) {
        if (context.checkConnection()) {
            // Uses the download preference; after a timeout downloadVideo still finds no HD link,
            // warns and falls back to the standard link.
            boolean waitForHD = downHD && !Utility.isValid(vid.srcHQ);

            if (!waitForHD) {
                downloadVideo(vid);
            } else {
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setTitle("Getting HD link...");
                dialog.setMessage("Wait please");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                waitUntilHDAvailable(vid, new Callback() {
                    @Override
                    public void onCompleted() {
                        if (dialog != null) dialog.dismiss();
                        downloadVideo(vid);
                    }
                });
            }
        }
    }

    //Shares the video, with HQ checks applied
    void shareVideoWithHDCheck (final Video v) {

        // Sharing follows the playback HD preference, not the download one, and it does not check
        // the connection before waiting.
        boolean waitForHD = playHD && !Utility.isValid(v.srcHQ);

        if (!waitForHD) {
            shareVideo(v);
        } else {
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setTitle("Getting HD link...");
            dialog.setMessage("Wait please");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            waitUntilHDAvailable(v, new Callback() {
                @Override
                public void onCompleted() {
                    if (dialog != null) dialog.dismiss();
                    shareVideo(v);
                }
            });
        }
    }

    //Copies the video link to the clipboard
    void copyLinkToClipboard(Video v) {
        String link = null;
        // The HD link is copied only when HD playback is on and that link is valid; otherwise the
        // standard link is used.
        if(playHD && Utility.isValid(v.srcHQ)) {
            link = v.srcHQ;
        } else {
            link = v.src;
        }

        // The older android.text.ClipboardManager is used, whose setText works on all API levels.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(link);

        showText("Video link copied to your clipboard", Toast.LENGTH_SHORT);
    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    final void downloadVideo(Video vid) {

        // Without a context or a connection the else branch only shows a no-connection message.
        if(context != null && context.checkConnection()) {
            // The user is warned that HD is missing, but the download still goes ahead with the
            // standard link below.
            if(downHD && !Utility.isValid(vid.srcHQ)) {
                showText(R.string.hq_not_available, Toast.LENGTH_SHORT);
            }

            //Get the download directory
            File outputDir = getDownloadDirectory();

            String downSrc;
            if (downHD && Utility.isValid(vid.srcHQ)) {
                //If we are downloading in HD and the HD link is available
                downSrc = vid.srcHQ;
            } else { //otherwise download in SD
                downSrc = vid.src;
            }
            String name = parseVideoName(vid);

            //On old versions or when the native downloader is disabled, use the app's own download queue
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !prefs.getBoolean("native_downloader", false)) {
                ArrayList<DownloadHolder> list = new ArrayList<DownloadHolder>();
                // The queue takes a list, so a one-item list is built with the video, chosen
                // source, file name and full target file.
                list.add(new DownloadHolder(vid, downSrc, name, new File(outputDir + "/" + name)));
                context.addToDownloadQueue(list);
                return;
            }

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request req;

            //The link might be not valid - throws exception
            try {
                // DownloadManager.Request rejects URIs that are not http or https with
                // IllegalArgumentException.
                req = new DownloadManager.Request(Uri.parse(downSrc));
            } catch (IllegalArgumentException e) {
                showText(R.string.invalid_download_link, Toast.LENGTH_SHORT);
                return;
            }

            req.setDestinationUri(Uri.fromFile(new File(outputDir + "/" + name)));
            req.setTitle(name);

            //Allow the files to be scanned from the mediascanner
            req.allowScanningByMediaScanner();

            //Above API 13 the notification also stays after completion
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            else //otherwise only during the download
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            
            //Exceptions might be thrown if parameters are wrong or download manager is disabled
            try {
                // The returned download id is not kept; progress is shown only by the system
                // notification.
                dm.enqueue(req);
            } catch (IllegalArgumentException e) {
                showText(R.string.download_directory_error, Toast.LENGTH_LONG);
            } catch (SecurityException e) {
                showText(R.string.download_manager_disabled, Toast.LENGTH_LONG);
            }
        } else {
            showText(R.string.no_connection, Toast.LENGTH_SHORT);
        }
    }



    //Non-Facebook videos are shared as a link, Facebook videos are downloaded first and shared as a file
    final void shareVideo(Video v) {

        // An empty or null title becomes "Video" for the share subject and title.
        final String title = (v.title != null && !v.title.isEmpty()) ? v.title : "Video";

        // Videos that are not Facebook videos are shared as plain text carrying the standard link,
        // even when an HD link exists.
        if (v.type != Video.Type.FB_VIDEO) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, v.src);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(Intent.createChooser(shareIntent, "Share video link"));
            return;
        }

        if (context.checkConnection()) {

            // Cancelling the dialog only sets this flag; the download keeps running and its
            // completion is ignored.
            final AtomicBoolean cancelDownload = new AtomicBoolean();

            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setTitle("Downloading...");
            dialog.setMessage("Wait please");
            dialog.show();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelDownload.set(true);
                }
            });

            // The link follows the playback HD preference: HD when enabled and valid, standard
            // otherwise.
            String link = playHD && Utility.isValid(v.srcHQ) ? v.srcHQ : v.src;

            // The temporary path is fixed, so each share writes over the same file.
            final String fileName = Environment.getExternalStorageDirectory().getPath() + "/Temp/" + "video.mp4";

            //Start the download
            FileDownloader.download(link, fileName, new FileDownloader.Callback() {
                @Override
                public void onProgress(int progress) {
                    // A progress of 0 leaves "Wait please" in place until real progress arrives.
                    if (progress > 0) dialog.setMessage(progress + " %");
                }

                @Override
                public void onCompleted(boolean error) {
                    // After a cancel the dialog is already gone and the file is neither scanned
                    // nor shared.
                    if (cancelDownload.get()) return; //if the user canceled do not make anything

                    if (dialog != null)
                        dialog.dismiss();

                    if (error) {
                        showText(R.string.download_error, Toast.LENGTH_SHORT);
                    } else {
                        //Add to the mediascanner, use callback to get uri of the file
                        MediaScannerConnection.scanFile(context, new String[]{fileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.putExtra(Intent.EXTRA_SUBJECT, title);
                                share.putExtra(Intent.EXTRA_TITLE, title);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                context.startActivity(Intent.createChooser(share, "Share video"));
                            }
                        });
                    }
                }
            });
        }
    }

    //Fetches the HD link and calls back once: when done, or after 30 seconds if the request is still running
    private void waitUntilHDAvailable(final Video video, final Callback callback) {
        // Whichever comes first, the HD result or the timeout, sets this flag, so the caller's
        // callback runs once at most.
        final AtomicBoolean calledBack = new AtomicBoolean();
        // The result and HTML are ignored and a failed request calls back as well, so callers
        // reread srcHQ afterwards and fall back when it is still invalid.
        final Thread videoHDLink = FacebookServer.getInstance().getVideoHDLink(video, new HtmlCallback() {
            @Override
            public void onCompleted(Result result, String html) {
                if (callback != null && !calledBack.getAndSet(true)) callback.onCompleted();
            }
        });

        // The Handler binds to the calling thread's looper, so this method must be called from a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout calls back only if the HD request thread is still running after 30 s
                // (30 * 1000 ms), so a request that finished in time is reported by its own
                // callback. A request that finishes after the timeout then calls back no more.
                if( videoHDLink != null && videoHDLink.isAlive() ) {
                    showText(R.string.hd_timeout, Toast.LENGTH_SHORT);
                    if (callback != null && !calledBack.getAndSet(true)) callback.onCompleted();
                }
            }
        }, 30 * 1000);
    }

}
