/*
 * Drives MainActivity's options menu and settings under Robolectric through the static helpers of
 * AppHarness. Each test launches the activity, acts through menu clicks, dialog buttons and
 * preference rows, and then checks the stored preferences, the latest toast and the dialogs. The
 * activity field is replaced by every launch, and menu() and pref() read whichever activity it
 * holds, so a launch must come first. Purchases granted with IabHelper.grantPurchaseForTest change
 * what a launch shows, so tearDown clears them after each test.
 */
package com.velvelin.fbvideofetch;

import static com.velvelin.fbvideofetch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.velvelin.fbvideofetch.components.DownloadDialog;
import com.velvelin.fbvideofetch.fragments.Downloader;
import com.velvelin.fbvideofetch.fragments.NewsFeed;
import com.velvelin.fbvideofetch.fragments.Preferences;
import com.velvelin.fbvideofetch.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The options menu: settings, feedback, FAQ, About, no ads; and the ads and billing at start. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Assigned by launch() inside each test; menu() and pref() depend on it being set.
     */
    MainActivity activity;

    @After
    public void tearDown() {
        // A launch reads granted purchases, so a purchase left over from one test would switch the
        // next test's launch to the paid state.
        IabHelper.clearPurchasesForTest();
    }

    /** The options menu the action bar shows. */
    Menu menu() {
        // The activity is laid out first so the action bar's menu view exists and is current; find
        // then searches the decor view for it.
        layOut(activity);
        return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /** Taps a preference of the settings list, as the list does. */
    void tapPreference(Preferences settings, Preference preference) {
        // Finds the preference by identity among the adapter items and clicks its position, which
        // runs the list's normal click path. A preference missing from the list is never clicked,
        // and no error is raised.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the work posted by the click run before the caller checks the result.
        idle();
    }

    /**
     * Returns null for an unset key, so an assertion can tell an unset key from a stored value.
     */
    String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
    }

    @Test
    public void settingsShowThePreferencesHideTheMenusAndCheckTheDownloadDirectory() throws Exception {
        activity = launch();
        // the user closes the drawer that the first start opens (at once: Robolectric draws no frames to animate it)
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Preferences settings = shown(activity, Preferences.class);
        // While the settings are shown, the drawer is locked closed and the no_ads item is hidden;
        // the back press below restores both.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(menu().findItem(R.id.no_ads).isVisible());
        for (String key : new String[] { "native_downloader", "download_hq", "play_hq", "subdir_user", "thumbsize", "login_compatibility" }) {
            assertNotNull(key, settings.findPreference(key));
        }
        // One tap toggles the play_hq checkbox from its unset state to true in the default
        // preferences.
        tapPreference(settings, settings.findPreference("play_hq"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_hq", false));

        DownloadDialog directory = (DownloadDialog) settings.findPreference("download_directory");
        String root = Environment.getExternalStorageDirectory().getPath();
        // With nothing stored, the summary is the external storage root plus "/Movies/Facebook".
        assertEquals(root + "/Movies/Facebook", directory.getSummary().toString());
        tapPreference(settings, directory);
        AlertDialog dialog = (AlertDialog) directory.getDialog();
        // Worked case: on the first OK, "My:Clips\Fun" is rewritten to "My-Clips/Fun" (the colon
        // becomes a dash and the backslash a slash). The dialog stays open and wrong_dlpath_string
        // is toasted. The second OK accepts the cleaned text.
        directory.getEditText().setText("My:Clips\\Fun");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("My-Clips/Fun", directory.getEditText().getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wrong_dlpath_string), ShadowToast.getTextOfLatestToast());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // Only the relative path is stored. The summary joins it to the storage root.
        assertEquals("My-Clips/Fun", pref("download_directory"));
        assertEquals(root + "/My-Clips/Fun", directory.getSummary().toString());

        // The first entry is "Default", whose value is the storage root; it is followed by one
        // entry per mount that Downloader.getExternalMounts returns.
        ListPreference storage = (ListPreference) settings.findPreference("external_sd");
        assertEquals("Default", storage.getEntries()[0]);
        assertEquals(root, storage.getEntryValues()[0]);
        assertEquals(1 + Downloader.getExternalMounts().size(), storage.getEntries().length);
        // Choosing a storage value replaces the root in the directory summary: "/storage/card" +
        // "/" + "My-Clips/Fun".
        storage.setValue("/storage/card");
        assertEquals("/storage/card/My-Clips/Fun", directory.getSummary().toString());

        activity.onBackPressed();
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(menu().findItem(R.id.no_ads).isVisible());
    }

    @Test
    public void theThumbnailSizeSettingSizesTheRows() throws Exception {
        // Set before the launch, so the list rows are built with the large size.
        setPref("thumbsize", "large");
        activity = launchSignedIn();
        tapDrawer(activity, 2);
        ListView list = (ListView) opened(activity, NewsFeed.class).getView().findViewById(R.id.tabfragment_videos);
        // Waits for more than one adapter item before reading the first row.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        View row = row(activity, list, 0);
        float density = activity.getResources().getDisplayMetrics().density;
        // A large thumbnail is 180 dp wide. At a density of 1.5 this is 270 px; the int cast drops
        // any fraction.
        assertEquals((int) (180 * density), row.findViewById(R.id.row_videoImage).getLayoutParams().width);
    }

    @Test
    public void feedbackNeedsTwentyCharactersThenMailsTheTextAndTheDevice() throws Exception {
        activity = launch();
        // action_help opens the feedback dialog, whose view is the EditText.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) shadowOf(dialog).getView();
        // "It doesn't work" has 15 characters, below the minimum of 20, so OK keeps the dialog
        // open and shows the toast.
        text.setText("It doesn't work");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dialog.isShowing());
        assertEquals("You must write at least 20 characters", ShadowToast.getTextOfLatestToast());

        // This text has 37 characters, so OK closes the dialog and sends the mail.
        text.setText("The news feed stays empty after login");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // The started intent carries the ACTION_SEND mail as its EXTRA_INTENT; the mail is read
        // from there.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("VideoDownloader 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the user's text, then a blank line, and ends with the device line "Android:
        // 35".
        assertTrue(body, body.startsWith("The news feed stays empty after login\n\n") && body.endsWith("\nAndroid: 35"));
    }

    @Test
    public void faqAndAboutOpenTheirDialogs() throws Exception {
        activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_faq);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().contains("Version 1.0"));
    }

    @Test
    public void anUnpaidUserSeesAdsAndTheNoAdsMessage() throws Exception {
        // A first launch without any purchase stores "1234" under key; no_ads only shows a toast.
        activity = launch();
        assertEquals("1234", pref("key"));
        shadowOf(activity).clickMenuItem(R.id.no_ads);
        assertEquals("We are working hard to implement this. Please check in later :)", ShadowToast.getTextOfLatestToast());

        // A purchase granted after an unpaid start does not remove the ads on the next launch: key
        // stays "1234", and the AdView and the no_ads item remain.
        IabHelper.grantPurchaseForTest("ads", "payload");
        activity = launch();
        assertEquals("1234", pref("key"));
        assertTrue(((ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);
        assertTrue(menu().findItem(R.id.no_ads).isVisible());
    }

    @Test
    public void aPaidUserSeesNoAdsAndNoNoAdsItem() throws Exception {
        // With the purchase granted before the first launch, key is not "1234", the ad container
        // stays empty and no_ads is hidden. A second launch keeps the container empty.
        IabHelper.grantPurchaseForTest("ads", "payload");
        activity = launch();
        assertFalse("1234".equals(pref("key")));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildCount());
        assertFalse(menu().findItem(R.id.no_ads).isVisible());

        activity = launch();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildCount());
    }
}
