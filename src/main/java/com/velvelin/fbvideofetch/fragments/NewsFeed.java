package com.velvelin.fbvideofetch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.Video;
import com.velvelin.fbvideofetch.server.FacebookServer;
import com.velvelin.fbvideofetch.server.FacebookServer.Result;

import java.util.List;

/**
 * Pages through the user's news feed videos. lastUrl is the cursor for the next page, and
 * wallEnded stops further requests once the feed has no next page.
 */
public class NewsFeed extends BaseListVideos
{
	/**
	 * Opens the feed with "Me" as the username argument.
	 */
	public static void openFragment( MainActivity context )
	{
		Bundle args = new Bundle();
		args.putString( INTENT_USERNAME, "Me" );
		context.loadFragment( NewsFeed.class, args );
	}
	
	String lastUrl; //The API URL to load the next page
	private boolean firstStart = true; //When it's true this is the first time has been run!
	boolean wallEnded = false; //Is true when the user has reached the end of the wall
	
	@Override public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The retained instance keeps firstStart, lastUrl and wallEnded across configuration
		// changes. onCreateView then runs again without reloading the first page.
		setRetainInstance( true );
	}
	
	@Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = super.onCreateView( inflater, container, savedInstanceState );
		
		//Set the events listener
		enableFooterButton( new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
				if( wallEnded ) { showText( R.string.wall_is_ended, Toast.LENGTH_SHORT ); }
				else { loadMore( false ); } //If the wall is not ended we can show you the next stuffs
			}
		} );
		enableRefreshButton( new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
				loadMore( true ); //With the resetList true you will reset the wall to the top position
			}
		} );
		
		if( firstStart ) //When we start the first time we load the videos!
		{
			firstStart = false;
			loadMore( false );
		}
		return v;
	}
	
	//This method make a request to the API to get the next videos
	final void loadMore( final boolean resetList ) //This will load more videos to the list
	{
		setRefreshing( true ); //Start the animation
		// A reset clears the cursor, so the request starts again from the first page.
		if( resetList ) //If resetList is true we reset the list to the first position
		{
			wallEnded = false;
			lastUrl = null;
		}
		
		//Here we try to get the videos calling the Facebook Server
		FacebookServer.getInstance().getNewsFeedVideos( lastUrl, new FacebookServer.VideosCallback()
		{
			@Override public void onCompleted( Result result, String nextUrl, final List<Video> videos )
			{
				setRefreshing( false );
				if( isDetached() || isRemoving() ) { return; } //The user has already leave the fragment so we quit
				int oldCount = resetList ? 0 : NewsFeed.this.videos.size(); //A refresh replaces the rows shown, so it starts from none
				if( videos != null && !videos.isEmpty() )
				{
					// The old list is cleared only when the new page has videos, so an empty or
					// failed refresh keeps what is shown.
					if( resetList ) { clearVideos(); } //Refresh the list when it's necessary (Getting new videos will append at the end of the list)
					addVideos( videos ); //Display the new videos
				}
				if( result == Result.OK )
				{
					// The cursor moves only on OK. After an error the next footer tap asks for the
					// same page again.
					lastUrl = nextUrl;
					if( nextUrl == null ) //If the next url is null we reached the end
					{
						wallEnded = true;
						showText( R.string.wall_is_ended, Toast.LENGTH_SHORT );
					}
					else if( NewsFeed.this.videos.size() == oldCount || videos.isEmpty() ) //If the size is the same of videos or the list is empty
					{
						showText( R.string.failed_to_fetch_more_videos, Toast.LENGTH_SHORT );
					}
				}
				else
				{
					if( result == Result.NETWORK_ERROR ) { showText( R.string.network_error, Toast.LENGTH_SHORT ); } //Show the error if it failed to get the videos
					else if( result == Result.SESSION_ERROR ) { showText( R.string.session_error, Toast.LENGTH_SHORT ); }
					else { showText( R.string.server_error, Toast.LENGTH_SHORT ); }
				}
			}
		} );
	}
	
	@Override  public String getTitle() { return "News Feed"; }
	@Override  public String getSubtitle() { return null; }
}
