/*
 * Links a list's scroll state to Picasso by tagging with the context given to the constructor.
 * Only requests tagged with that same context are paused or resumed; both idle and touch scrolling
 * resume them.
 */
package com.velvelin.fbvideofetch.components;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

/**
 * Pauses the image requests tagged with the context while a list flings, and resumes them once
 * it rests or follows the finger, so a fast scroll doesn't load every thumbnail it passes.
 */
public class ScrollListener implements AbsListView.OnScrollListener {

	private final Context context;

	public ScrollListener(Context context) {
		this.context = context;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Picasso picasso = Picasso.with(context);
		if (scrollState == SCROLL_STATE_FLING) {
			picasso.pauseTag(context);
		} else {
			picasso.resumeTag(context);
		}
	}

	/**
	 * Only state changes matter, so per-scroll updates do nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
