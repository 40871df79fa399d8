/*
 * Settings screen built from R.xml.preferences. onCreate disables the native downloader below API
 * 11, writes the full download path as a summary, and fills the external_sd list from
 * Downloader.getExternalMounts with a "Default" entry first. A listener registered in onResume and
 * removed in onPause keeps that summary current when either the directory or the storage root
 * changes. onStart hides the settings menu item and onStop shows it again and clears the action
 * bar subtitle.
 */
package com.velvelin.fbvideofetch.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.components.DownloadDialog;

import java.util.Collections;
import java.util.List;

public class Preferences extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public final static String key = "YOUR_LICENSE_KEY";
	
	@Override public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		addPreferencesFromResource( R.xml.preferences );
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) { findPreference( "native_downloader" ).setEnabled( false ); } //Native downloader need API 11+
		
		//The purpose of all this lines is to set the correct path inside the DownloadPreference
		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		DownloadDialog downloadPreference = (DownloadDialog) findPreference( "download_directory" );
		// With no stored external_sd the primary storage path is used; with root "/mnt/sdcard" and
		// no stored directory the summary reads "/mnt/sdcard/Movies/Facebook".
		String sd = prefs.getString( "external_sd", null ) != null ? prefs.getString( "external_sd", null ) : Environment.getExternalStorageDirectory().getPath();
		downloadPreference.setSummary( sd + "/" + prefs.getString( "download_directory", "Movies/Facebook" ) );
		
		//The purpose of all this lines is to get the system path and include them inside the right preference
		ListPreference preference = (ListPreference) findPreference( "external_sd" );
		List<String> external = Downloader.getExternalMounts();
		// Sorted before "Default" is inserted so that it stays at index 0.
		Collections.sort( external );
		external.add( 0, "Default" );
		String[] entries = new String[external.size()];
		int index = 0;
		for( String s : external ) { entries[index++] = s; }
		// Labels and values stay aligned by index; only the first differs, so choosing "Default"
		// stores the real primary path. Mounts [b, a] give entries [Default, a, b] and values
		// [primary path, a, b].
		String[] entryValues = entries.clone();
		entryValues[0] = Environment.getExternalStorageDirectory().getPath();
		preference.setEntries( entries );
		preference.setEntryValues( entryValues );
	}
	
	@Override public void onStart()
	{
		super.onStart();
		( (MainActivity) getActivity() ).setSettingsMenuVisibility( false );
	}
	
	@Override public void onStop()
	{
		super.onStop();
		( (MainActivity) getActivity() ).setSettingsMenuVisibility( true );
		( (ActionBarActivity) getActivity() ).getSupportActionBar().setSubtitle( null );
	}
	
	@Override public void onResume()
	{
		super.onResume();
		// Registered only while resumed, so summaries are refreshed only while this screen is in
		// front.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener( this );
	}
	
	@Override public void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( this );
	}
	
	@Override public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		Preference pref = findPreference( key );
		// A change to the directory preference uses its own current text; a change to external_sd
		// recomputes the same summary from the new root and the stored directory.
		if( pref instanceof DownloadDialog )
		{
			EditTextPreference downloadPreference = (EditTextPreference) pref;
			String sd = sharedPreferences.getString( "external_sd", null ) != null ? sharedPreferences.getString( "external_sd", null ) : Environment.getExternalStorageDirectory().getPath();
			pref.setSummary( sd + "/" + downloadPreference.getText() ); //Update the summary of the preferences
		}
		else if( key.equals( "external_sd" ) )
		{
			String sd = sharedPreferences.getString( "external_sd", null ) != null ? sharedPreferences.getString( "external_sd", null ) : Environment.getExternalStorageDirectory().getPath();
			DownloadDialog downloadPreference = (DownloadDialog) findPreference( "download_directory" );
			downloadPreference.setSummary( sd + "/" + downloadPreference.getText() ); //Update the summary of the preferences
		}
	}
}
