/*
 * Handles the footer tap of a user's feed. Once the callback has received no further link, it only
 * shows the end-of-wall message; otherwise it loads the next page.
 */
package com.velvelin.fbvideofetch.fragments;

import android.view.View;
import android.widget.Toast;

import com.velvelin.fbvideofetch.R;

class UserFeedFooterListener implements View.OnClickListener {

    final UserFeed feed;

    UserFeedFooterListener(UserFeed feed) {
        this.feed = feed;
    }

    @Override
    public void onClick(View v) {
        if (feed.wallEnded) {
            feed.showText(R.string.end_fb_wall, Toast.LENGTH_SHORT);
        } else {
            feed.loadMore(false);
        }
    }
}
