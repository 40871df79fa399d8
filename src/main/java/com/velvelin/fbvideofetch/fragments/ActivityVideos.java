/*
 * Fragment listing the user's own videos of one activity kind (liked, tagged, uploaded or saved),
 * fetched page by page from the server. Each request passes the next-page link from the previous
 * reply. The footer loads the following page and the refresh button starts over from the first. A
 * page that adds nothing triggers one automatic retry on the next page. A reply with no further
 * link marks the end, after which the footer only shows a message.
 */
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
import com.velvelin.fbvideofetch.server.FacebookServer.VideosCallback;

import java.util.List;

public class ActivityVideos extends BaseListVideos {

	public static final int LIKED = 0, TAGGED = 1, UPLOADED = 2, SAVED = 3;
	private final static String INTENT_TYPE = "type";

	/**
	 * Kept on the instance, so when the view is created again for the same fragment the list is
	 * not fetched again.
	 */
	private boolean firstStart = true;
	private int type;

	public static void openFragment(MainActivity context, int feedType) {
		Bundle b = new Bundle();
		b.putString(INTENT_USERNAME, "Me");
		b.putInt(INTENT_TYPE, feedType);
		context.loadFragment(ActivityVideos.class, b);

	}

	/**
	 * Set once the server reports no next page; cleared only by the first call of a refresh.
	 */
	boolean wallEnded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		type = getArguments().getInt(INTENT_TYPE);

		enableFooterButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wallEnded) {
					showText(R.string.wall_ended, Toast.LENGTH_SHORT);

				} else
					loadMore(false, true);
			}
		});

		enableRefreshButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore(true, true);
			}
		});

		if (firstStart) {
			firstStart = false;
			loadMore(false, true);
		}
		return v;
	}

	/**
	 * Link of the next page to fetch; null asks for the first page.
	 */
	String lastUrl;

	/**
	 * refresh replaces the list, and its first call restarts from the first page. firstCall allows
	 * one automatic retry on the next page when a page adds nothing. Without a connection nothing
	 * is requested.
	 */
	final void loadMore(final boolean refresh, final boolean firstCall) {

		if (context.checkConnection()) {
			setRefreshing(true);

			if (refresh && firstCall) {
				wallEnded = false;
				lastUrl = null;
			}

			FacebookServer.getInstance().getActivityVideos(type, lastUrl,
					new VideosCallback() {

						@Override
						public void onCompleted(Result res, String nextUrl,
								List<Video> videos) {
							// Runs before the detach check, so even a reply that is dropped ends
							// the refreshing state.
							setRefreshing(false);
							if (isDetached() || isRemoving())
								return;
							// Count taken before adding, to tell whether this page added anything. A
							// refresh replaces the rows shown, so it counts from none.
							final int lastCount = refresh ? 0 : ActivityVideos.this.videos.size();
							if (videos != null) {
								if (!videos.isEmpty()) {
									if (refresh)
										clearVideos();
									addVideos(videos);

								}
							}

							if (res == Result.OK) {
								// Stored before the retry below, so the retrying call asks for the
								// page after this one. For example, with 20 rows shown and an
								// empty page, the size stays 20, equal to lastCount, and a first
								// call loads once more from nextUrl.
								lastUrl = nextUrl;
								if (nextUrl == null) {
									wallEnded = true;
									showText(R.string.wall_ended, Toast.LENGTH_SHORT);
								}

								else if (ActivityVideos.this.videos.size() == lastCount
										|| videos.isEmpty()) {
									// Nothing new on this page: try the next one once
									if (firstCall)
										loadMore(refresh, false);
									else
										showText(R.string.nothing_found, Toast.LENGTH_SHORT);
								}

							} else if (res == Result.NETWORK_ERROR)
								showText(R.string.network_error, Toast.LENGTH_SHORT);
							else if (res == Result.SESSION_ERROR)
								showText(R.string.connection_refused, Toast.LENGTH_SHORT);
							else
								showText(R.string.sync_error, Toast.LENGTH_SHORT);

						}
					});
		}
	}

	@Override
	public String getTitle() {
		return "Me";
	}

	@Override
	public String getSubtitle() {
		String str;
		// Any type other than TAGGED, SAVED or UPLOADED, LIKED included, gets the liked subtitle.
		switch (type) {
		case TAGGED:
			str = getString(R.string.activity_tagged);
			break;
		case SAVED:
			str = getString(R.string.activity_saved);
			break;
		case UPLOADED:
			str = getString(R.string.activity_uploaded);
			break;

		default:
			str = getString(R.string.activity_liked);
			break;
		}
		return str;
	}
}
