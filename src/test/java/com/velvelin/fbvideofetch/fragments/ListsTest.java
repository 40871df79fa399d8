/*
 * Signs in before each test and walks the video and people lists: the news feed, My videos,
 * friends, pages, groups and search, covering paging, refresh, HD link lookup and failures.
 * loaded, loadMore and refresh all wait until footerButton is enabled again, which is how a list
 * shows that its request was answered. loaded is static, so BookmarksTest reuses it. Faults are
 * switched with standIn().setFault, and 0 turns them off again, as the friends test does before it
 * goes on. Most checks read the latest toast, so refresh clears it first to let a null result
 * prove that no toast was shown.
 */
package com.velvelin.fbvideofetch.fragments;

import static com.velvelin.fbvideofetch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.model.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FacebookStandIn;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Bob Stone's first page in list order. Loading more adds "First ride of the year" as the
     * ninth title.
     */
    static final List<String> BOB = Arrays.asList("Sunset over Stone Lake", "Downhill at dawn", "Fixing a flat in 60 seconds",
            "Trail run, part 2", "Trail run, part 1", "Snow day", "Autumn colours", "Bridge jump");

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = launchSignedIn();
    }

    /** The videos list in main_frame once its request is answered. */
    static <T extends BaseListVideos> T loaded(MainActivity activity, Class<T> cls) throws Exception {
        // opened waits for the fragment. After the footer is enabled again, the fragment that
        // shown finds in main_frame at that point is returned.
        T list = opened(activity, cls);
        waitUntil(() -> list.footerButton.isEnabled());
        return shown(activity, cls);
    }

    <T extends BaseListVideos> T loaded(Class<T> cls) throws Exception {
        return loaded(activity, cls);
    }

    /** Taps load more and waits for its answer. */
    void loadMore(BaseListVideos list) throws Exception {
        tap(list.footerButton);
        waitUntil(() -> list.footerButton.isEnabled());
    }

    /** Taps Refresh in the options menu and waits for its answer. */
    void refresh(BaseListVideos list) throws Exception {
        // Cleared first, so that a null toast afterwards means the refresh showed none.
        ShadowToast.reset();
        // The refresh item is clicked by R.string.menu_refresh as its id.
        shadowOf(activity).clickMenuItem(R.string.menu_refresh);
        waitUntil(() -> list.footerButton.isEnabled());
    }

    static List<String> titles(List<Video> videos) {
        List<String> titles = new ArrayList<>();
        for (Video v : videos) {
            titles.add(v.title);
        }
        return titles;
    }

    static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User u : users) {
            names.add(u.name);
        }
        return names;
    }

    /**
     * Null when no toast has been shown since the last reset.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theNewsFeedListsLoadsMoreRefreshesAndEnds() throws Exception {
        tapDrawer(activity, 2);
        NewsFeed feed = loaded(NewsFeed.class);
        // The first page holds 10 videos.
        assertEquals(10, feed.videos.size());
        View fb = row(activity, feed.listView, 0);
        assertEquals("Sunset over Stone Lake", text(fb, R.id.row_videoName));
        assertEquals("Bob Stone", text(fb, R.id.row_videoOwner));
        assertEquals("March 20, 2016", text(fb, R.id.row_videoDate));
        assertEquals(View.GONE, fb.findViewById(R.id.row_videoYTLogo).getVisibility());
        ImageView thumb = (ImageView) fb.findViewById(R.id.row_videoImage);
        // The thumbnail counts as loaded once its drawable's class is PicassoDrawable.
        waitUntil(() -> thumb.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        View yt = row(activity, feed.listView, 1);
        assertEquals("Best song ever", text(yt, R.id.row_videoName));
        assertEquals(View.VISIBLE, yt.findViewById(R.id.row_videoYTLogo).getVisibility());
        // A refresh reloads the first page: 10 videos and no toast.
        refresh(feed);
        assertEquals(10, feed.videos.size());
        assertNull(toast());

        // The second page gives 20 videos, and no fetch-failure toast is shown.
        loadMore(feed);
        assertEquals(20, feed.videos.size());
        assertEquals("First ride of the year", feed.videos.get(12).title);
        assertNotEquals(activity.getString(R.string.failed_to_fetch_more_videos), toast());
        // The third page adds "Summer storm timelapse" at index 20 and shows wall_is_ended.
        loadMore(feed);
        assertEquals("Summer storm timelapse", feed.videos.get(20).title);
        assertEquals(activity.getString(R.string.wall_is_ended), toast());

        // A refresh goes back to the first 10 videos and clears wallEnded.
        refresh(feed);
        assertEquals(10, feed.videos.size());
        assertEquals(false, feed.wallEnded);
    }

    @Test
    public void myVideosOpensTheTimelineAndTheFourActivityLists() throws Exception {
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("My garden in spring", "Cooking pasta"),
                Arrays.asList("Cooking pasta", "My garden in spring"),
                Arrays.asList("Cat meets cucumber"),
                Arrays.asList("Cat meets cucumber", "Sunset over Stone Lake", "Whales of the north"),
                Arrays.asList("Autumn colours", "Fixing a flat in 60 seconds", "Ice on the harbour", "Smoking ribs low and slow"));
        // My videos opens a dialog. Item 0 opens the timeline as a UserFeed, and items 1 to 4 open
        // ActivityVideos lists.
        for (int row = 0; row < 5; row++) {
            // Cleared for every item, so each item's toast check sees only its own toast.
            ShadowToast.reset();
            tapDrawer(activity, 3);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
            Class<? extends BaseListVideos> cls = row == 0 ? UserFeed.class : ActivityVideos.class;
            BaseListVideos list = loaded(cls);
            if (row > 0) {
                // An activity list may reach its end or two videos before load more is pressed;
                // the test waits for either.
                waitUntil(() -> ((ActivityVideos) list).wallEnded || list.videos.size() == 2);
                // For item 4, a refresh keeps two videos and shows no toast.
                if (row == 4) {
                    refresh(list);
                    assertEquals(2, list.videos.size());
                    assertNull(toast());
                }
                loadMore(list);
            }
            List<String> titles = titles(list.videos);
            if (row > 0) {
                // Activity titles are sorted before comparing, so their order does not matter.
                Collections.sort(titles);
            }
            assertEquals(expected.get(row), titles);
            // The timeline ends with end_fb_wall, items 1 to 3 end with wall_ended, and item 4
            // shows no toast.
            assertEquals(row == 4 ? null : activity.getString(row == 0 ? R.string.end_fb_wall : R.string.wall_ended), toast());
        }
    }

    @Test
    public void friendsAreFetchedOnceFilteredRefreshedAndOpened() throws Exception {
        tapDrawer(activity, 4);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        ListUsers friends = opened(activity, ListUsers.class);
        // The progress dialog's message ends with the friend count.
        assertTrue(shadowOf(progress).getMessage().toString().endsWith("Found 4 friends"));
        assertEquals(Arrays.asList("Bob Stone", "Carla Diaz", "Dan Brooks", "Eva Green"), names(friends.friendsList));

        // With the DROP fault set, opening friends again still shows all four, so the list is
        // fetched once and then reused.
        standIn().setFault(FacebookStandIn.DROP);
        tapDrawer(activity, 4);
        ListUsers cached = shown(activity, ListUsers.class);
        assertEquals(4, cached.friendsList.size());
        standIn().setFault(0);

        // The query "o" keeps only names that contain it: "Bob Stone" and "Dan Brooks".
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("o", false);
        waitUntil(() -> names(cached.friendsList).equals(Arrays.asList("Bob Stone", "Dan Brooks")));
        // A refresh brings all four friends back.
        shadowOf(activity).clickMenuItem(R.string.menu_refresh);
        waitUntil(() -> cached.friendsList.size() == 4);

        ListView rows = (ListView) cached.getView().findViewById(R.id.listview_friends);
        // Clicking row 0, Bob Stone, opens his feed.
        rows.performItemClick(row(activity, rows, 0), 0, 0);
        UserFeed bob = loaded(UserFeed.class);
        assertEquals(BOB, titles(bob.videos));
        // A refresh gives the same eight titles and no toast; loading more adds a ninth title and
        // shows end_fb_wall.
        refresh(bob);
        assertEquals(BOB, titles(bob.videos));
        assertNull(toast());
        loadMore(bob);
        assertEquals("First ride of the year", bob.videos.get(8).title);
        assertEquals(activity.getString(R.string.end_fb_wall), toast());
    }

    @Test
    public void pagesAndGroupsListAndOpenTheirVideos() throws Exception {
        tapDrawer(activity, 5);
        ListUsers pages = opened(activity, ListUsers.class);
        assertEquals(Arrays.asList("Bike Tricks Daily", "Nature Films"), names(pages.friendsList));
        ListView rows = (ListView) pages.getView().findViewById(R.id.listview_friends);
        // Row 1 of pages is "Nature Films". Its second video is a YouTube video.
        rows.performItemClick(row(activity, rows, 1), 1, 1);
        UserFeed page = loaded(UserFeed.class);
        assertEquals(Arrays.asList("Whales of the north", "Ocean song"), titles(page.videos));
        assertEquals(Video.Type.YT_VIDEO, page.videos.get(1).type);

        tapDrawer(activity, 6);
        ListUsers groups = opened(activity, ListUsers.class);
        assertEquals(Arrays.asList("Home Cooking Club", "Stone Valley Riders"), names(groups.friendsList));
        rows = (ListView) groups.getView().findViewById(R.id.listview_friends);
        // Row 1 of groups is "Stone Valley Riders". Its three videos fit on one page, so
        // end_fb_wall is shown.
        rows.performItemClick(row(activity, rows, 1), 1, 1);
        UserFeed group = loaded(UserFeed.class);
        assertEquals(Arrays.asList("Barbecue for twenty", "Mountain pass", "Group ride"), titles(group.videos));
        assertEquals(activity.getString(R.string.end_fb_wall), toast());
    }

    @Test
    public void searchFindsPeopleAndGroupsLoadsMoreAndOpensAPerson() throws Exception {
        tapDrawer(activity, 7);
        Search search = shown(activity, Search.class);
        SearchView box = find(activity.getWindow().getDecorView(), SearchView.class);
        // "stone" first gives 10 results; the footer loads an 11th, which is the group "Stone
        // Valley Riders".
        box.setQuery("stone", true);
        waitUntil(() -> search.usersList.size() == 10);
        tap(search.footerButton);
        waitUntil(() -> search.usersList.size() == 11);
        assertEquals("Stone Valley Riders", search.usersList.get(10).name);
        assertEquals(User.Type.GROUP, search.usersList.get(10).type);

        // A query without matches shows the "No results" message.
        box.setQuery("nobody here", true);
        waitUntil(() -> search.message.getVisibility() == View.VISIBLE);
        assertEquals("No results", search.message.getText().toString());

        // The message is cleared first, so the check sees it written again. With an empty query,
        // updateSearch(true) writes "No results" and leaves the progress bar GONE.
        box.setQuery("", false);
        search.message.setText("");
        search.updateSearch(true);
        assertEquals("No results", search.message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // "bob" matches two people; row 0 opens Bob Stone's feed.
        box.setQuery("bob", true);
        waitUntil(() -> names(search.usersList).equals(Arrays.asList("Bob Stone", "Bobby Marsh")));
        search.listView.performItemClick(row(activity, search.listView, 0), 0, 0);
        assertEquals(BOB, titles(loaded(UserFeed.class).videos));
    }

    @Test
    public void listedFacebookVideosGetTheirHdLinks() throws Exception {
        tapDrawer(activity, 2);
        NewsFeed feed = loaded(NewsFeed.class);
        Video fb = feed.videos.get(0), yt = feed.videos.get(1);
        // The HD link of a Facebook video is filled in after the list loads, together with its HD
        // image; the YouTube video's srcHQ stays null.
        waitUntil(() -> fb.srcHQ != null);
        assertEquals("https://m.facebook.com/videos/400001_hd.mp4?oh=400001", fb.srcHQ);
        assertEquals("https://m.facebook.com/images/thumb/400001_hd.png", fb.imgHQ);
        assertNull(yt.srcHQ);
    }

    @Test
    public void aFailureDuringAListShowsItsMessageAndKeepsTheList() throws Exception {
        tapDrawer(activity, 2);
        NewsFeed feed = loaded(NewsFeed.class);
        // With DROP, load more shows network_error and the 10 videos already listed stay.
        standIn().setFault(FacebookStandIn.DROP);
        loadMore(feed);
        assertEquals(activity.getString(R.string.network_error), toast());
        assertEquals(10, feed.videos.size());

        // Opening a UserFeed while DROP is set ends with error_no_connection.
        UserFeed.openFragment(activity, new User("Bob Stone", "100002", null));
        loaded(UserFeed.class);
        assertEquals(activity.getString(R.string.error_no_connection), toast());

        // With fault 500, activity list 3 ends with sync_error.
        standIn().setFault(500);
        tapDrawer(activity, 3);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        loaded(ActivityVideos.class);
        assertEquals(activity.getString(R.string.sync_error), toast());

        // Under the same fault, the pages progress dialog still closes.
        tapDrawer(activity, 5);
        ProgressDialog pages = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> !pages.isShowing());
    }
}
