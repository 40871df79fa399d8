/*
 * Shows the user's bookmarked people and videos on a two-page swipe view linked to action bar
 * tabs, and stores those bookmarks in two private SharedPreferences files. Static methods load
 * each file once into a static list, then update both the list and the file on every add or
 * remove, so a screen holding that list sees the change. Each stored entry maps an id to a state
 * string, which the User or Video string constructor turns back into an object. Swiping the pager
 * selects the matching tab, and picking a tab moves the pager.
 */
package com.velvelin.fbvideofetch.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.components.ScrollListener;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.model.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bookmarks extends BaseFragment implements ActionBar.TabListener {

    // In-memory caches, filled from the preferences on first access
    private static List<User> users;
    /**
     * Static, so one cache is shared by every caller in the process and outlives any single
     * fragment; it stays null until its getter first runs.
     */
    private static List<Video> videos;

    /**
     * Names of the two preference files; in each, the key is an item id and the value is that
     * item's state string.
     */
    private static final String PREFS_VIDEOS = "pref_videos";
    private static final String PREFS_USERS = "pref_user";

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        // Uses the child fragment manager, so the two page fragments belong to this fragment
        // rather than to the activity.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab bar in step with swipes: moving to page 1 selects tab 1.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in the same order as the pager pages, so tab position equals page index:
        // 0 is people and 1 is videos.
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText("PEOPLE").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("VIDEOS").setTabListener(this));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the higher index first; removing tab 0 first would shift the videos tab down to
        // index 0 and leave nothing at index 1. Standard navigation is then restored so later
        // screens show no tabs.
        getActionBar().removeTabAt(1);
        getActionBar().removeTabAt(0);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onDestroyView();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab position maps straight to page index because both use the same order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public String getTitle() {
        return getString(R.string.title_bookmark);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Reads the file only while the cache is null; later calls return the same list object and
     * ignore the context. An empty file gives an empty list, not null. Every stored value is cast
     * to String, and list order follows the map returned by getAll, not the order in which items
     * were added.
     */
    public static List<User> getFavoriteUsers(Context context) {
        if (users == null) {
            Map<String, ?> userMap = context.getSharedPreferences(PREFS_USERS, Context.MODE_PRIVATE).getAll();
            users = new ArrayList<>(userMap.size());
            for (Map.Entry<String, ?> entry : userMap.entrySet()) {
                User user = new User((String) entry.getValue());
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Same lazy load as getFavoriteUsers, for the video file and video cache.
     */
    public static List<Video> getFavoriteVideos(Context context) {
        if (videos == null) {
            Map<String, ?> videoMap = context.getSharedPreferences(PREFS_VIDEOS, Context.MODE_PRIVATE).getAll();
            videos = new ArrayList<>(videoMap.size());
            for (Map.Entry<String, ?> entry : videoMap.entrySet()) {
                Video video = new Video((String) entry.getValue());
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * The cache is only appended to if it is already loaded; otherwise the next getFavoriteUsers
     * call reads the new entry from the file. Adding a user whose id is already stored replaces
     * that file entry, but a loaded list gains a second copy.
     */
    public static void addFavorite(Context context, User user) {
        if (users != null)
            users.add(user);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_USERS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(user.id, user.getStateString());
        editor.apply();
    }

    public static void addFavorite(Context context, Video video) {
        if (videos != null)
            videos.add(video);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_VIDEOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(video.id, video.getStateString());
        editor.apply();
    }

    /**
     * The list removal uses List.remove, so it matches by equals and drops the first equal
     * element, while the file entry is removed by id. Removing an item that is not present changes
     * nothing.
     */
    public static void removeFavorite(Context context, User user) {
        if (users != null)
            users.remove(user);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_USERS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(user.id);
        editor.apply();
    }

    public static void removeFavorite(Context context, Video video) {
        if (videos != null)
            videos.remove(video);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_VIDEOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(video.id);
        editor.apply();
    }

    /**
     * Both page fragments are created once with the adapter and handed back on every getItem call.
     * Position 0 gives people and any other position gives videos; getCount keeps the page count
     * at two.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        //Fragments

        Fragment usersFragment = UsersBookmarks.newInstance();
        Fragment videosFragment = VideoBookmarks.newInstance();


        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return position == 0 ? usersFragment : videosFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "PEOPLE" : "VIDEOS";
        }

    }

    /**
     * Lists bookmarked users. usersList is the same object as the static cache, so changes made
     * through Bookmarks show here after the adapter is notified.
     */
    public static class UsersBookmarks extends BaseFragment implements AdapterView.OnItemClickListener {


        FriendListAdapter adapter;

        private ListView friendsListView;
        List<User> usersList;

        TextView message;

        public static UsersBookmarks newInstance() {
            return new UsersBookmarks();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_friends_list, container, false);
            usersList = Bookmarks.getFavoriteUsers(context);
            adapter = new FriendListAdapter();
            friendsListView = (ListView) view.findViewById(R.id.listView1);
            friendsListView.setOnItemClickListener(this);
            friendsListView.setAdapter(adapter);
            friendsListView.setOnScrollListener(new ScrollListener(context));
            friendsListView.setTextFilterEnabled(true);

            message = (TextView) view.findViewById(R.id.tv_friend_list_msg);
            message.setText("No bookmarks to show");
            message.setTextColor(Color.LTGRAY);
            // Shows the empty message only when there are no bookmarks; getCount repeats this
            // check so the message also follows later removals.
            message.setVisibility(usersList.isEmpty() ? View.VISIBLE : View.GONE);
            message.setTextSize(46);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is used directly as an index into usersList, matching
            // getItemId, which returns the position.
            User user = usersList.get(position);
            UserFeed.openFragment(context, user);
            Utility.hideKeyboard(context);
        }

        @Override
        public String getTitle() {
            return getString(R.string.title_bookmark);
        }

        @Override
        public String getSubtitle() {
            return null;
        }

        /**
         * Holds a row's child views and is stored with setTag, so a recycled row skips the
         * findViewById lookups.
         */
        static class ViewHolder {
            ImageView profile_pic;
            TextView name;
            ImageView pref;

        }

        class FriendListAdapter extends BaseAdapter {

            LayoutInflater mInflater;

            public FriendListAdapter() {
                mInflater = LayoutInflater.from(getActivity());
            }

            @Override
            public int getCount() {
                // getCount runs whenever the list view reloads, including after
                // notifyDataSetChanged, so the empty message follows the list size. For example,
                // removing the last user makes the size 0 and shows the message.
                if (message != null) {
                    message.setVisibility(usersList.isEmpty() ? View.VISIBLE : View.GONE);
                }
                return usersList.size();
            }

            @Override
            public Object getItem(int position) {
                return usersList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A null convertView means there is no recycled row, so a new row is inflated and
                // its holder attached; otherwise the holder from the earlier row is reused.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.friends_item, parent, false);
                    holder.profile_pic = (ImageView) convertView.findViewById(R.id.iv_profile_pic);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.pref = (ImageView) convertView.findViewById(R.id.iv_fav);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final User user = usersList.get(position);
                // url stays null unless Utility.isValid accepts the user's image URL.
                String url = null;
                if (Utility.isValid(user.imageUrl)) {
                    url = user.imageUrl;
                }
                Picasso.with(context).load(url).fit().centerCrop().into(holder.profile_pic);

                // Every row is a bookmark, so the star is always drawn as on.
                holder.pref.setImageResource(android.R.drawable.btn_star_big_on);
                try {
                    holder.name.setText(user.name);
                } catch (Exception e) {
                    holder.name.setText("");

                }
                // Tapping the star un-bookmarks the user captured for this row, not whatever row
                // the view shows later, because a new listener is set on each bind.
                holder.pref.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bookmarks.removeFavorite(context, user);
                        usersList.remove(user);
                        // Reloading the list also runs getCount, which shows the empty message
                        // once the last user is gone.
                        adapter.notifyDataSetChanged();
                    }
                });
                return convertView;
            }
        }
    }

    public static class VideoBookmarks extends BaseListVideos implements AdapterView.OnItemClickListener {

        public static VideoBookmarks newInstance() {
            VideoBookmarks fragment = new VideoBookmarks();
            // Arguments are attached to the fragment before it is returned.
            fragment.setArguments(getIntent("Me"));
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The message setting, list and change listener are given to the base class before
            // super.onCreateView is called.
            enableMessage();
            // Passes the shared video cache, so changes made through addFavorite and
            // removeFavorite reach this list.
            setVideosList(Bookmarks.getFavoriteVideos(context));
            setSavedVideosChangeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the list whenever the saved videos change, so an un-bookmarked video
                    // drops off the page.
                    adapter.notifyDataSetChanged();
                }
            });
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public String getTitle() {
            return getString(R.string.title_bookmark);
        }

        @Override
        public String getSubtitle() {
            return null;
        }
    }

}
