/*
 * Applies one page of a user's videos to the UserFeed. Any videos received are added even when the
 * result is an error, and a refresh clears the list first. On success the next link is stored in
 * lastUrl, a null link marks the wall as ended, and a page that added nothing shows a no-videos
 * toast.
 */
package com.velvelin.fbvideofetch.fragments;

import android.widget.Toast;

import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.Video;
import com.velvelin.fbvideofetch.server.FacebookServer.Result;
import com.velvelin.fbvideofetch.server.FacebookServer.VideosCallback;

import java.util.List;

class VideosLoadCallback implements VideosCallback {

    final UserFeed feed;
    private final boolean resetList;

    VideosLoadCallback(UserFeed feed, boolean resetList) {
        this.feed = feed;
        this.resetList = resetList;
    }

    @Override
    public void onCompleted(Result result, final String nextLink,final List<Video> videos) {
        // The spinner is stopped before the detach check, so it is reset even when the result is
        // then dropped.
        feed.setRefreshing(false);
        if (feed.isDetached() || feed.isRemoving()) return;
        // Count before adding, so a page that added nothing can be detected. A refresh replaces
        // the rows shown, so it counts from none.
        int oldCount = resetList ? 0 : feed.videos.size();
        if(videos!=null && !videos.isEmpty()){
            if(resetList) feed.clearVideos();
            feed.addVideos(videos);
        }

        if(result== Result.OK) {
            feed.lastUrl = nextLink;
            // With a next link present, the no-videos toast shows when the page added nothing or
            // the list is empty. For example, with 20 shown before and 20 after, the size equals
            // oldCount, so the toast shows.
            if (nextLink==null) {
                feed.wallEnded = true;
                feed.showText(R.string.end_fb_wall, Toast.LENGTH_SHORT);
            }else if (feed.videos.size() == oldCount || feed.videos.isEmpty())
                feed.showText(R.string.no_videos, Toast.LENGTH_SHORT);
        }else{
            if (result == Result.NETWORK_ERROR)
                 feed.showText(R.string.error_no_connection, Toast.LENGTH_SHORT);
             else if (result == Result.SESSION_ERROR)
                 feed.showText(R.string.error_session_reopen, Toast.LENGTH_SHORT);
             else
                feed.showText(R.string.error_generic, Toast.LENGTH_SHORT);
        }

    }

}
