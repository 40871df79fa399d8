package com.velvelin.fbvideofetch.fragments;

import android.widget.Toast;

import com.velvelin.fbvideofetch.model.Video;

import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

/**
 * One listener per bound row, tied to that row's video. It switches on the action id, so the same
 * ids work in all four popups.
 */
class QuickActionClickListener implements OnActionItemClickListener {
	final ImageAdapter adapter;
	private final Video video;
	
	QuickActionClickListener(ImageAdapter adapter,Video video) {
		this.adapter = adapter;
		this.video = video;
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		switch(actionId) {
		case BaseListVideos.ID_DOWN:
			adapter.fragment.downloadVideoWithHDCheck(video);
			break;
		case BaseListVideos.ID_LINK:
			adapter.fragment.copyLinkToClipboard(video);
			break;
		case BaseListVideos.ID_PLAY:
			// pos is the action's index in the popup, so look up the video's list position
			int position = adapter.fragment.videos.indexOf(video);
			if(position >= 0)
				adapter.fragment.onItemClick(null, null, position, position);
			break;
		case BaseListVideos.ID_PREF:
			if(video.saved) {
				Bookmarks.removeFavorite(adapter.fragment.context, video);
				adapter.fragment.showText("Video removed from your Bookmarks", Toast.LENGTH_SHORT);
			} else {
				Bookmarks.addFavorite(adapter.fragment.context, video);
				adapter.fragment.showText("Video added to your Bookmarks", Toast.LENGTH_SHORT);
			}
			// Flipped after the bookmark store changes so the next popup shows the opposite
			// Save/Remove variant.
			video.saved = !video.saved;
			// Lets other lists react to the bookmark change.
			if(adapter.fragment.savedVideosChangeListener != null)
				adapter.fragment.savedVideosChangeListener.onClick(null);
			break;
		case BaseListVideos.ID_SHARE:
			adapter.fragment.shareVideoWithHDCheck(video);
			break;
		}
	}
}
