/*
 * Feeds a list view with video rows showing a name, a hint line and a picture, with a divider
 * under every row but the last. The adapter keeps its own copy of the entries, made at
 * construction or by setItems, which also redraws. getView binds by position and decides divider
 * visibility by comparing the position with the current count.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.NetSchoolBean.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class NetSchoolVideoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VideoItem> items;

	/**
	 * Copies the entries into a new list; a null list throws when iterated.
	 */
	public NetSchoolVideoAdapter(List<VideoItem> items, Context context) {
		inflater = LayoutInflater.from(context);

		this.items = new ArrayList<VideoItem>();

		for (VideoItem item : items) {
			this.items.add(item);
		}

	}

	/**
	 * Replaces the list with a copy and notifies the view so rows and dividers are rebound.
	 */
	public void setItems(List<VideoItem> items) {
		this.items = new ArrayList<VideoItem>();

		for (VideoItem item : items) {
			this.items.add(item);
		}

		notifyDataSetChanged();
	}
	

	/**
	 * Returns the internal list itself.
	 */
	public List<VideoItem> getItems() {
		return this.items;
	}

	@Override
	public int getCount() {
		return (this.items != null) ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches child views for new rows only, including the divider view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_item_list_video_item_2, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.vl_name);
			holder.infoView = (TextView) convertView.findViewById(R.id.vl_info);
			holder.picView = (ImageView) convertView.findViewById(R.id.vl_pic);
			
			holder.lastDivider = convertView.findViewById(R.id.last_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VideoItem item = items.get(position);

		holder.nameView.setText(item.getVideoName());
		holder.infoView.setText(item.getVideoHint());
		
		ImageHelper.displayImage(item.getVideoPic(), holder.picView);
		
		// Example: with 3 items only position 2 hides its divider. Because the count is read on
		// every bind, a row that was last shows its divider again once the list grows and it is
		// redrawn.
		if (position == (getCount() - 1)) { // 最后一条，隐藏分隔线
			holder.lastDivider.setVisibility(View.GONE);
		} else {
			holder.lastDivider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds one row's child views, including the divider that is hidden on the last row.
	 */
	class ViewHolder {
		public TextView nameView;
		public TextView infoView;
		public ImageView picView;
		
		public View lastDivider;
	}
}
