/*
 * On a refresh tap, clears the feed's paging state and reloads the user's videos from the start.
 */
package com.velvelin.fbvideofetch.fragments;

import android.view.View;

class UserFeedRefreshListener implements View.OnClickListener {

    final UserFeed feed;

    UserFeedRefreshListener(UserFeed feed) {
        this.feed = feed;
    }

    @Override
    public void onClick(View v) {
        feed.loadMore(true);
    }
}
