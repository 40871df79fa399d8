/*
 * List adapter for the navigation drawer that shows one text row per string in the given array,
 * using the position as the row id. Rows are inflated once and then reused. Each keeps a Holder in
 * its tag, so later binds set the text without looking the view up again.
 */
package com.velvelin.fbvideofetch.components;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvelin.fbvideofetch.MainActivity;
import com.velvelin.fbvideofetch.R;

public class DrawerAdapter extends BaseAdapter {

	LayoutInflater inflater;
	String items[];
	MainActivity activity;

	public DrawerAdapter(MainActivity activity, String[] items) {
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.activity = activity;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	final int TEXT = 0, PROFILE = 1;

	@Override
	public int getItemViewType(int position) {
		// Every position from zero up maps to TEXT, so rows are built from the text layout.
		return (position > -1) ? TEXT : PROFILE;

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Cached row views, stored as the row's tag when the row is first inflated.
	 */
	static class Holder {
		TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			switch (type) {
			case TEXT:
				convertView = inflater.inflate(R.layout.drawer_item_text,
						parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				break;

			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			// A recycled view is handed back only for its own view type, so its tag holds a Holder
			// set up for that type.
			holder = (Holder) convertView.getTag();
		}

		if (!isEnabled(position)) {
			holder.text.setTextColor(Color.LTGRAY);
		}

		if (type != PROFILE) {
			holder.text.setText(items[position]);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
