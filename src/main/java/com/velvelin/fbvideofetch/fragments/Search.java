/*
 * Fragment that searches people by name and shows them in a list with a load-more footer. A
 * submitted query reaches updateSearch through SearchQueryListener, and a footer tap reaches it
 * through FooterClickListener. updateSearch calls FacebookServer.searchPeople, and
 * UsersResultCallback later writes the results, lastQuery and offset back into this fragment's
 * fields and switches between the message and the list. Results, query and offset survive
 * recreation both through the retained instance and through the saved bundle. Tapping a row opens
 * that user's video feed.
 */
package com.velvelin.fbvideofetch.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.components.ScrollListener;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.server.FacebookServer;

import java.util.ArrayList;
import java.util.List;

public class Search extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Query of the last successful new search, and footer loads reuse it. Only UsersResultCallback
     * sets it, so a failed search leaves the previous query in place.
     */
    String lastQuery;
    ArrayList<User> usersList;
    List<User> favList;
    SearchListAdapter adapter;
    /**
     * Paging offset passed to searchPeople. It is reset to 0 on each new search and raised by the
     * callback after each successful page.
     */
    int offset;
    ListView listView;
    TextView message;
    /**
     * Row last tapped, restored as the list selection when the view is rebuilt while results
     * exist.
     */
    private int position;
    Button footerButton;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // A non-null bundle means the fragment is being rebuilt, so it reads back the results,
        // query and offset under the keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            usersList = savedInstanceState
                    .getParcelableArrayList("list");
            lastQuery = savedInstanceState.getString("query");
            offset = savedInstanceState.getInt("offset");
        } else {
            usersList = new ArrayList<User>();
            lastQuery = "";
            offset = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search,
                container, false);
        this.message = (TextView) v.findViewById(R.id.message);
        this.message.setText(R.string.search_older_content);
        this.message.setTextColor(Color.LTGRAY);
        this.message.setVisibility(View.VISIBLE);
        this.message.setTextSize(46);
        footerButton = new Button(context);
        footerButton.setText(R.string.load_more);
        footerButton.setOnClickListener(new FooterClickListener(this));
        favList = Bookmarks.getFavoriteUsers(context);
        adapter = new SearchListAdapter(this);
        listView = (ListView) v.findViewById(R.id.search_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollListener(context));
        listView.setTextFilterEnabled(true);
        listView.addFooterView(footerButton);
        // The list starts hidden behind the message. It is shown only when usersList has entries,
        // either below or in UsersResultCallback.
        listView.setVisibility(View.GONE);

        // The search box is built here in code and placed into the menu item in
        // onCreateOptionsMenu, so it must exist before the menu is created.
        searchView = new SearchView(getActionBar().getThemedContext());
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("Search people");
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        if (!usersList.isEmpty()) {
            this.message.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.listView.setSelection(position);
        }
        return v;
    }

    final void updateSearch(boolean isNewSearch) {
        // On a new search, an empty box shows "No results" without a network call. Footer loads
        // skip this check and reuse lastQuery.
        if (isNewSearch && searchView.getQuery().toString().isEmpty()) {
            message.setText("No results");
            message.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        String query;
        if (isNewSearch) {
            offset = 0;
            query = searchView.getQuery().toString();
        } else {
            query = lastQuery;
        }
        Log.d("Search", "Searching: " + query);
        // The footer stays disabled while the request runs. The callback enables it again only
        // after a successful page that returned users.
        context.setLoading(true);
        footerButton.setEnabled(false);
        FacebookServer.getInstance().searchPeople(query,
                offset, new UsersResultCallback(this, isNewSearch, query));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position,
                            long id) {
        User u = usersList.get(position);
        UserFeed.openFragment(context, u);
        this.position = position;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Refills the recreated menu's search box with the last query without submitting it.
        if (lastQuery.length() > 0) {
            searchView.setQuery(lastQuery, false);
        }
        MenuItem searchitem = menu.add(R.string.action_search)
                .setIcon(R.drawable.ic_search);
        MenuItemCompat.setActionView(searchitem, searchView);
        MenuItemCompat.setShowAsAction(searchitem,
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                        | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putParcelableArrayList("list", usersList);
        outState.putString("query", lastQuery);
        outState.putInt("offset", offset);
    }

    @Override
    public String getTitle() {
        return getString(R.string.action_search);
    }

    @Override
    public String getSubtitle() {
        return null;
    }
}
