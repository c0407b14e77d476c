/*
 * Feeds a list view with name rows, tinting each row by its position in a repeating five-row
 * pattern. The adapter copies the caller's list at construction and in setNames, while addNames
 * appends in place. Every change notifies the view. getView binds by position into a single cached
 * text view.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData.UserName;

import java.util.ArrayList;
import java.util.List;

public class UserNameAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserName> names;

	/**
	 * Copies the given names; a null list throws when iterated.
	 */
	public UserNameAdapter(List<UserName> names, Context context) {
		inflater = LayoutInflater.from(context);

		this.names = new ArrayList<ClassData.UserName>();

		for (UserName name : names) {
			this.names.add(name);
		}

	}

	public void setNames(List<UserName> names) {
		this.names = new ArrayList<ClassData.UserName>();

		for (UserName name : names) {
			this.names.add(name);
		}

		notifyDataSetChanged();
	}

	/**
	 * Appends to the existing list, keeping duplicates, then notifies the view.
	 */
	public void addNames(List<UserName> names) {
		this.names.addAll(names);

		notifyDataSetChanged();
	}

	/**
	 * Returns the live internal list rather than a copy.
	 */
	public List<UserName> getNames() {
		return this.names;
	}

	@Override
	public int getCount() {
		return (this.names != null) ? this.names.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.names.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_item_list_test_form_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserName name = names.get(position);

		// Positions with remainder 1 or 3 when divided by 5 get the first color, and the rest get
		// the second. For example, positions 0 to 4 give second, first, second, first, second, and
		// the pattern repeats from 5. Both branches set a color so recycled rows are restyled.
		if ((position % 5 == 1) || (position % 5 == 3)) {
			holder.nameView.setBackgroundColor(Color.parseColor("#efeaea"));
		} else {
			holder.nameView.setBackgroundColor(Color.parseColor("#e5edfc"));
		}

		holder.nameView.setText(name.getUserName());

		return convertView;
	}

	/**
	 * Holds the single text view of a row.
	 */
	class ViewHolder {
		public TextView nameView;
	}
}
