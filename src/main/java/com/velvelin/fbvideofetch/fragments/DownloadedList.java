/*
 * Lists videos saved on the device and lets the user play, delete or share each one. Each video is
 * kept as a state string in a private SharedPreferences file, keyed by video id. The list is read
 * from preferences once into the videos field and then kept in step by hand. deleteVideo and
 * removeFromList edit it in place, and the static addDownloadedVideo reaches the live fragment
 * through the static instance field to append entries on the UI thread. ImageAdapter draws rows
 * from that same list and opens a shared QuickAction menu per row, whose choices lead back to
 * onItemClick, showDeleteDialog and shareVideo.
 */
package com.velvelin.fbvideofetch.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.velvelin.fbvideofetch.PlayVideo;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.components.ScrollListener;
import com.velvelin.fbvideofetch.model.StoredVideo;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DownloadedList extends Fragment implements OnItemClickListener {

	private static final String   TAG        = "DownloadedList";
	/**
	 * Set in onCreateView and cleared in onDestroyView, so addDownloadedVideo only changes the
	 * list while a view exists.
	 */
	static DownloadedList         instance;

	/**
	 * Each entry in this preferences file maps a video id to the string from
	 * StoredVideo.getStateString().
	 */
	private static final String   PREFS_DOWN = "down_videos";
	ImageAdapter                  adapter;
	TextView                      message;

	List<StoredVideo>             videos;
	int                           thumbsize;
	private ListView              listView;
	private Activity              ctx;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = inflater.inflate( R.layout.downloaded_list, container, false );

		ctx = getActivity();
		instance = this;
		// Reads preferences only while videos is still null, so a fragment object whose view is
		// rebuilt keeps its current list.
		videos = getDownloadedVideos( getActivity() );

		// Converts 95dp to pixels for this screen, e.g. 190 at a density of 2.0; getView applies
		// it to each thumbnail's width and height.
		thumbsize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 95, getResources().getDisplayMetrics() );

		message = (TextView) v.findViewById( R.id.textView1 );
		// Its visibility is not set here: ImageAdapter.getCount shows it only while the list is
		// empty.
		message.setText( "No downloaded videos" );
		message.setTextColor( Color.LTGRAY );
		message.setTextSize( 46 );

		adapter = new ImageAdapter();
		listView = (ListView) v.findViewById( R.id.listView1 );
		listView.setOnItemClickListener( this );
		listView.setAdapter( adapter );
		listView.setFastScrollEnabled( false );
		listView.setOnScrollListener( new ScrollListener( getActivity() ) );

		return v;
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter = null;
		instance = null;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

		// The row position indexes videos directly; the Play quick action passes the
		// same position.
		StoredVideo vid = videos.get( position );

		// Both extras carry the same local file path.
		Intent intent = new Intent( getActivity(), PlayVideo.class );
		intent.putExtra( "url", vid.path );
		intent.putExtra( "url_hq", vid.path );

		startActivity( intent );
	}

	final void shareVideo( StoredVideo video ) {
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "video/*" );
		intent.putExtra( Intent.EXTRA_SUBJECT, video.title );
		intent.putExtra( Intent.EXTRA_TITLE, video.title );
		// Attaches the stored uri, while play and delete use the path.
		intent.putExtra( Intent.EXTRA_STREAM, video.uri );
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
		getActivity().startActivity( Intent.createChooser( intent, "Share video" ) );
	}

	final void showDeleteDialog( final StoredVideo video ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setTitle( "Delete" );
		builder.setMessage( "Do you want to permanently delete this video?" );
		builder.setNegativeButton( "No", null );

		builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				File f = new File( video.path );
				// The list entry and preference are removed before the file, so the video leaves
				// the list even when f.delete() fails; the toast reports only the file outcome.
				deleteVideo( video );
				if ( f.delete() )
					Toast.makeText( getActivity(), "Video deleted", Toast.LENGTH_SHORT ).show();
				else
					Toast.makeText( getActivity(), "Can't delete this video", Toast.LENGTH_SHORT ).show();

			}

		} );
		builder.show();
	}

	private List<StoredVideo> getDownloadedVideos( Context ctx ) {
		if ( videos == null ) {
			// Every stored value is cast to String and becomes one StoredVideo; list order follows
			// the map's entry order, not the order videos were added.
			SharedPreferences prefs = ctx.getSharedPreferences( PREFS_DOWN, Context.MODE_PRIVATE );
			Map<String, ?> videoMap = prefs.getAll();

			videos = new ArrayList<StoredVideo>( videoMap.size() );

			for ( Entry<String, ?> e : videoMap.entrySet() ) {
				StoredVideo vid = new StoredVideo( (String) e.getValue() );
				videos.add( vid );
			}
		}
		return videos;
	}

	final void deleteVideo( final StoredVideo video ) {
		Log.d( TAG, "Deleted " + video.id );
		if ( videos != null ) {
			removeFromList( video );
		}

		if ( adapter != null ) {
			adapter.notifyDataSetChanged();
		}

		// ctx is the activity stored in onCreateView, so this and the preference edit need the
		// view to have been created at least once.
		MediaScannerConnection.scanFile( ctx, new String[] { video.path }, null, null );
		SharedPreferences preferences = ctx.getSharedPreferences( PREFS_DOWN, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = preferences.edit();
		// The key is the video id, the same key addDownloadedVideo writes; apply() writes to disk
		// asynchronously.
		editor.remove( video.id );
		editor.apply();
	}

	final void removeFromList( final StoredVideo video ) {
		// The iterator's remove lets entries be dropped mid-loop without a
		// ConcurrentModificationException; every entry with a matching id goes, duplicates
		// included.
		for ( Iterator<StoredVideo> iterator = videos.iterator(); iterator.hasNext(); ) {
			StoredVideo vid = iterator.next();

			if ( vid.id.equals( video.id ) ) {
				iterator.remove();
			}
		}
	}

	/**
	 * Synchronized on the class so concurrent callers run their preference edits and posts one at
	 * a time; the list change is posted because the adapter must be changed on the UI thread.
	 */
	public synchronized static void addDownloadedVideo( Context ctx, final StoredVideo video ) {
		Log.d( TAG, "Added " + video.id );
		SharedPreferences preferences = ctx.getSharedPreferences( PREFS_DOWN, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = preferences.edit();
		// putString replaces any earlier entry with the same id.
		editor.putString( video.id, video.getStateString() );
		editor.apply();

		if ( instance != null && instance.videos != null ) {
			instance.ctx.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if ( instance == null ) return; // the view was destroyed before this ran
					// Removing any entry with the same id before appending keeps one row per
					// video, so re-adding a video moves it to the end.
					instance.removeFromList( video );
					instance.videos.add( video );
					instance.adapter.notifyDataSetChanged();
				}
			} );
		}
	}

	class ImageAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		/**
		 * One popup shared by every row; the row's click handler sets the listener just before
		 * showing it, so the actions apply to the row that was tapped.
		 */
		QuickAction    quickAction;

		public ImageAdapter() {
			mInflater = LayoutInflater.from( getActivity() );

			// The ids 1, 2 and 3 are the values matched by the switch in getView's action
			// listener.
			ActionItem play = new ActionItem( 1, " Play ", getResources().getDrawable( R.drawable.video_play ) );
			ActionItem delete = new ActionItem( 2, "Delete", getResources().getDrawable( R.drawable.video_delete ) );
			ActionItem share = new ActionItem( 3, " Share ", getResources().getDrawable( R.drawable.video_share ) );

			quickAction = new QuickAction( getActivity(), QuickAction.HORIZONTAL );
			quickAction.addActionItem( play );
			quickAction.addActionItem( delete );
			quickAction.addActionItem( share );

		}

		@Override
		public int getCount() {
			if ( message != null ) {
				// The ListView calls getCount after each notifyDataSetChanged, which keeps the
				// empty message in step with the list.
				message.setVisibility( videos.isEmpty() ? View.VISIBLE : View.GONE );
			}
			return videos.size();
		}

		@Override
		public Object getItem( int position ) {
			return videos.get( position );
		}

		@Override
		public long getItemId( int position ) {
			// The position is the id, so ids shift when earlier rows are deleted.
			return position;
		}

		@Override
		public View getView( final int position, View v, ViewGroup vg ) {
			final StoredVideo video = videos.get( position );

			final BaseListVideos.ViewHolder holder;
			if ( v == null ) {
				holder = new BaseListVideos.ViewHolder();
				v = mInflater.inflate( R.layout.listitem, vg, false );

				holder.name = (TextView) v.findViewById( R.id.textView1 );
				holder.owner = (TextView) v.findViewById( R.id.textView3 );
				holder.date = (TextView) v.findViewById( R.id.textView4 );
				holder.length = (TextView) v.findViewById( R.id.textView5 );
				holder.image = (ImageView) v.findViewById( R.id.videosListImageView1 );
				holder.actions = (ImageButton) v.findViewById( R.id.imageButton1 );
				v.setTag( holder );
			} else {
				holder = (BaseListVideos.ViewHolder) v.getTag();
			}

			// The thumbnail size is set on every bind, recycled rows included.
			ViewGroup.LayoutParams lparams = holder.image.getLayoutParams();
			if ( lparams != null ) {
				lparams.width = thumbsize;
				lparams.height = thumbsize;
			}

			// An invalid image URL is replaced by null, which Picasso treats as no request,
			// showing the placeholder instead.
			Picasso.with( getActivity() ).load( Utility.isValid( video.imgUrl ) ? video.imgUrl : null ).placeholder( R.drawable.video_load ).fit().centerCrop().into( holder.image );

			// The holder's owner field shows the file dimension string here.
			holder.owner.setText( video.getFileDimension() );

			if ( video.title != null && video.title.length() > 0 ) {
				holder.name.setText( video.title );
				holder.name.setTextColor( Color.BLACK );
			} else {
				holder.name.setText( "No title" );
				holder.name.setTextColor( Color.GRAY );
			}
			// Built on each bind so it captures this row's video and position.
			final QuickAction.OnActionItemClickListener listener = new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick( QuickAction source, int pos, int actionId ) {
					Log.d( TAG, "Selected " + video.id );
					switch ( actionId ) {
					// Play reuses onItemClick, which reads only position, so the null parent and
					// view are never used.
					case 1:
						// Play
						DownloadedList.this.onItemClick( null, null, position, position );
						break;

					case 2:
						// Delete
						showDeleteDialog( video );
						break;

					case 3:
						// Share
						shareVideo( video );
						break;

					default:
						break;
					}
				}
			};

			holder.actions.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					quickAction.setOnActionItemClickListener( listener );
					quickAction.show( holder.actions );
				}
			} );

			return v;
		}

	}
}
