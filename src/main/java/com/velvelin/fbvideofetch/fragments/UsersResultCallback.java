/*
 * Applies one searchPeople response to the Search fragment. On success, a new search first empties
 * the list and records its query. Then the offset moves forward, users not already listed are
 * appended, and the message, list and footer are updated to match. On failure it only shows a
 * toast for the kind of error.
 */
package com.velvelin.fbvideofetch.fragments;

import android.view.View;
import android.widget.Toast;

import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.server.FacebookServer.Result;
import com.velvelin.fbvideofetch.server.FacebookServer.UsersCallback;

import java.util.List;

class UsersResultCallback implements UsersCallback {

    final Search search;
    private final boolean newSearch;
    private final String query;

    UsersResultCallback(Search search, boolean newSearch, String query) {
        this.search = search;
        this.newSearch = newSearch;
        this.query = query;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onCompleted(Result result, List<User> users) {
        search.context.setLoading(false);
        if (result == Result.OK) {
            // Clearing the list and recording the query only here keeps the old results visible
            // until the new search succeeds.
            if(newSearch) {
                search.usersList.clear();
                search.lastQuery = query;
            }
            // advance by one page of results
            search.offset += 10;
            for (User u : users) {
                // The contains check relies on User equality, so a user returned again on a later
                // page is not listed twice.
                if (!search.usersList.contains(u))
                    search.usersList.add(u);
            }
            search.adapter.notifyDataSetChanged();
            if (search.usersList.isEmpty()) {
                this.search.message.setText("No results");
                this.search.message.setVisibility(View.VISIBLE);
                this.search.listView.setVisibility(View.GONE);
            } else {
                if(newSearch) this.search.listView.setSelectionAfterHeaderView();
                this.search.message.setVisibility(View.GONE);
                this.search.listView.setVisibility(View.VISIBLE);
                // A page with no users disables the footer. For example, an empty second page
                // leaves the list as it is but stops further footer loads.
                this.search.footerButton.setEnabled(!users.isEmpty());
            }
        } else {
            if (result == Result.NETWORK_ERROR)
                search.showText(R.string.error_no_connection, Toast.LENGTH_SHORT);
            else if (result == Result.SESSION_ERROR)
                search.showText(R.string.error_session_reopen, Toast.LENGTH_SHORT);
            else
                search.showText(R.string.error_generic, Toast.LENGTH_SHORT);
        }

    }
}
