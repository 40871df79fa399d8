/*
 * Shows overall download progress with clear, pause and show-queue buttons, and holds the
 * connection to DownloadService, which does the downloading. The fragment is retained across
 * configuration changes. In onCreate it starts the service and binds to it through the application
 * context. Once connected, the service gets a callback that feeds updateProgress and refreshes the
 * DownloaderList adapter. Queued items are mirrored in mDownloadsList, a bounded list whose items
 * can be removed or restarted through the bound service, and every call on mBoundService expects
 * the binding to have completed.
 */
package com.velvelin.fbvideofetch.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvelin.fbvideofetch.DownloadService;
import com.velvelin.fbvideofetch.DownloadService.DownloadCallback;
import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.DownloadHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A fragment that provides views for progresses and controls (pause, stop) and
 * also has a reference of the service that triggers downloading and indirect
 * reference to a fragment that lists/shows data on current progress.
 * */
public class Downloader extends Fragment {

	/**
	 * Keeps at most maxSize holders and drops the oldest when full; with the size 1000 used below,
	 * the 1001st add removes the first holder added.
	 */
	public class FixedSizeList {
		public final LinkedList<DownloadHolder> list;
		private final int                       maxSize;

		public FixedSizeList(int p_size) {
			this.list = new LinkedList<DownloadHolder>();
			// A negative size is clamped to 0, in which case every add is undone at once.
			maxSize = p_size < 0 ? 0 : p_size;
		}

		public void add( DownloadHolder holder ) {
			list.add( holder );
			// list.remove() with no argument takes the head, the oldest entry.
			if ( list.size() > maxSize )
				list.remove();
		}

		public void addAll( final List<DownloadHolder> holders ) {
			for ( DownloadHolder holder : holders ) {
				add( holder );
			}
		}

		public void remove( final int pos ) {
			DownloadHolder holder = list.remove( pos );
			// The service is told to drop the same holder.
			mBoundService.removeDownload( holder );
		}

		public void restart( int pos ) {
			// The holder stays in the list; its progress, removed flag and error are reset before
			// it is queued again on its own.
			DownloadHolder holder = list.get( pos );
			holder.percentage = 0;
			holder.removed = false;
			holder.error = null;
			List<DownloadHolder> holders = new ArrayList<DownloadHolder>( 1 );
			holders.add( holder );
			activityContext.setDownloaderVisibility( true );
			mBoundService.addToDownloadQueue( holders );
		}
	}

	public FixedSizeList                  mDownloadsList = new FixedSizeList( 1000 ); // Max downloads items to hold

	DownloadService                       mBoundService;
	DownloadCallback                      callback;
	/**
	 * Set from bindService's result in doBindService, set again when the connection arrives and
	 * cleared on disconnect; doUnbindService checks it.
	 */
	boolean                               mIsBound;
	Button                                pauseDownload;
	MainActivity                          activityContext;
	DownloaderList                        mDownloaderList;

	private final String                  TAG            = "DownloadFragment";
	private Button                        showDownloads;
	private TextView                      percentage;
	private TextView                      partialDownload;
	private ProgressBar                   progressBar;
	private ServiceConnection             mConnection;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Retained so the binding, callback and download list survive activity recreation;
		// onAttach still refreshes activityContext.
		setRetainInstance( true );

		Log.d( TAG, "onCreate" );

		mConnection = new ServiceConnection() {
			public void onServiceConnected( ComponentName className, IBinder service ) {
				mBoundService = ( (DownloadService.DownloadBinder) service ).getService();
				// The callback is handed over only once the binder arrives, so progress updates
				// begin after connection.
				mBoundService.setCallback( callback );
				mIsBound = true;
			}

			public void onServiceDisconnected( ComponentName className ) {
				Log.d( TAG, "service disconnected" );
				Intent service = new Intent( getActivity().getApplicationContext(), DownloadService.class );
				// On a disconnect the service is also stopped, and both fields are reset so later
				// checks see it as unbound.
				getActivity().getApplicationContext().stopService( service );
				mBoundService = null;
				mIsBound = false;
			}
		};

		callback = new DownloadCallback() {
			@Override
			public void onUpdate( float percent, int done, int total ) {
				updateProgress( percent, done, total );
				if ( mDownloaderList != null && mDownloaderList.adapter != null ) {
					mDownloaderList.adapter.notifyDataSetChanged();
				}
			}
		};

		// The service is both started and bound, through the application context, which ties them
		// to the app rather than the activity.
		Intent service = new Intent( getActivity().getApplicationContext(), DownloadService.class );
		getActivity().getApplicationContext().startService( service );

