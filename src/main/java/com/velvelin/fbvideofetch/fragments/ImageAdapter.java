/*
 * Binds the fragment's video list to rows, reading videos, thumbsize, message and context straight
 * from the fragment. The constructor builds four shared popups once, a Facebook one and a YouTube
 * one, each in a Save and a Remove variant, and ActionsClickListener picks one per tap. getView
 * reuses rows through ViewHolder tags, refreshes each video's saved flag from bookmarks, loads the
 * thumbnail with Picasso, and attaches new listeners tied to that row's video.
 */
package com.velvelin.fbvideofetch.fragments;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.model.Video;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

class ImageAdapter extends BaseAdapter {
	final BaseListVideos fragment;
	LayoutInflater mInflater;
	QuickAction quickActionFB_A;
	QuickAction quickActionFB_R;
	QuickAction quickActionYT_A;
	QuickAction quickActionYT_R;
	
	public ImageAdapter(BaseListVideos fragment) {
		this.fragment = fragment;
		// Needs the fragment attached, since it uses getActivity and getResources. BaseListVideos
		// builds this in onCreateView.
		mInflater =  LayoutInflater.from(fragment.getActivity());
		ActionItem downItem = new ActionItem(BaseListVideos.ID_DOWN, " Download ", fragment.getResources().getDrawable(R.drawable.ic_download));
		ActionItem playItem = new ActionItem(BaseListVideos.ID_PLAY, " Play ", fragment.getResources().getDrawable(R.drawable.player));
		// Save and Remove share ID_PREF, so a single handler toggles the bookmark in either
		// direction based on video.saved.
		ActionItem saveItem = new ActionItem(BaseListVideos.ID_PREF, " Save ", fragment.getResources().getDrawable(R.drawable.favorite_on_off));
		ActionItem removeItem = new ActionItem(BaseListVideos.ID_PREF, "Remove", fragment.getResources().getDrawable(R.drawable.favorite_on_off));
		ActionItem shareItem = new ActionItem(BaseListVideos.ID_SHARE, " Share ", fragment.getResources().getDrawable(R.drawable.socialmedia));
		ActionItem linkItem = new ActionItem(BaseListVideos.ID_LINK, "Link", fragment.getResources().getDrawable(R.drawable.copy_link));
		
		quickActionFB_A = new QuickAction(fragment.context, QuickAction.HORIZONTAL);
		quickActionFB_R = new QuickAction(fragment.context, QuickAction.HORIZONTAL);
		quickActionYT_A = new QuickAction(fragment.context, QuickAction.HORIZONTAL);
		quickActionYT_R = new QuickAction(fragment.context, QuickAction.HORIZONTAL);
		
		quickActionFB_A.addActionItem(playItem);
		quickActionFB_A.addActionItem(saveItem);
		quickActionFB_A.addActionItem(shareItem);
		quickActionFB_A.addActionItem(linkItem);
		quickActionFB_A.addActionItem(downItem);
		
		quickActionFB_R.addActionItem(playItem);
		quickActionFB_R.addActionItem(removeItem);
		quickActionFB_R.addActionItem(shareItem);
		quickActionFB_R.addActionItem(linkItem);
		quickActionFB_R.addActionItem(downItem);
		
		// The YouTube popups have no Download item. Otherwise they match the Facebook ones in
		// order.
		quickActionYT_A.addActionItem(playItem);
		quickActionYT_A.addActionItem(saveItem);
		quickActionYT_A.addActionItem(shareItem);
		quickActionYT_A.addActionItem(linkItem);
		
		quickActionYT_R.addActionItem(playItem);
		quickActionYT_R.addActionItem(removeItem);
		quickActionYT_R.addActionItem(shareItem);
		quickActionYT_R.addActionItem(linkItem);
	}
	
	@Override
	public int getCount() {
		// getCount also shows or hides the empty message, because the list queries it after each
		// data change. The message shows only when the list is empty and messageEnabled is set.
		if(fragment.message != null && fragment.messageEnabled)
			fragment.message.setVisibility(fragment.videos.isEmpty() ? View.VISIBLE : View.GONE);
		return fragment.videos.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Video video = fragment.videos.get(position);
		BaseListVideos.ViewHolder holder;
		
		// New rows inflate the layout and store their views in a holder tag, and recycled rows
		// reuse that holder.
		if(convertView == null) {
			holder = new BaseListVideos.ViewHolder();
			convertView = mInflater.inflate(R.layout.myvideoview, parent, false);
			holder.name = (TextView)convertView.findViewById(R.id.row_videoName);
			holder.owner = (TextView)convertView.findViewById(R.id.row_videoOwner);
			holder.date = (TextView)convertView.findViewById(R.id.row_videoDate);
			holder.length = (TextView)convertView.findViewById(R.id.row_videoLength);
			holder.image = (ImageView)convertView.findViewById(R.id.row_videoImage);
			holder.actions = (ImageButton)convertView.findViewById(R.id.row_videoActions);
			holder.ytLogo = (ImageView)convertView.findViewById(R.id.row_videoYTLogo);
			convertView.setTag(holder);
		} else {
			holder = (BaseListVideos.ViewHolder) convertView.getTag();
		}
		
		ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // Makes the thumbnail a square of thumbsize pixels. If the image has no layout params, its
        // size is left unchanged.
        if (params != null) { 
                params.width =  fragment.thumbsize;
                params.height = fragment.thumbsize;
        } 
        
        // saved is recomputed from the stored bookmarks on every bind, so the popup choice and the
        // toggle follow the latest state.
        video.saved = Bookmarks.getFavoriteVideos(fragment.context).contains(video);
		
        // Prefers imgHQ, then thumbnail. If neither is valid, the url is null and Picasso leaves
        // the placeholder in place.
        String url = Utility.isValid(video.imgHQ) ? video.imgHQ : Utility.isValid(video.thumbnail) ? video.thumbnail : null;
		Picasso.with(fragment.context)
			.load(url)
			.placeholder(R.drawable.ic_play)
			.fit()
			.centerCrop()
			.into(holder.image);

		holder.date.setText(video.date);
		holder.owner.setText(video.author);
		// A zero or negative length shows blank rather than a formatted time.
		holder.length.setText(video.length > 0 ? Utility.parseVideoLength(video.length) : "");
		// A null or empty title shows a grey "No title". The colour is set in both branches
		// because rows are recycled.
		if(video.title != null && video.title.length() > 0) {
			holder.name.setText(video.title);
			holder.name.setTextColor(Color.BLACK);
		} else {
			holder.name.setText("No title");
			holder.name.setTextColor(Color.GRAY);
		}
		// Visibility is set both ways so a recycled row doesn't keep the previous video's logo.
		if(video.type == Video.Type.YT_VIDEO)
			holder.ytLogo.setVisibility(View.VISIBLE);
		else
			holder.ytLogo.setVisibility(View.GONE);
		// New listeners on each bind make a recycled row act on its current video rather than the
		// one it showed before.
		QuickActionClickListener listener = new QuickActionClickListener(this, video);
		
		holder.actions.setOnClickListener(new ActionsClickListener(this, video, listener, holder));
		
		return convertView;
	}
}
