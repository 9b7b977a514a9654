/*
 * Feeds the navigation drawer's list from three parallel arrays: row n takes the title, subtitle
 * and icon at index n. The row count comes from the title array alone, so the subtitle and icon
 * arrays must be at least as long.
 */
package com.norvabex.halluxvalgus_free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvabex.halluxvalgus_free.R;

/**
 * The navigation drawer's rows: one title, subtitle and icon each, at the same position.
 */
public class MenuListAdapter extends BaseAdapter {
	String[] mTitle;
	String[] mSubTitle;
	int[] mIcon;
	LayoutInflater inflater;

	public MenuListAdapter(Context context, String[] title, String[] subtitle, int[] icon) {
		this.mTitle = title;
		this.mSubTitle = subtitle;
		this.mIcon = icon;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when no recycled view is passed in; all three fields are set on every
	 * call, so a reused row keeps nothing from its earlier position.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		((TextView) view.findViewById(R.id.title)).setText(mTitle[position]);
		((TextView) view.findViewById(R.id.subtitle)).setText(mSubTitle[position]);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(mIcon[position]);
		return view;
	}

}