		// binding service
		doBindService();
	}

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		// Throws ClassCastException if the host activity is not a MainActivity.
		activityContext = (MainActivity) activity;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = inflater.inflate( R.layout.download_fragment, container, false );

		progressBar = (ProgressBar) v.findViewById( R.id.progressBar1 );
		percentage = (TextView) v.findViewById( R.id.textView1 );
		partialDownload = (TextView) v.findViewById( R.id.textView2 );
		progressBar.setMax( 100 );

		Button clearComplete = (Button) v.findViewById( R.id.clear_btn );
		clearComplete.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Removing all incomplete downloads
				Iterator<DownloadHolder> iterator = mDownloadsList.list.iterator();
				while ( iterator.hasNext() ) {
					DownloadHolder holder = iterator.next();
					// Items below 100 percent are dropped and the service's running work is
					// cancelled, so only finished items stay listed.
					if ( holder.percentage < 100 ) {
						iterator.remove();
					}
				}

				if ( mDownloaderList != null && mDownloaderList.adapter != null ) {
					mDownloaderList.adapter.notifyDataSetChanged();
				}

				// Cancelling earlier running tasks if any
				mBoundService.cancelCurrentDownloads();

				if ( activityContext != null && !activityContext.isFinishing() ) {
					activityContext.setDownloaderVisibility( false );
				}
			}
		} );

		pauseDownload = (Button) v.findViewById( R.id.pause_btn );
		pauseDownload.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View arg0 ) {
				mBoundService.pauseOrResumeDownloads();
				// The label reads the static paused flag after the toggle, so it names the action
				// now available.
				pauseDownload.setText( DownloadService.paused ? R.string.resume : R.string.pause );
			}
		} );

		showDownloads = (Button) v.findViewById( R.id.show_download_queue );
		showDownloads.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				changeDownloadsListVisibility( false );
			}
		} );
		return v;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
	}

	public void setDownloaderListFragment( DownloaderList downloaderListFragment ) {
		mDownloaderList = downloaderListFragment;
		mDownloaderList.setDownloaderFragment( this );
	}

	public void changeDownloadsListVisibility( boolean forced ) {
		// forced only updates the label; otherwise a hidden or absent list is opened as the
		// Downloads fragment and a visible one is closed by popping the back stack.
		if ( forced || mDownloaderList == null || !mDownloaderList.isVisible() ) {
			if ( !forced )
				activityContext.loadFragment( Downloads.class, null );

			showDownloads.setText( R.string.hide_downloads );
		} else {
			try {
				// An IllegalStateException here is ignored and only the label changes.
				activityContext.getSupportFragmentManager().popBackStack();
			} catch ( IllegalStateException e ) {
			}
			showDownloads.setText( R.string.show_downloads );
		}
	}

	public void addToDownloadQueue( final List<DownloadHolder> holders ) {
		// Queued in the service first, then mirrored locally, where past 1000 entries the oldest
		// local ones are dropped.
		mBoundService.addToDownloadQueue( holders );
		mDownloadsList.addAll( holders );
		pauseDownload.setText( DownloadService.paused ? R.string.resume : R.string.pause );
	}

	final void updateProgress( final float percent, final int finished, final int queueSize ) {
		// The bar truncates while the label rounds: at 42.96 percent the bar shows 42 and the
		// label "43.0%".
		progressBar.setProgress( (int) percent );
		percentage.setText( String.format( "%.01f%%", percent ) );
		partialDownload.setText( finished + "/" + queueSize );

		// Hides the panel when every queued item is done, e.g. 5/5; 0/0 also counts as done.
		if ( finished == queueSize && activityContext != null && !activityContext.isFinishing() ) {
			try {
				activityContext.setDownloaderVisibility( false );
			} catch ( IllegalStateException e ) {
			}
		}
	}

	public void doBindService() {
		Intent service = new Intent( getActivity().getApplicationContext(), DownloadService.class );
		// Binds through the application context, the same context doUnbindService uses to unbind.
		mIsBound = getActivity().getApplicationContext().bindService( service, mConnection, Context.BIND_AUTO_CREATE );
	}

	public void doUnbindService() {
		if ( mIsBound ) {
			// Detach our existing connection.
			getActivity().getApplicationContext().unbindService( mConnection );
			mIsBound = false;
		}
	}

	/**
	 * Lists writable storage mount points by running the mount command and parsing its output.
	 */
	public static List<String> getExternalMounts() {
		final HashSet<String> out = new HashSet<String>();
		final List<String> others = new ArrayList<String>();

		String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
		String s = "";
		try {
			// Error output is merged into the stream, and the process is awaited before reading;
			// on any failure s stays empty and an empty list is returned.
			final Process process = new ProcessBuilder().command( "mount" ).redirectErrorStream( true ).start();
			process.waitFor();
			final InputStream is = process.getInputStream();
			final byte[] buffer = new byte[1024];
			int read;
			while ( ( read = is.read( buffer ) ) != -1 ) {
				s = s + new String( buffer, 0, read );
			}
			is.close();
		} catch ( final Exception e ) {
			e.printStackTrace();
		}

		// parse output
		final String[] lines = s.split( "\n" );
		for ( String line : lines ) {
			// Skips asec lines, then keeps lines that mention vold, one of the listed filesystem
			// types and rw, ignoring case.
			if ( !line.toLowerCase( Locale.US ).contains( "asec" ) ) {
				if ( line.matches( reg ) ) {
					String[] parts = line.split( " " );
					// From each matching line every space-separated field that starts with a slash
					// and lacks vold is kept, so for "/dev/block/vold/179:1 /mnt/sdcard2 vfat rw"
					// only /mnt/sdcard2 is added.
					for ( String part : parts ) {
						if ( part.startsWith( "/" ) )
							if ( !part.toLowerCase( Locale.US ).contains( "vold" ) )
								out.add( part );
					}
				}
			}
		}

		// The HashSet drops repeated mount points, and the returned order is the set's, not that
		// of the mount output.
		others.addAll( out );

		return others;
	}
}
