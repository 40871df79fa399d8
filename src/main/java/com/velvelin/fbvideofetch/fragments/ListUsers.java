/*
 * Shows a searchable list of friends, groups or pages, picked by the "type" argument and backed by
 * a separate cache file for each type in app storage. onCreate loads the list from that cache. The
 * refresh item calls downloadAndWriteFriends, which fetches from FacebookServer through
 * UsersListener, writes the cache and then reloads from it. The adapter draws friendsList, which
 * is either the full originalFriendsList or a filtered copy, and the search box narrows it by
 * name. Each row's star adds the user to or removes it from the Bookmarks favorites.
 */
package com.velvelin.fbvideofetch.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.components.ScrollListener;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.server.FacebookServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListUsers extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "ListUsers";
	/**
	 * Each cache line holds five fields joined by this marker, in the order name, id, wallUrl,
	 * imageUrl, type.
	 */
	private static final String DELIM = ":page_delim:";
	private static final String INTENT_KEY = "type";
	
	public static enum Type {
		FRIENDS,
		GROUPS,
		PAGES
	}

	/**
	 * Full list as read from the cache. friendsList is the list actually shown: either this same
	 * object or a filtered list published by the adapter's filter.
	 */
	List<User> originalFriendsList;
	List<User> friendsList;
	List<User> favList;
	FriendListAdapter adapter;
	ListView friendsListView;
	Type listType;
	private SearchView searchView;
	/**
	 * Last search text. The instance is retained, so this survives menu re-creation and is used to
	 * reopen the search box with the same text.
	 */
	String lastQuery = "";
	
	/**
	 * onCreate reads the type from this key, so the fragment must be created with these arguments.
	 */
	public static Bundle getBundle(Type type) {
		Bundle bun = new Bundle();
		bun.putSerializable(INTENT_KEY, type);
		return bun;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the lists and lastQuery across configuration changes
		// instead of reading the cache again.
		setRetainInstance(true);

		listType = (ListUsers.Type) getArguments().getSerializable(INTENT_KEY);
		
		// null means the file is missing, unreadable, malformed or empty. The fallback to an empty
		// list keeps getCount from dereferencing null.
		originalFriendsList = getFriendsFromCache(context, listType);
		if (originalFriendsList == null) {
			showText("No " + listType.name().toLowerCase(Locale.US) + " found. You could try a refresh", Toast.LENGTH_SHORT);
			originalFriendsList = new ArrayList<User>();
		}

		friendsList = originalFriendsList;
			
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_friends, container, false);

		// Favorites are reread every time the view is built, so the stars match the current
		// Bookmarks contents.
		favList = Bookmarks.getFavoriteUsers(context);

		adapter = new FriendListAdapter(this);
		
		friendsListView = (ListView) v.findViewById(R.id.listview_friends);
		friendsListView.setOnItemClickListener(this);
		friendsListView.setAdapter(adapter);
		friendsListView.setOnScrollListener(new ScrollListener(context));
		friendsListView.setTextFilterEnabled(true);
		
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes the filtered list on screen, not originalFriendsList.
		User user = friendsList.get(position);
		UserFeed.openFragment(context, user);
		Utility.hideKeyboard(context);
	}
	
	/* static methods */
	
	public static interface Callback {
		void onCompleted(boolean error);
	}
	
	/**
	 * Reports success at once when the cache holds at least one row. Otherwise it downloads and
	 * forwards the download's error flag.
	 */
	public static void dataAreReady(Type type, MainActivity activity, final Callback callback) {
		if (getFriendsFromCache(activity, type) != null)
			callback.onCompleted(false);
		else
			downloadAndWriteFriends(activity, type, new Callback() {
				@Override
				public void onCompleted(boolean error) {
					callback.onCompleted(error);
				}
			});
	}
	
	/**
	 * With no connection it reports an error right away and shows no dialog. Otherwise the dialog
	 * stays up until UsersListener dismisses it, and any type other than FRIENDS or GROUPS is
	 * fetched as pages.
	 */
	private static void downloadAndWriteFriends(final MainActivity activity, final Type type, final Callback callback) {
		if (activity.checkConnection()) {
			activity.setLoading(true);
			final ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setTitle("Loading...");
			dialog.setMessage("Wait please");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			UsersListener listener = new UsersListener(activity, dialog, type, callback);
			if (type == Type.FRIENDS)
				FacebookServer.getInstance().getFriends(listener);
			else if (type == Type.GROUPS)
				FacebookServer.getInstance().getGroups(listener);
			else
				FacebookServer.getInstance().getPages(listener);
		}
		else
			callback.onCompleted(true);
			
	}
	
	/**
	 * Returns null, never an empty list, when the file can't be opened, a line has fewer than five
	 * fields, or there are no lines. For example, a line
	 * "Ann:page_delim:12:w:i:page_delim:FRIENDS" splits into too few fields and the whole read
	 * yields null.
	 */
	static List<User> getFriendsFromCache(Context context, Type type) {
		// Each Type has its own file, so refreshing one list never overwrites another.
		String fileName = type == Type.FRIENDS ? "fcache" : type == Type.GROUPS ? "gcache" : "pcache";
		List<User> list = null;
		try {
			FileInputStream fis = context.openFileInput(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader in = new BufferedReader(isr);

			String line;
			String[] fields;
			list = new ArrayList<User>();
			while((line = in.readLine()) != null) {
				fields = line.split(DELIM);
				list.add(new User(fields[0], fields[1], fields[2], fields[3], User.Type.valueOf(fields[4])));
			}
			in.close();

			if (!list.isEmpty()) {
				Log.d(TAG, "Users retrieved from cache");
				return list;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * MODE_PRIVATE replaces the whole file with the given list. PrintWriter does not throw on
	 * write errors, so false comes only from openFileOutput failing.
	 */
	static boolean writeFriendsToCache(List<User> friendsList, Context context, Type type) {
		String fileName = type == Type.FRIENDS ? "fcache" : type == Type.GROUPS ? "gcache" : "pcache";
		boolean flag = false;
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			PrintWriter pw = new PrintWriter(fos);
			for (User user : friendsList) {
				pw.write(user.name + DELIM + user.id + DELIM + user.wallUrl + DELIM + user.imageUrl + DELIM + user.type.name() + '\n');
			}
			pw.flush();
			pw.close();

			Log.d(TAG, "Users written to cache");
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The SearchView is rebuilt each time the menu is created. A non-empty lastQuery is put
		// back and the view is expanded so the active filter stays visible.
		searchView = new SearchView(getActionBar().getThemedContext());
		searchView.setQueryHint("Search");
		if (lastQuery.length() > 0) {
			searchView.setQuery(lastQuery, false);
			searchView.setIconified(false);
		}
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public boolean onQueryTextSubmit(String query) {
				adapter.getFilter().filter(query);
				return true;
			}

			@SuppressLint("DefaultLocale")
			@Override
			public boolean onQueryTextChange(String newText) {
				// Filtering runs in the background and the shown list changes only when results
				// are published. lastQuery is kept so the query can be restored later.
				adapter.getFilter().filter(newText);
				lastQuery = newText;
				return true;
			}
		});
		MenuItem item = menu.add(R.string.menu_search);
		item.setIcon(R.drawable.ic_search);
		MenuItemCompat.setActionView(item, searchView);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// The string resource id doubles as the item id, which onOptionsItemSelected compares
		// against. Order 15 places it after the search item.
		item = menu.add(1, R.string.menu_refresh, 15, R.string.menu_refresh);
		item.setIcon(R.drawable.content_refresh);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.menu_refresh) {
			showText("Refreshing...", Toast.LENGTH_SHORT);
			// On success the list is reloaded from the cache that UsersListener has just written,
			// and any active search is dropped in favour of the full list. On error nothing
			// changes.
			downloadAndWriteFriends(context, listType, new Callback() {
				@Override
				public void onCompleted(boolean error) {
					if (!error) {
						Log.d(TAG, "Friends cache updated");
						originalFriendsList = getFriendsFromCache(context, listType);
						if (originalFriendsList == null) {
							showText("No " + listType.name().toLowerCase(Locale.US) + " found. You could try a refresh", Toast.LENGTH_SHORT);
							originalFriendsList = new ArrayList<User>();
						}
						friendsList = originalFriendsList;
						adapter.notifyDataSetChanged();
					}
				}
			});
			return true;
		}
		else 
			return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds a row's views in the view's tag so recycled rows skip findViewById. checked mirrors
	 * whether the row's user is a favorite.
	 */
	static class ViewHolder {
		ImageView profile_pic;
		TextView name;
		ImageView pref;
		boolean checked;
	}
	
	/**
	 * Connects server callbacks to the progress dialog and to a Callback. total accumulates the
	 * progress counts reported so far.
	 */
	private static class UsersListener implements FacebookServer.UsersCallback {

		private final MainActivity activity;
		private final ProgressDialog dialog;
		private final Type type;
		private final Callback callback;
		int total;

		UsersListener(MainActivity activity, ProgressDialog dialog, Type type, Callback callback) {
			this.activity = activity;
			this.dialog = dialog;
			this.type = type;
			this.callback = callback;
			total = 0;
		}

		@Override
		public void onCompleted(FacebookServer.Result result, List<User> list) {
			activity.setLoading(false);
			if (dialog != null)
				dialog.dismiss();
			switch (result) {
				case OK:
					writeFriendsToCache(list, activity, type);
					callback.onCompleted(false);
					break;
				default:
					callback.onCompleted(true);
			}
		}
		
		@Override
		public void onProgress(int counter) {
			// counter is added as an increment: two reports of 25 show "Found 50 friends".
			total += counter;
			String msg = "It could take several minutes!";
			if (type == Type.PAGES)
				msg += "\nI recommend using Search and adding your pages to Bookmarks";
			dialog.setMessage(msg + "\n\nFound " + total + " " + type.name().toLowerCase(Locale.US));
		}
		
	}
	
	/**
	 * Count and rows come from owner.friendsList by position. getItem and getItemId return fixed
	 * values, so item lookups go through friendsList instead.
	 */
	class FriendListAdapter extends BaseAdapter implements Filterable {

		final ListUsers owner;
		LayoutInflater mInflater;
		/**
		 * Length of the previous non-empty query, used to decide whether a new query only narrows
		 * the current results.
		 */
		int previousConstraintLength = 0;

		public FriendListAdapter(ListUsers owner) {
			super();
			this.owner = owner;
			mInflater = LayoutInflater.from(owner.getActivity());
		}

		@Override
		public int getCount() {
			return owner.friendsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_friend, parent, false);
				holder.profile_pic = (ImageView) convertView.findViewById(R.id.friend_pic);
				holder.name = (TextView) convertView.findViewById(R.id.friend_name);
				holder.pref = (ImageView) convertView.findViewById(R.id.friend_pref);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			final User user = owner.friendsList.get(position);
			// Picasso rejects an empty path string but accepts null as "no image", so empty URLs
			// are turned into null.
			String imageUrl = user.imageUrl.isEmpty() ? null : user.imageUrl;
			Picasso.with(owner.context)
					.load(imageUrl)
					.fit().centerCrop()
					.into(holder.profile_pic);

			// Star state is taken from the favList snapshot loaded in onCreateView, using
			// contains.
			holder.checked = owner.favList.contains(owner.friendsList.get(position));
			try {
				holder.name.setText(user.name);
			} catch (Exception e) {
				holder.name.setText("");
			}

			if (holder.checked)
				holder.pref.setImageResource(android.R.drawable.btn_star_big_on);
			else
				holder.pref.setImageResource(android.R.drawable.btn_star_big_off);

			// The listener is replaced on every bind and captures this row's user, so a recycled
			// row toggles the right user. It flips holder.checked and the icon directly.
			holder.pref.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.checked) {
						Bookmarks.removeFavorite(owner.context, user);
						holder.pref.setImageResource(android.R.drawable.btn_star_big_off);
						holder.checked = false;
					}
					else {
						Bookmarks.addFavorite(owner.context, user);
						holder.pref.setImageResource(android.R.drawable.btn_star_big_on);
						holder.checked = true;
					}
				};
			});

			return convertView;
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		public Filter getFilter() {
			return new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread, which is the only place the shown list is swapped
					// before the adapter is told to redraw.
					owner.friendsList = (List<User>) results.values;
					notifyDataSetChanged();
				}

				@SuppressLint("DefaultLocale")
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults qresults = new FilterResults();
					List<User> filteredList;

					// An empty or null query restores the full list object itself, not a copy.
					if (constraint == null || constraint.length() == 0) {

						qresults.values = owner.originalFriendsList;
						qresults.count = owner.originalFriendsList.size();
					}
					else {
						filteredList = new ArrayList<User>();

						// add all user that contains the constraint; the list shown changes only
						// in publishResults, on the UI thread
						List<User> searchedList = owner.friendsList;
						// A longer query can only match a subset, so it searches the current
						// results. A same-length or shorter query restarts from the full list. For
						// example, "an" after "a" scans only the "a" matches, while "a" after "an"
						// scans everyone.
						if (constraint.length() <= previousConstraintLength)
							searchedList = owner.originalFriendsList;
						previousConstraintLength = constraint.length();
						
						for (User p : searchedList) {
							// Case-insensitive substring match on the name, using the default
							// locale for lowercasing.
							if (p.name.toLowerCase().contains(constraint.toString().toLowerCase()))
								filteredList.add(p);
						}
						qresults.values = filteredList;
						qresults.count = filteredList.size();
					}
					return qresults;
				}
			};
		}
		
	}

	/**
	 * Any listType other than FRIENDS or GROUPS gets the pages title.
	 */
	@Override
	public String getTitle() {
		if (listType == Type.FRIENDS)
			return getString(R.string.title_friends);
		else if (listType == Type.GROUPS)
			return getString(R.string.title_groups);
		else
			return getString(R.string.title_pages);
	}

	@Override
	public String getSubtitle() {
		return null;
	}

}
