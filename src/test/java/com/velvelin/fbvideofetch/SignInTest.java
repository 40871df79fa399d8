/*
 * Exercises login and logout through MainActivity's login dialog, checking the user name shown,
 * the LOGIN/LOGOUT label on the button and the first drawer row, and the session held by the
 * FacebookServer singleton. setUp stores login_compatibility before launching, so the activity
 * starts with it on. submitLogin opens the dialog from logBtn, fills both fields, presses OK and
 * returns the dialog. The dialog closing marks a successful login; its alertError text reports a
 * failure. The singleton and the stored preferences outlive a relaunch, which
 * aRestartFindsTheSessionAgain relies on.
 */
package com.velvelin.fbvideofetch;

import static com.velvelin.fbvideofetch.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvelin.fbvideofetch.server.FacebookServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Must be stored before launch, so the activity reads it when it starts.
        setPref("login_compatibility", true);
        activity = launch();
    }

    AlertDialog submitLogin(String email, String password) {
        tap(activity.findViewById(R.id.logBtn));
        // The most recent dialog is the one that the logBtn tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.loginEdit)).setText(email);
        ((EditText) dialog.findViewById(R.id.passEdit)).setText(password);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return dialog;
    }

    String drawerRow(int position) {
        return (String) ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getItem(position);
    }

    @Test
    public void logsInWithTheRightPasswordAndShowsTheUser() throws Exception {
        AlertDialog dialog = submitLogin(EMAIL, PASSWORD);
        // The login answer arrives later; success closes the dialog, so the test waits for that.
        waitUntil(() -> !dialog.isShowing());

        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.logText)).getText().toString());
        assertEquals("LOGOUT", ((Button) activity.findViewById(R.id.logBtn)).getText().toString());
        assertEquals("LOGOUT", drawerRow(0));
    }

    @Test
    public void aWrongPasswordKeepsTheDialogAndAShortOneIsNotSent() throws Exception {
        AlertDialog dialog = submitLogin(EMAIL, "wrong-password");
        TextView error = (TextView) dialog.findViewById(R.id.alertError);
        // The fields are enabled again once the request has been answered, which is when the error
        // text is final.
        waitUntil(() -> dialog.findViewById(R.id.loginEdit).isEnabled());
        assertEquals("Wrong username or password", error.getText().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.passEdit)).setText("x");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Invalid username or password", error.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.accountProgress).getVisibility());
        assertTrue(dialog.findViewById(R.id.loginEdit).isEnabled());
        assertFalse(FacebookServer.getInstance().isSessionValid());
    }

    @Test
    public void logsOutAndForgetsTheSession() throws Exception {
        AlertDialog dialog = submitLogin(EMAIL, PASSWORD);
        waitUntil(() -> !dialog.isShowing());

        // When signed in, logBtn logs out. This empties the "cookie_store" preferences and removes
        // "logged" from the default preferences.
        tap(activity.findViewById(R.id.logBtn));
        idle();
        assertEquals("LOGIN", ((Button) activity.findViewById(R.id.logBtn)).getText().toString());
        assertEquals("LOGIN", drawerRow(0));
        assertFalse(FacebookServer.getInstance().isSessionValid());
        assertTrue(activity.getSharedPreferences("cookie_store", 0).getAll().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("logged"));
    }

    @Test
    public void aRestartFindsTheSessionAgain() throws Exception {
        AlertDialog dialog = submitLogin(EMAIL, PASSWORD);
        waitUntil(() -> !dialog.isShowing());

        // The relaunch finds the stored login. The session becomes valid later, and idle then lets
        // the drawer and the name update.
        activity = launch();
        waitUntil(() -> FacebookServer.getInstance().isSessionValid());
        idle();
        assertEquals("LOGOUT", drawerRow(0));
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.logText)).getText().toString());
    }

    @Test
    public void withoutNetworkOrSessionTheAppSaysSo() throws Exception {
        // Drawer row 2 (the news feed) without a session only shows err_no_session.
        tapDrawer(activity, 2);
        assertEquals(activity.getString(R.string.err_no_session), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, logBtn shows err_no_network instead of acting.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(activity.findViewById(R.id.logBtn));
        assertEquals(activity.getString(R.string.err_no_network), ShadowToast.getTextOfLatestToast());
    }
}
