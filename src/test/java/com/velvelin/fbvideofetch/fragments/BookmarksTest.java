/*
 * Bookmarks a video and two people from the news feed, the friends list and search, then
 * relaunches and checks that the Bookmarks screen lists them, keeps its pager and action-bar tabs
 * in step, and removes them again. The bookmarks outlive launch() in the "pref_user" and
 * "pref_videos" shared preferences, which are empty again once everything is removed. The second
 * test checks that a bookmarked YouTube video still copies its watch link after a restart with
 * play_hq on.
 */
package com.velvelin.fbvideofetch.fragments;

import static com.velvelin.fbvideofetch.AppHarness.*;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * Positions in a video row's popup menu. SAVE_OR_REMOVE adds the video, or removes it when
     * already bookmarked, as the toasts show; LINK copies the video's link.
     */
    static final int SAVE_OR_REMOVE = 1, LINK = 3;

    MainActivity activity;

    /**
     * The names are sorted, so the check does not depend on the order in which the people are
     * listed.
     */
    List<String> bookmarkedPeople() {
        List<String> names = new ArrayList<>();
        for (User u : shown(activity, Bookmarks.UsersBookmarks.class).usersList) {
            names.add(u.name);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void videosAndPeopleAreBookmarkedListedKeptAndRemoved() throws Exception {
        activity = launchSignedIn();
        tapDrawer(activity, 2);
        NewsFeed feed = ListsTest.loaded(activity, NewsFeed.class);
        // Row 0 of the news feed is "Sunset over Stone Lake".
        tap(row(activity, feed.listView, 0).findViewById(R.id.row_videoActions));
        tapPopupItem(SAVE_OR_REMOVE);
        assertEquals("Video added to your Bookmarks", ShadowToast.getTextOfLatestToast());

        tapDrawer(activity, 4);
        ListUsers friends = opened(activity, ListUsers.class);
        // Bookmarks the first friend, "Bob Stone", through the row's friend_pref view.
        tap(row(activity, (ListView) friends.getView().findViewById(R.id.listview_friends), 0).findViewById(R.id.friend_pref));

        tapDrawer(activity, 7);
        Search search = shown(activity, Search.class);
        // Submitting "carl stone" yields a single result, which is saved through save_pref.
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("carl stone", true);
        waitUntil(() -> search.usersList.size() == 1);
        tap(row(activity, search.listView, 0).findViewById(R.id.save_pref));

        // A fresh launch, so everything below comes from stored bookmarks.
        activity = launch();
        tapDrawer(activity, 8);
        assertEquals(Arrays.asList("Bob Stone", "Carl Stone"), bookmarkedPeople());
        Bookmarks.VideoBookmarks videos = shown(activity, Bookmarks.VideoBookmarks.class);
        assertEquals("Sunset over Stone Lake", videos.videos.get(0).title);

        ViewPager pager = (ViewPager) shown(activity, Bookmarks.class).getView().findViewById(R.id.pager);
        ActionBar bar = activity.getSupportActionBar();
        // The pager and the tabs stay in step both ways: moving the pager selects tab 1, and
        // selecting tab 0 moves the pager back.
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, bar.getSelectedNavigationIndex());
        bar.selectTab(bar.getTabAt(0));
        idle();
        assertEquals(0, pager.getCurrentItem());

        Bookmarks.UsersBookmarks people = shown(activity, Bookmarks.UsersBookmarks.class);
        ListView peopleList = (ListView) people.getView().findViewById(R.id.listView1);
        // After the first removal the remaining person moves up to row 0, so two taps on row 0
        // remove both people; the empty list then shows its message.
        tap(row(activity, peopleList, 0).findViewById(R.id.iv_fav));
        tap(row(activity, peopleList, 0).findViewById(R.id.iv_fav));
        assertEquals(0, peopleList.getAdapter().getCount());
        assertEquals(View.VISIBLE, people.message.getVisibility());

        tap(row(activity, videos.listView, 0).findViewById(R.id.row_videoActions));
        tapPopupItem(SAVE_OR_REMOVE);
        assertEquals("Video removed from your Bookmarks", ShadowToast.getTextOfLatestToast());
        assertEquals(0, videos.videos.size());
        assertEquals(View.VISIBLE, videos.message.getVisibility());
        // Both stores must be empty, so the removals are persisted and not only shown.
        assertEquals(0, activity.getSharedPreferences("pref_user", 0).getAll().size()
                + activity.getSharedPreferences("pref_videos", 0).getAll().size());
    }

    @Test
    public void aBookmarkedYouTubeVideoCopiesItsLinkAfterARestartWithHdOn() throws Exception {
        setPref("play_hq", true);
        activity = launchSignedIn();
        tapDrawer(activity, 2);
        NewsFeed feed = ListsTest.loaded(activity, NewsFeed.class);
        // Row 1 of the news feed is the YouTube video, the row whose YouTube logo ListsTest finds
        // visible.
        tap(row(activity, feed.listView, 1).findViewById(R.id.row_videoActions));
        tapPopupItem(SAVE_OR_REMOVE);

        activity = launch();
        tapDrawer(activity, 8);
        Bookmarks.VideoBookmarks videos = shown(activity, Bookmarks.VideoBookmarks.class);
        tap(row(activity, videos.listView, 0).findViewById(R.id.row_videoActions));
        tapPopupItem(LINK);
        // After the restart, the copied link is the YouTube watch address.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ",
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
