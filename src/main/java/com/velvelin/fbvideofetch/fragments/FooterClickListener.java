/*
 * Loads the next page for the last submitted query when the list's footer button is tapped, by
 * calling updateSearch with false.
 */
package com.velvelin.fbvideofetch.fragments;

import android.view.View;

class FooterClickListener implements View.OnClickListener {

    final Search search;

    FooterClickListener(Search search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        search.updateSearch(false);
    }
}
