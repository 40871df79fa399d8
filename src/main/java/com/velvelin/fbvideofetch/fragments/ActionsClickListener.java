/*
 * Handles a tap on a row's actions button by choosing one of the adapter's four shared popups,
 * wiring in the row's own listener, and showing the popup anchored to that button.
 */
package com.velvelin.fbvideofetch.fragments;

import android.view.View;

import com.velvelin.fbvideofetch.model.Video;

import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

class ActionsClickListener implements View.OnClickListener {
	final ImageAdapter adapter;
	private final Video video; 
	private final BaseListVideos.ViewHolder holder;
	private final OnActionItemClickListener listener;
	
	ActionsClickListener(ImageAdapter adapter, Video video, OnActionItemClickListener listener, BaseListVideos.ViewHolder holder) {
		this.adapter = adapter;
		this.video = video;
		this.listener = listener;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		QuickAction qa;
		// Any type other than FB_VIDEO gets a YouTube popup. saved is read at tap time, so it
		// picks the Remove variant once the video is bookmarked.
		if(video.type == Video.Type.FB_VIDEO)
			if(video.saved)
				qa = adapter.quickActionFB_R;
			else
				qa = adapter.quickActionFB_A;
		else
			if(video.saved)
				qa = adapter.quickActionYT_R;
			else
				qa = adapter.quickActionYT_A;
		// The popups are shared by all rows, so the listener is reassigned on every tap to act on
		// this row's video.
		qa.setOnActionItemClickListener(listener);
		qa.show(holder.actions);
		
	}
}
