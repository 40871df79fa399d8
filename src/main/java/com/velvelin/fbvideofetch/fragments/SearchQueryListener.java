/*
 * Connects the search box to the fragment. Submitting hides the keyboard and starts a new search
 * from offset 0, while text changes return false so the SearchView handles them itself.
 */
package com.velvelin.fbvideofetch.fragments;

import android.support.v7.widget.SearchView.OnQueryTextListener;

import com.velvelin.fbvideofetch.Utility;

class SearchQueryListener implements OnQueryTextListener {

    final Search search;

    SearchQueryListener(Search search) {
        this.search = search;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Utility.hideKeyboard(search.context);
        search.updateSearch(true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
