/*
 * List adapter that draws one row per user in the Search fragment's usersList. It reads that list
 * and favList straight from the fragment, so calling notifyDataSetChanged after the callback edits
 * the list is enough to refresh the rows. Each row shows a Picasso-loaded profile picture, the
 * name, and a star whose state comes from favList.
 */
package com.velvelin.fbvideofetch.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvelin.fbvideofetch.R;
import com.velvelin.fbvideofetch.model.User;

class SearchListAdapter extends BaseAdapter {

    final Search search;
    LayoutInflater mInflater;

    public SearchListAdapter(Search search) {
        super();
        this.search = search;
        mInflater = LayoutInflater.from(search.context);
    }

    @Override
    public int getCount() {
        return search.usersList.size();
    }

    @Override
    public Object getItem(int position) {
        return search.usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return search.usersList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        // Recycled rows carry their holder in the view tag, so child views are looked up only when
        // a row is first inflated.
        if (convertView == null) {
            holder = new SearchViewHolder();
            convertView = mInflater.inflate(R.layout.search_row_view,
                    parent,false);
            holder.profile_pic = (ImageView) convertView
                    .findViewById(R.id.profile);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.pref = (ImageView) convertView
                    .findViewById(R.id.save_pref);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        User u = search.usersList.get(position);
        Picasso.with(search.context).load(u.imageUrl).fit()
                .centerCrop()
                .into(holder.profile_pic);
        // The flag is set again on every bind because the holder may come from a recycled row that
        // showed another user. The contains check relies on User equality.
        holder.checked = search.favList.contains(search.usersList.get(position));
        try {
            holder.name.setText(u.name);
        } catch (Exception e) {
            holder.name.setText("");
        }

        if (holder.checked) {
            holder.pref
                    .setImageResource(android.R.drawable.btn_star_big_on);
        } else
            holder.pref
                    .setImageResource(android.R.drawable.btn_star_big_off);

        // A new listener is attached on each bind, so a recycled star acts on the user now shown
        // and not on the one it was inflated for.
        holder.pref.setOnClickListener(new FavoriteClickListener(this, holder, u));
        return convertView;
    }

}
