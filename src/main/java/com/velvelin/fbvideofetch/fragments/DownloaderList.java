/*
 * Shows the active downloads as a list and lets the user cancel, restart or clear them. The
 * fragment shares one `List<DownloadHolder>` with the `Downloader` fragment through
 * `setDownloaderFragment`. Its `ListAdapter` reads that same list to draw one row per download.
 * Row buttons call back into `mDownloadsList` to remove or restart an entry. The options-menu
 * action drops every entry that has reached 100%, then refreshes the adapter.
 */
package com.velvelin.fbvideofetch.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.components.ScrollListener;
import com.velvelin.fbvideofetch.model.DownloadHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DownloaderList extends BaseFragment {

    private ListView listView;

    List<DownloadHolder> list;
    ListAdapter adapter;
    Downloader mDownloaderFragment;

    TextView emptyMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls `onCreateOptionsMenu`, so the hide action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.downloads_list, container, false);

        listView = (ListView) v.findViewById(R.id.listView1);

        // Registers this fragment with the activity's `Downloader` fragment, so that it can reach
        // this list later.
        context.getDownloaderFragment().setDownloaderListFragment(this);

        emptyMessage = (TextView) v.findViewById(R.id.empty_status);
        emptyMessage.setText("Empty");
        emptyMessage.setTextColor(Color.LTGRAY);
        emptyMessage.setTextSize(48);

        // The adapter takes the reference in `list` when it is built. `list` must therefore
        // already be set through `setDownloaderFragment`; otherwise the adapter holds null and
        // reports zero rows.
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);

        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);
        listView.setOnScrollListener(new ScrollListener(context));

        return v;
    }

    @Override
    public void onStop() {
        // Calls back with true when this screen stops. This is skipped if no `Downloader` was ever
        // attached.
        if (mDownloaderFragment != null) mDownloaderFragment.changeDownloadsListVisibility(true);
        super.onStop();
    }

    public void setDownloaderFragment(Downloader mDownloaderFragment) {
        this.mDownloaderFragment = mDownloaderFragment;
        // Assigns the `Downloader`'s own list object, not a copy. Removals made here, and changes
        // made there, are seen by both.
        this.list = this.mDownloaderFragment.mDownloadsList.list;
    }

    private void hideDownloadedVideos() {
        // Removes through the iterator, because removing from the list inside a for-each loop
        // would throw `ConcurrentModificationException`. Only entries at exactly 100 are dropped;
        // errored or unknown-length entries stay.
        Iterator<DownloadHolder> iterator = list.iterator();
        while (iterator.hasNext()) {
            DownloadHolder downloadHolder = iterator.next();
            if (downloadHolder.percentage == 100) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final int groupId = 1;
        // Uses the string resource id as the menu item id, so `onOptionsItemSelected` can match it
        // against the same constant.
        final int itemId = R.string.hide_downloads;
        final int order = 0;

        MenuItem menuItem = menu.add(groupId, itemId, order, R.string.hide_downloads);
        menuItem.setIcon(R.drawable.navigation_cancel);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.string.hide_downloads) {
            hideDownloadedVideos();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return "Downloads";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Adapts the shared download list to `ListView` rows. It keeps a back reference to the
     * fragment for its context, its empty-message view and the `Downloader` that owns the list.
     */
    static class ListAdapter extends BaseAdapter {

        DownloaderList fragment;

        LayoutInflater mInflater;
        List<DownloadHolder> mList;

        public ListAdapter(DownloaderList fragment) {
            this.fragment = fragment;
            mInflater = LayoutInflater.from(fragment.getActivity());
            mList = fragment.list;
        }

        @Override
        public int getCount() {
            // Side effect: the list view calls `getCount` after every `notifyDataSetChanged`, so
            // this keeps the "Empty" message in step with the list. Size 0 shows the message; any
            // row hides it.
            if (fragment != null && fragment.emptyMessage != null && mList != null)
                fragment.emptyMessage.setVisibility((mList.size() > 0) ? View.GONE : View.VISIBLE);
            return (mList != null) ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Ids are plain positions, so they shift when an earlier entry is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            final DownloadHolder download = mList.get(position);

            // Inflates and caches child views only for a new row. Recycled rows get their holder
            // back from the tag, which avoids repeated `findViewById` calls.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.download_item, parent, false);

                holder.name = (TextView) convertView.findViewById(R.id.video_name);
                holder.length = (TextView) convertView.findViewById(R.id.video_length);
                holder.image = (ImageView) convertView.findViewById(R.id.video_logo);
                holder.canc = (ImageView) convertView.findViewById(R.id.video_cancel);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.video_progress);
                holder.info = (TextView) convertView.findViewById(R.id.video_info);

                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            Picasso.with(fragment.context)
                    .load(Utility.isValid(download.video.thumbnail) ? download.video.thumbnail : null)
                    .placeholder(R.drawable.ic_video)
                    .fit().centerCrop()
                    .into(holder.image);

            // Recycled rows keep old text and colour, so both branches set them every time.
            if (download.name.length() > 0) {
                holder.name.setText(download.name);
                holder.name.setTextColor(Color.BLACK);
            } else {
                holder.name.setText("No title");
                holder.name.setTextColor(Color.GRAY);
            }
            holder.length.setText("");
            holder.progress.setMax(100);
            holder.progress.setProgress(download.percentage);

            // A percentage of 42 gives "42%", since `%%` prints a literal percent sign. A negative
            // value means the total length is unknown.
            String status = (download.percentage >= 0) ?
                    String.format(Locale.US, "%d%%", download.percentage) : "File length not available, downloading...";

            // When an error message is present, it replaces the progress text.
            holder.info.setText(download.error != null ? download.error : status);

            // A finished download cannot be cancelled, so its button is hidden and made
            // unclickable. The other branch must undo this, because views are recycled.
            if (download.percentage == 100) {
                holder.canc.setVisibility(View.INVISIBLE);
                holder.canc.setClickable(false);
            } else {
                holder.canc.setVisibility(View.VISIBLE);
                holder.canc.setClickable(true);
            }

            holder.canc.setImageResource(download.error != null ? R.drawable.ic_reload : R.drawable.ic_cancel_download);
            // A new listener is set on every bind. It captures this row's `position` and
            // `download`, so clicks act on the entry shown when the row was last drawn.
            holder.canc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The one button doubles as retry: with an error it restarts the entry,
                    // otherwise it removes it. The row is then redrawn through
                    // `notifyDataSetChanged`.
                    if (download.error != null) {
                        fragment.mDownloaderFragment.mDownloadsList.restart(position);
                    } else {
                        fragment.mDownloaderFragment.mDownloadsList.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        static class ViewHolder {
            TextView name;
            TextView length;
            ImageView image,canc;
            ProgressBar progress;
            TextView info;
        }
    }

}
