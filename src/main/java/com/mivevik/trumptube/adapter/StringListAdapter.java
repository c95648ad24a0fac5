/*
 * Shows a list of strings in rows inflated from the given layout resource, putting each string
 * into tv_hint. Rows are recycled through convertView, and a StringViewHolder is stored as the
 * view tag so the child views are looked up only once per inflated row.
 */
package com.mivevik.trumptube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.trumptube.R;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter {

	private ArrayList<String> items;
	private int layoutRes;

	public StringListAdapter(Context context, int textViewResourceId,
			ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		layoutRes = textViewResourceId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with a string when the list changes.
		return position;
	}

	static class StringViewHolder {
		ImageView icon;
		TextView hint;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringViewHolder viewHolder;

		String item = items.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Every recycled row must come from this same layout, because its tag is assumed to be
			// a StringViewHolder.
			convertView = inflater.inflate(layoutRes, null);
			viewHolder = new StringViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.hint = (TextView) convertView.findViewById(R.id.tv_hint);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (StringViewHolder) convertView.getTag();
		}
		viewHolder.hint.setText(item);


		return convertView;
	}

}
