/*
 * Holds one search row's views and whether its star is currently on.
 */
package com.velvelin.fbvideofetch.fragments;

import android.widget.ImageView;
import android.widget.TextView;

class SearchViewHolder {
    TextView name;
    ImageView profile_pic;
    ImageView pref;
    boolean checked;
}
