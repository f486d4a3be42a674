/*
 * Fills an about list from three parallel arrays, giving each row the icon, title and subtitle
 * found at the same position.
 */
package com.rentalin.sadwallpapers.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalin.sadwallpapers.R;

public class AboutListAdapter extends ArrayAdapter<String> {
    private final Activity activity;
    private final String[] titles;
    private final String[] subtitles;
    private final Integer[] iconIds;

    public AboutListAdapter(Activity activity, String[] titles, String[] subtitles, Integer[] iconIds) {
        // The row count comes from titles, so subtitles and iconIds must be at least as long, or
        // getView throws an out-of-bounds error for the last rows.
        super(activity, R.layout.item_about, titles);
        this.activity = activity;
        this.titles = titles;
        this.subtitles = subtitles;
        this.iconIds = iconIds;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a row only when the list offers none to recycle; a recycled row is refilled by
        // the lines below.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_about, parent, false);
        }
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconIds[position]);
        ((TextView) view.findViewById(R.id.title)).setText(titles[position]);
        ((TextView) view.findViewById(R.id.subtitle)).setText(subtitles[position]);
        return view;
    }
}
