/*
 * Fragment listing one user's timeline videos, opened from search with the user passed in its
 * arguments. The footer listener loads the next page and the refresh listener reloads from the
 * start. Both go through loadMore, which requests videos from lastUrl and hands them to
 * VideosLoadCallback, and that callback updates lastUrl and wallEnded.
 */
package com.velvelin.fbvideofetch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.server.FacebookServer;

public class UserFeed extends BaseListVideos {

    private static final String INTENT_FRIEND = "friend";

    private User friend;
    boolean wallEnded=false;
    String lastUrl;
    private boolean firstStart = true;

    public static void openFragment(MainActivity activity, User u) {
        Bundle extras = new Bundle();
        extras.putParcelable(INTENT_FRIEND,u);
        extras.putString(INTENT_USERNAME,u.name);
        activity.loadFragment(UserFeed.class, extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        enableFooterButton(new UserFeedFooterListener(this));
        enableRefreshButton(new UserFeedRefreshListener(this));

        Bundle extras = getArguments();
        friend = extras.getParcelable(INTENT_FRIEND);

        // firstStart belongs to the instance, so the first page is fetched only on the first view
        // creation and not when the view is rebuilt for the same instance.
        if(firstStart) {
            firstStart = false;
            loadMore(false);
        }


        return v;
    }

    final void loadMore(boolean resetList) {
        setRefreshing(true);
        // A refresh clears the end flag and the paging link before the request, so it starts again
        // with no link.
        if(resetList){
            wallEnded=false;
            lastUrl=null;
        }
        FacebookServer.getInstance().getUserVideos(friend,lastUrl,new VideosLoadCallback(this,resetList));
    }

    @Override
    public String getTitle() {
        return friend.name;
    }

    @Override
    public String getSubtitle() {
        return "Timeline videos";
    }
}
