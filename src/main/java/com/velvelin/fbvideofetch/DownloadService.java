/*
 * Downloads queued DownloadHolder objects one at a time on a single worker thread, writing each
 * response body to the holder's path. addToDownloadQueue fills pending and batch and starts a
 * worker if none is running. The worker loops through nextHolder, download and publishProgress
 * until pending is empty; it then clears batch and stops the started service. The pending and
 * batch lists, paused and each holder's removed flag are shared by caller threads and the worker
 * under the service's monitor. notifyAll wakes a worker held in waitForChange so it checks its
 * condition again.
 */
package com.velvelin.fbvideofetch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.velvelin.fbvideofetch.fragments.DownloadedList;
import com.velvelin.fbvideofetch.model.DownloadHolder;
import com.velvelin.fbvideofetch.model.StoredVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads the queued holders one after another on a worker thread. Each holder's percentage
 * follows its transfer (-1 while the length is unknown, 100 when done), a failure sets its error
 * and the queue goes on with the next one. A finished file is recorded in DownloadedList.
 * Progress goes to the callback on the main thread and to a notification that opens the
 * downloads screen.
 */
public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	private static final String CHANNEL_ID = "downloads";
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Both values are in milliseconds: 20 s to connect and 60 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 60000;

	/**
	 * Static, so screens can read it without binding; it is true from the first enqueue until
	 * nextHolder finds pending empty.
	 */
	public static boolean downloading = false;
	/**
	 * Static and flipped only by pauseOrResumeDownloads, so a new service instance inherits it;
	 * the tests reset it for that reason.
	 */
	public static boolean paused = false;

	/**
	 * Receives the mean percentage over batch, the count of finished or failed holders, and the
	 * batch size.
	 */
	public interface DownloadCallback {
		void onUpdate(float percent, int done, int total);
	}

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * getService hands back this instance, so a bound client calls the queue methods directly.
	 */
	private final IBinder binder = new DownloadBinder();
	/**
	 * publishProgress also runs on the worker thread, so callback calls are posted here to reach
	 * the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	// The holders waiting their turn, and every holder queued since the queue was last empty,
	// which the done/total counts and the percentage are taken over
	private final LinkedList<DownloadHolder> pending = new LinkedList<DownloadHolder>();
	private final List<DownloadHolder> batch = new ArrayList<DownloadHolder>();
	private DownloadCallback callback;
	/**
	 * Non-null while a run is active; nextHolder sets it to null when the queue drains, so the
	 * next add starts a fresh thread.
	 */
	private Thread worker;
	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from O; older versions build the notification without
		// one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing is redelivered after the process dies, because the queue lives only in memory.
		return START_NOT_STICKY;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public synchronized void addToDownloadQueue(List<DownloadHolder> holders) {
		// Holders are compared by identity, so adding the same object again does not add a second
		// entry to either list.
		for (DownloadHolder holder : holders) {
			if (!containsSame(batch, holder))
				batch.add(holder);
			if (!containsSame(pending, holder))
				pending.add(holder);
		}
		downloading = true;
		// Started as well as bound, so the queue goes on while no activity is bound
		startService(new Intent(this, DownloadService.class));
		// The check and the assignment run under the same monitor as nextHolder's reset, so
		// exactly one worker exists per run.
		if (worker == null) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					DownloadHolder holder;
					// The loop ends only when nextHolder returns null, after it has already
					// cleared worker and stopped the service.
					while ((holder = nextHolder()) != null) {
						download(holder);
						publishProgress();
					}
				}
			}, TAG);
			worker.start();
		}
		// Shows the new total at once, e.g. "0/2" before any byte arrives.
		publishProgress();
	}

	/**
	 * keepGoing sees the flag before the next read, so a running transfer stops and its file is
	 * deleted; notifyAll wakes a worker paused inside that transfer.
	 */
	public synchronized void removeDownload(DownloadHolder holder) {
		holder.removed = true;
		removeSame(pending, holder);
		removeSame(batch, holder);
		notifyAll();
		publishProgress();
	}

	public synchronized void cancelCurrentDownloads() {
		// Only unfinished, error-free holders are flagged, so finished and failed ones keep their
		// state; the running holder is in batch, so it stops too.
		for (DownloadHolder holder : batch) {
			if (holder.percentage < 100 && holder.error == null)
				holder.removed = true;
		}
		// With both lists empty, the worker's next nextHolder call ends the run.
		pending.clear();
		batch.clear();
		notifyAll();
		publishProgress();
	}

	public synchronized void pauseOrResumeDownloads() {
		paused = !paused;
		// Wakes a worker waiting in nextHolder or keepGoing so it checks paused again.
		notifyAll();
	}

	/**
	 * Waits while the queue is paused, and ends the run once nothing is left.
	 */
	private synchronized DownloadHolder nextHolder() {
		// The wait happens only while something is pending, so a paused but empty queue still ends
		// the run.
		while (paused && !pending.isEmpty())
			waitForChange();
		DownloadHolder holder = pending.poll();
		if (holder == null) {
			worker = null;
			// This order matters: downloading is cleared first so the final notification loses its
			// ongoing state and bar. The last publish happens before batch.clear, so it still
			// reports the full batch, e.g. 2/2 at 100.
			downloading = false;
			publishProgress();
			batch.clear();
			// Ends the started state; the service stays alive while a client is bound.
			stopSelf();
		}
		return holder;
	}

	/**
	 * Holds a running transfer while the queue is paused; false once the holder was removed.
	 */
	private synchronized boolean keepGoing(DownloadHolder holder) {
		while (paused && !holder.removed)
			waitForChange();
		return !holder.removed;
	}

	private void waitForChange() {
		try {
			wait();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the caller's loop then checks its condition again.
			Thread.currentThread().interrupt();
		}
	}

	private void download(DownloadHolder holder) {
		HttpURLConnection con = null;
		File file = holder.path;
		try {
			con = (HttpURLConnection) new URL(holder.url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			int code = con.getResponseCode();
			// A non-2xx answer takes the same failure path as an I/O error, and the message ends
			// up in holder.error.
			if (code < 200 || code > 299)
				throw new IOException("the server answered " + code);
			long length = con.getContentLengthLong();
			// 0 when the length is known and -1 when it isn't; publishProgress treats both as
			// contributing nothing yet.
			holder.percentage = length > 0 ? 0 : -1;
			publishProgress();

			file.getParentFile().mkdirs();
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long received = 0;
			try {
				byte[] buffer = new byte[32768];
				int read;
				// keepGoing is evaluated before the read, so a pause holds before the next chunk
				// and a removal ends the loop without reading more.
				while (keepGoing(holder) && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					received += read;
					// For example, 1000 of 2000 bytes gives 50. Publishing only on a change of
					// whole percent limits a sized transfer to about 101 updates.
					int percentage = length > 0 ? (int) (received * 100 / length) : -1;
					if (percentage != holder.percentage) {
						holder.percentage = percentage;
						publishProgress();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A removed holder is left without an error or 100, so it never counts as done; its
			// partial file is deleted.
			if (holder.removed) {
				file.delete();
				return;
			}
			// A body shorter than its declared length fails; the catch then deletes the file.
			if (length > 0 && received < length)
				throw new IOException("the connection closed after " + received + " of " + length + " bytes");
			// Set before the caller's publishProgress, so this holder counts as done there.
			holder.percentage = 100;
			recordDownloadedVideo(holder);
		} catch (IOException e) {
			Log.d(TAG, "Download failed: " + holder.url, e);
			// The text is the download_error string, a colon and the message, e.g. "Download
			// failed: the server answered 500".
			holder.error = getString(R.string.download_error) + ": " + e.getMessage();
			file.delete();
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * The media scanner gives the file the content uri it is shared with; a file uri stands in
	 * when the scan finds none.
	 */
	private void recordDownloadedVideo(final DownloadHolder holder) {
		// The scan completes later on another callback, so the application context is used; it
		// outlives the service.
		final Context ctx = getApplicationContext();
		MediaScannerConnection.scanFile(ctx, new String[] { holder.path.getPath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						DownloadedList.addDownloadedVideo(ctx, new StoredVideo(holder.video, holder.name, path,
								uri != null ? uri : Uri.fromFile(holder.path)));
					}
				});
	}

	/**
	 * Synchronized because both the worker and callers read batch. A failed or finished holder
	 * adds 100, a running one adds its own positive percentage, and -1 or 0 adds nothing. Example:
	 * one holder at 50 and one at -1 give (50+0)/2 = 25; one at 100 and one at -1 give 50 with
	 * done 1. An empty batch reports 100.
	 */
	private synchronized void publishProgress() {
		final int total = batch.size();
		int done = 0;
		float sum = 0;
		for (DownloadHolder holder : batch) {
			if (holder.error != null || holder.percentage == 100) {
				done++;
				sum += 100;
			} else if (holder.percentage > 0) {
				sum += holder.percentage;
			}
		}
		final int finished = done;
		final float percent = total > 0 ? sum / total : 100;
		showNotification(percent, finished, total);
		// The posted runnable only carries values computed under the lock.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onUpdate(percent, finished, total);
			}
		});
	}

	private void showNotification(float percent, int done, int total) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("notification", true);
		// These flags reuse a MainActivity already on top and deliver the intent to it as a new
		// intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_IMMUTABLE is added only from M, where the constant exists.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, flags);

		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_download)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(done + "/" + total)
				.setContentIntent(contentIntent)
				.setOngoing(downloading)
				.setAutoCancel(!downloading);
		// Once the run has ended, the notification shows only the done/total text and can be
		// swiped away.
		if (downloading)
			builder.setProgress(100, (int) percent, false);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Compares by identity rather than equals, so two holders for the same url stay separate
	 * entries.
	 */
	private static boolean containsSame(List<DownloadHolder> list, DownloadHolder holder) {
		for (DownloadHolder h : list) {
			if (h == holder)
				return true;
		}
		return false;
	}

	private static void removeSame(List<DownloadHolder> list, DownloadHolder holder) {
		for (Iterator<DownloadHolder> iterator = list.iterator(); iterator.hasNext();) {
			if (iterator.next() == holder)
				iterator.remove();
		}
	}
}
