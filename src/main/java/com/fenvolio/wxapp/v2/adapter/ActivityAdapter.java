/*
 * Feeds a list view with activity rows, each showing a time header, an optional picture, a title
 * and a delete button. The adapter keeps its own list. The constructor and setItems fill it by
 * copying, and addItems extends it in place. getView reads that list by position and compares each
 * entry with the one before it to decide whether to repeat the time header. Delete taps are passed
 * by row position to the listener given at construction, and passing no listener hides the delete
 * buttons.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.ActivityBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ActivityBean.ActivityData.ActivityListData;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ActivityListData> items;

	private OnDeleteClickListener listener;

	/**
	 * Copies the given entries into a new list, so later changes to the caller's list do not alter
	 * the rows; a null list throws when iterated.
	 */
	public ActivityAdapter(List<ActivityListData> items, Context context, OnDeleteClickListener listener) {
		inflater = LayoutInflater.from(context);
		this.listener = listener;

		this.items = new ArrayList<ActivityBean.ActivityData.ActivityListData>();

		for (ActivityListData data : items) {
			this.items.add(data);
		}

	}

	/**
	 * Replaces the whole list with a fresh copy and then notifies the view, so every visible row
	 * is rebound.
	 */
	public void setItems(List<ActivityListData> items) {
		this.items = new ArrayList<ActivityBean.ActivityData.ActivityListData>();

		for (ActivityListData data : items) {
			this.items.add(data);
		}

		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list in place, unlike setItems, keeping any duplicates, then notifies
	 * so the new rows appear.
	 */
	public void addItems(List<ActivityListData> items) {
		this.items.addAll(items);

		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list rather than a copy, so edits made through it change the rows
	 * without notifying the view.
	 */
	public List<ActivityListData> getItems() {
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
		// Row ids are just positions, so an id does not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row view is inflated once and its child views are cached in a ViewHolder tag; recycled
		// rows reuse that holder, so every child below must be set again for the new position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_item_list_activity, null);
			holder = new ViewHolder();

			holder.brView = convertView.findViewById(R.id.img_view_br);

			holder.deleteButton = convertView.findViewById(R.id.view_del);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_view);
			holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ActivityListData data = items.get(position);

		holder.timeView.setText(data.getActivityTime());

		// A null or empty picture address hides the picture block instead of leaving an old image
		// from a recycled row.
		if ((data.getActivityPic() == null) || (data.getActivityPic().length() == 0)) {
			holder.brView.setVisibility(View.GONE);
		} else {
			holder.brView.setVisibility(View.VISIBLE);
			ImageHelper.displayImage(data.getActivityPic(), holder.imageView);
		}

		// 没有监听器时隐藏删除键
		if (null == listener) {
			holder.deleteButton.setVisibility(View.GONE);

		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			// The click handler is replaced on each bind, so a recycled row reports its current
			// position rather than the one it was first built for.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDeleteClick(position);
				}
			});
		}

		// 如果和上一条数据时间相同则不显示
		if ((position == 0) || !data.getActivityTime().equals(items.get(position - 1).getActivityTime())) {
			holder.timeView.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setVisibility(View.GONE);
		}

		if (data.getActivityType() == 1) { // 类型为1的活动在标题前加图标
			// The image tag is rendered through FaceHelper's image getter, and the title is then
			// appended to the same text after a space.
			holder.titleView.setText(
					Html.fromHtml("<img src='2130838218' align='center'/>",
							FaceHelper.createImageGetter(inflater.getContext()), null));
			holder.titleView.append(" " + data.getActivitTitle());

		} else { // 其他活动只显示标题
			holder.titleView.setText(data.getActivitTitle());
		}

		return convertView;
	}

	/**
	 * Holds the child views of one row so getView can skip repeated lookups.
	 */
	class ViewHolder {
		public View brView;
		public View deleteButton;
		public ImageView imageView;
		public TextView titleView;
		public TextView timeView;
	}

	/**
	 * Receives the position of the row whose delete view was tapped.
	 */
	public interface OnDeleteClickListener {
		public void onDeleteClick(int position);
	}
}
