/*
 * Launches MainActivity through Host.launch() and checks its first screen: the ten drawer rows in
 * order, a LoginFragment in main_frame, an AdView as the first child of the ad container, and
 * "1234" stored under the default preference "key".
 */
package com.velvelin.fbvideofetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.velvelin.fbvideofetch.fragments.LoginFragment;
import com.velvelin.fbvideofetch.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheDrawerTheLoginScreenAndAds() throws Exception {
        MainActivity activity = Host.launch().get();

        // The rows are read from the drawer's adapter, not from its child views, so rows that are
        // not laid out yet are still counted.
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            rows.add(drawer.getItem(i));
        }
        // The positions in this list are the drawer indexes that the other tests pass to
        // tapDrawer: 2 is the news feed, 3 is My videos, 4 is friends, 5 is pages, 6 is groups, 7
        // is search and 8 is bookmarks.
        assertEquals(Arrays.asList("LOGIN", "EXPLORER MODE", "NEWS FEED", "MY VIDEOS", "FRIENDS", "PAGES", "GROUPS",
                "SEARCH", "BOOKMARKS", "DOWNLOADS"), rows);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof LoginFragment);

        ViewGroup adContainer = (ViewGroup) activity.findViewById(R.id.adContainer);
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
        // MenuTest shows this value is set for a user who has not paid and is absent for a user
        // who already owns the "ads" purchase.
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(activity).getString("key", null));
    }
}
