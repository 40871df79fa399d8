/*
 * A list fragment that keeps the video list and shows it through an ImageAdapter, which reads
 * videos, thumbsize, message and messageEnabled directly. Callers feed rows with addVideos or
 * setVideosList, and setRefreshing ties the menu and footer to the loading state. Tapping a row
 * plays it. The ID_* constants are the action ids the adapter's popups carry and
 * QuickActionClickListener switches on.
 */
package com.velvelin.fbvideofetch.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.components.ScrollListener;
import com.velvelin.fbvideofetch.model.Video;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListVideos extends BaseFragment implements AdapterView.OnItemClickListener {
	static final int ID_SHARE = 1;
	static final int ID_PREF = 2;
	static final int ID_PLAY = 3;
	static final int ID_LINK = 4;
	static final int ID_DOWN = 0;
	ListView listView;
	ImageAdapter adapter;
	View.OnClickListener refreshListener;
	Button footerButton;
	TextView message;
	/**
	 * Row positions index straight into this list, both in getItem and in onItemClick.
	 */
	List<Video> videos = new ArrayList<Video>();
	/**
	 * Thumbnail side in pixels, set in onResume and zero before that.
	 */
	int thumbsize;
	View.OnClickListener savedVideosChangeListener;
	/**
	 * While true, the refresh menu item is hidden and the footer button is disabled.
	 */
	private boolean isRefreshing;
	/**
	 * The adapter toggles the empty-list message only when this is set.
	 */
	boolean messageEnabled = false;
	
	public static Bundle getIntent(String defaultUsername) {
		Bundle args = new Bundle();
		args.putString(INTENT_USERNAME, defaultUsername);
		return args;
	}
	
	/**
	 * Skips videos already present by Video.equals, so a repeated page adds no duplicate rows and
	 * first-arrival order is kept. Views refresh only once the adapter exists.
	 */
	public void addVideos(List<Video> newVideos) {
		for(Video v: newVideos) {
			if(!videos.contains(v))
				videos.add(v);
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	public void setVideosList(List<Video> l) {
		// Keeps the given list itself, with no adapter notification, so later addVideos or
		// clearVideos calls change the caller's list.
		videos = l;
	}
	
	public void clearVideos() {
		// The adapter is not notified here.
		videos.clear();
	}

	public void setSavedVideosChangeListener(
			View.OnClickListener savedVideosChangeListener) {
		this.savedVideosChangeListener = savedVideosChangeListener;
	}
	
	public void enableRefreshButton(View.OnClickListener refreshListener) {
		// While this stays null, the refresh menu item stays hidden.
		this.refreshListener = refreshListener;
	}
	
	/**
	 * Needs onCreateView to have run first, since it uses listView. The adapter is set again after
	 * the footer is added.
	 */
	public void enableFooterButton(View.OnClickListener listener) {
		footerButton = new Button(context);
		footerButton.setText(R.string.load_more);
		footerButton.setOnClickListener(listener);
		listView.addFooterView(footerButton);
		listView.setAdapter(adapter);
	}
	
	public void enableMessage() {
		messageEnabled =  true;
	}

	public void setRefreshing(boolean isRefreshing) {
		// Invalidating the menu makes onPrepareOptionsMenu recheck refresh visibility. This is
		// skipped when context is null, but the footer is still updated.
		this.isRefreshing = isRefreshing;
		if(context != null) {
			context.supportInvalidateOptionsMenu();
			setLoading(isRefreshing);
		}
		if(footerButton != null)
			footerButton.setEnabled(!isRefreshing);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_fragment, container, false);
		message = (TextView)view.findViewById(R.id.tabfragment_message);
		message.setText("No videos to show");
		message.setTextColor(Color.LTGRAY);
		message.setTextSize(46);
		
		adapter = new ImageAdapter(this);
		listView = (ListView)view.findViewById(R.id.tabfragment_videos);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(false);
		listView.setOnScrollListener(new ScrollListener(context));
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Video v = videos.get(position);
		// Without a connection the tap does nothing.
		if(context.checkConnection()) {
			if(v.type == Video.Type.FB_VIDEO)
				playVideoWithHDCheck(v);
			else {
				// Prefer the YouTube app, fall back to the browser
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + v.id)));
			    } catch (ActivityNotFoundException ex) {
			        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=" + v.id)));
			    }
			}
		}
	}
	
	public void showToastWithHandler(int resID, int length) {
		// Runs the message on the UI thread through ShowTextTask, and drops it when context is
		// null.
		if(context != null)
			context.runOnUiThread(new ShowTextTask(this, resID, length));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Maps the preference to dp: large gives 180, small gives 95, anything else gives 120. The
		// result is then scaled to pixels, e.g. 120 dp at density 2.0 becomes 240 px.
		String thstring = prefs.getString("thumbsize", "normal");
		int pixels = "large".equals(thstring) ? 180 : "small".equals(thstring) ? 95 : 120;
		pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, getResources().getDisplayMetrics());
		// Rows are rebound only when the size changes, since getView applies thumbsize to each
		// image.
		if(thumbsize != pixels) {
			thumbsize = pixels;
			adapter.notifyDataSetChanged();
		}
	}
	
	// Menu items use their title string resource as item id
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	MenuItemCompat.setShowAsAction(menu.add(Menu.FIRST, R.string.menu_pref, 16, R.string.menu_pref)
    			.setIcon(R.drawable.settings), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	// Refresh has order 0 and settings has 16, so refresh sorts first. It starts hidden while
    	// refreshing or when no refresh listener is set.
    	MenuItemCompat.setShowAsAction(menu.add(Menu.FIRST, R.string.menu_refresh, 0, R.string.menu_refresh)
    			.setIcon(R.drawable.refresh).setVisible(!isRefreshing && refreshListener != null), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.string.menu_refresh).setVisible(!isRefreshing && refreshListener != null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.menu_pref:
			// Forwards to the activity's onItemClick with a fixed position and id of 9 and a null
			// parent and view.
			context.onItemClick(null, null, 9, 9);
			return true;
		case R.string.menu_refresh:
			// This item is visible only when refreshListener is set.
			refreshListener.onClick(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Caches a row's child views. ImageAdapter stores it as the row's tag so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
		ImageView image;
		TextView name;
		TextView owner;
		TextView date;
		TextView length;
		ImageView ytLogo;
		ImageButton actions;
	}
}
