/*
 * Toggles one search result's favorite state on a star tap. It adds or removes the user through
 * Bookmarks, swaps the star image, and flips the holder's flag so the next tap does the opposite.
 */
package com.velvelin.fbvideofetch.fragments;

import android.view.View;

import com.velvelin.fbvideofetch.model.User;

class FavoriteClickListener implements View.OnClickListener {

    final SearchListAdapter adapter;
    private final SearchViewHolder holder;
    private final User user;

    FavoriteClickListener(SearchListAdapter adapter, SearchViewHolder holder, User user) {
        this.adapter = adapter;
        this.holder = holder;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // The holder's flag decides the direction. The adapter set it from the favorites list when
        // the row was drawn.
        if (holder.checked) {
            Bookmarks.removeFavorite(adapter.search.context, user);
            holder.pref
                    .setImageResource(android.R.drawable.btn_star_big_off);
            holder.checked = false;
        } else {
            Bookmarks.addFavorite(adapter.search.context, user);
            holder.pref
                    .setImageResource(android.R.drawable.btn_star_big_on);
            holder.checked = true;
        }
    }
}
